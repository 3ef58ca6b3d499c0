/*
 * Holds static level state: the hazards on the map, the spawn definitions carrying each map's raw
 * data, the current background and the phase. load parses a map's bytes into Hazard objects,
 * reusing cached images or requesting missing ones. onImageLoaded attaches each arriving image
 * and, once all requested images arrived, clears the canvas and sends status 0 if a map load is
 * awaited. refresh picks the background for the loaded map id, hit applies a blast to hazards,
 * units and walkers, and castSkill spawns effects that depend on phase.
 */
package game3;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuScreen {
	public static Background currentMap;
	/**
	 * Image ids for which load passes false as the Hazard's last constructor argument.
	 */
	public static short[] specialIds;
	public static byte mapType;
	/**
	 * Chooses what castSkill creates: 0 makes Effect objects, 1 and 2 emit particles of kind 6 and
	 * 14; refresh may overwrite it from a spawn definition.
	 */
	public static byte phase;
	/**
	 * Read from map data; the lowest groundY hit moves a unit down to, and the base for
	 * Background.baseY in refresh.
	 */
	public static int maxDepth;
	public static int limit;
	public static String[] names;
	public static String[] labels;
	public static Vector monsters = new Vector();
	/**
	 * Spawn definitions matched by mapId; load takes data from the last match, refresh applies the
	 * first match.
	 */
	public static Vector spawnDefs = new Vector();

	/**
	 * Set by refresh when a spawn definition overrides phase; load resets it.
	 */
	public static boolean changed;
	/**
	 * Received hazard images, oldest first, trimmed in onImageLoaded; load checks it before
	 * requesting an image.
	 */
	private static Vector imageCache = new Vector();

	public int id;
	/**
	 * Number of distinct image ids the last load requested.
	 */
	private int loadedCount = 0;
	/**
	 * Images received since the last load; reaching loadedCount ends loading.
	 */
	private int readyCount = 0;

	public static void register(Hazard m) {
		monsters.addElement(m);
	}

	/**
	 * A point is blocked when it lies inside some hazard's bounds and that hazard's pixel at the
	 * local offset is solid.
	 */
	public static boolean isBlocked(int baseX, int baseY) {

		for (int i = 0; i < monsters.size(); i++) {

			Hazard m = (Hazard) monsters
					.elementAt(i);

			if ((GameUtil.pointInRect(baseX, baseY, m.x, m.y,
					m.width, m.height))
					&& (GameUtil.isSolid(m.pixelAt(baseX
							- m.x, baseY - m.y)))) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Spawns the effects of a skill type 0, 1 or 2 at the given point. True means the effect cap
	 * was hit or something was spawned; false means nothing happened because the point was too
	 * high or the type or phase did not match.
	 */
	public static boolean castSkill(int itemX, int itemY, byte type) {

		// Cap the number of active effects for the current game mode.
		if (((GameplayScreen.gameMode == 2) && (GameplayScreen.activeEffects.size() > 3))
				|| ((GameplayScreen.gameMode == 1) && (GameplayScreen.activeEffects.size() > 6))) {
			// At the cap it returns true without spawning, the same result as a successful cast.
			return true;
		}

		if (phase == 0) {

			// Phase 0 needs the point at least 48 pixels below Background.baseY; type n creates
			// n+1 Effects, e.g. type 2 at (x, y-10), (x+12, y) and (x-12, y).
			if (itemY >= 48 + Background.baseY) {

				if (type == 0) {

					new Effect(itemX, itemY, (byte) 2);
					return true;
				}

				if (type == 1) {

					new Effect(itemX, itemY - 5, (byte) 2);

					new Effect(itemX, itemY + 6, (byte) 2);
					return true;
				}

				if (type == 2) {

					new Effect(itemX, itemY - 10, (byte) 2);

					new Effect(itemX + 12, itemY, (byte) 2);

					new Effect(itemX - 12, itemY, (byte) 2);
					return true;
				}

			}

		} else if (phase == 1) {

			// Phases 1 and 2 need the point at or below the water level and emit one particle per
			// type step with random horizontal and negative vertical values; each step adds a
			// wider or steeper one.
			if (itemY >= Background.waterLevel) {

				if (type == 0) {

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-4, 4),
							GameUtil.random(-11,
									-9), (byte) 6);
					return true;
				}

				if (type == 1) {

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-4, 4),
							GameUtil.random(-14,
									-12), (byte) 6);

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-6, 6),
							GameUtil.random(-11,
									-9), (byte) 6);
					return true;
				}

				if (type == 2) {

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-4, 4),
							GameUtil.random(-13,
									-11), (byte) 6);

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-6, 6),
							GameUtil.random(-11,
									-9), (byte) 6);

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-2, 2),
							GameUtil.random(-17,
									-15), (byte) 6);
					return true;
				}

			}

		} else if (phase == 2) {

			// Same pattern as phase 1, with particle kind 14.
			if (itemY >= Background.waterLevel) {

				if (type == 0) {

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-4, 4),
							GameUtil.random(-11,
									-9), (byte) 14);
					return true;
				}

				if (type == 1) {

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-4, 4),
							GameUtil.random(-14,
									-12), (byte) 14);

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-6, 6),
							GameUtil.random(-11,
									-9), (byte) 14);
					return true;
				}

				if (type == 2) {

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-4, 4),
							GameUtil.random(-13,
									-11), (byte) 14);

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-6, 6),
							GameUtil.random(-11,
									-9), (byte) 14);

					GameplayScreen.particleSystem.emit(itemX, itemY,
							GameUtil.random(-2, 2),
							GameUtil.random(-17,
									-15), (byte) 14);
					return true;
				}

			}

		}

		return false;
	}

	public static void clearSpawns() {
		spawnDefs.removeAllElements();
	}

	/**
	 * Applies a blast of the given range around (x, y) using a box blastWidth by blastHeight
	 * centred on the point.
	 */
	public static void hit(int x, int y, byte range) {
		int W = Hazard.blastWidth(range);
		int H = Hazard.blastHeight(range);

		for (int i = 0; i < monsters.size(); i++) {
			Hazard m = (Hazard) monsters
					.elementAt(i);

			// Only destructible hazards whose bounds overlap the box explode.
			if ((m.destructible)
					&& (GameUtil.rectsIntersect(x - W / 2, y - H / 2,
							W, H, m.x,
							m.y, m.width, m.height)))
				((Hazard) monsters.elementAt(i))
						.explode(x, y, range);
		}

		for (int j = 0; j < GameData.units.length; j++)
			if (GameData.units[j] != null) {

				// A unit is hit when the point 12 pixels above its position is inside the box;
				// with W 40 and H 20 at (100, 50) the box starts at (80, 40) and is 40 by 20.
				if (GameUtil.pointInRect(GameData.units[j].x, GameData.units[j].y - 12, x - W / 2,
						y - H / 2, W, H)) {
					// Units in state 5 or holding weapon 30 are not knocked back, but every hit
					// unit is still set airborne and marked hit; direction is 0 when the blast is
					// at or left of the unit, else 2.
					if (GameData.units[j].state != 5) {
						if (GameData.units[j].weaponId != 30) {
							GameData.units[j]
									.knockBack(x <= GameData.units[j].x ? 0 : 2);
						}
					}
					GameData.units[j].onGround = false;
					GameData.units[j].falling = true;
					GameData.units[j].wasHit = true;
				}

				// Move the unit down until it rests on terrain or reaches the bottom.
				if (GameData.units[j].condition == 16)
					do {
						// Runs for every unit in condition 16, hit or not; if nothing blocks,
						// groundY ends at maxDepth plus 1.
						if (isBlocked(
								GameData.units[j].x,
								GameData.units[j].groundY))
							break;
					} while (++GameData.units[j].groundY <= maxDepth);
			}
		// Every blast triggers all walkers, whatever their distance.
		for (int j = 0; j < GameplayScreen.walkers.size(); j++) {
			PathWalker w = (PathWalker) GameplayScreen.walkers
					.elementAt(j);
			if ((w != null)
					&& (!w.triggered))
				w.triggered = true;
		}
	}

	/**
	 * True only for a hazard with that image id whose pixels are already set.
	 */
	public static boolean hasMonster(long id) {
		for (int i = 0; i < monsters.size(); i++) {
			Hazard m = (Hazard) monsters
					.elementAt(i);
			if ((m.pixels != null) && (m.imageId == id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Advances the background and each non-null hazard once per call.
	 */
	public static void update() {
		if (currentMap != null) {
			currentMap.update();
		}

		for (int i = 0; i < monsters.size(); i++)
			if ((Hazard) monsters
					.elementAt(i) != null)
				((Hazard) monsters.elementAt(i))
						.update();
	}

	/**
	 * Returns the pixels of the first hazard with that id, which may still be null; null also when
	 * no hazard matches.
	 */
	public static int[] getMonsterImage(long id) {
		for (int i = 0; i < monsters.size(); i++) {
			Hazard m = (Hazard) monsters
					.elementAt(i);
			if (m.imageId == id) {
				return m.pixels;
			}
		}
		return null;
	}

	private static boolean isSpecialId(long id) {
		for (int i = 0; i < specialIds.length; i++) {
			if (id == specialIds[i])
				return true;
		}
		return false;
	}

	private static boolean hasCachedImage(long id) {
		for (int i = 0; i < imageCache.size(); i++) {
			if (((ImageEntry) imageCache.elementAt(i)).id == id) {
				return true;
			}
		}
		return false;
	}

	private static Image findCachedImage(long id) {
		for (int i = 0; i < imageCache.size(); i++) {
			ImageEntry entry = (ImageEntry) imageCache
					.elementAt(i);
			if (entry.id == id) {
				return entry.image;
			}
		}
		return null;
	}

	/**
	 * Recomputes baseY from maxDepth and the layer heights, e.g. maxDepth 300 with layers 100 and
	 * 80 gives 300 - 180 + 37 = 157.
	 */
	public final void refresh() {

		Background.baseY = (maxDepth
				- (Background.upperLayer.getHeight() + Background.lowerLayer.getHeight()) + 37);

		// In game mode 2 no definition applies; otherwise the first definition for this id
		// replaces currentMap, and fields equal to -1 keep current values.
		if (GameplayScreen.gameMode != 2)
			for (int i = 0; i < spawnDefs.size(); i++) {

				SpawnDef w = (SpawnDef) spawnDefs
						.elementAt(i);

				if (this.id == w.mapId) {

					currentMap = new Background(
							(byte) w.backgroundType);

					if (w.scrollSpeed != -1) {
						currentMap.scrollSpeed = w.scrollSpeed;
					}

					if (w.offsetY != -1) {
						// offsetY is stored 100 lower than the definition gives.
						currentMap.offsetY = (w.offsetY - 100);
					}

					if (w.groundOffset != -1) {
						// Added after baseY is recomputed above, so each refresh applies it once.
						Background.baseY += w.groundOffset;
					}

					if (w.phase != -1) {
						phase = (byte) w.phase;
						changed = true;
					}
					return;
				}
			}
	}

	/**
	 * Expects a spawn definition for id; reading uses the data of the last matching one.
	 */
	public final void load(int id) {
		changed = false;
		this.id = id;

		byte[] b = null;
		for (int i = 0; i < spawnDefs.size(); i++) {
			SpawnDef w = (SpawnDef) spawnDefs
					.elementAt(i);
			if (w.mapId == id) {
				b = w.data;
			}
		}
		this.loadedCount = 0;
		this.readyCount = 0;

		// Layout: short at 0 into limit, short at 2 into maxDepth, hazard count at 4, then 5 bytes
		// per hazard: an image id byte and two shorts for the Hazard constructor; the third hazard
		// starts at 5 + 2*5 = 15.
		limit = GameUtil.readShort(0, b);
		maxDepth = GameUtil.readShort(2, b);

		byte monsterCount = b[4];
		long[] ids = new long[monsterCount];
		Hashtable ht = new Hashtable();

		int offset = 5;
		for (int i = 0; i < monsterCount; i++) {

			// The image id is one signed byte widened to long.
			ids[i] = b[offset];

			// A cached image is used at once; otherwise the hazard starts without one and
			// onImageLoaded fills it in later.
			if (hasCachedImage(ids[i])) {

				Hazard m = new Hazard(ids[i],
						GameUtil.readShort(offset + 1, b), GameUtil
								.readShort(offset + 3, b),
						findCachedImage(ids[i]),
						!isSpecialId(ids[i]));

				monsters.addElement(m);
			} else {

				Hazard m = new Hazard(ids[i],
						GameUtil.readShort(offset + 1, b), GameUtil
								.readShort(offset + 3, b), null,
						!isSpecialId(ids[i]));

				monsters.addElement(m);

				// The table makes each missing id requested once even when several hazards share
				// it; its size is how many images to wait for.
				if (!ht.containsKey(String.valueOf(ids[i]))) {
					GameService.getInstance().requestImage(
							(byte) 2, ids[i], (byte) -1);
				}
				ht.put(String.valueOf(ids[i]), new ImageEntry(null,
						ids[i]));
			}

			offset += 5;
		}

		this.loadedCount = ht.size();

		// With nothing to wait for, loading finishes here: a pending map load is reported with
		// status 0, then the canvas is cleared.
		if ((ht.size() == 0) && (MenuScreen2.awaitingMapLoad)) {
			MenuScreen2.awaitingMapLoad = false;
			GameService.getInstance().sendStatus((byte) 0);
		}

		if (this.loadedCount == 0)
			GameCanvas.clean();
	}

	/**
	 * Gives the image to every hazard with that id, so one arrival serves all of them, and counts
	 * once toward readyCount.
	 */
	public final void onImageLoaded(long id, Image image) {

		for (int i = 0; i < monsters.size(); i++) {

			Hazard m = (Hazard) monsters
					.elementAt(i);

			if (m.imageId == id) {
				m.setImage(image);
			}
		}

		this.readyCount += 1;

		// Equality fires completion once; e.g. with 3 requested ids the third arrival clears the
		// canvas.
		if (this.readyCount == this.loadedCount) {

			GameCanvas.clean();

			if (MenuScreen2.awaitingMapLoad) {
				MenuScreen2.awaitingMapLoad = false;
				GameService.getInstance().sendStatus((byte) 0);
			}
		}

		imageCache.addElement(new ImageEntry(image, id));

		// The cache keeps at most 30 images outside game mode 2 and 5 in it, dropping the oldest
		// from the front.
		byte maxCached = (byte) (GameplayScreen.gameMode != 2 ? 30 : 5);

		if (imageCache.size() >= maxCached) {
			while (imageCache.size() > maxCached) {
				imageCache.removeElementAt(0);
			}
		}

		imageCache.size();
	}
}
