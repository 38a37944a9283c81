/*
 * Checks that filters, filter sorting and group filters made in a running program work at once and
 * survive a restart. The test runs Scenario twice in separate JVMs that share one settings folder.
 * The "make" run imports four files, creates a group filter and a jpg filter sorted by size, then
 * quits through Fil > Exit, which saves the settings. The "check" run starts on the same folder,
 * waits for the filtered list and prints the filter names and rows. The static helpers (vent,
 * rows, felt, vaelg and others) are also used by KonfigurationOptionsTest; each reads Swing state
 * only on the EDT.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.fl.FileToolElementListe;
import filetool.ui.FileToolOperation;
import filetool.ui.FilterAdministrationsJComponent;
import filetool.ui.FilterSelectComponent;
import filetool.ui.GUIMainJFrame;
import filetool.util.progress.FileToolProgressJDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Filters, their sorting and group filters made in the started program take effect at
 * once and are in the settings at the next start. Runs in child processes (Scenario.main),
 * because Exit ends the JVM.
 */
public class KonfigurationTest
{
	/**
	 * Holds the shared settings folder for both child runs of a test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Scenario
	{
		public static void main(String[] args)
		{
			try
			{
				// args[1] is the settings folder; args[0] selects "make" or "check".
				TestProgram.start(new File(args[1]));
				vent();
				// In "make" mode, make() ends with Exit and an endless sleep, so the prints below
				// only run in "check" mode. There they show the filter and the rows restored from
				// the settings.
				if (args[0].equals("make"))
					make();
				else
					TestProgram.waitFor("the filtered list", () -> rows().size() == 2);
				System.out.println("FILTRE " + TestProgram.onEdt(() -> navne(TestProgram.find(TestProgram.frame().getContentPane(), FilterSelectComponent.class))));
				System.out.println("ROWS " + rows());
				// "check" has no Exit step, so the child ends itself here.
				System.exit(0);
			}
			catch (Throwable e)
			{
				// A failed step ends the child, so the test does not wait for it.
				e.printStackTrace(System.out);
				// The exit code 1 ends the child so the test does not wait for it, and the trace
				// is already in the stream the test reads.
				System.exit(1);
			}
		}

		private static void make() throws Exception
		{
			StringBuilder flad = new StringBuilder();
			// The contents give sizes of 6, 1, 2 and 3 bytes. Grouped by last folder name this
			// yields sub 1, x 2 and y 1, and sorting the jpg files by size puts b.jpg (1) before
			// a.jpg (6).
			for (String[] fil : new String[][] { { "x/a.jpg", "aaaaaa" }, { "x/b.jpg", "b" }, { "y/c.png", "cc" }, { "y/sub/d.png", "ddd" } })
				flad.append(TestProgram.write(fil[0], fil[1]).getPath()).append('\n');
			TestProgram.write("flad.txt", flad.toString());
			TestProgram.menu("Fil", "Import fladt...");
			TestProgram.chooseFile(TestProgram.file("flad.txt"));
			TestProgram.waitFor("the imported files", () -> TestProgram.antalElementer() == 4);
			vent();
			GUIMainJFrame frame = TestProgram.frame();

			// A group filter on the group name, made with Opret in the group panel.
			vaelg(TestProgram.onEdt(() -> TestProgram.find(frame.getFileToolGruppeJPanel(), JComboBox.class)), "Sidste biblioteks navn");
			System.out.println("GROUPS " + grupper(frame));
			TestProgram.click(frame.getFileToolGruppeJPanel(), "Opret");
			JDialog gruppeFilter = TestProgram.dialog("Rediger filter");
			TestProgram.type(gruppeFilter.getContentPane(), 0, "Kun x");
			// The wildcard text is typed only after its check box is ticked.
			TestProgram.runOnEdt(() -> checkBox(gruppeFilter.getContentPane(), "Gruppe navn wildcard").setSelected(true));
			TestProgram.type(gruppeFilter.getContentPane(), 1, "x");
			TestProgram.click(gruppeFilter.getContentPane(), "OK");
			// After OK, the new group filter leaves only group x, the second GROUPS line.
			vent();
			System.out.println("GROUPS " + grupper(frame));
			vaelg(TestProgram.onEdt(() -> TestProgram.findAll(frame.getFileToolGruppeJPanel(), JComboBox.class).get(1)), "Nyt");
			// "Ingen gruppering" folds all four files into the single group Alle.
			vaelg(TestProgram.onEdt(() -> TestProgram.find(frame.getFileToolGruppeJPanel(), JComboBox.class)), "Ingen gruppering");
			System.out.println("GROUPS " + grupper(frame));

			// Filter administration: Ny, the editor (extension jpg, sorted by size first), Anvend.
			TestProgram.menu("Vis", "Filter administration");
			FilterAdministrationsJComponent administration = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(),
					FilterAdministrationsJComponent.class));
			TestProgram.click(administration, "Ny");
			vent();
			TestProgram.type(administration, 0, "Kun jpg");
			TestProgram.runOnEdt(() -> checkBox(administration, "Endelse wildcard").setSelected(true));
			TestProgram.type(administration, 2, "jpg");
			// The sort list is recognised by its first entry "Sti". If no list matches, the result
			// is null and the next step fails.
			JList<?> sortering = TestProgram.onEdt(() -> {
				for (JList<?> list : TestProgram.findAll(administration, JList.class))
					if (list.getModel().getSize() > 0 && "Sti".equals(list.getModel().getElementAt(0)))
						return list;
				return null;
			});
			// Index 6 is the entry printed as "Size".
			TestProgram.runOnEdt(() -> sortering.setSelectedIndex(6));
			System.out.println("SORT " + TestProgram.onEdt(() -> sortering.getSelectedValue()));
			// Six clicks on "^" move the entry from index 6 to the top. Three levels up from the
			// list is the container that holds that button.
			for (int i = 0; i < 6; i++)
				TestProgram.click(TestProgram.onEdt(() -> sortering.getParent().getParent().getParent()), "^");
			TestProgram.click(administration, "Anvend");
			vent();
			// Anvend applies the filter asynchronously, so rows are polled until only the two jpg
			// files remain.
			TestProgram.waitFor("the jpg files", () -> rows().size() == 2);
			System.out.println("JPG " + rows());

			TestProgram.menu("Fil", "Exit");
			System.out.println("QUESTION " + TestProgram.answer("Yes"));
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	/**
	 * Idle means no FileToolOperation is running and no progress dialog is showing; both are
	 * checked, then TestProgram.idle runs. The window check runs on the EDT.
	 */
	static void vent()
	{
		TestProgram.waitFor("the operations", () -> FileToolOperation.getNumberOfOperations() == 0 && TestProgram.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileToolProgressJDialog && w.isShowing())
					return false;
			return true;
		}));
		TestProgram.idle();
	}

	/** The file names in the file list of the window, in the list's order. */
	static List<String> rows()
	{
		// Waiting first keeps the list from being read while an operation is still rebuilding it.
		vent();
		return TestProgram.onEdt(() -> {
			FileToolElementListe liste = TestProgram.frame().getFileToolElementListe();
			List<String> navne = new ArrayList<String>();
			// Before any list exists the result is empty, not an error.
			if (liste == null)
				return navne;
			for (int i = 0; i < liste.size(); i++)
				navne.add(new File(liste.get(i).getFilnavn()).getName());
			return navne;
		});
	}

	static List<String> grupper(GUIMainJFrame frame)
	{
		vent();
		// Only the tree's visible rows count, so collapsed children are not listed; each row shows
		// its node's toString, for example "x <Filer: 2>".
		return TestProgram.onEdt(() -> {
			javax.swing.JTree tree = TestProgram.find(frame.getFileToolGruppeJPanel(), javax.swing.JTree.class);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < tree.getRowCount(); i++)
				rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
			return rows;
		});
	}

	static List<String> navne(JComboBox<?> box)
	{
		List<String> navne = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++)
			navne.add(String.valueOf(box.getItemAt(i)));
		return navne;
	}

	static List<String> items(Container container)
	{
		return TestProgram.onEdt(() -> {
			JList<?> list = TestProgram.find(container, JList.class);
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				items.add(String.valueOf(list.getModel().getElementAt(i)));
			return items;
		});
	}

	static void vaelg(JComboBox<?> box, String tekst)
	{
		// An unknown text gives index -1, which clears the combo's selection instead of failing.
		TestProgram.runOnEdt(() -> box.setSelectedIndex(navne(box).indexOf(tekst)));
		vent();
	}

	/**
	 * Not wrapped in onEdt; callers run it inside runOnEdt.
	 */
	static JCheckBox checkBox(Container container, String tekst)
	{
		for (JCheckBox box : TestProgram.findAll(container, JCheckBox.class))
			if (tekst.equals(box.getText()))
				return box;
		throw new AssertionError("No check box " + tekst);
	}

	/** Types the text into the field beside the label (in a LabelFieldJComponent row). */
	static void felt(JFrame frame, String label, String tekst)
	{
		// The field is the component after the label in the same parent, or the first text field
		// inside it. A missing label gives an AssertionError.
		TestProgram.runOnEdt(() -> {
			for (JLabel jLabel : TestProgram.findAll(frame.getContentPane(), JLabel.class))
				if (label.equals(jLabel.getText()))
				{
					Container parent = jLabel.getParent();
					List<Component> components = java.util.Arrays.asList(parent.getComponents());
					Component felt = components.get(components.indexOf(jLabel) + 1);
					JTextField textField = felt instanceof JTextField ? (JTextField) felt : TestProgram.find((Container) felt, JTextField.class);
					textField.setText(tekst);
					return;
				}
			throw new AssertionError("No field " + label);
		});
	}

	@Test
	public void filtreVirkerStraksOgGemmesIOpsaetningen() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		// The "make" child starts with an empty settings folder.
		Process process = TestProgram.child(Scenario.class, "make", ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("GROUPS [sub <Filer: 1>, x <Filer: 2>, y <Filer: 1>]", TestProgram.lineStartingWith(out, "GROUPS"));
		assertEquals("GROUPS [x <Filer: 2>]", TestProgram.lineStartingWith(out, "GROUPS"));
		assertEquals("GROUPS [Alle <Filer: 4>]", TestProgram.lineStartingWith(out, "GROUPS"));
		assertEquals("SORT Size", TestProgram.lineStartingWith(out, "SORT"));
		assertEquals("JPG [b.jpg, a.jpg]", TestProgram.lineStartingWith(out, "JPG"));
		// Only after the child has ended through Exit are the settings written, so the XML is read
		// after this wait.
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));

		String xml = String.join("\n", TestProgram.lines(new File(ft, "File Tool opsætning.xml")));
		assertTrue(xml.contains("<endelseWildcard>jpg</endelseWildcard>"));
		assertTrue(xml.contains("<navn>Kun x</navn>"));

		process = TestProgram.child(Scenario.class, "check", ft.getPath());
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// A second child on the same folder must restore both filters and the size order b.jpg,
		// a.jpg.
		assertEquals("FILTRE [Nyt, Kun jpg]", TestProgram.lineStartingWith(out, "FILTRE"));
		assertEquals("ROWS [b.jpg, a.jpg]", TestProgram.lineStartingWith(out, "ROWS"));
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
	}
}
