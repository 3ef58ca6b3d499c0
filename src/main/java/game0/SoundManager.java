/*
 * Loads three WAV clips into players once and plays them by index at the current volume level.
 * play does nothing until load has run, because loaded stays false before then. play also does
 * nothing while the volume level is 0.
 */
package game0;

import app.media.AudioPlayerFactory;
import app.media.Control;
import app.media.MidiPlayer;
import app.media.VolumeControl;

import java.io.InputStream;

public final class SoundManager {
   private static MidiPlayer[] players;
   private static SoundManager instance;
   private static int lastClip = 255;
   private static boolean loaded;
   private static int volumeLevel;

   public static void load() {
      // instance serves as the run-once flag, so a second call to load does nothing.
      if (instance == null) {
         players = new MidiPlayer[3];
         InputStream stream = null;

         try {
            stream = ResourceLoader.open("/fire.wav");
            players[0] = AudioPlayerFactory.createPlayer(stream, "audio/x-wav");
            players[0].stop();
            stream.close();
            stream = ResourceLoader.open("/shoot.wav");
            players[1] = AudioPlayerFactory.createPlayer(stream, "audio/x-wav");
            players[1].stop();
            stream.close();
            stream = ResourceLoader.open("/item.wav");
            players[2] = AudioPlayerFactory.createPlayer(stream, "audio/x-wav");
            players[2].stop();
            stream.close();
         } catch (Exception e) {
            try {
               if (stream != null) {
                  stream.close();
               }
            } catch (Exception ignored) {
            }
         }

         instance = new SoundManager();
         loaded = true;
      }

   }

   public static void play(int index) {
      // lastClip is recorded even when nothing plays.
      lastClip = index;
      if (loaded && volumeLevel != 0) {
         try {
            MidiPlayer player = players == null ? null : players[index];
            if (player == null) {
               return;
            }

            // Each volume step is 20 on the control's scale, so level 5 sets 100.
            Control control = player.getControl("VolumeControl");
            if (control instanceof VolumeControl) {
               ((VolumeControl)control).setLevel(volumeLevel * 20);
            }

            // Rewinds first, so a clip that has played before starts again from its beginning.
            player.setPosition(0L);
            player.start();
         } catch (Exception e) {
         }

      }
   }

   public static void setVolume(int level) {
      volumeLevel = level;
   }
}
