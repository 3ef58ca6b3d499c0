package game0;

/**
 * Battle menu entry for the special shot.
 */
final class PremiumScreen implements Action {
    @Override
    public final void run() {
        Actor2 unit = Entities.getCurrent();
        // Offered only while the unit's power bar is full and it used nothing this turn. The
        // special shot goes out as item 100, which GameScreen shows but does not take from the
        // item counts.
        if (unit != null && !unit.ai) {
            ChatManager.getInstance().sendAction((byte) 100);
            unit.ai = true;
        }
    }
}
