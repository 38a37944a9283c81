/*
 * These tests drive the Rediger add commands in the running program and then check the model and
 * the saved data. startProgram launches the program once for the class. It also registers a
 * category "Ferie" with number 7 as the options' list of categories to add, and keeps it in ferie,
 * which every new element is expected to carry. Both tests share that one program and model, so
 * each counts elements relative to a value read at its start. element, aabenTilfoejFilMapper and
 * vaelg wrap model lookups and dialog filling on the event thread, and linje searches the saved
 * lines.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Mappe;
import filetool.en.Model;
import filetool.en.Opsaetning;

import filetool.ui.FileToolOperation;
import filetool.util.ui.PathFilterJComponent;

import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rediger > Tilføj fil..., Tilføj en mappe... and Tilføj fil/mapper... */
public class TilfoejTest
{
	/**
	 * A class rule, so the folder lasts as long as the program started once in startProgram.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Tests check it with contains, so new elements must hold a category equal to this one.
	 */
	private static Kategori ferie;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.start(new File(temp.getRoot(), "ft"));
		// A category chosen under Options as "Tilføj kategorier"
		ferie = TestProgram.onEdt(() -> {
			// The number 7 is what the saved lines are later expected to end with, as ",7".
			Kategori k = new Kategori("Ferie", 7);
			KategoriTrae.getAlleKategorier().add(k);
			KategoriList list = new KategoriList(Opsaetning.hent());
			list.add(k);
			// The list built for the current Opsaetning is stored back through the setter; both
			// tests expect its category on each element they add.
			Opsaetning.hent().setTilfoejVedTilfoejKategorier(list);
			return k;
		});
	}

	private static FileToolElement element(String filnavn)
	{
		// Returns null when no element has that name, which the tests use to assert that something
		// was not added or was undone.
		return TestProgram.onEdt(() -> Model.getModel().findFilnavn(filnavn));
	}

	@Test
	public void tilfoejFilOgMappeAddsOneElementEachWithTheOptionsCategoriesAndUndoRemovesIt() throws Exception
	{
		File a = TestProgram.write("pics/a.jpg", "a");
		TestProgram.write("pics/b.jpg", "b");
		TestProgram.write("pics/c.jpg", "c");
		TestProgram.write("pics/sub/d.jpg", "d");
		// Read first, since the model may already hold elements from the other test.
		int before = TestProgram.antalElementer();

		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(a);
		assertEquals(before + 1, TestProgram.antalElementer());
		FileToolElement fil = element(a.getPath());
		assertEquals(FileToolElement.ElementType.TYPE_FIL, fil.getType());
		assertTrue(fil.getKategorierCloned().contains(ferie));

		// The same file again is refused, also when its name differs only in case
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(a);
		assertEquals(before + 1, TestProgram.antalElementer());
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		// A.JPG differs from a.jpg only in case: the typed name is still remembered as the last
		// added name, but the count below stays the same.
		TestProgram.chooseFile(new File(a.getParentFile(), "A.JPG"));
		assertEquals(new File(a.getParentFile(), "A.JPG").getPath(), Opsaetning.hent().getSidsteTilfoejetFilnavn());
		assertEquals(before + 1, TestProgram.antalElementer());

		File pics = a.getParentFile();
		TestProgram.menu("Rediger", "Tilf\u00F8j en mappe...");
		TestProgram.chooseFile(pics);
		assertEquals(before + 2, TestProgram.antalElementer());
		// Folders are looked up by their path with a trailing separator, e.g. ".../pics" plus
		// File.separator.
		assertEquals(FileToolElement.ElementType.TYPE_MAPPE, element(pics.getPath() + File.separator).getType());

		// Undo removes the folder again, and the file stays
		JMenuItem undo = TestProgram.onEdt(() -> TestProgram.findMenuItem(TestProgram.frame().getJMenuBar(), "Rediger", "Undo"));
		// Undo is only chosen once its menu item reports enabled, so the click is not lost on a
		// disabled item.
		TestProgram.waitFor("Undo enabled", () -> TestProgram.onEdt(() -> undo.isEnabled()));
		TestProgram.menu("Rediger", "Undo");
		assertEquals(before + 1, TestProgram.antalElementer());
		// After undo the folder lookup gives null, while the count above shows that the file
		// stayed.
		assertEquals(null, element(pics.getPath() + File.separator));

		TestProgram.menu("Rediger", "Tilf\u00F8j en mappe...");
		TestProgram.chooseFile(pics);
		assertEquals(before + 2, TestProgram.antalElementer());
		// The folder is added again so that its categories and counts can be checked and saved.
		Mappe mappe = (Mappe) element(pics.getPath() + File.separator);
		assertTrue(mappe.getKategorierCloned().contains(ferie));
		// Reading the counts (as the list's count columns do) queues the background update
		TestProgram.waitFor("the folder's counts", () -> mappe.getAntalFiler() == 3 && mappe.getAntalUnderbiblioteker() == 1);

		TestProgram.menu("Fil", "Save");
		List<String> data = TestProgram.lines(TestProgram.file("d.txt"));
		// A file line starts with "F," and the folder's with "M,1,3,", the same 1 sub-folder and 3
		// files the wait above checked; ",7" at the end is Ferie's number.
		assertTrue(data.toString(), linje(data, "F,", a.getPath()).endsWith(",7"));
		assertTrue(data.toString(), linje(data, "M,1,3,", pics.getPath() + File.separator).endsWith(",7"));
	}

	/** The data line of the type with the file name, or "" when there is none. */
	private static String linje(List<String> data, String start, String filnavn)
	{
		// Matching the quoted name between commas keeps a longer path that only contains the name
		// from matching. The "" result makes the endsWith assertion fail and print the data,
		// rather than throw.
		for (String l : data)
			if (l.startsWith(start) && l.contains(",\"" + filnavn + "\","))
				return l;
		return "";
	}

	@Test
	public void tilfoejFilMapperAddsFilesAndFoldersWithTheDialogsChoicesAndRemembersThem() throws Exception
	{
		File x1 = TestProgram.write("many/x1.jpg", "1");
		File x2 = TestProgram.write("many/x2.jpg", "2");
		File x3 = TestProgram.write("many/x3.jpg", "3");
		File x4 = TestProgram.write("many/sub/x4.jpg", "4");
		File x5 = TestProgram.write("many/skip/x5.jpg", "5");
		// The folder path without a trailing separator, as typed into the dialog's Fra field.
		String many = x1.getParent();

		// Filer from the folder alone: its 3 files
		JDialog d1 = aabenTilfoejFilMapper();
		// Type 0 (Filer), no sub-folders, ref level 0, sted index 0, no comment.
		vaelg(d1, 0, many, false, 0, 0, "");
		TestProgram.click(d1, "OK");
		// The add runs as an operation; the wait ends when none is left and the last file is in
		// the model.
		TestProgram.waitFor("the operation", () -> FileToolOperation.getNumberOfOperations() == 0 && element(x3.getPath()) != null);
		for (File f : new File[] { x1, x2, x3 })
			assertEquals(FileToolElement.ElementType.TYPE_FIL, element(f.getPath()).getType());
		assertEquals(null, element(x4.getPath()));
		// With Filer and no sub-folders, neither the file in sub/ nor the folder itself is added.
		assertEquals(null, element(many + File.separator));

		// Filer/Mapper with sub-folders, excluding skip/, with ref level, sted and comment
		JDialog d = aabenTilfoejFilMapper();
		// Type 2 (Filer/Mapper), with sub-folders, ref level 2, sted index 1, comment "kommentar".
		vaelg(d, 2, many, true, 2, 1, "kommentar");
		PathFilterJComponent fra = TestProgram.onEdt(() -> TestProgram.find(d, PathFilterJComponent.class));
		// The second button inside the path filter component; its parent panel is searched for the
		// "..." button that opens the exclusion list.
		TestProgram.click(TestProgram.onEdt(() -> (JPanel) TestProgram.findAll(fra, JButton.class).get(1).getParent()), "...");
		JDialog ekskluder = TestProgram.dialog("V\u00e6lg ekskluder mapper");
		TestProgram.click(ekskluder, "Opret");
		JDialog mappeValg = TestProgram.dialog("V\u00e6lg en mappe");
		MyJTextField felt = TestProgram.onEdt(() -> TestProgram.find(mappeValg, MyJTextField.class));
		TestProgram.runOnEdt(() -> {
			felt.setText(x5.getParent() + File.separator);
			// Enter is dispatched as a key event after the text is set, before OK is clicked.
			felt.dispatchEvent(new KeyEvent(felt, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		TestProgram.click(mappeValg, "OK");
		TestProgram.click(ekskluder, "OK");
		TestProgram.click(d, "OK");
		TestProgram.waitFor("the operation", () -> FileToolOperation.getNumberOfOperations() == 0 && element(x4.getPath()) != null);
		assertEquals(null, element(x5.getPath()));
		// Both skip/ and its file are left out because of the exclusion.
		assertEquals(null, element(x5.getParent() + File.separator));
		FileToolElement fil = element(x4.getPath());
		// Ref level 2 comes from the dialog; sted index 1 shows up as 'A'.
		assertEquals(2, fil.getRefLevel());
		assertEquals('A', fil.getSted());
		assertEquals("kommentar", fil.getKommentar());
		assertTrue(fil.getKategorierCloned().contains(ferie));
		FileToolElement sub = element(x4.getParent() + File.separator);
		assertEquals(FileToolElement.ElementType.TYPE_MAPPE, sub.getType());
		assertEquals('A', sub.getSted());
		assertEquals("kommentar", sub.getKommentar());
		// Files already added are refused, so they keep their first values
		assertEquals(0, element(x1.getPath()).getRefLevel());

		// The dialog opens again with the choices made
		JDialog dd = aabenTilfoejFilMapper();
		// The first combo found is the Tilføj type, reopened at index 2.
		assertEquals(2, (int) TestProgram.onEdt(() -> TestProgram.find(dd, MyJComboBox.class).getSelectedIndex()));
		assertEquals(many, TestProgram.onEdt(() -> TestProgram.find(dd, PathFilterJComponent.class).getPath()));
		assertTrue(TestProgram.onEdt(() -> TestProgram.find(dd, JCheckBox.class).isSelected()));
		assertEquals(2L, (long) TestProgram.onEdt(() -> TestProgram.find(dd, NumberFieldJComponent.class).getNumber()));
		// Cancel, so reopening the dialog adds nothing.
		TestProgram.click(dd, "Cancel");
	}

	private static JDialog aabenTilfoejFilMapper()
	{
		TestProgram.menu("Rediger", "Tilf\u00F8j fil/mapper...");
		return TestProgram.dialog("Tilf\u00F8j filer/mappper");
	}

	/** Fills in the dialog: Tilføj (0 Filer, 1 Mapper, 2 Filer/Mapper), Fra, sub-folders, ref level, sted index, comment. */
	private static void vaelg(JDialog d, int type, String fra, boolean underMapper, int refLevel, int sted, String kommentar)
	{
		// All fields are set in one run on the event thread; combo 0 is the type and combo 1 the
		// sted.
		TestProgram.runOnEdt(() -> {
			List<MyJComboBox> combos = TestProgram.findAll(d, MyJComboBox.class);
			combos.get(0).setSelectedIndex(type);
			combos.get(1).setSelectedIndex(sted);
			// The path goes into the text field inside the path filter component.
			TestProgram.find(TestProgram.find(d, PathFilterJComponent.class), JTextField.class).setText(fra);
			TestProgram.find(d, JCheckBox.class).setSelected(underMapper);
			TestProgram.find(d, NumberFieldJComponent.class).setNumber(refLevel);
			TestProgram.find(d, JTextArea.class).setText(kommentar);
		});
	}
}
