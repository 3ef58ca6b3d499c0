/*
 * Builds the eight-button on-screen keypad in two rows of four along the bottom of the canvas.
 * Seven buttons forward press and release to InputManager.gameInput as fixed key codes; the third
 * instead opens a game screen. Buttons with a blank label show a rotated arrow cut from the top
 * half of ar2.png.
 */
package app.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.input.InputManager;
import app.main.GameScreen;
import app.platform.StorageConfig;
import app.render.Renderer;
import app.render.Resources;

import java.util.ArrayList;

public class ButtonLayout {
    private ArrayList<Button> buttons = new ArrayList<>();
    private int rowHeight;
    private float buttonGap = 0.5f;
    /**
     * Read by button index. Only indices 1, 4, 5 and 6 have blank labels, so only 450, 0, -90 and
     * 180 are used, in degrees.
     */
    int[] rotations = new int[]{0, 450, 0, 0, 0, -90, 180, 315, 180, 0, 0};

    public ButtonLayout() {
        // Parallel to labels by index; key 0 at index 2 is never sent, as that button launches the
        // screen.
        byte[] keys = {-6, -1, 0, -7, -3, -2, -4, -5};
        String[] labels = {"F1", "", "LUC MAX", "F2", "", "", "", "OK"};
        // Example: an 800 by 1200 canvas gives buttons 200 wide and 192 high, rowHeight 400,
        // startX -1 and x -1, 199.5, 400 and 600.5. The rows start at y 16 and 208.5 and move down
        // by 800 to 816 and 1008.5.
        int buttonWidth = Renderer.getScaledWidth() / 4;
        int buttonHeight = Renderer.getAdjustedHeight() / 6;
        rowHeight = buttonHeight << 1;
        buttonHeight = buttonHeight - 8;
        for (int i = 0; i < 8; i++) {
            float startX = (Renderer.getScaledWidth() - 4 * (buttonGap + buttonWidth)) / 2;
            float x = startX + (i % 4) * (buttonWidth + buttonGap);
            float y = 16 + (i / 4) * (buttonHeight + buttonGap);

            Texture iconTexture = new Texture(Resources.getFileHandle(StorageConfig.resourcePath + "ar2.png"));
            int iconWidth = iconTexture.getWidth();
            int iconHeight = iconTexture.getHeight();
            TextureRegion region = new TextureRegion(iconTexture, 0, 0, iconWidth, iconHeight / 2);
            Button btn = new Button(x, y, buttonWidth, buttonHeight);
            btn.setSize(buttonWidth, buttonHeight);
            btn.setPosition(x, y);
            btn.setLabel(labels[i]);
            if (labels[i].isEmpty()) {
                Sprite sprite = new Sprite(region);
                sprite.setOrigin(sprite.getWidth() / 2.0f, sprite.getHeight() / 2.0f);
                sprite.setRotation(rotations[i]);
                btn.setIcon(sprite);
            }
            if (i != 2) {
                // Copied to an effectively final local for the lambdas; the listener's index
                // argument is ignored.
                int buttonIndex = i;
                btn.setListener((index) -> ButtonLayout.pressKey(keys, buttonIndex, index));
                btn.setReleaseAction(() -> releaseKey(keys, buttonIndex));
            } else {
                // No release action, since this button sends no key.
                btn.setListener((index) -> launchGameSafely(index));
            }
            buttons.add(btn);
        }
        for (Button b : buttons) {
            // Moves both rows into the band of height rowHeight at the bottom of the canvas.
            b.setPosition(b.getX(), b.getY() + Renderer.getAdjustedHeight() - rowHeight);
        }
    }

    private void launchGame(int currentMidlet) {
        System.out.println("Creating LucMax for game " + currentMidlet);
        // currentMidlet 0 (game0, the one hosted game) picks its screen. Any other value throws.
        switch (currentMidlet) {
            case 0:
                new game0.MaxPowerScreen().show();
                break;
            default:
                throw new IllegalArgumentException("Invalid game index for LucMax: " + currentMidlet);
        }
        System.out.println("LucMax handled successfully for game " + currentMidlet);
    }

    private static void pressKey(byte[] keys, int i, int index) {
        // Sends the button's key code, widened from byte.
        InputManager.gameInput.keyPressed(keys[i]);
    }

    private static void releaseKey(byte[] keys, int i) {
        InputManager.gameInput.keyReleased(keys[i]);
    }

    private void launchGameSafely(int index) {
        // The game comes from GameScreen.currentMidlet, not from index. Any failure, an invalid
        // index included, falls back to game0's screen.
        int currentMidlet = GameScreen.currentMidlet;
        try {
            launchGame(currentMidlet);
        } catch (Exception e) {
            System.err.println("Failed to create LucMax for game " + currentMidlet + ": " + e.getMessage());
            new game0.MaxPowerScreen().show();
        }
    }

    public ArrayList<Button> getButtons() {
        return buttons;
    }

    public int getRowHeight() {
        return rowHeight;
    }

}
