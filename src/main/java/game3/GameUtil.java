/*
 * Integer helpers for the game: sine, cosine and arctangent in whole degrees from tables scaled by
 * 1024, rectangle tests, random numbers, text formatting, and persistence under a package-derived
 * key. The static block builds cosTable and tanTable from sinTable at class load, before any
 * trigonometry call can use them. The save and load variants all pass through saveBytes and
 * loadBytes, which build their key with storageKey and swallow every exception.
 */
package game3;

import T.a;

import java.util.Random;

public final class GameUtil {

    private static Random random = new Random();
    // sine of 0..90 degrees, scaled by 1024
    private static short[] sinTable = {0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282,
            299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527,
            543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737,
            749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896,
            904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994,
            998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
            1024};

    private static short[] cosTable;
    /**
     * Holds sin/cos scaled by 1024, rising with the angle, so atan2Degrees can take the first
     * entry that is not below a ratio.
     */
    private static int[] tanTable;

    /**
     * Folds the angle into the 0..90 table: 150 reads sinTable[30] = 512, and 210 gives -512.
     */
    public static int sin(int i) {
        i = normalizeAngle(i);
        if (i >= 0 && i < 90) {
            return sinTable[i];
        }
        if (i >= 90 && i < 180) {
            return sinTable[180 - i];
        }
        if (i >= 180 && i < 270) {
            return -sinTable[i - 180];
        }
        return -sinTable[360 - i];
    }

    /**
     * n is the x part and n2 the y part; the result is 0..359 degrees from the positive x axis. A
     * zero x gives 90 for a positive y and 270 otherwise.
     */
    public static final int atan2Degrees(int n, int n2) {
        if (n == 0) {
            return n2 > 0 ? 90 : 270;
        }
        // With x = 100 and y = 100 the ratio is 1024, first reached at tanTable[45], so the
        // first-quadrant angle is 45.
        final int abs = Math.abs((n2 << 10) / n);
        int n3 = 0;
        for (int i = 0; i <= 90; ++i) {
            if (tanTable[i] >= abs) {
                n3 = i;
                break;
            }
        }
        // Moves that angle into the quadrant of (x, y): x = -100 and y = 100 give 180 - 45 = 135.
        if (n2 >= 0 && n < 0) {
            n3 = 180 - n3;
        }
        if (n2 < 0 && n < 0) {
            n3 += 180;
        }
        return (n2 < 0 && n >= 0) ? (360 - n3) : n3;
    }

    /**
     * Reads a big-endian unsigned 16-bit value, so bytes 0x01 and 0x02 give 258.
     */
    public static final int readShort(final int n, final byte[] array) {
        return (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
    }

    /**
     * Moves x by the step in y and reverses the step at either end, so x swings between 6 and -(n
     * + 1). The rectangle is changed in place.
     */
    public static IntRect bounceScroller(final IntRect intRect, final int n) {
        intRect.x += intRect.y;
        if (intRect.y == -1 && Math.abs(intRect.x) > n) {
            intRect.y = -intRect.y;
        }
        if (intRect.y == 1 && intRect.x > 5) {
            intRect.y = -intRect.y;
        }
        return intRect;
    }

    /**
     * Every listed name starting with storageKey("") is passed to a.d. A name that fails is
     * skipped.
     */
    public static void clearRecords() {
        try {
            final String[] listRecordStores = a.g();
            if (listRecordStores == null) {
                return;
            }
            // This is the bare prefix, e.g. "game3_", so only names built by storageKey match.
            final String storageKey = storageKey("");
            for (int i = 0; i < listRecordStores.length; ++i) {
                final String s = listRecordStores[i];
                if (s != null) {
                    if (s.startsWith(storageKey)) {
                        try {
                            a.d(listRecordStores[i]);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void saveString(final String s, final String text) {
        saveBytes(text.getBytes(), s);
    }

    /**
     * Failures are swallowed, so callers cannot tell whether the write happened. open.b() sits in
     * finally and runs after each attempt.
     */
    public static final void saveBytes(final byte[] array, final String s) {
        try {
            final a open = a.j(storageKey(s), true);
            try {
                if (array != null) {
                    if (open.e() == 0) {
                        open.a(array, 0, array.length);
                    } else {
                        open.m(1, array, 0, array.length);
                    }
                }
            } finally {
                open.b();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The left and top edges count as inside; the right and bottom edges do not.
     */
    public static boolean inRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return n >= n3 && n < n3 + n5 && n2 >= n4 && n2 < n4 + n6;
    }

    /**
     * Every side is inclusive, so boxes that only touch count: (0,0,10,10) and (10,0,5,5) overlap.
     */
    public static boolean overlaps(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        return n3 + n >= n5 && n <= n5 + n7 && n4 + n2 >= n6 && n2 <= n6 + n8;
    }

    /**
     * Cosine is negative in the second and third quadrants: 120 gives -cosTable[60] = -512.
     */
    public static int cos(final int n) {
        final int normalizeAngle = normalizeAngle(n);
        if (normalizeAngle >= 0 && normalizeAngle < 90) {
            return cosTable[normalizeAngle];
        }
        if (normalizeAngle >= 90 && normalizeAngle < 180) {
            return -cosTable[180 - normalizeAngle];
        }
        if (normalizeAngle >= 180 && normalizeAngle < 270) {
            return -cosTable[normalizeAngle - 180];
        }
        return cosTable[360 - normalizeAngle];
    }

    public static String loadString(final String s) {
        final byte[] loadBytes = loadBytes(s);
        return (loadBytes == null) ? "" : new String(loadBytes);
    }

    /**
     * Turns seconds into days plus padded hours, minutes and seconds: 90061 becomes "1n 01:01:01".
     */
    public static String formatTime(final int n) {
        final int n2 = n / 86400;
        final int n3 = n % 86400;
        int n4 = n3 / 3600;
        final int n5 = n3 % 3600;
        int n6 = n5 / 60;
        int n7 = n5 % 60;
        if (n7 < 0) {
            n7 = 0;
        }
        if (n6 < 0) {
            n6 = 0;
        }
        if (n4 < 0) {
            n4 = 0;
        }
        return n2 + "n " + ((n4 >= 10) ? "" : "0") + n4 + ":" + ((n6 >= 10) ? "" : "0") + n6 + ":" + ((n7 >= 10) ? "" : "0") + n7;
    }

    /**
     * Applies one correction each way, so only inputs from -360 to 719 land in 0..359. For
     * example, 400 becomes 40.
     */
    public static final int normalizeAngle(int n) {
        if (n >= 360) {
            n -= 360;
        }
        if (n < 0) {
            n += 360;
        }
        return n;
    }

    /**
     * Integer Newton iteration. It stops once the estimate no longer falls and returns the floor
     * square root. Input of 0 or less returns 0.
     */
    public static int sqrt(final int n) {
        if (n <= 0) {
            return 0;
        }
        // For n = 10 the estimates run 5, 3, then 3 again, so 3 is returned.
        int n2 = (n + 1) / 2;
        while (true) {
            final int n3 = (n2 + n / n2) / 2;
            if (n3 >= n2) {
                return n2;
            }
            n2 = n3;
        }
    }

    /**
     * Puts a dot between groups of three digits: 1234567 becomes "1.234.567" and 1005 becomes
     * "1.005". For a non-negative n, n / 1000 + 1 passes are enough to reach the return.
     */
    public static String formatMillis(long n) {
        final long n2 = n / 1000L + 1L;
        String s = "";
        for (int i = 0; i < n2; ++i) {
            if (n < 1000L) {
                s = n + s;
                return s;
            }
            final long n3 = n % 1000L;
            if (n3 == 0L) {
                s = ".000" + s;
            } else {
                s = ((n3 < 10L) ? new StringBuilder(".00") : ((n3 < 100L) ? new StringBuilder(".0") : new StringBuilder(".")))
                        .append(n3)
                        .append(s)
                        .toString();
            }
            n /= 1000L;
        }
        return s;
    }

    public static boolean isNonZero(final int n) {
        return n != 0;
    }

    public static final byte[] loadBytes(final String s) {
        try {
            final a open = a.j(storageKey(s), false);
            try {
                final byte[] record = open.f(1);
                return record;
            } finally {
                open.b();
            }
        } catch (Exception ex) {
            ex.toString();
            return null;
        }
    }

    /**
     * The value is a signed byte, so a stored 255 reads back as -1, the same as a failed load.
     */
    public static int loadFirstByte(final String s) {
        final byte[] loadBytes = loadBytes(s);
        return (loadBytes == null) ? -1 : loadBytes[0];
    }

    /**
     * Draws from n inclusive to n2 exclusive. n2 must exceed n, because Random.nextInt rejects a
     * bound of zero or less.
     */
    public static int randomRange(final int n, final int n2) {
        return n + GameUtil.random.nextInt(n2 - n);
    }

    /**
     * The remainder keeps the sign of nextInt(), so results run from -(n - 1) to n - 1.
     */
    public static int randomInt(final int n) {
        return GameUtil.random.nextInt() % n;
    }

    /**
     * 46 is the '.' character, so the package part of the class name becomes the prefix. A class
     * with no package falls back to "game".
     */
    public static String storageKey(final String str) {
        final String name = GameUtil.class.getName();
        final int lastIndex = name.lastIndexOf(46);
        return ((lastIndex > 0) ? name.substring(0, lastIndex) : "game") + "_" + str;
    }

    public static void saveByte(final String s, final int n) {
        saveBytes(new byte[]{(byte) n}, s);
    }

    static {
        // At 45 degrees cos is 724 and tan is 724 * 1024 / 724 = 1024. At 90 degrees cos is 0, so
        // MAX_VALUE stands in for the tangent.
        GameUtil.cosTable = new short[91];
        GameUtil.tanTable = new int[91];
        for (int i = 0; i <= 90; ++i) {
            GameUtil.cosTable[i] = GameUtil.sinTable[90 - i];
            GameUtil.tanTable[i] = ((GameUtil.cosTable[i] == 0) ? Integer.MAX_VALUE : (GameUtil.sinTable[i] << 10) / GameUtil.cosTable[i]);
        }
    }
}
