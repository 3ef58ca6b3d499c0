package app.io;

/**
 * The listener that a StreamControl reports its line events to.
 */
public interface StreamListener extends LineListener {
}
