package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of inventory items. items is assigned the same Vector as EquipmentScreen.allItems, so
 * removals in tickItem change that list too.
 */
public final class InventoryScreen2 extends ScrollableScreen {
    public static InventoryScreen2 instance;
    /**
     * Scroll state is static and shared by all instances. scrollY is the target and displayScroll
     * is the eased value that is drawn.
     */
    private static int scrollY;
    private static int displayScroll;
    private static int scrollRemainder;
    private static int scrollDelta;
    private static int maxScroll;
    MenuItem2 actionButton;
    private MenuItem2 menuButton;
    int pendingCount;
    public int selectedIndex;
    private ItemInfo2 selectedItem;
    String selectedExtras;
    private String selectedLabel;
    boolean confirming;
    private int gridRows;
    private int itemCount = 0;
    private int columns = 8;
    Vector items = new Vector();
    boolean sendAsSelection;
    private Rect scroller;
    long quantity;
    private int dragStartScroll;
    private boolean dragStarted;
    private int cellSize;
    private MenuItem2 backButton;

    public InventoryScreen2() {
        this.sendAsSelection = false;
        this.scroller = new Rect(0, 1);
        this.quantity = 1;
        this.dragStartScroll = 0;
        this.dragStarted = false;
        this.posX = GameCanvas.screenWidth / 2 - 85;
        this.posY = (GameCanvas.screenHeight - BaseScreen.barHeight) / 2 - 85;
        this.width = 180;
        this.computeHeight();
        this.label = Strings.inventoryTitle();
        // Touch screens use 4 columns of 40 px cells; keypad screens use 6 columns of 28 px cells.
        if (GameCanvas.isTouch) {
            this.columns = 4;
            this.cellSize = 40;
        } else {
            this.columns = 6;
            this.cellSize = 28;
        }

        this.backButton = new MenuItem2(Strings.backLabel(), new BackAction(this));
    }

    final void refresh() {
        this.selectedIndex = 0;
        this.active = false;
        if (this.items.size() == 0) {
            QuestScreen.scrollY = 0;
        }

        this.items = EquipmentScreen.allItems;
        // Rows rounded up; for example, 13 items in 6 columns give 3.
        this.gridRows = this.items.size() / this.columns;
        if (this.items.size() % this.columns != 0) {
            this.gridRows++;
        }

        this.centerCommand = this.backButton;
        this.menuButton = new MenuItem2("Menu", new ItemAction(this));
        this.actionButton = new MenuItem2(Strings.actionLabel(), new SendSelectionAction(this));
        this.rightCommand = new MenuItem2(Strings.detailLabel(), new DetailAction(this));
        // updateSelection indexes items directly, so it must not run on an empty list.
        if (this.items.size() != 0) {
            this.updateSelection();
        }
    }

    @Override
    public final void show() {
        super.show();
        this.refresh();
    }

    @Override
    public final void show(BaseScreen previous) {
        super.show(previous);
        this.refresh();
    }

    @Override
    public final void update() {
        super.update();
        if (this.items.size() != 0) {
            if (!this.confirming) {
                // Keys are cleared once handled, so one press moves once. Left and right wrap
                // around the ends, while up and down move a whole row and clamp.
                if (GameCanvas.inputKey[4]) {
                    GameCanvas.inputKey[4] = false;
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.inputKey[6]) {
                    GameCanvas.inputKey[6] = false;
                    this.selectedIndex++;
                    if (this.selectedIndex > this.itemCount - 1) {
                        this.selectedIndex = 0;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.inputKey[8]) {
                    GameCanvas.inputKey[8] = false;
                    this.selectedIndex += this.columns;
                    if (this.selectedIndex > this.itemCount - 1) {
                        this.selectedIndex = this.itemCount - 1;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.inputKey[2]) {
                    GameCanvas.inputKey[2] = false;
                    this.selectedIndex -= this.columns;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.onTouch) {
                    if (!this.dragStarted) {
                        this.dragStartScroll = displayScroll;
                        this.dragStarted = true;
                    }

                    // The drag offset is added to the scroll captured when the drag began. The
                    // result is kept within 0..(gridRows-1)*cellSize.
                    scrollY = this.dragStartScroll + (GameCanvas.pressY - GameCanvas.yTouch);
                    if (scrollY < 0) {
                        scrollY = 0;
                    }

                    int maxDrag = Math.max(0, (this.gridRows - 1) * this.cellSize);
                    if (scrollY > maxDrag) {
                        scrollY = maxDrag;
                    }
                }

                if (GameCanvas.onClick && GameCanvas.checkClick(this.posX, this.posY, this.height, this.width)) {
                    int dragDistance = GameCanvas.pressY - GameCanvas.yTouch;
                    this.dragStarted = false;
                    // a short drag counts as a tap on a grid cell
                    if (Math.abs(dragDistance) < 10) {
                        int clickedIndex;
                        if (GameCanvas.checkClick(this.posX, this.posY + 20, 160, 80)) {
                            int offsetY = scrollY + (GameCanvas.yTouch - this.posY - 20);
                            int offsetX = GameCanvas.pointerX - this.posX - 8;
                            // Row comes from the scrolled vertical offset and column from the
                            // horizontal one. With cellSize 40 and 4 columns, offsetY 95 and
                            // offsetX 50 give 2*4+1 = 9.
                            clickedIndex = (offsetY / this.cellSize * this.columns) + offsetX / this.cellSize;
                        } else {
                            clickedIndex = -1;
                        }

                        if (clickedIndex != -1) {
                            // Tapping the cell that is already selected runs the centre command
                            // before the selection is reassigned.
                            if (clickedIndex == this.selectedIndex && this.centerCommand != null) {
                                this.centerCommand.action.run();
                            }

                            this.selectedIndex = clickedIndex;
                            if (clickedIndex < 0) {
                                this.selectedIndex = 0;
                            }

                            // Clamps taps past the last item to the last index.
                            if (this.selectedIndex > this.items.size() - 1) {
                                this.selectedIndex = this.items.size() - 1;
                            }

                            this.updateSelection();
                            return;
                        }
                    }
                }
            } else {
                ItemInfo2 item = this.getSelectedItem();
                // large stacks change the quantity in steps of five, small ones by one
                if (GameCanvas.inputKey[4]
                        || GameCanvas.onClick
                                && GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 100, GameCanvas.screenHeight / 2 - 100, 100, 200)) {
                    GameCanvas.inputKey[4] = false;
                    if (item.countA > 5L) {
                        this.quantity -= 5L;
                    } else {
                        this.quantity--;
                    }

                    // Reaching zero unequips the item and pins the count at zero.
                    if (this.quantity <= 0L) {
                        item.equipped = false;
                        this.quantity = 0L;
                    }

                    item.countB = this.quantity;
                }

                if (GameCanvas.inputKey[6]
                        || GameCanvas.onClick
                                && GameCanvas.checkClick(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 100, 100, 200)) {
                    GameCanvas.inputKey[6] = false;
                    if (item.countA > 5L) {
                        long current = this.quantity;
                        // From 1 the first step is 4, so counts land on multiples of five. An
                        // overshoot is undone: with countA 12 the sequence is 1, 5, 10, and 15
                        // falls back to 10.
                        long next = current + (current == 1L ? 4 : 5);
                        this.quantity = next;
                        if (next > item.countA) {
                            this.quantity = next - 5L;
                        }
                    } else if (this.quantity >= item.countA) {
                        this.quantity = item.countA;
                    } else {
                        this.quantity++;
                    }

                    item.countB = this.quantity;
                    item.equipped = true;
                }
            }
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        graphics.setColor(3832504);
        graphics.fillRoundRect(GameCanvas.screenWidth / 2 - 85, this.posY + 23, 170, 115, 6, 6);
        int top = this.posY;
        int gridTop = top + 29;
        int centerX = GameCanvas.screenWidth / 2;
        int gridLeft = centerX - 78;
        graphics.setClip(centerX - 80, top + 27, 170, 105);
        // The grid is drawn inside the clip and shifted up by the eased scroll.
        graphics.translate(0, -displayScroll);
        graphics.setColor(16767817);
        int column = 0;
        int row = 0;

        for (int index = 0; index < this.items.size(); index++) {
            ItemInfo2 item = (ItemInfo2) this.items.elementAt(index);
            int cellX = gridLeft + column * this.cellSize + QuestScreen.offsetX;
            int cellY = gridTop + row * this.cellSize + QuestScreen.offsetY;
            if (index == this.selectedIndex) {
                graphics.setColor(16767817);
                int margin = GameCanvas.isTouch ? 12 : 2;
                int highlightSize = GameCanvas.isTouch ? 40 : 20;
                graphics.fillRect(cellX - margin, cellY - margin, highlightSize, highlightSize);
                if (!GameCanvas.isTouch) {
                    // In keypad mode painting retargets the scroll so the selected cell sits 84 px
                    // below posY.
                    scrollY = cellY - (this.posY + 84);
                }
            }

            if (item.equipped) {
                graphics.setColor(5612786);
                graphics.fillRect(cellX, cellY, 16, 16);
            }

            item.paint(graphics, cellX, cellY, item.slotCount);
            if (!item.loaded) {
                // Items that are not loaded show 3 - rank dots, 4 px apart; none are drawn when
                // rank is 3 or more.
                for (int dot = 0; dot < 3 - item.rank; dot++) {
                    graphics.setColor(index != this.selectedIndex ? 16377901 : 0);
                    graphics.fillRect(cellX + (dot << 2), cellY, 2, 2);
                }
            }

            column++;
            if (column == this.columns) {
                column = 0;
                row++;
            }
        }

        this.paintBase(graphics);
        // Restores the full-screen clip before drawing text outside the grid.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.translate(0, 0);
        PlayerData player = TerrainMidlet.myInfo;
        String balanceText = Strings.balanceLabel()
                + ": "
                + player.gold
                + Strings.primaryCurrency()
                + "-"
                + player.cost
                + Strings.secondaryCurrency();
        int infoTop = this.posY;
        Fonts.textFont.drawString(graphics, this.selectedLabel, GameCanvas.screenWidth / 2, infoTop + 148, Fonts.CENTER_OUTLINE);
        Fonts.textFont.drawString(graphics, balanceText, GameCanvas.screenWidth / 2, infoTop + 166, Fonts.CENTER_OUTLINE);
        if (this.confirming) {
            int middleY = GameCanvas.screenHeight / 2;
            int middleX = GameCanvas.screenWidth / 2;
            BaseScreen.drawFrame(middleX - 75, middleY - 30, 150, 60, graphics);
            Fonts.textFont.drawString(graphics, Strings.quantityTitle(), GameCanvas.halfWidth, middleY - 15, Fonts.CENTER);
            Fonts.textFont.drawString(graphics, this.quantity + " " + Strings.quantityUnit(), middleX, middleY + 3, Fonts.CENTER);
            // The two arrows jitter in opposite directions by gameTick % 3.
            graphics.drawRegion(
                    BattleLobby.iconImages[3],
                    0,
                    0,
                    13,
                    11,
                    4,
                    middleX - 40 + GameCanvas.gameTick % 3,
                    middleY + 5,
                    0);
            graphics.drawRegion(
                    BattleLobby.iconImages[3],
                    0,
                    0,
                    13,
                    11,
                    7,
                    middleX + 30 - GameCanvas.gameTick % 3,
                    middleY + 5,
                    0);
        }
    }

    @Override
    public final void tick() {
        super.tick();
        this.itemCount = EquipmentScreen.allItems.size();
        this.items = EquipmentScreen.allItems;
        if (this.itemCount != 0) {
            // For example, 5 rows of 28 px give a maximum scroll of 30. With fewer rows the value
            // goes negative, and the clamp to 0 below wins.
            maxScroll = this.gridRows * this.cellSize - 110;
            // ease the displayed scroll toward the target in 1/16 fixed-point steps
            if (displayScroll != scrollY) {
                // The gap is scaled by 4 and then divided by 16, so each frame covers about a
                // quarter of it; a 40 px gap moves 10. The low four bits carry over to the next
                // frame. For negative gaps the shift floors and the mask keeps the matching
                // positive remainder, so nothing is lost.
                scrollDelta = scrollY - displayScroll << 2;
                int accumulated = scrollRemainder + scrollDelta;
                displayScroll += accumulated >> 4;
                scrollRemainder = accumulated & 15;
            }

            if (displayScroll > maxScroll) {
                displayScroll = maxScroll;
            }

            if (displayScroll < 0) {
                displayScroll = 0;
            }

            // The menu command is hidden while the quantity prompt is open.
            this.leftCommand = this.confirming ? null : this.menuButton;
        }
    }

    /**
     * Subtracts amount from the first matching item only. If its count drops to zero or below, the
     * count is set to 0 and the item is removed from the shared list.
     */
    public final void tickItem(int itemId, long amount) {
        ItemInfo2 item;
        int index;
        boolean expired;
        // loaded items are matched by weight, the others by id
        for (index = 0; index < this.items.size(); index++) {
            item = (ItemInfo2) this.items.elementAt(index);
            if (!item.loaded) {
                if (item.id == itemId) {
                    item.countA -= amount;
                    if (item.countA > 0L) {
                        break;
                    }

                    expired = true;
                } else {
                    expired = false;
                }
            } else if (item.weight == itemId) {
                item.countA -= amount;
                if (item.countA > 0L) {
                    break;
                }

                expired = true;
            } else {
                expired = false;
            }

            if (expired) {
                item.countA = 0L;
                this.items.removeElement(item);
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = Math.max(0, this.items.size() - 1);
                }
                break;
            }
        }
    }

    public final void showConfirm(String message) {
        GameCanvas.showChoiceDialog(message, new LogoutAction(this), new CleanScreenAction());
    }

    /**
     * Matches on id only, whether or not the item is loaded; returns null when nothing matches.
     */
    public final ItemInfo2 findItemById(int itemId) {
        for (int index = 0; index < this.items.size(); index++) {
            ItemInfo2 item = (ItemInfo2) this.items.elementAt(index);
            if (item.id == itemId) {
                return item;
            }
        }

        return null;
    }

    public final void showMessage(String message) {
        GameCanvas.showChoiceDialog(message, new ErrorShow(this), new ErrorAction(this));
    }

    /**
     * Returns null for an empty list; otherwise selectedIndex must be a valid index.
     */
    public final ItemInfo2 getSelectedItem() {
        ItemInfo2 item = null;
        if (this.items.size() != 0) {
            item = (ItemInfo2) this.items.elementAt(this.selectedIndex);
        }

        return item;
    }

    /**
     * Clears the equipped flag and pending count on every item, then zeroes pendingCount.
     */
    public final void resetItems() {
        for (int index = 0; index < this.items.size(); index++) {
            ((ItemInfo2) this.items.elementAt(index)).equipped = false;
            ((ItemInfo2) this.items.elementAt(index)).countB = 0L;
        }

        this.pendingCount = 0;
    }

    /**
     * Requires a non-empty list and a valid selectedIndex.
     */
    public final void updateSelection() {
        this.selectedItem = (ItemInfo2) this.items.elementAt(this.selectedIndex);
        this.selectedExtras = this.selectedItem.describeExtras();
        this.selectedLabel = this.selectedItem.slotCount > 0
                ? "(+"
                        + this.selectedItem.slotCount
                        + ") "
                        + this.selectedItem.label
                : this.selectedItem.label;
        Strings.refreshTexts();
        this.scroller.x = 0;
        int row = this.selectedIndex / this.columns;
        int total = this.items.size();
        int perRow = this.columns;
        // Ceiling division.
        int rows = (total + perRow - 1) / perRow;
        int maxOffset = Math.max(0, this.cellSize * rows - 105);
        // The last two rows scroll straight to the bottom. With 30 items, 4 columns and 40 px
        // cells, maxOffset is 215: row 6 scrolls to 215, and row 3 to 120.
        if (row >= rows - 2) {
            scrollY = maxOffset;
        } else {
            scrollY = row * this.cellSize;
        }

        if (scrollY < 0) {
            scrollY = 0;
        }

        if (scrollY > maxOffset) {
            scrollY = maxOffset;
        }
    }
}
