/*
 * Modal input box. open sets the message, the text mode and the OK and cancel actions; update
 * feeds keys and taps to the embedded ButtonPanel before the base class handles soft keys; paint
 * draws a framed, wrapped message above the panel. open must run before the first paint, since
 * lines starts null.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends MenuBase {
	private String[] lines;
	private Action confirmAction;
	private Action cancelAction;
	private int bottomOffset = 0;
	public ButtonPanel menu;

	public MessageBox() {
		super();
		bottomOffset = GameCanvas.isTouch ? 15 : 0;
		menu = new ButtonPanel();
		menu.x = 20;
		menu.y = GameCanvas.hieght - BaseScreen.barHeight - 48 - bottomOffset;
		menu.width = GameCanvas.wdith - 40;
		menu.height = BaseScreen.barHeight + 2;
		menu.active = true;
		// Copies the panel's rightCmd reference once, so if the panel later replaces it this box
		// keeps the old one.
		rightCmd = menu.rightCmd;
	}

	@Override
	public void onScroll(int key) {
		menu.onKey(key);
		super.onScroll(key);
	}

	@Override
	public void update() {
		menu.update();
		if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(menu.x, menu.y, menu.width, menu.height)) {
			menu.onTouch();
		}

		super.update();
	}

	@Override
	public void paint(Graphics g) {
		BaseScreen.drawFrame(8, GameCanvas.hieght - 102 - bottomOffset, GameCanvas.wdith - 16, 69, g);
		// Centers the block of lines: with 3 lines of height 12, 3 >> 1 is 1 and drawing starts at
		// hieght - 97.
		int lineY = GameCanvas.hieght - 85 - (lines.length >> 1) * FontSet.normal.getHeight();

		for (int i = 0; i < lines.length; ++i) {
			FontSet.normal.drawString(g, lines[i], GameCanvas.hw, lineY - bottomOffset, 2);
			lineY += FontSet.normal.getHeight();
		}

		menu.paint(g);
		super.paint(g);
	}

	public void open(String message, Action confirm, Action cancel, int mode) {
		menu.setText("");
		menu.setMode(mode);
		lines = FontSet.normal.splitLines(message, GameCanvas.wdith - 40);
		confirmAction = confirm;
		cancelAction = cancel;
		// New command items are built on each call, so an earlier box's actions never stay
		// attached.
		leftCmd = new MenuItem(Strings.cancelLabel(), cancelAction);
		okCmd = new MenuItem("OK", confirmAction);
	}
}
