package game0;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen {
    /**
     * The lines stay null until startDownload runs, so paint checks for null.
     */
    private static String[] lines;
    public static LoadingScreen instance;
    public static String downloadUrl;
    public static String fileName;

    @Override
    public final void paint(Graphics g) {
        Background.draw(g);
        if (lines != null) {
            for(int i = 0; i < lines.length; ++i) {
                Fonts.labelFont.drawString(g, lines[i], GameCanvas.screenWidth / 2, 30 + i * 20, Fonts.CENTER);
            }
        }

        super.paint(g);
    }

    @Override
    public final void tick() {
    }

    public final void startDownload() {
        // The text wraps 30 px narrower than the screen. Lines are drawn 20 px apart from y 30.
        lines = Fonts.labelFont.splitLines(downloadUrl, GameCanvas.screenWidth - 30);
        this.leftCommand = new MenuItem2(Strings.menuLabel(), new ShowMenuAction());
        this.rightCommand = new MenuItem2("Tải game", new OpenUrlAction());
    }
}
