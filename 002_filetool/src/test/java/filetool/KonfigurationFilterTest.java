package filetool;

import static org.junit.Assert.assertEquals;

import filetool.ui.FilterAdministrationsJComponent;
import filetool.ui.FilterJComponent;
import filetool.ui.FilterSelectComponent;
import filetool.ui.GUIMainJFrame;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The list of Vis > Filter administration (Ny, Kopier, ^, v, Slet; the selected filter is
 * the one in the editor and the window's filter) and the Vælg filter box, on four files.
 */
public class KonfigurationFilterTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		VindueTest.startMedFireFiler(new File(temp.getRoot(), "ft"));
	}

	/** The filters in the administration's list, the selected one in brackets. */
	private static String liste(Container listeKnapper)
	{
		return TestProgram.onEdt(() -> {
			JList<?> list = TestProgram.find(listeKnapper.getParent(), JList.class);
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				items.add(i == list.getSelectedIndex() ? "[" + list.getModel().getElementAt(i) + "]" : String.valueOf(list.getModel().getElementAt(i)));
			return items.toString();
		});
	}

	private static void klik(Container container, String knap)
	{
		TestProgram.click(container, knap);
		KonfigurationTest.vent();
	}

	@Test
	public void filterListensKnapperOgVaelgFilter() throws Exception
	{
		GUIMainJFrame frame = TestProgram.frame();
		TestProgram.menu("Vis", "Filter administration");
		FilterAdministrationsJComponent administration = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(),
				FilterAdministrationsJComponent.class));
		Container listeKnapper = TestProgram.onEdt(() -> TestProgram.findButton(administration, "Ny").getParent());

		klik(listeKnapper, "Ny");
		TestProgram.type(administration, 0, "Kun jpg");
		TestProgram.runOnEdt(() -> KonfigurationTest.checkBox(administration, "Endelse wildcard").setSelected(true));
		TestProgram.type(administration, 2, "jpg");
		klik(administration, "Anvend");
		TestProgram.waitFor("the jpg files", () -> KonfigurationTest.rows().size() == 2);

		// Kopier makes a copy after it and selects it; the copy is renamed in the editor.
		klik(listeKnapper, "Kopier");
		TestProgram.type(administration, 0, "Kopi");
		klik(administration, "Anvend");
		assertEquals("[Nyt, Kun jpg, [Kopi]]", liste(listeKnapper));
		klik(listeKnapper, "^");
		assertEquals("[Nyt, [Kopi], Kun jpg]", liste(listeKnapper));
		assertEquals("Kopi", frame.getAktueltPerspektiv().getAktuelFilter().getNavn());
		klik(listeKnapper, "v");
		assertEquals("[Nyt, Kun jpg, [Kopi]]", liste(listeKnapper));
		klik(listeKnapper, "Slet");
		assertEquals("[Nyt, [Kun jpg]]", liste(listeKnapper));

		// Vælg filter: Nyt shows all four files, Kun jpg the two .jpg files.
		JComboBox<?> vaelgFilter = TestProgram.onEdt(() -> TestProgram.find(frame.getContentPane(), FilterSelectComponent.class));
		assertEquals("[Nyt, Kun jpg]", KonfigurationTest.navne(vaelgFilter).toString());
		KonfigurationTest.vaelg(vaelgFilter, "Nyt");
		TestProgram.waitFor("all files", () -> KonfigurationTest.rows().size() == 4);
		assertEquals("[[Nyt], Kun jpg]", liste(listeKnapper));
		KonfigurationTest.vaelg(vaelgFilter, "Kun jpg");
		TestProgram.waitFor("the jpg files", () -> KonfigurationTest.rows().size() == 2);

		// Negeret turns the extension rule round: the other two files.
		TestProgram.runOnEdt(() -> {
			List<JCheckBox> negeret = new ArrayList<JCheckBox>();
			for (JCheckBox box : TestProgram.findAll(administration, JCheckBox.class))
				if ("Negeret".equals(box.getText()))
					negeret.add(box);
			negeret.get(1).setSelected(true);
		});
		klik(administration, "Anvend");
		TestProgram.waitFor("the png files", () -> KonfigurationTest.rows().toString().equals("[c.png, d.png]"));

		// Refresh tells the listeners of the filter in the editor that it has changed.
		List<String> hoert = new ArrayList<String>();
		TestProgram.runOnEdt(() -> TestProgram.find(administration, FilterJComponent.class).getFilter().addActionListener(e -> hoert.add(e.getActionCommand())));
		klik(administration, "Refresh");
		assertEquals("[\u00C6ndret]", TestProgram.onEdt(() -> hoert.toString()));
	}
}
