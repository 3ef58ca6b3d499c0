package app.net;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A connection that can be written as a data stream.
 */
public interface OutputConnection extends Connection {
    DataOutputStream openDataOutputStream() throws IOException;
}
