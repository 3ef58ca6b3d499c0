package app.render;

/**
 * Holds the one Resources instance, made when the holder class is first used.
 */
final class ResourcesHolder {
    static final Resources INSTANCE = new Resources();

    private ResourcesHolder() {
    }
}
