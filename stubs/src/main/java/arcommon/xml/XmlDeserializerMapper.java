/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of XmlDeserializerMapper, written from this project's callers; only the members they call. */
package arcommon.xml;

import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets XML written with old field and class names still load. The registered renames work only
 * when reading: an old field name is read into the new field, an old class name into the new
 * class; writing always uses the current names. It is the outermost XStream mapper of the XStream
 * that SettingsUtil uses, so mappings may be added until the first read.
 */
public class XmlDeserializerMapper extends MapperWrapper
{
	/**
	 * Per class: old field name to new field name.
	 */
	private static final Map<Class<?>, Map<String, String>> fieldRenameMappings = new ConcurrentHashMap<Class<?>, Map<String, String>>();

	/**
	 * Old class name to the class that now takes its place.
	 */
	private static final Map<String, Class<?>> classMappings = new ConcurrentHashMap<String, Class<?>>();

	public static void addFieldRenameMapping(Class<?> type, String oldFieldName, String newFieldName)
	{
		fieldRenameMappings.computeIfAbsent(type, k -> new ConcurrentHashMap<String, String>()).put(oldFieldName, newFieldName);
	}

	public static void addClassMapping(String oldClassName, Class<?> type)
	{
		classMappings.put(oldClassName, type);
	}

	/**
	 * Wraps XStream's own mapper chain (SettingsUtil builds its XStream with it).
	 */
	public XmlDeserializerMapper(Mapper wrapped)
	{
		super(wrapped);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class realClass(String elementName)
	{
		Class<?> type = classMappings.get(elementName);
		if (type != null)
		{
			return type;
		}
		return super.realClass(elementName);
	}

	/**
	 * A name read from XML for a field of the given class (or of one of its superclasses) is mapped
	 * to the field's new name when a rename is registered.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public String realMember(Class type, String serialized)
	{
		for (Class<?> c = type; c != null; c = c.getSuperclass())
		{
			Map<String, String> renames = fieldRenameMappings.get(c);
			if (renames != null)
			{
				String newName = renames.get(serialized);
				if (newName != null)
				{
					return super.realMember(type, newName);
				}
			}
		}
		return super.realMember(type, serialized);
	}
}
