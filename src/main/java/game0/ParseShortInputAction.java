package game0;

final class ParseShortInputAction implements Action{
	@Override
	public final void run(){
        // Empty, non-numeric or out-of-range short input keeps the default of 100.
        short w = 100;
        try {
			w = Short.parseShort(GameCanvas.fromInput.list.getText());
		} catch (final Exception e) {
		}
		Actor2.maxTrail = w;
        GameCanvas.clean();
        Actor2.saveSettings();
	}
}
