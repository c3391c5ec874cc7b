/*
 * Opens AdvancedPDFDialog on a three-page PDF that TestPdf writes into a fresh temp folder. The
 * tests check page navigation, selecting fields, and placing, moving, resizing and deleting new
 * fields, along with what assume, cancel, help and closing the window do. Every step runs on the
 * event thread through edt. Components are found by walking the content pane by type, tooltip,
 * name or text alignment. Modal messages are started from a queued task and closed by
 * closeMessage, which returns their title. All tests share the one SIGN process of the Document
 * singleton, so tearDown restores the config values that tests change.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.governikus.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

/**
 * Drives the dialog as a user would, through its components, on the PDF that TestPdf makes.
 */
class AdvancedPDFDialogTest
{

	/**
	 * The title of the message the dialog shows when a field would lie off the page.
	 */
	private static final String OFF_PAGE = "Außerhalb der Seite";

	@TempDir
	File dir;

	private File pdf;
	private AdvancedPDFDialog dialog;

	@AfterEach
	void tearDown() throws Exception
	{
		edt(() -> dialog.dispose());
		// The SIGN process and its SignConfig last as long as the Document singleton, so a value
		// set by one test would reach the next; these are SignConfig's defaults.
		config().setPdfSignatureExtentionPage(1);
		config().setPdfSignatureExtentionVisualWidth(12);
		config().setSelectedSignatureField(null);
		// Only the help test sets this property.
		System.clearProperty("signer.helppath");
	}

	@Test
	void opensTheFirstPageWithTheSignableFields() throws Exception
	{
		open(true);
		assertTrue(dialog.getTitle().endsWith("vertrag.pdf"));
		assertEquals("1 von 3", pageField().getText());
		assertEquals(List.of("Leer1"), pageFields());
		// The table lists only fields that can still be signed, so page 2's signed field is
		// absent.
		assertEquals(List.of("Leer1:1", "Leer3:3"), rows());
		// The configured width of 12 shows as 120, ten times the config value.
		assertEquals(120, spinner(0).getValue());
	}

	@Test
	void opensTheLastPageAndTheFieldSizeFromSignConfig() throws Exception
	{
		// In the config, -1 stands for the last page.
		config().setPdfSignatureExtentionPage(-1);
		config().setPdfSignatureExtentionVisualWidth(5.5f);
		open(true);
		assertEquals("3 von 3", pageField().getText());
		assertEquals(List.of("Leer3"), pageFields());
		assertEquals(55, spinner(0).getValue());
	}

	@Test
	void opensAFileThatIsNoPdfWithAnEmptyTable() throws Exception
	{
		pdf = new File(dir, "kaputt.pdf");
		Files.writeString(pdf.toPath(), "kein pdf");
		// Bytes that are no PDF still leave the dialog open, just without fields.
		edt(() -> dialog = new AdvancedPDFDialog(ProcessName.SIGN, pdf));
		assertTrue(dialog.isVisible());
		assertTrue(rows().isEmpty());
	}

	@Test
	void choosesAFieldWithoutAProcess() throws Exception
	{
		pdf = TestPdf.create(new File(dir, "vertrag.pdf"), true);
		edt(() -> dialog = new AdvancedPDFDialog(null, pdf));
		assertEquals("1 von 3", pageField().getText());
		// The point 130,545 lies inside Leer1 on the first page's panel.
		mouse(MouseEvent.MOUSE_PRESSED, 130, 545);
		click("dialog.pdf.button.assume");
		assertFalse(dialog.isVisible());
	}

	@Test
	void givesTheCallerTheSignableFieldsWithTheirPages() throws Exception
	{
		open(true);
		Map<String, Integer> fields = new HashMap<>();
		// Fields are collected by name, so the check does not depend on the map's key objects.
		dialog.getSignableSignatureFieldMap().forEach((field, page) -> fields.put(field.getFieldName(), page));
		assertEquals(Map.of("Leer1", 1, "Leer3", 3), fields);
	}

	@Test
	void navigatesWithTheButtonsAndTheTypedPage() throws Exception
	{
		open(true);
		click("dialog.pdf.button.navigate.right");
		assertEquals("2 von 3", pageField().getText());
		assertEquals(List.of("Signiert"), pageFields());
		click("dialog.pdf.button.navigate.end");
		assertEquals(List.of("Leer3"), pageFields());
		click("dialog.pdf.button.navigate.left");
		assertEquals("2 von 3", pageField().getText());
		click("dialog.pdf.button.navigate.beginning");
		assertEquals(List.of("Leer1"), pageFields());
		// A typed page number takes effect once Enter is pressed.
		typePage("3");
		assertEquals("3 von 3", pageField().getText());
		assertEquals(List.of("Leer3"), pageFields());
	}

	@Test
	void keepsThePageForTypedTextThatIsNoPage() throws Exception
	{
		open(true);
		// Text that is no number, a page past the count, and page 0 all leave page 1 open.
		typePage("eins");
		assertEquals("1 von 3", pageField().getText());
		typePage("4");
		typePage("0");
		assertEquals(List.of("Leer1"), pageFields());
		// a field placed now still belongs to page 1
		drop("oneSquare", 200, 300);
		assertEquals(List.of("Leer1:1", "Leer3:3", "Signatur1:1"), rows());
	}

	@Test
	void placesOneFieldWithTheNextFreeName() throws Exception
	{
		open(true);
		// Each drop takes the lowest unused Signatur number and becomes the marked field.
		drop("oneSquare", 200, 300);
		drop("oneSquare", 200, 450);
		assertEquals(List.of("Leer1:1", "Leer3:3", "Signatur1:1", "Signatur2:1"), rows());
		assertEquals(List.of("Signatur2"), marked());
		assertTrue(button("dialog.pdf.button.undo").isEnabled());
		assertTrue(button("dialog.pdf.button.assume").isEnabled());

		VisibleSignatureField field = page().getTempSignatureFields().get(0);
		// In pixels the field is 260 × 65 at (70,268). Dividing by SCALE gives 260 / 0.7638889 ≈
		// 340.4 points, within the 0.5 tolerance of 120 mm.
		assertEquals(new Rectangle(70, 268, 260, 65), field.getRect());
		// 120 mm wide, in points from the lower left corner of the A4 page
		assertEquals(340.2f, field.getSignatureField().getWidth(), 0.5f);
		assertEquals(91.6f, field.getSignatureField().getX(), 0.1f);
		assertEquals(406f, field.getSignatureField().getY(), 0.1f);
	}

	@Test
	void refusesAFieldDroppedOffThePage() throws Exception
	{
		open(true);
		// A drop at 440 puts part of the field past the image, so it is refused with a message.
		// dropping is used instead of drop because the modal message would block edt until closed.
		assertEquals(OFF_PAGE, closeMessage(dropping("oneSquare", 440, 300)));
		assertEquals(List.of("Leer1:1", "Leer3:3"), rows());
		assertTrue(page().getTempSignatureFields().isEmpty());
	}

	@Test
	void placesAGridAndSkipsTheCellsOffThePage() throws Exception
	{
		open(true);
		// At 50 mm wide, the grid shape dropped at 200,300 adds four fields.
		edt(() -> spinner(0).setValue(50));
		drop("multiSquare", 200, 300);
		assertEquals(4, page().getTempSignatureFields().size());
		// Near the right edge only some cells fit: the rest are reported, and two more fields are
		// still added.
		assertEquals(OFF_PAGE, closeMessage(dropping("multiSquare", 420, 300)));
		assertEquals(6, page().getTempSignatureFields().size());
		assertTrue(rows().contains("Signatur6:1"));
	}

	@Test
	void selectsAFieldOnThePageOrFromTheTable() throws Exception
	{
		open(true);
		mouse(MouseEvent.MOUSE_PRESSED, 130, 545);
		assertEquals(List.of("Leer1"), marked());
		assertTrue(button("dialog.pdf.button.assume").isEnabled());

		edt(() ->
		{
			// Table order is not fixed, so the Leer3 row is looked up by name.
			int row = "Leer3".equals(table().getValueAt(0, 1)) ? 0 : 1;
			table().setRowSelectionInterval(row, row);
		});
		// Choosing a row that belongs to another page switches the view to that page.
		assertEquals("3 von 3", pageField().getText());
		assertEquals(List.of("Leer3"), marked());
		assertEquals("Leer3", page().getSelectedSignatureField().getSignatureField().getFieldName());
	}

	@Test
	void selectsTheOnlyRowOfTheTable() throws Exception
	{
		open(false);
		drop("oneSquare", 200, 300);
		// A press outside every field clears the selection, which disables assume.
		mouse(MouseEvent.MOUSE_PRESSED, 400, 600);
		assertFalse(button("dialog.pdf.button.assume").isEnabled());
		edt(() ->
		{
			// The selection is cleared first so that selecting row 0 is a real change, since a
			// selection model reports only changes.
			table().clearSelection();
			table().setRowSelectionInterval(0, 0);
		});
		assertEquals(List.of("Signatur1"), marked());
		assertTrue(button("dialog.pdf.button.assume").isEnabled());
	}

	@Test
	void resizesTheSelectedNewField() throws Exception
	{
		open(true);
		drop("oneSquare", 200, 300);
		VisibleSignatureField field = page().getTempSignatureFields().get(0);
		SignatureField signatureField = field.getSignatureField();
		float top = signatureField.getY() + signatureField.getHeight();

		// Spinner values are in mm: 100 mm ≈ 283.5 points, × SCALE ≈ 217 pixels; 40 mm ≈ 113.4
		// points ≈ 87 pixels.
		edt(() -> spinner(0).setValue(100));
		edt(() -> spinner(1).setValue(40));
		assertEquals(new Rectangle(70, 268, 217, 87), field.getRect());
		assertEquals(283.5f, signatureField.getWidth(), 1f);
		assertEquals(113.4f, signatureField.getHeight(), 1f);
		// The top edge stays in place on the page; the field grows downward, so its PDF y drops as
		// its height rises.
		assertEquals(top, signatureField.getY() + signatureField.getHeight(), 0.01f);

		// At 300 mm the field no longer fits and is refused with the off-page message.
		assertEquals(OFF_PAGE, closeMessage(() -> spinner(0).setValue(300)));
	}

	@Test
	void movesANewFieldByDragging() throws Exception
	{
		open(true);
		drop("oneSquare", 200, 300);
		VisibleSignatureField field = page().getTempSignatureFields().get(0);
		float x = field.getSignatureField().getX();
		float y = field.getSignatureField().getY();

		// Pressing inside the field and dragging by (30,40) moves it from (70,268) to (100,308).
		// Its PDF x grows by 30 / SCALE and its y falls by 40 / SCALE, because PDF y runs upward.
		drag(100, 300, 130, 340);
		assertEquals(new Point(100, 308), field.getRect().getLocation());
		assertEquals(x + 30 / PdfImagePanel.SCALE, field.getSignatureField().getX(), 0.01f);
		assertEquals(y - 40 / PdfImagePanel.SCALE, field.getSignatureField().getY(), 0.01f);

		// a field dragged off the page stays where it was
		drag(110, 320, 510, 320);
		assertEquals(new Point(100, 308), field.getRect().getLocation());
	}

	@Test
	void deletesTheSelectedNewFieldWithTheDeleteKey() throws Exception
	{
		open(true);
		drop("oneSquare", 200, 300);
		drop("oneSquare", 200, 450);
		// Delete removes the selected new field, the last placed Signatur2; with no selection
		// left, assume is disabled.
		edt(() -> table().dispatchEvent(new KeyEvent(table(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
		        KeyEvent.CHAR_UNDEFINED)));
		assertEquals(List.of("Leer1:1", "Leer3:3", "Signatur1:1"), rows());
		assertEquals(1, page().getTempSignatureFields().size());
		assertTrue(button("dialog.pdf.button.undo").isEnabled());
		assertFalse(button("dialog.pdf.button.assume").isEnabled());
	}

	@Test
	void undoRemovesAllNewFields() throws Exception
	{
		open(true);
		drop("oneSquare", 200, 300);
		drop("oneSquare", 200, 450);
		// Undo removes every new field at once, not only the last.
		click("dialog.pdf.button.undo");
		assertEquals(List.of("Leer1:1", "Leer3:3"), rows());
		assertTrue(page().getTempSignatureFields().isEmpty());
		assertFalse(button("dialog.pdf.button.undo").isEnabled());
		assertFalse(button("dialog.pdf.button.assume").isEnabled());
	}

	@Test
	void assumeWritesTheNewFieldsAndStoresTheSelectedOne() throws Exception
	{
		open(true);
		drop("oneSquare", 200, 300);
		click("dialog.pdf.button.assume");
		assertFalse(dialog.isVisible());
		assertEquals("Signatur1", config().getSelectedSignatureField().getFieldName());
		// The saved file is read back with PDFBox: the widget sits where the panel showed it, and
		// page 1 now holds two annotations.
		try (PDDocument document = Loader.loadPDF(pdf))
		{
			PDRectangle rectangle = document.getDocumentCatalog().getAcroForm().getField("Signatur1").getWidgets()
			        .get(0).getRectangle();
			assertEquals(91.6f, rectangle.getLowerLeftX(), 0.1f);
			assertEquals(406f, rectangle.getLowerLeftY(), 0.1f);
			assertEquals(340.4f, rectangle.getWidth(), 0.1f);
			assertEquals(2, document.getPage(0).getAnnotations().size());
		}
	}

	@Test
	void assumeWithoutSelectionReloadsTheFieldsFromTheDocument() throws Exception
	{
		open(true);
		// Remembered so the test can check that reloading leaves page 1's size as it was.
		int firstPageWidth = page().getPreferredSize().width;
		click("dialog.pdf.button.navigate.right");
		drop("oneSquare", 150, 200);
		// The point 300,420 on page 2 hits no field, so the selection is cleared.
		mouse(MouseEvent.MOUSE_PRESSED, 300, 420);
		// The action is called directly because the button is disabled without a selection, and
		// doClick on a disabled button does nothing.
		assertEquals("Fehler", closeMessage(() -> button("dialog.pdf.button.assume").getAction().actionPerformed(null)));
		assertTrue(dialog.isVisible());
		// After the error, the new field appears as an ordinary field of page 2 and no new fields
		// remain.
		assertEquals(List.of("Leer1:1", "Leer3:3", "Signatur1:2"), rows());
		assertTrue(page().getTempSignatureFields().isEmpty());
		click("dialog.pdf.button.navigate.beginning");
		assertEquals(firstPageWidth, page().getPreferredSize().width);
	}

	@Test
	void assumeReportsAFileThatCannotBeStored() throws Exception
	{
		open(true);
		byte[] before = Files.readAllBytes(pdf.toPath());
		drop("oneSquare", 200, 300);
		String tempFolder = System.getProperty("java.io.tmpdir");
		// A temp folder that does not exist makes saving fail with the message checked below.
		System.setProperty("java.io.tmpdir", new File(dir, "fehlt").getPath());
		try
		{
			assertEquals("Speichern fehlgeschlagen", closeMessage(() -> button("dialog.pdf.button.assume")
			        .doClick()));
		}
		finally
		{
			// Restored in finally so later tests get the real temp folder even if the assertion
			// fails.
			System.setProperty("java.io.tmpdir", tempFolder);
		}
		// A failed save leaves the file as it was.
		assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
	}

	@Test
	void cancelHidesTheWindowAndLeavesTheFile() throws Exception
	{
		open(true);
		byte[] before = Files.readAllBytes(pdf.toPath());
		drop("oneSquare", 200, 300);
		click("dialog.pdf.button.cancel");
		assertFalse(dialog.isVisible());
		assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
		assertNull(config().getSelectedSignatureField());
	}

	@Test
	void helpButtonOpensTheHelpPage() throws Exception
	{
		// A relative folder, resolved against the working directory; the help action appends its
		// help id to it.
		System.setProperty("signer.helppath", "help");
		open(true);
		// dialog.pdf.button is the help button's key.
		click("dialog.pdf.button");
		JDialog help = showingDialog();
		JEditorPane pane = all(help.getContentPane(), JEditorPane.class).get(0);
		String text = "";
		// JEditorPane may load the page after setPage returns, so the text is polled up to 100
		// times, 50 ms apart.
		for (int i = 0; i < 100 && !text.contains("Signaturfeld wählen"); i++)
		{
			Thread.sleep(50);
			text = pane.getDocument().getText(0, pane.getDocument().getLength());
		}
		// The window is closed before the assertion, so a failure leaves no window open for later
		// tests.
		edt(help::dispose);
		assertTrue(text.contains("Signaturfeld wählen"));
	}

	@Test
	void closingTheWindowClosesTheDocument() throws Exception
	{
		open(true);
		drop("oneSquare", 200, 300);
		// The same event the title bar's close button sends.
		edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertFalse(dialog.isVisible());
		// a closed document can no longer be saved
		assertEquals("Speichern fehlgeschlagen", closeMessage(() -> button("dialog.pdf.button.assume").getAction()
		        .actionPerformed(null)));
	}

	private static SignConfig config()
	{
		return (SignConfig) Document.getInstance().getProcessFactory().getProcess(ProcessName.SIGN).getConfig();
	}

	private void open(boolean withFields) throws Exception
	{
		pdf = TestPdf.create(new File(dir, "vertrag.pdf"), withFields);
		edt(() -> dialog = new AdvancedPDFDialog(ProcessName.SIGN, pdf));
	}

	// Runs on the event thread, then lets what it queued there run too.
	private static void edt(Runnable runnable) throws Exception
	{
		// The first call runs the task. Each empty call waits until everything queued before it
		// has run, and the second also covers what the first round queued in turn.
		SwingUtilities.invokeAndWait(runnable);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
	}

	// Runs the action, closes the modal message it shows and returns the message's title.
	private static String closeMessage(Runnable action) throws Exception
	{
		// invokeLater is used, not invokeAndWait: the modal message blocks the action until it is
		// closed, so waiting here would never return.
		SwingUtilities.invokeLater(action);
		JDialog message = showingDialog();
		edt(message::dispose);
		// The title stays readable after dispose.
		return message.getTitle();
	}

	private static JDialog showingDialog() throws InterruptedException
	{
		// Polls for about 5 seconds, 100 rounds 50 ms apart, and returns the first showing
		// JDialog.
		for (int i = 0; i < 100; i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing())
				{
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	private static <T> List<T> all(Component component, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// The search is depth-first with the component itself first, so get(0) is the first match
		// in layout order.
		if (type.isInstance(component))
		{
			found.add(type.cast(component));
		}
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	private <T> List<T> all(Class<T> type)
	{
		return all(dialog.getContentPane(), type);
	}

	private PdfImagePanel page()
	{
		// The first panel found, which the tests treat as the page now shown.
		return all(PdfImagePanel.class).get(0);
	}

	private List<String> pageFields()
	{
		List<String> names = new ArrayList<>();
		all(PdfImagePanel.class).forEach(panel -> panel.getPageSignatureFields().forEach(field -> names.add(field
		        .getSignatureField().getFieldName())));
		return names;
	}

	private JTable table()
	{
		return all(JTable.class).get(0);
	}

	// The table's rows as name:page, sorted.
	private List<String> rows()
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table().getRowCount(); i++)
		{
			rows.add(table().getValueAt(i, 1) + ":" + table().getValueAt(i, 2));
		}
		// Sorted so the tests don't depend on row order; for example, Leer1:1 comes before Leer3:3
		// and Signatur1:1.
		rows.sort(null);
		return rows;
	}

	private List<String> marked()
	{
		List<String> names = new ArrayList<>();
		for (int i = 0; i < table().getRowCount(); i++)
		{
			// Column 0 holds the selection mark.
			if (Boolean.TRUE.equals(table().getValueAt(i, 0)))
			{
				names.add((String) table().getValueAt(i, 1));
			}
		}
		return names;
	}

	private JSpinner spinner(int index)
	{
		return all(JSpinner.class).get(index);
	}

	private JTextField pageField()
	{
		// The page field is told apart from the other text fields, the spinners' editors among
		// them, by its centred text.
		return all(JTextField.class).stream().filter(field -> field.getHorizontalAlignment() == SwingConstants.CENTER)
		        .findFirst().orElseThrow();
	}

	private IconButton button(String key)
	{
		// Matches the tooltip, which AbstractSignerAction sets to the key's message text; buttons
		// without an action are skipped.
		return all(IconButton.class).stream().filter(button -> button.getAction() != null && Messages.getString(key)
		        .equals(button.getAction().getValue(Action.SHORT_DESCRIPTION))).findFirst().orElseThrow();
	}

	private void click(String key) throws Exception
	{
		edt(() -> button(key).doClick());
	}

	private void typePage(String text) throws Exception
	{
		JTextField field = pageField();
		edt(() ->
		{
			field.setText(text);
			// Enter is sent as a key press after the text is set.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	private void drop(String shape, int pageX, int pageY) throws Exception
	{
		edt(dropping(shape, pageX, pageY));
	}

	// Drags the shape from the west panel and drops it centred on the page point; the dialog turns
	// the point on the shape into a page point by fixed offsets.
	private Runnable dropping(String shape, int pageX, int pageY)
	{
		JLabel label = all(JLabel.class).stream().filter(l -> shape.equals(l.getName())).findFirst().orElseThrow();
		int x = pageX + dialog.getContentPane().getComponent(0).getWidth() - 5;
		int y = "oneSquare".equals(shape) ? pageY - 130 : pageY - 250;
		// Returned without running, so a caller can run it through closeMessage when the drop
		// shows a modal message.
		return () ->
		{
			// A drag, then a release, on the label itself, with coordinates in the label's space.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y,
			        0, false));
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false,
			        MouseEvent.BUTTON1));
		};
	}

	private void mouse(int id, int x, int y) throws Exception
	{
		PdfImagePanel panel = page();
		// Button 1 is held, as in a real press or drag.
		edt(() -> panel.dispatchEvent(new MouseEvent(panel, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
		        MouseEvent.BUTTON1)));
	}

	private void drag(int fromX, int fromY, int toX, int toY) throws Exception
	{
		// Press, drag and release each go through edt, so each is handled before the next.
		mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY);
		mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
		mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
	}
}
