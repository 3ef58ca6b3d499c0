/*
 * Runs the client side of a six-item dice betting table, keeping every seat's chips, the three
 * dice faces, the per-item hit counts and the payouts in instance arrays. Incoming calls drive the
 * round: startPhase opens either the betting stage or a transfer stage for one payer,
 * setPlayerBets and applyTransfer fill the seat-by-item chip table, and startResults and
 * setPayouts reveal the outcome. update turns touch and key input into cursor moves, bets and
 * transfers and sends them through GameClient, and render draws the table from the same state.
 * tick runs the countdowns, and six seconds after results it logs the round and calls resetGame,
 * which returns the screen to the lobby menu.
 */
package game2;

import java.sql.Timestamp;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

// Bau Cua (Vietnamese gambling) mini-game screen.
// Players bet on 6 symbols (Nai, Bau, Ga, Ca, Cua, Tom), dice results shown
// Handles: betting phase, payout/transfer phase, result display
public final class BauCuaGame extends CharacterSelectScreen {
    /**
     * Static handle used by resetGame to clear the log; it must be assigned before any round ends,
     * or resetGame throws a NullPointerException.
     */
    public static BauCuaGame instance6;
    private static v baucuaImage = new v();
    private static v chipFaceImage = new v();
    private boolean resultsReady;
    private long betStartMillis;
    /**
     * Hit count per item after the dice are tallied, indexed like itemNames; each entry is 0 to 3
     * because there are three dice.
     */
    private int[] resultCounts = new int[6];
    /**
     * Face index of each of the three dice, 0 to 5, used both to tally resultCounts and to pick
     * the dice frame in render.
     */
    private int[] diceFaces = new int[3];
    /**
     * Round length setting; updateTimers divides it by 60, so the default 600 gives a 10-second
     * countdown.
     */
    private int roundSeconds = 600;
    /**
     * Chips per seat (8 rows) per item (6 columns), filled from the server by setPlayerBets and
     * moved by applyTransfer.
     */
    private int[][] chipTable = new int[8][6];
    /**
     * This client's own bet on each item, capped at 6 per item by every path that raises it and
     * sent whole by sendBets.
     */
    private int[] betCounts = new int[6];
    /**
     * Signed payout per seat, shown as a win or loss line for this client's seat once results are
     * ready.
     */
    private long[] payouts = new long[8];
    private boolean isBetPhase = false;
    private boolean isPayPhase = false;
    private int selectedIndex5 = -1;
    /**
     * Item order here fixes the meaning of every item index: the grid position, the chip column,
     * the dice face and the sprite column in chipFaceImage.
     */
    private String[] itemNames = new String[]{"Nai", "B\u1ea7u", "G\u00e0", "C\u00e1", "Cua",
            "T\u00f4m"};
    private static v chipImage = new v();
    private final int slotCount = 1;
    /**
     * Item chosen as the transfer source, or -1 while none is chosen.
     */
    private int sourceIndex = -1;
    private int targetIndex = -1;
    /**
     * True while the next item pick in the transfer stage selects a source; false while it selects
     * a target.
     */
    private boolean pickingSource = true;
    /**
     * Highlighted item, 0 to 5; indexes 0 to 2 are the top row of the grid and 3 to 5 the bottom
     * row.
     */
    private int cursorIndex = 0;
    /**
     * Seat index of the player allowed to transfer in the current transfer stage, or -1 outside
     * it.
     */
    private int payerIndex = -1;
    private boolean allReady = false;
    private boolean allReadyShown = false;
    private int betTimeLeft = 0;
    private int payTimeLeft = 0;
    private long phaseStartMillis = 0;
    private boolean betStage = false;
    private boolean isPayStage = false;

    /**
     * 1 when this client's seat is marked ready, else 0; recomputed by updateReadyState before the
     * lobby menu picks its label.
     */
    public int myReady = 0;
    private long resultStartMillis = 0;
    private boolean resultShowing = false;
    /**
     * Time from startResults to the automatic log entry and reset; dice and hits are revealed at
     * 3000 ms, halfway through.
     */
    private final int resultDelayMillis = 6000;
    private long lastAnimMillis = 0;
    private final int animIntervalMillis = 200;
    private static v lineImage3 = new v();
    /**
     * Static, so the last rounds' history outlives any one screen instance; addLogEntry keeps it
     * at ten entries or fewer.
     */
    public static Vector logLines = new Vector();

    /**
     * Builds the menu first and then zeroes the round state; all phase flags start false, so the
     * menu comes out in its lobby form.
     */
    public BauCuaGame() {
        try {
            updateMenu();
            resetRoundState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Images are obtained once, when the class loads; any failure is rethrown unchecked, which
        // fails class initialization and leaves the screen unusable.
        try {
            baucuaImage = v.e("/baucua.png");
            chipFaceImage = v.e("/odat.png");
            lineImage3 = v.e("/map/line.png");
            chipImage = v.e("/chip.png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing seat counts as not ready, so a spectator always gets the "Sẵn sàng" label.
     */
    private void updateReadyState() {
        int slot = findMySlot();
        myReady = (slot >= 0 && slot < players.size() && ((PlayerInfo) players.elementAt(slot)).isReady) ? 1 : 0;
    }

    /**
     * The oldest line is dropped whenever ten are held, even when this round yields no entry to
     * append.
     */
    private void addLogEntry() {
        if (logLines.size() >= 10)
            logLines.removeElementAt(0);
        long ms = System.currentTimeMillis();
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", so characters 11 to 19 are the
        // hh:mm:ss clock time.
        String timestamp = new Timestamp(ms).toString().substring(11, 19);
        String entry = timestamp + ": ";
        boolean any = false;
        // Builds one line from the nonzero hits in item order; counts {0,2,0,0,1,0} give
        // "hh:mm:ss: Bầu x2, Cua x1".
        for (int k = 0; k < itemNames.length; k++) {
            if (resultCounts[k] > 0) {
                if (any)
                    entry += ", ";
                entry += itemNames[k] + " x" + resultCounts[k];
                any = true;
            }
        }
        if (any)
            logLines.addElement(entry);
    }

    /**
     * Adds to the existing counts instead of replacing them, so callers must zero resultCounts
     * first; faces [1,1,4] add 2 to Bầu and 1 to Cua. A face outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void tallyResults() {
        for (int i = 0; i < diceFaces.length; i++)
            resultCounts[diceFaces[i]]++;
    }

    /**
     * Integer division truncates to one unit: 1,500,000 becomes "1tr" and 999 stays "999";
     * negative amounts fall through to the plain number.
     */
    private String formatMoney(long v) {
        if (v >= 1000000000)
            return "" + (v / 1000000000) + "tỷ";
        if (v >= 1000000)
            return "" + (v / 1000000) + "tr";
        if (v >= 1000)
            return "" + (v / 1000) + "k";
        return "" + v;
    }

    /**
     * Matches seats by player id against the local player; returns the first match, or -1 when
     * this client has no seat.
     */
    private int findMySlot() {
        for (int i = 0; i < players.size(); i++) {
            if (((PlayerInfo) players.elementAt(i)).id == TerrainMidlet.myInfo.id)
                return i;
        }
        return -1;
    }

    /**
     * Shared by touch taps; the key paths in update repeat the same two-step rules inline. In the
     * betting stage each tap adds one chip, capped at 6, and resends all six bets.
     */
    private void handleItemClick(int idx) {
        if (!isActiveForMe())
            return;
        if (isBetPhase) {
            betCounts[idx]++;
            if (betCounts[idx] > 6)
                betCounts[idx] = 6;
            sendBets();
            return;
        }
        if (isPayPhase) {
            int me = findMySlot();
            if (me < 0)
                return;
            // The source check adds up the chips of every occupied non-owner seat on this item,
            // not only this player's, so any item that holds chips can be a source.
            if (pickingSource) {
                int myChips = 0;
                for (int i = 0; i < 8; i++) {
                    if (i < players.size() && ((PlayerInfo) players.elementAt(i)).id != -1 && ((PlayerInfo) players.elementAt(i)).id != ownerId) {
                        myChips += chipTable[i][idx];
                    }
                }
                if (myChips > 0) {
                    sourceIndex = idx;
                    pickingSource = false;
                    GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[idx] + ". Chọn đích để tả.");
                } else {
                    GameCanvas.sendDialog("Con vật này không có chip để tả!");
                }
            } else {
                // Picking the source again as the target is refused, and the selection stays in
                // place for another pick.
                if (idx == sourceIndex) {
                    GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                    return;
                }
                targetIndex = idx;
                // After the transfer is sent the picker returns to source selection, so every
                // transfer needs two fresh picks.
                sendTransfer(sourceIndex, targetIndex);
                GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                sourceIndex = -1;
                targetIndex = -1;
                pickingSource = true;
            }
        }
    }

    /**
     * Hit boxes are 40x40 with a 5 px gap, centered: with a 240 px canvas startX is 55 and the
     * columns start at 55, 100 and 145. Only the first box hit is handled each frame.
     */
    private void handleTouch() {
        if (!isActiveForMe())
            return;
        if (!GameCanvas.onClick)
            return;
        int startX = GameCanvas.wdith / 2 - 3 * 20 - 5;
        int buttonY = 84;
        for (int col = 0; col < 3; col++) {
            int x = startX + col * (40 + 5);
            if (GameCanvas.checkClick(x, buttonY, 40, 40)) {
                cursorIndex = col;
                handleItemClick(col);
                return;
            }
        }
        // The second row maps to items 3 to 5, matching the bottom row of the drawn grid.
        int buttonY2 = 134;
        for (int col = 0; col < 3; col++) {
            int x = startX + col * (40 + 5);
            int idx = 3 + col;
            if (GameCanvas.checkClick(x, buttonY2, 40, 40)) {
                cursorIndex = idx;
                handleItemClick(idx);
                return;
            }
        }
    }

    /**
     * Clears the round state but leaves logLines, betStartMillis and myReady alone; resetGame is
     * the fuller reset.
     */
    private void resetRoundState() {
        resultsReady = false;
        isBetPhase = false;
        isPayPhase = false;
        selectedIndex5 = -1;
        sourceIndex = -1;
        targetIndex = -1;
        pickingSource = true;
        cursorIndex = 0;
        payerIndex = -1;
        allReady = false;
        allReadyShown = false;
        betTimeLeft = 0;
        payTimeLeft = 0;
        betStage = false;
        isPayStage = false;
        resultShowing = false;
        resultStartMillis = 0;
        for (int i = 0; i < 6; i++) {
            resultCounts[i] = 0;
            betCounts[i] = 0;
        }
        for (int i = 0; i < 3; i++)
            diceFaces[i] = 0;
        for (int i = 0; i < 8; i++) {
            payouts[i] = 0;
            for (int j = 0; j < 6; j++)
                chipTable[i][j] = 0;
        }
    }

    /**
     * Draws at most four chip markers per item, from the item's bottom-right corner leftward in 12
     * px steps, one per non-owner seat that has chips there.
     */
    private void drawChips(q g, int x, int y, int size, int itemIdx) {
        int startX = x + size - 16;
        int startY = y + size;
        int endY = startY - 16;
        int drawn = 0;
        for (int s = 0; s < 8 && drawn < 4; s++) {
            if (s >= players.size())
                continue;
            int pid = ((PlayerInfo) players.elementAt(s)).id;
            if (pid == -1 || pid == ownerId)
                continue;
            int chip = chipTable[s][itemIdx];
            if (chip <= 0)
                continue;
            int cx = startX - drawn * 12;
            int idxToRender = 0;
            try {
                // The chip color comes from the seat's rank among occupied non-owner seats, not
                // from the raw slot number. With the owner in slot 0, slot 1 empty and players in
                // slots 2 and 3, slot 3 ranks 1. A player therefore keeps the same color on every
                // item and in drawChipCount.
                for (int count = 0; count <= s; count++) {
                    if (count >= players.size())
                        continue;
                    int pid2 = ((PlayerInfo) players.elementAt(count)).id;
                    if (pid2 == -1 || pid2 == ownerId)
                        continue;
                    if (count == s)
                        break;
                    idxToRender++;
                }
                int c = idxToRender % 4;
                g.g(chipImage, 0, c * 12, 12, 12, 0, cx, endY, 0);
                g.u(0);
                Fonts.fontMain.draw(g, String.valueOf(chip), cx + 6, startY - 8, 2);
            } catch (Exception ex) {
                // If drawing the sprite throws, solid colors are used instead, chosen by draw
                // order (green, yellow, red, magenta), so this fallback can give one player
                // different colors on different items.
                int c = drawn % 4;
                int colorVal = 0x00FF00;
                if (c == 1)
                    colorVal = 0xFFFF00;
                else if (c == 2)
                    colorVal = 0xFF0000;
                else if (c == 3)
                    colorVal = 0xFF00FF;
                g.u(colorVal);
                g.l(cx, endY, 12, 12);
                Fonts.fontSmall.draw(g, String.valueOf(chip), cx + 6, startY - 8, 2);
            }
            drawn++;
        }
    }

    /**
     * The hint appears only for the active payer while a source is chosen. Since handleItemClick
     * and the key paths clear both indexes right after sending, the target form shows only if
     * targetIndex is set some other way.
     */
    private void drawTransferHint(q g, int yStart) {
        if (!isPayPhase || !isActiveForMe())
            return;
        if (sourceIndex >= 0) {
            String msg;
            if (targetIndex < 0) {
                msg = "Nguồn: " + itemNames[sourceIndex] + " - Chọn đích";
                Fonts.fontMain.draw(g, msg, 10, yStart + 115, 0);
            } else {
                msg = "Tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex];
                Fonts.fontMain.draw(g, msg, 10, yStart + 115, 0);
            }
        }
    }

    /**
     * Shows one marker with the seat's chip total across all six items; empty seats, the owner,
     * out-of-range slots and seats with no chips get nothing.
     */
    private void drawChipCount(q g, int slot, int centerX, int startY) {
        int size = 12;
        if (slot < 0 || slot >= players.size())
            return;
        int pid = ((PlayerInfo) players.elementAt(slot)).id;
        if (pid == -1 || pid == ownerId)
            return;
        int sum = 0;
        for (int idx = 0; idx < 6; idx++)
            sum += chipTable[slot][idx];
        if (sum <= 0)
            return;

        int idxToRender = 0;
        try {
            // Uses the same rank among occupied non-owner seats as drawChips, so the total's
            // marker matches that player's chips on the grid.
            for (int count = 0; count <= slot; count++) {
                if (count >= players.size())
                    continue;
                int pid2 = ((PlayerInfo) players.elementAt(count)).id;
                if (pid2 == -1 || pid2 == ownerId)
                    continue;
                if (count == slot)
                    break;
                idxToRender++;
            }
            int colorIndex = idxToRender % 4;
            g.g(chipImage, 0, colorIndex * size, size, size, 0, centerX - size / 2, startY, 0);
            g.u(0x000000);
            Fonts.fontMain.draw(g, String.valueOf(sum), centerX, startY + size - 4, 2);
        } catch (Exception ex) {
            // The fallback ranks seats the same way as the sprite path, so the color stays
            // consistent even when the sprite cannot be drawn.
            int[] colors = new int[]{0x00FF00, 0xFFFF00, 0xFF0000, 0xFF00FF};
            int colorIndex = 0;
            for (int count = 0; count <= slot; count++) {
                if (count >= players.size())
                    continue;
                int pid2 = ((PlayerInfo) players.elementAt(count)).id;
                if (pid2 == -1 || pid2 == ownerId)
                    continue;
                if (count == slot)
                    break;
                colorIndex++;
            }
            int c = colorIndex % colors.length;
            g.u(colors[c]);
            g.l(centerX - size / 2, startY, size, size);
            g.u(0x000000);
            g.f(centerX - size / 2, startY, size, size);
            Fonts.fontSmall.draw(g, String.valueOf(sum), centerX, startY + size - 4, 2);
        }
    }

    /**
     * Empty seats (id -1) and null entries show no money line.
     */
    private void drawMoney(q g, PlayerInfo p, int x, int y) {
        if (p == null || p.id == -1)
            return;
        String money = formatMoney(p.money) + Strings.currencySuffix();
        Fonts.fontMain.draw(g, money, x, y, 2);
    }

    /**
     * Checked in order: the paying seat and the whole betting stage show no "ok"; otherwise
     * non-owners get "ok" when all are ready or when they are ready themselves. The owner label is
     * drawn last and does not depend on the branches.
     */
    private void drawStatus(q g, PlayerInfo p, int x, int y, int slot) {
        if (isPayStage && isPayingSlot(slot)) {
        } else if (betStage) {
        } else if (allReady && !allReadyShown) {
            if (p.id != ownerId)
                Fonts.fontMain.draw(g, "ok", x, y - 32, 2);
        } else if (p.isReady) {
            if (p.id != ownerId)
                Fonts.fontMain.draw(g, "ok", x, y - 32, 2);
        }
        if (p.id == ownerId)
            Fonts.fontMain.draw(g, Strings.ownerLabel(), x, y - 32, 2);
    }

    /**
     * Does nothing outside the transfer stage; sends the shared gold value and the selected index
     * shifted to be 1-based.
     */
    public void sendRoundReady() {
        if (!isPayPhase)
            return;
        GameClient.current().sendRound(CharacterSelectScreen.gold, (byte) (CharacterSelectScreen.selectedIndex + 1));
    }

    public void sendReadyIfActive() {
        if (isPayPhase)
            sendRoundReady();
    }

    /**
     * Phase 1 opens betting; any other id is treated as a transfer stage for seat payerIdx. Both
     * branches clear the dice and hits but keep chipTable, so the transfer stage works on the bets
     * just placed.
     */
    public void startPhase(byte phaseId, byte payerIdx) {
        phaseStartMillis = System.currentTimeMillis();
        resultsReady = false;
        if (phaseId == 1) {
            isBetPhase = true;
            isPayPhase = false;
            betStage = true;
            betTimeLeft = 15;
            isPayStage = false;
            payerIndex = -1;
            for (int i = 0; i < 6; i++)
                resultCounts[i] = 0;
            for (int i = 0; i < 3; i++)
                diceFaces[i] = 0;
            updateMenu();
            return;
        }

        // betTimeLeft is set to 15 here too, although render shows payTimeLeft during this stage.
        isBetPhase = false;
        isPayPhase = true;
        betStage = false;
        betTimeLeft = 15;
        isPayStage = true;
        payerIndex = payerIdx;
        for (int i = 0; i < 6; i++)
            resultCounts[i] = 0;
        for (int i = 0; i < 3; i++)
            diceFaces[i] = 0;
        updateMenu();
    }

    public void setSelected(int idx) {
        selectedIndex5 = idx;
    }

    /**
     * Picks the three soft-key items by state, checked in this order: lobby (no phase), transfer
     * stage for a non-payer, transfer stage for the payer, then betting.
     */
    public void updateMenu() {
        if (!isBetPhase && !isPayPhase) {
            leftItem = new MenuItem("Menu", new RoomMenuAction(this));
            // In the lobby the owner gets a start item and every other player a ready toggle whose
            // label follows myReady.
            if (ownerId == TerrainMidlet.myInfo.id) {
                centerItem = new MenuItem("Bắt đầu", new ButtonAction(this, 0));
            } else {
                updateReadyState();
                centerItem = (myReady == 0) ? new MenuItem("Sẵn sàng", new ButtonAction(this, 0)) : new MenuItem("Hủy Sẵn sàng", new ButtonAction(this, 0));

            }
            rightItem = null;
            return;
        }
        if (isPayPhase && payerIndex != findMySlot()) {
            leftItem = new MenuItem("Menu", new RoomMenuAction(this));
            centerItem = null;
            rightItem = null;
            return;
        }
        if (isPayPhase && payerIndex == findMySlot()) {
            leftItem = new MenuItem("Menu", new RoomMenuAction(this));
            // The transfer item appears only when this client's own seat has chips; the skip-turn
            // item is always offered to the payer.
            if (hasMyChips()) {
                centerItem = new MenuItem("Tả", new ButtonAction(this, 6));
            } else {
                centerItem = null;
            }
            rightItem = new MenuItem("Bỏ lượt", new ButtonAction(this, 3));
            return;
        }
        if (isBetPhase) {
            leftItem = new MenuItem("Menu", new RoomMenuAction(this));
            centerItem = new MenuItem("Cược", new ButtonAction(this, 1));
            rightItem = null;
            return;
        }
    }

    /**
     * The result timeout is checked first, so six seconds after startResults the round is logged
     * and reset before the other timers run.
     */
    public void updateTimers() {
        long now = System.currentTimeMillis();
        if (resultShowing && resultStartMillis > 0 && now - resultStartMillis >= resultDelayMillis) {
            addLogEntry();
            resetGame();
            return;
        }
        // Once results are in, the countdowns freeze at their last values.
        if (resultsReady)
            return;

        // The betting clock starts on the first call after a reset and only resetGame clears it;
        // the phase clock restarts in every startPhase.
        if (betStartMillis == 0)
            betStartMillis = now;
        long elapsedBetSec = (now - betStartMillis) / 1000;
        long elapsedPhaseSec = (now - phaseStartMillis) / 1000;
        // Counters count down only while time remains and keep their last value (1) after that.
        // With the default 600, totalSec is 10, and 3.4 s in gives 7.
        int totalSec = roundSeconds / 60;
        if (elapsedBetSec < totalSec)
            betTimeLeft = totalSec - (int) elapsedBetSec;
        if (elapsedPhaseSec < totalSec)
            payTimeLeft = totalSec - (int) elapsedPhaseSec;
    }

    /**
     * Bytes are masked to unsigned 0 to 255. This client's own row is mirrored into betCounts, so
     * the next local increment continues from the server's value.
     */
    public void setPlayerBets(int slot, byte[] bets) {
        if (slot < 0 || slot >= 8)
            return;
        for (int i = 0; i < 6 && i < bets.length; i++)
            chipTable[slot][i] = bets[i] & 0xFF;
        if (findMySlot() == slot) {
            for (int i = 0; i < 6 && i < bets.length; i++)
                betCounts[i] = bets[i] & 0xFF;
        }
    }

    /**
     * Returns false for any slot outside 0 to 7, which includes the -1 that findMySlot returns for
     * a spectator.
     */
    public boolean hasChips(int slot) {
        if (slot < 0 || slot >= 8)
            return false;
        for (int i = 0; i < 6; i++) {
            if (chipTable[slot][i] > 0)
                return true;
        }
        return false;
    }

    public boolean hasMyChips() {
        return hasChips(findMySlot());
    }

    /**
     * The owner never acts. During betting every other player acts; during a transfer stage only
     * the player seated at payerIndex does.
     */
    public boolean isActiveForMe() {
        if (TerrainMidlet.myInfo.id == ownerId) {
            return false;
        }
        if (betStage) {
            return true;
        }
        if (isPayStage) {
            if (payerIndex >= 0 && payerIndex < players.size() && ((PlayerInfo) players.elementAt(payerIndex)).id == TerrainMidlet.myInfo.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void update() {
        try {
            // Touch runs first; a tap already acted on the item and cleared GameCanvas.onClick
            // handling for this frame before key processing.
            handleTouch();
            if (GameCanvas.inputKey[0] && isPayStage && isActiveForMe()) {
                GameCanvas.inputKey[0] = false;
                sendRoundReady();
            }

            // Navigation treats the items as a 2x3 grid: keys 2 and 8 jump between rows (index ±3)
            // and keys 4 and 6 step through 0 to 5 with wraparound. Each move returns at once, so
            // no other input is handled in the same frame.
            if ((isBetPhase || isPayPhase) && isActiveForMe()) {
                if (GameCanvas.inputKey[2]) {
                    GameCanvas.inputKey[2] = false;
                    cursorIndex = cursorIndex >= 3 ? cursorIndex - 3 : cursorIndex + 3;
                    return;
                }
                if (GameCanvas.inputKey[4]) {
                    GameCanvas.inputKey[4] = false;
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = 5;
                        return;
                    }
                    return;
                }
                if (GameCanvas.inputKey[6]) {
                    GameCanvas.inputKey[6] = false;
                    cursorIndex++;
                    if (cursorIndex > 5) {
                        cursorIndex = 0;
                        return;
                    }
                    return;
                }
                if (GameCanvas.inputKey[8]) {
                    GameCanvas.inputKey[8] = false;
                    cursorIndex = cursorIndex < 3 ? cursorIndex + 3 : cursorIndex - 3;
                    return;
                }
            }
            if (isBetPhase && isActiveForMe()) {
                // Digit keys map to items by key number minus one; index 4 is skipped so key 5
                // stays the key that bets on the highlighted item.
                for (int index = 0; index < 6; index++) {
                    if (index == 4) {
                        continue;
                    }
                    if (GameCanvas.inputKey[index + 1]) {
                        GameCanvas.inputKey[index + 1] = false;
                        cursorIndex = index;
                        betCounts[index]++;
                        if (betCounts[index] > 6) {
                            betCounts[index] = 6;
                        }
                        sendBets();
                    }
                }


                // Key 5 adds one chip to the highlighted item with the same cap of 6; key 0 below
                // just resends the current bets.
                if (GameCanvas.inputKey[5] && !resultsReady && isBetPhase) {
                    GameCanvas.inputKey[5] = false;
                    betCounts[cursorIndex]++;
                    if (betCounts[cursorIndex] > 6) {
                        betCounts[cursorIndex] = 6;
                    }
                    sendBets();
                }
                if (GameCanvas.inputKey[0]) {
                    GameCanvas.inputKey[0] = false;
                    sendBets();
                }
            } else {
                // Pay phase: the player picks a source item that has chips,
                // then a target item to transfer them to.
                if (isPayPhase && isActiveForMe()) {
                    int myIdx = findMySlot();
                    if (myIdx < 0) {
                        return;
                    }
                    // Same two-step source and target selection as handleItemClick, driven by
                    // digit keys; index 4 is skipped so key 5 can confirm the highlighted item.
                    for (int cursorDirection = 0; cursorDirection < 6; cursorDirection++) {
                        if (cursorDirection == 4) {
                            continue;
                        }
                        if (GameCanvas.inputKey[cursorDirection + 1]) {
                            GameCanvas.inputKey[cursorDirection + 1] = false;
                            cursorIndex = cursorDirection;
                            if (pickingSource) {
                                boolean hasChips = false;
                                // The source is accepted when any occupied non-owner seat has at
                                // least one chip on this item.
                                for (int slot = 0; slot < 8; slot++) {
                                    if (slot < players.size() && ((PlayerInfo) players.elementAt(slot)).id != -1 && ((PlayerInfo) players.elementAt(slot)).id != ownerId && chipTable[slot][cursorDirection] > 0) {
                                        hasChips = true;
                                        break;
                                    }
                                }
                                if (!hasChips) {
                                    GameCanvas.sendDialog("Con vật này không có chip để tả!");
                                } else {
                                    sourceIndex = cursorDirection;
                                    pickingSource = false;
                                    GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[cursorDirection] + ". Chọn đích để tả.");
                                }
                            } else {
                                if (cursorDirection == sourceIndex) {
                                    GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                                } else {
                                    targetIndex = cursorDirection;
                                    sendTransfer(sourceIndex, targetIndex);
                                    GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                                    sourceIndex = -1;
                                    targetIndex = -1;
                                    pickingSource = true;
                                }
                            }
                        }
                    }

                    // Key 5 applies the same selection step to the highlighted item instead of a
                    // digit-chosen one.
                    if (GameCanvas.inputKey[5] && !resultsReady) {
                        GameCanvas.inputKey[5] = false;
                        if (pickingSource) {
                            boolean hasChips = false;
                            for (int slot = 0; slot < 8; slot++) {
                                if (slot < players.size() && ((PlayerInfo) players.elementAt(slot)).id != -1 && ((PlayerInfo) players.elementAt(slot)).id != ownerId && chipTable[slot][cursorIndex] > 0) {
                                    hasChips = true;
                                    break;
                                }
                            }
                            if (!hasChips) {
                                GameCanvas.sendDialog("Con vật này không có chip để tả!");
                            } else {
                                sourceIndex = cursorIndex;
                                pickingSource = false;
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
                                pickingSource = true;
                            }
                        }
                    }
                    if (GameCanvas.inputKey[0]) {
                        GameCanvas.inputKey[0] = false;
                        sendRoundReady();
                    }
                }
            }
            // Key 5 reaches this point only when the stage blocks above did not consume it, for
            // example in the lobby, where it runs the center menu action.
            if (GameCanvas.inputKey[5] || GameScreen.isHeld((byte) 2)) {
                GameCanvas.inputKey[5] = false;
                if (centerItem != null && centerItem.action != null)
                    centerItem.action.run();
            }
            // Left soft key or held pad 0 runs the left menu action unless key 5 was just
            // released.
            if ((GameCanvas.inputKey[12] || GameScreen.isHeld((byte) 0)) && !GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[12] = false;
                if (leftItem != null && leftItem.action != null)
                    leftItem.action.run();
            }
            // Java's && binds tighter than ||, so the keyReleased check here applies only to the
            // held-pad test, not to key 13.
            if (GameCanvas.inputKey[13] || GameScreen.isHeld((byte) 1) && !GameCanvas.keyReleased[5]) {
                GameCanvas.inputKey[13] = false;
                if (rightItem != null && rightItem.action != null)
                    rightItem.action.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares against payerIndex, which is -1 outside a transfer stage, so no real seat matches
     * then.
     */
    public boolean isPayingSlot(int slot) {
        return payerIndex == slot;
    }

    @Override
    public void render(q g) {
        try {
            Background.draw(g);
            g.v(0x000000, 102, 102);
            g.l(0, 0, GameCanvas.wdith, GameCanvas.hieght);

            if (GameCanvas.isTouch) {
                int a = -15;
                g.w(0, a);
                a = -15 + 10;
                g.w(0, a);
            }
            g.u(0xC5D6EE);
            g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
            // The strip is repeated across the width in 33 px steps, one step to the right of the
            // left edge.
            for (int x = 0; x < GameCanvas.wdith / lineImage3.m(); x++) {
                g.g(lineImage3, 0, 16, 33, 8, 0, (x + 1) * 33, GameCanvas.hieght - 96, 0);
            }
            g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
            g.l(0, GameCanvas.hieght - 108, 75, 45);
            g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
            g.u(0x6A95BD);
            g.f(-1, GameCanvas.hieght - 108, 75 + 1, 45);
            g.f(GameCanvas.wdith - 75 - 1, GameCanvas.hieght - 108, 75 + 1, 45);
            g.u(0x2449);
            g.e(75 + 1, GameCanvas.hieght - 108, 75 + 1, GameCanvas.hieght - 108 + 45);
            g.e(GameCanvas.wdith - 75 - 2, GameCanvas.hieght - 108, GameCanvas.wdith - 75 - 2, GameCanvas.hieght - 108 + 45);
            for (int i = 0; i < GameCanvas.wdith; i++) {
                g.g(lineImage3, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 68, 0);
            }
            g.u(0x6A95BD);
            g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);
            for (int j = 0; j < 2; j++) {
                g.g(lineImage3, 0, 16, 33, 8, 0, j * 33, GameCanvas.hieght - 60 - 56, 0);
                g.g(lineImage3, 0, 16, 33, 8, 0, GameCanvas.wdith - (j * 33), GameCanvas.hieght - 60 - 56, 24);
            }
            g.g(lineImage3, 0, 0, 33, 8, 0, 2 * 33, GameCanvas.hieght - 60 - 56, 0);
            g.g(lineImage3, 0, 8, 33, 8, 0, GameCanvas.wdith - 2 * 33, GameCanvas.hieght - 60 - 56, 24);
            int PF = g.s();
            g.w(0, -PF);
            if (GameCanvas.isTouch) {
                int a = -15;
                g.w(0, a);
            }
            // Dice frames are 54 px squares; an index at or beyond the derived frame count falls
            // back to frame 0.
            int imageFrameCount = baucuaImage.k() / 54;
            int centerX = GameCanvas.gameCanvas.getWidth() / 2;
            // Three 54 px dice with 8 px gaps span 178 px, so starting 89 px left of center
            // centers them: x = c-89, c-27, c+35.
            int startX = centerX - 89;
            if (resultShowing) {
                for (int index = 0; index < 3; index++) {
                    int x = startX + index * (54 + 8);
                    int frame = 0;
                    long now = System.currentTimeMillis();
                    long elapsed = now - resultStartMillis;
                    // For the first 3000 ms after results, and while a phase flag is set, the dice
                    // show random frames; after that each shows its real face.
                    if (resultsReady && elapsed >= 3000) {
                        frame = diceFaces[index];
                    } else if (isBetPhase || isPayPhase) {
                        if (now - lastAnimMillis >= animIntervalMillis) {
                            lastAnimMillis = now;
                        }
                        frame = MathUtil.randomRange(6, 8);
                    }
                    if (frame >= imageFrameCount) frame = 0;
                    try {
                        g.g(baucuaImage, 0, frame * 54, 54, 54, 0, x, 10, 0);
                    } catch (Exception ex) {
                    }
                }
            }
            int itemSize = 40;
            int gap = 5;
            int topRowY = 94;
            // Three 40 px cells with 5 px gaps span 130 px, so starting 65 px left of center
            // centers the grid.
            int gridX = centerX - 65;

            for (int column = 0; column < 3; column++) {
                int x = gridX + column * (itemSize + gap);
                try {
                    if (isActiveForMe() && cursorIndex == column) {
                        g.u(0x00FF00);
                        int cy = topRowY + itemSize / 2;
                        int cx = x + itemSize / 2;
                        // The highlight ring is made of separate pixels on radii 23, 22 and 21,
                        // one every 10 degrees, and pixels off the canvas are skipped.
                        for (int radius = itemSize / 2 + 3; radius >= itemSize / 2 + 1; radius--) {
                            for (int angle = 0; angle < 360; angle += 10) {
                                double theta = angle * Math.PI / 180.0;
                                int px = (int) (radius * Math.cos(theta)) + cx;
                                int py = (int) (radius * Math.sin(theta)) + cy;
                                if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
                                    g.e(px, py, px, py);
                                }
                            }
                        }
                        g.u(0xFFFF00);
                        int triX = x + itemSize / 2 - 1;
                        int triY = topRowY + itemSize + 4;
                        g.l(triX, triY, 3, 6);
                        // arrow head pointing up at the item, above the stem
                        for (int r = 1; r <= 4; r++) {
                            int rowY = topRowY + itemSize + r - 1;
                            for (int px = cx - r; px <= cx + r; px++) {
                                g.e(px, rowY, px, rowY);
                            }
                        }
                    }

                    // The sprite column is the item index times 40, so the top-row column number
                    // is also the item index.
                    g.g(chipFaceImage, 0, column * itemSize, itemSize, itemSize, 0, x, topRowY, 0);

                    long elapsed = System.currentTimeMillis() - resultStartMillis;
                    // After the 3-second reveal, items that were hit get a green backing under the
                    // redrawn sprite, with the hit count on top.
                    if (resultsReady && resultCounts[column] > 0 && elapsed >= 3000) {
                        g.u(0x00FF00);
                        g.l(x, topRowY, itemSize, itemSize);
                        g.g(chipFaceImage, 0, column * itemSize, itemSize, itemSize, 0, x, topRowY, 0);
                        Fonts.fontLarge.draw(g, String.valueOf(resultCounts[column]), x + itemSize / 2, topRowY + itemSize / 2, 2);
                    }
                    drawChips(g, x, topRowY, itemSize, column);
                } catch (Exception ex) {
                }
            }

            int bottomRowY = 144;
            for (int column = 0; column < 3; column++) {
                int x = gridX + column * (itemSize + gap);
                int idx = column + 3;
                try {
                    if (isActiveForMe() && cursorIndex == idx) {
                        g.u(0x00FF00);
                        int cy = bottomRowY + itemSize / 2;
                        int cx = x + itemSize / 2;
                        // The bottom row repeats the top-row drawing for items 3 to 5, offset by 3
                        // in the index.
                        for (int radius = itemSize / 2 + 3; radius >= itemSize / 2 + 1; radius--) {
                            for (int angle = 0; angle < 360; angle += 10) {
                                double theta = angle * Math.PI / 180.0;
                                int px = (int) (radius * Math.cos(theta)) + cx;
                                int py = (int) (radius * Math.sin(theta)) + cy;
                                if (px >= 0 && px < GameCanvas.wdith && py >= 0 && py < GameCanvas.hieght) {
                                    g.e(px, py, px, py);
                                }
                            }
                        }
                        g.u(0xFFFF00);
                        int triX = x + itemSize / 2 - 1;
                        int triY = bottomRowY + itemSize + 4;
                        g.l(triX, triY, 3, 6);
                        // arrow head pointing up at the item, above the stem
                        for (int r = 1; r <= 4; r++) {
                            int rowY = bottomRowY + itemSize + r - 1;
                            for (int px = cx - r; px <= cx + r; px++) {
                                g.e(px, rowY, px, rowY);
                            }
                        }
                    }
                    g.g(chipFaceImage, 0, idx * itemSize, itemSize, itemSize, 0, x, bottomRowY, 0);
                    long elapsed = System.currentTimeMillis() - resultStartMillis;
                    if (resultsReady && resultCounts[idx] > 0 && elapsed >= 3000) {
                        g.u(0x00FF00);
                        g.l(x, bottomRowY, itemSize, itemSize);
                        g.g(chipFaceImage, 0, idx * itemSize, itemSize, itemSize, 0, x, bottomRowY, 0);
                        Fonts.fontLarge.draw(g, String.valueOf(resultCounts[idx]), x + itemSize / 2, bottomRowY + itemSize / 2, 2);
                    }
                    drawChips(g, x, bottomRowY, itemSize, idx);
                } catch (Exception ex) {
                }
            }
            g.v(0x000000, 102, 102);
            g.l(0, GameCanvas.hieght - 65, GameCanvas.wdith, 65 + 5);
            drawPlayers(g);

            if (resultsReady) {
                Fonts.fontLarge.draw(g, "KẾT QUẢ!", GameCanvas.hw, 64, 2);
                // Only this client's own seat gets a payout line: positive values as a win and
                // negative values as a loss; zero shows nothing.
                for (int playerIndex = 0; playerIndex < players.size(); playerIndex++) {
                    if (((PlayerInfo) players.elementAt(playerIndex)).id == TerrainMidlet.myInfo.id) {
                        long payout = payouts[playerIndex];
                        if (payout != 0)
                            Fonts.fontMain.draw(g, payout > 0 ? ("Thắng: +" + payouts[playerIndex] + " xu") : ("Thua: " + payouts[playerIndex] + " xu"), GameCanvas.hw, 182, 2);
                    }
                }
                if (resultShowing && resultStartMillis > 0) {
                    long elapsed = System.currentTimeMillis() - resultStartMillis;
                    long remaining = resultDelayMillis - elapsed;
                    if (remaining > 0) {
                        // Remaining time rounds up to whole seconds, and only the last three show:
                        // 2500 ms left reads "3s".
                        int secs = (int) (remaining / 1000) + 1;
                        if (secs <= 3)
                            Fonts.fontMain.draw(g, "Reset sau: " + secs + "s", GameCanvas.hw, 197, 2);
                    }
                }
            } else {
                int minutes = roundSeconds / 60;
                Fonts.fontMain.draw(g, "Thời gian: " + minutes + "s", GameCanvas.hw, 59, 2);
                if (betStage) {
                    Fonts.fontMain.draw(g, "Giai đoạn cược - " + betTimeLeft + "s", GameCanvas.hw, 74, 2);
                } else if (!isPayStage) {
                    if (allReady && !allReadyShown)
                        Fonts.fontMain.draw(g, "Tất cả đã sẵn sàng - Bắt đầu game!", GameCanvas.hw, 79, 2);
                } else {
                    // A payer countdown of 0 means updateTimers has not set it yet, so the raw
                    // roundSeconds value is shown instead.
                    if (payTimeLeft == 0)
                        payTimeLeft = roundSeconds;
                    String text = "Giai đoạn tả - " + payTimeLeft + "s";
                    if (payerIndex >= 0 && payerIndex < players.size()) {
                        PlayerInfo payer = (PlayerInfo) players.elementAt(payerIndex);
                        text = "Tả cược - " + payer.name + " - " + payTimeLeft + "s";
                    }
                    Fonts.fontMain.draw(g, text, GameCanvas.hw, 74, 2);
                }
            }

            drawTransferHint(g, 204);
            Fonts.fontMain.draw(g, LevelListScreen2.statusMessage, GameCanvas.hw, 230, 2);
            if (countdown != 0)
                Fonts.fontMain.draw(g, countdown + Strings.currencySuffix(), GameCanvas.wdith / 2, 250, 3);
            int QF = g.r();
            PF = g.s();
            g.w(-QF, -PF);
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            GameScreen.renderPad(g);

            int bottomPad = 3;
            if (GameCanvas.isTouch)
                bottomPad = 12;
            // Soft-key labels are skipped while an input dialog or input box is open.
            if (GameCanvas.inputSystem != null || GameCanvas.inputBox.active)
                return;
            if (leftItem != null)
                Fonts.fontSmall.draw(g, leftItem.label, 5, GameCanvas.hieght - Fonts.fontSmall.height() - bottomPad, 0);
            if (centerItem != null)
                Fonts.fontSmall.draw(g, centerItem.label, GameCanvas.hw, GameCanvas.hieght - Fonts.fontSmall.height() - bottomPad, 2);
            if (rightItem != null)
                Fonts.fontSmall.draw(g, rightItem.label, GameCanvas.wdith - 5, GameCanvas.hieght - Fonts.fontSmall.height() - bottomPad, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void tick() {
        EffectManager.update();
        // Update countdown timers and check for auto-reset.
        if (isBetPhase || isPayPhase) {
            updateTimers();
        }
    }

    public void drawPlayers(q g) {
        if (players.size() == 0)
            return;
        // Outside mode 7, each of the eight slots is drawn at its own slotX/slotY position; odd
        // slots form the right column, facing the other way with a -2 px nudge.
        if (CharacterSelectScreen.mode != 7) {
            for (int index = 0; index < 8; index++) {
                if (index < players.size()) {
                    PlayerInfo player = (PlayerInfo) players.elementAt(index);
                    if (player.id == -1)
                        continue;
                    boolean isRightColumn = index % 2 != 0;
                    byte playerType = player.type;
                    int xOffset = isRightColumn ? -2 : 2;
                    int xPosition = slotX[index] + xOffset;
                    int baseY = slotY[index] + (GameCanvas.isTouch ? 8 : 13);
                    int facing = isRightColumn ? 0 : 2;
                    Unit.drawType(g, playerType, 5, xPosition, baseY, facing, player.skin);

                    v avatar = player.avatar;
                    if (avatar != null) {
                        g.d(avatar, slotX[index] - 18, slotY[index] - (GameScreen.bottomMargin - 4), 0);
                    }
                    CharacterSelectScreen.drawIcon(g, player.rank, slotX[index], slotY[index] - 21, 3);

                    // Name alignment is left for even slots and right for odd slots, except in
                    // mode 5, where every name is right-aligned.
                    Fonts align = (isPayStage && isPayingSlot(index)) ? (CharacterSelectScreen.mode != 5 && index % 2 == 0) ? Fonts.fontLeft : Fonts.fontRight : (CharacterSelectScreen.mode != 5 && index % 2 == 0) ? Fonts.fontLeft : Fonts.fontRight;
                    align.draw(g, player.name, slotX[index], slotY[index] + 15, 2);
                    drawChipCount(g, index, slotX[index], slotY[index] + 5);
                    drawMoney(g, player, slotX[index], slotY[index] + 25);
                    drawStatus(g, player, slotX[index], slotY[index], index);
                }
            }
            return;
        }
        // In mode 7 every occupied seat is drawn at slot 0's position, so later seats are drawn
        // over earlier ones.
        for (int index = 0; index < players.size(); index++) {
            PlayerInfo player = (PlayerInfo) players.elementAt(index);
            if (player.id == -1)
                continue;
            boolean isRightColumn = index % 2 != 0;
            byte playerType = player.type;
            int xOffset = isRightColumn ? -2 : 2;
            int xPosition = slotX[0] + xOffset;
            int baseY = slotY[0] + (GameCanvas.isTouch ? 8 : 13);
            int facing = isRightColumn ? 0 : 2;
            Unit.drawType(g, playerType, 5, xPosition, baseY, facing, player.skin);
            v avatar = player.avatar;
            if (avatar != null) {
                g.d(avatar, slotX[0] - 18, slotY[0] - (GameScreen.bottomMargin - 4), 0);
            }
            CharacterSelectScreen.drawIcon(g, player.rank, slotX[0], slotY[0] - 21, 3);
            Fonts align = index % 2 != 0 ? Fonts.fontRight : Fonts.fontLeft;
            align.draw(g, player.name, slotX[0], slotY[0] + 15, 2);
            drawChipCount(g, index, slotX[0], slotY[0] + 5);
            drawMoney(g, player, slotX[0], slotY[0] + 25);
            drawStatus(g, player, slotX[0], slotY[0], index);
        }
    }

    /**
     * Unlike sendTransfer, this requires this client's own seat to hold chips on the source item
     * before sending.
     */
    public void confirmTransfer() {
        if (!isPayPhase)
            return;
        // Check the user's selections; if incomplete provide helpful feedback.
        int me = findMySlot();
        if (me < 0)
            return;
        // Feedback names the first missing pick: the source if neither is chosen, otherwise the
        // target.
        if (sourceIndex < 0 || targetIndex < 0) {
            if (sourceIndex < 0) {
                GameCanvas.sendDialog("Chọn con vật nguồn trước (có cược)");
            } else if (targetIndex < 0) {
                GameCanvas.sendDialog("Chọn con vật đích để tả cược");
            }
            return;
        }
        if (chipTable[me][sourceIndex] <= 0)
            return;
        sendTransfer(sourceIndex, targetIndex);
        sourceIndex = -1;
        targetIndex = -1;
        pickingSource = true;
    }

    public void onResultUpdate(int resultIndex, int itemIdx, long value) {
    }

    /**
     * Clears chips only; betCounts and the rest of the round state are reset by resetGame.
     */
    public void clearChipTable() {
        for (int s = 0; s < 8; s++)
            for (int i = 0; i < 6; i++)
                chipTable[s][i] = 0;
    }

    /**
     * Returns to the lobby: clears chips, bets, dice, hits, payouts, all flags, selections and
     * clocks, and readiness. It also tells the client to go inactive, empties the log through
     * instance6, and rebuilds the menu so the start or ready item reappears.
     */
    public void resetGame() {
        clearChipTable();
        for (int i = 0; i < 6; i++)
            betCounts[i] = 0;
        for (int i = 0; i < 3; i++)
            diceFaces[i] = 0;
        for (int i = 0; i < 6; i++)
            resultCounts[i] = 0;
        for (int i = 0; i < 8; i++)
            payouts[i] = 0;
        resultsReady = false;
        isBetPhase = false;
        isPayPhase = false;
        betStage = false;
        isPayStage = false;
        resultShowing = false;
        myReady = 0;
        selectedIndex5 = -1;
        instance6.clearLog();
        GameClient.current().setActive(false);
        payerIndex = -1;
        sourceIndex = -1;
        targetIndex = -1;
        pickingSource = true;
        cursorIndex = 0;
        allReady = false;
        allReadyShown = false;
        betTimeLeft = 0;
        payTimeLeft = 0;
        resultStartMillis = 0;
        betStartMillis = 0;
        lastAnimMillis = 0;
        updateMenu();
    }

    /**
     * Sends the whole six-item list, not a delta. Callers cap each count at 6, so the byte cast
     * never changes a value.
     */
    public void sendBets() {
        if (!isBetPhase)
            return;
        byte[] bets = new byte[6];
        for (int i = 0; i < 6; i++)
            bets[i] = (byte) betCounts[i];
        GameClient.current().sendBetList(bets);
    }

    /**
     * The amount sent is the sum over all occupied non-owner seats on the source item. The byte
     * cast wraps any total above 127 to a negative value.
     */
    public void sendTransfer(int fromIdx, int toIdx) {
        if (!isPayPhase)
            return;
        int myChips = 0;
        for (int i = 0; i < 8; i++) {
            if (i < players.size() && ((PlayerInfo) players.elementAt(i)).id != -1 && ((PlayerInfo) players.elementAt(i)).id != ownerId)
                myChips += chipTable[i][fromIdx];
        }
        if (myChips <= 0) {
            GameCanvas.sendDialog("Không có chip để tả ở " + itemNames[fromIdx] + "!");
            return;
        }
        GameClient.current().sendTransfer(CharacterSelectScreen.gold, (byte) (CharacterSelectScreen.selectedIndex + 1), (byte) fromIdx, (byte) toIdx, (byte) myChips);
    }

    /**
     * roundSeconds holds minutes times 60, so updateTimers' division by 60 turns it back into the
     * given number; 2 gives a 2-second countdown.
     */
    public void setRoundMinutes(int minutes) {
        roundSeconds = minutes * 60;
    }

    /**
     * Copies at most eight entries; seats with no entry in a shorter array keep their previous
     * payout.
     */
    public void setPayouts(long[] arr) {
        for (int i = 0; i < 8 && i < arr.length; i++)
            payouts[i] = arr[i];
    }

    /**
     * Faces must be stored before tallying, and the start time set here begins both the 3-second
     * reveal and the 6-second auto-reset.
     */
    public void startResults(int df1, int df2, int df3) {
        diceFaces[0] = df1;
        diceFaces[1] = df2;
        diceFaces[2] = df3;
        resultsReady = true;
        tallyResults();
        resultStartMillis = System.currentTimeMillis();
        resultShowing = true;
    }

    public void applyTransfer(int playerSlot, int fromIdx, int toIdx, int amt) {
        // Invalid seats or items are ignored silently.
        if (playerSlot < 0 || playerSlot >= 8 || fromIdx < 0 || fromIdx >= 6 || toIdx < 0 || toIdx >= 6)
            return;
        int total = 0;
        for (int i = 0; i < 8; i++) {
            if (i < players.size() && ((PlayerInfo) players.elementAt(i)).id != -1 && ((PlayerInfo) players.elementAt(i)).id != ownerId)
                total += chipTable[i][fromIdx];
        }
        if (total <= 0) {
            GameCanvas.sendDialog("Không có chip để tả ở " + itemNames[fromIdx]);
            return;
        }
        int toTransfer = Math.min(total, amt);
        // Every occupied non-owner seat's chips on the source item move in full to the payer's
        // target item. If slots 2 and 3 hold 2 and 1 on Nai and slot 2 moves them to Cua, both Nai
        // cells become 0 and chipTable[2][Cua] grows by 3.
        for (int i = 0; i < 8; i++) {
            if (i < players.size() && ((PlayerInfo) players.elementAt(i)).id != -1 && ((PlayerInfo) players.elementAt(i)).id != ownerId) {
                int chip = chipTable[i][fromIdx];
                if (chip > 0) {
                    chipTable[i][fromIdx] = 0;
                    chipTable[playerSlot][toIdx] += chip;
                }
            }
        }
        // The message reports the full moved total. sendBets does nothing outside the betting
        // stage, so during a transfer stage no bets are resent.
        if (playerSlot < players.size()) {
            GameCanvas.sendDialog(((PlayerInfo) players.elementAt(playerSlot)).name + " tả " + total + " chip từ " + itemNames[fromIdx] + " sang " + itemNames[toIdx]);
            sendBets();
        }
    }
}
