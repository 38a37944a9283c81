package filetool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import filetool.en.Model;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data file reader's rules, through Fil > Load...: the header layouts by version, cp1252 for
 * versions below 40, the repair of the priorities to a permutation, the "changed" mark of an
 * older version and an unknown operation code. The files hold no elements, so no background
 * update of an element can mark a model changed meanwhile.
 */
public class DatafilLaeserTest
{
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static final String HEADER_40 = "40,1,0,0,1,2,3,4,5,6,7,8,9,10,11,12,13,true,true,true,true,true,true,true,true,true,true,true,true,true,true,0,false,10,";

	@Test
	public void theReaderFollowsTheHeaderLayoutOfEachVersion() throws Exception
	{
		TestProgram.start(new File(temp.getRoot(), "ft"));

		// Version 40 with repeated priorities: each repeat is given a missing value. Two comment lines.
		TestProgram.load(TestProgram.write("v40.txt", "40,1,0,3,3,3,3,3,3,3,3,3,3,3,3,3,3,true,true,true,true,true,true,true,true,true,true,true,true,true,false,0,true,20,\"/c\",\"/d\",2\nlinje 1\nlinje 2\n"));
		int[] prioriteter = Model.getModel().getOpdateringsPrioriteter().clone();
		assertEquals(3, prioriteter[0]);
		Arrays.sort(prioriteter);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 }, prioriteter);
		assertFalse(Model.getModel().getOpdateringsPrioriteterAktiv()[13]);
		assertTrue(Model.getModel().getAutoOpdaterAktiv());
		assertEquals(20, Model.getModel().getAutoOpdaterTid());
		assertEquals("/c", Model.getModel().getStedCSti());
		assertEquals("/d", Model.getModel().getStedDSti());
		assertEquals("linje 1\nlinje 2", Model.getModel().getModelKommentar());
		assertFalse(Model.erAendret());

		// Up to version 2 the header is only the version: the default order, all active, and an
		// older version marks the model changed, so the next save writes version 40.
		TestProgram.load(TestProgram.write("v2.txt", "2\n"));
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 }, Model.getModel().getOpdateringsPrioriteter());
		assertTrue(Model.getModel().getOpdateringsPrioriteterAktiv()[13]);
		assertFalse(Model.getModel().getAutoOpdaterAktiv());
		assertTrue(Model.erAendret());

		// Version 20: 8 priorities (the rest filled in), 8 flags, trash id and the auto fields; no sted
		// paths and no comment count yet.
		TestProgram.load(TestProgram.write("v20.txt", "20,1,0,7,6,5,4,3,2,1,0,false,true,true,true,true,true,true,false,0,true,25\n"));
		assertArrayEquals(new int[] { 7, 6, 5, 4, 3, 2, 1, 0, 8, 9, 10, 11, 12, 13 }, Model.getModel().getOpdateringsPrioriteter());
		boolean[] aktiv = Model.getModel().getOpdateringsPrioriteterAktiv();
		assertFalse(aktiv[0]);
		assertTrue(aktiv[1]);
		assertFalse(aktiv[7]);
		assertTrue(aktiv[13]);
		assertTrue(Model.getModel().getAutoOpdaterAktiv());
		assertEquals(25, Model.getModel().getAutoOpdaterTid());
		assertEquals("", Model.getModel().getStedCSti());
		assertEquals("", Model.getModel().getModelKommentar());

		// Below version 40 the file is read again as cp1252.
		File v39 = TestProgram.file("v39.txt");
		Files.write(v39.toPath(), (HEADER_40.replaceFirst("40", "39") + "\"\",\"\",1\nkommentar \u00E6\u00F8\u00E5\n").getBytes(Charset.forName("cp1252")));
		TestProgram.load(v39);
		assertEquals("kommentar \u00E6\u00F8\u00E5", Model.getModel().getModelKommentar());

		// An unknown operation code fails the load with the reader's error and keeps the model.
		File ukendt = TestProgram.write("ukendt.txt", HEADER_40.replaceFirst("40,1,0,", "40,1,1,") + "\"\",\"\",0\nzz,true\n");
		TestProgram.menu("Fil", "Load...");
		TestProgram.answerNoIfAsked();
		TestProgram.chooseFile(ukendt);
		assertEquals("Internal error: Ukendt opdater operation", DatafilTest.fejl());
		assertEquals(v39.getPath(), Model.getModel().getFilnavn());
		assertEquals("kommentar \u00E6\u00F8\u00E5", Model.getModel().getModelKommentar());
	}

}
