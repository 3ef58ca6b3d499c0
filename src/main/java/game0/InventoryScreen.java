/*
 * Shows one LoadState entry at a time from a list: two input keys cycle the selection, and two
 * held keys or a touch drag scroll its content. update() only moves targetScroll; tick() eases
 * scrollY towards it through animateScroll and recomputes maxScroll from the shown entry's layout;
 * paint() draws the entry shifted up by scrollY. Entries arrive through addItem, and the soft
 * commands are rebuilt on every selection change because the right command depends on the selected
 * entry's ready flag.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends BaseScreen {
    private int scrollY;
    /**
     * Position that update() sets and animateScroll eases towards; whenever keys or touch set it,
     * it is clamped to 0..maxScroll.
     */
    private int targetScroll;
    /**
     * Sub-pixel remainder of the easing, always kept in 0..15 sixteenths.
     */
    private int scrollFraction;
    private int scrollDelta;
    public BaseScreen parent;
    /**
     * Index into items; it wraps at both ends, so items must not be empty when paint, tick or
     * rebuildCommands run.
     */
    public int selectedIndex = 0;
    private int maxScroll;
    public static InventoryScreen instance;
    public Vector items = new Vector();
    /**
     * scrollY captured when a touch begins; the drag offset is added to this base.
     */
    private int touchStartY = 0;
    private boolean touching = false;

    public InventoryScreen() {
    }

    // Eases scrollY towards targetScroll, carrying the remainder in 1/16 steps
    @Override
    public final void animateScroll() {
        if (this.scrollY != this.targetScroll) {
            // The gap times four, in sixteenths: a gap of 10 gives delta 40, so with no remainder
            // scrollY advances 40 >> 4 = 2 and 40 & 15 = 8 carries over to the next step.
            this.scrollDelta = this.targetScroll - this.scrollY << 2;
            this.scrollY = this.scrollY + (this.scrollFraction + this.scrollDelta >> 4);
            this.scrollFraction = this.scrollFraction + this.scrollDelta & 15;
        }

    }

    @Override
    public final void show(BaseScreen previous) {
        // Stores the caller for returning later, and rebuilds commands before showing so the right
        // command matches the current selection.
        this.parent = previous;
        this.rebuildCommands();
        super.show();
    }

    @Override
    public final void update() {
        super.update();
        // Each key flag is cleared once read, so one press moves the selection one step; stepping
        // back from 0 wraps to the last entry.
        if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }

            this.rebuildCommands();
        }

        if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            ++this.selectedIndex;
            if (this.selectedIndex > this.items.size() - 1) {
                this.selectedIndex = 0;
            }

            this.rebuildCommands();
        }

        // Each release scrolls 20 px further down or up, clamped to 0..maxScroll.
        if (GameCanvas.keysHeld[8]) {
            this.targetScroll = this.targetScroll + 20;
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        }

        if (GameCanvas.keysHeld[2]) {
            this.targetScroll = this.targetScroll - 20;
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
        }

        if (GameCanvas.onTouch) {
            // On the first touched frame the current scroll is recorded, so a drag moves relative
            // to where the content already was, not from 0.
            if (!this.touching) {
                this.touchStartY = this.scrollY;
                this.touching = true;
            }

            // The offset is the difference pressY - yTouch. The target is clamped to 0..maxScroll
            // below.
            this.targetScroll = this.touchStartY + (GameCanvas.pressY - GameCanvas.yTouch);
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }

            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        } else {
            // Releasing resets the flag so the next touch records a new base.
            this.touching = false;
        }

    }

    @Override
    public final void paint(Graphics graphics) {
        Background.draw(graphics);
        // This translation stays in effect for every later draw in this method, including the
        // title and super.paint.
        graphics.translate(0, -this.scrollY);
        // Vector.elementAt throws when the index is out of range, so painting needs at least one
        // entry.
        LoadState item = getItem(this.selectedIndex);
        Fonts.titleFont.drawString(graphics, Strings.inventoryTitle(), GameCanvas.screenWidth / 2, 5, Fonts.CENTER_OUTLINE);
        ItemInfo2 info = item.nextLoader;
        if (info != null) {
            Fonts.bodyFont.drawString(graphics, info.label, GameCanvas.screenWidth / 2, 30, Fonts.CENTER_OUTLINE);
            // The icon sits 10 px right of the centred label's right edge.
            info.paint(graphics, GameCanvas.screenWidth / 2 + Fonts.bodyFont.stringWidth(info.label) / 2 + 10, 30, item.nextLoader.slotCount);
        }

        for(int i = 0; i < item.descriptions.length; ++i) {
            Fonts.labelFont.drawString(graphics, item.descriptions[i], GameCanvas.screenWidth / 2, 50 + i * 18, Fonts.CENTER_OUTLINE);
        }

        // item.count shifts every row below the description block, the same amount tick() adds to
        // the content height.
        Fonts.labelFont.drawString(graphics, Strings.progressLabel() + ": " + TerrainMidlet.myInfo.time + "/" + item.index, GameCanvas.screenWidth / 2, 53 + item.count, Fonts.CENTER_OUTLINE);
        item.loader.paint(graphics, GameCanvas.screenWidth / 2 - 78, 70 + item.count, item.loader.slotCount);
        Fonts.bodyFont.drawString(graphics, "1x " + item.loader.label, GameCanvas.screenWidth / 2 - 55, 71 + item.count, Fonts.LEFT);
        Fonts.bodyFont.drawString(graphics, item.loaded ? "1/1" : "0/1", GameCanvas.screenWidth / 2 + 70, 71 + item.count, Fonts.CENTER_OUTLINE);
        // labels and names are read with the same index as images, so both must be at least as
        // long as images.
        for(int i = 0; i < item.images.length; ++i) {
            if (item.images[i] != null) {
                graphics.drawImage(item.images[i], GameCanvas.screenWidth / 2 - 70, 97 + item.count + 18 * i, 3);
            }

            Fonts.bodyFont.drawString(graphics, item.labels[i], GameCanvas.screenWidth / 2 - 55, 89 + item.count + 18 * i, Fonts.LEFT);
            Fonts.bodyFont.drawString(graphics, item.names[i], GameCanvas.screenWidth / 2 + 70, 89 + item.count + 18 * i, Fonts.CENTER_OUTLINE);
        }

        super.paint(graphics);
    }

    @Override
    public final void tick() {
        // maxScroll set here only bounds later targetScroll changes in update(); the current
        // target is not re-clamped.
        this.animateScroll();
        LoadState item = getItem(this.selectedIndex);
        // Content height is the shown item's: 105 plus its description block (count) plus 18 per
        // material row, less the visible area. Example: 4 lines and 8 materials, height 320, bar 40
        // give 105 + 72 + 144 - 255 = 66.
        this.maxScroll = 105 + item.count + 18 * item.images.length - (GameCanvas.screenHeight - BaseScreen.barHeight - 25);
        // An item shorter than the view must not scroll, so negative values are clamped to 0.
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

    }

    public final void addItem(LoadState event) {
        // Appends without checks; insertion order is the order the selection cycles through.
        this.items.addElement(event);
    }

    public final LoadState getItem(int index) {
        return (LoadState)this.items.elementAt(index);
    }

    public final void rebuildCommands() {
        this.leftCommand = new MenuItem2(Strings.inventoryLabel(), new InventoryAction(this));
        this.centerCommand = new MenuItem2("Menu", new BuildListAction(this));
        // The right command exists only while the selected entry is ready and is null otherwise.
        this.rightCommand = ((LoadState)this.items.elementAt(this.selectedIndex)).ready ? new MenuItem2(Strings.detailLabel(), new ShowDetailAction(this)) : null;
    }
}
