/*
 * Runs the equipment screen: five slot boxes, a preview of the player's figure, a scrollable grid
 * of items matching the player's type, and a panel of five stats with the change the selection
 * would make. open() saves the equipped parts, builds the per-screen list from the shared static
 * pool and recomputes stats. Key and touch input in update() move the selection and set a scroll
 * target, which tick() eases toward and clamps each frame. useSelected() equips the selection into
 * the player's primary parts for preview, and leave() puts the saved copies back. The scroll state
 * is static, so all instances share it.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.StatB2;

public final class EquipmentScreen extends ScrollableScreen {

    public static EquipmentScreen instance;
    public static Image backgroundImage;
    /**
     * scrollTarget is where the grid wants to be; scrollOffset is where it is painted. tick()
     * closes the gap between them, and scrollFraction carries the sub-pixel remainder between
     * ticks.
     */
    private static int scrollTarget;
    private static int scrollOffset;
    private static int scrollFraction;
    private static int scrollDelta;
    /**
     * Shared pool of every known item. open() filters it into items, and addOwned, addItem and
     * setIcon write into it.
     */
    public static Vector allItems = new Vector();
    private int itemCount;
    private int selectedIndex;
    private int rows;
    private int selectedSlot;
    private int textX;
    /**
     * Maps slot index to item kind one-to-one; useSelected records the selected id in slotItemIds
     * at the index whose kind matches.
     */
    private byte[] slotTypes = (new byte[]{0, 1, 2, 3, 4});
    int[] slotItemIds = new int[5];
    public Vector items = new Vector();
    public short[] savedIds = new short[5];
    private Vector savedItems = new Vector();
    private ItemInfo2[] savedSlots = new ItemInfo2[5];
    private int screenWidth;
    private long[] statValues;
    private int labelShift;
    private String detailText;
    private String itemLabel;
    private Rect nameScroll;
    private Rect labelScroll;
    private ItemInfo2[] slotItems;
    private ObjectGroup activeGroup;
    private int dragStart;
    private boolean dragging;
    private int[] slotX;
    private int[] slotY;
    private MenuItem2 menuItem;
    private MenuItem2 refreshItem;
    private int cellWidth;
    private int columns;
    private int cellInset;

    /**
     * Lays out a 170 by 150 panel around the screen centre above the bar, places the five slot
     * boxes relative to that centre, and wires the three soft commands. Touch devices get a
     * coarser grid, 2 columns of 30 px with a 5 px inset, instead of 3 columns of 20 px. update
     * and paint use those values for cell maths.
     */
    public EquipmentScreen() {
        super();
        this.screenWidth = GameCanvas.screenWidth;
        this.statValues = new long[5];
        this.labelShift = -1;
        this.detailText = "";
        this.itemLabel = "";
        this.nameScroll = new Rect(0, 1);
        this.labelScroll = new Rect(0, 1);
        this.slotItems = new ItemInfo2[5];
        this.activeGroup = null;
        this.dragStart = 0;
        this.dragging = false;
        posX = GameCanvas.screenWidth / 2 - 75;
        int centerY = (GameCanvas.screenHeight - BaseScreen.barHeight) / 2;
        posY = centerY - 85;
        int halfWidth = this.screenWidth / 2;
        height = 150;
        width = 170;
        this.slotX = new int[]{halfWidth - 52, halfWidth - 77, halfWidth - 27, halfWidth - 37, halfWidth - 67};
        this.slotY = new int[]{centerY - 52, centerY - 30, centerY - 30, centerY - 2, centerY - 2};
        this.menuItem = new MenuItem2("Menu", new MainScreen(this));
        this.leftCommand = this.menuItem;
        this.refreshItem = new MenuItem2(Strings.getRefreshLabel(), new RefreshAction(this));
        this.rightCommand = this.refreshItem;
        this.centerCommand = new MenuItem2(Strings.getCheckLabel(), new RenewAction(this));
        this.label = Strings.getTitle();
        this.rowCount = 4;
        this.computeHeight();
        if (GameCanvas.isTouch) {
            this.cellWidth = 30;
            this.columns = 2;
            this.cellInset = 5;
        } else {
            this.cellWidth = 20;
            this.columns = 3;
            this.cellInset = 0;
        }
    }

    /**
     * Draws the stat panel in five rows 18 px apart, each with an icon cut from row i of the icon
     * sheet. Each row shows three boxes: the total from recalcStats, the flat change and the
     * percent change. The font for each change comes from its sign code, so a code outside 0..2
     * draws no text.
     */
    private void paintStats(Graphics g) {
        int i;
        Fonts.smallFont.drawString(g, "Level: " + TerrainMidlet.myInfo.time, this.screenWidth / 2 + 24, posY + 22, Fonts.CENTER_OUTLINE);
        Fonts.smallFont.drawString(g, String.valueOf(TerrainMidlet.myInfo.tier) + "%", this.screenWidth / 2 + 75, posY + 22, Fonts.CENTER_OUTLINE);
        for (i = 0; i < 5; ++i) {
            g.drawRegion(GameScreen2.iconSheet, 0, i << 4, 16, 16, 0, this.screenWidth / 2 - 1, posY + 46 + i * 18, 3);
            g.setColor(2378093);
            g.fillRect(GameCanvas.screenWidth / 2 + 9, posY + 38 + i * 18, 35, 16);
            g.fillRect(GameCanvas.screenWidth / 2 + 46, posY + 38 + i * 18, 18, 16);
            g.fillRect(GameCanvas.screenWidth / 2 + 66, posY + 38 + i * 18, 19, 16);
            PlayerData p = TerrainMidlet.myInfo;
            String flatText = String.valueOf(Math.abs(p.flatChange[i]));
            String percentText = String.valueOf(Math.abs(p.percentChange[i]));
            Fonts.normalFont.drawString(g, String.valueOf(this.statValues[i]), this.screenWidth / 2 + 26, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
            if (p.flatChangeSign[i] == 0L) {
                Fonts.normalFont.drawString(g, flatText, this.screenWidth / 2 + 56, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
            }
            if (p.flatChangeSign[i] == 2L) {
                Fonts.titleFont.drawString(g, flatText, this.screenWidth / 2 + 56, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
            }
            if (p.flatChangeSign[i] == 1L) {
                Fonts.boldFont.drawString(g, flatText, this.screenWidth / 2 + 56, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
            }
            if (p.percentChangeSign[i] == 0L) {
                Fonts.normalFont.drawString(g, percentText, this.screenWidth / 2 + 75, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
            }
            if (p.percentChangeSign[i] == 2L) {
                Fonts.titleFont.drawString(g, percentText, this.screenWidth / 2 + 75, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
            }
            if (p.percentChangeSign[i] != 1L) continue;
            Fonts.boldFont.drawString(g, percentText, this.screenWidth / 2 + 75, posY + 39 + i * 18, Fonts.CENTER_OUTLINE);
        }
    }

    /**
     * Fills slotItems, which paint uses for the five slot boxes, with the part found for each slot
     * index. An empty slot, or one whose id is -1, is looked up with weight -1.
     */
    private void reloadSlots() {
        for (int i = 0; i < 5; ++i) {
            PlayerData p = TerrainMidlet.myInfo;
            byte partWeight = -1;
            if (p.primaryParts.parts[i] != null && p.primaryParts.parts[i].id != -1) {
                partWeight = (byte)p.primaryParts.parts[i].weight;
            }
            this.slotItems[i] = ObjectGroup.findPart(p.typeId, (byte)i, partWeight);
        }
    }

    /**
     * Compares the selected item with a baseline and writes per-stat changes and sign codes into
     * the player data for paintStats, then keeps the selected row in view.
     */
    private void updateScroll() {
        if (this.items.size() != 0) {
            ItemInfo2 item = this.selectedItem();
            PlayerData p = TerrainMidlet.myInfo;
            if (item != null) {
                // The baseline is whatever is equipped in the selection's kind. A loaded item or
                // one with percentMode 1 is compared with itself, so all its changes come out
                // zero.
                ItemInfo2 baseline = p.primaryParts.parts[item.kind];
                if (item.loaded || item.percentMode == 1) {
                    baseline = item;
                }
                long[] flatStats = item.flatStats;
                long[] percentStats = item.percentStats;
                long[] baseFlat = null;
                long[] basePercent = null;
                if (baseline != null) {
                    baseFlat = baseline.flatStats;
                    basePercent = baseline.percentStats;
                }
                for (int i = 0; i < 5; ++i) {
                    long flatValue = flatStats[i];
                    long percentValue = percentStats[i];
                    long baseFlatValue = 0L;
                    long basePercentValue = 0L;
                    if (baseline != null) {
                        baseFlatValue = baseFlat[i];
                        basePercentValue = basePercent[i];
                    }
                    if (baseline != null) {
                        // flatChange holds the flat change from equipping the selection and percentChange
                        // holds the percent change. Both keep their sign, and paintStats shows
                        // only the absolute value.
                        p.flatChange[i] = flatValue - baseFlatValue;
                        p.percentChange[i] = percentValue - basePercentValue;
                    } else {
                        // Once the blank baseline item exists, baseline is non-null, so later stats
                        // in this loop take the branch above.
                        baseline = new ItemInfo2();
                        for (int j = 0; j < 5; ++j) {
                            baseline.flatStats[i] = 0L;
                            baseline.percentStats[i] = 0L;
                        }
                        baseFlat = baseline.flatStats;
                        p.flatChange[i] = flatValue - baseFlat[i];
                        basePercent = baseline.percentStats;
                        p.percentChange[i] = percentValue - basePercent[i];
                    }
                    // These sign codes are 0 for no change, 1 for a gain and 2 for a loss.
                    // paintStats picks a font by them, and flatChangeSign and percentChangeSign are meant
                    // to stay within 0..2.
                    if (p.flatChange[i] == 0L) {
                        p.flatChangeSign[i] = 0L;
                    } else if (p.flatChange[i] > 0L) {
                        p.flatChangeSign[i] = 1L;
                    } else {
                        p.flatChangeSign[i] = 2L;
                    }
                    if (p.percentChange[i] == 0L) {
                        p.percentChangeSign[i] = 0L;
                        continue;
                    }
                    if (p.percentChange[i] > 0L) {
                        p.percentChangeSign[i] = 1L;
                        continue;
                    }
                    p.percentChangeSign[i] = 2L;
                }
                this.updateLabels();
                this.labelScroll.x = -1;
            }
        }
        // This keeps the selected row inside the 60 px window by moving the target scroll only as
        // far as needed. Index 9 in 3 columns of 20 px gives row top 60, so scrollTarget becomes 20.
        int targetY = this.selectedIndex / this.columns * this.cellWidth;
        if (targetY < scrollTarget) {
            scrollTarget = targetY;
        } else if (targetY + this.cellWidth > scrollTarget + 60) {
            scrollTarget = targetY + this.cellWidth - 60;
        }
    }

    /**
     * Ping-pong scroller for text that is too wide. r.x is the current shift and r.y a step of 1
     * or -1. Moving left, it turns when |x| exceeds maxOffset; moving right, it turns once x
     * passes 5. For maxOffset 20, going left from 0 the shift runs down to -21 and turns, then
     * climbs to 6 and turns again.
     */
    private static Rect advanceScroll(Rect r, int maxOffset) {
        int n = r.x + r.y;
        r.x = n;
        if (r.y == -1 && Math.abs(n) > maxOffset) {
            r.y = -r.y;
        }
        if (r.y == 1 && r.x > 5) {
            r.y = -r.y;
        }
        return r;
    }

    /**
     * Appends with no merging or icon lookup, unlike addOwned.
     */
    public static void addToPool(ItemInfo2 item) {
        allItems.addElement(item);
    }

    /**
     * Merges a new item into a loaded pool entry of the same weight if one exists. A non-unique
     * add bumps that entry's count by one, and a unique add adds the new item's count. Otherwise
     * the icon is taken from ItemTable or requested, and the item goes to the front of the pool.
     */
    public static void addOwned(ItemInfo2 item, boolean unique) {
        for (int i = 0; i < allItems.size(); ++i) {
            ItemInfo2 localItem = (ItemInfo2)allItems.elementAt(i);
            if (localItem.weight != item.weight || !localItem.loaded || localItem.weight != item.weight) continue;
            if (!unique) {
                ++localItem.countA;
                return;
            }
            localItem.countA += item.countA;
            return;
        }
        if (ItemTable.contains(item.stamp)) {
            item.icon = ItemTable.iconOf(item.stamp);
        } else {
            ChatManager.getInstance().requestImage((byte)0, item.weight, (byte)-1);
        }
        allItems.insertElementAt(item, 0);
    }

    public static void setPool(Vector v) {
        allItems = v;
    }

    /**
     * Linear search of the screen's list by id; returns null when no entry matches.
     */
    public final ItemInfo2 findItem(int id) {
        for (int i = 0; i < this.items.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)this.items.elementAt(i);
            if (item.id != id) continue;
            return item;
        }
        return null;
    }

    /**
     * Inserts at index 0 of both pool and list, so existing entries shift by one while
     * selectedIndex keeps its value.
     */
    public final void addItem(ItemInfo2 item) {
        allItems.insertElementAt(item, 0);
        this.items.insertElementAt(item, 0);
    }

    /**
     * Puts back the part copies taken by saveSlots, so equips previewed through useSelected are
     * undone on leaving.
     */
    public final void leave() {
        this.active = true;
        GameCanvas.clean();
        this.restoreSlots();
    }

    /**
     * Acts on the selection only when the list is non-empty and the selection is not a loaded
     * item. Expired items and items whose category exceeds the player's time only show a dialog.
     */
    public final void useSelected() {
        if (this.items.size() != 0 && this.selectedItem() != null && !this.selectedItem().loaded) {
            if (this.selectedItem().expiry == 0) {
                GameCanvas.sendDialog("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.");
                return;
            }
            PlayerData p = TerrainMidlet.myInfo;
            ItemInfo2 selected = this.selectedItem();
            // Items with percentMode 1 are not equipped here; the code only sends an action and,
            // on the baseTime branch, toggles the unique flag locally.
            if (selected.percentMode == 1) {
                if (selected.weight != PlayerData.baseTime) {
                    ChatManager.getInstance().sendItemAction((byte)1, selected.id);
                    return;
                }
                if (TerrainMidlet.isVip[p.typeId]) {
                    ChatManager.getInstance().sendItemAction((byte)0, selected.id);
                } else {
                    ChatManager.getInstance().sendItemAction((byte)1, selected.id);
                }
                selected.unique = !selected.unique;
                return;
            }
            if (selected.category > p.time) {
                GameCanvas.sendDialog(Strings.getPriceLabel() + selected.category + Strings.getPriceSuffix());
                return;
            }
            // Selecting the part already equipped in any slot does nothing.
            for (int i = 0; i < 5; ++i) {
                ItemInfo2 currentEquipped = p.primaryParts.parts[i];
                if (currentEquipped == null || selected.id != currentEquipped.id) continue;
                return;
            }
            for (int i = 0; i < this.slotTypes.length; ++i) {
                if (selected.kind == this.slotTypes[i]) {
                    this.slotItemIds[i] = selected.id;
                }
            }
            // Equips for preview. The part is rebuilt from the weight saveSlots stored in
            // levelTimes, the player totals are reset, and then the selection's stats are copied
            // into the slot of its kind, after creating that part first if the slot was empty.
            ObjectGroup.copyPart(p.typeId, selected.kind, p.levelTimes[p.typeId][selected.kind]);
            p.resetAll();
            ItemInfo2 current = this.selectedItem();
            if (current != null) {
                if (p.primaryParts.parts[current.kind] == null) {
                    p.primaryParts.parts[current.kind] = ObjectGroup.findPart(current.type, current.kind, current.weight);
                }
                p.primaryParts.parts[current.kind].copyFrom(current);
            }
            this.reloadSlots();
            this.refresh();
        }
    }

    public final void showDetail() {
        GameCanvas.sendDialog(this.detailText);
    }

    public final void refresh() {
        this.recalcStats();
    }

    /**
     * Sums flat and percent stats over the five equipped parts, plus one list item whose weight
     * equals baseTime when the player's type is VIP, and turns them into the five totals shown by
     * paintStats.
     */
    public void recalcStats() {
        PlayerData p = TerrainMidlet.myInfo;
        long[] flatTotals = new long[5];
        long[] percentTotals = new long[5];
        ItemInfo2 vipItem = null;
        if (TerrainMidlet.isVip[TerrainMidlet.myInfo.typeId]) {
            for (int i = 0; i < this.items.size(); ++i) {
                ItemInfo2 item = (ItemInfo2)this.items.elementAt(i);
                if (item.weight == PlayerData.baseTime) {
                    vipItem = item;
                    break;
                }
            }
        }
        for (int i = 0; i < 5; ++i) {
            ItemInfo2 part = p.primaryParts.parts[i];
            if (part == null) continue;
            for (int j = 0; j < 5; ++j) {
                flatTotals[j] = flatTotals[j] + part.flatStats[j];
                percentTotals[j] = percentTotals[j] + part.percentStats[j];
            }
        }
        if (vipItem != null) {
            for (int i = 0; i < 5; ++i) {
                flatTotals[i] = flatTotals[i] + vipItem.flatStats[i];
                percentTotals[i] = percentTotals[i] + vipItem.percentStats[i];
            }
        }
        StatB2.save(flatTotals, percentTotals, p.baseValues);
        // Stat 0 with base 5, flat 2 and percent 10 gives 50 + 1000 + 20 + 1005 * 10 / 100 = 1170.
        // The integer division drops the .5.
        this.statValues[0] = p.baseValues[0] * 10L + 1000L + flatTotals[0] * 10L + (p.baseValues[0] + 1000L) * percentTotals[0] / 100L;
        long baseMortal = ObjectGroup.findLevel(p.typeId).count;
        // The flat plus base amount is divided by 3, and the percent is added to 100. A base of 200
        // with flat plus base 30 and 5 percent gives factor = 115 and a value of 230.
        long factor = (flatTotals[1] + p.baseValues[1]) / 3L + 100L + percentTotals[1];
        this.statValues[1] = baseMortal * factor / 100L;
        long statSum = flatTotals[2] + p.baseValues[2];
        // Stats 2 to 4 share one rule: (flat + base) * 10, then plus that times percent / 100. For
        // example, 12 with 25 percent gives 120 + 30 = 150.
        this.statValues[2] = statSum * 10L;
        this.statValues[2] = this.statValues[2] + this.statValues[2] * percentTotals[2] / 100L;
        statSum = flatTotals[3] + p.baseValues[3];
        this.statValues[3] = statSum * 10L;
        this.statValues[3] = this.statValues[3] + this.statValues[3] * percentTotals[3] / 100L;
        statSum = flatTotals[4] + p.baseValues[4];
        this.statValues[4] = statSum * 10L;
        this.statValues[4] = this.statValues[4] + this.statValues[4] * percentTotals[4] / 100L;
        StatB2.fix(this.statValues);
    }

    /**
     * Call order matters here. saveSlots runs before anything changes the parts, so restoreSlots
     * has copies to return to. Start values are then rebuilt from each equipped part's base values
     * after resetTimers. The list holds only unloaded items of the player's type.
     */
    public final void open() {
        this.active = false;
        this.selectedIndex = 0;
        PlayerData p = TerrainMidlet.myInfo;
        PlayerData.baseTime = p.secondaryTimes[p.typeId][1];
        this.saveSlots();
        this.updateLabels();
        p.resetTimers();
        for (int i = 0; i < 5; ++i) {
            ItemInfo2 item = p.primaryParts.parts[i];
            if (item == null) continue;
            item.updateTotals();
            ItemInfo2 part = p.primaryParts.parts[i];
            for (int j = 0; j < 5; ++j) {
                p.startValues[j] = p.startValues[j] + part.baseValues[j];
            }
        }
        for (int i = 0; i < 5; ++i) {
            this.slotItemIds[i] = -1;
            this.savedIds[i] = -1;
        }
        this.items.removeAllElements();
        for (int i = 0; i < allItems.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)allItems.elementAt(i);
            if (item.loaded || item.type != TerrainMidlet.myInfo.typeId) continue;
            this.items.addElement(item);
        }
        // Requests icons for loaded pool items. prevWeight skips an item only when the previous
        // loaded item had the same weight, so a run of duplicates triggers one request.
        long prevWeight = -1L;
        for (int i = 0; i < allItems.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)allItems.elementAt(i);
            if (!item.loaded) continue;
            long itemWeight = item.weight;
            if (prevWeight == itemWeight) continue;
            if (item.icon == null) {
                if (ItemTable.contains(item.stamp)) {
                    item.icon = ItemTable.iconOf(item.stamp);
                }
                ChatManager.getInstance().requestImage((byte)0, itemWeight, (byte)-1);
            }
            prevWeight = itemWeight;
        }
        // Equipped parts whose id matches a list entry get their stats replaced from that entry,
        // so stat changes compare against current data.
        for (int i = 0; i < this.items.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)this.items.elementAt(i);
            ItemInfo2 equipped = p.primaryParts.parts[item.kind];
            if (equipped == null || equipped.id != item.id) continue;
            equipped.clearStats();
            p.primaryParts.parts[item.kind].copyStats(item);
        }
        // savedItems now points at the same Vector as items, not a copy; restoreSlots reassigns
        // that reference.
        this.savedItems = this.items;
        this.reloadSlots();
        this.refresh();
        this.updateScroll();
    }

    /**
     * Clamps the selection into the list before showing. With an empty list the index ends at -1,
     * and selectedItem checks the size first, so it returns null then.
     */
    @Override
    public final void show(BaseScreen screen) {
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex > this.items.size() - 1) {
            this.selectedIndex = this.items.size() - 1;
        }
        if (this.selectedItem() != null) {
            this.updateLabels();
        }
        super.show(screen);
    }

    /**
     * Keys 4 and 6 step left and right, wrapping through itemCount, which tick last set. Keys 8
     * and 2 jump one row and clamp at the ends. For example, with 3 columns and 7 items, index 5
     * plus a row is 8, clamped to 6. Each flag is cleared so a press moves the selection once.
     */
    @Override
    public final void update() {
        super.update();
        if (this.items.size() != 0) {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.itemCount - 1;
                }
                this.updateScroll();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                ++this.selectedIndex;
                if (this.selectedIndex > this.itemCount - 1) {
                    this.selectedIndex = 0;
                }
                this.updateScroll();
            }
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                this.selectedIndex += this.columns;
                if (this.selectedIndex > this.itemCount - 1) {
                    this.selectedIndex = this.itemCount - 1;
                }
                this.updateScroll();
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                this.selectedIndex -= this.columns;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                this.updateScroll();
            }
            // While touching, the drag moves the target by the finger's travel from where the drag
            // began. Dragging up 20 px adds 20 to the scroll.
            if (GameCanvas.onTouch) {
                if (!this.dragging) {
                    this.dragStart = scrollOffset;
                    this.dragging = true;
                }
                scrollTarget = this.dragStart + (GameCanvas.pressY - GameCanvas.yTouch);
            }
            if (GameCanvas.onClick) {
                this.dragging = false;
                // A release that moved less than 10 px counts as a tap. The cell comes from the
                // pointer column and the scrolled row. For example, with 30 px cells, 2 columns
                // and scrollTarget 0, a tap 45 px below the grid top is row 1, so the index is 2
                // plus the column. Tapping the already selected cell runs the right command before
                // the index is updated.
                if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10) {
                    int row;
                    int column;
                    if (GameCanvas.checkClick(this.screenWidth / 2 - 78, this.posY + 102, 72, 67)) {
                        column = (GameCanvas.pointerX - this.posX - 6) / this.cellWidth;
                        row = (scrollTarget + GameCanvas.yTouch - this.posY - 105) / this.cellWidth;
                        int newIndex = row * this.columns + column;
                        if (newIndex == this.selectedIndex && this.rightCommand != null) {
                            this.rightCommand.action.run();
                        }
                        this.selectedIndex = newIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex > this.items.size() - 1) {
                            this.selectedIndex = this.items.size() - 1;
                        }
                        this.updateLabels();
                    }
                    this.updateScroll();
                }
            }
        }
    }

    /**
     * Draws the highlighted slot frame, then the slot boxes, then the figure preview, then the
     * clipped item grid, the two text strips and the stat panel.
     */
    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(16767817);
        g.drawRect(this.slotX[this.selectedSlot] - 9, this.slotY[this.selectedSlot] - 9, 17, 17);
        g.drawRect(this.slotX[this.selectedSlot] - 10, this.slotY[this.selectedSlot] - 10, 19, 19);
        g.setColor(1521982);
        g.drawRect(this.slotX[this.selectedSlot] - 11, this.slotY[this.selectedSlot] - 11, 21, 21);
        for (int i = 0; i < 5; ++i) {
            int positionY = this.slotY[i];
            int positionX = this.slotX[i];
            g.setColor(4156571);
            g.fillRoundRect(positionX - 10, positionY - 10, 20, 20, 4, 4);
            g.fillRect(positionX - 9, positionY - 9, 18, 18);
            ItemInfo2 item = this.slotItems[i];
            if (item != null) {
                item.paint(g, this.slotX[i] - 8, this.slotY[i] - 8, item.slotCount);
                continue;
            }
            g.drawRegion(GameScreen.itemIcon, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3);
        }
        PlayerData p = TerrainMidlet.myInfo;
        byte typeId = p.typeId;
        this.activeGroup = TerrainMidlet.isVip[typeId] ? p.secondaryParts : p.primaryParts;
        // The figure alternates frames: a gameTick modulo 5 of 0 to 2 gives frame 4, and 3 to 4
        // gives frame 5.
        int actionFrame = GameCanvas.gameTick % 5 <= 2 ? 4 : 5;
        Actor2.drawItem(g, typeId, actionFrame, GameCanvas.screenWidth / 2 - 52, this.posY + 71, 0, this.activeGroup);
        int listTop = this.posY + 102;
        int listBaseX = this.screenWidth / 2 - 78;
        int listWidth = 72;
        int listHeight = 67;
        int boxLeft = this.screenWidth / 2 - 86;
        int boxTop = this.posY + 96;
        g.setColor(4156571);
        g.fillRoundRect(boxLeft, boxTop, listWidth, listHeight, 6, 6);
        g.setColor(4156571);
        g.drawRoundRect(boxLeft, boxTop, listWidth, listHeight, 6, 6);
        // The grid is clipped to its box and shifted up by scrollOffset, so cell coordinates are
        // computed unscrolled.
        g.setClip(this.screenWidth / 2 - 79, this.posY + 101, listWidth - 10, listHeight - 7);
        g.translate(0, -scrollOffset);
        boolean hasSelected = false;
        int selectedRelX = 0;
        int selectedRelY = 0;
        int rowIndex = 0;
        int colIndex = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)this.items.elementAt(i);
            int baseX = listBaseX + colIndex * this.cellWidth + this.cellInset;
            int baseY = listTop + rowIndex * this.cellWidth + this.cellInset;
            // The colour fills stack, so a later fill hides an earlier one. An expired item's grey
            // covers the equipped and percent colours, and the equipped flag's white covers
            // everything.
            if (item != null) {
                ItemInfo2 equipped = p.primaryParts.parts[item.kind];
                if (equipped != null && item.id == equipped.id) {
                    g.setColor(4819660);
                    g.fillRect(baseX, baseY, 16, 16);
                }
                if (item.percentMode == 1) {
                    g.setColor(5361158);
                    g.fillRect(baseX, baseY, 16, 16);
                    if (TerrainMidlet.isVip[p.typeId] && item.weight == PlayerData.baseTime) {
                        g.setColor(5963263);
                        g.fillRect(baseX, baseY, 16, 16);
                    }
                }
                if (item.expiry == 0) {
                    g.setColor(9014930);
                    g.fillRect(baseX, baseY, 16, 16);
                }
                if (this.selectedIndex == i) {
                    selectedRelX = baseX - 1;
                    selectedRelY = baseY - 1;
                    hasSelected = true;
                }
                if (item.equipped) {
                    g.setColor(16777215);
                    g.fillRect(baseX, baseY, 16, 16);
                }
                item.paint(g, baseX, baseY, item.slotCount);
                // Unloaded items get 3 minus rank dots, 2 px square and 4 px apart; rank 1 gives
                // two dots, and rank 3 or more gives none. The dots are dark on the selected cell.
                if (!item.loaded) {
                    for (int k = 0; k < 3 - item.rank; ++k) {
                        int dotColor = i == this.selectedIndex ? 0 : 16377901;
                        g.setColor(dotColor);
                        g.fillRect(baseX + (k << 2), baseY, 2, 2);
                    }
                }
            }
            if (++colIndex != this.columns) continue;
            ++rowIndex;
            colIndex = 0;
        }
        // The selection frame is drawn after the loop, so later cells cannot paint over it.
        if (hasSelected) {
            g.setColor(16767817);
            g.drawRect(selectedRelX, selectedRelY, 18, 18);
        }
        // Undoes the grid clip and scroll translation before drawing the text strips in unscrolled
        // coordinates.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        g.setColor(1521982);
        g.setClip(this.screenWidth / 2 - 9, this.posY + 130, 95, 60);
        g.fillRoundRect(this.screenWidth / 2 - 9, this.posY + 130, 95, 16, 6, 6);
        g.fillRoundRect(this.screenWidth / 2 - 9, this.posY + 148, 95, 16, 6, 6);
        PlayerData player = TerrainMidlet.myInfo;
        String balanceText = GameUtil.formatMillis(player.gold) + Strings.getLevelPrefix() + "-" + player.cost + Strings.getLevelSuffix();
        int balanceWidth = Fonts.smallFont.stringWidth(balanceText);
        // Only strings wider than 85 px scroll, and the turn point is 80 px less than the string
        // width.
        if (balanceWidth > 85) {
            advanceScroll(this.nameScroll, balanceWidth - 80);
        }
        Fonts.normalFont.drawString(g, balanceText, this.textX + this.nameScroll.x, this.posY + 131, Fonts.LEFT);
        int labelX = this.screenWidth / 2 - 4;
        int labelY = this.posY + 149;
        int labelWidth = Fonts.smallFont.stringWidth(this.itemLabel);
        if (labelWidth > 85) {
            advanceScroll(this.labelScroll, labelWidth - 80);
        }
        Fonts.boldFont.drawString(g, this.itemLabel, labelX + this.labelShift + this.labelScroll.x, labelY, Fonts.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.paintStats(g);
        this.paintBase(g);
    }

    @Override
    public final void tick() {
        super.tick();
        int listSize = this.items.size();
        this.itemCount = listSize;
        if (scrollOffset != scrollTarget) {
            // The easing runs in fixed point with 4 fraction bits. Shift binds looser than minus,
            // so the step is (scrollTarget - scrollOffset) * 4 sixteenths, a quarter of the gap per
            // tick. With a target of 40 from 0 the offset moves 10, then 7, and so on.
            scrollDelta = scrollTarget - scrollOffset << 2;
            scrollFraction += scrollDelta;
            scrollOffset += scrollFraction >> 4;
            scrollFraction &= 15;
        }
        // rows rounds up: 7 items in 3 columns gives 3 rows. maxY is the grid height minus the 60
        // px window. With 10 items in 3 columns of 20 px, that is 80 - 60 = 20.
        this.rows = listSize / this.columns;
        if (listSize % this.columns != 0) {
            ++this.rows;
        }
        int maxY = this.rows * this.cellWidth - 60;
        if (scrollOffset > maxY) {
            scrollOffset = maxY;
        }
        // For short lists maxY is negative; the earlier clamp sets the value to maxY and this one
        // lifts it to 0, so the grid stays at the top.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollTarget > maxY) {
            scrollTarget = maxY;
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
        this.rightCommand = this.refreshItem;
        this.leftCommand = this.menuItem;
        PlayerData p = TerrainMidlet.myInfo;
        PlayerData.baseTime = p.secondaryTimes[p.typeId][1];
    }

    /**
     * Reduces the count of the first matching list entry, matched by id when unloaded and by
     * weight when loaded. When the count reaches zero or below, it is set to 0 and the entry
     * leaves the list; the pool still holds it. For example, count 3 minus 5 gives -2, which
     * becomes 0 and is removed.
     */
    public final void consume(int itemId, long count) {
        for (int i = 0; i < this.items.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)this.items.elementAt(i);
            if (!item.loaded) {
                if (item.id != itemId) continue;
                item.countA -= count;
                if (item.countA > 0L) return;
            } else {
                if (item.weight != itemId) continue;
                item.countA -= count;
                if (item.countA > 0L) return;
            }
            item.countA = 0L;
            this.items.removeElement(item);
            return;
        }
    }

    /**
     * Sets the icon on every loaded item with this weight, in both the pool and the list.
     */
    public final void setIcon(long weight, Image img) {
        for (int i = 0; i < allItems.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)allItems.elementAt(i);
            if (item.weight != weight || !item.loaded) continue;
            item.icon = img;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            ItemInfo2 item = (ItemInfo2)this.items.elementAt(i);
            if (item.weight != weight || !item.loaded) continue;
            item.icon = img;
        }
    }

    /**
     * Needs selectedIndex to be in range when the list is non-empty; show and update keep it
     * there.
     */
    public final ItemInfo2 selectedItem() {
        if (this.items.size() != 0) {
            return (ItemInfo2)this.items.elementAt(this.selectedIndex);
        }
        return null;
    }

    /**
     * Copies each saved part back into the equipped slot and restores the list reference. Any
     * exception, such as a saved copy whose slot is now null, is swallowed and skips the rest.
     */
    public final void restoreSlots() {
        try {
            PlayerData p = TerrainMidlet.myInfo;
            for (int i = 0; i < this.savedSlots.length; ++i) {
                if (this.savedSlots[i] == null) continue;
                p.primaryParts.parts[i].copyFrom(this.savedSlots[i]);
            }
            this.items = this.savedItems;
        }
        catch (Exception exception) {
        }
    }

    /**
     * Stores each slot's id, or -1 when empty, and copies it into slotItemIds. It records the part
     * weight in levelTimes, which useSelected rebuilds from, and keeps a separate ItemInfo2 copy
     * for restoreSlots.
     */
    public final void saveSlots() {
        PlayerData p = TerrainMidlet.myInfo;
        for (int i = 0; i < 5; ++i) {
            if (p.primaryParts.parts[i] != null) {
                this.savedIds[i] = (short)p.primaryParts.parts[i].id;
                p.levelTimes[p.typeId][i] = p.primaryParts.parts[i].weight;
                this.savedSlots[i] = new ItemInfo2();
                this.savedSlots[i].copyFrom(p.primaryParts.parts[i]);
            } else {
                this.savedIds[i] = -1;
            }
            this.slotItemIds[i] = this.savedIds[i];
        }
    }

    /**
     * Sets the strip label and the detail text for showDetail. A loaded item shows its name, and
     * any other item shows its described stats.
     */
    public final void updateLabels() {
        this.labelShift = -1;
        this.detailText = "";
        ItemInfo2 item = this.selectedItem();
        if (item != null) {
            this.textX = this.screenWidth / 2 - 4;
            this.itemLabel = item.label;
            this.detailText = item.loaded ? item.name : item.describeStats();
            Fonts.smallFont.stringWidth(this.itemLabel);
        }
    }
}
