/*
 * Shows a scrolling list of ListItem rows for a chosen level, with the rows sliding in from the
 * right when the screen opens. setItems must run before onShow, because onShow and handleInput
 * read the list and the scroll limit that setItems computes. Each frame, handleInput moves the
 * selection or sets scrollTarget from keys and touches. update eases scrollOffset toward
 * scrollTarget and shrinks slideX, and paint draws the header and the rows at the current offset.
 * Selection and scroll state are static, so all instances share them.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen3 extends BaseScreen {
  
  public static ItemListScreen3 instance;
  private static boolean showItems = true; 
  
  public static String message; 
  private static Image selectorImage = DataRegistry.modeImage;
  private static Image cursorImage = DataRegistry.cursorImage;
  public byte level;
  private int slideX;
  private static Vector ownerItems;
  public static Vector items;
  public static int selectedIndex;
  public static int scrollTarget;
  public static int scrollOffset;
  /**
   * Fractional part of the eased scroll, in sixteenths of a pixel, carried between stepScroll
   * calls so that small gaps still close.
   */
  private static int scrollRemainder;
  private static int scrollStep;
  private static int maxScroll;
  static boolean active;
  
  private int touchStartOffset = 0;
  private boolean dragging = false;

  /**
   * Binds the three soft-key commands; c is also what a tap on the already selected row runs.
   */
  public ItemListScreen3() {
    c = new MenuCommand(Strings.selectLabel(), new SelectItemAction(this));
    b = new MenuCommand(Strings.backLabel(), new UseItemAction(this));
    d = new MenuCommand(Strings.clearLabel(), new ClearStateAction(this));
  }
  
  /**
   * Uses the item name when it is non-null and non-empty, otherwise the gold amount; for example,
   * null and 50 give the item label followed by ": 50".
   */
  public static void setMessage(int gold, String item) {
    message = item != null && !item.equals("") ? Strings.itemLabel() + ": " + item : Strings.itemLabel() + ": " + gold;
  }
  private static void drawItems(int xOffset, Graphics graphics) {
	    // Rows are 40 px tall on touch screens and rowHeight otherwise; setItems and handleInput
	    // make the same choice, so the three must change together.
	    int itemHeight = GameCanvas.isTouch ? 40 : rowHeight;
	    byte yOffset = (byte) (GameCanvas.isTouch ? 14 : 25);
	    byte selectionOffset = (byte) (GameCanvas.isTouch ? 10 : 0) ;
	    byte labelOffset = 2;
	    byte labelXPadding = 8;
	    int selectedY = 0;
	    
	    // Moves the origin below the header, clips there, then shifts up by scrollOffset so rows
	    // are placed in list coordinates.
	    graphics.translate(0, yOffset + itemHeight);
	    graphics.setClip(xOffset, (GameCanvas.isTouch ? -10 : 1), GameCanvas.wdith, GameCanvas.hieght);
	    graphics.translate(0, 0 - scrollOffset);
	    // Starts one row above zero so the first pass of the loop puts row 0 at y 0.
	    selectedY -= itemHeight;
	    
	    for(int i = 0; i < items.size(); ++i) {
	      selectedY += itemHeight;
	      // Draws only rows between one row above scrollOffset and one screen height below it.
	      if (selectedY >= scrollOffset - itemHeight && selectedY <= scrollOffset + GameCanvas.hieght) {
	        if (i == selectedIndex) {
	          graphics.setColor(255 << 16 | 219 << 8 | 73);
	          graphics.fillRect(xOffset, selectedY - selectionOffset , GameCanvas.wdith, itemHeight);
	        }
	        
	        ListItem item = (ListItem)items.elementAt(i);
	      
	        // The default name is the item label plus the level, replaced by customName when that
	        // is non-empty.
	        String displayName = Strings.itemLabel() + " " + item.level; 
	        if(!item.customName.equals("")) {
	        	displayName = item.customName; 
	        }
	        // The icon strip is cut into cells 17 px high, one per iconIndex, each taken 18 px
	        // wide.
	        graphics.drawRegion(selectorImage, 0, item.iconIndex * 17, 18, 17, 0, labelXPadding + xOffset, selectedY + 1, 0);
	
	        Fonts.smallFont.drawText(graphics, displayName, xOffset + 30, selectedY + labelOffset, 0);
	      
	        Fonts.smallFont.drawText(graphics, ((int)item.value) + "/"  + ((int)item.max), GameCanvas.wdith + xOffset - 3, selectedY + labelOffset, 1);
	        Fonts.smallFont.drawText(graphics, item.amount + Strings.unitSuffix(), GameCanvas.wdith + xOffset - 30, selectedY + labelOffset, 1);
	        
	        if(((ListItem)items.elementAt(i)).selected) {
	        	// Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the cursor's right edge sits 5 px
	        	// left of the amount text's left end.
	        	graphics.drawImage(cursorImage , GameCanvas.wdith + xOffset - 30 - Fonts.smallFont.stringWidth(item.amount + Strings.unitSuffix()) - 5, selectedY + 1, 24);
	        }
	      }
	    }

	    
	    // Undoes every translation so later drawing in paint starts from the screen origin.
	    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
	  }

	  /**
	   * Shows a waiting notice and asks the engine to switch to this screen's level.
	   */
	  static void leaveScreen(ItemListScreen3 screen) {
	    GameCanvas.showNotice(Strings.waitingText());
	    Engine.getInstance().setLevel(screen.level);
	  }
  
  /**
   * maxScroll is the list height minus the visible area below four header rows. For example, 10
   * touch rows of 40 px, screen height 320 and rowHeight 20 give 400 - (320 - 80 - 5) = 165. Short
   * lists give a negative value, and every clamp that uses it then settles on 0.
   */
  public static void setItems(Vector newItems) {
		    ownerItems = ScrollMenu.instance.items;
		    items = newItems;
		    int itemHeight = GameCanvas.isTouch ? 40 : rowHeight;
		    byte offset = (byte) (GameCanvas.isTouch ? 5 : 0);
		    maxScroll = items.size() * itemHeight - (GameCanvas.hieght - (rowHeight << 2) - offset);
  }
  
  
  static void showWaitDialog() {
    Engine.getInstance().closeDialog();
    GameCanvas.sendDialogWating(Strings.waitingText());
  }
  
  @Override
  public final void onShow() {
    super.onShow();
    // Starting slideX at the screen width draws the rows one screen to the right; update then
    // halves it toward 0.
    slideX = GameCanvas.wdith;
    active = true;
    selectedIndex = 0;
    // This is negative whenever viewHeight exceeds two rows, so the clamps below leave the list at
    // the top.
    scrollTarget = 0 - (GameCanvas.viewHeight - rowHeight * 2);
    if (scrollTarget > maxScroll) {
      scrollTarget = maxScroll;
    }
    if (scrollTarget < 0) {
      scrollTarget = 0;
    }
    // With selectedIndex 0 this always holds, so the offset jumps to the target instead of easing.
    if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
      scrollOffset = scrollTarget;
    }
    
  }

  @Override
  public final void stepScroll() {
	    if (scrollOffset != scrollTarget) {
	      // Moves a quarter of the gap per call: four times the gap is added to the remainder in
	      // sixteenths, and the whole-pixel part is applied. For example, a gap of 75 adds 300,
	      // moves 18 px and keeps 12. The arithmetic shift rounds negative gaps down, and the mask
	      // keeps the remainder in 0..15.
	      scrollStep = scrollTarget - scrollOffset << 2;
	      scrollRemainder += scrollStep;
	      scrollOffset += scrollRemainder >> 4;
	      scrollRemainder &= 15;
	    }

	  }
  
  @Override
  public final void handleInput() {
    int controlHeight;
    super.handleInput();
    if (items.size() != 0 && items != null) {
      boolean scrollNeeded = false;
      // Key 8 moves down and key 2 moves up; each clears its flag so one press moves once, and
      // both wrap around the ends.
      if (GameCanvas.inputKey[8]) {
        GameCanvas.inputKey[8] = false;
        ++selectedIndex;
        if (selectedIndex >= items.size()) {
          selectedIndex = 0;
        }

        scrollNeeded = true;
      } else if (GameCanvas.inputKey[2]) {
        GameCanvas.inputKey[2] = false;
        --selectedIndex;
        if (selectedIndex < 0) {
          selectedIndex = items.size() - 1;
        }

        scrollNeeded = true;
      }
      if(GameCanvas.onTouch) {
          // The first touch frame records the offset the drag starts from; later frames set the
          // target from it and clamp it to 0..maxScroll.
          if (!dragging) {
            touchStartOffset = scrollOffset;
            dragging = true;
          }    
          // Tính toán scroll dựa trên khoảng cách kéo
          scrollTarget = touchStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
          if (scrollTarget > maxScroll) {
        	  scrollTarget = maxScroll;
          } 
          
          if (scrollTarget < 0) {
        	  scrollTarget = 0;
          }
      }
      controlHeight = GameCanvas.isTouch ? 40 : rowHeight;
      if(GameCanvas.onClick) {
    	  int delta = GameCanvas.xTouch -  GameCanvas.yTouch;
    	  dragging = false;
    	  // A release that moved less than 10 counts as a tap, and the row comes from the touch y.
    	  // For example, scrollTarget 0, yTouch 130, rowHeight 20 and 40 px rows give (130 - 45) /
    	  // 40 = 2. Tapping the row that is already selected runs c, or b if c is null, before the
    	  // index is clamped into the list.
    	  if (Math.abs(delta) < 10) {
		      int padding = 25;
		      int headerHeight = rowHeight;
		      int startY = headerHeight + padding;
		      int selectedIndex = (scrollTarget + GameCanvas.yTouch - startY) / controlHeight;
			  if(selectedIndex == this.selectedIndex) {
				  if (c != null) {
      		            c.b.run();
      		          } else if (b != null) {
      		            b.b.run();
      		          }
			  }
		      
		      this.selectedIndex = selectedIndex;
		      if (this.selectedIndex < 0 ) {
		    	this.selectedIndex = 0;
		      }
		     
		      if (this.selectedIndex >= items.size() ) {
		    	this.selectedIndex = items.size()-1;
		      }
    	  }
      }

      if (scrollNeeded) {
        // Places the selected row two rows above the bottom of the view, clamped to 0..maxScroll.
        scrollTarget = selectedIndex * controlHeight - (GameCanvas.viewHeight - (controlHeight << 1));
        if (scrollTarget > maxScroll) {
          scrollTarget = maxScroll;
        }

        if (scrollTarget < 0) {
          scrollTarget = 0;
        }

        // Jumps at the first and last rows, so wrapping from one end to the other does not animate
        // across the whole list.
        if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
          scrollOffset = scrollTarget;
        }
      }
    }

  }
  
  @Override
  public final void paint(Graphics g2d) {
	  
	    BackgroundDrawer.draw(g2d);
	    Background.draw(g2d);

	    // Tiles the image every 32 px across the width, 62 px above the bottom edge.
	    for(int i = 0 ; i <=  GameCanvas.wdith ; i += 32) {
	    	 g2d.drawImage(MapScreen.backgroundImage, i, GameCanvas.hieght - 62, 0);
	    }
	   
	    g2d.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
	    
	    ownerItems.elementAt(ScrollMenu.instance.selectedIndex);
	    Fonts.titleFont.drawText(g2d, Strings.levelLabel() + " " + level  , 10,  3, 0);
	    g2d.setColor(0x24496D);
	    // Header bar under the title at y 25, one rowHeight tall.
	    g2d.fillRect(0, 25, GameCanvas.wdith, rowHeight);
	    Fonts.headerFont.drawText(g2d, Strings.subtitle(), 10, 28, 0);
	    
	    
	    if (showItems) {
	      ItemListScreen3.drawItems(slideX, g2d);
	    }
	    
	    super.paint(g2d);
	    
	  }
  
  @Override
  public final void update() {
	    Background.update();
	    stepScroll();
	    if (active && slideX > 0) {
	      // Removes half of the remaining slide each frame, at least 1 px, so 240 reaches 0 in
	      // nine frames: 120, 60, 30, 15, 8, 4, 2, 1, 0.
	      slideX -= Math.max(slideX / 2, 1);
	    }

	  }
  
}
