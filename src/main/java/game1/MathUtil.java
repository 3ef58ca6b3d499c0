/*
 * Collects integer helpers used across the game: whole-degree trigonometry from lookup tables, a
 * back-and-forth offset stepper, random and square-root helpers, hit tests, time and number
 * formatting, and one-record persistence. The static block fills the cosine and tangent tables
 * once from the sine table, and sin, cos and atan2 read them. Saved values live in record stores
 * named by storeKey: saveBytes writes them, loadBytes reads them and clearCache deletes them by
 * name prefix.
 */
package game1;

import app.storage.RecordStore;

public final class MathUtil {

    private static java.util.Random random = new java.util.Random();


    /**
     * Indexed by whole degrees from 0 to 90; sin and cos mirror it into the other quadrants.
     */
    private static short[] SIN_TABLE = new short[]{0, 18, 36, 54, 71, 89, 107, 125,
        143, 160, 178, 195, 213, 230, 248, 265,
        282, 299, 316, 333, 350, 367, 384, 400,
        416, 433, 449, 465, 481, 496, 512, 527,
        543, 558, 573, 587, 602, 616, 630, 644,
        658, 672, 685, 698, 711, 724, 737, 749,
        761, 773, 784, 796, 807, 818, 828, 839,
        849, 859, 868, 878, 887, 896, 904, 912,
        920, 928, 935, 943, 949, 956, 962, 968,
        974, 979, 984, 989, 994, 998, 1002, 1005,
        1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023,
        1023, 1024, 1024};
    private static short[] COS_TABLE = new short[91];
    private static int[] TAN_TABLE = new int[91];

    /**
     * COS_TABLE is SIN_TABLE reversed. TAN_TABLE holds each sine entry shifted left 10 bits and
     * divided by the cosine entry. At 90 degrees the cosine entry is SIN_TABLE[0], which is 0, so
     * Integer.MAX_VALUE is stored instead; this also guarantees that atan2's search finds a match.
     */
    static
    {
        for(int i = 0; 90 >= i; i++)
        {
            COS_TABLE[i] = SIN_TABLE[90 - i];
            TAN_TABLE[i] = ((COS_TABLE[i] == 0 ? 2147483647 : (SIN_TABLE[i] << 10)
                / COS_TABLE[i]));
        }
    }

    /**
     * Wraps by a single 360 only, so input must lie from -360 to 719. For example, -30 becomes 330
     * and 400 becomes 40, but -400 stays -40.
     */
    public static final int normalizeAngle(int angle)
    {
        return angle < 0 ? angle + 360 : angle >= 360 ? angle - 360 : angle;
    }

    /**
     * Reflects the angle into 0..90: 150 reads entry 30, while 200 and 340 both read entry 20,
     * negated.
     */
    public static int sin(int angle)
    {
        int normalized = normalizeAngle(angle);
        return normalized >= 0 && normalized < 90 ? SIN_TABLE[normalized]
            : normalized >= 90 && normalized < 180 ? SIN_TABLE[180 - normalized]
            : -(normalized >= 180 && normalized < 270 ? SIN_TABLE[normalized - 180] : SIN_TABLE[360 - normalized]);
    }

    /**
     * Uses the same reflection with cosine signs: negative from 90 up to 269 and positive from
     * 270.
     */
    public static int cos(int angle)
    {
        int normalized = normalizeAngle(angle);
        return normalized >= 0 && normalized < 90 ? COS_TABLE[normalized]
            : normalized >= 90 && normalized < 180 ? -COS_TABLE[180 - normalized]
            : normalized >= 180 && normalized < 270 ? -COS_TABLE[normalized - 180] : COS_TABLE[360 - normalized];
    }

    /**
     * Returns whole degrees from 0 to 359. With dx 0 it is 90 for positive dy and 270 otherwise,
     * including dy 0.
     */
    public static final int atan2(int dx, int dy)
    {
        if(dx == 0)
        {
            return dy <= 0 ? 270 : 90;
        }
        else
        {
            // Compares |dy/dx| in the tangent table's scale and takes the first entry at least
            // that large, rounding up. For dx -1 and dy 1 the ratio is 1024, entry 45 matches
            // exactly because its sine and cosine entries are equal, and the quadrant step turns
            // 45 into 135.
            int ratio = Math.abs((dy << 10) / dx);
            int angle = 0;
            // first table angle whose tangent reaches the ratio
            for(int i = 0; i <= 90; i++)
            {
                if(TAN_TABLE[i] >= ratio)
                {
                    angle = i;
                    break;
                }
            }

            if(dy >= 0 && dx < 0)
            {
                angle = 180 - angle;
            }

            if(dy < 0 && dx < 0)
            {
                angle += 180;
            }

            if(dy < 0 && dx >= 0)
            {
                angle = 360 - angle;
            }

            return angle;
        }
    }

    /**
     * Steps rect.left by rect.top, using top as a direction of 1 or -1. Moving down, it reverses
     * once |left| passes limit; moving up, it reverses once left passes 5. Starting from left 0,
     * top -1 and limit 10, it walks to -11, turns, climbs to 6 and turns again.
     */
    public static IntRect bounce(IntRect rect, int limit)
    {
        rect.left += rect.top;
        if(rect.top == -1 && Math.abs(rect.left) > limit)
        {
            rect.top = -rect.top;
        }

        if(rect.top == 1 && rect.left > 5)
        {
            rect.top = -rect.top;
        }

        return rect;
    }

    /**
     * The result lies from min up to max-1; Random.nextInt throws when max is not above min.
     */
    public static int randomRange(int min, int max)
    {
        return min + random.nextInt(max - min);
    }

    /**
     * This is the remainder of a full-range int, so the result spans -(bound-1) to bound-1.
     */
    public static int randomInt(int bound)
    {
        return random.nextInt() % bound;
    }

    /**
     * Newton-style iteration starting near value/2. It stops when a step changes the guess by at
     * most 1 and returns the newer guess. For 100 the guesses run 50, 26, 14, 10, 10.
     */
    public static int isqrt(int value)
    {
        if(value <= 0)
        {
            return 0;
        }
        else
        {
            int guess = (value + 1) / 2;

            while(true)
            {
                int next = guess / 2 + value / (guess << 1);
                if(Math.abs(guess - next) <= 1)
                {
                    return next;
                }
                guess = next;
            }
        }
    }

    /**
     * Half-open test: points on the right and bottom edges are outside.
     */
    public static boolean contains(int px, int py, int x, int y, int w, int h)
    {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        return w1 + x1 >= x2 && x1 <= x2 + w2 && h1 + y1 >= y2 && y1 <= y2 + h2;
    }

    /**
     * 90061 gives '1n 01:01:01'. Hours, minutes and seconds below 0 are raised to 0, so -5 gives
     * '0n 00:00:00'; negative days pass through unchanged.
     */
    public static String formatTime(int seconds)
    {
        int days = seconds / 86400;
        int rest = seconds % 86400;
        int hours = rest / 3600;
        rest %= 3600;
        int minutes = rest / 60;
        int secs = rest % 60;
        if(secs < 0)
        {
            secs = 0;
        }
        if(minutes < 0)
        {
            minutes = 0;
        }
        if(hours < 0)
        {
            hours = 0;
        }
        return days + "n " + (hours >= 10 ? "" : "0") + hours + ":" + (minutes >= 10 ? "" : "0") + minutes + ":"
            + (secs >= 10 ? "" : "0") + secs;
    }

    /**
     * Groups the digits in threes separated by dots, zero-padding each group after the first:
     * 1234567 gives '1.234.567' and 1005 gives '1.005'. Values below 1000, negatives included,
     * come back unchanged. The loop bound only caps the iterations; the early return is what ends
     * the loop.
     */
    public static String formatMillis(long value)
    {
        long groups = value / 1000L + 1L;
        String result = "";

        for(int i = 0; i < groups; ++i)
        {
            if(value < 1000L)
            {
                return value + result;
            }

            long part = value % 1000L;
            if(part == 0L)
            {
                result = ".000" + result;
            }
            else
            {
                result = (part < 10L ? (new StringBuilder(".00")) : (part < 100L ? (new StringBuilder(".0")) : (new StringBuilder("."))))
                    .append(part).append(result).toString();
            }

            value /= 1000L;
        }

        return result;
    }

    public static void saveByte(String key, int value)
    {
        saveBytes(new byte[]{(byte)value}, key);
    }

    public static void saveString(String key, String value)
    {
        saveBytes(value.getBytes(), key);
    }

    /**
     * Opens or creates the store named by storeKey(key). It adds the data as the first record, or
     * overwrites record 1 when the store already has records. Null data only opens and closes the
     * store. Any failure is swallowed after an attempt to close the store.
     */
    public static final void saveBytes(byte[] data, String key)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeKey(key), true);
            if(data != null)
            {
                if(store.getNumRecords() == 0)
                {
                    store.addRecord(data, 0, data.length);
                }
                else
                {
                    store.setRecord(1, data, 0, data.length);
                }
            }

            store.closeRecordStore();
        }
        catch (Exception ignored)
        {
            if(store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception closeIgnored)
                {
                }
            }
        }
    }

    public static boolean isNonZero(int value)
    {
        return value != 0;
    }

    /**
     * Reads an unsigned 16-bit big-endian value, 0 to 65535, from data[offset] and data[offset+1].
     */
    public static final int readShort(int offset, byte[] data)
    {
        return ((data[offset] & 255) << 8 | data[offset + 1] & 255);
    }

    /**
     * Deletes every store whose name starts with storeKey(""), the prefix all keys here share. The
     * first failure ends the loop silently.
     */
    public static void clearCache() {

        try {
            String[] names;
            if ((names = RecordStore.listRecordStores()) != null) {
                String prefix = storeKey("");

                for(int i = 0; i < names.length; ++i) {
                    if (names[i] != null && names[i].startsWith(prefix)) {
                        RecordStore.deleteRecordStore(names[i]);
                    }
                }

            }

        } catch (Exception ignored) {}

    }

    /**
     * Returns -1 when nothing is stored. The byte comes back signed, so a value above 127 saved by
     * saveByte reads back negative, e.g. 200 as -56.
     */
    public static int loadFirstByte(String key)
    {  byte[] data;
        return (data = loadBytes(key)) == null ? -1 : data[0];
    }

    public static String loadString(String key)
    {  byte[] data;
        return (data = loadBytes(key)) == null ? "" : new String(data);
    }

    /**
     * Opens without creating, so a missing store raises inside the try and yields null; every load
     * helper builds on this.
     */
    public static final byte[] loadBytes(String key)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeKey(key), false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch (Exception e)
        {
            e.toString();
            return null;
        }
    }

    /**
     * Prefixes the key with this class's package name, so in game1 the key score becomes
     * game1_score. With no package the prefix is game.
     */
    public static String storeKey(String suffix)
    {
        String className = MathUtil.class.getName();
        int dot = className.lastIndexOf('.');
        String prefix = dot > 0 ? className.substring(0, dot) : "game";
        return prefix + "_" + suffix;
    }
}
