/*
 * Settings screen with six rows: sound, vibration, game speed and angle speed as 0–10 tick bars, a
 * graphic mode chosen from labels, and an RGB drawing toggle. onShow loads the stored values.
 * update moves the selection with keys 8 and 2, wrapping over rows 0–5, and changes the selected
 * value with keys 4 and 6. Each change is applied and saved at once. paint lays the rows 33 px
 * apart from optionTop down. Touches set the same key flags, which take effect on the following
 * update.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends BaseScreen {
   /**
    * Names of the graphic modes. graphicMode indexes this array, and its length bounds the mode.
    */
   public static String[] labels;
   private int selectedRow;
   private byte graphicMode;
   private boolean useRgb;
   /**
    * Bar values for rows 0–3.
    */
   private int[] values;
   private static Image[] tickIcons;
   public static SettingsScreen instance;

   static {
      tickIcons = new Image[2];

      // A failed image load is ignored and leaves that icon null.
      try {
         tickIcons[0] = Image.createImage("/tick0.png");
         tickIcons[1] = Image.createImage("/tick1.png");
      } catch (Exception e) {
      }

      labels = Strings.graphicModeNames();
   }

   public SettingsScreen() {
      this.graphicMode = DataRegistry.screenState;
      this.useRgb = GameSprite.rgbDrawing;
      this.values = new int[]{0, 0, 0, 0};
      this.command = new MenuCommand("OK", new OkAction());
   }

   /**
    * Draws the label, then one line lower ten icons 10 px apart. The first filled icons are
    * tickIcons[0] and the rest tickIcons[1]. Example: filled 3 gives three of icon 0, then seven
    * of icon 1.
    */
   private void drawOption(Graphics g, String label, int filled, int x, int y) {
      Fonts.normal.drawString(g, label + ":", x, y, 0);
      y += lineHeight;

      for(int i = 0; i < 10; ++i) {
         g.drawImage(tickIcons[i >= filled?1:0], i * 10 + x, y, 0);
      }

   }

   private static int optionTop() {
      return GameCanvas.hh - 94;
   }

   @Override
   public final void onShow() {
      int[] values = this.values;
      // Sound is stored as the value times 10, so a stored 70 shows as 7 ticks.
      int sound = GameUtils.loadFirstByte("sound") / 10;
      boolean defaultRgb = false;
      values[0] = sound;
      this.values[1] = GameUtils.loadFirstByte("vibrate");
      this.values[2] = GameUtils.loadFirstByte("speed");
      this.values[3] = TerrainMidlet.AngleSpeed;
      // An unset mode (-1) defaults to 1.
      if(this.graphicMode == -1) {
         this.graphicMode = 1;
      }

      boolean rgb = defaultRgb;
      // drawRGB is stored inverted: 0 means RGB drawing is on, matching the save in update.
      if(GameUtils.loadFirstByte("drawRGB") == 0) {
         rgb = true;
      }

      this.useRgb = rgb;
      super.onShow();
   }

   @Override
   public final void update() {
      boolean[] keys = GameCanvas.inputKey;
      input: {
         if(keys[8]) {
            keys[8] = false;
            ++this.selectedRow;
            if(this.selectedRow >= 6) {
               this.selectedRow = 0;
            }
         } else if(keys[2]) {
            keys[2] = false;
            --this.selectedRow;
            if(this.selectedRow < 0) {
               this.selectedRow = 5;
            }
         } else {
            int row;
            if(keys[4]) {
               keys[4] = false;
               row = this.selectedRow;
               // On row 4, left and right step through the graphic modes.
               if(row != 4) {
                  if(row == 5) {
                     // Left and right both toggle the RGB row.
                     this.useRgb = ((byte)(this.useRgb?0:1) == 1);
                  } else {
                     if(row >= this.values.length) {
                        return;
                     }

                     int value = --this.values[row];
                     byte min;
                     // Angle speed cannot drop below 1, while the other bars stop at 0.
                     if(row == 3) {
                        min = 1;
                     } else {
                        min = 0;
                     }

                     if(value < min) {
                        this.values[row] = min;
                     }
                  }
               } else if(this.graphicMode > 0) {
                  --this.graphicMode;
               }
            } else {
               if(!keys[6]) {
                  break input;
               }

               keys[6] = false;
               row = this.selectedRow;
               if(row != 4) {
                  if(row == 5) {
                     this.useRgb = ((byte)(this.useRgb?0:1) == 1);
                  } else {
                     if(row >= this.values.length) {
                        return;
                     }

                     // All four bars cap at 10.
                     if(++this.values[row] > 10) {
                        this.values[row] = 10;
                     }
                  }
               } else if(this.graphicMode < labels.length - 1) {
                  ++this.graphicMode;
               }
            }

            // Only the selected row's setting is applied and saved, after any left or right
            // change.
            row = this.selectedRow;
            if(row == 0) {
               // Volume is applied and saved on a 0–100 scale.
               TerrainMidlet.updateVolume(this.values[0] * 10);
               SoundManager.setVolume(this.values[0] * 10);
               int volume = this.values[0];
               GameUtils.saveByte("sound", volume * 10);
            } else if(row == 1) {
               int vibrate = this.values[1];
               GameUtils.saveByte("vibrate", vibrate);
            } else if(row == 2) {
               GameUtils.saveByte("speed", this.values[2]);
               TerrainMidlet.Speed = this.values[2];
            } else if(row == 3) {
               GameUtils.saveByte("anglespeed", this.values[3]);
               TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(this.values[3]);
            } else {
               // Rows 4 and 5 share this branch, so changing either one saves both the graphic
               // mode and the RGB flag. Mode 2 clears the LevelManager records; any other mode
               // reloads the level select.
               GameUtils.saveByte("graphic", DataRegistry.screenState = this.graphicMode);
               GameUtils.saveByte("drawRGB", !(GameSprite.rgbDrawing = this.useRgb)?1:0);
               if(DataRegistry.screenState != 2) {
                  DataRegistry.levelSelect.reload();
               } else {
                  LevelManager.clearRecords();
               }
            }

            refresh();
         }
      }

      // Rows are 33 px tall over 198 px, starting 2 px above optionTop. Example: a touch 40 px
      // below optionTop gives touchY 42, which is row 1.
      int touchY = GameCanvas.yTouch - optionTop() + 2;
      if(GameCanvas.onClick && touchY >= 0 && touchY < 198) {
         int clickedRow = touchY / 33;
         // A first tap on a row only selects it.
         if(this.selectedRow != clickedRow) {
            this.selectedRow = clickedRow;
         } else {
            // a second tap on the selected row acts as left or right depending on the side
            if(GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, 0, 100, GameCanvas.hieght)) {
               GameCanvas.inputKey[4] = true;
            }

            if(GameCanvas.checkClick(GameCanvas.wdith / 2, 0, 100, GameCanvas.hieght)) {
               GameCanvas.inputKey[6] = true;
            }
         }
      }

      super.update();
   }

   @Override
   public final void paint(Graphics g) {
      g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      BackgroundDrawer.paint(g);
      Background.paint(g);

      for(int x = 0; x <= GameCanvas.wdith; x += 32) {
         g.drawImage(MapScreen.backgroundImage, x, GameCanvas.hieght - 62, 0);
      }

      Fonts.title.drawString(g, Strings.settingsTitle(), GameCanvas.wdith >> 1, 5, 2);
      int left = GameCanvas.hw - 50;
      int top = optionTop();
      // The row markers blink, showing on 7 of every 10 ticks.
      if(GameCanvas.gameTick % 10 > 2) {
         Fonts.normal.drawString(g, "$", GameCanvas.hw - 65, top + 14 + this.selectedRow * 33, 0);
         Fonts.normal.drawString(g, "#", GameCanvas.hw + 53, top + 14 + this.selectedRow * 33, 0);
      }

      // Rows sit 33 px apart, matching the touch mapping in update.
      this.drawOption(g, Strings.soundLabel(), this.values[0], left, top);
      this.drawOption(g, Strings.vibrateLabel(), this.values[1], left, top + 33);
      this.drawOption(g, "Tốc Độ Game", this.values[2], left, top + 66);
      this.drawOption(g, "Tốc Độ Chỉnh Góc", this.values[3], left, top + 99);
      Fonts.normal.drawString(g, Strings.graphicLabel() + ":", left, top + 132, 0);
      Fonts.normal.drawString(g, labels[this.graphicMode], GameCanvas.hw, top + 148, 2);
      Fonts.normal.drawString(g, Strings.drawModeLabel() + ":", left, top + 165, 0);
      Fonts font = Fonts.normal;
      String text;
      if(this.useRgb) {
         text = Strings.onText();
      } else {
         text = Strings.offText();
      }

      font.drawString(g, text, GameCanvas.hw, top + 179, 2);
      super.paint(g);
   }

   @Override
   public final void refreshState() {
      Background.update();
   }
}
