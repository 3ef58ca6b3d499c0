package game0;

import Q.a;
import Q.d;
import Q.g;

import java.io.InputStream;

/**
 * Clip index 0 is fire, 1 is shoot and 2 is item, following the load order.
 */
public final class SoundManager {
   private static g[] players;
   private static SoundManager instance;
   private static int volume = 255;
   private static boolean loaded;
   private static int volumeLevel;

   public static void load() {
      // Loads only once. Any exception stops loading the remaining clips silently, but loaded is
      // still set, and play skips null players.
      if (instance == null) {
         players = new g[3];

         try {
            InputStream stream = ResourceLoader.open("/fire.wav");
            players[0] = d.a(stream, "audio/x-wav");
            players[0].b();
            stream.close();
            stream = ResourceLoader.open("/shoot.wav");
            players[1] = d.a(stream, "audio/x-wav");
            players[1].b();
            stream.close();
            stream = ResourceLoader.open("/item.wav");
            players[2] = d.a(stream, "audio/x-wav");
            players[2].b();
            stream.close();
         } catch (Exception e) {
         }

         instance = new SoundManager();
         loaded = true;
      }

   }

   public static void play(int index) {
      volume = index;
      // A volumeLevel of 0 mutes all playback. An index outside 0..2 is swallowed by the catch.
      if (loaded && volumeLevel != 0) {
         try {
            g player = players == null ? null : players[index];
            if (player == null) {
               return;
            }

            a control = player.c("VolumeControl");
            if (control instanceof R.a) {
               ((R.a)control).a(volumeLevel * 20);
            }

            player.d(0L);
            player.a();
         } catch (Exception e) {
         }

      }
   }

   public static void setVolume(int level) {
      volumeLevel = level;
   }
}
