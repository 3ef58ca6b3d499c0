/*
 * A screen that word-wraps the static titleText to the screen width and draws it centred, with a
 * refresh command and a download command.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends BaseScreen
{
    public static MessageScreen instance;
    public static String titleText;
    public static String bodyText;
    private static String[] lines;

    @Override
    public final void layout()
    {
    }

    public final void loadLines()
    {
        // Wraps titleText, not bodyText, to the width minus 30. The result is static, so every
        // instance draws the same lines.
        lines = Fonts.textFont.wrapText(titleText, GameCanvas.wdith - 30);
        this.rightCommand = new MenuCommand(Strings.refreshLabel(), new ScreenRefreshAction());
        this.centerCommand = new MenuCommand("Tải game", new OpenLinkAction());
    }

    @Override
    public final void paint(Graphics g)
    {
        BackgroundDrawer.draw(g);
        if(lines != null)
        {
            for(int i = 0; i < lines.length; ++i)
            {
                Fonts.textFont.drawString(g, lines[i], GameCanvas.wdith / 2, 30 + i * 20, 2);
            }
        }

        super.paint(g);
    }
}
