package app.midi;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Transmitter;

/**
 * Plays a Sequence through its transmitter: hands on to the JDK's javax.sound.midi.Sequencer.
 */
public final class Sequencer {
    private final javax.sound.midi.Sequencer sequencer;

    Sequencer(javax.sound.midi.Sequencer sequencer) {
        this.sequencer = sequencer;
    }

    public void open() throws MidiUnavailableException {
        this.sequencer.open();
    }

    public void start() {
        this.sequencer.start();
    }

    public void close() {
        this.sequencer.close();
    }

    public void setSequence(Sequence sequence) throws InvalidMidiDataException {
        this.sequencer.setSequence(sequence.sequence);
    }

    public void setTickPosition(long tick) {
        this.sequencer.setTickPosition(tick);
    }

    public Transmitter getTransmitter() throws MidiUnavailableException {
        return this.sequencer.getTransmitter();
    }

    public void removeMetaEventListener(Controllable listener) {
        this.sequencer.removeMetaEventListener(listener);
    }
}
