package de.dalrefen.ecard.client.sign.control.process.impl;

import de.dalrefen.ecard.client.control.process.ProcessI;

/**
 * The sign process; it holds the configuration that the signing dialogs fill in.
 */
public class SignProcess implements ProcessI
{

	private final SignConfig config = new SignConfig();

	@Override
	public SignConfig getConfig()
	{
		return config;
	}
}
