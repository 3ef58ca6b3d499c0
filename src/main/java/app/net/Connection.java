/*
 * Root connection type, whose one operation is closing the connection.
 */
package app.net;

import java.io.IOException;

public interface Connection {
    void close() throws IOException;
}
