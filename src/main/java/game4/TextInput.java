/*
 * Text-entry dialog: show loads the prompt and OK/cancel callbacks, handleInput feeds the
 * ActionBar before the inherited soft keys, and paint draws a panel with the wrapped prompt, the
 * field and captions. show must run before paint, which reads the prompt lines.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public final class TextInput extends DialogScreen {
	private String[] lines;
	private Callback onOk;
	private Callback onCancel;
	private int bottomPad = 0;
	public ActionBar textPanel;

	public TextInput() {
		// Layout is fixed here from the screen size at construction; touch screens get 15 extra
		// pixels of bottom padding.
		this.bottomPad = GameCanvas.isTouch ? 15 : 0;
		this.textPanel = new ActionBar();
		this.textPanel.x = 20;
		this.textPanel.y = GameCanvas.hieght - BaseScreen.lineHeight - 48 - this.bottomPad;
		this.textPanel.width = GameCanvas.wdith - 40;
		this.textPanel.height = BaseScreen.lineHeight + 2;
		this.textPanel.active = true;
		// The middle soft key runs the field's clear command.
		this.middleCommand = this.textPanel.clearCommand;
	}

	@Override
	public final void scroll(final int key) {
		this.textPanel.handleKey(key);
		super.scroll(key);
	}

	@Override
	public final void handleInput() {
		this.textPanel.update();
		// A touch inside the field's bounds is passed to the field before the soft keys are
		// handled.
		if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.textPanel.x, this.textPanel.y,
				this.textPanel.width, this.textPanel.height)) {
			this.textPanel.tap();
		}
		super.handleInput();
	}

	@Override
	public final void paint(final Graphics g) {
		BaseScreen.drawPanel(8, GameCanvas.hieght - 102 - this.bottomPad, GameCanvas.wdith - 16, 69, g);
		// Centres the prompt around y = height - 85: three 14-pixel lines start one line higher,
		// at height - 99, less bottomPad.
		int lineY = GameCanvas.hieght - 85 - (this.lines.length >> 1) * TextRenderer.normal.getHeight();
		for (int i = 0; i < this.lines.length; ++i) {
			TextRenderer.normal.drawString(g, this.lines[i], GameCanvas.hw, lineY - this.bottomPad, 2);
			lineY += TextRenderer.normal.getHeight();
		}
		this.textPanel.paint(g);
		super.paint(g);
	}

	public final void show(final String text, final Callback onOk, final Callback onCancel, final int mode) {
		// Each show starts with an empty field, so earlier text is dropped.
		this.textPanel.setText("");
		this.textPanel.setMode(mode);
		this.lines = TextRenderer.normal.splitLines(text, GameCanvas.wdith - 40);
		this.onOk = onOk;
		this.onCancel = onCancel;
		// Commands are rebuilt on every call: left cancels, right confirms.
		this.leftCommand = new MenuItem2(Strings.cancelLabel(), this.onCancel);
		this.rightCommand = new MenuItem2("OK", this.onOk);
	}
}
