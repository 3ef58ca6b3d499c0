/*
 * Wraps a java.net.Socket as a StreamConnection2. The constructor connects at once. Each stream
 * the methods return comes from that one socket, and closing the socket also closes its streams.
 */
package net.valroza;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection
	implements StreamConnection2
{
	protected Socket socket;

	public SocketConnection(String host, int port)
	{
		try
		{
			socket = new Socket(host, port);
		}
		catch (Throwable error)
		{
			// Unknown-host and connect failures pass on as their original checked exception, even
			// though the constructor declares none.
			throw rethrow(error);
		}
	}

	@Override
	public DataOutputStream openDataOutputStream()
		throws IOException
	{
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public void close()
		throws IOException
	{
		// Once the socket is closed, the streams can no longer be used and later opens throw
		// IOException.
		socket.close();
	}

	@Override
	public InputStream openInputStream()
		throws IOException
	{
		return socket.getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream()
		throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream()
		throws IOException
	{
		return socket.getOutputStream();
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
		throws T
	{
		throw (T) thrown;
	}
}
