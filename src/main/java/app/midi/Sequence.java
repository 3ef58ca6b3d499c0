package app.midi;

/**
 * A parsed MIDI file: holds the JDK's javax.sound.midi.Sequence.
 */
public final class Sequence {
    final javax.sound.midi.Sequence sequence;

    Sequence(javax.sound.midi.Sequence sequence) {
        this.sequence = sequence;
    }
}
