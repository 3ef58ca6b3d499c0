/*
 * Runs the game loop on its own thread and holds the global UI state that every screen reads
 * through static fields. Key and pointer callbacks record input into the inputKey/keyReleased slot
 * arrays and the touch fields, and run consumes them once per frame. Each frame it advances timers
 * and menu animations, updates cScreen and sends input to the open dialog, menu or list, or else
 * to cScreen. paint then stacks cScreen, the dialog, the menu or list overlay, and effects in that
 * order. loadSavedData and loadData parse stored binary blobs into static tables of other classes.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

import tuat.GdxBatch;

public final class GameCanvas extends javax.microedition.lcdui.a_ implements Runnable {

	/**
	 * Ticker objects handed to GdxBatch.popup in every run frame and painted last in paint, above
	 * every other layer.
	 */
	public static Vector effects = new Vector();
	/**
	 * Fourteen input slots shared by both arrays. A press sets both; a release clears only
	 * keyReleased, so keyReleased tells whether a key is still held. This class sets inputKey but
	 * never clears it.
	 */
	public static boolean[] inputKey = new boolean[14], keyReleased = new boolean[14];
	public static GameCanvas gameCanvas;
	public static ImageCache imageCache;
	public static DialogSystem dialogSystem;
	/**
	 * When non-null, run gives key handling to this object instead of cScreen, and paint draws it
	 * over cScreen; the dialog helpers set it and clean resets it.
	 */
	public static DialogScreen inputSystem;
	/**
	 * Never null-checked in run or paint, so it must be assigned before the loop reaches
	 * cScreen.update.
	 */
	public static BaseScreen cScreen;
	public static FrameImage frameImage;
	public static ScrollingMessage scrollingMessage;
	public static ListLayout listLayout;
	public static EntryMenu entryMenu;
	private static boolean gameActionKeys;
	public static boolean isTouch;

	/**
	 * Frame counter that wraps to 0 once it passes 10000.
	 */
	public static int gameTick;
	public static int wdith, hieght, hw, halfHeight;

	public static boolean isBlackberry;
	public static boolean onTouch, onClick;
	public static int xTouch, yTouch, touchX;

	/**
	 * Decremented once per frame while positive, so it counts frames down to 0 and stops there.
	 */
	public static int frameCountdown;

	/**
	 * Each is read from the first byte of its own record in loadSavedData, and a stored -1 becomes
	 * 0.
	 */
	public static byte iconVersion, valuesVersion,
			playerVersion, equipVersion,
			levelCVersion;

	/**
	 * notifyCounter counts frames while notifyPending is set; at 20 it resets, clears the flag and
	 * wakes one thread waiting on Clock.lock.
	 */
	public static int itemTypeCount, notifyCounter;
	public static boolean notifyPending;

	public static TextInput fromInput;

	public static BauCuaScreen bauCuaScreen;

	public static void initScreens() {

		ItemListScreen5.instance = new ItemListScreen5();
		BetScreen.instance = new BetScreen();

		ItemListScreen3.instance = new ItemListScreen3();
		ItemListScreen.instance = new ItemListScreen();

		InfoScreen.instance = new InfoScreen();

		HistoryScreen.instance = new HistoryScreen();
		scrollingMessage = new ScrollingMessage();
		fromInput = new TextInput();
		frameImage = new FrameImage();

		LevelListScreen.first = new LevelListScreen(0);
		LevelListScreen.second = new LevelListScreen(1);
		LoginScreen.instance = new LoginScreen();
		ItemGridScreen.instance = new ItemGridScreen();
		ItemDetailScreen.instance = new ItemDetailScreen();
		ProfileScreen.instance = new ProfileScreen();
		GameplayScreen.roomState = new MenuScreen();

		GameCanvas.imageCache = new ImageCache();
	}

	/**
	 * Dropping inputSystem returns key handling and painting to cScreen alone.
	 */
	public static void clean() {
		inputSystem = null;
	}

	/**
	 * Looks up v.f by styleID, then looks up that map with sliceIdx narrowed to short, because the
	 * inner keys are compared as Short. Returns null when either key or the outer map is missing.
	 */
	public static v cutImageFromSlices(int styleID, int sliceIdx) {
		v img = null;

		if (v.f != null && v.f.containsKey(styleID)) {

			Map slices = (Map) v.f.get(styleID);
			if (slices != null) {
				if (slices.containsKey((short) sliceIdx)) {
					img = (v) slices.get((short) sliceIdx);
				}
			}
		}
		return img;
	}

	public static v cutImage(v source, int i) {
		// Both dimensions take the one value from source.m(), so the buffer holds size*size ints,
		// and row i*size is passed as the vertical offset.
		int size = source.m();
		int w = size;
		int h = size;
		int dst[] = new int[w * h];
		source.l(dst, 0, w, 0, i * size, w, h);
		v ret = v.j(dst, w, h, true);
		return ret;
	}

	/**
	 * Samples the source with 8-bit fixed-point steps and no interpolation. Each destination row
	 * starts at a point built from dy and the centre, and each column adds isin to the x term and
	 * subtracts icos from the y term.
	 */
	public static v rotateImage(v source, int angle, q g, int x, int y, boolean drawable) {
		int w = source.m();
		int h = source.k();

		int i;
		int j;
		int[] srcPix = new int[w * h];
		source.l(srcPix, 0, w, 0, 0, w, h);
		int[] disPix = new int[w * h];

		// fixed point (8 bit) rotation factors
		int icos = GameUtil.cos(angle) * 256 / 1000;
		int isin = GameUtil.sin(angle) * 256 / 1000;

		// dy starts at half the height and drops by one per row, so rows are measured from the
		// middle. With h = 4 it goes 2, 1, 0, -1.
		int cy2 = h >> 1;
		int dy = cy2;
		for (i = 0; i < h; i++) {
			int offset = i * w;
			int cx2 = w >> 1;
			int vxd = -dy * icos - cx2 * isin + (cx2 << 8);
			int vyd = -dy * isin + cx2 * icos + (cy2 << 8);
			for (j = 0; j < w; j++) {
				int x1 = vxd >> 8;
				int y1 = vyd >> 8;

				// Coordinates are clamped into the source, so a step past an edge repeats the
				// border pixel instead of indexing outside srcPix.
				if (x1 < 0) {
					x1 = 0;
				}
				if (y1 < 0) {
					y1 = 0;
				}
				if (x1 > w - 1) {
					x1 = w - 1;
				}
				if (y1 > h - 1) {
					y1 = h - 1;
				}

				disPix[offset++] = srcPix[x1 + y1 * w];
				vxd += isin;
				vyd -= icos;
			}
			dy--;
		}

		v result = v.j(disPix, w, h, true);
		// With drawable true the rotated result goes to g.d at (x, y) and null is returned.
		// Callers who need the result must pass false.
		if (drawable) {
			g.d(result, x, y, 3);
			result = null;
		}
		return result;

	}

	public static void SaveRms(String type, byte[] data) {
		GameUtil.saveBytes(data, type);
	}

	public static void saveByte(String type, byte data) {
		GameUtil.saveByte(type, data);
	}

	public static byte[] loadBytes(String type) {
		return GameUtil.loadBytes(type);
	}

	/**
	 * Decodes one of three big-endian layouts chosen by type; any other type only closes the
	 * streams. Counts are signed bytes, so a count over 127 reads as negative.
	 */
	public static void loadData(byte[] bs, byte type) {
		byte asize, aID, rank;
		int p;
		int i, j, k, h;
		short icount;
		long a1[];

		byte cost[], atLevel[], reduce[];

		short[] alv;
		short[] slv;
		byte[] potential;
		ByteArrayInputStream in = new ByteArrayInputStream(bs);
		DataInputStream inDS = new DataInputStream(in);
		int n;

		switch (type) {
		// Layout: entry count byte, then per entry an id byte, a short length with that many
		// bytes, five shorts, and two UTF strings. A negative count makes the array allocation
		// throw, which the catch of Exception swallows.
		case 0:
			try {
				MenuScreen.mapType = inDS.readByte();
				MenuScreen.names = new String[MenuScreen.mapType];
				MenuScreen.labels = new String[MenuScreen.mapType];
				for (i = 0; i < MenuScreen.mapType; ++i) {
					aID = inDS.readByte();
					icount
							= (short) inDS.readShort();
					byte abc[] = new byte[icount];
					inDS.read(abc, 0, icount);

					alv = new short[5];
					for (j = 0; j < 5; ++j) {
						alv[j] = (short) inDS.readShort();
					}
					MenuScreen.names[i] = inDS.readUTF();
					MenuScreen.labels[i] = inDS.readUTF();
					SpawnDef sd = new SpawnDef(abc, aID, alv);
					// spawnDefs is appended to and never reset here, so each call adds another set
					// of entries.
					MenuScreen.spawnDefs.addElement(sd);

				}
			} catch (Exception d) {
			}
			break;
		case 1:
			try {
				n = bs.length;
				// items is emptied before parsing, and setItems runs only after every slot has
				// parsed. An IOException partway through skips setItems and leaves items empty.
				ItemRegistry.items = new Vector();

				Vector iVt = new Vector();
				itemTypeCount = inDS.readByte();
				for (i = 0; i < GameCanvas.itemTypeCount; i++) {
					byte itemType = inDS.readByte();
					Slot res = new Slot(itemType);
					res.count = (short) inDS.readShort();
					asize = inDS.readByte();

					Vector contains = new Vector();
					j = asize;
					for (int l = 0; l < j; l++) {

						byte ID = inDS.readByte();

						ItemGroup iv = new ItemGroup(ID);
						Vector itv = new Vector();

						k = inDS.readByte();

						for (h = 0; h < k; h++) {
							short id = inDS.readShort();

							byte iFlag = 0;
							// Only group ID 0 carries the extra flag byte, so an item record is 63
							// bytes, or 64 in group 0: 2 + 2 + 1 + six 8-byte records + 10.
							if (ID == 0) {
								iFlag = inDS.readByte();
							}

							icount = (short) inDS.readShort();

							rank = (byte) inDS.readByte();

							alv = new short[6];
							slv = new short[6];
							atLevel = new byte[6];
							cost = new byte[6];
							potential = new byte[6];
							reduce = new byte[6];
							for (p = 0; p < 6; p++) {
								alv[p] = (short) inDS.readShort();
								slv[p] = (short) inDS.readShort();

								atLevel[p] = (byte) inDS.readByte();
								cost[p] = (byte) inDS.readByte();
								potential[p] = (byte) inDS.readByte();
								reduce[p] = (byte) inDS.readByte();
							}
							a1 = new long[10];
							for (p = 0; p < 10; p++) {
								a1[p] = (long) inDS.readByte();
							}

							Item item = new Item(id, ID, alv, slv, atLevel, cost, potential, reduce, icount, iFlag);
							item.rank = rank;
							// The ten trailing bytes are widened to long and passed to both
							// setStats and setUpgradeStats after computeStats.
							item.computeStats();
							item.setStats(a1);
							item.setUpgradeStats(a1);
							itv.addElement(item);
						}
						iv.items = itv;
						contains.addElement(iv);

					}
					res.groups = contains;
					iVt.addElement(res);
				}

				ItemRegistry.setItems(iVt);

				// load equip data
				int len = inDS.readShort();
				byte[] arr = new byte[len];
				inDS.read(arr, 0, len);
				EquipScreen.icon = v.h(arr, 0, len);

				for (int y = 0; y < 10; y++) {

					len = inDS.readShort();

					arr = new byte[len];
					inDS.read(arr, 0, len);
					ItemRegistry.slotImages[y] = v.i(arr, 0, len, y);
				}
			} catch (IOException d) {
			}
			break;
		case 2:
			try {
				// Layout: count byte, then count pairs of a UTF caption and a long level. myInfo
				// is refreshed only after every pair is read.
				int len2 = inDS.readByte();
				PlayerInfo.captions = new String[len2];
				PlayerInfo.levels = new long[len2];
				for (int y = 0; y < len2; y++) {
					PlayerInfo.captions[y] = inDS.readUTF();
					PlayerInfo.levels[y] = inDS.readLong();
					new StringBuffer("[coreLG/a] str = ").append(PlayerInfo.captions[y]).append(" caption lvl= ");
				}
				TerrainMidlet.myInfo.refresh();
			} catch (IOException d) {
			}
			break;
		}

		// Both streams are closed for every type, including after a swallowed parse error.
		try {
			inDS.close();
			in.close();
		} catch (IOException colv) {
		}
	}

	/**
	 * Version bytes are read before the blobs, and valuesVersion is passed to GameClient as
	 * version slot 2. Each blob is parsed only if its record exists; only a missing values blob
	 * sets LoginScreen.needsDefaults.
	 */
	public static void loadSavedData() {
		iconVersion = (byte) GameUtil.loadFirstByte("iconversion2");
		if (iconVersion == -1) {
			iconVersion = 0;
		}

		valuesVersion = (byte) GameUtil.loadFirstByte("valuesversion2");
		if (valuesVersion == -1) {
			valuesVersion = 0;
		}

		playerVersion = (byte) GameUtil.loadFirstByte("playerVersion2");
		if (playerVersion == -1) {
			playerVersion = 0;
		}

		equipVersion = (byte) GameUtil.loadFirstByte("equipVersion2");
		if (equipVersion == -1) {
			equipVersion = 0;
		}

		levelCVersion = (byte) GameUtil.loadFirstByte("levelCVersion2");
		if (levelCVersion == -1) {
			levelCVersion = 0;
		}

		GameClient.getInstance().setVersion((byte) 2, valuesVersion);

		if (GameUtil.loadBytes("valuesdata2") != null) {
			GameCanvas.loadData(GameUtil.loadBytes("valuesdata2"), (byte) 0);
		} else {
			LoginScreen.needsDefaults = true;
		}

		if (GameUtil.loadBytes("icondata2") != null) {
			RoomScreen.loadMapImages(GameUtil.loadBytes("icondata2"));
		}
		if (GameUtil.loadBytes("playerdata2") != null) {
			Unit.loadImages(GameUtil.loadBytes("playerdata2"));
		}

		if (GameUtil.loadBytes("equipdata2") != null) {
			GameCanvas.loadData(GameUtil.loadBytes("equipdata2"), (byte) 1);
		}

		if (GameUtil.loadBytes("levelCData2") != null) {
			GameCanvas.loadData(GameUtil.loadBytes("levelCData2"), (byte) 2);
		}

	}

	public GameCanvas() {

		gameCanvas = this;

		// When the key code reported for action 8 is -20, presses are translated through
		// getGameAction instead of the raw code tables below.
		gameActionKeys = getKeyCode(8) == -20;
		isBlackberry = ((System.getProperty("microedition.platform")).indexOf("RIM") == 0);

		setFullScreenMode(true);
		wdith = getWidth();
		hieght = getHeight();
		hw = wdith / 2;
		halfHeight = hieght / 2;
		SplashScreen.instance.init();
		// Pointer support switches on touch mode, which also widens rows and changes spacing and
		// soft-key margins in paint.
		if (this.hasPointerEvents()) {
			isTouch = true;
			BaseScreen.rowHeight = 35;
		} else {
			isTouch = false;
		}

		SoundManager.init();
		dialogSystem = new DialogSystem();
		listLayout = new ListLayout();
		entryMenu = new EntryMenu();

		// The loop thread starts last because run reads entryMenu, listLayout and the other fields
		// set above from its first frame.
		thread = new Thread(this);
		thread.start();
	}
	private Thread thread;

	@Override
	public void paint(q g) {

		cScreen.paint(g);

		if (inputSystem != null) {
			inputSystem.paintDialog(g);
		}

		if (entryMenu.active) {
			int ew = entryMenu.menuWidth;
			// The frame extends past the menu box, 2 pixels left and 6 up, and is 12 pixels
			// taller.
			int eh = entryMenu.menuHeight + 12;
			int ex = entryMenu.menuX - 2;
			int ey = entryMenu.menuY - 6;

			g.w(-g.r(), -g.s());
			BaseScreen.drawFrame(ex, ey, ew, eh, g);

			g.w(entryMenu.menuX + 5, entryMenu.topOffset + 2);
			g.t(-5, 0, entryMenu.menuWidth, entryMenu.menuHeight);
			g.w(0, -EntryMenu.scrollBase);

			for (int i = 0; i < entryMenu.entries.size(); ++i) {

				g.u(0);
				// Highlight and labels are drawn only once the slide-in in run has brought
				// topOffset to menuY, so rows never show while the menu is still moving.
				if (i == entryMenu.selected && entryMenu.menuY == entryMenu.topOffset) {
					g.u(0xFFDB49);

					if (!isTouch) {
						// Rows sit at a pitch of itemHeight + rowPadding. With itemHeight 20 and
						// rowPadding 4, row 3 starts at y = 72, plus 1 in touch mode.
						g.l(0, i * (BaseScreen.itemHeight + entryMenu.rowPadding), entryMenu.menuWidth - 14, BaseScreen.itemHeight);
					} else {
						g.l(0, 1 + i * (BaseScreen.itemHeight + entryMenu.rowPadding), entryMenu.menuWidth - 14, BaseScreen.itemHeight + 8);
					}
				}
				if (entryMenu.menuY == entryMenu.topOffset) {
					int entryY = 3 + i * (BaseScreen.itemHeight + entryMenu.rowPadding) + (isTouch ? 5 : 0);
					MenuItem e = (MenuItem) entryMenu.entries.elementAt(i);
					Fonts.softKeyFont.drawText(g, e.label, 5, entryY, 0);
				}
			}
			g.w(-g.r(), -g.s());
			g.t(-1000, -1000, 2000, 2000);

			byte softkeyBM = (byte) (isTouch ? 12 : 3);
			Fonts.softKeyFont.drawText(g, Strings.menuLabel(), 5, hieght - Fonts.softKeyFont.getHeight() - softkeyBM, 0);
			Fonts.softKeyFont.drawText(g, Strings.cancelLabel(), wdith - 5, hieght - Fonts.softKeyFont.getHeight() - softkeyBM, 1);
		} else if (listLayout.ready) {

			g.w(-g.r(), -g.s());
			g.t(0, 0, wdith, hieght);

			BaseScreen.drawPanel(g, listLayout.topY - 25, 4, listLayout.totalHeight + 25, "");

			// Row pitch is 30 in touch mode and 24 otherwise. The selected row gets a 170-wide bar
			// centred on the screen middle.
			byte spaceY = (byte) (isTouch ? 30 : 24);

			for (int j = 0; j < listLayout.items.size(); ++j) {
				g.u(0);

				if (j == listLayout.scrollIndex) {
					g.u(0xFFDB49);
					g.l(GameCanvas.wdith / 2 - 85, listLayout.topY + j * spaceY - 1, 170, 24);
				}

				int entryY = listLayout.topY + j * spaceY;
				Fonts.listFont.drawText(g, ((MenuItem) listLayout.items.elementAt(j)).label, GameCanvas.hw, entryY, 2);
			}
		}
		g.t(0, 0, 1000, 1000);

		int i;
		for (i = 0; i < effects.size(); i++) {
			((Ticker) effects.elementAt(i)).paint(g);
		}

	}

	@Override
	public void keyPressed(int keyCode) {
		// Recognised game actions 1, 2, 5, 6 and 8 fill slots 2, 4, 6, 8 and 5 and return at once,
		// so neither inputSystem nor cScreen sees those keys.
		if (gameActionKeys) {
			int k = this.getGameAction(keyCode);
			if (k == 1) {
				keyReleased[2] = true;
				inputKey[2] = true;
				return;
			}
			if (k == 2) {
				keyReleased[4] = true;
				inputKey[4] = true;
				return;
			}
			if (k == 5) {
				keyReleased[6] = true;
				inputKey[6] = true;
				return;
			}
			if (k == 6) {
				keyReleased[8] = true;
				inputKey[8] = true;
				return;
			}
			if (k == 8) {
				keyReleased[5] = true;
				inputKey[5] = true;
				return;
			}

			if (keyCode == -21)
				keyCode = -6;
			else if (keyCode == -22)
				keyCode = -7;
		} else if (isBlackberry) {

			if (keyCode == -8) {
				keyReleased[5] = true;
				inputKey[5] = true;
				return;
			}
			if (keyCode == 1) {
				keyReleased[2] = true;
				inputKey[2] = true;
				return;
			}
			if (keyCode == 2) {
				keyReleased[4] = true;
				inputKey[4] = true;
				return;
			}
			if (keyCode == 5) {
				keyReleased[6] = true;
				inputKey[6] = true;
				return;
			}
			if (keyCode == 6) {
				keyReleased[8] = true;
				inputKey[8] = true;
				return;
			}
		}

		// Keys not consumed above go raw to the dialog and the screen before the switch maps them
		// to slots.
		if (inputSystem != null) {

			inputSystem.onKeyScroll(keyCode);
		}

		cScreen.onKeyDown(keyCode);

		switch (keyCode) {

		case -1:
		case -38:
			keyReleased[2] = true;
			inputKey[2] = true;
			break;

		case -2:
		case -39:
			keyReleased[8] = true;
			inputKey[8] = true;
			break;

		case -3:
			keyReleased[4] = true;
			inputKey[4] = true;
			break;

		case -4:
			keyReleased[6] = true;
			inputKey[6] = true;
			break;

		case -5:
		case 10:
			keyReleased[5] = true;
			inputKey[5] = true;
			break;

		case -6: // left soft
		case -21:
			keyReleased[12] = true;
			inputKey[12] = true;
			break;

		case -7: // right soft
		case -22:
			keyReleased[13] = true;
			inputKey[13] = true;
			break;

		case 42: // '*'
			keyReleased[10] = true;
			inputKey[10] = true;
			break;

		case 35: // '#'
			keyReleased[11] = true;
			inputKey[11] = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void keyReleased(int keyCode) {

		int k = 0;

		if (gameActionKeys) {

			k = this.getGameAction(keyCode);

			if (k == 1) {
				keyReleased[2] = false;
				return;
			}
			if (k == 2) {
				keyReleased[4] = false;
				return;
			}
			if (k == 5) {
				keyReleased[6] = false;
				return;
			}
			if (k == 6) {
				keyReleased[8] = false;
				return;
			}
			if (k == 8) {
				keyReleased[5] = false;
				return;
			}

			if (keyCode == -21)
				keyCode = -6;
			else if (keyCode == -22)
				keyCode = -7;
		} else if (isBlackberry) {

			if (keyCode == -8) {
				keyReleased[5] = false;
				return;
			}
			if (keyCode == 1) {
				keyReleased[2] = false;
				return;
			}
			if (keyCode == 2) {
				keyReleased[4] = false;
				return;
			}
			if (keyCode == 5) {
				keyReleased[6] = false;
				return;
			}
			if (keyCode == 6) {
				keyReleased[8] = false;
				return;
			}

			// Only on release does BlackBerry code 27 become -7, clearing slot 13.
			if (keyCode == 27)
				keyCode = -7;
		}

		switch (keyCode) {

		case -1:
		case -38:
			keyReleased[2] = false;
			break;

		case -2:
		case -39:
			keyReleased[8] = false;
			break;

		case -3:
			keyReleased[4] = false;
			break;

		case -4:
			keyReleased[6] = false;
			break;

		case -5:
		case 10:
			keyReleased[5] = false;
			break;

		case -6: // left soft
		case -21:
			keyReleased[12] = false;
			break;

		case -7: // right soft
		case -22:
			keyReleased[13] = false;
			break;

		case 42: // '*'
			keyReleased[10] = false;
			break;

		case 35: // '#'
			keyReleased[11] = false;
			break;

		}
	}

	/**
	 * Every dialog helper sets inputSystem, so from the next frame keys go to the dialog instead
	 * of cScreen.
	 */
	public static void showOk(String content, Action action) {
		MenuItem leftCmd = null;
		MenuItem rightCmd = new MenuItem("OK", new closeButton(action));
		MenuItem mCmd = null;
		dialogSystem.showDialog(content, leftCmd, rightCmd, mCmd);
		inputSystem = dialogSystem;
	}

	/**
	 * Confirm runs action from both the left command and the unlabelled right one; Cancel sits in
	 * the middle command.
	 */
	public static void showConfirm(String content, Action action, Action Cancel) {
		MenuItem leftCmd = new MenuItem(Strings.confirmLabel(), action);
		MenuItem rightCmd = new MenuItem("", action);
		MenuItem mCmd = new MenuItem(Strings.cancelLabel(), Cancel);
		dialogSystem.showDialog(content, leftCmd, rightCmd, mCmd);
		inputSystem = dialogSystem;
	}

	/**
	 * Shows text with no commands, so the dialog stays until code elsewhere replaces it or calls
	 * clean.
	 */
	public static void showInfo(String content) {
		MenuItem leftCmd = null;
		MenuItem rightCmd = null;
		MenuItem mCmd = null;
		dialogSystem.showDialog(content, leftCmd, rightCmd, mCmd);
		inputSystem = dialogSystem;
	}

	public static void sendDialog(String content) {
		MenuItem leftCmd = null;
		MenuItem rightCmd = new MenuItem("OK", new OkAction());
		MenuItem mCmd = null;
		dialogSystem.showDialog(content, leftCmd, rightCmd, mCmd);
		inputSystem = dialogSystem;
	}

	public static void sendDialogWating(String content) {
		MenuItem leftCmd = null;
		MenuItem rightCmd = new MenuItem("Cancel", new CancelAction());
		MenuItem mCmd = null;
		dialogSystem.showDialog(content, leftCmd, rightCmd, mCmd);
		inputSystem = dialogSystem;
	}

	public static void sendYesNo(String content, Action action) {
		MenuItem leftCmd = new MenuItem(Strings.confirmLabel(), action);
		MenuItem rightCmd = new MenuItem("", action);
		MenuItem mCmd = new MenuItem(Strings.cancelLabel(), new DismissAction());
		dialogSystem.showDialog(content, leftCmd, rightCmd, mCmd);
		inputSystem = dialogSystem;
	}

	@Override
	protected void pointerDragged(int x, int y) {
		touchX = x;
		yTouch = y;
	}

	@Override
	protected void pointerPressed(int x, int y) {
		// A press clears onClick, so a release from an earlier touch stops counting as a click.
		onTouch = true;
		onClick = false;
		touchX = x;
		yTouch = y;
		xTouch = y;
	}

	@Override
	protected void pointerReleased(int x, int y) {
		// onClick stays true only until the end of the current run frame, which clears it after
		// input handling.
		onClick = true;
		onTouch = false;
		touchX = x;
		yTouch = y;
	}

	/**
	 * True while a finger is down or in the frame of its release, when the last point lies in the
	 * box with both edges included: x = 10, w = 20 accepts 10 through 30.
	 */
	public static boolean checkClick(int x, int y, int w, int h) {

		if (onTouch || onClick) {
			if (touchX >= x && touchX <= x + w && yTouch >= y && yTouch <= y + h) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void run() {

		while (true) {

			// Every frame runs in this order: timers, effects, menu or list animation,
			// cScreen.update, the notify countdown, input, repaint, then sleep.
			gameTick++;
			if (gameTick > 10000) {
				gameTick = 0;
			}

			long tick = System.currentTimeMillis();
			int m;

			if (frameCountdown > 0) {
				--frameCountdown;
			}

			for (m = 0; m < effects.size(); m++) {
				GdxBatch.popup(((Ticker) effects.elementAt(m)));
			}

			if (entryMenu.active) {
				if (EntryMenu.scrollBase != EntryMenu.scrollOffset) {

					// Eases scrollBase toward scrollOffset by a quarter of the gap, kept in
					// sixteenths so the remainder carries in cursorStep. From 0 to 100: delta 400
					// gives +25 and remainder 0; next, 300 gives +18 and remainder 12.
					int delta = EntryMenu.scrollSpeed = (EntryMenu.scrollOffset - EntryMenu.scrollBase) << 2;
					delta += EntryMenu.cursorStep;
					EntryMenu.scrollBase = EntryMenu.scrollBase + (delta >> 4);
					EntryMenu.cursorStep = (delta & 15);
				}
				// The menu slides by half the remaining distance, at least 1 pixel. From 120 to
				// 100 the steps give 110, 105, 103, 102, 101, 100.
				if (entryMenu.topOffset > entryMenu.menuY) {
					int dist = entryMenu.topOffset - entryMenu.menuY;
					int speed = dist >> 1;
					if (speed <= 0) {
						speed = 1;
					}
					entryMenu.topOffset -= speed;
				} else {
					entryMenu.topOffset = entryMenu.menuY;
				}
				// Once the ease is close, an overshoot past either end moves the target back to 0
				// or to scrollLimit, which makes the scroll spring back.
				if (Math.abs(EntryMenu.scrollOffset - EntryMenu.scrollBase) < 15) {
					if (EntryMenu.scrollBase < 0) {
						EntryMenu.scrollOffset = 0;
					}
				}

				if (Math.abs(EntryMenu.scrollOffset - EntryMenu.scrollBase) < 10) {
					if (EntryMenu.scrollBase > EntryMenu.scrollLimit)
						EntryMenu.scrollOffset = EntryMenu.scrollLimit;
				}
			} else if (listLayout.ready) {
				if (listLayout.bottomY > listLayout.topY) {
					int dis = listLayout.bottomY - listLayout.topY;
					int sp = dis >> 1;
					if (sp <= 0) {
						sp = 1;
					}
					listLayout.bottomY -= sp;
				} else {
					listLayout.bottomY = listLayout.topY;
				}
			}

			cScreen.update();
			if (notifyPending) {
				++notifyCounter;
				if (notifyCounter == 20) {
					notifyCounter = 0;
					notifyPending = false;
					// notify needs the monitor of Clock.lock, so it runs inside a synchronized
					// block on that object.
					synchronized (Clock.lock) {
						Clock.lock.notify();
					}
				}
			}
			if (entryMenu.active) {
				entryMenu.animateScroll();
			} else {
				if (listLayout.ready) {

					// Up and down wrap: from row 0 up moves to the last row, and from the last row
					// down moves to 0.
					if (inputKey[2]) {
						listLayout.scrollIndex--;
						if (listLayout.scrollIndex < 0) {
							listLayout.scrollIndex = listLayout.items.size() - 1;
						}
					} else if (inputKey[8]) {
						listLayout.scrollIndex++;
						if (listLayout.scrollIndex > listLayout.items.size() - 1) {
							listLayout.scrollIndex = 0;
						}
					} else if (inputKey[5] || inputKey[12] || inputKey[13] || BaseScreen.isPressed((byte) 2)
							|| BaseScreen.isPressed((byte) 0) || BaseScreen.isPressed((byte) 1)) {

						// ready is cleared before the action runs, so the action may reopen the
						// list without this frame closing it.
						listLayout.ready = false;
						if (listLayout.items.size() > 0) {
							((MenuItem) listLayout.items.elementAt(listLayout.scrollIndex)).action.run();
						}

					}
					if (onClick) {

						if (checkClick(0, listLayout.topY, wdith, listLayout.totalHeight)) {
							// Rows are found by dividing by 30. With topY 100 and a touch at y
							// 165, row 2 is chosen; a second tap on the selected row runs its
							// action.
							int i = (yTouch - listLayout.topY) / 30;
							if (listLayout.scrollIndex != i) {
								listLayout.scrollIndex = i;

							} else {

								listLayout.ready = false;
								if (listLayout.items.size() > 0) {
									((MenuItem) listLayout.items.elementAt(listLayout.scrollIndex)).action.run();
								}
							}
						}
					}
					BaseScreen.updateButtons();

				}

				if (inputSystem != null) {
					inputSystem.handleKeys();
				} else {
					// Holding both soft-key slots at once calls setBusy before cScreen handles
					// input.
					if (inputKey[12] && inputKey[13]) {
						GameClient.getInstance().setBusy();
					}

					cScreen.handleInput();
				}
			}

			onClick = false;
			repaint();
			serviceRepaints();

			// A collection is requested whenever free memory falls under 100 KB.
			if (Runtime.getRuntime().freeMemory() < 100 * 1024L) {
				System.gc();
			}
			long delay;

			// The sleep shrinks as Speed rises: Speed 1 gives 25 ms, 5 gives 13 ms, 10 gives 0.
			// Interrupts are ignored, so the loop never ends.
			delay = 25 * ((long) 10 - TerrainMidlet.Speed) / 9;

			try {
				GdxBatch.loopSleep(delay);
			} catch (InterruptedException e) {
			}

		}
	}
}
