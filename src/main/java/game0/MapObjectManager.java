/*
 * Keeps the current map's terrain objects (CraterEffect instances) in static state and answers
 * collision queries against their pixels. loadMap parses a map pack from mapData, creates one
 * object per record and requests every image that is not cached; onImageLoaded attaches each
 * arriving image and, once the loaded count matches the requested count, calls GameCanvas.clean.
 * applyAttack carves holes, knocks nearby actors and flags projectiles to stop, while
 * trySpawnEffect emits splashes when a hit lands in liquid. Packs must be in mapData before
 * loadMap, and refresh relies on the mapId and mapHeight that loadMap sets.
 */
package game0;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapObjectManager {

    // Crater objects placed on the current map
    public static Vector objects = new Vector();

    public static byte mode;
    // Map data packs, one per map id
    public static Vector mapData = new Vector();

    public static String[] names;
    public static String[] texts;

    /**
     * loadMap clears hasLiquid and refresh sets it from a pack; liquidType selects which splash
     * trySpawnEffect emits, with 0, 1 and 2 handled.
     */
    public static boolean hasLiquid;
    public static byte liquidType;
    public static Background background;

    // Recently loaded object images
    private static Vector imageCache = new Vector();

    // Object ids passed to new objects as not destructible
    public static short[] blockedIds;

    /**
     * Read from the first four bytes of a map pack by loadMap; mapHeight also bounds the downward
     * search in applyAttack and feeds Background.baseY in refresh.
     */
    public static int mapWidth;
    public static int mapHeight;

    public int mapId;
    /**
     * pendingImages is the number of distinct object ids requested by the last loadMap;
     * loadedImages counts the images delivered since then.
     */
    private int pendingImages = 0;
    private int loadedImages = 0;

    public static void addObject(final CraterEffect crater) {
        MapObjectManager.objects.addElement(crater);
    }

    /**
     * A point is blocked when it lies inside an object's box and that object's pixel at the local
     * offset passes GameUtil.isNonZero; objects are checked in list order and the first hit ends
     * the search.
     */
    public static boolean isBlocked(final int absX, final int absY) {
        for (int i = 0; i < MapObjectManager.objects.size(); ++i) {
            final CraterEffect crater = (CraterEffect) MapObjectManager.objects.elementAt(i);
            if (GameUtil.containsPoint(absX, absY, crater.x, crater.y, crater.width, crater.height) && GameUtil.isNonZero(crater.pixelAt(absX - crater.x, absY - crater.y))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a splash was made, or at once when the effect limit is already reached; it
     * returns false when the point is above the surface or state is not 0, 1 or 2. States 0, 1 and
     * 2 produce one, two and three effects.
     */
    public static boolean trySpawnEffect(final int absX, final int absY, final byte state) {
        boolean result = false;
        // Too many active effects: report success without spawning
        if ((GameScreen.screenMode == 2 && GameScreen.effects.size() > 3) || (GameScreen.screenMode == 1 && GameScreen.effects.size() > 6)) {
            return true;
        }
        // Type 0 tests against Background.baseY+48 and creates Effect objects; types 1 and 2 test
        // against Background.liquidY and add particles that differ only in their kind byte, 6 or
        // 14.
        if (MapObjectManager.liquidType == 0) {
            if (absY >= Background.baseY + 48) {
                if (state == 0) {
                    new Effect(absX, absY, (byte) 2);
                    result = true;
                } else if (state == 1) {
                    // Two effects straddle the point, 5 pixels above and 6 below; state 2 places
                    // three in a triangle, 10 up and 12 to each side.
                    new Effect(absX, absY - 5, (byte) 2);
                    new Effect(absX, absY + 6, (byte) 2);
                    result = true;
                } else if (state == 2) {
                    new Effect(absX, absY - 10, (byte) 2);
                    new Effect(absX + 12, absY, (byte) 2);
                    new Effect(absX - 12, absY, (byte) 2);
                    result = true;
                }
            }
        } else if (MapObjectManager.liquidType == 1) {
            if (absY >= Background.liquidY) {
                if (state == 0) {
                    // Each particle gets a random horizontal speed and a negative vertical speed;
                    // in state 2 the third particle has the largest vertical magnitude, 15 to 17.
                    GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-11, -9), (byte) 6);
                    result = true;
                } else if (state == 1) {
                    GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-14, -12), (byte) 6);
                    GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 6);
                    result = true;
                } else if (state == 2) {
                    GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-13, -11), (byte) 6);
                    GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 6);
                    GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-2, 2), GameUtil.randomRange(-17, -15), (byte) 6);
                    result = true;
                }
            }
        } else if (MapObjectManager.liquidType == 2 && absY >= Background.liquidY) {
            if (state == 0) {
                GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-11, -9), (byte) 14);
                result = true;
            } else if (state == 1) {
                GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-14, -12), (byte) 14);
                GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 14);
                result = true;
            } else if (state == 2) {
                GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-4, 4), GameUtil.randomRange(-13, -11), (byte) 14);
                GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-6, 6), GameUtil.randomRange(-11, -9), (byte) 14);
                GameScreen.particles.addSpecialEffect(absX, absY, GameUtil.randomRange(-2, 2), GameUtil.randomRange(-17, -15), (byte) 14);
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes every map pack, so a later loadMap needs new packs to be added first.
     */
    public static void clearSpawns() {
        MapObjectManager.mapData.removeAllElements();
    }

    /**
     * Works in three passes: it carves every solid object that touches the box, disturbs actors
     * whose point 12 pixels above their position falls inside it, then flags every projectile to
     * stop.
     */
    public static void applyAttack(final int absX, final int absY, final byte weaponType) {
        // The crater box is centered on the hit point, with craterWidth as its width and craterHeight
        // as its height. With 20 and 30 at (100,200), it spans x 90..110 and y 185..215.
        final int craterWidth = CraterEffect.getHoleWidth(weaponType);
        final int craterHeight = CraterEffect.getHoleHeight(weaponType);
        for (int i = 0; i < MapObjectManager.objects.size(); ++i) {
            final CraterEffect crater = (CraterEffect) MapObjectManager.objects.elementAt(i);
            // Non-solid objects are skipped; the box overlap test limits carveHole to objects near
            // the hit.
            if (crater.isSolid && GameUtil.rectIntersects(absX - craterWidth / 2, absY - craterHeight / 2, craterWidth, craterHeight, crater.x, crater.y, crater.width, crater.height)) {
                crater.carveHole(absX, absY, weaponType);
            }
        }
        for (int i = 0; i < Entities.actors.length; ++i) {
            if (Entities.actors[i] != null) {
                if (GameUtil.containsPoint(Entities.actors[i].posX, Entities.actors[i].posY - 12, absX - craterWidth / 2, absY - craterHeight / 2, craterWidth, craterHeight)) {
                    // Actors in mode 5 or doing action 30 are not put into the hit state, but they
                    // still get the slide and landing flags below. The direction is 0 when the hit
                    // is at or left of the actor, otherwise 2.
                    if (Entities.actors[i].mode != 5 && Entities.actors[i].actionId != 30) {
                        Entities.actors[i].enterHitState((absX <= Entities.actors[i].posX) ? 0 : 2);
                    }
                    Entities.actors[i].pendingSlide = true;
                    Entities.actors[i].landed = false;
                    Entities.actors[i].pendingLand = true;
                }
                // Actors doing action 16 have landY pushed down to the new surface, whether or not
                // they were inside the box.
                if (Entities.actors[i].actionId == 16) {
                    // Move down until a solid pixel is reached or the map ends
                    while (!isBlocked(Entities.actors[i].posX, Entities.actors[i].landY) && ++Entities.actors[i].landY <= MapObjectManager.mapHeight) {}
                }
            }
        }
        // Every projectile not already stopping is flagged, however far it is from the hit.
        for (int i = 0; i < GameScreen.projectiles.size(); ++i) {
            final PathWalker projectile = (PathWalker) GameScreen.projectiles.elementAt(i);
            if (projectile != null && !projectile.pendingStop) {
                projectile.pendingStop = true;
            }
        }
    }

    /**
     * True only when an object with this key also holds pixel data, whereas getObjectImages
     * returns the first matching object's pixels even when they are null.
     */
    public static boolean hasObject(final long objId) {
        for (int i = 0; i < MapObjectManager.objects.size(); ++i) {
            final CraterEffect crater = (CraterEffect) MapObjectManager.objects.elementAt(i);
            if (crater.pixels != null && crater.cacheKey == objId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the background, if there is one, then lets each non-null object rebuild its image.
     */
    public static void updateObjects() {
        if (MapObjectManager.background != null) {
            MapObjectManager.background.update();
        }
        for (int i = 0; i < MapObjectManager.objects.size(); ++i) {
            if (MapObjectManager.objects.elementAt(i) != null) {
                ((CraterEffect) MapObjectManager.objects.elementAt(i)).refreshImage();
            }
        }
    }

    public static int[] getObjectImages(final long objId) {
        for (int i = 0; i < MapObjectManager.objects.size(); ++i) {
            final CraterEffect crater = (CraterEffect) MapObjectManager.objects.elementAt(i);
            if (crater.cacheKey == objId) {
                return crater.pixels;
            }
        }
        return null;
    }

    /**
     * blockedIds must be set before loadMap calls this, because the loop reads its length.
     */
    private static boolean isBlockedId(final long objId) {
        for (int i = 0; i < MapObjectManager.blockedIds.length; ++i) {
            if (objId == MapObjectManager.blockedIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both cache lookups compare ids and scan from the oldest entry.
     */
    private static boolean hasCachedImage(final long imageId) {
        for (int i = 0; i < MapObjectManager.imageCache.size(); ++i) {
            if (((ImageEntry) MapObjectManager.imageCache.elementAt(i)).id == imageId) {
                return true;
            }
        }
        return false;
    }

    private static Image getCachedImage(final long imageId) {
        for (int i = 0; i < MapObjectManager.imageCache.size(); ++i) {
            final ImageEntry entry = (ImageEntry) MapObjectManager.imageCache.elementAt(i);
            if (entry.id == imageId) {
                return entry.image;
            }
        }
        return null;
    }

    /**
     * Recomputes Background.baseY from the map height minus both layer heights, plus 37; for
     * example height 400 with layers of 120 and 80 gives 237. Outside screen mode 2, the pack for
     * mapId then supplies a new Background and optional overrides, where -1 keeps the default;
     * layerY is shifted up by 100 and baseOffset is added to baseY.
     */
    public final void refresh() {
        Background.baseY = MapObjectManager.mapHeight - (Background.farLayer.getHeight() + Background.nearLayer.getHeight()) + 37;
        if (GameScreen.screenMode != 2) {
            for (int i = 0; i < MapObjectManager.mapData.size(); ++i) {
                final PackData pack = (PackData) MapObjectManager.mapData.elementAt(i);
                if (this.mapId == pack.id) {
                    MapObjectManager.background = new Background((byte) pack.backgroundId);
                    if (pack.layerX != -1) {
                        MapObjectManager.background.layerX = pack.layerX;
                    }
                    if (pack.layerY != -1) {
                        MapObjectManager.background.layerY = pack.layerY - 100;
                    }
                    if (pack.baseOffset != -1) {
                        Background.baseY += pack.baseOffset;
                    }
                    // A pack with -1 leaves liquidType as it was and hasLiquid as loadMap left it,
                    // false.
                    if (pack.liquidType != -1) {
                        MapObjectManager.liquidType = (byte) pack.liquidType;
                        MapObjectManager.hasLiquid = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * If several packs share the id, the data of the last one wins, because the scan does not stop
     * at the first match.
     */
    public final void loadMap(final int mapId) {
        MapObjectManager.hasLiquid = false;
        this.mapId = mapId;
        byte[] data = null;
        for (int k = 0; k < MapObjectManager.mapData.size(); ++k) {
            final PackData pack = (PackData) MapObjectManager.mapData.elementAt(k);
            if (pack.id == mapId) {
                data = pack.data;
            }
        }
        this.loadedImages = 0;
        this.pendingImages = 0;
        // Header: width and height are shorts at bytes 0 and 2, and the object count is a signed
        // byte at byte 4.
        MapObjectManager.mapWidth = GameUtil.readShort(0, data);
        MapObjectManager.mapHeight = GameUtil.readShort(2, data);
        final int objectCount = data[4];
        final long[] objIds = new long[objectCount];
        final Hashtable table = new Hashtable();
        // Each object takes 5 bytes: id, x (short), y (short)
        int offset = 5;
        for (int i = 0; i < objectCount; ++i) {
            // Each id is one signed byte widened to long. With offset 5, the first record's x is
            // at bytes 6..7 and its y at 8..9, and the next record starts at 10.
            objIds[i] = data[offset];
            // Objects with a cached image get it at once; the others start without one, and a
            // single request is sent for each distinct id.
            if (hasCachedImage(objIds[i])) {
                final CraterEffect crater = new CraterEffect(objIds[i], GameUtil.readShort(offset + 1, data), GameUtil.readShort(offset + 3, data), getCachedImage(objIds[i]), !isBlockedId(objIds[i]));
                MapObjectManager.objects.addElement(crater);
            } else {
                final CraterEffect crater = new CraterEffect(objIds[i], GameUtil.readShort(offset + 1, data), GameUtil.readShort(offset + 3, data), null, !isBlockedId(objIds[i]));
                MapObjectManager.objects.addElement(crater);
                // The table is keyed by the id as a string, so only the key count matters, and
                // that count becomes pendingImages.
                if (!table.containsKey(String.valueOf(objIds[i]))) {
                    ChatManager.getInstance().requestImage((byte) 2, objIds[i], (byte) -1);
                }
                table.put(String.valueOf(objIds[i]), new ImageEntry(null, objIds[i]));
            }
            offset += 5;
        }
        this.pendingImages = table.size();
        // With nothing to wait for, the exit status and clean are done here instead of in
        // onImageLoaded.
        if (table.size() == 0 && MainMenu.exitRequested) {
            MainMenu.exitRequested = false;
            ChatManager.getInstance().sendStatus((byte) 0);
        }
        if (this.pendingImages == 0) {
            GameCanvas.clean();
        }
    }

    /**
     * Gives the image to every object with this key and counts the delivery; for example, with 3
     * distinct ids requested, the third call runs GameCanvas.clean and sends any pending exit
     * status. The image is then cached for later maps.
     */
    public final void onImageLoaded(final long objId, final Image img) {
        for (int i = 0; i < MapObjectManager.objects.size(); ++i) {
            final CraterEffect crater = (CraterEffect) MapObjectManager.objects.elementAt(i);
            if (crater.cacheKey == objId) {
                crater.setImage(img);
            }
        }
        ++this.loadedImages;
        // An exact match is required, so deliveries beyond pendingImages do not finish the load
        // again.
        if (this.loadedImages == this.pendingImages) {
            GameCanvas.clean();
            if (MainMenu.exitRequested) {
                MainMenu.exitRequested = false;
                ChatManager.getInstance().sendStatus((byte) 0);
            }
        }
        imageCache.addElement(new ImageEntry(img, objId));
        // The cache limit is 30 outside screen mode 2 and 5 in it; the oldest entries, at the
        // front, are dropped until the size fits.
        final byte max = (byte) ((GameScreen.screenMode != 2) ? 30 : 5);
        if (MapObjectManager.imageCache.size() >= max) {
            while (MapObjectManager.imageCache.size() > max) {
                MapObjectManager.imageCache.removeElementAt(0);
            }
        }
    }
}
