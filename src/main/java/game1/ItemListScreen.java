/*
 * Shows a scrollable, paged list of PlayerInfo rows. The integer mode picks the layout, the title
 * and how pages are requested. show or showTrade must run before the screen is painted: they set
 * items, mode, row height, the scroll bound maxScroll and the soft-key commands. Each frame,
 * handleInput moves selectedIndex or sets scrollTarget, update eases scrollOffset toward
 * scrollTarget, and paint draws the header and the rows shifted by scrollOffset. Left/right keys
 * and long horizontal swipes ask GameProgress for the neighbouring page, and reloaded tells the
 * next open to return to the top.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen {
    
    /**
     * Base page number for the previous/next requests; this class only reads it, so whoever loads
     * a page must keep it current.
     */
    public int pageIndex;
    /**
     * Values of 0 or below select category -mode, which gives both the title row in
     * LobbyMenu.subItems[7] and the request byte. Modes 2 and 5 get extra icons, 5 also gets
     * taller rows, and 3 is the trade list.
     */
    public int mode = 0;
    public int selectedIndex;
    
    /**
     * Indexed by a positive mode in paint to get the centred title.
     */
    private String[] headers = Strings.listTitles();
    
    /**
     * Set by any page request, even one that sends nothing; open then resets scroll and selection
     * to the top.
     */
    boolean reloaded;
    MenuItem okCommand = new MenuItem(Strings.okLabel(), new OkAction());
    
    MenuItem detailCommand = new MenuItem(Strings.detailLabel(), new DetailAction(this));
    
    MenuItem closeCommand = new MenuItem(Strings.closeLabel(), new InputPriceAction(this));
    
    MenuItem refreshCommand = new MenuItem(Strings.refreshLabel(), new RefreshAction(this));
    
    MenuItem backCommand = new MenuItem(Strings.backLabel(), new TradeResultAction(this));
    
    private MenuItem tradeCommand = new MenuItem(Strings.tradeLabel(), new TransferAction(this));
    
    public String title;
    public Vector items;
    /**
     * Pixel height of each row. show sets it to 40, or 70 in mode 5; showTrade leaves it as it
     * was.
     */
    private int rowHeight = 40;
    
    /**
     * scrollOffset is eased toward scrollTarget each frame, and both stay within 0..maxScroll.
     */
    private int scrollTarget;
    private int maxScroll;
    private int scrollOffset;
    private int scrollStep;
    /**
     * Scroll offset and pointer X captured on the first touch frame of a drag.
     */
    private int dragStartOffset = 0;
    private boolean dragging = false;
    private int dragStartY;
    
    public static ItemListScreen instance;
    
    public final void show(int mode, Vector items) {
        this.mode = mode;
        this.items = items;
        selectedIndex = 0;
        if (maxScroll < 0) maxScroll = 0;
        // Commands are only installed while none are set, so a later show keeps the earlier
        // buttons.
        if (!hasCommands()) {
            centerCommand = (GameCanvas.cScreen instanceof CharacterSelectScreen) ? tradeCommand : closeCommand;
            leftCommand = mode == 2 ? new MenuItem("Menu", new ListMenuAction(this)) : backCommand;
            rightCommand = new MenuItem(Strings.optionLabel(), new ListOptionAction(this));
        }
        // Mode 5 rows get 30 extra pixels for the two stat lines drawn by paintItems.
        int height = mode == 5 ? 30 : 0;
        rowHeight = 40 + height;
        // Content height minus the visible list area, plus 10 pixels of slack. For example, 10
        // rows of 40 on a 320 screen with topBarHeight 25 and bottomBarHeight 20 give 400 - (320 -
        // 70) + 10 = 160.
        maxScroll = items.size() * rowHeight - (GameCanvas.hieght
                - (topBarHeight * 2 + bottomBarHeight)) + 10;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    public final void showTrade(Vector items) {
        this.mode = 3;
        this.items = items;
        // The trade list bounds its scroll with a fixed 57-pixel row spacing instead of rowHeight,
        // then starts at the top with trade commands.
        this.maxScroll = items.size() * 57 - (GameCanvas.hieght - 3 * topBarHeight - 7);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        selectedIndex = scrollTarget = scrollOffset = 0;
        centerCommand = tradeCommand;
        leftCommand = backCommand;
        rightCommand = new MenuItem(Strings.optionLabel(), new TradeAction(this));
    }

    /**
     * The rows start just below the header. After the second translate, row i sits at y =
     * rowHeight * i - scrollOffset within the clip.
     */
    private void paintItems(Graphics graphics) {
        graphics.translate(0, topBarHeight + 25);
        graphics.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - topBarHeight);
        graphics.translate(0, -scrollOffset);
        int i = 0;
        int yOffset = 0;
        do {
            if (i >= items.size()) {
                break;
            }
            // The highlight is filled before the visibility test, so it is drawn even for a row
            // outside the window.
            if (i == selectedIndex) {
                graphics.setColor(16765440);
                graphics.fillRect(0, yOffset, GameCanvas.wdith, rowHeight);
            }
            // The row's details are drawn only if it overlaps the window that starts at minus the
            // current total translation and is one screen high.
            if (rowHeight * i + rowHeight > -graphics.getTranslateY() && rowHeight * i < -graphics.getTranslateY() + GameCanvas.hieght) {
                PlayerInfo playerInfo = (PlayerInfo) items.elementAt(i);
                byte offsetX;
                String name = playerInfo.name;
                // Modes 2 and 5 push the level text 9 pixels right to make room for the flag icon
                // drawn further down.
                if (mode == 2 || mode == 5) {
                    offsetX = 9;
                } else {
                    offsetX = 0;
                }
                String level = playerInfo.levelText + "." + PlayerInfo.typeNames[playerInfo.typeIndex];

                // Builds a suffix such as " (3+5%)" when bonusValue is 3 and bonusPercent is 5. A
                // negative percent such as -5 gives " (3-5%)", because its own sign replaces the
                // plus.
                if (playerInfo.bonusValue != 0) level += " (" + playerInfo.bonusValue + (playerInfo.bonusPercent < 0 ? "" : "+") + playerInfo.bonusPercent + "%)";
                FontSet.textFont.drawString(graphics, level, 30 +
                        offsetX, 3 + yOffset, 0);
                String subName = playerInfo.subName;
                if (subName != null && subName != "") {
                    FontSet.textFont.drawString(graphics, subName, GameCanvas.wdith - 5,
                            19 + yOffset, 1);
                }
                // With an icon, the name moves from x 30 to x 45 so that it clears the icon.
                if (playerInfo.icon != null) {
                    graphics.drawImage(playerInfo.icon, 30, yOffset + 20, 0);
                    FontSet.textFont.drawString(graphics, name, 45, 19 + yOffset, 0);

                } else {
                    FontSet.textFont.drawString(graphics, name, 30, 19 + yOffset, 0);
                }
                Soldier.drawSoldier(graphics, playerInfo.unitId, 0, 12, (mode == 5 ? 30 : 35) + yOffset, 2, playerInfo.unitInfo);
                CharacterSelectScreen.drawIcon(graphics, playerInfo.typeIndex, 22, (mode == 5 ? -1 : 4) + yOffset, 3);
                if (mode == 2 || mode == 5) {
                    graphics.drawImage(CharacterSelectScreen.characterIcons[playerInfo.flag ? 0 : 1], 33, 12 + yOffset, 3);
                }
                // The extra lines at +35 and +51 fit only inside mode 5's 70-pixel rows.
                if (mode == 5) {
                    FontSet.textFont.drawString(graphics, playerInfo.statLine1, 5, yOffset + 35, 0);
                    FontSet.textFont.drawString(graphics, playerInfo.statLine2, 5, yOffset + 51, 0);
                    graphics.drawImage(honorIcon, GameCanvas.wdith - 5, yOffset + 20, 24);
                    FontSet.textFont.drawString(graphics, String.valueOf(playerInfo.count),
                            GameCanvas.wdith - 10, yOffset + 40, 1);
                }
            }
            yOffset += rowHeight;
            i++;
        } while (true);
    }

    /**
     * Modes 2 and 3 never page, and neither does the first page. Categories ask for page pageIndex
     * - 1 without a waiting dialog. Mode 5 asks for a page of the level last shown by
     * LevelListScreen. All other modes use the generic page request.
     */
    private void loadPrevious() {
        reloaded = true;
        if (mode == 2 || mode == 3) {
            return;
        }
        if (pageIndex <= 0) {
            return;
        }
        if (mode <= 0) {
            GameProgress.getInstance().requestCategoryPage((byte) (-mode), pageIndex - 1);
            return;
        }
        if (mode == 5) {
            GameProgress.getInstance().requestLevelPage((byte) (pageIndex - 1), LevelListScreen.lastInstance.level.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
            return;
        }
        GameProgress.getInstance().requestPage(pageIndex - 1);
        GameCanvas.sendDialogWating(Strings.loadingText());
    }
    
    /**
     * Mirrors loadPrevious but asks for page pageIndex + 1, and it has no upper page limit.
     */
    protected final void loadNext() {
        reloaded = true;
        if (mode == 2 || mode == 3) {
            return;
        }
        if (mode <= 0) {
            GameProgress.getInstance().requestCategoryPage((byte) (-mode), pageIndex + 1);
            return;
        }
        if (mode == 5) {
            GameProgress.getInstance().requestLevelPage((byte) (pageIndex + 1), LevelListScreen.lastInstance.level.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
            return;
        }
        GameProgress.getInstance().requestPage(pageIndex + 1);
        GameCanvas.sendDialogWating(Strings.loadingText());
    }


    @Override
    public final void open(BaseScreen previousScreen) {
        // The reset must happen before super.open so that a freshly loaded page starts at its
        // first row.
        if (reloaded) {
            scrollTarget = this.scrollOffset = selectedIndex = 0;
        }
        super.open(previousScreen);
        int i = 0;
        // Asks for full details of every listed player by id, one request per row.
        while (i < items.size()) {
            PlayerInfo playerInfo = (PlayerInfo) items.elementAt(i);
            GameProgress.getInstance().requestPlayer(playerInfo.id);
            i++;
        }
    }
    
    @Override
    public final void update() {
        Background.update();
        updateScroll();
    }

    @Override
    public final void updateScroll() {
        if (scrollOffset != scrollTarget) {
            // Moves a quarter of the remaining gap each frame. From 0 toward 100 the offset goes
            // to 25, then 43, 57 and 67.
            scrollStep = scrollTarget - scrollOffset >> 2;
            scrollOffset += scrollStep;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        int i = 0;
        graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        BackgroundDrawer.draw(graphics);
        Background.paint(graphics);

        // Tiles the ground image every 32 pixels across the width, 62 pixels above the bottom.
        while (i <= GameCanvas.wdith) {
            graphics.drawImage(CharacterSelectScreen.mapTile, i, GameCanvas.hieght - 62, 0);
            i += 32;
        }
        graphics.setColor(1407674);
        graphics.fillRect(0, 25, GameCanvas.wdith, topBarHeight);
        if (mode == 5) {
            String name = LevelListScreen.lastInstance.level.name;
            FontSet.titleFont.drawString(graphics, Strings.levelTitle(), 10, 3, 0);
            // A level name wider than the screen minus 20 is cut to its first wrapped line and
            // ends with "...".
            if (FontSet.labelFont.getWidth(name) > GameCanvas.wdith - 20) {
                name = FontSet.labelFont.splitLines(name, GameCanvas.wdith - 20)[0] + "...";
            }
            FontSet.labelFont.drawString(graphics, name, 10, 28, 0);
        } else if (mode > 0) {
            FontSet.titleFont.drawString(graphics, headers[mode], GameCanvas.wdith / 2, 3, 17);
            FontSet.labelFont.drawString(graphics, Strings.listHeader(), 10, 28, 0);
        } else {
            // The title comes from the category row, and the honor icon is added next to one
            // particular title string.
            FontSet.titleFont.drawString(graphics, LobbyMenu.subItems[7][-mode], GameCanvas.wdith / 2, 3, 17);
            if (LobbyMenu.subItems[7][-mode].equals("DANH D\u1ef0")) {
                graphics.drawImage(honorIcon, GameCanvas.wdith / 2 - 60, 4, 0);
            }
            FontSet.labelFont.drawString(graphics, Strings.listHeader(), 10, 28, 0);
            FontSet.labelFont.drawString(graphics, title, GameCanvas.wdith - 10, 28, 1);
        }
        
        // In mode 2 an empty list shows three hint lines in place of rows.
        if (items.size() == 0 && mode == 2) {
            FontSet.textFont.drawString(graphics, Strings.emptyHint1(), GameCanvas.hw, 50, 2);
            FontSet.textFont.drawString(graphics, Strings.emptyHint2(), GameCanvas.hw, 75, 2);
            FontSet.textFont.drawString(graphics, Strings.emptyHint3(), GameCanvas.hw, 90, 2);
        }

        paintItems(graphics);
        super.paint(graphics);
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        boolean[] inputKey = GameCanvas.inputKey;
        boolean moved = false;

        // Each key flag is cleared once handled, so a held key moves one step per press. Down and
        // up wrap around the ends of the list.
        if (inputKey[8]) {
            inputKey[8] = false;
            selectedIndex++;
            if (selectedIndex == items.size()) {
                selectedIndex = 0;
            }
            moved = true;
        } else if (inputKey[2]) {
            inputKey[2] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            moved = true;
        } else if (inputKey[4]) {
            inputKey[4] = false;
            loadPrevious();
        } else if (inputKey[6]) {
            inputKey[6] = false;
            loadNext();
        }

        if (moved) {
            // Aims to bring the selected row near the screen centre. For example, rowHeight 40,
            // index 5, centerY 160 and topBarHeight 25 give 200 - 85 = 115, which is then clamped
            // to 0..maxScroll.
            scrollTarget = rowHeight * selectedIndex
                    - (GameCanvas.centerY
                            - 3 * topBarHeight);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            // Landing on the first or last row skips easing, so wrapping around snaps at once
            // instead of sliding across the whole list.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollOffset = scrollTarget;
            }
        }

        if (GameCanvas.onTouch) {
            // On the first touch frame the drag records the starting offset and pointer X. Later
            // frames add the touch delta to the starting offset and clamp the result.
            if (!dragging) {
                dragStartOffset = scrollOffset;
                dragging = true;
                dragStartY = GameCanvas.pointerX;
            }

            scrollTarget = dragStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }

        if (GameCanvas.onClick) {
            dragging = false;
            // a long horizontal swipe turns the page
            if (Math.abs(GameCanvas.pointerX - dragStartY) > 50) {

                // Moving the pointer toward larger X loads the next page, and moving it toward
                // smaller X loads the previous one.
                if (GameCanvas.pointerX > dragStartY) {
                    loadNext();
                } else {
                    loadPrevious();
                }
                return;
            }

            int deltaDrag = GameCanvas.xTouch - GameCanvas.yTouch;
            // Only a near-still tap (delta under 10) above the bottom bar selects a row, so a drag
            // does not count as a click.
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - bottomBarHeight) && Math.abs(deltaDrag) < 10) {

                // Maps the tap to a row. For example, scrollTarget 0, yTouch 130, topBarHeight 25
                // and rowHeight 40 give (130 - 50) / 40 = row 2.
                int clickIndex = (scrollTarget + GameCanvas.yTouch
                        - topBarHeight * 2) / rowHeight;
                // Tapping the row that is already selected runs the centre command, or the left
                // one when no centre command is set. Any other tap only moves the selection.
                if (clickIndex == selectedIndex) {
                    if (centerCommand == null) {
                        if (leftCommand != null) {
                            leftCommand.action.run();
                        }
                    } else {
                        centerCommand.action.run();
                    }
                }

                selectedIndex = clickIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
            }
        }
    }

    /**
     * Clears the current screen before resuming the parent, so the parent takes over control.
     */
    static void closeScreen(ItemListScreen screen) {
        GameCanvas.cScreen = null;
        screen.parentScreen.resume();
    }
}
