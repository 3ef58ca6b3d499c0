/*
 * Shows one CacheRecord from items at a time as a vertically scrolling page. Keys 4 and 6 step
 * selected with wrap-around and rebuild the softkeys. Key 8, key 2 and touch drags set
 * targetScroll, and each layout pass eases scrollPos toward it and recomputes maxScroll for the
 * shown record before paint draws it. layout, paint and rebuildButtons all read
 * items.elementAt(selected), so items must hold at least one record before onEnter.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class ItemDetailScreen extends BaseScreen {
    public static ItemDetailScreen instance;
    public Vector items;
    public int selected;
    public BaseScreen parent;
    private int scrollPos;
    private int scrollFrac;
    private int touchStartScroll;
    private int targetScroll;
    private int scrollStep;
    private int maxScroll;
    private boolean touchStarted;

    public ItemDetailScreen() {
        this.items = new Vector();
        this.selected = 0;
        this.touchStartScroll = 0;
        this.touchStarted = false;
    }

    // Eases scrollPos toward targetScroll, keeping the fractional part in 1/16 units.
    @Override
    public final void updateScroll() {
        // Once the target is reached nothing moves, so scrollFrac keeps whatever remainder it last
        // held.
        if (this.scrollPos != this.targetScroll) {
            // The shift binds looser than the subtraction, so the gap is multiplied by 4, which in
            // 1/16 units is a quarter of the gap per call. From scrollPos 0 to target 10, total is
            // 40, so scrollPos becomes 2 and scrollFrac 8; the next call gives 8 + 32 = 40 again
            // and scrollPos 4.
            this.scrollStep = this.targetScroll - this.scrollPos << 2;
            int total = this.scrollFrac + this.scrollStep;
            // The arithmetic shift floors, so a negative total still leaves a 0..15 fraction: -40
            // gives -3 here and 8 below, and -3 * 16 + 8 = -40.
            this.scrollPos += total >> 4;
            this.scrollFrac = total & 0xF;
        }
    }

    @Override
    public final void onEnter(final BaseScreen parent) {
        this.parent = parent;
        // Softkeys are rebuilt before showing so the centre item matches the selected record's
        // dirty flag.
        this.rebuildButtons();
        super.show();
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            --this.selected;
            if (this.selected < 0) {
                // Wraps to the last record; with an empty list this gives -1.
                this.selected = this.items.size() - 1;
            }
            this.rebuildButtons();
        }
        if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            ++this.selected;
            if (this.selected > this.items.size() - 1) {
                this.selected = 0;
            }
            this.rebuildButtons();
        }
        // Each release of key 8 advances the target by 20 pixels, capped at the maxScroll from the
        // last layout.
        if (GameCanvas.keyReleased[8]) {
            this.targetScroll += 20;
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        }
        if (GameCanvas.keyReleased[2]) {
            this.targetScroll = 0;
        }
        if (GameCanvas.onTouch) {
            // The scroll position is captured once per touch as the drag anchor; touchStarted
            // clears when the touch ends, so the next touch re-anchors.
            if (!this.touchStarted) {
                this.touchStartScroll = this.scrollPos;
                this.touchStarted = true;
            }
            this.targetScroll = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        } else {
            this.touchStarted = false;
        }
    }

    @Override
    public final void paint(final q g) {
        BackgroundDrawer.draw(g);
        g.w(0, -this.scrollPos);
        final CacheRecord i = (CacheRecord) this.items.elementAt(this.selected);
        FontSet.largeFont.drawText(g, Strings.itemTitle(), GameCanvas.wdith / 2, 5, 3);
        if (i.pendingLoader != null) {
            FontSet.smallFont.drawText(g, i.pendingLoader.name, GameCanvas.wdith / 2, 30, 3);
            i.pendingLoader.paintItem(g, GameCanvas.wdith / 2 + FontSet.smallFont.stringWidth(i.pendingLoader.name) / 2 + 10, 30, i.pendingLoader.slot);
        }
        for (int j = 0; j < i.names.length; ++j) {
            FontSet.normalFont.drawText(g, i.names[j], GameCanvas.wdith / 2, j * 18 + 50, 3);
        }
        // Everything from this row down is offset by the record's size field, not by names.length,
        // so size decides where this block begins whatever number of name lines was drawn above.
        FontSet.normalFont.drawText(g, Strings.slotsLabel() + ": " + TerrainMidlet.myInfo.ownedCount + "/" + i.count, GameCanvas.wdith / 2, i.size + 53, 3);
        i.loader.paintItem(g, GameCanvas.wdith / 2 - 78, i.size + 70, i.loader.slot);
        FontSet.smallFont.drawText(g, "1x " + i.loader.name, GameCanvas.wdith / 2 - 55, i.size + 71, 0);
        FontSet.smallFont.drawText(g, i.loaded ? "1/1" : "0/1", GameCanvas.wdith / 2 + 70, i.size + 71, 3);
        // keys and values are indexed alongside images, so each needs at least images.length
        // entries; a null image only skips the icon, not the row's text.
        for (int k = 0; k < i.images.length; ++k) {
            if (i.images[k] != null) {
                g.d(i.images[k], GameCanvas.wdith / 2 - 70, i.size + 97 + k * 18, 3);
            }
            FontSet.smallFont.drawText(g, i.keys[k], GameCanvas.wdith / 2 - 55, i.size + 89 + k * 18, 0);
            FontSet.smallFont.drawText(g, i.values[k], GameCanvas.wdith / 2 + 70, i.size + 89 + k * 18, 3);
        }
        super.paint(g);
    }

    @Override
    public final void layout() {
        // Easing runs here, once per layout call, so scroll speed follows how often layout is
        // called.
        this.updateScroll();
        final CacheRecord record = (CacheRecord) this.items.elementAt(this.selected);
        // Content height is the shown record's: its description block (size) plus 18 per row
        // plus 105, minus the visible area. For example, 2 lines and 3 rows, hieght 320 and
        // softkeyHeight 30 give 36 + 54 + 105 - 265 = -70, which is clamped to 0.
        this.maxScroll = record.size + record.images.length * 18 + 105 - (GameCanvas.hieght - BaseScreen.softkeyHeight - 25);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    public final void addItem(final CacheRecord record) {
        this.items.addElement(record);
    }

    public final CacheRecord getItem(final int i) {
        return (CacheRecord) this.items.elementAt(i);
    }

    public final void rebuildButtons() {
        this.leftItem = new MenuItem(Strings.equipText(), new InventoryAction(this));
        this.rightItem = new MenuItem("Menu", new PageListAction(this));
        // A record whose dirty flag is false leaves centerItem null.
        this.centerItem = (((CacheRecord) this.items.elementAt(this.selected)).dirty ? new MenuItem(Strings.detailText(), new ShowDetailAction(this)) : null);
    }
}
