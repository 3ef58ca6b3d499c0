/*
 * Presents ten slots as a horizontal carousel: two input keys or taps on either side change
 * selectedIndex, and tick() moves every slot by half the remaining distance until the selected one
 * is centred. show() builds one ObjectGroup per slot from the player's times, picking
 * secondaryTimes or levelTimes by TerrainMidlet.isVip, and applyUpgrade stores the selected group
 * on the player before returning to the parent screen. Lock flags, levels, costs and the selection
 * are static, shared by every instance, and the constructor needs baseStats, bonusStats and
 * Bullet.data filled before it runs.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen extends BaseScreen {
    public static UpgradeScreen instance;
    /**
     * Horizontal gap between neighbouring slots: half the screen width less 50.
     */
    private int slotSpacing;
    private int slotCount;
    private ObjectGroup[] slots;
    /**
     * Current x of each slot; tick() shifts all of them by one step, while update() places the two
     * slots beyond a new selection next to it.
     */
    private int[] slotX;
    private int centerX;
    public BaseScreen parent;
    public static byte[] baseStats;
    public static byte[] bonusStats;
    private static String[] statLabels;
    /**
     * One row per slot holding bonus, base and bullet values, filled by the constructor; row 9 has
     * bullet value 0.
     */
    private static int[][] statValues;
    /**
     * Static, so the selection carries over to new instances; it starts at 2.
     */
    public static int selectedIndex;
    public static int pageSize;
    /**
     * A 0 entry gets the overlay image, the level and cost text, and the select or options
     * commands; any other value gets the locked-slot action.
     */
    public static byte[] locked;
    public static int[] upgradeLevels;
    /**
     * -1 blanks the cost text and makes the right command plain select.
     */
    public static int[] upgradeCosts;
    private static Image slotImage;
    private boolean showDetail;

    public UpgradeScreen() {
        this.slotSpacing = GameCanvas.screenWidth / 2 - 50;
        this.slotCount = 10;
        this.slots = new ObjectGroup[10];
        // Values are copied one by one, so the source arrays need ten entries (Bullet.data nine)
        // before construction, and later changes to them are not seen here.
        statValues[0] = new int[]{bonusStats[0], baseStats[0], Bullet.data[0]};
        statValues[1] = new int[]{bonusStats[1], baseStats[1], Bullet.data[1]};
        statValues[2] = new int[]{bonusStats[2], baseStats[2], Bullet.data[2]};
        statValues[3] = new int[]{bonusStats[3], baseStats[3], Bullet.data[3]};
        statValues[4] = new int[]{bonusStats[4], baseStats[4], Bullet.data[4]};
        statValues[5] = new int[]{bonusStats[5], baseStats[5], Bullet.data[5]};
        statValues[6] = new int[]{bonusStats[6], baseStats[6], Bullet.data[6]};
        statValues[7] = new int[]{bonusStats[7], baseStats[7], Bullet.data[7]};
        statValues[8] = new int[]{bonusStats[8], baseStats[8], Bullet.data[8]};
        statValues[9] = new int[]{bonusStats[9], baseStats[9], 0};
        this.leftCommand = new MenuItem2(Strings.upgradeLabel(), new UpgradeAction(this));
        int half = GameCanvas.screenWidth >> 1;
        int count = this.slotCount;
        // Start x for width 240: spacing 70, so 120 − (70 + 24) × 10 / 2 = −350; tick() then
        // slides the row until the selection is centred.
        int startX = half - (this.slotSpacing + 24) * count / 2;
        this.slotX = new int[count];
        for(int i = 0; i < this.slotCount; ++i) {
            this.slotX[i] = startX + this.slotSpacing * i;
        }

        this.centerX = GameCanvas.screenWidth >> 1;
    }

    /**
     * Successor with wrap-around over slotCount slots (9 gives 0); prevIndex wraps the other way
     * (0 gives 9).
     */
    private int nextIndex(int index) {
        return ++index > this.slotCount - 1 ? 0 : index;
    }

    private int prevIndex(int index) {
        return --index < 0 ? this.slotCount - 1 : index;
    }

    @Override
    public final void show(BaseScreen previous) {
        this.parent = previous;
        // Clears the shared list menu and resets its selection before the slots are rebuilt.
        GameCanvas.listMenu.items.removeAllElements();
        GameCanvas.listMenu.selected = 0;
        PlayerData playerData = TerrainMidlet.myInfo;

        for(short i = 0; i < 10; ++i) {
            boolean isVip = TerrainMidlet.isVip[i];
            // Each group gets five rows of {slot, part index, time}, with the time taken from row
            // i of secondaryTimes when isVip[i] is set, otherwise from levelTimes, cast to short.
            this.slots[i] = new ObjectGroup(new short[][]{{i, 0, (short)(isVip ? playerData.secondaryTimes[i][0] : playerData.levelTimes[i][0])}, {i, 1, (short)(isVip ? playerData.secondaryTimes[i][1] : playerData.levelTimes[i][1])}, {i, 2, (short)(isVip ? playerData.secondaryTimes[i][2] : playerData.levelTimes[i][2])}, {i, 3, (short)(isVip ? playerData.secondaryTimes[i][3] : playerData.levelTimes[i][3])}, {i, 4, (short)(isVip ? playerData.secondaryTimes[i][4] : playerData.levelTimes[i][4])}});
        }

        // Commands are refreshed before showing so the right command matches selectedIndex.
        this.updateCommands();
        super.show();
    }

    @Override
    public final void update() {
        if (GameCanvas.inputKey[4]) {
            // After stepping back, the two slots beyond the new selection are placed one and two
            // spacings to its left, so slots that wrapped around from the far end appear next to
            // it on that side.
            selectedIndex = this.prevIndex(selectedIndex);
            int prev = this.prevIndex(selectedIndex);
            int prevPrev = this.prevIndex(prev);
            this.slotX[prev] = this.slotX[selectedIndex] - this.slotSpacing;
            this.slotX[prevPrev] = this.slotX[selectedIndex] - (this.slotSpacing << 1);
            this.updateCommands();
        }

        if (GameCanvas.inputKey[6]) {
            selectedIndex = this.nextIndex(selectedIndex);
            int next = this.nextIndex(selectedIndex);
            int nextNext = this.nextIndex(next);
            this.slotX[next] = this.slotX[selectedIndex] + this.slotSpacing;
            this.slotX[nextNext] = this.slotX[selectedIndex] + (this.slotSpacing << 1);
            this.updateCommands();
        }

        if (GameCanvas.onClick) {
            // The three rectangles handed to checkClick split the area above the command bar into
            // a left band that steps back, a right band that steps forward, and a 60-wide middle
            // band that runs the right command.
            if (GameCanvas.checkClick(0, 0, GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - BaseScreen.barHeight)) {
                selectedIndex = this.prevIndex(selectedIndex);
                int prev = this.prevIndex(selectedIndex);
                int prevPrev = this.prevIndex(prev);
                this.slotX[prev] = this.slotX[selectedIndex] - this.slotSpacing;
                this.slotX[prevPrev] = this.slotX[selectedIndex] - (this.slotSpacing << 1);
                this.updateCommands();
            }

            if (GameCanvas.checkClick(GameCanvas.screenWidth / 2 + 30, 0, GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - BaseScreen.barHeight)) {
                selectedIndex = this.nextIndex(selectedIndex);
                int next = this.nextIndex(selectedIndex);
                int nextNext = this.nextIndex(next);
                this.slotX[next] = this.slotX[selectedIndex] + this.slotSpacing;
                this.slotX[nextNext] = this.slotX[selectedIndex] + (this.slotSpacing << 1);
                this.updateCommands();
            }

            if (GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 30, 0, 60, GameCanvas.screenHeight - BaseScreen.barHeight)) {
                // updateCommands sets rightCommand in every branch, so a middle tap runs the
                // select, options or locked-slot action it holds.
                this.rightCommand.action.run();
            }
        }

        super.update();
        BaseScreen.clearInput();
    }

    @Override
    public final void paint(Graphics graphics) {
        Background.draw(graphics);
        Background2.draw(graphics);
        // Vertical centre; the title, slots, overlay image and text are all placed relative to it.
        int y = GameCanvas.screenHeight >> 1;
        Fonts.titleFont.drawString(graphics, BattleLobby.classNames[selectedIndex], GameCanvas.screenWidth / 2, y - 62, Fonts.CENTER);
        int slotY = y - 11;

        for(int i = 0; i < this.slotCount; ++i) {
            this.slots[i].draw(graphics, 0, 0, this.slotX[i], slotY);
            if (locked[i] == 0) {
                graphics.drawImage(slotImage, this.slotX[i], y - 6, 17);
                if (selectedIndex == i) {
                    String levelText = upgradeLevels[selectedIndex] + Strings.levelSuffix();
                    String costText = upgradeCosts[selectedIndex] + Strings.costSuffix();
                    // With a cost of -1 the text is the level followed by a bare dash.
                    if (upgradeCosts[selectedIndex] == -1) {
                        costText = "";
                    }

                    Fonts.labelFont.drawString(graphics, levelText + "-" + costText, this.slotX[i], y + 19, Fonts.CENTER);
                    // Clearing the flag here means the stat block below is drawn only when the
                    // selected slot's locked flag is non-zero.
                    this.showDetail = false;
                }
            }
        }

        if (this.showDetail) {
            int textX = GameCanvas.screenWidth / 2 - 60;
            // Only the first label carries a number; the other two have bars drawn beside them.
            Fonts.labelFont.drawString(graphics, statLabels[0] + statValues[selectedIndex][0], textX, y + 16, Fonts.LEFT);
            Fonts.labelFont.drawString(graphics, statLabels[1], textX, y + 30, Fonts.LEFT);
            Fonts.labelFont.drawString(graphics, statLabels[2], textX, y + 44, Fonts.LEFT);
            graphics.setColor(0);
            graphics.fillRect(GameCanvas.screenWidth / 2 + 10, y + 34, 50, 10);
            graphics.fillRect(GameCanvas.screenWidth / 2 + 10, y + 48, 50, 10);
            graphics.setColor(4868682);
            graphics.fillRect(GameCanvas.screenWidth / 2 + 12, y + 36, 46, 6);
            graphics.fillRect(GameCanvas.screenWidth / 2 + 12, y + 50, 46, 6);
            graphics.setColor(16741888);
            // Bars scale to 46 px, with the base stat measured against 35 and the bullet stat
            // against 100; base 14 fills 14 × 46 / 35 = 18 px.
            graphics.fillRect(GameCanvas.screenWidth / 2 + 12, y + 36, statValues[selectedIndex][1] * 46 / 35, 6);
            graphics.fillRect(GameCanvas.screenWidth / 2 + 12, y + 50, statValues[selectedIndex][2] * 46 / 100, 6);
        }

        graphics.setColor(16777215);
        super.paint(graphics);
    }

    // Slides the slots until the selected one sits at the centre, then shows its stats
    @Override
    public final void tick() {
        Background2.update();
        // Reset every frame, so the flag is set only on frames where the selection is already
        // centred.
        this.showDetail = false;
        // Half the remaining distance, at least 1: a slot 80 px left of centre moves 40, 20, 10,
        // 5, 2, 1, 1, 1.
        int step = Math.max(Math.abs(this.centerX - this.slotX[selectedIndex] >> 1), 1);
        if (this.slotX[selectedIndex] < this.centerX) {
            for(int i = 0; i < this.slotCount; ++i) {
                this.slotX[i] += step;
            }
        } else {
            // This branch runs only when the slot is not left of centre, so this test means
            // exactly centred; the flag is set and nothing moves.
            if (this.slotX[selectedIndex] <= this.centerX) {
                this.showDetail = true;
                return;
            }

            for(int i = 0; i < this.slotCount; ++i) {
                this.slotX[i] -= step;
            }
        }

    }

    /**
     * Returns to the screen recorded by show(), the only place parent is set.
     */
    protected final void leave() {
        this.parent.show();
    }

    public final void updateCommands() {
        // With flag 0 the right command is select when the cost is -1, otherwise an options item
        // wrapping select and rules.
        if (locked[selectedIndex] == 0) {
            MenuItem2 selectItem = new MenuItem2(Strings.selectLabel(), new SelectSlotAction());
            MenuItem2 rulesItem = new MenuItem2(Strings.rulesLabel(), new ShowRulesAction());
            MenuItem2 optionsItem = new MenuItem2(Strings.optionsLabel(), new OptionsMenuAction(selectItem, rulesItem));
            if (upgradeCosts[selectedIndex] == -1) {
                this.rightCommand = selectItem;
            } else {
                this.rightCommand = optionsItem;
            }
        } else {
            this.rightCommand = new MenuItem2(Strings.optionsLabel(), new LockedSlotAction());
        }

    }

    public final void applyUpgrade() {
        PlayerData data = TerrainMidlet.myInfo;
        // The selected group goes to primaryParts or secondaryParts depending on isVip for the
        // player's typeId; the same object stays in slots.
        if (!TerrainMidlet.isVip[data.typeId]) {
            data.primaryParts = this.slots[selectedIndex];
        } else {
            data.secondaryParts = this.slots[selectedIndex];
        }

        this.parent.show();
    }

    static {
        // Trailing spaces pad the labels; in paint the first is followed directly by the bonus
        // value.
        statLabels = new String[]{Strings.bonusStatLabel() + "          ", Strings.baseStatLabel() + "   ", Strings.bulletStatLabel() + "  "};
        // Rows are allocated here and filled by each constructor call.
        statValues = new int[10][];
        selectedIndex = 2;
        pageSize = 3;
        locked = new byte[10];
        upgradeLevels = new int[10];
        upgradeCosts = new int[10];
        // Read once at class load, so GameScreen.lockIcon must already be loaded when this class
        // is first used.
        slotImage = GameScreen.lockIcon;
    }
}
