package game2;

import javax.microedition.lcdui.q;

/**
 * A screen with left, center and right soft-key commands whose labels are drawn at the bottom of the screen.
 */
public abstract class SoftKeyMenu {

	/**
	 * No-op by default; subclasses override it to consume keys.
	 */
	public void keyPressed(int k) {
	}

	/**
	 * Each flag is cleared before its action runs, so one press fires once. Center, left and right
	 * can all fire in the same call.
	 */
	public void handleInput() {
		// Handle soft-key actions based on input keys or soft-key taps
		if (GameCanvas.inputKey[5]
				|| GameScreen.softKeyTapped((byte) 2)) {
			// Execute action for center soft-key
			GameCanvas.inputKey[5] = false;
			// A missing command or action still consumes the press.
			if (centerCommand != null && centerCommand.action != null) {
				centerCommand.action.run();
			}
		}
		if (GameCanvas.inputKey[12]
				|| GameScreen.softKeyTapped((byte) 0)) {
			// Execute action for left soft-key
			GameCanvas.inputKey[12] = false;
			if (leftCommand != null && leftCommand.action != null) {
				leftCommand.action.run();
			}
		}
		if (GameCanvas.inputKey[13]
				|| GameScreen.softKeyTapped((byte) 1)) {
			// Execute action for right soft-key
			GameCanvas.inputKey[13] = false;
			if (rightCommand != null && rightCommand.action != null) {
				rightCommand.action.run();
			}
		}
	}

	/**
	 * Labels: left starts at x=5, center is at hw, right ends at width-5.
	 */
	public void paint(q g) {
		// Translate and set clip to cover entire screen
		g.w(-g.r(), -g.s());
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

		// Labels sit higher on touch devices
		int shetX = (GameCanvas.isTouch ? 10
				: 3);

		// Draw Left, Center, Right soft-key labels if they exist
		if (leftCommand != null)
			Fonts.font.drawString(g, leftCommand.label, 5,
					GameCanvas.hieght - Fonts.font.getHeight() - shetX, 0);

		if (centerCommand != null)
			Fonts.font.drawString(g, centerCommand.label,
					GameCanvas.hw, GameCanvas.hieght
							- Fonts.font.getHeight() - shetX, 2);

		if (rightCommand != null)
			Fonts.font.drawString(g, rightCommand.label,
					GameCanvas.wdith - 5, GameCanvas.hieght
							- Fonts.font.getHeight() - shetX, 1);
	}

	protected MenuItem leftCommand; // Command associated with left soft-key
	protected MenuItem centerCommand; // Command associated with center soft-key
	protected MenuItem rightCommand; // Command associated with right soft-key

}
