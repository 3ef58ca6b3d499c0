/*
 * A single no-argument action that menus, dialogs and prompts run.
 */
package game4;

public interface Callback {
	public void run();
}
