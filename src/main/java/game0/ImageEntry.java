package game0;

import javax.microedition.lcdui.Image;

/**
 * A map object's image in MapObjectManager's cache; a null image marks an id that has been
 * requested from the server and not yet received.
 */
public final class ImageEntry {
   public Image image;
   public long id;

   public ImageEntry(Image image, long id) {
      this.image = image;
      this.id = id;
   }
}
