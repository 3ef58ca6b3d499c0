/*
 * Runs the equipment screen: a scrolling inventory grid of the current class's gear, a paper doll
 * with five slot icons, and a stat table that compares the selected item with the one worn in its
 * slot. enter() snapshots the worn slots, filters the shared allItems list into visibleItems and
 * computes totals. After that, update13() turns keys and taps into selectedIndex changes and calls
 * updateSelection(), which writes stat differences into the player info for drawStats(). update()
 * eases the scroll offset toward its target and clamps it, and leave() copies the snapshot back
 * over the slots.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.StatB2;

/**
 * Equipment inventory screen.
 */
public final class EquipScreen extends GameScreenPanel {
    public static EquipScreen instance;

    public static Image backgroundImage;

    /**
     * Desired vertical scroll of the inventory grid in pixels; update() moves scrollOffset toward
     * it a step at a time. These four fields are static, so their values carry over to the next
     * instance.
     */
    private static int scrollTarget;
    private static int scrollOffset;
    /**
     * Sub-pixel remainder of the easing, kept in sixteenths of a pixel.
     */
    private static int scrollFrac;
    private static int scrollDelta;
    /**
     * Every item of every class, including stackable countable ones; visibleItems is rebuilt from
     * this list on each enter().
     */
    public static Vector allItems = new Vector();

    private int itemCount;
    private int selectedIndex;
    /**
     * Maps slot index to item rank; useItem() records a type in equipped[i] when the selected rank
     * equals equipTypes[i].
     */
    private byte[] equipTypes = new byte[]{0, 1, 2, 3, 4};
    /**
     * Item type chosen for each slot, seeded from slotIds by saveSlots().
     */
    int[] equipped = new int[5];
    /**
     * Number of grid rows, rounded up from itemCount / columns in update().
     */
    private int pageCount;
    private int selectedSlot;
    private int textX;

    /** Items filtered by class */
    public Vector visibleItems = new Vector();
    /**
     * itemType of each worn item when saveSlots() ran, or -1 for an empty slot.
     */
    public short[] slotIds = new short[5];
    /**
     * Snapshot that restoreSlots() puts back: the item list and copies of the worn slot items.
     */
    private Vector savedItems = new Vector();
    private Item[] savedSlots = new Item[5];

    private int screenWidth = GameCanvas.wdith;
    /**
     * Derived stat totals shown by drawStats(), filled by recalcTotals().
     */
    private long[] statValues = new long[5];
    /**
     * Added to the x position of the item name in paint(); refreshDetails() resets it to -1.
     */
    private int detailIndex = -1;
    private String detailText = "";
    private String itemName = "";
    /**
     * Marquee state read by scrollName(): x is the current text offset and y the per-frame step of
     * +1 or -1.
     */
    private IntRect titleScroll = new IntRect(0, 1);
    private IntRect nameScroll = new IntRect(0, 1);
    /**
     * Display items for the five paper-doll slots, rebuilt by loadSlotItems() after every equip.
     */
    private Item[] slotItems = new Item[5];
    private ItemRegistry displayData = null;
    /**
     * Scroll offset captured when a touch drag begins; later drag movement is measured from it.
     */
    private int dragStart = 0;
    private boolean dragging = false;

    // ═══ Gear slot icon positions ═══
    private int slotX[] = {8 + screenWidth / 2 - 60, 8 + screenWidth / 2 - 85, 8 + screenWidth / 2 - 35, 8 + screenWidth / 2 - 45, 8 + (screenWidth / 2) - 75};
    /**
     * Positions of the five slot icons around the panel centre; index i matches equipment slot i.
     */
    private int slotY[] = {(GameCanvas.hieght - BaseScreen.titleHeight) / 2 - 52, (GameCanvas.hieght - BaseScreen.titleHeight) / 2 - 30, (GameCanvas.hieght - BaseScreen.titleHeight) / 2 - 30, (GameCanvas.hieght - BaseScreen.titleHeight) / 2 - 2, (GameCanvas.hieght - BaseScreen.titleHeight) / 2 - 2};
    private MenuItem menuCommand;
    private MenuItem closeCommand;
    /**
     * Grid metrics chosen in the constructor. cellWidth is used both as the column width and as
     * the row height.
     */
    private int cellWidth;
    private int columns;
    private int cellPadding;

    public EquipScreen() {
        this.posX = GameCanvas.wdith / 2 - 75;
        this.posY = (GameCanvas.hieght - BaseScreen.titleHeight) / 2 - 85;
        this.panelWidth = 150;
        this.labelY = 170;
        this.menuCommand = new MenuItem("Menu", new MenuHandler(this));
        this.leftCommand = this.menuCommand;
        this.closeCommand = new MenuItem(Strings.rightCommandLabel(), new RefreshAction(this));
        this.rightCommand = this.closeCommand;
        this.middleCommand = new MenuItem(Strings.middleCommandLabel(), new CheckChangesAction(this));
        this.title = Strings.equipTitle();
        this.rowCount = 4;
        this.updateWidth();
        // Touch mode uses 30-pixel cells in 2 columns with 5 pixels of padding, and key mode uses
        // 20-pixel cells in 3 columns. Both give a 60-pixel span, the same height as the scroll
        // window used in updateSelection() and update().
        if (GameCanvas.isTouch) {
            cellWidth = 30;
            columns = 2;
            cellPadding = 5;
        } else {
            cellWidth = 20;
            columns = 3;
            cellPadding = 0;
        }
    }

    /** Draw character stats and attributes beside the paper doll */
    private void drawStats(Graphics g) {
        //level
        Fonts.headerFont.drawString(g, "Level: " + TerrainMidlet.myInfo.level, screenWidth / 2 + 24, posY + 22, 3);
        Fonts.headerFont.drawString(g, TerrainMidlet.myInfo.expPercent + "%", screenWidth / 2 + 75, posY + 22, 3);
        // Each of the five stat rows is 18 pixels tall. The icon comes from row i << 4 of the
        // sprite sheet, which is 16 pixels per icon. The total is drawn at +26, the base
        // difference at +56 and the percent difference at +75.
        for (int i = 0; i < 5; i++) {
            g.drawRegion(Sprites.statIcons, 0, i << 4, 16, 16, 0, screenWidth / 2 - 1, posY + 46 + i * 18, 3);
            g.u(2378093);
            g.l(GameCanvas.wdith / 2 + 9, posY + 38 + i * 18, 35, 16);
            g.l(GameCanvas.wdith / 2 + 46, posY + 38 + i * 18, 18, 16);
            g.l(GameCanvas.wdith / 2 + 66, posY + 38 + i * 18, 19, 16);
            PlayerInfo info2 = TerrainMidlet.myInfo;
            String abs = String.valueOf(Math.abs(info2.baseDiff[i]));
            String abs2 = String.valueOf(Math.abs(info2.percentDiff[i]));
            Fonts.normalFont.drawString(g, String.valueOf(statValues[i]), screenWidth / 2 + 26, posY + 39 + i * 18, 3);
            // The sign code set by updateSelection() picks the font: 0 unchanged, 1 gain, 2 loss.
            // Only the absolute value is printed, so the font alone shows the direction.
            if (info2.baseDiffSign[i] == 0) {
                Fonts.normalFont.drawString(g, abs, screenWidth / 2 + 56, posY + 39 + i * 18, 3);
            }
            if (info2.baseDiffSign[i] == 2) {
                Fonts.negativeFont.drawString(g, abs, screenWidth / 2 + 56, posY + 39 + i * 18, 3);
            }
            if (info2.baseDiffSign[i] == 1) {
                Fonts.positiveFont.drawString(g, abs, screenWidth / 2 + 56, posY + 39 + i * 18, 3);
            }
             if (info2.percentDiffSign[i] == 0) {
                Fonts.normalFont.drawString(g, abs2, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
            }
            if(info2.percentDiffSign[i] == 2) {
                Fonts.negativeFont.drawString(g, abs2, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
            }
            if (info2.percentDiffSign[i] == 1) {
                Fonts.positiveFont.drawString(g, abs2, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
            }
        }
    }

    /** Load slot items for display */
    private void loadSlotItems() {
        PlayerInfo info = TerrainMidlet.myInfo;

        // A slot that is empty, or holds itemType -1, is passed as value -1. Otherwise the worn
        // item's value is narrowed to a byte and used with the class and the slot index as the
        // rank.
        for (int i = 0; i < 5; i++) {
            byte slotVal = -1;
            Item slot = TerrainMidlet.myInfo.equipment.slots[i];
            if (slot != null && slot.itemType != -1) {
                slotVal = (byte) (int) slot.value;
            }

            slotItems[i] = ItemRegistry.createItem(info.classId, (byte) i, (short) slotVal);

        }
    }

    /**
     * Computes, per stat, the selected item minus the item worn in the slot of the same rank, then
     * keeps the selected row inside the scroll window.
     */
    private void updateSelection() {
        if (visibleItems.size() != 0) {
            Item selected = getSelected();
            PlayerInfo myInfo = TerrainMidlet.myInfo;
            if (selected != null) {

                Item equipped = myInfo.equipment.slots[selected.rank];
                // Countable items and statMode 1 items are compared with themselves, so every
                // difference is zero. For example, a selected base stat of 5 against a worn 3
                // gives baseDiff 2 and sign code 1.
                if (selected.countable || selected.statMode == 1) {
                    equipped = selected;
                }
                long[] selectedBase = selected.baseStats;
                long[] selectedPercent = selected.percentStats;
                long[] equipedBase = null;
                long[] equipedPercent = null;
                if (equipped != null) {
                    equipedBase = equipped.baseStats;
                    equipedPercent = equipped.percentStats;
                }
                for (int i = 0; i < 5; i++) {
                    long bS = selectedBase[i];
                    long pS = selectedPercent[i];
                    long bE = 0;
                    long pE = 0;
                    if (equipped != null) {
                        bE = equipedBase[i];
                        pE = equipedPercent[i];
                    }
                    // With nothing worn in the slot, the difference is taken against a fresh Item.
                    // That leaves equipped non-null, so later stat indices take the first branch.
                    if (equipped != null) {
                        myInfo.baseDiff[i] = bS - bE;
                        myInfo.percentDiff[i] = pS - pE;
                    } else {
                        {
                            // nothing equipped in this slot: compare against an empty item
                            equipped = new Item();
                            for (int k = 0; k < 5; k++) {
                                equipped.baseStats[i] = 0;
                                equipped.percentStats[i] = 0;
                            }
                            equipedBase = equipped.baseStats;
                            myInfo.baseDiff[i] = bS - equipedBase[i];
                            equipedPercent = equipped.percentStats;
                            myInfo.percentDiff[i] = pS - equipedPercent[i];
                        }
                    }

                    // Sign codes are 0 for equal, 1 for positive and 2 for negative; drawStats()
                    // reads them to choose a font.
                    if(myInfo.baseDiff[i] == 0) {
                        myInfo.baseDiffSign[i] = 0;
                    } else if(myInfo.baseDiff[i] > 0) {
                        myInfo.baseDiffSign[i] = 1;
                    }  else {
                        myInfo.baseDiffSign[i] = 2;
                    }

                    if(myInfo.percentDiff[i] == 0) {
                        myInfo.percentDiffSign[i] = 0;
                    } else if(myInfo.percentDiff[i] > 0) {
                        myInfo.percentDiffSign[i] = 1;
                    }  else {
                        myInfo.percentDiffSign[i] = 2;
                    }
                }

                refreshDetails();

                // Restarts the name marquee for the newly selected item.
                nameScroll.x = -1;
            }
        }
        // Row s starts at pixel s * cellWidth, and the window shows 60 pixels. With cellWidth 20,
        // 3 columns and selectedIndex 10, the row is 3 with its top at 60; if scrollTarget is 0,
        // then 60 + 20 > 0 + 60, so the target becomes 20.
        int s = selectedIndex / columns;
        if (s * cellWidth < scrollTarget) {
            scrollTarget = s * cellWidth;
        } else if (s * cellWidth + cellWidth > scrollTarget + 60) {
            scrollTarget = s * cellWidth + cellWidth - 60;
        }
    }

    /**
     * Each call adds the step in y to x. Moving left, the step turns around once |x| exceeds
     * offset; moving right, it turns once x passes 5. Starting from x 0 and y 1, x therefore
     * bounces between 6 and -(offset + 1). The same object is mutated and returned.
     */
    private static IntRect scrollName(IntRect g, int offset) {
        g.x += g.y;
        if (g.y == -1 && Math.abs(g.x) > offset) {
            g.y = -g.y;
        }
        if (g.y == 1 && g.x > 5) {
            g.y = -g.y;
        }

        return g;
    }

    /**
     * Appends without checking for a stack to merge into.
     */
    public static void addItem(Item item) {
        allItems.addElement(item);
    }

    /**
     * Merges into the first countable item with the same value. A single pickup adds 1, and a
     * batch adds the incoming quantity, so a stack of 3 plus a batch of 5 becomes 8. An unmatched
     * item is placed first in the list; its icon comes from the catalog by expiry when present,
     * and otherwise is requested from the server by value.
     */
    public static void addOrStack(Item item, boolean isBatch) {
        for (int i = 0; i < allItems.size(); i++) {
            Item existing = (Item) allItems.elementAt(i);

            if (existing.countable && existing.value == item.value) {

                if (!isBatch) {
                    existing.quantity += 1;
                } else {
                    existing.quantity += item.quantity;
                }

                return;
            }
        }
        if (ItemCatalog.hasIcon(item.expiry)) {
            item.icon = ItemCatalog.getIcon(item.expiry);
        } else {
            GameClient.getInstance().requestIcon((byte) 0, item.value, (byte) -1);
        }
        allItems.insertElementAt(item, 0);
    }

    /**
     * Swaps in a new list reference; visibleItems is not rebuilt until the next enter().
     */
    public static void setItemList(Vector items) {
        allItems = items;
    }

    /**
     * Linear search of visibleItems by itemType; returns the first match or null.
     */
    public final Item findItemById(int itemType) {
        for (int i = 0; i < visibleItems.size(); i++) {
            Item item = (Item) visibleItems.elementAt(i);
            if (item.itemType == itemType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Inserts at the front of both lists so the item appears first in the grid without a new
     * enter().
     */
    public final void addEquipped(Item item) {
        allItems.insertElementAt(item, 0);
        visibleItems.insertElementAt(item, 0);
    }

    /**
     * restoreSlots() copies the snapshot from enter() back over any slot changed by useItem().
     */
    public final void leave() {
        this.animating = true;
        GameCanvas.clean();
        this.restoreSlots();

    }

    /**
     * Equips the selected item on the worn slots. Countable items, an empty list or no selection
     * return at once, and an item with expireDays 0 only shows a dialog.
     */
    public final void useItem() {
        if (visibleItems.size() == 0 || getSelected() == null || getSelected().countable) {
            return;
        }
        if (getSelected().expireDays == 0) {
            GameCanvas.sendDialog("Trang bị đã hết hạn sử dụng, vui lòng gia hạn thêm.");
            return;
        }
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        Item selected = getSelected();
        // statMode 1 items send an item action instead of equipping. One whose value is not the
        // class's current index sends action 1. The one that matches sends 0 or 1 depending on the
        // class's VIP flag and flips its equipped flag.
        if (selected.statMode == 1) {
            if (selected.value != PlayerInfo.myIndex) {
                GameClient.getInstance().sendItemAction((byte) 1, selected.itemType);
                return;
            } else {
                // toggle the VIP item on or off
                if (TerrainMidlet.isVip[myInfo.classId]) {
                    GameClient.getInstance().sendItemAction((byte) 0, selected.itemType);
                } else {
                    GameClient.getInstance().sendItemAction((byte) 1, selected.itemType);

                }
                selected.equipped = !selected.equipped;
                return;

            }

        }
         // rarity is compared with the player's level as a requirement, and the dialog prints it
         // between the two level strings.
         if (selected.rarity > myInfo.level) {
            GameCanvas.sendDialog(Strings.levelRequiredPrefix() + selected.rarity + Strings.levelRequiredSuffix());
            return;
        }
        // An item whose itemType is already worn in any slot is a no-op.
        for (int i = 0; i < 5; i++) {

            Item currEquip = myInfo.equipment.slots[i];
            if (currEquip != null && selected.itemType == currEquip.itemType) {
                return;
            }
        }
        for (int i = 0; i < equipTypes.length; i++) {
            if (selected.rank == equipTypes[i]) {
                this.equipped[i] = selected.itemType;
            }
        }
        // Applies the value that saveSlots() stored for this rank, then refreshes the equipment
        // before the selection is read again.
        ItemRegistry.applyEquip(myInfo.classId, selected.rank, myInfo.equippedValues[myInfo.classId][selected.rank]);
        myInfo.refreshEquipment();
        selected = getSelected();

        if (selected != null) {
            // Creates the slot item when the slot is empty, then copies the selected item into it.
            // loadSlotItems() and refreshStats() then redraw the paper doll and the totals.
            if (myInfo.equipment.slots[selected.rank] == null) {
                myInfo.equipment.slots[selected.rank] = ItemRegistry.createItem(selected.category, selected.rank, selected.value);
            }
            myInfo.equipment.slots[selected.rank].copyFrom(selected);
        }
        loadSlotItems();
        refreshStats();
    }

    /**
     * Shows the text prepared by refreshDetails(): the description of a countable item, or the
     * stat summary of gear.
     */
    public final void showNotice() {
        GameCanvas.sendDialog(detailText);
    }

    public final void refreshStats() {
        this.recalcTotals();
    }

    /**
     * Sums base and percent stats over the worn slots, plus the VIP item when the class is VIP.
     * The VIP item is the first visible item whose value equals PlayerInfo.myIndex. StatB2.save
     * runs before the formulas read normalSlot.
     */
    public void recalcTotals() {
        PlayerInfo info = TerrainMidlet.myInfo;
        long[] normalCol = new long[5];
        long[] percentCol = new long[5];
        Item vipItem = null;
        if (TerrainMidlet.isVip[TerrainMidlet.myInfo.classId]) {
            for (int i = 0; i < this.visibleItems.size(); i++) {
                Item item = (Item) this.visibleItems.elementAt(i);
                if (item.value == PlayerInfo.myIndex) {
                    vipItem = item;
                    break;
                }
            }
        }
        for (int i = 0; i < 5; i++) {

            Item equipped = TerrainMidlet.myInfo.equipment.slots[i];
            if (equipped == null) {
                continue;
            }
            for (int j = 0; j < 5; j++) {

                normalCol[j] += equipped.baseStats[j];
                percentCol[j] += equipped.percentStats[j];
            }

        }
        if (vipItem != null) {
            for (int i = 0; i < 5; i++) {
                normalCol[i] += vipItem.baseStats[i];
                percentCol[i] += vipItem.percentStats[i];
            }
        }


        long[] values = statValues;
        long[] normalSlot = info.baseStats;
        StatB2.save(normalCol, percentCol, normalSlot);
        // Integer maths throughout. With slot base 50, gear base 20 and 10 percent: 500 + 1000 +
        // 200 = 1700, and the percent line adds (50 + 1000) * 10 / 100 = 105, giving 1805.
        values[0] = normalSlot[0] * 10 + 1000 + normalCol[0] * 10;
        values[0] += (normalSlot[0] + 1000) * percentCol[0] / 100;
        long levelBonus = ItemRegistry.getClassInfo(info.classId).statFactor;
        // With statFactor 200, a combined base of 30 and 10 percent: 200 * (10 + 100 + 10) / 100 =
        // 240. The division by 3 truncates.
        values[1] = levelBonus * ((normalCol[1] + normalSlot[1]) / 3 + 100 + percentCol[1]) / 100;
        // Stats 2 to 4 scale the combined base by 10, then add their percent. A base of 15 with 20
        // percent gives 150 + 30 = 180.
        values[2] = (normalCol[2] + normalSlot[2]) * 10;
        values[2] += values[2] * percentCol[2] / 100;
        values[3] = (normalCol[3] + normalSlot[3]) * 10;
        values[3] += values[3] * percentCol[3] / 100;
        values[4] = (normalCol[4] + normalSlot[4]) * 10;
        values[4] += values[4] * percentCol[4] / 100;
        StatB2.fix(values);
    }

    /**
     * Rebuilds the screen for the current class. It sets the class index, snapshots the slots,
     * recomputes each worn item's stats into totalStats, filters the list, requests icons, syncs
     * worn items with their list entries, then computes totals and the selection.
     */
    public final void enter() {
        this.animating = false;
        this.selectedIndex = 0;
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        PlayerInfo.myIndex = myInfo.classValues[myInfo.classId][1];
        this.saveSlots();
        this.refreshDetails();
        myInfo.clearTotals();
        for (int i = 0; i < 5; i++) {
            Item itemx = myInfo.equipment.slots[i];
            if (itemx != null) {

                itemx.computeStats();
                Item item = myInfo.equipment.slots[i];
                for (int c = 0; c < 5; c++) {
                    myInfo.totalStats[c] += item.statValues[c];
                }
            }
        }

        for (int i1 = 0; i1 < 5; ++i1) {
            this.equipped[i1] = -1;
            this.slotIds[i1] = -1;
        }
        // Keeps only non-countable items whose category is the current class. The same Vector is
        // cleared and refilled in place.
        Vector filteredItems = this.visibleItems;
        filteredItems.removeAllElements();
        for (int i = 0; i < allItems.size(); i++) {
            Item item = (Item) allItems.elementAt(i);
            if (!item.countable && item.category == TerrainMidlet.myInfo.classId) {
                filteredItems.addElement(item);
            }
        }
        // Requests icons for countable items that have none. Only adjacent entries with equal
        // value are skipped, because prevItem holds just the previous value. The request is sent
        // even when the catalog supplied an icon.
        long prevItem = -1;
        for (int i = 0; i < allItems.size(); i++) {
            Item item = (Item) allItems.elementAt(i);
            if (item.countable) {
                if (prevItem == item.value) {
                    continue;
                }
                if (item.icon == null) {
                    if (ItemCatalog.hasIcon(item.expiry)) {
                        item.icon = ItemCatalog.getIcon(item.expiry);
                    }
                    GameClient.getInstance().requestIcon((byte) 0, item.value, (byte) -1);

                }
                prevItem = item.value;
            }
        }
        // Each visible item worn in its rank slot has that slot's stats reset and copied from the
        // list entry, so both show the same numbers.
        int slotIndex = 0;
        for (; slotIndex < filteredItems.size(); slotIndex++) {

            Item item = (Item) filteredItems.elementAt(slotIndex);
            Item currEquip = myInfo.equipment.slots[item.rank];
            if (currEquip != null && item.itemType == currEquip.itemType) {
                currEquip.resetStats();
                myInfo.equipment.slots[item.rank].copyStats(item);

            }

        }

        // savedItems refers to the same Vector as visibleItems, not a copy.
        this.savedItems = this.visibleItems;
        this.loadSlotItems();
        this.refreshStats();
        // Runs last because it needs the filtered list and the fresh totals.
        this.updateSelection();
    }

    /**
     * Clamps selectedIndex into 0 .. size - 1. An empty list leaves it at -1, and getSelected()
     * then returns null because the size check comes first.
     */
    @Override
    public final void enter(BaseScreen from) {
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex > this.visibleItems.size() - 1) {
            selectedIndex = this.visibleItems.size() - 1;
        }
        if (getSelected() != null) {
            refreshDetails();
        }
        super.enter(from);
    }

    @Override
    public final void update13() {
        super.update13();
        if (visibleItems.size() == 0) {
            return;
        }
        boolean[] inputKey = GameCanvas.inputKey;
        if (inputKey[4]) {
            inputKey[4] = false;
            if (--selectedIndex < 0) {
                selectedIndex = itemCount - 1;
            }
            this.updateSelection();
        }
        if (inputKey[6]) {
            inputKey[6] = false;
            if (++selectedIndex > itemCount - 1) {
                selectedIndex = 0;
            }
            this.updateSelection();
        }
        if (inputKey[8]) {
            inputKey[8] = false;
            this.selectedIndex += columns;
            if (this.selectedIndex > itemCount - 1) {
                this.selectedIndex = itemCount - 1;
            }
            this.updateSelection();
        }
        if (inputKey[2]) {
            inputKey[2] = false;
            this.selectedIndex -= columns;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.updateSelection();
        }

        // While a touch is held, scrollTarget follows the offset at drag start plus
        // GameCanvas.xTouch - GameCanvas.yTouch.
        if (GameCanvas.onTouch) {
            if (!dragging) {
                dragStart = scrollOffset;
                dragging = true;
            }
            scrollTarget = dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
        }

        // On release, a difference under 10 pixels counts as a tap, not a drag.
        if (GameCanvas.onClick) {
            dragging = false;
            int d = (GameCanvas.xTouch - GameCanvas.yTouch);
            if (Math.abs(d) < 10) {
                if (GameCanvas.checkClick((screenWidth / 2) - 78, this.posY + 102, 72, 67)) {

                    // Converts the tap into a grid index: the y inside the grid plus the scroll
                    // gives the row, and pointerX gives the column. With cellWidth 20, 3 columns,
                    // scrollTarget 20 and a relative y of 25, the row is 45 / 20 = 2; a relative x
                    // of 30 gives column 1, so the index is 7.
                    int selected = scrollTarget + GameCanvas.yTouch - posY - 105;
                    int slotIdx = selected / cellWidth * columns + (GameCanvas.pointerX - posX - 6) / cellWidth;
                    // tapping the selected item again triggers the right command
                    if (slotIdx == selectedIndex) {
                        if (this.rightCommand != null) {
                            this.rightCommand.action.run();
                        }
                    }
                    selectedIndex = slotIdx;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex > this.visibleItems.size() - 1) {
                        selectedIndex = this.visibleItems.size() - 1;
                    }
                    this.refreshDetails();

                }
                this.updateSelection();
            }
        }

    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        g.u(0xFFDB49);
        g.f(this.slotX[this.selectedSlot] - 9, this.slotY[this.selectedSlot] - 9, 17, 17);
        g.f(this.slotX[this.selectedSlot] - 10, this.slotY[this.selectedSlot] - 10, 19, 19);
        g.u(0x17393E);
        g.f(this.slotX[this.selectedSlot] - 11, this.slotY[this.selectedSlot] - 11, 21, 21);

        for (int i = 0; i < 5; i++) {
            int y = this.slotY[i];
            int x = this.slotX[i];
            // Equipment fields box detail
            g.u(0x3F6C9B);
            g.m(x - 10, y - 10, 20, 20, 4, 4);
            g.l(x - 9, y - 9, 18, 18);
            // Draw item filled box if occupied
            Item item = this.slotItems[i];
            if (item != null) {
                item.draw(g, this.slotX[i] - 8, this.slotY[i] - 8, item.slotIndex);
            } else {
                g.drawRegion(GameplayScreen.itemImage, 0, 0, 16, 16, 0, slotX[i], slotY[i], 3);
            }
        }
        PlayerInfo info = TerrainMidlet.myInfo;
        {
            byte classId = info.classId;
            displayData = TerrainMidlet.isVip[classId] ? info.vipEquipment : info.equipment;
            // True on 3 of every 5 ticks, alternating animation frames 4 and 5 for the paper doll,
            // which uses the VIP equipment when the class is VIP.
            boolean animFrame = (GameCanvas.gameTick % 5) <= 2;
            Unit.drawByType(g, classId, animFrame ? 4 : 5, (GameCanvas.wdith / 2) - 52, posY + 71, 0, displayData);
        }
        int gridY = posY + 102;
        int gridX = (screenWidth / 2) - 78;
        int scrollStartY = scrollOffset;
        int col = 0, row = 0, highlightX = 0, highlightY = 0;
        boolean selectedFound = false;
        g.u(0x3F6C9B);
        g.m(screenWidth / 2 - 86, posY + 96, 72, 67, 6, 6);

        //frame inventory
        g.u(0x3F6C9B);
        g.h(screenWidth / 2 - 86, posY + 96, 72, 67, 6, 6);
        g.t(screenWidth / 2 - 79, posY + 101, 62, 60);
        // Shifts drawing up by the scroll offset so the rows move inside the inventory frame.
        g.translate(0, -scrollStartY);

        for (int i = 0; i < visibleItems.size(); i++) {
            Item item = (Item) visibleItems.elementAt(i);
            // Cells fill left to right and wrap to a new row when col reaches columns.
            int ix = gridX + col * cellWidth + cellPadding;
            int iy = gridY + row * cellWidth + cellPadding;
            if (item != null) {
                //draw backgroud if equipped
                Item slotItem1 = info.equipment.slots[item.rank];
                if (slotItem1 != null) {
                    if (item.itemType == slotItem1.itemType) {
                        g.u(0x498ACC);
                        g.l(ix, iy, 16, 16);
                    }

                }
                if (item.statMode == 1) {
                    g.u(0x51CE06);
                    g.l(ix, iy, 16, 16);
                    if (TerrainMidlet.isVip[info.classId] && item.value == PlayerInfo.myIndex) {
                        g.u(0x5AFDFF);
                        g.l(ix, iy, 16, 16);
                    }
                }
                if(item.expireDays == 0) {
                    g.u(0x898E92);
                    g.l(ix, iy, 16, 16);
                }
                if (selectedIndex == i) {
                    highlightX = ix - 1;
                    highlightY = iy - 1;
                    selectedFound = true;
                }

                if (item.locked) {
                    g.u(0xffffff);
                    g.l(ix, iy, 16, 16);
                }
                item.draw(g, ix, iy, item.slotIndex);

                if (!item.countable) {
                    // Gear shows 3 - requiredLevel markers spaced 4 pixels apart: 0 gives three,
                    // and 3 or more gives none.
                    for (int b = 0; b < 3 - item.requiredLevel; b++) {
                        g.u(i == selectedIndex ? 0x000000 : 0xF9E82D);
                        g.l((b << 2) + ix, iy, 2, 2);
                    }
                }
            }
            col++;
            if (col == columns) {
                col = 0;
                row++;
            }
        }
        // Drawn after the loop so the highlight covers every cell.
        if (selectedFound) {

            g.u(0xFFDB49);
            g.f(highlightX, highlightY, 18, 18);
        }
        g.t(0, 0, 1000, 1000);
        g.translate(0, -g.s());
        g.u(0x17393E);
        g.t(screenWidth / 2 - 9, posY + 130, 95, 60);
        g.m(screenWidth / 2 - 9, posY + 130, 95, 16, 6, 6);
        g.m(screenWidth / 2 - 9, posY + 148, 95, 16, 6, 6);
        PlayerInfo myInfo1 = TerrainMidlet.myInfo;
        // The text is measured with the header font; only text wider than 85 pixels scrolls,
        // bouncing over its width minus 80.
        String title = GameUtil.formatMillis(myInfo1.infoTime) + Strings.infoSeparator() + "-" + myInfo1.infoCount + Strings.infoSuffix();
        int d = Fonts.headerFont.getWidth(title);
        if (d > 85) {
            scrollName(titleScroll, d - 80);
        }
        Fonts.normalFont.drawString(g,title,textX + titleScroll.x, posY + 131, 0);
        int d2 = Fonts.headerFont.getWidth(itemName);
        if (d2 > 85) {
            scrollName(nameScroll, d2 - 80);
        }
        // detailIndex is -1 after refreshDetails(), shifting the name one pixel left of its base
        // position.
        Fonts.positiveFont.drawString(g,itemName,screenWidth / 2 - 4 + (detailIndex + nameScroll.x), posY + 149, 0);
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

        drawStats(g);
        paintBase(g);
    }

    @Override
    public final void update() {
        super.update();
        this.itemCount = visibleItems.size();
        if (scrollOffset != scrollTarget) {
            // The delta is four times the remaining distance in sixteenths, so each frame covers
            // about a quarter of the gap, with the remainder kept in scrollFrac. From 0 toward 20
            // the offset goes 5, then 8, then 11. Going down, the shift floors and & 15 keeps the
            // low bits.
            scrollDelta = (scrollTarget - scrollOffset) << 2;
            scrollFrac += scrollDelta;
            scrollOffset += scrollFrac >> 4;
            scrollFrac &= 15;
        }
        // For 7 items in 3 columns the row count is 3, so maxOffset is 3 * 20 - 60 = 0. Both
        // values are clamped to the maximum first and to 0 second, so a negative maximum still
        // ends at 0.
        pageCount = itemCount / columns;
        if (itemCount % columns != 0) {
            pageCount++;
        }
        int maxOffset = pageCount * cellWidth - 60;
        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollTarget > maxOffset) {
            scrollTarget = maxOffset;
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
        // The commands and the class index are reset every frame.
        this.rightCommand = this.closeCommand;
        this.leftCommand = this.menuCommand;
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        PlayerInfo.myIndex = myInfo.classValues[myInfo.classId][1];

    }

    /**
     * Gear is matched by itemType and countable items by value; only the first match is handled. A
     * remaining quantity above zero keeps the item; otherwise it is zeroed and removed from
     * visibleItems only. For example, 3 minus 5 gives -2, so the item is set to 0 and removed.
     */
    public final void consumeDuration(int itemId, long quantity) {
        for (int i = 0; i < visibleItems.size(); i++) {
            Item item = (Item) visibleItems.elementAt(i);
            if (!item.countable) {
                if (item.itemType != itemId) {
                    continue;
                }
                else {
                    item.quantity -= quantity;
                    if (item.quantity > 0) {
                        return;
                    }
                }

            } else {
                if (item.value != itemId) {
                    continue;
                }
                item.quantity -= quantity;
                if (item.quantity > 0) {
                    return;
                }
            }
            item.quantity = 0;
            visibleItems.removeElement(item);
            return;
        }
    }

    /**
     * Both lists are updated because visibleItems holds items that may not be in allItems, such as
     * those added by addEquipped().
     */
    public final void setIconForKind(long itemValue, Image icon) {
        for (int i = 0; i < allItems.size(); i++) {
            Item item = (Item) allItems.elementAt(i);
            if (item.countable && item.value == itemValue) {
                item.icon = icon;
            }
        }
        for (int i = 0; i < visibleItems.size(); i++) {
            Item item = (Item) visibleItems.elementAt(i);
            if (item.countable && item.value == itemValue) {
                item.icon = icon;
            }

        }

    }

    /**
     * selectedIndex must lie in 0 .. size - 1; the callers clamp it before reading.
     */
    public final Item getSelected() {

        if (visibleItems.size() != 0) {
            return (Item) visibleItems.elementAt(selectedIndex);
        }
        return null;
    }

    /**
     * Copies the snapshot into the existing slot objects. Any exception ends the method silently,
     * and visibleItems is reassigned after the loop, so that happens only when every copy
     * completes.
     */
    public final void restoreSlots() {
        try {
            PlayerInfo info = TerrainMidlet.myInfo;
            for (int i = 0; i < savedSlots.length; ++i) {
                if (savedSlots[i] != null) {
                    info.equipment.slots[i].copyFrom(savedSlots[i]);
                }

            }
                visibleItems = savedItems;
        } catch (Exception e) {

        }
    }

    /**
     * Records each worn item's type and value, the value per class for later use by useItem().
     * Each item is copied into a fresh Item so later equips cannot change the snapshot.
     */
    public final void saveSlots() {
        PlayerInfo myInfo1 = TerrainMidlet.myInfo;
        for (int i = 0; i < 5; i++) {
            if (myInfo1.equipment.slots[i] != null) {
                this.slotIds[i] = (short) myInfo1.equipment.slots[i].itemType;
                myInfo1.equippedValues[myInfo1.classId][i] = myInfo1.equipment.slots[i].value;
                this.savedSlots[i] = new Item();
                this.savedSlots[i].copyFrom(myInfo1.equipment.slots[i]);

            } else {
                this.slotIds[i] = -1;
            }
            this.equipped[i] = this.slotIds[i];
        }
    }

    /**
     * Clears the detail text and resets both marquee positions, then fills the name and the text
     * from the current selection; with no selection both texts stay empty.
     */
    public final void refreshDetails() {
        detailIndex = -1;
        detailText = "";
        Item selected = getSelected();
        if (selected != null) {
            textX = screenWidth / 2 - 4;
            itemName = selected.name;
            detailText = selected.countable ? // countable items use their description, equipment describes its stats
                    selected.description
                    : selected.describeStats();

            Fonts.headerFont.getWidth(itemName);

        }
    }

}
