/*
 * No-argument callback; a MenuItem holds one in its action field and runs it when chosen.
 */
package game3;

public interface Action {
    void run();
}
