package game0;

/**
 * The item shop's unused extra entry.
 */
final class ShopOptionAction implements Action {
    @Override
    public final void run() {
        // The item shop builds this entry and never attaches it to a key or a menu, so it has
        // nothing to do.
    }
}
