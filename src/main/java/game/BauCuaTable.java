/*
 * Runs the client side of a dice betting table with six animals, built on MapScreen. It keeps each
 * seat's bets, the local player's own bets, the three dice with a count per animal, and a set of
 * phase flags. Public entry points such as startPhase, setPlayerBets, transferChips, startResult
 * and setWinnings write that state. updateLogic turns key and touch input into bet or transfer
 * picks and sends them out through GameController, while render and drawPlayers paint the table
 * from the same fields. A round moves from idle to betting, then to a transfer phase led by a
 * banker seat, then to a result, after which updateTimers logs the counts and resetGame returns to
 * idle.
 */
package game;

import java.sql.Timestamp;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/**
 * Fields such as players, hostId, slotX, slotY, countdown and the leftItem, centerItem and
 * rightItem softkeys are not declared here and come from its supertypes; canAct gates every input
 * path, and updateMenuCommands must run again after each phase change so the softkeys match the
 * state.
 */
public final class BauCuaTable extends MapScreen {

    /**
     * Shared by all instances and assigned once in the static initializer; render takes the dice
     * frames from it at offsets of l * 54.
     */
    private static v bauCuaImage = new v();

    /**
     * Holds the animal tiles; render takes tile a from offset a * 40, so animal indexes 0 to 5 map
     * to offsets 0 to 200.
     */
    private static v tileImage   = new v();

    /**
     * Used by render in pieces 33 apart along the table edges.
     */
    private static v lineImage2  = new v();

    /**
     * Chip rows are 12 apart; the row is picked by a player's rank modulo 4, so four rows are in
     * use.
     */
    private static v chipImage   = new v();

    /**
     * How many of the three dice show each animal, indexed like animalNames; after startResult the
     * six entries add up to 3, and render only shows them once rollFinished is set.
     */
    private int[] animalCounts;
    /**
     * Set by startResult and cleared by startPhase and both reset methods; while it is true,
     * updateTimers stops moving the countdowns and render shows the result view.
     */
    private boolean rollFinished;

    /**
     * Animal index 0 to 5 shown on each die; applyDiceResults uses each value directly as an index
     * into animalCounts.
     */
    private int[] diceResults;
    /**
     * Holds minutes * 60 after setRoundMinutes, but updateTimers and render divide it by 60 again,
     * so the default of 600 gives a countdown of 10.
     */
    private int roundSeconds;
    /**
     * Set on the first updateTimers call after a reset and cleared only by resetGame, so the
     * betting countdown runs from the first timed tick of the round rather than from startPhase.
     */
    private long phaseStartTime;
    /**
     * Chips per seat (8 rows) and per animal (6 columns), as reported through setPlayerBets and
     * moved by transferChips; the row index is the player's position in players.
     */
    private int[][] playerBets;
    /**
     * The local player's own bets; every input path caps each entry at 6, and sendLocalBets always
     * sends all six together.
     */
    private int[] localBets;
    /**
     * Signed result per seat from setWinnings; render shows the local seat's entry as a win when
     * positive, as a loss when negative, and nothing when zero.
     */
    private long[] playerWinnings;
    /**
     * startPhase sets exactly one of bettingPhase and transferPhase, and the reset methods clear
     * both; together they choose the input mode and the softkeys.
     */
    private boolean bettingPhase;
    private boolean transferPhase;
    private int selectedSeat;
    /**
     * Display order of the animals; every animal index used for bets, tiles, dice and counts
     * refers to this order.
     */
    private String[] animalNames;

    private final int defaultPhase;
    /**
     * Animal chosen as the transfer source, or -1 while none has been picked; transferTarget
     * likewise holds -1 until a target is chosen.
     */
    private int transferSource ;
    private int transferTarget;

    /**
     * True while the next pick chooses the transfer source, false while a source is held and the
     * next pick chooses the target.
     */
    private boolean pickingSource;
    /**
     * Selected tile from 0 to 5: 0 to 2 form the top row from left to right and 3 to 5 the bottom
     * row, so adding or subtracting 3 swaps rows.
     */
    private int cursorIndex;

    /**
     * Seat index of the player who leads the transfer phase, or -1 outside it; canAct and
     * updateMenuCommands compare it with findLocalSeatIndex.
     */
    private int bankerSeat;

    /**
     * Only ever cleared in this class; render and drawSeatStatus read these two flags for the
     * all-ready text and the ready marks.
     */
    private boolean allSeatsReady;
    private boolean gameStarted;


    /**
     * Countdowns shown by render; updateTimers writes them only while elapsed time is below the
     * limit, so at the end they keep the last value written, 1, instead of reaching 0.
     */
    private int bettingSecondsLeft;
    private int transferSecondsLeft;
    private long lastTickTime;
    /**
     * Set alongside the phase flags by startPhase; canAct, drawSeatStatus and the phase text in
     * render read these instead of the phase flags.
     */
    private boolean bettingStarted;
    private boolean transferStarted;
    /**
     * 1 when the local player's PlayerInfo.ready is set and 0 otherwise, as written by
     * refreshLocalSeatFlag; updateMenuCommands picks one of two centre labels from it.
     */
    public int localSeatFlag;
    /**
     * Time at which startResult ran; the dice reveal and the tile highlight wait 3000 ms from it,
     * and updateTimers resets the table resultDelay ms after it.
     */
    private long resultStartTime;
    private boolean resultShown;

    /**
     * Milliseconds (6000) between startResult and the automatic resetGame; render shows its
     * countdown text only during the last 3 seconds.
     */
    private final int resultDelay;

    /**
     * resetGame calls updateTurnFlags on this static reference, so it must be assigned before any
     * round ends.
     */
    public static BauCuaTable instance2;
    /**
     * Static, so past rolls stay visible across table instances; addLogEntry keeps the list at 10
     * strings or fewer.
     */
    public static Vector logEntries ;

    /**
     * Moved forward by render at most once every 200 ms while the dice are hidden, and cleared by
     * resetGame.
     */
    private long lastBlinkTime;

    private final int blinkPeriod;

    static {
        logEntries = new Vector();
        // Any exception from the four v.e calls is rethrown unchecked, which makes class
        // initialisation fail and leaves BauCuaTable unusable.
        try {
            bauCuaImage = v.e("/baucua.png");
            tileImage = v.e("/odat.png");
            lineImage2 = v.e("/map/line.png");
            chipImage = v.e("/chip.png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Sets every field to its idle value; the arrays get the sizes of 6 animals, 3 dice and 8
     * seats that the loops elsewhere assume.
     */
    public BauCuaTable() {
        this.animalCounts = new int[6];
        this.diceResults = new int[3];
        this.roundSeconds = 600;
        this.playerBets = new int[8][6];
        this.localBets = new int[6];
        this.playerWinnings = new long[8];
        this.bettingPhase = false;
        this.transferPhase = false;
        this.selectedSeat = -1;
        this.animalNames = new String[]{"Nai", "Bầu", "Gà", "Cá", "Cua", "Tôm"};
        this.defaultPhase = 1;
        this.transferSource = -1;
        this.transferTarget = -1;
        this.pickingSource = true;
        this.cursorIndex = 0;
        this.bankerSeat = -1;
        this.allSeatsReady = false;
        this.gameStarted = false;
        this.bettingSecondsLeft = 0;
        this.transferSecondsLeft = 0;
        this.lastTickTime = 0;
        this.bettingStarted = false;
        this.transferStarted = false;
        this.localSeatFlag = 0;
        this.resultStartTime = 0;
        this.resultShown = false;
        this.resultDelay = 6000;
        this.lastBlinkTime = 0;
        this.blinkPeriod = 200;

        // updateMenuCommands runs while both phase flags are false, so it builds the idle
        // softkeys; any exception is printed, and the object is still created with the values set
        // above.
        try {
            this.updateMenuCommands();
            this.resetRoundState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the ready flag of the local player's PlayerInfo; an unseated player (index -1) or an
     * index past the list gives 0.
     */
    private void refreshLocalSeatFlag() {
        int idx = this.findLocalSeatIndex();
        this.localSeatFlag = (idx < 0 || idx >= players.size()) ? 0 : (((PlayerInfo) players.elementAt(idx)).ready ? 1 : 0);
    }

    /**
     * Adds one line for the finished roll, for example dice 1, 1, 5 at 14:03:27 give "14:03:27: "
     * followed by animalNames[1] x2, animalNames[5] x1 in animal order; when 10 entries are
     * present the oldest is dropped before it is known whether this call adds one.
     */
    private void addLogEntry() {
        if (logEntries.size() >= 10) {
            logEntries.removeElementAt(0);
        }

        long now = System.currentTimeMillis();

        // Timestamp.toString has the form yyyy-mm-dd hh:mm:ss.fffffffff, so characters 11 to 18
        // are the clock time.
        String timeStr = new Timestamp(now).toString();
        String logLine = timeStr.substring(11, 19) + ": ";

        boolean hasAny = false;

        for (int i = 0; i < animalNames.length; i++) {
            if (animalCounts[i] > 0) {
                if (hasAny) {
                   logLine += ", ";
                }
                logLine += animalNames[i] + " x" + animalCounts[i];
                hasAny = true;
            }
        }

        // Nothing is added when every count is zero, as in a reset that happens before any dice
        // were applied.
        if (hasAny) {
            logEntries.addElement(logLine);
        }
    }

    /**
     * Adds one to animalCounts for each die, so dice {2, 2, 5} raise count 2 by 2 and count 5 by
     * 1; the counts must already be zero, which startPhase and the reset methods ensure, and a die
     * value outside 0 to 5 throws.
     */
    private void applyDiceResults() {
        for (int d = 0; d < 3; d++) {
            this.animalCounts[this.diceResults[d]]++;
        }

    }

    /**
     * Truncates to the largest unit reached: 2,500,000 gives 2 with the million suffix and 1,999
     * gives 1 with the thousand suffix; values below 1,000, negative ones included, are printed in
     * full.
     */
    private String formatCoins(long amount) {
        return amount >= 1_000_000_000L ? amount / 1_000_000_000L + "tỷ"
            : amount >= 1_000_000L ? amount / 1_000_000L + "tr"
            : amount >= 1_000L ? amount / 1_000L + "k" : String.valueOf(amount);
    }

    /**
     * Returns the first position in players whose id equals the local player's id, or -1 when the
     * local player has no seat; callers also use the result as a row index into playerBets.
     */
    private int findLocalSeatIndex() {
        for (int i = 0; i < players.size(); i++) {
            if (((PlayerInfo) players.elementAt(i)).id == TerrainMidlet.myInfo.id) {
               return i;
            }
        }

        return -1;
    }

    /**
     * Handles a pick of one tile. In betting it adds one chip, capped at 6, and resends all local
     * bets; in the transfer phase the first accepted pick sets the source, and the next pick of a
     * different animal sends the transfer at once.
     */
    private void onAnimalSelected(int animal) {
        if (this.canAct()) {
            if (this.bettingPhase) {
                ++this.localBets[animal];
                if (this.localBets[animal] > 6) {
                    this.localBets[animal] = 6;
                }

                this.sendLocalBets();
            } else if (this.transferPhase) {
                int seat = this.findLocalSeatIndex();
                if (seat >= 0) {
                    if (this.pickingSource) {
                        boolean hasChips = false;

                        // A source is accepted if any seated non-host player, not only the local
                        // one, has chips on that animal; seats past players.size() are skipped.
                        for (int i = 0; i < 8; i++) {
                            if (i < players.size()) {
                                int pid = ((PlayerInfo) players.elementAt(i)).id;
                                if (pid != -1 && pid != hostId && this.playerBets[i][animal] > 0) {
                                    hasChips = true;
                                    break;
                                }
                            }
                        }

                        if (hasChips) {
                            this.transferSource = animal;
                            this.pickingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + this.animalNames[animal] + ". Chọn đích để tả.");
                        } else {
                            GameCanvas.sendDialog("Con vật này không có chip để tả!");
                        }
                    } else if (animal != this.transferSource) {
                        this.transferTarget = animal;
                        this.sendTransfer(this.transferSource, this.transferTarget);
                        GameCanvas.sendDialog("Đã tả: " + this.animalNames[this.transferSource] + " -> " + this.animalNames[this.transferTarget]);
                        // Clearing both indexes and returning to pickingSource lets the banker
                        // start another transfer right away.
                        this.transferSource = -1;
                        this.transferTarget = -1;
                        this.pickingSource = true;
                    } else {
                        GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                    }
                }
            }
        }
    }

    /**
     * Maps a click to one of six tile boxes; the first hit returns, so one click never triggers
     * two tiles.
     */
    private void handleTouchClick() {
        if (this.canAct() && GameCanvas.onClick) {
            // These rows and spacings must stay in step with the tile grid drawn in render; the
            // group is 2 * 45 + 40 = 130 wide and centred, so a width of 240 gives tile x
            // positions 55, 100 and 145.
            int rowTopY = 84;
            int rowBottomY = 134;
            int tileSize = 40;
            int tileSpacing = 45;
            int groupWidth = 2 * tileSpacing + tileSize;
            int startX = GameCanvas.wdith / 2 - groupWidth / 2;

            for (int i = 0; i < 3; i++) {
                int tx = startX + i * tileSpacing;
                if (GameCanvas.checkClick(tx, rowTopY, tileSize, tileSize)) {
                    this.cursorIndex = i;
                    this.onAnimalSelected(i);
                    return;
                }
            }

            for (int i = 0; i < 3; i++) {
                int tx = startX + i * tileSpacing;
                if (GameCanvas.checkClick(tx, rowBottomY, tileSize, tileSize)) {
                    // Boxes in the bottom row map to animals 3 to 5, so the cursor moves there
                    // too.
                    this.cursorIndex = i + 3;
                    this.onAnimalSelected(this.cursorIndex);
                    return;
                }
            }

        }
    }

    /**
     * Clears the round the way resetGame does, but leaves alone the log, the ready state, the
     * softkeys, phaseStartTime, lastBlinkTime and localSeatFlag.
     */
    private void resetRoundState() {
        this.rollFinished = false;
        this.bettingPhase = false;
        this.transferPhase = false;
        this.selectedSeat = -1;
        this.transferSource = -1;
        this.transferTarget = -1;
        this.pickingSource = true;
        this.cursorIndex = 0;
        this.bankerSeat = -1;
        this.allSeatsReady = false;
        this.gameStarted = false;
        this.bettingSecondsLeft = 0;
        this.transferSecondsLeft = 0;
        this.bettingStarted = false;
        this.transferStarted = false;
        this.resultShown = false;
        this.resultStartTime = 0L;

        for (int i = 0; i < 6; i++) {
            this.animalCounts[i] = 0;
            this.localBets[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            this.diceResults[i] = 0;
        }

        for (int s = 0; s < 8; s++) {
            this.playerWinnings[s] = 0L;

            for (int a = 0; a < 6; a++) {
                this.playerBets[s][a] = 0;
            }
        }

    }

    /**
     * Draws up to four chip stacks in the lower-right corner of the tile, one for each seated
     * non-host player with chips on this animal, in seat order and moving left by one chip width
     * per stack.
     */
    private void drawChipStacks(q g, int tx, int ty, int tileSize, int animalIdx) {
        int chipH = 12;
        int chipW = 12;
        int startX = tx + tileSize - chipW - 4;
        int startY = ty + tileSize - chipH - 4;
        int i = 0;

        for (int s = 0; s < 8 && i < 4; s++) {
            if (s < players.size()) {
                PlayerInfo p = (PlayerInfo) players.elementAt(s);
                if (p.id != -1 && p.id != hostId) {
                    int bet = this.playerBets[s][animalIdx];
                    if (bet > 0) {
                        // The + 0 makes the stacks touch with no gap; a fifth player with chips
                        // here is not drawn, because the loop stops when i reaches 4.
                        int drawX = startX - i * (chipW + 0);

                        try {
                            // chip colour follows the player's position among the other seats
                            int chipIndex = 0;
                            // Counts the seated non-host players before seat s; with the host at
                            // seat 0 and players at seats 1 and 2, seat 2 gets index 1, so its
                            // chip row starts at 12.
                            int otherIdx = 0;

                            for (int j = 0; j <= s; j++) {
                                if (j < players.size()) {
                                    int pid = ((PlayerInfo) players.elementAt(j)).id;
                                    if (pid != -1 && pid != hostId) {
                                        if (j == s) {
                                            chipIndex = otherIdx;
                                            break;
                                        }

                                        ++otherIdx;
                                    }
                                }
                            }

                            // Taken modulo 4 to match the four chip rows, so a fifth non-host
                            // player reuses the first row.
                            chipIndex = chipIndex % 4;
                            int srcY = chipIndex * chipH;
                            g.g(chipImage, 0, srcY, chipW, chipH, 0, drawX, startY, 0);
                            g.u(0);
                            Fonts.regular.drawString(g, String.valueOf(bet), drawX + chipW / 2, ty + tileSize - 8, 2);
                        } catch (Exception e) {
                            int[] seatColors = new int[]{65280, 16776960, 16711680, 16711935};
                            g.u(seatColors[i % 4]);
                            g.l(drawX, startY, chipW, chipH);
                            Fonts.softkey.drawString(g, String.valueOf(bet), drawX + chipW / 2, ty + tileSize - 8, 2);
                        }

                        ++i;
                    }
                }
            }
        }

    }

    /**
     * Shows the pending transfer only to a player who can act and only once a source is set; the
     * text is drawn at baseY + 115.
     */
    private void drawTransferHint(q g, int baseY) {
        if (this.transferPhase && this.canAct() && this.transferSource >= 0) {
            if (this.transferTarget < 0) {
                String msg = "Nguồn: " + this.animalNames[this.transferSource] + " - Chọn đích";
                Fonts.regular.drawString(g, msg, 10, baseY + 115, 0);
            } else {
                String msg = "Tả: " + this.animalNames[this.transferSource] + " -> " + this.animalNames[this.transferTarget];
                Fonts.regular.drawString(g, msg, 10, baseY + 115, 0);
            }
        }

    }

    /**
     * Draws one chip under the seat labelled with the sum of all six of its bets, using the same
     * rank-modulo-4 chip row as drawChipStacks so it matches that player's stacks on the tiles;
     * host seats, empty seats (id -1) and seats with a zero total draw nothing.
     */
    private void drawChipCount(q g, int seat, int x, int y) {
        if (seat >= 0 && seat < players.size()) {
            int pid = ((PlayerInfo) players.elementAt(seat)).id;
            if (pid != -1 && pid != hostId) {
                int total = 0;

                for (int a = 0; a < 6; a++) {
                    total += this.playerBets[seat][a];
                }

                if (total > 0) {
                    try {
                        // The rank is the number of seated non-host players before this seat.
                        int otherIdx = 0;

                        for (int i = 0; i <= seat; i++) {
                            if (i < players.size()) {
                                int pid2 = ((PlayerInfo) players.elementAt(i)).id;
                                if (pid2 != -1 && pid2 != hostId) {
                                    if (i == seat) {
                                        break;
                                    }

                                    ++otherIdx;
                                }
                            }
                        }

                        otherIdx = otherIdx % 4;
                        int chipSize = 12;
                        int srcY = otherIdx * chipSize;
                        g.g(chipImage, 0, srcY, chipSize, chipSize, 0, x - chipSize / 2, y, 0);
                        g.u(0);
                        Fonts.regular.drawString(g, String.valueOf(total), x, y + 8, 2);
                    } catch (Exception e) {
                        int[] seatColors = new int[]{65280, 16776960, 16711680, 16711935};
                        int otherIdx = 0;

                        for (int ix = 0; ix <= seat; ix++) {
                            if (ix < players.size()) {
                                int pid2 = ((PlayerInfo) players.elementAt(ix)).id;
                                if (pid2 != -1 && pid2 != hostId) {
                                    if (ix == seat) {
                                        break;
                                    }

                                    ++otherIdx;
                                }
                            }
                        }

                        g.u(seatColors[otherIdx % 4]);
                        int chipSize = 12;
                        g.l(x - chipSize / 2, y, chipSize, chipSize);
                        g.u(0);
                        g.f(x - chipSize / 2, y, chipSize, chipSize);
                        Fonts.softkey.drawString(g, String.valueOf(total), x, y + 8, 2);
                    }
                }
            }
        }

    }

    /**
     * Skips null and empty seats; the amount is shortened by formatCoins and followed by the coin
     * unit.
     */
    private void drawPlayerCoins(q g, PlayerInfo p, int x, int y) {
        if (p != null && p.id != -1) {
            String coins = this.formatCoins(p.coins) + Strings.coinUnit();
            Fonts.regular.drawString(g, coins, x, y, 2);
        }

    }

    /**
     * The ready mark is hidden for every seat during betting and for the banker seat during the
     * transfer phase; otherwise non-host seats show it when they are ready, or all of them do when
     * allSeatsReady is set before the game starts. The host always gets the host label in the same
     * spot.
     */
    private void drawSeatStatus(q g, PlayerInfo p, int x, int y, int seatIdx) {
        if ((!this.transferStarted || !this.isBankerSeat(seatIdx)) && !this.bettingStarted) {
            if (this.allSeatsReady && !this.gameStarted) {
                if (p.id != hostId) {
                    Fonts.regular.drawString(g, "ok", x, y - 32, 2);
                }
            } else if (p.ready && p.id != hostId) {
                Fonts.regular.drawString(g, "ok", x, y - 32, 2);
            }
        }

        if (p.id == hostId) {
            Fonts.regular.drawString(g, Strings.hostLabel(), x, y - 32, 2);
        }

    }

    /**
     * Acts only during the transfer phase; it sends the end of the turn with the current
     * MapScreen.score and stageIndex + 1 narrowed to a byte.
     */
    public void requestStartMatch() {
        if (this.transferPhase) {
            byte stepCount = (byte) (MapScreen.stageIndex + 1);
            GameController.getInstance().sendEndTurn(MapScreen.score, stepCount);
        }
    }

    /**
     * Adds no check beyond the transfer-phase test that requestStartMatch repeats, so both calls
     * behave the same.
     */
    public void requestStartIfHost() {
        if (this.transferPhase) {
            this.requestStartMatch();
        }
    }

    /**
     * Phase 1 opens betting with no banker; any other value opens the transfer phase led by
     * bankerSeatId. Both branches reset lastTickTime, clear the dice and counts so that
     * applyDiceResults starts from zero, and rebuild the softkeys for the new phase.
     */
    public void startPhase(byte phase, byte bankerSeatId) {
        this.lastTickTime = System.currentTimeMillis();
        this.rollFinished = false;
        if (phase == 1) {
            this.bettingPhase = true;
            this.transferPhase = false;
            this.bettingStarted = true;
            // 15 is written in both branches, but updateTimers overwrites it on its next tick with
            // a value based on roundSeconds / 60.
            this.bettingSecondsLeft = 15;
            this.transferStarted = false;
            this.bankerSeat = -1;

            for (int i = 0; i < 6; i++) {
                this.animalCounts[i] = 0;
            }

            for (int i = 0; i < 3; i++) {
                this.diceResults[i] = 0;
            }

            this.updateMenuCommands();
        } else {
            this.bettingPhase = false;
            this.transferPhase = true;
            this.bettingStarted = false;
            this.bettingSecondsLeft = 15;
            this.transferStarted = true;
            // A negative bankerSeatId leaves bankerSeat below zero, and canAct then returns false
            // for every player in this phase.
            this.bankerSeat = bankerSeatId;

            for (int i = 0; i < 6; i++) {
                this.animalCounts[i] = 0;
            }

            for (int i = 0; i < 3; i++) {
                this.diceResults[i] = 0;
            }

            this.updateMenuCommands();
        }

    }

    public void setSelectedSeat(int seat) {
        this.selectedSeat = seat;
    }

    /**
     * Picks the softkeys from the phase flags. When idle, the host gets one centre command and
     * everyone else gets one of two labels chosen by localSeatFlag. In the transfer phase only the
     * banker gets commands, and the centre one only when the banker's own seat has bets. Betting
     * gives every player the same bet command.
     */
    public void updateMenuCommands() {
        if (!this.bettingPhase && !this.transferPhase) {
            this.leftItem = new MenuCommand("Menu", new PlayerListCommand(this));
            if (hostId == TerrainMidlet.myInfo.id) {
                this.centerItem = new MenuCommand("Bắt đầu", new ActionDispatcher(this, 0));
            } else {
                // The flag is refreshed first so the label matches the player's current ready
                // state.
                this.refreshLocalSeatFlag();
                if (this.localSeatFlag == 0) {
                    this.centerItem = new MenuCommand("Sẵn sàng", new ActionDispatcher(this, 0));
                } else {
                    this.centerItem = new MenuCommand("Hủy Sẵn sàng", new ActionDispatcher(this, 0));
                }
            }

            this.rightItem = null;
        } else if (this.transferPhase && this.bankerSeat != this.findLocalSeatIndex()) {
            this.leftItem = new MenuCommand("Menu", new PlayerListCommand(this));
            this.centerItem = null;
            this.rightItem = null;
        } else if (this.transferPhase && this.bankerSeat == this.findLocalSeatIndex()) {
            this.leftItem = new MenuCommand("Menu", new PlayerListCommand(this));
            if (this.hasLocalBets()) {
                this.centerItem = new MenuCommand("Tả", new ActionDispatcher(this, 6));
            } else {
                this.centerItem = null;
            }

            this.rightItem = new MenuCommand("Bỏ lượt", new ActionDispatcher(this, 3));
        } else if (this.bettingPhase) {
            this.leftItem = new MenuCommand("Menu", new PlayerListCommand(this));
            this.centerItem = new MenuCommand("Cược", new ActionDispatcher(this, 1));
            this.rightItem = null;
        }

    }

    /**
     * Once a result has been shown for resultDelay ms, logs the counts and resets the table;
     * otherwise, until the roll is in, it works out both countdowns from the clock. With
     * roundSeconds 600, totalSeconds is 10, and 4 s after phaseStartTime bettingSecondsLeft
     * becomes 6.
     */
    public void updateTimers() {
        long now = System.currentTimeMillis();
        if (this.resultShown && this.resultStartTime > 0L && now - this.resultStartTime >= (long) this.resultDelay) {
            this.addLogEntry();
            this.resetGame();
        } else {
            if (!this.rollFinished) {
                // phaseStartTime is zero after resetGame, so the first tick of each round sets it.
                if (this.phaseStartTime == 0L) {
                    this.phaseStartTime = now;
                }

                long elapsed = (now - this.phaseStartTime) / 1000L;
                // The transfer countdown runs from lastTickTime, which startPhase resets for each
                // phase.
                long transferElapsed = (now - this.lastTickTime) / 1000L;
                int totalSeconds = this.roundSeconds / 60;
                if (elapsed < totalSeconds) {
                    this.bettingSecondsLeft = totalSeconds - (int) elapsed;
                }

                if (transferElapsed < totalSeconds) {
                    this.transferSecondsLeft = totalSeconds - (int) transferElapsed;
                }

            }
        }
    }

    /**
     * Copies up to six bytes as unsigned values 0 to 255 into the seat's row; entries past
     * bets.length stay as they were, and seats outside 0 to 7 are ignored. When the seat is the
     * local player's, localBets is overwritten too, so the next increment builds on the reported
     * bets.
     */
    public void setPlayerBets(int seat, byte[] bets) {
        if (seat >= 0 && seat < 8) {
            for (int a = 0; a < 6 && a < bets.length; a++) {
                this.playerBets[seat][a] = bets[a] & 255;
            }

            if (this.findLocalSeatIndex() == seat) {
                for (int a = 0; a < 6 && a < bets.length; a++) {
                    this.localBets[a] = bets[a] & 255;
                }
            }

        }
    }

    /**
     * Any index outside 0 to 7, including -1 from findLocalSeatIndex, counts as having no bets.
     */
    public boolean hasBetsOn(int seat) {
        if (seat >= 0 && seat < 8) {
            for (int a = 0; a < 6; a++) {
                if (this.playerBets[seat][a] > 0) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public boolean hasLocalBets() {
        return this.hasBetsOn(this.findLocalSeatIndex());
    }

    /**
     * The host can never act. During betting every other player can, and otherwise only the player
     * at bankerSeat during the transfer phase; outside both phases it returns false for everyone.
     */
    public boolean canAct() {
        if (TerrainMidlet.myInfo.id == hostId) {
            return false;
        } else if (!this.bettingStarted) {
            return this.transferStarted && this.bankerSeat >= 0 && this.bankerSeat < players.size() && ((PlayerInfo) players.elementAt(this.bankerSeat)).id == TerrainMidlet.myInfo.id;
        } else {
            return true;
        }
    }

    /**
     * Handles input once per frame in a fixed order: touch, the start-turn key, cursor keys, bet
     * keys, transfer keys, then the three softkeys. Each handled key flag is cleared so that later
     * blocks and the next frame do not see it again.
     */
    @Override
    public final void updateLogic() {
        try {
            this.handleTouchClick();
            // During the transfer phase key 0 is consumed here, so the key-0 check in the transfer
            // block below never sees it.
            if (GameCanvas.inputKey[0] && this.transferStarted && this.canAct()) {
                GameCanvas.inputKey[0] = false;
                this.requestStartMatch();
            }

            // Each cursor key returns right after moving, so a frame that handles a movement does
            // nothing else, softkeys included.
            if ((this.bettingPhase || this.transferPhase) && this.canAct()) {
                if (GameCanvas.inputKey[2]) {
                    GameCanvas.inputKey[2] = false;
                    // Keys 2 and 8 both swap rows: cursor 1 becomes 4, and 4 becomes 1.
                    this.cursorIndex = this.cursorIndex >= 3 ? this.cursorIndex - 3 : this.cursorIndex + 3;
                    return;
                }

                if (GameCanvas.inputKey[4]) {
                    GameCanvas.inputKey[4] = false;
                    // Keys 4 and 6 step through all six tiles with wrap-around, from 0 to 5 and
                    // from 5 to 0.
                    --this.cursorIndex;
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = 5;
                    }
                    return;
                }

                if (GameCanvas.inputKey[6]) {
                    GameCanvas.inputKey[6] = false;
                    ++this.cursorIndex;
                    if (this.cursorIndex > 5) {
                        this.cursorIndex = 0;
                    }
                    return;
                }

                if (GameCanvas.inputKey[8]) {
                    GameCanvas.inputKey[8] = false;
                    this.cursorIndex = this.cursorIndex < 3 ? this.cursorIndex + 3 : this.cursorIndex - 3;
                    return;
                }
            }

            int i;
            if (this.bettingPhase && this.canAct()) {
                for (i = 0; i < 6; ++i) {
                    // The shortcut keys 1, 2, 3, 4 and 6 map to animals 0, 1, 2, 3 and 5, and key
                    // 5 is left for the cursor-tile handling below; the cursor block above
                    // consumes keys 2, 4 and 6 first, so only keys 1 and 3 get here.
                    if (i != 4 && GameCanvas.inputKey[i + 1]) {
                        GameCanvas.inputKey[i + 1] = false;
                        this.cursorIndex = i;
                        ++this.localBets[i];
                        if (this.localBets[i] > 6) {
                            this.localBets[i] = 6;
                        }

                        this.sendLocalBets();
                    }
                }

                // Key 5 bets one chip on the cursor tile and clears its flag, so the centre
                // softkey check below does not also run from the same key press.
                if (GameCanvas.inputKey[5] && !this.rollFinished && this.bettingPhase) {
                    GameCanvas.inputKey[5] = false;
                    ++this.localBets[this.cursorIndex];
                    if (this.localBets[this.cursorIndex] > 6) {
                        this.localBets[this.cursorIndex] = 6;
                    }

                    this.sendLocalBets();
                }

                // Key 0 resends the current bets unchanged, because in betting the start-turn
                // check above does not consume it.
                if (GameCanvas.inputKey[0]) {
                    GameCanvas.inputKey[0] = false;
                    this.sendLocalBets();
                }
            }

            if (this.transferPhase && this.canAct()) {
                // Stops the rest of the frame, softkeys included, when the local player has no
                // seat.
                int seat = this.findLocalSeatIndex();
                if (seat < 0) {
                    return;
                }

                // Same shortcut mapping as in betting, but each press is a source or target pick
                // exactly as in onAnimalSelected.
                for (i = 0; i < 6; ++i) {
                    if (i != 4 && GameCanvas.inputKey[i + 1]) {
                        GameCanvas.inputKey[i + 1] = false;
                        this.cursorIndex = i;
                        if (this.pickingSource) {
                            boolean hasChips = false;

                            for (int sIdx = 0; sIdx < 8; ++sIdx) {
                                if (sIdx < players.size()) {
                                    int pid = ((PlayerInfo) players.elementAt(sIdx)).id;
                                    if (pid != -1 && pid != hostId && this.playerBets[sIdx][i] > 0) {
                                        hasChips = true;
                                        break;
                                    }
                                }
                            }

                            if (hasChips) {
                                this.transferSource = i;
                                this.pickingSource = false;
                                GameCanvas.sendDialog("Đã chọn nguồn: " + this.animalNames[i] + ". Chọn đích để tả.");
                            } else {
                                GameCanvas.sendDialog("Con vật này không có chip để tả!");
                            }
                        } else if (i != this.transferSource) {
                            this.transferTarget = i;
                            this.sendTransfer(this.transferSource, this.transferTarget);
                            GameCanvas.sendDialog("Đã tả: " + this.animalNames[this.transferSource] + " -> " + this.animalNames[this.transferTarget]);
                            this.transferSource = -1;
                            this.transferTarget = -1;
                            this.pickingSource = true;
                        } else {
                            GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                        }
                    }
                }

                // Key 5 applies the same source and target step to the cursor tile.
                if (GameCanvas.inputKey[5] && !this.rollFinished) {
                    GameCanvas.inputKey[5] = false;
                    if (this.pickingSource) {
                        boolean hasChips = false;

                        for (int sx = 0; sx < 8; ++sx) {
                            if (sx < players.size()) {
                                int pid = ((PlayerInfo) players.elementAt(sx)).id;
                                if (pid != -1 && pid != hostId && this.playerBets[sx][this.cursorIndex] > 0) {
                                    hasChips = true;
                                    break;
                                }
                            }
                        }

                        if (hasChips) {
                            this.transferSource = this.cursorIndex;
                            this.pickingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + this.animalNames[this.cursorIndex] + ". Chọn đích để tả.");
                        } else {
                            GameCanvas.sendDialog("Con vật này không có chip để tả!");
                        }
                    } else if (this.cursorIndex != this.transferSource) {
                        this.transferTarget = this.cursorIndex;
                        this.sendTransfer(this.transferSource, this.transferTarget);
                        GameCanvas.sendDialog("Đã tả: " + this.animalNames[this.transferSource] + " -> " + this.animalNames[this.transferTarget]);
                        this.transferSource = -1;
                        this.transferTarget = -1;
                        this.pickingSource = true;
                    } else {
                        GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                    }
                }

                if (GameCanvas.inputKey[0]) {
                    GameCanvas.inputKey[0] = false;
                    this.requestStartMatch();
                }
            }

            // The centre softkey runs on key 5 or a touch of softkey 2; key 5 only gets here if no
            // earlier block consumed it.
            if (GameCanvas.inputKey[5] || BaseScreen.isSoftkeyTouched((byte) 2)) {
                GameCanvas.inputKey[5] = false;
                if (this.centerItem != null && this.centerItem.action != null) {
                    this.centerItem.action.run();
                }
            }

            // The left and right softkeys are ignored while keyReleased[5] is set.
            if ((GameCanvas.inputKey[12] || BaseScreen.isSoftkeyTouched((byte) 0)) && !GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[12] = false;
                if (this.leftItem != null && this.leftItem.action != null) {
                    this.leftItem.action.run();
                }
            }

            // Returns early unless the right softkey was pressed or touched, so its action runs at
            // most once per frame.
            if (!GameCanvas.inputKey[13] && (!BaseScreen.isSoftkeyTouched((byte) 1) || GameCanvas.keyReleased[5])) {
                return;
            }

            GameCanvas.inputKey[13] = false;
            if (this.rightItem != null && this.rightItem.action != null) {
                this.rightItem.action.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public boolean isBankerSeat(int seat) {
        return this.bankerSeat == seat;
    }

    /**
     * Paints the background, the table frame, the dice while a result is pending, the two rows of
     * animal tiles with cursor and chips, the seats, the phase or result text and the softkey
     * labels, in that order, so later layers cover earlier ones.
     */
    @Override
    public void render(q g) {
        try {
            BackgroundDrawer.draw(g);
            g.v(0, 102, 102);
            g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            int i;
            if (GameCanvas.isTouch) {
                g.w(0, -15);
            }

            if (GameCanvas.isTouch) {
                g.w(0, -5);
            }

            g.u(12965614);
            g.l(0, GameCanvas.hieght - 32 - 64, GameCanvas.wdith, 45);
            i = 0;

            for (; i < GameCanvas.wdith / BauCuaTable.lineImage2.m(); ++i) {
                g.g(BauCuaTable.lineImage2, 0, 16, 33, 8, 0, (i + 1) * 33, GameCanvas.hieght - 32 - 64, 0);
            }

            g.l(0, GameCanvas.hieght - 36 - 32, GameCanvas.wdith, 68);
            g.l(0, GameCanvas.hieght - 32 - 76, 75, 45);
            g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 32 - 76, 75, 45);
            g.u(6985149);
            g.f(-1, GameCanvas.hieght - 32 - 76, 76, 45);
            g.f(GameCanvas.wdith - 76, GameCanvas.hieght - 32 - 76, 76, 45);
            g.u(9289);
            g.e(76, GameCanvas.hieght - 32 - 76, 76, GameCanvas.hieght - 63);
            g.e(GameCanvas.wdith - 77, GameCanvas.hieght - 32 - 76, GameCanvas.wdith - 77, GameCanvas.hieght - 63);

            int j;
            int k;
            int l;
            for (i = 0; i < GameCanvas.wdith; ++i) {
                g.g(BauCuaTable.lineImage2, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 36 - 32, 0);
            }

            g.u(6985149);
            g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);

            for (i = 0; i < 2; ++i) {
                g.g(BauCuaTable.lineImage2, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 116, 0);
                g.g(BauCuaTable.lineImage2, 0, 16, 33, 8, 0, GameCanvas.wdith - i * 33, GameCanvas.hieght - 116, 24);
            }

            g.g(BauCuaTable.lineImage2, 0, 0, 33, 8, 0, 66, GameCanvas.hieght - 116, 0);
            g.g(BauCuaTable.lineImage2, 0, 8, 33, 8, 0, GameCanvas.wdith - 66, GameCanvas.hieght - 116, 24);
            g.w(0, -g.s());
            if (GameCanvas.isTouch) {
                g.w(0, -15);
            }

            // i becomes the number of whole 54-steps in bauCuaImage.k(); below, any frame index at
            // or past it falls back to frame 0.
            i = BauCuaTable.bauCuaImage.k() / 54;
            int startX = GameCanvas.gameCanvas.getWidth() / 2 - 89;
            int tileSize;
            // Dice are drawn only while a result is pending; they start 89 left of the centre and
            // are spaced 62 apart.
            if (this.resultShown) {
                for (j = 0; j < 3; ++j) {
                    tileSize = startX + j * 62;
                    k = 10;
                    l = 0;
                    long nowx = System.currentTimeMillis();
                    long elapsedx = nowx - this.resultStartTime;
                    // The real faces appear 3000 ms after startResult. Until then, during a phase
                    // each die shows a random frame from GameUtils.randomRange(6, 8) on every
                    // repaint, and outside a phase it shows frame 0.
                    if (this.rollFinished && elapsedx >= 3000L) {
                        l = this.diceResults[j];
                    } else if (!this.bettingPhase && !this.transferPhase) {
                        l = 0;
                    } else {
                        if (nowx - this.lastBlinkTime >= 200L) {
                            this.lastBlinkTime = nowx;
                        }

                        l = GameUtils.randomRange(6, 8);
                    }

                    if (l >= i) {
                        l = 0;
                    }

                    try {
                        g.g(BauCuaTable.bauCuaImage, 0, l * 54, 54, 54, 0, tileSize, k, 0);
                    } catch (Exception e) {
                    }
                }
            }

            // Tiles use the same centring as handleTouchClick: 65 left of the centre and 45 per
            // column.
            startX = GameCanvas.gameCanvas.getWidth() / 2 - 65;

            for (i = 0; i < 3; ++i) {
                tileSize = startX + i * 45;
                k = 94;

                try {
                    boolean isSelected = false;
                    j = i;
                    // The cursor ring is drawn only for a player who can act, so other players see
                    // no selection.
                    if (this.canAct() && this.cursorIndex == j) {
                        isSelected = true;
                    } else {
                        isSelected = false;
                    }

                    if (isSelected) {
                        g.u(65280);
                        int cx = tileSize + 20;
                        int cy = k + 20;
                        int outerR = 23; // slightly larger than the 40px tile
                        int innerR = outerR - 2; // 3 pixels thick

                        // Three radii (23, 22, 21) times 36 angles, one every 10 degrees, give 108
                        // dots around the tile centre at +20, +20; dots that fall off screen are
                        // skipped.
                        for (int radius = outerR; radius >= innerR; --radius) {
                            for (int ang = 0; ang < 360; ang += 10) {
                                double rad = (double) ang * Math.PI / 180.0;
                                int px = cx + (int) ((double) radius * Math.cos(rad));
                                int py = cy + (int) ((double) radius * Math.sin(rad));
                                if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
                                    g.e(px, py, px, py);
                                }
                            }
                        }

                        int triHeight = 4;
                        g.u(16776960);
                        g.l(tileSize + 20 - 1, k + 20 + 20 + 4, 3, 6);
                        // Starting at k + 40, the bottom edge of the tile, each row grows by one
                        // on each side, giving widths of 3, 5, 7 and 9.
                        int triY = k + 20 + 20;

                        for (int t = 0; t < triHeight; ++t) {
                            int x1 = tileSize + 20 - (t + 1);
                            int x2 = tileSize + 20 + (t + 1);

                            for (int tx = x1; tx <= x2; ++tx) {
                                g.e(tx, triY, tx, triY);
                            }

                            ++triY;
                        }
                    }

                    g.g(BauCuaTable.tileImage, 0, i * 40, 40, 40, 0, tileSize, k, 0);
                    long now = System.currentTimeMillis();
                    long elapsed = now - this.resultStartTime;
                    // A tile that any die landed on is drawn again over a fill and labelled with
                    // its die count, but only after the same 3000 ms as the dice reveal.
                    if (this.rollFinished && this.animalCounts[i] > 0 && elapsed >= 3000L) {
                        g.u(65280);
                        g.l(tileSize, k, 40, 40);
                        g.g(BauCuaTable.tileImage, 0, i * 40, 40, 40, 0, tileSize, k, 0);
                        Fonts.title.drawString(g, String.valueOf(this.animalCounts[i]), tileSize + 40 / 2, k + 20, 2);
                    }

                    // Chip stacks are drawn last so they sit on top of the tile; an exception for
                    // one tile is swallowed and the next tile still draws.
                    this.drawChipStacks(g, tileSize, k, 40, i);
                } catch (Exception e) {
                }
            }

            // The bottom row repeats the top-row drawing for animals 3 to 5 (l = j + 3) at y 144.
            for (j = 0; j < 3; ++j) {
                tileSize = startX + j * 45;
                k = 144;
                l = j + 3;

                try {
                    boolean isSelected2 = false;
                    if (this.canAct() && this.cursorIndex == l) {
                        isSelected2 = true;
                    } else {
                        isSelected2 = false;
                    }

                    if (isSelected2) {
                        g.u(65280);
                        int cx = tileSize + 20;
                        int cy = k + 20;
                        int outerR = 23;
                        int innerR = outerR - 2;

                        for (int radius = outerR; radius >= innerR; --radius) {
                            for (int ang = 0; ang < 360; ang += 10) {
                                double rad = (double) ang * Math.PI / 180.0;
                                int px = cx + (int) ((double) radius * Math.cos(rad));
                                int py = cy + (int) ((double) radius * Math.sin(rad));
                                if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
                                    g.e(px, py, px, py);
                                }
                            }
                        }

                        int triH = 4;
                        g.u(16776960);
                        g.l(tileSize + 20 - 1, k + 20 + 20 + 4, 3, 6);
                        int triY = k + 20 + 20;

                        for (int t = 0; t < triH; ++t) {
                            int x1 = tileSize + 20 - (t + 1);
                            int x2 = tileSize + 20 + (t + 1);

                            for (int tx = x1; tx <= x2; ++tx) {
                                g.e(tx, triY, tx, triY);
                            }

                            ++triY;
                        }
                    }

                    g.g(BauCuaTable.tileImage, 0, l * 40, 40, 40, 0, tileSize, k, 0);
                    long now = System.currentTimeMillis();
                    long elapsed = now - this.resultStartTime;
                    if (this.rollFinished && this.animalCounts[l] > 0 && elapsed >= 3000L) {
                        g.u(65280);
                        g.l(tileSize, k, 40, 40);
                        g.g(BauCuaTable.tileImage, 0, l * 40, 40, 40, 0, tileSize, k, 0);
                        Fonts.title.drawString(g, String.valueOf(this.animalCounts[l]), tileSize + 40 / 2, k + 20, 2);
                    }

                    this.drawChipStacks(g, tileSize, k, 40, l);
                } catch (Exception e) {
                }
            }

            g.v(0, 102, 102);
            g.l(0, GameCanvas.hieght - 65, GameCanvas.wdith, 70);
            this.drawPlayers(g);

            // In the result view the local player's playerWinnings entry is shown, and the reset
            // countdown appears once 3 or fewer rounded-up seconds remain: 2,500 ms left gives 2 +
            // 1 = 3 and is shown, while 3,500 ms gives 4 and is not.
            if (this.rollFinished) {
                Fonts.title.drawString(g, "KẾT QUẢ!", GameCanvas.hw, 64, 2);

                for (k = 0; k < players.size(); ++k) {
                    if (((PlayerInfo) players.elementAt(k)).id == TerrainMidlet.myInfo.id && this.playerWinnings[k] != 0L) {
                        String winText;
                        if (this.playerWinnings[k] > 0L) {
                            winText = "Thắng: +" + this.playerWinnings[k] + " xu";
                        } else {
                            winText = "Thua: " + this.playerWinnings[k] + " xu";
                        }

                        Fonts.regular.drawString(g, winText, GameCanvas.hw, 182, 2);
                    }
                }

                if (this.resultShown && this.resultStartTime > 0L) {
                    long nowx = System.currentTimeMillis();
                    long remaining = (long) this.resultDelay - (nowx - this.resultStartTime);
                    if (remaining > 0L) {
                        k = (int) (remaining / 1000L) + 1;
                        if (k <= 3) {
                            String countdownText = "Reset sau: " + k + "s";
                            Fonts.regular.drawString(g, countdownText, GameCanvas.hw, 197, 2);
                        }
                    }
                }
            } else {
                // Before a result, the header shows roundSeconds / 60, the same total that
                // updateTimers counts down from.
                k = this.roundSeconds / 60;
                Fonts.regular.drawString(g, "Thời gian: " + k + "s", GameCanvas.hw, 59, 2);
                String phaseText;
                int secs;
                if (this.bettingStarted) {
                    secs = this.bettingSecondsLeft;
                    phaseText = "Giai đoạn cược - " + secs + "s";
                    Fonts.regular.drawString(g, phaseText, GameCanvas.hw, 74, 2);
                } else if (this.transferStarted) {
                    // A zero transfer countdown is replaced by roundSeconds itself, 600 by
                    // default, until updateTimers writes a value.
                    if (this.transferSecondsLeft == 0) {
                        this.transferSecondsLeft = this.roundSeconds;
                    }

                    secs = this.transferSecondsLeft;
                    phaseText = "Giai đoạn tả - " + secs + "s";
                    // When the banker seat is known, the line names that player instead of showing
                    // the plain phase text.
                    if (this.bankerSeat >= 0 && this.bankerSeat < players.size()) {
                        PlayerInfo banker = (PlayerInfo) players.elementAt(this.bankerSeat);
                        phaseText = "Tả cược - " + banker.name + " - " + secs + "s";
                    }

                    Fonts.regular.drawString(g, phaseText, GameCanvas.hw, 74, 2);
                } else if (this.allSeatsReady && !this.gameStarted) {
                    String allReadyText = "Tất cả đã sẵn sàng - Bắt đầu game!";
                    Fonts.regular.drawString(g, allReadyText, GameCanvas.hw, 79, 2);
                }
            }

            this.drawTransferHint(g, 204);
            // distance of the softkey labels from the bottom edge
            l = 3;
            k = GameCanvas.hw;
            Fonts.regular.drawString(g, ChannelUtil.infoText, k, 230, 2);
            // countdown is an inherited field; it is shown with the coin unit only when it is not
            // zero.
            if (countdown != 0) {
                String drawText = countdown + Strings.coinUnit();
                Fonts.regular.drawString(g, drawText, GameCanvas.wdith / 2, 250, 3);
            }

            g.w(-g.r(), -g.s());
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            BaseScreen.drawOverlay(g);
            // On touch screens the offset grows to 12.
            if (GameCanvas.isTouch) {
                l = 12;
            }

            // Softkey labels are hidden while an input system or a popup is showing.
            if (GameCanvas.inputSystem == null && !GameCanvas.popup.showing) {
                if (this.leftItem != null) {
                    Fonts.softkey.drawString(g, this.leftItem.label, 5, GameCanvas.hieght - Fonts.softkey.getHeight() - l, 0);
                }

                if (this.centerItem != null) {
                    Fonts.softkey.drawString(g, this.centerItem.label, GameCanvas.hw, GameCanvas.hieght - Fonts.softkey.getHeight() - l, 2);
                }

                if (this.rightItem != null) {
                    Fonts.softkey.drawString(g, this.rightItem.label, GameCanvas.wdith - 5, GameCanvas.hieght - Fonts.softkey.getHeight() - l, 1);
                }

                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

    }

    /**
     * Background.update runs on every tick, but the timers only move while a phase flag is set, so
     * the automatic reset after a result happens only if a phase is still flagged when resultDelay
     * has passed.
     */
    @Override
    public final void onTick() {
        Background.update();
        if (this.bettingPhase || this.transferPhase) {
            this.updateTimers();
        }
    }

    /**
     * Draws each seated player's unit, avatar, icon, name, chip total, coins and status. In
     * gameMode 7 every player is drawn at slot 0; otherwise seat i uses slotX[i] and slotY[i] for
     * up to 8 seats.
     */
    public void drawPlayers(q g) {
        if (players.size() != 0) {
            int i;
            if (MapScreen.gameMode != 7) {
                for (i = 0; i < 8; ++i) {
                    if (i < players.size()) {
                        PlayerInfo info = (PlayerInfo) players.elementAt(i);
                        if (info.id != -1) {
                            // Odd seats use transform 0 and move the unit 2 to the left; even
                            // seats use transform 2 and move it 2 to the right.
                            int parity = i % 2;
                            boolean isLeftTag;
                            if (parity != 0) {
                                isLeftTag = true;
                            } else {
                                isLeftTag = false;
                            }

                            byte unitId = info.unitType;
                            int unitX = slotX[i] + (isLeftTag ? -2 : 2);
                            int unitY = slotY[i] + (GameCanvas.isTouch ? 8 : 13);
                            int trans = isLeftTag ? 0 : 2;
                            Artillery.drawUnit(g, unitId, 5, unitX, unitY, trans, info.skin);
                            v avatarImg = info.avatar;
                            if (avatarImg != null) {
                                g.d(avatarImg, slotX[i] - 18, slotY[i] - (BaseScreen.headerHeight - 4), 0);
                            }

                            MapScreen.drawIcon(g, info.iconId, slotX[i], slotY[i] - 21, 3);
                            // The banker and non-banker branches pick fonts the same way:
                            // evenSeatName for even seats outside gameMode 5, and oddSeatName
                            // otherwise.
                            if (this.transferStarted && this.isBankerSeat(i)) {
                                if (MapScreen.gameMode != 5 && parity == 0) {
                                    Fonts.evenSeatName.drawString(g, info.name, slotX[i], slotY[i] + 15, 2);
                                } else {
                                    Fonts.oddSeatName.drawString(g, info.name, slotX[i], slotY[i] + 15, 2);
                                }
                            } else if (MapScreen.gameMode != 5 && parity == 0) {
                                Fonts.evenSeatName.drawString(g, info.name, slotX[i], slotY[i] + 15, 2);
                            } else {
                                Fonts.oddSeatName.drawString(g, info.name, slotX[i], slotY[i] + 15, 2);
                            }

                            this.drawChipCount(g, i, slotX[i], slotY[i] + 5);
                            this.drawPlayerCoins(g, info, slotX[i], slotY[i] + 25);
                            this.drawSeatStatus(g, info, slotX[i], slotY[i], i);
                        }
                    }
                }

            } else {
                for (i = 0; i < players.size(); ++i) {
                    PlayerInfo player = (PlayerInfo) players.elementAt(i);
                    if (player.id != -1) {
                        int parity = i % 2;
                        boolean isLeftTag;
                        if (parity != 0) {
                            isLeftTag = true;
                        } else {
                            isLeftTag = false;
                        }

                        byte unitId = player.unitType;
                        int unitX = slotX[0] + (isLeftTag ? -2 : 2);
                        int unitY = slotY[0] + (GameCanvas.isTouch ? 8 : 13);
                        int trans = isLeftTag ? 0 : 2;
                        Artillery.drawUnit(g, unitId, 5, unitX, unitY, trans, player.skin);
                        v avatarImg = player.avatar;
                        if (avatarImg != null) {
                            g.d(avatarImg, slotX[0] - 18, slotY[0] - (BaseScreen.headerHeight - 4), 0);
                        }

                        MapScreen.drawIcon(g, player.iconId, slotX[0], slotY[0] - 21, 3);
                        if (parity == 0) {
                            Fonts.evenSeatName.drawString(g, player.name, slotX[0], slotY[0] + 15, 2);
                        } else {
                            Fonts.oddSeatName.drawString(g, player.name, slotX[0], slotY[0] + 15, 2);
                        }

                        this.drawChipCount(g, i, slotX[0], slotY[0] + 5);
                        this.drawPlayerCoins(g, player, slotX[0], slotY[0] + 25);
                        this.drawSeatStatus(g, player, slotX[0], slotY[0], i);
                    }
                }

            }
        }
    }

    /**
     * Sends a pending transfer only when both source and target are chosen and the local seat has
     * chips on the source, then returns to picking a source; with both chosen but no local chips,
     * nothing happens, and a missing pick gets a dialog naming it.
     */
    public void confirmTransfer() {
        if (this.transferPhase) {
            int seat = this.findLocalSeatIndex();
            if (seat >= 0) {
                if (this.transferSource >= 0 && this.transferTarget >= 0) {
                    if (this.playerBets[seat][this.transferSource] > 0) {
                        this.sendTransfer(this.transferSource, this.transferTarget);
                        this.transferSource = -1;
                        this.transferTarget = -1;
                        this.pickingSource = true;
                    }
                } else if (this.transferSource < 0) {
                    GameCanvas.sendDialog("Chọn con vật nguồn trước (có cược)");
                } else if (this.transferTarget < 0) {
                    GameCanvas.sendDialog("Chọn con vật đích để tả cược");
                }
            }

        }
    }

    public void onTimeSync(int phase, int countdown, long phaseStartTime) {
    }

    /**
     * Zeroes all 8 x 6 seat bets; localBets is left for the caller to clear.
     */
    public void clearBets() {
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 6; ++j) {
                this.playerBets[i][j] = 0;
            }
        }

    }

    /**
     * Returns the table to idle after a result. It clears bets, dice, counts and winnings, every
     * phase and selection field, and both timer bases, so the next updateTimers starts a fresh
     * round.
     */
    public void resetGame() {
        this.clearBets();

        for (int i = 0; i < 6; ++i) {
            this.localBets[i] = 0;
        }

        for (int i = 0; i < 3; ++i) {
            this.diceResults[i] = 0;
        }

        for (int i = 0; i < 6; ++i) {
            this.animalCounts[i] = 0;
        }

        for (int i = 0; i < 8; ++i) {
            this.playerWinnings[i] = 0L;
        }

        this.rollFinished = false;
        this.bettingPhase = false;
        this.transferPhase = false;
        this.bettingStarted = false;
        this.transferStarted = false;
        this.resultShown = false;
        this.localSeatFlag = 0;
        // instance2 must be set here or this call throws; setReady(false) is then called, matching
        // localSeatFlag being set back to 0.
        instance2.updateTurnFlags();
        GameController.getInstance().setReady(false);
        this.selectedSeat = -1;
        this.bankerSeat = -1;
        this.transferSource = -1;
        this.transferTarget = -1;
        this.pickingSource = true;
        this.cursorIndex = 0;
        this.allSeatsReady = false;
        this.gameStarted = false;
        this.bettingSecondsLeft = 0;
        this.transferSecondsLeft = 0;
        this.resultStartTime = 0L;
        this.phaseStartTime = 0L;
        this.lastBlinkTime = 0L;
        // Runs last so the idle softkeys are built from the cleared flags.
        this.updateMenuCommands();
    }

    /**
     * Sends all six local bets, but only during betting; outside betting a call does nothing,
     * which is why transferChips can call it in any phase.
     */
    public void sendLocalBets() {
        if (this.bettingPhase) {
            byte[] bets = new byte[6];

            for (int i = 0; i < 6; ++i) {
                bets[i] = (byte) this.localBets[i];
            }

            GameController.getInstance().sendBets(bets);
        }
    }

    /**
     * Adds up the chips of every seated non-host player on the source animal and sends that total
     * with score and stageIndex + 1; a zero total shows a dialog instead. Two players with 2 and 3
     * chips on the source give a total of 5.
     */
    public void sendTransfer(int fromAnimalIndex, int toAnimalIndex) {
        if (this.transferPhase) {
            int totalOnSource = 0;

            for (int i = 0; i < 8; ++i) {
                if (i < players.size()) {
                    int pid = ((PlayerInfo) players.elementAt(i)).id;
                    if (pid != -1 && pid != hostId) {
                        totalOnSource += this.playerBets[i][fromAnimalIndex];
                    }
                }
            }

            if (totalOnSource > 0) {
                byte stepCount = (byte) (MapScreen.stageIndex + 1);
                // The total is narrowed to a byte, so it stays exact only up to 127; seven seats
                // with 6 chips each give 42.
                GameController.getInstance().sendChipTransfer(MapScreen.score, stepCount, (byte) fromAnimalIndex, (byte) toAnimalIndex, (byte) totalOnSource);
            } else {
                GameCanvas.sendDialog("Không có chip để tả ở " + this.animalNames[fromAnimalIndex] + "!");
            }

        }
    }

    /**
     * Stores seconds, so 10 minutes become 600, which the countdown code divides by 60 again.
     */
    public void setRoundMinutes(int minutes) {
        this.roundSeconds = minutes * 60;
    }

    /**
     * Copies at most 8 entries; seats past the end of a shorter array keep their earlier value.
     */
    public void setWinnings(long[] winnings) {
        for (int i = 0; i < 8 && i < winnings.length; ++i) {
            this.playerWinnings[i] = winnings[i];
        }

    }

    /**
     * Records the three faces, marks the roll finished and adds the faces to animalCounts; the
     * timestamp starts both the 3000 ms reveal in render and the resultDelay reset in
     * updateTimers. A second call without a reset in between adds the dice to the counts again.
     */
    public void startResult(int dice1, int dice2, int dice3) {
        this.diceResults[0] = dice1;
        this.diceResults[1] = dice2;
        this.diceResults[2] = dice3;
        this.rollFinished = true;
        this.applyDiceResults();
        this.resultStartTime = System.currentTimeMillis();
        this.resultShown = true;
    }

    /**
     * After range checks on the seat and both animals, moves every seated non-host player's whole
     * stack on the source animal onto the given seat's bet on the target, so amount does not cap
     * what moves. With seats 1 and 2 holding 2 and 3 chips on animal 0, a transfer by seat 3 to
     * animal 4 leaves both at 0 and adds 5 to playerBets[3][4].
     */
    public void transferChips(int seat, int fromAnimalIndex, int toAnimalIndex, int amount) {
        if (seat >= 0 && seat < 8 && fromAnimalIndex >= 0 && fromAnimalIndex < 6 && toAnimalIndex >= 0 && toAnimalIndex < 6) {
            int totalOnSource = 0;

            for (int i = 0; i < 8; ++i) {
                if (i < players.size()) {
                    int pid = ((PlayerInfo) players.elementAt(i)).id;
                    if (pid != -1 && pid != hostId) {
                        totalOnSource += this.playerBets[i][fromAnimalIndex];
                    }
                }
            }

            if (totalOnSource > 0) {
                Math.min(totalOnSource, amount);

                for (int i = 0; i < 8; ++i) {
                    if (i < players.size()) {
                        int pid = ((PlayerInfo) players.elementAt(i)).id;
                        if (pid != -1 && pid != hostId) {
                            int playerChips = this.playerBets[i][fromAnimalIndex];
                            if (playerChips > 0) {
                                // Because the stack is zeroed before it is added, a seat that both
                                // holds chips on the source and receives them ends up with those
                                // chips on the target only.
                                this.playerBets[i][fromAnimalIndex] = 0;
                                this.playerBets[seat][toAnimalIndex] += playerChips;
                            }
                        }
                    }
                }

                // The dialog and the resend of local bets run only when seat lies within players;
                // sendLocalBets has no effect outside betting.
                if (seat < players.size()) {
                    String playerName = ((PlayerInfo) players.elementAt(seat)).name;
                    GameCanvas.sendDialog(playerName + " tả " + totalOnSource + " chip từ " + this.animalNames[fromAnimalIndex] + " sang " + this.animalNames[toAnimalIndex]);
                    this.sendLocalBets();
                }
            } else {
                GameCanvas.sendDialog("Không có chip để tả ở " + this.animalNames[fromAnimalIndex]);
            }

        }
    }
}
