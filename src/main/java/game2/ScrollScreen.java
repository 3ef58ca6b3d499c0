/*
 * A panel screen layered over its parent: paint redraws the parent first, then the panel with
 * posY, rows, panelHeight and title, and update also advances the parent. Setting closing starts a
 * five-tick close, after which the current screen is cleared and the parent is shown again.
 */
package game2;

import javax.microedition.lcdui.q;

public class ScrollScreen extends GameScreen {

	public int posX;

	public int posY;

	public int panelWidth;

	public int panelHeight;
	public String title;

	public boolean closing;

	private int closeTicks;
	public int rows = 4;

	@Override
	public void onEnter(GameScreen p) {
		this.parent = p;
		offsetX = -GameCanvas.wdith;
		offsetY = 0;
		super.onShow();
	}

	@Override
	public void paint(q g) {
		this.parent.paint(g);
		g.w(this.offsetX, 0);
		GameScreen.drawPanel(g, this.posY, rows, this.panelHeight, this.title);
	}

	@Override
	public void update() {
		this.updateOffset();
		this.parent.update();
		if (this.closing) {
			this.offsetY = -GameCanvas.wdith;
			if (++this.closeTicks == 5) {
				this.closeTicks = 0;
				this.closing = false;
				GameCanvas.cScreen = null;
				this.parent.onShow();
			}
		}
	}

	public final void computeWidth() {
		// Thirty-two pixels per row plus 56, so 4 rows give 184.
		panelWidth = (rows << 5) + 56;
	}

	public final void paintBase(q g) {
		super.paint(g);
	}
}
