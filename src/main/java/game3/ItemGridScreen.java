/*
 * Lays out 12 item slots in 4 columns and moves a selection over them with keys or taps. reset
 * must run before tick or paint, because it creates the slots array, replaces the shared
 * GameplayScreen.effects vector and rebuilds the buttons. paint and tick both walk the slots, the
 * static labels and counter, and those effects. The confirming flag freezes selection input, hides
 * the highlight and swaps the soft buttons through rebuildButtons, which must be called again
 * whenever confirming changes.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Grid of item slots with keyboard and touch selection.

public final class ItemGridScreen extends BaseScreen {
    public static ItemGridScreen instance;

    public SpeechBubble slots[];
    public int selectedSlot;
    public boolean confirming;
    private int slotCount = 12;
    public int slotIds[] = new int[slotCount];
    public static String[] labels;
    public static TickCounter counter;

    int flashTimer = 0;
    boolean flashing;
    int pageIndex;

    private int cellSize;
    private int columns;
    private int gridX;
    private int gridY;

    public ItemGridScreen() {
        // gridX and gridY are the centers of the first cell. With wdith 240, cellSize is 50 and
        // the grid is 200 wide, so gridX = 20 + 25 = 45. Screens narrower than 200 override the
        // vertical start.
        cellSize = GameCanvas.wdith >= 240 ? 50 : 40;
        columns = 4;
        int gridW = cellSize * columns;
        gridX = (GameCanvas.wdith - gridW) / 2 + cellSize / 2;
        int defaultY = GameCanvas.wdith > GameCanvas.hieght ? 40 : 70;
        gridY = defaultY + cellSize / 2;
        if (GameCanvas.wdith < 200) {
            gridY = cellSize / 2 + 25;
        }
        rebuildButtons();
    }

    @Override
    public final void reset() {
        // Starts a new effects vector shared with GameplayScreen, empties all 12 slots and leaves
        // confirming mode before the base open over GameCanvas.cScreen.
        GameplayScreen.effects = new Vector();
        slotIds = new int[slotCount];
        slots = new SpeechBubble[12];
        confirming = false;
        pageIndex = 0;
        rebuildButtons();
        super.open(GameCanvas.cScreen);
    }

    @Override
    public final void update() {
        super.update();
        if (!confirming) {
            int kw = columns;
            // Left and right keys wrap around all 12 slots. Up and down move a whole row and clamp
            // instead, so slot 10 moving down reaches 14 and stops at 11.
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                selectedSlot--;
                if (selectedSlot < 0) selectedSlot = slotCount - 1;
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                selectedSlot++;
                if (selectedSlot > slotCount - 1) selectedSlot = 0;
            }
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                selectedSlot += kw;
                if (selectedSlot > slotCount - 1) selectedSlot = slotCount - 1;
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                selectedSlot -= kw;
                if (selectedSlot < 0) selectedSlot = 0;
            }
            if (GameCanvas.onClick) {
                // Because positions are cell centers, half a cell is added before dividing. With
                // cellSize 50 and gridX 45, clickX 100 gives (100 - 45 + 25) / 50 = 1, which is
                // column 1.
                int row = (GameCanvas.yTouch - gridY + cellSize / 2) / cellSize;
                int col = (GameCanvas.clickX - gridX + cellSize / 2) / cellSize;
                int slot = row * kw + col;
                // Division truncates toward zero, so clickX 10 would also give column 0 ((10 - 20)
                // / 50 = 0). These lower bounds reject taps left of or above the grid.
                if (GameCanvas.clickX >= gridX - cellSize / 2 && GameCanvas.yTouch >= gridY - cellSize / 2
                        && col < kw && slot < slotCount) {
                    // A tap on the slot that is already selected runs the center action; any other
                    // valid tap only moves the selection.
                    if (slot == selectedSlot && centerButton != null) {
                        centerButton.action.run();
                    }
                    selectedSlot = slot;
                    if (selectedSlot < 0) selectedSlot = 0;
                    if (selectedSlot > slotCount - 1) selectedSlot = slotCount - 1;
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        Background.draw(g);
        for (int idx = 0; idx < labels.length; idx++) {
            Fonts.smallFont.draw(g, labels[idx], GameCanvas.wdith / 2, idx * 20 + 5, 3);
        }
        if (counter != null) {
            counter.paint(g);
        }

        int row = 0;
        int col = 0;
        for (int slot = 0; slot < slotCount; slot++) {
            int px = gridX + col * cellSize;
            int py = gridY + row * cellSize;
            // Highlight the selected slot while not confirming.
            if (slot == selectedSlot && !confirming) {
                g.setColor(3374591);
                // The highlight square uses the box image width for both sides, plus a 2-pixel
                // margin, centered on the cell.
                g.fillRect(px - 2 - ItemObject.boxImage.getWidth() / 2,
                        py - 2 - ItemObject.boxImage.getWidth() / 2,
                        ItemObject.boxImage.getWidth() + 4,
                        ItemObject.boxImage.getWidth() + 4);
            }
            // Empty slots show the plain box image, centered by anchor 3.
            if (slots[slot] != null) {
                slots[slot].paint(g, px, py);
            } else {
                g.drawImage(ItemObject.boxImage, px, py, 3);
            }
            col++;
            // Advance row after columns full.
            if (col == columns) {
                row++;
                col = 0;
            }
        }

        PlayerInfo info = TerrainMidlet.myInfo;
        Fonts.bodyFont.draw(g, info.itemBalance + " " + Strings.itemSuffix() + " - " + info.expBalance + " "
                + Strings.expSuffix(), 5, GameCanvas.hieght - BaseScreen.lineHeight - 20, 0);

        for (int i = 0; i < GameplayScreen.effects.size(); i++) {
            ((Effect) GameplayScreen.effects.elementAt(i)).paint(g);
        }
        super.paint(g);
    }

    @Override
    public final void tick() {
        // A flash lasts 20 ticks from when flashing is set; then the timer and the flag clear.
        if (flashing && ++flashTimer == 20) {
            flashTimer = 0;
            flashing = false;
        }
        if (counter != null) {
            counter.tick();
            // The counter is dropped once its value goes negative, which stops its painting too.
            if (counter.value < 0) counter = null;
        }
        for (int i = 0; i < 12; i++) {
            if (slots[i] != null) {
                slots[i].tick();
            }
        }
        for (int i = 0; i < GameplayScreen.effects.size(); i++) {
            ((Effect) GameplayScreen.effects.elementAt(i)).tick();
        }
    }

    /** Returns the slot that has the given item id. */
    public final SpeechBubble findSlot(int id) {
        // Returns the first slot whose id matches, or null if none does.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].id == id) {
                return slots[i];
            }
        }
        return null;
    }

    public final void rebuildButtons() {
        // Confirming mode gets an exit button and no left button; normal mode gets the finishing
        // left button and no right button. The center action exists in both.
        if (confirming) {
            rightButton = new MenuItem(Strings.exitLabel(), new ExitCommandListener(this));
        } else {
            rightButton = null;
        }
        centerButton = new MenuItem(Strings.actionLabel(), new SlotClickAction(this));
        if (!confirming) {
            leftButton = new MenuItem("Xong", new FinishAction(this));
        } else {
            leftButton = null;
        }
    }
}
