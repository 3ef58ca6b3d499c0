/*
 * A soft-key popup with one text field and a wrapped prompt, used for the captcha and, through
 * GameCanvas.fromInput, for other prompts. showInput must run before the first paint, because it
 * sets the prompt lines and the cancel and OK commands. The right command comes from the field
 * itself. Keys and taps go to the field first and then to SoftKeyMenu.
 */
package game2;

import javax.microedition.lcdui.q;

public final class InputDialog extends SoftKeyMenu {
    private String[] options;
    private int offsetY = 0;
    public ActionBar inputField;
    private Action onCancel;
    private Action onConfirm;

    public InputDialog() {
        // On touch screens the field, frame and prompt are lifted by 15 pixels.
        this.offsetY = GameCanvas.isTouch ? 15 : 0;
        this.inputField = new ActionBar();
        this.inputField.x = 20;
        // The field sits 48 pixels plus the offset above one text line from the bottom: hieght
        // 320, lineHeight 20 and touch give y 237.
        this.inputField.y = ((GameCanvas.hieght - GameScreen.lineHeight) - 48) - this.offsetY;
        this.inputField.width = GameCanvas.wdith - 40;
        this.inputField.height = GameScreen.lineHeight + 2;
        this.inputField.focused = true;
        this.rightCommand = this.inputField.softCommand;
    }

    @Override
    public final void keyPressed(int commandId) {
        this.inputField.keyPressed(commandId);
        super.keyPressed(commandId);
    }

    @Override
    public final void handleInput() {
        this.inputField.update();
        if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.inputField.x, this.inputField.y, this.inputField.width, this.inputField.height)) {
            this.inputField.onTap();
        }
        super.handleInput();
    }

   @Override
   public final void paint(q g) {
    // Draws the captcha image whenever CaptchaManager holds one, whatever prompt this dialog is
    // showing. Its x is half of what GameCanvas.wdith leaves after m().
    if (CaptchaManager.getCaptchaImage() != null) {
            int imgX = (GameCanvas.wdith - CaptchaManager.getCaptchaImage().m()) / 2;
            int imgY = 20; // Vị trí Y của ảnh
            g.d(CaptchaManager.getCaptchaImage(), imgX, imgY, q.u | q.s);
        }

        GameScreen.paintFrame(8, (GameCanvas.hieght - 102) - this.offsetY, GameCanvas.wdith - 16, 69, g);
    // Prompt lines start one font line higher for each pair of lines: three lines start one line
    // above hieght - 85.
    int currentY = (GameCanvas.hieght - 85) - ((this.options.length >> 1) * Fonts.defaultFont.getHeight());
        int i = 0;
        while (i < this.options.length) {
                       Fonts.defaultFont.drawString(g, this.options[i], GameCanvas.hw, currentY - this.offsetY, 2);
            currentY += Fonts.defaultFont.getHeight();
            i++;
        } 
        this.inputField.paint(g);
        super.paint(g);
    }
    
  

    /**
     * Clears the field on every call and wraps the text to the field's width, wdith - 40.
     */
    public final void showInput(String text, Action submitAction, Action cancelAction, int inputType) {
        this.inputField.setText("");
        this.inputField.setInputMode(inputType);
        this.options = Fonts.defaultFont.splitLines(text, GameCanvas.wdith - 40);
        this.onConfirm = submitAction;
        this.onCancel = cancelAction;
        this.leftCommand = new MenuItem(Strings.cancelLabel(), this.onCancel);
        this.centerCommand = new MenuItem("OK", this.onConfirm);
    }
}
