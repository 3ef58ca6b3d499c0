/*
 * Minimal MIDlet base that keeps one-way lifecycle flags and hands platform calls to libGDX and
 * JVM system properties. start runs startApp at most once per instance and makes that instance the
 * one getCurrentMidlet returns; pauseApp and destroyApp only set flags, while notifyDestroyed ends
 * the whole process.
 */
package javax.microedition.midlet;

import app.main.GameScreen;

import com.badlogic.gdx.Gdx;

import java.lang.annotation.Annotation;

/** Stub MIDlet base (API min.). MIDlet-간 전환/예외 처리 없음. */
public abstract class MIDlet {

	private static MIDlet currentMidlet = null;

	/**
	 * Each instance takes the next value of the shared GameScreen counter when it is constructed,
	 * so ids follow creation order.
	 */
	protected int id = GameScreen.nextMidlet++;
	private boolean started = false;
	private boolean paused = false;
	private boolean destroyed = false;

	public final void notifyPaused() {
	}

	/** Exits the application and terminates the VM. */
	public final void notifyDestroyed() {
		Gdx.app.exit();
		System.err.println("MIDlet destroyed");
		System.exit(0);
	}

	public final void resumeRequest() {
	}

	public final int checkPermission(String permission) {
		return -1;
	}
	public void destroyApp(boolean unconditional) {
		if (destroyed) {
			return;
		}
		
		// Nothing here releases resources, and a second call returns early without changing
		// anything.
		destroyed = true;
	}
	public Annotation getAnnotation(Class annotationType) {
		return getClass().getAnnotation(annotationType);
	}
	public Annotation[] getAnnotations() {
		return getClass().getAnnotations();
	}
	/**
	 * Values come from JVM system properties rather than an application descriptor, so an unset
	 * key yields null.
	 */
	public final String getAppProperty(String key) {
		return System.getProperty(key);
	}
	public static MIDlet getCurrentMidlet() {
		return currentMidlet;
	}

	public int getId() {
		return id;
	}
	public boolean isDestroyed() {
		return destroyed;
	}
	public boolean isPaused() {
		return paused;
	}
	public boolean isStarted() {
		return started;
	}
	protected abstract void startApp();
	/**
	 * Pausing takes effect only after start and before destroy, and no method here clears the flag
	 * again.
	 */
	public void pauseApp() {
		if (!started) {
			return;
		}
		if (destroyed) {
			return;
		}
		paused = true;
	}

	public static String reverseString (String target)
	 {
		return new StringBuilder(target).reverse().toString();
	 }
	
	public final boolean platformRequest(String URL) {
		return Gdx.net.openURI(URL);
	}

	public final void start() {
		if (started) {
			return;
		}
		// The flag is set before startApp runs, so a call to start from inside startApp returns at
		// once.
		started = true;
		currentMidlet = this;

		startApp();
	}

}
