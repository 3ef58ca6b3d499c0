package game1;

final class InvokeAction implements Action {
    @Override
    public final void execute() {
        // Its only effect is clearing MathUtil's cache.
        MathUtil.clearCache();
    }
}
