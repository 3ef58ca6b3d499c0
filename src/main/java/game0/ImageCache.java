/*
 * Keeps a short list of recently added Level objects, newest first, and looks them up by id.
 * Lookups scan from the front, so getImage returns the image of the most recently added match, or
 * null when none matches.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private Vector entries = new Vector();

    /**
     * Holds at most 20 entries, newest first; at 20, the last (oldest) is dropped.
     */
    public final void addEntry(final Level level) {
        if (entries.size() < 20) {
            entries.insertElementAt(level, 0);
            return;
        }
        // Dropping index 19 before inserting keeps the size at exactly 20.
        entries.removeElementAt(19);
        entries.insertElementAt(level, 0);
    }
    public final boolean containsId(final int id) {
        if (entries.size() == 0) {
            return false;
        }
        for (int i = 0; i < entries.size(); ++i) {
            final Level level = (Level) entries.elementAt(i);
            if (level.id == id) {
                return true;
            }
        }
        return false;
    }
    public final Image getImage(final int id) {
        for (int i = 0; i < entries.size(); ++i) {
            final Level level = (Level) entries.elementAt(i);
            if (level.id == id) {
                return level.image;
            }
        }
        return null;
    }
}
