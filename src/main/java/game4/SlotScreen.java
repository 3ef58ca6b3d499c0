/*
 * Runs a ten-slot carousel. onEnter builds an ItemFactory for each slot from five of the player's
 * equipment values; left and right input moves selectedIndex with wrap-around and re-places the
 * two slots on the incoming side. update slides every slotX toward centerX by half the gap per
 * frame and flags settled once the selection is centered; paint then draws the slots and, when
 * settled, the stats panel. Per-slot flags and counts sit in static arrays shared by all
 * instances, and confirmChoice stores the chosen factory into the player data.
 */
package game4;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class SlotScreen extends BaseScreen {
    public static SlotScreen instance;
    
    /**
     * Built once at class load; row 0 gets the base cost appended, rows 1 and 2 are followed by
     * bars.
     */
    private static String[] headers = {
        Strings.baseCostLabel() + "          ",
        Strings.rollBonusLabel() + "   ", 
        Strings.bulletStatLabel() + "  "
    };
    /**
     * Per slot: base cost, roll bonus and bullet stat, filled by the constructor.
     */
    private static int[][] slotStats = new int[10][];
    /**
     * Static, so the selection carries over between instances; starts on slot 2.
     */
    public static int selectedIndex = 2;
    public static int slotLimit = 3;
    private boolean settled;
    
    public static byte[] slotLocked = new byte[10];
    public static int[] slotCurrent = new int[10];
    public static int[] slotCounts = new int[10];

    public BaseScreen previousScreen;
    private int slotSpacing = GameCanvas.wdith/2 - 50;
    private int slotCount = 10;
    private ItemFactory[] slots = new ItemFactory[10];
    private int[] slotX;
    private int centerX;

    private static v slotIcon = GameplayScreen.slotMarker;

    public static byte[] rollBonuses;
    public static byte[] baseCosts;

    /**
     * Wraps over slotCount: nextIndex(9) is 0 and prevIndex(0) is 9.
     */
    private int nextIndex(int i) {
        int n = i + 1;
        return n > slotCount - 1 ? 0 : n;
    }

    private int prevIndex(int i) {
        int p = i - 1;
        return p < 0 ? slotCount - 1 : p;
    }

    @Override
    public final void onEnter(BaseScreen prev) {
        this.previousScreen = prev;
        GameCanvas.overlayItems.removeAllElements();
        GameCanvas.overlayCursor.index = 0;
        PlayerData data = TerrainMidlet.myInfo;
        for (short slot = 0; slot < 10; slot++) {
            boolean vip = TerrainMidlet.isVip[slot];
            // Each of the five rows is (slot, part 0-4, value); the value comes from vipEquipment
            // when isVip flags that slot, else from equipment, narrowed to short.
            short[][] entries = new short[5][3];
            entries[0][0] = slot; entries[0][1] = 0; entries[0][2] = (short) (vip ? data.vipEquipment[slot][0] : data.equipment[slot][0]);
            entries[1][0] = slot; entries[1][1] = 1; entries[1][2] = (short) (vip ? data.vipEquipment[slot][1] : data.equipment[slot][1]);
            entries[2][0] = slot; entries[2][1] = 2; entries[2][2] = (short) (vip ? data.vipEquipment[slot][2] : data.equipment[slot][2]);
            entries[3][0] = slot; entries[3][1] = 3; entries[3][2] = (short) (vip ? data.vipEquipment[slot][3] : data.equipment[slot][3]);
            entries[4][0] = slot; entries[4][1] = 4; entries[4][2] = (short) (vip ? data.vipEquipment[slot][4] : data.equipment[slot][4]);
            slots[slot] = new ItemFactory(entries);
        }
        updateButtons();
        super.show();
    }

    @Override
    public final void handleInput() {
        if (GameCanvas.inputKey[4]) {
            // The two slots before the new selection are placed one and two spacings left of it,
            // so wrapped slots enter from the side of travel: from slot 0, slot 9 is selected and
            // slots 8 and 7 line up left of it.
            selectedIndex = prevIndex(selectedIndex);
            int prevIdx = prevIndex(selectedIndex);
            int prevPrevIdx = prevIndex(prevIdx);
            slotX[prevIdx] = slotX[selectedIndex] - slotSpacing;
            slotX[prevPrevIdx] = slotX[selectedIndex] - slotSpacing * 2;
            updateButtons();
        }
        if (GameCanvas.inputKey[6]) {
            selectedIndex = nextIndex(selectedIndex);
            int nextIdx = nextIndex(selectedIndex);
            int nextNextIdx = nextIndex(nextIdx);
            slotX[nextIdx] = slotX[selectedIndex] + slotSpacing;
            slotX[nextNextIdx] = slotX[selectedIndex] + slotSpacing * 2;
            updateButtons();
        }
        // With width 240 the zones span x 0-90 and 150-240, with the 60 px middle strip at 90-150,
        // all above the command bar.
        if (GameCanvas.onClick) {
            // left part of the screen: previous slot
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith/2-30, GameCanvas.hieght - commandBarHeight)) {
                selectedIndex = prevIndex(selectedIndex);
                int prevIdx2 = prevIndex(selectedIndex);
                int prevPrevIdx2 = prevIndex(prevIdx2);
                slotX[prevIdx2] = slotX[selectedIndex] - slotSpacing;
                slotX[prevPrevIdx2] = slotX[selectedIndex] - slotSpacing * 2;
                updateButtons();
            }
            // right part of the screen: next slot
            if (GameCanvas.checkClick(GameCanvas.wdith /2 + 30, 0, GameCanvas.wdith /2 - 30, GameCanvas.hieght - commandBarHeight)) {
                selectedIndex = nextIndex(selectedIndex);
                int nextIdx2 = nextIndex(selectedIndex);
                int nextNextIdx2 = nextIndex(nextIdx2);
                slotX[nextIdx2] = slotX[selectedIndex] + slotSpacing;
                slotX[nextNextIdx2] = slotX[selectedIndex] + slotSpacing * 2;
                updateButtons();
            }
            // middle strip: triggers the center command
            if (GameCanvas.checkClick(GameCanvas.wdith /2 - 30, 0, 60, GameCanvas.hieght - commandBarHeight)) {
                // updateButtons, run from onEnter and after each move, always assigns
                // centerCommand, so it is set here once onEnter has run.
                centerCommand.action.run();
            }
        }
        super.handleInput();
        finishInput();
    }

    @Override
    public final void paint(q g) {
        Backdrop.draw(g);
        Effects.draw(g);
        int centerY = GameCanvas.hieght >> 1;
        TextRenderer.titleFont.drawText(g, RoomScreen.characterNames[selectedIndex], GameCanvas.wdith /2, centerY - 62, 2);
        for (int i = 0; i < slotCount; i++) {
            slots[i].paint(g, 0, 0, slotX[i], centerY - 11);
            if (slotLocked[i] == 0) {
                g.d(slotIcon, slotX[i], centerY - 6, 17);
                if (selectedIndex == i) {
                    // For an unlocked selected slot the line reads current, dash, count; a count
                    // of -1 leaves nothing after the dash.
                    String cur = slotCurrent[selectedIndex] + Strings.currentSuffix();
                    String max = slotCounts[selectedIndex] + Strings.countSuffix();
                    if (slotCounts[selectedIndex] == -1) max = "";
                    TextRenderer.normalFont.drawText(g, cur + "-" + max, slotX[i], centerY + 19, 2);
                    // Clearing settled here hides the stats panel while the selected slot is
                    // unlocked, so it shows only for a locked slot that has reached the center.
                    settled = false;
                }
            }
        }
        if (settled) {
            int cx = GameCanvas.wdith /2;
            TextRenderer.normalFont.drawText(g, headers[0] + slotStats[selectedIndex][0], cx - 60, centerY + 16, 0);
            TextRenderer.normalFont.drawText(g, headers[1], cx - 60, centerY + 30, 0);
            TextRenderer.normalFont.drawText(g, headers[2], cx - 60, centerY + 44, 0);
            g.u(0);
            g.l(cx + 10, centerY + 34, 50, 10);
            g.l(cx + 10, centerY + 48, 50, 10);
            g.u(0x4a4a4a);
            g.l(cx + 12, centerY + 36, 46, 6);
            g.l(cx + 12, centerY + 50, 46, 6);
            g.u(0xff7600);
            // Fill widths scale each stat to the 46 used above: a roll bonus of 14 gives 14*46/35
            // = 18, a bullet stat of 100 gives all 46; integer division rounds down.
            g.l(cx + 12, centerY + 36, slotStats[selectedIndex][1] * 46 / 35, 6);
            g.l(cx + 12, centerY + 50, slotStats[selectedIndex][2] * 46 / 100, 6);
        }
        g.u(16777215);
        super.paint(g);
    }

    @Override
    public final void update() {
        Effects.update();
        settled = false;
        // Half the gap, at least 1, is applied to every slot so spacing is kept. A gap of 100
        // closes as 50, 25, 12, 6, 3, 2, 1, 1; for negative gaps the shift rounds away from zero,
        // so -3 moves 2 then 1, and no step overshoots.
        int dist = Math.abs((centerX - slotX[selectedIndex]) >> 1);
        if (dist < 1) dist = 1;
        if (slotX[selectedIndex] < centerX) {
            for (int i = 0; i < slotCount; i++) slotX[i] += dist;
        } else if (slotX[selectedIndex] > centerX) {
            for (int i = 0; i < slotCount; i++) slotX[i] -= dist;
        } else {
            settled = true;
        }
    }

    protected final void goBack() {
        previousScreen.show();
    }

    public final void updateButtons() {
        if (slotLocked[selectedIndex] == 0) {
            MenuItem2 buy = new MenuItem2(Strings.confirmLabel(), new ConfirmAction());
            MenuItem2 cancel = new MenuItem2(Strings.cancelLabel(), new CancelAction());
            MenuItem2 eq = new MenuItem2(Strings.selectLabel(), new ChoiceAction(buy, cancel));
            // An unlocked slot with count -1 confirms directly; other unlocked slots get a select
            // step offering confirm and cancel; a locked slot gets select with CloseAction.
            if (slotCounts[selectedIndex] == -1) {
                centerCommand = buy;
            } else {
                centerCommand = eq;
            }
        } else {
            centerCommand = new MenuItem2(Strings.selectLabel(), new CloseAction());
        }
    }

    public final void confirmChoice() {
        // The isVip check uses the player's characterIndex, not selectedIndex, to pick equipSet or
        // vipEquipSet.
        if (!TerrainMidlet.isVip[TerrainMidlet.myInfo.characterIndex]) {
            TerrainMidlet.myInfo.equipSet = slots[selectedIndex];
        } else {
            TerrainMidlet.myInfo.vipEquipSet = slots[selectedIndex];
        }
        previousScreen.show();
    }

    public SlotScreen() {
        // baseCosts, rollBonuses and Bullet.cachedData must be filled before construction; slot 9
        // takes 0 for its bullet stat.
        slotStats[0] = new int[]{ baseCosts[0], rollBonuses[0], Bullet.cachedData[0] };
        slotStats[1] = new int[]{ baseCosts[1], rollBonuses[1], Bullet.cachedData[1] };
        slotStats[2] = new int[]{ baseCosts[2], rollBonuses[2], Bullet.cachedData[2] };
        slotStats[3] = new int[]{ baseCosts[3], rollBonuses[3], Bullet.cachedData[3] };
        slotStats[4] = new int[]{ baseCosts[4], rollBonuses[4], Bullet.cachedData[4] };
        slotStats[5] = new int[]{ baseCosts[5], rollBonuses[5], Bullet.cachedData[5] };
        slotStats[6] = new int[]{ baseCosts[6], rollBonuses[6], Bullet.cachedData[6] };
        slotStats[7] = new int[]{ baseCosts[7], rollBonuses[7], Bullet.cachedData[7] };
        slotStats[8] = new int[]{ baseCosts[8], rollBonuses[8], Bullet.cachedData[8] };
        slotStats[9] = new int[]{ baseCosts[9], rollBonuses[9], 0 };
        leftCommand = new MenuItem2(Strings.buyLabel(), new BuyAction(this));
        // Field initializers have already set slotSpacing and slotCount. With width 240: spacing
        // 70 and startX = 120 - 94*10/2 = -350, so slots start at -350, -280 and so on, and update
        // slides them until the selected one reaches centerX 120.
        int startX = (GameCanvas.wdith >> 1) - ((slotSpacing + 24) * slotCount) / 2;
        slotX = new int[slotCount];
        for (int i = 0; i < slotCount; i++) slotX[i] = startX + i * slotSpacing;
        centerX = GameCanvas.wdith >> 1;
    }
}
