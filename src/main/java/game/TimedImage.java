/*
 * Pairs an Image with a long start time; both public fields stay writable after construction.
 */
package game;

import javax.microedition.lcdui.Image;

public final class TimedImage {

    public Image image;
    public long startTime;

    public TimedImage(long startTime, Image image) {
        this.startTime = startTime;
        this.image = image;
    }
}
