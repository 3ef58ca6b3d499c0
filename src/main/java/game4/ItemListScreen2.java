/*
 * Shows the player's items as a scrolling icon grid, with a detail panel below for the selected
 * entry and a quantity picker overlay while buying is set. setItems loads the list and sizes the
 * grid. refreshSelection caches the selected item's text and rebuilds the commands. update turns
 * keys and taps into a selection, a quantity or a scroll target, tick eases the drawn offset
 * scrollPos towards the target scrollY, and paint draws both. Grid layout and scroll state are
 * static, so every instance shares them and the last constructor call sets the touch or key
 * layout.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListScreen2 extends SlidePanel
{
    public static ItemListScreen2 current;
    /**
     * Number of grid rows, the item count divided by columns11 and rounded up; set in setItems and
     * used to bound touch scrolling.
     */
    private static int rowCount;
    private static int cellHeight;
    private static int cellOffsetX;
    private static int cellOffsetY;
    /**
     * Scroll target in pixels, which tick moves scrollPos towards; in key layout paint recomputes
     * it from the selected cell on each frame.
     */
    private static int scrollY;
    /**
     * Vertical offset actually applied when drawing the grid, clamped to 0..scrollMax in tick.
     */
    private static int scrollPos;
    /**
     * Sub-pixel remainder of the easing, in sixteenths of a pixel, carried between ticks.
     */
    private static int scrollFraction;
    private static int scrollDelta;
    /**
     * Largest scrollPos: grid height minus 70; it is negative when all rows fit, and tick then
     * clamps scrollPos to 0.
     */
    private static int scrollMax;
    private static Vector allItems = new Vector();
    /**
     * Icons per grid row: 4 in touch layout and 8 otherwise; it drives wrapping in paint, row
     * stepping in update and rowCount.
     */
    private static int columns11 = 8;
    /**
     * scrollPos captured when a drag starts; the drag offset is added to it until a click ends the
     * drag.
     */
    private static int touchScrollStart = 0;
    private static boolean touchScrolling = false;
    private int selectedIndex;
    MenuItem2 optionsCommand;
    ItemData selectedItem;
    /**
     * While set, update only adjusts quantity and paint draws the quantity overlay.
     */
    boolean buying;
    private String amountText;
    private int screenWidth = GameCanvas.wdith;
    Vector visibleItems = new Vector();
    /**
     * Bound for key navigation; it starts as the icon sheet height in 16-pixel rows and setItems
     * replaces it with the list size.
     */
    private int itemCount;
    /**
     * Horizontal offset for scrolling a description too wide for the panel; it is reset on every
     * selection change.
     */
    private Bounds textScroll;
    private String description;
    private String title2;
    private String statsText;
    /**
     * Amount chosen in the buying overlay; it is reset to 1 whenever the selection changes.
     */
    int quantity;

    public ItemListScreen2()
    {
        this.itemCount = GameplayScreen.itemImage.getHeight() / 16;
        this.textScroll = new Bounds(0, 1);
        this.description = "";
        this.title2 = "";
        this.statsText = "";
        this.quantity = 1;
        posX = GameCanvas.wdith / 2 - 85;
        posY = (GameCanvas.hieght - BaseScreen.screenHeight) / 2 - 85;
        contentHeight = 60 * 3;
        columns = 4;
        title = Strings.getTitle();
        updateWidth();

        // Touch layout uses 40-pixel cells in 4 columns, offset to centre the icons; key layout
        // packs 20-pixel cells 8 across.
        if (GameCanvas.isTouch)
        {
            columns11 = 4;
            cellHeight = 20 * 2;
            cellOffsetX = 9;
            cellOffsetY = 5;
        }
        else
        {
            columns11 = 8;
            cellHeight = 20;
            cellOffsetX = 0;
            cellOffsetY = 0;
        }
    }

    /**
     * Picks the primary command from which of curHp and quantity the selected item carries, with
     * -1 meaning absent: both gives a Menu command wrapping use and discard, curHp alone gives
     * discard, and anything else gives use. With no selected item, only primaryCommand is set and
     * the other commands keep their previous values.
     */
    private void rebuildCommands()
    {
        MenuItem2 useCommand = new MenuItem2(Strings.loadLabel(), new UseItemAction(this));
        MenuItem2 discardCommand = new MenuItem2(Strings.saveLabel(), new DiscardItemAction(this));
        MenuItem2 listCommand = new MenuItem2("Menu", new ShowMenuAction(this, useCommand, discardCommand));

        if (selectedItem == null)
        {
            primaryCommand = useCommand;
            return;
        }

        if (selectedItem.curHp != -1 && selectedItem.quantity != -1)
        {
            primaryCommand = listCommand;
        }
        else if (selectedItem.quantity == -1 && selectedItem.curHp != -1)
        {
            primaryCommand = discardCommand;
        }
        else
        {
            primaryCommand = useCommand;
        }

        tertiaryCommand = new MenuItem2(Strings.toggleLabel(), new StateToggleAction(this));
        MenuItem2 selectAllCommand = new MenuItem2(Strings.startLabel(), new StartRoundAction(this, listCommand, discardCommand, useCommand));
        optionsCommand = selectAllCommand;
        // The start command is offered as secondary only for an equipped item; otherwise that slot
        // is cleared.
        secondaryCommand = currentItem().equipped ? selectAllCommand : null;
    }

    /**
     * Makes the item at selectedIndex current: it clears buying marks left on any item, rebuilds
     * the title and stats line, swaps the commands and sets a scroll target for the item's row.
     * Callers must keep selectedIndex within visibleItems.
     */
    private void refreshSelection()
    {
        quantity = 1;

        for (int i = 0; i < visibleItems.size(); i++)
        {
            ItemData item = (ItemData)visibleItems.elementAt(i);
            item.maxCount = 0L;
            item.selected = false;
        }

        ItemData selected2 = (ItemData)visibleItems.elementAt(selectedIndex);
        selectedItem = selected2;
        description = selected2.description;
        title2 = selected2.slotIndex > 0 ? "(+" + selectedItem.slotIndex + ") " + selectedItem.name : selected2.name;
        // For quantity 3, curHp 5 and expiry 0, the stats read the label, ": 3", the separator,
        // "-5" and the suffix; the dash appears only when a quantity is shown, and -1 in either
        // field drops that part.
        String qtyText = selectedItem.quantity == -1 ? "" : "-";
        String hpText = qtyText + selectedItem.curHp + Strings.closingSuffix();
        hpText = selectedItem.curHp == -1 ? "" : hpText;
        qtyText = selectedItem.quantity == -1 ? "" : String.valueOf(selectedItem.quantity) + Strings.separator();
        amountText = selectedItem.expiry > 0 ? "(" + (int) selectedItem.expiry + Strings.percentSuffix() + ")" : "";
        statsText = Strings.statLabel() + ": " + qtyText + hpText + amountText;
        rebuildCommands();
        textScroll.x = 0;
        // Row of the selected cell times the 40-pixel touch cell height; for example, index 9
        // gives row 2 and a target of 80.
        scrollY = selectedIndex / 4 * 40;

        if (scrollY < 0)
        {
            scrollY = 0;
        }

        if (scrollY > selectedIndex * 40 - 40)
        {
            scrollY = selectedIndex * 40 - 40;
        }
    }

    @Override
    public void onEnter(BaseScreen switchScreen)
    {
        super.onEnter(switchScreen);
        // The scroll target is reset before refreshSelection recomputes it for the current row.
        scrollY = 0;
        rebuildCommands();
        refreshSelection();
    }

    @Override
    public void update()
    {
        super.update();
        int i;
        ItemData selectedItem2;

        // In buying mode, left and right change only the quantity, and the early return keeps
        // navigation and taps from moving the selection.
        if (buying)
        {
            selectedItem2 = currentItem();

            if (GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200))
            {
                // Clearing the key flag makes one press step once rather than on every frame.
                GameCanvas.inputKey[4] = false;
                --quantity;

                // Dropping to zero unmarks the item, so it is no longer drawn as chosen.
                if (quantity <= 0)
                {
                    selectedItem2.selected = false;
                    quantity = 0;
                }

                selectedItem2.maxCount = quantity;
            }

            if (GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200))
            {
                GameCanvas.inputKey[6] = false;

                // For items with a count of 5 or less, a quantity past 100 is pulled back to 100;
                // other items grow without limit.
                if (selectedItem2.count <= 5 && quantity > 100)
                {
                    quantity = 100;
                }
                else
                {
                    ++quantity;
                }

                selectedItem2.maxCount = quantity;
                selectedItem2.selected = true;
            }

            return;
        }

        // Left and right wrap around the ends of the list; up and down move a whole row and stop
        // at the first or last item.
        if (GameCanvas.inputKey[4])
        {
            GameCanvas.inputKey[4] = false;
            --selectedIndex;

            if (selectedIndex < 0)
            {
                selectedIndex = itemCount - 1;
            }

            refreshSelection();
        }

        if (GameCanvas.inputKey[6])
        {
            GameCanvas.inputKey[6] = false;
            ++selectedIndex;

            if (selectedIndex > itemCount - 1)
            {
                selectedIndex = 0;
            }

            refreshSelection();
        }

        if (GameCanvas.inputKey[8])
        {
            GameCanvas.inputKey[8] = false;
            selectedIndex += columns11;

            if (selectedIndex > itemCount - 1)
            {
                selectedIndex = itemCount - 1;
            }

            refreshSelection();
        }

        if (GameCanvas.inputKey[2])
        {
            GameCanvas.inputKey[2] = false;
            selectedIndex -= columns11;

            if (selectedIndex < 0)
            {
                selectedIndex = 0;
            }

            refreshSelection();
        }

        // While a touch is held, the target becomes the scrollPos at drag start plus the
        // difference of xTouch and yTouch, bounded by the last row at 40 pixels per row.
        if (GameCanvas.onTouch)
        {
            i = rowCount;

            if (!touchScrolling)
            {
                touchScrollStart = scrollPos;
                touchScrolling = true;
            }

            scrollY = touchScrollStart + (GameCanvas.xTouch - GameCanvas.yTouch);

            if (scrollY < 0)
            {
                scrollY = 0;
            }

            if (scrollY > i * 40 - 40)
            {
                scrollY = i * 40 - 40;
            }
        }

        if (GameCanvas.onClick)
        {
            int panelY = posY;
            int selectedIndex2 = posX;
            // A tap counts as a selection only when xTouch and yTouch differ by less than 10, so
            // drags do not pick cells.
            boolean ind = Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10;

            int idx;
            int touchPos;

            // a short tap inside the grid picks the cell under the touch point
            if (ind && GameCanvas.checkClick(selectedIndex2, panelY + 20, 160, 80))
            {
                // The row comes from the touch's y within the scrolled grid, and the column from x
                // past an 8-pixel margin. In touch layout with scrollY 0, a tap 50 pixels below
                // the grid top and 85 right of the margin gives row 1, column 2, index 6.
                touchPos = scrollY + GameCanvas.yTouch - panelY - 20;
                idx = touchPos / cellHeight * columns11 + (GameCanvas.clickX - selectedIndex2 - 8) / cellHeight;
            }
            else
            {
                idx = -1;
            }

            if (idx != -1)
            {
                // Tapping the cell that is already selected runs its primary command, so a second
                // tap confirms.
                if (idx == selectedIndex && primaryCommand != null)
                {
                    primaryCommand.action.run();
                }

                selectedIndex = idx;

                if (selectedIndex < 0)
                {
                    selectedIndex = 0;
                }

                // Clamped against allItems, which setItems fills with the same elements as
                // visibleItems.
                if (selectedIndex > allItems.size() - 1)
                {
                    selectedIndex = allItems.size() - 1;
                }

                refreshSelection();
            }

            // Any click ends the drag, so the next touch captures a fresh start offset.
            touchScrolling = false;
        }
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(3832504);
        g.fillRoundRect(screenWidth / 2 - 85, posY + 23, 170, 78, 6, 6);
        int startX = screenWidth / 2 - 78;
        int startY = posY + 23 + 6;
        g.setClip(screenWidth / 2 - 80, posY + 27, 170, 72);
        // The grid is drawn shifted up by the eased scrollPos, inside a clip over the panel's
        // rounded box.
        g.translate(0, -scrollPos);
        g.setColor(16767817);
        int col = 0;
        int row = 0;
        int iconTs = 16;

        for (int i = 0; i < visibleItems.size(); i++)
        {
            ItemData item = (ItemData)visibleItems.elementAt(i);
            int drawX = startX + col * cellHeight + cellOffsetX;
            int drawY = startY + row * cellHeight + cellOffsetY;

            if (i == selectedIndex)
            {
                // The highlight box is 40 or 20 pixels wide and starts 12 or 2 pixels before the
                // icon, so it surrounds it.
                g.fillRect(drawX - (GameCanvas.isTouch ? 12 : 2), drawY - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);

                if (!GameCanvas.isTouch)
                {
                    // In key layout the target is re-derived on each frame, so the selected row
                    // settles 49 pixels below posY.
                    scrollY = drawY - (posY + 49);
                }
            }

            // Items marked in the buying overlay get a filled square behind their icon.
            if (item.selected)
            {
                g.setColor(5612786);
                g.fillRect(drawX, drawY, iconTs, iconTs);
            }

            item.paint(g, drawX, drawY, item.slotIndex);

            // Wraps to a new row after columns11 cells.
            if (++col == columns11)
            {
                ++row;
                col = 0;
            }
        }

        g.setClip(0, 0, 1000, 1000);
        // Undoes the grid's translation and clip before the detail panel is drawn.
        g.translate(0, -g.getTranslateY());
        startY = posY + 103;
        startX = screenWidth / 2 - 85;

        int panelW = 170;
        PlayerData stats = TerrainMidlet.myInfo;
        String levelText = Strings.levelLabel() + ": " + stats.curValue + Strings.separator() + "-" + stats.maxValue + Strings.closingSuffix();
        int textW = TextRenderer.labelFont.measureWidth(description);

        // Descriptions wider than 155 pixels bounce across a range equal to their width minus 150.
        if (textW > panelW - 15)
        {
            MathUtils.bounceScroller(textScroll, textW - 150);
        }

        int scrollOffX = textScroll.x;
        paintBase(g);

        // The level line is hidden while the buying overlay covers the panel.
        if (!buying)
        {
            TextRenderer.labelFont.draw(g, levelText, screenWidth / 2, posY + 102, 3);
        }

        g.setColor(2378093);
        g.fillRoundRect(startX, posY + 117, panelW, 16, 6, 6);
        g.fillRoundRect(startX, posY + 137, panelW, 16, 6, 6);
        g.fillRoundRect(startX, posY + 157, panelW, 16, 6, 6);
        TextRenderer.titleFont.draw(g, title2, startX + 6, posY + 118, 0);
        TextRenderer.bodyFont.draw(g, statsText, startX + 6, posY + 138, 0);
        g.setClip(startX, startY, panelW, contentHeight);
        TextRenderer.bodyFont.draw(g, description, startX + 6 + scrollOffX, posY + 158, 0);

        if (buying)
        {
            int centerW = GameCanvas.wdith / 2;
            int centerH = GameCanvas.hieght / 2;
            BaseScreen.drawPanel(centerW - 75, centerH - 30, 150, 60, g);
            TextRenderer.labelFont.draw(g, Strings.hintText(), GameCanvas.hw, centerH - 15, 2);
            TextRenderer.labelFont.draw(g, quantity + " " + Strings.unitName(), centerW, centerH + 3, 2);
            Image slotImage = RoomScreen.slotImages[3];
            // The two arrows jitter by gameTick % 3 pixels in opposite directions.
            int leftX = centerW - 40 + GameCanvas.gameTick % 3;
            int iconY = centerH + 5;
            g.drawRegion(slotImage, 0, 0, 13, 11, 4, leftX, iconY, 0);
            g.drawRegion(RoomScreen.slotImages[3], 0, 0, 13, 11, 7, centerW + 30 - GameCanvas.gameTick % 3, iconY, 0);
        }
    }

    @Override
    public void tick()
    {
        super.tick();

        // ease scrollPos towards scrollY, keeping the remainder in 4 fractional bits
        if (scrollPos != scrollY)
        {
            // Shifting the gap left by 2 and taking the accumulator's bits above the low 4 moves a
            // quarter of the gap per tick. Going from 0 towards 40, the steps are 10 and then 7,
            // with 8 sixteenths left over.
            scrollDelta = scrollY - scrollPos << 2;
            scrollFraction += scrollDelta;
            scrollPos += scrollFraction >> 4;
            scrollFraction &= 15;
        }

        // scrollMax is checked first, so a negative scrollMax still leaves scrollPos at 0.
        if (scrollPos > scrollMax)
        {
            scrollPos = scrollMax;
        }

        if (scrollPos < 0)
        {
            scrollPos = 0;
        }
    }

    /**
     * Attaches a loaded icon to every visible item whose timestamp equals itemId; duplicates all
     * get it, and no match changes nothing.
     */
    public void setItemIcon(long itemId, Image icon)
    {
        for (int i = 0; i < visibleItems.size(); i++)
        {
            ItemData item = (ItemData)visibleItems.elementAt(i);

            if (item.timestamp == itemId)
            {
                item.icon = icon;
            }
        }
    }

    /**
     * Replaces the list and resets the selection to the first item; the list must hold at least
     * one item, because element 0 is read. The earlier list object is emptied before being
     * replaced, and visibleItems keeps its own Vector of the same references.
     */
    public void setItems(Vector items)
    {
        selectedIndex = 0;
        allItems.removeAllElements();
        allItems = items;
        visibleItems.removeAllElements();

        for (int i = 0; i < allItems.size(); i++)
        {
            ItemData item = (ItemData)allItems.elementAt(i);
            visibleItems.addElement(item);
        }

        itemCount = visibleItems.size();
        // Rows round up: 10 items at 4 per row give 3 rows, so in touch layout scrollMax is
        // 3*40-70 = 50.
        rowCount = visibleItems.size() / columns11;

        if (itemCount % columns11 != 0)
        {
            ++rowCount;
        }

        scrollMax = rowCount * cellHeight - 70;
        // Unlike refreshSelection, this leaves the commands, buying marks and quantity unchanged.
        ItemData selectedItem2 = (ItemData)visibleItems.elementAt(selectedIndex);
        selectedItem = selectedItem2;
        description = selectedItem2.description;
        title2 = selectedItem2.slotIndex > 0 ? "(+" + selectedItem.slotIndex + ") " + selectedItem.name : selectedItem2.name;
        statsText = Strings.statLabel() + ": " + (selectedItem.quantity == -1 ? "" : selectedItem.quantity + Strings.separator()) + (selectedItem.curHp == -1 ? "" : (selectedItem.quantity == -1 ? "" : "-") + selectedItem.curHp + Strings.closingSuffix()) + (selectedItem.expiry > 0 ? "(" + (int) selectedItem.expiry + Strings.percentSuffix() + ")" : "");
    }

    /**
     * Reads the item at selectedIndex fresh from visibleItems rather than returning the cached
     * selectedItem.
     */
    public ItemData currentItem()
    {
        return (ItemData)visibleItems.elementAt(selectedIndex);
    }
}
