package app.ui;

import app.widgets.InputHandler;

import com.badlogic.gdx.InputProcessor;

/**
 * The on-screen keypad drawn below the game in portrait.
 */
public class Overlay extends InputHandler {
    /**
     * The keypad's input processor, null while no overlay has been made.
     */
    public static InputProcessor getInputProcessor() {
        return InputHandler.getInstance();
    }
}
