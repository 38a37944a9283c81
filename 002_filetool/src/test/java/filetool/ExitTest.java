/*
 * Runs the program in a child JVM and checks from the parent what it left on disk or whether it
 * ended by itself. Scenario.main takes a mode word, the program folder and, for "update", an
 * update file. It starts the program, adds pics/a.jpg through Rediger > Tilføj fil... and reports
 * on standard output. Each test reads that output with lineStartingWith, then waits for or
 * destroys the process and inspects d.txt and the settings file. The "check" run starts a second
 * child on the same folder to see what the first one saved.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.Opsaetning;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fil > Exit with its save question, and the shutdown hook. The program runs in a child
 * process (Scenario.main), because it ends the JVM. An update of force level CLOSE_WINDOWS
 * closes the program the same way.
 */
public class ExitTest
{
	/**
	 * A fresh folder for each test, so each child starts from an empty program folder.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Scenario
	{
		public static void main(String[] args) throws Exception
		{
			File ft = new File(args[1]);
			// The property is set before TestProgram.start, so it is already in place when the
			// program starts.
			if (args[0].equals("update"))
				System.setProperty("abtupdatechecker.file", args[2]);
			TestProgram.start(ft);
			if (args[0].equals("update"))
			{
				System.out.println("READY");
				// Parks the main thread, so the process ends only by the program's own exit or by
				// destroy; update mode never reaches the add-file steps.
				Thread.sleep(Long.MAX_VALUE);
			}
			if (args[0].equals("check"))
			{
				System.out.println("ELEMENTS " + TestProgram.antalElementer());
				System.out.println("LAST ADDED " + Opsaetning.hent().getSidsteTilfoejetFilnavn());
				// The explicit exit lets the parent's waitFor return once both values are printed.
				System.exit(0);
			}
			File a = TestProgram.write("pics/a.jpg", "a");
			TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
			TestProgram.chooseFile(a);
			TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == 1);
			if (args[0].equals("exit"))
			{
				TestProgram.menu("Fil", "Exit");
				// The printed question text is what the parent compares; after Yes the process may
				// end before READY is printed.
				System.out.println("QUESTION " + TestProgram.answer("Yes"));
			}
			System.out.println("READY");
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@Test
	public void exitAsksSavesEverythingAndEndsTheProcess() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		Process process = TestProgram.child(Scenario.class, "exit", ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("QUESTION \u00C6ndringerne er ikke gemt. Skal de gemmes?", TestProgram.lineStartingWith(out, "QUESTION"));
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));

		List<String> data = TestProgram.lines(new File(ft, "d.txt"));
		// The first line is checked only for its leading field; the second line holds the added
		// element with its quoted absolute path.
		assertTrue(data.get(0), data.get(0).startsWith("40,"));
		assertTrue(data.get(1), data.get(1).startsWith("F,") && data.get(1).contains(",\"" + new File(ft, "pics/a.jpg").getPath() + "\","));
		assertTrue(new File(ft, "File Tool opsætning.xml").isFile());

		// A new child on the same folder reads back what the exit saved.
		process = TestProgram.child(Scenario.class, "check", ft.getPath());
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("ELEMENTS 1", TestProgram.lineStartingWith(out, "ELEMENTS"));
		assertEquals("LAST ADDED " + new File(ft, "pics/a.jpg").getPath(), TestProgram.lineStartingWith(out, "LAST ADDED"));
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
	}

	@Test
	public void theShutdownHookSavesTheModelWhenTheProcessIsEndedFromOutside() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		Process process = TestProgram.child(Scenario.class, "hook", ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		TestProgram.lineStartingWith(out, "READY");
		// Ends the child from outside while it sleeps; the F line afterwards shows the shutdown
		// hook wrote the model.
		process.destroy();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		List<String> data = TestProgram.lines(new File(ft, "d.txt"));
		assertTrue(data.get(1), data.get(1).startsWith("F,"));
	}

	@Test
	public void anUpdateThatClosesWindowsEndsTheProgramAndOtherLevelsDoNot() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		File update = new File(temp.getRoot(), "update.properties");
		Files.write(update.toPath(), Arrays.asList("build=999999", "force=NONE"));
		Process process = TestProgram.child(Scenario.class, "update", ft.getPath(), update.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// Waits until the update checker has reported, so the 3-second wait below starts after the
		// check has run.
		TestProgram.lineStartingWith(out, "AbtUpdateChecker");
		assertTrue("force level NONE leaves the program running", !process.waitFor(3, TimeUnit.SECONDS));
		process.destroy();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));

		// Only the force level differs from the first run.
		Files.write(update.toPath(), Arrays.asList("build=999999", "force=CLOSE_WINDOWS"));
		process = TestProgram.child(Scenario.class, "update", ft.getPath(), update.getPath());
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		TestProgram.lineStartingWith(out, "AbtUpdateChecker");
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));
	}
}
