package game0;

import app.main.DesktopLauncher;
import app.platform.StorageConfig;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the program as DesktopLauncher.main does (but for the end, see runProgram), against the stand-in server started as a process
 * (java stubs/StandInServer.java PORT) on a free loopback port, with its own record stores under
 * target/. The test's steps run on a driver thread; input goes through the installed
 * InputProcessor on the render thread, as the window delivers it.
 */
final class StartSupport {
    static final String SERVER_NAME = "Máy chủ 1";
    static int port;
    private static Process server;

    interface Steps {
        void run() throws Exception;
    }

    /** Starts the stand-in, points the client's server setting and record stores at this run. */
    static void startServer() throws Exception {
        // The client keeps ports in a short: below 32768.
        port = 20000 + (int) (ProcessHandle.current().pid() % 10000);
        while (!free(port)) {
            port++;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.contains("listening")) {
                        listening.countDown();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!listening.await(60, TimeUnit.SECONDS)) {
            throw new AssertionError("the stand-in server did not start on port " + port);
        }
        System.setProperty("game0.servers", SERVER_NAME + ":127.0.0.1:" + port);
        StorageConfig.rootDir = "target/test-rms/" + port + "-" + System.nanoTime();
    }

    static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    private static boolean free(int p) {
        try (ServerSocket s = new ServerSocket(p, 1, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the program on this thread, as DesktopLauncher.main does, while the steps run on a
     * driver thread; when they end (or fail) the application exits and their failure is rethrown.
     * The launcher's Game gets every call but dispose.
     */
    static void runProgram(Steps steps) throws Exception {
        Throwable[] failure = {null};
        Thread driver = new Thread(() -> {
            try {
                steps.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                waitFor("the application", 30000, () -> Gdx.app != null);
                Gdx.app.exit();
            }
        }, "test driver");
        driver.start();
        new Lwjgl3Application(launcherGame(), DesktopLauncher.configuration());
        driver.join(10000);
        if (failure[0] instanceof Exception) throw (Exception) failure[0];
        if (failure[0] != null) throw (Error) failure[0];
    }

    /** The launcher's Game with every call but dispose: GameScreen.dispose ends the JVM, which must live on to report. */
    static ApplicationListener launcherGame() {
        Game game = DesktopLauncher.game();
        return new ApplicationListener() {
            public void create() { game.create(); }
            public void resize(int width, int height) { game.resize(width, height); }
            public void render() { game.render(); }
            public void pause() { game.pause(); }
            public void resume() { game.resume(); }
            public void dispose() { }
        };
    }

    private static Thread program;

    /**
     * Starts the stand-in and the program on a thread of its own, and logs in as user through the
     * first-run setup, the intro and the login form, up to the main menu.
     */
    static void startLoggedIn(String user) throws Exception {
        startServer();
        program = new Thread(() -> new Lwjgl3Application(launcherGame(), DesktopLauncher.configuration()), "program");
        program.start();
        waitFor("the graphics setup", 30000, () -> GameCanvas.cScreen instanceof LoginScreen && LoginScreen.instance.state == 0);
        key(com.badlogic.gdx.Input.Keys.ENTER);
        waitFor("the volume setup", 5000, () -> LoginScreen.instance.state == 1);
        key(com.badlogic.gdx.Input.Keys.F1);
        skipIntro();
        logIn(user, "secret");
        waitFor("the main menu", 60000,
                () -> MainMenu.instance != null && GameCanvas.cScreen == MainMenu.instance && GameCanvas.inputSystem == null);
        // The login's data chain may still end after the menu first shows, and shows it again.
        Thread.sleep(3000);
    }

    /** Ends the program that startLoggedIn started, then the stand-in. */
    static void stopProgram() throws InterruptedException {
        if (Gdx.app != null) {
            Gdx.app.exit();
        }
        program.join(10000);
        stopServer();
    }

    /** Back on the main menu with no dialog open, its panel at rest: a pending close would run its entry later on. */
    static void toMainMenu() throws InterruptedException {
        onRenderThread(() -> {
            GameCanvas.clean();
            GameCanvas.scrollList.active = false;
            MainMenu.instance.show();
        });
        waitFor("the menu at rest", 5000, () -> !(Boolean) field(MainMenu.instance, "closing") && !(Boolean) field(MainMenu.instance, "opening"));
    }

    /** A private field of owner, read by reflection. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs r on the render thread and waits for it. */
    static void onRenderThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the render thread did not run the step");
        }
    }

    /** A key press and release (libGDX key codes) through the installed InputProcessor. */
    static void key(int... keys) throws InterruptedException {
        for (int k : keys) {
            onRenderThread(() -> {
                InputProcessor input = Gdx.input.getInputProcessor();
                input.keyDown(k);
                input.keyUp(k);
            });
            // several game ticks, so that each press is seen on its own even on a busy machine
            Thread.sleep(200);
        }
    }

    /** Types lower-case letters on the keyboard. */
    static void type(String letters) throws InterruptedException {
        for (char c : letters.toCharArray()) {
            key(com.badlogic.gdx.Input.Keys.valueOf(String.valueOf(c).toUpperCase()));
        }
    }

    /** A tap at canvas point x, y (the window is the canvas scaled by 1 / Renderer.uiScale). */
    static void tap(float x, float y) throws InterruptedException {
        int sx = (int) (x / app.render.Renderer.uiScale);
        int sy = (int) (y / app.render.Renderer.uiScale);
        onRenderThread(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown(sx, sy, 0, com.badlogic.gdx.Input.Buttons.LEFT);
            input.touchUp(sx, sy, 0, com.badlogic.gdx.Input.Buttons.LEFT);
        });
        Thread.sleep(120);
    }

    /** The text of the open message dialog, or null when none is open. */
    static String dialogText() throws Exception {
        if (GameCanvas.inputSystem != GameCanvas.dialogSystem) {
            return null;
        }
        Field lines = TextDialogScreen.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return String.join(" ", (String[]) lines.get(GameCanvas.dialogSystem));
    }

    /** The login form after the intro, from the login screen in state 2; F2 fast-forwards the intro. */
    static void skipIntro() throws InterruptedException {
        waitFor("the intro", 20000, () -> GameCanvas.cScreen == LoginScreen.instance && LoginScreen.instance.state == 2);
        key(com.badlogic.gdx.Input.Keys.F2);
        waitFor("the login form", 20000, () -> !LoginScreen.instance.active);
    }

    /** Fills the form and logs in through the server list (first server, from the setting). */
    static void logIn(String user, String password) throws InterruptedException {
        type(user);
        key(com.badlogic.gdx.Input.Keys.DOWN);
        waitFor("the password field", 5000, () -> LoginScreen.instance.selected == 1);
        type(password);
        key(com.badlogic.gdx.Input.Keys.ENTER);
        waitFor("the server list", 10000, () -> LoginScreen.instance.state == 3 && LoginScreen.instance.leftCommand != null
                && (LoginScreen.instance.leftCommand.action instanceof SelectStageAction
                        || LoginScreen.instance.leftCommand.action instanceof DataSaveAction));
        key(com.badlogic.gdx.Input.Keys.F1);
    }

    private StartSupport() {
    }
}
