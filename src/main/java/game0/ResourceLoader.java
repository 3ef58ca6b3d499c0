package game0;

import java.io.InputStream;

import app.platform.AssetLoader;

/**
 * Opens the game's resource files ("/fire.wav", "/gui/guinew", "/agent.txt") below the platform's
 * asset folder, as a MIDlet's getResourceAsStream does: a missing file gives null.
 */
public final class ResourceLoader {
   private ResourceLoader() {
   }

   public static InputStream open(String name) {
      try {
         return AssetLoader.openAsset(name);
      } catch (RuntimeException e) {
         System.err.println("Resource not found: " + name);
         return null;
      }
   }
}
