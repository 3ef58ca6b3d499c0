/*
 * Holds the shared drawing state (camera, SpriteBatch, ShapeRenderer and a MIDP Graphics over
 * both) in static fields that initGraphics must set before any other method runs. The camera is
 * y-down and zoomed by uiScale. Widgets and games therefore draw in scaled canvas units, and the
 * canvas height leaves out the top safe inset and, with the overlay on, the keypad row.
 * drawComponents draws widgets inside one batch begin/end pair.
 */
package app.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import app.main.GameScreen;
import app.widgets.Drawable;
import app.widgets.InputHandler;

import tuat.GdxBatch;

public class Renderer {
	public static SpriteBatch batch;
	public static ShapeRenderer shapeRenderer;
	public static Graphics screen;
	public static OrthographicCamera camera;
	public static float uiScale = 0.8f;

	public static void clearScreen() {
		Gdx.gl.glClearColor(100f / 255f, 207f / 255f, 253f / 255f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	public static void initGraphics() {
		camera = new OrthographicCamera();
		camera.setToOrtho(true, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.zoom = uiScale;
		// Example: a 1000 by 2000 screen with a 50 pixel inset shows x 0 to 800 and y -40 to 1560.
		// Canvas y 0 then sits just below the inset, and the bottom edge matches
		// getAdjustedHeight.
		camera.position.set(Gdx.graphics.getWidth()*uiScale / 2, Gdx.graphics.getHeight()*uiScale / 2 - getSafeInsetTop()*uiScale, 0);
		camera.update();
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		screen = new Graphics(batch,shapeRenderer);
	}

	public static void drawComponents(Drawable... drawables) {
		GdxBatch.begin(batch);
		for (Drawable drawable : drawables) {
			if (drawable != null)
				drawable.draw(batch);
		}
		GdxBatch.end(batch);
	}

	public static Displayable getCurrentDialog() {
		Display display = GameScreen.instance.getDisplay();
		// Returns null while GameScreen has no Display.
		if (display == null)
			return null;
		return display.getCurrent();
	}

	/**
	 * Call after any camera change. Both the batch and shape renderer get the same matrix. The
	 * shared Graphics is handed out as MIDP hands it to paint: no translation, clip over the
	 * whole surface, black.
	 */
	public static Graphics applyCamera() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);
		screen.reset(getScaledWidth(), getAdjustedHeight());
		return screen;
	}
	
	public static int getAdjustedHeight() {
		int height = (int)((Gdx.graphics.getHeight() - getSafeInsetTop()) * uiScale);
		// With the overlay on, the keypad's rowHeight is taken off, so the game area ends where
		// the keypad starts.
		return GameScreen.overlayEnabled && InputHandler.getInstance() != null ? height - InputHandler.getInstance().rowHeight : height;
	}
	
	public static int getSafeInsetTop() {
		return Gdx.graphics.getSafeInsetTop();
	}

	public static int getScaledWidth() {
		return (int)(Gdx.graphics.getWidth() * uiScale);
	}
}
