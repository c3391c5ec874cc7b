package de.dalrefen.ecard.client.gui;

import javax.swing.UIManager;

public final class GUIUtils
{

	private GUIUtils()
	{
	}

	// Text fields and spinners created after this call take the theme's focusless border.
	public static void setSignerThemeInUIManager()
	{
		UIManager.put("TextField.border", SignerTheme.TEXTFIELD_FOCUSLESS);
		UIManager.put("Spinner.border", SignerTheme.TEXTFIELD_FOCUSLESS);
	}
}
