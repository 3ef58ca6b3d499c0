/*
 * Base for bottom-bar dialogs with up to three soft-key commands: handleInput runs a command's
 * action on its key or soft key, and paint draws the captions along the bottom edge; TextInput
 * builds on both through super calls.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public abstract class DialogScreen {
	protected MenuItem2 leftCommand;
	protected MenuItem2 rightCommand;
	protected MenuItem2 middleCommand;

	public void scroll(final int key) {
	}

	public void handleInput() {
		// Each flag is cleared before its action runs so one press fires once; right, left and
		// middle are checked in that order, skipping a null command or action.
		if (GameCanvas.inputKey[5] || BaseScreen.softKeyPressed((byte) 2)) {
			GameCanvas.inputKey[5] = false;
			if (this.rightCommand != null && this.rightCommand.action != null) {
				this.rightCommand.action.run();
			}
		}
		if (GameCanvas.inputKey[12] || BaseScreen.softKeyPressed((byte) 0)) {
			GameCanvas.inputKey[12] = false;
			if (this.leftCommand != null && this.leftCommand.action != null) {
				this.leftCommand.action.run();
			}
		}
		if (GameCanvas.inputKey[13] || BaseScreen.softKeyPressed((byte) 1)) {
			GameCanvas.inputKey[13] = false;
			if (this.middleCommand != null && this.middleCommand.action != null) {
				this.middleCommand.action.run();
			}
		}
	}

	public void paint(final Graphics g) {
		// Undoes earlier translation and clipping so captions use full-screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		// Touch screens use a 10-pixel margin: a 320-pixel-high screen with 14-pixel text puts
		// captions at y 296.
		final int bottom = GameCanvas.isTouch ? 10 : 3;
		if (this.leftCommand != null) {
			TextRenderer.normal.drawString(g, this.leftCommand.caption, 5,
					GameCanvas.hieght - TextRenderer.normal.getHeight() - bottom, 0);
		}
		if (this.rightCommand != null) {
			TextRenderer.normal.drawString(g, this.rightCommand.caption, GameCanvas.hw,
					GameCanvas.hieght - TextRenderer.normal.getHeight() - bottom, 2);
		}
		if (this.middleCommand != null) {
			TextRenderer.normal.drawString(g, this.middleCommand.caption, GameCanvas.wdith - 5,
					GameCanvas.hieght - TextRenderer.normal.getHeight() - bottom, 1);
		}
	}
}
