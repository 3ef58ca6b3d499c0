/*
 * Holds a pop-up list of MenuItem entries. setEntries sizes and places the list from its label
 * widths and the screen size, then resets the selection and scroll. handleInput, called while the
 * menu is active, moves the selection with keys, handles touch drags and taps, and runs the chosen
 * entry's action. The fields scrollOffset, scrollBase and scrollLimit are static, so every
 * instance shares them. setEntries must run before handleInput, because entries, rowPadding and
 * scrollLimit come from it.
 */
package game3;

import java.util.Vector;

public final class EntryMenu {
    public boolean active;
    public Vector entries;
    public int selected;
    public int menuX;
    public int menuY;
    public int menuWidth;
    public int menuHeight;
    public static int scrollOffset;
    public static int scrollBase;
    public int topOffset;
    public static int cursorStep;
    private int dragStartScroll = 0;
    private boolean dragging = false;
    public static int menuDepth;
    public static int scrollLimit;
    public int rowPadding;

    /**
     * Processes one frame of input. Key moves, drags and taps each set scrollOffset, which is then
     * clamped to the range 0 to scrollLimit.
     */
    public final void handleInput() {
        if (GameCanvas.inputKey[2]) {
            if (--selected < 0) {
                // Moving up from the first entry wraps to the last one.
                selected = entries.size() - 1;
            }
            // Keeps the selected row two row pitches below the top of the list. For example, with
            // rowHeight 20, padding 10 and selected 5, the offset is 150 - 60 = 90 before
            // clamping.
            scrollOffset = selected * (BaseScreen.rowHeight + rowPadding) - 2 * (BaseScreen.rowHeight + rowPadding);
        } else if (GameCanvas.inputKey[8]) {
            if (++selected > entries.size() - 1) {
                selected = 0;
            }
            scrollOffset = selected * (BaseScreen.rowHeight + rowPadding) - 2 * (BaseScreen.rowHeight + rowPadding);
        } else if(GameCanvas.inputKey[5]||GameCanvas.inputKey[12]||BaseScreen.isCommandPressed((byte) 2)||BaseScreen.isCommandPressed((byte) 0)) {
           // The menu is deactivated before the selected action runs. With no entries, the select
           // keys only close the menu.
           active = false;
            if (entries.size() > 0) {
                ((MenuItem)entries.elementAt(selected)).action.run();
            }
        } else if(GameCanvas.inputKey[13]||BaseScreen.isCommandPressed((byte) 1)) {
            active = false;
        }
        
        if(GameCanvas.onTouch)
        {
            if(!dragging)
		    {
			    dragStartScroll = scrollBase;
			    dragging = true;	
		    }
        	// While the touch is held, the scroll is the value of scrollBase captured when the
        	// drag began, plus the difference of the two touch coordinates.
        	scrollOffset = dragStartScroll + (GameCanvas.xTouch-GameCanvas.yTouch);
        }
        
        if (GameCanvas.onClick) {
        dragging = false;
            
            // Only counts as a tap when that coordinate difference is under 10 pixels.
            if(Math.abs(GameCanvas.xTouch-GameCanvas.yTouch) < 10)
		     	if(GameCanvas.checkClick(menuX, menuY, menuWidth, menuHeight)) 
                    {
				     dragging = false;
				    // Maps the tap to a row using its y offset inside the menu plus scrollBase,
				    // divided by the row pitch. For example, 35 px down with scrollBase 0 and
				    // pitch 30 gives row 1.
				    int i = (GameCanvas.yTouch - menuY + scrollBase) / (BaseScreen.rowHeight + rowPadding);
                    // The first tap on a row selects it, and a tap on the row that is already
                    // selected runs its action. Rows past the end of the list are ignored.
                    if(selected != i)
                         {  
                            if(i < entries.size())
                            selected = i;
                        }
                    else
                    {
                        active = false;
                        if (entries.size() > 0) {
                             ((MenuItem)entries.elementAt(selected)).action.run();
                        }
                    }
                   }
                }
        
        
  
        if(scrollOffset > scrollLimit) {
            scrollOffset = scrollLimit;
        }
        if(scrollOffset < 0)
            scrollOffset = 0;
        // scrollBase, which tap mapping and drag starts use, is only updated to the clamped offset
        // when the first or last entry is selected.
        if(selected == entries.size() - 1 || selected == 0) {
            scrollBase = scrollOffset;
        }
        BaseScreen.afterInput();
    }

    /**
     * A layout of 0 aligns the menu left, 1 aligns it right, and any other value centres it.
     */
    public final void setEntries(Vector menuEntries, int layout) {
        entries = menuEntries;
        // Touch screens add 10 px of padding per row.
        rowPadding = GameCanvas.isTouch ? 10 : 0;
        menuWidth = 0;
        menuHeight = 0;
        for (int i = 0; i < menuEntries.size(); i++) {
            MenuItem item = (MenuItem) menuEntries.elementAt(i);
            int itemWidth = Fonts.menuFont.stringWidth(item.label);
            if (itemWidth > menuWidth) {
                menuWidth = itemWidth;
            }
            menuHeight += BaseScreen.rowHeight + rowPadding;
        }
        // The width is the widest label plus 10, with a minimum of 115.
        menuWidth += 10;
        if (menuWidth < 115) {
            menuWidth = 115;
        }
        menuHeight += 4;
        if (layout == 0) {
            menuX = 2;
        } else if (layout == 1) {
            menuX = GameCanvas.wdith - menuWidth - 2;
        } else {
            menuX = (GameCanvas.wdith >> 1) - (menuWidth >> 1);
        }
        // Puts the menu's bottom edge (menuY + menuHeight) 27 + rowPadding pixels above the bottom
        // of the screen.
        menuY = GameCanvas.hieght - 21 - menuHeight - 6 - rowPadding;
        topOffset = GameCanvas.hieght - BaseScreen.rowHeight - rowPadding;
        // Non-touch screens always show 7 rows, whatever the computed value.
        int visibleItems = (GameCanvas.hieght - BaseScreen.barHeight - 10) / (BaseScreen.rowHeight + rowPadding);
        if (!GameCanvas.isTouch) {
            visibleItems = 7;
        }
        // Long lists are cut to visibleItems rows plus 4 px. The bottom edge stays at hieght - 27
        // - rowPadding, because the row terms cancel out and -31 + 4 = -27.
        if (menuEntries.size() > visibleItems) {
            menuY = GameCanvas.hieght - visibleItems * (BaseScreen.rowHeight + rowPadding) - 31 - rowPadding;
            menuHeight = visibleItems * (BaseScreen.rowHeight + rowPadding) + 4;
        }
        // On short non-touch screens the menu moves down 10 px.
        if (GameCanvas.hieght < 200 && !GameCanvas.isTouch) {
            menuY += 10;
        }
        active = true;
        selected = 0;
        // This is the scroll range beyond the visible rows. For example, 10 entries with 7 visible
        // and a pitch of 20 give 60.
        scrollLimit = entries.size() * (BaseScreen.rowHeight + rowPadding) - visibleItems * (BaseScreen.rowHeight + rowPadding);
        if (scrollLimit < 0) {
            scrollLimit = 0;
        }
        scrollOffset = 0;
        scrollBase = 0;
    }
}
