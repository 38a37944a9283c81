/*
 * Scans a saved HTML page, or a podcast/RSS XML file, and collects the URLs it references into
 * internal links, external links and included images, plus a list of formatted parse errors.
 * beregnReferedeFiler is the entry point. It filters by content type, existence and size, and
 * hands XML to beregnReferedeFilerFraPodcastXML. Otherwise it runs a hand-written tag/attribute
 * state machine, and each finished tag goes to the plugin hook and to handlers for a, area, img,
 * frame and base. Those handlers send every URL through addRefLokal, which decodes it, resolves it
 * against the current base host and path, and files it as internal or external. Problems go
 * through addRejlFejl, and the lists are appended to without being cleared first.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.exception.ExceptionUtil;
import arcommon.xml.XmlUtil;

import filetool.plugin.kernel.PluginList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilOld extends FileToolElement {

	private static final long serialVersionUID = 1646490448479862083L;

	/**
	 * Only switches on the extra console dumps in the tag handlers; the recorded errors are the
	 * same either way.
	 */
	private static boolean udskrivFejl = false;

	/**
	 * Each entry is one formatted error line from addRejlFejl; past 500 entries the parser adds
	 * one closing message and stops scanning.
	 */
	public ArrayList<String> refFejl = new ArrayList<String>();
	public ArrayList<String> interneLinks = new ArrayList<String>();
	public ArrayList<String> inkluderedeBilleder = new ArrayList<String>();
	public ArrayList<String> externeLinks = new ArrayList<String>();

	/**
	 * URL the page was fetched from; its host and directory are the starting base for relative
	 * links, and null makes getType report a local file.
	 */
	private URL fraFilnavn;

	/**
	 * Set once a frame tag with a non-blank src has been resolved.
	 */
	private boolean frameTag = false;

	
	/**
	 * Built lazily on the first call that asks for entity decoding, then shared by all instances.
	 */
	private static HashMap<String, String> xmlDecode = null;

	// Tilstande i parseren: en attribut er faerdiglaest / et tag er faerdiglaest
	private static final int done_attribute = 49;
	/**
	 * Both values lie outside the parse states 0 to 11, so they can never be mistaken for a real
	 * state.
	 */
	private static final int done_tag = 50;

	/**
	 * Normalizes a URL string in a fixed order: slashes, then the http:/ repair, then /./, then
	 * optional entity decoding, then escaping of <, >, ' and space. An empty input passes every
	 * step and ends in the RuntimeException.
	 */
	public static String decodeUrl(String s, boolean tjekXmlDecode) {

		if (s.length() > 10) {
			s = s.substring(0, 10) + s.substring(10).replace('\\', '/');
			s = s.substring(0, 10)
					+ StringUtil.replace(s.substring(10), "//", "/");
		}

		if (s.startsWith("http:/") && !s.startsWith("http://")) {
			s = "http://" + s.substring("http:/".length());
		}
		s = StringUtil.replace(s, "/./", "/");

		// HashMap iteration order is unspecified, so the entity replacements run in no fixed
		// order.
		if (tjekXmlDecode) {
			if (xmlDecode == null) {
				xmlDecode = new HashMap<String, String>();
				xmlDecode.put("&quot;", "\"");
				xmlDecode.put("&amp;", "&");
				xmlDecode.put("&apos;", "'");
				xmlDecode.put("&lt;", "<");
				xmlDecode.put("&gt;", ">");
			}
			for (String orig : xmlDecode.keySet()) {
				String ny = xmlDecode.get(orig);
				s = s.replace(orig, ny);
			}
		}

		// This runs after entity decoding, so "&lt;" ends as "%3C" and "a b" as "a%20b".
		s = s.replace("<", "%3C").replace(">", "%3E").replace("'", "%27")
				.replace(" ", "%20");

		// Reachable for an empty input, because no step above lengthens the string.
		if (s.length() == 0)
			throw new RuntimeException("Internal error: + url.length() == 0");
		
		return s;
	}


	/**
	 * Passing null for fraFilnavn makes this a local file: getType returns TYPE_FIL and relative
	 * links get no host.
	 */
	public FilOld(String filnavn, URL fraFilnavn) {
		super(filnavn);
		this.fraFilnavn = fraFilnavn;
	}

	public void setRefStatus(int status) {
	}

	private void addRejlFejl(String fejlBesked, String fejlInfo,
			StringBuilder fullTag, PositionData position) {

		addRejlFejl(fejlBesked, fejlInfo, fullTag != null ? fullTag.toString()
				: null, position);
	}

	private void addRejlFejl(String fejlBesked, String fejlInfo,
			String fullTag, PositionData position) {
		if (refFejl == null) {
			refFejl = new ArrayList<String>();
		}
		String refFejlToPrint = "";
		if (position != null) {
			refFejlToPrint = refFejlToPrint + position.toString();
		}
		refFejlToPrint = refFejlToPrint + fejlBesked;

		if (fejlInfo != null) {
			// Info and tag text are each cut to 100 characters plus "..." so a huge attribute map
			// or a style body cannot swamp the list.
			if (fejlInfo.length() > 100) {
				fejlInfo = fejlInfo.substring(0, 100) + "...";
			}
			refFejlToPrint = refFejlToPrint + " " + fejlInfo;
		}
		if (fullTag != null) {
			if (fullTag.length() > 100) {
				fullTag = fullTag.substring(0, 100) + "...";
			}
			refFejlToPrint = refFejlToPrint + " for \"" + fullTag + "\"";
		}


		refFejl.add(refFejlToPrint);

		// Every recorded error marks the shared model as changed.
		Model.setAendretTrue();
	}

	/**
	 * Accepts printable ASCII, tab, CR, LF, NUL, DEL, and characters whose low byte is 0xFD or 0xA0,
	 * since the byte cast keeps only the low 8 bits. Every other nonzero character that is not a
	 * control character is printed before false is returned.
	 */
	private boolean tegnTilladtIHtml(char c) {
		if (c >= 'a' && c <= 'z')
			return true;
		if (c >= 'A' && c <= 'Z')
			return true;
		if (c >= '0' && c <= '9')
			return true;

		if ((byte) c == -3)
			return true;
		if (c == 0)
			return true;
		if ((byte) c == -96)
			return true;
		if (c == 0x7f)
			return true;
		if (c == '\n' || c == '\r' || c == '\t')
			return true;
		if (c >= ' ' && c < 0x7f)
			return true;

		if (c > 0 && c < ' ')
			return false;

		if (c != 0) {
			Util.printMessageWithSourceLine(((byte) c) + "  " + c);
		}

		return false;
	}

	private URL getFraFilnavnModified() {
		return this.fraFilnavn;
	}

	/**
	 * Tracks where the scanner is, for error messages: linje starts at 1 and is bumped per line
	 * break, kolonne is reset to 0 at each break, and the tag start is the data index of the last
	 * '<' that opened a tag.
	 */
	private class PositionData {
		private long linje = 1;
		private long kolonne = 0;
		private long tagStartPosition;

		public void startTag(long tagStartPosition) {
			this.tagStartPosition = tagStartPosition;
		}

		public void skiftLinje() {
			linje++;
		}

		public void nulstilKolonne() {
			kolonne = 0;
		}

		public void incPosition() {
			kolonne++;
		}

		@Override
		public String toString() {
			return "(" + linje + ", " + kolonne + ", " + tagStartPosition + ") ";
		}

	};

	public void beregnReferedeFiler() {
		StringBuilder fullTag = null;
		PositionData position = null;
		try {
			String contentType = this.getContentType();
			boolean kunParametre = false;
			// A null, NAN_STRING or unknown content type skips the type checks entirely, so such
			// files are still parsed as HTML.
			if (contentType != null && !contentType.equals(NAN_STRING)
					&& !contentType.equals(WebPage.CONTENT_TYPE_UKENT)) {

				boolean ctFundet = false;
				for (int i = 0; i < Fil.CONTENT_TYPER.length; i++) {
					if (contentType.indexOf(Fil.CONTENT_TYPER[i]) != -1) {
						ctFundet = true;
						break;
					}
				}

				for (int i = 0; i < Fil.BEREGN_PODCAST_XML_FOR_CONTENT_TYPE.length; i++) {
					if (contentType.indexOf(Fil.BEREGN_PODCAST_XML_FOR_CONTENT_TYPE[i]) != -1) {
						ctFundet = true;
						kunParametre = true;
						break;
					}
				}

				// An unrecognised type is only reported on the console; it does not stop parsing.
				if (!ctFundet) {
					Util.printMessageWithSourceLine("Ukendt contentType: \""
							+ contentType + "\" (\"" + this + "\")");
				}

				if (this.getFilnavn().endsWith(".xml")) {
					kunParametre = true;
				}

				// Anything that is neither text/html nor flagged as parameter-only XML gets status
				// 3 and is not read.
				if (contentType.indexOf("text/html") == -1 && !kunParametre) {
					this.setRefStatus(3);
					return;
				}

			}

			File file = new File(this.getFilnavn());
			if (!file.exists()) {
				this.setRefStatus(4);
				return;
			}
			if (!file.isFile()) {
				this.setRefStatus(8);
				return;
			}
			if (file.length() > 7000000) {
				this.setRefStatus(5);
				return;
			}

			if (kunParametre) {
				beregnReferedeFilerFraPodcastXML();
				return;
			}

			String data = FileUtil.readFile(file.toString());

			// Content that declares itself as XML is parsed as a feed, unless it carries an
			// XHTML-style DOCTYPE, in which case it falls through to the HTML scanner.
			if (data.startsWith("<?xml ")
					&& data.contains("<!DOCTYPE html PUBLIC") == false) {
				beregnReferedeFilerFraPodcastXML();
				return;
			}

			// States: 0 outside tags, 1 tag name, 2 between attributes, 3 attribute name, 4 after
			// '=', 5 unquoted value, 6 single-quoted value, 7 double-quoted value, 8 comment until
			// "-->", 9 style body until "</style>", 10 script body until "</script>", 11 "<?"
			// block until "?>".
			int tilstand = 0;
			StringBuilder tag = new StringBuilder();
			StringBuilder tagParamNavn = new StringBuilder();
			StringBuilder tagParamData = new StringBuilder();
			fullTag = new StringBuilder();

			position = new PositionData();

			int i;
			char c;

			LinkedHashMap<String, String> attibuteMap = new LinkedHashMap<String, String>();

			boolean base_udfoert = false;
			String base = "";
			String basePath = "";

			if (getFraFilnavnModified() != null) {
				base = getFraFilnavnModified().getHost();
				basePath = getFraFilnavnModified().getPath();
				int pos = basePath.lastIndexOf('/');
				if (pos != -1) {
					basePath = basePath.substring(0, pos + 1);
				}

			}

			boolean tagForkert = false;
			boolean paramNavnForkert = false;
			// A single pass over the whole file. The post-switch blocks commit attributes and tags
			// whenever a case sets done_attribute or done_tag; a case that uses continue skips
			// them.
			for (i = 0; i < data.length(); i++) {
				position.incPosition();

				c = data.charAt(i);

				// Characters 1 to 3 are dropped before the allowed-character check, so they
				// neither abort the parse nor reach fullTag.
				if (c >= 1 && c <= 3) {
					continue;
				}

				// One disallowed character ends the whole parse with status 7 and leaves the lists
				// as filled so far.
				if (!tegnTilladtIHtml(c)) {
					this.setRefStatus(7);

					return;
				}

				// fullTag records the raw character before line breaks and tabs are turned into
				// spaces, so error messages show the original text.
				if (tilstand != 0) {
					fullTag.append(c);
				}

				// A CRLF pair counts as one line, because '\r' already advanced the line and the
				// '\n' after it only resets the column. Both, and tabs, become ' ' so the states
				// below only ever test for space.
				if (c == '\n') {
					if (i == 0 || data.charAt(i - 1) != '\r') {
						position.skiftLinje();
					}
					position.nulstilKolonne();
					c = ' ';
				}
				if (c == '\r') {
					position.skiftLinje();
					position.nulstilKolonne();
					c = ' ';
				}
				if (c == '\t') {
					c = ' ';
				}

				switch (tilstand) {
				case 0:
					if (c == '<') {
						tilstand = 1;
						tagForkert = false;
						fullTag.append(c);
						position.startTag(i);
					}
					break;

				case 1:
					// A space ends the tag name. A flagged name is reported only here, so names
					// that end directly with '>' or switch to states 8 or 11 are never reported.
					if (c == ' ' || c == '\n' || c == '\r') {
						if (tagForkert && tag.toString().equals("![CDATA[") == false)
							addRejlFejl("Invalid tag name: ", "\"" + tag + "\"",
									fullTag, position);

						tilstand = 2;
					} else {
						if (c == '>') {
							tilstand = done_tag;
						} else {
							tag.append(c);
							// The first character may be a letter, '!' or '/'; later ones may be
							// letters, digits or ':'. So "h1" and "/td" pass, while "1h" and
							// "my-tag" are flagged.
							if (!Character.isLetter(c) && ( tag.length() != 1 || (c != '!' && c != '/') )
									&& (tag.length() == 1 || ((!Character.isDigit(c)) && c != ':'))) {
								tagForkert = true;
							}

							// "<!--" switches to comment mode and "<?" to processing-instruction
							// mode; both then wait only for their closing sequence.
							if (tag.length() == 3
									&& tag.toString().equals("!--")) {
								tilstand = 8;
							}
							if (tag.toString().equals("?")) {
								tilstand = 11;
							}
						}
					}
					break;

				// A space here uses continue, which skips the commit checks below; any other
				// character other than '>' falls through into state 3 and becomes the first
				// character of a new attribute name.
				case 2:
					if (c == ' ')
						continue;

					if (c == '>') {
						tilstand = done_tag;
						break;
					}
					tilstand = 3;
					paramNavnForkert = false;
					// fortsaetter i tilstand 3 med samme tegn

				case 3:
					if (c == '=') {
						tilstand = 4;
						continue;
					} else {
						if (c == '>') {
							tilstand = done_tag;
						} else {
							// A space directly followed by '=' is skipped so "href =x" still
							// works. Any other space ends a value-less attribute, which is then
							// stored with an empty value.
							if (c == ' ') {
								// Eventuelt et href uden |=
								if (i + 1 < data.length()) {
									if (data.charAt(i + 1) == '=') { // Spring
																		// over
																		// space
																		// og
																		// fortsæt
																		// til
																		// behandlingen
																		// af
																		// =
										continue;
									} else {
										// Attributten er slut (f.eks.
										// href="index.html"/>
										// skal parses korrekt
										tilstand = done_attribute;
									}
								}
							} else {
									// A '/' before any name character is dropped, so the
									// self-closing "/>" does not create an attribute named "/".
									if(tagParamNavn.length() == 0 && c == '/') {
										// Det gør noget når den slutter med /
										// <meta name=sitepath content="cid:ignored.gif">/>
									}
									else {
									tagParamNavn.append(c);
									if (!Character.isLetter(c) && c != ':'
											&& c != '-' && c != '_') {
										paramNavnForkert = true;

									}
									}
							}
						}
					}
					break;

				case 4:
					// For href only, a doubled opening quote is treated as one when the third
					// character is not '/', so href=''x.html' yields "x.html". ''/ stays an empty
					// value, and the text after it is read as attribute names.
					if (c == '\'') {
						if (tagParamNavn.toString().equals("href")
								&& (data.charAt(i + 1) == '\'')
								&& data.charAt(i + 2) != '/') { // fejl ved
																	// href=''/support/get_adobe_reader.html'
							continue;
						}
						tilstand = 6;
						continue;
					}
					// Same rule for double quotes, except that "" followed by '/', '>' or a space
					// is kept as an empty value.
					if (c == '"') {
						if (tagParamNavn.toString().equals("href")
								&& (data.charAt(i + 1) == '"')
								&& data.charAt(i + 2) != '/'
								&& data.charAt(i + 2) != '>'
								&& data.charAt(i + 2) != ' ') { // fejl ved
																// href=""/dslift/hsdpa_dslite.jsp
							continue;
						}
						tilstand = 7;
						continue;
					}
					if (c == ' ')
						continue;

					tilstand = 5;
					// fortsaetter i tilstand 5 med samme tegn

				// Mellem "=" og næste " eller'

				// Læses data fra "=" til tag sluttes
				case 5:
					if (c == '>') {
						tilstand = done_tag;
					} else {
						if (c == ' ') {
							tilstand = done_attribute;
						} else {
							tagParamData.append(c);
						}
					}
					break;

				case 6:
					if (c == '\'') {
						tilstand = done_attribute;
					} else {
						tagParamData.append(c);
					}
					break;

				// Problem ved
				// bgcolor="#ffffff"
				// "style="WIDTH: 746px; HEIGHT: 1219px;""
				// eller
				// bgcolor="#ffffFFNOSHADE SIZE="1" noshade"
				// width="50%" size="1" noshade"
				case 7:
					if (c == '"') {
						tilstand = done_attribute;
					} else {
						// data.charAt(i) is the raw character. This drops line breaks and tabs
						// that were turned into spaces while keeping real spaces, so "a\nb" is
						// stored as "ab".
						if (c == ' '
								&& (i < data.length() && data.charAt(i) != ' ')) {
							break;
						}

						tagParamData.append(c);
					}
					break;

				case 8:
					// Safe to look two characters back, because at least "<!--" precedes any
					// character seen in this state.
					if (data.charAt(i - 2) == '-' && data.charAt(i - 1) == '-'
							&& (c == '>')) {
						tilstand = done_tag;
					}
					break;

				case 9:
					// Compares the seven preceding raw characters case-insensitively, so
					// "</STYLE>" also ends the style body. The body, and the closing tag, are then
					// handed on as a tag with an empty name.
					if (data.charAt(i - 7) == '<'
							&& (Character.toLowerCase(data.charAt(i - 6)) == '/')
							&& (Character.toLowerCase(data.charAt(i - 5)) == 's')
							&& (Character.toLowerCase(data.charAt(i - 4)) == 't')
							&& (Character.toLowerCase(data.charAt(i - 3)) == 'y')
							&& (Character.toLowerCase(data.charAt(i - 2)) == 'l')
							&& Character.toLowerCase(data.charAt(i - 1)) == 'e'
							&& (c == '>')) {
						tilstand = done_tag;
					}
					break;

				case 10:
					if (data.charAt(i - 8) == '<'
							&& (Character.toLowerCase(data.charAt(i - 7)) == '/')
							&& (Character.toLowerCase(data.charAt(i - 6)) == 's')
							&& (Character.toLowerCase(data.charAt(i - 5)) == 'c')
							&& (Character.toLowerCase(data.charAt(i - 4)) == 'r')
							&& (Character.toLowerCase(data.charAt(i - 3)) == 'i')
							&& (Character.toLowerCase(data.charAt(i - 2)) == 'p')
							&& Character.toLowerCase(data.charAt(i - 1)) == 't'
							&& (c == '>')) {
						tilstand = done_tag;
					}
					break;

				case 11:
					if (data.charAt(i - 1) == '?' && (c == '>')) {
						tilstand = done_tag;
					}
					break;

				default:
					break;
				}

				// An attribute is committed when its value ends, or when '>' arrives while a name
				// is still pending, so a value-less last attribute like "<td nowrap>" is not lost.
				if (tilstand == done_attribute
						|| (tilstand == done_tag && tagParamNavn.length() > 0)) {

					if (paramNavnForkert == true && 
							tag.toString().equalsIgnoreCase("!DOCTYPE") == false) {
						if(tagParamNavn.toString().equals("/") == false)
							addRejlFejl("Invalid attribute name:", "\"" + tagParamNavn + "\"",
								fullTag, position);
					}

					// Names are lowercased before the duplicate check and as map keys, so HREF and
					// href clash and handlers look up lowercase keys. Values keep their case.
					String s = tagParamNavn.toString().toLowerCase();
					if (attibuteMap.containsKey(s) && 
							(tag.toString().equalsIgnoreCase("!DOCTYPE") == false)) {
						addRejlFejl("Duplicate attribute name:", "\""
								+ tagParamNavn + "\"", fullTag, position);
					}

					attibuteMap.put(s, tagParamData.toString());
					tagParamNavn = new StringBuilder();
					tagParamData = new StringBuilder();

					if (tilstand == done_attribute) {
						tilstand = 2;
					}
				}

				// Every finished tag reaches here, including comments, closing tags and style or
				// script bodies; only the handlers below filter by name.
				if (tilstand == done_tag) {
					String tagNavn = tag.toString();

					// The plugin hook sees every tag with the current base and basePath, before
					// any base tag in this same tag changes them.
					PluginList.hent().haandterBeregnReferedeFilerTagDone(
							null, tagNavn, attibuteMap, base, basePath,
							fullTag.toString(), null);

					if (tagNavn.equalsIgnoreCase("a")) {
						beregnRefForATag(attibuteMap, base, basePath, fullTag
								.toString(), position);
					}

					if (tagNavn.equalsIgnoreCase("area")) {
						beregnRefForATag(attibuteMap, base, basePath, fullTag
								.toString(), position);
					}

					if (tagNavn.equalsIgnoreCase("img")) {
						beregnRefForImgTag(attibuteMap, base, basePath,
								fullTag.toString(), position);
					}

					if (tagNavn.equalsIgnoreCase("frame")) {
						beregnRefForFrameTag(attibuteMap, base, basePath,
								fullTag.toString(), position);
					}

					// Base må kun forekomme en gang
					if (tagNavn.equalsIgnoreCase("base")) {
						String base_gl = base;
						String basePath_gl = basePath;

						String base_ny = beregnRefForBaseTag(attibuteMap,
								fullTag.toString(), position);
						if (base_ny != null) {
							if (base_ny.startsWith("http://")) {
								base_ny = base_ny.substring("http://".length());
							} else if (base_ny.startsWith("https://")) {
								base_ny = base_ny.substring("https://".length());
							}
							int pos = base_ny.indexOf("/");
							if (pos == -1) {
								base = base_ny;
								basePath = "";
							} else {
								base = base_ny.substring(0, pos);
								basePath = base_ny.substring(pos);
								basePath = StringUtil.replace(basePath, "\\\\",
										"\\");
								basePath = StringUtil.replace(basePath, "//",
										"/");

								pos = basePath.lastIndexOf('/');
								if (pos != -1) {
									basePath = basePath.substring(0, pos + 1);
								}
							}
						}

						// A repeated base tag is reported, but its values still replace the old
						// ones for all later links.
						if (base_udfoert) {
							addRejlFejl("Base tag gentaget", "\""
									+ attibuteMap + "\"", fullTag, position);
							if (!base_gl.equals(base)) {
								addRejlFejl("Base tag host ændret", "Fra \""
										+ base_gl + "\" til \"" + base + "\"",
										fullTag, position);
							}
							if (!basePath_gl.equals(basePath)) {
								addRejlFejl("Base tag path ændret", "Fra \""
										+ basePath_gl + "\" til \"" + basePath
										+ "\"", fullTag, position);
							}
						}

						base_udfoert = true;

					}

					// After a style or script tag, the body is skipped as raw text, so markup
					// inside scripts is not parsed as tags.
					tilstand = 0;
					if (tagNavn.equalsIgnoreCase("style")) {
						tilstand = 9;
					}
					if (tagNavn.equalsIgnoreCase("script")) {
						tilstand = 10;
					}

					tag = new StringBuilder();
					fullTag = new StringBuilder();
					// The same map instance is cleared and reused for the next tag, so anything
					// that received it sees it emptied afterwards.
					attibuteMap.clear();
				}

				// Checked after each character, so at most one message beyond 500 is added before
				// the scan stops.
				if (refFejl.size() > 500) {
					refFejl.add("Der er for mange fejl");
					break;
				}

			}

			// The leftover state number tells where the file ended, for example 10 means inside a
			// script body.
			if (tilstand != 0) {
				addRejlFejl("Fil ikke afstuttet korrekt", "\"" + tilstand
						+ "\"", fullTag, position);
			}

			Collections.sort(inkluderedeBilleder);
			Collections.sort(interneLinks);
			Collections.sort(externeLinks);

			if (refFejl == null) {
				refFejl = new ArrayList<String>();
			}

			// The lists are never cleared, so errors left by an earlier call also give status 2.
			if (refFejl.size() == 0) {
				this.setRefStatus(1);
			} else {
				this.setRefStatus(2);
			}

			fireActionListeners("Ref ændret");
		} catch (Exception e) {
			// Catches any runtime failure in the scan, including an out-of-range charAt near the
			// end of the data, so the page is still marked and the error recorded.
			System.out.println("Filnavn: " + this.getFilnavn());
			System.out.println("Besked:" + e.getMessage());
			System.out.println("Stack");
			e.printStackTrace();
			addRejlFejl("Fejl:", "\"" + e.getMessage() + "\" "
					+ ExceptionUtil.exceptionStackToString(e), fullTag,
					position);
			this.setRefStatus(2);
		}

	}

	/**
	 * Takes a link only from a window.open('...') call. Known harmless handlers return silently,
	 * and any other script is recorded as unknown.
	 */
	private void beregnRefForJavaScript(String attributeValue, String base,
			String basePath, String fullTag, PositionData position) {

		if (attributeValue.startsWith("this.style.behavior='url(#default#homepage)'"))
			return;
		if (attributeValue.startsWith("us_out('"))
			return;
		if (attributeValue.startsWith("out('"))
			return;
		if (attributeValue.startsWith("return true;javascript:urchintracker ('"))
			return;
		if (attributeValue.startsWith("javascript:urchintracker ('"))
			return;
		if (attributeValue.startsWith("javascript:expandcollapse"))
			return;
		if (attributeValue
				.startsWith("javascript:openAdvanced('false')"))
			return;
		if (attributeValue.startsWith("exit=false"))
			return;
		if (attributeValue.startsWith("exit=0"))
			return;

		// Example: "window.open('pop.html','w')" gives "pop.html"; with no closing quote, the rest
		// of the string is used as the link.
		String forventMetode = "window.open('";
		int n = attributeValue.indexOf(forventMetode);
		if (n == -1) {
			addRejlFejl("Ukendt JavaScript attributeValue:", "\""
					+ attributeValue + "\"", fullTag, position);
			return;
		}

		attributeValue = attributeValue.substring(n + forventMetode.length());
		n = attributeValue.indexOf("'");
		if (n != -1) {
			attributeValue = attributeValue.substring(0, n);
		}

		if (attributeValue.length() == 0)
			return;

		addRefLokal(attributeValue, interneLinks, externeLinks, base, basePath,
				fullTag, position);

	}

	/**
	 * Handles both a and area tags. Its own catch means one bad link records an error without
	 * aborting the rest of the page.
	 */
	private void beregnRefForATag(Map<String, String> attibuteMap, String base,
			String basePath, String fullTag, PositionData position) {
		try {
			boolean name = attibuteMap.containsKey("name");
			String href = attibuteMap.get("href");
			String onclick = attibuteMap.get("onclick");

			// A tag is unknown only when it has no name key, an empty or missing href and no
			// onclick; a plain <a name="x"> passes silently.
			if (!name
					&& (href == null || href.length() == 0)
					&& onclick == null
			) {
				if (udskrivFejl) {
					Util.printMessageWithSourceLine("Filnavn: "
							+ this.getFilnavn());
					System.out.println("UKENDT attributeMap");
					System.out.println("attributeMap: " + attibuteMap);
					System.out.println("fullTag: " + fullTag);
					System.out.println();
				}

				addRejlFejl("Ukendt A attributeMap:", "\"" + attibuteMap + "\"",
						fullTag, position);
				return;
			}

			if (onclick != null) {
				beregnRefForJavaScript(onclick, base, basePath, fullTag,
						position);
			}

			if (href == null)
				return;

			// javascript: hrefs are skipped case-insensitively; script in onclick was already
			// handled above.
			if (href.toLowerCase().startsWith("javascript:"))
				return;

			addRefLokal(href, interneLinks, externeLinks, base, basePath,
					fullTag, position);
		} catch (Exception e) {
			System.out.println();
			System.out.println("Filnavn: " + this.getFilnavn());
			System.out.println("Besked:" + e.getMessage());
			System.out.println("Stack");
			e.printStackTrace();

			System.out.println("attributeMap: " + attibuteMap);
			System.out.println();

			addRejlFejl("Fejl:", "\"" + e.getMessage() + "\" \""
					+ attibuteMap + "\" "
					+ ExceptionUtil.exceptionStackToString(e), fullTag,
					position);

		}

	}// beregnRefForATag

	/**
	 * Passes inkluderedeBilleder as both list arguments, so images are never split into internal
	 * and external.
	 */
	private void beregnRefForImgTag(Map<String, String> attibuteMap, String base,
			String basePath, String fullTag, PositionData position) {

		String href = attibuteMap.get("src");
		if (href == null) {
			if (udskrivFejl) {
				Util.printMessageWithSourceLine();
				System.out.println("Filnavn: " + this.getFilnavn());
				System.out.println("UKENDT TAGPARAM (IMG)");
				System.out.println("attributeMap: " + attibuteMap);
				System.out.println("fullTag: " + fullTag);
				System.out.println();
			}
			addRejlFejl("SRC attribute findes ikke i(img):", "\""
					+ attibuteMap  + "\"", fullTag, position);
			return;
		}

		if (href.equals("")) {
			if (udskrivFejl) {
				Util.printMessageWithSourceLine("Filnavn: " + this.getFilnavn());
				System.out.println("SRC er blank");
				System.out.println("attributeMap: " + attibuteMap);
				System.out.println("fullTag: " + fullTag);
				System.out.println();
			}
			addRejlFejl("SRC er blank(img):", "\"" + attibuteMap + "\"", fullTag,
					position);
			return;
		}

		addRefLokal(href, inkluderedeBilleder, inkluderedeBilleder, base,
				basePath, fullTag, position);

	}

	/**
	 * Frame sources count as ordinary links, internal or external, and also set frameTag.
	 */
	private void beregnRefForFrameTag(Map<String, String> attibuteMap,
			String base, String basePath, String fullTag, PositionData position) {

		String href = attibuteMap.get("src");
		if (href == null) {
			if (udskrivFejl) {
				Util.printMessageWithSourceLine();
				System.out.println("Filnavn: " + this.getFilnavn());
				System.out.println("UKENDT TAGPARAM (FRAME)");
				System.out.println("attributeMap: " + attibuteMap);
				System.out.println("fullTag: " + fullTag);
				System.out.println();
			}
			addRejlFejl("SRC attribute findes ikke i (frame):", "\"" + attibuteMap
					+ "\"", fullTag, position);
			return;
		}

		if (href.equals("")) {
			if (udskrivFejl) {
				Util.printMessageWithSourceLine();
				System.out.println("Filnavn: " + this.getFilnavn());
				System.out.println("SRC er blank");
				System.out.println("attributeValue: " + attibuteMap);
				System.out.println("fullTag: " + fullTag);
				System.out.println();
			}
			addRejlFejl("SRC er blank (frame):", "\"" + attibuteMap + "\"", fullTag,
					position);
			return;
		}

		addRefLokal(href, interneLinks, externeLinks, base, basePath, fullTag,
				position);

		frameTag = true;
	}

	/**
	 * Returns the href, or null when it is missing. A base with only a target attribute is
	 * accepted silently; otherwise a missing href is an error.
	 */
	private String beregnRefForBaseTag(Map<String, String> attibuteMap, String fullTag,
			PositionData position) {

		String href = attibuteMap.get("href");
		if (href == null) {
			String target = attibuteMap.get("target");
			if (target != null) {
				// Det er ok at der ikke er href
				return null;
			}

			addRejlFejl("href er blank (base):", "\"" + attibuteMap + "\"", fullTag,
					position);
			return null;
		}
		return href;

	}

	/**
	 * Resolves one reference and adds it once to the matching list. Null is returned when nothing
	 * is added, and the resolved URL when it is added or already known. It strips stray leading
	 * characters, decodes, finds the protocol, adds host and base path to relative refs, cuts the
	 * fragment and folds "../" segments.
	 */
	private String addRefLokal(String ref, ArrayList<String> interneListe,
			ArrayList<String> eksterneListe, String base, String basePath,
			String fullTag, PositionData position) {

		StringBuilder s4 = new StringBuilder(ref);

		if (s4.length() == 0) {
			return null;
		}
		// Pure same-page fragments like "#top" are ignored without an error.
		if (s4.charAt(0) == '#') {
			return null;
		}
		if (s4.indexOf("/./") != -1) {
			addRejlFejl("Ref indeholder /./", "\"" + ref + "\"", fullTag,
					position);
			return null;
		}

		// Removes at most one each of CR, LF and space, in that order, so "\r\n x.html" becomes
		// "x.html" but two leading spaces leave one.
		if (s4.charAt(0) == '\r') {
			s4.deleteCharAt(0);
		}
		if (s4.charAt(0) == '\n') {
			s4.deleteCharAt(0);
		}
		if (s4.charAt(0) == ' ') {
			s4.deleteCharAt(0);
		}
		// ".//x" loses three characters; the "./" check after it still runs, so ".//./x" ends as
		// "x".
		if (s4.toString().startsWith(".//")) {
			s4.deleteCharAt(0);
			s4.deleteCharAt(0);
			s4.deleteCharAt(0);

		}
		if (s4.toString().startsWith("./")) {
			s4.deleteCharAt(0);
			s4.deleteCharAt(0);
		}
		if (s4.length() == 0) {
			return null;
		}

		// Der kan være html-tegn eller %20 i urlen
		String dekodetRef = decodeUrl(s4.toString(), true);


		// Hvis der er escape-characters i ref, kan der ikke
		// frit bestemmes hvor protokollen er i ref
		int pos_spg_tegn = dekodetRef.indexOf('?');
		// With no '?', the sentinel lies past every index, so any protocol position counts as
		// before the query.
		if (pos_spg_tegn == -1) {
			pos_spg_tegn = dekodetRef.length() + 100;
		}

		boolean protocolfundet = false;
		String protocol = "";
		int pos = -1;
		for (int n = 0; n < Fil.PROTOCOLS.length; n++) {
			int pos_tmp = dekodetRef.indexOf(Fil.PROTOCOLS[n] + ":");
			if (pos_tmp == -1)
				continue;

			if (pos_tmp >= pos_spg_tegn) {
				continue;
			}

			protocol = Fil.PROTOCOLS[n] + ":";
			protocolfundet = true;
			pos = pos_tmp;

			if (pos_tmp != 0) {
				addRejlFejl("Pos er ikke 0", "(" + pos + "): \"" + ref
						+ "\" ref:\"" + dekodetRef + "\"", fullTag, position);
				return null;
			}

			break;
		}

		String reRef = dekodetRef.substring(protocol.length());

		// A "://" before the query with no known protocol means an unknown scheme, and the ref is
		// rejected.
		pos = reRef.indexOf("://");
		if (pos != -1 && !protocolfundet && pos < pos_spg_tegn) {
			addRejlFejl("Ukendt protocol", "(" + pos + "): \"" + ref + "\"",
					fullTag, position);
			return null;
		}

		// Der må ikke være 2 '\\' efter hinanden
		if (reRef.length() > 1) {
			// Collapses doubled slashes and backslashes but skips the first character. For
			// example, "//h.dk/a//b" keeps its leading "//" and becomes "//h.dk/a/b".
			String tmp = "" + reRef.charAt(0)
					+ StringUtil.replace(reRef.substring(1), "\\\\", "\\");
			reRef = "" + tmp.charAt(0)
					+ StringUtil.replace(tmp.substring(1), "//", "/");
		}

		// Antag url'en på formen
		// forside.htm
		// /Samling9/hjem.htm
		// <protocol>
		// ://<site>/path/file
		// ://<site>/
		// :///path/file
		// <protocol>
		// <base>
		// <relpath>
		// <httppath>

		String pathHttpStart = "";
		String sitePath = "";

		if (reRef.length() < 2 ||
				(reRef.charAt(0) != '\\' && reRef.charAt(0) != '/') ||
				(reRef.charAt(1) != '\\' && reRef.charAt(1) != '/')) {

			// Den er relativ, altså forside.htm eller
			// /Samling9/hjem.htm

			if (getType() == ElementType.TYPE_FIL) {
				pathHttpStart = "//"; // dvs. "file://"hjem.htm
			} else {
				pathHttpStart = "//" + base;
				if (reRef.length() > 0 && reRef.charAt(0) != '/') { // Er
																	// "forside.htm"
																	// og ikke
																	// "/forside.htm"
					sitePath = basePath;
				}
			}
		}

		// Refs without a scheme are always built as http URLs, including those of local files.
		if (protocol.length() == 0) {
			protocol = "http:";
		}

		String url;
		// mailto refs take no host or base path, so "mailto:x@y" is kept as written.
		if (!protocol.equals("mailto:")) {
			url = protocol + pathHttpStart + sitePath + reRef;
		} else {
			url = protocol + reRef;
		}

		// #'et er ikke del af pathen
		int pos2 = url.lastIndexOf("/");
		int pos3 = url.lastIndexOf("#");
		if (pos2 != -1 && pos2 < pos3 && pos3 != -1) {
			url = url.substring(0, pos3);
		}

		URL targetUrl;
		try {
			targetUrl = new URL(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();

			addRejlFejl("Fejl i URL:", "\"" + e.getMessage() + "\" for \""
					+ ref + "\"", fullTag, position);
			return null;
		}

		// getPath excludes the query, and the leading '/' is removed so segment arithmetic starts
		// at the first directory.
		String path = targetUrl.getPath();
		if (path.length() > 0)
			path = path.substring(1);
		String originalPath = path;

		int n;
		// Each "/../" removes the segment before it, for example "a/b/../c.html" becomes
		// "a/c.html" and "b/../c" becomes "c". A path that starts with it is reported and trimmed
		// instead.
		do {
			n = path.indexOf("/../");
			if (n == 0) {
				addRejlFejl("path.indexOf(\"../\") == 0", "\"" + path + "\""
						+ ref + "\"", fullTag, position);
				path = path.substring("../".length());
			} else if (n != -1) {
				int pos_slash = path.substring(0, n).lastIndexOf("/");
				path = path.substring(0, pos_slash + 1)
						+ path.substring(n + "/../".length());
			}

		} while (n != -1);

		// Only one leading "../" is stripped, so "../../a" is reported and becomes "../a".
		n = path.indexOf("../");
		if (n != -1) {
			addRejlFejl("path.indexOf(\"../\") != -1", n + " path: \"" + path
					+ "\" originalRef: \"" + ref + "\"", fullTag, position);
			if (n == 0) {
				path = path.substring("../".length());
			}
		}

		// Puts the folded path back into the full URL text, so host, query and scheme stay as
		// parsed.
		String newRef = StringUtil.replace(targetUrl.toString(), originalPath,
				path, false);

		// Checked across all three lists, so a URL first seen as an image is not added again as a
		// link.
		if (erRefereret(newRef, false))
			return newRef;

		if (targetUrl.toString().indexOf("/./") != -1) {
			addRejlFejl("url.toString() indeholder /./", "\"" + ref + "\"",
					fullTag, position);
			return null;
		}

		// Local files put everything in the internal list. For web pages, a host is external when
		// its last two labels differ from the source host's.
		if (newRef.equals("http:") == false
				&& newRef.equals("http:\\") == false) {
			if (getType() == ElementType.TYPE_FIL) {
				interneListe.add(newRef);
			} else if (!hostTilDomain(targetUrl.getHost()).equals(
					hostTilDomain(getFraFilnavnModified().getHost()))) {
				eksterneListe.add(newRef);
			} else {
				interneListe.add(newRef);
			}
		} else {
			addRejlFejl("Tom url", "\"" + ref + "\"", fullTag, position);
			return null;
		}
		return newRef;
	}

	private String hostTilDomain(String s) {
		int pos = s.lastIndexOf('.');
		if (pos == -1)
			return s;
		int pos2 = s.lastIndexOf('.', pos - 1);
		if (pos2 == -1)
			return s;
		return s.substring(pos2 + 1);
	}

	/**
	 * Linear search over the three lists.
	 */
	private boolean erRefereret(String targetUrl, boolean erBillede) {
		if (inkluderedeBilleder.indexOf(targetUrl) != -1)
			return true;
		if (interneLinks.indexOf(targetUrl) != -1)
			return true;
		if (externeLinks.indexOf(targetUrl) != -1)
			return true;
		return false;
	}

	/**
	 * Feed mode: every non-null link reported by the SAX callback is resolved against the source
	 * URL's host and directory and stored as an included file. Status 9 is set afterwards without
	 * the HTML checks or the sort.
	 */
	public void beregnReferedeFilerFraPodcastXML() {

		String host = getFraFilnavn().getHost();
		String path = getFraFilnavn().getPath();

		int pos = path.lastIndexOf('/');
		if (pos != -1) {
			path = path.substring(0, pos + 1);
		}

		final String base = host;
		final String basePath = path;

		final PositionData position = new PositionData();

		// The errors recorded here carry an empty tag text and a fresh position, so they all show
		// "(1, 0, 0) ".
		PodcastFileParser callback = new PodcastFileParser() {
			public void linkFound(String tagName, String attributName,
					String link) {
				if (link != null) {
					addRefLokal(link, inkluderedeBilleder, inkluderedeBilleder,
							base, basePath, "", position);
				}
			}

		};

		XmlUtil.saxParseFile(this.getFilnavn(), callback);

		this.setRefStatus(9);

	}


	public void beregnReferedeFilerFraPodcastXMLOld() {

		ArrayList<String> lines = FileUtil
				.readLinesInFile(this.getFilnavn());
		Iterator<String> it = lines.iterator();

		String[] rssSubStrings = { "<enclosure url=\"", "<link>", "<loc>" };

		String host = getFraFilnavn().getHost();
		String path = getFraFilnavn().getPath();

		int pos = path.lastIndexOf('/');
		if (pos != -1) {
			path = path.substring(0, pos + 1);
		}

		PositionData position = new PositionData();

		int n, n1, n2, n3;
		while (it.hasNext()) {

			String data = it.next();

			for (int i = 0; i < rssSubStrings.length; i++) {
				String sub = rssSubStrings[i];
				n = data.indexOf(sub);
				if (n == -1)
					continue;

				// Searches start after the marker, so the quote that ends the marker itself is not
				// taken as the end of the value.
				n1 = data.indexOf("\"", n + sub.length());
				n2 = data.indexOf("<", n + sub.length());

				if (n1 == -1 && n2 == -1) {
					continue;
				}

				if (n1 != -1 && n2 != -1) {
					n3 = n1 < n2 ? n1 : n2;
				} else if (n1 == -1) {
					n3 = n2;
				} else {
					n3 = n1;
				}

				String enc = data.substring(n + sub.length(), n3);
				if (enc.length() == 0)
					continue;

				// Values that are only a protocol name, or a protocol plus "://", are skipped
				// rather than turned into empty-host URLs.
				boolean forkastUrl = false;
				for (int n5 = 0; n5 < Fil.PROTOCOLS.length; n5++) {
					if (enc.equals(Fil.PROTOCOLS[n5])
							|| enc.equals(Fil.PROTOCOLS[n5] + "://")) {
						forkastUrl = true;
						break;
					}
				}

				if (forkastUrl) {
					continue;
				}

				addRefLokal(enc, inkluderedeBilleder, inkluderedeBilleder,
						host, path, "", position);
			}

		}

		this.setRefStatus(9);
	}
	
	
	/**
	 * The type depends only on whether a source URL was given at construction.
	 */
	@Override
	public ElementType getType() {
		if(fraFilnavn == null) {
			return ElementType.TYPE_FIL;
		}
		else {
			return ElementType.TYPE_WEB_PAGE;
		}
		
	}

}
