/*
 * Singleton that keeps track of the Displayable being shown and rewires input whenever it changes.
 * The one instance is created lazily under instanceLock. setCurrentScreen closes the outgoing
 * screen and routes input by the incoming screen's type. An ordinary screen's stage goes to
 * InputManager.setStage and the overlay is switched off. An Alert's stage is added as an extra
 * processor. Alerts and Canvases then get the input chain rebuilt and the overlay flag recomputed.
 * Display size comes from Renderer.
 */
package javax.microedition.lcdui;

import app.input.InputManager;
import app.main.GameScreen;
import app.render.Renderer;
import javax.microedition.midlet.MIDlet;

public class Display {

    private final MIDlet midlet;
    private Displayable currentScreen = null;
    private Displayable previousScreen = null;
    /**
     * volatile, so the unlocked first read in getInstance never sees a partly built Display.
     */
    public  static volatile Display instance;
    public static final Object instanceLock = new Object();
    /**
     * Guards the main-thread task queue (app.tasks.TaskQueue).
     */
    public static final Object taskQueueLock = new Object();



    public static int getDisplayHeight() {
        return Renderer.getAdjustedHeight();
    }

    static int getNoKeyAction(int keyCode) {
        return -1;
    }

    public static int getDisplayWidth() {
        return Renderer.getScaledWidth();
    }

    private Display(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Only the first call's midlet is used; every later call returns the existing instance and
     * ignores its argument.
     */
    public static Display getInstance(MIDlet midlet) {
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
     * Several codes share an action: -5 and 10 both give 8, -38 and -1 both give 1, and any other
     * code gives -1.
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

    public Displayable getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentTextBox(TextBox textBox) {

    }

    public void setCurrentScreen(Displayable screen) {
        // A null screen leaves the current screen, previousScreen and input wiring untouched.
        if (screen == null) {
            // Thay vì throw exception
            return;
        }

        // Đóng screen cũ
        if (currentScreen != null) {
            currentScreen.close();
        }

        boolean isAlert = (screen instanceof Alert);
        // A Canvas takes keys and touches through GameInputHandler, so the input chain and the
        // overlay flag are rebuilt below rather than handed to its stage.
        boolean isCanvas = (screen instanceof Canvas);

        if (!isAlert && !isCanvas) {
            // Đặt input processor cho screen mới
            InputManager.setStage(screen.stage);
            InputManager.updateStage(1.0F);
            GameScreen.overlayEnabled = false;
        } else if (isAlert) {
            // The Alert's stage is added on top of the existing processors rather than replacing
            // them.
            InputManager.addProcessor(screen.stage);
        }
        previousScreen = currentScreen;
        currentScreen = screen;

        // Runs after currentScreen is reassigned, so the rebuilt input and overlay flag follow the
        // new screen.
        if (isAlert || isCanvas) {
            InputManager.setupInput();
            GameScreen.updateOverlayFlag();

        }
    }

    // MIDP names

    public static Display getDisplay(MIDlet midlet) {
        return getInstance(midlet);
    }

    public void setCurrent(Displayable screen) {
        setCurrentScreen(screen);
    }

    public Displayable getCurrent() {
        return currentScreen;
    }

}
