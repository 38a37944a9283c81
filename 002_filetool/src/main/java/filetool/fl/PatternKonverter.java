package filetool.fl;

import arcommon.FileUtil;
import arcommon.StringUtil;

import filetool.en.WebPage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * Konverterer et String-pattern.
 */
public class PatternKonverter {

    /**
     * Case modes set by the optional character after '%'; the tag's computation handles only these
     * five values.
     */
    private static final int CASE_NONE = 0;
    private static final int CASE_UPPER = 1;
    private static final int CASE_LOWER = 2;
    private static final int CASE_WORD = 3;
    private static final int CASE_SENTENCE = 4;

    /**
     * Cursor over the pattern being converted. konverter rewrites both fields as tags are
     * replaced, so pos always indexes the current, partly substituted text.
     */
    public static class PatternKonverterPos {

        // Pegepind ind i pattern
        public int pos;
        public String pattern;

        public PatternKonverterPos(String pattern) {
            this.pattern = pattern;
        }
        
        /**
         * Peeks without moving. Reaching the end of the pattern throws, which is how every parser
         * below reports a tag that is cut off mid-way.
         */
        public char hentNaesteTegn() throws PatternKonverterDataException {
            if (pos >= pattern.length()) {
                throw new PatternKonverterDataException(
                    "pos >= pattern.length()", this);
            } //  end if
            return pattern.charAt(pos);
        } // end hentNaesteTegn

        public char hentNaesteTegnOgFlyt() throws PatternKonverterDataException {
            char ch = hentNaesteTegn();
            flyt();
            return ch;
        } // end hentNaesteTegnOgFlyt

        public void flyt() {
            pos++;
        } // end flyt

    } // end class PatternKonverterPos

    /**
     * Settings for one tag. A new instance is made for each tag, so restenTil starts at 0 every
     * time.
     */
    private static class PatternKonverterData {

        // caseMode fra '^' (upper), '_' (lower), 'w' (word) og '.' (sentence).
        public int caseMode;

        // false, hvis der er angivet et [fra,til] interval af tegn,
        // true hvis hele strengen benyttes
        public boolean detHele;
        public int fra;
        public int til;
        // true, hvis det sidste er *, dvs. fra-tegnet og hele resten efter
        public boolean resten;
        // antal tegn fra enden, der ikke medtages med * til sidst
        public int restenTil;

        public PatternKonverterData() {
            reset();
        } // end constructor

        /**
         * sætter alt til default
         */
        public void reset() {
            caseMode = CASE_NONE;
            detHele = true;
            fra = 0;
            til = 0;
            resten = false;
        } // end reset

    } // end class PatternKonverterData


    /**
     * Carries the cursor at the point of failure. Its pattern already has every earlier tag
     * substituted, so pos indexes that text, not the caller's original pattern.
     */
    public static class PatternKonverterDataException extends Exception {

        private PatternKonverterPos patternKonverterPos;

        public PatternKonverterDataException(
            String message, PatternKonverterPos patternKonverterPos) {

            super(message);
            this.patternKonverterPos = patternKonverterPos;
        } // end constructor

        public PatternKonverterPos getPatternKonverterPos() {
            return patternKonverterPos;
        } // end getPatternKonverterPos

        // Bruges til serialisering - skal ikke ændres
        private static final long serialVersionUID = 6909607013669275909L;

    } // end class PatternKonverterDataException

    // ==================================================================

    // Formatet "yyyy-MM-dd HH-mm-ss" kan bruges til sortering
    private final static SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    // pattern: se beskrivelse i følgende metode.
    public static String konverter(String fileName, FileToolElement fileToolElement, String pattern)
        throws PatternKonverterDataException {

        // Stays empty when the last-modified time is unknown (-1), so %æ then expands to nothing.
        String modifiedDate = "";
        long modified = fileToolElement.getLastModified();
        if (modified != -1L) {
            Date dateTime = new Date(modified);
            modifiedDate = simpleDateFormat.format(dateTime);
        } // end if

        // Only WebPage entities supply %t; any other entity, or a null value, gives an empty
        // string.
        String addedFrom = "";
        filetool.en.FileToolElement obj = fileToolElement.getEntitet();
        if (obj instanceof WebPage) {
            WebPage page = (WebPage) obj;
            if (page.getTilfoejetFra() != null) {
                addedFrom = page.getTilfoejetFra();
            } // end if
        } // end if

        // %æ = dato for seneste ændring, %t = tilføjet fra
        return konverter(fileName, pattern,
            new char[] {'æ', 't'},
            new String[] {modifiedDate, addedFrom});
    } // end konverter

    /**
     *
     * @param pattern pattern der indeholder tags af formen:
     * %caseValg[interval]type
     *
     * Den mindste tag er: %type
     * caseValg (valgfri) ::
     * ^ = upper, _ = lower, w = stort forbogstav i hvert ord, . = første med stor, ellers små (sentence)
     * interval (valgfri) ::
     * [fra,til] = tegn fra position fra til (men ikke med) position til, 1-baseret.
     * [fra,*] = fra position fra og resten. [fra,*-n] = som [fra,*], men uden de n sidste tegn.
     * Uden interval benyttes hele strengen.
     * type ::
     * % = % tegn, e = extension, f = filnavn, n = filnavn uden extension, s = sti,
     * <tegn> = tilsvarende værdi fra prospectTegn og prospectVaerdier,
     * ( = søgefunktion.
     *
     * Søgefunktion ::
     * %(tekst, soegEfter, stop, forekomstNr, flytStart, flytSlut, ikkeFundet)
     * Alle argumenter er "streng" eller en %-tag. Kun tekst og soegEfter er påkrævet.
     * Resultatet starter ved forekomst nr. forekomstNr af soegEfter i tekst.
     * stop er en streng der afslutter resultatet, et antal tegn eller * for intet stop.
     * flytStart og flytSlut er +/- antal tegn start og slut flyttes.
     * ikkeFundet returneres, hvis soegEfter ikke findes.
     */
    public static String konverter(String fileName, String pattern,
        char[] prospectTegn, String[] prospectVaerdier) throws PatternKonverterDataException {

        PatternKonverterPos pos = new PatternKonverterPos(pattern);

        while (true) {
            // Scanning resumes at pos.pos, which lies past any inserted text, so a '%' from a file
            // name or from %% is never read as a new tag. Example: "%f" with file name "50%.txt"
            // gives "50%.txt" and the loop ends.
            int tagStart = pos.pattern.indexOf('%', pos.pos);
            if (tagStart == -1) {
                // Ingen flere %-tegn. Returner den konverterede streng.
                return pos.pattern;
            }
            // A lone '%' as the last character has no type and is rejected.
            if (tagStart + 1 >= pos.pattern.length()) {
                throw new PatternKonverterDataException(
                    "tagStart + 1 >= pattern.length()", pos);
            }
            pos.pos = tagStart;

            // Substituer indhold
            String substitution = laesSubstituerString(pos,
                fileName, prospectTegn, prospectVaerdier);

            // Substituer indhold af pattern
            String head = pos.pattern.substring(0, tagStart);
            // pos.pos now points just past the whole tag, so tail is everything after it.
            String tail = pos.pattern.substring(pos.pos);
            pos.pattern = head + substitution + tail;
            if (substitution.length() == 0) {
                // Der er substitueret med tom string.
                // Fortsæt fra tag'ets startposition
                pos.pos = tagStart;
            } else {
                // Fortsæt efter den indsatte tekst
                pos.pos = tagStart + substitution.length();
            } // end if
        } // end while
    } // end konverter

    /**
     * Reads one complete tag from its '%' and returns its value. Search-function arguments use it
     * too, so nested tags are evaluated in place and never written into the pattern.
     */
    private static String laesSubstituerString(PatternKonverterPos pos,
        String fileName, char[] prospectTegn, String[] prospectVaerdier)
        throws PatternKonverterDataException {

        // Find start mærket: '%'
        char tegn = pos.hentNaesteTegnOgFlyt();
        if (tegn != '%') {
            throw new PatternKonverterDataException("tegn != '%'" + tegn, pos);
        }
        PatternKonverterData patternKonverterData = new PatternKonverterData();
        // Order is fixed: case character, then interval, then type, e.g. %^[1,3]n.
        laesCaseMode(pos, patternKonverterData);
        laesInterval(pos, patternKonverterData);

        // Udfør konverteringen
        return beregnIndhold(pos, patternKonverterData,
            fileName, prospectTegn, prospectVaerdier);
    } // end laesSubstituerString

    private static void laesCaseMode(PatternKonverterPos pos,
        PatternKonverterData patternKonverterData)
        throws PatternKonverterDataException {

        // Find case valg mærket: '^', '_' eller 'w' eller '.'
        char tegn = pos.hentNaesteTegn();
        patternKonverterData.caseMode = CASE_NONE;
        // Any of these four followed by another character is taken as case mode, e.g. "%we" is
        // word case applied to e. Only as the last character of the pattern is it read as a type.
        if ((tegn == '^' ||
             tegn == '_' ||
             tegn == 'w' ||
             tegn == '.') &&
             pos.pos + 1 < pos.pattern.length()) {

            // Valg
            switch (tegn) {
                case '^':
                    patternKonverterData.caseMode = CASE_UPPER;
                    break;
                case '_':
                    patternKonverterData.caseMode = CASE_LOWER;
                    break;
                case 'w':
                    patternKonverterData.caseMode = CASE_WORD;
                    break;
                case '.':
                    patternKonverterData.caseMode = CASE_SENTENCE;
                    break;

                default:
                    throw new PatternKonverterDataException("Ukendt tegn" + tegn, pos);

            } // end switch
            pos.flyt();
        } // end if
    } // end laesCaseMode

    private static void laesInterval(PatternKonverterPos pos,
        PatternKonverterData patternKonverterData)
        throws PatternKonverterDataException {

        // Find start mærke: [
        char tegn = pos.hentNaesteTegn();
        if (tegn != '[') {
            // Intet interval angivet
            return;
        }
        pos.flyt();
        patternKonverterData.detHele = false;

        // Find start interval: start
        patternKonverterData.fra = laesPositivTal(pos);
        if (patternKonverterData.fra <= 0) {
            throw new PatternKonverterDataException("patternKonverterData.fra == 0", pos);
        }

        // Find komma: ,
        tegn = pos.hentNaesteTegnOgFlyt();
        if (tegn != ',') {
            throw new PatternKonverterDataException("tegn != ','", pos);
        }

        // Find slut interval-mærke: slut
        patternKonverterData.til = laesPositivTal(pos);
        if (patternKonverterData.til <= 0) {
            // Der er angivet en '*' ikke et tal
            // Find stjerne
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn != '*') {
                throw new PatternKonverterDataException("tegn != '*'", pos);
            }

            tegn = pos.hentNaesteTegn();
            if (tegn == '-') {
                // Find bindestreg, der fjernes ikke alt til sidst
                pos.flyt();
                // Hent antal at fjerne fra slutningen
                patternKonverterData.restenTil = laesPositivTal(pos);
            } // end if

            patternKonverterData.resten = true;
        } // end if

        // Find slut interval-mærket: ]
        tegn = pos.hentNaesteTegnOgFlyt();
        if (tegn != ']') {
            throw new PatternKonverterDataException("tegn != ']'", pos);
        }
        // Equal bounds are allowed and give an empty string, e.g. [3,3].
        if (patternKonverterData.fra > patternKonverterData.til &&
            !patternKonverterData.resten) {
            throw new PatternKonverterDataException(
                "patternKonverterData.fra > patternKonverterData.til && !patternKonverterData.resten", pos);
        }
    } // end laesInterval

    /**
     * Returnerer et evt. positivt tal.
     */
    private static int laesPositivTal(PatternKonverterPos pos)
        throws PatternKonverterDataException {

        // Returns 0 when there is no digit, and callers treat 0 as "absent". A number must be
        // followed by some character, because the next peek throws at the end of the pattern.
        int fra = 0;
        while (true) {
            char tegn = pos.hentNaesteTegn();
            if (!Character.isDigit(tegn)) {
                // Der er ingen flere cifre i tallet
                break;
            }
            pos.flyt();
            fra = fra * 10 + StringUtil.stringToInt("" + tegn);
        } // end while
        return fra;
    } // end laesPositivTal

    /**
     * Optional sign, then digits. "+" or "-" without digits gives 0.
     */
    private static int laesTal(PatternKonverterPos pos)
        throws PatternKonverterDataException {

        char tegn = pos.hentNaesteTegn();
        boolean negativt = false;
        // find plus eller minus
        switch (tegn) {
            case '+':
                pos.flyt();
                break;
            case '-':
                negativt = true;
                pos.flyt();
                break;
            default:
                // ingen fortegn angivet, positivt
                break;
        } // end switch

        // Find tallet
        int tal = laesPositivTal(pos);
        if (negativt) {
            tal = -tal;
        } // end if

        return tal;
    } // end laesTal

    /**
     * Reads a double-quoted literal. There is no escape, so the first '"' ends it and a quote
     * cannot be part of the value. A missing closing quote throws at the end of the pattern.
     */
    private static String laesString(PatternKonverterPos pos)
        throws PatternKonverterDataException {

        char tegn = pos.hentNaesteTegn();
        if (tegn != '"') {
            throw new PatternKonverterDataException("tegn != '\"'", pos);
        }
        // Spring over start-anførselstegnet
        pos.flyt();
        String s = "";
        while (true) {
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn == '"') {
                // slut-anførselstegn
                return s;
            }
            s += tegn;
        } // end while
    } // end laesString

    private static String beregnIndhold(PatternKonverterPos pos,
        PatternKonverterData patternKonverterData,
        String fileName, char[] prospectTegn, String[] prospectVaerdier)
        throws PatternKonverterDataException {

        String result = null;

        // Find indhold
        char tegn = pos.hentNaesteTegnOgFlyt();
        boolean knownSpecialCharacterType = true;
        // Built-in types are tested first, so a prospect character equal to %, e, f, n, s or ( is
        // never reached.
        switch (tegn) {
            case '%':
                // Ingen konvertering - slut.
                result = "%";
                if (!patternKonverterData.detHele) {
                    throw new PatternKonverterDataException("[interval] ikke tilladt", pos);
                }
                break;
            case 'e':
                result = FileUtil.calculateExtension(fileName);
                break;
            case 'f':
                result = fileName;
                break;
            case 'n':
                result = FileUtil.calculateFileNameNoExtension(fileName);
                break;
            case 's':
                result = FileUtil.calculatePath(fileName);
                break;
            case '(':
                result = beregnIndholdForSoegFunktion(pos, fileName, prospectTegn, prospectVaerdier);
                break;
            default:
                knownSpecialCharacterType = false;
        } // end switch
        if (!knownSpecialCharacterType) {
            // The loop is bounded by prospectVaerdier, so the arrays must be parallel and
            // prospectTegn at least as long. The first match wins.
            if (prospectTegn != null) {
                for (int i = 0; i < prospectVaerdier.length; i++) {
                    if (tegn == prospectTegn[i]) {
                        result = prospectVaerdier[i];
                        knownSpecialCharacterType = true;
                        break;
                    } // end if
                } // end for
            } // end if
        } // end if

        if (!knownSpecialCharacterType) {
            throw new PatternKonverterDataException("Ukendt type tegn: " + tegn, pos);
        } // end if

        // Slicing is 1-based with an exclusive til. For "abcdef": [2,4] gives "bc", [2,10] gives
        // "bcdef" because a til past the end falls through to the last branch, [2,*] gives
        // "bcdef", [2,*-2] gives "bcd", and [7,*] gives "".
        if (!patternKonverterData.detHele) {
            // Der er angivet et interval
            if (result.length() <= patternKonverterData.fra - 1) {
                // Intervallet starter efter strengens slutning
                result = "";
            } else if (!patternKonverterData.resten && patternKonverterData.til - 1 < result.length()) {
                // til skal være mindre end strengens længde
                result = result.substring(patternKonverterData.fra - 1, patternKonverterData.til - 1);
            } else if (0 < patternKonverterData.restenTil) {
                // Der er angivet et tal, der skal fjernes fra enden
                result = result.substring(patternKonverterData.fra - 1,
                    Math.max(patternKonverterData.fra - 1, result.length() - patternKonverterData.restenTil));
            } else {
                // Typisk [3,*]
                result = result.substring(patternKonverterData.fra - 1);
            } // end if
        } // end if

        // Case is applied after slicing, so %^[1,2]n keeps one character and upper-cases it.
        switch (patternKonverterData.caseMode) {
            case CASE_UPPER:
                result = result.toUpperCase();
                break;
            case CASE_LOWER:
                result = result.toLowerCase();
                break;
            case CASE_NONE:
                // Uden.
                break;
            case CASE_WORD:
                // Stort forbogstav for ord i strengen
                result = StringUtil.toWordCase(result);
                break;
            case CASE_SENTENCE:
                // Stort forbogstav for sætning (sentence) i strengen
                result = StringUtil.toSentenceCase(result);
                break;

            default:
                throw new PatternKonverterDataException("Ukendt caseMode" + patternKonverterData.caseMode, pos);

        } // end switch
        return result;
    } // end beregnIndhold

    /**
     * Parses tekst, soegEfter, stop, forekomstNr, flytStart, flytSlut, ikkeFundet, from just after
     * '(' through ')'. Arguments are read strictly in this order, and each optional one is read
     * only if the previous separator was ','.
     */
    private static String beregnIndholdForSoegFunktion(PatternKonverterPos pos,
        String fileName, char[] prospectTegn, String[] prospectVaerdier)
        throws PatternKonverterDataException {

        String result = "";

        // Find den streng der skal søges i: "tekst" eller %tegn
        String heleTeksten = null;
        char tegn = pos.hentNaesteTegn();
        switch (tegn) {
            case '"':
                heleTeksten = laesString(pos);
                break;
            case '%':
                heleTeksten = laesSubstituerString(pos, fileName, prospectTegn, prospectVaerdier);
                break;
            default:
                throw new PatternKonverterDataException(
                    "tegn er ikke % eller \" " + tegn, pos);
        } // end switch

        // Find komma: ,
        tegn = pos.hentNaesteTegnOgFlyt();
        if (tegn != ',') {
            throw new PatternKonverterDataException("tegn != ','", pos);
        }

        // Find den streng der søges efter: "streng" eller %tegn
        String soegEfterStreng = "";
        tegn = pos.hentNaesteTegn();
        switch (tegn) {
            case '"':
                soegEfterStreng = laesString(pos);
                break;
            case '%':
                soegEfterStreng = laesSubstituerString(pos, fileName, prospectTegn, prospectVaerdier);
                break;
            default:
                throw new PatternKonverterDataException(
                    "tegn er ikke % eller \" " + tegn, pos);
        } // end switch

        // Find komma: "," eller slut-parentes
        tegn = pos.hentNaesteTegnOgFlyt();
        if (tegn != ',' &&
            tegn != ')') {
            throw new PatternKonverterDataException("tegn != ',' && tegn != ')' " + tegn, pos);
        }
        String medtagSluttegnEfterStreng = null;

        // find stop - evt.
        int stopEfterAntalTegn = 0;
        if (tegn != ')') {
            // stop is one of: a string, a tag, '*', empty, or a positive count, so a stop string
            // and a count never both apply. Empty is recognised only before ','; nothing between
            // ',' and ')' throws here.
            tegn = pos.hentNaesteTegn();
            boolean knownSpecialCharacterType = true;
            switch (tegn) {
                case '"':
                    medtagSluttegnEfterStreng = laesString(pos);
                    break;
                case '%':
                    medtagSluttegnEfterStreng = laesSubstituerString(pos, fileName, prospectTegn, prospectVaerdier);
                    break;
                case '*':
                    // '*' = der behøves intet stop
                    pos.flyt();
                    break;
                case ',':
                    // Tomt argument = der behøves intet stop
                    break;
                default:
                    knownSpecialCharacterType = false;
            } // end switch
            if (!knownSpecialCharacterType) {
                stopEfterAntalTegn = laesPositivTal(pos);
                if (stopEfterAntalTegn <= 0) {
                    throw new PatternKonverterDataException("stopEfterAntalTegn <= 0", pos);
                }
            }

            // Find komma: "," eller slut-parentes
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn != ',' &&
                tegn != ')') {
                throw new PatternKonverterDataException("tegn != ',' && tegn != ')' " + tegn, pos);
            }
        } // end if

        // find forekomst-nr - evt af soegEfterStreng.
        int forekomstNr = 1;
        if (tegn != ')') {
            tegn = pos.hentNaesteTegn();
            // forekomstNr can be empty only before ','; otherwise it must be a positive number.
            // The default is 1.
            if (tegn != ',') {
                forekomstNr = laesPositivTal(pos);
                if (forekomstNr <= 0) {
                    throw new PatternKonverterDataException("forekomstNummer <= 0", pos);
                }
            } // end if

            // Find komma: "," eller slut-parentes
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn != ',' &&
                tegn != ')') {
                throw new PatternKonverterDataException("tegn != ',' && tegn != ')' " + tegn, pos);
            }
        } // end if

        // find evt. antal tegn start flyttes
        int medtagTegn = 0;
        if (tegn != ')') {
            tegn = pos.hentNaesteTegn();
            // An empty shift is accepted before ',' or ')', since laesTal then returns 0.
            if (tegn != ',') {
                // der er angivet et tal
                medtagTegn = laesTal(pos);
            } // end if

            // Find komma: "," eller slut-parentes
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn != ',' &&
                tegn != ')') {
                throw new PatternKonverterDataException("tegn != ',' && tegn != ')' " + tegn, pos);
            }
        } // end if

        // find evt. antal tegn slut flyttes
        int medtagTegnBag = 0;
        if (tegn != ')') {
            tegn = pos.hentNaesteTegn();
            if (tegn != ',') {
                // der er angivet et tal
                medtagTegnBag = laesTal(pos);
            } // end if

            // Find komma: "," eller slut-parentes
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn != ',' &&
                tegn != ')') {
                throw new PatternKonverterDataException("tegn != ',' && tegn != ')' " + tegn, pos);
            }
        } // end if

        // find evt. streng der returneres, hvis soegEfterStreng ikke findes
        String medtagStreng = "";
        if (tegn != ')') {
            tegn = pos.hentNaesteTegn();
            boolean knownSpecialCharacterType = true;
            switch (tegn) {
                case '%':
                    medtagStreng = laesSubstituerString(pos, fileName, prospectTegn, prospectVaerdier);
                    break;
                case '"':
                    medtagStreng = laesString(pos);
                    break;
                case ')':
                case ',':
                    // Intet medtagStreng angivet
                    break;
                default:
                    knownSpecialCharacterType = false;
            } // end switch
            if (!knownSpecialCharacterType) {
                throw new PatternKonverterDataException("tegn er ikke %, \", ) eller , " + tegn, pos);
            } // end if

            // Find komma: "," eller slut-parentes
            tegn = pos.hentNaesteTegnOgFlyt();
            if (tegn != ',' &&
                tegn != ')') {
                throw new PatternKonverterDataException("tegn != ',' && tegn != ')' " + tegn, pos);
            }
        } // end if

        // find ')'
        if (tegn != ')') {
            throw new PatternKonverterDataException("tegn != ')'", pos);
        } // end if

        // Beregn indhold i parenteser
        int start = 0;
        // Finds match number forekomstNr. Matches may overlap, because each search restarts one
        // character after the previous match: in "aaaa", match 2 of "aa" starts at 1. An empty
        // soegEfter matches everywhere, so match n starts at n-1.
        int soegFra = 0;
        int i = 0;
        for (; i < forekomstNr; i++) {
            start = heleTeksten.indexOf(soegEfterStreng, soegFra);
            if (start == -1) {
                // On no match, ikkeFundet is returned as given and stop and shifts are skipped.
                // The outer tag's interval and case still apply to it.
                return medtagStreng;
            }
            // Søg videre fra tegnet efter denne forekomst af soegEfterStreng
            soegFra = start + 1;
        } // end for

        int slut = heleTeksten.length();
        if (medtagSluttegnEfterStreng != null) {
            // Kig efter slut baseret på, om der er angivet en bestemt slutstreng
            int indexer = heleTeksten.indexOf(medtagSluttegnEfterStreng, soegFra);
            if (indexer != -1) {
                slut = indexer;
            } // end if
        } // end if

        // The count is measured from the match start before any shift: start 1 and count 3 give
        // slut 4.
        if (stopEfterAntalTegn > 0) {
            // Slut efter angivet antal tegn
            slut = start + stopEfterAntalTegn;
        }

        // A shift is applied only if the new position lies strictly between 0 and the text length;
        // otherwise it is ignored, not clamped.
        if (start + medtagTegn > 0 &&
            start + medtagTegn < heleTeksten.length()) {
            // Flyt start - inden for strengens længde
            start = start + medtagTegn;
        } // end if

        if (slut + medtagTegnBag > 0 &&
            slut + medtagTegnBag < heleTeksten.length()) {
            // Flyt slut - inden for strengens længde
            slut = slut + medtagTegnBag;
        } // end if

        // These two steps keep start <= slut <= length for the substring below; an inverted range
        // becomes empty.
        if (slut < start) {
            // Slut må ikke ligge før start
            slut = start;
        } // end if
        if (slut > heleTeksten.length() - 1) {
            // Slut må ikke ligge efter strengens slutning
            slut = heleTeksten.length();
        }

        // Example: tekst "a-b-c", soegEfter "-", stop "-", flytStart +1. start is 1, the stop is
        // found at 3, start moves to 2, and the result is "b".
        return heleTeksten.substring(start, slut);
    } // end beregnIndholdForSoegFunktion

} // end class PatternKonverter
