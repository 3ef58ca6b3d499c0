package app.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a player class by exact MIME type string.
 */
public final class AudioPlayerFactory {

    /**
     * Creates a player that can play the audio data that is read from the given
     * InputStream. The media type of the audio data must be given.
     * 
     * @param stream The InputStream from which audio data is read.
     * @param type The type of the audio data provided in the InputStream. Cannot be null.
     * @return A new player for the audio data, or null if the type is not supported.
     */
    public static MidiPlayer createPlayer(final InputStream stream, final String type) throws MediaException, IOException {
        // A null type throws NullPointerException here. The match is exact and case-sensitive, so
        // "audio/MIDI" is unsupported.
        if (type.equals("audio/x-wav") || type.equals("audio/mpeg")) {
            // WAV and MP3 files
            return new EncodedAudioPlayer(stream, type);
        } else if (type.equals("audio/basic")) {
            // Basic audio (AU files)
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            return player;
        } else if (type.equals("audio/midi")) {
            // MIDI files
            System.out.println("Creating MidiAudioPlayer for MIDI");
            MidiAudioPlayer midiPlayer = new MidiAudioPlayer();
            // The open result is only logged, and the player is returned either way.
            boolean result = midiPlayer.open(stream, type);
            System.out.println("MidiAudioPlayer.open() returned: " + result);
            return midiPlayer;
        } else {
            // Unsupported audio type
            System.out.println("Unsupported audio type: " + type);
            return null;
        }
    }
}
