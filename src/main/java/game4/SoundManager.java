/*
 * Loads three WAV clips once and plays one by index at the current volume. load must run first;
 * play does nothing before it, or while volume is 0, and every exception in either method is
 * swallowed.
 */
package game4;

import Q.a;
import Q.d;
import Q.g;

import java.io.InputStream;

public final class SoundManager
{
	private static g[] clips;
	private static boolean loaded;
	private static int volume;
	private static int currentSound = 255;
	private static SoundManager instance;

	public static void load()
	{
		// A second call returns here, so clips load only once.
		if (instance != null)
			return;
		clips = new g[3];
		InputStream input = null;
		try
		{
			input = ResourceLoader2.open("/fire.wav");
			clips[0] = d.a(input, "audio/x-wav");
			clips[0].b();
			input.close();
			input = ResourceLoader2.open("/shoot.wav");
			clips[1] = d.a(input, "audio/x-wav");
			clips[1].b();
			input.close();
			input = ResourceLoader2.open("/item.wav");
			clips[2] = d.a(input, "audio/x-wav");
			clips[2].b();
			input.close();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			// If a clip fails, later slots stay null and play skips them, yet loaded still becomes
			// true.
			if (input != null)
				try
				{
					input.close();
				}
				catch (Exception ex)
				{
				}
		}
		instance = new SoundManager();
		loaded = true;
	}

	public static void play(int index)
	{
		// Recorded even when nothing plays; an index outside 0 to 2 throws inside the try and is
		// ignored.
		currentSound = index;
		if (loaded && volume != 0)
			try
			{
				g clip = clips == null ? null : clips[index];
				if (clip == null)
					return;
				// For example, volume 3 gives a level of 60.
				a control = clip.c("VolumeControl");
				// volume steps are scaled to the 0-100 level range
				if (control instanceof R.a)
					((R.a) control).a(volume * 20);
				clip.d(0L);
				clip.a();
			}
			catch (Exception ex)
			{
			}
	}

	public static void setVolume(int newVolume)
	{
		volume = newVolume;
	}

}
