/*
 * These tests check that perspectives survive a restart, using two child JVMs because Exit ends
 * the JVM. Scenario.main with "make" creates P2 then P1, moves P1 up and sets it as default, then
 * prints the list. It then opens a second window from P1, hides that window's status line and
 * exits. With any other first argument it starts from the same folder and prints each window's
 * title and the default perspective. The test reads each child's output by line prefix, and the
 * two runs share state only through the program folder.
 */
package filetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filetool.en.Opsaetning;
import filetool.ui.GUIFunktioner;
import filetool.ui.GUIMainJFrame;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Perspectives made in Vindue > Perspektiv administration open in their own main window
 * and come back at the next start. Runs in child processes (Scenario.main), because Exit ends the
 * JVM.
 */
public class VinduePerspektivTest
{
	/**
	 * A fresh folder for each test; both child runs in the test use its "ft" folder.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	public static class Scenario
	{
		public static void main(String[] args)
		{
			try
			{
				// args[1] is the program folder and args[0] selects the scenario.
				TestProgram.start(new File(args[1]));
				TestProgram.idle();
				if (args[0].equals("make"))
				{
					TestProgram.menu("Vindue", "Perspektiv administration");
					JFrame administration = TestProgram.frame("Perspektiv administration");
					opret(administration, "P2");
					opret(administration, "P1");
					// Together with the default button, this leads to the expected list "[P1
					// (Default), P2]": P1, created last, moves above P2.
					TestProgram.click(administration.getContentPane(), "^");
					TestProgram.click(administration.getContentPane(), "S\u00E6t som default");
					System.out.println("LIST " + list(administration));
					TestProgram.click(administration.getContentPane(), "Luk");

					TestProgram.menu("Vindue", "Nyt fra perspektiv");
					JDialog vaelg = TestProgram.dialog("V\u00E6lg perspektiv");
					// Index 0 is P1, so the new window's title is expected to end with " {P1}".
					TestProgram.runOnEdt(() -> TestProgram.find(vaelg.getContentPane(), JList.class).setSelectedIndex(0));
					TestProgram.click(vaelg.getContentPane(), "OK");
					// Waits until a second main window exists and shows before its title is read.
					TestProgram.waitFor("the second window", () -> TestProgram.onEdt(() -> frames().size() == 2 && frames().get(1).isShowing()));
					TestProgram.idle();
					System.out.println("NEW " + TestProgram.onEdt(() -> frames().get(1).getTitle()));
					// The Vis menu of the P1 window hides its status line; the perspective keeps it.
					TestProgram.menu(frames().get(1), "Vis", "Status");
					TestProgram.menu("Fil", "Exit");
					// Keeps this thread from reaching the TITLES print, so Exit alone ends the
					// make run.
					Thread.sleep(Long.MAX_VALUE);
				}
				System.out.println("TITLES " + TestProgram.onEdt(() -> {
					List<String> titles = new ArrayList<String>();
					for (GUIMainJFrame f : frames())
						titles.add(f.getTitle() + (f.getAktueltPerspektiv().getVisStatus() ? "" : " (no status)"));
					return titles;
				}));
				System.out.println("DEFAULT " + Opsaetning.hent().getDefaultPerspektiv());
				// Exits explicitly, since the open windows would otherwise keep the child running.
				System.exit(0);
			}
			catch (Throwable e)
			{
				// A failed step ends the child, so the test does not wait for it.
				e.printStackTrace(System.out);
				// Exit code 1; the test then fails on a missing or wrong line instead of hanging.
				System.exit(1);
			}
		}

		private static void opret(JFrame administration, String navn)
		{
			TestProgram.click(administration.getContentPane(), "Opret");
			JDialog opret = TestProgram.dialog("Opret");
			TestProgram.type(opret.getContentPane(), 0, navn);
			TestProgram.click(opret.getContentPane(), "OK");
		}

		private static String list(JFrame administration)
		{
			return TestProgram.onEdt(() -> {
				JList<?> list = TestProgram.find(administration.getContentPane(), JList.class);
				List<Object> items = new ArrayList<Object>();
				for (int i = 0; i < list.getModel().getSize(); i++)
					items.add(list.getModel().getElementAt(i));
				return items.toString();
			});
		}

		private static List<GUIMainJFrame> frames()
		{
			List<GUIMainJFrame> frames = new ArrayList<GUIMainJFrame>();
			for (int i = 0; ; i++)
			{
				try
				{
					// Windows are collected by index until getGUIMainFrame throws
					// IndexOutOfBoundsException, which ends the loop.
					frames.add(GUIFunktioner.getGUIMainFrame(i));
				}
				catch (IndexOutOfBoundsException e)
				{
					return frames;
				}
			}
		}
	}

	@Test
	public void aPerspectiveOpensItsOwnWindowAndComesBackAtTheNextStart() throws Exception
	{
		File ft = new File(temp.getRoot(), "ft");
		Process process = TestProgram.child(Scenario.class, "make", ft.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("LIST [P1 (Default), P2]", TestProgram.lineStartingWith(out, "LIST"));
		String nyt = TestProgram.lineStartingWith(out, "NEW");
		assertTrue(nyt, nyt.endsWith(" {P1}"));
		// The make run must end by itself through Exit within 60 seconds.
		assertTrue("the process ends by itself", process.waitFor(60, TimeUnit.SECONDS));

		process = TestProgram.child(Scenario.class, "check", ft.getPath());
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String titles = TestProgram.lineStartingWith(out, "TITLES");
		// Expects two windows after the restart: the plain one, and one titled with {P1} that
		// still has its status line hidden.
		assertTrue(titles, titles.matches("TITLES \\[File Tool - .*d.txt - {2}, File Tool - .*d.txt - {2}\\{P1\\} \\(no status\\)\\]"));
		assertEquals("DEFAULT P1", TestProgram.lineStartingWith(out, "DEFAULT"));
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
	}
}
