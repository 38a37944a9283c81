/* Stand-in for the maker's update service client abtupdatechecker (outside code no registry serves): a plain replacement of AbtUpdateChecker, written from this project's caller (FileToolMain); only the member it calls.
 * No update server exists here: this stand-in makes NO network call and downloads nothing. So that the program's own
 * handler code can run, it reads a local file instead:
 *   -Dabtupdatechecker.file=<file>          a properties file with  build=<newer build number>  and  force=<FORCE_LEVEL name>
 * When the file names a build newer than the running one (the build given to arcommon.ApplicationUtil), the handler's shutdownApplication(force) is called in a
 * background thread. Without abtupdatechecker.file it does nothing. */
package abtupdatechecker;

import arcommon.ApplicationUtil;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class AbtUpdateChecker
{
	private static final String FILE_PROPERTY = "abtupdatechecker.file";

	public static void checkForUpdatesInTheBackground(final GUIApplicationUpdateHandler handler)
	{
		final String fileName = System.getProperty(FILE_PROPERTY);
		if (fileName == null || fileName.isEmpty())
			return;
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				check(fileName, handler);
			}
		}, "AbtUpdateChecker");
		thread.setDaemon(true);
		thread.start();
	}

	private static void check(String fileName, GUIApplicationUpdateHandler handler)
	{
		String prefix = "AbtUpdateChecker (stand-in): ";
		try
		{
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(Paths.get(fileName), StandardCharsets.UTF_8))
			{
				properties.load(reader);
			}
			String buildText = properties.getProperty("build");
			String forceText = properties.getProperty("force");
			if (buildText == null || forceText == null)
			{
				System.err.println(prefix + fileName + " must hold build=<n> and force=<level>");
				return;
			}
			int build = Integer.parseInt(buildText.trim());
			int currentBuild = ApplicationUtil.getApplicationBuild();
			GUIApplicationUpdateHandler.FORCE_LEVEL level = GUIApplicationUpdateHandler.FORCE_LEVEL.valueOf(forceText.trim());
			if (build <= currentBuild)
			{
				System.out.println(prefix + "build " + build + " is not newer than the running build " + currentBuild);
				return;
			}
			System.out.println(prefix + "build " + build + " is newer than the running build " + currentBuild + ", force level " + level);
			handler.shutdownApplication(level);
		}
		catch (IOException | IllegalArgumentException e)
		{
			System.err.println(prefix + "cannot read " + fileName + ": " + e);
		}
	}
}
