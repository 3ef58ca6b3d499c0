package app.ui;

import app.widgets.ButtonGroup;
import app.widgets.ButtonListener;

/**
 * The host's menu button: a header that opens a row of one button per MIDlet. GameInputHandler
 * presses, drags and releases it.
 */
public class MenuButton extends ButtonGroup {
    public MenuButton(float x, float y, int width, int height, int count, String headerImage, ButtonListener onSelect) {
        super(x, y, width, height, count, headerImage, onSelect);
        // The button can be dragged to another place on the screen.
        enable();
    }

    public boolean contains(int x, int y) {
        return containsTouch(x, y);
    }

    /**
     * A tap: toggles the row and presses the MIDlet button under the point.
     */
    public void release(int x, int y) {
        touchUp(x, y);
    }

    /**
     * Ends the press begun by press(), clicked or not.
     */
    public void reset() {
        pressed = false;
    }

    public boolean canDrag() {
        return getEnabled();
    }

    public void drag(int x, int y) {
        dragTo(x, y);
    }
}
