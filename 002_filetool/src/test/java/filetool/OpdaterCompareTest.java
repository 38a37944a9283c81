package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.FileToolElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Duplicate-content (compare) groups, computed by the update thread's compare queue,
 * shown by the grouping rule "Indhold", renumbered by Data > Check alle compare grupper and
 * Funktioner > Sorter compare grupper efter aktuel sortering.
 */
public class OpdaterCompareTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.start(temp.newFolder("ft"));
	}

	static File load(String navn, String... linjer) throws Exception
	{
		return OpdaterTest.load(navn, linjer);
	}

	static String fLinje(File f, long size, int compare)
	{
		return OpdaterTest.fLinje(f, size, compare, false);
	}

	static FileToolElement element(File f)
	{
		return OpdaterTest.element(f);
	}

	static int compare(File f)
	{
		return element(f).getCompare(false);
	}

	/** The texts of the group tree's rows. */
	private static List<String> grupper()
	{
		return TestProgram.onEdt(() -> {
			List<String> result = new ArrayList<String>();
			JTree tree = TestProgram.find(TestProgram.frame().getContentPane(), JTree.class);
			for (int i = 0; i < tree.getRowCount(); i++)
				result.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
			return result;
		});
	}

	@Test
	public void equalFilesShareACompareGroup() throws Exception
	{
		File a = TestProgram.write("pics/a.jpg", "xxxx1");
		File c = TestProgram.write("pics/c.jpg", "xxxx1");
		File b = TestProgram.write("pics/b.jpg", "xxxx2");
		File d = TestProgram.write("pics/d.jpg", "yy");
		load("d29.txt", fLinje(a, -1, -1), fLinje(b, -1, -1), fLinje(c, -1, -1), fLinje(d, -1, -1));

		// Check alle queues every unknown value: the sizes first, then the compare values.
		TestProgram.menu("Data", "Check alle");
		TestProgram.answer("OK");
		OpdaterTest.vaelgGruppering("Indhold");
		TestProgram.waitFor("the compare values", () -> compare(a) >= 0 && compare(b) == -3 && compare(d) == -3);
		assertEquals(compare(a), compare(c));
		TestProgram.waitFor("the groups shown", () -> grupper().contains("Gruppe " + String.format("%9d", compare(a)) + " <Filer: 2>") && grupper().contains("Unik <Filer: 2>"));
	}

	@Test
	public void compareGroupsFollowTheSted() throws Exception
	{
		// Six files with the same bytes. A and B match each other; C matches D on the same path
		// below the roots of C and D (the header's sted paths), and neither matches A or B.
		File a = TestProgram.write("sa/1.jpg", "same!");
		File b = TestProgram.write("sb/2.jpg", "same!");
		File cx = TestProgram.write("croot/x.jpg", "same!");
		File dx = TestProgram.write("droot/x.jpg", "same!");
		File cy = TestProgram.write("croot/y.jpg", "same!");
		File dz = TestProgram.write("droot/z.jpg", "same!");
		String header = OpdaterTest.HEADER_40.replace(",\"\",\"\",0", ",\"" + cx.getParent() + File.separator + "\",\"" + dx.getParent() + File.separator + "\",0");
		File f = TestProgram.write("d29s.txt", header + "\n" + sted(a, 'A') + "\n" + sted(b, 'B') + "\n" + sted(cx, 'C') + "\n" + sted(dx, 'D') + "\n" + sted(cy, 'C') + "\n" + sted(dz, 'D') + "\n");
		OpdaterTest.vaelgGruppering("Ingen gruppering");
		TestProgram.load(f);
		TestProgram.waitFor("the load", () -> TestProgram.antalElementer() == 6 && element(dz) != null);

		TestProgram.menu("Data", "Check alle");
		TestProgram.answer("OK");
		TestProgram.waitFor("the compare values", () -> compare(a) != -1 && compare(b) != -1 && compare(cx) != -1 && compare(dx) != -1 && compare(cy) != -1 && compare(dz) != -1);
		assertTrue(compare(a) >= 0);
		assertEquals(compare(a), compare(b));
		assertTrue(compare(cx) >= 0);
		assertEquals(compare(cx), compare(dx));
		assertTrue(compare(a) != compare(cx));
		assertEquals(-3, compare(cy));
		assertEquals(-3, compare(dz));
	}

	/** An F line with the size known, the compare value unknown and the sted. */
	private static String sted(File f, char sted)
	{
		return fLinje(f, f.length(), -1).replace(",\" \",\"\"", ",\"" + sted + "\",\"\"");
	}

	@Test
	public void compareGroupsAreRenumbered() throws Exception
	{
		File a1 = TestProgram.write("sort/a1.jpg", "aaa");
		File a2 = TestProgram.write("sort/a2.jpg", "aaa");
		File b1 = TestProgram.write("sort/b1.jpg", "bbbb");
		File b2 = TestProgram.write("sort/b2.jpg", "bbbb");
		File c1 = TestProgram.write("sort/c1.jpg", "ccccc");
		File c2 = TestProgram.write("sort/c2.jpg", "ccccc");
		File x = TestProgram.write("sort/x.jpg", "xxxxxx");
		load("d29b.txt", fLinje(a1, 3, 4), fLinje(a2, 3, 4), fLinje(b1, 4, 2), fLinje(b2, 4, 2), fLinje(c1, 5, 6), fLinje(c2, 5, 6), fLinje(x, 6, 9));

		// Data > Check alle compare grupper numbers the groups from 1 in the order of their old
		// numbers; the group of one is dissolved, and the file is then found unique again.
		TestProgram.menu("Data", "Check alle compare grupper");
		TestProgram.waitFor("the renumbering", () -> compare(b1) == 1 && compare(b2) == 1 && compare(a1) == 2 && compare(a2) == 2 && compare(c1) == 3 && compare(c2) == 3);
		TestProgram.waitFor("x unique", () -> compare(x) == -3);

		// Sorter compare grupper efter aktuel sortering (here by path) numbers them a, b, c, also
		// where a group's old number equals its new rank (c).
		TestProgram.menu("Funktioner", "Sorter compare grupper efter aktuel sortering");
		TestProgram.waitFor("the sorted numbers", () -> compare(a1) == 1 && compare(b1) == 2 && compare(c1) == 3);
		assertEquals(Arrays.asList(1, 2, 3, -3), Arrays.asList(compare(a2), compare(b2), compare(c2), compare(x)));
	}
}
