package de.dalrefen.ecard.client.gui.dialog.config;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import de.dalrefen.ecard.client.gui.SignerTheme;

public final class ComponentUtils
{

	private ComponentUtils()
	{
	}

	// Lets the label take the focus, so keyboard and screen reader users reach its text.
	public static JLabel makeFocusable(JLabel label)
	{
		label.setFocusable(true);
		return label;
	}

	// The label takes the focus when it is pressed.
	public static MouseAdapter createMouseAdapterFor(JLabel label)
	{
		makeFocusable(label);
		return new MouseAdapter()
		{

			@Override
			public void mousePressed(MouseEvent e)
			{
				label.requestFocusInWindow();
			}
		};
	}

	// Switches the component between the theme's focused and focusless border.
	public static FocusListener createFocusListenerFor(JComponent component)
	{
		return new FocusAdapter()
		{

			@Override
			public void focusGained(FocusEvent e)
			{
				component.setBorder(SignerTheme.TEXTFIELD_FOCUSED);
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				component.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);
			}
		};
	}

	// The spinner's border follows the focus of its text field.
	public static void addFocusListenerFor(JSpinner spinner)
	{
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addFocusListener(createFocusListenerFor(
		        spinner));
	}
}
