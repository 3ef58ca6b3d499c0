/*
 * Shows a carousel of ten equipment slots. The constructor builds a cost, rate and percent triple
 * per slot from costTable, rateTable and CharacterStats.percentTable, so those tables must be
 * filled first, and it lays out slotX. enter builds one ItemRegistry per slot from the player's
 * equipment, update changes selectedSlot by key or tap, layout slides all slots toward targetX
 * each frame, and paint draws the slots with either a price label or stat bars. updateButtons
 * chooses the center command, and confirmSlot stores the chosen registry on the player.
 */
package game3;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class SlotSelectScreen extends BaseScreen {

    public SlotSelectScreen() {
        // Each row holds cost, rate and percent for one slot; slot 9 gets a percent of 0.
        stats[0] = new int[]{costTable[0],
                    rateTable[0], CharacterStats.percentTable[0]};
        stats[1] = new int[]{costTable[1],
                    rateTable[1], CharacterStats.percentTable[1]};
        stats[2] = new int[]{costTable[2],
                    rateTable[2], CharacterStats.percentTable[2]};
        stats[3] = new int[]{costTable[3],
                    rateTable[3], CharacterStats.percentTable[3]};
        stats[4] = new int[]{costTable[4], rateTable[4],
            CharacterStats.percentTable[4]};
        stats[5] = new int[]{costTable[5], rateTable[5],
            CharacterStats.percentTable[5]};
        stats[6] = new int[]{costTable[6],
                    rateTable[6],
                    CharacterStats.percentTable[6]};
        stats[7] = new int[]{costTable[7], rateTable[7],
            CharacterStats.percentTable[7]};
        stats[8] = new int[]{costTable[8], rateTable[8],
            CharacterStats.percentTable[8]};
        stats[9] = new int[]{costTable[9], rateTable[9],
            0};
        super.rightCommand = new MenuItem(Strings.upgradeLabel(), new UpgradeAction(this));
        int centerX = GameCanvas.wdith >> 1;
        // Example: width 240 gives centerX 120 and slotSpacing 70, and 10*94/2 is 470, so left is
        // -350. The slots then sit at -350, -280 and so on up to 280 until layout slides them.
        int left = ((centerX) - (slotCount * (slotSpacing + 24) / 2));
        slotX = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slotX[i] = left + (slotSpacing * i);
        }
        // The selected slot is slid toward the horizontal centre of the screen.
        targetX = (GameCanvas.wdith >> 1);
    }
    public static final int MAX_LEVEL = 10;
    private static String[] labels =
        {Strings.costStatLabel() + "          ", Strings.rateStatLabel() + "   ",
        Strings.percentStatLabel() + "  "};
    /**
     * This is read once at class initialization, so later changes to GameplayScreen.lockImage are
     * not seen here.
     */
    private static v icon = GameplayScreen.lockImage;
    /**
     * Being static, the selection persists when a new instance is created.
     */
    public static int selectedSlot = 2;
    public static int altSlot = 3;
    private static int[][] stats = new int[MAX_LEVEL][];

    public static byte[] rateTable;
    public static byte[] costTable;
    public static byte[] lockState = new byte[MAX_LEVEL];

    public static int[] values = new int[MAX_LEVEL];
    public static int[] amounts = new int[MAX_LEVEL];

    /**
     * This is set from the screen width before the constructor body runs; width 240 gives 70.
     */
    private int slotSpacing = (GameCanvas.wdith / 2) - 50;

    private BaseScreen parent;
    private int slotCount = MAX_LEVEL;

    private ItemRegistry[] slots = new ItemRegistry[slotCount];
    private int[] slotX;
    private int targetX;
    private boolean showStats = false;
    private int nextIndex(int idx) {
        // Wraps 9 to 0.
        return (idx + 1) > (slotCount - 1) ? 0 : idx + 1;
    }

    private int prevIndex(int idx) {
        // Wraps 0 to 9.
        return (idx - 1) < 0 ? (slotCount - 1) : idx - 1;
    }

    public static SlotSelectScreen instance;

    @Override
    public final void enter(BaseScreen back) {
        parent = back;
        GameCanvas.popupList.removeAllElements();
        GameCanvas.popupScroll.offset = 0;
        PlayerInfo me = TerrainMidlet.myInfo;
        // Slot i gets five rows of {i, column, value}. isVip[i] chooses vipEquipment or equipment,
        // so all three arrays need at least ten entries.
        for (short i = 0; i < slotCount; i++) {
            boolean useVip = TerrainMidlet.isVip[i];
            this.slots[i] = new ItemRegistry(
                    new short[][]{
                        new short[]{i, 0, (short) (useVip ? me.vipEquipment[i][0] : me.equipment[i][0])},
                        new short[]{i, 1, (short) (useVip ? me.vipEquipment[i][1] : me.equipment[i][1])},
                        new short[]{i, 2, (short) (useVip ? me.vipEquipment[i][2] : me.equipment[i][2])},
                        new short[]{i, 3, (short) (useVip ? me.vipEquipment[i][3] : me.equipment[i][3])},
                        new short[]{i, 4, (short) (useVip ? me.vipEquipment[i][4] : me.equipment[i][4])},
                    });
        }
        updateButtons();
        show();
    }
    @Override
    public final void update() {
        if (GameCanvas.inputKey[4]) {
            selectedSlot = prevIndex(selectedSlot);
            // Only the two slots left of the new selection are placed next to it. A slot wrapped
            // around from the far end, for example slot 9 when moving left from 0, therefore jumps
            // beside it instead of sliding across the screen.
            slotX[prevIndex(selectedSlot)] = (slotX[selectedSlot] - slotSpacing);
            slotX[prevIndex(prevIndex(selectedSlot))] = (slotX[selectedSlot] - (slotSpacing << 1));
            updateButtons();
        }
        if (GameCanvas.inputKey[6]) {
            selectedSlot = nextIndex(selectedSlot);
            slotX[nextIndex(selectedSlot)] = (slotX[selectedSlot] + slotSpacing);
            slotX[nextIndex(nextIndex(selectedSlot))] = (slotX[selectedSlot] + (slotSpacing << 1));
            updateButtons();
        }
        // There are three tap zones above the command bar: the left strip up to width/2-30 steps
        // back, the strip from width/2+30 steps forward, and the middle 60 pixels run the center
        // command.
        if (GameCanvas.onClick) {
            if (GameCanvas.checkClick(0, 0, (GameCanvas.wdith / 2) - 30,
                    GameCanvas.hieght - commandBarHeight)) {
                selectedSlot = prevIndex(selectedSlot);
                slotX[prevIndex(selectedSlot)] =
                        (slotX[selectedSlot] - slotSpacing);
                slotX[prevIndex(prevIndex(selectedSlot))] =
                        (slotX[selectedSlot] - (slotSpacing << 1));
                updateButtons();
            }
            if (GameCanvas.checkClick(((GameCanvas.wdith / 2) + 30),
                    0,
                    ((GameCanvas.wdith / 2) - 30),
                    GameCanvas.hieght - commandBarHeight)) {
                selectedSlot = nextIndex(selectedSlot);
                slotX[nextIndex(selectedSlot)] =
                        (slotX[selectedSlot] + slotSpacing);
                slotX[nextIndex(nextIndex(selectedSlot))] =
                        (slotX[selectedSlot] + (slotSpacing << 1));
                updateButtons();
            }
            if (GameCanvas.checkClick((GameCanvas.wdith / 2) - 30,
                    0, 30 + 30, GameCanvas.hieght - commandBarHeight)) {
                centerCommand.action.run();
            }
        }
        super.update();
        afterUpdate();
    }

    @Override
    public final void paint(q g) {
        Background.draw(g);
        DarkFilter.draw(g);
        int centerY = GameCanvas.hieght >> 1;
        Fonts.titleFont.drawString(g, CharacterInfo.characterNames[selectedSlot], GameCanvas.wdith / 2,
                centerY - 62, 2);
        int top = centerY - 11;
        for (int i = 0; i < slotCount; i++) {
            slots[i].draw(g, 0, 0, slotX[i], top);
            // Only slots with lockState 0 get the icon. Only the selected one gets a price label,
            // with the quantity hidden when amounts is -1; for example value 500 and amount -1
            // show "500" plus the unit, then "-".
            if (lockState[i] == 0) {
                g.d(icon, slotX[i], centerY - 6, 17);
                if (selectedSlot == i) {
                    String price = values[selectedSlot] + Strings.valueUnit();
                    String quant =
                            amounts[selectedSlot] +
                            Strings.amountUnit();
                    if (amounts[selectedSlot] == -1) {
                        quant = "";
                    }
                    Fonts.normalFont.drawString(g,
                            price + "-" + quant,
                            slotX[i],
                            centerY + 19,
                            2);
                    // This hides the stat panel for this frame so it does not overlap the price
                    // label. layout sets the flag again on the next frame.
                    showStats = false;
                }
            }
        }
        if (showStats) {
            int leftX = (GameCanvas.wdith / 2) - 60;
            Fonts.normalFont.drawString(g, labels[0] + stats[selectedSlot][0], leftX,
                    centerY + 16, 0);
            Fonts.normalFont.drawString(g, labels[1], leftX,
                    centerY + 30, 0);
            Fonts.normalFont.drawString(g, labels[2], leftX,
                    centerY + 44, 0);
            g.u(0);
            g.l((GameCanvas.wdith / 2) + 10,
                    centerY + 34, 50, 10);
            g.l((GameCanvas.wdith / 2) + 10,
                    centerY + 48, 50, 10);
            g.u(0x4A4A4A);
            g.l((GameCanvas.wdith / 2) + 12,
                    centerY + 36, 46, 6);
            g.l((GameCanvas.wdith / 2) + 12,
                    centerY + 50, 46, 6);
            g.u(0xFF7600);
            // The rate bar is full at 35 and the percent bar is full at 100. Example: rate 14
            // gives 46*14/35 = 18 pixels, and percent 50 gives 23.
            g.l((GameCanvas.wdith / 2) + 12,
                    centerY + 36,
                    (46 * stats[selectedSlot][1]) / 35, 6);
            g.l((GameCanvas.wdith / 2) + 12,
                    centerY + 50,
                    (46 * stats[selectedSlot][2]) / 100, 6);
        }
        g.u(0xffffff);
        super.paint(g);
    }

    @Override
    public final void layout() {
        DarkFilter.update();
        showStats = false;
        int deltaX = targetX - slotX[selectedSlot];
        // Each frame moves half the remaining distance, at least 1 pixel. A gap of 100 closes in
        // steps of 50, 25, 12, 6, 3, 2, 1 and 1.
        int speed = Math.max(Math.abs(deltaX >> 1), 1);
        if (slotX[selectedSlot] < targetX) {
            for (int i = 0; i < slotCount; i++) {
                slotX[i] += speed;
            }
        } else if (slotX[selectedSlot] > targetX) {
            for (int i = 0; i < slotCount; i++) {
                slotX[i] -= speed;
            }
        } else {
            // Stats appear only once the selected slot sits exactly on targetX.
            showStats = true;
        }
    }
    protected final void goBack() {
        this.parent.show();
    }

    public final void updateButtons() {
        if (lockState[selectedSlot] == 0) {
            MenuItem buy = new MenuItem(Strings.firstPriceLabel(), new FirstPriceAction());
            MenuItem upgrade = new MenuItem(Strings.secondPriceLabel(), new SecondPriceAction());
            MenuItem menu = new MenuItem(Strings.chooseLabel(), new ChooseAction(buy, upgrade));
            // When the amount is -1, the first-price command is used directly. Otherwise a choose
            // menu offers both price options.
            centerCommand = amounts[selectedSlot] == -1 ? buy : menu;
        } else {
            centerCommand = new MenuItem(Strings.chooseLabel(), new ConfirmSlotAction());
        }
    }

    public final void confirmSlot() {
        boolean[] isVip = TerrainMidlet.isVip;
        PlayerInfo me = TerrainMidlet.myInfo;
        // Which set is replaced depends on isVip for the player's characterIndex, not on the
        // selected slot.
        if (!isVip[me.characterIndex]) {
            me.equippedSet = slots[selectedSlot];
        } else {
            me.vipEquippedSet = slots[selectedSlot];
        }
        parent.show();
    }
}
