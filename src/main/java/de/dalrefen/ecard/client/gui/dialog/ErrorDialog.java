package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;

import de.dalrefen.ecard.client.Messages;

public final class ErrorDialog
{

	private ErrorDialog()
	{
	}

	// Shows the message of the key, with the detail below it, as a modal error message under the
	// key's title.
	public static void showDialog(Component parent, String key, String detail)
	{
		RedundantErrorDialog.showDialog(parent,
		        "<html>" + Messages.getString("dialog." + key + ".message") + "<br>" + detail + "</html>",
		        Messages.getString("dialog." + key + ".title"));
	}
}
