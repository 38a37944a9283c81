/*
 * Tests the start from the command line. One test starts the program in this JVM and checks the
 * main window title. The other runs bad argument sets in headless child processes and checks the
 * message each one prints, and that a missing settings folder is not created.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start from the command line. */
public class StartTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void startOpensAMainWindowNamingTheDataFile() throws Exception
	{
		TestProgram.start(new File(temp.getRoot(), "ft"));
		String title = TestProgram.onEdt(() -> TestProgram.frame().getTitle());
		// The title starts with "File Tool - " and the path of d.txt in the folder.
		assertTrue(title, title.startsWith("File Tool - " + TestProgram.file("d.txt").getPath()));
	}

	/** Starts the program in a child process and returns what it printed; it must end by itself. */
	static String runChild(String... args) throws Exception
	{
		// Headless, so the exception ends the process instead of waiting in an error dialog.
		String[] command = new String[args.length + 5];
		// Five fixed entries (java, headless flag, -cp, class path, main class), followed by the
		// arguments.
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-Djava.awt.headless=true";
		command[2] = "-cp";
		command[3] = System.getProperty("java.class.path");
		command[4] = FileToolMain.class.getName();
		System.arraycopy(args, 0, command, 5, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reads until the child closes its output, which normally means it has ended; waitFor then
		// only confirms the exit.
		byte[] output = process.getInputStream().readAllBytes();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return new String(output, "UTF-8");
	}

	@Test
	public void wrongArgumentsEndTheStartWithTheCodesMessage() throws Exception
	{
		File ft = temp.newFolder("args");
		String ol = ft.getPath() + File.separator;
		assertTrue(runChild("-ol", ol, "-ol", ol).contains("FEJL: -ol angivet to gange"));
		assertTrue(runChild("-ol", ol, "-xx").contains("Ukendt parameter: -xx"));
		assertTrue(runChild("-ol").contains("Forkert antal parametre"));
		assertTrue(runChild("-ol", ol, "a.txt", "b.txt").contains("Ukendt parameter: b.txt"));
		// The settings folder named here does not exist under ft.
		String missing = runChild("-ol", ol + "missing" + File.separator);
		assertTrue(missing, missing.contains("Settings parent folder doesn't exist!!"));
		assertFalse(missing.contains("guiMainFrameHasFocusIndex"));
		// The missing folder must not be created by the failed start.
		assertEquals(0, new File(ft, "missing").list() == null ? 0 : 1);
	}
}
