/*
 * Shows one 65-pixel row per quest with a title, progress bar, count, description and done mark.
 * Keys and taps change selectedIndex and targetScroll. updateCommand offers a claim action on the
 * center key only for a completed selection. animateScroll, run by updateScreen, moves
 * scrollOffset toward targetScroll. setQuests must run before update or paint because it sets
 * rowHeight and maxScroll, and getSelectedQuest indexes the list, so the list must not be empty.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen extends BaseScreen {

    public static QuestScreen instance;
    private int targetScroll;
    private int scrollOffset;
    private int scrollStep;
    private int maxScroll;
    private int selectedIndex;
    private int rowHeight;
    private int touchStartY;
    private Vector quests;
    private int dragStartScroll;
    private boolean dragging;

    public QuestScreen() {
        quests = new Vector();
        dragStartScroll = 0;
        dragging = false;
        leftItem = new MenuItem(Strings.backLabel(), new QuestListener());
    }

    private void updateCommand() {
        // Rebuilt after each selection change, so the center key matches the selected quest.
        if (getSelectedQuest().completed) {
            centerItem = new MenuItem(Strings.claimLabel(), new ActionListener(this));
        } else {
            centerItem = null;
        }
    }

    @Override
    public final void animateScroll() {
        if (scrollOffset != targetScroll) {
            int target = targetScroll;
            int dy = (target - scrollOffset);
            // The arithmetic shift moves a quarter of the gap each frame. A gap of 3 gives a step
            // of 0, which is raised to 1, while -3 gives -1.
            scrollStep = dy >> 2;
            if (scrollStep == 0) {
                scrollStep = dy > 0 ? 1 : -1;
            }
            scrollOffset += scrollStep;
        }
    }

    @Override
    public final void update() {
        super.update();
        // Keys 8 and 2 move to the next and previous quest with wrap-around; keys 4 and 6 are
        // consumed with no effect.
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            selectedIndex++;
            if (selectedIndex == quests.size()) {
                selectedIndex = 0;
            }
            updateCommand();
            // Places the selected row halfHeight - 3 * headerHeight below the top. With halfHeight
            // 160 and headerHeight 25 that is 85, so index 3 gives 195 - 85 = 110.
            targetScroll = selectedIndex * rowHeight - (GameCanvas.halfHeight - headerHeight * 3);
            if (targetScroll < 0) {
                targetScroll = 0;
            }

            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }

            // At either end the offset jumps straight to the target, so wrapping does not slide
            // through the whole list.
            if (selectedIndex == quests.size() - 1 || selectedIndex == 0) {
                scrollOffset = targetScroll;
            }
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = quests.size() - 1;
            }
            updateCommand();
            targetScroll = selectedIndex * rowHeight - (GameCanvas.halfHeight - headerHeight * 3);
            if (targetScroll < 0) {
                targetScroll = 0;
            }

            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if (selectedIndex == quests.size() - 1 || selectedIndex == 0) {
                scrollOffset = targetScroll;
            }
        } else if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
        } else if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
        }

        if (GameCanvas.onTouch) {
            if (!dragging) {
                dragStartScroll = scrollOffset;
                dragging = true;
                // touchStartY keeps touchX from the start of the drag; a click that has moved more
                // than 50 from it is ignored.
                touchStartY = GameCanvas.touchX;
            }
            // The target is the scroll at drag start plus xTouch - yTouch, kept within
            // 0..maxScroll.
            targetScroll = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if (targetScroll < 0) {
                targetScroll = 0;
            }
        }
        if (GameCanvas.onClick) {
            dragging = false;
            if (Math.abs(GameCanvas.touchX - touchStartY) > 50) {
                return;
            }
            int da = GameCanvas.xTouch - GameCanvas.yTouch;
            if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - bottomBarHeight) && Math.abs(da) < 10) {
                int dy = headerHeight * 2;
                // Finds the row from the tap: targetScroll 0, headerHeight 25 and yTouch 120 give
                // (120 - 50) / 65 = 1.
                int novIndex = (targetScroll + GameCanvas.yTouch - dy) / rowHeight;
                // A tap on the selected row runs the center action, or the right action when there
                // is no center action, before the index is clamped.
                if (novIndex == selectedIndex) {
                    MenuItem actionItem = centerItem;
                    if (actionItem == null) {
                        actionItem = rightItem;
                        if (actionItem != null) {
                            actionItem.action.run();
                        }
                    } else {
                        actionItem.action.run();
                    }
                }

                selectedIndex = novIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }

                if (selectedIndex >= quests.size()) {
                    selectedIndex = quests.size() - 1;
                }
                updateCommand();
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.draw(g);
        Backdrop.draw(g);

        for (int i = 0; i <= GameCanvas.wdith; i += 32) {
            g.drawImage(RoomScreen.background, i, GameCanvas.hieght - 62, 0);
        }
        g.u(0x157ABA);
        g.l(0, 25, GameCanvas.wdith, headerHeight);
        Fonts.title.drawString(g, "NHIỆM VỤ", GameCanvas.wdith / 2, 3, 17);
        Fonts.label.drawString(g, "Nhiệm vụ", 10, 28, 0);
        Fonts.label.drawString(g, "Hoàn thành", GameCanvas.wdith - 10, 28, 1);
        // Rows are drawn below the 25-pixel title and the column header, shifted up by
        // scrollOffset.
        g.translate(0, headerHeight + 25);
        g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - headerHeight);
        g.translate(0, -scrollOffset);
        int y = 0;

        for (int i = 0; i < quests.size(); i++) {
            // The selected row's highlight is drawn before the visibility test.
            if (i == selectedIndex) {
                g.u(0xFFD200);
                g.l(0, y, GameCanvas.wdith, rowHeight);
            }
            // only rows inside the visible area are drawn
            if (i * rowHeight + rowHeight > -g.s() && rowHeight * i < -g.s() + GameCanvas.hieght) {
                Quest quest = (Quest) quests.elementAt(i);
                Fonts.small.drawString(g, quest.title, 7, 10 + y, 0);
                g.u(0x17393E);
                g.l(5, 26 + y, 102, 17);
                g.u(0x24496D);
                g.l(6, 27 + y, 100, 15);
                // The bar is 100 pixels wide, so the percentage is its fill width: 3 of 4 fills
                // 75. A quest's target must not be 0, since it divides.
                int percent = 100 * quest.progress / quest.target;
                g.u(0xFFDB49);
                g.l(6, 27 + y, percent, 15);
                Fonts.small.drawString(g, quest.progress + "/" + quest.target, 56, 26 + y, 2);
                Fonts.small.drawString(g, quest.description, 7, 43 + y, 0);
                g.drawImage(!quest.completed ? uncheckedIcon : checkedIcon, GameCanvas.wdith - 20, y + 32, 3);
            }
            y += rowHeight;
        }

        super.paint(g);
    }

    @Override
    public final void updateScreen() {
        animateScroll();
        Backdrop.update();
    }

    public final void setQuests(Vector quests) {
        this.quests = quests;
        rowHeight = 65;
        // Content height minus the area between the headers and the bottom bar, plus 10. For 5
        // quests, height 320, headerHeight 25 and bottomBarHeight 30 this gives 325 - 240 + 10 =
        // 95.
        maxScroll = quests.size() * rowHeight - (GameCanvas.hieght - ((headerHeight << 1) + bottomBarHeight)) + 10;
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        // The list needs at least one quest, since updateCommand reads the selected one.
        updateCommand();
    }

    public final Quest getSelectedQuest() {
        return (Quest) quests.elementAt(selectedIndex);
    }
}
