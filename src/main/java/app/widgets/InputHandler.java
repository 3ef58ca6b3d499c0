/*
 * Input processor and drawable for the keypad built by ButtonLayout. Each pointer index has a slot
 * in activeButtons. touchDown in the keypad area below the game presses the hit button and records
 * it there. touchUp or touchCancelled on that pointer then releases exactly that button, wherever
 * the finger ended. Key, scroll, move and drag events return false, leaving them to other
 * processors.
 */
package app.widgets;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.input.GameInputHandler;
import app.render.Renderer;

public class InputHandler implements Drawable, InputProcessor {
    private static InputHandler instance;
    private final String[] keyLabels = {"F1", "Top", "CHAT", "F2", "Left", "Down", "Right", "OK"};
    private final Button[] activeButtons = new Button[20];
    private final ButtonLayout layout;
    public int rowHeight;

    public InputHandler() {
        // Set before ButtonLayout is built. With the overlay on, Renderer.getAdjustedHeight during
        // layout already sees this instance, but rowHeight is still 0, so it measures the full
        // height.
        instance = this;
        this.layout = new ButtonLayout();
        this.rowHeight = layout.getRowHeight();
    }

    public static InputHandler getInstance() {
        return instance;
    }

    private boolean releaseButton(int index, int x, int y) {
        if (index < 0 || index >= activeButtons.length) return false;

        Button button = activeButtons[index];
        if (button == null) return false;

        // The slot is cleared before touchUp, so the release fires once per press.
        activeButtons[index] = null;
        button.touchUp(x, y);
        return true;
    }

    @Override
    public void draw(SpriteBatch batch) {
        for (Button button : layout.getButtons()) {
            button.draw(batch);
        }
    }

    public boolean isOutsideScreen(int x, int y) {
        return y > Renderer.getAdjustedHeight();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button) {
        return releaseButton(pointer, GameInputHandler.toCanvasX(x), GameInputHandler.toCanvasY(y));
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // The keypad is laid out in canvas units.
        x = GameInputHandler.toCanvasX(x);
        y = GameInputHandler.toCanvasY(y);
        if (isOutsideScreen(x, y) && pointer >= 0 && pointer < activeButtons.length) {
            // A slot still holding a button, from a down with no up, is released first.
            releaseButton(pointer, x, y);
            for (Button b : layout.getButtons()) {
                if (b.contains(x, y)) {
                    b.touchDown(x, y);
                    activeButtons[pointer] = b;
                    break;
                }
            }
            // Any in-range touch in the keypad area is consumed, even one between buttons.
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return releaseButton(pointer, GameInputHandler.toCanvasX(x), GameInputHandler.toCanvasY(y));
    }
}
