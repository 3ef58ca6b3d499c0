package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends ItemListPanel {

    private static Vector allItems = new Vector();
    private static int pageCount2;
    private static int cellSize3;
    private static int columns7 = 8;
    private int selectedIndex3;
    private int screenWidth3;
    Vector items;
    ItemInfo2 selectedItem;
    private boolean showingPopup;
    private String bonusText;
    private int itemCount3;
    private Rect textScroll;
    private String description;
    private String nameText;
    private String priceText;
    int quantity3;
    public int points;
    private static int dragStartY = 0;
    private static boolean dragging2 = false;
    private static int scrollTarget, scrollY2, scrollFraction, scrollDelta, maxScroll3;
    private static int gridOffsetX, gridOffsetY;
    public static ShopScreen instance;


    public ShopScreen() {
        items = new Vector();
        screenWidth3 = GameCanvas.wdith;
        // One 16 px strip of the icon image per item. setItems later replaces this count with the
        // list size.
        itemCount3 = GameScreen.itemIcon.getHeight() / 16;
        textScroll = new Rect(0, 1);
        description = "";
        nameText = "";
        priceText = "";
        quantity3 = 1;
        posX = GameCanvas.wdith / 2 - 85;
        posY = (GameCanvas.hieght - BaseScreen.barHeight) / 2 - 85;
        width = 180;
        rowCount = 4;
        label = "Shop Sự Kiện";
        computeHeight();
        // Touch mode uses 4 columns of 40 px cells, and key mode uses 8 columns of 20 px cells.
        // Click hit-testing and scroll limits depend on these values.
        if (GameCanvas.isTouch) {
            columns7 = 4;
            gridOffsetX = 9;
            gridOffsetY = 5;
            cellSize3 = 40;
        } else {
            columns7 = 8;
            gridOffsetX = 0;
            gridOffsetY = 0;
            cellSize3 = 20;
        }
    }


    private void buildCommands() {
        this.leftCommand = new MenuItem2("Đổi", new PurchaseAction(this));
        this.rightCommand = new MenuItem2(Strings.getCloseText(), new ResetCallback(this));
    }

    private void updateSelection() {
        // Clearing every item's pending count and mark means a quantity never carries over to a
        // newly selected item.
        quantity3 = 1;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo2 item = (ItemInfo2) items.elementAt(i);
            item.countB = 0;
            item.equipped = false;
        }
        final ItemInfo2 item2 = (ItemInfo2) items.elementAt(selectedIndex3);
        selectedItem = item2;
        description = item2.label;
        nameText = item2.slotCount > 0 ? "(+" + selectedItem.slotCount + ") " + selectedItem.name : item2.name;
        final String string = "" + selectedItem.maxHp + "điểm";
        bonusText = (selectedItem.expiry <= 0L) ? "" : ("(" + (int) selectedItem.expiry + Strings.getPointsName() + ")");
        priceText = "Giá : " + string + bonusText;
        buildCommands();
        textScroll.x = 0;
        scrollTarget = selectedIndex3 / 4 * 40;
        if (scrollTarget > selectedIndex3 * 40 - 40) {
            scrollTarget = selectedIndex3 * 40 - 40;
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
    }

    @Override
    public final void show(BaseScreen screen) {
        this.parent = screen;
        // The panel starts one full screen width to the left of its resting place.
        offsetX = -GameCanvas.wdith;
        offsetY = 0;
        super.show();
        scrollTarget = 0;
        buildCommands();
        updateSelection();
    }

    @Override
    public final void update() {
        // Each key flag is cleared once handled so a single press fires its action only once.
        if (GameCanvas.inputKey[5] || BaseScreen.keyHeld((byte) 2)) {
            GameCanvas.inputKey[5] = false;
            if (centerCommand != null && centerCommand.action != null) {
                centerCommand.action.run();
            }
        }
        if ((GameCanvas.inputKey[12] || BaseScreen.keyHeld((byte) 0)) && !GameCanvas.keyReleased[5]) {
            GameCanvas.inputKey[12] = false;
            if (leftCommand != null && leftCommand.action != null) {
                leftCommand.action.run();
            }
        }
        if (GameCanvas.inputKey[13] || (BaseScreen.keyHeld((byte) 1) && !GameCanvas.keyReleased[5])) {
            GameCanvas.inputKey[13] = false;
            if (rightCommand != null && rightCommand.action != null) {
                rightCommand.action.run();
            }
        }
        if (showingPopup) {
            final ItemInfo2 item = getSelectedItem();
            if (GameCanvas.inputKey[4] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[4] = false;
                // Reaching zero unmarks the item, and the quantity never goes below 0.
                if (--quantity3 <= 0) {
                    item.equipped = false;
                    quantity3 = 0;
                }
                item.countB = quantity3;
            }
            if (GameCanvas.inputKey[6] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[6] = false;
                // For items with countA of 5 or less, a quantity already above 100 is pulled back
                // to 100 instead of being raised.
                if (item.countA <= 5 && quantity3 >= 100) {
                    quantity3 = 100;
                } else {
                    ++quantity3;
                }
                item.countB = quantity3;
                item.equipped = true;
            }
        } else {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                // Left and right wrap around the list ends. Up and down below move one row and
                // stop at the first or last item.
                if (--selectedIndex3 < 0) {
                    selectedIndex3 = itemCount3 - 1;
                }
                updateSelection();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                if (++selectedIndex3 > itemCount3 - 1) {
                    selectedIndex3 = 0;
                }
                updateSelection();
            }
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                selectedIndex3 += columns7;
                if (selectedIndex3 > itemCount3 - 1) {
                    selectedIndex3 = itemCount3 - 1;
                }
                updateSelection();
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                selectedIndex3 -= columns7;
                if (selectedIndex3 < 0) {
                    selectedIndex3 = 0;
                }
                updateSelection();
            }
            if (GameCanvas.onTouch) {
                final int pageCount = pageCount2;
                // Start a new drag only if not already dragging
                if (!dragging2) {
                    dragStartY = scrollY2;
                    dragging2 = true;
                }
                // Update scroll based on drag offset
                scrollTarget = dragStartY + (GameCanvas.xTouch - GameCanvas.yTouch);
                // Clamp scrollTarget to bounds
                if (scrollTarget < 0) scrollTarget = 0;
                if (scrollTarget > pageCount * 40 - 40) scrollTarget = pageCount * 40 - 40;

            }
            if (GameCanvas.onClick) {
                final int y2 = posY;
                final int x2 = posX;
                dragging2 = false; // Stop dragging on release
                int clickedIndex2 = -1;
                // Only trigger if drag was minimal (i.e., a click, not a scroll)
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(x2, y2 + 20, 160, 80)) {
                    // Row from the scrolled y and column from field_12, both relative to the grid
                    // corner. For example, with 40 px cells and 4 columns, scrollTarget 40, a
                    // touch 30 px below the grid top and 50 px right of the grid edge gives row 1,
                    // column 1, index 5.
                    clickedIndex2 = (scrollTarget + GameCanvas.yTouch - y2 - 20) / cellSize3 * columns7 + (GameCanvas.pointerX - x2 - 8) / cellSize3;
                }

                if (clickedIndex2 != -1) {
                    // Tapping the cell that is already selected runs the exchange action before
                    // reselecting it.
                    if (clickedIndex2 == selectedIndex3 && leftCommand != null) {
                        leftCommand.action.run();
                    }
                    selectedIndex3 = clickedIndex2;
                    if (selectedIndex3 < 0) {
                        selectedIndex3 = 0;
                    }
                    // The index is clamped to allItems, which setItems makes the same list that
                    // fills items.
                    if (selectedIndex3 > allItems.size() - 1) {
                        selectedIndex3 = allItems.size() - 1;
                    }
                    updateSelection();
                }
            }
        }
    }


    @Override
    public void paint(final Graphics graphics) {
        this.parent.paint(graphics);
        graphics.translate(offsetX, 0);
        BaseScreen.drawPanel(graphics, posY, rowCount, width, label);
        graphics.setColor(3832504);
        graphics.fillRoundRect(screenWidth3 / 2 - 85, posY + 23, 170, 78, 6, 6);
        final int selectedNormalized = this.selectedIndex3;
        final int y = posY;
        final int gridY = y + 29;
        final int centerX = screenWidth3 / 2;
        final int x = centerX - 78;
        graphics.setClip(centerX - 80, y + 27, 170, 72);

        graphics.translate(0, -scrollY2);
        int row = 0;
        graphics.setColor(16767817);
        int col = 0;

        for (int i = 0; i < items.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) items.elementAt(i);
            final int x5 = x + col * cellSize3 + gridOffsetX;
            final int y3 = gridY + row * cellSize3 + gridOffsetY;
            if (i == selectedNormalized) {
                final int n4 = x5 - (GameCanvas.isTouch ? 12 : 2);
                final int n5 = y3 - (GameCanvas.isTouch ? 12 : 2);
                final int n6 = GameCanvas.isTouch ? 40 : 20;
                final int n7 = GameCanvas.isTouch ? 40 : 20;
                graphics.fillRect(n4, n5, n6, n7);
                if (!GameCanvas.isTouch) {
                    // In key mode the scroll follows the selection, keeping its row 20 px below
                    // the grid top. For example, row 2 with 20 px cells gives y3 = y+69, so the
                    // target is 20.
                    scrollTarget = y3 - (y + 49);
                }
            }
            if (item.equipped) {
                graphics.setColor(5612786);
                graphics.fillRect(x5, y3, 16, 16);
            }
            item.paint(graphics, x5, y3, item.slotCount);
            ++col;
            if (col == columns7) {
                ++row;
                col = 0;
            }
        }
        graphics.setClip(0, 0, 1000, 1000);
        // Undoes the vertical scroll translation while keeping the horizontal slide offset for the
        // text below.
        graphics.translate(0, -graphics.getTranslateY());
        final int y4 = posY;
        final int n10 = y4 + 103;
        final int n8 = screenWidth3 / 2;
        final int x7 = n8 - 85;
        final String string = "Điểm sự kiện:" + points;
        final int textWidth = Fonts.regular.stringWidth(description);
        // Long descriptions scroll back and forth
        if (textWidth > 155) {
            // The text swings over textWidth-150 px so its end comes into view.
            GameUtil.bounce(textScroll, textWidth - 150);
        }
        final int x9 = textScroll.x;

        paintBase(graphics);
        if (!showingPopup) {
            Fonts.regular.drawString(graphics, string, screenWidth3 / 2, y4 + 102, 3);
        }

        graphics.setColor(2378093);
        graphics.fillRoundRect(x7, y4 + 117, 170, 16, 6, 6);
        graphics.fillRoundRect(x7, y4 + 137, 170, 16, 6, 6);
        graphics.fillRoundRect(x7, y4 + 157, 170, 16, 6, 6);

        Fonts.bold.drawString(graphics, nameText, n8 - 79, y4 + 118, 0);
        Fonts.small.drawString(graphics, priceText, n8 - 79, y4 + 138, 0);
        graphics.setClip(x7, n10, 170, width);
        Fonts.small.drawString(graphics, description, n8 - 79 + x9, y4 + 158, 0);

        if (showingPopup) {
            final int n13 = GameCanvas.wdith / 2;
            final int n14 = GameCanvas.hieght / 2;
            BaseScreen.drawFrame(n13 - 75, n14 - 30, 150, 60, graphics);
            Fonts.regular.drawString(graphics, Strings.getPopupTitle(), GameCanvas.hw, n14 - 15, 2);
            Fonts.regular.drawString(graphics, quantity3 + " " + Strings.getUnitName(), n13, n14 + 3, 2);
            graphics.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 4, n13 - 40 + GameCanvas.gameTick % 3, n14 + 5, 0);
            graphics.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 7, n13 + 30 - GameCanvas.gameTick % 3, n14 + 5, 0);
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // Ease the scroll position towards the target, keeping the sub-step remainder
        if (scrollY2 != scrollTarget) {
            // Moves a quarter of the remaining distance per tick in 1/16 steps and keeps the low
            // four bits in scrollFraction. For example, target 40 and position 0 give 160, so the
            // position moves 10 and the fraction stays 0. Without the carry, small gaps would
            // never close.
            scrollDelta = scrollTarget - scrollY2 << 2;
            final int accumulated = scrollFraction + scrollDelta;
            scrollY2 += accumulated >> 4;
            scrollFraction = accumulated & 0xF;
        }
        // The upper bound is checked first, so a negative maxScroll3 from a short list still ends
        // at 0.
        if (scrollY2 > maxScroll3) {
            scrollY2 = maxScroll3;
        }
        if (scrollY2 < 0) {
            scrollY2 = 0;
        }
    }

    @Override
    public final void setItemIcon(final long n, final Image image) {
        for (int i = 0; i < items.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) items.elementAt(i);
            // Every item with a matching weight gets the icon, not just the first.
            if (item.weight == n) {
                item.icon = image;
            }
        }
    }

    @Override
    public final void setItems(final Vector vector) {
        selectedIndex3 = 0;
        allItems.removeAllElements();
        for (int i = 0; i < vector.size(); ++i) {
            allItems.addElement(vector.elementAt(i));
        }
        items.removeAllElements();
        for (int i = 0; i < allItems.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) allItems.elementAt(i);
            items.addElement(item);
        }
        itemCount3 = items.size();
        pageCount2 = items.size() / columns7;
        if (itemCount3 % columns7 != 0) {
            ++pageCount2;
        }
        // Rows are the item count divided by the column count, rounded up. For example, 10 items
        // in 4 columns make 3 rows, so with 40 px cells maxScroll3 is 3*40-70 = 50.
        maxScroll3 = pageCount2 * cellSize3 - 70;
        // Element 0 is read unguarded, so the vector must hold at least one item.
        final ItemInfo2 item2 = (ItemInfo2) items.elementAt(selectedIndex3);
        selectedItem = item2;
        description = item2.label;
        nameText = item2.slotCount > 0 ? "(+" + selectedItem.slotCount + ") " + selectedItem.name : item2.name;
        priceText = "Giá : " + ("" + selectedItem.maxHp + "điểm") + ((selectedItem.expiry <= 0L) ? "" : ("(" + (int) selectedItem.expiry + Strings.getPointsName() + ")"));
    }

    @Override
    public final ItemInfo2 getSelectedItem() {
        // selectedIndex3 must lie within items, or elementAt throws.
        return (ItemInfo2) items.elementAt(selectedIndex3);
    }
}
