/*
 * Shows a vertically scrolling list of PlayerInfo rows under a mode-dependent header, with
 * keyboard and touch selection and page-by-page loading from GameClient. open or showList sets the
 * mode, items, row height, scroll limit and soft commands, and onEnter then requests each listed
 * player's info. handleInput moves selectedIndex and scrollTarget, onUpdate eases scrollY toward
 * scrollTarget, and paint draws the header and then the rows shifted by scrollY. Requesting
 * another page sets swiped, so the next onEnter starts at the top with the first row selected.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable vertical list screen: selectable rows, touch dragging,
 * horizontal swipe to switch pages, and mode-specific headers and commands.
 */
public final class ItemListScreen extends BaseScreen {

    public static ItemListScreen instance;

    public Vector items;
    public int pageIndex;
    private int scrollTarget;
    /**
     * Offset actually used for drawing; animateScroll moves it toward scrollTarget, which key and
     * touch handling keep within 0..maxScroll.
     */
    private int scrollY;
    private int scrollStep;
    private int maxScroll;
    /**
     * Set by every page request; onEnter checks it to reset scroll and selection for the new page.
     */
    boolean swiped;
    /** List mode. Negative modes index the MenuScreen2 menu titles. */
    public int mode;
    public String title;
    public int selectedIndex;
    /**
     * Holds GameCanvas.pointerX captured when a touch drag begins; on release the distance from it
     * decides whether the gesture was a page swipe.
     */
    private int dragStartY;
    MenuItem closeCommand;
    MenuItem selectCommand;
    MenuItem nextCommand;
    MenuItem infoCommand;
    private MenuItem buyCommand;
    MenuItem rankCommand;
    private String[] titles;
    /**
     * 40 pixels per row, or 70 in mode 5, whose rows carry two extra info lines (set in open).
     */
    private int rowHeight;
    private int dragOriginY;
    private boolean dragging;

    public ItemListScreen() {
        mode = 0;
        this.closeCommand = new MenuItem(Strings.closeLabel(), new EmptyCommandHandler());
        this.selectCommand = new MenuItem(Strings.selectLabel(), new SelectHandler(this));
        this.nextCommand = new MenuItem(Strings.nextLabel(), new ApplyResultAction(this));
        this.infoCommand = new MenuItem(Strings.infoLabel(), new InfoHandler(this));
        this.buyCommand = new MenuItem(Strings.buyLabel(), new SelectItemCommand(this));
        this.rankCommand = new MenuItem(Strings.rankLabel(), new ItemInputListener(this));
        this.titles = Strings.listTitles();
        this.rowHeight = 40;
        this.dragOriginY = 0;
        this.dragging = false;
    }

    /** Clears the current screen and runs the screen's action. */
    static void leave(ItemListScreen screen) {
        GameCanvas.cScreen = null;
        screen.action.run();
    }

    private void drawList(Graphics g) {
        int top = BaseScreen.headerHeight;
        // Moves the origin below the header bar drawn at y 25, and the clip keeps rows off the
        // command area at the bottom.
        g.translate(0, top + 25);
        g.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - top);
        g.translate(0, -scrollY);
        int rowY = 0;
        for (int index = 0; index < items.size(); ++index) {
            // The highlight is painted even when the selected row is skipped as off-screen.
            if (index == selectedIndex) {
                g.setColor(16765440);
                g.fillRect(0, rowY, GameCanvas.wdith, rowHeight);
            }
            // only rows inside the visible area are drawn
            if (index * rowHeight + rowHeight > -g.getTranslateY() && rowHeight * index < -g.getTranslateY() + GameCanvas.hieght) {
                PlayerInfo info = (PlayerInfo) items.elementAt(index);
                String name = info.name;
                byte textOffset = 0;
                // Modes 2 and 5 shift the text 9 pixels right to leave room for the status icon
                // drawn at x 33.
                if (mode == 2 || mode == 5) {
                    textOffset = 9;
                }
                String line = info.rankNo + "." + PlayerInfo.typeNames[info.type];
                // A zero score omits the bracket; otherwise score 1200 with change 5 gives
                // "(1200+5%)", and change -3 gives "(1200-3%)" because the minus comes from the
                // number itself.
                if (info.score != 0L) {
                    line = line + " (" + info.score + (info.changePercent < 0 ? "" : "+") + info.changePercent + "%)";
                }
                Fonts.itemFont.drawString(g, line, textOffset + 30, rowY + 3, 0);
                String note = info.note;
                if (note != null && note != "") {
                    Fonts.itemFont.drawString(g, note, GameCanvas.wdith - 5, rowY + 19, 1);
                }
                if (info.avatarImage != null) {
                    g.drawImage(info.avatarImage, 30, rowY + 20, 0);
                    Fonts.itemFont.drawString(g, name, 45, rowY + 19, 0);
                } else {
                    Fonts.itemFont.drawString(g, name, 30, rowY + 19, 0);
                }
                Unit.drawFigure(g, info.unitId, 0, 12, ((mode == 5) ? 30 : 35) + rowY, 2, info.unitStyle);
                RoomScreen.drawTypeIcon(g, info.type, 22, ((mode == 5) ? -1 : 4) + rowY, 3);
                if (mode == 2 || mode == 5) {
                    // statusIcons index 0 marks an active player, 1 an inactive one.
                    g.drawImage(RoomScreen.statusIcons[(!info.active) ? 1 : 0], 33, rowY + 12, 3);
                }
                if (mode == 5) {
                    Fonts.itemFont.drawString(g, info.infoLine1, 5, 35 + rowY, 0);
                    Fonts.itemFont.drawString(g, info.infoLine2, 5, 51 + rowY, 0);
                    g.drawImage(BaseScreen.honorIcon, GameCanvas.wdith - 5, rowY + 20, 24);
                    Fonts.itemFont.drawString(g, String.valueOf(info.honor), GameCanvas.wdith - 10, 40 + rowY, 1);
                }
            }
            // Advances for every item, visible or not, so row tops stay at index * rowHeight.
            rowY += rowHeight;
        }
    }


    private void requestPrevPage() {
        swiped = true;
        // Modes 2 and 3 never send a page request, although swiped is still set.
        if (mode != 2 && mode != 3) {
            if (pageIndex > 0) {
                if (mode <= 0) {
                    // Ranking modes are zero or negative, and their negation is sent as the
                    // ranking type; mode -2 requests type 2. Only this branch shows no loading
                    // dialog.
                    GameClient.getInstance().requestRankingPage((byte) -mode, pageIndex - 1);
                } else if (mode == 5) {
                    GameClient.getInstance().requestLevelPage((byte) (pageIndex - 1), LevelListScreen.pendingInstance.level.levelId);
                    GameCanvas.sendDialogWating(Strings.loadingText());
                } else {
                    GameClient.getInstance().requestPage(pageIndex - 1);
                    GameCanvas.sendDialogWating(Strings.loadingText());
                }
            }
        }
    }

    @Override public final void animateScroll() {
        if (scrollY != scrollTarget) {
            // Moves a quarter of the remaining gap per update, an ease-out: from 0 toward 100 the
            // position goes 25, 43, 57 and so on.
            scrollStep = scrollTarget - scrollY >> 2;
            scrollY += scrollStep;
        }
    }

    @Override public final void onEnter(BaseScreen screen) {
        // After a page change the list restarts at the top with row 0 selected; re-entering
        // without one keeps the old position.
        if (swiped) {
            scrollTarget = 0;
            scrollY = 0;
            selectedIndex = 0;
        }
        super.onEnter(screen);

        int index = 0;

        for (int count = items.size(); index < count; ++index) {
            PlayerInfo info = (PlayerInfo) items.elementAt(index);
            GameClient.getInstance().requestPlayerInfo(info.id);
        }
    }

    @Override public final void handleInput() {
        super.handleInput();
        // inputKey[8] moves the selection down, wrapping from the last row to the first; clearing
        // the flag makes one press move one row.
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            ++selectedIndex;
            if (selectedIndex == items.size()) {
                selectedIndex = 0;
            }
            // Example with rowHeight 40, index 5, viewHeight 200 and headerHeight 30: 200 - (200 -
            // 90) = 90, then clamped to 0..maxScroll.
            scrollTarget = rowHeight * selectedIndex - (GameCanvas.viewHeight - BaseScreen.headerHeight * 3);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            // On a wrap to either end the scroll jumps instead of easing, so the list does not
            // sweep through every row.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollY = scrollTarget;
            }
        } else if (!GameCanvas.inputKey[2]) {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                requestPrevPage();
            } else if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                requestNextPage();
            }
        } else {
            // inputKey[2] moves the selection up, wrapping from the first row to the last, with
            // the same clamping as the downward case.
            GameCanvas.inputKey[2] = false;
            --selectedIndex;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            scrollTarget = rowHeight * selectedIndex - (GameCanvas.viewHeight - BaseScreen.headerHeight * 3);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollY = scrollTarget;
            }
        }
        if (GameCanvas.onTouch) {
            // The first touch frame records the starting scroll and pointer; later frames add the
            // touch offset to that starting scroll.
            if (!dragging) {
                dragOriginY = scrollY;
                dragging = true;
                dragStartY = GameCanvas.pointerX;
            }
            scrollTarget = dragOriginY + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        if (GameCanvas.onClick) {
            dragging = false;
            // On release, more than 50 pixels between pointerX and the drag start is a swipe: a
            // larger pointerX requests the next page, a smaller one the previous page.
            if (Math.abs(GameCanvas.pointerX - dragStartY) > 50) {
                if (GameCanvas.pointerX > dragStartY) {
                    requestNextPage();
                } else {
                    requestPrevPage();
                }
            } else {
                int dragDelta = GameCanvas.xTouch - GameCanvas.yTouch;
                // A tap counts only above the command bar and with a touch offset under 10 pixels,
                // so short drags do not select.
                if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.commandBarHeight) && Math.abs(dragDelta) < 10) {
                    int headerOffset = BaseScreen.headerHeight * 2;
                    // Maps the tap into list space: scrollTarget 80, yTouch 140 and headerHeight
                    // 30 give (80 + 140 - 60) / 40 = 4.
                    int clickedIndex = (scrollTarget + GameCanvas.yTouch - headerOffset) / rowHeight;
                    // Tapping the row already selected runs the left command, or the center one
                    // when there is no left command; tapping another row only selects it.
                    if (clickedIndex == selectedIndex) {
                        if (leftCommand == null) {
                            if (centerCommand != null) {
                                centerCommand.handler.run();
                            }
                        } else {
                            leftCommand.handler.run();
                        }
                    }
                    selectedIndex = clickedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    // Out-of-range taps are clamped to a valid index; with an empty list this
                    // leaves selectedIndex at -1.
                    if (selectedIndex >= items.size()) {
                        selectedIndex = items.size() - 1;
                    }
                }
            }
        }
    }

    @Override public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.draw(g);
        Backdrop.draw(g);

        int x;
        for (x = 0; x <= GameCanvas.wdith; x += 32) {
            g.drawImage(RoomScreen.background, x, GameCanvas.hieght - 62, 0);
        }

        g.setColor(1407674);
        g.fillRect(0, 25, GameCanvas.wdith, BaseScreen.headerHeight);
        String levelName;
        // A level name wider than the width minus 20 keeps only its first wrapped line plus "...".
        if (mode == 5) {
            levelName = LevelListScreen.pendingInstance.level.name;
            Fonts.titleFont.drawString(g, Strings.levelTitle(), 10, 3, 0);
            if (Fonts.headerFont.getWidth(levelName) > GameCanvas.wdith - 20) {
                levelName = Fonts.headerFont.splitLines(levelName, GameCanvas.wdith - 20)[0] + "...";
            }

            Fonts.headerFont.drawString(g, levelName, 10, 28, 0);
        } else if (mode > 0) {
            Fonts.titleFont.drawString(g, titles[mode], GameCanvas.wdith / 2, 3, 17);
            Fonts.headerFont.drawString(g, Strings.headerLabel(), 10, 28, 0);
        } else {
            // Zero and negative modes take their title from MenuScreen2.menuItems[7] at index
            // -mode; for the text matched below, an honor icon is drawn left of center.
            Fonts.titleFont.drawString(g, MenuScreen2.menuItems[7][-mode], GameCanvas.wdith / 2, 3, 17);
            if (MenuScreen2.menuItems[7][-mode].equals("DANH D\u1ef0")) {
                g.drawImage(BaseScreen.honorIcon, GameCanvas.wdith / 2 - 60, 4, 0);
            }

            Fonts.headerFont.drawString(g, Strings.headerLabel(), 10, 28, 0);
            Fonts.headerFont.drawString(g, title, GameCanvas.wdith - 10, 28, 1);
        }

        if (items.size() == 0 && mode == 2) {
            Fonts.itemFont.drawString(g, Strings.emptyLine1(), GameCanvas.hw, 50, 2);
            Fonts.itemFont.drawString(g, Strings.emptyLine2(), GameCanvas.hw, 75, 2);
            Fonts.itemFont.drawString(g, Strings.emptyLine3(), GameCanvas.hw, 90, 2);
        }

        drawList(g);
        super.paint(g);
    }

    @Override public final void onUpdate() {
        Backdrop.update();
        animateScroll();
    }

    public final void open(int listMode, Vector list) {
        mode = listMode;
        items = list;
        selectedIndex = 0;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // Commands change only when none are fixed; the left one depends on whether the current
        // screen is a RoomScreen, and mode 2 gets a Menu entry in the center.
        if (!hasFixedCommands()) {
            leftCommand = GameCanvas.cScreen instanceof RoomScreen ? buyCommand : rankCommand;
            centerCommand = listMode == 2 ? new MenuItem("Menu", new MenuAction(this)) : nextCommand;
            rightCommand = new MenuItem(Strings.backLabel(), new RefreshProfileAction(this));
        }
        rowHeight = 40 + (listMode == 5 ? 30 : 0);
        // Ten 40-pixel rows with hieght 320, headerHeight 30 and commandBarHeight 30 give 400 -
        // (320 - 90) + 10 = 180.
        maxScroll = items.size() * rowHeight - (GameCanvas.hieght - ((BaseScreen.headerHeight << 1) + BaseScreen.commandBarHeight)) + 10;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    public final void showList(Vector list) {
        // Unlike open, this keeps the current rowHeight, always resets scroll to the top, and
        // installs fixed buy, next and back commands.
        mode = 3;
        items = list;
        maxScroll = items.size() * rowHeight - (GameCanvas.hieght - BaseScreen.headerHeight * 3 - 7);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        selectedIndex = 0;
        scrollTarget = 0;
        scrollY = 0;
        leftCommand = buyCommand;
        centerCommand = nextCommand;
        rightCommand = new MenuItem(Strings.backLabel(), new ListHandler(this));
    }

    /**
     * Mirrors requestPrevPage with pageIndex + 1, but without any bound check on pageIndex.
     */
    protected final void requestNextPage() {
        swiped = true;
        if (mode != 2 && mode != 3) {
            if (mode <= 0) {
                GameClient.getInstance().requestRankingPage((byte) -mode, pageIndex + 1);
            } else if (mode == 5) {
                GameClient.getInstance().requestLevelPage((byte) (pageIndex + 1), LevelListScreen.pendingInstance.level.levelId);
                GameCanvas.sendDialogWating(Strings.loadingText());
            } else {
                GameClient.getInstance().requestPage(pageIndex + 1);
                GameCanvas.sendDialogWating(Strings.loadingText());
            }
        }
    }
}
