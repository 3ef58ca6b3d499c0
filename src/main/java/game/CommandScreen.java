/*
 * Base for screens with left, center and right soft-key commands. update polls keys and touch
 * areas and runs the matching command's action, while paint draws the command labels along the
 * bottom edge. Subclasses set the three command fields and call super.update and super.paint.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class CommandScreen {

	protected MenuCommand leftCommand;
	protected MenuCommand centerCommand;
	protected MenuCommand rightCommand;

	public void keyPressed(int key) {
	}

	public void update() {
		// Each key flag is cleared before its action runs, so one press fires once, even when the
		// command or its action is null.
		if (GameCanvas.inputKey[5] || BaseScreen.isSoftKeyTouched((byte) 2)) {
			GameCanvas.inputKey[5] = false;
			if (this.centerCommand != null && this.centerCommand.action != null) {
				this.centerCommand.action.run();
			}
		}

		if (GameCanvas.inputKey[12] || BaseScreen.isSoftKeyTouched((byte) 0)) {
			GameCanvas.inputKey[12] = false;
			if (this.leftCommand != null && this.leftCommand.action != null) {
				this.leftCommand.action.run();
			}
		}

		if (GameCanvas.inputKey[13] || BaseScreen.isSoftKeyTouched((byte) 1)) {
			GameCanvas.inputKey[13] = false;
			if (this.rightCommand != null && this.rightCommand.action != null) {
				this.rightCommand.action.run();
			}
		}
	}

	public void paint(Graphics g) {
		// Resets translation and clip to the full screen, so the labels land at the bottom edge
		// whatever a subclass left set.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		// Touch screens get a larger bottom margin, 10 pixels instead of 3.
		int padding = GameCanvas.isTouch ? 10 : 3;
		if (this.leftCommand != null) {
			Fonts.defaultFont.drawString(g, this.leftCommand.label, 5,
					GameCanvas.hieght - Fonts.defaultFont.getHeight() - padding, 0);
		}
		if (this.centerCommand != null) {
			Fonts.defaultFont.drawString(g, this.centerCommand.label, GameCanvas.hw,
					GameCanvas.hieght - Fonts.defaultFont.getHeight() - padding, 2);
		}
		if (this.rightCommand != null) {
			Fonts.defaultFont.drawString(g, this.rightCommand.label, GameCanvas.wdith - 5,
					GameCanvas.hieght - Fonts.defaultFont.getHeight() - padding, 1);
		}
	}
}
