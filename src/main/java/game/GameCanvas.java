/*
 * Runs the game's full-screen MIDP canvas: it owns the game loop, the shared input state and the
 * UI singletons. The constructor measures the screen, builds the dialog, item layout and list
 * menu, then starts a thread. Each tick, that thread eases the scrolling, updates the current
 * screen and sends input either to the active input system or to the screen, then repaints
 * synchronously and sleeps. The key and pointer callbacks only write static flags and coordinates,
 * which the loop and the screens read on the next tick. Static helpers load saved blobs and parse
 * level, equipment and caption data into the static fields of other classes.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

/**
 * The canvas is its own Runnable, and nearly all of its state is static, so screens and actions
 * reach it through the class rather than through an instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * The screen that is updated, painted and given key presses every tick; run and paint
    * dereference it without a null check.
    */
   public static BaseScreen cScreen;

   /**
    * When this is non-null it takes the per-tick update in place of cScreen.handleInput and is
    * painted over the screen; clean sets it back to null.
    */
   public static CommandScreen inputSystem;

   public static int wdith;

   public static int hieght;

   public static int hw;

   public static int halfHeight;

   /**
    * A tick counter that the loop wraps back to 0 once it passes 10000.
    */
   public static int gameTick;

   /**
    * Press latches, indexed by logical slot: keyPressed sets a slot and keyReleased never clears
    * it.
    */
   public static boolean[] inputKey = new boolean[14];

   /**
    * Held flags for the same slots: keyPressed sets a slot to true and keyReleased sets it back to
    * false.
    */
   public static boolean[] keyReleased = new boolean[14];

   public static int touchX;

   public static int yTouch;

   /**
    * True only during the tick in which a pointer release happened, because run clears it at the
    * end of each loop.
    */
   public static boolean onClick;

   public static DialogSystem dialogSystem;

   public static int groupCount;

   public static ItemLayout itemLayout;

   private Thread gameThread;

   public static BauCuaTable bauCuaScreen;

   public static byte iconVersion;

   public static byte playerVersion;

   public static byte equipVersion;

   public static byte levelCVersion;

   public static byte valuesVersion;

   private static boolean nokiaKeys;

   public static boolean isBlackBerry;

   /**
    * Components that run pushes through GdxBatch.popup every tick and that paint draws last, on
    * top of everything else.
    */
   public static Vector overlays = new Vector();

   public static boolean isTouch;

   public static boolean onTouch;

   public static int xTouch;

   public static ListMenu listMenu;

   public static FrameImage frameImage;

   public static GameCanvas gameCanvas;

   public static RecentImageList recentImages;

   public static ScrollingTextBanner banner;

   public static DialogScreen fromInput;

   /**
    * When set, run counts 20 ticks and then notifies one thread waiting on LockObject.monitor.
    */
   public static boolean waiting;

   public static int waitTicks;

   /**
    * Counted down by one per tick until it reaches 0.
    */
   public static int pauseTicks;

   public GameCanvas() {
      gameCanvas = this;
      // getKeyCode(8) asks for the key code that the platform maps to the FIRE game action; the
      // result picks the game-action branch in the key handlers.
      nokiaKeys = this.getKeyCode(8) == -20;
      // A platform name that starts with "RIM" selects the BlackBerry key-code branch.
      isBlackBerry = System.getProperty("microedition.platform").indexOf("RIM") == 0;
      // Full-screen mode is switched on before the size is read, so wdith and hieght describe the
      // full-screen area.
      this.setFullScreenMode(true);
      wdith = this.getWidth();
      hieght = this.getHeight();
      hw = wdith / 2;
      halfHeight = hieght / 2;
      SplashScreen.instance.start();
      // Touch devices get taller rows (35) for finger hits, and isTouch also changes offsets and
      // row steps in paint and in the dialogs.
      if (this.hasPointerEvents()) {
         isTouch = true;
         BaseScreen.touchRowHeight = 35;
      } else {
         isTouch = false;
      }

      SoundManager.init();
      dialogSystem = new DialogSystem();
      itemLayout = new ItemLayout();
      listMenu = new ListMenu();
      // The thread starts last because run reads listMenu and itemLayout on every tick, and they
      // must exist first.
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public static void SaveRms(String name, byte[] data) {
      GameUtils.saveBytes(data, name);
   }

   public static void saveByte(String name, byte value) {
      GameUtils.saveByte(name, value);
   }

   public static boolean checkClick(int x, int y, int width, int height) {
      // Matches while the pointer is down or in the tick of a release, with inclusive edges: for
      // x=10 and width=20, touchX=30 still counts.
      return !(!onTouch && !onClick) && touchX >= x && touchX <= x + width && yTouch >= y && yTouch <= y + height;
   }

   public static byte[] loadBytes(String name) {
      return GameUtils.loadBytes(name);
   }

   public static void clean() {
      inputSystem = null;
   }

   public static Image cutImage(Image source, int index) {
      // Tiles are square, with side size, and stacked vertically, so tile 2 of a 16-pixel strip
      // starts at y=32.
      int size = source.m();
      int[] pixels = new int[size * size];
      source.getRGB(pixels, 0, size, 0, size * index, size, size);
      return Image.createRGBImage(pixels, size, size, true);
   }

   public static Image cutImageFromSlices(int setId, int sliceId) {
      // The outer map is keyed by setId and the inner map by a Short, so the slice id is cast to
      // short; an Integer key would never equal a Short key.
      if (Image.f != null && Image.f.containsKey(setId)) {
         Map slices = (Map)Image.f.get(setId);
         if (slices != null && slices.containsKey((short)sliceId)) {
            return (Image)slices.get((short)sliceId);
         }
      }

      return null;
   }

   // Rotates the image around its centre using 8-bit fixed point steps; draws and drops it when asked to.
   public static Image rotateImage(Image source, int angle, Graphics g, int x, int y, boolean draw) {
      int width = source.m();
      int height = source.k();
      int[] srcPixels = new int[width * height];
      source.getRGB(srcPixels, 0, width, 0, 0, width, height);
      int[] dstPixels = new int[width * height];
      // The GameUtils result is scaled by 256/1000, so a result of 1000 becomes 256, which is 1.0
      // in 8-bit fixed point.
      int sin = GameUtils.sin(angle) * 256 / 1000;
      int cos = GameUtils.cos(angle) * 256 / 1000;
      int centerY = height >> 1;
      // rowOffset starts at centerY and drops by one per row, so dy = row - centerY runs from
      // -centerY downward through the image.
      int rowOffset = centerY;

      for(int row = 0; row < height; ++row) {
         int index = row * width;
         int dy = -rowOffset;
         int centerX = width >> 1;
         // The source position for the first pixel of the row is found by inverse mapping; with
         // angle 0 (sin 0, cos 256) srcX starts at 0 and srcY at row*256, so every pixel copies
         // itself.
         int srcX = dy * sin - centerX * cos + (centerX << 8);
         int srcY = dy * cos + centerX * sin + (centerY << 8);

         for(int col = 0; col < width; ++col) {
            int px = srcX >> 8;
            int py = srcY >> 8;
            // Out-of-range samples are clamped to the nearest edge, so the corners fill with
            // repeated edge pixels instead of staying empty.
            if (px < 0) {
               px = 0;
            }

            if (py < 0) {
               py = 0;
            }

            if (px > width - 1) {
               px = width - 1;
            }

            if (py > height - 1) {
               py = height - 1;
            }

            dstPixels[index++] = srcPixels[px + py * width];
            // Moving one destination column steps the source position by (cos, -sin) in fixed
            // point, which keeps the inner loop free of multiplications.
            srcX += cos;
            srcY -= sin;
         }

         --rowOffset;
      }

      Image rotated = Image.createRGBImage(dstPixels, width, height, true);
      if (draw) {
         // Anchor 3 is HCENTER|VCENTER, so (x, y) is the centre of the drawn image; when draw is
         // set the caller gets null back.
         g.drawImage(rotated, x, y, 3);
         rotated = null;
      }

      return rotated;
   }

   public static void initScreens() {
      // Creates the singleton screens and helpers; this must run before any code touches their
      // instance fields.
      ConfirmDialog.instance = new ConfirmDialog();
      ShopScreen.instance = new ShopScreen();
      MainMenu.instance = new MainMenu();
      MapScreen.instance = new MapScreen();
      StatsScreen.instance = new StatsScreen();
      SetupScreen.instance = new SetupScreen();
      banner = new ScrollingTextBanner();
      fromInput = new DialogScreen();
      frameImage = new FrameImage();
      Artillery.firstInstance = new Artillery(0);
      Artillery.secondInstance = new Artillery(1);
      LoadingScreen.instance = new LoadingScreen();
      LevelScreen.instance = new LevelScreen();
      HelpScreen.instance = new HelpScreen();
      LeaderBoard.instance = new LeaderBoard();
      DataRegistry.levelSelect = new LevelManager();
      recentImages = new RecentImageList();
   }

   public final void keyPressed(int keyCode) {
      // On the game-action branch, UP, LEFT, RIGHT, DOWN and FIRE fill slots 2, 4, 6, 8 and 5, the
      // same slots that the raw codes -1, -3, -4, -2 and -5 reach in the switch below.
      if (nokiaKeys) {
         int gameAction = this.getGameAction(keyCode);
         if (gameAction == 1) {
            this.keyReleased[2] = true;
            this.inputKey[2] = true;
            return;
         }

         if (gameAction == 2) {
            this.keyReleased[4] = true;
            this.inputKey[4] = true;
            return;
         }

         if (gameAction == 5) {
            this.keyReleased[6] = true;
            this.inputKey[6] = true;
            return;
         }

         if (gameAction == 6) {
            this.keyReleased[8] = true;
            this.inputKey[8] = true;
            return;
         }

         if (gameAction == 8) {
            this.keyReleased[5] = true;
            this.inputKey[5] = true;
            return;
         }

         // Other key codes are rewritten so that this branch reaches slots 12 and 13 through the
         // -6 and -7 cases.
         if (keyCode == -21) {
            keyCode = -6;
         } else if (keyCode == -22) {
            keyCode = -7;
         }
      } else if (isBlackBerry) {
         if (keyCode == -8) {
            this.keyReleased[5] = true;
            this.inputKey[5] = true;
            return;
         }

         if (keyCode == 1) {
            this.keyReleased[2] = true;
            this.inputKey[2] = true;
            return;
         }

         if (keyCode == 2) {
            this.keyReleased[4] = true;
            this.inputKey[4] = true;
            return;
         }

         if (keyCode == 5) {
            this.keyReleased[6] = true;
            this.inputKey[6] = true;
            return;
         }

         if (keyCode == 6) {
            this.keyReleased[8] = true;
            this.inputKey[8] = true;
            return;
         }
      }

      // The raw key code goes to the input system and to the current screen before the slot
      // mapping, so both see every key, even one that maps to no slot.
      if (inputSystem != null) {
         inputSystem.keyPressed(keyCode);
      }

      cScreen.onKey(keyCode);
      switch(keyCode) {
      case -39:
         this.keyReleased[8] = true;
         this.inputKey[8] = true;
         return;
      case -38:
         this.keyReleased[2] = true;
         this.inputKey[2] = true;
         return;
      case -22:
         this.keyReleased[13] = true;
         this.inputKey[13] = true;
         return;
      case -21:
         this.keyReleased[12] = true;
         this.inputKey[12] = true;
         return;
      case -7:
         this.keyReleased[13] = true;
         this.inputKey[13] = true;
         return;
      case -6:
         this.keyReleased[12] = true;
         this.inputKey[12] = true;
         return;
      // Codes -5 and 10 both count as the select slot 5.
      case -5:
      case 10:
         this.keyReleased[5] = true;
         this.inputKey[5] = true;
         return;
      case -4:
         this.keyReleased[6] = true;
         this.inputKey[6] = true;
         return;
      case -3:
         this.keyReleased[4] = true;
         this.inputKey[4] = true;
         return;
      case -2:
         this.keyReleased[8] = true;
         this.inputKey[8] = true;
         return;
      case -1:
         this.keyReleased[2] = true;
         this.inputKey[2] = true;
         return;
      case 35:
         this.keyReleased[11] = true;
         this.inputKey[11] = true;
         return;
      // Code 42 (KEY_STAR) sets slot 10 and code 35 (KEY_POUND) sets slot 11; falling into the
      // empty default does nothing more.
      case 42:
         this.keyReleased[10] = true;
         this.inputKey[10] = true;
      default:
      }
   }

   public final void keyReleased(int keyCode) {
      // The branch mirrors keyPressed but clears only the held flags, so inputKey keeps its latch
      // after the key goes up.
      if (nokiaKeys) {
         int gameAction = this.getGameAction(keyCode);
         if (gameAction == 1) {
            this.keyReleased[2] = false;
            return;
         }

         if (gameAction == 2) {
            this.keyReleased[4] = false;
            return;
         }

         if (gameAction == 5) {
            this.keyReleased[6] = false;
            return;
         }

         if (gameAction == 6) {
            this.keyReleased[8] = false;
            return;
         }

         if (gameAction == 8) {
            this.keyReleased[5] = false;
            return;
         }

         if (keyCode == -21) {
            keyCode = -6;
         } else if (keyCode == -22) {
            keyCode = -7;
         }
      } else if (isBlackBerry) {
         if (keyCode == -8) {
            this.keyReleased[5] = false;
            return;
         }

         if (keyCode == 1) {
            this.keyReleased[2] = false;
            return;
         }

         if (keyCode == 2) {
            this.keyReleased[4] = false;
            return;
         }

         if (keyCode == 5) {
            this.keyReleased[6] = false;
            return;
         }

         if (keyCode == 6) {
            this.keyReleased[8] = false;
            return;
         }

         // Code 27 is released as -7, which clears slot 13.
         if (keyCode == 27) {
            keyCode = -7;
         }
      }

      // Unlike keyPressed, the raw code is not passed on to inputSystem or cScreen on release.
      switch(keyCode) {
      case -39:
         this.keyReleased[8] = false;
         return;
      case -38:
         this.keyReleased[2] = false;
         return;
      case -22:
         this.keyReleased[13] = false;
         return;
      case -21:
         this.keyReleased[12] = false;
         return;
      case -7:
         this.keyReleased[13] = false;
         return;
      case -6:
         this.keyReleased[12] = false;
         return;
      case -5:
      case 10:
         this.keyReleased[5] = false;
         return;
      case -4:
         this.keyReleased[6] = false;
         return;
      case -3:
         this.keyReleased[4] = false;
         return;
      case -2:
         this.keyReleased[8] = false;
         return;
      case -1:
         this.keyReleased[2] = false;
         return;
      case 35:
         this.keyReleased[11] = false;
         break;
      case 42:
         this.keyReleased[10] = false;
      case 1:
      case 2:
      default:
         return;
      }
   }

   public final void paint(Graphics g) {
      // Paint layers, bottom to top: the current screen, then the input system, then either the
      // list menu or the item layout, then the overlays.
      cScreen.paint(g);
      if (inputSystem != null) {
         inputSystem.paint(g);
      }

      // Only one of the two pop-ups is drawn; the list menu wins when both are live, which matches
      // the order in run.
      if (listMenu.active) {
         g.translate(-g.r(), -g.s());
         BaseScreen.drawPanel(listMenu.x - 2, listMenu.targetY - 6, listMenu.width, listMenu.height + 12, g);
         g.translate(listMenu.x + 5, listMenu.y + 2);
         g.t(-5, 0, listMenu.width, listMenu.height);
         g.translate(0, -ListMenu.scrollBase);

         for(int i = 0; i < listMenu.commands.size(); ++i) {
            g.u(0);
            // Row i starts at (rowHeight + rowGap) * i; the highlight shows only once the menu has
            // settled, meaning y equals targetY.
            if (i == listMenu.selected && listMenu.targetY == listMenu.y) {
               g.u(16767817);
               if (!isTouch) {
                  g.l(0, (BaseScreen.rowHeight + listMenu.rowGap) * i, listMenu.width - 14, BaseScreen.rowHeight);
               } else {
                  g.l(0, (BaseScreen.rowHeight + listMenu.rowGap) * i + 1, listMenu.width - 14, BaseScreen.rowHeight + 8);
               }
            }

            // Labels are also drawn only when the menu has settled, and touch mode moves them 5
            // pixels down to fit the taller highlight.
            if (listMenu.targetY == listMenu.y) {
               Fonts.small.draw(g, ((MenuCommand)listMenu.commands.elementAt(i)).label, 5, (BaseScreen.rowHeight + listMenu.rowGap) * i + 3 + (isTouch ? 5 : 0), 0);
            }
         }

         g.translate(-g.r(), -g.s());
         g.t(-1000, -1000, 2000, 2000);
         // The back and close labels sit on the bottom line, 3 pixels above the edge, or 12 in
         // touch mode; back is drawn from x=5 with anchor 0, close from wdith-5 with anchor 1.
         byte bottomMargin = (byte)(!isTouch ? 3 : 12);
         Fonts.small.draw(g, Strings.back(), 5, hieght - Fonts.small.lineHeight() - bottomMargin, 0);
         Fonts.small.draw(g, Strings.close(), wdith - 5, hieght - Fonts.small.lineHeight() - bottomMargin, 1);
      } else if (itemLayout.ready) {
         g.translate(-g.r(), -g.s());
         g.t(0, 0, wdith, hieght);
         BaseScreen.drawFrame(g, itemLayout.startY - 25, 4, itemLayout.totalHeight + 25, "");
         // Rows are 30 pixels apart in touch mode and 24 otherwise, while the touch hit test in
         // run always divides by 30.
         byte rowStep = (byte)(isTouch ? 30 : 24);

         for(int i = 0; i < itemLayout.items.size(); ++i) {
            g.u(0);
            if (i == itemLayout.scrollIndex) {
               g.u(16767817);
               // The highlight is 170 pixels wide and centred on the screen, since 85 is half of
               // 170.
               g.l(wdith / 2 - 85, itemLayout.startY + i * rowStep - 1, 170, 24);
            }

            Fonts.large.draw(g, ((MenuCommand)itemLayout.items.elementAt(i)).label, hw, itemLayout.startY + i * rowStep, 2);
         }
      }

      g.t(0, 0, 1000, 1000);

      // Overlays are drawn after everything else, so they cover menus and dialogs.
      for(int i = 0; i < overlays.size(); ++i) {
         ((Component)overlays.elementAt(i)).paint(g);
      }

   }

   protected final void pointerDragged(int x, int y) {
      touchX = x;
      yTouch = y;
   }

   protected final void pointerPressed(int x, int y) {
      // A press starts a touch and clears any pending click; the matching release sets onClick for
      // the one tick that checkClick can see it.
      onTouch = true;
      onClick = false;
      touchX = x;
      yTouch = y;
      xTouch = y;
   }

   protected final void pointerReleased(int x, int y) {
      onClick = true;
      onTouch = false;
      touchX = x;
      yTouch = y;
   }

   public static void showOk(String text, Action action) {
      // Each show helper installs dialogSystem as inputSystem, so from the next tick the dialog
      // receives the updates and cScreen.handleInput is skipped until inputSystem is cleared.
      dialogSystem.show(text, (MenuCommand)null, new MenuCommand("OK", new closeButton(action)), (MenuCommand)null);
      inputSystem = dialogSystem;
   }

   public static void showConfirm(String text, Action yesAction, Action noAction) {
      // The yes action is bound both to the labelled first command and to the unlabelled middle
      // one.
      dialogSystem.show(text, new MenuCommand(Strings.yes(), yesAction), new MenuCommand("", yesAction), new MenuCommand(Strings.close(), noAction));
      inputSystem = dialogSystem;
   }

   // type 0: level values, 1: equipment, 2: level captions
   public static void parseData(byte[] data, byte type) {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);

      // Level format: a count byte, then for each record an id byte, a short length with that many
      // bytes, five shorts and two UTF strings (name and description).
      if (type == 0) {
         try {
            LevelManager.mapType = in.readByte();
            LevelManager.names = new String[LevelManager.mapType];
            LevelManager.descriptions = new String[LevelManager.mapType];

            for(int i = 0; i < LevelManager.mapType; ++i) {
               byte levelId = in.readByte();
               // A length above 32767 reads back as negative, and the array allocation then
               // throws, which the catch swallows.
               short length = in.readShort();
               byte[] levelData = new byte[length];
               in.read(levelData, 0, length);
               short[] values = new short[5];

               for(int j = 0; j < 5; ++j) {
                  values[j] = in.readShort();
               }

               LevelManager.names[i] = in.readUTF();
               LevelManager.descriptions[i] = in.readUTF();
               LevelRecord record = new LevelRecord(levelData, levelId, values);
               // Records are appended to whatever LevelManager.records already holds; names and
               // descriptions are new arrays sized by the count.
               LevelManager.records.addElement(record);
            }
         } catch (Exception e) {
            // malformed data is ignored
         }
      } else if (type == 1) {
         try {
            int dataLength = data.length;
            Loadout.items = new Vector();
            Vector slots = new Vector();
            // Equipment format: slots, each holding groups, each holding items; counts are single
            // signed bytes, so 128 or more reads as negative and the loop does not run.
            groupCount = in.readByte();

            for(int i = 0; i < groupCount; ++i) {
               byte slotId = in.readByte();
               Slot slot = new Slot(slotId);
               slot.count = in.readShort();
               byte groupTotal = in.readByte();
               Vector groups = new Vector();

               for(int j = 0; j < groupTotal; ++j) {
                  byte groupType = in.readByte();
                  ItemGroup group = new ItemGroup(groupType);
                  Vector items = new Vector();
                  byte itemTotal = in.readByte();

                  for(int k = 0; k < itemTotal; ++k) {
                     short itemId = in.readShort();
                     // Only groupType 0 carries the extra subtype byte, so an item takes 63 bytes,
                     // or 64 in type 0 groups: 2 id, 1 subtype, 2 cost, 1 quality, 6×8 for the
                     // interleaved rows and 10 stats.
                     byte subType = 0;
                     if (groupType == 0) {
                        subType = in.readByte();
                     }

                     short cost = in.readShort();
                     byte quality = in.readByte();
                     short[] shortsA = new short[6];
                     short[] shortsB = new short[6];
                     byte[] bytesA = new byte[6];
                     byte[] bytesB = new byte[6];
                     byte[] bytesC = new byte[6];
                     byte[] bytesD = new byte[6];

                     // Each of the six rows is read interleaved as two shorts followed by four
                     // bytes, not as whole arrays one after another.
                     for(int n = 0; n < 6; ++n) {
                        shortsA[n] = in.readShort();
                        shortsB[n] = in.readShort();
                        bytesA[n] = in.readByte();
                        bytesB[n] = in.readByte();
                        bytesC[n] = in.readByte();
                        bytesD[n] = in.readByte();
                     }

                     long[] stats = new long[10];

                     // The stat bytes are sign-extended into longs, so a byte 0xFF becomes -1.
                     for(int n = 0; n < 10; ++n) {
                        stats[n] = in.readByte();
                     }

                     ItemData item = new ItemData(itemId, groupType, shortsA, shortsB, bytesA, bytesB, bytesC, bytesD, cost, subType);
                     item.quality = quality;
                     item.applyStats();
                     item.setStats(stats);
                     item.setLevelStats(stats);
                     items.addElement(item);
                  }

                  group.items = items;
                  groups.addElement(group);
               }

               slot.items = groups;
               slots.addElement(slot);
            }

            // The items are stored before the image section is read, so a truncated image section
            // still leaves the new loadout in place.
            Loadout.setItems(slots);
            short imageLength = in.readShort();
            // readShort is signed, so a length byte pair of 0x80 0x00 gives -32768 and is rejected
            // here before any allocation.
            if (imageLength < 0) {
               throw new IOException("Invalid image length: " + imageLength);
            }

            byte[] imageData = new byte[imageLength];
            in.read(imageData, 0, imageLength);
            EquipSheet.image = Image.createImage(imageData, 0, imageLength);

            // Exactly ten icons follow the sheet image, each with its own short length prefix.
            for(int i = 0; i < 10; ++i) {
               short iconLength = in.readShort();
               if (iconLength < 0) {
                  throw new IOException("Invalid icon length: " + iconLength);
               }

               byte[] iconData = new byte[iconLength];
               in.read(iconData, 0, iconLength);
               Loadout.icons[i] = Image.i(iconData, 0, iconLength, i);
            }
         } catch (IOException e) {
            // malformed data is ignored
         }
      } else if (type == 2) {
         try {
            byte count = in.readByte();
            // Caption format: a count byte, then for each caption a UTF name and a long level; a
            // count of 128 or more reads as negative and is rejected.
            if (count < 0) {
               throw new IOException("Invalid caption count: " + count);
            }

            PlayerInfo.names = new String[count];
            PlayerInfo.levels = new long[count];

            for(int i = 0; i < count; ++i) {
               PlayerInfo.names[i] = in.readUTF();
               PlayerInfo.levels[i] = in.readLong();
               String message = "[coreLG/a] str = " + PlayerInfo.names[i] + " caption lvl= " + PlayerInfo.levels[i];
            }

            // The player info is refreshed only when every caption parsed without error.
            TerrainMidlet.myInfo.refresh();
         } catch (IOException e) {
            // malformed data is ignored
         }
      }

      // The streams are closed for every type, including after a caught parse failure.
      try {
         in.close();
         byteStream.close();
      } catch (IOException e) {
      }

   }

   public static void loadSaves() {
      // A stored first byte of -1 is treated as version 0, and the same rule applies to all five
      // version records.
      iconVersion = (byte)GameUtils.loadFirstByte("iconversion2");
      if (iconVersion == -1) {
         iconVersion = 0;
      }

      valuesVersion = (byte)GameUtils.loadFirstByte("valuesversion2");
      if (valuesVersion == -1) {
         valuesVersion = 0;
      }

      playerVersion = (byte)GameUtils.loadFirstByte("playerVersion2");
      if (playerVersion == -1) {
         playerVersion = 0;
      }

      equipVersion = (byte)GameUtils.loadFirstByte("equipVersion2");
      if (equipVersion == -1) {
         equipVersion = 0;
      }

      levelCVersion = (byte)GameUtils.loadFirstByte("levelCVersion2");
      if (levelCVersion == -1) {
         levelCVersion = 0;
      }

      // The values version is registered with the engine under key 2 before any data is parsed.
      Engine.getInstance().setVersion((byte)2, valuesVersion);
      // Each blob is read twice, once for the null check and once for parsing; the order is
      // values, icons, player sprites, equipment, captions.
      if (loadBytes("valuesdata2") != null) {
         parseData(loadBytes("valuesdata2"), (byte)0);
      } else {
         // With no saved values data the loading screen is told to show its percentage.
         LoadingScreen.showLoadPercent = true;
      }

      if (loadBytes("icondata2") != null) {
         IconStore.loadIcons(loadBytes("icondata2"));
      }

      if (loadBytes("playerdata2") != null) {
         PlayerSprites.loadImages(loadBytes("playerdata2"));
      }

      if (loadBytes("equipdata2") != null) {
         parseData(loadBytes("equipdata2"), (byte)1);
      }

      if (loadBytes("levelCData2") != null) {
         parseData(loadBytes("levelCData2"), (byte)2);
      }

   }

   public static void showText(String text) {
      // This dialog has no commands at all.
      dialogSystem.show(text, (MenuCommand)null, (MenuCommand)null, (MenuCommand)null);
      inputSystem = dialogSystem;
   }

   public static void sendDialog(String text) {
      dialogSystem.show(text, (MenuCommand)null, new MenuCommand("OK", new OkAction()), (MenuCommand)null);
      inputSystem = dialogSystem;
   }

   public static void sendDialogWating(String text) {
      dialogSystem.show(text, (MenuCommand)null, new MenuCommand("Cancel", new CancelAction()), (MenuCommand)null);
      inputSystem = dialogSystem;
   }

   public static void sendYesNo(String text, Action action) {
      dialogSystem.show(text, new MenuCommand(Strings.yes(), action), new MenuCommand("", action), new MenuCommand(Strings.close(), new startButton()));
      inputSystem = dialogSystem;
   }

   /**
    * Each tick runs timers, overlays, menu easing, the screen update, input dispatch, a
    * synchronous repaint, an optional GC and a sleep, in that order.
    */
   public final void run() {
      while(true) {
         ++gameTick;
         // Wrapping keeps the counter small; code that tests gameTick must accept a jump from
         // 10001 to 0.
         if (gameTick > 10000) {
            gameTick = 0;
         }

         System.currentTimeMillis();
         if (pauseTicks > 0) {
            --pauseTicks;
         }

         // Every overlay is handed to GdxBatch.popup once per tick, before any screen logic runs.
         for(int i = 0; i < overlays.size(); ++i) {
            GdxBatch.popup((Component)overlays.elementAt(i));
         }

         if (listMenu.active) {
            // scrollBase eases toward scrollPos by a quarter of the gap each tick, with 4
            // fractional bits kept in scrollSpare: for a gap of 100, 400>>4 moves it by 25, then a
            // gap of 75 gives 300, which moves it by 18 and keeps 12 in scrollSpare.
            if (ListMenu.scrollBase != ListMenu.scrollPos) {
               ListMenu.scrollSpare2 = ListMenu.scrollPos - ListMenu.scrollBase << 2;
               ListMenu.scrollSpare += ListMenu.scrollSpare2;
               ListMenu.scrollBase = ListMenu.scrollBase + (ListMenu.scrollSpare >> 4);
               ListMenu.scrollSpare &= 15;
            }

            if (listMenu.y > listMenu.targetY) {
               listMenu.y -= (listMenu.y - listMenu.targetY >> 1) <= 0 ? 1 : listMenu.y - listMenu.targetY >> 1;
            }

            // listMenu.y ends every tick equal to targetY, which is the condition paint uses
            // before it draws labels and the highlight.
            listMenu.y = listMenu.targetY;

            // Once the easing is within 15 pixels of a target above the top, the target is reset
            // to 0, so an overscroll springs back.
            if (Math.abs(ListMenu.scrollPos - ListMenu.scrollBase) < 15) {
               if (ListMenu.scrollBase < 0) {
                  ListMenu.scrollPos = 0;
               }
            }

            // In the same way, near a target past the end, the target is clamped to maxScrollPos.
            if (Math.abs(ListMenu.scrollPos - ListMenu.scrollBase) < 10) {
               if (ListMenu.scrollBase > ListMenu.maxScrollPos) {
                  ListMenu.scrollPos = ListMenu.maxScrollPos;
               }
            }
         } else if (itemLayout.ready) {
            if (itemLayout.bottomY > itemLayout.startY) {
               itemLayout.bottomY -= (itemLayout.bottomY - itemLayout.startY >> 1) <= 0 ? 1 : itemLayout.bottomY - itemLayout.startY >> 1;
            }

            // bottomY likewise ends every tick equal to startY.
            itemLayout.bottomY = itemLayout.startY;
         }

         cScreen.update();
         // At the variable tick rate, 20 ticks is not a fixed time span; notify wakes at most one
         // waiter.
         if (waiting) {
            ++waitTicks;
            if (waitTicks == 20) {
               waitTicks = 0;
               waiting = false;
               synchronized(LockObject.monitor) {
                  LockObject.monitor.notify();
               }
            }
         }

         if (listMenu.active) {
            listMenu.update();
         } else {
            if (itemLayout.ready) {
               // Up and down move the selection with wraparound: going up from 0 selects the last
               // item, and going down from the last selects 0.
               if (inputKey[2]) {
                  --itemLayout.scrollIndex;
                  if (itemLayout.scrollIndex < 0) {
                     itemLayout.scrollIndex = itemLayout.items.size() - 1;
                  }
               } else if (inputKey[8]) {
                  ++itemLayout.scrollIndex;
                  if (itemLayout.scrollIndex > itemLayout.items.size() - 1) {
                     itemLayout.scrollIndex = 0;
                  }
               } else if (inputKey[5] || inputKey[12] || inputKey[13] || BaseScreen.isActionPressed((byte)2) || BaseScreen.isActionPressed((byte)0) || BaseScreen.isActionPressed((byte)1)) {
                  // ready is cleared before the action runs, so an action that sets ready again
                  // keeps the layout open.
                  itemLayout.ready = false;
                  if (itemLayout.items.size() > 0) {
                     ((MenuCommand)itemLayout.items.elementAt(itemLayout.scrollIndex)).action.run();
                  }
               }

               if (onClick && checkClick(0, itemLayout.startY, wdith, itemLayout.totalHeight)) {
                  // Rows are hit-tested in 30-pixel steps from startY, so a tap at startY+65 picks
                  // row 2; a first tap selects a row and a second tap on the same row runs it.
                  int row = (yTouch - itemLayout.startY) / 30;
                  if (itemLayout.scrollIndex != row) {
                     itemLayout.scrollIndex = row;
                  } else {
                     itemLayout.ready = false;
                     if (itemLayout.items.size() > 0) {
                        ((MenuCommand)itemLayout.items.elementAt(itemLayout.scrollIndex)).action.run();
                     }
                  }
               }

               BaseScreen.updateFocus();
            }

            // While the list menu is active, neither the input system nor the screen handles input
            // that tick.
            if (inputSystem != null) {
               inputSystem.update();
            } else {
               // Holding both soft-key slots 12 and 13 restarts the engine, but only when no input
               // system is active.
               if (inputKey[12] && inputKey[13]) {
                  Engine.getInstance().restart();
               }

               cScreen.handleInput();
            }
         }

         // The click is consumed here, so a release is seen for exactly one tick.
         onClick = false;
         // serviceRepaints blocks until the queued paint has finished, so drawing happens inside
         // this tick rather than overlapping the next update.
         this.repaint();
         this.serviceRepaints();
         // A collection is forced when free memory drops below 100 KB (102400 bytes).
         if (Runtime.getRuntime().freeMemory() < 102400L) {
            System.gc();
         }

         // The sleep falls as Speed rises: Speed 1 gives 25 ms, Speed 10 gives 0 and Speed 0 gives
         // 27 ms (250/9 with integer division).
         long delay = 25 * ((long)10 - TerrainMidlet.Speed) / 9;

         try {
            GdxBatch.loopSleep(delay);
         } catch (InterruptedException e) {
         }
      }
   }
}
