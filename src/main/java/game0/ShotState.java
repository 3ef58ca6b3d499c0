package game0;

/**
 * The extra values of the last shot message: the type's extra byte and its path count.
 */
public final class ShotState {
    public static byte extra;
    public static byte count;

    public static void reset() {
        extra = 0;
        count = 0;
    }
}
