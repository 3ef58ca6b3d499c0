/*
 * Gathers static helpers for fixed-point trigonometry, record-store storage, geometry tests, text
 * formatting and random numbers. sin, cos and atan2 work in whole degrees on values scaled so that
 * 1.0 is 1024, using three 91-entry tables that the static block fills once. saveBytes and
 * loadBytes keep a single record, id 1, in a store whose name recordName prefixes with the package
 * name. The string and byte helpers go through those two methods, and getNumRecords deletes every
 * store that carries the prefix.
 */
package game4;

import app.storage.RecordStore;

import java.util.Random;

public final class MathUtils {

    private static Random random = new Random();
    /**
     * Sine for 0..90 degrees in 91 entries, with sin 90 = 1024.
     */
    private static short[] SIN_TABLE = {
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230,
            248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433,
            449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616,
            630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784,
            796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912,
            920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994,
            998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023
            , 1024, 1024
    };
    /**
     * TAN_REVERSE_TABLE[i] = SIN_TABLE[90-i], which is the cosine of i and is what cos reads.
     */
    private static short[] TAN_REVERSE_TABLE = new short[91];
    /**
     * Tangent scaled by 1024; index 45 gives (724<<10)/724 = 1024. Index 90 would divide by a zero
     * cosine, so it holds Integer.MAX_VALUE instead.
     */
    private static int[] TAN_TABLE = new int[91];

    static {
        //populate TanTables

        for (int i = 0; i <= 90; i++) {
            int j = 90 - i;
            TAN_REVERSE_TABLE[i] = SIN_TABLE[j];
            if ((double) TAN_REVERSE_TABLE[i] == 0) {
                TAN_TABLE[i] = 0x7fffffff;
            } else {
                TAN_TABLE[i] = (SIN_TABLE[i] << 10) / TAN_REVERSE_TABLE[i];
            }
        }

    }

    /**
     * Maps each quadrant back onto the 0..90 table with that quadrant's sign; 210 reads
     * SIN_TABLE[30] negated, giving -512.
     */
    public static int sin(int degree) {
         int degreenmalize = normalizeAngle(degree);
        // lay sin pheo quadrant
        if ((degreenmalize >= 0) && (degreenmalize < 90))      //goc phan 1
        {
            return SIN_TABLE[degreenmalize];
        } else if ((degreenmalize >= 90) && (degreenmalize < 180))       //goc phan 2
        {
            return SIN_TABLE[180 - degreenmalize];
        } else if ((degreenmalize >= 180) && (degreenmalize < 270))       //goc phan 3
        {
            return -SIN_TABLE[degreenmalize - 180];
        } else                  //goc phan 4
        {
            return -SIN_TABLE[360 - degreenmalize];
        }
    }

    /**
     * Finds the first table tangent not below |y/x| scaled by 1024, then mirrors it by the signs
     * of x and y; x = -1, y = 1 gives 45 and then 135. x = 0 gives 90 for positive y and 270
     * otherwise, including y = 0.
     */
    public static final int atan2(int x, int y) {
        int degree = 0;
        if (x == 0) {
            if (y > 0) {
                return 90;
            } else {
                return 270;
            }
        }
        int n = Math.abs(((y << 10) / x));

        for (int i = 0; i <= 90; i++) {
            if (TAN_TABLE[i] >= n) {
                degree = i;
                break;
            }
        }
        if ((y >= 0) && (x < 0)) {
            degree = 180 - degree;
        }
        if ((y < 0) && (x < 0)) {
            degree = 180 + degree;
        }

        if ((y < 0) && (x >= 0)) {
            degree = 360 - degree;
        }
        return degree;
    }

    /**
     * Adds or subtracts 360 at most once, so only inputs from -360 to 719 land in 0..359.
     */
    public static final int normalizeAngle(int degree) {
        // normalize degree to [0, 360]
        if (degree >= 360) {
            degree -= 360;
        }
        if (degree < 0) {
            degree += 360;
        }
        return degree;
    }

    /**
     * Big-endian unsigned 16-bit value from heep[peek] and heep[peek+1]; the bytes 0x01 and 0x02
     * give 258.
     */
    public static final int readShort(int peek, byte[] heep) {

        int x = (((heep[peek] & 0xFF) << 8) | (heep[peek + 1] & 0xFF));
        return x;
    }

    /**
     * Moves scroll.x by scroll.y and reverses the step at the ends: leftward until |x| exceeds
     * width, rightward until x passes 5. Starting from (0,1), x climbs to 6, turns, and runs down
     * until |x| exceeds width. Only a step of exactly -1 or 1 ever reverses.
     */
    public static Bounds bounceScroller(Bounds scroll, int width) {

        scroll.x += scroll.y;
        if (scroll.y == -1) {
            if (Math.abs(scroll.x) > width) {
                scroll.y = -scroll.y;
            }
        }
        if (scroll.y == 1) {
            if (scroll.x > 5) {
                scroll.y = -scroll.y;
            }
        }
        return scroll;
    }

    /**
     * Deletes every record store whose name starts with recordName of an empty name, that is the
     * package prefix plus an underscore; errors on one store or on listing are ignored.
     */
    public static void getNumRecords() {
        try {
            String[] rs = RecordStore.listRecordStores();
            if (rs == null) {
                return;
            } else {
                String save_name = recordName("");

                for (int i = 0; i < rs.length; i++) {

                    String name = rs[i];
                    if (name == null) {
                        continue;
                    } else {
                        if (name.startsWith(save_name)) {
                            try {
                                RecordStore.deleteRecordStore(rs[i]);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        } catch (Exception ex1) {
        }
    }

    public static void saveString(String name, String data) {
        byte[] b = data.getBytes();
        MathUtils.saveBytes(b, name);
    }

    /**
     * Keeps the data in record 1: it is added when the store has no records and overwritten
     * otherwise. Null data only opens and closes the store; errors are swallowed, and an opened
     * store is always closed.
     */
    public static final void saveBytes(byte[] data, String name) {
        RecordStore r = null;
        try {

            r = RecordStore.openRecordStore(recordName(name), true);
            if (data != null) {
                if (r.getNumRecords() == 0) {
                    r.addRecord(data, 0, data.length);
                } else {
                    r.setRecord(1, data, 0, data.length);
                }

            }
        } catch (Exception ex) {

        } finally {
            if (r != null) {
                try {
                    r.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Half-open test: x = cx is inside, x = cx + cw is not.
     */
    public static boolean inRect(int x, int y, int cx, int cy, int cw, int ch) {
        return (x >= cx && x < cx + cw && y >= cy && y < cy + ch);
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping; (0,0,10,10) and
     * (10,0,5,5) return true.
     */
    public static boolean rectsOverlap(int x1, int y1,
                                       int w1, int h1, int x2, int y2, int w2, int h2) {
        return ((w1 + x1 >= x2) && (x1 <= x2 + w2) && (h1 + y1 >= y2)
                && (y1 <= y2 + h2));
    }

    /**
     * Uses the same quadrant folding as sin, over the cosine table; 120 reads
     * TAN_REVERSE_TABLE[60] = SIN_TABLE[30] negated, giving -512.
     */
    public static int cos(int degree) {
        int degreenormalize = normalizeAngle(degree);

        if ((degreenormalize >= 0) && (degreenormalize < 90)) {
            return TAN_REVERSE_TABLE[degreenormalize];
        } else if ((degreenormalize >= 90) && (degreenormalize < 180)) {
            return -TAN_REVERSE_TABLE[180 - degreenormalize];
        } else if ((degreenormalize >= 180) && (degreenormalize < 270)) {
            return -TAN_REVERSE_TABLE[degreenormalize - 180];
        } else {
            return TAN_REVERSE_TABLE[360 - degreenormalize];
        }
    }

    /**
     * Returns an empty string when the record cannot be read; bytes are decoded with the platform
     * default charset, the same one saveString encodes with.
     */
    public static String loadString(String name) {
        byte[] data = loadBytes(name);
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and pads the last three to two digits;
     * 90061 gives 1n 01:01:01. Negative input clamps those three to 0 but keeps the day count.
     */
    public static String formatTime(int s) {
        int a = s;
        int d = a / 86400;
        a %= 86400;
        int h = a / 3600;
        a %= 3600;
        int m = a / 60;
        int ss = a % 60;
        if (ss < 0) {
            ss = 0;
        }
        if (m < 0) {
            m = 0;
        }
        if (h < 0) {
            h = 0;
        }
        return d + "n " + ((h >= 10) ? "" : "0") + h + ":"
                + ((m >= 10) ? "" : "0") + m + ":" + ((ss >= 10) ? "" : "0")
                + ss;
    }

    /**
     * Integer Newton steps stop once the estimate no longer falls, giving the floor square root.
     */
    public static int sqrt(int x) {
        if (x <= 0) {
            return 0;
        }
        // Example x = 10: the start is 5, the next estimate is (5+2)/2 = 3, then (3+3)/2 = 3 stops
        // it, returning 3.
        int x1 = (x + 1) / 2, x2;
        while (true) {
            x2 = (x1 + x / x1) / 2;
            if (x2 >= x1) {
                break;
            }
            x1 = x2;
        }
        return x1;
    }

    /**
     * Writes d with a dot every three digits and pads the inner groups; 1234567 gives 1.234.567
     * and 5007 gives 5.007. The loop bound d/1000+1 leaves room for every group.
     */
    public static String formatMillis(long d) {
        String text = "";

        long times = d / 1000 + 1;
        for (int i = 0; i < times; ++i) {
            if (d < 1000) {
                text = d + text;
                break;
            } else {
                long dd = d % 1000;
                if (dd == 0) {
                    text = ".000" + text;
                } else {
                    if (dd < 10) {
                        text = ".00" + (dd) + text;
                    } else if (dd < 100) {
                        text = ".0" + (dd) + text;
                    } else {
                        text = "." + (dd) + text;
                    }
                }
                d /= 1000;
            }
        }
        return text;
    }

    public static boolean toBoolean(int n) {
        return n != 0;
    }

    /**
     * Reads record 1 from an existing store; any failure, including a missing store, returns null,
     * and finally closes the store after the result is chosen.
     */
    public static final byte[] loadBytes(String name) {
        RecordStore r = null;
        try {

            r = RecordStore.openRecordStore(recordName(name), false);
            byte[] b = r.getRecord(1);
            return b;
        } catch (Exception e) {
            e.toString();
            return null;
        } finally {
            if (r != null) {
                try {
                    r.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * -1 means nothing could be read; the byte is signed, so values above 127 come back negative.
     */
    public static int loadFirstByte(String name) {
        byte[] data = loadBytes(name);
        if (data == null) {
            return -1;
        }
        return data[0];
    }

    /**
     * min is inclusive and max exclusive; max must exceed min, or nextInt rejects the bound.
     */
    public static int randomRange(int min, int max) {
        return min + random.nextInt(max - min);
    }

    /**
     * The remainder keeps the sign of nextInt(), so results run from -(mod-1) to mod-1.
     */
    public static int randomInt(final int mod) {
        return random.nextInt() % mod;
    }

    /**
     * The prefix comes from this class's package, so recordName of save gives game4_save; a class
     * without a package falls back to game.
     */
    public static String recordName(String name) {
        String className = MathUtils.class.getName();
        int dot = className.lastIndexOf('.');
        String packName = dot > 0 ? className.substring(0, dot) : "game";
        return packName + "_" + name;
    }

    /**
     * Only the low 8 bits of data are stored.
     */
    public static void saveByte(String name, int data) {
        saveBytes(new byte[]{(byte) data}, name);
    }
}
