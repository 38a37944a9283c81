import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The installer unpacks the program jar, built into its resource zip, into the folder it is given. */
public class InstallationMainTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void installsTheProgramJarIntoTheGivenFolder() throws Exception
	{
		// The installer's launch starts the installed program as its own process; a test must not leave one running.
		System.setProperty("abtinstaller.skipLaunch", "true");
		File folder = new File(temp.getRoot(), "File Tool");

		InstallationMain.main(new String[] { folder.getPath() });
		// main hands the installer to the event thread; wait until it has run.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});

		File installed = new File(folder, "Jars/file-tool-2.0.6.jar");
		assertTrue(installed + " is missing", installed.isFile());
		try (JarFile jar = new JarFile(installed))
		{
			assertNotNull(jar.getEntry("filetool/FileToolMain.class"));
			assertEquals("filetool.FileToolMain", jar.getManifest().getMainAttributes().getValue("Main-Class"));
		}
		File built = new File("../002_filetool/target/file-tool-2.0.6.jar");
		assertEquals(-1L, Files.mismatch(built.toPath(), installed.toPath()));
	}
}
