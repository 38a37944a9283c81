/*
 * Drives the Options window, Set options root lib and Clear history in a child JVM and checks
 * their effects in that JVM and on disk afterwards. The test starts Scenario in its own process
 * with the settings folder and the root-lib folder as arguments, and with the test's own folder as
 * the working directory. Scenario prints tagged lines such as TABS or REFUSED, and the test reads
 * them back in the same order with lineStartingWith. After the child has ended through Fil > Exit,
 * the test reads the settings XML, the trash list header and Offset lib.txt.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.Opsaetning;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Vindue > Options (values on the tabs are saved in the settings XML and the trash list
 * header, and take effect), Vindue > Set options root lib and Funktioner > Clear history. Runs in
 * a child process (Scenario.main), because Exit ends the JVM; the child's current folder is a
 * folder of the test, where Set options root lib writes Offset lib.txt.
 */
public class KonfigurationOptionsTest
{
	/**
	 * A fresh root per test run holds the settings folder and the child's working directory.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Scenario
	{
		public static void main(String[] args) throws Exception
		{
			try
			{
				// args[0] is the settings folder; KonfigurationTest.vent then waits for the
				// start-up operations to finish.
				TestProgram.start(new File(args[0]));
				KonfigurationTest.vent();
				make(new File(args[1]));
			}
			catch (Throwable e)
			{
				// Writing the trace to stdout puts it in the stream the test reads, and exit(1)
				// ends the child, so the test's waitFor fails at once instead of hanging.
				e.printStackTrace(System.out);
				System.exit(1);
			}
		}

		private static void make(File rodLib) throws Exception
		{
			// TestProgram.write returns the created file, so flad.txt holds a single line: the
			// path of x/a.jpg.
			TestProgram.write("flad.txt", TestProgram.write("x/a.jpg", "a").getPath() + "\n");
			TestProgram.menu("Fil", "Import fladt...");
			TestProgram.chooseFile(TestProgram.file("flad.txt"));
			// The flat import is asynchronous, so the count of elements is polled until it reaches
			// 1.
			TestProgram.waitFor("the imported file", () -> TestProgram.antalElementer() == 1);
			KonfigurationTest.vent();

			TestProgram.menu("Vindue", "Options");
			JFrame options = TestProgram.frame("Options");
			JTabbedPane faner = TestProgram.onEdt(() -> TestProgram.find(options.getContentPane(), JTabbedPane.class));
			// The titles are collected on the EDT because the tab pane is a Swing component.
			System.out.println("TABS " + TestProgram.onEdt(() -> {
				List<String> titler = new ArrayList<String>();
				for (int i = 0; i < faner.getTabCount(); i++)
					titler.add(faner.getTitleAt(i));
				return titler;
			}));
			KonfigurationTest.felt(options, "Titel pattern", "X %a");
			KonfigurationTest.felt(options, "Skrallespands sti", TestProgram.file("Trash").getPath() + File.separator);
			KonfigurationTest.felt(options, "Antal dage f\u00F8r slet fra skrallespand", "12");
			KonfigurationTest.felt(options, "Download check for internet forbindelse URL", "http://127.0.0.1:9/");
			// Each "Ny status ved fejl" selector keeps its own value.
			TestProgram.runOnEdt(() -> {
				status(options, "Ny status ved fejl i l\u00E6ngden").setSelectedIndex(4);
				status(options, "Ny status ved fejl IO Exeception").setSelectedIndex(3);
			});
			// More days before a data backup is deleted than its maximum is refused.
			KonfigurationTest.felt(options, "Antal dage f\u00F8r data backup slettes", "100");
			KonfigurationTest.felt(options, "Max antal dage f\u00F8r data backup slettes", "50");
			// The first OK is expected to fail validation, because 100 is greater than the maximum
			// of 50.
			TestProgram.click(options.getContentPane(), "OK");
			// answer returns the dialog's text. The test expects it to end with the tab title
			// Skrallespand, which shows that the refusal leaves the Skrallespand tab selected.
			System.out.println("REFUSED " + TestProgram.answer("OK") + " " + TestProgram.onEdt(() -> faner.getTitleAt(faner.getSelectedIndex())));
			KonfigurationTest.felt(options, "Max antal dage f\u00F8r data backup slettes", "365");
			// With a maximum of 365 the same value of 100 now passes, and the window closes.
			TestProgram.click(options.getContentPane(), "OK");
			KonfigurationTest.vent();
			System.out.println("CLOSED " + !TestProgram.onEdt(() -> options.isShowing()));
			TestProgram.menu("Vindue", "Options");
			// A fresh Options window reads the stored value back, so the IO index 3 set earlier
			// shows that the setting was kept.
			JFrame igen = TestProgram.frame("Options");
			System.out.println("IO STATUS " + TestProgram.onEdt(() -> status(igen, "Ny status ved fejl IO Exeception").getSelectedIndex()));
			TestProgram.click(igen.getContentPane(), "OK");
			KonfigurationTest.vent();

			// The title is made with the new pattern when the model changes next.
			File b = TestProgram.write("x/b.jpg", "b");
			TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
			TestProgram.chooseFile(b);
			TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == 2);
			// Only the prefix is checked; "X" comes from the pattern "X %a", and 2/2 follows the
			// second file.
			TestProgram.waitFor("the title", () -> TestProgram.onEdt(() -> TestProgram.frame().getTitle()).startsWith("X (2/2)"));
			System.out.println("TITLE " + TestProgram.onEdt(() -> TestProgram.frame().getTitle()));

			// Clear history forgets the file of the import.
			System.out.println("HISTORY " + Opsaetning.hent().getSidsteImportExportFilnavn());
			TestProgram.menu("Funktioner", "Clear history...");
			// After the dialog is answered, the same getter returns null.
			System.out.println("CLEARED " + TestProgram.answer("OK") + " " + Opsaetning.hent().getSidsteImportExportFilnavn());

			// Set options root lib writes Offset lib.txt in the current folder.
			rodLib.mkdirs();
			TestProgram.menu("Vindue", "Set options root lib");
			TestProgram.chooseFile(rodLib);
			// The answered text says the change only applies from the next start.
			System.out.println("ROOTLIB " + TestProgram.answer("OK"));

			TestProgram.menu("Fil", "Exit");
			// Exit asks for confirmation; the answer "Yes" lets the program end the JVM.
			System.out.println("QUESTION " + TestProgram.answer("Yes"));
			// The child never returns from main on its own, so the process ends only through the
			// program's Exit. The test checks this with waitFor(60 s).
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	/** The selector beside the label. */
	static JComboBox<?> status(JFrame frame, String label)
	{
		// Finds the label with exactly this text and takes the component that follows it in the
		// same parent. That component is either the combo itself or a container holding it.
		return TestProgram.onEdt(() -> {
			for (JLabel jLabel : TestProgram.findAll(frame.getContentPane(), JLabel.class))
				if (label.equals(jLabel.getText()))
				{
					List<Component> components = Arrays.asList(jLabel.getParent().getComponents());
					Component felt = components.get(components.indexOf(jLabel) + 1);
					return felt instanceof JComboBox ? (JComboBox<?>) felt : TestProgram.find((java.awt.Container) felt, JComboBox.class);
				}
			throw new AssertionError("No field " + label);
		});
	}

	@Test
	public void optionsGemmesOgVirker() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		File cwd = temp.newFolder("cwd");
		File rodLib = new File(cwd, "ft2");
		// The child uses the same JVM and classpath. user.language=en fixes the locale, so the
		// texts asserted here do not depend on the machine. The working directory is cwd, where
		// Offset lib.txt is expected.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-cp",
				System.getProperty("java.class.path"), Scenario.class.getName(), ft.getPath(), rodLib.getPath()).directory(cwd)
						.redirectErrorStream(true).start();
		// redirectErrorStream merges stderr into this reader, so all the child's output is in one
		// stream.
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("TABS [Generelt, Kategorier, Stier, Skrallespand, Download]", TestProgram.lineStartingWith(out, "TABS"));
		assertEquals("REFUSED Antal dage f\u00F8r data backups slettes er st\u00F8rre end antal max dage Skrallespand", TestProgram.lineStartingWith(out, "REFUSED"));
		assertEquals("CLOSED true", TestProgram.lineStartingWith(out, "CLOSED"));
		assertEquals("IO STATUS 3", TestProgram.lineStartingWith(out, "IO STATUS"));
		String titel = TestProgram.lineStartingWith(out, "TITLE");
		assertTrue(titel, titel.startsWith("TITLE X (2/2)"));
		assertEquals("HISTORY " + new File(ft, "flad.txt").getPath(), TestProgram.lineStartingWith(out, "HISTORY"));
		assertEquals("CLEARED History cleared null", TestProgram.lineStartingWith(out, "CLEARED"));
		assertEquals("ROOTLIB \u00C6ndring har f\u00F8rst betydning fra n\u00E6ste start af programmet", TestProgram.lineStartingWith(out, "ROOTLIB"));
		// This is only reached after every tagged line has been read, so the pipe cannot block the
		// child before Exit.
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));

		// The file holds exactly one line: the chosen folder with a trailing separator.
		assertEquals(List.of(rodLib.getPath() + File.separator), TestProgram.lines(new File(cwd, "Offset lib.txt")));
		String xml = String.join("\n", TestProgram.lines(new File(ft, "File Tool opsætning.xml")));
		assertTrue(xml.contains("<titelPattern>X %a</titelPattern>"));
		assertTrue(xml.contains("<skrallespandsSti>" + new File(ft, "Trash").getPath() + File.separator + "</skrallespandsSti>"));
		assertTrue(xml.contains("<downloadCheckForInternetForbindelseURL>http://127.0.0.1:9/</downloadCheckForInternetForbindelseURL>"));
		// Clear history removes the element entirely, not just its value.
		assertTrue(xml, !xml.contains("<sidsteImportExportFilnavn>"));
		assertTrue(xml.contains("<nyStatusVedFejlILaengden>30</nyStatusVedFejlILaengden>"));
		assertTrue(xml.contains("<nyStatusVedFejlIOExeception>2</nyStatusVedFejlIOExeception>"));
		String header = TestProgram.lines(new File(ft, "Skrallespand.txt")).get(0);
		// The trash list header begins with values that include the typed 12, 100 and 365.
		assertTrue(header, header.startsWith("14,12,30,30,100,10,365,true,"));
	}
}
