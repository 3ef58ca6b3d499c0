/*
 * Static helpers shared by the game: degree-based fixed-point trigonometry in which 1024 stands
 * for 1.0, an integer square root, text formatting of milliseconds and seconds, rectangle hit
 * tests, random numbers, and persistence of bytes and strings through RecordStore. The static
 * initializer fills cosTable and tanTable from sinTable when the class loads, and sin, cos and
 * atan2 all read those tables. Every storage method names its store through storageKey. Reads and
 * writes use record 1 of that store.
 */
package game0;

import app.storage.RecordStore;

import java.util.Random;

public final class GameUtil
{
	private static Random random = new Random();
	
	/**
	 * Sine of 0..90 degrees scaled by 1024. For example, index 30 holds 512, which is 0.5.
	 */
	private static short[] sinTable = {
			0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
			178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
			350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
			512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
			658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
			784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
			887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
			962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
			1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
			1024
	};
	
	/**
	 * Both tables have 91 entries, one for each degree 0..90 inclusive, and the static block fills
	 * them.
	 */
	private static short[] cosTable = new short[91];
	
	/**
	 * Tangent scaled by 1024. Entry 90 holds Integer.MAX_VALUE because its cosine is 0.
	 */
	private static int[] tanTable = new int[91];
	
	/**
	 * Folds the normalized angle into the first quadrant and negates it for 180..359. For example,
	 * sin(210) reads sinTable[30] and returns -512. The input must lie in -360..719 so that the
	 * folded index stays inside the table.
	 */
	public static int sin(int angle)
	{
		angle = normalizeAngle(angle);
		return angle >= 0 && angle < 90 ? sinTable[angle] : (angle >= 90 && angle < 180 ? sinTable[180 - angle] : -(angle >= 180 && angle < 270 ? sinTable[angle - 180] : sinTable[360 - angle]));
	}

	/**
	 * Reads cosTable for the folded angle and negates it in the second and third quadrants. For
	 * example, cos(120) gives -cosTable[60], which is -sinTable[30] = -512.
	 */
	public static int cos(int angle)
	{
		angle = normalizeAngle(angle);
		return angle >= 0 && angle < 90 ? cosTable[angle] : (angle >= 90 && angle < 180 ? -cosTable[180 - angle] : (angle >= 180 && angle < 270 ? -cosTable[angle - 180] : cosTable[360 - angle]));
	}

	/**
	 * Integer Newton iteration that stops once the guess no longer falls, giving the floor square
	 * root. For 10 it steps 5, 3 and returns 3. Non-positive input gives 0.
	 */
	public static int sqrt(int value)
	{
		if((value <= 0)) return 0;
		else if(value == 1) return 1;
		else
		{
			// For value 2 or more, this start is at or above the root, so the loop only has to
			// step down.
			int guess = (value + 1) / 2;
			int next;
			while((next = (guess + value / guess) / 2) < guess) guess = next;
			return guess;
		}
	}

	/**
	 * Returns degrees by searching tanTable for the first entry not below |dy/dx| scaled by 1024,
	 * then mapping that angle to the quadrant of the signs. For dx=10, dy=10 the ratio is 1024 and
	 * tanTable[45] = 724*1024/724 = 1024, so the result is 45. For dx=-10 it is 135.
	 */
	public static final int atan2(int dx, int dy)
	{
		// A vertical vector gives 90 for positive dy, and 270 otherwise, including dx=dy=0.
		if(dx == 0) return dy <= 0 ? 270 : 90;
		else
		{
			int ratio = Math.abs((dy << 10) / dx);
			int angle = 0;
			
			for(int i = 0; i <= 90; ++i) if(tanTable[i] >= ratio)
			{
				angle = i;
				break;
			}
			
			if(dy >= 0 && dx < 0) angle = 180 - angle;
			if(dy < 0 && dx < 0) angle += 180;
			// A small negative dy with angle 0 returns 360 rather than 0.
			return dy < 0 && dx >= 0 ? 360 - angle : angle;
		}
	}

	/**
	 * Applies a single wrap, so only -360..719 lands in 0..359. For example, 370 becomes 10 and
	 * -30 becomes 330.
	 */
	public static final int normalizeAngle(int angle)
	{
		if(angle >= 360) angle -= 360;
		if(angle < 0) angle += 360;
		return angle;
	}
	
	public static final int readShort(int offset, byte[] data)
	{
		// Big-endian unsigned 16-bit read, giving 0..65535. Bytes 0x01, 0x02 give 258.
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	/**
	 * Builds the number from the right in three-digit groups joined by dots, padding each group
	 * with zeros. For 1234567 the loop produces ".567", then ".234.567", and finally returns
	 * "1.234.567". Any value below 1000, negatives included, comes back as plain digits.
	 */
	public static String formatMillis(long millis)
	{
		// One more pass than there are thousands, so the early return at the leading group is
		// always reached.
		long groups = millis / 1000L + 1L;
		String result = "";
		
		for(int i = 0; i < groups; i++)
		{
			if(millis < 1000L) return millis + result;
			
			long remainder = millis % 1000L;
			if(remainder == 0L)
			{
				result = ".000" + result;
			}
			else
			{
				result = (remainder < 10 ? new StringBuilder(".00") : remainder < 100 ? new StringBuilder(".0") : new StringBuilder(".")) + String.valueOf(remainder) + result;
			}
			
			millis /= 1000L;
		}
		
		return result;
	}
	
	/**
	 * Splits the seconds into days, hours, minutes and seconds and pads the last three to two
	 * digits. For example, 90061 gives "1n 01:01:01".
	 */
	public static String formatTime(int seconds)
	{
		int days = seconds / 86400;
		int secs = seconds % 86400;
		int hours = secs / 3600;
		secs = secs % 3600;
		int minutes = secs / 60;
		secs %= 60;
		
		// Negative input leaves negative remainders, which are clamped to 0. For example, -5 gives
		// "0n 00:00:00".
		if(secs < 0) secs = 0;
		if(minutes < 0) minutes = 0;
		if(hours < 0) hours = 0;

		return days + "n " + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
	}
	
	/**
	 * Uses r.x as an offset and r.y as a ±1 step, and mutates and returns the same Rect. With
	 * maxDist 10, starting at x=0 and y=1, x rises to 6, turns back, falls to -11 and turns again.
	 */
	public static Rect bounce(Rect r, int maxDist)
	{
		r.x += r.y;
		if(r.y == -1 && Math.abs(r.x) > maxDist) r.y = -r.y;
		if(r.y == 1 && r.x > 5) r.y = -r.y;
		return r;
	}
	
	public static int loadFirstByte(String key)
	{
		byte[] data = loadBytes(key);
		// Returns -1 when nothing is stored. The byte is read signed, so a stored 200 reads back
		// as -56.
		if(data == null) return -1;
		else return data[0];
	}
	
	public static String loadString(String key)
	{
		byte[] data = loadBytes(key);
		// Missing data gives "". The bytes are decoded with the platform default charset, the same
		// one that saveString encodes with.
		if(data == null) return "";
		else return new String(data);
	}
	
	/**
	 * Opens the store without creating it, so a missing store or missing record falls into the
	 * catch and yields null.
	 */
	public static final byte[] loadBytes(String key)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(storageKey(key), false);
			byte[] record = recordStore.getRecord(1); // Assumes single record with ID=1
			recordStore.closeRecordStore();
			return record;
		}
		catch(Exception e)
		{
			e.toString();
			if(recordStore != null) recordStore.closeRecordStore();
			return null;
		}
	}

    /**
     * delete all stored data from this app.
     */
    public static void clearRecords()
    {
        try
        {
            String[] records = RecordStore.listRecordStores();
            if(records != null)
            {
                // Only names starting with this app's key prefix are passed to deleteRecordStore.
                String prefix = storageKey("");
                for(int i = 0; i < records.length; i++)
                {
                    try
                    {
                        // A failure on one store is swallowed so that the remaining matching
                        // stores are still deleted.
                        if(records[i] != null && records[i].startsWith(prefix)) RecordStore.deleteRecordStore(records[i]);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }
        }
        catch(Exception ex)
        {
        }
    }

    public static void saveString(String key, String value)
	{
		// Note that saveBytes takes the data first and the key second.
		saveBytes(value.getBytes(), key);
	}
	
	public static void saveByte(String key, int value)
	{
		// Only the low 8 bits of value are kept.
		byte[] data = new byte[]{(byte) value};
		saveBytes(data, key);
	}
	
	/**
	 * Opens the store, creating it if needed, and on an empty store adds the first record, while
	 * later writes overwrite record 1. Null data only opens the store. Errors are swallowed, and
	 * finally always tries to close the store.
	 */
	public static final void saveBytes(byte[] data, String key)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore(storageKey(key), true);
			if(data != null)
			{
				if(recordStore.getNumRecords() == 0)
				{
					recordStore.addRecord(data, 0, data.length);
				}
				else
				{
					recordStore.setRecord(1, data, 0, data.length);
				}
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	public static int randomRange(int min, int max)
	{
		// Gives min inclusive to max exclusive, so 3 and 7 yield 3..6. max must exceed min or
		// nextInt throws.
		return min + random.nextInt(max - min);
	}
	
	public static int randomInt(int bound)
	{
		// The sign follows nextInt(), so results span -(bound-1)..bound-1.
		return random.nextInt() % bound;
	}
	
	public static boolean isNonZero(int value)
	{
		return value != 0;
	}
	
	public static boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh)
	{
		// Half-open test: a point on the left or top edge is inside, one on the right or bottom
		// edge is not.
		return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
	}
	
	// This checks for overlap, not containment
	public static boolean rectIntersects(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH)
	{
		// The comparisons are inclusive, so rectangles that only touch count. For example, a at
		// 0,0 size 10 and b at x 10 overlap.
		return aW + aX >= bX && aX <= bX + bW && aH + aY >= bY && aY <= bY + bH;
	}
	
	// Helper method for consistent storage keys
	public static String storageKey(String key)
	{
		// The package prefix comes from this class. In package game0, key "best" becomes
		// "game0_best".
		String className = GameUtil.class.getName();
		int lastDot = className.lastIndexOf('.');
		String midletName = lastDot > 0 ? className.substring(0, lastDot) : "game";
		return midletName + "_" + key;
	}
	
	static
	{
		// cos(i) is sin(90-i), and tan(i) is sin(i) shifted up by 10 bits and divided by cos(i).
		for(int i = 0; i <= 90; ++i)
		{
			cosTable[i] = sinTable[90 - i];
			tanTable[i] = cosTable[i] == 0 ? Integer.MAX_VALUE : ((sinTable[i]) << 10) / cosTable[i];
		}
	}
}
