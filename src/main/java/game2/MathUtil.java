package game2;

import app.storage.RecordStore;

import java.util.Random;

/**
 * Integer helpers for degree-based trigonometry scaled by 1024, digit formatting, and
 * single-record record store access.
 */
public final class MathUtil {

	private static Random random = new Random();

	// =========================================================================
	// Trigonometry (integer sine/cosine/tangent lookup tables)
	// =========================================================================

	// Pre-computed sine table for angles 0..90 degrees.
	// Values are scaled: 1024 = 1.0
	private static short[] sinTable = new short[] {
			0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248,
			265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465,
			481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658,
			672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818,
			828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935,
			943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
			1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };

	// Pre-computed cosine table for angles 0..90 degrees.
	private static short[] cosTable = new short[91];

	// Pre-computed tangent table for angles 0..90 degrees.
	private static int[] tanTable = new int[91];

	static {
		// Cosine mirrors the sine table. Tangent is scaled by 1024 (tan 45 = 1024).
		// Integer.MAX_VALUE at 90 degrees makes the atan2Angle search always stop.
		for (int i = 0; i <= 90; i++) {
			cosTable[i] = sinTable[90 - i];
			if (cosTable[i] == 0)
				tanTable[i] = Integer.MAX_VALUE;
			else
				tanTable[i] = (sinTable[i] << 10) / cosTable[i];
		}
	}

	public static int sin(int angle) {
		// normalizeAngle corrects by one turn only, so input must lie in [-360, 720).
		angle = normalizeAngle(angle);
		// Folds into the first quadrant: sin(210) = -sinTable[30] = -512.
		if (angle >= 0 && angle < 90)
			return (int) sinTable[angle];
		if (angle >= 90 && angle < 180)
			return (int) sinTable[180 - angle];
		if (angle >= 180 && angle < 270)
			return -sinTable[angle - 180];
		return -sinTable[360 - angle];
	}

	public static int cos(int angle) {
		angle = normalizeAngle(angle);
		// cos(120) = -cosTable[60] = -512.
		if (angle >= 0 && angle < 90)
			return (int) cosTable[angle];
		if (angle >= 90 && angle < 180)
			return -cosTable[180 - angle];
		if (angle >= 180 && angle < 270)
			return -cosTable[angle - 180];
		return (int) cosTable[360 - angle];
	}

	/**
	 * Degrees from a vector. dx == 0 gives 90 for positive dy, otherwise 270, including dy == 0.
	 * |dy| above about 2^21 overflows the shift.
	 */
	public static final int atan2Angle(int dx, int dy) {
		if (dx == 0)
			return dy > 0 ? 90 : 270;

		int ratio = Math.abs((dy << 10) / dx);

		// First angle whose tangent reaches the ratio
		int found = 0;
		// Rounds up to the first whole degree whose tangent reaches the ratio; dx = dy = 10 gives
		// 45.
		for (int i = 0; i <= 90; i++) {
			if (tanTable[i] >= ratio) {
				found = i;
				break;
			}
		}

		int angle = found;
		if (dy >= 0 && dx < 0)
			angle = 180 - angle;
		if (dy < 0 && dx < 0)
			angle += 180;
		if (dy < 0 && dx >= 0)
			angle = 360 - angle;
		return angle;
	}

	public static final int normalizeAngle(int angle) {
		if (angle >= 360)
			angle -= 360;
		if (angle < 0)
			angle += 360;
		return angle;
	}

	// =========================================================================
	// Integer math
	// =========================================================================

	/**
	 * Integer square root using Newton's method.
	 */
	public static int isqrt(int n) {
		if (n <= 0)
			return 0;
		// Stops once the estimate no longer decreases. For n = 100 the estimates go 50, 26, 14,
		// 10, 10 and it returns 10.
		int r = (n + 1) / 2;
		int next = (r + n / r) / 2;
		while (next < r) {
			r = next;
			next = (r + n / r) / 2;
		}
		return r;
	}

	// =========================================================================
	// Byte helpers
	// =========================================================================

	/**
	 * Reads a 16-bit big-endian unsigned value from a byte array at the given
	 * offset.
	 */
	public static final int readShort(int offset, byte[] data) {
		// data must hold at least offset + 2 bytes.
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	// =========================================================================
	// Primitive operations
	// =========================================================================

	/** Converts a 0/1 integer to a boolean. */
	public static boolean toBool(int value) {
		return value != 0;
	}

	// =========================================================================
	// String helpers
	// =========================================================================

	/** Builds a record store name from the current class package and a suffix. */
	public static String recordName(String suffix) {
		// The store name is the package plus "_" plus the suffix, e.g. "game2_cfg". A class with
		// no package falls back to "game".
		String className = MathUtil.class.getName();
		int dot = className.lastIndexOf('.');
		return (dot > 0 ? className.substring(0, dot) : "game") + "_" + suffix;
	}

	/**
	 * Formats a duration in seconds as "Xn HH:MM:SS" (days, hours, minutes,
	 * seconds).
	 */
	public static String formatTime(int totalSeconds) {
		// 90061 gives "1n 01:01:01". Negative input can give negative days, while the other fields
		// clamp to 0.
		int days = totalSeconds / 86400;
		totalSeconds %= 86400;
		int hours = totalSeconds / 3600;
		totalSeconds %= 3600;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		if (seconds < 0)
			seconds = 0;
		if (minutes < 0)
			minutes = 0;
		if (hours < 0)
			hours = 0;
		return days + "n " + (hours >= 10 ? "" : "0") + hours + ":"
				+ (minutes >= 10 ? "" : "0") + minutes + ":"
				+ (seconds >= 10 ? "" : "0") + seconds;
	}

	/**
	 * Formats a number with a dot between each group of three digits.
	 */
	public static String formatMillis(long totalMillis) {
		// Groups by thousands: 1234567 gives "1.234.567" and 999 gives "999". Each pass peels
		// three digits until fewer than 1000 remain.
		long seconds = totalMillis / 1000L;
		String result = "";
		for (int i = 0; i < seconds + 1L; i++) {
			if (totalMillis < 1000L)
				return totalMillis + result;
			long remainder = totalMillis % 1000L;
			if (remainder == 0L)
				result = ".000" + result;
			else if (remainder < 10L)
				result = ".00" + remainder + result;
			else if (remainder < 100L)
				result = ".0" + remainder + result;
			else
				result = "." + remainder + result;
			totalMillis /= 1000L;
		}
		return result;
	}

	// =========================================================================
	// Geometry helpers
	// =========================================================================

	/** Returns true if point (px, py) is inside rectangle (rx, ry, rw, rh). */
	public static boolean rectContains(int px, int py, int rx, int ry, int rw,
			int rh) {
		// Half-open: the right and bottom edges are outside.
		return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
	}

	/**
	 * Returns true if two rectangles overlap. Parameters: rect1 (x1, y1, w1,
	 * h1) rect2 (x2, y2, w2, h2)
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
			int y2, int w2, int h2) {
		// Inclusive, so rectangles that only share an edge count as overlapping.
		return x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2
				&& y1 <= y2 + h2;
	}

	// =========================================================================
	// Random number generation
	// =========================================================================

	/** Returns a random integer in the range [minVal, maxVal). */
	public static int randomRange(int minVal, int maxVal) {
		// maxVal must exceed minVal; Random.nextInt throws IllegalArgumentException for a bound of
		// 0 or less.
		return minVal + random.nextInt(maxVal - minVal);
	}

	/** Returns a pseudo-random integer in the range (-bound, +bound). */
	public static int randomInt(int bound) {
		// Takes the sign of nextInt. A bound of 0 throws ArithmeticException.
		return random.nextInt() % bound;
	}

	// =========================================================================
	// Auto-scrolling text helper
	// =========================================================================

	/**
	 * Advances slot.x by the step held in slot.y. The step turns positive once
	 * x has moved further than maxX while going back, and turns negative once
	 * x passes 5 while going forward. Used for auto-scrolling long item names
	 * and info strings.
	 *
	 * @param slot
	 *            the slot holding current x offset (x) and direction (y)
	 * @param maxX
	 *            the maximum scroll distance before reversing
	 */
	public static Slot stepBounce(Slot slot, int maxX) {
		// slot.y must be 1 or -1; any other step moves x but never flips. With maxX 20, x walks
		// down to -21, then up to 6, then back down.
		slot.x += slot.y;
		if (slot.y == -1 && Math.abs(slot.x) > maxX) {
			slot.y = -slot.y;
		}
		if (slot.y == 1 && slot.x > 5) {
			slot.y = -slot.y;
		}
		return slot;
	}

	// =========================================================================
	// Record store I/O
	// =========================================================================

	/**
	 * Reads the raw bytes of record 1 from the named record store. Returns
	 * null on any error.
	 */
	public static final byte[] readBytes(String recordId) {
		// Only record 1 is used. The store is not created here, so a missing store lands in the
		// catch and returns null.
		try {
			RecordStore rs = RecordStore
					.openRecordStore(recordName(recordId), false);
			byte[] data;
			try {
				data = rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
			return data;
		} catch (Exception e) {
			e.toString();
			return null;
		}
	}

	/**
	 * Reads the first byte of the stored bytes, or -1 if the record does not
	 * exist.
	 */
	public static int readFirstByte(String recordId) {
		byte[] data = readBytes(recordId);
		if (data == null)
			return -1;
		// The byte is sign-extended, so a stored 0xFF also reads as -1. An empty record throws.
		return data[0];
	}

	/** Deletes all record stores whose name starts with this package prefix. */
	public static void deleteAllRecords() {
		try {
			String[] names = RecordStore.listRecordStores();
			if (names != null) {
				// Matches every store written through these helpers, since they all share the
				// package prefix.
				String prefix = recordName("");
				for (int i = 0; i < names.length; i++) {
					if (names[i] != null && names[i].startsWith(prefix)) {
						try {
							RecordStore.deleteRecordStore(names[i]);
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a string as a record to the named record store. Silently ignores
	 * errors.
	 */
	public static void writeString(String recordId, String value) {
		// Uses the platform default encoding, as readString does.
		writeRecord(value.getBytes(), recordId);
	}

	/**
	 * Writes a byte array as a record to the named record store. Silently
	 * ignores errors.
	 */
	public static final void writeRecord(byte[] data, String recordId) {
		try {
			RecordStore rs = RecordStore.openRecordStore(
					recordName(recordId), true);
			// The first write adds the record that later writes overwrite as ID 1. Null data still
			// creates the empty store.
			try {
				if (data != null) {
					if (rs.getNumRecords() == 0)
						rs.addRecord(data, 0, data.length);
					else
						rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	/** Writes a single byte as a record to the named record store. */
	public static void writeByte(String recordId, int value) {
		// Only the low 8 bits are kept.
		writeRecord(new byte[] { (byte) value }, recordId);
	}

	/**
	 * Reads a string from a record store. Returns an empty string if the
	 * record does not exist.
	 */
	public static String readString(String recordId) {
		byte[] data = readBytes(recordId);
		if (data == null)
			return "";
		return new String(data);
	}
}
