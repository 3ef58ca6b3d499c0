/*
 * Shows a grid of 12 slots in 4 columns, under lines of labels and an optional countdown. Each
 * slot is either a SpeechBubble or an empty box image. While active is false, keys and taps move
 * selected, and a second tap on the selected slot runs the left command. rebuildButtons sets the
 * soft commands from active. tick advances the flash timer, the countdown, each slot and the
 * shared GameScreen.effects list, which show replaces with a new one.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SlotGridScreen extends BaseScreen {
	public static SlotGridScreen instance;

	public SpeechBubble[] slots;
	public int selected;
	public boolean active;

	private int slotCount;
	public static String[] labels;
	public static TickCounter2 tickCounter;
	int scroll;
	private int slotSize;
	private int columns;
	private int gridX;
	private int gridY;
	boolean flashing;
	int flashTimer;
	public int[] slotIds;

	public SlotGridScreen() {
		slotCount=12;
		slotIds=new int[12];
		flashTimer=0;
		// Slots are 50 px on screens at least 240 px wide, else 40 px. gridX and gridY are slot
		// centres. At width 240, gridX is (240-200)/2+25=45, so the grid spans x 20 to 220.
		slotSize=GameCanvas.screenWidth>=240?50:40;
		columns=4;
		gridX=(GameCanvas.screenWidth-slotSize*4)/2+slotSize/2;
		// Portrait screens leave 70 px above the grid for the labels, landscape ones 40 px.
		gridY=(GameCanvas.screenWidth<=GameCanvas.screenHeight?70:40)+slotSize/2;
		// narrow screens start the grid just below the labels
		if(GameCanvas.screenWidth<200) gridY=slotSize/2+25;
		rebuildButtons();
	}

	@Override
	public final void show() {
		GameScreen.effects=new Vector();
		slotIds=new int[slotCount];
		// Empties every slot. tick reads all 12 entries, so it needs show to have run first.
		slots=new SpeechBubble[12];
		active=false;
		scroll=0;
		rebuildButtons();
		// Opens over the current screen, GameCanvas.cScreen.
		super.show(GameCanvas.cScreen);
	}

	@Override
	public final void update() {
		super.update();
		// While active, keys and taps are ignored here, after the base update has run.
		if(active) return;
		boolean[] keys=GameCanvas.inputKey;
		if(keys[4]) {
			keys[4]=false;
			selected--;
			if(selected<0) selected=slotCount-1;
		}
		if(keys[6]) {
			keys[6]=false;
			selected++;
			if(selected>slotCount-1) selected=0;
		}
		if(keys[8]) {
			keys[8]=false;
			selected+=columns;
			// Moving down past the last row stops at the last slot rather than wrapping, and
			// moving up stops at slot 0.
			if(selected>slotCount-1) selected=slotCount-1;
		}
		if(keys[2]) {
			keys[2]=false;
			selected-=columns;
			if(selected<0) selected=0;
		}
		if(GameCanvas.onClick) {
			int half=slotSize/2;
			// Adding half a slot maps the centre-based grid to cells. Touches outside the grid are
			// ignored.
			int row=(GameCanvas.yTouch-gridY+half)/slotSize;
			int col=(GameCanvas.pointerX-gridX+half)/slotSize;
			// With slotSize 50 and gridX 45, a touch at x 130 gives col (130-45+25)/50=2.
			int newSelected=GameCanvas.pointerX>=gridX-half&&GameCanvas.yTouch>=gridY-half&&col<columns&&row*columns+col<slotCount?row*columns+col:-1;
			if(newSelected!=-1) {
				if(newSelected==selected) {
					MenuItem2 primary=leftCommand;
					if(primary!=null) {
						primary.action.run();
					}
				}
				selected=newSelected;
				if(selected<0) selected=0;
				if(selected>slotCount-1) selected=slotCount-1;
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		Background.draw(g);
		int y=5;
		for(int i=0; i<labels.length; i++) {
			Fonts.infoFont.drawString(g, labels[i], GameCanvas.screenWidth/2, i*20+y, Fonts.CENTER_OUTLINE);
		}
		TickCounter2 counter=tickCounter;
		if(counter!=null) counter.draw(g);
		int col=0;
		int row=0;
		for(int i=0; i<slotCount; i++) {
			int cx=gridX+col*slotSize;
			int cy=gridY+slotSize*row;
			// The highlight square is the box image width plus 2 px on each side, drawn only while
			// not active.
			if(i==selected&&!active) {
				g.setColor(0x337dff);
				g.fillRect(cx-2-Mob.boxImage.getWidth()/2, cy-2-Mob.boxImage.getWidth()/2, Mob.boxImage.getWidth()+4, Mob.boxImage.getWidth()+4);
			}
			SpeechBubble slot=slots[i];
			if(slot!=null) {
				slot.draw(g, cx, cy);
			} else {
				// Anchor 3 combines HCENTER and VCENTER, which centres the box on the slot.
				g.drawImage(Mob.boxImage, cx, cy, 3);
			}
			col++;
			if(col==columns) {
				row++;
				col=0;
			}
		}
		PlayerData player=TerrainMidlet.myInfo;
		String moneyText=player.gold+" "+Strings.coinText()+" - "+player.cost+" "+Strings.goldText();
		Fonts.textFont.drawString(g, moneyText, 5, GameCanvas.screenHeight-BaseScreen.barHeight-20, Fonts.LEFT);
		for(int i=0; i<GameScreen.effects.size(); i++) {
			((Effect)GameScreen.effects.elementAt(i)).draw(g);
		}
		super.paint(g);
	}

	@Override
	public final void tick() {
		if(flashing) {
			flashTimer++;
			// A flash lasts 20 ticks, after which flashing and the timer reset.
			if(flashTimer==20) {
				flashTimer=0;
				flashing=false;
			}
		}
		if(tickCounter!=null) {
			tickCounter.tick();
			// The counter is dropped once its value goes below zero, which also stops paint from
			// drawing it.
			if(tickCounter.value<0) {
				tickCounter=null;
			}
		}
		for(int i=0; i<12; i++) {
			SpeechBubble slot=slots[i];
			if(slot!=null) slot.tick();
		}
		for(int i=0; i<GameScreen.effects.size(); i++) {
			((Effect)GameScreen.effects.elementAt(i)).update();
		}
	}

	/**
	 * Returns the first filled slot whose id equals kind, or null when none matches.
	 */
	public final SpeechBubble findSlot(int kind) {
		for(int i=0; i<slots.length; i++) {
			SpeechBubble slot=slots[i];
			if(slot!=null&&slot.id==kind) {
				return slot;
			}
		}
		return null;
	}

	public final void rebuildButtons() {
		// The right command appears only when active, and the center "Xong" command only when not.
		// The left command is rebuilt every time.
		if(active) {
			rightCommand=new MenuItem2(Strings.slotSecondaryText(), new BackCommandListener(this));
		} else {
			rightCommand=null;
		}
		leftCommand=new MenuItem2(Strings.slotPrimaryText(), new SlotSelectAction(this));
		if(!active) {
			centerCommand=new MenuItem2("Xong", new SlotDoneAction(this));
		} else {
			centerCommand=null;
		}
	}
}
