package javax.microedition.lcdui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.DisplayHolder;
import app.input.InputManager;
import app.main.GameScreen;
import app.platform.KeyCodes;
import app.render.Renderer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

import tuat.GdxBatch;

/**
 * A real libGDX window (under Xvfb on a machine without a display): the host's Display, input
 * chain and per-frame Graphics, read back from the frame buffer. Canvas units are screen pixels
 * times Renderer.uiScale (0.8), so the 400 x 500 window is a 320 x 400 canvas (portrait).
 */
class CanvasTest {

    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, YELLOW = 0xFFFF00,
            CYAN = 0x00FFFF, MAGENTA = 0xFF00FF;

    /** A canvas that records its events and paints what the test hands it. */
    private static final class TestCanvas extends Canvas {
        final List<String> events = new ArrayList<String>();
        Painter painter;

        protected void keyPressed(int keyCode) { events.add("keyPressed " + keyCode); }
        protected void keyReleased(int keyCode) { events.add("keyReleased " + keyCode); }
        protected void pointerPressed(int x, int y) { events.add("pointerPressed " + x + "," + y); }
        protected void pointerDragged(int x, int y) { events.add("pointerDragged " + x + "," + y); }
        protected void pointerReleased(int x, int y) { events.add("pointerReleased " + x + "," + y); }

        public void paint(Graphics g) {
            if (painter != null) painter.paint(g);
        }
    }

    private interface Painter {
        void paint(Graphics g);
    }

    private static TestCanvas canvas;
    private static Pixmap frame;

    /**
     * Opens the window, sets up the host as GameScreen.initialize does (without assets or
     * midlets), shows a Form and then makes a TestCanvas current through Display, and runs one
     * step per frame.
     */
    private static void run(Runnable... steps) {
        Throwable[] failure = {null};
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(400, 500);
        config.useVsync(false);
        config.disableAudio(true);
        new Lwjgl3Application(new ApplicationAdapter() {
            int next;

            public void create() {
                GameScreen.mainThreadName = Thread.currentThread().getName();
                GameScreen.instance = new GameScreen();
                Display.instance = null;
                KeyCodes.initKeyCodes();
                DisplayHolder.init();
                InputManager.setupInput();
                MIDlet midlet = new MIDlet() {
                    protected void startApp() {
                    }
                };
                GameScreen.instance.midlet = midlet;
                Display.getDisplay(midlet).setCurrent(new Form(null));
                canvas = new TestCanvas();
                Display.getDisplay(midlet).setCurrent(canvas);
            }

            public void render() {
                if (next >= steps.length) return;
                try {
                    steps[next++].run();
                } catch (Throwable t) {
                    failure[0] = t;
                    next = steps.length;
                }
                if (next == steps.length) {
                    GdxBatch.endFrame();
                    Gdx.app.exit();
                }
            }
        }, config);
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw new RuntimeException(failure[0]);
    }

    /**
     * One host frame with the canvas painting p: GameScreen.renderFrame, the batch flush that
     * drawing the menu button does at the end of a frame, then the frame is read back.
     */
    private static void paintFrame(Painter p) {
        canvas.painter = p;
        GameScreen.instance.renderFrame();
        GdxBatch.endFrame();
        if (frame != null) frame.dispose();
        frame = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
    }

    /** Colour 0xRRGGBB at canvas point x, y of the last frame. */
    private static int pixel(int x, int y) {
        int sx = (int) ((x + 0.5f) / Renderer.uiScale);
        int sy = (int) ((y + 0.5f) / Renderer.uiScale) + Renderer.getSafeInsetTop();
        return frame.getPixel(sx, frame.getHeight() - 1 - sy) >>> 8;
    }

    /** How many canvas points of the block x..x+w-1, y..y+h-1 have a colour that test accepts. */
    private static int count(IntPredicate test, int x, int y, int w, int h) {
        int n = 0;
        for (int py = y; py < y + h; py++) {
            for (int px = x; px < x + w; px++) {
                if (test.test(pixel(px, py))) n++;
            }
        }
        return n;
    }

    /** Near white: the strings' colour, unlike the sky blue the host clears to. */
    private static int whitish(int x, int y, int w, int h) {
        return count(c -> (c >> 16 & 255) > 160 && (c >> 8 & 255) > 160 && (c & 255) > 160, x, y, w, h);
    }

    /** A 20 x 10 RGBA image, cyan on the left half and magenta on the right. */
    private static Image twoColourImage() {
        int[] rgba = new int[20 * 10];
        for (int i = 0; i < rgba.length; i++) rgba[i] = i % 20 < 10 ? 0x00FFFFFF : 0xFF00FFFF;
        return Image.createRGBImage(rgba, 20, 10, true);
    }

    @Test
    void canvasMadeCurrentThroughDisplayGetsInputAndPaints() {
        run(() -> {
            // Through the input chain that Display left installed, as the window would deliver them.
            InputProcessor input = Gdx.input.getInputProcessor();
            input.keyDown(Input.Keys.UP);
            input.keyUp(Input.Keys.UP);
            input.keyDown(Input.Keys.ENTER);
            input.touchDown(100, 100, 0, Input.Buttons.LEFT);
            input.touchDragged(150, 100, 0);
            input.touchUp(150, 100, 0, Input.Buttons.LEFT);
            assertEquals(List.of("keyPressed -1", "keyReleased -1", "keyPressed -5", "pointerPressed 80,80",
                    "pointerDragged 120,80", "pointerReleased 120,80"), canvas.events);
            assertTrue(GameScreen.overlayEnabled, "portrait: the keypad overlay is on again after the Form");
            assertTrue(canvas.hasPointerEvents());
            assertEquals(-5, canvas.getKeyCode(Canvas.FIRE));
            assertEquals(Canvas.FIRE, canvas.getGameAction(-5));
        }, () -> {
            Image image = twoColourImage();
            paintFrame(g -> {
                g.setColor(RED);
                g.fillRect(10, 10, 40, 30);
                g.setColor(GREEN);
                g.drawLine(60, 10, 60, 60);
                g.setColor(BLUE);
                g.drawRect(80, 10, 40, 30);
                g.setColor(YELLOW);
                g.fillArc(130, 10, 40, 40, 0, 360);
                g.drawImage(image, 200, 10, Graphics.HCENTER | Graphics.TOP);
                g.drawRegion(image, 10, 0, 10, 10, 0, 240, 10, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFFFF);
                g.drawString("MIDP", 10, 100, Graphics.TOP | Graphics.LEFT);
            });
            assertEquals(RED, pixel(30, 25));
            assertTrue(count(c -> c == GREEN, 58, 30, 5, 10) >= 5, "the line is drawn");
            assertEquals(BLUE, pixel(100, 10));
            assertTrue(pixel(100, 25) != BLUE, "the rectangle is only a frame");
            assertEquals(YELLOW, pixel(150, 30));
            assertEquals(CYAN, pixel(195, 15), "HCENTER|TOP centres the image on x");
            assertEquals(MAGENTA, pixel(205, 15));
            assertEquals(MAGENTA, pixel(245, 15), "the region is the image's right half");
            assertTrue(whitish(10, 100, 50, 20) > 10, "the string is drawn");
        });
    }

    @Test
    void everyFrameStartsWithoutTranslationOrClip() {
        int[] state = new int[6];
        run(() -> paintFrame(g -> {
            g.translate(100, 50);
            g.setClip(0, 0, 10, 10);
        }), () -> paintFrame(g -> {
            state[0] = g.getTranslateX();
            state[1] = g.getTranslateY();
            state[2] = g.getClipX();
            state[3] = g.getClipY();
            state[4] = g.getClipWidth();
            state[5] = g.getClipHeight();
            g.setColor(RED);
            g.fillRect(0, 0, 300, 200);
        }), () -> {
            assertArrayEquals(new int[] {0, 0, 0, 0, DisplayHolder.getWidth(), DisplayHolder.getHeight()}, state);
            assertEquals(RED, pixel(5, 5));
            assertEquals(RED, pixel(250, 150));
        });
    }

    @Test
    void rgbImageReadsBackAndStringAnchorsFollowMidp() {
        run(() -> {
            int[] rgba = new int[4 * 3];
            for (int i = 0; i < rgba.length; i++) rgba[i] = (i + 1) << 8 | 0xFF;
            Image image = Image.createRGBImage(rgba, 4, 3, true);
            assertEquals(4, image.getWidth());
            int[] out = new int[6];
            image.getRGB(out, 0, 3, 1, 1, 3, 2);
            assertArrayEquals(new int[] {rgba[5], rgba[6], rgba[7], rgba[9], rgba[10], rgba[11]}, out);

            paintFrame(g -> {
                g.setColor(0xFFFFFF);
                g.drawString("MIDP", 20, 100, Graphics.TOP | Graphics.LEFT);
                g.drawString("MIDP", 120, 100, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("MIDP", 250, 100, Graphics.BASELINE | Graphics.HCENTER);
            });
            assertTrue(whitish(20, 100, 50, 20) > 10, "TOP: below y");
            assertEquals(0, whitish(20, 80, 50, 18), "TOP: nothing above y");
            assertTrue(whitish(120, 80, 50, 20) > 10, "BOTTOM: above y");
            assertEquals(0, whitish(120, 102, 50, 20), "BOTTOM: nothing below y");
            assertTrue(whitish(225, 80, 25, 20) > 5 && whitish(250, 80, 25, 20) > 5, "BASELINE|HCENTER: above y, around x");
            assertEquals(0, whitish(225, 103, 50, 20), "BASELINE: nothing below y");
        });
    }

    @Test
    void bytesThatDoNotDecodeStillReturnToTheThreadThatAsked() {
        // Off the render thread, as game0's Sync decodes the images the server sends.
        Thread decoder = new Thread(() -> Image.createImage(new byte[] {1, 2, 3, 4}, 0, 4));
        decoder.setDaemon(true);
        run(() -> {
            decoder.start();
            long end = System.currentTimeMillis() + 3000;
            while (decoder.isAlive() && System.currentTimeMillis() < end) {
                paintFrame(g -> {
                });
            }
            assertFalse(decoder.isAlive(), "the decoding thread still waits");
        });
    }
}
