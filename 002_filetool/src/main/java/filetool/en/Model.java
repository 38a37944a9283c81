/*
 * Keeps the static model instance: every file, folder and web-page element, plus the settings
 * stored in the same data file, and reads and writes that file. A data file is a header line, then
 * the model comment lines, then one line per update operation, then one line per element.
 * hentLokal and gem read and write that order, and hentFraLoadStringOgReturnVersion and
 * toLoadString are the two halves of the header. hent loads into a fresh Model and skiftModel
 * moves the listeners across before it replaces the static instance; gem refuses to run during a
 * load or another save. Two hash maps with lowercase keys, built lazily and dropped by a timer,
 * reject duplicate file names and URLs on every add.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;

import filetool.en.opdater.AbstractOpdaterOperation;
import filetool.en.opdater.CheckAlleDelvistOperation;
import filetool.en.opdater.CheckAlleOperation;
import filetool.en.opdater.FjernFindesIkkeOperation;
import filetool.en.opdater.OpdaterAlleDelvistOperation;
import filetool.en.opdater.OpdaterAlleOperation;
import filetool.en.opdater.OpdaterCompareGrupperOperation;
import filetool.en.opdater.OpdaterManglendeFlListerOperation;
import filetool.en.opdater.OpdaterOperationListe;
import filetool.en.opdater.ResetAlleDelvistOperation;
import filetool.en.opdater.ResetAlleOperation;
import filetool.en.opdater.TilfoejFilOgMappeOperation;
import filetool.en.opdater.TilfoejFilOperation;
import filetool.en.opdater.TilfoejMappeOperation;
import filetool.en.opdater.UdfoerManglendeOpdateringerOperation;
import filetool.en.undo.UndoOpretLib;
import filetool.en.undo.UndoTilfoejFjernFil;
import filetool.en.undo.UndoTrae;
import filetool.fl.OpdaterTraad;
import filetool.plugin.kernel.FlytStierMellemPlatforme;
import filetool.util.image.CacheElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Indeholder alle fil-/mappe-/weblinkelementer der er blevet checket
 *
 */
public class Model extends ActionList {
    /**
     * Event names passed to fireActionListeners. Most setters below fire their event only when the
     * stored value really changes; setOpdaterOperationer and the two priority setters fire every
     * time, and reset always fires EVENT_MODEL_RESAT.
     */
    public static final String EVENT_UPDATE_ALL = "Update all";
    public static final String EVENT_MODEL_RESAT = "Resat";
    public static final String EVENT_AENDRET_AENDRET = "Ændret ændret";
    public static final String EVENT_FILNAVN_AENDRET = "Filnavn ændret";
    public static final String EVENT_OPDATER_OPERATIONER_AENDRET = "Opdater operationer ændret";
    public static final String EVENT_OPDATERINGS_PRIORITETER_AENDRET = "Opdaterings prioriteter ændret";
    public static final String EVENT_OPDATERINGS_PRIORITETER_AKTIV_AENDRET = "Opdaterings prioriteter aktiv ændret";
    public static final String EVENT_AUTO_OPDATER_AKTIV_AENDRET = "Auto opdater aktiv ændret";
    public static final String EVENT_AUTO_OPDATER_TID_AENDRET = "Auto opdater tid ændret";
    public static final String EVENT_STED_C_STI_AENDRET = "Sted C sti ændret";
    public static final String EVENT_STED_D_STI_AENDRET = "Sted D sti ændret";
    public static final String EVENT_MODEL_KOMMENTAR_AENDRET = "Model kommentar ændret";

    /**
     * Callback that udfoerPaaAlle applies to one element at a time; each bulk reset, check and
     * update method passes an anonymous subclass.
     */
    abstract static class ModelUdfoerPaaAlleOperation {
        public abstract void udfoerOperation(FileToolElement entitetsElement);
    }

    /**
     * Folder name appended to the data file's directory when the settings give no backup path. It
     * ends with the platform separator, so the result is already a directory path.
     */
    public static final String BACKUP_LIB = "Backup" + File.separator;
    /**
     * Encoding for reading and writing the non-flat data format. Flat import reads without naming
     * an encoding, and flat export passes null instead.
     */
    public static final String DATA_FILE_ENCODING = "UTF-8";

    /**
     * The instance returned by getModel and replaced by skiftModel.
     */
    private static Model model;
    /**
     * gem returns early while either flag is set, so a save never overlaps a load started through
     * hent or another save.
     */
    private static boolean saveIgang = false;
    private static boolean loadIgang = false;

    /**
     * Written first in every header. A file with a lower number is read through the version
     * branches of the parsers, is reread as cp1252 when below 40, and leaves the model marked
     * changed so that the next save writes this format.
     */
    public static final int VERSION = 40;

    /**
     * Loads into a fresh Model, so the current model stays in place if reading throws; loadIgang
     * is cleared in finally even on failure.
     */
    public static void hent(String filnavn) throws Exception {
        try {
            loadIgang = true;

            Model newModel = new Model();
            newModel.hentLokal(filnavn);
            skiftModel(newModel);
        }
        finally {
            loadIgang = false;
        }
    }

    /**
     * The order matters: listeners are captured from the old lists before those lists are
     * disposed, and the static field is switched before the final event, so listeners that call
     * getModel already see the loaded data.
     */
    private static void skiftModel(Model newModel) {
        FlytStierMellemPlatforme.flytStier(newModel);

        // Flyt actionListener fra entitetselementer til entitetselementer
        if (model.getEntitetsElementer() != null) {
            // The element list's listeners are moved so that subscribers keep receiving events
            // from the new list.
            ActionList ac = model.getEntitetsElementer().getActionList();
            model.getEntitetsElementer().dispose();

            if (ac != null) {
                newModel.getEntitetsElementer().setActionList(ac);
            }
        }

        // Flyt actionListener fra model til model
        ActionList ac = model.getActionList();

        if (ac != null) {
            newModel.setActionList(ac);
        }

        if (model.getOpdaterOperationer() != null) {
            model.getOpdaterOperationer().dispose();
        }

        model = newModel;

        // EVENT_UPDATE_ALL with index -1 goes to the moved listeners, so they redraw from the
        // whole new list.
        model.getEntitetsElementer().fireActionListeners(model.getEntitetsElementer(), -1, EVENT_UPDATE_ALL);
    }

    /**
     * One-letter code that starts each element line. hentElementFraString dispatches on the same
     * letters, so a new element type needs both places changed; an unknown type throws.
     */
    public static StringBuilder typeTilLoadString(FileToolElement entitetsElement) {
        switch (entitetsElement.getType()) {
            case TYPE_FIL:
                return new StringBuilder("F");
            case TYPE_MAPPE:
                return new StringBuilder("M");
            case TYPE_WEB_PAGE:
                return new StringBuilder("W");
            default:
                throw new RuntimeException("Ukendt type: " + entitetsElement.getType());
        }
    }

    /**
     * Adds elements from a file to the current model, either from a flat list with one name or URL
     * per line, or from a data file whose header, comment lines and operation lines are skipped.
     * Each element passes the optional filter and is then added with undo. A duplicate instead
     * tags the element already in the model with the settings' already-imported categories.
     */
    public static void importFiler(String filnavn, Filter filter, boolean fladt, boolean udenKategorier) throws Exception {
        List<String> linjer;
        // Flat files are read without a named encoding, and data files as UTF-8.
        if (fladt) {
            linjer = FileUtil.readLinesInFile(filnavn);
        }
        else {
            linjer = FileUtil.readLinesInFile(filnavn, DATA_FILE_ENCODING);
        }

        int antalElementer = linjer.size();
        Iterator<String> linjerIterator = linjer.iterator();

        int version = 0;

        // The header is parsed into a throwaway Model only to learn the version and how many
        // comment and operation lines follow; those lines are then skipped, so only element lines
        // remain.
        if (!fladt) {
            // Spring model linjen over
            String modelLinje = linjerIterator.next();

            Model newModel = new Model();
            version = newModel.hentFraLoadStringOgReturnVersion(modelLinje);

            // The returned iterator must replace the old one, because for old versions it walks a
            // cp1252 reread of the same file.
            linjerIterator = loadOldEncoding(filnavn, linjerIterator, version);

            for (int i = 0; i < newModel.antalModelKommentarLinjer; i++) {
                if (!linjerIterator.hasNext()) {
                    throw new RuntimeException("Model kommentar mangler");
                }

                // Skip
                linjerIterator.next();
            }

            // antalElementer is reduced to the element lines plus the header line; the header is
            // taken off through the -1 when the progress maximum is set.
            antalElementer = antalElementer - newModel.antalModelKommentarLinjer;

            for (int i = 0; i < newModel.antalOpdaterOperationer; i++) {
                if (!linjerIterator.hasNext()) {
                    throw new RuntimeException("Opdater operationer mangler");
                }

                // Skip
                linjerIterator.next();
            }

            antalElementer = antalElementer - newModel.antalOpdaterOperationer;
        }

        ProgressState progressState = ProgressThreadData.createProgressState();
        if (fladt) {
            progressState.setMaximum(antalElementer);
        }
        else {
            // Example: 16 lines with 2 comment lines and 3 operation lines give antalElementer 11
            // and a maximum of 10, one step per element line. Flat files have no header, but the
            // empty lines they skip never advance the bar.
            progressState.setMaximum(antalElementer - 1);
        }

        while (linjerIterator.hasNext()) {
            String linje = linjerIterator.next();

            FileToolElement nyt;

            if (fladt) {
                if (linje.length() == 0) {
                    continue;
                }

                if (linje.toLowerCase().startsWith("http:") || linje.toLowerCase().startsWith("https:") || linje.toLowerCase().startsWith("www.")) {
                    nyt = new WebPage(linje);
                }
                else {
                    nyt = new Fil(linje);
                }
            }
            else {
                // Element lines are parsed by the current model's parser, using the version read
                // from the file's header.
                nyt = Model.getModel().hentElementFraString(linje, version);

                // "Uden kategorier": an element that has categories gets an empty category list
                // (its owner is named "Import"); an element without categories keeps none.
                if (udenKategorier) {
                    // Erstat kategorier
                    KategoriList kategorier = nyt.getKategorierCloned("Import");
                    if (kategorier.size() > 0) {
                        nyt.setKategorier(new KategoriList("Import"));
                    }
                    // The cloned category list is only inspected, so it is disposed whichever
                    // branch ran.
                    kategorier.dispose();
                }
            }

            boolean ok = true;

            if (filter != null) {
                if (!filter.opfylderFileToolElementFilteret(nyt)) {
                    ok = false;
                }
            }

            if (ok) {
                // add returns false for a duplicate and disposes nyt itself. nyt is then only read
                // for its URL and file name, to find the existing entry: by URL first for web
                // pages, then by lowercase file name. Only when neither is found is the line
                // reported.
                if (!Model.getModel().add(nyt)) {
                    FileToolElement findes = null;
                    if (nyt instanceof WebPage) {
                        WebPage web = (WebPage) nyt;
                        findes = Model.getModel().findUrl(web.getFraFilnavn().toString());
                    }

                    if (findes != null) {
                        findes.addKategorier(Opsaetning.hent().getErAlleredeImporteretKategorier());
                    } else {
                        FileToolElement findesFilnavn = Model.getModel().findFilnavn(nyt.getFilnavn());

                        if (findesFilnavn != null) {
                            findesFilnavn.addKategorier(Opsaetning.hent().getErAlleredeImporteretKategorier());
                        }
                        else {
                            Util.printMessageWithSourceLine("Ikke tilføjet: " + linje);
                        }
                    }
                }
            } else {
                // An element rejected by the filter never entered the model, so it is disposed
                // here.
                nyt.dispose();
            }

            progressState.incCurrent();
        }

        ProgressThreadData.disposeProgressState(progressState);
    }

    /**
     * From version 40 on, the UTF-8 lines are used as they are. Older files are read again in full
     * as cp1252, and the new iterator is moved past the header; the header values already parsed
     * from the UTF-8 read are kept.
     */
    private static Iterator<String> loadOldEncoding(String filnavn, Iterator<String> linjerIterator, int version) {
        if (version >= 40) {
            // Allerede indlæst
            return linjerIterator;
        }

        Util.printMessageWithSourceLine("Loading file \"" + filnavn + "\" using old encoding");

        List<String> linjer = FileUtil.readLinesInFile(filnavn, "cp1252");
        Iterator<String> ny = linjer.iterator();
        // Spring model linjen over
        ny.next();

        return ny;
    }

    /**
     * Writes the given elements to a file through a temp-file writer: either a flat list of URLs
     * and file names, or data-format element lines under a header that announces no comments and
     * no operations. With append, lines are added after the existing content.
     */
    public static void exportFiler(final String filnavn, final Collection<filetool.fl.FileToolElement> filterFileToolElementer, final boolean fladt, final boolean udenKategorier, final boolean append) {
        final Collection<filetool.fl.FileToolElement> filterFileToolElementerFinal = filterFileToolElementer;
        final boolean udenKategorierFinal = udenKategorier;
        boolean skrivHeaderTmp = false;
        // An appended export to a file that doesn't exist yet still needs a header, or the result
        // couldn't be imported as a data file.
        if (append) {
            if (!FileUtil.exists(filnavn)) {
                skrivHeaderTmp = true;
            }
        }
        final boolean skrivHeaderFinal = skrivHeaderTmp;

        FileUtil.WriteUsingTempFileAction action = new FileUtil.WriteUsingTempFileAction() {
            @Override
            public void writeContentOfFile(final BufferedWriter sWriter) throws IOException {
                // toLoadString(true, ...) reports zero operations, zero comment lines and a zero
                // skrallespandsId, so importFiler skips nothing before the element lines.
                // Appending to an existing file adds only element lines below its header.
                if (!fladt && (!append || skrivHeaderFinal)) {
                    sWriter.write(Model.model.toLoadString(true, new String[0]));
                    sWriter.newLine();
                }

                for (filetool.fl.FileToolElement nextFilterElement : filterFileToolElementerFinal) {
                    String linje;
                    if (fladt) {
                        // Web pages are written as their source URL, so a flat import turns them
                        // back into web pages when the URL has one of the prefixes it recognizes.
                        if (nextFilterElement.getEntitet() instanceof WebPage) {
                            WebPage web = (WebPage) nextFilterElement.getEntitet();
                            linje = web.getFraFilnavn().toString();
                        }
                        else {
                            linje = nextFilterElement.getEntitet().getFilnavn();
                        }
                    } else {
                        // udenKategorierFinal is passed to the element's own serializer, which
                        // decides what is left out.
                        linje = nextFilterElement.getEntitet().toLoadString(udenKategorierFinal);
                    }

                    sWriter.write(linje);
                    sWriter.newLine();
                }
            }

            @Override
            public boolean backupOldFile() {
                return false;
            }
        };

        try {
            // Flat output passes a null encoding, the counterpart of the unnamed encoding used by
            // flat import. Checked exceptions are rethrown wrapped in RuntimeException.
            FileUtil.writeUsingTempFile(filnavn, append, fladt ? null : DATA_FILE_ENCODING, action);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static boolean firstUdskrevet = false;

    /**
     * Unsaved-changes flag: set by most setters, by add and by remove, and cleared by a load of a
     * current-version file and at the start of gem.
     */
    private boolean aendret;
    /**
     * Data file path that gem writes to; it is empty after reset.
     */
    private String filnavn;
    /**
     * Created lazily by getEntitetsElementer, and replaced by reset and hentLokal.
     */
    private FileToolElementListe entitetsElementer;

    /**
     * With udskrivHvisTom false, only elements that still have listeners are printed, so the
     * output shows leftover registrations only.
     */
    public static void printAlleEntitetsElementersActionListeners(final boolean udskrivHvisTom) {
        Iterator<FileToolElement> ftIterator = model.getEntitetsElementer().clonedIterator();
        while (ftIterator.hasNext()) {
            FileToolElement nextFileToolElement = ftIterator.next();

            // Udskriv kun problemer
            if (!udskrivHvisTom && nextFileToolElement.isActionListenersEmpty()) {
                continue ;
            }

            if (!firstUdskrevet) {
                firstUdskrevet = true;
            }

            nextFileToolElement.printActionListeners(1);
        }
    }

    /**
     * Returns true as soon as no element has a listener left, which includes an empty list.
     */
    public static boolean erAlleEntitetsElementersActionsListenersTom() {
        Iterator<FileToolElement> iterator = model.getEntitetsElementer().clonedIterator();
        while (iterator.hasNext()) {
            FileToolElement ft = iterator.next();

            if (!ft.isActionListenersEmpty()) {
                return false;
            }
        }

        return true;
    }

    public static void printEntitetsElementerListsActionListeners() {
        model.getEntitetsElementer().printActionListeners();
    }

    public static boolean erEntitetsElementerActionsListenersTom() {
        return model.getEntitetsElementer().isActionListenersEmpty();
    }

    /* Singeleton funktioner */
    public static Model getModel() {
        // Created on first use; hent later replaces it through skiftModel.
        if (model == null) {
            model = new Model();
        }

        return model;
    }

    public static boolean getSaveIgang() {
        return saveIgang;
    }

    /**
     * Static shortcuts that act on the getModel() instance.
     */
    public static boolean erFilnavnSat() {
        return Model.getModel().filnavnSat();
    }

    public static boolean erAendret() {
        return Model.getModel().getAendret();
    }

    public static void setAendretTrue() {
        Model.getModel().setAendret(true);
    }

    /**
     * Length of both priority arrays after reset or after a header parse; headers from version 33
     * on store every slot.
     */
    public static final int ANTAL_OPDATERINGS_PRIORITETER = 14;
    /* Singeleton funktioner */

    // Fælles
    private int maxCompareGruppe = 0;
    /**
     * Lowercase file name to element, and lowercase source URL to web page. Both are null whenever
     * the maps aren't built; addIntern relies on them matching the element list to detect
     * duplicates.
     */
    private HashMap<String, FileToolElement> filnavnHashMap;
    private HashMap<String, WebPage> urlHashMap;
    /**
     * Timer ticks left before the maps are dropped; every buildMaps call sets it back to 100.
     */
    private int mapTimer;
    private ActionListener mapActionListener;
    /**
     * Static, so a single lock covers map building, dropping and lookups for every Model instance.
     */
    private static Object mapSynchronizationObject = new Object();

    /**
     * Number of operation lines that the header announces. hentLokal and importFiler use it to
     * know how many lines follow the comments, and setOpdaterOperationer keeps it equal to the
     * list size.
     */
    private int antalOpdaterOperationer;

    // Skal gemmes i fil:
    private OpdaterOperationListe opdaterOperationer;
    /**
     * Starting backup number given to the temp-file writer in gem, and replaced by the number the
     * writer reports back.
     */
    private int backupNummer;
    /**
     * Written in the header; gem refreshes it through SkrallespandsElementListeHeader before
     * writing, and export headers write 0 instead.
     */
    private long skrallespandsId = 0;
    private boolean autoOpdaterAktiv;
    private int autoOpdaterTid;
    /**
     * Slot i holds a priority value; the header parser repairs them until every value 0..13
     * appears once. opdateringsPrioriteterAktiv holds one flag per slot.
     */
    private int[] opdateringsPrioriteter;
    private boolean[] opdateringsPrioriteterAktiv;

    // Skal gemmes i fil:
    private String stedCSti;
    private String stedDSti;
    /**
     * Number of comment lines after the header, read from headers of version 35 or later;
     * modelKommentar holds those lines joined with "\n".
     */
    private int antalModelKommentarLinjer;
    private String modelKommentar;

    /**
     * Every default comes from reset.
     */
    public Model() {
        reset();
    }

    public boolean getAendret() {
        return aendret;
    }

    /**
     * Puts the model back to its defaults: identity priorities (slot i holds i), all slots active,
     * auto update off with time 10, empty operation and element lists, and the maps dropped.
     * Listeners registered on the model itself are kept.
     */
    public void reset() {
        this.aendret = false;
        this.filnavn = "";
        this.backupNummer = 1;
        this.autoOpdaterAktiv = false;
        this.autoOpdaterTid = 10;
        this.opdaterOperationer = new OpdaterOperationListe();
        this.antalOpdaterOperationer = 0;
        this.opdateringsPrioriteter = new int[ANTAL_OPDATERINGS_PRIORITETER];
        this.opdateringsPrioriteterAktiv = new boolean[ANTAL_OPDATERINGS_PRIORITETER];
        for (int i = 0; i < opdateringsPrioriteter.length; i++) {
            opdateringsPrioriteter[i] = i;
            opdateringsPrioriteterAktiv[i] = true;
        }
        this.stedCSti = "";
        this.stedDSti = "";
        this.modelKommentar = "";

        this.filnavnHashMap = null;
        this.urlHashMap = null;
        this.skrallespandsId = 0;

        // On the first call from the constructor the field is still null, so getEntitetsElementer
        // creates a list that is disposed at once and has no listeners to move.
        kopiOgSkiftEntitetsElementerOgFireEvent(new FileToolElementListe());

        // Skal altid fyres
        fireActionListeners(EVENT_MODEL_RESAT);
    }

    /**
     * Swaps in a new element list: the old list's listeners move to the new one, the old list is
     * disposed, and EVENT_UPDATE_ALL is fired on the new list so views rebuild.
     */
    private void kopiOgSkiftEntitetsElementerOgFireEvent(FileToolElementListe nyeValg) {
        FileToolElementListe ftElementListe = null;

        // Flyt actionListener fra gamle til nye
        if (getEntitetsElementer() != null) {
            ActionList ac = getEntitetsElementer().getActionList();
            getEntitetsElementer().dispose();

            if (ac != null) {
                nyeValg.setActionList(ac);
            }
        }

        this.entitetsElementer = nyeValg;

        this.entitetsElementer.fireActionListeners(getEntitetsElementer(), -1, EVENT_UPDATE_ALL);
    }

    /**
     * The event fires only on a transition, so the many setAendret(true) calls made by setters
     * don't repeat it while the model is already marked changed.
     */
    public void setAendret(boolean aendret) {
        boolean vaerdiAendret = (this.aendret != aendret);

        this.aendret = aendret;

        if (vaerdiAendret) {
            fireActionListeners(EVENT_AENDRET_AENDRET);
        }
    }

    /**
     * Reads the file name through getModel(); true only for a name that is non-null and non-empty.
     */
    public boolean filnavnSat() {
        return ((Model.getModel().getFilnavn() != null) && (Model.getModel().getFilnavn().length() > 0));
    }

    public String getFilnavn() {
        return filnavn;
    }

    public void setFilnavn(String filnavn) {
        // StringUtil.stringEquals does the comparison, and the event fires only when the name
        // differs.
        boolean vaerdiAendret = !StringUtil.stringEquals(this.filnavn, filnavn);
        this.filnavn = filnavn;
        if (vaerdiAendret) {
            fireActionListeners(EVENT_FILNAVN_AENDRET);
        }
    }

    /**
     * Never returns null: creates an empty list on first access.
     */
    public FileToolElementListe getEntitetsElementer() {
        if (entitetsElementer == null) {
            entitetsElementer = new FileToolElementListe();
        }

        return entitetsElementer;
    }

    private int getBackupNummer() {
        return backupNummer;
    }

    private void setBackupNummer(int backupNummer) {
        this.backupNummer = backupNummer;
    }

    public boolean getAutoOpdaterAktiv() {
        return autoOpdaterAktiv;
    }

    /**
     * Does nothing when the value is unchanged; otherwise marks the model changed before firing,
     * so listeners already see aendret as true.
     */
    public void setAutoOpdaterAktiv(boolean autoOpdaterAktiv) {
        if (this.autoOpdaterAktiv == autoOpdaterAktiv) {
            return;
        }

        this.autoOpdaterAktiv = autoOpdaterAktiv;
        setAendret(true);

        fireActionListeners(EVENT_AUTO_OPDATER_AKTIV_AENDRET);
    }

    public int getAutoOpdaterTid() {
        return autoOpdaterTid;
    }

    public void setAutoOpdaterTid(int autoOpdaterTid) {
        if (this.autoOpdaterTid == autoOpdaterTid) {
            return;
        }

        this.autoOpdaterTid = autoOpdaterTid;
        setAendret(true);

        fireActionListeners(EVENT_AUTO_OPDATER_TID_AENDRET);
    }

    public OpdaterOperationListe getOpdaterOperationer() {
        return opdaterOperationer;
    }

    /**
     * The old list is disposed and the count updated, so that the next header gem writes announces
     * exactly as many operation lines as it then writes. size() is called on the argument, so it
     * can't be null.
     */
    public void setOpdaterOperationer(OpdaterOperationListe opdaterOperationer) {
        if (this.opdaterOperationer != null) {
            this.opdaterOperationer.dispose();
        }

        this.opdaterOperationer = opdaterOperationer;
        this.antalOpdaterOperationer = this.opdaterOperationer.size();

        setAendret(true);

        fireActionListeners(EVENT_OPDATER_OPERATIONER_AENDRET);
    }

    public int[] getOpdateringsPrioriteter() {
        return opdateringsPrioriteter;
    }

    /**
     * Stores the caller's array itself with no repair step, unlike the header parser; later writes
     * to that array reach the model without marking it changed or firing an event.
     */
    public void setOpdateringsPrioriteter(int[] opdateringsPrioriteter) {
        this.opdateringsPrioriteter = opdateringsPrioriteter;
        setAendret(true);

        fireActionListeners(EVENT_OPDATERINGS_PRIORITETER_AENDRET);
    }

    public boolean[] getOpdateringsPrioriteterAktiv() {
        return opdateringsPrioriteterAktiv;
    }

    public void setOpdateringsPrioriteterAktiv(boolean[] opdateringsPrioriteterAktiv) {
        this.opdateringsPrioriteterAktiv = opdateringsPrioriteterAktiv;
        setAendret(true);

        fireActionListeners(EVENT_OPDATERINGS_PRIORITETER_AKTIV_AENDRET);
    }

    /**
     * Synchronized on this instance, not on the static map lock.
     */
    public synchronized int getMaxCompareGruppe() {
        return maxCompareGruppe;
    }

    /**
     * Rescans all elements for the highest compare group. The result is 0 for an empty list or
     * when no element has a value above 0.
     */
    public synchronized void opdaterMaxCompareGruppe() {
        int max = 0;
        Iterator<filetool.en.FileToolElement> ia = getEntitetsElementer().clonedIterator();
        while (ia.hasNext()) {
            FileToolElement element = ia.next();
            if (max < element.getCompare(false)) {
                max = element.getCompare(false);
            }
        }
        maxCompareGruppe = max;
    }

    /**
     * Hands out the next unused group number: with a maximum of 5 it returns 6 and keeps 6.
     */
    public synchronized int incMaxCompareGruppe() {
        maxCompareGruppe++;
        return maxCompareGruppe;
    }

    /**
     * Only ever raises the maximum; it is called for each element loaded or added.
     */
    private void checkMaxCompareGruppeFor(final FileToolElement nyElement) {
        if (getMaxCompareGruppe() < nyElement.getCompare(false)) {
            maxCompareGruppe = nyElement.getCompare(false);
        }
    }


    public String getStedCSti() {
        return stedCSti;
    }

    public void setStedCSti(String stedCSti) {
        // The reference test covers null against null, and equals handles the rest, so the event
        // fires only on a real change.
        if (this.stedCSti == stedCSti || (this.stedCSti != null && this.stedCSti.equals(stedCSti))) {
            return;
        }

        this.stedCSti = stedCSti;
        setAendret(true);

        fireActionListeners(EVENT_STED_C_STI_AENDRET);
    }


    public String getStedDSti() {
        return stedDSti;
    }

    public void setStedDSti(String stedDSti) {
        if (this.stedDSti == stedDSti || (this.stedDSti != null && this.stedDSti.equals(stedDSti))) {
            return;
        }

        this.stedDSti = stedDSti;
        setAendret(true);

        fireActionListeners(EVENT_STED_D_STI_AENDRET);
    }

    public String getModelKommentar() {
        return modelKommentar;
    }

    public void setModelKommentar(String modelKommentar) {
        // The argument is compared as given but stored trimmed.
        if (this.modelKommentar == modelKommentar || (this.modelKommentar != null && this.modelKommentar.equals(modelKommentar))) {
            return;
        }

        this.modelKommentar = modelKommentar.trim();
        setAendret(true);

        fireActionListeners(EVENT_MODEL_KOMMENTAR_AENDRET);
    }

    /**
     * Parses the header line into this model's fields and returns the file's version. Priorities
     * and their flags, the operation count and the auto-update settings are set to defaults first.
     * Fields that an older version lacks then keep those defaults, or whatever value the instance
     * already held.
     */
    public int hentFraLoadStringOgReturnVersion(String linje) {
        // version,BackupNummer,AntalOperationer,opdateringsPrioriteter
        String[] dele = StringUtil.splitStringAtComma(linje, true);

        int version = StringUtil.stringToInt(dele[0]);

        if (version <= 27) {
            // Versioner fra og med version 28 anvender escape-tegn
            dele = StringUtil.splitStringAtComma(linje, false);
        }

        this.antalOpdaterOperationer = 0;
        this.autoOpdaterAktiv = false;
        this.autoOpdaterTid = 10;
        this.opdateringsPrioriteter = new int[ANTAL_OPDATERINGS_PRIORITETER];
        this.opdateringsPrioriteterAktiv = new boolean[ANTAL_OPDATERINGS_PRIORITETER];
        for (int i = 0; i < opdateringsPrioriteter.length; i++) {
            opdateringsPrioriteterAktiv[i] = true;
        }

        // Layout for version 40: [0] version, [1] backup, [2] operations, [3..16] priorities,
        // [17..30] flags, [31] skrallespandsId, [32] auto-update active, [33] time, [34] stedCSti,
        // [35] stedDSti, [36] comment line count.
        if (version > 2) {
            if (version < 6) {
                // Versions 3 to 5 yield only the backup number, read from field 7.
                backupNummer = StringUtil.stringToInt(dele[7]);
            } else {
                int offset = 0;

                backupNummer = StringUtil.stringToInt(dele[1]);
                antalOpdaterOperationer = StringUtil.stringToInt(dele[2]);
                offset = 3;

                if (version >= 7) {
                    int antalOpdateringsPrioriteterILoadfil;
                    // Slot count stored per version: 7 gives 6, 8 to 31 give 8, 32 gives 10, and
                    // 33 or later give all 14. Slots past the stored count keep 0 and are fixed by
                    // the repair loop below.
                    if (version < 8) {
                        antalOpdateringsPrioriteterILoadfil = 6;
                    } else if (version < 32) {
                        antalOpdateringsPrioriteterILoadfil = 8;
                    } else if (version < 33) {
                        antalOpdateringsPrioriteterILoadfil = 10;
                    } else {
                        antalOpdateringsPrioriteterILoadfil = opdateringsPrioriteter.length;
                    }

                    for (int i = 0; i < antalOpdateringsPrioriteterILoadfil; i++) {
                        opdateringsPrioriteter[i] = StringUtil.stringToInt(dele[offset + i]);
                    }

                    offset = offset + antalOpdateringsPrioriteterILoadfil;

                    // Flags follow the priorities from version 10 on; older files leave every flag
                    // true.
                    if (version >= 10) {
                        for (int i = 0; i < antalOpdateringsPrioriteterILoadfil; i++) {
                            opdateringsPrioriteterAktiv[i] = dele[offset + i].equals("true");
                        }

                        offset = offset + antalOpdateringsPrioriteterILoadfil;
                    }
                }
                else {
                    // Version 6 stores no priorities, so slot i gets value i.
                    for (int i = 0; i < opdateringsPrioriteter.length; i++) {
                        opdateringsPrioriteter[i] = i;
                    }
                }

                if (version >= 8) {
                    skrallespandsId = StringUtil.stringToLong(dele[offset]);
                    offset = offset + 1;
                }

                if (version >= 19) {
                    autoOpdaterAktiv = dele[offset].equals("true");
                    offset = offset + 1;

                    autoOpdaterTid = StringUtil.stringToInt(dele[offset]);
                    offset = offset + 1;
                }

                if (version >= 22) {
                    stedCSti = dele[offset];
                    offset = offset + 1;

                    stedDSti = dele[offset];
                    offset = offset + 1;
                }

                if (version >= 35) {
                    antalModelKommentarLinjer = StringUtil.stringToInt(dele[offset]);
                    offset = offset + 1;
                }

            }

        } else {
            backupNummer = 1;
        }

        // Der kan være problemer med prioriteter:
        boolean rettet;
        // Example from a version 8 file: slots 8..13 hold 0. In the first pass, value 0 is found
        // again at slots 8..13, which become -1, and the missing values 8..13 then take those
        // slots in order. The second pass finds nothing to change, which ends the loop.
        do {
            rettet = false;

            for (int i = 0; i < ANTAL_OPDATERINGS_PRIORITETER; i++) {
                boolean findes = false;

                for (int j = 0; j < ANTAL_OPDATERINGS_PRIORITETER; j++) {
                    if (opdateringsPrioriteter[j] == i) {
                        if (findes) {
                            Util.printMessageWithSourceLine("Værdi " + i + " står dobbelt");
                            opdateringsPrioriteter[j] = -1;
                            rettet = true;
                        }
                        findes = true;
                    }
                }

                // Only slots marked -1 are refilled, so a value that is missing with no free slot
                // stays missing.
                if (!findes) {
                    Util.printMessageWithSourceLine("Værdi " + i + " findes ikke");

                    for (int j = 0; j < ANTAL_OPDATERINGS_PRIORITETER; j++) {
                        if (opdateringsPrioriteter[j] == -1) {
                            opdateringsPrioriteter[j] = i;
                            rettet = true;
                            break;
                        }
                    }
                }
            }
        }
        while (rettet);

        // The backup number read from the header is passed through
        // SkrallespandsElementListe.modificerBackupNummer with skrallespandsId before it is
        // stored.
        this.backupNummer = SkrallespandsElementListe.modificerBackupNummer(this.backupNummer, 1, skrallespandsId);

        return version;
    }

    /**
     * Writes the header fields in the exact order that hentFraLoadStringOgReturnVersion reads for
     * version 35 or later. With erHeader true, the operation count and skrallespandsId are written
     * as 0. The paths are put in double quotes, and the last field is the number of comment lines
     * the caller will write.
     */
    public String toLoadString(boolean erHeader, String[] kommentarLinjer) {
        String opdateringsPrioriteterString = "";
        for (int i = 0; i < opdateringsPrioriteter.length; i++) {
            opdateringsPrioriteterString = opdateringsPrioriteterString + "," + opdateringsPrioriteter[i];
        }

        for (int i = 0; i < opdateringsPrioriteterAktiv.length; i++) {
            opdateringsPrioriteterString = opdateringsPrioriteterString + "," + opdateringsPrioriteterAktiv[i];
        }

        // version,BackupNummer,AntalOperationer,opdateringsPrioriteter
        return VERSION + "," + backupNummer + "," + (erHeader ? 0 : antalOpdaterOperationer) + opdateringsPrioriteterString + "," + (erHeader ? 0L : skrallespandsId) + "," + autoOpdaterAktiv + "," + autoOpdaterTid + ",\"" + stedCSti + "\",\"" + stedDSti + "\"," + kommentarLinjer.length;
    }

    /**
     * The first field is a tag that chooses the operation class, and the remaining fields plus the
     * file version go to its constructor. "t" is accepted as well as "tf", but
     * opdaterOperationToLoadString always writes "tf". The split here uses no escapes whatever the
     * version. An unknown tag throws and aborts the whole load.
     */
    private AbstractOpdaterOperation opretOpdaterOperation(String linje, int version) {
        String[] dele = StringUtil.splitStringAtComma(linje, false);

        if (dele[0].equals("c")) {
            return new CheckAlleOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("cd")) {
            return new CheckAlleDelvistOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("o")) {
            return new OpdaterAlleOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("od")) {
            return new OpdaterAlleDelvistOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("r")) {
            return new ResetAlleOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("rd")) {
            return new ResetAlleDelvistOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("ff")) {
            return new FjernFindesIkkeOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("tf") || dele[0].equals("t")) {
            return new TilfoejFilOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("tm")) {
            return new TilfoejMappeOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("ta")) {
            return new TilfoejFilOgMappeOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("cg")) {
            return new OpdaterCompareGrupperOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("um")) {
            return new UdfoerManglendeOpdateringerOperation(dele, 1, dele.length, version);
        } else if (dele[0].equals("om")) {
            return new OpdaterManglendeFlListerOperation(dele, 1, dele.length, version);
        } else {
            throw new RuntimeException("Internal error: Ukendt opdater operation");
        }
    }

    private String opdaterOperationToLoadString(AbstractOpdaterOperation opdaterOperation) {
        // Empty operation data gives the bare tag with no trailing comma. This tag table must stay
        // the same as the one in opretOpdaterOperation.
        String operationData = opdaterOperation.toLoadString();

        if (operationData.length() > 0) {
            operationData = "," + operationData;
        }

        if (opdaterOperation instanceof CheckAlleOperation) {
            return "c" + operationData;
        } else if (opdaterOperation instanceof CheckAlleDelvistOperation) {
            return "cd" + operationData;
        } else if (opdaterOperation instanceof OpdaterAlleOperation) {
            return "o" + operationData;
        } else if (opdaterOperation instanceof OpdaterAlleDelvistOperation) {
            return "od" + operationData;
        } else if (opdaterOperation instanceof ResetAlleOperation) {
            return "r" + operationData;
        } else if (opdaterOperation instanceof ResetAlleDelvistOperation) {
            return "rd" + operationData;
        } else if (opdaterOperation instanceof FjernFindesIkkeOperation) {
            return "ff" + operationData;
        } else if (opdaterOperation instanceof TilfoejFilOperation) {
            return "tf" + operationData;
        } else if (opdaterOperation instanceof TilfoejMappeOperation) {
            return "tm" + operationData;
        } else if (opdaterOperation instanceof TilfoejFilOgMappeOperation) {
            return "ta" + operationData;
        } else if (opdaterOperation instanceof OpdaterCompareGrupperOperation) {
            return "cg" + operationData;
        } else if (opdaterOperation instanceof UdfoerManglendeOpdateringerOperation) {
            return "um" + operationData;
        } else if (opdaterOperation instanceof OpdaterManglendeFlListerOperation) {
            return "om" + operationData;
        } else {
            throw new RuntimeException("Internal error: Ukendt opdater operation");
        }
    }

    /**
     * Reads a whole data file into this model. The element list is assigned directly, with no
     * events, because hent's skiftModel moves the listeners over afterwards. A file shorter than
     * its header announces ends the load with an exception from the iterator.
     */
    private void hentLokal(String filnavn) throws Exception {
        setFilnavn(filnavn);

        List<String> linjer = FileUtil.readLinesInFile(filnavn, DATA_FILE_ENCODING);

        int antalElementer = linjer.size();
        Iterator<String> linjerIterator = linjer.iterator();

        // Første linje indeholder model data
        String modelLinje = linjerIterator.next();

        int version = hentFraLoadStringOgReturnVersion(modelLinje);

        linjerIterator = loadOldEncoding(filnavn, linjerIterator, version);

        StringBuilder modelKommentar = new StringBuilder();
        // The lines are joined with "\n", the same separator gem splits on when saving.
        for (int i = 0; i < antalModelKommentarLinjer; i++) {
            if (i > 0) {
                modelKommentar.append("\n");
            }

            String linje = linjerIterator.next();

            if (linje == null) {
                throw new RuntimeException("Model kommentar mangler");
            }

            modelKommentar.append(linje);
        }

        this.modelKommentar = modelKommentar.toString();

        // Næste linjer indeholder opdaterings operationer
        for (int i = 0; i < antalOpdaterOperationer; i++) {
            String linje = linjerIterator.next();

            if (linje == null) {
                throw new RuntimeException("Opdater operationer mangler");
            }

            // Each line is parsed with the file's version and appended to the operation list that
            // reset created.
            AbstractOpdaterOperation opdaterAfFelt = opretOpdaterOperation(linje, version);

            getOpdaterOperationer().add(opdaterAfFelt);
        }

        ProgressState progressState = ProgressThreadData.createProgressState();
        // Example: 20 lines with 1 comment line and 3 operation lines give 15 elements, used both
        // as the list's initial size and as the progress maximum.
        int nyTotalAntalElementer = antalElementer - this.antalOpdaterOperationer - this.antalModelKommentarLinjer - 1;
        progressState.setMaximum(nyTotalAntalElementer);

        this.entitetsElementer = new FileToolElementListe(nyTotalAntalElementer);
        // The maps are cleared, so the first addIntern rebuilds them from the new, still empty
        // list; each element is then checked only against the ones loaded before it.
        filnavnHashMap = null;
        urlHashMap = null;

        // Nu hentes de efterfølgende elementer:
        while (linjerIterator.hasNext()) {
            String linje = linjerIterator.next();

            FileToolElement nyElement = hentElementFraString(linje, version);
            checkMaxCompareGruppeFor(nyElement);

            // An element whose lowercase file name or URL is already loaded is logged and left out
            // of the list.
            if (addIntern(nyElement)) {
                getEntitetsElementer().add(nyElement);
            } else {
                Util.printMessageWithSourceLine("FEJL: Ikke tilføjet pga. dublet! " + nyElement);
            }

            progressState.incCurrent();
        }

        // Only lines dropped as duplicates can make these differ, and a difference is only logged.
        if (nyTotalAntalElementer != entitetsElementer.size()) {
            Util.printMessageWithSourceLine("antalElementer != entitetsElementer.size(): " + nyTotalAntalElementer + " != " + entitetsElementer.size());
        }
        // Check slut

        ProgressThreadData.disposeProgressState(progressState);

        // Marking an older file as changed makes the next gem write it in the current format.
        if (version != VERSION) {
            // Gem med den nye version
            setAendret(true);
        } else {
            setAendret(false);
        }
    }

    /**
     * Escape-aware splitting is used from version 28. The first character of the first field picks
     * the element class, and the remaining fields go to its constructor; an empty first field
     * throws from charAt.
     */
    private FileToolElement hentElementFraString(String linje, int version) {
        // a,b,c:
        // type,Filnavn,Albumfelt
        // type,Filnavn,Intern,Albumfelt,Disabled,SuccessVærdi,Counter,Filstørrelse,LastModified,Opdaterings data
        String[] dele = StringUtil.splitStringAtComma(linje, version >= 28);

        char type = dele[0].charAt(0);

        switch (type) {
            case 'F':
                return new Fil(dele, 1, dele.length, version);
            case 'M':
                return new Mappe(dele, 1, dele.length, version);
            case 'W':
                return new WebPage(dele, 1, dele.length, version);
            default:
                throw new RuntimeException("Ukendt type " + type);
        }
    }

    // Gem og annuller gem
    public void gem() {
        // A save refused here writes nothing and leaves aendret as it was, so the model stays
        // marked changed.
        if (loadIgang) {
            System.out.println("Gem annulleret, da load er igang");
            return;
        }

        if (saveIgang) {
            System.out.println("Gem annulleret, da save er igang");
            return;
        }

        // Set before anything is written and cleared in finally, so a failed save doesn't block
        // later saves.
        saveIgang = true;

        FileUtil.WriteUsingTempFileAction action = new FileUtil.WriteUsingTempFileAction() {
            @Override
            public void writeContentOfFile(BufferedWriter sWriter) throws IOException {
                // The id is refreshed first, so the header and the backup record written later use
                // the same value.
                skrallespandsId = SkrallespandsElementListeHeader.hentHeader().findIdFor(skrallespandsId);

                String[] kommentarLinjer;
                // A null or empty comment gives zero lines, so the count written in the header
                // always equals the number of lines that follow it.
                if (modelKommentar != null && modelKommentar.length() > 0) {
                    kommentarLinjer = modelKommentar.split("\n");
                }
                else {
                    kommentarLinjer = new String[0];
                }

                sWriter.write(Model.this.toLoadString(false, kommentarLinjer));
                sWriter.newLine();

                for (int i = 0; i < kommentarLinjer.length; i++) {
                    sWriter.write(kommentarLinjer[i]);
                    sWriter.newLine();
                }

                Iterator<AbstractOpdaterOperation> operationerIterator = getOpdaterOperationer().clonedIterator();
                while (operationerIterator.hasNext()) {
                    AbstractOpdaterOperation nextOpdaterOperationer = operationerIterator.next();

                    sWriter.write(opdaterOperationToLoadString(nextOpdaterOperationer));
                    sWriter.newLine();
                }

                Iterator<FileToolElement> ftIterator = getEntitetsElementer().clonedIterator();
                int c = 0;
                // On Windows the writer pauses 10 before elements 0, 100, 200 and so on, because c
                // is compared before it is incremented.
                boolean windows = Util.isWindowsOS();
                while (ftIterator.hasNext()) {
                    FileToolElement nextFileToolElement = ftIterator.next();

                    sWriter.write(nextFileToolElement.toLoadString(false));
                    sWriter.newLine();

                    if (windows) {
                        if (c++ % 100 == 0) {
                            Util.sleep(10);
                        }
                    }
                }
            }

            @Override
            public int getStartBackupNumber() {
                return getBackupNummer();
            }

            @Override
            public String calculateBackupPath(int backupNummer, String filnavn) {
                // The backup folder comes from the settings, or is the data file's directory plus
                // "Backup/". A folder created here is recorded as an undo entry in the current
                // undo tree.
                String src = Opsaetning.hent().getDataBackupSti();

                if (src == null || src.equals("")) {
                    src = FileUtil.calculatePath(filnavn) + BACKUP_LIB;
                }

                // Opret backup mappe, hvis den ikke eksisterer:
                if (!FileUtil.exists(src)) {
                    FileUtil.mkdirs(src);
                    // Angre opret backup mappe
                    UndoTrae.addToCurrentTraed(new UndoOpretLib(src));
                }

                return src;
            }

            @Override
            public void saveBackupNumberAndFileName(int backupNummer, String dataFilnavn) {
                // The number the writer used is adjusted with skrallespandsId, recorded as a
                // backup of the data file, and kept as the starting number for the next save.
                backupNummer = SkrallespandsElementListe.modificerBackupNummer(backupNummer, 1, skrallespandsId);
                SkrallespandsElement.addDataFil(dataFilnavn, backupNummer, skrallespandsId);
                setBackupNummer(backupNummer);
            }
        };

        // The flag is cleared before writing, so a change made during the write leaves it true
        // afterwards; on failure it is restored if it was set.
        boolean aendretTmp = getAendret();
        setAendret(false);

        try {
            FileUtil.writeUsingTempFile(getFilnavn(), DATA_FILE_ENCODING, action);
        }
        catch (Exception ex) {
            if (aendretTmp) {
                // Gem fejlede, så modellen er stadig ændret
                setAendret(true);
            }

            throw new RuntimeException(ex);
        }
        finally {
            saveIgang = false;
        }
    }

    /**
     * Returns null only when no element list has been created yet.
     */
    public FileToolElement getFirst() {
        if (entitetsElementer == null) {
            return null;
        }

        return entitetsElementer.getFirst();
    }

    /**
     * Records undo and adds the categories configured for new elements; addNoUndo does neither.
     */
    public boolean add(FileToolElement nyt) {
        return add(nyt, true);
    }

    public boolean addNoUndo(FileToolElement nyt) {
        return add(nyt, false);
    }

    /**
     * A compare value of 0 or more is cleared to COMPARE_UKENDT before the element goes in, and it
     * is cleared again after adding. A duplicate is disposed and false returned, so callers must
     * not keep using it.
     */
    private boolean add(final FileToolElement nyt, final boolean skalTilfoejesUndoTraeListe) {
        if (nyt.getCompare(false) >= 0) {
            nyt.setCompare(Fil.COMPARE_UKENDT);
        }
        boolean tilfoejet = addIntern(nyt);
        if (tilfoejet) {
            getEntitetsElementer().add(nyt);

            checkMaxCompareGruppeFor(nyt);

            nyt.setCompare(Fil.COMPARE_UKENDT);

            if (skalTilfoejesUndoTraeListe) {
                nyt.addKategorier(Opsaetning.hent().getTilfoejVedTilfoejKategorier());
            }

            if (skalTilfoejesUndoTraeListe) {
                UndoTrae.addToCurrentTraed(new UndoTilfoejFjernFil(nyt, true));
            }

            setAendret(true);
        } else {
            nyt.dispose();
        }

        return tilfoejet;
    }

    /*MAPPER STARTER*/
    public void printMaps() {
        if (mapsAreBuild()) {
            System.out.println(filnavnHashMap.keySet());
            System.out.println(urlHashMap.keySet());
        }
        else {
            System.out.println("Maps are not build");
        }
    }

    /**
     * Each call sets the lifetime back to 100 ticks, and building happens only when the maps are
     * null. The maps are filled from every element in the list through addIntern, so duplicates
     * inside the list are skipped silently. The timer listener is registered once; after 100 ticks
     * without a build call, it removes itself and drops both maps under the lock, and the next
     * lookup builds them again.
     */
    private void buildMaps() {
        synchronized (mapSynchronizationObject) {
            // Antal timer-tik inden maps slettes igen
            mapTimer = 100;

            if (mapsAreBuild()) {
                return;
            }

            int entitetsElementSize = getEntitetsElementer().size();

            filnavnHashMap = new HashMap<>(entitetsElementSize);
            urlHashMap = new HashMap<>(entitetsElementSize);

            Iterator<FileToolElement> ia = getEntitetsElementer().clonedIterator();
            while (ia.hasNext()) {
                FileToolElement element = ia.next();
                addIntern(element);
            }

            if (mapActionListener == null) {
                mapActionListener = new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // The count is lowered outside the lock; only the drop at zero takes it.
                        mapTimer--;
                        if (mapTimer == 0) {
                            synchronized (mapSynchronizationObject) {
                                MyTimer.removeActionListener(mapActionListener);
                                filnavnHashMap = null;
                                urlHashMap = null;
                                mapActionListener = null;
                            }
                        }
                    }
                };

                MyTimer.addActionListener(10, mapActionListener);
            }
        }
    }

    public boolean mapsAreBuild() {
        return filnavnHashMap != null;
    }

    /**
     * Updates only the maps; callers add to the list themselves. Keys are lowercase, so "C:\A.txt"
     * and "c:\a.txt" collide. A web page must also have an unused URL, and a URL clash removes the
     * file name entry that was just added.
     */
    public boolean addIntern(FileToolElement nyt) {
        buildMaps();

        boolean ok = false;

        String key = nyt.getFilnavn().toLowerCase();

        if (!filnavnHashMap.containsKey(key)) {
            filnavnHashMap.put(key, nyt);
            ok = true;
        }

        if (ok && nyt instanceof WebPage) {
            WebPage web = (WebPage) nyt;

            key = web.getFraFilnavn().toString().toLowerCase();

            if (!urlHashMap.containsKey(key)) {
                urlHashMap.put(key, web);
            } else {
                ok = false;
                filnavnHashMap.remove(nyt.getFilnavn().toLowerCase()); // Vi kan have tilfoejet den foerste, saa den skal fjernes igen
            }
        }

        return ok;
    }

    /**
     * Checks the maps without changing them; it is true when either the file name or, for a web
     * page, the URL is already present.
     */
    public boolean contains(FileToolElement nyt) {
        buildMaps();

        if (this.filnavnHashMap.containsKey(nyt.getFilnavn().toLowerCase())) {
            return true;
        }

        if (nyt instanceof WebPage) {
            WebPage web = (WebPage) nyt;

            return this.urlHashMap.containsKey(web.getFraFilnavn().toString().toLowerCase());
        }

        return false;
    }

    /**
     * Looks up the URL ignoring case. When that fails, it tries the file name derived from the
     * URL, so a web page stored under that name is found as well.
     */
    public FileToolElement findUrl(String url) {
        synchronized (mapSynchronizationObject) {
            buildMaps();

            WebPage web = urlHashMap.get(url.toLowerCase());
            if (web != null) {
                return web;
            }

            // Test for om filnavnet findes i model (WebPage som endt med .htm eller .html)
            String filnavn = WebPage.beregnTilFilnavn(url, FlytStierMellemPlatforme.UpdateCase.NEVER);
            return filnavnHashMap.get(filnavn.toLowerCase());
        }
    }

    /**
     * Lookup ignores case, because keys and query are both lowercased.
     */
    public FileToolElement findFilnavn(String filnavn) {
        synchronized (mapSynchronizationObject) {
            buildMaps();

            return filnavnHashMap.get(filnavn.toLowerCase());
        }
    }
    /* MAPPER SLUT */


    /* LIST STARTER */
    public void remove(filetool.fl.FileToolElement slet) {
        // Unwraps the wrapper's element and removes that.
        remove(slet.getEntitet());
    }

    public void remove(FileToolElement slet) {
        remove(slet, true, true);
    }

    public void removeNoUndo(FileToolElement slet) {
        remove(slet, false, false);
    }

    /**
     * remove records an undo entry and doesn't dispose, because the undo entry still refers to the
     * element; removeNoUndo does neither. An element already disposed is ignored. One that isn't
     * in the list is only disposed, when disposeFall is set.
     */
    private void remove(FileToolElement slet, boolean skalFjernesFraUndoTraeListe, boolean disposeFall) {
        if (slet.getDisposed()) {
            return;
        }

        removeIntern(slet);

        boolean fjernet = getEntitetsElementer().remove(slet);

        if (fjernet) {
            if (skalFjernesFraUndoTraeListe) {
                UndoTrae.addToCurrentTraed(new UndoTilfoejFjernFil(slet, false));
            } else if (disposeFall) {
                slet.dispose();
            }

            // The static hook can be null; when it is set, it stops any pending update of the
            // removed element.
            if (FileToolElement.fileToolOpdaterDataInterface != null) {
                FileToolElement.fileToolOpdaterDataInterface.stopOpdateringAfElement(slet);
            }

            // Slet evt. cachefil
            CacheElement.fjernFil(slet.getFilnavn());

            setAendret(true);
        } else if (disposeFall) {
            slet.dispose();
        }
    }

    public void removeIntern(FileToolElement slet) {
        // Without built maps there is nothing to remove; the next build reads the list, which no
        // longer holds the element by then.
        if (!mapsAreBuild()) {
            return;
        }

        filnavnHashMap.remove(slet.getFilnavn().toLowerCase());

        if (slet instanceof WebPage) {
            WebPage web = (WebPage) slet;

            urlHashMap.remove(web.getFraFilnavn().toString().toLowerCase());
        }
    }
    /* LIST SLUT */





    /* RESET, CHECK, OPDATER STARTER */
    public void resetAlle() {
        // The undo level is raised before and lowered after, so the per-element resets form a
        // single undo step named "Reset alle".
        UndoTrae.haevUndoNiveau("Reset alle");

        udfoerPaaAlle(new ModelUdfoerPaaAlleOperation() {
            @Override
            public void udfoerOperation(FileToolElement entitetsElement) {
                eventResetAlle(entitetsElement);
            }
        });

        UndoTrae.saekUndoNiveau();
    }

    private void eventResetAlle(FileToolElement element) {
        element.reset();
    }

    public void delvisResetAlle(final int type) {
        UndoTrae.haevUndoNiveau("Reset af " + FileToolElement.feltTypeToString(type) + " på alle");

        udfoerPaaAlle(new ModelUdfoerPaaAlleOperation() {
            @Override
            public void udfoerOperation(FileToolElement entitetsElement) {
                eventDelvisReset(entitetsElement, type);
            }
        });

        UndoTrae.saekUndoNiveau();
    }

    private void eventDelvisReset(FileToolElement element, int type) {
        element.delvisReset(type);
    }


    /**
     * No undo level: each element is handed to OpdaterTraad.opdaterTraad for checking; opdaterAlle
     * hands each one over for updating in the same way.
     */
    public void checkAlle() {
        udfoerPaaAlle(new ModelUdfoerPaaAlleOperation() {
            @Override
            public void udfoerOperation(FileToolElement entitetsElement) {
                eventCheckAlle(entitetsElement);
            }
        });
    }

    private void eventCheckAlle(FileToolElement element) {
        OpdaterTraad.opdaterTraad.checkAltIBaggrunden(element);
    }

    public void delvisCheckAlle(final int type) {
        UndoTrae.haevUndoNiveau("Check af " + FileToolElement.feltTypeToString(type) + " på alle");

        udfoerPaaAlle(new ModelUdfoerPaaAlleOperation() {
            @Override
            public void udfoerOperation(FileToolElement entitetsElement) {
                eventDelvisCheck(entitetsElement, type);
            }
        });

        UndoTrae.saekUndoNiveau();
    }

    private void eventDelvisCheck(FileToolElement element, int type) {
        OpdaterTraad.opdaterTraad.checkFeltTypeIBaggrunden(element, type);
    }

    public void opdaterAlle() {
        udfoerPaaAlle(new ModelUdfoerPaaAlleOperation() {
            @Override
            public void udfoerOperation(FileToolElement entitetsElement) {
                eventOpdaterAlle(entitetsElement);
            }
        });
    }

    private void eventOpdaterAlle(FileToolElement element) {
        OpdaterTraad.opdaterTraad.opdaterAltIBaggrunden(element);
    }

    public void delvisOpdaterAlle(final int type) {
        UndoTrae.haevUndoNiveau("Opdater af " + FileToolElement.feltTypeToString(type) + " på alle");

        udfoerPaaAlle(new ModelUdfoerPaaAlleOperation() {
            @Override
            public void udfoerOperation(FileToolElement entitetsElement) {
                eventDelvisOpdater(entitetsElement, type);
            }
        });

        UndoTrae.saekUndoNiveau();
    }

    private void eventDelvisOpdater(FileToolElement element, int type) {
        OpdaterTraad.opdaterTraad.opdaterFeltTypeIBaggrunden(element, type);
    }

    /**
     * The progress state can be null and is guarded. It is advanced before each operation, so it
     * reaches the maximum with the last element.
     */
    private void udfoerPaaAlle(ModelUdfoerPaaAlleOperation operation) {
        ProgressState progressState = ProgressThreadData.createProgressState();

        if (progressState != null) {
            progressState.setMaximum(getEntitetsElementer().size());
        }

        Iterator<filetool.en.FileToolElement> fi = getEntitetsElementer().clonedIterator();
        while (fi.hasNext()) {
            FileToolElement element = fi.next();

            if (progressState != null) {
                progressState.incCurrent();
            }

            operation.udfoerOperation(element);
        }

        if (progressState != null) {
            ProgressThreadData.disposeProgressState(progressState);
        }
    }

    /**
     * File names are compared exactly, with case, unlike the map lookups. Every folder element
     * that matches gets its subfolder count, file count and last-modified time set to unknown.
     */
    public void opdaterAntalFilerOgMapperIMappe(String filnavnMappe) {
        Iterator<filetool.en.FileToolElement> fi = entitetsElementer.clonedIterator();
        while (fi.hasNext()) {
            FileToolElement nextElement = fi.next();

            if (nextElement.getType() == FileToolElement.ElementType.TYPE_MAPPE) {
                if (nextElement.getFilnavn().equals(filnavnMappe)) {
                    nextElement.setAntalUnderbiblioteker(Mappe.ANTAL_UNDERBIBLIOTEKER_UKENDT);
                    nextElement.setAntalFiler(Mappe.ANTAL_FILER_UKENDT);
                    nextElement.setLastModified(FileToolElement.LAST_MODIFIED_UKENDT);
                }
            }
        }
    }
    /* RESET, CHECK, OPDATER SLUT */


    public void dispose() {
        // Stops the map timer, drops the maps and disposes both lists; listeners on the model
        // itself are left alone.
        if (mapActionListener != null) {
            MyTimer.removeActionListener(mapActionListener);
            mapActionListener = null;
        }

        filnavnHashMap = null;
        urlHashMap = null;
        if (entitetsElementer != null) {
            entitetsElementer.dispose();
        }
        opdaterOperationer.dispose();
    }
}
