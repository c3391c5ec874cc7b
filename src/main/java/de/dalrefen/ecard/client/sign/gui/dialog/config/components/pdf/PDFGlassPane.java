package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The frame's glass pane: shows the preview of the dragged shape centred on the mouse. It has no
 * mouse listeners, so the mouse events still reach the components below it.
 */
public class PDFGlassPane extends JComponent
{

	private static final long serialVersionUID = 1L;

	private transient BufferedImage image;
	private final Point location = new Point();

	public void showIt(BufferedImage image, Point screenPoint)
	{
		this.image = image;
		setVisible(true);
		moveIt(screenPoint);
	}

	public void moveIt(Point screenPoint)
	{
		location.setLocation(screenPoint);
		SwingUtilities.convertPointFromScreen(location, this);
		repaint();
	}

	public void hideIt()
	{
		image = null;
		setVisible(false);
	}

	public BufferedImage getImage()
	{
		return image;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (image != null)
		{
			g.drawImage(image, location.x - image.getWidth() / 2, location.y - image.getHeight() / 2, null);
		}
	}
}
