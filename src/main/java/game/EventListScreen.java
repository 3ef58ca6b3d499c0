/*
 * Shows a scrollable list of RewardItem rows, moves a selection through it by keys or taps, and
 * acts on the selected row's link text. setItems must run first, because items starts null and
 * setItems also derives maxScroll, the upper bound for every scrollTarget clamp. handleInput only
 * sets scrollTarget, and in some cases snaps scrollOffset to it. tick then calls smoothScroll to
 * ease scrollOffset toward the target, and paint lays the rows out shifted by scrollOffset.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class EventListScreen extends BaseScreen {
   public static EventListScreen instance;
   private Vector items;
   public int selectedIndex;
   private int scrollTarget;
   private int scrollOffset;
   private int scrollSubStep;
   private int scrollDelta;
   private int maxScroll;
   private int slideOffset;
   private int touchStartScroll = 0;
   private boolean touchActive = false;
   /**
    * Any exception from v.e in the static block is swallowed, so coinImage can stay null.
    */
   private static v coinImage;

   static {
      try {
         coinImage = v.e("/coin.png");
      } catch (Exception e) {
      }

   }

   public EventListScreen() {
      EventSelectAction selectAction = new EventSelectAction(this);
      this.leftCommand = new MenuCommand("Ch\u1ecdn", selectAction);
      this.centerCommand = new MenuCommand("", selectAction);
      this.rightCommand = new MenuCommand(Strings.menuLabel(), new InvokeMenuAction());
   }

   // Eases the scroll offset toward the scroll target in 1/16 steps.
   @Override
   public final void smoothScroll() {
      if(this.scrollOffset != this.scrollTarget) {
         // Each call closes about a quarter of the gap. From offset 0 toward target 100, delta is
         // 400, so offset gains 25 and the low four bits (0) carry over. The next call sees a gap
         // of 75, gets 300, moves offset to 43 and carries 12.
         this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
         this.scrollSubStep += this.scrollDelta;
         this.scrollOffset += this.scrollSubStep >> 4;
         this.scrollSubStep &= 15;
      }

   }

   @Override
   public final void handleInput() {
      boolean[] keys = GameCanvas.inputKey;
      boolean navigated = false;
      if(keys[8]) {
         onNavigate();
         // Key index 8 advances and wraps past the end to 0. Key index 2 steps back and wraps to
         // the last row.
         if(++this.selectedIndex == this.items.size()) {
            this.selectedIndex = 0;
         }
         navigated = true;
      } else if(keys[2]) {
         onNavigate();
         if(--this.selectedIndex < 0) {
            this.selectedIndex = this.items.size() - 1;
         }
         navigated = true;
      }

      if(navigated) {
         int index = this.selectedIndex;
         // Keeps the selected row near the bottom of the view. With contentHeight 200, row 10
         // gives 200 - 160 = 40, which is then clamped into 0..maxScroll.
         this.scrollTarget = index * 20 - (GameCanvas.contentHeight - 40);
         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         // At the first or last row, which is where a wrap lands, the offset jumps to the target
         // instead of easing across the whole list.
         if(index >= this.items.size() - 1 || this.selectedIndex == 0) {
            this.scrollOffset = this.scrollTarget;
         }
      }

      if(GameCanvas.onTouch) {
         if(!this.touchActive) {
            // The drag is measured from the scroll position captured when the touch began.
            // touchActive stays true until onClick clears it.
            this.touchStartScroll = this.scrollOffset;
            this.touchActive = true;
         }

         this.scrollTarget = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if(this.selectedIndex >= this.items.size() - 1 || this.selectedIndex == 0) {
            this.scrollOffset = this.scrollTarget;
         }
      }

      if(GameCanvas.onClick) {
         this.touchActive = false;
         // Only a press that moved less than 10 pixels counts as a tap.
         if(Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
            // The tapped row uses the 30-pixel step that paint uses on touch devices. Tapping the
            // row that is already selected runs the left command before the selection is
            // reassigned and clamped.
            int index = (this.scrollTarget + GameCanvas.yTouch - barHeight - 25) / 30;
            if(index == this.selectedIndex) {
               MenuCommand command = this.leftCommand;
               if(command != null) {
                  command.action.run();
               }
            }

            this.selectedIndex = index;
            if(index < 0) {
               this.selectedIndex = 0;
            }

            if(this.selectedIndex > this.items.size() - 1) {
               this.selectedIndex = this.items.size() - 1;
            }
         }
      }

      super.handleInput();
   }

   @Override
   public final void paint(q graphics) {
      graphics.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      ScreenBackground.draw(graphics);
      SceneryLayer.draw(graphics);

      for(int x = 0; x <= GameCanvas.wdith; x += 32) {
         graphics.d(MapScreen.groundTile, x, GameCanvas.hieght - 62, 0);
      }

      graphics.w(this.slideOffset, 0);
      Fonts.titleFont.drawString(graphics, Strings.eventTitle(), 10, 3, 0);
      graphics.u(1407674);
      int bar = barHeight;
      graphics.l(0, 25, GameCanvas.wdith, bar);
      Fonts.subtitleFont.drawString(graphics, Strings.eventSubtitle(), 10, 28, 0);
      graphics.w(0, bar + 25);
      graphics.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 53 - bar);
      graphics.w(0, -this.scrollOffset);
      int y = 0;

      // Rows step 30 pixels on touch devices and 20 otherwise, and the selected row gets a
      // 20-pixel band behind it.
      for(int i = 0; i < this.items.size(); ++i) {
         if(i == this.selectedIndex) {
            graphics.u(16765440);
            graphics.l(0, y, GameCanvas.wdith, 20);
         }

         RewardItem item = (RewardItem)this.items.elementAt(i);
         int rowY = y + 2;
         graphics.d(coinImage, 10, rowY, 0);
         Fonts.textFont.drawString(graphics, item.title, 40, rowY, 0);
         if(GameCanvas.isTouch) {
            y += 30;
         } else {
            y += 20;
         }
      }

      super.paint(graphics);
   }

   @Override
   public final void tick() {
      if(this.slideOffset != 0) {
         // This halves the offset toward zero. A positive 5 goes 2, 1, 0 on its own, but a
         // negative -5 goes -3, -2, -1, and then -(-1)>>1 is 0, so -1 would stick without the snap
         // below.
         this.slideOffset += -this.slideOffset >> 1;
      }

      if(this.slideOffset == -1) {
         this.slideOffset = 0;
      }

      this.smoothScroll();
   }

   public final void setItems(Vector list) {
      this.items = list;
      this.selectedIndex = 0;
      this.scrollTarget = 0;
      this.scrollOffset = 0;
      // The scroll range is the total row height minus the visible area. 15 rows with
      // contentHeight 200 give 300 - 160 = 140, and a list that fits clamps to 0.
      int limit = list.size() * 20 - (GameCanvas.contentHeight - 40);
      this.maxScroll = limit;
      if(limit < 0) {
         this.maxScroll = 0;
      }

   }

   protected final void activateSelected() {
      RewardItem item = (RewardItem)this.items.elementAt(this.selectedIndex);
      if(item.link.indexOf("http://") != -1) {
         String url = Fonts.replace(item.link, "@username", TerrainMidlet.myInfo.username);
         GameCanvas.showConfirmDialog(Strings.openLinkPrompt(), new OpenUrlAction(url));
      } else if(item.link.indexOf("napthe:") != -1) {
         String link = item.link;
         // The prefix removed runs from the link's start to seven characters past the marker. The
         // rest becomes the code given to TextInputAction2 together with a two-element values
         // array and both labels.
         String code = Fonts.replace(link, link.substring(0, link.indexOf("napthe:") + 7), "");
         String[] values = new String[2];
         String[] labels = new String[]{"Giftcode:", Strings.inputFieldLabel() + ":"};
         GameCanvas.fromInput.show(labels[0], new TextInputAction2(values, code, labels), new CancelInputAction(), 0);
         GameCanvas.inputSystem = GameCanvas.fromInput;
      } else if(item.link.indexOf("nhanqua:") != -1) {
         String link = item.link;
         String code = Fonts.replace(link, link.substring(0, link.indexOf("nhanqua:") + 7), "");
         // The same seven-character prefix is removed, then two more characters are dropped before
         // claimReward is called.
         Engine.getInstance().claimReward(code.substring(2), "", "");
         GameCanvas.sendDialog(Strings.claimSentMessage());
      } else {
         GameCanvas.sendDialog(Strings.requestSentMessage());
         Engine.getInstance().sendEventAction((byte)1, ((RewardItem)this.items.elementAt(this.selectedIndex)).id);
      }
   }
}
