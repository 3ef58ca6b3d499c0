package game0;

import javax.microedition.lcdui.Graphics;

public class ScrollableScreen extends BaseScreen {
	public int posX;
	/** Slide offset of the panel: it enters from the left edge. */
	public int offsetX;
	public int offsetY;
	public int posY;
	public int height;
	public int width;
	public String label;
	public boolean active;
	private int frameCounter;

	public int rowCount = 4;

	@Override
	public void show(BaseScreen parent) {
		this.parent = parent;
		// paint translates by offsetX, so the frame starts one full screen width off to the left.
		offsetX = -GameCanvas.screenWidth;
		offsetY = 0;
		super.show();
	}

	@Override
	public void paint(Graphics g) {
		parent.paint(g);
		g.translate(offsetX, 0);
		BaseScreen.drawPanel(g, posY, rowCount, width, label);
	}

	@Override
	public void tick() {
		animateScroll();
		parent.tick();
		if (active) {
			offsetY = -GameCanvas.screenWidth;
			frameCounter++;
			// After five refreshes with active set, the screen clears cScreen and hands control
			// back to parent.
			if (frameCounter == 5) {
				frameCounter = 0;
				active = false;
				GameCanvas.cScreen = null;
				parent.show();
			}
		}
	}

	/** Slides the panel: offsetX moves half the gap to its target offsetY each tick, at least 1 px. */
	@Override
	public void animateScroll() {
		int step = (offsetY - offsetX) / 2;
		offsetX += step != 0 ? step : offsetY - offsetX;
	}

	public final void computeHeight() {
		// Each row adds 32 pixels to a fixed 56: four rows give 4*32+56 = 184.
		height = (rowCount << 5) + 56;
	}

	 public final void paintBase(Graphics g) {
		super.paint(g);
	 }
}
