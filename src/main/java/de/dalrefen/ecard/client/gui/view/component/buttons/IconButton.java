package de.dalrefen.ecard.client.gui.view.component.buttons;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button that shows only its action's icon; the action's name stays as its tooltip.
 */
public class IconButton extends JButton
{

	private static final long serialVersionUID = 1L;

	public IconButton()
	{
		setMargin(new Insets(2, 2, 2, 2));
	}
}
