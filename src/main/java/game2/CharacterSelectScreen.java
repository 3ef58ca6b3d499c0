/*
 * Runs a room screen shown before a match: up to eight seated players drawn along the bottom, a
 * two-row, four-column item grid picked by keys or touch, a header with gold, status text, the
 * selected scene name and a countdown, and a chat entry panel. Room changes arrive through
 * setPlayers, setOwner, setPlayer, swapPlayer, clearPlayerById and setCountdown, which all change
 * the shared players vector that tick and paint read each frame. tick chooses the soft-key
 * commands from ownership, ready state and the locked and showChat flags, update moves the grid
 * selection, and paint draws the result. The static initializer takes images from BattleScreen and
 * PathFinder, and loadResources fills the avatars, so both must run before the first paint.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterSelectScreen extends GameScreen {
   /**
    * Entries are kept in seat order: a PlayerInfo's index is its seat and matches slotX/slotY, and
    * an id of -1 marks an empty seat that paint skips.
    */
   public Vector players = new Vector();
   public Vector spectators = new Vector();
   public static Image[] weaponIcons;
   public int countdown;
   /**
    * Indexes SceneManager.names and avatarImages; when it is out of range, paint's catch blocks
    * draw fallbackImage instead of an avatar.
    */
   public static byte selectedIndex = 0;
   public static byte mode;
   public static byte gold;
   public int ownerId;
   /**
    * Cell 0..7 of the grid, laid out four per row: row is slot / 4 and column is slot % 4, so slot
    * 6 is row 1, column 2.
    */
   private int selectedSlot;
   private static Image spriteSheet;
   public static Image backgroundStrip;
   public static CharacterSelectScreen instance;
   public static Image fallbackImage;
   public static Image[] avatarImages;
   public static Image frameImage;
   public static Image chatIcon;
   public int chatCooldown;
   private boolean showChat;
   public static byte[] unlockFlags;
   public static byte[] animationIds;
   public static Image lockImage;
   public static ItemGrid popupMenu;
   public static TouchPanel touchPanel;
   public static Image[] cardImages;
   private static Image lineImage;
   private static Image headerImage;
   public static final String[] characterNames = new String[]{"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
   /**
    * Seat anchors: even seats sit 24 or 62 px from the left edge and odd seats mirror them from
    * the right, on two rows 128 and 80 px above the bottom.
    */
   public int[] slotX = new int[8];
   public int[] slotY = new int[8];
   private int myIndex = -1;
   public static Image arrowImage;
   /**
    * Eight grid cells handed to Chip.drawGrid; copySlots returns a separate array, so callers
    * can't alter these through it.
    */
   public int[] slotStates = new int[8];
   /**
    * While true, the popup menu takes input: key navigation and touch selection stop, the grid
    * highlight is hidden and tick puts closeButton on the right soft key.
    */
   private boolean locked = false;
   private boolean confirming = false;
   private int menuX = 0;
   private int menuY = 0;
   private int chatY = 0;
   private int chatX = 0;
   /**
    * Set to 30 by resetCooldown and lowered by one per tick until it reaches zero.
    */
   private int cooldown = 0;
   private MenuItem menuButton;
   private MenuItem chatButton;
   private MenuItem readyButton;
   private MenuItem kickButton;
   private MenuItem inviteButton;
   private MenuItem startButton;
   private MenuItem cancelButton;
   private MenuItem confirmButton;
   private MenuItem exitButton;
   private MenuItem rankButton;
   private MenuItem helpButton;
   private MenuItem reportButton;
   private MenuItem backButton;
   private MenuItem closeButton;

   public CharacterSelectScreen() {
      this.slotX[0] = 24;
      this.slotY[0] = GameCanvas.hieght - 128;
      this.slotX[1] = GameCanvas.wdith - 24;
      this.slotY[1] = GameCanvas.hieght - 128;
      this.slotX[2] = 62;
      this.slotY[2] = GameCanvas.hieght - 80;
      this.slotX[3] = GameCanvas.wdith - 62;
      this.slotY[3] = GameCanvas.hieght - 80;
      this.slotX[4] = 62;
      this.slotY[4] = GameCanvas.hieght - 128;
      this.slotX[5] = GameCanvas.wdith - 62;
      this.slotY[5] = GameCanvas.hieght - 128;
      this.slotX[6] = 24;
      this.slotY[6] = GameCanvas.hieght - 80;
      this.slotX[7] = GameCanvas.wdith - 24;
      this.slotY[7] = GameCanvas.hieght - 80;
      this.initSlots();
      // Places the grid so Chip.columns columns of 18 px plus a 5 px margin end at the right edge;
      // with 4 columns on a 240 px screen, menuX is 240 - 77 = 163.
      this.menuX = GameCanvas.wdith - (Chip.columns * 18 + 5);
      this.menuY = GameCanvas.hieght - (GameScreen.commandBarHeight + 42) + 5;
      this.chatX = GameCanvas.wdith / 2 - 68;
      this.chatY = GameCanvas.hieght / 2 - 40;
      touchPanel = new TouchPanel();
      touchPanel.x = 2;
      // The chat entry line sits fontHeight + 25 px above the bottom, or 20 px higher on touch
      // devices, and spans the width less 2 px on each side.
      touchPanel.y = GameCanvas.hieght - GameScreen.fontHeight - 25;
      if (GameCanvas.isTouch) {
         touchPanel.y = GameCanvas.hieght - GameScreen.fontHeight - 45;
      }

      touchPanel.width = GameCanvas.wdith - 4;
      touchPanel.height = GameScreen.fontHeight + 2;
      touchPanel.enabled = true;
      this.menuButton = new MenuItem("Menu", new RoomMenuAction(this));
      this.chatButton = new MenuItem("Chat", new ChatSendAction(this));
      this.readyButton = new MenuItem(Strings.readyText(), new ShowWaitingAction());
      this.kickButton = new MenuItem(Strings.kickText(), new FriendListAction(this));
      this.inviteButton = new MenuItem(Strings.inviteText(), new ModeSyncAction());
      this.startButton = new MenuItem(Strings.startText(), new ExitAction());
      this.cancelButton = new MenuItem(Strings.cancelText(), new BuyAction(this));
      this.confirmButton = new MenuItem(Strings.confirmText(), new ReadyAction(this));
      this.exitButton = new MenuItem(Strings.exitText(), new JoinRoomAction(this));
      this.rankButton = new MenuItem(Strings.closeText(), new CancelAction2(this));
      this.helpButton = new MenuItem(Strings.helpText(), new SettingsAction());
      this.reportButton = new MenuItem(Strings.reportText(), new KickAction(this));
      this.backButton = new MenuItem(Strings.backText(), new InviteAction(this));
      this.closeButton = new MenuItem(Strings.closeText(), new LeaveAction(this));
      // Only the starting soft keys; tick reassigns left, right and center commands on every
      // frame.
      this.leftCommand = this.menuButton;
      this.rightCommand = this.exitButton;
   }

   /**
    * Every cell starts at -2, then cells 0 and 1 get 0 and cells 2 and 3 get 1, so only the first
    * row holds non-default values.
    */
   private void initSlots() {
      for(int i = 0; i < this.slotStates.length; ++i) {
         this.slotStates[i] = -2;
      }

      this.slotStates[0] = 0;
      this.slotStates[1] = 0;
      this.slotStates[2] = 1;
      this.slotStates[3] = 1;
   }

   /**
    * Linear search by id; returns the seat index, or -1 when no entry matches, which callers that
    * index slot arrays with it must not pass on.
    */
   private int findPlayerSlot(int id) {
      for(int i = 0; i < this.players.size(); ++i) {
         if (((PlayerInfo)this.players.elementAt(i)).id == id) {
            return i;
         }
      }

      return -1;
   }

   public String getNameById(int id) {
      for(int i = 0; i < this.players.size(); ++i) {
         PlayerInfo p = (PlayerInfo)this.players.elementAt(i);
         if (p.id == id) {
            return p.name;
         }
      }

      return "";
   }

   /**
    * Empties every matching seat in place rather than removing it, so the other players keep their
    * indices and screen positions.
    */
   public void clearPlayerById(int id) {
      for(int i = 0; i < this.players.size(); ++i) {
         PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
         if (player.id == id) {
            player.id = -1;
            player.ready = false;
         }
      }

   }

   /**
    * A new countdown clears every ready flag, the owner's included, so players must ready up
    * again.
    */
   public void setCountdown(int value) {
      this.countdown = value;

      for(int i = 0; i < this.players.size(); ++i) {
         ((PlayerInfo)this.players.elementAt(i)).ready = false;
      }

   }

   public int[] copySlots() {
      int len = this.slotStates.length;
      int[] copy = new int[len];

      for(int i = 0; i < len; ++i) {
         copy[i] = this.slotStates[i];
      }

      return copy;
   }

   public void notifyPlayers() {
      for(int i = 0; i < this.players.size(); ++i) {
         PlayerInfo p = (PlayerInfo)this.players.elementAt(i);
         GameClient.getInstance().requestPlayerInfo(p.userId);
      }

   }

   /**
    * Marks the owner's entry ready but leaves other players' flags as they are; updateSelection is
    * the variant that also clears them.
    */
   public void setOwner(int owner) {
      this.ownerId = owner;

      for(int i = 0; i < this.players.size(); ++i) {
         PlayerInfo player = (PlayerInfo)this.players.elementAt(i);
         if (player.id == this.ownerId) {
            player.ready = true;
         }
      }

   }

   /**
    * Adopts the given vector itself, so later changes through the caller's reference show here.
    * setOwner runs after the swap so it marks the new entries. If the local player's id isn't
    * found, myIndex keeps its previous value.
    */
   public void setPlayers(int owner, int countdown, Vector players) {
      this.countdown = countdown;
      this.players = players;
      this.setOwner(owner);

      for(int i = 0; i < players.size(); ++i) {
         if (((PlayerInfo)players.elementAt(i)).id == TerrainMidlet.myInfo.id) {
            this.myIndex = i;
            break;
         }
      }

   }

   /**
    * Replaces the entry at a seat; the index must already exist in the vector.
    */
   public void setPlayer(int index, PlayerInfo player) {
      this.players.setElementAt(player, index);
   }

   /**
    * Leaves exactly the owner's entries ready and every other entry unready.
    */
   public void updateSelection() {
      for(int i = 0; i < this.players.size(); ++i) {
         PlayerInfo p = (PlayerInfo)this.players.elementAt(i);
         if (p.id == this.ownerId) {
            p.ready = true;
         } else {
            p.ready = false;
         }
      }

   }

   @Override
   public void onEnter() {
      super.onEnter();
      // Replaces slotStates with the array UnitShopScreen.markAffordable returns for it, clears
      // Unit.turnActive, and releases battle resources only when a battle screen instance exists.
      this.slotStates = UnitShopScreen.markAffordable(this.slotStates);
      Unit.turnActive = false;
      if (BattleScreen.instance != null) {
         BattleScreen.releaseResources();
      }

   }

   @Override
   public void keyPressed(int keyCode) {
      // Keys reach the chat panel only when GameCanvas.inputSystem is null.
      if (GameCanvas.inputSystem == null) {
         touchPanel.keyPressed(keyCode);
      }

   }

   @Override
   public void update() {
      if (GameCanvas.onClick) {
         // A tap in the 300×50 box around the grid opens the touch grid; nothing in update closes
         // it again, that is left to clearShowChat.
         if (GameCanvas.checkClick(this.menuX - 10, this.menuY - 10, 300, 50)) {
            this.showChat = true;
         }

         if (this.showChat && !this.locked) {
            if (GameCanvas.checkClick(this.chatX - 30, this.chatY - 30, 220, 140)) {
               // grid of 4 columns with 40 px cells
               int row = (GameCanvas.yTouch - (this.chatY - 10)) / 40;
               int col = (GameCanvas.touchX - (this.chatX - 10)) / 40;
               int car = row * 4 + col;
               // Cells past the second row or fourth column are ignored.
               if (row > 1 || col > 3) {
                  // Outside the two-row, four-column grid.
               } else if (this.selectedSlot != car) {
                  this.selectedSlot = car;
               } else {
                  // A second tap on the cell that is already selected runs the current center
                  // command, so the first tap selects and the second confirms.
                  this.centerCommand.action.run();
               }
            }
         }
      }

      // The popup handles its own input before the grid navigation below, which is skipped while
      // locked.
      if (this.locked) {
         popupMenu.handleInput();
      }

      // Index 8 moves a row forward (+4, clamped at 7), index 4 moves back one cell and wraps from
      // 0 to 7, and index 6 moves forward one cell. Index 2 takes precedence and moves a row back
      // (−4, clamped at 0).
      if (!GameCanvas.inputKey[2]) {
         if (GameCanvas.inputKey[8]) {
            if (!this.locked) {
               this.selectedSlot += 4;
               if (this.selectedSlot > 7) {
                  this.selectedSlot = 7;
               }
            }
         } else if (GameCanvas.inputKey[4]) {
            if (!this.locked) {
               --this.selectedSlot;
               if (this.selectedSlot < 0) {
                  this.selectedSlot = 7;
               }
            }
         } else if (GameCanvas.inputKey[6] && !this.locked) {
            ++this.selectedSlot;
            // Stepping forward past the end of a row wraps to cell 0, not to the next row's start:
            // 3 becomes 4, and 4 % 4 == 0 resets it to 0, as does 7 going to 8.
            if (this.selectedSlot % 4 == 0) {
               this.selectedSlot = 0;
            }
         }
      } else if (!this.locked) {
         this.selectedSlot -= 4;
         if (this.selectedSlot < 0) {
            this.selectedSlot = 0;
         }
      }

      // This 50×50 box at (30, 0) covers the chat icon painted at (30, 10) on touch devices.
      if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
         touchPanel.activate();
      }

      // Base-class handling runs after this screen's own input, then the shared input state is
      // updated.
      super.update();
      GameScreen.updateInput();
   }

   @Override
   public void paint(Graphics g) {
      try {
         Background.paint(g);

         int q;
         // The 32 px strip is tiled across the full width, 111 px above the bottom.
         for(q = 0; q < GameCanvas.wdith; q += 32) {
            g.drawImage(backgroundStrip, q, GameCanvas.hieght - 111, 0);
         }

         EffectManager.paint(g);
         if (GameCanvas.isTouch) {
            g.translate(0, -15);
            g.translate(0, -5);
         }

         g.u(12965614);
         g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);

         for(q = 0; q < GameCanvas.wdith / lineImage.m(); ++q) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, 33 * (q + 1), GameCanvas.hieght - 96, 0);
         }

         g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
         g.l(0, GameCanvas.hieght - 108, 75, 45);
         g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
         g.u(6985149);
         g.f(-1, GameCanvas.hieght - 108, 76, 45);
         g.f(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);
         g.u(9289);
         g.e(76, GameCanvas.hieght - 108, 76, GameCanvas.hieght - 63);
         g.e(GameCanvas.wdith - 77, GameCanvas.hieght - 108, GameCanvas.wdith - 77, GameCanvas.hieght - 63);

         for(q = 0; q < GameCanvas.wdith; ++q) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, q * 33, GameCanvas.hieght - 68, 0);
         }

         g.u(6985149);
         g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);

         for(q = 0; q < 2; ++q) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, q * 33, GameCanvas.hieght - 116, 0);
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.wdith - 33 * q, GameCanvas.hieght - 116, 24);
         }

         g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.hieght - 116, 0);
         g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.wdith - 66, GameCanvas.hieght - 116, 24);
         g.translate(0, -g.s());
         if (GameCanvas.isTouch) {
            g.translate(0, -15);
         }

         // The normal branch reads exactly eight entries by index, so players must hold at least
         // eight; an exception ends the whole frame in the outer catch.
         if (this.players.size() != 0) {
            if (mode != 7) {
               for(q = 0; q < 8; ++q) {
                  PlayerInfo player = (PlayerInfo)this.players.elementAt(q);
                  if (player.id != -1) {
                     // Odd seats are on the right edge, so their units are drawn with the other
                     // facing and shifted 2 px the opposite way.
                     boolean flip = q % 2 != 0;
                     Unit.drawUnit(g, player.unitType, 5, this.slotX[q] + (flip ? -2 : 2), this.slotY[q] + (GameCanvas.isTouch ? 8 : 13), flip ? 0 : 2, player.clip);
                     if (player.icon != null) {
                        g.drawImage(player.icon, this.slotX[q] - 18, this.slotY[q] - (GameScreen.commandBarHeight - 4), 0);
                     }

                     drawIcon(g, player.rankIcon, this.slotX[q], this.slotY[q] - 21, 3);
                     (mode != 5 && q % 2 == 0 ? Fonts.primary : Fonts.secondary).drawString(g, player.name, this.slotX[q], this.slotY[q] + 15, 2);
                     // A ready non-owner shows "ok" and the owner shows the owner label, both 32
                     // px above the seat, so a player never gets both.
                     if (player.ready && player.id != this.ownerId) {
                        Fonts.title.drawString(g, "ok", this.slotX[q], this.slotY[q] - 32, 2);
                     }

                     if (player.id == this.ownerId) {
                        Fonts.title.drawString(g, Strings.ownerLabel(), this.slotX[q], this.slotY[q] - 32, 2);
                     }
                  }
               }
            } else {
               // In mode 7 every listed player is drawn at seat 0's position, one over the other,
               // so the last valid entry ends up on top.
               for(q = 0; q < this.players.size(); ++q) {
                  PlayerInfo player = (PlayerInfo)this.players.elementAt(q);
                  if (player.id != -1) {
                     boolean flip = q % 2 != 0;
                     Unit.drawUnit(g, player.unitType, 5, this.slotX[0] + (flip ? -2 : 2), this.slotY[0] + (GameCanvas.isTouch ? 8 : 13), flip ? 0 : 2, player.clip);
                     if (player.icon != null) {
                        g.drawImage(player.icon, this.slotX[0] - 18, this.slotY[0] - (GameScreen.commandBarHeight - 4), 0);
                     }

                     drawIcon(g, player.rankIcon, this.slotX[0], this.slotY[0] - 21, 3);
                     (q % 2 == 0 ? Fonts.primary : Fonts.secondary).drawString(g, player.name, this.slotX[0], this.slotY[0] + 15, 2);
                     if (player.ready && player.id != this.ownerId) {
                        Fonts.title.drawString(g, "ok", this.slotX[0], this.slotY[0] - 32, 2);
                     }

                     if (player.id == this.ownerId) {
                        Fonts.title.drawString(g, Strings.ownerLabel(), this.slotX[0], this.slotY[0] - 32, 2);
                     }
                  }
               }
            }
         }

         if (GameCanvas.hieght > 220) {
            try {
               if (mode == 5) {
                  // Counts back from the end of animationIds: with 12 unlock flags, 10 scenes and
                  // selectedIndex 3, q = 12 - 7 = 5. Any bad index is swallowed by the catch and
                  // the preview is skipped.
                  q = unlockFlags.length - (SceneManager.mode - selectedIndex);
                  // The preview alternates frames on gameTick % 10: values 0–5 draw frame 1 and
                  // 6–9 draw frame 0.
                  Unit.drawUnit(g, animationIds[q], GameCanvas.gameTick % 10 <= 5 ? 1 : 0, GameCanvas.wdith / 2, GameCanvas.hieght - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
               }
            } catch (Exception ex) {
            }
         }

         g.translate(0, -g.s());
         // Screens shorter than 300 px stack gold, status and scene lines at the top; wider ones
         // add a white box with the avatar. Taller screens move gold and status to y 85 and 100.
         if (GameCanvas.hieght < 300) {
            if (GameCanvas.wdith <= 300) {
               Fonts.title.drawString(g, Strings.goldLabel() + ": " + gold, GameCanvas.hw, 10, 2);
               Fonts.title.drawString(g, RoomStatus.statusMessage, GameCanvas.hw, 25, 2);
               Fonts.title.drawString(g, (int)(selectedIndex + 1) + ". " + SceneManager.names[selectedIndex], GameCanvas.hw, 40, 2);
            } else {
               g.u(16777215);
               g.l(GameCanvas.hw - 88, 13, 76, 46);

               try {
                  Fonts.title.drawString(g, Strings.goldLabel() + ": " + gold, GameCanvas.hw, 12, 0);
                  Fonts.title.drawString(g, RoomStatus.statusMessage, GameCanvas.hw, 27, 0);
                  Fonts.title.drawString(g, (int)(selectedIndex + 1) + ". " + SceneManager.names[selectedIndex], GameCanvas.hw, 42, 0);
                  if (avatarImages[selectedIndex] != null) {
                     g.drawImage(avatarImages[selectedIndex], GameCanvas.hw - 50, 36, 3);
                  }
               } catch (Exception e) {
                  g.drawImage(fallbackImage, GameCanvas.hw - 50, 36, 3);
               }

               g.drawImage(frameImage, GameCanvas.hw - 50, 36, 3);
               // A zero countdown is not drawn at all.
               if (this.countdown != 0) {
                  Fonts.title.drawString(g, this.countdown + Strings.unitSuffix(), GameCanvas.wdith / 2, 65, 3);
               }
            }

            if (GameCanvas.wdith <= 300) {
               if (this.countdown != 0) {
                  Fonts.title.drawString(g, this.countdown + Strings.unitSuffix(), GameCanvas.wdith / 2, 60, 3);
               }
            }
         } else {
            Fonts.title.drawString(g, Strings.goldLabel() + ": " + gold, GameCanvas.hw, 85, 2);
            Fonts.title.drawString(g, RoomStatus.statusMessage, GameCanvas.hw, 100, 2);
            if (this.countdown != 0) {
               Fonts.title.drawString(g, this.countdown + Strings.unitSuffix(), GameCanvas.wdith / 2, 120, 3);
            }
         }

         PlayerInfo myInfo = TerrainMidlet.myInfo;
         String expText = myInfo.expPercent + Strings.unitSuffix();
         Fonts.detail.drawString(g, "Lvl " + myInfo.level + "  " + expText, 6, GameCanvas.hieght - GameScreen.commandBarHeight - 35, 0);
         Sprites.drawExpBar(g, 5, GameCanvas.hieght - GameScreen.commandBarHeight - 20);
         if (GameCanvas.wdith > 200) {
            // Centers the currency icon and money between x 105 and the grid's left edge; with
            // menuX 163 that is 58 / 2 + 105 = 134.
            int shieldX = (this.menuX - 105) / 2 + 105;
            g.drawImage(GameScreen.currencyIcon, shieldX, GameCanvas.hieght - GameScreen.commandBarHeight - 26, 3);
            Fonts.title.drawString(g, String.valueOf(myInfo.money), shieldX, GameCanvas.hieght - GameScreen.commandBarHeight - 17, 3);
         }

         this.drawSlotLabels(g, this.menuX, this.menuY);
         // Avatar shown only when taller than 300 px; a height of exactly 300 takes the else
         // branch above and shows no avatar anywhere.
         if (GameCanvas.hieght > 300) {
            g.u(16777215);
            g.l(GameCanvas.hw - 38, 13, 76, 46);

            try {
               if (avatarImages[selectedIndex] != null) {
                  g.drawImage(avatarImages[selectedIndex], GameCanvas.hw, 36, 3);
                  Fonts.title.drawString(g, (int)(selectedIndex + 1) + ". " + SceneManager.names[selectedIndex], GameCanvas.hw, 70, 2);
               }
            } catch (Exception e) {
               g.drawImage(fallbackImage, GameCanvas.hw, 36, 3);
               Fonts.title.drawString(g, "Unknow", GameCanvas.hw, 70, 2);
            }

            g.drawImage(frameImage, GameCanvas.hw, 36, 3);
         }

         if (this.showChat) {
            this.drawSlotLabelsTouch(g, this.chatX, this.chatY);
         }

         if (this.locked) {
            // Subtraction binds tighter than the shift, so this is (width - gridWidth) / 2: 240
            // wide with a 144 px grid gives 48.
            int x = GameCanvas.wdith - popupMenu.gridWidth >> 1;
            int y = (GameCanvas.hieght - GameScreen.commandBarHeight) / 2;
            int top = y - 80;
            GameScreen.drawPopup(g, top, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118, Strings.itemsTitle());
            y -= 55;
            popupMenu.paint(x, y, g, UnitShopScreen.ownedCounts());
            int textX = GameCanvas.wdith / 2;
            int textY = top + (GameCanvas.isTouch ? 115 : 95);
            Fonts.detail.drawString(g, UnitShopScreen.unitAt(popupMenu.selected).name, textX, textY, 3);
         }

         g.translate(-g.r(), -g.s());
         g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
         // The chat panel is drawn only while it holds text.
         if (!touchPanel.getText().equals("")) {
            touchPanel.paint(g);
         }

         if (GameCanvas.isTouch) {
            g.drawImage(chatIcon, 30, 10, 0);
         }

         // The base class paints last so its content lands over everything drawn above.
         super.paint(g);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The loop only acts on the last four indices: with eight cells, indices 7, 6, 5 and 4 print
    * the quantities of units 15, 14, 13 and 12 under the second row, 18 px apart to match the grid
    * columns.
    */
   private void drawSlotLabels(Graphics g, int x, int y) {
      int selected = this.locked ? -1 : this.selectedSlot;
      Chip.drawGrid(g, this.slotStates, selected, x, y, false, null);

      for(int i = 0; i < this.slotStates.length; ++i) {
         if (i == this.slotStates.length - 1) {
            drawNumber(g, UnitShopScreen.unitAt(15).quantity, x + 63, y + 28);
         }

         if (i == this.slotStates.length - 2) {
            drawNumber(g, UnitShopScreen.unitAt(14).quantity, x + 45, y + 28);
         }

         if (i == this.slotStates.length - 3) {
            drawNumber(g, UnitShopScreen.unitAt(13).quantity, x + 27, y + 28);
         }

         if (i == this.slotStates.length - 4) {
            drawNumber(g, UnitShopScreen.unitAt(12).quantity, x + 9, y + 28);
         }
      }

   }

   /**
    * Touch layout of the same grid inside a popup, with quantities 40 px apart and 52 px down to
    * match the larger cells.
    */
   private void drawSlotLabelsTouch(Graphics g, int x, int y) {
      GameScreen.drawPopup(g, this.chatY - 40, 4, 120, Strings.itemsTitle());
      int selected = this.locked ? -1 : this.selectedSlot;
      Chip.drawGrid(g, this.slotStates, selected, x, y, true, null);

      for(int i = 0; i < this.slotStates.length; ++i) {
         if (i == this.slotStates.length - 1) {
            drawNumber(g, UnitShopScreen.unitAt(15).quantity, x + 129, y + 52);
         }

         if (i == this.slotStates.length - 2) {
            drawNumber(g, UnitShopScreen.unitAt(14).quantity, x + 89, y + 52);
         }

         if (i == this.slotStates.length - 3) {
            drawNumber(g, UnitShopScreen.unitAt(13).quantity, x + 49, y + 52);
         }

         if (i == this.slotStates.length - 4) {
            drawNumber(g, UnitShopScreen.unitAt(12).quantity, x + 9, y + 52);
         }
      }

   }

   private static void drawNumber(Graphics g, int value, int x, int y) {
      Fonts.secondary.drawString(g, String.valueOf(value), x, y, 0);
   }

   /**
    * The sprite sheet stacks 12×12 icons vertically, so icon n starts at y = 12n; drawing errors,
    * such as an icon past the sheet's end, are ignored.
    */
   public static void drawIcon(Graphics g, int icon, int x, int y, int anchor) {
      try {
         g.drawRegion(spriteSheet, 0, icon * 12, 12, 12, 0, x, y, anchor);
      } catch (Exception e) {
      }

   }

   @Override
   public void tick() {
      if (this.chatCooldown > 0) {
         --this.chatCooldown;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }

      // Soft keys are rebuilt every frame, but only while the chat panel is empty; typing switches
      // to the send/chat layout further down.
      if (touchPanel.getText().equals("")) {
         this.leftCommand = this.menuButton;
         this.rightCommand = this.exitButton;
         if (this.ownerId == TerrainMidlet.myInfo.id) {
            this.rightCommand = this.confirmButton;
            this.confirmButton.caption = Strings.confirmText();
         } else {
            // Non-owners get the cancel button, except in mode 7, where they get the confirm
            // button as the owner does.
            this.rightCommand = mode != 7 ? this.cancelButton : this.confirmButton;
            this.cancelButton.caption = Strings.cancelText();

            for(int i = 0; i < this.players.size(); ++i) {
               PlayerInfo p = (PlayerInfo)this.players.elementAt(i);
               if (p.id == TerrainMidlet.myInfo.id && p.ready) {
                  this.cancelButton.caption = Strings.unreadyText();
                  if (this.chatCooldown == 0) {
                     this.centerCommand = this.cancelButton;
                  } else {
                     this.centerCommand = null;
                  }
               }
            }
         }

         // Final center command for the frame, replacing whatever the loop above chose. A
         // non-owner reads players at myIndex, so setPlayers must already have found the local
         // player.
         if (this.ownerId != TerrainMidlet.myInfo.id && ((PlayerInfo)this.players.elementAt(this.myIndex)).ready) {
            this.centerCommand = null;
         } else {
            this.centerCommand = this.backButton;
         }

         if (this.locked) {
            this.rightCommand = null;
            this.leftCommand = null;
         }

         // A locked popup leaves only the close command on the right.
         if (this.locked) {
            this.rightCommand = this.closeButton;
         }

         // Checked after locked, so the open touch grid decides the center and left commands and
         // puts rankButton on the right even while locked.
         if (this.showChat) {
            this.centerCommand = this.backButton;
            this.rightCommand = this.rankButton;
            this.leftCommand = null;
         }
      } else {
         // With text typed, the center key sends chat and the right key is the panel's own
         // command.
         this.centerCommand = this.chatButton;
         this.rightCommand = touchPanel.command;
      }

      // popupMenu is static and used unconditionally here, so it must be assigned before the first
      // tick.
      touchPanel.update();
      popupMenu.animateScroll();
      EffectManager.update();
   }

   /**
    * The id must belong to a seated player; -1 from findPlayerSlot would index slotX out of range.
    * The bubble appears 35 px above that seat.
    */
   public void showMessage(int id, String message) {
      int idx = this.findPlayerSlot(id);
      MessageBubble bubble = new MessageBubble();
      bubble.show(90, this.slotX[idx], this.slotY[idx] - 35, message);
   }

   /**
    * Moves the player's entry to newSlot, overwriting whatever sat there, and fills the old seat
    * with a new PlayerInfo; myIndex follows only when the local player moved.
    */
   public void swapPlayer(int id, byte newSlot) {
      int oldSlot = this.findPlayerSlot(id);
      this.players.setElementAt(this.players.elementAt(oldSlot), newSlot);
      this.players.setElementAt(new PlayerInfo(), oldSlot);
      if (id == TerrainMidlet.myInfo.id) {
         this.myIndex = newSlot;
      }

   }

   /**
    * A fresh all-zero array of eight cells, the same length as slotStates.
    */
   public static int[] newSlotArray() {
      return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
   }

   /**
    * Creates a new MapScreen instance, then reads one avatar per scene from the archive using the
    * scene file name plus ".png", and reads the frame image from the same archive.
    */
   public static void loadResources(byte[] data) {
      MapScreen.instance = new MapScreen();
      avatarImages = new Image[SceneManager.mode];
      byte totalFiles = SceneManager.mode;
      ResourceArchive archive = new ResourceArchive(data);

      for(int i = 0; i < SceneManager.mode; ++i) {
         String fileName = SceneManager.fileNames[i];
         avatarImages[i] = archive.getFile(SceneManager.fileNames[i] + ".png");
      }

      frameImage = archive.getFile("khungmap.png");
   }

   static {
      // Images are taken from BattleScreen and PathFinder statics, so those must be set before
      // this class is first initialized or these fields stay null.
      weaponIcons = new Image[]{BattleScreen.toggleImages[0], BattleScreen.toggleImages[1], BattleScreen.toggleImages[2], BattleScreen.toggleImages[3], BattleScreen.toggleImages[4]};
      spriteSheet = BattleScreen.circleImage;
      backgroundStrip = BattleScreen.menuBackground;
      headerImage = PathFinder.gunIconImage;

      // One try covers all three loads: if one fails, the images after it are not loaded and stay
      // null, and the error is ignored.
      try {
         fallbackImage = Image.createImage("/randomMap.png");
         lineImage = Image.createImage("/map/line.png");
         chatIcon = Image.createImage("/iconChat.png");
      } catch (Exception e) {
      }

   }

   /**
    * Static accessors give code outside this class access to the screen's private state, with the
    * screen passed explicitly.
    */
   static int getOwnerId(CharacterSelectScreen screen) {
      return screen.ownerId;
   }

   static boolean isLocked(CharacterSelectScreen screen) {
      return screen.locked;
   }

   static void setLocked(CharacterSelectScreen screen, boolean value) {
      screen.locked = value;
   }

   static int getSelectedSlot(CharacterSelectScreen screen) {
      return screen.selectedSlot;
   }

   static void resetCooldown(CharacterSelectScreen screen) {
      // Starts a 30-tick wait, since tick lowers cooldown by one per call.
      screen.cooldown = 30;
   }

   /**
    * Ignores the screen and returns false every time.
    */
   static boolean alwaysFalse(CharacterSelectScreen screen) {
      return false;
   }

   static void clearShowChat(CharacterSelectScreen screen) {
      screen.showChat = false;
   }

   static void clearConfirming(CharacterSelectScreen screen) {
      screen.confirming = false;
   }

   static MenuItem getStartButton(CharacterSelectScreen screen) {
      return screen.startButton;
   }

   static MenuItem getReadyButton(CharacterSelectScreen screen) {
      return screen.readyButton;
   }

   static MenuItem getInviteButton(CharacterSelectScreen screen) {
      return screen.inviteButton;
   }

   static int getMyIndex(CharacterSelectScreen screen) {
      return screen.myIndex;
   }

   static MenuItem getExitButton(CharacterSelectScreen screen) {
      return screen.exitButton;
   }

   static MenuItem getHelpButton(CharacterSelectScreen screen) {
      return screen.helpButton;
   }

   static MenuItem getKickButton(CharacterSelectScreen screen) {
      return screen.kickButton;
   }

   static MenuItem getReportButton(CharacterSelectScreen screen) {
      return screen.reportButton;
   }

   static int getCooldown(CharacterSelectScreen screen) {
      return screen.cooldown;
   }

   static int getCountdown(CharacterSelectScreen screen) {
      return screen.countdown;
   }
}
