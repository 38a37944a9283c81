package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.fl.AutosaveThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fil > Autosave. The program's timer calls the autosave listener once a second and the
 * shortest interval the settings allow is 60 of those calls; the test makes the calls itself
 * instead of waiting a minute.
 */
public class DatafilAutosaveTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** One second of the program's timer: a call of the listener AutosaveThread.init registered. */
	private static void etSekund() throws Exception
	{
		Field f = AutosaveThread.class.getDeclaredField("autosaveActionListener");
		f.setAccessible(true);
		((ActionListener) f.get(null)).actionPerformed(new ActionEvent(AutosaveThread.class, ActionEvent.ACTION_PERFORMED, "MyTimer"));
	}

	@Test
	public void autosaveRewritesTheChangedDataFileAfterTheInterval() throws Exception
	{
		TestProgram.start(new File(temp.getRoot(), "ft"));
		File d = TestProgram.file("d.txt");
		File opsaetning = TestProgram.file("File Tool ops\u00E6tning.xml");
		assertEquals(60, Opsaetning.hent().getAutosaveInterval());

		TestProgram.menu("Fil", "Autosave");
		assertTrue(Opsaetning.hent().getAutosave());
		File a = TestProgram.write("pics/a.jpg", "a");
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(a);
		TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == 1 && Model.erAendret());
		assertFalse(d.exists());
		assertFalse(opsaetning.exists());

		// The countdown runs while the model is changed; at 0 the worker thread saves it.
		etSekund();
		assertTrue(AutosaveThread.hentAutosaveStatus(), AutosaveThread.hentAutosaveStatus().startsWith("Autosave om 5"));
		for (int i = 0; i < 60 && !d.exists(); i++)
			etSekund();
		TestProgram.waitFor("the autosave", () -> d.exists());
		List<String> linjer = TestProgram.lines(d);
		assertTrue(linjer.get(0), linjer.get(0).startsWith("40,"));
		assertTrue(linjer.get(1), linjer.get(1).startsWith("F,") && linjer.get(1).contains(",\"" + a.getPath() + "\","));
		// The changed settings are saved with it.
		TestProgram.waitFor("the settings", () -> opsaetning.exists());
	}
}
