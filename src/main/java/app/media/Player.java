package app.media;

/**
 * A player of one piece of media, whose controls (e.g. "VolumeControl") are looked up by name.
 */
public interface Player {
    /**
     * @param controlType The name of the control, e.g. "VolumeControl".
     * @return The control, or null if the player has none of that type.
     */
    Control getControl(String controlType);
}
