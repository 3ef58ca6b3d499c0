/*
 * Callback with one run method, which menu items and dialogs hold and execute.
 */
package game;

public interface Action {
   void run();
}
