package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;
import filetool.en.Filter;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.WebPage;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The four Import and the four Export items of the Fil menu. */
public class DatafilImportExportTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static final String HEADER_40 = "40,1,0,0,1,2,3,4,5,6,7,8,9,10,11,12,13,true,true,true,true,true,true,true,true,true,true,true,true,true,true,0,false,10,\"\",\"\",0";

	/** The category given to an element that is imported again ("Er allerede importeret"). */
	private static Kategori importeret;

	/** A category that the imported elements carry. */
	private static Kategori ferie;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.start(new File(temp.getRoot(), "ft"));
		// Categories and the option "Er allerede importeret kategorier" as a user sets them up.
		TestProgram.runOnEdt(() -> {
			importeret = new Kategori();
			importeret.setNavn("Importeret");
			KategoriTrae.getAlleKategorier().add(importeret);
			ferie = new Kategori();
			ferie.setNavn("Ferie");
			KategoriTrae.getAlleKategorier().add(ferie);
			KategoriList liste = new KategoriList("test");
			liste.add(importeret);
			Opsaetning.hent().setErAlleredeImporteretKategorier(liste);
		});
	}

	private static String fLinje(File f, boolean selected, Kategori... kategorier)
	{
		StringBuilder sb = new StringBuilder("F,1,-3,-1,-1,-1,-1,0,0,0,0,0,0,false,\"" + f.getPath() + "\"," + selected + ",-1,-1,\" \",\"\"");
		for (Kategori k : kategorier)
			sb.append(",").append(k.getID());
		return sb.toString();
	}

	@Test
	public void importVariants() throws Exception
	{
		TestProgram.newModel();
		File a = TestProgram.write("pics/a.jpg", "a");
		File b = TestProgram.write("pics/b.jpg", "b");
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(a);
		TestProgram.waitFor("a", () -> TestProgram.antalElementer() == 1);

		// Import...: comment and operation lines are skipped; a again only gets the "imported" category.
		File data = TestProgram.write("import.txt", HEADER_40.replaceFirst("40,1,0,", "40,1,1,").replaceFirst(",0$", ",1") + "\nen kommentar\nc,true\n"
				+ fLinje(a, false) + "\n" + fLinje(b, false, ferie) + "\n");
		importer("Import...", data);
		TestProgram.waitFor("b", () -> TestProgram.antalElementer() == 2);
		assertEquals(Arrays.asList(importeret.getID()), kategorier(a));
		assertEquals(Arrays.asList(ferie.getID()), kategorier(b));

		// Import uden kategorier drops the categories of the lines.
		File c = TestProgram.write("pics/c.jpg", "c");
		importer("Import uden kategorier...", TestProgram.write("uden.txt", HEADER_40 + "\n" + fLinje(c, false, ferie) + "\n"));
		TestProgram.waitFor("c", () -> TestProgram.antalElementer() == 3);
		assertEquals(Arrays.asList(), kategorier(c));

		// Import fladt: one path or URL per line; URLs become web pages.
		File d = TestProgram.write("pics/d.jpg", "d");
		importer("Import fladt...", TestProgram.write("liste.txt", d.getPath() + "\n\nhttp://127.0.0.1:1/side.html\nwww.example.org/p.html\n"));
		TestProgram.waitFor("the flat list", () -> TestProgram.antalElementer() == 6);
		assertEquals("Fil", type(d.getPath()));
		List<String> urls = new ArrayList<String>();
		for (FileToolElement e : TestProgram.elements())
			if (e instanceof WebPage)
				urls.add(((WebPage) e).getFraFilnavn().toString());
		assertEquals(2, urls.size());
		assertTrue(urls.toString(), urls.contains("http://127.0.0.1:1/side.html"));

		// Import filtreret: only what the filter chosen in the dialog passes is added (a saved filter
		// that passes png files only).
		TestProgram.runOnEdt(() -> {
			Filter filter = new Filter();
			filter.setNavn("Kun png");
			filter.setEndelseWildcard("png");
			filter.setEndelseWildcardAktiv(true);
			Opsaetning.hent().getFiltre().add(filter);
		});
		File e = TestProgram.write("pics/e.png", "e");
		File f = TestProgram.write("pics/f.jpg", "f");
		File filtreret = TestProgram.write("filtreret.txt", HEADER_40 + "\n" + fLinje(e, false) + "\n" + fLinje(f, false) + "\n");
		TestProgram.settle();
		TestProgram.menu("Fil", "Import filtreret...");
		JDialog dialog = TestProgram.dialog("Filtreret import");
		TestProgram.type(dialog, 0, filtreret.getPath());
		TestProgram.runOnEdt(() -> TestProgram.find(dialog, JComboBox.class).setSelectedItem("Kun png"));
		TestProgram.click(dialog, "OK");
		TestProgram.waitFor("e.png", () -> TestProgram.antalElementer() == 7);
		assertEquals("Fil", type(e.getPath()));
		assertEquals(null, type(f.getPath()));

		// A file that is not a data file. The import waits for the message to be closed, so the
		// chooser is answered without waiting for the operations.
		TestProgram.settle();
		TestProgram.menu("Fil", "Import...");
		File tekst = TestProgram.write("tekst.txt", "hello\n");
		TestProgram.waitFor("a file chooser", () -> TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && TestProgram.find(w, JFileChooser.class) != null)
				{
					JFileChooser chooser = TestProgram.find(w, JFileChooser.class);
					chooser.setSelectedFile(tekst);
					SwingUtilities.invokeLater(() -> chooser.approveSelection());
					return true;
				}
			return false;
		}));
		String besked = TestProgram.answer("OK");
		assertTrue(besked, besked.startsWith("Filen er ikke en File Tool fil\n("));
		assertEquals(7, TestProgram.antalElementer());
	}

	@Test
	public void exportVariantsWriteOnlyTheSelectedElements() throws Exception
	{
		File a = TestProgram.write("pics/xa.jpg", "a");
		File b = TestProgram.write("pics/xb.jpg", "b");
		File valg = TestProgram.write("valg.txt", HEADER_40.replaceFirst("40,1,0,", "40,1,2,").replaceFirst(",0$", ",1")
				+ "\nkommentar\nc,true\nc,true\n" + fLinje(a, true, ferie) + "\n" + fLinje(b, false) + "\n");
		load(valg);
		assertEquals(2, TestProgram.antalElementer());

		// Export...: a header with no operations, trash id or comment lines, then the selected elements.
		File ud = TestProgram.file("ud.txt");
		eksporter("Export...", ud);
		List<String> linjer = TestProgram.lines(ud);
		assertEquals(2, linjer.size());
		assertEquals(HEADER_40, linjer.get(0));
		assertElement(linjer.get(1), a, ferie);

		// Export append... adds the selected elements without a header.
		TestProgram.menu("Data", "Select");
		TestProgram.waitFor("the selection", () -> alleValgt(true));
		eksporter("Export append...", ud);
		linjer = TestProgram.lines(ud);
		assertEquals(4, linjer.size());
		assertElement(linjer.get(2), a, ferie);
		assertElement(linjer.get(3), b);

		// Export uden kategorier... over the existing file asks first, and leaves out the ids.
		eksporter("Export uden kategorier...", ud);
		assertEquals("Filen findes allerede. Skal den overskrives?", TestProgram.answer("Yes"));
		TestProgram.waitFor("the export", () -> TestProgram.linesOrNone(ud).size() == 3);
		linjer = TestProgram.lines(ud);
		assertEquals(HEADER_40, linjer.get(0));
		assertElement(linjer.get(1), a);
		assertElement(linjer.get(2), b);

		// Export fladt...: one path or URL per line.
		importer("Import fladt...", TestProgram.write("url.txt", "http://127.0.0.1:1/x.html\n"));
		TestProgram.waitFor("the web page", () -> TestProgram.antalElementer() == 3);
		vistIVinduet();
		TestProgram.menu("Data", "Select");
		TestProgram.waitFor("the selection", () -> alleValgt(true));
		File fladt = TestProgram.file("fladt.txt");
		eksporter("Export fladt...", fladt);
		List<String> fladeLinjer = TestProgram.lines(fladt);
		Collections.sort(fladeLinjer);
		assertEquals(Arrays.asList(a.getPath(), b.getPath(), "http://127.0.0.1:1/x.html"), fladeLinjer);

		// With nothing selected the data export holds only the header.
		TestProgram.menu("Data", "Deselect");
		TestProgram.waitFor("no selection", () -> alleValgt(false));
		File tom = TestProgram.file("tom.txt");
		eksporter("Export...", tom);
		assertEquals(Arrays.asList(HEADER_40), TestProgram.lines(tom));
	}

	/** The line is a selected F element of the file ending with exactly the given category ids. */
	private static void assertElement(String linje, File f, Kategori... kategorier)
	{
		StringBuilder hale = new StringBuilder(",\"" + f.getPath() + "\",true,");
		assertTrue(linje, linje.startsWith("F,") && linje.contains(hale));
		hale = new StringBuilder(",\" \",\"\"");
		for (Kategori k : kategorier)
			hale.append(",").append(k.getID());
		assertTrue(linje, linje.endsWith(hale.toString()));
	}

	private static void importer(String punkt, File f)
	{
		TestProgram.settle();
		TestProgram.menu("Fil", punkt);
		TestProgram.chooseFile(f);
	}

	private static void eksporter(String punkt, File f)
	{
		TestProgram.settle();
		TestProgram.menu("Fil", punkt);
		TestProgram.chooseFile(f);
	}

	private static boolean alleValgt(boolean valgt)
	{
		for (FileToolElement e : TestProgram.elements())
			if (e.getSelected() != valgt)
				return false;
		return true;
	}

	private static FileToolElement element(String filnavn)
	{
		for (FileToolElement e : TestProgram.elements())
			if (e.getFilnavn().equals(filnavn))
				return e;
		return null;
	}

	private static String type(String filnavn)
	{
		FileToolElement e = element(filnavn);
		return e == null ? null : e.getClass().getSimpleName();
	}

	private static List<Integer> kategorier(File f)
	{
		FileToolElement e = element(f.getPath());
		assertNotNull(f.getPath(), e);
		List<Integer> ider = new ArrayList<Integer>();
		KategoriList liste = e.getKategorierCloned("test");
		for (int id : liste.toIder())
			ider.add(id);
		liste.dispose();
		return ider;
	}

	private static void load(File f)
	{
		TestProgram.load(f);
		vistIVinduet();
	}

	/** Waits until the window's list shows every element of the model, as the user sees it before exporting. */
	private static void vistIVinduet()
	{
		TestProgram.waitFor("the window's list", () -> TestProgram.onEdt(() -> TestProgram.frame().getFileToolElementListe() != null
				&& TestProgram.frame().getFileToolElementListe().size() == Model.getModel().getEntitetsElementer().size()));
	}

}
