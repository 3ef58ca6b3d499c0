/*
 * Shows the strings in BauCuaTable.history as 20-pixel rows in a framed panel painted over a child
 * screen. open stores that child, and paint relies on it, so open must run first. update turns
 * down/up keys, touch drags and taps into selectedRow and a clamped scrollTarget. tick decays the
 * horizontal scrollY slide and calls updateScroll, which eases scrollOffset toward scrollTarget.
 * The same 20-pixel pitch ties the key, tap and paint arithmetic together.
 */
package game3;

import javax.microedition.lcdui.Graphics;

// History list drawn in a framed panel over another screen.
// Contains: scroll (smooth interpolation), touch drag, keyboard nav.

public final class HistoryScreen extends BaseScreen {
    public static HistoryScreen instance;

    private int scrollTarget;
    private int scrollOffset;
    /**
     * Sixteenths of a pixel left over from the last easing step, kept so that small distances
     * still advance over several calls.
     */
    private int scrollRemainder;
    private int scrollStep;
    public int maxScroll;
    private int scrollY;
    public int selectedRow;

    /** Scroll position at drag start. */
    private int dragStartScroll = 0;
    /** Whether a touch drag is active. */
    private boolean dragActive = false;

    /** Child screen rendered behind the history panel. */
    public BaseScreen childScreen;

    public HistoryScreen() {
        rightButton = new MenuItem(Strings.backLabel(), new BackAction(this));
    }

    @Override
    public final void updateScroll() {
        // Moves a quarter of the remaining distance per call, counted in sixteenths. For target
        // 100 and offset 0, the step is 400, so the offset becomes 25 and the remainder 0. The
        // next step is 300, so the offset becomes 43 and the remainder 12. The arithmetic shift
        // and the mask split negative steps exactly too: -300 becomes -19 and 4.
        if (scrollOffset != scrollTarget) {
            scrollStep = (scrollTarget - scrollOffset << 2);
            scrollRemainder += scrollStep;
            scrollOffset += (scrollRemainder >> 4);
            scrollRemainder &= 0x0F;
        }
    }

    /** Opens this history screen over the given child screen. */
    @Override
    public void open(BaseScreen child) {
        // Clears the shared screen history and the transition progress before the base reset, so
        // the panel starts fresh over the new child.
        childScreen = child;
        GameCanvas.screenHistory.removeAllElements();
        GameCanvas.transition.progress = 0;
        super.reset();
    }

    @Override
    public final void update() {
        super.update();

        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            selectedRow++;
            if (selectedRow == BauCuaTable.history.size()) {
                selectedRow = 0;
            }
            // Scrolls just enough to keep the row inside the area below two header lines. With
            // viewHeight 200 and lineHeight 15, row 12 gives 240 - 170 = 70, which is then clamped
            // to 0..maxScroll.
            scrollTarget = selectedRow * 20 - (GameCanvas.viewHeight - BaseScreen.lineHeight * 2);
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            if (scrollTarget < 0) scrollTarget = 0;
            // After a wrap to either end, the offset jumps straight to the target instead of
            // easing across the whole list.
            if (selectedRow == BauCuaTable.history.size() - 1 || selectedRow == 0) {
                scrollOffset = scrollTarget;
            }
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = BauCuaTable.history.size() - 1;
            }
            scrollTarget = selectedRow * 20 - (GameCanvas.viewHeight - BaseScreen.lineHeight * 2);
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            if (scrollTarget < 0) scrollTarget = 0;
            if (selectedRow == BauCuaTable.history.size() - 1 || selectedRow == 0) {
                scrollOffset = scrollTarget;
            }
        }

        if (GameCanvas.onTouch) {
            if (!dragActive) {
                dragStartScroll = scrollOffset;
                dragActive = true;
            }
            // The list follows the gesture from the offset saved on the first touch frame rather
            // than accumulating every frame; the xTouch - yTouch difference is added and the
            // result clamped.
            scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
            if (scrollTarget < 0) scrollTarget = 0;
        }

        if (GameCanvas.onClick) {
            dragActive = false;
            int delta = GameCanvas.xTouch - GameCanvas.yTouch;
            if (GameCanvas.checkClick(0, 20, GameCanvas.wdith, GameCanvas.hieght - 60) && Math.abs(delta) < 10) {
                int startY = 20 + BaseScreen.lineHeight * 2;
                // A tap counts only inside the panel and when xTouch and yTouch differ by under
                // 10. The row uses scrollTarget and a list top at 20 plus two header lines: with
                // lineHeight 15, scrollTarget 40 and yTouch 110, it is (40 + 110 - 50) / 20 = 5.
                int idx = (scrollTarget + GameCanvas.yTouch - startY) / 20;
                // Tapping the already selected row runs the center action, or else the left one,
                // before the selection moves and is clamped to the list.
                if (idx == selectedRow) {
                    if (centerButton != null) {
                        centerButton.action.run();
                    } else if (leftButton != null) {
                        leftButton.action.run();
                    }
                }
                selectedRow = idx;
                if (selectedRow < 0) selectedRow = 0;
                if (selectedRow >= BauCuaTable.history.size()) {
                    selectedRow = BauCuaTable.history.size() - 1;
                }
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        childScreen.paint(g);
        g.t(10, 20, GameCanvas.wdith - 19, GameCanvas.hieght - 59);
        g.u(13302783);
        g.l(10, 20, GameCanvas.wdith - 20, GameCanvas.hieght - 60);
        g.u(5215093);
        g.f(10, 20, GameCanvas.wdith - 20, GameCanvas.hieght - 60);
        g.translate(10, 20);
        g.translate(scrollY, 0);
        Fonts.titleFont.draw(g, "LICHSU", 10, 3, 0);

        g.u(1407674);
        g.l(1, 25, GameCanvas.wdith - 21, BaseScreen.lineHeight);

        g.translate(0, BaseScreen.lineHeight + 25);
        g.t(0, 0, GameCanvas.wdith - 20, GameCanvas.hieght - 86 - BaseScreen.lineHeight);
        g.translate(0, -scrollOffset);
        int rowY = 0;
        for (int i = 0; i < BauCuaTable.history.size(); i++) {
            String entry = (String) BauCuaTable.history.elementAt(i);
            Fonts.bodyFont.draw(g, entry, 11, rowY + 3, 0);
            rowY += 20;
        }
        // Undoes every translation above in one call: x by 10 + scrollY, and y by 20 + 25 +
        // lineHeight - scrollOffset. The base paint then draws in screen coordinates.
        g.translate(-10 - scrollY, scrollOffset - 45 - BaseScreen.lineHeight);
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        super.paint(g);
    }

    @Override
    public final void tick() {
        // Halves the slide toward 0 each tick, as in 20, 10, 5, 2, 1, 0. From -5 it goes -3, -2,
        // -1, and there the shift of 1 is 0, so -1 would stick without the reset below.
        if (scrollY != 0) {
            scrollY += (-scrollY >> 1);
        }
        if (scrollY == -1) {
            scrollY = 0;
        }
        updateScroll();
    }
}
