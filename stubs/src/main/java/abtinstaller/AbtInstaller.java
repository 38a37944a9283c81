/* Stand-in for the maker's installer library abtinstaller (outside code no registry serves): a small working replacement of AbtInstaller, written from this project's caller (001_part InstallationMain); only the member it calls.
 * It unpacks the zip named by InstallationData.resourceName (from the classpath) into the install folder: the first
 * argument, else "<user home>/<moduleName>". It tells the user where it installed (a message dialog; printed instead
 * when headless) and, with launchAfterInstall, starts "java -jar <folder>/<mainJarFileNameWithPathPrefix><version>.jar"
 * as its own process, in the install folder. A missing resource or a folder that cannot be written ends with a message
 * and no launch. The system property abtinstaller.skipLaunch=true skips the launch (used by the installer's test). */
package abtinstaller;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AbtInstaller
{
	private static final String SKIP_LAUNCH_PROPERTY = "abtinstaller.skipLaunch";

	public AbtInstaller(String[] args, InstallationData data)
	{
		String title = data.moduleName + " " + data.version;
		Path folder = args != null && args.length > 0 && !args[0].isEmpty()
			? Paths.get(args[0]).toAbsolutePath().normalize()
			: Paths.get(System.getProperty("user.home"), data.moduleName);

		try (InputStream resource = AbtInstaller.class.getResourceAsStream(data.resourceName))
		{
			if (resource == null)
			{
				message(title, "Cannot install " + title + ": the installer holds no " + data.resourceName, true);
				return;
			}
			unpack(resource, folder);
		}
		catch (IOException e)
		{
			message(title, "Cannot install " + title + " into " + folder + ":\n" + e, true);
			return;
		}

		String text = title + " is installed in\n" + folder;
		if (data.launchAfterInstall && !Boolean.getBoolean(SKIP_LAUNCH_PROPERTY))
		{
			Path mainJar = folder.resolve(data.mainJarFileNameWithPathPrefix + data.version + ".jar");
			try
			{
				if (!Files.isRegularFile(mainJar))
					throw new IOException("no " + mainJar);
				launch(mainJar, folder);
				text += "\nand has been started.";
			}
			catch (IOException e)
			{
				message(title, text + "\nbut could not be started:\n" + e, true);
				return;
			}
		}
		message(title, text, false);
	}

	/** Unpacks the zip into the folder, creating it; entries leaving the folder are refused. */
	private static void unpack(InputStream resource, Path folder) throws IOException
	{
		Files.createDirectories(folder);
		if (!Files.isWritable(folder))
			throw new IOException(folder + " cannot be written");
		try (ZipInputStream zip = new ZipInputStream(resource))
		{
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null)
			{
				Path target = folder.resolve(entry.getName()).normalize();
				if (!target.startsWith(folder))
					throw new IOException("zip entry outside the install folder: " + entry.getName());
				if (entry.isDirectory())
					Files.createDirectories(target);
				else
				{
					Files.createDirectories(target.getParent());
					Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
				}
				zip.closeEntry();
			}
		}
	}

	/** Starts the installed program as its own process with this installer's Java. */
	private static void launch(Path mainJar, Path folder) throws IOException
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-jar", mainJar.toString());
		builder.directory(folder.toFile());
		builder.inheritIO();
		builder.start();
	}

	private static void message(final String title, final String text, final boolean error)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			(error ? System.err : System.out).println(text);
			return;
		}
		Runnable show = new Runnable()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog(null, text, title + " installer", error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(show);
			}
			catch (InterruptedException | InvocationTargetException e)
			{
				System.err.println(text);
			}
		}
	}
}
