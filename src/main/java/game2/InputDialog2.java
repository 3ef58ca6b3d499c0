package game2;

import javax.microedition.lcdui.q;

public final class InputDialog2 extends SoftKeyMenu {

	private String[] lines; // word-wrapped message lines
	private Action yesAction; // action of the center "OK" command
	private Action noAction; // action of the left command
	private int bottomOffset = 0; // vertical offset based on touch mode
	public TouchPanel input; // text entry panel for user input

	/**
	 * Touch screens lift the frame and the text field by 15 px.
	 */
	public InputDialog2() {
		bottomOffset = GameCanvas.isTouch ? 15 : 0;
		input = new TouchPanel();
		input.x = 20;
		input.y = GameCanvas.hieght - GameScreen.lineHeight - 48 - bottomOffset;
		input.width = GameCanvas.wdith - 40;
		input.height = GameScreen.lineHeight + 2;
		input.scrollable= true;
		// The right soft key reuses the text panel's own command.
		rightCommand = input.command;
	}

	@Override
	public final void keyPressed(int k) {
		// The text panel sees each key before the soft-key handling.
		input.keyPressed(k);
		super.keyPressed(k);
	}

	@Override
	public final void handleInput() {
		input.update();
		if (GameCanvas.isTouch && GameCanvas.onClick) {
			if (GameCanvas.checkClick(input.x, input.y, input.width,
					input.height))
				input.onTap();
		}
		super.handleInput();
	}

	@Override
	public final void paint(q g) {
		GameScreen.drawFrame(8, GameCanvas.hieght - 66 - 36 - bottomOffset,
				GameCanvas.wdith - 16, 69, g);
		// lines is set only by show(), so show() must run before paint(). The block is centred on
		// height-85. For example, 3 lines of 12 px start at height-97.
		int y = GameCanvas.hieght - 85 - (lines.length >> 1)
				* Fonts.font.getHeight();
		for (int i = 0; i < lines.length; i++) {
			Fonts.font.drawString(g, lines[i], GameCanvas.hw,
					y - bottomOffset, 2);
			y += Fonts.font.getHeight();
		}

		input.paint(g);
		super.paint(g);
	}

	/**
	 * Shows the dialog with a specific prompt, confirm action, cancel action,
	 * and specified input type.
	 */
	public final void show(String str, Action yes, Action no, int inputType) {
		// Each show() clears earlier text and rebuilds all three commands.
		input.setText("");
		input.setInputType(inputType);

		lines = Fonts.font.splitLines(str, GameCanvas.wdith - 40);
		this.yesAction = yes;
		this.noAction = no;
		leftCommand = new MenuItem(Strings.cancelLabel(), noAction);
		centerCommand = new MenuItem(
				"OK", yesAction);
		
	}
}
