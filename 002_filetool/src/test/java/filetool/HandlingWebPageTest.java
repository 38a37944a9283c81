/*
 * UI tests for the single and multi web page edit dialogs, run against one shared program instance
 * and a local HTTP server that answers every path. The class setup starts the server, starts the
 * program in a temporary folder and points the Options internet check at the server. `side` adds
 * each page with Handling "Ingen" so nothing is fetched, and each test reads results back from the
 * saved W line through `w`. Each test uses its own path prefix (r/, m/, s/, h/), so its URLs never
 * clash with pages added by other tests.
 */
package filetool;

import static filetool.HandlingTest.faerdig;
import static filetool.HandlingTest.fortryd;
import static filetool.HandlingTest.linje;
import static filetool.HandlingTest.menuTilDialog;
import static filetool.HandlingTest.okMedFejl;
import static filetool.HandlingTest.svar;
import static filetool.HandlingTest.vaelg;
import static filetool.HandlingTest.vindue;
import static filetool.TestProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.NumberFieldJComponent;
import filetool.en.Model;
import filetool.en.WebPage;
import filetool.fl.DownloaderTraad;
import filetool.fl.OpdaterTraad;
import filetool.ui.AendreDownloadStatusJComponent;
import filetool.ui.DownloadOptionJTabbedPane;
import filetool.ui.GUIOptionsJFrame;

/**
 * Rediger web page... and Multi rediger web pages... on W elements of pages served from
 * 127.0.0.1: status, crawl levels, loop count and the Handling choices.
 */
public class HandlingWebPageTest
{
	/**
	 * JUnit creates the folder before `startProgram` runs and deletes it after the last test.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Shared by every test; `base` holds the server's real address and ends in a slash, so page
	 * paths are appended directly.
	 */
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// Port 0 lets the system pick a free port, and backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HandlingWebPageTest::serve);
		server.start();
		// The port is read back after binding, because port 0 was only a request for any free
		// port.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		File ft = new File(temp.getRoot(), "ft");
		ft.mkdirs();
		// The program folder and its "Backup - Data" subfolder exist before `start` runs on them.
		new File(ft, "Backup - Data").mkdirs();
		start(ft);
		// Options > Download: the internet check asks the local server
		menu("Vindue", "Options");
		GUIOptionsJFrame options = vindue(GUIOptionsJFrame.class);
		DownloadOptionJTabbedPane tab = onEdt(() -> find(options, DownloadOptionJTabbedPane.class));
		List<JTextField> felter = onEdt(() -> findAll(tab, JTextField.class));
		// The last text field of the Download tab is the one given the local "ok" URL.
		runOnEdt(() -> felter.get(felter.size() - 1).setText(base + "ok"));
		click(options, "OK");
	}

	@AfterClass
	public static void stopServer()
	{
		// Delay 0 closes the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private static void serve(HttpExchange exchange) throws java.io.IOException
	{
		// Every path gets a 200 reply with the body "side " plus the path, so "r/a.html" is
		// answered with "side /r/a.html".
		byte[] body = ("side " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html");
		// The length is the UTF-8 byte count, which must match what is written below.
		exchange.sendResponseHeaders(200, body.length);
		// Closing the response body ends the exchange; the try-with-resources does that even if
		// the write fails.
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** Rediger > Tilføj web page... with Handling "Ingen": the W element, nothing downloaded. */
	private static WebPage side(String sti) throws Exception
	{
		String url = base + sti;
		menu("Rediger", "Tilf\u00f8j web page...");
		JDialog d = dialog("Opret web page");
		runOnEdt(() -> {
			// The URL box is the only editable combo box, and the Handling box is recognised by
			// "Download nu" as its second item.
			for (JComboBox<?> c : findAll(d, JComboBox.class))
				if (c.isEditable())
					((MyJComboBox) c).setText(url);
				else if ("Download nu".equals(c.getItemAt(1)))
					c.setSelectedItem("Ingen");
		});
		click(d, "OK");
		faerdig();
		// The page is looked up by the same URL string that was typed, and is assumed to be a
		// WebPage.
		WebPage w = onEdt(() -> (WebPage) Model.getModel().findUrl(url));
		// Returns only once the element is shown in the window, so later `vaelg` calls can select
		// it.
		waitFor("the web page in the window", () -> HandlingTest.element(w.getFilnavn()) != null);
		return w;
	}

	private static JCheckBox boks(JDialog d, String tekst)
	{
		// Matches on the exact label and fails the test when no box has it.
		for (JCheckBox c : onEdt(() -> findAll(d, JCheckBox.class)))
			if (tekst.equals(c.getText()))
				return c;
		throw new AssertionError("no check box " + tekst);
	}

	private static JComboBox<?> handling(JDialog d)
	{
		// `getItemCount() > 1` keeps `getItemAt(1)` in range, and `String.valueOf` compares items
		// that are not strings too.
		for (JComboBox<?> c : onEdt(() -> findAll(d, JComboBox.class)))
			if (c.getItemCount() > 1 && "Download nu".equals(String.valueOf(c.getItemAt(1))))
				return c;
		throw new AssertionError("no Handling box");
	}

	/** The saved W line: 4 downloadStatus, 6 intern levels, 7 intern min string, 8 hent billeder, 9 extern levels, 10 loop count. */
	private static String[] w(WebPage side) throws Exception
	{
		return linje(side.getFilnavn());
	}

	@Test
	public void redigerWebPageSetsStatusLevelsAndLoopCountInOneUndoLevel() throws Exception
	{
		WebPage a = side("r/a.html");
		runOnEdt(() -> a.setDownloadLoopCount(3));
		// Shows that the setter alone changes the saved line before any dialog runs.
		assertEquals("3", w(a)[10]);
		String[] foer = w(a);

		vaelg(a.getFilnavn());
		menuTilDialog("Rediger", "Rediger web page...");
		JDialog d = dialog("Rediger web page");
		runOnEdt(() -> {
			List<NumberFieldJComponent> tal = findAll(d, NumberFieldJComponent.class);
			tal.get(1).setNumber(2); // Intern hent niveau
			tal.get(2).setNumber(1); // Extern hent niveau
			boks(d, "Hent billeder").setSelected(true);
			boks(d, "Clear loop count").setSelected(true);
			boks(d, "Auto opdater").setSelected(false);
			find(d, AendreDownloadStatusJComponent.class).selectDownloadStatus(WebPage.STATUS_SKAL_IKKE_HENTES);
			handling(d).setSelectedItem("Ingen");
		});
		click(d, "OK");
		faerdig();
		String[] efter = w(a);
		assertEquals(String.valueOf(WebPage.STATUS_SKAL_IKKE_HENTES), efter[4]);
		// Loop count "0" comes from "Clear loop count", which reset the 3 set above.
		assertEquals(Arrays.asList("2", "true", "1", "0"), Arrays.asList(efter[6], efter[8], efter[9], efter[10]));

		fortryd();
		String[] tilbage = w(a);
		// A single `fortryd` restores all five fields together, which proves the dialog made only
		// one undo step.
		assertEquals(Arrays.asList(foer[4], foer[6], foer[8], foer[9], foer[10]), Arrays.asList(tilbage[4], tilbage[6], tilbage[8], tilbage[9], tilbage[10]));
	}

	@Test
	public void multiRedigerWebPagesChangesAllThePages() throws Exception
	{
		WebPage b = side("m/b.html");
		WebPage c = side("m/c.html");
		// Only b's value is kept, because both pages were added the same way and start with the
		// same intern levels.
		String foer = w(b)[6];
		vaelg(b.getFilnavn(), c.getFilnavn());
		menuTilDialog("Rediger", "Multi rediger web pages...");
		JDialog d = dialog("Multi rediger web pages");
		runOnEdt(() -> {
			findAll(d, NumberFieldJComponent.class).get(1).setNumber(4);
			find(d, AendreDownloadStatusJComponent.class).selectDownloadStatus(WebPage.STATUS_OK);
			handling(d).setSelectedItem("Ingen");
			boks(d, "Auto opdater").setSelected(false);
		});
		click(d, "OK");
		faerdig();
		for (WebPage p : new WebPage[] {b, c})
		{
			assertEquals("4", w(p)[6]);
			assertEquals(String.valueOf(WebPage.STATUS_OK), w(p)[4]);
		}
		fortryd();
		for (WebPage p : new WebPage[] {b, c})
			assertEquals(foer, w(p)[6]);
	}

	@Test
	public void eachDialogOpensWithTheStatusChosenLastWithoutAnError() throws Exception
	{
		WebPage[] sider = {side("s/a.html"), side("s/b.html"), side("s/c.html")};
		int[] status = {WebPage.STATUS_SKAL_IKKE_HENTES, WebPage.STATUS_OK, WebPage.STATUS_SKAL_OVERSKRIVES};
		for (int i = 0; i < sider.length; i++)
		{
			vaelg(sider[i].getFilnavn());
			menuTilDialog("Rediger", "Rediger web page...");
			JDialog d = dialog("Rediger web page");
			AendreDownloadStatusJComponent ny = onEdt(() -> find(d, AendreDownloadStatusJComponent.class));
			// Checks every open window for a showing "Fejl" dialog, not only the edit dialog.
			assertFalse(onEdt(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(v -> v.isShowing() && v instanceof JDialog && "Fejl".equals(((JDialog) v).getTitle()))));
			if (i > 0)
				assertEquals(status[i - 1], (int) onEdt(() -> ny.getSelectedStatus()));
			int s = status[i];
			runOnEdt(() -> {
				boks(d, "Auto opdater").setSelected(false);
				ny.selectDownloadStatus(s);
				handling(d).setSelectedItem("Ingen");
			});
			click(d, "OK");
			faerdig();
		}
		for (int i = 0; i < sider.length; i++)
			assertEquals(String.valueOf(status[i]), w(sider[i])[4]);
	}

	@Test
	public void theHandlingChoicesRemoveTheLocalCopyOrQueueADownload() throws Exception
	{
		WebPage e = side("h/e.html");
		File lokal = new File(e.getFilnavn());
		lokal.getParentFile().mkdirs();
		// A local copy with known content, so its move to the trash can be checked by content.
		Files.write(lokal.toPath(), "gammel".getBytes(StandardCharsets.UTF_8));
		vaelg(e.getFilnavn());

		// the dialog refuses choices that contradict each other
		menuTilDialog("Rediger", "Rediger web page...");
		JDialog d = dialog("Rediger web page");
		runOnEdt(() -> {
			boks(d, "Auto opdater").setSelected(false);
			find(d, AendreDownloadStatusJComponent.class).selectDownloadStatus(WebPage.STATUS_SKAL_IKKE_HENTES);
			handling(d).setSelectedItem("Download nu");
		});
		// `okMedFejl` expects OK to be refused with this message while the dialog stays open, so
		// the next choices reuse `d`.
		okMedFejl(d, "Der kan ikke v\u00e6lges at der skal downloades, og at status skal s\u00e6ttes til noget, som ikke skal downloades");
		runOnEdt(() -> {
			find(d, AendreDownloadStatusJComponent.class).selectDownloadStatus(WebPage.STATUS_SKAL_HENTES);
			handling(d).setSelectedItem("Fjern downloaded filer");
		});
		okMedFejl(d, "Der kan ikke v\u00e6lges at det downloadede skal fjernes, og at status skal s\u00e6ttes til noget, som skal downloades");

		// Fjern downloaded filer: the local copy goes to the download trash, the element stays
		runOnEdt(() -> find(d, AendreDownloadStatusJComponent.class).setSelectedIndex(0));
		// Index 0 of the status box is chosen with "Fjern downloaded filer" still selected in
		// Handling.
		click(d, "OK");
		faerdig();
		assertFalse(lokal.exists());
		// Exactly one slot is expected, and every regular file under it is read, so the trash's
		// inner layout does not matter.
		File[] slots = file("Downloaded skrallespand").listFiles();
		assertEquals(1, slots.length);
		List<String> flyttet = new ArrayList<String>();
		Files.walk(slots[0].toPath()).filter(Files::isRegularFile).forEach(p -> flyttet.add(new String(readAll(p), StandardCharsets.UTF_8)));
		assertEquals(Arrays.asList("gammel"), flyttet);
		assertTrue(HandlingTest.element(e.getFilnavn()) != null);

		// Download nu (force): the page is set to be overwritten and queued, with force, for the
		// download engine (downloading is switched off here, so it stays in the queue)
		Files.write(lokal.toPath(), "gammel igen".getBytes(StandardCharsets.UTF_8));
		// The page must not be queued before the dialog, so the check after it can only pass if
		// the dialog queued it.
		assertEquals(null, koeet(e));
		menuTilDialog("Rediger", "Rediger web page...");
		JDialog d2 = dialog("Rediger web page");
		runOnEdt(() -> {
			boks(d2, "Auto opdater").setSelected(false);
			find(d2, AendreDownloadStatusJComponent.class).setSelectedIndex(0);
			handling(d2).setSelectedItem("Download nu (force)");
		});
		click(d2, "OK");
		faerdig();
		assertEquals(WebPage.STATUS_SKAL_OVERSKRIVES, (int) onEdt(() -> e.getDownloadStatus(false)));
		OpdaterTraad.WebPageHandling koeet = koeet(e);
		assertTrue(koeet.download);
		assertTrue(koeet.downloadForce);
		// The local file keeps its new content, so queuing with force alone does not overwrite it.
		assertEquals("gammel igen", new String(Files.readAllBytes(lokal.toPath()), StandardCharsets.UTF_8));
	}

	/** The entry of the download engine's "download now" queue for the page, or null. */
	@SuppressWarnings("unchecked")
	private static OpdaterTraad.WebPageHandling koeet(WebPage side) throws Exception
	{
		// `downloadNuWebpages` is read by reflection; `get(null)` below works because it is a
		// static field.
		java.lang.reflect.Field felt = DownloaderTraad.class.getDeclaredField("downloadNuWebpages");
		felt.setAccessible(true);
		// The queue is copied before it is looped over, so changes by the download engine during
		// the loop do not affect this loop. Entries are matched by identity with the page object.
		for (OpdaterTraad.WebPageHandling h : new ArrayList<OpdaterTraad.WebPageHandling>((java.util.Collection<OpdaterTraad.WebPageHandling>) felt.get(null)))
			if (h.webPage == side)
				return h;
		return null;
	}

	private static byte[] readAll(java.nio.file.Path p)
	{
		try
		{
			// Wraps the checked IOException, because the `forEach` lambda in the trash check
			// cannot throw it.
			return Files.readAllBytes(p);
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
