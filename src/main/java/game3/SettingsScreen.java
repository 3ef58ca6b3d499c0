/*
 * Settings screen with six rows: four levels from 0 to 10 (sound, vibrate, game speed, angle
 * speed), a graphic mode and an RGB on/off toggle. show loads the stored values. update moves the
 * selection with up/down keys or touch and changes the selected row with left/right, saving and
 * applying each change at once. paint lays the rows out 33 pixels apart, matching the touch rows.
 */
package game3;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/**
 * Implement settings control screen
 */
public final class SettingsScreen extends BaseScreen {
  
  /**
   * Rows 0 to 3 index values, 4 is graphic mode and 5 is the RGB toggle.
   */
  private int selectedRow;
  /**
   * Index into graphicNames; show replaces -1 with 1.
   */
  private byte graphicMode;
  private boolean drawRgb;
  private int[] values;
  
  public static SettingsScreen instance;
  private static v[] tickImages;
  public static String graphicNames[];
  
  static {
    // A failed load is ignored and leaves the remaining entries null.
    tickImages = new v[2];
    try {
      tickImages[0] = v.e("/tick0.png");
      tickImages[1] = v.e("/tick1.png");
    } catch (Exception e) {
    }
    graphicNames = Strings.graphicOptions();
  }

  public SettingsScreen() {
    graphicMode = GameplayScreen.mode;
    drawRgb = Settings.drawRgb;
    values = new int[4];
    command = new MenuItem("OK", new ButtonListener());
  }

  /**
   * Draw item
   */
  private void drawRow(q g, String text, int value, int x, int y) {
    // Passes tickImages[0] for the first value positions and tickImages[1] for the rest, 10 px
    // apart and one line below the label. Value 3 gives three of the first image and seven of the
    // second.
    Fonts.normal.drawString(g, text + ":", x, y, 0);
    for (int i = 0; i < 10; i++) {
      g.d(tickImages[i >= value ? 1 : 0],
          x + i * 10, y + BaseScreen.lineHeight,
          0);
    }
  }

  /**
   * Get dialog top y
   */
  private static int panelTop() {
    // 18 plus four 19-pixel steps above field_6; for example, field_6 300 gives 206.
    return GameCanvas.field_6 - (18 + 19 * 4);
  }

  @Override
  public final void show() {
    //load settings
    values[0] = GameUtil.loadFirstByte("sound") / 10;
    values[1] = GameUtil.loadFirstByte("vibrate");
    values[2] = GameUtil.loadFirstByte("speed");
    values[3] = TerrainMidlet.AngleSpeed;
    if (graphicMode == -1) {
      graphicMode = 1;
    }
    // A stored 0 means on; saving writes 1 for off.
    drawRgb = GameUtil.loadFirstByte("drawRGB") == 0 ? true : false;
    super.show();
  }
  
  @Override
  public final void update() {
    int touchRow;
    boolean[]input = GameCanvas.inputKey;
    // Down (key 8) and up (key 2) wrap around the six rows; each key flag is cleared as it is
    // consumed.
    if (input[8]) {
      input[8] = false;
      selectedRow++;
      if (selectedRow >= 6) {
        selectedRow = 0;
      }
    } else if (input[2]) {
      input[2] = false;
      selectedRow--;
      if (selectedRow < 0) {
        selectedRow = 5;
      }
    }
    //key left
    else if (input[4]) {
      input[4] = false;
      switch (selectedRow) {
        case 4:
          // Left lowers graphic mode by one down to 0, while right below sets it straight to 2.
          if (graphicMode > 0) {
            graphicMode--;
          }
          break;
        case 5:
          drawRgb = !drawRgb;
          break;
        default:
          if (selectedRow >= values.length) {
            return;
          }
          values[selectedRow]--;
          // Angle speed has a minimum of 1 and the other levels 0, so angle speed at 1 stays 1.
          touchRow = selectedRow == 3 ? 1 : 0;
          if (values[selectedRow] < touchRow) {
            values[selectedRow] = touchRow;
          }
          break;
      }
      // Saves and applies only the changed row. Rows 4 and 5 both rewrite graphic and drawRGB,
      // then refresh the room state, or clear spawns in mode 2.
      touchRow = selectedRow;
      if (touchRow == 0) {
        TerrainMidlet.updateVolume(values[0] * 10);
        SoundManager.setVolume(values[0] * 10);
        GameUtil.saveByte(
            "sound", values[0] * 10);
      } else if (touchRow == 1) {
        GameUtil.saveByte("vibrate", values[1]);
      } else if (touchRow == 2) {
        GameUtil.saveByte("speed", values[2]);
        TerrainMidlet.Speed = values[2];
      } else if (touchRow == 3) {
        GameUtil
            .saveByte("anglespeed", values[3]);
        TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(values[3]);
      } else {
        //graphics and colour
        GameUtil.saveByte(
            "graphic", GameplayScreen.mode = graphicMode);
        GameUtil.saveByte("drawRGB",
            (Settings.drawRgb = drawRgb) == false ? 1 : 0);
        if (GameplayScreen.mode != 2) {
          GameplayScreen.roomState.refresh();
        } else {
          MenuScreen.clearSpawns();
        }
      }
      BaseScreen.applyChanges();
    }
    //key right
    else if (input[6]) {
      input[6] = false;
      switch (selectedRow) {
      //graphic
      case 4:
        graphicMode = 2;
        break;
      case 5:
        drawRgb = !drawRgb;
        break;
      default:
        if (selectedRow >= values.length) {
          return;
        }
        values[selectedRow]++;
        // Right caps every level at 10.
        if (values[selectedRow] > 10) {
          values[selectedRow] = 10;
        }
        break;
      }
      touchRow = selectedRow;
      if (touchRow == 0) {
        TerrainMidlet.updateVolume(values[0] * 10);
        SoundManager.setVolume(values[0] * 10);
        GameUtil.saveByte(
            "sound", values[0] * 10);
      } else if (touchRow == 1) {
        GameUtil.saveByte("vibrate", values[1]);
      } else if (touchRow == 2) {
        GameUtil.saveByte("speed", values[2]);
        TerrainMidlet.Speed = values[2];
      } else if (touchRow == 3) {
        GameUtil
            .saveByte("anglespeed", values[3]);
        TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(values[3]);
      } else {
        //graphics and colour
        GameUtil.saveByte(
            "graphic", GameplayScreen.mode = graphicMode);
        GameUtil.saveByte("drawRGB",
            (Settings.drawRgb = drawRgb) == false ? 1 : 0);
        if (GameplayScreen.mode != 2) {
          GameplayScreen.roomState.refresh();
        } else {
          MenuScreen.clearSpawns();
        }
      }
      BaseScreen.applyChanges();
    }
    //on touch
    touchRow = 
        GameCanvas.yTouch - panelTop() + 2;
    if (GameCanvas.onClick && touchRow >= 0
        && touchRow < 198) {
      touchRow /= 33;
      // The first touch on a row selects it. A second touch sets the left or right key flag
      // according to which 100-px half around the centre was hit, and the next update handles it.
      if (selectedRow != touchRow) {
        selectedRow = touchRow;
      } else { //now left or right
        //left
        if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, 0,
            100, GameCanvas.hieght)) {
          GameCanvas.inputKey[4] = true;
        }
        //right
        if (GameCanvas.checkClick(GameCanvas.wdith / 2, 0,
            100, GameCanvas.hieght)) {
          GameCanvas.inputKey[6] = true;
        }
      }
    }
    super.update();
  }
  
  @Override
  public final void paint(q g) {
    g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
    //draw bg
    Background.draw(g);
    Backdrop.draw(g);
    //sand
    for (int i = 0; i <= GameCanvas.wdith; i += 32)
      g.d(RoomScreen.background, i,
          GameCanvas.hieght - 62, 0);
    // setting
    Fonts.large.drawString(g, Strings.settingsTitle(), GameCanvas.wdith >> 1, 5, 2);
    // show settings
    int wpanel = 100;
    int xpanel = GameCanvas.hw - wpanel / 2;
    int ypanel = panelTop();
    //selected row
    if (GameCanvas.gameTick % 10 > 2) {
      Fonts.normal.drawString(g, "$",
          xpanel - 15, ypanel + 14 + selectedRow * 33, 0);
      Fonts.normal.drawString(g, "#",
          xpanel + wpanel + 3, ypanel + 14 + selectedRow * 33, 0);
    }
    //Volume
    drawRow(g, Strings.soundLabel(), values[0], xpanel,
        ypanel);
    //Rung
    drawRow(g, Strings.vibrateLabel(), values[1], xpanel,
        ypanel + 33);
    //Toc do game
    drawRow(g, "Tốc Độ Game", values[2], xpanel,
        ypanel + 66);
    //Toc do chinh goc
    drawRow(g, "Tốc Độ Chỉnh Góc", values[3], xpanel,
        ypanel + 99);
    //Lag
    Fonts.normal.drawString(g, Strings.graphicLabel() + ":", xpanel,
        ypanel + 132, 0);
    Fonts.normal.drawString(g, graphicNames[graphicMode],
        GameCanvas.hw, ypanel + 148, 2);
    
    //Mau
    Fonts.normal.drawString(g, Strings.colorLabel() + ":", xpanel,
        ypanel + 165, 0);
    Fonts.normal.drawString(g, drawRgb ? Strings.onLabel()
        : Strings.offLabel(), GameCanvas.hw,
        ypanel + 179,
        2);
    
    super.paint(g);
  }
  
  @Override
  public final void dispose() {
    Backdrop.release();
  }
}
