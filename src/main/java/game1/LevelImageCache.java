/*
 * Newest-first list of level data, searched by level id to report whether a level is held and to
 * return its image.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class LevelImageCache { private Vector entries;

	public LevelImageCache() {
		super();
		entries = new Vector();
	}

	// Holds at most 20 entries; when full, the last one is dropped and the new one goes first
	public final void add(LevelData level) {
		if (entries.size() < 20) {
			entries.insertElementAt(level, 0);
			return;
		}
		// With 20 entries, index 19 is the oldest, so the size stays at 20 after the insert.
		entries.removeElementAt(19);
		entries.insertElementAt(level, 0);
	}

	public final boolean contains(int id) {
		if (entries.size() == 0) {
			return false;
		}
		for (int i = 0; i < entries.size(); i++) {
			if (((LevelData) entries.elementAt(i)).id == id) {
				return true;
			}
		}
		return false;
	}

	public final Image getImage(int id) {
		for (int i = 0; i < entries.size(); i++) {
			LevelData level = (LevelData) entries.elementAt(i);
			if (level.id == id) {
				return level.image;
			}
		}
		// Returns null when no entry has the id; add does not reject duplicates, and the newest
		// match wins since it sits first.
		return null;
	}
}
