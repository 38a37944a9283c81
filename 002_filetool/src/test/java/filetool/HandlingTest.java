package filetool;

import static filetool.TestProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import arcommon.StringUtil;
import arcommon.ui.component.FileNameJComponent;
import arcommon.ui.component.MyJList;
import arcommon.ui.component.NumberFieldJComponent;
import filetool.en.WebPage;
import filetool.fl.FileToolElement;
import filetool.ui.FileToolOperation;
import filetool.ui.GUIMainJFrame;
import filetool.ui.GUIOptionsJFrame;
import filetool.ui.GUIVisImageJFrame;
import filetool.ui.MultiImageComponent;
import filetool.util.image.BMPLoader;
import filetool.util.image.CacheElement;

/**
 * Vis; Åben, Åben mappe, Åben URL; Vis fil reference, Vis ref til; Rediger filer, Multi rediger
 * filer; selection and Marker i alle frames: handlings run from the
 * menus and keys of the started program on the selected elements. Every test works on files of its
 * own folder and sets the selection it needs first.
 */
public class HandlingTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		// The data backup folder of earlier sessions: a save that has to create it records that as
		// an undo step of its own, which would come between a handling and its undo here.
		new File(ft, "Backup - Data").mkdirs();
		start(ft);
	}

	// ------------------------------------------------------------------ helpers

	/** Waits until the queued operations are done too (idle() counts only the started ones). */
	static void faerdig()
	{
		idle();
		waitFor("the queued operations", () -> FileToolOperation.getNumberOfOperations() == 0);
		idle();
	}

	/** Adds the files through Rediger > Tilføj fil... and waits until the window lists them. */
	static void tilfoej(File... filer)
	{
		for (File f : filer)
		{
			menu("Rediger", "Tilf\u00f8j fil...");
			chooseFile(f);
		}
		for (File f : filer)
			waitFor("the window's list to show " + f, () -> element(f.getPath()) != null);
	}

	/** The element of the main window's list with the file name. */
	static FileToolElement element(String filnavn)
	{
		return onEdt(() -> {
			if (frame().getFileToolElementListe() == null)
				return null;
			for (int i = 0; i < frame().getFileToolElementListe().size(); i++)
			{
				FileToolElement e = frame().getFileToolElementListe().get(i);
				if (filnavn.equals(e.getFilnavn()))
					return e;
			}
			return null;
		});
	}

	/**
	 * Once the window lists the elements (a group's list fills after it is chosen), deselects all
	 * (Ctrl+Shift+A), then selects the elements as clicks in the list do.
	 */
	static void vaelg(String... filnavne)
	{
		for (String filnavn : filnavne)
			waitFor("the window's list to show " + filnavn, () -> element(filnavn) != null);
		key(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		for (String filnavn : filnavne)
		{
			FileToolElement e = element(filnavn);
			assertNotNull(filnavn, e);
			runOnEdt(() -> e.setSelected(true));
		}
		faerdig();
	}

	/**
	 * Presses the key in the main window: the event goes to its focused component, or to its group
	 * tree when the focus is in no component of the window.
	 */
	static void key(int keyCode, int modifiers, char c)
	{
		tryk(keyCode, modifiers, c);
		faerdig();
	}

	/** As key, without waiting for the operations it starts (e.g. one showing a dialog). */
	static void tryk(int keyCode, int modifiers, char c)
	{
		GUIMainJFrame frame = frame();
		Component target = onEdt(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner == null || SwingUtilities.getWindowAncestor(owner) != frame)
				owner = find(frame.getFileToolGruppeJPanel(), javax.swing.JTree.class);
			return owner;
		});
		SwingUtilities.invokeLater(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, c)));
		onEdt(() -> null);
	}

	/** Clicks the menu item once the program has enabled it (handling items follow the selection). */
	static void menuNaarAktiv(String... sti)
	{
		naarAktiv(sti);
		menu(sti);
	}

	/**
	 * Clicks the menu item once enabled, without waiting for the operations: a handling shows its
	 * dialogs and messages from a running operation, which ends only when they are answered.
	 */
	static void menuTilDialog(String... sti)
	{
		naarAktiv(sti);
		JMenuItem item = onEdt(() -> findMenuItem(frame().getJMenuBar(), sti));
		SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	/** Waits until the program has enabled the menu item (a user sees it before using its key). */
	static void naarAktiv(String... sti)
	{
		JMenuItem item = onEdt(() -> findMenuItem(frame().getJMenuBar(), sti));
		waitFor(Arrays.toString(sti) + " enabled", () -> onEdt(() -> item.isEnabled()));
	}

	/** Rediger > Undo, once the program has enabled it. */
	static void fortryd()
	{
		JMenuItem undo = onEdt(() -> findMenuItem(frame().getJMenuBar(), "Rediger", "Undo"));
		waitFor("Undo enabled", () -> onEdt(() -> undo.isEnabled()));
		menu("Rediger", "Undo");
		faerdig();
	}

	/**
	 * Fil > Save, then the saved line of the element from its file name on: filnavn, selected,
	 * findes, lastModified, sted, kommentar, category ids.
	 */
	static List<String> hale(String filnavn) throws Exception
	{
		menu("Fil", "Save");
		faerdig();
		for (String l : lines(file("d.txt")))
		{
			String[] felter = StringUtil.splitStringAtComma(l, true);
			for (int i = 1; i < felter.length; i++)
				if (filnavn.equals(felter[i]))
					return Arrays.asList(felter).subList(i, felter.length);
		}
		fail("no line for " + filnavn + " in " + lines(file("d.txt")));
		return null;
	}

	/** The whole saved line of the element (Fil > Save first). */
	static String[] linje(String filnavn) throws Exception
	{
		hale(filnavn);
		for (String l : lines(file("d.txt")))
			if (Arrays.asList(StringUtil.splitStringAtComma(l, true)).contains(filnavn))
				return StringUtil.splitStringAtComma(l, true);
		return null;
	}

	static <T extends Window> T vindue(Class<T> type)
	{
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor("a window " + type.getSimpleName(), () -> {
			found.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
						return type.cast(w);
				return null;
			}));
			return found.get() != null;
		});
		return found.get();
	}

	static File billede(String navn, String format, int rgb) throws Exception
	{
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				image.setRGB(x, y, rgb);
		File f = file(navn);
		f.getParentFile().mkdirs();
		assertTrue(ImageIO.write(image, format, f));
		return f;
	}

	/** The colour in the middle of each of the n cells of the first row, as painted. */
	static List<Color> farver(MultiImageComponent c, int n)
	{
		return onEdt(() -> {
			BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(image.getGraphics());
			List<Color> farver = new ArrayList<Color>();
			for (int i = 0; i < n; i++)
				farver.add(new Color(image.getRGB(c.getWidth() * (2 * i + 1) / (2 * n), c.getHeight() / 2)));
			return farver;
		});
	}

	static boolean ligner(Color c, int rgb)
	{
		Color forventet = new Color(rgb);
		return Math.abs(c.getRed() - forventet.getRed()) < 40 && Math.abs(c.getGreen() - forventet.getGreen()) < 40
			&& Math.abs(c.getBlue() - forventet.getBlue()) < 40;
	}

	/** Sets the commands of Vindue > Options > Generelt: default, folder, folder select, URL. */
	static void kommandoer(String fil, String mappe, String mappeSelect, String url)
	{
		menu("Vindue", "Options");
		GUIOptionsJFrame options = vindue(GUIOptionsJFrame.class);
		List<FileNameJComponent> felter = onEdt(() -> findAll(options, FileNameJComponent.class));
		runOnEdt(() -> {
			felter.get(0).setFileName(fil);
			felter.get(1).setFileName(mappe);
			felter.get(2).setFileName(mappeSelect);
			felter.get(3).setFileName(url);
		});
		click(options, "OK");
	}

	static List<String> linjer(File f)
	{
		try
		{
			return f.exists() ? lines(f) : new ArrayList<String>();
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ Vis

	@Test
	public void visShowsTheSelectedImagesInTheViewer() throws Exception
	{
		File a = billede("vis/a.jpg", "jpg", 0xff0000);
		File b = billede("vis/b.png", "png", 0x00ff00);
		File c = billede("vis/c.bmp", "bmp", 0x0000ff);
		File t = write("vis/t.txt", "ikke et billede");
		tilfoej(a, b, c, t);
		vaelg(a.getPath(), b.getPath(), c.getPath());

		// Alt+V (Rediger > Vis...)
		naarAktiv("Rediger", "Vis...");
		key(KeyEvent.VK_V, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		GUIVisImageJFrame viewer = vindue(GUIVisImageJFrame.class);
		MultiImageComponent billeder = onEdt(() -> find(viewer, MultiImageComponent.class));
		// V. 3 shows the three side by side: red JPEG, green PNG, blue BMP (through BMPLoader)
		runOnEdt(() -> findAll(viewer, JComboBox.class).get(0).setSelectedIndex(2));
		waitFor("the three images painted", () -> {
			List<Color> f = farver(billeder, 3);
			return ligner(f.get(0), 0xff0000) && ligner(f.get(1), 0x00ff00) && ligner(f.get(2), 0x0000ff);
		});
		assertTrue(CacheElement.cacheSize() >= 3);

		// "Vis info" and "Pre cache" are remembered for the next viewer
		click(viewer, "Vis info");
		click(viewer, "Pre cache");
		click(viewer, "Luk");
		assertFalse(onEdt(() -> viewer.isShowing()));
		vaelg(b.getPath());
		menuNaarAktiv("Rediger", "Vis...");
		GUIVisImageJFrame viewer2 = vindue(GUIVisImageJFrame.class);
		assertTrue(onEdt(() -> ((JCheckBox) findButton(viewer2, "Vis info")).isSelected()));
		assertTrue(onEdt(() -> ((JCheckBox) findButton(viewer2, "Pre cache")).isSelected()));
		MultiImageComponent billeder2 = onEdt(() -> find(viewer2, MultiImageComponent.class));
		// the grid size chosen before is kept too, and the one selected image fills the window
		assertEquals("3", onEdt(() -> String.valueOf(findAll(viewer2, JComboBox.class).get(0).getSelectedItem())));
		waitFor("b.png painted", () -> ligner(farver(billeder2, 1).get(0), 0x00ff00));
		click(viewer2, "Vis info");
		click(viewer2, "Pre cache");
		// b is selected: "Vis ikke ikke selected" keeps it, "Vis ikke selected" takes it away and
		// the empty viewer closes
		click(viewer2, "Vis ikke ikke selected");
		assertTrue(onEdt(() -> viewer2.isShowing()));
		click(viewer2, "Vis ikke selected");
		assertFalse(onEdt(() -> viewer2.isShowing()));
	}

	@Test
	public void bmpFilesWithPaddedBitRowsOrAV5HeaderAreReadAsWritten() throws Exception
	{
		// 1 bit at width 10 (rows of 2 bytes padded to 4), and 24 bits at width 5
		BufferedImage bits = new BufferedImage(10, 5, BufferedImage.TYPE_BYTE_BINARY);
		BufferedImage rgb = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 5; y++)
			{
				bits.setRGB(x, y, (x * y + x) % 3 == 0 ? 0xffffffff : 0xff000000);
				if (x < 5 && y < 4)
					rgb.setRGB(x, y, x * 0x330000 + y * 0x4400 + 0x22);
			}
		File en = file("bmp/en.bmp");
		File v5 = file("bmp/v5.bmp");
		en.getParentFile().mkdirs();
		assertTrue(ImageIO.write(bits, "bmp", en) && ImageIO.write(rgb, "bmp", v5));
		// the 40-byte info header made a 124-byte V5 one: 84 zero bytes more, sizes and offset moved
		byte[] b = Files.readAllBytes(v5.toPath());
		ByteBuffer ny = ByteBuffer.allocate(b.length + 84).order(ByteOrder.LITTLE_ENDIAN).put(b, 0, 54).put(new byte[84]).put(b, 54, b.length - 54);
		Files.write(v5.toPath(), ny.putInt(2, b.length + 84).putInt(10, 54 + 84).putInt(14, 124).array());
		for (File f : new File[] {en, v5})
		{
			BufferedImage forventet = ImageIO.read(f);
			BufferedImage laest = BMPLoader.load(f.getPath());
			assertEquals(f.getName(), forventet.getWidth() + "x" + forventet.getHeight(), laest.getWidth() + "x" + laest.getHeight());
			for (int x = 0; x < forventet.getWidth(); x++)
				for (int y = 0; y < forventet.getHeight(); y++)
					assertEquals(f.getName() + " " + x + "," + y, forventet.getRGB(x, y), laest.getRGB(x, y));
		}
	}

	@Test
	public void theImageCacheFillsAndEmptiesDownToMaxCacheStoerrelse() throws Exception
	{
		// Options > Generelt "Max cache størrelse" 5 (the smallest the field allows)
		menu("Vindue", "Options");
		GUIOptionsJFrame options = vindue(GUIOptionsJFrame.class);
		List<NumberFieldJComponent> tal = onEdt(() -> findAll(options, NumberFieldJComponent.class));
		runOnEdt(() -> tal.get(1).setNumber(5));
		click(options, "OK");
		assertEquals(5, CacheElement.maxCacheStoerrelse);

		List<String> navne = new ArrayList<String>();
		List<File> filer = new ArrayList<File>();
		for (int i = 0; i < 8; i++)
		{
			filer.add(billede("cache/" + i + ".png", "png", 0x101010 * (i + 1)));
			navne.add(filer.get(i).getPath());
		}
		tilfoej(filer.toArray(new File[0]));
		vaelg(navne.toArray(new String[0]));
		menuNaarAktiv("Rediger", "Vis...");
		GUIVisImageJFrame viewer = vindue(GUIVisImageJFrame.class);
		// all 8 on screen at once (V. 8): the cache holds them all, above its limit
		runOnEdt(() -> findAll(viewer, JComboBox.class).get(0).setSelectedIndex(7));
		waitFor("all 8 images in the cache", () -> CacheElement.cacheSize() >= 8);
		runOnEdt(() -> findAll(viewer, JComboBox.class).get(0).setSelectedIndex(0));
		click(viewer, "Luk");

		// the next image looked at makes room: the cache is back within the limit
		vaelg(navne.get(0));
		menuNaarAktiv("Rediger", "Vis...");
		GUIVisImageJFrame viewer2 = vindue(GUIVisImageJFrame.class);
		waitFor("the cache emptied down to 5", () -> CacheElement.cacheSize() <= 5);
		click(viewer2, "Luk");
	}

	// ------------------------------------------------------------------ Åben

	@Test
	public void aabenStartsTheCommandsOfOptionsAndDeselectsWhatWasOpened() throws Exception
	{
		File ud = file("aab-ud");
		ud.mkdirs();
		File x = write("aab/x.txt", "x");
		File m = file("aab/m");
		m.mkdirs();
		kommandoer("/bin/sh<split>-c<split>echo \"fil $0\" >> " + ud + "/log.txt",
			"/bin/sh<split>-c<split>echo mappe %f >> " + ud + "/log.txt",
			"/bin/sh<split>-c<split>echo select %f >> " + ud + "/log.txt",
			"/bin/sh<split>-c<split>echo \"url $0\" >> " + ud + "/log.txt");
		tilfoej(x);
		menu("Rediger", "Tilf\u00f8j en mappe...");
		chooseFile(m);
		String mappe = m.getPath() + File.separator;
		waitFor("the folder element", () -> element(mappe) != null);

		// Rediger > Åben...: the default command gets the file as its argument
		vaelg(x.getPath());
		menuNaarAktiv("Rediger", "\u00c5ben...");
		waitFor("the file command", () -> linjer(new File(ud, "log.txt")).contains("fil " + x.getPath()));
		assertFalse(onEdt(() -> element(x.getPath()).getSelected()));

		// an extension command of Options > Generelt ("..." beside "Åben kommandoer pr. extension")
		// goes before the default one
		File png = billede("aab/y.PNG", "png", 0x00ff00);
		tilfoej(png);
		menu("Vindue", "Options");
		GUIOptionsJFrame options = vindue(GUIOptionsJFrame.class);
		AbstractButton extensions = onEdt(() -> {
			for (AbstractButton knap : findAll(options, AbstractButton.class))
				if ("...".equals(knap.getText()) && !(knap.getParent() instanceof FileNameJComponent))
					return knap;
			return null;
		});
		SwingUtilities.invokeLater(() -> extensions.doClick(0));
		JDialog kommandoer = dialog("Rediger extensions kommandoer");
		click(kommandoer, "Opret");
		// (the list dialog's title begins with this one's, so the title is matched whole)
		JDialog kommandoDialog = dialogMedTitel("Rediger extensions kommando");
		runOnEdt(() -> {
			findAll(kommandoDialog, javax.swing.JTextField.class).get(0).setText("png");
			findAll(kommandoDialog, FileNameJComponent.class).get(1).setFileName("/bin/sh<split>-c<split>echo \"png $0\" >> " + ud + "/log.txt");
		});
		click(kommandoDialog, "OK");
		click(kommandoer, "OK");
		click(options, "OK");
		vaelg(png.getPath());
		menuNaarAktiv("Rediger", "\u00c5ben...");
		waitFor("the extension command", () -> linjer(new File(ud, "log.txt")).contains("png " + png.getPath()));

		// Alt+I (Åben mappe...): a folder goes to the folder command, a file to the select command,
		// %f replaced by the path
		vaelg(x.getPath(), mappe);
		naarAktiv("Rediger", "\u00c5ben mappe...");
		key(KeyEvent.VK_I, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		waitFor("the folder commands", () -> linjer(new File(ud, "log.txt")).containsAll(Arrays.asList("mappe " + mappe, "select " + x.getPath())));
		assertFalse(onEdt(() -> element(x.getPath()).getSelected() || element(mappe).getSelected()));

		// Rediger > Åben URL...: only web pages; the URL is the last argument
		vaelg(x.getPath());
		menuTilDialog("Rediger", "\u00c5ben URL...");
		assertEquals("Ingen web pages fundet", answer("OK"));
		String url = "http://x.test/side.html";
		menu("Rediger", "Tilf\u00f8j web page...");
		JDialog opret = dialog("Opret web page");
		runOnEdt(() -> {
			for (JComboBox<?> c : findAll(opret, JComboBox.class))
				if (c.isEditable())
					((arcommon.ui.component.MyJComboBox) c).setText(url);
				else if ("Download nu".equals(c.getItemAt(1)))
					c.setSelectedItem("Ingen");
		});
		click(opret, "OK");
		faerdig();
		String lokal = onEdt(() -> filetool.en.Model.getModel().findUrl(url).getFilnavn());
		waitFor("the web page element", () -> element(lokal) != null);
		vaelg(lokal, x.getPath());
		menuNaarAktiv("Rediger", "\u00c5ben URL...");
		waitFor("the URL command", () -> linjer(new File(ud, "log.txt")).contains("url " + url));
		assertFalse(onEdt(() -> element(lokal).getSelected()));
		assertTrue(onEdt(() -> element(x.getPath()).getSelected()));
	}

	@Test
	public void aabenMappeOpensAtMostTenAndAabenReportsWhatFails() throws Exception
	{
		File ud = file("aab10-ud");
		ud.mkdirs();
		// without %f the quoted path is appended to the command
		kommandoer("/bin/findes-ikke", "/bin/sh<split>-c<split>echo >> " + ud + "/log.txt", "/bin/sh<split>-c<split>echo >> " + ud + "/log.txt", "");
		List<String> navne = new ArrayList<String>();
		List<File> filer = new ArrayList<File>();
		for (int i = 0; i < 11; i++)
		{
			filer.add(write("aab10/f" + (i < 10 ? "0" : "") + i + ".txt", "" + i));
			navne.add(filer.get(i).getPath());
		}
		tilfoej(filer.toArray(new File[0]));
		vaelg(navne.toArray(new String[0]));
		menuTilDialog("Rediger", "\u00c5ben mappe...");
		assertEquals("Ikke alle mapper \u00e5bnet. Kun de f\u00f8rst 10 \u00e5bnet", answer("OK"));
		waitFor("ten lines", () -> linjer(new File(ud, "log.txt")).size() == 10);
		sleep(300);
		assertEquals(10, linjer(new File(ud, "log.txt")).size());
		for (String l : linjer(new File(ud, "log.txt")))
			assertTrue(l, navne.contains(l.trim()));
		int valgte = 0;
		for (String n : navne)
			valgte += onEdt(() -> element(n).getSelected()) ? 1 : 0;
		assertEquals(1, valgte);

		// a command that cannot start: the code's message, the element stays selected
		vaelg(navne.get(0));
		menuTilDialog("Rediger", "\u00c5ben...");
		assertEquals("\u00c5bning af filen fejlede", answer("OK"));
		assertTrue(onEdt(() -> element(navne.get(0)).getSelected()));

		// a file gone from the disk is named
		assertTrue(filer.get(1).delete());
		vaelg(navne.get(1));
		menuTilDialog("Rediger", "\u00c5ben...");
		assertEquals("Filen \"" + navne.get(1) + "\" findes ikke", answer("OK"));
		kommandoer("", "", "", "");
	}

	// ------------------------------------------------------------------ references

	@Test
	public void visFilReferenceListsWhatTheFileLinksToAndTilfoejAddsAWebPage() throws Exception
	{
		File p = write("ref/p.html", "<html><a href=\"http://x.test/b.html\">b</a><a href=\"q.html\">q</a><img src=\"i.png\"></html>");
		tilfoej(p);
		vaelg(p.getPath());
		menuTilDialog("Rediger", "Vis fil reference...");
		JDialog d = dialog("Vis ref");
		List<MyJList> lister = onEdt(() -> findAll(d, MyJList.class));
		// the references are computed in the background and the dialog follows
		waitFor("the links in the dialog", () -> onEdt(() -> lister.get(1).getItemCount() == 2));
		assertEquals(Arrays.asList("https://i.png"), items(lister.get(0)));
		// a local file has no host of its own: all links count as internal ones
		assertEquals(Arrays.asList("http://x.test/b.html", "https://q.html"), items(lister.get(1)));
		assertEquals(Arrays.asList(), items(lister.get(2)));
		assertEquals(Arrays.asList(), items(lister.get(3)));

		// select the first internal link and press its Tilføj: a W element, one ref level deeper
		int foer = antalElementer();
		runOnEdt(() -> find(lister.get(1), JList.class).setSelectedIndex(0));
		List<AbstractButton> tilfoej = new ArrayList<AbstractButton>();
		for (AbstractButton b : onEdt(() -> findAll(d, AbstractButton.class)))
			if ("Tilf\u00f8j".equals(b.getText()))
				tilfoej.add(b);
		SwingUtilities.invokeLater(() -> tilfoej.get(1).doClick(0));
		faerdig();
		assertEquals(foer + 1, antalElementer());
		WebPage b = onEdt(() -> (WebPage) filetool.en.Model.getModel().findUrl("http://x.test/b.html"));
		assertNotNull(b);
		assertEquals(1, b.getRefLevel());
		runOnEdt(() -> d.dispose());

		// Funktioner > Vis ref til...: the files linking to the selected page get selected
		waitFor("the web page element", () -> element(b.getFilnavn()) != null);
		vaelg(b.getFilnavn());
		menu("Funktioner", "Vis ref til...");
		faerdig();
		assertEquals("true", hale(p.getPath()).get(1));
	}

	@Test
	public void theReferenceParserFollowsItsRules() throws Exception
	{
		// too short (under 50 bytes), a letter outside the allowed ones in the first 50 characters,
		// no "html" there
		File lille = write("refr/lille.html", "<html><a href=\"a.html\">a</a></html>");
		File tegn = write("refr/tegn.html", "<html>\u00e6<a href=\"a.html\">a</a> og mere tekst til de halvtreds tegn</html>");
		File ikke = write("refr/ikke.html", "<htm><a href=\"a.htm\">a</a> og mere tekst til de halvtreds tegn</htm>");
		// comments and scripts are skipped, an anchor is cut off, the same link counts once,
		// javascript: is left out, a repeated attribute name is an error, and the file ends inside
		// a tag
		File fuld = write("refr/fuld.html", "<html><!-- <a href=\"skjult.html\"> --><script>var a = \"<a href='js.html'>\";</script>\r\n"
			+ "<a href=\"a.html#x\">A</a><a href='a.html'>igen</a><a href=\"javascript:void(0)\">j</a>\n"
			+ "<a href=\"mailto:x@y.test\">m</a><img src=\"i.png\" alt=\"x\" ALT=\"y\"><a href=\"http://c.test/../d.html\">d</a><a name=\"n\"></a><a");
		// a reference of only a space is skipped like an empty one
		File tom = write("refr/tom.html", "<html><img src=\" \"><a href=\"a.html\">a</a><img src=\"i.png\"> og mere tekst</html>");
		tilfoej(lille, tegn, ikke, fuld, tom);
		vaelg(lille.getPath(), tegn.getPath(), ikke.getPath(), fuld.getPath(), tom.getPath());
		menuNaarAktiv("Data", "Opdater");
		faerdig();
		for (File f : new File[] {lille, tegn, ikke, fuld, tom})
			waitFor("the references of " + f, () -> !"0".equals(refFelter(f.getPath()).get(0)));
		assertEquals(Arrays.asList("5", "0", "0", "0", "0"), refFelter(lille.getPath()));
		assertEquals(Arrays.asList("7", "0", "0", "0", "0"), refFelter(tegn.getPath()));
		assertEquals(Arrays.asList("7", "0", "0", "0", "0"), refFelter(ikke.getPath()));
		List<String> r = refFelter(fuld.getPath());
		assertEquals(r.toString(), "2", r.get(0));
		// internal links, included images, external links, then the errors
		assertEquals(Arrays.asList("3", "https://a.html", "mailto:x@y.test", "http://c.test/d.html"), r.subList(1, 5));
		assertEquals(Arrays.asList("1", "https://i.png", "0"), r.subList(5, 8));
		int fejl = Integer.parseInt(r.get(8));
		String fejlTekst = String.join("|", r.subList(9, 9 + fejl));
		assertTrue(fejlTekst, fejlTekst.contains("Duplicate attribute name:"));
		assertTrue(fejlTekst, fejlTekst.contains("Fil ikke afstuttet korrekt"));
		assertFalse(fejlTekst, fejlTekst.contains("skjult") || fejlTekst.contains("js.html"));
		assertEquals(Arrays.asList("1", "1", "https://a.html", "1", "https://i.png", "0", "0"), refFelter(tom.getPath()));
	}

	/** The saved ref fields of the F line: refStatus, then the counted lists up to refLevel. */
	static List<String> refFelter(String filnavn)
	{
		try
		{
			String[] linje = linje(filnavn);
			int filnavnIndex = Arrays.asList(linje).indexOf(filnavn);
			return Arrays.asList(linje).subList(7, filnavnIndex - 2);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static List<String> items(MyJList l)
	{
		return onEdt(() -> {
			List<String> r = new ArrayList<String>();
			for (int i = 0; i < l.getItemCount(); i++)
				r.add(l.getItem(i));
			return r;
		});
	}

	// ------------------------------------------------------------------ Rediger filer

	@Test
	public void redigerFilerSetsRefLevelStedAndKommentarAndUndoRestoresThem() throws Exception
	{
		File a = write("red/a.txt", "a");
		File b = write("red/b.txt", "b");
		File c = write("red/c.txt", "c");
		tilfoej(a, b, c);

		// Rediger > Rediger filer... on one file
		vaelg(a.getPath());
		menuTilDialog("Rediger", "Rediger filer...");
		JDialog d = dialog("Rediger fil");
		List<JCheckBox> opdater = onEdt(() -> findAll(d, JCheckBox.class));
		runOnEdt(() -> {
			opdater.get(0).setSelected(true); // ref level
			find(d, NumberFieldJComponent.class).setNumber(3);
			opdater.get(1).setSelected(true); // sted
			findAll(d, JComboBox.class).get(0).setSelectedItem(filetool.en.FileToolElement.stedToString('B'));
		});
		vaelgRadio(d, "Edit");
		runOnEdt(() -> find(d, JTextArea.class).setText("hej, \"du\""));
		click(d, "OK");
		faerdig();
		List<String> hale = hale(a.getPath());
		assertEquals("B", hale.get(4));
		assertEquals("hej, \"du\"", hale.get(5));
		assertEquals("3", refLevel(a.getPath()));
		// one undo takes the whole edit back
		fortryd();
		hale = hale(a.getPath());
		assertEquals(" ", hale.get(4));
		assertEquals("", hale.get(5));
		assertEquals("0", refLevel(a.getPath()));

		// Multi rediger filer... on two: the same changes on both
		vaelg(b.getPath(), c.getPath());
		menuTilDialog("Rediger", "Multi rediger filer...");
		JDialog m = dialog("Multi rediger filer");
		runOnEdt(() -> {
			findAll(m, JCheckBox.class).get(0).setSelected(false);
			findAll(m, JCheckBox.class).get(1).setSelected(true);
			findAll(m, JComboBox.class).get(0).setSelectedItem(filetool.en.FileToolElement.stedToString('C'));
		});
		vaelgRadio(m, "Edit (Word wrap)");
		runOnEdt(() -> find(m, JTextArea.class).setText("f\u00e6lles"));
		click(m, "OK");
		faerdig();
		for (File f : new File[] {b, c})
		{
			assertEquals("C", hale(f.getPath()).get(4));
			assertEquals("f\u00e6lles", hale(f.getPath()).get(5));
		}
		fortryd();
		for (File f : new File[] {b, c})
		{
			assertEquals(" ", hale(f.getPath()).get(4));
			assertEquals("", hale(f.getPath()).get(5));
		}
	}

	/** The saved ref level of the F line (the field before frameTag, which precedes the tail). */
	static String refLevel(String filnavn) throws Exception
	{
		String[] linje = linje(filnavn);
		int filnavnIndex = Arrays.asList(linje).indexOf(filnavn);
		return linje[filnavnIndex - 2];
	}

	@Test
	public void redigerFilerRefusesWhatTheCodeRefuses() throws Exception
	{
		File a = write("red2/a.txt", "a");
		tilfoej(a);
		File m = file("red2/m");
		m.mkdirs();
		menu("Rediger", "Tilf\u00f8j en mappe...");
		chooseFile(m);
		String mappe = m.getPath() + File.separator;
		waitFor("the folder element", () -> element(mappe) != null);

		// nothing chosen to update: the dialog stays open
		vaelg(a.getPath());
		menuTilDialog("Rediger", "Rediger filer...");
		JDialog d = dialog("Rediger fil");
		runOnEdt(() -> {
			for (JCheckBox box : findAll(d, JCheckBox.class))
				box.setSelected(false);
			findAll(d, JComboBox.class).get(1).setSelectedIndex(0);
		});
		vaelgRadio(d, "View text");
		SwingUtilities.invokeLater(() -> findButton(d, "OK").doClick(0));
		assertEquals("Der er ikke valgte noget at opdatere", svar("OK"));
		assertTrue(onEdt(() -> d.isShowing()));
		click(d, "Cancel");

		// folders are no files
		vaelg(mappe);
		menuTilDialog("Rediger", "Multi rediger filer...");
		assertEquals("Ingen filer valgt", answer("OK"));
		menuTilDialog("Rediger", "Vis fil reference...");
		assertEquals("Ingen filer fundet", answer("OK"));
	}

	/** Answers the JOptionPane shown while an operation still runs (answer() waits for it to end). */
	static String svar(String knap)
	{
		AtomicReference<javax.swing.JOptionPane> pane = new AtomicReference<javax.swing.JOptionPane>();
		waitFor("a message dialog", () -> {
			pane.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && find(w, javax.swing.JOptionPane.class) != null)
						return find(w, javax.swing.JOptionPane.class);
				return null;
			}));
			return pane.get() != null;
		});
		String besked = onEdt(() -> pane.get().getMessage() instanceof Object[] ? Arrays.toString((Object[]) pane.get().getMessage()) : String.valueOf(pane.get().getMessage()));
		AbstractButton b = onEdt(() -> findButton(pane.get(), knap));
		SwingUtilities.invokeLater(() -> b.doClick(0));
		waitFor("the message dialog to close", () -> onEdt(() -> !pane.get().isShowing()));
		return besked;
	}

	/** Presses OK while the handling's operation runs and expects the code's message. */
	static void okMedFejl(JDialog d, String besked)
	{
		AbstractButton ok = onEdt(() -> findButton(d, "OK"));
		SwingUtilities.invokeLater(() -> ok.doClick(0));
		assertEquals(besked, svar("OK"));
		assertTrue(onEdt(() -> d.isShowing()));
	}

	static JDialog dialogMedTitel(String titel)
	{
		AtomicReference<JDialog> fundet = new AtomicReference<JDialog>();
		waitFor("the dialog " + titel, () -> {
			fundet.set(onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && titel.equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			}));
			return fundet.get() != null;
		});
		return fundet.get();
	}

	static void vaelgRadio(Container c, String tekst)
	{
		for (JRadioButton r : onEdt(() -> findAll(c, JRadioButton.class)))
			if (tekst.equals(r.getText()))
			{
				// the dialog belongs to a running operation: no idle() here
				runOnEdt(() -> r.doClick(0));
				return;
			}
		fail("no radio button " + tekst);
	}

	// ------------------------------------------------------------------ selection

	@Test
	public void selectToggleAndDeselectChangeTheSavedSelectedFieldAndUndoRestoresIt() throws Exception
	{
		File a = write("sel/a.txt", "a");
		File b = write("sel/b.txt", "b");
		tilfoej(a, b);
		vaelg(a.getPath());

		menu("Data", "Toggle select");
		faerdig();
		assertEquals("false", hale(a.getPath()).get(1));
		assertEquals("true", hale(b.getPath()).get(1));
		fortryd();
		assertEquals("true", hale(a.getPath()).get(1));
		assertEquals("false", hale(b.getPath()).get(1));

		menu("Data", "Select");
		faerdig();
		assertEquals("true", hale(b.getPath()).get(1));
		menu("Data", "Deselect");
		faerdig();
		assertEquals("false", hale(a.getPath()).get(1));
		assertEquals("false", hale(b.getPath()).get(1));

		// Ctrl+A, Ctrl+Shift+A, Alt+A
		key(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("true", hale(a.getPath()).get(1));
		assertEquals("true", hale(b.getPath()).get(1));
		key(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("false", hale(b.getPath()).get(1));
		runOnEdt(() -> element(b.getPath()).setSelected(true));
		key(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("true", hale(a.getPath()).get(1));
		assertEquals("false", hale(b.getPath()).get(1));
	}

	@Test
	public void markerIAlleFramesSelectsTheElementsGroupInEveryWindow() throws Exception
	{
		File a = write("mark/a.txt", "a");
		File b = billede("mark/b.png", "png", 0x808080);
		tilfoej(a, b);
		vaelg(b.getPath());

		// a second window grouped by Endelse, showing the .txt group (keys would go to the window
		// in focus, the new one, from here on: the first window is used through its menus only)
		menu("Vindue", "Nyt");
		waitFor("the second window", () -> onEdt(() -> {
			try
			{
				return filetool.ui.GUIFunktioner.getGUIMainFrame(1).isShowing();
			}
			catch (IndexOutOfBoundsException e)
			{
				return false;
			}
		}));
		GUIMainJFrame andet = onEdt(() -> filetool.ui.GUIFunktioner.getGUIMainFrame(1));
		try
		{
			JComboBox<?> gruppering = onEdt(() -> {
				for (JComboBox<?> c : findAll(andet, JComboBox.class))
					if (c.getItemCount() > 0 && "Ingen gruppering".equals(String.valueOf(c.getItemAt(0))))
						return c;
				return null;
			});
			runOnEdt(() -> gruppering.setSelectedItem("Endelse"));
			faerdig();
			waitFor("the groups of Endelse", () -> onEdt(() -> find(andet.getFileToolGruppeJPanel(), javax.swing.JTree.class).getRowCount() >= 2));
			klikGruppeMed(andet, a.getPath());
			waitFor("a shown in the second window", () -> onEdt(() -> listeIndeholder(andet, a.getPath())));

			// Rediger > Marker i alle frames on b.png in the first window
			menuNaarAktiv("Rediger", "Marker i alle frames");
			faerdig();
			waitFor("the .png group in the second window", () -> onEdt(() -> listeIndeholder(andet, b.getPath()) && !listeIndeholder(andet, a.getPath())));
			int index = onEdt(() -> andet.getFileToolElementListe().indexOf(element(andet, b.getPath())));
			assertEquals(index, (int) onEdt(() -> andet.getAktueltPerspektiv().getHasFocus()));
			assertTrue(onEdt(() -> listeIndeholder(frame(), b.getPath())));
		}
		finally
		{
			// close the second window
			SwingUtilities.invokeLater(() -> andet.dispatchEvent(new java.awt.event.WindowEvent(andet, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			waitFor("the second window to close", () -> onEdt(() -> !andet.isShowing()));
			faerdig();
		}
	}

	/** Clicks the node of the window's group tree whose group lists the file, once the tree has it. */
	static void klikGruppeMed(GUIMainJFrame frame, String filnavn)
	{
		javax.swing.JTree tree = onEdt(() -> find(frame.getFileToolGruppeJPanel(), javax.swing.JTree.class));
		waitFor("a group with " + filnavn, () -> onEdt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
			{
				javax.swing.tree.TreePath p = tree.getPathForRow(r);
				Object o = ((javax.swing.tree.DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
				filetool.fl.FileToolElementListe liste = ((filetool.fl.FileToolElementGruppe) o).getFileToolElementListe();
				for (int i = 0; i < liste.size(); i++)
					if (filnavn.equals(liste.get(i).getFilnavn()))
					{
						tree.setSelectionPath(p);
						return true;
					}
			}
			return false;
		}));
		faerdig();
	}

	static filetool.en.FileToolElement modelElement(String filnavn)
	{
		return onEdt(() -> {
			java.util.Iterator<?> it = filetool.en.Model.getModel().getEntitetsElementer().clonedIterator();
			while (it.hasNext())
			{
				filetool.en.FileToolElement e = (filetool.en.FileToolElement) it.next();
				if (filnavn.equals(e.getFilnavn()))
					return e;
			}
			return null;
		});
	}

	static FileToolElement element(GUIMainJFrame frame, String filnavn)
	{
		for (int i = 0; i < frame.getFileToolElementListe().size(); i++)
			if (filnavn.equals(frame.getFileToolElementListe().get(i).getFilnavn()))
				return frame.getFileToolElementListe().get(i);
		return null;
	}

	static boolean listeIndeholder(GUIMainJFrame frame, String filnavn)
	{
		return frame.getFileToolElementListe() != null && element(frame, filnavn) != null;
	}
}
