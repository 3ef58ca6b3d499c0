/*
 * Keeps the pixels of one rectangular piece of scenery so that holes can be punched into it. The
 * constructor given a background, or setImage, fills width, height and pixels. Those pixels come
 * from the image itself, or from a copy cached in MapObjectManager under cacheKey. carveHole
 * centres a mask from a static table of ten images on a world point, zeroes the pixels it covers
 * and marks the piece dirty. refreshImage then rebuilds the drawable image, and draw paints it at
 * x, y.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraterEffect {
    public static boolean enabled = true;

    private static Image[] holeImages = new Image[10];
    /**
     * Set by carveHole and cleared by refreshImage, so the image is rebuilt at most once however
     * many holes are carved in between.
     */
    private boolean dirty = false;

    public static Image maskImage;

    private Image image;

    public int x;

    public int y;
    public int width;
    public int height;

    public long cacheKey;

    public boolean isSolid;
    public int[] pixels;

    static {
        // A load failure stops the sequence and leaves the later slots null; carveHole skips a
        // null mask.
        try {
            ResourceArchive pack = new ResourceArchive("/effect/Hole");
            maskImage = pack.getImage("mangnhen.png");
            holeImages[0] = pack.getImage("h32x26.png");
            holeImages[1] = pack.getImage("smallhole.png");
            holeImages[2] = pack.getImage("smallhole.png");
            holeImages[3] = pack.getImage("h36x30.png");
            holeImages[4] = pack.getImage("rocket.png");
            holeImages[5] = pack.getImage("rangehole.png");
            holeImages[6] = pack.getImage("hrangcua.png");
            holeImages[7] = pack.getImage("hgrenade.png");
            holeImages[8] = pack.getImage("h14x12.png");
            holeImages[9] = pack.getImage("h55x50.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CraterEffect() {
    }

    public CraterEffect(long cacheKey, int x, int y, Image background, boolean isSolid) {
        this.x = x;
        this.y = y;
        this.cacheKey = cacheKey;
        this.isSolid = isSolid;
        if (background != null) {
            setImage(background);
        }
    }

    public static int getHoleHeight(int type) {
        return holeImages[imageIndex(type)].getHeight();
    }

    /**
     * Maps a hole type to a slot in holeImages, and several types share a slot. An unlisted type
     * falls back to slot 0: type 3 gives slot 9 and type 99 gives slot 0.
     */
    private static byte imageIndex(int type) {
        switch (type) {
            case 17:
            case 18:
            case 19:
                return 2;
            case 48:
            case 52:
                return 3;
            case 57:
                return 7;
            case 31:
            case 43:
                return 7;
            case 47:
                return 8;
            case 44:
                return 2;
            case 10:
                return 4;
            case 9:
                return 5;
            case 12:
                return 6;
            case 27:
                return 1;

            case 15:
            case 42:
            case 45:
                return 7;
            case 32:
                return 3;
            case 7:
                return 7;
            case 21:
                return 2;
            case 24:
                return 3;
            case 1:
                return 1;
            case 3:
                return 9;
            case 6:
                return 6;
            case 37:
                return 7;
            case 11:
                return 2;
            case 22:
                return 7;
            case 25:
                return 8;
            case 0:
                return 3;
            default:
                return 0;
        }
    }

    public static int getHoleWidth(int type) {
        return holeImages[imageIndex(type)].getWidth();
    }

    /**
     * Reads pixels in row-major order, so i must lie in 0..width-1 and j in 0..height-1; with
     * width 40, (5, 2) is index 85.
     */
    public final int pixelAt(int i, int j) {
        return this.pixels[(j * this.width) + i];
    }

    public final void refreshImage() {
        if (this.dirty) {
            // Alpha processing is on, so pixels set to 0 by carveHole come out fully transparent.
            this.image = Image.createRGBImage(this.pixels, this.width, this.height, true);
            this.dirty = false;
        }
    }

    public final void draw(Graphics g) {
        if (this.image != null) {
            g.drawImage(this.image, this.x, this.y, 0);
        } else {
            System.out.println("[ERROR] field_11 is null when trying to draw!");
        }
    }

    public final void setImage(Image img) {
        this.image = img;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        // A cached entry wins over the image's own pixels; the cached array must hold at least
        // width*height ints or arraycopy throws.
        if (!MapObjectManager.hasObject(this.cacheKey)) {
            this.pixels = new int[(this.width * this.height)];
            this.image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        }
        else {
            this.pixels = new int[(this.width*this.height)];
            System.arraycopy(MapObjectManager.getObjectImages(this.cacheKey), 0, this.pixels, 0, this.width * this.height);
        }
    }

    public final void carveHole(int x, int y, int holeType) {
        byte hole = imageIndex(holeType);

        if (holeImages[hole] == null) {
            return;
        }

        int w = holeImages[hole].getWidth();
        int h = holeImages[hole].getHeight();

        int[] holePixels = new int[(w*h)];
        holeImages[hole].getRGB(holePixels, 0, w, 0, 0, w, h);

        // Converts the impact point to piece-local coordinates, then steps back half the mask size
        // so the mask is centred on it. A piece at x 100, a 32-wide mask and an impact at x 130
        // give startX 14.
        int startX = x - this.x - (w / 2);
        int startY = y - this.y - (h / 2);

        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int px = startX + col;
                int py = startY + row;
                // A pixel is cleared only when three tests pass: GameUtil.containsPoint places it
                // inside the piece, the mask pixel's ARGB value is exactly 255, and
                // GameUtil.isNonZero accepts the current terrain pixel.
                if (GameUtil.containsPoint(px, py, 0, 0, this.width, this.height) && holePixels[(row * w) + col] == 255 && GameUtil.isNonZero(pixelAt(px, py))) {
                    this.pixels[((startY + row) * this.width) + startX + col] = 0;
                }
            }
        }

        // Only the pixel array has changed; the visible image stays as it was until refreshImage
        // runs.
        this.dirty = true;
    }
}
