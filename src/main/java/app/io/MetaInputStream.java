/*
 * Wraps an InputStream with a StreamInfo and a size, forwarding close and both read methods to the
 * wrapped stream. With a null source, reads return -1 as at end of stream and close does nothing.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

public class MetaInputStream extends InputStream{

	private InputStream source;
	private StreamInfo meta;
	/**
	 * Size as passed to the constructor; it is not checked against the bytes the source yields.
	 */
	private long size;

	public MetaInputStream(InputStream source, StreamInfo meta, long size) {
		this.source = source;
		this.meta = meta;
		this.size = size;
	}

	public StreamInfo getMeta() {
		return meta;
	}

	public long getSize() {
		return size;
	}

	@Override
	public void close() throws IOException {
		if (source != null) source.close();
	}

	@Override
	public int read() throws IOException {
		if (source != null) return source.read();
		return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException {
		if (source != null) return source.read(buffer, offset, len);
		return -1;
	}

}
