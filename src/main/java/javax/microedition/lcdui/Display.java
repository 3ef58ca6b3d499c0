package javax.microedition.lcdui;

import app.input.InputManager;
import app.main.GameScreen;
import javax.microedition.midlet.MidletHost;
import myIndex.ScreenMetrics;

public class Display {

    private final MidletHost midlet;
    private Screen2 currentScreen = null;
    private Screen2 previousScreen = null;
    /**
     * The volatile field makes a fully built instance visible to threads that skip the lock.
     */
    public  static volatile Display instance;
    public static final Object instanceLock = new Object();



    public static int getDisplayHeight() {
        return ScreenMetrics.getHeight();
    }

    static int getNoKeyAction(int keyCode) {
        return -1;
    }

    public static int getDisplayWidth() {
        return ScreenMetrics.getWidth();
    }

    private Display(MidletHost midlet) {
        this.midlet = midlet;
    }

    /**
     * Only the first call's midlet is kept. Later arguments are ignored.
     */
    public static Display getInstance(MidletHost midlet) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new Display(midlet);
                }
            }
        }
        return instance;
    }

    /**
     * Two pairs share a result: -38 and -1 both give 1, and -5 and 10 both give 8.
     */
    static int mapKeyCode(int key) {
        // Maps a raw key code to an action code, -1 when unmapped
        switch (key) {
            case -39:
                return 4;
            case -38:
                return 1;
            case -5:
            case 10:
                return 8;
            case -4:
                return 3;
            case -3:
                return 2;
            case -1:
                return 1;
            default:
                return -1;
        }
    }

    public Screen2 getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentTextBox(TextBox textBox) {

    }

    /**
     * A null screen is ignored and the current one stays. The old screen is closed even when an
     * Alert is shown over it, and previousScreen then holds that closed screen.
     */
    public void setCurrentScreen(Screen2 screen) {
        if (screen == null) {
            // Thay vì throw exception
            return;
        }

        // Đóng screen cũ
        if (currentScreen != null) {
            currentScreen.close();
        }

        boolean isAlert = (screen instanceof Alert);

        if (!isAlert) {
            // Đặt input processor cho screen mới
            InputManager.setStage(screen.stage);
            InputManager.updateStage(1.0F);
            GameScreen.overlayEnabled = false;
        } else {
            // Alerts add their stage as another processor instead of replacing the active stage.
            // The overlay flag is then recomputed below rather than cleared.
            InputManager.addProcessor(screen.stage);
        }
        previousScreen = currentScreen;
        currentScreen = screen;

        if (isAlert) {
            InputManager.setupInput();
            GameScreen.updateOverlayFlag();

        }
    }

}
