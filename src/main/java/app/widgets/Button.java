/*
 * A rectangular widget drawn into a SpriteBatch as a background texture, with an optional image
 * stretched to its size, an optional rotated sprite and an optional text label. touchDown marks it
 * pressed and fires the listener with its id; touchUp clears the press and runs the release
 * action. The constructors yield different states. The size-only one makes a white background and
 * a yellow pressed background, the image one loads a picture but no background, and the
 * five-argument one adds a black background to the picture.
 */
package app.widgets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import app.platform.StorageConfig;
import app.render.Renderer;
import app.render.Resources;

import tuat.GdxBatch;

public class Button implements Drawable {
    /**
     * Read once at class init: if Resources.load() has not run by then, this stays null and labels
     * are never drawn.
     */
    public static BitmapFont font = Resources.getInstance().getScaledFont();
    private Texture normalTexture;
    private Texture pressedTexture;

    private float x, y, width, height;
    /**
     * Starts false; only dragTo acts on it here.
     */
    private boolean enabled = false;
    private Sprite icon;
    private String label;
    private boolean visible = true;
    private int id;
    protected boolean pressed;
    private boolean selected = false;

    private ButtonListener listener;
    private Texture iconTexture;
    private ShapeRenderer shapes;
	private Runnable releaseAction;

    public Button() {
    }

    public Button(float x, float y, int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(1, 1, 1, 1); // White
        pixmap.fillRectangle(0, 0, width, height); // Draw rectangle
        // Managed texture data keeps the pixmap so the texture can be rebuilt after the GL context
        // is lost.
        normalTexture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        Pixmap pressedPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pressedPixmap.setColor(1, 1, 0, 1); // Yellow
        pressedPixmap.fillRectangle(0, 0, width, height); // Draw rectangle
        pressedTexture = new Texture(new PixmapTextureData(pressedPixmap, null, false, false, true));
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Button(float x, float y, int width, int height, String string) {
        // Runs the image constructor first, then replaces the image's size with the given one and
        // adds a black background. There is no pressed texture, so a pressed button keeps looking
        // the same.
        this(x, y,string);
        this.width = width;
        this.height = height;

        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.fill();
        normalTexture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
    }

    public Button(float x, float y, String iconName) {
        this.x = x;
        this.y = y;
        // With a null name, width and height stay 0 until setSize.
        if (iconName != null) {
            iconTexture = new Texture(Resources.getFileHandle(StorageConfig.resourcePath + iconName));
            width = iconTexture.getWidth();
            height = iconTexture.getHeight();
        }
        this.shapes = new ShapeRenderer();
    }

    @Override
    public void draw(SpriteBatch batch) {
        if (pressed && pressedTexture != null)
            batch.draw(pressedTexture, x, y, width, height);
        else
            batch.draw(normalTexture, x, y, width, height);
        if (iconTexture != null)
            // Flipped: the camera is y-down (Renderer.applyCamera), the texture's rows run upwards.
            batch.draw(iconTexture, x, y, width, height, 0, 0, iconTexture.getWidth(), iconTexture.getHeight(), false, true);
        if (icon != null) {
            // setPosition places the sprite's corner, not its middle, on the button centre;
            // ButtonLayout rotates it about its own centre.
            icon.setPosition(x+width/2, y+height/2);
            icon.draw(batch);
        }
        if (label != null && font != null) {
            int baseX;
            int textX;
            // Only textX reaches drawString, as the x coordinate. Example: x 100, width 80 gives
            // 140 for arrows, 130 for short labels, and 117 for labels longer than 5 characters.
            if ("<".equals(label) || ">".equals(label) || "^".equals(label) || "v".equals(label)) {
                baseX = (int)(x + width / 2);
                textX = baseX;
            } else if ("LUC MAX".equals(label)) {
                baseX = (int)(x + width / 2) - 30;
                textX = baseX;
            } else if ("OK".equals(label)) {
                baseX = (int)(x + width / 2) - 15;
                textX = baseX;
            } else {
                baseX = (int) (x + width / 2);
                textX = baseX - 10;
                if (label.length() > 5) {
                    baseX = baseX - 23;
                    textX = baseX;
                }
            }
            // The batch is closed around drawString, which draws through the shared Graphics after
            // applyCamera. It is then reopened so later draws in the same pass find it open.
            GdxBatch.end(batch);
            Renderer.applyCamera().drawString(label, textX, (int)(y + height / 2), 0);
            GdxBatch.begin(batch);
        }
    }

    public void setListener(ButtonListener callback) {
        this.listener = callback;
    }

    public void dragTo(int x, int y) {
        if (enabled) {
            // The point must lie inside the canvas, and the button is then centred on it: a button
            // 80 wide and 40 high dragged to (200, 300) gets x 160, y 280.
            if (x >= 0 && y >= 0 && x <= Renderer.getScaledWidth() && y <= Renderer.getAdjustedHeight()) {
                this.x = x - width / 2;
                this.y = y - height / 2;
            }
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean contains(float px, float py) {
        // Edges count as inside.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    public void press() {
        pressed = true;
        if (listener != null) {
            // id is 0 unless setId was called.
            listener.onPress(id);
        }
    }

    /**
     * Sets the same field as setListener.
     */
    public void setCallback(ButtonListener callback) {
        this.listener = callback;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setIcon(Sprite icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

	public void setReleaseAction(Runnable releaseAction) {
		this.releaseAction = releaseAction;
	}

	public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

	public void touchDown(int x, int y) {
		// press() already sets pressed and fires the listener; the release action waits for
		// touchUp.
		press();
		pressed = true;
	}

	public void touchUp(int x, int y) {
		// Runs whatever the position, so a finger slid off the button still releases it.
		pressed = false;
		if (releaseAction != null) releaseAction.run();
	}
}
