package net.valroza;

import app.main.GameScreen;

import app.net.Connection;

public class ConnectionFactory
{
	public static Connection createConnection(String url)
	{
		// The suffix guarantees a semicolon, so the port always ends at the first one.
		String parsed = url + ";interface=wifi";
		parsed = parsed.replace("socket://", "");
		int colon = parsed.indexOf(':');
		int semicolon = parsed.indexOf(';');
		String host = null;
		int port = -1;
		if (colon != -1 && semicolon != -1)
		{
			host = parsed.substring(0, colon);
			String portText = parsed.substring((colon + 1), semicolon);
			try
			{
				port = Integer.parseInt(portText);
			}
			catch (NumberFormatException error)
			{
				error.printStackTrace();
				// A port that is not a number ends the whole program.
				GameScreen.exitGame();
			}
		}
		if (host != null && !host.isEmpty())
		{
			return new SocketConnection(host, port);
		}
		return new PortOnlyConnection(port);
	}
}
