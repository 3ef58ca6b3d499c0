/*
 * Presents the player's equipment: five slot boxes, an animated avatar, a scrollable inventory
 * grid and a stat table, and lets the player move a selection with keys or touch and equip the
 * chosen item. reload builds visibleItems from the shared static allItems pool, snapshots the
 * equipped slots through saveItems, then refreshes the slot icons, the stat readout and the
 * selection deltas. Each selection change runs updateSelection, which writes per-stat deltas and
 * trend codes into TerrainMidlet.myInfo for drawStats to read. update eases scrollOffset toward
 * scrollX each frame, and activate rolls the slots back to the snapshot that reload took.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.StatB2;

/**
 * Equipment screen. Shows the five equipped slots, the avatar preview and a
 * scrollable inventory grid with stat comparisons; the selected item can be
 * equipped.
 */
public final class EquipmentScreen extends SlidingScreen {

    public static EquipmentScreen instance;
    public static Image cachedFont;

    // shared item pool
    public static Vector allItems = new Vector();

    // inventory-grid scroll offsets
    private static int scrollOffset;
    private static int scrollDelta;     // written but never read
    /**
     * Remainder, 0 to 15, of the 1/16-pixel easing step, carried between update calls so short
     * distances still converge.
     */
    private static int scrollFraction;
    /**
     * Set from the selection and from touch drags, and clamped to 0..maxScroll in update.
     */
    private static int scrollX;      // target

    /**
     * Maps each equippedIds index to the equipSlot value it accepts; the values equal their
     * indexes, so an item with equipSlot j is recorded at equippedIds[j].
     */
    private byte[] slotTypes = { 0, 1, 2, 3, 4 };

    /**
     * Copied from visibleItems.size() in update, so key wrap-around in onUpdate uses the size from
     * the previous frame.
     */
    private int itemCount;         // total number of items in the inventory
    private int selectedIndex;         // currently selected inventory index
    /**
     * Number of grid rows, the ceiling of itemCount / columns; for example 7 items in 3 columns
     * give 3 rows.
     */
    private int pageCount;

    /**
     * Index into slotX/slotY of the box that paint surrounds with a three-ring frame.
     */
    private int focusSlot;        // highlighted equipment slot (0..4)

    // per-slot display origins
    private int[] slotX;
    /**
     * Centre points of the five slot boxes, index-aligned with slotItems; paint draws each box 20
     * px wide around its point.
     */
    private int[] slotY;
    /**
     * Captured once from GameCanvas.wdith, so the layout is fixed at construction.
     */
    private int screenWidth;

    // stat readout
    private long[] statValues = new long[5];

    // name / description marquee state
    private int nameSelection = -1;
    /**
     * Text shown by showDialogText: the description for items flagged equipped, built stat text
     * otherwise, and empty when nothing is selected.
     */
    private String dialogText = "";
    private String itemName = "";
    /**
     * Left edge of the play-time line, set by updateNameLabel.
     */
    private int nameX;
    /**
     * Marquee state for the play-time line: left is the pixel offset and top the step direction,
     * +1 or -1, advanced by stepBounce on each paint.
     */
    private IntRect nameScroll = new IntRect(0, 1);
    /**
     * The same marquee state for the item name; updateSelection sets left back to -1 whenever the
     * selection changes.
     */
    private IntRect nameScroll2 = new IntRect(0, 1);

    /**
     * Both commands are kept so that update can reinstall them as the left and right soft commands
     * on every frame.
     */
    private MenuItem menuCommand;
    private MenuItem cancelCommand;

    // ids of the items chosen per slot
    int[] equippedIds = new int[5];
    /**
     * Cells are square, so this is also the row height: row r starts r * cellWidth pixels below
     * the grid top.
     */
    private int cellWidth;  // pixel width of one item cell
    private int columns;         // number of columns in the grid
    private int cellOffset;       // offset applied to each cell when painting
    // inventory items of the current player shown in the grid
    public Vector visibleItems = new Vector();

    /**
     * Filled by saveItems with each slot item's level narrowed to short, or -1 for an empty slot;
     * reload resets every entry to -1 after taking that snapshot.
     */
    public short[] equippedIdsShort = new short[5];

    // snapshot restored by restoreItems
    private Vector savedItems = new Vector();

    /**
     * Copies made by saveItems and written back by restoreItems; when a slot is empty at save
     * time, its entry keeps any earlier copy.
     */
    private ItemStats[] savedSlots = new ItemStats[5];

    // items shown in the five equipment slots
    private ItemStats[] slotItems = new ItemStats[5];

    // currently displayed equipment bundle (real or VIP)
    private ItemFactory displayedInventory = null;
    /**
     * scrollOffset captured on the first frame of a drag; touchActive stays true from then until
     * onClick ends the drag.
     */
    private int touchBaseScroll = 0;
    private boolean touchActive = false;

    /**
     * Lays the panel out around the canvas centre and sets the slot positions, the three soft
     * commands and the grid geometry; touch devices get 30 px cells in 2 columns with a 5 px
     * inset, and other devices get 20 px cells in 3 columns.
     */
    public EquipmentScreen() {
        screenWidth = GameCanvas.wdith;
        left = GameCanvas.wdith / 2 - 75;
        // Vertical centre of the area below the title bar; the slot rows sit 52, 30 and 2 px above
        // it.
        final int centerY = (GameCanvas.hieght - BaseScreen.titleHeight) / 2;
        top = centerY - 85;
        height = 150;
        width = 170;

        // Slot 0 sits alone in the top row, slots 1 and 2 are left and right in the middle row,
        // and slots 4 and 3 are left and right in the bottom row.
        slotX = new int[] {
                screenWidth / 2 - 52,
                screenWidth / 2 - 77,
                screenWidth / 2 - 27,
                screenWidth / 2 - 37,
                screenWidth / 2 - 67
        };
        slotY = new int[] {
                centerY - 52,
                centerY - 30,
                centerY - 30,
                centerY - 2,
                centerY - 2
        };

        // Menu goes on the left soft key, back on the right and the extra label in the centre.
        menuCommand = new MenuItem("Menu", new SelectListener(this));
        leftCommand = menuCommand;
        cancelCommand = new MenuItem(Strings.backLabel(), new DelegatingAction(this));
        rightCommand = cancelCommand;
        centerCommand = new MenuItem(Strings.extraLabel(), new CheckChangedAction(this));

        title = Strings.screenTitle();
        rows = 4;
        updateHeight();

        if (GameCanvas.isTouch) {
            cellWidth = 30;
            columns = 2;
            cellOffset = 5;
        } else {
            cellWidth = 20;
            columns = 3;
            cellOffset = 0;
        }
    }

    /**
     * Paints the level and progress, then for each of five stats a row 18 px below the previous
     * one holding an icon, the combined value from statValues, and the base and bonus deltas
     * coloured by the trend codes that updateSelection stored (0 neutral, 1 positive font, 2
     * negative font).
     */
    private void drawStats(final Graphics graphics) {
        FontSet.labelFont.drawText(graphics, "Level: " + TerrainMidlet.myInfo.level, screenWidth / 2 + 24, top + 22, 3);
        FontSet.labelFont.drawText(graphics, TerrainMidlet.myInfo.progress + "%", screenWidth / 2 + 75, top + 22, 3);
        for (int n = 0; n < 5; ++n) {
            // Shifting n by 4 selects the nth 16 px row of slotSheet.
            graphics.drawRegion(Images.slotSheet, 0, n << 4, 16, 16, 0, screenWidth / 2 - 1, top + 46 + n * 18, 3);
            graphics.setColor(2378093);
            graphics.fillRect(GameCanvas.wdith / 2 + 9, top + 38 + n * 18, 35, 16);
            graphics.fillRect(GameCanvas.wdith / 2 + 46, top + 38 + n * 18, 18, 16);
            graphics.fillRect(GameCanvas.wdith / 2 + 66, top + 38 + n * 18, 19, 16);
            final PlayerInfo myInfo = TerrainMidlet.myInfo;
            // Only the magnitude is printed; the sign is shown by the font choice below.
            final String statDelta = String.valueOf(Math.abs(myInfo.statDeltas[n]));
            final String bonusDelta = String.valueOf(Math.abs(myInfo.bonusDeltas[n]));
            FontSet.neutralFont.drawText(graphics, String.valueOf(this.statValues[n]), screenWidth / 2 + 26, top + 39 + n * 18, 3);
            // A trend value other than 0, 1 or 2 leaves the delta cell blank.
            if (myInfo.statTrend[n] == 0L) {
                FontSet.neutralFont.drawText(graphics, statDelta, screenWidth / 2 + 56, top + 39 + n * 18, 3);
            }
            if (myInfo.statTrend[n] == 2L) {
                FontSet.negativeFont.drawText(graphics, statDelta, screenWidth / 2 + 56, top + 39 + n * 18, 3);
            }
            if (myInfo.statTrend[n] == 1L) {
                FontSet.positiveFont.drawText(graphics, statDelta, screenWidth / 2 + 56, top + 39 + n * 18, 3);
            }
            if (myInfo.bonusTrend[n] == 0L) {
                FontSet.neutralFont.drawText(graphics, bonusDelta, screenWidth / 2 + 75, top + 39 + n * 18, 3);
            }
            if (myInfo.bonusTrend[n] == 2L) {
                FontSet.negativeFont.drawText(graphics, bonusDelta, screenWidth / 2 + 75, top + 39 + n * 18, 3);
            }
            if (myInfo.bonusTrend[n] == 1L) {
                FontSet.positiveFont.drawText(graphics, bonusDelta, screenWidth / 2 + 75, top + 39 + n * 18, 3);
            }
        }
    }

    /**
     * Rebuilds the display items: each slot gets ItemFactory.createItem for the current player and
     * slot index, with the equipped item's price, or -1 when the slot is empty or its level is -1.
     */
    private void refreshSlots() {
        for (int i = 0; i < 5; ++i) {
            final ItemStats part = TerrainMidlet.myInfo.equipment.slots[i];
            byte price = -1;
            if (part != null && part.level != -1) {
                // The byte cast keeps only the low 8 bits, so a price of 200 is passed as -56 and
                // then widened to short unchanged.
                price = (byte) part.price;
            }
            this.slotItems[i] = ItemFactory.createItem(TerrainMidlet.myInfo.currentPlayer, (byte) i, (short) price);
        }
    }

    /**
     * Compares the selected item with what it would replace, which is the item in its equipSlot,
     * or the item itself when it is flagged equipped or has valueType 1. For each stat it stores
     * the base and bonus differences and a trend code of 0 (same), 1 (gain) or 2 (loss); for
     * example a new base of 12 against 9 gives a delta of 3 and trend 1. It then refreshes the
     * name label and scrolls the selected row into view.
     */
    private void updateSelection() {
        if (this.visibleItems.size() != 0) {
            final ItemStats selectedItem = this.getSelectedItem();
            final PlayerInfo myInfo = TerrainMidlet.myInfo;
            if (selectedItem != null) {
                ItemStats item = myInfo.equipment.slots[selectedItem.equipSlot];
                // Comparing the item with itself makes every delta 0 and every trend neutral.
                if (selectedItem.equipped || selectedItem.valueType == 1) {
                    item = selectedItem;
                }
                final long[] selectedBase = selectedItem.baseStats;
                final long[] selectedBonus = selectedItem.bonusStats;
                long[] currentBase;
                long[] currentBonus;
                if (item != null) {
                    currentBase = item.baseStats;
                    currentBonus = item.bonusStats;
                } else {
                    currentBase = null;
                    currentBonus = null;
                }
                for (int i = 0; i < 5; ++i) {
                    final long newBase = selectedBase[i];
                    final long newBonus = selectedBonus[i];
                    long oldBase;
                    long oldBonus;
                    if (item != null) {
                        oldBase = currentBase[i];
                        oldBonus = currentBonus[i];
                    } else {
                        oldBonus = (oldBase = 0L);
                    }
                    if (item != null) {
                        myInfo.statDeltas[i] = newBase - oldBase;
                        myInfo.bonusDeltas[i] = newBonus - oldBonus;
                    } else {
                        item = new ItemStats();
                        for (int j = 0; j < 5; ++j) {
                            item.baseStats[i] = 0L;
                            item.bonusStats[i] = 0L;
                        }
                        currentBase = item.baseStats;
                        myInfo.statDeltas[i] = newBase - currentBase[i];
                        currentBonus = item.bonusStats;
                        myInfo.bonusDeltas[i] = newBonus - currentBonus[i];
                    }
                    long gainedStat = myInfo.statDeltas[i];
                    if (gainedStat == 0L) {
                        myInfo.statTrend[i] = 0L;
                    } else if (gainedStat > 0L) {
                        myInfo.statTrend[i] = 1L;
                    } else {
                        myInfo.statTrend[i] = 2L;
                    }
                    gainedStat = myInfo.bonusDeltas[i];
                    if (gainedStat == 0L) {
                        myInfo.bonusTrend[i] = 0L;
                    } else if (gainedStat > 0L) {
                        myInfo.bonusTrend[i] = 1L;
                    } else {
                        myInfo.bonusTrend[i] = 2L;
                    }
                }
                this.updateNameLabel();
                this.nameScroll2.left = -1;
            }
        }
        // keep the selected row inside the 60 px visible window
        int rowTop = (this.selectedIndex / this.columns) * this.cellWidth;
        // A row above the window is aligned with the window top, and no further check is needed.
        if (rowTop < scrollX) {
            scrollX = rowTop;
            return;
        }
        // Example with 3 columns and 20 px cells: index 10 is row 3, so rowTop is 60 and its
        // bottom is 80; with scrollX at 0, 80 exceeds 60 and scrollX becomes 20.
        rowTop += this.cellWidth;
        if (rowTop > scrollX + 60) {
            scrollX = rowTop - 60;
        }
    }

    /**
     * Moves the marquee one pixel in direction top and reverses at the ends: leftward until the
     * absolute value of left exceeds n, rightward until left exceeds 5. With n = 20, left runs
     * from 0 down to -21, back up to 6, then down again. The passed rect is mutated and returned.
     */
    private static IntRect stepBounce(final IntRect rect, final int n) {
        rect.left += rect.top;
        if (rect.top == -1 && Math.abs(rect.left) > n) {
            rect.top = -rect.top;
        }
        if (rect.top == 1 && rect.left > 5) {
            rect.top = -rect.top;
        }
        return rect;
    }

    /**
     * Appends to the pool as is, with no merge by price and no icon load.
     */
    public static void addToPool(final ItemStats itemStats) {
        allItems.addElement(itemStats);
    }

    /**
     * When an entry flagged equipped already has the same price, it absorbs the new item: one is
     * added to its stackCount when b is false, or the incoming stackCount when b is true, and the
     * incoming object is not stored. Otherwise the icon comes from IconCache when cached, or is
     * requested from the session, and the item goes to the front of the pool.
     */
    public static void addOrMerge(final ItemStats itemStats, final boolean b) {
        for (int i = 0; i < allItems.size(); ++i) {
            final ItemStats existing = (ItemStats) allItems.elementAt(i);
            final long n = existing.price;
            final long price = itemStats.price;
            if (existing.equipped && existing.price == itemStats.price) {
                if (!b) {
                    ++existing.stackCount; return;

                }

                existing.stackCount += itemStats.stackCount;
                return;

            }
        }
        if (IconCache.hasIcon(itemStats.iconId)) {
            itemStats.icon = IconCache.loadIcon(itemStats.iconId);
        } else {
            GameProgress.session().requestItem((byte) 0, itemStats.price, (byte) -1);
        }
        allItems.insertElementAt(itemStats, 0);
    }

    /**
     * Swaps the shared pool reference; visibleItems stays as it is until reload rebuilds it.
     */
    public static void setAllItems(final Vector allItems) {
        EquipmentScreen.allItems = allItems;
    }

    /**
     * Linear search of the grid list, comparing n with each item's level field; returns the first
     * match or null.
     */
    public final ItemStats findItemById(final int n) {
        for (int i = 0; i < this.visibleItems.size(); ++i) {
            final ItemStats itemStats = (ItemStats) this.visibleItems.elementAt(i);
            if (itemStats.level == n) {
                return itemStats;
            }
        }
        return null;
    }

    /**
     * The item becomes index 0 both in the pool and in the grid.
     */
    public final void addCurrentItem(final ItemStats itemStats) {
        allItems.insertElementAt(itemStats, 0);
        this.visibleItems.insertElementAt(itemStats, 0);
    }

    /**
     * Marks the screen as closing, clears canvas state and rolls slots and list back to the
     * snapshot that reload took.
     */
    public final void activate() {
        this.closing = true;
        GameCanvas.clean();
        this.restoreItems();
    }

    /**
     * Acts only on a selected item not flagged equipped. An expired item, with expiryDays 0, only
     * raises a dialog. For valueType 1 it sends item action 1 when the price differs from myIndex;
     * otherwise it sends 0 for a VIP player or 1 for others, and toggles autoRenew locally. Other
     * items must have a rarity no higher than the player's level and must not already be in a slot
     * before they are copied into their slot.
     */
    public final void useSelected() {
        if (this.visibleItems.size() != 0 && this.getSelectedItem() != null && !this.getSelectedItem().equipped) {
            if (this.getSelectedItem().expiryDays == 0) {
                GameCanvas.sendDialog("Trang bị đã hết hạn sử dụng, vui lòng gia hạn thêm.");
                return;
            }
            final PlayerInfo myInfo = TerrainMidlet.myInfo;
            final ItemStats selectedItem = this.getSelectedItem();
            if (selectedItem.valueType == 1) {
                if (selectedItem.price != PlayerInfo.myIndex) {
                    GameProgress.session().sendItemAction((byte) 1, selectedItem.level);
                    return;
                }
                if (TerrainMidlet.isVip[myInfo.currentPlayer]) {
                    GameProgress.session().sendItemAction((byte) 0, selectedItem.level);
                } else {
                    GameProgress.session().sendItemAction((byte) 1, selectedItem.level);
                }
                selectedItem.autoRenew = !selectedItem.autoRenew;
            } else {
                final byte rarity = selectedItem.rarity;
                // rarity acts as the required level here.
                if (selectedItem.rarity > myInfo.level) {
                    GameCanvas.sendDialog(Strings.levelRequiredPrefix() + selectedItem.rarity + Strings.levelRequiredSuffix());
                    return;
                }

                for (int i = 0; i < 5; ++i) {
                    final ItemStats itemStats = myInfo.equipment.slots[i];
                    // An item whose level matches one already equipped is ignored.
                    if (itemStats != null && selectedItem.level == itemStats.level) {
                        return;
                    }
                }
                for (int j = 0; j < this.slotTypes.length; ++j) {
                    if (selectedItem.equipSlot == this.slotTypes[j]) {
                        this.equippedIds[j] = selectedItem.level;
                    }
                }
                // storeSlot gets the price that saveItems recorded for this slot before the new
                // item overwrites it.
                ItemFactory.storeSlot(myInfo.currentPlayer, selectedItem.equipSlot, myInfo.savedSlotIds[myInfo.currentPlayer][selectedItem.equipSlot]);
                myInfo.saveAll();
                final ItemStats current = this.getSelectedItem();
                if (current != null) {
                    // An empty slot first gets a fresh item from ItemFactory so that copyFrom has
                    // a target.
                    if (myInfo.equipment.slots[current.equipSlot] == null) {
                        myInfo.equipment.slots[current.equipSlot] = ItemFactory.createItem(current.category, current.equipSlot, current.price);
                    }
                    myInfo.equipment.slots[current.equipSlot].copyFrom(current);
                }
                this.refreshSlots();
                this.refreshStats();
            }
        }
    }

    public final void showDialogText() {
        GameCanvas.sendDialog(this.dialogText);
    }

    public final void refreshStats() {
        this.computeStats();
    }

    /**
     * Sums the base and bonus arrays over the equipped slots, adds the VIP item (the first visible
     * item whose price equals myIndex) for a VIP player, hands the sums and the player's base
     * values to StatB2.save, then derives the five displayed stats and passes them to StatB2.fix.
     */
    public void computeStats() {
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        long[] baseStats = new long[5];
        long[] bonusStats = new long[5];
        ItemStats vipItem = null;
        if (TerrainMidlet.isVip[TerrainMidlet.myInfo.currentPlayer]) {
            int k = 0;
            while (k < visibleItems.size()) {
                ItemStats item = (ItemStats) visibleItems.elementAt(k);
                if (item.price == PlayerInfo.myIndex) {
                    vipItem = item;
                    break;
                }
                k++;
            }
        }

        for (int j = 0; j < 5; j++) {
            ItemStats slot = myInfo.equipment.slots[j];
            if (slot != null) {
                int idx = 0;
                while (idx < 5) {
                    baseStats[idx] += slot.baseStats[idx];
                    bonusStats[idx] += slot.bonusStats[idx];
                    idx++;
                }
            }
        }

        if (vipItem != null) {
            int idx = 0;
            while (idx < 5) {
                baseStats[idx] = baseStats[idx] + vipItem.baseStats[idx];
                bonusStats[idx] = bonusStats[idx] + vipItem.bonusStats[idx];
                idx++;
            }
        }
        long[] playerBase = myInfo.baseValues;
        StatB2.save(baseStats, bonusStats, playerBase);
        // Example with player base 5, item base 3 and bonus 10: 50 + 1000 + 30 = 1080, plus 1005 *
        // 10 / 100 = 100, for a total of 1180.
        this.statValues[0] = playerBase[0] * 10L + 1000 + baseStats[0] * 10L;
        this.statValues[0] += (playerBase[0] + 1000) * bonusStats[0] / 100;
        long rate = ItemFactory.getProfile(myInfo.currentPlayer).rate;
        long atk = baseStats[1] + myInfo.baseValues[1];
        long def = baseStats[2] + myInfo.baseValues[2];
        long agi = baseStats[3] + myInfo.baseValues[3];
        long luk = baseStats[4] + myInfo.baseValues[4];

        long[] playerBase2 = this.statValues;

        // Example with rate 40, attack 30 and bonus 5: 40 * (100 + 10 + 5) / 100 = 46, using
        // integer division throughout.
        playerBase2[1] = rate * (100L + (atk / 3L) + bonusStats[1]) / 100L;

        // Stats 2 to 4 are ten times base plus player value, raised by the bonus as a percentage;
        // for example 12 gives 120, and a bonus of 25 adds 30 for 150.
        playerBase2[2] = def * 10L;
        playerBase2[2] += bonusStats[2] * playerBase2[2] / 100L;

        playerBase2[3] = agi * 10L;
        playerBase2[3] += bonusStats[3] * playerBase2[3] / 100L;

        playerBase2[4] = luk * 10L;
        playerBase2[4] += bonusStats[4] * playerBase2[4] / 100L;

        StatB2.fix(playerBase2);
    }

    /**
     * Rebuilds the screen for the current player. The snapshot is taken before any slot changes,
     * the grid is filtered from the pool, missing icons are requested, equipped slots are synced
     * from matching grid items, and then slots, stats and selection are refreshed.
     */
    public final void reload() {
        int index = 0;
        this.closing = false;
        this.selectedIndex = 0;
        final PlayerInfo myInfo = TerrainMidlet.myInfo;
        // Sets the index that the VIP matching in computeStats and paint compares prices against;
        // update reassigns it on every frame.
        PlayerInfo.myIndex = myInfo.playerRecords[myInfo.currentPlayer][1];
        this.saveItems();
        this.updateNameLabel();
        myInfo.refreshAll();
        // Each slot's totals are added into myInfo.sumStats after refreshAll and refreshTotals.
        for (int i = 0; i < 5; ++i) {
            final ItemStats slotItem = myInfo.equipment.slots[i];
            if (slotItem != null) {
                slotItem.refreshTotals();
                final ItemStats refreshed = myInfo.equipment.slots[i];
                for (int j = 0; j < 5; ++j) {
                    final long[] sumStats = myInfo.sumStats;
                    sumStats[j] += refreshed.totalStats[j];
                }
            }
        }
        for (int i = 0; i < 5; i++) { equippedIds[i] = equippedIdsShort[i] = -1; }
        this.visibleItems.removeAllElements();
        // The grid lists pool items not flagged equipped whose category matches the current
        // player, in pool order.
        for (int i = 0; i < allItems.size(); ++i) {
            final ItemStats item = (ItemStats) allItems.elementAt(i);
            if (!item.equipped && item.category == TerrainMidlet.myInfo.currentPlayer) {
                this.visibleItems.addElement(item);
            }
        }
        // lastPrice skips consecutive entries with the same price: prices 7, 7, 9 handle 7 and 9
        // once each. A request is sent whenever the icon was null, even if the cache has just
        // supplied it.
        long lastPrice = -1;
        for (int k = 0; k < allItems.size(); ++k) {
            final ItemStats item = (ItemStats) allItems.elementAt(k);
            if (item.equipped) {
                final long price = item.price;
                if (lastPrice != price) {
                    if (item.icon == null) {
                        if (IconCache.hasIcon(item.iconId)) {
                            item.icon = IconCache.loadIcon(item.iconId);
                        }
                        GameProgress.session().requestItem((byte) 0, price, (byte) -1);
                    }
                    lastPrice = price;
                }
            }
        }
        // A slot whose equipped item has the same level as a grid item takes that grid item's
        // stats after resetStats.
        while (index < this.visibleItems.size()) {
            final ItemStats item = (ItemStats) this.visibleItems.elementAt(index);
            final ItemStats slotItem = myInfo.equipment.slots[item.equipSlot];
            if (slotItem != null && slotItem.level == item.level) {
                slotItem.resetStats();
                myInfo.equipment.slots[item.equipSlot].copyStatsFrom(item);
            }
            ++index;
        }
        // This assigns the same Vector, not a copy, so restoreItems brings back this object with
        // any changes made to it since.
        this.savedItems = this.visibleItems;
        this.refreshSlots();
        this.refreshStats();
        this.updateSelection();
    }

    /**
     * Clamps selectedIndex into 0..size-1; with an empty list it ends at -1, and getSelectedItem
     * returns null before indexing.
     */
    @Override
    public final void onEnter(final BaseScreen baseScreen) {
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex > this.visibleItems.size() - 1) {
            this.selectedIndex = this.visibleItems.size() - 1;
        }
        if (this.getSelectedItem() != null) {
            this.updateNameLabel();
        }
        super.onEnter(baseScreen);
    }

    /**
     * Keys 4 and 6 step one cell and wrap around; keys 8 and 2 step one row and clamp. Each key
     * flag is cleared so that a press acts once. A drag moves scrollX by the touch offset, and a
     * click that moved less than 10 px inside the grid selects a cell.
     */
    @Override
    public final void onUpdate() {
        super.onUpdate();
        if (this.visibleItems.size() != 0) {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                // Stepping back from index 0 wraps to the last item.
                if (--this.selectedIndex < 0) {
                    this.selectedIndex = this.itemCount - 1;
                }
                this.updateSelection();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                if (++this.selectedIndex > this.itemCount - 1) {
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
                if ((this.selectedIndex -= this.columns) < 0) {
                    this.selectedIndex = 0;
                }
                this.updateSelection();
            }
            if (GameCanvas.onTouch) {
                if (!touchActive) {
                    touchBaseScroll = scrollOffset;
                    touchActive = true;
                }
                scrollX = touchBaseScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            }
            if (GameCanvas.onClick) {
                touchActive = false;
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                    if (GameCanvas.checkClick(screenWidth / 2 - 78, top + 102, 72, 67)) {
                        // Example with 20 px cells and 3 columns: a vertical offset of 45 gives
                        // row 2 and a horizontal offset of 25 gives column 1, so the index is 2 *
                        // 3 + 1 = 7.
                        final int clickedIndex = (scrollX + GameCanvas.yTouch - top - 105) / this.cellWidth * this.columns + (GameCanvas.clickX - left - 6) / this.cellWidth;
                        // Tapping the cell that is already selected runs the right soft command's
                        // action before the selection is reassigned.
                        if (clickedIndex == this.selectedIndex && this.rightCommand != null) {
                            this.rightCommand.action.run();
                        }
                        this.selectedIndex = clickedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex > this.visibleItems.size() - 1) {
                            this.selectedIndex = this.visibleItems.size() - 1;
                        }
                        this.updateNameLabel();
                    }
                    this.updateSelection();
                }
            }
        }
    }

    /**
     * Draws the focus frame and slot boxes, the avatar, the scrolled grid inside a clip, the two
     * marquee text bars and the stat table, then the base screen chrome.
     */
    @Override
    public final void paint(final Graphics graphics) {

        super.paint(graphics);
        boolean highlighted = false;
        int highlightX = 0;
        int highlightY = 0;
        graphics.setColor(16767817);
        graphics.drawRect(this.slotX[this.focusSlot] - 9, this.slotY[this.focusSlot] - 9, 17, 17);
        graphics.drawRect(this.slotX[this.focusSlot] - 10, this.slotY[this.focusSlot] - 10, 19, 19);
        graphics.setColor(1521982);
        graphics.drawRect(this.slotX[this.focusSlot] - 11, this.slotY[this.focusSlot] - 11, 21, 21);
        for (int i = 0; i < 5; i++) {
            final int topY = this.slotY[i];
            final int sx = this.slotX[i];
            graphics.setColor(4156571);
            graphics.fillRoundRect(sx - 10, topY - 10, 20, 20, 4, 4);
            graphics.fillRect(sx - 9, topY - 9, 18, 18);
            final ItemStats slotItem = this.slotItems[i];
            if (slotItem != null) {
                // A slot icon is 16 px wide, so it is offset 8 px up and left of the slot centre;
                // an empty slot shows the default icon with centre anchoring.
                slotItem.paintItem(graphics, this.slotX[i] - 8, this.slotY[i] - 8, slotItem.slot);
            } else {
                graphics.drawRegion(GameScene.itemIcon, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3);
            }
        }
        final PlayerInfo myInfo = TerrainMidlet.myInfo;
        byte playerIdx = myInfo.currentPlayer;
        this.displayedInventory = (TerrainMidlet.isVip[(int) playerIdx]?myInfo.vipEquipment:myInfo.equipment);
        // Frames with gameTick % 5 of 0 to 2 use pose 4 and the other two use pose 5, which gives
        // a two-pose animation.
        if (GameCanvas.gameTick % 5 <= 2) {
            Soldier.drawUnit(graphics, playerIdx, 4, GameCanvas.wdith / 2 - 52, top + 71, 0, displayedInventory);
        } else {
            Soldier.drawUnit(graphics, playerIdx, 5, GameCanvas.wdith / 2 - 52, top + 71, 0, displayedInventory);
        }
        int clipTop = top;
        final int startY = clipTop + 102;
        final int halfWidth = screenWidth / 2;
        final int startX = halfWidth - 78;
        graphics.setColor(4156571);
        graphics.fillRoundRect(screenWidth / 2 - 86, top + 96, 72, 67, 6, 6);
        graphics.setColor(4156571);
        graphics.drawRoundRect(screenWidth / 2 - 86, top + 96, 72, 67, 6, 6);
        // Cell positions are computed without scrolling; the clip limits drawing to the 62 x 60
        // window, and the translation shifts the cells up by scrollOffset.
        graphics.setClip(halfWidth - 79, clipTop + 101, 62, 60);
        graphics.translate(0, -scrollOffset);

        // draw inventory grid
        int col = 0;
        int row = 0;
        for (int j = 0; j < visibleItems.size(); j++) {
            ItemStats item = (ItemStats) visibleItems.elementAt(j);
            // Example with 3 columns and 20 px cells: index 4 is column 1, row 1, drawn 20 px
            // right of and 20 px below the grid start.
            int cx = startX + col * cellWidth + cellOffset;
            int cy = startY + cellWidth * row + cellOffset;
            if (item != null) {
                // The background fills are layered, and each later one covers the earlier ones:
                // equipped match, valueType 1, the VIP player's own item, expired, then stackable.
                ItemStats eq = myInfo.equipment.slots[item.equipSlot];
                if (eq != null && item.level == eq.level) {
                    graphics.setColor(4819660);
                    graphics.fillRect(cx, cy, 16, 16);
                }
                if (item.valueType == 1) {
                    graphics.setColor(5361158);
                    graphics.fillRect(cx, cy, 16, 16);
                    if (TerrainMidlet.isVip[myInfo.currentPlayer]) {
                        if (item.price == PlayerInfo.myIndex) {
                            graphics.setColor(5963263);
                            graphics.fillRect(cx, cy, 16, 16);
                        }
                    }
                }
                if (item.expiryDays == 0) {
                    graphics.setColor(9014930);
                    graphics.fillRect(cx, cy, 16, 16);
                }
                if (selectedIndex == j) {
                    highlighted = true;
                    highlightX = cx - 1;
                    highlightY = cy - 1;
                }
                if (item.stackable) {
                    graphics.setColor(16777215);
                    graphics.fillRect(cx, cy, 16, 16);
                }
                item.paintItem(graphics, cx, cy, item.slot);
                if (!item.equipped) {
                    // Draws 3 - durationDays marks of 2 px, spaced 4 px apart; durationDays 1
                    // gives two marks, and values of 3 or more give none.
                    int dots = 3 - item.durationDays;
                    for (int k = 0; k < dots; k++) {
                        if (j != selectedIndex) {
                            graphics.setColor(16377901);
                        } else {
                            graphics.setColor(0);
                        }
                        graphics.fillRect(cx + k * 4, cy, 2, 2);
                    }
                }
            }
            col++;
            if (col == columns) {
                row++;
                col = 0;
            }
        }
        // The highlight is drawn after every cell so that neighbouring cells cannot cover it.
        if (highlighted) {
            graphics.setColor(16767817);
            graphics.drawRect(highlightX, highlightY, 18, 18);
        }
        graphics.setClip(0, 0, 1000, 1000);
        // Translating by the negative of the current offset returns the origin to zero.
        graphics.translate(0, -graphics.getTranslateY());
        graphics.setColor(1521982);
        // Limits drawing to the two text bars, the play-time line on top and the item name below.
        graphics.setClip(screenWidth / 2 - 9, top + 130, 95, 60);
        graphics.fillRoundRect(screenWidth / 2 - 9, top + 130, 95, 16, 6, 6);
        graphics.fillRoundRect(screenWidth / 2 - 9, top + 148, 95, 16, 6, 6);
        final PlayerInfo playerInfo = TerrainMidlet.myInfo;
        final String playText = MathUtil.formatMillis(playerInfo.playTime) + Strings.playTimeLabel() + "-" + playerInfo.playCount + Strings.playCountSuffix();
        final int width = FontSet.labelFont.textWidth(playText);
        // The marquee runs only when the text is wider than 85 px, and it bounces over width - 80
        // pixels.
        if (width > 85) {
            stepBounce(this.nameScroll, width - 80);
        }
        FontSet.neutralFont.drawText(graphics, playText, this.nameX + this.nameScroll.left, top + 131, 0);
        final int nameLeft = screenWidth / 2 - 4;
        final int nameTop = top + 149;
        final int nameWidth = FontSet.labelFont.textWidth(this.itemName);
        if (nameWidth > 85) {
            stepBounce(this.nameScroll2, nameWidth - 80);
        }
        FontSet.positiveFont.drawText(graphics, this.itemName, nameLeft + this.nameSelection + this.nameScroll2.left, nameTop, 0);
        // The full-canvas clip is restored before the stat table and base chrome are painted.
        graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        this.drawStats(graphics);
        this.paintBase(graphics);
    }

    /**
     * Runs once per frame: caches the item count, eases and clamps the scroll, recomputes the row
     * count, reinstalls the soft commands and refreshes myIndex.
     */
    @Override
    public final void update() {
        super.update();
        final int size = this.visibleItems.size();
        this.itemCount = size;
        final int current = scrollOffset;
        final int scrollX = EquipmentScreen.scrollX;
        // ease the scroll offset towards the target in 1/16 steps
        if (current != scrollX) {
            // Moves a quarter of the remaining distance per frame in 1/16 units: a distance of 40
            // gives 160 >> 4 = 10 px, while a distance of 3 gives 12, which moves 0 px and keeps
            // 12, then next frame 24 moves 1 px and keeps 8.
            final int scrollDelta = scrollX - current << 2;
            EquipmentScreen.scrollDelta = scrollDelta;
            final int scrollFraction = scrollDelta + EquipmentScreen.scrollFraction;
            scrollOffset = EquipmentScreen.scrollOffset + (scrollFraction >> 4);
            EquipmentScreen.scrollFraction = (scrollFraction & 0xF);
        }
        this.pageCount = size / this.columns;
        if (size % this.columns != 0) {
            ++this.pageCount;
        }
        // With fewer rows than the 60 px window holds, this is negative and the clamps below pin
        // both values to 0; for example 2 rows of 20 give -20.
        final int maxScroll = this.pageCount * this.cellWidth - 60;
        if (EquipmentScreen.scrollOffset > maxScroll) {
            EquipmentScreen.scrollOffset = maxScroll;
        }
        if (EquipmentScreen.scrollOffset < 0) {
            EquipmentScreen.scrollOffset = 0;
        }
        if (EquipmentScreen.scrollX > maxScroll) {
            EquipmentScreen.scrollX = maxScroll;
        }
        if (EquipmentScreen.scrollX < 0) {
            EquipmentScreen.scrollX = 0;
        }
        this.rightCommand = this.cancelCommand;
        this.leftCommand = this.menuCommand;
        final PlayerInfo myInfo = TerrainMidlet.myInfo;
        PlayerInfo.myIndex = myInfo.playerRecords[myInfo.currentPlayer][1];
    }

    /**
     * Finds the first grid item matching n, by level for items not flagged equipped or by price
     * for flagged ones, subtracts n2 from its stackCount, floors it at 0, and removes the item
     * from visibleItems at 0. The loop stops after the first match, and allItems keeps the item.
     */
    public final void reduceDuration(final int n, final long n2) {
        for (int i = 0; i < this.visibleItems.size(); ++i) {
            final ItemStats itemStats = (ItemStats) this.visibleItems.elementAt(i);
            if (!itemStats.equipped) {
                if (itemStats.level != n) {
                    continue;
                }
                itemStats.stackCount -= n2;
                if (itemStats.stackCount <= 0L) {
                    itemStats.stackCount = 0L;
                    this.visibleItems.removeElement(itemStats);
                }
            } else {

                if (itemStats.price != n) {
                    continue;
                }

                itemStats.stackCount -= n2;
                if (itemStats.stackCount <= 0L) {
                    itemStats.stackCount = 0L;
                    this.visibleItems.removeElement(itemStats);
                }
            }
            break;
        }
    }

    /**
     * Gives the icon to every item flagged equipped with price n, in both the pool and the grid
     * list; one object may appear in both.
     */
    public final void setItemIcon(final long n, final Image icon) {
        for (int i = 0; i < allItems.size(); ++i) {
            final ItemStats itemStats = (ItemStats) allItems.elementAt(i);
            if (itemStats.equipped && itemStats.price == n) {
                itemStats.icon = icon;
            }
        }
        for (int j = 0; j < this.visibleItems.size(); ++j) {
            final ItemStats itemStats = (ItemStats) this.visibleItems.elementAt(j);
            if (itemStats.equipped && itemStats.price == n) {
                itemStats.icon = icon;
            }
        }
    }

    /**
     * selectedIndex must be in range when the list is non-empty, or elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public final ItemStats getSelectedItem() {
        if (this.visibleItems.size() != 0) {
            return (ItemStats) this.visibleItems.elementAt(this.selectedIndex);
        }
        return null;
    }


    /**
     * Copies each saved snapshot back into its slot, then reinstates the saved grid list. Any
     * exception is caught and ignored, and the steps after it do not run.
     */
    public final void restoreItems() {
        try {
            final PlayerInfo myInfo = TerrainMidlet.myInfo;
            for (int i = 0; i < this.savedSlots.length; ++i) {
                final ItemStats itemStats = this.savedSlots[i];
                if (itemStats != null) {
                    myInfo.equipment.slots[i].copyFrom(itemStats);
                }
            }
            this.visibleItems = this.savedItems;
        } catch (Exception ex) {
        }
    }

    /**
     * For each slot it records the level in both id arrays, the price in savedSlotIds for the
     * current player, and a copy in savedSlots; an empty slot gets -1 ids and leaves its
     * savedSlots entry untouched.
     */
    public final void saveItems() {
        final PlayerInfo record = TerrainMidlet.myInfo;
        for (int i = 0; i < 5; ++i) {
            final ItemStats itemStats = record.equipment.slots[i];
            if (itemStats != null) {
                this.equippedIdsShort[i] = (short) itemStats.level;
                record.savedSlotIds[record.currentPlayer][i] = itemStats.price;
                (this.savedSlots[i] = new ItemStats()).copyFrom(itemStats);
            } else {
                this.equippedIdsShort[i] = -1;
            }
            this.equippedIds[i] = this.equippedIdsShort[i];
        }
    }

    /**
     * Clears the marquee offset and dialog text, then fills the name and dialog text from the
     * selection when there is one.
     */
    public final void updateNameLabel() {
        this.nameSelection = -1;
        this.dialogText = "";
        final ItemStats selectedItem = this.getSelectedItem();
        if (selectedItem != null) {
            this.nameX = screenWidth / 2 - 4;
            this.itemName = selectedItem.name;
            this.dialogText = (selectedItem.equipped ? selectedItem.description : selectedItem.buildStatText());
            FontSet.labelFont.textWidth(this.itemName);
        }
    }
}
