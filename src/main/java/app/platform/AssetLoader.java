package app.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

public class AssetLoader {
    public static String assetFolder = StorageConfig.assetPath;
    /**
     * Built once when the class loads, so later changes to assetFolder are not reflected here.
     */
    public static final String assetRoot = "./assets/" + assetFolder;

    /**
     * Opens an internal asset below the resource folder for reading.
     *
     * @param assetPath path of the asset, relative to the resource folder
     * @return InputStream for reading the asset
     */
    public static InputStream openAsset(String assetPath) {
        // assetPath is appended to assetRoot with no separator, so it must start with "/":
        // "/img.png" opens "./assets/res/img.png".
        return internalFile(assetRoot + assetPath).read();
    }

    /**
     * The path is resolved against the internal file root, not against assetFolder.
     */
    public static FileHandle internalFile(String assetPath) {
        return Gdx.files.internal(assetPath);
    }
}
