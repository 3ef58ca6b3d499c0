package javax.microedition.lcdui;

import app.input.GameInputHandler;

/**
 * A Displayable that the host paints every frame through paint(Graphics). The host's input
 * handler calls the do* entry points; touches arrive in screen pixels and are handed on in the
 * canvas units that drawing uses.
 */
public abstract class Canvas extends Displayable {

    public static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

    protected Canvas() {
        super(null);
    }

    /**
     * The whole drawing surface, unlike Displayable's height.
     */
    @Override
    public int getHeight() {
        return Display.getDisplayHeight();
    }

    /**
     * The host always gives a canvas the whole surface, so there is no other mode to switch to.
     */
    public void setFullScreenMode(boolean fullScreen) {
    }

    /**
     * Mouse and touch always reach the canvas through the host's input handler.
     */
    public boolean hasPointerEvents() {
        return true;
    }

    /**
     * The codes app.platform.KeyCodes gives the arrow keys and Enter; 0 for other actions.
     */
    public int getKeyCode(int gameAction) {
        switch (gameAction) {
            case UP: return -1;
            case DOWN: return -2;
            case LEFT: return -3;
            case RIGHT: return -4;
            case FIRE: return -5;
            default: return 0;
        }
    }

    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case -1: return UP;
            case -2: return DOWN;
            case -3: return LEFT;
            case -4: return RIGHT;
            case -5: return FIRE;
            default: return 0;
        }
    }

    /**
     * The host paints the current canvas on every frame, so a request needs no further work.
     */
    @Override
    public void repaint() {
    }

    /**
     * Painting happens on the render thread's next frame; there is nothing pending to wait for here.
     */
    public void serviceRepaints() {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    public void doKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }

    public void doKeyReleased(int keyCode) {
        keyReleased(keyCode);
    }

    public void doPointerPressed(int x, int y) {
        pointerPressed(GameInputHandler.toCanvasX(x), GameInputHandler.toCanvasY(y));
    }

    public void doPointerDragged(int x, int y) {
        pointerDragged(GameInputHandler.toCanvasX(x), GameInputHandler.toCanvasY(y));
    }

    public void doPointerReleased(int x, int y) {
        pointerReleased(GameInputHandler.toCanvasX(x), GameInputHandler.toCanvasY(y));
    }
}
