package app.core;

/**
 * Entry to the host's resources: init loads the skin, fonts and images of app.render.Resources.
 */
public class Resources {
    private static final Resources instance = new Resources();

    public static Resources get() {
        return instance;
    }

    public void init() {
        app.render.Resources.getInstance().load();
    }
}
