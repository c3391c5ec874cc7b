/*
 * Creates a help button from a message key and, when fired, shows the page named by the help id in
 * a modeless window over the parent's frame. The folder is read from the system property
 * signer.helppath on each click. setHelpId must be called first, because a null child name makes
 * the File constructor throw.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Opens the help page of its help id from the folder that the system property signer.helppath
 * names.
 */
public class ContextSensitiveHelpAction extends AbstractSignerAction
{

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(ContextSensitiveHelpAction.class);

	private String helpId;

	public ContextSensitiveHelpAction(Component parent, String key)
	{
		super(key, parent);
		setKeyAndIcon(true);
	}

	public void setHelpId(String helpId)
	{
		this.helpId = helpId;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			JEditorPane helpPane = new JEditorPane();
			helpPane.setEditable(false);
			// If signer.helppath is unset, the parent is null and the help id alone is taken as a
			// path relative to the working directory.
			helpPane.setPage(new File(System.getProperty("signer.helppath"), helpId).toURI().toURL());

			// The window is titled with the action's name, so it shows the same text as the
			// button.
			JDialog helpDialog = new JDialog(JOptionPane.getFrameForComponent(parent), (String) getValue(NAME));
			helpDialog.add(new JScrollPane(helpPane));
			helpDialog.setSize(new Dimension(500, 400));
			helpDialog.setLocationRelativeTo(parent);
			helpDialog.setVisible(true);
		}
		catch (IOException ex)
		{
			// An unreadable page ends here before the window is built, so no window appears and
			// the error is only logged.
			LOG.error("", ex);
		}
	}
}
