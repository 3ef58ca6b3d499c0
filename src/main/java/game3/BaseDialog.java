/*
 * Base for dialogs with up to three soft-key commands. Each frame, update polls the input flags
 * and soft keys and runs the action of the matching item. paintDialog draws the items' labels
 * along the bottom edge. Subclasses fill leftItem, centerItem and rightItem; a slot left null is
 * skipped in both update and paint.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public abstract class BaseDialog {
    protected MenuItem leftItem;
    protected MenuItem centerItem;
    protected MenuItem rightItem;

    public void onKeyScroll(int key) {
    }

    public void update() {
        if (GameCanvas.inputKey[5] || BaseScreen.softKeyPressed((byte)2)) {
            // Clearing the flag before running the action makes one press fire it once; if the
            // flag stayed set, the next frame would run it again.
            GameCanvas.inputKey[5] = false;
            if (this.centerItem != null && this.centerItem.action != null) {
                this.centerItem.action.run();
            }
        }

        // Flag 12 and soft key 0 go to the left item, and flag 13 and soft key 1 to the right
        // item.
        if (GameCanvas.inputKey[12] || BaseScreen.softKeyPressed((byte)0)) {
            GameCanvas.inputKey[12] = false;
            if (this.leftItem != null && this.leftItem.action != null) {
                this.leftItem.action.run();
            }
        }

        if (GameCanvas.inputKey[13] || BaseScreen.softKeyPressed((byte)1)) {
            GameCanvas.inputKey[13] = false;
            if (this.rightItem != null && this.rightItem.action != null) {
                this.rightItem.action.run();
            }
        }

    }

    public void paintDialog(Graphics graphics) {
        // Undoes any translation left by the caller so labels use screen coordinates, then resets
        // the clip to the whole screen.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        int margin;
        // All labels sit one font height plus this margin above the bottom edge: 10 pixels on
        // touch screens and 3 otherwise.
        if (GameCanvas.isTouch) {
            margin = 10;
        } else {
            margin = 3;
        }

        if (this.leftItem != null) {
            Fonts.normal.drawString(graphics, this.leftItem.label, 5, GameCanvas.hieght - Fonts.normal.getHeight() - margin, 0);
        }

        if (this.centerItem != null) {
            Fonts.normal.drawString(graphics, this.centerItem.label, GameCanvas.hw, GameCanvas.hieght - Fonts.normal.getHeight() - margin, 2);
        }

        if (this.rightItem != null) {
            // Labels are drawn at x 5, at half the width and at width minus 5, each with its own
            // anchor value.
            Fonts.normal.drawString(graphics, this.rightItem.label, GameCanvas.wdith - 5, GameCanvas.hieght - Fonts.normal.getHeight() - margin, 1);
        }

    }
}
