/*
 * Sends libGDX input to the MIDP Canvas that DisplayHolder currently shows, except for one touch
 * that starts on GameScreen's menu button, which it tracks by pointer id and feeds to the button
 * instead. Key events reach the Canvas either raw (keyPressed/keyReleased) or, for libGDX
 * keycodes, mapped through KeyCodes.lookupKeyCode. A captured touch presses the button. Movement
 * within the drag radius is ignored, and beyond it the button is dragged if it allows. On release,
 * the button gets a release only for a tap that ends inside it. While a touch is captured, other
 * pointers still go to the Canvas. Each handler returns false when the current screen is not a
 * Canvas.
 */
package app.input;

import app.main.GameScreen;

import app.platform.KeyCodes;

import app.core.DisplayHolder;

import app.render.Renderer;

import com.badlogic.gdx.InputProcessor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public class GameInputHandler
	implements InputProcessor
{
	/**
	 * Compared against the squared distance, so no square root is needed.
	 */
	private static final int DRAG_THRESHOLD_SQ = 100; // 10px radius
	/**
	 * -1 means no touch is captured; otherwise it holds the id of the pointer that pressed the
	 * button.
	 */
	private int activePointer = -1;
	private int downX, downY;
	private boolean dragStarted;

	/**
	 * Clears the capture state and resets the button. It returns whether the gesture had become a
	 * drag, so touchUp can still tell a tap from a drag after the state is gone.
	 */
	private boolean releaseTouch()
	{
		boolean dragged = dragStarted;
		activePointer = -1;
		dragStarted = false;
		if (GameScreen.instance.isMenuInitialized())
		{
			GameScreen.instance.menuButton.reset();
		}
		return dragged;
	}

	/**
	 * Screen pixels to canvas units, the space the menu button is drawn in: the camera shows the
	 * surface scaled by uiScale, starting below the top inset.
	 */
	public static int toCanvasX(int x)
	{
		return (int) (x * Renderer.uiScale);
	}

	public static int toCanvasY(int y)
	{
		// Example: y=148 with a top inset of 48 and uiScale 0.5 gives (148-48)*0.5 = 50.
		return (int) ((y - Renderer.getSafeInsetTop()) * Renderer.uiScale);
	}

	/**
	 * Takes codes already in Canvas form, unlike keyDown, which maps a libGDX keycode first.
	 */
	public boolean keyPressed(int keyCode)
	{
		return forwardKeyPressed(keyCode);
	}

	public boolean keyReleased(int keyCode)
	{
		return forwardKeyReleased(keyCode);
	}

	public boolean forwardKeyPressed(int keyCode)
	{
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doKeyPressed(keyCode);
			return true;
		}
		return false;
	}

	public boolean forwardKeyReleased(int keyCode)
	{
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doKeyReleased(keyCode);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doKeyPressed(KeyCodes.lookupKeyCode(keycode));
			return true;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doKeyReleased(KeyCodes.lookupKeyCode(keycode));
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}

	@Override
	public boolean touchCancelled(int x, int y, int pointer, int button)
	{
		if (pointer == activePointer)
		{
			releaseTouch();
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// A touch is captured only when none is held and it lands inside the button, so a second
		// finger on the button goes to the Canvas. The raw screen point is kept as the origin for
		// the drag threshold.
		if (activePointer == -1 && GameScreen.instance.isMenuInitialized() && GameScreen.instance.menuButton.contains(toCanvasX(x), toCanvasY(y)))
		{
			GameScreen.instance.menuButton.press();
			activePointer = pointer;
			downX = x;
			downY = y;
			dragStarted = false;
			return true;
		}
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doPointerPressed(x, y);
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		if (pointer == activePointer)
		{
			if (!dragStarted)
			{
				int deltaX = x - downX;
				int deltaY = y - downY;
				// Example: moving 6 right and 8 down gives 36+64 = 100, still a tap; 7 and 8 gives
				// 113 and starts the drag.
				if (deltaX * deltaX + deltaY * deltaY <= DRAG_THRESHOLD_SQ)
				{
					return true;
				}
				// Once set, the threshold is not checked again until the touch ends.
				dragStarted = true;
			}
			if (GameScreen.instance.isMenuInitialized() && GameScreen.instance.menuButton.canDrag())
			{
				GameScreen.instance.menuButton.drag(toCanvasX(x), toCanvasY(y));
			}
			return true;
		}
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doPointerDragged(x, y);
			return true;
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		if (pointer == activePointer)
		{
			// releaseTouch has to run in any case to free the pointer. The button's release fires
			// only when there was no drag and the finger is still over the button.
			if (!releaseTouch())
			{
				if (GameScreen.instance.isMenuInitialized() && GameScreen.instance.menuButton.contains(toCanvasX(x), toCanvasY(y)))
				{
					GameScreen.instance.menuButton.release(toCanvasX(x), toCanvasY(y));
				}
			}
			return true;
		}
		Displayable screen = DisplayHolder.getCurrentScreen();
		if (screen instanceof Canvas)
		{
			((Canvas) screen).doPointerReleased(x, y);
			return true;
		}
		return false;
	}
}
