/*
 * Pairs an image with a long timestamp supplied by the creator.
 */
package game0;

import javax.microedition.lcdui.Image;

public final class TimedImage {
    public TimedImage(long time,Image img)
    {
        timestamp = time;
		image = img;
	}
    public long timestamp;
    public Image image;
}
