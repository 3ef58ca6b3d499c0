/*
 * Picks a connection implementation from the URL's scheme prefix. The shorter open methods fill in
 * a timeout of 3 and no write timeout before reaching openConnection.
 */
package app.net;

import net.garvira.SecureHttpConnection;
import net.valroza.ConnectionFactory;

/**
 * Opens connections by URL scheme.
 */
public class Connector {
    
    public static Connection open(String name) {
        return openWithTimeout(name, 3);
    }
    
    public static Connection openWithTimeout(String name, int timeout) {
        return openConnection(name, timeout, false);
    }
    
    public static Connection openConnection(String name, int timeout, boolean writeTimeout) {
        if (name == null) {
            throw new IllegalArgumentException("URL cannot be null");
        }
        
        // Parse protocol
        if (name.startsWith("socket://")) {
            return ConnectionFactory.createConnection(name);
        } else if (name.startsWith("http://")) {
            return net.jalvovia.HttpConnection.open(name);
        } else if (name.startsWith("https://")) {
            return SecureHttpConnection.open(name);
        } else if (name.startsWith("file://")) {
            throw new IllegalArgumentException("File protocol not yet supported: " + name);
        } else if (name.startsWith("comm://")) {
            throw new IllegalArgumentException("Comm protocol not yet supported: " + name);
        } else {
            throw new IllegalArgumentException("Protocol not supported: " + name);
        }
    }
}
