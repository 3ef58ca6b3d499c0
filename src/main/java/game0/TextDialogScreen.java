/*
 * Wraps a message to the screen width minus 50 and draws it centred in a frame near the bottom of
 * the screen, under the commands drawn by the base class. setMessage must run before drawMenu.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public final class TextDialogScreen extends DialogScreen {

    private String[] lines;

    @Override
    public final void drawMenu(Graphics g) {
        int dy;

        // Undoes any translation so the coordinates below are screen-absolute.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if(GameCanvas.screenHeight < 200 ){
            dy = 10;
        } else {
            dy = 0;
        }
        // Each line beyond three raises the frame top by 8 and adds 16 to its height. Five lines
        // give k 16, a top of screenHeight-128 and a height of 101.
        int k = this.lines.length > 3 ? (this.lines.length - 3) << 3 : 0;

        BaseScreen.drawFrame(8, (GameCanvas.screenHeight - 112) - k, GameCanvas.screenWidth - 16, (k << 1) + 69, g);
        k = (GameCanvas.screenHeight - 70) - ((this.lines.length * Fonts.normal.getHeight()) >> 1);
        for (int i = 0; i < this.lines.length; i++) {
            Fonts.normal.drawString(g, this.lines[i], GameCanvas.halfWidth, (k + dy) - 10, Fonts.CENTER);
            k += Fonts.normal.getHeight();
        }
        super.drawMenu(g);
    }

    public final void setMessage(String text, MenuItem2 left, MenuItem2 center, MenuItem2 right) {
        this.lines = Fonts.normal.splitLines(text, GameCanvas.screenWidth - 50);
        this.leftCmd = left;
        this.centerCmd = center;
        this.rightCmd = right;
    }
}
