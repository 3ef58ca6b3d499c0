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
        // index 19 is dropped and the new entry goes to the front.
        if (items.size() < 20) {
            items.addElement(info);
        } else {
            items.removeElementAt(19);
            items.insertElementAt(info, 0);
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
