/*
 * Shows one level's items as a scrolling list that slides in from the right, and lets the user
 * pick a row by keys or by tapping. setItems stores the list and derives maxScroll. onEnter resets
 * the selection and scroll, and handleInput moves selectedIndex and sets scrollTarget. update
 * eases scrollOffset toward scrollTarget through updateScroll and shrinks slideOffset, and paint
 * draws the header and then the visible rows through drawItems. Most list state is static, so
 * every instance shares one list, selection and scroll, and setItems must run before onEnter or
 * paint, since both read the lists it sets.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemListScreen4 extends BaseScreen {
    public static ItemListScreen4 instance;
    public byte level;

    /**
     * Elements are cast to ListItem when drawn.
     */
    public static Vector items;
    /**
     * Taken from ItemListScreen2.instance in setItems; paint only reads the element at that
     * screen's selectedIndex.
     */
    private static Vector rootList;
    public static String infoText;
    /**
     * Horizontal offset passed to drawItems; it starts at the screen width in onEnter and shrinks
     * to 0 in update.
     */
    private int slideOffset;

    static boolean scrolling;
    private static boolean showList = true;

    /**
     * scrollOffset is the scroll used for drawing; scrollTarget is where it eases to; scrollStep
     * and scrollRemainder carry the fixed-point easing in updateScroll; maxScroll is the upper
     * clamp for scrollTarget.
     */
    public static int selectedIndex;
    public static int scrollOffset;
    public static int scrollTarget;
    private static int scrollStep;
    private static int scrollRemainder;
    private static int maxScroll;

    private static v itemIcon = GameplayScreen.modeImage;
    private static v markIcon = GameplayScreen.lockImage2;

    /**
     * scrollOffset captured when a drag begins; the drag target is computed relative to it.
     */
    private int touchStartScroll = 0;

    /**
     * True from the first onTouch frame of a drag until the onClick release.
     */
    private boolean touchActive = false;

    public ItemListScreen4() {
        leftButton = new MenuItem(Strings.selectLabel(), new ConfirmLevelAction(this));
        centerButton = new MenuItem(Strings.hintLabel(), new ShowWaitingAction(this));
        rightButton = new MenuItem(Strings.backLabel(), new ResetPlayerAction(this));
    }

    /**
     * Falls back to the numeric id when name is null or empty, e.g. id 7 with a null name gives
     * the prefix followed by ": 7".
     */
    public static void setInfo(int id, String name) {
        infoText = (name != null && !name.equals("")) ? Strings.itemPrefix() + ": " + name
                : Strings.itemPrefix() + ": " + id;
    }

    /**
     * Rows are height pixels tall (40 on touch, titleHeight otherwise) and y grows by height per
     * row from -height, so row 0 sits at y 0; only rows with y between scrollOffset - height and
     * scrollOffset + hieght are drawn.
     */
    private static void drawItems(int xOff, q g) {
        int y;

        int labelRow = GameCanvas.isTouch ? 14 : 25;
        int height = GameCanvas.isTouch ? 40 : titleHeight;
        g.w(xOff, labelRow + height);
        g.t(xOff, (GameCanvas.isTouch ? -10 : 1), GameCanvas.wdith, GameCanvas.hieght);
        g.w(xOff, 0 - scrollOffset);

        y = 0 - height;

        for (int i = 0; i < ItemListScreen4.items.size(); i++) {
            y += height;

            if (y >= scrollOffset - height && y <= scrollOffset + GameCanvas.hieght) {
                // The selected row gets an extra block at its y, raised by 10 on touch.
                if (i == ItemListScreen4.selectedIndex) {
                    g.u(0xffdb49);
                    g.l(xOff, y - (GameCanvas.isTouch ? 10 : 0), GameCanvas.wdith, height);
                }

                ListItem item = (ListItem) ItemListScreen4.items.elementAt(i);
                // The label defaults to the prefix plus the id and is replaced by the name when
                // the name is not empty.
                String labelText = Strings.itemPrefix() + " " + (int) item.id;

                if (!item.name.equals("")) {
                    labelText = item.name;
                }

                g.g(itemIcon, 0, item.iconIndex * 17, 18, 17, 0, xOff + 8, y + 1, 0);
                Fonts.smallFont.drawText(g, labelText, xOff + 30, y + 2, 0);
                // Amount/maxAmount is drawn 3 pixels from the right edge and the price 30 pixels
                // from it; both are offset by xOff so they slide with the list.
                Fonts.smallFont.drawText(g, (int) item.amount + "/" + (int) item.maxAmount, GameCanvas.wdith + xOff - 3, y + 2,
                        1);
                Fonts.smallFont.drawText(g, item.price + Strings.suffix(), GameCanvas.wdith + xOff - 30, y + 2, 1);

                // The mark icon sits left of the price text, shifted by the price string's width
                // plus 5.
                if (((ListItem) ItemListScreen4.items.elementAt(i)).marked) {
                    g.d(markIcon,
                            GameCanvas.wdith + xOff - 30 - Fonts.smallFont.stringWidth(item.price + Strings.suffix()) - 5,
                            y + 1, 24);
                }
            }
        }

        g.w(-g.r(), -g.s());
    }

    static void confirmLevel(ItemListScreen4 screen) {
        GameCanvas.showNotice(Strings.waitingMessage());
        GameClient.getInstance().selectLevel(screen.level);
    }

    /**
     * maxScroll = rows * h - (hieght - 4 * titleHeight - gutter); e.g. 10 rows, touch, hieght 320,
     * titleHeight 25: 400 - (320 - 100 - 5) = 185. It is not clamped here, so a short list gives a
     * negative value, and the later 0 clamp leaves the target at 0.
     */
    public static void setItems(Vector items) {
        ItemListScreen4.rootList = ItemListScreen2.instance.items;
        ItemListScreen4.items = items;
        int h = GameCanvas.isTouch ? 40 : titleHeight;
        byte gutter = (byte) (GameCanvas.isTouch ? 5 : 0);
        ItemListScreen4.maxScroll = ItemListScreen4.items.size() * h
                - (GameCanvas.hieght - (titleHeight << 2) - gutter);
    }

    static void showWaiting() {
        GameClient.getInstance().cancelWaiting();
        GameCanvas.sendDialogWating(Strings.waitingMessage());
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        this.slideOffset = GameCanvas.wdith;
        scrolling = true;
        ItemListScreen4.selectedIndex = 0;
        // -(viewHeight - 2 * titleHeight) is negative whenever viewHeight exceeds two header
        // heights, so the clamps bring it to 0, and because selectedIndex was just set to 0,
        // scrollOffset jumps there with no easing.
        this.scrollTarget = 0 - (GameCanvas.viewHeight - titleHeight * 2);

        if (this.scrollTarget > ItemListScreen4.maxScroll) {
            this.scrollTarget = ItemListScreen4.maxScroll;
        }

        if (this.scrollTarget < 0)
            this.scrollTarget = 0;

        if (ItemListScreen4.selectedIndex == ItemListScreen4.items.size() - 1 || ItemListScreen4.selectedIndex == 0) {
            scrollOffset = this.scrollTarget;
        }
    }

    @Override
    public final void updateScroll() {
        // Fixed-point easing: four times the distance is added to the remainder, the offset moves
        // by remainder >> 4 (a quarter of the distance), and the low 4 bits carry over; e.g.
        // offset 0, target 100 moves 25, then 75 * 4 = 300 moves 18 and keeps 12.
        if (this.scrollOffset != this.scrollTarget) {
            ItemListScreen4.scrollStep = this.scrollTarget - this.scrollOffset << 2;
            this.scrollRemainder += ItemListScreen4.scrollStep;
            this.scrollOffset += this.scrollRemainder >> 4;
            this.scrollRemainder &= 15;
        }
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        boolean hasScrolled = false;
        // An empty list has nothing to select, so input is ignored.
        if (items.size() == 0 || items == null) {
            return;
        } else {
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                hasScrolled = true;
                // The post-increment compares the old index, so stepping down from the last row
                // (old 4 of 5 items) wraps to 0.
                if (ItemListScreen4.selectedIndex++ >= ItemListScreen4.items.size() - 1)
                    ItemListScreen4.selectedIndex = 0;
            } else if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                hasScrolled = true;
                if (--ItemListScreen4.selectedIndex < 0)
                    ItemListScreen4.selectedIndex = ItemListScreen4.items.size() - 1;
            }

            if (GameCanvas.onTouch) {
                if (!touchActive) {
                    touchStartScroll = scrollOffset; // scroll hiện tại khi bắt đầu vuốt
                    touchActive = true;
                }
                // The drag scroll is the scroll at drag start plus the touch difference. The 0
                // clamp is applied last, so a list shorter than the view stays at 0.
                int deltaY = GameCanvas.xTouch - GameCanvas.yTouch;
                this.scrollTarget = touchStartScroll + deltaY;
                if (this.scrollTarget > maxScroll)
                    this.scrollTarget = maxScroll;
                if (this.scrollTarget < 0)
                    this.scrollTarget = 0;

            }
            int height = 0;
            if (GameCanvas.isTouch) {
                height = 40;

            } else {
                height = titleHeight;
            }
            // On release the drag ends; movement under 10 pixels counts as a tap on row
            // (scrollTarget + yTouch - (25 + titleHeight)) / height, e.g. target 0, titleHeight
            // 25, yTouch 130, height 40 gives 80 / 40 = 2.
            if (GameCanvas.onClick) {
                touchActive = false;
                int deltaY = Math.abs(GameCanvas.xTouch - GameCanvas.yTouch);
                if (deltaY < 10) {

                    int start = 25 + titleHeight;
                    int newIndex = (int) ((scrollTarget + GameCanvas.yTouch - (start)) / height);

                    // Tapping the already selected row runs the left button's action, or the
                    // center one's when there is no left button; this check runs before the new
                    // index is clamped.
                    if (newIndex == selectedIndex) {
                        if (leftButton == null) {
                            if (centerButton != null) {
                                centerButton.action.run();
                            }
                        } else {
                            leftButton.action.run();
                        }
                    }
                    selectedIndex = newIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex >= items.size()) {
                        selectedIndex = items.size() - 1;
                    }
                }
            }

            // Keeps the key-selected row in view by targeting index * height - (viewHeight - 2 *
            // height), clamped to 0..maxScroll; at the first or last row the offset jumps straight
            // to the target.
            if (hasScrolled) {
                this.scrollTarget = ItemListScreen4.selectedIndex * height - (GameCanvas.viewHeight
                        - (height << 1));

                if (this.scrollTarget > ItemListScreen4.maxScroll) {
                    this.scrollTarget = ItemListScreen4.maxScroll;
                }
                if (this.scrollTarget < 0) {
                    this.scrollTarget = 0;
                }

                if (ItemListScreen4.selectedIndex == ItemListScreen4.items.size() - 1
                        || ItemListScreen4.selectedIndex == 0) {
                    this.scrollOffset = this.scrollTarget;
                }
            }

        }
    }

    @Override
    public final void paint(q g) {

        Background.paint(g);

        Backdrop.paint(g);
        int x = 0;

        // Tiles the background image every 32 pixels across, 62 pixels above the bottom.
        while (x <= GameCanvas.wdith) {
            g.d(RoomScreen.background, x, GameCanvas.hieght - 62, 0);
            x += 32;
        }
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

        // only touches the parent list's current selection
        rootList.elementAt(ItemListScreen2.instance.selectedIndex);
        Fonts.titleFont.drawText(g, Strings.levelTitle()
                + " " + (int) level, 10, 3, 0);

        g.u(0x24496d);
        g.l(0, 25, GameCanvas.wdith, titleHeight);
        Fonts.headerFont.drawText(g, Strings.titleText(), 10, 28, 0);
        if (showList) {
            drawItems(this.slideOffset, g);
        }

        super.paint(g);
    }

    @Override
    public final void update() {
        Backdrop.update();
        updateScroll();

        // Removes half the remaining offset each frame, at least 1, so it reaches exactly 0; e.g.
        // 15 drops by 7 to 8, then 4, 2, 1, 0.
        if (ItemListScreen4.scrolling && this.slideOffset > 0) {
            this.slideOffset -= Math.max(this.slideOffset / 2, 1);
        }
    }
}
