/*
 * Lists LevelItem rows of a fixed 50 px height, showing rewards and duration, and lets the player
 * buy one of up to two reward options through a quantity prompt. setItems must run first, because
 * onShow, handleInput and paint read the list, and selectedItem indexes it. Input moves the
 * selection or sets targetScroll, and update eases scrollOffset toward it. Each selection change
 * rebuilds the soft-key menu to match the selected item. The chosen option and quantity live in
 * pendingIndex and quantity, which the quantity actions read and write.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends BaseScreen {
  public static LevelSelectScreen instance;
  private Vector items;
  private int targetScroll;
  private int scrollOffset;
  private int scrollStep;
  private int maxScroll;
  private int selectedIndex;
  private int touchStartOffset = 0;
  private boolean dragging = false;
  /**
   * Number of units to buy; the quantity actions set it, and it is reset to 1 whenever a prompt
   * opens.
   */
  int quantity = 1;
  /**
   * Reward option (0 or 1) chosen in the menu and passed to the purchase call; it stays -1 until a
   * prompt runs.
   */
  int pendingIndex = -1;

  /**
   * A count of -1 marks a missing reward option. With both options present, c opens a menu of the
   * two; with only one, c prompts for it directly. This method reads selectedItem, so the list
   * must contain the selected index.
   */
  private void rebuildMenu() {
      QuantityPromptAction promptOption1 = new QuantityPromptAction(this, this, 0);
      QuantityPromptAction promptOption2 = new QuantityPromptAction(this, this, 1);
      
      MenuCommand option1 = new MenuCommand(Strings.optionOneLabel(), promptOption1);
      MenuCommand option2 = new MenuCommand(Strings.optionTwoLabel(), promptOption2);
      
      // Nếu cả 2 đều có
      if (selectedItem().firstCount != -1 && selectedItem().secondCount != -1) {
          this.c = new MenuCommand("Menu", new ShowOptionsAction(option1, option2));
      } else {
          // Nếu chỉ có 1 trong 2
          if (selectedItem().firstCount != -1) {
              this.c = option1;
          }
          if (selectedItem().secondCount != -1) {
              this.c = option2;
          }
      }
      this.d = new MenuCommand(Strings.closeLabel(), new CloseAction());
  }
  
  @Override
  public final void onShow() {
    super.onShow();
    rebuildMenu();
    GameCanvas.clean();
  }

  @Override
  public final void stepScroll() {
    // Moves a quarter of the gap per call. A gap of 0 to 3 px would give 0, so it is raised to 1;
    // for example, a gap of 10 moves 2 and a gap of 3 moves 1. Negative gaps shift down to at
    // least -1, so both directions finish.
    if (scrollOffset != targetScroll) {
      scrollStep = targetScroll - scrollOffset >> 2;
      if (scrollStep == 0) {
        scrollStep = 1;
      }
      scrollOffset += scrollStep;
    }

  }

  @Override
  public final void handleInput() {
    super.handleInput();
    if (GameCanvas.inputKey[8]) {
      GameCanvas.inputKey[8] = false;
      ++selectedIndex;
      if (selectedIndex == items.size()) {
        selectedIndex = 0;
      }

      // Places the selected row two rows above the bottom of the view and clamps to 0..maxScroll;
      // the jump at either end keeps wrap-around from animating across the list.
      targetScroll = selectedIndex * 50 - (GameCanvas.viewHeight - rowHeight * 2);
      if (targetScroll < 0) {
        targetScroll = 0;
      }

      if (targetScroll > maxScroll) {
        targetScroll = maxScroll;
      }

      if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
        scrollOffset = targetScroll;
      }
      rebuildMenu();
      
    } else if (GameCanvas.inputKey[2]) {
      GameCanvas.inputKey[2] = false;
      --selectedIndex;
      if (selectedIndex < 0) {
        selectedIndex = items.size() - 1;
      }

      targetScroll = selectedIndex * 50 - (GameCanvas.viewHeight - rowHeight * 2);
      if (targetScroll < 0) {
        targetScroll = 0;
      }

      if (targetScroll > maxScroll) {
        targetScroll = maxScroll;
      }

      if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
        scrollOffset = targetScroll;
      }
      rebuildMenu();
    }
    
    // Same drag handling as the item list: the offset at the first touch frame, shifted by the
    // touch difference, clamped to 0..maxScroll.
    if(GameCanvas.onTouch) {
    	if (!dragging) {
          touchStartOffset = scrollOffset;
          dragging = true;
        }
    	// Tính toán scroll dựa trên khoảng cách kéo
        targetScroll = touchStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
        if (targetScroll > maxScroll) {
    		targetScroll = maxScroll;
    	}
    	if (targetScroll < 0) {
			targetScroll = 0;
		}
    }
    if(GameCanvas.onClick) {
    	dragging = false;
    	int delta = GameCanvas.xTouch -  GameCanvas.yTouch;
    	// Taps in the footer area are left to the soft keys. Elsewhere, a movement under 10 counts
    	// as a tap, and the row is (targetScroll + yTouch - rowHeight) / 50; for example, 100, 95
    	// and 20 give row 3. A tap on the selected row runs c, or b if c is null.
    	if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght -footerHeight)) {
    		 if (Math.abs(delta) < 10) {
    			 int startY = rowHeight;
			      
			      int selectedIndex = (targetScroll +  GameCanvas.yTouch - startY) / 50;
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
			      rebuildMenu();
				}
    	}
    		
    }
  }

  @Override
  public final void paint(Graphics g2d) {
    g2d.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
    BackgroundDrawer.draw(g2d);
    Background.draw(g2d);
    for(int i = 0 ; i <=  GameCanvas.wdith ; i += 32) {
	    g2d.drawImage(MapScreen.backgroundImage, i, GameCanvas.hieght - 62, 0);
    }
    Fonts.titleFont.drawText(g2d, Strings.levelsTitle(), 10, 3, 0);
    // The list starts 30 px below the top and is clipped above the footer; shifting by
    // -scrollOffset puts rows in list coordinates.
    g2d.translate(0, 30);
    g2d.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 25 - rowHeight);
    g2d.translate(0, -scrollOffset);
    int yPosition = 0;

    for(int i = 0; i < items.size(); ++i) {
      if (i == selectedIndex) {
        g2d.setColor(0xFFD200);
        // The highlight is 49 px tall, leaving a 1 px gap before the next 50 px row.
        g2d.fillRect(0, yPosition, GameCanvas.wdith, 49);
      }

      // Here getTranslateY is 30 - scrollOffset, so text is drawn only for rows whose top lies
      // between scrollOffset - 30 and one screen height further; the highlight above is drawn
      // regardless.
      if (i * 50 > -g2d.getTranslateY() && i * 50 < -g2d.getTranslateY() + GameCanvas.hieght) {
        LevelItem item = (LevelItem)items.elementAt(i);
        String name = item.title;
        Fonts.smallFont.drawText(g2d, "Level: " + item.level + ": " + name, 5, yPosition, 0);
        
        
        
        String rewardStr = Strings.rewardLabel() + ": ";
        
	        // For example, counts 5 and 2 show both values joined by " - ", while 5 and -1 show
	        // only the first with the unit suffix.
	        if (item.firstCount != -1 && item.secondCount != -1) {
	            rewardStr += item.firstCount + Strings.unitSuffix() + " - " + item.secondCount + " " + Strings.pieceSuffix() ;
	        } else {
	            if (item.firstCount != -1) {
	            	rewardStr += item.firstCount + Strings.unitSuffix();
	            }
	            if (item.secondCount != -1) {
	            	rewardStr += item.secondCount  + Strings.pieceSuffix();
	            }
	        }
        Fonts.labelFont.drawText(g2d, rewardStr, 5, yPosition + 18, 0);
        Fonts.labelFont.drawText(g2d, Strings.durationLabel() + ": " + item.duration + " " + Strings.secondsSuffix(), 5, yPosition + 34, 0);

      }

      yPosition += 50;
    }

    super.paint(g2d);
  }

  @Override
  public final void update() {
    Background.update();
    stepScroll();
  }

  public final void setItems(Vector newItems) {
    items = newItems;
    // For example, 8 rows, height 320, rowHeight 20 and footerHeight 30 give 400 - 270 + 10 = 140;
    // lists shorter than the view clamp to 0.
    maxScroll = items.size() * 50 - (GameCanvas.hieght - (rowHeight + footerHeight)) + 10;
    if (maxScroll < 0) {
      maxScroll = 0;
    }

  }

  /**
   * Vector.elementAt throws ArrayIndexOutOfBoundsException when the list is empty or the index is
   * out of range.
   */
  public final LevelItem selectedItem() {
    return (LevelItem)items.elementAt(selectedIndex);
  }
}
