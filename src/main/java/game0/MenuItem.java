/*
 * One list row; the key-taking constructor makes a group header, marked by level -1, with empty
 * text.
 */
package game0;

public final class MenuItem {
    public byte level;
    public byte iconIndex;
    public byte sortKey;
    public String text;

    public MenuItem() {
        this.text = "";
    }

    public MenuItem(byte key) {
        this.text = "";
        this.level = -1;
        this.iconIndex = 0;
        this.sortKey = key;
    }
}
