/*
 * Shows a scrolling list of ListItem rows grouped by level. setItems sorts its input by level,
 * inserts a header row of type -1 before each new level, orders the rows within each group by
 * type, then resets the selection and computes maxScroll. update turns key and touch input into
 * changes of selectedIndex and targetScroll. refreshState calls animate, which eases scrollPos
 * toward targetScroll every frame, and paint draws all rows shifted up by scrollPos. The
 * constructor binds the three commands that taps and the base screen can trigger.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen2 extends BaseScreen {
    private int scrollPos;
    private int targetScroll;
    private int scrollFraction;
    private int scrollDelta;
    private int maxScroll;
    public int selectedIndex;
    public static ItemListScreen2 instance;
    public Vector items;
    private int dragStartScroll = 0;
    private boolean dragging = false;

    public ItemListScreen2() {
        primaryCommand = new MenuItem(Strings.primaryCommandText(), new ItemSelectAction(this));
        secondaryCommand = new MenuItem(Strings.secondaryCommandText(), new ClickAction(this));
        extraCommand = new MenuItem(Strings.extraCommandText(), new DialogAction());
    }

    // Quicksort by level: recurses on the left part and loops on the right part.
    private static void sortItems(Vector items, int start, int end) {
        // Works on the caller's Vector in place. Ranges with fewer than two elements end the loop.
        while (end - start > 0) {
            byte pivot = ((ListItem) items.elementAt(end)).level;
            int i = start - 1;
            int j = end;
            while (true) {
                int next = i + 1;
                // Stops scanning from the left at the first level >= pivot, then moves j down to a
                // level <= pivot. Once the two cross, the pivot is swapped into position next.
                if (((ListItem) items.elementAt(next)).level >= pivot) {
                    while (j > 0) {
                        j--;
                        if (((ListItem) items.elementAt(j)).level <= pivot) {
                            break;
                        }
                    }
                    if (next >= j) {
                        swapItems(items, next, end);
                        // Sorts the left part recursively. The loop then carries on with the part
                        // to the right of the pivot.
                        sortItems(items, start, i);
                        start = i + 2;
                        break;
                    }
                    swapItems(items, next, j);
                }
                i = next;
            }
        }
    }

    private static void swapItems(Vector items, int i, int j) {
        Object temp = items.elementAt(j);
        items.setElementAt(items.elementAt(i), j);
        items.setElementAt(temp, i);
    }
	
    /**
     * Sends the client request first, then shows the waiting dialog.
     */
    static void showWaitDialog() {
        GameClient.getInstance().sendRequest();
		GameCanvas.sendDialogWating(Strings.waitText());
    }

    @Override
    public final void animate() {
        if (scrollPos != targetScroll) {
            scrollDelta = (targetScroll - scrollPos) << 2;
            scrollFraction += scrollDelta;
            scrollPos += scrollFraction >> 4;
            scrollFraction &= 15;
        }
    }

    @Override
    public final void update() {
        super.update();

        boolean moved = false;

        // Key 8 moves down and key 2 moves up. Each key flag is cleared so one press moves by
        // exactly one row.
        if(GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            if(++selectedIndex >= items.size()) {
                // Wrapping down goes to index 1, not 0, because setItems always puts a header at
                // index 0.
                selectedIndex = 1;
            }
            // Skips a single header row in the direction of travel.
            if(((ListItem)items.elementAt(selectedIndex)).type == -1) {
                selectedIndex++;
            }
            if(selectedIndex >= items.size()) {
                selectedIndex = 1;
            }
            moved = true;
        } else if(GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            if(--selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            // For example, moving up from index 1 lands on header 0, is decremented to -1, and
            // then wraps to the last row.
            if(((ListItem)items.elementAt(selectedIndex)).type == -1) {
                selectedIndex--;
            }
            if(selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            moved = true;
        }

        if(GameCanvas.onTouch) {
            if(!dragging) {
                dragStartScroll = scrollPos;
                dragging = true;
            }
            // Dragging sets only the target, clamped to the range 0 to maxScroll. animate then
            // moves scrollPos toward it.
            targetScroll = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if(targetScroll < 0)
                targetScroll = 0;
        }

        int itemHeight = GameCanvas.isTouch ? 40 : rowHeight;
        if (GameCanvas.onClick) {
            dragging = false;
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                // Maps a tap to a row using the target scroll. For example, targetScroll 80,
                // yTouch 65 and itemHeight 40 give (80 + 65 - 5) / 40 = 3.
                int clickedIndex = (targetScroll + GameCanvas.yTouch - 5) / itemHeight;
                // A tap on the row that is already selected runs the primary command, or the
                // secondary one if the primary is null. Any tap also moves the selection to the
                // tapped row, clamped to the list.
                if (clickedIndex == selectedIndex) {
                    MenuItem command = primaryCommand;
                    if (command == null) {
                        command = secondaryCommand;
                    }
                    if (command != null) {
                        command.action.run();
                    }
                }
                selectedIndex = clickedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
            }
        }

        if(moved) {
            // Centres the selection. For example, itemHeight 40, selection 5, hieght 320 and
            // rowHeight 20 give 200 - 132 = 68, before clamping to the range 0 to maxScroll.
            targetScroll = itemHeight * selectedIndex - (GameCanvas.hieght - 35 - rowHeight) / 2;
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if(targetScroll < 0)
                targetScroll = 0;

            // At either end the scroll jumps straight to the target, so a wrap does not animate
            // across the whole list.
            if(selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollPos = targetScroll;
            }
        }
    }

    /**
     * These three images are copied from GameplayScreen fields when this class is initialised.
     * Those fields must therefore be loaded before this screen class is first used.
     */
    private static Image selectorImage = GameplayScreen.statImage;
    private static Image separatorImage = GameplayScreen.trsImage;
    private static Image iconSheet = GameplayScreen.iconImage;

    @Override
    public final void paint(Graphics g) {
        Background.draw(g);
        Backdrop.draw(g);
		int itemH;
        for (int b = 0; b <= GameCanvas.wdith; b += 32)
            g.drawImage(RoomScreen.background, b, GameCanvas.hieght - 62, 0);

        // The height depends on the screen height and rowHeight, with 10 px added on screens
        // narrower than 150.
        itemH = GameCanvas.hieght - 15-rowHeight + (GameCanvas.wdith < 150 ? 10 : 0);
        g.t(0, 0, GameCanvas.wdith, itemH);
        if(GameCanvas.isTouch)
            g.translate(0, 6);
        // Shifts all drawing up by the eased scroll, so each row is drawn at its own list y.
        g.translate(0, -scrollPos);
        // On touch screens the highlight extends 10 px above and below the row.
        int base = !GameCanvas.isTouch ? 0 : 10;
        for(int y = 0, i = 0; i < items.size(); i++) {
            ListItem item = (ListItem) items.elementAt(i);
            if(i == selectedIndex && item.type != -1) {
                g.u(0xFFDB49);
                g.l(1, y-base + 3, GameCanvas.wdith - 2, rowHeight + (base << 1));
            }
            // Header rows draw separator strips, one strip on key screens and two on touch
            // screens, plus the level name from itemNames[level]. itemNames therefore needs an
            // entry for every level that appears. Headers take 43 px on touch screens or rowHeight
            // + 3 otherwise.
            if(item.type == -1) {

                if(!GameCanvas.isTouch) {
                    for (int x = 0; x <= GameCanvas.wdith / separatorImage.m(); x++) {
                        g.drawImage(separatorImage, x * separatorImage.m(), y + 2, 0);
                    }
                } else {
                    for (int x = 0; x <= GameCanvas.wdith / separatorImage.m(); x++) {
                        g.drawImage(separatorImage, x * separatorImage.m(), y-9, 0);
                    }
                    for (int x = 0; x <= GameCanvas.wdith / separatorImage.m(); x++) {
                        g.drawImage(separatorImage, x * separatorImage.m(), y+13, 0);
                    }
                }

                Fonts.headerFont.drawString(g, itemNames[item.level], 10, y + 3, 0);
                y += GameCanvas.isTouch ? 43 : rowHeight+3;
                continue;
            }

            try {
                // Picks the 12x14 icon cell for the row's level. If drawRegion throws, for example
                // because the cell lies outside the sheet, the first cell is drawn instead.
                g.drawRegion(iconSheet, 0, item.level * 14, 12, 14, 0, 10, y + 6, 0);
            } catch(Exception e) {
                g.drawRegion(iconSheet, 0, 0, 12, 14, 0, 10, y + 6, 0);
            }
            // A missing or empty label is shown as the prefix text followed by the type number.
            String text = (item.label == null || item.label.length() == 0) ? Strings.itemPrefixText() + " " + item.type : item.label;
            Fonts.itemFont.drawString(g, text, 30, y + 5, 0);
            // An iconIndex from 0 to 2 draws one of three 7x7 markers near the right edge. Other
            // values draw nothing.
            if(item.iconIndex >= 0 && item.iconIndex <= 2) {
                g.drawRegion(selectorImage, 0, item.iconIndex * 7, 7, 7, 0, GameCanvas.wdith - 20, y + 9, 0);
            }

            y += GameCanvas.isTouch ? 40 : rowHeight;
        }
        super.paint(g);
    }

    @Override
    public final void refreshState() {
        Backdrop.update();
        animate();

        // Settles overshoot: once the scroll is near its target, a negative scrollPos is pulled
        // back to 0 and one past maxScroll is pulled back to maxScroll.
        if(Math.abs(targetScroll-scrollPos) < 15 && scrollPos < 0) {
            targetScroll = 0;
        }

        if(Math.abs(targetScroll-scrollPos) < 10) {
            if(scrollPos > maxScroll) {
                targetScroll = maxScroll;
            }
        }
    }

    public static String[] itemNames;

    public final void setItemLabel(int pos, String label) {
        ((ListItem) items.elementAt(pos)).label = label;
    }

    public final void setItems(Vector items) {
        this.items = new Vector();

        // Sorts the vector the caller passed in, not a copy. this.items is rebuilt from scratch.
        sortItems(items, 0, items.size()-1);

        byte lastLevel = -1;
        for(int i = 0; i < items.size(); i++) {
            ListItem item = (ListItem) items.elementAt(i);
            // Because the input is now sorted by ascending level, a header is added only when the
            // level rises.
            if(lastLevel < item.level) {
                lastLevel = item.level;
                this.items.addElement(new ListItem(item.level));
            }

            int index;
            // Scans back from the end of the current group to its header or to the first row with
            // type <= item.type, then inserts after it. For example, levels 1,1,2 with types 3,1,2
            // give H1, 1, 3, H2, 2.
            for (index = this.items.size() - 1; index > 0; index--) {
                byte type = ((ListItem) this.items.elementAt(index)).type;

                if(type == -1 || type <= item.type) {
                    break;
                }
            }

            this.items.insertElementAt(item, index + 1);
        }

        targetScroll = 0;
        scrollPos = 0;
        // Index 1 is the first real row, right after the header at index 0.
        selectedIndex = 1;
        int itemHeight = GameCanvas.isTouch ? 40 : rowHeight;
        // For example, 12 rows of 40 px on a screen with hieght 320 give 480 - 250 = 230. The
        // value never goes below 0.
        maxScroll = this.items.size() * itemHeight - (GameCanvas.hieght - 70);
        if(maxScroll < 0) {
            maxScroll = 0;
        }
    }


}
