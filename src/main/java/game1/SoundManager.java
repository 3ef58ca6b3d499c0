/*
 * Loads three WAV clips once into a static player array and replays them by index, rewinding each
 * time. play has no effect until load has run, or while volume is 0, which is its default until
 * setVolume is called. All state is static; instance only marks that loading has already happened.
 */
package game1;

import app.media.AudioPlayerFactory;
import media.ConfirmAction2;
import app.media.MidiPlayer;
import mediacontrol.VolumeAdjuster;

import java.io.InputStream;

public final class SoundManager {
    private static SoundManager instance;
    private static boolean loaded;
    private static int volume;
    private static MidiPlayer[] sounds;
    /**
     * Records the last requested id even when nothing plays. It starts at 255.
     */
    private static int lastSoundId;

    static {
        lastSoundId = 255;
    }

    public static void load() {
        if (instance == null) {
            // Slot order follows load order: index 0, 1, 2 for the three files below.
            sounds = new MidiPlayer[3];
            try {
                InputStream inputStream = ResourceLoader2.openStream("/fire.wav");
                SoundManager.sounds[0] = AudioPlayerFactory.createPlayer(inputStream, "audio/x-wav");
                SoundManager.sounds[0].stop();
                inputStream.close();
                inputStream = ResourceLoader2.openStream("/shoot.wav");
                SoundManager.sounds[1] = AudioPlayerFactory.createPlayer(inputStream, "audio/x-wav");
                SoundManager.sounds[1].stop();
                inputStream.close();
                inputStream = ResourceLoader2.openStream("/item.wav");
                SoundManager.sounds[2] = AudioPlayerFactory.createPlayer(inputStream, "audio/x-wav");
                SoundManager.sounds[2].stop();
                inputStream.close();
            }
            catch (Exception exception) {
            }
            instance = new SoundManager();
            // Set even when loading failed. The catch above leaves any remaining slots null, and
            // play returns early for those.
            loaded = true;
        }
    }

    public static void play(int sound) {
        lastSoundId = sound;
        if (loaded && volume != 0) {
            MidiPlayer midiPlayer = null;
            try {
                if (sounds != null) {
                    // An index outside 0..2 throws here, and the catch below swallows it.
                    midiPlayer = sounds[sound];
                }
                if (midiPlayer == null) {
                    return;
                }
                // The volume level is scaled by 20, so volume 5 gives 100. It is set only when the
                // control is a VolumeAdjuster.
                ConfirmAction2 confirmAction2 = midiPlayer.getControl("VolumeControl");
                if (confirmAction2 instanceof VolumeAdjuster) {
                    ((VolumeAdjuster)confirmAction2).setLevel(volume * 20);
                }
                // Rewinding makes a repeated sound restart instead of continuing.
                midiPlayer.setPosition(0L);
                midiPlayer.start();
            }
            catch (Exception volumeControl) {
            }
        }
    }

    /**
     * Stored without range checks. A value of 0 silences play.
     */
    public static void setVolume(int p) {
        volume = p;
    }
}
