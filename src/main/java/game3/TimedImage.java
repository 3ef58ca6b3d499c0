/*
 * Pairs an image with a long time value; both fields are public and mutable.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class TimedImage {

	public long time;

	public Image image;

	public TimedImage(long time, Image image) {
		this.time = time;
		this.image = image;
	}
}
