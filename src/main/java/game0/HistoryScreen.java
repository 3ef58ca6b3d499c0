/*
 * Shows the lines of BauCuaTable.logLines as a scrolling list in a panel drawn over the screen it
 * was opened from. show records that screen in parent, and paint draws it first, so show must run
 * before paint. update turns keys, drags and taps into a selected row and a targetScroll. tick
 * then eases scroll toward that target through animateScroll, and eases the horizontal offset
 * scrollY to zero.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public final class HistoryScreen extends BaseScreen {
	public static HistoryScreen instance;
	public int selected;
	/**
	 * Pixel scroll the list is moving toward. update sets it and animateScroll closes the gap to
	 * scroll.
	 */
	private int targetScroll;
	private int scroll;
	/**
	 * Remainder in sixteenths of a pixel, carried between animateScroll calls so small steps are
	 * not lost.
	 */
	private int scrollFraction;
	private int scrollDelta;
	public int maxScroll;
	/**
	 * Horizontal offset of the whole panel, halved toward zero by tick.
	 */
	private int scrollY;
	public BaseScreen parent;
	private int dragStart=0;
	private boolean dragging=false;

	public HistoryScreen() {
		rightCommand=new MenuItem2(Strings.closeText(), new HistoryCloseAction(this));
	}

	@Override
	public final void animateScroll() {
		// With a gap of 40 px and no remainder, scrollDelta is 160 and scroll grows by 10 with the
		// fraction left at 0, so each call covers about a quarter of the gap.
		int diff=targetScroll-scroll;
		if(diff!=0) {
			// moves toward the target in steps of 1/16, keeping the remainder for the next frame
			scrollDelta=diff<<2;
			int combined=scrollFraction+scrollDelta;
			scroll+=combined>>4;
			scrollFraction=combined&15;
		}
	}

	@Override
	public void show(BaseScreen from) {
		parent=from;
		GameCanvas.listMenu.items.removeAllElements();
		GameCanvas.listMenu.selected=0;
		super.show();
	}

	@Override
	public final void update() {
		super.update();
		boolean[] keys=GameCanvas.inputKey;
		if(keys[8]) {
			keys[8]=false;
			selected++;
			if(selected>=BauCuaTable.logLines.size()) selected=0;
			// Puts the selected row at the bottom of the visible height. With screenHeight 320 and
			// barHeight 20, row 20 gives 400-280=120. The zero clamp runs last, so a negative
			// maxScroll still yields 0.
			targetScroll=selected*20-(GameCanvas.screenHeight-barHeight*2);
			if(targetScroll>maxScroll) targetScroll=maxScroll;
			if(targetScroll<0) targetScroll=0;
			// After wrapping to the first or last row, the list jumps there instead of animating
			// across its whole length.
			if(selected==BauCuaTable.logLines.size()-1||selected==0) scroll=targetScroll;
		} else if(keys[2]) {
			keys[2]=false;
			selected--;
			if(selected<0) selected=BauCuaTable.logLines.size()-1;
			targetScroll=selected*20-(GameCanvas.screenHeight-barHeight*2);
			if(targetScroll>maxScroll) targetScroll=maxScroll;
			if(targetScroll<0) targetScroll=0;
			if(selected==BauCuaTable.logLines.size()-1||selected==0) scroll=targetScroll;
		}
		if(GameCanvas.onTouch) {
			if(!dragging) {
				// Captures scroll only on the first touched frame, so the drag is measured from
				// where the list stood when the finger went down.
				dragStart=scroll;
				dragging=true;
			}
			// Moving the finger up, with yTouch below pressY, scrolls further down the list.
			targetScroll=dragStart+(GameCanvas.pressY-GameCanvas.yTouch);
			if(targetScroll>maxScroll) targetScroll=maxScroll;
			if(targetScroll<0) targetScroll=0;
		}
		if(GameCanvas.onClick) {
			dragging=false;
			int dragDist=GameCanvas.pressY-GameCanvas.yTouch;
			// A tap counts only inside the panel and with under 10 px of movement, so releasing a
			// drag does not change the selection.
			if(GameCanvas.checkClick(0, 20, GameCanvas.screenWidth, GameCanvas.screenHeight-60)&&Math.abs(dragDist)<10) {
				// Rows are 20 px high. Offsets from -19 to -1 still divide to row 0, and the
				// clamps below handle the rest.
				int itemIndex=(scroll+GameCanvas.yTouch-(barHeight+45))/20;
				// Tapping the row that is already selected confirms it by running the left
				// command, or the center one when left is null.
				if(itemIndex==selected) {
					MenuItem2 acceptBtn=leftCommand;
					if(acceptBtn==null) acceptBtn=centerCommand;
					if(acceptBtn!=null) {
						acceptBtn.action.run();
					}
				}
				selected=itemIndex;
				if(selected<0) selected=0;
				if(selected>=BauCuaTable.logLines.size()) selected=BauCuaTable.logLines.size()-1;
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// Draws the opening screen beneath the panel. parent stays null until show has run.
		parent.paint(g);
		g.setClip(10, 20, GameCanvas.screenWidth-19, GameCanvas.screenHeight-59);
		g.setColor(0xcafbff);
		g.fillRect(10, 20, GameCanvas.screenWidth-20, GameCanvas.screenHeight-60);
		g.setColor(0x4f9375);
		g.drawRect(10, 20, GameCanvas.screenWidth-20, GameCanvas.screenHeight-60);
		g.translate(10, 20);
		g.translate(scrollY, 0);
		Fonts.titleFont.drawString(g, "LICHSU", 10, 3, Fonts.LEFT);
		g.setColor(0x157aba);
		g.fillRect(1, 25, GameCanvas.screenWidth-21, barHeight);
		g.translate(0, barHeight+25);
		g.setClip(0, 0, GameCanvas.screenWidth-20, GameCanvas.screenHeight-86-barHeight);
		// Row i now lands at i*20-scroll inside the list clip, below the title and bar.
		g.translate(0, -scroll);
		int y=0;
		for(int i=0; i<BauCuaTable.logLines.size(); i++) {
			String line=(String)BauCuaTable.logLines.elementAt(i);
			Fonts.textFont.drawString(g, line, 11, y+3, Fonts.LEFT);
			y+=20;
		}
		super.paint(g);
	}

	@Override
	public final void tick() {
		if(scrollY!=0) {
			scrollY+=(-scrollY)>>1;
		}
		// Halving never moves -1 to zero, because 1>>1 is 0, so it is snapped here. +1 needs no
		// snap, since -1>>1 is -1.
		if(scrollY==-1) {
			scrollY=0;
		}
		animateScroll();
	}
}
