/*
 * Shows BauCuaTable.history as a scrolling text list in a box drawn over the screen passed to
 * showScreen, which must be set before paint runs. update moves selectedIndex by keys or taps and
 * sets scrollZ as the scroll target. tick calls smoothScroll so that scrollY eases toward that
 * target, and paint offsets the rows by scrollY. scrollX decays toward 0 each tick and shifts the
 * box contents sideways.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public final class HistoryScreen extends BaseScreen {

    public static HistoryScreen instance;

    private int scrollX;
    private int scrollY, scrollZ, scrollW, scrollV;
    public int selectedIndex;
    public int maxScroll;
    public BaseScreen subScreen;
    private int touchX = 0;

    private boolean isTouchActive = false;


    public HistoryScreen() {
        this.rightButton = new MenuItem2(Strings.closeLabel(), new CloseHistoryAction(this));
    }

    @Override
    public final void smoothScroll() {
        // Moves scrollY a quarter of the remaining gap per call, counted in sixteenths, with the
        // leftover carried in scrollV. Example: scrollY 0, scrollZ 100 and scrollV 0 give delta
        // 400, step 25 and remainder 0. The next call gives 300, step 18 and remainder 12.
        if (this.scrollY != scrollZ) {
            int delta = (this.scrollZ - this.scrollY) << 2;
            this.scrollW = delta;
            delta += this.scrollV;
            int step = delta >> 4;
            this.scrollY += step;
            // delta always equals step * 16 + (delta & 0xF), for negative deltas too, because >>
            // rounds down, so nothing is lost when scrolling up.
            this.scrollV = delta & 0xF;
        }
    }

    @Override
    public void showScreen(BaseScreen screen) {
        // Keeps the caller so paint can draw it underneath, and clears queued messages before the
        // base reset.
        this.subScreen = screen;
        GameCanvas.pendingMessages.removeAllElements();
        GameCanvas.messageState.index = 0;
        super.reset();
    }

    @Override
    public final void update() {
        super.update();
        boolean[] keys = GameCanvas.inputKey;

        if (keys[8]) { // DOWN
            keys[8] = false;
            this.selectedIndex++;
            if (this.selectedIndex == BauCuaTable.history.size()) {
                this.selectedIndex = 0;
            }

            // The target keeps the selected 20-pixel row near the bottom of the view. With
            // viewHeight 200 and lineHeight 20, index 10 gives 200 - 160 = 40, then clamped to the
            // range 0 through maxScroll.
            this.scrollZ = this.selectedIndex * 20 - (GameCanvas.viewHeight - lineHeight * 2);
            if (this.scrollZ > this.maxScroll) {
                this.scrollZ = this.maxScroll;
            }
            if (this.scrollZ < 0) {
                this.scrollZ = 0;
            }
            // At either end, scrollY jumps straight to the target, so a wrap does not animate a
            // sweep across the whole list.
            if (this.selectedIndex == BauCuaTable.history.size() - 1 || this.selectedIndex == 0) {
                this.scrollY = this.scrollZ;
            }
        } else if (keys[2]) { // UP
            keys[2] = false;
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = BauCuaTable.history.size() - 1;
            }
            this.scrollZ = this.selectedIndex * 20 - (GameCanvas.viewHeight - lineHeight * 2);
            if (this.scrollZ > this.maxScroll) {
                this.scrollZ = this.maxScroll;
            }
            if (this.scrollZ < 0) {
                this.scrollZ = 0;
            }
            if (this.selectedIndex == BauCuaTable.history.size() - 1 || this.selectedIndex == 0) {
                this.scrollY = this.scrollZ;
            }
        }
        if (GameCanvas.onTouch) {
            if (!this.isTouchActive) {
                // touchX keeps the scroll position from the start of a drag. The target follows it
                // plus GameCanvas.xTouch minus GameCanvas.yTouch.
                touchX = scrollY;
                this.isTouchActive = true;
            }
            this.scrollZ = touchX + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (this.scrollZ > this.maxScroll) {
                this.scrollZ = this.maxScroll;
            }
            if (this.scrollZ < 0) this.scrollZ = 0;
        }
        if (GameCanvas.onClick) {
            this.isTouchActive = false;
            int delta = GameCanvas.xTouch - GameCanvas.yTouch;

            // Kiểm tra chạm trong vùng hợp lệ
            boolean inRange = GameCanvas.checkClick(0, 20, GameCanvas.wdith, GameCanvas.hieght - 60);

            // A release counts as a tap only when that difference is under 10 pixels, so letting
            // go after a drag does not select.
            if (inRange && Math.abs(delta) < 10) {
                // baseY is the box top (20) plus the header (25 + lineHeight). Example with
                // lineHeight 20, scrollY 0 and a tap at y 105: (0 + 105 - 65) / 20 = 2.
                int baseY = 20 + 25 + lineHeight;

                // Tính index bị tap
                int idx = (scrollY + GameCanvas.yTouch - baseY) / 20;

                // Nếu tap đúng item đã chọn thì gọi command
                if (idx == this.selectedIndex) {
                    if (this.centerButton != null) {
                        this.centerButton.action.run();
                    } else if (this.leftButton != null) {
                        this.leftButton.action.run();
                    }
                }

                // The tapped index is clamped into the list only after any action has run.
                this.selectedIndex = idx;
                if (this.selectedIndex < 0) this.selectedIndex = 0;
                if (this.selectedIndex >= BauCuaTable.history.size()) this.selectedIndex = BauCuaTable.history.size() - 1;
            }
        }

    }

    @Override
    public void paint(Graphics g) {
        this.subScreen.paint(g);
        int boxX = 10, boxY = 20, boxWidth = GameCanvas.wdith - 20, boxHeight = GameCanvas.hieght - 60;
        // Mở rộng clip sang phải 1px để bao trọn viền phải
        g.t(boxX, boxY, boxWidth + 1, boxHeight + 1);
        // Vẽ nền box
        g.u(0xCAFBFF);
        g.l(boxX, boxY, boxWidth, boxHeight);
        // Vẽ viền box
        g.u(0x4F9375);
        g.f(boxX, boxY, boxWidth, boxHeight);
        // Dịch gốc tọa độ vào nội dung box
        g.translate(boxX, boxY);
        g.translate(scrollX, 0);
        TextRenderer gFont = TextRenderer.titleFont;
        gFont.drawString(g, "LICHSU", 10, 3, 0);
        g.u(0x157ABA);
        int headerWidth = GameCanvas.wdith - 21; // Giảm 1px chiều rộng header
        g.l(1, 25, headerWidth, lineHeight); // Dịch x = 1
        g.translate(0, 25 + lineHeight);
        g.t(0, 0, GameCanvas.wdith - 20, GameCanvas.hieght - 86 - lineHeight);
        g.translate(0, -this.scrollY);
        int y = 0;
        // Entries are 20 pixels apart, the same row height used for the scroll target and the tap
        // index.
        for (int i = 0; i < BauCuaTable.history.size(); i++) {
            String item = (String) BauCuaTable.history.elementAt(i);
            TextRenderer floatFont = TextRenderer.normalFont;
            floatFont.drawString(g, item, 11, y + 3, 0);
            y += 20;
        }
        super.paint(g);
    }

    @Override
    public final void tick() {
        // scrollX halves toward zero each tick. -1 is snapped to 0 because (-(-1)) >> 1 is 0 and
        // it would never move. Example: -40, -20, -10, -5, -3, -2, -1, 0.
        if (this.scrollX != 0) this.scrollX += (-this.scrollX) >> 1;
        if (this.scrollX == -1) this.scrollX = 0;
        smoothScroll();
    }
}
