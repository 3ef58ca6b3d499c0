package app.net;

import java.io.IOException;

/**
 * A connection that sends text messages (the "sms://" role of a MessageConnection). Connector
 * opens none on this platform: an SMS send is billing, so an open of "sms://" fails and the
 * caller takes its failure path.
 */
public interface MessageConnection extends Connection {
    /**
     * Writes a text message to the connection's address.
     */
    void write(String text) throws IOException;
}
