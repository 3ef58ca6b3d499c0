/*
 * Shows one ItemRecord from a list at a time and lets the user step through the list and scroll
 * the page. update turns keys 4 and 6 into a wrapping selectedIndex, and up/down releases or touch
 * drags into a clamped scrollTarget. layout eases scrollPos toward that target and recomputes
 * maxScroll for the shown item. paint shifts the drawing by -scrollPos. The list must hold at
 * least one item before enter, because the selected item is read there and in every paint and
 * layout.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class ItemDetailScreen extends BaseScreen {

    /**
     * This indexes items and wraps around at both ends in update.
     */
    public int selectedIndex = 0;

    public BaseScreen previous;
    public Vector items = new Vector();
    public ItemDetailScreen() {
    }
    public static ItemDetailScreen instance;

    /**
     * scrollPos is the offset actually drawn, scrollTarget is where input wants it, and scrollFrac
     * carries the sixteenths left over between frames.
     */
    private int scrollPos;
    private int scrollTarget;
    private int scrollDelta;
    private int scrollFrac;
    private int maxScroll;
    @Override
    public final void updateScroll() {
        int prev = scrollPos;
        int target = scrollTarget;
        if (prev != target) {
            // Each call moves a quarter of the remaining distance, counted in sixteenths of a
            // pixel. Example: prev 0, target 40 gives f 160, so pos becomes 10 and frac 0. The
            // next call gives delta 120, so pos becomes 17 and frac 8.
            scrollDelta = (target - prev) << 2;
            int f = scrollFrac + scrollDelta;
            scrollPos = prev + (f >> 4);
            scrollFrac = f & (16 - 1);
        }
    }

    public final void addItem(ItemRecord item) {
        items.addElement(item);
    }

    public final ItemRecord getItem(int i) {
        // Vector.elementAt throws for an index outside 0..size-1.
        return (ItemRecord) items.elementAt(i);
    }
    @Override
    public final void enter(BaseScreen previous) {
        this.previous = previous;
        // Commands are rebuilt before show so the center command matches the current selection.
        this.rebuildButtons();

        show();
    }
    public final void rebuildButtons() {
        rightCommand = new MenuItem(Strings.inventoryLabel(), new InventoryAction(this));
        leftCommand = new MenuItem("Menu", new ListPagesAction(this));
        // The center command exists only when the selected item has hasDetail set; otherwise it is
        // null.
        centerCommand = ((ItemRecord) items.elementAt(this.selectedIndex)).hasDetail ? new MenuItem(Strings.showDetailLabel(), new ShowDetailAction(this)) : null;
    }
    private int touchDragBase = 0;
    private boolean touchScrolling = false;
    @Override
    public final void update() {
        super.update();
        if (GameCanvas.inputKey[4]) {
        	// The flag is cleared after use so the same key state does not step the selection
        	// again on the next frame.
        	GameCanvas.inputKey[4] = false;
            --selectedIndex;
            if (selectedIndex < 0) {
                // With an empty list this gives -1, and rebuildButtons then throws.
                selectedIndex = items.size() - 1;
            }
            rebuildButtons();
        }
        
        
        if (GameCanvas.inputKey[6]) {
        	GameCanvas.inputKey[6] = false;
            ++selectedIndex;
            if (selectedIndex > items.size() - 1) {
                selectedIndex = 0;
            }
            rebuildButtons();
        }
        // Key releases 8 and 2 move the target by 20 pixels, clamped to the range 0..maxScroll.
        if (GameCanvas.keyReleased[8]) {
            scrollTarget += 20;
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
        if (GameCanvas.keyReleased[2]) {
            scrollTarget -= 20;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        if (GameCanvas.onTouch) {
            if (!touchScrolling) {
                // The drag base is taken from the position on the first touch frame, so the drag
                // offset is applied relative to where scrolling stood.
                touchDragBase = scrollPos;
                touchScrolling = true;
            }
            // The target is the base plus xTouch minus yTouch, clamped to 0..maxScroll.
            scrollTarget = touchDragBase + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        } else {
            touchScrolling = false;
        }
    }
    private static final int PAGE_INDICATOR_H = 5;
    private static final int RIGHT_MARGIN = 10;

    @Override
    public final void paint(q g) {
        Background.draw(g);
        // Everything drawn below is shifted up by the current scroll offset.
        g.w(0, -scrollPos);
        ItemRecord item = (ItemRecord) items.elementAt(this.selectedIndex);
        int headerY;
        // headerY is set inline to 5 and anchors the bonus row and the description lines.
        Fonts.titleFont.drawString(g, Strings.detailTitle(), GameCanvas.wdith / 2,
                headerY = PAGE_INDICATOR_H, 3);
        if (item.bonusItem != null) {
            Fonts.smallFont.drawString(g, item.bonusItem.name, GameCanvas.wdith / 2,
                    PAGE_INDICATOR_H + 25, 3);
            item.bonusItem.draw(g, GameCanvas.wdith / 2
                    + ((Fonts.smallFont.getWidth(item.bonusItem.name) / 2) + RIGHT_MARGIN),
                    headerY + 25, item.bonusItem.iconId);
        }
        for (int i = 0; i < item.descriptionLines.length; i++) {
            Fonts.normalFont.drawString(g, item.descriptionLines[i], GameCanvas.wdith / 2,
                    (headerY + 45) + (i * 18), 3);
        }
        // This draws, for example, "label: 2/5", with the player's currentCount against the item's
        // requiredCount.
        Fonts.normalFont.drawString(g, new StringBuffer().append(Strings.requirementLabel()).append(": ").append(TerrainMidlet.myInfo.currentCount).
                append("/").append(item.requiredCount).toString(), GameCanvas.wdith / 2,
                item.offsetY + 53, 3);
        item.materialItem.draw(g, (GameCanvas.wdith / 2) - 78, item.offsetY + 70, item.materialItem.iconId);
        Fonts.smallFont.drawString(g, new StringBuffer().append("1x ").append(item.materialItem.name).toString(),
                (GameCanvas.wdith / 2) - 55, item.offsetY + 71, 0);
        Fonts.smallFont.drawString(g, item.hasMaterial ? "1/1" : "0/1", (GameCanvas.wdith / 2) + 70,
                item.offsetY + 71, 3);
        // statNames and statValues are indexed by statIcons.length, so they must be at least that
        // long. A null icon skips only the image, not the texts.
        for (int i = 0; i < item.statIcons.length; i++) {
            if (item.statIcons[i] != null) {
                g.d(item.statIcons[i], (GameCanvas.wdith / 2) - 70,
                        (item.offsetY + 97) + (i * 18), 3);
            }
            Fonts.smallFont.drawString(g, item.statNames[i], (GameCanvas.wdith /2) - 55,
                    (item.offsetY + 89) + (i * 18), 0);
            Fonts.smallFont.drawString(g, item.statValues[i], (GameCanvas.wdith / 2) + 70,
                    (item.offsetY + 89) + (i * 18), 3);
        }
        super.paint(g);
    }
    @Override
    public final void layout() {
        updateScroll();
        // throws when the selection is out of range
        ItemRecord item = (ItemRecord) items.elementAt(this.selectedIndex);
        // The shown item's rows: offsetY plus 18 per stat row plus 105. Example: offsetY 36 and 3
        // stat rows give 36 + 54 + 105 = 195. With height 320 and a 30-pixel command bar the view
        // is 265, so maxScroll clamps to 0.
        int contentH = item.offsetY + (item.statIcons.length * 18) + 65 + 40;
        maxScroll = contentH - (GameCanvas.hieght - commandBarHeight - 25);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }
}
