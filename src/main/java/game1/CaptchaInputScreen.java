/*
 * Captcha entry screen that shows the server's captcha image at the top, a framed, wrapped prompt
 * near the bottom and a text field below it. show must run before the first paint, since paint
 * reads the wrapped lines it builds; show also wires the cancel and OK commands to the given
 * actions. update forwards input to the field and, on touch devices, activates the field when it
 * is tapped.
 */
package game1;

import javax.microedition.lcdui.Graphics;

/**
 * Màn hình nhập CAPTCHA
 */
public final class CaptchaInputScreen extends MenuBase {
    public ButtonPanel inputField;
    private String[] options;
    private int touchOffset = 0;
    private Action yesAction;
    private Action noAction;

    public CaptchaInputScreen() {
        // On touch screens the field, frame and prompt near the bottom are all raised by 15
        // pixels.
        this.touchOffset = GameCanvas.isTouch ? 15 : 0;
        this.inputField = new ButtonPanel();
        this.inputField.x = 20;
        this.inputField.y = GameCanvas.hieght - BaseScreen.barHeight - 48 - this.touchOffset;
        this.inputField.width = GameCanvas.wdith - 40;
        this.inputField.height = BaseScreen.barHeight + 2;
        this.inputField.focused = true;
        this.rightCmd = this.inputField.command;
    }

    @Override
    public final void onScroll(int deltaY) {
        this.inputField.onScroll(deltaY);
        super.onScroll(deltaY);
    }

    @Override
    public final void update() {
        this.inputField.update();
        if (GameCanvas.isTouch && GameCanvas.onClick
                && GameCanvas.checkClick(this.inputField.x, this.inputField.y,
                        this.inputField.width, this.inputField.height)) {
            this.inputField.activate();
        }
        super.update();
    }

    @Override
    public final void paint(Graphics graphics) {
        if (Captcha.getCaptchaImage() != null) {
            // Centers the image horizontally and draws it 20 pixels from the top.
            int offsetX = (GameCanvas.wdith - Captcha.getCaptchaImage().getWidth()) / 2;
            graphics.drawImage(Captcha.getCaptchaImage(), offsetX, 20, Graphics.u | Graphics.s);
        }

        BaseScreen.drawFrame(8, GameCanvas.hieght - 102 - this.touchOffset, 
            GameCanvas.wdith - 16, 69, graphics);

        // Shifts the first line up by half the line count so the block sits around the frame. With
        // 3 lines of height 12, the first line starts at hieght - 85 - 12, raised further by
        // touchOffset.
        int textY = GameCanvas.hieght - 85 - (this.options.length >> 1) * FontSet.defaultFont.getHeight();

        for (int i = 0; i < this.options.length; i++) {
            FontSet.defaultFont.drawString(graphics, this.options[i], GameCanvas.hw, 
                textY - this.touchOffset, 2);
            textY += FontSet.defaultFont.getHeight();
        }

        this.inputField.paint(graphics);
        super.paint(graphics);
    }

    public final void show(String message, Action yesAction, Action noAction, int inputType) {
        this.inputField.setText("");
        this.inputField.setInputMode(inputType);
        this.options = FontSet.defaultFont.wrap(message, GameCanvas.wdith - 40);
        this.yesAction = yesAction;
        this.noAction = noAction;
        this.leftCmd = new MenuItem(Strings.cancelText(), this.noAction);
        this.okCmd = new MenuItem("OK", this.yesAction);
    }
}
