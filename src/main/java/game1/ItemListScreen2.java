/*
 * Shows a scrollable list of ListEntry rows grouped under section headers. setItems sorts the
 * entries by iconIndex, inserts a header entry (kind -1) whenever the category rises and orders
 * entries by kind within each section, then resets the selection and computes maxScroll. On each
 * frame, handleInput moves selectedIndex with keys or taps and sets targetScroll, clampScroll
 * eases scrollOffset toward targetScroll through smoothScroll, and paint draws the rows shifted by
 * scrollOffset. Tapping the row that is already selected runs the select button's action, or the
 * next button's action when selectButton is null.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

// Scrollable list grouped into sections by category; touch drag + D-pad navigation.
public final class ItemListScreen2 extends BaseScreen {
    public static ItemListScreen2 instance;
    public Vector items;
    private int dragStartOffset = 0;
    private boolean dragging = false;
    private static v typeIcons = GameScene.statImg;
    private static v dividerImage = GameScene.trsImg;
    private static v itemIcons = GameScene.iconImg;
    public int selectedIndex;
    /**
     * Position that smoothScroll eases scrollOffset toward; input handling keeps it within
     * 0..maxScroll.
     */
    private int targetScroll;
    private int scrollOffset;
    /**
     * Sub-pixel part of the easing step, kept in 0..15 and carried into the next frame so small
     * moves are not lost.
     */
    private int scrollFraction;
    private int scrollDelta;
    private int maxScroll;
    public static String[] itemNames;

    public ItemListScreen2() {
        selectButton = new MenuItem(Strings.selectLabel(), new SelectItemAction(this));
        altButton = new MenuItem(Strings.nextLabel(), new ItemListAltAction(this));
        closeButton = new MenuItem(Strings.closeLabel(), new ItemListCloseAction());
    }

    // Quicksort by category (iconIndex): recurses on the left part, loops on the right part.
    private static void sortItems(Vector items, int lo, int hi) {
        // i scans up from lo for an entry at or above the pivot (the entry at hi), and j scans
        // down for one at or below it; each such pair is swapped, which pushes smaller categories
        // to the left.
        while (hi - lo > 0) {
            byte pivot = ((ListEntry) items.elementAt(hi)).iconIndex;
            int i = lo - 1;
            int j = hi;
            while (true) {
                int next = i + 1;
                // Entries below the pivot are simply passed over by advancing i.
                if (((ListEntry) items.elementAt(next)).iconIndex >= pivot) {
                    while (j > 0) {
                        --j;
                        if (((ListEntry) items.elementAt(j)).iconIndex <= pivot) {
                            break;
                        }
                    }
                    if (next >= j) {
                        ItemListScreen2.swapItems(items, next, hi);
                        // The pivot now sits at next = i + 1, so the left part lo..i is sorted
                        // recursively and the loop continues on i + 2..hi.
                        ItemListScreen2.sortItems(items, lo, i);
                        lo = i + 2;
                        break;
                    }
                    ItemListScreen2.swapItems(items, next, j);
                }
                i = next;
            }
        }
    }

    private static void swapItems(Vector items, int i, int j) {
        Object temp = items.elementAt(i);
        items.setElementAt(items.elementAt(j), i);
        items.setElementAt(temp, j);
    }

    static void showWaiting() {
        GameProgress.current().clearPending();
        GameCanvas.sendDialogWating(Strings.waitingText());
    }

    @Override
    public final void smoothScroll() {
        if (this.scrollOffset != this.targetScroll) {
            // Moves about a quarter of the remaining distance per frame. Offset 0 and target 100
            // give a fraction of 400, a step of 25 and a fraction of 0; the next frame gives 300,
            // a step of 18 (offset 43) and a leftover fraction of 12.
            this.scrollDelta = this.targetScroll - this.scrollOffset << 2;
            this.scrollFraction += this.scrollDelta;
            this.scrollOffset += this.scrollFraction >> 4;
            this.scrollFraction &= 0xF;
        }
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        boolean moved = false;
        if (GameCanvas.inputKey[8]) {
            // Clears the flag, so later reads of inputKey[8] in this frame see the key as
            // released.
            GameCanvas.inputKey[8] = false;
            ++this.selectedIndex;
            if (this.selectedIndex >= this.items.size()) {
                // Wrapping down lands on index 1, the first item row when index 0 holds a header;
                // a header under the cursor is stepped past once more.
                this.selectedIndex = 1;
            }
            if (!this.items.isEmpty() && ((ListEntry) this.items.elementAt(this.selectedIndex)).kind == -1) {
                ++this.selectedIndex;
            }
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 1;
            }
            moved = true;
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                // Wrapping up lands on the last row, and a header found there is stepped past the
                // same way.
                this.selectedIndex = this.items.size() - 1;
            }
            if (!this.items.isEmpty() && ((ListEntry) this.items.elementAt(this.selectedIndex)).kind == -1) {
                --this.selectedIndex;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
            moved = true;
        }
        if (GameCanvas.onTouch) {
            if (!this.dragging) {
                this.dragStartOffset = this.scrollOffset;
                this.dragging = true;
            }
            // Target is the drag's starting offset plus xTouch - yTouch, clamped to 0..maxScroll.
            this.targetScroll = this.dragStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
        }
        int rowHeight = GameCanvas.isTouch ? 40 : lineHeight;
        if (GameCanvas.onClick) {
            this.dragging = false;
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                // Maps the tap to a row with a fixed pitch: with rows of 40, targetScroll 80 and
                // yTouch 125, (80 + 125 - 5) / 40 = row 5.
                int tappedIndex = (this.targetScroll + GameCanvas.yTouch - 5) / rowHeight;
                // A tap on the already selected row activates it; either way the index then moves
                // to the tapped row, clamped into 0..size-1.
                if (tappedIndex == this.selectedIndex) {
                    MenuItem btn = this.selectButton;
                    if (btn == null) {
                        btn = this.altButton;
                        if (btn != null) {
                            btn.action.run();
                        }
                    } else {
                        btn.action.run();
                    }
                }
                this.selectedIndex = tappedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
        }
        if (moved) {
            // Centers the selected row: with rowHeight 40, hieght 320 and lineHeight 20, row 6
            // gives 240 - 132 = 108 before clamping.
            this.targetScroll = this.selectedIndex * rowHeight - (GameCanvas.hieght - 35 - lineHeight) / 2;
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
            if (this.targetScroll < 0) {
                this.targetScroll = 0;
            }
            // At the first or last row the offset jumps straight to the target, so a wrap from one
            // end to the other does not ease across the whole list.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.targetScroll;
            }
        }
    }

    @Override
    public final void paint(q g) {
        BackgroundDrawer.draw(g);
        Background.draw(g);
        for (int xi = 0; xi <= GameCanvas.wdith; xi += 32) {
            g.d(CharacterSelectScreen.mapTile, xi, GameCanvas.hieght- 62, 0);
        }
        int listBottom = GameCanvas.hieght - 15 - lineHeight;
        int xEnd = GameCanvas.wdith;
        // The list area ends 15 + lineHeight above the bottom, and 10 px lower when the screen is
        // narrower than 150.
        int listH = listBottom + (xEnd >= 150 ? 0 : 10);
        g.t(0, 0, GameCanvas.wdith, listH);
        if (GameCanvas.isTouch) {
            g.w(0, 6);
        }
        g.w(0, -this.scrollOffset);
        boolean touchPad = GameCanvas.isTouch;
        // On touch devices the highlight bar extends 10 px above and below the row.
        byte pad = (byte)(touchPad ? 10 : 0);
        int rowY = 0;
        for (int idx = 0; idx < this.items.size(); ++idx) {
            ListEntry entry = (ListEntry) this.items.elementAt(idx);
            // Header rows are never highlighted, even when selectedIndex points at one.
            if (idx == this.selectedIndex && entry.kind != -1) {
                g.u(0xFFDB49);
                g.l(1, rowY + 3 - pad, GameCanvas.wdith - 2, lineHeight + (pad << 1));
            }
            if (entry.kind == -1) {
                int rowHeight;
                int ti;
                if (!GameCanvas.isTouch) {
                    // Key devices draw one divider strip 2 px below the row start; touch devices
                    // draw two, 9 px above and 13 px below it.
                    for (ti = 0; ti <= GameCanvas.wdith / dividerImage.m(); ++ti) {
                        g.d(dividerImage, ti * dividerImage.m(), rowY + 2, 0);
                    }
                } else {
                    for (ti = 0; ti <= GameCanvas.wdith / dividerImage.m(); ++ti) {
                        g.d(dividerImage, ti * dividerImage.m(), rowY - 9, 0);
                    }
                    for (ti = 0; ti <= GameCanvas.wdith / dividerImage.m(); ++ti) {
                        g.d(dividerImage, ti * dividerImage.m(), rowY + 13, 0);
                    }
                }
                // For a header, iconIndex holds the category, and that category indexes itemNames.
                FontSet.plainFont.draw(g, ItemListScreen2.itemNames[entry.iconIndex], 10, rowY + 3, 0);
                // Header rows are 43 px tall on touch or lineHeight + 3 otherwise, while item rows
                // are 40 or lineHeight.
                rowHeight = GameCanvas.isTouch ? 43 : lineHeight + 3;
            } else {
                try {
                    // The icon row offset is iconIndex * 14; if that call throws, it is retried
                    // with offset 0.
                    g.g(itemIcons, 0, entry.iconIndex * 14, 12, 14, 0, 10, rowY + 6, 0);
                }
                catch (Exception e) {
                    g.g(itemIcons, 0, 0, 12, 14, 0, 10, rowY + 6, 0);
                }
                String label = entry.label;
                int xOffset;
                // An empty or null label is replaced by the level prefix and the entry's kind, for
                // example kind 3 gives the prefix followed by " 3".
                if (label == null || label.length() == 0) {
                    label = Strings.levelPrefix() + " " + entry.kind;
                    xOffset = 30;
                    FontSet.labelFont.draw(g, label, xOffset, rowY + 5, 0);
                } else {
                    xOffset = 30;
                    FontSet.labelFont.draw(g, label, xOffset, rowY + 5, 0);
                }
                byte icon = entry.iconType;
                // Only iconType 0, 1 or 2 draws a status icon, at row offset iconType * 7.
                if (icon >= 0 && icon <= 2) {
                    g.g(typeIcons, 0, icon * 7, 7, 7, 0, GameCanvas.wdith - 20, rowY + 9, 0);
                }
                rowHeight = GameCanvas.isTouch ? 40 : lineHeight;
            }
            rowY += rowHeight;
        }
        // The offsets passed to g.w before the loop (6 on touch, then -scrollOffset) sum with this
        // one to zero.
        g.w(0, this.scrollOffset - (GameCanvas.isTouch ? 6 : 0));
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        super.paint(g);
    }

    @Override
    public final void clampScroll() {
        Background.update();
        this.smoothScroll();
        // After easing, an offset that has passed a bound while still within 15 px (below 0) or 10
        // px (above maxScroll) of the target gets its target snapped to that bound.
        if (Math.abs(this.targetScroll - this.scrollOffset) < 15 && this.scrollOffset < 0) {
            this.targetScroll = 0;
        }
        if (Math.abs(this.targetScroll - this.scrollOffset) < 10 && this.scrollOffset > this.maxScroll) {
            this.targetScroll = this.maxScroll;
        }
    }

    /**
     * index counts header rows too, since items holds headers and entries side by side.
     */
    public final void setItemName(int index, String name) {
        ((ListEntry) this.items.elementAt(index)).label = name;
    }

    public final void setItems(Vector allItems) {
        this.items = new Vector();
        // Sorts the caller's vector in place by category before the sections are built.
        ItemListScreen2.sortItems(allItems, 0, allItems.size() - 1);

        byte lastCat = -1;
        for (int i = 0; i < allItems.size(); ++i) {
            ListEntry entry = (ListEntry) allItems.elementAt(i);
            byte cat = entry.iconIndex;
            // Since allItems is ordered by category, a header is added each time the category
            // rises: categories 0, 0, 2 give header 0, two entries, header 2, one entry.
            if (lastCat < cat) {
                this.items.addElement(new ListEntry(cat));
                lastCat = cat;
            }
            // Walks back from the end past entries of larger kind, stopping at the section header
            // or at an entry whose kind is at most this one's, so kinds ascend within a section
            // and equal kinds keep their input order.
            int pos = this.items.size() - 1;
            while (pos > 0) {
                byte prevKind = ((ListEntry) this.items.elementAt(pos)).kind;
                if (prevKind == -1 || prevKind <= entry.kind) break;
                --pos;
            }
            this.items.insertElementAt(entry, pos + 1);
        }
        this.targetScroll = 0;
        this.scrollOffset = 0;
        this.selectedIndex = 1;
        int rowH = GameCanvas.isTouch ? 40 : lineHeight;
        // One pitch is used for every row: 12 rows of 40 on a 320 px screen give 480 - 250 = 230.
        this.maxScroll = this.items.size() * rowH - (GameCanvas.hieght - 70);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
}
