package de.dalrefen.ecard.client.control.step;

import java.io.File;

/**
 * A step of a process.
 */
public final class Step
{

	private Step()
	{
	}

	// The folder for temporary files: the system's temp folder.
	public static File getTempFolder()
	{
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
