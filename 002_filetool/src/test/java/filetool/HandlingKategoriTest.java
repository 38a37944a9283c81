package filetool;

import static filetool.HandlingTest.faerdig;
import static filetool.HandlingTest.fortryd;
import static filetool.HandlingTest.hale;
import static filetool.HandlingTest.key;
import static filetool.HandlingTest.tryk;
import static filetool.HandlingTest.menuNaarAktiv;
import static filetool.HandlingTest.menuTilDialog;
import static filetool.HandlingTest.tilfoej;
import static filetool.HandlingTest.vaelg;
import static filetool.TestProgram.*;
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import arcommon.ui.component.NumberFieldJComponent;

/**
 * Categories on elements (shortcut keys, super-shortcut sequences, Alt+Delete, Rediger
 * kategorier..., Sorter kategorier) and shifting categories (Ctrl+Numpad+/- shifts categories;
 * Ctrl+F takes the first free one), on the categories of a Kategorier.txt a user made earlier.
 */
public class HandlingKategoriTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** The ids of the categories in Kategorier.txt. */
	private static final String K1 = "1", S = "2", K2 = "3", A = "4", B = "5", F1 = "6";

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		ft.mkdirs();
		new File(ft, "Backup - Data").mkdirs();
		// Version 13: header, then the tree (name, id, super shortcut, shortcut, soegFriIgennem,
		// tilladtIFriSoegning, soegShortcutIgennem, sortNummer, group, sorterPaaNavn,
		// markerIAlleFrame, meldHvisSlettes), each category followed by its own { } children.
		// K1 has the shortcut 1; S is the super shortcut s in front of its child K2 (shortcut 2);
		// A, B and F1 are allowed in free search.
		String kategorier = "13,0,0\r\n{\r\n"
			+ "\"K1\"," + K1 + ",\"\",\"1\",false,false,false,100,0,true,true,false\r\n{\r\n}\r\n"
			+ "\"S\"," + S + ",\"s\",\"\",false,false,false,100,0,true,true,false\r\n{\r\n"
			+ "\"K2\"," + K2 + ",\"\",\"2\",false,false,false,100,0,true,true,false\r\n{\r\n}\r\n}\r\n"
			+ "\"A\"," + A + ",\"\",\"\",false,true,false,100,0,true,true,false\r\n{\r\n}\r\n"
			+ "\"B\"," + B + ",\"\",\"\",false,true,false,100,0,true,true,false\r\n{\r\n}\r\n"
			+ "\"F1\"," + F1 + ",\"\",\"\",false,true,false,100,0,true,true,false\r\n{\r\n}\r\n"
			+ "}\r\n";
		Files.write(new File(ft, "Kategorier.txt").toPath(), kategorier.getBytes(StandardCharsets.UTF_8));
		start(ft);
	}

	/** The category ids at the end of the element's saved line (Fil > Save first). */
	private static List<String> ider(File f) throws Exception
	{
		List<String> hale = hale(f.getPath());
		return hale.subList(6, hale.size());
	}

	private static void tast(char c, int keyCode)
	{
		key(keyCode, 0, c);
	}

	/** Adds the node with the name to the selection of the tree in the container (a Ctrl+click). */
	private static void vaelgNode(Container c, String navn)
	{
		JTree tree = onEdt(() -> find(c, JTree.class));
		runOnEdt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
				tree.expandRow(r);
			for (int r = 0; r < tree.getRowCount(); r++)
			{
				TreePath p = tree.getPathForRow(r);
				String tekst = String.valueOf(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
				if (tekst.equals(navn) || tekst.startsWith(navn + " "))
				{
					tree.addSelectionPath(p);
					return;
				}
			}
			throw new AssertionError("no node " + navn);
		});
	}

	// ------------------------------------------------------------------ categories on elements

	@Test
	public void shortcutKeysToggleTheCategoryOnTheSelectedElements() throws Exception
	{
		File a = write("k/a.txt", "a");
		File b = write("k/b.txt", "b");
		tilfoej(a, b);

		// 1 puts K1 on, 1 again takes it off
		vaelg(a.getPath());
		tast('1', KeyEvent.VK_1);
		assertEquals(Arrays.asList(K1), ider(a));
		tast('1', KeyEvent.VK_1);
		assertEquals(Arrays.asList(), ider(a));
		// the undo of the last key puts it back
		fortryd();
		assertEquals(Arrays.asList(K1), ider(a));

		// with a and b selected and one of them having K1, the key takes it off all of them
		vaelg(a.getPath(), b.getPath());
		tast('1', KeyEvent.VK_1);
		assertEquals(Arrays.asList(), ider(a));
		assertEquals(Arrays.asList(), ider(b));
		// none has it: on all of them
		tast('1', KeyEvent.VK_1);
		assertEquals(Arrays.asList(K1), ider(a));
		assertEquals(Arrays.asList(K1), ider(b));

		// the super shortcut s, then 2, reaches K2 under S; 2 alone reaches nothing
		vaelg(b.getPath());
		tast('2', KeyEvent.VK_2);
		assertEquals(Arrays.asList(K1), ider(b));
		tast('s', KeyEvent.VK_S);
		tast('2', KeyEvent.VK_2);
		assertEquals(Arrays.asList(K1, K2), ider(b));

		// Alt+Delete removes the first category of the first selected element
		key(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals(Arrays.asList(K2), ider(b));
		key(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals(Arrays.asList(), ider(b));
		// the message comes from the running operation
		tryk(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("Der er ingen kategorier at fjerne", answer("OK"));
	}

	@Test
	public void redigerKategorierSetsTheTreeSelectionAndSorterKategorierSortsThem() throws Exception
	{
		File c = write("k/c.txt", "c");
		tilfoej(c);
		vaelg(c.getPath());

		// Alt+K (Rediger kategorier...): the dialog's tree selection becomes the element's list,
		// in the order chosen
		tryk(KeyEvent.VK_K, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		JDialog d = dialog("Kategorier p\u00e5 ");
		vaelgNode(d, "K1");
		vaelgNode(d, "F1");
		click(d, "OK");
		faerdig();
		assertEquals(Arrays.asList(K1, F1), ider(c));

		// the dialog starts from the element's categories: taking K1 off leaves F1
		menuTilDialog("Rediger", "Rediger kategorier...");
		JDialog d2 = dialog("Kategorier p\u00e5 ");
		JTree tree = onEdt(() -> find(d2, JTree.class));
		assertEquals(2, (int) onEdt(() -> tree.getSelectionCount()));
		runOnEdt(() -> {
			for (TreePath p : tree.getSelectionPaths())
				if ("K1".equals(String.valueOf(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject())))
					tree.removeSelectionPath(p);
		});
		vaelgNode(d2, "B");
		click(d2, "OK");
		faerdig();
		assertEquals(Arrays.asList(F1, B), ider(c));

		// Sorter kategorier: by sort number, then name (B before F1)
		menuNaarAktiv("Rediger", "Sorter kategorier");
		faerdig();
		assertEquals(Arrays.asList(B, F1), ider(c));
		fortryd();
		assertEquals(Arrays.asList(F1, B), ider(c));
		// take them off again (the free categories belong to the next test)
		vaelg(c.getPath());
		key(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.VK_DELETE, KeyEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals(Arrays.asList(), ider(c));
	}

	@Test
	public void multiRedigerFilerAddsAndRemovesCategoriesOnAllTheFiles() throws Exception
	{
		File d = write("m/d.txt", "d");
		File e = write("m/e.txt", "e");
		tilfoej(d, e);
		vaelg(e.getPath());
		tast('1', KeyEvent.VK_1);
		assertEquals(Arrays.asList(K1), ider(e));

		// Kategorier "Tilføj" with K2 chosen through the "..." of the category field
		vaelg(d.getPath(), e.getPath());
		multiRedigerKategorier("Tilf\u00f8j", "K2");
		assertEquals(Arrays.asList(K2), ider(d));
		assertEquals(Arrays.asList(K1, K2), ider(e));
		// "Fjern" K1: gone from e, d unchanged
		multiRedigerKategorier("Fjern", "K1");
		assertEquals(Arrays.asList(K2), ider(d));
		assertEquals(Arrays.asList(K2), ider(e));
		// one undo gives K1 back
		fortryd();
		assertEquals(Arrays.asList(K1, K2), ider(e));
		multiRedigerKategorier("S\u00e6t", null);
		assertEquals(Arrays.asList(), ider(d));
		assertEquals(Arrays.asList(), ider(e));
	}

	/** Multi rediger filer... changing only the categories: the choice and the chosen category. */
	private static void multiRedigerKategorier(String valg, String kategori)
	{
		menuTilDialog("Rediger", "Multi rediger filer...");
		JDialog m = dialog("Multi rediger filer");
		runOnEdt(() -> {
			for (javax.swing.JCheckBox box : findAll(m, javax.swing.JCheckBox.class))
				box.setSelected(false);
			for (JComboBox<?> c : findAll(m, JComboBox.class))
				if ("Ingen \u00e6ndring".equals(String.valueOf(c.getItemAt(0))))
					c.setSelectedItem(valg);
		});
		for (javax.swing.JRadioButton r : onEdt(() -> findAll(m, javax.swing.JRadioButton.class)))
			if ("View text".equals(r.getText()))
				runOnEdt(() -> r.doClick(0));
		filetool.ui.KategoriListPanel panel = onEdt(() -> find(m, filetool.ui.KategoriListPanel.class));
		javax.swing.AbstractButton knap = onEdt(() -> findButton(panel, "..."));
		javax.swing.SwingUtilities.invokeLater(() -> knap.doClick(0));
		JDialog vaelg = dialog("V\u00e6lg kategorier");
		runOnEdt(() -> find(vaelg, JTree.class).clearSelection());
		if (kategori != null)
			vaelgNode(vaelg, kategori);
		javax.swing.AbstractButton ok = onEdt(() -> findButton(vaelg, "OK"));
		runOnEdt(() -> ok.doClick(0));
		click(m, "OK");
		faerdig();
		// OK closes the dialog only after the modal progress window of its operation has gone; the
		// next Multi rediger filer... would otherwise find this dialog still showing
		waitFor("the Multi rediger filer dialog to close", () -> onEdt(() -> !m.isShowing()));
	}

	// ------------------------------------------------------------------ shifting categories

	@Test
	public void ctrlNumpadPlusShiftsTheCategoriesIntoTheFreeOnes() throws Exception
	{
		File x = write("ryk/x.txt", "x");
		File y = write("ryk/y.txt", "y");
		File z = write("ryk/z.txt", "z");
		tilfoej(x, y, z);

		// Ctrl+F: the first free category (A, then B)
		vaelg(x.getPath());
		key(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		vaelg(y.getPath());
		key(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals(Arrays.asList(A), ider(x));
		assertEquals(Arrays.asList(B), ider(y));
		// w has both
		File w = write("ryk/w.txt", "w");
		tilfoej(w);
		vaelg(w.getPath());
		menuTilDialog("Rediger", "Rediger kategorier...");
		JDialog dw = dialog("Kategorier p\u00e5 ");
		vaelgNode(dw, "A");
		vaelgNode(dw, "B");
		click(dw, "OK");
		faerdig();
		assertEquals(Arrays.asList(A, B), ider(w));

		JComboBox<?> gruppering = onEdt(() -> {
			for (JComboBox<?> c : findAll(frame(), JComboBox.class))
				if (c.getItemCount() > 0 && "Ingen gruppering".equals(String.valueOf(c.getItemAt(0))))
					return c;
			return null;
		});
		try
		{
			// grouped by Kategori, group A selected: Ctrl+Numpad+ moves A to B and B to F1
			grupperEfter(gruppering, "Kategori", "A");
			key(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK, '+');
			assertEquals(Arrays.asList(B), ider(x));
			assertEquals(Arrays.asList(F1), ider(y));
			assertEquals(Arrays.asList(B, F1), ider(w));
			// in one undo level
			fortryd();
			assertEquals(Arrays.asList(A), ider(x));
			assertEquals(Arrays.asList(B), ider(y));
			assertEquals(Arrays.asList(A, B), ider(w));

			// Ctrl+Shift+Numpad+ asks how many: 2 is one more than the free ones, and Yes moves 1
			klikGruppe("A");
			key(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, '+');
			JDialog antal = dialog("Indtast ryk antal");
			runOnEdt(() -> find(antal, NumberFieldJComponent.class).setNumber(2));
			click(antal, "OK");
			assertEquals("Der er ikke frie kategorier nok. Der mangler 1.\nSkal der kun rykkes 1 i stedet for?", answer("Yes"));
			faerdig();
			assertEquals(Arrays.asList(B), ider(x));
			assertEquals(Arrays.asList(F1), ider(y));

			// Ctrl+Numpad- on group F1 moves them back (backwards, from F1 on: F1 to B, B to A)
			klikGruppe("F1");
			key(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK, '-');
			assertEquals(Arrays.asList(A), ider(x));
			assertEquals(Arrays.asList(B), ider(y));

		}
		finally
		{
			grupperEfter(gruppering, "Ingen gruppering", "Alle");
		}

		// Ctrl+F gives z the last free one, F1; then none is left
		vaelg(z.getPath());
		key(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals(Arrays.asList(F1), ider(z));
		key(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		assertEquals("Der er ikke flere frie kategorier", answer("OK"));
		try
		{
			grupperEfter(gruppering, "Kategori", "A");
			key(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK, '+');
			assertEquals("Der er ikke frie kategorier nok. Der mangler 1.", answer("OK"));
			assertEquals(Arrays.asList(A), ider(x));
		}
		finally
		{
			grupperEfter(gruppering, "Ingen gruppering", "Alle");
		}
	}

	/** Chooses the grouping rule in the main window and clicks the group. */
	private static void grupperEfter(JComboBox<?> gruppering, String regel, String gruppe)
	{
		runOnEdt(() -> gruppering.setSelectedItem(regel));
		faerdig();
		klikGruppe(gruppe);
	}

	/** Clicks the group of the category in the main window's group tree. */
	private static void klikGruppe(String navn)
	{
		JTree tree = onEdt(() -> find(frame().getFileToolGruppeJPanel(), JTree.class));
		waitFor("the group " + navn, () -> onEdt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
			{
				TreePath p = tree.getPathForRow(r);
				Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
				if (o instanceof filetool.fl.FileToolElementGruppe && navn.equals(((filetool.fl.FileToolElementGruppe) o).getGruppeNavn()))
				{
					tree.setSelectionPath(p);
					return true;
				}
			}
			return false;
		}));
		faerdig();
	}
}
