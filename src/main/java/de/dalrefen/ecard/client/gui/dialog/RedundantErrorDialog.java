/*
 * Shows ready-made text, rather than a message key as ErrorDialog takes, in a modal JOptionPane
 * error box, and returns once the user closes it.
 */
package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;

public final class RedundantErrorDialog
{

	private RedundantErrorDialog()
	{
	}

	// Shows the message as a modal error message.
	public static void showDialog(Component parent, String message, String title)
	{
		JOptionPane.showMessageDialog(parent, ComponentUtils.makeFocusable(new JLabel(message)), title,
		        JOptionPane.ERROR_MESSAGE);
	}
}
