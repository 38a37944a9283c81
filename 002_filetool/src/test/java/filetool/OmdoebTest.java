package filetool;

import static filetool.HandlingTest.element;
import static filetool.HandlingTest.faerdig;
import static filetool.HandlingTest.menuTilDialog;
import static filetool.HandlingTest.okMedFejl;
import static filetool.HandlingTest.tilfoej;
import static filetool.TestProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import filetool.en.KategoriList;
import filetool.en.KategoriTrae;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.undo.UndoTrae;
import filetool.fl.FileToolElement;
import filetool.ui.FileToolElementListJComponent;
import filetool.ui.GUIUndoJFrame;
import filetool.ui.GUIVisImageJFrame;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.util.image.CacheElement;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Delete to trash, Fjern, Rename / Move / Copy, Pattern rename / copy, and Undo / Redo: the items
 * of the Rediger menu run on elements selected in the main
 * window's list, each test on files of its own folder.
 */
public class OmdoebTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** Categories as a user made them: "Vigtig" asks before it is deleted, "Omdoebt" is not. */
	static final String KATEGORIER = "13,0,0\r\n{\r\n"
		+ "\"Vigtig\",1,\"\",\"\",false,false,false,100,0,true,true,true\r\n{\r\n}\r\n"
		+ "\"Omdoebt\",2,\"\",\"\",false,false,false,100,0,true,true,false\r\n{\r\n}\r\n"
		+ "}\r\n";

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		ft.mkdirs();
		Files.write(new File(ft, "Kategorier.txt").toPath(), KATEGORIER.getBytes(StandardCharsets.UTF_8));
		start(ft);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Selects exactly the rows of the files in the window's list, as clicks with Ctrl do (again,
	 * if the list was rebuilt under the clicks).
	 */
	private static void vaelg(String... filnavne)
	{
		for (String filnavn : filnavne)
			waitFor("the window's list to show " + filnavn, () -> element(filnavn) != null);
		FileToolElementListJComponent tabel = onEdt(() -> find(frame().getContentPane(), FileToolElementListJComponent.class));
		List<String> valgte = Arrays.asList(filnavne);
		for (int forsoeg = 0;; forsoeg++)
		{
			runOnEdt(() -> {
				tabel.clearSelection();
				for (String filnavn : filnavne)
				{
					int raekke = frame().getFileToolElementListe().indexOf(element(filnavn));
					tabel.addRowSelectionInterval(raekke, raekke);
				}
			});
			faerdig();
			long slut = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < slut)
			{
				List<String> l = onEdt(() -> {
					List<String> navne = new ArrayList<String>();
					for (FileToolElement e : frame().getGUIFunktioner().getValgteElementer())
						navne.add(e.getFilnavn());
					return navne;
				});
				if (l.size() == valgte.size() && l.containsAll(valgte))
					return;
				if (forsoeg == 3)
					throw new AssertionError("Selected " + l + " instead of " + valgte);
				sleep(50);
			}
		}
	}

	private static void vaelg(File... filer)
	{
		String[] navne = new String[filer.length];
		for (int i = 0; i < filer.length; i++)
			navne[i] = filer[i].getPath();
		vaelg(navne);
	}

	/** Clicks the menu item (as menuTilDialog) and waits until what it started is done. */
	private static void handling(String... sti)
	{
		menuTilDialog(sti);
		faerdig();
	}

	/** The shown file chooser, once it is showing. */
	private static JFileChooser chooser()
	{
		AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
		waitFor("a file chooser", () -> {
			chooser.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && find(w, JFileChooser.class) != null)
						return find(w, JFileChooser.class);
				return null;
			}));
			return chooser.get() != null;
		});
		return chooser.get();
	}

	/** The file the shown chooser starts with. */
	private static File valgtIChooser()
	{
		JFileChooser chooser = chooser();
		return onEdt(() -> chooser.getSelectedFile());
	}

	/** Chooses the file in the shown chooser, without waiting for what follows. */
	private static void svarFil(File f)
	{
		JFileChooser chooser = chooser();
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
	}

	/** The files below the folder (its path left out), sorted. */
	private static List<String> filer(File mappe) throws Exception
	{
		List<String> filer = new ArrayList<String>();
		Files.walk(mappe.toPath()).filter(Files::isRegularFile).forEach(p -> filer.add(mappe.toPath().relativize(p).toString()));
		Collections.sort(filer);
		return filer;
	}

	/** The file names of the model's elements that lie in the folder, sorted. */
	private static List<String> modellen(File mappe)
	{
		return onEdt(() -> {
			List<String> navne = new ArrayList<String>();
			Iterator<filetool.en.FileToolElement> it = Model.getModel().getEntitetsElementer().clonedIterator();
			while (it.hasNext())
			{
				String navn = it.next().getFilnavn();
				if (navn.startsWith(mappe.getPath() + File.separator))
					navne.add(navn.substring(mappe.getPath().length() + 1));
			}
			Collections.sort(navne);
			return navne;
		});
	}

	/** The lines of the numbered log file in the folder under the log folder. */
	private static List<String> log(String mappe) throws Exception
	{
		File[] filer = new File(file("Log"), mappe).listFiles();
		assertNotNull(mappe, filer);
		assertEquals(Arrays.toString(filer), 1, filer.length);
		return lines(filer[0]);
	}

	/**
	 * Deletes the file behind the program's back, once the viewer's cache has finished reading it
	 * (a file that vanishes while it is read gives an error dialog of the cache).
	 */
	private static void sletPaaDisken(File f)
	{
		waitFor("the cache to finish reading " + f, () -> {
			CacheElement c = CacheElement.soegCacheElementICacheDontCreate(f.getPath());
			if (c == null)
				return true;
			String tilstand = String.valueOf(c.getState());
			return !tilstand.endsWith("_LOADING") && !tilstand.equals("INITERET") && !tilstand.equals("WAITING_FOR_INIT") && !tilstand.equals("OPRETTET");
		});
		assertTrue(f.delete());
	}

	/**
	 * Waits until the background updates of the elements' data (sizes, compare groups) have
	 * stopped adding steps to the undo tree, so Rediger > Undo reaches the user's last handling.
	 */
	static void rolig()
	{
		int[] foer = {-1};
		long[] siden = {System.currentTimeMillis()};
		waitFor("the undo tree to be quiet", () -> {
			int nu = onEdt(() -> UndoTrae.getMainUndoTrae().size());
			if (nu != foer[0])
			{
				foer[0] = nu;
				siden[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - siden[0] > 1500;
		});
	}

	private static filetool.en.Kategori kategori(String navn)
	{
		return onEdt(() -> KategoriTrae.getAlleKategorier().soegKategoriMedNavn(navn, true));
	}

	/** The time-slot folder names a delete makes, as the trash thread reads them back. */
	private static final String TIDSRUM = "[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}(;[0-9]{2}(;[0-9]{2})?)?";

	// ------------------------------------------------------------------ Delete

	@Test
	public void deleteMovesTheFileToATimeSlotOfTheTrashAndTakesItOffTheList() throws Exception
	{
		File mappe = new File(dir, "r20");
		File slettes = write("r20/slettes.jpg", "a");
		File bliver = write("r20/bliver.jpg", "bb");
		tilfoej(slettes, bliver);
		vaelg(slettes);
		handling("Rediger", "Delete");

		assertEquals(Arrays.asList("bliver.jpg"), filer(mappe));
		assertEquals(Arrays.asList("bliver.jpg"), modellen(mappe));
		waitFor("slettes.jpg leaves the window's list", () -> element(slettes.getPath()) == null);
		assertNotNull(element(bliver.getPath()));
		File[] tidsrum = file("Skrallespand").listFiles((d, n) -> new File(d, n + "/slettes.jpg").isFile());
		assertEquals(1, tidsrum.length);
		assertTrue(tidsrum[0].getName(), tidsrum[0].getName().matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2};[0-9]{2}"));
		// the default interval of 900 s starts the slots at whole quarters
		assertEquals(0, Integer.parseInt(tidsrum[0].getName().substring(14)) % 15);
		String skrald = new File(tidsrum[0], "slettes.jpg").getPath();
		List<String> log = log("Rename log");
		assertTrue(log.toString(), log.stream().anyMatch(l -> l.endsWith(" blev filen \"" + slettes.getPath() + "\" omd\u00f8bt til \"" + skrald + "\"")));
	}

	/** The first session: deletes a file, then Fil > Exit (it ends the JVM, so a child process). */
	public static class SletOgLuk
	{
		public static void main(String[] args) throws Exception
		{
			start(new File(args[0]));
			File a = write("pics/a.jpg", "a");
			tilfoej(a);
			vaelg(a);
			handling("Rediger", "Delete");
			waitFor("the delete", () -> !a.exists());
			menu("Fil", "Exit");
			answer("Yes");
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@Test
	public void aDeletedFileIsRegisteredInTheTrashList() throws Exception
	{
		File ft = temp.newFolder("skrald");
		Process process = TestProgram.child(SletOgLuk.class, ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		for (String line = out.readLine(); line != null; line = out.readLine())
			System.out.println("child: " + line);
		assertTrue("the program ends by itself", process.waitFor(60, TimeUnit.SECONDS));

		File[] tidsrum = new File(ft, "Skrallespand").listFiles();
		assertEquals(1, tidsrum.length);
		String skrald = new File(tidsrum[0], "a.jpg").getPath();
		assertTrue(new File(skrald).isFile());
		// type 0 (a deleted file), its size, where it came from, then where it lies in the trash
		String linje = "F,0,1,\"" + new File(ft, "pics/a.jpg").getPath() + "\",-1,0,\"" + skrald + "\",";
		List<String> skrallespand = lines(new File(ft, "Skrallespand.txt"));
		assertTrue(skrallespand.toString(), skrallespand.stream().anyMatch(l -> l.startsWith(linje)));
	}

	@Test
	public void deleteAsksForMeldHvisSlettesCategoriesAndOnlyDropsMissingFiles() throws Exception
	{
		File mappe = new File(dir, "r20b");
		File v = write("r20b/vigtig.jpg", "v");
		File x = write("r20b/x.jpg", "x");
		File y = write("r20b/y.jpg", "y");
		tilfoej(v, x, y);
		runOnEdt(() -> element(v.getPath()).getEntitet().addKategori(kategori("Vigtig")));

		// an element in a "meld hvis slettes" category asks first: No keeps everything
		vaelg(v, x);
		menuTilDialog("Rediger", "Delete");
		assertEquals("F\u00f8lgende filer har en meld-hvis-slettes-kategori:\n       " + v.getPath() + " [Vigtig]\nSkal filerne slettes?", answer("No"));
		faerdig();
		assertEquals(Arrays.asList("vigtig.jpg", "x.jpg", "y.jpg"), filer(mappe));
		assertEquals(Arrays.asList("vigtig.jpg", "x.jpg", "y.jpg"), modellen(mappe));

		// Yes deletes them
		vaelg(v, x);
		menuTilDialog("Rediger", "Delete");
		answer("Yes");
		faerdig();
		assertEquals(Arrays.asList("y.jpg"), filer(mappe));
		assertEquals(Arrays.asList("y.jpg"), modellen(mappe));

		// a file gone from disk is only taken off the list, and the summary tells so
		sletPaaDisken(y);
		vaelg(y);
		menuTilDialog("Rediger", "Delete");
		assertEquals("Delete fejlede\n\rAntal fjern pga. findes ikke: 1\n\r", answer("OK"));
		faerdig();
		assertEquals(Collections.emptyList(), modellen(mappe));

		// the time slot is the start of the current interval, ':' written ';', in a form the trash
		// thread parses back: seconds, minutes or hours as the interval needs
		int interval = Opsaetning.hent().getDeleteNameInterval();
		try
		{
			for (int sekunder : new int[] {30, 900, 3600})
			{
				Opsaetning.hent().setDeleteNameInterval(sekunder);
				long foer = new Date().getTime();
				String navn = DeleteHandling.beregnDeleteLib();
				assertTrue(navn, navn.matches(TIDSRUM));
				long start = new java.text.SimpleDateFormat(sekunder == 3600 ? "yyyy-MM-dd HH" : sekunder == 900 ? "yyyy-MM-dd HH;mm" : "yyyy-MM-dd HH;mm;ss").parse(navn).getTime();
				assertTrue(navn, start <= foer && foer - start < sekunder * 1000L + 1000);
				assertEquals(navn, 0, (start / 1000) % (sekunder == 30 ? 30 : 60));
			}
		}
		finally
		{
			Opsaetning.hent().setDeleteNameInterval(interval);
		}
	}

	// ------------------------------------------------------------------ Fjern

	@Test
	public void fjernTakesTheElementOffAndKeepsTheFileAndUndoBringsItBack() throws Exception
	{
		File mappe = new File(dir, "r21");
		File c = write("r21/c.jpg", "c");
		File d = write("r21/d.jpg", "d");
		tilfoej(c, d);
		vaelg(c);
		rolig();
		handling("Rediger", "Fjern");

		assertEquals(Arrays.asList("d.jpg"), modellen(mappe));
		waitFor("c.jpg leaves the window's list", () -> element(c.getPath()) == null);
		assertEquals(Arrays.asList("c.jpg", "d.jpg"), filer(mappe));

		handling("Rediger", "Undo");
		assertEquals(Arrays.asList("c.jpg", "d.jpg"), modellen(mappe));
		waitFor("c.jpg back in the window's list", () -> element(c.getPath()) != null);
	}

	// ------------------------------------------------------------------ Rename / Move / Copy

	@Test
	public void theTwelveRenameMoveAndCopyItems() throws Exception
	{
		File mappe = new File(dir, "r23");
		File ud = new File(mappe, "ud");
		ud.mkdirs();
		File a = write("r23/a.jpg", "a");
		File b = write("r23/b.jpg", "b");
		File c = write("r23/c.jpg", "c");
		File d = write("r23/d.jpg", "d");
		tilfoej(a, b, c, d);

		// Rename...: a chooser per element
		vaelg(a);
		menuTilDialog("Rediger", "Rename", "Rename...");
		svarFil(new File(mappe, "a1.jpg"));
		faerdig();
		assertEquals(new File(mappe, "a1.jpg").getPath(), Opsaetning.hent().getLastRenameFilnavn());
		// Rename almost as last...: the chooser starts at the last target
		vaelg(b);
		menuTilDialog("Rediger", "Rename", "Rename almost as last...");
		assertEquals(new File(mappe, "a1.jpg"), valgtIChooser());
		svarFil(new File(mappe, "b1.jpg"));
		faerdig();
		// Rename as last: the last target, which exists, so the next free number
		vaelg(c);
		handling("Rediger", "Rename", "Rename as last");
		assertEquals(Arrays.asList("a1.jpg", "b1.jpg", "b2.jpg", "d.jpg"), filer(mappe));

		// Move...: one folder for all
		vaelg(new File(mappe, "a1.jpg"));
		menuTilDialog("Rediger", "Rename", "Move...");
		svarFil(ud);
		faerdig();
		// Move almost as last...: the chooser starts at the element's name in the last folder
		vaelg(new File(mappe, "b1.jpg"));
		menuTilDialog("Rediger", "Rename", "Move almost as last...");
		assertEquals(new File(ud, "b1.jpg"), valgtIChooser());
		svarFil(new File(ud, "b1.jpg"));
		faerdig();
		// Move as last: the last folder, no chooser
		vaelg(new File(mappe, "b2.jpg"));
		handling("Rediger", "Rename", "Move as last");
		assertEquals(Arrays.asList("d.jpg", "ud/a1.jpg", "ud/b1.jpg", "ud/b2.jpg"), filer(mappe));
		assertEquals(Arrays.asList("d.jpg", "ud/a1.jpg", "ud/b1.jpg", "ud/b2.jpg"), modellen(mappe));

		// the copies add elements and leave the source
		vaelg(d);
		menuTilDialog("Rediger", "Copy", "Copy...");
		svarFil(new File(mappe, "e.jpg"));
		faerdig();
		vaelg(d);
		menuTilDialog("Rediger", "Copy", "Copy almost as last...");
		assertEquals(new File(mappe, "e.jpg"), valgtIChooser());
		svarFil(new File(mappe, "f.jpg"));
		faerdig();
		vaelg(d);
		handling("Rediger", "Copy", "Copy as last");
		vaelg(d);
		menuTilDialog("Rediger", "Copy", "Copy to folder...");
		svarFil(ud);
		faerdig();
		vaelg(new File(mappe, "e.jpg"));
		menuTilDialog("Rediger", "Copy", "Copy to f. a. as last...");
		assertEquals(new File(ud, "e.jpg"), valgtIChooser());
		svarFil(new File(ud, "e.jpg"));
		faerdig();
		vaelg(new File(mappe, "f.jpg"));
		handling("Rediger", "Copy", "Copy to f. as last");

		List<String> alle = Arrays.asList("d.jpg", "e.jpg", "f.jpg", "f2.jpg", "ud/a1.jpg", "ud/b1.jpg", "ud/b2.jpg", "ud/d.jpg", "ud/e.jpg", "ud/f.jpg");
		assertEquals(alle, filer(mappe));
		assertEquals(alle, modellen(mappe));
		assertEquals(new File(ud, "f.jpg").getPath(), Opsaetning.hent().getLastRenameFilnavn());

		List<String> log = log("Rename log");
		assertTrue(log.toString(), log.stream().anyMatch(l -> l.endsWith(" blev filen \"" + c.getPath() + "\" omd\u00f8bt til \"" + new File(mappe, "b2.jpg").getPath() + "\"")));
		assertTrue(log.toString(), log.stream().anyMatch(l -> l.endsWith(" blev filen \"" + new File(mappe, "b2.jpg").getPath() + "\" omd\u00f8bt til \"" + new File(ud, "b2.jpg").getPath() + "\"")));
		assertTrue(log.toString(), log.stream().anyMatch(l -> l.endsWith(" blev filen \"" + d.getPath() + "\" kopieret til \"" + new File(ud, "d.jpg").getPath() + "\"")));
	}

	@Test
	public void caseOnlyRenamesFoldersRenameCategoriesAndTheSummaryOfFailures() throws Exception
	{
		File mappe = new File(dir, "r23b");
		File x = write("r23b/x.jpg", "x");
		File m1 = write("r23b/billeder/m1.jpg", "m");
		File y = write("r23b/y.jpg", "y");
		tilfoej(x, m1, y);
		menu("Rediger", "Tilf\u00f8j en mappe...");
		chooseFile(new File(mappe, "billeder"));
		String billeder = new File(mappe, "billeder").getPath() + File.separator;
		waitFor("the folder in the window's list", () -> element(billeder) != null);
		KategoriList omdoebt = onEdt(() -> {
			KategoriList l = new KategoriList("OmdoebTest");
			l.add(kategori("Omdoebt"));
			return l;
		});
		KategoriList foer = Opsaetning.hent().getTilfoejVedOmdoebKategorier();
		Opsaetning.hent().setTilfoejVedOmdoebKategorier(omdoebt);
		try
		{
			// a copy where only the case changes fails, and the file keeps its name
			vaelg(x);
			menuTilDialog("Rediger", "Copy", "Copy...");
			svarFil(new File(mappe, "X.jpg"));
			assertEquals("Copy fejlede\n\r    Fra: \"" + x.getPath() + "\" til \"" + new File(mappe, "X.jpg").getPath() + "\"\n\r", answer("OK"));
			faerdig();
			assertEquals(Arrays.asList("billeder/m1.jpg", "x.jpg", "y.jpg"), filer(mappe));

			// only the case changes: the file goes through a temporary name
			vaelg(x);
			menuTilDialog("Rediger", "Rename", "Rename...");
			svarFil(new File(mappe, "X.jpg"));
			faerdig();
			assertEquals(Arrays.asList("X.jpg", "billeder/m1.jpg", "y.jpg"), filer(mappe));
			assertEquals(Arrays.asList("X.jpg", "billeder/", "billeder/m1.jpg", "y.jpg"), modellen(mappe));
			// the "Omdøbs kategorier" of Options are added to a renamed element
			assertTrue(onEdt(() -> element(new File(mappe, "X.jpg").getPath()).getEntitet().getKategorierCloned("OmdoebTest").toString()), onEdt(() -> element(new File(mappe, "X.jpg").getPath()).getEntitet().getKategorierCloned("OmdoebTest").contains(kategori("Omdoebt"))));

			// renaming a folder renames the elements inside it
			vaelg(billeder);
			menuTilDialog("Rediger", "Rename", "Rename...");
			svarFil(new File(mappe, "fotos"));
			faerdig();
			assertEquals(Arrays.asList("X.jpg", "fotos/m1.jpg", "y.jpg"), filer(mappe));
			assertEquals(Arrays.asList("X.jpg", "fotos/", "fotos/m1.jpg", "y.jpg"), modellen(mappe));

			// a target equal to the name is ignored, and the summary says so
			vaelg(new File(mappe, "X.jpg"));
			Opsaetning.hent().setLastRenameFilnavn(new File(mappe, "X.jpg").getPath());
			menuTilDialog("Rediger", "Rename", "Rename as last");
			assertEquals("Rename as last udf\u00f8rt\n\rAntal ignoret: 1\n\r", answer("OK"));
			faerdig();

			// a failure is summed up with where from and to
			sletPaaDisken(y);
			vaelg(y);
			menuTilDialog("Rediger", "Rename", "Rename...");
			svarFil(new File(mappe, "z.jpg"));
			assertEquals("Rename fejlede\n\r    Fra: \"" + y.getPath() + "\" til \"" + new File(mappe, "z.jpg").getPath() + "\"\n\r", answer("OK"));
			faerdig();
			assertEquals(Arrays.asList("X.jpg", "fotos/", "fotos/m1.jpg", "y.jpg"), modellen(mappe));
		}
		finally
		{
			Opsaetning.hent().setTilfoejVedOmdoebKategorier(foer);
		}
	}

	// ------------------------------------------------------------------ Pattern rename / copy

	/** Types the pattern into the pattern box of the dialog, as keys do, and returns the preview. */
	private static String skrivPattern(JDialog d, String pattern)
	{
		JComboBox<?> box = onEdt(() -> find(d, JComboBox.class));
		runOnEdt(() -> {
			JTextField editor = (JTextField) box.getEditor().getEditorComponent();
			editor.setText(pattern);
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
		});
		return onEdt(() -> {
			List<JLabel> labels = findAll(d, JLabel.class);
			return labels.get(3).getText() + " | " + labels.get(4).getText();
		});
	}

	@Test
	public void patternRenameGivesThePreviewedNamesAndKeepsThePatternHistory() throws Exception
	{
		File mappe = new File(dir, "r24");
		File a = write("r24/a.jpg", "a");
		File b = write("r24/b.jpg", "b");
		tilfoej(a, b);
		vaelg(a, b);
		menuTilDialog("Rediger", "Rename", "Pattern rename...");
		JDialog d = dialog("Pattern rename");
		// a bad pattern: the dialog's own message, the dialog stays and nothing is renamed
		assertEquals(new File(mappe, "a.jpg").getPath() + " | Ukendt type tegn: q", skrivPattern(d, "%s%q"));
		String konverteret = mappe.getPath() + File.separator + "%q";
		okMedFejl(d, "Ukendt type tegn: q\nI tegn position: " + konverteret.length() + "\nTegn: \nN\u00e5r: /%q");
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), filer(mappe));
		assertEquals(new File(mappe, "A.jpg").getPath() + " | Ok", skrivPattern(d, "%s%^n.jpg"));
		click(d, "OK");
		faerdig();
		assertEquals(Arrays.asList("A.jpg", "B.jpg"), filer(mappe));
		assertEquals(Arrays.asList("A.jpg", "B.jpg"), modellen(mappe));

		// the next dialog offers the pattern again; Pattern copy adds the copy
		vaelg(new File(mappe, "A.jpg"));
		menuTilDialog("Rediger", "Copy", "Pattern copy...");
		JDialog kopi = dialog("Pattern copy");
		JComboBox<?> box = onEdt(() -> find(kopi, JComboBox.class));
		assertEquals("%s%^n.jpg", onEdt(() -> String.valueOf(box.getItemAt(0))));
		assertEquals(new File(mappe, "a-kopi.jpg").getPath() + " | Ok", skrivPattern(kopi, "%s%_n-kopi%e"));
		click(kopi, "OK");
		faerdig();
		assertEquals(Arrays.asList("A.jpg", "B.jpg", "a-kopi.jpg"), filer(mappe));
		assertEquals(Arrays.asList("A.jpg", "B.jpg", "a-kopi.jpg"), modellen(mappe));
		assertEquals(Arrays.asList("%s%^n.jpg", "%s%_n-kopi%e"), Opsaetning.hent().getPatternRenameFileListe());
	}

	private static String konverter(String filnavn, String pattern)
	{
		try
		{
			return filetool.fl.PatternKonverter.konverter(filnavn, pattern, new char[] {'\u00e6', 't'}, new String[] {"2024-05-01 13-15-00", "http://x.test/"});
		}
		catch (filetool.fl.PatternKonverter.PatternKonverterDataException e)
		{
			return "FEJL " + e.getMessage() + " @" + e.getPatternKonverterPos().pos;
		}
	}

	@Test
	public void patternTagsCasePrefixesAndIntervals()
	{
		String f = "/ft/pics/hello world.JPG";
		assertEquals(f, konverter(f, "%f"));
		assertEquals("hello world", konverter(f, "%n"));
		assertEquals(".JPG", konverter(f, "%e"));
		assertEquals("/ft/pics/", konverter(f, "%s"));
		assertEquals("50%", konverter(f, "50%%"));
		assertEquals("2024-05-01 13-15-00 http://x.test/", konverter(f, "%\u00e6 %t"));
		assertEquals("HELLO WORLD", konverter(f, "%^n"));
		assertEquals(".jpg", konverter(f, "%_e"));
		assertEquals("Hello World", konverter(f, "%wn"));
		assertEquals("Hello world", konverter(f, "%.n"));
		assertEquals("el", konverter(f, "%[2,4]n"));
		assertEquals("ello world", konverter(f, "%[2,*]n"));
		assertEquals("ello wor", konverter(f, "%[2,*-2]n"));
		assertEquals("r", konverter(f, "%[9,*-2]n"));
		assertEquals("", konverter(f, "%[10,*-2]n"));
		assertEquals("ello world", konverter(f, "%[2,40]n"));
		assertEquals("", konverter(f, "%[20,*]n"));
		assertEquals("", konverter(f, "%[3,3]n"));
		// the case is applied after the interval
		assertEquals("H", konverter(f, "%^[1,2]n"));
		assertEquals("FEJL patternKonverterData.fra > patternKonverterData.til && !patternKonverterData.resten @6", konverter(f, "%[4,2]n"));
		assertEquals("FEJL patternKonverterData.fra == 0 @3", konverter(f, "%[0,2]n"));
		assertEquals("FEJL Ukendt type tegn: x @2", konverter(f, "%x"));
		assertEquals("FEJL tagStart + 1 >= pattern.length() @0", konverter(f, "%"));
		assertEquals("FEJL [interval] ikke tilladt @7", konverter(f, "%[1,2]%"));
	}

	@Test
	public void patternSearchFunction()
	{
		String f = "/ft/pics/hello world.JPG";
		assertEquals("b", konverter(f, "%(\"a-b-c\",\"-\",\"-\",1,1)"));
		assertEquals("orld", konverter(f, "%(%n,\"o\",*,2)"));
		assertEquals("o w", konverter(f, "%(%n,\"o\",3)"));
		assertEquals("none", konverter(f, "%(%n,\"zz\",,,,,\"none\")"));
		assertEquals("FEJL pos >= pattern.length() @7", konverter(f, "%(\"abc\""));
		// the examples of the dialog's help text
		assertEquals("Jav", konverter("/Bruger/Java/", "%(%s,\"/\",\"/\",2,1,-1,\"Fejl / ikke fundet\")"));
		assertEquals("va/fi#CDEF", konverter("/Bruger/java/FileTool/abcdef.java", "%_[5,10](%^s,\"/J\",\"/\",1,-1,7,\"Fejl / ikke fundet\")#%^[3,*]n"));
	}

	// ------------------------------------------------------------------ Undo / Redo

	@Test
	public void undoAndRedoADeleteOnDiskAndInTheModel() throws Exception
	{
		File mappe = new File(dir, "r38");
		File a = write("r38/a.jpg", "a");
		File b = write("r38/b.jpg", "b");
		tilfoej(a, b);
		vaelg(a);
		rolig();
		handling("Rediger", "Delete");
		assertEquals(Arrays.asList("b.jpg"), filer(mappe));

		handling("Rediger", "Undo");
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), filer(mappe));
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), modellen(mappe));
		waitFor("a.jpg back in the window's list", () -> element(a.getPath()) != null);

		handling("Rediger", "Redo");
		assertEquals(Arrays.asList("b.jpg"), filer(mappe));
		assertEquals(Arrays.asList("b.jpg"), modellen(mappe));

		waitFor("the undo log", () -> {
			try
			{
				return log("Undo log").stream().anyMatch(l -> l.endsWith("Fil \"" + a.getPath() + "\" slettet for \"" + a.getPath() + "\""));
			}
			catch (Exception e)
			{
				return false;
			}
		});

		// after several undos Redo redoes the step undone last: Undo takes back the second rename,
		// the selection of c.jpg and the first rename, Redo the first rename
		vaelg(b);
		rolig();
		menuTilDialog("Rediger", "Rename", "Rename...");
		svarFil(new File(mappe, "c.jpg"));
		faerdig();
		vaelg(new File(mappe, "c.jpg"));
		rolig();
		menuTilDialog("Rediger", "Rename", "Rename...");
		svarFil(new File(mappe, "d.jpg"));
		faerdig();
		rolig();
		handling("Rediger", "Undo");
		handling("Rediger", "Undo");
		handling("Rediger", "Undo");
		assertEquals(Arrays.asList("b.jpg"), filer(mappe));
		handling("Rediger", "Redo");
		assertEquals(Arrays.asList("c.jpg"), filer(mappe));
		assertEquals(Arrays.asList("c.jpg"), modellen(mappe));
	}

	@Test
	public void theUndoWindowFindsUndoesAndRedoesARename() throws Exception
	{
		File mappe = new File(dir, "r38b");
		File b = write("r38b/b.jpg", "b");
		tilfoej(b);
		vaelg(b);
		menuTilDialog("Rediger", "Rename", "Rename...");
		svarFil(new File(mappe, "b-ny.jpg"));
		faerdig();
		assertEquals(Arrays.asList("b-ny.jpg"), filer(mappe));

		menu("Vindue", "Undo");
		GUIUndoJFrame vindue = onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof GUIUndoJFrame && w.isShowing())
					return (GUIUndoJFrame) w;
			return null;
		});
		assertNotNull(vindue);
		JTree trae = onEdt(() -> find(vindue, JTree.class));
		// Søg keeps the levels that hold a matching step
		runOnEdt(() -> {
			JTextField soeg = find(vindue, JTextField.class);
			soeg.setText("b-ny.jpg");
			soeg.dispatchEvent(new KeyEvent(soeg, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
		});
		// left are the steps that name b-ny.jpg and the levels holding such steps: the adding of
		// b.jpg, its selection and the rename, the newest last
		waitFor("the found levels", () -> onEdt(() -> {
			for (int r = 0; r < trae.getRowCount(); r++)
			{
				String tekst = trae.getPathForRow(r).getLastPathComponent().toString();
				if (!tekst.equals("Rename") && !tekst.equals("Select interval") && !tekst.contains("b-ny.jpg"))
					return false;
			}
			return trae.getRowCount() > 0 && "Rename".equals(trae.getPathForRow(trae.getRowCount() - 1).getLastPathComponent().toString());
		}));
		undoOgRedoAfNyesteNiveau(vindue, trae, mappe, Arrays.asList("b.jpg"), Arrays.asList("b-ny.jpg"));
		// Vis shows the elements of the chosen steps in a viewer
		click(vindue, "Vis");
		waitFor("the viewer", () -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof GUIVisImageJFrame && w.isShowing())
				{
					w.dispose();
					return true;
				}
			return false;
		}));
		// Undo of a copy deletes the copy, Redo copies again
		vaelg(new File(mappe, "b-ny.jpg"));
		menuTilDialog("Rediger", "Copy", "Copy...");
		svarFil(new File(mappe, "c.jpg"));
		faerdig();
		waitFor("the copy level", () -> onEdt(() -> "Copy".equals(trae.getPathForRow(trae.getRowCount() - 1).getLastPathComponent().toString())));
		undoOgRedoAfNyesteNiveau(vindue, trae, mappe, Arrays.asList("b-ny.jpg"), Arrays.asList("b-ny.jpg", "c.jpg"));
		click(vindue, "Luk");
		assertFalse(onEdt(() -> vindue.isShowing()));
		assertNull(element(b.getPath()));
	}

	/** In the Undo window: selects the newest level, presses Undo and then Redo, and checks the folder and the model after each. */
	private static void undoOgRedoAfNyesteNiveau(GUIUndoJFrame vindue, JTree trae, File mappe, List<String> efterUndo, List<String> efterRedo) throws Exception
	{
		runOnEdt(() -> trae.setSelectionRow(trae.getRowCount() - 1));
		waitFor("Undo enabled", () -> onEdt(() -> findButton(vindue, "Undo").isEnabled()));
		click(vindue, "Undo");
		faerdig();
		assertEquals(efterUndo, filer(mappe));
		assertEquals(efterUndo, modellen(mappe));
		waitFor("Redo enabled", () -> onEdt(() -> findButton(vindue, "Redo").isEnabled()));
		click(vindue, "Redo");
		faerdig();
		assertEquals(efterRedo, filer(mappe));
		assertEquals(efterRedo, modellen(mappe));
	}
}
