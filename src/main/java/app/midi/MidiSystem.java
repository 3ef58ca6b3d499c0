package app.midi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;

/**
 * Entry points of the MIDI layer: hands on to the JDK's javax.sound.midi.MidiSystem.
 */
public final class MidiSystem {

    private MidiSystem() {
    }

    /**
     * Returns a sequencer that is not yet connected: its caller wires the transmitter to a
     * synthesizer itself.
     */
    public static Sequencer getSequencer() throws MidiUnavailableException {
        return new Sequencer(javax.sound.midi.MidiSystem.getSequencer(false));
    }

    public static Synthesizer getSynthesizer() throws MidiUnavailableException {
        return new Synthesizer(javax.sound.midi.MidiSystem.getSynthesizer());
    }

    /**
     * Parses a standard MIDI file. The JDK's file readers need mark/reset, so a stream without it
     * is buffered.
     */
    public static Sequence getSequence(InputStream stream) throws InvalidMidiDataException, IOException {
        InputStream in = stream.markSupported() ? stream : new BufferedInputStream(stream);
        return new Sequence(javax.sound.midi.MidiSystem.getSequence(in));
    }
}
