package game4;

/**
 * Shows help text in a confirm dialog handled by HelpConfirmAction.
 */
final class ShowHelpAction implements Callback {
	@Override
	public final void run() {
		GameCanvas.showConfirm(Strings.textHelp(), new HelpConfirmAction());
	}
}
