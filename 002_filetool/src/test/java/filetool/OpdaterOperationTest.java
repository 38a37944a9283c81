package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arcommon.ui.component.NumberFieldJComponent;

import filetool.fl.OpdaterTraad;
import filetool.util.ui.CheckListJComponent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update thread's operations and queue priorities, made in Data > Opdatering..., run
 * by Data > Start opdatering, saved in the data file's header and read back.
 */
public class OpdaterOperationTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File ft = temp.newFolder("ft");
		TestProgram.dir = ft;
		// A category Ferie (id 2) of an earlier session.
		TestProgram.write("Kategorier.txt", "13,0,0\r\n{\r\n\"Ferie\",2,\"\",\"\",false,false,false,100,0,true,true,false\r\n{\r\n}\r\n}\r\n");
		TestProgram.start(ft);
	}

	/** The rows of the dialog's n-th check list (0: operations, 1: priorities), "*" when ticked. */
	private static List<String> raekker(JDialog dialog, int n)
	{
		return TestProgram.onEdt(() -> {
			JTable table = TestProgram.findAll(dialog.getContentPane(), JTable.class).get(n);
			List<String> r = new ArrayList<String>();
			for (int i = 0; i < table.getRowCount(); i++)
				r.add((Boolean.TRUE.equals(table.getValueAt(i, 0)) ? "*" : "") + table.getValueAt(i, 1));
			return r;
		});
	}

	@Test
	public void operationsAndPrioritiesAreRunSavedAndReadBack() throws Exception
	{
		File pics = new File(TestProgram.dir, "pics");
		TestProgram.write("pics/a.jpg", "a");
		TestProgram.write("pics/b.jpg", "bb");
		TestProgram.write("pics/under/u.jpg", "u");
		File d = OpdaterTest.load("d41.txt");

		// Data > Opdatering...: Opret "Tilføj filer" from pics, and "Opdater indholds grupper",
		// which ^ moves first; an operation "Reset alle" made and deleted again (Slet).
		TestProgram.menu("Data", "Opdatering...");
		JDialog opdatering = TestProgram.dialog("Opdatering");
		opretOperation(opdatering, "Tilf\u00F8j filer");
		JDialog opret = TestProgram.dialog("Opret tilf\u00F8j operation");
		TestProgram.type(opret.getContentPane(), 0, pics.getPath() + File.separator);
		TestProgram.click(opret.getContentPane(), "OK");
		opretOperation(opdatering, "Opdater indholds grupper");
		vaelgRaekke(opdatering, 0, 1);
		TestProgram.click(opdatering.getContentPane(), "^");
		opretOperation(opdatering, "Reset alle");
		vaelgRaekke(opdatering, 0, 2);
		TestProgram.click(opdatering.getContentPane(), "Slet");
		// Rediger: the files of the folder only, not of its sub folders.
		vaelgRaekke(opdatering, 0, 1);
		TestProgram.click(opdatering.getContentPane(), "Rediger");
		JDialog rediger = TestProgram.dialog("Rediger tilf\u00F8j operation");
		TestProgram.click(rediger.getContentPane(), "Tilf\u00F8j under mapper");
		TestProgram.click(rediger.getContentPane(), "OK");
		List<String> operationer = Arrays.asList("*Opdater indholds grupper", "*Tilf\u00F8j filer fra \"" + pics.getPath() + File.separator + "\"");
		assertEquals(operationer, raekker(opdatering, 0));

		// The queue priorities: Animation moved up before Dimension, Compare switched off; and Auto
		// opdatering every 5 minutes.
		vaelgRaekke(opdatering, 1, 4);
		CheckListJComponent prioriteter = TestProgram.onEdt(() -> TestProgram.findAll(opdatering.getContentPane(), CheckListJComponent.class).get(1));
		TestProgram.click(prioriteter, "^");
		TestProgram.runOnEdt(() -> TestProgram.findAll(opdatering.getContentPane(), JTable.class).get(1).setValueAt(false, 5, 0));
		List<String> prioritetsRaekker = raekker(opdatering, 1);
		assertEquals(Arrays.asList("*Findes", "*Size", "*Last modified", "*Animation", "*Dimension", "Compare", "*Underbiblioteker"), prioritetsRaekker.subList(0, 7));
		TestProgram.click(opdatering.getContentPane(), "Auto opdatering");
		TestProgram.runOnEdt(() -> TestProgram.find(opdatering.getContentPane(), NumberFieldJComponent.class).setText("5"));
		TestProgram.click(opdatering.getContentPane(), "OK");

		// Data > Start opdatering runs the operations: the two files of pics are added; a file
		// copied into pics later is added by the next start.
		TestProgram.menu("Data", "Start opdatering");
		TestProgram.waitFor("the files of pics", () -> TestProgram.antalElementer() == 2);
		// Test > Ny opdater tråd puts a new update thread in the old one's place.
		OpdaterTraad gammel = OpdaterTraad.opdaterTraad;
		TestProgram.menu("Test", "Ny opdater tr\u00E5d");
		TestProgram.waitFor("the old thread to end", () -> !gammel.isAlive());
		assertTrue(OpdaterTraad.opdaterTraad != gammel && OpdaterTraad.opdaterTraad.isAlive());
		TestProgram.write("pics/d.jpg", "ddd");
		TestProgram.menu("Data", "Start opdatering");
		TestProgram.waitFor("the file copied later", () -> TestProgram.antalElementer() == 3);
		assertTrue(OpdaterTest.element(TestProgram.file("pics/d.jpg")) != null);

		// Saved in the header and the operation lines of the data file.
		TestProgram.menu("Fil", "Save");
		TestProgram.waitFor("the save", () -> OpdaterTest.linjer(d).size() == 6);
		List<String> linjer = OpdaterTest.linjer(d);
		String prioriteterOgFlag = "0,1,2,4,3,5,6,7,8,9,10,11,12,13,true,true,true,true,true,false,true,true,true,true,true,true,true,true,";
		assertTrue(linjer.get(0), linjer.get(0).startsWith("40,1,2," + prioriteterOgFlag));
		assertTrue(linjer.get(0), linjer.get(0).endsWith(",true,5,\"\",\"\",0"));
		assertEquals("cg,true", linjer.get(1));
		assertEquals("tf,\"" + pics.getPath() + File.separator + "\",false,0, ,0,true", linjer.get(2));

		// Read back by Fil > Load...: the dialog shows the same operations and priorities.
		TestProgram.newModel();
		TestProgram.load(d);
		TestProgram.waitFor("the load", () -> TestProgram.antalElementer() == 3);
		TestProgram.menu("Data", "Opdatering...");
		JDialog igen = TestProgram.dialog("Opdatering");
		assertEquals(operationer, raekker(igen, 0));
		assertEquals(prioritetsRaekker, raekker(igen, 1));
		assertTrue(TestProgram.onEdt(() -> TestProgram.findButton(igen.getContentPane(), "Auto opdatering").isSelected()));
		TestProgram.click(igen.getContentPane(), "Cancel");
	}

	@Test
	public void operationLinesOfEachVersionAreRead() throws Exception
	{
		String sti = new File(TestProgram.dir, "pics").getPath() + File.separator;
		String otte = "0,1,2,3,4,5,6,7,";
		String flag = "true,true,true,true,true,true,true,true,";
		String tf = "Tilf\u00F8j filer fra \"" + sti + "\"";
		// Before version 11: "t", the path and the category ids; enabled.
		assertEquals(Arrays.asList("*" + tf + " ([Ferie])"), operationer("v10.txt", "10,1,1," + otte + flag + "0", "t," + sti + ",2"));
		// Version 11: path, count, ids, enabled (here off); with sub folders.
		assertEquals(Arrays.asList(tf + " fra mappe og under mapper ([Ferie])"), operationer("v11.txt", "11,1,1," + otte + flag + "0", "tf," + sti + ",1,2,false"));
		// Versions 12-21: path, sub folders, count, ids, enabled.
		assertEquals(Arrays.asList("*" + tf + " ([Ferie])"), operationer("v20.txt", "20,1,1," + otte + flag + "0,false,10", "tf," + sti + ",false,1,2,true"));
		assertEquals(Arrays.asList("*Tilf\u00F8j filer og mapper fra \"" + sti + "\" "), operationer("v20ta.txt", "20,1,1," + otte + flag + "0,false,10", "ta," + sti + ",false,0,true"));
		// Versions 22-36: then the place.
		assertEquals(Arrays.asList(tf + " fra mappe og under mapper ([Ferie])"), operationer("v30.txt", "30,1,1," + otte + flag + "0,false,10,\"\",\"\"", "tf," + sti + ",true,1,2,A,false"));
		// From version 37: then the excluded paths; and the other codes with their own fields.
		assertEquals(Arrays.asList("*" + tf + " (Ekskluder: " + sti + "x) ([Ferie])",
			"Tilf\u00F8j mapper fra \"" + sti + "\" og under mapper",
			"*Tilf\u00F8j filer og mapper fra \"" + sti + "\" ",
			"Checker alles size og put manglende i k\u00F8", "*Reset alle", "Opdater indholds grupper"),
			operationer("v40.txt", OpdaterTest.HEADER_40.replaceFirst("^40,1,0,", "40,1,6,"),
				"tf,\"" + sti + "\",false,1,2,B,1,\"" + sti + "x\",true",
				"tm,\"" + sti + "\",true,0,0,false",
				"ta,\"" + sti + "\",false,0, ,0,true",
				"cd,5,false", "r,true", "cg,false"));
	}

	/** Loads a data file of the header and operation lines and returns the Opdatering dialog's rows. */
	private static List<String> operationer(String navn, String header, String... operationer) throws Exception
	{
		File f = TestProgram.write(navn, header + "\n" + String.join("\n", operationer) + "\n");
		TestProgram.load(f);
		TestProgram.menu("Data", "Opdatering...");
		JDialog opdatering = TestProgram.dialog("Opdatering");
		List<String> result = raekker(opdatering, 0);
		TestProgram.click(opdatering.getContentPane(), "Cancel");
		return result;
	}

	/** Opret in the Opdatering dialog: chooses the operation type in "Vælg opdater operation". */
	private static void opretOperation(JDialog opdatering, String type)
	{
		TestProgram.click(opdatering.getContentPane(), "Opret");
		JDialog vaelg = TestProgram.dialog("V\u00E6lg opdater operation");
		TestProgram.runOnEdt(() -> TestProgram.find(vaelg.getContentPane(), JComboBox.class).setSelectedItem(type));
		TestProgram.click(vaelg.getContentPane(), "OK");
	}

	/** Selects the row of the dialog's n-th check list, as a click on it does. */
	private static void vaelgRaekke(JDialog dialog, int n, int raekke)
	{
		TestProgram.runOnEdt(() -> TestProgram.findAll(dialog.getContentPane(), JTable.class).get(n).setRowSelectionInterval(raekke, raekke));
		TestProgram.idle();
	}

	@Test
	public void stopOpdateringEmptiesTheQueues() throws Exception
	{
		// Twelve equal (sparse) files of 256 MB: comparing one with the group takes a while.
		List<File> filer = new ArrayList<File>();
		List<String> linjer = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
		{
			File f = TestProgram.file("store/s" + i + ".bin");
			f.getParentFile().mkdirs();
			try (RandomAccessFile r = new RandomAccessFile(f, "rw"))
			{
				r.setLength(256L * 1024 * 1024);
			}
			filer.add(f);
			// Every value but the compare value is known (an element whose values change has its
			// compare value asked for again).
			linjer.add("F," + f.length() + ",-1,-2,-2,-2,-2,3,0,0,0,0,0,false,\"" + f.getPath() + "\",false,0," + f.lastModified() + ",\" \",\"\"");
		}
		OpdaterTest.load("stop.txt", linjer.toArray(new String[0]));

		// Check alle: the update thread compares one file after the other. Data > Stop opdatering
		// empties the queues.
		TestProgram.menu("Data", "Check alle");
		TestProgram.answer("OK");
		stopNaarEnMereErFundet(filer, () -> TestProgram.menu("Data", "Stop opdatering"));

		// Delvis check alle of "Indholds gruppe" queues the rest again; Delvis stop opdatering...
		// of that field type empties its queue.
		TestProgram.menu("Data", "Delvis check alle");
		OpdaterTest.vaelgFeltType("Indholds gruppe");
		stopNaarEnMereErFundet(filer, () -> {
			TestProgram.menu("Data", "Delvis stop opdatering...");
			OpdaterTest.vaelgFeltType("Indholds gruppe");
		});

		// The grouping rule "Indhold" asks for the values (Get priority); Stop get opdatering
		// empties those queues.
		OpdaterTest.vaelgGruppering("Indhold");
		stopNaarEnMereErFundet(filer, () -> TestProgram.menu("Data", "Stop get opdatering"));
		OpdaterTest.vaelgGruppering("Ingen gruppering");

		// Check alle finishes the work.
		TestProgram.menu("Data", "Check alle");
		TestProgram.answer("OK");
		TestProgram.waitFor("every compare value", () -> ukendte(filer) == 0);
	}

	/** The number of files whose compare value is unknown (-1). */
	private static int ukendte(List<File> filer)
	{
		int n = 0;
		for (File f : filer)
			if (OpdaterTest.element(f).getCompare(false) == -1)
				n++;
		return n;
	}

	/**
	 * Waits until one more file's compare value is found, then stops; afterwards at most the file
	 * being compared at that moment gets its value.
	 */
	private static void stopNaarEnMereErFundet(List<File> filer, Runnable stop)
	{
		int foer = ukendte(filer);
		TestProgram.waitFor("one more compare value", () -> ukendte(filer) < foer);
		stop.run();
		int vedStop = ukendte(filer);
		assertTrue("all compared before the stop", vedStop >= 2);
		TestProgram.sleep(3000);
		assertTrue(vedStop + " -> " + ukendte(filer), ukendte(filer) >= vedStop - 1);
	}
}
