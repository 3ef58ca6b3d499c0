package game2;

import javax.microedition.lcdui.q;

public final class MessageScreen
        extends GameScreen {
    public static MessageScreen instance;
    public static String title;
    public static String pendingText;
    private static String[] lines;

    public MessageScreen() {
    }

    @Override
    public final void paint(q graphics) {
        Background.paint(graphics);
        if (lines != null) {
            for (int line = 0; line < lines.length; ++line) {
                Fonts.textFont.drawString(graphics, lines[line], GameCanvas.wdith / 2, line * 20 + 30, 2);
            }
        }
        super.paint(graphics);
    }

    @Override
    public final void layout() {
    }

    /**
     * pendingText must be set before this call. The lines are static, so every instance paints the
     * text that was opened last.
     */
    public final void open() {
        lines = Fonts.textFont.splitLines(pendingText, GameCanvas.wdith - 30);
        rightCommand = new MenuItem(Strings.closeLabel(), new ToggleAction());
        centerCommand = new MenuItem("Tải game", new OpenUrlAction());
    }
}
