package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import arcommon.StringUtil;

import filetool.en.FileToolElement;
import filetool.en.Model;

import java.awt.image.BufferedImage;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data > Reset / Delvis reset / Check / Opdater, selected and "alle", filled in again by the
 * background update thread (the field types and their queues); Funktioner > Statistik... and
 * Funktioner > Rediger model kommentar....
 */
public class OpdaterTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static final String HEADER_40 = "40,1,0,0,1,2,3,4,5,6,7,8,9,10,11,12,13,true,true,true,true,true,true,true,true,true,true,true,true,true,true,0,false,10,\"\",\"\",0";

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.start(temp.newFolder("ft"));
	}

	/**
	 * Writes a data file with the default header and the lines, and loads it with Fil > Load...
	 * (without grouping, so the window's list shows every element).
	 */
	static File load(String navn, String... linjer) throws Exception
	{
		File f = TestProgram.write(navn, HEADER_40 + "\n" + (linjer.length == 0 ? "" : String.join("\n", linjer) + "\n"));
		vaelgGruppering("Ingen gruppering");
		TestProgram.load(f);
		TestProgram.waitFor("the window's list", () -> TestProgram.onEdt(() -> linjer.length == 0 || TestProgram.frame().getFileToolElementListe() != null && TestProgram.frame().getFileToolElementListe().size() == linjer.length));
		// A question asked while the load's progress window is still open would be closed with it.
		TestProgram.waitFor("the progress window to close", () -> TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().startsWith("filetool.util.progress."))
					return false;
			return true;
		}));
		return f;
	}

	/** Chooses the grouping rule in the main window's combo box. */
	static void vaelgGruppering(String regel)
	{
		TestProgram.runOnEdt(() -> TestProgram.find(TestProgram.frame().getContentPane(), JComboBox.class).setSelectedItem(regel));
		TestProgram.idle();
	}

	/** An F line with the size, compare and selected values and every other value unknown. */
	static String fLinje(File f, long size, int compare, boolean selected)
	{
		return "F," + size + "," + compare + ",-1,-1,-1,-1,0,0,0,0,0,0,false,\"" + f.getPath() + "\"," + selected + ",-1,-1,\" \",\"\"";
	}

	private static String fLinje(File f, long size, boolean selected)
	{
		return fLinje(f, size, -3, selected);
	}

	static FileToolElement element(File f)
	{
		return TestProgram.onEdt(() -> {
			for (Iterator<FileToolElement> it = Model.getModel().getEntitetsElementer().clonedIterator(); it.hasNext();)
			{
				FileToolElement e = it.next();
				if (e.getFilnavn().equals(f.getPath()) || e.getFilnavn().equals(f.getPath() + File.separator))
					return e;
			}
			return null;
		});
	}

	private static long size(File f)
	{
		return element(f).getSize(false);
	}

	/** Answers the "Vælg felt type" dialog with the field type shown as the text. */
	static void vaelgFeltType(String feltType)
	{
		JDialog dialog = TestProgram.dialog("V\u00E6lg felt type");
		TestProgram.runOnEdt(() -> TestProgram.find(dialog.getContentPane(), JComboBox.class).setSelectedItem(feltType));
		TestProgram.click(dialog.getContentPane(), "OK");
	}

	@Test
	public void resetCheckAndUpdateFromTheDataMenu() throws Exception
	{
		File a = TestProgram.write("pics/a.jpg", "aaaaaaaaaa");
		File b = TestProgram.write("pics/b.jpg", "bbbbbbbbbbbbbbbbbbbb");
		File c = TestProgram.file("pics/c.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", c);
		File pics = c.getParentFile();
		// a.jpg is selected and its size is wrong (1); b.jpg is not selected and has the right size;
		// the image c.png and the folder pics have every value unknown.
		File d = load("d25.txt", fLinje(a, 1, true), fLinje(b, 20, false), fLinje(c, -1, false),
			"M,-1,-1,\"" + pics.getPath() + File.separator + "\",false,-1,-1,\" \",\"\"");

		// Opdater forces the recomputation of the selected a.jpg: its size becomes the file's length.
		TestProgram.menu("Data", "Opdater");
		TestProgram.waitFor("a's size", () -> size(a) == 10);
		TestProgram.waitFor("a exists", () -> element(a).getFindes() == FileToolElement.FINDES);
		assertEquals(20, size(b));

		// Opdater alle (after its question) computes every value of every element.
		TestProgram.menu("Data", "Opdater alle");
		assertEquals("Opdater alle. Forts\u00E6t?", TestProgram.answer("OK"));
		FileToolElement billede = element(c);
		FileToolElement mappe = element(pics);
		TestProgram.waitFor("c's dimensions", () -> TestProgram.onEdt(() -> billede.getBredde() == 40 && billede.getHoejde() == 30 && billede.getAnimation(false) >= 0));
		TestProgram.waitFor("the folder's counts", () -> TestProgram.onEdt(() -> mappe.getAntalFiler() == 3 && mappe.getAntalUnderbiblioteker() == 0));
		assertEquals(c.length(), size(c));

		// Delvis reset of the size sets it unknown, and the update thread computes it again.
		a.delete();
		TestProgram.write("pics/a.jpg", "aaaaa");
		TestProgram.menu("Data", "Delvis reset...");
		vaelgFeltType("Size");
		TestProgram.waitFor("a's new size", () -> size(a) == 5);

		// With the Size queue switched off (Data > Opdatering...), Delvis opdater of the size is
		// refused, and a reset size stays unknown.
		saetKoeAktiv("Size", false);
		TestProgram.menu("Data", "Delvis opdater...");
		vaelgFeltType("Size");
		assertEquals("Felt type \"size\" er ikke sat til at blive opdateret", TestProgram.answer("OK"));
		TestProgram.menu("Data", "Delvis check alle");
		vaelgFeltType("Size");
		assertEquals("Felt type \"size\" er ikke sat til at blive opdateret", TestProgram.answer("OK"));
		TestProgram.menu("Data", "Reset");
		TestProgram.waitFor("a reset", () -> size(a) == -1);
		TestProgram.menu("Fil", "Save");
		TestProgram.waitFor("the save", () -> linjer(d).get(1).startsWith("F,-1,"));
		TestProgram.sleep(500);
		assertEquals(-1, size(a));

		// Switched on again, Check alle fills in what is unknown.
		saetKoeAktiv("Size", true);
		TestProgram.menu("Data", "Check alle");
		TestProgram.answer("OK");
		TestProgram.waitFor("a checked", () -> size(a) == 5 && element(a).getFindes() == FileToolElement.FINDES && element(a).getLastModified() == a.lastModified());
	}

	@Test
	public void feltTyperUseTheirQueues() throws Exception
	{
		File mappe = new File(TestProgram.dir, "talt");
		TestProgram.write("talt/1.jpg", "1");
		TestProgram.write("talt/2.jpg", "2");
		new File(mappe, "under").mkdirs();
		// The selected folder with wrong counts: 7 sub folders, 5 files.
		load("d25b.txt", "M,7,5,\"" + mappe.getPath() + File.separator + "\",true,-1,-1,\" \",\"\"");
		FileToolElement m = element(mappe);

		// With the "Filer" queue off, the field type "antal filer" is refused; "antal elementer"
		// (both count queues) is not, and only the sub folder count is computed.
		saetKoeAktiv("Filer", false);
		TestProgram.menu("Data", "Delvis check alle");
		vaelgFeltType("Antal filer");
		assertEquals("Felt type \"antal filer\" er ikke sat til at blive opdateret", TestProgram.answer("OK"));
		TestProgram.menu("Data", "Delvis opdater...");
		vaelgFeltType("Antal elementer");
		TestProgram.waitFor("the sub folder count", () -> TestProgram.onEdt(() -> m.getAntalUnderbiblioteker()) == 1);
		assertEquals(5, (int) TestProgram.onEdt(() -> m.getAntalFiler()));

		// Delvis reset of "antal elementer" sets both counts unknown; the file count stays so.
		TestProgram.menu("Data", "Delvis reset...");
		vaelgFeltType("Antal elementer");
		TestProgram.waitFor("the reset", () -> TestProgram.onEdt(() -> m.getAntalFiler()) == -1);
		TestProgram.sleep(500);
		assertEquals(-1, (int) TestProgram.onEdt(() -> m.getAntalFiler()));

		// With the queue on again, Delvis check alle of "antal filer" counts the files.
		saetKoeAktiv("Filer", true);
		TestProgram.menu("Data", "Delvis check alle");
		vaelgFeltType("Antal filer");
		TestProgram.waitFor("the file count", () -> TestProgram.onEdt(() -> m.getAntalFiler()) == 2);
	}

	@Test
	public void statistikSumsTheElements() throws Exception
	{
		File s1 = TestProgram.write("stat/s1.bin", new String(new char[1000]).replace('\0', 's'));
		File s2 = TestProgram.write("stat/s2.bin", new String(new char[1000]).replace('\0', 't'));
		File mangler = TestProgram.file("stat/mangler.bin");
		load("d27.txt", fLinje(s1, 1000, true), fLinje(s2, 1000, false), fLinje(mangler, -2, false));

		TestProgram.menu("Funktioner", "Statistik...");
		String besked = TestProgram.answer("OK");
		assertTrue(besked, besked.contains("  Total size: " + StringUtil.longToStringWithUnit(2000) + " (2,000) byte\n"));
		assertTrue(besked, besked.contains("  Selected size: " + StringUtil.longToStringWithUnit(1000) + " (1,000) byte\n"));
		assertTrue(besked, besked.contains("  Gruppe total size: " + StringUtil.longToStringWithUnit(2000) + " (2,000) byte\n"));
		// The missing file's size is "Nan" (-2): it adds nothing and is counted.
		assertTrue(besked, besked.contains("  Antal nan size: 1\n"));
	}

	@Test
	public void modelKommentarIsSavedAfterTheHeader() throws Exception
	{
		File k = TestProgram.write("k.jpg", "k");
		File d = load("d28.txt", fLinje(k, 1, false));
		assertFalse(titel(), titel().contains(" !!! "));

		TestProgram.menu("Funktioner", "Rediger model kommentar...");
		JFrame frame = TestProgram.frame("Rediger model kommentar");
		TestProgram.runOnEdt(() -> TestProgram.find(frame.getContentPane(), JTextArea.class).setText("linje 1\nlinje 2"));
		TestProgram.click(frame.getContentPane(), "OK");
		TestProgram.waitFor("the title's marker", () -> titel().contains(" !!! "));

		TestProgram.menu("Fil", "Save");
		TestProgram.waitFor("the save", () -> linjer(d).size() == 4);
		List<String> linjer = linjer(d);
		assertTrue(linjer.get(0), linjer.get(0).endsWith(",2"));
		assertEquals("linje 1", linjer.get(1));
		assertEquals("linje 2", linjer.get(2));
		assertTrue(linjer.get(3), linjer.get(3).startsWith("F,"));
	}

	private static String titel()
	{
		return TestProgram.onEdt(() -> TestProgram.frame().getTitle());
	}

	static List<String> linjer(File f)
	{
		try
		{
			return TestProgram.lines(f);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Ticks or unticks the queue's row under "Prioritering og opdatering" in Data > Opdatering.... */
	private static void saetKoeAktiv(String koe, boolean aktiv)
	{
		TestProgram.menu("Data", "Opdatering...");
		JDialog dialog = TestProgram.dialog("Opdatering");
		TestProgram.runOnEdt(() -> {
			for (JTable table : TestProgram.findAll(dialog.getContentPane(), JTable.class))
				for (int i = 0; i < table.getRowCount(); i++)
					if (koe.equals(table.getValueAt(i, 1)))
						table.setValueAt(aktiv, i, 0);
		});
		TestProgram.click(dialog.getContentPane(), "OK");
	}
}
