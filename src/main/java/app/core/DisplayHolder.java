package app.core;

import app.main.GameScreen;
import app.render.Renderer;
import app.widgets.Drawable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import tuat.GdxBatch;

/**
 * The host's drawing surface: its size in canvas units, the shared Graphics and the frame steps.
 */
public class DisplayHolder {
    public static void init() {
        Renderer.initGraphics();
    }

    public static int getWidth() {
        return Renderer.getScaledWidth();
    }

    public static int getHeight() {
        return Renderer.getAdjustedHeight();
    }

    /**
     * Sprites still queued from the last frame are drawn before the screen is cleared.
     */
    public static void clear() {
        GdxBatch.endFrame();
        Renderer.clearScreen();
    }

    /**
     * Like a MIDP paint call, each frame starts with no translation and the whole surface as
     * clip: Renderer.applyCamera resets the shared Graphics.
     */
    public static Graphics getGraphics() {
        return Renderer.applyCamera();
    }

    public static Displayable getCurrentScreen() {
        return GameScreen.instance.getDisplay().getCurrent();
    }

    /**
     * Ends the canvas's open batch first, so what the canvas drew lies under the drawable.
     */
    public static void draw(Drawable drawable) {
        GdxBatch.endFrame();
        Renderer.drawComponents(drawable);
    }
}
