/*
 * Shows one level's items as a scrolling list. Each row has an icon, a name or a fallback label,
 * count/maxCount, a price and a marker for locked items, and the list slides in from the right
 * when the screen is entered. All scroll state is static and shared: handleInput and touch drags
 * set scrollTarget, animateScroll eases scrollPos toward it on every updateLogic tick, and
 * drawList draws only the rows near the visible window. setItems must run before onEnter or
 * handleInput, because it stores the list and computes the maxScroll that both clamp against. The
 * soft keys and commitSelection hand work to GameProgress while a wait message is shown.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen3
extends BaseScreen {
    public static ItemListScreen3 instance;
    public static String message;
    public static Vector items;
    /**
     * Index into items of the highlighted row. Key presses wrap it and taps clamp it, so it stays
     * within 0..size-1 when the list is not empty.
     */
    public static int selectedIndex;
    public static int scrollTarget;
    /**
     * The offset actually applied when drawing. It chases scrollTarget rather than being clamped
     * directly.
     */
    public static int scrollPos;
    /**
     * Low four bits of the last eased step, carried into the next tick so that small distances
     * still add up to movement.
     */
    private static int scrollRemainder;
    private static int scrollDelta;
    /**
     * Total list height minus the visible list area. It is negative when every row fits, and the
     * clamps that follow each use then force the target to 0, because the < 0 check runs after the
     * > maxScroll check.
     */
    private static int maxScroll;
    static boolean animating;
    private static boolean showPanel = true;
    private static Vector levelList;
    /**
     * itemIcon is treated as a vertical strip of 18x17 frames selected by each item's iconIndex.
     */
    private static Image itemIcon = GameScene.modeImg;
    private static Image arrowIcon = GameScene.lockIconOn;
    public byte level;
    /**
     * Horizontal offset of the list. onEnter sets it to the screen width and updateLogic shrinks
     * it to 0.
     */
    private int slideX;
    private int dragStartScroll = 0;
    private boolean dragging = false;

    /**
     * Each soft-key action receives this screen so it can act on the current selection.
     */
    public ItemListScreen3() {
        this.leftItem = new MenuItem(Texts.itemListLeftLabel(), new ItemListLeftAction(this));
        this.centerItem = new MenuItem(Texts.itemListCenterLabel(), new ItemListCenterAction(this));
        this.rightItem = new MenuItem(Texts.resetLabel(), new ResetUserAction(this));
    }

    /**
     * Appends the text to the label, falling back to the number when the text is null or empty.
     * For example, n 7 with "" gives "<label>: 7".
     */
    public static void setMessage(int n, String string) {
        message = string != null && !string.equals("") ? String.valueOf(String.valueOf(Texts.itemLabel())) + ": " + string : String.valueOf(String.valueOf(Texts.itemLabel())) + ": " + n;
    }

    /**
     * n is the slide offset. Rows are lineH tall (40 on touch, otherwise lineHeight), and after
     * the pre-increment row i sits at y = i*lineH in list coordinates.
     */
    private static void drawList(int n, Graphics g) {
        int lineH;
        int realLineH;
        realLineH = lineH = GameCanvas.isTouch ? 40 : lineHeight;
        g.translate(n, lineH + (GameCanvas.isTouch ? 14 : 25));
        g.t(n, GameCanvas.isTouch ? -10 : 1, GameCanvas.wdith, GameCanvas.hieght);
        // Shifts the content up by scrollPos so the y values below can stay in list coordinates.
        g.translate(n, -scrollPos);
        // Starts one row above 0 so the first increment places row 0 at y 0.
        int y = -lineH;
        int i = 0;
        while (i < items.size()) {
            // only rows inside the visible area are drawn
            if ((y += lineH) >= scrollPos - lineH && y <= scrollPos + GameCanvas.hieght) {
                if (i == selectedIndex) {
                    g.u(16767817);
                    g.l(n, y - (GameCanvas.isTouch ? 10 : 0), GameCanvas.wdith, realLineH);
                }
                ListItem item = (ListItem)items.elementAt(i);
                // Fallback label of the form "label id", replaced by the item's own name when that
                // name is not empty.
                String string = String.valueOf(String.valueOf(Texts.itemLabel())) + " " + (int)item.id;
                if (!item.name.equals("")) {
                    string = item.name;
                }
                g.drawRegion(itemIcon, 0, item.iconIndex * 17, 18, 17, 0, n + 8, y + 1, 0);
                FontSet.itemFont.drawString(g, string, n + 30, y + 2, 0);
                FontSet.itemFont.drawString(g, String.valueOf((int)item.count) + "/" + (int)item.maxCount, GameCanvas.wdith + n - 3, y + 2, 1);
                FontSet.itemFont.drawString(g, String.valueOf(item.price) + Texts.primaryUnit(), GameCanvas.wdith + n - 30, y + 2, 1);
                if (item.locked) {
                    // Placed left of the price text, using the measured price width plus a 5 px
                    // gap, so the marker follows prices of any length.
                    g.drawImage(arrowIcon, GameCanvas.wdith + n - 30 - FontSet.itemFont.stringWidth(String.valueOf(item.price) + Texts.primaryUnit()) - 5, y + 1, 24);
                }
            }
            ++i;
        }
        g.translate(-g.r(), -g.s());
    }

    /**
     * Shows the wait notice first, then asks GameProgress to select this screen's level.
     */
    static void commitSelection(ItemListScreen3 screen) {
        GameCanvas.showNotice(Texts.pleaseWaitText());
        GameProgress.getInstance().selectLevel(screen.level);
    }

    public static void setItems(Vector vector2) {
        // Also captures ItemListScreen2's list, so that screen's instance must already exist.
        levelList = ItemListScreen2.instance.items;
        items = vector2;
        int n = GameCanvas.isTouch ? 40 : lineHeight;
        byte b = GameCanvas.isTouch ? (byte)5 : 0;
        // Example: 10 items on touch, height 320, lineHeight 20 gives 400 - (320 - 80 - 5) = 165.
        maxScroll = items.size() * n - (GameCanvas.hieght - (lineHeight << 2) - b);
    }

    static void openWaitDialog() {
        GameProgress.getInstance().requestUpdate();
        GameCanvas.sendDialogWating(Texts.pleaseWaitText());
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        this.slideX = GameCanvas.wdith;
        animating = true;
        selectedIndex = 0;
        // The same target formula as handleInput with row 0. It is normally negative and is
        // clamped to 0 below.
        scrollTarget = 0 - (GameCanvas.viewHeight - lineHeight * 2);
        if (scrollTarget > maxScroll) {
            scrollTarget = maxScroll;
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
        // Selection is 0 here, so the view always jumps straight to the target instead of
        // animating.
        if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
            scrollPos = scrollTarget;
        }
    }

    @Override
    public final void animateScroll() {
        // eases scrollPos towards scrollTarget, carrying the fraction in scrollRemainder
        if (scrollPos != scrollTarget) {
            // Moves about a quarter of the remaining distance per tick. Example: distance 10 gives
            // 40, 40>>4 = 2 with remainder 8; next, distance 8 gives 32+8 = 40, again a step of 2.
            // The arithmetic shift and the &0xF mask keep sum = 16*step + remainder exact for
            // negative distances too.
            scrollDelta = 4 * (scrollTarget - scrollPos);
            int n = scrollDelta + scrollRemainder;
            ItemListScreen3.scrollPos += n >> 4;
            scrollRemainder = n & 0xF;
        }
    }

    @Override
    public final void handleInput() {
        int n;
        int lineH;
        super.handleInput();
        // Nothing to select on an empty list. The checks below index items freely.
        if (items.size() == 0 || items == null) {
            return;
        }
        // Keys 8 and 2 step the selection forward and back, wrapping at both ends. n records that
        // a key moved it, so the view is refit below.
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            if (++selectedIndex >= items.size()) {
                selectedIndex = 0;
            }
            n = 1;
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            if (--selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            n = 1;
        } else {
            n = 0;
        }
        if (GameCanvas.onTouch) {
            int n2;
            // The scroll offset is captured once per gesture. The click branch clears dragging so
            // the next gesture captures it again.
            if (!dragging) {
                dragStartScroll = scrollPos;
                dragging = true;
            }
            scrollTarget = this.dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget > (n2 = maxScroll)) {
                scrollTarget = n2;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        lineH = GameCanvas.isTouch ? 40 : lineHeight;
        if (GameCanvas.onClick) {
            dragging = false;
            // A movement under 10 px counts as a tap rather than a drag.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                // Example: scrollTarget 80, yTouch 145, lineHeight 20, lineH 40 gives (80 + 145 -
                // 45) / 40 = row 4.
                int n4 = (scrollTarget + GameCanvas.yTouch - (lineHeight + 25)) / lineH;
                // Tapping the row that is already selected runs the left soft-key action, or the
                // center one when there is no left key. A first tap only selects.
                if (n4 == selectedIndex) {
                    if (this.leftItem == null) {
                        if (this.centerItem != null) {
                            this.centerItem.action.run();
                        }
                    } else {
                        this.leftItem.action.run();
                    }
                }
                // Taps above or below the rows yield out-of-range indexes, which are clamped here.
                selectedIndex = n4;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
            }
        }
        if (n != 0) {
            // Keeps the selected row in view, measured against the view height minus two rows.
            scrollTarget = selectedIndex * lineH - (GameCanvas.viewHeight - (lineH << 1));
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            // At either end of the list the view jumps, so wrapping from last to first does not
            // animate across the whole list.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollPos = scrollTarget;
            }
        }
    }

    @Override
    public final void render(Graphics g) {
        BackgroundDrawer.draw(g);
        Background.draw(g);
        int n = 0;
        while (n <= GameCanvas.wdith) {
            g.drawImage(CharacterSelectScreen.mapTile, n, GameCanvas.hieght - 62, 0);
            n += 32;
        }
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        // result is unused
        levelList.elementAt(ItemListScreen2.instance.selectedIndex);
        FontSet.titleFont.drawString(g, String.valueOf(Texts.levelLabel()) + " " + (int)this.level, 10, 3, 0);
        g.u(2378093);
        g.l(0, 25, GameCanvas.wdith, lineHeight);
        FontSet.headerFont.drawString(g, Texts.itemListHeader(), 10, 28, 0);
        if (showPanel) {
            ItemListScreen3.drawList(this.slideX, g);
        }
        super.render(g);
    }

    @Override
    public final void updateLogic() {
        Background.update();
        this.animateScroll();
        if (animating && this.slideX > 0) {
            // Halves the remaining offset, with a minimum of 1. For example 240, 120, 60 and so on
            // down to 1, then 0, so it lands on 0 without overshooting.
            this.slideX -= Math.max(this.slideX / 2, 1);
        }
    }
}
