package game0;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: startApp builds the canvas (whose first screen is the splash), joins the network
 * parts (ServerConnection reports to Sync, Sync to ServerMessageHandler) and restores the saved
 * settings. It also holds the game-wide statics: the own player, the chosen server, speeds.
 *
 * The server list comes from the system property "game0.servers" or else the environment
 * variable GAME0_SERVERS, in the form "name:host:port[,name:host:port...]"; by default it is one
 * server on this machine, DEFAULT_SERVERS.
 */
public final class TerrainMidlet extends MIDlet {
    public static final String DEFAULT_SERVERS = "Máy chủ 1:127.0.0.1:19191";

    public static TerrainMidlet instance;
    public static GameCanvas gameCanvas;

    /** The own player; made by startApp, filled by the login data. */
    public static PlayerData myInfo;
    /** Per character type: the player owns its VIP look. */
    public static boolean[] isVip = new boolean[10];
    /** Game loop speed 1..10 (GameCanvas sleeps 25 * (10 - speed) / 9 ms). */
    public static long speed = 1;
    /** Aiming speed level 1..10 (TickCounter.STEP_TABLE). */
    public static int angleSpeed = 5;
    /** Provider id sent before login; -1 asks the server for it. */
    public static int partnerId = -1;
    /** The server chosen on the login screen. */
    public static String serverHost;
    public static int serverPort;

    /** Sound volume 0..100 and whether sound plays. */
    private static int volume;
    private static boolean soundOn;

    public TerrainMidlet() {
        instance = this;
    }

    @Override
    protected void startApp() {
        if (gameCanvas != null) {
            return;
        }
        myInfo = new PlayerData();
        ServerConnection.getInstance().crypto = Sync.getInstance();
        Sync.getInstance().setHandler(ServerMessageHandler.getInstance());
        int saved = GameUtil.loadFirstByte("speed");
        if (saved >= 0) {
            speed = saved;
        }
        saved = GameUtil.loadFirstByte("anglespeed");
        if (saved >= 0) {
            angleSpeed = angleSpeedLevel(saved);
        }
        partnerId = GameUtil.loadFirstByte("provider");
        // The GameCanvas constructor makes the splash the current screen before its thread runs.
        gameCanvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    @Override
    public void destroyApp(boolean unconditional) {
        ServerConnection.getInstance().disconnect();
        super.destroyApp(unconditional);
    }

    /** Fills the server list and picks the saved choice (RMS "mcntn_data"), else the first. */
    private static void loadServers() {
        String list = System.getProperty("game0.servers");
        if (list == null || list.length() == 0) {
            list = System.getenv("GAME0_SERVERS");
        }
        if (list == null || list.length() == 0) {
            list = DEFAULT_SERVERS;
        }
        java.util.Vector entries = new java.util.Vector();
        int start = 0;
        while (start <= list.length()) {
            int end = list.indexOf(',', start);
            if (end < 0) {
                end = list.length();
            }
            String entry = list.substring(start, end).trim();
            int portAt = entry.lastIndexOf(':');
            int hostAt = portAt > 0 ? entry.lastIndexOf(':', portAt - 1) : -1;
            if (hostAt > 0) {
                entries.addElement(new String[] {entry.substring(0, hostAt), entry.substring(hostAt + 1, portAt),
                        entry.substring(portAt + 1)});
            }
            start = end + 1;
        }
        int count = entries.size();
        PathWalker.mapTitles = new String[count];
        PathWalker.mapFileNames = new String[count];
        PathWalker.mapLevels = new short[count];
        for (int i = 0; i < count; ++i) {
            String[] parts = (String[]) entries.elementAt(i);
            PathWalker.mapTitles[i] = parts[0];
            PathWalker.mapFileNames[i] = parts[1];
            PathWalker.mapLevels[i] = (short) Integer.parseInt(parts[2]);
        }
        int chosen = GameUtil.loadFirstByte("mcntn_data");
        if (chosen < 0 || chosen >= count) {
            chosen = 0;
        }
        if (count > 0) {
            serverHost = PathWalker.mapFileNames[chosen];
            serverPort = PathWalker.mapLevels[chosen] & 0xFFFF;
        }
    }

    /**
     * Loads what the login needs before the server list shows: the server list, the saved data
     * blocks and the main menu's items.
     */
    public static void loadResources() {
        loadServers();
        GameCanvas.loadVersions();
        MainMenu.initItems(0);
    }

    /** The login screen shows: the sound effects are loaded and the saved volume applies. */
    public static void onLoginScreen() {
        SoundManager.load();
        int saved = GameUtil.loadFirstByte("sound");
        if (saved >= 0) {
            volume = saved;
        }
        soundOn = volume > 0;
        SoundManager.setVolume(soundOn ? volume : 0);
        // A room shown after a battle frees the battle's effect list, which the login screen draws.
        if (GameScreen.effects == null) {
            GameScreen.effects = new java.util.Vector();
        }
    }

    /** Sets the volume 0..100; it applies at once while sound is on. */
    public static void updateVolume(int level) {
        volume = level;
        if (soundOn) {
            SoundManager.setVolume(level);
        }
    }

    /** Turns sound on at the current volume. */
    public static void startSound() {
        SoundManager.load();
        soundOn = true;
        SoundManager.setVolume(volume);
    }

    /** Silences sound until startSound. */
    public static void stopSound() {
        soundOn = false;
        SoundManager.setVolume(0);
    }

    /** Maps the options screen's 0..10 value to an aiming speed level 1..10. */
    public static int angleSpeedLevel(int value) {
        return value < 1 ? 1 : value > 10 ? 10 : value;
    }

    /**
     * Sends an SMS in the background through the platform's message connection; the result is
     * reported to sent or failed.
     */
    public static void sendSms(String text, String url, Action sent, Action failed) {
        new Thread(new LoadTask(url, text, sent, failed)).start();
    }

    /** Closes the connection and ends the program. */
    public static void exitApp() {
        ServerConnection.getInstance().disconnect();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
