package de.dalrefen.ecard.client;

import java.io.Closeable;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Utils
{

	private static final Logger LOG = LogManager.getLogger(Utils.class);

	private Utils()
	{
	}

	// Closes the stream; null is allowed and a failure is only logged.
	public static void closeStream(Closeable stream)
	{
		if (stream == null)
		{
			return;
		}
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			LOG.error("", e);
		}
	}
}
