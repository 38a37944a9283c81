/*
 * Models one web resource to be fetched: a source URL paired with the local file name kept by the
 * parent Fil, plus the remote length, last-modified time, content type, a numeric download status,
 * crawl-depth settings, a loop counter and a redirect target. Static helpers turn the status,
 * length, last-modified and loop-count numbers into display values and sort statuses into waiting,
 * in-progress, error and settled sets, and beregnTilFilnavn maps a URL onto a path under the
 * configured download base. Each setter returns on an equal value; otherwise it stores the value,
 * records an undo step when asked, fires a named action event and marks the Model changed. Several
 * getters hand the page to fileToolOpdaterDataInterface while a value is unknown or a download is
 * due. The field-array constructor and toLoadString read and write a saved record whose layout
 * depends on its version number.
 */
package filetool.en;

import arcommon.ArrayUtil;
import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.net.NetUtil;

import filetool.en.undo.UndoAntalExterneHentNiveauer;
import filetool.en.undo.UndoAntalInterneHentNiveauer;
import filetool.en.undo.UndoContentType;
import filetool.en.undo.UndoDownloadLoopCount;
import filetool.en.undo.UndoDownloadStatus;
import filetool.en.undo.UndoFraFilLaengde;
import filetool.en.undo.UndoFraFilLastModified;
import filetool.en.undo.UndoHentBilleder;
import filetool.en.undo.UndoInternMinString;
import filetool.en.undo.UndoOperation;
import filetool.en.undo.UndoResetWebPage;
import filetool.en.undo.UndoTrae;
import filetool.en.undo.UndoURL;
import filetool.plugin.kernel.FlytStierMellemPlatforme;
import filetool.plugin.kernel.PluginList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class WebPage extends Fil {

	/**
	 * Index file name appended when the computed path ends in a separator; it is used only while
	 * the whole name stays within 259 characters, otherwise APPEND_NAVN_KORT is used.
	 */
	private static final String APPEND_NAVN = "index - ja - fordi et eller andet skal den jo hedde - m\u00e5ske skulle den bare hedde index og ikke mere.html";

	private static final String APPEND_NAVN_KORT = "index.html";

	/**
	 * Event names handed to fireActionListeners by the matching setters; listeners receive exactly
	 * these strings.
	 */
	public static final String EVENT_FRA_FILNAVN_AENDRET = "Fra filnavn \u00e6ndret";

	public static final String EVENT_FRA_FIL_LAENGDE_AENDRET = "Fra fil l\u00e6ngde \u00e6ndret";

	public static final String EVENT_FRA_FILS_LAST_MODIFIED_AENDRET = "Fra fils last modified \u00e6ndret";

	public static final String EVENT_DOWNLOAD_STATUS_AENDRET = "Download status \u00e6ndret";

	public static final String EVENT_CONTENT_TYPE_AENDRET = "Content type \u00e6ndret";

	public static final String EVENT_ANTAL_INTERNE_HENT_NIVEAUER_AENDRET = "Antal interne hent niveauer \u00e6ndret";

	public static final String EVENT_MIN_INTERN_STRING_AENDRET = "Min intern string \u00e6ndret";

	public static final String EVENT_HENT_BILLEDER_AENDRET = "Hent billeder \u00e6ndret";

	public static final String EVENT_DOWNLOAD_LOOP_COUNT_AENDRET = "Download loop count \u00e6ndret";

	public static final String EVENT_DOWNLOAD_REDIRECT_AENDRET = "Download redirect \u00e6ndret";

	/**
	 * Placeholder shown by getContentType when no type is stored; skalContentTypeOpdateres treats
	 * it like null, so storing it, as delvisReset does, still marks the type as needing a refresh.
	 */
	public static final String CONTENT_TYPE_UKENT = "<Ukendt>";

	/**
	 * -1 marks an unknown length, and getFraFilLaengde asks for an update while the field holds
	 * it; -2 is a separate value shown as Nan.
	 */
	public static final int FRA_FIL_LAENGDE_UKENDT = -1;

	/**
	 * Returns a boxed Long for 0 and above, so 1024 stays the number 1024, "Nan" for -2 and
	 * "Ukendt" for -1; any other negative value throws.
	 */
	public static Object fraFilLaengdeToObjekt(long in_fraFilLaengde) {
		if (in_fraFilLaengde >= 0) {
			return in_fraFilLaengde;
		} else if (in_fraFilLaengde == -2) {
			return "Nan";
		} else if (in_fraFilLaengde == -1) {
			return "Ukendt";
		} else {
			throw new RuntimeException("Ukendt fra fil laengde");
		}
	}

	/**
	 * Text form of fraFilLaengdeToObjekt, e.g. 1024 gives "1024" and -1 gives "Ukendt"; other
	 * negatives throw the same way.
	 */
	public static String fraFilLaengdeToString(long in_fraFilLaengde) {
		return fraFilLaengdeToObjekt(in_fraFilLaengde).toString();
	}

	public static final int FRA_FIL_LAST_MODIFIED_UKENDT = -1;

	/**
	 * A single timestamp that fraFilLastModifiedToString answers with a fixed text instead of
	 * formatting it through DateUtil.
	 */
	private static final long DATO_TIL_SVAR_FOR_RUNDE_MED_FORKERT_SYSTEMTID = 1400494456000L;

	/**
	 * Non-negative values are milliseconds since the epoch, formatted by DateUtil; if formatting
	 * throws, the trace and the Date are printed and the raw number is returned as text. -2 gives
	 * Nan, -1 gives Ukendt, and any other negative throws.
	 */
	public static String fraFilLastModifiedToString(long in_fraFilLastModified) {
		if (in_fraFilLastModified >= 0) {
			if (in_fraFilLastModified == DATO_TIL_SVAR_FOR_RUNDE_MED_FORKERT_SYSTEMTID) {
				return "Mon May 19 12:14:16 CEST 2014";
			} else {
				Date dato = new Date(in_fraFilLastModified);
				try {
					return DateUtil.dateToDateAndTimeString(dato);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println(dato);
					return "" + in_fraFilLastModified;
				}
			}
		} else if (in_fraFilLastModified == -2) {
			return "Nan";
		} else if (in_fraFilLastModified == -1) {
			return "Ukendt";
		} else {
			throw new RuntimeException("Ukendt fra fil last modified");
		}
	}

	/**
	 * Status codes come in bands: 0-2 waiting (fetch, append, overwrite), 10-12 the matching
	 * in-progress codes, 19 fetched, 20-29 errors and 30-34 settled. The number itself is saved by
	 * toLoadString and read back with stringToInt, so changing a value would misread saved
	 * records.
	 */
	public static final int STATUS_SKAL_HENTES = 0;

	public static final int STATUS_SKAL_APPENDES = 1;

	public static final int STATUS_SKAL_OVERSKRIVES = 2;

	/**
	 * setIgang moves each waiting code 0-2 to the in-progress code exactly 10 higher.
	 */
	public static final int STATUS_HENTES = 10;

	public static final int STATUS_HENTES_APPEND = 11;

	public static final int STATUS_HENTES_OVERSKRIV = 12;

	public static final int STATUS_HENTET = 19;

	public static final int STATUS_FEJL_ER_ALLEREDE_HENTET = 20;

	public static final int STATUS_FEJL_FINDES_IKKE = 21;

	public static final int STATUS_FEJL_DOWNLOAD_STOPPET = 22;

	public static final int STATUS_FEJL_I_LAENGDEN = 23;

	public static final int STATUS_FEJL_SLET_GAMMEL_FEJLEDE = 24;

	public static final int STATUS_FEJL_MKDIR_FEJLEDE = 25;

	public static final int STATUS_FEJL_IOEXECEPTION = 26;

	public static final int STATUS_FEJL_NO_ROUTE_TO_HOST = 27;

	public static final int STATUS_FEJL_HOST_FINDES_IKKE = 28;

	public static final int STATUS_INTERN_FEJL_UNDER_HENTNING = 29;

	public static final int STATUS_OK = 30;

	public static final int STATUS_SKAL_IKKE_HENTES = 31;

	public static final int STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL = 32;

	public static final int STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE = 33;

	public static final int STATUS_SKAL_IKKE_HENTES_PGA_CONTENT = 34;

	/**
	 * -2 gives Nan as in the other converters; any code not listed, such as -1 or 5, falls to the
	 * default Ukendt, which erStatusUkendt depends on.
	 */
	public static String downloadStatusToString(int in_downloadStatus) {
		switch (in_downloadStatus) {
			case STATUS_SKAL_HENTES:
				return "Skal hentes";
			case STATUS_SKAL_APPENDES:
				return "Skal appendes";
			case STATUS_SKAL_OVERSKRIVES:
				return "Skal overskrives";
			case STATUS_HENTES:
				return "Hentes";
			case STATUS_HENTES_APPEND:
				return "Appendes";
			case STATUS_HENTES_OVERSKRIV:
				return "Overskrives";
			case STATUS_HENTET:
				return "Hentet";
			case STATUS_FEJL_ER_ALLEREDE_HENTET:
				return "Fejl: Er allerede hentet";
			case STATUS_FEJL_FINDES_IKKE:
				return "Fejl: Findes ikke";
			case STATUS_FEJL_DOWNLOAD_STOPPET:
				return "Fejl: Download stoppet";
			case STATUS_FEJL_I_LAENGDEN:
				return "Fejl: Fejl i l\u00e6ngden";
			case STATUS_FEJL_SLET_GAMMEL_FEJLEDE:
				return "Fejl: Slet gammel fejlede";
			case STATUS_FEJL_MKDIR_FEJLEDE:
				return "Fejl: Mkdir fejlede";
			case STATUS_FEJL_IOEXECEPTION:
				return "Fejl: IOExeception";
			case STATUS_FEJL_NO_ROUTE_TO_HOST:
				return "Fejl: No route to host";
			case STATUS_FEJL_HOST_FINDES_IKKE:
				return "Fejl: Host findes ikke";
			case STATUS_INTERN_FEJL_UNDER_HENTNING:
				return "Fejl: Internal error under hentning";
			case STATUS_OK:
				return "OK";
			case STATUS_SKAL_IKKE_HENTES:
				return "Skal ikke hentes";
			case STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL:
				return "Skal ikke hentes pga. protocol";
			case STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE:
				return "Skal ikke hentes pga. endelse";
			case STATUS_SKAL_IKKE_HENTES_PGA_CONTENT:
				return "Skal ikke hentes pga. content";
			case -2:
				return "Nan";
			default:
				return "Ukendt";
		}
	}

	/**
	 * True for the three waiting codes 0, 1 and 2 only.
	 */
	public static boolean erStatusEnDerSkalDownloades(int in_status) {
		if (in_status == STATUS_SKAL_HENTES || in_status == STATUS_SKAL_APPENDES
				|| in_status == STATUS_SKAL_OVERSKRIVES) {
			return true;
		}
		return false;
	}

	/**
	 * Delegates to erStatusEnDerSkalDownloades, so it matches the same three waiting codes.
	 */
	public static boolean erStatusEnDerIkkeErBehandletEndnu(int in_status) {
		if (erStatusEnDerSkalDownloades(in_status)) {
			return true;
		}
		return false;
	}

	/**
	 * In-progress codes 10, 11 and 12; valider turns these back into STATUS_SKAL_HENTES.
	 */
	public static boolean erStatusUnderbehandling(int in_status) {
		if (in_status == STATUS_HENTES || in_status == STATUS_HENTES_APPEND
				|| in_status == STATUS_HENTES_OVERSKRIV) {
			return true;
		}
		return false;
	}

	/**
	 * Matches the error band 20-29; STATUS_HENTET and the settled codes 30-34 are not errors.
	 */
	public static boolean erStatusEnFejl(int in_status) {
		if (in_status == STATUS_FEJL_ER_ALLEREDE_HENTET
				|| in_status == STATUS_FEJL_FINDES_IKKE
				|| in_status == STATUS_FEJL_I_LAENGDEN
				|| in_status == STATUS_FEJL_DOWNLOAD_STOPPET
				|| in_status == STATUS_FEJL_I_LAENGDEN
				|| in_status == STATUS_FEJL_SLET_GAMMEL_FEJLEDE
				|| in_status == STATUS_FEJL_MKDIR_FEJLEDE
				|| in_status == STATUS_FEJL_IOEXECEPTION
				|| in_status == STATUS_FEJL_NO_ROUTE_TO_HOST
				|| in_status == STATUS_FEJL_HOST_FINDES_IKKE
				|| in_status == STATUS_INTERN_FEJL_UNDER_HENTNING) {
			return true;
		}
		return false;
	}

	/**
	 * Settled codes are STATUS_HENTET and 30-34; autoOpdaterStatus leaves them alone, and
	 * setDownloadStatus uses this set to pick the ref status.
	 */
	public static boolean erStatusStatiskState(int in_status) {
		if (in_status == STATUS_HENTET || in_status == STATUS_OK
				|| in_status == STATUS_SKAL_IKKE_HENTES
				|| in_status == STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL
				|| in_status == STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE
				|| in_status == STATUS_SKAL_IKKE_HENTES_PGA_CONTENT) {
			return true;
		}
		return false;
	}

	/**
	 * A code counts as unknown when downloadStatusToString reaches its default branch, so -2,
	 * shown as Nan, is not unknown.
	 */
	public static boolean erStatusUkendt(int in_status) {
		if (downloadStatusToString(in_status) == "Ukendt") {
			return true;
		}
		return false;
	}

	/**
	 * Every defined status, 22 codes in ascending order; -2 is not included.
	 */
	public static final int[] ALLE_DOWNLOAD_STATUSER = { STATUS_SKAL_HENTES,
			STATUS_SKAL_APPENDES, STATUS_SKAL_OVERSKRIVES, STATUS_HENTES,
			STATUS_HENTES_APPEND, STATUS_HENTES_OVERSKRIV, STATUS_HENTET,
			STATUS_FEJL_ER_ALLEREDE_HENTET, STATUS_FEJL_FINDES_IKKE,
			STATUS_FEJL_DOWNLOAD_STOPPET, STATUS_FEJL_I_LAENGDEN,
			STATUS_FEJL_SLET_GAMMEL_FEJLEDE, STATUS_FEJL_MKDIR_FEJLEDE,
			STATUS_FEJL_IOEXECEPTION, STATUS_FEJL_NO_ROUTE_TO_HOST,
			STATUS_FEJL_HOST_FINDES_IKKE, STATUS_INTERN_FEJL_UNDER_HENTNING,
			STATUS_OK, STATUS_SKAL_IKKE_HENTES,
			STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL,
			STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE,
			STATUS_SKAL_IKKE_HENTES_PGA_CONTENT, };

	/**
	 * Text form of downloadLoopCountToObject, e.g. 3 gives "3" and -2 gives "Nan".
	 */
	public static String downloadLoopCountToString(int in_downloadLoopCount) {
		return downloadLoopCountToObject(in_downloadLoopCount).toString();
	}

	/**
	 * -2 gives "Nan"; every other count, negative or not, becomes a boxed Long, e.g. 3 becomes 3L.
	 */
	public static Object downloadLoopCountToObject(int in_downloadLoopCount) {
		switch (in_downloadLoopCount) {
			case -2:
				return "Nan";
			default:
				return (long) in_downloadLoopCount;
		}
	}

	/**
	 * Mutable static read by the main constructor, so changing it affects every page created
	 * afterwards in this JVM.
	 */
	public static int defaultDownloadStatus = STATUS_SKAL_HENTES;

	/**
	 * Source URL, stored in the form built by setFraFilnavn; it stays null if the text given to a
	 * constructor could not be parsed.
	 */
	private URL fraFilnavn;

	/**
	 * -1 unknown, -2 shown as Nan, otherwise the reported length.
	 */
	private long fraFilLaengde;

	private long fraFilLastModified;

	/**
	 * One of the STATUS_ codes; read directly here, while getDownloadStatus may first trigger a
	 * download check.
	 */
	private int downloadStatus;

	/**
	 * null and CONTENT_TYPE_UKENT both mean unknown; null is saved as empty text and read back as
	 * null.
	 */
	private String contentType;

	/**
	 * Internal crawl depth; opdaterFra only ever raises it, and saetLinkTil0 sets it to 0.
	 */
	private int antalInterneHentNiveauer;

	/**
	 * valider replaces null with empty text, and opdaterFra may shorten it to a prefix of itself.
	 */
	private String internMinString;

	private boolean hentBilleder;

	private int antalExterneHentNiveauer;

	/**
	 * Capped at the configured maximum by incDownloadLoopCount; at the cap skalWebPageOpdateres
	 * returns false.
	 */
	private int downloadLoopCount;

	/**
	 * URL text of the page this one was added from, or null; setTilfoejetFraNoUndo changes it
	 * without undo or events.
	 */
	private String tilfoejetFra;

	/**
	 * Redirect target, or null; saved as empty text when null.
	 */
	private URL redirected;

	/**
	 * Builds the local path for a URL: chosen escapes and characters not fit for file names are
	 * replaced, the text is decoded, the protocol prefix is cut, the host becomes the first folder
	 * under the download base path and the URL path the rest. A name ending in a separator gets an
	 * index name, one without extension gets .html, and names over 259 characters are shortened.
	 * Throws if the base path is null or empty, or if the result fails FileUtil.isFileNameValid.
	 */
	static public String beregnTilFilnavn(String in_fraFilnavn,
			FlytStierMellemPlatforme.UpdateCase opdateringsCase) {

		if (Opsaetning.hent().getDownloadBasePath() == null) {
			throw new RuntimeException("BasePath er null");
		}

		if (Opsaetning.hent().getDownloadBasePath().equals("")) {
			throw new RuntimeException("BasePath er tom");
		}

		String frtf = in_fraFilnavn;

		// These escapes are replaced before decoding, so the decode step at the end never sees
		// them; %20 becomes a space here.
		frtf = StringUtil.replace(frtf, "%ff", "_");
		frtf = StringUtil.replace(frtf, "%FF", "_");
		frtf = StringUtil.replace(frtf, "%20", " ");

		// Both hex casings are listed, e.g. %e6 and %E6, so either spelling in a URL gives the
		// same file name.
		frtf = StringUtil.replace(frtf, "%e6", "\u00e6");
		frtf = StringUtil.replace(frtf, "%E6", "\u00e6");
		frtf = StringUtil.replace(frtf, "%f8", "\u00f8");
		frtf = StringUtil.replace(frtf, "%F8", "\u00f8");
		frtf = StringUtil.replace(frtf, "%e5", "\u00e5");
		frtf = StringUtil.replace(frtf, "%E5", "\u00e5");

		// Each of these escape pairs, in any of the listed casings, becomes a plain n.
		frtf = StringUtil.replace(frtf, "%c3%b1", "n");
		frtf = StringUtil.replace(frtf, "%C3%B1", "n");
		frtf = StringUtil.replace(frtf, "%c3%91", "n");
		frtf = StringUtil.replace(frtf, "%C3%91", "n");

		// Characters such as * ? | < > @ and line breaks become underscores, e.g. page?id=1
		// becomes page_id=1.
		frtf = StringUtil.replace(frtf, "*", "_");
		frtf = StringUtil.replace(frtf, "?", "_");
		frtf = StringUtil.replace(frtf, "\r", "_");
		frtf = StringUtil.replace(frtf, "\n", "_");
		frtf = StringUtil.replace(frtf, "|", "_");
		frtf = StringUtil.replace(frtf, ">", "_");
		frtf = StringUtil.replace(frtf, "<", "_");
		frtf = StringUtil.replace(frtf, "@", "_");

		// ./ and .. are replaced before and again after decoding, because decoding escaped dots or
		// slashes can form new ones, e.g. a/../b ends up as a/__/b.
		frtf = StringUtil.replace(frtf, "./", "_/");
		frtf = StringUtil.replace(frtf, "..", "__");

		// Spaces, including those produced from %20 above, are encoded as %20 again before
		// decodeUrlToDisplayString decodes the whole text.
		frtf = StringUtil.replace(frtf, " ", "%20");
		frtf = NetUtil.decodeUrlToDisplayString(frtf);
		frtf = StringUtil.replace(frtf, "./", "_/");
		frtf = StringUtil.replace(frtf, "..", "__");
		// Collapses doubled separators in one pass; with / as separator, a//b becomes a/b.
		frtf = StringUtil.replace(frtf, File.separator + File.separator,
				File.separator);

		if (frtf.indexOf("/./") != -1) {
			throw new RuntimeException("Internal error");
		}
		frtf = StringUtil.replace(frtf, "/./", "/");
		for (int i = 0; i < PROTOCOLS.length; i++) {
			String forexString = PROTOCOLS[i] + "://";
			if (frtf.startsWith(forexString)) {
				int laengde = forexString.length();
				if (laengde >= frtf.length()) {
					throw new RuntimeException("Url er forkert: " + frtf);
				}
				frtf = frtf.substring(laengde);
				break;
			}
			forexString = PROTOCOLS[i] + ":/";
			if (frtf.startsWith(forexString)) {
				int laengde = forexString.length();
				if (laengde >= frtf.length()) {
					throw new RuntimeException("Url er forkert: " + frtf);
				}
				frtf = frtf.substring(laengde);
				break;
			}
		}

		// Remaining colons, such as a port separator, become underscores, so example.com:8080/x
		// gives the folder example.com_8080.
		frtf = StringUtil.replace(frtf, ":", "_");

		// A bare host gets a trailing slash, so example.com maps to its own host folder with an
		// empty rest, and the index name is appended further down.
		int indexPaaForsteSlash = frtf.indexOf("/");
		if (indexPaaForsteSlash == -1) {
			frtf = frtf + "/";
			indexPaaForsteSlash = frtf.indexOf("/", indexPaaForsteSlash);
		}
		String tilfilnavn = frtf.substring(indexPaaForsteSlash + 1);

		String hostname = frtf.substring(0, indexPaaForsteSlash)
				+ File.separator;

		// The URL path is turned into platform separators with doubled separators collapsed, and
		// the last segment is kept as the file name; on Windows a//b/c.html becomes a\b\c.html,
		// while a/b/ keeps its trailing separator.
		int indexPaaSidsteSlash = tilfilnavn.lastIndexOf("/");
		if (indexPaaSidsteSlash != -1) {
			String filnavndel = tilfilnavn.substring(indexPaaSidsteSlash + 1);
			String stidel = tilfilnavn.substring(0, indexPaaSidsteSlash).replace(
					'/', File.separatorChar);
			while (stidel.indexOf(File.separator + File.separator) != -1) {
				stidel = stidel.replace(File.separator + File.separator,
						File.separator);
			}
			if (!stidel.endsWith(File.separator)) {
				stidel = stidel + File.separator;
			}
			tilfilnavn = stidel + filnavndel;
		}

		tilfilnavn = tilfilnavn.replace('?', '_').replace(':', '_');
		String filnavn = Opsaetning.hent().getDownloadBasePath() + hostname
				+ tilfilnavn;

		// A trailing separator gets the long index name only while base path, host, path and that
		// name fit in 259 characters; otherwise index.html is used. A name with no extension gets
		// .html, e.g. .../docs/intro becomes .../docs/intro.html.
		if (filnavn.charAt(filnavn.length() - 1) == File.separatorChar) {
			if (filnavn.length() + APPEND_NAVN.length() > 259) {
				filnavn = filnavn.substring(0, filnavn.length() - 1)
						+ File.separatorChar + APPEND_NAVN_KORT;
			} else {
				filnavn = filnavn.substring(0, filnavn.length() - 1)
						+ File.separatorChar + APPEND_NAVN;
			}
		} else if (FileUtil.calculateExtension(filnavn) == "") {
			filnavn = filnavn + ".html";

		}

		filnavn = FileUtil.replaceSpecialFullFileNameChars(filnavn);

		// Folder, name and extension lengths are sorted with a 0 added, and the longest parts are
		// cut together to one limit. Example: parts of 250, 20 and 5 (total 275, excess 16) sort
		// to 0,5,20,250; at i=0 the gap (250-20)*1=230 covers 16, so the limit is 250-16-1=233,
		// only the folder is cut and the total becomes 258.
		if (filnavn.length() > 259) {
			String mappeDel = FileUtil.calculatePath(filnavn);
			String filNavnDel = FileUtil.calculateFileName(filnavn);
			String endelseDel = FileUtil.calculateExtension(filnavn);
			int delLaengder[] = ArrayUtil.sortedArray(new int[] { 0,
					mappeDel.length(), filNavnDel.length(), endelseDel.length(), });
			int samletLaengde = 0;
			for (int i = 0; i < delLaengder.length; i++) {
				samletLaengde += delLaengder[i];
			}

			int detSkalFjernes = samletLaengde - 259;
			int delLaengdeDerSkalSkaeresTil = 0;
			for (int i = 0; i < delLaengder.length - 1; i++) {
				int det = (delLaengder[delLaengder.length - i - 1] - delLaengder[delLaengder.length
					- i - 2])
						* (i + 1);
				if (detSkalFjernes <= det) {
					delLaengdeDerSkalSkaeresTil = delLaengder[delLaengder.length - i - 1]
							- (((int) (detSkalFjernes / (i + 1)))) - 1;
					break;
				}
				detSkalFjernes -= det;
			}

			if (mappeDel.length() > delLaengdeDerSkalSkaeresTil) {
				mappeDel = mappeDel.substring(0, delLaengdeDerSkalSkaeresTil);
			}
			if (filNavnDel.length() > delLaengdeDerSkalSkaeresTil) {
				filNavnDel = filNavnDel.substring(0, delLaengdeDerSkalSkaeresTil);
			}
			if (endelseDel.length() > delLaengdeDerSkalSkaeresTil) {
				endelseDel = endelseDel.substring(0, delLaengdeDerSkalSkaeresTil);
			}

			filnavn = mappeDel + filNavnDel + endelseDel;
		}

		// The absolute name is then passed through FlytStierMellemPlatforme with the given update
		// case and through the plugin list, either of which may rewrite it, before validation.
		filnavn = FlytStierMellemPlatforme.aendreFilnavn(FileUtil
				.calculateAbsoluteFileName(filnavn), opdateringsCase);

		filnavn = PluginList.hent().aendreFraFilnavn(filnavn);

		if (!FileUtil.isFileNameValid(filnavn)) {
			throw new RuntimeException("File name \"" + filnavn + "\" is not valid");
		}

		return filnavn;
	}

	/**
	 * Returns where the parent's fields start in a saved record by skipping this type's fields for
	 * that version. Up to 12 there are none; 13 has 11 and 14 has 9. Versions 15-17 skip 9 fields
	 * plus three counted groups, each a count followed by that many entries, and 17 skips 3 more.
	 * Versions 18-23 skip 11 fields, three groups and 1 more: with counts 2, 0 and 1 that is
	 * index+11, +3, +1, +2, +1, giving index+18. From 24 on there are 10 fields, 11 from 38 and 12
	 * from 39.
	 */
	static public int beregnAntalFelterIVersion(String felter[], int index,
			int slut, int version) {
		if (version <= 12) {
			return index;
		} else if (version == 13) {
			return index + 11;
		} else if (version == 14)
			return index + 9;
		else if (version <= 17) {
			int index2 = index + 9;
			for (int i = 0; i < 3; i++) {
				int antal = StringUtil.stringToInt(felter[index2]);
				index2 += 2 + antal - 1;
			}
			if (version >= 17) {
				index2 += 3;
			}
			return index2;
		} else if (version <= 23) {
			int index2 = index + 11;
			for (int i = 0; i < 3; i++) {
				int antal = StringUtil.stringToInt(felter[index2]);
				index2 += 2 + antal - 1;
			}
			index2++;
			return index2;
		} else {
			int index2 = index + 1;
			if (version >= 38) {
				index2++;
				if (version >= 39) {
					index2++;
				}
			}
			return index2 + 9;
		}
	}

	/**
	 * Zero depths, images off, empty internMinString, ref level 0 and no origin page; the local
	 * name is computed from the URL.
	 */
	public WebPage(String in_fraFilnavn) {
		this(in_fraFilnavn, 0, false, 0, "", 0, (WebPage) null);
	}

	/**
	 * The given local name is used as is, so beregnTilFilnavn and its base-path checks are not
	 * run.
	 */
	public WebPage(String in_fraFilnavn, String tilFilnavn) {
		this(in_fraFilnavn, 0, false, 0, "", 0, null, tilFilnavn);
	}

	/**
	 * tilfoejetFra becomes the origin page's URL text, or null when there is no origin or it has
	 * no URL; the local name is always computed with UpdateCase.ALWAYS, and that call runs before
	 * the parent constructor, so its exceptions stop construction.
	 */
	public WebPage(String in_fraFilnavn, int in_antalInterneHentNiveauer,
			boolean in_hentBilleder, int in_antalExterneHentNiveauer,
			String in_internMinString, int in_refLevel, WebPage in_tilfoejetFra) {
		this(in_fraFilnavn, in_antalInterneHentNiveauer, in_hentBilleder,
				in_antalExterneHentNiveauer, in_internMinString, in_refLevel,
				(in_tilfoejetFra != null && in_tilfoejetFra.getFraFilnavn() != null) ? in_tilfoejetFra
						.getFraFilnavn().toString()
						: null, beregnTilFilnavn(in_fraFilnavn,
						FlytStierMellemPlatforme.UpdateCase.ALWAYS));
	}

	/**
	 * The URL is set without undo, events or any Model lookup, and an unparsable URL leaves
	 * fraFilnavn null; the status starts at defaultDownloadStatus.
	 */
	public WebPage(String fraFilnavn, int in_antalInterneHentNiveauer,
			boolean in_hentBilleder, int in_antalExterneHentNiveauer,
			String in_internMinString, int in_refLevel, String tilfoejetFra,
			String tilFilnavn) {
		super(tilFilnavn);
		setFraFilnavn(fraFilnavn, false, false);
		this.antalInterneHentNiveauer = in_antalInterneHentNiveauer;
		this.antalExterneHentNiveauer = in_antalExterneHentNiveauer;
		this.hentBilleder = in_hentBilleder;
		this.internMinString = in_internMinString;
		this.tilfoejetFra = tilfoejetFra;
		downloadStatus = defaultDownloadStatus;
		setRefLevel(in_refLevel, false);
	}

	/**
	 * Restores a page from a saved record: the parent reads its part from the index found by
	 * beregnAntalFelterIVersion, then this type's fields are read from index in the layout of that
	 * version. Records of version 12 or older hold none of them, so the fields keep Java defaults
	 * (status 0, lengths 0, null strings) and valider is not run.
	 */
	public WebPage(String felter[], int index, int slut,
			int version) {
		super(felter, beregnAntalFelterIVersion(felter, index, slut,
				version), slut, version);

		if (version <= 12) {
			return;
		}
		try {
			// A malformed saved URL is printed and leaves fraFilnavn null.
			fraFilnavn = new URL(felter[index + 0]);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}

		// Version 13 keeps the status at index+1 and the length at index+4; fields 2 and 3 are not
		// read.
		if (version == 13) {

			downloadStatus = StringUtil.stringToInt(felter[index + 1]);
			fraFilLaengde = StringUtil.stringToLong(felter[index + 4]);
			antalInterneHentNiveauer = StringUtil.stringToInt(felter[index + 5]);
			antalExterneHentNiveauer = StringUtil.stringToInt(felter[index + 6]);
			hentBilleder = felter[index + 7].equals("true");
			internMinString = felter[index + 8];
			contentType = felter[index + 9];
			fraFilLastModified = StringUtil.stringToLong(felter[index + 10]);

		} else if (version <= 17) {

			downloadStatus = StringUtil.stringToInt(felter[index + 1]);
			fraFilLaengde = StringUtil.stringToLong(felter[index + 2]);
			antalInterneHentNiveauer = StringUtil.stringToInt(felter[index + 3]);
			antalExterneHentNiveauer = StringUtil.stringToInt(felter[index + 4]);
			hentBilleder = felter[index + 5].equals("true");
			internMinString = felter[index + 6];
			contentType = felter[index + 7];
			fraFilLastModified = StringUtil.stringToLong(felter[index + 8]);
			// From 15 on the three counted groups follow field 8 and are skipped; version 17 keeps
			// the loop count two fields after them.
			if (version >= 15) {
				int index2 = index + 9;
				index2 += (StringUtil.stringToInt(felter[index2]) + 1);
				index2 += (StringUtil.stringToInt(felter[index2]) + 1);
				index2 += (StringUtil.stringToInt(felter[index2]) + 1);

				if (version >= 16) {
					if (version >= 17) {
						downloadLoopCount = StringUtil.stringToInt(felter[index2 + 2]);
					}
				}
			}

		} else if (version <= 23) {

			// From 18 on the fields come in the order toLoadString writes them; versions 18-23
			// then have two fields and three counted groups before the loop count.
			fraFilLaengde = StringUtil.stringToLong(felter[index + 1]);
			fraFilLastModified = StringUtil.stringToLong(felter[index + 2]);
			downloadStatus = StringUtil.stringToInt(felter[index + 3]);
			contentType = felter[index + 4];
			antalInterneHentNiveauer = StringUtil.stringToInt(felter[index + 5]);
			internMinString = felter[index + 6];
			hentBilleder = felter[index + 7].equals("true");
			antalExterneHentNiveauer = StringUtil.stringToInt(felter[index + 8]);
			int index2 = index + 11;
			index2 += (StringUtil.stringToInt(felter[index2]) + 1);
			index2 += (StringUtil.stringToInt(felter[index2]) + 1);
			index2 += (StringUtil.stringToInt(felter[index2]) + 1);
			downloadLoopCount = StringUtil.stringToInt(felter[index2]);

		} else {

			// Version 24 and later read the layout toLoadString writes, with tilfoejetFra from 38
			// and the redirect from 39; an empty or null redirect means none, and a malformed one
			// is printed and left unset.
			fraFilLaengde = StringUtil.stringToLong(felter[index + 1]);
			fraFilLastModified = StringUtil.stringToLong(felter[index + 2]);
			downloadStatus = StringUtil.stringToInt(felter[index + 3]);
			contentType = felter[index + 4];
			antalInterneHentNiveauer = StringUtil.stringToInt(felter[index + 5]);
			internMinString = felter[index + 6];
			hentBilleder = felter[index + 7].equals("true");
			antalExterneHentNiveauer = StringUtil.stringToInt(felter[index + 8]);
			downloadLoopCount = StringUtil.stringToInt(felter[index + 9]);
			if (version >= 38) {
				tilfoejetFra = felter[index + 10];
				if (version >= 39) {
					String redirectStreng = felter[index + 11];
					if (redirectStreng != null && redirectStreng.length() > 0) {
						try {
							redirected = new URL(redirectStreng);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						redirected = null;
					}
				}
			}
		}
		// The empty text saved for a null content type becomes null again.
		if (contentType.length() == 0) {
			contentType = null;
		}

		// Repairs the loaded state: re-encodes the URL, resets in-progress or unknown statuses and
		// replaces a null internMinString.
		valider();
	}

	/**
	 * The parent part is reset first; resetWebPageLokal then clears the loop count and network
	 * data and returns an undo step that carries the parent's step.
	 */
	protected UndoOperation reset(boolean fireEvents) {
		UndoOperation undoOperation = super.reset(fireEvents);
		return resetWebPageLokal(undoOperation, false);
	}

	/**
	 * The parent is asked to reset without events and only the loop count is cleared here; with
	 * fireEvents, this method fires the single Fil resat event itself and marks the Model changed.
	 */
	protected UndoOperation resetVedFindes(boolean fireEvents) {
		UndoOperation undoOperation = super.resetVedFindes(false);
		UndoResetWebPage undoResetWebPage = resetWebPageLokal(undoOperation, true);
		if (fireEvents) {
			fireActionListeners("Fil resat");
			Model.setAendretTrue();
		}
		return undoResetWebPage;
	}

	/**
	 * The undo step records status, loop count, length, last modified and content type before any
	 * of them change. The loop count always goes to 0. With resetKunLoopCount false, the
	 * network data is cleared and the status returns to STATUS_SKAL_HENTES, unless it is
	 * STATUS_SKAL_IKKE_HENTES, in progress, STATUS_HENTET or STATUS_OK.
	 */
	private UndoResetWebPage resetWebPageLokal(
			UndoOperation undoOperation,
			boolean resetKunLoopCount) {
		UndoResetWebPage undoResetWebPage = new UndoResetWebPage(this, undoOperation,
				resetKunLoopCount, downloadStatus, downloadLoopCount,
				fraFilLaengde, fraFilLastModified, contentType);
		downloadLoopCount = 0;
		if (!resetKunLoopCount) {
			if (!(downloadStatus == STATUS_SKAL_IKKE_HENTES
					|| erStatusUnderbehandling(downloadStatus)
					|| downloadStatus == STATUS_HENTET || downloadStatus == STATUS_OK)) {
				downloadStatus = STATUS_SKAL_HENTES;
			}
			fraFilLaengde = FRA_FIL_LAENGDE_UKENDT;
			fraFilLastModified = FRA_FIL_LAST_MODIFIED_UKENDT;
			contentType = null;
		}
		return undoResetWebPage;
	}

	/**
	 * Resets one field picked by a FELT_TYPE_ code; other codes go to the parent. Content type
	 * becomes CONTENT_TYPE_UKENT rather than null, which still counts as needing a refresh, and
	 * each branch goes through the undo-recording setter.
	 */
	public void delvisReset(int hvad) {
		switch (hvad) {
			case FELT_TYPE_DOWNLOAD_STATUS:
				setDownloadStatus(STATUS_SKAL_HENTES);
				break;
			case FELT_TYPE_LOOP_COUNT:
				clearLoopCount();
				break;
			case FELT_TYPE_CONTENT_TYPE:
				setContentType(CONTENT_TYPE_UKENT);
				break;
			case FELT_TYPE_FRA_FIL_LAENGDE:
				setFraFilLaengde(FRA_FIL_LAENGDE_UKENDT);
				break;
			case FELT_TYPE_FRA_FIL_LAST_MODIFIED:
				setFraFilLastModified(FRA_FIL_LAST_MODIFIED_UKENDT);
				break;
			default:
				super.delvisReset(hvad);
		}
	}

	/**
	 * Depths only grow, e.g. internal depths 1 and 3 give 3; internMinString is replaced only by a
	 * shorter prefix of itself, e.g. abc/d becomes abc/ but never an unrelated string. Fields are
	 * written directly, so no undo step or event is produced.
	 */
	public void opdaterFra(WebPage fra) {
		if (antalInterneHentNiveauer < fra.antalInterneHentNiveauer) {
			antalInterneHentNiveauer = fra.antalInterneHentNiveauer;
		}
		if (antalExterneHentNiveauer < fra.antalExterneHentNiveauer) {
			antalExterneHentNiveauer = fra.antalExterneHentNiveauer;
		}
		if (fra.internMinString != null
				&& internMinString != null
				&& fra.internMinString.length() < internMinString.length()
				&& internMinString.startsWith(fra.internMinString)) {
			internMinString = fra.internMinString;
		}
	}

	/**
	 * Returns false and changes nothing when both depths are already 0 and images are on;
	 * otherwise it sets that state and returns true, with no undo step or event.
	 */
	public boolean saetLinkTil0() {
		if (antalInterneHentNiveauer == 0 && antalExterneHentNiveauer == 0
				&& hentBilleder) {
			return false;
		}
		antalInterneHentNiveauer = 0;
		hentBilleder = true;
		antalExterneHentNiveauer = 0;
		return true;
	}

	/**
	 * getDownloadStatus runs skalDownloades first, which can switch a waiting code to the
	 * PGA_ENDELSE or PGA_CONTENT status, so those two and PGA_PROTOCOL are left as they are; any
	 * code other than these and the three waiting ones is printed and throws.
	 */
	public void setIgang() {

		switch (getDownloadStatus()) {
			case STATUS_SKAL_HENTES:
				setDownloadStatus(STATUS_HENTES);
				break;
			case STATUS_SKAL_APPENDES:
				setDownloadStatus(STATUS_HENTES_APPEND);
				break;
			case STATUS_SKAL_OVERSKRIVES:
				setDownloadStatus(STATUS_HENTES_OVERSKRIV);
				break;
			case STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL:
			case STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE:
			case STATUS_SKAL_IKKE_HENTES_PGA_CONTENT:
				break;
			default:
				Util
						.printMessageWithSourceLine("Ukendt status: "
								+ getDownloadStatus() + " "
								+ downloadStatusToString(getDownloadStatus())
								+ " " + this);
				throw new RuntimeException("Internal error "
						+ getDownloadStatus());
		}
	}

	/**
	 * Returns false once the loop count reaches the configured maximum, and for waiting,
	 * in-progress and settled codes other than STATUS_HENTET and STATUS_OK; so STATUS_OK or any
	 * error with loop count 0 gives true.
	 */
	public boolean skalWebPageOpdateres() {
		if (downloadLoopCount >= Opsaetning.hent().getMaxLoopCount()) {
			return false;
		}
		if (erStatusUnderbehandling(downloadStatus)) {
			return false;
		}
		if (erStatusEnDerIkkeErBehandletEndnu(downloadStatus)) {
			return false;
		}
		if (!(downloadStatus == WebPage.STATUS_HENTET || downloadStatus == WebPage.STATUS_OK)
				&& erStatusStatiskState(downloadStatus)) {
			return false;
		}
		return true;
	}

	/**
	 * Settled codes return false at once. Each error code is replaced by the status configured in
	 * Opsaetning for that error; STATUS_FEJL_DOWNLOAD_STOPPET and the other codes leave nyStatus
	 * at -2, meaning no change. Returns true when this call set a new status.
	 */
	public boolean autoOpdaterStatus() {
		if (erStatusStatiskState(getDownloadStatus())) {
			return false;
		}
		int nyStatus = -2;
		switch (getDownloadStatus()) {
			case STATUS_SKAL_HENTES:
			case STATUS_SKAL_APPENDES:
			case STATUS_SKAL_OVERSKRIVES:
			case STATUS_HENTES:
			case STATUS_HENTES_APPEND:
			case STATUS_HENTES_OVERSKRIV:
			case STATUS_HENTET:
			case STATUS_FEJL_DOWNLOAD_STOPPET:
			case STATUS_OK:
			case STATUS_SKAL_IKKE_HENTES:
			case STATUS_SKAL_IKKE_HENTES_PGA_PROTOCOL:
			case STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE:
			case STATUS_SKAL_IKKE_HENTES_PGA_CONTENT:
				break;

			case STATUS_FEJL_ER_ALLEREDE_HENTET:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlErAlleredeHentet();
				break;

			case STATUS_FEJL_FINDES_IKKE:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlFindesIkke();
				break;

			case STATUS_FEJL_I_LAENGDEN:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlILaengden();
				break;

			case STATUS_FEJL_SLET_GAMMEL_FEJLEDE:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlSletGammel();
				break;

			case STATUS_FEJL_MKDIR_FEJLEDE:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlMKDirFejlede();
				break;

			case STATUS_FEJL_IOEXECEPTION:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlIOExeception();
				break;

			case STATUS_FEJL_NO_ROUTE_TO_HOST:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlNoRouteToHost();
				break;

			case STATUS_FEJL_HOST_FINDES_IKKE:
				nyStatus = Opsaetning.hent().getNyStatusVedFejlHostFindesIkke();
				break;

			case STATUS_INTERN_FEJL_UNDER_HENTNING:
				nyStatus = Opsaetning.hent()
						.getNyStatusVedFejlInternFejlUnderHentning();
				break;

			default:
				Util.printMessageWithSourceLine("Ukendt status1: "
						+ getDownloadStatus() + " for " + this);
		}
		boolean ok = false;
		if (nyStatus != -2
				&& nyStatus != getDownloadStatus()) {
			setDownloadStatus(nyStatus);
			ok = true;
		}
		// With the file flagged FINDES_IKKE and a ref status other than the missing-file skip
		// value, a status that is neither waiting nor an error, e.g. STATUS_HENTES, goes back to
		// STATUS_SKAL_HENTES; the ref status becomes REF_STATUS_IKKE_BEREGNET in this branch
		// either way.
		if (getFindes() == FINDES_IKKE && getRefStatus() != REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE) {
			if (!(erStatusEnDerIkkeErBehandletEndnu(getDownloadStatus()))
					&& !erStatusEnFejl(getDownloadStatus())) {
				setDownloadStatus(STATUS_SKAL_HENTES);
				ok = true;
			}
			setRefStatus(REF_STATUS_IKKE_BEREGNET);
		}
		return ok;
	}

	/**
	 * Runs the parent check, then repairs this type: a URL that differs from its
	 * encodeUrlMyVariant form is replaced by it, in-progress and unknown statuses become
	 * STATUS_SKAL_HENTES, and a null internMinString becomes empty. Returns true and fires one
	 * event if the parent or any repair changed something; an encoded URL that will not parse
	 * throws.
	 */
	public boolean valider() {
		boolean ok = super.valider();
		if (fraFilnavn != null) {
			String fraFilnavnString = fraFilnavn.toString();
			String encodetFraFilnavn = NetUtil
					.encodeUrlMyVariant(fraFilnavnString);
			if (!fraFilnavnString.equals(encodetFraFilnavn)) {
				Util
						.printMessageWithSourceLine("!!!url var ikke encoded for: "
								+ this
								+ "\nOld: "
								+ fraFilnavnString
								+ "\nNew: "
								+ encodetFraFilnavn);
				try {
					fraFilnavn = new URL(encodetFraFilnavn);
					ok = true;
				} catch (MalformedURLException ex) {
					throw new RuntimeException(ex);
				}
			}
		}
		if (erStatusUnderbehandling(downloadStatus)) {
			Util.printMessageWithSourceLine("!!!status er forkert for: " + this);
			downloadStatus = STATUS_SKAL_HENTES;
			ok = true;
		}
		if (erStatusUkendt(downloadStatus)) {
			System.out.println("!!!Status er ukendt: " + this);
			downloadStatus = STATUS_SKAL_HENTES;
			ok = true;
		}
		if (internMinString == null) {
			internMinString = "";
			ok = true;
		}
		if (ok) {
			fireActionListeners("Er \u00e6ndret under validering");
		}
		return ok;
	}

	/**
	 * Writes this type's 12 fields before the parent's, in the order the version 24 and later
	 * branch of the field constructor reads them back; null content type and redirect are written
	 * as empty text. Any change to this list must match that reader and beregnAntalFelterIVersion.
	 */
	public void toLoadString(StringBuilder sb, boolean udenKategorier) {
		StringUtil.appendedField(sb, fraFilnavn.toString());
		StringUtil.appendedField(sb, fraFilLaengde);
		StringUtil.appendedField(sb, fraFilLastModified);
		StringUtil.appendedField(sb, downloadStatus);
		StringUtil.appendedField(sb, contentType != null ? contentType : "");
		StringUtil.appendedField(sb, antalInterneHentNiveauer);
		StringUtil.appendedField(sb, internMinString);
		StringUtil.appendedField(sb, hentBilleder);
		StringUtil.appendedField(sb, antalExterneHentNiveauer);
		StringUtil.appendedField(sb, downloadLoopCount);
		StringUtil.appendedField(sb, tilfoejetFra);
		StringUtil.appendedField(sb, redirected != null ? redirected.toString()
				: "");
		super.toLoadString(sb, udenKategorier);
	}

	public URL getFraFilnavn() {
		return fraFilnavn;
	}

	/**
	 * Public forms record undo and update the Model; setFraFilnavn_TODO_CHANGED skips undo, events
	 * and the Model.
	 */
	public void setFraFilnavn(String in_fraFilnavn) {
		setFraFilnavn(in_fraFilnavn, true);
	}

	public void setFraFilnavn(String in_fraFilnavn, boolean lavUndoTraad) {
		setFraFilnavn(in_fraFilnavn, lavUndoTraad, true);
	}

	public void setFraFilnavn_TODO_CHANGED(String in_fraFilnavn) {
		setFraFilnavn(in_fraFilnavn, false, false);
	}

	private void setFraFilnavn(String in_fraFilnavn, boolean lavUndoTraad,
			boolean andreFilnavnOgModelsContains) {

		in_fraFilnavn = decodeUrl(in_fraFilnavn);
		URL laesteUrl = null;
		try {
			laesteUrl = new URL(in_fraFilnavn);

		} catch (MalformedURLException e) {

			try {
				laesteUrl = new URL("http://" + in_fraFilnavn);
			} catch (MalformedURLException e1) {
				System.out.println(e1.getMessage());
				e1.printStackTrace();
				return;
			}
		}

		if (laesteUrl.toString().length() > 8
				&& laesteUrl.toString().indexOf("/",
						Math.max(7, laesteUrl.toString().indexOf("://") + 3)) == -1) {
			try {
				laesteUrl = new URL(laesteUrl.toString() + "/");
			} catch (MalformedURLException e) {

				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}
		if (fraFilnavn != null && fraFilnavn.toString().equals(laesteUrl.toString())) {
			return;
		}
		// With Model updates on, a URL that findUrl already maps to another element is refused
		// with a message.
		if (andreFilnavnOgModelsContains) {
			FileToolElement matchededElementFundetIdModel = Model.getModel()
					.findUrl(laesteUrl.toString());
			if (matchededElementFundetIdModel != null
					&& matchededElementFundetIdModel != this) {
				Util.printMessageWithSourceLine("URL \"" + laesteUrl.toString()
						+ "\" or matching file name is already in model");
				return;
			}
		}
		boolean varIModel = false;
		// The page is removed from the Model before the URL changes and added back afterwards only
		// if contains found it there.
		if (andreFilnavnOgModelsContains) {
			varIModel = Model.getModel().contains(this);
			Model.getModel().removeIntern(this);
		}
		URL gamleFraFilnavn = fraFilnavn;
		fraFilnavn = laesteUrl;
		if (andreFilnavnOgModelsContains) {
			// The local name is recomputed only while no file exists under the current name and no
			// other element already has the new name.
			if (!FileUtil.exists(getFilnavn())) {
				String nyttFilnavn = beregnTilFilnavn(fraFilnavn.toString(),
						FlytStierMellemPlatforme.UpdateCase.ALWAYS);
				FileToolElement matchededElementFundetIdModel = Model.getModel()
						.findFilnavn(nyttFilnavn);
				if (matchededElementFundetIdModel == null) {
					setFilnavn(nyttFilnavn, false);
				}
			}

			if (varIModel) {
				Model.getModel().addIntern(this);
			}

		}
		// Only this path resets network data and fires events. The resetVedFindes step and the URL
		// step are added between haevUndoNiveau and saekUndoNiveau; if the reset gives no step,
		// only the URL step is added, without those two calls.
		if (lavUndoTraad) {
			UndoOperation undoOperation = resetVedFindes(false);
			if (undoOperation != null) {
				UndoTrae.haevUndoNiveau("URL \u00e6ndret");
				UndoTrae.addToCurrentTraed(undoOperation);
			}
			UndoTrae.addToCurrentTraed(new UndoURL(this, gamleFraFilnavn,
					fraFilnavn));
			if (undoOperation != null) {
				UndoTrae.saekUndoNiveau();
			}
			fireActionListeners(EVENT_FRA_FILNAVN_AENDRET);
			Model.setAendretTrue();
		}
	}

	public void setFraFilLaengde(long in_fraFilLaengde) {
		setFraFilLaengde(in_fraFilLaengde, true);
	}

	/**
	 * Returns on an equal value; otherwise the old and new length go into an undo step when asked,
	 * and the event fires and the Model is marked changed even without undo.
	 */
	public void setFraFilLaengde(long in_fraFilLaengde, boolean lavUndoTraad) {
		if (fraFilLaengde == in_fraFilLaengde) {
			return;
		}
		long tidligereFraFilLaengde = fraFilLaengde;
		fraFilLaengde = in_fraFilLaengde;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoFraFilLaengde(this,
					tidligereFraFilLaengde, fraFilLaengde));
		}
		fireActionListeners(EVENT_FRA_FIL_LAENGDE_AENDRET);
		Model.setAendretTrue();
	}

	public boolean skalFraFilLaengdeOpdateres() {
		return fraFilLaengde == FRA_FIL_LAENGDE_UKENDT;
	}

	/**
	 * While the length is -1, each call hands the page to opdaterFraFilLaengdeIBaggrunden and then
	 * returns the field, which is still -1 unless that call set it.
	 */
	public long getFraFilLaengde() {
		if (skalFraFilLaengdeOpdateres()) {
			fileToolOpdaterDataInterface.opdaterFraFilLaengdeIBaggrunden(this, 0);
		}
		return fraFilLaengde;
	}

	public boolean skalFraLastModifiedOpdateres() {
		return fraFilLastModified == FRA_FIL_LAST_MODIFIED_UKENDT;
	}

	/**
	 * Same pattern as getFraFilLaengde, keyed on FRA_FIL_LAST_MODIFIED_UKENDT.
	 */
	public long getFraFilLastModified() {
		if (skalFraLastModifiedOpdateres()) {
			fileToolOpdaterDataInterface.opdaterFraFilLastModifiedIBaggrunden(
					this, 0);
		}
		return fraFilLastModified;
	}

	public void setFraFilLastModified(long in_fraFilLastModified) {
		setFraFilLastModified(in_fraFilLastModified, true);
	}

	public void setFraFilLastModified(long in_fraFilLastModified,
			boolean lavUndoTraad) {
		if (fraFilLastModified == in_fraFilLastModified) {
			return;
		}
		long tidligereFraFilLastModified = fraFilLastModified;
		fraFilLastModified = in_fraFilLastModified;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoFraFilLastModified(this,
					tidligereFraFilLastModified, fraFilLastModified));
		}
		fireActionListeners(EVENT_FRA_FILS_LAST_MODIFIED_AENDRET);
		Model.setAendretTrue();
	}

	public void setDownloadStatus(int download_status) {
		setDownloadStatus(download_status, true);
	}

	/**
	 * The ref status follows the new code: settled codes other than STATUS_HENTET get
	 * REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE, errors get the download-error value, and
	 * waiting, in-progress or unlisted codes get REF_STATUS_IKKE_BEREGNET; STATUS_HENTET leaves it
	 * unchanged. The ref status is set before the undo step for the status is added.
	 */
	public void setDownloadStatus(int download_status, boolean lavUndoTraad) {
		if (downloadStatus == download_status) {
			return;
		}
		int tidligereDownloadStatus = downloadStatus;
		downloadStatus = download_status;
		if (erStatusStatiskState(downloadStatus)) {
			if (downloadStatus != STATUS_HENTET) {
				setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE);
			}
		} else if (erStatusEnFejl(downloadStatus)) {
			setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD);
		} else {
			setRefStatus(REF_STATUS_IKKE_BEREGNET);
		}
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoDownloadStatus(this,
					tidligereDownloadStatus, downloadStatus));
		}
		fireActionListeners(EVENT_DOWNLOAD_STATUS_AENDRET);
		Model.setAendretTrue();
	}

	/**
	 * Does nothing when no interface is set; note that skalDownloades may change the status before
	 * the download request is made.
	 */
	public void checkForManglendeOpdatering() {
		if (skalDownloades() && fileToolOpdaterDataInterface != null) {
			fileToolOpdaterDataInterface.downloadFilenIBaggrunden(this, 0);
		}
	}

	/**
	 * Also updates the status: a waiting page whose extension fails the configured extension
	 * pattern, or whose stored content type fails the content pattern, is set to the matching PGA
	 * status with undo and event, and false is returned. The extension is checked first, and the
	 * content type is read directly, so no content-type refresh is triggered.
	 */
	public boolean skalDownloades() {
		boolean ok = erStatusEnDerSkalDownloades(downloadStatus);
		if (!ok) {
			return ok;
		}
		String s = FileUtil.calculateExtension(getFilnavn(), false);
		if (!StringUtil.doesStringMatchMultiWildcard(s, Opsaetning.hent()
				.getDownloadEndelsePattern(), false)) {
			Util
					.printMessageWithSourceLine("Skippet pga. endelse: " + s + " "
							+ this);
			setDownloadStatus(STATUS_SKAL_IKKE_HENTES_PGA_ENDELSE);
			return false;
		}
		String c = getContentTypeDirect();
		if (!StringUtil.doesStringMatchMultiWildcard(c, Opsaetning.hent()
				.getDownloadContentTypePattern(), false)) {
			Util
					.printMessageWithSourceLine("Skippet pga. context type: " + c
							+ " " + this);
			setDownloadStatus(STATUS_SKAL_IKKE_HENTES_PGA_CONTENT);
			return false;
		}
		return true;
	}

	public int getDownloadStatus() {
		return getDownloadStatus(true);
	}

	/**
	 * With fejlsikret true the page may be handed off for download and its status changed by
	 * skalDownloades; false reads the field with no side effects.
	 */
	public int getDownloadStatus(boolean fejlsikret) {
		if (fejlsikret) {
			checkForManglendeOpdatering();
		}
		return downloadStatus;
	}

	public void setContentType(String in_contentType) {
		setContentType(in_contentType, true);
	}

	/**
	 * An equal value is skipped only when the stored type is non-null, so storing null over null
	 * still records undo and fires the event.
	 */
	public void setContentType(String in_contentType, boolean lavUndoTraad) {
		if (contentType != null
				&& (contentType == in_contentType || contentType
						.equals(in_contentType))) {
			return;
		}
		String tidligereContentType = contentType;
		contentType = in_contentType;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoContentType(this,
					tidligereContentType, contentType));
		}
		fireActionListeners(EVENT_CONTENT_TYPE_AENDRET);
		Model.setAendretTrue();
	}

	public boolean skalContentTypeOpdateres() {
		return (contentType == null || contentType.equals(CONTENT_TYPE_UKENT));
	}

	/**
	 * Never returns null: an unknown type is handed to opdaterContentTypeIBaggrunden, and if the
	 * field is still null the placeholder is returned.
	 */
	public String getContentType() {
		if (skalContentTypeOpdateres()) {
			fileToolOpdaterDataInterface.opdaterContentTypeIBaggrunden(this, 0);
		}
		if (contentType == null) {
			return CONTENT_TYPE_UKENT;
		}
		return contentType;
	}

	/**
	 * Raw field, possibly null, with no refresh side effect; skalDownloades reads it this way.
	 */
	public String getContentTypeDirect() {
		return contentType;
	}

	public int getAntalInterneHentNiveauer() {
		return antalInterneHentNiveauer;
	}

	public void setAntalInterneHentNiveauer(int in_antalInterneHentNiveauer) {
		setAntalInterneHentNiveauer(in_antalInterneHentNiveauer, true);
	}

	public void setAntalInterneHentNiveauer(int in_antalInterneHentNiveauer,
			boolean lavUndoTraad) {
		if (antalInterneHentNiveauer == in_antalInterneHentNiveauer) {
			return;
		}
		int tidligereAntalInterneHentNiveauer = antalInterneHentNiveauer;
		antalInterneHentNiveauer = in_antalInterneHentNiveauer;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoAntalInterneHentNiveauer(this,
					tidligereAntalInterneHentNiveauer, antalInterneHentNiveauer));
		}
		fireActionListeners(EVENT_ANTAL_INTERNE_HENT_NIVEAUER_AENDRET);
		Model.setAendretTrue();
	}

	public void setInternMinString(String in_internMinString) {
		setInternMinString(in_internMinString, true);
	}

	/**
	 * Same null rule as setContentType: null over null still records undo and fires the event.
	 */
	public void setInternMinString(String in_internMinString, boolean lavUndoTraad) {
		if (internMinString != null
				&& (internMinString == in_internMinString || internMinString
						.equals(in_internMinString))) {
			return;
		}
		String tidligereInternMinString = internMinString;
		internMinString = in_internMinString;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoInternMinString(this,
					tidligereInternMinString, internMinString));
		}
		fireActionListeners(EVENT_MIN_INTERN_STRING_AENDRET);
		Model.setAendretTrue();
	}

	public String getInternMinString() {
		return internMinString;
	}

	public boolean getHentBilleder() {
		return hentBilleder;
	}

	public void setHentBilleder(boolean in_hentBilleder) {
		setHentBilleder(in_hentBilleder, true);
	}

	public void setHentBilleder(boolean in_hentBilleder, boolean lavUndoTraad) {
		if (hentBilleder == in_hentBilleder) {
			return;
		}
		boolean tidligereHentBilleder = hentBilleder;
		hentBilleder = in_hentBilleder;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoHentBilleder(this,
					tidligereHentBilleder, hentBilleder));
		}
		fireActionListeners(EVENT_HENT_BILLEDER_AENDRET);
		Model.setAendretTrue();
	}

	public int getAntalExterneHentNiveauer() {
		return antalExterneHentNiveauer;
	}

	public void setAntalExterneHentNiveauer(int in_antalExterneHentNiveauer) {
		setAntalExterneHentNiveauer(in_antalExterneHentNiveauer, true);
	}

	public void setAntalExterneHentNiveauer(int in_antalExterneHentNiveauer,
			boolean lavUndoTraad) {
		if (antalExterneHentNiveauer == in_antalExterneHentNiveauer) {
			return;
		}
		int tidligereAntalExterneHentNiveauer = antalExterneHentNiveauer;
		antalExterneHentNiveauer = in_antalExterneHentNiveauer;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoAntalExterneHentNiveauer(this,
					tidligereAntalExterneHentNiveauer, antalExterneHentNiveauer));
		}
		// Listeners receive this literal name; there is no EVENT_ constant for external depth.
		fireActionListeners("Antal externe hent niveauer \u00e6ndret");
		Model.setAendretTrue();
	}

	/**
	 * Reading the loop count also runs checkForManglendeOpdatering, with the same possible status
	 * change and download request as getDownloadStatus.
	 */
	public int getDownloadLoopCount() {
		checkForManglendeOpdatering();
		return downloadLoopCount;
	}

	public void setDownloadLoopCount(int in_downloadLoopCount) {
		setDownloadLoopCount(in_downloadLoopCount, true);
	}

	public void setDownloadLoopCount(int in_downloadLoopCount, boolean lavUndoTraad) {
		if (downloadLoopCount == in_downloadLoopCount) {
			return;
		}
		int tidligereDownloadLoopCount = downloadLoopCount;
		downloadLoopCount = in_downloadLoopCount;
		if (lavUndoTraad) {
			UndoTrae.addToCurrentTraed(new UndoDownloadLoopCount(this,
					tidligereDownloadLoopCount, downloadLoopCount));
		}
		fireActionListeners(EVENT_DOWNLOAD_LOOP_COUNT_AENDRET);
		Model.setAendretTrue();
	}

	/**
	 * Goes through the undo-recording setter, unlike the direct reset to 0 in resetWebPageLokal.
	 */
	public void clearLoopCount() {
		setDownloadLoopCount(0);
	}

	/**
	 * Stops at the configured maximum: with a maximum of 3 the count goes 0, 1, 2, 3 and stays at
	 * 3.
	 */
	public void incDownloadLoopCount() {
		if (downloadLoopCount >= Opsaetning.hent().getMaxLoopCount()) {
			return;
		}
		setDownloadLoopCount(downloadLoopCount + 1);
	}

	public String getTilfoejetFra() {
		return tilfoejetFra;
	}

	/**
	 * Plain assignment: no undo step, event or Model change flag.
	 */
	public void setTilfoejetFraNoUndo(String in_tilfoejetFra) {
		tilfoejetFra = in_tilfoejetFra;
	}

	public URL getRedirected() {
		return redirected;
	}

	/**
	 * Compares by reference, so an equal but separate URL object still fires the event and marks
	 * the Model changed; no undo step is recorded.
	 */
	public void setRedirected(URL in_redirected) {
		if (redirected == in_redirected) {
			return;
		}
		redirected = in_redirected;
		fireActionListeners(EVENT_DOWNLOAD_REDIRECT_AENDRET);
		Model.setAendretTrue();
	}

	public FileToolElement.ElementType getType() {
		return FileToolElement.ElementType.TYPE_WEB_PAGE;
	}

	/**
	 * The local target name is the parent's file name.
	 */
	public String getTilFilnavn() {
		return getFilnavn();
	}

	/**
	 * After the parent update, a page with STATUS_HENTET whose file is reported missing goes back
	 * to STATUS_SKAL_HENTES, recording undo through the default setter.
	 */
	public void setFindes(int findes, boolean lavUndoTraad) {
		super.setFindes(findes, lavUndoTraad);

		if (findes == FINDES_IKKE && downloadStatus == STATUS_HENTET) {
			setDownloadStatus(STATUS_SKAL_HENTES);
		}
	}

	private static final long serialVersionUID = 1873537190953283370L;

	/**
	 * Requires a non-null fraFilnavn.
	 */
	public String getDomain() {
		return fraFilnavn.getHost();
	}

	/**
	 * Prints the source URL when there is one, else the parent's text; the log messages in this
	 * type print the page this way.
	 */
	public String toString() {
		if (getFraFilnavn() != null) {
			return getFraFilnavn().toString();
		}
		return super.toString();
	}

}
