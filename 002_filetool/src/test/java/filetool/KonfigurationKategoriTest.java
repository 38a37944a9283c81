package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.Kategori;
import filetool.en.KategoriTrae;
import filetool.en.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A category made in Vindue > Kategori administration is written to Kategorier.txt on
 * exit and read back at the next start; a change of the file from outside is loaded again, with
 * the warning when the program's own changes are lost. Runs in child processes (Scenario.main),
 * because Exit ends the JVM.
 */
public class KonfigurationKategoriTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Scenario
	{
		public static void main(String[] args)
		{
			try
			{
				TestProgram.start(new File(args[1]));
				TestProgram.idle();
				TestProgram.menu("Vindue", "Kategori administration");
				JFrame administration = TestProgram.frame("Kategori administration");
				if (args[0].equals("slet"))
				{
					TestProgram.click(administration.getContentPane(), "Kategori grupper...");
					JDialog grupper = TestProgram.dialog("Kategori gruppe administration");
					TestProgram.runOnEdt(() -> TestProgram.find(grupper.getContentPane(), JList.class).setSelectedIndex(1));
					TestProgram.click(grupper.getContentPane(), "Slet");
					System.out.println("GROUPS " + KonfigurationTest.items(grupper.getContentPane()));
					TestProgram.click(grupper.getContentPane(), "Luk");
					TestProgram.menu("Fil", "Exit");
					Thread.sleep(Long.MAX_VALUE);
				}
				if (args[0].equals("make"))
				{
					opret(administration, "Rejse");
					opret(administration, "Ferie");
					// Ferie is made under the selected Rejse; Cut and Paste with nothing selected move it to the top.
					TestProgram.click(administration.getContentPane(), "Cut");
					TestProgram.runOnEdt(() -> TestProgram.find(administration.getContentPane(), JTree.class).clearSelection());
					TestProgram.click(administration.getContentPane(), "Paste");
					System.out.println("TREE " + tree(administration));
					// An element with Ferie, saved and loaded again in this session, still has Ferie.
					File a = TestProgram.write("a.jpg", "a");
					TestProgram.menu("Rediger", "Tilf\u00F8j fil...");
					TestProgram.chooseFile(a);
					TestProgram.waitFor("the added file", () -> TestProgram.antalElementer() == 1);
					TestProgram.runOnEdt(() -> {
						for (java.util.Iterator<Kategori> i = KategoriTrae.getAlleKategorier().iterator(); i.hasNext();)
						{
							Kategori k = i.next();
							if (k.getNavn().equals("Ferie"))
								Model.getModel().getFirst().addKategori(k);
						}
					});
					gem();
					Model gemt = Model.getModel();
					TestProgram.menu("Fil", "Load...");
					TestProgram.chooseFile(TestProgram.file("d.txt"));
					TestProgram.waitFor("the loaded file", () -> Model.getModel() != gemt && TestProgram.antalElementer() == 1);
					System.out.println("LOADED " + TestProgram.onEdt(() -> {
						List<String> navne = new ArrayList<String>();
						for (Kategori k : Model.getModel().getFirst().getKategorierCloned())
							navne.add(k.getNavn());
						return navne;
					}));
					gem();
					TestProgram.menu("Fil", "Exit");
					Thread.sleep(Long.MAX_VALUE);
				}
				System.out.println("TREE " + tree(administration));
				// An unsaved change, then the file is changed from outside.
				opret(administration, "Arbejde");
				File kategorier = TestProgram.file("Kategorier.txt");
				List<String> lines = TestProgram.lines(kategorier);
				int slut = lines.lastIndexOf("}");
				lines.addAll(slut, List.of("\"Udflugt\",77,\"\",\"\",false,false,false,100,0,true,true,false", "{", "}"));
				TestProgram.write("Kategorier.txt", String.join("\r\n", lines) + "\r\n");
				kategorier.setLastModified(System.currentTimeMillis() + 5000);
				System.out.println("WARNING " + TestProgram.answer("OK"));
				TestProgram.waitFor("the reloaded tree", () -> tree(administration).contains("Udflugt"));
				System.out.println("TREE " + tree(administration));
				System.exit(0);
			}
			catch (Throwable e)
			{
				// A failed step ends the child, so the test does not wait for it.
				e.printStackTrace(System.out);
				System.exit(1);
			}
		}

		/**
		 * Saves with Fil > Save until the background update of the elements changes the model no
		 * more, so that Load and Exit ask nothing.
		 */
		private static void gem()
		{
			TestProgram.waitFor("a saved model", () -> {
				if (!Model.erAendret())
					return true;
				TestProgram.menu("Fil", "Save");
				TestProgram.sleep(500);
				return false;
			});
		}

		private static void opret(JFrame administration, String navn)
		{
			TestProgram.click(administration.getContentPane(), "Opret");
			JDialog opret = TestProgram.dialog("Opret kategori");
			TestProgram.type(opret.getContentPane(), 0, navn);
			TestProgram.click(opret.getContentPane(), "OK");
		}
	}

	/** The rows of the category tree as shown, each indented by its depth. */
	static String tree(JFrame administration)
	{
		return TestProgram.onEdt(() -> {
			JTree tree = TestProgram.find(administration.getContentPane(), JTree.class);
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < tree.getRowCount(); i++)
				rows.add("-".repeat(tree.getPathForRow(i).getPathCount() - 1) + tree.getPathForRow(i).getLastPathComponent());
			return rows.toString();
		});
	}

	/**
	 * A file of version 11 (cp1252, flags as T/F, a group) is read at the start with all its
	 * fields, and marked to be written again in the current layout.
	 */
	@Test
	public void anOlderCategoryFileIsReadAtStart() throws Exception
	{
		File ft = new File(temp.getRoot(), "gammel");
		ft.mkdirs();
		String gammel = "11,5,1\r\n3,\"Rejser\"\r\n{\r\n\"S\u00F8\",4,\"a\",\"b\",T,F,T,7,3,F,T,T\r\n{\r\n"
				+ "\"Strand\",9,\"\",\"\",F,F,F,100,0,T,T,F\r\n{\r\n}\r\n}\r\n}\r\n";
		java.nio.file.Files.write(new File(ft, "Kategorier.txt").toPath(), gammel.getBytes("cp1252"));
		TestProgram.start(ft);
		TestProgram.menu("Vindue", "Kategori administration");
		JFrame administration = TestProgram.frame("Kategori administration");
		assertEquals("[-S\u00F8, --Strand]", tree(administration));
		Kategori soe = KategoriTrae.soegKategoriMedID(4);
		assertEquals("a b true false true 7 Rejser false true true", soe.getSuperShortcutKey() + " " + soe.getShortcutKey() + " "
				+ soe.getSoegFriIgennem() + " " + soe.getTilladtIFriSoegning() + " " + soe.getSoegShortcutIgennem() + " "
				+ soe.getSortNummer() + " " + soe.getKategoriGruppe().getNavn() + " " + soe.getSorterPaaNavn() + " "
				+ soe.getMarkerIAlleFrame() + " " + soe.getMeldHvisSlettes());
		assertEquals("Strand", KategoriTrae.soegKategoriMedID(9).getNavn());
		assertTrue(KategoriTrae.getAendret());
	}

	@Test
	public void aCategoryIsWrittenOnExitReadAtStartAndReloadedWhenTheFileChanges() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		Process process = TestProgram.child(Scenario.class, "make", ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("TREE [-Rejse, -Ferie]", TestProgram.lineStartingWith(out, "TREE"));
		assertEquals("LOADED [Ferie]", TestProgram.lineStartingWith(out, "LOADED"));
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));
		// Version 13: the header, no groups, the tree in braces with one line per category.
		List<String> lines = TestProgram.lines(new File(ft, "Kategorier.txt"));
		assertTrue(lines.toString(), lines.get(0).matches("13,[0-9]+,0"));
		assertEquals("{", lines.get(1));
		assertEquals("\"Rejse\",0,\"\",\"\",false,false,false,100,0,true,true,false", lines.get(2));
		assertEquals("\"Ferie\",1,\"\",\"\",false,false,false,100,0,true,true,false", lines.get(5));
		assertEquals("}", lines.get(lines.size() - 1));

		process = TestProgram.child(Scenario.class, "check", ft.getPath());
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("TREE [-Rejse, -Ferie]", TestProgram.lineStartingWith(out, "TREE"));
		assertEquals("WARNING Kategori modifications have probably been lost", TestProgram.lineStartingWith(out, "WARNING"));
		assertEquals("TREE [-Rejse, -Ferie, -Udflugt]", TestProgram.lineStartingWith(out, "TREE"));
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
	}

	/** A group deleted with Slet in Kategori grupper... is gone from Kategorier.txt after Exit. */
	@Test
	public void aDeletedCategoryGroupIsGoneFromTheFileAfterExit() throws Exception
	{
		File ft = new File(temp.getRoot(), "grupper");
		ft.mkdirs();
		java.nio.file.Files.write(new File(ft, "Kategorier.txt").toPath(), "13,0,2\r\n3,\"Rejser\"\r\n4,\"Tur\"\r\n{\r\n}\r\n".getBytes(StandardCharsets.UTF_8));
		Process process = TestProgram.child(Scenario.class, "slet", ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("GROUPS [Rejser]", TestProgram.lineStartingWith(out, "GROUPS"));
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));
		List<String> lines = TestProgram.lines(new File(ft, "Kategorier.txt"));
		assertTrue(lines.toString(), lines.get(0).matches("13,[0-9]+,1"));
		assertEquals("3,\"Rejser\"", lines.get(1));
		assertEquals("{", lines.get(2));
	}
}
