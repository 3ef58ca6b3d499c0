/*
 * Runs the equipment shop panel: a scrollable grid of the current character's non-stackable items,
 * five loadout slots, an animated unit preview and a stat panel comparing the selected item with
 * the one equipped in its slot. enter() builds the visible list from the shared static pool, backs
 * up the loadout and computes stats. update2() and update() then move the selection and ease the
 * grid scroll each frame, and paint() draws the result. Equipping through useSelected() writes
 * into TerrainMidlet.myInfo's loadout directly. exitShop() later copies the backed-up slots back
 * through saveState().
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.StatB2;

public final class ShopScreen extends SlidePanel
{
	public static ShopScreen instance;
	public static Image backgroundImage;
	// target scroll position of the item grid
	private static int scrollX;
	// drawn scroll position, eased towards scrollX
	private static int scrollOffset;
	/**
	 * Sub-step remainder, in 1/16 pixel units, carried between update() frames so slow scrolling
	 * still advances.
	 */
	private static int scrollFraction;
	/**
	 * Difference between target and drawn scroll times four, recomputed each frame the two differ.
	 */
	private static int scrollSpeed;
	/**
	 * Shared pool of owned items across all characters; each enter() filters it into
	 * $visibleItems.
	 */
	public static Vector $allItems = new Vector();
	/**
	 * Copy of the visible list size taken in update(); key navigation in update2() wraps and
	 * clamps against it.
	 */
	private int itemCount;
	/**
	 * Index of the selected item in $visibleItems; the grid position is currentPos / unitSize rows
	 * down and currentPos % unitSize columns across.
	 */
	private int currentPos;
	private int rowCount;
	private int selectedSlot;
	private int posX;
	/**
	 * Maps grid slot positions to item slot numbers; with the identity values shown, useSelected()
	 * writes to $currentIndex[item.slot].
	 */
	private byte[] slotIndex = new byte[]
	{
		0, 1, 2, 3, 4
	};
	/**
	 * Per-slot level of the item chosen in this visit, or -1; reset by enter() and set by
	 * useSelected().
	 */
	int[] $currentIndex = new int[5];
	public Vector $visibleItems = new Vector();
	/**
	 * Per-slot level of the item equipped when backupSlots() ran, or -1 for an empty slot.
	 */
	public short[] currentIndex = new short[5];
	/**
	 * Holds the list that saveState() puts back into $visibleItems.
	 */
	private Vector savedVisible = new Vector();
	/**
	 * Copies of the loadout items taken in backupSlots(); saveState() copies them back into the
	 * loadout on exit.
	 */
	private ItemData[] preSlots = new ItemData[5];
	private int width = GameCanvas.wdith;
	/**
	 * Effective stat values filled by computeStats() and printed in the first column of
	 * $drawItem().
	 */
	private long[] statBonuses = new long[5];
	private int plusPos = -1;
	private String message = "";
	private String name = "";
	/**
	 * Scroller state for the time text (xPos offset, yPos step of ±1), driven by bounceScroller().
	 */
	private IntBox intBox1 = new IntBox( 0, 1 );
	private IntBox intBox2 = new IntBox( 0, 1 );
	private ItemData[] slotItems = new ItemData[5];
	private Loadout loadout = null;
	/**
	 * scrollOffset captured when a touch drag starts; the drag moves scrollX relative to it.
	 */
	private int touchStartScroll = 0;
	private boolean wasTouch = false;
	/**
	 * X centres of the five loadout slot frames; $offsetsY holds the matching Y centres.
	 */
	private int[] $offsets;
	private int[] $offsetsY;
	private MenuCommand cmd1;
	private MenuCommand cmd2;
	/**
	 * Grid cell size in pixels; unitSize is the number of cells per row; padding insets each icon
	 * within its cell.
	 */
	private int size;
	private int unitSize;
	private int padding;

	public ShopScreen()
	{
		super();
		this.panelX = GameCanvas.wdith / 2 - 75;
		// Vertical centre of the area above the bottom bar; the slot positions below are laid out
		// around it.
		int constA = ( GameCanvas.hieght - BaseScreen.barHeight ) / 2;
		this.offsetY = constA - 85;
		this.panelHeight = 150;
		this.panelWidth = 170;
		int centerX = this.width / 2;
		this.$offsets = new int[]
		{
			centerX - 52, centerX - 77, centerX - 27,
				centerX - 37, centerX - 67
		};
		int constC = constA - 30;
		this.$offsetsY = new int[]
		{
			constA - 52, constC, constC, constA - 2, constA - 2
		};
		this.cmd1 = new MenuCommand( "Menu", new MenuAction( this ) );
		super.cmd1 = this.cmd1;
		this.cmd2 = new MenuCommand( Strings.selectText(), new EndTurnAction( this ) );
		super.cmd2 = this.cmd2;
		super.cmd3 = new MenuCommand( Strings.confirmText(),
			new ConfirmSaveCommand( this ) );
		super.title = Strings.titleText();
		super.baseY = 4;
		this.layout();
		// Touch screens get larger cells, 30 px with 2 per row; key devices get 20 px cells with 3
		// per row, so the 60 px view shows two or three rows.
		if( GameCanvas.isTouch )
		{
			this.size = 30;
			this.unitSize = 2;
			this.padding = 5;
		}
		else
		{
			this.size = 20;
			this.unitSize = 3;
			this.padding = 0;
		}
	}

	/**
	 * Draws the level and experience text, then five stat rows 18 px apart. Each row has its icon
	 * and three columns: effective value, base bonus difference and percent difference against the
	 * equipped item.
	 */
	private void $drawItem( Graphics g )
	{
		Fonts.headerFont.drawString( g, "Level: " + TerrainMidlet.myInfo.level,
			this.width / 2 + 24, this.offsetY + 22, 3 );
		Fonts.headerFont.drawString( g, TerrainMidlet.myInfo.expPercent + "%",
			this.width / 2 + 75, this.offsetY + 22, 3 );
		for( int i = 0; i < 5; ++i )
		{
			g.drawRegion( Sprites.statIcons, 0, i << 4, 16, 16, 0, this.width / 2 - 1,
				this.offsetY + 46 + i * 18, 3 );
			g.u( 0x24496D );
			g.l( GameCanvas.wdith / 2 + 9, this.offsetY + 38 + i * 18, 35, 16 );
			g.l( GameCanvas.wdith / 2 + 46, this.offsetY + 38 + i * 18, 18, 16 );
			g.l( GameCanvas.wdith / 2 + 66, this.offsetY + 38 + i * 18, 19, 16 );
			PlayerInfo p = TerrainMidlet.myInfo;
			// Differences are printed without sign; the trend code chosen in applySelection()
			// picks the font instead.
			String s1 = String.valueOf( Math.abs( p.bonusDiff[i] ) );
			String s2 = String.valueOf( Math.abs( p.percentDiff[i] ) );
			String s3 = String.valueOf( this.statBonuses[i] );
			Fonts.plainFont.drawString( g, s3, this.width / 2 + 26,
				this.offsetY + 39 + i * 18, 3 );
			// 0 = unchanged, 1 = better, 2 = worse
			if( p.bonusTrend[i] == 0 )
				Fonts.plainFont.drawString( g, s1, this.width / 2 + 56,
					this.offsetY + 39 + i * 18, 3 );
			if( p.bonusTrend[i] == 2 )
				Fonts.negativeFont.drawString( g, s1, this.width / 2 + 56,
					this.offsetY + 39 + i * 18, 3 );
			if( p.bonusTrend[i] == 1 )
				Fonts.positiveFont.drawString( g, s1, this.width / 2 + 56,
					this.offsetY + 39 + i * 18, 3 );
			if( p.percentTrend[i] == 0 )
				Fonts.plainFont.drawString( g, s2, this.width / 2 + 75,
					this.offsetY + 39 + i * 18, 3 );
			if( p.percentTrend[i] == 2 )
				Fonts.negativeFont.drawString( g, s2, this.width / 2 + 75,
					this.offsetY + 39 + i * 18, 3 );
			if( p.percentTrend[i] == 1 )
				Fonts.positiveFont.drawString( g, s2, this.width / 2 + 75,
					this.offsetY + 39 + i * 18, 3 );
		}
	}

	/**
	 * Rebuilds the five displayed slot items from the loadout. A slot that is empty, or whose item
	 * has level -1, is built with class -1.
	 */
	private void refreshSlots()
	{
		for( int i = 0; i < 5; ++i )
		{
			PlayerInfo pi = TerrainMidlet.myInfo;
			ItemData item = pi.loadout.items[i];
			byte s = -1;
			if( item != null && item.level != -1 )
				s = (byte)item.classId;
			this.slotItems[i] = Loadout.createItem( pi.characterIndex, (byte)i, (short)s );
		}
	}

	/**
	 * Compares the selected item with the item in the same loadout slot, storing per-stat
	 * differences and trend codes (0 equal, 1 better, 2 worse) in myInfo for $drawItem(). It then
	 * scrolls the grid so the selected row is visible.
	 */
	private void applySelection()
	{
		long[] $baseBonuses;
		long[] $percentBonuses;
		if( this.$visibleItems.size() != 0 )
		{
			ItemData item = this.getSelectedItem();
			PlayerInfo p = TerrainMidlet.myInfo;
			if( item != null )
			{
				ItemData itemOnSlot = p.loadout.items[item.slot];
				// Stackable items and kind 1 items are compared with themselves, so every
				// difference and trend comes out 0.
				if( item.isStackable || item.kind == 1 )
					itemOnSlot = item;
				$baseBonuses = item.bonus;
				$percentBonuses = item.percentBonus;
				long[] $slotBase;
				long[] $slotPct;
				if( itemOnSlot != null )
				{
					$slotBase = itemOnSlot.bonus;
					$slotPct = itemOnSlot.percentBonus;
				}
				else
				{
					$slotBase = null;
					$slotPct = null;
				}
				for( int i = 0; i < 5; ++i )
				{
					long base = $baseBonuses[i];
					long pct = $percentBonuses[i];
					long slotBase;
					long slotPct;
					if( itemOnSlot != null )
					{
						slotBase = $slotBase[i];
						slotPct = $slotPct[i];
					}
					else
					{
						slotBase = 0;
						slotPct = 0;
					}
					if( itemOnSlot != null )
					{
						p.bonusDiff[i] = base - slotBase;
						p.percentDiff[i] = pct - slotPct;
					}
					else
					{
						// An empty slot is replaced by a new ItemData that serves as a zero
						// baseline; from the next stat on, itemOnSlot is non-null, so the first
						// branch compares against this item.
						itemOnSlot = new ItemData();
						for( int k = 0; k < 5; ++k )
						{
							itemOnSlot.bonus[i] = 0;
							itemOnSlot.percentBonus[i] = 0;
						}
						$slotBase = itemOnSlot.bonus;
						p.bonusDiff[i] = base - $slotBase[i];
						$slotPct = itemOnSlot.percentBonus;
						p.percentDiff[i] = pct - $slotPct[i];
					}
					if( p.bonusDiff[i] == 0 )
						p.bonusTrend[i] = 0;
					else
						if( p.bonusDiff[i] > 0 )
							p.bonusTrend[i] = 1;
						else
							p.bonusTrend[i] = 2;
					if( p.percentDiff[i] == 0 )
						p.percentTrend[i] = 0;
					else
						if( p.percentDiff[i] > 0 )
							p.percentTrend[i] = 1;
						else
							p.percentTrend[i] = 2;
				}
				this.updateLabels();
				// Restarts the name scroller for the newly selected item.
				this.intBox2.xPos = -1;
			}
		}
		// keep the selected row inside the 60 pixel high list view
		int rowPos = this.currentPos / this.unitSize * this.size;
		// With size 20 and unitSize 3, currentPos 9 gives rowPos 60; if scrollX is 0 then 60+20 >
		// 60, so scrollX becomes 60-60+20 = 20, bringing the row to the bottom edge.
		if( rowPos < ShopScreen.scrollX )
		{
			ShopScreen.scrollX = rowPos;
		}
		else
		{
			if( rowPos + this.size > ShopScreen.scrollX + 60 )
			{
				rowPos = rowPos - 60 + this.size;
				ShopScreen.scrollX = rowPos;
			}
		}
	}

	/**
	 * Advances the offset in xPos by the step in yPos. Moving left, it turns once |xPos| exceeds
	 * max; moving right, it turns once xPos passes 5. With max 20 the text drifts from 5 to -21
	 * and back.
	 */
	private static IntBox bounceScroller( IntBox b, int max )
	{
		b.xPos += b.yPos;
		if( b.yPos == -1 && Math.abs( b.xPos ) > max )
			b.yPos = -b.yPos;
		if( b.yPos == 1 && b.xPos > 5 )
			b.yPos = -b.yPos;
		return b;
	}

	/**
	 * Appends without merging, unlike addItem().
	 */
	public static void addToPool( ItemData item )
	{
		ShopScreen.$allItems.addElement( item );
	}

	/**
	 * A stackable item whose class is already pooled is merged into the first such entry instead
	 * of being added. With check false the count grows by one; with check true it grows by
	 * newItem.countA. Other items get a cached icon or an icon request and go to the front of the
	 * pool.
	 */
	public static void addItem( ItemData newItem, boolean check )
	{
		for( int i = 0; i < ShopScreen.$allItems.size(); ++i )
		{
			ItemData old = (ItemData)ShopScreen.$allItems.elementAt( i );
			if( old.isStackable && old.classId == newItem.classId )
			{
				if( !check )
				{
					++old.countA;
					return;
				}
				old.countA += newItem.countA;
				return;
			}
		}
		if( ItemDatabase.hasIcon( newItem.iconId ) )
			newItem.icon = ItemDatabase.getIcon( newItem.iconId );
		else
			Engine.getInstance().requestIcon( (byte)0, newItem.classId, (byte)( -1 ) );
		ShopScreen.$allItems.insertElementAt( newItem, 0 );
	}

	public static void setAllItems( Vector v )
	{
		ShopScreen.$allItems = v;
	}

	/**
	 * Matches on level, the same field the screen uses to tell whether a listed item is the one
	 * equipped in its slot; returns null when nothing matches.
	 */
	public final ItemData findItem( int index )
	{
		for( int i = 0; i < this.$visibleItems.size(); ++i )
		{
			ItemData $item = (ItemData)this.$visibleItems.elementAt( i );
			if( $item.level == index )
				return $item;
		}
		return null;
	}

	/**
	 * Inserted at the front of both the pool and the visible list, so the new item shows first in
	 * the grid.
	 */
	public final void addVisible( ItemData item )
	{
		ShopScreen.$allItems.insertElementAt( item, 0 );
		this.$visibleItems.insertElementAt( item, 0 );
	}

	/**
	 * Marks the panel as sliding out and restores the loadout saved on entry.
	 */
	public final void exitShop()
	{
		super.slidingOut = true;
		GameCanvas.clean();
		this.saveState();
	}

	/**
	 * Guards run in order: empty list, no selection, stackable, expired (remainingTime 0, shown as
	 * a dialog). Kind 1 items only send a toggle to the engine. Other items need the required
	 * level, are ignored if their level is already equipped, and are then copied into their
	 * loadout slot, after which slots and stats are recomputed.
	 */
	public final void useSelected()
	{
		if( this.$visibleItems.size() == 0 )
			return;
		if( this.getSelectedItem() == null )
			return;
		if( this.getSelectedItem().isStackable )
			return;
		if( this.getSelectedItem().remainingTime == 0 )
		{
			GameCanvas.sendDialog(
				"Trang bị đã hết hạn sử dụng, vui lòng gia hạn thêm." );
			return;
		}
		PlayerInfo em = TerrainMidlet.myInfo;
		ItemData item = this.getSelectedItem();
		if( item.kind == 1 )
		{
			// For a kind 1 item whose class is not myIndex, toggle code 1 is sent and the local
			// enabled flag is left as it is.
			if( item.classId != PlayerInfo.myIndex )
			{
				Engine.getInstance().sendToggle( (byte)1, item.level );
				return;
			}
			if( TerrainMidlet.isVip[em.characterIndex] )
				Engine.getInstance().sendToggle( (byte)0, item.level );
			else
				Engine.getInstance().sendToggle( (byte)1, item.level );
			item.enabled = !item.enabled;
			return;
		}
		if( item.requiredLevel > em.level )
		{
			GameCanvas.sendDialog(
				Strings.levelRequiredPrefix() + item.requiredLevel + Strings.levelRequiredSuffix() );
			return;
		}
		for( int i = 0; i < 5; ++i )
		{
			ItemData ex = em.loadout.items[i];
			if( ex != null && item.level == ex.level )
				return;
		}
		for( int i = 0; i < this.slotIndex.length; ++i )
			if( item.slot == this.slotIndex[i] )
				this.$currentIndex[i] = item.level;
		// The slot is reset from the stored equipped id before the selected item's data is copied
		// over it.
		Loadout.restoreSlot( em.characterIndex, item.slot, em.equippedIds[em.characterIndex][item.slot] );
		em.refreshLoadout();
		ItemData curSlot = this.getSelectedItem();
		if( curSlot != null )
		{
			// The loadout entry may be null after the refresh, so it is created before copyFrom is
			// called.
			if( em.loadout.items[curSlot.slot] == null )
				em.loadout.items[curSlot.slot] = Loadout.createItem( curSlot.characterIndex,
					curSlot.slot, curSlot.classId );
			em.loadout.items[curSlot.slot].copyFrom( curSlot );
		}
		this.refreshSlots();
		this.refreshStats();
	}

	public final void showDescription()
	{
		GameCanvas.sendDialog( this.message );
	}

	public final void refreshStats()
	{
		this.computeStats();
	}

	/**
	 * Sums bonus and percent bonus from every loadout item, plus the listed item whose class
	 * equals myIndex when the character is VIP. It then derives five effective stats with integer
	 * arithmetic. For example, stat 0 with base 5, bonus 2 and 10% gives 50+1000+20 = 1070, plus
	 * 1005*10/100 = 100, for 1170.
	 */
	public void computeStats()
	{
		PlayerInfo em = TerrainMidlet.myInfo;
		long[] $baseBonuses = new long[5];
		long[] $percentBonuses = new long[5];
		ItemData vipItem = null;
		if( TerrainMidlet.isVip[TerrainMidlet.myInfo.characterIndex] )
		{
			for( int i = 0; i < this.$visibleItems.size(); ++i )
			{
				ItemData vip =
					(ItemData)this.$visibleItems.elementAt( i );
				if( vip.classId == PlayerInfo.myIndex )
				{
					vipItem = vip;
					break;
				}
			}
		}
		for( int k = 0; k < 5; ++k )
		{
			ItemData carried = em.loadout.items[k];
			if( carried != null )
			{
				for( int i = 0; i < 5; ++i )
				{
					$baseBonuses[i] += carried.bonus[i];
					$percentBonuses[i] += carried.percentBonus[i];
				}
			}
		}
		if( vipItem != null )
		{
			for( int i = 0; i < 5; ++i )
			{
				$baseBonuses[i] += vipItem.bonus[i];
				$percentBonuses[i] += vipItem.percentBonus[i];
			}
		}
		long[] $effectiveStats = this.statBonuses;
		long[] $baseStats = em.baseStats;
		StatB2.save( $baseBonuses, $percentBonuses, $baseStats );
		$effectiveStats[0] = $baseStats[0] * 10 + 1000 + $baseBonuses[0] * 10;
		$effectiveStats[0] = $effectiveStats[0] + ( $baseStats[0] + 1000 ) * $percentBonuses[0] / 100;
		Loadout unit = Loadout.forCharacter( em.characterIndex );
		long attackBase = unit.baseDamage;
		// Attack scales the character's base damage. With baseDamage 100, bonus plus base 30 and
		// 0% the result is 100*(10+100)/100 = 110; the /3 truncates, so 31 would give the same.
		$effectiveStats[1] = attackBase * ( ( $baseBonuses[1] + $baseStats[1] ) / 3
			+ 100 + $percentBonuses[1] ) / 100;
		// Stats 2 to 4 are (bonus+base)*10, raised by their percent. For example 12 gives 120, and
		// at 25% that is 120+30 = 150.
		$effectiveStats[2] = ( $baseBonuses[2] + $baseStats[2] ) * 10;
		long constG = $effectiveStats[2];
		$effectiveStats[2] = constG + $percentBonuses[2] * constG / 100;
		$effectiveStats[3] = ( $baseBonuses[3] + $baseStats[3] ) * 10;
		long constH = $effectiveStats[3];
		$effectiveStats[3] = constH + $percentBonuses[3] * constH / 100;
		$effectiveStats[4] = ( $baseBonuses[4] + $baseStats[4] ) * 10;
		long constI = $effectiveStats[4];
		$effectiveStats[4] = constI + $percentBonuses[4] * constI / 100;
		StatB2.fix( $effectiveStats );
	}

	/**
	 * Entry sequence: reset the selection, back up the loadout, recompute equipStats from
	 * refreshed loadout items and rebuild the visible list from the pool. Stackable icons are
	 * requested, equipped entries are relinked to their list items, and slots, stats and selection
	 * comparison are refreshed. The grid and stat panel depend on this running before the screen
	 * is shown.
	 */
	public final void enter()
	{
		super.slidingOut = false;
		this.currentPos = 0;
		PlayerInfo em = TerrainMidlet.myInfo;
		PlayerInfo.myIndex = em.specialIds[em.characterIndex][1];
		this.backupSlots();
		this.updateLabels();
		em.resetEquipStats();
		for( int i2 = 0; i2 < 5; ++i2 )
		{
			ItemData ex = em.loadout.items[i2];
			if( ex != null )
			{
				ex.refresh();
				ItemData newItem = em.loadout.items[i2];
				for( int i = 0; i < 5; ++i )
					em.equipStats[i] += newItem.stats[i];
			}
		}
		for( int k = 0; k < 5; ++k )
			this.$currentIndex[k] = this.currentIndex[k] = -1;
		this.$visibleItems.removeAllElements();
		for( int i3 = 0; i3 < ShopScreen.$allItems.size(); ++i3 )
		{
			ItemData $item = (ItemData)ShopScreen.$allItems.elementAt( i3 );
			// Only non-stackable items belonging to the current character are listed; stackables
			// stay in the pool only.
			if( !$item.isStackable )
				if( $item.characterIndex == TerrainMidlet.myInfo.characterIndex )
					this.$visibleItems.addElement( $item );
		}
		// request icons of stackable items, once per class id run
		long prevCls = -1;
		for( int i3 = 0; i3 < ShopScreen.$allItems.size(); ++i3 )
		{
			ItemData $item = (ItemData)ShopScreen.$allItems.elementAt( i3 );
			if( $item.isStackable )
				if( prevCls != $item.classId )
				{
					if( $item.icon == null )
					{
						if( ItemDatabase.hasIcon( $item.iconId ) )
							$item.icon = ItemDatabase.getIcon( $item.iconId );
						Engine.getInstance().requestIcon( (byte)0, $item.classId, (byte)( -1 ) );
					}
					prevCls = $item.classId;
				}
		}
		for( int i3 = 0; i3 < this.$visibleItems.size(); ++i3 )
		{
			ItemData $item = (ItemData)this.$visibleItems.elementAt( i3 );
			ItemData existing = em.loadout.items[$item.slot];
			if( existing == null )
				continue;
			// A loadout entry whose level matches a listed item is cleared and attached to that
			// list item.
			if( existing.level == $item.level )
			{
				existing.clear();
				em.loadout.items[$item.slot].attach( $item );
			}
		}
		// savedVisible refers to the same Vector object, so later changes to the list also show
		// through it.
		this.savedVisible = this.$visibleItems;
		this.refreshSlots();
		this.refreshStats();
		this.applySelection();
	}

	@Override
	public final void onEnter( BaseScreen old )
	{
		// On an empty list the second clamp leaves currentPos at -1; getSelectedItem() checks the
		// size first, so it returns null.
		if( this.currentPos < 0 )
			this.currentPos = 0;
		if( this.currentPos > this.$visibleItems.size() - 1 )
			this.currentPos = this.$visibleItems.size() - 1;
		if( this.getSelectedItem() != null )
			this.updateLabels();
		super.onEnter( old );
	}

	@Override
	public final void update2()
	{
		super.update2();
		if( this.$visibleItems.size() == 0 )
			return;
		// Keys 4 and 6 step by one and wrap around the list; keys 8 and 2 step a whole row and
		// clamp at the ends.
		if( GameCanvas.inputKey[4] )
		{
			GameCanvas.inputKey[4] = false;
			--this.currentPos;
			if( this.currentPos < 0 )
				this.currentPos = this.itemCount - 1;
			this.applySelection();
		}
		if( GameCanvas.inputKey[6] )
		{
			GameCanvas.inputKey[6] = false;
			++this.currentPos;
			if( this.currentPos > this.itemCount - 1 )
				this.currentPos = 0;
			this.applySelection();
		}
		if( GameCanvas.inputKey[8] )
		{
			GameCanvas.inputKey[8] = false;
			this.currentPos += this.unitSize;
			if( this.currentPos > this.itemCount - 1 )
				this.currentPos = this.itemCount - 1;
			this.applySelection();
		}
		if( GameCanvas.inputKey[2] )
		{
			GameCanvas.inputKey[2] = false;
			this.currentPos -= this.unitSize;
			if( this.currentPos < 0 )
				this.currentPos = 0;
			this.applySelection();
		}
		if( GameCanvas.onTouch )
		{
			if( !this.wasTouch )
			{
				this.touchStartScroll = ShopScreen.scrollOffset;
				this.wasTouch = true;
			}
			// While touching, the target scroll follows the difference between GameCanvas.xTouch
			// and yTouch, counted from where the drag began.
			ShopScreen.scrollX = this.touchStartScroll
				+ ( GameCanvas.xTouch - GameCanvas.yTouch );
		}
		if( GameCanvas.onClick )
		{
			this.wasTouch = false;
			// A movement under 10 pixels counts as a tap rather than a drag.
			if( Math.abs( GameCanvas.xTouch - GameCanvas.yTouch ) < 10 )
			{
				if( GameCanvas.checkClick(
					this.width / 2 - 78, this.offsetY + 102, 72, 67 ) )
				{
					// Converts the tap to a grid index. With size 20, unitSize 3 and scrollX 20, a
					// tap 145 px below offsetY gives cy 60, which is row 3, or index 9; a column
					// offset of 46 px adds 40/20 = 2, giving 11.
					int cy = ShopScreen.scrollX + GameCanvas.yTouch - this.offsetY
						- 105;
					int cx = cy / this.size * this.unitSize
						+ ( GameCanvas.clickX - this.panelX - 6 ) / this.size;
					// tapping the selected item again triggers its command
					if( cx == this.currentPos )
						if( super.cmd2 != null )
							super.cmd2.action.run();
					this.currentPos = cx;
					if( this.currentPos < 0 )
						this.currentPos = 0;
					if( this.currentPos > this.$visibleItems.size() - 1 )
						this.currentPos = this.$visibleItems.size() - 1;
					this.updateLabels();
				}
				this.applySelection();
			}
		}
	}

	@Override
	public final void paint( Graphics g )
	{
		// The selected slot gets a frame around it, built from three nested squares of 17, 19 and
		// 21 px.
		super.paint( g );
		g.u( 0xFFDB49 );
		g.f( this.$offsets[this.selectedSlot] - 9,
			this.$offsetsY[this.selectedSlot] - 9, 17, 17 );
		g.f( this.$offsets[this.selectedSlot] - 10,
			this.$offsetsY[this.selectedSlot] - 10, 19, 19 );
		g.u( 0x17393E );
		g.f( this.$offsets[this.selectedSlot] - 11,
			this.$offsetsY[this.selectedSlot] - 11, 21, 21 );
		for( int i = 0; i < 5; ++i )
		{
			int cy = this.$offsetsY[i];
			int cx = this.$offsets[i];
			g.u( 0x3F6C9B );
			g.m( cx - 10, cy - 10, 20, 20, 4, 4 );
			g.l( cx - 9, cy - 9, 18, 18 );
			if( this.slotItems[i] != null )
				this.slotItems[i].draw( g, this.$offsets[i] - 8,
					this.$offsetsY[i] - 8, this.slotItems[i].iconFrame );
			else
				g.drawRegion( DataRegistry.itemImage, 0, 0, 16,
					16, 0, this.$offsets[i],
					this.$offsetsY[i], 3 );
		}
		PlayerInfo info = TerrainMidlet.myInfo;
		this.loadout = TerrainMidlet.isVip[info.characterIndex]
			? info.vipLoadout : info.loadout;
		// Animation frame 4 is used for ticks 0 to 2 of every 5 and frame 5 for ticks 3 and 4.
		Artillery.drawUnit( g, info.characterIndex,
			GameCanvas.gameTick % 5 <= 2 ? 4 : 5,
			GameCanvas.wdith / 2 - 52, this.offsetY + 71,
			0, this.loadout );
		int py = this.offsetY + 102;
		int px = this.width / 2 - 78;
		g.u( 0x3F6C9B );
		g.m( this.width / 2 - 86, this.offsetY + 96,
			72, 67, 6, 6 );
		g.u( 0x3F6C9B );
		g.h( this.width / 2 - 86, this.offsetY + 96,
			72, 67, 6, 6 );
		g.t( this.width / 2 - 79,
			this.offsetY + 101, 62, 60 );
		// Grid content is shifted up by the eased scrollOffset, not by the target scrollX.
		g.translate( 0, -ShopScreen.scrollOffset );
		int hx = 0;
		int hy = 0;
		boolean hasHighlight = false;
		// j is the column and k the row; j wraps at unitSize. Item state adds backgrounds in this
		// order: equipped in its slot, kind 1, kind 1 matching myIndex for VIP, expired,
		// highlighted.
		for( int j = 0, k = 0, i = 0; i < this.$visibleItems.size(); ++i )
		{
			ItemData item = (ItemData)this.$visibleItems.elementAt( i );
			int x = px + j * this.size + this.padding;
			int y = py + k * this.size + this.padding;
			if( item != null )
			{
				ItemData cur = info.loadout.items[item.slot];
				if( cur != null )
					if( item.level == cur.level )
					{
						g.u( 0x498ACC );
						g.l( x, y, 16, 16 );
					}
				if( item.kind == 1 )
				{
					g.u( 0x51CE06 );
					g.l( x, y, 16, 16 );
					if( TerrainMidlet.isVip[info.characterIndex] )
						if( item.classId == PlayerInfo.myIndex )
						{
							g.u( 0x5AFDFF );
							g.l( x, y, 16, 16 );
						}
				}
				if( item.remainingTime == 0 )
				{
					g.u( 0x898E92 );
					g.l( x, y, 16, 16 );
				}
				if( this.currentPos == i )
				{
					hx = x - 1;
					hy = y - 1;
					hasHighlight = true;
				}
				if( item.highlighted )
				{
					g.u( 0xFFFFFF );
					g.l( x, y, 16, 16 );
				}
				item.draw( g, x, y, item.iconFrame );
				// Draws 3 - usedSlots small pips 4 px apart along the icon's top edge, in a
				// different colour on the selected cell.
				if( !item.isStackable )
					for( int ii = 0; ii < 3 - item.usedSlots; ++ii )
					{
						g.u( i != this.currentPos
							? 0xF9E82D : 0x000000 );
						g.l( x + ( ii << 2 ), y, 2, 2 );
					}
			}
			++j;
			if( j == this.unitSize )
			{
				j = 0;
				++k;
			}
		}
		if( hasHighlight )
		{
			g.u( 0xFFDB49 );
			g.f( hx, hy, 18, 18 );
		}
		g.t( 0, 0, 1000, 1000 );
		g.translate( 0, -g.s() );
		g.u( 0x17393E );
		g.t( this.width / 2 - 9, this.offsetY + 130, 95, 60 );
		g.m( this.width / 2 - 9, this.offsetY + 130, 95, 16, 6, 6 );
		g.m( this.width / 2 - 9, this.offsetY + 148, 95, 16, 6, 6 );
		PlayerInfo em2 = TerrainMidlet.myInfo;
		String s = Utils.formatMillis( em2.time ) + Strings.infoSeparator() + "-"
			+ em2.period + Strings.infoSuffix();
		// texts wider than the box scroll back and forth
		int n = Fonts.headerFont.getWidth( s );
		// Text wider than 85 px bounces over its width minus 80.
		if( n > 85 )
			ShopScreen.bounceScroller( this.intBox1, n - 80 );
		Fonts.plainFont.drawString( g, s, this.posX + this.intBox1.xPos,
			this.offsetY + 131, 0 );
		int xName = this.width / 2 - 4;
		int yName = this.offsetY + 149;
		n = Fonts.headerFont.getWidth( this.name );
		if( n > 85 )
			ShopScreen.bounceScroller( this.intBox2, n - 80 );
		Fonts.positiveFont.drawString( g, this.name,
			xName + this.plusPos + this.intBox2.xPos, yName, 0 );
		g.t( 0, 0, GameCanvas.wdith,
			GameCanvas.hieght );
		this.$drawItem( g );
		this.paintBase( g );
	}

	@Override
	public final void update()
	{
		super.update();
		// Runs every frame: recounts items, eases the scroll, clamps both scroll values and
		// reinstalls the commands.
		this.itemCount = this.$visibleItems.size();
		// ease the drawn offset towards the target in 1/16 steps
		if( ShopScreen.scrollOffset != ShopScreen.scrollX )
		{
			// Subtraction binds before the shift, so this is (target - drawn) * 4. With a gap of
			// 20 that is 80, which moves the drawn offset by 5 with remainder 0. A gap of 15 gives
			// 60, which moves it by 3 and carries 12.
			ShopScreen.scrollSpeed = ShopScreen.scrollX
				- ShopScreen.scrollOffset << 2;
			ShopScreen.scrollFraction += ShopScreen.scrollSpeed;
			ShopScreen.scrollOffset += ShopScreen.scrollFraction >> 4;
			ShopScreen.scrollFraction &= 0xF;
		}
		this.rowCount = this.itemCount / this.unitSize;
		if( this.itemCount % this.unitSize != 0 )
			++this.rowCount;
		// With 4 items, 3 per row and size 20 there are 2 rows, so maxScroll is 40-60 = -20. The
		// later < 0 checks then pin both scroll values to 0.
		int maxScroll = this.rowCount * this.size - 60;
		if( ShopScreen.scrollOffset > maxScroll )
			ShopScreen.scrollOffset = maxScroll;
		if( ShopScreen.scrollOffset < 0 )
			ShopScreen.scrollOffset = 0;
		if( ShopScreen.scrollX > maxScroll )
			ShopScreen.scrollX = maxScroll;
		if( ShopScreen.scrollX < 0 )
			ShopScreen.scrollX = 0;
		super.cmd2 = this.cmd2;
		super.cmd1 = this.cmd1;
		PlayerInfo pi = TerrainMidlet.myInfo;
		// myIndex is re-derived each frame from the current character's special ids, as in
		// enter().
		PlayerInfo.myIndex = pi.specialIds[pi.characterIndex][1];
	}

	/**
	 * Finds the first visible item matching i (class id for stackables, level otherwise) and
	 * subtracts time from its countA. The item is removed from the visible list once the count
	 * reaches 0 or below, and the loop stops after that first match.
	 */
	public final void reduceDuration( int i, long time )
	{
		for( int i2 = 0; i2 < this.$visibleItems.size(); ++i2 )
		{
			ItemData item = (ItemData)this.$visibleItems.elementAt( i2 );
			if( item.isStackable )
			{
				if( item.classId != i )
					continue;
				item.countA -= time;
				if( item.countA > 0 )
					return;
				item.countA = 0;
				this.$visibleItems.removeElement( item );
				return;
			}
			if( item.level != i )
				continue;
			item.countA -= time;
			if( item.countA > 0 )
				return;
			item.countA = 0;
			this.$visibleItems.removeElement( item );
			return;
		}
	}

	/**
	 * Applies a loaded icon to every stackable item of that class, in both the pool and the
	 * visible list.
	 */
	public final void setItemIcon( long itemClassId, Image image )
	{
		for( int i = 0; i < ShopScreen.$allItems.size(); ++i )
		{
			ItemData item = (ItemData)ShopScreen.$allItems.elementAt( i );
			if( item.isStackable && item.classId == itemClassId )
				item.icon = image;
		}
		for( int i = 0; i < this.$visibleItems.size(); ++i )
		{
			ItemData item = (ItemData)this.$visibleItems.elementAt( i );
			if( item.isStackable )
				if( item.classId == itemClassId )
					item.icon = image;
		}
	}

	/**
	 * Expects currentPos to lie within the list whenever it is non-empty; the key and tap handlers
	 * clamp or wrap it to that range.
	 */
	public final ItemData getSelectedItem()
	{
		if( this.$visibleItems.size() != 0 )
			return (ItemData)this.$visibleItems
				.elementAt( this.currentPos );
		return null;
	}

	/**
	 * Copies each backed-up slot back into the loadout and restores the saved list. An exception
	 * from any step ends the restore silently, leaving later slots unrestored.
	 */
	public final void saveState()
	{
		try
		{
			PlayerInfo em = TerrainMidlet.myInfo;
			for( int i = 0; i < this.preSlots.length; ++i )
			{
				if( this.preSlots[i] != null )
					em.loadout.items[i].copyFrom( this.preSlots[i] );
			}
			this.$visibleItems = this.savedVisible;
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Records, for each slot, the equipped item's level and class id and a copy of the item. Empty
	 * slots record -1 and keep their previous preSlots entry.
	 */
	public final void backupSlots()
	{
		PlayerInfo em = TerrainMidlet.myInfo;
		for( int i = 0; i < 5; ++i )
		{
			ItemData item = em.loadout.items[i];
			if( item != null )
			{
				this.currentIndex[i] = (short)item.level;
				em.equippedIds[em.characterIndex][i] = item.classId;
				this.preSlots[i] = new ItemData();
				this.preSlots[i].copyFrom( em.loadout.items[i] );
			}
			else
				this.currentIndex[i] = -1;
			this.$currentIndex[i] = this.currentIndex[i];
		}
	}

	/**
	 * Resets the name, description and offsets for the current selection; stackables use their
	 * stored description, other items getDescription().
	 */
	public final void updateLabels()
	{
		this.plusPos = -1;
		this.message = "";
		ItemData item = this.getSelectedItem();
		if( item != null )
		{
			this.posX = this.width / 2 - 4;
			this.name = item.name;
			this.message = ( item.isStackable )
				? item.description : item.getDescription();
			Fonts.headerFont.getWidth( this.name );
		}
	}
}
