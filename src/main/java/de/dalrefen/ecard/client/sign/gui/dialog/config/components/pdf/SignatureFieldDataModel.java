package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import javax.swing.table.DefaultTableModel;

import de.dalrefen.ecard.client.Messages;

/**
 * The table of signature fields: whether the row is the selected field, the field's name and its
 * page. The user edits no cell; the dialog sets the selection mark.
 */
public class SignatureFieldDataModel extends DefaultTableModel
{

	private static final long serialVersionUID = 1L;

	private static final Class<?>[] COLUMN_CLASSES =
	{ Boolean.class, String.class, Integer.class };

	public SignatureFieldDataModel()
	{
		super(new Object[]
		{ Messages.getString("dialog.pdf.signaturefields.column.selected"),
		        Messages.getString("dialog.pdf.signaturefields.column.name"),
		        Messages.getString("dialog.pdf.signaturefields.column.page") }, 0);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return COLUMN_CLASSES[columnIndex];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
