// Stand-in: a small replacement, on Apache PDFBox, for the outside PDF metadata library that no
// registry serves; written from its callers in this project.
package de.governikus.csl.pdf.sign.impl.pdfbox.metadata;

/**
 * One signature field: its widget rectangle in PDF user space (points, x/y the lower-left
 * corner), its name, its page counted from 1 and whether it can still be signed.
 */
public class SignatureField
{

	private float x;
	private float y;
	private float width;
	private float height;
	private String fieldName;
	private int pageNo;
	private boolean usableForSigning;

	public SignatureField(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX()
	{
		return x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public int getPageNo()
	{
		return pageNo;
	}

	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}

	public boolean isUsableForSigning()
	{
		return usableForSigning;
	}

	public void setUsableForSigning(boolean usableForSigning)
	{
		this.usableForSigning = usableForSigning;
	}
}
