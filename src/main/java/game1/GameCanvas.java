/*
 * Runs the game as a full-screen canvas that owns a background thread. Each pass of that thread
 * ticks the current screen, eases the choice menu and list layout into place, routes input to the
 * open menu, the active inputSystem or the current screen, then repaints and sleeps. Key and
 * pointer callbacks store key state in the two 14-slot arrays and touch coordinates in static
 * fields, which the loop and the screens read. Dialog helpers show dialogSystem and also make it
 * the inputSystem, so it takes over input and is painted over the screen until inputSystem is set
 * elsewhere or cleared by clean(). loadVersions reads stored version bytes and data blobs through
 * MathUtil and passes some of them to loadData, which parses a binary format chosen by mode.
 */
package game1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public final class GameCanvas extends Canvas implements Runnable
{
    public static BauCuaTable bauCuaScreen;
	public static BaseScreen cScreen;
	/**
	 * X of the latest pointer press, drag or release; checkClick tests it together with yTouch.
	 */
	public static int touchX;
	public static ImageHistory imageHistory;
	public static int groupCount;
    public static boolean lockPending;
    /**
     * Counts loop passes while lockPending is set; at 20 it returns to zero and one waiter on
     * GameLock.lock is woken.
     */
    public static int lockWaitTicks;
    /**
     * The five version bytes are filled by loadVersions, where a stored -1 becomes 0; equipVersion
     * is also set to 0 when parsing equipment data fails.
     */
    public static byte iconVersion;
    public static byte valuesVersion;
    public static byte playerVersion;
    public static byte equipVersion;
    public static byte levelCVersion;
	/**
	 * Lowered by one on each loop pass until it reaches zero.
	 */
	public static int delayTicks;
	public static DialogSystem dialogSystem;
	public static MiniMapPanel miniMapPanel;
	public static ScrollingMessage scrollingMessage;
	public static ListLayout listLayout;
	public static ChoiceMenu choiceMenu;
	/**
	 * True when getKeyCode(8) returns -20; keyPressed and keyReleased then check getGameAction
	 * before the raw code.
	 */
	private static boolean gameActionKeys;
	public static int halfHeight;
	public static boolean isBlackBerry;
	public static MessageBox fromInput;
	public static GameCanvas gameCanvas;
	/**
	 * Raised once per loop pass and reset to 0 when it would exceed 10000, so it stays in
	 * 0..10000.
	 */
	public static int gameTick;
	public static int hieght;
	public static int hw;
	/**
	 * When non-null, it gets onScroll for each key that reaches the main switch, is painted over
	 * cScreen, and is updated in place of cScreen.update.
	 */
	public static MenuBase inputSystem;
	public static boolean isTouch;
	/**
	 * Set by pointerReleased and cleared at the end of each loop pass, so one release counts as a
	 * click for at most one pass.
	 */
	public static boolean onClick;
	public static boolean onTouch;
	public static int wdith;
	/**
	 * pointerPressed stores the pressed y here, and the x goes to touchX.
	 */
	public static int xTouch;
	public static int yTouch;
	/**
	 * Each overlay is passed to GdxBatch.popup once per loop pass and painted last in paint, in
	 * vector order.
	 */
	public static Vector overlays = new Vector<>();

	/**
	 * Set true on press. Slot 2 takes UP and codes -1/-38, 4 LEFT/-3, 6 RIGHT/-4, 8 DOWN/-2/-39, 5
	 * FIRE/-5/10, 10 code 42, 11 code 35, 12 code -6/-21, 13 code -7/-22.
	 */
	public static boolean[] inputKey = new boolean[14];
	
	/**
	 * True while the matching key is held: keyPressed sets the slot and keyReleased clears it,
	 * leaving inputKey unchanged.
	 */
	public static boolean[] keyReleased = new boolean[14];
	
	private Thread thread;

	public GameCanvas()
	{
		gameCanvas = this;
		// Sizes are read after setFullScreenMode so they describe the full-screen area, and the
		// thread starts last so the loop finds dialogSystem, listLayout and choiceMenu already
		// built.
		gameActionKeys = getKeyCode(8) == -20;
		// True only when the platform string starts with "RIM".
		isBlackBerry = System.getProperty("microedition.platform").indexOf("RIM") == 0;
		setFullScreenMode(true);
		wdith = getWidth();
		hieght = getHeight();
		hw = wdith / 2;
		halfHeight = hieght / 2;
		SplashScreen.instance.init();
		// Touch devices reserve a 35-pixel touch bar in BaseScreen.
		if (hasPointerEvents()) {
			isTouch = true;
			BaseScreen.touchBarHeight = 35;
		} else {
			isTouch = false;
		}
		SoundManager.load();
		dialogSystem = new DialogSystem();
		listLayout = new ListLayout();
		choiceMenu = new ChoiceMenu();
		thread = new Thread(this);
		thread.start();
	}

	public static void SaveRms(String rmsName, byte[] data)
	{
		MathUtil.saveBytes(data, rmsName);
	}

	/**
	 * Hits only while a touch is down or on the pass after a release. Both bounds are inclusive:
	 * with x=10 and w=20, touchX 30 hits and 31 misses; y is tested against yTouch.
	 */
	public static boolean checkClick(int x, int y, int w, int h)
	{
		if (onTouch || onClick) {
			int checkX = touchX;
			if (checkX >= x && checkX <= x + w) {
				checkX = yTouch;
				if (checkX >= y && checkX <= y + h)
					return true;
			}
		}
		return false;
	}

	public static void clean()
	{
		inputSystem = null;
	}

	/**
	 * Cuts a square frame whose side is source.m() from a vertical strip; with size 16, row 2
	 * copies pixel rows 32..47 into a new image with alpha.
	 */
	public static Image cutImage(Image source, int row)
	{
		int size = source.m();
		int[] pixels = new int[size * size];
		source.getRGB(pixels, 0, size, 0, row * size, size, size);
		return Image.createRGBImage(pixels, size, size, true);
	}

	/**
	 * Returns null when any level is absent: no Image.f, no entry for file, a null inner map, or
	 * no entry for index.
	 */
	public static Image cutImageFromSlices(int file, int index)
	{
		if (Image.f == null)
			return null;
		if (!Image.f.containsKey(file))
			return null;
		Map files = (Map)Image.f.get(file);
		if (files == null)
			return null;
		// The inner maps are keyed by Short, and a Short key never equals an Integer, so the index
		// must be boxed as Short to match.
		Short key = new Short((short)index);
		if (files.containsKey(key))
			return (Image)files.get(key);
        return null;
	}

	public static Image rotateImage(Image source, int angle, Graphics g, int dx, int dy, boolean push)
	{
		int w = source.m();
		int h = source.k();
		int[] input = new int[w * h];
		source.getRGB(input, 0, w, 0, 0, w, h);
		int[] output = new int[w * h];
		// MathUtil's result is divided by 1000 and scaled by 256, so each step below moves the
		// source position by cos and sin in 1/256 pixel units.
		int sin = 256 * MathUtil.sin(angle) / 1000;
		int cos = 256 * MathUtil.cos(angle) / 1000;
		int centerY = h >> 1;
		int centerX = w >> 1;
		int outIndex = 0;
		// 8.8 fixed-point sampling of the source around the image centre
		for (int row = 0; row < h; row++) {
			int yOffset = row - centerY;
			// Row start is the source point that the output pixel (0,row) maps to around the
			// centre; with cos=256 and sin=0, xAcc is 0 and yAcc is row<<8, which gives a plain
			// copy.
			int xAcc = yOffset * sin - centerX * cos + (centerX << 8);
			int yAcc = yOffset * cos + centerX * sin + (centerY << 8);
			for (int col = 0; col < w; col++) {
				int sx = xAcc >> 8;
				int sy = yAcc >> 8;
				// Samples outside the source are clamped to the nearest edge, so corners repeat
				// border pixels and the index never leaves the array.
				if (sx < 0)
					sx = 0;
				if (sy < 0)
					sy = 0;
				if (sx > w - 1)
					sx = w - 1;
				if (sy > h - 1)
					sy = h - 1;
				output[outIndex++] = input[sx + sy * w];
				xAcc += cos;
				yAcc -= sin;
			}
		}
		Image result = Image.createRGBImage(output, w, h, true);
		// With push set, the result is drawn centred (anchor 3 is HCENTER|VCENTER) at dx,dy and
		// null is returned in place of the image.
		if (push) {
			g.drawImage(result, dx, dy, 3);
			result = null;
		}
		return result;
	}

	/**
	 * Builds a new instance of each screen singleton and shared panel, so state held by any
	 * earlier instances is dropped.
	 */
	public static void initScreens()
	{
		ItemMenuScreen.instance = new ItemMenuScreen();
		TroopUpgradeScreen.instance = new TroopUpgradeScreen();
		ItemListMenu.instance = new ItemListMenu();
		ItemListScreen.instance = new ItemListScreen();
		HelpScreen.instance = new HelpScreen();
		HistoryScreen.instance = new HistoryScreen();
		scrollingMessage = new ScrollingMessage();
		fromInput = new MessageBox();
		miniMapPanel = new MiniMapPanel();
		LevelListScreen.instance = new LevelListScreen(0);
		LevelListScreen.lastInstance = new LevelListScreen(1);
		LoginScreen.instance = new LoginScreen();
		InventoryScreen.instance = new InventoryScreen();
		ItemDetailScreen.instance = new ItemDetailScreen();
		ProfileScreen.instance = new ProfileScreen();
		GameScene.levelData = new MapLayer();
		imageHistory = new ImageHistory();
	}

	public static void saveByte(String rmsName, byte value)
	{
		MathUtil.saveByte(rmsName, value);
	}

	/**
	 * The OK item wraps action in a CloseAction; because the dialog becomes inputSystem, the loop
	 * updates it and stops calling cScreen.update.
	 */
	public static void showDialog(String message, Action action)
	{
		dialogSystem.show(message, null, new MenuItem("OK", new CloseAction(action)), null);
		inputSystem = dialogSystem;
	}

	public static void showConfirm(String message, Action yesAction, Action noAction)
	{
		// The middle slot carries yesAction under an empty caption, and the last slot runs
		// noAction.
		dialogSystem.show(message, new MenuItem(Strings.confirmText(), yesAction), new MenuItem("", yesAction),
					    new MenuItem(Strings.cancelText(), noAction));
		inputSystem = dialogSystem;
	}

	/**
	 * Mode 0 reads maps, mode 1 equipment groups and images, mode 2 captions; both streams are
	 * closed afterwards whatever the outcome.
	 */
	public static void loadData(byte[] data, byte mode)
	{
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(byteStream);
		try {
			int totalBytes;
			switch (mode) {
				case 1:
					totalBytes = data.length;
					// The old group list is replaced once the groups are parsed. A truncated stream
					// ends in the outer catch, which marks the stored equipment version as absent.
					Vector groups = new Vector();
					// Read as a signed byte, so a count above 127 turns negative and the loop
					// reads no groups.
					groupCount = input.readByte();
					for (int g = 0; g < groupCount; g++) {
						ItemSlot provider = new ItemSlot(input.readByte());
						provider.value = input.readShort();
						byte variantCount = input.readByte();
						Vector variants = new Vector();
						for (int v = 0; v < variantCount; v++) {
							byte kind = input.readByte();
							ItemGroup variant = new ItemGroup(kind);
							Vector items = new Vector();
							byte itemCount = input.readByte();
							for (int i = 0; i < itemCount; i++) {
								// Each item uses 63 bytes, or 64 when kind is 0: id 2, optional
								// primary 1, flags 2, secondary 1, six records of 8, and 10 value
								// bytes.
								short itemId = input.readShort();
								byte primaryBlueprintId = 0;
								byte secondaryBlueprintId = (byte) 0;
								if (kind == 0)
									primaryBlueprintId = input.readByte();
								short flags = input.readShort();
								secondaryBlueprintId = input.readByte();
								short[] gems = new short[6];
								short[] rarities = new short[6];
								byte[] attributes = new byte[6];
								byte[] options = new byte[6];
								byte[] levels = new byte[6];
								byte[] qualities = new byte[6];
								for (int j = 0; j < 6; j++) {
									gems[j] = input.readShort();
									rarities[j] = input.readShort();
									attributes[j] = input.readByte();
									options[j] = input.readByte();
									levels[j] = input.readByte();
									qualities[j] = input.readByte();
								}
								long[] values = new long[10];
								for (int k = 0; k < values.length; k++)
									values[k] = input.readByte();
								ItemStats info = new ItemStats(itemId,
																kind, gems, rarities,
																attributes, options, levels, qualities,
																flags, primaryBlueprintId);
								info.secondaryBlueprintId = secondaryBlueprintId;
								info.init();
								info.loadValues(values);
								info.applyValues(values);
								items.addElement(info);
							}
							variant.items = items;
							variants.addElement(variant);
						}
						provider.groups = variants;
						groups.addElement(provider);
					}
					ItemFactory.groups = new Vector();
					ItemFactory.loadGroups(groups);
					// After the groups come a short-prefixed icon image and then ten
					// short-prefixed slice blobs, in that order.
					int iconLength = input.readShort();
					byte[] iconData = new byte[iconLength];
					input.read(iconData, 0, iconLength);
					EquipmentScreen.icon = Image.createImage(iconData, 0, iconLength);
					for (int index = 0; index < 10; index++) {
						short sliceSize = input.readShort();
						byte[] sliceData = new byte[sliceSize];
						input.read(sliceData, 0, sliceSize);
						ItemFactory.slices[index] = Image.i(sliceData, 0, sliceSize, index);
					}
					break;
				case 0:
					// Any exception while reading maps is swallowed here, so maps parsed so far
					// stay in MapLayer.maps and later name and description slots stay null.
					try {
						MapLayer.mapCount = input.readByte();
						MapLayer.mapNames = new String[MapLayer.mapCount];
						MapLayer.mapDescriptions = new String[MapLayer.mapCount];
						// Each map is a type byte, a short-prefixed data block, five shorts, then
						// a UTF name and description; entries are appended to maps, which is not
						// cleared first.
						for (int a = 0; a < MapLayer.mapCount; a++) {
							byte mapType = input.readByte();
							short mapSize = input.readShort();
							byte[] mapData = new byte[mapSize];
							input.read(mapData, 0, mapSize);
							short[] minigame = new short[5];
							for (int idx = 0; idx < minigame.length; idx++)
								minigame[idx] = input.readShort();
							MapLayer.mapNames[a] = input.readUTF();
							MapLayer.mapDescriptions[a] = input.readUTF();
							MapEntry entry = new MapEntry(mapData, mapType, minigame);
							MapLayer.maps.addElement( entry);
						}
					} catch (Exception e) {
					}
					break;
				case 2:
					// Each caption is a UTF string followed by a long level; after the loop myInfo
					// is refreshed so it shows the new captions.
					int count = input.readByte();
					PlayerInfo.captions = new String[count];
					PlayerInfo.captionLevels = new long[count];
					for (int i = 0; i < count; i++) {
						PlayerInfo.captions[i] = input.readUTF();
						PlayerInfo.captionLevels[i] = input.readLong();
						StringBuffer buf = new StringBuffer();
						buf.append("[coreLG/a] str = ").append(PlayerInfo.captions[i]).append(" caption lvl= ");
						long val = PlayerInfo.captionLevels[i];
					}
					TerrainMidlet.myInfo.refresh();
					break;
			}
		} catch (IOException e) {
			if (mode == 1)
				equipVersion = 0;
		}
		try {
			input.close();
			byteStream.close();
		} catch (IOException e) {
		}
	}

	public static byte[] LoadRms(String rmsName)
	{
		return MathUtil.loadBytes(rmsName);
	}

	/**
	 * A version stored as -1 is treated as 0. Values data goes through mode 0 and sets
	 * LoginScreen.valuesMissing when absent, equipment uses mode 1 and level captions mode 2; icon
	 * and player blobs go to their own loaders.
	 */
	public static void loadVersions()
	{
		iconVersion = (byte) MathUtil.loadFirstByte("iconversion2");
		if (iconVersion == -1)
			iconVersion = 0;
		valuesVersion = (byte) MathUtil.loadFirstByte("valuesversion2");
		if (valuesVersion == -1)
			valuesVersion = 0;
		playerVersion = (byte) MathUtil.loadFirstByte("playerVersion2");
		if (playerVersion == -1)
			playerVersion = 0;
		equipVersion = (byte) MathUtil.loadFirstByte("equipVersion2");
		if (equipVersion == -1)
			equipVersion = 0;
		levelCVersion = (byte) MathUtil.loadFirstByte("levelCVersion2");
		if (levelCVersion == -1)
			levelCVersion = 0;
		// The values version is handed to GameProgress under id 2 before the values blob is
		// parsed.
		GameProgress.getInstance().setVersion((byte) 2, valuesVersion);
		if (MathUtil.loadBytes("valuesdata2") != null)
			loadData(MathUtil.loadBytes("valuesdata2"), (byte) 0);
		else
			LoginScreen.valuesMissing = true;
		if (MathUtil.loadBytes("icondata2") != null)
			CharacterSelectScreen.loadImages(MathUtil.loadBytes("icondata2"));
		if (MathUtil.loadBytes("playerdata2") != null)
			Soldier.loadImages(MathUtil.loadBytes("playerdata2"));
		if (MathUtil.loadBytes("equipdata2") != null)
			loadData(MathUtil.loadBytes("equipdata2"), (byte) 1);
		if (MathUtil.loadBytes("levelCData2") != null)
			loadData(MathUtil.loadBytes("levelCData2"), (byte) 2);
	}

	public static void showNotice(String message)
	{
		// Shows the message with no items; the dialog stays as inputSystem until something
		// replaces or clears it.
		dialogSystem.show(message, null, null, null);
		inputSystem = dialogSystem;
	}

	public static void sendDialog(String message)
	{
		dialogSystem.show(message, null, new MenuItem("OK", new OkAction()), null);
		inputSystem = dialogSystem;
	}

	public static void sendDialogWating(String message)
	{
		// The only item is Cancel, which runs a WaitingAction.
		dialogSystem.show(message, null, new MenuItem("Cancel", new WaitingAction()), null);
		inputSystem = dialogSystem;
	}

	public static void sendYesNo(String message, Action yesAction)
	{
		// The middle slot repeats yesAction under an empty caption; Cancel runs a CancelAction.
		dialogSystem.show(message, new MenuItem(Strings.confirmText(), yesAction), new MenuItem("",yesAction), new MenuItem(Strings.cancelText(),
																													 new CancelAction()));
		inputSystem = dialogSystem;
	}

	@Override
	public final void keyPressed(int code)
	{
		// In game-action mode, directions and FIRE are stored and the method returns before the
		// screen sees the code; -21 and -22 are renamed to -6 and -7 so the cases below handle
		// them.
		if (gameActionKeys) {
			int action = getGameAction(code);
			switch (action) {
				case 1:
					keyReleased[2] = true;
					inputKey[2] = true;
					return;

				case 2:
					keyReleased[4] = true;
					inputKey[4] = true;
					return;

				case 5:
					keyReleased[6] = true;
					inputKey[6] = true;
					return;

				case 6:
					keyReleased[8] = true;
					inputKey[8] = true;
					return;

				case 8:
					keyReleased[5] = true;
					inputKey[5] = true;
					return;
			}
			if (code == -21) {
				code = -6;
			} else if (code == -22) {
				code = -7;
			}
		} else if (isBlackBerry) {
			if (code == -8) {
				keyReleased[5] = true;
				inputKey[5] = true;
				return;
			}
			if (code == 1) {
				keyReleased[2] = true;
				inputKey[2] = true;
				return;
			}
			if (code == 2) {
				keyReleased[4] = true;
				inputKey[4] = true;
				return;
			}
			if (code == 5) {
				keyReleased[6] = true;
				inputKey[6] = true;
				return;
			}
			if (code == 6) {
				keyReleased[8] = true;
				inputKey[8] = true;
				return;
			}
		}
		// onScroll and cScreen.keyPress receive the code, renamed if needed, before it is stored,
		// including codes with no case below.
		if (inputSystem != null)
			inputSystem.onScroll(code);
		cScreen.keyPress(code);
		switch (code) {
			case -7:
				keyReleased[13] = true;
				inputKey[13] = true;
				return;

			case -6:
				keyReleased[12] = true;
				inputKey[12] = true;
				return;

			case -5:
				keyReleased[5] = true;
				inputKey[5] = true;
				return;

			case -4:
				keyReleased[6] = true;
				inputKey[6] = true;
				return;

			case -3:
				keyReleased[4] = true;
				inputKey[4] = true;
				return;

			case -1:
				keyReleased[2] = true;
				inputKey[2] = true;
				return;

			case -2:
			case -39:
				keyReleased[8] = true;
				inputKey[8] = true;
				return;

			case -38:
				keyReleased[2] = true;
				inputKey[2] = true;
				return;

			case -22:
				keyReleased[13] = true;
				inputKey[13] = true;
				return;

			case -21:
				keyReleased[12] = true;
				inputKey[12] = true;
				return;

			case 10:
				keyReleased[5] = true;
				inputKey[5] = true;
				return;

			case 35:
				keyReleased[11] = true;
				inputKey[11] = true;
				return;

			case 42:
				keyReleased[10] = true;
				inputKey[10] = true;
				return;
		}
	}

	@Override
	public final void keyReleased(int code)
	{
		// Mirrors keyPressed but clears only keyReleased, and nothing reaches inputSystem or
		// cScreen on release.
		if (gameActionKeys) {
			int action = getGameAction(code);
			switch (action) {
				case 1:
					keyReleased[2] = false;
					return;

				case 2:
					keyReleased[4] = false;
					return;

				case 5:
					keyReleased[6] = false;
					return;

				case 6:
					keyReleased[8] = false;
					return;

				case 8:
					keyReleased[5] = false;
					return;
			}
			if (code == -21) {
				code = -6;
			} else if (code == -22) {
				code = -7;
			}
		} else if (isBlackBerry) {
			if (code == -8) {
				keyReleased[5] = false;
				return;
			}
			if (code == 1) {
				keyReleased[2] = false;
				return;
			}
			if (code == 2) {
				keyReleased[4] = false;
				return;
			}
			if (code == 5) {
				keyReleased[6] = false;
				return;
			}
			if (code == 6) {
				keyReleased[8] = false;
				return;
			}
			// On release only, code 27 is treated as -7 and clears slot 13.
			if (code == 27) {
				code = -7;
			}
		}
		switch (code) {
			case -7:
				keyReleased[13] = false;
				return;

			case -6:
				keyReleased[12] = false;
				return;

			case -5:
				keyReleased[5] = false;
				return;

			case -4:
				keyReleased[6] = false;
				return;

			case -3:
				keyReleased[4] = false;
				return;

			case -1:
				keyReleased[2] = false;
				return;

			case -2:
			case -39:
				keyReleased[8] = false;
				return;

			case -38:
				keyReleased[2] = false;
				return;

			case -22:
				keyReleased[13] = false;
				return;

			case -21:
				keyReleased[12] = false;
				return;

			case 10:
				keyReleased[5] = false;
				return;

			case 35:
				keyReleased[11] = false;
				return;

			case 42:
				keyReleased[10] = false;
				return;
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		// Draw order is screen, then inputSystem, then at most one of the choice menu or list
		// layout, then the overlays on top.
		cScreen.paint(g);
		if (inputSystem != null)
			inputSystem.paint(g);
		if (choiceMenu.active) {
			g.translate(-g.r(), -g.s());
			ChoiceMenu menu = choiceMenu;
			BaseScreen.drawFrame(menu.left - 2, menu.top - 6, menu.width, menu.height + 12, g);
			g.translate(menu.left + 5, menu.bottom + 2);
			g.t(-5, 0, menu.width, menu.height);
			g.translate(0, -ChoiceMenu.savedScroll);
			for (int i = 0; i < menu.choices.size(); i++) {
				g.u(0);
				// The highlight is drawn only once bottom equals top, which the loop sets on each
				// pass; rows are rowHeight + rowGap apart and touch rows are 8 pixels taller.
				if (i == menu.selected && menu.top == menu.bottom) {
					g.u(0xffdb49);
					if (!isTouch) {
						g.l(0, i * (BaseScreen.rowHeight + menu.rowGap), menu.width - 14, BaseScreen.rowHeight);
					} else {
						g.l(0, i * (BaseScreen.rowHeight + menu.rowGap) + 1, menu.width - 14,
								    BaseScreen.rowHeight + 8);
					}
				}
				if (menu.top == menu.bottom)
					FontSet.menuFont.drawString(g, ((MenuItem)menu.choices.elementAt(i)).caption, 5, i
									   * (BaseScreen.rowHeight + menu.rowGap) + 3 + (isTouch ? 5 : 0), 0);
			}

			g.translate(-g.r(), -g.s());
			g.t(-1000, -1000, 2000, 2000);
			// The labels sit at the bottom corners, 12 pixels up ('\f') on touch and 3 ('\003')
			// otherwise.
			FontSet.menuFont.drawString(g, Strings.selectText(), 5, hieght
											   - FontSet.menuFont.getHeight()
											   - (isTouch ? '\f' : '\003'), 0);
			FontSet.menuFont.drawString(g, Strings.cancelText(), wdith - 5, hieght - FontSet.menuFont.getHeight() - (isTouch ? '\f' : '\003'), 1);
		} else if (listLayout.active) {
			g.translate(-g.r(), -g.s());
			g.t(0, 0, wdith, hieght);
			ListLayout curr = listLayout;
			BaseScreen.drawPanel(g, curr.top - 25, 4, curr.totalHeight + 25, "");
			// Rows are 30 pixels apart on touch and 24 otherwise; the selected row gets a 170-wide
			// bar centred on hw.
			byte h = (byte) (isTouch ? 30 : 24);
			for (int i = 0; i < listLayout.items.size(); i++) {
				g.u(0);
				if (i == listLayout.scrollOffset) {
					g.u(0xffdb49);
					g.l(wdith / 2 - 85, listLayout.top + i * h - 1, 170, 24);
				}
				FontSet.listFont.drawString(g, ((MenuItem)listLayout.items.elementAt(i)).caption, hw, listLayout.top
																					+ i
																					* h, 2);
			}

		}
		g.t(0, 0, 1000, 1000);
		int i = 0;
		// Overlays are drawn in vector order, so later ones cover earlier ones.
		if (i < overlays.size())
			do {
				((Overlay) overlays.elementAt(i)).paint(g);
			} while (++i < overlays.size());
	}

	@Override
	protected final void pointerDragged(int x, int y)
	{
		touchX = x;
		yTouch = y;
	}

	@Override
	protected final void pointerPressed(int x, int y)
	{
		// A new press clears any pending click so it starts a fresh gesture.
		onTouch = true;
		onClick = false;
		touchX = x;
		xTouch = yTouch = y;
	}

	@Override
	protected final void pointerReleased(int x, int y)
	{
		// Marks a click that the loop acts on once and then clears.
		onClick = true;
		onTouch = false;
		touchX = x;
		yTouch = y;
	}

	@Override
	public final void run()
	{
		do {
			if (++gameTick > 10000)
				gameTick = 0;
			long time = System.currentTimeMillis();
			if (delayTicks > 0)
				delayTicks--;
			for(int i= 0; i<overlays.size();i++) {
				GdxBatch.popup((Overlay)overlays.elementAt(i));
            }

			if (choiceMenu.active) {
				ChoiceMenu menu = choiceMenu;
				int s = ChoiceMenu.savedScroll;
				int p = ChoiceMenu.scrollPos;
				if (s != p) {
					// Moves savedScroll a quarter of the gap each pass in 1/16 steps: with a gap
					// of 10 and cursorX 0, cursorY is 40, savedScroll gains 2 and cursorX keeps 8.
					ChoiceMenu.cursorY = (p - s) << 2;
					ChoiceMenu.cursorX += ChoiceMenu.cursorY;
					ChoiceMenu.savedScroll += ChoiceMenu.cursorX >> 4;
					ChoiceMenu.cursorX &= 15;
				}
				if (menu.bottom > menu.top) {
					int step = (menu.bottom - menu.top) >> 1;
					if (step <= 0)
						step = 1;
					menu.bottom -= step;
				}
				// After this block bottom always equals top, which is the settled state that paint
				// checks before showing the highlight.
				menu.bottom = menu.top;
				// Once savedScroll is past the top or past maxScroll and close to the target, the
				// target is pulled back to 0 or maxScroll.
				if (Math.abs(p - ChoiceMenu.savedScroll) < 15
						 && ChoiceMenu.savedScroll < 0) {
					ChoiceMenu.scrollPos = 0;
				}
				if (Math.abs(ChoiceMenu.scrollPos - ChoiceMenu.savedScroll) < 10
						 && ChoiceMenu.savedScroll > ChoiceMenu.maxScroll) {
					ChoiceMenu.scrollPos = ChoiceMenu.maxScroll;
				}
			}
			else if (listLayout.active) {
				if (listLayout.footerY > listLayout.top) {
					int step = (listLayout.footerY - listLayout.top) >> 1;
					if (step <= 0)
						step = 1;
					listLayout.footerY -= step;
				}
				listLayout.footerY = listLayout.top;
			}
			cScreen.tick();
			if (lockPending) {
				lockWaitTicks++;
				if (lockWaitTicks == 20) {
					lockWaitTicks = 0;
					lockPending = false;
					// notify needs the monitor of GameLock.lock to be held, hence the synchronized
					// block; it wakes one waiter.
					synchronized (GameLock.lock) {
						GameLock.lock.notify();
					}
				}
			}
			// An open choice menu takes all input; otherwise the list layout is handled first,
			// then either inputSystem or the screen.
			if (choiceMenu.active) {
				choiceMenu.update();
			} else {
				if (listLayout.active) {
					// Selection wraps: up at row 0 goes to the last row, down at the last row goes
					// to row 0.
					if (inputKey[2]) {
						listLayout.scrollOffset--;
						if (listLayout.scrollOffset < 0)
							listLayout.scrollOffset = listLayout.items.size() - 1;
					} else if (inputKey[8]) {
						listLayout.scrollOffset++;
						if (listLayout.scrollOffset > listLayout.items.size() - 1)
							listLayout.scrollOffset = 0;
					} else if (inputKey[5] || inputKey[12] || inputKey[13] || BaseScreen.isSoftKeyTouched((byte) 2)
							 || BaseScreen.isSoftKeyTouched((byte) 0) || BaseScreen.isSoftKeyTouched((byte) 1)) {
						listLayout.active = false;
						if (listLayout.items.size() > 0)
							((MenuItem)listLayout.items.elementAt(listLayout.scrollOffset)).action.run();
					}
					if (onClick
							 && checkClick(0, listLayout.top, wdith, listLayout.totalHeight)) {
						// The tapped row is taken in 30-pixel steps: top 100 and y 165 give row 2.
						// The first tap selects it and a second tap on the same row runs its
						// action.
						int k = (yTouch - listLayout.top) / 30;
						if (listLayout.scrollOffset != k) {
							listLayout.scrollOffset = k;
						} else {
							listLayout.active = false;
							if (listLayout.items.size() > 0) {
								((MenuItem)listLayout.items.elementAt(listLayout.scrollOffset)).action.run();
							}
						}
					}
					// Touched soft keys are reset after the list has read them so they don't
					// trigger again on the next pass.
					BaseScreen.resetSoftKeys();
				}
				if (inputSystem != null) {
					inputSystem.update();
				} else {
					// both soft keys held together
					if (inputKey[12] && inputKey[13]) {
						GameProgress.getInstance().onSoftKeyCombo();
					}
					cScreen.update();
				}
			}
			// Cleared after updates so a release is acted on in one pass only.
			onClick = false;
			repaint();
			serviceRepaints();
			// Runs a collection when free heap drops below 102400 bytes (100 KiB).
			if (Runtime.getRuntime().freeMemory() < 102400L) {
				System.gc();
			}
			// Sleep length falls as Speed rises: Speed 1 gives 25 ms, 4 gives 16 ms after integer
			// division, 10 gives 0.
			time =  (25 * ((long)10 - TerrainMidlet.Speed) / 9);
			try {
				GdxBatch.loopSleep(time);
			} catch (InterruptedException e) {
			}
		} while (true);
	}

}
