/*
 * Reads an RSS-style feed through SAX callbacks and reports each item's title, description and
 * link to the abstract linkFound. Elements before the first item are skipped. Inside an item,
 * title and description come from their end tags. The enclosure url attribute wins over a link
 * element in either order. main parses a fixed file with a subclass that prints the element tree,
 * indented by level, and each item found.
 */
package filetool.en;

import arcommon.StringUtil;
import arcommon.xml.AbstractSaxParser;
import arcommon.xml.XmlUtil;

import org.xml.sax.Attributes;

public abstract class PodcastFileParser extends AbstractSaxParser {
  /**
   * To test PodcastFileParser.
   */
  public static void main(String[] args) {
    XmlUtil.saxParseFile("/home/user/Mit/Java/File Tool data/File Tool output/Downloaded/goinglinux.com/mp3podcast.xml", new PodcastFileParser() {
      private boolean first = true;

      @Override
      public void startElement(String elementName, Attributes attributes, int tagLevel) {
        if (tagLevel == 0) {
          if (!first) {
            System.out.println();
          }
        }
        first = false;
        // Indents four spaces per tag level.
        String tabString = StringUtil.stringWithNumberOfChar(getTagLevel() * 4, ' ');
        String line = "";
        String attributtes = XmlUtil.attributesToString(attributes);
        if (attributtes.length() > 0) {
          attributtes = " " + attributtes;
        }
        System.out.print(tabString + "<" + elementName + attributtes + ">");
        super.startElement(elementName, attributes, tagLevel);
      }

      @Override
      public void endElement(String elementName, String characters, int tagLevel) {
        String tabString = "";
        if (tagLevel != 0) {
          tabString = StringUtil.stringWithNumberOfChar(getTagLevel() * 4, ' ');
        }
        String line = "";
        // Shows only the first line of the element text, with "..." added when more lines follow.
        String[] splitetTekst = characters.trim().split("\n");
        line = splitetTekst[0];
        if (splitetTekst.length > 1) {
          line += "...";
        }
        line = line.trim();
        System.out.println(tabString + line + "</" + elementName + ">");
        super.endElement(elementName, characters, tagLevel);
      }

      @Override
      public void linkFound(String title, String description, String link) {
        System.out.println("title: " + title);
        System.out.println("  url: " + link);
        System.out.println("  description: " + description);
      }
    });
  }

  private boolean inItem;
  private String currentTitle;
  private String currentDescription;
  private String currentLink;

  public void startElement(String elementName, Attributes attributes, int tagLevel) {
    // Once an item has started, later elements are examined; before that, each element returns
    // early.
    if (elementName.equals("item")) {
      inItem = true;
    } else if (!inItem) {
      return;
    } else if (elementName.equals("enclosure")) {
      // An enclosure overwrites any link already taken from a link element.
      int index = attributes.getIndex("url");
      currentLink = attributes.getValue(index);
    }
  }

  public void endElement(String elementName, String characters, int tagLevel) {
    if (!inItem) {
      return;
    } else if (elementName.equals("title")) {
      currentTitle = characters;
    } else if (elementName.equals("description")) {
      currentDescription = characters;
    } else if (elementName.equals("link")) {
      // A link element is used only if no enclosure url was seen first.
      if (currentLink == null) {
        currentLink = characters;
      }
    } else if (elementName.equals("item")) {
      // An item with no title, description or link produces no callback. The three values are
      // cleared either way, so one item's data does not carry into the next.
      if ((currentTitle == null) && (currentDescription == null) && (currentLink == null)) {
      } else {
        linkFound(currentTitle, currentDescription, currentLink);
      }
      currentTitle = null;
      currentDescription = null;
      currentLink = null;
    }
  }

  /**
   * Called once for each item that has at least one value; any of the three arguments may be null.
   */
  public abstract void linkFound(String title, String description, String link);

  /**
   * Does nothing by default; a subclass can override it.
   */
  public void endOfDocumentReached() {
  }
}
