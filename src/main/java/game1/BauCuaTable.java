/*
 * Runs a six-item dice betting table for up to eight seats. Server events flow in through
 * startPhase, setSeatChips, setDiceResults, setPayouts and moveChips, and update turns touches and
 * keys into bets or source/target transfer picks sent through Session. paint and drawPlayers read
 * the same shared fields each frame: chipMatrix, bets, the phase flags and resultCounts. tick
 * drives updateTimers only while a betting or transfer phase runs. After setDiceResults starts the
 * roll, updateTimers waits resetDelayMs, records a history line and calls resetGame, which zeroes
 * the round's arrays and puts the ready/start menu back.
 */
package game1;

import java.sql.Timestamp;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class BauCuaTable extends CharacterSelectScreen {
    /**
     * Static handle that resetGame dereferences to call refreshSelection, so it must be assigned
     * before any round resets or resetGame throws and the reset stops halfway.
     */
    public static BauCuaTable instance4;

    private static v baucuaImage = new v();
    private static v odatImage = new v();
    private static v lineImage = new v();
    private static v chipImage = new v();

    static {
        // Replaces the placeholder images at class load. Any load failure is rethrown as a
        // RuntimeException, so the class fails to initialise rather than running with blank
        // images.
        try {
            baucuaImage = v.e("/baucua.png");
            odatImage = v.e("/odat.png");
            lineImage = v.e("/map/line.png");
            chipImage = v.e("/chip.png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static, so the recent-results log outlives any one table instance; addHistoryEntry keeps it
     * at ten lines or fewer.
     */
    public static Vector history = new Vector();
    /**
     * Set by setDiceResults and cleared by startPhase, resetRound and resetGame. While true, paint
     * shows the result view and updateTimers stops recomputing the countdowns.
     */
    private boolean resultPhase;
    /**
     * Zero means "not started". updateTimers sets it on its first call and measures the betting
     * countdown from it; only resetGame zeroes it again.
     */
    private long phaseStartTime;
    /**
     * For each item index 0-5, how many of the three dice show that item. applyDiceResults adds to
     * it, so it must be zeroed before each roll.
     */
    private int[] resultCounts = new int[6];
    /**
     * Item index shown on each of the three dice; each value is used directly as a resultCounts
     * index, so it must lie in 0-5.
     */
    private int[] diceResults = new int[3];
    /**
     * Countdown length multiplied by 60. Readers divide by 60 again, so the default 600 gives a 10
     * second countdown.
     */
    private int roundDuration = 10 * 60;
    /**
     * Chip counts indexed [seat][item]: 8 seats by 6 items, with seat positions matching the
     * players vector. setSeatChips fills it and moveChips shifts it.
     */
    private int[][] chipMatrix = new int[8][6];

    /**
     * This player's own count per item, held between 0 and 6 by every local increment. It is sent
     * whole as six bytes on each change.
     */
    private int[] bets = new int[6];
    /**
     * Signed result per seat from setPayouts; paint shows a positive value as a win and a negative
     * one as a loss.
     */
    private long[] payouts = new long[8];
    private boolean bettingPhase = false;
    private boolean transferPhase = false;
    private int pendingIndex = -1;

    /**
     * Item order here defines the item index used by chipMatrix columns, bets, resultCounts,
     * diceResults and the 40-pixel rows picked from odatImage.
     */
    private String[] itemNames = new String[]{"Nai", "Bầu", "Gà", "Cá", "Cua", "Tôm"};
    private final int gameType = 1;

    /**
     * Two-step transfer selection. selectingSource true means the next pick is the source item;
     * after a source is chosen, the next different pick becomes the target, and both reset to -1.
     */
    private int sourceIndex = -1;
    private int targetIndex = -1;
    private boolean selectingSource = true;

    /**
     * Highlighted item 0-5: indexes 0-2 are the top row and 3-5 the bottom row, matching the
     * layout used by handleTouch and paint.
     */
    private int cursorIndex = 0;

    /**
     * Seat index whose turn it is to transfer, or -1. canAct and updateMenu compare it with this
     * player's seat.
     */
    private int transferSeat = -1;

    private boolean allReady = false;
    private boolean started = false;

    /**
     * Whole seconds left, recomputed by updateTimers and only displayed by paint.
     */
    private int bettingSecondsLeft = 0;
    private int transferSecondsLeft = 0;
    /**
     * Set at every startPhase; the transfer countdown is measured from it.
     */
    private long lastActionTime = 0;

    /**
     * Checked by canAct and the drawing code. startPhase and the resets keep them in step with
     * bettingPhase and transferPhase.
     */
    private boolean bettingActive = false;
    private boolean transferActive = false;

    /**
     * 1 when this player's seat entry has ready set, else 0; updateMenu picks the ready or
     * cancel-ready label from it.
     */
    public int readyState = 0;
    private long rollStartTime = 0;
    private boolean rollingActive = false;
    /**
     * Delay after the dice arrive before updateTimers logs history and resets the table; paint
     * also counts the last seconds of it down.
     */
    private final int resetDelayMs = 6000;
    private long lastRenderTime = 0;
    private final int frameIntervalMs = 200;

    /**
     * updateMenu runs before resetRound. With no phase flag set it builds the default ready/start
     * menu, and resetRound then zeroes the round's fields.
     */
    public BauCuaTable() {
        try {
            updateMenu();
            resetRound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up this player's seat each time, because seats can move in the players vector. A
     * missing seat counts as not ready.
     */
    private void updateReadyState() {
        int idx = findMySeatIndex();
        if (idx >= 0 && idx < players.size()) {
            PlayerInfo pi = (PlayerInfo) players.elementAt(idx);
            readyState = pi.ready ? 1 : 0;
        } else {
            readyState = 0;
        }
    }

    /**
     * Builds one "hh:mm:ss: item xN, ..." line from resultCounts. Timestamp.toString gives
     * "yyyy-mm-dd hh:mm:ss.f...", so characters 11 to 19 are the clock time. Example: counts
     * {0,2,0,0,1,0} give "hh:mm:ss: Bầu x2, Cua x1". The oldest entry is removed once ten are
     * stored, before checking whether any item was counted.
     */
    private void addHistoryEntry() {
        if (history.size() >= 10) {
            history.removeElementAt(0);
        }

        long now = System.currentTimeMillis();
        Timestamp ts = new Timestamp(now);
        String timeStr = ts.toString().substring(11, 19);

        String content = timeStr + ": ";
        boolean added = false;
        for (int i = 0; i < itemNames.length; i++) {
            if (resultCounts[i] > 0) {
                if (added) {
                    content += ", ";
                }
                content += itemNames[i] + " x" + resultCounts[i];
                added = true;
            }
        }

        if (added) {
            history.addElement(content);
        }
    }

    /**
     * Adds one per die to its item's count without clearing first; callers zero resultCounts
     * beforehand. Example: dice 1, 1, 4 give counts[1]=2 and counts[4]=1. A face outside 0-5
     * throws ArrayIndexOutOfBoundsException.
     */
    private void applyDiceResults() {
        for (int i = 0; i < 3; i++) {
            int result = diceResults[i];
            resultCounts[result] += 1;
        }
    }

    /**
     * Truncates with integer division at the largest matching unit: 2,500,000 gives "2tr", 1,999
     * gives "1k", and 999 or any negative value prints in full.
     */
    private String formatChips(long chips) {
        if (chips >= 1000000000L) {
            return (chips / 1000000000L) + "tỷ";
        } else if (chips >= 1000000L) {
            return (chips / 1000000L) + "tr";
        } else if (chips >= 1000L) {
            return (chips / 1000L) + "k";
        }
        return String.valueOf(chips);
    }

    /**
     * Returns the first position in players whose id matches this player's id, or -1 when not
     * seated. Seat numbers elsewhere are these same vector positions.
     */
    private int findMySeatIndex() {
        for (int i = 0; i < players.size(); ++i) {
            PlayerInfo p = (PlayerInfo) players.elementAt(i);
            if (p.id == TerrainMidlet.myInfo.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In betting, each tap adds one to the item, capped at 6, then resends all six counts. In
     * transfer, the first tap accepts an item as source only if some seat other than selectedId's
     * has chips on it. A second tap on a different item sends the transfer and restarts selection;
     * tapping the source again is refused.
     */
    private void onChipClick(int chipIndex) {
        if (!canAct()) {
            return;
        }

        if (bettingPhase) {
            bets[chipIndex] += 1;
            if (bets[chipIndex] > 6) {
                bets[chipIndex] = 6;
            }
            sendBets();
            return;
        }

        if (transferPhase) {
            int mySeat = findMySeatIndex();
            if (mySeat < 0) {
                return;
            }

            if (selectingSource) {
                boolean hasChip = false;
                // Seats with id -1 and the selectedId seat are skipped, so only chips of the other
                // seated players count towards a valid source.
                for (int i = 0; i < 8; i++) {
                    if (i < players.size()) {
                        PlayerInfo p = (PlayerInfo) players.elementAt(i);
                        if (p.id != -1 && p.id != selectedId) {
                            if (chipMatrix[i][chipIndex] > 0) {
                                hasChip = true;
                                break;
                            }
                        }
                    }
                }

                if (!hasChip) {
                    GameCanvas.sendDialog("Con vật này không có chip để tả!");
                    return;
                }
                sourceIndex = chipIndex;
                selectingSource = false;
                GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[chipIndex] + ". Chọn đích để tả.");
            } else {
                if (chipIndex == sourceIndex) {
                    GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                    return;
                }
                targetIndex = chipIndex;
                sendTransfer(sourceIndex, targetIndex);
                GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                sourceIndex = -1;
                targetIndex = -1;
                selectingSource = true;
            }
        }
    }

    /**
     * Hit boxes are 40 pixels square at columns startX, +45 and +90, with startX = width/2 - 65.
     * At width 240 the columns start at 55, 100 and 145. The first box hit sets the cursor and
     * acts, and the method returns so one click acts once.
     */
    private void handleTouch() {
        if (!canAct()) {
            return;
        }

        if (!GameCanvas.onClick) {
            return;
        }

        int idx = 0;
        int chipSize = 40;
        int gap = 5;
        int step = chipSize + gap;
        int startX = GameCanvas.wdith / 2 - 65;
        int row1Y = 84;
        int row2Y = 134;
        for (idx = 0; idx < 3; ++idx) {
            if (GameCanvas.checkClick(startX + idx * step, row1Y, chipSize, chipSize)) {
                cursorIndex = idx;
                onChipClick(idx);
                return;
            }
        }
        for (idx = 0; idx < 3; ++idx) {
            if (GameCanvas.checkClick(startX + idx * step, row2Y, chipSize, chipSize)) {
                cursorIndex = 3 + idx;
                onChipClick(3 + idx);
                return;
            }
        }
    }

    /**
     * Clears every per-round field and array. history, phaseStartTime, lastActionTime and
     * roundDuration are left as they are.
     */
    private void resetRound() {
        resultPhase = false;
        bettingPhase = false;
        transferPhase = false;
        pendingIndex = -1;
        sourceIndex = -1;
        targetIndex = -1;
        selectingSource = true;
        cursorIndex = 0;
        transferSeat = -1;
        allReady = false;
        started = false;
        bettingSecondsLeft = 0;
        transferSecondsLeft = 0;
        bettingActive = false;
        transferActive = false;
        rollingActive = false;
        rollStartTime = 0;

        for (int i = 0; i < 6; i++) {
            resultCounts[i] = 0;
            bets[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            diceResults[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            payouts[i] = 0;
            for (int j = 0; j < 6; j++) {
                chipMatrix[i][j] = 0;
            }
        }
    }

    /**
     * Draws up to four per-seat badges in the item square's bottom-right corner. The first badge
     * starts at x + size - 16 and each later one sits 12 pixels further left. Seats with no chips
     * on this item, empty seats and the selectedId seat are skipped.
     */
    private void drawChipStack(q g, int x, int y, int size, int chipIndex) {
        int baseX = x + size - 16;
        int baseY = y + size;
        int stackY = baseY - 16;
        int displayCount = 0;

        for (int i = 0; i < 8 && displayCount < 4; i++) {
            if (i < players.size()) {
                PlayerInfo pi = (PlayerInfo) players.elementAt(i);
                if (pi.id == -1 || pi.id == selectedId) {
                    continue;
                }

                int amount = chipMatrix[i][chipIndex];
                if (amount <= 0) {
                    continue;
                }

                int chipX = baseX - displayCount * (12);

                // The frame follows the seat's rank among eligible seats rather than its raw
                // index. Example: with seat 0 as selectedId and seats 1 and 2 occupied, seat 2
                // ranks 1 and uses the 12-pixel frame at offset 12. Ranks wrap after four.
                int visibleIndex = 0;
                try {
                    for (int j = 0; j <= i; j++) {
                        if (j < players.size()) {
                            PlayerInfo p2 = (PlayerInfo) players.elementAt(j);
                            if (p2.id != -1 && p2.id != selectedId) {
                                if (j == i) {
                                    break;
                                }
                                visibleIndex++;
                            }
                        }
                    }
                    int frameW = 12;
                    int frameH = 12;
                    int frameIndex = visibleIndex % 4;
                    g.g(chipImage, 0, frameIndex * frameH, frameW, frameH, 0, chipX, stackY, 0);
                    g.u(0);
                    FontSet.normal.drawString(g, String.valueOf(amount), chipX + frameW / 2, stackY + frameH - 4, 2);
                } catch (Exception e) {
                    // chip image unavailable: draw a colored square instead
                    int[] colors = {0x00FF00, 0xFFFF00, 0xFF0000, 0xFF00FF};
                    g.u(colors[displayCount % colors.length]);
                    g.l(chipX, stackY, 12, 12);
                    FontSet.small.drawString(g, String.valueOf(amount), chipX + 12 / 2, stackY + 12 - 4, 2);
                }
                displayCount++;
            }
        }
    }

    /**
     * Shows the chosen source, and the target once picked, only while this player holds the
     * transfer turn; nothing is drawn before a source is chosen.
     */
    private void drawTransferHint(q g, int layoutTop) {
        if (transferPhase && canAct()) {
            if (sourceIndex >= 0) {
                if (targetIndex < 0) {
                    FontSet.normal.drawString(g, "Nguồn: " + itemNames[sourceIndex] + " - Chọn đích", 10, layoutTop + 115, 0);
                } else {
                    FontSet.normal.drawString(g, "Tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex], 10, layoutTop + 115, 0);
                }
            }
        }
    }

    /**
     * Sums the seat's chips over all six items and draws one badge with that total. Out-of-range,
     * empty and selectedId seats and a zero total draw nothing. The frame is picked by the same
     * eligible-seat rank as drawChipStack, so a seat's badge matches its stacks.
     */
    private void drawChipCount(q g, int seatIdx, int x, int y) {
        if (seatIdx < 0 || seatIdx >= players.size()) {
            return;
        }

        PlayerInfo pi = (PlayerInfo) players.elementAt(seatIdx);
        if (pi.id == -1 || pi.id == selectedId) {
            return;
        }

        int total = 0;
        for (int i = 0; i < 6; i++) {
            total += chipMatrix[seatIdx][i];
        }
        if (total <= 0) {
            return;
        }

        int visibleIndex = 0;
        try {
            for (int i = 0; i <= seatIdx; i++) {
                if (i < players.size()) {
                    PlayerInfo p2 = (PlayerInfo) players.elementAt(i);
                    if (p2.id != -1 && p2.id != selectedId) {
                        if (i == seatIdx) {
                            break;
                        }
                        visibleIndex++;
                    }
                }
            }

            int frameW = 12;
            int frameH = 12;
            int frameIndex = visibleIndex % 4;
            g.g(chipImage, 0, frameIndex * frameH, frameW, frameH, 0, x - frameW / 2, y, 0);
            g.u(0);
            FontSet.normal.drawString(g, String.valueOf(total), x, y + frameH - 4, 2);
        } catch (Exception e) {
            // Recomputes the seat's rank, since the value from the try block is out of scope here.
            int[] colorsFallback = {0x00FF00, 0xFFFF00, 0xFF0000, 0xFF00FF};
            int fallbackVisibleIndex = 0;
            for (int i = 0; i <= seatIdx; i++) {
                if (i < players.size()) {
                    PlayerInfo p2 = (PlayerInfo) players.elementAt(i);
                    if (p2.id != -1 && p2.id != selectedId) {
                        if (i == seatIdx) {
                            break;
                        }
                        fallbackVisibleIndex++;
                    }
                }
            }
            g.u(colorsFallback[fallbackVisibleIndex % colorsFallback.length]);
            g.l(x - 12 / 2, y, 12, 12);

            g.u(0x000000);
            g.f(x - 12 / 2, y, 12, 12);
            FontSet.small.drawString(g, String.valueOf(total), x, y + 12 - 4, 2);
        }
    }

    /**
     * Shows money abbreviated by formatChips plus the unit suffix, centred under the seat; empty
     * seats and null entries are skipped.
     */
    private void drawBalance(q g, PlayerInfo pi, int x, int y) {
        if (pi == null || pi.id == -1) {
            return;
        }

        String txt = formatChips(pi.money) + Strings.unitSuffix();
        FontSet.normal.drawString(g, txt, x, y, 2);
    }

    /**
     * During this seat's transfer turn, or during betting, only the selectedId seat gets its
     * label. Otherwise ready players get "ok", and every player does once all are ready but the
     * game has not started. The selectedId seat always shows its own label.
     */
    private void drawReadyMark(q g, PlayerInfo pi, int x, int y, int seatIndex) {
        if (transferActive && isTransferSeat(seatIndex)) {
            if (pi.id == selectedId) {
                FontSet.normal.drawString(g, Strings.hostLabel(), x, y - 32, 2);
            }
            return;
        }

        if (bettingActive) {
            if (pi.id == selectedId) {
                FontSet.normal.drawString(g, Strings.hostLabel(), x, y - 32, 2);
            }
            return;
        }

        if (allReady && !started) {
            FontSet.normal.drawString(g, pi.id == selectedId ? Strings.hostLabel() : "ok", x, y - 32, 2);
        } else if (pi.ready) {
            FontSet.normal.drawString(g, pi.id == selectedId ? Strings.hostLabel() : "ok", x, y - 32, 2);
        } else if (pi.id == selectedId) {
            FontSet.normal.drawString(g, Strings.hostLabel(), x, y - 32, 2);
        }
    }

    /**
     * Ends the transfer turn, sending the shared coin value and the 1-based selected index; does
     * nothing outside the transfer phase.
     */
    public void sendConfirm() {
        if (!transferPhase) {
            return;
        }
        Session.getInstance().sendEndTurn(CharacterSelectScreen.coins, (byte) (CharacterSelectScreen.selectedIndex + 1));
    }

    public void confirmIfTransfer() {
        if (transferPhase) {
            sendConfirm();
        }
    }

    /**
     * Phase 1 opens betting for everyone. Any other value opens a transfer turn for the given
     * seat. Both paths clear the dice and counts left from the last roll, so applyDiceResults
     * starts from zero. Resetting lastActionTime restarts the transfer countdown, and updateMenu
     * then rebuilds the soft keys for the new phase.
     */
    public void startPhase(byte phase, byte seat) {
        lastActionTime = System.currentTimeMillis();
        resultPhase = false;

        if (phase == 1) {
            bettingPhase = true;
            transferPhase = false;
            bettingActive = true;
            bettingSecondsLeft = 15;
            transferActive = false;
            transferSeat = -1;
            for (int i = 0; i < 6; i++) {
                resultCounts[i] = 0;
            }
            for (int i = 0; i < 3; i++) {
                diceResults[i] = 0;
            }
        } else {
            bettingPhase = false;
            transferPhase = true;
            bettingActive = false;
            bettingSecondsLeft = 15;
            transferActive = true;
            transferSeat = seat;
            for (int i = 0; i < 6; i++) {
                resultCounts[i] = 0;
            }
            for (int i = 0; i < 3; i++) {
                diceResults[i] = 0;
            }
        }

        updateMenu();
    }

    public void setPendingIndex(int index) {
        pendingIndex = index;
    }

    /**
     * Rebuilds all three soft-key items from the current phase, so it must be rerun after any
     * phase or seat change. Transfer turns belonging to others show only Menu. The turn holder
     * gets a center action only while their own seat has chips, plus a right action. Betting shows
     * a bet action, and with no phase the selectedId player gets start while others get ready or
     * cancel-ready.
     */
    public void updateMenu() {

        if (bettingPhase || transferPhase) {
            if (transferPhase && transferSeat != findMySeatIndex()) {
                this.leftItem = new MenuItem("Menu", new PlayerActionsMenuAction(this));
                this.centerItem = null;
                this.rightItem = null;
            } else if (transferPhase && transferSeat == findMySeatIndex()) {
                this.leftItem = new MenuItem("Menu", new PlayerActionsMenuAction(this));
                if (hasChipsOnMySeat()) {
                    this.centerItem = new MenuItem("Tả", new ActionButtonListener(this, 6));
                } else {
                    this.centerItem = null;
                }
                this.rightItem = new MenuItem("Bỏ lượt", new ActionButtonListener(this, 3));
            } else if (bettingPhase) {
                this.leftItem = new MenuItem("Menu", new PlayerActionsMenuAction(this));
                this.centerItem = new MenuItem("Cược", new ActionButtonListener(this, 1));
                this.rightItem = null;
            }
            return;
        }

        this.leftItem = new MenuItem("Menu", new PlayerActionsMenuAction(this));
        MenuItem ready;
        if (selectedId == TerrainMidlet.myInfo.id) {
            ready = new MenuItem("Bắt đầu", new ActionButtonListener(this, 0));
        } else {
            updateReadyState();
            // The ready toggle is one action in both states; only its label follows readyState.
            ready = (readyState == 0)
                    ? new MenuItem("Sẵn sàng", new ActionButtonListener(this, 0))
                    : new MenuItem("Hủy Sẵn sàng", new ActionButtonListener(this, 0));

        }
        this.centerItem = ready;
        this.rightItem = null;
    }

    /**
     * The reset check comes first so that, 6000 ms after the dice arrive, the history entry is
     * written from the final counts before resetGame clears them. Each countdown is duration minus
     * whole seconds elapsed. Example: duration 10 and 3,400 ms since phaseStartTime give 10 - 3 =
     * 7. Once elapsed reaches the duration the field is no longer changed here.
     */
    public void updateTimers() {
        long now = System.currentTimeMillis();

        if (rollingActive && rollStartTime > 0 && now - rollStartTime >= resetDelayMs) {
            addHistoryEntry();
            resetGame();
            return;
        }

        if (!resultPhase) {
            if (phaseStartTime == 0) {
                phaseStartTime = now;
            }

            long bettingElapsed = (now - phaseStartTime) / 1000;
            long transferElapsed = (now - lastActionTime) / 1000;
            int duration = roundDuration / 60;

            if (bettingElapsed < duration) {
                bettingSecondsLeft = duration - (int) bettingElapsed;
            }

            if (transferElapsed < duration) {
                transferSecondsLeft = duration - (int) transferElapsed;
            }
        }
    }

    /**
     * Each byte is read unsigned, so counts run 0-255. Short arrays update only the columns they
     * cover. When the seat is this player's, the same counts are copied into bets, so the next
     * local increment and sendBets start from the server's numbers.
     */
    public void setSeatChips(int serverSeatIndex, byte[] chipBytes) {
        if (serverSeatIndex < 0 || serverSeatIndex >= 8) {
            return;
        }

        for (int col = 0; col < 6 && col < chipBytes.length; col++) {
            int value = chipBytes[col] & 0xFF;
            chipMatrix[serverSeatIndex][col] = value;
        }
        int mySeatIndex = findMySeatIndex();
        if (mySeatIndex == serverSeatIndex) {
            for (int col = 0; col < 6 && col < chipBytes.length; col++) {
                bets[col] = chipBytes[col] & 0xFF;
            }
        }
    }

    /**
     * Out-of-range seats, including -1 for an unseated player, report no chips, so
     * hasChipsOnMySeat is false when not seated.
     */
    public boolean hasChips(int seatIndex) {
        if (seatIndex < 0 || seatIndex >= 8) {
            return false;
        }
        for (int k = 0; k < 6; k++) {
            if (chipMatrix[seatIndex][k] > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasChipsOnMySeat() {
        return hasChips(findMySeatIndex());
    }

    /**
     * The selectedId player can never act. During betting every other player can, even one not
     * found in the seat list. During a transfer only the player sitting at transferSeat can.
     */
    public boolean canAct() {
        if (TerrainMidlet.myInfo.id == selectedId) {
            return false;
        }

        if (bettingActive) {
            return true;
        } else if (transferActive) {
            if (transferSeat >= 0 && transferSeat < players.size() && ((PlayerInfo) players.elementAt(transferSeat)).id == TerrainMidlet.myInfo.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * One input pass per frame. Touch goes first, then the confirm key in a transfer, then cursor
     * movement, then phase-specific item keys. The soft keys come last, acting on whatever
     * updateMenu last built. Every branch clears the key it uses, so a later branch in the same
     * pass does not act on it again.
     */
    @Override
    public final void update() {
        try {
            handleTouch();

            if (GameCanvas.inputKey[0] && transferActive && canAct()) {
                GameCanvas.inputKey[0] = false;
                sendConfirm();
            }

            if ((bettingPhase || transferPhase) && canAct()) {
                if (GameCanvas.inputKey[2]) {
                    GameCanvas.inputKey[2] = false;
                    // Keys 2 and 8 move between rows in the same column: 1 becomes 4 and 4 becomes
                    // 1. Keys 4 and 6 step through all six items and wrap from 0 to 5 and from 5
                    // to 0. Each movement ends the pass.
                    cursorIndex = (cursorIndex >= 3) ? cursorIndex - 3 : cursorIndex + 3;
                    return;
                } else if (GameCanvas.inputKey[4]) {
                    GameCanvas.inputKey[4] = false;
                    cursorIndex -= 1;
                    if (cursorIndex < 0) {
                        cursorIndex = 5;
                    }
                    return;
                } else if (GameCanvas.inputKey[6]) {
                    GameCanvas.inputKey[6] = false;
                    cursorIndex += 1;
                    if (cursorIndex > 5) {
                        cursorIndex = 0;
                    }
                    return;
                } else if (GameCanvas.inputKey[8]) {
                    GameCanvas.inputKey[8] = false;
                    cursorIndex = (cursorIndex < 3) ? cursorIndex + 3 : cursorIndex - 3;
                    return;
                }
            }

            if (bettingPhase && canAct()) {
                // number keys 1-6 (key 5 excluded) pick an item directly
                for (int i = 0; i < 6; i++) {
                    if (i == 4) {
                        continue;
                    }
                    if (GameCanvas.inputKey[i + 1]) {
                        GameCanvas.inputKey[i + 1] = false;
                        cursorIndex = i;
                        bets[i] += 1;
                        if (bets[i] > 6) {
                            bets[i] = 6;
                        }
                        sendBets();
                    }
                }

                // Adds to the cursor item with the same cap of 6; clearing key 5 here stops the
                // center soft-key check below from also firing this pass.
                if (GameCanvas.inputKey[5] && !resultPhase && bettingPhase) {
                    GameCanvas.inputKey[5] = false;
                    bets[cursorIndex] += 1;
                    if (bets[cursorIndex] > 6) {
                        bets[cursorIndex] = 6;
                    }
                    sendBets();
                }

                if (GameCanvas.inputKey[0]) {
                    GameCanvas.inputKey[0] = false;
                    sendBets();
                }
            }

            if (transferPhase && canAct()) {
                int myIndex = findMySeatIndex();
                if (myIndex < 0) {
                    return;
                }

                // Same two-step source/target rules as onChipClick. Bound keys pick items
                // directly, and an item refused for lack of chips or for matching the source is
                // skipped with a dialog.
                for (int i = 0; i < 6; i++) {
                    if (i == 4) {
                        continue;
                    }
                    if (GameCanvas.inputKey[i + 1]) {
                        GameCanvas.inputKey[i + 1] = false;
                        cursorIndex = i;
                        if (selectingSource) {
                            boolean hasChip = false;
                            for (int k = 0; k < 8; k++) {
                                if (k < players.size()) {
                                    PlayerInfo p = (PlayerInfo) players.elementAt(k);
                                    if (p.id != -1 && p.id != selectedId) {
                                        if (chipMatrix[k][i] > 0) {
                                            hasChip = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!hasChip) {
                                GameCanvas.sendDialog("Con vật này không có chip để tả!");
                                continue;
                            }
                            sourceIndex = i;
                            selectingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[i] + ". Chọn đích để tả.");
                        } else {
                            if (i == sourceIndex) {
                                GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                                continue;
                            }
                            targetIndex = i;
                            sendTransfer(sourceIndex, targetIndex);
                            GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                            sourceIndex = -1;
                            targetIndex = -1;
                            selectingSource = true;
                        }
                    }
                }

                // Key 5 runs the same two-step selection on the cursor item, with the same
                // refusals.
                if (GameCanvas.inputKey[5] && !resultPhase) {
                    GameCanvas.inputKey[5] = false;
                    if (selectingSource) {
                        boolean hasChip = false;
                        for (int i = 0; i < 8; i++) {
                            if (i < players.size()) {
                                PlayerInfo p = (PlayerInfo) players.elementAt(i);
                                if (p.id != -1 && p.id != selectedId) {
                                    if (chipMatrix[i][cursorIndex] > 0) {
                                        hasChip = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!hasChip) {
                            GameCanvas.sendDialog("Con vật này không có chip để tả!");
                        } else {
                            sourceIndex = cursorIndex;
                            selectingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[cursorIndex] + ". Chọn đích để tả.");
                        }
                    } else {
                        if (cursorIndex == sourceIndex) {
                            GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                        } else {
                            targetIndex = cursorIndex;
                            sendTransfer(sourceIndex, targetIndex);
                            GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                            sourceIndex = -1;
                            targetIndex = -1;
                            selectingSource = true;
                        }
                    }
                }

                if (GameCanvas.inputKey[0]) {
                    GameCanvas.inputKey[0] = false;
                    sendConfirm();
                }
            }

            // The center action can still fire here from a soft-key touch, or from key 5 when no
            // phase block above consumed it.
            if (GameCanvas.inputKey[5] || BaseScreen.isSoftKeyTouched((byte) 2)) {
                GameCanvas.inputKey[5] = false;
                if (centerItem != null && centerItem.action != null) {
                    centerItem.action.run();
                }
            }

            if ((GameCanvas.inputKey[12] || BaseScreen.isSoftKeyTouched((byte) 0)) && !GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[12] = false;
                if (leftItem != null && leftItem.action != null) {
                    leftItem.action.run();
                }
            }

            if (GameCanvas.inputKey[13] || BaseScreen.isSoftKeyTouched((byte) 1) && !GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[13] = false;
                if (rightItem != null && rightItem.action != null) {
                    rightItem.action.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTransferSeat(int index) {
        return transferSeat == index;
    }

    /**
     * Draws the bottom strip, the dice, the two rows of item squares, the seats, the status text
     * and the soft-key labels. Each item square has its own try/catch, so a failure in one square
     * skips only that square.
     */
    @Override
    public void paint(q g) {
        try {

            Background.paint(g);
            g.v(0, 102, 102);
            g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            if (GameCanvas.isTouch) {
                g.w(0, -15);
                g.w(0, -5);
            }

            g.u(0xC5D6EE);
            g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
            for (int m = 0; m < GameCanvas.wdith / lineImage.m(); m++) {
                g.g(lineImage, 0, 16, 33, 8, 0, (m + 1) * 33, GameCanvas.hieght - 96, 0);
            }

            g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);

            g.l(0, GameCanvas.hieght - 108, 75, 45);
            g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);

            g.u(0x6A95BD);
            g.f(-1, GameCanvas.hieght - 108, 76, 45);
            g.f(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);

            g.u(0x002449);

            g.e(76, GameCanvas.hieght - 108, 76, GameCanvas.hieght - 63);
            g.e(GameCanvas.wdith - 77, GameCanvas.hieght - 108, GameCanvas.wdith - 77, GameCanvas.hieght - 63);

            for (int m = 0; m < GameCanvas.wdith; m++) {
                g.g(lineImage, 0, 16, 33, 8, 0, m * 33, GameCanvas.hieght - 68, 0);
            }
            g.u(0x6A95BD);
            g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);

            for (int m = 0; m < 2; m++) {
                g.g(lineImage, 0, 16, 33, 8, 0, m * 33, GameCanvas.hieght - 116, 0);
                g.g(lineImage, 0, 16, 33, 8, 0, GameCanvas.wdith - m * 33, GameCanvas.hieght - 116, 24);
            }
            g.g(lineImage, 0, 0, 33, 8, 0, 2 * 33, GameCanvas.hieght - 116, 0);
            g.g(lineImage, 0, 8, 33, 8, 0, GameCanvas.wdith - 2 * 33, GameCanvas.hieght - 116, 24);

            g.w(0, -g.s());
            if (GameCanvas.isTouch) {
                g.w(0, -15);
            }

            // Dice frames are 54 pixels apart; totalFaces counts how many fit, and any frame index
            // at or past it falls back to 0.
            int totalFaces = baucuaImage.k() / 54;
            int chipSize = 40;
            int gap = 5;
            int step = chipSize + gap;
            int screenCenter = GameCanvas.gameCanvas.getWidth() / 2;
            // Three dice 62 pixels apart starting 89 left of centre. At centre 120 they start at
            // 31, 93 and 155.
            int diceX0 = screenCenter - 89;
            int diceY = 10;

            if (rollingActive) {
                for (int i = 0; i < 3; i++) {
                    int dx = diceX0 + i * 62;
                    int frame = 0;

                    long nowThisFrame = System.currentTimeMillis();
                    long elapsedSinceStart = nowThisFrame - rollStartTime;

                    // show the real faces 3 seconds after the roll, random faces while a phase runs
                    if (resultPhase && elapsedSinceStart >= 3000) {
                        frame = diceResults[i];
                    } else if (bettingPhase || transferPhase) {
                        if (nowThisFrame - lastRenderTime >= frameIntervalMs) {
                            lastRenderTime = nowThisFrame;
                        }

                        frame = MathUtil.randomRange(6, 8);
                    }

                    if (frame >= totalFaces) {
                        frame = 0;
                    }

                    try {
                        g.g(baucuaImage, 0, frame * (54), 54, 54, 0, dx, diceY, 0);
                    } catch (Exception e) {

                    }
                }
            }

            chipSize = 40;
            gap = 5;
            step = chipSize + gap;
            int startX = screenCenter - 65;
            int row1Y = 94;
            int row2Y = 144;
            int highlightColor = 0x00FF00;
            int highlightInner = 21;
            int highlightOuter = 23;

            for (int idx = 0; idx < 3; idx++) {
                int baseX = startX + idx * step;
                try {
                    // The cursor marker computes points on circles of radius 23, 22 and 21 around
                    // the square's centre, 36 per circle at 10-degree steps. Only points inside
                    // the screen are passed on. A small arrow is then built from rows 3, 5, 7 and
                    // 9 pixels wide under the square.
                    if (canAct() && cursorIndex == idx) {
                        g.u(highlightColor);
                        for (int radius = highlightOuter; radius >= highlightInner; radius--) {
                            for (int angle = 0; angle < 360; angle += 10) {
                                double a = Math.toRadians(angle);
                                int cx = baseX + chipSize / 2;
                                int cy = row1Y + chipSize / 2;
                                int sx = cx + (int) (radius * Math.cos(a));
                                int sy = cy + (int) (radius * Math.sin(a));
                                if (sx >= 0 && sx < GameCanvas.wdith && sy >= 0 && sy < GameCanvas.hieght) {
                                    g.e(sx, sy, sx, sy);
                                }
                            }
                        }
                        g.u(0xFFFF00);
                        g.l(baseX + chipSize / 2 - 1, row1Y + chipSize + 4, 3, 6);
                        int triHeight = 4;
                        for (int row = 0; row < triHeight; row++) {
                            int centerX = baseX + chipSize / 2;
                            int startXRow = centerX - (row + 1);
                            int endXRow = centerX + (row + 1);
                            int y = row1Y + chipSize + row;
                            for (int xx = startXRow; xx <= endXRow; xx++) {
                                g.e(xx, y, xx, y);
                            }
                        }
                    }

                    g.g(odatImage, 0, idx * chipSize, chipSize, chipSize, 0, baseX, row1Y, 0);
                    long nowCheck = System.currentTimeMillis();
                    long elapsedSinceStart = nowCheck - rollStartTime;
                    // A winning item gets the overlay and its dice count in the middle, but only
                    // after the same 3-second reveal delay as the dice faces.
                    if (resultPhase && resultCounts[idx] > 0 && elapsedSinceStart >= 3000) {
                        g.u(0x00FF00);
                        g.l(baseX, row1Y, chipSize, chipSize);
                        g.g(odatImage, 0, idx * chipSize, chipSize, chipSize, 0, baseX, row1Y, 0);
                        int cx = baseX + chipSize / 2;
                        int cy = row1Y + chipSize / 2;
                        FontSet.large.drawString(g, String.valueOf(resultCounts[idx]), cx, cy, 2);
                    }
                    drawChipStack(g, baseX, row1Y, chipSize, idx);
                } catch (Exception e) {
                }
            }

            for (int idx = 0; idx < 3; idx++) {
                int baseX = startX + idx * step;
                try {
                    int oIndex = 3 + idx;
                    if (canAct() && cursorIndex == oIndex) {
                        g.u(highlightColor);
                        for (int radius = highlightOuter; radius >= highlightInner; radius--) {
                            for (int angle = 0; angle < 360; angle += 10) {
                                double a = Math.toRadians(angle);
                                int cx = baseX + chipSize / 2;
                                int cy = row2Y + chipSize / 2;
                                int sx = cx + (int) (radius * Math.cos(a));
                                int sy = cy + (int) (radius * Math.sin(a));
                                if (sx >= 0 && sx < GameCanvas.wdith && sy >= 0 && sy < GameCanvas.hieght) {
                                    g.e(sx, sy, sx, sy);
                                }
                            }
                        }
                        g.u(0xFFFF00);
                        g.l(baseX + chipSize / 2 - 1, row2Y + chipSize + 4, 3, 6);
                        int triHeight = 4;
                        for (int row = 0; row < triHeight; row++) {
                            int centerX = baseX + chipSize / 2;
                            int startXRow = centerX - (row + 1);
                            int endXRow = centerX + (row + 1);
                            int y = row2Y + chipSize + row;
                            for (int xx = startXRow; xx <= endXRow; xx++) {
                                g.e(xx, y, xx, y);
                            }
                        }
                    }

                    int oIndex2 = 3 + idx;
                    g.g(odatImage, 0, oIndex2 * chipSize, chipSize, chipSize, 0, baseX, row2Y, 0);
                    long nowCheck2 = System.currentTimeMillis();
                    long elapsedSinceStart2 = nowCheck2 - rollStartTime;
                    if (resultPhase && resultCounts[oIndex2] > 0 && elapsedSinceStart2 >= 3000) {
                        g.u(0x00FF00);
                        g.l(baseX, row2Y, chipSize, chipSize);
                        g.g(odatImage, 0, oIndex2 * chipSize, chipSize, chipSize, 0, baseX, row2Y, 0);

                        int cx2 = baseX + chipSize / 2;
                        int cy2 = row2Y + chipSize / 2;
                        FontSet.large.drawString(g, String.valueOf(resultCounts[oIndex2]), cx2, cy2, 2);
                    }

                    drawChipStack(g, baseX, row2Y, chipSize, oIndex2);

                } catch (Exception e) {
                }

            }

            g.v(0, 102, 102);

            g.l(0, GameCanvas.hieght - 65, GameCanvas.wdith, 70);

            drawPlayers(g);

            // Shows this player's payout only when it is non-zero, found by matching their id in
            // the seat list.
            if (resultPhase) {
                FontSet.large.drawString(g, "KẾT QUẢ!", GameCanvas.hw, 64, 2);
                for (int i = 0; i < players.size(); i++) {
                    PlayerInfo p = (PlayerInfo) players.elementAt(i);
                    if (p.id == TerrainMidlet.myInfo.id) {
                        long payout = payouts[i];
                        if (payout != 0) {
                            String msg = payout > 0 ? "Thắng: +" + payouts[i] + " xu" : "Thua: " + payouts[i] + " xu";
                            FontSet.normal.drawString(g, msg, GameCanvas.hw, 182, 2);
                        }
                    }
                }

                if (rollingActive && rollStartTime > 0) {
                    long now = System.currentTimeMillis();
                    long elapsed = now - rollStartTime;
                    long remainMs = resetDelayMs - elapsed;
                    if (remainMs > 0) {
                        // Seconds are rounded up: 2,500 ms left gives 2 + 1 = 3. Only the last
                        // three seconds are shown.
                        int remainSec = (int) (remainMs / 1000) + 1;
                        String timeMsg = "Reset sau: " + remainSec + "s";
                        if (remainSec <= 3) {
                            FontSet.normal.drawString(g, timeMsg, GameCanvas.hw, 197, 2);
                        }
                    }
                }
            } else {

                String timeMsg = "Thời gian: " + ((roundDuration / 60)) + "s";
                FontSet.normal.drawString(g, timeMsg, GameCanvas.hw, 59, 2);
                if (bettingActive) {
                    FontSet.normal.drawString(g, "Giai đoạn cược - " + bettingSecondsLeft + "s", GameCanvas.hw, 74, 2);
                } else if (transferActive) {
                    // Refills the transfer countdown with the full duration whenever it reads 0
                    // here, so it does not show 0 before updateTimers first sets it.
                    if (transferSecondsLeft == 0) {
                        transferSecondsLeft = roundDuration / 60;
                    }
                    String msg = "Giai đoạn tả - " + transferSecondsLeft + "s";
                    if (transferSeat >= 0 && transferSeat < players.size()) {
                        PlayerInfo p = (PlayerInfo) players.elementAt(transferSeat);
                        msg = "Tả cược - " + p.name + " - " + transferSecondsLeft + "s";
                    }
                    FontSet.normal.drawString(g, msg, GameCanvas.hw, 74, 2);
                } else if (allReady && !started) {
                    FontSet.normal.drawString(g, "Tất cả đã sẵn sàng - Bắt đầu game!", GameCanvas.hw, 79, 2);
                }
            }

            drawTransferHint(g, 204);

            FontSet.normal.drawString(g, ItemListScreen3.message, GameCanvas.hw, 230, 2);

            if (countdown != 0) {
                FontSet.normal.drawString(g, countdown + Strings.unitSuffix(), GameCanvas.wdith / 2, 250, 3);
            }
            g.w(-g.r(), -g.s());
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

            BaseScreen.paintOverlay(g);
            int layoutBottom = 3;

            if (GameCanvas.isTouch) {
                layoutBottom = 12;
            }

            // Labels are drawn here only when no input system is active and the soft-key bar is
            // visible; left, center and right items are aligned left, centre and right.
            if (GameCanvas.inputSystem == null && (!GameCanvas.softKeyBar.hidden)) {
                if (leftItem != null) {
                    FontSet.small.drawString(g, leftItem.label, 5, GameCanvas.hieght - layoutBottom - FontSet.small.getHeight(), 0);
                }
                if (centerItem != null) {
                    FontSet.small.drawString(g, centerItem.label, GameCanvas.hw, GameCanvas.hieght - layoutBottom - FontSet.small.getHeight(), 2);
                }

                if (rightItem != null) {
                    FontSet.small.drawString(g, rightItem.label, GameCanvas.wdith - 5, GameCanvas.hieght - layoutBottom - FontSet.small.getHeight(), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void tick() {
        SceneEffects.update();

        // Timers only run during betting or transfer. The 6-second reset check in updateTimers is
        // still reached afterwards, because resultPhase leaves both phase flags as they were.
        if (!bettingPhase && !transferPhase) {
            return;
        }
        updateTimers();

    }

    /**
     * Outside mode 7, each of the first eight seats is drawn at its own slot. Odd seats get the
     * mirrored offset and facing. Chip badges, balance and ready marks are drawn for each
     * non-empty seat.
     */
    public void drawPlayers(q g) {

        if (players.size() == 0) {
            return;
        }
        if (CharacterSelectScreen.mode != 7) {
            for (int i = 0; i < 8; ++i) {
                if (i < players.size()) {
                    PlayerInfo e = (PlayerInfo) players.elementAt(i);
                    if (e.id == -1) {
                        continue;
                    }
                    boolean isEnemy = i % 2 != 0;
                    byte team = 5;
                    byte type = e.characterType;
                    byte isBot = e.unitFlag;
                    // Units are nudged 8 pixels down on touch devices and 13 otherwise.
                    Soldier.drawUnit(g, type, team, slotX[i] + (isEnemy ? -2 : 2), slotY[i] + (GameCanvas.isTouch ? 8 : 13), isEnemy ? 0 : 2, isBot);
                    if (e.avatar != null) {
                        g.d(e.avatar, slotX[i] - 18, slotY[i] - (BaseScreen.avatarOffset - 4), 0);
                    }

                    CharacterSelectScreen.drawIcon(g, e.iconId, slotX[i], slotY[i] - 21, 3);

                    // Outside mode 5 the alternate name font is used only for odd seats; in mode 5
                    // every name uses it.
                    if (CharacterSelectScreen.mode != 5 && !isEnemy) {
                        FontSet.nameFont.drawString(g, e.name, slotX[i], slotY[i] + 15, 2);
                    } else {
                        FontSet.altNameFont.drawString(g, e.name, slotX[i], slotY[i] + 15, 2);
                    }

                    drawChipCount(g, i, slotX[i], slotY[i] + 5);
                    drawBalance(g, e, slotX[i], slotY[i] + 25);
                    drawReadyMark(g, e, slotX[i], slotY[i], i);
                }
            }
            return;
        }
        // mode 7: every player is drawn at the first slot
        for (int i = 0; i < players.size(); ++i) {
            PlayerInfo e = (PlayerInfo) players.elementAt(i);
            if (e.id == -1) {
                continue;
            }
            boolean isEnemy = i % 2 != 0;
            byte team = 5;
            byte type = e.characterType;
            byte isBot = e.unitFlag;
            Soldier.drawUnit(g, type, team, slotX[0] + (isEnemy ? -2 : 2), slotY[0] + (GameCanvas.isTouch ? 8 : 13), isEnemy ? 0 : 2, isBot);

            if (e.avatar != null) {
                g.d(e.avatar, slotX[0] - 18, slotY[0] - (BaseScreen.avatarOffset - 4), 0);
            }

            CharacterSelectScreen.drawIcon(g, e.iconId, slotX[0], slotY[0] - 21, 3);

            if (isEnemy) {
                FontSet.altNameFont.drawString(g, e.name, slotX[0], slotY[0] + 15, 2);
            } else {
                FontSet.nameFont.drawString(g, e.name, slotX[0], slotY[0] + 15, 2);
            }

            drawChipCount(g, i, slotX[0], slotY[0] + 5);
            drawBalance(g, e, slotX[0], slotY[0] + 25);
            drawReadyMark(g, e, slotX[0], slotY[0], i);
        }
    }

    /**
     * Sends the stored source/target pair, but only when this player's own seat has chips on the
     * source. That check is stricter than the any-seat check used when picking. An incomplete pair
     * prompts for whichever half is missing.
     */
    public void submitTransfer() {
        if (!transferPhase) {
            return;
        }
        int mySeat = findMySeatIndex();
        if (mySeat < 0) {
            return;
        }
        if (sourceIndex >= 0 && targetIndex >= 0) {
            if (chipMatrix[mySeat][sourceIndex] <= 0) {
                return;
            }
            sendTransfer(sourceIndex, targetIndex);
            sourceIndex = -1;
            targetIndex = -1;
            selectingSource = true;
        } else {
            if (sourceIndex < 0) {
                GameCanvas.sendDialog("Chọn con vật nguồn trước (có cược)");
            } else if (targetIndex < 0) {
                GameCanvas.sendDialog("Chọn con vật đích để tả cược");
            }
        }
    }

    public void onServerTime(int hour, int min, long utc) {
    }

    /**
     * Zeroes every seat's counts for all six items; resetGame calls it first.
     */
    public void clearChips() {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 6; j++) {
                chipMatrix[i][j] = 0;
            }
        }
    }

    /**
     * Zeroes every array, flag, selection and timer, including phaseStartTime and lastRenderTime,
     * which resetRound leaves. It also tells the server this player is no longer ready, so each
     * round needs a new ready.
     */
    public void resetGame() {
        clearChips();

        for (int i = 0; i < 6; i++) {
            bets[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            diceResults[i] = 0;
        }
        for (int i = 0; i < 6; i++) {
            resultCounts[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            payouts[i] = 0;
        }

        resultPhase = false;
        bettingPhase = false;
        transferPhase = false;
        bettingActive = false;
        transferActive = false;
        rollingActive = false;

        readyState = 0;
        instance4.refreshSelection();
        Session session = Session.getInstance();
        session.setReady(false);

        pendingIndex = -1;
        transferSeat = -1;
        sourceIndex = -1;
        targetIndex = -1;
        selectingSource = true;
        cursorIndex = 0;
        allReady = false;
        started = false;
        bettingSecondsLeft = 0;
        transferSecondsLeft = 0;
        rollStartTime = 0;
        phaseStartTime = 0;
        lastRenderTime = 0;
        updateMenu();

    }

    /**
     * Sends all six counts in item order. Local input keeps them between 0 and 6, but counts
     * copied in by setSeatChips above 127 become negative when cast to byte.
     */
    public void sendBets() {
        if (!bettingPhase) {
            return;
        }
        byte[] data = new byte[6];
        for (int i = 0; i < 6; i++) {
            data[i] = (byte) bets[i];
        }

        Session.getInstance().sendBets(data);

    }

    /**
     * The transfer amount is the sum of all non-selectedId seats' chips on the source item, cast
     * to byte. With none, a dialog is shown and nothing is sent.
     */
    public void sendTransfer(int source, int dest) {

        if (!transferPhase) {
            return;
        }

        int total = 0;
        for (int i = 0; i < 8; i++) {
            if (i < players.size()) {
                PlayerInfo p = (PlayerInfo) players.elementAt(i);
                if (p.id != -1 && p.id != selectedId) {
                    total += chipMatrix[i][source];
                }
            }
        }
        if (total > 0) {
            Session.getInstance().sendTransfer(CharacterSelectScreen.coins, (byte) (CharacterSelectScreen.selectedIndex + 1), (byte) source, (byte) dest, (byte) total);
        } else {
            GameCanvas.sendDialog("Không có chip để tả ở " + itemNames[source] + "!");
        }

    }

    /**
     * Example: 15 stores 900, which readers divide back to a 15 second countdown.
     */
    public void setDurationMinutes(int minutes) {
        this.roundDuration = minutes * 60;
    }

    /**
     * Copies at most eight entries; a shorter array leaves the remaining seats' old payouts in
     * place.
     */
    public void setPayouts(long[] payoutsArr) {
        for (int i = 0; i < 8 && i < payoutsArr.length; i++) {
            payouts[i] = payoutsArr[i];
        }
    }

    /**
     * Counts are added on top of whatever resultCounts holds, then the roll clock starts.
     * updateTimers resets the table 6,000 ms later, and paint reveals faces after 3,000 ms.
     */
    public void setDiceResults(int d1, int d2, int d3) {
        diceResults[0] = d1;
        diceResults[1] = d2;
        diceResults[2] = d3;
        resultPhase = true;
        applyDiceResults();

        rollStartTime = System.currentTimeMillis();
        rollingActive = true;
    }

    /**
     * After range checks, every non-selectedId seat's chips on the source item are emptied. Their
     * sum lands on the target seat's destination item. Example: seats 1 and 2 hold 2 and 3 on the
     * source, so both drop to 0 and the target seat gains 5.
     */
    public void moveChips(int targetSeat, int sourceChipId, int destChipId, int amount) {
        if (targetSeat < 0 || targetSeat >= 8 || sourceChipId < 0 || sourceChipId >= 6 || destChipId < 0 || destChipId >= 6) {
            return;
        }

        int totalChips = 0;
        for (int seat = 0; seat < 8; seat++) {
            if (seat < players.size()) {
                PlayerInfo pi = (PlayerInfo) players.elementAt(seat);
                if (pi.id != -1 && pi.id != selectedId) {
                    totalChips += chipMatrix[seat][sourceChipId];
                }
            }
        }

        if (totalChips <= 0) {
            GameCanvas.sendDialog("Không có chip để tả ở " + itemNames[sourceChipId]);
            return;
        }

        Math.min(totalChips, amount);

        // every other player's chips on the source item move to the target seat's destination item
        for (int seat = 0; seat < 8; seat++) {
            if (seat < players.size()) {
                PlayerInfo pi = (PlayerInfo) players.elementAt(seat);
                if (pi.id == -1 || pi.id == selectedId) {
                    continue;
                }

                int chipCount = chipMatrix[seat][sourceChipId];
                if (chipCount > 0) {
                    chipMatrix[seat][sourceChipId] = 0;
                    chipMatrix[targetSeat][destChipId] += chipCount;
                }
            }
        }

        // The notice reports the full moved total. sendBets then resends this player's own counts,
        // but only while betting is open.
        if (targetSeat < players.size()) {
            PlayerInfo targetPlayer = (PlayerInfo) players.elementAt(targetSeat);
            GameCanvas.sendDialog(targetPlayer.name + " tả " + totalChips + " chip từ " + itemNames[sourceChipId] + " sang " + itemNames[destChipId]);
            sendBets();
        }
    }
}
