/*
 * Runs a full-screen MIDP canvas and the game loop that drives it. The constructor reads screen
 * size and input abilities, builds the shared dialog, list and popup objects, and starts a thread
 * that runs run(). Key and pointer callbacks only write static flags and arrays (keysHeld,
 * inputKey, pointerX, yTouch, clickPending), which the loop reads once per tick. Each tick moves
 * the popup and list animations, updates the active dialog or the current screen, then repaints
 * synchronously and sleeps. Static helpers show dialogs by filling dialogSystem and making it
 * inputSystem, and decode stored or downloaded data blocks into static tables of other classes.
 */
package game0;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

/**
 * The canvas is also the Runnable for its own loop thread. The constructor stores the newest
 * instance in gameCanvas.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Started at the end of the constructor and runs run() until a throwable escapes.
	 */
	private Thread thread;
	/**
	 * Set once in the constructor, after full-screen mode is on, so they hold the full-screen
	 * size.
	 */
	public static int screenHeight;
	public static int screenWidth;
	public static int halfWidth;
	/**
	 * Incremented once per tick and reset to 0 when it passes 10000, so readers see 0..10000.
	 */
	public static int gameTick;
	/**
	 * True from pointerPressed until pointerReleased.
	 */
	public static boolean onTouch;
	/**
	 * True for exactly one tick after a release. It is raised from clickPending at the start of a
	 * tick and cleared before that tick's repaint.
	 */
	public static boolean onClick;
	// Set by a release on the render thread; the next tick turns it into onClick.
	private static boolean clickPending;
	/**
	 * Y of the last press. Drags do not change it, so it stays the start point of the gesture.
	 */
	public static int pressY;
	/**
	 * Last pointer position from a press, drag or release.
	 */
	public static int yTouch;
	public static int pointerX;
	public static boolean isTouch;

	public static ImageCache imageCache;
	public static int levelCount;
	/**
	 * When set, the loop counts ticks in syncCounter and wakes a waiter on Sync.lock at 20.
	 */
	public static boolean syncPending = false;
	public static int syncCounter = 0;
	/**
	 * One version byte per data block, read by loadVersions. 0 means nothing stored, and loadData
	 * resets valuesVersion or equipVersion to 0 when it cannot parse its block.
	 */
	public static byte iconVersion;
	public static byte valuesVersion;
	public static byte playerVersion;
	public static byte equipVersion;
	public static byte levelCVersion;
	/**
	 * Counted down by one each tick and never taken below 0 here.
	 */
	public static int delayTimer;
	/**
	 * Dereferenced without a null check by keyPressed, paint and every tick, so it must be set
	 * before the first event or tick.
	 */
	public static BaseScreen cScreen;
	public static TextDialogScreen dialogSystem;
	public static BadgeCounter badgeCounter;
	public static MarqueeMessage marquee;
	public static ListLayout listMenu;
	public static PopupMenu scrollList;
	public static BauCuaTable bauCuaScreen;
	/**
	 * True when getKeyCode(FIRE) returns -20. Directions and fire then come from getGameAction,
	 * and -21/-22 are renamed to -6/-7 before the screens see them.
	 */
	private static boolean useSoftKeyMap;
	public static int halfHeight;
	/**
	 * Each element is passed to GdxBatch.popup once per tick and drawn last in paint.
	 */
	public static Vector effects;
	/**
	 * Slots follow the keypad: 2 up, 4 left, 6 right, 8 down, 5 fire, 10 for key 42, 11 for key
	 * 35, 12 for -6 and 13 for -7. keysHeld is cleared on release. This class sets inputKey on
	 * press but never clears it itself.
	 */
	public static boolean[] keysHeld = new boolean[14];
	public static boolean[] inputKey = new boolean[14];
	/**
	 * True when the platform property begins with "RIM". indexOf returns 0 only for a prefix
	 * match.
	 */
	public static boolean isRim;
	/**
	 * Dialogs with a centre command and no left one (OpenLinkAction). Off on this platform, whose
	 * three soft-key slots are all usable.
	 */
	public static boolean useShortDialog;
	public static TextDialog fromInput;
	public static GameCanvas gameCanvas;
	/**
	 * When non-null, it receives scroll keys, is drawn over the screen, and handles keys instead
	 * of cScreen.update.
	 */
	public static DialogScreen inputSystem;

	static {
		effects = new Vector();
	}

	public GameCanvas() {
		GameCanvas.gameCanvas = this;
		// Done before anything else so static helpers can reach the canvas while the rest of
		// construction runs.
		GameCanvas.useSoftKeyMap = this.getKeyCode(FIRE) == -20;
		GameCanvas.isRim = System.getProperty("microedition.platform").indexOf("RIM") == 0;
		// Width and height are read after this call so they match the full-screen area.
		this.setFullScreenMode(true);
		GameCanvas.screenWidth = this.getWidth();
		GameCanvas.halfWidth = GameCanvas.screenWidth / 2;
		GameCanvas.screenHeight = this.getHeight();
		GameCanvas.halfHeight = GameCanvas.screenHeight / 2;
		SplashScreen.instance.show();
		// Touch devices get a 35-pixel bar height for larger tap targets.
		if (this.hasPointerEvents()) {
			GameCanvas.isTouch = true;
			BaseScreen.barHeight = 35;
		} else {
			GameCanvas.isTouch = false;
		}
		SoundManager.load();
		dialogSystem = new TextDialogScreen();
		listMenu = new ListLayout();
		scrollList = new PopupMenu();
		// The dialog, list and popup objects must exist before this start, because the first tick
		// reads scrollList and listMenu.
		this.thread = new Thread(this);
		this.thread.start();
	}

	public static void saveRms(final String name, final byte[] data) {
		GameUtil.saveBytes(data, name);
	}

	/**
	 * Bounds are inclusive on both ends: with x 10 and width 20, pointerX 10..30 passes, which is
	 * 21 pixels. It is true while the finger is down or during the click tick.
	 */
	public static boolean checkClick(final int x, final int y, final int width, final int height) {
		return (GameCanvas.onTouch || GameCanvas.onClick) && GameCanvas.pointerX >= x && GameCanvas.pointerX <= x + width && GameCanvas.yTouch >= y
				&& GameCanvas.yTouch <= y + height;
	}

	public static void clean() {
		// Without an inputSystem, the tick goes back to cScreen.update and paint stops drawing a
		// dialog.
		inputSystem = null;
	}

	/**
	 * Takes a frame from a vertical strip of square frames, each as tall as the image is wide.
	 * With width 32 and frame 2, rows 64..95 are copied. The strip must be at least (frame + 1) *
	 * width tall, or getRGB rejects the region.
	 */
	public static Image cutImage(final Image image, final int frame) {
		final int size = image.getWidth();
		final int[] pixels = new int[size * size];
		// Scanline length equals the width, so the square frame fills pixels row by row from
		// offset 0.
		image.getRGB(pixels, 0, size, 0, frame * size, size, size);
		return Image.createRGBImage(pixels, size, size, true);
	}

	public static Image cutImageFromSlices(final int setId, final int slice) {
		// Set ids are boxed as Integer and slice ids as Short, so the inner maps must be keyed by
		// Short. A missing set or slice gives null.
		if (Image.sliceSets == null || !Image.sliceSets.containsKey(setId)) {
			return null;
		}
		final Map slices = (Map) Image.sliceSets.get(setId);
		if (slices != null && slices.containsKey((short) slice)) {
			return (Image) slices.get((short) slice);
		}
		return null;
	}

	/**
	 * Rotates by inverse mapping: each destination pixel samples the source around the image
	 * centre. The result keeps the source size, so rotated corners are cut off. Samples that fall
	 * outside the source are clamped to the nearest edge pixel, which repeats border colours
	 * instead of leaving them transparent. GameUtil.sin and cos are treated as values scaled by
	 * 1000.
	 */
	public static Image rotateImage(final Image image, final int angle, final Graphics graphics, final int x, final int y,
			final boolean draw) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int[] source = new int[width * height];
		image.getRGB(source, 0, width, 0, 0, width, height);
		final int[] target = new int[width * height];
		// sine and cosine scaled to 8.8 fixed point
		final int sin = GameUtil.sin(angle) * 256 / 1000;
		final int cos = GameUtil.cos(angle) * 256 / 1000;
		// rowFromCenter starts at height/2 and drops by one per row, so dy equals i - height/2.
		int rowFromCenter = height >> 1;
		final int centerY = rowFromCenter;
		for (int i = 0; i < height; ++i, --rowFromCenter) {
			int out = i * width;
			int dy = -rowFromCenter;
			int centerX = width >> 1;
			// Start of each row in 8.8 fixed point: the source point for column 0 is the centre
			// plus the rotated offset (-centerX, dy). At angle 0, sin is 0 and cos is 256, so srcX
			// is 0 and srcY is i * 256, which copies the image unchanged.
			int srcX = dy * sin - centerX * cos + (centerX << 8);
			int srcY = dy * cos + centerX * sin + (centerY << 8);
			for (int j = 0; j < width; ++j) {
				int sx = srcX >> 8;
				int sy = srcY >> 8;
				if (sx < 0) {
					sx = 0;
				}
				if (sy < 0) {
					sy = 0;
				}
				if (sx > width - 1) {
					sx = width - 1;
				}
				if (sy > height - 1) {
					sy = height - 1;
				}
				target[out++] = source[sx + sy * width];
				// Each step right in the destination moves the source point by (cos, -sin).
				srcX += cos;
				srcY -= sin;
			}
		}
		Image rotated = Image.createRGBImage(target, width, height, true);
		// When draw is true the image is drawn centred on (x, y) (anchor 3 is HCENTER | VCENTER)
		// and null is returned.
		if (draw) {
			graphics.drawImage(rotated, x, y, 3);
			rotated = null;
		}
		return rotated;
	}

	/**
	 * Each call replaces every one of these singletons, dropping any state the earlier instances
	 * held. LevelListScreen gets two instances, built with arguments 0 and 1.
	 */
	public static void initScreens() {
		QuestScreen.instance = new QuestScreen();
		ShopScreen2.instance = new ShopScreen2();
		ItemListPanel.current = new ItemListPanel();
		ItemListScreen.instance = new ItemListScreen();
		ItemListScreen3.instance = new ItemListScreen3();
		HistoryScreen.instance = new HistoryScreen();
		GameCanvas.marquee = new MarqueeMessage();
		GameCanvas.fromInput = new TextDialog();
		GameCanvas.badgeCounter = new BadgeCounter();
		LevelListScreen.activeScreen = new LevelListScreen(0);
		LevelListScreen.pendingScreen = new LevelListScreen(1);
		LoginScreen.instance = new LoginScreen();
		SlotGridScreen.instance = new SlotGridScreen();
		InventoryScreen.instance = new InventoryScreen();
		ProfileScreen.instance = new ProfileScreen();
		BattleLobby.instance = new BattleLobby();
		GameScreen.gameSession = new MapObjectManager();
		imageCache = new ImageCache();
	}

	public static void saveByte(final String name, final byte value) {
		GameUtil.saveByte(name, value);
	}

	/**
	 * The OK item sits in the second of three command slots with the other two null. Like every
	 * show helper, this overwrites the message shown and makes dialogSystem the input target.
	 */
	public static void showOkDialog(final String message, final Action action) {
		dialogSystem.setMessage(message, null, new MenuItem2("OK", new CallbackAction(action)), null);
		inputSystem = GameCanvas.dialogSystem;
	}

	public static void showChoiceDialog(final String message, final Action yesAction, final Action noAction) {
		// yesAction is attached both to the first slot and to the blank-labelled second slot, so
		// either one confirms.
		dialogSystem.setMessage(message, new MenuItem2(Strings.yes(), yesAction), new MenuItem2("", yesAction), new MenuItem2(Strings.no(), noAction));
		inputSystem = GameCanvas.dialogSystem;
	}

	/**
	 * Parses one packed data block; format picks it: 0 map entries, 1 item catalog and images,
	 * 2 level labels. Read errors are swallowed; a truncated map or item block sets its version to
	 * 0, so that the login downloads it again.
	 */
	public static void loadData(final byte[] data, final byte format) {
		final ByteArrayInputStream stream = new ByteArrayInputStream(data);
		final DataInputStream dataInputStream = new DataInputStream(stream);
		if (format == 0) {
			try {
				// The count is a signed byte. A negative value makes the array allocation throw,
				// which the catch handles like a truncated block.
				MapObjectManager.mode = dataInputStream.readByte();
				MapObjectManager.names = new String[MapObjectManager.mode];
				MapObjectManager.texts = new String[MapObjectManager.mode];
				for (int i = 0; i < MapObjectManager.mode; ++i) {
					// Entry layout: id byte, short length and that many pack bytes, five shorts,
					// then name and text as UTF strings.
					final byte id = dataInputStream.readByte();
					final byte[] packBytes = new byte[dataInputStream.readShort()];
					dataInputStream.read(packBytes, 0, packBytes.length);
					final short[] values = new short[5];
					for (int j = 0; j < 5; ++j) {
						values[j] = dataInputStream.readShort();
					}
					MapObjectManager.names[i] = dataInputStream.readUTF();
					MapObjectManager.texts[i] = dataInputStream.readUTF();
					final PackData packData = new PackData(packBytes, id, values);
					// Entries are appended to MapObjectManager.mapData, and this method never clears
					// it.
					MapObjectManager.mapData.addElement(packData);
				}
			} catch (Exception ex) {
				// Clears every entry, including those added by earlier successful calls.
				MapObjectManager.mapData.removeAllElements();
				GameCanvas.valuesVersion = 0;
			}
		} else if (format == 1) {
			try {
				// Reset first, so a failure before setLevels leaves this as an empty vector.
				ObjectGroup.levels = new Vector();
				final Vector levels = new Vector();
				levelCount = dataInputStream.readByte();
				for (int k = 0; k < levelCount; ++k) {
					final byte level = dataInputStream.readByte();
					final Slot slot = new Slot(level);
					slot.count = dataInputStream.readShort();
					final int groupCount = dataInputStream.readByte();
					final Vector items = new Vector();
					for (int l = 0; l < groupCount; ++l) {
						final byte groupId = dataInputStream.readByte();
						final GroupData groupData = new GroupData(groupId);
						final Vector entries = new Vector();
						// Entry layout: weight short, a sub byte only in group 0, stamp short,
						// category byte, six parts of 8 bytes each, then 10 stat bytes. That is 64
						// bytes per entry in group 0 and 63 in the other groups.
						for (int entryCount = dataInputStream.readByte(), n = 0; n < entryCount; ++n) {
							final short weight = dataInputStream.readShort();
							byte sub;
							if (groupId == 0) {
								sub = dataInputStream.readByte();
							} else {
								sub = 0;
							}
							final short stamp = dataInputStream.readShort();
							final byte category = dataInputStream.readByte();
							short[] srcX = new short[6];
							short[] srcY = new short[6];
							byte[] srcWidth = new byte[6];
							byte[] srcHeight = new byte[6];
							byte[] offsetX = new byte[6];
							byte[] offsetY = new byte[6];
							for (int part = 0; part < 6; ++part) {
								srcX[part] = dataInputStream.readShort();
								srcY[part] = dataInputStream.readShort();
								srcWidth[part] = dataInputStream.readByte();
								srcHeight[part] = dataInputStream.readByte();
								offsetX[part] = dataInputStream.readByte();
								offsetY[part] = dataInputStream.readByte();
							}
							final long[] stats = new long[10];
							for (int s = 0; s < 10; ++s) {
								// Signed bytes widened to long, so each stat is -128..127. The
								// same array is given to setStats and setExtraStats.
								stats[s] = dataInputStream.readByte();
							}
							final ItemInfo2 itemInfo2 = new ItemInfo2(weight, groupId, srcX, srcY, srcWidth, srcHeight, offsetX, offsetY, stamp, sub);
							itemInfo2.category = category;
							itemInfo2.updateTotals();
							itemInfo2.setStats(stats);
							itemInfo2.setExtraStats(stats);
							entries.addElement(itemInfo2);
						}
						groupData.entries = entries;
						items.addElement(groupData);
					}
					slot.items = items;
					levels.addElement(slot);
				}
				ObjectGroup.setLevels(levels);
				// After the levels come a short-length icon sheet and exactly 10 image blocks.
				// Each block's index i is also its slice-set id.
				final byte[] iconBytes = new byte[dataInputStream.readShort()];
				dataInputStream.read(iconBytes, 0, iconBytes.length);
				// The icon sheet is cut into 16-px rows; ItemInfo2 draws them from Image.slices.
				EquipmentScreen.backgroundImage = Image.decodeRows(iconBytes, 0, iconBytes.length);
				for (int i = 0; i < 10; ++i) {
					final byte[] imageBytes = new byte[dataInputStream.readShort()];
					dataInputStream.read(imageBytes, 0, imageBytes.length);
					ObjectGroup.altImages[i] = Image.decodeSliceSet(imageBytes, 0, imageBytes.length, i);
				}
			} catch (IOException ex2) {
				// Only IOException is caught in this branch, so other runtime errors reach the
				// caller.
				GameCanvas.equipVersion = 0;
			}
		} else if (format == 2) {
			try {
				// Layout: count byte, then per label a UTF string and an 8-byte threshold.
				final int labelCount = dataInputStream.readByte();
				PlayerData.labels = new String[labelCount];
				PlayerData.thresholds = new long[labelCount];
				for (int i = 0; i < labelCount; ++i) {
					PlayerData.labels[i] = dataInputStream.readUTF();
					PlayerData.thresholds[i] = dataInputStream.readLong();
					new StringBuffer().append("[coreLG/a] str = ").append(PlayerData.labels[i]).append(" caption lvl= ").append(
							PlayerData.thresholds[i]);
				}
				// Runs only after every label has been read. This branch resets no version on
				// failure.
				TerrainMidlet.myInfo.updateLevel();
			} catch (IOException ex3) {
			}
		}
		try {
			dataInputStream.close();
			stream.close();
		} catch (IOException ex4) {
		}
	}

	public static byte[] loadBytes(final String name) {
		return GameUtil.loadBytes(name);
	}

	/**
	 * A stored version of -1 is mapped to 0, and 0 is treated as "nothing stored". Each block
	 * loads only if its record exists. Missing values data sets LoginScreen.showProgress instead of
	 * loading.
	 */
	public static void loadVersions() {
		// The stored int is cut to a byte, so an unset record reading -1 becomes 0 below.
		GameCanvas.iconVersion = (byte) GameUtil.loadFirstByte("iconversion2");
		if (GameCanvas.iconVersion == -1) {
			GameCanvas.iconVersion = 0;
		}
		GameCanvas.valuesVersion = (byte) GameUtil.loadFirstByte("valuesversion2");
		if (GameCanvas.valuesVersion == -1) {
			GameCanvas.valuesVersion = 0;
		}
		GameCanvas.playerVersion = (byte) GameUtil.loadFirstByte("playerVersion2");
		if (GameCanvas.playerVersion == -1) {
			GameCanvas.playerVersion = 0;
		}
		GameCanvas.equipVersion = (byte) GameUtil.loadFirstByte("equipVersion2");
		if (GameCanvas.equipVersion == -1) {
			GameCanvas.equipVersion = 0;
		}
		GameCanvas.levelCVersion = (byte) GameUtil.loadFirstByte("levelCVersion2");
		if (GameCanvas.levelCVersion == -1) {
			GameCanvas.levelCVersion = 0;
		}
		if (loadBytes("valuesdata2") != null) {
			loadData(loadBytes("valuesdata2"), (byte) 0);
		} else {
			GameState.showProgress = true;
		}
		// Sent with the current valuesVersion. When a stored block failed to parse just above,
		// loadData has already reset this to 0.
		ChatManager.getInstance().requestData((byte) 2, GameCanvas.valuesVersion);
		if (loadBytes("icondata2") != null) {
			// Icon and player blocks go to their own loaders rather than loadData.
			BattleLobby.loadResources(loadBytes("icondata2"));
		}
		if (loadBytes("playerdata2") != null) {
			Actor2.loadSprites(loadBytes("playerdata2"));
		}
		if (loadBytes("equipdata2") != null) {
			loadData(loadBytes("equipdata2"), (byte) 1);
		}
		if (loadBytes("levelCData2") != null) {
			loadData(loadBytes("levelCData2"), (byte) 2);
		}
	}

	public static void showDialog(final String message) {
		// All three command slots are null, so the dialog shows only the message.
		dialogSystem.setMessage(message, null, null, null);
		inputSystem = GameCanvas.dialogSystem;
	}

	public static void sendDialog(final String message) {
		dialogSystem.setMessage(message, null, new MenuItem2("OK", new OkAction()), null);
		inputSystem = GameCanvas.dialogSystem;
	}

	public static void sendDialogWaiting(final String message) {
		// The single Cancel item runs CleanScreenAction.
		dialogSystem.setMessage(message, null, new MenuItem2("Cancel", new CleanScreenAction()), null);
		inputSystem = GameCanvas.dialogSystem;
	}

	public static void sendYesNo(final String message, final Action action) {
		// Yes occupies the first two slots. No runs ClearInputAction.
		dialogSystem.setMessage(message, new MenuItem2(Strings.yes(), action), new MenuItem2("", action), new MenuItem2(Strings.no(), new ClearInputAction()));
		inputSystem = GameCanvas.dialogSystem;
	}

	/**
	 * Mapping runs in three stages. Soft-key-map devices take directions and fire from game
	 * actions; RIM devices take -8 and 1, 2, 5 and 6. Those keys return early without reaching the
	 * screens. All other codes go to inputSystem.onScroll and cScreen.onKeyPressed and are then
	 * mapped to slots.
	 */
	@Override
	public final void keyPressed(int keyCode) {
		if (GameCanvas.useSoftKeyMap) {
			final int gameAction = this.getGameAction(keyCode);
			if (gameAction == UP) {
				GameCanvas.keysHeld[2] = true;
				GameCanvas.inputKey[2] = true;
				return;
			}
			if (gameAction == LEFT) {
				GameCanvas.keysHeld[4] = true;
				GameCanvas.inputKey[4] = true;
				return;
			}
			if (gameAction == RIGHT) {
				GameCanvas.keysHeld[6] = true;
				GameCanvas.inputKey[6] = true;
				return;
			}
			if (gameAction == DOWN) {
				GameCanvas.keysHeld[8] = true;
				GameCanvas.inputKey[8] = true;
				return;
			}
			if (gameAction == FIRE) {
				GameCanvas.keysHeld[5] = true;
				GameCanvas.inputKey[5] = true;
				return;
			}
			// Reached only for non-direction keys. The rename makes the screens receive -6/-7 in
			// place of -21/-22.
			if (keyCode == -21) {
				keyCode = -6;
			} else if (keyCode == -22) {
				keyCode = -7;
			}
		} else if (GameCanvas.isRim) {
			if (keyCode == -8) {
				GameCanvas.keysHeld[5] = true;
				GameCanvas.inputKey[5] = true;
				return;
			}
			if (keyCode == 1) {
				GameCanvas.keysHeld[2] = true;
				GameCanvas.inputKey[2] = true;
				return;
			}
			if (keyCode == 2) {
				GameCanvas.keysHeld[4] = true;
				GameCanvas.inputKey[4] = true;
				return;
			}
			if (keyCode == 5) {
				GameCanvas.keysHeld[6] = true;
				GameCanvas.inputKey[6] = true;
				return;
			}
			if (keyCode == 6) {
				GameCanvas.keysHeld[8] = true;
				GameCanvas.inputKey[8] = true;
				return;
			}
		}
		if (GameCanvas.inputSystem != null) {
			GameCanvas.inputSystem.onScroll(keyCode);
		}
		GameCanvas.cScreen.onKeyPressed(keyCode);
		// Codes -39 and -2 both end in the down slot after the code below. Listed codes return
		// with their slot set, and any other code returns from the default case with no slot set.
		if (keyCode != -39) {
			if (keyCode == -38) {
				GameCanvas.keysHeld[2] = true;
				GameCanvas.inputKey[2] = true;
				return;
			}
			if (keyCode == -22) {
				GameCanvas.keysHeld[13] = true;
				GameCanvas.inputKey[13] = true;
				return;
			}
			if (keyCode == -21) {
				GameCanvas.keysHeld[12] = true;
				GameCanvas.inputKey[12] = true;
				return;
			}
			if (keyCode == 10) {
				GameCanvas.keysHeld[5] = true;
				GameCanvas.inputKey[5] = true;
				return;
			}
			if (keyCode == 35) {
				GameCanvas.keysHeld[11] = true;
				GameCanvas.inputKey[11] = true;
				return;
			}
			if (keyCode == 42) {
				GameCanvas.keysHeld[10] = true;
				GameCanvas.inputKey[10] = true;
				return;
			}
			switch (keyCode) {
				case -7: {
					GameCanvas.keysHeld[13] = true;
					GameCanvas.inputKey[13] = true;
					return;
				}
				case -6: {
					GameCanvas.keysHeld[12] = true;
					GameCanvas.inputKey[12] = true;
					return;
				}
				case -5: {
					GameCanvas.keysHeld[5] = true;
					GameCanvas.inputKey[5] = true;
					return;
				}
				case -4: {
					GameCanvas.keysHeld[6] = true;
					GameCanvas.inputKey[6] = true;
					return;
				}
				case -3: {
					GameCanvas.keysHeld[4] = true;
					GameCanvas.inputKey[4] = true;
					return;
				}
				case -2: {
					break;
				}
				case -1: {
					GameCanvas.keysHeld[2] = true;
					GameCanvas.inputKey[2] = true;
					return;
				}
				default: {
					return;
				}
			}
		}
		GameCanvas.keysHeld[8] = true;
		GameCanvas.inputKey[8] = true;
	}

	/**
	 * Mirrors keyPressed but clears only keysHeld and does not notify the screens.
	 */
	@Override
	public final void keyReleased(int keyCode) {
		if (GameCanvas.useSoftKeyMap) {
			final int gameAction = this.getGameAction(keyCode);
			if (gameAction == UP) {
				GameCanvas.keysHeld[2] = false;
				return;
			}
			if (gameAction == LEFT) {
				GameCanvas.keysHeld[4] = false;
				return;
			}
			if (gameAction == RIGHT) {
				GameCanvas.keysHeld[6] = false;
				return;
			}
			if (gameAction == DOWN) {
				GameCanvas.keysHeld[8] = false;
				return;
			}
			if (gameAction == FIRE) {
				GameCanvas.keysHeld[5] = false;
				return;
			}
			if (keyCode == -21) {
				keyCode = -6;
			} else if (keyCode == -22) {
				keyCode = -7;
			}
		} else if (GameCanvas.isRim) {
			if (keyCode == -8) {
				GameCanvas.keysHeld[5] = false;
				return;
			}
			if (keyCode == 1) {
				GameCanvas.keysHeld[2] = false;
				return;
			}
			if (keyCode == 2) {
				GameCanvas.keysHeld[4] = false;
				return;
			}
			if (keyCode == 5) {
				GameCanvas.keysHeld[6] = false;
				return;
			}
			if (keyCode == 6) {
				GameCanvas.keysHeld[8] = false;
				return;
			}
			// On RIM, a release of 27 is treated as -7 and clears slot 13.
			if (keyCode == 27) {
				keyCode = -7;
			}
		}
		if (keyCode != -39) {
			if (keyCode == -38) {
				GameCanvas.keysHeld[2] = false;
				return;
			}
			if (keyCode == -22) {
				GameCanvas.keysHeld[13] = false;
				return;
			}
			if (keyCode == -21) {
				GameCanvas.keysHeld[12] = false;
				return;
			}
			if (keyCode == 10) {
				GameCanvas.keysHeld[5] = false;
				return;
			}
			if (keyCode == 35) {
				GameCanvas.keysHeld[11] = false;
				return;
			}
			if (keyCode == 42) {
				GameCanvas.keysHeld[10] = false;
				return;
			}
			switch (keyCode) {
				case -7: {
					GameCanvas.keysHeld[13] = false;
					return;
				}
				case -6: {
					GameCanvas.keysHeld[12] = false;
					return;
				}
				case -5: {
					GameCanvas.keysHeld[5] = false;
					return;
				}
				case -4: {
					GameCanvas.keysHeld[6] = false;
					return;
				}
				case -3: {
					GameCanvas.keysHeld[4] = false;
					return;
				}
				case -2: {
					break;
				}
				case -1: {
					GameCanvas.keysHeld[2] = false;
					return;
				}
				default: {
					return;
				}
			}
		}
		GameCanvas.keysHeld[8] = false;
	}

	/**
	 * Layers are drawn in order: screen, dialog, then either the popup or the list menu, then the
	 * effects.
	 */
	@Override
	public final void paint(final Graphics graphics) {
		GameCanvas.cScreen.paint(graphics);
		if (GameCanvas.inputSystem != null) {
			GameCanvas.inputSystem.drawMenu(graphics);
		}
		if (GameCanvas.scrollList.active) {
			// Translating by minus the current translation puts the origin back at (0,0), whatever
			// the screen left.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			final PopupMenu scrollList = GameCanvas.scrollList;
			BaseScreen.drawFrame(scrollList.left - 2, scrollList.bottom - 6, scrollList.width, scrollList.height + 12, graphics);
			// Moves the origin to the list's inner corner, clips to the list area, then shifts up
			// by savedOffset so the rows scroll.
			graphics.translate(GameCanvas.scrollList.left + 5, GameCanvas.scrollList.top + 2);
			graphics.setClip(-5, 0, GameCanvas.scrollList.width, GameCanvas.scrollList.height);
			graphics.translate(0, -PopupMenu.savedOffset);
			for (int i = 0; i < GameCanvas.scrollList.entries.size(); ++i) {
				graphics.setColor(0);
				final PopupMenu selectedList = GameCanvas.scrollList;
				if (i == selectedList.selected && selectedList.bottom == selectedList.top) {
					graphics.setColor(16767817);
					if (!isTouch) {
						graphics.fillRect(0, (BaseScreen.lineHeight + GameCanvas.scrollList.rowPadding) * i, GameCanvas.scrollList.width - 14,
								BaseScreen.lineHeight);
					} else {
						graphics.fillRect(0, (BaseScreen.lineHeight + GameCanvas.scrollList.rowPadding) * i + 1, GameCanvas.scrollList.width - 14,
								BaseScreen.lineHeight + 8);
					}
				}
				// Rows appear only once top has slid down to bottom, which happens when the tick's
				// opening animation ends.
				if (GameCanvas.scrollList.bottom == GameCanvas.scrollList.top) {
					final int rowY = (BaseScreen.lineHeight + GameCanvas.scrollList.rowPadding) * i + 3 + (isTouch ? 5 : 0);
					Fonts.font.drawString(graphics, ((MenuItem2) GameCanvas.scrollList.entries.elementAt(i)).label, 5, rowY, Fonts.LEFT);
				}
			}
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.setClip(-1000, -1000, 2000, 2000);
			// The OK and No labels sit at the bottom corners, 3 pixels up, or 12 on touch.
			final byte bottomMargin = (byte) (!GameCanvas.isTouch ? 3 : 12);
			Fonts.font.drawString(graphics, Strings.ok(), 5,
					GameCanvas.screenHeight - Fonts.font.getHeight() - bottomMargin, Fonts.LEFT);
			Fonts.font.drawString(graphics, Strings.no(), GameCanvas.screenWidth - 5,
					GameCanvas.screenHeight - Fonts.font.getHeight() - bottomMargin, Fonts.RIGHT);
		} else if (GameCanvas.listMenu.ready) {
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			final ListLayout listMenu = GameCanvas.listMenu;
			BaseScreen.drawPanel(graphics, listMenu.topOffset - 25, 4, listMenu.totalHeight + 25, "");
			byte rowPitch;
			// Touch rows are 30 pixels apart and key rows 24. The highlight is 170 wide, centred,
			// and 24 high.
			if (GameCanvas.isTouch) {
				rowPitch = 30;
			} else {
				rowPitch = 24;
			}
			for (int j = 0; j < GameCanvas.listMenu.items.size(); ++j) {
				graphics.setColor(0);
				if (j == GameCanvas.listMenu.selected) {
					graphics.setColor(16767817);
					graphics.fillRect(GameCanvas.screenWidth / 2 - 85, GameCanvas.listMenu.topOffset + j * rowPitch - 1, 170, 24);
				}
				Fonts.titleFont.drawString(graphics, ((MenuItem2) GameCanvas.listMenu.items.elementAt(j)).label, GameCanvas.halfWidth,
						GameCanvas.listMenu.topOffset + j * rowPitch, Fonts.CENTER);
			}
		}
		graphics.setClip(0, 0, 1000, 1000);
		for (int k = 0; k < GameCanvas.effects.size(); ++k) {
			((Effect2) GameCanvas.effects.elementAt(k)).draw(graphics);
		}
	}

	@Override
	protected final void pointerDragged(final int x, final int y) {
		// Only the position changes, so pressY keeps the start of the drag.
		GameCanvas.pointerX = x;
		GameCanvas.yTouch = y;
	}

	@Override
	protected final void pointerPressed(final int x, final int y) {
		GameCanvas.onTouch = true;
		GameCanvas.onClick = false;
		GameCanvas.pointerX = x;
		GameCanvas.yTouch = y;
		GameCanvas.pressY = y;
	}

	@Override
	protected final void pointerReleased(final int x, final int y) {
		// Only clickPending is set here. The next tick turns it into onClick, so the click is seen
		// for exactly one whole tick.
		GameCanvas.clickPending = true;
		GameCanvas.onTouch = false;
		GameCanvas.pointerX = x;
		GameCanvas.yTouch = y;
	}

	/**
	 * One tick per pass. The sleep is 25 * (10 - speed) / 9 ms with integer division: speed 1
	 * gives 25 ms, and speed 10 gives 0.
	 */
	@Override
	public final void run() {
		try {
			while (true) {
				// Converted at the start of the tick, so all handlers in this pass see the click.
				if (GameCanvas.clickPending) {
					GameCanvas.clickPending = false;
					GameCanvas.onClick = true;
				}
				++GameCanvas.gameTick;
				if (GameCanvas.gameTick > 10000) {
					GameCanvas.gameTick = 0;
				}
				System.currentTimeMillis();
				if (GameCanvas.delayTimer > 0) {
					--GameCanvas.delayTimer;
				}
				for (int i = 0; i < GameCanvas.effects.size(); ++i) {
					GdxBatch.popup((Effect2) GameCanvas.effects.elementAt(i));
				}
				if (GameCanvas.scrollList.active) {
					// Shift binds looser than subtraction, so delta is (target - current) * 4,
					// kept in sixteenths. From target 40 and current 0 with no remainder: delta
					// 160, and current moves by 10. Next tick: delta 120, current moves by 7 and 8
					// is carried, giving roughly a quarter of the gap per tick.
					if (PopupMenu.savedOffset != PopupMenu.scrollOffset) {
						PopupMenu.scrollDelta = PopupMenu.scrollOffset - PopupMenu.savedOffset << 2;
						PopupMenu.scrollFrac += PopupMenu.scrollDelta;
						PopupMenu.savedOffset += PopupMenu.scrollFrac >> 4;
						PopupMenu.scrollFrac &= 15;
					}
					// Opening slide: the gap halves each tick with a minimum step of 1. A gap of
					// 10 goes 10, 5, 3, 2, 1, 0, then snaps.
					if (GameCanvas.scrollList.top > GameCanvas.scrollList.bottom) {
						final int step = GameCanvas.scrollList.top - GameCanvas.scrollList.bottom >> 1;
						GameCanvas.scrollList.top =
								GameCanvas.scrollList.top - ((step > 0) ? step : 1);
					} else {
						GameCanvas.scrollList.top = GameCanvas.scrollList.bottom;
					}
					// Overscroll bounce: once the smoothed offset is within 15 of the target above
					// the top, or within 10 past maxScroll, the target is pulled back to the edge.
					if (Math.abs(PopupMenu.scrollOffset - PopupMenu.savedOffset) < 15 && PopupMenu.savedOffset < 0) {
						PopupMenu.scrollOffset = 0;
					}
					if (Math.abs(PopupMenu.scrollOffset - PopupMenu.savedOffset) < 10 && PopupMenu.savedOffset > PopupMenu.maxScroll) {
						PopupMenu.scrollOffset = PopupMenu.maxScroll;
					}
				} else if (GameCanvas.listMenu.ready) {
					// The list menu slides in the same halving way until scrollOffset meets
					// topOffset.
					if (GameCanvas.listMenu.scrollOffset > GameCanvas.listMenu.topOffset) {
						final int gap = GameCanvas.listMenu.scrollOffset - GameCanvas.listMenu.topOffset >> 1;
						final ListLayout listMenu = GameCanvas.listMenu;
						int step;
						if (gap > 0) {
							step = gap;
						} else {
							step = 1;
						}
						listMenu.scrollOffset = listMenu.scrollOffset - step;
					} else {
						GameCanvas.listMenu.scrollOffset = GameCanvas.listMenu.topOffset;
					}
				}
				// tick runs every pass, even while a dialog, popup or list holds input. update
				// does not.
				GameCanvas.cScreen.tick();
				if (GameCanvas.syncPending) {
					++GameCanvas.syncCounter;
					// After 20 ticks, one thread waiting on Sync.lock is woken. At speed 1 that
					// is at least 500 ms.
					if (GameCanvas.syncCounter == 20) {
						GameCanvas.syncPending = false;
						GameCanvas.syncCounter = 0;
						synchronized (Sync.lock) {
							Sync.lock.notify();
						}
					}
				}
				// Input priority: the popup takes everything. Otherwise the list menu handles
				// first and then the dialog or the screen runs too.
				if (GameCanvas.scrollList.active) {
					GameCanvas.scrollList.update();
				} else {
					if (GameCanvas.listMenu.ready) {
						if (GameCanvas.inputKey[2]) {
							--GameCanvas.listMenu.selected;
							// Up and down wrap around the ends of the list.
							if (GameCanvas.listMenu.selected < 0) {
								GameCanvas.listMenu.selected = GameCanvas.listMenu.items.size() - 1;
							}
						} else if (GameCanvas.inputKey[8]) {
							++GameCanvas.listMenu.selected;
							if (GameCanvas.listMenu.selected > GameCanvas.listMenu.items.size() - 1) {
								GameCanvas.listMenu.selected = 0;
							}
						} else if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13] || BaseScreen.softKeyTapped((byte) 2)
								|| BaseScreen.softKeyTapped((byte) 0) || BaseScreen.softKeyTapped((byte) 1)) {
							GameCanvas.listMenu.ready = false;
							if (GameCanvas.listMenu.items.size() > 0) {
								((MenuItem2) GameCanvas.listMenu.items.elementAt(GameCanvas.listMenu.selected)).action.run();
							}
						}
						if (GameCanvas.onClick && checkClick(0, GameCanvas.listMenu.topOffset, GameCanvas.screenWidth, GameCanvas.listMenu.totalHeight)) {
							// The tap row uses a fixed 30-pixel pitch: a tap 75 pixels below
							// topOffset is row 2. The first tap selects a row, and a second tap on
							// the same row runs its action.
							final int row = (GameCanvas.yTouch - GameCanvas.listMenu.topOffset) / 30;
							if (GameCanvas.listMenu.selected != row) {
								GameCanvas.listMenu.selected = row;
							} else {
								GameCanvas.listMenu.ready = false;
								if (GameCanvas.listMenu.items.size() > 0) {
									((MenuItem2) GameCanvas.listMenu.items.elementAt(GameCanvas.listMenu.selected)).action.run();
								}
							}
						}
						BaseScreen.clearInput();
					}
					if (GameCanvas.inputSystem != null) {
						GameCanvas.inputSystem.handleKeys();
					} else {
						// Both soft-key slots flagged in the same tick open the chat menu, and the
						// screen still updates.
						if (GameCanvas.inputKey[12] && GameCanvas.inputKey[13]) {
							ChatManager.getInstance().openMenu();
						}
						GameCanvas.cScreen.update();
					}
				}
				// Cleared before painting so no later tick reacts to the same release.
				GameCanvas.onClick = false;
				this.repaint();
				// Waits for paint to finish, so each frame shows the state of this tick.
				this.serviceRepaints();
				// Collects garbage when free heap drops below 102400 bytes.
				if (Runtime.getRuntime().freeMemory() < 102400L) {
					System.gc();
				}
				try {
					GdxBatch.loopSleep(25 * (10L - TerrainMidlet.speed) / 9L);
				} catch (InterruptedException ex) {
				}
			}
		} catch (Throwable t) {
			// Any throwable ends the loop and the thread and is rethrown unchanged.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable unchanged, checked ones included.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as it is. The
		// RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
