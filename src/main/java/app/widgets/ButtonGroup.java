/*
 * A collapsible row of numbered buttons behind a header button. A touch-up on the header toggles
 * the row, and while the row is open a touch-up on a row button presses it, firing the shared
 * callback with that button's index. The overridden methods act on the header and row buttons, not
 * on the group's own inherited Button state.
 */
package app.widgets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.render.Renderer;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup extends Button {
    private final Button header;
    private final List<Button> buttons;
    private boolean expanded;

    public ButtonGroup(float x, float y, int width, int height, int count, String headerImage, ButtonListener callback) {
        header = new Button(x, y, width, height, headerImage);
        buttons = new ArrayList<>();

        width -= 10;
        // Row buttons are 10 narrower than given and centred edge to edge: an 800-wide canvas,
        // width 110 and count 5 give width 100 and x 150, 250, 350, 450 and 550, all at y 50.
        int startX = (Renderer.getScaledWidth() - width * count) / 2;

        for (int i = 0; i < count; i++) {
            Button btn = new Button(i * width + startX, 50, width, height - 10, "/pb" + (i + 1) + ".png");
            btn.setId(i);
            btn.setLabel("" + (i + 1));
            btn.setCallback(callback);
            buttons.add(btn);
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        header.draw(batch);

        if (expanded) {
            for (Button button : buttons) {
                button.draw(batch);
            }
        }
    }

    @Override
    public void dragTo(int x, int y) {
        if (expanded) return;
        header.dragTo(x, y);
    }

    @Override
    public void enable() {
        header.enable();
        for (Button button : buttons) {
            button.enable();
        }
    }

    @Override
    public void disable() {
        header.disable();
        for (Button button : buttons) {
            button.disable();
        }
    }

    @Override
    public boolean getEnabled() {
        return header.getEnabled();
    }

    @Override
    public void touchUp(int x, int y) {
        if (header.contains(x, y)) {
            // Toggling comes first, so the touch-up that opens the group is also tested against
            // the row.
            expanded = !expanded;
        }
        if (expanded) {
            for (Button button : buttons) {
                if (button.contains(x, y)) {
                    button.press();
                }
            }
        }
    }

    public boolean containsTouch(int x, int y) {
        boolean containsAny = false;

        if (expanded) {
            for (Button button : buttons) {
                if (button.contains(x, y)) {
                    containsAny = true;
                }
            }
        }
        // True for a header hit, or for a row-button hit only while the row is open.
        return header.contains(x, y) ? true : containsAny;
    }
}
