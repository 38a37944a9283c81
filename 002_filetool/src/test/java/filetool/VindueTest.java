/*
 * Drives the running program's Swing windows from JUnit and checks what they show: perspectives,
 * the Vis menu, list editing, focus keys, grouping rules, action buttons and the log window. One
 * class-level setup starts the program inside a temporary folder and imports four files, and every
 * test then works on that one shared program. Because methods run in name order, each test sees
 * what earlier ones left behind: grupperingsRegler leaves the rules [Navn, Endelse], which
 * handlingsKnap relies on. Helpers read Swing state inside TestProgram.onEdt and change it inside
 * runOnEdt, and waitFor polls conditions that the program updates asynchronously.
 */
package filetool;

import static filetool.KonfigurationTest.vent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.ui.FileToolElementListJComponent;
import filetool.ui.FileToolElementListModel;
import filetool.ui.GUIFunktioner;
import filetool.ui.GUIMainJFrame;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * Windows, perspectives, Vis menu and focus keys, grouping rules, handling buttons and the log
 * window, on one started program with four files: x/a.jpg, x/b.jpg,
 * y/c.png and y/sub/d.png.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VindueTest
{
	/**
	 * One folder serves the whole class; JUnit creates it before start() and deletes it after the
	 * last test.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		// The program's own folder is the subfolder "ft", so the temporary root stays free for
		// nothing else the program writes.
		startMedFireFiler(new File(temp.getRoot(), "ft"));
	}

	/** Starts the program in the folder and imports x/a.jpg, x/b.jpg, y/c.png and y/sub/d.png. */
	static void startMedFireFiler(File ft) throws Exception
	{
		TestProgram.start(ft);
		// Collects the import list: one path per line, each followed by a newline, in the order
		// x/a, x/b, y/c, y/sub/d.
		StringBuilder flad = new StringBuilder();
		// Each file's content is its own name, so every file is 7 to 11 bytes long, which the
		// "Size 10K" rule later relies on.
		for (String navn : new String[] { "x/a.jpg", "x/b.jpg", "y/c.png", "y/sub/d.png" })
			flad.append(TestProgram.write(navn, navn).getPath()).append('\n');
		TestProgram.write("flad.txt", flad.toString());
		// The flat list itself is chosen in the file dialog; the four files are imported from the
		// paths it holds.
		TestProgram.menu("Fil", "Import fladt...");
		TestProgram.chooseFile(TestProgram.file("flad.txt"));
		// The import can finish after the dialog closes, so the test waits for exactly 4 elements
		// before anything reads the list.
		TestProgram.waitFor("the imported files", () -> TestProgram.antalElementer() == 4);
		vent();
	}

	private static List<GUIMainJFrame> mainFrames()
	{
		return TestProgram.onEdt(() -> {
			List<GUIMainJFrame> frames = new ArrayList<GUIMainJFrame>();
			// Window.getWindows also returns hidden and disposed windows; the isShowing check
			// makes the count follow only open main windows.
			for (Window w : Window.getWindows())
				if (w instanceof GUIMainJFrame && w.isShowing())
					frames.add((GUIMainJFrame) w);
			return frames;
		});
	}

	private static void vaelg(Component container, int list, int index)
	{
		// The list argument picks the nth JList that findAll returns in the container; idle() lets
		// selection listeners run before the caller clicks a button.
		TestProgram.runOnEdt(() -> TestProgram.findAll((java.awt.Container) container, JList.class).get(list).setSelectedIndex(index));
		TestProgram.idle();
	}

	private static List<String> items(Component container, int list)
	{
		// Items are turned into text with String.valueOf, so a label such as "B (Default)" comes
		// from the element's toString, not from a renderer.
		return TestProgram.onEdt(() -> {
			JList<?> jList = TestProgram.findAll((java.awt.Container) container, JList.class).get(list);
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < jList.getModel().getSize(); i++)
				items.add(String.valueOf(jList.getModel().getElementAt(i)));
			return items;
		});
	}

	private static String titel()
	{
		return TestProgram.onEdt(() -> TestProgram.frame().getTitle());
	}

	/** The rows of the group tree of the first main window, all expanded. */
	private static List<String> grupper()
	{
		// The tree is expanded first because getRowCount and getPathForRow only count visible
		// rows; collapsed subgroups would be missing from the result.
		vent();
		TestProgram.runOnEdt(() -> TestProgram.frame().getFileToolGruppeJPanel().expandAll());
		TestProgram.idle();
		return TestProgram.onEdt(() -> {
			JTree tree = TestProgram.find(TestProgram.frame().getFileToolGruppeJPanel(), JTree.class);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < tree.getRowCount(); i++)
				rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
			return rows;
		});
	}

	@Test
	public void perspektivAdministrationSkiftAfkoblOgNyeVinduer() throws Exception
	{
		TestProgram.menu("Vindue", "Perspektiv administration");
		JFrame administration = TestProgram.frame("Perspektiv administration");
		for (String navn : new String[] { "A", "B" })
		{
			TestProgram.click(administration.getContentPane(), "Opret");
			JDialog opret = TestProgram.dialog("Opret");
			TestProgram.type(opret.getContentPane(), 0, navn);
			TestProgram.click(opret.getContentPane(), "OK");
		}
		// With [A, B] listed, "^" must give [B, A] and "v" restores [A, B], so later index choices
		// start from A at 0.
		TestProgram.click(administration.getContentPane(), "^");
		assertEquals("[B, A]", items(administration, 0).toString());
		TestProgram.click(administration.getContentPane(), "v");
		assertEquals("[A, B]", items(administration, 0).toString());

		// Skift perspektiv puts the chosen perspective into the window: its name is in the title.
		TestProgram.menu("Vindue", "Skift perspektiv");
		JDialog skift = TestProgram.dialog("V\u00E6lg perspektiv");
		vaelg(skift, 0, 0);
		TestProgram.click(skift.getContentPane(), "OK");
		// The title changes asynchronously, so the test polls for the perspective name in braces
		// at the end of the title.
		TestProgram.waitFor("the title {A}", () -> titel().endsWith(" {A}"));

		// Rediger renames the perspective, and the window's title follows.
		vaelg(administration, 0, 0);
		TestProgram.click(administration.getContentPane(), "Rediger");
		JDialog rediger = TestProgram.dialog("Rediger perspektiv");
		TestProgram.type(rediger.getContentPane(), 0, "Ferie");
		TestProgram.click(rediger.getContentPane(), "OK");
		TestProgram.waitFor("the title {Ferie}", () -> titel().endsWith(" {Ferie}"));

		// Sæt som default marks B; the default can't be deleted, Ferie can: its window keeps a loose copy.
		vaelg(administration, 0, 1);
		TestProgram.click(administration.getContentPane(), "S\u00E6t som default");
		assertEquals("[Ferie, B (Default)]", items(administration, 0).toString());
		// The default perspective cannot be deleted, so its Slet button must be disabled while it
		// is selected.
		assertFalse(TestProgram.onEdt(() -> TestProgram.findButton(administration.getContentPane(), "Slet").isEnabled()));
		vaelg(administration, 0, 0);
		TestProgram.click(administration.getContentPane(), "Slet");
		assertEquals("[B (Default)]", items(administration, 0).toString());
		// Deleting Ferie leaves its window open but drops the name from the title.
		TestProgram.waitFor("a title without perspective", () -> !titel().contains("{Ferie}"));
		TestProgram.click(administration.getContentPane(), "Luk");

		// Afkobl: the window gets a copy of B; a change made there leaves B as it was.
		TestProgram.menu("Vindue", "Skift perspektiv");
		JDialog skift2 = TestProgram.dialog("V\u00E6lg perspektiv");
		vaelg(skift2, 0, 0);
		TestProgram.click(skift2.getContentPane(), "OK");
		TestProgram.waitFor("the title {B}", () -> titel().endsWith(" {B}"));
		TestProgram.menu("Vindue", "Afkobl fra perspektiv");
		TestProgram.waitFor("a title without perspective", () -> !titel().contains("{B}"));
		// Status is toggled in the detached window only; the stored default B must keep its value,
		// which shows the window holds a copy.
		TestProgram.menu("Vis", "Status");
		Perspektiv b = Opsaetning.hent().getDefaultPerspektiv();
		assertEquals("B", b.getNavn());
		assertTrue(b.getVisStatus());
		assertFalse(TestProgram.frame().getAktueltPerspektiv().getVisStatus());
		// The second toggle restores the window's status setting for the tests that follow.
		TestProgram.menu("Vis", "Status");

		// Nyt opens a window with the default perspective B; Nyt fra aktuelt perspektiv one like this window.
		TestProgram.menu("Vindue", "Nyt");
		TestProgram.waitFor("a second window", () -> mainFrames().size() == 2);
		TestProgram.menu("Vindue", "Nyt fra aktuelt perspektiv");
		TestProgram.waitFor("a third window", () -> mainFrames().size() == 3);
		vent();
		// Three open windows must mean three open perspectives in the shared settings.
		assertEquals(3, Opsaetning.hent().getAabnePerspektiver().size());
		GUIMainJFrame tredje = TestProgram.onEdt(() -> GUIFunktioner.getGUIMainFrame(2));
		// A window opened from the current perspective gets a temporary perspective of its own.
		assertTrue(TestProgram.onEdt(() -> tredje.getAktueltPerspektiv().getTempPerspektiv()));
		// The third window is closed before the second, and both are closed with a WINDOW_CLOSING
		// event, as a user's close click would send.
		TestProgram.runOnEdt(() -> GUIFunktioner.getGUIMainFrame(2).dispatchEvent(new WindowEvent(GUIFunktioner.getGUIMainFrame(2), WindowEvent.WINDOW_CLOSING)));
		TestProgram.runOnEdt(() -> GUIFunktioner.getGUIMainFrame(1).dispatchEvent(new WindowEvent(GUIFunktioner.getGUIMainFrame(1), WindowEvent.WINDOW_CLOSING)));
		TestProgram.waitFor("one window", () -> mainFrames().size() == 1);
		// After closing, only the first window's perspective may still count as open.
		assertEquals(1, Opsaetning.hent().getAabnePerspektiver().size());
	}

	@Test
	public void visMenuensPanelerOgLayoutFoelgerPerspektivet() throws Exception
	{
		GUIMainJFrame frame = TestProgram.frame();
		assertTrue(TestProgram.onEdt(() -> frame.getFileToolGruppeJPanel().isShowing()));
		TestProgram.menu("Vis", "Grupper", "Vis");
		// Hiding the panel must also be written into the current perspective, as the next assert
		// checks.
		TestProgram.waitFor("the group panel hidden", () -> TestProgram.onEdt(() -> !frame.getFileToolGruppeJPanel().isShowing()));
		assertFalse(frame.getAktueltPerspektiv().getVisFileToolGrupper());
		// Showing the panel again leaves the frame as it was for later tests.
		TestProgram.menu("Vis", "Grupper", "Vis");
		TestProgram.waitFor("the group panel shown", () -> TestProgram.onEdt(() -> frame.getFileToolGruppeJPanel().isShowing()));

		TestProgram.menu("Vis", "Iconer", "Vandret", "3");
		assertEquals(3, frame.getAktueltPerspektiv().getAntalVandret());
		// The Vandret items act as one choice: choosing 3 must select it and deselect 1.
		assertTrue(TestProgram.onEdt(() -> TestProgram.findMenuItem(frame.getJMenuBar(), "Vis", "Iconer", "Vandret", "3").isSelected()));
		assertFalse(TestProgram.onEdt(() -> TestProgram.findMenuItem(frame.getJMenuBar(), "Vis", "Iconer", "Vandret", "1").isSelected()));
		// Going back to 1 column restores the layout.
		TestProgram.menu("Vis", "Iconer", "Vandret", "1");
		assertEquals(1, frame.getAktueltPerspektiv().getAntalVandret());
	}

	@Test
	public void enKommentarRettetIListenFjernerEditorenOgBeholderValget() throws Exception
	{
		FileToolElementListJComponent liste = TestProgram.onEdt(() -> TestProgram.find(TestProgram.frame().getContentPane(), FileToolElementListJComponent.class));
		// The list is filled asynchronously, so the test waits for all 4 rows.
		TestProgram.waitFor("the files in the list", () -> TestProgram.onEdt(() -> liste.getRowCount() == 4));
		JTextField editor = TestProgram.onEdt(() -> {
			liste.setRowSelectionInterval(1, 1);
			// The model column KOMMENTAR is converted to a view index because the table's columns
			// can be shown in another order.
			liste.editCellAt(1, liste.convertColumnIndexToView(FileToolElementListModel.KOMMENTAR));
			JTextField felt = (JTextField) liste.getEditorComponent();
			felt.setText("hej");
			// stopCellEditing commits the text to the element and removes the editor, all in the
			// same event-thread call.
			liste.getCellEditor().stopCellEditing();
			return felt;
		});
		TestProgram.idle();
		assertEquals("hej", TestProgram.onEdt(() -> TestProgram.frame().getFileToolElementListe().get(1).getKommentar()));
		// A null parent shows that the editor component was taken out of the table.
		assertNull(TestProgram.onEdt(() -> editor.getParent()));
		// The edited row must still be selected after the commit.
		assertEquals(1, (int) TestProgram.onEdt(() -> liste.getSelectedRow()));
	}

	@Test
	public void fokusTasterFlytterFokus() throws Exception
	{
		GUIMainJFrame frame = TestProgram.frame();
		// The user clicks into the window (its status line), then presses Ctrl+L and Ctrl+G.
		Robot robot = new Robot();
		// Aims at the horizontal middle of the content pane, 5 pixels above its bottom edge, where
		// the status line lies.
		Point punkt = TestProgram.onEdt(() -> {
			Point p = frame.getContentPane().getLocationOnScreen();
			return new Point(p.x + frame.getContentPane().getWidth() / 2, p.y + frame.getContentPane().getHeight() - 5);
		});
		robot.mouseMove(punkt.x, punkt.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Real mouse and key input reaches the window asynchronously, so focus is polled before
		// any key is sent.
		TestProgram.waitFor("the focus in the window", () -> TestProgram.onEdt(() -> frame.isFocused()));
		tast(robot, KeyEvent.VK_L);
		// The descendant check makes sure the focused list belongs to this frame and not to
		// another window of the same kind.
		TestProgram.waitFor("the focus in the file list", () -> TestProgram.onEdt(() -> fokus() instanceof FileToolElementListJComponent
				&& SwingUtilities.isDescendingFrom(fokus(), frame)));
		tast(robot, KeyEvent.VK_G);
		TestProgram.waitFor("the focus in the group tree", () -> TestProgram.onEdt(() -> fokus() instanceof JTree
				&& SwingUtilities.isDescendingFrom(fokus(), frame.getFileToolGruppeJPanel())));
	}

	private static Component fokus()
	{
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	/** Ctrl + the key. */
	private static void tast(Robot robot, int key)
	{
		// Ctrl is pressed first and released last, so the key arrives with the Ctrl modifier held.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(key);
		robot.keyRelease(key);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		TestProgram.idle();
	}

	@Test
	public void grupperingsReglerEndelseGiverToGrupper() throws Exception
	{
		// The group box offers every rule; each groups as its name says.
		JComboBox<?> regler = TestProgram.onEdt(() -> TestProgram.find(TestProgram.frame().getFileToolGruppeJPanel(), JComboBox.class));
		// Expected tree rows for each rule, for example Endelse gives two jpg and two png files,
		// and Size 10K puts all four files, each under 10000 bytes, into the single group 0 to
		// 9999.
		String[][] forventet = {
				{ "Endelse", "[jpg <Filer: 2>, png <Filer: 2>]" },
				{ "Navn (Uden endelse)", "[A <Filer: 1>, B <Filer: 1>, C <Filer: 1>, D <Filer: 1>]" },
				{ "Biblioteks liste", "[" + TestProgram.file("x") + "/ <Filer: 2>, " + TestProgram.file("y") + "/ <Filer: 1>, "
						+ TestProgram.file("y/sub") + "/ <Filer: 1>]" },
				{ "Sidste biblioteks navn", "[sub <Filer: 1>, x <Filer: 2>, y <Filer: 1>]" },
				{ "Type", "[Fil <Filer: 4>]" },
				{ "Size 10K", "[        0 -      9999 <Filer: 4>]" } };
		for (String[] regel : forventet)
		{
			TestProgram.runOnEdt(() -> {
				// Picks the rule by equal item text; if no item matches, the selection stays and
				// the following wait fails.
				for (int i = 0; i < regler.getItemCount(); i++)
					if (regel[0].equals(regler.getItemAt(i)))
						regler.setSelectedIndex(i);
			});
			TestProgram.waitFor(regel[0] + " " + regel[1], () -> regel[1].equals(grupper().toString()));
		}

		// Rediger grupperings regler: at least one rule must stay.
		TestProgram.menu("Vindue", "Rediger grupperings regler");
		JDialog rediger = TestProgram.dialog("Rediger grupperings regler");
		// List 1 holds the chosen rules and list 0 the rules offered; every chosen rule is moved
		// back by selecting index 0 and pressing "<" once per rule.
		int antal = items(rediger, 1).size();
		for (int i = 0; i < antal; i++)
		{
			vaelg(rediger, 1, 0);
			TestProgram.click(rediger.getContentPane(), "<");
		}
		assertEquals(0, items(rediger, 1).size());
		TestProgram.click(rediger.getContentPane(), "OK");
		// OK with no rule chosen must be refused with the message "Vælg mindst en", and the dialog
		// stays open for the next step.
		assertEquals("V\u00E6lg mindst en", TestProgram.answer("OK"));
		vaelg(rediger, 0, items(rediger, 0).indexOf("Navn"));
		TestProgram.click(rediger.getContentPane(), ">");
		TestProgram.click(rediger.getContentPane(), "OK");
		vent();
		assertEquals("[Navn]", regelNavne(regler).toString());

		// Tilføj grupperings regler: Endelse is added and chosen, and the files form two groups.
		TestProgram.menu("Vindue", "Tilf\u00F8j grupperings regler");
		// vaelgRegel is retried on the event thread until the input dialog has appeared.
		TestProgram.waitFor("the choice of rule", () -> TestProgram.onEdt(() -> vaelgRegel("Endelse")));
		vent();
		assertEquals("[Navn, Endelse]", regelNavne(regler).toString());
		// Adding a rule also makes it the current choice, so the tree regroups by file ending.
		assertEquals("Endelse", TestProgram.onEdt(() -> regler.getSelectedItem()));
		assertEquals("[jpg <Filer: 2>, png <Filer: 2>]", grupper().toString());
	}

	private static List<String> regelNavne(JComboBox<?> regler)
	{
		return TestProgram.onEdt(() -> {
			List<String> navne = new ArrayList<String>();
			for (int i = 0; i < regler.getItemCount(); i++)
				navne.add(String.valueOf(regler.getItemAt(i)));
			return navne;
		});
	}

	/**
	 * Chooses the rule in the showing input dialog (a list when it offers many) and presses OK;
	 * false while none shows.
	 */
	private static boolean vaelgRegel(String regel)
	{
		// Dialogs without a JOptionPane are skipped, so other open dialogs don't count as the
		// input dialog.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
			{
				JOptionPane pane = TestProgram.find(((JDialog) w).getContentPane(), JOptionPane.class);
				if (pane == null)
					continue;
				JList<?> liste = TestProgram.find(pane, JList.class);
				// The pane offers its choices either as a list or as a combo box; both forms are
				// handled.
				if (liste != null)
					for (int i = 0; i < liste.getModel().getSize(); i++)
						if (regel.equals(liste.getModel().getElementAt(i)))
							liste.setSelectedIndex(i);
				JComboBox<?> box = TestProgram.find(pane, JComboBox.class);
				if (box != null)
					for (int i = 0; i < box.getItemCount(); i++)
						if (regel.equals(box.getItemAt(i)))
							box.setSelectedIndex(i);
				AbstractButton ok = TestProgram.findButton(pane, "OK");
				// The click is queued with invokeLater so that this call returns true to waitFor
				// before the dialog closes.
				SwingUtilities.invokeLater(() -> ok.doClick(0));
				return true;
			}
		return false;
	}

	@Test
	public void handlingsKnapDeleteFlytterDenValgteFilTilSkrallespanden() throws Exception
	{
		File slettes = TestProgram.write("z/slettes.jpg", "slettes");
		TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
		TestProgram.chooseFile(slettes);
		// The added file makes 5 elements; after the delete the count must drop back to 4.
		TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == 5);
		vent();
		GUIMainJFrame frame = TestProgram.frame();

		// Untick Delete: its button goes; tick it again: it comes back.
		knapper(false);
		assertNull(TestProgram.onEdt(() -> TestProgram.findButton(frame.getContentPane(), "Delete")));
		knapper(true);
		AbstractButton delete = TestProgram.onEdt(() -> TestProgram.findButton(frame.getContentPane(), "Delete"));
		assertNotNull(delete);

		// Select only the new file (its group by the rule Navn) and click the button.
		JComboBox<?> regler = TestProgram.onEdt(() -> TestProgram.find(frame.getFileToolGruppeJPanel(), JComboBox.class));
		// Under the rule Navn each file forms its own group, so selecting one group selects only
		// the new file.
		TestProgram.runOnEdt(() -> {
			for (int i = 0; i < regler.getItemCount(); i++)
				if ("Navn".equals(regler.getItemAt(i)))
					regler.setSelectedIndex(i);
		});
		vent();
		JTree tree = TestProgram.onEdt(() -> TestProgram.find(frame.getFileToolGruppeJPanel(), JTree.class));
		TestProgram.waitFor("the group of slettes.jpg", () -> TestProgram.onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				if (String.valueOf(tree.getPathForRow(i).getLastPathComponent()).startsWith("Slettes.jpg "))
				{
					tree.setSelectionRow(i);
					return true;
				}
			return false;
		}));
		vent();
		TestProgram.waitFor("the file in the list", () -> TestProgram.onEdt(() -> frame.getFileToolElementListe().size() == 1));
		// All rows in the list are selected because the Delete button waits for a selection before
		// it enables.
		TestProgram.runOnEdt(() -> frame.getGUIFunktioner().selectAll(true));
		vent();
		TestProgram.waitFor("the button enabled", () -> TestProgram.onEdt(() -> delete.isEnabled()));
		TestProgram.click(frame.getContentPane(), "Delete");
		vent();
		TestProgram.waitFor("the file gone", () -> !slettes.exists());
		TestProgram.waitFor("the element gone", () -> TestProgram.antalElementer() == 4);
		// listFiles returns null when the folder is missing, and the assert then fails just as it
		// does for an empty folder.
		File[] skrallespand = TestProgram.file("Skrallespand").listFiles();
		assertTrue(skrallespand != null && skrallespand.length > 0);
	}

	/** Vindue > Handlings knapper: sets the "Vis knap" tick of Delete and presses OK. */
	private static void knapper(boolean vis)
	{
		TestProgram.menu("Vindue", "Handlings knapper");
		JDialog dialog = TestProgram.dialog("Rediger handlings knapper");
		TestProgram.runOnEdt(() -> {
			JTable table = TestProgram.find(dialog.getContentPane(), JTable.class);
			// Column 1 holds the button names and column 0 the "Vis knap" tick.
			for (int i = 0; i < table.getRowCount(); i++)
				if ("Delete".equals(table.getValueAt(i, 1)))
					table.setValueAt(vis, i, 0);
		});
		TestProgram.click(dialog.getContentPane(), "OK");
		vent();
	}

	@Test
	public void logVinduetViserStartLinjen() throws Exception
	{
		TestProgram.menu("Vindue", "Log");
		JFrame log = TestProgram.frame("Log");
		// The log is read as a JList and polled until a line contains the start text.
		TestProgram.waitFor("the start line", () -> items(log, 0).stream().anyMatch(l -> l.contains("File Tool ver 2.0.6 startet")));
		// The log window is closed with a WINDOW_CLOSING event so that it won't stay open for
		// later tests.
		TestProgram.runOnEdt(() -> log.dispatchEvent(new WindowEvent(log, WindowEvent.WINDOW_CLOSING)));
	}
}
