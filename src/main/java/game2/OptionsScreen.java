/*
 * Options menu with six rows: four sliders from 0 to 10 (sound, vibrate, game speed, angle speed),
 * a graphic mode choice and a drawRGB toggle. `run` loads the current values. `onUpdate` moves the
 * selection with keys 8 and 2, changes the selected value with keys 4 and 6, and at once stores
 * and applies that row. A tap selects a row, or on the selected row presses left or right
 * depending on the screen half. `onPaint` lays the rows out 33 pixels apart from `menuTop`.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends GameScreen
{
    public static OptionsScreen instance;
    /**
     * Index 0 is drawn for slider positions below the value, index 1 for the rest.
     */
    private static Image tickIcons[] = new Image[2];
    public static String labels[];
    private int selectedRow;
    /**
     * Index into `labels`; a stored -1 is treated as 1 when the screen runs.
     */
    private byte graphicMode;
    private boolean drawRgbEnabled;
    /**
     * Slider values for rows 0 to 3: sound, vibrate, game speed, angle speed.
     */
    private int levels[];

    public OptionsScreen()
    {
        this.graphicMode = BattleScreen.gameMode;
        this.drawRgbEnabled = Settings.drawRgbEnabled;
        this.levels = new int[4];
        this.centerCommand = new MenuItem("OK", new NoOpAction());
    }

    /**
     * Draws the label with a colon, then on the next line ten icons 10 px apart. For value 3,
     * icons 0 to 2 use `tickIcons[0]` and icons 3 to 9 use `tickIcons[1]`.
     */
    private void drawOptionRow(Graphics g, String label, int value, int cx, int y)
    {
        Fonts.normal.drawString(g, (new StringBuilder(String.valueOf(label))).append(":").toString(), cx, y, 0);
        y += GameScreen.lineHeight;
        for (int i = 0; i < 10; i++)
            g.drawImage(tickIcons[i >= value ? 1 : 0], cx + i * 10, y, 0);
    }

    private static int menuTop()
    {
        // Top of the first row, 94 px above `hh`.
        return GameCanvas.hh - 94;
    }

    @Override
    public final void run()
    {
        // Sound is stored from 0 to 100 in steps of 10 and shown as 0 to 10, so a stored 70
        // becomes 7.
        this.levels[0] = MathUtil.readFirstByte("sound") / 10;
        this.levels[1] = MathUtil.readFirstByte("vibrate");
        this.levels[2] = MathUtil.readFirstByte("speed");
        this.levels[3] = TerrainMidlet.AngleSpeed;
        if (this.graphicMode == -1)
        {
            this.graphicMode = 1;
        }
        // The stored flag is inverted: 0 means enabled, matching the write in `onUpdate`.
        this.drawRgbEnabled = MathUtil.readFirstByte("drawRGB") == 0;
        super.run();
    }

    @Override
    public final void onUpdate()
    {
        // Down moves from row 5 back to 0, and up from row 0 to 5.
        if (GameCanvas.inputKey[8])
        {//8 xuong
            GameCanvas.inputKey[8] = false;
            selectedRow++;
            if (selectedRow >= 6)
            {
                selectedRow = 0;
            }
        } else
        if (GameCanvas.inputKey[2])
        {
            GameCanvas.inputKey[2] = false;
            selectedRow--;
            if (selectedRow < 0)
            {
                selectedRow = 5;
            }
        } else
        if (GameCanvas.inputKey[4] || GameCanvas.inputKey[6])
        {
            if (GameCanvas.inputKey[4])
            {
                GameCanvas.inputKey[4] = false;
                // Left: graphic mode stops at 0, the drawRGB row toggles, sliders floor at 0,
                // except angle speed which floors at 1.
                if (selectedRow == 4)
                {
                    if (graphicMode > 0)
                    {
                        graphicMode--;
                    }
                }
                else if (selectedRow == 5)
                {
                    drawRgbEnabled = !drawRgbEnabled;
                }
                else
                {
                    if (selectedRow >= levels.length)
                    {
                        return;
                    }
                    levels[selectedRow]--;
                    if (levels[selectedRow] < (selectedRow != 3 ? 0 : 1))
                    {
                        levels[selectedRow] = selectedRow != 3 ? 0 : 1;
                    }
                }
            } else
            {//6 phai
                GameCanvas.inputKey[6] = false;
                if (selectedRow == 4)
                {
                    // Right: graphic mode stops at the last label and sliders cap at 10.
                    if (graphicMode < labels.length - 1)
                    {
                        graphicMode++;
                    }
                }
                else if (selectedRow == 5)
                {
                    drawRgbEnabled = !drawRgbEnabled;
                }
                else
                {
                    if (selectedRow >= levels.length)
                    {
                        return;
                    }
                    levels[selectedRow]++;
                    if (levels[selectedRow] > 10)
                    {
                        levels[selectedRow] = 10;
                    }
                }
            }

			int i;
			// Only the changed row is stored and applied. Rows 4 and 5 share the default branch,
			// which writes both graphic mode and drawRGB.
			switch (selectedRow)
            {
                case 0: // '\0'
				{
					// The slider value is scaled back by 10, so slider 7 gives volume 70 to the
					// midlet, the sound manager and storage.
					i = levels[0] * 10;
					TerrainMidlet.updateVolume(i);
					SoundManager.setVolume(i);
                    MathUtil.writeByte("sound", levels[0] * 10);
                    break;
				}

                case 1: // '\001'
                    MathUtil.writeByte("vibrate", levels[1]);
                    break;

                case 2: // '\002'
                    MathUtil.writeByte("speed", levels[2]);
                    TerrainMidlet.Speed = levels[2];
                    break;

                case 3: // '\003'
                    MathUtil.writeByte("anglespeed", levels[3]);
                    // Storage keeps the slider value while the midlet gets the converted angle
                    // speed.
                    TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(levels[3]);
                    break;

                default:
                    MathUtil.writeByte("graphic", BattleScreen.gameMode = graphicMode);
                    // The assignment updates `Settings` in place; 0 is stored when drawing is
                    // enabled, the inverse of the on/off flag.
                    MathUtil.writeByte("drawRGB", !(Settings.drawRgbEnabled = drawRgbEnabled) ? 1 : 0);
                    // Any mode other than 2 reloads the battle stage so the new setting takes
                    // effect; mode 2 only clears pending scene work.
                    if (BattleScreen.gameMode != 2)
                    {
                        BattleScreen.stage.reload();
                    } else
                    {
                        SceneManager.clearPending();
                    }
                    break;
            }
            GameScreen.invalidate();
        }
        // The tap's offset below the menu top plus 2. Rows are 33 px and 198 is six rows, so a tap
        // 70 px below the top gives 72 / 33 = row 2.
        int selectedCol = (GameCanvas.yTouch - menuTop()) + 2;
        if (GameCanvas.onClick && selectedCol >= 0 && selectedCol < 198)
        {
            int tapRow = selectedCol / 33;
            if (selectedRow != tapRow)
            {
                selectedRow = tapRow;
            } else
            {
                // On an already selected row, a tap within 100 px left of centre counts as key 4
                // and within 100 px right as key 6. The key checks above have already run, so the
                // press is handled on the next update.
                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, 0, 100, GameCanvas.hieght))
                {
                    GameCanvas.inputKey[4] = true;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith / 2, 0, 100, GameCanvas.hieght))
                {
                    GameCanvas.inputKey[6] = true;
                }
            }
        }
        super.onUpdate();
    }

    @Override
    public final void onPaint(Graphics g)
    {
    	g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Background.paint(g);
        EffectManager.paint(g);
        // Tiles the background strip every 32 px across the full width along the bottom 62 px.
        for (int y = 0; y <= GameCanvas.wdith; y += 32)
        {
            g.drawImage(CharacterSelectScreen.backgroundStrip, y, GameCanvas.hieght - 62, 0);
        }
        Fonts.large.drawString(g, Strings.optionsTitle(), GameCanvas.wdith >> 1, 5, 2);
        // `top` is the left x of the rows, `top2` the y of the first row.
        int top = GameCanvas.hw-50;
        int top2 = menuTop();

        // The selection markers blink, shown on 7 of every 10 ticks.
        if (GameCanvas.gameTick % 10 > 2)
        {
           Fonts.normal.drawString(g, "$", GameCanvas.hw-65, (top2 + 14) + selectedRow * 33, 0);
           Fonts.normal.drawString(g, "#", GameCanvas.hw+53, (top2 + 14) + selectedRow * 33, 0);
        }
        drawOptionRow(g, Strings.soundLabel(), levels[0], top, top2);
        drawOptionRow(g, Strings.vibrateLabel(), levels[1], top, top2 + 33);
        drawOptionRow(g, "Tốc Độ Game", levels[2], top, top2 + 66);
        drawOptionRow(g, "Tốc Độ Chỉnh Góc", levels[3], top, top2 + 99);
        Fonts.normal.drawString(g, (new StringBuilder(String.valueOf(Strings.graphicLabel()))).append(":").toString(), top, top2 + 132, 0);
        // Graphic and drawRGB values are centred at the half width, on the line below their label.
        Fonts.normal.drawString(g, labels[graphicMode], GameCanvas.hw, top2 + 148, 2);
        Fonts.normal.drawString(g, (new StringBuilder(String.valueOf(Strings.drawRgbLabel()))).append(":").toString(), top, top2 + 165, 0);
        Fonts.normal.drawString(g, drawRgbEnabled ? Strings.onLabel() : Strings.offLabel(), GameCanvas.hw, top2 + 179, 2);
        super.onPaint(g);
    }

    @Override
    public final void onExit()
    {
        EffectManager.clear();
    }

    static 
    {
        try
        {
            // A failed image load is ignored and leaves that icon null.
            tickIcons[0] = Image.createImage("/tick0.png");
            tickIcons[1] = Image.createImage("/tick1.png");
        }
        catch (Exception e) { }
        labels = Strings.graphicModeLabels();
    }
}
