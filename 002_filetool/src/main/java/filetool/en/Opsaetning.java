/*
 * Keeps the program's local settings in one shared instance, obtained through hent(), which loads
 * it with SettingsUtil and runs initer() each time a different object comes back. Setters turn
 * empty strings and empty category lists into null, compare with the stored value, and set the
 * transient aendret flag only on a real change; gemHvisAendret() reads that flag to decide whether
 * gem() writes the file. gem() hands the write to FileUtil.writeUsingTempFile with a callback that
 * writes through SettingsUtil, records a backup number with the trash list and then clears the
 * flag. One lazily created ActionListener is attached by initer() to filters, perspective lists
 * and the default perspective, and removed again by dispose(), so edits made inside those objects
 * also mark the settings as changed.
 */
package filetool.en;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.SettingsUtil;

import filetool.en.gruppefilter.GruppeFilter;
import filetool.en.gruppefilter.GruppeFilterList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lokale opsætninger
 */
public class Opsaetning extends AbstractSettingWithFrameDialogAndTableSettings
{
    /**
     * Fixed serialization id; under Java serialization, changing it makes instances serialized
     * under the old id unreadable.
     */
    private static final long serialVersionUID = 4580001717808001578L;
    /**
     * Public upper bound for the download thread count, offered to other code;
     * setMaxAntalDownloadTraade itself stores whatever value it receives.
     */
    public static final int TOTAL_MAX_ANTAL_DOWNLOAD_TRAADE = 250;
    /**
     * Folder name placed after OffsetLib.hent() and followed by a separator, both in the
     * constructor's default and in getLogSti's fallback.
     */
    public static final String DEFAULT_LOG_STI_NAVN = "Log";
    /**
     * Wildcard appended by getUserHomePattern to the user home path.
     */
    public static final String FILTER_PATTERN = "*.*";

    /**
     * The instance hent() last returned; it is compared by reference with each newly loaded object
     * to tell whether initer() must run.
     */
    private static Opsaetning opsaetning;

    /**
     * Null and an empty list both map to null, so the category fields hold either null or a
     * non-empty list. The setters and the comparison helper both use this, which is why an empty
     * list and no list count as the same setting.
     */
    public static KategoriList nullIfIngenKategorier(KategoriList kategorier)
    {
        // The null test comes first so size() is never called on null.
        if (kategorier == null || kategorier.size() == 0)
            return null;

        return kategorier;
    }

    /**
     * Only the empty string becomes null; null passes through and a blank string such as " " is
     * kept as it is. Every String setter uses this before comparing, so "" and null count as the
     * same value.
     */
    public static String nullIfEmptyString(String s)
    {
        if (s != null && s.length() == 0)
            return null;

        return s;
    }

    /**
     * Every call goes through SettingsUtil.load(); only when that returns a different object from
     * the cached one is the cache replaced and initer() run. A repeated call that gets back the
     * same instance skips initer(), so listeners and clamped values are not applied twice.
     */
    public static Opsaetning hent()
    {
        // The loaded settings object must be an Opsaetning; any other type fails here with a
        // ClassCastException.
        Opsaetning tmpOpsaetning = (Opsaetning) SettingsUtil.load();

        // Reference comparison, not equals: a freshly loaded copy with equal content still counts
        // as new and gets initialised.
        if (opsaetning != tmpOpsaetning)
        {
            opsaetning = tmpOpsaetning;
            // The cache is set before initer() runs, so hent() calls made during initer() see this
            // object and do not start a second initialisation.
            opsaetning.initer();
        }

        return opsaetning;
    }

    /**
     * Writes only when the dirty flag is set. gem() clears the flag through its backup callback,
     * so a second call right after a save does nothing.
     */
    public static void gemHvisAendret()
    {
        if (hent().getAendret())
            gem();
    }

    /**
     * Saves through FileUtil.writeUsingTempFile, which drives the callback below with the settings
     * file name. All state is read through hent(), so this works on whatever instance SettingsUtil
     * currently holds.
     */
    public static void gem()
    {
        // Anonymous callback that supplies the actual write, the backup folder, the starting
        // backup number and the book-keeping after a backup.
        FileUtil.WriteUsingTempFileAction action = new FileUtil.WriteUsingTempFileAction()
        {
            @Override
            public void saveFile(String fileName, boolean skipBackup, String backupFileName) throws IOException
            {
                // Before writing, skrallespandsId is replaced by the id the trash-list header
                // returns for the current id, so the written file carries that id.
                hent().skrallespandsId = SkrallespandsElementListeHeader.hentHeader()
                                                                        .findIdFor(hent().skrallespandsId);
                // Writes to the name FileUtil passes in, not straight to getSettingsFileName(), so
                // FileUtil controls which file is written.
                SettingsUtil.save(fileName);
            }

            @Override
            public void writeContentOfFile(BufferedWriter tempBufferedWriter) throws IOException
            {
                // The content is written by saveFile through SettingsUtil; reaching this writer
                // path raises a RuntimeException.
                throw new RuntimeException("Internal error. Skal ikke kaldes");
            }

            @Override
            public int getStartBackupNumber()
            {
                // Backup numbering resumes from the number kept in the settings, which
                // saveBackupNumberAndFileName updates.
                return hent().getOpsaetningsBackupNummer();
            }

            @Override
            public String calculateBackupPath(int projektBackupNummer, String fileName)
            {
                // A configured settings-backup folder wins. The check covers both null and "",
                // since a loaded value may hold "" even though the setter stores null for it.
                if (hent().getOpsaetningsBackupSti() != null
                        && !hent().getOpsaetningsBackupSti().equals(""))
                    return hent().getOpsaetningsBackupSti();

                // Without a configured folder, the backup goes beside the file, in the folder
                // FileUtil.calculatePath derives from fileName.
                return FileUtil.calculatePath(fileName);
            }

            @Override
            public void saveBackupNumberAndFileName(int opsaetningsBackupNummer, String fileName)
            {
                // The number FileUtil reports is adjusted by the trash list, using the same
                // constant and trash id that initer() uses for this number, before it is stored.
                opsaetningsBackupNummer = SkrallespandsElementListe.modificerBackupNummer(opsaetningsBackupNummer,
                                                                                          6,
                                                                                          hent().skrallespandsId);
                // Registers the written file with the trash list under the same constant and trash
                // id as the number above.
                SkrallespandsElement.addFil(fileName, 6,
                                            hent().skrallespandsId);
                // The setter sets aendret whenever the number changes, so this must come before
                // the flag is cleared on the next line; in the reverse order a saved file would
                // still look unsaved.
                hent().setOpsaetningsBackupNummer(opsaetningsBackupNummer);
                // Clears the dirty flag last, so after a save gemHvisAendret() does nothing until
                // a setter records a new change.
                hent().setAendret(false);
            }
        };
        // The target is always the file name SettingsUtil reports for the settings.
        FileUtil.writeUsingTempFile(SettingsUtil.getSettingsFileName(), action);
    }

    public static String getUserDataPath()
    {
        return ApplicationUtil.USER_DATA_PATH;
    }

    public static String getUserHome()
    {
        return ApplicationUtil.USER_HOME;
    }

    public static String getUserHomePattern()
    {
        String ret = getUserHome();

        if (ret != null && ret.length() != 0)
            ret += FILTER_PATTERN;

        return ret;
    }

    /**
     * Dirty flag read by gemHvisAendret(); it is transient, so it is left out of serialized state
     * and is set only by the setters, listeners and initer().
     */
    private transient boolean aendret                           = false;
    /**
     * Single shared listener, created on first use by getActionListener(); it is transient because
     * it holds only runtime wiring.
     */
    private transient ActionListener actionListener;
    private String elementFilnavn;
    private String sidsteElementFilnavn;
    private int sidsteTilfoejType;
    private String sidsteTilfoejetFilnavn;
    private String sidsteTilfoejetBibliotek;
    /**
     * Starts as true for a new object; clearHistory() sets it to false rather than back to this
     * default.
     */
    private boolean sidsteTilfoejUnderMapper                    = true;
    private String sidsteImportExportFilnavn;
    private int sidsteImportFilterIndex;
    private String logSti;
    private String dataBackupSti;
    private String kategoriBackupSti;
    private String skrallespandsBackupSti;
    /**
     * Each of these category lists is owned by the settings: a setter disposes the old list when
     * it is replaced, dispose() disposes all of them, and an empty list is stored as null.
     */
    private KategoriList tilfoejVedTilfoejKategorier;
    private KategoriList tilfoejVedOmdoebKategorier;
    private KategoriList tilfoejVedImageFejlKategorier;
    private KategoriList klumpRodKategorier;
    private KategoriList erIKlumpKategorier;
    private KategoriList flereBibliotekerKlumpKategorier;
    private KategoriList skalIkkeKlumpesKategorier;
    private KategoriList kunEnFilIKlumpKategorier;
    private KategoriList erAlleredeImporteretKategorier;
    /**
     * Perspectives saved by the user; initer() turns an empty list into null, so a non-null value
     * always has at least one element after loading.
     */
    private PerspektivList perspektiver;
    /**
     * After initer() this is either null or, when perspektiver is set, a member of perspektiver.
     */
    private Perspektiv defaultPerspektiv;
    /**
     * Open perspectives; initer() replaces null with an empty list, and
     * opdaterHandlingsOpsaetninger() relies on it being non-null.
     */
    private PerspektivList aabnePerspektiver;
    private boolean closeApplicationOnFrameClose;
    private int guiMainFrameHasFocusIndex;
    private boolean sticky;
    private boolean autoRunInBackground;
    /**
     * The constructor sets this, and setAutoRenameStrategy calls equals on it, so it has to stay
     * non-null.
     */
    private AutoRenameStrategy autoRenameStrategy;
    private int autoRenameStrategyIndex;
    private FilterList filtre;
    private String patternRenameFile;
    private ArrayList<String> patternRenameFileListe;
    private String skrallespandsSti;
    private String downloadedSkrallespandsSti;
    private int deleteNameInterval;
    /**
     * Command objects reached through String setters and getters; setCommand updates the existing
     * object in place instead of replacing it.
     */
    private PlatformDependentCommand defaultAabenFilCommand;
    private ExtensionAabenKommando[] extensionAabenKommandoer;
    private PlatformDependentCommand aabenMappeCommand;
    private PlatformDependentCommand aabenMappeSelectCommand;
    private PlatformDependentCommand aabenUrlCommand;
    private String lastRenameFilnavn;
    private int lookAndFeelIndex;
    /**
     * Image grid columns and rows, 1 each by default; the constructor sets the same values again.
     */
    private int visImageAntalVandret                            = 1;
    private int visImageAntalLodret                             = 1;
    private boolean visImagePreCached;
    private boolean visImageVisInfo;
    private boolean visRefSort;
    private boolean autosave;
    /**
     * Raised to at least 60 by initer().
     */
    private int autosaveInterval                                = 60;
    private int kategoriBackupNummer;
    private int undoLogBackupNummer;
    private int renameLogBackupNummer;
    private int downloadLogBackupNummer;
    private int crashLogBackupNummer;
    private int maxCacheStorrelse                               = 20;
    private int opsaetningsBackupNummer;
    private String opsaetningsBackupSti;
    private int skrallespandsOpstartsDelay                      = 60;
    /**
     * Rewritten by gem() through the trash-list header and passed into backup numbering in both
     * gem() and initer().
     */
    private long skrallespandsId                                = 0;
    private int sidsteFeltType;
    private int sidsteOpdaterOperationsType;
    private String titelPattern;
    private String downloadBasePath;
    private int nyStatusVedFejlErAlleredeHentet;
    private int nyStatusVedFejlFindesIkke;
    private int nyStatusVedFejlILaengden;
    private int nyStatusVedFejlSletGammel;
    private int nyStatusVedFejlMKDirFejlede;
    private int nyStatusVedFejlIOExeception;
    private int nyStatusVedFejlNoRouteToHost;
    private int nyStatusVedFejlHostFindesIkke;
    private int nyStatusVedFejlInternFejlUnderHentning;
    private KategoriList tilfoejKategorierVedErAeldre;
    private KategoriList tilfoejKategorierVedErYngre;
    private int maxLoopCount                                    = 5;
    /**
     * Default thread count; the constructor sets the same value again.
     */
    private int maxAntalDownloadTraade                          = 5;
    private boolean masterDownload;
    private String downloadEndelsePattern;
    private String downloadContentTypePattern;
    private String downloadCheckForInternetForbindelseURL       = "http://google.com";
    private ArrayList<String> tilfoejWebPageListe;
    private boolean sidsteFilOpdaterRefLevel;
    private int sidsteFilRefLevel;
    private boolean sidsteFilOpdaterSted;
    private int sidsteFilStedIndex;
    private int sidsteFilOpdaterKategorierIndex;
    private int sidsteFilCreateKommentarIndex                   = 4;
    private int sidsteFilEditKommentarIndex                     = 1;
    private String sidsteFilKommentar;
    private int sidsteInternHentNiveau;
    private String sidsteInternMinString;
    private boolean sidsteHentBilleder;
    private int sidsteExternHentNiveau;
    private int sidsteStatusIndex;
    private boolean sidsteClearLoopCount;
    private boolean sidsteAutoOpdater;
    private int sidsteHandling;
    /**
     * checkGruppeFiltre() makes this non-null and gives it at least one element.
     */
    private GruppeFilterList gruppeFiltre;
    private Collection<String> pluginsFilnavne;
    /**
     * Created on the first setPluginData(key, data); initer() turns an empty map back into null,
     * so null means no plugin data.
     */
    private HashMap<String, Object> pluginData;

    /**
     * Sets the defaults for a settings object that was not loaded from disk. No listeners are
     * attached here; that happens in initer(), which hent() runs, and the empty filter list also
     * gets its first filter there.
     */
    public Opsaetning()
    {
        // filtre must never be null: addOrRemoveActionListenerFilterList, initer() and dispose()
        // use it without a null check.
        filtre = new FilterList();
        visImageAntalVandret = 1;
        visImageAntalLodret = 1;
        // The starting rename strategy goes with index 0 on the next line.
        autoRenameStrategy = new AutoNumberRenameStrategy();
        autoRenameStrategyIndex = 0;
        aabnePerspektiver = new PerspektivList();
        // Each default folder is OffsetLib.hent() plus a folder name plus File.separatorChar, so
        // default paths always end with a separator and file names can be appended directly.
        skrallespandsSti = OffsetLib.hent() + "Skrallespand" + File.separatorChar;
        downloadedSkrallespandsSti = OffsetLib.hent() + "Downloaded skrallespand" + File.separatorChar;
        downloadBasePath = OffsetLib.hent() + "Downloaded" + File.separatorChar;
        maxAntalDownloadTraade = 5;
        maxLoopCount = 5;
        downloadCheckForInternetForbindelseURL = "http://google.com";
        // The same form as getLogSti's fallback, so a fresh object and a cleared log path give the
        // same folder.
        logSti = OffsetLib.hent() + DEFAULT_LOG_STI_NAVN + File.separatorChar;
        dataBackupSti = OffsetLib.hent() + "Backup - Data" + File.separatorChar;
        kategoriBackupSti = OffsetLib.hent() + "Backup - Kategori" + File.separatorChar;
        skrallespandsBackupSti = OffsetLib.hent() + "Backup - Skrallespand" + File.separatorChar;
        opsaetningsBackupSti = OffsetLib.hent() + "Backup - Opsætning" + File.separatorChar;
        autosaveInterval = 60;
        maxCacheStorrelse = 20;
        skrallespandsId = 0;
        skrallespandsOpstartsDelay = 60;
    }

    /**
     * Typical String setter: normalise "" to null, compare null-safely with
     * StringUtil.stringEquals, and flag a change only when the value really differs. With null
     * stored, setElementFilnavn("") normalises to null, finds them equal and returns without
     * setting aendret.
     */
    public void setElementFilnavn(String elementFilnavn)
    {
        // Normalising before the comparison is what makes "" and null count as equal.
        elementFilnavn = nullIfEmptyString(elementFilnavn);

        // Returning here keeps the dirty flag untouched, so repeated identical calls from the UI
        // do not trigger saves.
        if (StringUtil.stringEquals(this.elementFilnavn, elementFilnavn))
            return;

        // The flag is set before the new value is stored; both happen together, so order matters
        // only if setAendret is changed to notify someone.
        setAendret(true);
        this.elementFilnavn = elementFilnavn;
    }

    public String getElementFilnavn()
    {
        return elementFilnavn;
    }

    public void setSidsteElementFilnavn(String sidsteElementFilnavn)
    {
        sidsteElementFilnavn = nullIfEmptyString(sidsteElementFilnavn);

        if (StringUtil.stringEquals(this.sidsteElementFilnavn, sidsteElementFilnavn))
            return;

        setAendret(true);
        this.sidsteElementFilnavn = sidsteElementFilnavn;
    }

    public String getSidsteElementFilnavn()
    {
        return sidsteElementFilnavn;
    }

    public int getSidsteTilfoejType()
    {
        return sidsteTilfoejType;
    }

    /**
     * Typical primitive setter: equal values return at once, so only a real change sets aendret.
     */
    public void setSidsteTilfoejType(int sidsteTilfoejType)
    {
        if (this.sidsteTilfoejType == sidsteTilfoejType)
            return;

        setAendret(true);
        this.sidsteTilfoejType = sidsteTilfoejType;
    }

    public void setSidsteTilfoejetFilnavn(String sidsteTilfoejetFilnavn)
    {
        sidsteTilfoejetFilnavn = nullIfEmptyString(sidsteTilfoejetFilnavn);

        if (StringUtil.stringEquals(this.sidsteTilfoejetFilnavn, sidsteTilfoejetFilnavn))
            return;

        setAendret(true);
        this.sidsteTilfoejetFilnavn = sidsteTilfoejetFilnavn;
    }

    public String getSidsteTilfoejetFilnavn()
    {
        return sidsteTilfoejetFilnavn;
    }

    public void setSidsteTilfoejetBibliotek(String sidsteTilfoejetBibliotek)
    {
        sidsteTilfoejetBibliotek = nullIfEmptyString(sidsteTilfoejetBibliotek);

        if (StringUtil.stringEquals(this.sidsteTilfoejetBibliotek, sidsteTilfoejetBibliotek))
            return;

        setAendret(true);
        this.sidsteTilfoejetBibliotek = sidsteTilfoejetBibliotek;
    }

    public String getSidsteTilfoejetBibliotek()
    {
        return sidsteTilfoejetBibliotek;
    }

    public boolean getSidsteTilfoejUnderMapper()
    {
        return sidsteTilfoejUnderMapper;
    }

    /**
     * Same rule for booleans; clearHistory() relies on it so that resetting an already-false value
     * flags nothing.
     */
    public void setSidsteTilfoejUnderMapper(boolean sidsteTilfoejUnderMapper)
    {
        if (this.sidsteTilfoejUnderMapper == sidsteTilfoejUnderMapper)
            return;

        setAendret(true);
        this.sidsteTilfoejUnderMapper = sidsteTilfoejUnderMapper;
    }

    public void setSidsteImportExportFilnavn(String sidsteImportExportFilnavn)
    {
        sidsteImportExportFilnavn = nullIfEmptyString(sidsteImportExportFilnavn);

        if (StringUtil.stringEquals(this.sidsteImportExportFilnavn, sidsteImportExportFilnavn))
            return;

        setAendret(true);
        this.sidsteImportExportFilnavn = sidsteImportExportFilnavn;
    }

    public String getSidsteImportExportFilnavn()
    {
        return sidsteImportExportFilnavn;
    }

    public void setSidsteImportFilterIndex(int sidsteImportFilterIndex)
    {
        if (this.sidsteImportFilterIndex == sidsteImportFilterIndex)
            return;

        setAendret(true);
        this.sidsteImportFilterIndex = sidsteImportFilterIndex;
    }

    public int getSidsteImportFilterIndex()
    {
        return sidsteImportFilterIndex;
    }

    public void setLogSti(String logSti)
    {
        logSti = nullIfEmptyString(logSti);

        if (StringUtil.stringEquals(this.logSti, logSti))
            return;

        setAendret(true);
        this.logSti = logSti;
    }

    /**
     * Never returns null: a null or "" field falls back to OffsetLib.hent() plus the default log
     * folder and a separator. After setLogSti("") stores null, this still returns that default
     * path.
     */
    public String getLogSti()
    {
        if (logSti == null || logSti.equals(""))
            return OffsetLib.hent() + DEFAULT_LOG_STI_NAVN + File.separatorChar;

        return logSti;
    }

    public void setDataBackupSti(String dataBackupSti)
    {
        dataBackupSti = nullIfEmptyString(dataBackupSti);

        if (StringUtil.stringEquals(this.dataBackupSti, dataBackupSti))
            return;

        setAendret(true);
        this.dataBackupSti = dataBackupSti;
    }

    /**
     * Unlike getLogSti there is no fallback; after setDataBackupSti("") this returns null.
     */
    public String getDataBackupSti()
    {
        return dataBackupSti;
    }

    public void setKategoriBackupSti(String kategoriBackupSti)
    {
        kategoriBackupSti = nullIfEmptyString(kategoriBackupSti);

        if (StringUtil.stringEquals(this.kategoriBackupSti, kategoriBackupSti))
            return;

        setAendret(true);
        this.kategoriBackupSti = kategoriBackupSti;
    }

    public String getKategoriBackupSti()
    {
        return kategoriBackupSti;
    }

    public void setSkrallespandsBackupSti(String skrallespandsBackupSti)
    {
        skrallespandsBackupSti = nullIfEmptyString(skrallespandsBackupSti);

        if (StringUtil.stringEquals(this.skrallespandsBackupSti, skrallespandsBackupSti))
            return;

        setAendret(true);
        this.skrallespandsBackupSti = skrallespandsBackupSti;
    }

    public String getSkrallespandsBackupSti()
    {
        return skrallespandsBackupSti;
    }

    /**
     * Category setter pattern. The helper returns true when old and new are the same setting, and
     * then nothing is stored. Otherwise the change is flagged, the old list is disposed, and the
     * new one is kept, or null if empty. The setter takes ownership of the argument: when the
     * contents are equal but the objects differ, the argument is disposed instead.
     */
    public void setTilfoejVedTilfoejKategorier(KategoriList tilfoejVedTilfoejKategorier)
    {
        // With null stored and an empty list passed in, both normalise to null, the helper returns
        // true and nothing is flagged.
        if (checkKategoriForAendringOgDisposeHvisFalse(this.tilfoejVedTilfoejKategorier,
                                                       tilfoejVedTilfoejKategorier))
            return;

        setAendret(true);

        // The old list is disposed only after the comparison, since the comparison reads it.
        if (this.tilfoejVedTilfoejKategorier != null)
            this.tilfoejVedTilfoejKategorier.dispose();

        // An empty argument is stored as null, so getters return null rather than an empty list.
        this.tilfoejVedTilfoejKategorier = nullIfIngenKategorier(tilfoejVedTilfoejKategorier);
    }

    public KategoriList getTilfoejVedTilfoejKategorier()
    {
        return tilfoejVedTilfoejKategorier;
    }

    /**
     * Same ownership and normalising rules as setTilfoejVedTilfoejKategorier.
     */
    public void setTilfoejVedOmdoebKategorier(KategoriList tilfoejVedOmdoebKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.tilfoejVedOmdoebKategorier,
                                                       tilfoejVedOmdoebKategorier))
            return;

        setAendret(true);

        if (this.tilfoejVedOmdoebKategorier != null)
            this.tilfoejVedOmdoebKategorier.dispose();

        this.tilfoejVedOmdoebKategorier = nullIfIngenKategorier(tilfoejVedOmdoebKategorier);
    }

    public KategoriList getTilfoejVedOmdoebKategorier()
    {
        return tilfoejVedOmdoebKategorier;
    }

    public void setTilfoejVedImageFejlKategorier(KategoriList tilfoejVedImageFejlKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.tilfoejVedImageFejlKategorier,
                                                       tilfoejVedImageFejlKategorier))
            return;

        setAendret(true);

        if (this.tilfoejVedImageFejlKategorier != null)
            this.tilfoejVedImageFejlKategorier.dispose();

        this.tilfoejVedImageFejlKategorier = nullIfIngenKategorier(tilfoejVedImageFejlKategorier);
    }

    public KategoriList getTilfoejVedImageFejlKategorier()
    {
        return tilfoejVedImageFejlKategorier;
    }

    public KategoriList getKlumpRodKategorier()
    {
        return klumpRodKategorier;
    }

    /**
     * Same pattern: on equal content the passed list is disposed, on a change the old one is.
     */
    public void setKlumpRodKategorier(KategoriList klumpRodKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.klumpRodKategorier, klumpRodKategorier))
            return;

        setAendret(true);

        if (this.klumpRodKategorier != null)
            this.klumpRodKategorier.dispose();

        this.klumpRodKategorier = nullIfIngenKategorier(klumpRodKategorier);
    }

    public KategoriList getErIKlumpKategorier()
    {
        return erIKlumpKategorier;
    }

    public void setErIKlumpKategorier(KategoriList erIKlumpKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.erIKlumpKategorier, erIKlumpKategorier))
            return;

        setAendret(true);

        if (this.erIKlumpKategorier != null)
            this.erIKlumpKategorier.dispose();

        this.erIKlumpKategorier = nullIfIngenKategorier(erIKlumpKategorier);
    }

    public KategoriList getFlereBibliotekerKlumpKategorier()
    {
        return flereBibliotekerKlumpKategorier;
    }

    public void setFlereBibliotekerKlumpKategorier(KategoriList flereBibliotekerKlumpKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.flereBibliotekerKlumpKategorier,
                                                       flereBibliotekerKlumpKategorier))
            return;

        setAendret(true);

        if (this.flereBibliotekerKlumpKategorier != null)
            this.flereBibliotekerKlumpKategorier.dispose();

        this.flereBibliotekerKlumpKategorier = nullIfIngenKategorier(flereBibliotekerKlumpKategorier);
    }

    public KategoriList getSkalIkkeKlumpesKategorier()
    {
        return skalIkkeKlumpesKategorier;
    }

    public void setSkalIkkeKlumpesKategorier(KategoriList skalIkkeKlumpesKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.skalIkkeKlumpesKategorier,
                                                       skalIkkeKlumpesKategorier))
            return;

        setAendret(true);

        if (this.skalIkkeKlumpesKategorier != null)
            this.skalIkkeKlumpesKategorier.dispose();

        this.skalIkkeKlumpesKategorier = nullIfIngenKategorier(skalIkkeKlumpesKategorier);
    }

    public KategoriList getKunEnFilIKlumpKategorier()
    {
        return kunEnFilIKlumpKategorier;
    }

    public void setKunEnFilIKlumpKategorier(KategoriList kunEnFilIKlumpKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.kunEnFilIKlumpKategorier,
                                                       kunEnFilIKlumpKategorier))
            return;

        setAendret(true);

        if (this.kunEnFilIKlumpKategorier != null)
            this.kunEnFilIKlumpKategorier.dispose();

        this.kunEnFilIKlumpKategorier = nullIfIngenKategorier(kunEnFilIKlumpKategorier);
    }

    public KategoriList getErAlleredeImporteretKategorier()
    {
        return erAlleredeImporteretKategorier;
    }

    /**
     * Same pattern as the other category setters.
     */
    public void setErAlleredeImporteretKategorier(KategoriList erAlleredeImporteretKategorier)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.erAlleredeImporteretKategorier,
                                                       erAlleredeImporteretKategorier))
            return;

        setAendret(true);

        if (this.erAlleredeImporteretKategorier != null)
            this.erAlleredeImporteretKategorier.dispose();

        this.erAlleredeImporteretKategorier = nullIfIngenKategorier(erAlleredeImporteretKategorier);
    }

    /**
     * The first check returns only when both values are null; the second when the stored list
     * equals the new one. Otherwise the shared listener moves from the old list and its
     * perspectives to the new list and its perspectives.
     */
    public void setPerspektiver(PerspektivList perspektiver)
    {
        // Reads as "both null", because if exactly one side is null the references differ.
        if ((this.perspektiver == null || perspektiver == null) && this.perspektiver == perspektiver)
            return;

        if (this.perspektiver != null && this.perspektiver.equals(perspektiver))
            return;

        setAendret(true);
        // The old list is detached before the field changes, so later changes inside the old list
        // no longer mark these settings.
        addOrRemoveActionListenerPerspektivList(this.perspektiver, false);
        this.perspektiver = perspektiver;
        addOrRemoveActionListenerPerspektivList(this.perspektiver, true);
    }

    public PerspektivList getPerspektiver()
    {
        return perspektiver;
    }

    /**
     * The early return needs a non-null current value that equals the argument; with null stored,
     * even a null argument marks a change. The shared listener moves from the old perspective to
     * the new one.
     */
    public void setDefaultPerspektiv(Perspektiv defaultPerspektiv)
    {
        if (this.defaultPerspektiv != null && this.defaultPerspektiv.equals(defaultPerspektiv))
            return;

        setAendret(true);

        // Removal uses the same listener instance that getActionListener() handed out, so the
        // earlier registration is found.
        if (this.defaultPerspektiv != null)
            this.defaultPerspektiv.removeActionListener(getActionListener());

        this.defaultPerspektiv = defaultPerspektiv;

        if (this.defaultPerspektiv != null)
            this.defaultPerspektiv.addActionListener(getActionListener());
    }

    public Perspektiv getDefaultPerspektiv()
    {
        return defaultPerspektiv;
    }

    /**
     * When no default exists, logs a message and returns a new Perspektiv that is not stored, so
     * each call gets a separate object and changes to it are not kept.
     */
    public Perspektiv getDefaultPerspektivCreateIfMissing()
    {
        if (defaultPerspektiv == null)
        {
            Util.printMessageWithSourceLine("defaultPerspektiv == null => return new Perspektiv()");
            return new Perspektiv();
        }

        return defaultPerspektiv;
    }

    /**
     * Equality is checked only against a non-null current list; initer() uses the null case to
     * install an empty list and flag the change.
     */
    public void setAabnePerspektiver(PerspektivList aabnePerspektiver)
    {
        // Uses PerspektivList.equals, so a list with equal content counts as unchanged and keeps
        // the old listener wiring.
        if (this.aabnePerspektiver != null && this.aabnePerspektiver.equals(aabnePerspektiver))
            return;

        setAendret(true);
        addOrRemoveActionListenerPerspektivList(this.aabnePerspektiver, false);
        this.aabnePerspektiver = aabnePerspektiver;
        addOrRemoveActionListenerPerspektivList(this.aabnePerspektiver, true);
    }

    public PerspektivList getAabnePerspektiver()
    {
        return aabnePerspektiver;
    }

    public void setCloseApplicationOnFrameClose(boolean closeApplicationOnFrameClose)
    {
        if (this.closeApplicationOnFrameClose == closeApplicationOnFrameClose)
            return;

        setAendret(true);
        this.closeApplicationOnFrameClose = closeApplicationOnFrameClose;
    }

    public boolean getCloseApplicationOnFrameClose()
    {
        return closeApplicationOnFrameClose;
    }

    /**
     * Besides flagging the change, each real change is printed to standard output.
     */
    public void setGuiMainFrameHasFocusIndex(int guiMainFrameHasFocusIndex)
    {
        if (this.guiMainFrameHasFocusIndex == guiMainFrameHasFocusIndex)
            return;

        setAendret(true);
        this.guiMainFrameHasFocusIndex = guiMainFrameHasFocusIndex;
        System.out.println("Opsaetning.setGuiMainFrameHasFocusIndex(): " + guiMainFrameHasFocusIndex);
    }

    public int getGuiMainFrameHasFocusIndex()
    {
        return guiMainFrameHasFocusIndex;
    }

    /**
     * Stores the value without touching aendret, so changing only this does not make
     * gemHvisAendret() save.
     */
    public void setSticky(boolean sticky)
    {
        this.sticky = sticky;
    }

    public boolean getSticky()
    {
        return sticky;
    }

    /**
     * Also stored without setting aendret.
     */
    public void setAutoRunInBackground(boolean autoRunInBackground)
    {
        this.autoRunInBackground = autoRunInBackground;
    }

    public boolean getAutoRunInBackground()
    {
        return autoRunInBackground;
    }

    /**
     * Compared by equals on the current strategy, which the constructor makes non-null.
     */
    public void setAutoRenameStrategy(AutoRenameStrategy autoRenameStrategy)
    {
        if (this.autoRenameStrategy.equals(autoRenameStrategy))
            return;

        setAendret(true);
        this.autoRenameStrategy = autoRenameStrategy;
    }

    public AutoRenameStrategy getAutoRenameStrategy()
    {
        return autoRenameStrategy;
    }

    public void setAutoRenameStrategyIndex(int autoRenameStrategyIndex)
    {
        if (this.autoRenameStrategyIndex == autoRenameStrategyIndex)
            return;

        setAendret(true);
        this.autoRenameStrategyIndex = autoRenameStrategyIndex;
    }

    public int getAutoRenameStrategyIndex()
    {
        return autoRenameStrategyIndex;
    }

    /**
     * Compared by reference, so a different list with equal content still counts as a change. Both
     * the old and the new list must be non-null, because the listener helper iterates them without
     * a null check.
     */
    public void setFiltre(FilterList filtre)
    {
        if (this.filtre == filtre)
            return;

        setAendret(true);
        // Detaches the shared listener from every filter of the old list before the swap, then
        // attaches it to every filter of the new one.
        addOrRemoveActionListenerFilterList(this.filtre, false);
        this.filtre = filtre;
        addOrRemoveActionListenerFilterList(this.filtre, true);
    }

    public FilterList getFiltre()
    {
        return filtre;
    }

    public void setPatternRenameFile(String patternRenameFile)
    {
        patternRenameFile = nullIfEmptyString(patternRenameFile);

        if (StringUtil.stringEquals(this.patternRenameFile, patternRenameFile))
            return;

        setAendret(true);
        this.patternRenameFile = patternRenameFile;
    }

    public String getPatternRenameFile()
    {
        return patternRenameFile;
    }

    /**
     * With null stored, any call, even with null, flags a change; otherwise ArrayList.equals
     * compares element by element.
     */
    public void setPatternRenameFileListe(ArrayList<String> patternRenameFileListe)
    {
        if (this.patternRenameFileListe != null && this.patternRenameFileListe.equals(patternRenameFileListe))
            return;

        setAendret(true);
        this.patternRenameFileListe = patternRenameFileListe;
    }

    public ArrayList<String> getPatternRenameFileListe()
    {
        return patternRenameFileListe;
    }

    public void setSkrallespandsSti(String skrallespandsSti)
    {
        skrallespandsSti = nullIfEmptyString(skrallespandsSti);

        if (StringUtil.stringEquals(this.skrallespandsSti, skrallespandsSti))
            return;

        setAendret(true);
        this.skrallespandsSti = skrallespandsSti;
    }

    public String getSkrallespandsSti()
    {
        return skrallespandsSti;
    }

    public String getDownloadedSkrallespandsSti()
    {
        return downloadedSkrallespandsSti;
    }

    public void setDownloadedSkrallespandsSti(String downloadedSkrallespandsSti)
    {
        downloadedSkrallespandsSti = nullIfEmptyString(downloadedSkrallespandsSti);

        if (StringUtil.stringEquals(this.downloadedSkrallespandsSti, downloadedSkrallespandsSti))
            return;

        setAendret(true);
        this.downloadedSkrallespandsSti = downloadedSkrallespandsSti;
    }

    public int getDeleteNameInterval()
    {
        return deleteNameInterval;
    }

    public void setDeleteNameInterval(int deleteNameInterval)
    {
        if (this.deleteNameInterval == deleteNameInterval)
            return;

        setAendret(true);
        this.deleteNameInterval = deleteNameInterval;
    }

    /**
     * setCommand reuses the existing command object, so this field keeps the same instance unless
     * the command is cleared.
     */
    public void setDefaultAabenFilCommand(String defaultAabenFilCommand)
    {
        this.defaultAabenFilCommand = setCommand(this.defaultAabenFilCommand, defaultAabenFilCommand);
    }

    /**
     * Returns the command text, or null when no command object is stored.
     */
    public String getDefaultAabenFilCommand()
    {
        if (defaultAabenFilCommand == null)
            return null;

        return defaultAabenFilCommand.getCommand();
    }

    public ExtensionAabenKommando[] getExtensionAabenKommandoer()
    {
        return extensionAabenKommandoer;
    }

    /**
     * Arrays.equals compares element by element with equals and treats two null arrays as equal,
     * so only a real difference flags a change.
     */
    public void setExtensionAabenKommandoer(ExtensionAabenKommando[] extensionAabenKommandoer)
    {
        if (Arrays.equals(this.extensionAabenKommandoer, extensionAabenKommandoer))
            return;

        setAendret(true);
        this.extensionAabenKommandoer = extensionAabenKommandoer;
    }

    public void setAabenMappeCommand(String aabenMappeCommand)
    {
        this.aabenMappeCommand = setCommand(this.aabenMappeCommand, aabenMappeCommand);
    }

    public String getAabenMappeCommand()
    {
        if (aabenMappeCommand == null)
            return null;

        return aabenMappeCommand.getCommand();
    }

    public void setAabenMappeSelectCommand(String aabenMappeSelectCommand)
    {
        this.aabenMappeSelectCommand = setCommand(this.aabenMappeSelectCommand, aabenMappeSelectCommand);
    }

    public String getAabenMappeSelectCommand()
    {
        if (aabenMappeSelectCommand == null)
            return null;

        return aabenMappeSelectCommand.getCommand();
    }

    public void setAabenUrlCommand(String aabenUrlCommand)
    {
        this.aabenUrlCommand = setCommand(this.aabenUrlCommand, aabenUrlCommand);
    }

    public String getAabenUrlCommand()
    {
        if (aabenUrlCommand == null)
            return null;

        return aabenUrlCommand.getCommand();
    }

    public void setLastRenameFilnavn(String lastRenameFilnavn)
    {
        lastRenameFilnavn = nullIfEmptyString(lastRenameFilnavn);

        if (StringUtil.stringEquals(this.lastRenameFilnavn, lastRenameFilnavn))
            return;

        setAendret(true);
        this.lastRenameFilnavn = lastRenameFilnavn;
    }

    public String getLastRenameFilnavn()
    {
        return lastRenameFilnavn;
    }

    public void setLookAndFeelIndex(int lookAndFeelIndex)
    {
        if (this.lookAndFeelIndex == lookAndFeelIndex)
            return;

        setAendret(true);
        this.lookAndFeelIndex = lookAndFeelIndex;
    }

    public int getLookAndFeelIndex()
    {
        return lookAndFeelIndex;
    }

    public void setVisImageAntalVandret(int visImageAntalVandret)
    {
        if (this.visImageAntalVandret == visImageAntalVandret)
            return;

        setAendret(true);
        this.visImageAntalVandret = visImageAntalVandret;
    }

    public int getVisImageAntalVandret()
    {
        return visImageAntalVandret;
    }

    public void setVisImageAntalLodret(int visImageAntalLodret)
    {
        if (this.visImageAntalLodret == visImageAntalLodret)
            return;

        setAendret(true);
        this.visImageAntalLodret = visImageAntalLodret;
    }

    public int getVisImageAntalLodret()
    {
        return visImageAntalLodret;
    }

    public void setVisImagePreCached(boolean visImagePreCached)
    {
        if (this.visImagePreCached == visImagePreCached)
            return;

        setAendret(true);
        this.visImagePreCached = visImagePreCached;
    }

    public boolean isVisImagePreCached()
    {
        return visImagePreCached;
    }

    public boolean getVisImageVisInfo()
    {
        return visImageVisInfo;
    }

    public void setVisImageVisInfo(boolean visImageVisInfo)
    {
        if (this.visImageVisInfo == visImageVisInfo)
            return;

        setAendret(true);
        this.visImageVisInfo = visImageVisInfo;
    }

    public boolean getVisRefSort()
    {
        return visRefSort;
    }

    public void setVisRefSort(boolean visRefSort)
    {
        if (this.visRefSort == visRefSort)
            return;

        setAendret(true);
        this.visRefSort = visRefSort;
    }

    public void setAutosave(boolean autosave)
    {
        if (this.autosave == autosave)
            return;

        setAendret(true);
        this.autosave = autosave;
    }

    public boolean getAutosave()
    {
        return autosave;
    }

    /**
     * Any value is accepted here; initer() raises values below 60 to 60 on the next load.
     */
    public void setAutosaveInterval(int autosaveInterval)
    {
        if (this.autosaveInterval == autosaveInterval)
            return;

        setAendret(true);
        this.autosaveInterval = autosaveInterval;
    }

    public int getAutosaveInterval()
    {
        return autosaveInterval;
    }

    public void setKategoriBackupNummer(int kategoriBackupNummer)
    {
        if (this.kategoriBackupNummer == kategoriBackupNummer)
            return;

        setAendret(true);
        this.kategoriBackupNummer = kategoriBackupNummer;
    }

    public int getKategoriBackupNummer()
    {
        return kategoriBackupNummer;
    }

    public void setUndoLogBackupNummer(int undoLogBackupNummer)
    {
        if (this.undoLogBackupNummer == undoLogBackupNummer)
            return;

        setAendret(true);
        this.undoLogBackupNummer = undoLogBackupNummer;
    }

    public int getUndoLogBackupNummer()
    {
        return undoLogBackupNummer;
    }

    public void setRenameLogBackupNummer(int renameLogBackupNummer)
    {
        if (this.renameLogBackupNummer == renameLogBackupNummer)
            return;

        setAendret(true);
        this.renameLogBackupNummer = renameLogBackupNummer;
    }

    public int getRenameLogBackupNummer()
    {
        return renameLogBackupNummer;
    }

    public void setDownloadLogBackupNummer(int downloadLogBackupNummer)
    {
        if (this.downloadLogBackupNummer == downloadLogBackupNummer)
            return;

        setAendret(true);
        this.downloadLogBackupNummer = downloadLogBackupNummer;
    }

    public int getDownloadLogBackupNummer()
    {
        return downloadLogBackupNummer;
    }

    public void setCrashLogBackupNummer(int crashLogBackupNummer)
    {
        if (this.crashLogBackupNummer == crashLogBackupNummer)
            return;

        setAendret(true);
        this.crashLogBackupNummer = crashLogBackupNummer;
    }

    public int getCrashLogBackupNummer()
    {
        return crashLogBackupNummer;
    }

    public void setMaxCacheStorrelse(int maxCacheStorrelse)
    {
        if (this.maxCacheStorrelse == maxCacheStorrelse)
            return;

        setAendret(true);
        this.maxCacheStorrelse = maxCacheStorrelse;
    }

    public int getMaxCacheStorrelse()
    {
        return maxCacheStorrelse;
    }

    public void setSkrallespandsOpstartsDelay(int skrallespandsOpstartsDelay)
    {
        if (this.skrallespandsOpstartsDelay == skrallespandsOpstartsDelay)
            return;

        setAendret(true);
        this.skrallespandsOpstartsDelay = skrallespandsOpstartsDelay;
    }

    public int getSkrallespandsOpstartsDelay()
    {
        return skrallespandsOpstartsDelay;
    }

    /**
     * Also called by gem()'s backup callback with the adjusted number; that callback then clears
     * the flag this setter sets.
     */
    public void setOpsaetningsBackupNummer(int opsaetningsBackupNummer)
    {
        if (this.opsaetningsBackupNummer == opsaetningsBackupNummer)
            return;

        setAendret(true);
        this.opsaetningsBackupNummer = opsaetningsBackupNummer;
    }

    public int getOpsaetningsBackupNummer()
    {
        return opsaetningsBackupNummer;
    }

    public void setOpsaetningsBackupSti(String opsaetningsBackupSti)
    {
        opsaetningsBackupSti = nullIfEmptyString(opsaetningsBackupSti);

        if (StringUtil.stringEquals(this.opsaetningsBackupSti, opsaetningsBackupSti))
            return;

        setAendret(true);
        this.opsaetningsBackupSti = opsaetningsBackupSti;
    }

    /**
     * May return null after an empty path was set; gem() then puts backups beside the settings
     * file.
     */
    public String getOpsaetningsBackupSti()
    {
        return opsaetningsBackupSti;
    }

    public int getSidsteFeltType()
    {
        return sidsteFeltType;
    }

    public void setSidsteFeltType(int sidsteFeltType)
    {
        if (this.sidsteFeltType == sidsteFeltType)
            return;

        setAendret(true);
        this.sidsteFeltType = sidsteFeltType;
    }

    public int getSidsteOpdaterOperationsType()
    {
        return sidsteOpdaterOperationsType;
    }

    public void setSidsteOpdaterOperationsType(int sidsteOpdaterOperationsType)
    {
        if (this.sidsteOpdaterOperationsType == sidsteOpdaterOperationsType)
            return;

        setAendret(true);
        this.sidsteOpdaterOperationsType = sidsteOpdaterOperationsType;
    }

    public String getTitelPattern()
    {
        return titelPattern;
    }

    public void setTitelPattern(String titelPattern)
    {
        titelPattern = nullIfEmptyString(titelPattern);

        if (StringUtil.stringEquals(this.titelPattern, titelPattern))
            return;

        setAendret(true);
        this.titelPattern = titelPattern;
    }

    public String getDownloadBasePath()
    {
        return downloadBasePath;
    }

    public void setDownloadBasePath(String downloadBasePath)
    {
        downloadBasePath = nullIfEmptyString(downloadBasePath);

        if (StringUtil.stringEquals(this.downloadBasePath, downloadBasePath))
            return;

        setAendret(true);
        this.downloadBasePath = downloadBasePath;
    }

    /**
     * The nyStatusVedFejl values are plain ints with the usual flag-on-change setters; this class
     * gives them no meaning.
     */
    public int getNyStatusVedFejlErAlleredeHentet()
    {
        return nyStatusVedFejlErAlleredeHentet;
    }

    public void setNyStatusVedFejlErAlleredeHentet(int nyStatusVedFejlErAlleredeHentet)
    {
        if (this.nyStatusVedFejlErAlleredeHentet == nyStatusVedFejlErAlleredeHentet)
            return;

        setAendret(true);
        this.nyStatusVedFejlErAlleredeHentet = nyStatusVedFejlErAlleredeHentet;
    }

    public int getNyStatusVedFejlFindesIkke()
    {
        return nyStatusVedFejlFindesIkke;
    }

    public void setNyStatusVedFejlFindesIkke(int nyStatusVedFejlFindesIkke)
    {
        if (this.nyStatusVedFejlFindesIkke == nyStatusVedFejlFindesIkke)
            return;

        setAendret(true);
        this.nyStatusVedFejlFindesIkke = nyStatusVedFejlFindesIkke;
    }

    public int getNyStatusVedFejlILaengden()
    {
        return nyStatusVedFejlILaengden;
    }

    public void setNyStatusVedFejlILaengden(int nyStatusVedFejlILaengden)
    {
        if (this.nyStatusVedFejlILaengden == nyStatusVedFejlILaengden)
            return;

        setAendret(true);
        this.nyStatusVedFejlILaengden = nyStatusVedFejlILaengden;
    }

    public int getNyStatusVedFejlSletGammel()
    {
        return nyStatusVedFejlSletGammel;
    }

    public void setNyStatusVedFejlSletGammel(int nyStatusVedFejlSletGammel)
    {
        if (this.nyStatusVedFejlSletGammel == nyStatusVedFejlSletGammel)
            return;

        setAendret(true);
        this.nyStatusVedFejlSletGammel = nyStatusVedFejlSletGammel;
    }

    public int getNyStatusVedFejlMKDirFejlede()
    {
        return nyStatusVedFejlMKDirFejlede;
    }

    public void setNyStatusVedFejlMKDirFejlede(int nyStatusVedFejlMKDirFejlede)
    {
        if (this.nyStatusVedFejlMKDirFejlede == nyStatusVedFejlMKDirFejlede)
            return;

        setAendret(true);
        this.nyStatusVedFejlMKDirFejlede = nyStatusVedFejlMKDirFejlede;
    }

    public int getNyStatusVedFejlIOExeception()
    {
        return nyStatusVedFejlIOExeception;
    }

    public void setNyStatusVedFejlIOExeception(int nyStatusVedFejlIOExeception)
    {
        if (this.nyStatusVedFejlIOExeception == nyStatusVedFejlIOExeception)
            return;

        setAendret(true);
        this.nyStatusVedFejlIOExeception = nyStatusVedFejlIOExeception;
    }

    public int getNyStatusVedFejlNoRouteToHost()
    {
        return nyStatusVedFejlNoRouteToHost;
    }

    public void setNyStatusVedFejlNoRouteToHost(int nyStatusVedFejlNoRouteToHost)
    {
        if (this.nyStatusVedFejlNoRouteToHost == nyStatusVedFejlNoRouteToHost)
            return;

        setAendret(true);
        this.nyStatusVedFejlNoRouteToHost = nyStatusVedFejlNoRouteToHost;
    }

    public int getNyStatusVedFejlHostFindesIkke()
    {
        return nyStatusVedFejlHostFindesIkke;
    }

    public void setNyStatusVedFejlHostFindesIkke(int nyStatusVedFejlHostFindesIkke)
    {
        if (this.nyStatusVedFejlHostFindesIkke == nyStatusVedFejlHostFindesIkke)
            return;

        setAendret(true);
        this.nyStatusVedFejlHostFindesIkke = nyStatusVedFejlHostFindesIkke;
    }

    public int getNyStatusVedFejlInternFejlUnderHentning()
    {
        return nyStatusVedFejlInternFejlUnderHentning;
    }

    public void setNyStatusVedFejlInternFejlUnderHentning(int nyStatusVedFejlInternFejlUnderHentning)
    {
        if (this.nyStatusVedFejlInternFejlUnderHentning == nyStatusVedFejlInternFejlUnderHentning)
            return;

        setAendret(true);
        this.nyStatusVedFejlInternFejlUnderHentning = nyStatusVedFejlInternFejlUnderHentning;
    }

    public KategoriList getTilfoejKategorierVedErAeldre()
    {
        return tilfoejKategorierVedErAeldre;
    }

    /**
     * Same ownership pattern as the other category setters; dispose() also releases this list.
     */
    public void setTilfoejKategorierVedErAeldre(KategoriList tilfoejKategorierVedErAeldre)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.tilfoejKategorierVedErAeldre,
                                                       tilfoejKategorierVedErAeldre))
            return;

        setAendret(true);

        if (this.tilfoejKategorierVedErAeldre != null)
            this.tilfoejKategorierVedErAeldre.dispose();

        this.tilfoejKategorierVedErAeldre = nullIfIngenKategorier(tilfoejKategorierVedErAeldre);
    }

    public KategoriList getTilfoejKategorierVedErYngre()
    {
        return tilfoejKategorierVedErYngre;
    }

    public void setTilfoejKategorierVedErYngre(KategoriList tilfoejKategorierVedErYngre)
    {
        if (checkKategoriForAendringOgDisposeHvisFalse(this.tilfoejKategorierVedErYngre,
                                                       tilfoejKategorierVedErYngre))
            return;

        setAendret(true);

        if (this.tilfoejKategorierVedErYngre != null)
            this.tilfoejKategorierVedErYngre.dispose();

        this.tilfoejKategorierVedErYngre = nullIfIngenKategorier(tilfoejKategorierVedErYngre);
    }

    public int getMaxLoopCount()
    {
        return maxLoopCount;
    }

    public void setMaxLoopCount(int maxLoopCount)
    {
        if (this.maxLoopCount == maxLoopCount)
            return;

        setAendret(true);
        this.maxLoopCount = maxLoopCount;
    }

    public boolean getMasterDownload()
    {
        return masterDownload;
    }

    public void setMasterDownload(boolean masterDownload)
    {
        if (this.masterDownload == masterDownload)
            return;

        setAendret(true);
        this.masterDownload = masterDownload;
    }

    public int getMaxAntalDownloadTraade()
    {
        return maxAntalDownloadTraade;
    }

    /**
     * Stores any count; the TOTAL_MAX_ANTAL_DOWNLOAD_TRAADE bound is not applied here.
     */
    public void setMaxAntalDownloadTraade(int maxAntalDownloadTraade)
    {
        if (this.maxAntalDownloadTraade == maxAntalDownloadTraade)
            return;

        setAendret(true);
        this.maxAntalDownloadTraade = maxAntalDownloadTraade;
    }

    /**
     * Stored without flagging a change, so clearHistory()'s call to this does not mark the
     * settings as changed by itself.
     */
    public void setTilfoejWebPageListe(ArrayList<String> tilfoejWebPageListe)
    {
        this.tilfoejWebPageListe = tilfoejWebPageListe;
    }

    public ArrayList<String> getTilfoejWebPageListe()
    {
        return tilfoejWebPageListe;
    }

    public boolean getSidsteFilOpdaterRefLevel()
    {
        return sidsteFilOpdaterRefLevel;
    }

    public void setSidsteFilOpdaterRefLevel(boolean sidsteFilOpdaterRefLevel)
    {
        if (this.sidsteFilOpdaterRefLevel == sidsteFilOpdaterRefLevel)
            return;

        setAendret(true);
        this.sidsteFilOpdaterRefLevel = sidsteFilOpdaterRefLevel;
    }

    public int getSidsteFilRefLevel()
    {
        return sidsteFilRefLevel;
    }

    public void setSidsteFilRefLevel(int sidsteFilRefLevel)
    {
        if (this.sidsteFilRefLevel == sidsteFilRefLevel)
            return;

        setAendret(true);
        this.sidsteFilRefLevel = sidsteFilRefLevel;
    }

    public boolean getSidsteFilOpdaterSted()
    {
        return sidsteFilOpdaterSted;
    }

    public void setSidsteFilOpdaterSted(boolean sidsteFilOpdaterSted)
    {
        if (this.sidsteFilOpdaterSted == sidsteFilOpdaterSted)
            return;

        setAendret(true);
        this.sidsteFilOpdaterSted = sidsteFilOpdaterSted;
    }

    public int getSidsteFilStedIndex()
    {
        return sidsteFilStedIndex;
    }

    public void setSidsteFilStedIndex(int sidsteFilStedIndex)
    {
        if (this.sidsteFilStedIndex == sidsteFilStedIndex)
            return;

        setAendret(true);
        this.sidsteFilStedIndex = sidsteFilStedIndex;
    }

    public int getSidsteFilOpdaterKategorierIndex()
    {
        return sidsteFilOpdaterKategorierIndex;
    }

    public void setSidsteFilOpdaterKategorierIndex(int sidsteFilOpdaterKategorierIndex)
    {
        if (this.sidsteFilOpdaterKategorierIndex == sidsteFilOpdaterKategorierIndex)
            return;

        setAendret(true);
        this.sidsteFilOpdaterKategorierIndex = sidsteFilOpdaterKategorierIndex;
    }

    public int getSidsteFilCreateKommentarIndex()
    {
        return sidsteFilCreateKommentarIndex;
    }

    public void setSidsteFilCreateKommentarIndex(int sidsteFilCreateKommentarIndex)
    {
        if (this.sidsteFilCreateKommentarIndex == sidsteFilCreateKommentarIndex)
            return;

        setAendret(true);
        this.sidsteFilCreateKommentarIndex = sidsteFilCreateKommentarIndex;
    }

    public int getSidsteFilEditKommentarIndex()
    {
        return sidsteFilEditKommentarIndex;
    }

    public void setSidsteFilEditKommentarIndex(int sidsteFilEditKommentarIndex)
    {
        if (this.sidsteFilEditKommentarIndex == sidsteFilEditKommentarIndex)
            return;

        setAendret(true);
        this.sidsteFilEditKommentarIndex = sidsteFilEditKommentarIndex;
    }

    public String getSidsteFilKommentar()
    {
        return sidsteFilKommentar;
    }

    public void setSidsteFilKommentar(String sidsteFilKommentar)
    {
        sidsteFilKommentar = nullIfEmptyString(sidsteFilKommentar);

        if (StringUtil.stringEquals(this.sidsteFilKommentar, sidsteFilKommentar))
            return;

        setAendret(true);
        this.sidsteFilKommentar = sidsteFilKommentar;
    }

    public int getSidsteInternHentNiveau()
    {
        return sidsteInternHentNiveau;
    }

    public void setSidsteInternHentNiveau(int sidsteInternHentNiveau)
    {
        if (this.sidsteInternHentNiveau == sidsteInternHentNiveau)
            return;

        setAendret(true);
        this.sidsteInternHentNiveau = sidsteInternHentNiveau;
    }

    public String getSidsteInternMinString()
    {
        return sidsteInternMinString;
    }

    public void setSidsteInternMinString(String sidsteInternMinString)
    {
        sidsteInternMinString = nullIfEmptyString(sidsteInternMinString);

        if (StringUtil.stringEquals(this.sidsteInternMinString, sidsteInternMinString))
            return;

        setAendret(true);
        this.sidsteInternMinString = sidsteInternMinString;
    }

    public boolean isSidsteHentBilleder()
    {
        return sidsteHentBilleder;
    }

    public void setSidsteHentBilleder(boolean sidsteHentBilleder)
    {
        if (this.sidsteHentBilleder == sidsteHentBilleder)
            return;

        setAendret(true);
        this.sidsteHentBilleder = sidsteHentBilleder;
    }

    public int getSidsteExternHentNiveau()
    {
        return sidsteExternHentNiveau;
    }

    public void setSidsteExternHentNiveau(int sidsteExternHentNiveau)
    {
        if (this.sidsteExternHentNiveau == sidsteExternHentNiveau)
            return;

        setAendret(true);
        this.sidsteExternHentNiveau = sidsteExternHentNiveau;
    }

    public int getSidsteStatusIndex()
    {
        return sidsteStatusIndex;
    }

    public void setSidsteStatusIndex(int sidsteStatusIndex)
    {
        if (this.sidsteStatusIndex == sidsteStatusIndex)
            return;

        setAendret(true);
        this.sidsteStatusIndex = sidsteStatusIndex;
    }

    public boolean getSidsteClearLoopCount()
    {
        return sidsteClearLoopCount;
    }

    public void setSidsteClearLoopCount(boolean sidsteClearLoopCount)
    {
        if (this.sidsteClearLoopCount == sidsteClearLoopCount)
            return;

        setAendret(true);
        this.sidsteClearLoopCount = sidsteClearLoopCount;
    }

    public boolean getSidsteAutoOpdater()
    {
        return sidsteAutoOpdater;
    }

    public void setSidsteAutoOpdater(boolean sidsteAutoOpdater)
    {
        if (this.sidsteAutoOpdater == sidsteAutoOpdater)
            return;

        setAendret(true);
        this.sidsteAutoOpdater = sidsteAutoOpdater;
    }

    public int getSidsteHandling()
    {
        return sidsteHandling;
    }

    public void setSidsteHandling(int sidsteHandling)
    {
        if (this.sidsteHandling == sidsteHandling)
            return;

        setAendret(true);
        this.sidsteHandling = sidsteHandling;
    }

    public String getDownloadEndelsePattern()
    {
        return downloadEndelsePattern;
    }

    public void setDownloadEndelsePattern(String downloadEndelsePattern)
    {
        downloadEndelsePattern = nullIfEmptyString(downloadEndelsePattern);

        if (StringUtil.stringEquals(this.downloadEndelsePattern, downloadEndelsePattern))
            return;

        setAendret(true);
        this.downloadEndelsePattern = downloadEndelsePattern;
    }

    public String getDownloadContentTypePattern()
    {
        return downloadContentTypePattern;
    }

    public void setDownloadContentTypePattern(String downloadContentTypePattern)
    {
        downloadContentTypePattern = nullIfEmptyString(downloadContentTypePattern);

        if (StringUtil.stringEquals(this.downloadContentTypePattern, downloadContentTypePattern))
            return;

        setAendret(true);
        this.downloadContentTypePattern = downloadContentTypePattern;
    }

    public String getDownloadCheckForInternetForbindelseURL()
    {
        return downloadCheckForInternetForbindelseURL;
    }

    public void setDownloadCheckForInternetForbindelseURL(String downloadCheckForInternetForbindelseURL)
    {
        downloadCheckForInternetForbindelseURL = nullIfEmptyString(downloadCheckForInternetForbindelseURL);

        if (StringUtil.stringEquals(this.downloadCheckForInternetForbindelseURL,
                                    downloadCheckForInternetForbindelseURL))
            return;

        setAendret(true);
        this.downloadCheckForInternetForbindelseURL = downloadCheckForInternetForbindelseURL;
    }

    /**
     * Reference comparison; a null argument is stored as given until checkGruppeFiltre() runs
     * again.
     */
    public void setGruppeFiltre(GruppeFilterList gruppeFiltre)
    {
        if (this.gruppeFiltre == gruppeFiltre)
            return;

        setAendret(true);
        this.gruppeFiltre = gruppeFiltre;
    }

    public GruppeFilterList getGruppeFiltre()
    {
        return gruppeFiltre;
    }

    public Collection<String> getPluginsFilnavne()
    {
        return pluginsFilnavne;
    }

    /**
     * Reference comparison, so passing the same collection after changing it in place flags
     * nothing.
     */
    public void setPluginsFilnavne(Collection<String> pluginsFilnavne)
    {
        if (this.pluginsFilnavne == pluginsFilnavne)
            return;

        setAendret(true);
        this.pluginsFilnavne = pluginsFilnavne;
    }

    /**
     * With no map yet, every key gives null; HashMap.get also gives null for a key mapped to null.
     */
    public Object getPluginData(String key)
    {
        if (pluginData == null)
            return null;
        else
            return pluginData.get(key);
    }

    /**
     * Always flags a change, even when the same value is stored again under the key.
     */
    public void setPluginData(String key, Object data)
    {
        // The map is created only when the first entry arrives, which keeps the "null means empty"
        // rule.
        if (pluginData == null)
            pluginData = new HashMap<String, Object>();

        pluginData.put(key, data);
        setAendret(true);
    }

    /**
     * Flags a change only when a non-null value was removed; HashMap.remove returns null both for
     * a missing key and for a key mapped to null.
     */
    public void removePluginData(String key)
    {
        if (pluginData == null)
            return;

        Object obj = pluginData.remove(key);

        if (obj != null)
            setAendret(true);
    }

    public HashMap<String, Object> getPluginData()
    {
        return pluginData;
    }

    /**
     * Replaces the whole map without flagging a change.
     */
    public void setPluginData(HashMap<String, Object> pluginData)
    {
        this.pluginData = pluginData;
    }

    /**
     * One listener instance is shared by every registration, which lets the remove calls find it
     * again; it is built on first use because the field is transient and empty after
     * deserialization.
     */
    private ActionListener getActionListener()
    {
        if (actionListener == null)
        {
            actionListener = new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Only events with id 0 mark the settings as changed; events with any other id
                    // are ignored.
                    if (e.getID() == 0)
                        setAendret(true);
                }
            };
        }

        return actionListener;
    }

    /**
     * Attaches or detaches the shared listener on the list itself and on each perspective in it. A
     * null list is skipped, so callers may pass fields that are still unset.
     */
    private void addOrRemoveActionListenerPerspektivList(PerspektivList perspektivList, boolean add)
    {
        if (perspektivList == null)
            return;

        if (add)
            perspektivList.addActionListener(getActionListener());
        else
            perspektivList.removeActionListener(getActionListener());

        Iterator<Perspektiv> iterator = perspektivList.iterator();

        while (iterator.hasNext())
        {
            Perspektiv perspektiv = iterator.next();

            if (add)
                perspektiv.addActionListener(getActionListener());
            else
                perspektiv.removeActionListener(getActionListener());
        }
    }

    /**
     * Unlike the perspective variant, only the filters in the list are wired, not the list itself,
     * and the list must be non-null.
     */
    private void addOrRemoveActionListenerFilterList(FilterList filterList, boolean add)
    {
        Iterator<Filter> iterator = filterList.iterator();

        while (iterator.hasNext())
        {
            Filter filter = iterator.next();

            if (add)
                filter.addActionListener(getActionListener());
            else
                filter.removeActionListener(getActionListener());
        }
    }

    /**
     * Prepares a freshly loaded or constructed object: fills required defaults, drops empty
     * collections, attaches the change listener, clamps out-of-range values and adjusts backup
     * numbers. hent() runs it once per loaded object. Steps that alter stored data through the
     * setters or setAendret(true) mark the settings as changed; the clamping steps write fields
     * directly and do not.
     */
    public void initer()
    {
        // Der skal altid være mindst et filter
        if (filtre.size() == 0)
        {
            // The filter is added before filtre.initer() so the list is initialised with at least
            // one element.
            Filter fil = new Filter();
            fil.setNavn("Nyt");
            filtre.add(fil);
        }

        filtre.initer();

        // Empty perspective lists become null first, so the default check below only runs with a
        // non-empty list.
        if (perspektiver != null && perspektiver.size() == 0)
        {
            perspektiver = null;
            setAendret(true);
        }

        // The list's result says whether it changed anything; only then is the change flagged.
        if (perspektiver != null)
        {
            if (perspektiver.setTempPerspektivFalse())
                setAendret(true);
        }

        // A default that is not in the saved list is replaced by the first saved perspective.
        // Because empty lists became null above, get(0) always has an element here.
        if (defaultPerspektiv != null && perspektiver != null && !perspektiver.contains(defaultPerspektiv))
            setDefaultPerspektiv(perspektiver.get(0));

        if (defaultPerspektiv != null)
            defaultPerspektiv.addActionListener(getActionListener());

        // Going through the setter with a null field skips its equality check, flags the change
        // and wires the new empty list.
        if (aabnePerspektiver == null)
        {
            setAabnePerspektiver(new PerspektivList());
        }

        // Must follow the null check above, since it calls a method on the list.
        if (aabnePerspektiver.setNavnFromTempPerspektiv())
            setAendret(true);

        // Registration happens after all replacements above, so the final lists are the ones
        // wired.
        addOrRemoveActionListenerFilterList(filtre, true);
        addOrRemoveActionListenerPerspektivList(aabnePerspektiver, true);
        addOrRemoveActionListenerPerspektivList(perspektiver, true);

        // An empty array is stored as null, and the change is flagged so the normalised form gets
        // saved.
        if (extensionAabenKommandoer != null && extensionAabenKommandoer.length == 0)
        {
            extensionAabenKommandoer = null;
            setAendret(true);
        }

        // Values below 1 are replaced by 900 and printed; for example 0 or -5 becomes 900. The
        // field is written directly, so no change is flagged.
        if (deleteNameInterval < 1)
        {
            System.out.println("DeleteNameInterval " + deleteNameInterval
                    + " is to low => Set to " + 900);
            deleteNameInterval = 900;
        }

        // Each command is checked; a null command is skipped, and a check that reports a change
        // marks the settings as changed.
        checkCommand(defaultAabenFilCommand);
        checkCommand(aabenMappeCommand);
        checkCommand(aabenMappeSelectCommand);
        checkCommand(aabenUrlCommand);

        // Dialog and table listeners from the base class; any event from them marks the settings
        // as changed.
        addDialogActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                setAendret(true);
            }
        });

        addTableActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                setAendret(true);
            }
        });

        // Makes sure at least one group filter exists before the object is used.
        checkGruppeFiltre();

        // An empty plugin map is dropped, keeping the "null means no data", and the change is
        // flagged.
        if (pluginData != null && pluginData.size() == 0)
        {
            setAendret(true);
            pluginData = null;
        }

        // Enforces a minimum of 60; for example 30 becomes 60 and a message is printed. The field
        // is written directly, so no change is flagged.
        if (autosaveInterval < 60)
        {
            System.out.println("AutosaveInterval " + autosaveInterval + " is to low => Set to 60");
            autosaveInterval = 60;
        }

        // Computed once and passed to each adjustment below, so all backup numbers are judged
        // against the same trash-list state.
        boolean erSkrallespandsFilLille = SkrallespandsElementListe.erSkrallespandsFilLille();
        // Each backup number is adjusted by the trash list with its own constant; the
        // settings-backup number further down also passes skrallespandsId, as gem()'s callback
        // does.
        kategoriBackupNummer = SkrallespandsElementListe.modificerBackupNummer(kategoriBackupNummer,
                                                                               3,
                                                                               erSkrallespandsFilLille);
        undoLogBackupNummer = SkrallespandsElementListe.modificerBackupNummer(undoLogBackupNummer,
                                                                              4,
                                                                              erSkrallespandsFilLille);
        renameLogBackupNummer = SkrallespandsElementListe.modificerBackupNummer(renameLogBackupNummer,
                                                                                5,
                                                                                erSkrallespandsFilLille);
        downloadLogBackupNummer = SkrallespandsElementListe.modificerBackupNummer(downloadLogBackupNummer,
                                                                                  8,
                                                                                  erSkrallespandsFilLille);
        // Uses the same constant and trash id as gem()'s saveBackupNumberAndFileName, plus the
        // small-file flag.
        opsaetningsBackupNummer = SkrallespandsElementListe.modificerBackupNummer(opsaetningsBackupNummer,
                                                                                  6,
                                                                                  skrallespandsId,
                                                                                  erSkrallespandsFilLille);
    }

    /**
     * Public so callers can re-run it after replacing gruppeFiltre; it creates the list when it is
     * null and adds one filter when the list is empty.
     */
    public void checkGruppeFiltre()
    {
        // A null list, from setGruppeFiltre(null) or loaded data, becomes a new empty list before
        // the size check.
        if (gruppeFiltre == null)
            gruppeFiltre = new GruppeFilterList();

        // At least one group filter must exist; a new one is created and added when the list is
        // empty.
        if (gruppeFiltre.size() == 0)
        {
            GruppeFilter fil = new GruppeFilter();
            fil.setNavn("Nyt");
            gruppeFiltre.add(fil);
        }
    }

    /**
     * Reverses initer()'s wiring and releases owned objects. The shared listener is removed from
     * the default perspective, every filter and both perspective lists, then all eleven category
     * lists and the filter list are disposed.
     */
    public void dispose()
    {
        if (defaultPerspektiv != null)
            defaultPerspektiv.removeActionListener(getActionListener());

        // filtre must be non-null here; the perspective lists may be null because that helper
        // skips null.
        addOrRemoveActionListenerFilterList(filtre, false);
        addOrRemoveActionListenerPerspektivList(aabnePerspektiver, false);
        addOrRemoveActionListenerPerspektivList(perspektiver, false);

        // Each category list is disposed only when present, since empty ones are kept as null.
        if (tilfoejVedTilfoejKategorier != null)
            tilfoejVedTilfoejKategorier.dispose();

        if (tilfoejVedOmdoebKategorier != null)
            tilfoejVedOmdoebKategorier.dispose();

        if (tilfoejVedImageFejlKategorier != null)
            tilfoejVedImageFejlKategorier.dispose();

        if (klumpRodKategorier != null)
            klumpRodKategorier.dispose();

        if (erIKlumpKategorier != null)
            erIKlumpKategorier.dispose();

        if (flereBibliotekerKlumpKategorier != null)
            flereBibliotekerKlumpKategorier.dispose();

        if (skalIkkeKlumpesKategorier != null)
            skalIkkeKlumpesKategorier.dispose();

        if (kunEnFilIKlumpKategorier != null)
            kunEnFilIKlumpKategorier.dispose();

        if (erAlleredeImporteretKategorier != null)
            erAlleredeImporteretKategorier.dispose();

        if (tilfoejKategorierVedErAeldre != null)
            tilfoejKategorierVedErAeldre.dispose();

        if (tilfoejKategorierVedErYngre != null)
            tilfoejKategorierVedErYngre.dispose();

        // The filter list itself is disposed last, after its filters were detached above.
        filtre.dispose();
    }

    /**
     * A plain flag with no notification; setting the current value again does nothing.
     */
    public void setAendret(boolean aendret)
    {
        if (this.aendret == aendret)
            return;

        this.aendret = aendret;
    }

    public boolean getAendret()
    {
        return aendret;
    }

    /**
     * Udfører dispose hvis kategorierne er ens
     */
    private boolean checkKategoriForAendringOgDisposeHvisFalse(KategoriList gammel, KategoriList ny)
    {
        // Both sides are normalised first, so null and an empty list compare as the same setting.
        gammel = nullIfIngenKategorier(gammel);
        ny = nullIfIngenKategorier(ny);

        if (ny != null && ny.size() == 0 && gammel != null)
        {
            return false;
        }

        // Same reference, or both null: unchanged, and nothing is disposed because the caller
        // keeps the stored list.
        if (gammel == ny)
        {
            return true;
        }
        else if (gammel != null && gammel.equals(ny))
        {
            // Equal contents in different objects: the new list is disposed and true tells the
            // caller to keep the old one. For example, an old list holding A and B and a new list
            // holding A and B dispose the new list and leave the old one stored.
            if (ny != null)
                ny.dispose();

            return true;
        }

        // Any other case is a real change, and the caller disposes the old list and stores the new
        // one.
        return false;
    }

    /**
     * @param oldCommand
     *            gl. kommando
     * @param newCommand
     *            ny kommando
     * @return de nye kommandoer
     */
    private PlatformDependentCommand setCommand(PlatformDependentCommand oldCommand, String newCommand)
    {
        // A null or empty new command clears the field: null is returned, and a change is flagged
        // only if a command was stored.
        newCommand = nullIfEmptyString(newCommand);

        if (newCommand == null)
        {
            if (oldCommand != null)
                setAendret(true);

            return null;
        }

        // The existing object is updated in place, so the returned object is the same as the field
        // whenever one was stored.
        PlatformDependentCommand ret = oldCommand;

        if (ret == null)
            ret = new PlatformDependentCommand();

        // Identical command text returns at once without flagging a change.
        if (ret.getCommand() != null && ret.getCommand().equals(newCommand))
            return ret;

        // The flag is set before the object is changed, and the same object is returned for the
        // caller to store.
        setAendret(true);
        ret.setCommand(newCommand);

        return ret;
    }

    /**
     * A null command is skipped; otherwise the command's own check decides whether the settings
     * count as changed.
     */
    private void checkCommand(PlatformDependentCommand command)
    {
        if (command == null)
            return;

        // Marks a change only when the command's check returns true.
        if (command.checkCommand())
            setAendret(true);
    }

    /**
     * Passes the update on to the saved perspectives, the default perspective and the open
     * perspectives. The first two may be null; aabnePerspektiver is called without a check,
     * relying on initer() having made it non-null.
     */
    public void opdaterHandlingsOpsaetninger()
    {
        if (perspektiver != null)
            perspektiver.opdaterHandlingsOpsaetninger();

        if (defaultPerspektiv != null)
            defaultPerspektiv.opdaterHandlingsOpsaetninger();

        // No null check here, so this must run after initer().
        aabnePerspektiver.opdaterHandlingsOpsaetninger();
    }

    /**
     * Resets the remembered last-used values through their setters, so aendret is set only where a
     * value actually changes; a history that is already clear flags nothing.
     */
    public void clearHistory()
    {
        setSidsteElementFilnavn(null);
        setSidsteTilfoejetFilnavn(null);
        setSidsteTilfoejetBibliotek(null);
        setPatternRenameFile(null);
        setPatternRenameFileListe(null);
        setLastRenameFilnavn(null);
        setSidsteImportExportFilnavn(null);
        setSidsteImportFilterIndex(0);
        setSidsteFilKommentar(null);
        setTilfoejWebPageListe(null);
        setSidsteFeltType(0);
        setSidsteOpdaterOperationsType(0);
        setSidsteTilfoejType(0);
        // Resets to false, not to the field's starting value of true.
        setSidsteTilfoejUnderMapper(false);
        setSidsteFilOpdaterRefLevel(false);
        setSidsteFilRefLevel(0);
        setSidsteFilOpdaterSted(false);
        setSidsteFilStedIndex(0);
        setSidsteFilOpdaterKategorierIndex(0);
        // Both comment indexes go to 0, not to the starting values of 4 and 1.
        setSidsteFilCreateKommentarIndex(0);
        setSidsteFilEditKommentarIndex(0);
        setSidsteInternHentNiveau(0);
        // The empty string is turned into null by the setter, so the result is the same as passing
        // null.
        setSidsteInternMinString("");
        setSidsteHentBilleder(false);
        setSidsteExternHentNiveau(0);
        setSidsteStatusIndex(0);
        setSidsteClearLoopCount(false);
        setSidsteAutoOpdater(false);
        setSidsteHandling(0);
    }
}
