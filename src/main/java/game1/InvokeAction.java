/*
 * Action that clears the MathUtil cache.
 */
package game1;

final class InvokeAction implements Action {
    @Override
    public final void run() {
        MathUtil.clearCache();
    }
}
