/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of SettingsUtil, written from this project's callers; only the members they call. */
package arcommon.persistens;

import arcommon.xml.XmlDeserializerMapper;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the application's one settings object and stores it as XML (through XStream).
 * <p>
 * load() returns the same cached object on every call. The first call reads the settings file, or,
 * when the file does not exist, makes a new instance of the default settings class. A file that
 * exists but cannot be read makes load() throw (and nothing is cached), so the user's settings are
 * never silently replaced by defaults. Setting another file name drops the cached object, so the
 * next load() reads that file. save(fileName) writes the object as UTF-8 XML.
 * <p>
 * Transient fields are not written and are null/0/false after reading; elements the classes no
 * longer have are skipped; renames registered in XmlDeserializerMapper are applied when reading.
 */
public class SettingsUtil
{
	private static Class<?> defaultSettingsClass;

	private static String settingsFileName;

	private static Object settings;

	private static XStream xStream;

	public static synchronized void setDefaultSettingsClass(Class<?> settingsClass)
	{
		defaultSettingsClass = settingsClass;
	}

	public static synchronized String getSettingsFileName()
	{
		return settingsFileName;
	}

	public static synchronized void setSettingsFileName(String fileName)
	{
		if (settingsFileName == null ? fileName != null : !settingsFileName.equals(fileName))
		{
			settings = null;
		}
		settingsFileName = fileName;
	}

	public static synchronized Object load()
	{
		if (settings == null)
		{
			if (settingsFileName != null && new File(settingsFileName).isFile())
			{
				settings = read(settingsFileName);
			}
			else
			{
				settings = newDefaultSettings();
			}
		}
		return settings;
	}

	/**
	 * Writes the settings object (loading it first if needed) as UTF-8 XML to the file.
	 */
	public static synchronized void save(String fileName) throws IOException
	{
		Object toSave = load();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8))
		{
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			getXStream().toXML(toSave, writer);
			writer.write("\n");
		}
	}

	private static Object read(String fileName)
	{
		try (InputStream in = new BufferedInputStream(new FileInputStream(fileName)))
		{
			// The stream (not a Reader) lets the parser take the encoding from the XML declaration.
			Object object = getXStream().fromXML(in);
			if (object == null)
			{
				throw new IOException("the file holds no settings");
			}
			if (defaultSettingsClass != null && !defaultSettingsClass.isInstance(object))
			{
				throw new IOException("the file holds a " + object.getClass().getName() + ", not a " + defaultSettingsClass.getName());
			}
			return object;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Settings file can't be read: " + fileName + " (" + e + ")", e);
		}
	}

	private static Object newDefaultSettings()
	{
		if (defaultSettingsClass == null)
		{
			throw new IllegalStateException("SettingsUtil: no default settings class set");
		}
		try
		{
			return defaultSettingsClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("Can't create settings " + defaultSettingsClass.getName(), e);
		}
	}

	private static XStream getXStream()
	{
		if (xStream == null)
		{
			XStream x = new XStream()
			{
				@Override
				protected MapperWrapper wrapMapper(MapperWrapper next)
				{
					return new XmlDeserializerMapper(next);
				}
			};
			// A local file written by this program: any class in it may be read back (plugin data
			// can be of any class).
			x.addPermission(AnyTypePermission.ANY);
			x.ignoreUnknownElements();
			xStream = x;
		}
		return xStream;
	}
}
