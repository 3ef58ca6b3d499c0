/*
 * A single-method callback; menu items hold one and call run when triggered.
 */
package game1;

public interface Action
{

    public abstract void run();
}
