package app.media;

/**
 * A control that a Player hands out through getControl; callers cast it to the type they asked for.
 */
public interface Control {
}
