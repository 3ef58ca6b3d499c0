package game0;

import java.util.Vector;

/**
 * The character shop's options key: a popup with its two payment entries.
 */
final class OptionsMenuAction implements Action {
    private final MenuItem2 first;
    private final MenuItem2 second;

    OptionsMenuAction(MenuItem2 first, MenuItem2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        Vector items = new Vector();
        items.addElement(this.first);
        items.addElement(this.second);
        GameCanvas.scrollList.open(items, 0);
    }
}
