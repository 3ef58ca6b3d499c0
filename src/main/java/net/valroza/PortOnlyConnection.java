package net.valroza;

import app.net.StreamConnection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The server side of "socket://:port": listens on the port in the constructor and takes the
 * first peer that connects when a stream is first opened.
 */
public class PortOnlyConnection
	implements StreamConnection2
{
	protected ServerSocket server;
	protected Socket socket;

	public PortOnlyConnection(int port)
	{
		try
		{
			server = new ServerSocket(port);
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}

	/**
	 * Waits for the peer on first use; later calls return the same socket.
	 */
	protected synchronized Socket peer()
		throws IOException
	{
		if (socket == null)
		{
			socket = server.accept();
		}
		return socket;
	}

	@Override
	public InputStream openInputStream()
		throws IOException
	{
		return peer().getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream()
		throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	@Override
	public OutputStream openOutputStream()
		throws IOException
	{
		return peer().getOutputStream();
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
		if (socket != null)
		{
			socket.close();
		}
		server.close();
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
		throws T
	{
		throw (T) thrown;
	}
}
