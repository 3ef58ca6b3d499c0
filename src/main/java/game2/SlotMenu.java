/*
 * Runs an equipment screen for the current player. It shows five equipment slots around an
 * animated avatar, a scrollable grid of owned items, a stat table, and scrolling rank and name
 * lines. load builds viewSlots from the static allItems list, snapshots the equipped slots with
 * saveSlots, and then refreshes the slot icons, stats and selection deltas; close calls
 * restoreSlots to copy that snapshot back. update eases and clamps the grid scroll, while update9
 * moves the selection from keys or taps, and each move calls refreshSelection to fill the per-stat
 * deltas that drawStats renders. renewSelected writes the chosen item into
 * TerrainMidlet.myInfo.equipment, then refreshes the slots and stats.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.StatB2;

public final class SlotMenu extends ScrollScreen {
  public static SlotMenu instance;
  public static Image bgImage;
  /**
   * scrollX is the target vertical pixel offset of the item grid, and scrollOffset is the offset
   * actually drawn, eased toward scrollX in update; scrollFrac carries the leftover sixteenths
   * between frames. These are static, so every instance shares them and they persist between
   * visits.
   */
  private static int scrollX;
  private static int scrollOffset;
  private static int scrollFrac;
  private static int scrollDelta;
  /**
   * Owned items for every player; load copies the uninitialized ones of the current player into
   * viewSlots.
   */
  public static Vector allItems = new Vector();
  private int count;
  private int selected;
  private int pageCount;
  private int focusIndex;
  private int nameX;
  /**
   * Slot numbers matched against item.slot in renewSelected to choose which slotIds entry receives
   * the new item id.
   */
  private byte[] slotIndexes = { 0, 1, 2, 3, 4 };
  int[] slotIds = new int[5];
  public Vector viewSlots = new Vector();
  /**
   * Equipped item id per slot as taken by saveSlots, or -1 for an empty slot.
   */
  public short[] slotSnapshot = new short[5];
  private Vector prevItems = new Vector();
  /**
   * Copies of the equipped slots made by saveSlots, which restoreSlots writes back.
   */
  private ItemInfo[] savedSlots = new ItemInfo[5];
  private int centerX;
  private long[] stats;
  private int nameOffset;
  private String description;
  private String nameText;
  private Slot nameScroll;
  private Slot subScroll;
  private ItemInfo[] slotItems;
  private ItemCatalog slotAvatar;
  private int dragBase;
  private boolean dragging;
  /**
   * Centers of the five slot boxes, where index i is equipment slot i.
   */
  private int[] slotX;
  private int[] slotY;
  private MenuItem backCmd;
  private MenuItem selectCmd;
  /**
   * Grid cell size in both directions; columns and pad are set with it in the constructor.
   */
  private int colWidth;
  private int columns;
  private int pad;

  public SlotMenu() {
    super();
    this.centerX = GameCanvas.wdith;
    this.stats = new long[5];
    this.nameOffset = -1;
    this.description = "";
    this.nameText = "";
    this.nameScroll = new Slot(0, 1);
    this.subScroll = new Slot(0, 1);
    this.slotItems = new ItemInfo[5];
    this.slotAvatar = null;
    this.dragBase = 0;
    this.dragging = false;
    // Centers a 150x170 panel in the area above the bar. Example: width 240, height 320 and bar 20
    // give centerY 150, posX 45 and posY 65.
    this.posX = GameCanvas.wdith / 2 - 75;
    int centerY = (GameCanvas.hieght - GameScreen.barHeight) / 2;
    this.posY = centerY - 85;
    this.panelWidth = 150;
    this.panelHeight = 170;
    int[] xs = new int[5];
    // Slot centers are offsets from half the width; with width 240, slot 1 sits at x 43 and slot 2
    // at x 93.
    int half = this.centerX / 2;
    xs[0] = half - 52;
    xs[1] = half - 77;
    xs[2] = half - 27;
    xs[3] = half - 37;
    xs[4] = half - 67;
    this.slotX = xs;
    int midY = centerY - 30;
    this.slotY = new int[]{centerY - 52, midY, midY, centerY - 2, centerY - 2};
    // update reassigns leftCmd and rightCmd to these two commands on every frame.
    this.backCmd = new MenuItem("Menu", new BackAction3(this));
    this.leftCmd = this.backCmd;
    this.selectCmd = new MenuItem(Strings.cancelLabel(), new RefreshAction(this));
    this.rightCmd = this.selectCmd;
    this.thirdCmd = new MenuItem(Strings.renewLabel(), new CheckChangesAction(this));
    this.title = Strings.titleText();
    this.rows = 4;
    this.setPlayer();
    // The grid window is 60 px tall, so touch shows two rows of 30 px cells and keys show three
    // rows of 20 px cells.
    if (GameCanvas.isTouch) {
      this.colWidth = 30;
      this.columns = 2;
      this.pad = 5;
    } else {
      this.colWidth = 20;
      this.columns = 3;
      this.pad = 0;
    }

  }

  /**
   * Each row shows stats[i], then the magnitudes of deltaA[i] and deltaB[i] without a sign. The
   * font encodes the sign code set by refreshSelection: smallFont for 0 (no change), normalFont
   * for 1 (increase) and boldFont for 2 (decrease).
   */
  private void drawStats(Graphics g) {
    Fonts.titleFont.drawText(g, "Level: " + TerrainMidlet.myInfo.level, this.centerX / 2 + 24, this.posY + 22, 3);
    Fonts.titleFont.drawText(g, TerrainMidlet.myInfo.percent + "%", this.centerX / 2 + 75, this.posY + 22, 3);

    for(int i = 0; i < 5; ++i) {
      // Icon i is the 16 px tall band at y = i*16 of BattleScreen.itemImage.
      g.drawRegion(BattleScreen.itemImage, 0, i << 4, 16, 16, 0, this.centerX / 2 - 1, this.posY + 46 + i * 18, 3);
      g.setColor(2378093);
      g.fillRect(GameCanvas.wdith / 2 + 9, this.posY + 38 + i * 18, 35, 16);
      g.fillRect(GameCanvas.wdith / 2 + 46, this.posY + 38 + i * 18, 18, 16);
      g.fillRect(GameCanvas.wdith / 2 + 66, this.posY + 38 + i * 18, 19, 16);
      PlayerInfo info = TerrainMidlet.myInfo;
      String deltaAText = String.valueOf(Math.abs(info.deltaA[i]));
      String deltaBText = String.valueOf(Math.abs(info.deltaB[i]));
      Fonts.smallFont.drawText(g, String.valueOf(this.stats[i]), this.centerX / 2 + 26, this.posY + 39 + i * 18, 3);
      if (info.signA[i] == 0L) {
        Fonts.smallFont.drawText(g, deltaAText, this.centerX / 2 + 56, this.posY + 39 + i * 18, 3);
      }

      if (info.signA[i] == 2L) {
        Fonts.boldFont.drawText(g, deltaAText, this.centerX / 2 + 56, this.posY + 39 + i * 18, 3);
      }

      if (info.signA[i] == 1L) {
        Fonts.normalFont.drawText(g, deltaAText, this.centerX / 2 + 56, this.posY + 39 + i * 18, 3);
      }

      if (info.signB[i] == 0L) {
        Fonts.smallFont.drawText(g, deltaBText, this.centerX / 2 + 75, this.posY + 39 + i * 18, 3);
      }

      if (info.signB[i] == 2L) {
        Fonts.boldFont.drawText(g, deltaBText, this.centerX / 2 + 75, this.posY + 39 + i * 18, 3);
      }

      if (info.signB[i] == 1L) {
        Fonts.normalFont.drawText(g, deltaBText, this.centerX / 2 + 75, this.posY + 39 + i * 18, 3);
      }
    }

  }

  /**
   * Rebuilds the five slot icons from the equipment. A slot that is empty or holds itemId -1 gets
   * owner -1; for example, slot 2 holding ownerId 7 yields createSlotItem(currentPlayer, 2, 7).
   */
  private void refreshSlots() {
    PlayerInfo info = TerrainMidlet.myInfo;

    for(int i = 0; i < 5; ++i) {
      ItemInfo equipped = info.equipment.slots[i];
      byte owner = -1;
      if (equipped != null && equipped.itemId != -1) {
        owner = (byte)equipped.ownerId;
      }

      this.slotItems[i] = ItemCatalog.createSlotItem(info.currentPlayer, (byte)i, (short)owner);
    }

  }

  private void refreshSelection() {
    if (this.viewSlots.size() != 0) {
      ItemInfo item = this.currentItem();
      PlayerInfo info = TerrainMidlet.myInfo;
      if (item != null) {
        // compare against the equipped item of the same slot, or the item itself
        ItemInfo compare = info.equipment.slots[item.slot];
        // An initialized or percentMode 1 item is compared with itself, so all its deltas come out
        // zero.
        if (item.initialized || item.percentMode == 1) {
          compare = item;
        }

        long[] itemKeys = item.keysB;
        long[] itemValues = item.values;
        long[] compareKeys = null;
        long[] compareValues = null;
        if (compare != null) {
          compareKeys = compare.keysB;
          compareValues = compare.values;
        }

        for(int i = 0; i < 5; ++i) {
          long key = itemKeys[i];
          long value = itemValues[i];
          long baseKey = 0L;
          long baseValue = 0L;
          if (compare != null) {
            baseKey = compareKeys[i];
            baseValue = compareValues[i];
          }

          // With nothing equipped in that slot, the first stat is measured against a freshly
          // created ItemInfo. compare is then non-null, so later stats read their base from that
          // same object.
          if (compare != null) {
            info.deltaA[i] = key - baseKey;
            info.deltaB[i] = value - baseValue;
          } else {
            compare = new ItemInfo();

            for(int j = 0; j < 5; ++j) {
              compare.keysB[i] = 0L;
              compare.values[i] = 0L;
            }

            compareKeys = compare.keysB;
            info.deltaA[i] = key - compareKeys[i];
            compareValues = compare.values;
            info.deltaB[i] = value - compareValues[i];
          }

          // Sign codes: 0 for no change, 1 for a gain, 2 for a loss.
          if (info.deltaA[i] == 0L) {
            info.signA[i] = 0L;
          } else if (info.deltaA[i] > 0L) {
            info.signA[i] = 1L;
          } else {
            info.signA[i] = 2L;
          }

          if (info.deltaB[i] == 0L) {
            info.signB[i] = 0L;
          } else if (info.deltaB[i] > 0L) {
            info.signB[i] = 1L;
          } else {
            info.signB[i] = 2L;
          }
        }

        this.updateDescription();
        this.subScroll.x = -1;
      }
    }

    // keep the selected row inside the 60 pixel high visible area
    int rowTop = this.selected / this.columns;
    int rowHeight = this.colWidth;
    rowTop *= rowHeight;
    // Example: 3 columns, 20 px cells and selected 10 give rowTop 60; with scrollX 0 the row
    // bottom of 80 passes 60, so scrollX becomes 20. This part also runs when the list is empty.
    if (rowTop < scrollX) {
      scrollX = rowTop;
    } else if (rowTop + rowHeight > scrollX + 60) {
      scrollX = rowTop + rowHeight - 60;
    }

  }

  /**
   * Marquee step. It moves x one pixel per call in direction y (±1), leftward until |x| exceeds
   * limit and then rightward until x passes 5. Example: limit 40, starting at x 0 with y -1, x
   * falls to -41, turns, and climbs to 6. It returns the same Slot it changed.
   */
  private static Slot advanceScroll(Slot scroll, int limit) {
    scroll.x += scroll.y;
    if (scroll.y == -1 && Math.abs(scroll.x) > limit) {
      scroll.y = -scroll.y;
    }

    if (scroll.y == 1 && scroll.x > 5) {
      scroll.y = -scroll.y;
    }

    return scroll;
  }

  public static void addToAll(ItemInfo item) {
    allItems.addElement(item);
  }

  /**
   * An initialized item with the same ownerId as an existing initialized entry is stacked onto the
   * first such entry. Its useLimit is added when addAmount is set, otherwise the entry gains one,
   * and nothing is inserted. A new item goes to the front of allItems; its icon comes from Catalog
   * when known, otherwise a request is sent by ownerId.
   */
  public static void mergeItem(ItemInfo item, boolean addAmount) {
    for(int i = 0; i < allItems.size(); ++i) {
      ItemInfo existing = (ItemInfo)allItems.elementAt(i);
      if (existing.initialized && existing.ownerId == item.ownerId) {
        if (addAmount) {
          existing.useLimit += item.useLimit;
          return;
        }

        ++existing.useLimit;
        return;
      }
    }

    if (Catalog.hasIcon(item.iconId)) {
      item.icon = Catalog.iconFor(item.iconId);
    } else {
      GameClient.getInstance().sendItemRequest((byte)0, item.ownerId, (byte)-1);
    }

    allItems.insertElementAt(item, 0);
  }


  public static void setAllItems(Vector items) {
    allItems = items;
  }

  /**
   * Searches viewSlots only, matching itemId; returns null when nothing matches.
   */
  public final ItemInfo findById(int id) {
    for(int i = 0; i < this.viewSlots.size(); ++i) {
      ItemInfo item = (ItemInfo)this.viewSlots.elementAt(i);
      if (item.itemId == id) {
        return item;
      }
    }

    return null;
  }

  /**
   * Inserting at the front makes the item grid index 0; selected is not shifted.
   */
  public final void addOwned(ItemInfo item) {
    allItems.insertElementAt(item, 0);
    this.viewSlots.insertElementAt(item, 0);
  }

  /**
   * restoreSlots puts the slots back as they were when load ran.
   */
  public final void close() {
    this.closing = true;
    GameCanvas.clean();
    this.restoreSlots();
  }

  public final void renewSelected() {
    if (this.viewSlots.size() != 0 && this.currentItem() != null && !this.currentItem().initialized) {
      // An expired item (expiryDays 0) only shows a fixed message dialog.
      if (this.currentItem().expiryDays == 0) {
        GameCanvas.sendDialog("Trang b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n s\u1eed d\u1ee5ng, vui l\u00f2ng gia h\u1ea1n th\u00eam.");
      } else {
        PlayerInfo info = TerrainMidlet.myInfo;
        ItemInfo item = this.currentItem();
        int i;
        // A percentMode 1 item is not equipped locally. Its action is sent to the server: action 1
        // when it belongs to another owner, otherwise 0 for VIP and 1 for others. In the own-owner
        // case, usable is also toggled.
        if (item.percentMode == 1) {
          if (item.ownerId != PlayerInfo.myIndex) {
            GameClient.getInstance().sendItemAction((byte)1, item.itemId);
            return;
          }

          if (TerrainMidlet.isVip[info.currentPlayer]) {
            GameClient.getInstance().sendItemAction((byte)0, item.itemId);
          } else {
            GameClient.getInstance().sendItemAction((byte)1, item.itemId);
          }

          item.usable = !item.usable;
          return;
        }

        // kind acts as the required level here; a higher value shows a cost message and stops.
        if (item.kind > info.level) {
          GameCanvas.sendDialog(Strings.costPrefix() + (int)item.kind + Strings.costSuffix());
          return;
        }

        // An item already equipped in any slot is ignored.
        for(i = 0; i < 5; ++i) {
          ItemInfo equipped = info.equipment.slots[i];
          if (equipped != null && item.itemId == equipped.itemId) {
            return;
          }
        }

        for(i = 0; i < this.slotIndexes.length; ++i) {
          if (item.slot == this.slotIndexes[i]) {
            this.slotIds[i] = item.itemId;
          }
        }

        // Uses the owner id that saveSlots recorded in slotLevels for this slot.
        ItemCatalog.spend(info.currentPlayer, item.slot, info.slotLevels[info.currentPlayer][item.slot]);
        info.refreshTotals();
        ItemInfo selectedItem = this.currentItem();
        if (selectedItem != null) {
          // An empty target slot first gets a new slot item so copyFrom has an object to fill.
          if (info.equipment.slots[selectedItem.slot] == null) {
            info.equipment.slots[selectedItem.slot] = ItemCatalog.createSlotItem(selectedItem.type, selectedItem.slot, selectedItem.ownerId);
          }

          info.equipment.slots[selectedItem.slot].copyFrom(selectedItem);
        }

        this.refreshSlots();
        this.refreshStats();
      }
    }
  }

  public final void showDescription() {
    GameCanvas.sendDialog(this.description);
  }

  public final void refreshStats() {
    this.computeStats();
  }

  /**
   * Totals the flat bonuses (keysB) and percent bonuses (values) of every equipped slot, plus one
   * bonus item for VIP players, then turns them into the five displayed stats.
   */
  public void computeStats() {
    PlayerInfo info = TerrainMidlet.myInfo;
    ItemInfo bonusItem = null;
    long[] flat = new long[5];
    long[] percent = new long[5];
    // For a VIP player, the first view item whose ownerId equals PlayerInfo.myIndex also adds its
    // bonuses.
    if (TerrainMidlet.isVip[TerrainMidlet.myInfo.currentPlayer]) {
      for(int i = 0; i < this.viewSlots.size(); ++i) {
        ItemInfo candidate = (ItemInfo)this.viewSlots.elementAt(i);
        if (candidate.ownerId == PlayerInfo.myIndex) {
          bonusItem = candidate;
          break;
        }
      }
    }

    for(int i = 0; i < 5; ++i) {
      ItemInfo equipped = info.equipment.slots[i];
      if (equipped != null) {
        for(int j = 0; j < 5; ++j) {
          flat[j] += equipped.keysB[j];
          percent[j] += equipped.values[j];
        }
      }
    }

    if (bonusItem != null) {
      for(int i = 0; i < 5; ++i) {
        flat[i] += bonusItem.keysB[i];
        percent[i] += bonusItem.values[i];
      }
    }

    long[] base = info.baseStats;
    StatB2.save(flat, percent, base);
    // Example: base 5, flat 2 and percent 10 give 50 + 1000 + 20 = 1070, plus 1005*10/100 = 100,
    // for 1170.
    this.stats[0] = base[0] * 10L + 1000L + flat[0] * 10L;
    this.stats[0] = this.stats[0] + (base[0] + 1000L) * percent[0] / 100L;
    long price = ItemCatalog.lookup(info.currentPlayer).price;
    // Example: price 100, flat+base 30 and percent 5 give 100*(10+100+5)/100 = 115; the division
    // by 3 truncates.
    this.stats[1] = price * ((flat[1] + base[1]) / 3L + 100L + percent[1]) / 100L;
    // Stats 2 to 4 are (flat+base)*10 raised by percent; for example, 7 and 20% give 70 + 14 = 84.
    this.stats[2] = (flat[2] + base[2]) * 10L;
    this.stats[2] = this.stats[2] + percent[2] * this.stats[2] / 100L;
    this.stats[3] = (flat[3] + base[3]) * 10L;
    this.stats[3] = this.stats[3] + percent[3] * this.stats[3] / 100L;
    this.stats[4] = (flat[4] + base[4]) * 10L;
    this.stats[4] = this.stats[4] + percent[4] * this.stats[4] / 100L;
    StatB2.fix(this.stats);
  }

  public final void load() {
    this.closing = false;
    this.selected = 0;
    PlayerInfo info = TerrainMidlet.myInfo;
    // myIndex comes from the second unlocks entry of the current player; update refreshes it every
    // frame.
    PlayerInfo.myIndex = info.unlocks[info.currentPlayer][1];
    this.saveSlots();
    this.updateDescription();
    info.resetStats();

    int i;
    // Rebuilds totals from the equipped slots after resetStats cleared them.
    for(int slot = 0; slot < 5; ++slot) {
      ItemInfo equipped = info.equipment.slots[slot];
      if (equipped != null) {
        equipped.applyBonuses();
        ItemInfo current = info.equipment.slots[slot];

        for(i = 0; i < 5; ++i) {
          info.totals[i] += (long)current.statValues[i];
        }
      }
    }

    // Clears the ids that saveSlots just wrote; the ItemInfo copies in savedSlots are kept for
    // restoreSlots.
    for(i = 0; i < 5; ++i) {
      this.slotIds[i] = -1;
      this.slotSnapshot[i] = -1;
    }

    this.viewSlots.removeAllElements();

    for(i = 0; i < allItems.size(); ++i) {
      ItemInfo item = (ItemInfo)allItems.elementAt(i);
      // The grid lists only uninitialized items whose type is the current player.
      if (!item.initialized && item.type == TerrainMidlet.myInfo.currentPlayer) {
        this.viewSlots.addElement(item);
      }
    }

    // Only the first of consecutive initialized items with the same ownerId triggers an icon
    // fetch.
    long lastOwner = -1L;

    for(i = 0; i < allItems.size(); ++i) {
      ItemInfo item = (ItemInfo)allItems.elementAt(i);
      if (item.initialized && lastOwner != item.ownerId) {
        if (item.icon == null) {
          if (Catalog.hasIcon(item.iconId)) {
            item.icon = Catalog.iconFor(item.iconId);
          }

          // The request is sent whenever the icon was null, even if Catalog supplied one.
          GameClient.getInstance().sendItemRequest((byte)0, item.ownerId, (byte)-1);
        }

        lastOwner = item.ownerId;
      }
    }

    // An equipped slot holding the same item id takes its stats from the grid entry.
    for(i = 0; i < this.viewSlots.size(); ++i) {
      ItemInfo item = (ItemInfo)this.viewSlots.elementAt(i);
      ItemInfo equipped = info.equipment.slots[item.slot];
      if (equipped != null && equipped.itemId == item.itemId) {
        equipped.clearStats();
        info.equipment.slots[item.slot].copyStatsFrom(item);
      }
    }

    // prevItems now refers to the same Vector object as viewSlots, not a copy.
    this.prevItems = this.viewSlots;
    this.refreshSlots();
    this.refreshStats();
    this.refreshSelection();
  }

  @Override
  public final void onEnter(GameScreen previous) {
    // With an empty list, selected ends at -1; currentItem checks size before indexing.
    if (this.selected < 0) {
      this.selected = 0;
    }

    if (this.selected > this.viewSlots.size() - 1) {
      this.selected = this.viewSlots.size() - 1;
    }

    if (this.currentItem() != null) {
      this.updateDescription();
    }

    super.onEnter(previous);
  }

  @Override
  public final void update9() {
    // count was set by the previous update call, so key wrapping uses that size.
    super.update9();
    if (this.viewSlots.size() != 0) {
      // Left and right wrap around the list ends, while up and down move a full row and stop at
      // the first or last item.
      if (GameCanvas.inputKey[4]) {
        GameCanvas.inputKey[4] = false;
        --this.selected;
        if (this.selected < 0) {
          this.selected = this.count - 1;
        }

        this.refreshSelection();
      }

      if (GameCanvas.inputKey[6]) {
        GameCanvas.inputKey[6] = false;
        ++this.selected;
        if (this.selected > this.count - 1) {
          this.selected = 0;
        }

        this.refreshSelection();
      }

      if (GameCanvas.inputKey[8]) {
        GameCanvas.inputKey[8] = false;
        this.selected += this.columns;
        if (this.selected > this.count - 1) {
          this.selected = this.count - 1;
        }

        this.refreshSelection();
      }

      if (GameCanvas.inputKey[2]) {
        GameCanvas.inputKey[2] = false;
        this.selected -= this.columns;
        if (this.selected < 0) {
          this.selected = 0;
        }

        this.refreshSelection();
      }

      if (GameCanvas.onTouch) {
        if (!this.dragging) {
          // The drag starts from the drawn offset, and scrollX follows the difference between
          // xTouch and yTouch.
          this.dragBase = scrollOffset;
          this.dragging = true;
        }

        scrollX = this.dragBase + (GameCanvas.xTouch - GameCanvas.yTouch);
      }

      if (GameCanvas.onClick) {
        this.dragging = false;
        // A release that moved under 10 px counts as a tap.
        if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
          if (GameCanvas.checkClick(this.centerX / 2 - 78, this.posY + 102, 72, 67)) {
            // Maps the tap to a cell. Example: 20 px cells, 3 columns and scrollX 0, with a tap 45
            // px below posY+105 and 25 px right of posX+6, give index 2*3+1 = 7.
            int rowOffset = scrollX + GameCanvas.yTouch - this.posY - 105;
            int cell = this.colWidth;
            int colOffset = GameCanvas.pointerX - this.posX - 6;
            int index = rowOffset / cell * this.columns + colOffset / cell;
            // a second tap on the selected item triggers the right command
            if (index == this.selected && this.rightCmd != null) {
              this.rightCmd.action.run();
            }

            this.selected = index;
            if (this.selected < 0) {
              this.selected = 0;
            }

            if (this.selected > this.viewSlots.size() - 1) {
              this.selected = this.viewSlots.size() - 1;
            }

            this.updateDescription();
          }

          this.refreshSelection();
        }
      }
    }

  }

  @Override
  public final void paint(Graphics g) {
    super.paint(g);
    g.setColor(16767817);
    // Three nested rectangles highlight the slot at focusIndex.
    g.drawRect(this.slotX[this.focusIndex] - 9, this.slotY[this.focusIndex] - 9, 17, 17);
    g.drawRect(this.slotX[this.focusIndex] - 10, this.slotY[this.focusIndex] - 10, 19, 19);
    g.setColor(1521982);
    g.drawRect(this.slotX[this.focusIndex] - 11, this.slotY[this.focusIndex] - 11, 21, 21);

    for(int i = 0; i < 5; ++i) {
      int y = this.slotY[i];
      int x = this.slotX[i];
      g.setColor(4156571);
      g.fillRoundRect(x - 10, y - 10, 20, 20, 4, 4);
      g.fillRect(x - 9, y - 9, 18, 18);
      ItemInfo slotItem = this.slotItems[i];
      if (slotItem != null) {
        slotItem.drawItem(g, this.slotX[i] - 8, this.slotY[i] - 8, slotItem.frame);
      } else {
        g.drawRegion(ItemIcons.emptySlotImage, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3);
      }
    }

    PlayerInfo info = TerrainMidlet.myInfo;
    byte player = info.currentPlayer;
    // VIP players are drawn with vipEquipment; frame 4 shows for three ticks out of every five,
    // then frame 5 for two.
    this.slotAvatar = TerrainMidlet.isVip[player] ? info.vipEquipment : info.equipment;
    Unit.drawType(g, player, GameCanvas.gameTick % 5 <= 2 ? 4 : 5, GameCanvas.wdith / 2 - 52, this.posY + 71, 0, this.slotAvatar);
    int gridTop = this.posY + 102;
    int gridLeft = this.centerX / 2 - 78;
    g.setColor(4156571);
    g.fillRoundRect(this.centerX / 2 - 86, this.posY + 96, 72, 67, 6, 6);
    g.setColor(4156571);
    g.drawRoundRect(this.centerX / 2 - 86, this.posY + 96, 72, 67, 6, 6);
    // The grid is clipped to a 62x60 window and shifted up by the eased scrollOffset.
    g.setClip(this.centerX / 2 - 79, this.posY + 101, 62, 60);
    g.translate(0, -scrollOffset);
    boolean hasSelection = false;
    int row = 0;
    int col = 0;
    int selX = 0;
    int selY = 0;

    for(int index = 0; index < this.viewSlots.size(); ++index) {
      ItemInfo item = (ItemInfo)this.viewSlots.elementAt(index);
      // Example: with 30 px cells and pad 5, item 3 in two columns sits at row 1, col 1, which is
      // 35 px right of and 35 px below the grid corner.
      int cellX = gridLeft + col * this.colWidth + this.pad;
      int cellY = gridTop + this.colWidth * row + this.pad;
      if (item != null) {
        // The fills are layered so that later ones cover earlier ones: equipped, then percentMode
        // 1 (VIP own item on top), expired, and stackable last.
        ItemInfo equipped = info.equipment.slots[item.slot];
        if (equipped != null && item.itemId == equipped.itemId) {
          g.setColor(4819660);
          g.fillRect(cellX, cellY, 16, 16);
        }

        if (item.percentMode == 1) {
          g.setColor(5361158);
          g.fillRect(cellX, cellY, 16, 16);
          if (TerrainMidlet.isVip[info.currentPlayer] && item.ownerId == PlayerInfo.myIndex) {
            g.setColor(5963263);
            g.fillRect(cellX, cellY, 16, 16);
          }
        }

        if (item.expiryDays == 0) {
          g.setColor(9014930);
          g.fillRect(cellX, cellY, 16, 16);
        }

        if (this.selected == index) {
          hasSelection = true;
          selX = cellX - 1;
          selY = cellY - 1;
        }

        if (item.stackable) {
          g.setColor(16777215);
          g.fillRect(cellX, cellY, 16, 16);
        }

        item.drawItem(g, cellX, cellY, item.frame);
        if (!item.initialized) {
          // Draws 3 - grade dots of 2x2 px, 4 px apart, in black on the selected cell.
          for(int dot = 0; dot < 3 - item.grade; ++dot) {
            g.setColor(index == this.selected ? 0 : 16377901);
            g.fillRect(cellX + (dot << 2), cellY, 2, 2);
          }
        }
      }

      ++col;
      if (col == this.columns) {
        ++row;
        col = 0;
      }
    }

    if (hasSelection) {
      g.setColor(16767817);
      g.drawRect(selX, selY, 18, 18);
    }

    g.setClip(0, 0, 1000, 1000);
    // Subtracting getTranslateY returns the vertical translation to zero, which undoes the grid
    // shift.
    g.translate(0, -g.getTranslateY());
    g.setColor(1521982);
    g.setClip(this.centerX / 2 - 9, this.posY + 130, 95, 60);
    g.fillRoundRect(this.centerX / 2 - 9, this.posY + 130, 95, 16, 6, 6);
    g.fillRoundRect(this.centerX / 2 - 9, this.posY + 148, 95, 16, 6, 6);
    PlayerInfo rankInfo = TerrainMidlet.myInfo;
    String rankText = Helper.formatMillis(rankInfo.rank) + Strings.levelPrefix() + "-" + rankInfo.rankSub + Strings.levelSuffix();
    int rankWidth = Fonts.titleFont.textWidth(rankText);
    // texts wider than the box scroll back and forth
    if (rankWidth > 85) {
      // Texts measuring over 85 px are scrolled through advanceScroll.
      advanceScroll(this.nameScroll, rankWidth - 80);
    }

    Fonts.smallFont.drawText(g, rankText, this.nameX + this.nameScroll.x, this.posY + 131, 0);
    int nameLeft = this.centerX / 2 - 4;
    int nameTop = this.posY + 149;
    int nameWidth = Fonts.titleFont.textWidth(this.nameText);
    if (nameWidth > 85) {
      advanceScroll(this.subScroll, nameWidth - 80);
    }

    Fonts.normalFont.drawText(g, this.nameText, nameLeft + this.nameOffset + this.subScroll.x, nameTop, 0);
    g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
    this.drawStats(g);
    this.drawSprite(g);
  }

  @Override
  public final void update() {
    super.update();
    this.count = this.viewSlots.size();
    // ease the scroll offset toward its target in 1/16 steps
    if (scrollOffset != scrollX) {
      // Moves about a quarter of the remaining distance per frame. Example: target 40 from 0 moves
      // 160>>4 = 10, then 120>>4 = 7 with 8 carried in scrollFrac.
      scrollDelta = (scrollX - scrollOffset) << 2;
      int step = scrollFrac + scrollDelta;
      scrollOffset += step >> 4;
      scrollFrac = step & 15;
    }

    // pageCount is the number of grid rows, count/columns rounded up.
    int rowCount = this.count / this.columns;
    this.pageCount = rowCount;
    if (this.count % this.columns != 0) {
      this.pageCount = rowCount + 1;
    }

    // With fewer rows than the window holds, maxScroll is negative; the checks against 0 come
    // after it, so both offsets end at 0. Example: 4 items, 3 columns and 20 px cells give
    // maxScroll -20, which is then clamped to 0.
    int maxScroll = this.pageCount * this.colWidth - 60;
    if (scrollOffset > maxScroll) {
      scrollOffset = maxScroll;
    }

    if (scrollOffset < 0) {
      scrollOffset = 0;
    }

    if (scrollX > maxScroll) {
      scrollX = maxScroll;
    }

    if (scrollX < 0) {
      scrollX = 0;
    }

    this.rightCmd = this.selectCmd;
    this.leftCmd = this.backCmd;
    PlayerInfo info = TerrainMidlet.myInfo;
    PlayerInfo.myIndex = info.unlocks[info.currentPlayer][1];
  }

  /**
   * Finds the first grid entry matching id, by itemId for uninitialized items and by ownerId for
   * initialized ones. It lowers useLimit by amount and removes the entry once it reaches zero or
   * below; only that first match is changed.
   */
  public final void reduceDuration(int id, long amount) {
    for(int i = 0; i < this.viewSlots.size(); ++i) {
      ItemInfo item = (ItemInfo)this.viewSlots.elementAt(i);
      if (!item.initialized) {
        if (item.itemId != id) {
          continue;
        }

        item.useLimit -= amount;
        if (item.useLimit > 0L) {
          return;
        }

        item.useLimit = 0L;
        this.viewSlots.removeElement(item);
        return;
      }

      if (item.ownerId != id) {
        continue;
      }

      item.useLimit -= amount;
      if (item.useLimit > 0L) {
        return;
      }

      item.useLimit = 0L;
      this.viewSlots.removeElement(item);
      return;
    }

  }

  /**
   * Sets the icon on every initialized item with this ownerId, in both allItems and viewSlots.
   */
  public final void setGroupIcon(long ownerId, Image icon) {
    int i;
    for(i = 0; i < allItems.size(); ++i) {
      ItemInfo item = (ItemInfo)allItems.elementAt(i);
      if (item.initialized && item.ownerId == ownerId) {
        item.icon = icon;
      }
    }

    for(i = 0; i < this.viewSlots.size(); ++i) {
      ItemInfo item = (ItemInfo)this.viewSlots.elementAt(i);
      if (item.initialized && item.ownerId == ownerId) {
        item.icon = icon;
      }
    }

  }

  public final ItemInfo currentItem() {
    // Relies on selected being a valid index whenever the list is non-empty.
    return this.viewSlots.size() != 0 ? (ItemInfo)this.viewSlots.elementAt(this.selected) : null;
  }

  /**
   * Copies each saved slot back into the existing equipment objects. Any exception is swallowed,
   * and the viewSlots assignment is then skipped.
   */
  public final void restoreSlots() {
    try {
      PlayerInfo info = TerrainMidlet.myInfo;

      for(int i = 0; i < this.savedSlots.length; ++i) {
        ItemInfo saved = this.savedSlots[i];
        if (saved != null) {
          info.equipment.slots[i].copyFrom(saved);
        }
      }

      this.viewSlots = this.prevItems;
    } catch (Exception e) {
      ;
    }

  }

  /**
   * For each equipped slot, records its item id, stores its ownerId in slotLevels for
   * renewSelected, and keeps a separate ItemInfo copy. An empty slot gets id -1, and any earlier
   * savedSlots entry for it stays in place.
   */
  public final void saveSlots() {
    PlayerInfo info = TerrainMidlet.myInfo;

    for(int i = 0; i < 5; ++i) {
      ItemInfo equipped = info.equipment.slots[i];
      if (equipped != null) {
        this.slotSnapshot[i] = (short)equipped.itemId;
        info.slotLevels[info.currentPlayer][i] = equipped.ownerId;
        this.savedSlots[i] = new ItemInfo();
        this.savedSlots[i].copyFrom(info.equipment.slots[i]);
      } else {
        this.slotSnapshot[i] = -1;
      }

      this.slotIds[i] = this.slotSnapshot[i];
    }

  }

  /**
   * Resets description and nameOffset first; nameText is only replaced when an item is selected.
   * Initialized items show their own description, others a text built from their base stats.
   */
  public final void updateDescription() {
    this.nameOffset = -1;
    this.description = "";
    ItemInfo item = this.currentItem();
    if (item != null) {
      this.nameX = this.centerX / 2 - 4;
      this.nameText = item.name;
      this.description = item.initialized ? item.description : item.describeBaseStats();
      Fonts.titleFont.textWidth(this.nameText);
    }

  }
}
