package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;
import filetool.en.Model;
import filetool.en.WebPage;
import filetool.ui.AendreDownloadStatusJComponent;
import filetool.ui.DownloadOptionJTabbedPane;

import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.NumberFieldJComponent;

import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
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
 * Web pages are downloaded from a server on 127.0.0.1 by the Download status window's threads
 * once its "Download" box is ticked; Fjern downloaded filer and the free disk space check on the
 * pages and folders of the same session. The methods run in name order: the first
 * one sees the box off, as a new user does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static final String LAST_MODIFIED = "Tue, 02 Jan 2024 03:04:05 GMT";
	private static final long LAST_MODIFIED_MILLIS = 1704164645000L;

	private static HttpServer server;
	private static String base;
	private static String hostFolder;
	/** The request headers of the last request of each path. */
	private static final Map<String, Map<String, List<String>>> requests = new ConcurrentHashMap<String, Map<String, List<String>>>();
	/** While true, /slow*.bin stalls between its chunks. */
	private static volatile boolean langsom = true;

	@BeforeClass
	public static void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", DownloadTest::serve);
		server.start();
		int port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + port + "/";
		hostFolder = "Downloaded/127.0.0.1_" + port + "/";
		TestProgram.start(new File(temp.getRoot(), "ft"));

		// Options > Download: the internet check asks the local server, first at an address it
		// does not answer.
		saetCheckUrl(base + "nede");
	}

	private static void saetCheckUrl(String url)
	{
		TestProgram.menu("Vindue", "Options");
		JFrame options = TestProgram.window(JFrame.class, "Options");
		DownloadOptionJTabbedPane tab = TestProgram.onEdt(() -> TestProgram.find(options, DownloadOptionJTabbedPane.class));
		List<JTextField> fields = TestProgram.onEdt(() -> TestProgram.findAll(tab, JTextField.class));
		TestProgram.runOnEdt(() -> fields.get(fields.size() - 1).setText(url));
		TestProgram.click(options, "OK");
	}

	@AfterClass
	public static void stop()
	{
		langsom = false;
		server.stop(0);
	}

	private static void serve(HttpExchange exchange) throws java.io.IOException
	{
		String path = exchange.getRequestURI().getPath();
		requests.put(path, new ConcurrentHashMap<String, List<String>>(exchange.getRequestHeaders()));
		String body = null;
		if (path.equals("/ok"))
			body = "ok";
		else if (path.equals("/a.html"))
		{
			body = "<html><a href=\"b.html\">b</a> <a href=\"http://localhost:" + server.getAddress().getPort()
				+ "/c.html\">c</a> <img src=\"i.png\"></html>";
			exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
		}
		else if (path.equals("/b.html") || path.equals("/c.html") || path.equals("/i.png"))
			body = "page " + path;
		else if (path.startsWith("/e") && path.endsWith(".html"))
			body = "0123456789";
		else if (path.equals("/r.html"))
		{
			exchange.getResponseHeaders().add("Location", base + "b.html");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		else if (path.startsWith("/slow"))
		{
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, 300 * 1000);
			try (OutputStream out = exchange.getResponseBody())
			{
				for (int i = 0; i < 300; i++)
				{
					out.write(new byte[1000]);
					out.flush();
					if (langsom)
						TestProgram.sleep(100);
				}
			}
			catch (java.io.IOException e)
			{
				// The program stopped reading.
			}
			return;
		}
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "text/html");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@Test
	public void t1_pageAddedWithDownloadNuIsFetchedWithItsLinksAndImagesOnceDownloadIsTicked() throws Exception
	{
		tilfoejWebPage(base + "a.html", 0, 1, 1, 1, true);

		// Queuing the download brings up the status window, with the master box off by default.
		JFrame status = TestProgram.window(JFrame.class, "Download status");
		JCheckBox download = TestProgram.onEdt(() -> TestProgram.find(status, JCheckBox.class));
		assertFalse(TestProgram.onEdt(() -> download.isSelected()));
		TestProgram.sleep(1500);
		assertEquals(2, side(base + "a.html").getDownloadStatus());
		assertFalse(TestProgram.file(hostFolder + "a.html").exists());

		// The threads wait until the internet check URL answers; the setting is read again each try.
		TestProgram.click(status, "Download");
		JTable table = TestProgram.onEdt(() -> TestProgram.find(status, JTable.class));
		TestProgram.waitFor("the internet check", () -> raekker(table, "Venter p\u00e5 internet forbindelse").size() == 1);
		TestProgram.waitFor("a second try", () -> requests.containsKey("/nede"));
		requests.remove("/nede");
		TestProgram.waitFor("a second try", () -> requests.containsKey("/nede"));
		assertEquals(12, side(base + "a.html").getDownloadStatus());
		assertFalse(TestProgram.file(hostFolder + "a.html").exists());
		saetCheckUrl(base + "ok");
		waitForStatus(base + "a.html", 19);
		WebPage a = side(base + "a.html");
		assertEquals(new String(Files.readAllBytes(TestProgram.file(hostFolder + "a.html").toPath()), StandardCharsets.UTF_8),
			"<html><a href=\"b.html\">b</a> <a href=\"http://localhost:" + server.getAddress().getPort() + "/c.html\">c</a> <img src=\"i.png\"></html>");
		assertEquals("text/html", a.getContentType());
		assertEquals(TestProgram.file(hostFolder + "a.html").length(), a.getFraFilLaengde());
		assertEquals(LAST_MODIFIED_MILLIS, a.getFraFilLastModified());

		// Level 1 inside and outside and "Hent billeder": the internal link, the image and the
		// link to the other host become pages of their own and are fetched too.
		waitForStatus(base + "b.html", 19);
		waitForStatus(base + "i.png", 19);
		waitForStatus("http://localhost:" + server.getAddress().getPort() + "/c.html", 19);
		assertEquals("page /b.html", new String(Files.readAllBytes(TestProgram.file(hostFolder + "b.html").toPath()), StandardCharsets.UTF_8));
		assertTrue(TestProgram.file("Downloaded/localhost_" + server.getAddress().getPort() + "/c.html").exists());
		assertEquals(base + "a.html", requests.get("/b.html").get("Referer").get(0));
		assertTrue(requests.get("/b.html").get("User-agent").get(0).startsWith("Mozilla/5.0"));

		// Data > Delvis reset... of "Fra fil last modified" on a.html sets only that field unknown;
		// Undo brings the server's date back and leaves the length alone.
		marker(a);
		HandlingTest.menuNaarAktiv("Data", "Delvis reset...");
		OpdaterTest.vaelgFeltType("Fra fil last modified");
		HandlingTest.faerdig();
		assertEquals(WebPage.FRA_FIL_LAST_MODIFIED_UKENDT, a.getFraFilLastModified());
		HandlingTest.fortryd();
		assertEquals(TestProgram.file(hostFolder + "a.html").length(), a.getFraFilLaengde());
		assertEquals(LAST_MODIFIED_MILLIS, a.getFraFilLastModified());
	}

	@Test
	public void t2_redirectsExistingFilesAndServerErrorsFollowTheCodesRules() throws Exception
	{
		// A redirect is followed; the file keeps the name of the page's own URL.
		tilfoejWebPage(base + "r.html", 0, 1, 0, 0, false);
		waitForStatus(base + "r.html", 19);
		assertEquals(base + "b.html", String.valueOf(side(base + "r.html").getRedirected()));
		assertEquals("page /b.html", new String(Files.readAllBytes(TestProgram.file(hostFolder + "r.html").toPath()), StandardCharsets.UTF_8));

		// An existing local file: "Skal hentes" fails, "Skal appendes" goes on after its bytes,
		// "Skal overskrives" moves it to the download trash first.
		TestProgram.write(hostFolder + "e0.html", "old");
		TestProgram.write(hostFolder + "e1.html", "ABCD");
		TestProgram.write(hostFolder + "e2.html", "old");
		tilfoejWebPage(base + "e0.html", 1, 0, 0, 0, false);
		tilfoejWebPage(base + "e1.html", 2, 0, 0, 0, false);
		tilfoejWebPage(base + "e2.html", 3, 0, 0, 0, false);
		waitForStatus(base + "e0.html", 20);
		waitForStatus(base + "e1.html", 19);
		waitForStatus(base + "e2.html", 19);
		assertEquals("old", new String(Files.readAllBytes(TestProgram.file(hostFolder + "e0.html").toPath()), StandardCharsets.UTF_8));
		assertEquals("ABCD456789", new String(Files.readAllBytes(TestProgram.file(hostFolder + "e1.html").toPath()), StandardCharsets.UTF_8));
		assertEquals("0123456789", new String(Files.readAllBytes(TestProgram.file(hostFolder + "e2.html").toPath()), StandardCharsets.UTF_8));
		File[] trash = TestProgram.file("Downloaded skrallespand").listFiles();
		assertEquals(1, trash.length);
		assertEquals("old", new String(Files.readAllBytes(new File(trash[0], "e2.html").toPath()), StandardCharsets.UTF_8));

		// A page the server does not have.
		tilfoejWebPage(base + "mangler.html", 0, 1, 0, 0, false);
		waitForStatus(base + "mangler.html", 21);
		assertFalse(TestProgram.file(hostFolder + "mangler.html").exists());
	}

	@Test
	public void t3_threadsFollowTheLimitAndPauseFortsaetAndStopActOnThem() throws Exception
	{
		TestProgram.menu("Vindue", "Download status");
		JFrame status = TestProgram.window(JFrame.class, "Download status");
		JTable table = TestProgram.onEdt(() -> TestProgram.find(status, JTable.class));
		NumberFieldJComponent maxTraade = TestProgram.onEdt(() -> TestProgram.find(status, NumberFieldJComponent.class));
		TestProgram.runOnEdt(() -> {
			maxTraade.setText("2");
			maxTraade.postActionEvent();
		});
		// Idle threads past the new limit are asked to stop at the next tick.
		TestProgram.waitFor("at most two threads", () -> TestProgram.onEdt(() -> table.getRowCount()) <= 4);
		for (int i = 1; i <= 3; i++)
			tilfoejWebPage(base + "slow" + i + ".bin", 0, 1, 0, 0, false);

		// Two threads, each with its row, plus the rows of finished threads and the total.
		TestProgram.waitFor("two downloading threads", () -> raekker(table, "Downloader filen").size() == 2);
		TestProgram.sleep(1500);
		assertEquals(2, raekker(table, "Downloader filen").size());
		String url = TestProgram.onEdt(() -> (String) table.getValueAt(raekker(table, "Downloader filen").get(0), 21));
		int venter = 0;
		for (int i = 1; i <= 3; i++)
			if (side(base + "slow" + i + ".bin").getDownloadStatus() == 2)
				venter++;
		assertEquals(1, venter);

		// Pause on the selected thread: it stops fetching bytes until Fortsæt.
		vaelg(table, url);
		klik(status, "Pause");
		TestProgram.waitFor("the paused row", () -> "Download pauset".equals(celle(table, url, 1)));
		Object bytes = celle(table, url, 3);
		TestProgram.sleep(1500);
		assertEquals(bytes, celle(table, url, 3));

		// Vis shows the thread's page in a viewer; Marker i alle frames puts the main window's focus
		// row on it.
		vaelg(table, url);
		klik(status, "Vis");
		TestProgram.window(filetool.ui.GUIVisImageJFrame.class, "");
		vaelg(table, url);
		klik(status, "Marker i alle frames");
		WebPage side = side(url);
		TestProgram.waitFor("the page marked in the main window", () -> TestProgram.onEdt(() -> {
			int raekke = TestProgram.find(TestProgram.frame(), filetool.ui.FileToolElementListJComponent.class).getHasFocus();
			return raekke >= 0 && TestProgram.frame().getFileToolElementListe().get(raekke).getEntitet() == side;
		}));
		vaelg(table, url);
		klik(status, "Forts\u00e6t");
		TestProgram.waitFor("the row going on", () -> "Downloader filen".equals(celle(table, url, 1)));

		klik(status, "Pause alle");
		TestProgram.waitFor("all rows paused", () -> raekker(table, "Download pauset").size() == 2);
		klik(status, "Forts\u00e6t alle");
		TestProgram.waitFor("all rows going on", () -> raekker(table, "Downloader filen").size() == 2);

		// Stop ends that thread's download: the part fetched stays and the page is marked stopped.
		vaelg(table, url);
		klik(status, "Stop");
		waitForStatus(url, 22);
		String navn = url.substring(url.lastIndexOf('/') + 1);
		assertTrue(TestProgram.file(hostFolder + navn).length() < 300000);

		// The third page gets a thread of its own; Stop alle stops what runs.
		for (int i = 1; i <= 3; i++)
		{
			String u = base + "slow" + i + ".bin";
			if (!u.equals(url))
				TestProgram.waitFor(u + " downloading", () -> "Downloader filen".equals(celle(table, u, 1)));
		}
		klik(status, "Stop alle");
		int stoppet = 0;
		for (int i = 1; i <= 3; i++)
		{
			String u = base + "slow" + i + ".bin";
			TestProgram.waitFor(u + " ended", () -> !WebPage.erStatusUnderbehandling(side(u).getDownloadStatus()));
			if (side(u).getDownloadStatus() == 22)
				stoppet++;
		}
		assertEquals(3, stoppet);
	}

	@Test
	public void t4_theDownloadLogGetsALineAboutEveryMinute() throws Exception
	{
		// The status window's timer writes the totals of the last minute. The test moves its tick
		// count to the last second of the minute instead of waiting for it.
		java.lang.reflect.Field logTid = filetool.ui.GUIDownloadStatusJFrame.class.getDeclaredField("logTid");
		logTid.setAccessible(true);
		logTid.setInt(null, 60);
		File folder = TestProgram.file("Log/Download log");
		TestProgram.waitFor("the download log", () -> folder.list() != null && folder.list().length == 1);
		File log = folder.listFiles()[0];
		assertTrue(log.getName(), log.getName().startsWith("Download log.txt"));
		// Time, then bytes, downloads OK, failed, checked and updated since the line before.
		TestProgram.waitFor("a line", () -> {
			try
			{
				return TestProgram.lines(log).size() > 0;
			}
			catch (java.io.IOException e)
			{
				return false;
			}
		});
		int ok = 0;
		for (String line : TestProgram.lines(log))
		{
			assertTrue(line, line.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} +\\d+ +\\d+ +\\d+ +\\d+ +\\d+"));
			ok += Integer.parseInt(line.trim().split(" +")[3]);
		}
		// a, b, c, i.png, r, e1 and e2 of the tests before.
		assertEquals(7, ok);
	}

	/** Rediger > Fjern downloaded filer, and Undo. */
	@Test
	public void t5_fjernDownloadedFilerMovesTheCopyToTheDownloadTrashAndUndoBringsItBack() throws Exception
	{
		File lokal = TestProgram.file(hostFolder + "b.html");
		String indhold = new String(Files.readAllBytes(lokal.toPath()), StandardCharsets.UTF_8);
		int antal = TestProgram.antalElementer();
		WebPage b = side(base + "b.html");
		marker(b);
		TestProgram.waitFor("the menu item enabled", () -> TestProgram.onEdt(() -> TestProgram.findMenuItem(TestProgram.frame().getJMenuBar(), "Rediger", "Fjern downloaded filer").isEnabled()));
		TestProgram.menu("Rediger", "Fjern downloaded filer");
		TestProgram.waitFor("the copy moved", () -> !lokal.exists());
		File flyttet = null;
		for (File slot : TestProgram.file("Downloaded skrallespand").listFiles())
			if (new File(slot, "b.html").exists())
				flyttet = new File(slot, "b.html");
		assertNotNull(flyttet);
		assertTrue(flyttet.getParentFile().getName().matches("\\d{4}-\\d{2}-\\d{2} \\d{2};\\d{2}"));
		assertEquals(indhold, new String(Files.readAllBytes(flyttet.toPath()), StandardCharsets.UTF_8));
		assertEquals(antal, TestProgram.antalElementer());
		assertTrue(side(base + "b.html") == b);

		// Registered in the trash list as a downloaded file (type 7) that came from the page's copy.
		TestProgram.menu("Test", "Start skrallespands tr\u00e5d");
		String linje = "\"" + flyttet.getPath() + "\"";
		TestProgram.waitFor("the trash entry", () -> skrallespandsLinje(linje) != null);
		String entry = skrallespandsLinje(linje);
		assertTrue(entry, entry.startsWith("F,7,") && entry.contains("\"" + lokal.getPath() + "\""));

		TestProgram.waitFor("Undo enabled", () -> TestProgram.onEdt(() -> TestProgram.findMenuItem(TestProgram.frame().getJMenuBar(), "Rediger", "Undo").isEnabled()));
		TestProgram.menu("Rediger", "Undo");
		TestProgram.waitFor("the copy back", () -> lokal.exists());
		assertFalse(flyttet.exists());
		assertEquals(indhold, new String(Files.readAllBytes(lokal.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The drives of the program's folders are checked at start and then every 300 timer
	 * ticks. No small file system can be made here without root, so a folder on /proc (a file
	 * system with no free space) is chosen as download base path, and the test moves the tick
	 * count to the next check instead of waiting five minutes.
	 */
	@Test
	public void t6_aFolderOnADriveWithoutFreeSpaceGivesTheWarningAtEveryCheck() throws Exception
	{
		// The folders of this test are on a drive with room: no warning came at start.
		assertTrue(TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && TestProgram.find(w, javax.swing.JOptionPane.class) != null)
					return false;
			return true;
		}));

		TestProgram.menu("Vindue", "Options");
		JFrame options = TestProgram.window(JFrame.class, "Options");
		DownloadOptionJTabbedPane tab = TestProgram.onEdt(() -> TestProgram.find(options, DownloadOptionJTabbedPane.class));
		TestProgram.type(tab, 0, "/proc/");
		TestProgram.click(options, "OK");

		java.lang.reflect.Field timeCount = CheckFreeDiskSpace.class.getDeclaredField("timeCount");
		timeCount.setAccessible(true);
		for (int i = 0; i < 2; i++)
		{
			timeCount.setInt(null, 300);
			String besked = TestProgram.answer("OK");
			assertEquals("Der er kun lidt fri plads p\u00e5 \"/proc/\" drev: 0\n", besked);
		}
	}

	/** Selects the page's row in the main window's list, as a click on it does. */
	private static void marker(WebPage side)
	{
		TestProgram.runOnEdt(() -> {
			int row = TestProgram.frame().getFileToolElementListe().indexOf(side);
			TestProgram.find(TestProgram.frame(), filetool.ui.FileToolElementListJComponent.class).setRowSelectionInterval(row, row);
		});
	}

	private static String skrallespandsLinje(String tekst)
	{
		try
		{
			for (String l : TestProgram.lines(TestProgram.file("Skrallespand.txt")))
				if (l.contains(tekst))
					return l;
		}
		catch (java.io.IOException e)
		{
			// Being rewritten.
		}
		return null;
	}

	/** Clicks the button once the window's timer has enabled it, as a user waits to see it. */
	private static void klik(JFrame window, String tekst)
	{
		TestProgram.waitFor("the button " + tekst, () -> TestProgram.onEdt(() -> TestProgram.findButton(window, tekst).isEnabled()));
		TestProgram.click(window, tekst);
	}

	private static List<Integer> raekker(JTable table, String statusTekst)
	{
		return TestProgram.onEdt(() -> {
			List<Integer> result = new ArrayList<Integer>();
			for (int r = 0; r < table.getRowCount() - 2; r++)
				if (statusTekst.equals(table.getValueAt(r, 1)))
					result.add(r);
			return result;
		});
	}

	private static Object celle(JTable table, String url, int kolonne)
	{
		return TestProgram.onEdt(() -> {
			for (int r = 0; r < table.getRowCount() - 2; r++)
				if (url.equals(table.getValueAt(r, 21)))
					return table.getValueAt(r, kolonne);
			return null;
		});
	}

	private static void vaelg(JTable table, String url)
	{
		TestProgram.runOnEdt(() -> {
			for (int r = 0; r < table.getRowCount() - 2; r++)
				if (url.equals(table.getValueAt(r, 21)))
					table.setRowSelectionInterval(r, r);
		});
	}

	/** Adds the page with Rediger > Tilføj web page... (nyStatus and handling are list indexes). */
	private static void tilfoejWebPage(String url, int nyStatus, int handling, int intern, int extern, boolean billeder)
	{
		TestProgram.menu("Rediger", "Tilf\u00f8j web page...");
		JDialog d = TestProgram.dialog("Opret web page");
		TestProgram.runOnEdt(() -> {
			for (JComboBox<?> c : TestProgram.findAll(d, JComboBox.class))
				if (c instanceof AendreDownloadStatusJComponent)
					c.setSelectedIndex(nyStatus);
				else if (c.isEditable())
					((MyJComboBox) c).setText(url);
				else if ("Download nu".equals(c.getItemAt(1)))
					c.setSelectedIndex(handling);
			List<NumberFieldJComponent> numbers = TestProgram.findAll(d, NumberFieldJComponent.class);
			// Ref level, Intern hent niveau, Extern hent niveau.
			numbers.get(1).setNumber(intern);
			numbers.get(2).setNumber(extern);
			for (JCheckBox c : TestProgram.findAll(d, JCheckBox.class))
				if (c.getText().equals("Hent billeder"))
					c.setSelected(billeder);
				else if (c.getText().equals("Auto opdater"))
					c.setSelected(false);
		});
		TestProgram.click(d, "OK");
	}

	private static WebPage side(String url)
	{
		return TestProgram.onEdt(() -> {
			Iterator<FileToolElement> it = Model.getModel().getEntitetsElementer().clonedIterator();
			while (it.hasNext())
			{
				FileToolElement e = it.next();
				if (e instanceof WebPage && ((WebPage) e).getFraFilnavn().toString().equals(url))
					return (WebPage) e;
			}
			return null;
		});
	}

	private static void waitForStatus(String url, int status)
	{
		TestProgram.waitFor(url + " with status " + status, () -> {
			WebPage side = side(url);
			return side != null && side.getDownloadStatus() == status;
		});
	}
}
