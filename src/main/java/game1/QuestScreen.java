/*
 * Shows the quest list as scrolling rows, each with a title, progress bar, description and done
 * mark; the highlighted quest is chosen by keys or taps. setTasks installs the list and the scroll
 * limit and must come first, with at least one quest, because updateButton reads the selected
 * quest. update moves the selection or the scroll target, tick eases scroll toward targetScroll
 * through animate, and paint draws at scroll. While the selected quest is completed, the right
 * soft key offers the go action.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen extends BaseScreen {
    private int targetScroll;
    private int scroll;
    private int scrollStep;
    private int maxScroll;
    private int selected;
    private int rowHeight;
    private int dragStartScroll = 0;
    private boolean dragging = false;
    private int dragStartY;
    private Vector tasks = new Vector();
    public static QuestScreen instance;
    public QuestScreen() {
        this.leftItem = new MenuItem(Strings.getBackLabel(), new BackAction());
    }

    /**
     * Called after every selection change, so the right key exists only while the selected quest
     * is completed.
     */
    private void updateButton() {
        this.rightItem = (this.currentTask().completed ?
            new MenuItem(Strings.getGoLabel(), new QuestSwitchAction(this)) : null);
    }

    @Override
    public final void animate() {
        int current = scroll;
        int target = targetScroll;

        if (current != target) {
            // Moves a quarter of the gap each frame, snapping to the target once the step rounds
            // to 0.
            scroll = current + (scrollStep = target - current >> 2);
            // The shift rounds down, so a positive gap below 4 snaps at once, while a negative gap
            // keeps stepping by -1 each frame until it is reached.
            if (scrollStep == 0) {
                scroll = target;
            }
        }
    }

   
    @Override
    public final void update() {
        int i, j, m;
        super.update();
        boolean[] flag = GameCanvas.inputKey;
        boolean moved = false;
        // Flag 8 moves to the next quest and flag 2 to the previous one, both wrapping; flags 4
        // and 6 are only cleared.
        if (flag[8]) {
            flag[8] = false;
            selected++;
            if (selected == tasks.size()) {
                selected = 0;
            }
            moved = true;
        } else if (flag[2]) {
            flag[2] = false;
            selected--;
            if (selected < 0) {
                selected = tasks.size() - 1;
            }
            moved = true;
        } else if (flag[4]) {
            flag[4] = false;
        } else if (flag[6]) {
            flag[6] = false;
        }
        if (moved) {
            updateButton();
            // Places the selected row a screen height, minus three title heights, below the top of
            // the view, limited to 0..maxScroll. At the first or last quest, as after a wrap,
            // scroll jumps straight there instead of easing.
            targetScroll = rowHeight * selected - (GameCanvas.viewHeight  - titleHeight * 3);
            if (targetScroll < 0) {
                targetScroll = 0;
            }
            i = targetScroll;
            j = maxScroll;
            if (i > j) {
                targetScroll = j;
            }
            if (selected == tasks.size() - 1 || selected == 0) {
                scroll = targetScroll;
            }
        }
        // A drag adds the difference of xTouch and yTouch to the scroll captured when it began,
        // kept within 0..maxScroll. pointerX is saved too, so a long movement is not taken as a
        // tap.
        if (GameCanvas.onTouch) {
            if(!dragging) {
                dragStartScroll = scroll;
                dragging = true;
                dragStartY = GameCanvas.pointerX;
            }
            i = targetScroll = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            j = maxScroll;
            if (i > j) {
                targetScroll = j;
            }
            if(targetScroll < 0) {
                targetScroll = 0;
            }
        }
        if(GameCanvas.onClick) {
            dragging = false;
            // A release counts as a tap only if pointerX moved at most 50 since the drag began,
            // xTouch and yTouch differ by less than 10, and the point lies above the soft keys.
            if(Math.abs(GameCanvas.pointerX - dragStartY) <= 50) {
                m = GameCanvas.xTouch - GameCanvas.yTouch;

                if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght  - softKeyHeight) && Math.abs(
                    m) < 10) {
                    // Finds the row under the tap: with targetScroll 100 and the tap 60 px below
                    // twice the title height, (100+60)/65 gives row 2. Tapping the selected row
                    // runs the right key's action, or the centre key's when there is no right key.
                    m = (targetScroll + GameCanvas.yTouch - titleHeight * 2) / rowHeight;
                    if (m == selected) {
                        MenuItem item;
                        if (rightItem == null) {
                            if ((item = centerItem) != null) {
                                item.action.run();
                            }
                        } else {
                            rightItem.action.run();
                        }
                    }
                    selected = m;
                    if (selected < 0) {
                        selected = 0;
                    }
                    if (selected >= tasks.size()) {
                        selected = tasks.size() - 1;
                    }
                    updateButton();
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        int rowY = 0;
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        BackgroundDrawer.draw(g);
        Background.draw(g);


        int tileX;
        // Draws ground tiles every 32 px along a strip 62 px above the bottom.
        for (tileX = 0; tileX <= GameCanvas.wdith; tileX += 32) {
            g.drawImage(CharacterSelectScreen.mapTile, tileX, GameCanvas.hieght - 62, 0);
        }

        g.setColor(1407674);
        g.fillRect(0, 25, GameCanvas.wdith, titleHeight);
        FontSet.titleFont.drawText(g, "NHIỆM VỤ", GameCanvas.wdith / 2, 3, 17);
        FontSet.normalFont.drawText(g, "Nhiệm vụ", 10, 28, 0);
        FontSet.normalFont.drawText(g, "Hoàn thành", GameCanvas.wdith - 10, 28, 1);
        // Rows are drawn below the header, clipped to the area above the soft keys and shifted up
        // by scroll.
        g.translate(0, titleHeight + 25);

        g.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght  - 46 - titleHeight);
        g.translate(0, -this.scroll);

        for (int index = 0; index < this.tasks.size(); ++index) {
            int rowBottom;
            // The highlight is filled for the selected row even when the row itself is culled.
            if (index == this.selected) {
                g.setColor(16765440);
                g.fillRect(0, rowY, GameCanvas.wdith, this.rowHeight);
            }
            rowBottom = index * this.rowHeight + this.rowHeight;
            // only rows inside the visible area are drawn
            if (rowBottom > -g.getTranslateY() && this.rowHeight * index < -g.getTranslateY() + GameCanvas.hieght ) {
                Quest quest = (Quest)this.tasks.elementAt(index);
                FontSet.tinyFont.drawText(g, quest.title, 7, rowY + 10, 0);
                g.setColor(1521982);
                g.fillRect(5, rowY + 26, 102, 17);
                g.setColor(2378093);
                g.fillRect(6, rowY + 27, 100, 15);
                // The bar is 100 px at full progress, so 3 of 4 gives 75.
                int barWidth = quest.progress * 100 / quest.target;
                g.setColor(16767817);
                g.fillRect(6, rowY + 27, barWidth, 15);
                FontSet.tinyFont.drawText(g, "" + quest.progress + "/" + quest.target, 56, rowY + 26, 2);
                FontSet.tinyFont.drawText(g, quest.description, 7, rowY + 43, 0);
                g.drawImage(quest.completed ? BaseScreen.doneIcon : BaseScreen.notDoneIcon, GameCanvas.wdith - 20, rowY + 32, 3);
            }

            rowY += this.rowHeight;
        }

        super.paint(g);
    }

    @Override
    public final void tick() {
        this.animate();
        Background.update();
    }

    /**
     * Rows are 65 px. maxScroll is the list height minus the space between the headers and the
     * soft keys, plus 10, and never below 0. Ten quests with 400 px of space give 650 - 400 + 10 =
     * 260. selected is kept, so it must still index the new list.
     */
    public final void setTasks(Vector newTasks) {
        this.tasks = newTasks;
        this.rowHeight = 65;
        this.maxScroll = newTasks.size() * this.rowHeight - (GameCanvas.hieght - (titleHeight << 1) - softKeyHeight) + 10;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        this.updateButton();
    }

    public final Quest currentTask() {
        return (Quest)this.tasks.elementAt(this.selected);
    }
}
