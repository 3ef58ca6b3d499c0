/*
 * Loads three WAV sound effects once and plays them by index at the stored volume. init must run,
 * and setVolume must set a non-zero volume, before playSound does anything, since playSound
 * returns at once while nothing is loaded or the volume is 0.
 */
package game;

import app.media.AudioPlayerFactory;
import media.Control;
import app.media.MidiPlayer;
import control.VolumeControl;

import java.io.InputStream;

public final class SoundManager {
  private static SoundManager instance;
  private static boolean loaded;
  private static int volume;
  private static MidiPlayer[] sounds;
  private static int currentSound = 255;

  

  /**
   * Only the first call loads. A failure at any step is swallowed and the remaining slots stay
   * null, yet loaded is still set, so playSound skips those slots.
   */
  public static void init() {
    if (instance == null) {
      sounds = new MidiPlayer[3];

      try {
        InputStream fireStream = ResourceLoader2.open("/fire.wav");
        sounds[0] = AudioPlayerFactory.createPlayer(fireStream, "audio/x-wav");
        sounds[0].stop();
        fireStream.close();

        InputStream shootStream = ResourceLoader2.open("/shoot.wav");
        sounds[1] = AudioPlayerFactory.createPlayer(shootStream, "audio/x-wav");
        sounds[1].stop();
        shootStream.close();

        InputStream specialStream = ResourceLoader2.open("/item.wav");
        sounds[2] = AudioPlayerFactory.createPlayer(specialStream, "audio/x-wav");
        sounds[2].stop();
        specialStream.close();
      } catch (Exception ignored) {
      }

      instance = new SoundManager();
      loaded = true;
    }

  }

  

  public static void playSound(int soundIndex) {
    currentSound = soundIndex;
    // An index outside 0..2 throws inside the try and is ignored. The level is volume * 20, so 5
    // gives 100. The player is rewound to position 0 before start so each play begins from the
    // start.
    if (loaded && volume != 0) {
      try {
        MidiPlayer player = sounds == null ? null : sounds[soundIndex];
        if (player == null) {
          return;
        }

        Control volumeControl = player.getControl("VolumeControl");
        if (volumeControl instanceof VolumeControl) {
          ((VolumeControl)volumeControl).setLevel(volume * 20);
        }

        player.setPosition(0L);
        player.start();
      } catch (Exception ignored) {
      }

    }
  }

  public static void setVolume(int newVolume) {
    volume = newVolume;
  }
}
