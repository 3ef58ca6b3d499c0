package app.main;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * The desktop start: a landscape window whose libGDX Game shows the GameScreen that hosts the
 * MIDlets. Run it from the project root, where assets/ lies. The setting "game0.portrait" (system
 * property, else the environment variable GAME0_PORTRAIT) set to true opens a portrait window
 * instead, where GameScreen adds the on-screen overlay and keys.
 */
public class DesktopLauncher
{
	public static Lwjgl3ApplicationConfiguration configuration()
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("game0");
		String portrait = System.getProperty("game0.portrait");
		if (portrait == null || portrait.length() == 0)
		{
			portrait = System.getenv("GAME0_PORTRAIT");
		}
		if ("true".equals(portrait))
		{
			config.setWindowedMode(480, 800);
		}
		else
		{
			config.setWindowedMode(800, 480);
		}
		config.setForegroundFPS(60);
		config.useVsync(true);
		return config;
	}

	public static Game game()
	{
		return new Game()
		{
			@Override
			public void create()
			{
				setScreen(new GameScreen());
			}

			@Override
			public void dispose()
			{
				// Game.dispose only hides the screen: GameScreen.dispose ends the program, whose
				// MIDlet threads would keep it running once the window is closed.
				super.dispose();
				getScreen().dispose();
			}
		};
	}

	public static void main(String[] args)
	{
		new Lwjgl3Application(game(), configuration());
	}
}
