package app.media;

/**
 * Thrown when a player cannot be created for, or cannot play, the media it was given.
 */
public class MediaException extends Exception {

    public MediaException(String message) {
        super(message);
    }

    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }
}
