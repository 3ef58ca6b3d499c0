package game0;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every full screen. GameCanvas holds the current one in cScreen and, each game tick,
 * calls tick() (animation, always), update() (input, only while no dialog is open), paint(g) and,
 * for each key press, onKeyPressed(key). The base keeps the three soft-key commands (left,
 * centre, right), draws them on the command bar and runs them from the soft keys, the fire key
 * or a tap on the bar.
 */
public abstract class BaseScreen {
    /** Height of a text row or an input box. */
    public static int lineHeight = 20;
    /** Height of the soft-key command bar at the bottom (35 on touch screens). */
    public static int barHeight = 30;

    /** Soft-key commands; null hides the slot. */
    public MenuItem2 leftCommand;
    public MenuItem2 centerCommand;
    public MenuItem2 rightCommand;
    /** The screen this one was opened from. */
    public BaseScreen parent;

    // ------------------------------------------------------------------ life cycle

    /** Makes this screen the current one. */
    public void show() {
        GameCanvas.cScreen = this;
        resetKeys();
    }

    /** Opens this screen on top of previous, which becomes its parent. */
    public void show(BaseScreen previous) {
        if (previous != this) {
            this.parent = previous;
        }
        GameCanvas.cScreen = this;
        resetKeys();
    }

    /** True while this is the current screen. */
    public boolean isActive() {
        return GameCanvas.cScreen == this;
    }

    /** Returns to the screen this one was opened from. */
    public static void goBack() {
        BaseScreen current = GameCanvas.cScreen;
        if (current != null && current.parent != null && current.parent != current) {
            current.parent.show();
        }
    }

    // ------------------------------------------------------------------ per tick

    /** Animation step, run every tick. */
    public void tick() {
        this.animateScroll();
    }

    /** Per-screen scroll easing, stepped from tick(). */
    public void animateScroll() {
    }

    /** Input step, run every tick while no dialog is open: the soft-key commands. */
    public void update() {
        if (GameCanvas.inputKey[12] || softKeyTapped((byte) 0)) {
            GameCanvas.inputKey[12] = false;
            run(this.leftCommand);
        } else if (GameCanvas.inputKey[5] || softKeyTapped((byte) 2)) {
            GameCanvas.inputKey[5] = false;
            run(this.centerCommand);
        } else if (GameCanvas.inputKey[13] || softKeyTapped((byte) 1)) {
            GameCanvas.inputKey[13] = false;
            run(this.rightCommand);
        }
    }

    /** A key code as the canvas received it (typed characters included). */
    public void onKeyPressed(int key) {
    }

    /** Draws the command bar; screens draw their content first and then call super.paint. */
    public void paint(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.hasMenus()) {
            drawCommandBar(g);
        }
        if (GameCanvas.inputSystem != null || GameCanvas.scrollList.active) {
            return; // an open dialog or popup list draws its own soft-key labels
        }
        int y = GameCanvas.screenHeight - Fonts.defaultFont.getHeight() - (GameCanvas.isTouch ? 10 : 3);
        if (this.leftCommand != null) {
            Fonts.defaultFont.drawString(g, this.leftCommand.label, 5, y, Fonts.LEFT);
        }
        if (this.centerCommand != null) {
            Fonts.defaultFont.drawString(g, this.centerCommand.label, GameCanvas.halfWidth, y, Fonts.CENTER);
        }
        if (this.rightCommand != null) {
            Fonts.defaultFont.drawString(g, this.rightCommand.label, GameCanvas.screenWidth - 5, y, Fonts.RIGHT);
        }
    }

    /** True when any soft-key command is set. */
    public boolean hasMenus() {
        return this.leftCommand != null || this.centerCommand != null || this.rightCommand != null;
    }

    private static void run(MenuItem2 command) {
        if (command != null && command.action != null) {
            command.action.run();
        }
    }

    // ------------------------------------------------------------------ input helpers

    /**
     * True on the tick a tap is released on soft-key area `area` of the command bar: 0 left, 1 right,
     * 2 centre (each a third of the screen width).
     */
    public static boolean softKeyTapped(byte area) {
        if (!GameCanvas.isTouch || !GameCanvas.onClick) {
            return false;
        }
        int third = GameCanvas.screenWidth / 3;
        int x = area == 0 ? 0 : area == 1 ? GameCanvas.screenWidth - third : third;
        if (GameCanvas.checkClick(x, GameCanvas.screenHeight - barHeight, third, barHeight)) {
            // One tap runs one command.
            GameCanvas.onClick = false;
            return true;
        }
        return false;
    }

    /**
     * Ends the tick's key presses. A key whose press ends here no longer counts as held (in
     * GameCanvas.keysHeld), so the press that confirms a list or grid entry does not go on to
     * fire or walk; it is held again only when pressed again.
     */
    public static void clearInput() {
        for (int i = 0; i < GameCanvas.inputKey.length; ++i) {
            if (GameCanvas.inputKey[i]) {
                GameCanvas.keysHeld[i] = false;
            }
            GameCanvas.inputKey[i] = false;
        }
    }

    /** Ends the tick's tap once the screen has seen it. */
    public static void clearTouch() {
        GameCanvas.onClick = false;
    }

    /** Forgets all pressed keys and a pending tap. */
    public static void resetKeys() {
        for (int i = 0; i < GameCanvas.inputKey.length; ++i) {
            GameCanvas.inputKey[i] = false;
            GameCanvas.keysHeld[i] = false;
        }
        GameCanvas.onClick = false;
        GameCanvas.onTouch = false;
    }

    // ------------------------------------------------------------------ drawing helpers

    /** The strip behind the soft-key labels at the bottom of the screen. */
    public static void drawCommandBar(Graphics g) {
        g.setColor(0x1F3A5F);
        g.fillRect(0, GameCanvas.screenHeight - barHeight, GameCanvas.screenWidth, barHeight);
        g.setColor(0xD9E1F1);
        g.drawLine(0, GameCanvas.screenHeight - barHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - barHeight);
    }

    /** The box behind the first-run setup prompts, centred on the screen. */
    public static void drawHeader(Graphics g) {
        drawFrame(GameCanvas.halfWidth - 80, GameCanvas.halfHeight - 50, 160, 62, g);
    }

    /** A red badge in the top right corner: there is something new to look at. */
    public static void drawNotice(Graphics g) {
        int x = GameCanvas.screenWidth - 22;
        int y = 4;
        g.setColor(0xD02020);
        g.fillArc(x, y, 16, 16, 0, 360);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 7, y + 3, 2, 7);
        g.fillRect(x + 7, y + 12, 2, 2);
    }

    /**
     * A framed box: light border, dark fill (the fonts are light). It sets the clip to the whole
     * screen, for the box and what is drawn in it: a screen's paint may have left a clip set.
     */
    public static void drawFrame(int x, int y, int w, int h, Graphics g) {
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xD9E1F1);
        g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(0x1F3A5F);
        g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 8, 8);
    }

    /**
     * A panel across the screen, x pixels in from both sides, from y down h pixels, with the
     * title centred in a bar at its top.
     */
    public static void drawPanel(Graphics g, int y, int x, int h, String title) {
        int w = GameCanvas.screenWidth - (x << 1);
        drawFrame(x, y, w, h, g);
        if (title != null && title.length() > 0) {
            g.setColor(0x4772D5);
            g.fillRect(x + 3, y + 3, w - 6, lineHeight + 2);
            Fonts.defaultFont.drawString(g, title, GameCanvas.halfWidth, y + 5, Fonts.CENTER);
        }
    }
}
