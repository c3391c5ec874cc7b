package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

/**
 * Opens the dialog for the sign process on the PDF file given as the argument and, once the
 * dialog is hidden, prints the signature field the sign process's configuration holds.
 */
public final class AdvancedPDFDialogExample
{

	private AdvancedPDFDialogExample()
	{
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() ->
		{
			AdvancedPDFDialog dialog = new AdvancedPDFDialog(ProcessName.SIGN, new File(args[0]));
			dialog.addComponentListener(new ComponentAdapter()
			{

				@Override
				public void componentHidden(ComponentEvent e)
				{
					SignConfig signConfig = (SignConfig) Document.getInstance().getProcessFactory().getProcess(
					        ProcessName.SIGN).getConfig();
					SignatureField field = signConfig.getSelectedSignatureField();
					System.out.println(field == null ? "Kein Signaturfeld gewählt."
					        : "Gewähltes Signaturfeld: " + field.getFieldName() + ", Seite " + field.getPageNo());
					System.exit(0);
				}
			});
		});
	}
}
