package app.midi;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

/**
 * Receives a sequencer's meta events (the JDK's MetaEventListener). The MIDI player of app.media
 * only deregisters itself, and takes no action on any meta event.
 */
public interface Controllable extends MetaEventListener {

    @Override
    default void meta(MetaMessage message) {
    }
}
