/*
 * Callback with a single run method; menu items and dialogs hold these and invoke them when
 * chosen.
 */
package game2;

public abstract interface Action {
	public abstract void run();
}
