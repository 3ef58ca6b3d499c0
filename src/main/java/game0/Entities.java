package game0;

/**
 * The units of the match in progress, by seat (the seat is also the unit's team index), and the
 * turn: current is the seat whose turn it is, GameScreen.currentUnit the local player's seat.
 * GameScreen.init sizes the arrays from actorCount and load fills them from the room's players.
 * The instance holds the local player's practice state that ResetPlayerAction resets.
 */
public final class Entities {
    private static Entities instance;

    public static Actor2[] actors;
    public static int actorCount = 8;
    public static byte current = -1;
    /**
     * Seconds a turn lasts, and the largest wind, as the server set them.
     */
    public static byte turnTime;
    public static byte windLimit;
    /**
     * Seats of the units that landed this update, packed from 0 by GameScreen.update.
     */
    public static int[] activeSlots;
    /**
     * Last landing spot sent for each seat.
     */
    public static short[] lastX;
    public static short[] lastY;
    // Bob of the marker over the unit whose turn it is; GameScreen steps it up and down.
    public static int blinkTick;
    public static int blinkValue;

    public boolean unlocked;
    public int coins;
    public int rank;
    public int level;
    public boolean premium;

    public Entities() {
        instance = this;
    }

    public static Entities getInstance() {
        if (instance == null) {
            instance = new Entities();
        }
        return instance;
    }

    /**
     * Makes a unit for each taken seat: xs[i] is -1 for an empty seat, otherwise the unit stands at
     * (xs[i], ys[i]) with healths[i] hp. Name, type and sprite come from the room's player in that
     * seat. The seat whose player is the local one becomes GameScreen.currentUnit; the other units
     * walk by the moves the server sends.
     */
    public final void load(long[] xs, long[] ys, long[] healths) {
        java.util.Vector players = BattleLobby.instance != null ? BattleLobby.instance.players : null;
        int n = Math.min(actors.length, xs.length);
        for (int i = 0; i < n; i++) {
            PlayerData pd = players != null && i < players.size() ? (PlayerData) players.elementAt(i) : null;
            if (pd != null && TerrainMidlet.myInfo != null && pd.activeLevel == TerrainMidlet.myInfo.activeLevel) {
                GameScreen.currentUnit = (byte) i;
            }
        }
        for (int i = 0; i < n; i++) {
            if (xs[i] == -1) {
                actors[i] = null;
                continue;
            }
            PlayerData pd = players != null && i < players.size() ? (PlayerData) players.elementAt(i) : null;
            byte type = pd != null ? pd.typeId : 0;
            ObjectGroup sprite = pd != null ? pd.primaryParts : null;
            int userId = pd != null ? pd.activeLevel : -1;
            Actor2 actor = new Actor2(userId, (byte) i, xs[i], ys[i], i != GameScreen.currentUnit, i % 2 == 0 ? 2 : 0, type, sprite, healths[i]);
            actor.nameText = pd != null ? pd.name : null;
            actor.setMaxHp((byte) 100);
            actors[i] = actor;
        }
        current = -1;
    }

    public static boolean isLoaded() {
        return actors != null && GameScreen.battle != null;
    }

    /**
     * True while it is the local player's turn.
     */
    public static boolean isMyTurn() {
        return actors != null && current >= 0 && current == GameScreen.currentUnit && actors[current] != null;
    }

    /**
     * The unit whose turn it is, or null between turns.
     */
    public static Actor2 getCurrent() {
        if (actors == null || current < 0 || current >= actors.length) {
            return null;
        }
        return actors[current];
    }

    /**
     * The unit at this seat (null for an empty or left seat).
     */
    public static Actor2 findPlayer(byte seat) {
        if (actors == null || seat < 0 || seat >= actors.length) {
            return null;
        }
        return actors[seat];
    }

    /**
     * The unit of the player with this user id, or null.
     */
    public static Actor2 getEntity(int userId) {
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null && actors[i].unitId == userId) {
                    return actors[i];
                }
            }
        }
        return null;
    }

    public static String nameOf(int userId) {
        Actor2 actor = getEntity(userId);
        return actor != null ? actor.nameText : "";
    }

    /**
     * True once every unit has settled (none still falling) and no shot is running.
     */
    public static boolean allReady() {
        if (actors == null || EffectManager.active) {
            return false;
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i].stopped && actors[i].mode != 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the turn of this seat: only that unit takes input (if it is the local one), the
     * last shot's state and the turn's item are cleared, the camera goes to it and the turn timer
     * starts again.
     */
    public static void nextTurn(byte seat) {
        current = seat;
        Actor2.turnDone = false;
        GameState.state = 0;
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    actors[i].aimLocked = false;
                }
            }
            if (seat >= 0 && seat < actors.length && actors[seat] != null) {
                actors[seat].aimLocked = seat == GameScreen.currentUnit;
                actors[seat].jumped = false;
                actors[seat].frozen = false;
                actors[seat].ai = false;
                actors[seat].actionId = -1;
            }
        }
        if (GameScreen.unitActions != null) {
            GameScreen.unitActions.queueActor(seat);
        }
        if (GameScreen.hud != null) {
            if (turnTime > 0) {
                GameScreen.hud.setBaseValue(turnTime);
            }
            GameScreen.hud.reset();
        }
    }

    /**
     * Another player's unit walks to (x, y). The unit's update wakes the waiting message thread
     * when it gets there, or places it there after 200 updates.
     */
    public static void moveTo(byte seat, short x, short y) {
        Actor2 actor = actors[seat];
        actor.wantX = x;
        actor.wantY = y;
        actor.savedX = x;
        actor.savedY = y;
        actor.waitCounter = 0;
        actor.returning = true;
    }

    /**
     * Puts the unit at (x, y) at once; it then falls to the ground from there.
     */
    public static void setPosition(byte seat, short x, short y) {
        Actor2 actor = actors[seat];
        actor.posX = x;
        actor.posY = y;
        actor.wantX = x;
        actor.wantY = y;
        actor.saveGroundPos(x, y);
        actor.stopped = true;
    }

    /**
     * Moves the unit to (x, y) with a puff where it leaves; on its next update the unit appears
     * there and wakes the waiting message thread.
     */
    public static void teleport(byte seat, short x, short y) {
        Actor2 actor = actors[seat];
        new Effect(actor.posX, actor.posY, (byte) 1);
        actor.savedX = x;
        actor.savedY = y;
        actor.wantX = x;
        actor.wantY = y;
        actor.waitCounter = 199;
        actor.returning = true;
    }

    /**
     * The flying unit at this seat leaves towards (x, y) and, past the map's right edge, comes
     * back to where it started.
     */
    public static void beginSequence(byte seat, short x, short y) {
        actors[seat].setTarget(x, y);
    }

    /**
     * Sends the landing spot of the local unit and keeps it as the seat's last sent spot.
     */
    public static void sendMove(byte seat, short x, short y) {
        lastX[seat] = x;
        lastY[seat] = y;
        ChatManager.getInstance().sendMove(x, y);
    }

    /**
     * Puts the bosses just added to the room (the last xs.length entries of its items) into the
     * match as computer-played units at (xs[i], ys[i]), each in the first free seat; the seat
     * arrays grow when none is free.
     */
    public static void addBosses(short[] xs, short[] ys) {
        java.util.Vector items = BattleLobby.instance.items;
        int first = items.size() - xs.length;
        for (int i = 0; i < xs.length; i++) {
            PlayerData boss = (PlayerData) items.elementAt(first + i);
            int seat = 0;
            while (seat < actors.length && actors[seat] != null) {
                seat++;
            }
            if (seat == actors.length) {
                Actor2[] grown = new Actor2[seat + 1];
                System.arraycopy(actors, 0, grown, 0, seat);
                actors = grown;
                int[] slots = new int[seat + 1];
                System.arraycopy(activeSlots, 0, slots, 0, seat);
                activeSlots = slots;
                short[] sx = new short[seat + 1];
                System.arraycopy(lastX, 0, sx, 0, seat);
                lastX = sx;
                short[] sy = new short[seat + 1];
                System.arraycopy(lastY, 0, sy, 0, seat);
                lastY = sy;
                actorCount = seat + 1;
            }
            Mob mob = new Mob(boss.activeLevel, (byte) seat, xs[i], ys[i], true, 0, boss.typeId, boss.health);
            mob.nameText = boss.name;
            actors[seat] = mob;
        }
    }

    /**
     * Orders activeSlots, the seats of the live units, from the top of the map down.
     */
    public static void sortActors() {
        int count = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                activeSlots[count++] = i;
            }
        }
        for (int i = 1; i < count; i++) {
            int seat = activeSlots[i];
            int j = i - 1;
            while (j >= 0 && actors[activeSlots[j]].posY > actors[seat].posY) {
                activeSlots[j + 1] = activeSlots[j];
                j--;
            }
            activeSlots[j + 1] = seat;
        }
        for (int i = count; i < activeSlots.length; i++) {
            activeSlots[i] = -1;
        }
    }
}
