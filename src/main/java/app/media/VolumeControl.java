package app.media;

/**
 * The loudness of one player, as a level from 0 (silent) to 100 (full).
 */
public class VolumeControl implements Control {
    private final MidiAudioPlayer midiPlayer;
    private final EncodedAudioPlayer encodedPlayer;

    VolumeControl(MidiAudioPlayer player) {
        this.midiPlayer = player;
        this.encodedPlayer = null;
    }

    VolumeControl(EncodedAudioPlayer player) {
        this.midiPlayer = null;
        this.encodedPlayer = player;
    }

    /**
     * Levels outside 0..100 are clamped.
     *
     * @return The level that was set.
     */
    public int setLevel(int level) {
        int clamped = Math.max(0, Math.min(100, level));
        if (this.midiPlayer != null) {
            this.midiPlayer.setLevel(clamped);
        } else {
            this.encodedPlayer.setLevel(clamped);
        }
        return clamped;
    }
}
