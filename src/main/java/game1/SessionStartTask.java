package game1;

final class SessionStartTask
	implements Runnable
{
	private RegisterAction owner;

	SessionStartTask(RegisterAction owner) {
		this.owner = owner;
	}

	static RegisterAction getOwner(SessionStartTask task) {
		return task.owner;
	}

	@Override
	public final void run() {
		// On a connect, the screen two owners up moves to state 3 with select-data, offline and
		// retry commands; on an exception it is printed and the same state gets offline and retry commands.
		try {
			GameCanvas.sendDialog(Strings.connectingText());
			TerrainMidlet.connect();
			GameCanvas.clean();
			owner.owner.state = 3;
			owner.owner.leftCommand = new MenuItem(Strings.selectDataLabel(), new SelectDataAction(this));
			owner.owner.centerCommand = new MenuItem(Strings.offlineLabel(), new OfflineAction());
			owner.owner.rightCommand = new MenuItem(Strings.retryLabel(), new RetryConnectAction(this));
		} catch (Exception e) {
			e.printStackTrace();
			GameCanvas.clean();
			owner.owner.state = 3;
			owner.owner.centerCommand = new MenuItem(Strings.offlineLabel(), new OfflineAction());
			owner.owner.rightCommand = new MenuItem(Strings.retryLabel(), new RetryConnectAction(this));
		}
	}
}
