package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RecentImageList {
    public RecentImageList() {
        super();
        items = new Vector();
    }

    public final void addRecent(LevelInfo info) {
        // Holds at most 20 entries. Below 20, new entries are appended at the end. When full,
        // the oldest entry at index 0 is dropped and the new entry is appended at the end.
        if (items.size() < 20) {
            items.addElement(info);
        } else {
            items.removeElementAt(0);
            items.addElement(info);
        }

    }

    public final boolean containsId(int id) {
        if (items.size() == 0) {
            return false;
        } else {
            for(int total = 0; total < items.size(); ++total) {
                if (((LevelInfo)items.elementAt(total)).id == id) {
                    return true;
                }
            }

            return false;
        }
    }

    public final Image getImage(int id) {
        for(int i = 0; i < items.size(); ++i) {
            LevelInfo info = (LevelInfo)items.elementAt(i);
            if (info.id == id) {
                return info.image;
            }
        }

        // Null when no entry has this id.
        return null;
    }

    private Vector items;
}
