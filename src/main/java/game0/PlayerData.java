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

    public long[][] levelTimes = new long[10][5];
    public long[][] secondaryTimes = new long[10][5];

    public long[] baseValues = new long[5];
    public long[] startValues = new long[5];
    public long[] counters = new long[5];
    public long[] limits = new long[5];
    public long[] accum = new long[5];
    public long[] accum2 = new long[5];
    public int[] stats = new int[5];

    /** Hit points of a boss seat (room message 89). */
    public long health;
    /** Set on the computer-played bosses of a boss room. */
    public boolean isBoss;
    /** Stat points cap and the level's next threshold, as the server last sent them. */
    public int maxPoints;
    public long nextLevelExperience;

    public final void resetTimers() {
        for (int i = 0; i < baseValues.length; i++) {
            startValues[i] = baseValues[i];

            accum[i] = 0;
            accum2[i] = 0;
        }
    }

    public final void buildPrimary() {
        short idx = (short) this.typeId;
        long[] lt = this.levelTimes[this.typeId];
        short[][] arr = {{idx, (short) 0, (short) lt[0]},
                         {idx, (short) 1, (short) lt[1]},
                         {idx, (short) 2, (short) lt[2]},
                         {idx, (short) 3, (short) lt[3]},
                         {idx, (short) 4, (short) lt[4]}};
        this.primaryParts = new ObjectGroup(arr);
    }
    public final void buildSecondary() {
        short idx = (short) this.typeId;
        long[] lt = this.secondaryTimes[this.typeId];
        short[][] arr = {{idx, (short) 0, (short) lt[0]},
                         {idx, (short) 1, (short) lt[1]},
                         {idx, (short) 2, (short) lt[2]},
                         {idx, (short) 3, (short) lt[3]},
                         {idx, (short) 4, (short) lt[4]}};
        this.secondaryParts = new ObjectGroup(arr);
    }
    public final void resetWindows() {
        for (int i = 0; i < 5; i++) {

            this.accum[i] = 0;
            this.accum2[i] = 0;
        }
    }

    public final void resetAll() {
        for (int i = 0; i < 5; i++) {
            this.accum[i] = 0;
            this.accum2[i] = 0;
            this.counters[i] = 0;
            this.limits[i] = 0;
        }
    }

    public final void updateLevel() {
        for (int i = 0; i < thresholds.length; i++) {
            if (this.time >= thresholds[i]) {
                this.levelIndex = i;
                return;
            }
        }
    }
}
