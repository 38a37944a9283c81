package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import arcommon.event.ActionList;

import filetool.en.Model;
import filetool.en.undo.UndoTrae;
import filetool.fl.DownloaderTraad;
import filetool.fl.OpdaterTraad;
import filetool.ui.FileToolOperation;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Test menu. Each item is clicked in the started program; the output on System.out,
 * the flags, threads and files it changes are checked, and the program keeps running.
 */
public class TestMenuTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static final ByteArrayOutputStream captured = new ByteArrayOutputStream();

	private static File gone;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		PrintStream original = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				original.write(b);
				synchronized (captured)
				{
					captured.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				original.write(b, off, len);
				synchronized (captured)
				{
					captured.write(b, off, len);
				}
			}
		}, true, "UTF-8"));
		File ft = new File(temp.getRoot(), "ft");
		ft.mkdirs();
		// The trash list holds a file that is gone and whose delete time has passed
		gone = new File(ft, "gone.jpg");
		Files.write(new File(ft, "Skrallespand.txt").toPath(), (TestProgram.SKRALLESPANDS_HEADER + "\r\nF,0,-1,\"\",-1,0,\"" + gone.getPath() + "\",0,1,0,0,0\r\n")
				.getBytes(StandardCharsets.UTF_8));
		TestProgram.start(ft);
	}

	/** Clicks the Test menu item and returns what it printed on System.out. */
	private static String test(String item)
	{
		int from = output().length();
		TestProgram.menu("Test", item);
		return output().substring(from);
	}

	private static String output()
	{
		synchronized (captured)
		{
			return new String(captured.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The main window still shows, and no error message is open. */
	private static void stillRunning()
	{
		assertTrue(TestProgram.onEdt(() -> TestProgram.frame().isShowing()));
		for (Window w : TestProgram.onEdt(() -> Window.getWindows()))
			assertFalse(w.toString(), TestProgram.onEdt(() -> w.isShowing() && w instanceof JDialog));
	}

	@Test
	public void printAndToggleItems() throws Exception
	{
		String out = test("Print action listeners");
		int start = out.indexOf("FileToolMain.printAlleActionListeners()...\n");
		assertTrue(out, start >= 0 && out.indexOf("MyTimer.printActionListener():") > start && out.indexOf("printCache:") > start);
		assertTrue(out, out.indexOf("...FileToolMain.printAlleActionListeners()\n") > out.indexOf("printCache:"));

		assertTrue(test("Toggle action listener print").contains("ActionList.print: true\n"));
		assertTrue(ActionList.print);
		int from = output().length();
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(TestProgram.write("pics/b.jpg", "b"));
		out = output().substring(from);
		assertTrue(test("Toggle action listener print").contains("ActionList.print: false\n"));
		assertTrue("fired events are printed while it is on: " + out, out.contains("ActionList.fire "));

		assertTrue(test("Toggle print tid").contains("FileToolMain.printTider: true\n"));
		out = test("Opdater");
		assertTrue(test("Toggle print tid").contains("FileToolMain.printTider: false\n"));
		assertTrue("Opdater redraws the main window, timed while print tid is on: " + out, out.contains("GUIMainFrame.opdater()"));

		out = test("S\u00E6t animations tr\u00E5de i lav prioritet");
		assertTrue(out, out.contains("SaetAnimationsTraadeILavPrioritet:"));
		assertTrue(out, out.contains("        OpdaterTraad class filetool.fl.OpdaterTraad"));

		test("Toggle don't notify");
		assertEquals(0xf, ActionList.generalDoNotNotifyLevel);
		test("Toggle don't notify");
		assertEquals(0, ActionList.generalDoNotNotifyLevel);

		test("Toggle operations hack");
		assertEquals("Operations hack er sat til: true", TestProgram.answer("OK"));
		assertTrue(FileToolOperation.hack);
		test("Toggle operations hack");
		assertEquals("Operations hack er sat til: false", TestProgram.answer("OK"));

		test("Toggle download hack");
		assertEquals("Download hack er sat til: true", TestProgram.answer("OK"));
		assertTrue(DownloaderTraad.hack);
		test("Toggle download hack");
		assertEquals("Download hack er sat til: false", TestProgram.answer("OK"));
		stillRunning();
	}

	@Test
	public void undoThreadNotifyAndCacheItems() throws Exception
	{
		File a = TestProgram.file("pics/a.png");
		a.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", a);
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(a);
		assertTrue(TestProgram.onEdt(() -> UndoTrae.undoSize()) > 0);
		// the background update of the added file's data adds undo steps of its own
		OmdoebTest.rolig();
		test("Reset undo");
		assertEquals(0, (int) TestProgram.onEdt(() -> UndoTrae.undoSize()));

		OpdaterTraad old = OpdaterTraad.opdaterTraad;
		test("Ny opdater tr\u00E5d");
		assertNotSame(old, OpdaterTraad.opdaterTraad);
		assertTrue(OpdaterTraad.opdaterTraad.isAlive());
		TestProgram.waitFor("the old update thread to stop", () -> !old.isAlive());

		// The pause items run on the timer thread that Ny timer tråd replaces
		test("Ny timer tr\u00E5d");
		AtomicInteger updates = new AtomicInteger();
		TestProgram.runOnEdt(() -> Model.getModel().getEntitetsElementer().addActionListener(e -> {
			if (e.getActionCommand().equals("Update all"))
				updates.incrementAndGet();
		}));
		for (String item : new String[] { "Pause notify til klar", "Pause notify til opdateret", "Pause notify til !busy" })
		{
			int before = updates.get();
			test(item);
			TestProgram.waitFor(item, () -> updates.get() > before && ActionList.generalDoNotNotifyLevel == 0);
		}

		// Nothing was shown yet, so there is nothing to reload
		test("Reload due to insufficient memory");
		stillRunning();

		// Choosing the group in the tree shows the image, which puts it in the cache
		JTree tree = TestProgram.find(TestProgram.frame(), JTree.class);
		TestProgram.runOnEdt(() -> tree.setSelectionRow(0));
		// The update thread may have cached the file before the viewer holds it
		Pattern held = Pattern.compile("\n  AntalRef: 1, state: [A-Z_]+, nummer: \\d+, filnavn: \"" + Pattern.quote(a.getPath()) + "\"");
		TestProgram.waitFor("the shown image held in the cache", () -> held.matcher(test("Print cache")).find());
		String out = test("Print cache");
		Matcher m = held.matcher(out);
		assertTrue(out, out.startsWith("printCache:\n") && m.find());
		String cached = m.group().substring(m.group().indexOf("nummer"));
		test("T\u00F8m cache");
		out = test("Print cache");
		assertTrue("a shown image stays: " + out, out.contains(cached));
		test("T\u00F8m cache h\u00E5rdt");
		out = test("Print cache");
		assertTrue("everything goes: " + out, out.startsWith("printCache:\n") && !out.contains(cached));
		stillRunning();
	}

	@Test
	public void trashItems() throws Exception
	{
		File skrallespand = TestProgram.file("Skrallespand.txt");
		// The startup update goes through the list now, not after the start delay
		test("Start skrallespands tr\u00E5d");
		TestProgram.waitFor("the startup update", () -> output().contains("Findes ikke count inc nr 1 til 1 for \"" + gone.getPath() + "\""));

		// The rescan adds the files of the program's own folders (here the crash log) and drops the missing one
		test("Opdater skrallespands fil");
		String crashLog = new File(TestProgram.dir, "Log").getPath();
		TestProgram.waitFor("the rescanned trash list", () -> {
			try
			{
				String s = new String(Files.readAllBytes(skrallespand.toPath()), StandardCharsets.UTF_8);
				return s.contains(crashLog) && !s.contains(gone.getPath());
			}
			catch (Exception e)
			{
				return false;
			}
		});
		stillRunning();
	}
}
