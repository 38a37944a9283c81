/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of AbstractSaxParser, written from this project's callers; only the members they call. */
package arcommon.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of a SAX handler (see XmlUtil.saxParseFile) with simpler callbacks: the element's name as
 * written (qName), its depth (the root element is 0) and, at the end of an element, the text
 * directly inside it (CDATA included). getTagLevel gives the same depth during the callbacks.
 */
public abstract class AbstractSaxParser extends DefaultHandler
{
	private int tagLevel;
	private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

	public abstract void startElement(String elementName, Attributes attributes, int tagLevel);

	public abstract void endElement(String elementName, String characters, int tagLevel);

	/** Called once when the whole document has been read. */
	public abstract void endOfDocumentReached();

	public int getTagLevel()
	{
		return tagLevel;
	}

	@Override
	public void startDocument()
	{
		tagLevel = 0;
		texts.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		texts.push(new StringBuilder());
		startElement(qName, attributes, tagLevel);
		tagLevel++;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		StringBuilder text = texts.peek();
		if (text != null)
		{
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		tagLevel--;
		StringBuilder text = texts.poll();
		endElement(qName, text != null ? text.toString() : "", tagLevel);
	}

	@Override
	public void endDocument()
	{
		endOfDocumentReached();
	}
}
