package app.widgets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Anything Renderer.drawComponents can draw into the open batch.
 */
public interface Drawable {
    void draw(SpriteBatch batch);
}
