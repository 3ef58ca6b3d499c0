/*
 * Text-input dialog: a framed message above a MenuPanel input box, with Cancel on the left soft
 * key, OK in the center and the panel's own command on the right. show must run before the first
 * paint, because paint reads lines, which only show sets. update forwards to the panel, routes
 * touches inside the box to it, then lets CommandScreen dispatch the soft keys.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends CommandScreen {

	private String[] lines;
	private Action okAction;
	private Action cancelAction;
	private int touchOffset = 0;
	public MenuPanel panel;

	public DialogScreen() {
		// On touch devices the frame, the text and the box all sit 15 pixels higher.
		this.touchOffset = GameCanvas.isTouch ? 15 : 0;
		this.panel = new MenuPanel();
		this.panel.x = 20;
		this.panel.y = GameCanvas.hieght - BaseScreen.inputBoxHeight - 48 - this.touchOffset;
		this.panel.width = GameCanvas.wdith - 40;
		this.panel.height = BaseScreen.inputBoxHeight + 2;
		this.panel.active = true;
		this.rightCommand = this.panel.panelCommand;
	}

	@Override
	public final void keyPressed(int keyCode) {
		this.panel.keyPressed(keyCode);
		super.keyPressed(keyCode);
	}

	@Override
	public final void update() {
		this.panel.update();
		if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(
				this.panel.x, this.panel.y, this.panel.width, this.panel.height)) {
			this.panel.onTouch();
		}
		super.update();
	}

	@Override
	public final void paint(Graphics g) {
		BaseScreen.paintFrame(8, GameCanvas.hieght - 102 - this.touchOffset, GameCanvas.wdith - 16, 69, g);
		// Starts higher by half the line count times the line height, so the text block centres
		// near height minus 85; for example, 4 lines of 12 px start 24 px above it.
		int y = GameCanvas.hieght - 85 - (this.lines.length >> 1) * Fonts.defaultFont.getHeight();
		for (int i = 0; i < this.lines.length; i++) {
			Fonts.defaultFont.drawString(g, this.lines[i], GameCanvas.hw, y - this.touchOffset, 2);
			y += Fonts.defaultFont.getHeight();
		}
		this.panel.paint(g);
		super.paint(g);
	}

	public final void show(String message, Action okAction, Action cancelAction, int inputMode) {
		// Clears old input and rebuilds both commands on each call, so a reused dialog doesn't
		// keep the previous callbacks.
		this.panel.setText("");
		this.panel.setInputMode(inputMode);
		// Wraps to the screen width minus 40, the same width as the input box.
		this.lines = Fonts.defaultFont.splitLines(message, GameCanvas.wdith - 40);
		this.okAction = okAction;
		this.cancelAction = cancelAction;
		this.leftCommand = new MenuCommand(Strings.cancelLabel(), this.cancelAction);
		this.centerCommand = new MenuCommand("OK", this.okAction);
	}
}
