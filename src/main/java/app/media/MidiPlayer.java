package app.media;

/**
 * The playback calls shared by all audio players in this package.
 */
public interface MidiPlayer extends Player
{
    /**
     * Starts playback.
     */
    public abstract void start() throws MediaException;
    /**
     * Stops playback.
     */
    public abstract void stop();
    /**
     * Sets the media time to the specified position.
     * @param val The new media time.
     * @return The media time reported by the player.
     */
    public abstract long setPosition(long val);
}
