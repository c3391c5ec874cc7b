package de.dalrefen.ecard.client.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The client's look: the borders of text fields with and without the focus.
 */
public final class SignerTheme
{

	public static final Border TEXTFIELD_FOCUSLESS = BorderFactory.createCompoundBorder(
	        BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(1, 1, 1, 1));
	public static final Border TEXTFIELD_FOCUSED = BorderFactory.createLineBorder(new Color(0, 90, 170), 2);

	private SignerTheme()
	{
	}
}
