/*
 * Models one file, folder or web page as an element named by its path, with per-element state
 * (selected, findes, lastModified, sted, kommentar and a KategoriList) that fires a named action
 * event and marks the Model as changed whenever it changes. Most setters record an undo operation
 * in UndoTrae unless canUndo is false. Rename, delete, undelete and copy all run through
 * renameDeleteCopy, which moves the file on disk, records undo and trash entries, updates the
 * Model and cache, and appends a line to a shared rename log. toLoadString writes the fields in
 * the order the load constructor reads them back. Equality rests on a process-wide id rather than
 * the file name. The getters for size, dimension, download and reference data return NAN,
 * NAN_STRING, false or null here, and their setters do nothing.
 */
package filetool.en;

import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.ui.other.GUIUtil;

import filetool.en.undo.UndoDelete;
import filetool.en.undo.UndoFindes;
import filetool.en.undo.UndoKategori;
import filetool.en.undo.UndoKommentar;
import filetool.en.undo.UndoKopi;
import filetool.en.undo.UndoLastModified;
import filetool.en.undo.UndoOperation;
import filetool.en.undo.UndoOpretLib;
import filetool.en.undo.UndoRename;
import filetool.en.undo.UndoResetElement;
import filetool.en.undo.UndoSelect;
import filetool.en.undo.UndoSted;
import filetool.en.undo.UndoTrae;
import filetool.util.image.CacheElement;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getType, which decides how renameDeleteCopy checks the new name, builds a
 * temporary name and finds the parent folder to refresh.
 */
public abstract class FileToolElement extends ActionList
        implements Serializable {

    /**
     * Shared by every element: when true, renaming a TYPE_MAPPE element no longer rewrites the
     * names of the elements stored under the old folder path.
     */
    static public boolean dontFlytFilerIMappeOgUnderMapper;

    /**
     * NAN is -2, so it differs from FINDES_UKENDT and LAST_MODIFIED_UKENDT (both -1) and from any
     * real time, which is non-negative; lastModifiedToString and valider treat it as a separate,
     * known state.
     */
    static public final int NAN = -2;
    static public final String NAN_STRING = "Nan";

    /**
     * Event names passed to fireActionListeners, one for each kind of change made by the setters,
     * category methods, setFilnavn and resetLokal.
     */
    static public final String EVENT_SELECTED_AENDRET = "Selected \u00e6ndret";
    static public final String EVENT_FINDES_AENDRET = "Findes \u00e6ndret";
    static public final String EVENT_LAST_MODIFIED_AENDRET = "Last modified \u00e6ndret";
    static public final String EVENT_STED_AENDRET = "Sted \u00e6ndret";
    static public final String EVENT_KATEGORI_TILFOEJET = "Kategori tilf\u00f8jet";
    static public final String EVENT_KATEGORI_FJERNET = "Kategori fjernet";
    static public final String EVENT_KATEGORIER_AENDRET = "Kategorier \u00e6ndret";
    static public final String EVENT_KATEGORIER_SORTERET = "Kategorier sorteret";
    static public final String EVENT_KOMMENTAR_AENDRET = "Kommentar \u00e6ndret";
    static public final String EVENT_ER_AENDRET_UNDER_VALIDERING = "Er \u00e6ndret under validering";
    static public final String EVENT_RENAMED = "Renamed";
    static public final String EVENT_RESAT = "Resat";

    /**
     * Field codes used by feltTypeToString and delvisReset; FELT_TYPE_KATEGORIER has no case in
     * feltTypeToString, so passing 4 there throws.
     */
    static public final int FELT_TYPE_FINDES = 1;
    static public final int FELT_TYPE_LAST_MODIFIED = 2;
    static public final int FELT_TYPE_STED = 3;
    static public final int FELT_TYPE_KATEGORIER = 4;
    static public final int FELT_TYPE_SIZE = 5;
    static public final int FELT_TYPE_COMPARE = 6;
    static public final int FELT_TYPE_BREDDE = 7;
    static public final int FELT_TYPE_HOEJDE = 8;
    static public final int FELT_TYPE_DIMENSION = 9;
    static public final int FELT_TYPE_ANIMATION = 10;
    static public final int FELT_TYPE_ANTAL_UNDERBIBLIOTEKER = 11;
    static public final int FELT_TYPE_ANTAL_FILER = 12;
    static public final int FELT_TYPE_ANTAL_ELEMENTER = 13;
    static public final int FELT_TYPE_DOWNLOAD_STATUS = 14;
    static public final int FELT_TYPE_REF_STATUS = 15;
    static public final int FELT_TYPE_LOOP_COUNT = 16;
    static public final int FELT_TYPE_CONTENT_TYPE = 17;
    static public final int FELT_TYPE_FRA_FIL_LAENGDE = 18;
    static public final int FELT_TYPE_FRA_FIL_LAST_MODIFIED = 19;

    /**
     * typeToString gives each type's display text; renameDeleteCopy and renameDeleteCopyPhysical
     * switch on it to choose name checks and path handling.
     */
    static public enum ElementType {
        TYPE_FIL,
        TYPE_MAPPE,
        TYPE_WEB_PAGE
    }

    /**
     * Any code outside the listed cases, FELT_TYPE_KATEGORIER among them, ends in a
     * RuntimeException instead of a fallback text.
     */
    static public String feltTypeToString(int feltType) {
        switch (feltType) {
            case FELT_TYPE_FINDES:
                return "findes";
            case FELT_TYPE_LAST_MODIFIED:
                return "last modified";
            case FELT_TYPE_STED:
                return "sted";
            case FELT_TYPE_SIZE:
                return "size";
            case FELT_TYPE_COMPARE:
                return "indholds gruppe";
            case FELT_TYPE_DIMENSION:
                return "dimension";
            case FELT_TYPE_BREDDE:
                return "bredde";
            case FELT_TYPE_HOEJDE:
                return "h\u00f8jde";
            case FELT_TYPE_ANIMATION:
                return "animation";
            case FELT_TYPE_ANTAL_UNDERBIBLIOTEKER:
                return "antal underbiblioteker";
            case FELT_TYPE_ANTAL_FILER:
                return "antal filer";
            case FELT_TYPE_ANTAL_ELEMENTER:
                return "antal elementer";
            case FELT_TYPE_DOWNLOAD_STATUS:
                return "download status";
            case FELT_TYPE_REF_STATUS:
                return "ref status";
            case FELT_TYPE_LOOP_COUNT:
                return "loop count";
            case FELT_TYPE_CONTENT_TYPE:
                return "content type";
            case FELT_TYPE_FRA_FIL_LAENGDE:
                return "fra fil l\u00e6ngde";
            case FELT_TYPE_FRA_FIL_LAST_MODIFIED:
                return "fra fil last modified";

            default:
                throw new RuntimeException("Internal error: ukendt type " + feltType);
        }
    }

    /**
     * The default branch cannot be reached with a non-null constant; a null type makes the switch
     * itself throw NullPointerException.
     */
    static public String typeToString(ElementType type) {
        switch (type) {
            case TYPE_FIL:
                return "Fil";
            case TYPE_MAPPE:
                return "Mappe";
            case TYPE_WEB_PAGE:
                return "Web page";
            default:
                throw new RuntimeException("Ukendt type " + type);
        }
    }

    /**
     * findes holds one of these three values; valider turns any other int back into FINDES_UKENDT.
     */
    static public final int FINDES_UKENDT = -1;
    static public final int FINDES = 0;
    static public final int FINDES_IKKE = 1;

    static public String findesToString(int findes) {
        switch (findes) {
            case FINDES_UKENDT:
                return "Ukendt";
            case FINDES:
                return "Ja";
            case FINDES_IKKE:
                return "Nej";
            default:
                throw new RuntimeException("Ukendt findes");
        }
    }

    static public final int LAST_MODIFIED_UKENDT = -1;

    /**
     * Values of 0 or more are epoch milliseconds shown as date and time, -2 gives NAN_STRING and
     * -1 gives "Ukendt"; any other negative value, for example -7, throws.
     */
    static public String lastModifiedToString(long lastModified) {
        if (lastModified >= 0)
            return DateUtil.dateToDateAndTimeString(new Date(lastModified));
        if (lastModified == NAN)
            return NAN_STRING;
        if (lastModified == LAST_MODIFIED_UKENDT)
            return "Ukendt";

        throw new RuntimeException("Ukendt last modified " + lastModified);
    }

    /**
     * The order of ALLE_STEDER fixes the index returned by stedTilIndex: ' ' is 0, 'A' 1, 'B' 2,
     * 'C' 3 and 'D' 4.
     */
    static public final char STED_INGEN = ' ';
    static public final char STED_A = 'A';
    static public final char STED_B = 'B';
    static public final char STED_C = 'C'; // Sammenlignes med samme i sted D
    static public final char STED_D = 'D'; // Sammenlignes med samme i sted C
    static public final char[] ALLE_STEDER = {STED_INGEN, STED_A, STED_B, STED_C, STED_D};

    /**
     * An unknown char does not throw here: the error text is printed through Util and also
     * returned as the display text.
     */
    static public String stedToString(char sted) {
        String result;

        switch (sted) {
            case STED_INGEN:
                result = "<Ingen> - Sammenling med alle";
                break;
            case STED_A:
                result = "Sted A - Sammenling med alle i sted B";
                break;
            case STED_B:
                result = "Sted B - Sammenling med alle i sted A";
                break;
            case STED_C:
                result = "Sted C - Sammenling med samme i sted D";
                break;
            case STED_D:
                result = "Sted D - Sammenling med samme i sted C";
                break;
            default:
                result = "Internal error: Ukendt sted: " + sted;
                Util.printMessageWithSourceLine(result);
        }

        return result;
    }

    /**
     * Linear search over ALLE_STEDER, so 'C' returns 3; -1 means the char is not a known sted,
     * which valider uses to detect a bad value.
     */
    static public int stedTilIndex(char sted) {
        for (int i = 0; i < ALLE_STEDER.length; i++) {
            if (sted == ALLE_STEDER[i])
                return i;
        }

        return -1;
    }

    /**
     * Shared counter for every element; the synchronized getNextId hands out 0, 1, 2 and so on
     * without repeats even when elements are built on several threads.
     */
    static private int nextId = 0;

    static private synchronized int getNextId() {
        return nextId++;
    }

    /**
     * Adds the "Rename log" folder and a trailing platform separator to the log path from
     * Opsaetning, so file names can be appended directly.
     */
    static public String hentRenameLogFilnavnSti() {
        return Opsaetning.hent().getLogSti() + "Rename log" + File.separatorChar;
    }

    /**
     * Computed once when the class is initialized, so Opsaetning must be readable by then, and
     * later changes to its log path do not move this folder.
     */
    static private final String DEFAULT_RENAME_LOG_STI = hentRenameLogFilnavnSti();
    static private final String DEFAULT_RENAME_LOG_FILNAVN = "Rename log.txt";
    static private final String DEFAULT_RENAME_LOG_ENCODING = "UTF-8";

    /**
     * Both stay null until the first rename log write picks a numbered file; because they are
     * static, every element writes to that one file for the rest of the run.
     */
    static private String renameLogFilnavn;
    static private String renameLogEncoding;

    /**
     * The only identity used by equals and hashCode; it is not written by toLoadString, so a
     * reloaded element gets a new id.
     */
    private int id;
    private String filnavn;
    private boolean selected;
    /**
     * findes is one of the FINDES constants; lastModified is epoch milliseconds,
     * LAST_MODIFIED_UKENDT or NAN.
     */
    private int findes;
    private long lastModified;
    private char sted;
    private String kommentar;
    /**
     * Owned by this element and disposed in dispose; setKategorier swaps in a new list and either
     * hands the old one to an undo operation or disposes it.
     */
    private KategoriList kategorier;
    private boolean disposed;

    /**
     * Static hook for background refreshes: getFindes and getLastModified check it for null, but
     * renameDeleteCopy calls it without a check on delete with undo and on a move between folders,
     * so it must be set before those run.
     */
    static public FileToolOpdaterDataInterface fileToolOpdaterDataInterface;

    /**
     * A new element starts with findes and lastModified unknown, no sted, an empty kommentar and a
     * fresh category list limited to one category per group.
     */
    public FileToolElement(String filnavn) {
        id = FileToolElement.getNextId();
        this.filnavn = filnavn;
        selected = false;
        findes = FINDES_UKENDT;
        lastModified = LAST_MODIFIED_UKENDT;
        sted = STED_INGEN;
        kommentar = "";
        kategorier = new KategoriList(this, "New");
        kategorier.setHaandterKunEnIGruppe(true);

        // Runs the reset without events; the undo operation it may return is not added to the
        // tree.
        reset(false);

        // Only prints a message for an invalid name; the name is kept either way.
        validateFilnavn();
    }

    /**
     * Restores an element from a load line, with felter[start] as the file name. The layout
     * depends on the data version. Up to version 4 there are no state fields. Versions 5 to 8 hold
     * selected in field 4. Version 9 or later holds selected, findes, lastModified and sted in
     * fields 1 to 4, and version 34 or later also holds kommentar in field 5. Category ids run from
     * start + 4 + forskydning up to end, exclusive.
     */
    public FileToolElement(String[] felter, int start, int end, int version) {
        id = FileToolElement.getNextId();
        this.filnavn = felter[start];
        // forskydning counts the extra fields before the category ids: 0 up to version 4, 1 from
        // version 5, and 2 from version 34. For version 34 with start 10, fields 10 to 15 hold
        // name, selected, findes, lastModified, sted and kommentar, and the ids begin at 16.
        int forskydning = 0;

        // For kompatibilitet med tidligere
        if (version > 4) {
            forskydning = 1;

            // Versions 5 to 8 store only selected, so the other states are set to their unknown
            // values.
            if (version < 9) {
                selected = felter[start + 4].equals("true");
                findes = FINDES_UKENDT;
                lastModified = LAST_MODIFIED_UKENDT;
                sted = STED_INGEN;
            } else {
                selected = felter[start + 1].equals("true");
                findes = StringUtil.stringToInt(felter[start + 2]);
                lastModified = StringUtil.stringToLong(felter[start + 3]);
                // charAt(0) needs a non-empty field, so STED_INGEN must be saved as a
                // one-character field holding a space; an empty field throws
                // StringIndexOutOfBoundsException.
                sted = felter[start + 4].charAt(0);

                // Lines of version 19 or older read STED_A as STED_INGEN.
                if (version <= 19)
                    if (sted == STED_A)
                        sted = STED_INGEN;

                if (version >= 34) {
                    kommentar = felter[start + 5];
                    forskydning++;
                } else
                    kommentar = "";
            }
        }

        kategorier = new KategoriList(this, "Load");
        kategorier.setHaandterKunEnIGruppe(true);

        // end must be at least start + 4 + forskydning or the array size is negative. Example:
        // version 34, start 10, end 19 gives 19 - 16 = 3 category ids, read from fields 16, 17 and
        // 18.
        int[] kategoriIder = new int[end - (start + 4 + forskydning)];

        for (int i = 0; i < kategoriIder.length; i++)
            kategoriIder[i] = StringUtil.stringToInt(felter[(start + 4 + forskydning) + i]);

        kategorier.setFraId(kategoriIder, filnavn);

        validateFilnavn();
    }

    /**
     * Only logs through Util; it neither throws nor changes filnavn, and renameDeleteCopy runs its
     * own checks before any file is touched.
     */
    protected void validateFilnavn() {
        if (!FileUtil.isFileNameValid(filnavn)) {
            Util.printMessageWithSourceLine("File name \"" + filnavn + "\" is not valid");
        }
    }

    /**
     * Unlike the other setters, no undo operation is recorded; the public overloads always re-key
     * the element in the Model.
     */
    public void setFilnavn(String filnavn) {
        setFilnavn(filnavn, true);
    }

    public void setFilnavn(String filnavn, boolean fireEvent) {
        setFilnavn(filnavn, fireEvent, true);
    }

    /**
     * Same as the one-argument setFilnavn: event fired and the Model updated.
     */
    public void setFilnavn_TODO_CHANGED(String filnavn) {
        setFilnavn(filnavn);
    }

    /**
     * The current filnavn must be non-null because equals is called on it; an unchanged name
     * returns at once, with no event and no Model change.
     */
    private void setFilnavn(String filnavn, boolean fireEvent, boolean fixModel) {
        if (this.filnavn.equals(filnavn))
            return;

        boolean contains = false;

        // The element leaves the Model while the old name is still set and goes back only after
        // the new name is set, so the Model's lookups see it under the new name alone.
        if (fixModel) {
            contains = Model.getModel().contains(this);
            Model.getModel().removeIntern(this);
        }

        this.filnavn = filnavn;

        // The element is re-added only if it was in the Model and the Model's maps are built;
        // otherwise it stays out.
        if (fixModel && Model.getModel().mapsAreBuild() && contains)
            Model.getModel().addIntern(this);

        // With fireEvent false, listeners are not told and the Model is not marked as changed,
        // though the name has already changed.
        if (fireEvent) {
            fireActionListeners(EVENT_RENAMED);
            Model.setAendretTrue();
        }

        validateFilnavn();
    }

    public String getFilnavn() {
        return filnavn;
    }

    public void setSelected(boolean selected) {
        setSelected(selected, true);
    }

    /**
     * The undo records the old and new values; an unchanged value returns early with no undo entry
     * and no event.
     */
    public void setSelected(boolean selected, boolean canUndo) {
        if (this.selected == selected)
            return;

        boolean tmpSelected = this.selected;
        this.selected = selected;

        if (canUndo)
            UndoTrae.addToCurrentTraed(new UndoSelect(this, tmpSelected, this.selected));

        fireActionListeners(EVENT_SELECTED_AENDRET);
        Model.setAendretTrue();
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Returns the current value at once, possibly still FINDES_UKENDT; when it is unknown and the
     * hook is set, a background refresh is requested as a side effect.
     */
    public int getFindes() {
        if (skalFindesOpdateres() && fileToolOpdaterDataInterface != null)
            fileToolOpdaterDataInterface.opdaterFindesIBaggrunden(this, 0);

        return findes;
    }

    public boolean skalFindesOpdateres() {
        return (findes == FINDES_UKENDT);
    }

    /**
     * Checks the disk directly and goes through the undoable setFindes, so a change from a known
     * value also resets lastModified.
     */
    public void opdaterFindes() {
        boolean findes = FileUtil.exists(getFilnavn());
        if (findes)
            setFindes(FINDES);
        else
            setFindes(FINDES_IKKE);
    }

    public void setFindes(int findes) {
        setFindes(findes, true);
    }

    /**
     * When findes moves from a known value, the file is treated as changed: resetVedFindes(false)
     * clears findes and lastModified and returns an undo for that. Example: findes FINDES,
     * lastModified 1000, new FINDES_IKKE. The field is set to 1, the reset stores (1, 1000) and
     * clears both to -1, then findes is written back as 1, leaving lastModified at -1.
     */
    public void setFindes(int findes, boolean canUndo) {
        if (this.findes == findes)
            return;

        int tmpFindes = this.findes;
        this.findes = findes;

        UndoOperation undoOperation = null;

        // A first discovery from FINDES_UKENDT skips the reset, so an already known lastModified
        // survives.
        if (tmpFindes != FINDES_UKENDT)
        {
            undoOperation = resetVedFindes(false);
            // resetVedFindes has just cleared findes, so the new value must be written again.
            this.findes = findes;
        }

        if (canUndo) {
            // The reset's undo and the UndoFindes are added between haevUndoNiveau and
            // saekUndoNiveau, under the level text "Findes ændret"; without a reset only the
            // UndoFindes is added.
            if (undoOperation != null) {
                UndoTrae.haevUndoNiveau("Findes \u00e6ndret");
                UndoTrae.addToCurrentTraed(undoOperation);
            }

            UndoTrae.addToCurrentTraed(new UndoFindes(this, tmpFindes, this.findes));

            if (undoOperation != null)
                UndoTrae.saekUndoNiveau();
        } else {
            // Without undo, the reset's operation is never added to the tree, so it is disposed
            // here.
            if (undoOperation != null)
                undoOperation.dispose();
        }

        fireActionListeners(EVENT_FINDES_AENDRET);
        Model.setAendretTrue();
    }

    /**
     * Like getFindes, it returns the stored value at once and only requests a background refresh
     * while the value is LAST_MODIFIED_UKENDT.
     */
    public long getLastModified() {
        if (skalLastModifiedOpdateres() && fileToolOpdaterDataInterface != null)
            fileToolOpdaterDataInterface.opdaterLastModifiedIBaggrunden(this, 0);

        return lastModified;
    }

    public boolean skalLastModifiedOpdateres() {
        return (lastModified == LAST_MODIFIED_UKENDT);
    }

    public void setLastModified(long lastModified) {
        setLastModified(lastModified, true);
    }

    /**
     * Follows the pattern of setFindes: a change from a known value resets findes and
     * lastModified, then writes the new time back. Categories from Opsaetning are also added when
     * both times are real: 1000 to 2000 adds getTilfoejKategorierVedErAeldre, and 2000 to 1000
     * adds getTilfoejKategorierVedErYngre.
     */
    public void setLastModified(long lastModified, boolean canUndo) {
        if (this.lastModified == lastModified)
            return;

        long tmpLastModified = this.lastModified;
        this.lastModified = lastModified;

        UndoOperation undoOperation = null;

        if (tmpLastModified != LAST_MODIFIED_UKENDT)
        {
            undoOperation = resetVedFindes(false);
            this.lastModified = lastModified;

            // NAN on either side skips the category step, so a file that vanished or reappeared
            // gets no older or younger categories.
            if (tmpLastModified != NAN
                    && this.lastModified != NAN) {
                if (tmpLastModified < this.lastModified)
                    addKategorier(Opsaetning.hent().getTilfoejKategorierVedErAeldre());
                else
                    addKategorier(Opsaetning.hent().getTilfoejKategorierVedErYngre());
            }
        }

        if (canUndo) {
            if (undoOperation != null) {
                UndoTrae.haevUndoNiveau("Last modified \u00e6ndret");
                UndoTrae.addToCurrentTraed(undoOperation);
            }

            UndoTrae.addToCurrentTraed(new UndoLastModified(this, tmpLastModified, this.lastModified));

            if (undoOperation != null)
                UndoTrae.saekUndoNiveau();
        } else {
            if (undoOperation != null)
                undoOperation.dispose();
        }

        fireActionListeners(EVENT_LAST_MODIFIED_AENDRET);
        Model.setAendretTrue();
    }

    /**
     * A missing file is stored as NAN, not LAST_MODIFIED_UKENDT, so it counts as known and
     * getLastModified will not request a refresh for it.
     */
    public void opdaterLastModified() {
        File file = new File(getFilnavn());
        if (!file.exists())
            setLastModified(NAN);
        else
            setLastModified(file.lastModified());
    }

    public char getSted() {
        return sted;
    }

    public void setSted(char sted) {
        setSted(sted, true);
    }

    /**
     * Any char is accepted here with no check against ALLE_STEDER; valider later maps an unknown
     * one to STED_INGEN. There is no reset, unlike setFindes.
     */
    public void setSted(char sted, boolean canUndo) {
        if (sted == this.sted)
            return;

        char tmpSted = this.sted;
        this.sted = sted;

        if (canUndo)
            UndoTrae.addToCurrentTraed(new UndoSted(this, tmpSted, this.sted));

        fireActionListeners(EVENT_STED_AENDRET);
        Model.setAendretTrue();
    }

    public String getKommentar() {
        return kommentar;
    }

    public void setKommentar(String nyKommentar) {
        setKommentar(nyKommentar, true);
    }

    /**
     * The first test matches the same reference, including both null; the second compares
     * contents. A change from null to text, or from text to null, goes through.
     */
    public void setKommentar(String nyKommentar, boolean canUndo) {
        if ((kommentar == nyKommentar)
                || ((kommentar != null) && (kommentar.equals(nyKommentar))))
            return;

        String gammelKommentar = kommentar;
        kommentar = nyKommentar;

        if (canUndo)
            UndoTrae.addToCurrentTraed(new UndoKommentar(this, gammelKommentar, nyKommentar));

        fireActionListeners(EVENT_KOMMENTAR_AENDRET);
        Model.setAendretTrue();
    }

    /**
     * Returns null when there is no list; otherwise a clone the caller owns, labelled with
     * beskrivelse.
     */
    public KategoriList getKategorierCloned(String beskrivelse) {
        if (kategorier == null)
            return null;

        return kategorier.clone(beskrivelse);
    }

    public List<Kategori> getKategorierCloned() {
        if (kategorier == null)
            return null;

        return kategorier.getKategorierCloned();
    }

    public boolean containsKategori(Kategori kategori) {
        return kategorier.contains(kategori);
    }

    public int findFoersteContainedKategoriIndex(KategoriList kl) {
        return kategorier.findFoersteContainedKategoriIndex(kl);
    }

    public boolean containsKategorier(KategoriList kl) {
        return kategorier.containsMindstEn(kl);
    }

    public Kategori findFoersteKategoriMedNavneWildcard(String navneWildcard) {
        return kategorier.findFoersteKategoriMedNavneWildcard(navneWildcard);
    }

    /**
     * A clone is taken before the list changes, because add changes kategorier in place. On
     * success the before and after clones go into an UndoKategori; on no change the unused clone
     * is disposed. The undo is always recorded, as there is no canUndo option.
     */
    public boolean addKategori(Kategori kategori) {
        if (kategori == null)
            return false;

        KategoriList tmpKategorier = getKategorierCloned("addKategori 1");

        if (kategorier.add(kategori)) {
            UndoTrae.addToCurrentTraed(new UndoKategori(this, tmpKategorier, getKategorierCloned("addKategori 2"), false));

            fireActionListeners(EVENT_KATEGORI_TILFOEJET);
            Model.setAendretTrue();

            return true;
        } else {
            tmpKategorier.dispose();

            return false;
        }
    }

    /**
     * The same snapshot, undo and dispose pattern as addKategori, for a whole list; a null list
     * returns before any clone is made.
     */
    public void addKategorier(KategoriList kl) {
        if (kl == null)
            return;

        KategoriList tmpKategorier = getKategorierCloned("addKategorier 3");

        if (kategorier.add(kl)) {
            UndoTrae.addToCurrentTraed(new UndoKategori(this, tmpKategorier, getKategorierCloned("addKategorier 4"), false));

            fireActionListeners(EVENT_KATEGORI_TILFOEJET);
            Model.setAendretTrue();
        } else
            tmpKategorier.dispose();
    }

    /**
     * The same pattern for removal; when remove reports no change, no event fires and the snapshot
     * is disposed.
     */
    public void removeKategori(Kategori kategori) {
        if (kategori == null)
            return;

        KategoriList tmpKategorier = getKategorierCloned("addKategorier 5");

        if (kategorier.remove(kategori)) {
            UndoTrae.addToCurrentTraed(new UndoKategori(this, tmpKategorier, getKategorierCloned("addKategorier 6"), false));

            fireActionListeners(EVENT_KATEGORI_FJERNET);
            Model.setAendretTrue();
        } else
            tmpKategorier.dispose();
    }

    /**
     * Removes every category of kl using the same snapshot pattern; only a reported change fires
     * EVENT_KATEGORI_FJERNET.
     */
    public void removeKategorier(KategoriList kl) {
        if (kl == null)
            return;

        KategoriList tmpKategorier = getKategorierCloned("addKategorier 7");

        if (kategorier.remove(kl)) {
            UndoTrae.addToCurrentTraed(new UndoKategori(this, tmpKategorier, getKategorierCloned("addKategorier 8"), false));

            fireActionListeners(EVENT_KATEGORI_FJERNET);
            Model.setAendretTrue();
        } else
            tmpKategorier.dispose();
    }

    public void setKategorier(KategoriList kl) {
        setKategorier(kl, true);
    }

    /**
     * kl becomes the element's own list and is set to one category per group, which changes the
     * caller's object. aendring is true only when a current list exists and differs from kl by
     * equals. With undo, the old list itself goes into the UndoKategori; otherwise it is disposed,
     * and it is also disposed when the lists are equal.
     */
    public void setKategorier(KategoriList kl, boolean canUndo) {
        boolean aendring = ((kategorier != null) && (!kategorier.equals(kl)));
        KategoriList tmpKategorier = kategorier;
        kategorier = kl;
        kategorier.setHaandterKunEnIGruppe(true);

        if (aendring) {
            if (canUndo)
                UndoTrae.addToCurrentTraed(new UndoKategori(this, tmpKategorier, getKategorierCloned("addKategorier 9b"), false));
            else
                tmpKategorier.dispose();

            fireActionListeners(EVENT_KATEGORIER_AENDRET);
            Model.setAendretTrue();
        } else
            tmpKategorier.dispose();
    }

    /**
     * sorter reports whether the order changed; only then is an UndoKategori recorded, with true
     * as its last argument.
     */
    public void sorterKategorier() {
        KategoriList tmpKategorier = getKategorierCloned("addKategorier 10");

        if (kategorier.sorter()) {
            UndoTrae.addToCurrentTraed(new UndoKategori(this, tmpKategorier, getKategorierCloned("addKategorier 11"), true));

            fireActionListeners(EVENT_KATEGORIER_SORTERET);
            Model.setAendretTrue();
        } else
            tmpKategorier.dispose();
    }

    public boolean harEnMeldHvisSlettesKategori() {
        return kategorier.harEnMeldHvisSlettesKategori();
    }

    public List<Kategori> getMeldHvisSlettesKategorier() {
        return kategorier.getMeldHvisSlettesKategorier();
    }

    public Kategori findKategoriMedKategoriGruppe(KategoriGruppe kategoriGruppe) {
        return kategorier.findKategoriMedKategoriGruppe(kategoriGruppe);
    }

    public boolean harEnKategoriMedPrefix(String prefix) {
        return kategorier.harEnMedPrefix(prefix);
    }

    public boolean erIIterval(KategoriList kl, int start, int slut) {
        return kategorier.erIIterval(kl, start, slut);
    }

    public long getSize() {
        return getSize(true);
    }

    /**
     * The base element has no size: NAN is returned, skalSizeOpdateres is false so no refresh is
     * asked for, and opdaterSize and setSize do nothing.
     */
    public long getSize(boolean refresh) {
        return NAN;
    }

    public boolean skalSizeOpdateres() {
        return false;
    }

    public void opdaterSize() {}

    public void setSize(long size) {}

    public int getCompare() {
        return getCompare(true);
    }

    /**
     * Like size, the compare value is NAN here and never marked for refresh.
     */
    public int getCompare(boolean refresh) {
        return NAN;
    }

    public boolean skalCompareOpdateres() {
        return false;
    }

    public void setCompare(int compare) {}

    public boolean skalDimensionOpdateres() {
        return false;
    }

    /**
     * Dimension returns NAN_STRING rather than NAN, because the value is an Object that may be
     * shown as text.
     */
    public Object getDimension() {
        return NAN_STRING;
    }

    public int getBredde() {
        return NAN;
    }

    public void setBredde(int bredde) {}

    public int getHoejde() {
        return NAN;
    }

    public void setHoejde(int hoejde) {}

    public int getAntalPixels() {
        return NAN;
    }

    public boolean skalAnimationOpdateres() {
        return false;
    }

    /**
     * Both animation getters return NAN, whatever opdaterHvisUkendt says.
     */
    public int getAnimation() {
        return NAN;
    }

    public int getAnimation(boolean opdaterHvisUkendt) {
        return NAN;
    }

    public void setAnimation(int animation) {}

    public long getLength() {
        return NAN;
    }

    public void setLength(long length) {}

    /**
     * Folder counts are NAN here and their refresh methods do nothing.
     */
    public int getAntalUnderbiblioteker() {
        return NAN;
    }

    public void setAntalUnderbiblioteker(int antalUnderbiblioteker) {}

    public boolean skalAntalUnderbibliotekerOpdateres() {
        return false;
    }

    public void opdaterAntalUnderbiblioteker() {}

    public int getAntalFiler() {
        return NAN;
    }

    public void setAntalFiler(int antalFiler) {}

    public boolean skalAntalFilerOpdateres() {
        return false;
    }

    public void opdaterAntalFiler() {}

    public int getAntalElementer() {
        return NAN;
    }

    /**
     * There is no source URL for a base element; the fra-fil length and time are NAN and never
     * refreshed.
     */
    public URL getFraFilnavn() {
        return null;
    }

    public boolean skalFraFilLaengdeOpdateres() {
        return false;
    }

    public boolean skalFraLastModifiedOpdateres() {
        return false;
    }

    public long getFraFilLaengde() {
        return NAN;
    }

    public long getFraFilLastModified() {
        return NAN;
    }

    /**
     * The download and web fields from here to getRefLevel return NAN, NAN_STRING or false, so
     * code that checks the skal methods never schedules work for a base element.
     */
    public boolean skalDownloades() {
        return false;
    }

    public int getDownloadStatus() {
        return NAN;
    }

    public boolean skalContentTypeOpdateres() {
        return false;
    }

    public String getContentType() {
        return NAN_STRING;
    }

    public int getAntalInterneHentNiveauer() {
        return NAN;
    }

    public String getInternMinString() {
        return NAN_STRING;
    }

    public int getAntalExterneHentNiveauer() {
        return NAN;
    }

    public int getDownloadLoopCount() {
        return NAN;
    }

    public int getRefStatus() {
        return NAN;
    }

    public int getAntalInterneLinks() {
        return NAN;
    }

    public int getAntalInkludereBilleder() {
        return NAN;
    }

    public int getAntalExterneLinks() {
        return NAN;
    }

    public int getAntalRefFejl() {
        return NAN;
    }

    public boolean getHentBilleder() {
        return false;
    }

    public boolean skalWebPageOpdateres() {
        return false;
    }

    public boolean skalReferecerOpdateres() {
        return false;
    }

    public int getRefLevel() {
        return NAN;
    }

    /**
     * renameDeleteCopy and renameDeleteCopyPhysical switch on this value; a result outside the
     * three types makes them throw.
     */
    public abstract ElementType getType();

    public boolean rename(String nyttFilnavn) {
        return rename(nyttFilnavn, true);
    }

    /**
     * Returns true only when the element now has a new name; every refusal or failure returns
     * false.
     */
    public boolean rename(String nyttFilnavn, boolean canUndo) {
        return renameDeleteCopy(nyttFilnavn, canUndo, FileActionType.RENAME);
    }

    public boolean delete(String newFilnavn) {
        return delete(newFilnavn, true);
    }

    /**
     * A delete is a move to newFilnavn. With undo, an UndoDelete and a trash entry are recorded
     * and the element is removed from the Model.
     */
    public boolean delete(String newFilnavn, boolean canUndo) {
        return renameDeleteCopy(newFilnavn, canUndo, FileActionType.DELETE);
    }

    /**
     * Always runs without undo, which matters because UNDELETE has no case in the undo switch of
     * renameDeleteCopy and would throw there.
     */
    public boolean undelete(String newFilnavn) {
        return renameDeleteCopy(newFilnavn, false, FileActionType.UNDELETE);
    }

    static private enum FileActionType {

        DELETE,
        UNDELETE,
        RENAME,
        COPY
    }

    /**
     * Order: check the new name, reject an unchanged name or a clash, release the cache, act on
     * disk, then record undo and trash, update the Model and cache, add rename categories, write
     * the log and store the last name. A null result from the disk step returns false after
     * reloading the cache, before any model change.
     */
    private boolean renameDeleteCopy(String nyttFilnavn, boolean canUndo, FileActionType fileActionType) {
        if (getType() == ElementType.TYPE_MAPPE) {
            if (!FileUtil.isPathValid(nyttFilnavn)) {
                Util.printMessageWithSourceLine("Path \"" + nyttFilnavn + "\" is not valid");
                return false;
            }
        } else {
            if (!FileUtil.isFileNameValid(nyttFilnavn)) {
                Util.printMessageWithSourceLine("File name \"" + nyttFilnavn + "\" is not valid");
                return false;
            }
        }

        String filnavn = getFilnavn();

        if (filnavn.equals(nyttFilnavn)) {
            Util.printMessageWithSourceLine("File name \"" + nyttFilnavn + "\" was not changed");
            return false;
        }

        // This Model check stops the action only when the current file is missing on disk; when it
        // exists, renameDeleteCopyPhysical checks the final auto-renamed name against the Model
        // instead.
        if ((Model.getModel().findFilnavn(nyttFilnavn) != null)
                && (!FileUtil.exists(filnavn))) {
            Util.printMessageWithSourceLine("File name \"" + nyttFilnavn + "\" already exists in model");
            return false;
        }

        // The cache entry for the old name is released before any file is touched; every failure
        // below calls CacheElement.reloadFil with that same name.
        CacheElement.frigivFilTilRename(filnavn);

        String newFilnavnActual = null;

        if (FileUtil.exists(filnavn))
            newFilnavnActual = renameDeleteCopyPhysical(nyttFilnavn, fileActionType);
        else {
            // For a missing file only a web page rename goes on, using the requested name
            // unchanged; a delete or copy of a missing file returns false without changing the
            // Model.
            if ((getType() == ElementType.TYPE_WEB_PAGE)
                    && (fileActionType == FileActionType.RENAME)) {
                Util.printMessageWithSourceLine("Webpage " + this + " findes ikke");
                newFilnavnActual = nyttFilnavn;
            }
        }

        if (newFilnavnActual == null) {
            CacheElement.reloadFil(filnavn);
            return false;
        }

        if (canUndo) {
            UndoOperation undoOperation;

            switch (fileActionType) {
                case DELETE:
                    // getFilnavn still returns the old name here, because setFilnavn runs further
                    // down.
                    undoOperation = new UndoDelete(this, getFilnavn(), newFilnavnActual);

                    switch (getType()) {
                        case TYPE_FIL:
                            SkrallespandsElement.addSlettetFil(filnavn, newFilnavnActual);
                            break;
                        case TYPE_MAPPE:
                            SkrallespandsElement.addSlettetMappe(filnavn, newFilnavnActual, 0);
                            break;
                        case TYPE_WEB_PAGE:
                            SkrallespandsElement.addSlettetFil(filnavn, newFilnavnActual);
                            break;
                        default:
                            throw new RuntimeException("Ukendt type");
                    }

                    // The deleted element's background refreshes are stopped through the hook,
                    // which must be set at this point.
                    fileToolOpdaterDataInterface.stopOpdateringAfElement(this);
                    break;
                case COPY:
                    undoOperation = new UndoKopi(this, getFilnavn(), newFilnavnActual);
                    break;
                case RENAME:
                    undoOperation = new UndoRename(this, getFilnavn(), newFilnavnActual);
                    break;
                default:
                    throw new RuntimeException("Intern fejl");
            }

            UndoTrae.addToCurrentTraed(undoOperation);
        }

        String oldRenameFilnavnPath;
        String newRenameFilnavnPath;

        // A copy leaves this element under its old name and adds a new Fil for the copy to the
        // Model.
        if (fileActionType == FileActionType.COPY) {
            Model.getModel().add(new Fil(newFilnavnActual));
        } else {
            CacheElement.renameFil(filnavn, newFilnavnActual);

            // Removed from the Model before the rename, so the following setFilnavn does not add
            // it back.
            if (fileActionType == FileActionType.DELETE)
                Model.getModel().removeNoUndo(this);

            // Only RENAME re-keys the element in the Model; for DELETE and UNDELETE the name
            // changes with an event but without that update.
            setFilnavn(newFilnavnActual, true, fileActionType == FileActionType.RENAME);

            // Files and web pages compare the folders that contain them, while folders compare
            // their parent folders, so moving a folder from one parent to another refreshes both
            // parents.
            switch (getType()) {
                case TYPE_FIL:
                    oldRenameFilnavnPath = FileUtil.calculatePath(filnavn);
                    newRenameFilnavnPath = FileUtil.calculatePath(newFilnavnActual);
                    break;
                case TYPE_MAPPE:
                    oldRenameFilnavnPath = FileUtil.calculateParentPathFromPath(filnavn);
                    newRenameFilnavnPath = FileUtil.calculateParentPathFromPath(newFilnavnActual);
                    break;
                case TYPE_WEB_PAGE:
                    oldRenameFilnavnPath = FileUtil.calculatePath(filnavn);
                    newRenameFilnavnPath = FileUtil.calculatePath(newFilnavnActual);
                    break;
                default:
                    throw new RuntimeException("Ukendt type");
            }

            // Er elementet flyttet til en anden mappe, opdateres begge mapper
            if (!oldRenameFilnavnPath.equals(newRenameFilnavnPath)) {
                fileToolOpdaterDataInterface.opdaterFilerOgMapperForMappe(oldRenameFilnavnPath);
                fileToolOpdaterDataInterface.opdaterFilerOgMapperForMappe(newRenameFilnavnPath);
            }

            // A renamed folder also renames the elements stored beneath it.
            if (getType() == ElementType.TYPE_MAPPE)
                flytFilerIMappeOgUnderMapper(filnavn, newFilnavnActual);
        }

        // These categories are added after every successful action, delete and copy included; for
        // a copy they go to this original element, not to the new Fil.
        KategoriList tilfoejVedOmdoebKategorier = Opsaetning.hent().getTilfoejVedOmdoebKategorier();
        if (tilfoejVedOmdoebKategorier != null)
            addKategorier(tilfoejVedOmdoebKategorier);

        // Every successful action writes a log line; only COPY is logged as "kopieret", and the
        // others as "omdøbt".
        skrivRenameKopierIRenameLog(filnavn, newFilnavnActual, fileActionType == FileActionType.COPY);

        // After a delete, the stored last rename name keeps its earlier value.
        if (fileActionType != FileActionType.DELETE)
            Opsaetning.hent().setLastRenameFilnavn(newFilnavnActual);

        return true;
    }

    /**
     * Returns the final name the file got on disk, or null when nothing was done. A temporary name
     * moved to beforehand is moved back through flytTilbage on most failures.
     */
    private String renameDeleteCopyPhysical(String nyttFilnavn, FileActionType fileActionType) {
        if (getFilnavn().equals(nyttFilnavn))
            return null;

        String filnavn = getFilnavn();
        File gammelT = new File(filnavn); // Ny variabel fordi den kan ændres
        String filnavnLC = filnavn.toLowerCase();
        String nyLC = nyttFilnavn.trim().toLowerCase();

        // For at kunne omdøbe modsat sagsfølsomhed til filsystemet, eller til mappen under sig selv, benyttes en midlertidig fil
        if ((filnavnLC.equals(nyLC))
                || ((getType() == ElementType.TYPE_MAPPE) && (nyLC.startsWith(filnavnLC)))) {
            // Files get FileUtil.calculatePath(filnavn) followed by the counter and ".temp".
            // Folders drop the last character of the name, which is the separator for a name
            // ending in one, and add the counter. "D:\data\pics\" tries "D:\data\pics1", then
            // "D:\data\pics2" if that exists.
            int t = 1;
            File teg;

            do {
                String midlertidigFilnavn; // Findes der allerede en fil med dette navn prøves det næste

                switch (getType()) {
                    case TYPE_FIL:
                    case TYPE_WEB_PAGE:
                        midlertidigFilnavn = FileUtil.calculatePath(filnavn) + (t++) + ".temp";
                        break;
                    case TYPE_MAPPE:
                        midlertidigFilnavn = filnavn.substring(0, filnavn.length() - 1) + (t++);
                        break;
                    default:
                        throw new RuntimeException("Internal error: Ukendt type " + getType());
                }

                teg = new File(midlertidigFilnavn);
            } while (teg.exists());

            // If even the move to the temporary name fails, nothing was changed on disk and null
            // is returned.
            if (!gammelT.renameTo(teg)) { // Flyt den oprindelige fil til den midlertidige fil
                return null;
            }

            // From here gammelT names the temporary file, and flytTilbage uses it to undo the move
            // on later failures.
            gammelT = teg;
        }

        // Fjern "..\" inde i stien på Windows, de foranstillede bevares
        String nyFilnavn = nyttFilnavn;

        // Example: "..\..\a\..\b" keeps the prefix "..\..\", and the rest "a\..\b" becomes "a\\b",
        // giving "..\..\a\\b".
        if (Util.isWindowsOS()) {
            // Foranstillede "..\" gemmes først
            String overPrefix = "";

            while (nyFilnavn.startsWith("..\\")) {
                overPrefix += nyFilnavn.substring(0, 3);
                nyFilnavn = nyFilnavn.substring(3);
            }

            // Resterende "..\" erstattes
            while (nyFilnavn.indexOf("..\\") != -1) {
                nyFilnavn = nyFilnavn.replace("..\\", "\\");
            }

            nyFilnavn = overPrefix + nyFilnavn;
        }

        File nyT = new File(nyFilnavn);

        // Canonical paths decide whether the target is really a different file; an IOException
        // from them is rethrown as a RuntimeException.
        try {
            boolean forbliverPaaSammeFil;
            String gammelTCanon = gammelT.getCanonicalPath();
            String nyTCanon = nyT.getCanonicalPath();
            forbliverPaaSammeFil = gammelTCanon.equals(nyTCanon);

            // The same canonical file means nothing to do, so null is returned; any temporary move
            // made above is not undone in this branch.
            if (forbliverPaaSammeFil)
                return null;

            // Det kanoniske navn slutter ikke med separator i modsætning til nyFilnavn
            if (nyFilnavn.endsWith(File.separator))
                nyTCanon += File.separator;

            // From here the target is the canonical path, plus a trailing separator when the
            // request had one, so later checks and the log use the absolute form.
            if (!nyFilnavn.equals(nyTCanon)) {
                nyFilnavn = nyTCanon;
                nyT = new File(nyFilnavn);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }

        // The rename strategy from Opsaetning may change the target, for example to avoid a name
        // already in use, or refuse with null; a refusal moves the file back.
        String autoNavn = Opsaetning.hent().getAutoRenameStrategy().udfoerAutoRename(filnavn, nyFilnavn);
        if (autoNavn == null) {
            flytTilbage(gammelT, filnavn);
            return null;
        }

        // When the final name equals the old one apart from case, the Model would only find this
        // element itself, so the clash check is skipped.
        if ((!autoNavn.equalsIgnoreCase(filnavn))
                && (Model.getModel().findFilnavn(autoNavn) != null)) {
            Util.printMessageWithSourceLine("File name \"" + autoNavn + "\" already exists in model");

            flytTilbage(gammelT, filnavn);
            return null;
        }

        File nyA = new File(autoNavn);

        // Oprettelse af mappe til den nye fil
        String nyFilnavnPath;

        // A folder needs the parent of its target to exist, and a file the folder that will
        // contain it.
        if (gammelT.isDirectory())
            nyFilnavnPath = FileUtil.calculateParentPathFromPath(autoNavn);
        else
            nyFilnavnPath = FileUtil.calculatePath(autoNavn);

        // The new folder is recorded as an UndoOpretLib whatever canUndo is; on a delete it is
        // also added to the trash.
        if (!FileUtil.exists(nyFilnavnPath)) {
            FileUtil.mkdirs(nyFilnavnPath);
            UndoTrae.addToCurrentTraed(new UndoOpretLib(nyFilnavnPath));

            // Hvis der er tale om sletning lægges biblioteket til i skraldespanden
            if (fileActionType == FileActionType.DELETE)
                SkrallespandsElement.addOprettetMappe(nyFilnavnPath, 0);
        }

        // The copy reads from getFilnavn(), the original name, not from any temporary name in
        // gammelT.
        if (fileActionType == FileActionType.COPY) {
            if (!FileUtil.copy(getFilnavn(), autoNavn, false, true, false)) {
                flytTilbage(gammelT, filnavn);
                return null;
            }
        } else {
            // The move uses gammelT, so a case-only or into-itself rename goes from the temporary
            // name straight to the final one.
            if (!FileUtil.rename(gammelT, nyA, false)) {
                flytTilbage(gammelT, filnavn);
                return null;
            }

            // Ekstra kontrol
            if (gammelT.exists()) {
                String gammelFilFindesStadig = "Gammel fil findes stadig: " + gammelT;
                Util.printMessageWithSourceLine(gammelFilFindesStadig);
                GUIUtil.showErrorMessage(gammelFilFindesStadig, "Omd\u00f8b fejlede");

                return null;
            }

            if (!nyA.exists()) {
                String nyFilFindesIkke = "Ny fil findes ikke: " + nyA;
                Util.printMessageWithSourceLine(nyFilFindesIkke);
                GUIUtil.showErrorMessage(nyFilFindesIkke, "Omd\u00f8b fejlede");

                return null;
            }
        }

        return autoNavn;
    }

    /**
     * Moves a file from its temporary name back to its original name, when a temporary name was used.
     */
    private static void flytTilbage(File gammelT, String filnavn) {
        File oprindelig = new File(filnavn);
        // Equal files mean no temporary name was used, so there is nothing to move back.
        if (!gammelT.equals(oprindelig))
            gammelT.renameTo(oprindelig);
    }

    /**
     * The first call in a run makes the log folder, starts from the stored backup number, takes
     * the first free numbered name and saves that number back to Opsaetning. Each call appends one
     * line with the time, both names and "kopieret" or "omdøbt". A write error is rethrown after
     * the file has already moved.
     */
    private void skrivRenameKopierIRenameLog(String gammeltFilnavn, String nytFilnavn, boolean kopieret) {
        boolean logFilOprettet = false;

        if ((renameLogFilnavn == null)
                || (renameLogFilnavn.length() == 0)) {
            logFilOprettet = true;

            FileUtil.mkdirs(DEFAULT_RENAME_LOG_STI);

            int renameLogBackupNummer = Opsaetning.hent().getRenameLogBackupNummer();
            renameLogBackupNummer = FileUtil.findAvailableFileName(DEFAULT_RENAME_LOG_STI, DEFAULT_RENAME_LOG_FILNAVN, renameLogBackupNummer);
            renameLogFilnavn = FileUtil.calculateNumberedFileName(DEFAULT_RENAME_LOG_STI, DEFAULT_RENAME_LOG_FILNAVN, renameLogBackupNummer);
            Opsaetning.hent().setRenameLogBackupNummer(renameLogBackupNummer);
            renameLogEncoding = DEFAULT_RENAME_LOG_ENCODING;
        }

        try {
            String linje = "Den " + DateUtil.dateToDateAndTimeString(new Date()) + " blev filen \"" + gammeltFilnavn + "\" " + (kopieret ? "kopieret" : "omd\u00f8bt") + " til \"" + nytFilnavn + "\"";
            FileUtil.writeAppendLinesToFile(renameLogFilnavn, linje, renameLogEncoding);

            // Only the call that picked the log file registers it with SkrallespandsElement.
            if (logFilOprettet)
                SkrallespandsElement.addFil(renameLogFilnavn, 5, 0L);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void flytFilerIMappeOgUnderMapper(String gammeltFilnavn, String nytFilnavn) {
        if (dontFlytFilerIMappeOgUnderMapper)
            return;

        if (Util.isWindowsOS())
            gammeltFilnavn = gammeltFilnavn.toLowerCase();

        // Walks clonedIterator from getEntitetsElementer while setFilnavn re-keys each match in
        // the Model.
        Iterator<FileToolElement> en = Model.getModel().getEntitetsElementer().clonedIterator();

        while (en.hasNext()) {
            FileToolElement fte = en.next();
            String fteFilnavn = fte.getFilnavn();
            String gammelE = fteFilnavn;

            // På Windows sammenlignes uden sagsfølsomhed
            if (Util.isWindowsOS())
                gammelE = gammelE.toLowerCase();

            // The renamed folder already carries the new name and is skipped, so it is not renamed
            // a second time.
            if (fteFilnavn.equals(nytFilnavn))
                continue;

            // Example: old "C:\a\", new "C:\b\", element "C:\a\x.txt" becomes "C:\b\x.txt". Each
            // match fires EVENT_RENAMED but records no undo of its own.
            if (gammelE.startsWith(gammeltFilnavn)) {
                // Flyt med
                String nytE = nytFilnavn + fteFilnavn.substring(gammeltFilnavn.length());
                fte.setFilnavn(nytE, true);
            }
        }
    }

    public boolean kopier(String nyttFilnavn) {
        return kopier(nyttFilnavn, true);
    }

    /**
     * Folders cannot be copied and throw before any check; files and web pages go through the
     * shared path with COPY.
     */
    public boolean kopier(String nyttFilnavn, boolean canUndo) {
        if (getType() == ElementType.TYPE_MAPPE)
            throw new RuntimeException("Ikke implementeret");

        return renameDeleteCopy(nyttFilnavn, canUndo, FileActionType.COPY);
    }

    /**
     * Repairs out-of-range values directly, with no events and no undo, and reports whether
     * anything changed. Example: findes 7 becomes FINDES_UKENDT, lastModified -5 becomes
     * LAST_MODIFIED_UKENDT, and sted 'X' becomes STED_INGEN, each setting aendret.
     */
    public boolean valider() {
        boolean aendret = false;

        if ((findes != FINDES_UKENDT)
                && (findes != FINDES)
                && (findes != FINDES_IKKE)) {
            findes = FINDES_UKENDT;
            aendret = true;
        }

        if ((lastModified < 0)
                && (lastModified != LAST_MODIFIED_UKENDT)
                && (lastModified != NAN)) {
            lastModified = LAST_MODIFIED_UKENDT;
            aendret = true;
        }

        if (stedTilIndex(sted) == -1) {
            sted = STED_INGEN;
            aendret = true;
        }

        // Fjern dobbelte separatorer i filnavnet
        if ((filnavn != null)
                && (filnavn.indexOf(File.separator + File.separator) != -1)) {
            System.out.println("Filnavn \u00e6ndret fra");
            System.out.println("    " + filnavn);
            filnavn = StringUtil.replace(filnavn, File.separator + File.separator, File.separator);
            System.out.println("  Til");
            System.out.println("    " + filnavn);

            aendret = true;
        }

        return aendret;
    }

    /**
     * The four base fields are reset through their undoable setters, so resetting a known findes
     * also clears lastModified. The other listed codes are accepted and leave the element
     * unchanged, and any unlisted code throws.
     */
    public void delvisReset(int type) {
        switch (type) {
            case FELT_TYPE_FINDES:
                setFindes(FINDES_UKENDT);
                break;
            case FELT_TYPE_LAST_MODIFIED:
                setLastModified(LAST_MODIFIED_UKENDT);
                break;
            case FELT_TYPE_STED:
                setSted(STED_INGEN);
                break;
            case FELT_TYPE_KATEGORIER:
                setKategorier(new KategoriList(this));
                break;

            case FELT_TYPE_SIZE:
            case FELT_TYPE_COMPARE:
            case FELT_TYPE_BREDDE:
            case FELT_TYPE_HOEJDE:
            case FELT_TYPE_DIMENSION:
            case FELT_TYPE_ANIMATION:
            case FELT_TYPE_ANTAL_UNDERBIBLIOTEKER:
            case FELT_TYPE_ANTAL_FILER:
            case FELT_TYPE_ANTAL_ELEMENTER:
            case FELT_TYPE_DOWNLOAD_STATUS:
            case FELT_TYPE_REF_STATUS:
            case FELT_TYPE_LOOP_COUNT:
            case FELT_TYPE_CONTENT_TYPE:
            case FELT_TYPE_FRA_FIL_LAENGDE:
            case FELT_TYPE_FRA_FIL_LAST_MODIFIED:
                // TODO implementer reset

                break;

            default:
                throw new RuntimeException("Internal error: Ukendt type " + type);
        }
    }

    /**
     * Adds the returned undo operation to the tree, if there is one; the protected variant below
     * only builds it.
     */
    public void resetVedFindes() {
        UndoOperation undoOperation = resetVedFindes(true);

        if (undoOperation != null)
            UndoTrae.addToCurrentTraed(undoOperation);
    }

    protected UndoOperation resetVedFindes(boolean fireEvents) {
        return resetLokal(fireEvents);
    }

    /**
     * Returns true when findes or lastModified changed; in that case the undo operation has been
     * added to the tree.
     */
    public boolean reset() {
        UndoOperation undoOperation = reset(true);

        if (undoOperation != null) {
            UndoTrae.addToCurrentTraed(undoOperation);

            return true;
        } else
            return false;
    }

    protected UndoOperation reset(boolean fireEvents) {
        return resetLokal(fireEvents);
    }

    /**
     * Clears only findes and lastModified; selected, sted, kommentar and kategorier are left as
     * they are. Example: findes FINDES, lastModified 5000 gives both -1 and UndoResetElement(this,
     * 0, 5000). When both are already unknown, null is returned and no event fires.
     */
    private UndoOperation resetLokal(boolean fireEvents) {
        boolean aendret = false;

        int tmpFindes = findes;
        long tmpLastModifeid = lastModified;

        if (findes != FINDES_UKENDT) {
            findes = FINDES_UKENDT;
            aendret = true;
        }

        if (lastModified != LAST_MODIFIED_UKENDT) {
            lastModified = LAST_MODIFIED_UKENDT;
            aendret = true;
        }

        UndoResetElement undoResetElement = null;

        if (aendret)
            undoResetElement = new UndoResetElement(this, tmpFindes, tmpLastModifeid);

        if (fireEvents && aendret) {
            fireActionListeners(EVENT_RESAT);
            Model.setAendretTrue();
        }

        return undoResetElement;
    }

    @Override
    public String toString() {
        // Shows only the name part of filnavn, computed without disk access.
        return "(en.element) " + FileUtil.calculateFileNameNoIO(filnavn) + " ";
    }

    /**
     * Model.typeTilLoadString(this) starts the builder before the element's own fields are
     * appended.
     */
    public final String toLoadString(boolean udenKategorier) {
        StringBuilder strb = Model.typeTilLoadString(this);
        toLoadString(strb, udenKategorier);

        return strb.toString();
    }

    /**
     * Field order must match the load constructor's layout for 34 or more fields: name, selected,
     * findes, lastModified, sted, kommentar, then category ids. The ids are left out when
     * udenKategorier is set.
     */
    public void toLoadString(StringBuilder strb, boolean udenKategorier) {
        StringUtil.appendedField(strb, filnavn);
        StringUtil.appendedField(strb, selected);
        StringUtil.appendedField(strb, findes);
        StringUtil.appendedField(strb, lastModified);
        StringUtil.appendedField(strb, sted);
        StringUtil.appendedField(strb, kommentar);

        if (!udenKategorier) {
            // The ids are written in the order toIder gives them, and the load constructor hands
            // them to setFraId in that same order.
            int[] kategoriIder = kategorier.toIder();

            for (int i = 0; i < kategoriIder.length; i++)
                StringUtil.appendedField(strb, kategoriIder[i]);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two elements with the same file name are still different unless their ids match; an
        // argument of any other class throws rather than returning false.
        if (obj instanceof FileToolElement)
            return (((FileToolElement) obj).id == id);
        else
            throw new RuntimeException("Ukendt klasse: " + obj.getClass().getName());
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so elements can sit in hash-based collections while their
        // names change.
        return id;
    }

    public boolean getDisposed() {
        return disposed;
    }

    /**
     * A second call only logs and returns. The element is not removed from the Model here; only
     * its category list is disposed.
     */
    public void dispose() {
        if (disposed) {
            Util.printMessageWithSourceLine("Er allerede disposed: " + this);
            return;
        }

        this.disposed = true;

        kategorier.dispose();
    }

    static private final long serialVersionUID = -6698350674118102152L;
}
