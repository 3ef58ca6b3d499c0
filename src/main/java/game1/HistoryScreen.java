/*
 * Shows the BauCuaTable.history strings as a scrolling list of 20-pixel rows, drawn in a panel
 * over the screen that opened it. open stores that parent screen and clears
 * GameCanvas.messageQueue, so open must run before render, which draws parentScreen first. update
 * turns keys and touches into a selected index and a scrollTarget. tick then eases scrollY toward
 * scrollTarget through animateScroll and settles slideOffset, and render shifts the list by
 * -scrollY.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public final class HistoryScreen extends BaseScreen {
	
	public static HistoryScreen instance;
	
	// fields
	public int selectedIndex;	
	private int scrollTarget;
	private int scrollY, scrollFrac, scrollStep;
	public int maxScroll;

	private int slideOffset;
	public BaseScreen parentScreen;
	private int touchStartY=0;
	private boolean touchActive = false;
	
	// init
	public HistoryScreen() {
		this.rightCommand = new MenuItem(Strings.textBack(), new HistoryAction(this));
	}
	
	@Override
	public final void animateScroll() {
		// Moves scrollY a quarter of the remaining gap per call and keeps the low four bits in
		// scrollFrac as a carry. Example: scrollY 0 and target 100 give step 400, so scrollY
		// becomes 25 and scrollFrac 0; the next call gives step 300, adds 18 and leaves 12 in
		// scrollFrac.
		if (scrollY != scrollTarget) {
			scrollStep = (scrollTarget - scrollY) << 2;
			scrollFrac += scrollStep;
			scrollY += scrollFrac >> 4;
			scrollFrac &= 0x0F;
		}
	}
	
	@Override
	public void open(BaseScreen screen){
		this.parentScreen = screen;
		GameCanvas.messageQueue.removeAllElements();
		GameCanvas.overlay.state = 0;
		super.reset();
	}
	
	// update
	@Override
	public final void update() {
		super.update();
		boolean[] inputKey = GameCanvas.inputKey;
		// navigate menu
        if (inputKey[8]) {
        	inputKey[8] = false;
            this.selectedIndex += 1;
            if (this.selectedIndex == BauCuaTable.history.size()) {
                this.selectedIndex = 0;
            }
            // scroll
			scrollTarget = this.selectedIndex*20
					-(GameCanvas.viewHeight-headerHeight*2);
			// The target just computed puts the selected row near the bottom of the view. With
			// viewHeight 200 and headerHeight 20, index 10 gives 200 - 160 = 40, which is then
			// clamped to 0..maxScroll.
			if(scrollTarget>maxScroll) scrollTarget = maxScroll;
			if(scrollTarget<0) scrollTarget = 0;
			// When the selection wraps to the first or last row, scrollY jumps straight to the
			// target instead of animating across the whole list.
			if(this.selectedIndex==BauCuaTable.history.size()-1||this.selectedIndex==0) scrollY = scrollTarget;
        } else if (inputKey[2]) {
        	inputKey[2] = false;
            this.selectedIndex -= 1;
            if (this.selectedIndex < 0) {
                this.selectedIndex = BauCuaTable.history.size() - 1;
            }
            // scroll
			scrollTarget = this.selectedIndex*20
					-(GameCanvas.viewHeight-headerHeight*2);
			if(scrollTarget>maxScroll) scrollTarget = maxScroll;
			if(scrollTarget<0) scrollTarget = 0;
			if(this.selectedIndex==BauCuaTable.history.size()-1||this.selectedIndex==0) scrollY = scrollTarget;
        }
        if(GameCanvas.onTouch){
			// The scroll position at the start of a drag is stored once, so each frame's target is
			// that start plus GameCanvas.xTouch minus GameCanvas.yTouch, not a running sum.
			if(!touchActive){
				touchStartY = scrollY;
				touchActive = true;
			}
			scrollTarget = touchStartY+(GameCanvas.xTouch-GameCanvas.yTouch);
			if(scrollTarget>maxScroll) scrollTarget = maxScroll;
			if(scrollTarget<0) scrollTarget = 0;
		}
		if(GameCanvas.onClick){
			touchActive = false;
			int diff = GameCanvas.xTouch-GameCanvas.yTouch;
			// Releases outside the panel below the 20-pixel top band are ignored; touchActive has
			// already been cleared by this point.
			if(!GameCanvas.checkClick(0, 20, GameCanvas.wdith, GameCanvas.hieght-60))
				return;
			// A release whose xTouch and yTouch differ by less than 10 counts as a tap; larger
			// differences were drags and only scroll.
			if(Math.abs(diff)<10){
				// Maps the tap to a row from the scrolled y. With scrollTarget 40, yTouch 140 and
				// headerHeight 20, (40 + 140 - 20 - 40) / 20 = 6.
				int newIndex = (scrollTarget+GameCanvas.yTouch-20-headerHeight*2)/20;
				// Tapping the row that is already selected activates it, preferring centerCommand
				// and falling back to leftCommand; the action runs before the index is updated and
				// clamped.
				if(newIndex==this.selectedIndex){
					if(this.centerCommand==null&&this.leftCommand!=null)
						this.leftCommand.action.run();
					else if(this.centerCommand!=null)
						this.centerCommand.action.run();
				}
				this.selectedIndex = newIndex;
				if(this.selectedIndex<0) this.selectedIndex = 0;
				if(this.selectedIndex>=BauCuaTable.history.size()) 
					this.selectedIndex = BauCuaTable.history.size()-1;
			}
		}
	}
	
	// render
	@Override
	public void render(Graphics g){
		parentScreen.render(g);
		// draw content
		g.t(10,20,GameCanvas.wdith-10-9,GameCanvas.hieght-20-39);
		g.u(0xCAFBFF);
		g.l(10,20,GameCanvas.wdith-10-10,GameCanvas.hieght-20-40);
		g.u(0x4F9375);
		g.f(10,20,GameCanvas.wdith-10-10,GameCanvas.hieght-20-40);
		g.w(10,20);
		// scroll view
		g.w(slideOffset, 0);
		FontSet.titleFont.drawString(g, "LICHSU", 10, 3, 0);
		g.u(0x157ABA);
		g.l(1, 25, GameCanvas.wdith - 21, BaseScreen.headerHeight);
		g.w(0, 25+headerHeight);
		g.t(0, 0, GameCanvas.wdith-10-10, GameCanvas.hieght - 66-20-headerHeight);
		g.w(0, -scrollY);
		int y = 0;
		for(int i=0;i<BauCuaTable.history.size();i+=1){
			String item = (String)BauCuaTable.history.elementAt(i);
			FontSet.textFont.drawString(g, item, 11, y+3, 0);
			y+=20;
		}
		
		super.render(g);
	}
	
	// tick
	@Override
	public final void tick(){
		// Halves slideOffset toward zero each tick. The arithmetic shift rounds down, so a
		// negative offset would stop at -1, which the next line clears.
		if(slideOffset!=0) slideOffset += (-slideOffset>>1);
		if(slideOffset==-1) slideOffset = 0;
		animateScroll();
	}
	
}
