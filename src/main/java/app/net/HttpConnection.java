package app.net;

import java.io.IOException;

/**
 * A stream connection that also sets request headers and method and reads the HTTP status and
 * the content length.
 */
public interface HttpConnection extends StreamConnection {
    void setRequestProperty(String key, String value) throws IOException;
    void setRequestMethod(String method) throws IOException;
    int getResponseCode() throws IOException;
    long getLength();
}
