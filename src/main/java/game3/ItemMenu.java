/*
 * Shows the items of EquipScreen.allItems as a scrolling grid with a cursor, driven by keys or
 * touch, plus a quantity mode in which arrows set an amount for the selected item. update()
 * reloads the list and item count and eases the shared static scroll offset toward a target.
 * updateSelection() sets that target, and on non-touch devices paint() does too. Both onEnter()
 * and enter() call init(), which rebuilds the row count and buttons. update11() handles input.
 * consume() and findById() look items up by type.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends GameScreenPanel
{

    /**
     * Centres a 170-pixel-wide panel horizontally and in the height above the bottom bar. columns
     * is first set to 8, then replaced with 4 on touch devices or 6 otherwise, and cells are 40 or
     * 28 pixels apart.
     */
    public ItemMenu()
    {
    	items = new Vector();
        pending = false;
        itemCount = 0;
        rect = new IntRect(0, 1);
        columns = 8;
        amount = 1L;
        dragStart = 0;
        dragging = false;
        posX = GameCanvas.wdith / 2 - 85;
        posY = (GameCanvas.hieght - BaseScreen.bottomBarHeight) / 2 - 85;
        labelY = 180;
        updateWidth();
        title = Strings.itemMenuTitle();
        columns = GameCanvas.isTouch ? 4 : 6;
        rowHeight = GameCanvas.isTouch ? 40 : 28;
        backButton = new MenuItem(Strings.backText(), new BackAction(this));
    }

    private void init()
    {
        selected = 0;
        menuOpen = false;
        // This empty check sees the vector held before the reassignment below, so it reflects the
        // previous list, not EquipScreen.allItems.
        if(items.size() == 0)
            ItemListScreen5.selectedIndex = 0;
        items = EquipScreen.allItems;
        // Rounds the row count up: 13 items in 6 columns give 2 full rows plus 1, so pageCount is
        // 3.
        int i = items.size() / columns;
        if(items.size() % columns != 0)
            i++;
        pageCount = i;
        // A second tap on the selected cell runs defaultItem, which starts as the back button
        // here.
        defaultItem = backButton;
        menuButton = new MenuItem("Menu", new ItemAction(this));
        cancelButton = new MenuItem(Strings.cancelText(), new CancelAction(this));
        detailItem = new MenuItem(Strings.detailText(), new DetailAction(this));
        // updateSelection indexes the list with selected, so it is skipped when there are no
        // items.
        if(items.size() != 0)
            updateSelection();
    }

    @Override
    public final void onEnter()
    {
        super.onEnter();
        init();
    }

    @Override
    public final void enter(BaseScreen Component)
    {
        super.enter(Component);
        init();
    }

    @Override
    public final void update11()
    {
        super.update11();
        if(items.size() == 0)
            return;
        // itemCount is refreshed in update(), so the wrapping and clamping below use the count
        // from its last call.
        if(!quantityMode)
        {
            // Keys 4 and 6 step by one cell and wrap around the ends, while keys 8 and 2 jump a
            // whole row and clamp at the first or last item instead.
            if(GameCanvas.inputKey[4])
            {
                GameCanvas.inputKey[4] = false;
                selected--;
                if(selected < 0)
                    selected = itemCount - 1;
                updateSelection();
            }
            if(GameCanvas.inputKey[6])
            {
                GameCanvas.inputKey[6] = false;
                selected++;
                if(selected > itemCount - 1)
                    selected = 0;
                updateSelection();
            }
            if(GameCanvas.inputKey[8])
            {
                GameCanvas.inputKey[8] = false;
                selected += columns;
                if(selected > itemCount - 1)
                    selected = itemCount - 1;
                updateSelection();
            }
            if(GameCanvas.inputKey[2])
            {
                GameCanvas.inputKey[2] = false;
                selected -= columns;
                if(selected < 0)
                    selected = 0;
                updateSelection();
            }
            if(GameCanvas.onTouch)
            {
                // The scroll position at the start of a drag is captured once, and later touch
                // events add their offset to it. A click inside the panel ends the drag.
                if(!dragging)
                {
                    dragStart = scrollY;
                    dragging = true;
                }
                int i = GameCanvas.xTouch - GameCanvas.yTouch;
                targetScrollY = dragStart + i;
                if(targetScrollY < 0)
                    targetScrollY = 0;
                // The drag target is kept within 0 to (pageCount - 1) * rowHeight.
                int j = Math.max(0, (pageCount - 1) * rowHeight);
                if(targetScrollY > j)
                    targetScrollY = j;
            }
            if(GameCanvas.onClick)
            {
                if(GameCanvas.checkClick(posX, posY, panelWidth, labelY))
                {
                    // With rowHeight 28, 6 columns, posY 100, posX 50 and no scroll, a touch at y
                    // 150 and pointerX 100 gives row (150 - 120) / 28 = 1 and column (100 - 58) /
                    // 28 = 1, so k is 7.
                    int k = 0;
                    int i1 = GameCanvas.xTouch - GameCanvas.yTouch;
                    dragging = false;
                    // Only a movement under 10 pixels counts as a tap on a cell.
                    if(Math.abs(i1) < 10)
                    {
                        // cell under the tap, or -1 outside the grid
                        if(GameCanvas.checkClick(posX, posY + 20, 160, 80))
                            k = (GameCanvas.yTouch + targetScrollY - posY - 20) / rowHeight * columns + (GameCanvas.pointerX - posX - 8) / rowHeight;
                        else
                            k = -1;
                        if(k != -1)
                        {
                            // defaultItem runs before the new index is clamped into the list
                            // range.
                            if(k == selected && defaultItem != null)
                                defaultItem.action.run();
                            selected = k;
                            if(selected < 0)
                                selected = 0;
                            if(selected > items.size() - 1)
                                selected = items.size() - 1;
                            updateSelection();
                            return;
                        }
                    }
                }
            }
        } else
        {
        	// In quantity mode, key 4 or a click in the left half of a 200-pixel box around the
        	// screen centre lowers the amount, and key 6 or the right half raises it.
        	Item current = getSelected();
            if(GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200))
            {
                GameCanvas.inputKey[4] = false;
                // Items with more than 5 units step by 5, others by 1. Reaching zero unlocks the
                // item and pins the amount at 0.
                if(current.quantity > 5L)
                    amount -= 5L;
                else
                    amount--;
                if(amount <= 0L)
                {
                    current.locked = false;
                    amount = 0L;
                }
                current.maxQuantity = amount;
            }
            if(GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200))
            {
                GameCanvas.inputKey[6] = false;
                // From 1 the first step adds 4, so the amount lands on 5 and then moves in
                // multiples of 5. A step past the stock is undone: with quantity 12 the amount
                // goes 1, 5, 10, 15 and back to 10.
                if(current.quantity > 5L)
                {
                    if(amount != 1L)
                        amount += 5L;
                    else
                        amount += 4L;
                    if(amount > current.quantity)
                        amount -= 5L;
                } else
                if(amount >= current.quantity)
                    amount = current.quantity;
                else
                    amount++;
                // maxQuantity mirrors the amount, and raising it always marks the item locked.
                current.maxQuantity = amount;
                current.locked = true;
            }
        }
    }

    @Override
    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        graphics.u(0x3A7AB8);
        graphics.m(GameCanvas.wdith / 2 - 85, posY + 23, 170, 115, 6, 6);
        int i = posY + 29;
        int j = GameCanvas.wdith / 2;
        int k = (j - 78) + 0;
        graphics.t(j - 80, posY + 27, 170, 105);
        graphics.w(0, -scrollY);
        graphics.u(0xFFDB49);
        int col = 0;
        int row = 0;
        for(int index = 0; index < items.size(); index++)
        {
        	Item entry = (Item) items.elementAt(index);
            // Cells run left to right, rowHeight pixels apart in both directions, wrapping after
            // columns cells and shifted by ItemListScreen5's offsets.
            int x = k + rowHeight * col + ItemListScreen5.offsetX;
            int y = i + rowHeight * row + ItemListScreen5.offsetY;
            if(index == selected)
            {
                graphics.u(0xFFDB49);
                // On touch devices the highlight is a 40-pixel square starting 12 pixels above and
                // left of the cell; otherwise it is a 20-pixel square starting 2 pixels before it.
                graphics.l((GameCanvas.isTouch ? x - 12 : x - 2), (GameCanvas.isTouch ? y - 12 : y - 2), (GameCanvas.isTouch ? 40 : 20), (GameCanvas.isTouch ? 40 : 20));
                // Without touch, each paint resets the scroll target so the highlighted cell sits
                // 84 pixels below posY, replacing the value from updateSelection.
                if(!GameCanvas.isTouch)
                    targetScrollY = y - (posY + 84);
            }
            if(entry.locked)
            {
                graphics.u(0x55A4F2);
                graphics.l(x, y, 16, 16);
            }
            entry.draw(graphics, x, y, entry.slotIndex);
            // Non-countable items get 3 - requiredLevel markers 4 pixels apart, so requiredLevel 1
            // gives two. Their colour differs on the selected cell.
            if(!entry.countable)
            {
                for(int dot = 0; dot < 3 - entry.requiredLevel; dot++)
                {
                    graphics.u(index != selected ? 0xF9E82D : 0);
                    graphics.l(x + (dot << 2), y, 2, 2);
                }

            }
            col++;
            if(col == columns)
            {
                row++;
                col = 0;
            }
        }

        paintBase(graphics);
        graphics.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        graphics.w(0, 0);
        PlayerInfo info = TerrainMidlet.myInfo;
        String s = Strings.rangeLabel() + ": " + info.minValue + Strings.minSuffix() + "-" + info.maxValue + Strings.maxSuffix();
        int top = posY;
        Fonts.textFont.drawString(graphics, selectedInfo, GameCanvas.wdith / 2, top + 148, 3);
        Fonts.textFont.drawString(graphics, s, GameCanvas.wdith / 2, top + 166, 3);
        if(quantityMode)
        {
            int centerY = GameCanvas.hieght / 2;
            int centerX = GameCanvas.wdith / 2;
            BaseScreen.drawPanel(centerX - 75, centerY - 30, 150, 60, graphics);
            Fonts.textFont.drawString(graphics, Strings.quantityTitle(), GameCanvas.hw, centerY - 15, 2);
            Fonts.textFont.drawString(graphics, amount + " " + Strings.quantityUnit(), centerX, centerY + 3, 2);
            Image arrow = RoomScreen.skillIcons[3];
            // Both arrows shift by gameTick % 3 toward each other, so they pulse over three ticks.
            // Each uses the same 13 by 11 region of skillIcons[3] with a different transform.
            int leftX = centerX - 40 + GameCanvas.gameTick % 3;
            int arrowY = centerY + 5;
            graphics.drawRegion(arrow, 0, 0, 13, 11, 4, leftX, arrowY, 0);
            graphics.drawRegion(RoomScreen.skillIcons[3], 0, 0, 13, 11, 7, (centerX + 30) - GameCanvas.gameTick % 3, arrowY, 0);
        }
    }

    @Override
    public final void update()
    {
        super.update();
        items = EquipScreen.allItems;
        itemCount = items.size();
        if(itemCount == 0)
            return;
        // maxScroll is the height of all rows less 110. When it is negative, the lower clamp to 0
        // below wins.
        maxScroll = pageCount * rowHeight - 110;
        // ease the scroll position towards the target
        if(scrollY != targetScrollY)
        {
            // The step is four times the gap, in sixteenths, so each update moves a quarter of the
            // gap and keeps the leftover sixteenths in scrollRemainder. A gap of 40 moves 10; a
            // gap of 3 moves 0, then 1, as the remainder grows to 12 and then 24.
            scrollStep = targetScrollY - scrollY << 2;
            scrollRemainder += scrollStep;
            scrollY += (scrollRemainder >> 4);
            scrollRemainder &= 0xf;
        }
        if(scrollY > maxScroll)
            scrollY = maxScroll;
        if(scrollY < 0)
            scrollY = 0;
        // Clearing activeItem hides the menu button while quantity mode is on.
        if(quantityMode)
            activeItem = null;
        else
            activeItem = menuButton;
    }

    /**
     * Only the first entry matching type is charged: countable items match on value, others on
     * itemType. The entry keeps its reduced quantity while positive; otherwise it is zeroed and
     * removed, so quantity 3 with elapsed 5 leaves the list. A break follows the removal, so
     * iteration does not continue over the shifted vector.
     */
    public final void consume(int type, long elapsed)
    {
        for(int i = 0; i < items.size(); i++)
        {
            Item entry = (Item)items.elementAt(i);
            if(entry.countable)
            {
                if(entry.value != type)
                    continue;
                entry.quantity -= elapsed;
                if(entry.quantity > 0L)
                    break;
            } else
            {
            	if(entry.itemType != type)
                    continue;
                entry.quantity -= elapsed;
                if(entry.quantity > 0L)
                    break;
            }
            entry.quantity = 0L;
            items.removeElement(entry);
            break;
        }

    }

    /**
     * Shows the text in a dialog whose two actions are both bound to this menu.
     */
    public final void confirm(String s)
    {
        GameCanvas.showDialog(s, new LogoutAction(this), new ConfirmAction(this));
    }

    /**
     * Returns the first item whose itemType equals i, or null when none matches.
     */
    public final Item findById(int i)
    {
        for(int j = 0; j < items.size(); j++)
        {
        	Item entry = (Item)items.elementAt(j);
            int k = entry.itemType;
            if(entry.itemType == i)
                return entry;
        }

        return null;
    }

    public final void showError(String s)
    {
        GameCanvas.showDialog(s, new ErrorShow(this), new ErrorAction(this));
    }

    /**
     * Returns null for an empty list; otherwise selected must be a valid index.
     */
    public final Item getSelected()
    {
        if(items.size() != 0)
            return (Item)items.elementAt(selected);
        else
            return null;
    }

    /**
     * Clears every item's lock and maxQuantity, undoing quantity-mode choices, and resets
     * selectedRow.
     */
    public final void resetSelection()
    {
        for(int i = 0; i < items.size(); i++)
        {
            ((Item)items.elementAt(i)).locked = false;
            ((Item)items.elementAt(i)).maxQuantity = 0L;
        }

        selectedRow = 0;
    }

    /**
     * Requires a non-empty list and a valid selected. The label gets a "(+n) " prefix when
     * slotIndex is positive. The scroll target is the top of the selected row, but in the last two
     * rows it is the bottom limit rows * rowHeight - 105. With 20 items, 6 columns and rowHeight
     * 28 there are 4 rows and a limit of 7, so item 3 targets 0 and item 13 targets 7.
     */
    public final void updateSelection()
    {
        item = (Item)items.elementAt(selected);
        selectedName = item.describeUpgrades();
        selectedInfo = item.slotIndex <= 0 ? item.name : "(+" + item.slotIndex + ") " + item.name;
        Strings.selectionHint();
        byte expireDays = item.expireDays;
        rect.x = 0;
        int i = selected / columns;
        int j = (items.size() + columns - 1) / columns;
        int k = Math.max(0, j * rowHeight - 105);
        if(i >= j - 2)
            targetScrollY = k;
        else
            targetScrollY = i * rowHeight;
        if(targetScrollY < 0)
            targetScrollY = 0;
        if(targetScrollY > k)
            targetScrollY = k;
    }

    public static ItemMenu instance = null;
    public int selected;
    int selectedRow;
    Vector items;
    boolean quantityMode;
    boolean pending;
    MenuItem cancelButton;
    private Item item;
    private String selectedName;
    private String selectedInfo;
    private int itemCount;
    private int pageCount;
    /**
     * Scroll state is static, so it is shared by all instances and is not reset by init().
     */
    private static int scrollY;
    private static int targetScrollY;
    private static int scrollRemainder;
    private static int scrollStep;
    private static int maxScroll;
    private int columns;
    private IntRect rect;
    /**
     * Amount chosen in quantity mode, copied into the selected item's maxQuantity.
     */
    long amount;
    private int dragStart;
    private boolean dragging;
    private int rowHeight;
    private MenuItem menuButton;
    private MenuItem backButton;

    static 
    {
        scrollY = 0;
        targetScrollY = 0;
        scrollRemainder = 0;
        maxScroll = 0;
    }
}
