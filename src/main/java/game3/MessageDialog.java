/*
 * Input dialog with a framed block of wrapped text above a ChatBox text field. Cancel is on the
 * left soft key, OK in the center, and the field's own command item on the right. showMessage must
 * run before the first paint, because paintDialog reads the lines it fills. update lets the field
 * handle keys and taps before the base class checks the soft keys.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends BaseDialog {
    private String[] lines;
    private Action okAction;
    private Action cancelAction;
    private int isTouch = 0;
    public ChatBox closeButton;

    public MessageDialog() {
        // On touch screens the frame, text and field move up 15 pixels, matching the larger bottom
        // margin for labels.
        this.isTouch = GameCanvas.isTouch ? 15 : 0;
        closeButton = new ChatBox();
        this.closeButton.x = 20;
        // Places the field just above the soft-key row, inset 20 pixels from each side.
        this.closeButton.y = GameCanvas.hieght - BaseScreen.itemHeight - 48 - this.isTouch;
        this.closeButton.width = GameCanvas.wdith - 40;
        this.closeButton.height = BaseScreen.itemHeight + 2;
        this.closeButton.focused = true;
        // The right soft key runs the field's own command item instead of a dialog item.
        this.rightItem = this.closeButton.commandItem;
    }

    @Override
    public final void onKeyScroll(int key) {
        this.closeButton.onKey(key);
        super.onKeyScroll(key);
    }

    @Override
    public final void update() {
        closeButton.update();
        // A tap inside the field's rectangle counts as a click on it.
        if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.closeButton.x, this.closeButton.y, this.closeButton.width, this.closeButton.height)) {
            this.closeButton.click();
        }

        super.update();
    }

    @Override
    public final void paintDialog(Graphics graphics) {
        BaseScreen.drawFrame(8, GameCanvas.hieght - 102 - this.isTouch, GameCanvas.wdith - 16, 69, graphics);
        // Starts half the lines' total height above a fixed baseline so the text is centered; for
        // example, 4 lines of a 12-pixel font start 24 pixels above height minus 85.
        int lineY = GameCanvas.hieght - 85 - (this.lines.length >> 1) * Fonts.normal.getHeight();

        for (int index = 0; index < this.lines.length; ++index) {
            Fonts.normal.drawString(graphics, this.lines[index], GameCanvas.hw, lineY - this.isTouch, 2);
            lineY += Fonts.normal.getHeight();
        }

        this.closeButton.paint(graphics);
        super.paintDialog(graphics);
    }

    public final void showMessage(String text, Action okAction, Action cancelAction, int inputType) {
        // Clears the previous entry and sets the input type, then wraps the prompt to the field's
        // width.
        closeButton.setText("");
        this.closeButton.setInputType(inputType);
        this.lines = Fonts.normal.splitLines(text, GameCanvas.wdith - 40);
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        // The left and center items are rebuilt on each call so they bind to the new actions.
        this.leftItem = new MenuItem(Strings.cancelLabel(), this.cancelAction);
        this.centerItem = new MenuItem("OK", this.okAction);
    }
}
