/*
 * Shows a scrolling grid of map thumbnails and sends the chosen map to GameProgress. onEnter sizes
 * the grid from the screen width and the item count. handleInput moves selectedIndex by keys or
 * taps and sets targetScroll. update eases scrollY toward targetScroll, and render draws the cells
 * shifted by scrollY with a title bar naming the selected map. hasExtra picks which part of the
 * MapLayer list is shown: the last levelBytes.length entries, or the entries before them.
 * selectedIndex and totalCount are static, so they carry over between instances.
 */
package game1;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemGridMenu extends BaseScreen
{
    public static ItemGridMenu instance;
    public boolean hasExtra;
    private int columns;
    private int rowCount;
    private int itemCount;
    private int scrollRemainder;
    private int scrollStep;
    private int layoutOffset;
    private static int halfWidth;
    private int scrollY;
    private int targetScroll;
    private int gridLeft;
    private int maxScroll;
    private static int selectedIndex;
    private int touchStartScroll = 0;
    private boolean touching = false;
    private static int itemSpacing = 100;
    private static int cellWidth = 80;
    private static int cellHeight = 50;
    private static int[] presetOffsets;
    private static int totalCount = MapLayer.count;
    /**
     * Sized once at class load from MapLayer.count; onEnter fills only the first totalCount
     * entries.
     */
    private static int[] itemPositions = new int[totalCount];

    // Keeps the selected row near the middle of the visible area.
    private void scrollToSelection() {
        // Rows are 57 px apart and the first row's centre is at y 60. With selectedIndex 7, 3
        // columns, height 320 and barHeight 20, this gives row 2 and 174 - (160 - 20) = 34.
        targetScroll = selectedIndex / columns * 57 + 60 - (GameCanvas.hieght / 2 - BaseScreen.barHeight);
        if (targetScroll > maxScroll) {
            targetScroll = maxScroll;
        }
        if (targetScroll < 0) {
            targetScroll = 0;
        }
        // At the first or last item, scrollY jumps straight to the target instead of easing.
        if (selectedIndex == itemCount - 1 || selectedIndex == 0)
            targetScroll = scrollY = targetScroll;
    }

    @Override
    public final void onEnter() {
        // With hasExtra the grid holds levelBytes.length items; otherwise it holds the MapLayer
        // entries that come before them.
        itemCount = hasExtra ? CharacterSelectScreen.levelBytes.length : MapLayer.count - CharacterSelectScreen.levelBytes.length;
        totalCount = itemCount;
        // Columns are 90 px wide. gridLeft is the centre x of the first column: a width of 240
        // gives 2 columns and (240 - 180) / 2 + 40 = 70.
        columns = GameCanvas.wdith / 90;
        gridLeft = (GameCanvas.wdith - columns * 90 >> 1) + 40;
        GameScene.controller = new Camera();
        for (int i = 0; i < totalCount; i++) {
            itemPositions[i] = i * itemSpacing;
        }
        halfWidth = GameCanvas.wdith >> 1;
        // The middle item starts out selected.
        selectedIndex = totalCount / 2;
        layoutOffset = (halfWidth - itemPositions[selectedIndex]) / 2;
        if (presetOffsets == null) {
            presetOffsets = new int[] {
                -50, 100, 190
            };
        }
        centerCommand = new MenuItem(Strings.select(), new ConfirmGridAction(this));
        rightCommand = new MenuItem(Strings.back(), new GridBackAction());
        // This replaces the value computed just above with the visible grid height, which is the
        // screen height less the bar and a 5 px margin.
        layoutOffset = GameCanvas.hieght - (BaseScreen.barHeight + 5);
        rowCount = itemCount / columns;
        if (itemCount % columns != 0) {
            rowCount++;
        }
        // The content height is 40 plus 57 per row. For example, 7 items in 2 columns make 4 rows,
        // so 268 - 295 on a 320 px screen with a 20 px bar gives a negative value, which is
        // clamped to 0 (no scrolling).
        maxScroll = 40 + rowCount * 57 - layoutOffset;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollToSelection();
        super.onEnter();
    }

    // Eases scrollY toward targetScroll, carrying the fractional part in sixteenths.
    @Override
    public final void updateScroll() {
        if (scrollY != targetScroll) {
            // Each frame moves a quarter of the remaining distance. From 0 toward 100 the step is
            // 400 sixteenths, so scrollY gains 25; next it gains 300 >> 4 = 18, with 12 carried
            // over.
            scrollStep = (targetScroll - scrollY) << 2;
            scrollRemainder += scrollStep;
            scrollY += scrollRemainder >> 4;
            scrollRemainder &= 0xf;
        }
    }

    @Override
    public final void handleInput() {
        try {
            super.handleInput();
            // inputKey[2] and inputKey[8] move by a whole row. Going past either end wraps to the
            // last or first item, not to the same column.
            if (GameCanvas.inputKey[2]) {
                selectedIndex -= columns;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
                scrollToSelection();
            }
            if (GameCanvas.inputKey[8]) {
                selectedIndex += columns;
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = 0;
                }
                scrollToSelection();
            }
            // inputKey[4] and inputKey[6] move by one item and wrap using totalCount, which
            // onEnter set equal to itemCount.
            if (GameCanvas.inputKey[4]) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = totalCount - 1;
                }
                layoutOffset = (halfWidth - itemPositions[selectedIndex]) / 2;
                scrollToSelection();
            }
            if (GameCanvas.inputKey[6]) {
                selectedIndex++;
                if (selectedIndex >= totalCount) {
                    selectedIndex = 0;
                }
                layoutOffset = (halfWidth - itemPositions[selectedIndex]) / 2;
                scrollToSelection();
            }
            BaseScreen.updateCommands();
            int i;
            int j;
            MenuItem command;
            if (GameCanvas.onTouch) {
                // The scroll value at the start of a drag is latched once per gesture; touching is
                // cleared on click.
                if (!touching) {
                    touchStartScroll = scrollY;
                    touching = true;
                }
                // The drag offset xTouch - yTouch is added to the latched start, then clamped to
                // 0..maxScroll.
                targetScroll = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
                if (targetScroll < 0) {
                    targetScroll = 0;
                }
                if (targetScroll > maxScroll) {
                    targetScroll = maxScroll;
                }
            }
            if (GameCanvas.onClick) {
                touching = false;
                // A short drag counts as a tap on a grid cell.
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                    // The tap's screen y is converted to content y. Then j = row * columns +
                    // column: with 2 columns, content y 130 and clickX 120, this gives 2 * 2 + 1 =
                    // 5.
                    i = targetScroll + GameCanvas.yTouch - (BaseScreen.headerHeight + 5);
                    j = (i / 57) * columns + (GameCanvas.clickX - 10) / 90;
                    // Tapping the cell that is already selected runs centerCommand, or leftCommand
                    // when there is no centerCommand. Tapping any other valid cell only selects
                    // it.
                    if (j == selectedIndex) {
                    	command = centerCommand;
                    	if (command == null) {
                            if(this.leftCommand != null)
		                    	this.leftCommand.action.run();
                    	}
                    	else {
	                    	command.action.run();
                    	}
                    }
                	if (j >= 0 && j < itemCount) selectedIndex = j;
                }
            }
        } catch (Exception ex) {}
    }
    
    @Override
    public final void render(q g) {
        Background.draw(g);
        g.t(0, 20, GameCanvas.wdith, GameCanvas.hieght - 20);
        g.w(0, -scrollY);
        int mapOffset = 0;
        // This is the same offset confirmSelection uses, so thumbnails and names index the full
        // MapLayer list.
        if (hasExtra) {
            mapOffset = MapLayer.count - CharacterSelectScreen.levelBytes.length;
        }
        int i = 0;
        while (i < itemCount) {
            int col = i % columns;
            int row = i / columns;
            int x = gridLeft + col * 90;
            int y = 60 + row * 57;
            // The selected cell's rectangle reaches 5 px past the 80x50 cell on every side; the
            // cell's own rectangle is inset 1 px.
            if (i == selectedIndex) {
                g.u(3684546);
                g.l(x - (cellWidth >> 1) - 5, y - (cellHeight >> 1) - 5, cellWidth + 10, cellHeight + 10);
            }
            g.u(16777215);
            g.l(x - (cellWidth >> 1) + 1, y - (cellHeight >> 1) + 1, cellWidth - 2, cellHeight - 2);
            try {
                // Entries whose thumbnail is null are skipped, and any exception while reading one
                // is ignored.
                v thumb = CharacterSelectScreen.thumbnails[i + mapOffset];
                if (thumb != null) {
                    g.d(thumb, x, y, 3);
                    g.d(CharacterSelectScreen.frameImage, x, y, 3);
                }
            } catch (Exception ex) {}
            i++;
        }
        g.t(0, 0, 1000, 1000);
        g.w(-g.r(), -g.s());
        g.u(1133755);
        g.l(0, 0, GameCanvas.wdith, 20);
        // The title shows a 1-based position followed by the map name from the offset list.
        FontSet.titleFont.drawString(g, (selectedIndex + 1) + ". " + MapLayer.names[selectedIndex + mapOffset], GameCanvas.wdith >> 1, 2, 2);
        super.render(g);
    }

    @Override
    public final void update() {
        updateScroll();
    }

    protected final void confirmSelection() {
        GameCanvas.sendDialogWating(Strings.pleaseWait());
        int mapIndex = 0;
        if (hasExtra) {
            mapIndex = MapLayer.count - CharacterSelectScreen.levelBytes.length;
        }
        int selected = selectedIndex;
        if (selected < itemCount) {
            // The grid index plus mapOffset gives the MapLayer index, which is narrowed to a byte.
            // For example, with count 12 and 4 levelBytes, the offset is 8 and cell 2 sends 10.
            selected += mapIndex;
            if (selected != -1) {
                GameProgress.getInstance().selectMap((byte)selected);
                GameCanvas.showNotice(Strings.requestSent());
            }
        }
    }
}
