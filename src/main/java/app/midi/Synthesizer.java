package app.midi;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/**
 * Turns MIDI messages into sound: hands on to the JDK's javax.sound.midi.Synthesizer. Opening it
 * opens an audio line, so on a machine with no sound device open() fails with
 * MidiUnavailableException.
 */
public final class Synthesizer {
    private final javax.sound.midi.Synthesizer synthesizer;

    Synthesizer(javax.sound.midi.Synthesizer synthesizer) {
        this.synthesizer = synthesizer;
    }

    public void open() throws MidiUnavailableException {
        this.synthesizer.open();
    }

    public void close() {
        this.synthesizer.close();
    }

    public Receiver getReceiver() throws MidiUnavailableException {
        return this.synthesizer.getReceiver();
    }

    /**
     * Sets the channel volume (controller 7) of every channel from a level of 0 to 100.
     */
    public void setVolume(int level) {
        MidiChannel[] channels = this.synthesizer.getChannels();
        int value = Math.max(0, Math.min(100, level)) * 127 / 100;
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].controlChange(7, value);
            }
        }
    }
}
