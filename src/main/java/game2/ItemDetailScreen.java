/*
 * Shows one entry of a list of item details at a time, with its name, description lines, progress,
 * cost item and slot rows, under a vertical scroll that eases toward a target. Input in update
 * changes the selection or the scroll target. layout advances the ease and recomputes the scroll
 * limit for the shown entry, and paint draws the entry using the negated scroll position. Each
 * change of selection rebuilds the commands, so the center command follows the shown entry.
 * Entries must be added before the screen is entered, because rebuildButtons reads the selected
 * one.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemDetailScreen
        extends GameScreen {
    public static ItemDetailScreen instance;
    /**
     * Screen handed in by onEnter.
     */
    public GameScreen previousScreen;
    public Vector items = new Vector();
    public int selectedIndex = 0;
    /**
     * Drawn scroll position recorded when a touch begins, used as the anchor for the rest of that
     * touch.
     */
    private int touchStartScroll = 0;

    /**
     * scrollTarget is the position input asks for; scrollPos is the drawn position, which
     * updateScroll moves toward it.
     */
    private int scrollTarget;
    private int scrollPos;
    private int scrollFraction;
    private int scrollStep;
    private int maxScroll;
    private boolean isScrolling = false;

    /**
     * eases the scroll position toward the target, carrying a 4-bit fraction between frames
     */
    @Override
    public final void updateScroll() {
        if (scrollPos != scrollTarget) {
            // Each call moves a quarter of the remaining gap. From 0 toward a target of 100 the
            // step is 400, so the position gains 25 and no fraction is left. A gap of 1 adds 4 to
            // the fraction per call, moving one pixel every fourth call.
            scrollStep = scrollTarget - scrollPos << 2;
            int accumulated = scrollFraction + scrollStep;
            scrollPos += accumulated >> 4;
            scrollFraction = accumulated & 0xf;
        }
    }

    @Override
    public final void onEnter(final GameScreen gameScreen) {
        // Stores the caller so the screen can return to it, then rebuilds the commands for the
        // current selection before showing.
        this.previousScreen = gameScreen;
        rebuildButtons();
        super.show();
    }

    @Override
    public final void update() {
        super.update();

        /* Previous entry, wrapping to the last one */
        if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            // Decrement with wrap: with 3 entries, index 0 becomes 2. The key is cleared as it is
            // read, so one press moves the selection once.
            selectedIndex = (--selectedIndex >= 0) ? selectedIndex : items.size() - 1;
            rebuildButtons();
        }
        /* Next entry, wrapping to the first one */
        if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            // Increment with wrap: with 3 entries, index 2 becomes 0.
            selectedIndex = (++selectedIndex <= items.size() - 1) ? selectedIndex : 0;
            rebuildButtons();
        }

        // A released down key moves the target 20 pixels further, never past maxScroll; a released
        // up key jumps back to the top.
        if (GameCanvas.keyReleased[8]) {
            scrollTarget += 20;
            if (scrollTarget > maxScroll)
                scrollTarget = maxScroll;
        }

        if (GameCanvas.keyReleased[2]) {
            scrollTarget = 0;
        }
        if (GameCanvas.onTouch) {
            // The first frame of a touch anchors at the drawn position. Each frame clamps the
            // target to 0 through maxScroll, and releasing clears the flag so the next touch
            // anchors afresh.
            if (!isScrolling) {
                touchStartScroll = scrollPos;
                isScrolling = true;
            }
            // Scroll to an absolute position relative to where the touch began
            scrollTarget = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) scrollTarget = 0;
            if (scrollTarget > maxScroll) scrollTarget = maxScroll;
        } else {
            isScrolling = false;
        }
    }

    @Override
    public final void paint(q graphics) {
        /* Draw background */
        Background.paint(graphics);
        int num = -scrollPos;
        graphics.w(0, num);

        // The selected entry is the one drawn. Its name and item icon appear only when it has an
        // item, with the icon 10 pixels right of the centered name.
        ListData data = (ListData) this.items.elementAt(selectedIndex);
        Fonts.titleFont.drawString(graphics, Strings.itemDetailTitle(), GameCanvas.wdith / 2, 5, 3);
        if (data.item != null) {
            Fonts.smallFont.drawString(graphics, ((ListData) data).item.name, GameCanvas.wdith / 2, 30, 3);
            data.item.drawItem(graphics, GameCanvas.wdith / 2 + Fonts.smallFont.stringWidth(data.item.name) / 2 + 10, 30, data.item.slot);
        }
        for (int line = 0; line < data.lines.length; ++line) {
            // Description lines sit 18 pixels apart from y 50; rowY places everything drawn below
            // them.
            Fonts.textFont.drawString(graphics, data.lines[line], GameCanvas.wdith / 2, 50 + line * 18, 3);
        }

        // Progress compares the player's points with the entry's capacity; below it the cost item
        // shows 1/1 when owned and 0/1 otherwise.
        Fonts.textFont.drawString(graphics, Strings.progressLabel() + ": " + TerrainMidlet.myInfo.points + "/" + data.capacity, GameCanvas.wdith / 2, data.rowY + 53, 3);
        data.costItem.drawItem(graphics, GameCanvas.wdith / 2 - 78, data.rowY + 70, data.costItem.slot);
        Fonts.smallFont.drawString(graphics, "1x " + data.costItem.name, GameCanvas.wdith / 2 - 55, data.rowY + 71, 0);
        Fonts.smallFont.drawString(graphics, data.owned ? "1/1" : "0/1", GameCanvas.wdith / 2 + 70, data.rowY + 71, 3);

        // Slot rows step 18 pixels, the same step layout uses to size the content; a null image
        // leaves only the label and the value.
        for (int slot = 0; slot < data.slotImages.length; ++slot) {
            v image = data.slotImages[slot];
            if (image != null) {
                graphics.d(image, GameCanvas.wdith / 2 - 70, data.rowY + 97 + slot * 18, 3);
            }

            Fonts.smallFont.drawString(graphics, data.slotLabels[slot], GameCanvas.wdith / 2 - 55, data.rowY + 89 + slot * 18, 0);
            Fonts.smallFont.drawString(graphics, data.slotValues[slot], GameCanvas.wdith / 2 + 70, data.rowY + 89 + slot * 18, 3);
        }
        super.paint(graphics);
    }

    @Override
    public final void layout() {
        // The ease advances once per layout call, before the limit is recomputed for the entry now
        // selected.
        updateScroll();
        ListData data = (ListData) this.items.elementAt(selectedIndex);
        // Content height is the shown item's description block (rowY) plus 18 per slot row plus
        // 105, minus the visible area: the screen height less the command bar and 25. With 4
        // lines and 8 slots, height 320 and a 40 bar: 72 + 144 + 105 - 255 = 66. When the content
        // fits, the value is clamped to 0.
        this.maxScroll = data.rowY + data.slotImages.length * 18 + 105 - (GameCanvas.hieght - commandBarHeight - 25);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    public final void addItem(ListData listData) {
        items.addElement(listData);
    }

    public final ListData getItem(int n) {
        return (ListData) items.elementAt(n);
    }

    public final void rebuildButtons() {
        // Back and Menu are recreated on every call. The center command exists only for an
        // upgradable entry, so other entries show none.
        this.rightCommand = new MenuItem(Strings.backLabel(), new InventoryAction(this));
        this.leftCommand = new MenuItem("Menu", new PageListAction(this));
        ListData selected = (ListData) items.elementAt(selectedIndex);
        this.centerCommand = selected.upgradable ? new MenuItem(Strings.selectLabel(), new ShowDetailAction(this)) : null;
    }
}
