/*
 * Shows a scrollable list of MenuItem entries grouped under category header rows. setItems sorts
 * entries by sortKey, adds one header per key, orders each group by level, resets the selection to
 * row 1 and computes the scroll limit. update moves the selection by keys or taps and sets
 * scrollTarget; tickScroll eases scrollOffset toward it through stepScroll; paint draws the rows
 * shifted by scrollOffset. Tapping the selected row runs sendCommand, or backCommand when
 * sendCommand is null.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu extends BaseScreen {

    public static ScrollMenu instance;

    /**
     * These images are read once at class initialization, so DataRegistry must have loaded them
     * before ScrollMenu is first used, and later reassignments there are not picked up.
     */
    private static Image iconSprites = DataRegistry.statImage;
    private static Image separatorSprite = DataRegistry.trsImage;
    private static Image itemIcons = DataRegistry.iconImage;
    /**
     * Header captions, indexed by a header's sortKey.
     */
    public static String[] itemNames;

    private int scrollTarget;
    private int scrollOffset;
    /**
     * Holds the low four bits of each eased step between calls, so that small remaining distances
     * still make progress.
     */
    private int scrollFraction;
    private int scrollVelocity;
    private int maxScroll;
    public int selectedIndex;
    public Vector items;

    private int touchStartOffset = 0;
    private boolean touchActive = false;


    /**
     * Buy, back and OK commands; the buy and back actions receive this screen.
     */
    public ScrollMenu() {
        super();
        this.sendCommand = new MenuCommand(Strings.buyLabel(), new SendPurchaseAction(this));
        this.backCommand = new MenuCommand(Strings.backLabel(), new BackAction2(this));
        this.noopCommand = new MenuCommand(Strings.okLabel(), new NoopAction2());
    }

    /**
     * Sorts in place by sortKey, pivoting on the element at hi; the lower part is sorted by
     * recursion and the upper part by the enclosing loop, which moves lo past the placed pivot.
     */
    private static void quickSort(Vector v, int lo, int hi) {
        while ((hi - lo) > 0) {
            byte a = ((MenuItem) v.elementAt(hi)).sortKey;
            int i = lo - 1;
            int j = hi;

            while (true) {
                int next = i + 1;
                if (((MenuItem) v.elementAt(next)).sortKey >= a) {
                    while (j > 0) {
                        j--;
                        if (((MenuItem) v.elementAt(j)).sortKey <= a) {
                            break;
                        }
                    }

                    if (next >= j) {
                        swap(v, next, hi);
                        quickSort(v, lo, i);
                        lo = i + 2;
                        break;
                    }

                    swap(v, next, j);
                }
                i = next;
            }
        }
    }

    private static void swap(Vector v, int i, int j) {
        Object o2 = v.elementAt(j);
        v.setElementAt(v.elementAt(i), j);
        v.setElementAt(o2, i);
    }

    /**
     * Resets the current GameController before putting up the waiting dialog.
     */
    static void showWaitDialog() {
        GameController ctrl = GameController.current();
        ctrl.reset();
        GameCanvas.sendDialogWating(Strings.waitingText());
    }


    @Override
    public final void stepScroll() {

        int curr = this.scrollOffset;
        int dest = this.scrollTarget;
        if (curr != dest) {
            int diff = dest - curr;
            // Moves a quarter of the remaining distance in 1/16 units: from 0 toward 100 this is
            // 400>>4 = 25, and from 25 it is 300>>4 = 18 with 12 carried.
            int vel = (this.scrollVelocity = diff << 2) + this.scrollFraction;
            this.scrollOffset = curr + (vel >> 4);
            this.scrollFraction = vel & 0xF;
        }

    }

    @Override
    public final void update() {
        super.update();
        boolean cursorMoved = false;

        if (GameCanvas.inputKey[8]) {
            cursorMoved = true;
            // The key flag is cleared so that one press moves one row.
            GameCanvas.inputKey[8] = false;

            ++this.selectedIndex;
            if (this.selectedIndex >= this.items.size()) {
                // After setItems row 0 holds the first header, so wrapping lands on row 1; one
                // header in the way is stepped over.
                this.selectedIndex = 1;
            }

            // skip the category header row
            if (this.selectedIndex < this.items.size()
                    && ((MenuItem) this.items.elementAt(this.selectedIndex)).level == -1) {
                ++this.selectedIndex;
            }

            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 1;
            }
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;

            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }

            // Moving up onto a header steps past it, and from row 1 that falls below zero and
            // wraps to the last row.
            if (this.selectedIndex >= 0
                    && ((MenuItem) this.items.elementAt(this.selectedIndex)).level == -1) {
                --this.selectedIndex;
            }

            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }

            cursorMoved = true;
        }


        if (GameCanvas.onTouch) {
            if (!this.touchActive) {
                this.touchStartOffset = this.scrollOffset;
                this.touchActive = true;
            }

            // The drag target is the offset at touch start plus xTouch minus yTouch, held within
            // 0..maxScroll.
            this.scrollTarget = this.touchStartOffset + GameCanvas.xTouch - GameCanvas.yTouch;
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }

            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }

        int spacing = GameCanvas.isTouch ? 40 : rowHeight;

        if (GameCanvas.onClick) {
            this.touchActive = false;

            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                // Row under the tap, from the target offset and the tap y, with rows spacing
                // pixels apart and a 5 pixel inset.
                int hit = (this.scrollTarget + GameCanvas.yTouch - 5) / spacing;
                // A tap on the already selected row triggers the command; the index is then
                // clamped into the list either way.
                if (hit == this.selectedIndex) {
                    if (this.sendCommand != null) {
                        this.sendCommand.action.run();
                    } else if (this.backCommand != null) {
                        this.backCommand.action.run();
                    }
                }
                this.selectedIndex = hit;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
        }

        if (cursorMoved) {
            byte bias = 35;


            // Centers the selected row: spacing 40, row 5, height 320 and rowHeight 20 give 200 -
            // 265/2 = 68.
            this.scrollTarget = spacing * this.selectedIndex - (GameCanvas.hieght - bias - rowHeight) / 2;
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }

            // At either end the view jumps instead of easing, so wrapping from last to first does
            // not animate across the whole list.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }

    }

    @Override
    public final void paint(Graphics g) {
        BackgroundDrawer.draw(g);
        Background.draw(g);

        int tileX = 0;

        // Tiles the background image across the width every 32 pixels, 62 above the bottom edge.
        while (tileX <= GameCanvas.wdith) {
            g.drawImage(MapScreen.backgroundImage, tileX, GameCanvas.hieght - 62, 0);
            tileX += 32;
        }

        int top = GameCanvas.hieght - 15 - rowHeight + (GameCanvas.wdith >= 150 ? 0 : 10);
        g.t(0, 0, GameCanvas.wdith, top);

        if (GameCanvas.isTouch) {
            g.translate(0, 6);
        }


        // Rows are laid out from y 0 in list coordinates and shifted up by the scroll offset.
        g.translate(0, -this.scrollOffset);
        byte v = 0;
        // On touch screens the highlight grows by 10 pixels above and below the row.
        if (GameCanvas.isTouch) {
            v = 10;
        }

        int iy = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            MenuItem item = (MenuItem) this.items.elementAt(i);

            if (i == this.selectedIndex && item.level != -1) {
                g.setColor(16767817);
                g.l(1, iy + 3 - v, GameCanvas.wdith - 2, rowHeight + (v << 1));
            }

            // Headers draw separators tiled across the width, once with keys or above and below
            // the caption on touch, then the caption from itemNames.
            if (item.level == -1) {
                if (!GameCanvas.isTouch) {
                    for (int k = 0; k <= GameCanvas.wdith / separatorSprite.getWidth(); ++k) {
                        g.drawImage(separatorSprite, separatorSprite.getWidth() * k, iy + 2, 0);
                    }
                } else {
                    for (int k = 0; k <= GameCanvas.wdith / separatorSprite.getWidth(); ++k) {
                        g.drawImage(separatorSprite, separatorSprite.getWidth() * k, iy - 9, 0);
                    }
                    for (int k = 0; k <= GameCanvas.wdith / separatorSprite.getWidth(); ++k) {
                        g.drawImage(separatorSprite, separatorSprite.getWidth() * k, iy + 13, 0);
                    }
                }


                Fonts.labelFont.draw(g, itemNames[item.sortKey], 10, iy + 3, 0);
                iy += GameCanvas.isTouch ? 43 : rowHeight + 3;
            } else {
                // The icon frame is 12x14 at row sortKey; if drawRegion throws, frame 0 is drawn
                // instead.
                try {
                    g.drawRegion(itemIcons, 0, item.sortKey * 14, 12, 14, 0, 10, iy + 6, 0);
                } catch (Exception e) {
                    g.drawRegion(itemIcons, 0, 0, 12, 14, 0, 10, iy + 6, 0);
                }

                String label = item.text;
                // Null or empty text falls back to the level label followed by the level number.
                if (label == null || label.length() == 0) {
                    label = Strings.levelLabel() + " " + item.level;
                }

                Fonts.textFont.draw(g, label, 30, iy + 5, 0);

                // Only iconIndex 0 to 2 draws a 7x7 badge near the right edge.
                if (item.iconIndex >= 0 && item.iconIndex <= 2) {
                    g.drawRegion(iconSprites, 0, item.iconIndex * 7, 7, 7, 0, GameCanvas.wdith - 20, iy + 9, 0);
                }

                iy += GameCanvas.isTouch ? 40 : rowHeight;
            }
        }

        super.paint(g);
    }

    @Override
    public final void tickScroll() {
        Background.tick();
        this.stepScroll();
        // Once easing is close, an offset past either end gets that end as its target: within 15
        // below 0, within 10 above maxScroll.
        if (Math.abs(this.scrollTarget - this.scrollOffset) < 15 && this.scrollOffset < 0) {
            this.scrollTarget = 0;
        }

        if (Math.abs(this.scrollTarget - this.scrollOffset) < 10 && this.scrollOffset > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
    }

    public final void setItemText(int index, String text) {
        ((MenuItem) this.items.elementAt(index)).text = text;
    }

    public final void setItems(Vector src) {
        this.items = new Vector();
        // The caller's vector is reordered, not copied.
        quickSort(src, 0, src.size() - 1);
        int i = -1;

        for (int idx = 0; idx < src.size(); ++idx) {
            MenuItem item = (MenuItem) src.elementAt(idx);
            // Keys arrive in ascending order, so a header is added whenever the key rises above
            // the last one; keys below 0 get no header.
            if (i < item.sortKey) {
                this.items.addElement(new MenuItem(item.sortKey));
                i = item.sortKey;
            }

            int insertAt = this.items.size() - 1;

            // Inserts by level, walking back past entries of higher level but never past the
            // header: levels 3 then 1 under one key end up as header, 1, 3.
            while (insertAt > 0) {
                if (((MenuItem) this.items.elementAt(insertAt)).level == -1 ||
                        ((MenuItem) this.items.elementAt(insertAt)).level <= item.level) {
                    break;
                }
                --insertAt;
            }

            this.items.insertElementAt(item, insertAt + 1);
        }

        this.scrollTarget = 0;
        this.scrollOffset = 0;
        this.selectedIndex = 1;


        int rowH;
        if (GameCanvas.isTouch) {
            rowH = 40;
        } else {
            rowH = rowHeight;
        }


        // The limit is the content height minus a visible area of height-70: 10 rows of 40 on a
        // 320 screen give 400 - 250 = 150.
        this.maxScroll = this.items.size() * rowH - (GameCanvas.hieght - 70);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

    }
}
