/*
 * setQuests keeps the quests whose type matches the player, sizes the grid rows and maxScrollY,
 * and loads the first quest's texts. show and every selection change go through updateSelection,
 * which refreshes the texts and chooses the left command through buildMenu. update turns keys and
 * taps into a new selected index and a scroll target. paint draws the grid offset by
 * displayScroll, and tick eases displayScroll toward scrollY. Layout fields are static and are set
 * by the constructor, so grid sizes from setQuests depend on the touch or key layout chosen there.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of the quests whose type matches the player's typeId. It shows the selected quest's title,
 * price line and extras below the grid. Scrolling is set as a target in scrollY and eased into
 * displayScroll by tick().
 */
public final class QuestScreen extends ScrollableScreen
{
	public static QuestScreen instance;
	private static int gridRows;
	private static int cellSize;
	public static int offsetX;
	public static int offsetY;
	public static int scrollY;
	private static int displayScroll;
	private static int scrollRemainder;
	private static int scrollVelocity;
	private static int maxScrollY;
	private static Vector allQuests = new Vector();

	/**
	 * Shared by all instances. The constructor sets it to 4 for touch and 8 for keys, before
	 * setQuests divides by it.
	 */
	private static int columns = 8;

	private static int touchStartScroll = 0;
	private static boolean dragging = false;
	private int selected;
	ItemInfo2 current;
	int quantity = 1;
	int currency = -1;
	private int screenWidth = GameCanvas.screenWidth;
	private Vector visibleQuests = new Vector();
	/**
	 * setQuests replaces this with the filtered count, which the key wrap-around relies on to stay
	 * inside visibleQuests.
	 */
	private int visibleCount = GameScreen.itemIcon.getHeight() / 16;
	
	/**
	 * Offset in x and ±1 step in y for GameUtil.bounce. nameScroll drives the description line,
	 * and infoScroll drives the price line.
	 */
	private Rect nameScroll = new Rect(0, 1);
	private Rect infoScroll = new Rect(0, 1);
	private String description = "";
	private String title = "";
	private String info = "";

	public QuestScreen()
	{
		this.leftCommand = new MenuItem2(Strings.leftCommandText(), new ActionHandler(this));
		this.posX = GameCanvas.screenWidth / 2 - 85;
		this.posY = (GameCanvas.screenHeight - BaseScreen.barHeight) / 2 - 85;
		this.width = 180;
		this.rowCount = 4;
		this.label = Strings.questScreenTitle();
		this.computeHeight();

		if(GameCanvas.isTouch)
		{
			columns = 4;
			offsetX = 9;
			offsetY = 5;
			cellSize = 40;
		}
		else
		{
			columns = 8;
			offsetX = 0;
			offsetY = 0;
			cellSize = 20;
		}
	}

	/**
	 * When both maxMp and price are set, the left command opens a choice between use and buy. With
	 * only maxMp set it is buy, and otherwise it is use.
	 */
	private void buildMenu()
	{
		MenuItem2 useCmd = new MenuItem2(Strings.useCommandText(), new InputCountAction(this, 0));
		MenuItem2 buyCmd = new MenuItem2(Strings.buyCommandText(), new InputCountAction(this, 1));
		MenuItem2 menuCmd = new MenuItem2("Menu", new ShowTwoOptionsAction(useCmd, buyCmd));
		if(this.current != null && current.maxMp != -1 && current.price != -1) this.leftCommand = menuCmd;
		else if(this.current != null && current.price == -1 && current.maxMp != -1) this.leftCommand = buyCmd;
		else this.leftCommand = useCmd;
	}

	private void updateSelection()
	{
        // selected must index visibleQuests; an empty list leaves no quest to use or buy, so left closes.
        if(this.visibleQuests.size() == 0) {
            this.current = null;
            this.leftCommand = new MenuItem2(Strings.leftCommandText(), new ActionHandler(this));
            return;
        }
        this.current = (ItemInfo2)this.visibleQuests.elementAt(selected);
        this.description = current.describeExtras();
        // The level shown comes from category.
        this.title = this.current.label + " (lvl " + this.current.category + ")";
        String price = this.current.price == -1 ? "" : this.current.price + Strings.goldUnit();
        // When a quest has both a price and maxMp, the "-" joins them, as in "100<gold>-5<second
        // unit>".
        String reward = this.current.maxMp == -1 ? "" : (this.current.price == -1 ? "" : "-") + this.current.maxMp + Strings.secondCurrencyUnit();
        String duration = this.current.expiry >= 0 ? "(" + this.current.expiry + Strings.expiryUnit() + ")" : "";
        this.info = Strings.priceLabel() + ": " + price + reward + duration;
		this.buildMenu();
		this.nameScroll.x = 0;
		this.infoScroll.x = 0;
		// Places the target on the selected row, with rows 40 px apart at 4 per row, then clamps.
		// For selected 5 this gives 40. For selected 0 it gives 0 after -40 is raised to 0. In key
		// mode paint later overwrites this target.
		scrollY = selected / 4 * 40;
		if(scrollY > selected * 40 - 40) scrollY = selected * 40 - 40;
		if(scrollY < 0) scrollY = 0;
	}

	@Override
    public final void show(BaseScreen prevScreen)
	{
		super.show(prevScreen);
		// Scroll is reset before updateSelection.
		scrollY = 0;
		// updateSelection rebuilds the command again whenever the list is not empty.
		this.buildMenu();
		this.updateSelection();
	}
	
	@Override
    public final void update()
	{
		super.update();
		
		// --- Keyboard Left ---
		if(GameCanvas.inputKey[4])
		{
			GameCanvas.inputKey[4] = false;
			
			selected--;
			// Wraps to the last visible quest.
			if(selected < 0) selected = visibleCount - 1;
			
			updateSelection();
		}
		
		// --- Keyboard Right ---
		if(GameCanvas.inputKey[6])
		{
			GameCanvas.inputKey[6] = false;
			
			selected++;
			if(selected > visibleCount - 1) selected = 0;
			
			updateSelection();
		}
		
		// --- Keyboard Down ---
		if(GameCanvas.inputKey[8])
		{
			GameCanvas.inputKey[8] = false;
			
			// Down moves one whole row and stops at the last quest rather than wrapping.
			selected = selected + columns;
			if(selected > visibleCount - 1) selected = visibleCount - 1;
			
			updateSelection();
		}
		
		// --- Keyboard Up ---
		if(GameCanvas.inputKey[2])
		{
			GameCanvas.inputKey[2] = false;
			
			selected = selected - columns;
			if(selected < 0) selected = 0;
			
			updateSelection();
		}
		
		// --- Touch Drag (Scroll) ---
		if(GameCanvas.onTouch)
		{
			int rows = gridRows;
			
			if(!dragging)
			{
				// The scroll at the start of the drag anchors the offset, so the content follows
				// the finger from where it was.
				touchStartScroll = displayScroll;
				dragging = true;
			}
			
			// The target is offset by pressY - yTouch and clamped to 0..(rows-1)*40.
			scrollY = touchStartScroll + (GameCanvas.pressY - GameCanvas.yTouch);
			
			if(scrollY < 0) scrollY = 0;
			// The bound uses 40 px per row whatever cellSize is.
			if(scrollY > rows * 40 - 40) scrollY = rows * 40 - 40;
		}
		
		if(GameCanvas.onClick)
		{
			int y = this.posY;
			int x = this.posX;
			int selectedIndex = -1;
			dragging = false;
			
			// Check if tap was within grid area
			if(Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(x, y + 20, 160, 80))
			{
				int dy = scrollY + GameCanvas.yTouch - y - 20;   // tap y + scroll - grid top
				int dx = GameCanvas.pointerX - x - 8;             // tap x - grid left
				// Row times columns plus column. With touch cells of 40 and 4 columns, dy 85 and
				// dx 50 give 2*4+1 = 9.
				selectedIndex = dy / cellSize * columns + dx / cellSize;
			}
			
			if(selectedIndex != -1)
			{
				// Tapping the quest that is already selected runs the left command before the
				// selection is reapplied.
				if(selectedIndex == selected && this.leftCommand != null)
				{
					this.leftCommand.action.run();
				}
				
				selected = selectedIndex;
				if(selected < 0) selected = 0;
				// On an empty list this leaves -1, and updateSelection then returns early without
				// indexing.
				if(selected > visibleQuests.size() - 1) selected = visibleQuests.size() - 1;
				
				updateSelection();
			}
		}
	}
	
	@Override
    public final void paint(Graphics g)
	{
		try
		{
			super.paint(g);
			
			// Background
			g.setColor(0x3A7AB8);
			g.fillRoundRect(this.screenWidth / 2 - 85, this.posY + 23, 170, 78, 6, 6);
			
			int selectedIndex = selected;
			int gridY = this.posY + 29;
			int gridX = this.screenWidth / 2 - 78;

			// Clips to the grid box and shifts the content up by the eased scroll.
			g.setClip(gridX - 2, gridY - 2, 170, 72);
			g.translate(0, -displayScroll);
			g.setColor(0xFFDB49);
			
			int col = 0;
			int row = 0;
			for(int i=0; i<visibleQuests.size(); i++)
			{
				ItemInfo2 item = (ItemInfo2)visibleQuests.elementAt(i);
				int xPos = col * cellSize + gridX + offsetX;
				int yPos = row * cellSize + gridY + offsetY;
				
				if(i == selectedIndex)
				{
					// The highlight box is 40 px in touch mode and 20 px with keys, drawn behind
					// the icon.
					g.fillRect(xPos - (GameCanvas.isTouch ? 12 : 2), yPos - (GameCanvas.isTouch ? 12 : 2), (GameCanvas.isTouch ? 40 : 20), (GameCanvas.isTouch ? 40 : 20));
					
					if(!GameCanvas.isTouch)
					{
						// In key mode the target scroll follows the selected cell. Since yPos
						// includes posY+29, this equals row*cellSize + offsetY - 20, so row 3 with
						// 20 px cells gives 40.
						scrollY = yPos - (this.posY + 6 + 43);
					}
				}
				
				if(item.equipped)
				{
					g.setColor(0x55A4F2);
					g.fillRect(xPos, yPos, 16, 16);
				}

				item.paint(g, xPos, yPos, item.slotCount);
				col++;
				
				// Wraps to a new row after columns cells.
				if(col == columns)
				{
					row++;
					col = 0;
				}
			}

			g.setClip(0, 0, 1000, 1000);
			// Undoes the vertical translation whatever its current amount, so the text below draws
			// unscrolled.
			g.translate(0, -g.getTranslateY());

			int top = this.posY;
			String balance = Strings.balanceLabel() + ": " + TerrainMidlet.myInfo.gold + Strings.goldUnit() + "-" + TerrainMidlet.myInfo.cost + Strings.secondCurrencyUnit();
			int nameWidth = Fonts.normal.stringWidth(description);
			int infoWidth = Fonts.normal.stringWidth(info);
			// Only text wider than 155 px bounces, over a range of its width minus 150.
			if(nameWidth > 155) GameUtil.bounce(nameScroll, nameWidth - 150);
			if(infoWidth > 155) GameUtil.bounce(infoScroll, infoWidth - 150);

			int nameOffset = this.nameScroll.x;
			int infoOffset = this.infoScroll.x;
			
			// Status
			Fonts.normal.drawString(g, balance, this.screenWidth / 2, top + 102, Fonts.CENTER_OUTLINE);

			// Descriptions
			g.setColor(0x24496D);
			g.fillRoundRect(this.screenWidth / 2 - 85, top + 117, 170, 16, 6, 6);
			g.fillRoundRect(this.screenWidth / 2 - 85, top + 137, 170, 16, 6, 6);
			g.fillRoundRect(this.screenWidth / 2 - 85, top + 157, 170, 16, 6, 6);
			g.setClip(this.screenWidth / 2 - 85, top + 103, 170, this.width);
			Fonts.title.drawString(g, this.title, this.screenWidth / 2 - 79, top + 118, Fonts.LEFT);
			Fonts.label.drawString(g, this.info, this.screenWidth / 2 - 79 + infoOffset, top + 138, Fonts.LEFT);
			Fonts.label.drawString(g, this.description, this.screenWidth / 2 - 79 + nameOffset, top + 158, Fonts.LEFT);

			this.paintBase(g);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
    public final void tick()
	{
		// Moves a quarter of the gap per tick, stored in sixteenths, with the fraction carried in
		// scrollRemainder. A gap of 40 moves 10 at once. A gap of 3 moves 0, then 1 with remainder
		// 8. The arithmetic shift and the mask keep this correct for negative gaps: -160 gives -10
		// and remainder 0.
		super.tick();
		
		if(displayScroll != scrollY)
		{
			scrollVelocity = (scrollY - displayScroll) << 2;
			scrollRemainder += scrollVelocity;
			displayScroll += scrollRemainder >> 4;
			scrollRemainder &= 0xF;
		}
		
		// The upper clamp runs first, so a negative maxScrollY ends as 0.
		if(displayScroll > maxScrollY) displayScroll = maxScrollY;
		if(displayScroll < 0) displayScroll = 0;
	}
	
    public final void setQuests(Vector quests)
	{
		this.selected = 0;
		// The previously passed Vector is emptied before the reference is replaced, so a caller
		// still holding it sees it empty.
		allQuests.removeAllElements();
		allQuests = quests;
		this.visibleQuests.removeAllElements();
		
		for(int i = 0; i < allQuests.size(); ++i)
		{
			ItemInfo2 item = (ItemInfo2)allQuests.elementAt(i);
			
			if(item.type == TerrainMidlet.myInfo.typeId) this.visibleQuests.addElement(item);
		}
		
		this.visibleCount = this.visibleQuests.size();
		
		gridRows = this.visibleQuests.size() / columns;
		// Ceiling division: 9 quests in 4 columns need 3 rows.
		if(this.visibleQuests.size() % columns != 0) gridRows++;
		
		// For example, 3 rows of 40 px give 120 - 70 = 50. A single row gives a negative value,
		// which tick() clamps to 0.
		maxScrollY = gridRows * cellSize - 70;
		
		// An empty filtered list leaves no current quest.
		if(this.visibleQuests.size() == 0) {
			this.current = null;
			this.description = "";
			this.title = "";
			this.info = "";
			return;
		}
		// Loads the texts for the first quest without changing the left command. show and
		// updateSelection replace these texts.
		this.current = (ItemInfo2)this.visibleQuests.elementAt(0);
        this.description = this.current.describeExtras();
        this.title = this.current.slotCount > 0 ? "(+" + this.current.slotCount + ") " + this.current.label : this.current.label;
        this.info = "Giá: " + this.current.price + Strings.goldUnit() + "(" + this.current.expiry + "ngà" + "y)";
	}
}
