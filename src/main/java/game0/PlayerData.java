/*
 * Holds one player's display data, timers and five-slot stat windows. buildPrimary and
 * buildSecondary turn the row of levelTimes or secondaryTimes picked by typeId into an
 * ObjectGroup. The three reset methods clear more and more of the change arrays, and updateLevel
 * maps time onto the shared thresholds table.
 */
package game0;

import javax.microedition.lcdui.Image;

public final class PlayerData {

    public int tier;

    public String name;

    public String title;

    public String label;

    public byte typeId;

    public short code;

    public byte kind;

    public long deadline;
    public long timer;
    public int slot;

    public boolean selected;
    public int index;

    public String description;
    /**
     * Sent by SelectUnitAction as the argument of its selection request.
     */
    public int activeLevel = -1;
    public int count;
    public static long baseTime;
    public long time;
    public static long[] thresholds;

    public int levelIndex;

    public ObjectGroup primaryParts;
    public ObjectGroup secondaryParts;

    public int stage;

    public long gold;

    public Image icon;

    public boolean locked;

    public long cost;

    public static String[] labels;

    /**
     * Indexed by typeId, so typeId must be 0 to 9; each row gives one weight per part.
     */
    public long[][] levelTimes = new long[10][5];
    public long[][] secondaryTimes = new long[10][5];

    public long[] baseValues = new long[5];
    public long[] startValues = new long[5];
    public long[] flatChangeSign = new long[5];
    public long[] percentChangeSign = new long[5];
    public long[] flatChange = new long[5];
    public long[] percentChange = new long[5];
    public int[] stats = new int[5];

    /** Hit points of a boss seat (room message 89). */
    public long health;
    /** Set on the computer-played bosses of a boss room. */
    public boolean isBoss;
    /** Stat points cap and the level's next threshold, as the server last sent them. */
    public int maxPoints;
    public long nextLevelExperience;

    /**
     * Restarts each window from baseValues and zeroes both change arrays, but leaves the sign
     * arrays alone, unlike resetAll.
     */
    public final void resetTimers() {
        for (int i = 0; i < baseValues.length; i++) {
            startValues[i] = baseValues[i];

            flatChange[i] = 0;
            percentChange[i] = 0;
        }
    }

    public final void buildPrimary() {
        short type = this.typeId;
        long[] times = this.levelTimes[this.typeId];
        // Each weight is cast to short, and ObjectGroup later casts the type to byte. typeId 2
        // with row {11, 12, 13, 14, 15} asks for parts {2, 0, 11} through {2, 4, 15}.
        short[][] parts = {{type, 0, (short) times[0]},
                         {type, 1, (short) times[1]},
                         {type, 2, (short) times[2]},
                         {type, 3, (short) times[3]},
                         {type, 4, (short) times[4]}};
        this.primaryParts = new ObjectGroup(parts);
    }
    public final void buildSecondary() {
        short type = this.typeId;
        long[] times = this.secondaryTimes[this.typeId];
        short[][] parts = {{type, 0, (short) times[0]},
                         {type, 1, (short) times[1]},
                         {type, 2, (short) times[2]},
                         {type, 3, (short) times[3]},
                         {type, 4, (short) times[4]}};
        this.secondaryParts = new ObjectGroup(parts);
    }
    public final void resetWindows() {
        for (int i = 0; i < 5; i++) {

            this.flatChange[i] = 0;
            this.percentChange[i] = 0;
        }
    }

    public final void resetAll() {
        for (int i = 0; i < 5; i++) {
            this.flatChange[i] = 0;
            this.percentChange[i] = 0;
            this.flatChangeSign[i] = 0;
            this.percentChangeSign[i] = 0;
        }
    }

    /**
     * Takes the first index whose threshold the time reaches, so the table order decides which
     * level wins. If none is reached, levelIndex keeps its old value, and thresholds must be set
     * before the first call.
     */
    public final void updateLevel() {
        for (int i = 0; i < thresholds.length; i++) {
            if (this.time >= thresholds[i]) {
                this.levelIndex = i;
                return;
            }
        }
    }
}
