/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ZipUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil
{
	/**
	 * The names of the file entries (not the folder entries) of a zip or jar file, in archive
	 * order, e.g. "filetool/plugin/plugins/Foo.class". A file that cannot be read throws a
	 * RuntimeException.
	 */
	public static List<String> listFilesInZipFile(String zipFileName)
	{
		List<String> names = new ArrayList<String>();
		try (ZipFile zipFile = new ZipFile(zipFileName))
		{
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory())
				{
					names.add(entry.getName());
				}
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("The zip file \"" + zipFileName + "\" could not be read", e);
		}
		return names;
	}
}
