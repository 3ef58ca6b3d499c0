/*
 * Shows a scrollable grid of exchangeable items drawn over the screen it was opened from, with
 * name, price and description panels below it. setItems copies a supplied Vector into the visible
 * list and derives the row count and scroll limit. onEnter records the previous screen, starts the
 * slide and builds the soft-key commands, and refreshSelection rebuilds labels and commands after
 * each selection change. handleInput either moves the selection or, in quantity mode, changes the
 * selected item's count; update eases the scroll offset toward scrollTarget; paint reads that
 * state. Scroll and grid sizes are static, so every instance shares them.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu extends ItemMenuScreen
{

    @Override
    public void paint(Graphics gdxgraphics)
    {
        // The previous screen is painted first so this menu appears layered on top of it.
        previousScreen.paint(gdxgraphics);
        // All later drawing is shifted horizontally by slideX, which onEnter starts at minus the
        // canvas width.
        gdxgraphics.translate(slideX, 0);
        BaseScreen.paintFrame(gdxgraphics, posY, columns, height, title);
        gdxgraphics.setColor(0x3a7ab8);
        gdxgraphics.m(screenWidth2 / 2 - 85, posY + 23, 170, 78, 6, 6);
        int selected = selectedIndex2;
        int gridTop = posY + 29;
        int gridLeft = screenWidth2 / 2 - 78;
        // The clip keeps scrolled cells inside the grid panel; cells above or below it are cut
        // off.
        gdxgraphics.setClip(screenWidth2 / 2 - 80, posY + 27, 170, 72);
        // Shifting up by scrollOffset2 scrolls the grid; a larger offset moves later rows into
        // view.
        gdxgraphics.translate(0, -scrollOffset2);
        gdxgraphics.setColor(0xffdb49);
        int column = 0;
        int row = 0;
        int index = 0;
        // Each pass draws one cell, and the loop ends only through the return in the branch below,
        // once every item is drawn; an empty list goes straight to the panels.
        do
        {
            if(index >= visibleItems2.size())
            {
                // Clearing the clip and cancelling the vertical shift keeps the panels below fixed
                // while the grid scrolls.
                gdxgraphics.setClip(0, 0, 1000, 1000);
                gdxgraphics.translate(0, -gdxgraphics.getTranslateY());
                int descTop = posY + 103;
                int panelLeft = screenWidth2 / 2 - 85;
                String pointsText = (new StringBuilder("\u0110i\u1EC3m s\u1EF1 ki\u1EC7n:")).append(spentPoints).toString();
                int nameWidth = GameFont.mainFont.getWidth(selectedName);
                // Only names wider than 155 px scroll; a 200 px text calls advanceScroll with 50
                // as its range.
                if(nameWidth > 155)
                {
                    GameUtils.advanceScroll(nameScroll, nameWidth - 150);
                }
                int nameOffset = nameScroll.xPos;
                paintCommands(gdxgraphics);
                // In quantity mode the points line is left out and the quantity box is drawn
                // instead.
                if(!quantityMode2)
                {
                    GameFont.mainFont.drawString(gdxgraphics, pointsText, screenWidth2 / 2, posY + 102, 3);
                }
                gdxgraphics.setColor(0x24496d);
                gdxgraphics.m(panelLeft, posY + 117, 170, 16, 6, 6);
                gdxgraphics.m(panelLeft, posY + 137, 170, 16, 6, 6);
                gdxgraphics.m(panelLeft, posY + 157, 170, 16, 6, 6);
                GameFont.nameFont.drawString(gdxgraphics, selectedLabel, screenWidth2 / 2 - 79, posY + 118, 0);
                GameFont.infoFont.drawString(gdxgraphics, priceText, screenWidth2 / 2 - 79, posY + 138, 0);
                // Clipping to the panels keeps the scrolled description from running past the
                // panel's left edge.
                gdxgraphics.setClip(panelLeft, descTop, 170, height);
                GameFont.infoFont.drawString(gdxgraphics, selectedName, (screenWidth2 / 2 - 79) + nameOffset, posY + 158, 0);
                if(quantityMode2)
                {
                    BaseScreen.paintBox(GameCanvas.wdith / 2 - 75, GameCanvas.hieght / 2 - 30, 150, 60, gdxgraphics);
                    GameFont.mainFont.drawString(gdxgraphics, Strings.quantityTitle(), GameCanvas.hw, GameCanvas.hieght / 2 - 15, 2);
                    GameFont.mainFont.drawString(gdxgraphics, (new StringBuilder()).append(quantity2).append(" ").append(Strings.quantityUnit()).toString(), GameCanvas.wdith / 2, GameCanvas.hieght / 2 + 3, 2);
                    // Both markers use the same 13x11 region with different transforms, and
                    // gameTick % 3 shifts them 0 to 2 px toward each other so they wobble.
                    gdxgraphics.drawRegion(MapScreen.frameImages[3], 0, 0, 13, 11, 4, (GameCanvas.wdith / 2 - 40) + GameCanvas.gameTick % 3, GameCanvas.hieght / 2 + 5, 0);
                    gdxgraphics.drawRegion(MapScreen.frameImages[3], 0, 0, 13, 11, 7, (GameCanvas.wdith / 2 + 30) - GameCanvas.gameTick % 3, GameCanvas.hieght / 2 + 5, 0);
                }
                return;
            }
            ItemData item = (ItemData)visibleItems2.elementAt(index);
            // Cell coordinates come from column and row; with 4 touch columns of 40 px, index 5 is
            // column 1, row 1, so cellX = gridLeft + 9 + 40.
            int cellX = gridLeft + offsetX + column * cellSize;
            int cellY = gridTop + offsetY + row * cellSize;
            if(index == selected)
            {
                // The selection frame is larger in touch mode to match the 40 px cells.
                gdxgraphics.l(cellX - (GameCanvas.isTouch ? 12 : 2), cellY - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
                if(!GameCanvas.isTouch)
                {
                    // With keys, the target follows the selected row: cellY - (posY + 49) is row *
                    // 20 - 20, so row 0 gives -20, which update clamps to 0.
                    scrollTarget = cellY - (posY + 49);
                }
            }
            // Items given a quantity in quantity mode get a highlight square under their icon.
            if(item.selected)
            {
                gdxgraphics.setColor(0x55a4f2);
                gdxgraphics.l(cellX, cellY, 16, 16);
            }
            item.drawItem(gdxgraphics, cellX, cellY, item.bonus);
            column++;
            // After columns3 cells the row advances and the column restarts at zero.
            if(column == columns3)
            {
                row++;
                column = 0;
            }
            index++;
        } while(true);
    }

    @Override
    public final void onEnter(BaseScreen screen)
    {
        // The stored screen is what paint draws behind the menu.
        previousScreen = screen;
        slideX = -GameCanvas.wdith;
        slideVelocity = 0;
        super.resetScreen();
        scrollTarget = 0;
        // refreshSelection also rebuilds the commands and clears leftCommand when the list is
        // empty.
        buildMenu();
        refreshSelection();
    }

    @Override
    public final void handleInput()
    {
        if(GameCanvas.inputKey[5] || BaseScreen.isSoftKeyTouched((byte)2))
        {
            // Clearing the key flag makes one press run the command only once.
            GameCanvas.inputKey[5] = false;
            if(centerCommand != null && centerCommand.action != null)
            {
                centerCommand.action.run();
            }
        }
        // The left and right soft keys act only while keyReleased[5] is false.
        if((GameCanvas.inputKey[12] || BaseScreen.isSoftKeyTouched((byte)0)) && !GameCanvas.keyReleased[5])
        {
            GameCanvas.inputKey[12] = false;
            if(leftCommand != null && leftCommand.action != null)
            {
                leftCommand.action.run();
            }
        }
        if(GameCanvas.inputKey[13] || BaseScreen.isSoftKeyTouched((byte)1) && !GameCanvas.keyReleased[5])
        {
            GameCanvas.inputKey[13] = false;
            if(rightCommand != null && rightCommand.action != null)
            {
                rightCommand.action.run();
            }
        }
        if(quantityMode2)
        {
            // Quantity mode edits the selected item, whose countB mirrors quantity2 after every
            // change.
            ItemData item = getSelectedItem();
            if(GameCanvas.inputKey[4] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)))
            {
                GameCanvas.inputKey[4] = false;
                // Going down to zero or below deselects the item and holds the count at 0.
                if(--quantity2 <= 0)
                {
                    item.selected = false;
                    quantity2 = 0;
                }
                item.countB = quantity2;
            }
            if(GameCanvas.inputKey[6] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)))
            {
                GameCanvas.inputKey[6] = false;
                // For an item whose countA is 5 or less, a count that has passed 100 is set back
                // to 100 instead of growing.
                if(item.countA <= 5 && quantity2 > 100)
                {
                    quantity2 = 100;
                } else
                {
                    quantity2++;
                }
                item.countB = quantity2;
                item.selected = true;
                // Returning here skips the rest of the input handling for this frame.
                return;
            }
        } else
        {
            if(GameCanvas.inputKey[4])
            {
                GameCanvas.inputKey[4] = false;
                // Left and right wrap around: index 0 moving left goes to itemCount2 - 1.
                if(--selectedIndex2 < 0)
                {
                    selectedIndex2 = itemCount2 - 1;
                }
                refreshSelection();
            }
            if(GameCanvas.inputKey[6])
            {
                GameCanvas.inputKey[6] = false;
                if(++selectedIndex2 > itemCount2 - 1)
                {
                    selectedIndex2 = 0;
                }
                refreshSelection();
            }
            if(GameCanvas.inputKey[8])
            {
                GameCanvas.inputKey[8] = false;
                // Down and up jump a whole row and clamp instead of wrapping; with 8 columns and
                // 10 items, down from index 5 gives 13, clamped to 9.
                selectedIndex2 = selectedIndex2 + columns3;
                if(selectedIndex2 > itemCount2 - 1)
                {
                    selectedIndex2 = itemCount2 - 1;
                }
                refreshSelection();
            }
            if(GameCanvas.inputKey[2])
            {
                GameCanvas.inputKey[2] = false;
                selectedIndex2 = selectedIndex2 - columns3;
                if(selectedIndex2 < 0)
                {
                    selectedIndex2 = 0;
                }
                refreshSelection();
            }
            if(GameCanvas.onTouch)
            {
                int rows = rowCount;
                if(!dragging)
                {
                    // The first frame of a drag records the offset the drag is measured from.
                    dragStart = ((scrollOffset2));
                    dragging = true;
                }
                scrollTarget = dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
                if(scrollTarget < 0)
                {
                    scrollTarget = 0;
                }
                // The drag target stays between 0 and (rows - 1) * 40.
                if(scrollTarget > rows * 40 - 40)
                {
                    scrollTarget = rows * 40 - 40;
                }
            }
            if(GameCanvas.onClick)
            {
                int top = posY;
                int left = posX;
                // A click ends any drag, so the next touch records a new start offset.
                dragging = false;
                int clickedIndex = -1;
                // Map the tap position inside the grid to an item index
                if(Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(left, top + 20, 160, 80))
                {
                    // Row is the tapped height plus scroll divided by cellSize, times columns3,
                    // plus column; with 40 px cells, 4 columns, no scroll, a tap 50 px into the
                    // grid and 90 px across gives 1 * 4 + 2 = 6.
                    clickedIndex = (scrollTarget + GameCanvas.yTouch - top - 20) / cellSize * columns3 + (GameCanvas.pointerX - left - 8) / cellSize;
                }
                if(clickedIndex != -1)
                {
                    // Tapping the item that is already selected runs the left command before the
                    // selection is updated.
                    if(clickedIndex == selectedIndex2)
                    {
                        if(leftCommand != null)
                        {
                            leftCommand.action.run();
                        }
                    }
                    selectedIndex2 = clickedIndex;
                    if(clickedIndex < 0)
                    {
                        selectedIndex2 = 0;
                    }
                    // The index is clamped to the list size.
                    if(selectedIndex2 > items.size() - 1)
                    {
                        selectedIndex2 = items.size() - 1;
                    }
                    refreshSelection();
                }
            }
        }
    }

    private void buildMenu()
    {
        // The left command takes the fixed label "Đổi"; rebuilding it here brings it back after an
        // empty list had cleared it.
        leftCommand = new MenuCommand("Đổi", new ChangeAction(this));
        rightCommand = new MenuCommand(Strings.closeText(), new ControllerAction(this));
    }

    @Override
    public final void setItemIcon(long itemId, Image gdximage)
    {
        // Every visible item with a matching id gets the icon, so duplicate ids are all updated.
        for(int i = 0; i < visibleItems2.size(); i++)
        {
            ItemData item = (ItemData)visibleItems2.elementAt(i);
            if(item.id == itemId)
            {
                item.icon = gdximage;
            }
        }

    }
    private void refreshSelection()
    {
        // Moving the selection discards any quantities chosen for the items.
        quantity2 = 1;
        for(int i = 0; i < visibleItems2.size(); i++)
        {
            ItemData item = (ItemData)visibleItems2.elementAt(i);
            item.countB = 0L;
            item.selected = false;
        }

        // An empty list leaves no item to exchange, so there is no Đổi key.
        if(visibleItems2.size() == 0)
        {
            selectedItem = null;
            leftCommand = null;
            return;
        }
        selectedItem = (ItemData)visibleItems2.elementAt(selectedIndex2);
        selectedName = selectedItem.description;
        selectedLabel = selectedItem.bonus > 0 ? (new StringBuilder("(+")).append(selectedItem.bonus).append(") ").append(selectedItem.name).toString() : selectedItem.name;
        String pointsLabel = (new StringBuilder()).append(selectedItem.points).append("điểm").toString();
        // The price in parentheses is added only when the price is above zero; otherwise
        // detailText is empty.
        detailText = selectedItem.price <= 0 ? "" : (new StringBuilder("(")).append((int)selectedItem.price).append(Strings.priceUnit()).append(")").toString();
        priceText = (new StringBuilder("Giá : ")).append(pointsLabel).append(detailText).toString();
        buildMenu();
        nameScroll.xPos = 0;
        // The target starts at the selected row times 40 (index 9 gives 80), is capped at index *
        // 40 - 40 and raised to 0 if negative, so index 0 gives 0.
        scrollTarget = selectedIndex2 / 4 * 40;
        if(scrollTarget > selectedIndex2 * 40 - 40)
        {
            scrollTarget = selectedIndex2 * 40 - 40;
        }
        if(scrollTarget < 0)
        {
            scrollTarget = 0;
        }
    }
    @Override
    public final void update()
    {
        super.update();
        // Ease the scroll offset towards the target in 1/16 steps
        if(scrollOffset2 != scrollTarget)
        {
            // Four times the gap goes into a fraction that keeps 4 bits, so each tick moves about
            // a quarter: from 0 to target 100 the offset goes to 25, then 75 * 4 = 300 adds 18 and
            // keeps 12 as the remainder.
            scrollDelta2 = (scrollTarget - scrollOffset2) << 2;
            scrollFraction += scrollDelta2;
            scrollOffset2 = scrollOffset2 + (scrollFraction >> 4);
            scrollFraction = scrollFraction & 0xf;
        }
        // The 0 check runs after the maximum, so a negative maxScroll2 still leaves the offset at
        // 0.
        if(scrollOffset2 > maxScroll2)
        {
            scrollOffset2 = maxScroll2;
        }
        if(scrollOffset2 < 0)
        {
            scrollOffset2 = 0;
        }
    }

    @Override
    public final void setItems(Vector vector)
    {
        // A new list always restarts the selection at its first item.
        selectedIndex2 = 0;
        items.removeAllElements();
        items = vector;
        visibleItems2.removeAllElements();
        for(int i = 0; i < items.size(); i++)
        {
            ItemData item = (ItemData)items.elementAt(i);
            visibleItems2.addElement(item);
        }

        itemCount2 = visibleItems2.size();
        // Rows are rounded up: 10 items in 8 columns need 2 rows.
        int rows = visibleItems2.size() / columns3;
        rowCount = rows;
        if(itemCount2 % columns3 != 0)
        {
            rows++;
            rowCount = rows;
        }
        // The limit keeps 70 px of rows visible; 2 rows of 20 px give -30, which update turns into
        // an offset of 0.
        maxScroll2 = rowCount * cellSize - 70;
        // An empty list leaves no selected item.
        if(visibleItems2.size() == 0)
        {
            selectedItem = null;
            selectedName = "";
            selectedLabel = "";
            priceText = "";
            return;
        }
        selectedItem = (ItemData)visibleItems2.elementAt(selectedIndex2);
        selectedName = selectedItem.description;
        selectedLabel = selectedItem.bonus > 0 ? (new StringBuilder("(+")).append(selectedItem.bonus).append(") ").append(selectedItem.name).toString() : selectedItem.name;
        String pointsLabel = (new StringBuilder()).append(selectedItem.points).append("điểm").toString();
        String priceLabel = (new StringBuilder("Giá : ")).append(pointsLabel).toString();
        String rewardLabel = (new StringBuilder()).append((int)selectedItem.price).append(Strings.priceUnit()).toString();
        // Unlike refreshSelection, the parentheses here are added even when the price is zero.
        priceText = (new StringBuilder()).append(priceLabel).append("(").append(rewardLabel).append(")").toString();
    }

    @Override
    public final ItemData getSelectedItem()
    {
        // The list must not be empty; Vector.elementAt throws ArrayIndexOutOfBoundsException
        // otherwise.
        return (ItemData)visibleItems2.elementAt(selectedIndex2);
    }

    public ShopMenu()
    {
        selectedIndex2 = 0;
        spentPoints = 0;
        screenWidth2 = GameCanvas.wdith;
        visibleItems2 = new Vector();
        // This count is only a start value; setItems replaces it with the size of the list.
        itemCount2 = DataRegistry.itemTable.getLength() / 16;
        nameScroll = new IntBox(0, 1);
        selectedName = "";
        selectedLabel = "";
        priceText = "";
        quantity2 = 1;
        // The panel is 170 px wide, so subtracting 85 from half the width centres it.
        posX = GameCanvas.wdith / 2 - 85;
        posY = (GameCanvas.hieght - BaseScreen.barHeight) / 2 - 85;
        height = 180;
        columns = 4;
        title = "Shop Sự Kiện";
        computeLayout();
        // Touch mode uses 4 columns of 40 px and key mode 8 columns of 20 px, so both grids are
        // 160 px wide.
        columns3 = GameCanvas.isTouch ? 4 : 8;
        offsetX = GameCanvas.isTouch ? 9 : 0;
        offsetY = GameCanvas.isTouch ? 5 : 0;
        cellSize = GameCanvas.isTouch ? 40 : 20;
    }

    /**
     * The scroll and layout fields below are static and shared by every instance, and each
     * constructor call overwrites the sizes.
     */
    private static int rowCount;
    private static int cellSize;
    private static int columns3 = 8;
    private static int offsetX;
    private static int offsetY;
    /**
     * scrollTarget is where update eases scrollOffset2 toward; input and refreshSelection set it.
     */
    private static int scrollTarget;
    private static int dragStart = 0;
    private static int scrollOffset2;
    private static boolean dragging = false;
    private static int scrollFraction;
    private static int scrollDelta2;
    private static int maxScroll2;
    /**
     * selectedIndex2 indexes visibleItems2, not items.
     */
    private int selectedIndex2;
    ItemData selectedItem;
    boolean quantityMode2;
    private String detailText;
    public int spentPoints;
    private int screenWidth2;
    private static Vector items = new Vector();
    Vector visibleItems2;
    private int itemCount2;
    private IntBox nameScroll;
    private String selectedName;
    private String selectedLabel;
    private String priceText;
    /**
     * quantity2 is the count shown in quantity mode, reset to 1 on each selection change.
     */
    int quantity2;
    public static ShopMenu instance3;

}
