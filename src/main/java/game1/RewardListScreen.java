/*
 * Lists reward entries from a Vector, each with a coin icon and title, and acts on the chosen one.
 * setItems must run before update or render, since both read items; it also resets the selection
 * and computes maxScroll. update moves the selection by keys, drags the list by touch and runs
 * leftCommand on a tap of the selected row. tick eases scrollY through animateScroll, render draws
 * the rows shifted by -scrollY, and activateSelected picks its action from the text in the entry's
 * link.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RewardListScreen extends BaseScreen {
	
	public static RewardListScreen instance;
	
	// parameter
	private static Image coinIcon;
	
	static {
		// If the icon fails to load, the exception is swallowed and coinIcon stays null.
		try {
			coinIcon = Image.e("/coin.png");
		} catch (Exception e) {
		}
	}
	
	// fields
	private Vector items;

	public int selectedIndex;	
	private int scrollTarget;
	private int scrollY, scrollFrac, scrollStep;
	private int maxScroll;

	private int slideOffset;
	private int touchStartScroll = 0;
	private boolean touchActive = false;
	
	// init
	public RewardListScreen() {
		// One listener backs both the left and centre buttons, so both do the same thing.
		RewardListener listener = new RewardListener(this);
		leftCommand = new MenuItem("Ch\u1ecdn", listener);
		centerCommand = new MenuItem("", listener);
		rightCommand = new MenuItem(Strings.textBack(), new ActionRelay());
	}

	@Override
	public final void animateScroll() {
		if (scrollY != scrollTarget) {
			// Moves a quarter of the remaining gap per tick, with the low four bits carried in
			// scrollFrac.
			scrollStep = (scrollTarget - scrollY) << 2;
			scrollFrac += scrollStep;
			scrollY += scrollFrac >> 4;
			scrollFrac &= 0x0F;
		}
	}

	// update
	@Override
	public final void update() {
		boolean[] inputKey = GameCanvas.inputKey;
		
		if(inputKey[8]){ // down
			BaseScreen.onNavigate();
			selectedIndex += 1;
			if(selectedIndex == items.size()) selectedIndex = 0;
			// scroll
			scrollTarget = selectedIndex*20 - (GameCanvas.viewHeight-40);
			if(scrollTarget<0) scrollTarget = 0;
			if(scrollTarget>maxScroll) scrollTarget = maxScroll;
			// At the first or last row, scrollY snaps to the target so a wrap does not animate
			// across the whole list.
			if(selectedIndex>=items.size()-1||selectedIndex==0) scrollY = scrollTarget;
		}else if(inputKey[2]){ // up
			BaseScreen.onNavigate();
			selectedIndex -= 1;
			if(selectedIndex<0) selectedIndex = items.size()-1;
			// scroll
			scrollTarget = selectedIndex*20 - (GameCanvas.viewHeight-40);
			if(scrollTarget<0) scrollTarget = 0;
			if(scrollTarget>maxScroll) scrollTarget = maxScroll;
			if(selectedIndex>=items.size()-1||selectedIndex==0) scrollY = scrollTarget;
		}
		if(GameCanvas.onTouch){
			if(!touchActive){
				touchStartScroll = scrollY;
				touchActive = true;
			}
			scrollTarget = touchStartScroll+(GameCanvas.xTouch-GameCanvas.yTouch);
			if(scrollTarget<0) scrollTarget = 0;
			if(scrollTarget>maxScroll) scrollTarget = maxScroll;
			// During a drag the snap also applies while the first or last row is selected.
			if(selectedIndex>=items.size()-1||selectedIndex==0) scrollY = scrollTarget;
		}
		if(GameCanvas.onClick){
			touchActive = false;
			if(Math.abs(GameCanvas.xTouch - GameCanvas.yTouch)<10){
				// Taps map to 30-pixel rows, the spacing render uses on touch devices, while key
				// scrolling assumes 20-pixel rows.
				int newIndex = (scrollTarget+GameCanvas.yTouch-BaseScreen.headerHeight-25)/30;
				if(newIndex==selectedIndex&&this.leftCommand!=null) this.leftCommand.action.run();
				selectedIndex = newIndex;
				if(selectedIndex<0) selectedIndex = 0;
				// The clamp comes after leftCommand may already have run for the tapped row.
				if(selectedIndex>items.size()-1) selectedIndex = items.size()-1;
			}
		}
		super.update();
	}
	
	// render
	@Override
	public final void render(Graphics g){
		
		// draw content
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		Background.paint(g);
		// background
		BackgroundDrawer.paint(g);
		// footer
		for(int x=0;x<=GameCanvas.wdith;x+=32)
			g.d(CharacterSelectScreen.mapTile, x, GameCanvas.hieght-62, 0);
		// scroll view
		g.w(slideOffset, 0);
		FontSet.titleFont.drawString(g, Strings.textRewardTitle(), 10, 3, 0);
		g.u(0x157ABA);
		g.l(0, 25, GameCanvas.wdith, BaseScreen.headerHeight);
		FontSet.headerFont.drawString(g, Strings.textRewardHint(), 10, 28, 0);
		g.w(0, 25+BaseScreen.headerHeight);
		g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght-53-BaseScreen.headerHeight);
		g.w(0, -scrollY);
		int y = 0;
		for(int i=0;i<items.size();i+=1){
			if(i==selectedIndex){
				g.u(0xFFD200);
				g.l(0, y, GameCanvas.wdith, 20);
			}
			RewardEntry item = (RewardEntry)items.elementAt(i);
			g.d(coinIcon, 10, y+2, 0);
			FontSet.textFont.drawString(g, item.title, 40, y+2, 0);
			// Rows are 30 pixels apart on touch devices and 20 otherwise; the highlight stays 20
			// pixels high either way.
			if(!GameCanvas.isTouch) y+=20;
			else y+= 30;
		}
		
		super.render(g);
	}
	
	// tick
	@Override
	public final void tick(){
		if(slideOffset!=0) slideOffset += (-slideOffset>>1);
		if(slideOffset==-1) slideOffset = 0;
		animateScroll();
	}
	
	// methods
	public final void setItems(Vector v){
		items = v;
		selectedIndex = 0;
		scrollTarget = 0;
		scrollY = 0;
		// Total list height at 20 pixels per row, minus the view height less 40. For example, 15
		// items with viewHeight 200 give 300 - 160 = 140, and shorter lists give 0.
		maxScroll = (items.size()*20)-(GameCanvas.viewHeight-40);
		if(maxScroll<0) maxScroll = 0;
	}
	
	protected final void activateSelected(){
		RewardEntry item = (RewardEntry)items.elementAt(selectedIndex);
		if(item.link.indexOf("http://")!=-1){
			String link = FontSet.replace(item.link, "@username", TerrainMidlet.myInfo.name);
			GameCanvas.showConfirmDialog(Strings.textOpenLinkConfirm(),
					new WebOpenAction(link));
		}
		else if(item.link.indexOf("napthe:")!=-1){
			// "napthe:" is 7 characters long. The text through it is passed to FontSet.replace
			// with an empty replacement, and the result goes to a two-field input form, which is
			// then made GameCanvas.inputSystem.
			String link = FontSet.replace(item.link, item.link.substring(0, item.link.indexOf("napthe:")+7),
					"");
			String[] ids = new String[]{"Giftcode:",Strings.textCodeLabel()+":"};
			GameCanvas.fromInput.show(ids[0],
					new TextInputAction(new String[2], link, ids),
					new CancelAction(), 0);
			GameCanvas.inputSystem = GameCanvas.fromInput;
		}
		else if(item.link.indexOf("nhanqua:")!=-1){
			// The text up to the index of "nhanqua:" plus 7 is passed to FontSet.replace with an
			// empty replacement. The result from its third character on is sent as the gift code,
			// and then a sent message is shown.
			String link = FontSet.replace(item.link, item.link.substring(0, item.link.indexOf("nhanqua:")+7),
					"");
			GameProgress.getInstance().sendGiftCode(
					link.substring(2),
					"", "");
			GameCanvas.sendDialog(Strings.textGiftSent());
		}else {
			// Any other link requests reward type 1 for the entry's id.
			GameCanvas.sendDialog(Strings.textRequestSent());
			GameProgress.getInstance().requestReward((byte)1,((RewardEntry)items.elementAt(selectedIndex)).id);
		}
	}
}
