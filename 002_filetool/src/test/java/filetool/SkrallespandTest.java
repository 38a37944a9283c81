/*
 * Tests the trash handling across two runs of the program on one folder. A child JVM runs
 * FoersteSession, which sets days before delete to 0 and the start delay to 1 in Options, adds and
 * deletes one file, and exits with save. The @BeforeClass method then starts the program in this
 * JVM on the same folder. The tests run in name order against that one running program and share
 * ft and Skrallespand.txt, whose lines the helpers find by quoted path. t1 relies on the single
 * slot that the first session left, so it has to run before t2 adds another.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import filetool.ui.SkrallespandsOptionJTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Trash maintenance. A first session (a child process, as it ends with Fil > Exit) sets
 * Options > Skrallespand and deletes a file; the program started here runs the trash thread after
 * the start delay from those settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkrallespandTest
{
	/**
	 * As a class rule, the folder is made once for the class and kept across all tests, so each
	 * test sees the files and the trash list that the earlier ones left.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The program folder that the child session and the program started here both use.
	 */
	private static File ft;

	/** The first session: Options > Skrallespand, Delete a file, Exit with save. */
	public static class FoersteSession
	{
		/**
		 * Any throwable is printed to System.out, which the parent echoes with a "child:" prefix,
		 * and gives exit code 1, which fails the parent's exitValue check.
		 */
		public static void main(String[] args)
		{
			try
			{
				koer(args);
			}
			catch (Throwable e)
			{
				e.printStackTrace(System.out);
				System.exit(1);
			}
		}

		private static void koer(String[] args) throws Exception
		{
			// args[0] is the path of ft, passed by start().
			TestProgram.start(new File(args[0]));
			TestProgram.menu("Vindue", "Options");
			JFrame options = optionsVindue();
			// Zero days makes the deleted file due as soon as the trash thread runs in the next
			// session.
			saetTal(options, "Antal dage f\u00f8r slet fra skrallespand", 0);
			saetTal(options, "Skrallespands opstarts delay", 1);
			TestProgram.click(options, "OK");

			File a = TestProgram.write("pics/a.jpg", "a");
			TestProgram.menu("Rediger", "Tilf\u00f8j fil...");
			TestProgram.chooseFile(a);
			// Waits until the list holds the added file, so that row 0 exists before it is
			// selected.
			TestProgram.waitFor("the window's list", () -> TestProgram.onEdt(() -> TestProgram.frame().getFileToolElementListe() != null && TestProgram.frame().getFileToolElementListe().size() == 1));
			TestProgram.runOnEdt(() -> TestProgram.find(TestProgram.frame(), filetool.ui.FileToolElementListJComponent.class).setRowSelectionInterval(0, 0));
			TestProgram.waitFor("Delete enabled", () -> TestProgram.onEdt(() -> TestProgram.findMenuItem(TestProgram.frame().getJMenuBar(), "Rediger", "Delete").isEnabled()));
			TestProgram.menu("Rediger", "Delete");
			// Delete moves the file out of pics; t1 looks for it in a slot folder under
			// Skrallespand.
			TestProgram.waitFor("the deleted file", () -> !a.exists());
			TestProgram.menu("Fil", "Exit");
			// Answers Yes to the question that Exit asks and prints its text into the parent's
			// log.
			System.out.println("QUESTION " + TestProgram.answer("Yes"));
			// Waits for the program's own Exit to end the process; if it never does, the parent's
			// 60 second wait fails the run.
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		ft = new File(temp.getRoot(), "ft");
		Process process = TestProgram.child(FoersteSession.class, ft.getPath());
		// Drains the child's merged output on a thread of its own, so the child cannot block on a
		// full pipe; the loop ends at end of stream.
		Thread udskriv = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				for (String line = out.readLine(); line != null; line = out.readLine())
					System.out.println("child: " + line);
			}
			catch (IOException e)
			{
				// The child ended.
			}
		});
		udskriv.start();
		boolean sluttet = process.waitFor(60, TimeUnit.SECONDS);
		if (!sluttet)
			process.destroyForcibly();
		assertTrue("the first session ends with Exit", sluttet);
		// 0 is expected from an Exit with save; a throwable in koer would give 1.
		assertEquals(0, process.exitValue());
		// TestProgram.start writes a header only when Skrallespand.txt is missing, so the one
		// saved by the first session is kept.
		TestProgram.start(ft);
	}

	@Test
	public void t1_afterTheStartDelayTheDueTrashIsDeletedForGood() throws Exception
	{
		// The first session deleted one file, so exactly one slot folder is expected.
		File[] slots = TestProgram.file("Skrallespand").listFiles();
		assertEquals(1, slots.length);
		File slettet = new File(slots[0], "a.jpg");
		// The trash thread deletes the file first; the test then waits for its line to leave
		// Skrallespand.txt.
		TestProgram.waitFor("the trash thread", () -> !slettet.exists());
		TestProgram.waitFor("the entry removed", () -> skrallespandsLinje(slettet.getPath()) == null);
	}

	@Test
	public void t2_theRescanRegistersUnregisteredFilesAndTheirFolderDates() throws Exception
	{
		File data = TestProgram.write("Backup - Data/gammel.txt~1", "data");
		File slettet = TestProgram.write("Skrallespand/2020-01-02 03;04/gammel.jpg", "x");
		File hentet = TestProgram.write("Downloaded skrallespand/2020-01-02 03;04;05/gammel.html", "x");
		File log = TestProgram.write("Log/Download log/Download log.txt~3", "log");

		// The rescan gives each file a kind by its folder: the second field is 1 for Backup -
		// Data, 8 for Log, 0 for Skrallespand and 7 for Downloaded skrallespand.
		TestProgram.menu("Test", "Opdater skrallespands fil");
		TestProgram.waitFor("the rescan", () -> skrallespandsLinje(log.getPath()) != null);
		assertTrue(skrallespandsLinje(data.getPath()).startsWith("F,1,"));
		assertTrue(skrallespandsLinje(log.getPath()).startsWith("F,8,"));
		// A file in a dated trash folder counts as deleted at the time the folder's name gives.
		String s = skrallespandsLinje(slettet.getPath());
		assertTrue(s, s.startsWith("F,0,"));
		// Cleared and set to 2 January 2020 03:04 in local time, matching the folder name
		// "2020-01-02 03;04", where semicolons stand in the places of the colons.
		java.util.Calendar tid = java.util.Calendar.getInstance();
		tid.clear();
		tid.set(2020, 0, 2, 3, 4);
		assertTrue(s, s.endsWith("," + tid.getTimeInMillis() + ",0,0,0"));
		s = skrallespandsLinje(hentet.getPath());
		// The download folder's name also carries seconds (";05"), so the expected time is 5 s
		// later.
		tid.set(java.util.Calendar.SECOND, 5);
		assertTrue(s, s.startsWith("F,7,") && s.endsWith("," + tid.getTimeInMillis() + ",0,0,0"));

		// Days before delete 0 for the trash, the default 30 for downloaded files, backups and logs:
		// of these only the deleted file is due, and the downloaded one from 2020.
		TestProgram.menu("Test", "Start skrallespands tr\u00e5d");
		TestProgram.waitFor("the due files deleted", () -> !slettet.exists() && !hentet.exists());
		TestProgram.waitFor("their entries removed", () -> skrallespandsLinje(slettet.getPath()) == null && skrallespandsLinje(hentet.getPath()) == null);
		// The data backup and the log are not due yet, so both stay and the data backup keeps its
		// line.
		assertTrue(data.exists() && log.exists());
		assertNotNull(skrallespandsLinje(data.getPath()));
	}

	@Test
	public void t3_dataBackupsAreThinnedToTheMaximumOfOptionsSkrallespand() throws Exception
	{
		TestProgram.menu("Vindue", "Options");
		JFrame options = optionsVindue();
		saetTal(options, "Max antal data backup", 2);
		TestProgram.click(options, "OK");
		// The options are kept in the header line of Skrallespand.txt, written in the background.
		TestProgram.waitFor("the header saved", () -> foersteLinje().contains(",true,2,"));

		// Each save keeps the previous data file as a numbered backup.
		for (int i = 1; i <= 4; i++)
		{
			File f = TestProgram.write("pics/b" + i + ".jpg", "b");
			TestProgram.menu("Rediger", "Tilf\u00f8j fil...");
			TestProgram.chooseFile(f);
			// Copies the loop variable into an effectively final local that the lambda can use;
			// after the i-th add the model holds i elements.
			int antal = i + 0;
			TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == antal);
			TestProgram.waitFor("Save enabled", () -> TestProgram.onEdt(() -> TestProgram.findMenuItem(TestProgram.frame().getJMenuBar(), "Fil", "Save").isEnabled()));
			TestProgram.menu("Fil", "Save");
		}
		// Only names starting with d.txt count, so the gammel.txt~1 backup from t2 is left out;
		// four saves are expected to give four.
		File[] backups = TestProgram.file("Backup - Data").listFiles((d, n) -> n.startsWith("d.txt"));
		assertEquals(4, backups.length);

		// The backups are registered as data backups of this data file; the startup pass then
		// deletes all but the newest two at once, with their entries.
		TestProgram.menu("Test", "Opdater skrallespands fil");
		for (File b : backups)
			TestProgram.waitFor("the backup registered", () -> skrallespandsLinje(b.getPath()) != null);
		List<String> nyeste = new java.util.ArrayList<String>();
		// Collects the backup paths in the order of their lines in Skrallespand.txt; the test
		// takes the first two as the older ones.
		for (String l : TestProgram.lines(new File(ft, "Skrallespand.txt")))
			for (File b : backups)
				if (l.contains("\"" + b.getPath() + "\""))
					nyeste.add(b.getPath());
		List<String> gamle = nyeste.subList(0, 2);
		nyeste = nyeste.subList(2, 4);
		TestProgram.menu("Test", "Start skrallespands tr\u00e5d");
		// Two remain because Max antal data backup was set to 2 above.
		TestProgram.waitFor("two backups left", () -> TestProgram.file("Backup - Data").listFiles((d, n) -> n.startsWith("d.txt")).length == 2);
		for (String b : nyeste)
			assertTrue(b, new File(b).exists() && skrallespandsLinje(b) != null);
		for (String b : gamle)
			TestProgram.waitFor("the entry of " + b + " removed", () -> !new File(b).exists() && skrallespandsLinje(b) == null);
	}

	@Test
	public void t4_theGrandfatherFatherSonChoiceAloneIsSaved() throws Exception
	{
		TestProgram.menu("Vindue", "Options");
		JFrame options = optionsVindue();
		// Only this check box is changed, so the header is expected to differ only in its boolean.
		TestProgram.runOnEdt(() -> KonfigurationTest.checkBox(options, "Brug grandfather father son algoritme").setSelected(false));
		TestProgram.click(options, "OK");
		TestProgram.waitFor("the header saved", () -> foersteLinje().contains(",false,"));
	}

	/**
	 * Returns "" while the file cannot be read or is empty, so waitFor keeps polling instead of
	 * failing.
	 */
	private static String foersteLinje()
	{
		try
		{
			return TestProgram.lines(TestProgram.file("Skrallespand.txt")).get(0);
		}
		catch (IOException | IndexOutOfBoundsException e)
		{
			return "";
		}
	}

	/**
	 * Returns the first line holding the path in quotes, or null if none; while the file cannot be
	 * read it returns a non-null text, so a wait for null does not end early.
	 */
	static String skrallespandsLinje(String sti)
	{
		try
		{
			for (String l : TestProgram.lines(TestProgram.file("Skrallespand.txt")))
				if (l.contains("\"" + sti + "\""))
					return l;
			return null;
		}
		catch (IOException e)
		{
			return "being written";
		}
	}

	static JFrame optionsVindue()
	{
		// A one-element array lets the lambda store the frame it finds.
		JFrame[] found = new JFrame[1];
		TestProgram.waitFor("the Options window", () -> (found[0] = TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && "Options".equals(((JFrame) w).getTitle()))
					return (JFrame) w;
			return null;
		})) != null);
		return found[0];
	}

	/** Types the number into the field to the right of the label. */
	static void saetTal(Container container, String label, long tal)
	{
		// Takes the component after the label with exactly this text in the label's parent; if
		// that is not a text field, the first JTextField inside it is used.
		TestProgram.runOnEdt(() -> {
			for (JLabel l : TestProgram.findAll(container, JLabel.class))
				if (label.equals(l.getText()))
				{
					Container row = l.getParent();
					Component[] c = row.getComponents();
					for (int i = 0; i < c.length; i++)
						if (c[i] == l)
						{
							Component felt = c[i + 1];
							JTextField f = felt instanceof JTextField ? (JTextField) felt : TestProgram.find((Container) felt, JTextField.class);
							f.setText(String.valueOf(tal));
							return;
						}
				}
			// Reached only when no label has the text.
			throw new AssertionError("No field " + label);
		});
	}
}
