package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.WebPage;
import filetool.ui.DownloadOptionJTabbedPane;
import filetool.ui.FileToolOperation;

import arcommon.ui.component.MyJComboBox;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Rediger > Tilføj web page... (downloading it from a server on 127.0.0.1) and the
 * handling "Tilføj filer fra podcast XML". The methods run in name order: the first one ticks
 * "Download" in the Download status window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TilfoejWebPageTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static HttpServer server;
	private static String base;
	private static String hostFolder;

	@BeforeClass
	public static void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", TilfoejWebPageTest::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		hostFolder = "Downloaded/127.0.0.1_" + server.getAddress().getPort() + "/";
		TestProgram.start(new File(temp.getRoot(), "ft"));

		// Options > Download: the internet check asks the local server.
		TestProgram.menu("Vindue", "Options");
		JFrame options = TestProgram.window(JFrame.class, "Options");
		DownloadOptionJTabbedPane tab = TestProgram.onEdt(() -> TestProgram.find(options, DownloadOptionJTabbedPane.class));
		List<JTextField> fields = TestProgram.onEdt(() -> TestProgram.findAll(tab, JTextField.class));
		TestProgram.runOnEdt(() -> fields.get(fields.size() - 1).setText(base + "ok"));
		TestProgram.click(options, "OK");
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	private static void serve(HttpExchange exchange) throws java.io.IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = null;
		String type = "text/html";
		if (path.equals("/ok"))
			body = "ok";
		else if (path.equals("/a.html"))
			body = "<html><body>side a</body></html>";
		else if (path.equals("/feed.xml"))
		{
			type = "application/xml";
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Feed</title>\n"
				+ "<item><title>1</title><enclosure url=\"" + base + "e1.mp3\" type=\"audio/mpeg\"/></item>\n"
				+ "<item><title>2</title><enclosure url=\"" + base + "e2.mp3\" type=\"audio/mpeg\"/></item>\n"
				+ "</channel></rss>\n";
		}
		else if (path.equals("/podcast"))
		{
			// Known as a feed by its content type only; an item without enclosure gives its link
			type = "application/rss+xml";
			body = "<rss version=\"2.0\"><channel><title>Podcast uden xml-navn</title>\n"
				+ "<item><title>1</title><link>" + base + "l1.html</link></item>\n"
				+ "<item><title>2</title><link>" + base + "l2.html</link><enclosure url=\"" + base + "e3.mp3\"/></item>\n"
				+ "</channel></rss>\n";
		}
		else if (path.endsWith(".mp3"))
		{
			type = "audio/mpeg";
			body = "mp3";
		}
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@Test
	public void t1_tilfoejWebPageWithDownloadNuFetchesThePageIntoItsLocalName() throws Exception
	{
		int foer = TestProgram.antalElementer();
		JDialog d = opretWebPage(base + "a.html", "Download nu");
		TestProgram.click(d, "OK");
		assertEquals(foer + 1, TestProgram.antalElementer());
		WebPage a = side(base + "a.html");
		assertEquals(TestProgram.file(hostFolder + "a.html").getPath(), a.getFilnavn());

		// Downloading waits for the "Download" box of Vindue > Download status.
		TestProgram.menu("Vindue", "Download status");
		JFrame status = TestProgram.window(JFrame.class, "Download status");
		JCheckBox download = TestProgram.onEdt(() -> TestProgram.find(status, JCheckBox.class));
		if (!TestProgram.onEdt(() -> download.isSelected()))
			TestProgram.click(status, "Download");
		TestProgram.waitFor("a.html hentet", () -> a.getDownloadStatus() == 19);
		assertEquals("<html><body>side a</body></html>", new String(Files.readAllBytes(TestProgram.file(hostFolder + "a.html").toPath()), StandardCharsets.UTF_8));

		TestProgram.menu("Fil", "Save");
		String linje = linje("W,\"" + base + "a.html\",");
		assertTrue(linje, linje.contains(",19,\"text/html\","));
		assertTrue(linje, linje.contains(",\"" + a.getFilnavn() + "\","));
	}

	@Test
	public void t2_tilfoejWebPageNamesFoldersAndPagesWithoutExtensionAndRefusesWhatTheCodeRefuses() throws Exception
	{
		int foer = TestProgram.antalElementer();
		// A folder URL gets the index name, a name without extension gets .html
		TestProgram.click(opretWebPage(base + "mappe/", "Ingen"), "OK");
		assertTrue(side(base + "mappe/").getFilnavn(), side(base + "mappe/").getFilnavn().startsWith(TestProgram.file(hostFolder + "mappe/index - ja").getPath()));
		TestProgram.click(opretWebPage(base + "side", "Ingen"), "OK");
		assertEquals(TestProgram.file(hostFolder + "side.html").getPath(), side(base + "side").getFilnavn());
		assertEquals(foer + 2, TestProgram.antalElementer());

		// The same URL again is refused
		TestProgram.click(opretWebPage(base + "side", "Ingen"), "OK");
		assertEquals(foer + 2, TestProgram.antalElementer());

		// Removing downloaded files cannot be chosen on creation: the dialog stays open
		JDialog d = opretWebPage(base + "ny.html", "Fjern downloaded filer");
		TestProgram.click(d, "OK");
		assertEquals("Man kan ikke v\u00e6lge at fjerne downloadet fil ved oprettelse af webpage", TestProgram.answer("OK"));
		assertTrue(TestProgram.onEdt(() -> d.isShowing()));
		TestProgram.click(d, "Cancel");
		assertEquals(foer + 2, TestProgram.antalElementer());

		// Without a download base path no dialog opens
		String basePath = Opsaetning.hent().getDownloadBasePath();
		TestProgram.runOnEdt(() -> Opsaetning.hent().setDownloadBasePath(""));
		TestProgram.menu("Rediger", "Tilf\u00f8j web page...");
		assertEquals("Webpage kan ikke tilf\u00f8jes, da download base path i options er ikke sat", TestProgram.answer("OK"));
		TestProgram.runOnEdt(() -> Opsaetning.hent().setDownloadBasePath(basePath));
	}

	@Test
	public void t3_tilfoejFilerFraPodcastXMLAddsTheEnclosuresAsWebPages() throws Exception
	{
		TestProgram.click(opretWebPage(base + "feed.xml", "Download nu"), "OK");
		WebPage feed = side(base + "feed.xml");
		TestProgram.waitFor("feed.xml hentet", () -> feed.getDownloadStatus() == 19);

		int foer = TestProgram.antalElementer();
		vaelg(feed);
		tilfoejFraPodcast(foer + 2);
		for (String navn : new String[] { "e1.mp3", "e2.mp3" })
		{
			WebPage ny = side(base + navn);
			assertEquals(FileToolElement.ElementType.TYPE_WEB_PAGE, ny.getType());
			assertEquals(base + "feed.xml", ny.getTilfoejetFra());
			assertEquals(feed.getRefLevel() + 1, ny.getRefLevel());
		}
	}

	@Test
	public void t4_podcastRulesAndErrors() throws Exception
	{
		// A feed known by its content type alone; an item's enclosure wins over its link
		TestProgram.click(opretWebPage(base + "podcast", "Download nu"), "OK");
		WebPage podcast = side(base + "podcast");
		TestProgram.waitFor("podcast hentet", () -> podcast.getDownloadStatus() == 19);
		int foer = TestProgram.antalElementer();
		vaelg(podcast);
		tilfoejFraPodcast(foer + 2);
		assertEquals(base + "podcast", side(base + "l1.html").getTilfoejetFra());
		assertEquals(base + "podcast", side(base + "e3.mp3").getTilfoejetFra());
		assertEquals(null, side(base + "l2.html"));

		// A selected page that was never downloaded is named in the error dialog
		WebPage side = side(base + "side");
		vaelg(podcast, side);
		HandlingTest.menuTilDialog("Funktioner", "Tilf\u00f8j filer fra podcast XML");
		assertEquals("F\u00f8lgende filer blev ikke fundet:\n" + side.getFilnavn() + "\n", TestProgram.answer("OK"));
		assertEquals(foer + 2, TestProgram.antalElementer());

		// With no web page selected
		File fil = TestProgram.write("fil.txt", "x");
		TestProgram.menu("Rediger", "Tilf\u00f8j fil...");
		TestProgram.chooseFile(fil);
		vaelg(TestProgram.onEdt(() -> Model.getModel().findFilnavn(fil.getPath())));
		HandlingTest.menuTilDialog("Funktioner", "Tilf\u00f8j filer fra podcast XML");
		assertEquals("Ingen webPages valgt", TestProgram.answer("OK"));
	}

	/**
	 * Runs the handling on the selection until the model holds the expected number of elements:
	 * the first run may only queue the feed's reference step, as the user then runs it again.
	 */
	private static void tilfoejFraPodcast(int antal)
	{
		for (int i = 0; i < 40 && TestProgram.antalElementer() < antal; i++)
		{
			TestProgram.menu("Funktioner", "Tilf\u00f8j filer fra podcast XML");
			TestProgram.waitFor("the handling", () -> FileToolOperation.getNumberOfOperations() == 0);
			if (TestProgram.antalElementer() < antal)
				TestProgram.sleep(250);
		}
		assertEquals(antal, TestProgram.antalElementer());
	}

	/** Selects the elements in the main window, and waits until the handling's menu item follows. */
	private static void vaelg(FileToolElement... elementer)
	{
		String[] filnavne = new String[elementer.length];
		for (int i = 0; i < elementer.length; i++)
			filnavne[i] = elementer[i].getFilnavn();
		HandlingTest.vaelg(filnavne);
		JMenuItem item = TestProgram.onEdt(() -> TestProgram.findMenuItem(TestProgram.frame().getJMenuBar(), "Funktioner", "Tilf\u00f8j filer fra podcast XML"));
		TestProgram.waitFor("the menu item enabled", () -> TestProgram.onEdt(() -> item.isEnabled()));
	}

	/** Opens Rediger > Tilføj web page... and fills in the URL and the handling. */
	private static JDialog opretWebPage(String url, String handling)
	{
		TestProgram.menu("Rediger", "Tilf\u00f8j web page...");
		JDialog d = TestProgram.dialog("Opret web page");
		TestProgram.runOnEdt(() -> {
			for (JComboBox<?> c : TestProgram.findAll(d, JComboBox.class))
				if (c.isEditable())
					((MyJComboBox) c).setText(url);
				else if ("Download nu".equals(c.getItemAt(1)))
					c.setSelectedItem(handling);
		});
		return d;
	}

	/** The line of the saved data file that starts with the text. */
	private static String linje(String start) throws Exception
	{
		for (String l : TestProgram.lines(TestProgram.file("d.txt")))
			if (l.startsWith(start))
				return l;
		return "";
	}

	private static WebPage side(String url)
	{
		return TestProgram.onEdt(() -> {
			FileToolElement e = Model.getModel().findUrl(url);
			return e instanceof WebPage ? (WebPage) e : null;
		});
	}
}
