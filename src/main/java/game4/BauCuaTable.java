/*
 * Runs the client side of a table where three rolled values each land on one of six faces, players
 * stake chips per face, and a later stage lets one seat regroup chips between faces. Server
 * callbacks (startPhase, setPlayerBets, setDiceResult, setPayouts, transferChips) write shared
 * state. update() turns touch and key input into sendBets or sendTransfer calls, tick() advances
 * the countdowns, and paint() draws the board, seats, status text and soft keys from that state.
 * setDiceResult arms a 6000 ms window, after which updateTimers logs the round to history and
 * calls resetGame. canAct returns false for the room owner, so the owner places no bets or
 * transfers.
 */
package game4;

import java.sql.Timestamp;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/**
 * Seats are positions in players, up to 8; a userId of -1 marks an empty seat, and the seat whose
 * userId equals ownerId is left out of every chip count, chip colour rank and source check below.
 */
public final class BauCuaTable extends RoomScreen {
    /**
     * Static handle to a table; resetGame calls clearHistory through it, so it has to be assigned
     * before any reset runs or that call throws.
     */
    public static BauCuaTable instance;
    /**
     * Loaded once per class in the static initializer and shared by every table instance.
     */
    private static v baucuaImage;
    private static v odatImage;
    private static v lineImage5;

    private static v chipImage;

    static {
        // Placeholders are created first and then replaced by the v.e loads; if any load throws,
        // it is rethrown as a RuntimeException, so class initialization fails instead of keeping
        // the placeholders.
        baucuaImage = new v();
        odatImage = new v();
        lineImage5 = new v();

        chipImage = new v();

        try {
            baucuaImage = v.e("/baucua.png");
            odatImage = v.e("/odat.png");
            lineImage5 = v.e("/map/line.png");

            chipImage = v.e("/chip.png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shared by all instances; addHistoryLine keeps it at 10 entries by dropping the oldest first.
     */
    public static Vector history = new Vector();
    /**
     * Set by setDiceResult; while true updateTimers stops refreshing the countdowns and paint
     * shows the result panel instead of the stage text.
     */
    private boolean resultShown;
    /**
     * Set lazily on the first updateTimers call and cleared only by resetGame; startPhase leaves
     * it alone, so bettingCountdown runs from the first timed tick after a reset, not from each
     * phase start.
     */
    private long phaseStartTime;
    /**
     * Number of the three rolls that landed on each face, indexed 0..5 in the same order as
     * faceNames.
     */
    private int[] diceCounts;
    /**
     * Face indices from setDiceResult; each has to be 0..5 because tallyRolls uses it as a
     * diceCounts index and paint uses it as a dice frame.
     */
    private int[] diceRolls;
    /**
     * Stored in sixtieths of a second: setDuration multiplies seconds by 60 and every reader
     * divides by 60, so the default 600 reads as 10 seconds.
     */
    private int bettingDuration;

    /**
     * Chip counts by [seat][face] for 8 seats and 6 faces; setPlayerBets fills rows from server
     * data and transferChips moves whole columns into one seat.
     */
    private int[][] chipBoard;

    /**
     * Local player's stake per face; every increment is capped at 6, and sendBets casts each entry
     * to a byte.
     */
    private int[] myBets;
    /**
     * Net result per seat from setPayouts; paint shows a positive value as a win, a negative one
     * as a loss, and nothing for zero.
     */
    private long[] payouts;
    /**
     * startPhase always sets exactly one of betting and paying; both false means the idle lobby,
     * which updateMenu and tick test for.
     */
    private boolean betting;
    private boolean paying;
    private int lastSeat;

    /**
     * Index order matches the face columns of chipBoard, myBets and diceCounts; used in dialogs,
     * history lines and the transfer label.
     */
    private String[] faceNames;

    /**
     * Amount added to myBets on each face selection.
     */
    private final int stakeUnit;

    /**
     * Two-step transfer choice: while selectingSource is true the next face becomes sourceFace,
     * otherwise it becomes targetFace, the pair is sent, and all three go back to -1, -1 and true.
     */
    private int sourceFace;
    private int targetFace;
    private boolean selectingSource;
    
    /**
     * Selected face 0..5: values 0..2 are the top row and 3..5 the bottom row, both in paint and
     * in handleTouch.
     */
    private int cursor2;

    /**
     * Seat whose turn the transfer stage is, taken from the payer passed to startPhase; -1 outside
     * that stage.
     */
    private int payingSeat;
    /**
     * Read by drawSeatStatus and by the status text in paint.
     */
    private boolean allReady;
    private boolean allPaid;
    /**
     * Whole seconds left; updateTimers recomputes bettingCountdown from phaseStartTime and
     * payCountdown from lastActionTime.
     */
    private int bettingCountdown;
    private int payCountdown;
    /**
     * Stamped by startPhase, so payCountdown restarts from the full duration at each phase change.
     */
    private long lastActionTime;
    /**
     * Set together with betting and paying in startPhase; canAct, drawSeatStatus and the seat and
     * status drawing test these rather than the betting and paying flags.
     */
    private boolean bettingStage;
    private boolean payStage;
    /**
     * 1 when the local seat's PlayerData.ready is set and 0 otherwise, as refreshed by
     * updateReadyState; it picks between the two ready labels in updateMenu.
     */
    public int readyState;
    /**
     * Set together by setDiceResult; updateTimers resets the game 6000 ms after resetStartTime,
     * and paint times both the 3000 ms dice reveal and the reset countdown from the same stamp.
     */
    private long resetStartTime;
    private boolean resetPending;
    private final int roundDuration;
    /**
     * Time of the last animFrames reroll; compared against animationInterval (200 ms) to throttle
     * the dice animation.
     */
    private long lastFrameTime;
    private final int animationInterval;
    /**
     * Random frame per die while rolling, kept between rerolls so all three hold steady for
     * animationInterval.
     */
    private int[] animFrames = new int[3];



    /**
     * Allocates the per-round arrays and sets every flag to its idle value, then builds the menu
     * and clears the round; an exception from either call is printed and construction still
     * completes.
     */
    public BauCuaTable() {
        this.diceCounts = new int[6];
        this.diceRolls = new int[3];
        this.bettingDuration = 600;
        this.chipBoard = new int[8][6];
        this.myBets = new int[6];
        this.payouts = new long[8];
        this.betting = false;
        this.paying = false;
        this.lastSeat = -1;
        this.faceNames = new String[]{"Nai", "Bầu", "Gà", "Cá", "Cua", "Tôm"};
        this.stakeUnit = 1;
        this.sourceFace = -1;
        this.targetFace = -1;
        this.selectingSource = true;
        this.cursor2 = 0;
        this.payingSeat = -1;
        this.allReady = false;
        this.allPaid = false;
        this.bettingCountdown = 0;
        this.payCountdown = 0;
        this.lastActionTime = 0L;
        this.bettingStage = false;
        this.payStage = false;
        this.readyState = 0;
        this.resetStartTime = 0L;
        this.resetPending = false;
        this.roundDuration = 6000;
        this.lastFrameTime = 0L;
        this.animationInterval = 200;
        try {
            this.updateMenu();
            this.resetRound();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing seat (-1) or a seat past players.size() counts as not ready, so a spectator always
     * gets readyState 0.
     */
    private void updateReadyState() {
        int mySeat = this.findMySeat();
        this.readyState = mySeat >= 0 && mySeat < players.size() ? (((PlayerData)players.elementAt(mySeat)).ready ? 1 : 0) : 0;
    }

    /**
     * Builds a line such as "hh:mm:ss: Bầu x2, Cua x1" from diceCounts (for rolls 1, 1 and 4) and
     * appends it to history; if every count is zero nothing is appended.
     */
    private void addHistoryLine() {
        // Eviction happens before the emptiness check, so a round with no counts still drops the
        // oldest line.
        if (history.size() >= 10) {
            history.removeElementAt(0);
        }

        long nowMs = System.currentTimeMillis();
        Timestamp ts = new Timestamp(nowMs);
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so characters 11 through 18 are
        // the hh:mm:ss part.
        String timeStr = ts.toString().substring(11, 19);
        StringBuilder sb = new StringBuilder();
        sb.append(timeStr).append(": ");
        // Becomes true once a face has been written; it drives the ", " separator and decides
        // whether the line is stored at all.
        boolean first = false;

        for(int i = 0; i < this.faceNames.length; ++i) {
            if (this.diceCounts[i] > 0) {
                if (first) {
                    sb.append(", ");
                }

                sb.append(this.faceNames[i]).append(" x").append(this.diceCounts[i]);
                first = true;
            }
        }

        if (first) {
            history.addElement(sb.toString());
        }

    }

    /**
     * Adds to diceCounts rather than overwriting it; startPhase, resetRound and resetGame zero it,
     * so one setDiceResult per round gives correct totals. Example: rolls {2, 2, 5} add 2 to face
     * 2 and 1 to face 5.
     */
    private void tallyRolls() {
        for(int i = 0; i < 3; ++i) {
            int idx = this.diceRolls[i];
            ++this.diceCounts[idx];
        }

    }

    /**
     * Picks the largest unit the amount reaches and truncates with integer division: 2,500,000
     * gives "2tr", 1,500 gives "1k", 999 stays "999". Negative amounts fail every test and print
     * in full.
     */
    private String formatMoney(long amount) {
        return amount >= 1000000000L ? amount / 1000000000L + "tỷ" : (amount >= 1000000L ? amount / 1000000L + "tr" : (amount >= 1000L ? amount / 1000L + "k" : String.valueOf(amount)));
    }

    /**
     * Linear scan of players for the local userId; returns -1 when absent, which hasBets,
     * updateMenu and the paying branches treat as having no seat.
     */
    private int findMySeat() {
        for(int i = 0; i < players.size(); ++i) {
            if (((PlayerData)players.elementAt(i)).userId == TerrainMidlet.myInfo.userId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Touch counterpart of the numeric-key handling in update(): during betting it adds one stake
     * and sends the whole bet vector; during the transfer stage it runs the source and target
     * selection.
     */
    private void onChipSelected(int face) {
        if (!this.canAct()) {
            return;
        }

        if (this.betting) {
            this.myBets[face] += this.stakeUnit;
            // Capped at 6 per face; further taps still resend the unchanged vector.
            if (this.myBets[face] > 6) {
                this.myBets[face] = 6;
            }

            this.sendBets();
            return;
        }

        if (this.paying && this.findMySeat() >= 0) {
            if (this.selectingSource) {
                boolean hasBet = false;

                // A face is accepted as a source when any occupied non-owner seat has chips on it,
                // not only the local seat.
                for(int i = 0; i < 8; ++i) {
                    if (i < players.size()) {
                        int userId = ((PlayerData)players.elementAt(i)).userId;
                        if (userId != -1 && userId != ownerId && this.chipBoard[i][face] > 0) {
                            hasBet = true;
                            break;
                        }
                    }
                }

                if (!hasBet) {
                    GameCanvas.sendDialog("Con vật này không có chip để tả!");
                    return;
                }

                this.sourceFace = face;
                this.selectingSource = false;
                GameCanvas.sendDialog("Đã chọn nguồn: " + this.faceNames[face] + ". Chọn đích để tả.");
            } else {
                // A target equal to the source is rejected and selection stays on the target step.
                if (face == this.sourceFace) {
                    GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                    return;
                }

                this.targetFace = face;
                this.sendTransfer(this.sourceFace, this.targetFace);
                GameCanvas.sendDialog("Đã tả: " + this.faceNames[this.sourceFace] + " -> " + this.faceNames[this.targetFace]);
                // Selection is cleared right after sending, so the next face chosen starts a new
                // source.
                this.sourceFace = -1;
                this.targetFace = -1;
                this.selectingSource = true;
            }
        }
    }

    /**
     * Hit-tests six 40 px squares in three columns 45 px apart, starting 65 px left of screen
     * centre, with rows at y 84 and 134. Example: on a 240 px wide screen startX is 55, so column
     * 1 starts at x 100. It returns after the first hit, so only one face is acted on per frame.
     */
    private void handleTouch() {
        if (!this.canAct()) {
            return;
        }

        if (GameCanvas.onClick) {
            int gap = 45;
            int startX = GameCanvas.wdith / 2 - 65;
            int topRowY = 84;
            int bottomRowY = 134;
            int iconSize = 40;
            int col;

            int rowX;
            for(col = 0; col < 3; ++col) {
                rowX = startX + col * gap;
                if (GameCanvas.checkClick(rowX, topRowY, iconSize, iconSize)) {
                    this.cursor2 = col;
                    this.onChipSelected(col);
                    return;
                }
            }

            for(col = 0; col < 3; ++col) {
                rowX = startX + col * gap;
                if (GameCanvas.checkClick(rowX, bottomRowY, iconSize, iconSize)) {
                    this.cursor2 = col + 3;
                    this.onChipSelected(col + 3);
                    return;
                }
            }

        }
    }

    /**
     * Returns every per-round field and array to idle; unlike resetGame it leaves history,
     * readyState, phaseStartTime, lastFrameTime, the network room state and the menu unchanged.
     */
    private void resetRound() {
        this.resultShown = false;
        this.betting = false;
        this.paying = false;
        this.lastSeat = -1;
        this.sourceFace = -1;
        this.targetFace = -1;
        this.selectingSource = true;
        this.cursor2 = 0;
        this.payingSeat = -1;
        this.allReady = false;
        this.allPaid = false;
        this.bettingCountdown = 0;
        this.payCountdown = 0;
        this.bettingStage = false;
        this.payStage = false;
        this.resetPending = false;
        this.resetStartTime = 0L;

        for(int i = 0; i < 6; ++i) {
            this.diceCounts[i] = 0;
            this.myBets[i] = 0;
        }

        for(int i = 0; i < 3; ++i) {
            this.diceRolls[i] = 0;
        }

        for(int seat = 0; seat < 8; ++seat) {
            this.payouts[seat] = 0L;

            for(int face = 0; face < 6; ++face) {
                this.chipBoard[seat][face] = 0;
            }
        }

    }

    /**
     * Draws up to four chip markers in the slot's bottom-right corner, one per occupied non-owner
     * seat with chips on this face, stepping 12 px left each time. Example: a slot at x 55 puts
     * the first chip at x 79 and the second at x 67. Seats beyond the fourth with chips are not
     * drawn.
     */
    private void drawBetChips(q g, int x, int y, int size, int face) {
        int chipSize = 12; // Độ lớn của chip
        int startChipX = x + size - chipSize - 4; // Vẽ ở góc phải
        int startChipY = y + size - chipSize - 4; // Vẽ ở góc dưới
        
        int maxChipsToDraw = 4; // Tối đa 4 chip
        int chipsDrawn = 0;
        
        for (int seatId = 0; seatId < 8 && chipsDrawn < maxChipsToDraw; seatId++) {
            // Bỏ qua nếu ghế trống hoặc là chủ phòng
            if (seatId >= players.size() || ((PlayerData)players.elementAt(seatId)).userId == -1 || ((PlayerData)players.elementAt(seatId)).userId == ownerId) {
                continue;
            }
            
            int amount = this.chipBoard[seatId][face];
            if (amount > 0) {
                int chipX = startChipX - (chipsDrawn * chipSize); // Xếp các chip sang trái
                int chipY = startChipY;
                try {
                    // Màu chip theo thứ tự người chơi trong bàn
                    int count = 0;
                    // Colour rank is the count of occupied non-owner seats before seatId, so one
                    // player keeps the same colour on every slot and in drawSeatCount. Example:
                    // seat 0 is the owner and seats 1 and 2 are occupied, so seat 2 gets rank 1.
                    for(int i = 0; i <= seatId; ++i) {
                        if (i < players.size()) {
                            int userId = ((PlayerData)players.elementAt(i)).userId;
                            if (userId != -1 && userId != ownerId) {
                                if (i == seatId) {
                                    break;
                                }
                                ++count;
                            }
                        }
                    }
                    // Rank is taken mod 4, so the fifth ranked player reuses the first colour; the
                    // vertical offset passed is rank × 12, e.g. 24 for rank 2.
                    int srcColor = count % 4;
                    // Vẽ chip từ ảnh
                    g.g(chipImage, 0, srcColor * chipSize, chipSize, chipSize, 0, chipX, chipY, 0);

                    // Vẽ số chip
                    g.u(0x000000); // Chữ đen
                    TextRenderer.textFont.draw(g, String.valueOf(amount), chipX + chipSize/2, y + size - 8, 2);

                } catch (Exception e) {
                    // Fallback - vẽ hình chữ nhật màu nếu không vẽ được từ ảnh
                    int[] colors = {0x00ff00, 0xffff00, 0xff0000, 0xff00ff};
                    // The fallback picks its colour by drawing order (chipsDrawn), not by seat
                    // rank.
                    g.u(colors[chipsDrawn % 4]);
                    g.l(chipX, chipY, chipSize, chipSize);
                    
                    // Vẽ số chip lên hình
                    TextRenderer.fallbackFont.draw(g, String.valueOf(amount), chipX + chipSize/2, y + size - 8, 2);
                }
                
                chipsDrawn++;
            }
        }
    }

    /**
     * Shows the chosen source, or the source-to-target pair once a target is set, at baseY + 115;
     * it appears only while paying and only for a user who can act.
     */
    private void drawPendingTransfer(q g, int baseY) {
        if (this.paying && this.canAct()) {
            if (this.sourceFace >= 0) {
                if (this.targetFace < 0) {
                    TextRenderer.textFont.draw(g, "Nguồn: " + this.faceNames[this.sourceFace] + " - Chọn đích", 10, baseY + 115, 0);
                } else {
                    TextRenderer.textFont.draw(g, "Tả: " + this.faceNames[this.sourceFace] + " -> " + this.faceNames[this.targetFace], 10, baseY + 115, 0);
                }

            }
        }
    }

    /**
     * Sums one seat's chips over all six faces and draws a single marker centred on x, coloured by
     * the same rank rule as drawBetChips. Empty seats, the owner's seat, out-of-range seats and
     * zero totals draw nothing.
     */
    private void drawSeatCount(q g, int seat, int x, int y) {
        if (seat >= 0 && seat < players.size()) {
            if (((PlayerData)players.elementAt(seat)).userId != -1 && ((PlayerData)players.elementAt(seat)).userId != ownerId) {
                int count = 0;

                for(int face = 0; face < 6; ++face) {
                    count += this.chipBoard[seat][face];
                }

                if (count > 0) {
                    int chipSize = 12;
                    try {
                        int colorIndex = 0;
                        for(int i = 0; i <= seat; ++i) {
                            if (i < players.size()) {
                                int userId = ((PlayerData)players.elementAt(i)).userId;
                                if (userId != -1 && userId != ownerId) {
                                    if (i == seat) {
                                        break;
                                    }
                                    ++colorIndex;
                                }
                            }
                        }
                        int srcColor = colorIndex % 4;

                        // x is the marker centre, so the drawing starts half the 12 px size to the
                        // left.
                        g.g(chipImage, 0, srcColor * chipSize, chipSize, chipSize, 0, x - chipSize/2, y, 0);
                        
                        g.u(0x000000);
                        TextRenderer.textFont.draw(g, String.valueOf(count), x, y + 8, 2);
                    } catch (Exception e) {
                        int[] colors = {0x00ff00, 0xffff00, 0xff0000, 0xff00ff};
                        // Màu theo thứ tự người chơi trong bàn
                        int chipIndex = 0;
                        // The fallback repeats the rank count, so both paths colour the same seat
                        // alike.
                        for(int i = 0; i <= seat; ++i) {
                            if (i < players.size()) {
                                int userId = ((PlayerData)players.elementAt(i)).userId;
                                if (userId != -1 && userId != this.ownerId) {
                                    if (i == seat) {
                                        break;
                                    }
                                    ++chipIndex;
                                }
                            }
                        }
                        g.u(colors[chipIndex % 4]);

                        g.l(x - 6, y, chipSize, chipSize);
                        
                        // Vẽ border đen cho chip
                        g.u(0x000000);
                        g.f(x - 6, y, chipSize, chipSize);
                        
                        // Vẽ số chip
                        TextRenderer.fallbackFont.draw(g, String.valueOf(count), x, y + 8, 2);
                    }
                }

            }
        }

    }

    /**
     * Null or empty (-1) players are skipped; the amount goes through formatMoney and then gets
     * the coin unit suffix.
     */
    private void drawSeatMoney(q g, PlayerData player, int x, int y) {
        if (player != null && player.userId != -1) {
            String txt = this.formatMoney(player.money) + Strings.getCoinUnit();
            TextRenderer.textFont.draw(g, txt, x, y, 2);
        }
    }

    /**
     * The "ok" mark is suppressed for the seat whose transfer turn it is and during betting; the
     * owner's seat always gets the self label 32 px above y, whatever the stage.
     */
    private void drawSeatStatus(q g, PlayerData player, int x, int y, int seat) {
        boolean showPayering = false;
        if (this.payStage && this.isPayingSeat(seat)) {
            showPayering = true;
        }

        if (!showPayering && !this.bettingStage) {
            // While allReady is set and allPaid is not, every non-owner seat shows "ok" regardless
            // of its own ready flag.
            if (this.allReady && !this.allPaid) {
                if (player.userId != ownerId) {
                    TextRenderer.textFont.draw(g, "ok", x, y - 32, 2);
                }


            } else if (player.ready && player.userId != ownerId) {
                TextRenderer.textFont.draw(g, "ok", x, y - 32, 2);
            }

        }

        if (player.userId == ownerId) {
            TextRenderer.textFont.draw(g, Strings.getSelfLabel(), x, y - 32, 2);
        }

    }

    /**
     * Only while paying; sends the room coins and selectedIndex + 1 as a byte.
     */
    public void requestRoll() {
        if (this.paying) {
            Network.getInstance().sendRollRequest(RoomScreen.coins, (byte)(RoomScreen.selectedIndex + 1));
        }
    }

    /**
     * Carries the same paying guard that requestRoll checks again.
     */
    public void confirmRoll() {
        if (this.paying) {
            this.requestRoll();
        }

    }

    /**
     * Phase 1 opens betting; any other value opens the transfer stage for seat payer. Both
     * branches clear the dice, set bettingCountdown to 15, restamp lastActionTime and rebuild the
     * menu. chipBoard and myBets are kept, so bets placed in betting carry into the transfer
     * stage.
     */
    public void startPhase(byte phase, byte payer) {
        this.lastActionTime = System.currentTimeMillis();
        this.resultShown = false;
        if (phase == 1) {
            this.betting = true;
            this.paying = false;
            this.bettingStage = true;
            this.bettingCountdown = 15;
            this.payStage = false;
            this.payingSeat = -1;

            for(int i = 0; i < 6; ++i) {
                this.diceCounts[i] = 0;
            }

            for(int i = 0; i < 3; ++i) {
                this.diceRolls[i] = 0;
            }

            this.updateMenu();
        } else {
            this.betting = false;
            this.paying = true;
            this.bettingStage = false;
            this.bettingCountdown = 15;
            this.payStage = true;
            // payer arrives as a byte, so payingSeat ranges over -128..127; values outside players
            // make canAct and the stage label fall back.
            this.payingSeat = payer;

            for(int i = 0; i < 6; ++i) {
                this.diceCounts[i] = 0;
            }

            for(int i = 0; i < 3; ++i) {
                this.diceRolls[i] = 0;
            }

            this.updateMenu();
        }

    }

    public void setLastSeat(int seat) {
        this.lastSeat = seat;
    }

    /**
     * Chooses the soft-key items from the phase. Idle: the owner gets the start item and others a
     * ready or cancel item. Transfer stage: only the paying seat gets the transfer item (when it
     * has bets) and the skip item. Betting: the bet item. It has to be rerun after any phase or
     * ready change, as startPhase and resetGame do.
     */
    public void updateMenu() {
        if (!this.betting && !this.paying) {
            this.leftItem = new MenuItem2("Menu", new MenuAction3(this));
            MenuItem2 center;
            if (this.ownerId == TerrainMidlet.myInfo.userId) {
                center = new MenuItem2("Bắt đầu", new ScreenAction(this, 0));
            } else {
                // readyState is refreshed just before it picks the label, so the label follows the
                // current PlayerData.ready.
                this.updateReadyState();
                center = this.readyState == 0 ? new MenuItem2("Sẵn sàng", new ScreenAction(this, 0)) : new MenuItem2("Hủy Sẵn sàng", new ScreenAction(this, 0));
            }

            this.centerItem = center;
            this.rightItem = null;
            return;
        }

        if (this.paying && this.payingSeat != this.findMySeat()) {
            this.leftItem = new MenuItem2("Menu", new MenuAction3(this));
            this.centerItem = null;
            this.rightItem = null;
            return;
        }

        if (this.paying && this.payingSeat == this.findMySeat()) {
            this.leftItem = new MenuItem2("Menu", new MenuAction3(this));
            // hasMyBets reads chipBoard for the local seat, so a paying player with nothing on the
            // board gets no centre item.
            if (this.hasMyBets()) {
                this.centerItem = new MenuItem2("Tả", new ScreenAction(this, 6));
            } else {
                this.centerItem = null;
            }

            this.rightItem = new MenuItem2("Bỏ lượt", new ScreenAction(this, 3));
            return;
        }

        if (this.betting) {
            this.leftItem = new MenuItem2("Menu", new MenuAction3(this));
            this.centerItem = new MenuItem2("Cược", new ScreenAction(this, 1));
            this.rightItem = null;
        }

    }

    /**
     * Once resetPending has lasted 6000 ms it logs the round and resets. Otherwise, while no
     * result is shown, it turns elapsed milliseconds into whole seconds and counts both timers
     * down from bettingDuration / 60. Example: duration 600 and 4.5 s since phaseStartTime give
     * betElapsed 4 and a countdown of 6.
     */
    public void updateTimers() {
        long now = System.currentTimeMillis();
        if (this.resetPending && this.resetStartTime > 0L && now - this.resetStartTime >= 6000L) {
            this.addHistoryLine();
            this.resetGame();
        } else if (!this.resultShown) {
            if (this.phaseStartTime == 0L) {
                this.phaseStartTime = now;
            }

            long betElapsed = (now - this.phaseStartTime) / 1000L;
            long payElapsed = (now - this.lastActionTime) / 1000L;
            int totalSec = this.bettingDuration / 60;
            // When elapsed reaches the total the countdown is not updated, so it stays at its last
            // value of 1 instead of dropping to 0.
            if (betElapsed < (long)totalSec) {
                this.bettingCountdown = totalSec - (int)betElapsed;
            }

            if (payElapsed < (long)totalSec) {
                this.payCountdown = totalSec - (int)payElapsed;
            }

        }
    }

    /**
     * Copies up to six unsigned bytes (0..255) into the seat's row; a shorter array leaves later
     * faces as they were. For the local seat it also syncs myBets, so later increments start from
     * the server values. A seat outside 0..7 is ignored.
     */
    public void setPlayerBets(int seat, byte[] bets) {
        if (seat >= 0 && seat < 8) {
            for(int face = 0; face < 6 && face < bets.length; ++face) {
                this.chipBoard[seat][face] = bets[face] & 255;
            }

            if (this.findMySeat() == seat) {
                for(int face = 0; face < 6 && face < bets.length; ++face) {
                    this.myBets[face] = bets[face] & 255;
                }
            }

        }
    }

    /**
     * Out-of-range seats, including -1 from findMySeat, report no bets.
     */
    public boolean hasBets(int seat) {
        if (seat >= 0 && seat < 8) {
            for(int face = 0; face < 6; ++face) {
                if (this.chipBoard[seat][face] > 0) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public boolean hasMyBets() {
        int mySeat = this.findMySeat();
        return this.hasBets(mySeat);
    }

    /**
     * The owner can never act. Any other user may act during betting, even one with no seat; in
     * the transfer stage only the user sitting in payingSeat can act.
     */
    public boolean canAct() {
        if (TerrainMidlet.myInfo.userId == this.ownerId) {
            return false;
        } else if (this.bettingStage) {
            return true;
        } else {
            if (this.payStage && this.payingSeat >= 0 && this.payingSeat < players.size()) {
                PlayerData player = (PlayerData)players.elementAt(this.payingSeat);
                return player.userId == TerrainMidlet.myInfo.userId;
            } else {
                return false;
            }
        }
    }

    /**
     * Per-frame input: touch first, then the key flags, each consumed by setting it false so it
     * fires once. Directional keys return early, so at most one cursor move happens per frame.
     * Number keys 1, 2, 3, 4 and 6 map to faces 0, 1, 2, 3 and 5; face 4 is reached only through
     * cursor2 and key 5.
     */
    @Override
    public final void update() {
        try {
            // Xử lý chạm màn hình ưu tiên cao nhất
            this.handleTouch();
            
            // This is the shared array, so clearing an entry here also clears it for GameCanvas.
            boolean[] inputKey = GameCanvas.inputKey;

            // Xử lý Center command để đổ xúc xắc ngay lập tức
            if (inputKey[0] && this.payStage && this.canAct()) {
                inputKey[0] = false;
                this.requestRoll();
            }
            
            // Xử lý navigation với 5-way di chuyển 1 bước
            if ((this.betting || this.paying) && this.canAct()) {
                // Up: đổi hàng
                if (inputKey[2]) {
                    inputKey[2] = false;
                    // Up and Down both toggle rows within the same column: 1 becomes 4 and 4
                    // becomes 1.
                    this.cursor2 = this.cursor2 >= 3 ? this.cursor2 - 3 : this.cursor2 + 3;
                    return;
                }
                
                // Left: mỗi lần bấm di chuyển 1 bước, tròn vòng
                if (inputKey[4]) {
                    inputKey[4] = false;
                    // Left from 0 wraps to 5 and Right from 5 wraps to 0, crossing between rows.
                    this.cursor2--;
                    if (this.cursor2 < 0) {
                        this.cursor2 = 5;
                    }
                    return;
                }
                
                // Right: mỗi lần bấm di chuyển 1 bước, tròn vòng
                if (inputKey[6]) {
                    inputKey[6] = false;
                    this.cursor2++;
                    if (this.cursor2 > 5) {
                        this.cursor2 = 0;
                    }
                    return;
                }
                
                // Down: đổi hàng
                if (inputKey[8]) {
                    inputKey[8] = false;
                    this.cursor2 = this.cursor2 < 3 ? this.cursor2 + 3 : this.cursor2 - 3;
                    return;
                }
            }
            
            // Xử lý nhấn phím số cho cược chip
            if (this.betting && this.canAct()) {
                // Skipping i == 4 keeps key 5 free for the cursor action below.
                for(int i = 0; i < 6; ++i) {
                    if (i != 4 && inputKey[i + 1]) {
                        inputKey[i + 1] = false;
                        this.cursor2 = i;
                        this.myBets[i] += this.stakeUnit;
                        if (this.myBets[i] > 6) {
                            this.myBets[i] = 6;
                        }
                        this.sendBets();
                    }
                }

                if (inputKey[5] && !this.resultShown && this.betting) {
                    inputKey[5] = false;
                    this.myBets[this.cursor2] += this.stakeUnit;
                    if (this.myBets[this.cursor2] > 6) {
                        this.myBets[this.cursor2] = 6;
                    }

                    this.sendBets();
                }

                // Key 0 during betting resends the current vector without changing it.
                if (inputKey[0]) {
                    inputKey[0] = false;
                    this.sendBets();
                }
            }

            if (this.paying && this.canAct()) {
                int mySeat = this.findMySeat();
                // Returning here also skips the soft-key handling below for this frame.
                if (mySeat < 0) {
                    return;
                }

                for(int i = 0; i < 6; ++i) {
                    if (i != 4 && inputKey[i + 1]) {
                        inputKey[i + 1] = false;
                        this.cursor2 = i;
                        if (this.selectingSource) {
                            boolean hasBet = false;

                            for(int j = 0; j < 8; ++j) {
                                if (j < players.size()) {
                                    int userId = ((PlayerData)players.elementAt(j)).userId;
                                    if (userId != -1 && userId != ownerId && this.chipBoard[j][i] > 0) {
                                        hasBet = true;
                                        break;
                                    }
                                }
                            }
                            
                            if (!hasBet) {
                                GameCanvas.sendDialog("Con vật này không có chip để tả!");
                                // continue lets any other number key pressed in the same frame
                                // still be processed.
                                continue;
                            }
                            this.sourceFace = i;
                            this.selectingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + this.faceNames[i] + ". Chọn đích để tả.");
                        } else {
                            if (i == this.sourceFace) {
                                GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                                continue;
                            }
                            this.targetFace = i;
                            this.sendTransfer(this.sourceFace, this.targetFace);
                            GameCanvas.sendDialog("Đã tả: " + this.faceNames[this.sourceFace] + " -> " + this.faceNames[this.targetFace]);
                            this.sourceFace = -1;
                            this.targetFace = -1;
                            this.selectingSource = true;
                        }
                    }
                }

                // Key 5 runs the same source and target steps on the face under cursor2.
                if (inputKey[5] && !this.resultShown) {
                    inputKey[5] = false;
                    if (this.selectingSource) {
                        boolean hasBet = false;

                        for(int j = 0; j < 8; ++j) {
                            if (j < players.size()) {
                                int userId = ((PlayerData)players.elementAt(j)).userId;
                                if (userId != -1 && userId != ownerId && this.chipBoard[j][this.cursor2] > 0) {
                                    hasBet = true;
                                    break;
                                }
                            }
                        }
                        
                        if (!hasBet) {
                            GameCanvas.sendDialog("Con vật này không có chip để tả!");
                        } else {
                            this.sourceFace = this.cursor2;
                            this.selectingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + this.faceNames[this.cursor2] + ". Chọn đích để tả.");
                        }
                    } else {
                        int face = this.cursor2;
                        if (face == this.sourceFace) {
                            GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                        } else {
                            this.targetFace = this.cursor2;
                            this.sendTransfer(this.sourceFace, this.targetFace);
                            GameCanvas.sendDialog("Đã tả: " + this.faceNames[this.sourceFace] + " -> " + this.faceNames[this.targetFace]);
                            this.sourceFace = -1;
                            this.targetFace = -1;
                            this.selectingSource = true;
                        }
                    }
                }

                if (inputKey[0]) {
                    inputKey[0] = false;
                    this.requestRoll();
                }
            }

            // The centre item runs on key 5 or action 2, unless a branch above already consumed
            // key 5 for a bet or transfer.
            if (GameCanvas.inputKey[5] || BaseScreen.isActionPressed((byte)2)) {
                GameCanvas.inputKey[5] = false;
                if (this.centerItem != null && this.centerItem.action != null) {
                    this.centerItem.action.run();
                }
            }

            // The left item ignores both key 12 and action 0 while keyReleased[5] is set; the
            // right item below applies that guard only to action 1.
            if ((GameCanvas.inputKey[12] || BaseScreen.isActionPressed((byte)0)) && !GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[12] = false;
                if (this.leftItem != null && this.leftItem.action != null) {
                    this.leftItem.action.run();
                }
            }

            if (GameCanvas.inputKey[13] || (BaseScreen.isActionPressed((byte)1) && !GameCanvas.keyReleased[5])) {
                GameCanvas.inputKey[13] = false;
                if (this.rightItem != null && this.rightItem.action != null) {
                    this.rightItem.action.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isPayingSeat(int seat) {
        return this.payingSeat == seat;
    }

    /**
     * Draws in order: backdrop and table bands, dice row, six face slots with cursor, winners and
     * chips, seats, status text, pending transfer and info text, then soft-key labels. It only
     * reads state, except that it rerolls animFrames and fills in a zero payCountdown.
     */
    @Override
    public void paint(q g) {
        try {
            // Vẽ background cơ bản
            Backdrop.draw(g);
            
            // Fill nền chính
            g.v(0, 102, 102);
            g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);


            if (GameCanvas.isTouch) {
                // The two offsets add up to -20 on touch screens, the shift the existing comment
                // describes.
                g.w(0, -15);
                g.w(0, -5); // Dịch lên 20px
            }

			g.u(0xC5D6EE); // Màu nền chính
			g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
			for (int i = 0; i < GameCanvas.wdith / lineImage5.m(); ++i) {
				g.g(lineImage5, 0, 8 * 2, 33, 8, 0, (i + 1) * 33, GameCanvas.hieght - 96, 0);
			}

			g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
			g.l(0, GameCanvas.hieght - 108, 75, 45);
			g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
			g.u(0x6A95BD);
			g.f(-1, GameCanvas.hieght - 108, 75 + 1, 45);
			g.f(GameCanvas.wdith - (75 + 1), GameCanvas.hieght - 108, 75 + 1, 45);
			g.u(0x2449);
			g.e(75 + 1, GameCanvas.hieght - 108, 75 + 1, GameCanvas.hieght - 108 + 45);
			g.e(GameCanvas.wdith - (75 + 2), GameCanvas.hieght - 108, GameCanvas.wdith - (75 + 2), GameCanvas.hieght
					- 108 + 45);

			for (int i = 0; i < GameCanvas.wdith; ++i) {
				int x = i * 33;
				g.g(lineImage5, 0, 8 * 2, 33, 8, 0, x, GameCanvas.hieght - 68, 0);
			}

			g.u(0x6A95BD);
			g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);

			for (int i = 0; i < 2; ++i) {
				int x = i * 33;
				g.g(lineImage5, 0, 8 * 2, 33, 8, 0, x, GameCanvas.hieght - 60 - 56, 0);
				g.g(lineImage5, 0, 8 * 2, 33, 8, 0, GameCanvas.wdith - x, GameCanvas.hieght - 60 - 56, 24);
			}

			g.g(lineImage5, 0, 0, 33, 8, 0, 33 * 2, GameCanvas.hieght - 60 - 56, 0);
			g.g(lineImage5, 0, 8, 33, 8, 0, GameCanvas.wdith - 33 * 2, GameCanvas.hieght - 60 - 56,
					24);

            // Reset translate để đủ kích thước cho UI
            g.w(0, -g.s());
            // The -15 touch offset is applied again after the reset above, so all UI below sits 15
            // px higher on touch screens.
            if (GameCanvas.isTouch) {
                g.w(0, -15);
            }
            
            final int diceCount = 3;

            // The dice sheet's k() divided by 54 gives the frame count; any frame at or above it
            // is drawn as frame 0.
            int diceFrame = baucuaImage.k() / 54;
            int centerX = GameCanvas.gameCanvas.getWidth() / 2;
            int startX = centerX - 89;
            int y = 10;

            // xúc xắc
            if (this.resetPending) {
                for(int i = 0; i < diceCount; ++i) {
                    int x = startX + i * 62;
                    int frame = 0;
                    long now = System.currentTimeMillis();
                    long diceElapsed = now - this.resetStartTime;

                    if (this.resultShown && diceElapsed >= 3000L) {
                        frame = this.diceRolls[i];
                    } else if (this.betting || this.paying) {
                        int a = 6;
                        int b = 8;
                        // All three dice reroll together at most every 200 ms, so they change in
                        // step.
                        if (now - this.lastFrameTime >= (long)this.animationInterval) {
                            this.lastFrameTime = now;
                            for(int j = 0; j < diceCount; ++j) {
                                this.animFrames[j] = MathUtils.randomRange(a, b);
                            }
                        }

                        frame = this.animFrames[i];
                    }

                    if (frame >= diceFrame) {
                        frame = 0;
                    }

                    try {
                        g.g(baucuaImage, 0, frame * 54, 54, 54, 0, x, y, 0);
                    } catch (Exception e) {
                        
                    }
                }
            }

            // Draw the 6 board slots: 3 top, 3 bottom
            final int slotCount = 3;
            // Same geometry as handleTouch: 40 px slots with 5 px gaps from centerX - 65, with
            // rows at y 94 and 144.
            final int slotSize = 40;
            final int slotGap = 5;
            int startXTop = centerX - 65;
            int topY = 94;
            int bottomY = topY + slotSize + 10;

            for (int i = 0; i < slotCount; ++i) {
                try {
                    int sx = startXTop + i * (slotSize + slotGap);
                    // The cursor is drawn only for a user who canAct, so the owner never sees it.
                    boolean highlight = this.canAct() && this.cursor2 == i;
                    
                    // Vẽ vòng tròn quanh ô đang chọn - CHỈ vẽ viền
                    if (highlight) {
                        g.u(0x00FF00); // Màu xanh lá
                        int cx = sx + slotSize / 2;
                        int cy = topY + slotSize / 2;
                        int outerRadius = slotSize / 2 + 3;
                        int innerRadius = slotSize / 2 + 1;
                        
                        // The ring is dotted: radii 23, 22 and 21, one point every 10 degrees,
                        // with points off screen skipped.
                        for (int r = outerRadius; r >= innerRadius; r--) {
                            for (int angle = 0; angle < 360; angle += 10) {
                                double rad = angle * Math.PI / 180.0;
                                int px = cx + (int)(r * Math.cos(rad));
                                int py = cy + (int)(r * Math.sin(rad));
                                // Chỉ vẽ nếu trong bounds
                                if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
                                    g.e(px, py, px, py);
                                }
                            }
                        }
                        
                        // Vẽ mũi tên (highlight)
                        g.u(0xFFFF00); // Màu vàng cho mũi tên
                        g.l(cx - 1, cy + slotSize/2 + 4, 3, 6);
                        
                        // Vẽ đầu mũi tên (tam giác đơn giản)
                        int arrowY = cy + slotSize/2;
                        // The arrow head rows grow by 2 px each, at widths 3, 5, 7 and 9, starting
                        // at the slot's bottom edge.
                        for (int j = 0; j < 4; j++) {
                            // Vẽ các đường ngang để tạo hình tam giác
                            int lineWidth = j + 1;
                            int rowStart = cx - lineWidth;
                            int rowEnd = cx + lineWidth;
                            for (int k = rowStart; k <= rowEnd; k++) {
                                g.e(k, arrowY + j, k, arrowY + j);
                            }
                        }
                    }
                    
                    // vẽ mặt
                    v src = odatImage;
                    // The vertical offset i * 40 (face * 40 in the bottom row) ties each slot to
                    // its face index.
                    int frameY = i * slotSize;
                    g.g(src, 0, frameY, slotSize, slotSize, 0, sx, topY, 0);

                    // làm nổi mặt trúng thưởng
                    long now = System.currentTimeMillis();
                    long diceElapsed = now - this.resetStartTime;
                    // Winning faces light up only after the same 3000 ms delay the dice use, and
                    // show their diceCounts value as a number.
                    if (this.resultShown && this.diceCounts[i] > 0 && diceElapsed >= 3000L) {
                        
                        g.u(0x00ff00);
                        g.l(sx, topY, slotSize, slotSize);
                        g.g(odatImage, 0, frameY, slotSize, slotSize, 0, sx, topY, 0);
                        
                        // số
                        TextRenderer.countFont.draw(g, String.valueOf(this.diceCounts[i]), sx + slotSize/2, topY + slotSize/2, 2);
                    }

                    // Vẽ các chip cược lên mặt
                    this.drawBetChips(g, sx, topY, slotSize, i);
                } catch (Exception e) {
                }
            }

            for (int i = 0; i < slotCount; ++i) {
                int sx = startXTop + i * (slotSize + slotGap);
                // The bottom row holds faces 3..5, matching cursor2 and handleTouch.
                int face = i + 3;
                try {
                    boolean highlight = this.canAct() && this.cursor2 == face;
                    
                    // Vẽ vòng tròn quanh ô đang chọn - CHỈ vẽ viền
                    if (highlight) {
                        g.u(0x00FF00); // Màu xanh lá
                        int cx = sx + slotSize / 2;
                        int cy = bottomY + slotSize / 2;
                        int outerRadius = slotSize / 2 + 3;
                        int innerRadius = slotSize / 2 + 1;
                        
                        
                        for (int r = outerRadius; r >= innerRadius; r--) {
                            for (int angle = 0; angle < 360; angle += 10) { 
                                double rad = angle * Math.PI / 180.0;
                                int px = cx + (int)(r * Math.cos(rad));
                                int py = cy + (int)(r * Math.sin(rad));
                                
                                if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
                                    g.e(px, py, px, py);
                                }
                            }
                        }
                        
                        // Vẽ mũi tên (highlight)
                        g.u(0xFFFF00); // Màu vàng cho mũi tên
                        g.l(cx - 1, cy + slotSize/2 + 4, 3, 6);
                        
                        // Vẽ đầu mũi tên (tam giác đơn giản)
                        int arrowY = cy + slotSize/2;
                        for (int j = 0; j < 4; j++) {
                            // Vẽ các đường ngang để tạo hình tam giác
                            int lineWidth = j + 1;
                            int rowStart = cx - lineWidth;
                            int rowEnd = cx + lineWidth;
                            for (int k = rowStart; k <= rowEnd; k++) {
                                g.e(k, arrowY + j, k, arrowY + j);
                            }
                        }
                    }
                    
                    // vẽ mặt
                    g.g(odatImage, 0, face * slotSize, slotSize, slotSize, 0, sx, bottomY, 0);

                    long now = System.currentTimeMillis();
                    long diceElapsed = now - this.resetStartTime;
                    if (this.resultShown && this.diceCounts[face] > 0 && diceElapsed >= 3000L) {
                      
                        g.u(0x00ff00);
                        g.l(sx, bottomY, slotSize, slotSize);
                        g.g(odatImage, 0, face * slotSize, slotSize, slotSize, 0, sx, bottomY, 0);
                        
                        // số
                        TextRenderer.countFont.draw(g, String.valueOf(this.diceCounts[face]), sx + slotSize/2, bottomY + slotSize/2, 2);
                    }

                    // Vẽ các chip cược lên mặt
                    this.drawBetChips(g, sx, bottomY, slotSize, face);
                } catch (Exception e) {
                }
            }

           
            // The band under the seats is repainted before drawSeats so seat drawings go on a
            // fresh background.
            g.v(0, 102, 102);
            g.l(0, GameCanvas.hieght - 65, GameCanvas.wdith, 70);
            
            // Vẽ các ghế
            this.drawSeats(g);

            // Text trạng thái
            if (this.resultShown) {
                TextRenderer.countFont.draw(g, "KẾT QUẢ!", GameCanvas.hw, 64, 2);

                // Only the local seat's payout is shown, and a zero payout shows nothing.
                for(int i = 0; i < players.size(); ++i) {
                    if (((PlayerData)players.elementAt(i)).userId == TerrainMidlet.myInfo.userId) {
                        long pay = this.payouts[i];
                        if (pay != 0L) {
                            String text = pay > 0L ? "Thắng: +" + this.payouts[i] + " xu" : "Thua: " + this.payouts[i] + " xu";
                            TextRenderer.textFont.draw(g, text, GameCanvas.hw, 182, 2);
                        }
                    }
                }

                // Hiển thị thời gian reset nếu đang pending
                if (this.resetPending && this.resetStartTime > 0L) {
                    long now = System.currentTimeMillis();
                    long timeLeft = 6000L - (now - this.resetStartTime);
                    if (timeLeft > 0L) {
                        // Adding 1 rounds up: 2500 ms left shows 3s, and the label appears only in
                        // the last three seconds.
                        int secondsLeft = (int)(timeLeft / 1000L) + 1;
                        // Chỉ hiển thị khi còn <= 3 giây (3,2,1)
                        if (secondsLeft <= 3) {
                            TextRenderer.textFont.draw(g, "Reset sau: " + secondsLeft + "s", GameCanvas.hw, 197, 2);
                        }
                    }
                }
            } else {
                // The header always shows the full duration; the live countdowns are on the next
                // line.
                int totalSec = this.bettingDuration / 60;
                TextRenderer.textFont.draw(g, "Thời gian: " + totalSec + "s", GameCanvas.hw, 59, 2);

                if (this.bettingStage) {
                    TextRenderer.textFont.draw(g, "Giai đoạn cược - " + this.bettingCountdown + "s", GameCanvas.hw, 74, 2);
                } else if (this.payStage) {
                    // A zero payCountdown, as before updateTimers has run for this stage, is
                    // replaced with the full duration.
                    if (this.payCountdown == 0) {
                        this.payCountdown = this.bettingDuration / 60;
                    }

                    String stageText = "Giai đoạn tả - " + this.payCountdown + "s";
                    if (this.payingSeat >= 0 && this.payingSeat < players.size()) {
                        PlayerData payer = (PlayerData)players.elementAt(this.payingSeat);
                        stageText = "Tả cược - " + payer.name + " - " + this.payCountdown + "s";
                    }

                    TextRenderer.textFont.draw(g, stageText, GameCanvas.hw, 74, 2);
                } else if (this.allReady && !this.allPaid) {
                    TextRenderer.textFont.draw(g, "Tất cả đã sẵn sàng - Bắt đầu game!", GameCanvas.hw, 79, 2);
                }
            }

            this.drawPendingTransfer(g, 204);
            TextRenderer.textFont.draw(g, ItemListScreen3.infoMessage, GameCanvas.hw, 230, 2);
            if (countdown != 0) {
                TextRenderer.textFont.draw(g, countdown + Strings.getCoinUnit(), GameCanvas.wdith / 2, 250, 3);
            }

            
            
            // Reset translate về 0
            g.w(-g.r(), -g.s());
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            
            // Soft keys
            BaseScreen.drawSoftKeys(g);
            // Touch screens lift the soft-key labels 12 px above the bottom edge instead of 3.
            int softKeyOffset = 3;
            if (GameCanvas.isTouch) {
                softKeyOffset = 12;
            }
            // Labels are drawn only when no input system or popup menu is showing.
            if (GameCanvas.inputSystem == null && !GameCanvas.popupMenu.isShowing) {
                if (this.leftItem != null) {
                    TextRenderer.fallbackFont.draw(g, this.leftItem.label, 5, GameCanvas.hieght - TextRenderer.fallbackFont.getLineHeight() - softKeyOffset, 0);
                }

                if (this.centerItem != null) {
                    TextRenderer.fallbackFont.draw(g, this.centerItem.label, GameCanvas.hw, GameCanvas.hieght - TextRenderer.fallbackFont.getLineHeight() - softKeyOffset, 2);
                }

                if (this.rightItem != null) {
                    TextRenderer.fallbackFont.draw(g, this.rightItem.label, GameCanvas.wdith - 5, GameCanvas.hieght - TextRenderer.fallbackFont.getLineHeight() - softKeyOffset, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Effects update on every tick, but timers only while betting or paying is set, and that also
     * gates the post-result reset in updateTimers.
     */
    @Override
    public final void tick() {
        Effects.updateAll();
        if (!this.betting && !this.paying) {
            return;
        }

        this.updateTimers();
    }

    /**
     * Draws each occupied seat's model, avatar, badge, name, chip total, money and status at slotX
     * and slotY. Odd seats are flipped with a -2 px model offset. When mapType is 7 every player
     * is drawn at slot 0's position instead.
     */
    public void drawSeats(q g) {
        if (players.size() != 0) {
            if (RoomScreen.mapType != 7) {
                int t;
                for(t = 0; t < 8; ++t) {
                    if (t >= players.size()) {
                        continue;
                    }

                    PlayerData pd = (PlayerData)players.elementAt(t);
                    if (pd.userId != -1) {
                        boolean flip = t % 2 != 0;
                        int modelX = flip ? -2 : 2;
                        byte model = pd.model;
                        Enemy.paintUnit(g, model, 5, slotX[t] + modelX, slotY[t] + (GameCanvas.isTouch ? 8 : 13), flip ? 0 : 2, pd.outfit);
                        v avatar = pd.avatar;
                        if (avatar != null) {
                            g.d(avatar, slotX[t] - 18, slotY[t] - (BaseScreen.barHeight - 4), 0);
                        }

                        RoomScreen.drawIcon(g, pd.badge, slotX[t], slotY[t] - 21, 3);
                        if (this.payStage && this.isPayingSeat(t)) {
                            // Odd seats, and all seats when mapType is 5, use altNameFont.
                            TextRenderer nameFont = RoomScreen.mapType != 5 && t % 2 == 0 ? TextRenderer.nameFont : TextRenderer.altNameFont;
                            nameFont.draw(g, pd.name, slotX[t], slotY[t] + 15, 2);
                        } else {
                            TextRenderer nameFont = RoomScreen.mapType != 5 && t % 2 == 0 ? TextRenderer.nameFont : TextRenderer.altNameFont;
                            nameFont.draw(g, pd.name, slotX[t], slotY[t] + 15, 2);
                        }

                        this.drawSeatCount(g, t, slotX[t], slotY[t] + 5);
                        this.drawSeatMoney(g, pd, slotX[t], slotY[t] + 25);
                        this.drawSeatStatus(g, pd, slotX[t], slotY[t], t);
                    }
                }
            } else {
                for(int col = 0; col < players.size(); ++col) {
                    PlayerData pd = (PlayerData)players.elementAt(col);
                    if (pd.userId != -1) {
                        boolean flip = col % 2 != 0;
                        int modelX = flip ? -2 : 2;
                        byte model = pd.model;
                        Enemy.paintUnit(g, model, 5, slotX[0] + modelX, slotY[0] + (GameCanvas.isTouch ? 8 : 13), flip ? 0 : 2, pd.outfit);
                        v avatar = pd.avatar;
                        if (avatar != null) {
                            g.d(avatar, slotX[0] - 18, slotY[0] - (BaseScreen.barHeight - 4), 0);
                        }

                        RoomScreen.drawIcon(g, pd.badge, slotX[0], slotY[0] - 21, 3);
                        TextRenderer nameFont = flip ? TextRenderer.altNameFont : TextRenderer.nameFont;
                        nameFont.draw(g, pd.name, slotX[0], slotY[0] + 15, 2);
                        this.drawSeatCount(g, col, slotX[0], slotY[0] + 5);
                        this.drawSeatMoney(g, pd, slotX[0], slotY[0] + 25);
                        this.drawSeatStatus(g, pd, slotX[0], slotY[0], col);
                    }
                }

            }
        }
    }

    /**
     * Sends a pending source and target pair only when the local seat's own row has chips on the
     * source; unlike face selection, chips from other seats don't count here. Otherwise it prompts
     * for whichever step is missing.
     */
    public void confirmTransfer() {
        if (this.paying) {
            int mySeat = this.findMySeat();
            if (mySeat >= 0) {
                if (this.sourceFace >= 0 && this.targetFace >= 0) {
                    if (this.chipBoard[mySeat][this.sourceFace] <= 0) {
                        return;
                    }

                    this.sendTransfer(this.sourceFace, this.targetFace);
                    this.sourceFace = -1;
                    this.targetFace = -1;
                    this.selectingSource = true;
                } else {
                    if (this.sourceFace < 0) {
                        GameCanvas.sendDialog("Chọn con vật nguồn trước (có cược)");
                        return;
                    }

                    if (this.targetFace < 0) {
                        GameCanvas.sendDialog("Chọn con vật đích để tả cược");
                        return;
                    }
                }
            }

        }
    }

    public void onEvent(int eventId, int data, long value2) {
    }

    /**
     * Zeroes chipBoard only; myBets and the dice state are left as they are.
     */
    public void clearBets() {
        for(int seat = 0; seat < 8; ++seat) {
            for(int face = 0; face < 6; ++face) {
                this.chipBoard[seat][face] = 0;
            }
        }

    }

    /**
     * Full return to the idle lobby: clears the board, bets, dice, payouts and every phase flag,
     * clears history through the static instance, and marks the room inactive on the network. It
     * also zeroes phaseStartTime so the next countdown starts fresh.
     */
    public void resetGame() {
        this.clearBets();

        for(int i = 0; i < 6; ++i) {
            this.myBets[i] = 0;
        }

        for(int i = 0; i < 3; ++i) {
            this.diceRolls[i] = 0;
        }

        for(int i = 0; i < 6; ++i) {
            this.diceCounts[i] = 0;
        }

        for(int i = 0; i < 8; ++i) {
            this.payouts[i] = 0L;
        }

        this.resultShown = false;
        this.betting = false;
        this.paying = false;
        this.bettingStage = false;
        this.payStage = false;
        this.resetPending = false;
        this.readyState = 0;
        instance.clearHistory();
        Network.getInstance().setRoomActive(false);
        this.lastSeat = -1;
        this.payingSeat = -1;
        this.sourceFace = -1;
        this.targetFace = -1;
        this.selectingSource = true;
        this.cursor2 = 0;
        this.allReady = false;
        this.allPaid = false;
        this.bettingCountdown = 0;
        this.payCountdown = 0;
        this.resetStartTime = 0L;
        this.phaseStartTime = 0L;
        this.lastFrameTime = 0L;
        // updateMenu runs last because it reads betting, paying and readyState, which are reset
        // above.
        this.updateMenu();
    }

    /**
     * Only during betting; each call sends the complete six-face vector, not the amount just
     * added.
     */
    public void sendBets() {
        if (this.betting) {
            byte[] bets = new byte[6];

            for(int i = 0; i < 6; ++i) {
                bets[i] = (byte)this.myBets[i];
            }

            Network.getInstance().sendBets(bets);
        }
    }

    /**
     * Sums chips on fromFace across occupied non-owner seats and sends that total as a byte along
     * with coins, selectedIndex + 1 and both faces. Example: seats holding 3 and 2 on fromFace
     * send 5. A zero total shows a dialog instead.
     */
    public void sendTransfer(int fromFace, int toFace) {
        if (this.paying) {
            int totalChips = 0;

            for(int seat = 0; seat < 8; ++seat) {
                if (seat < players.size()) {
                    int userId = ((PlayerData)players.elementAt(seat)).userId;
                    if (userId != -1 && userId != this.ownerId) {
                        totalChips += this.chipBoard[seat][fromFace];
                    }
                }
            }

            if (totalChips > 0) {
                Network.getInstance().sendTransfer(RoomScreen.coins, (byte)(RoomScreen.selectedIndex + 1), (byte)fromFace, (byte)toFace, (byte)totalChips);
            } else {
                GameCanvas.sendDialog("Không có chip để tả ở " + this.faceNames[fromFace] + "!");
            }

        }
    }

    /**
     * Takes seconds and stores them ×60: 10 becomes 600, which updateTimers and paint read back as
     * 10.
     */
    public void setDuration(int sec) {
        this.bettingDuration = sec * 60;
    }

    /**
     * Copies up to 8 entries; seats past the array's length keep their previous payouts.
     */
    public void setPayouts(long[] p) {
        for(int i = 0; i < 8 && i < p.length; ++i) {
            this.payouts[i] = p[i];
        }

    }

    /**
     * Stores the three face indices, tallies them into diceCounts, and starts the 6000 ms reset
     * window that updateTimers and paint measure from resetStartTime.
     */
    public void setDiceResult(int d0, int d1, int d2) {
        this.diceRolls[0] = d0;
        this.diceRolls[1] = d1;
        this.diceRolls[2] = d2;
        this.resultShown = true;
        this.tallyRolls();
        this.resetStartTime = System.currentTimeMillis();
        this.resetPending = true;
    }

    /**
     * Every occupied non-owner seat's chips on fromFace are zeroed and added to fromSeat's toFace,
     * so the whole face moves to the transferring seat. Example: seats 1 and 2 hold 3 and 2 on
     * face 0; with fromSeat 1 and toFace 4 both drop to 0 on face 0 and seat 1 gains 5 on face 4.
     * Out-of-range seats or faces do nothing.
     */
    public void transferChips(int fromSeat, int fromFace, int toFace, int count) {
        if (fromSeat >= 0 && fromSeat < 8 && fromFace >= 0 && fromFace < 6 && toFace >= 0 && toFace < 6) {
            int availableChips = 0;

            for(int seat = 0; seat < 8; ++seat) {
                if (seat < players.size()) {
                    int userId = ((PlayerData)players.elementAt(seat)).userId;
                    if (userId != -1 && userId != this.ownerId) {
                        availableChips += this.chipBoard[seat][fromFace];
                    }
                }
            }

            if (availableChips > 0) {
                Math.min(availableChips, count);
                
                // Dồn toàn bộ chip ở mặt nguồn của mọi người chơi sang mặt đích của ghế tả
                for(int seat = 0; seat < 8; ++seat) {
                    if (seat < players.size()) {
                        int userId = ((PlayerData)players.elementAt(seat)).userId;
                        if (userId != -1 && userId != this.ownerId) {
                            int[] seatChips = this.chipBoard[seat];
                            int moved = seatChips[fromFace];
                            if (moved > 0) {
                                seatChips[fromFace] = 0;
                                this.chipBoard[fromSeat][toFace] += moved;
                            }
                        }
                    }
                }
                
                // The dialog reports availableChips, the total moved; a fromSeat past
                // players.size() still gets its chips but no dialog.
                if (fromSeat < players.size()) {
                    GameCanvas.sendDialog(((PlayerData)players.elementAt(fromSeat)).name + " tả " + availableChips + " chip từ " + this.faceNames[fromFace] + " sang " + this.faceNames[toFace]);
                    this.sendBets();
                }
            } else {
                // A face with no chips anywhere shows this dialog and leaves the board unchanged.
                GameCanvas.sendDialog("Không có chip để tả ở " + this.faceNames[fromFace]);
            }

        }
    }
}
