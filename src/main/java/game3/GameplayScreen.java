/*
 * Runs the in-match screen of a turn-based game. Static fields hold the shared match state: units
 * in GameData.items, effects, path walkers, controllers and the HUD counter. Static setters change
 * that state and most of them then block in waitForFrame until the next repaint. tick advances
 * units, effects, chat messages and scripted battle events once per frame. paint draws the world,
 * effects, HUD bars and touch controls in a fixed layer order. updateInput maps keys and touches
 * to camera scrolling, aiming, item selection and chat, according to Config.screenMode and the
 * busy flag. initWorld must run before tick or paint, because it creates the arrays, controllers
 * and vectors they dereference.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tuat.GdxBatch;

public final class GameplayScreen extends BaseScreen {
   private static Image cameraIcon;
   /**
    * When 2, paint fills a plain colour instead of the map background, and initWorld resets
    * Background instead of refreshing menuScreen and builds no snow.
    */
   public static byte mode;
   /**
    * While set, paint grows a white disc from the screen centre. When it outgrows the screen it
    * spawns seven type-7 effects at computeRingPositions(ringCenterX, ringCenterY) and clears
    * itself.
    */
   public static boolean ringActive;
   public static int ringCenterX;
   public static int ringCenterY;
   /**
    * The flash, burst, smoke and spark flags each make paint create a jittered Effect on every
    * second frame. All four advance the one instance effectTimer and stop at 10, 30, 60 and 60
    * frames respectively, resetting it to 0.
    */
   public static boolean flashActive;
   public static int flashX;
   public static int flashY;
   public static boolean burstActive;
   public static int burstX;
   public static int burstY;
   public static boolean smokeActive;
   public static int smokeX;
   public static int smokeY;
   public static boolean sparkActive;
   public static int sparkX;
   public static int sparkY;
   public static MenuScreen menuScreen;
   public static GameData gameData;
   public static Config itemCtrl;
   public static ActionSequence chatCtrl;
   public static GameplayScreen instance;
   public static Vector effects;
   public static EffectManager particles;
   public static TickCounter hud;
   /**
    * Raw wind inputs stored by setAim. aimAngle and aimLength below are derived from them and
    * drawn in the wind indicator.
    */
   public static int aimDegrees;
   public static int aimPower;
   public static boolean inBattle;
   /**
    * Index into the local unit's order array while the item grid is open. Up and down move by one
    * row of four and clamp; left and right move by one and wrap.
    */
   private static int selectedItem;
   /**
    * Slot of the local player's unit in GameData.items. Used for aiming, HUD bars and item use.
    */
   public static byte ownIndex;
   public static boolean roundActive;
   /**
    * In battle mode, picks which condition tick waits for before showing a dialog. Every case sets
    * it back to -1 once its dialog opens.
    */
   public static int pendingEvent;
   private static int aimAngle;
   private static int aimLength;
   private static int keypadX;
   private static int keypadY;
   private static int leftArrowX;
   private static int leftArrowY;
   private static int rightArrowX;
   private static int rightArrowY;
   private static int upArrowX;
   private static int upArrowY;
   private static int downArrowX;
   private static int downArrowY;
   private static int fireX;
   private static int fireY;
   public static boolean waitFlag;
   private static Image windIcon;
   private static Image windIcon2;
   private static Image arrowIcon;
   private static Image keypadBtn;
   private static Image keypadBtnPressed;
   private static Image fireBtn;
   private static Image fireBtnPressed;
   private static Image arrowBtn;
   private static Image menuIcon;
   private static Image angleImage;
   /**
    * PathWalker list. tick advances each walker, paint draws those near the view, and
    * markEntityDone flags one by slot.
    */
   public static Vector entities = new Vector();
   public static Image[] buttonImages;
   public static Image[] messageImages;
   public static Image fighterImage;
   public static Image modeImage;
   public static Image lockImage2;
   public static Image lockImage;
   public static Image hongTamImage;
   public static Image itemImage;
   public static Image logoGameImage;
   public static Image quanhamImage;
   public static Image menuBgImage;
   public static Image statImage;
   public static Image trsImage;
   public static Image iconImage;
   public static Image chatImage;
   public static Image transparentImage;
   public static Image logoImage;
   public static Image arrowMenuImage;
   public static RotatableSprite powerBar;
   public static String statusText = "";
   /**
    * One byte per grid slot. In RoomScreen.mode 7 a zero entry blocks using that slot, and the
    * array is passed to the grid painter.
    */
   public static byte[] keyStates;
   /**
    * Frame count that wraps to 0 after 10000. The debug border blinks from it.
    */
   public static int tickCounter;
   public static boolean paused;
   private int effectTimer = 0;
   public Vector particleList = new Vector();
   /**
    * ringOffset always stays half of ringSize, so the disc drawn at centre minus offset stays
    * centred as it grows by 60 px per frame.
    */
   private int ringSize;
   private int ringOffset;
   /**
    * Seconds given to startRound, only displayed next to the status text.
    */
   private int countdown;
   /**
    * Y of the time label. It slides up while textPending is set.
    */
   private int textY = -100;
   private boolean textPending;
   /**
    * Set through setSlotCount and reset to 3 by initWorld. The skill menu entry appears only while
    * it is above 0.
    */
   private int slotCount;
   /**
    * FIFO of chat and damage lines. Only the head is drawn, and it is dropped when messageTimer
    * runs out.
    */
   private Vector messages = new Vector();
   private int messageDuration = 40;
   /**
    * True while the item grid is open. It switches updateInput to grid navigation and makes paint
    * draw the grid.
    */
   private boolean busy;
   /**
    * Set to the running messageTimer after a chat is sent. While above zero, further typed chat is
    * discarded instead of sent.
    */
   private int chatCooldown = 0;
   private int messageTimer;
   private SnowEffect snow;
   private boolean chatRequested;
   private int pollCounter;
   /**
    * Bounces between -1 and 6, one step per paint. It shrinks and grows the wind arc for a pulsing
    * look.
    */
   private int wobble;
   private boolean wobbleDown;
   /**
    * Toggled by the keypad button. Hides or shows the on-screen arrows and fire button and enables
    * their hit tests.
    */
   private boolean touchPadOn = true;

   /**
    * Drops the unit's invincible flag, passes its slot to itemCtrl.spawnItem, then blocks until
    * the next frame is drawn.
    */
   public static void clearItemFlag(byte slotIndex) {
      GameData.items[slotIndex].invincible = false;
      itemCtrl.spawnItem(slotIndex);
      waitForFrame();
   }

   /**
    * A state of 1 disables the slot's item; any other value enables it.
    */
   public static void setItemDisabled(byte slotIndex, byte state) {
      if (state == 1) {
         GameData.items[slotIndex].itemEnabled = false;
      } else {
         GameData.items[slotIndex].itemEnabled = true;
      }

      waitForFrame();
   }

   /**
    * Only the first walker with a matching slot is flagged and gets MenuScreen.hit at its column
    * and row with code 57. That path returns at once, so waitForFrame runs only when no walker
    * matches.
    */
   public static void markEntityDone(int slot) {
      for (int i = 0; i < entities.size(); i++) {
         PathWalker walker = (PathWalker)entities.elementAt(i);
         if (walker.slot == slot) {
            walker.pendingRemoval = true;
            MenuScreen.hit(walker.col, walker.row, (byte)57);
            return;
         }
      }

      waitForFrame();
   }

   /**
    * Returns seven points as {xs, ys} around the centre. For centre (100, 200) the first three are
    * (100, 115), (130, 130) and (70, 130), and the last two are (110, 200) and (90, 200).
    */
   public static int[][] computeRingPositions(int centerX, int centerY) {
      return new int[][]{
         {centerX, centerX + 30, centerX - 30, centerX, centerX, centerX + 10, centerX - 10},
         {centerY - 85, centerY - 70, centerY - 70, centerY - 70, centerY - 35, centerY, centerY}
      };
   }

   public static void useItem(byte slotIndex) {
      itemCtrl.spawnItem(slotIndex);
      waitForFrame();
   }

   /**
    * The indicator angle comes from GameUtil.atan2Degrees(degrees, -power), normalised. The
    * displayed length is GameUtil.sqrt of degrees² + power².
    */
   public static void setAim(int degrees, int power) {
      aimDegrees = degrees;
      aimPower = power;
      aimAngle = GameUtil.normalizeAngle(GameUtil.atan2Degrees(aimDegrees, -aimPower));
      aimLength = GameUtil.sqrt(degrees * degrees + power * power);
   }

   /**
    * Marks the slot's unit as pulsing, then waits for the frame that shows it.
    */
   public static void setItemLocked(byte slotIndex) {
      GameData.items[slotIndex].pulsing = true;
      waitForFrame();
   }

   /**
    * Drops five shared references. tick and paint dereference several of them, so initWorld must
    * run again before the screen is ticked or painted.
    */
   public static void releaseRefs() {
      if (gameData != null) {
         gameData = null;
      }

      if (itemCtrl != null) {
         itemCtrl = null;
      }

      if (chatCtrl != null) {
         chatCtrl = null;
      }

      if (effects != null) {
         effects = null;
      }

      if (hud != null) {
         hud = null;
      }
   }

   public static void clearCache() {
      MenuScreen.monsters.removeAllElements();
      System.gc();
   }

   /**
    * Adds 2 to the HUD counter, cancels frame skipping and forces a repaint. If this screen is
    * current, the calling thread then sleeps on Clock.monitor until another thread notifies it;
    * releaseLock does. On any other screen it returns at once so callers cannot hang, and an
    * interrupt just ends the wait.
    */
   public static void waitForFrame() {
      hud.value += 2;
      GameCanvas.frameSkip = 0;
      GameCanvas.forceRepaint = true;
      if (GameCanvas.cScreen == instance) {
         synchronized (Clock.monitor) {
            try {
               Clock.monitor.wait();
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /**
    * Images load first; a failure is only printed. The layout below places the keypad toggle 5 px
    * from the bottom-right corner and the four arrows around padCenter, each 5 px beyond a central
    * square of half the arrow height. With a 30x20 arrow and a 20 px keypad on a 320 px screen,
    * padCenter is (55, 240) and the left arrow x is 10.
    */
   public GameplayScreen() {
      try {
         menuIcon = Image.createImage("/iconmenu.png");
         cameraIcon = Image.createImage("/iconcam.png");
         windIcon = Image.createImage("/wind.png");
         windIcon2 = Image.createImage("/wind2.png");
         arrowIcon = Image.createImage("/arrow.png");
         keypadBtn = Image.createImage("/gui/keypad_btn.png");
         keypadBtnPressed = Image.createImage("/gui/keypad_btn2.png");
         fireBtn = Image.createImage("/gui/fire_btn1.png");
         fireBtnPressed = Image.createImage("/gui/fire_btn2.png");
         arrowBtn = Image.createImage("/gui/arrow_btn1.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      keypadX = GameCanvas.wdith - 5 - keypadBtn.getWidth();
      keypadY = GameCanvas.hieght - 5 - keypadBtn.getHeight();
      int padCenterX = arrowBtn.getWidth() + 15 + arrowBtn.getHeight() / 2;
      int padCenterY = GameCanvas.hieght - 20 - keypadBtn.getHeight() - arrowBtn.getWidth() - arrowBtn.getHeight() / 2;
      leftArrowX = padCenterX - 5 - arrowBtn.getHeight() / 2 - arrowBtn.getWidth();
      leftArrowY = padCenterY - arrowBtn.getHeight() / 2;
      rightArrowX = padCenterX + 5 + arrowBtn.getHeight() / 2;
      rightArrowY = leftArrowY;
      upArrowX = padCenterX - arrowBtn.getHeight() / 2;
      upArrowY = padCenterY - 5 - arrowBtn.getHeight() / 2 - arrowBtn.getWidth();
      downArrowX = upArrowX;
      downArrowY = padCenterY + 5 + arrowBtn.getHeight() / 2;
      // The fire button sits 10 px from the right edge, vertically centred on the arrow cross.
      fireX = GameCanvas.wdith - 10 - fireBtn.getWidth();
      fireY = padCenterY - fireBtn.getWidth() / 2;
   }

   @Override
   public final void onKeyPressed(int keyCode) {
      if (GameCanvas.inputSystem == null) {
         if (Config.screenMode != 0 && !GameCanvas.isTouch) {
            RoomScreen.chatBox.onKeyPressed(keyCode);
         }
      }
   }

   @Override
   public final void setParentScreen(BaseScreen parent) {
      this.parent = parent;
      super.activate();
   }

   @Override
   public final void updateInput() {
      touchInput:
      if (GameData.isConnected() || inBattle) {
         // A click event clears the five virtual direction and fire flags that touch-holds set
         // below, which ends a held on-screen button.
         if (GameCanvas.onClick) {
            GameCanvas.keyReleased[2] = false;
            GameCanvas.keyReleased[4] = false;
            GameCanvas.keyReleased[6] = false;
            GameCanvas.keyReleased[8] = false;
            GameCanvas.keyReleased[5] = false;
         } else if (!GameCanvas.menu.isShowing && GameCanvas.isTouch && GameCanvas.onTouch) {
            // The toggle only flips on every third game tick, so a held finger does not flip it on
            // every frame.
            if (GameCanvas.checkClick(keypadX, keypadY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
               instance.touchPadOn = !instance.touchPadOn;
            } else {
               if (instance.touchPadOn) {
                  if (GameCanvas.checkClick(leftArrowX - 5, leftArrowY - 5, 30, 30)) {
                     GameCanvas.keyReleased[4] = true;
                     break touchInput;
                  }

                  if (GameCanvas.checkClick(rightArrowX - 5, rightArrowY - 5, 30, 30)) {
                     GameCanvas.keyReleased[6] = true;
                     break touchInput;
                  }

                  if (GameCanvas.checkClick(upArrowX - 5, upArrowY - 5, 30, 30)) {
                     GameCanvas.keyReleased[2] = true;
                     break touchInput;
                  }

                  if (GameCanvas.checkClick(downArrowX - 5, downArrowY - 5, 30, 30)) {
                     GameCanvas.keyReleased[8] = true;
                     break touchInput;
                  }

                  if (GameCanvas.checkClick(fireX, fireY, 50, 50)) {
                     GameCanvas.keyReleased[5] = true;
                     break touchInput;
                  }
               }

               // Outside the pads, a touch in the playfield above two footer heights aims the
               // local unit in screen mode 1. It faces left (side 0) when touched at or left of
               // its screen x, and right (side 2) otherwise.
               if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - footerHeight * 2) && Config.screenMode == 1) {
                  Unit thisUnit = GameData.items[ownIndex];
                  if (GameCanvas.xTouch <= thisUnit.posX - Config.originX) {
                     thisUnit.side = 0;
                  } else {
                     thisUnit.side = 2;
                  }

                  // Offsets from touch to unit in screen space, since originX and originY are the
                  // camera position subtracted from world coordinates.
                  int aimX = thisUnit.posX - GameCanvas.xTouch - Config.originX;
                  int aimY = thisUnit.posY - GameCanvas.yTouch - Config.originY;
                  int aimAngleDeg = GameUtil.atan2Degrees(-aimX, aimY);
                  thisUnit.angle = aimAngleDeg;
                  if (thisUnit.side == 2) {
                     // For a right-facing unit, angles above 270 become negative (350 becomes -10)
                     // so that the lower clamp to maxAngles[type] applies.
                     if (aimAngleDeg > 270) {
                        aimAngleDeg -= 360;
                        thisUnit.angle = aimAngleDeg;
                     }

                     if (thisUnit.angle < Unit.maxAngles[thisUnit.type]) {
                        thisUnit.angle = Unit.maxAngles[thisUnit.type];
                     }
                  }

                  // For a left-facing unit, the cap mirrors the right-side floor. With a limit of
                  // 10, the cap is 170, so an angle of 175 becomes 170.
                  if (thisUnit.side == 0) {
                     int maxAngle = 180 - Unit.maxAngles[thisUnit.type];
                     if (thisUnit.angle > maxAngle) {
                        thisUnit.angle = maxAngle;
                     }
                  }

                  thisUnit.updateQuadrant();
               }
            }
         }
      }

      // While the grid is open, tapping the top-left 50 px square closes it and opens the main
      // menu instead.
      if (GameCanvas.onClick && busy && GameCanvas.checkClick(0, 0, 50, 50)) {
         busy = false;
         this.showMenu();
      }

      // Screen mode 0 is the free camera. Arrow keys, or touches near the screen edges, set a
      // scroll step of ±20 on the matching axis.
      if (Config.screenMode == 0) {
         if (!inputLocked) {
            if (GameCanvas.keyReleased[2]) {
               Config.scrollY = -20;
            }

            if (GameCanvas.keyReleased[8]) {
               Config.scrollY = 20;
            }

            if (GameCanvas.keyReleased[4]) {
               Config.scrollX = -20;
            }

            if (GameCanvas.keyReleased[6]) {
               Config.scrollX = 20;
            }
         }

         if (GameCanvas.isTouch && GameCanvas.onTouch) {
            if (GameCanvas.checkClick(0, GameCanvas.hieght / 2 - 25, 50, 50)) {
               Config.scrollX = -20;
            }

            if (GameCanvas.checkClick(GameCanvas.wdith - 50, GameCanvas.hieght / 2 - 25, 50, 50)) {
               Config.scrollX = 20;
            }

            if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, 60)) {
               Config.scrollY = -20;
            }

            if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, GameCanvas.hieght - 60, 60, 60)) {
               Config.scrollY = 20;
            }
         }

         // Keys 5, 12 and 13 leave the free camera. If an action sequence is running with queued
         // events, the first one goes to itemCtrl.spawnBullet as a Bullet; otherwise the current
         // unit's index goes to spawnItem.
         if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13]) {
            if (ActionSequence.running && chatCtrl.events.size() > 0) {
               itemCtrl.spawnBullet((Bullet)chatCtrl.events.elementAt(0));
            } else {
               itemCtrl.spawnItem(GameData.currentIndex);
            }

            clearInput();
         }

         if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
            if (Config.screenMode == 0) {
               if (ActionSequence.running && chatCtrl.events.size() > 0) {
                  itemCtrl.spawnBullet((Bullet)chatCtrl.events.elementAt(0));
               } else {
                  itemCtrl.spawnItem(GameData.currentIndex);
               }
            }

            clearInput();
         }
      } else if (!RoomScreen.chatBox.getText().equals("")) {
         if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || chatRequested) {
            chatRequested = false;
            // A message is sent and echoed locally only when the cooldown is zero, and the
            // cooldown then copies the running messageTimer. Otherwise the text is just cleared.
            if (chatCooldown == 0) {
               String myMessage = RoomScreen.chatBox.getText();
               GameClient.current().sendChat(myMessage);
               RoomScreen.chatBox.setText("");
               this.addMessage(TerrainMidlet.myInfo.id, myMessage);
               chatCooldown = messageTimer;
            } else {
               RoomScreen.chatBox.setText("");
            }

            clearInput();
         }

         if (GameCanvas.inputKey[13]) {
            RoomScreen.chatBox.clear();
            clearInput();
         }
      } else if (GameCanvas.isTouch && !statusText.equals("") && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - keyboardBarHeight)) {
         releaseLock();
         clearInput();
      } else {
         if (!statusText.equals("") && (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13])) {
            releaseLock();
            clearInput();
            return;
         }

         if (busy) {
            // Grid navigation over vl entries. With 8 entries, down from 6 clamps to 7, and right
            // from 7 wraps to 0.
            int vl = GameData.items[ownIndex].order.length;
            if (GameCanvas.inputKey[2]) {
               selectedItem -= 4;
               if (selectedItem < 0) {
                  selectedItem = 0;
               }

               clearInput();
            }

            if (GameCanvas.inputKey[8]) {
               selectedItem += 4;
               if (selectedItem > vl - 1) {
                  selectedItem = vl - 1;
               }

               clearInput();
            }

            if (GameCanvas.inputKey[4]) {
               --selectedItem;
               if (selectedItem < 0) {
                  selectedItem = vl - 1;
               }

               clearInput();
            }

            if (GameCanvas.inputKey[6]) {
               selectedItem++;
               if (selectedItem > vl - 1) {
                  selectedItem = 0;
               }

               clearInput();
            }

            if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12]) {
               int[] order = GameData.items[ownIndex].order;

               for (int i = 0; i < order.length; i++) {
                  int entry = order[i];
               }

               // In battle mode the selected entry is applied with the flag true. Entry 0 also
               // adds 30 hp to unit 0, and the grid closes.
               if (inBattle) {
                  clearInput();
                  GameData.items[ownIndex].applyAction(order[selectedItem], true, selectedItem);
                  if (order[selectedItem] == 0) {
                     GameData.items[0].hp += 30L;
                  }

                  busy = false;
                  return;
               }

               // Outside battle, an entry is used only when no weapon is active (-1), the entry is
               // non-negative, a match is connected, and in room mode 7 its keyStates byte is
               // non-zero.
               int weapon = GameData.items[ownIndex].activeWeapon;
               if (weapon == -1) {
                  int value = order[selectedItem];
                  if (value >= 0 && value != weapon && GameData.isConnected() && (RoomScreen.mode != 7 || keyStates[selectedItem] != 0)) {
                     GameData.items[ownIndex].applyAction(order[selectedItem], false, selectedItem);
                     busy = false;
                  }
               }

               clearInput();
            }

            // The touch grid is a 170x90 box of 40 px cells, four per row. A touch 50 px right and
            // 45 px down inside it gives row 1, column 1, so index 5.
            if (GameCanvas.onClick) {
               int rectX = GameCanvas.hw - 80;
               int rectY = GameCanvas.hh - 33;
               int rectW = 170;
               int rectH = 90;
               if (GameCanvas.checkClick(rectX, rectY, rectW, rectH)) {
                  int tx = GameCanvas.xTouch - rectX;
                  int ty = GameCanvas.yTouch - rectY;
                  // 4 slots per row, each cell 40px
                  int index = (ty / 40 << 2) + tx / 40;
                  // Tapping the already selected cell sets key 5, which the confirm branch above
                  // acts on in a later call. Results are clamped to 0..7.
                  if (index != selectedItem) {
                     selectedItem = index;
                  } else {
                     GameCanvas.inputKey[5] = true;
                  }

                  if (selectedItem < 0) {
                     selectedItem = 0;
                  }

                  if (selectedItem > 7) {
                     selectedItem = 7;
                  }
               }
            }

            if (GameCanvas.inputKey[13]) {
               busy = false;
               clearInput();
            }
         } else {
            // With the grid closed, key 12 or the top-left square opens the menu. The next square
            // opens chat and marks a pending send. Key 13 or the top-right square switches to the
            // free camera.
            if (GameCanvas.inputKey[12]) {
               this.showMenu();
               clearInput();
               return;
            }

            if (GameCanvas.onClick) {
               if (GameCanvas.checkClick(0, 0, 50, 50)) {
                  this.showMenu();
                  return;
               }

               if (GameCanvas.checkClick(50, 0, 50, 50)) {
                  this.chatRequested = true;
                  RoomScreen.chatBox.activate();
               }
            }

            if (GameCanvas.inputKey[13]) {
               Config.screenMode = 0;
               clearInput();
            }

            if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
               Config.screenMode = 0;
               clearInput();
            }

            // In screen mode 1 every input pass calls startExploding on the local unit.
            if (Config.screenMode == 1) {
               Unit item = GameData.items[ownIndex];
               item.startExploding();
            }
         }
      }
   }

   /**
    * The menu list is rebuilt on each opening. Settings needs a connected match, the reset entry
    * needs a current unit that allows reset and has not used it, and skills need a connected,
    * non-battle match with no running sequence, the local unit's turn done and slotCount above 0.
    */
   private void showMenu() {
      Vector entries = new Vector();
      entries.addElement(new MenuItem(Strings.shopTitle(), new ShopScreen()));
      entries.addElement(new MenuItem("LỰC MAX", new MaxPowerScreen()));
      entries.addElement(new MenuItem("V9 MENU", new MenuBuilder()));
      if (GameData.isConnected()) {
         entries.addElement(new MenuItem(Strings.settingsTitle(), new ConditionalCloseAction(this)));
      }

      if (GameData.isConnected() && GameData.current().resetAllowed && !GameData.current().resetUsed) {
         entries.addElement(new MenuItem(Strings.premiumTitle(), new ResetProgressAction()));
      }

      entries.addElement(new MenuItem(Strings.helpTitle(), new HelpScreen()));
      entries.addElement(new MenuItem(Strings.rankingTitle(), new RankingScreen()));
      entries.addElement(new MenuItem(Strings.itemShopTitle(), new ItemShopScreen(this)));
      if (GameData.isConnected() && !inBattle && !ActionSequence.running && GameData.items[ownIndex].turnDone && slotCount > 0) {
         entries.addElement(new MenuItem(Strings.skillTitle(), new SkillScreen(this)));
      }

      entries.addElement(new MenuItem(Strings.exitTitle(), new ExitScreen()));
      GameCanvas.menu.show(entries);
   }

   static void openMenu(GameplayScreen screen) {
      // Opens the item grid, which updateInput navigates and paint draws.
      screen.busy = true;
   }

   /**
    * Both branches clear waitFlag only when the slot is the local player's, then wait for a frame.
    */
   public static void clearWaitFlag(byte slotIndex, byte state) {
      if (state == 1) {
         if (slotIndex == ownIndex) {
            waitFlag = false;
         }
      } else {
         String name = GameData.items[slotIndex].nameText;
         if (slotIndex == ownIndex) {
            waitFlag = false;
         }
      }

      waitForFrame();
   }

   public static void addEntity(PathWalker walker) {
      entities.addElement(walker);
      waitForFrame();
   }

   static void setSlotCount(GameplayScreen screen, int value) {
      screen.slotCount = value;
   }

   /**
    * Runs only while a match and the local unit exist. It clears the client session, shows a leave
    * alert and disconnects.
    */
   static void checkTurnEnd() {
      if (gameData != null && GameData.items != null && GameData.items[ownIndex] != null) {
         GameClient.current().clearSession();
         GameCanvas.showAlert(Strings.confirmLeave());
         GameClient.current().disconnect();
      }
   }

   /**
    * Nulls the first GameData.count unit slots and tells the room the game ended. It then wakes
    * one thread parked in waitForFrame, which otherwise would wait for Clock's next notify.
    */
   public static void releaseLock() {
      for (int i = 0; i < GameData.count; i++) {
         Unit[] items = GameData.items;
         if (items[i] != null) {
            items[i] = null;
         }
      }

      RoomScreen.instance.onGameEnded();
      synchronized (Clock.monitor) {
         Clock.monitor.notify();
      }
   }

   static int getSlotCount(GameplayScreen screen) {
      return screen.slotCount;
   }

   @Override
   public void paint(Graphics g) {
      Config.drawBackground(g);
      if (mode != 2) {
         if (MenuScreen.currentMap != null) {
            MenuScreen.currentMap.drawBackground(g);
         }
      } else {
         g.setColor(6483442);
         g.fillRect(Config.originX, Config.originY, GameCanvas.wdith, GameCanvas.hieght);
      }

      if (this.snow != null) {
         this.snow.drawMedium(g);
      }

      int i;
      for (i = 0; i < MenuScreen.monsters.size(); i++) {
         Settings faro = (Settings)MenuScreen.monsters.elementAt(i);
         if (faro != null) {
            faro.paint(g);
         }
      }

      for (i = 0; i < this.particleList.size(); i++) {
         Particle c = (Particle)this.particleList.elementAt(i);
         c.draw(g);
      }

      if (paused) {
         TiledBackground.drawTiled(g, Config.originX, Config.originY, GameCanvas.wdith, GameCanvas.hieght);
      }

      // Walkers are culled to the view plus a 10 px margin. The sprite alternates between two 15
      // px rows of Effect.sheet, using row 0 on ticks divisible by 3, anchored bottom-centre.
      for (i = 0; i < entities.size(); i++) {
         PathWalker walker = (PathWalker)entities.elementAt(i);
         if (walker != null && GameUtil.inRect(walker.col, walker.row, Config.originX - 10, Config.originY - 10, GameCanvas.wdith + 20, GameCanvas.hieght + 20)) {
            g.drawRegion(Effect.sheet, 0, (GameCanvas.gameTick % 3 != 0 ? 1 : 0) * 15, 28, 15, 0, walker.col, walker.row, 33);
         }
      }

      for (i = 0; i < GameData.items.length; i++) {
         Unit unit = GameData.items[i];
         if (unit != null) {
            unit.render(g);
         }
      }

      particles.render(g);
      chatCtrl.render(g);
      if (MenuScreen.changed) {
         Background.draw(MenuScreen.phase, g);
      }

      for (i = 0; i < effects.size(); i++) {
         Effect b = (Effect)effects.elementAt(i);
         b.draw(g);
      }

      if (this.snow != null) {
         this.snow.drawLarge(g);
      }

      if (ringActive) {
         g.setColor(16777215);
         // The fill is drawn before growing, so the first frame has size 0. The ring ends once
         // ringOffset passes screen width + 100.
         g.fillArc(Config.originX + GameCanvas.wdith / 2 - this.ringOffset, Config.originY + GameCanvas.hieght / 2 - this.ringOffset, this.ringSize, this.ringSize, 0, 360);
         this.ringOffset += 30;
         this.ringSize += 60;
         if (this.ringOffset > GameCanvas.wdith + 100) {
            this.ringOffset = 0;
            this.ringSize = 0;
            int[][] positions = computeRingPositions(GameplayScreen.ringCenterX, GameplayScreen.ringCenterY);

            for (i = 0; i < 7; i++) {
               new Effect(positions[0][i], positions[1][i], (byte)7);
            }

            ringActive = false;
         }
      }

      if (flashActive) {
         // Every second frame adds a flash effect within ±20 px of flashX and flashY; the effect
         // ends when the shared timer hits 10.
         if (++this.effectTimer % 2 == 0) {
            new Effect(flashX + GameUtil.randomRange(-20, 20), flashY + GameUtil.randomRange(-20, 20), (byte)8);
         }

         if (this.effectTimer == 10) {
            this.effectTimer = 0;
            flashActive = false;
         }
      }

      if (burstActive) {
         if (++this.effectTimer % 2 == 0) {
            new Effect(burstX + GameUtil.randomRange(-50, 50), burstY + GameUtil.randomRange(-50, 50), (byte)14);
         }

         if (this.effectTimer == 30) {
            this.effectTimer = 0;
            burstActive = false;
         }
      }

      if (smokeActive) {
         if (++this.effectTimer % 2 == 0) {
            new Effect(smokeX + GameUtil.randomRange(-50, 50), smokeY + GameUtil.randomRange(-50, 50), (byte)0);
         }

         if (this.effectTimer == 60) {
            this.effectTimer = 0;
            smokeActive = false;
         }
      }

      if (sparkActive) {
         if (++this.effectTimer % 2 == 0) {
            new Effect(sparkX + GameUtil.randomRange(-50, 50), sparkY + GameUtil.randomRange(-50, 50), (byte)15);
         }

         if (this.effectTimer == 60) {
            this.effectTimer = 0;
            sparkActive = false;
         }
      }

      // Undoes the camera translation so the HUD below is drawn in fixed screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      // In debug mode 2, a 10 px red border shows for 2 ticks and hides for 2.
      if (Config.debugMode == 2 && GameplayScreen.tickCounter / 2 % 2 == 0) {
         g.setColor(16711680);
         g.fillRect(0, 0, GameCanvas.wdith, 10);
         g.fillRect(0, GameCanvas.hieght - 10, GameCanvas.wdith, 10);
         g.fillRect(0, 0, 10, GameCanvas.hieght);
         g.fillRect(GameCanvas.wdith - 10, 0, 10, GameCanvas.hieght);
      }

      if (!inBattle) {
         hud.paint(g);
      }

      g.drawImage(windIcon, GameCanvas.wdith / 2, 20, 3);
      // The wind wedge spans 40 degrees centred on aimAngle. Its box is inset by wobble on every
      // side.
      if (aimLength != 0) {
         g.setColor(1403067);
         g.fillArc(GameCanvas.wdith / 2 - 15 + this.wobble, 5 + this.wobble, 30 - this.wobble * 2, 30 - this.wobble * 2, aimAngle - 20, 40);
      }

      this.wobble = this.wobbleDown ? this.wobble - 1 : this.wobble + 1;
      if (this.wobble > 5) {
         this.wobbleDown = true;
      }

      if (this.wobble < 0) {
         this.wobbleDown = false;
      }

      g.drawImage(windIcon2, GameCanvas.wdith / 2, 20, 3);
      Fonts.normalFont.drawText(g, String.valueOf(aimLength), GameCanvas.wdith / 2, 12, 3);
      Fonts.normalFont.drawText(g, "Góc: " + aimAngle, GameCanvas.wdith / 2, 35, 3);
      if (this.busy) {
         if (GameCanvas.isTouch) {
            BaseScreen.drawPanel(g, GameCanvas.hh - 65, 4, 130, Strings.menuTitle());
            drawControls(g, GameCanvas.hw - 67, GameCanvas.hh - 20);
            g.drawImage(menuIcon, 25, 5, 0);
         } else {
            drawControls(g, GameCanvas.hw - 27, GameCanvas.hh);
         }
      }

      // Corner icons appear only when no menu, input system or grid is open. In free camera mode
      // the camera icon blinks, showing on 4 of every 10 ticks.
      if (!GameCanvas.menu.isShowing && GameCanvas.inputSystem == null && !this.busy) {
         if (!GameCanvas.isTouch) {
            g.drawImage(menuIcon, 2, GameCanvas.hieght - 10, 0);
            if (Config.screenMode != 0 || GameCanvas.gameTick % 10 > 5) {
               g.drawImage(cameraIcon, GameCanvas.wdith - 20, GameCanvas.hieght - 18, 0);
            }
         } else {
            g.drawImage(menuIcon, 25, 5, 0);
            g.drawImage(RoomScreen.chatIcon, 65, 5, 0);
            if (Config.screenMode != 0 || GameCanvas.gameTick % 10 > 5) {
               g.drawImage(cameraIcon, GameCanvas.wdith - 20, 5, 0);
            }
         }
      }

      int nameOffset;
      if (GameData.isConnected() && GameData.current() != null) {
         int centerX = GameCanvas.wdith >> 1;
         int screenH = GameCanvas.hieght;
         int gauge = GameData.items[ownIndex].bonusGauge;
         Unit unit = GameData.items[ownIndex];
         byte charge = unit.state != 3 ? 0 : unit.chargeTicks;
         nameOffset = 25;
         powerBar.drawFrame(1, centerX - 63, screenH - 15, 0, 0, g);
         powerBar.drawFrame(3, centerX + 10, screenH - 15, 0, 0, g);
         int leftClipX = centerX - 61;
         // Bars are clipped to a width out of 49 px. Zoom 30 gives (60-30)*49/60 = 24 px, a charge
         // of 30 fills the bar, and speed is scaled out of 100.
         g.setClip(leftClipX, screenH - 15, (60 - GameData.items[ownIndex].zoom) * 49 / 60, 13);
         powerBar.drawFrame(0, centerX - 63, screenH - 15, 0, 0, g);
         int rightClipX = centerX + 12;
         g.setClip(rightClipX, screenH - 15, charge * 49 / 30, 13);
         powerBar.drawFrame(2, centerX + 10, screenH - 15, 0, 0, g);
         g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
         powerBar.drawFrame(5, centerX - 63, screenH - 27, 0, 0, g);
         g.setClip(leftClipX, screenH - 27, GameData.items[ownIndex].speed * 49 / 100, 13);
         powerBar.drawFrame(4, centerX - 63, screenH - 27, 0, 0, g);
         g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
         // The pink tick marks bonusGauge on the same 30-step scale as the charge bar.
         if (gauge > 0) {
            g.setColor(16482175);
            g.drawLine(rightClipX + gauge * 49 / 30, screenH - 13, rightClipX + gauge * 49 / 30, screenH - 6);
         }

         // A second charge bar for the secondary weapon sits one row higher, at the same x.
         if (GameData.items[ownIndex].hasSecondary) {
            screenH = GameCanvas.hieght;
            gauge = GameData.items[ownIndex].bonusGaugeB;
            unit = GameData.items[ownIndex];
            charge = unit.state != 3 ? 0 : unit.secondaryCharge;
            powerBar.drawFrame(3, centerX + 10, screenH - 27, 0, 0, g);
            g.setClip(rightClipX, screenH - 27, charge * 49 / 30, 13);
            powerBar.drawFrame(2, centerX + 10, screenH - 27, 0, 0, g);
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            if (gauge > 0) {
               g.setColor(16482175);
               g.drawLine(rightClipX + gauge * 49 / 30, screenH - 25, rightClipX + gauge * 49 / 30, screenH - 18);
            }
         }

         screenH = GameCanvas.hieght;
         int angle = GameData.items[ownIndex].angle;
         g.drawImage(angleImage, centerX, screenH - 15, 17);
         // Angles of 90 or more are mirrored for display, so 120 shows as 60.
         int shownAngle = angle >= 90 ? 180 - angle : angle;
         Fonts.boldFont.drawText(g, String.valueOf(shownAngle), centerX, screenH - 13, 2);
         if (GameCanvas.isTouch) {
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            g.drawImage(!this.touchPadOn ? keypadBtn : keypadBtnPressed, keypadX, keypadY, 0);
            if (this.touchPadOn) {
               g.drawImage(arrowBtn, rightArrowX, rightArrowY, 0);
               g.drawRegion(arrowBtn, 0, 0, arrowBtn.getWidth(), arrowBtn.getHeight(), 3, leftArrowX, leftArrowY, 20);
               g.drawRegion(arrowBtn, 0, 0, arrowBtn.getWidth(), arrowBtn.getHeight(), 6, upArrowX, upArrowY, 0);
               g.drawRegion(arrowBtn, 0, 0, arrowBtn.getWidth(), arrowBtn.getHeight(), 5, downArrowX, downArrowY, 0);
               if (GameCanvas.keyReleased[5]) {
                  g.drawImage(fireBtnPressed, fireX, fireY, 0);
               } else {
                  g.drawImage(fireBtn, fireX, fireY, 0);
               }
            }
         }
      } else {
         nameOffset = 25;
      }

      if (!statusText.equals("")) {
         Fonts.titleFont.drawText(g, statusText, GameCanvas.wdith / 2, 80, 3);
         Fonts.normalFont.drawText(g, Strings.timeLabel() + ": " + this.countdown + Strings.secondsSuffix(), GameCanvas.wdith / 2, this.textY, 3);
      }

      if (GameData.current() != null) {
         String name = GameData.current().nameText;
         if (name != null && !(GameData.current() instanceof ItemObject)) {
            (GameData.current().isLeftTeam ? Fonts.highlightFont : Fonts.boldFont).drawText(g, name, GameCanvas.wdith - 16, 22 + (!GameCanvas.isTouch ? 0 : nameOffset), 2);
         }
      }

      g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      if (Config.screenMode == 0) {
         Fonts.normalFont.drawText(g, Strings.centerLabel(), GameCanvas.hw, GameCanvas.hh - 15, 2);
         int arrowOffset = GameCanvas.gameTick % 10 > 4 ? 2 : 0;
         g.drawImage(arrowIcon, arrowOffset, GameCanvas.hh, 6);
         g.drawRegion(arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 2, GameCanvas.wdith - arrowOffset, GameCanvas.hh, 10);
         g.drawRegion(arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 5, GameCanvas.hw, arrowOffset + 25, 17);
         g.drawRegion(arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 6, GameCanvas.hw, GameCanvas.hieght - 30 - arrowOffset, 33);
      }

      if (!RoomScreen.chatBox.getText().equals("")) {
         RoomScreen.chatBox.paint(g);
      }

      g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      // The head message slides in from the right. x is width shifted right by the ticks elapsed,
      // capped at 10. On a 240 px screen it goes 240, 120, 60 and so on down to 0.
      if (this.messages.size() != 0) {
         String message = (String)this.messages.elementAt(0);
         int shift = this.messageDuration - this.messageTimer;
         if (shift > 10) {
            shift = 10;
         }

         int messageX = GameCanvas.wdith >> shift;
         Fonts.normalFont.drawText(g, message, messageX + 3, GameCanvas.hieght - 14, 0);
      }

      if (GameCanvas.inputSystem != null) {
         BaseScreen.drawInputSystem(g);
      }
   }

   /**
    * Non-touch devices get a solid 36 px strip behind the grid. The per-slot key states are drawn
    * only in room mode 7.
    */
   private static void drawControls(Graphics g, int txt, int y) {
      if (!GameCanvas.isTouch) {
         g.setColor(16767817);
         g.fillRect(0, y - 1, GameCanvas.wdith, GameCanvas.isTouch ? 43 : 36);
      }

      GameIcon.drawGrid(g, GameData.items[ownIndex].order, selectedItem, txt, y, GameCanvas.isTouch, RoomScreen.mode != 7 ? null : keyStates);
      Fonts.normalFont.drawText(g, Strings.leftKey(), 5, GameCanvas.hieght - Fonts.smallFont.height() - 4, 0);
      Fonts.normalFont.drawText(g, Strings.rightKey(), GameCanvas.wdith - 5, GameCanvas.hieght - Fonts.smallFont.height() - 4, 1);
   }

   @Override
   public final void tick() {
      try {
         if (inBattle) {
            // Each scripted case waits for its condition, then resets pendingEvent before opening
            // its dialog so the dialog shows once. Case 1 also clears held left and right so the
            // unit stops moving under the pause dialog.
            switch (pendingEvent) {
               case -1:
               default:
                  break;
               case 0:
                  if (!GameData.items[0].stopped) {
                     pendingEvent = -1;
                     GameCanvas.showDialog(Strings.rewardTitle(), new RewardScreen());
                  }
                  break;
               case 1:
                  if (GameData.items[0].zoom > 20) {
                     pendingEvent = -1;
                     GameCanvas.keyReleased[4] = false;
                     GameCanvas.keyReleased[6] = false;
                     GameCanvas.showDialog(Strings.pauseTitle(), new PauseScreen());
                  }
                  break;
               case 2:
                  if (GameData.items[1].posY > 514) {
                     pendingEvent = -1;
                     GameCanvas.showDialog(Strings.confirmTitle(), new ConfirmScreen());
                  }
                  break;
               case 3:
                  if (GameData.items[ownIndex].hp == 100
                     || GameData.items[1].posY > MenuScreen.maxDepth
                     || GameData.items[ownIndex].posY > MenuScreen.maxDepth) {
                     pendingEvent = -1;
                     GameCanvas.showDialog(Strings.resultTitle(), new ResultScreen());
                  }
            }
         }

         if (this.chatCooldown > 0) {
            this.chatCooldown -= GdxBatch.chatWaitStep(1);
         }

         RoomScreen.chatBox.update();
         // When the timer reaches exactly 0 the head message is dropped, and the timer restarts
         // only if another message is queued.
         if (this.messageTimer > 0) {
            this.messageTimer -= GdxBatch.chatStep(1);
            if (this.messageTimer == 0) {
               if (this.messages.size() > 0) {
                  this.messages.removeElementAt(0);
               }

               if (this.messages.size() > 0) {
                  this.messageTimer = this.messageDuration;
               }
            }
         }

         itemCtrl.updateItems();
         chatCtrl.update();
         MenuScreen.update();
         int showTimer = 0;
         int playerCount = 0;

         // Rebuilds GameData.order with the indices of units that have an action. showTimer
         // becomes 1 if any unit is stopped in a state other than 5.
         for (int i = 0; i < GameData.items.length; i++) {
            Unit player = GameData.items[i];
            if (player != null) {
               player.update();
               if (player.hasAction) {
                  GameData.order[playerCount] = i;
                  playerCount = (byte)(playerCount + 1);
               }

               if (player.stopped && player.state != 5) {
                  showTimer = 1;
               }
            }
         }

         // Every second tick swayOffset climbs for five steps and falls for four. At swayTick 10
         // both reset, and the offset restarts at 1.
         if (GameCanvas.gameTick % 2 == 0) {
            if (++GameData.swayTick == 10) {
               GameData.swayOffset = 0;
               GameData.swayTick = 0;
            }

            GameData.swayOffset = GameData.swayTick <= 5 ? GameData.swayOffset + 1 : GameData.swayOffset - 1;
         }

         // A pending exit is acted on only once no unit is left stopped. It then finishes the
         // round and clears the autoplay and pending-action flags.
         if (ActionSequence.exitRequested && showTimer == 0) {
            GameClient.current().finishRound();
            GameData.current().autoplay = false;
            Unit.actionPending = false;
            ActionSequence.exitRequested = false;
         }

         particles.tick();
         if (this.snow != null) {
            this.snow.update();
         }

         for (int i = 0; i < entities.size(); i++) {
            PathWalker walker = (PathWalker)entities.elementAt(i);
            if (walker != null) {
               walker.advance();
            }
         }

         for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect)effects.elementAt(i);
            effect.update();
         }

         hud.tick();
         if (++tickCounter > 10000) {
            tickCounter = 0;
         }

         // The time label climbs one pixel per tick until it goes above y = 50. It then parks at
         // mid-height minus 15.
         if (this.textPending) {
            this.textY--;
            if (this.textY < 50) {
               this.textPending = false;
               this.textY = GameCanvas.hieght / 2 - 15;
            }
         }

         // Hidden particles are revealed one at a time, every 10 ticks, in list order.
         if (this.particleList.size() != 0) {
            this.pollCounter++;
            if (this.pollCounter == 10) {
               // reveal one hidden particle every 10 ticks
               for (int i = 0; i < this.particleList.size(); i++) {
                  Particle particle = (Particle)this.particleList.elementAt(i);
                  if (!particle.visible) {
                     particle.visible = true;
                     break;
                  }
               }

               this.pollCounter = 0;
            }
         }

         for (int i = 0; i < this.particleList.size(); i++) {
            Particle particle = (Particle)this.particleList.elementAt(i);
            particle.update();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Clears queued messages, starts the time label slide and stops the HUD counter. Type 0 resets
    * turnDone on every unit. For type 1, the check ownTeamTurn == isLeftTeam always holds, so
    * living left-team units get beginTurn. For any other non-zero type it never holds.
    */
   public final void startRound(byte turnType, int seconds) {
      this.messages.removeAllElements();
      this.countdown = seconds;
      this.textY = GameCanvas.hieght / 2;
      boolean ownTeamTurn = true;
      this.textPending = true;
      hud.stop();
      if (turnType == 0) {
         statusText = Strings.turnStartText();

         for (int i = 0; i < GameData.items.length; i++) {
            Unit unit = GameData.items[i];
            if (unit != null) {
               unit.turnDone = false;
            }
         }
      } else if (GameData.items[ownIndex] != null) {
         if (turnType == 1) {
            statusText = Strings.ownTurnText();
            if (!GameData.items[ownIndex].isLeftTeam) {
               ownTeamTurn = false;
            }
         } else {
            statusText = Strings.otherTurnText();
            if (GameData.items[ownIndex].isLeftTeam) {
               ownTeamTurn = false;
            }
         }

         if (ownTeamTurn == GameData.items[ownIndex].isLeftTeam) {
            for (int i = 0; i < GameData.items.length; i++) {
               Unit unit = GameData.items[i];
               if (unit != null) {
                  unit.turnDone = false;
                  if (unit.hp > 0L) {
                     boolean leftTeam = unit.isLeftTeam;
                     if (leftTeam && turnType != 0 || !leftTeam && turnType == 0) {
                        unit.beginTurn();
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Resets screen flags, then allocates the unit, order and state arrays sized by GameData.count,
    * along with fresh controllers and vectors, before loadLevel fills the level from the three
    * data arrays.
    */
   public final void initWorld(byte baseValue, long[] firstData, long[] secondData, long[] thirdData, long reloadStrings) {
      paused = false;
      this.textPending = false;
      statusText = "";
      slotCount = 3;
      roundActive = true;
      if (mode != 2) {
         menuScreen.refresh();
      } else {
         Background.reset();
      }

      gameData = new GameData();
      GameData.items = new Unit[GameData.count];
      GameData.order = new int[GameData.count];
      GameData.stateX = new short[GameData.count];
      GameData.stateY = new short[GameData.count];
      Unit.pendingSync = false;
      chatCtrl = new ActionSequence();
      effects = new Vector();
      particles = new EffectManager();
      entities = new Vector();
      hud = new TickCounter();
      // A non-zero reloadStrings makes Strings reload before the HUD and item controller are set
      // up.
      if (reloadStrings != 0L) {
         Strings.loadStrings();
      }

      itemCtrl = new Config();
      hud.setBaseValue(baseValue);
      this.snow = null;
      // Snow exists only outside mode 2. Level type 2 uses init(0); type 10 uses init(1) with a
      // per-map yOffset for ids 34, 35, 38 and 39.
      if (mode != 2) {
         if (Background.levelType == 2) {
            this.snow = new SnowEffect();
            this.snow.init(0);
         }

         if (Background.levelType == 10) {
            this.snow = new SnowEffect();
            if (menuScreen.id == 34) {
               this.snow.yOffset = 35;
            }

            if (menuScreen.id == 35) {
               this.snow.yOffset = 30;
            }

            if (menuScreen.id == 38) {
               this.snow.yOffset = 80;
            }

            if (menuScreen.id == 39) {
               this.snow.yOffset = 0;
            }

            this.snow.init(1);
         }
      }

      gameData.loadLevel(firstData, secondData, thirdData);
      // The local unit's slot goes to itemCtrl.spawnItem. Bullet ids restart at 200 for the new
      // match.
      itemCtrl.spawnItem(ownIndex);
      waitFlag = false;
      Bullet.nextId = 200;
   }

   /**
    * Reads the first eight room players, so the players vector must hold at least eight entries. A
    * positive amount gets a plus sign: 25 becomes " +25" and -10 becomes " -10", followed by the
    * suffix.
    */
   public final void showDamage(int amount, int playerId) {
      for (int i = 0; i < 8; i++) {
         PlayerInfo player = (PlayerInfo)RoomScreen.instance.players.elementAt(i);
         if (player.id == playerId) {
            if (GameData.items != null) {
               this.addMessage(playerId, (amount > 0 ? " +" : " ") + amount + Strings.secondsSuffix());
            }
            break;
         }
      }
   }

   /**
    * Room mode 7 takes names from GameData, other modes from the room. The timer starts only when
    * idle, so new lines queue behind the one showing.
    */
   public final void addMessage(int slotIndex, String message) {
      if (RoomScreen.mode != 7) {
         this.messages.addElement(RoomScreen.instance.getNameById(slotIndex) + ": " + message);
      } else {
         this.messages.addElement(GameData.nameOf(slotIndex) + ": " + message);
      }

      if (this.messageTimer == 0) {
         this.messageTimer = this.messageDuration;
      }
   }

   static {
      // GUI images share one ResourceFile; a failed load is printed and leaves later images null.
      // powerBar cuts bar.png into 53x12 frames, which paint selects by index.
      try {
         ResourceFile file = new ResourceFile("/gui/guinew");
         buttonImages = new Image[9];
         buttonImages[0] = file.load("on.png");
         buttonImages[1] = file.load("off.png");
         buttonImages[2] = file.load("r2.png");
         buttonImages[3] = file.load("arrowup.png");
         buttonImages[4] = file.load("tile1.png");
         messageImages = new Image[2];
         messageImages[0] = file.load("msg0.png");
         messageImages[1] = file.load("msg1.png");
         fighterImage = file.load("fighter.png");
         modeImage = file.load("mode.png");
         lockImage2 = file.load("lock2.png");
         lockImage = file.load("lock.png");
         hongTamImage = file.load("hongTam.png");
         itemImage = file.load("item.png");
         logoGameImage = file.load("logoGame.png");
         quanhamImage = file.load("quanham.png");
         menuBgImage = file.load("menubg.png");
         statImage = file.load("stat.png");
         trsImage = file.load("trs.png");
         iconImage = file.load("icon.png");
         angleImage = file.load("angle.png");
         powerBar = new RotatableSprite(file.load("bar.png"), 53, 12);
         chatImage = file.load("chat.png");
         transparentImage = file.load("transparent.png");
         logoImage = file.load("logo_2.png");
         arrowMenuImage = file.load("arrowMenu.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      tickCounter = 0;
      paused = false;
      statusText = "";
      // Eight entries, one per item grid slot, matching the grid size of eight.
      keyStates = new byte[8];
   }
}
