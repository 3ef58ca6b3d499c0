/*
 * Base for overlay dialogs with up to three soft-key commands: left, center and right. handleKeys
 * polls the shared GameCanvas.inputKey flags and soft-key taps, consumes each press and runs the
 * bound command's action, while drawMenu paints the command labels along the bottom edge.
 * Subclasses override onScroll, handleKeys and drawMenu and call super to keep this behavior.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public abstract class DialogScreen {
    protected MenuItem2 leftCmd;
    protected MenuItem2 centerCmd;
    protected MenuItem2 rightCmd;

    public void onScroll(int amount) {
    }

    public void handleKeys() {
        // Key 5 or soft key 2 fires the center command; the flag is cleared before the action
        // runs, so this press is not handled again on the next poll.
        if (GameCanvas.inputKey[5] || BaseScreen.softKeyTapped((byte) 2)) {
            GameCanvas.inputKey[5] = false;
            // A missing command or one with a null action makes the press a no-op, but the key is
            // still consumed.
            if (this.centerCmd != null && this.centerCmd.action != null) {
                this.centerCmd.action.run();
            }
        }

        if (GameCanvas.inputKey[12] || BaseScreen.softKeyTapped((byte) 0)) {
            GameCanvas.inputKey[12] = false;
            if (this.leftCmd != null && this.leftCmd.action != null) {
                this.leftCmd.action.run();
            }
        }

        if (GameCanvas.inputKey[13] || BaseScreen.softKeyTapped((byte) 1)) {
            GameCanvas.inputKey[13] = false;
            if (this.rightCmd != null && this.rightCmd.action != null) {
                this.rightCmd.action.run();
            }
        }

    }

    public void drawMenu(Graphics graphics) {
        // Undoes any translation and widens the clip to the whole screen, so the labels land at
        // screen coordinates whatever earlier drawing left behind.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Touch screens lift the labels higher: with screenHeight 320 and a 12 px font, y is 298
        // on touch and 305 otherwise.
        int margin = GameCanvas.isTouch ? 10 : 3;
        if (this.leftCmd != null) {
            Fonts.defaultFont.drawString(graphics, this.leftCmd.label, 5, GameCanvas.screenHeight - Fonts.defaultFont.getHeight() - margin, Fonts.LEFT);
        }

        if (this.centerCmd != null) {
            Fonts.defaultFont.drawString(graphics, this.centerCmd.label, GameCanvas.halfWidth, GameCanvas.screenHeight - Fonts.defaultFont.getHeight() - margin, Fonts.CENTER);
        }

        if (this.rightCmd != null) {
            Fonts.defaultFont.drawString(graphics, this.rightCmd.label, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - Fonts.defaultFont.getHeight() - margin, Fonts.RIGHT);
        }

    }
}
