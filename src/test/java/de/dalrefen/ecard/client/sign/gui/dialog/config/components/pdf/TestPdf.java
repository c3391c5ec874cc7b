/*
 * Writes a three-page PDF with an AcroForm to the given file and returns that same file; with
 * fields on, addField puts one signature field on each page through that AcroForm.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Makes the test PDF: pages 1 and 3 in A4, page 2 in A5; with fields, the empty signature fields
 * Leer1 on page 1 and Leer3 on page 3 and the signed field Signiert on page 2.
 */
final class TestPdf
{

	private TestPdf()
	{
	}

	static File create(File file, boolean withFields) throws IOException
	{
		try (PDDocument document = new PDDocument())
		{
			PDAcroForm acroForm = new PDAcroForm(document);
			// addField reads the form back from the catalog, so it must be set here before any
			// field is added.
			document.getDocumentCatalog().setAcroForm(acroForm);
			for (int i = 0; i < 3; i++)
			{
				// Index 1 is the middle page, so it alone is A5.
				document.addPage(new PDPage(i == 1 ? PDRectangle.A5 : PDRectangle.A4));
			}
			if (withFields)
			{
				addField(document, "Leer1", 0, false);
				addField(document, "Signiert", 1, true);
				addField(document, "Leer3", 2, false);
			}
			document.save(file);
		}
		return file;
	}

	private static void addField(PDDocument document, String name, int pageIndex, boolean signed)
	        throws IOException
	{
		PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
		PDSignatureField field = new PDSignatureField(acroForm);
		field.setPartialName(name);
		if (signed)
		{
			// Even an empty signature value makes getSignature non-null, which
			// Page.getSignatureFields reports as not usable for signing.
			field.setValue(new PDSignature());
		}
		PDAnnotationWidget widget = field.getWidgets().get(0);
		// Lower-left corner at (100, 100) points, 150 wide and 50 high, on every page.
		widget.setRectangle(new PDRectangle(100, 100, 150, 50));
		PDPage page = document.getPage(pageIndex);
		widget.setPage(page);
		// Page.getSignatureFields finds a field's page by matching its widget against this
		// annotation list.
		page.getAnnotations().add(widget);
		acroForm.getFields().add(field);
	}
}
