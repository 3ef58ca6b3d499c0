/*
 * Plays a MIDI sequence read from a stream through the app.midi sequencer and synthesizer. open
 * must run first: it opens both devices, wires the sequencer's transmitter to the synthesizer's
 * receiver and loads the sequence. On any failure it releases the devices and leaves the fields
 * null. start, setPosition and the volume path through VolumeControl and setLevel act on those
 * fields, and they leave the devices alone while the fields are null.
 */
package app.media;

import app.midi.Controllable;
import app.midi.MidiSystem;
import app.midi.Sequence;
import app.midi.Sequencer;
import app.midi.Synthesizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class MidiAudioPlayer implements MidiPlayer, Controllable {
    private Sequence sequence = null;
    private Sequencer sequencer = null;
    private Synthesizer synthesizer = null;
    private Vector listeners = null;
    private int loopCount = 1;
    private int state;

    @Override
    public void start() {
        if (this.sequencer != null) {
            this.sequencer.removeMetaEventListener(this);
            this.sequencer.start();
        }
        this.state = 400;
    }

    @Override
    public void stop() {
        this.state = 300;
    }

    @Override
    public Control getControl(String controlType) {
        // Each call builds a new VolumeControl bound to this player; any other control name gives
        // null.
        return controlType.equals("VolumeControl") ? new VolumeControl(this) : null;
    }

    @Override
    public long setPosition(long position) {
        if (this.sequencer != null) {
            this.sequencer.setTickPosition(position);
        }
        return position;
    }

    /**
     * Applies a VolumeControl level (0..100) to the synthesizer, once open has opened it.
     */
    void setLevel(int level) {
        if (this.synthesizer != null) {
            this.synthesizer.setVolume(level);
        }
    }

    public boolean open(InputStream stream, String type) {
        try {
            this.sequencer = MidiSystem.getSequencer();
            this.sequencer.open();
            
            // The field is set only after the synthesizer opens, so if open throws here
            // closeDevices sees a null field and closes only the sequencer.
            Synthesizer synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            this.synthesizer = synthesizer;
            
            this.sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
            
            this.sequence = MidiSystem.getSequence(stream);
            this.sequencer.setSequence(this.sequence);
            
            this.state = 100;
            return true;
        } catch (UnsatisfiedLinkError e) {
            System.out.println("MIDI not available on iOS: " + e.getMessage());
            closeDevices();
            return false;
        } catch (IOException e) {
            System.out.println("MIDI IO error: " + e.getMessage());
            closeDevices();
            return false;
        } catch (Exception e) {
            System.out.println("MIDI general error: " + e.getMessage());
            closeDevices();
            return false;
        }
    }

    private void closeDevices() {
        if (this.sequencer != null) {
            this.sequencer.close();
            this.sequencer = null;
        }
        if (this.synthesizer != null) {
            this.synthesizer.close();
            this.synthesizer = null;
        }
    }
}
