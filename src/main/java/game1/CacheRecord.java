/*
 * A plain mutable record with no behavior and all fields public; it groups paths, names, keys,
 * images, timestamps, two loaders, counters and flags.
 */
package game1;

import javax.microedition.lcdui.v;

public final class CacheRecord {
    public int size;
    public boolean dirty;
    public boolean loaded;
    public int count;
    public long lastUsed;
    public String[] paths;
    public v[] images;
    public ItemStats pendingLoader;
    public ItemStats loader;
    public long[] timestamps;
    public String[] names;
    public String[] keys;
}
