/*
 * Compiles a small plugin once at class setup, puts it with a copy of PluginInterface.class into a
 * classes folder and a jar, then runs Scenario in child JVMs with one of them at the head of the
 * classpath. Each child drives the program through menus and dialogs and prints tagged lines
 * (QUESTION, DONE, LIST, TABS, ERROR, SETTING, END), which the tests pick out of the merged
 * output. Runs within a test share one program folder, so order matters: the install run writes
 * the settings file that the restart or missing runs then read.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import filetool.en.Opsaetning;
import filetool.plugin.kernel.PluginInterface;
import filetool.plugin.kernel.PluginList;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plugins. A small plugin of the test's own (filetool.plugin.plugins.Hello, a Test menu
 * item and an option tab) is compiled into a classes folder laid out as the scan expects, and into
 * a jar; the program runs in child processes with that folder or jar first on the classpath, so
 * the scan starts from the PluginInterface.class found there.
 */
public class PluginTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The inner Tab class compiles to a second class file, Hello$Tab.class, which the install must
	 * not record as a plugin.
	 */
	private static final String HELLO = "package filetool.plugin.plugins;\n"
			+ "import filetool.plugin.kernel.DefaultPlugin;\n"
			+ "import filetool.ui.AbstractOptionJTabbedPane;\n"
			+ "import filetool.ui.GUIFunktioner;\n"
			+ "import arcommon.ui.component.LabelFieldJComponent;\n"
			+ "import java.util.ArrayList;\n"
			+ "import java.util.List;\n"
			+ "import javax.swing.JMenuItem;\n"
			+ "public class Hello extends DefaultPlugin {\n"
			+ "  public String getNavn() { return \"Hello\"; }\n"
			+ "  public List<JMenuItem> opretTestMenuItems(GUIFunktioner f) {\n"
			+ "    JMenuItem item = new JMenuItem(\"Hello item\");\n"
			+ "    item.addActionListener(e -> System.out.println(\"HELLO CLICKED\"));\n"
			+ "    List<JMenuItem> l = new ArrayList<JMenuItem>(); l.add(item); return l;\n"
			+ "  }\n"
			+ "  public List<AbstractOptionJTabbedPane> opretAbstractOptionJTabbedPane() {\n"
			+ "    List<AbstractOptionJTabbedPane> l = new ArrayList<AbstractOptionJTabbedPane>(); l.add(new Tab()); return l;\n"
			+ "  }\n"
			+ "  public static class Tab extends AbstractOptionJTabbedPane {\n"
			+ "    public void opretComponenter(LabelFieldJComponent c) { }\n"
			+ "    public String getTitle() { return \"Hello tab\"; }\n"
			+ "    public void gem() { }\n"
			+ "  }\n"
			+ "}\n";

	/**
	 * Set once by compileThePlugin; each test hands one of them to child as the head of the
	 * classpath.
	 */
	private static File classesFolder;
	private static File jar;

	@BeforeClass
	public static void compileThePlugin() throws Exception
	{
		File src = new File(temp.getRoot(), "src/filetool/plugin/plugins/Hello.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), HELLO.getBytes(StandardCharsets.UTF_8));
		classesFolder = temp.newFolder("plugcls");
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// Compiled against the test's own classpath so DefaultPlugin and the UI classes resolve;
		// JavaCompiler.run returns 0 on success.
		assertEquals(0, compiler.run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", classesFolder.getPath(), src.getPath()));
		// The scan looks for the plugins next to the PluginInterface.class that the class loader finds
		File kernel = new File(classesFolder, "filetool/plugin/kernel/PluginInterface.class");
		kernel.getParentFile().mkdirs();
		// Because the folder comes first on the child's classpath, the class loader finds this
		// copy of the kernel class, so the scan starts in this folder.
		try (InputStream in = PluginInterface.class.getResourceAsStream("PluginInterface.class"))
		{
			Files.copy(in, kernel.toPath());
		}

		jar = new File(temp.getRoot(), "plugins.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
		{
			for (String name : new String[] { "filetool/plugin/kernel/PluginInterface.class", "filetool/plugin/plugins/Hello.class",
					"filetool/plugin/plugins/Hello$Tab.class" })
			{
				out.putNextEntry(new JarEntry(name));
				Files.copy(new File(classesFolder, name).toPath(), out);
				out.closeEntry();
			}
			// A non-class entry that the scan of the jar has to pass over.
			out.putNextEntry(new JarEntry("readme.txt"));
			out.write("not a class".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	public static class Scenario
	{
		public static void main(String[] args) throws Exception
		{
			String mode = args[0];
			File ft = new File(args[1]);
			// The missing modes expect a plugin listed in the settings that cannot be loaded.
			if (mode.startsWith("missing"))
			{
				// The plugins are loaded while the program starts, before the main window shows
				String button = mode.equals("missingYes") ? "Yes" : "No";
				// The dialogs open inside TestProgram.start, which returns only once the main
				// window shows, so a thread started beforehand answers them: the error message
				// with OK, then the question with the chosen button.
				new Thread(() -> {
					System.out.println("ERROR " + oneLine(TestProgram.answer("OK")));
					System.out.println("QUESTION " + oneLine(TestProgram.answer(button)));
				}).start();
			}
			TestProgram.start(ft);
			if (mode.equals("install"))
			{
				TestProgram.menu("Funktioner", "Opdater installerede plugins");
				System.out.println("QUESTION " + TestProgram.answer("Yes"));
				System.out.println("DONE " + TestProgram.answer("OK"));
				TestProgram.menu("Funktioner", "Vis installerede plugins");
				System.out.println("LIST " + oneLine(TestProgram.answer("OK")));
				TestProgram.menu("Fil", "Exit");
				// Fil > Exit has to end the process itself; the endless sleep keeps main from
				// reaching END and System.exit, so a child that does not exit runs into child's
				// 90-second limit.
				Thread.sleep(Long.MAX_VALUE);
			}
			if (mode.equals("restart"))
			{
				// The plugin's item prints HELLO CLICKED, which the first test looks for in the
				// output.
				TestProgram.menu("Test", "Hello item");
				TestProgram.menu("Vindue", "Options");
				TestProgram.waitFor("the options window", () -> optionsTabs() != null);
				System.out.println("TABS " + optionsTabs());
			}
			if (mode.equals("missingYes"))
			{
				// Yes rescans in the background and installs what it finds
				TestProgram.waitFor("the reinstalled plugins", () -> TestProgram.onEdt(() -> PluginList.hent().size() == 1));
			}
			if (mode.startsWith("missing"))
			{
				TestProgram.menu("Funktioner", "Vis installerede plugins");
				System.out.println("LIST " + oneLine(TestProgram.answer("OK")));
				System.out.println("SETTING " + TestProgram.onEdt(() -> Opsaetning.hent().getPluginsFilnavne()));
			}
			System.out.println("END");
			// Ends the child even while Swing threads are still alive, so the parent's waitFor
			// returns.
			System.exit(0);
		}

		/**
		 * Multi-line dialog texts become one output line, e.g. "a\nb" gives "a|b", so line() can
		 * find them by their tag.
		 */
		private static String oneLine(String s)
		{
			return s.replace("\n", "|");
		}

		/**
		 * Gives null until a showing frame titled Options exists, which waitFor polls for; then
		 * the titles of its tabbed pane in order.
		 */
		private static List<String> optionsTabs()
		{
			return TestProgram.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JFrame && "Options".equals(((JFrame) w).getTitle()))
					{
						JTabbedPane pane = TestProgram.find((JFrame) w, JTabbedPane.class);
						List<String> titles = new ArrayList<String>();
						for (int i = 0; i < pane.getTabCount(); i++)
							titles.add(pane.getTitleAt(i));
						return titles;
					}
				return null;
			});
		}
	}

	/** Runs the scenario in a child process with the plugin folder or jar first on the classpath and returns its output. */
	private static String child(String mode, File ft, File plugins) throws Exception
	{
		// English locale so the Yes/No button labels and the English question text match; stderr
		// is merged so a stack trace shows in a failing assertion's message.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-cp",
				plugins.getPath() + File.pathSeparator + System.getProperty("java.class.path"), Scenario.class.getName(), mode, ft.getPath())
						.redirectErrorStream(true).start();
		StringBuilder output = new StringBuilder();
		// Reading on a separate thread keeps the child from blocking on a full pipe while the
		// parent waits; appends are synchronized because the reader may still be running when the
		// join below times out.
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				for (String line = out.readLine(); line != null; line = out.readLine())
					synchronized (output)
					{
						output.append(line).append('\n');
					}
			}
			catch (Exception e)
			{
				// the process ended
			}
		});
		reader.start();
		boolean ended = process.waitFor(90, TimeUnit.SECONDS);
		// A child killed here still fails the assertion below, which shows its output so far.
		if (!ended)
			process.destroyForcibly();
		reader.join(5000);
		synchronized (output)
		{
			assertTrue("the child ends by itself:\n" + output, ended);
			return output.toString();
		}
	}

	/**
	 * Gives the first line with that start, e.g. "LIST Installerede plugins:|  \"Hello\"|" for
	 * "LIST"; throws if none.
	 */
	private static String line(String output, String start)
	{
		for (String l : output.split("\n"))
			if (l.startsWith(start))
				return l;
		throw new AssertionError("No line " + start + " in\n" + output);
	}

	private static String settings(File ft) throws Exception
	{
		return new String(Files.readAllBytes(new File(ft, "File Tool opsætning.xml").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The entry that lists Hello among the installed plugins in the settings XML.
	 */
	private static final String HELLO_SETTING = "<string>filetool.plugin.plugins.Hello</string>";

	@Test
	public void opdaterInstalleredePluginsInstallsTheFoundPluginAndItLoadsAtTheNextStart() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		// The first run installs into ft; the second run with the same folder loads Hello at start
		// from the saved setting.
		String out = child("install", ft, classesFolder);
		assertEquals("QUESTION Automatically install ALL available plugins?", line(out, "QUESTION"));
		assertEquals("DONE Plugins er nu installeret. Genstart.", line(out, "DONE"));
		assertEquals("LIST Installerede plugins:|  \"Hello\"|", line(out, "LIST"));
		assertTrue(settings(ft), settings(ft).contains(HELLO_SETTING));
		assertFalse("the inner class is no plugin", settings(ft).contains("Hello$Tab"));

		out = child("restart", ft, classesFolder);
		assertTrue(out, out.contains("HELLO CLICKED\n"));
		assertTrue(line(out, "TABS"), line(out, "TABS").endsWith(", Hello tab]"));
		line(out, "END");
	}

	@Test
	public void theScanFindsPluginsInTheJarAndAListedPluginThatIsGoneAsksWhatToDo() throws Exception
	{
		File ft = new File(temp.getRoot(), "ftjar");
		String out = child("install", ft, jar);
		assertEquals("DONE Plugins er nu installeret. Genstart.", line(out, "DONE"));
		assertEquals("LIST Installerede plugins:|  \"Hello\"|", line(out, "LIST"));

		File settingsFile = new File(ft, "File Tool opsætning.xml");
		for (String answer : new String[] { "No", "Yes" })
		{
			// Before each run the list is rewritten to Hello plus Gone, a class that exists
			// nowhere, so both answers start from the same broken list; the pattern matches an
			// empty self-closing element as well as one with entries.
			String xml = settings(ft).replaceAll("<pluginsFilnavne class=\"list\"(/>|>[\\s\\S]*?</pluginsFilnavne>)",
					"<pluginsFilnavne class=\"list\">" + HELLO_SETTING + "<string>filetool.plugin.plugins.Gone</string></pluginsFilnavne>");
			Files.write(settingsFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));

			out = child("missing" + answer, ft, jar);
			assertEquals(answer, "ERROR Load plugin fejlede:|  ClassNotFoundException: \"filetool.plugin.plugins.Gone\" for plugin \"filetool.plugin.plugins.Gone\"|"
					+ "Vælg Menu Funktioner -> Opdater installerede plugins eller Funktioner -> Manuel installer plugins", line(out, "ERROR"));
			assertEquals(answer, "QUESTION Der blev fundet en fejl ved load af plug-ins. Skal listen opdateres automatisk?|(Yes => Enabled all. No => Remove failed. Cancel => No change)",
					line(out, "QUESTION"));
			// No keeps the plugins that loaded; Yes installs what the scan finds
			assertEquals(answer, "LIST Installerede plugins:|  \"Hello\"|", line(out, "LIST"));
			// Both answers end with only Hello saved: No removes the failed entry, and Yes rescans
			// and finds Hello alone in the jar.
			assertEquals(answer, "SETTING [filetool.plugin.plugins.Hello]", line(out, "SETTING"));
		}
	}
}
