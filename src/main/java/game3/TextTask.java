/*
 * Opens a messaging connection at the address in key and creates a text message; an exception runs
 * the failure action. The finally block closes any opened connection and ignores errors from
 * closing.
 */
package game3;

import app.net.Connector;

import messaging.Sink;

public final class TextTask implements Runnable
{

	public TextTask(String s, String s1, Action runnable, Action _run)
	{
		key = s;
		label = s1;
		onFail = _run;
		onDone = runnable;
	}

	@Override
	public final void run()
	{
		Sink sink = null;
		try
		{
			sink = (Sink)Connector.open(key);
			sink.newMessage("text");
			// sending is not supported here, so this always ends in the failure callback
			throw null;
		}
		catch(Exception e)
		{
			onFail.run();
		}
		finally
		{
			if(sink != null)
			{
				try
				{
					sink.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	private final String key;
	private final String label;
	private final Action onFail;
	private final Action onDone;
}
