/*
 * Shows a page of wrapped text with a download command. loadLines wraps contentText to the screen
 * width and installs the commands. paint then draws the wrapped lines centred, 20 pixels apart
 * starting at y 30. The lines array is static, so every instance draws whatever loadLines last
 * produced, and nothing is drawn until loadLines has run.
 */
package game3;

import javax.microedition.lcdui.q;

public final class DownloadScreen extends BaseScreen  {
    public static String title;
    public static String contentText;

    public static DownloadScreen instance;
    private static String[] lines;
    public DownloadScreen() {
    }
    @Override
    public final void paint(q g) {
        Background.draw(g);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                Fonts.normalFont.drawString(g, lines[i], GameCanvas.wdith / 2,
                        ((i * 20) + 30), 2);
            }
        }
        super.paint(g);
    }
    @Override
    public final void layout() {
    }
    public final void loadLines() {
        // The wrap width is the screen width minus 30 pixels.
        lines = Fonts.normalFont.splitLines(contentText, GameCanvas.wdith - 30);
        rightCommand = new MenuItem(Strings.menuLabel(), new OpenMenuAction2());
        centerCommand = new MenuItem("Tải game", new OpenUrlAction());
    }
}
