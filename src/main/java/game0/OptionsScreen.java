/*
 * Options screen with six rows: four 0–10 bars, a graphic-mode chooser and an on/off toggle. show
 * loads stored bytes into the rows. Each update moves the selection with key 8 or 2 (wrapping),
 * changes the selected row with key 4 or 6, and saves and applies that row straight away. A tap
 * selects a row; a second tap on the selected row presses key 4 or key 6, depending on which side
 * of centre it lands.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseScreen {

    public static OptionsScreen instance;
    /**
     * Index 0 is the filled tick and index 1 the empty one; if loading fails, the exception is
     * ignored.
     */
    private static Image[] tickImages = new Image[2];
    public static String[] graphicNames;
    /**
     * Row 0 to 5; rows 0 to 3 index values, row 4 is the graphic mode and row 5 the toggle.
     */
    private int selectedRow;
    /**
     * Index into graphicNames; show replaces -1 with 1.
     */
    private byte graphicMode;
    /**
     * Stored inverted: a saved 0 means on.
     */
    private boolean drawRgb;
    private int[] values;

    static {
        try {
            tickImages[0] = Image.createImage("/tick0.png");
            tickImages[1] = Image.createImage("/tick1.png");
        } catch (Exception e) {
        }
        graphicNames = Strings.loadGraphicNames();
    }

    public OptionsScreen() {
        graphicMode = GameScreen.screenMode;
        drawRgb = CraterEffect.enabled;
        values = new int[4];
        centerCommand = new MenuItem2("OK", new OkAction());
    }

    // Draws a label and a bar of ten ticks, the first ones filled up to value
    private void drawOption(Graphics g, String label, int value, int x, int y) {
        Fonts.smallFont.drawString(g, label + ":", x, y, Fonts.LEFT);
        y += BaseScreen.lineHeight;

        for (int tick = 0; tick < 10; ++tick) {
            g.drawImage(tickImages[tick < value ? 0 : 1], tick * 10 + x, y, 0);
        }
    }

    /**
     * Rows are 33 px apart, starting 94 px above the screen's vertical centre.
     */
    private static int rowTop() {
        return GameCanvas.halfHeight - 94;
    }

    @Override
    public final void show() {
        // Sound is stored as 0 to 100 and shown in tens, so a stored 70 fills seven ticks.
        values[0] = GameUtil.loadFirstByte("sound") / 10;
        values[1] = GameUtil.loadFirstByte("vibrate");
        values[2] = GameUtil.loadFirstByte("speed");
        // Row 3 starts from the live angleSpeed, not from storage.
        values[3] = TerrainMidlet.angleSpeed;
        if (graphicMode == -1) {
            graphicMode = 1;
        }

        drawRgb = GameUtil.loadFirstByte("drawRGB") == 0;
        super.show();
    }

    @Override
    public final void update() {
        // Moves the selection down, wrapping from row 5 back to 0.
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            ++selectedRow;
            if (selectedRow >= 6) {
                selectedRow = 0;
            }
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            --selectedRow;
            if (selectedRow < 0) {
                selectedRow = 5;
            }
        } else if (GameCanvas.inputKey[4] || GameCanvas.inputKey[6]) {
            // Rows 0 to 3 clamp to 0 to 10, with row 3 limited to 1 to 10. Row 4 steps through the
            // graphic modes, and row 5 toggles.
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                if (selectedRow == 4) {
                    if (graphicMode > 0) {
                        --graphicMode;
                    }
                } else if (selectedRow == 5) {
                    drawRgb = !drawRgb;
                } else if (selectedRow < values.length) {
                    // Decrements first and then clamps, so on row 3 a value of 1 goes to 0 and
                    // back to 1.
                    int value = --values[selectedRow];
                    int min = 0;
                    if (selectedRow == 3) {
                        min = 1;
                    }

                    if (value < min) {
                        values[selectedRow] = min;
                    }
                }
            } else {
                GameCanvas.inputKey[6] = false;
                if (selectedRow == 4) {
                    if (graphicMode < graphicNames.length - 1) {
                        ++graphicMode;
                    }
                } else if (selectedRow == 5) {
                    drawRgb = !drawRgb;
                } else if (selectedRow < values.length && ++values[selectedRow] > 10) {
                    values[selectedRow] = 10;
                }
            }

            // Store the changed setting
            if (selectedRow == 0) {
                // Sound is applied to TerrainMidlet and SoundManager and saved scaled back up by
                // 10.
                TerrainMidlet.updateVolume(values[0] * 10);
                SoundManager.setVolume(values[0] * 10);
                GameUtil.saveByte("sound", values[0] * 10);
            } else if (selectedRow == 1) {
                GameUtil.saveByte("vibrate", values[1]);
            } else if (selectedRow == 2) {
                GameUtil.saveByte("speed", values[2]);
                TerrainMidlet.speed = values[2];
            } else if (selectedRow == 3) {
                GameUtil.saveByte("anglespeed", values[3]);
                TerrainMidlet.angleSpeed = TerrainMidlet.angleSpeedLevel(values[3]);
            } else {
                // Rows 4 and 5 save both settings together; graphic mode 2 clears the map spawns,
                // and any other mode refreshes the session.
                GameUtil.saveByte("graphic", GameScreen.screenMode = graphicMode);
                CraterEffect.enabled = drawRgb;
                GameUtil.saveByte("drawRGB", CraterEffect.enabled ? 0 : 1);
                if (GameScreen.screenMode != 2) {
                    GameScreen.gameSession.refresh();
                } else {
                    MapObjectManager.clearSpawns();
                }
            }

            clearInput();
        }

        // Example: a tap 70 px below rowTop gives touchY 72 and selects row 2; the 198 px limit
        // covers six rows of 33 px.
        int touchY = GameCanvas.yTouch - rowTop() + 2;
        if (GameCanvas.onClick && touchY >= 0 && touchY < 198) {
            int row = touchY / 33;
            if (selectedRow != row) {
                selectedRow = row;
            } else {
                // The simulated key presses are handled on the next update, because the key branch
                // has already run in this one.
                if (GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 100, 0, 100, GameCanvas.screenHeight)) {
                    GameCanvas.inputKey[4] = true;
                }

                if (GameCanvas.checkClick(GameCanvas.screenWidth / 2, 0, 100, GameCanvas.screenHeight)) {
                    GameCanvas.inputKey[6] = true;
                }
            }
        }

        super.update();
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Background.draw(g);
        Background2.draw(g);

        for (int x = 0; x <= GameCanvas.screenWidth; x += 32) {
            g.drawImage(BattleLobby.backgroundImage, x, GameCanvas.screenHeight - 62, 0);
        }

        Fonts.titleFont.drawString(g, Strings.titleText(), GameCanvas.screenWidth >> 1, 5, Fonts.CENTER);
        int left = GameCanvas.halfWidth - 50;
        int top = rowTop();
        // The selection markers are shown on 7 of every 10 ticks, which makes them blink.
        if (GameCanvas.gameTick % 10 > 2) {
            Fonts.smallFont.drawString(g, "$", GameCanvas.halfWidth - 65, top + 14 + selectedRow * 33, Fonts.LEFT);
            Fonts.smallFont.drawString(g, "#", GameCanvas.halfWidth + 53, top + 14 + selectedRow * 33, Fonts.LEFT);
        }

        drawOption(g, Strings.soundLabel(), values[0], left, top);
        drawOption(g, Strings.vibrateLabel(), values[1], left, top + 33);
        drawOption(g, "T\u1ed1c \u0110\u1ed9 Game", values[2], left, top + 66);
        drawOption(g, "T\u1ed1c \u0110\u1ed9 Ch\u1ec9nh G\u00f3c", values[3], left, top + 99);
        Fonts.smallFont.drawString(g, Strings.graphicLabel() + ":", left, top + 132, Fonts.LEFT);
        Fonts.smallFont.drawString(g, graphicNames[graphicMode], GameCanvas.halfWidth, top + 148, Fonts.CENTER);
        Fonts.smallFont.drawString(g, Strings.drawRgbLabel() + ":", left, top + 165, Fonts.LEFT);
        Fonts.smallFont.drawString(g, drawRgb ? Strings.onText() : Strings.offText(), GameCanvas.halfWidth, top + 179, Fonts.CENTER);
        super.paint(g);
    }

    @Override
    public final void tick() {
        Background2.update();
    }
}
