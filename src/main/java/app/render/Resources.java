/*
 * Loads and serves UI assets: a scene2d Skin, three bitmap fonts registered in it by name, a
 * y-flipped copy of the skin font for MIDP text, and every .png under assetRoot, preloaded as a
 * Texture. load() must run first, since getTexture dereferences the AssetManager it creates and
 * the font getters return null before it.
 */
package app.render;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;
import java.util.List;

import app.platform.StorageConfig;

public class Resources {
	/**
	 * Evaluated at class load, so Gdx.app must already exist when Resources is first used.
	 */
	public static String assetRoot = Gdx.app.getType() == Application.ApplicationType.Desktop ? "./assets/" + StorageConfig.assetPath : StorageConfig.assetPath;

	private AssetManager assetManager;
	/**
	 * Starts as an empty skin so getSkin and getFont work before load().
	 */
	private Skin skin = new Skin();
	private BitmapFont skinFont;
	private BitmapFont scaledFont;

	public static Resources getInstance() {
		return ResourcesHolder.INSTANCE;
	}
	
	public static FileHandle getFileHandle(String file) {
		return Gdx.files.internal(file);
	}
	
	public static BitmapFont loadFont(String file) {
		return new BitmapFont(Gdx.files.internal(StorageConfig.resourcePath + file));
	}

	public BitmapFont getSkinFont() {
		return skinFont;
	}
	
	public BitmapFont getScaledFont() {
		return scaledFont;
	}

	public Skin getSkin() {
		return skin;
	}

	/**
	 * The default font that load() adds to the skin; null before load().
	 */
	public BitmapFont getFont() {
		return skin.has("default-font", BitmapFont.class) ? skin.getFont("default-font") : null;
	}

	public void load() {
		skin = new Skin(Gdx.files.internal("skin/freezing/freezing-ui.json"));
		skinFont = skin.getFont("font");
		skinFont.getData().setScale(0.5f);

		BitmapFont defaultFont = loadFont("default.fnt");
		BitmapFont monospaceFont = loadFont("monospace.fnt");
		BitmapFont proportionalFont = loadFont("proportional.fnt");
		// A separate font built from the same file, so its 0.4 scale leaves skinFont at 0.5; the
		// negative y scale suits the y-down camera.
		scaledFont = new BitmapFont(skin.getFont("font").getData().fontFile);
		scaledFont.getData().setScale(0.4f, -0.4f);
		skin.add("default-font", defaultFont);
		skin.add("FACE_MONOSPACE", monospaceFont);
		skin.add("FACE_PROPORTIONAL", proportionalFont);
		assetManager = new AssetManager();
		FileHandle dir = getFileHandle(assetRoot);
		List<String> fileList = new ArrayList<>();
		collectFiles(dir, fileList);
		for (String filePath : fileList) {
			if (filePath.endsWith(".png"))
				assetManager.load(filePath, Texture.class);
		}
		// Blocks until every queued texture is loaded, so getTexture can answer right after
		// load().
		assetManager.finishLoading();
	}

	public void collectFiles(FileHandle dir, List<String> fileList) {
		if (dir.isDirectory()) {
			FileHandle[] files = dir.list();
			for (FileHandle file : files) {
				collectFiles(file, fileList);
			}
		} else {
			// Directories are walked depth first and only files are kept, each stored as
			// FileHandle.path().
			fileList.add(dir.path());
		}
	}

	public Texture getTexture(String imageName) {
		// The key must match a collected path, so imageName is relative to assetRoot; non-png
		// names and missing files both print a line and return null.
		if (!assetManager.isLoaded(assetRoot + imageName, Texture.class)) {
			System.out.println("Texture not found: " + imageName);
			return null;
		}
		return assetManager.get(assetRoot + imageName, Texture.class);
	}

}
