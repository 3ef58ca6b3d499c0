package game0;

import javax.microedition.lcdui.Image;

/**
 * One entry of LevelListScreen: its id and name, the image fetched for it (ImageCache and
 * ServerMessageHandler fill it in by id), the figures of the detail page, and the players with
 * the seconds left for each (timers, same order as players).
 */
public final class Level {
    public int id;
    public String name;
    public String tag;
    /** The clan notice of the detail message (117). */
    public String notice;
    public String author;
    public Image image;
    public byte minLevel;
    public int progress;
    public int count;
    public int joined;
    public int capacity;
    public int solved;
    public int total;
    public int minScore;
    public int maxScore;
    public int rating;
    // Funds of the clan shown in the detail page, as the server last sent them.
    public int money;
    public int gold;
    public String[] players = new String[0];
    public long[] timers = new long[0];
}
