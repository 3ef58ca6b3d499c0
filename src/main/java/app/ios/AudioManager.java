/*
 * Probes once, on first use, whether the iOS foundation and AVAudioPlayer binding classes can be
 * loaded, and keeps the answer in one shared instance. The constructor runs the probe and sets the
 * flag. A failure to load becomes simulation mode rather than an error, and isAvailable reports
 * the result that the players read.
 */
package app.ios;

import java.util.HashMap;
import java.util.Map;

public class AudioManager {
    private static AudioManager instance;
    private Map registry = new HashMap();
    private boolean available = false;

    private AudioManager() {
        try {
            this.loadBindings();
            this.available = true;
            System.out.println("iOS Audio Manager initialized with MOE bindings");
        } catch (Exception e) {
            System.out.println("MOE bindings not available, using simulation mode: " + e.getMessage());
            this.available = false;
        }

    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }

        return instance;
    }

    /**
     * Class.forName only checks that each class can be loaded. The first missing one stops the
     * probe, and the rethrown RuntimeException is what the constructor's catch turns into
     * available = false.
     */
    private void loadBindings() {
        try {
            Class.forName("org.robovm.apple.foundation.NSObject");
            Class.forName("org.robovm.apple.foundation.NSURL");
            Class.forName("org.robovm.apple.foundation.NSString");
            System.out.println("MOE iOS foundation classes available");
            Class.forName("org.robovm.apple.avfoundation.AVAudioPlayer");
            System.out.println("MOE AVAudioPlayer class available");
        } catch (ClassNotFoundException e) {
            System.out.println("MOE bindings not available, trying alternative iOS audio approach");
            throw new RuntimeException("MOE iOS bindings not available", e);
        }
    }

    public boolean isAvailable() {
        return this.available;
    }
}
