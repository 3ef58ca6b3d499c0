/*
 * Base for menus with three soft commands: update runs the left, center or right command's action
 * when its key or soft key fires, and paint draws the three labels along the bottom edge.
 * Subclasses such as MessageBox set the commands and call both methods after their own work.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public abstract class MenuBase {
	protected MenuItem leftCmd;
	protected MenuItem okCmd;
	protected MenuItem rightCmd;

	public void onScroll(int key) {
	}

	public void update() {
		if (GameCanvas.inputKey[5] || BaseScreen.softKeyPressed((byte) 2)) {
			// The key flag is cleared before the action runs, so one press fires at most once; a
			// missing command or action simply consumes the press.
			GameCanvas.inputKey[5] = false;
			if (okCmd != null && okCmd.action != null) {
				okCmd.action.run();
			}
		}

		if (GameCanvas.inputKey[12] || BaseScreen.softKeyPressed((byte) 0)) {
			GameCanvas.inputKey[12] = false;
			if (leftCmd != null && leftCmd.action != null) {
				leftCmd.action.run();
			}
		}

		if (GameCanvas.inputKey[13] || BaseScreen.softKeyPressed((byte) 1)) {
			GameCanvas.inputKey[13] = false;
			if (rightCmd != null && rightCmd.action != null) {
				rightCmd.action.run();
			}
		}
	}

	public void paint(Graphics g) {
		// Undoes any translation and clip left by earlier drawing, so the labels land in screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		int bottomMargin = 3;
		if (GameCanvas.isTouch) {
			// Touch screens get a larger gap below the labels.
			bottomMargin = 10;
		}

		if (leftCmd != null) {
			FontSet.normal.drawString(g, leftCmd.label, 5, GameCanvas.hieght - FontSet.normal.getHeight() - bottomMargin, 0);
		}

		if (okCmd != null) {
			FontSet.normal.drawString(g, okCmd.label, GameCanvas.hw, GameCanvas.hieght - FontSet.normal.getHeight() - bottomMargin, 2);
		}

		if (rightCmd != null) {
			FontSet.normal.drawString(g, rightCmd.label, GameCanvas.wdith - 5, GameCanvas.hieght - FontSet.normal.getHeight() - bottomMargin, 1);
		}

	}
}
