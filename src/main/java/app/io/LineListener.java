package app.io;

import javax.sound.sampled.LineEvent;

/**
 * Receives a line's open, start, stop and close events (the JDK's LineListener). The players in
 * app.media register for them but take no action on any of them.
 */
public interface LineListener extends javax.sound.sampled.LineListener {

    @Override
    default void update(LineEvent event) {
    }
}
