// Stand-in: a small replacement, on Apache PDFBox, for the outside PDF metadata library that no
// registry serves; written from its callers in this project.
package de.governikus.csl.pdf.sign.impl.pdfbox.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A PDF document read into memory: its pages, its signature fields, and new empty signature
 * fields added to it before it is saved.
 */
public class PDFMetaData
{

	final PDDocument document;
	final PDFRenderer renderer;

	public PDFMetaData(InputStream inputStream) throws IOException
	{
		document = Loader.loadPDF(new RandomAccessReadBuffer(inputStream));
		renderer = new PDFRenderer(document);
	}

	public int getNumberOfPages()
	{
		return document.getNumberOfPages();
	}

	public List<Page> getPages()
	{
		List<Page> pages = new ArrayList<>();
		for (int i = 0; i < document.getNumberOfPages(); i++)
		{
			pages.add(new Page(this, i));
		}
		return pages;
	}

	// Adds an empty signature field whose widget has the field's rectangle on the field's page.
	public void addSignatureField(SignatureField signatureField) throws IOException
	{
		PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
		if (acroForm == null)
		{
			acroForm = new PDAcroForm(document);
			document.getDocumentCatalog().setAcroForm(acroForm);
		}
		PDSignatureField field = new PDSignatureField(acroForm);
		field.setPartialName(signatureField.getFieldName());

		PDPage page = document.getPage(signatureField.getPageNo() - 1);
		PDAnnotationWidget widget = field.getWidgets().get(0);
		widget.setRectangle(new PDRectangle(signatureField.getX(), signatureField.getY(),
		        signatureField.getWidth(), signatureField.getHeight()));
		widget.setPage(page);

		page.getAnnotations().add(widget);
		acroForm.getFields().add(field);
	}

	public void saveFile(OutputStream outputStream) throws IOException
	{
		document.save(outputStream);
	}

	public void close() throws IOException
	{
		document.close();
	}
}
