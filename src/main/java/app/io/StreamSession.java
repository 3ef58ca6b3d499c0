/*
 * Keeps state for one stream session: attach marks the session attached and keeps the stream's
 * metadata, and finish sets the finished flag only after attach, so an earlier finish is dropped.
 * seek stores the offset, and setListener ignores its argument.
 */
package app.io;

public class StreamSession implements StreamControl{

	@Override
	public void finish() {
		if (attached) finished = true;
	}

	@Override
	public void seek(long offset) {
		this.offset = offset;
	}

	@Override
	public void attach(MetaInputStream stream) {
		attached = true;
		info = stream.getMeta();
	}

	@Override
	public void setListener(StreamListener listener) {
		
	}
	
	private StreamInfo info;
	private boolean attached = false;
	private boolean finished = false;
	private long offset = 0;
	private int count = 0;

}
