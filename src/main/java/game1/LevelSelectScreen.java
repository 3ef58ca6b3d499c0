/*
 * Lists purchasable levels in fixed 50-pixel rows, each showing the name, the price in one or two
 * currencies and the amount, with keyboard and touch selection and eased scrolling. setLevels must
 * run before the screen is entered, because it stores the list and computes maxScroll, and
 * rebuildMenu reads the selected level. The left soft key is rebuilt whenever the selection
 * changes, to fit that level's prices. Purchases pass from LevelCountAction through
 * LevelCountInputAction to LevelSendAction, which share levelCount and pendingIndex on this
 * screen.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen
extends BaseScreen {
    public static LevelSelectScreen instance;
    private Vector levels;
    private int scrollTarget;
    private int scrollPos;
    private int scrollVelocity;
    private int maxScroll;
    private int selectedIndex;
    private int touchStartScroll;
    private boolean dragging;
    /**
     * Quantity to send. It is reset to 1 when the prompt opens and is at least 1 after input.
     */
    int levelCount;
    /**
     * Price option chosen by the LevelCountAction that opened the prompt (0 or 1), and -1 before
     * any has run.
     */
    int pendingIndex;

    public LevelSelectScreen() {
        touchStartScroll = 0;
        dragging = false;
        levelCount = 1;
        pendingIndex = -1;
    }

    /**
     * A price of -1 marks that option as unavailable. With both options available, the left key
     * opens a submenu with both items; with one, it is that item directly.
     */
    private void rebuildMenu() {
        LevelCountAction levelCountAction = new LevelCountAction(this, this, 0);
        LevelCountAction levelCountAction2 = new LevelCountAction(this, this, 1);
        MenuItem menuItem = new MenuItem(Texts.primaryBuyLabel(), levelCountAction);
        MenuItem menuItem2 = new MenuItem(Texts.secondaryBuyLabel(), levelCountAction2);
        if (this.selectedLevel().price != -1 && this.selectedLevel().secondaryPrice != -1) {
            this.leftItem = new MenuItem("Menu", new SubMenuAction(menuItem, menuItem2));
        } else {
            if (this.selectedLevel().price != -1) {
                this.leftItem = menuItem;
            }
            if (this.selectedLevel().secondaryPrice != -1) {
                this.leftItem = menuItem2;
            }
        }
        this.rightItem = new MenuItem(Texts.levelListCloseLabel(), new LevelListCloseAction());
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // rebuildMenu reads selectedLevel, so the list must be set and non-empty before the screen
        // is entered.
        this.rebuildMenu();
        GameCanvas.clean();
    }

    @Override
    public final void animateScroll() {
        if (this.scrollPos != this.scrollTarget) {
            // Moves a quarter of the remaining distance per tick. For example, target 100 from 0
            // steps 25, then 75>>2 = 18 to reach 43, and so on.
            this.scrollVelocity = this.scrollTarget - this.scrollPos >> 2;
            this.scrollPos += this.scrollVelocity;
        }
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        boolean moved = true;
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            if (++this.selectedIndex == this.levels.size()) {
                this.selectedIndex = 0;
            }
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            if (--this.selectedIndex < 0) {
                this.selectedIndex = this.levels.size() - 1;
            }
        } else {
            moved = false;
        }
        if (moved) {
            // Places the selected 50 px row near the bottom of the view. Example: index 6,
            // viewHeight 280, lineHeight 20 gives 300 - 240 = 60.
            this.scrollTarget = this.selectedIndex * 50 - (GameCanvas.viewHeight - lineHeight * 2);
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            // Jumps at either end so that wrapping does not animate across the whole list.
            if (this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
                this.scrollPos = this.scrollTarget;
            }
            // Prices differ per level, so the left key is rebuilt after every change.
            this.rebuildMenu();
        }
        if (GameCanvas.onTouch) {
            if (!dragging) {
                touchStartScroll = scrollPos;
                dragging = true;
            }
            scrollTarget = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        if (GameCanvas.onClick) {
            dragging = false;
            int n = GameCanvas.xTouch - GameCanvas.yTouch;
            // A tap counts only above the bottom bar and with under 10 px of movement.
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - bottomBarHeight) && Math.abs(n) < 10) {
                // Example: scrollTarget 60, yTouch 130, lineHeight 20 gives (60 + 130 - 20) / 50 =
                // row 3.
                n = (this.scrollTarget + GameCanvas.yTouch - lineHeight) / 50;
                // A second tap on the selected row runs the left soft-key action, or the center
                // one when there is no left key.
                if (n == this.selectedIndex) {
                    if (this.leftItem == null) {
                        if (this.centerItem != null) {
                            this.centerItem.action.run();
                        }
                    } else {
                        this.leftItem.action.run();
                    }
                }
                this.selectedIndex = n;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.levels.size()) {
                    this.selectedIndex = this.levels.size() - 1;
                }
                this.rebuildMenu();
            }
        }
    }

    @Override
    public final void render(Graphics g) {
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        BackgroundDrawer.draw(g);
        Background.draw(g);
        int n = 0;
        while (n <= GameCanvas.wdith) {
            g.drawImage(CharacterSelectScreen.mapTile, n, GameCanvas.hieght - 62, 0);
            n += 32;
        }
        FontSet.titleFont.drawString(g, Texts.levelListTitle(), 10, 3, 0);
        // Moves below the title before the list is drawn.
        g.translate(0, 30);
        g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 25 - lineHeight);
        g.translate(0, -this.scrollPos);
        int n2 = 0;
        for (int i = 0; i < this.levels.size(); ++i) {
            if (i == this.selectedIndex) {
                g.u(16765440);
                // A height of 49 leaves a 1 px gap between the 50 px rows.
                g.l(0, n2, GameCanvas.wdith, 49);
            }
            if (i * 50 > -g.s() && i * 50 < -g.s() + GameCanvas.hieght) {
                LevelItem levelItem = (LevelItem)this.levels.elementAt(i);
                String string = levelItem.name;
                FontSet.itemFont.drawString(g, "Level: " + (int)levelItem.level + ": " + string, 5, n2, 0);
                String string2 = String.valueOf(Texts.priceLabel()) + ": ";
                // When either price is -1, only the available ones are shown (nothing after the
                // label when both are -1). Otherwise both are joined by " - ".
                if (levelItem.price == -1 || levelItem.secondaryPrice == -1) {
                    if (levelItem.price != -1) {
                        string2 = String.valueOf(string2) + String.valueOf(levelItem.price) + Texts.primaryUnit();
                    }
                    if (levelItem.secondaryPrice != -1) {
                        string2 = String.valueOf(string2) + String.valueOf(levelItem.secondaryPrice) + Texts.secondaryUnit();
                    }
                } else {
                    string2 = String.valueOf(new StringBuilder(String.valueOf(string2)).append("").append(String.valueOf(levelItem.price)).append(Texts.primaryUnit()).append(" - ").append(String.valueOf(levelItem.secondaryPrice)).append(" ").append(Texts.secondaryUnit()).toString());
                }
                // Price and amount sit 18 and 34 px below the row's top.
                FontSet.smallFont.drawString(g, string2, 5, n2 + 50 * 0 + 18, 0);
                FontSet.smallFont.drawString(g, String.valueOf(Texts.amountLabel()) + ": " + (int)levelItem.amount + " " + Texts.amountUnit(), 5, n2 + 50 * 0 + 16 + 18, 0);
            }
            n2 += 50;
        }
        super.render(g);
    }

    @Override
    public final void updateLogic() {
        Background.update();
        this.animateScroll();
    }

    public final void setLevels(Vector vector) {
        this.levels = vector;
        // Example: 8 levels, height 320, lineHeight 20, bottomBarHeight 30 gives 400 - 270 + 10 =
        // 140. Three levels give -110, floored to 0.
        this.maxScroll = this.levels.size() * 50 - (GameCanvas.hieght - (lineHeight + bottomBarHeight)) + 10;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException on an empty list.
     */
    public final LevelItem selectedLevel() {
        return (LevelItem)this.levels.elementAt(this.selectedIndex);
    }
}
