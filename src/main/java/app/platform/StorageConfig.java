package app.platform;

/**
 * Where the host finds its files. The program runs with the project folder as working
 * directory: images, sounds, data and fonts sit under ./assets/res, record stores under ./rms.
 */
public class StorageConfig {
    /**
     * Folder below ./assets/ that app.render.Resources scans for images.
     */
    public static String assetPath = "res";
    /**
     * Prefix of the icon and font files; it ends with "/".
     */
    public static String resourcePath = "assets/res/";
    /**
     * Local folder of the record store files.
     */
    public static String rootDir = "rms";
}
