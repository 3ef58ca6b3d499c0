package game2;

import javax.microedition.lcdui.v;

/*
 * TimedIcon class - pairs a time value with an image.
 */
public final class TimedIcon
{
    public long time;

    public v image;

    /**
     * Keeps both references as given.
     */
    public TimedIcon(final long ft, final v i) {
        this.time = ft;
        this.image = i;
    }
}
