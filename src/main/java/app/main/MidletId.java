/*
 * Lists the game MIDlets. GameScreen uses each ordinal as the registry index and menu position.
 * Each entry builds its MIDlet by reflection through the class's no-argument constructor, and
 * reads its Canvas from the class's public static gameCanvas field.
 */
package app.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

enum MidletId
{
	GAME_0(game0.TerrainMidlet.class);

	private final Class midletClass;

	private MidletId(Class cls)
	{
		midletClass = cls;
	}

	public MIDlet createMidlet()
	{
		try
		{
			return (MIDlet) midletClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception error)
		{
			// Any reflection failure becomes an unchecked exception naming the class.
			throw new RuntimeException("Failed to create midlet: " + midletClass.getSimpleName(), error);
		}
	}

	public Canvas createCanvas()
	{
		try
		{
			// Passing null works only because the field is static. On failure this returns null,
			// which callers pass on to setCurrent.
			return (Canvas) midletClass.getField("gameCanvas").get(null);
		}
		catch (Exception error)
		{
			System.err.println("Failed to get canvas for " + midletClass.getSimpleName() + ": " + error.getMessage());
			return null;
		}
	}
}
