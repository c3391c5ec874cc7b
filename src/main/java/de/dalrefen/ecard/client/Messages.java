package de.dalrefen.ecard.client;

import java.util.ResourceBundle;

/**
 * The client's texts, read from the resource bundle de/dalrefen/ecard/client/messages.properties.
 */
public final class Messages
{

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("de.dalrefen.ecard.client.messages");

	private Messages()
	{
	}

	public static String getString(String key)
	{
		return BUNDLE.getString(key);
	}
}
