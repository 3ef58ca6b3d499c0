package game1;

import javax.microedition.lcdui.q;

public final class LoadingScreen extends BaseScreen {
    public static LoadingScreen instance;
    public static String statusText;
    public static String loadingText;
    /**
     * Shared by all instances. It stays null until loadLines runs, and paint skips it while null.
     */
    private static String[] lines;

    @Override
    public final void paint(final q g) {
        BackgroundDrawer.draw(g);
        if (LoadingScreen.lines != null) {
            for (int i = 0; i < LoadingScreen.lines.length; ++i) {
                // The wrapped lines are centred 20 pixels apart, starting at y=30.
                FontSet.normalFont.drawText(g, lines[i], GameCanvas.wdith / 2, i * 20 + 30, 2);
            }
        }
        super.paint(g);
    }

    @Override
    public final void layout() {
    }

    public final void loadLines() {
        // A wrap width of wdith-30 leaves 15 pixels on each side of the centred text.
        LoadingScreen.lines = FontSet.normalFont.wrapText(LoadingScreen.statusText, GameCanvas.wdith - 30);
        this.leftItem = new MenuItem(Strings.primaryText(), new DelegateAction());
        this.centerItem = new MenuItem("Tải game", new OpenUrlAction());
    }
}
