package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;
import filetool.en.Kategori;
import filetool.ui.KategoriListPanel;
import filetool.ui.KategoriOptionJTabbedPane;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Clustering (Funktioner > Marker filer i klumper, Klump compare grupper og stier, Klump
 * stier, Klump referede filer, Fjern klumpning) with the klump categories chosen in Options >
 * Kategorier, and the code's messages without that set-up.
 */
public class OpdaterKlumpTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File ft = temp.newFolder("ft");
		TestProgram.dir = ft;
		// Kategorier.txt (version 13) of an earlier session: the group K'er (id 1) holds the klump
		// root Klumper and its children K1-K3 (free for search); four categories for the other lists.
		TestProgram.write("Kategorier.txt", "13,0,1\r\n1,\"K'er\"\r\n{\r\n"
			+ kategori("Klumper", 1, false, 1) + "{\r\n"
			+ kategori("K1", 2, true, 1) + "{\r\n}\r\n"
			+ kategori("K2", 3, true, 1) + "{\r\n}\r\n"
			+ kategori("K3", 4, true, 1) + "{\r\n}\r\n"
			+ "}\r\n"
			+ kategori("IKlump", 5, false, 0) + "{\r\n}\r\n"
			+ kategori("Flere", 6, false, 0) + "{\r\n}\r\n"
			+ kategori("IkkeKlump", 7, false, 0) + "{\r\n}\r\n"
			+ kategori("KunEn", 8, false, 0) + "{\r\n}\r\n"
			+ "}\r\n");
		TestProgram.start(ft);
	}

	/** A category line: name, id, shortcuts, search flags, sort number, group, three flags. */
	private static String kategori(String navn, int id, boolean fri, int gruppe)
	{
		return "\"" + navn + "\"," + id + ",\"\",\"\",false," + fri + ",false,100," + gruppe + ",true,true,false\r\n";
	}

	/** The names of the element's categories. */
	private static List<String> kategorier(File f)
	{
		FileToolElement e = OpdaterTest.element(f);
		return TestProgram.onEdt(() -> {
			List<String> navne = new ArrayList<String>();
			for (Iterator<?> it = e.getKategorierCloned("test").iterator(); it.hasNext();)
				navne.add(((Kategori) it.next()).getNavn());
			return navne;
		});
	}

	/**
	 * Runs the menu item (answering its question, if any) and returns the first line its operation
	 * printed on stderr when it failed.
	 */
	private static String fejlFra(String svar, String... menu)
	{
		PrintStream err = System.err;
		ByteArrayOutputStream ud = new ByteArrayOutputStream();
		System.setErr(new PrintStream(ud, true));
		try
		{
			TestProgram.menu(menu);
			if (svar != null)
				TestProgram.answer(svar);
			TestProgram.waitFor("the operation's failure", () -> ud.toString().contains("\n"));
		}
		finally
		{
			System.setErr(err);
		}
		return ud.toString().split("\\R")[0];
	}

	/** Clicks the "..." of the n-th list on Options > Kategorier and chooses the category. */
	private static void vaelgIOptions(JFrame options, int n, String kategoriNavn)
	{
		KategoriOptionJTabbedPane tab = TestProgram.find(options.getContentPane(), KategoriOptionJTabbedPane.class);
		KategoriListPanel panel = TestProgram.onEdt(() -> TestProgram.findAll(tab, KategoriListPanel.class).get(n));
		TestProgram.click(panel, "...");
		JDialog dialog = TestProgram.dialog("V\u00E6lg kategorier");
		klikPaaNode(TestProgram.find(dialog.getContentPane(), JTree.class), kategoriNavn);
		TestProgram.click(dialog.getContentPane(), "OK");
	}

	/** Clicks the tree's row showing the text, as the mouse does. */
	private static void klikPaaNode(JTree tree, String tekst)
	{
		TestProgram.runOnEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
		});
		TestProgram.runOnEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				TreePath path = tree.getPathForRow(i);
				if (tekst.equals(String.valueOf(path.getLastPathComponent())))
				{
					Rectangle r = tree.getPathBounds(path);
					long nu = System.currentTimeMillis();
					int x = r.x + 2, y = r.y + r.height / 2;
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, nu, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, nu, 0, x, y, 1, false, MouseEvent.BUTTON1));
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, nu, 0, x, y, 1, false, MouseEvent.BUTTON1));
					return;
				}
			}
			throw new AssertionError("No row " + tekst);
		});
	}

	@Test
	public void klumpningWithAndWithoutItsSetUp() throws Exception
	{
		File a = TestProgram.write("dir1/a.jpg", "aaa");
		File b = TestProgram.write("dir1/b.jpg", "bbbb");
		File c = TestProgram.write("dir2/c.jpg", "aaa");
		File d = TestProgram.write("dir2/d.jpg", "dddddd");
		// d carries the category IkkeKlump (id 7).
		OpdaterTest.load("d30.txt", OpdaterTest.fLinje(a, 3, -3, false), OpdaterTest.fLinje(b, 4, -3, false), OpdaterTest.fLinje(c, 3, -3, false), OpdaterTest.fLinje(d, 6, -3, false) + ",7");

		// Without the lists of Options > Kategorier the operations stop with the code's messages.
		assertEquals("java.lang.RuntimeException: Er i klump kategorier er tom", fejlFra(null, "Funktioner", "Marker filer i klumper"));
		assertEquals("java.lang.RuntimeException: Klump rod kategorier er tom", fejlFra("No", "Funktioner", "Klump stier"));
		assertEquals("java.lang.RuntimeException: Flere biblioteker klump kategorier er tom", fejlFra("No", "Funktioner", "Klump compare grupper og stier"));
		assertEquals("java.lang.RuntimeException: Klump rod kategorier er tom", fejlFra(null, "Funktioner", "Klump referede filer"));

		// Options > Kategorier: Klumper is the klump root, IKlump the "er i klump" category.
		TestProgram.menu("Vindue", "Options");
		JFrame options = TestProgram.frame("Options");
		vaelgIOptions(options, 3, "Klumper");
		vaelgIOptions(options, 4, "IKlump");
		vaelgIOptions(options, 5, "Flere");
		vaelgIOptions(options, 6, "IkkeKlump");
		vaelgIOptions(options, 7, "KunEn");
		TestProgram.click(options.getContentPane(), "OK");

		// Klump stier on the whole model (No): one klump category per folder; d is marked "skal ikke
		// klumpes" and is left out.
		TestProgram.menu("Funktioner", "Klump stier");
		TestProgram.answer("No");
		TestProgram.waitFor("the klump categories", () -> kategorier(a).size() == 1 && kategorier(c).size() == 1);
		assertEquals(kategorier(a), kategorier(b));
		assertNotEquals(kategorier(a), kategorier(c));
		assertTrue(kategorier(a).get(0).matches("K[123]") && kategorier(c).get(0).matches("K[123]"));
		assertEquals(Arrays.asList("IkkeKlump"), kategorier(d));

		// Marker filer i klumper: the elements in a klump get the "er i klump" category.
		TestProgram.menu("Funktioner", "Marker filer i klumper");
		TestProgram.waitFor("the er i klump category", () -> kategorier(a).contains("IKlump") && kategorier(b).contains("IKlump") && kategorier(c).contains("IKlump"));
		assertEquals(Arrays.asList("IkkeKlump"), kategorier(d));

		// Fjern klumpning takes the klump categories (group K'er) off again.
		TestProgram.menu("Funktioner", "Fjern klumpning");
		TestProgram.waitFor("the klump categories removed", () -> kategorier(a).equals(Arrays.asList("IKlump")) && kategorier(b).equals(Arrays.asList("IKlump")) && kategorier(c).equals(Arrays.asList("IKlump")));

		// Klump compare grupper og stier: a and c have the same content, so their folders make one
		// klump, which spans two folders ("flere biblioteker"); e in a third folder stays out.
		File e = TestProgram.write("dir3/e.jpg", "eeeeeee");
		OpdaterTest.load("d30b.txt", OpdaterTest.fLinje(a, 3, 1, false), OpdaterTest.fLinje(b, 4, -3, false), OpdaterTest.fLinje(c, 3, 1, false), OpdaterTest.fLinje(d, 6, -3, false), OpdaterTest.fLinje(e, 7, -3, false));
		TestProgram.menu("Funktioner", "Klump compare grupper og stier");
		TestProgram.answer("No");
		TestProgram.waitFor("one klump", () -> kategorier(a).size() == 2 && kategorier(d).size() == 2);
		assertTrue(kategorier(a).toString(), kategorier(a).contains("Flere"));
		assertEquals(kategorier(a), kategorier(b));
		assertEquals(kategorier(a), kategorier(c));
		assertEquals(kategorier(a), kategorier(d));
		assertEquals(Arrays.asList(), kategorier(e));

		// Klump referede filer (the selected web pages): a page and the page added from it make one
		// klump; a page alone gets the "kun en fil" category.
		File w1 = TestProgram.file("w1.html"), w2 = TestProgram.file("w2.html"), w3 = TestProgram.file("w3.html");
		OpdaterTest.load("d30c.txt", wLinje("http://x.test/1.html", "", w1), wLinje("http://x.test/2.html", "http://x.test/1.html", w2), wLinje("http://y.test/3.html", "", w3));
		TestProgram.menu("Funktioner", "Klump referede filer");
		TestProgram.waitFor("the pages' klump", () -> kategorier(w1).size() == 1 && kategorier(w3).size() == 1);
		assertTrue(kategorier(w1).get(0).matches("K[123]"));
		assertEquals(kategorier(w1), kategorier(w2));
		assertEquals(Arrays.asList("KunEn"), kategorier(w3));
	}

	/** A selected W line of a page not downloaded, added from the address tilfoejetFra. */
	private static String wLinje(String url, String tilfoejetFra, File lokal)
	{
		return "W,\"" + url + "\",-1,-1,0,\"\",0,\"\",false,0,0,\"" + tilfoejetFra + "\",\"\",-2,-2,-2,-2,-2,-2,0,0,0,0,0,0,false,\"" + lokal.getPath() + "\",true,-1,-1,\" \",\"\"";
	}
}
