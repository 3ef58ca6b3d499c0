package game0;

import javax.microedition.lcdui.Graphics;

/**
 * The battle camera, with the few shared values that go with the game view. cameraX/cameraY is
 * the world point at the top-left of the screen; draw translates the graphics by it, so that
 * everything painted after it is in world coordinates. In mode 1 the camera follows its target:
 * a bullet, a point or a unit, whichever was asked for last. In mode 0 (free look, switched on by
 * GameScreen) it moves by scrollX/scrollY, which the keys set and update uses up. Asking for a
 * target returns to mode 1.
 */
public final class GameState {
    public static int cameraX;
    public static int cameraY;
    public static int scrollX;
    public static int scrollY;
    public static int mode = 1;
    /**
     * Shot state: 0 while a shot is set up, 2 once a blast has landed, 3 while a box drops; a new
     * turn sets it back to 0. GameScreen blinks a red border while it is 2.
     */
    public static int state;
    public static boolean showProgress;
    public static int tick;

    private Bullet bullet;
    private int actor = -1;
    private boolean hasPoint;
    private int pointX;
    private int pointY;

    public GameState() {
        mode = 1;
        state = 0;
    }

    /**
     * Follows the unit at this index.
     */
    public final void queueActor(byte index) {
        this.actor = index;
        this.bullet = null;
        this.hasPoint = false;
        mode = 1;
    }

    /**
     * Follows the bullet while it flies; after it is gone the camera stays on its last point.
     */
    public final void addItem(Bullet item) {
        this.bullet = item;
        this.hasPoint = false;
        mode = 1;
    }

    /**
     * Looks at the world point (x, y).
     */
    public final void addAt(int x, int y) {
        this.bullet = null;
        this.hasPoint = true;
        this.pointX = x;
        this.pointY = y;
        mode = 1;
    }

    public final void update() {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        if (mode == 0) {
            cameraX += scrollX;
            cameraY += scrollY;
            scrollX = 0;
            scrollY = 0;
        } else {
            int tx;
            int ty;
            if (this.bullet != null) {
                if (GameScreen.commandQueue != null && GameScreen.commandQueue.actions.contains(this.bullet)) {
                    this.pointX = this.bullet.x;
                    this.pointY = this.bullet.y;
                    this.hasPoint = true;
                } else {
                    this.bullet = null;
                }
            }
            if (this.hasPoint) {
                tx = this.pointX;
                ty = this.pointY;
            } else if (this.actor >= 0 && Entities.actors != null && this.actor < Entities.actors.length && Entities.actors[this.actor] != null) {
                tx = Entities.actors[this.actor].posX;
                ty = Entities.actors[this.actor].posY - 20;
            } else {
                return;
            }
            // Eases a quarter of the way to the target each update, and at least one pixel.
            int dx = tx - w / 2 - cameraX;
            int dy = ty - h / 2 - cameraY;
            cameraX += dx / 4 != 0 ? dx / 4 : (dx > 0 ? 1 : (dx < 0 ? -1 : 0));
            cameraY += dy / 4 != 0 ? dy / 4 : (dy > 0 ? 1 : (dy < 0 ? -1 : 0));
        }
        // The view stays on the map; a map smaller than the screen is kept at its left/top edge.
        int maxX = MapObjectManager.mapWidth - w;
        int maxY = MapObjectManager.mapHeight - h;
        if (cameraX > maxX) {
            cameraX = maxX;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY > maxY) {
            cameraY = maxY;
        }
        if (cameraY < -h) {
            cameraY = -h;
        }
    }

    /**
     * Sets the graphics' translation so that world point (cameraX, cameraY) is drawn at the
     * screen's top-left.
     */
    public static void draw(Graphics g) {
        g.translate(-g.getTranslateX() - cameraX, -g.getTranslateY() - cameraY);
    }
}
