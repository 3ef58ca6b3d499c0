/*
 * Shows a 12-slot grid, four slots per row, with a cursor moved by keys or taps while not locked.
 * Around the grid it draws text lines, an optional countdown, the player's coins and gems, and
 * GameData.effects. The constructor sizes and centres the grid from the screen size. reset clears
 * the slots, ids and effects and rebuilds the commands. tick advances the flash counter,
 * countdown, slot bubbles and effects. The static lines must be set before paint, which reads its
 * length.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class InventoryScreen extends GameScreen {
    public static InventoryScreen instance;

    public boolean locked;

    int state;

    public int cursor;

    public SpeechBubble[] slots;

    /**
     * reset and tick use a literal 12 for the slots, so they assume this value.
     */
    private int slotCount = 12;

    /**
     * Works because field initialisers run in declaration order, so slotCount is already 12 here.
     */
    public int[] slotIds = new int[this.slotCount];

    boolean flashing;

    int flashFrames = 0;

    public static String[] lines;

    public static Countdown countdown;

    private int cellSize;

    private int columns;

    private int gridX;

    private int gridY;

    public InventoryScreen() {
        // gridX and gridY are the centre of the first cell. Width 240 gives cells of 50 and a grid
        // 200 wide, so gridX = 20 + 25 = 45. gridY is 70 when the screen is at least as tall as it
        // is wide, otherwise 40, plus half a cell. Below 200 px wide it becomes 25 plus half a
        // cell.
        this.cellSize = GameCanvas.wdith >= 240 ? 50 : 40;
        this.columns = 4;
        int screenW = GameCanvas.wdith;

        int gridW = this.cellSize * this.columns;
        this.gridX = (screenW - gridW) / 2 + this.cellSize / 2;

        this.gridY = screenW <= GameCanvas.hieght ? 70 : 40;
        this.gridY += this.cellSize / 2;

        if (GameCanvas.wdith < 200) {
            this.gridY = 50 / 2;
            this.gridY += this.cellSize / 2;
        }

        this.rebuildButtons();

    }

    @Override
    public final void reset() {
        GameData.effects = new Vector();
        this.slotIds = new int[this.slotCount];
        // slots is created only here, and tick and paint index it, so reset must run before either
        // of them.
        this.slots = new SpeechBubble[12];
        this.locked = false;
        this.state = 0;
        this.rebuildButtons();
        super.onEnter(GameCanvas.cScreen);
    }

    @Override
    public final void updateInput() {
        super.updateInput();
        if (!this.locked) {
            final boolean[] inputKey = GameCanvas.inputKey;
            // inputKey[4] and inputKey[6] step one slot and wrap around all 12. inputKey[8] and
            // inputKey[2] step a whole row and stop at the last or first slot instead of wrapping,
            // so cursor 9 + 4 = 13 is clamped to 11.
            if (inputKey[4]) {
                inputKey[4] = false;
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = this.slotCount - 1;
                }
            }

            if (inputKey[6]) {
                inputKey[6] = false;
                ++this.cursor;
                if (this.cursor > this.slotCount - 1) {
                    this.cursor = 0;
                }
            }

            if (inputKey[8]) {
                inputKey[8] = false;
                this.cursor += this.columns;
                if (this.cursor > this.slotCount - 1) {
                    this.cursor = this.slotCount - 1;
                }
            }

            if (inputKey[2]) {
                inputKey[2] = false;
                this.cursor -= this.columns;
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
            }

            if (GameCanvas.onClick) {
                // The tap x comes from pointerX and the y from yTouch. Adding half a cell turns
                // centre-based coordinates into offsets from the grid's top-left corner. With cell
                // 50, gridX 45 and pointerX 130: 85 + 25 = 110, which is column 2. There are
                // ceil(12/4) = 3 rows.
                int xTouch = GameCanvas.pointerX - this.gridX;
                int y = GameCanvas.yTouch - this.gridY;
                int colOffset = xTouch + this.cellSize / 2;
                int rowOffset = y + this.cellSize / 2;
                int idx = -1;
                if (colOffset >= 0 && rowOffset >= 0 && colOffset < this.cellSize * this.columns
                        && rowOffset < this.cellSize * ((this.slotCount + this.columns - 1) / this.columns)) {
                    idx = rowOffset / this.cellSize * this.columns + colOffset / this.cellSize;
                    if (idx > this.slotCount - 1) {
                        idx = -1;
                    }
                }
                if (idx != -1) {
                    // Tapping the slot that is already under the cursor runs the center command
                    // before the cursor moves.
                    if (idx == this.cursor && (this.centerCommand != null)) {
                        this.centerCommand.action.run();
                    }

                    this.cursor = idx;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                    }

                    if (this.cursor > this.slotCount - 1) {
                        this.cursor = this.slotCount - 1;
                    }
                }
            }

        }
    }

    @Override
    public final void paint(final q g) {
        Background.paint(g);

        for (int i = 0; i < lines.length; i++) {
            Fonts.smallFont.drawString(g, lines[i], GameCanvas.wdith / 2, i * 20 + 5, 3);
        }

        if (countdown != null) {
            countdown.paintValue(g);
        }

        int col = 0;
        int row = 0;
        for (int i = 0; i < this.slotCount; i++) {
            final int x = this.gridX + col * this.cellSize;
            final int y = this.gridY + row * this.cellSize;

            // The cursor highlight is drawn only while unlocked, as a square centred on the cell.
            if (i == this.cursor && !this.locked) {
                g.u(0x337DFF);
                g.l(
                        (x - 2) - (FallingItem.boxImage.m() / 2),
                        (y - 2) - (FallingItem.boxImage.m() / 2),
                        4 + FallingItem.boxImage.m(),
                        4 + FallingItem.boxImage.m());
            }

            final SpeechBubble opt = this.slots[i];
            if (opt != null) {
                opt.paint(g, x, y);
            } else {
                // Empty slots show the plain box image instead of a bubble.
                g.d(FallingItem.boxImage, x, y, 3);
            }

            ++col;
            if (col == this.columns) {
                col = 0;
                ++row;
            }

        }

        PlayerInfo playerInfo = TerrainMidlet.myInfo;
        Fonts.textFont.drawString(g, playerInfo.coins + " " + Strings.coinUnit() + " - " + playerInfo.gems + " "
                + Strings.gemUnit(), 5, GameCanvas.hieght - GameScreen.barHeight - 20, 0);

        for (int i = 0; i < GameData.effects.size(); i++) {
            ((Effect) GameData.effects.elementAt(i)).paint(g);
        }
        super.paint(g);
    }

    @Override
    public final void tick() {
        // A flash lasts 20 ticks, after which flashing clears itself.
        if (this.flashing) {
            ++this.flashFrames;
            if (this.flashFrames == 20) {
                this.flashFrames = 0;
                this.flashing = false;
            }
        }

        if (countdown != null) {
            countdown.tick();
            // The countdown is dropped once its value goes below zero, and paint then skips it.
            if (countdown.value < 0) {
                countdown = null;
            }
        }

        for (int i = 0; i < 12; i++) {
            SpeechBubble opt = this.slots[i];
            if (opt != null) {
                opt.tick();
            }
        }

        for (int i = 0; i < GameData.effects.size(); i++) {
            ((Effect) GameData.effects.elementAt(i)).tick();
        }
    }

    public final SpeechBubble findSlot(int itemId) {
        for (int i = 0; i < this.slots.length; i++) {
            final SpeechBubble opt = this.slots[i];
            if (opt != null && opt.type == itemId) {
                return opt;
            }
        }

        return null;
    }

    /**
     * When locked, only a right-hand cancel command exists. When unlocked, only the left-hand
     * finish command exists. The center command is present in both states. Call this after
     * changing locked so the commands match.
     */
    public final void rebuildButtons() {
        if (this.locked) {
            this.rightCommand = new MenuItem(Strings.cancelLabel(), new BackAction2(this));
        } else {
            this.rightCommand = null;
        }

        this.centerCommand = new MenuItem(Strings.resetTimer(), new SlotClickHandler(this));

        if (!this.locked) {
            this.leftCommand = new MenuItem("Xong", new FinishAction(this));

        } else {
            this.leftCommand = null;
        }
    }

}
