/*
 * Static helpers that keep one SpriteBatch drawing at a time and throttle repeated game calls to
 * fixed rates. begin ends whichever batch was begun last before it starts the new one, and
 * endFrame, pause and flush act on that remembered batch. The pacing methods share due, which
 * admits a call once a full period has passed since the last admitted one. Per-object timestamps
 * live in weak maps, and looked-up methods are cached per class. camX has to run before camY,
 * because camY reuses the decision camX made.
 */
package tuat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;

public final class GdxBatch
{
    private GdxBatch()
    {
    }
    /**
     * The batch most recently passed to begin; end does not clear it.
     */
    static SpriteBatch current;

    // 배치 생명주기

    public static void begin(SpriteBatch batch)
    {
        // The isDrawing checks make a repeated begin on the same batch harmless, and switching
        // batches closes the old one first.
        if (current != null && current != batch && current.isDrawing()) current.end();
        current = batch;
        if (!batch.isDrawing()) batch.begin();
    }

    public static void end(SpriteBatch batch)
    {
        if (batch.isDrawing()) batch.end();
    }

    public static void endFrame()
    {
        if (current != null && current.isDrawing()) current.end();
    }

    public static void pause()
    {
        if (current != null && current.isDrawing()) current.end();
    }

    public static void flush()
    {
        if (current != null && current.isDrawing()) current.flush();
    }

    public static void endLazy(SpriteBatch batch)
    {
    }

    /**
     * Only the listed millisecond values become short nanosecond waits, and any other value sleeps
     * the full ms. The wait style is picked on first use and then kept.
     */
    public static void loopSleep(long ms) throws InterruptedException
    {
        long ns;
        switch ((int)ms)
        {
            case 0: ns =  50000L; break;
            case 2: ns = 100000L; break;
            case 5: ns = 150000L; break;
            case 8: ns = 200000L; break;
            case 11: ns = 250000L; break;
            case 13: ns = 300000L; break;
            default: Thread.sleep(ms); return;
        }

        if (waitMode == 0) waitMode = useBusyYield() ? 1 : 2;
        if (waitMode == 1)
        {
            long end = System.nanoTime() + ns;
            while (System.nanoTime() < end) Thread.yield();
        }
        else Thread.sleep(0L, (int)ns);
    }
    /**
     * 0 means not chosen yet, 1 means yield in a loop until the deadline, and 2 means sleep for
     * the nanoseconds.
     */
    private static volatile int waitMode;
    private static boolean useBusyYield()
    {
        try
        {
            if (Gdx.app == null) return false;
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) return false;
            String version = System.getProperty("java.specification.version", "21");
            // A missing property defaults to 21, which gives false; "1.8" parses as 8 and "17.0.2"
            // as 17. Any parse failure also gives false, so busy-yield is used only on desktop
            // below 21.
            int major = Integer.parseInt(version.startsWith("1.") ? version.substring(2) : version.split("[.]")[0]);
            return major < 21;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    // 프레임 페이서

    static final long POPUP_NS = 1_000_000_000L / 30;
    static final long CAM_NS = 1_000_000_000L / 40;
    static final long MOVE_NS = 1_000_000_000L / 40;
    private static final WeakHashMap<Object, long[]> popupLast = new WeakHashMap<Object, long[]>();
    private static final HashMap<Class<?>, Method> popupMethods = new HashMap<Class<?>, Method>();

    /**
     * When due, the slot advances by exactly one period to hold a steady rate, but after more than
     * three missed periods it restarts from now instead of firing catch-up calls. With a 25 ms
     * period and last at 0, now 30 ms gives true and last 25 ms, while now 100 ms sets last to 100
     * ms.
     */
    private static boolean due(long[] last, long period, long now)
    {
        long next = last[0] + period;
        if (now - last[0] < period) return false;
        last[0] = (now - last[0] > period * 3) ? now : next;
        return true;
    }

    public static void popup(Object target) throws Throwable
    {
        long now = System.nanoTime();
        long[] last = popupLast.get(target);
        if (last == null)
        {
            // Seeding one period back makes the first call for a new target due at once.
            last = new long[] {now - POPUP_NS};
            popupLast.put(target, last);
        }
        if (!due(last, POPUP_NS, now)) return;

        Method method = popupMethods.get(target.getClass());
        if (method == null)
        {
            // getMethod finds public methods only, inherited ones included, and the result is
            // cached per runtime class.
            method = target.getClass().getMethod("update");
            method.setAccessible(true);
            popupMethods.put(target.getClass(), method);
        }
        // The cause is rethrown so callers see the exception from update itself rather than the
        // reflection wrapper.
        try { method.invoke(target); }
        catch (InvocationTargetException e) { throw e.getCause(); }
    }

    private static boolean camDue;
    private static long camLast;

    public static int camX(int delta)
    {
        // The one-element array lets the shared due routine advance the timestamp, which is then
        // copied back into camLast.
        long[] box = {camLast};
        camDue = due(box, CAM_NS, System.nanoTime());
        camLast = box[0];
        return camDue ? delta : 0;
    }

    public static int camY(int delta)
    {
        return camDue ? delta : 0;
    }

    private static final long[] chatLast = {0};
    private static final long[] chatWaitLast = {0};

    public static int chatStep(int step)
    {
        // 33333333 ns is a thirtieth of a second, and each chat counter keeps its own timestamp.
        return due(chatLast, 33333333L, System.nanoTime()) ? step : 0;
    }

    public static int chatWaitStep(int step)
    {
        return due(chatWaitLast, 33333333L, System.nanoTime()) ? step : 0;
    }

    private static final WeakHashMap<Object, long[]> moveLast = new WeakHashMap<Object, long[]>();
    private static final HashMap<Class<?>, Method> moveMethods = new HashMap<Class<?>, Method>();

    /**
     * Calls the target's public walk(boolean) once per period. Whatever walk throws comes out
     * unchecked.
     */
    public static void move(Object target, boolean isRight)
    {
        long now = System.nanoTime();
        long[] last = moveLast.get(target);
        if (last == null)
        {
            last = new long[] {now - MOVE_NS};
            moveLast.put(target, last);
        }
        if (!due(last, MOVE_NS, now)) return;

        try
        {
            Method method = moveMethods.get(target.getClass());
            if (method == null)
            {
                method = target.getClass().getMethod("walk", boolean.class);
                method.setAccessible(true);
                moveMethods.put(target.getClass(), method);
            }
            method.invoke(target, isRight);
        }
        catch (InvocationTargetException e)
        {
            // Runtime exceptions and errors pass through as thrown, and only checked causes get
            // wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
        catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }
}
