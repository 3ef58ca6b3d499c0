/*
 * Shows a scrollable list of PlayerData rows in several modes and turns key and touch input into
 * selection, scrolling and page requests. Mode 0 or below is a top list for category -mode, 2 and
 * 3 are lists that never page, 3 holds rewards, and 5 lists groups of the pending level. showList
 * or showRewards set the items, mode, row height and maxScroll. Paging asks ChatManager for
 * currentPage ± 1 and sets pageRequested, which makes the next show reset the scroll. update sets
 * scrollTarget, tick eases scrollY toward it, and paint draws the header for the mode and then the
 * rows shifted by scrollY.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen {

    /**
     * Only read here, as the base for the ±1 page requests.
     */
    public int currentPage;

    /**
     * Picks the header, the row layout and where paging requests go; a value of 0 or below means
     * top-list category -mode.
     */
    public int mode = 0;

    /**
     * Key presses wrap it around the list; a tap clamps it to 0..items.size()-1.
     */
    public int selectedIndex;

    /**
     * Every element is cast to PlayerData by drawItems and show.
     */
    public Vector items;

    /**
     * Pixel offset that scrollY eases toward; update keeps it within 0..maxScroll.
     */
    private int scrollTarget;

    MenuItem2 cmdConfirm = new MenuItem2(Strings.confirmText(), new CleanScreenAction());

    /**
     * Drawn at the right of the header only in top-list modes (mode 0 or below).
     */
    public String footerText;

    /**
     * Set by loadNext and loadPrevious so that show resets the scroll and selection.
     */
    boolean pageRequested;

    MenuItem2 cmdOpen = new MenuItem2(Strings.openText(), new OpenItemAction(this));

    MenuItem2 cmdBack = new MenuItem2(Strings.backText(), new AfterDialogAction(this));

    MenuItem2 cmdInfo = new MenuItem2(Strings.infoText(), new InfoAction(this));

    private MenuItem2 cmdMenu = new MenuItem2(Strings.menuText(), new ItemSelectAction(this));

    MenuItem2 cmdCancel = new MenuItem2(Strings.cancelText(), new ItemNameInputAction(this));

    public static ItemListScreen instance;

    /**
     * Pixel offset subtracted from the row origin in drawItems.
     */
    private int scrollY;

    /**
     * scrollY captured on the first frame of a drag; the drag offset is added to it.
     */
    private int scrollBase;

    private int scrollStep;

    /**
     * Largest allowed scroll, computed by showList and showRewards from the item count and row
     * height.
     */
    private int maxScroll;

    /**
     * 40 px, raised to 70 in mode 5 by showList to fit two extra text lines.
     */
    private int rowHeight = 40;

    /**
     * Indexed by a positive mode in paint.
     */
    private String[] titles = Strings.listTitles();

    /**
     * The current screen is cleared before the screen it was opened over (parent) shows again.
     */
    static void close(final ItemListScreen screen){
        GameCanvas.cScreen = null;
        screen.parent.show();
    }

    /**
     * Every row gets the same height, `rowHeight`. `y` advances for every row, even rows that are not
     * drawn, so row i always sits at i * rowHeight.
     */
    private void drawItems(Graphics g){
        int y = 0;

        // Moves the origin below the header band that paint fills at y 25, lineHeight tall.
        g.translate(0, BaseScreen.lineHeight + 25);
        g.setClip(0, 1, GameCanvas.screenWidth, GameCanvas.screenHeight - 23 - 23 - BaseScreen.lineHeight);
        // Scrolling is done by translation, so the visibility test below reads the total offset
        // back through getTranslateY.
        g.translate(0, -scrollY);
        for(int i = 0; i < items.size(); i++){
            if(i == selectedIndex){
                g.setColor(0xffd200);
                g.fillRect(0, y, GameCanvas.screenWidth, rowHeight);
            }
            // Rows entirely above or below the visible span are skipped, but the highlight above
            // is drawn for the selected row either way.
            if(i * rowHeight + rowHeight > -g.getTranslateY()
                    && rowHeight * i < -g.getTranslateY() + GameCanvas.screenHeight){

                final PlayerData player = (PlayerData) items.elementAt(i);
                final String name = player.name;
                // Modes 2 and 5 shift the text 9 px right to make room for the selection icon
                // drawn further down.
                final byte textShift = (byte) ((mode == 2 || mode == 5) ? 9 : 0);
                // With count 3, time 5 and tier 12 this gives "3.<label> (5+12%)"; for tier -4 no
                // "+" is added, so the number's own minus sign gives "(5-4%)".
                String talentStr = player.count + "." + PlayerData.labels[player.levelIndex];
                if(player.time != 0){
                    talentStr = talentStr + " (" + player.time + (player.tier < 0 ? "" : "+") + player.tier + "%)";
                }
                Fonts.body.drawString(g, talentStr, 30 + textShift, y + 3, Fonts.LEFT);
                final String label = player.label;
                if(label != null && label != ""){
                    Fonts.body.drawString(g, label, GameCanvas.screenWidth - 5, 19 + y, Fonts.RIGHT);
                }
                // When there is an icon, the name moves 15 px right to sit beside it.
                if(player.icon != null){
                    g.drawImage(player.icon, 30, y + 20, 0);
                    Fonts.body.drawString(g, name, 30 + 15, y + 19, Fonts.LEFT);
                } else{
                    Fonts.body.drawString(g, name, 30, y + 19, Fonts.LEFT);
                }
                // Mode 5 draws the sprites 5 px higher than the other modes.
                Actor2.drawItem(g, player.typeId, 0, 12, y + ((mode == 5) ? 30 : 35), 2, player.primaryParts);
                BattleLobby.drawSprite(g, player.levelIndex, 22, y + ((mode == 5) ? -1 : 4), 3);
                if(mode == 2 || mode == 5){
                    // Image 0 marks a selected player, image 1 an unselected one.
                    g.drawImage(BattleLobby.iconImages[player.selected ? 0 : 1], 33, y + 10 + 2, 3);
                }
                // These lines use the extra 30 px that mode 5 rows get, at offsets 35 and 51.
                if(mode == 5){
                    Fonts.body.drawString(g, player.title, 5, 35 + y, Fonts.LEFT);
                    Fonts.body.drawString(g, player.description, 5, 51 + y, Fonts.LEFT);
                    g.drawImage(GameScreen.quanHamImage, GameCanvas.screenWidth - 5, y + 20, 24);
                    Fonts.body.drawString(g, String.valueOf(player.index), GameCanvas.screenWidth - 10, y + 40, Fonts.RIGHT);
                }
            }
            y += rowHeight;
        }

    }

    private void loadPrevious(){
        // Set before any check, so even in modes 2 and 3 or on page 0 the next show resets the
        // scroll.
        pageRequested = true;
        if(mode != 2 && mode != 3){
            // Page 0 has no previous page.
            if(currentPage <= 0){
                return;
            }
            if(mode <= 0){
                // Top-list requests carry the category -mode and show no waiting dialog.
                ChatManager.getInstance().requestTopList((byte) -mode, currentPage - 1);
            } else if(mode == 5){
                ChatManager.getInstance().requestGroupList((byte) (currentPage - 1), LevelListScreen.pendingScreen.level.id);
                GameCanvas.sendDialogWaiting(Strings.loadingText());
            } else{
                ChatManager.getInstance().requestPage(currentPage - 1);
                GameCanvas.sendDialogWaiting(Strings.loadingText());
            }
        }
    }

    @Override
    public final void animateScroll(){
        if(scrollY != scrollTarget){
            // Moves a quarter of the remaining distance on each call, or all of it when that
            // rounds to 0. From 0 toward 100 the steps are 25, then 18, so the movement slows
            // near the target.
            scrollStep = scrollTarget - scrollY >> 2;
            if(scrollStep == 0){
                scrollStep = scrollTarget - scrollY;
            }
            scrollY += scrollStep;
        }
    }

    @Override
    public final void show(final BaseScreen screen){
        // Scroll and selection are reset only after a page was asked for, so reopening the same
        // list keeps its position.
        if(pageRequested){
            scrollTarget = 0;
            scrollY = 0;
            selectedIndex = 0;
        }
        super.show(screen);

        int i;
        // Asks for the clan icon of each item by its code.
        for(i = 0; i < items.size(); i++){
            PlayerData item = (PlayerData) items.elementAt(i);
            ChatManager.getInstance().requestClanIcon(item.code);
        }
    }

    private boolean dragging;

    private int touchStartX;

    @Override
    public final void update(){
        super.update();
        boolean moved = false;
        // Each key flag is cleared once handled, so one press moves one step; index 8 moves the
        // selection forward and index 2 back, both wrapping, while 4 and 6 request pages.
        if(GameCanvas.inputKey[8]){
            GameCanvas.inputKey[8] = false;
            selectedIndex++;
            if(selectedIndex == items.size()){
                selectedIndex = 0;
            }
            moved = true;
        } else if(GameCanvas.inputKey[2]){
            GameCanvas.inputKey[2] = false;
            selectedIndex--;
            if(selectedIndex < 0){
                selectedIndex = items.size() - 1;
            }
            moved = true;
        } else if(GameCanvas.inputKey[4]){
            GameCanvas.inputKey[4] = false;
            loadPrevious();
        } else if(GameCanvas.inputKey[6]){
            GameCanvas.inputKey[6] = false;
            loadNext();
        }

        // the scroll target only follows the selection after an up/down key
        if(moved){
            // Places the selected row near mid-screen; e.g. selectedIndex 5, rowHeight 40,
            // halfHeight 160, lineHeight 20 gives 200 - 100 = 100.
            scrollTarget = selectedIndex * rowHeight - (GameCanvas.halfHeight - BaseScreen.lineHeight * 3);
            if(scrollTarget < 0){
                scrollTarget = 0;
            }
            if(scrollTarget > maxScroll){
                scrollTarget = maxScroll;
            }

            // At the first or last row the scroll jumps at once, so a wrap does not animate across
            // the whole list.
            if(selectedIndex == items.size() - 1 || selectedIndex == 0){
                scrollY = scrollTarget;
            }
        }

        if(GameCanvas.onTouch){
            if(!dragging){
                scrollBase = scrollY;
                dragging = true;
                touchStartX = GameCanvas.pointerX;
            }
            // Dragging up (pressY above yTouch... i.e. pressY - yTouch positive) scrolls down by
            // that many pixels from scrollBase.
            scrollTarget = scrollBase + (GameCanvas.pressY - GameCanvas.yTouch);
            if(scrollTarget > maxScroll){
                scrollTarget = maxScroll;
            }
            if(scrollTarget < 0){
                scrollTarget = 0;
            }
        }

        // On release a horizontal move of more than 50 px is a swipe: right loads the next page,
        // left the previous, and the return skips tap handling.
        if(GameCanvas.onClick){
            dragging = false;
            if(Math.abs(GameCanvas.pointerX - touchStartX) > 50){
                if(GameCanvas.pointerX > touchStartX){
                    loadNext();
                } else{
                    loadPrevious();
                }
                return;
            }
            final int delta = GameCanvas.pressY - GameCanvas.yTouch;
            // A tap counts only above the bottom bar and with less than 10 px of vertical
            // movement.
            if(GameCanvas.checkClick(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - BaseScreen.barHeight) && Math.abs(delta) < 10){
                // Example: scrollTarget 80, yTouch 100, lineHeight 20, rowHeight 40 gives offset
                // 140 and row 3.
                int offset = scrollTarget + GameCanvas.yTouch - BaseScreen.lineHeight * 2;
                int row = offset < 0 ? -1 : offset / rowHeight;
                // Tapping the row that is already selected runs the left command, or the right one
                // when there is no left.
                if(row == selectedIndex){
                    MenuItem2 cmd = leftCommand;
                    if(cmd == null){
                        cmd = rightCommand;
                        if(cmd != null){
                            cmd.action.run();
                        }
                    } else{
                        cmd.action.run();
                    }
                }
                selectedIndex = row;
                if(selectedIndex < 0){
                    selectedIndex = 0;
                }
                if(selectedIndex >= items.size()){
                    selectedIndex = items.size() - 1;
                }
            }
        }
    }

    @Override
    public final void paint(final Graphics g){
        final String leftText;
        final int headerWidth;
        String header;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Background.draw(g);
        Background2.draw(g);
        // Tiles the 32 px image across the width, including a tile starting at screenWidth.
        for(int i = 0; i <= GameCanvas.screenWidth; i += 32){
            g.drawImage(BattleLobby.backgroundImage, i, GameCanvas.screenHeight - 62, 0);
        }
        g.setColor(1407674);
        g.fillRect(0, 25, GameCanvas.screenWidth, BaseScreen.lineHeight);
        if(mode == 5){
            header = LevelListScreen.pendingScreen.level.name;
            leftText = Strings.groupLabel();
            Fonts.title.drawString(g, leftText, 10, 3, Fonts.LEFT);
            headerWidth = Fonts.header.stringWidth(header);
            int limit = GameCanvas.screenWidth - 20;
            // An over-wide level name is cut to the first line that fits within screenWidth - 20
            // and followed by "...".
            if(headerWidth > limit){
                header = Fonts.header.splitLines(header, GameCanvas.screenWidth - 20)[0] + "...";
            }
            Fonts.header.drawString(g, header, 10, 28, Fonts.LEFT);
        } else if(mode > 0){
            Fonts.title.drawString(g, titles[mode], GameCanvas.screenWidth / 2, 3, 17);
            Fonts.header.drawString(g, Strings.headerLabel(), 10, 28, Fonts.LEFT);
        } else{
            Fonts.title.drawString(g, MainMenu.itemGroups[7][-mode], GameCanvas.screenWidth / 2, 3, 17);
            // Adds an image beside the title when the top-list title equals this fixed string.
            if(MainMenu.itemGroups[7][-mode].equals("DANH DỰ")){
                g.drawImage(GameScreen.quanHamImage, GameCanvas.screenWidth / 2 - 60, 4, 0);
            }
            Fonts.header.drawString(g, Strings.headerLabel(), 10, 28, Fonts.LEFT);
            Fonts.header.drawString(g, footerText, GameCanvas.screenWidth - 10, 28, Fonts.RIGHT);

        }
        // The empty-list notice is drawn only in mode 2.
        if(items.size() == 0 && mode == 2){
            Fonts.body.drawString(g, Strings.emptyListText1(), GameCanvas.halfWidth, 50, Fonts.CENTER);
            Fonts.body.drawString(g, Strings.emptyListText2(), GameCanvas.halfWidth, 75, Fonts.CENTER);
            Fonts.body.drawString(g, Strings.emptyListText3(), GameCanvas.halfWidth, 90, Fonts.CENTER);
        }
        // Rows are drawn before super.paint, so whatever the base screen paints lies on top of
        // them.
        drawItems(g);
        super.paint(g);
    }

    @Override
    public final void tick(){
        Background2.update();
        // Runs the scroll easing once per tick, independent of input.
        animateScroll();
    }

    public final void showList(int mode, Vector items){
        this.mode = mode;
        this.items = items;
        selectedIndex = 0;
        if(maxScroll < 0){
            maxScroll = 0;
        }
        // Commands are set only when none exist; the left one depends on whether the current
        // screen is a BattleLobby.
        if(!hasMenus()){
            leftCommand = GameCanvas.cScreen instanceof BattleLobby ? this.cmdMenu : this.cmdCancel;
            rightCommand = mode == 2 ? new MenuItem2("Menu", new ShowPageListAction(this)) : this.cmdBack;
            centerCommand = new MenuItem2(Strings.selectText(), new ReturnToPageAction(this));
        }
        rowHeight = 40 + ((mode == 5) ? 30 : 0);
        // Example: 10 items, rowHeight 40, screenHeight 320, lineHeight 20, barHeight 30 gives 400
        // - 250 + 10 = 160.
        maxScroll = items.size() * rowHeight - (GameCanvas.screenHeight - ((BaseScreen.lineHeight << 1) + BaseScreen.barHeight)) + 10;
        if(maxScroll < 0){
            maxScroll = 0;
        }
    }

    public final void showRewards(Vector items){
        mode = 3;
        this.items = items;
        // Reward rows are measured at the current row height.
        maxScroll = items.size() * rowHeight - (GameCanvas.screenHeight - (BaseScreen.lineHeight * 3) - 7);
        if(maxScroll < 0){
            maxScroll = 0;
        }
        selectedIndex = 0;
        // Unlike showList, the scroll is reset here right away and the commands are replaced every
        // time.
        scrollTarget = 0;
        scrollY = 0;
        leftCommand = cmdMenu;
        rightCommand = cmdBack;
        centerCommand = new MenuItem2(Strings.selectText(), new RewardAction(this));
    }

    protected final void loadNext(){
        // No upper page bound is checked here; what comes back decides what the next page holds.
        pageRequested = true;
        if(mode == 2 || mode == 3){
            return;
        }
        if(mode <= 0){
            ChatManager.getInstance().requestTopList((byte) -mode, currentPage + 1);
        } else if(mode == 5){
            ChatManager.getInstance().requestGroupList((byte) (currentPage + 1), LevelListScreen.pendingScreen.level.id);
            GameCanvas.sendDialogWaiting(Strings.loadingText());
        } else{
            ChatManager.getInstance().requestPage(currentPage + 1);
            GameCanvas.sendDialogWaiting(Strings.loadingText());
        }
    }
}
