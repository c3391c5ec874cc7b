package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.awt.Rectangle;

import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

/**
 * A signature field with its rectangle on a page panel, in pixels.
 */
public class VisibleSignatureField
{

	private final SignatureField signatureField;
	private Rectangle rect;

	public VisibleSignatureField(SignatureField signatureField, Rectangle rect)
	{
		this.signatureField = signatureField;
		this.rect = rect;
	}

	// For a field given in panel pixels, as a drop makes it: the visible field there, its
	// SignatureField turned into PDF units.
	public static VisibleSignatureField createFieldFromPanel(SignatureField signatureField, PdfImagePanel panel)
	{
		VisibleSignatureField visibleSignatureField = new VisibleSignatureField(signatureField, null);
		visibleSignatureField.changeDimension(new Rectangle(Math.round(signatureField.getX()), Math.round(
		        signatureField.getY()), Math.round(signatureField.getWidth()), Math.round(signatureField
		                .getHeight())), panel);
		return visibleSignatureField;
	}

	// Takes the new panel rectangle; the field's PDF rectangle follows it.
	public void changeDimension(Rectangle rectangle, PdfImagePanel panel)
	{
		rect = new Rectangle(rectangle);
		panel.toPdf(rect, signatureField);
	}

	public boolean isSignatureFieldPosition(int x, int y)
	{
		return rect.contains(x, y);
	}

	public SignatureField getSignatureField()
	{
		return signatureField;
	}

	public Rectangle getRect()
	{
		return rect;
	}

	public int getX()
	{
		return rect.x;
	}

	public int getY()
	{
		return rect.y;
	}

	public int getWidth()
	{
		return rect.width;
	}

	public void setWidth(int width)
	{
		rect.width = width;
	}

	public int getHeight()
	{
		return rect.height;
	}

	public void setHeight(int height)
	{
		rect.height = height;
	}
}
