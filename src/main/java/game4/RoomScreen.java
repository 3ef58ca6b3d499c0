/*
 * A multiplayer room lobby screen that keeps the room's seats as a Vector of PlayerData, along
 * with the host id, a countdown and an eight-cell item grid the local player moves a cursor over.
 * Room data arrives through setPlayers, setPlayer, swapSlot, clearSlot, setOwnerId and
 * setCountdown, and these keep the ready flags and the local seat index (myIndex) in step. update
 * turns taps and direction keys into cursor moves or panel opening. tick rebinds the left, centre
 * and right soft keys every frame from the host, ready, panel, touch and chat state. paint draws
 * the backdrop, each seated player at its slotX/slotY anchor, map and gold info, the local
 * player's stats and the item grids. Static images come from other screens' statics and from
 * loadImages, which must run before paint reads portraits or frame.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.GdxGraphics;
import javax.microedition.lcdui.GdxImage;

public class RoomScreen extends BaseScreen
{
	public static GdxImage selectIcon, readyIcon;
	public static RoomScreen current;
	/**
	 * mapType switches layouts: 7 draws every player at seat 0 and gives non-hosts the ready
	 * command, 5 draws an extra unit from slotTypes and uses the large font for every name.
	 */
	public static byte gold, mapType;
	public static GdxImage[] portraits;
	public static GdxImage frame;
	/**
	 * paint picks slotTypes[levels.length - (MapSpawnManager.mapId - selectedIndex)]; for example
	 * with 10 levels, mapId 8 and selectedIndex 3 it reads entry 10 - 5 = 5.
	 */
	public static byte[] levels;
	public static byte[] slotTypes;
	public static ScrollGrid scroller;
	public static TextInput menuBar;
	public static GdxImage[] buttonImages;
	public static final String[] characterNames = {
			"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG",
			"ROCKETER", "GRANOS", "CHICKY", "TARZAN",
			"APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"
	};
	/**
	 * Index into MapSpawnManager.names and portraits, shown to the user one-based.
	 */
	public static byte selectedIndex = 0;

	public static GdxImage[] slotImages = new GdxImage[5];

	/**
	 * Copies references to the first five GameplayScreen.uiImages once, at class initialisation,
	 * so images placed in that array later are not seen here.
	 */
	static
	{
		slotImages[0] = GameplayScreen.uiImages[0];
		slotImages[1] = GameplayScreen.uiImages[1];
		slotImages[2] = GameplayScreen.uiImages[2];
		slotImages[3] = GameplayScreen.uiImages[3];
		slotImages[4] = GameplayScreen.uiImages[4];
	}

	private static GdxImage spriteSheet;
	public static GdxImage mapBackground;
	private static GdxImage bannerImage;
	public static GdxImage randomMapImage;
	private static GdxImage lineImage;
	public static GdxImage chatIcon;

	/**
	 * Reuses images already held by other classes; the three loads share one try, so a failure
	 * leaves that image and every later one in the block null.
	 */
	static
	{
		spriteSheet = GameplayScreen.panelImage;
		mapBackground = GameplayScreen.menuBackgroundImage;
		bannerImage = Bullet.gunIconImage;
		try
		{
			randomMapImage = GdxImage.load("/randomMap.png");
			lineImage = GdxImage.load("/map/line.png");
			chatIcon = GdxImage.load("/iconChat.png");
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Each index is a seat, and an id of -1 marks an empty seat. Whenever the vector is non-empty
	 * and mapType is not 7, paint reads seats 0 to 7 directly, so the vector must then hold at
	 * least eight entries.
	 */
	public Vector players = new Vector();
	public Vector chatLog = new Vector();
	public int countdown;
	public int ownerId;
	/**
	 * Cell of the item grid the keys or taps have chosen; paint highlights it only while panelOpen
	 * is false.
	 */
	private int cursor;
	/**
	 * Counts down by one per tick and stops at zero.
	 */
	public int chatCooldown;
	/**
	 * Set by a tap near the compact grid; while true, paint also draws the enlarged grid and tick
	 * binds the cancel and join commands.
	 */
	private boolean touchPending;
	/**
	 * Even seats sit on the left and odd seats mirror them on the right; paint uses i % 2 to flip
	 * facing and offset.
	 */
	public int[] slotX = new int[8];
	public int[] slotY = new int[8];
	/**
	 * Seat of the local player, found by setPlayers; tick reads players.elementAt(myIndex), so it
	 * must be valid before the first tick that has no chat text.
	 */
	private int myIndex = -1;
	/**
	 * Eight cell values given to SlotRenderer.drawGrid; onResume passes them through
	 * UpgradeScreen.markAvailability.
	 */
	public int[] slotStates = new int[8];
	private boolean panelOpen = false;
	private boolean busy = false;
	/**
	 * startTimer counts down once per tick and is set to 30 by resetStartTimer.
	 */
	private int menuX = 0, menuY = 0, panelY = 0, panelX = 0, startTimer = 0;
	private MenuItem2 menuCommand;
	private MenuItem2 chatCommand;
	private MenuItem2 startCommand;
	private MenuItem2 exitCommand;
	private MenuItem2 helpCommand;
	private MenuItem2 backCommand;
	private MenuItem2 inviteCommand;
	private MenuItem2 readyCommand;
	private MenuItem2 selectCommand;
	private MenuItem2 joinCommand;
	private MenuItem2 optionsCommand;
	private MenuItem2 kickCommand;
	private MenuItem2 cancelCommand;
	private MenuItem2 confirmCommand;

	public RoomScreen()
	{
		// Seats 0 and 6 are 24 px from the left edge and seats 2 and 4 are 62 px in; rows are 128
		// and 80 px above the bottom, and odd seats use the same distances from the right edge.
		slotX[0] = 24;
		slotY[0] = GameCanvas.hieght - 128;
		slotX[1] = GameCanvas.wdith - 24;
		slotY[1] = GameCanvas.hieght - 128;
		slotX[2] = 62;
		slotY[2] = GameCanvas.hieght - 80;
		slotX[3] = GameCanvas.wdith - 62;
		slotY[3] = GameCanvas.hieght - 80;
		slotX[4] = 62;
		slotY[4] = GameCanvas.hieght - 128;
		slotX[5] = GameCanvas.wdith - 62;
		slotY[5] = GameCanvas.hieght - 128;
		slotX[6] = 24;
		slotY[6] = GameCanvas.hieght - 80;
		slotX[7] = GameCanvas.wdith - 24;
		slotY[7] = GameCanvas.hieght - 80;
		initSlotStates();
		// Right-aligns the compact grid: SlotRenderer.columns cells of 18 px plus a 5 px margin,
		// placed just above the bottom bar.
		menuX = GameCanvas.wdith - (SlotRenderer.columns * 18 + 5);
		menuY = GameCanvas.hieght - (barHeight + 42) + 5;
		// Centres a 136 by 80 box, so with a 240 by 320 canvas the enlarged grid starts at (52,
		// 120).
		panelX = GameCanvas.wdith / 2 - 68;
		panelY = GameCanvas.hieght / 2 - 40;
		menuBar = new TextInput();
		menuBar.style = 2;
		menuBar.y = GameCanvas.hieght - 25 - rowHeight;
		if(GameCanvas.isTouch)
			menuBar.y = GameCanvas.hieght - rowHeight - 45;
		menuBar.width = GameCanvas.wdith - 4;
		menuBar.height = rowHeight + 2;
		menuBar.visible = true;
		menuCommand = new MenuItem2("Menu", new MenuAction3(this));
		chatCommand = new MenuItem2("Chat", new ChatSubmitAction(this));
		startCommand = new MenuItem2(Strings.getRequestLabel(), new RequestAndWaitAction());
		exitCommand = new MenuItem2(Strings.getPlayerListLabel(), new OpenPlayerListAction(this));
		helpCommand = new MenuItem2(Strings.getToggleLabel(), new ToggleFlagAction2());
		backCommand = new MenuItem2(Strings.getBackLabel(), new ExitAction());
		inviteCommand = new MenuItem2(Strings.getPurchaseLabel(), new PurchaseAction(this));
		readyCommand = new MenuItem2(Strings.getReadyLabel(), new ReadyAction(this));
		selectCommand = new MenuItem2(Strings.getSelectLabel(), new EnterWorldAction(this));
		joinCommand = new MenuItem2(Strings.getCancelLabel(), new CancelAction2(this));
		optionsCommand = new MenuItem2(Strings.getOptionsLabel(), new SettingsAction());
		kickCommand = new MenuItem2(Strings.getKickLabel(), new KickAction(this));
		cancelCommand = new MenuItem2(Strings.getInviteLabel(), new InviteAction(this));
		confirmCommand = new MenuItem2(Strings.getCancelLabel(), new LeaveAction(this));
		// Initial soft keys only; tick reassigns them every frame.
		leftCommand = menuCommand;
		rightCommand = selectCommand;
	}

	/**
	 * Static accessors like this one take the screen as a parameter so that action classes can
	 * read or change its private state.
	 */
	static void clearBusy(RoomScreen s)
	{
		s.busy = false;
	}

	static MenuItem2 getHelpCommand(RoomScreen s)
	{
		return s.helpCommand;
	}

	static MenuItem2 getBackCommand(RoomScreen s)
	{
		return s.backCommand;
	}

	static int getMyIndex(RoomScreen s)
	{
		return s.myIndex;
	}

	static MenuItem2 getStartCommand(RoomScreen s)
	{
		return s.startCommand;
	}

	/**
	 * Linear search by player id; returns the seat index, or -1 when no seat holds that id.
	 */
	private int findSlotIndex(int id)
	{
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			if(d.id == id)
			{
				return i;
			}
		}
		return -1;
	}

	static MenuItem2 getExitCommand(RoomScreen s)
	{
		return s.exitCommand;
	}

	static MenuItem2 getOptionsCommand(RoomScreen s)
	{
		return s.optionsCommand;
	}

	/**
	 * Fresh eight-entry array of zeros, the same length as slotStates.
	 */
	public static int[] createZeroArray()
	{
		int[] arr = new int[8];
		arr[0] = 0;
		arr[1] = 0;
		arr[2] = 0;
		arr[3] = 0;
		arr[4] = 0;
		arr[5] = 0;
		arr[6] = 0;
		arr[7] = 0;
		return arr;
	}

	static MenuItem2 getKickCommand(RoomScreen s)
	{
		return s.kickCommand;
	}

	static MenuItem2 getSelectCommand(RoomScreen s)
	{
		return s.selectCommand;
	}

	/**
	 * Creates the item grid screen, then reads one portrait per map from the TextTable built from
	 * data, named MapSpawnManager.alternateNames[i] + ".png", and the shared frame image.
	 */
	public static void loadImages(byte[] data)
	{
		ItemGridScreen.current = new ItemGridScreen();
		portraits = new GdxImage[MapSpawnManager.mapId];
		byte e = MapSpawnManager.mapId;
		TextTable tbl = new TextTable(data);
		for(int i = 0; i < MapSpawnManager.mapId; i++)
		{
			String name = MapSpawnManager.alternateNames[i];
			portraits[i] = tbl.getImage(MapSpawnManager.alternateNames[i] + ".png");
		}
		frame = tbl.getImage("khungmap.png");
	}

	static int getCountdown(RoomScreen s)
	{
		return s.countdown;
	}

	/**
	 * Draws the compact grid with the cursor highlighted unless the panel is open. Each of the
	 * four branches below is hit once, so upgrade items 12 to 15 are printed left to right at x+9,
	 * x+27, x+45 and x+63 over the last four cells.
	 */
	private void drawSlotsTop(GdxGraphics g, int x, int y)
	{
		int sel = panelOpen ? -1 : cursor;
		SlotRenderer.drawGrid(g, slotStates, sel, x, y, false, null);
		for(int i = 0; i < slotStates.length; i++)
		{
			if(i == slotStates.length - 1)
			{
				drawNumber(g, UpgradeScreen.itemAt(15).value, x + 63, y + 28);
			}
			if(i == slotStates.length - 2)
			{
				drawNumber(g, UpgradeScreen.itemAt(14).value, x + 45, y + 28);
			}
			if(i == slotStates.length - 3)
			{
				drawNumber(g, UpgradeScreen.itemAt(13).value, x + 27, y + 28);
			}
			if(i == slotStates.length - 4)
			{
				drawNumber(g, UpgradeScreen.itemAt(12).value, x + 9, y + 28);
			}
		}
	}

	/**
	 * Enlarged version of drawSlotsTop under a titled panel 40 px above panelY, with 40 px cell
	 * spacing, so items 12 to 15 are printed at x+9, x+49, x+89 and x+129.
	 */
	private void drawSlotsBottom(GdxGraphics g, int x, int y)
	{
		drawPanel(g, panelY - 40, 4, 120, Strings.getPanelTitle());
		int sel = panelOpen ? -1 : cursor;
		SlotRenderer.drawGrid(g, slotStates, sel, x, y, true, null);
		for(int i = 0; i < slotStates.length; i++)
		{
			if(i == slotStates.length - 1)
			{
				drawNumber(g, UpgradeScreen.itemAt(15).value, x + 129, y + 52);
			}
			if(i == slotStates.length - 2)
			{
				drawNumber(g, UpgradeScreen.itemAt(14).value, x + 89, y + 52);
			}
			if(i == slotStates.length - 3)
			{
				drawNumber(g, UpgradeScreen.itemAt(13).value, x + 49, y + 52);
			}
			if(i == slotStates.length - 4)
			{
				drawNumber(g, UpgradeScreen.itemAt(12).value, x + 9, y + 52);
			}
		}
	}

	private static void drawNumber(GdxGraphics g, int val, int x, int y)
	{
		Font.fontLarge.draw(g, String.valueOf(val), x, y, 0);
	}

	/**
	 * Cuts a 12 by 12 icon from a vertical strip, so idx 3 reads rows 36 to 47; any drawing
	 * exception is swallowed and nothing is drawn.
	 */
	public static void drawIcon(GdxGraphics g, int idx, int x, int y, int anchor)
	{
		try
		{
			g.drawImageRegion(spriteSheet, 0, idx * 12, 12, 12, 0, x, y, anchor);
		}
		catch(Exception e)
		{
		}
	}

	static int getOwnerId(RoomScreen s)
	{
		return s.ownerId;
	}

	static void setPanelOpen(RoomScreen s, boolean v)
	{
		s.panelOpen = v;
	}

	static int getStartTimer(RoomScreen s)
	{
		return s.startTimer;
	}

	/**
	 * Every cell starts at -2, then the first four are set to 0, 0, 1, 1.
	 */
	private void initSlotStates()
	{
		for(int i = 0; i < slotStates.length; i++)
			slotStates[i] = -2;
		slotStates[0] = 0;
		slotStates[1] = 0;
		slotStates[2] = 1;
		slotStates[3] = 1;
	}

	static void resetStartTimer(RoomScreen s)
	{
		s.startTimer = 30;
	}

	static void clearTouchPending(RoomScreen s)
	{
		s.touchPending = false;
	}

	static int getCursor(RoomScreen s)
	{
		return s.cursor;
	}

	static boolean isPanelOpen(RoomScreen s)
	{
		return s.panelOpen;
	}

	/**
	 * Always false.
	 */
	static boolean isLocked(RoomScreen s)
	{
		return false;
	}

	/**
	 * Returns an empty string when no seat holds the id.
	 */
	public String getNameByKey(int id)
	{
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			if(d.id == id)
			{
				return d.name;
			}
		}
		return "";
	}

	/**
	 * Empties every seat with this id but leaves the entry in the vector, so other seats keep
	 * their positions.
	 */
	public void clearSlot(int id)
	{
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			if(d.id == id)
			{
				d.id = -1;
				d.ready = false;
			}
		}
	}

	/**
	 * Clears every ready flag, the host's included; setOwnerId or refreshSelection sets the host's
	 * flag again.
	 */
	public void setCountdown(int secs)
	{
		countdown = secs;
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			d.ready = false;
		}
	}

	public int[] copySlotStates()
	{
		int n = slotStates.length;
		int[] copy = new int[n];
		for(int i = 0; i < n; i++)
		{
			copy[i] = slotStates[i];
		}
		return copy;
	}

	/**
	 * Sends one profile request per vector entry, empty seats included.
	 */
	public void refreshProfiles()
	{
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			Network.getSession().requestProfile(d.netKey);
		}
	}

	/**
	 * Marks the new host ready but leaves the old host's flag as it was; refreshSelection performs
	 * the full reset.
	 */
	public void setOwnerId(int id)
	{
		ownerId = id;
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			if(d.id == ownerId)
			{
				d.ready = true;
			}
		}
	}

	/**
	 * Owner marking runs after players is replaced so that it applies to the new list. If the
	 * local id is not found, myIndex keeps its previous value.
	 */
	public void setPlayers(int ownerKey, int countdown, Vector v)
	{
		this.countdown = countdown;
		players = v;
		setOwnerId(ownerKey);
		for(int i = 0; i < v.size(); i++)
		{
			PlayerData d = (PlayerData) v.elementAt(i);
			if(d.id == TerrainMidlet.myInfo.id)
			{
				myIndex = i;
				break;
			}
		}
	}

	/**
	 * Leaves only the host marked ready.
	 */
	public void refreshSelection()
	{
		for(int i = 0; i < players.size(); i++)
		{
			PlayerData d = (PlayerData) players.elementAt(i);
			if(d.id == ownerId)
			{
				d.ready = true;
			}
			else
			{
				d.ready = false;
			}
		}
	}

	/**
	 * Re-applies availability to the grid cells, turns off Enemy drawing and frees gameplay
	 * resources if a gameplay screen instance exists.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		slotStates = UpgradeScreen.markAvailability(slotStates);
		Enemy.drawingEnabled = false;
		if(GameplayScreen.instance != null)
		{
			GameplayScreen.releaseResources();
		}
	}

	@Override
	public void onKey(int key)
	{
		// Keys go to the chat line only when no other input system is active.
		if(GameCanvas.inputSystem == null)
		{
			menuBar.onKey(key);
		}
	}

	@Override
	public void update()
	{
		if(GameCanvas.onClick)
		{
			// A tap within a 300 by 50 box around the compact grid opens the enlarged grid.
			if(GameCanvas.checkClick(menuX - 10, menuY - 10, 300, 50))
				touchPending = true;
			if(touchPending && !panelOpen && GameCanvas.checkClick(panelX - 30, panelY - 30, 220, 140))
			{
				// map the touch point to a cell of the 4-column item grid
				int row = (GameCanvas.yTouch - (panelY - 10)) / 40;
				// For example, a tap at (panelX+75, panelY+35) gives row (35+10)/40 = 1 and col
				// (75+10)/40 = 2, so idx = 4 + 2 = 6.
				int col = (GameCanvas.xTouch - (panelX - 10)) / 40;
				int idx = (row << 2) + col;
				// The first tap on a cell moves the cursor there; a second tap on the same cell
				// runs the centre command.
				if(cursor != idx)
				{
					cursor = idx;
				}
				else
				{
					centerCommand.action.run();
				}
			}
		}
		if(panelOpen)
		{
			scroller.update();
		}
		// Only the first pressed key in the order up (2), down (8), left (4), right (6) applies.
		// Up and down move a row of four and clamp to 0 or 7, for example 5 down gives 9, clamped
		// to 7. Left wraps from 0 to 7. Right resets to 0 on reaching a multiple of four, so 3 and
		// 7 both go to 0.
		if(!GameCanvas.inputKey[2])
		{
			if(!GameCanvas.inputKey[8])
			{
				if(!GameCanvas.inputKey[4])
				{
					if(GameCanvas.inputKey[6])
					{
						if(!panelOpen)
						{
							cursor = cursor + 1;
							if(cursor % 4 == 0)
								cursor = 0;
						}
					}
				}
				else
				{
					if(!panelOpen)
					{
						cursor = cursor - 1;
						if(cursor < 0)
							cursor = 7;
					}
				}
			}
			else
			{
				if(!panelOpen)
				{
					cursor = cursor + 4;
					if(cursor > 7)
						cursor = 7;
				}
			}
		}
		else
		{
			if(!panelOpen)
			{
				cursor = cursor - 4;
				if(cursor < 0)
					cursor = 0;
			}
		}
		// Tapping the 50 by 50 box whose corner (30, 0) is near the chat icon's position hands
		// input to the chat line.
		if(GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50))
		{
			menuBar.handleInput();
		}
		// The base class sees this frame's input before clearInput discards it.
		super.update();
		clearInput();
	}

	@Override
	public void paint(GdxGraphics g)
	{
		// Any exception aborts the rest of the frame and is only printed.
		try
		{
			Background.draw(g);
			for(int i = 0; i < GameCanvas.wdith; i += 32)
			{
				g.drawImage(mapBackground, i, GameCanvas.hieght - 111, 0);
			}
			Effects.draw(g);
			// On touch devices the lobby floor is drawn 20 px higher.
			if(GameCanvas.isTouch)
			{
				g.translate(0, -15);
				g.translate(0, -5);
			}
			g.setColor(0xC5D6EE);
			g.fillRect(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
			for(int i = 0; i < GameCanvas.wdith / lineImage.getWidth(); i++)
			{
				g.drawImageRegion(lineImage, 0, 16, 33, 8, 0, (i + 1) * 33, GameCanvas.hieght - 96, 0);
			}
			g.fillRect(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
			g.fillRect(0, GameCanvas.hieght - 108, 75, 45);
			g.fillRect(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
			g.setColor(0x6A95BD);
			g.drawRectFrame(-1, GameCanvas.hieght - 108, 76, 45);
			g.drawRectFrame(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);
			g.setColor(0x2449);
			g.drawLine(75 + 1, GameCanvas.hieght - 108, 75 + 1, GameCanvas.hieght - 63);
			g.drawLine(GameCanvas.wdith - 75 - 2, GameCanvas.hieght - 108, GameCanvas.wdith - 75 - 2, GameCanvas.hieght - 63);
			for(int i = 0; i < GameCanvas.wdith; i++)
				g.drawImageRegion(lineImage, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 68, 0);
			g.setColor(0x6A95BD);
			g.drawLine(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);
			for(int i = 0; i < 2; i++)
			{
				g.drawImageRegion(lineImage, 0, 16, 33, 8, 0, i * 33, GameCanvas.hieght - 116, 0);
				g.drawImageRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.wdith - i * 33, GameCanvas.hieght - 116, 24);
			}
			g.drawImageRegion(lineImage, 0, 0, 33, 8, 0, 2 * 33, GameCanvas.hieght - 116, 0);
			g.drawImageRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.wdith - 2 * 33, GameCanvas.hieght - 116, 24);
			// Cancels the vertical translation, then touch devices shift player drawing 15 px up.
			g.translate(0, -g.getTranslateY());
			if(GameCanvas.isTouch)
				g.translate(0, -15);
			if(players.size() != 0)
			{
				if(mapType != 7)
				{
					for(int i = 0; i < 8; i++)
					{
						PlayerData d = (PlayerData) players.elementAt(i);
						if(d.id == -1)
							continue;
						// Right-hand seats nudge the unit 2 px inward and face direction 0;
						// left-hand seats face 2.
						boolean right = i % 2 != 0;
						byte type = d.iconType;
						int drawX = slotX[i] + (right ? -2 : 2);
						int drawY = slotY[i] + (GameCanvas.isTouch ? 8 : 13);
						int dir = right ? 0 : 2;
						Enemy.paintUnit(g, type, 5, drawX, drawY, dir, d.iconState);
						if(d.portrait != null)
							g.drawImage(d.portrait, slotX[i] - 18, slotY[i] - (barHeight - 4), 0);
						drawIcon(g, d.iconIndex, slotX[i], slotY[i] - 21, 3);
						// Odd seats use the large font; even seats use the small one unless
						// mapType is 5.
						Font f = (mapType != 5 && i % 2 == 0) ? Font.fontSmall : Font.fontLarge;
						f.draw(g, d.name, slotX[i], slotY[i] + 15, 2);
						// The "ok" mark and the host marker share one spot above the seat, and the
						// host never gets "ok".
						if(d.ready && d.id != ownerId)
						{
							Font.fontMedium.draw(g, "ok", slotX[i], slotY[i] - 32, 2);
						}
						if(d.id == ownerId)
						{
							Font.fontMedium.draw(g, Strings.getHostMarker(), slotX[i], slotY[i] - 32, 2);
						}
					}
				}
				else
				{
					// mapType 7 draws every occupied entry at seat 0's anchor, alternating facing
					// by index.
					for(int i = 0; i < players.size(); i++)
					{
						PlayerData d = (PlayerData) players.elementAt(i);
						if(d.id == -1)
							continue;
						boolean right = i % 2 != 0;
						byte type = d.iconType;
						int drawX = slotX[0] + (right ? -2 : 2);
						int drawY = slotY[0] + (GameCanvas.isTouch ? 8 : 13);
						int dir = right ? 0 : 2;
						Enemy.paintUnit(g, type, 5, drawX, drawY, dir, d.iconState);
						if(d.portrait != null)
							g.drawImage(d.portrait, slotX[0] - 18, slotY[0] - (barHeight - 4), 0);
						drawIcon(g, d.iconIndex, slotX[0], slotY[0] - 21, 3);
						Font f = (i % 2 != 0) ? Font.fontLarge : Font.fontSmall;
						f.draw(g, d.name, slotX[0], slotY[0] + 15, 2);
						if(d.ready && d.id != ownerId)
						{
							Font.fontMedium.draw(g, "ok", slotX[0], slotY[0] - 32, 2);
						}
						if(d.id == ownerId)
						{
							Font.fontMedium.draw(g, Strings.getHostMarker(), slotX[0], slotY[0] - 32, 2);
						}
					}
				}
			}
			// On screens taller than 220 px in mapType 5, draws a unit at the centre whose frame
			// is 1 for six ticks out of every ten and 0 for the other four; any lookup failure is
			// swallowed.
			if(GameCanvas.hieght > 220)
			{
				try
				{
					if(mapType == 5)
					{
						int idx = levels.length - (MapSpawnManager.mapId - selectedIndex);
						Enemy.paintUnit(
								g,
								slotTypes[idx],
								GameCanvas.gameTick % 10 <= 5 ? 1 : 0,
								GameCanvas.wdith / 2,
								GameCanvas.hieght - 95 - (GameCanvas.isTouch ? 4 : 0),
								2,
								null
								);
					}
				}
				catch(Exception e)
				{
				}
			}
			g.translate(0, -g.getTranslateY());
			// Short and wide screens get a white box with the map portrait left of centre; short
			// and narrow screens get three text lines; taller screens put gold and info lower and
			// draw the portrait in the block further down.
			if(GameCanvas.hieght < 300)
			{
				if(GameCanvas.wdith > 300)
				{
					g.setColor(0xffffff);
					g.fillRect(GameCanvas.hw - 88, 13, 76, 46);
					try
					{
						Font.fontMedium.draw(g, Strings.getGoldLabel() + ": " + gold, GameCanvas.hw, 12, 0);
						Font.fontMedium.draw(g, ItemListScreen3.infoMessage, GameCanvas.hw, 27, 0);
						Font.fontMedium.draw(g, (selectedIndex + 1) + ". " + MapSpawnManager.names[selectedIndex],
										GameCanvas.hw, 42, 0
						);
						// An out-of-range selectedIndex throws inside the try and falls back to
						// randomMapImage, and the frame is drawn over whichever image was shown.
						GdxImage img = portraits[selectedIndex];
						if(img != null)
							g.drawImage(img, GameCanvas.hw - 50, 36, 3);
					}
					catch(Exception e)
					{
						g.drawImage(randomMapImage, GameCanvas.hw - 50, 36, 3);
					}
					g.drawImage(frame, GameCanvas.hw - 50, 36, 3);
					if(countdown != 0)
						Font.fontMedium.draw(g, countdown + Strings.getPlayerSuffix(), GameCanvas.wdith / 2, 65, 3);
				}
				else
				{
					Font.fontMedium.draw(g, Strings.getGoldLabel() + ": " + gold, GameCanvas.hw, 10, 2);
					Font.fontMedium.draw(g, ItemListScreen3.infoMessage, GameCanvas.hw, 25, 2);
					Font.fontMedium.draw(g, (selectedIndex + 1) + ". " + MapSpawnManager.names[selectedIndex], GameCanvas.hw,
									40, 2
					);
				}
				if(GameCanvas.wdith < 200 && countdown != 0)
					Font.fontMedium.draw(g, countdown + Strings.getPlayerSuffix(), GameCanvas.wdith / 2, 60, 3);
			}
			else
			{
				Font.fontMedium.draw(g, Strings.getGoldLabel() + ": " + gold, GameCanvas.hw, 85, 2);
				Font.fontMedium.draw(g, ItemListScreen3.infoMessage, GameCanvas.hw, 100, 2);
				if(countdown != 0)
					Font.fontMedium.draw(g, countdown + Strings.getPlayerSuffix(), GameCanvas.wdith / 2, 120, 3);
			}
			// Local player's level and count text above the stats row.
			PlayerData myInfo = TerrainMidlet.myInfo;
			String ts = myInfo.countText + Strings.getPlayerSuffix();
			Font.fontTitle.draw(
					g,
					"Lvl " + myInfo.level + "  " + ts,
					6,
					GameCanvas.hieght - barHeight - 35,
					0
					);
			Assets.drawStats(g, 5, GameCanvas.hieght - barHeight - 20);
			if(GameCanvas.wdith > 200)
			{
				// Midpoint between x = 105 and menuX; for example menuX 200 gives 95/2 + 105 =
				// 152.
				int cx = (menuX - 105) / 2 + 105;
				g.drawImage(coinImage, cx, GameCanvas.hieght - barHeight - 26, 3);
				Font.fontMedium.draw(g, String.valueOf(myInfo.coins), cx, GameCanvas.hieght - barHeight - 17, 3);
			}
			drawSlotsTop(g, menuX, menuY);
			if(GameCanvas.hieght > 300)
			{
				g.setColor(0xffffff);
				g.fillRect(GameCanvas.hw - 38, 13, 76, 46);
				try
				{
					GdxImage img = portraits[selectedIndex];
					if(img != null)
					{
						g.drawImage(img, GameCanvas.hw, 36, 3);
						Font.fontMedium.draw(g, (selectedIndex + 1) + ". " + MapSpawnManager.names[selectedIndex],
										GameCanvas.hw, 70, 2
						);
					}
				}
				catch(Exception e)
				{
					g.drawImage(randomMapImage, GameCanvas.hw, 36, 3);
					Font.fontMedium.draw(g, "Unknow", GameCanvas.hw, 70, 2);
				}
				g.drawImage(frame, GameCanvas.hw, 36, 3);
			}
			if(touchPending)
				drawSlotsBottom(g, panelX, panelY);
			// Centres the scroller panel horizontally and places it 80 px above the middle of the
			// area over the bar; touch devices use a taller panel.
			if(panelOpen)
			{
				int panelWidth = scroller.width;
				int px = (GameCanvas.wdith - panelWidth) >> 1;
				int py = (GameCanvas.hieght - barHeight) / 2 - 80;
				drawPanel(g, py, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118,
						  Strings.getPanelTitle());
				scroller.paint(px, py + 25, g, UpgradeScreen.buildCounts());
				int textX = GameCanvas.wdith / 2;
				int textY = py + (GameCanvas.isTouch ? 115 : 95);
				Font.fontTitle.draw(g, UpgradeScreen.itemAt(scroller.selected).name, textX, textY, 3);
			}
			// Resets translation and clip so the chat line, chat icon and base soft keys draw in
			// screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
			if(!menuBar.getText().equals(""))
			{
				menuBar.paint(g);
			}
			if(GameCanvas.isTouch)
				g.drawImage(chatIcon, 30, 10, 0);
			super.paint(g);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void tick()
	{
		// Both timers stop at zero.
		if(chatCooldown > 0)
			chatCooldown--;
		if(startTimer > 0)
			startTimer--;
		// Later assignments override earlier ones: an open panel leaves only confirmCommand on the
		// right, and touchPending then replaces that with cancel and join and clears the left key.
		if(menuBar.getText().equals(""))
		{
			leftCommand = menuCommand;
			rightCommand = selectCommand;
			// The host readies or starts with the ready command; other players get the purchase
			// command, relabelled as waiting once their seat is ready, or the ready command in
			// mapType 7.
			if(ownerId == TerrainMidlet.myInfo.id)
			{
				rightCommand = readyCommand;
				rightCommand.label = Strings.getReadyLabel();
			}
			else
			{
				rightCommand = mapType != 7 ? inviteCommand : readyCommand;
				inviteCommand.label = Strings.getPurchaseLabel();
				for(int i = 0; i < players.size(); i++)
				{
					PlayerData d = (PlayerData) players.elementAt(i);
					if(d.id == TerrainMidlet.myInfo.id && d.ready)
					{
						inviteCommand.label = Strings.getWaitingLabel();
						centerCommand = chatCooldown == 0 ? inviteCommand : null;
					}
				}
			}
			// The centre key shows cancelCommand to the host or to a local player who is not
			// ready, and is empty otherwise.
			centerCommand = (ownerId == TerrainMidlet.myInfo.id
							 || !((PlayerData) players.elementAt(myIndex)).ready) ? cancelCommand : null;
			if(panelOpen)
			{
				rightCommand = null;
				leftCommand = null;
			}
			if(panelOpen)
				rightCommand = confirmCommand;
			if(touchPending)
			{
				centerCommand = cancelCommand;
				rightCommand = joinCommand;
				leftCommand = null;
			}
		}
		else
		{
			// While the chat line has text, the centre key sends chat, the right key submits, and
			// the left key keeps its last binding.
			centerCommand = chatCommand;
			rightCommand = menuBar.submitCommand;
		}
		menuBar.update();
		scroller.animateScroll();
		Effects.update();
	}

	/**
	 * Replaces the entry at an existing seat index.
	 */
	public void setPlayer(int index, PlayerData d)
	{
		players.setElementAt(d, index);
	}

	/**
	 * Matches the first argument as a player id, moves that entry to seat oldIndex (overwriting
	 * whatever was there), puts a fresh PlayerData in the vacated seat and, if the player is
	 * local, updates myIndex.
	 */
	public void swapSlot(int newIndex, byte oldIndex)
	{
		int idx = findSlotIndex(newIndex);
		players.setElementAt(players.elementAt(idx), oldIndex);
		players.setElementAt(new PlayerData(), idx);
		if(newIndex == TerrainMidlet.myInfo.id)
		{
			myIndex = oldIndex;
		}
	}

	/**
	 * Shows the bubble 35 px above the seat of the player with this id; the id must be seated.
	 */
	public void showFloatingText(int playerId, String text)
	{
		int idx = findSlotIndex(playerId);
		new MessageBubble().show(90, slotX[idx], slotY[idx] - 35, text);
	}
}
