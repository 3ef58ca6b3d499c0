/*
 * Shows one entry of a list of MenuState pages at a time: a title item, description lines, a level
 * requirement, one cost item and reward rows. Left and right keys cycle through the entries and
 * rebuild the commands. Scrolling is eased: update and touch input set targetScroll, layout calls
 * updateScroll to move currentScroll toward it and recomputes maxScroll for the shown entry, and
 * paint draws the content shifted by currentScroll. The list must hold at least one entry before
 * enter, because refreshButtons, layout and paint all index into it.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen2 extends BaseScreen
{
    public static ItemListScreen2 instance;
    /**
     * Holds MenuState objects, added through addItem and cast back on every read.
     */
    public Vector items = new Vector();
    public int selectedIndex = 0;
    public BaseScreen subScreen;//màn hình quay lại
    private int targetScroll;
    /**
     * Offset actually applied in paint. It chases targetScroll, with sub-pixel progress kept in
     * scrollFraction in sixteenths.
     */
    private int currentScroll;
    private int scrollFraction;
    private int scrollDelta;
    private int maxScroll;
    
    // Touch
    private int touchStartScroll = 0;
    private boolean touchActive = false; 

    //Hàm cập nhật cuộn 
    @Override
    public final void updateScroll() {
        if(this.currentScroll != this.targetScroll) {
            // Moves a quarter of the remaining distance each call, counted in sixteenths. From 0
            // toward 56: 224 sixteenths gives a step of 14 pixels; next, 42 * 4 = 168 gives 10
            // pixels with 8 carried.
            this.scrollDelta = this.targetScroll - this.currentScroll << 2;
            this.scrollFraction += this.scrollDelta;
            this.currentScroll += this.scrollFraction >> 4;
            // Keeps the leftover sixteenths for the next call. A negative sum still shifts down
            // toward the target, so the scroll converges in both directions.
            this.scrollFraction &= 0xF;
        }

        
    }
    

    //hàm vào màn hình
    @Override
    public final void enter(BaseScreen p) {
        this.subScreen = p;
        refreshButtons();
        super.show();
    }


    //hàm cập nhật
    @Override
    public final void update() {
        super.update();
        if(GameCanvas.inputKey[4]) { // trái
            // The key flag is cleared so that one press moves exactly one entry.
            GameCanvas.inputKey[4] = false;
            selectedIndex--;
            if(selectedIndex < 0) {
                // Wraps from the first entry to the last; scroll position is not reset when the
                // entry changes.
                this.selectedIndex = items.size() - 1;
            }

            refreshButtons();
        }
        if(GameCanvas.inputKey[6]) { // phải
            GameCanvas.inputKey[6] = false;
            selectedIndex++;
            if(selectedIndex > items.size() - 1) {
                this.selectedIndex = 0;
            }
            refreshButtons();
        }
        // Each release of key 8 scrolls 20 pixels down, stopping at maxScroll; key 2 jumps back to
        // the top.
        if(GameCanvas.keyReleased[8]) {
            this.targetScroll += 20;
            if(this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
            }
        }

        if(GameCanvas.keyReleased[2]) {
            this.targetScroll = 0;
        }

        if(GameCanvas.onTouch) {
            if(!touchActive) {
                // Records the offset at the start of a touch, so the drag is measured from that
                // point rather than accumulating every frame.
                touchStartScroll = currentScroll; // lưu vị trí ban đầu
                touchActive = true;
            }
            // Target is the starting offset plus xTouch - yTouch, then clamped to the range 0 to
            // maxScroll.
            this.targetScroll = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);

            if(this.targetScroll < 0) this.targetScroll = 0;
            if(this.targetScroll > this.maxScroll) this.targetScroll = this.maxScroll;

        } else {
            touchActive = false;
        }
    }


    
    //hàm vẽ
    @Override
    public final void paint(Graphics g) {
        BackgroundDrawer.draw(g);
        // Shifts everything drawn afterwards up by the current scroll offset.
        g.translate(0, -this.currentScroll);
        MenuState menu = (MenuState)this.items.elementAt(this.selectedIndex);
        Fonts.titleFont.drawString(g, Strings.itemListTitle(), GameCanvas.wdith / 2, 5, 3);
        if(menu.titleItem != null) {
            Fonts.smallFont.drawString(g, menu.titleItem.name, GameCanvas.wdith / 2, 30, 3);
            menu.titleItem.drawIcon(g, GameCanvas.wdith / 2 + Fonts.smallFont.stringWidth(menu.titleItem.name) / 2 + 10, 30, menu.titleItem.iconIndex);
        }
        int i;
        for(i = 0; i < menu.descriptionLines.length; ++i) {
            Fonts.textFont.drawString(g, menu.descriptionLines[i], GameCanvas.wdith / 2, 50 + i * 18, 3);
        }

        // contentOffset moves the level, cost and reward blocks below the description lines.
        Fonts.textFont.drawString(g, Strings.levelLabel() + ": " + TerrainMidlet.myInfo.level + "/" + menu.requiredLevel, GameCanvas.wdith / 2, 53 + menu.contentOffset, 3);
        menu.costItem.drawIcon(g, GameCanvas.wdith / 2 - 78, 70 + menu.contentOffset, menu.costItem.iconIndex);
        Fonts.smallFont.drawString(g, "1x " + menu.costItem.name, GameCanvas.wdith / 2 - 55, 71 + menu.contentOffset, 0);
        // Shows 1/1 when the entry reports it has the cost item, and 0/1 otherwise.
        Fonts.smallFont.drawString(g, menu.hasCostItem ? "1/1" : "0/1", GameCanvas.wdith / 2 + 70, 71 + menu.contentOffset, 3);

        // rewardNames and rewardAmounts must be at least as long as rewardIcons. A null icon skips
        // only the image, and its text is still drawn.
        for(i = 0; i < menu.rewardIcons.length; ++i) {
            if(menu.rewardIcons[i] != null) {
                g.drawImage(menu.rewardIcons[i], GameCanvas.wdith / 2 - 70, 97 + menu.contentOffset + i * 18, 3);
            }

            Fonts.smallFont.drawString(g, menu.rewardNames[i], GameCanvas.wdith / 2 - 55, 89 + menu.contentOffset + i * 18, 0);
            Fonts.smallFont.drawString(g, menu.rewardAmounts[i], GameCanvas.wdith / 2 + 70, 89 + menu.contentOffset + i * 18, 3);
        }
        super.paint(g);
    }

    //Hàm thiết lập giao diện
    @Override
    public final void layout() {
        
        this.updateScroll();
        MenuState menu = (MenuState)this.items.elementAt(this.selectedIndex);
        // Content height is the shown item's: 105 plus its description block (contentOffset) plus
        // 18 per reward row, minus the visible area. With 4 lines and 8 rewards, height 320 and a
        // 30-pixel bar: 321 - 265 = 56. Short ones clamp to 0.
        this.maxScroll = 105 + menu.contentOffset + menu.rewardIcons.length * 18 - (GameCanvas.hieght - commandBarHeight - 25);
        if(this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    //Hàm thêm item vào danh sách
    public final void addItem(MenuState item) {
        this.items.addElement(item);
    }

    //Hàm lấy item theo chỉ mục
    public final MenuState getItem(int index) {
        return (MenuState)this.items.elementAt(index);
    }

    //Hàm làm mới nút lệnh
    public final void refreshButtons() {
        this.rightCommand = new MenuCommand(Strings.inventoryLabel(), new InventoryAction(this));
        this.leftCommand = new MenuCommand("Menu", new PageListCommand(this));
        // With no detail, the centre command is null.
        this.centerCommand = ((MenuState)this.items.elementAt(this.selectedIndex)).hasDetail ? new MenuCommand(Strings.detailLabel(), new ShowDetailAction(this)) : null;
    }
}
