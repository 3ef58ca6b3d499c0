/*
 * Loads three WAV clips once into players 0, 1 and 2 and restarts one from its beginning on
 * request, at a level derived from the volume setting. init is guarded by instance, so later calls
 * do nothing. playSound does nothing before init or while volume is 0. Load failures are
 * swallowed, so a slot can stay null and playSound then skips it.
 */
package game2;

import control.AudioVolumeControl;
import media.AudioControl;
import app.media.AudioPlayerFactory;
import app.media.MidiPlayer;

import java.io.InputStream;

public final class SoundManager {
   private static SoundManager instance;
   private static boolean loaded1 = false;
   private static int volume;
   private static MidiPlayer[] musicPlayers;
   /**
    * Records the last requested sound even when nothing plays; 255 before any request.
    */
   private static int lastSound = 255;

   public static void init() {
      if (instance == null) {
    	  musicPlayers = new MidiPlayer[3];

         try {
        	 InputStream fireAudio = ResourceLoader2.getResourceAsStream("/fire.wav");
            musicPlayers[0] = AudioPlayerFactory.createPlayer(fireAudio, "audio/x-wav");
            musicPlayers[0].stop();
            fireAudio.close();

            InputStream shootAudio = ResourceLoader2.getResourceAsStream("/shoot.wav");
            musicPlayers[1] = AudioPlayerFactory.createPlayer(shootAudio, "audio/x-wav");
            musicPlayers[1].stop();
            shootAudio.close();
            
            InputStream itemAudio = ResourceLoader2.getResourceAsStream("/item.wav");
            musicPlayers[2] = AudioPlayerFactory.createPlayer(itemAudio, "audio/x-wav");
            musicPlayers[2].stop();
            itemAudio.close();
         } catch (Exception ignored) {
         }

         instance = new SoundManager();
         // Set even when loading failed, so playSound relies on its null check.
         loaded1 = true;
      }
   }

   public static void playSound(int sound) {
      // Stored before the checks, so muted or failed requests are recorded too.
      lastSound = sound;
      if (loaded1 && volume != 0) {
         try {
        	MidiPlayer player = musicPlayers == null ? null : musicPlayers[sound];
            if (player == null) {
               return;
            }

            // The level is volume times 20, so volume 5 gives 100; a player without this control
            // plays at its current level.
            AudioControl volumeControl = player.getControl("VolumeControl");
            if (volumeControl instanceof AudioVolumeControl) {
               ((AudioVolumeControl) volumeControl).setLevel(volume * 20);
            }

            // Rewinding lets a repeated sound restart from the beginning.
            player.setPosition(0L);
            player.start();
         } catch (Exception ignored) {
         }
      }
   }

   /**
    * 0 silences every later playSound call; the value is stored without a range check.
    */
   public static void setVolume(int volumeLevel) {
      volume = volumeLevel;
   }
}
