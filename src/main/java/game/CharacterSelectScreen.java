/*
 * A carousel of ten character slots that the player steps through with the left and right keys or
 * by tapping the screen sides. enter rebuilds each slot's loadout from the player's regular or VIP
 * parts. update moves the selection and repositions neighbouring slots. layout slides every slot
 * until the selected one sits at the screen centre. paint draws the slots, and a stats panel once
 * the selection has settled. The static arrays avatarData and portraitData, and
 * UnitStats.extraData, must be filled before the constructor runs. The centre command depends on
 * the selected slot's lock and stage values, and confirmSelection stores the chosen loadout and
 * returns to the parent.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends BaseScreen
{
    /**
     * Horizontal distance between neighbouring slots, half the screen width minus 50: 70 on a
     * 240-pixel-wide screen.
     */
    private int slotSpacing;
    private int visibleSlots;

    public BaseScreen parent;
    public static CharacterSelectScreen instance;
    
    /**
     * One loadout per slot number, rebuilt on every enter so that changed parts show up.
     */
    private Loadout[] slots;
    private int[] slotX;
    
    private int centerX;
    private boolean selectionMade;
    
    public static byte[] avatarData;
    public static byte[] portraitData;
    /**
     * Built when the class loads, so Strings must already return labels at that point.
     */
    private static String[] slotLabels = {Strings.firstStatLabel() + "          ", Strings.secondStatLabel() + "   ", Strings.thirdStatLabel() + "  "};
    /**
     * One row per slot: [0] is printed as a number, [1] fills a bar scaled so that 35 is full, and
     * [2] fills a bar scaled so that 100 is full.
     */
    private static int[][] slotStats = new int[10][];
    public static int selectedSlot = 2;
    public static int slotCount = 3;
    public static byte[] slotLocked = new byte[10];
    public static int[] slotValue = new int[10];
    public static int[] slotStage = new int[10];
    private static Image slotImage = ImageStore.slotMarker;
    
    /**
     * Wraps around the ten slots: 9 becomes 0, and previousIndex turns 0 into 9.
     */
    private int nextIndex(int i) {
        i++;
        if(i > this.visibleSlots - 1){
            i = 0;
        }
        return i;
    }
    
    private int previousIndex(int i) {
        i--;
        if (i < 0){
            i = this.visibleSlots - 1;
        }
        return i;
    }

    @Override
    public final void enter(BaseScreen p) {
        this.parent = p;
        GameCanvas.effectList.removeAllElements();
        GameCanvas.effectState.count = 0;
        PlayerInfo info = TerrainMidlet.myInfo;

        for (short s = 0; s < 10; ++s) 
		{
            boolean vip = TerrainMidlet.isVip[s];
            // Each row is {slot, part position 0 to 4, part id}. The id comes from the VIP parts
            // table when that slot's isVip flag is set.
            this.slots[s] = new Loadout(new short[][]{
				{ s, 0, (short)(vip ? info.vipLoadoutParts[s][0] : info.loadoutParts[s][0]) }, 
				{ s, 1, (short)(vip ? info.vipLoadoutParts[s][1] : info.loadoutParts[s][1]) },
				{ s, 2, (short)(vip ? info.vipLoadoutParts[s][2] : info.loadoutParts[s][2]) }, 
				{ s, 3, (short)(vip ? info.vipLoadoutParts[s][3] : info.loadoutParts[s][3]) },
				{ s, 4, (short)(vip ? info.vipLoadoutParts[s][4] : info.loadoutParts[s][4]) }
			});
        }

        // Commands are rebuilt before showing so the centre command matches the current
        // selectedSlot.
        this.refreshCommands();
        super.show();
    }
	
//-------------------------------------------------------------------------------------------------------------------

    public CharacterSelectScreen()
    {
        this.slotSpacing = GameCanvas.wdith / 2 - 50;
        this.visibleSlots = 10;
        this.slots = new Loadout[10];

        // the last slot takes no value from extraData
        for(int i = 0; i < 9; ++i)
        {
            // Needs avatarData and portraitData to hold at least 10 entries and extraData at least
            // 9; otherwise this throws.
            slotStats[i] = new int[]{avatarData[i], portraitData[i], UnitStats.extraData[i]};
        }
        slotStats[9] = new int[]{avatarData[9], portraitData[9], 0};

        this.rightCommand = new MenuCommand(Strings.upgradeLabel(), new UpgradeAction(this));
        int startX = GameCanvas.wdith >> 1;
        int slotTotal = this.visibleSlots;
        byte gap = 24;
        // Starting left edge. For width 240: spacing 70, so 120 - (94 * 10) / 2 = -350 and slots
        // sit at -350, -280, and so on; layout then slides them toward the centre.
        startX -= (this.slotSpacing + gap) * slotTotal / 2;
        this.slotX = new int[this.visibleSlots];

        for(int i = 0; i < this.visibleSlots; ++i)
        {
            this.slotX[i] = startX + this.slotSpacing * i;
        }

        // Target x that layout moves the selected slot toward.
        this.centerX = GameCanvas.wdith >> 1;
    }
    
//----------------------------------------------------------------------------------------------------------------    
    
    protected final void goBack() {
        this.parent.show();
    }
    
    
    @Override
    public final void update()
    {
        if(GameCanvas.inputKey[4])
        {
            // After stepping left, the two slots before the new selection are placed one and two
            // spacings to its left. A slot that wraps from the far end then appears beside it
            // instead of sliding across the whole row.
            selectedSlot = previousIndex(selectedSlot);
            
            int previous = previousIndex(selectedSlot), beforePrevious = previousIndex(previous);
            this.slotX[previous] = this.slotX[selectedSlot] - this.slotSpacing;
            this.slotX[beforePrevious] = this.slotX[selectedSlot] - (this.slotSpacing << 1);
            this.refreshCommands();
        }

        if(GameCanvas.inputKey[6])
        {
            selectedSlot = nextIndex(selectedSlot);
            
            int next = nextIndex(selectedSlot), afterNext = nextIndex(next);
            this.slotX[next] = this.slotX[selectedSlot] + this.slotSpacing;
            this.slotX[afterNext] = this.slotX[selectedSlot] + (this.slotSpacing << 1);
            this.refreshCommands();
        }

        if(GameCanvas.onClick)
        {
            // left
            if(GameCanvas.checkClick(0, 0, GameCanvas.wdith / 2 - 30, GameCanvas.hieght - commandBarHeight))
            {
                selectedSlot = previousIndex(selectedSlot);
                
                int previous = previousIndex(selectedSlot), beforePrevious = previousIndex(previous);
                this.slotX[previous] = this.slotX[selectedSlot] - this.slotSpacing;
                this.slotX[beforePrevious] = this.slotX[selectedSlot] - (this.slotSpacing << 1);
                this.refreshCommands();
            }
            // right
            if(GameCanvas.checkClick(GameCanvas.wdith / 2 + 30, 0, GameCanvas.wdith / 2 - 30, GameCanvas.hieght - commandBarHeight))
            {
                selectedSlot = nextIndex(selectedSlot);
                
                int next = nextIndex(selectedSlot), afterNext = nextIndex(next);
                this.slotX[next] = this.slotX[selectedSlot] + this.slotSpacing;
                this.slotX[afterNext] = this.slotX[selectedSlot] + (this.slotSpacing << 1);
                this.refreshCommands();
            }
            // center
            if(GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, GameCanvas.hieght - commandBarHeight))
            {
                // refreshCommands always sets centerCommand, so a centre tap runs the same action
                // as the centre button.
                this.centerCommand.action.run();
            }
        }

        super.update();
        BaseScreen.processCommandInput();
    }
    
//----------------------------------------------------------------------------------------------------------------

	@Override
	public final void paint(Graphics g)
	{
		BackgroundDrawer.draw(g);
		Background.draw(g);
		int y = GameCanvas.hieght >> 1;
        Fonts.titleFont.drawString(g, MapScreen.characterNames[selectedSlot], GameCanvas.wdith / 2, y - 47 - 15, 2);
        y -= 11;

        for(int i = 0; i < this.visibleSlots; ++i)
        {
            this.slots[i].draw(g, 0, 0, this.slotX[i], y);
            // For a slot whose slotLocked is 0, a marker is drawn. For the selected one, its value
            // and stage text are drawn and selectionMade is cleared, which hides the stats panel
            // below for that frame.
            if(slotLocked[i] == 0)
            {
                g.drawImage(slotImage, this.slotX[i], y + 5, 17);
                if(selectedSlot == i)
                {
                    String valueText = slotValue[selectedSlot] + Strings.valueSuffix();
                    String stageText = slotStage[selectedSlot] + Strings.stageSuffix();
                    // A stage of -1 leaves only the value and the dash.
                    if(slotStage[selectedSlot] == -1)
                    {
                        stageText = "";
                    }

                    Fonts.textFont.drawString(g, valueText + "-" + stageText, this.slotX[i], y + 30, 2);
                    this.selectionMade = false;
                }
            }
        }

        // Shown only after layout has centred the selection and the selected slot's slotLocked
        // value is non-zero.
        if(this.selectionMade)
        {
            Fonts.textFont.drawString(g, slotLabels[0] + slotStats[selectedSlot][0], GameCanvas.wdith / 2 - 60, y + 27, 0);
            Fonts.textFont.drawString(g, slotLabels[1], GameCanvas.wdith / 2 - 60, y + 41, 0);
            Fonts.textFont.drawString(g, slotLabels[2], GameCanvas.wdith / 2 - 60, y + 55, 0);
            g.setColor(0);
            g.fillRect(GameCanvas.wdith / 2 + 10, y + 45, 50, 10);
            g.fillRect(GameCanvas.wdith / 2 + 10, y + 59, 50, 10);
            g.setColor(4868682);
            g.fillRect(GameCanvas.wdith / 2 + 12, y + 47, 46, 6);
            g.fillRect(GameCanvas.wdith / 2 + 12, y + 61, 46, 6);
            g.setColor(16741888);
            // Bar width is scaled to the 46-pixel track: a value of 20 gives 20 * 46 / 35 = 26
            // pixels. The second bar uses 100 as its full value.
            g.fillRect(GameCanvas.wdith / 2 + 12, y + 47, slotStats[selectedSlot][1] * 46 / 35, 6);
            g.fillRect(GameCanvas.wdith / 2 + 12, y + 61, slotStats[selectedSlot][2] * 46 / 100, 6);
        }

        g.setColor(16777215);
        super.paint(g);
    }
    
    @Override
    public final void layout()
    {
        Background.update();
        this.selectionMade = false;
        // Each frame moves all slots by half the remaining distance, and by at least 1. Starting
        // from -210 with a centre at 120: steps of 165, 82, 41, and so on, down to 1, landing
        // exactly on 120.
        int distance = this.centerX - this.slotX[selectedSlot];
        int step = Math.max(Math.abs(distance >> 1), 1);
        if(this.slotX[selectedSlot] < this.centerX)
        {
            for(int i = 0; i < this.visibleSlots; ++i)
            {
                this.slotX[i] += step;
            }
        }
        else
        {
            if(this.slotX[selectedSlot] > this.centerX)
            {
                for(int i = 0; i < this.visibleSlots; ++i)
                {
                    this.slotX[i] -= step;
                }
            }
            else
            {
                // Set only when the selected slot is exactly centred; paint reads it to decide
                // whether to show the stats panel.
                this.selectionMade = true;
            }
        }

    }

//-----------------------------------------------------------------------------------------------------------------
    // COMMANDS

    //Hàm Làm mới nút lệnh
    public final void refreshCommands()
    {
        if(slotLocked[selectedSlot] == 0)
        {
            MenuCommand selectCommand = new MenuCommand(Strings.selectSlotLabel(), new SelectSlotAction());
            MenuCommand confirmCommand = new MenuCommand(Strings.confirmSlotLabel(), new ConfirmSlotAction());
            MenuCommand pickCommand = new MenuCommand(Strings.slotActionLabel(), new PickSlotAction(selectCommand, confirmCommand));
            // A stage of -1 gets the select command directly. Otherwise it gets a pick command
            // built from both the select and confirm commands.
            this.centerCommand = slotStage[selectedSlot] == -1 ? selectCommand : pickCommand;
        }
        else
        {
            this.centerCommand = new MenuCommand(Strings.slotActionLabel(), new LockedSlotAction());
        }

    }

    //xác nhận lựa chọn
    public final void confirmSelection()
    {
        // Which field receives the loadout depends on the VIP flag of myInfo.characterIndex, not
        // of selectedSlot.
        if(!TerrainMidlet.isVip[TerrainMidlet.myInfo.characterIndex])
        {
            TerrainMidlet.myInfo.loadout = this.slots[selectedSlot];
        }
        else
        {
            TerrainMidlet.myInfo.vipLoadout = this.slots[selectedSlot];
        }

        this.parent.show();
    }
}
