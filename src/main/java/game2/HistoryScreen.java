/*
 * Draws a framed window over the previous screen, listing BauCuaGame.logLines with a cursor moved
 * by keys or taps and a list scrolled by dragging. onEnter stores the previous screen and clears
 * GameCanvas dialogs. paint draws that stored screen first and then the window. tick eases
 * scrollOffset toward scrollTarget and shrinks offsetX. onEnter must run before paint, which draws
 * previous.
 */
package game2;

import javax.microedition.lcdui.q;

public final class HistoryScreen extends GameScreen {
    public static HistoryScreen instance;

    public int cursor;

    private int scrollTarget;

    private int scrollOffset;

    private int scrollRemainder;

    private int scrollDelta;

    public int maxScroll;

    private int offsetX;

    public GameScreen previous;

    private int dragStartOffset = 0;

    private boolean dragging = false;

    public HistoryScreen() {

        this.rightCommand = new MenuItem(Strings.backLabel(), new CloseHistoryAction(this));
    }

    @Override
    public final void updateScroll() {
        // Uses the same quarter-gap easing with a 4-bit remainder as the event list. A gap of 16
        // gives 64 >> 4 = 4 px on this call with remainder 0.
        if (this.scrollOffset != this.scrollTarget) {
            int difference = this.scrollTarget - this.scrollOffset;
            this.scrollDelta = difference << 2;
            difference = this.scrollRemainder + this.scrollDelta;
            this.scrollOffset += difference >> 4;
            this.scrollRemainder = difference & 15;
        }
    }

    @Override
    public void onEnter(GameScreen previous) {
        this.previous = previous;
        GameCanvas.dialogs.removeAllElements();
        GameCanvas.infoBar.state = 0;

        super.reset();
    }

    @Override
    public final void updateInput() {
        // Base input runs first here. Each key flag is cleared once used, so one press moves the
        // cursor a single step.
        super.updateInput();
        final boolean[] keys = GameCanvas.inputKey;
        boolean moved = true;
        if (keys[8]) {
            keys[8] = false;
            ++this.cursor;
            if (this.cursor == BauCuaGame.logLines.size()) {
                this.cursor = 0;
            }

        } else if (keys[2]) {
            keys[2] = false;
            --this.cursor;
            if (this.cursor < 0) {
                this.cursor = BauCuaGame.logLines.size() - 1;
            }

        } else {
            moved = false;
        }

        if (moved) {
            // The visible height is contentHeight minus two bar heights. With contentHeight 200,
            // barHeight 20 and cursor 10: 200 - 160 = 40. Clamping to maxScroll comes before
            // clamping to 0, so a negative maxScroll still yields 0.
            this.scrollTarget = this.cursor * 20 - (GameCanvas.contentHeight - GameScreen.barHeight * 2);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }

            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }

            // At the ends of the log the offset snaps to the target, so wrapping does not scroll
            // through every line.
            if (this.cursor == BauCuaGame.logLines.size() - 1 || this.cursor == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }

        // touch
        if (GameCanvas.onTouch) {
            if (dragging == false) {
                dragStartOffset = scrollOffset;
                dragging = true;
            }
            // Unlike key moves, a drag never snaps scrollOffset; tick eases it toward the new
            // target.
            scrollTarget = dragStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);

            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }

        if (GameCanvas.onClick) {
            dragging = false;
            int delta = GameCanvas.xTouch - GameCanvas.yTouch;
            // A tap counts only inside the window rectangle and with a drag difference under 10.
            // Rows are 20 px and begin 20 + 2 * barHeight down. With scrollTarget 0, barHeight 20
            // and yTouch 100, the row is (100 - 60) / 20 = 2.
            if (GameCanvas.checkClick(0, 20, GameCanvas.wdith, GameCanvas.hieght - 60) && Math.abs(delta) < 10) {
                final int newMenuSelect = (scrollTarget + GameCanvas.yTouch - (20 + GameScreen.barHeight * 2)) / 20;
                // Tapping the current row runs the center command, or the left one when there is
                // no center. The constructor sets neither.
                if (newMenuSelect == this.cursor) {
                    if (this.centerCommand != null) {
                        this.centerCommand.action.run();

                    } else if (this.leftCommand != null) {
                        this.leftCommand.action.run();
                    }
                }
                this.cursor = newMenuSelect;
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                if (this.cursor >= BauCuaGame.logLines.size()) {
                    this.cursor = BauCuaGame.logLines.size() - 1;
                }
            }
        }
    }

    @Override
    public void paint(final q g) {
        // The previous screen is painted underneath, so the window appears on top of it.
        this.previous.paint(g);
        // clip to the window area
        g.t(10, 20, GameCanvas.wdith - 19, GameCanvas.hieght - 59);

        // window background
        g.u(0xCAFBFF);
        g.l(10, 20, GameCanvas.wdith - 20, GameCanvas.hieght - 60);

        // frame
        g.u(0x4F9375);
        g.f(10, 20, GameCanvas.wdith - 20, GameCanvas.hieght - 60);

        g.w(10, 20);
        g.w(this.offsetX, 0);
        Fonts.titleFont.drawString(g, "LICHSU", 10, 3, 0);

        // header bar
        g.u(0x157ABA);
        g.l(1, 25, GameCanvas.wdith - 21, GameScreen.barHeight);

        g.w(0, 25 + GameScreen.barHeight);
        g.t(0, 0, GameCanvas.wdith - 20, GameCanvas.hieght - 86 - GameScreen.barHeight);
        g.w(0, -this.scrollOffset);

        int drawY = 0;
        // Lines use the same 20 px pitch that updateInput assumes when scrolling.
        for (int index = 0; index < BauCuaGame.logLines.size(); index++) {
            final String history = (String) BauCuaGame.logLines.elementAt(index);
            Fonts.textFont.drawString(g, history, 11, drawY + 3, 0);
            drawY += 20;
        }

        super.paint(g);
    }

    @Override
    public final void tick() {
        // offsetX halves toward zero, and the stuck -1 is zeroed, exactly as bounceOffset is in
        // the event list.
        if (this.offsetX != 0) {
            this.offsetX += (-this.offsetX) >> 1;
        }

        if (this.offsetX == -1) {
            this.offsetX = 0;
        }

        this.updateScroll();
    }

}
