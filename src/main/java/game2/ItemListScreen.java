/*
 * Shows a scrollable list of PlayerInfo rows with a highlighted selection, keyboard and touch
 * navigation, and page changes requested from GameClient. showItems or showList must run first:
 * they set the mode, the items vector, the commands, the row height and the scroll limit. onEnter
 * then requests details for every entry. handleInput moves the selection or drag position and sets
 * scrollTarget, refresh eases scrollOffset toward it each frame, and paint draws a mode-dependent
 * header followed by the rows shifted by scrollOffset. Page requests set refreshPending so that
 * the next onEnter starts again from the top.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen
extends BaseScreen3 {
    public static ItemListScreen instance;
    MenuItem okCommand = new MenuItem(Strings.okLabel(), new ItemSelectAction2());
    MenuItem listCommand = new MenuItem(Strings.listLabel(), new ListRefreshAction(this));
    MenuItem backCommand = new MenuItem(Strings.backLabel(), new ResultAction(this));
    MenuItem optionCommand = new MenuItem(Strings.optionLabel(), new UseAction(this));
    private MenuItem tabCommand = new MenuItem(Strings.tabLabel(), new ItemSelectAction(this));
    MenuItem closeCommand = new MenuItem(Strings.closeLabel(), new OpenInputAction(this));
    /**
     * Chooses the header, row layout and paging call: zero or negative values are negated to index
     * LobbyMenu.itemLabelGroups[7], 5 uses the current level and taller rows, and 2 or 3 never
     * page.
     */
    public int mode = 0;
    /**
     * Wraps around on key presses and is clamped into range on taps.
     */
    public int selectedIndex;
    /**
     * Every element is cast to PlayerInfo; onEnter, handleInput and paint call size() on it, so it
     * must be assigned first.
     */
    public Vector items;
    /**
     * Not changed here; page requests send pageIndex plus or minus one and leave this value as it
     * is.
     */
    public int pageIndex;
    public String title;
    private String[] tabTitles = Strings.tabTitles();
    /**
     * 40 px per row, or 70 in mode 5 as set by showItems.
     */
    private int rowHeight = 40;
    /**
     * scrollOffset is what is drawn, scrollTarget is where it eases to, and maxScroll is the upper
     * clamp for the target.
     */
    private int scrollOffset;
    private int scrollTarget;
    private int scrollStep;
    private int maxScroll;
    /**
     * Drag state: scroll and touch y captured on the first touched frame, kept until release.
     */
    private int dragStartScroll = 0;
    private int dragStartY;
    private boolean dragging = false;
    boolean refreshPending;

    @Override
    public final void onEnter(BaseScreen3 from) {
        if (this.refreshPending) {
            this.scrollOffset = 0;
            this.scrollTarget = 0;
            this.selectedIndex = 0;
        }
        super.onEnter(from);
        int index = 0;
        while (index < this.items.size()) {
            PlayerInfo info = (PlayerInfo)this.items.elementAt(index);
            GameClient.getInstance().requestInfo(info.id);
            ++index;
        }
    }

    @Override
    public final void handleInput() {
        keys: {
            super.handleInput();
            // Each key flag is cleared when handled so one press acts once; slot 8 steps forward,
            // wrapping from the last row to 0.
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                if (++this.selectedIndex == this.items.size()) {
                    this.selectedIndex = 0;
                }
            } else if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                if (--this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
            } else if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                // Paging keys leave the labelled block early and skip the scroll recalculation.
                this.prevPage();
                break keys;
            } else if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                this.nextPage();
                break keys;
            } else {
                break keys;
            }
            // Aims to place the selected row near the view centre. For example, index 5, row
            // height 40, viewCenterY 160 and padding 20 give 200 - (160 - 60) = 100, then clamped
            // to 0..maxScroll.
            this.scrollTarget = this.selectedIndex * this.rowHeight - (GameCanvas.viewCenterY - padding * 3);
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            // At either end the offset jumps straight to the target, so wrapping between first and
            // last row does not animate across the whole list.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }
        if (GameCanvas.onTouch) {
            if (!this.dragging) {
                this.dragging = true;
                this.dragStartY = GameCanvas.touchY;
                // The scroll at drag start is the base that the movement is added to on each later
                // frame.
                this.dragStartScroll = this.scrollOffset;
            }
            int moved = GameCanvas.xTouch - GameCanvas.yTouch;
            this.scrollTarget = this.dragStartScroll + moved;
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }
        if (GameCanvas.onClick) {
            this.dragging = false;
            // On release, a vertical move of more than 50 px from the drag start counts as a
            // swipe: downward pages forward, upward pages back, and the tap is not handled.
            if (Math.abs(GameCanvas.touchY - this.dragStartY) > 50) {
                if (GameCanvas.touchY > this.dragStartY) {
                    this.nextPage();
                } else {
                    this.prevPage();
                }
                return;
            }
            int moved = GameCanvas.xTouch - GameCanvas.yTouch;
            // A tap only counts inside the area above the footer and when the movement is under
            // 10.
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - footerHeight) && Math.abs(moved) < 10) {
                int top = 2 * padding;
                // Converts the tap to a content row. For example, scrollTarget 80, yTouch 150 and
                // padding 20 give top 40 and (80 + 150 - 40) / 40 = 4.
                int clicked = (this.scrollTarget + GameCanvas.yTouch - top) / this.rowHeight;
                // tapping the already selected row triggers its command
                if (clicked == this.selectedIndex) {
                    if (this.leftCommand == null) {
                        if (this.rightCommand != null) {
                            this.rightCommand.action.run();
                        }
                    } else {
                        this.leftCommand.action.run();
                    }
                }
                // The tapped row becomes selected and is clamped; with an empty list the second
                // clamp leaves -1.
                this.selectedIndex = clicked;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        // Restores a full-screen clip before the background layers are drawn.
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.draw(g);
        EffectManager.draw(g);
        int x = 0;
        // Tiles the strip every 32 px along a band 62 px above the bottom edge.
        while (x <= GameCanvas.wdith) {
            g.drawImage(CharacterSelectScreen.backgroundStrip, x, GameCanvas.hieght - 62, 0);
            x += 32;
        }
        g.setColor(0x157ABA);
        g.fillRect(0, 25, GameCanvas.wdith, padding);
        if (this.mode != 5) {
            if (this.mode > 0) {
                Fonts.titleFont.drawText(g, this.tabTitles[this.mode], GameCanvas.wdith / 2, 3, 17);
                Fonts.bodyFont.drawText(g, Strings.hintText(), 10, 28, 0);
            } else {
                Fonts.titleFont.drawText(g, LobbyMenu.itemLabelGroups[7][-this.mode], GameCanvas.wdith / 2, 3, 17);
                if (LobbyMenu.itemLabelGroups[7][-this.mode].equals("DANH D\u1ef0")) {
                    g.drawImage(markImage, GameCanvas.wdith / 2 - 60, 4, 0);
                }
                Fonts.bodyFont.drawText(g, Strings.hintText(), 10, 28, 0);
                Fonts.bodyFont.drawText(g, this.title, GameCanvas.wdith - 10, 28, 1);
            }
        } else {
            // Mode 5 shows the current level name under a fixed title.
            String levelName = LevelListScreen.instance.levelInfo.name;
            Fonts.titleFont.drawText(g, Strings.listTitle(), 10, 3, 0);
            // A name wider than the screen less 20 px is cut to its first wrapped line plus an
            // ellipsis.
            if (Fonts.bodyFont.textWidth(levelName) > GameCanvas.wdith - 20) {
                String[] lines = Fonts.bodyFont.wrapText(levelName, GameCanvas.wdith - 20);
                levelName = lines[0] + "...";
            }
            Fonts.bodyFont.drawText(g, levelName, 10, 28, 0);
        }
        // The three empty-list lines appear only in mode 2.
        if (this.items.size() == 0 && this.mode == 2) {
            Fonts.itemFont.drawText(g, Strings.emptyLine1(), GameCanvas.hw, 50, 2);
            Fonts.itemFont.drawText(g, Strings.emptyLine2(), GameCanvas.hw, 75, 2);
            Fonts.itemFont.drawText(g, Strings.emptyLine3(), GameCanvas.hw, 90, 2);
        }
        this.drawItems(g);
        super.paint(g);
    }

    /**
     * Moves the origin below the 25 px bar and padding, clips to the list area, then shifts up by
     * scrollOffset so row r sits at r * rowHeight; the selected highlight is filled whether or not
     * its row is visible.
     */
    private void drawItems(Graphics g) {
        g.translate(0, padding + 25);
        g.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 26 - padding - 20);
        g.translate(0, - this.scrollOffset);
        int row = 0;
        int counter = 0;
        while (counter < this.items.size()) {
            String name;
            if (row == this.selectedIndex) {
                g.setColor(0xFFD200);
                g.fillRect(0, this.rowHeight * row, GameCanvas.wdith, this.rowHeight);
            }
            // only rows inside the visible area are drawn
            if (row * this.rowHeight + this.rowHeight > - g.getTranslateY() && row * this.rowHeight < - g.getTranslateY() + GameCanvas.hieght) {
                PlayerInfo info = (PlayerInfo)this.items.elementAt(row);
                name = info.name;
                // Modes 2 and 5 indent the label 9 px to leave room for the ready icon at x 33.
                byte indent = (byte)(this.mode == 2 || this.mode == 5 ? 9 : 0);
                // Builds "number.class", adding bonus and percent when a bonus is set; a percent
                // of 15 gets "+15%", while a negative one keeps only its own minus sign.
                String label = String.valueOf(info.number) + "." + PlayerInfo.classNames[info.classId];
                if (info.bonus != 0) {
                    label = label + " (" + info.bonus + (info.bonusPercent < 0 ? "" : "+") + info.bonusPercent + "%)";
                }
                Fonts.itemFont.drawText(g, label, 30 + indent, 3 + this.rowHeight * row, 0);
                String note = info.note;
                if (note != null && note != "") {
                    Fonts.itemFont.drawText(g, note, GameCanvas.wdith - 5, 19 + row * this.rowHeight, 1);
                }
                // An avatar pushes the name from x 30 to x 45.
                if (info.avatar != null) {
                    g.drawImage(info.avatar, 30, 20 + this.rowHeight * row, 0);
                    Fonts.itemFont.drawText(g, name, 45, 19 + row * this.rowHeight, 0);
                } else {
                    Fonts.itemFont.drawText(g, name, 30, 19 + row * this.rowHeight, 0);
                }
                // In mode 5 the type and class icons move up 5 px.
                Unit.drawType(g, info.unitType, 0, 12, 35 + this.rowHeight * row - (this.mode == 5 ? 5 : 0), 2, info.power);
                CharacterSelectScreen.drawIcon(g, info.classId, 22, 4 + this.rowHeight * row - (this.mode == 5 ? 5 : 0), 3);
                if (this.mode == 2 || this.mode == 5) {
                    // Icon 0 marks a ready entry, icon 1 one that is not ready.
                    int iconIndex = !info.ready ? 1 : 0;
                    g.drawImage(CharacterSelectScreen.weaponIcons[iconIndex], 33, 12 + this.rowHeight * row, 3);
                }
                if (this.mode == 5) {
                    // These two extra lines at 35 and 51 px, plus the score, fit only in the 70 px
                    // rows of mode 5.
                    Fonts.itemFont.drawText(g, info.info1, 5, 35 + this.rowHeight * row, 0);
                    Fonts.itemFont.drawText(g, info.info2, 5, 51 + this.rowHeight * row, 0);
                    g.drawImage(markImage, GameCanvas.wdith - 5, 20 + this.rowHeight * row, 24);
                    Fonts.itemFont.drawText(g, String.valueOf(info.score), GameCanvas.wdith - 10, 40 + this.rowHeight * row, 1);
                }
            }
            ++counter;
            row += 1;
        }
    }

    /**
     * Resets the selection but keeps the scroll offset; the three commands are assigned only while
     * the screen is not yet initialized, after which they stay as first set.
     */
    public final void showItems(int newMode, Vector list) {
        this.mode = newMode;
        this.items = list;
        this.selectedIndex = 0;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        if (!this.isInitialized()) {
            // The left command is the tab command when opened from the character selection screen,
            // otherwise the close command.
            this.leftCommand = GameCanvas.cScreen instanceof CharacterSelectScreen ? this.tabCommand : this.closeCommand;
            this.rightCommand = newMode == 2 ? new MenuItem("Menu", new MenuOptionsAction(this)) : this.backCommand;
            this.centerCommand = new MenuItem(Strings.infoLabel(), new PanelRefreshAction(this));
        }
        this.rowHeight = 40 + (newMode == 5 ? 30 : 0);
        // For example, 10 rows of 40 px, screen height 320, padding 20 and footer 30 give 400 -
        // (320 - 70) + 10 = 160; a short list clamps to 0.
        this.maxScroll = this.items.size() * this.rowHeight - (GameCanvas.hieght - (padding + padding + footerHeight)) + 10;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Puts the screen in mode 3, resets selection and scroll immediately, and always replaces all
     * three commands, with sorting on the centre one.
     */
    public final void showList(Vector list) {
        this.mode = 3;
        this.items = list;
        // The scroll limit here uses the current row height per entry.
        this.maxScroll = list.size() * this.rowHeight - (GameCanvas.hieght - 3 * padding - 7);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.scrollTarget = 0;
        this.leftCommand = this.tabCommand;
        this.rightCommand = this.backCommand;
        this.centerCommand = new MenuItem(Strings.infoLabel(), new SortAction(this));
    }

    protected final void nextPage() {
        // The flag is set before the mode check, so modes 2 and 3 also reset on the next enter
        // even though no request is sent.
        this.refreshPending = true;
        if (this.mode == 2 || this.mode == 3) {
            return;
        }
        // Mode zero or below selects by the negated mode, mode 5 asks for a page of the current
        // level, any other mode uses sendUse; the last two also open a waiting dialog.
        if (this.mode <= 0) {
            GameClient.getInstance().selectItem((byte)(-this.mode), this.pageIndex + 1);
        } else if (this.mode == 5) {
            GameClient.getInstance().sendItem((byte)(this.pageIndex + 1), LevelListScreen.instance.levelInfo.id);
            GameCanvas.sendDialogWating(Strings.sendingText());
        } else {
            GameClient.getInstance().sendUse(this.pageIndex + 1);
            GameCanvas.sendDialogWating(Strings.sendingText());
        }
    }

    private void prevPage() {
        this.refreshPending = true;
        if (this.mode == 2 || this.mode == 3) {
            return;
        }
        // No request goes out below page 0.
        if (this.pageIndex <= 0) {
            return;
        }
        if (this.mode <= 0) {
            GameClient.getInstance().selectItem((byte)(-this.mode), this.pageIndex - 1);
        } else if (this.mode == 5) {
            GameClient.getInstance().sendItem((byte)(this.pageIndex - 1), LevelListScreen.instance.levelInfo.id);
            GameCanvas.sendDialogWating(Strings.sendingText());
        } else {
            GameClient.getInstance().sendUse(this.pageIndex - 1);
            GameCanvas.sendDialogWating(Strings.sendingText());
        }
    }

    @Override
    public final void refresh() {
        EffectManager.update();
        this.animateScroll();
    }

    @Override
    public final void animateScroll() {
        // move a quarter of the remaining distance toward the target each frame
        if (this.scrollOffset != this.scrollTarget) {
            // Each frame moves a quarter of the remaining gap, using an arithmetic shift, or the
            // whole gap when that rounds to zero. For
            // example, a gap of 100 moves 25, then 18, and so on.
            this.scrollStep = this.scrollTarget - this.scrollOffset >> 2;
            if (this.scrollStep == 0) {
                this.scrollStep = this.scrollTarget - this.scrollOffset;
            }
            this.scrollOffset += this.scrollStep;
        }
    }

    /**
     * Clears the current screen before showing the previous one.
     */
    static void dismiss(ItemListScreen screen) {
        GameCanvas.cScreen = null;
        screen.previous.show();
    }
}
