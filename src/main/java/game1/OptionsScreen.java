/*
 * Options menu with six rows: four 0 to 10 sliders, a graphics mode choice and an RGB drawing
 * toggle. onEnter loads the stored values. onUpdate moves the selection with keys 8 and 2 or a
 * tap, changes the selected row with keys 4 and 6, and saves and applies the changed setting
 * immediately. onRender draws the rows 33 pixels apart below getMenuTop.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseScreen {
   private byte graphicMode;
   private boolean useRgbDraw;
   private static Image[] tickImages = new Image[2];
   public static String[] graphicNames;
   private int selectedRow;
   /**
    * Slider levels for rows 0 to 3 (sound, vibration, game speed, angle speed).
    */
   private int[] values;
   public static OptionsScreen instance;

   public OptionsScreen() {
      this.graphicMode = GameScene.gameMode;
      this.useRgbDraw = Flags.useRgbDraw;
      this.values = new int[4];
      this.centerCommand = new MenuItem("OK", new Listener());
   }

   /**
    * Draws ten ticks 10 pixels apart, one line below the label; ticks below level use the first
    * image. So level 3 shows three first-image ticks, then seven of the second.
    */
   private void drawSlider(Graphics g, String label, int level, int x, int y) {
      FontSet.normal.drawString(g, label + ":", x, y, 0);
      y += lineHeight;

      for(int i = 0; i < 10; ++i) {
         g.drawImage(tickImages[i >= level ? 1 : 0], x + i * 10, y, 0);
      }

   }

   /**
    * The six rows span 198 pixels from this top, which onUpdate uses for tap hit tests.
    */
   private static int getMenuTop() {
      return GameCanvas.hh - 94;
   }

   @Override
   public final void onEnter() {
      // Sound is stored multiplied by 10, so a stored 70 loads as level 7.
      this.values[0] = MathUtil.loadFirstByte("sound") / 10;
      this.values[1] = MathUtil.loadFirstByte("vibrate");
      this.values[2] = MathUtil.loadFirstByte("speed");
      this.values[3] = TerrainMidlet.AngleSpeed;
      // Mode -1 falls back to graphics mode 1.
      if (this.graphicMode == -1) {
         this.graphicMode = 1;
      }

      // drawRGB stores 0 for enabled and 1 for disabled, matching what onUpdate writes.
      this.useRgbDraw = MathUtil.loadFirstByte("drawRGB") == 0;
      super.onEnter();
   }

   @Override
   public final void onUpdate() {
      int row;
      handleKeys: {
         boolean[] keys = GameCanvas.inputKey;
         // Key 8 moves down and key 2 up, wrapping across rows 0 to 5; moving alone saves nothing.
         if (keys[8]) {
            keys[8] = false;
            ++this.selectedRow;
            if (this.selectedRow >= 6) {
               this.selectedRow = 0;
            }
         } else if (keys[2]) {
            keys[2] = false;
            --this.selectedRow;
            if (this.selectedRow < 0) {
               this.selectedRow = 5;
            }
         } else {
            if (keys[4]) {
               keys[4] = false;
               switch(this.selectedRow) {
               case 4:
                  // Adding length - 1 before the modulo steps back without going negative; with 3
                  // names, mode 0 becomes 2.
                  this.graphicMode = (byte)((this.graphicMode + graphicNames.length - 1) % graphicNames.length);
                  break;
               case 5:
                  this.useRgbDraw = !this.useRgbDraw;
                  break;
               default:
                  row = this.selectedRow;
                  if (row >= this.values.length) {
                     return;
                  }

                  int[] levels = this.values;
                  --levels[row];
                  int value = levels[row];
                  // the angle speed cannot go below 1
                  int min = this.selectedRow == 3 ? 1 : 0;
                  if (value < min) {
                     levels[this.selectedRow] = min;
                  }
               }
            } else {
               if (!keys[6]) {
                  break handleKeys;
               }

               keys[6] = false;
               switch(this.selectedRow) {
               case 4:
                  this.graphicMode = (byte)((this.graphicMode + 1) % graphicNames.length);
                  break;
               case 5:
                  this.useRgbDraw = !this.useRgbDraw;
                  break;
               default:
                  row = this.selectedRow;
                  if (row >= this.values.length) {
                     return;
                  }

                  int[] levels = this.values;
                  ++levels[row];
                  // Every slider is clamped at 10 on the way up.
                  if (levels[row] > 10) {
                     levels[this.selectedRow] = 10;
                  }
               }
            }

            // Reached only after key 4 or 6 changed a value; the selected row's setting is saved
            // and applied at once.
            row = this.selectedRow;
            if (row == 0) {
               // Volume is applied and saved as level × 10, so level 7 writes 70.
               TerrainMidlet.updateVolume(this.values[0] * 10);
               SoundManager.setVolume(this.values[0] * 10);
               MathUtil.saveByte("sound", this.values[0] * 10);
            } else if (row != 1) {
               if (row == 2) {
                  MathUtil.saveByte("speed", this.values[2]);
                  TerrainMidlet.Speed = this.values[2];
               } else if (row == 3) {
                  MathUtil.saveByte("anglespeed", this.values[3]);
                  // The raw level is saved, while TerrainMidlet.AngleSpeed gets the value mapped
                  // by angleSpeedLevel.
                  TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(this.values[3]);
               } else {
                  // Rows 4 and 5 share this branch and save both the graphics mode and the RGB
                  // flag. Mode 2 rebuilds the map layer instead of reloading the level data.
                  MathUtil.saveByte("graphic", GameScene.gameMode = this.graphicMode);
                  MathUtil.saveByte("drawRGB", !(Flags.useRgbDraw = this.useRgbDraw) ? 1 : 0);
                  if (GameScene.gameMode != 2) {
                     GameScene.levelData.reload();
                  } else {
                     MapLayer.rebuild();
                  }
               }
            } else {
               MathUtil.saveByte("vibrate", this.values[1]);
            }

            refresh();
         }
      }

      // each menu row is 33 pixels high
      row = GameCanvas.yTouch - getMenuTop() + 2;
      // The +2 moves the hit zone 2 pixels up. Worked case: with hh 240 the top is 146, and a tap
      // at y 215 gives 71, which is row 2.
      if (GameCanvas.onClick && row >= 0 && row < 198) {
         row /= 33;
         // The first tap only selects. A tap on the already selected row sets key 4 in the 100
         // pixels left of centre, or key 6 in the 100 pixels right of it. The next onUpdate then
         // handles that key.
         if (this.selectedRow != row) {
            this.selectedRow = row;
         } else {
            if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, 0, 100, GameCanvas.hieght)) {
               GameCanvas.inputKey[4] = true;
            }

            if (GameCanvas.checkClick(GameCanvas.wdith / 2, 0, 100, GameCanvas.hieght)) {
               GameCanvas.inputKey[6] = true;
            }
         }
      }

      super.onUpdate();
   }

   @Override
   public final void onRender(Graphics g) {
      g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      BackgroundDrawer.paint(g);
      Background.paint(g);

      for(int x = 0; x <= GameCanvas.wdith; x += 32) {
         g.drawImage(CharacterSelectScreen.mapTile, x, GameCanvas.hieght - 62, 0);
      }

      FontSet.title.drawString(g, Strings.optionsTitle(), GameCanvas.wdith >> 1, 5, 2);
      int left = GameCanvas.hw - 50;
      int top = getMenuTop();
      // The selection markers blink, showing on 7 of every 10 ticks.
      if (GameCanvas.gameTick % 10 > 2) {
         FontSet.normal.drawString(g, "$", GameCanvas.hw - 65, top + 14 + this.selectedRow * 33, 0);
         FontSet.normal.drawString(g, "#", GameCanvas.hw + 53, top + 14 + this.selectedRow * 33, 0);
      }

      this.drawSlider(g, Strings.soundLabel(), this.values[0], left, top);
      this.drawSlider(g, Strings.vibrateLabel(), this.values[1], left, top + 33);
      this.drawSlider(g, "Tốc Độ Game", this.values[2], left, top + 66);
      this.drawSlider(g, "Tốc Độ Chỉnh Góc", this.values[3], left, top + 99);
      FontSet.normal.drawString(g, Strings.graphicLabel() + ":", left, top + 132, 0);
      FontSet.normal.drawString(g, graphicNames[this.graphicMode], GameCanvas.hw, top + 148, 2);
      FontSet.normal.drawString(g, Strings.rgbLabel() + ":", left, top + 165, 0);
      FontSet.normal.drawString(g, this.useRgbDraw ? Strings.enabledLabel() : Strings.disabledLabel(), GameCanvas.hw, top + 179, 2);
      super.onRender(g);
   }

   @Override
   public final void onExit() {
      Background.dispose();
   }

   static {
      // A failed load is ignored and leaves that tick image null.
      try {
         tickImages[0] = Image.createImage("/tick0.png");
         tickImages[1] = Image.createImage("/tick1.png");
      } catch (Exception e) {
      }

      graphicNames = Strings.graphicNames();
   }
}
