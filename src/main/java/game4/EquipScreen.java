/*
 * Runs the equipment screen: five equipment slots, a scrolling grid of the current class's items,
 * and a stat table that compares the selected item with what is equipped. open() snapshots the
 * equipped slots, rebuilds the item list from the shared static allItems vector and computes
 * stats, while close() copies that snapshot back through restoreSlots(). Each frame, update()
 * eases and clamps the grid scroll, handleInput() moves the selection or reacts to touch, and
 * paint() draws slots, grid, text lines and stats. A selection change runs updateSelection(),
 * which fills the player's delta arrays that drawStats() reads; equipSelected() writes into the
 * player's equipment and then recomputes statValues.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

import tuat.StatB2;

/**
 * Overrides clampSelection, handleInput, paint and update from SlidePanel, and each override calls
 * the super version.
 */
public final class EquipScreen extends SlidePanel
{

    /**
     * Cached from items.size() in update(), so input handled between a list change and the next
     * update() still sees the old count.
     */
    private int itemCount; // Size of item list
    /**
     * Index into items; the input handlers and clampSelection keep it in 0..size-1, and
     * getSelectedItem() reads it directly.
     */
    private int selectedIndex; // Currently selected item
    /**
     * Number of grid rows, rounded up: update() divides itemCount by columns15 and adds one for a
     * partial row, so 7 items in 2 columns give 4.
     */
    private int pageCount;
    /**
     * Index of the equipment slot that paint() frames; it indexes slotX and slotY, so it must stay
     * in 0..4.
     */
    private int activeSlot;

    /**
     * Maps each position in equippedIds to an item grade; equipSelected() writes the item kind at
     * the position whose entry equals the grade, so with these values position and grade coincide.
     */
    private byte[] slotTypes = {0, 1, 2, 3, 4};

    /**
     * Item kind per slot, or -1 when empty; backupSlots() copies slotCodes here and
     * equipSelected() overwrites the entry for the grade it equips.
     */
    int[] equippedIds = new int[5];

    /**
     * Static, so the owned-item list outlives any one screen and is shared with the static helpers
     * that add or merge items; open() filters it into items.
     */
    public static Vector allItems = new Vector();  // All owned items
    public Vector items; // Items of the current class

    /**
     * Filled by backupSlots() with each equipped item's kind, -1 for an empty slot, then reset to
     * -1 by open().
     */
    public short[] slotCodes = new short[5]; // Equipped item id per slot
    /**
     * Set by open() to the list it built; restoreSlots() assigns it back to items.
     */
    private Vector savedItems = new Vector();
    /**
     * Copies of the equipped items taken by backupSlots(); restoreSlots() copies them back into
     * the player's slots, and null entries are skipped.
     */
    private ItemData[] savedSlots = new ItemData[5];
    /**
     * Left x of the played-time line, set by refreshSelectedInfo() and shifted by nameScroller
     * while painting.
     */
    private int nameX;
    private int screenWidth = GameCanvas.wdith;

    /**
     * Five derived stat values computed by recalcStats() and shown in the first column of
     * drawStats().
     */
    private long[] statValues = new long[5];


    /**
     * Extra x shift for the item name line; refreshSelectedInfo() resets it to -1.
     */
    private int nameOffset = -1;
    /**
     * Text shown by showHint(): the description of a stat item or the stat summary of any other
     * item, empty with no selection.
     */
    private String hintText = "";
    private String itemName = "";
    private Bounds nameScroller;  // Scroll state of the played-time line
    private Bounds itemScroller;  // Scroll state of the item name

    /**
     * Per-slot preview items built by refreshPreviews(); paint() falls back to the empty-slot
     * image for null entries.
     */
    private ItemData[] slotPreview = new ItemData[5];
    /**
     * Equipment set last drawn on the character: the VIP set when the current class is VIP,
     * otherwise the normal one.
     */
    private ItemFactory displayedEquip = null;


    /**
     * Grid scroll state, static so it persists across openings: scrollX is the target set by
     * selection and dragging, scrollOffset is the drawn value, scrollFrac carries the sub-pixel
     * remainder of update()'s easing and scrollDelta is its scratch step.
     */
    private static int scrollDelta;
    private static int scrollFrac;
    private static int scrollX;
    private static int scrollOffset;

    public static EquipScreen instance;

    /**
     * Value of scrollOffset when the current drag began; the drag moves scrollX relative to it.
     */
    private int dragStart = 0;
    private boolean dragging = false;
    /**
     * Also the row height used by scrolling: 30 on touch devices, 20 otherwise.
     */
    private int slotSpacing; // Spacing between item slots
    /**
     * Number of grid columns, 2 on touch devices and 3 otherwise; all row and column arithmetic
     * multiplies or divides by it.
     */
    private int columns15;
    private int cellInset; // Offset inside item slot



    public static v cursorImage;

    /**
     * Centres of the five equipment slot icons; paint() places each slot box 10 pixels around
     * these points.
     */
    private int[] slotX = new int[5];
    private int[] slotY;

    /**
     * update() reassigns both commands every frame, replacing whatever was put on leftCommand and
     * rightCommand in between.
     */
    private MenuItem2 menuCommand;
    private MenuItem2 primaryCommand;

    // Constructors

    public EquipScreen()
    {
        // Places a 150 by 170 panel centred on the screen: posX is half the width minus 75, and
        // posY is 85 above the centre of the height left after SCREEN_PADDING.
        nameScroller = new Bounds(0, 1);
        itemScroller = new Bounds(0, 1);
        items = new Vector();

        posX = GameCanvas.wdith / 2 - 75;
        int top = (GameCanvas.hieght - BaseScreen.SCREEN_PADDING) / 2;
        posY = top - 85;

        contentWidth = 150;
        contentHeight = 170;

        // Equipment slot icon x positions
        slotX[0] = screenWidth / 2 - 52;
        // Together with slotY below, slot 0 sits alone on top, slots 1 and 2 share the middle row
        // and slots 3 and 4 the bottom row.
        slotX[1] = screenWidth / 2 - 77;
        slotX[2] = screenWidth / 2 - 27;
        slotX[3] = screenWidth / 2 - 37;
        slotX[4] = screenWidth / 2 - 67;

        // Equipment slot icon y positions
        slotY = new int[]
        {
            top - 52,
            top - 30,
            top - 30,
            top - 2,
            top - 2
        };

        // Menu, Back buttons
        menuCommand = new MenuItem2("Menu", new GameHolder(this));
        // Left soft key opens the menu and the right one is Back; update() restores both each
        // frame.
        leftCommand = menuCommand;

        primaryCommand = new MenuItem2(Strings.backText(), new FinishAction(this));
        rightCommand = primaryCommand;

        // Equip command
        extraCommand = new MenuItem2(Strings.equipText(), new ActionHandler(this));

        // Screen title
        title = Strings.equipTitle();
        columns = 4;
        updateWidth();

        // Spacing and layout based on input type
        if (GameCanvas.isTouch)
        {
            slotSpacing = 30;
            columns15 = 2;
            cellInset = 5;
        }
        else
        {
            slotSpacing = 20;
            columns15 = 3;
            cellInset = 0;
        }
    }



    /**
     * Draws level and experience, then five stat rows 18 pixels apart: the value from statValues
     * and, in two more columns, the absolute deltas from the player's delta arrays. Each delta's
     * sign code picks the font, 0 neutral, 1 positive, 2 negative, so a delta of -12 is drawn as
     * 12 in the negative font.
     */
    private void drawStats(q g)
    {
        Fonts.fontPlus.draw(g, "Level: " + TerrainMidlet.myInfo.level, screenWidth / 2 + 24, posY + 22, 3);
        Fonts.fontPlus.draw(g, TerrainMidlet.myInfo.expPercent + "%", screenWidth / 2 + 75, posY + 22, 3);

        for (int i = 0; i < 5; i++)
        {
            // Stat icon and cell backgrounds
            g.g(IconSheets.slotSheet, 0, i << 4, 16, 16, 0, screenWidth / 2 - 1, posY + 46 + i * 18, 3);
            g.u(0x24496D);
            g.l(GameCanvas.wdith / 2 + 9, posY + 38 + i * 18, 35, 16);
            g.l(GameCanvas.wdith / 2 + 46, posY + 38 + i * 18, 18, 16);
            g.l(GameCanvas.wdith / 2 + 66, posY + 38 + i * 18, 19, 16);

            PlayerData p = TerrainMidlet.myInfo;
            String a = String.valueOf(Math.abs(p.statDeltaA[i]));
            String b = String.valueOf(Math.abs(p.statDeltaB[i]));

            Fonts.fontNeutral.draw(g, String.valueOf(statValues[i]), screenWidth / 2 + 26, posY + 39 + i * 18, 3);

            if (p.statSignA[i] == 0)
                Fonts.fontNeutral.draw(g, a, screenWidth / 2 + 56, posY + 39 + i * 18, 3);
            if (p.statSignA[i] == 2)
                Fonts.fontNegative.draw(g, a, screenWidth / 2 + 56, posY + 39 + i * 18, 3);
            if (p.statSignA[i] == 1)
                Fonts.fontPositive.draw(g, a, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

            if (p.statSignB[i] == 0)
                Fonts.fontNeutral.draw(g, b, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
            if (p.statSignB[i] == 2)
                Fonts.fontNegative.draw(g, b, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
            if (p.statSignB[i] == 1)
                Fonts.fontPositive.draw(g, b, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
        }
    }


    /**
     * Builds a preview for each slot from the class, the slot number and the equipped item's
     * timestamp, or -1 when the slot is empty or holds kind -1, so previews follow whatever open()
     * or equipSelected() put in the slots.
     */
    private void refreshPreviews()
    {
        for (int slot = 0; slot < 5; slot++)
        {
            PlayerData myInfo = TerrainMidlet.myInfo;
            ItemData preview = null;
            ItemData eq = myInfo.equipment.slots[slot];
            byte id = -1;
            // The cast to byte keeps only the low eight bits of the timestamp.
            if (eq != null && eq.kind != -1) id = (byte) eq.timestamp;
            preview = ItemFactory.create(myInfo.classIndex, (byte) slot, (short) id);
            slotPreview[slot] = preview;
        }
    }

    /**
     * Recomputes the comparison deltas for the selected item, then scrolls the grid so its row is
     * visible.
     */
    private void updateSelection()
    {
        if (items.size() != 0)
        {
            ItemData item = getSelectedItem();
            PlayerData myInfo = TerrainMidlet.myInfo;

            if (item != null)
            {
                // The baseline is what is equipped in the item's grade slot; stat items and mode-1
                // items compare with themselves, which makes every delta zero.
                ItemData eq = myInfo.equipment.slots[item.grade];
                if (item.hasStats || item.statMode == 1)
                    eq = item;
                long[] newStats = item.flatStats;
                long[] newPct = item.percentStats;
                long[] oldStats = null;
                long[] oldPct = null;

                if (eq != null)
                {
                    oldStats = eq.flatStats;
                    oldPct = eq.percentStats;
                }
                for (int i = 0; i < 5; i++)
                {
                    long nA = newStats[i];
                    long nB = newPct[i];
                    long cA = 0L;
                    long cB = 0L;

                    if (eq != null)
                    {
                        cA = oldStats[i];
                        cB = oldPct[i];
                    }

                    if (eq != null)
                    {
                        myInfo.statDeltaA[i] = nA - cA;
                        myInfo.statDeltaB[i] = nB - cB;
                    }
                    else
                    {
                        // With nothing equipped the baseline is a fresh ItemData with zeroed
                        // stats, so the delta equals the new value; eq is then non-null, and the
                        // remaining stats take the first branch against the same fresh item.
                        eq = new ItemData();
                        for (int j = 0; j < 5; j++)
                        {
                            eq.flatStats[i] = 0;
                            eq.percentStats[i] = 0;
                        }
                        oldStats = eq.flatStats;
                        myInfo.statDeltaA[i] = nA - oldStats[i];
                        oldPct = eq.percentStats;
                        myInfo.statDeltaB[i] = nB - oldPct[i];
                    }

                    // Sign codes read by drawStats(): 0 for no change, 1 for a gain, 2 for a loss;
                    // a new 30 against an equipped 45 gives delta -15 and code 2.
                    int sign = 2;
                    if (myInfo.statDeltaA[i] == 0)
                        myInfo.statSignA[i] = 0;
                    else if (myInfo.statDeltaA[i] > 0)
                        myInfo.statSignA[i] = 1;
                    else
                        myInfo.statSignA[i] = sign;

                    if (myInfo.statDeltaB[i] == 0)
                        myInfo.statSignB[i] = 0;
                    else if (myInfo.statDeltaB[i] > 0)
                        myInfo.statSignB[i] = 1;
                    else
                        myInfo.statSignB[i] = sign;
                }

                refreshSelectedInfo();
                itemScroller.x = -1;
            }
        }

        // Keep the selected row inside the 60px visible area
        int row = selectedIndex / columns15;
        // With the touch layout of 2 columns and 30 px rows, index 5 is row 2 at y 60; with
        // scrollX at 0, 60 + 30 exceeds 60, so scrollX becomes 30 and the row's bottom meets the
        // window's bottom.
        int y = row * slotSpacing;

        if (y < scrollX)
        {
            EquipScreen.scrollX = y;
        }
        else if (y + slotSpacing > EquipScreen.scrollX + 60)
        {
            EquipScreen.scrollX = y + slotSpacing - 60;
        }
    }

    /**
     * Bounces a text offset: each call adds b.y to b.x, flips b.y from -1 to 1 once the absolute
     * value of b.x exceeds limit, and from 1 to -1 once b.x passes 5. With limit 20 and b.y at 1
     * from 0, b.x climbs to 6, falls to -21, then climbs again. The same object is returned.
     */
    private static Bounds advanceScroll(Bounds b, int limit)
    {
        b.x += b.y;
        if (b.y == -1 && Math.abs(b.x) > limit)
        {
            b.y = -b.y;
        }
        if (b.y == 1 && b.x > 5)
        {
            b.y = -b.y;
        }
        return b;
    }

    // ===== Public Static Methods =====

    public static void addItem(ItemData item)
    {
        // Appends without merging; mergeItem() is the variant that combines counts.
        allItems.addElement(item);
    }

    /**
     * Combines newItem with an owned stat item of the same timestamp: mode false adds one to its
     * count, mode true adds newItem's count. Items without stats, or without a match, go to the
     * front of allItems, after taking an icon from ItemTable or, if none exists, sending an
     * item-info request through Network.
     */
    public static void mergeItem(ItemData newItem, boolean mode)
    {
        for (int i = 0; i < allItems.size(); i++)
        {
            ItemData it = (ItemData) allItems.elementAt(i);

            if (it.hasStats && it.timestamp == newItem.timestamp)
            {
                if (mode == false)
                {
                    it.count++;
                    return;
                }
                it.count += newItem.count;
                return;
            }
        }
        if (ItemTable.hasIcon(newItem.iconId))
        {
            newItem.icon = ItemTable.iconFor(newItem.iconId);
        }
        else
        {
            Network.getInstance().requestItemInfo((byte) 0, newItem.timestamp, (byte) -1);
        }
        allItems.insertElementAt(newItem, 0);
    }

    public static void setItems(Vector v)
    {
        // Replaces the shared list by reference; the grid changes only on the next open().
        allItems = v;
    }

    // ===== Public Instance Methods =====

    public final ItemData findItemById(int id)
    {
        // Searches only the filtered list, matching on kind, and returns the first match or null.
        for (int i = 0; i < items.size(); i++)
        {
            ItemData it = (ItemData) items.elementAt(i);
            if (it.kind == id)
            {
                return it;
            }
        }
        return null;
    }

    public final void addItemToList(ItemData item)
    {
        // Puts the item first in both lists so it shows at the top of the grid without reopening;
        // selectedIndex is not shifted, so it now refers to the item that was one position
        // earlier.
        allItems.insertElementAt(item, 0);
        items.insertElementAt(item, 0);
    }

    public final void close()
    {
        // Marks the panel as closing, calls GameCanvas.clean(), then copies the slot snapshot
        // taken in open() back into the player's equipment.
        closing = true;
        GameCanvas.clean();
        restoreSlots();
    }

    /**
     * Equips the selected item or, for mode-1 items, only sends an equip action; stat items and an
     * empty list do nothing.
     */
    public final void equipSelected()
    {
        if (items.size() == 0)
            return;
        if (getSelectedItem() == null)
            return;
        if (getSelectedItem().hasStats)
            return;

        // An expiry of 0 blocks equipping and shows a dialog instead.
        if (getSelectedItem().expiry == 0)
        {
            GameCanvas.sendDialog("Trang bị đã hết hạn sử dụng, vui lòng gia hạn thêm.");
            return;
        }

        PlayerData player = TerrainMidlet.myInfo;
        ItemData selected = getSelectedItem();
        int slot;

        // Mode-1 items send action 1 when their timestamp differs from PlayerData.myIndex;
        // otherwise they send action 0 for a VIP class or 1 for others, and in that case the local
        // lock flag is toggled.
        if (selected.statMode == 1)
        {
            if (selected.timestamp != PlayerData.myIndex)
            {
                Network.getInstance().sendEquipAction((byte) 1, selected.kind);
                return;
            }

            if (TerrainMidlet.isVip[player.classIndex])
            {
                Network.getInstance().sendEquipAction((byte) 0, selected.kind);
            }
            else
            {
                Network.getInstance().sendEquipAction((byte) 1, selected.kind);
            }
            selected.locked = !selected.locked; // Toggle lock state
            return;
        }

        // Equipment checks
        slot = selected.slotType;
        // slotType serves as the required level here: an item with slotType 12 is refused for a
        // level 11 player.
        if (selected.slotType > player.level)
        {
            GameCanvas.sendDialog(Strings.levelNeededPrefix() + (int) selected.slotType + Strings.levelNeededSuffix());
            return;
        }

        // Re-equipping a kind that already sits in any slot does nothing.
        for (int i = 0; i < 5; i++)
        {
            ItemData e = player.equipment.slots[i];
            if (e != null && selected.kind == e.kind)
            {
                // Already equipped
                return;
            }
        }

        for (int i = 0; i < slotTypes.length; i++)
        {
            if (selected.grade == slotTypes[i])
            {
                equippedIds[i] = selected.kind;
            }
        }

        // Pushes the class's stored value for this grade to ItemFactory before the player commits
        // the new equipment.
        ItemFactory.setSlotValue(player.classIndex, selected.grade, player.slotValues[player.classIndex][selected.grade]);

        player.commitEquipment();

        ItemData current = getSelectedItem();
        if (current != null)
        {
            // A missing slot object is created first so copyFrom() has a target.
            if (player.equipment.slots[current.grade] == null)
            {
                player.equipment.slots[current.grade] = ItemFactory.create(current.category, current.grade, current.timestamp);
            }

            player.equipment.slots[current.grade].copyFrom(current);
        }


        // Rebuilds slot previews and statValues from the updated equipment.
        refreshPreviews();
        refreshAll();
    }

    public final void showHint()
    {
        // Shows the text prepared by refreshSelectedInfo().
        GameCanvas.sendDialog(hintText);
    }

    public final void refreshAll()
    {
        // Only recalculates stats; previews are rebuilt separately by refreshPreviews().
        recalcStats();
    }

    /**
     * Sums flat and percent stats over the five equipped slots, plus the first listed item whose
     * timestamp equals PlayerData.myIndex when the class is VIP, then derives the five displayed
     * values into statValues.
     */
    public void recalcStats()
    {
        PlayerData pd = TerrainMidlet.myInfo;
        long[] totalA = new long[5];
        long[] totalB = new long[5];
        ItemData vipItem = null;

        if (TerrainMidlet.isVip[TerrainMidlet.myInfo.classIndex])
        {
            for (int i = 0; i < items.size(); i++)
            {
                ItemData it = (ItemData) items.elementAt(i);
                if (it.timestamp == PlayerData.myIndex)
                {
                    vipItem = it;
                    break;
                }
            }
        }

        for (int i = 0; i < 5; i++)
        {
            ItemData eq = pd.equipment.slots[i];
            if (eq != null)
            {
                for (int j = 0; j < 5; j++)
                {
                    totalA[j] += eq.flatStats[j];
                    totalB[j] += eq.percentStats[j];
                }
            }
        }

        if (vipItem != null)
        {
            for (int i = 0; i < 5; i++)
            {
                totalA[i] += vipItem.flatStats[i];
                totalB[i] += vipItem.percentStats[i];
            }
        }

        long[] stats = statValues;

        StatB2.save(totalA, totalB, pd.bonusStats);

        // With bonus 5, flat 3 and percent 10 at this point: 1000 + 50 + 30 = 1080, plus 10 * 1005
        // / 100 = 100 after integer division, giving 1180.
        long lv = pd.bonusStats[0] * 10 + 1000;
        stats[0] = lv + (totalA[0] * 10);

        long add = 1000 + pd.bonusStats[0];
        stats[0] += (totalB[0] * add) / 100;

        long mult = ItemFactory.getClassDef(pd.classIndex).multiplier;

        // Flat plus bonus is divided by 3, then 100 and the percent are added, and the class
        // multiplier scales it as a percentage: (6 + 3) / 3 = 3, + 100 + 20 = 123, times 110 / 100
        // = 135.
        long val1 = totalA[1] + pd.bonusStats[1];
        val1 = (val1 / 3) + 100 + totalB[1];
        stats[1] = val1 * mult / 100;

        // Stats 2 to 4 are ten times flat plus bonus, raised by their percent: (4 + 1) * 10 = 50,
        // plus 20 percent gives 60.
        long val2 = (totalA[2] + pd.bonusStats[2]) * 10;
        stats[2] = val2;
        stats[2] += (totalB[2] * val2) / 100;

        long val3 = (totalA[3] + pd.bonusStats[3]) * 10;
        stats[3] = val3;
        stats[3] += (totalB[3] * val3) / 100;

        long val4 = (totalA[4] + pd.bonusStats[4]) * 10;
        stats[4] = val4;
        stats[4] += (totalB[4] * val4) / 100;

        StatB2.fix(stats);
    }


    /**
     * Prepares the screen each time it is shown. backupSlots() must snapshot the slots before
     * later steps copy stats into them, and stats are computed only after the list and the slots
     * are in place.
     */
    public final void open()
    {
        closing = false;
        selectedIndex = 0;

        PlayerData p = TerrainMidlet.myInfo;

        // myIndex is the second entry of the current class's level table; recalcStats(), paint()
        // and equipSelected() compare item timestamps with it.
        PlayerData.myIndex = p.classLevels[p.classIndex][1];

        backupSlots();

        // Runs before items is rebuilt, so it describes index 0 of the previous list, if there is
        // one.
        refreshSelectedInfo();

        p.recalculate();


        for (int i = 0; i < 5; i++)
        {
            PlayerData p2 = TerrainMidlet.myInfo;
            ItemData item = p2.equipment.slots[i];
            if (item == null)
            {
                continue;
            }
            // Each equipped item's base stats are added on top of totalBaseStats after
            // recalculate().
            item.computeStats();
            for (int j = 0; j < 5; j++)
            {
                p2.totalBaseStats[j] += (long) p2.equipment.slots[i].baseStats[j];
            }
        }

        for (int i = 0; i < 5; i++)
        {
            // Resets the slot ids that backupSlots() has just filled.
            equippedIds[i] = -1;
            slotCodes[i] = -1;
        }

        items.removeAllElements();

        // Only items without stats of the current class go to the list
        for (int i = 0; i < allItems.size(); i++)
        {
            ItemData item = (ItemData) allItems.elementAt(i);
            if (!item.hasStats && item.category == TerrainMidlet.myInfo.classIndex)
            {
                items.addElement(item);
            }
        }

        // Load or request icons of stat items
        long lastTimestamp = -1;
        for (int i = 0; i < allItems.size(); i++)
        {
            ItemData item = (ItemData) allItems.elementAt(i);
            if (item.hasStats)
            {
                long ts = (long) item.timestamp;
                // A timestamp is compared only with the previous stat item's, so repeats are
                // skipped only when adjacent; an item without an icon takes one from ItemTable
                // when available and still sends an info request.
                if (lastTimestamp != ts)
                {
                    if (item.icon == null)
                    {
                        if (ItemTable.hasIcon(item.iconId))
                        {
                            item.icon = ItemTable.iconFor(item.iconId);
                        }
                        Network.getInstance().requestItemInfo((byte) 0, ts, (byte) -1);
                    }
                    lastTimestamp = ts;
                }
            }
        }

        // Match items to equipped slots
        for (int i = 0; i < items.size(); i++)
        {
            PlayerData p2 = TerrainMidlet.myInfo;
            ItemData item = (ItemData) items.elementAt(i);
            ItemData eq = p2.equipment.slots[item.grade];

            // Equipped items whose kind appears in the list get their stats cleared and replaced
            // from the listed item.
            if (eq != null && eq.kind == item.kind)
            {
                eq.clearStats();
                p2.equipment.slots[item.grade].copyStats(item);
            }
        }

        // savedItems now refers to the same Vector as items, not a copy.
        savedItems = items;
        refreshPreviews();
        refreshAll();
        updateSelection();
    }


    // SLIDE PANEL

    @Override
    public final void clampSelection(BaseScreen screen)
    {
        // Clamps the selection into range; with an empty list the second check leaves it at -1,
        // and getSelectedItem() returns null for an empty list.
        if (selectedIndex < 0)
        {
            selectedIndex = 0;
        }

        if (selectedIndex > items.size() - 1)
        {
            selectedIndex = items.size() - 1;
        }

        if (getSelectedItem() != null)
        {
            refreshSelectedInfo();
        }

        super.clampSelection(screen);
    }

    @Override
    public final void handleInput()
    {
        // Left and right wrap around using itemCount from the last update(); up and down move a
        // whole row and stop at the ends, so with 3 columns index 1 going down becomes 4. Each
        // consumed key flag is cleared so it acts once.
        super.handleInput();

        if (items.size() != 0)
        {
            if (GameCanvas.inputKey[4])
            {
                GameCanvas.inputKey[4] = false;
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    selectedIndex = itemCount - 1;
                }
                updateSelection();
            }

            if (GameCanvas.inputKey[6])
            {
                GameCanvas.inputKey[6] = false;
                selectedIndex++;
                if (selectedIndex > itemCount - 1)
                {
                    selectedIndex = 0;
                }
                updateSelection();
            }

            if (GameCanvas.inputKey[8])
            {
                GameCanvas.inputKey[8] = false;
                selectedIndex += columns15;
                if (selectedIndex > itemCount - 1)
                {
                    selectedIndex = itemCount - 1;
                }
                updateSelection();
            }

            if (GameCanvas.inputKey[2])
            {
                GameCanvas.inputKey[2] = false;
                selectedIndex -= columns15;
                if (selectedIndex < 0)
                {
                    selectedIndex = 0;
                }
                updateSelection();
            }

            // While touching, scrollX follows dragStart plus the difference of GameCanvas.xTouch
            // and GameCanvas.yTouch; dragStart is read from scrollOffset once per drag.
            if (GameCanvas.onTouch)
            {
                if (!dragging)
                {
                    dragStart = scrollOffset;
                    dragging = true;
                }

                scrollX = dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
            }

            if (GameCanvas.onClick)
            {
                dragging = false;
                // A release counts as a tap only when that difference is under 10.
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10)
                {
                    if (GameCanvas.checkClick(screenWidth / 2 - 78, posY + 102, 72, 67))
                    {
                        int row = (scrollX + GameCanvas.yTouch) - posY - 105;
                        int col = GameCanvas.pointerX - posX;
                        // With 30 px cells and 2 columns, a row value of 65 and a column value of
                        // 40 give 65 / 30 * 2 + 34 / 30 = 4 + 1 = index 5.
                        int index = row / slotSpacing * columns15 + (col - 6) / slotSpacing;
                        // Tapping the item already selected runs rightCommand's action before the
                        // index is stored and clamped.
                        if (index == selectedIndex && rightCommand != null)
                        {
                            rightCommand.action.run();
                        }
                        selectedIndex = index;

                        if (selectedIndex < 0)
                        {
                            selectedIndex = 0;
                        }

                        if (selectedIndex > items.size() - 1)
                        {
                            selectedIndex = items.size() - 1;
                        }

                        refreshSelectedInfo();
                    }
                    updateSelection();
                }
            }
        }
    }

    /**
     * Draws, in order, the base panel, the active slot frame, the five slot boxes with previews,
     * the character wearing displayedEquip, the scrolled item grid, two scrolling text lines and
     * the stat table.
     */
    @Override
    public final void paint(q g)
    {
        int size;
        super.paint(g);

        // Frame around the active slot
        g.u(0xFFDB49);
        g.f(slotX[activeSlot] - 9, slotY[activeSlot] - 9, 17, 17);
        g.f(slotX[activeSlot] - 10, slotY[activeSlot] - 10, 19, 19);
        g.u(0x17393E);
        g.f(slotX[activeSlot] - 11, slotY[activeSlot] - 11, 21, 21);

        for (int i = 0; i < 5; i++)
        {
            g.u(0x3F6C9B);
            g.m(slotX[i] - 10, slotY[i] - 10, 20, 20, 4, 4);
            g.l(slotX[i] - 9, slotY[i] - 9, 18, 18);
            if (slotPreview[i] != null)
            {
                slotPreview[i].paint(g, slotX[i] - 8, slotY[i] - 8, slotPreview[i].slotIndex);
            }
            else
            {
                g.g(SlotImages.emptySlotImage, 0, 0, 16, 16, 0, slotX[i], slotY[i], 3);
            }
        }

        PlayerData myInfo = TerrainMidlet.myInfo;
        byte classIdx = myInfo.classIndex;
        displayedEquip = TerrainMidlet.isVip[classIdx] ? myInfo.vipEquipment : myInfo.equipment;
        int frame = GameCanvas.gameTick % 5 <= 2 ? 4 : 5; // idle anim toggle
        // Ticks 0 to 2 of every 5 use frame 4, and ticks 3 and 4 use frame 5.
        Enemy.paintUnit(g, classIdx, frame, GameCanvas.wdith / 2 - 52, posY + 71, 0, displayedEquip);

        int panelX = posY + 102;
        int panelY = screenWidth / 2 - 78;
        g.u(0x3F6C9B);
        g.m(screenWidth / 2 - 86, posY + 96, 72, 67, 6, 6);
        g.u(0x3F6C9B);
        g.h(screenWidth / 2 - 86, posY + 96, 72, 67, 6, 6);

        // Item grid, clipped and scrolled by scrollOffset
        g.t(panelY - 1, posY + 101, 62, 60);
        g.w(0, -scrollOffset);

        int col = 0;
        int row = 0;
        int selX = 0;
        int selY = 0;
        boolean highlight = false;

        // Cells fill row by row, columns15 per row; each step adds slotSpacing to sx or sy, plus
        // cellInset.
        for (int i = 0; i < items.size(); i++)
        {
            ItemData item = (ItemData) items.elementAt(i);
            int sx = panelY + slotSpacing * col + cellInset;
            int sy = panelX + slotSpacing * row + cellInset;

            if (item != null)
            {
                // Overlays stack in this order, later ones covering earlier ones: equipped, mode
                // 1, own VIP item, expired, flagged selected.
                ItemData current = myInfo.equipment.slots[item.grade];
                if (current != null && item.kind == current.kind)
                {
                    g.u(0x498ACC);
                    g.l(sx, sy, 16, 16);
                }
                if (item.statMode == 1)
                {
                    g.u(0x51CE06); // Green highlight
                    g.l(sx, sy, 16, 16);
                    if (TerrainMidlet.isVip[myInfo.classIndex] && item.timestamp == PlayerData.myIndex)
                    {
                        g.u(0x5AFDFF);
                        g.l(sx, sy, 16, 16);
                    }
                }

                if (item.expiry == 0)
                {
                    g.u(0x898E92); // Grey
                    g.l(sx, sy, 16, 16);
                }

                if (selectedIndex == i)
                {
                    highlight = true;
                    selX = sx - 1;
                    selY = sy - 1;
                }

                if (item.selected)
                {
                    g.u(0xFFFFFF);
                    g.l(sx, sy, 16, 16);
                }

                item.paint(g, sx, sy, item.slotIndex);

                if (!item.hasStats)
                {
                    // Items without stats get 3 minus rank markers, 4 pixels apart, so rank 1
                    // gives two.
                    for (int stars = 0; stars < 3 - item.rank; stars++)
                    {
                        g.u(i == selectedIndex ? 0 : 0xF9E82D); // Gold
                        g.l((stars << 2) + sx, sy, 2, 2);
                    }
                }
            }

            col++;
            if (col == columns15)
            {
                col = 0;
                row++;
            }
        }

        // The selection frame is drawn after the loop so items painted later do not cover it.
        if (highlight)
        {
            g.u(0xFFDB49);
            g.f(selX, selY, 18, 18);
        }

        // Reset clip and translation
        g.t(0, 0, 1000, 1000);
        g.w(0, -g.s());
        g.u(0x17393E);
        g.t(screenWidth / 2 - 9, posY + 130, 95, 60);
        g.m(screenWidth / 2 - 9, posY + 130, 95, 16, 6, 6);
        g.m(screenWidth / 2 - 9, posY + 148, 95, 16, 6, 6);

        PlayerData p = TerrainMidlet.myInfo;
        String stats = MathUtils.formatMillis(p.playedMillis) + Strings.playedPrefix() + "-" + p.matches + Strings.playedSuffix();

        size = Fonts.fontPlus.measure(stats);
        // Text wider than 85 pixels bounces through advanceScroll(), with the width minus 80 as
        // its limit.
        if (size > 85)
        {
            advanceScroll(nameScroller, size - 80);
        }

        int offset = nameScroller.x;
        Fonts.fontNeutral.draw(g, stats, nameX + offset, posY + 131, 0);

        int x = screenWidth / 2 - 4;
        int y = posY + 149;
        size = Fonts.fontPlus.measure(itemName);
        if (size > 85)
        {
            advanceScroll(itemScroller, size - 80);
        }

        int itemOffset = itemScroller.x;
        Fonts.fontPositive.draw(g, itemName, x + nameOffset + itemOffset, y, 0);

        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        drawStats(g);
        paintBase(g);
    }


    /**
     * Eases the grid scroll each frame, clamps both scroll values and restores the soft-key
     * commands.
     */
    @Override
    public final void update()
    {
        super.update();

        itemCount = items.size();

        // Ease scrollOffset toward scrollX, keeping the remainder in scrollFrac
        if (scrollOffset != scrollX)
        {
            // Moves scrollOffset a quarter of the gap per frame, keeping the low four bits of the
            // sum in scrollFrac so small gaps still close. From a gap of 40: +10; gap 30 gives +7
            // with remainder 8; gap 23 gives 92 + 8 = 100, so +6 with remainder 4. For negative
            // sums the shift rounds down and the mask stays 0 to 15, so the sum is always
            // reproduced.
            scrollDelta = (scrollX - scrollOffset) << 2;
            int diff = scrollDelta + scrollFrac;

            scrollOffset += (diff >> 4);
            scrollFrac = diff & 0x0F;
        }

        pageCount = itemCount / columns15;
        if (itemCount % columns15 != 0)
        {
            pageCount++;
        }

        // Seven items in 2 columns make 4 rows, and 4 * 30 - 60 = 60; with few items maxScroll is
        // negative, and because the upper clamp runs first, the lower one then leaves 0.
        int maxScroll = pageCount * slotSpacing - 60;
        if (scrollOffset > maxScroll)
        {
            scrollOffset = maxScroll;
        }
        if (scrollOffset < 0)
        {
            scrollOffset = 0;
        }

        if (scrollX > maxScroll)
        {
            scrollX = maxScroll;
        }
        if (scrollX < 0)
        {
            scrollX = 0;
        }

        rightCommand = primaryCommand;
        leftCommand = menuCommand;

        PlayerData myInfo = TerrainMidlet.myInfo;
        // Recomputed every frame the same way as in open().
        PlayerData.myIndex = myInfo.classLevels[myInfo.classIndex][1];
    }

    /**
     * Lowers by amount the count of the first listed item matching id, by kind for items without
     * stats and by timestamp for stat items. At zero or below, the count is set to 0 and the item
     * leaves items but stays in allItems.
     */
    public final void reduceItemTime(int id, long amount)
    {
        for (int i = 0; i < items.size(); i++)
        {
            ItemData item = (ItemData) items.elementAt(i);
            if (!item.hasStats) {
                if (item.kind != id) {
                    continue;
                }
            } else {
                if (item.timestamp != id) {
                    continue;
                }
            }
            if ((item.count -= amount) > 0L) {
                return;
            }
            item.count = 0L;
            items.removeElement(item);
            return;
        }
    }

    /**
     * Gives the icon to every stat item with this timestamp, in both the shared list and the
     * filtered one.
     */
    public final void setItemIcon(long id, v icon)
    {

        for (int i = 0; i < allItems.size(); i++)
        {
            ItemData it = (ItemData) allItems.elementAt(i);

            if (it.hasStats && it.timestamp == id)
            {
                it.icon = icon;
            }
        }

        for (int i = 0; i < items.size(); i++)
        {
            ItemData it = (ItemData) items.elementAt(i);

            if (it.hasStats && it.timestamp == id)
            {
                it.icon = icon;
            }
        }

    }

    /**
     * Requires selectedIndex in 0..size-1 when the list is non-empty, since elementAt throws
     * otherwise.
     */
    public final ItemData getSelectedItem()
    {
        if (items.size() != 0)
        {
            return (ItemData) items.elementAt(selectedIndex);
        }
        return null;
    }

    /**
     * Copies each saved snapshot back into its slot and reinstates savedItems. Any exception ends
     * the loop early and also skips the list assignment, with no report.
     */
    public final void restoreSlots()
    {
        try
        {
            PlayerData p = TerrainMidlet.myInfo;
            for (int i = 0; i < savedSlots.length; i++)
            {
                ItemData item = savedSlots[i];
                if (item != null)
                {
                    p.equipment.slots[i].copyFrom(item);
                }
            }

            items = savedItems;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * For each equipped slot, stores the kind in slotCodes, the timestamp in the class's
     * slotValues row and a copy in savedSlots; empty slots get -1, and equippedIds mirrors
     * slotCodes. Entries of savedSlots for slots that are now empty keep any earlier copy.
     */
    public final void backupSlots()
    {
        PlayerData p = TerrainMidlet.myInfo;

        for (int i = 0; i < 5; i++)
        {
            ItemData item = p.equipment.slots[i];

            if (item != null)
            {
                slotCodes[i] = (short) item.kind;
                p.slotValues[p.classIndex][i] = item.timestamp;

                savedSlots[i] = new ItemData();
                savedSlots[i].copyFrom(p.equipment.slots[i]);
            }
            else
            {
                slotCodes[i] = -1;
            }

            equippedIds[i] = (int) slotCodes[i];
        }
    }

    /**
     * Resets the name offset and hint, then for a selected item sets the name line to its name and
     * the hint to its description for stat items or its stat summary otherwise; with no selection,
     * itemName keeps its previous text.
     */
    public final void refreshSelectedInfo()
    {
        nameOffset = -1;
        hintText = "";
        ItemData selected = getSelectedItem();
        if (selected != null)
        {
            nameX = screenWidth / 2 - 4;
            itemName = selected.name;
            hintText = selected.hasStats ? selected.description : selected.describeStats();
            Fonts.fontPlus.measure(itemName);
        }
    }

}
