package game4;

import app.net.Connector;
import io.Sink;

public final class TextSendTask implements Runnable {
	private final Callback onSuccess;
	private final Callback onFailure;
	private final String resourcePath;
	private final String label;

	public TextSendTask(String path, String label, Callback countHandler, Callback errorHandler) {
		this.resourcePath = path;
		this.label = label;
		this.onFailure = errorHandler;
		this.onSuccess = countHandler;
	}

	@Override
	public final void run() {
		// Failures from open or write also go to onFailure. The exception is discarded, and
		// onSuccess is not called here.
		try {
			Sink sink = (Sink)Connector.open(this.resourcePath);
			sink.write("text");
			// raises a NullPointerException, so the handler below always runs
			throw null;
		} catch (Exception ex) {
			this.onFailure.run();
		}
	}
}
