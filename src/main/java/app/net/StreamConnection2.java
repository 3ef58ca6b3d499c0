package app.net;

/**
 * The stream connection type of socket:// connections.
 */
public interface StreamConnection2 extends StreamConnection {
}
