/*
 * A text-entry screen with a wrapped prompt in a frame near the bottom, one TextInput, and cancel
 * and OK commands bound to callbacks. It also draws the loaded captcha image, if any, centred at
 * the top. show must run before the first paint, since paint reads the labels that show sets; show
 * also empties the field each time.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public final class InputDialogScreen extends BaseScreen2 {
	private String[] labels;
	private Callback onOkCommand;
	private Callback onCancelCommand;
	private int bottomOffset = 0;
	public TextInput inputField;

	public InputDialogScreen() {
		// Touch screens lift the layout 15 pixels; example: height 320, barHeight 20 and touch
		// give a field y of 320 − 20 − 48 − 15 = 237.
		this.bottomOffset = GameCanvas.isTouch ? 15 : 0;
		this.inputField = new TextInput();
		this.inputField.x = 20;
		this.inputField.y = (GameCanvas.hieght - BaseScreen.barHeight) - 48 - this.bottomOffset;
		this.inputField.width = GameCanvas.wdith - 40;
		this.inputField.height = BaseScreen.barHeight + 2;
		this.inputField.focusable = true;
		this.middleCommand = this.inputField.actionMenu;
	}

	@Override
	public final void scroll(int delta) {
		this.inputField.scroll(delta);
		super.scroll(delta);
	}

	@Override
	public final void handleInput() {
		this.inputField.update();
		if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.inputField.x, this.inputField.y, this.inputField.width, this.inputField.height)) {
			this.inputField.activate();
		}
		super.handleInput();
	}

	@Override
	public final void paint(Graphics g) {
		if (CaptchaHandler.getCaptchaImage() != null) {
			int captchaX = (GameCanvas.wdith - CaptchaHandler.getCaptchaImage().getWidth()) / 2;
			g.drawImage(CaptchaHandler.getCaptchaImage(), captchaX, 20, Graphics.u | Graphics.s);
		}
		BaseScreen.drawFrame(8, (GameCanvas.hieght - 102) - this.bottomOffset, GameCanvas.wdith - 16, 69, g);
		// The prompt starts half its line count above height − 85; example: 3 lines of height 12
		// without touch start at 320 − 85 − 12 = 223.
		int startY = ((GameCanvas.hieght - 85) - ((this.labels.length >> 1) * TextRenderer.defaultFont.getLineHeight())) - this.bottomOffset;
		for (int i = 0; i < this.labels.length; i++) {
			TextRenderer.defaultFont.drawText(g, this.labels[i], GameCanvas.hw, startY, 2);
			startY += TextRenderer.defaultFont.getLineHeight();
		}
		this.inputField.paint(g);
		super.paint(g);
	}

	public final void show(String message, Callback onOk, Callback onCancel, int inputType) {
		this.inputField.setText("");
		this.inputField.setType(inputType);
		this.labels = TextRenderer.defaultFont.wrap(message, GameCanvas.wdith - 40);
		this.onOkCommand = onOk;
		this.onCancelCommand = onCancel;
		this.leftCommand = new MenuItem2(Strings.cancel(), this.onCancelCommand);
		this.rightCommand = new MenuItem2("OK", this.onOkCommand);
	}
}
