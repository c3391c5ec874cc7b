/*
 * Shows a PDF in a window, page by page, and lets the user pick an existing signable signature
 * field or place new ones, then saves the new fields into the file and records the chosen field in
 * the process's SignConfig. The constructor reads PDFMetaData from the file. initMetaData renders
 * the first and last pages and maps every field to its 1-based page number. initGUI then builds
 * the shape palette (west), the field table with buttons (east) and the page view with navigation
 * (center). New fields live only in the page panel's temporary list until Assume writes them. The
 * table rows, selectedSignatureField and the enabled state of undo and assume are kept in step by
 * the selection, drop, delete and undo handlers.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.action.ContextSensitiveHelpAction;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.gui.dialog.RedundantErrorDialog;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.Page;
import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.rendering.ImageType;

/**
 * The frame registers itself as mouse and motion listener on the two shape labels, so the
 * drag-and-drop callbacks below receive events whose source is one of those labels.
 */
@SuppressWarnings({"java:S1135", "PMD.CommentRequired"})
public class AdvancedPDFDialog extends JFrame implements ImageObserver, MouseMotionListener, MouseListener
{

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(AdvancedPDFDialog.class);

	// Separator placed between the current page and the page count in the navigation field; a
	// three-page PDF on page two shows "2", this text, then "3".
	private final String pageStringSplitter = " " + Messages.getString("dialog.pdf.navigate.page.splitter") + " ";

	// Stays 0 when no file was given or it could not be read, which makes every page index out of
	// range for createPdfPanel.
	private int numberOfPages = 0;
	private transient List<Page> pdfPages;

	// selectedPage is the 0-based index into pdfPages and selectedPageGUI the 1-based number shown
	// to the user; every navigation path sets both so that selectedPageGUI equals selectedPage +
	// 1.
	private int selectedPage = 0;
	private int selectedPageGUI = 1;

	// The first and last pages are rendered once at load and reused on every visit; pages in
	// between are rendered again each time they are shown.
	private transient BufferedImage pdfFirstPageImage;
	private transient BufferedImage pdfLastPageImage;

	private JPanel pdfPanel;
	private JTextField numberOfPagesTextField;
	private PdfImagePanel pdfImagePanel;

	// Both maps go from a field to its 1-based page number. Only usable fields enter the signable
	// map, which fills the table, while the full map is used to keep new field names unique.
	private transient HashMap<SignatureField, Integer> signableSignatureFieldMap = new HashMap<>();
	private transient HashMap<SignatureField, Integer> allSignatureFieldMap = new HashMap<>();

	// glassPaneImage is non-null only while a drag is in progress: the first drag event creates it
	// and mouseReleased clears it again.
	private PDFGlassPane glassPane;
	private transient BufferedImage glassPaneImage;

	private JPanel westPanel;
	private JSpinner rowCount;
	private JSpinner columnCount;

	private JTextField fieldNameTextField;

	private final File selectedPdfFile;
	private transient PDFMetaData pdfMetaData;

	// Rows hold three columns: a Boolean marker, the field name and the 1-based page number, in
	// that order, as every addRow call in this class writes them.
	private final SignatureFieldDataModel signatureFieldListModel = new SignatureFieldDataModel();

	private JTable signatureFieldTable = null;

	private final IconButton undoButton = new IconButton();
	private final IconButton assumeButton = new IconButton();
	private final IconButton cancelButton = new IconButton();

	// Either an existing field of the shown page or a temporary new one; Assume stores it in the
	// config and refuses to close while it is null.
	private transient VisibleSignatureField selectedSignatureField;

	// Both stay null when the dialog is opened without a process name; then default sizes are used
	// and the first page is shown.
	private transient ProcessI process = null;

	private transient SignConfig signConfig = null;

	// Factor applied, after PdfImagePanel.scaled, to the spinner values to get the width and
	// height used for new fields and their preview.
	private static final float CORRECTION = 2.8346457F;

	// Current size for new fields, in the units of the preview image and of SignatureField width
	// and height; set from the spinners and read on every drag and drop.
	private Integer sigFieldWidth;
	private Integer sigFieldHeight;

	public AdvancedPDFDialog(ProcessName processName, File pdfFile)
	{
		super();

		// Icon and theme are only taken over when the main application frame exists, so the dialog
		// can also be opened without it.
		if (Document.getInstance().getFrame() != null)
		{
			setIconImage(Document.getInstance().getFrame().getIconImage());
			GUIUtils.setSignerThemeInUIManager();
		}

		// The listener closes pdfMetaData on windowClosing, which Cancel and Assume trigger as
		// well.
		this.addWindowListener(new CleanUpWindowListener());

		if (processName != null)
		{
			this.process = Document.getInstance().getProcessFactory().getProcess(processName);
			this.signConfig = (SignConfig) process.getConfig();
		}

		this.selectedPdfFile = pdfFile;
		if (selectedPdfFile != null)
		{
			setTitle(Messages.getString("dialog.pdf.exists.title") + " " + selectedPdfFile.getName());
			// If reading fails, pdfMetaData stays null and the dialog still opens, with zero
			// pages, an empty page area and an empty table.
			try (FileInputStream fileInputStream = new FileInputStream(selectedPdfFile))
			{
				pdfMetaData = new PDFMetaData(fileInputStream);
			}
			catch (IOException e)
			{
				LOG.error("", e);
			}
		}
		else
		{
			setTitle(Messages.getString("dialog.pdf.title"));
		}

		// Closing hides the frame instead of disposing it.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// initMetaData must run before initGUI, because the table and the first shown page are
		// built from the maps and pages it fills.
		initMetaData();
		initGUI();

		pack();

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centers the packed frame; a 1920-pixel-wide screen and a 1200-pixel-wide frame give x =
		// (1920 - 1200) / 2 = 360.
		int x = (screenSize.width - this.getWidth()) / 2;
		int y = (screenSize.height - this.getHeight()) / 2;
		this.setLocation(x, y);

		this.setResizable(false);

		this.setMinimumSize(new Dimension((int) this.getPreferredSize().getWidth() + 1,
		        (int) this.getPreferredSize().getHeight()));

		// exclude this frame from application-modal blocking
		this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

		// The constructor shows the frame itself, so creating the object is enough to open it.
		setVisible(true);
	}

	private void initMetaData()
	{
		try
		{
			if (pdfMetaData == null)
			{
				return;
			}
			// This method also runs again from reinit after a failed Assume, so it rebuilds
			// everything from the current metadata instead of adding to old state.
			numberOfPages = pdfMetaData.getNumberOfPages();
			pdfPages = pdfMetaData.getPages();
			// With missing or empty pages the field maps stay empty and no page image is rendered.
			if (pdfPages == null || pdfPages.isEmpty())
			{
				return;
			}
			// For a one-page PDF the first and last images are rendered from the same page.
			pdfFirstPageImage = pdfPages.get(0).generatePage(ImageType.ARGB, PdfImagePanel.SCALE);
			pdfLastPageImage = pdfPages.get(numberOfPages - 1).generatePage(ImageType.ARGB, PdfImagePanel.SCALE);

			// Fresh maps replace the old ones, so a second call does not keep entries from an
			// earlier load.
			signableSignatureFieldMap = new HashMap<>();

			allSignatureFieldMap = new HashMap<>();

			// p counts pages from 1 in list order, so a field on the third page is mapped to 3,
			// which matches the 1-based page numbers shown in the table.
			int p = 1;
			for (Page page : pdfPages)
			{
				if (pdfPages.isEmpty())
				{
					continue;
				}

				for (SignatureField signatureField : page.getSignatureFields())
				{
					allSignatureFieldMap.put(signatureField, p);
					if (signatureField.isUsableForSigning())
					{
						signableSignatureFieldMap.put(signatureField, p);
					}
				}

				p++;
			}
		}
		catch (IOException e)
		{
			// An IOException while rendering is only logged; maps and images may then be partly
			// filled.
			LOG.error("", e);
		}

	}

	private void initGUI()
	{
		// Setup MainFrame
		getContentPane().setLayout(new BorderLayout());

		// Create Glasspane and add it to Swing
		glassPane = new PDFGlassPane();
		// The glass pane draws the floating preview while a shape is dragged over the window.
		this.setGlassPane(glassPane);

		// westPanel is kept in a field because mouseReleased subtracts its width to turn label
		// coordinates into page coordinates.
		westPanel = createWestPanel();
		add(westPanel, BorderLayout.WEST);
		add(createEastPanel(), BorderLayout.EAST);
		add(createContentPanel(), BorderLayout.CENTER);

		invalidate();
		repaint();
	}

	// Builds the field table with its description above and the button row below; undo and assume
	// start disabled until a field is added or selected.
	private JPanel createEastPanel()
	{
		final JPanel pageEastPanel = new JPanel(new BorderLayout());
		pageEastPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 10));

		final JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(BorderFactory.createTitledBorder(Messages
		        .getString("dialog.pdf.existing.signaturefields.header")));

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JLabel descriptionLabel = new JLabel(Messages
		        .getString("dialog.pdf.existing.signaturefields.description"));
		descPanel.add(ComponentUtils.makeFocusable(descriptionLabel), BorderLayout.CENTER);

		topPanel.add(descPanel, BorderLayout.NORTH);
		topPanel.add(createSignatureFieldList(), BorderLayout.CENTER);
		pageEastPanel.add(topPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 18, 2));
		undoButton.setAction(new UndoAction(this));
		undoButton.setEnabled(false);
		cancelButton.setAction(new CancelAction(this));
		assumeButton.setAction(new AssumeAction(this));
		assumeButton.setEnabled(false);
		// Text is cleared after setting the action, so the buttons show only their icons.
		undoButton.setText(null);
		cancelButton.setText(null);
		assumeButton.setText(null);

		Insets insets = new Insets(0, 0, 0, 0);
		int row = 0;
		int column = 0;

		final IconButton helpButton = new IconButton();
		final String signerHelpPath = System.getProperty("signer.helppath");
		// The help button is only added when the signer.helppath system property is set and not
		// empty.
		if (signerHelpPath != null && !signerHelpPath.isEmpty())
		{
			ContextSensitiveHelpAction helpAction = new ContextSensitiveHelpAction(this, "dialog.pdf.button");
			helpAction.setHelpId(Messages.getString("dialog.pdf.button.action.contextsinsitivehelp.id"));
			helpButton.setAction(helpAction);
			helpButton.setText(null);

			buttonPanel.add(helpButton, new GridBagConstraints(column, row, 1, 1, 1.0, 0.0,
			        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 150),
			        0, 0));
		}
		// column is advanced even without a help button, so undo, assume and cancel always sit in
		// grid columns 1, 2 and 3.
		column++;

		buttonPanel.add(undoButton, new GridBagConstraints(column, row, 1, 1, 1.0, 0.0,
		        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

		column++;
		buttonPanel.add(assumeButton, new GridBagConstraints(column, row, 1, 1, 1.0, 0.0,
		        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

		column++;
		buttonPanel.add(cancelButton, new GridBagConstraints(column, row, 1, 1, 1.0, 0.0,
		        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
		pageEastPanel.add(buttonPanel, BorderLayout.SOUTH);

		return pageEastPanel;
	}

	// Copies the source's bytes over destFile and then deletes the source; when deleting fails the
	// source is scheduled for deletion at JVM exit instead. A missing source or a destination that
	// cannot be created is logged and the method returns without copying.
	protected void copyFile(File sourceFile, File destFile) throws IOException
	{
		if (!sourceFile.exists())
		{
			LOG.error("source file is null");
			return;
		}
		if (!destFile.exists())
		{
			if (!destFile.createNewFile())
			{
				LOG.error("could not create folder: {}", destFile);
				return;
			}
		}

		// Opening a FileOutputStream truncates destFile, so after the transfer it holds exactly
		// the source's bytes, starting at position 0.
		try (FileChannel source = new FileInputStream(sourceFile).getChannel();
		        FileChannel destination = new FileOutputStream(destFile).getChannel();)
		{

			destination.transferFrom(source, 0, source.size());
			try
			{
				Files.delete(sourceFile.toPath());
			}
			catch (IOException ex)
			{
				sourceFile.deleteOnExit();
			}
		}

	}

	// Builds the table of signable fields and handles deleting new fields with the Delete key;
	// rows are filled from signableSignatureFieldMap, so only usable existing fields are listed.
	private JScrollPane createSignatureFieldList()
	{
		signatureFieldTable = new JTable(signatureFieldListModel);
		signatureFieldTable.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent e)
			{
				// Only the Delete key is handled here.
				if (e.getKeyCode() != KeyEvent.VK_DELETE)
				{
					return;
				}

				// A selected field that is not among the page's existing fields must be a
				// temporary one; existing fields are never removed here.
				if (pdfImagePanel != null && pdfImagePanel.getSelectedSignatureField() != null
				        && !pdfImagePanel.getPageSignatureFields().contains(pdfImagePanel
				                .getSelectedSignatureField()))
				{
					pdfImagePanel.getTempSignatureFields().remove(pdfImagePanel
					        .getSelectedSignatureField());

					// The table is rebuilt instead of deleting one row, because rows hold only
					// name and page, not the field object; existing signable fields come first,
					// then the remaining temporary fields.
					signatureFieldListModel.setRowCount(0);

					for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap
					        .entrySet().iterator(); iterator.hasNext();)
					{
						Map.Entry<SignatureField, Integer> next = iterator.next();
						signatureFieldListModel.addRow(new Object[]
						{ Boolean.FALSE, next.getKey().getFieldName(), next.getValue() });
					}

					List<VisibleSignatureField> tempSignatureFields = pdfImagePanel
					        .getTempSignatureFields();
					for (VisibleSignatureField visibleSignatureField : tempSignatureFields)
					{
						SignatureField sf = visibleSignatureField.getSignatureField();

						signatureFieldListModel.addRow(new Object[]
						{ Boolean.FALSE, sf.getFieldName(), sf.getPageNo() });
					}

					pdfImagePanel.setSelectedSignatureField(null);

					// After deleting, nothing is selected, so assume is disabled.
					assumeButton.setEnabled(false);

					// Undo stays enabled while other temporary fields remain.
					if (tempSignatureFields.isEmpty())
					{
						undoButton.setEnabled(false);
					}
				}

				invalidate();
				repaint();

				super.keyTyped(e);
			}

		});

		signatureFieldTable.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		signatureFieldTable.getTableHeader().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// Row height follows the configured header font size, plus 4 pixels.
		signatureFieldTable.setRowHeight(Document.getInstance().getFontSize().getHeaderSize() + 4);

		// center the name and page columns
		final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		signatureFieldTable.getColumnModel().getColumn(1).setCellRenderer(centerRenderer); // name
		signatureFieldTable.getColumnModel().getColumn(2).setCellRenderer(centerRenderer); // pages

		// change width of columns
		signatureFieldTable.getColumnModel().getColumn(0).setPreferredWidth(5); // selected
		signatureFieldTable.getColumnModel().getColumn(1).setPreferredWidth(100); // name
		signatureFieldTable.getColumnModel().getColumn(2).setPreferredWidth(10); // page

		signatureFieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change runs changeSelectedSignatureField, which can switch the shown
		// page; setFocusForSigField also reaches it through changeSelection.
		signatureFieldTable.getSelectionModel().addListSelectionListener(e -> changeSelectedSignatureField());

		// HashMap iteration order is unspecified, so the initial rows are not sorted by page or
		// name.
		for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap.entrySet()
		        .iterator(); iterator.hasNext();)
		{
			Map.Entry<SignatureField, Integer> next = iterator.next();
			signatureFieldListModel.addRow(new Object[]
			{ Boolean.FALSE, next.getKey().getFieldName(), next.getValue() });
		}

		JScrollPane signatureFieldScrollPane = new JScrollPane();
		signatureFieldScrollPane.setViewportView(signatureFieldTable);
		signatureFieldScrollPane.setPreferredSize(new Dimension(300, 260));
		signatureFieldScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		return signatureFieldScrollPane;
	}

	// Builds the two draggable shape labels and the detail settings below them. The label names
	// "oneSquare" and "multiSquare" are what the drag and drop handlers compare to choose a single
	// field or a grid.
	private JPanel createWestPanel()
	{
		JPanel pageWestPanel = new JPanel(new BorderLayout());
		pageWestPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 12, 0));

		// first Panel
		JPanel shapes = new JPanel(new GridLayout(4, 1));
		shapes.setBorder(BorderFactory.createTitledBorder(Messages.getString("dialog.pdf.shapes.header")));

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		JLabel description = new JLabel(Messages.getString("dialog.pdf.shapes.description"));
		ComponentUtils.makeFocusable(description);

		descPanel.add(description, BorderLayout.NORTH);
		shapes.add(descPanel);

		// The 60 by 120 icon is drawn from y = 62 downward, so its upper part stays transparent.
		BufferedImage squareImage = new BufferedImage(60, 60 + 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D squareG2d = squareImage.createGraphics();

		squareG2d.setColor(new Color(128, 128, 128));
		squareG2d.drawRect(0, 62, 56, 56);
		JLabel squareLabel = new JLabel(new ImageIcon(squareImage));
		squareLabel.setName("oneSquare");
		squareLabel.getAccessibleContext().setAccessibleName("Ein Signaturfeld.");
		squareLabel.addMouseListener(ComponentUtils.createMouseAdapterFor(squareLabel));
		squareLabel
		        .setToolTipText(MultiLineTooltips.wrapToolTip("Größe in Details einstellen."));
		squareLabel.addMouseListener(this);
		squareLabel.addMouseMotionListener(this);

		shapes.add(squareLabel);

		BufferedImage multiSquareImage = new BufferedImage(60, 60 + 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = multiSquareImage.createGraphics();
		g2d.setColor(new Color(128, 128, 128));
		// The multi icon draws a 2 by 2 grid of 28-pixel squares whose top-left square is solid
		// and whose other three squares are dotted.
		g2d.drawRect(0, 31, 28, 28);
		Stroke old = g2d.getStroke();

		// BasicStroke(float lineWidth, int endCap, int lineJoin, float
		// miterlimit, float[] dashArray, float dashPhase)
		Stroke s = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, new float[]
		{ 1, 3 }, 0f);
		g2d.setStroke(s);
		g2d.drawRect(31, 31, 28, 28);
		g2d.drawRect(0, 62, 28, 28);
		g2d.drawRect(31, 62, 28, 28);
		g2d.setStroke(old);
		JLabel multiSquareLabel = new JLabel(new ImageIcon(multiSquareImage));
		multiSquareLabel.setName("multiSquare");
		multiSquareLabel.getAccessibleContext().setAccessibleName("Multi Signaturfeld.");
		multiSquareLabel.addMouseListener(ComponentUtils.createMouseAdapterFor(multiSquareLabel));
		multiSquareLabel.setToolTipText(MultiLineTooltips
		        .wrapToolTip("Größe und Anzahl der Felder in Details einstellen."));
		multiSquareLabel.addMouseListener(this);
		multiSquareLabel.addMouseMotionListener(this);

		shapes.add(multiSquareLabel);

		pageWestPanel.add(shapes, BorderLayout.NORTH);

		// second Panel
		final JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("dialog.pdf.details.header")));
		topPanel.add(createDetailPanel(), BorderLayout.NORTH);

		pageWestPanel.add(topPanel, BorderLayout.CENTER);

		return pageWestPanel;
	}

	// Builds a 6 by 2 grid of label and control pairs: name, width, height, a header row, columns
	// and rows. The width and height spinners drive sigFieldWidth and sigFieldHeight and resize
	// the selected field as they change.
	private JPanel createDetailPanel()
	{
		JPanel detailPanel = new JPanel(new GridLayout(6, 2, 0, 5));
		detailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		fieldNameTextField = new JTextField(8);
		fieldNameTextField.addFocusListener(ComponentUtils.createFocusListenerFor(fieldNameTextField));
		fieldNameTextField.setText(Messages.getString("dialog.pdf.details.name.default"));

		JLabel labelFor = new JLabel(Messages.getString("dialog.pdf.details.name"));
		labelFor.setLabelFor(fieldNameTextField);
		detailPanel.add(labelFor);
		detailPanel.add(fieldNameTextField);

		// Without a config the spinners start at 120 and 30; a configured width of 12.0 becomes
		// Math.round(12.0 * 10) = 120.
		int width = 120;
		int height = 30;
		if (signConfig != null)
		{
			// the configured size is multiplied by ten for the spinners
			width = Math.round(signConfig.getPdfSignatureExtentionVisualWidth() * 10);
			height = Math.round(signConfig.getPdfSignatureExtentionVisualHeight() * 10);
		}

		// fill out sigfieldwidth
		JSpinner fieldWidth = new JSpinner(new SpinnerNumberModel(width, 1, 1000, 1));
		ComponentUtils.addFocusListenerFor(fieldWidth);
		// Changing the format of a JSpinner
		JSpinner.NumberEditor compWidth = (JSpinner.NumberEditor) fieldWidth.getEditor();
		labelFor = new JLabel(Messages.getString("dialog.pdf.details.width"));
		labelFor.setLabelFor(compWidth);

		// Spinner values are shown with exactly one decimal place, while the model steps by 1
		// within 1 to 1000.
		compWidth.getFormat().setMinimumFractionDigits(1);
		compWidth.getFormat().setMaximumFractionDigits(1);

		JFormattedTextField jTextFieldWidth = compWidth.getTextField();
		DefaultFormatter formatterWidth = (DefaultFormatter) jTextFieldWidth.getFormatter();
		// Committing on every valid edit makes typed values reach the model, and so the change
		// listener, without pressing Enter or leaving the field.
		formatterWidth.setCommitsOnValidEdit(true);

		// Each change recomputes sigFieldWidth; a selected field is then resized in width only.
		fieldWidth.addChangeListener(e ->
		{
			sigFieldWidth = Math.round(PdfImagePanel.scaled(((Number) fieldWidth.getValue()).floatValue())
			        * CORRECTION);
			if (selectedSignatureField != null)
			{
				changeSelectedSignatureFieldSize(ResizeField.WIDTH);
			}
		});

		detailPanel.add(labelFor);
		detailPanel.add(fieldWidth);

		// fill out sigfieldheight
		JSpinner fieldHeight = new JSpinner(new SpinnerNumberModel(height, 1, 1000, 1));
		ComponentUtils.addFocusListenerFor(fieldHeight);
		JSpinner.NumberEditor compHeight = (JSpinner.NumberEditor) fieldHeight.getEditor();
		labelFor = new JLabel(Messages.getString("dialog.pdf.details.height"));
		labelFor.setLabelFor(compHeight);

		compHeight.getFormat().setMinimumFractionDigits(1);
		compHeight.getFormat().setMaximumFractionDigits(1);

		JFormattedTextField jTextFieldHeight = compHeight.getTextField();
		DefaultFormatter formatterHeight = (DefaultFormatter) jTextFieldHeight.getFormatter();
		formatterHeight.setCommitsOnValidEdit(true);

		fieldHeight.addChangeListener(e ->
		{
			sigFieldHeight = Math.round(PdfImagePanel.scaled(((Number) fieldHeight.getValue())
			        .floatValue()) * CORRECTION);

			if (selectedSignatureField != null)
			{
				changeSelectedSignatureFieldSize(ResizeField.HEIGHT);
			}
		});

		detailPanel.add(labelFor);
		detailPanel.add(fieldHeight);

		// Set once here because the change listeners only fire on later changes; otherwise both
		// sizes would stay null and the first preview or drop would fail when they are unboxed.
		sigFieldWidth = Math.round(PdfImagePanel.scaled(((Number) fieldWidth.getValue()).floatValue())
		        * CORRECTION);
		sigFieldHeight = Math.round(PdfImagePanel.scaled(((Number) fieldHeight.getValue()).floatValue())
		        * CORRECTION);

		JLabel header = new JLabel(Messages.getString("dialog.pdf.details.count.header"));
		detailPanel.add(ComponentUtils.makeFocusable(header));
		// The empty label fills the second cell of the header row, keeping the label and control
		// pairs aligned.
		detailPanel.add(new JLabel(""));

		// fill out columncount
		columnCount = new JSpinner(new SpinnerNumberModel(2, 1, 99, 1));
		ComponentUtils.addFocusListenerFor(columnCount);
		labelFor = new JLabel(Messages.getString("dialog.pdf.details.count.columns"));
		labelFor.setLabelFor(columnCount.getEditor());
		detailPanel.add(labelFor);
		detailPanel.add(columnCount);

		// fill out rowcount
		rowCount = new JSpinner(new SpinnerNumberModel(2, 1, 99, 1));
		ComponentUtils.addFocusListenerFor(rowCount);
		labelFor = new JLabel(Messages.getString("dialog.pdf.details.count.rows"));
		labelFor.setLabelFor(rowCount.getEditor());
		detailPanel.add(labelFor);
		detailPanel.add(rowCount);

		return detailPanel;
	}

	/**
	 * Contains the supported sizes of a signature field
	 *
	 */
	enum ResizeField
	{
		BOTH, WIDTH, HEIGHT;
	}

	/**
	 * Applies the changed size to the selected signature field and shows an error
	 * if the resized field is not on the crop box.
	 * 
	 * @param resizeField contains the signature field type, for example width,
	 *                    height, or both.
	 */
	protected void changeSelectedSignatureFieldSize(ResizeField resizeField)
	{

		if (selectedSignatureField == null)
		{
			return;
		}

		// Existing fields of the PDF are left at their size; the search below runs only over new
		// fields.
		if (!pdfImagePanel.getTempSignatureFields().contains(selectedSignatureField))
		{
			// only temporary signature fields can be resized
			return;
		}

		for (VisibleSignatureField tmpVisibleSignatureField : pdfImagePanel.getTempSignatureFields())
		{
			if (tmpVisibleSignatureField.equals(selectedSignatureField))
			{

				// apply the new size
				switch (resizeField)
				{
					case WIDTH:
						// Each case sets both the displayed field and its SignatureField, since
						// Assume saves from the SignatureField values.
						tmpVisibleSignatureField.setWidth(sigFieldWidth);
						tmpVisibleSignatureField.getSignatureField().setWidth(sigFieldWidth);
						break;
					case HEIGHT:
						tmpVisibleSignatureField.setHeight(sigFieldHeight);
						tmpVisibleSignatureField.getSignatureField().setHeight(sigFieldHeight);
						break;
					case BOTH:
						tmpVisibleSignatureField.setWidth(sigFieldWidth);
						tmpVisibleSignatureField.getSignatureField().setWidth(sigFieldWidth);
						tmpVisibleSignatureField.setHeight(sigFieldHeight);
						tmpVisibleSignatureField.getSignatureField().setHeight(sigFieldHeight);
						break;
					default:
						break;
				}
				// Recomputes the displayed rectangle from the field's current rectangle and the
				// panel before checking where it now lies.
				tmpVisibleSignatureField.changeDimension(tmpVisibleSignatureField.getRect(), pdfImagePanel);

				// The new size stays applied whether or not the field fits; when it fits,
				// selection and repaint are refreshed and the method returns.
				if (pdfImagePanel.isOnCropBox(tmpVisibleSignatureField.getX(), tmpVisibleSignatureField.getY(),
				        tmpVisibleSignatureField.getWidth(), tmpVisibleSignatureField.getHeight()))
				{
					selectedSignatureField = tmpVisibleSignatureField;
					pdfImagePanel.setSelectedSignatureField(selectedSignatureField);
					pdfImagePanel.invalidate();
					pdfImagePanel.repaint();
					invalidate();
					repaint();

					return;
				}

				// field is not on the crop box so we show an error message to the user
				Document.getInstance().displayRedundantMessages(this, "pdf.error.notoncropbox", 1);
			}
		}

	}

	// Builds the page area with navigation below it and chooses the start page from the config.
	private JPanel createContentPanel()
	{
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pdfPanel = new JPanel(new BorderLayout());

		// createNavigationPanel later assigns a new text field to numberOfPagesTextField, and that
		// one is the field shown and updated by navigation.
		numberOfPagesTextField = new JTextField(selectedPageGUI + pageStringSplitter + this.numberOfPages);
		numberOfPagesTextField.addFocusListener(ComponentUtils.createFocusListenerFor(numberOfPagesTextField));

		// A configured page of -1 opens the last page; any other value, or no config, opens the
		// first page.
		if (this.signConfig == null || this.signConfig.getPdfSignatureExtentionPage() != -1)
		{
			selectedPage = 0;
			selectedPageGUI = 1;
			createPdfPanel(selectedPage);

			numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + this.numberOfPages);
		}
		else
		{
			// With 5 pages and a configured page of -1, selectedPage becomes 4, selectedPageGUI 5,
			// and the text shows "5", the splitter, "5".
			selectedPage = numberOfPages - 1;
			selectedPageGUI = numberOfPages;
			createPdfPanel(selectedPage);

			numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + this.numberOfPages);

		}

		final JPanel contentPDF = new JPanel(new BorderLayout());
		contentPDF.add(pdfPanel, BorderLayout.CENTER);
		contentPDF.add(createNavigationPanel(), BorderLayout.SOUTH);

		contentPanel.add(contentPDF, BorderLayout.CENTER);

		return contentPanel;
	}

	// Replaces the page view with the page at the 0-based index and carries the temporary fields
	// over to the new panel. Out-of-range indexes return without change, so with zero pages
	// nothing is ever shown.
	private void createPdfPanel(int pageNumber)
	{
		if (pageNumber > numberOfPages - 1 || pageNumber < 0)
		{
			return;
		}

		pdfPanel.removeAll();

		final Page page = pdfPages.get(pageNumber);

		try
		{
			// The temporary list is handed on from the old panel, so new fields placed on any page
			// survive page changes until undo, delete or Assume.
			List<VisibleSignatureField> oldTempSignatureFields = new ArrayList<>();
			if (pdfImagePanel != null)
			{
				oldTempSignatureFields = pdfImagePanel.getTempSignatureFields();
			}

			// The cached first and last page images are reused; any other page is rendered now.
			if (pageNumber == 0)
			{
				pdfImagePanel = new PdfImagePanel(this, pdfFirstPageImage, page);
			}
			else if (pageNumber == numberOfPages - 1)
			{
				pdfImagePanel = new PdfImagePanel(this, pdfLastPageImage, page);
			}
			else
			{
				pdfImagePanel = new PdfImagePanel(this, page.generatePage(
				        ImageType.ARGB, PdfImagePanel.SCALE), page);
			}

			pdfImagePanel.setTempSignatureFields(oldTempSignatureFields);

			invalidate();
			repaint();

			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();

			pdfPanel.add(pdfImagePanel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			LOG.error("", e);
		}

		// pack resizes the frame to the newly rendered page; it also runs when rendering failed
		// and the panel was left empty.
		pack();
	}

	// Selects the usable field under the event's position and syncs the table and assume button
	// with it. A click on nothing clears the selection and all table markers.
	void setFocusForSigField(MouseEvent e, PdfImagePanel pdfImagePanel)
	{
		VisibleSignatureField newSelectedSignatureField = null;

		for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getPageSignatureFields())
		{
			if (visibleSignatureField.getSignatureField().isUsableForSigning()
			        && visibleSignatureField.isSignatureFieldPosition(e.getX(), e.getY()))
			{
				newSelectedSignatureField = visibleSignatureField;
				break;
			}
		}

		// Temporary fields are checked after the existing ones, so where both contain the point,
		// the new field wins.
		for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getTempSignatureFields())
		{
			if (visibleSignatureField.getSignatureField().isUsableForSigning()
			        && visibleSignatureField.isSignatureFieldPosition(e.getX(), e.getY()))
			{
				newSelectedSignatureField = visibleSignatureField;
				break;
			}
		}

		if (newSelectedSignatureField != null && newSelectedSignatureField.getRect() != null)
		{
			selectedSignatureField = newSelectedSignatureField;
			assumeButton.setEnabled(true);

			// Markers are cleared first, then set on the first row whose name matches;
			// changeSelection also fires the table's selection listener.
			for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
			{
				signatureFieldTable.setValueAt(Boolean.FALSE, i, 0);
			}

			for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
			{
				String fieldName = (String) signatureFieldTable.getValueAt(i, 1);
				if (fieldName.equals(selectedSignatureField.getSignatureField().getFieldName()))
				{
					signatureFieldTable.setValueAt(Boolean.TRUE, i, 0);
					signatureFieldTable.changeSelection(i, 0, false, false);
					signatureFieldTable.requestFocus();
					assumeButton.setEnabled(true);
					break;
				}
			}
			pdfImagePanel.setSelectedSignatureField(selectedSignatureField);

			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();

			invalidate();
			repaint();
		}
		else
		{
			for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
			{
				signatureFieldTable.setValueAt(Boolean.FALSE, i, 0);
			}

			selectedSignatureField = null;
			assumeButton.setEnabled(false);
			pdfImagePanel.setSelectedSignatureField(null);

			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();

			invalidate();
			repaint();
		}
	}

	// Same selection and table sync as the mouse variant, for a field already known, but without a
	// hit test or repaint; callers repaint afterwards.
	void setFocusForSigField(VisibleSignatureField newSelectedSignatureField, PdfImagePanel pdfImagePanel)
	{
		if (newSelectedSignatureField != null && newSelectedSignatureField.getRect() != null)
		{
			selectedSignatureField = newSelectedSignatureField;
			assumeButton.setEnabled(true);

			for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
			{
				signatureFieldTable.setValueAt(Boolean.FALSE, i, 0);
			}

			for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
			{
				String fieldName = (String) signatureFieldTable.getValueAt(i, 1);
				if (fieldName.equals(selectedSignatureField.getSignatureField().getFieldName()))
				{
					signatureFieldTable.setValueAt(Boolean.TRUE, i, 0);
					signatureFieldTable.changeSelection(i, 0, false, false);
					signatureFieldTable.requestFocus();
					assumeButton.setEnabled(true);
					break;
				}
			}
			pdfImagePanel.setSelectedSignatureField(selectedSignatureField);
		}
		else
		{
			for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
			{
				signatureFieldTable.setValueAt(Boolean.FALSE, i, 0);
			}

			selectedSignatureField = null;
			assumeButton.setEnabled(false);
			pdfImagePanel.setSelectedSignatureField(null);

		}
	}

	// Builds the first, back, forward and last buttons around the page text field; the field is
	// emptied on focus so a page number can be typed and Enter is handled by
	// handleKeyPressedEvent.
	private JPanel createNavigationPanel()
	{
		JPanel navPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 5));

		// first page
		IconButton firstPageButton = new IconButton();
		firstPageButton.setAction(new BeginningAction(this));

		// back page
		IconButton pageBackButton = new IconButton();
		pageBackButton.setAction(new LeftAction(this));

		// last page
		IconButton lastPageButton = new IconButton();
		lastPageButton.setAction(new EndAction(this));

		// forward Page
		IconButton pageForwardButton = new IconButton();
		pageForwardButton.setAction(new RightAction(this));

		// centered Textfield
		this.numberOfPagesTextField = new JTextField(selectedPageGUI + pageStringSplitter + this.numberOfPages);

		this.numberOfPagesTextField.setHorizontalAlignment(SwingConstants.CENTER);
		this.numberOfPagesTextField.setMargin(new Insets(3, 3, 3, 3));
		this.numberOfPagesTextField.setPreferredSize(new Dimension(120, 30));
		this.numberOfPagesTextField.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);
		this.numberOfPagesTextField.addFocusListener(new FocusAdapter()
		{

			@Override
			public void focusGained(FocusEvent e)
			{
				numberOfPagesTextField.setBorder(SignerTheme.TEXTFIELD_FOCUSED);
				numberOfPagesTextField.setText("");
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				numberOfPagesTextField.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);
				// Leaving the field restores the "current splitter total" text, discarding any
				// unconfirmed input.
				numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
			}
		});

		this.numberOfPagesTextField.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent e)
			{
				handleKeyPressedEvent(e);
			}
		});

		navPanel.add(firstPageButton);
		navPanel.add(pageBackButton);
		navPanel.add(numberOfPagesTextField);
		navPanel.add(pageForwardButton);
		navPanel.add(lastPageButton);

		return navPanel;
	}

	private class BeginningAction extends AbstractSignerAction
	{
		private static final long serialVersionUID = 1L;

		protected BeginningAction(Component parent)
		{
			super("dialog.pdf.button.navigate.beginning", parent);
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The page change is posted to the event queue, like the other navigation actions;
			// both page counters are reset together.
			SwingUtilities.invokeLater(() ->
			{
				selectedPage = 0;
				selectedPageGUI = 1;
				createPdfPanel(selectedPage);
				numberOfPagesTextField.setText(selectedPageGUI
				        + pageStringSplitter + numberOfPages);
			});
		}
	}

	private class LeftAction extends AbstractSignerAction
	{
		private static final long serialVersionUID = 1L;

		protected LeftAction(Component parent)
		{
			super("dialog.pdf.button.navigate.left", parent);
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			SwingUtilities.invokeLater(() ->
			{
				// Going back stops at index 0, so on the first page this does nothing.
				if (selectedPage > 0)
				{
					selectedPage--;
					selectedPageGUI--;
					createPdfPanel(selectedPage);

					numberOfPagesTextField.setText(selectedPageGUI
					        + pageStringSplitter + numberOfPages);
				}
			});
		}

	}

	private class RightAction extends AbstractSignerAction
	{
		private static final long serialVersionUID = 1L;

		protected RightAction(Component parent)
		{
			super("dialog.pdf.button.navigate.right", parent);
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			SwingUtilities.invokeLater(() ->
			{
				// Going forward stops at the last index, numberOfPages - 1.
				if (selectedPage < numberOfPages - 1)
				{
					selectedPage++;
					selectedPageGUI++;
					createPdfPanel(selectedPage);
					numberOfPagesTextField.setText(selectedPageGUI
					        + pageStringSplitter + numberOfPages);
				}
			});
		}

	}

	private class EndAction extends AbstractSignerAction
	{

		private static final long serialVersionUID = 1L;

		protected EndAction(Component parent)
		{
			super("dialog.pdf.button.navigate.end", parent);
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			SwingUtilities.invokeLater(() ->
			{
				// Jumps to the last page using the metadata page count, keeping selectedPageGUI
				// one above the index.
				selectedPage = numberOfPages - 1;
				selectedPageGUI = numberOfPages;
				createPdfPanel(selectedPage);
				numberOfPagesTextField.setText(selectedPageGUI
				        + pageStringSplitter + numberOfPages);
			});
		}

	}

	@SuppressWarnings({ "java:S3776" })
	private class AssumeAction extends AbstractSignerAction
	{

		private static final long serialVersionUID = 1L;

		protected AssumeAction(Component parent)
		{
			super("dialog.pdf.button.assume", parent);
			setKeyAndIcon(true);
		}

		// Writes all temporary fields into the PDF file, then stores the selected field in the
		// process config and closes the frame. Any failure while saving shows an error and keeps
		// the frame open.
		@SuppressWarnings("unused")
		@Override
		public void actionPerformed(ActionEvent e)
		{
			OutputStream fileOutputStream = null;
			try
			{
				if (pdfMetaData != null)
				{
					// Each temporary field is copied into a new SignatureField with the same
					// position, size, page, name and usable flag before being added to the
					// metadata.
					for (VisibleSignatureField sf : pdfImagePanel.getTempSignatureFields())
					{
						float x = sf.getSignatureField().getX();

						float y = sf.getSignatureField().getY();
						float height = sf.getSignatureField().getHeight();
						float width = sf.getSignatureField().getWidth();

						SignatureField saveField = new SignatureField(x, y, width, height);
						saveField.setPageNo(sf.getSignatureField().getPageNo());
						saveField.setFieldName(sf.getSignatureField().getFieldName());
						saveField.setUsableForSigning(sf.getSignatureField().isUsableForSigning());

						pdfMetaData.addSignatureField(saveField);
					}

					// The file is written only when new fields exist; choosing an existing field
					// without adding any skips saving entirely.
					if (!pdfImagePanel.getTempSignatureFields().isEmpty())
					{
						// write the fields to a temp file and exchange this with selectedPdfFile afterwards
						File tempPdfFile = File.createTempFile("SignerAvancedPdf", ".pdf",
						        Step.getTempFolder());
						// The metadata is saved to a file in the temp folder, closed so all bytes
						// are written, and then copied over the chosen PDF by copyFile, which also
						// deletes the temp file.
						fileOutputStream = new FileOutputStream(tempPdfFile);
						pdfMetaData.saveFile(fileOutputStream);

						fileOutputStream.close();

						copyFile(tempPdfFile, selectedPdfFile);

					}
				}
			}
			catch (Exception ex)
			{
				LOG.error("show error : pdf.error.could_not_store");
				ErrorDialog.showDialog(AdvancedPDFDialog.this, "pdf.error.could_not_store", ex.toString());
				return;
			}
			finally
			{
				// Also closes the stream on failure paths, where the explicit close above was
				// never reached.
				Utils.closeStream(fileOutputStream);
			}

			// This runs only when saving above succeeded; after a failure the frame stays open and
			// nothing is stored in the process config.
			if (selectedSignatureField != null)
			{
				if (process != null)
				{
					SignConfig config = (SignConfig) process.getConfig();
					config.setSelectedSignatureField(selectedSignatureField.getSignatureField());
				}
				dispatchEvent(new WindowEvent(AdvancedPDFDialog.this, WindowEvent.WINDOW_CLOSING));
			}
			else
			{
				RedundantErrorDialog.showDialog(
				        AdvancedPDFDialog.this,
				        Messages.getString("dialog.pdf.signaturefields.selected"),
				        Messages.getString("dialog.error.title"));
				reinit();
			}
		}

		// Reloads the maps and page images from the current metadata, refills the table with
		// signable fields and drops all temporary fields, leaving nothing selected.
		private void reinit()
		{
			initMetaData();

			signatureFieldListModel.setRowCount(0);

			for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap.entrySet()
			        .iterator(); iterator.hasNext();)
			{
				Map.Entry<SignatureField, Integer> next = iterator.next();

				signatureFieldListModel.addRow(new Object[]
				{ Boolean.FALSE, next.getKey().getFieldName(), next.getValue() });

			}

			pdfImagePanel.setTempSignatureFields(new ArrayList<>());

			pdfImagePanel.setSelectedSignatureField(null);

			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();

			undoButton.setEnabled(false);
			assumeButton.setEnabled(false);

			invalidate();
			repaint();
		}
	}

	private class CancelAction extends AbstractSignerAction
	{

		private static final long serialVersionUID = 1L;

		protected CancelAction(Component parent)
		{
			super("dialog.pdf.button.cancel", parent);
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Sends the same closing event as the window's close control, so the metadata is
			// closed and the frame is hidden.
			dispatchEvent(new WindowEvent(AdvancedPDFDialog.this, WindowEvent.WINDOW_CLOSING));
		}
	}

	private class UndoAction extends AbstractSignerAction
	{

		private static final long serialVersionUID = 1L;

		protected UndoAction(Component parent)
		{
			super("dialog.pdf.button.undo", parent);
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Undo drops every temporary field at once, not only the last one, and rebuilds the
			// table from the existing signable fields.
			SwingUtilities.invokeLater(() ->
			{
				signatureFieldListModel.setRowCount(0);

				for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap
				        .entrySet().iterator(); iterator.hasNext();)
				{
					Map.Entry<SignatureField, Integer> next = iterator.next();
					signatureFieldListModel.addRow(new Object[]
					{ Boolean.FALSE, next.getKey().getFieldName(), next.getValue() });
				}

				pdfImagePanel.setTempSignatureFields(new ArrayList<>());

				pdfImagePanel.setSelectedSignatureField(null);

				pdfImagePanel.invalidate();
				pdfImagePanel.repaint();

				undoButton.setEnabled(false);
				assumeButton.setEnabled(false);

				invalidate();
				repaint();
			});
		}
	}

	// On Enter, a typed number from 1 to numberOfPages opens that page; anything else restores the
	// page text. With 3 pages, "2" sets selectedPageGUI 2 and selectedPage 1, while "7" or "x"
	// brings back the old "current splitter total" text.
	private void handleKeyPressedEvent(KeyEvent e)
	{

		SwingUtilities.invokeLater(() ->
		{
			if (e.getKeyCode() != KeyEvent.VK_ENTER)
			{
				return;
			}

			// The loop checks the text character by character; a valid number returns at the first
			// character, and an empty text skips the loop, doing nothing.
			for (int i = 0; i < numberOfPagesTextField.getText().length(); i++)
			{

				final String text = numberOfPagesTextField.getText();

				try
				{
					// A text that is not an integer makes parseInt throw, and the catch below
					// restores the page text.
					int parseInputPage = Integer.parseInt(text);

					if (!(Character.isDigit(text.charAt(i))) || (parseInputPage < 1)
					        || (parseInputPage > numberOfPages))
					{
						numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter
						        + numberOfPages);
						numberOfPagesTextField.requestFocus();
					}
					else
					{
						selectedPageGUI = parseInputPage;
						this.selectedPage = parseInputPage - 1;
						this.createPdfPanel(selectedPage);
						numberOfPagesTextField.setText(parseInputPage + pageStringSplitter + numberOfPages);
						return;
					}
				}
				catch (Exception e2)
				{
					numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
				}
			}
		});
	}

	// Applies a new rectangle to the temporary field whose SignatureField equals the given one and
	// selects it; a field not in the temporary list is only repainted.
	public void changeSignatureFieldList(VisibleSignatureField visibleSignatureField, Rectangle rectangle)
	{
		for (VisibleSignatureField tmpSigField : pdfImagePanel.getTempSignatureFields())
		{
			if (tmpSigField.getSignatureField().equals(visibleSignatureField.getSignatureField()))
			{
				tmpSigField.changeDimension(rectangle, pdfImagePanel);

				pdfImagePanel.setSelectedSignatureField(tmpSigField);
				pdfImagePanel.invalidate();
				pdfImagePanel.repaint();

				undoButton.setEnabled(true);
				assumeButton.setEnabled(true);
				break;
			}
		}

		invalidate();
		repaint();
	}

	/**
	 * when dragging and dropping create a preview of the signature field(s)
	 */
	@Override
	public void mouseDragged(MouseEvent me)
	{
		// The preview is built only on the first drag event of a gesture, when pages are loaded
		// and the detail panel exists; later events just move it.
		if (glassPaneImage == null && pdfPages != null && !pdfPages.isEmpty() && fieldNameTextField != null)
		{
			Integer rows = (Integer) rowCount.getValue();
			Integer columns = (Integer) columnCount.getValue();

			// The single shape always previews one field; the multi shape uses the current row and
			// column spinners.
			if (me.getSource() instanceof JLabel && ((JLabel) me.getSource()).getName().equals("oneSquare"))
			{

				rows = 1;
				columns = 1;

			}

			glassPaneImage = createPreview(rows, columns);

			if (glassPaneImage != null)
			{
				glassPane.showIt(glassPaneImage, me.getLocationOnScreen());
			}
		}

		if (glassPaneImage != null)
		{
			if (glassPane.getImage() != null)
			{
				glassPane.moveIt(me.getLocationOnScreen());
			}
		}
	}

	// create preview of signature field(s)
	private BufferedImage createPreview(Integer rows, Integer columns)
	{

		BufferedImage preview = null;

		// A multi shape with one row and one column also takes this branch, giving the same image
		// as the single shape.
		if (rows == 1 && columns == 1)
		{
			preview = new BufferedImage(
			        sigFieldWidth,
			        sigFieldHeight,
			        BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = preview.createGraphics();
			g2d.setColor(PdfImagePanel.COLOR_NEW_SIGFIELDS);
			g2d.fillRect(0, 0, sigFieldWidth, sigFieldHeight);
		}
		else
		{
			int previewWidth = 0;
			for (int i = 0; i < columns; i++)
			{
				previewWidth += sigFieldWidth;
				if (i != columns - 1)
				{
					previewWidth += HORIZONTAL_SIGFIELD_PADDING;
				}
			}

			int previewHeight = 0;
			for (int i = 0; i < rows; i++)
			{
				previewHeight += sigFieldHeight;
				if (i != rows - 1)
				{
					previewHeight += VERTICAL_SIGFIELD_PADDING;
				}

			}

			preview = new BufferedImage(previewWidth, previewHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = preview.createGraphics();

			int x = 0;
			for (int i = 0; i < columns; i++)
			{
				int y = 0;
				for (int j = 0; j < rows; j++)
				{
					g2d.setColor(PdfImagePanel.COLOR_NEW_SIGFIELDS);
					g2d.fillRect(x, y, sigFieldWidth, sigFieldHeight);
					y += sigFieldHeight;
					if (j != rows - 1)
					{
						y += VERTICAL_SIGFIELD_PADDING;
					}

				}
				x += sigFieldWidth;
				if (i != columns - 1)
				{
					x += HORIZONTAL_SIGFIELD_PADDING;
				}

			}
		}

		return preview;
	}

	// Gap between neighbouring fields, shared by the preview and by the grid placed on drop, so
	// both keep the same layout.
	private static final Integer HORIZONTAL_SIGFIELD_PADDING = 5;
	private static final Integer VERTICAL_SIGFIELD_PADDING = 5;

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// OK
	}

	@SuppressWarnings("java:S3776") // Complexity is fine
	@Override
	public void mouseReleased(MouseEvent e)
	{

		// A release without a preceding drag that built a preview is ignored.
		if (glassPaneImage == null)
		{
			return;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The point is relative to the dragged label, so the code below subtracts the west
				// panel's width and adds fixed offsets to reach coordinates on the page panel.
				int mouseLocationX = e.getPoint().x;
				int mouseLocationY = e.getPoint().y;

				Integer rows = (Integer) rowCount.getValue();
				Integer columns = (Integer) columnCount.getValue();

				if (e.getSource() instanceof JLabel
				        && ((JLabel) e.getSource()).getName().equals("oneSquare"))
				{

					final int leftBorder = 5;
					final int topBorder = 130;

					// Centers the field on the cursor; with the cursor at x 400, a width of 100
					// and a west panel 250 wide, roundX is 400 - 50 - 250 + 5 = 105.
					int roundX = mouseLocationX - sigFieldWidth / 2 - westPanel.getWidth() + leftBorder;
					int roundY = mouseLocationY - sigFieldHeight / 2 + topBorder;

					if (pdfImagePanel.isOnCropBox(roundX, roundY, sigFieldWidth, sigFieldHeight))
					{
						// A new field gets a unique name, the 1-based number of the shown page and
						// the usable flag, is added to the temporary list and the table, and is
						// then selected.
						SignatureField sf = new SignatureField(roundX, roundY, sigFieldWidth, sigFieldHeight);

						sf.setFieldName(getFieldName());
						sf.setPageNo(selectedPageGUI);
						sf.setUsableForSigning(true);

						VisibleSignatureField vsf = VisibleSignatureField.createFieldFromPanel(sf, pdfImagePanel);

						pdfImagePanel.getTempSignatureFields().add(vsf);

						if (signatureFieldListModel != null)
						{
							signatureFieldListModel.addRow(new Object[]
							{ Boolean.FALSE, sf.getFieldName(), sf.getPageNo() });
						}
						else
						{
							final JPanel eastPanel = createEastPanel();
							add(eastPanel, BorderLayout.EAST);
							eastPanel.invalidate();
							eastPanel.revalidate();
							eastPanel.repaint();
						}

						undoButton.setEnabled(true);
						assumeButton.setEnabled(true);

						setFocusForSigField(vsf, pdfImagePanel);
					}
					else
					{
						Document.getInstance().displayRedundantMessages(AdvancedPDFDialog.this,
						        "pdf.error.notoncropbox", 1);
					}

				}
				else if (e.getSource() instanceof JLabel
				        && ((JLabel) e.getSource()).getName().equals("multiSquare"))
				{

					// Computes the grid's total size like createPreview, so the grid is centered
					// the same way the preview was.
					int previewWidth = 0;
					for (int i = 0; i < columns; i++)
					{
						previewWidth += sigFieldWidth;
						if (i != columns - 1)
						{
							previewWidth += HORIZONTAL_SIGFIELD_PADDING;
						}
					}

					int previewHeight = 0;
					for (int i = 0; i < rows; i++)
					{
						previewHeight += sigFieldHeight;
						if (i != rows - 1)
						{
							previewHeight += VERTICAL_SIGFIELD_PADDING;
						}

					}

					int roundX = mouseLocationX - westPanel.getWidth() + 5;
					int roundY = mouseLocationY + 50 * 5;

					// force that all objects show an error only once
					boolean showError = false;
					// The grid's top-left corner is the computed point minus half the grid size;
					// cells then advance by the field size plus the 5-pixel gap.
					int y = roundY - previewHeight / 2;
					for (int j = 0; j < rows; j++)
					{
						int x = roundX - previewWidth / 2;
						for (int i = 0; i < columns; i++)
						{
							if (pdfImagePanel.isOnCropBox(x, y, sigFieldWidth, sigFieldHeight))
							{
								SignatureField sf = new SignatureField(x, y, sigFieldWidth, sigFieldHeight);

								// Each cell is added to the temporary list before the next name is
								// made, so names in one drop count up, for example "Signature1",
								// "Signature2".
								sf.setFieldName(getFieldName());
								sf.setPageNo(selectedPageGUI);
								sf.setUsableForSigning(true);

								VisibleSignatureField vsf = VisibleSignatureField.createFieldFromPanel(sf,
								        pdfImagePanel);

								pdfImagePanel.getTempSignatureFields().add(vsf);

								if (signatureFieldListModel != null)
								{
									signatureFieldListModel.addRow(new Object[]
									{ Boolean.FALSE, sf.getFieldName(), sf.getPageNo() });
								}
								else
								{
									final JPanel eastPanel = createEastPanel();
									add(eastPanel, BorderLayout.EAST);
									eastPanel.invalidate();
									eastPanel.revalidate();
									eastPanel.repaint();
								}

								undoButton.setEnabled(true);
								assumeButton.setEnabled(true);

								setFocusForSigField(vsf, pdfImagePanel);
							}
							else if (!showError)
							{
								// not on crop box show error
								JLabel messageLabel = new JLabel(Messages
								        .getString("dialog.pdf.error.notoncropbox.message"));
								JOptionPane.showMessageDialog(null,
								        ComponentUtils.makeFocusable(messageLabel),
								        Messages.getString("dialog.pdf.error.notoncropbox.title"), JOptionPane.ERROR_MESSAGE);
								showError = true;
							}

							x += sigFieldWidth;
							if (i != columns - 1)
							{
								x += HORIZONTAL_SIGFIELD_PADDING;
							}
						}
						y += sigFieldHeight;
						if (j != rows - 1)
						{
							y += VERTICAL_SIGFIELD_PADDING;
						}

					}
				}

				pdfImagePanel.invalidate();
				pdfImagePanel.repaint();

				// Hiding the glass pane and clearing the image lets the next drag build a fresh
				// preview with the current sizes.
				glassPane.hideIt();
				glassPaneImage = null;
			}

			// Appends a counter starting at 1 to the name text and increases it until the name is
			// unused; if "Signature1" exists, "Signature2" is tried next.
			private String getFieldName()
			{
				int counter = 1;
				String fieldName = fieldNameTextField.getText() + counter;

				while (fieldNameExist(fieldName))
				{
					counter++;
					fieldName = fieldNameTextField.getText() + counter;
				}

				return fieldName;
			}

			// Names are checked against all existing fields, including ones not usable for
			// signing, and against every temporary field on every page.
			private boolean fieldNameExist(String fieldName)
			{
				for (Iterator<SignatureField> it = allSignatureFieldMap.keySet().iterator(); it.hasNext();)
				{
					SignatureField tmpSignatureField = it.next();
					if (tmpSignatureField.getFieldName().equals(fieldName))
					{
						return true;
					}
				}

				for (VisibleSignatureField tmpVisibleSignatureField : pdfImagePanel
				        .getTempSignatureFields())
				{
					SignatureField tmpSignatureField = tmpVisibleSignatureField.getSignatureField();
					if (tmpSignatureField.getFieldName().equals(fieldName))
					{
						return true;
					}
				}

				return false;
			}
		});

	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		// OK
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// OK
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// OK
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// OK
	}

	/**
	 * When the user changes the desired signature field in the signature field view
	 * list this will change the corresponding signature field in the panel and also
	 * change the page if necessary
	 */
	private void changeSelectedSignatureField()
	{
		// Clears every marker first; writing to column 0 does not change the table selection, so
		// it does not trigger this listener again.
		for (int i = 0; i < signatureFieldTable.getRowCount(); i++)
		{
			signatureFieldTable.setValueAt(Boolean.FALSE, i, 0);
		}

		int selectedRow = signatureFieldTable.getSelectionModel().getLeadSelectionIndex();
		// Runs only while the table has rows; clearing and refilling the table therefore does not
		// switch pages.
		if (signatureFieldTable.getRowCount() > 0)
		{
			signatureFieldTable.setValueAt(Boolean.TRUE, selectedRow, 0);
			assumeButton.setEnabled(true);

			// change to desired page
			int signatureFieldPage = (int) signatureFieldTable.getValueAt(selectedRow, 2);

			if (selectedPage != signatureFieldPage - 1)
			{
				// change page
				selectedPage = signatureFieldPage - 1;
				selectedPageGUI = signatureFieldPage;
				createPdfPanel(selectedPage);
				numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
			}

			// get the signature field
			for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getPageSignatureFields())
			{
				if (visibleSignatureField.getSignatureField().getFieldName()
				        .equals(signatureFieldTable.getValueAt(selectedRow, 1)))
				{
					selectedSignatureField = visibleSignatureField;
					break;
				}
			}

			for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getTempSignatureFields())
			{
				if (visibleSignatureField.getSignatureField().getFieldName()
				        .equals(signatureFieldTable.getValueAt(selectedRow, 1)))
				{
					selectedSignatureField = visibleSignatureField;
					break;
				}
			}
		}

		// something has changed - update the view
		if (selectedSignatureField != null && selectedSignatureField.getRect() != null)
		{
			pdfImagePanel.setSelectedSignatureField(selectedSignatureField);

			pdfImagePanel.revalidate();
			pdfImagePanel.repaint();

			invalidate();
			repaint();
		}
	}

	/**
	 * Closes the PDF metadata when the window is closing.
	 *
	 */
	private class CleanUpWindowListener extends WindowAdapter
	{

		/**
		 * windowClosing fires for the window's close control and for cancel and assume, which
		 * send the same event.
		 */
		@Override
		public void windowClosing(WindowEvent e)
		{
			// Null when no file was given or it could not be read; a failing close is only logged,
			// and the frame is still hidden.
			if (pdfMetaData != null)
			{
				try
				{
					pdfMetaData.close();
				}
				catch (IOException ex)
				{
					LOG.error("", ex);
				}
			}

		}
	}

	// Returns the map itself, not a copy; it is empty when no pages were read.
	public HashMap<SignatureField, Integer> getSignableSignatureFieldMap()
	{
		return signableSignatureFieldMap;
	}
}
