/*
 * Holds the level's sprites in a static list and answers pixel-level collision and id queries over
 * them. load parses an area's record into sprites and asks the engine for each image not in the
 * cache; onImageLoaded attaches each image, counts the replies and calls GameCanvas.clean once
 * every requested id has reported. hitObjects applies a blast to destructible sprites, tanks and
 * movers, spawnShot emits particles by tier, and updateLayout picks the background for the current
 * area.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class LevelManager {
	
	public static void addObject(Sprite sprite) {
		objects.addElement(sprite);
	}
	
	/**
	 * A point is blocked only if it lies inside some sprite's bounds and that sprite's pixel at
	 * the local offset is non-zero, so clear pixels inside a rectangle let it pass.
	 */
	public static boolean isBlocked(int x, int y) {
		for (int i = 0; i < objects.size(); i++) {
			Sprite m = (Sprite)objects.elementAt(i);
			if (GameUtils.inRect(x, y, m.x, m.y, m.width, m.height)) {
				
				if (GameUtils.isNonZero(m.getPixel(x - m.x, y - m.y))) {
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	public static boolean spawnShot(int x, int y, byte shootType) {
	
		// Above 3 effects in screen state 2, or above 6 in state 1, it returns true without
		// spawning anything.
		if ((DataRegistry.screenState == 2 && DataRegistry.effectList.size() > 3)
				|| (DataRegistry.screenState == 1 && DataRegistry.effectList.size() > 6)
			) {
			return true;
		}
		
		// Tier 0 needs y at least 48 below horizonY and creates Particle objects; tiers 1 and 2
		// need y at or below groundY and spawn from the particle pool, differing only in kind 6
		// versus 14. Shot types 0, 1 and 2 make one, two and three particles; any other type or
		// position returns false.
		switch (LevelManager.tier) {
		case 0:
			if (y >= BackgroundDrawer.horizonY + 48) {
				
				if (shootType == 0) {
					new Particle(x, y, (byte) 2);
					return true;
				}
				if (shootType == 1) {
					// Type 1 stacks two particles 11 pixels apart; type 2 puts one 10 above and
					// one 12 to each side.
					new Particle(x, y - 5, (byte) 2);
					new Particle(x, y + 6, (byte) 2);
					return true;
				}
				if (shootType == 2) {
					new Particle(x, y - 10, (byte) 2);
					new Particle(x + 12, y, (byte) 2);
					new Particle(x - 12, y, (byte) 2);
					return true;
				}
				
				
			}
			break;
		case 1:
			if (y >= BackgroundDrawer.groundY) {
				
				if (shootType == 0) {
					// Each particle gets a random sideways speed and a negative vertical one; type
					// 2 adds a third with the largest range, -17 to -15.
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-4, 4), GameUtils.randomRange(-11, -9), (byte) 6);

				
					return true;
				}
				if (shootType == 1) {
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-4, 4), GameUtils.randomRange(-14, -12), (byte) 6);
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-6, 6), GameUtils.randomRange(-11, -9), (byte) 6);

					return true;
				}
				if (shootType == 2) {
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-4, 4), GameUtils.randomRange(-13, -11), (byte) 6);
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-6, 6), GameUtils.randomRange(-11, -9), (byte) 6);
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-2, 2), GameUtils.randomRange(-17, -15), (byte) 6);
					
					return true;
				}

			}
			break;
			
		case 2:
			if (y >= BackgroundDrawer.groundY) {
				if (shootType == 0) {
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-4, 4), GameUtils.randomRange(-11, -9), (byte) 14);
					
					return true;
				}
				
				if (shootType == 1) {
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-4, 4), GameUtils.randomRange(-14, -12), (byte) 14);
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-6, 6), GameUtils.randomRange(-11, -9), (byte) 14);

					return true;
				}
				if (shootType == 2) {
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-4, 4), GameUtils.randomRange(-13, -11), (byte) 14);
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-6, 6), GameUtils.randomRange(-11, -9), (byte) 14);
					DataRegistry.particles.spawn(x, y, GameUtils.randomRange(-2, 2), GameUtils.randomRange(-17, -15), (byte) 14);
					
					return true;
				}

			}
			break;
		}
		return false;
	}
	
	public static void clearRecords() {	records.removeAllElements(); }
	
	
	/**
	 * The blast box is ww by wh centred on (x, y), and a sprite is hit only if it is destructible
	 * and its bounds overlap the box.
	 */
	public static void hitObjects(int x, int y, byte shootType) {
		final int ww = Sprite.blastWidth(shootType);
		final int wh = Sprite.blastHeight(shootType);
		
		for (int i =0; i < LevelManager.objects.size(); i++) {

			final Sprite s = (Sprite)LevelManager.objects.elementAt(i);
			if (!s.destructible) continue;
				
			if (GameUtils.rectsOverlap(x - (ww / 2), y - (wh / 2), ww, wh, s.x, s.y, s.width, s.height)) {
				((Sprite)LevelManager.objects.elementAt(i)).hit(x, y, shootType);
				
			}
		}
		
		//Tanks
		
		for (int i =0; i < ActorList.items.length; i++) {
					
			final Artillery tank = ActorList.items[i];
			if (tank != null) {

				// A tank is tested at a point 12 above its position. Inside the box, it starts
				// dying unless its status is 5 or its weapon is 30, with argument 0 when x <=
				// tank.x and 2 otherwise, and it is flagged to fall in every case.
				if (GameUtils.inRect(tank.x, tank.y - 12, x - (ww / 2), y - (wh / 2), ww, wh)) {
					
					if (ActorList.items[i].status != 5
							&& ActorList.items[i].weapon != 30
							)
						ActorList.items[i].startDeath((x <= ActorList.items[i].x ? 0 : 2));
					ActorList.items[i].falling=false;
					ActorList.items[i].pendingFall = true;
					ActorList.items[i].canTurn = true;
				}
							
				//tank fall
				if (ActorList.items[i].mode == 16) {
					// In mode 16, fallY steps down one row at a time until a blocked pixel is
					// found or it passes rowLimit.
					while (!isBlocked(ActorList.items[i].x, ActorList.items[i].fallY)) {
						if (++ActorList.items[i].fallY > rowLimit)
							break;
					}
				}
			}
		}
		
		// Sets probing on every non-null mover after any blast, whether or not the mover was
		// inside the box.
		for (int i =0; i < DataRegistry.movers.size(); i++) {
			Mover mover = (Mover) DataRegistry.movers.elementAt(i);
			if (mover != null) {
				if (!mover.probing) {
					mover.probing = true;
				} 
			}
		}
		
	}
	
	public static boolean hasObject(long itemId) {
		for (int i = 0; i < objects.size(); i++) {
			Sprite m = (Sprite) objects.elementAt(i);
			// Sprites with null cells are skipped, so an id only counts when its sprite has cells.
			if (m.cells == null) continue;
			
			if (m.id == itemId) {
				return true;
			}
		}
		return false;
	}
	
	public static void tickAll() {
		
		if (LevelManager.current != null) {
			LevelManager.current.update();
		}
		
		for (int i =0; i < objects.size(); i++) {
			if (((Sprite) objects.elementAt(i)) == null) continue;
					
			((Sprite) objects.elementAt(i)).update();
			
		}
	}
	
	/**
	 * Returns the cells of the first sprite with the id, which may be null; unlike hasObject, it
	 * does not skip sprites without cells.
	 */
	public static int[] getCells(long id) {
		for (int i = 0; i < objects.size(); i++) {
			Sprite m = (Sprite) objects.elementAt(i);
			
			if (m.id == id) {
				return m.cells;
			}
		}
		
		return null;
	}
	
	
	/**
	 * load passes the negation of this result into each new Sprite.
	 */
	private static boolean containsShortId(long id) {
		
		for (int i = 0; i < knownIds.length; i++) {
			
			if (id == knownIds[i]) {
				return true;
			}
		}

		return false;
	}
	
	private static boolean hasCachedImage(long id) {
		// Returns on the first match; onImageLoaded appends without checking, so an id can appear
		// more than once.
		for (int i = 0; i < cache.size(); i++) {
			CacheEntry entry = (CacheEntry) cache.elementAt(i);
			
			if (entry.id == id) {
				return true;
			}
		}
		return false;
	}

	
	private static Image findCachedImage(long id) {
		for (int i = 0; i < cache.size(); i++) {
			final CacheEntry entry = (CacheEntry) cache.elementAt(i);
			
			if (entry.id == id) {
				return entry.image;
			}
		}
		return null;
	}

	
	public final void updateLayout() {
		
		// horizonY is rowLimit minus the two layers' combined height plus 37; rowLimit 300 with
		// layers of 40 and 50 gives 247.
		BackgroundDrawer.horizonY = rowLimit - (BackgroundDrawer.topLayer.getHeight() + BackgroundDrawer.bottomLayer.getHeight()) + 37;
		
		// In screen state 2, no record is applied and current is left as it was.
		if (DataRegistry.screenState != 2) {
			for (int i = 0; i < records.size(); i++) {
				SpawnRecord rec = (SpawnRecord) records.elementAt(i);
		
				// Only the first record for the area is applied; a field of -1 keeps the default,
				// and the background is stored less 100.
				if (areaId == rec.areaId) {
					
					current = new BackgroundDrawer((byte) rec.type);
					
					if (rec.offsetX != -1) {
						current.offsetX = rec.offsetX;
					}
					if (rec.background != -1) {
						current.backgroundIndex = rec.background - 100;
					}

					if (rec.yShift != -1) {
						BackgroundDrawer.horizonY += rec.yShift;
					}
					
					if (rec.tier != -1) {
						// A tier override also sets pending, which load clears.
						tier = (byte) rec.tier;
						LevelManager.pending = true;
					}
					
					break;
				}
			}
		}
		
	}
	

	public final void load(int newAreaId) {
		pending = false;
		areaId = newAreaId;
		
		byte[] data = null;
		for (int i =0; i < records.size(); i++) {
			SpawnRecord rec = (SpawnRecord) records.elementAt(i);
			// The last record that matches wins, unlike updateLayout, which takes the first.
			if (rec.areaId == newAreaId) {
				data = rec.data;
			}
		}
		totalSlots = 0;
		reportedCount = 0;
		
		// Header: mapId at byte 0 and rowLimit at byte 2, both unsigned shorts, then the entry
		// count at byte 4; entries start at offset 5.
		mapId = GameUtils.readUnsignedShort(0, data);
		rowLimit = GameUtils.readUnsignedShort(2, data);
		
		int totalCount = (int) data[4];
		
		// each object entry takes 5 bytes: id, then two 2-byte coordinates
		long[] guids = new long[totalCount];
		Hashtable requested = new Hashtable();
		int offset = 5;
		for (int i2 = 0; i2 < totalCount; i2++) {
			
			// The id is one signed byte widened to long; entry 3, for example, starts at offset 5
			// + 3*5 = 20.
			guids[i2] = data[offset];

			if (hasCachedImage(guids[i2])) {
				Sprite m = new Sprite(guids[i2], GameUtils.readUnsignedShort(offset + 1, data), GameUtils.readUnsignedShort(offset + 3, data),
						findCachedImage(guids[i2]), !containsShortId(guids[i2]));
				objects.addElement(m);
			} else {
				
				Sprite m = new Sprite(guids[i2], GameUtils.readUnsignedShort(offset + 1, data), GameUtils.readUnsignedShort(offset + 3, data),
						null, !containsShortId(guids[i2]));
				objects.addElement(m);
				
				// The Hashtable, keyed by the id as a string, makes sure each missing id is
				// requested only once, even when several sprites share it.
				if (!requested.containsKey(String.valueOf(guids[i2]))) {
					Engine.getInstance().requestImage((byte) 2, guids[i2], (byte) -1);
				}
				requested.put(String.valueOf(guids[i2]), new CacheEntry(null, guids[i2]));

			}
			offset += 5;
		}
		
		// totalSlots is the number of distinct ids requested, the count that onImageLoaded waits
		// for.
		totalSlots = requested.size();
		
		// With nothing to fetch, a set exitFlag is handled here at once rather than in
		// onImageLoaded.
		if (requested.size() == 0 && MenuScreen.exitFlag) {
			MenuScreen.exitFlag = false;
			
			Engine.getInstance().sendState((byte) 0);
		}
		
		if (totalSlots == 0)
			GameCanvas.clean();
	}
	
	/**
	 * Every sprite with the id gets the image. Each call raises reportedCount, and only when it
	 * equals totalSlots is the canvas cleaned and a set exitFlag answered with state 0.
	 */
	public final void onImageLoaded(long id, Image image) {
		
		for (int i = 0; i < objects.size(); i++) {
			Sprite m = (Sprite) objects.elementAt(i);

			if (m.id == id) {
				m.setImage(image);
			}
		}
		
		reportedCount++;
	
		if (reportedCount == totalSlots) {
			GameCanvas.clean();
			if (MenuScreen.exitFlag) {
				MenuScreen.exitFlag = false;
				Engine.getInstance().sendState((byte) 0);
			}
		}
		
		cache.addElement(new CacheEntry(image, id));
		
		// keep the image cache bounded
		byte n = (byte) (DataRegistry.screenState != 2 ? 30 : 5);
		if (cache.size() >= n) {
			while (cache.size() > n)
				cache.removeElementAt(0);
		}
		cache.size();
	}	

	
	public static byte mapType;
	
	public static byte tier;
	public static String[] names;
	public static String[] descriptions;

	public static BackgroundDrawer current;
	
	
	public int areaId;
	
	/**
	 * Shared by every instance; load appends to it, and nothing in this class clears it.
	 */
	public static Vector objects = new Vector();

	private static Vector cache = new Vector();
	/**
	 * Per-instance counters for the current load: distinct ids requested and image replies
	 * received.
	 */
	private int totalSlots = 0;
	private int reportedCount = 0;
	public static short[] knownIds;
	public static int mapId;
	public static int rowLimit;
	public static boolean pending;
	/**
	 * Spawn records looked up by areaId in load and updateLayout, and emptied by clearRecords.
	 */
	public static Vector records = new Vector();
	
}
