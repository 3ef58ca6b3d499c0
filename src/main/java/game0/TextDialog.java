/*
 * Single-line text input dialog built on DialogScreen. open sets the prompt, wraps it into lines
 * and binds OK to the center key and Cancel to the left key, while the right key takes the input
 * panel's own command. handleKeys ticks the panel and opens its input on a tap inside its bounds,
 * then lets the base class fire commands. drawMenu paints a frame, the prompt lines, the panel and
 * the command labels, in that order. lines stays null until open runs, so drawMenu needs open
 * called first.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public final class TextDialog extends DialogScreen {
    private String[] lines;
    private Action okAction;
    private Action cancelAction;
    private int bottomPad = 0;
    public MenuPanel list;

    public TextDialog() {
        // Touch screens lift the frame, prompt and field 15 px.
        this.bottomPad = GameCanvas.isTouch ? 15 : 0;
        this.list = new MenuPanel();
        this.list.x = 20;
        // With screenHeight 320, lineHeight 20 and touch, the field sits at y = 320 - 20 - 48 - 15
        // = 237.
        this.list.y = GameCanvas.screenHeight - BaseScreen.lineHeight - 48 - this.bottomPad;
        this.list.width = GameCanvas.screenWidth - 40;
        this.list.height = BaseScreen.lineHeight + 2;
        this.list.focused = true;
        // The right command is captured from the panel once, at construction.
        this.rightCmd = this.list.command;
    }

    @Override
    public final void onScroll(int i) {
        // Scroll amounts reach the panel as key presses; the base onScroll does nothing.
        this.list.keyPressed(i);
        super.onScroll(i);
    }

    @Override
    public final void handleKeys() {
        // The panel is ticked before the tap check and before commands fire.
        this.list.tick();
        if (GameCanvas.isTouch && GameCanvas.onClick) {
            MenuPanel panel = this.list;
            if (GameCanvas.checkClick(panel.x, panel.y, panel.width, panel.height)) {
                this.list.openInput();
            }
        }
        super.handleKeys();
    }

    @Override
    public final void drawMenu(Graphics graphics) {
        // The frame is 69 px tall and starts at screenHeight - 102 - bottomPad, so it moves up
        // with bottomPad.
        BaseScreen.drawFrame(8, GameCanvas.screenHeight - 102 - this.bottomPad, GameCanvas.screenWidth - 16, 69, graphics);
        // Centers the text block on screenHeight - 85: 4 lines of 12 px start 24 px higher.
        int y = GameCanvas.screenHeight - 85 - (this.lines.length >> 1) * Fonts.defaultFont.getHeight();
        for (int i = 0; i < this.lines.length; ++i) {
            // bottomPad is subtracted from each line's y, matching the lifted frame; an odd line
            // count sits half a line off center because the shift rounds down.
            Fonts.defaultFont.drawString(graphics, this.lines[i], GameCanvas.halfWidth, y - this.bottomPad, Fonts.CENTER);
            y += Fonts.defaultFont.getHeight();
        }

        this.list.paint(graphics);
        // Drawn last, after the panel, so the labels stay on top; the base call also resets
        // translation and clip.
        super.drawMenu(graphics);
    }

    public final void open(String text, Action okAction, Action cancelAction, int scroll) {
        // The field is emptied on every open, so a caller that wants a preset value must set it
        // after calling open.
        this.list.setText("");
        this.list.setInputType(scroll);
        // Wrap width matches the list width, screenWidth - 40.
        this.lines = Fonts.defaultFont.splitLines(text, GameCanvas.screenWidth - 40);
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        // Both commands are rebuilt on every open; a null action leaves its key as a no-op through
        // the checks in DialogScreen.handleKeys.
        this.leftCmd = new MenuItem2(Strings.cancelLabel(), this.cancelAction);
        this.centerCmd = new MenuItem2("OK", this.okAction);
    }
}
