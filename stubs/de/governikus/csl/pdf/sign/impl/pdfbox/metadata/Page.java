// Stand-in: a small replacement, on Apache PDFBox, for the outside PDF metadata library that no
// registry serves; written from its callers in this project.
package de.governikus.csl.pdf.sign.impl.pdfbox.metadata;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.ImageType;

/**
 * One page of a {@link PDFMetaData}: its image and the signature fields whose widget lies on it.
 */
public class Page
{

	private final PDFMetaData pdfMetaData;
	private final int index;

	Page(PDFMetaData pdfMetaData, int index)
	{
		this.pdfMetaData = pdfMetaData;
		this.index = index;
	}

	// Page number counted from 1.
	public int getPageNumber()
	{
		return index + 1;
	}

	public PDRectangle getCropBox()
	{
		return pdfMetaData.document.getPage(index).getCropBox();
	}

	// Renders the crop box; a scale of 1 gives 72 dpi.
	public BufferedImage generatePage(ImageType imageType, float scale) throws IOException
	{
		return pdfMetaData.renderer.renderImage(index, scale, imageType);
	}

	// Read from the document at each call; a field is usable for signing while it holds no
	// signature.
	public List<SignatureField> getSignatureFields() throws IOException
	{
		List<SignatureField> signatureFields = new ArrayList<>();
		PDAcroForm acroForm = pdfMetaData.document.getDocumentCatalog().getAcroForm();
		if (acroForm == null)
		{
			return signatureFields;
		}
		PDPage page = pdfMetaData.document.getPage(index);
		List<PDAnnotation> annotations = page.getAnnotations();
		for (PDField field : acroForm.getFieldTree())
		{
			if (!(field instanceof PDSignatureField))
			{
				continue;
			}
			for (PDAnnotationWidget widget : field.getWidgets())
			{
				if (annotations.stream().anyMatch(a -> a.getCOSObject() == widget.getCOSObject()))
				{
					PDRectangle rect = widget.getRectangle();
					SignatureField signatureField = new SignatureField(rect.getLowerLeftX(),
					        rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
					signatureField.setFieldName(field.getFullyQualifiedName());
					signatureField.setPageNo(getPageNumber());
					signatureField.setUsableForSigning(((PDSignatureField) field).getSignature() == null);
					signatureFields.add(signatureField);
				}
			}
		}
		return signatureFields;
	}
}
