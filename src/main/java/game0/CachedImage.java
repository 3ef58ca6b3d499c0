package game0;

import javax.microedition.lcdui.Image;

/**
 * An item or equipment icon received from the server (Sync), kept by ItemTable under its id.
 */
public final class CachedImage {
   public long id;
   public Image image;

   public CachedImage(long id, Image image) {
      this.id = id;
      this.image = image;
   }
}
