/*
 * Hosts the MIDlets as a libGDX Screen. When the screen is shown, initialize publishes the static
 * instance that the input code reads, records the current thread as the main thread, and creates
 * the overlay only for a portrait display. It then registers one MIDlet per MidletId, in ordinal
 * order, and posts the start of the first game to Threading. Last, it builds a menu button whose
 * selection calls switchMidlet. Each frame, renderFrame updates services, paints the current
 * Displayable, runs tasks queued from other threads, then draws the button and the overlay over
 * the game.
 */
package app.main;

import app.core.DisplayHolder;
import app.core.MidletRegistry;
import app.core.Resources;
import app.core.Services;

import app.concurrent.Threading;

import app.ui.MenuButton;
import app.ui.Overlay;

import app.input.InputManager;
import app.platform.KeyCodes;

import app.update.Updater;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;

import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameScreen
	implements Screen
{
	public static GameScreen instance;
	public static int nextMidlet;
	public static boolean overlayEnabled;
	public static String mainThreadName;
	public static final int MENU_BUTTON_SIZE = 50;
	public static Overlay overlay;
	public static int currentMidlet;
	public MIDlet midlet;
	public MenuButton menuButton;
	private boolean surfaceZeroSize = false;
	private FPSLogger fpsLogger = new FPSLogger();
	private boolean menuInitialized = false;

	/**
	 * Runs the task at once on the main thread. On any other thread it queues the task, which then
	 * runs inside renderFrame's Services.MainQueue.update.
	 */
	public static void runOnMainThread(int runCode, Runnable task)
	{
		if (isMainThread())
		{
			task.run();
		}
		else
		{
			Services.MainQueue.post(runCode, task);
		}
	}

	public static void exitGame()
	{
		Gdx.app.exit();
		System.exit(0);
	}

	public static boolean isMainThread()
	{
		// Before initialize records the name, this compares against null and so is false; every
		// task is queued then.
		return Thread.currentThread().getName().equals(mainThreadName);
	}

	private static void handleUncaughtException(Thread thread, Throwable e)
	{
		Gdx.app.error("UncaughtException", "Uncaught exception in thread " + thread.getName(), e);
	}

	private static void startFirstGame()
	{
		MidletRegistry.clear();
		instance.midlet = MidletRegistry.get(0);
		Display.getDisplay(instance.midlet).setCurrent(MidletId.GAME_0.createCanvas());
	}

	public static void updateOverlayFlag()
	{
		// Turns the flag on in portrait but never turns it off.
		if (Display.getDisplayWidth() < Display.getDisplayHeight())
		{
			overlayEnabled = true;
		}
	}

	/**
	 * An index at or past the registry count is ignored. The midlet changes for any registered
	 * index, but the shown canvas changes only when a MidletId has that ordinal.
	 */
	public static void switchMidlet(int index)
	{
		if (index < MidletRegistry.count())
		{
			PrintStream out = System.out;
			out.println("Switching to midlet " + index);
			instance.midlet = MidletRegistry.get(index);
			currentMidlet = index;
			if (index < MidletId.values().length)
			{
				Canvas screen = MidletId.values()[index].createCanvas();
				out.println("Target canvas: " + screen);
				out.println("Current display before switch: " + DisplayHolder.getCurrentScreen());
				Display.getDisplay(instance.midlet).setCurrent(screen);
				out.println("Current display after switch: " + DisplayHolder.getCurrentScreen());
			}
		}
	}

	private void updateServices()
	{
		Updater.update();
	}

	@Override
	public void dispose()
	{
		Gdx.app.exit();
		System.exit(0);
	}

	@Override
	public void hide()
	{
	}

	public void initialize()
	{
		// Set first, because the input handler and the static helpers reach this screen through
		// instance.
		instance = this;
		Thread.setDefaultUncaughtExceptionHandler((thread, error) ->
		{
			handleUncaughtException(thread, error);
		});
		Resources.get().init();
		System.setProperty("microedition.platform", "GDX");
		Threading.configure(1, 10);
		// The thread that calls show becomes the main thread for isMainThread and runOnMainThread.
		mainThreadName = Thread.currentThread().getName();
		KeyCodes.initKeyCodes();
		DisplayHolder.init();
		int width = DisplayHolder.getWidth();
		boolean enabled = width < DisplayHolder.getHeight();
		overlayEnabled = enabled;
		if (enabled)
		{
			overlay = new Overlay();
		}
		InputManager.setupInput();
		// Registry index equals MidletId ordinal, which switchMidlet relies on when it picks a
		// canvas.
		for (int i = 0; i < MidletId.values().length; i++)
		{
			MidletRegistry.register(i, MidletId.values()[i].createMidlet());
		}
		Threading.post(() ->
		{
			startFirstGame();
		});
		menuInitialized = true;
		// Placed at the top right corner. Example: a width of 480 puts the 50-unit button at
		// x=430, y=0.
		menuButton = new MenuButton(DisplayHolder.getWidth() - MENU_BUTTON_SIZE, 0.0F, MENU_BUTTON_SIZE, MENU_BUTTON_SIZE, MidletRegistry.count(), "/menu.png", GameScreen::switchMidlet);
	}

	public Display getDisplay()
	{
		return Display.getDisplay(midlet);
	}

	public boolean isMenuInitialized()
	{
		return menuInitialized;
	}

	@Override
	public void pause()
	{
	}

	public void renderFrame()
	{
		updateServices();
		DisplayHolder.clear();
		Graphics g = DisplayHolder.getGraphics();
		Displayable currentScreen = DisplayHolder.getCurrentScreen();
		// Painting is skipped while resize reports a zero-sized surface. A paint exception is only
		// printed, so the queued tasks and the button still run this frame.
		if (currentScreen != null && !surfaceZeroSize)
		{
			g.setColor(255);
			try
			{
				currentScreen.paint(g);
			}
			catch (Exception error)
			{
				error.printStackTrace();
			}
		}
		try
		{
			// Tasks posted from other threads through runOnMainThread run here, once per frame,
			// before the button and overlay are drawn.
			Services.MainQueue.update();
			if (menuInitialized)
			{
				DisplayHolder.draw(menuButton);
			}
			if (overlayEnabled)
			{
				DisplayHolder.draw(overlay);
			}
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	@Override
	public void render(float delta)
	{
		renderFrame();
	}

	@Override
	public void resize(int width, int height)
	{
		// A zero width or height suspends painting until a nonzero size arrives.
		surfaceZeroSize = (width == 0 || height == 0);
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void show()
	{
		initialize();
	}
}
