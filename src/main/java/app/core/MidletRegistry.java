package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

/**
 * The hosted MIDlets by index. A MIDlet is started the first time it is fetched.
 */
public class MidletRegistry {
    private static final Map<Integer, MIDlet> midlets = new HashMap<>();

    public static synchronized void register(int index, MIDlet midlet) {
        midlets.put(index, midlet);
    }

    /**
     * Started outside the lock: startApp may wait for the render thread, which calls count().
     */
    public static MIDlet get(int index) {
        MIDlet midlet;
        synchronized (MidletRegistry.class) {
            midlet = midlets.get(index);
        }
        if (midlet != null) {
            midlet.start();
        }
        return midlet;
    }

    public static synchronized int count() {
        return midlets.size();
    }

    /**
     * Drops the MIDlets that have been destroyed; the live registrations stay.
     */
    public static synchronized void clear() {
        Iterator<MIDlet> it = midlets.values().iterator();
        while (it.hasNext()) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
    }
}
