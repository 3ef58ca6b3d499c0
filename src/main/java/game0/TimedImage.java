package game0;

import javax.microedition.lcdui.v;

/**
 * Pairs an image with a timestamp; both fields are public and mutable.
 */
public final class TimedImage {
    public TimedImage(long time,v img)
    {
        timestamp = time;
		image = img;
	}
    public long timestamp;
    public v image;
}
