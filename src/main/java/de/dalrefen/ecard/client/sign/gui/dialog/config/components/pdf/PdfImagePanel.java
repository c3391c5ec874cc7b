/*
 * Draws one rendered page with the document's signature fields outlined and new fields filled, and
 * lets the user drag a new field to another spot. PDF points are counted upward from the crop
 * box's lower left corner; panel pixels are counted downward from the top left, and toPanel and
 * toPdf convert between the two. The panel keeps its own drag state but passes each finished move
 * to its AdvancedPDFDialog through changeSignatureFieldList. The list of new fields and the
 * selected field are set from outside through their setters.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.Page;
import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

/**
 * Shows one page with its signature fields and the new fields placed on it. Pixels are points
 * times the scale the page was rendered with, counted from the crop box's top left corner.
 */
public class PdfImagePanel extends JPanel
{

	private static final long serialVersionUID = 1L;

	// A see-through colour for the fields placed in the dialog.
	public static final Color COLOR_NEW_SIGFIELDS = new Color(0, 120, 215, 90);

	// The scale the dialog renders pages with.
	static final float SCALE = 0.7638889f;

	private final AdvancedPDFDialog dialog;
	private final transient BufferedImage image;
	private final transient Page page;
	private final transient List<VisibleSignatureField> pageSignatureFields = new ArrayList<>();
	/**
	 * Can be replaced through setTempSignatureFields and may hold new fields of any page;
	 * getPageTempSignatureFields picks this page's fields out of it.
	 */
	private transient List<VisibleSignatureField> tempSignatureFields = new ArrayList<>();
	/**
	 * May be null or a field of another page; it is outlined in red only when it belongs to this
	 * page.
	 */
	private transient VisibleSignatureField selectedSignatureField;

	// The new field being dragged, and where it would be dropped.
	private transient VisibleSignatureField dragField;
	/**
	 * The point where the drag began; each drag step offsets the field by the mouse's distance
	 * from this point.
	 */
	private Point dragStart;
	/**
	 * Stays null until the mouse moves after a press, so mouseReleased can tell a drag from a
	 * plain click.
	 */
	private Rectangle dragRect;

	public PdfImagePanel(AdvancedPDFDialog dialog, BufferedImage image, Page page) throws IOException
	{
		this.dialog = dialog;
		this.image = image;
		this.page = page;
		for (SignatureField signatureField : page.getSignatureFields())
		{
			// Each existing field gets its panel rectangle once, here.
			pageSignatureFields.add(new VisibleSignatureField(signatureField, toPanel(signatureField)));
		}
		// The panel is exactly as large as the rendered image, so mouse coordinates and image
		// pixels match.
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));

		MouseAdapter mouseAdapter = new MouseAdapter()
		{

			@Override
			public void mousePressed(MouseEvent e)
			{
				// The dialog sees every press first, whether or not the press hits a new field.
				dialog.setFocusForSigField(e, PdfImagePanel.this);
				// The loop has no break, so when new fields overlap, the last one under the mouse
				// is dragged; fields on other pages are never picked.
				for (VisibleSignatureField field : getPageTempSignatureFields())
				{
					if (field.isSignatureFieldPosition(e.getX(), e.getY()))
					{
						dragField = field;
						dragStart = e.getPoint();
					}
				}
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				if (dragField != null)
				{
					// The offset is always applied to the field's unmoved rectangle, so the steps
					// don't add up. Example: a press at (100,300) on a field at (70,268), dragged
					// to (130,340), gives (100,308).
					dragRect = new Rectangle(dragField.getRect());
					dragRect.translate(e.getX() - dragStart.x, e.getY() - dragStart.y);
					repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				// A click without movement leaves dragRect null and changes nothing. A rectangle
				// reaching past the image is not passed on, so the field keeps its old place.
				if (dragRect != null && isOnCropBox(dragRect.x, dragRect.y, dragRect.width, dragRect.height))
				{
					dialog.changeSignatureFieldList(dragField, dragRect);
				}
				// These are cleared in every case, so the next press starts clean and the grey
				// preview disappears on repaint.
				dragField = null;
				dragRect = null;
				repaint();
			}
		};
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}

	public static float scaled(float value)
	{
		return value * SCALE;
	}

	// The field's PDF rectangle as a rectangle on this panel.
	Rectangle toPanel(SignatureField signatureField)
	{
		PDRectangle cropBox = page.getCropBox();
		// The y axis is flipped: the field's top edge, y + height in PDF, is measured down from
		// the crop box's top. Example with a crop box from 0 to 842: y 406 and height 85 give (842
		// − 491) × SCALE ≈ 268 pixels.
		return new Rectangle(Math.round(scaled(signatureField.getX() - cropBox.getLowerLeftX())), Math.round(
		        scaled(cropBox.getUpperRightY() - signatureField.getY() - signatureField.getHeight())), Math
		                .round(scaled(signatureField.getWidth())), Math.round(scaled(signatureField
		                        .getHeight())));
	}

	// Sets the field's PDF rectangle from a rectangle on this panel.
	void toPdf(Rectangle rectangle, SignatureField signatureField)
	{
		PDRectangle cropBox = page.getCropBox();
		// This reverses toPanel: the pixel rectangle's bottom edge, y + height, becomes the PDF
		// lower edge. Example: x 70 becomes 70 / SCALE ≈ 91.6 points right of the crop box's left
		// edge, and width 260 becomes ≈ 340.4 points.
		signatureField.setX(cropBox.getLowerLeftX() + rectangle.x / SCALE);
		signatureField.setY(cropBox.getUpperRightY() - (rectangle.y + rectangle.height) / SCALE);
		signatureField.setWidth(rectangle.width / SCALE);
		signatureField.setHeight(rectangle.height / SCALE);
	}

	// The rectangle lies wholly on the page image.
	public boolean isOnCropBox(int x, int y, int width, int height)
	{
		// Touching the edge counts as on the page: x + width equal to the image width passes, and
		// one pixel more fails.
		return x >= 0 && y >= 0 && x + width <= image.getWidth() && y + height <= image.getHeight();
	}

	public List<VisibleSignatureField> getPageSignatureFields()
	{
		return pageSignatureFields;
	}

	// The new fields of all pages.
	public List<VisibleSignatureField> getTempSignatureFields()
	{
		return tempSignatureFields;
	}

	public void setTempSignatureFields(List<VisibleSignatureField> tempSignatureFields)
	{
		this.tempSignatureFields = tempSignatureFields;
	}

	public VisibleSignatureField getSelectedSignatureField()
	{
		return selectedSignatureField;
	}

	public void setSelectedSignatureField(VisibleSignatureField selectedSignatureField)
	{
		this.selectedSignatureField = selectedSignatureField;
	}

	private List<VisibleSignatureField> getPageTempSignatureFields()
	{
		// The list is built anew on each call by comparing each field's page number with this
		// page's number.
		List<VisibleSignatureField> fields = new ArrayList<>();
		for (VisibleSignatureField field : tempSignatureFields)
		{
			if (field.getSignatureField().getPageNo() == page.getPageNumber())
			{
				fields.add(field);
			}
		}
		return fields;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		// the page image is rendered with a see-through background
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2d.drawImage(image, 0, 0, null);
		g2d.setStroke(new BasicStroke(2f));

		// Collects every field drawn on this page so the red outline appears only for a selection
		// that lies here. contains compares by identity, because VisibleSignatureField doesn't
		// override equals.
		List<VisibleSignatureField> shownFields = new ArrayList<>(pageSignatureFields);
		for (VisibleSignatureField field : pageSignatureFields)
		{
			// signable fields in green, signed ones in grey
			g2d.setColor(field.getSignatureField().isUsableForSigning() ? new Color(0, 150, 0) : Color.GRAY);
			g2d.draw(field.getRect());
		}
		for (VisibleSignatureField field : getPageTempSignatureFields())
		{
			shownFields.add(field);
			g2d.setColor(COLOR_NEW_SIGFIELDS);
			g2d.fill(field.getRect());
		}
		if (shownFields.contains(selectedSignatureField))
		{
			g2d.setColor(Color.RED);
			g2d.draw(selectedSignatureField.getRect());
		}
		// The drag preview is drawn last, on top of the field it would move.
		if (dragRect != null)
		{
			g2d.setColor(Color.DARK_GRAY);
			g2d.draw(dragRect);
		}
	}
}
