package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.Opsaetning;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 2: Fil > Exit with its save question, and the shutdown hook. The program runs in a child
 * process (Scenario.main), because it ends the JVM.
 */
public class ExitTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Scenario
	{
		public static void main(String[] args) throws Exception
		{
			File ft = new File(args[1]);
			TestProgram.start(ft);
			if (args[0].equals("check"))
			{
				System.out.println("ELEMENTS " + TestProgram.antalElementer());
				System.out.println("LAST ADDED " + Opsaetning.hent().getSidsteTilfoejetFilnavn());
				System.exit(0);
			}
			File a = TestProgram.write("pics/a.jpg", "a");
			TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
			TestProgram.chooseFile(a);
			TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == 1);
			if (args[0].equals("exit"))
			{
				TestProgram.menu("Fil", "Exit");
				System.out.println("QUESTION " + TestProgram.answer("Yes"));
			}
			System.out.println("READY");
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	private static Process child(String mode, File ft) throws Exception
	{
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-cp",
				System.getProperty("java.class.path"), Scenario.class.getName(), mode, ft.getPath()).redirectErrorStream(true).start();
	}

	/** Reads the child's output until the line starting with the text, and returns the line. */
	private static String lineStartingWith(BufferedReader out, String text) throws Exception
	{
		for (String line = out.readLine(); line != null; line = out.readLine())
			if (line.startsWith(text))
				return line;
		throw new AssertionError("No line " + text);
	}

	@Test
	public void exitAsksSavesEverythingAndEndsTheProcess() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		Process process = child("exit", ft);
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("QUESTION \u00C6ndringerne er ikke gemt. Skal de gemmes?", lineStartingWith(out, "QUESTION"));
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));

		List<String> data = TestProgram.lines(new File(ft, "d.txt"));
		assertTrue(data.get(0), data.get(0).startsWith("40,"));
		assertTrue(data.get(1), data.get(1).startsWith("F,") && data.get(1).contains(",\"" + new File(ft, "pics/a.jpg").getPath() + "\","));
		assertTrue(new File(ft, "File Tool opsætning.xml").isFile());

		process = child("check", ft);
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("ELEMENTS 1", lineStartingWith(out, "ELEMENTS"));
		assertEquals("LAST ADDED " + new File(ft, "pics/a.jpg").getPath(), lineStartingWith(out, "LAST ADDED"));
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
	}

	@Test
	public void theShutdownHookSavesTheModelWhenTheProcessIsEndedFromOutside() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		Process process = child("hook", ft);
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		lineStartingWith(out, "READY");
		process.destroy();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		List<String> data = TestProgram.lines(new File(ft, "d.txt"));
		assertTrue(data.get(1), data.get(1).startsWith("F,"));
	}
}
