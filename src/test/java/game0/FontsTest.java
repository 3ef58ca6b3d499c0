package game0;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.GameScreen;
import app.render.Renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.concurrent.CountDownLatch;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tuat.GdxBatch;

/**
 * game0's Fonts over the program's own bitmap font: width, line splitting and the align codes,
 * drawn through the frame's Graphics and read back from the window. The program is started as
 * the launcher starts it (its fonts come from GameScreen.initialize); a canvas of the test's is
 * then made current through Display so that a frame paints only what the test draws.
 */
class FontsTest {
    private static final String TEXT = "Chọn máy chủ";
    private static final int BACKGROUND = 0x404040;

    private static final CountDownLatch started = new CountDownLatch(1);
    private static final CountDownLatch finished = new CountDownLatch(1);
    private static Thread program;
    private static Pixmap frame;

    @BeforeAll
    static void start() throws Exception {
        app.platform.StorageConfig.rootDir = "target/test-rms/fonts-" + System.nanoTime();
        Throwable[] failure = {null};
        program = new Thread(() -> {
            try {
                StartSupport.runProgram(() -> {
                    StartSupport.waitFor("the game canvas", 30000, () -> TerrainMidlet.gameCanvas != null);
                    started.countDown();
                    finished.await();
                });
            } catch (Throwable t) {
                failure[0] = t;
                started.countDown();
            }
        }, "program");
        program.start();
        started.await();
        if (failure[0] != null) {
            throw new AssertionError("the program did not start", failure[0]);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        finished.countDown();
        program.join(20000);
    }

    private interface Painter {
        void paint(Graphics g);
    }

    /** One frame with only p painted over a dark grey canvas, read back into frame. */
    private static void paintFrame(Painter p) throws InterruptedException {
        Canvas canvas = new Canvas() {
            public void paint(Graphics g) {
                g.setColor(BACKGROUND);
                g.fillRect(0, 0, getWidth(), getHeight());
                p.paint(g);
            }
        };
        StartSupport.onRenderThread(() -> {
            Display.getDisplay(TerrainMidlet.instance).setCurrent(canvas);
            GameScreen.instance.renderFrame();
            GdxBatch.endFrame();
            if (frame != null) frame.dispose();
            frame = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        });
    }

    /** Colour 0xRRGGBB at canvas point x, y of the last frame (the host's menu button is right of x 590). */
    private static int pixel(int x, int y) {
        int sx = (int) ((x + 0.5f) / Renderer.uiScale);
        int sy = (int) ((y + 0.5f) / Renderer.uiScale) + Renderer.getSafeInsetTop();
        return frame.getPixel(sx, frame.getHeight() - 1 - sy) >>> 8;
    }

    private static boolean whitish(int c) {
        return (c >> 16 & 255) > 160 && (c >> 8 & 255) > 160 && (c & 255) > 160;
    }

    /** Darker than the grey background: the outline. */
    private static boolean dark(int c) {
        return (c >> 16 & 255) < 0x30 && (c >> 8 & 255) < 0x30 && (c & 255) < 0x30;
    }

    /** Left, top, right, bottom of the canvas points in the block that pass test, or null. */
    private static int[] box(IntPredicate test, int x, int y, int w, int h) {
        int[] b = null;
        for (int py = y; py < y + h; py++) {
            for (int px = x; px < x + w; px++) {
                if (test.test(pixel(px, py))) {
                    if (b == null) {
                        b = new int[] {px, py, px, py};
                    }
                    b[0] = Math.min(b[0], px);
                    b[1] = Math.min(b[1], py);
                    b[2] = Math.max(b[2], px);
                    b[3] = Math.max(b[3], py);
                }
            }
        }
        return b;
    }

    private static void near(int expected, int actual, String what) {
        assertTrue(Math.abs(expected - actual) <= 3, what + ": expected about " + expected + ", was " + actual);
    }

    @Test
    void alignCodesPlaceTheTextAsMeasured() throws Exception {
        Fonts f = Fonts.defaultFont;
        int[] width = new int[1];
        int[] colourAfter = new int[1];
        paintFrame(g -> {
            width[0] = f.stringWidth(TEXT);
            f.drawString(g, TEXT, 20, 20, Fonts.LEFT);
            f.drawString(g, TEXT, 560, 60, Fonts.RIGHT);
            f.drawString(g, TEXT, 320, 100, Fonts.CENTER);
            f.drawString(g, TEXT, 320, 170, Graphics.HCENTER | Graphics.BOTTOM);
            f.drawString(g, TEXT, 320, 200, Fonts.CENTER_OUTLINE);
            g.setColor(0x123456);
            f.drawString(g, TEXT, 20, 300, Fonts.LEFT);
            colourAfter[0] = g.getColor();
        });
        int w = width[0];
        int h = f.getHeight();
        assertTrue(w > 40, "a measured width: " + w);

        int[] left = box(FontsTest::whitish, 0, 15, 590, 30);
        near(20, left[0], "0: the text starts at x");
        near(20 + w, left[2], "0: the text is as wide as stringWidth");
        assertTrue(left[1] >= 20 && left[3] <= 20 + h + 2, "0: the line hangs below y");

        int[] right = box(FontsTest::whitish, 0, 55, 590, 30);
        near(560, right[2], "1: the text ends at x");
        near(560 - w, right[0], "1: the text starts stringWidth before x");

        int[] centre = box(FontsTest::whitish, 0, 95, 590, 30);
        near(320, (centre[0] + centre[2]) / 2, "2: the text is centred on x");

        int[] anchored = box(FontsTest::whitish, 0, 140, 590, 40);
        near(320, (anchored[0] + anchored[2]) / 2, "HCENTER: centred on x");
        near(left[1] - 20 - h, anchored[1] - 170, "BOTTOM: the line is one line height higher than at TOP");

        // Every align draws the dark outline: the lists' selected rows are yellow, some panels pale.
        int[] plain = box(FontsTest::dark, 0, 95, 590, 30);
        assertTrue(plain != null && plain[0] < 320 - w / 2 + 4 && plain[2] > 320 + w / 2 - 4,
                "2: a dark outline around the centred text");
        int[] outline = box(FontsTest::dark, 0, 190, 590, 40);
        assertTrue(outline != null && outline[0] < 320 - w / 2 + 4 && outline[2] > 320 + w / 2 - 4,
                "3: a dark outline around the centred text");

        assertEquals(0x123456, colourAfter[0], "drawString puts the Graphics colour back");
        assertTrue(box(c -> c == 0x123456, 0, 290, 590, 30) == null, "the font draws in its own colour");
    }

    @Test
    void stringWidthOfNothingIsZeroAndBoldIsWider() throws Exception {
        int[] w = new int[4];
        StartSupport.onRenderThread(() -> {
            w[0] = Fonts.defaultFont.stringWidth(null);
            w[1] = Fonts.defaultFont.stringWidth("");
            w[2] = Fonts.defaultFont.stringWidth(TEXT);
            w[3] = Fonts.bold.stringWidth(TEXT);
        });
        assertEquals(0, w[0]);
        assertEquals(0, w[1]);
        assertEquals(w[2] + 1, w[3], "the bold face draws twice, one pixel apart");
    }

    @Test
    void splitLinesWrapsAtSpacesCutsLongWordsAndKeepsLineBreaks() throws Exception {
        Fonts f = Fonts.defaultFont;
        String sentence = "Bạn không được phép vào phòng này.";
        String word = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        Object[] r = new Object[5];
        int[] max = new int[2];
        StartSupport.onRenderThread(() -> {
            max[0] = f.stringWidth("Bạn không được") + 2;
            max[1] = 60;
            r[0] = f.splitLines(sentence, max[0]);
            r[1] = f.splitLines("một\nhai ba", 500);
            r[2] = f.splitLines(word, max[1]);
            r[3] = f.splitLines(null, 100);
            String[] lines = (String[]) r[0];
            String[] cut = (String[]) r[2];
            int[] widths = new int[lines.length + cut.length];
            for (int i = 0; i < lines.length; i++) widths[i] = f.stringWidth(lines[i]);
            for (int i = 0; i < cut.length; i++) widths[lines.length + i] = f.stringWidth(cut[i]);
            r[4] = widths;
        });
        String[] lines = (String[]) r[0];
        String[] cut = (String[]) r[2];
        int[] widths = (int[]) r[4];
        assertEquals("Bạn không được", lines[0]);
        assertEquals(sentence, String.join(" ", lines), "broken at spaces, nothing lost");
        for (int i = 0; i < lines.length; i++) {
            assertTrue(widths[i] <= max[0], "line " + i + " fits: " + lines[i]);
        }
        assertArrayEquals(new String[] {"một", "hai ba"}, (String[]) r[1], "a newline starts a new line");
        assertTrue(cut.length > 1, "a word wider than the line is cut");
        assertEquals(word, String.join("", cut));
        for (int i = 0; i < cut.length; i++) {
            assertTrue(widths[lines.length + i] <= max[1], "piece " + i + " fits");
        }
        assertArrayEquals(new String[] {""}, (String[]) r[3]);
    }
}
