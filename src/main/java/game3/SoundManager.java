/*
 * Loads three WAV clips once and plays them by index 0 to 2. init builds the players only on its
 * first call and marks them loaded even if loading failed partway. playSound does nothing before
 * init or while volume is 0; otherwise it rewinds and starts the chosen player, setting the level
 * to volume * 20 when the player offers a VolumeControl.
 */
package game3;

import app.media.AudioPlayerFactory;
import media.Control;
import app.media.MidiPlayer;
import control.VolumeControl;

import java.io.InputStream;

public final class SoundManager {
    private static int masterVolume = 255;
    private static int volume = 0;
    private static MidiPlayer[] sounds;
    private static boolean loaded;
    private static SoundManager instance;

    public static void init() {
        if (instance == null) {
            InputStream is = null;
            // Fixed at three slots; an index outside 0..2 in playSound throws inside its outer try
            // and is swallowed.
            sounds = new MidiPlayer[3];

            try {
                is = ResourceLoader2.open("/fire.wav");
                sounds[0] = AudioPlayerFactory.createPlayer(is, "audio/x-wav");
                sounds[0].stop();
                is.close();

                is = ResourceLoader2.open("/shoot.wav");
                sounds[1] = AudioPlayerFactory.createPlayer(is, "audio/x-wav");
                sounds[1].stop();
                is.close();

                is = ResourceLoader2.open("/item.wav");
                sounds[2] = AudioPlayerFactory.createPlayer(is, "audio/x-wav");
                sounds[2].stop();
                is.close();
            } catch (Exception ignored) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }

            instance = new SoundManager();
            loaded = true;
        }
    }

    public static void setVolume(int vol) {
        SoundManager.volume = vol;
    }

    public static void playSound(int soundId) {
        SoundManager.masterVolume = soundId;
        if (loaded && volume != 0) {
            try {
                MidiPlayer player = null;
                player = sounds == null ? null : sounds[soundId];
                if (player == null)
                    return;

                Control volCtrl = player.getControl("VolumeControl");
                boolean isVolumeControl = volCtrl instanceof VolumeControl;

                try {
                    if (isVolumeControl)
                        ((VolumeControl) volCtrl).setLevel(SoundManager.volume * 20);

                    // Rewinding first makes a repeated call replay the clip from the start.
                    player.setPosition(0L);
                    player.start();
                } catch (Exception e) {
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
