/*
 * Pairs an image with a long time value in two public fields.
 */
package game1;

import javax.microedition.lcdui.Image;

public final class TimedImage {
    public long time;
    public Image image;

    public TimedImage(long time, Image image) {
        this.time = time;
        this.image = image;
    }
}
