/*
 * Keeps at most 20 LevelData entries and finds their image by id.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	private Vector images = new Vector();

	public final void add(LevelData data) {

		// Below 20 entries new data is appended; at 20 the entry at index 19 is dropped and the
		// new one goes to the front, so the size stays 20.
		if (this.images.size() < 20) {
			this.images.addElement(data);
		} else {
			this.images.removeElementAt(19);
			this.images.insertElementAt(data, 0);
		}
	}

	public final boolean contains(int id) {

		if (this.images.size() == 0) {
			return false;
		}

		for (int i = 0; i < this.images.size(); i++) {
			if (((LevelData) this.images.elementAt(i)).id == id) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the image of the first entry with that id, or null when none matches.
	 */
	public final Image getImage(int id) {

		for (int i = 0; i < this.images.size(); i++) {
			LevelData data = (LevelData) this.images
					.elementAt(i);

			if (data.id == id) {
				return data.image;
			}
		}

		return null;
	}
}
