/*
 * Adapts a java.net URLConnection to the app's HttpConnection interface. open builds it, then
 * callers set the method and headers, and then send the request by opening a stream, asking for
 * the response code or reading a header. The connected flag records that the request was sent, and
 * it blocks later header changes. close drops the connection, and after that every method that
 * needs it throws IOException, except getLength, which returns -1.
 */
package net.jalvovia;

import app.net.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnection
	implements app.net.HttpConnection
{
	protected static boolean networkAvailable = true;
	public URLConnection connection;
	protected boolean connected = false;

	public static boolean isNetworkAvailable()
	{
		return networkAvailable;
	}

	/**
	 * The network check and the URL parse throw IOException inside the try. rethrow passes it on
	 * unchecked, so open declares no exceptions.
	 */
	public static Connection open(String url)
	{
		try
		{
			if (!isNetworkAvailable()) throw new IOException("No network");
			HttpConnection conn = new HttpConnection();
			URL parsed;
			try
			{
				parsed = new URL(url);
			}
			catch (MalformedURLException error)
			{
				// Keeps only the text of the parse error in an IOException.
				throw new IOException(error.toString());
			}
			conn.connection = parsed.openConnection();
			conn.connection.setConnectTimeout(15000);
			conn.connection.setReadTimeout(15000);
			conn.connection.setDoOutput(true);
			// Redirects are not followed, so a 3xx status reaches the caller through
			// getResponseCode.
			if (conn.connection instanceof HttpURLConnection)
			{
				((HttpURLConnection)conn.connection).setInstanceFollowRedirects(false);
			}
			return conn;
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}

	@Override
	public void setRequestProperty(String key, String value)
		throws IOException
	{
		// Headers are accepted only before the request is sent by openInputStream,
		// getResponseCode or getHeaderInt.
		if (connection == null || connected) throw new IOException();
		connection.setRequestProperty(key, value);
	}

	@Override
	public long getLength()
	{
		try
		{
			// Sends the request if it was not sent yet. Gives -1 when the header is missing or not
			// a number, or the call fails.
			return getHeaderInt("content-length", -1);
		}
		catch (IOException error)
		{
			return -1;
		}
	}

	@Override
	public void close()
	{
		// Closing twice is harmless, because the second call finds the connection already null.
		if (connection == null) return;
		if (connection instanceof HttpURLConnection)
		{
			((HttpURLConnection) connection).disconnect();
		}
		connection = null;
	}

	@Override
	public void setRequestMethod(String methodType)
		throws IOException
	{
		if (connection == null) throw new IOException();
		// Output is already enabled by open, so setting it again here only matters for connections
		// built some other way.
		if (methodType.equals("POST"))
		{
			connection.setDoOutput(true);
		}
		if (connection instanceof HttpURLConnection)
		{
			((HttpURLConnection) connection).setRequestMethod(methodType);
		}
	}

	@Override
	public InputStream openInputStream()
		throws IOException
	{
		if (connection == null) throw new IOException();
		// Marked before the stream is fetched, so headers stay locked even if fetching fails.
		connected = true;
		return connection.getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream()
		throws IOException
	{
		return new DataInputStream(openInputStream());
	}

	/**
	 * The request body. For HTTP, writing it sends the request, as POST unless another method
	 * than GET was set.
	 */
	@Override
	public OutputStream openOutputStream()
		throws IOException
	{
		if (connection == null) throw new IOException();
		connected = true;
		return connection.getOutputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream()
		throws IOException
	{
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public int getResponseCode()
		throws IOException
	{
		if (connection == null) throw new IOException();
		// connect is called at most once through this flag. Later calls reuse the response.
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		if (connection instanceof HttpURLConnection)
		{
			return ((HttpURLConnection) connection).getResponseCode();
		}
		// Non-HTTP URLs, such as file URLs, have no status and get -1.
		return -1;
	}

	public int getHeaderInt(String name, int defaultValue)
		throws IOException
	{
		if (connection == null) throw new IOException();
		if (!connected)
		{
			connection.connect();
			connected = true;
		}
		return connection.getHeaderFieldInt(name, defaultValue);
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
		throws T
	{
		throw (T) thrown;
	}
}
