/*
 * Shows one list entry at a time from items, chosen by selectedIndex. Left and right keys cycle
 * the index with wrap-around and rebuild the soft commands. update recomputes maxScroll for the
 * shown entry and eases scrollPos toward the targetScroll that keys and touch drags set. paint
 * hands -scrollPos to g.w before laying out the entry. items must be non-empty before
 * rebuildCommands, update or paint run, since each reads elementAt(selectedIndex).
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class MenuScreen extends BaseScreen {
    
    
    public static MenuScreen instance;
    
    public BaseScreen previousScreen ;   
    public Vector items = new Vector();
    public int selectedIndex = 0;
    
    private int scrollPos, scrollFraction, scrollStep, targetScroll;
    private int maxScroll;  
    
    // Eases scrollPos toward targetScroll, keeping a 4-bit fractional remainder
    @Override
    public final void updateScroll() {
        // Example: scrollPos 0 and target 100 give step 400, scrollPos 25 and fraction 0; next
        // frame diff 75 gives 300, so scrollPos 43 and fraction 12. Each frame covers about a
        // quarter of the gap, and the kept fraction lets a gap of 1 close after four frames.
        if (scrollPos != targetScroll) {
            int diff = targetScroll - scrollPos;
            this.scrollStep = diff << 2;
            scrollFraction += scrollStep;
            scrollPos += scrollFraction >> 4;
            scrollFraction = scrollFraction & 0xF;
        }
    }
    
    @Override
    public final void onEnter(BaseScreen prev) {
        // Commands are rebuilt before showing so the center command matches the entry currently
        // selected.
        this.previousScreen = prev;
        rebuildCommands();
        super.show();
    }    
    
    
    /**
     * Scroll position when a touch began; a drag sets targetScroll relative to it, not to the live
     * position.
     */
    private int touchStartScroll = 0;
    private boolean touchActive = false;    
    
    
    @Override
    public final void handleInput() {  
        super.handleInput();
        
        if(GameCanvas.inputKey[4]){
            // Clearing the flag makes one press step once; stepping below 0 wraps to the last
            // entry.
            GameCanvas.inputKey[4] = false;
            selectedIndex--;
            if(selectedIndex<0)
                selectedIndex = items.size()-1;
            
            rebuildCommands();
            
        }
        
        if(GameCanvas.inputKey[6]){
            GameCanvas.inputKey[6] = false;
            selectedIndex++;
            if(selectedIndex>items.size()-1)
                selectedIndex = 0;
            
            rebuildCommands();
            
        }
      
        // A release of key 8 scrolls 20 further down, capped at maxScroll; key 2 jumps back to the
        // top.
        if (GameCanvas.keyReleased[8]) {
            targetScroll += 20;
            if (targetScroll > maxScroll) targetScroll = maxScroll;
        }
        if (GameCanvas.keyReleased[2]) {
            targetScroll = 0;
        }        
        if (GameCanvas.onTouch) {
            if (!touchActive) {
                touchStartScroll = scrollPos;
                touchActive = true;
            }
            // Example: a drag started at 40 with xTouch 30 and yTouch 10 gives 60, then clamped to
            // 0..maxScroll.
            targetScroll = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (targetScroll < 0) targetScroll = 0;
            if (targetScroll > maxScroll) targetScroll = maxScroll;
        } else {
            touchActive = false;
        }
   }
    
    @Override
    public final void paint(q g) {
        
        Backdrop.draw(g);

        g.w(0, -scrollPos);
        
        ListItemData item = (ListItemData) items.elementAt(selectedIndex);
        
        TextRenderer.titleFont.drawText(g, Strings.listTitle(), GameCanvas.wdith/2, 5, 3);
        
        // The second callback line is optional; its icon sits 10 px right of the centered name's
        // right edge.
        if(item.secondCallback != null){
            TextRenderer.smallFont.drawText(g, item.secondCallback.name, GameCanvas.wdith/2, 30, 3);
            item.secondCallback.paint(g, GameCanvas.wdith/2 + TextRenderer.smallFont.getWidth(item.secondCallback.name)/2 +10
                    ,30, item.secondCallback.slotIndex);
        }
        
        for(int i=0;i<item.values.length;i++){

            TextRenderer.normalFont.drawText(g, item.values[i], GameCanvas.wdith/2, 50 + i*18, 3);
        }               
        // Rows below the values are offset by item.count: with count 36 the requirement line is at
        // y 89, the callback row at 106 and the image-row labels from 125 in steps of 18.
        TextRenderer.normalFont.drawText(g, Strings.requirementLabel() +": "+TerrainMidlet.myInfo.progress+"/"+item.selected, GameCanvas.wdith/2, 53+item.count, 3);        
       
        item.callback.paint(g, GameCanvas.wdith/2 - 78, 70+item.count, item.callback.slotIndex);
        TextRenderer.smallFont.drawText(g, "1x "+item.callback.name, GameCanvas.wdith/2 - 55, 71+item.count, 0);
        TextRenderer.smallFont.drawText(g, (item.visible)?"1/1":"0/1", GameCanvas.wdith/2 + 70, 71+item.count, 3);
        
        for(int i=0;i<item.images.length;i++){
            if(item.images[i]!=null){
                g.d(item.images[i], GameCanvas.wdith/2 - 70, 97+item.count+i*18, 3);
            }
            TextRenderer.smallFont.drawText(g, item.labels[i], GameCanvas.wdith/2 - 55, 89+item.count+i*18, 0);
            TextRenderer.smallFont.drawText(g, item.names[i], GameCanvas.wdith/2 + 70, 89+item.count+i*18, 3);
        }
                
        super.paint(g);
    }    
  
    @Override
    public final void update() {
        this.updateScroll();
        
        ListItemData item = (ListItemData) items.elementAt(selectedIndex);
        
        
        // The shown item's rows: its value block (count) plus 18 per image row plus 105. Example:
        // count 36, 3 rows, height 320 and a command bar of 30 give 36 + 54 + 105 - 265 = -70.
        // That is clamped to 0, so short items never scroll.
        maxScroll = item.count + 18 * item.images.length + 105 - (GameCanvas.hieght - commandBarHeight - 25);
        if (maxScroll < 0) maxScroll = 0;        
    }

    public final void addItem(ListItemData item){
        items.addElement(item);
    }    
    
    public final ListItemData getItem(int index){
        return (ListItemData) items.elementAt(index);
    }    
    
    public final void rebuildCommands() {
        leftCommand = new MenuItem2(Strings.equipLabel(), new EquipAction(this));
        rightCommand = new MenuItem2("Menu", new UseAction(this));
        // A fresh command set each call; the center command exists only for a loaded entry and is
        // null otherwise.
        centerCommand = ((ListItemData) items.elementAt(selectedIndex)).loaded ? new MenuItem2(Strings.detailLabel(), new ShowDetailAction(this)) : null;
    } 
    
}
