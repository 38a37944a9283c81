package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;
import filetool.en.Model;
import filetool.en.WebPage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data file loaded at start, Fil > New, Load..., Save and Save as...; and the
 * quoting of fields through load and save.
 */
public class DatafilTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** The fields of a fresh header after the version: backup number, operations, priorities, flags. */
	private static final String HEADER_40 = "40,1,0,0,1,2,3,4,5,6,7,8,9,10,11,12,13,true,true,true,true,true,true,true,true,true,true,true,true,true,true,0,false,10,\"\",\"\",";

	private static File a;

	/** The elements in the model once the start has loaded d.txt. */
	private static List<FileToolElement> vedStart;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		ft.mkdirs();
		TestProgram.dir = ft;
		a = TestProgram.write("pics/a.jpg", "a");
		// The data file named on the command line exists, so the start loads it.
		TestProgram.write("d.txt", HEADER_40 + "0\n" + fLinje(a.getPath(), "true", "") + "\n");
		TestProgram.start(ft);
		TestProgram.waitFor("the start's load", () -> TestProgram.antalElementer() == 1);
		vedStart = TestProgram.elements();
	}

	/** An element line of a file as version 40 writes it. */
	private static String fLinje(String filnavn, String selected, String kommentar)
	{
		return "F,1,-3,-1,-1,-1,-1,0,0,0,0,0,0,false,\"" + filnavn + "\"," + selected + ",-1,-1,\" \",\"" + kommentar + "\"";
	}

	@Test
	public void theDataFileNamedAtStartIsLoaded() throws Exception
	{
		assertEquals(1, vedStart.size());
		assertEquals(a.getPath(), vedStart.get(0).getFilnavn());
		assertTrue(vedStart.get(0).getSelected());
	}

	@Test
	public void newSaveAsSaveAndLoad() throws Exception
	{
		TestProgram.newModel();
		File b = TestProgram.write("pics/b.jpg", "bb");
		tilfoejFil(a);
		// New asks about the unsaved change; Cancel keeps the model.
		TestProgram.menu("Fil", "New");
		assertEquals("\u00C6ndringerne er ikke gemt. Skal de gemmes?", TestProgram.answer("Cancel"));
		assertEquals(1, TestProgram.antalElementer());
		tilfoejFil(b);

		// Save as writes the header, then one F line per element.
		File gemt = TestProgram.file("gemt.txt");
		TestProgram.menu("Fil", "Save as...");
		TestProgram.chooseFile(gemt);
		List<String> linjer = TestProgram.lines(gemt);
		assertEquals(3, linjer.size());
		assertTrue(linjer.get(0), linjer.get(0).startsWith("40,"));
		assertEquals(37, linjer.get(0).split(",").length);
		assertTrue(linjer.get(1), linjer.get(1).startsWith("F,") && linjer.get(1).contains(",\"" + a.getPath() + "\","));
		assertTrue(linjer.get(2), linjer.get(2).startsWith("F,") && linjer.get(2).contains(",\"" + b.getPath() + "\","));
		assertTrue(titel(), titel().startsWith("File Tool - " + gemt.getPath()));
		assertFalse(TestProgram.file("Backup - Data").exists());

		// A second save keeps the old file as a numbered backup and registers it in the trash list.
		tilfoejFil(TestProgram.write("pics/c.jpg", "ccc"));
		TestProgram.menu("Fil", "Save");
		TestProgram.waitFor("the save", () -> TestProgram.linesOrNone(gemt).size() == 4);
		String[] backups = TestProgram.file("Backup - Data").list();
		assertEquals(1, backups.length);
		File backup = new File(TestProgram.file("Backup - Data"), backups[0]);
		assertEquals(linjer, TestProgram.lines(backup));
		TestProgram.waitFor("the backup in the trash list", () -> iSkrallespand(backup));
		// The temp file the save wrote through is gone.
		assertEquals(0, TestProgram.dir.list((dir, navn) -> navn.endsWith(".temp")).length);

		// Save as onto an existing file asks first; No leaves the file alone.
		File andet = TestProgram.write("andet.txt", "ikke overskrevet\n");
		TestProgram.menu("Fil", "Save as...");
		TestProgram.chooseFile(andet);
		assertEquals("Filen \"" + andet.getPath() + "\" findes i forvejen. Skal den overskrives?", TestProgram.answer("No"));
		assertEquals(Arrays.asList("ikke overskrevet"), TestProgram.lines(andet));
		assertEquals(gemt.getPath(), Model.getModel().getFilnavn());
		TestProgram.menu("Fil", "Save as...");
		TestProgram.chooseFile(andet);
		TestProgram.answer("Yes");
		TestProgram.waitFor("the overwrite", () -> TestProgram.linesOrNone(andet).size() == 4);

		// New empties the list and the title's file name.
		TestProgram.newModel();
		assertEquals(0, TestProgram.antalElementer());
		assertEquals("", Model.getModel().getFilnavn());
		assertFalse(titel(), titel().contains(".txt"));

		// Load brings the elements back.
		TestProgram.load(gemt);
		assertEquals(3, TestProgram.antalElementer());
		assertTrue(titel(), titel().startsWith("File Tool - " + gemt.getPath()));

		// A file that is not a data file shows the reader's error and keeps the model.
		File ikkeData = TestProgram.write("ikke data.txt", "hello\nworld\n");
		TestProgram.menu("Fil", "Load...");
		TestProgram.answerNoIfAsked();
		TestProgram.chooseFile(ikkeData);
		assertEquals("For input string: \"hello\"", fejl());
		assertEquals(3, TestProgram.antalElementer());
		assertEquals(gemt.getPath(), Model.getModel().getFilnavn());
	}

	@Test
	public void fieldsWithCommasAndQuotesSurviveLoadAndSave() throws Exception
	{
		String filnavn = TestProgram.file("a, \"b\".jpg").getPath();
		String linje = fLinje(filnavn.replace("\"", "\"\""), "false", "k, \"\"q\"\" \\\\ \\n2");
		String url = "http://127.0.0.1:1/a,b.html";
		String wLinje = "W,\"" + url + "\",-1,-1,0,\"\",0,\"\",false,0,0,,\"\",-2,-2,-2,-2,-2,-2,0,0,0,0,0,0,false,\"" + TestProgram.file("w, \"\"x\"\".html").getPath() + "\",false,-1,-1,\" \",\"\"";
		File fil = TestProgram.write("komma.txt", HEADER_40 + "0\n" + linje + "\n" + wLinje + "\n");
		TestProgram.load(fil);
		assertEquals(2, TestProgram.antalElementer());
		FileToolElement element = TestProgram.elements().get(0);
		assertEquals(filnavn, element.getFilnavn());
		assertEquals("k, \"q\" \\ \n2", element.getKommentar());
		WebPage web = (WebPage) TestProgram.elements().get(1);
		assertEquals(url, web.getFraFilnavn().toString());
		assertEquals(TestProgram.file("w, \"x\".html").getPath(), web.getFilnavn());

		File gemt = TestProgram.file("komma gemt.txt");
		TestProgram.menu("Fil", "Save as...");
		TestProgram.chooseFile(gemt);
		String gemtLinje = TestProgram.lines(gemt).get(1);
		assertTrue(gemtLinje, gemtLinje.contains(",\"" + filnavn.replace("\"", "\"\"") + "\","));
		assertTrue(gemtLinje, gemtLinje.endsWith(",\"k, \"\"q\"\" \\\\ \\n2\""));
		gemtLinje = TestProgram.lines(gemt).get(2);
		assertTrue(gemtLinje, gemtLinje.startsWith("W,\"" + url + "\",") && gemtLinje.contains(",\"" + TestProgram.file("w, \"\"x\"\".html").getPath() + "\","));
	}

	private static void tilfoejFil(File f)
	{
		int foer = TestProgram.antalElementer();
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(f);
		TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == foer + 1);
		TestProgram.settle();
	}

	private static String titel()
	{
		return TestProgram.onEdt(() -> TestProgram.frame().getTitle());
	}

	/** Waits for the error dialog, closes it and returns its first line of text. */
	static String fejl()
	{
		JDialog dialog = TestProgram.dialog("Fejl");
		JOptionPane pane = TestProgram.find(dialog, JOptionPane.class);
		assertNotNull(pane);
		Object besked = TestProgram.onEdt(() -> pane.getMessage());
		TestProgram.click(pane, "OK");
		return String.valueOf(besked instanceof Object[] ? ((Object[]) besked)[0] : besked);
	}

	/** True when the trash list holds the file as a data backup (type 1), written or still collected. */
	private static boolean iSkrallespand(File backup)
	{
		String soeg = "F,1,";
		for (String l : TestProgram.linesOrNone(TestProgram.file("Skrallespand.txt")))
			if (l.startsWith(soeg) && l.contains(backup.getPath()))
				return true;
		try
		{
			Field f = Class.forName("filetool.fl.SkrallespandsTraad").getDeclaredField("opsamlede");
			f.setAccessible(true);
			List<?> opsamlede = (List<?>) f.get(null);
			if (opsamlede != null)
				for (Object e : new ArrayList<Object>(opsamlede))
				{
					String l = (String) e.getClass().getMethod("toLoadString").invoke(e);
					if (l.startsWith(soeg) && l.contains(backup.getPath()))
						return true;
				}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return false;
	}

}
