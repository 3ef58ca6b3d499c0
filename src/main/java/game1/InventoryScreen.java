/*
 * Shows a four-column grid of twelve slots, each an AnimatedLabel or an empty box image, with tab
 * names above and the player's coins and gems below. The constructor sizes and places the grid
 * from the screen width. reset clears slots and effects, rebuilds the buttons and opens the screen
 * over GameCanvas.cScreen. update moves selectedSlot by keys or taps only while editMode is off;
 * tick advances the slots, the badge and GameScene.effects, and render draws them with the
 * selection highlight. rebuildButtons must be called again after editMode changes so the commands
 * match the mode.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends BaseScreen {
	
	public static InventoryScreen instance;
	
	// param
	public static String[] tabNames;
	public static CountdownBadge badge;

	//
	int pageIndex;
	public int selectedSlot;
	public boolean editMode;
	boolean flashing;
	public AnimatedLabel[] slots;
    private int slotCount = 12;
    public int[] slotIds = new int[12];
    int flashTicks = 0;
    private int cellSize, columns, gridX, gridY;

    public InventoryScreen() {
        int width = GameCanvas.wdith;
        // Cells are 50 pixels on screens at least 240 wide, otherwise 40.
        this.cellSize = width >= 240 ? 50 : 40;

		this.columns = 4;
		int startX = (width - this.cellSize * 4) / 2;
		int halfCell = this.cellSize / 2;
        // gridX and gridY are the centre of the first cell; width 240 gives startX (240 - 200) / 2
        // = 20 and gridX 45.
        this.gridX = startX + halfCell;
        // Screens whose width is not above their height start the grid at 70 rather than 40.
        // Screens under 200 wide override this with 25, so width 176 gives 20 + 25 = 45.
        this.gridY = (width <= GameCanvas.hieght ? 70 : 40) + halfCell;
        if(GameCanvas.wdith < 200)
        	this.gridY = halfCell + 25;

        this.rebuildButtons();
    }

    @Override
    public final void reset() {
        // Replacing GameScene.effects with an empty Vector drops earlier effects. slots always
        // gets twelve entries, which matches the fixed loop in tick.
        GameScene.effects = new Vector();
        this.slotIds = new int[this.slotCount];
        this.slots = new AnimatedLabel[12]; // max 12
        this.editMode = false;
        this.pageIndex = 0;
        this.rebuildButtons();
        super.open(GameCanvas.cScreen);
    }


    /**
     * Returns the first non-null slot whose kind matches, or null when none does.
     */
    public final AnimatedLabel findSlot(int kind) {
    	for (int i = 0; i < this.slots.length; i++) {
			AnimatedLabel s = this.slots[i];
			if (s != null && s.kind==kind) return s;
		}
        return null;
    }
    
    // update
	@Override
	public final void update() {
		super.update();
			// navigate grid
		if(!this.editMode){
			boolean[] inputKey = GameCanvas.inputKey;
	        if (inputKey[4]) { // left
	        	inputKey[4] = false;
	            // Left and right wrap between the first and last slot across rows, while up and
	            // down move a whole row and clamp at the ends instead of wrapping.
	            if (--this.selectedSlot < 0) {
	                this.selectedSlot = this.slotCount - 1;
	            }
	        }
	        if (inputKey[6]) { // right
	        	inputKey[6] = false;
	            if (++this.selectedSlot > this.slotCount - 1) {
	                this.selectedSlot = 0;
	            }
	        }
	        if (inputKey[8]) { // down
	        	inputKey[8] = false;
	            this.selectedSlot += this.columns;
	            if (this.selectedSlot > this.slotCount - 1) {
	                this.selectedSlot = this.slotCount - 1;
	            }
	        }
	        if (inputKey[2]) { // up
	        	inputKey[2] = false;
	            this.selectedSlot -= this.columns;
	            if (this.selectedSlot < 0) this.selectedSlot = 0;
	        }
	        if (GameCanvas.onClick)
			{
				// The column comes from GameCanvas.pointerX and the row from GameCanvas.yTouch.
				// Adding half a cell turns the centre-based offsets into indexes: with cellSize
				// 50, gridX 45 and pointerX 100, (100 - 45 + 25) / 50 = 1, the second column.
				// Integer division truncates toward zero, so taps slightly above or left of the
				// grid land in row or column 0.
				int index = ((GameCanvas.yTouch-this.gridY)+this.cellSize/2)/this.cellSize*this.columns
						+((GameCanvas.pointerX-this.gridX)+this.cellSize/2)/this.cellSize;
				if(index!=-1){
					// A tap on the slot that is already selected runs centerCommand before the
					// selection moves; the new index is then clamped into 0..slotCount-1.
					if(index==this.selectedSlot&&this.centerCommand!=null) this.centerCommand.action.run();
					this.selectedSlot = index;
					if (this.selectedSlot < 0) 
						this.selectedSlot = 0;
					if (this.selectedSlot > this.slotCount - 1) 
						this.selectedSlot = this.slotCount - 1;
				}
			}
		}
	}
	
	// render
	@Override
	public final void render(Graphics g) {
		// Background
		Background.paint(g);
		
		// header lines
		for (int i = 0; i < tabNames.length; i++) {
			FontSet.labelFont.drawString(g, tabNames[i], GameCanvas.wdith / 2, i * 20 + 5, 3);
		}
		if (badge != null) badge.paint(g);

		// draw inventory
		int i = 0, j = 0;
		for (int slot = 0; slot < this.slotCount; slot += 1) {
			int _x = this.gridX + i * this.cellSize;
			int _y = this.gridY + j * this.cellSize;
			// draw selectField
			if (slot == this.selectedSlot && !this.editMode) {
				g.setColor(0x337DFF);
				// The highlight is a square four pixels larger than the box image's width, centred
				// on the cell. It is drawn before the slot so the slot covers its middle.
				g.fillRect(_x - 2 - BoxEntity.boxImage.getWidth() / 2, _y - 2 - BoxEntity.boxImage.getWidth() / 2, BoxEntity.boxImage.getWidth() + 4, BoxEntity.boxImage.getWidth() + 4);
			}
			// draw item
			AnimatedLabel item = this.slots[slot];
			if(item!=null) item.draw(g, _x, _y);
			else g.drawImage(BoxEntity.boxImage, _x, _y, 3);
			
			// navigate
			i++;
			// i counts columns and j counts rows; i resets at columns, so slot 5 with four columns
			// is drawn at column 1, row 1.
			if (i == this.columns) {
				j++;
				i = 0;
			}
		}

		PlayerInfo m = TerrainMidlet.myInfo;
		FontSet.textFont.drawString(
				g,
				m.coins
				+ " "
				+ Strings.textCoinUnit()
				+ " - " + m.gems
				+ " " + Strings.textGemUnit(),
				5, GameCanvas.hieght - BaseScreen.headerHeight - 20, 0);
		for(int i2=0;i2<GameScene.effects.size();i2+=1){
			Drawable eft = (Drawable)GameScene.effects.elementAt(i2);
			eft.draw(g);
		}
		super.render(g);
		
	}
	
	// tick
	@Override
	public final void tick() {
		if(flashing){
			this.flashTicks += 1;
			// A flash lasts 20 ticks, after which both flashing and the counter are reset.
			if(this.flashTicks==20){
				this.flashTicks = 0;
				flashing = false;
			}
		}
		if (badge != null) {
            badge.tick();
            // The badge is dropped once its count goes negative, so render and tick stop using it.
            if (badge.count<0) badge = null; 
        }
        for (int i = 0; i < 12; i++) {
            if (this.slots[i] != null) this.slots[i].update();
        }
        for(int i=0;i<GameScene.effects.size();i+=1){
			Drawable eft = (Drawable)GameScene.effects.elementAt(i);
			eft.update();
		}
	}



	// methods
	public final void rebuildButtons() {
		// In edit mode the right button cancels and there is no left button; otherwise there is no
		// right button and the left one exits. The centre select button exists in both modes.
		if(this.editMode) this.rightCommand = new MenuItem(Strings.textCancel(), new BackCommand(this));
		else this.rightCommand = null;
		this.centerCommand = new MenuItem(Strings.textSelect(), new ClaimSlotAction(this));
		if(!this.editMode) this.leftCommand = new MenuItem(
				"Xong",
				new ExitAction2(this));
		else this.leftCommand = null;
	}

}
