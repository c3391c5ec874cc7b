package de.dalrefen.ecard.client.model;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;

/**
 * The client's model: its main frame, its processes and its font sizes.
 */
public final class Document
{

	private static final Document INSTANCE = new Document();

	private final ProcessFactory processFactory = new ProcessFactory();
	private final FontSize fontSize = new FontSize();

	// The client's main frame; null while none is set.
	private JFrame frame;

	private Document()
	{
	}

	public static Document getInstance()
	{
		return INSTANCE;
	}

	public JFrame getFrame()
	{
		return frame;
	}

	public ProcessFactory getProcessFactory()
	{
		return processFactory;
	}

	public FontSize getFontSize()
	{
		return fontSize;
	}

	// Shows the message of the key under its title, as a modal message of the given JOptionPane
	// type.
	public void displayRedundantMessages(Component parent, String key, int messageType)
	{
		JOptionPane.showMessageDialog(parent,
		        ComponentUtils.makeFocusable(new JLabel(Messages.getString("dialog." + key + ".message"))),
		        Messages.getString("dialog." + key + ".title"), messageType);
	}

	public static class FontSize
	{

		// The size of the font that table headers are drawn with.
		public int getHeaderSize()
		{
			return UIManager.getFont("TableHeader.font").getSize();
		}
	}
}
