/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of XmlUtil, written from this project's callers; only the members they call. */
package arcommon.xml;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;

public class XmlUtil
{
	/**
	 * The attributes as name="value" pairs separated by one blank ("" when there are none);
	 * '&', '<' and '"' in the values are written as entities.
	 */
	public static String attributesToString(Attributes attributes)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			if (i > 0)
			{
				sb.append(' ');
			}
			String value = attributes.getValue(i).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
			sb.append(attributes.getQName(i)).append("=\"").append(value).append('"');
		}
		return sb.toString();
	}

	/**
	 * Decodes the XML entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and character
	 * references (&amp;#65; &amp;#x41;); anything else, e.g. an unknown entity, is kept as it is.
	 */
	public static String decodeXmlString(String s)
	{
		if (s == null || s.indexOf('&') == -1)
		{
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end == -1 || end - i > 12)
			{
				sb.append(c);
				i++;
				continue;
			}
			String name = s.substring(i + 1, end);
			String decoded = null;
			if (name.equals("amp"))
			{
				decoded = "&";
			}
			else if (name.equals("lt"))
			{
				decoded = "<";
			}
			else if (name.equals("gt"))
			{
				decoded = ">";
			}
			else if (name.equals("quot"))
			{
				decoded = "\"";
			}
			else if (name.equals("apos"))
			{
				decoded = "'";
			}
			else if (name.startsWith("#"))
			{
				try
				{
					int codePoint = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
					if (Character.isValidCodePoint(codePoint))
					{
						decoded = new String(Character.toChars(codePoint));
					}
				}
				catch (NumberFormatException e)
				{
					decoded = null;
				}
			}
			if (decoded == null)
			{
				sb.append(c);
				i++;
			}
			else
			{
				sb.append(decoded);
				i = end + 1;
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the file with the JDK's SAX parser, calling the parser's callbacks. External DTDs
	 * and entities are not fetched. Any error is thrown as a RuntimeException with the original
	 * exception as cause.
	 */
	public static void saxParseFile(String fileName, AbstractSaxParser parser)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new File(fileName), parser);
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Fejl ved læsning af XML filen \"" + fileName + "\": " + e.getMessage(), e);
		}
	}

	private static void setFeature(SAXParserFactory factory, String feature, boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch (Exception e)
		{
			// The parser does not know the feature; its default is used
		}
	}
}
