package de.dalrefen.ecard.client.sign.control.process.impl;

import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

/**
 * The configuration of the sign process: the size of a new visible signature field in cm, the
 * page to open (-1 = the last page) and the signature field the user chose.
 */
public class SignConfig
{

	private float pdfSignatureExtentionVisualWidth = 12;
	private float pdfSignatureExtentionVisualHeight = 3;
	private int pdfSignatureExtentionPage = 1;
	private SignatureField selectedSignatureField;

	public float getPdfSignatureExtentionVisualWidth()
	{
		return pdfSignatureExtentionVisualWidth;
	}

	public void setPdfSignatureExtentionVisualWidth(float pdfSignatureExtentionVisualWidth)
	{
		this.pdfSignatureExtentionVisualWidth = pdfSignatureExtentionVisualWidth;
	}

	public float getPdfSignatureExtentionVisualHeight()
	{
		return pdfSignatureExtentionVisualHeight;
	}

	public int getPdfSignatureExtentionPage()
	{
		return pdfSignatureExtentionPage;
	}

	public void setPdfSignatureExtentionPage(int pdfSignatureExtentionPage)
	{
		this.pdfSignatureExtentionPage = pdfSignatureExtentionPage;
	}

	public SignatureField getSelectedSignatureField()
	{
		return selectedSignatureField;
	}

	public void setSelectedSignatureField(SignatureField selectedSignatureField)
	{
		this.selectedSignatureField = selectedSignatureField;
	}
}
