package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import de.dalrefen.ecard.client.Messages;

/**
 * An action whose name and tooltip are the text of a message key and whose icon is the image
 * resource named after that key.
 */
public abstract class AbstractSignerAction extends AbstractAction
{

	private static final long serialVersionUID = 1L;

	protected final String key;
	protected final transient Component parent;

	protected AbstractSignerAction(String key, Component parent)
	{
		this.key = key;
		this.parent = parent;
	}

	protected void setKeyAndIcon(boolean withIcon)
	{
		String text = Messages.getString(key);
		putValue(NAME, text);
		putValue(SHORT_DESCRIPTION, text);
		URL icon = AbstractSignerAction.class.getResource("/de/dalrefen/ecard/client/icons/" + key + ".png");
		if (withIcon && icon != null)
		{
			putValue(SMALL_ICON, new ImageIcon(icon));
		}
	}
}
