/*
 * Shows a 12-cell grid of SpeechBubble slots that the player moves over with direction keys or
 * taps. Static labels, an optional CounterHud and the player's two currency totals are drawn above
 * it. reset clears the slots, the effects and the lock, then rebuildCommands picks the soft
 * buttons from inputLocked. update moves the selection and paint draws the layout computed in the
 * constructor. tick advances the HUD, the slots and GameplayScreen.effects, which paint also
 * draws.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GridMenuScreen extends BaseScreen {

    public static GridMenuScreen instance;

    public SpeechBubble[] slots;

    /**
     * Wrapping, clamping and the hit test use this count, while the slots array and the tick loop
     * are sized as 12.
     */
    private int slotCount = 12;
    public int[] slotIds = new int[12];
    public static String[] labels;
    public int selectedCell;
    public boolean inputLocked;
    public static CounterHud hud;
    int slotCursor;
    boolean animating;
    int animTimer = 0;
    private int cellSize;
    private int columns;
    private int gridX;
    private int gridY;

    public GridMenuScreen() {
        // Layout example: a width of 240 gives 50-pixel cells and gridX (240 - 200) / 2 + 25 = 45,
        // the centre of the first column. gridY is 65 in landscape and 95 in portrait. Any width
        // under 200 gets 40-pixel cells and a gridY of 45.
        this.cellSize = (GameCanvas.wdith >= 240) ? 50 : 40;
        this.columns = 4;
        this.gridX = (GameCanvas.wdith - this.cellSize * this.columns) / 2 + this.cellSize / 2;
        this.gridY = ((GameCanvas.wdith > GameCanvas.hieght) ? 40 : 70) + this.cellSize / 2;
        if (GameCanvas.wdith < 200) {
            this.gridY = 25 + this.cellSize / 2;
        }
        this.rebuildCommands();
    }

    @Override
    public final void reset() {
        GameplayScreen.effects = new Vector<>();
        this.slotIds = new int[slotCount];
        this.slots = new SpeechBubble[12];
        this.inputLocked = false;
        this.slotCursor = 0;
        rebuildCommands();
        super.showScreen(GameCanvas.cScreen);
    }

    @Override
    public final void update() {
        super.update();
        if (!this.inputLocked) {
            boolean[] keys = GameCanvas.inputKey;
            // Left and right wrap around the cells, while down and up below clamp to the last or
            // first cell instead. Each handled key flag is cleared, so one press moves the
            // selection once.
            if (keys[4]) {
                keys[4] = false;
                this.selectedCell--;
                if (this.selectedCell < 0) {
                    this.selectedCell = (slotCount - 1);
                }
            }
            if (keys[6]) {
                keys[6] = false;
                this.selectedCell++;
                if (this.selectedCell > slotCount - 1) {
                    this.selectedCell = 0;
                }
            }
            if (keys[8]) {
                keys[8] = false;
                this.selectedCell += this.columns;
                if (this.selectedCell > slotCount - 1) {
                    this.selectedCell = slotCount - 1;
                }
            }
            if (keys[2]) {
                keys[2] = false;
                this.selectedCell -= this.columns;
                if (this.selectedCell < 0) {
                    this.selectedCell = 0;
                }
            }
            if (GameCanvas.onClick) {
                // Hit test example with cellSize 50, gridX 45 and gridY 95: a tap at (120, 150)
                // gives column (120 - 45 + 25) / 50 = 2 and row (150 - 95 + 25) / 50 = 1, so cell
                // 6. Taps left of or above the grid are rejected separately, because integer
                // division would round small negatives to 0.
                int col = (GameCanvas.pointerX - this.gridX + this.cellSize / 2) / this.cellSize;
                int row = (GameCanvas.yTouch - this.gridY + this.cellSize / 2) / this.cellSize;
                int cellIndex = (GameCanvas.pointerX < this.gridX - this.cellSize / 2 || GameCanvas.yTouch < this.gridY - this.cellSize / 2
                        || col >= this.columns || row * this.columns >= slotCount) ? -1 : col + this.columns * row;
                if (cellIndex != -1) {
                    // The action runs before selectedCell changes, so a second tap on the same
                    // cell confirms it.
                    if (cellIndex == this.selectedCell && this.centerButton != null) {
                        this.centerButton.action.run();
                    }
                    this.selectedCell = cellIndex;
                    if (this.selectedCell < 0) {
                        this.selectedCell = 0;
                    }
                    if (this.selectedCell > slotCount - 1) {
                        this.selectedCell = slotCount - 1;
                    }
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        Backdrop.paint(g);

        for (int i = 0; i < labels.length; i++) {
            TextRenderer.infoFont.drawString(g, labels[i], GameCanvas.wdith / 2, i * 20 + 5, 3);
        }
        if (hud != null) {
            hud.paint(g);
        }
        int rowPos = 0, colPos = 0;
        for (int i = 0; i < slotCount; i++) {
            // rowPos counts columns and colPos counts rows. Each cell is placed by its centre, and
            // anchor 3 is HCENTER | VCENTER for the empty-slot image.
            int cellX = this.gridX + rowPos * this.cellSize;
            int cellY = this.gridY + this.cellSize * colPos;

            // The highlight is hidden while input is locked. Its side comes from the width of
            // StageSprite.emptySlotImage, padded by 2 pixels on each side.
            if (i == this.selectedCell && !this.inputLocked) {
                g.u(0x337DFF);
                int highlightPadding = 2;
                int highlightWidth = StageSprite.emptySlotImage.m();
                int highlightHeight = highlightWidth;

                g.l(
                        cellX - highlightPadding - highlightWidth / 2,
                        cellY - highlightPadding - highlightHeight / 2,
                        highlightWidth + highlightPadding * 2,
                        highlightHeight + highlightPadding * 2
                );
            }


            SpeechBubble slot = this.slots[i];
            if (slot != null) {
                slot.paint(g, cellX, cellY);
            } else {
                g.drawImage(StageSprite.emptySlotImage, cellX, cellY, 3);
            }

            rowPos++;
            if (rowPos == this.columns) {
                colPos++;
                rowPos = 0;
            }
        }
        PlayerData info = TerrainMidlet.myInfo;
        TextRenderer.normalFont.drawString(g, info.primaryCurrency + " " + Strings.primaryCurrencyName() + " - " + info.secondaryCurrency + " " + Strings.secondaryCurrencyName(),
                5, GameCanvas.hieght - lineHeight - 20, 0);

        // Effects are drawn after the grid and the currency line, so they appear over them.
        for (int i = 0; i < GameplayScreen.effects.size(); i++) {
            DustEffect eff = (DustEffect) GameplayScreen.effects.elementAt(i);
            eff.paint(g);
        }
        super.paint(g);
    }

    @Override
    public final void tick() {
        // animating turns itself off on the 20th tick and resets animTimer to 0.
        if (this.animating) {
            this.animTimer++;
            if (this.animTimer == 20) {
                this.animTimer = 0;
                this.animating = false;
            }
        }

        if (hud != null) {
            hud.tick();
            // A negative score marks the HUD as finished. Dropping the static reference also stops
            // paint from drawing it.
            if (hud.score < 0) {
                hud = null;
            }
        }

        for (int i = 0; i < 12; i++) {
            SpeechBubble slot = this.slots[i];
            if (slot != null) {
                slot.update();
            }
        }
        for (int i = 0; i < GameplayScreen.effects.size(); i++) {
            DustEffect eff = (DustEffect) GameplayScreen.effects.elementAt(i);
            eff.update();
        }
    }

    /**
     * Linear search that returns the first non-null bubble whose type equals id, or null if none
     * matches.
     */
    public final SpeechBubble findSlotById(int id) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].type == id) {
                return this.slots[i];
            }
        }
        return null;
    }

    public final void rebuildCommands() {
        // While input is locked, the right button cancels and there is no left button. Otherwise
        // the left button finishes and there is no right button. The centre select command is
        // rebuilt in both cases.
        if (this.inputLocked) {
            this.rightButton = new MenuItem2(Strings.cancelLabel(), new BackAction(this));
        } else {
            this.rightButton = null;
        }

        this.centerButton = new MenuItem2(Strings.selectLabel(), new SlotClaimCommand(this));

        if (!this.inputLocked) {
            this.leftButton = new MenuItem2("Xong", new FinishAction(this));
        } else {
            this.leftButton = null;
        }
    }

}
