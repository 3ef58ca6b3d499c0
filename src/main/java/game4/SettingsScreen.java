/*
 * Settings menu with six rows: four 0 to 10 levels for sound, vibrate, game speed and angle speed,
 * then graphic mode and drawRGB. show loads the saved values. update moves the selection with up
 * and down, and changes the selected row with left and right, applying and saving each change at
 * once. Taps select a row, or act as left or right on the row already selected. paint lays out the
 * rows 33 px apart from a shared top.
 */
package game4;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class SettingsScreen extends BaseScreen {
   private int selectedRow;
   /**
    * Levels for sound, vibrate, game speed and angle speed, indexed by rows 0 to 3.
    */
   private int[] levels = new int[4];
   private byte graphicMode = GameplayScreen.screenMode;
   private boolean drawRgb = Hazard.drawRgb;
   private static v[] tickImages = new v[2];
   public static String[] graphicModeNames;
   public static SettingsScreen instance;

   /**
    * Top of the first row, 94 px above the screen centre; paint and touch handling both measure
    * rows from it.
    */
   private static int rowTopY() {
      return GameCanvas.centerY - 94;
   }

   /**
    * Draws the label, then ten ticks 10 px apart one row spacing below; ticks below level use the
    * first image. At level 4, ticks 0 to 3 use image 0 and ticks 4 to 9 use image 1.
    */
   private void drawRow(q g, String label, int level, int x, int y) {
      TextRenderer.SMALL.drawText(g, label + ":", x, y, 0);
      int tickY = y + BaseScreen.rowSpacing;

      for(int i = 0; i < 10; ++i) {
         g.d(tickImages[i >= level ? 1 : 0], x + i * 10, tickY, 0);
      }
   }

   @Override
   public final void show() {
      // Sound is stored scaled by 10, so a saved 70 shows as level 7.
      this.levels[0] = MathUtils.loadFirstByte("sound") / 10;
      this.levels[1] = MathUtils.loadFirstByte("vibrate");
      this.levels[2] = MathUtils.loadFirstByte("speed");
      this.levels[3] = TerrainMidlet.AngleSpeed;
      // An unset screen mode (-1) shows as mode 1.
      if (this.graphicMode == -1) {
         this.graphicMode = 1;
      }

      // drawRGB is stored inverted: 0 means on.
      this.drawRgb = MathUtils.loadFirstByte("drawRGB") == 0;
      super.show();
   }

   @Override
   public final void update() {
      // Down and up keys cycle through the six rows, wrapping at both ends.
      if (GameCanvas.inputKey[8]) {
         GameCanvas.inputKey[8] = false;
         ++this.selectedRow;
         if (this.selectedRow >= 6) {
            this.selectedRow = 0;
         }
      } else if (GameCanvas.inputKey[2]) {
         GameCanvas.inputKey[2] = false;
         --this.selectedRow;
         if (this.selectedRow < 0) {
            this.selectedRow = 5;
         }
      } else {
         if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            switch(this.selectedRow) {
               // The graphic row steps down one mode on the left key and sets mode 2 on the right key;
               // the drawRGB row toggles on both.
               case 4:
                  if (this.graphicMode > 0) {
                     --this.graphicMode;
                  }
                  break;
               case 5:
                  this.drawRgb = !this.drawRgb;
                  break;
               default:
                  if (this.selectedRow >= this.levels.length) {
                     return;
                  }

                  // Lowers the level with a floor of 0, or 1 for the angle speed row.
                  int value = --this.levels[this.selectedRow];
                  int min = 0;
                  if (this.selectedRow == 3) {
                     min = 1;
                  }

                  if (value < min) {
                     this.levels[this.selectedRow] = min;
                  }
            }

            // Applies and saves the changed row at once, with sound saved as the level times 10.
            // The graphic and drawRGB rows save both settings, then rebuild the map, except in
            // mode 2, which clears pending spawns instead.
            switch(this.selectedRow) {
               case 0:
                  TerrainMidlet.updateVolume(this.levels[0] * 10);
                  SoundManager.setVolume(this.levels[0] * 10);
                  MathUtils.saveByte("sound", this.levels[0] * 10);
                  break;
               case 1:
                  MathUtils.saveByte("vibrate", this.levels[1]);
                  break;
               case 2:
                  MathUtils.saveByte("speed", this.levels[2]);
                  TerrainMidlet.Speed = this.levels[2];
                  break;
               case 3:
                  MathUtils.saveByte("anglespeed", this.levels[3]);
                  TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(this.levels[3]);
                  break;
               default:
                  MathUtils.saveByte("graphic", GameplayScreen.screenMode = this.graphicMode);
                  MathUtils.saveByte("drawRGB", !(Hazard.drawRgb = this.drawRgb) ? 1 : 0);
                  if (GameplayScreen.screenMode != 2) {
                     GameplayScreen.mapManager.rebuild();
                  } else {
                     MapSpawnManager.clearPending();
                  }
            }

            BaseScreen.refresh();
         } else if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            switch(this.selectedRow) {
               case 4:
                  this.graphicMode = 2;
                  break;
               case 5:
                  this.drawRgb = !this.drawRgb;
                  break;
               default:
                  if (this.selectedRow >= this.levels.length) {
                     return;
                  }

                  // Raises the level, capped at 10.
                  ++this.levels[this.selectedRow];
                  if (this.levels[this.selectedRow] > 10) {
                     this.levels[this.selectedRow] = 10;
                  }
            }

            switch(this.selectedRow) {
               case 0:
                  TerrainMidlet.updateVolume(this.levels[0] * 10);
                  SoundManager.setVolume(this.levels[0] * 10);
                  MathUtils.saveByte("sound", this.levels[0] * 10);
                  break;
               case 1:
                  MathUtils.saveByte("vibrate", this.levels[1]);
                  break;
               case 2:
                  MathUtils.saveByte("speed", this.levels[2]);
                  TerrainMidlet.Speed = this.levels[2];
                  break;
               case 3:
                  MathUtils.saveByte("anglespeed", this.levels[3]);
                  TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(this.levels[3]);
                  break;
               default:
                  MathUtils.saveByte("graphic", GameplayScreen.screenMode = this.graphicMode);
                  MathUtils.saveByte("drawRGB", !(Hazard.drawRgb = this.drawRgb) ? 1 : 0);
                  if (GameplayScreen.screenMode != 2) {
                     GameplayScreen.mapManager.rebuild();
                  } else {
                     MapSpawnManager.clearPending();
                  }
            }

            BaseScreen.refresh();
         }
      }

      // Rows are 33 px tall; tapping the selected row again presses left or right depending on the half touched.
      int touchY = GameCanvas.yTouch - rowTopY() + 2;
      // touchY below 198 covers the six rows. The left and right halves span 100 px on either side
      // of the screen centre, and the key flags set here are handled on the next update because
      // key handling has already run above.
      if (GameCanvas.onClick && touchY >= 0 && touchY < 198) {
         int row = touchY / 33;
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

      super.update();
   }

   @Override
   public final void paint(q g) {
      g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      Backdrop.draw(g);
      Effects.draw(g);

      // Ground tiles repeat every 32 px along a strip 62 px above the bottom.
      for(int x = 0; x <= GameCanvas.wdith; x += 32) {
         g.d(RoomScreen.mapBackground, x, GameCanvas.hieght - 62, 0);
      }

      TextRenderer.LARGE.drawText(g, Strings.settingsTitle(), GameCanvas.wdith >> 1, 5, 2);
      int labelX = GameCanvas.hw - 50;
      int top = rowTopY();
      // The row markers blink, showing on 7 of every 10 ticks.
      if (GameCanvas.gameTick % 10 > 2) {
         TextRenderer.SMALL.drawText(g, "$", GameCanvas.hw - 65, top + 14 + this.selectedRow * 33, 0);
         TextRenderer.SMALL.drawText(g, "#", GameCanvas.hw + 53, top + 14 + this.selectedRow * 33, 0);
      }

      this.drawRow(g, Strings.soundLabel(), this.levels[0], labelX, top);
      this.drawRow(g, Strings.vibrateLabel(), this.levels[1], labelX, top + 33);
      this.drawRow(g, "Tốc Độ Game", this.levels[2], labelX, top + 66);
      this.drawRow(g, "Tốc Độ Chỉnh Góc", this.levels[3], labelX, top + 99);
      TextRenderer.SMALL.drawText(g, Strings.graphicLabel() + ":", labelX, top + 132, 0);
      // graphicModeNames is indexed by graphicMode, so the mode must stay within the options list.
      TextRenderer.SMALL.drawText(g, graphicModeNames[this.graphicMode], GameCanvas.hw, top + 148, 2);
      TextRenderer.SMALL.drawText(g, Strings.drawRgbLabel() + ":", labelX, top + 165, 0);
      TextRenderer.SMALL.drawText(g, this.drawRgb ? Strings.on() : Strings.off(), GameCanvas.hw, top + 179, 2);
      super.paint(g);
   }

   @Override
   public final void resetBackground() {
      Effects.reset();
   }

   static {
      // If either tick image fails to load, the error is ignored and that slot stays null.
      try {
         tickImages[0] = v.e("/tick0.png");
         tickImages[1] = v.e("/tick1.png");
      } catch (Exception e) {
      }

      graphicModeNames = Strings.options();
   }

   public SettingsScreen() {
      okButton = new MenuItem2("OK", new OkAction());
   }
}
