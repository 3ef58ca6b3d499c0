/*
 * Lists the reward entries given to setItems as a scrolling, selectable list with a coin icon on
 * each row. update turns keys, drags and taps into selected and targetScroll, and tick eases
 * scroll toward the target and slides screenOffset to zero. onSelect acts on the selected entry by
 * its command text. A link asks to open it, "napthe:" opens a gift-code input, "nhanqua:" sends a
 * gift code, and anything else sends a reward request with the entry id. update and paint read
 * items, so setItems must run first.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RewardScreen extends BaseScreen {
	public static RewardScreen instance;

	/**
	 * Loaded once when the class initialises. A failed load leaves it null.
	 */
	private static Image coinIcon;

	/**
	 * Vector of RewardEntry, replaced by setItems.
	 */
	private Vector items;
	public int selected;

	private int targetScroll;
	private int scroll;
	private int scrollFraction;
	private int scrollDelta;
	/**
	 * Largest scroll allowed, computed by setItems from the row height and the visible height.
	 */
	private int maxScroll;
	private int screenOffset;
	private int dragStart=0;
	private boolean dragging=false;

	static {
		try {
			coinIcon=Image.createImage("/coin.png");
		} catch(Exception e) {}
	}

	public RewardScreen() {
		ChooseAction chooseAction=new ChooseAction(this);
		leftCommand=new MenuItem2("Ch\u1ECDn", chooseAction);
		centerCommand=new MenuItem2("", chooseAction);
		rightCommand=new MenuItem2(Strings.closeText(), new MainMenuEnterAction());
	}

	@Override
	public final void animateScroll() {
		// With the target 8 px below, scrollDelta is 32 and scroll moves by 2 with no remainder
		// kept.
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
	public final void update() {
		boolean[] keys=GameCanvas.inputKey;
		if(keys[8]) {
			BaseScreen.clearInput();
			selected++;
			if(selected==items.size()) selected=0;
			// Puts the selected row at the bottom of a visible height of screenHeight-40. setItems
			// keeps maxScroll at 0 or more, so the result stays in range.
			targetScroll=selected*20-(GameCanvas.screenHeight-40);
			if(targetScroll<0) targetScroll=0;
			if(targetScroll>maxScroll) targetScroll=maxScroll;
			// Wrapping to either end jumps straight there instead of easing.
			if(selected>=items.size()-1||selected==0) scroll=targetScroll;
		} else if(keys[2]) {
			BaseScreen.clearInput();
			selected--;
			if(selected<0) selected=items.size()-1;
			targetScroll=selected*20-(GameCanvas.screenHeight-40);
			if(targetScroll<0) targetScroll=0;
			if(targetScroll>maxScroll) targetScroll=maxScroll;
			if(selected>=items.size()-1||selected==0) scroll=targetScroll;
		}
		if(GameCanvas.onTouch) {
			if(!dragging) {
				dragStart=scroll;
				dragging=true;
			}
			targetScroll=dragStart+(GameCanvas.pressY-GameCanvas.yTouch);
			if(targetScroll<0) targetScroll=0;
			if(targetScroll>maxScroll) targetScroll=maxScroll;
			// While the first or last row is selected, the drag moves the list at once rather than
			// easing.
			if(selected>=items.size()-1||selected==0) scroll=targetScroll;
		}
		if(GameCanvas.onClick) {
			dragging=false;
			int dragDist=GameCanvas.pressY-GameCanvas.yTouch;
			// Under 10 px of movement counts as a tap. Anything more was a drag and leaves the
			// selection alone.
			if(Math.abs(dragDist)<10) {
				// Converts the touch y into a 30 px touch row below the 25 px title and the bar.
				// The result can fall outside the list and is clamped below; a tap above the first row
				// gives -1.
				int offset=targetScroll+GameCanvas.yTouch-BaseScreen.barHeight-25;
				int itemIndex=offset<0 ? -1 : offset/30;
				// A second tap on the selected row runs the left command, the ChooseAction built
				// in the constructor.
				if(itemIndex==selected) {
					MenuItem2 acceptBtn=leftCommand;
					if(acceptBtn!=null) {
						acceptBtn.action.run();
					}
				}
				selected=itemIndex;
				if(selected<0) selected=0;
				// The upper clamp runs last. With an empty list, selected therefore ends at -1.
				if(selected>items.size()-1) selected=items.size()-1;
			}
		}
		super.update();
	}

	@Override
	public final void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Background.draw(g);
		Background2.draw(g);
		for(int i=0; i<=GameCanvas.screenWidth; i+=32) {
			g.drawImage(BattleLobby.backgroundImage, i, GameCanvas.screenHeight-62, 0);
		}
		g.translate(screenOffset, 0);
		Fonts.titleFont.drawString(g, Strings.rewardTitle(), 10, 3, Fonts.LEFT);
		g.setColor(0x157aba);
		g.fillRect(0, 25, GameCanvas.screenWidth, barHeight);
		Fonts.headerFont.drawString(g, Strings.rewardHeader(), 10, 28, Fonts.LEFT);
		g.translate(0, barHeight+25);
		g.setClip(0, 1, GameCanvas.screenWidth, GameCanvas.screenHeight-53-barHeight);
		g.translate(0, -scroll);
		int y=0;
		for(int i=0; i<items.size(); i++) {
			if(i==selected) {
				g.setColor(0xffd200);
				g.fillRect(0, y, GameCanvas.screenWidth, 20);
			}
			RewardEntry entry=(RewardEntry)items.elementAt(i);
			g.drawImage(coinIcon, 10, y+2, 0);
			Fonts.textFont.drawString(g, entry.title, 40, y+2, Fonts.LEFT);
			// Rows are 20 px on key devices and 30 px on touch devices, the same heights setItems
			// uses for maxScroll.
			if(!GameCanvas.isTouch) y+=20;
			else y+=30;
		}
		super.paint(g);
	}

	@Override
	public final void tick() {
		if(screenOffset!=0) {
			// Halves the slide offset each frame. -1 is snapped below, since halving would leave
			// it at -1.
			screenOffset+=(-screenOffset)>>1;
		}
		if(screenOffset==-1) {
			screenOffset=0;
		}
		animateScroll();
	}

	public final void setItems(Vector items) {
		this.items=items;
		selected=0;
		targetScroll=0;
		scroll=0;
		// For example, 12 touch rows give 360 px, so on a 320 px screen maxScroll is 360-280=80.
		int totalHeight=items.size()*(GameCanvas.isTouch?30:20);
		maxScroll=totalHeight-(GameCanvas.screenHeight-40);
		if(maxScroll<0) maxScroll=0;
	}

	protected final void onSelect() {
		RewardEntry entry=(RewardEntry)items.elementAt(selected);
		// The checks run in order, so a command holding both a link and a keyword is treated as a
		// link.
		if(entry.command.indexOf("http://")!=-1) {
			// Puts the player's name in place of @username before asking whether to open the link.
			String url=Fonts.replace(entry.command, "@username", TerrainMidlet.myInfo.name);
			GameCanvas.sendYesNo(Strings.openLinkText(), new LinkDialog(url));
		} else if(entry.command.indexOf("napthe:")!=-1) {
			String text=entry.command;
			String msg=Fonts.replace(text, text.substring(0, text.indexOf("napthe:")+7), "");
			String[] inputs=new String[2];
			String[] fieldLabels=new String[2];
			fieldLabels[0]="Giftcode:";
			fieldLabels[1]=Strings.secondFieldLabel()+":";
			// The input opens on the Giftcode field. inputs and fieldLabels are passed to
			// GiftCodeAction together with msg.
			GameCanvas.fromInput.open(fieldLabels[0], new GiftCodeAction(inputs, msg, fieldLabels), new CleanScreenAction(), 0);
			GameCanvas.inputSystem=GameCanvas.fromInput;
		} else if(entry.command.indexOf("nhanqua:")!=-1) {
			String text=entry.command;
			String msg=Fonts.replace(text, text.substring(0, text.indexOf("nhanqua:")+7), "");
			ChatManager.getInstance().sendGiftCode(msg.substring(2), "", "");
			GameCanvas.sendDialog(Strings.giftClaimText());
		} else {
			GameCanvas.sendDialog(Strings.rewardRequestText());
			// Sends request type 1 with the id of the selected entry.
			ChatManager.getInstance().sendRewardRequest((byte)1, ((RewardEntry)items.elementAt(selected)).id);
		}
	}
}
