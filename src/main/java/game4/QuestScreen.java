/*
 * Lists quests as 65 px rows, each with a title, a progress bar, a count and a completion icon,
 * and lets keys or taps move a selection. setQuests must run first: it supplies the list,
 * rowHeight and maxScroll, and it calls updateCommand, which reads the selected quest and so needs
 * a non-empty list. update turns keys, drags and taps into selectedIndex and targetScroll,
 * updateFrame eases scrollPos toward the target, and paint draws the rows shifted by scrollPos. A
 * completed selected quest gets a claim command, which a second tap on the same row runs.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class QuestScreen extends BaseScreen {

    public static QuestScreen instance;
    private int targetScroll;
    private int scrollPos;
    private int scrollStep;
    private int maxScroll;
    private int selectedIndex;
    private int rowHeight;
    private int dragStartScroll;
    private boolean dragging;
    private int dragStartY;
    private Vector quests;

    public QuestScreen() {
        dragging = false;
        quests = new Vector();
        mainItem = new MenuItem2(Strings.closeLabel(), new ListenerStub());
    }

    private void updateCommand() {
        // Needs a non-empty list, because getSelectedQuest reads quests at selectedIndex.
        optionalItem = (getSelectedQuest().completed ? new MenuItem2(Strings.claimLabel(), new ReturnAction(this)) : null);
    }

    @Override
    public final void animateScroll() {
        if (scrollPos != targetScroll) {
            // Moves a quarter of the remaining gap per frame; a gap of 40 steps 10, then 7.
            scrollStep = targetScroll - scrollPos >> 2;
            scrollPos += scrollStep;
        }
    }

    @Override
    public final void update() {
        super.update();
        final boolean[] inputKey = GameCanvas.inputKey;
        boolean moved = false;
        // Only one key is handled per frame; 8 and 2 wrap through the list, while 4 and 6 are
        // consumed with no effect.
        if (inputKey[8]) {
            inputKey[8] = false;
            if (++selectedIndex == quests.size()) {
                selectedIndex = 0;
            }
            moved = true;
        } else if (inputKey[2]) {
            inputKey[2] = false;
            if (--selectedIndex < 0) {
                selectedIndex = quests.size() - 1;
            }
            moved = true;
        } else if (inputKey[4]) {
            inputKey[4] = false;
        } else if (inputKey[6]) {
            inputKey[6] = false;
        }
        if (moved) {
            updateCommand();
            // Puts the selected row about halfHeight - 3*headerHeight below the top; with
            // rowHeight 65, index 5, halfHeight 160 and headerHeight 20, that is 325 - 100 = 225,
            // which is then clamped to 0..maxScroll.
            if ((targetScroll = rowHeight * selectedIndex - (GameCanvas.halfHeight - headerHeight * 3)) < 0) {
                targetScroll = 0;
            }
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            // jump without easing when the selection wraps to either end
            if (selectedIndex == quests.size() - 1 || selectedIndex == 0) {
                scrollPos = targetScroll;
            }
        }
        if (GameCanvas.onTouch) {
            if (!dragging) {
                dragStartScroll = scrollPos;
                dragging = true;
                // dragStartY records pointerX at the start of the drag, and the click check
                // compares against it.
                dragStartY = GameCanvas.pointerX;
            }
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
            // A release more than 50 px of pointerX from where the drag began is not treated as a
            // tap.
            if (Math.abs(GameCanvas.pointerX - dragStartY) <= 50) {
                final int drag = GameCanvas.xTouch - GameCanvas.yTouch;
                if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - commandBarHeight) && Math.abs(drag) < 10) {
                    // Row under the tap: targetScroll 0, yTouch 150 and headerHeight 20 give
                    // 110/65, which is row 1.
                    final int clicked = (targetScroll + GameCanvas.yTouch - headerHeight * 2) / rowHeight;
                    // A tap on the row already selected runs the claim command if there is one,
                    // otherwise subItem.
                    if (clicked == selectedIndex) {
                        if (optionalItem != null) {
                            optionalItem.action.run();
                        } else if (subItem != null) {
                            subItem.action.run();
                        }
                    }
                    selectedIndex = clicked;
                    if (clicked < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex >= quests.size()) {
                        selectedIndex = quests.size() - 1;
                    }
                    updateCommand();
                }
            }
        }
    }

    @Override
    public final void paint(final q graphics) {
        graphics.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Backdrop.draw(graphics);
        Overlay.draw(graphics);
        for (int i = 0; i <= GameCanvas.wdith; i += 32) {
            graphics.d(Images.groundTile, i, GameCanvas.hieght - 62, 0);
        }
        graphics.u(1407674);
        graphics.l(0, 25, GameCanvas.wdith, headerHeight);
        Fonts.title.drawString(graphics, "NHIỆM VỤ", GameCanvas.wdith / 2, 3, 17);
        Fonts.light.drawString(graphics, "Nhiệm vụ", 10, 28, 0);
        Fonts.light.drawString(graphics, "Hoàn thành", GameCanvas.wdith - 10, 28, 1);
        graphics.w(0, headerHeight + 25);
        graphics.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - headerHeight);
        graphics.w(0, -scrollPos);
        int n = 0;
        for (int j = 0; j < quests.size(); ++j) {
            if (j == selectedIndex) {
                graphics.u(16765440);
                graphics.l(0, n, GameCanvas.wdith, rowHeight);
            }
            // Text, bar and icon are drawn only for rows that pass this visibility test; the
            // highlight above is drawn for the selected row either way.
            if (j * rowHeight + rowHeight > -graphics.s() && rowHeight * j < -graphics.s() + GameCanvas.hieght) {
                final QuestEntry questEntry = (QuestEntry) quests.elementAt(j);
                Fonts.small.drawString(graphics, questEntry.title, 7, n + 10, 0);
                graphics.u(1521982);
                graphics.l(5, n + 26, 102, 17);
                graphics.u(2378093);
                graphics.l(6, n + 27, 100, 15);
                // The bar fill is the percentage in pixels of a 100 px track; 3 of 4 fills 75.
                final int n2 = questEntry.progress * 100 / questEntry.target;
                graphics.u(16767817);
                graphics.l(6, n + 27, n2, 15);
                Fonts.small.drawString(graphics, questEntry.progress + "/" + questEntry.target, 56, n + 26, 2);
                Fonts.small.drawString(graphics, questEntry.description, 7, n + 43, 0);
                graphics.d(questEntry.completed ? completeIcon : incompleteIcon, GameCanvas.wdith - 20, n + 32, 3);
            }
            n += rowHeight;
        }
        super.paint(graphics);
    }

    @Override
    public final void updateFrame() {
        this.animateScroll();
        Overlay.update();
    }

    public final void setQuests(final Vector quests) {
        this.quests = quests;
        rowHeight = 65;
        // Content height minus the space between the two headers and the command bar, plus 10; 6
        // quests with height 320, header 20 and bar 30 give 390 - 250 + 10 = 150.
        if ((maxScroll = quests.size() * rowHeight - (GameCanvas.hieght - (headerHeight * 2 + commandBarHeight)) + 10) < 0) {
            maxScroll = 0;
        }
        // Keeps the old selection when it still fits the new list.
        if (selectedIndex >= quests.size()) {
            selectedIndex = 0;
        }
        updateCommand();
    }

    public final QuestEntry getSelectedQuest() {
        return (QuestEntry) quests.elementAt(selectedIndex);
    }
}
