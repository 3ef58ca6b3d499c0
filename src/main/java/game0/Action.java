/*
 * A single callback with no arguments, run when a menu entry, dialog button or input form is
 * chosen.
 */
package game0;

public interface Action {
   void run();
}
