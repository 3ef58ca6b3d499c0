package game0;

/**
 * Bullet settings from the server: the bullet types of the characters, and the step that a type
 * 49 shot goes on with after its last path point.
 */
public final class BulletConfig {
    public static byte[] types;
    public static int addX;
    public static byte addY;
}
