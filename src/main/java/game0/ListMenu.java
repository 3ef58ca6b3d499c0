/*
 * Shows a scrollable list of entries grouped under header rows, driven by keys or touch. setItems
 * sorts the input by sortKey, inserts a header row (level -1) at each new key, orders each group
 * by level, and resets the scroll and selection. update moves the selection and sets targetScroll,
 * tick eases scrollOffset toward it through animateScroll, and paint draws the rows shifted by
 * scrollOffset. Each selection path steps over header rows so they do not stay selected. The three
 * skin images are copied from GameScreen when the class initializes.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu extends BaseScreen {
    public static ListMenu instance;

    private static Image headerSkin;
    private static Image separatorSkin;
    private static Image iconSheet;
    public static String[] itemLabels;

    public int selectedIndex;
    private int targetScroll;
    private int scrollOffset;
    private int dragStart;
    private int scrollFraction;
    private int scrollDelta;
    private int maxScroll;
    private boolean dragging;
    public Vector items;

    static void showLoading() {
        // Asks ChatManager for the room list and puts up a waiting dialog with the loading text.
        ChatManager.getInstance().requestRoomList();
        GameCanvas.sendDialogWaiting(Strings.loadingText());
    }

    // Eases the scroll offset toward the target in 1/16 steps.
    @Override
    public final void animateScroll() {
        if (scrollOffset != targetScroll) {
            // Each call moves a quarter of the remaining gap and keeps the low four bits as a
            // carry. From 0 toward 100 the delta is 400, so the offset becomes 25 with carry 0; on
            // the next call 300 gives 43 with carry 12. Because >> floors and & 0xF stays
            // non-negative, scrolling up works the same way.
            scrollDelta = (targetScroll - scrollOffset) << 2;
            scrollFraction += scrollDelta;
            scrollOffset += scrollFraction >> 4;
            scrollFraction &= 0xF;
        }
    }

    public ListMenu() {
        dragStart = 0;
        dragging = false;
        leftCommand = new MenuItem2(Strings.sendLabel(), new SendItemAction(this));
        rightCommand = new MenuItem2(Strings.cancelLabel(), new CancelAction2(this));
        centerCommand = new MenuItem2(Strings.noopLabel(), new NoopAction());
    }

    @Override
    public final void update() {
        super.update();
        boolean inputChanged = false;

        // Key 8 steps forward and wraps to index 1, passing over index 0. One extra step is enough
        // to skip a header, because setItems always inserts an entry right after each header it
        // adds.
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            selectedIndex++;
            if (selectedIndex >= items.size()) {
                selectedIndex = 1;
            }
            if (!items.isEmpty() && ((MenuItem)items.elementAt(selectedIndex)).level == -1) {
                selectedIndex++;
            }
            if (selectedIndex >= items.size()) {
                selectedIndex = 1;
            }
            inputChanged = true;
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            if (!items.isEmpty() && ((MenuItem)items.elementAt(selectedIndex)).level == -1) {
                selectedIndex--;
            }
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            inputChanged = true;
        }

        if (GameCanvas.onTouch) {
            // dragStart is captured once per drag. The target then follows pressY - yTouch from
            // there, clamped to 0..maxScroll.
            if (!dragging) {
                dragStart = scrollOffset;
                dragging = true;
            }
            targetScroll = dragStart + (GameCanvas.pressY - GameCanvas.yTouch);
            if (targetScroll > maxScroll) targetScroll = maxScroll;
            if (targetScroll < 0) targetScroll = 0;
        }

        int rowH;
        if (GameCanvas.isTouch) {
            rowH = 40;
        } else {
            rowH = BaseScreen.lineHeight;
        }

        if (GameCanvas.onClick) {
            dragging = false;
            // Movement under 10 px counts as a tap. Tapping the already selected row runs
            // leftCommand, or rightCommand when there is none.
            if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10) {
                // Rows are rowH tall from a 5 px top offset in list coordinates: with rowH 40,
                // targetScroll 0 and yTouch 85 the row is (0+85-5)/40 = 2. The command runs before
                // selectedIndex is overwritten, so it acts on the row that was already selected.
                int tapped = (targetScroll + GameCanvas.yTouch - 5) / rowH;
                if (tapped == selectedIndex) {
                    MenuItem2 command = leftCommand;
                    if (command == null) {
                        command = rightCommand;
                        if (command != null) {
                            command.action.run();
                        }
                    } else {
                        command.action.run();
                    }
                }
                // A tap outside the list clamps to the first or last row, and a tapped header
                // passes the selection to the entry under it.
                selectedIndex = tapped;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
                if (selectedIndex >= 0 && ((MenuItem)items.elementAt(selectedIndex)).level == -1) {
                    selectedIndex++;
                }
            }
        }

        if (inputChanged) {
            // Centres the selected row in screenHeight - 35 - lineHeight pixels. With rowH 20,
            // lineHeight 20 and screenHeight 320, row 10 gives 200 - 132 = 68, which is then
            // clamped to 0..maxScroll.
            targetScroll = selectedIndex * rowH - ((GameCanvas.screenHeight - 35 - BaseScreen.lineHeight) / 2);
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if (targetScroll < 0) {
                targetScroll = 0;
            }
            // At the first or last row the offset jumps straight to the target, so a wrap-around
            // does not animate across the whole list.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollOffset = targetScroll;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        Background.draw(g);
        Background2.draw(g);

        // Tiles the lobby background image in 32 px steps along a strip 62 px above the bottom.
        int x = 0;
        while (x <= GameCanvas.screenWidth) {
            g.drawImage(BattleLobby.backgroundImage, x, GameCanvas.screenHeight - 62, 0);
            x += 32;
        }

        // Rows are clipped to screenHeight - 15 - lineHeight px in height; screens narrower than
        // 150 px get 10 px more.
        int clipH = GameCanvas.screenHeight - 15 - BaseScreen.lineHeight;
        int yPos;
        if (GameCanvas.screenWidth < 150) {
            yPos = 10;
        } else {
            yPos = 0;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, clipH + yPos);

        if (GameCanvas.isTouch) {
            g.translate(0, 6);
        }
        // From here rows are drawn in list coordinates, and the shift by -scrollOffset scrolls
        // them; touch mode first adds a 6 px shift.
        g.translate(0, -scrollOffset);

        byte pad;
        if (!GameCanvas.isTouch) {
            pad = 0;
        } else {
            pad = 10;
        }

        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem)items.elementAt(i);

            // In touch mode the highlight grows by pad above and below to cover the taller row;
            // header rows never get it.
            if (i == selectedIndex && item.level != -1) {
                g.setColor(16767817);
                g.fillRect(1, y + 3 - pad, GameCanvas.screenWidth - 2, BaseScreen.lineHeight + (pad << 1));
            }

            // A header row tiles separator images across the width (two lines framing the row in
            // touch mode) and shows the group name from itemLabels indexed by sortKey. It advances
            // 43 px in touch mode and lineHeight + 3 otherwise.
            if (item.level == -1) {
                if (!GameCanvas.isTouch) {
                    for (int j = 0; j <= GameCanvas.screenWidth / separatorSkin.getWidth(); j++) {
                        g.drawImage(separatorSkin, separatorSkin.getWidth() * j, y + 2, 0);
                    }
                } else {
                    for (int j = 0; j <= GameCanvas.screenWidth / separatorSkin.getWidth(); j++) {
                        g.drawImage(separatorSkin, separatorSkin.getWidth() * j, y - 9, 0);
                    }
                    for (int j = 0; j <= GameCanvas.screenWidth / separatorSkin.getWidth(); j++) {
                        g.drawImage(separatorSkin, separatorSkin.getWidth() * j, y + 13, 0);
                    }
                }

                Fonts.text.drawString(g, itemLabels[item.sortKey], 10, y + 3, Fonts.LEFT);

                if (GameCanvas.isTouch) {
                    y += 43;
                } else {
                    y += BaseScreen.lineHeight + 3;
                }
            } else {
                try {
                    // The icon is the 12x14 cell sortKey rows down the sheet. When that cell lies
                    // outside the image, drawRegion throws and the first cell is drawn instead.
                    g.drawRegion(iconSheet, 0, item.sortKey * 14, 12, 14, 0, 10, y + 6, 0);
                } catch (Exception ex) {
                    g.drawRegion(iconSheet, 0, 0, 12, 14, 0, 10, y + 6, 0);
                }

                String label = item.text;
                // Entries without text show the level label followed by the level number.
                if (label == null || label.length() == 0) {
                    label = Strings.levelLabel() + " " + item.level;
                    Fonts.label.drawString(g, label, 30, y + 5, Fonts.LEFT);
                } else {
                    Fonts.label.drawString(g, label, 30, y + 5, Fonts.LEFT);
                }

                byte priority = item.iconIndex;
                // Only iconIndex values 0 to 2 pick a 7x7 mark from headerSkin at the right edge;
                // other values draw nothing.
                if (priority >= 0 && priority <= 2) {
                    g.drawRegion(headerSkin, 0, priority * 7, 7, 7, 0, GameCanvas.screenWidth - 20, y + 9, 0);
                }

                if (GameCanvas.isTouch) {
                    y += 40;
                } else {
                    y += BaseScreen.lineHeight;
                }
            }
        }

        super.paint(g);
    }

    public final void setItemText(int index, String text) {
        ((MenuItem)items.elementAt(index)).text = text;
    }

    public final void setItems(Vector input) {
        items = new Vector();
        // Sorts input in place, so the caller's vector is reordered; an empty vector passes hi =
        // -1 and nothing is sorted.
        quickSort(input, 0, input.size() - 1);
        byte group = -1;

        for (int i = 0; i < input.size(); i++) {
            MenuItem entry = (MenuItem)input.elementAt(i);

            // A header is added each time the sorted key rises above the last one. Keys of -1 or
            // below never get a header, because group starts at -1.
            if (group < entry.sortKey) {
                group = entry.sortKey;
                items.addElement(new MenuItem(group));
            }

            // Walks back from the end past entries with a higher level, stopping at a header or at
            // index 0, then inserts after that point. This insertion sort keeps each group ordered
            // by level, with equal levels in arrival order.
            int pos = items.size() - 1;
            while (pos > 0) {
                byte level = ((MenuItem)items.elementAt(pos)).level;
                if (level != -1 && level > entry.level) {
                    pos--;
                } else {
                    break;
                }
            }
            items.insertElementAt(entry, pos + 1);
        }

        targetScroll = 0;
        scrollOffset = 0;
        // Selection starts past index 0, which holds a header whenever the first sorted key is
        // above -1.
        selectedIndex = 1;

        int rowH;
        if (GameCanvas.isTouch) {
            rowH = 40;
        } else {
            rowH = BaseScreen.lineHeight;
        }

        // maxScroll lets the bottom of the last row reach screenHeight - 70; a list shorter than
        // that cannot scroll.
        maxScroll = items.size() * rowH - (GameCanvas.screenHeight - 70);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    // Sorts the entries by sortKey; recurses on the left part and loops on the right one.
    private static void quickSort(Vector arr, int lo, int hi) {
        // The pivot is the last element's key. next scans right for a key >= pivot and j scans
        // left for one <= pivot, and they swap until they cross. The pivot then moves to next,
        // leaving keys <= pivot in lo..i, and the loop continues with i+2..hi.
        while (hi - lo > 0) {
            byte pivot = ((MenuItem)arr.elementAt(hi)).sortKey;
            int i = lo - 1;
            int j = hi;

            while (true) {
                int next = i + 1;
                if (((MenuItem)arr.elementAt(next)).sortKey >= pivot) {
                    // j stops at 0 at the latest, so the leftward scan cannot run off the vector.
                    while (j > 0) {
                        j--;
                        if (((MenuItem)arr.elementAt(j)).sortKey <= pivot) {
                            break;
                        }
                    }

                    if (next >= j) {
                        swap(arr, next, hi);
                        quickSort(arr, lo, i);
                        lo = i + 2;
                        break;
                    }

                    swap(arr, next, j);
                }
                i = next;
            }
        }
    }

    private static void swap(Vector arr, int first, int second) {
        Object tmp = arr.elementAt(second);
        arr.setElementAt(arr.elementAt(first), second);
        arr.setElementAt(tmp, first);
    }

    @Override
    public final void tick() {
        Background2.update();
        animateScroll();

        // Once easing has nearly settled, an offset past either end has its target pulled back: to
        // 0 within 15 px, or to maxScroll within 10 px.
        if (Math.abs(targetScroll - scrollOffset) < 15) {
            if (scrollOffset < 0) {
                targetScroll = 0;
            }
        }

        if (Math.abs(targetScroll - scrollOffset) < 10) {
            if (scrollOffset > maxScroll) {
                targetScroll = maxScroll;
            }
        }
    }

    static {
        // The images are read from GameScreen's static fields once, when this class initializes,
        // so later changes to those fields are not seen here.
        headerSkin = GameScreen.statIcon;
        separatorSkin = GameScreen.trsIcon;
        iconSheet = GameScreen.appIcon;
    }
}
