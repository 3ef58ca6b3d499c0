/*
 * Opens HTTP connections the same way as the base HttpConnection.open, but the object it returns
 * is a SecureHttpConnection. It checks the network flag, parses the URL, sets 15-second connect
 * and read timeouts, enables output and turns off redirect following for HTTP.
 */
package net.garvira;

import app.net.Connection;

import net.jalvovia.HttpConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SecureHttpConnection
	extends net.jalvovia.HttpConnection
	implements app.net.HttpConnection
{
	private SSLContext sslContext;

	/**
	 * Static, so it hides the base open rather than overriding it. Callers get this type only by
	 * naming this class.
	 */
	public static Connection open(String url)
	{
		try
		{
			if (!isNetworkAvailable()) throw new IOException("No network");
			HttpConnection conn = new SecureHttpConnection();
			URL parsed;
			try
			{
				parsed = new URL(url);
			}
			catch (MalformedURLException error)
			{
				throw new IOException(error.toString());
			}
			conn.connection = parsed.openConnection();
			conn.connection.setConnectTimeout(15000);
			conn.connection.setReadTimeout(15000);
			conn.connection.setDoOutput(true);
			if (conn.connection instanceof HttpURLConnection)
			{
				((HttpURLConnection)conn.connection).setInstanceFollowRedirects(false);
			}
			return conn;
		}
		catch (Throwable error)
		{
			// Network, URL and IO failures leave as their original checked exception, undeclared.
			throw rethrow(error);
		}
	}

	public SecureHttpConnection()
	{
		try
		{
			sslContext = SSLContext.getInstance("SSL");
		}
		catch (NoSuchAlgorithmException error)
		{
			System.out.println(error.getMessage());
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
		throws T
	{
		throw (T) thrown;
	}
}
