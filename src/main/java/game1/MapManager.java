/*
 * Keeps the current map's objects, bounds and a received-image cache in static state, while each
 * instance loads one map by id. load parses the map bytes into objects and requests images not yet
 * cached. onLoaded attaches each arriving image and, once every requested id has arrived, clears
 * the canvas and reports readiness if the lobby is waiting. refresh reads the height that load
 * sets, so it must follow load. The other methods test pixel collision, spawn shot effects and
 * apply blasts to objects, soldiers and walkers.
 */
package game1;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapManager { public static byte mapMode;
	public static String[] mapNames;
	public static String[] mapDescriptions;
	public static boolean effectEnabled;
	/**
	 * Selects castShot's branch: 0 spawns ground effects at or below groundLevel + 48, while 1 and
	 * 2 spawn particles of kind 6 or 14 at or below surfaceLevel.
	 */
	public static byte effectType;
	public static BackgroundDrawer background;
	/**
	 * Objects whose id is listed here get false as the last Flags constructor argument in load.
	 */
	public static short[] specialIds;
	/**
	 * Read from map bytes 0-1 in load; height comes from bytes 2-3 and also bounds the dropY
	 * search in attackAt.
	 */
	public static int width;
	public static int height; public static Vector objects = new Vector();
	public static Vector maps = new Vector();
	/**
	 * Images delivered to onLoaded, oldest first; load builds objects from it instead of
	 * requesting those ids again.
	 */
	private static Vector imageCache = new Vector();

	public int mapId;
	/**
	 * Number of distinct ids requested by the last load, which onLoaded compares against
	 * loadedCount.
	 */
	private int pendingCount = 0;
	private int loadedCount = 0;

	public static void addObject(Flags object) {
		objects.addElement(object);
	}

	/**
	 * True only when the point lies inside an object's box and that object's pixel there is
	 * non-zero. For example, an object at (100, 50) with the point (110, 60) checks pixelAt(10,
	 * 10).
	 */
	public static boolean hitTest(int x, int y) {
		for (int i = 0; i < objects.size(); i++) {
			Flags object = (Flags) objects.elementAt(i);
			if (MathUtil.contains(x, y, object.x, object.y, object.width, object.height) && MathUtil.isNonZero(object.pixelAt(x - object.x, y - object.y))) {
				return true;
			}
		}
		return false;
	}

	public static boolean castShot(int x, int y, byte power) {
		// In game mode 2 with more than 3 active effects, or game mode 1 with more than 6, the
		// shot counts as handled without spawning more.
		if ((GameScene.gameMode == 2 && GameScene.activeEffects.size() > 3) || (GameScene.gameMode == 1 && GameScene.activeEffects.size() > 6)) {
			return true;
		}
		// Power picks the spawn count (0 gives one, 1 two, 2 three). Any other power, or a point
		// above the threshold, returns false. For example, type 0 with power 1 at y 200 places
		// ground effects at y 195 and 206.
		byte type = effectType;
		if (type == 0) {
			if (y >= BackgroundDrawer.groundLevel + 48) {
				if (power == 0) {
					new GroundEffect(x, y, (byte) 2);
					return true;
				}
				if (power == 1) {
					new GroundEffect(x, y - 5, (byte) 2);
					new GroundEffect(x, y + 6, (byte) 2);
					return true;
				}
				if (power == 2) {
					new GroundEffect(x, y - 10, (byte) 2);
					new GroundEffect(x + 12, y, (byte) 2);
					new GroundEffect(x - 12, y, (byte) 2);
					return true;
				}
			}
		} else {
			if (type == 1) {
				if (y >= BackgroundDrawer.surfaceLevel) {
					if (power == 0) {
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-4, 4), MathUtil.randomRange(-11, -9), (byte) 6);
						return true;
					}
					if (power == 1) {
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-4, 4), MathUtil.randomRange(-14, -12), (byte) 6);
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-6, 6), MathUtil.randomRange(-11, -9), (byte) 6);
						return true;
					}
					if (power == 2) {
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-4, 4), MathUtil.randomRange(-13, -11), (byte) 6);
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-6, 6), MathUtil.randomRange(-11, -9), (byte) 6);
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-2, 2), MathUtil.randomRange(-17, -15), (byte) 6);
						return true;
					}
				}
			} else {
				if (type == 2 && y >= BackgroundDrawer.surfaceLevel) {
					if (power == 0) {
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-4, 4), MathUtil.randomRange(-11, -9),(byte) 14);
						return true;
					}
					if (power == 1) {
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-4, 4), MathUtil.randomRange(-14, -12),(byte) 14);
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-6, 6), MathUtil.randomRange(-11, -9),(byte) 14);
						return true;
					}
					if (power == 2) {
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-4, 4), MathUtil.randomRange(-13, -11),(byte) 14);
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-6, 6), MathUtil.randomRange(-11, -9),(byte) 14);
						GameScene.particles.spawn(x, y, MathUtil.randomRange(-2, 2), MathUtil.randomRange(-17, -15),(byte) 14);
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void clearMaps() {
		maps.removeAllElements();
	}

	public static void attackAt(int x, int y, byte power) {
		// The blast is a box centered on (x, y); 40 by 20 at (100, 80) spans x 80 to 120 and y 70
		// to 90.
		int blastWidth = Flags.blastWidth(power);
		int blastHeight = Flags.blastHeight(power);
		for (int i = 0; i < objects.size(); i++) {
			Flags object = (Flags) objects.elementAt(i);
			if (object.destructible && MathUtil.overlaps(x - blastWidth / 2, y - blastHeight / 2, blastWidth, blastHeight, object.x, object.y, object.width, object.height)) {
				((Flags) objects.elementAt(i)).explode(x, y, power);
			}
		}
		for (int i = 0; i < Battle.soldiers.length; i++) {
			Soldier soldier = Battle.soldiers[i];
			if (soldier != null) {
				// Tests the point 12 pixels above the soldier's position against the blast box.
				if (MathUtil.contains(soldier.x, soldier.y - 12, x - blastWidth / 2, y - blastHeight / 2, blastWidth, blastHeight)) {
					// State 5 or animation 30 skips only the knockback; the soldier is still
					// marked falling and hit.
					if (Battle.soldiers[i].state != 5) {
						if (Battle.soldiers[i].animation != 30) {
							Soldier hit = Battle.soldiers[i];
							// Direction 0 when the blast x is at or left of the soldier, otherwise
							// 2.
							int direction = x <= Battle.soldiers[i].x ? 0 : 2;
							hit.knockBack(direction);
						}
					}
					Battle.soldiers[i].standing = false;
					Battle.soldiers[i].falling = true;
					Battle.soldiers[i].wasHit = true;
				}
				// Checked for every non-null soldier, inside the blast or not; dropY only grows
				// from its current value.
				if (Battle.soldiers[i].mode == 16) {
					// Move down until solid terrain is found or the map height is passed
					do {
						if (hitTest(Battle.soldiers[i].x, Battle.soldiers[i].dropY)) {
							break;
						}
					} while (++Battle.soldiers[i].dropY <= height);
				}
			}
		}
		// Any blast triggers every untriggered walker regardless of distance.
		for (int i = 0; i < GameScene.walkers.size(); i++) {
			PathWalker walker = (PathWalker) GameScene.walkers.elementAt(i);
			if (walker != null && !walker.triggered) {
				walker.triggered = true;
			}
		}
	}

	/**
	 * Matches only objects that carry data, while getMonsterData matches on id alone and can
	 * return null data.
	 */
	public static boolean hasMonster(long id) {
		for (int i = 0; i < objects.size(); i++) {
			Flags object = (Flags) objects.elementAt(i);
			if (object.data != null && object.id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls release on the background and each non-null object but leaves the objects and maps
	 * vectors filled.
	 */
	public static void releaseAll() {
		if (background != null) {
			background.release();
		}
		for (int i = 0; i < objects.size(); i++) {
			if ((Flags) objects.elementAt(i) != null) {
				((Flags) objects.elementAt(i)).release();
			}
		}
	}

	public static int[] getMonsterData(long id) {
		for (int i = 0; i < objects.size(); i++) {
			Flags object = (Flags) objects.elementAt(i);
			if (object.id == id) {
				return object.data;
			}
		}
		return null;
	}

	private static boolean isSpecialId(long id) {
		for (int i = 0; i < specialIds.length; i++) {
			if (id == specialIds[i]) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasCacheEntry(long id) {
		for (int i = 0; i < imageCache.size(); i++) {
			if (((ImageCacheEntry) imageCache.elementAt(i)).id == id) {
				return true;
			}
		}
		return false;
	}

	private static Image findCacheImage(long id) {
		for (int i = 0; i < imageCache.size(); i++) {
			ImageCacheEntry entry = (ImageCacheEntry) imageCache.elementAt(i);
			if (entry.id == id) {
				return entry.image;
			}
		}
		return null;
	}

	public final void refresh() {
		// Map height minus both background layer heights, plus 37; height 320 with layers of 100
		// and 60 gives 197.
		BackgroundDrawer.groundLevel = height - (BackgroundDrawer.backLayer.getHeight() + BackgroundDrawer.frontLayer.getHeight()) + 37;
		// In game mode 2 no per-map settings apply and background keeps its previous value.
		if (GameScene.gameMode != 2) {
			for (int i = 0; i < maps.size(); i++) {
				MapEntry entry = (MapEntry) maps.elementAt(i);
				// Only the first entry with this id is applied.
				if (mapId == entry.id) {
					background = new BackgroundDrawer((byte) entry.backgroundType);
					// -1 means the map keeps the default value
					if (entry.speed != -1) {
						background.speed = entry.speed;
					}
					if (entry.offset != -1) {
						// The stored offset is shifted down by 100, so 150 becomes 50.
						background.offset = entry.offset - 100;
					}
					if (entry.levelShift != -1) {
						BackgroundDrawer.groundLevel += entry.levelShift;
					}
					if (entry.effect != -1) {
						effectType = (byte) entry.effect;
						effectEnabled = true;
					}
					return;
				}
			}
		}
	}

	public final void load(int mapId) {
		// Cleared here so that only refresh can re-enable effects for this map.
		effectEnabled = false;
		this.mapId = mapId;
		byte[] data = null;
		// The last matching entry wins; with no match data stays null and the reads below throw
		// NullPointerException.
		for (int i = 0; i < maps.size(); i++) {
			MapEntry entry = (MapEntry) maps.elementAt(i);
			if (entry.id == mapId) {
				data = entry.data;
			}
		}
		pendingCount = 0;
		loadedCount = 0;
		// Header layout: bytes 0-1 width, 2-3 height, byte 4 object count. Objects are appended to
		// the shared list, not swapped for a new one.
		width = MathUtil.readShort(0, data);
		height = MathUtil.readShort(2, data);
		long[] ids = new long[data[4]];
		Hashtable requested = new Hashtable();
		// Each object record is 5 bytes: an id byte followed by two 16-bit values
		int offset = 5;
		for (int i = 0; i < ids.length; i++) {
			// The second record starts at byte 10, with its coordinates read from bytes 11 and 13.
			ids[i] = data[offset];
			if (hasCacheEntry(ids[i])) {
				Flags object = new Flags(ids[i], MathUtil.readShort(offset + 1, data), MathUtil.readShort(offset + 3, data), findCacheImage(ids[i]), !isSpecialId(ids[i]));
				objects.addElement(object);
			} else {
				Flags object = new Flags(ids[i], MathUtil.readShort(offset + 1, data), MathUtil.readShort(offset + 3, data), null, !isSpecialId(ids[i]));
				objects.addElement(object);
				// Keyed by the id string so an id shared by several objects is requested once, and
				// pendingCount counts distinct ids.
				if (!requested.containsKey(String.valueOf(ids[i]))) {
					GameProgress.getController().requestImage((byte) 2, ids[i], (byte) -1);
				}
				requested.put(String.valueOf(ids[i]), new ImageCacheEntry(null, ids[i]));
			}
			offset += 5;
		}
		pendingCount = requested.size();
		// Readiness is sent here because onLoaded's count starts at 1 and can never equal a
		// pendingCount of 0.
		if (requested.size() == 0 && LobbyMenu.waitingForMap) {
			LobbyMenu.waitingForMap = false;
			GameProgress.getController().sendState((byte) 0);
		}
		if (pendingCount == 0) {
			GameCanvas.clean();
		}
	}

	public final void onLoaded(long id, Image image) {
		for (int i = 0; i < objects.size(); i++) {
			Flags object = (Flags) objects.elementAt(i);
			if (object.id == id) {
				object.setImage(image);
			}
		}
		int loaded = loadedCount + 1;
		loadedCount = loaded;
		// Fires only on an exact match, so later images still bump the count but trigger nothing
		// more.
		if (loaded == pendingCount) {
			GameCanvas.clean();
			if (LobbyMenu.waitingForMap) {
				LobbyMenu.waitingForMap = false;
				GameProgress.getController().sendState((byte) 0);
			}
		}
		// Cached after the completion check; the same id can be added more than once.
		imageCache.addElement(new ImageCacheEntry(image, id));
		// Keep only the newest images
		byte limit = (byte) (GameScene.gameMode != 2 ? 30 : 5);
		if (imageCache.size() >= limit) {
			while (imageCache.size() > limit) {
				imageCache.removeElementAt(0);
			}
		}
		imageCache.size();
	}
}
