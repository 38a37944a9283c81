/*
 * Keeps the data the tool shows for one file entry: byte size, compare group, pixel height and
 * width, an animation code, a play length, and the internal links, external links, included images
 * and reference errors found by scanning the file's content. A getter that finds a value still
 * unknown asks fileToolOpdaterDataInterface for a background update and returns the unknown marker
 * at once. The matching setter later stores the result, records an undo step in UndoTrae, fires a
 * listener event and calls Model.setAendretTrue. beregnReferedeFilerLocal reads the file, walks
 * its markup with a character state machine, resolves each href or src through addRefLokal into
 * working lists, and commits them together under one undo level. The constructor that takes a
 * field array and toLoadString share one field order, chosen by a format version.
 */
package filetool.en;

import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.exception.ExceptionUtil;
import arcommon.net.NetUtil;
import arcommon.xml.XmlUtil;

import filetool.en.undo.UndoAnimation;
import filetool.en.undo.UndoBredde;
import filetool.en.undo.UndoCompare;
import filetool.en.undo.UndoExterneLinks;
import filetool.en.undo.UndoHoejde;
import filetool.en.undo.UndoInkluderedeBilleder;
import filetool.en.undo.UndoInterneLinks;
import filetool.en.undo.UndoLength;
import filetool.en.undo.UndoOperation;
import filetool.en.undo.UndoRefLevel;
import filetool.en.undo.UndoRefStatus;
import filetool.en.undo.UndoResetElement;
import filetool.en.undo.UndoResetFil;
import filetool.en.undo.UndoSize;
import filetool.en.undo.UndoTrae;
import filetool.plugin.kernel.PluginList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scalar fields use two markers below zero. -1 means not computed yet, and it is the only value
 * the skal...Opdateres checks react to. -2 (each *_UKENDT - 1) shows as "Nan" and is never
 * requested again. Reference data use refStatus instead, where REF_STATUS_IKKE_BEREGNET (0) is the
 * value that triggers a scan.
 */
public class Fil extends FileToolElement {

    /**
     * Gates only the extra console dumps in the tag handlers. The errors themselves are recorded
     * through addRejlFejl whether it is set or not. It starts false and nothing in this class
     * changes it.
     */
    private static boolean udskrivFejl = false;

    /**
     * Event names passed to fireActionListeners, one per kind of change. setLength also fires
     * EVENT_ANIMATION, so a listener that tracks the play length has to react to that name.
     */
    public static final String EVENT_SIZE_AENDRET =                            "Size ændret";
    public static final String EVENT_COMPARE_AENDRET =                         "Compare ændret";
    public static final String EVENT_BREDDE_AENDRET =                          "Bredde ændret";
    public static final String EVENT_HOEJDE_AENDRET =                          "Højde ændret";
    public static final String EVENT_ANIMATION = "Animation ændret";
    public static final String EVENT_FIL_RESET =                               "Fil resat";
    public static final String EVENT_ANTAL_EXTERNE_HENT_NIVEAUER_AENDRET =     "Antal externe hent niveauer ændret";
    public static final String EVENT_REF_STATUS_AENDRET =                      "Ref status ændret";
    public static final String EVENT_INTERNE_LINKS_BILLEDER_AENDRET =          "Interne links ændret";
    public static final String EVENT_INCLUDEREDE_BILLEDER_AENDRET =            "Includerede billeder ændret";
    public static final String EVENT_EXTERN_LINKS_AENDRET =                    "Externe links ændret";
    public static final String EVENT_REF_AENDRET =                             "Ref ændret";
    public static final String EVENT_REF_LEVEL_AENDRET =                       "Ref level ændret";

    /**
     * Matched with indexOf, so a header such as "text/html; charset=utf-8" qualifies. Content
     * types that contain it and are not treated as podcast XML are the ones whose markup gets
     * scanned.
     */
    public static final String BEREGN_KUN_REF_FOR_CONTENT_TYPE = "text/html";
    /**
     * Any of these found inside the content type marks the file as podcast XML. Such a file is
     * parsed by beregnReferedeFilerFraPodcastXML instead of the markup scanner.
     */
    public static final String[] BEREGN_PODCAST_XML_FOR_CONTENT_TYPE = {"text/xml", "application/xml", "application/rss+xml"};
    /**
     * Known content types, matched as substrings. Membership decides only whether an "Ukendt
     * contentType" line is printed; whether the file is scanned depends on the two constants
     * above.
     */
    public static final String[] CONTENT_TYPER = {
        "text/html",
        "text/plain",
        "image/jpg",
        "image/jpeg",
        "image/pjpeg",
        "image/gif",
        "image/png",
        "image/webp",
        "audio/mpeg",
        "audio/mp4",
        "audio/x-ms-wmv",
        "audio/x-wav",
        "video/mpeg",
        "video/x-ms-wmv",
        "video/wmv",
        "video/x-msvideo",
        "video/mp4",
        "video/webm",
        "application/pdf",
        "application/postscript",
        "application/octet-stream",
        "application/xhtml+xml",
        "application/jar",
        "application/zip",
        "application/java-archive"
    };
    /**
     * Marker searched for in the content type. Everything after it is passed to FileUtil.readFile
     * as the charset, so "text/html; charset=ISO-8859-1" gives "ISO-8859-1".
     */
    public static final String CONTENT_TYPE_CHARSET = "charset=";

    public static final String SKIB_PROTOCOL = "javascript";
    public static final String MAIL_TO_PROTOCOL = "mailto";
    public static final String PHONE_TO_PROTOCOL = "tel";
    /**
     * addRefLokal scans these in array order. The first entry whose "name:" occurs before any '?'
     * becomes the link's protocol, and it must sit at index 0. An a tag's href starting with
     * SKIB_PROTOCOL is dropped before resolution. PHONE_TO_PROTOCOL and MAIL_TO_PROTOCOL links
     * skip the host and path prefixing.
     */
    public static final String[] PROTOCOLS = {SKIB_PROTOCOL, "https", "http", "news", "mail", MAIL_TO_PROTOCOL, PHONE_TO_PROTOCOL};

    /**
     * Byte bounds for scanning: a file longer than MAX_FIL_LAENGDE or shorter than MIN_FIL_LAENGDE
     * gets REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE. MIN_FIL_LAENGDE is also passed as the
     * third argument when only the start of the file is read for sniffing.
     */
    public static final int MAX_FIL_LAENGDE = 7000000;
    public static final int MIN_FIL_LAENGDE = 50;

    public static String sizeToString(long size) {
        return sizeToObject(size).toString();
    }

    /**
     * Returns a boxed Long for any size of zero or more, so sorting by this value is numeric, and
     * a text for the two markers. Example: 1200 gives 1200L, -1 gives "Ukendt", -2 gives "Nan",
     * and -3 throws a RuntimeException. Callers must therefore not pass any other negative value.
     */
    public static Object sizeToObject(long size) {

        if (size >= 0)
            return size;
        else if (size == SIZE_UKENDT - 1)
            return "Nan";
        else if (size == SIZE_UKENDT)
            return "Ukendt";
        else
            throw new RuntimeException("Ukendt size " + size);

    }

    /**
     * opdaterSize stores SIZE_UKENDT - 1 (-2) when the file is missing. valider accepts that value
     * and sizeToObject shows it as "Nan".
     */
    public static final long SIZE_UKENDT = -1; // Længden af filen er ukendt,
    // filen ligger ikke på disken
    public static final int COMPARE_FOERSTE_GRUPPE = 0;
    /**
     * COMPARE_UKENDT makes getCompare request a background compare and makes setCompare call
     * notifyOmCompareReset. Group numbers are zero or more. COMPARE_UKENDT - 1 (-2) and
     * COMPARE_UNIK (-3) are the other accepted values.
     */
    public static final int COMPARE_UKENDT = -1;
    public static final int COMPARE_UNIK = -3; // Filen hører ikke til en gruppe

    /**
     * Non-negative values are group numbers, so 4 gives "Gruppe 4". -3, -1 and -2 give "Unik",
     * "Ukendt" and "Nan", and any other negative value, such as -4, throws.
     */
    public static String compareToString(int compare) {

        if (compare >= 0)
            return "Gruppe " + compare;
        switch (compare) {
        case COMPARE_UNIK:
            return "Unik";
        case COMPARE_UKENDT:
            return "Ukendt";
        case COMPARE_UKENDT - 1:
            return "Nan";
        }
        throw new RuntimeException("Ukendt compare");

    }

    /**
     * Same scheme for height and width: 640 gives "640", -1 gives "Ukendt", -2 gives "NaN", and
     * other negatives throw.
     */
    public static String dimensionToString(int dimension) {
        if (dimension >= 0) return "" + dimension;
         switch (dimension) {
             case DIMENSION_UKENDT: return "Ukendt";
             case DIMENSION_UKENDT - 1: return "NaN";
         }
         throw new RuntimeException("Ukendt dimension");
    }

    /**
     * ANIMATION_TRUE is 0 and ANIMATION_FALSE is 1, so the code cannot be read as a boolean or a
     * count. -1 and -2 are the unknown and "Nan" markers, and every other value throws.
     */
    public static String animationToString(int animation) {
        switch (animation) {
            case ANIMATION_TRUE: return "Ja";
            case ANIMATION_FALSE: return "Nej";
            case ANIMATION_UKENDT: return "Ukendt";
            case ANIMATION_UKENDT - 1: return "Nan";
        }
        throw new RuntimeException("Ukendt animation");
    }

    /**
     * Marker values shared with the other fields. The *ToString methods show how each is
     * displayed, and valider decides which values survive loading.
     */
    public static final int DIMENSION_UKENDT = -1;
    public static final int ANIMATION_TRUE = 0;
    public static final int ANIMATION_FALSE = 1;
    public static final int ANIMATION_UKENDT = -1;
    public static final int LENGTH_UKENDT = -1;


    /**
     * The length is treated as milliseconds and formatted by DateUtil.millisecondsDiffToString.
     * Only -1 and -2 are caught as markers, so any other negative value is passed on to that
     * formatter.
     */
    public static String lengthToString(long length) {

        if (length == LENGTH_UKENDT) return "Ukendt";
        if (length == LENGTH_UKENDT - 1) return "Nan";
        return DateUtil.millisecondsDiffToString(length, true);

    }

    /**
     * Wraps a string so a caller can tell it apart from a plain String by its type; toString
     * returns the wrapped text unchanged. lengthToObject and getDimension return it for formatted
     * lengths and dimensions.
     */
    public static class RightString
    {
        private String indhold = null;

        public RightString (String indhold)
        {
            this.indhold = indhold;
        }

        @Override
        public String toString ()
        {
            return indhold;
        }

    }

    /**
     * Same kind of wrapper as RightString, giving a separate type to tell a string apart by.
     */
    public static class UrlString
    {
        private String indhold = null;

        public UrlString (String indhold)
        {
            this.indhold = indhold;
        }

        @Override
        public String toString ()
        {
            return indhold;
        }

    }

    /**
     * Like lengthToString, but known lengths come back wrapped in RightString while the two
     * markers stay plain strings. A caller can therefore tell a formatted value from a marker by
     * its type.
     */
    public static Object lengthToObject(long length) {

        if (length == LENGTH_UKENDT) return "Ukendt";
        if (length == LENGTH_UKENDT - 1) return "Nan";
        return new RightString(DateUtil.millisecondsDiffToString(length, true));

    }

    /**
     * Reference status codes. toLoadString writes them as plain ints and the loading constructor
     * reads them back, so each value must keep its number. Only REF_STATUS_IKKE_BEREGNET causes a
     * scan. Codes 3 to 8 make setRefStatus clear the link lists, and getAntalLinks turns them into
     * the "Nan" count.
     */
    public static final int REF_STATUS_IKKE_BEREGNET =                     0;
    public static final int REF_STATUS_ER_BEREGNET_OK =                    1;
    public static final int REF_STATUS_ER_BEREGNET_FEJL =                  2;
    public static final int REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE = 3;
    public static final int REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE = 4;
    public static final int REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE = 5;
    public static final int REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD = 6;
    public static final int REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN = 7;
    public static final int REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL = 8;
    public static final int REF_STATUS_XML_PODCAST =                       9;

    /**
     * Maps each status code to its display text. -2 has no constant but is shown as "Nan"; any
     * other unknown code throws.
     */
    public static String refStatusToString(int refStatus) {
        switch (refStatus)
        {
            case REF_STATUS_ER_BEREGNET_FEJL:
                return "Er beregnet, men fejl er fundet";
            case REF_STATUS_ER_BEREGNET_OK:
                return "Er beregnet";
            case REF_STATUS_IKKE_BEREGNET:
                return "Ikke beregnet";
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE:
                return "Skal ikke beregnes pga. content type";
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD:
                return "Skal ikke beregnes pga fejl download";
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE:
                return "Skal ikke beregnes pga fil længde";
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE:
                return "Skal ikke beregnes pga. findes ikke";
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL:
                return "Skal ikke beregnes pga. ikke en fil";
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN:
                return "Skal ikke beregnes pga ugyldige tegn i filen";
            case REF_STATUS_XML_PODCAST:
                return "Er beregnet via podcast";
            case -2:
                return "Nan";
            default:
                throw new RuntimeException("Ukendt ref status" + refStatus);
        }
    }

    public static String antalHentNiveauerToString(int antal) {
        return antalHentNiveauerToObject(antal).toString();
    }

    /**
     * -2 gives "Nan". Every other value, including -1, comes back as a Long.
     */
    public static Object antalHentNiveauerToObject(int antal) {
        switch (antal)
        {
            case -2: return "Nan";
            default: return (long) antal;
        }
    }

    /**
     * All ten status codes in ascending order, 0 to 9.
     */
    public static final int[] ALLE_REF_STATUSER = {
        REF_STATUS_IKKE_BEREGNET,
        REF_STATUS_ER_BEREGNET_OK,
        REF_STATUS_ER_BEREGNET_FEJL,
        REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE,
        REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE,
        REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE,
        REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD,
        REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN,
        REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL,
        REF_STATUS_XML_PODCAST
    };

    public static String antalLinksToString(int antal) {
        return antalLinksToObject(antal).toString();
    }

    /**
     * Same pattern as sizeToObject: -2 gives "Nan", -1 gives "Ukendt", and any other value becomes
     * a Long. Counts from getAntalLinks can therefore be shown directly.
     */
    public static Object antalLinksToObject(int antal) {
        switch (antal)
        {
            case ANTAL_LINKS_UKENDT - 1: return "Nan";
            case ANTAL_LINKS_UKENDT: return "Ukendt";
            default: return (long) antal;
        }
    }

    public static final int ANTAL_LINKS_UKENDT = -1;

    public static String refLevelToString(int refLevel) {
        return refLevelToObject(refLevel).toString();
    }

    /**
     * -2 gives "Nan". Other levels come back boxed as Integer, not Long as in the other *ToObject
     * methods.
     */
    public static Object refLevelToObject(int refLevel) {
        switch (refLevel)
        {
            case -2: return "Nan";
            default: return refLevel;
        }
    }

    /**
     * Scalar results. reset sets each one to its -1 marker, and the lazy getters request an update
     * while it stays there.
     */
    private long size;
    private int compare;
    private int hoejde;
    private int bredde;
    private int animation;
    private long length;

    /**
     * Status of the link scan. getAntalLinks uses it to decide whether the list sizes mean
     * anything.
     */
    private int refStatus;
    /**
     * Committed results of the last scan. The setters replace these lists rather than changing
     * them, and the getters hand out read-only views.
     */
    private ArrayList<String> refFejl = null;
    private ArrayList<String> interneLinks = null;
    private ArrayList<String> inkluderedeBilleder = null;
    private ArrayList<String> externeLinks = null;
    /**
     * Working lists filled during a scan and swapped into the committed fields at its end. They
     * are null after a completed scan, but a scan that returns early in the middle keeps them.
     * addRejlFejl and erRefereret in temporary mode read them, so those calls need a running scan.
     */
    private ArrayList<String> refFejlTemp;
    private ArrayList<String> interneLinksTemp;
    private ArrayList<String> inkluderedeBillederTemp;
    private ArrayList<String> externeLinksTemp;

    private int refLevel; // NIVEAU 0 er den fil brugeren
    // har specificeret, nivauet bliver
    // højere når man går til sidens
    // referede sider.

    private boolean frameTag;

    /**
     * Works out where this class's fields end in a saved record, so the loading constructor can
     * hand the superclass the index where its own fields begin. The fixed part is 5 fields up to
     * version 22, 6 in version 23, 7 in version 24 and from version 31, and 8 in versions 25 to
     * 30. Then come three counted lists, a fourth from version 27, refLevel from version 29 and
     * frameTag from version 36. Example for version 36, start 0, lists of 2, 0, 1 and 0 entries:
     * 7, then 10, 11, 13, 14, plus two single fields gives 16.
     */
    public static int beregnAntalFelterIVersion(String[] felter, int start, int slut, int version) {

        if (version <= 22)
        {
            return start + 5;
        }

        if (version == 23)
        {
            return start + 6;
        }

        if (version == 24)
        {
            start = start + 7;

            // Each list is a count field followed by that many entries, so skipping it moves past
            // count + 1 fields.
            for (int j = 0; j < 3; j++)
            {
                int listeStart = start;
                int antalIListen = StringUtil.stringToInt(felter[listeStart]);
                start = start + antalIListen + 1;
            }
            return start;
        }

        // From version 31 the fixed part is one field shorter than in versions 25 to 30. The
        // loading constructor skips the same extra field for those older versions.
        if (version >= 31)
        {
            start = start + 7;

        }
        else
        {
            start = start + 8;
        }

        for (int j = 0; j < 3; j++)
        {
            int listeStart = start;
            int antalIListen = StringUtil.stringToInt(felter[listeStart]);
            start = start + antalIListen + 1;
        }

        // Version 27 added the reference error list after the three link lists.
        if (version >= 27)
        {
            int listeStart = start;
            int antalIListen = StringUtil.stringToInt(felter[listeStart]);
            start = start + antalIListen + 1;
        }

        // refLevel is present from version 29, then frameTag from version 36, one field each.
        if (version >= 29)
        {
            start++;
        }

        if (version >= 36)
        {
            start++;
        }

        return start;

    }

    public static String decodeUrl(String url) {

        if (url.length() > 10)
        {
            url = url.substring(0, 10) + url.substring(10).replace('\\', '/');

            String forrige = null;

            // Repeats the replacement until nothing changes, so runs of three or more slashes also
            // end up as a single one.
            while (!url.equals(forrige))
            {
                forrige = url;
                url = url.substring(0, 10) + StringUtil.replace(url.substring(10), "//", "/");
            }
        }

        if (url.startsWith("http:/") && !url.startsWith("http://"))
        {
            url = "http://" + url.substring("http:/".length());
        }

        String kodet = NetUtil.encodeUrlMyVariant(StringUtil.replace(url, "/./", "/").replace("'", "%27"));
        // Der kan godt ske i kodningen at url'en bliver "" hvis url'en var fx \n\r\t
        if (kodet.length() == 0) throw new RuntimeException("Internal error: + url.length() == 0");

        return kodet;
    }

    /**
     * Creates an entry for a file name with empty committed lists and refLevel 0. The remaining
     * fields are not assigned here.
     */
    public Fil(String filnavn) {

        super(filnavn);
        refFejl = new ArrayList<>();
        interneLinks = new ArrayList<>();
        inkluderedeBilleder = new ArrayList<>();
        externeLinks = new ArrayList<>();
        refLevel = 0;
    }

    /**
     * Rebuilds an entry from a saved record. The superclass receives the index just past this
     * class's fields, worked out by beregnAntalFelterIVersion. A record therefore stores this
     * class's fields first and the superclass's after them, the same order toLoadString writes.
     * Fields that an older version lacks are set to markers or left unset, and valider runs last
     * to turn any out-of-range value into its unknown marker.
     */
    public Fil(String[] felter, int start, int slut, int version) {

        super(felter, beregnAntalFelterIVersion(felter, start, slut, version), slut, version);

        // Records before version 9 use another layout, read in the else branch below.
        if (version >= 9)
        {

            size = StringUtil.stringToLong(felter[start + 0]);
            compare = StringUtil.stringToInt(felter[start + 1]);
            bredde = StringUtil.stringToInt(felter[start + 2]);
            hoejde = StringUtil.stringToInt(felter[start + 3]);
            animation = StringUtil.stringToInt(felter[start + 4]);

            // For version 24 the length is marked unknown and refStatus is set to not computed
            // instead of being read, and no lists are read. Version 23 reads the length but leaves
            // refStatus unassigned.
            if (version >= 23)
            {
                if (version == 24)
                {
                    length = LENGTH_UKENDT;
                }
                else
                {
                    length = StringUtil.stringToLong(felter[start + 5]);
                }

                if (version == 24)
                {
                    refStatus = REF_STATUS_IKKE_BEREGNET;
                }

                // From version 25 the status and the counted lists follow. Versions 25 to 30 have
                // one more fixed field, at start + 7, which is skipped.
                if (version >= 25)
                {
                    refStatus = StringUtil.stringToInt(felter[start + 6]);
                    if (version >= 31)
                    {
                        start = start + 7;
                    }
                    else
                    {
                        start = start + 8;
                    }
                    // Each list begins right after the previous one's count and entries. Example:
                    // fields "2","a","b","0","1","c" give interneLinks [a, b], an empty
                    // inkluderedeBilleder at offset 3 and externeLinks [c] at offset 4.
                    interneLinks = hentArrayListFraFelter(felter, start);
                    int inkluderedePos = start + interneLinks.size() + 1;
                    inkluderedeBilleder = hentArrayListFraFelter(felter, inkluderedePos);
                    int externePos = inkluderedePos + inkluderedeBilleder.size() + 1;
                    externeLinks = hentArrayListFraFelter(felter, externePos);
                    int refFejlPos = externePos + externeLinks.size() + 1;
                    if (version >= 27)
                    {
                        refFejl = hentArrayListFraFelter(felter, refFejlPos);
                        int refLevelPos = refFejlPos + refFejl.size() + 1;
                        // Version 28 records carry no readable refLevel, so 100 is stored instead.
                        if (version == 28)
                        {
                            refLevel = 100;
                        }
                        if (version >= 29)
                        {
                            refLevel = StringUtil.stringToInt(felter[refLevelPos]);
                            // Version 35 records keep their lists, but the status is reset so the
                            // scan runs again.
                            if (version == 35)
                            {
                                refStatus = REF_STATUS_IKKE_BEREGNET;
                            }
                            if (version >= 36)
                            {
                                // Only the exact text "true" sets frameTag; any other text leaves
                                // it false.
                                frameTag = felter[refLevelPos+1].equals("true");
                            }
                        }
                    }
                }
            }

        }
        else
        {
            // Layout before version 9: size and compare sit at offsets 1 and 3, and dimensions and
            // animation are unknown. Length, refStatus and the lists are not set in this branch.
            size = StringUtil.stringToLong(felter[start + 1]);
            compare = StringUtil.stringToInt(felter[start + 3]);
            bredde = DIMENSION_UKENDT;
            hoejde = DIMENSION_UKENDT;
            animation = ANIMATION_UKENDT;
        }

        // Runs after every version branch, so values from any layout end up within the accepted
        // ranges.
        valider();

    }

    /**
     * Reads a count at start and that many entries after it. A count of 0 or less gives an empty
     * list. A count larger than the remaining fields throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<String> hentArrayListFraFelter(String[] felter, int start) {

        ArrayList<String> list = new ArrayList<>();
        int antal = StringUtil.stringToInt(felter[start]);

        for (int j = 0; j < antal; j++)
        {
            list.add(felter[start + j + 1]);
        }

        return list;

    }

    /**
     * Returns the stored value at once. When it is still SIZE_UKENDT, opdater is true and an
     * update interface is set, a background job is requested that later calls setSize. The first
     * call therefore returns -1.
     */
    @Override
    public long getSize(boolean opdater) {

        if (skalSizeOpdateres() && opdater && (fileToolOpdaterDataInterface != null))
        {
            fileToolOpdaterDataInterface.opdaterSizeIBaggrunden(this, 0);
        }

        return size;

    }

    /**
     * -2 is not requested again, so a missing file stays "Nan" until a reset.
     */
    @Override
    public boolean skalSizeOpdateres() {

        return size == SIZE_UKENDT;

    }

    @Override
    public void setSize(long size) {

        setSize(size, true);

    }

    /**
     * Does nothing when the value is unchanged. A change resets compare to COMPARE_UKENDT through
     * setCompare with undo on, whatever this call's undo flag is. It then records the size step if
     * asked, fires EVENT_SIZE_AENDRET and marks the model changed.
     */
    public void setSize(long size, boolean undo) {

        if (this.size == size) return;

        long oldSize = this.size;
        this.size = size;

        if (oldSize != this.size)
        {
            setCompare(COMPARE_UKENDT, true);
            if (undo) UndoTrae.addToCurrentTraed(new UndoSize(this, oldSize, size));
            fireActionListeners(EVENT_SIZE_AENDRET);
            Model.setAendretTrue();
        }

    }

    /**
     * Reads the size from disk and stores it with undo: -2 when the path does not exist, otherwise
     * File.length().
     */
    @Override
    public void opdaterSize() {

        File file = new File(getFilnavn());

        if (!file.exists())
        {
            setSize(-2L);
        }
        else
        {
            setSize(file.length());
        }

    }

    /**
     * Same lazy pattern as getSize: only COMPARE_UKENDT, with opdater true and an interface set,
     * triggers a background compare.
     */
    @Override
    public int getCompare(boolean opdater) {

        if (skalCompareOpdateres() && opdater && (fileToolOpdaterDataInterface != null))
        {
            fileToolOpdaterDataInterface.opdaterCompareIBaggrunden(this, 0);
        }

        return compare;

    }

    @Override
    public boolean skalCompareOpdateres() {

        return this.compare == COMPARE_UKENDT;

    }

    @Override
    public void setCompare(int compare) {

        setCompare(compare, true);

    }

    /**
     * Asks for the compare groups to be recomputed in the background. With no interface set
     * nothing happens.
     */
    private void notifyOmCompareReset() {
        if (fileToolOpdaterDataInterface != null) fileToolOpdaterDataInterface.opdaterCompareGrupperIBaggrunden();
    }

    /**
     * Acts only on a real change. Setting COMPARE_UKENDT also triggers notifyOmCompareReset, so
     * clearing one entry's group leads to a recompute of the groups. The undo step, the event and
     * the model flag follow in that order.
     */
    public void setCompare(int compare, boolean undo) {

        int oldCompare = this.compare;

        boolean changed = this.compare != compare;
        this.compare = compare;

        if (changed)
        {
            if (this.compare == COMPARE_UKENDT)
            {
                notifyOmCompareReset();
            }
            if (undo) UndoTrae.addToCurrentTraed(new UndoCompare(this, oldCompare, this.compare));
            fireActionListeners(EVENT_COMPARE_AENDRET);
            Model.setAendretTrue();
        }

    }

    /**
     * One background dimension job fills height, width and length together. Any one of them still
     * at -1 therefore makes all three count as outdated.
     */
    @Override
    public boolean skalDimensionOpdateres() {
        return this.hoejde == DIMENSION_UKENDT || this.bredde == DIMENSION_UKENDT || this.length == LENGTH_UKENDT;
    }

    /**
     * Builds one display value from height, width and length. "Nan" is returned when length is -2
     * and at least one of height or width is -2. If any value is still -1, a background job is
     * requested and "Ukendt" returned; this path calls fileToolOpdaterDataInterface without a null
     * check, so the interface must be set. Example: 100 x 200 with length -2 gives "100(h) x
     * 200(b) = 20000Pixels". Both dimensions at -2 with length 5000 give the formatted length
     * alone.
     */
    @Override
    public Object getDimension() {
        if ((hoejde != DIMENSION_UKENDT - 1 && bredde != DIMENSION_UKENDT - 1) || length != LENGTH_UKENDT - 1)
        {
            if (skalDimensionOpdateres())
            {
                fileToolOpdaterDataInterface.opdaterDimensionIBaggrunden(this, 0);
                return "Ukendt";
            }

            if (hoejde == DIMENSION_UKENDT - 1 && bredde == DIMENSION_UKENDT - 1) return new RightString(lengthToString(length));
            if (length == LENGTH_UKENDT - 1) return new RightString(hoejde + "(h) x " + bredde + "(b) = " + (hoejde * bredde) + "Pixels");
            return new RightString(hoejde + "(h) x " + bredde + "(b) x " + lengthToString(length));

        }

        return "Nan";
    }

    /**
     * Requests the shared dimension job while any of the three values is unknown. It returns the
     * current width, which is -1 until the job has run.
     */
    @Override
    public int getBredde() {
        if (skalDimensionOpdateres() && fileToolOpdaterDataInterface != null)
        {
            fileToolOpdaterDataInterface.opdaterDimensionIBaggrunden(this, 0);
        }

        return bredde;
    }

    @Override
    public void setBredde(int bredde) {
        setBredde(bredde, true);
    }

    /**
     * Unlike setSize, a width change does not touch compare. Equal values return at once;
     * otherwise the undo step, EVENT_BREDDE_AENDRET and the model flag follow.
     */
    public void setBredde(int bredde, boolean undo) {
        if (this.bredde == bredde) return;

        int oldBredde = this.bredde;
        this.bredde = bredde;

        if (undo) UndoTrae.addToCurrentTraed(new UndoBredde(this, oldBredde, bredde));
        fireActionListeners(EVENT_BREDDE_AENDRET);
        Model.setAendretTrue();
    }

    @Override
    public int getHoejde() {
        if (skalDimensionOpdateres() && fileToolOpdaterDataInterface != null)
        {
            fileToolOpdaterDataInterface.opdaterDimensionIBaggrunden(this, 0);
        }
        return hoejde;
    }

    @Override
    public void setHoejde(int hoejde) {
        setHoejde(hoejde, true);
    }

    /**
     * Same pattern as setBredde, for the height.
     */
    public void setHoejde(int hoejde, boolean undo) {
        if (this.hoejde == hoejde) return;

        int oldHoejde = this.hoejde;
        this.hoejde = hoejde;

        if (undo) UndoTrae.addToCurrentTraed(new UndoHoejde(this, oldHoejde, hoejde));
        fireActionListeners(EVENT_HOEJDE_AENDRET);
        Model.setAendretTrue();
    }

    /**
     * Returns -2 when either dimension is -2. It returns -1 while height, width or length is still
     * unknown, after requesting the dimension job, and that call needs
     * fileToolOpdaterDataInterface to be set. Example: height 100 and width 200, with everything
     * known, give 20000.
     */
    @Override
    public int getAntalPixels() {
        if (hoejde != DIMENSION_UKENDT - 1 && bredde != DIMENSION_UKENDT - 1)
        {
            // Både bredde og højde er fundet
            if (skalDimensionOpdateres())
            {
                fileToolOpdaterDataInterface.opdaterDimensionIBaggrunden(this, 0);
                return DIMENSION_UKENDT;
            }
            return hoejde * bredde;
        }
        else
        {
            return DIMENSION_UKENDT - 1;
        }
    }

    @Override
    public boolean skalAnimationOpdateres() {
        return this.animation == ANIMATION_UKENDT;
    }

    @Override
    public int getAnimation() {
        return getAnimation(true);
    }

    /**
     * With opdater set, requests both the animation job and the dimension job whenever either kind
     * of value is unknown, so reading animation also fills the dimensions. With no interface set
     * nothing is requested.
     */
    @Override
    public int getAnimation(boolean opdater) {
        if (opdater && (skalDimensionOpdateres() || skalAnimationOpdateres()) && fileToolOpdaterDataInterface != null)
        {
            fileToolOpdaterDataInterface.opdaterAnimationIBaggrunden(this, 0);
            fileToolOpdaterDataInterface.opdaterDimensionIBaggrunden(this, 0);
        }

        return animation;
    }

    @Override
    public void setAnimation(int animation) {
        setAnimation(animation, true);
    }

    /**
     * Equal values return at once; otherwise the undo step, EVENT_ANIMATION and the model flag
     * follow.
     */
    public void setAnimation(int animation, boolean undo) {
        if (this.animation == animation) return;

        int oldAnimation = this.animation;
        this.animation = animation;

        if (undo) UndoTrae.addToCurrentTraed(new UndoAnimation(this, oldAnimation, animation));
        fireActionListeners(EVENT_ANIMATION);
        Model.setAendretTrue();
    }

    /**
     * Same lazy pattern as getBredde; the length arrives with the dimension job.
     */
    @Override
    public long getLength() {
        if (skalDimensionOpdateres() && fileToolOpdaterDataInterface != null)
        {
            fileToolOpdaterDataInterface.opdaterDimensionIBaggrunden(this, 0);
        }

        return length;
    }

    @Override
    public void setLength(long length) {
        setLength(length, true);
    }

    /**
     * Equal values return at once. A change fires EVENT_ANIMATION, the same event setAnimation
     * uses.
     */
    public void setLength(long length, boolean undo) {
        if (this.length == length) return;

        long oldLength = this.length;
        this.length = length;

        if (undo) UndoTrae.addToCurrentTraed(new UndoLength(this, oldLength, length));
        fireActionListeners(EVENT_ANIMATION);
        Model.setAendretTrue();
    }

    @Override
    public ElementType getType() {

        return ElementType.TYPE_FIL;

    }

    /**
     * Requests a background scan only while the status is REF_STATUS_IKKE_BEREGNET and an
     * interface is set. The current status is returned immediately.
     */
    @Override
    public int getRefStatus() {

        if (skalReferecerOpdateres() && (fileToolOpdaterDataInterface != null))
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        return refStatus;

    }

    public void setRefStatus(int refStatus) {

        setRefStatus(refStatus, true);

    }

    /**
     * Some statuses mean no usable scan result: not computed, and codes 3 to 8. Setting one of
     * them empties the three link lists through their setters and replaces refFejl without undo.
     * When undo is on, those list steps and the status step are wrapped in one undo level, so a
     * single undo restores lists and status together. Codes 1, 2 and 9 keep the lists as they are.
     */
    public void setRefStatus(int refStatus, boolean undo) {

        if (this.refStatus == refStatus) return;

        boolean harUndoNiveau = false;
        int oldRefStatus = this.refStatus;
        this.refStatus = refStatus;

        if (this.refStatus == REF_STATUS_IKKE_BEREGNET || this.refStatus == REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE
                || this.refStatus == REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE || this.refStatus == REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE
                || this.refStatus == REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD || this.refStatus == REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN
                || this.refStatus == REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL)
        {

            if (undo)
            {
                UndoTrae.haevUndoNiveau("Set ref status");
                harUndoNiveau = true;
            }

            // Each list is cleared only when it has entries, so empty lists add no undo steps.
            if (externeLinks != null && externeLinks.size() > 0) setExterneLinks(new ArrayList<String>(), undo);
            if (interneLinks != null && interneLinks.size() > 0) setInterneLinks(new ArrayList<String>(), undo);
            if (inkluderedeBilleder != null && inkluderedeBilleder.size() > 0) setInkluderedeBilleder(new ArrayList<String>(), undo);
            // refFejl is replaced directly, without an undo step, when it is null or not empty.
            if (refFejl == null || refFejl.size() > 0) refFejl = new ArrayList<>();
        }

        if (undo)
        {
            // The status step is added before the undo level closes, so it belongs to the same
            // group as the list clears.
            UndoTrae.addToCurrentTraed(new UndoRefStatus(this, oldRefStatus, this.refStatus));
            if (harUndoNiveau) UndoTrae.saekUndoNiveau();
        }

        // The event and the model flag fire even when undo is off.
        fireActionListeners(EVENT_REF_STATUS_AENDRET);
        Model.setAendretTrue();

    }

    /**
     * Returns a read-only view of the list held now. A later scan replaces the list object, so a
     * view taken earlier keeps showing the old contents.
     */
    public List<String> getInterneLinks() {

        if (skalReferecerOpdateres() && (fileToolOpdaterDataInterface != null))
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        return Collections.unmodifiableList(interneLinks);

    }

    /**
     * The count passes through getAntalLinks. It is therefore -1 while not computed and -2 when
     * the status says the file is skipped.
     */
    @Override
    public int getAntalInterneLinks() {

        if (skalReferecerOpdateres() && (fileToolOpdaterDataInterface != null))
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        return getAntalLinks(interneLinks.size());

    }

    public void setInterneLinks(ArrayList<String> interneLinks) {

        setInterneLinks(interneLinks, true);

    }

    /**
     * Returns at once for the same list object or an equal list. The caller's list is stored
     * itself, not copied, so it must not be changed afterwards. The old list goes into the undo
     * step.
     */
    public void setInterneLinks(ArrayList<String> interneLinks, boolean undo) {

        if (this.interneLinks == interneLinks || this.interneLinks != null && this.interneLinks.equals(interneLinks)) return;

        ArrayList oldInterneLinks = this.interneLinks;
        this.interneLinks = interneLinks;

        if (undo) UndoTrae.addToCurrentTraed(new UndoInterneLinks(this, oldInterneLinks, this.interneLinks));
        fireActionListeners(EVENT_INTERNE_LINKS_BILLEDER_AENDRET);
        Model.setAendretTrue();

    }

    /**
     * Unlike getInterneLinks, this calls fileToolOpdaterDataInterface without a null check, so the
     * interface must be set while the status is not computed.
     */
    public List<String> getInkluderedeBilleder() {

        if (skalReferecerOpdateres())
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        return Collections.unmodifiableList(inkluderedeBilleder);

    }

    @Override
    public int getAntalInkludereBilleder() {

        // Same requirement as getInkluderedeBilleder. The count follows the rules of
        // getAntalInterneLinks.
        if (skalReferecerOpdateres())
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        return getAntalLinks(inkluderedeBilleder.size());

    }

    public void setInkluderedeBilleder(ArrayList<String> inkluderedeBilleder) {

        setInkluderedeBilleder(inkluderedeBilleder, true);

    }

    /**
     * Same rules as setInterneLinks: no-op for the same or an equal list, stores the caller's
     * list, and records the old one for undo.
     */
    public void setInkluderedeBilleder(ArrayList<String> inkluderedeBilleder, boolean undo) {

        if (this.inkluderedeBilleder == inkluderedeBilleder
                || this.inkluderedeBilleder != null && this.inkluderedeBilleder.equals(inkluderedeBilleder)) return;

        ArrayList oldInkluderedeBilleder = this.inkluderedeBilleder;
        this.inkluderedeBilleder = inkluderedeBilleder;

        if (undo) UndoTrae.addToCurrentTraed(new UndoInkluderedeBilleder(this, oldInkluderedeBilleder, this.inkluderedeBilleder));
        fireActionListeners(EVENT_INCLUDEREDE_BILLEDER_AENDRET);
        Model.setAendretTrue();

    }

    /**
     * Returns the committed list without requesting a scan, unlike the other list getters.
     */
    public List<String> getExterneLinks() {

        return Collections.unmodifiableList(externeLinks);

    }

    @Override
    public int getAntalExterneLinks() {

        // Needs the interface to be set when a scan is due. The count follows getAntalLinks.
        if (skalReferecerOpdateres())
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        return getAntalLinks(externeLinks.size());

    }

    public void setExterneLinks(ArrayList<String> externeLinks) {

        setExterneLinks(externeLinks, true);

    }

    /**
     * Same rules as setInterneLinks.
     */
    public void setExterneLinks(ArrayList<String> externeLinks, boolean undo) {

        if (this.externeLinks == externeLinks || this.externeLinks != null && this.externeLinks.equals(externeLinks)) return;

        ArrayList oldExterneLinks = this.externeLinks;
        this.externeLinks = externeLinks;

        if (undo) UndoTrae.addToCurrentTraed(new UndoExterneLinks(this, oldExterneLinks, this.externeLinks));
        fireActionListeners(EVENT_EXTERN_LINKS_AENDRET);
        Model.setAendretTrue();

    }

    @Override
    public int getAntalRefFejl() {

        // Needs the interface to be set when a scan is due. Returns -1 if no error list is held;
        // otherwise the size passes through getAntalLinks.
        if (skalReferecerOpdateres())
        {
            fileToolOpdaterDataInterface.opdaterRefereredeFilerIBaggrunden(this, 0);
        }

        if (refFejl == null) return -1;
        return getAntalLinks(refFejl.size());

    }

    /**
     * Read-only view of the error list held now. Collections.unmodifiableList throws
     * NullPointerException if that list is null.
     */
    public List<String> getRefFejlListe() {

        return Collections.unmodifiableList(refFejl);

    }

    /**
     * Stores the given list directly, with no undo step, no event and no model change flag.
     */
    public void setRefFejlListe(ArrayList<String> refFejl) {

        this.refFejl = refFejl;

    }

    /**
     * Overload for the scanner's StringBuilder tag text. A null builder becomes a null tag.
     */
    private void addRejlFejl(String fejl, String detalje, StringBuilder forTag, PositionData positionData) {

        addRejlFejl(fejl, detalje, forTag == null ? null : forTag.toString(), positionData);

    }

    /**
     * Builds an error line from the position, the message, an optional detail and an optional tag
     * text. Detail and tag are each cut to 200 characters plus "...". Example: position (3, 5,
     * 40), message "Base tag gentaget", detail "x" and tag "<base>" give: (3, 5, 40) Base tag
     * gentaget x for "<base>". The line goes into refFejlTemp, so this needs a running scan.
     */
    private void addRejlFejl(String fejl, String detalje, String forTag, PositionData positionData) {

        String position = "";

        if (positionData != null)
        {
            position += positionData.toString();
        }

        String besked = position + fejl;
        if (detalje != null)
        {
            if (detalje.length() > 200)
            {
                detalje = detalje.substring(0, 200) + "...";
            }
            besked += " " + detalje;
        }

        if (forTag != null)
        {
            if (forTag.length() > 200)
            {
                forTag = forTag.substring(0, 200) + "...";
            }
            besked += " for " + '"' + forTag + '"';
        }
        refFejlTemp.add(besked);
        Model.setAendretTrue();
    }

    /**
     * Turns a list size into the count shown for the current status. The size itself is used for
     * codes 1, 2 and 9, -1 when not computed, and -2 for the skip statuses 3 to 8. Any other
     * status throws.
     */
    private int getAntalLinks(int antal) {

        switch (refStatus)
        {
            case REF_STATUS_IKKE_BEREGNET:
            {
                return ANTAL_LINKS_UKENDT;
            }
            case REF_STATUS_ER_BEREGNET_OK:
            {
                return antal;
            }
            case REF_STATUS_ER_BEREGNET_FEJL:
            {
                return antal;
            }
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE:
            {
                return ANTAL_LINKS_UKENDT - 1;
            }
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE:
            {
                return ANTAL_LINKS_UKENDT - 1;
            }
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE:
            {
                return ANTAL_LINKS_UKENDT - 1;
            }
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD:
            {
                return ANTAL_LINKS_UKENDT - 1;
            }
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN:
            {
                return ANTAL_LINKS_UKENDT - 1;
            }
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL:
            {
                return ANTAL_LINKS_UKENDT - 1;
            }
            case REF_STATUS_XML_PODCAST:
            {
                return antal;
            }
            default:
            {
                throw new RuntimeException("Ukendt ref status" + refStatus);
            }
        }
    }

    /**
     * Runs the scan on this thread if it is due, then prints the included images, internal links
     * and external links to standard output. Headings are printed only for non-empty lists, and
     * reference errors are not printed.
     */
    public void printRef() {

        checkOmRefBeregnet();

        Iterator iterator = inkluderedeBilleder.iterator();

        if (iterator.hasNext()) System.out.println("    Includerede billeder");
        while (iterator.hasNext())
        {
            String linje = (String) iterator.next();
            System.out.println("        " + linje);
        }

        iterator = interneLinks.iterator();

        if (iterator.hasNext()) System.out.println("    Interne links");
        while (iterator.hasNext())
        {
            String linje = (String) iterator.next();
            System.out.println("        " + linje);
        }

        iterator = externeLinks.iterator();

        if (iterator.hasNext()) System.out.println("     Externe links");
        while (iterator.hasNext())
        {
            String linje = (String) iterator.next();
            System.out.println("        " + linje);
        }

    }

    @Override
    public boolean skalReferecerOpdateres() {

        return this.refStatus == REF_STATUS_IKKE_BEREGNET;

    }

    /**
     * Scans on the calling thread when the status is not computed, unlike the getters, which only
     * request a background update.
     */
    public void checkOmRefBeregnet() {

        if (skalReferecerOpdateres())
        {
            beregnReferedeFiler();
        }
    }

    /**
     * For a WebPage that has a redirect target, returns that target, so relative links and the
     * own-host check follow the redirect. Otherwise it returns getFraFilnavn.
     */
    public URL getFraFilnavnModified() {
        if (this instanceof WebPage)
        {
            URL redirected = ((WebPage) this).getRedirected();
            if (redirected != null) return redirected;
        }
        return getFraFilnavn();
    }

    /**
     * When checkForRefDiff is set, beregnReferedeFiler also runs FilOld on the same file and
     * compares the results. diffFundet holds whether the last comparison found a difference.
     */
    public boolean checkForRefDiff = false;
    public boolean diffFundet = false;

    /**
     * Categories used to tag entries whose results differ from FilOld. They are static, so the
     * lookup happens once for all entries. kategori5 must exist or the lookup throws; the other
     * three are not checked.
     */
    private static Kategori kategori5 = null;
    private static Kategori kategori6 = null;
    private static Kategori kategori7 = null;
    private static Kategori kategori8 = null;
    private static final long serialVersionUID = 4100507128940577423L;

    /**
     * Runs the local scan. When checkForRefDiff is set, it also runs a second scan with FilOld and
     * compares all four result lists as sets. A difference in links tags the entry with kategori5.
     * For error differences, the entry gets kategori7 if any differing error is in this scan's
     * list. Otherwise every difference comes only from FilOld, and it gets kategori6, plus
     * kategori8 when all of those start with "Invalid attribute name:".
     */
    public void beregnReferedeFiler() {

        beregnReferedeFilerLocal();

        if (checkForRefDiff)
        {

            diffFundet = false;

            if (kategori5 == null)
            {

                // Looked up once, by name, on the first comparison.
                kategori5 = KategoriTrae.getAlleKategorier().soegKategoriMedNavn("T   5", true);
                if (kategori5 == null) throw new RuntimeException("Internal error");
                kategori6 = KategoriTrae.getAlleKategorier().soegKategoriMedNavn("T   6", true);
                kategori7 = KategoriTrae.getAlleKategorier().soegKategoriMedNavn("T   7", true);
                kategori8 = KategoriTrae.getAlleKategorier().soegKategoriMedNavn("T   8", true);
            }

            // Uses the redirect target when there is one, like getFraFilnavnModified, so both
            // scanners resolve against the same URL.
            URL url = getFraFilnavn();

            if (this instanceof WebPage)
            {
                WebPage webPage = (WebPage) this;
                if (webPage.getRedirected() != null) url = webPage.getRedirected();
            }

            // FilOld scans the same file name against the same URL, so its lists can be compared
            // with this scan's lists set by set.
            FilOld filOld = new FilOld(this.getFilnavn(), url);

            filOld.beregnReferedeFiler();

            // Each printDiff result is a symmetric difference, so a non-empty set means the two
            // scanners disagree in either direction.
            Set<String> refFejlDiff = printDiff("Ref fejl: ", getRefFejlListe(), filOld.refFejl);
            boolean harFejl = refFejlDiff.size() > 0;
            boolean harInterne = printDiff("Interne: ", getInterneLinks(), filOld.interneLinks).size() > 0;
            boolean harInkluderede = printDiff("Inkluderede: ", getInkluderedeBilleder(), filOld.inkluderedeBilleder).size() > 0;
            boolean harEksterne = printDiff("Externe liks: ", getExterneLinks(), filOld.externeLinks).size() > 0;

            if (harFejl || harInterne || harInkluderede || harEksterne)
            {
                if (harInterne || harInkluderede || harEksterne)
                {
                    addKategori(kategori5);
                }

                if (harFejl)
                {
                    // Er et af fejlene en fejl der altid bliver fundet?

                    boolean allErKendt2 = true;
                    boolean erKendt2 = false;
                    // The loop stops at the first error found in the current list. The outcome
                    // does not depend on HashSet order, because allErKendt2 is used only when no
                    // such error exists and every element was seen.
                    for (String string : refFejlDiff)
                    {
                        if (getRefFejlListe().contains(string))
                        {
                            erKendt2 = true;
                            break;
                        }
                        if (!string.startsWith("Invalid attribute name:"))
                        {
                            allErKendt2 = false;
                        }
                    }

                    if (erKendt2)
                    {
                        addKategori(kategori7);
                    }
                    else
                    {
                        addKategori(kategori6);
                        if (allErKendt2)
                        {
                            addKategori(kategori8);
                        }
                    }
                }

                Util.printMessageWithSourceLine("Diff fundet for " + this);
                diffFundet = true;
            }
        }
    }

    /**
     * Returns the elements that are in exactly one of the two lists, as union minus intersection.
     * They are printed sorted, marked "new!" when in list1 (the current result) and "old!"
     * otherwise. Example: [a, b] and [b, c] give {a, c}, printed as "new!a" and "old!c".
     * Duplicates collapse because sets are used.
     */
    private Set<String> printDiff(String type, List<String> list1, ArrayList<String> list2) {

        Set<String> list1Og2 = new HashSet<>(list1);
        list1Og2.addAll(list2);

        Set<String> list1Og2Snif = new HashSet<>(list1);
        list1Og2Snif.retainAll(list2);

        Set<String> diff = new HashSet<>(list1Og2);
        diff.removeAll(list1Og2Snif);

        if (diff.size() > 0)
        {
            Util.printMessageWithSourceLine(type);
            List<String> list = Util.sortCollection(diff);

            for (String string : list)
            {
                System.out.println("      " + (list1.contains(string) ? "new!" : "old!") + string);
            }
        }
        return diff;
    }

    /**
     * Tracks where the scanner is: the line, counted from 1; the column, counted from 0; and the
     * character index where the current tag began. It is an inner class, so each instance belongs
     * to a Fil.
     */
    public class PositionData {

        private long tagStartPosition = 0;
        private long linje = 1;
        private long kolonne = 0;

        public PositionData() {
            // Nothing
        }

        public void startTag(long start) {

            this.tagStartPosition = start;

        }

        public void skiftLinje() {

            this.linje++;

        }

        public void nulstilKolonne() {

            this.kolonne = 0;

        }

        public void incPosition() {

            this.kolonne++;

        }

        @Override
        public String toString() {

            // Formats as "(line, column, tagStart) " with a trailing space, which addRejlFejl puts
            // in front of the message.
            return "(" + this.linje + ", " + this.kolonne + ", " + this.tagStartPosition + ") ";
        }

    }

    /**
     * Scans the file's markup and fills the link lists. Gates come first, each ending the scan
     * with a status: content type, existence, regular file, size, then a 50-character sniff that
     * must hold only whitelisted characters and the text "html". Podcast XML is handed to
     * beregnReferedeFilerFraPodcastXML. The rest walks the content character by character and
     * collects each tag's name and attributes. Finished tags go to the plugins and to the a, area,
     * img, frame and base handlers, and the results are committed under one undo level.
     */
    public void beregnReferedeFilerLocal() {

        // Declared outside the try so the catch block can attach the current tag text and position
        // to its error. Both stay null if the failure comes before scanning starts.
        StringBuilder fullTag = null;
        PositionData positionData = null;

        try {

            String contentType = getContentType();

            boolean erPodcast = false;
            String charset = null;
            // With no usable content type the type gates are skipped and no charset is set, so the
            // file is judged only by the checks that follow.
            if (contentType == null || contentType.equals(NAN_STRING) || contentType.equals(WebPage.CONTENT_TYPE_UKENT))
            {
                // Det er fint
            }
            else
            {
                // Only decides whether an unknown-type message is printed.
                boolean kendt = false;
                for (int j = 0; j < CONTENT_TYPER.length; j++)
                {
                    if (contentType.indexOf(CONTENT_TYPER[j]) != -1)
                    {
                        kendt = true;
                        break;
                    }
                }
                for (int j = 0; j < BEREGN_PODCAST_XML_FOR_CONTENT_TYPE.length; j++)
                {
                    if (contentType.indexOf(BEREGN_PODCAST_XML_FOR_CONTENT_TYPE[j]) != -1)
                    {
                        kendt = true;
                        erPodcast = true;
                        break;
                    }
                }

                if (!kendt)
                {
                    Util.printMessageWithSourceLine("Ukendt contentType: \"" + contentType + "\" (\"" + this + "\")");
                }

                // A name ending in ".xml" is treated as podcast XML whatever its content type.
                if (getFilnavn().endsWith(".xml"))
                {
                    erPodcast = true;
                }

                // Example: "image/png" is neither podcast nor HTML, so the status becomes code 3,
                // which also clears the committed link lists.
                if (!erPodcast && contentType.indexOf(BEREGN_KUN_REF_FOR_CONTENT_TYPE) == -1)
                {
                    setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE);
                    return;
                }

                // Podcast files are read without a charset. For HTML, everything after "charset="
                // is used.
                if (!erPodcast)
                {
                    // Udred charset
                    int pos = contentType.indexOf(CONTENT_TYPE_CHARSET);
                    if (pos != -1)
                    {
                        charset = contentType.substring(pos + CONTENT_TYPE_CHARSET.length());
                    }
                }
            }

            File file = new File(this.getFilnavn());

            // The order of these checks decides the status. A missing path gives code 4, a
            // directory or other non-file gives 8, and a size outside MIN_FIL_LAENGDE to
            // MAX_FIL_LAENGDE gives 5.
            if (!file.exists())
            {
                setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE);
                return;
            }

            if (!file.isFile())
            {
                setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL);
                return;
            }

            long length = file.length();

            if (length > MAX_FIL_LAENGDE)
            {
                setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE);
                return;
            }

            if (length < MIN_FIL_LAENGDE)
            {
                setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE);
                return;
            }

            String forsteIndhold = null;
            // An XML declaration at the start marks the file as podcast XML, unless the sniffed
            // text also holds an XHTML doctype.
            if (!erPodcast) // Tjek om det er en podcast
            {
                // Kun starten af filen læses for at afgøre om den er XML
                forsteIndhold = FileUtil.readFile(file.toString(), charset, MIN_FIL_LAENGDE);
                if (forsteIndhold.startsWith("<?xml ") && forsteIndhold.contains("<!DOCTYPE html PUBLIC") == false)
                {
                    erPodcast = true;
                }
            }

            // All four working lists must exist before any reference is resolved. addRefLokal
            // checks for duplicates in all three link lists through erRefereret in temporary mode,
            // and addRejlFejl writes to refFejlTemp.
            refFejlTemp = new ArrayList<>();
            interneLinksTemp = new ArrayList<>();
            inkluderedeBillederTemp = new ArrayList<>();
            externeLinksTemp = new ArrayList<>();

            if (erPodcast)
            {
                // The podcast parser returns false only when the file has no source URL. In that
                // case the file goes on through the markup checks.
                if (beregnReferedeFilerFraPodcastXML())
                {
                    return;
                }
            }

            // Reads the sniff now when it was skipped because the content type had already marked
            // a podcast.
            if (forsteIndhold == null)
            {
                forsteIndhold = FileUtil.readFile(file.toString(), charset, MIN_FIL_LAENGDE);
            }

            /// Fjerner BOM hvis den findes
            if (forsteIndhold.startsWith("\uFEFF"))
            {
                // Only the sniffed start loses the byte order mark. The full read keeps it, and
                // state 0 ignores it because it lies outside any tag.
                forsteIndhold = forsteIndhold.substring(1);
            }

            // Any character outside the whitelist among the first 50 stops the scan with code 7,
            // for example '{' or a letter outside a to z. Example: "<!DOCTYPE html>" passes.
            if (!StringUtil.doesStringMatchRegExp(forsteIndhold, "[a-zA-Z0-9<>() :=\"'\\-!/.,_\n\r\t|]*"))
            {
                setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN);
                return;
            }

            // The sniffed start must also contain "html" in any letter case; otherwise the status
            // is code 7 as well.
            if (forsteIndhold.toLowerCase().contains("html") == false)
            {
                setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN);
                return;
            }

            // Reads the whole file with the charset found above; the sniffed text is no longer
            // used.
            String fuldIndhold = FileUtil.readFile(file.toString(), charset);

            // Scanner states: 0 text outside tags, 1 tag name, 2 between attributes, 3 attribute
            // name, 4 after '=', 5 unquoted value, 6 single-quoted value, 7 double-quoted value, 8
            // comment, 9 inside style, 10 inside script, 11 XML declaration, 49 attribute
            // finished, 50 tag finished.
            int state = 0;

            StringBuilder tagNavn = new StringBuilder();
            StringBuilder attribut = new StringBuilder();
            StringBuilder attributValue = new StringBuilder();
            fullTag = new StringBuilder();

            positionData = new PositionData();

            // Keys are lower-cased attribute names. Insertion order is kept, so the map's text in
            // error messages follows the source order.
            Map<String, String> attributeMap = new LinkedHashMap<>();

            // Base tag
            String baseProtocol = "";
            String baseHost = "";
            String basePath = "";
            boolean baseTimes = false;

            if (getFraFilnavnModified() != null)
            {
                baseProtocol = getFraFilnavnModified().getProtocol();
                baseHost = getFraFilnavnModified().getHost();
                int port = getFraFilnavnModified().getPort();
                if (port != 80 && port != 443 && port != -1) baseHost = baseHost + ":" + port;

                basePath = getFraFilnavnModified().getPath();
                int p = basePath.lastIndexOf('/');
                if (p != -1)
                {
                    basePath = basePath.substring(0, p + 1);
                }
            }

            // Set when a character in a tag name or attribute name breaks the naming rules; the
            // name is reported once it is complete.
            boolean tagNavnErUgyldig = false;
            boolean attributErUgyldig = false;

            for (int tegnIndex = 0; tegnIndex < fuldIndhold.length(); tegnIndex++) {

                // Counting happens before any skip, so the first character is column 1 and skipped
                // characters still count.
                positionData.incPosition();

                char indkommendeTegn = fuldIndhold.charAt(tegnIndex);

                // Tegn 1 til 3 springes over
                if (indkommendeTegn < 1 || indkommendeTegn > 3)
                {
                    // Characters with codes 1 to 3 are dropped entirely. Others go into fullTag
                    // while inside a tag, before newlines and tabs are turned into spaces below,
                    // so the tag text keeps its original whitespace. The opening '<' is added by
                    // state 0 itself.
                    if (state != 0)
                    {
                        fullTag.append(indkommendeTegn);
                    }
                }
                else
                {
                    continue;
                }

                // Er end-of-line RETURN der kommer så end-of-line NEWLINE
                if (indkommendeTegn == '\n')
                {
                    // A line feed right after a carriage return does not count a second line, so
                    // CR LF and a lone LF each advance one line, and a lone CR advances one too.
                    // Every line break becomes a space for the state machine.
                    if (tegnIndex == 0 || fuldIndhold.charAt(tegnIndex - 1) != '\r')
                    {
                        positionData.skiftLinje();
                    }

                    positionData.nulstilKolonne();

                    indkommendeTegn = ' ';
                }

                // Er end-of-line NEWLINE der kommer så end-of-line RETURN
                if (indkommendeTegn == '\r')
                {
                    positionData.skiftLinje();
                    positionData.nulstilKolonne();
                    indkommendeTegn = ' ';
                }

                if (indkommendeTegn == '\t')
                {
                    // Tabs become spaces too, so the states below only need to handle ' '.
                    indkommendeTegn = ' ';
                }

                switch (state) {
                case 0:
                    // A '<' starts a tag and remembers its index. Everything else outside tags is
                    // ignored.
                    if (indkommendeTegn == '<')
                    {
                        state = 1;
                        tagNavnErUgyldig = false;

                        fullTag.append(indkommendeTegn);

                        positionData.startTag(tegnIndex);

                    }
                    break;
                case 1:
                    // The name ends at whitespace or at '>'. An invalid name is reported at the
                    // whitespace, except for "![CDATA[". A name ended directly by '>' is checked
                    // by the pattern in state 50 instead.
                    if (indkommendeTegn == ' ' || indkommendeTegn == '\n' || indkommendeTegn == '\r')
                    {
                        if (tagNavnErUgyldig && !tagNavn.toString().equals("![CDATA["))
                        {
                            addRejlFejl("Invalid tag name: ", '"' + tagNavn.toString() + '"', fullTag, positionData);
                        }

                        state = 2;
                    }
                    else if (indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    else
                    {
                        tagNavn.append(indkommendeTegn);

                        // Naming rule: the first character may be a letter, '!' or '/', and later
                        // ones a letter, digit, ':' or '-'. Example: "h1" and "/my-tag" pass,
                        // while "a_b" is flagged at '_'.
                        if (!Character.isLetter(indkommendeTegn) && (tagNavn.length() != 1 || (indkommendeTegn != '!' && indkommendeTegn != '/')) //
                            && (tagNavn.length() == 1 || (!Character.isDigit(indkommendeTegn) && indkommendeTegn != ':' && indkommendeTegn != '-')))
                        {
                            tagNavnErUgyldig = true;
                        }

                        // Once the name reads "!--", the rest is a comment, which state 8 skips up
                        // to "-->".
                        if (tagNavn.length() == 3 && tagNavn.toString().equals("!--"))
                        {
                            state = 8;
                        }

                        // A name starting with '?' is an XML declaration, which state 11 skips up
                        // to "?>".
                        if (tagNavn.toString().equals("?"))
                        {
                            state = 11;
                        }
                    }
                    break;
                case 2:
                    // Spaces between attributes are skipped. Any other character starts an
                    // attribute name and falls through to state 3, so that character is read as
                    // the first of the name. The continue also skips the attribute saving and the
                    // error cap below.
                    if (indkommendeTegn == ' ')
                    {
                        continue;
                    }
                    else if (indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    else
                    {
                        state = 3;
                        attributErUgyldig = false;
                        // IKKE CONTINUE
                    }
                case 3:
                    // '=' moves to value reading; the continue keeps the '=' out of the name.
                    if (indkommendeTegn == '=')
                    {
                        state = 4;
                        continue;
                    }
                    if (indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    else if (indkommendeTegn == ' ')
                    {
                        // Bytte til state 49 medmindre næste tegn er '='
                        if (tegnIndex + 1 < fuldIndhold.length())
                        {
                            // A space ends the name unless '=' follows at once, so "name =value"
                            // still gets its value while "checked disabled" gives two attributes
                            // without values. At the very end of the content the state stays 3.
                            char nextChar = fuldIndhold.charAt(tegnIndex + 1);
                            if (nextChar == '=')
                            {
                                continue;
                            }
                            state = 49;
                        }
                    }
                    else if (attribut.length() == 0 && indkommendeTegn == '/')
                    {

                    }
                    else
                    {
                        // A '/' at the start of a name is skipped, so the slash in "<br />" adds
                        // no attribute. Names may hold letters, ':', '-' and '_'. Anything else,
                        // digits included, marks the name invalid but is still kept.
                        if (!Character.isLetter(indkommendeTegn) && indkommendeTegn != ':' && indkommendeTegn != '-' && indkommendeTegn != '_')
                        {
                            attributErUgyldig = true;
                        }

                        attribut.append(indkommendeTegn);
                    }
                    break;
                case 4:
                    // A quote chooses one of the quoted-value states, and spaces after '=' are
                    // skipped. Any other character starts an unquoted value and falls through to
                    // state 5 so it is kept.
                    if (indkommendeTegn == '\'')
                    {
                        // Ved href='' springes det første citationstegn over, medmindre der følger '/'
                        if (attribut.toString().equals("href") //
                            && fuldIndhold.charAt(tegnIndex + 1) == '\'' && fuldIndhold.charAt(tegnIndex + 2) != '/')
                        {
                            continue;
                        }
                        state = 6;
                        continue;
                    }
                    else if (indkommendeTegn == '"')
                    {
                        // Ved href="" springes det første citationstegn over, medmindre der følger '/', '>' eller mellemrum
                        if (attribut.toString().equals("href") //
                            && fuldIndhold.charAt(tegnIndex + 1) == '"' && fuldIndhold.charAt(tegnIndex + 2) != '/' //
                            && fuldIndhold.charAt(tegnIndex + 2) != '>' && fuldIndhold.charAt(tegnIndex + 2) != ' ')
                        {
                            // Example: in href=""a.html" the first quote is skipped, the second
                            // opens the value and "a.html" is read. href="" followed by a space or
                            // '>' stays an empty value.
                            continue;
                        }
                        state = 7;
                        continue;
                    }
                    else if (indkommendeTegn == ' ')
                    {
                        continue;
                    }
                    else
                    {
                        state = 5;
                        // ** OBS IKKE CONTINUE
                    }
                case 5:
                    // An unquoted value ends at a space, which starts the next attribute, or at
                    // '>', which ends the tag.
                    if (indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    else if (indkommendeTegn == ' ')
                    {
                        state = 49;
                    }
                    else
                    {
                        attributValue.append(indkommendeTegn);
                    }

                    break;
                case 6:
                    // A single-quoted value runs to the next single quote; '>' and double quotes
                    // inside it are kept.
                    if (indkommendeTegn == '\'')
                    {
                        state = 49;
                    }
                    else
                    {
                        attributValue.append(indkommendeTegn);
                    }

                    break;
                case 7:
                    if (indkommendeTegn == '"')
                    {
                        state = 49;
                    }
                    else if (indkommendeTegn == ' ')
                    {
                        // The check looks at the original character: a space made from a line
                        // break or tab is dropped, while a real space is kept. Example: a, a line
                        // break, a space and b inside double quotes give "a b".
                        if (fuldIndhold.charAt(tegnIndex) != ' ')
                        {
                            // Linjeskift og tabulatorer i værdien medtages ikke
                            break;
                        }
                        attributValue.append(indkommendeTegn);
                    }
                    else
                    {
                        attributValue.append(indkommendeTegn);
                    }

                    break;

                case 8:
                    // Looks back two characters in the content, so the comment ends only at "-->".
                    if (fuldIndhold.charAt(tegnIndex - 2) == '-' && fuldIndhold.charAt(tegnIndex - 1) == '-' && indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    break;
                // Style content is skipped until "</style>" in any letter case, found by looking
                // back seven characters from the '>'.
                case 9:
                    // Style tag skal ignoreres
                    if (fuldIndhold.charAt(tegnIndex - 7) == '<' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 6)) == '/'
                        && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 5)) == 's' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 4)) == 't'
                        && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 3)) == 'y' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 2)) == 'l'
                        && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 1)) == 'e' && indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    break;
                // Script content is skipped the same way until "</script>", looking back eight
                // characters.
                case 10:
                    // Script tag skal ignoreres
                    if (fuldIndhold.charAt(tegnIndex - 8) == '<' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 7)) == '/'
                        && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 6)) == 's' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 5)) == 'c'
                        && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 4)) == 'r' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 3)) == 'i'
                        && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 2)) == 'p' && Character.toLowerCase(fuldIndhold.charAt(tegnIndex - 1)) == 't'
                        && indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    break;
                // The declaration ends at the first "?>".
                case 11:
                    // Xml header
                    if (fuldIndhold.charAt(tegnIndex - 1) == '?' && indkommendeTegn == '>')
                    {
                        state = 50;
                    }
                    break;
                default:
                    break;
                }

                // Gem attributten når den er afsluttet

                if (state == 49 || (state == 50 && attribut.length() > 0))
                {
                    // An attribute is saved when it ends on its own (state 49) or when the tag
                    // ends while a name is pending. Invalid names are reported, except inside a
                    // DOCTYPE and for a lone "/".
                    if (attributErUgyldig && !tagNavn.toString().equalsIgnoreCase("!DOCTYPE") && !attribut.toString().equals("/"))
                    {
                        addRejlFejl("Invalid attribute name:", '"' + attribut.toString() + '"', fullTag, positionData);
                    }

                    String attribut2 = attribut.toString().toLowerCase();

                    // Names are compared lower-cased, so HREF and href collide. The duplicate is
                    // reported and the later value replaces the earlier one in the map. Example:
                    // <a HREF=x href=y> yields one error and href=y.
                    if (attributeMap.containsKey(attribut2) && !tagNavn.toString().equalsIgnoreCase("!DOCTYPE"))
                    {
                        addRejlFejl("Duplicate attribute name:", '"' + attribut.toString() + '"', fullTag, positionData);
                    }

                    // Values are stored XML-decoded, so an encoded "&amp;" in an href is stored as
                    // "&".
                    attributeMap.put(attribut2, XmlUtil.decodeXmlString(attributValue.toString()));

                    // Fresh builders for the next attribute; the tag name and the map stay until
                    // the tag ends.
                    attribut = new StringBuilder();
                    attributValue = new StringBuilder();

                    if (state == 49)
                    {
                        // After a finished attribute the scanner waits for the next one.
                        state = 2;
                    }

                }

                if (state == 50)
                {
                    String tagNavnStr = tagNavn.toString();

                    // Comments, conditional-comment markers and DOCTYPE are accepted as they are.
                    // Any other name must be letters, digits, ':' and '-', with at most one slash
                    // at each end. Otherwise the whole scan stops with code 7, without committing
                    // the partial working lists.
                    if ("!--".equals(tagNavnStr) || "![if".equals(tagNavnStr) || "![endif]".equals(tagNavnStr) || "!DOCTYPE".equals(tagNavnStr.toUpperCase()))
                    {
                        // OK
                    }
                    else if (!StringUtil.doesStringMatchRegExp(tagNavnStr, "/{0,1}[a-zA-Z0-9:\\-]*/{0,1}"))
                    {
                        setRefStatus(REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN);
                        return;
                    }

                    // Plugins see every finished tag before the built-in handlers run. They get
                    // the base host and path, but not the base protocol.
                    PluginList.hent().haandterBeregnReferedeFilerTagDone(this, tagNavnStr, attributeMap, baseHost, basePath, fullTag.toString(), positionData);

                    // a and area links go through the same handler; img sources become included
                    // images and frame sources become links.
                    if (tagNavnStr.equalsIgnoreCase("a"))
                    {
                        beregnRefForATag(attributeMap, baseProtocol, baseHost, basePath, fullTag.toString(), positionData);
                    }

                    if (tagNavnStr.equalsIgnoreCase("area"))
                    {
                        beregnRefForATag(attributeMap, baseProtocol, baseHost, basePath, fullTag.toString(), positionData);
                    }

                    if (tagNavnStr.equalsIgnoreCase("img"))
                    {
                        beregnRefForImgTag(attributeMap, baseProtocol, baseHost, basePath, fullTag.toString(), positionData);
                    }

                    if (tagNavnStr.equalsIgnoreCase("frame"))
                    {
                        beregnRefForFrameTag(attributeMap, baseProtocol, baseHost, basePath, fullTag.toString(), positionData);
                    }

                    if (tagNavnStr.equalsIgnoreCase("base"))
                    {

                        // The old base is kept so a repeated base tag can report what it changed.
                        // A new base applies only to the tags after it.
                        String tmpProtocol = baseProtocol;
                        String tmpHost = baseHost;
                        String tmpPath = basePath;

                        String url = beregnRefForBaseTag(attributeMap, fullTag.toString(), positionData);

                        if (url != null)
                        {

                            if (url.startsWith("http://"))
                            {
                                baseProtocol = "http";
                                url = url.substring("http://".length());
                            }

                            if (url.startsWith("https://"))
                            {
                                baseProtocol = "https";
                                url = url.substring("https://".length());
                            }

                            int pos = url.indexOf("/");

                            if (pos == -1)
                            {
                                baseHost = url;
                                basePath = "/";
                            }
                            else
                            {
                                baseHost = url.substring(0, pos);
                                // Double backslashes become one and double slashes become one
                                // before the path is cut.
                                basePath = StringUtil.replace(StringUtil.replace(url.substring(pos), "\\\\", "\\"), "//", "/");

                                int p = basePath.lastIndexOf('/');
                                if (p != -1)
                                {
                                    basePath = basePath.substring(0, p + 1);
                                }
                            }
                        }

                        // Every base tag after the first is reported, with a separate entry for
                        // each of protocol, host and path that changed.
                        if (baseTimes)
                        {
                            addRejlFejl("Base tag gentaget", '"' + attributeMap.toString() + '"', fullTag, positionData);

                            if (!tmpProtocol.equals(baseProtocol)) addRejlFejl("Base tag protocol ændret", "Fra " + '"' + tmpProtocol + '"' + " til " + '"'
                                + baseProtocol + '"', fullTag, positionData);
                            if (!tmpHost.equals(baseHost)) addRejlFejl("Base tag host ændret", "Fra " + '"' + tmpHost + '"' + " til " + '"' + baseHost + '"',
                                fullTag, positionData);
                            if (!tmpPath.equals(basePath)) addRejlFejl("Base tag path ændret", "Fra " + '"' + tmpPath + '"' + " til " + '"' + basePath + '"',
                                fullTag, positionData);
                        }

                        baseTimes = true;
                    }

                    // After a style or script start tag the scanner skips to the matching end tag.
                    // The closing name "/style" or "/script" does not match these checks, so the
                    // scanner returns to state 0.
                    state = 0;

                    if (tagNavnStr.equalsIgnoreCase("style")) state = 9;

                    if (tagNavnStr.equalsIgnoreCase("script")) state = 10;

                    // The tag's builders and map are cleared only here, when a tag has ended.
                    tagNavn = new StringBuilder();
                    fullTag = new StringBuilder();

                    attributeMap.clear();
                }

                // Højst 500 fejl

                if (refFejlTemp.size() > 500)
                {
                    // Once the list holds more than 500 entries, one marker is added and scanning
                    // stops. The partial results are still committed below.
                    refFejlTemp.add("Der er for mange fejl");
                    break;
                }
            }

            // Fil er ikke færdig, der mangler måske en > tegn eller noget i den stil

            if (state != 0)
            {
                // A file that ends inside a tag, comment, style or script is reported with the
                // state number, for example 1 for an unfinished tag name.
                addRejlFejl("Fil ikke afstuttet korrekt", '"' + "" + state + '"', fullTag, positionData);
            }

            // Opens one undo level, so the three list changes and the status change undo together.
            // refFejl is assigned directly and has no undo step. The status is code 1 with no
            // errors and 2 otherwise. It is set after the lists, and since codes 1 and 2 do not
            // clear lists, setRefStatus keeps them.
            UndoTrae.haevUndoNiveau("Ref beregnet");

            setInkluderedeBilleder(inkluderedeBillederTemp);
            setInterneLinks(interneLinksTemp);
            setExterneLinks(externeLinksTemp);
            refFejl = refFejlTemp;

            if (refFejl.size() == 0)
            {
                setRefStatus(REF_STATUS_ER_BEREGNET_OK);
            }
            else
            {
                setRefStatus(REF_STATUS_ER_BEREGNET_FEJL);
            }

            // The working lists go back to null once their contents are committed.
            inkluderedeBillederTemp = null;
            interneLinksTemp = null;
            externeLinksTemp = null;
            refFejlTemp = null;

            UndoTrae.saekUndoNiveau();

            // EVENT_REF_AENDRET fires after the undo level is closed, in addition to the events of
            // each setter.
            fireActionListeners(EVENT_REF_AENDRET);

        }
        catch (Exception e) {

            // Any failure, such as an unreadable file, becomes one error entry with the message
            // and stack trace, added to the errors collected so far. The link lists are not
            // committed. Setting code 2 keeps the previously committed links, since that status
            // does not clear them.
            System.out.println("Filnavn: " + this.getFilnavn());
            System.out.println("Besked:" + e.getMessage());
            System.out.println("Stack");
            e.printStackTrace();
            if (refFejlTemp == null) refFejlTemp = new ArrayList<>();
            addRejlFejl("Fejl:", '"' + e.getMessage() + '"' + " " + ExceptionUtil.exceptionStackToString(e), fullTag, positionData);
            refFejl = refFejlTemp;
            refFejlTemp = null;
            setRefStatus(REF_STATUS_ER_BEREGNET_FEJL);
        }

    }

    /**
     * Takes the target of a window.open call out of a script attribute. A fixed set of known
     * script prefixes is ignored, and any other script without "window.open('" is reported.
     * Example: "window.open('pop.html','w')" adds "pop.html" as a link, while "window.open('')"
     * adds nothing.
     */
    private void beregnRefForJavaScript(String attributeValue, String baseProtocol_, String baseHost_, String basePath_, String fullTag, PositionData positionData) {

        if (attributeValue.startsWith("this.style.behavior='url(#default#homepage)'")) return;

        if (attributeValue.startsWith("us_out('")) return;

        if (attributeValue.startsWith("out('")) return;

        if (attributeValue.startsWith("return true;javascript:urchintracker ('")) return;

        if (attributeValue.startsWith("javascript:urchintracker ('")) return;

        if (attributeValue.startsWith("javascript:expandcollapse")) return;

        if (attributeValue.startsWith("javascript:openAdvanced('false')")) return;

        if (attributeValue.startsWith("exit=false")) return;

        if (attributeValue.startsWith("exit=0")) return;

        String head = "window.open('";

        int pos = attributeValue.indexOf(head);
        if (pos == -1)
        {
            addRejlFejl("Ukendt JavaScript attributeValue:", '"' + attributeValue + '"', fullTag, positionData);
            return;
        }

        String link = attributeValue.substring(pos + head.length());

        pos = link.indexOf("'");

        if (pos != -1)
        {
            link = link.substring(0, pos);
        }

        if (link.length() == 0) return;

        addRefLokal(link, interneLinksTemp, externeLinksTemp, baseProtocol_, baseHost_, basePath_, fullTag, positionData);

    }

    /**
     * Handles a and area tags. A tag with no name, no non-empty href and no onclick is reported,
     * for example a bare <a>. An onclick script is examined first. Then an href is resolved,
     * unless it starts with "javascript:" in any letter case. Exceptions are caught and recorded
     * here, so one bad link does not end the scan.
     */
    private void beregnRefForATag(Map<String, String> attributtMap, String baseProtocol, String baseHost, String basePath, String fullTag, PositionData positionData) {

        try {

            boolean hasName = attributtMap.containsKey("name");

            String href = attributtMap.get("href");

            String onclick = attributtMap.get("onclick");

            if (hasName == false && (href == null || href.length() == 0) && onclick == null)
            {
                if (udskrivFejl)
                {
                    Util.printMessageWithSourceLine("Filnavn: " + this.getFilnavn());
                    System.out.println("UKENDT attributeMap");
                    System.out.println("attributeMap: " + attributtMap);
                    System.out.println("fullTag: " + fullTag);
                    System.out.println();
                }

                addRejlFejl("Ukendt A attributeMap:", '"' + attributtMap.toString() + '"', fullTag, positionData);
                return;
            }

            if (onclick != null)
            {
                beregnRefForJavaScript(onclick, baseProtocol, baseHost, basePath, fullTag, positionData);
            }

            if (href == null)
            {
                return;
            }

            if (href.toLowerCase().startsWith(SKIB_PROTOCOL + ":"))
            {
                return;
            }

            // Tilføjer refferencen til ref listen
            addRefLokal(href, interneLinksTemp, externeLinksTemp, baseProtocol, baseHost, basePath, fullTag, positionData);

        }
        catch (Exception e) {

            System.out.println();
            System.out.println("Filnavn: " + this.getFilnavn());
            System.out.println("Besked:" + e.getMessage());
            System.out.println("Stack");
            e.printStackTrace();
            System.out.println("attributeMap: " + attributtMap);
            System.out.println();
            addRejlFejl("Fejl:", '"' + e.getMessage() + '"' + " " + '"' + attributtMap + '"' + " " + ExceptionUtil.exceptionStackToString(e), fullTag,
                positionData);

        }
    }

    /**
     * Missing and empty src values are reported separately. The images list is passed as both the
     * internal and the external target, so images from any host end up in that one list.
     */
    private void beregnRefForImgTag(Map<String, String> attributeMap1, String baseProtocol, String baseHost, String basePath, String fullTag, PositionData positionData) {

        String src = attributeMap1.get("src");

        if (src == null)
        {

            if (udskrivFejl)
            {
                Util.printMessageWithSourceLine();
                System.out.println("Filnavn: " + this.getFilnavn());
                System.out.println("UKENDT TAGPARAM (IMG)");
                System.out.println("attributeMap: " + attributeMap1);
                System.out.println("fullTag: " + fullTag);
                System.out.println();
            }

            addRejlFejl("SRC attribute findes ikke i(img):", '"' + attributeMap1.toString() + '"', fullTag, positionData);
            return;
        }

        if (src.equals(""))
        {
            if (udskrivFejl)
            {
                Util.printMessageWithSourceLine("Filnavn: " + this.getFilnavn());
                System.out.println("SRC er blank");
                System.out.println("attributeMap: " + attributeMap1);
                System.out.println("fullTag: " + fullTag);
                System.out.println();
            }

            addRejlFejl("SRC er blank(img):", '"' + attributeMap1.toString() + '"', fullTag, positionData);
            return;
        }
        addRefLokal(src, inkluderedeBillederTemp, inkluderedeBillederTemp, baseProtocol, baseHost, basePath, fullTag, positionData);
    }

    /**
     * Same checks as for img, but the source counts as a link. It also sets frameTag directly,
     * without undo or event, and the scan never sets it back to false.
     */
    private void beregnRefForFrameTag(Map<String, String> attributeMap1, String baseProtocol, String baseHost, String basePath, String fullTag, PositionData positionData) {

        String src = attributeMap1.get("src");

        if (src == null)
        {
            if (udskrivFejl)
            {
                Util.printMessageWithSourceLine();
                System.out.println("Filnavn: " + this.getFilnavn());
                System.out.println("UKENDT TAGPARAM (FRAME)");
                System.out.println("attributeMap: " + attributeMap1);
                System.out.println("fullTag: " + fullTag);
                System.out.println();
            }

            addRejlFejl("SRC attribute findes ikke i (frame):", '"' + attributeMap1.toString() + '"', fullTag, positionData);
            return;
        }

        if (src.equals(""))
        {
            if (udskrivFejl)
            {
                Util.printMessageWithSourceLine();
                System.out.println("Filnavn: " + this.getFilnavn());
                System.out.println("SRC er blank");
                System.out.println("attributeValue: " + attributeMap1);
                System.out.println("fullTag: " + fullTag);
                System.out.println();
            }

            addRejlFejl("SRC er blank (frame):", '"' + attributeMap1.toString() + '"', fullTag, positionData);
            return;
        }

        addRefLokal(src, interneLinksTemp, externeLinksTemp, baseProtocol, baseHost, basePath, fullTag, positionData);

        frameTag = true;

    }

    /**
     * Returns the href for the caller to parse, and a null return means the base does not change.
     * A base tag with only a target is accepted; one with neither href nor target is reported.
     */
    private String beregnRefForBaseTag(Map<String, String> attributeMap1, String fullTag, PositionData positionData) {

        String href = attributeMap1.get("href");

        if (href == null)
        {
            String target = attributeMap1.get("target");

            if (target != null)
            {
                // Base tag med kun target er i orden
                return null;
            }

            addRejlFejl("href er blank (base):", '"' + attributeMap1.toString() + '"', fullTag, positionData);
            return null;
        }

        return href;

    }

    /**
     * Resolves one reference against the current base and adds it to the internal or external
     * list. Returns the resolved text, or null when the reference is ignored or rejected; a
     * rejection adds an error. Steps: skip empty, fragment-only and inline-image refs; trim;
     * resolve "./"; normalize with decodeUrl; find the protocol; add host and path prefixes; drop
     * a trailing fragment; parse with java.net.URL; resolve "../"; skip duplicates; classify by
     * host.
     */
    private String addRefLokal(String ref, ArrayList<String> interneRef, ArrayList<String> eksterneRef, String baseProtocol, String baseHost, String basePath,
        String fullTag, PositionData positionData) {

        String originalRef = ref; // ref forbliver nu uændret

        String s5 = ref.toString();

        // Empty refs, same-page fragments such as "#top" and inline data:image refs are ignored
        // without an error.
        if (s5.length() == 0)
        {
            return null;
        }

        if (s5.startsWith("#"))
        {
            return null;
        }
        
        if (s5.startsWith("data:image"))
        {
            return null;
        }

        // A "/./" segment anywhere in the original is reported and the ref dropped.
        if (s5.indexOf("/./") != -1)
        {
            addRejlFejl("Ref indeholder /./", '"' + originalRef + '"', fullTag, positionData);
            return null;
        }

        // Strips at most one leading CR, then one LF, then one space, in that order, so a CR, an
        // LF and a space in front of "x" all go.
        if (s5.charAt(0) == '\r') s5 = s5.substring(1);
        if (s5.charAt(0) == '\n') s5 = s5.substring(1);
        if (s5.charAt(0) == ' ') s5 = s5.substring(1);

        // ".//" is removed before the "./" check below.
        if (s5.startsWith(".//"))
        {
            s5 = s5.substring(".//".length());
        }

        // Relativ til basePath
        if (s5.startsWith("./"))
        {
            // "./" udelades
            String restPath = s5.substring(2);

            // getType here returns TYPE_FIL, so "./" refs are rejected unless a subclass returns
            // another type. Otherwise "./b.html" with basePath "/a/" becomes "/a/b.html".
            if (getType() == ElementType.TYPE_FIL)
            {
                addRejlFejl("Ref starter med ./ og getType() == ElementType.TYPE_FIL", '"' + originalRef + '"', fullTag, positionData);
                return null;
            }

            s5 = basePath + restPath;
        }

        // Whitespace-only refs are dropped before decodeUrl is called.
        if (s5.trim().length() == 0)
        {
            return null;
        }

        s5 = decodeUrl(s5);

        /// Protokollen skal findes før et evt. ? tegn,
        /// som indikerer at der er kommet parametere.

        int posStartParamter = s5.indexOf('?');

        // Without a '?' the limit lies past the end, so a protocol anywhere in the ref counts.
        if (posStartParamter == -1) posStartParamter = s5.length() + 100;

        boolean found = false;
        String protocol = "";

        int pos = -1;

        for (int j = 0; j < PROTOCOLS.length; j++)
        {

            pos = s5.indexOf(PROTOCOLS[j] + ":");

            if (pos == -1) continue;

            if (pos >= posStartParamter) continue;

            protocol = PROTOCOLS[j] + ":";

            found = true;

            if (pos != 0)
            {
                addRejlFejl("Pos er ikke 0", "(" + pos + "): " + '"' + originalRef + '"' + " ref:" + '"' + s5 + '"', fullTag, positionData);
                return null;
            }
            break;
        }

        String restUrl = s5.substring(protocol.length());

        pos = restUrl.indexOf("://");

        if (pos != -1 && !found && pos < posStartParamter)
        {
            addRejlFejl("Ukendt protocol", "(" + pos + "): " + '"' + originalRef + '"', fullTag, positionData);
            return null;
        }

        // Phone links skip all URL handling and go straight to the external list as "tel:" plus
        // the rest. They are not checked for duplicates.
        if (protocol.equals(PHONE_TO_PROTOCOL + ":"))
        {
            String telNr = protocol + restUrl;
            eksterneRef.add(telNr);
            return telNr;
        }

        String add1 = "";
        String add2 = "";

        if (restUrl.length() < 2 || ((restUrl.charAt(0) != '\\' && restUrl.charAt(0) != '/') || (restUrl.charAt(1) != '\\' && restUrl.charAt(1) != '/') || (restUrl
                .charAt(0) == '.')))
        {
            if (getType() == ElementType.TYPE_FIL)
            {
                add1 = "//";
            }
            else
            {
                add1 = "//" + baseHost;

                if (restUrl.length() > 0 && restUrl.charAt(0) != '/')
                {
                    add2 = basePath;
                }
            }
        }

        // A ref with no protocol takes the base protocol, or "https" when the page has none.
        if (protocol.length() == 0)
        {

            if (baseProtocol.length() > 0)
            {
                protocol = baseProtocol + ":";
            }
            else
            {
                // Bare gæt på https
                protocol = "https:";
            }
        }

        String sUrl;

        // mailto links get no host or path prefix.
        if (!protocol.equals(MAIL_TO_PROTOCOL + ":"))
        {
            sUrl = protocol + add1 + add2 + restUrl;
        }
        else
        {
            sUrl = protocol + restUrl;
        }

        // Er der en anker i url'en så fjern den

        int ePos = sUrl.lastIndexOf("/");
        int aPos = sUrl.lastIndexOf("#");

        if (ePos == -1 || ePos > aPos)
        {
            // Der er ingen anker
        }
        else
        {
            sUrl = sUrl.substring(0, aPos);
        }

        URL urlData = null;

        try {

            // Text that java.net.URL rejects is reported with the parser's message and dropped.
            urlData = new URL(sUrl);

        }
        catch (MalformedURLException e) {

            e.printStackTrace();
            addRejlFejl("Fejl i URL:", '"' + e.getMessage() + '"' + " for " + '"' + originalRef + '"', fullTag, positionData);
            return null;
        }

        // The path loses its leading slash here, and the same text is replaced in the full URL
        // below.
        String path = urlData.getPath();

        if (path.length() > 0)
        {
            path = path.substring(1);
        }

        String beforePath = path;

        // Fjerner /../ fra stien

        for (;;) {

            // Removes each "/../" together with the segment before it. Example: "a/b/../c" becomes
            // "a/c", and "a/../c" becomes "c". A "/../" at the very start is reported, and three
            // characters are cut before trying again.
            int pos2 = path.indexOf("/../");

            if (pos2 == 0)
            {
                addRejlFejl("path.indexOf(\"../\") == 0", '"' + path + '"' + originalRef + '"', fullTag, positionData);
                path = path.substring("../".length());
                continue;
            }

            if (pos2 == -1)
            {
                break;
            }

            pos = path.substring(0, pos2).lastIndexOf("/");
            path = path.substring(0, pos + 1) + path.substring(pos2 + 4);
        }

        // A "../" still left, such as a leading one that climbs above the root, is reported. One
        // leading "../" is removed, so "../x" becomes "x".
        pos = path.indexOf("../");
        if (pos != -1)
        {
            addRejlFejl("path.indexOf(\"../\") != -1", pos + " path: " + '"' + path + '"' + " originalRef: " + '"' + originalRef + '"', fullTag, positionData);

            if (pos == 0)
            {
                path = path.substring("../".length());
            }

        }

        String resultat = StringUtil.replace(urlData.toString(), beforePath, path, false);

        // A URL already in any working list is returned without being added again. Each list
        // therefore holds a URL once per scan, and the first tag that used it decides which list
        // it is in.
        if (erRefereret(resultat, false, true))
        {
            return resultat;
        }

        if (urlData.toString().indexOf("/./") != -1)
        {
            addRejlFejl("url.toString() indeholder /./", '"' + originalRef + '"', fullTag, positionData);
            return null;
        }

        // A bare scheme is reported as an empty URL.
        if (resultat.equals("http:") || resultat.equals("http:\\") || resultat.equals("https:") || resultat.equals("https:\\"))
        {
            addRejlFejl("Tom url", '"' + originalRef + '"', fullTag, positionData);
            return null;
        }

        if (getType() == ElementType.TYPE_FIL)
        {
            // Lokal fil
            interneRef.add(resultat);
        }
        else if (!hostTilDomain(urlData.getHost()).equals(hostTilDomain(getFraFilnavnModified().getHost())))
        {
            // Bruger en anden webserver
            eksterneRef.add(resultat);
        }
        else
        {
            // Bruger webserveren
            interneRef.add(resultat);
        }
        return resultat;

    }

    // Returnerer de to sidste led af hostnavnet
    private String hostTilDomain(String host) {

        int slutPos = host.lastIndexOf('.');
        if (slutPos == -1)
        {
            return host;
        }

        int startPos = host.lastIndexOf('.', slutPos - 1);

        if (startPos == -1)
        {
            return host;
        }

        return host.substring(startPos + 1);
    }

    public boolean erRefereret2(String ref) {
        // Runs the scan on this thread if it is due, then searches the committed lists.
        return erRefereret(ref, true, false);
    }

    /**
     * Matches exact strings by a linear search of each list in turn: images, internal links, then
     * external links. Temporary mode reads the working lists, which are only set up during a scan.
     */
    public boolean erRefereret(String ref, boolean checkOmRefBeregnet, boolean midlertigTilstand) {
        if (checkOmRefBeregnet) checkOmRefBeregnet();

        if (midlertigTilstand)
        {
            if (inkluderedeBillederTemp.indexOf(ref) != -1) return true;
            if (interneLinksTemp.indexOf(ref) != -1) return true;
            if (externeLinksTemp.indexOf(ref) != -1) return true;
        }
        else
        {
            if (inkluderedeBilleder.indexOf(ref) != -1) return true;
            if (interneLinks.indexOf(ref) != -1) return true;
            if (externeLinks.indexOf(ref) != -1) return true;
        }
        return false;
    }

    public boolean getFrameTag() {
        return frameTag;
    }
    /**
     * Sets the flag without an undo step, an event or a model change.
     */
    public void setFrameTagNoUndo (boolean frameTag)
    {
        this.frameTag = frameTag;
    }

    @Override
    public int getRefLevel() {

        // No background update is requested; refLevel is only set from outside or loaded.
        return refLevel;

    }

    public void setRefLevel(int refLevel) {

        setRefLevel(refLevel, true);

    }

    public void setRefLevel(int refLevel, boolean undo) {

        // Equal values return at once; otherwise the undo step, EVENT_REF_LEVEL_AENDRET and the
        // model flag follow.
        if (this.refLevel == refLevel)
        {
            return;
        }

        int oldRefLevel = this.refLevel;
        this.refLevel = refLevel;

        if (oldRefLevel != this.refLevel)
        {
            if (undo) UndoTrae.addToCurrentTraed(new UndoRefLevel(this, oldRefLevel, refLevel));
            fireActionListeners(EVENT_REF_LEVEL_AENDRET);
            Model.setAendretTrue();
        }

    }

    /**
     * Resolves podcast XML links against the file's own source URL, without the redirect and
     * without the port that the markup scanner keeps. It returns false, changing nothing, when
     * there is no source URL; otherwise it returns true after committing. Every link the parser
     * reports goes into the images list, from any host. The internal and external lists are left
     * as they were, and REF_STATUS_XML_PODCAST does not clear them.
     */
    public boolean beregnReferedeFilerFraPodcastXML() {

        URL url = getFraFilnavn();
        if (url == null) return false;
        String baseProtocol = url.getProtocol();
        String baseHost = url.getHost();
        String basePath = url.getPath();
        int p = basePath.lastIndexOf('/');
        if (p != -1)
        {
            basePath = basePath.substring(0, p + 1);
        }
        // These replace the working lists created by the caller. The internal and external working
        // lists must still exist because erRefereret reads them, so this needs to run from
        // beregnReferedeFilerLocal.
        refFejlTemp = new ArrayList<>();
        inkluderedeBillederTemp = new ArrayList<>();

        final String baseProtocol_ = baseProtocol;
        final String baseHost_ = baseHost;
        final String basePath_ = basePath;
        // basePath is reassigned above, so final copies are made for the anonymous parser. The
        // position stays at its start, so errors from here show "(1, 0, 0) ".
        final PositionData positionData_ = new PositionData();

        XmlUtil.saxParseFile(getFilnavn(), new PodcastFileParser() {
            @Override
            public void linkFound(String localName, String qName, String link) {

                if (link != null)
                {
                    addRefLokal(link, inkluderedeBillederTemp, inkluderedeBillederTemp, baseProtocol_, baseHost_, basePath_, "", positionData_);
                }
            }
        });

        // The images list and the status change undo together; refFejl is assigned without undo.
        UndoTrae.haevUndoNiveau("Podcast Ref beregnet");

        setInkluderedeBilleder(inkluderedeBillederTemp);
        refFejl = refFejlTemp;
        setRefStatus(REF_STATUS_XML_PODCAST);

        inkluderedeBillederTemp = null;
        refFejlTemp = null;

        UndoTrae.saekUndoNiveau();

        return true;
    }

    @Override
    public void delvisReset(int resetType) {

        // Resets one group of fields to its unknown marker through the undoable setters, so each
        // change records a step and fires its event. FELT_TYPE_DIMENSION clears height, width and
        // length together. Types not handled here go to the superclass.
        switch (resetType)
        {
            case FELT_TYPE_SIZE:
                setSize(SIZE_UKENDT);
                break;
            case FELT_TYPE_COMPARE:
                setCompare(COMPARE_UKENDT);
                break;
            case FELT_TYPE_REF_STATUS:
                setRefStatus(REF_STATUS_IKKE_BEREGNET);
                break;
            case FELT_TYPE_DIMENSION:
                setBredde(DIMENSION_UKENDT);
                setHoejde(DIMENSION_UKENDT);
                setLength(LENGTH_UKENDT);
                break;
            case FELT_TYPE_ANIMATION:
                setAnimation(ANIMATION_UKENDT);
                break;
            default:
                super.delvisReset(resetType);
        }
    }

    @Override
    protected UndoOperation resetVedFindes(boolean fireEvents) {

        // The superclass is reset without events first. Events fire once at the end, and only when
        // fireEvents is set.
        UndoOperation undo = reset(super.resetVedFindes(false), false);
        // The event and the model flag fire whenever fireEvents is set, even if nothing changed.
        // In that case the returned undo step is null.
        if (fireEvents)
        {
            fireActionListeners(EVENT_FIL_RESET);
            Model.setAendretTrue();
        }

        return undo;

    }

    @Override
    protected UndoOperation reset(boolean fireEvents) {

        // Resets the superclass without events, then this class's fields, so both parts end up in
        // one undo step. The cast expects the superclass to return an UndoResetElement or null.
        UndoResetElement undoResetElement = (UndoResetElement) super.reset(false);
        return reset(undoResetElement, fireEvents);

    }

    /**
     * Sets size, compare, height, width, animation, length and refStatus straight to their
     * markers, without per-field undo steps or events. The old values and the superclass's undo
     * step are wrapped in one UndoResetFil. Link lists, refFejl, refLevel and frameTag are left as
     * they are. Returns null when neither part changed anything.
     */
    private UndoOperation reset(UndoOperation undoOperation, boolean fireEvents) {

        // A non-null superclass step already counts as a change.
        boolean aendret = undoOperation != null;

        // The old values are saved first so the undo step can restore them.
        long typeSize = this.size;
        int compare = this.compare;
        int hoejde = this.hoejde;
        int bredde = this.bredde;
        int animation = this.animation;
        long laengde = this.length;
        int refStatus = this.refStatus;

        if (this.size != SIZE_UKENDT)
        {
            this.size = SIZE_UKENDT;
            aendret = true;
        }

        boolean aendretCompare = false;
        if (this.compare != COMPARE_UKENDT)
        {
            aendretCompare = true;
            this.compare = COMPARE_UKENDT;
            aendret = true;
        }

        if (this.hoejde != DIMENSION_UKENDT)
        {
            this.hoejde = DIMENSION_UKENDT;
            aendret = true;
        }

        if (this.bredde != DIMENSION_UKENDT)
        {
            this.bredde = DIMENSION_UKENDT;
            aendret = true;
        }

        if (this.animation != ANIMATION_UKENDT)
        {
            this.animation = ANIMATION_UKENDT;
            aendret = true;
        }

        if (this.length != LENGTH_UKENDT)
        {
            this.length = LENGTH_UKENDT;
            aendret = true;
        }

        if (this.refStatus != REF_STATUS_IKKE_BEREGNET)
        {
            this.refStatus = REF_STATUS_IKKE_BEREGNET;
            aendret = true;
        }

        UndoResetFil undoFil = null;

        if (aendret)
        {
            undoFil = new UndoResetFil(this, undoOperation, typeSize, compare, hoejde, bredde, animation, laengde, refStatus);
        }

        if (fireEvents && aendret)
        {

            fireActionListeners(EVENT_FIL_RESET);
            Model.setAendretTrue();
        }

        // The group recompute is requested whenever compare was cleared, even with events off.
        if (aendretCompare) notifyOmCompareReset();
        
        return undoFil;

    }

    /**
     * Turns out-of-range values into their unknown markers, so a loaded size of -7 becomes -1 and
     * an animation code of 5 becomes -1. The direct assignments record no undo step. An unknown
     * refStatus instead goes through setRefStatus, which records one and clears the lists. One "Er
     * ændret under validering" event fires if anything changed.
     */
    @Override
    public boolean valider() {
        boolean aendret = super.valider();

        if (size < 0 && size != SIZE_UKENDT && size != -2)
        {
            size = SIZE_UKENDT;
            aendret = true;
        }

        // Group numbers of zero or more pass, as do -1, -2 and -3.
        if (compare < 0 && compare != COMPARE_FOERSTE_GRUPPE && compare != COMPARE_UKENDT && compare != COMPARE_UKENDT - 1 && compare != COMPARE_UNIK)
        {
            compare = COMPARE_UKENDT;
            aendret = true;
        }

        if (hoejde < 0 && hoejde != DIMENSION_UKENDT && hoejde != DIMENSION_UKENDT - 1)
        {
            hoejde = DIMENSION_UKENDT;
            aendret = true;
        }

        if (bredde < 0 && bredde != DIMENSION_UKENDT && bredde != DIMENSION_UKENDT - 1)
        {
            bredde = DIMENSION_UKENDT;
            aendret = true;
        }

        if (animation != ANIMATION_TRUE && animation != ANIMATION_FALSE && animation != ANIMATION_UKENDT && animation != ANIMATION_UKENDT - 1)
        {
            animation = ANIMATION_UKENDT;
            aendret = true;
        }

        switch (refStatus)
        {
            case REF_STATUS_IKKE_BEREGNET:
                break;
            case REF_STATUS_ER_BEREGNET_OK:
                break;
            case REF_STATUS_ER_BEREGNET_FEJL:
                break;
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_CONTENT_TYPE:
                break;
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FINDES_IKKE:
                break;
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FIL_LAENGDE:
                break;
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_FEJL_DOWNLOAD:
                break;
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_IKKE_EN_FIL:
                break;
            case REF_STATUS_SKAL_IKKE_BEREGNES_PGA_UGYLDIGE_TEGN_I_FILEN:
                break;
            case REF_STATUS_XML_PODCAST:
                break;
            default:
                System.out.println("!!!Ref status er ukendt: " + this);
                setRefStatus(REF_STATUS_IKKE_BEREGNET);
                aendret = true;
        }

        if (aendret)
        {
            fireActionListeners("Er ændret under validering");
        }

        return aendret;

    }
    
    /**
     * Writes a count followed by the entries, the layout that hentArrayListFraFelter reads. A null
     * list is written as count 0 and comes back as an empty list.
     */
    private void arrayListToLoadString (StringBuilder saveString, ArrayList<String> arrayList)
    {
        
        if (arrayList == null)
        {
            StringUtil.appendedField(saveString, 0);
            return;
        }
        
        StringUtil.appendedField(saveString, arrayList.size());
        for (String data : arrayList)
        {
            StringUtil.appendedField(saveString, data);
        }
        
    }

    /**
     * Writes the newest layout: seven scalars, the four counted lists, refLevel and frameTag, then
     * the superclass's fields. The loading constructor and beregnAntalFelterIVersion expect this
     * order for the newest versions, so any change here must be mirrored in both.
     */
    @Override
    public void toLoadString(StringBuilder saveString, boolean udenKategorier) {

        StringUtil.appendedField(saveString, size);
        StringUtil.appendedField(saveString, compare);
        StringUtil.appendedField(saveString, bredde);
        StringUtil.appendedField(saveString, hoejde);
        StringUtil.appendedField(saveString, animation);
        StringUtil.appendedField(saveString, length);
        StringUtil.appendedField(saveString, refStatus);

        arrayListToLoadString(saveString, interneLinks);
        arrayListToLoadString(saveString, inkluderedeBilleder);
        arrayListToLoadString(saveString, externeLinks);
        arrayListToLoadString(saveString, refFejl);
        StringUtil.appendedField(saveString, refLevel);
        StringUtil.appendedField(saveString, frameTag);
        super.toLoadString(saveString, udenKategorier);
    }

    /**
     * The file name is the text used in messages such as the diff report.
     */
    @Override
    public String toString() {
        return getFilnavn();
    }


}
