/*
 * Drives one Bầu cua table screen on top of BattleLobby. The server moves the table through its
 * rounds: startPhase opens either the betting phase or a transfer ("tả") phase for one seat, and
 * setPlayerBets, setPayouts and onDiceResult fill the per-seat arrays that paint and the input
 * code read. update turns touch and key input on the 2x3 grid of items into bet, transfer and roll
 * requests through ChatManager. tick runs tickTimers, which counts down the phase and, 6 seconds
 * after a result, writes a log line and calls resetGame to return to the idle ready/start menu.
 * The phase flags, seat-indexed arrays and selection fields are shared by all of these, so
 * updateButtons must run after any change to the phase flags.
 */
package game0;

import java.sql.Timestamp;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BauCuaTable - Bầu cua table screen: betting phase, transfer ("tả") phase and dice result display.
 */
public final class BauCuaTable extends BattleLobby {

    /**
     * resetGame calls updateSelected through this static reference.
     */
    public static BauCuaTable instance;
    /**
     * Shared by every table and loaded once by the static block. diceImage holds 54-pixel dice
     * frames stacked vertically. diceSlotImage holds one 40x40 tile per item at y = index * 40.
     * chipImage holds one 12x12 chip per colour row at y = row * 12.
     */
    private static Image diceImage;
    private static Image diceSlotImage;
    private static Image tileImage;
    private static Image chipImage;
    
    /**
     * Static, so the log outlives any single table. addLogEntry keeps it at no more than 10 lines
     * by dropping the oldest first.
     */
    public static Vector logLines = new Vector();
    
    /**
     * Indexed like itemNames. Holds how many of the three rolled dice show each item, e.g. dice
     * {1, 1, 4} give diceCounts[1] = 2 and diceCounts[4] = 1. rolledDice holds the item index of
     * each die; countDice uses those values as array indices, so each must be 0..5.
     */
    private int[] diceCounts = new int[6];
    private int[] rolledDice = new int[3];
    /**
     * The countdown code divides this by 60 and treats the quotient as seconds. The default 600
     * therefore shows a 10-second phase, and setDurationMinutes(m) makes the countdown start at m.
     */
    private int phaseSeconds = 600;
    /**
     * Set by onDiceResult and cleared by startPhase, resetGame and resetState. While it is true,
     * tickTimers stops counting and paint draws the result block instead of the phase text.
     */
    private boolean resultShown = false;

    /**
     * Zero means "not started". tickTimers stamps it on its first call and only resetGame clears
     * it again, so betSecondsLeft counts from the first tick after a reset, not from each
     * startPhase.
     */
    private long phaseStartTime = 0;
    
    static {
        // The Image placeholders are replaced at once by createImage. If any load throws, the
        // RuntimeException escapes the static initializer, class initialization fails, and no
        // table can be constructed.
        diceImage = new Image();
        diceSlotImage = new Image();
        tileImage = new Image();
        chipImage = new Image();
        try {
            diceImage = Image.createImage("/baucua.png");
            diceSlotImage = Image.createImage("/odat.png"); 
            tileImage = Image.createImage("/map/line.png"); 
            chipImage = Image.createImage("/chip.png"); 
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    // Bet data - playerBets[playerIndex][itemIndex]
    private int[][] playerBets = new int[8][6];  // [player][item] bets
    /**
     * The local player's count per item. The click and key handlers cap it at 6, and setPlayerBets
     * overwrites it when the server reports the local seat. sendDice sends the whole array as
     * bytes, so the server always receives absolute counts, not increments.
     */
    private int[] myBets = new int[6];           // My bets for each item
    /**
     * Indexed by seat like players and filled by setPayouts. paint shows only the local seat's
     * entry: positive as a win, negative as a loss, zero not at all.
     */
    private long[] payouts = new long[8];        // Payout results from server
    
    // Game phase
    private boolean betPhase = false;
    /**
     * betPhase and rollPhase are never both true: startPhase sets exactly one of them, and
     * resetState and resetGame clear both. Every "idle" check in updateButtons, tick and paint
     * tests that both are false.
     */
    private boolean rollPhase = false;
    private int lastResult = -1;
    /**
     * The order of these names fixes the item index used everywhere. Index 0..2 is the top grid
     * row, 3..5 the bottom row, and the same index is used for dice values, bet arrays and number
     * keys 1..6.
     */
    private String[] itemNames = new String[]{"Nai", "Bầu", "Gà", "Cá", "Cua", "Tôm"}; // Item names
    private final int betStep = 1;
    
    // Transfer mechanism state
    private int sourceIndex = -1;
    private int targetIndex = -1;
    /**
     * Drives the two-click transfer. The first accepted pick stores sourceIndex and clears this
     * flag; the second pick sends the transfer and resets all three fields, so the next pick
     * starts a new transfer.
     */
    private boolean awaitingSource = true; // true = select source item, false = select destination item
    /**
     * The highlighted item, always 0..5. The arrow keys wrap within that range, and touch or
     * number keys jump straight to an item.
     */
    private int selectedIndex = 0;
    
    // Target player for roll phase
    private int targetPlayer = -1;
    
    // Ready state
    private boolean allReady = false;
    /**
     * drawStatus and paint treat the table as "all ready" only when allReady is true and
     * anyNotReady is false; both are reset to false by resetState and resetGame.
     */
    private boolean anyNotReady = false;
    
    // Timer state
    private int betSecondsLeft = 0;
    /**
     * Counts from rollStartTime, which startPhase restamps on every phase change. betSecondsLeft
     * counts from phaseStartTime instead.
     */
    private int rollSecondsLeft = 0;
    private long rollStartTime = 0;  // Start of the current phase in milliseconds
    
    // Phase state
    private boolean bettingActive = false;  // Betting phase is running
    private boolean rollingActive = false;  // Transfer phase is running
    public int myReady = 0;                 // 1 when the local player is ready
    /**
     * Each resetGame adds one. The value is cast with (byte)(roundNo + 1), so it wraps: roundNo
     * 127 is sent as -128.
     */
    private int roundNo;                    // rounds played at this table; requests carry roundNo + 1

    
    // Result reset timer
    private long resultTime = 0;              // When the result was received
    /**
     * True from onDiceResult until resetGame. paint draws the dice only while it holds, and
     * tickTimers uses it together with resultTime to fire the delayed reset.
     */
    private boolean resultPending = false;    // Result is shown and waiting for the reset
    /**
     * tickTimers resets the round once now - resultTime reaches this value. paint shows the "Reset
     * sau" countdown only for its last 3 seconds.
     */
    private final int resetDelayMs = 6000; // 6 seconds after results
    
    // Animation timing for dice throw effect
    private long lastAnimTime = 0;        // Last time animation frame was updated
    private final int animIntervalMs = 200; // 200ms per frame
    /**
     * One frame index per die, refreshed together at most once per animIntervalMs from
     * GameUtil.randomRange(6, 8). All three dice keep their frame between refreshes.
     */
    private final int[] animFrames = new int[3]; // Frame of each die until the next step

    /**
     * Both phase flags start false, so updateButtons builds the idle Menu plus ready/start
     * commands. Any exception here is only printed, so the screen is still created.
     */
    public BauCuaTable() {
        try {
            updateButtons();
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // ========== Helper methods ==========
    
    /**
     * Update readiness state of the local player
     */
    private void updateReadyState() {
        // Copies the local seat's selected flag into myReady (1 or 0), which updateButtons uses to
        // choose between "Sẵn sàng" and "Hủy Sẵn sàng". An unseated player always gets 0.
        int myIndex = findMyIndex();
        if (myIndex >= 0 && myIndex < players.size()) {
            PlayerData myPlayer = (PlayerData) players.elementAt(myIndex);
            myReady = myPlayer.selected ? 1 : 0;
        } else {
            myReady = 0;
        }
        
    }
    
    /**
     * Add entry to game log with timestamp
     * Format: "20:15:30: Gà x1, Cá x2"
     */
    private void addLogEntry() {
        // The oldest line is removed before the method knows whether a new line will be added, so
        // a roll with no counted items can still shorten a full log.
        if (logLines.size() >= 10) {
            logLines.removeElementAt(0);
        }
        
        long now = System.currentTimeMillis();
        Timestamp ts = new Timestamp(now);
        // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.f...", so characters 11 to 18 are the
        // wall-clock time, e.g. "20:15:30".
        String time = ts.toString().substring(11, 19); // Extract time from timestamp
        
        // Build item list from diceCounts
        boolean hasItems = false;
        String items = time + ": ";
        // Only items with a non-zero count are listed, separated by ", ". Dice {1, 1, 4} produce
        // "hh:mm:ss: Bầu x2, Cua x1". If no item was counted, nothing is added.
        for (int i = 0; i < itemNames.length; i++) {
            if (diceCounts[i] > 0) {
                if (hasItems) {
                    items += ", ";
                }
                items += itemNames[i] + " x" + diceCounts[i];
                hasItems = true;
            }
        }
        
        if (hasItems) {
            logLines.addElement(items);
        }
    }

    private void countDice() {
        // Adds to the existing counts rather than setting them, so diceCounts must be zeroed
        // first. startPhase, resetGame and resetState do that; a second result without one of them
        // in between doubles the counts.
        for (int i = 0; i < 3; i++) {
            diceCounts[rolledDice[i]]++;
        }
    }
    
    /**
     * Format coins with k/tr/tỷ suffix
     * VD: 1,500,000 -> "1tr", 2,500,000,000 -> "2tỷ"
     */
    private String formatCoins(long amount) {
        // Integer division truncates, so 1,999,999 gives "1tr" and 2,500,000,000 gives "2tỷ".
        // Amounts below 1000, including any negative value, are returned as plain digits, e.g.
        // -5000 stays "-5000".
        if (amount >= 1000000000) {  // >= 1 tỷ
            return (amount / 1000000000) + "tỷ";
        } else if (amount >= 1000000) {  // >= 1 triệu
            return (amount / 1000000) + "tr";
        } else if (amount >= 1000) {  // >= 1 nghìn
            return (amount / 1000) + "k";
        }
        return String.valueOf(amount);
    }
    
    /**
     * Find my player index in players vector
     */
    private int findMyIndex() {
        // The local seat is the first player whose activeLevel equals the local player's
        // activeLevel. -1 means the local player is not seated, and callers treat that as "do
        // nothing".
        for (int i = 0; i < players.size(); i++) {
            PlayerData p = (PlayerData) players.elementAt(i);
            if (p.activeLevel == TerrainMidlet.myInfo.activeLevel) {
                return i;
            }
        }
        return -1;
    }

    
    /**
     * Handle item click
     * - Betting phase: add a bet on the item and send bets
     * - Transfer phase: first click selects the source item, second click the destination
     */
    private void handleItemClick(int itemIndex) {
        // Ignores clicks from the host and from anyone not allowed to act in the current phase
        // (see isActingPlayer).
        if (!isActingPlayer()) return;
        
        if (betPhase) {
            // Betting phase: place bet
            myBets[itemIndex]++;
            if (myBets[itemIndex] > 6) {
                myBets[itemIndex] = 6;  // Max 6 bets per item
            }
            sendDice();
        } else if (rollPhase) {
            int myIndex = findMyIndex();
            if (myIndex < 0) return;
            
            if (awaitingSource) {
                // Select source: the item must have bets
                boolean hasBets = false;
                // A source is valid when any seated player other than the host has chips on that
                // item, not only the local player. Seats beyond players.size() are skipped.
                for (int p = 0; p < 8; p++) {
                    if (p < players.size()) {
                        PlayerData pl = (PlayerData) players.elementAt(p);
                        // activeLevel -1 marks an empty seat, and a seat equal to ownerId is
                        // the host. Neither counts as having chips on an item.
                        if (pl.activeLevel != -1 && pl.activeLevel != ownerId) {
                            if (playerBets[p][itemIndex] > 0) {
                                hasBets = true;
                                break;
                            }
                        }
                    }
                }
                
                if (hasBets) {
                    sourceIndex = itemIndex;
                    awaitingSource = false;
                    GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[itemIndex] + ". Chọn đích để tả.");
                } else {
                    GameCanvas.sendDialog("Con vật này không có chip để tả!");
                }
            } else {
                // Select destination
                if (itemIndex != sourceIndex) {
                    targetIndex = itemIndex;
                    // Send transfer to server
                    sendTransfer(sourceIndex, targetIndex);
                    GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                    
                    sourceIndex = -1;
                    targetIndex = -1;
                    awaitingSource = true;
                } else {
                    GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                }
            }
        }
    }
    
    /**
     * Handle touch input
     * Check all 6 item slots for selection
     */
    private void handleTouch() {
        if (!isActingPlayer())
            return;

        if (!GameCanvas.onClick)
            return;

        // Hit boxes are 40x40 with a 45-pixel column step. On a 240-pixel-wide screen baseX = 120
        // - 3 - 62 = 55, so columns start at x 55, 100 and 145; row 1 starts at y 84 and row 2 at
        // y 134.
        int baseX = GameCanvas.screenWidth / 2 - 3 - 62;
        int baseY1 = 28 + 56;
        int baseY2 = 78 + 56;
        int size = 40;
        int stepX = 45;

        // Row 1: Nai, Bầu, Gà
        for (int i = 0; i < 3; i++) {
            // The first box that contains the click wins. The method returns at once, so one tap
            // selects and acts on one item only.
            if (GameCanvas.checkClick(baseX + (i * stepX), baseY1, size, size)) {

                selectedIndex = i;
                handleItemClick(i);
                return;
            }
        }

        // Row 2: Cá, Cua, Tôm
        for (int i = 0; i < 3; i++) {
            if (GameCanvas.checkClick(baseX + (i * stepX), baseY2, size, size)) {

                selectedIndex = i + 3;
                handleItemClick(i + 3);
                return;
            }
        }
    }

    /**
     * Reset all table state
     */
    private void resetState() {
        // Clears everything the round uses. Unlike resetGame, it does not advance roundNo, clear
        // phaseStartTime, call updateSelected or notify ChatManager.
        this.resultShown = false;
        this.betPhase = false;
        this.rollPhase = false;
        this.lastResult = -1;
        this.sourceIndex = -1;
        this.targetIndex = -1;
        this.awaitingSource = true;
        this.selectedIndex = 0;
        this.targetPlayer = -1;
        this.allReady = false;
        this.anyNotReady = false;
        this.betSecondsLeft = 0;
        this.rollSecondsLeft = 0;
        this.bettingActive = false;
        this.rollingActive = false;
        this.resultPending = false;
        this.resultTime = 0;

        for (int i = 0; i < 6; i++) {
            this.diceCounts[i] = 0;
            this.myBets[i] = 0;
        }

        for (int i = 0; i < 3; i++) {
            this.rolledDice[i] = 0;
        }

        for (int p = 0; p < 8; p++) {
            this.payouts[p] = 0;
            for (int i = 0; i < 6; i++) {
                this.playerBets[p][i] = 0;
            }
        }
    }

    
    // ========== Drawing methods ==========
    
    /**
     * Draw chips in the bottom right corner of an item slot
     * Up to 4 players, each with its own chip color
     */
    private void drawChips(Graphics g, int x, int y, int size, int item) {
        // Chips sit in the slot's bottom-right corner, and each further player's chip moves 12
        // pixels left. With x 55 and size 40, chipX = 55 + 40 - 12 - 4 = 79 and a second chip is
        // drawn at 67.
        int chipW = 12;
        int chipH = 12;
        int chipX = x + size - chipW - 4;  // Right edge - 4px margin
        int chipY = y + size - chipH - 4;  // Bottom edge - 4px margin
        
        int drawn = 0;
        // At most 4 chips per slot are drawn. Seats are scanned in order, and empty seats and the
        // host are skipped before they count towards that limit.
        for (int p = 0; p < 8 && drawn < 4; p++) {
            if (p >= players.size()) continue;
            PlayerData pd = (PlayerData) players.elementAt(p);
            if (pd.activeLevel == -1 || pd.activeLevel == ownerId) continue;  // Skip empty seats and the host
            
            int bet = playerBets[p][item];
            if (bet > 0) {
                int cx = chipX - drawn * chipW;  // Offset for multiple players
                
                try {
                    // Calculate row index based on player position in list
                    int playerIdx = 0;
                    for (int i = 0; i <= p; i++) {
                        if (i < players.size()) {
                            PlayerData check = (PlayerData) players.elementAt(i);
                            if (check.activeLevel != -1 && check.activeLevel != ownerId) {
                                if (i == p) break;
                                playerIdx++;
                            }
                        }
                    }
                    // The rank wraps every 4 players, so a fifth non-host player gets the same
                    // chip colour as the first.
                    int row = playerIdx % 4;  // 4 different chip colors
                    
                    // Draw chip from cached image
                    int sx = 0;
                    int sy = row * chipH;
                    g.drawRegion(chipImage, sx, sy, chipW, chipH, 0, cx, chipY, 0);
                    
                    // Draw bet number
                    g.setColor(0x000000);
                    Fonts.font.drawString(g, String.valueOf(bet), cx + chipW/2, y + size - 8, Fonts.CENTER);
                } catch (Exception e) {
                    // Fallback - use different colors for different players
                    int[] colors = {0x00FF00, 0xFFFF00, 0xFF0000, 0xFF00FF};
                    g.setColor(colors[drawn % 4]);
                    g.fillRect(cx, chipY, chipW, chipH);
                    
                    Fonts.smallFont.drawString(g, String.valueOf(bet), cx + chipW/2, y + size - 8, Fonts.CENTER);
                }
                
                drawn++;
            }
        }
    }
    
    /**
     * Draw transfer hint
     */
    private void drawTransferHint(Graphics g, int baseY) {
        // Shown only to the acting player during the transfer phase, and only after a source has
        // been picked.
        if (rollPhase && isActingPlayer() && sourceIndex >= 0) {
            if (targetIndex < 0) {
                // Show selected source
                Fonts.font.drawString(g, "Nguồn: " + itemNames[sourceIndex] + " - Chọn đích", 
                    10, baseY + 15 + 100, Fonts.LEFT);
            } else {
                // Show transfer info
                Fonts.font.drawString(g, "Tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex], 
                    10, baseY + 15 + 100, Fonts.LEFT);
            }
        }
    }
    
    /**
     * Draw chip count for a player (small chip icon + number) - centered on player
     */
    private void drawChipCount(Graphics g, int playerIdx, int cx, int cy) {
        // Sums the seat's chips over all six items. The colour row is ranked the same way as in
        // drawChips, so a seat's icon matches its chips on the grid. Empty seats, the host and a
        // zero total draw nothing.
        if (playerIdx < 0 || playerIdx >= players.size()) return;
        PlayerData pd = (PlayerData) players.elementAt(playerIdx);
        if (pd.activeLevel == -1 || pd.activeLevel == ownerId) return;
        
        // Count total bets for this player
        int totalBets = 0;
        for (int i = 0; i < 6; i++) {
            totalBets += playerBets[playerIdx][i];
        }
        
        if (totalBets > 0) {
            // Draw chip icon centered
            int chipW = 12;
            int chipH = 12;
            
            try {
                int playerIdxLocal = 0;
                for (int i = 0; i <= playerIdx; i++) {
                    if (i < players.size()) {
                        PlayerData check = (PlayerData) players.elementAt(i);
                        if (check.activeLevel != -1 && check.activeLevel != ownerId) {
                            if (i == playerIdx) break;
                            playerIdxLocal++;
                        }
                    }
                }
                int row = playerIdxLocal % 4;
                
                int sx = 0;
                int sy = row * chipH;
                g.drawRegion(chipImage, sx, sy, chipW, chipH, 0, cx - chipW/2, cy, 0);
                
                // Draw chip count under icon
                g.setColor(0x000000);
                Fonts.font.drawString(g, String.valueOf(totalBets), cx, cy + 8, Fonts.CENTER);
            } catch (Exception e) {
                // Fallback - draw colored box with number
                int[] colors = {0x00FF00, 0xFFFF00, 0xFF0000, 0xFF00FF};
                int playerIdxLocal = 0;
                for (int i = 0; i <= playerIdx; i++) {
                    if (i < players.size()) {
                        PlayerData check = (PlayerData) players.elementAt(i);
                        if (check.activeLevel != -1 && check.activeLevel != ownerId) {
                            if (i == playerIdx) break;
                            playerIdxLocal++;
                        }
                    }
                }
                g.setColor(colors[playerIdxLocal % 4]);
                g.fillRect(cx - chipW/2, cy, chipW, chipH);
                g.setColor(0x000000);
                g.drawRect(cx - chipW/2, cy, chipW, chipH);
                
                Fonts.smallFont.drawString(g, String.valueOf(totalBets), cx, cy + 8, Fonts.CENTER);
            }
        }
    }
    
    /**
     * Draw player's money below their name
     */
    private void drawBetAmount(Graphics g, PlayerData pd, int cx, int cy) {
        // Shows the player's gold through formatCoins followed by the unit suffix, e.g. 2,500,000
        // becomes "2tr" plus the suffix. Nothing is drawn for a null or empty seat.
        if (pd == null || pd.activeLevel == -1) return;
        
        // Display player's gold (money)
        String amountStr = formatCoins(pd.gold) + Strings.unitSuffix();
        Fonts.font.drawString(g, amountStr, cx, cy, Fonts.CENTER);
    }
    
    /**
     * Draw status text above a player ("ok" when ready, own label for the host)
     */
    private void drawStatus(Graphics g, PlayerData pd, int cx, int cy, int playerIdx) {
        // Show ready status only outside the betting phase and not for the current transfer player
        if ((!rollingActive || !isTargetPlayer(playerIdx)) && !bettingActive) {
            // All players ready
            if (allReady && !anyNotReady) {
                // "ok" is drawn for every non-host seat when the whole table is ready, otherwise
                // only for seats whose selected flag is set. It is hidden during betting and, in
                // the transfer phase, for the seat currently transferring.
                if (pd.activeLevel != ownerId)
                    Fonts.font.drawString(g, "ok", cx, cy - 32, Fonts.CENTER);
            }
            // Player is ready
            else if (pd.selected && pd.activeLevel != ownerId) {
                Fonts.font.drawString(g, "ok", cx, cy - 32, Fonts.CENTER);
            }
        }
        
        // The host's seat always carries Strings.youLabel(), whatever the phase.
        if (pd.activeLevel == ownerId) {
            Fonts.font.drawString(g, Strings.youLabel(), cx, cy - 32, Fonts.CENTER);
        }
    }
    
    /**
     * Send roll request to server (transfer phase only)
     */
    public void sendRoll() {
        if (!rollPhase) return;
        // The request names the table by ownerId and carries the next round number, wrapped to a
        // byte.
        ChatManager.getInstance().sendRollRequest(ownerId, (byte)(roundNo + 1));
    }
    
    public void onRollAction() {
        if (rollPhase) {
            sendRoll();
        }
    }
    
    /**
     * Start phase (betting or rolling)
     */
    public void startPhase(byte phase, byte targetSeat) {
        // Phase 1 is betting, and any other value is the transfer phase for seat targetSeat. Both
        // restart the transfer timer and clear the previous dice.
        rollStartTime = System.currentTimeMillis();
        resultShown = false;

        // Both branches restart the transfer timer, zero the dice and reset betSecondsLeft to 15
        // until tickTimers overwrites it. Betting gives every non-host player input; the transfer
        // phase gives input only to seat targetSeat.
        if (phase == 1) { // Betting phase
            this.betPhase = true;
            this.rollPhase = false;
            this.bettingActive = true;
            this.betSecondsLeft = 15;
            this.rollingActive = false;
            this.targetPlayer = -1;
            
            for (int i = 0; i < 6; i++) diceCounts[i] = 0;
            for (int i = 0; i < 3; i++) rolledDice[i] = 0;
            
            // Runs after the flags are set, because updateButtons chooses its soft-key set from
            // betPhase, rollPhase and targetPlayer.
            updateButtons();            
        } else {// Rolling phase
            this.betPhase = false;
            this.rollPhase = true;
            this.bettingActive = false;
            this.betSecondsLeft = 15;
            this.rollingActive = true;
            this.targetPlayer = targetSeat;
            
            for (int i = 0; i < 6; i++) diceCounts[i] = 0;
            for (int i = 0; i < 3; i++) rolledDice[i] = 0;
            
            updateButtons();
        }
    }

    /**
     * Set last roll result
     */
    public void setLastResult(int result) {
        this.lastResult = result;
    }
    
    /**
     * Update the soft key buttons for the current phase
     */
    public void updateButtons() {
        // Idle table: the host gets "Bắt đầu", and other players get a ready toggle whose label
        // follows their seat's selected flag, which updateReadyState rereads first.
        if (!this.betPhase && !this.rollPhase) {
            leftCommand = new MenuItem2("Menu", new BuildPlayerMenuAction(this));
            MenuItem2 statusItem;
            if (ownerId == TerrainMidlet.myInfo.activeLevel) {
                statusItem = new MenuItem2("Bắt đầu", new ReadyToggleAction(this, 0));
            } else {
                updateReadyState();
                if (myReady == 0) {
                    statusItem = new MenuItem2("Sẵn sàng", new ReadyToggleAction(this, 0));
                } else {
                    statusItem = new MenuItem2("Hủy Sẵn sàng", new ReadyToggleAction(this, 0));
                }
            }
            centerCommand = statusItem;
            rightCommand = null;
        } else if (this.rollPhase && this.targetPlayer != findMyIndex()) {
            // Another player is transferring
            leftCommand = new MenuItem2("Menu", new BuildPlayerMenuAction(this));
            centerCommand = null;
            rightCommand = null;
        } else if(this.rollPhase && this.targetPlayer == findMyIndex()){
            leftCommand = new MenuItem2("Menu", new BuildPlayerMenuAction(this));
            // The "Tả" command appears only when the local seat holds chips. "Bỏ lượt" is always
            // offered to the transferring player.
            if(this.hasBetsOnMe())
                centerCommand = new MenuItem2("Tả", new ReadyToggleAction(this, 6));
            else
                centerCommand = null;
            rightCommand = new MenuItem2("Bỏ lượt", new ReadyToggleAction(this, 3));
        } else if(this.betPhase){
            leftCommand = new MenuItem2("Menu", new BuildPlayerMenuAction(this));
            centerCommand = new MenuItem2("Cược", new ReadyToggleAction(this, 1));
            rightCommand = null;
        }
    }
    
    /**
     * Timer update 
     */
    public void tickTimers() {
        // tick calls this only while a phase flag is set. onDiceResult leaves those flags set, so
        // the delayed reset below still fires.
        long now = System.currentTimeMillis();

        // Check result reset timer (6 seconds)
        if (resultPending && resultTime > 0 && now - resultTime >= resetDelayMs) {
            addLogEntry();
            this.resetGame();
            return;
        }

        // Only count down if game not ended
        if (!resultShown) {
            if (phaseStartTime == 0) phaseStartTime = now;
            long phaseElapsedSec = (now - phaseStartTime) / 1000;
            long rollElapsedSec = (now - rollStartTime) / 1000;
            // With the default phaseSeconds of 600, fixedTime is 10. After 3 elapsed seconds the
            // display reads 7; once elapsed reaches 10 the value is no longer updated and stays at
            // its last value of 1.
            int fixedTime = phaseSeconds / 60;
            
            if (phaseElapsedSec < fixedTime) {
                betSecondsLeft = fixedTime - (int)phaseElapsedSec;
            }
            if (rollElapsedSec < fixedTime) {
                rollSecondsLeft = fixedTime - (int)rollElapsedSec;
            }
        }
    }

    /**
     * Set player bets
     */
    public void setPlayerBets(int playerIndex, byte[] bets) {
        // Seats outside 0..7 are ignored. Each byte is read as unsigned (200 stays 200 rather than
        // -56), and items beyond a short array keep their previous counts.
        if (playerIndex < 0 || playerIndex >= 8) return;
        
        for (int i = 0; i < 6 && i < bets.length; i++) {
            playerBets[playerIndex][i] = bets[i] & 0xFF;
        }
        
        // If this is my player, also update myBets
        if (findMyIndex() == playerIndex) {
            for (int i = 0; i < 6 && i < bets.length; i++) {
                myBets[i] = bets[i] & 0xFF;
            }
        }
    }
    
    /**
     * Check if player has any bets
     */
    public boolean hasBets(int playerIndex) {
        // False for any index outside 0..7, including the -1 that findMyIndex returns for an
        // unseated player.
        if (playerIndex < 0 || playerIndex >= 8) return false;
        
        for (int i = 0; i < 6; i++) {
            if (playerBets[playerIndex][i] > 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check if current player has bets on them (for transfer ability)
     */
    public boolean hasBetsOnMe() {
        int myIndex = findMyIndex();
        return hasBets(myIndex);
    }
    
    /**
     * Check if current player is the acting player (betting or rolling phase only)
     */
    public boolean isActingPlayer() {
        // Never for the host
        if (TerrainMidlet.myInfo.activeLevel == ownerId) return false;
        
        if (bettingActive) {
            return true;  // All players can bet during betting phase
        }
        if (rollingActive) {
            // Only the target player acts in the rolling phase
            return targetPlayer >= 0 && targetPlayer < players.size() 
                   && ((PlayerData) players.elementAt(targetPlayer)).activeLevel == TerrainMidlet.myInfo.activeLevel;
        }
        
        return false;
    }
    
    /**
     * Handle touch and key input for both phases and the soft keys
     */
    @Override
    public final void update() {
        // Input is handled in this order: touch, key 0 roll, arrow navigation, betting keys,
        // transfer keys, then the soft keys. Any exception is printed so one bad frame does not
        // stop the loop.
        try {
            handleTouch();
            
            // Key 0 sends the roll request (rolling phase)
            if (GameCanvas.inputKey[0] && rollingActive && isActingPlayer()) {
                // Clearing the key flag consumes the press, so holding key 0 does not send a roll
                // request every frame.
                GameCanvas.inputKey[0] = false;
                sendRoll();
            }
            
            boolean[] keys = GameCanvas.inputKey;
            // Navigate the 2x3 item grid
            if ((betPhase || rollPhase) && isActingPlayer()) {
                if (keys[2]) { // Phím mũi tên lên
                    keys[2] = false;
                    // Up and down both jump between the rows in the same column, e.g. 4 ↔ 1. Each
                    // arrow press returns at once, so one move is made per frame.
                    selectedIndex = (selectedIndex >= 3) ? selectedIndex - 3 : selectedIndex + 3;
                    return;
                }
                if (keys[4]) { // Phím mũi tên trái
                    keys[4] = false;
                    // Left and right walk the six items in a line, wrapping 0 → 5 and 5 → 0 across
                    // rows.
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = 5;
                    return;
                }
                if (keys[6]) { // Phím mũi tên phải
                    keys[6] = false;
                    selectedIndex++;
                    if (selectedIndex > 5) selectedIndex = 0;
                    return;
                }
                if (keys[8]) { // Phím mũi tên xuống
                    keys[8] = false;
                    selectedIndex = (selectedIndex < 3) ? selectedIndex + 3 : selectedIndex - 3;
                    return;
                }
            }
            
            // Betting phase input
            if (this.betPhase && isActingPlayer()) {
                // Keys 1-6: select and place bet
                for (int i = 0; i < 6; i++) {
                    // Keys 1..6 map to items 0..5, but item 4 (Cua) is skipped because key 5 is
                    // the confirm key; Cua is reached by navigation or touch.
                    if (i == 4) continue; // Skip 5
                    int keyCode = i + 1;
                    if (keys[keyCode]) {
                        keys[keyCode] = false;
                        selectedIndex = i;
                        myBets[i]++;
                        if (myBets[i] > 6) myBets[i] = 6;
                        this.sendDice();
                    }
                }
                // Key 5 bets on the highlighted item. Because the flag is cleared here, the center
                // soft-key check below reacts only to a tap while the local player is betting.
                if (keys[5] && !resultShown && this.betPhase) {
                    keys[5] = false;
                    myBets[selectedIndex]++;
                    if (myBets[selectedIndex] > 6) {
                        myBets[selectedIndex] = 6;
                    }
                    this.sendDice();
                }
                // Key 0 - send bets
                if (keys[0]) {
                    keys[0] = false;
                    this.sendDice();
                }
            }
            
            // Rolling phase input
            if (this.rollPhase && isActingPlayer()) {
                int myIndex = findMyIndex();
                if (myIndex < 0) return;
                
                // Keys 1-6: select item
                for (int i = 0; i < 6; i++) {
                    // Same key mapping as in betting: keys 1, 2, 3, 4 and 6 pick items directly,
                    // and item 4 is reached only through selectedIndex.
                    if (i == 4) continue;
                    int keyCode = i + 1;
                    if (keys[keyCode]) {
                        keys[keyCode] = false;
                        selectedIndex = i;
                        
                        if (awaitingSource) {
                            // Select source (must have bets)
                            boolean hasBets = false;
                            for (int p = 0; p < 8; p++) {
                                if (p < players.size()) {
                                    PlayerData pl = (PlayerData) players.elementAt(p);
                                    if (pl.activeLevel != -1 && pl.activeLevel != ownerId) {
                                        if (playerBets[p][i] > 0) {
                                            hasBets = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            if (hasBets) {
                                sourceIndex = i;
                                awaitingSource = false;
                                GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[i] + ". Chọn đích để tả.");
                            } else {
                                GameCanvas.sendDialog("Con vật này không có chip để tả!");
                            }
                        } else {
                            // Select destination
                            if (i != sourceIndex) {
                                targetIndex = i;
                                // Gửi lệnh tả
                                this.sendTransfer(sourceIndex, targetIndex);
                                GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                                sourceIndex = -1;
                                targetIndex = -1;
                                awaitingSource = true;
                            } else {
                                GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                            }
                        }
                    }
                }
                // Key 5 - select the highlighted item
                if (keys[5] && !resultShown) {
                    keys[5] = false;
                    
                    if (awaitingSource) {
                        // Check if any player has bets on selected item
                        boolean hasBets = false;
                        for (int p = 0; p < 8; p++) {
                            if (p < players.size()) {
                                PlayerData pl = (PlayerData) players.elementAt(p);
                                if (pl.activeLevel != -1 && pl.activeLevel != ownerId) {
                                    if (playerBets[p][selectedIndex] > 0) {
                                        hasBets = true;
                                        break;
                                    }
                                }
                            }
                        }
                        
                        if (hasBets) {
                            sourceIndex = selectedIndex;
                            awaitingSource = false;
                            GameCanvas.sendDialog("Đã chọn nguồn: " + itemNames[selectedIndex] + ". Chọn đích để tả.");
                        } else {
                            GameCanvas.sendDialog("Con vật này không có chip để tả!");
                        }
                    } else {
                        // Select destination
                        if (selectedIndex != sourceIndex) {
                            targetIndex = selectedIndex;
                            // Gửi lệnh tả
                            this.sendTransfer(sourceIndex, targetIndex);
                            GameCanvas.sendDialog("Đã tả: " + itemNames[sourceIndex] + " -> " + itemNames[targetIndex]);
                            sourceIndex = -1;
                            targetIndex = -1;
                            awaitingSource = true;
                        } else {
                            GameCanvas.sendDialog("Không thể tả cùng một con vật!");
                        }
                    }
                }
                // Key 0 - send roll request
                if (keys[0]) {
                    keys[0] = false;
                    this.sendRoll();
                }
            }
            
            // Soft keys: center, left, right
            if (keys[5] || BaseScreen.softKeyTapped((byte) 2)) {
                keys[5] = false;
                if (centerCommand != null && centerCommand.action != null) {
                    centerCommand.action.run();
                }
            }
            // The left and right commands are skipped while key 5 is held, so pressing both does
            // not fire two commands.
            if ((keys[12] || BaseScreen.softKeyTapped((byte) 0)) && !GameCanvas.keysHeld[5]
                ) {
                keys[12] = false;
                if (leftCommand != null && leftCommand.action != null) {
                    leftCommand.action.run();
                }
            }
            if (keys[13] || BaseScreen.softKeyTapped((byte) 1)&& !GameCanvas.keysHeld[5]) {
                keys[13] = false;
                if (rightCommand != null && rightCommand.action != null) {
                    rightCommand.action.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
 * Check whether the given player is the current transfer player
 */
public boolean isTargetPlayer(int playerIndex) {
    // Compares seat indexes only. Outside the transfer phase targetPlayer is -1, so no valid seat
    // matches.
    return targetPlayer == playerIndex;
}

/**
 * Main paint method
 */
    @Override
    public void paint(Graphics gfx) {
        // Layers are drawn in this order: background and table frame, dice, item grid with chips,
        // players, phase or result text, then the soft-key labels in untranslated screen
        // coordinates.
        try {
            Background.draw(gfx);
                
            gfx.setColor(0, 0x66, 0x66);
            gfx.fillRect(0, 0, GameCanvas.screenWidth,GameCanvas.screenHeight);
            
            // On touch screens the frame is drawn 20 pixels higher. After the frame, the
            // translation is set back to 0 and then to -15 for the table content.
            if (GameCanvas.isTouch) {
                int offsetY = -15;
                gfx.translate(0, offsetY);
                gfx.translate(0, -5);
            }
            
            gfx.setColor(0xC5D6EE);
            gfx.fillRect(0, GameCanvas.screenHeight - 96, GameCanvas.screenWidth, 45);
            // Each tile is a 33x8 region taken from y 16 of tileImage and laid along the row at y
            // = screenHeight - 96.
            for (int i = 0; i < GameCanvas.screenWidth / tileImage.getWidth(); i++) {
                gfx.drawRegion(tileImage, 0, 16, 33, 8, 0, 
                    (i + 1) * 33, GameCanvas.screenHeight - 96, 0); 
            }
            gfx.fillRect(0, GameCanvas.screenHeight-68, GameCanvas.screenWidth, 68);
            
            // Left and right side panels
            gfx.fillRect(0, GameCanvas.screenHeight-108, 75, 45);
            gfx.fillRect(GameCanvas.screenWidth - 75, GameCanvas.screenHeight-108, 75, 45);
            
            int borderColor = 0x6A95BD;
            gfx.setColor(borderColor);
            gfx.drawRect(-1, GameCanvas.screenHeight - 108, 76, 45);
            gfx.drawRect(GameCanvas.screenWidth - 76, GameCanvas.screenHeight - 108, 76, 45);
            gfx.setColor(0x002449); 
            gfx.drawLine(76,  GameCanvas.screenHeight - 108, 76, GameCanvas.screenHeight - 63);
            gfx.drawLine(GameCanvas.screenWidth-77, GameCanvas.screenHeight - 108, GameCanvas.screenWidth-77,  GameCanvas.screenHeight - 63);
            
            for (int i = 0; i < GameCanvas.screenWidth; i++) {
                gfx.drawRegion(tileImage, 0, 16, 33, 8, 0, 
                    i * 33, GameCanvas.screenHeight - 68, 0); 
            }
            
            gfx.setColor(borderColor); 
            gfx.drawLine(0, GameCanvas.screenHeight - 60, GameCanvas.screenWidth, GameCanvas.screenHeight - 60);
            for (int i = 0; i < 2; i++) {
                gfx.drawRegion(tileImage, 0,16, 33, 8, 0, i * 33, GameCanvas.screenHeight - 116,0); //Left
                // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the right-hand tiles are placed
                // by their right edge, mirroring the left ones.
                gfx.drawRegion(tileImage,  0,16, 33, 8, 0, GameCanvas.screenWidth - i * 33, GameCanvas.screenHeight - 116,24); //RIGHT
            }
            gfx.drawRegion(tileImage, 0,0, 33, 8, 0, 2 * 33, GameCanvas.screenHeight - 116,0); //Left
            gfx.drawRegion(tileImage,  0,8, 33, 8, 0, GameCanvas.screenWidth - 2 * 33, GameCanvas.screenHeight - 116, 24); //RIGHT
            gfx.translate(0,-gfx.getTranslateY());
            if (GameCanvas.isTouch) {
                int offsetY = -15;
                gfx.translate(0, offsetY);
            }
            
            int diceSize = 54;
            
            // Dice frames are stacked vertically in the image
            int numDiceFrames = diceImage.getHeight() / diceSize;
            
            int cx = GameCanvas.gameCanvas.getWidth() / 2;
            // Three 54-pixel dice with a 62-pixel step start at cx - 89, cx - 27 and cx + 35, so
            // the last die ends at cx + 89 and the row is centred.
            int startDiceX = cx - 89;
            
            // Draw dice only while a result is pending
            if (this.resultPending) {
                for (int diceIdx = 0; diceIdx < 3; diceIdx++) {
                    int dx = startDiceX + (diceIdx * 62);
                    
                    int frameIdx = 0;
                    
                    long nowTime = System.currentTimeMillis();
                    long elapsed = nowTime - this.resultTime;
                    
                    // For 3 seconds after a result, the dice show random animation frames, because
                    // onDiceResult leaves the phase flags set. After that they show the rolled
                    // items. Dice are drawn only while resultPending holds.
                    if (this.resultShown && elapsed >= 3000) {
                        // Show the real result after 3 seconds
                        frameIdx = this.rolledDice[diceIdx];
                    } else if (!this.betPhase && !this.rollPhase) {
                        frameIdx = 0;
                    } else {
                        // Animation: random frame
                        if (nowTime - this.lastAnimTime >= this.animIntervalMs) {
                            this.lastAnimTime = nowTime;
                            for (int d = 0; d < 3; d++) {
                                this.animFrames[d] = GameUtil.randomRange(6, 8);
                            }
                        }
                        frameIdx = this.animFrames[diceIdx];
                    }
                    
                    // Bound check
                    if (frameIdx >= numDiceFrames) frameIdx = 0;
                    
                    try {
                        gfx.drawRegion(diceImage, 0, frameIdx * diceSize, diceSize, diceSize, 0, dx, 10, 0);
                    } catch (Exception e) {
                    }
                }
            }
            
            int ICON_SIZE = 40;
            int ICON_GAP = 5;
            
            // GRID_W is 3 * 40 + 2 * 5 = 130, so startX = cx - 65 and the 45-pixel column step
            // equals icon plus gap.
            int GRID_W = 3 * ICON_SIZE + 2 * ICON_GAP;
            
            int startX = cx - GRID_W/2;
            
            // Item 1, 2, 3 - Row 1
            for (int i = 0; i < 3; i++) {
                try {
                    int x = startX + (i*45);
                    
                    // Selection circle and arrow for the highlighted item
                    if (isActingPlayer() && selectedIndex == i) {
                        gfx.setColor(0x00FF00);
                        int centerX = x + ICON_SIZE/2; 
                        // The ring is centred on the slot: slotY 94 + 20 = 114. Three radii from
                        // 23 down to 21 are each plotted as 36 dots, one every 10 degrees.
                        int centerY = 114;
                        int radius = 23;
                        
                        for (int r = radius; r >= radius-2; r--) {
                            for (int angle = 0; angle < 360; angle += 10) { 
                                double rad = angle * Math.PI / 180;
                                int px = (int)(r * Math.cos(rad)) + centerX;
                                int py = (int)(r * Math.sin(rad)) + centerY;
                                if (px >= 0 && px < GameCanvas.screenWidth && py >= 0 && py < GameCanvas.screenHeight) {
                                    gfx.drawLine(px, py, px, py);
                                }
                            }
                        }
                        
                        gfx.setColor(0xFFFF00); // Yellow fill
                        // Arrow body
                        gfx.fillRect(x + 19, 138, 3, 6);
                        // Arrow head - pixel by pixel
                        int ay = 134;
                        // The arrowhead rows are 3, 5, 7 and 9 pixels wide at y 134 to 137, just
                        // under the slot's bottom edge at 133, with the 3x6 body below. It points
                        // up at the highlighted item.
                        for (int row = 1; row <= 4; row++) {
                            for (int col = centerX - row; col <= centerX + row; col++) {
                                gfx.drawLine(col, ay, col, ay);
                            }
                            ay++;
                        }
                    }
                    
                    int slotY = 66+28;
                    gfx.drawRegion(diceSlotImage, 0, i * 40, 40, 40, 0, x, slotY, 0);
                    
                    long sinceResult = System.currentTimeMillis() - this.resultTime;
                    // Three seconds after a result, each item that came up is filled green,
                    // redrawn, and labelled with how many dice show it.
                    if (this.resultShown && diceCounts[i] > 0 && sinceResult >= 3000) {
                        gfx.setColor(0x00FF00);
                        gfx.fillRect(x, slotY, 40, 40);
                        gfx.drawRegion(diceSlotImage, 0, i * 40, 40, 40, 0, x, slotY, 0);

                        Fonts.titleFont.drawString(gfx, String.valueOf(diceCounts[i]),
                                x + 20, slotY + 20,
                                Fonts.CENTER);
                    } 
                    
                    // Draw chips on this item
                    this.drawChips(gfx, x, slotY, ICON_SIZE, i);
                } catch (Exception e) {
                    
                }
            }
            
            // Item 4, 5, 6 - Row 2
            for (int i = 0; i < 3; i++) {
                int x = startX + (i*45);
                int idx = i+3;
                
                try {
                    // Selection circle and arrow for the highlighted item
                    if (isActingPlayer() && selectedIndex == idx) {
                        gfx.setColor(0x00FF00);
                        int centerX = x + ICON_SIZE/2;
                        // The second row's ring is centred at 44 + 6 + 114 = 164, which is slotY
                        // 144 + 20, matching the first row's rule.
                        int centerY = 44+6+114;
                        int radius = 23;
                        
                        for (int r = radius; r >= radius-2; r--) {
                            for (int angle = 0; angle < 360; angle += 10) { // Step 10
                                double rad = angle * Math.PI / 180; 
                                int px = (int)(r * Math.cos(rad)) + centerX;
                                int py = (int)(r * Math.sin(rad)) + centerY;
                                if (px >= 0 && px < GameCanvas.screenWidth && py >= 0 && py < GameCanvas.screenHeight) {
                                    gfx.drawLine(px, py, px, py);
                                }
                            }
                        }
                        
                        gfx.setColor(0xFFFF00); // Yellow fill
                        // Arrow body
                        gfx.fillRect(x + 19, 188, 3, 6);
                        // Arrow head - pixel by pixel
                        int ay = 184;
                        for (int row = 1; row <= 4; row++) {
                            for (int col = centerX - row; col <= centerX + row; col++) {
                                gfx.drawLine(col, ay, col, ay);
                            }
                            ay++;
                        }
                    }
                    
                    // The second row sits 50 pixels below the first (94 → 144). Its arrow at y 184
                    // to 193 likewise sits just under the slot.
                    int slotY = 94+50;
                    gfx.drawRegion(diceSlotImage, 0, idx * 40, 40, 40, 0, x, slotY, 0);
                    
                    long sinceResult = System.currentTimeMillis() - this.resultTime;
                    if (this.resultShown && diceCounts[idx] > 0 && sinceResult >= 3000) {
                        gfx.setColor(0x00FF00);
                        gfx.fillRect(x, slotY, 40, 40);
                        gfx.drawRegion(diceSlotImage, 0, idx * 40, 40, 40, 0, x, slotY, 0);

                        Fonts.titleFont.drawString(gfx, String.valueOf(diceCounts[idx]),
                                x + 20, slotY + 20,
                                Fonts.CENTER);
                    } 
                    
                    // Draw chips on this item
                    this.drawChips(gfx, x, slotY, 40, idx);
                } catch (Exception e) {
                    
                }
            }

            // Repaints the bottom band before the players are drawn, covering anything from the
            // grid or frame that reaches into it.
            gfx.setColor(0, 0x66, 0x66);
            gfx.fillRect(0, GameCanvas.screenHeight - 65, GameCanvas.screenWidth, 70);
            
            this.drawPlayers(gfx);
            
            // Draw result display
            if (this.resultShown) {
                int resultY = 50+14;
                Fonts.titleFont.drawString(gfx, "KẾT QUẢ!", GameCanvas.halfWidth, resultY, Fonts.CENTER);
                
                // Show the local player's payout
                for (int i = 0; i < players.size(); i++) {
                    PlayerData pl = (PlayerData) players.elementAt(i);
                    if (pl.activeLevel == TerrainMidlet.myInfo.activeLevel) {
                        long playerPayout = payouts[i];
                        if (playerPayout == 0) continue;
                        
                        String resultText = "";
                        if (playerPayout > 0) {
                            resultText = "Thắng: +" + payouts[i] + " xu";
                        } else {
                            resultText = "Thua: " + payouts[i] + " xu";
                        }
                        int payY = 60 + 122;
                        Fonts.font.drawString(gfx, resultText, GameCanvas.halfWidth, payY, Fonts.CENTER);
                    }
                }
                
                if (resultPending && resultTime > 0) {
                    long now = System.currentTimeMillis();
                    long remaining = resetDelayMs - (now - resultTime);
                    if (remaining > 0) {
                        // Seconds are rounded up, e.g. 2500 ms left shows 3s. Nothing is drawn
                        // before the last 3 seconds of the 6-second delay.
                        int secondsLeft = (int)(remaining / 1000) + 1;
                        if(secondsLeft<=3){
                        String resetText = "Reset sau: " + secondsLeft + "s";
                        int resetY = 70+127;
                        Fonts.font.drawString(gfx, resetText, GameCanvas.halfWidth, resetY, Fonts.CENTER);
                        }
                    }
                }
            }else{
                // Shows phaseSeconds / 60 followed by "s", i.e. "10s" with the default of 600.
                Fonts.font.drawString(gfx,"Thời gian: "+phaseSeconds/60+"s", GameCanvas.halfWidth, 31+28, Fonts.CENTER);
                if (bettingActive) {
                    String betInfo = "Giai đoạn cược - " + betSecondsLeft + "s";
                    Fonts.font.drawString(gfx, betInfo, GameCanvas.halfWidth, 46+28, Fonts.CENTER);
                } else if (rollingActive) {
                    // Until tickTimers has set a value, the transfer text starts from the full
                    // phase length rather than showing 0s.
                    if (rollSecondsLeft == 0) {
                        // With no countdown yet, the display starts from phaseSeconds / 60.
                        rollSecondsLeft = phaseSeconds / 60; // Fallback
                    }
                    String rollInfo = "Giai đoạn tả - " + rollSecondsLeft + "s";
                    if (targetPlayer >= 0 && targetPlayer < players.size()) {
                        PlayerData tp = (PlayerData) players.elementAt(targetPlayer);
                        rollInfo = "Tả cược - " + tp.name + " - " + rollSecondsLeft + "s";
                    }
                    Fonts.font.drawString(gfx, rollInfo, GameCanvas.halfWidth, 46+28, Fonts.CENTER);
                } else if (allReady && !anyNotReady) {
                    Fonts.font.drawString(gfx, "Tất cả đã sẵn sàng - Bắt đầu game!", 
                        GameCanvas.halfWidth, 61+28, Fonts.CENTER);
                }
            }
            
            // Draw transfer hint if applicable
            this.drawTransferHint(gfx, 204);
            
            // ItemListScreen2.message is drawn under the table in every phase, after the transfer
            // hint.
            Fonts.font.drawString(gfx, ItemListScreen2.message, GameCanvas.halfWidth, 102+128, Fonts.CENTER);
            
            // The table stake is shown only when it is non-zero.
            if (this.stake != 0) {
                Fonts.font.drawString(gfx, this.stake + Strings.unitSuffix(), GameCanvas.screenWidth / 2, 120+130, Fonts.CENTER_OUTLINE);
            }
            // Clears all translation and restores a full-screen clip, so the command bar and
            // labels use plain screen coordinates whatever was applied above.
            gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
            gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            
            BaseScreen.drawCommandBar(gfx);
            int softKeyOffset = 3;
            if (GameCanvas.isTouch) {
                softKeyOffset = 12;
            }
            // Soft-key labels are not drawn while a text input or scroll list is open on top of
            // the screen.
            if(GameCanvas.inputSystem!=null || GameCanvas.scrollList.active 
                    ) return;
            if (this.leftCommand != null) {
                Fonts.smallFont.drawString(gfx, leftCommand.label, 5, GameCanvas.screenHeight - Fonts.smallFont.getHeight()-softKeyOffset, Fonts.LEFT);
            }
            
            if (this.centerCommand != null) {
                Fonts.smallFont.drawString(gfx, centerCommand.label, GameCanvas.halfWidth, GameCanvas.screenHeight - Fonts.smallFont.getHeight()-softKeyOffset, Fonts.CENTER);
            }
            
            // Draw right item
            if (this.rightCommand != null) {
                Fonts.smallFont.drawString(gfx, this.rightCommand.label, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - Fonts.smallFont.getHeight()-softKeyOffset, Fonts.RIGHT);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void tick() {
       
        // Background2 advances every frame. The timers, including the post-result reset, run only
        // while a phase flag is set.
        Background2.update();    
        // Timers only run during a phase
        if (!this.betPhase && !this.rollPhase) {
            return;
        }
        
        this.tickTimers();
    }
    
    /**
     * Draw players at their seats
     * Layout 7 places every player at the first seat
     */
    public void drawPlayers(Graphics gfx) {
        // In layout 7 every seated player is drawn at slot 0. Other layouts draw seat i at
        // slotX[i] and slotY[i] for at most 8 seats.
        if (players.size() == 0) return;
        
        if (mode == 7) {
            
            for (int i = 0; i < players.size(); i++) {
            PlayerData pd = (PlayerData) players.elementAt(i);
            if (pd.activeLevel == -1) continue;

            // Odd seats face the other way, are nudged 2 pixels left instead of right, and use the
            // right-hand name font.
            boolean isOdd = i % 2 != 0;
            // Draw animation
            Actor2.drawItem(gfx, pd.typeId, 5, slotX[0] + (isOdd ? -2 : 2),
                    slotY[0] + (GameCanvas.isTouch ? 8 : 13), isOdd ? 0 : 2, pd.primaryParts);

            if (pd.icon != null) {
                gfx.drawImage(pd.icon, slotX[0] - 18, slotY[0] - (BaseScreen.barHeight - 4), 0);
            }
            drawSprite(gfx, pd.levelIndex, slotX[0], slotY[0] - 21, 3);

            // Draw name
                    if (isOdd) {
                        Fonts.rightNameFont.drawString(gfx, pd.name, slotX[0], slotY[0] + 15, Fonts.CENTER);
                    } else {
                        Fonts.leftNameFont.drawString(gfx, pd.name, slotX[0], slotY[0] + 15, Fonts.CENTER);
                    }

                    // Draw chip count
                    drawChipCount(gfx, i, slotX[0], slotY[0] + 5);
                    
                    // Draw money below name
                    drawBetAmount(gfx, pd, slotX[0], slotY[0] + 25);
                    
                    // Draw status text
                    drawStatus(gfx, pd, slotX[0], slotY[0], i);
            
        }          
        }else{
        for (int i = 0; i < 8; i++) {
            if (i >= players.size()) continue;
            PlayerData pd = (PlayerData) players.elementAt(i);
            if (pd.activeLevel == -1) continue;
            
            boolean isOdd = i % 2 != 0;
            
            {// Use slotX/slotY from BattleLobby
                int drawX = isOdd ? -2 : 2;
                Actor2.drawItem(gfx, pd.typeId, 5, slotX[i] + drawX, slotY[i] + (GameCanvas.isTouch ? 8 : 13), isOdd ? 0 : 2, pd.primaryParts);

                if (pd.icon != null) {
                    gfx.drawImage(pd.icon, slotX[i] - 18, slotY[i] - (BaseScreen.barHeight - 4), 0);
                }
                drawSprite(gfx, pd.levelIndex, slotX[i], slotY[i] - 21, 3);
                    if (rollingActive&&isTargetPlayer(i)) {
                    // Even seats use the left-hand name font unless mode is 5; odd seats and mode
                    // 5 use the right-hand font.
                    if(mode!=5&&!isOdd)
                        Fonts.leftNameFont.drawString(gfx, pd.name, slotX[i], slotY[i] + 15, Fonts.CENTER);
                    else
                        Fonts.rightNameFont.drawString(gfx, pd.name, slotX[i], slotY[i] + 15, Fonts.CENTER);
                } else {
                    if(mode!=5&&!isOdd)
                        Fonts.leftNameFont.drawString(gfx, pd.name, slotX[i], slotY[i] + 15, Fonts.CENTER);
                    else
                        Fonts.rightNameFont.drawString(gfx, pd.name, slotX[i], slotY[i] + 15, Fonts.CENTER);
                }
                    
                    // Draw chip count below name
                    drawChipCount(gfx, i, slotX[i], slotY[i] + 5);
                    
                    // Draw money below name
                    drawBetAmount(gfx, pd, slotX[i], slotY[i] + 25);
                    
                    // Draw status text
                    drawStatus(gfx, pd, slotX[i], slotY[i], i);
            }
        }   
        }
    }
    
    // ========== Additional methods ========== 
    
    /**
     * Submit the selected transfer
     */
    public void submitTransfer() {
        // Sends only when both a source and a destination are stored and the local seat itself has
        // chips on the source. Otherwise it prompts for whichever pick is missing.
        if (!rollPhase) return;
        
        int myIndex = findMyIndex();
        if (myIndex < 0) return;
        
        // Check if this is part of the transfer flow
        if (sourceIndex >= 0 && targetIndex >= 0) {
            // Check if I have bets on the source
            if (playerBets[myIndex][sourceIndex] > 0) {
                // Send transfer command
                sendTransfer(sourceIndex, targetIndex);
                // Reset transfer state
                sourceIndex = -1;
                targetIndex = -1;
                awaitingSource = true;
            }
        } else if (sourceIndex < 0) {
            GameCanvas.sendDialog("Chọn con vật nguồn trước (có cược)");
        } else if (targetIndex < 0) {
            GameCanvas.sendDialog("Chọn con vật đích để tả cược");
        }
    }
    
    /**
     * Receive time sync
     */
    public void onTimeSync(int totalTime, int remaining, long serverTime) {
        // Not used - timers are computed locally
    }
    
    /**
     * Clear all bets (reset for new round)
     */
    public void clearBets() {
        // Clear bets for all players
        for (int p = 0; p < 8; p++) {
            // Zeroes every seat's counts but leaves myBets, so callers that start a new round also
            // clear myBets, as resetGame does.
            for (int i = 0; i < 6; i++) {
                playerBets[p][i] = 0;
            }
        }
    }
    
    /**
     * Reset the game state after a round
     */
    public void resetGame() {
        // Advancing roundNo here makes every later roll and transfer request carry the next round
        // number.
        this.clearBets();
        ++this.roundNo;
        
        for (int i = 0; i < 6; i++) {
            myBets[i] = 0;
        }
        
        for (int i = 0; i < 3; i++) {
            rolledDice[i] = 0;
        }
        
        for (int i = 0; i < 6; i++) {
            diceCounts[i] = 0;
        }
        
        for (int i = 0; i < 8; i++) {
            payouts[i] = 0;
        }
        
        resultShown = false;
        betPhase = false;
        rollPhase = false;
        bettingActive = false;
        rollingActive = false;
        resultPending = false;
        myReady = 0;
        // Goes through the static instance, not this, so instance must be assigned before a reset;
        // while it is null this line throws NullPointerException.
        instance.updateSelected();
        ChatManager.getInstance().setInGame(false);
        lastResult = -1;
        targetPlayer = -1;
        sourceIndex = -1;
        targetIndex = -1;
        awaitingSource = true;
        selectedIndex = 0;
        allReady = false;
        anyNotReady = false;
        betSecondsLeft = 0;
        rollSecondsLeft = 0; 
        resultTime = 0;  
        // With phaseStartTime back at 0, the next tickTimers call restarts the betting countdown
        // from the full length.
        phaseStartTime = 0;
        lastAnimTime = 0;
        
        // Runs last, once both phase flags are false, so the idle Menu and ready/start commands
        // are rebuilt.
        updateButtons();
    }
    
    /**
     * Send my bets to server (when betting phase)
     */
    public void sendDice() {
        // Does nothing outside the betting phase. Counts are capped at 6 before they get here, so
        // each fits in a byte.
        if (!betPhase) return;
        
        byte[] bets = new byte[6];
        for (int i = 0; i < 6; i++) {
            bets[i] = (byte)myBets[i];
        }
        ChatManager.getInstance().sendBetRequest(bets);
    }
    
    /**
     * Send transfer from source item to target item
     */
    public void sendTransfer(int sourceIndex, int targetIndex) {
        if (!rollPhase) return;
        
        // Count total bets on source item from all players
        int totalBetsOnSource = 0;
        
        // The chip count sent is the total on the source item over all seated non-host players,
        // cast to a byte. If that total is zero, the player is told instead and nothing is sent.
        for (int p = 0; p < 8; p++) {
            if (p < players.size()) {
                PlayerData pl = (PlayerData) players.elementAt(p);
                if (pl.activeLevel != -1 && pl.activeLevel != ownerId) {
                    totalBetsOnSource += playerBets[p][sourceIndex];
                }
            }
        }
        
        if (totalBetsOnSource > 0) {
            // Gửi lệnh tả
            ChatManager.getInstance().sendTransferRequest(ownerId, (byte)(roundNo + 1), (byte)sourceIndex, (byte)targetIndex, (byte)totalBetsOnSource);
        } else {
            GameCanvas.sendDialog("Không có chip để tả ở " + itemNames[sourceIndex] + "!");
        }
    }

    public void setDurationMinutes(int minutes) {
        // Stored in seconds, but tickTimers and paint divide by 60, so the countdown shows the
        // minutes value as seconds, e.g. 2 gives "2s".
        this.phaseSeconds = minutes * 60;
    }
    
    // Receive payouts from server
    public void setPayouts(long[] payoutArray) {
        // Copies at most 8 entries; extra entries are ignored, and a shorter array leaves the
        // remaining seats' payouts unchanged.
        for (int i = 0; i < 8 && i < payoutArray.length; i++) {
            payouts[i] = payoutArray[i];
        }
    }

    
    /**
     * Receive roll result
     */
    public void onDiceResult(int d1, int d2, int d3) {
        // Each value is used as an item index by countDice, so it must be 0..5. Setting resultTime
        // starts both the 3-second reveal in paint and the 6-second reset in tickTimers.
        rolledDice[0] = d1;
        rolledDice[1] = d2;
        rolledDice[2] = d3;
        
        resultShown = true;
        this.countDice();
        
        resultTime = System.currentTimeMillis();
        resultPending = true;
    }
    
    /**
     * Move all bets on the source item to the destination item of the given player
     * 
     * Param: player - index of the player receiving the bets
     *        source - source item index
     *        dest - destination item index
     *        amount - number of chips requested
     */
    public void transferChips(int player, int source, int dest, int amount) {
        // Invalid seat or item indexes end the call silently. The chip total is then checked, and
        // an empty source is reported to the player instead of moved.
        if (player < 0 || player >= 8) return;
        if (source < 0 || source >= 6 || dest < 0 || dest >= 6) return;
        
        // Count bets on source from all players
        int totalSourceBets = 0;
        for (int p = 0; p < 8; p++) {
            if (p < players.size()) {
                PlayerData pl = (PlayerData) players.elementAt(p);
                if (pl.activeLevel != -1 && pl.activeLevel != ownerId) {
                    totalSourceBets += playerBets[p][source];
                }
            }
        }
        
        if (totalSourceBets <= 0) {
            GameCanvas.sendDialog("Không có chip để tả ở " + itemNames[source]);
            return;
        }
        
        Math.min(totalSourceBets, amount);
        
        // Move bets from all source players to the destination
        for (int p = 0; p < 8; p++) {
            if (p < players.size()) {
                PlayerData pl = (PlayerData) players.elementAt(p);
                if (pl.activeLevel != -1 && pl.activeLevel != ownerId) {
                    int sourceBet = playerBets[p][source];
                    if (sourceBet > 0) {
                        playerBets[p][source] = 0;  // Clear from source
                        playerBets[player][dest] += sourceBet;  // Add to destination for player
                    }
                }
            }
        }
        
        // The message reports the full source total, and the receiving seat is named only if it is
        // within players. sendDice sends only while betPhase is true, so during a transfer phase
        // this sends nothing.
        if (player < players.size()) {
            PlayerData pd = (PlayerData) players.elementAt(player);
            GameCanvas.sendDialog(pd.name + " tả " + totalSourceBets + " chip từ " + itemNames[source] + " sang " + itemNames[dest]);
            this.sendDice();
        }
    }
}
