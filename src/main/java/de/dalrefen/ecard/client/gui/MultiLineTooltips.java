package de.dalrefen.ecard.client.gui;

public final class MultiLineTooltips
{

	private MultiLineTooltips()
	{
	}

	// The text as an HTML tooltip whose line breaks are kept.
	public static String wrapToolTip(String text)
	{
		return "<html>" + text.replace("\n", "<br>") + "</html>";
	}
}
