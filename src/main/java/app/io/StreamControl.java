package app.io;

/**
 * Playback of one attached stream, in the role of the JDK's Clip.
 */
public interface StreamControl {
    void finish();

    void seek(long offset);

    void attach(MetaInputStream stream);

    void setListener(StreamListener listener);
}
