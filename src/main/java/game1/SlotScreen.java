/*
 * A carousel of ten slots, each an ItemFactory rebuilt from the player's stats on entry. Moving
 * left or right, by key or by tapping either side, steps the static selected index with
 * wrap-around and re-places the two slots behind it; each layout pass then slides every slot by
 * half the remaining gap until the selected one sits at screen centre. Static per-slot arrays
 * locked, levels and prices choose the centre softkey and the text under the selected slot.
 */
package game1;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class SlotScreen extends BaseScreen {
    public static SlotScreen instance;
    public static byte[] baseStats;
    public static byte[] bonusStats;
    private static String[] labels = {Strings.statNameA() + "          ", Strings.statNameB() + "   ", Strings.statNameC() + "  "};
    /**
     * One row per slot: bonusStats, baseStats and Bullet.savedData at that index, with 0 as the
     * third value for slot 9; paint shows the first as text and the other two as bars.
     */
    private static int[][] slotStats = new int[10][];
    /**
     * Static, so the selection survives leaving and re-entering the screen and is shared by every
     * instance.
     */
    public static int selected = 2;
    public static int visibleCount = 3;
    public static byte[] locked = new byte[10];
    public static int[] levels = new int[10];
    public static int[] prices = new int[10];
    /**
     * Read once when the class initialises; a later change to GameScene.lockIcon is not picked up
     * here.
     */
    private static v iconImage = GameScene.lockIcon;
    public BaseScreen parent;
    private boolean canBuy;
    private int slotSpacing;
    private int slotCount;
    private ItemFactory[] slots;
    private int[] slotX;
    private int targetX;

    public SlotScreen() {
        // Gap between neighbouring slot positions; on a 240-pixel-wide screen it is 70.
        this.slotSpacing = GameCanvas.wdith / 2 - 50;
        this.slotCount = 10;
        this.slots = new ItemFactory[10];
        // Reads indices 0 to 9 of bonusStats and baseStats and 0 to 8 of Bullet.savedData, so
        // these arrays must be set and long enough before construction.
        SlotScreen.slotStats[0] = new int[]{SlotScreen.bonusStats[0], SlotScreen.baseStats[0], Bullet.savedData[0]};
        SlotScreen.slotStats[1] = new int[]{SlotScreen.bonusStats[1], SlotScreen.baseStats[1], Bullet.savedData[1]};
        SlotScreen.slotStats[2] = new int[]{SlotScreen.bonusStats[2], SlotScreen.baseStats[2], Bullet.savedData[2]};
        SlotScreen.slotStats[3] = new int[]{SlotScreen.bonusStats[3], SlotScreen.baseStats[3], Bullet.savedData[3]};
        SlotScreen.slotStats[4] = new int[]{SlotScreen.bonusStats[4], SlotScreen.baseStats[4], Bullet.savedData[4]};
        SlotScreen.slotStats[5] = new int[]{SlotScreen.bonusStats[5], SlotScreen.baseStats[5], Bullet.savedData[5]};
        SlotScreen.slotStats[6] = new int[]{SlotScreen.bonusStats[6], SlotScreen.baseStats[6], Bullet.savedData[6]};
        SlotScreen.slotStats[7] = new int[]{SlotScreen.bonusStats[7], SlotScreen.baseStats[7], Bullet.savedData[7]};
        SlotScreen.slotStats[8] = new int[]{SlotScreen.bonusStats[8], SlotScreen.baseStats[8], Bullet.savedData[8]};
        SlotScreen.slotStats[9] = new int[]{SlotScreen.bonusStats[9], SlotScreen.baseStats[9], 0};
        this.leftItem = new MenuItem(Strings.upgradeText(), new UpgradeAction(this));
        // With width 240 and spacing 70: 120 - 94 * 10 / 2 = -350, so slot i starts at 70 * i -
        // 350 and the selected slot 2 at -210, far left of targetX 120; layout slides it in over
        // the first frames.
        final int startX = GameCanvas.wdith / 2 - (24 + this.slotSpacing) * this.slotCount / 2;
        this.slotX = new int[this.slotCount];
        for (int i = 0; i < this.slotCount; ++i) {
            this.slotX[i] = this.slotSpacing * i + startX;
        }
        this.targetX = GameCanvas.wdith / 2;
    }

    private int nextIndex(final int index) {
        final int next = index + 1;
        return (next > this.slotCount - 1) ? 0 : next;
    }

    private int prevIndex(final int index) {
        final int prev = index - 1;
        return (prev < 0) ? (this.slotCount - 1) : prev;
    }

    @Override
    public final void onEnter(final BaseScreen parent) {
        this.parent = parent;
        GameCanvas.displayList.removeAllElements();
        GameCanvas.scroller.position = 0;
        final PlayerInfo p = TerrainMidlet.myInfo;
        // Each slot gets five rows of (slot, row, stat), taken from vipStats when isVip is set for
        // that slot, with each stat cast down to short.
        for (int i = 0; i < 10; ++i) {
            final boolean vip = TerrainMidlet.isVip[i];
            this.slots[i] = new ItemFactory(new short[][]{
                new short[]{(short) i, 0, (short)(vip ? p.vipStats[i][0] : p.stats[i][0])},
                new short[]{(short) i, 1, (short)(vip ? p.vipStats[i][1] : p.stats[i][1])},
                new short[]{(short) i, 2, (short)(vip ? p.vipStats[i][2] : p.stats[i][2])},
                new short[]{(short) i, 3, (short)(vip ? p.vipStats[i][3] : p.stats[i][3])},
                new short[]{(short) i, 4, (short)(vip ? p.vipStats[i][4] : p.stats[i][4])}
            });
        }
        this.updateButtons();
        super.show();
    }

    @Override
    public final void handleInput() {
        // Step the selection and re-place the two slots that wrap around behind it.
        if (GameCanvas.inputKey[4]) {
            SlotScreen.selected = this.prevIndex(SlotScreen.selected);
            final int n = this.prevIndex(SlotScreen.selected);
            final int n2 = this.prevIndex(n);
            // Stepping left from 2 to 1 places slot 0 one spacing left of slot 1 and slot 9 two
            // spacings left, so the wrapped slot comes in from the left instead of staying at the
            // far right.
            this.slotX[n] = this.slotX[SlotScreen.selected] - this.slotSpacing;
            this.slotX[n2] = this.slotX[SlotScreen.selected] - (this.slotSpacing << 1);
            this.updateButtons();
        }
        if (GameCanvas.inputKey[6]) {
            SlotScreen.selected = this.nextIndex(SlotScreen.selected);
            final int n3 = this.nextIndex(SlotScreen.selected);
            final int n4 = this.nextIndex(n3);
            this.slotX[n3] = this.slotX[SlotScreen.selected] + this.slotSpacing;
            this.slotX[n4] = this.slotX[SlotScreen.selected] + (this.slotSpacing << 1);
            this.updateButtons();
        }
        // Tap zones span the height above the softkey bar: the left one ends 30 pixels before
        // centre, the right one starts 30 past centre, and a 60-pixel centre strip runs the centre
        // softkey's action.
        if (GameCanvas.onClick) {
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith / 2 - 30, GameCanvas.hieght - BaseScreen.softkeyHeight)) {
                SlotScreen.selected = this.prevIndex(SlotScreen.selected);
                final int n5 = this.prevIndex(SlotScreen.selected);
                final int n6 = this.prevIndex(n5);
                this.slotX[n5] = this.slotX[SlotScreen.selected] - this.slotSpacing;
                this.slotX[n6] = this.slotX[SlotScreen.selected] - (this.slotSpacing << 1);
                this.updateButtons();
            }
            if (GameCanvas.checkClick(GameCanvas.wdith / 2 + 30, 0, GameCanvas.wdith / 2 - 30, GameCanvas.hieght - BaseScreen.softkeyHeight)) {
                SlotScreen.selected = this.nextIndex(SlotScreen.selected);
                final int n7 = this.nextIndex(SlotScreen.selected);
                final int n8 = this.nextIndex(n7);
                this.slotX[n7] = this.slotX[SlotScreen.selected] + this.slotSpacing;
                this.slotX[n8] = this.slotX[SlotScreen.selected] + (this.slotSpacing << 1);
                this.updateButtons();
            }
            if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, GameCanvas.hieght - BaseScreen.softkeyHeight)) {
                // updateButtons assigns centerItem in each branch, so it is set once onEnter has
                // run.
                this.centerItem.action.run();
            }
        }
        super.handleInput();
        // Cleared after the base handler so that handler still sees this frame's keys.
        BaseScreen.clearKeys();
    }

    @Override
    public final void paint(final q g) {
        BackgroundDrawer.draw(g);
        Background.draw(g);
        final int center = GameCanvas.hieght >> 1;
        // CharacterSelectScreen.titles needs an entry for each of the ten slot indices.
        FontSet.largeFont.drawText(g, CharacterSelectScreen.titles[SlotScreen.selected], GameCanvas.wdith / 2, center - 62, 2);
        for (int i = 0; i < this.slotCount; ++i) {
            this.slots[i].drawSlot(g, 0, 0, this.slotX[i], center - 11);
            if (SlotScreen.locked[i] == 0) {
                g.d(SlotScreen.iconImage, this.slotX[i], center - 6, 17);
                if (SlotScreen.selected == i) {
                    String lvlStr = SlotScreen.levels[SlotScreen.selected] + Strings.levelSuffix();
                    String priceStr = SlotScreen.prices[SlotScreen.selected] + Strings.priceSuffix();
                    // A price of -1 drops the price text, leaving the level followed by a dash.
                    if (SlotScreen.prices[SlotScreen.selected] == -1) {
                        priceStr = "";
                    }
                    FontSet.normalFont.drawText(g, lvlStr + "-" + priceStr, this.slotX[i], center + 19, 2);
                    // Clearing canBuy here, before the check below, hides the stat block for a
                    // selected slot whose locked entry is 0 even when layout found it centred.
                    this.canBuy = false;
                }
            }
        }
        if (this.canBuy) {
            FontSet.normalFont.drawText(g, SlotScreen.labels[0] + SlotScreen.slotStats[SlotScreen.selected][0], GameCanvas.wdith / 2 - 60, center + 16, 0);
            FontSet.normalFont.drawText(g, SlotScreen.labels[1], GameCanvas.wdith / 2 - 60, center + 30, 0);
            FontSet.normalFont.drawText(g, SlotScreen.labels[2], GameCanvas.wdith / 2 - 60, center + 44, 0);
            g.u(0);
            g.l(GameCanvas.wdith / 2 + 10, center + 34, 50, 10);
            g.l(GameCanvas.wdith / 2 + 10, center + 48, 50, 10);
            g.u(4868682);
            g.l(GameCanvas.wdith / 2 + 12, center + 36, 46, 6);
            g.l(GameCanvas.wdith / 2 + 12, center + 50, 46, 6);
            g.u(16741888);
            // Bar widths scale the stat into 46 pixels, the second value over 35 and the third
            // over 100: a second value of 35 fills the bar and a third value of 50 gives 23
            // pixels.
            g.l(GameCanvas.wdith / 2 + 12, center + 36, SlotScreen.slotStats[SlotScreen.selected][1] * 46 / 35, 6);
            g.l(GameCanvas.wdith / 2 + 12, center + 50, SlotScreen.slotStats[SlotScreen.selected][2] * 46 / 100, 6);
        }
        g.u(16777215);
        super.paint(g);
    }

    @Override
    public final void layout() {
        Background.reset();
        this.canBuy = false;
        // Step is half the gap, floored by the shift and at least 1, so slots never overshoot.
        // From -210 toward 120 the selected slot goes to -45, then 37, 78, 99, 109, 114, 117, 118,
        // 119 and 120.
        final int step = Math.max(Math.abs(this.targetX - this.slotX[SlotScreen.selected] >> 1), 1);
        if (this.slotX[SlotScreen.selected] < this.targetX) {
            // Every slot moves by the same step, so the spacing set by handleInput is kept.
            for (int i = 0; i < this.slotCount; ++i) {
                final int[] slotX = this.slotX;
                final int n = i;
                slotX[n] += step;
            }
        } else if (this.slotX[SlotScreen.selected] > this.targetX) {
            for (int i = 0; i < this.slotCount; ++i) {
                final int[] slotX2 = this.slotX;
                final int n2 = i;
                slotX2[n2] -= step;
            }
        } else {
            // canBuy becomes true only on a pass where the selected slot was already at targetX;
            // it is cleared again at the top of each pass.
            this.canBuy = true;
        }
    }

    protected final void onLeave() {
        this.parent.show();
    }

    public final void updateButtons() {
        // A zero locked entry offers buying: a price of -1 gives a plain buy item, any other price
        // a select item whose ChoiceAction holds buy and confirm. A non-zero entry gives a select
        // item that runs UnlockAction.
        if (SlotScreen.locked[SlotScreen.selected] == 0) {
            final MenuItem buy = new MenuItem(Strings.buyText(), new BuyAction());
            final MenuItem confirm = new MenuItem(Strings.confirmText(), new ConfirmExitAction());
            final MenuItem select = new MenuItem(Strings.selectText(), new ChoiceAction(buy, confirm));
            if (SlotScreen.prices[SlotScreen.selected] == -1) {
                this.centerItem = buy;
            } else {
                this.centerItem = select;
            }
        } else {
            this.centerItem = new MenuItem(Strings.selectText(), new UnlockAction());
        }
    }

    public final void confirmSelection() {
        // The equip field is chosen by isVip at the player's own index, not at the selected slot,
        // and the selected ItemFactory is stored before returning to the parent.
        if (!TerrainMidlet.isVip[TerrainMidlet.myInfo.index]) {
            TerrainMidlet.myInfo.primaryItem = this.slots[SlotScreen.selected];
        } else {
            TerrainMidlet.myInfo.secondaryItem = this.slots[SlotScreen.selected];
        }
        this.parent.show();
    }
}
