package game0;

/**
 * Bullet settings from the server: the step that a type 49 shot goes on with after its last path
 * point.
 */
public final class BulletConfig {
    public static int addX;
    public static byte addY;
}
