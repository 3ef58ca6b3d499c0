/*
 * Runs a horizontal carousel of ten character avatars built from the player's equipment. Keys or
 * taps on either side move the selection and place its two next neighbors beside it. layout then
 * slides every slot by half the remaining gap until the selected one reaches screen center, and
 * only after that, for a slot whose slotLocked entry is nonzero, does paint show its stats.
 * rebuildButtons sets the center command from the selected slot's slotLocked entry and prices, and
 * confirmSelection stores the chosen avatar for the player's current character. dataA, dataB and
 * PathFinder.dataBuffer must be filled before construction.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class SlotSelectScreen
        extends GameScreen {
    public static SlotSelectScreen instance;
    public static byte[] dataA;
    public static byte[] dataB;
    public GameScreen previousScreen;
    /**
     * Distance between neighboring slots, half the width less 50: 70 at width 240.
     */
    private int slotSpacing = GameCanvas.wdith / 2 - 50;
    private int visibleSlots = 10;

    /**
     * One avatar per character; all ten are rebuilt on every onEnter.
     */
    private AvatarImage[] slots = new AvatarImage[10];
    private int[] slotX;
    private int centerX;
    /**
     * True only in frames where the selected slot sits at center and its slotLocked entry is
     * nonzero; paint shows the stat panel only then.
     */
    private boolean fullyScrolled;
    private static String[] labels = {Strings.primaryStatLabel() + "          ", Strings.secondaryStatLabel() + "   ", Strings.tertiaryStatLabel() + "  "};
    /**
     * Per character: the dataB value, the dataA value and the PathFinder.dataBuffer value;
     * character 9 gets 0 as its third.
     */
    private static int[][] statTable = new int[10][];
    /**
     * Static, so the selection carries over between instances; it starts at the third character.
     */
    public static int selectedIndex = 2;
    public static int slotCount = 3;
    /**
     * A zero entry makes paint draw slotIcon and prices for that slot, and makes rebuildButtons
     * offer payment commands.
     */
    public static byte[] slotLocked = new byte[10];
    public static int[] slotValuesA = new int[10];
    public static int[] slotValuesB = new int[10];
    private static v slotIcon = BattleScreen.lockIcon;

    private int nextIndex(int index) {
        index += 1;
        // Wraps within the ten slots: 9 goes to 0.
        return index > visibleSlots - 1 ? 0 : index;
    }

    private int prevIndex(int index) {
        index += -1;
        // Wraps the other way: 0 goes to 9.
        return index < 0 ? visibleSlots - 1 : index;
    }

    public SlotSelectScreen() {
        // Needs dataB and dataA with at least ten entries and PathFinder.dataBuffer with at least
        // nine.
        statTable[0] = new int[]{dataB[0], dataA[0], PathFinder.dataBuffer[0]};
        statTable[1] = new int[]{dataB[1], dataA[1], PathFinder.dataBuffer[1]};
        statTable[2] = new int[]{dataB[2], dataA[2], PathFinder.dataBuffer[2]};
        statTable[3] = new int[]{dataB[3], dataA[3], PathFinder.dataBuffer[3]};
        statTable[4] = new int[]{dataB[4], dataA[4], PathFinder.dataBuffer[4]};
        statTable[5] = new int[]{dataB[5], dataA[5], PathFinder.dataBuffer[5]};
        statTable[6] = new int[]{dataB[6], dataA[6], PathFinder.dataBuffer[6]};
        statTable[7] = new int[]{dataB[7], dataA[7], PathFinder.dataBuffer[7]};
        statTable[8] = new int[]{dataB[8], dataA[8], PathFinder.dataBuffer[8]};
        statTable[9] = new int[]{dataB[9], dataA[9], 0};
        this.rightCommand = new MenuItem(Strings.upgradeLabel(), new UpgradeAction(this));
        // Start positions begin left of center by half of ten times (spacing + 24). At width 240,
        // startX is 120 - 470 = -350, so slot k starts at -350 + 70k and layout slides the row
        // toward center.
        int startX = (GameCanvas.wdith  >> 1) - (visibleSlots * (slotSpacing + 24) / 2);
        slotX = new int[visibleSlots];

        for (int slot = 0; slot < visibleSlots; ++slot) {
            slotX[slot] = slot * slotSpacing + startX;
        }

        centerX = GameCanvas.wdith  >> 1;
    }

    @Override
    public final void onEnter(GameScreen previousScreen) {
        this.previousScreen = previousScreen;
        // Queued effects are dropped and the scroller offset is reset before the avatars are
        // built.
        GameCanvas.effectQueue.removeAllElements();
        GameCanvas.scroller.offset = 0;
        PlayerInfo info = TerrainMidlet.myInfo;

        for (short character = 0; character < 10; ++character) {
            boolean vip = TerrainMidlet.isVip[character];
            // Each avatar takes five parts of that character, with the part ids read from
            // vipEquipment when the character is VIP and from equipment otherwise.
            slots[character] = new AvatarImage(
                    new short[][]{
                            new short[]{(short) character, 0, (short) (vip ? info.vipEquipment[character][0] : info.equipment[character][0])},
                            new short[]{(short) character, 1, (short) (vip ? info.vipEquipment[character][1] : info.equipment[character][1])},
                            new short[]{(short) character, 2, (short) (vip ? info.vipEquipment[character][2] : info.equipment[character][2])},
                            new short[]{(short) character, 3, (short) (vip ? info.vipEquipment[character][3] : info.equipment[character][3])},
                            new short[]{(short) character, 4, (short) (vip ? info.vipEquipment[character][4] : info.equipment[character][4])}
                    });
        }
        rebuildButtons();
        super.show();
    }

    @Override
    public final void update() {
        if (GameCanvas.inputKey[4]) {
            selectedIndex = prevIndex(selectedIndex);
            // The two slots left of the new selection are placed one and two spacings from it, so
            // a wrap keeps them adjacent: moving from 1 to 0 puts 9 and 8 just left of 0.
            slotX[prevIndex(selectedIndex)] = slotX[selectedIndex] - slotSpacing;
            slotX[prevIndex(prevIndex(selectedIndex))] = slotX[selectedIndex] - (slotSpacing << 1);
            rebuildButtons();
        }

        if (GameCanvas.inputKey[6]) {
            selectedIndex = nextIndex(selectedIndex);
            // Mirrors the left move: going from 8 to 9 puts slots 0 and 1 one and two spacings
            // right of 9.
            slotX[nextIndex(selectedIndex)] = slotX[selectedIndex] + slotSpacing;
            slotX[nextIndex(nextIndex(selectedIndex))] = slotX[selectedIndex] + (slotSpacing << 1);
            rebuildButtons();
        }

        if (GameCanvas.onClick) {
            // Taps above the command bar split into a left zone, a right zone and a 60-pixel
            // center strip. The strip runs the center command, which rebuildButtons sets in every
            // branch.
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith / 2 - 30, GameCanvas.hieght  - commandBarHeight)) {
                selectedIndex = prevIndex(selectedIndex);
                slotX[prevIndex(selectedIndex)] = slotX[selectedIndex] - slotSpacing;
                slotX[prevIndex(prevIndex(selectedIndex))] = slotX[selectedIndex] - (slotSpacing << 1);
                rebuildButtons();
            }
            if (GameCanvas.checkClick(GameCanvas.wdith / 2 + 30, 0, GameCanvas.wdith / 2 - 30, GameCanvas.hieght  - commandBarHeight)) {
                selectedIndex = nextIndex(selectedIndex);
                slotX[nextIndex(selectedIndex)] = slotX[selectedIndex] + slotSpacing;
                slotX[nextIndex(nextIndex(selectedIndex))] = slotX[selectedIndex] + (slotSpacing << 1);
                rebuildButtons();
            }
            if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, GameCanvas.hieght  - commandBarHeight)) {
                centerCommand.action.run();
            }
        }

        // Keys are reset only after the base update has seen them.
        super.update();
        GameScreen.resetKeys();
    }

    @Override
    public final void paint(q graphics) {
        Background.paint(graphics);
        EffectManager.draw(graphics);
        int centerY = GameCanvas.hieght  >> 1;
        // The selected character's name is drawn 62 pixels above the vertical center.
        Fonts.titleFont.drawString(graphics, CharacterSelectScreen.characterNames[selectedIndex], GameCanvas.wdith  / 2, centerY - 62, 2);

        for (int slot = 0; slot < visibleSlots; ++slot) {
            slots[slot].draw(graphics, 0, 0, slotX[slot], centerY - 11);
            // For a zero entry the icon is drawn, and on the selected slot the prices too; a
            // second price of -1 is left out. Clearing fullyScrolled here hides the stat panel for
            // that slot.
            if (slotLocked[slot] == 0) {
                graphics.d(slotIcon, slotX[slot], centerY - 6, 17);
                if (selectedIndex == slot) {
                    String primaryPrice = slotValuesA[selectedIndex] + Strings.primaryPriceUnit();
                    String secondaryPrice = slotValuesB[selectedIndex] + Strings.secondaryPriceUnit();
                    if (slotValuesB[selectedIndex] == -1) {
                        secondaryPrice = "";
                    }

                    Fonts.textFont.drawString(graphics, primaryPrice + "-" + secondaryPrice, slotX[slot], centerY + 19, 2);
                    fullyScrolled = false;
                }
            }
        }

        // The first label shows stat 0 as text. The bars scale stat 1 against 35 and stat 2
        // against 100 over 46 pixels, so a stat 1 of 14 gives 18.
        if (fullyScrolled) {
            Fonts.textFont.drawString(graphics, labels[0] + statTable[selectedIndex][0], GameCanvas.wdith  / 2 - 60, centerY + 16, 0);
            Fonts.textFont.drawString(graphics, labels[1], GameCanvas.wdith  / 2 - 60, centerY + 30, 0);
            Fonts.textFont.drawString(graphics, labels[2], GameCanvas.wdith  / 2 - 60, centerY + 44, 0);
            graphics.u(0);
            graphics.l(GameCanvas.wdith  / 2 + 10, centerY + 34, 50, 10);
            graphics.l(GameCanvas.wdith  / 2 + 10, centerY + 48, 50, 10);
            graphics.u(4868682);
            graphics.l(GameCanvas.wdith  / 2 + 12, centerY + 36, 46, 6);
            graphics.l(GameCanvas.wdith  / 2 + 12, centerY + 50, 46, 6);
            graphics.u(16741888);
            graphics.l(GameCanvas.wdith  / 2 + 12, centerY + 36, 46 * statTable[selectedIndex][1] / 35, 6);
            graphics.l(GameCanvas.wdith  / 2 + 12, centerY + 50, 46 * statTable[selectedIndex][2] / 100, 6);
        }

        graphics.u(16777215);
        super.paint(graphics);
    }

    @Override
    public final void layout() {
        EffectManager.update();
        fullyScrolled = false;
        // Precedence gives (centerX - slotX) >> 1, half the gap, with a minimum of 1. From 50 with
        // center 120, the slots move 35, then 17, 9, 4 and so on until the selected slot reaches
        // center.
        int step = Math.max(Math.abs(centerX - slotX[selectedIndex] >> 1), 1);
        if (slotX[selectedIndex] < centerX) {
            for (int slot = 0; slot < visibleSlots; ++slot) {
                slotX[slot] += step;
            }
            return;
        }
        // Reached only when the position equals centerX, since a greater value falls through to
        // the leftward shift.
        if (slotX[selectedIndex] <= centerX) {
            fullyScrolled = true;
            return;
        }
        for (int slot = 0; slot < visibleSlots; ++slot) {
            slotX[slot] -= step;
        }
    }

    /**
     * Returns to the screen stored by onEnter.
     */
    protected final void goBack() {
        previousScreen.show();
    }

    public final void rebuildButtons() {
        // For a zero entry, a slot with no second price pays directly through the primary action;
        // otherwise a choice between both payments is offered. A nonzero entry gets a plain select
        // action instead.
        if (slotLocked[selectedIndex] == 0) {
            MenuItem payPrimary = new MenuItem(Strings.payPrimaryLabel(), new PayPrimaryAction());
            MenuItem paySecondary = new MenuItem(Strings.paySecondaryLabel(), new ConfirmFeeAction());
            MenuItem choose = new MenuItem(Strings.chooseLabel(), new ChoiceAction(payPrimary, paySecondary));
            if (slotValuesB[selectedIndex] == -1) {
                centerCommand = payPrimary;
            } else {
                centerCommand = choose;
            }
        } else {
            centerCommand = new MenuItem(Strings.chooseLabel(), new SelectSlotAction());
        }
    }

    public final void confirmSelection() {
        boolean[] isVip = TerrainMidlet.isVip;
        PlayerInfo info = TerrainMidlet.myInfo;
        // The avatar goes to the player's current character, in its VIP or normal field per isVip,
        // whichever character the carousel has selected.
        if (!isVip[info.characterIndex]) {
            info.avatar = slots[selectedIndex];
        } else {
            info.vipAvatar = slots[selectedIndex];
        }
        previousScreen.show();
    }
}
