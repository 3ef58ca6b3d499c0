/*
 * Static helpers for the game, in four groups: record-store persistence, integer maths, random
 * numbers, and text formatting. Saved data lives in record stores whose names come from storeKey,
 * so loadBytes, saveBytes and deleteRecords all use the same name prefix, and each store keeps its
 * value in record 1. The static initializer builds the sine, cosine and arctangent tables before
 * any angle method runs. sin, cos and angle work in whole degrees and use those tables.
 */
package game;

import app.storage.RecordStore;

import java.util.Random;

public final class GameUtils {
	
	public static boolean isNonZero(int value) { // returns true if non-zero
		return value != 0;
	}

	private static Random random;

	private static short[] sinTable;
	private static short[] cosTable;
	private static int[] atanTable;

	/**
	 * Returns record 1 of the store named by storeKey(key). It opens the store without creating
	 * it, so a missing store, a missing record or any other failure gives null. On failure it
	 * still tries to close a store that was opened.
	 */
	public static final byte[] loadBytes(String key) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeKey(key), false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			e.toString();
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ce) {
				}
			}
			return null;
		}
	}

	/**
	 * A missing store gives "" instead of null. The bytes are decoded with the platform default
	 * charset, which matches the encoding saveString uses.
	 */
	public static String loadString(String key) {
		byte[] bytes = loadBytes(key);
		if (bytes == null)
			return "";
		return new String(bytes);
	}

	public static void saveByte(String key, int b) {
		byte[] bytes = new byte[] { (byte) b };
		saveBytes(bytes, key);
	}

	/**
	 * Creates the store if it does not exist. An empty store gets a new first record, and
	 * otherwise record 1 is overwritten, so each key holds one value. A null array still creates
	 * the store, leaving it empty. All errors are ignored.
	 */
	public static final void saveBytes(byte[] bytes, String key) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeKey(key), true);
			if (bytes != null) {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(bytes, 0, bytes.length);
				} else {
					rs.setRecord(1, bytes, 0, bytes.length);
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Gives -1 when nothing is stored. The byte is signed, so stored values from 128 to 255 come
	 * back negative, and 255 comes back as -1, the same as a missing store.
	 */
	public static int loadFirstByte(String key) {
		byte[] bytes = loadBytes(key);
		if (bytes == null)
			return -1;
		return (int) bytes[0];
	}	

	/**
	 * Integer Newton iteration starting from about half the value. For example, 100 steps through
	 * 50, 26, 14, 10, 10 and returns 10. Each half of the update is truncated separately, and the
	 * loop stops once a step changes the guess by at most 1, so the result is approximate.
	 */
	public static int sqrt(int value) {
		if (value <= 0)
			return 0;
		if (value == 1)
			return 1;
		int guess = (int) ((value + 1) / 2);
		while(true) {
			int newGuess = (int) (guess / 2) + (int)(value / (guess << 1));
			if (Math.abs(guess - newGuess) <= 1)
				return newGuess;
			guess = newGuess;
		}
	}

	/**
	 * The rectangle is half-open: a point at x2 + w2 or y2 + h2 lies outside.
	 */
	public static boolean inRect(int x, int y, int x2, int y2, int w2, int h2) {
		if (x >= x2 && x < x2 + w2 && y >= y2 && y < y2 + h2)
			return true;
		return false;
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as overlapping. For example, one at
	 * x 0 with width 10 meets one at x 10.
	 */
	public static boolean rectsOverlap(int rectXsW1, int rectYsH1, int w1, int h1,
			int rectXsW2, int rectYsH2, int w2, int h2) {
		if (w1 + rectXsW1 >= rectXsW2 && rectXsW1 <= rectXsW2 + w2
				&& h1 + rectYsH1 >= rectYsH2 && rectYsH1 <= rectYsH2 + h2)
			return true;
		return false;
	}

	static {
		// Only sinTable is written out. Each cosine entry is the sine entry mirrored around 45
		// degrees.
		random = new Random();
		sinTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316,
				333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630,
				644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868,
				878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002,
				1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };
		cosTable = new short[91];
		atanTable = new int[91];
		for (int i = 0; i <= 90; i++) {
			cosTable[i] = sinTable[90 - i];
			// Each entry is sinTable[i] * 1024 / cosTable[i], the tangent scaled by 1024. Because
			// cosTable[90] is sinTable[0], which is 0, the last entry becomes Integer.MAX_VALUE;
			// this gives angle a match for any ratio.
			atanTable[i] = cosTable[i] == 0 ? Integer.MAX_VALUE : ((sinTable[i] << 10) / cosTable[i]);
		}
	}

	/**
	 * Moves xPos by the step held in yPos. The step turns to +1 once xPos passes -max and to -1
	 * once xPos passes 5, so xPos swings between -(max + 1) and 6, which gives a back-and-forth
	 * marquee offset.
	 */
	public static IntBox advanceScroll(IntBox box, int max) {
		box.xPos += box.yPos;
		if (box.yPos == -1 && Math.abs(box.xPos) > max)
			box.yPos = -box.yPos;
		if (box.yPos == 1 && box.xPos > 5)
			box.yPos = -box.yPos;
		return box;
	}

	/**
	 * The result runs from min up to max - 1. Random.nextInt rejects a bound of zero or less, so
	 * max must be greater than min.
	 */
	public static int randomRange(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/**
	 * nextInt() can be negative, and Java's % keeps the sign of the dividend, so the result lies
	 * between -(modulus - 1) and modulus - 1.
	 */
	public static int randomMod(int modulus) {
		return random.nextInt() % modulus;
	}

	/**
	 * Folds each quadrant onto the 0–90 table. For example, 200 degrees returns -sinTable[20], and
	 * 90 degrees falls into the second branch and reads sinTable[90].
	 */
	public static int sin(int angle) {
		int i = normalizeAngle(angle);
		if (i >= 0 && i < 90)
			return sinTable[i];
		if (i >= 90 && i < 180)
			return sinTable[180 - i];
		return -((i >= 180 && i < 270) ? sinTable[i - 180] : sinTable[360 - i]);
	}

	public static int cos(int angle) {
		int i = normalizeAngle(angle);
		if (i >= 0 && i < 90)
			return cosTable[i];
		if (i >= 90 && i < 180)
			return -cosTable[180 - i];
		if (i >= 180 && i < 270)
			return -cosTable[i - 180];
		return cosTable[360 - i];
	}

	/**
	 * Applies only one correction, so only inputs from -360 to 719 map into 0–359. 720 would come
	 * back as 360.
	 */
	public static final int normalizeAngle(int deg) {
		if (deg >= 360)
			deg -= 360;
		return (deg < 0) ? (360 + deg) : deg;
	}

	/**
	 * Reads a big-endian 16-bit value from 0 to 65535. For example, bytes 0x01 and 0x02 give 258.
	 */
	public static final int readUnsignedShort(int offset, byte[] data) {
		return (0xFF & data[offset]) << 8 | (0xFF & data[offset + 1]);
	}

	/**
	 * Returns the direction of (x, y) in whole degrees, from 0 to 359. When x is 0 it returns 90
	 * for positive y, and 270 otherwise, including the point (0, 0).
	 */
	public static final int angle(int x, int y) {
		if (x == 0) {
			if (y > 0)
				return 90;
			return 270;
		}
		// This ratio uses the same 1024 scale as atanTable. For example, x = 10 and y = 10 give
		// 1024, which first matches atanTable[45].
		int i = Math.abs((int) ((y << 10) / x));
		int tmp = 0;
		// atanTable rises with n, so the first entry that reaches the ratio gives the
		// first-quadrant angle. The signs of x and y then mirror it into the right quadrant; for
		// example, (-10, 10) becomes 135.
		for (int n = 0; n <= 90; ++n) {
			if (atanTable[n] >= i) {
				tmp = n;
				break;
			}
		}
		if (y >= 0 && x < 0)
			tmp = 180 - tmp;
		if (y < 0 && x < 0)
			tmp += 180;
		if (y < 0 && x >= 0)
			tmp = 360 - tmp;
		return tmp;
	}

	/**
	 * Puts a dot between each group of three digits and zero-pads each group. For example, 1234567
	 * becomes "1.234.567" and 1005 becomes "1.005".
	 */
	public static String formatMillis(long t) {
		long times = t / 1000 + 1;
		String s = "";
		// There are always more passes than digit groups, so the loop ends through the t < 1000
		// return. Zero and negative values return at once as plain digits.
		for (int i = 0; i < times; ++i) {
			if (t < 1000)
				return String.valueOf(String.valueOf(t)) + s;
			long t1 = t % 1000;
			if (t1 == 0) {
				s = ".000" + s;
			} else {
				s = new StringBuilder((t1 < 10) ? ".00" : ((t1 < 100) ? ".0" : ".")).append(String.valueOf(t1))
						.append(s).toString();
			}
			t /= 1000;
		}
		return s;
	}

	/**
	 * Produces "<days>n hh:mm:ss". For example, 90061 gives "1n 01:01:01". Negative hour, minute
	 * and second parts are clamped to 0, but the day count is not.
	 */
	public static String formatTime(int seconds) {
		int days = (int) (seconds / 86400);
		seconds %= 86400;
		int hh = (int) (seconds / 3600);
		seconds %= 3600;
		int mm = (int) (seconds / 60);
		seconds %= 60;
		int ss = seconds;
		if (ss < 0)
			ss = 0;
		if (mm < 0)
			mm = 0;
		if (hh < 0)
			hh = 0;
		return new StringBuilder().append(days).append("n ").append(hh < 10 ? "0" : "").append(hh).append(":")
				.append(mm < 10 ? "0" : "").append(mm).append(":").append(ss < 10 ? "0" : "").append(ss).toString();
	}

	/**
	 * Deletes every store whose name has this class's prefix. The first exception stops the loop,
	 * so the stores after it remain.
	 */
	public static void deleteRecords() {
		try {
			String[] recordStores = RecordStore.listRecordStores();
			if (recordStores != null) {
				String mask = storeKey("");
				for (int i = 0; i < recordStores.length; ++i) {
					String name = recordStores[i];
					if (name != null && name.startsWith(mask))
						RecordStore.deleteRecordStore(recordStores[i]);
				}
			}
		} catch (Exception exception) {
		}
	}

	public static void saveString(String key, String value) {
		saveBytes(value.getBytes(), key);
	}

	/**
	 * The prefix comes from the runtime package of this class, "game" in this build, and falls
	 * back to "game" when there is no package. Moving the class to another package changes every
	 * key, and data saved before the move is no longer found.
	 */
	public static String storeKey(String suffix) {
		String className = GameUtils.class.getName();
		int idx = className.lastIndexOf('.');
		String prefix = (idx > 0) ? className.substring(0, idx) : "game";
		return prefix + "_" + suffix;
	}

}
