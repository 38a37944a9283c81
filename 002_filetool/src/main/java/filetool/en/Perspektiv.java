/*
 * Holds the settings of one view of the file tool: which panels and details are shown, grid
 * counts, split pane sizes, grouping, the current filter, table column layout, action button
 * setups and window frame settings. Nearly every setter stores the new value and, only when it
 * differs from the old one, calls fireActionListeners from ActionList with that property's event
 * constant, so listeners can tell which setting changed. Frame settings changes are forwarded
 * through an inner listener as EVENT_FRAME_OPSAETNING_AENDRET. The action setups are reconciled
 * against the actions registered in AbstractHandling, at construction and on request. The class is
 * serializable and cloneable, and the frame settings are the only field that clone copies deeply.
 */
package filetool.en;

import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.persistens.FrameSettings;
import arcommon.ui.other.GUIUtil;

import filetool.ui.handling.AabenFilHandling;
import filetool.ui.handling.AabenMappeHandling;
import filetool.ui.handling.AabenUrlHandling;
import filetool.ui.handling.AbstractHandling;
import filetool.ui.handling.FjernFraToolHandling;
import filetool.ui.handling.MultiRedigerWebPagesHandling;
import filetool.ui.handling.VisFilHandling;
import filetool.ui.handling.VisFilReferenceHandling;
import filetool.ui.handling.renamecopyhandling.DeleteHandling;
import filetool.ui.handling.renamecopyhandling.PatternRenameCopyHandling;
import filetool.ui.handling.renamecopyhandling.RenameCopyHandling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Extending ActionList supplies the listener list and the fireActionListeners calls used by every
 * setter; Serializable lets a view be stored, and Cloneable backs clone below.
 */
public class Perspektiv extends ActionList implements Serializable, Cloneable
    {
    /**
     * Each event constant is the string passed to fireActionListeners when the matching property
     * changes. The names are built by concatenating a char escape, so a listener should compare
     * against these constants rather than retype the text.
     */
    public static final String EVENT_NAVN_AENDRET = "Navn " + '\u00E6' + "ndret";
    public static final String EVENT_ANTAL_VANDRET_AENDRET = "antalVandret " + '\u00E6' + "ndret";
    public static final String EVENT_ANTAL_LODRET_AENDRET = "antalLodret " + '\u00E6' + "ndret";
    public static final String EVENT_PRE_CACHE_AENDRET = "preCache " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_FILNAVN_AENDRET = "visFilnavn " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_PATH_AENDRET = "visPath " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_SIZE_AENDRET = "visSize " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_KATEGORIER_AENDRET = "visKategorier " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_DATA_UNDER_AENDRET = "visDataUnder " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_ICONER_AENDRET = "visIconer " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_ICONER_PANEL_AENDRET = "visIconerPanel " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_FIL_LISTE_AENDRET = "visFilListe " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_FIL_LISTE_PANEL_AENDRET = "visFilListePanel " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_VAELG_FILTER_AENDRET = "visV" + '\u00E6' + "lgFilter " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_HANDLINGS_KNAPPER_AENDRET = "visHandlingsKnapper " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_FILTER_ADMINISTRATION_AENDRET = "visFilterAdministration " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_VALGTE_KATEGORIER_AENDRET = "visValgteKategorier " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_VALGTE_KATEGORIER_PANEL_AENDRET = "visValgteKategorierPanel " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_FILE_TOOL_GRUPPER_AENDRET = "visFileToolGrupper " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_FILE_TOOL_GRUPPER_PANEL_AENDRET = "visFileToolGrupperPanel " + '\u00E6' + "ndret";
    public static final String EVENT_VIS_STATUS_AENDRET = "visStatus " + '\u00E6' + "ndret";
    public static final String EVENT_HAS_FOCUS_AENDRET = "hasFocus " + '\u00E6' + "ndret";
    public static final String EVENT_GRUPPERINGS_INDEX_AENDRET = "grupperingsIndex " + '\u00E6' + "ndret";
    public static final String EVENT_GRUPPERINGS_REGLER_AENDRET = "grupperingsRegler " + '\u00E6' + "ndret";
    public static final String EVENT_GRUPPE_FILTER_INDEX_AENDRET = "gruppeFilterIndex " + '\u00E6' + "ndret";
    public static final String EVENT_GRUPPE_ID_STRING_AENDRET = "gruppeIDString " + '\u00E6' + "ndret";
    public static final String EVENT_AKTUELT_FILTER_AENDRET = "aktuelFilter " + '\u00E6' + "ndret";
    public static final String EVENT_FIL_LIST_SPLIT_PANE_SIZE_AENDRET = "filListSplitPaneSize " + '\u00E6' + "ndret";
    public static final String EVENT_VALGTE_KATEGORIER_SPLIT_PANE_SIZE_AENDRET = "valgteKategorierSplitPaneSize " + '\u00E6' + "ndret";
    public static final String EVENT_FILE_TOOL_GRUPPER_SPLIT_PANE_SIZE_AENDRET = "fileToolGrupperSplitPaneSize " + '\u00E6' + "ndret";
    public static final String EVENT_FILTER_SPLIT_PANE_SIZE_AENDRET = "filterSplitPaneSize " + '\u00E6' + "ndret";
    public static final String EVENT_VALGTE_KATEGORIER_OPDATERINGS_MODE_INDEX_AENDRET = "valgteKategorierOpdateringsModeIndex " + '\u00E6' + "ndret";
    public static final String EVENT_VALGTE_KATEGORIER_VIS_KUN_VALGTE_AENDRET = "valgteKategorierVisKunValgte " + '\u00E6' + "ndret";
    public static final String EVENT_TABEL_KOLONNE_BREDDE_AENDRET = "tabelKolonneBredde " + '\u00E6' + "ndret";
    public static final String EVENT_TABEL_KOLONNE_RAEKKEFOELGE_AENDRET = "tabelKolonneRaekkefoelge " + '\u00E6' + "ndret";
    public static final String EVENT_TABEL_VISIBLE_COLUMNS_AENDRET = "visibleColumns " + '\u00E6' + "ndret";
    public static final String EVENT_TABEL_RAEKKE_HOEJDE_AENDRET = "tabelRaekkeHoejde " + '\u00E6' + "ndret";
    public static final String EVENT_HANDLINGS_OPSAETNINGER_AENDRET = "handlings ops" + '\u00E6' + "tninger " + '\u00E6' + "ndret";
    public static final String EVENT_HANDLINGS_COMBOBOX_INDEX_AENDRET = "handling combobox index " + '\u00E6' + "ndret";
    public static final String EVENT_FRAME_OPSAETNING_AENDRET = "frameOpsaetning " + '\u00E6' + "ndret";
    /**
     * Fired only by delete; this class takes no other action when a view is deleted.
     */
    public static final String EVENT_DELETE = "Delete";
    /**
     * Fired only by defaultAendret; no field in this class changes when it is sent.
     */
    public static final String EVENT_DEFAULT_AENDRET = "Default " + '\u00E6' + "ndret";
    // antal kolonner i tabellen
    public static final int ANTAL_TABEL_KOLONNER = 34;

    /**
     * Display name of the view, also returned by toString; it stays null until setNavn is called.
     */
    private String navn;
    private boolean visIconer;
    private boolean visIconerPanel;
    private int antalVandret;
    private int antalLodret;
    private boolean preCache;
    private boolean visFilnavn;
    private boolean visPath;
    private boolean visSize;
    private boolean visKategorier;
    private boolean visDataUnder;
    private boolean visFilListe;
    private boolean visFilListePanel;
    private boolean visVaelgFilter;
    private boolean visHandlingsKnapper;
    private boolean visFilterAdministration;
    private boolean visValgteKategorier;
    private boolean visValgteKategorierPanel;
    private boolean visFileToolGrupper;
    private boolean visFileToolGrupperPanel;
    private boolean visStatus;
    /**
     * Stored as an int rather than a boolean; this class only compares it for equality and never
     * reads its meaning.
     */
    private int hasFocus;
    private int grupperingsIndex;
    /**
     * Kept as the caller's array itself, and getGrupperingsRegelIder returns that same reference,
     * so changes to the array made outside this class bypass the change check and fire no event.
     */
    private String[] grupperingsRegelIder;
    private String gruppeIDString;
    private int gruppeFilterIndex;
    /**
     * Set by the constructor to the first filter in the global settings, and compared by identity
     * in setAktuelFilter.
     */
    private Filter aktuelFilter;
    private int filListSplitPaneSize;
    private int valgteKategorierSplitPaneSize;
    private int fileToolGrupperSplitPaneSize;
    private int filterSplitPaneSize;
    private int valgteKategorierOpdateringsModeIndex;
    private boolean valgteKategorierVisKunValgte;
    /**
     * The three table arrays are stored as the caller's references but handed out as copies by
     * their getters; all of them start as null until their setters are first called.
     */
    private int[] tabelKolonneBredde;
    private int[] tabelKolonnePladsering;
    private int[] tabelSynligeKolonner;
    private int tabelRaekkeHoejde;
    /**
     * One setup per registered action, kept in the order produced by opdaterHandlingsOpsaetninger:
     * surviving entries first, newly found actions appended.
     */
    private HandlingsOpsaetning[] handlingsOpsaetninger;
    private int handlingsComboboxIndex;
    /**
     * Created on demand by checkFrameOpsaetningsActionListener when null, so after any call to
     * addActionListener or setFrameOpsaetning it is never null.
     */
    private FrameSettings frameOpsaetning;
    /**
     * Transient, so it is null after deserialization; checkFrameOpsaetningsActionListener rebuilds
     * it the next time a listener is added.
     */
    private transient ActionListener frameOpsaetningActionListener;
    /**
     * Changed through setTempPerspektiv without firing any event, unlike the other settings.
     */
    private boolean tempPerspektiv;


    /**
     * Fixed so that stored views stay readable as long as the serialized field layout is
     * compatible.
     */
    private static final long serialVersionUID = -4451165935863795427L;


    public Perspektiv()
        {
        // Delegates with false, so a view made this way is not marked as temporary.
        this(false);
        }


    public Perspektiv(boolean tempPerspektiv)
        {
        this.tempPerspektiv = tempPerspektiv;
        // Start with a single cell in both directions; the preCache, visFilnavn, visPath, visSize,
        // visKategorier and visDataUnder flags are not set here and keep the default false.
        antalVandret = 1;
        antalLodret = 1;
        visIconer = true;
        visIconerPanel = true;
        visFilListe = true;
        visFilListePanel = true;
        visVaelgFilter = true;
        visHandlingsKnapper = true;
        // The filter administration panel is the only visibility flag set to false here; all the
        // other panel flags start visible.
        visFilterAdministration = false;
        visValgteKategorier = true;
        visValgteKategorierPanel = true;
        visFileToolGrupper = true;
        visFileToolGrupperPanel = true;
        visStatus = true;
        filterSplitPaneSize = 200;
        filListSplitPaneSize = 300;
        fileToolGrupperSplitPaneSize = 200;
        // The remaining screen width goes to the selected categories pane. For example, on a 1920
        // pixel wide screen this gives 1920 - 200 - 300 = 1420; on a screen narrower than 500
        // pixels the value becomes negative.
        valgteKategorierSplitPaneSize = GUIUtil.getScreenSize().width - fileToolGrupperSplitPaneSize - filListSplitPaneSize;

        tabelRaekkeHoejde = 14;
        // Default action setups: ten actions, each created only to read its name in getVisHandling
        // and each marked to be shown as a button.
        handlingsOpsaetninger = new HandlingsOpsaetning[]
            {
            getVisHandling( new VisFilHandling() ),
            getVisHandling( new AabenFilHandling() ),
            getVisHandling( new AabenMappeHandling() ),
            getVisHandling( new AabenUrlHandling() ),
            getVisHandling( new VisFilReferenceHandling() ),
            getVisHandling( new MultiRedigerWebPagesHandling() ),
            getVisHandling( new DeleteHandling() ),
            getVisHandling( new FjernFraToolHandling() ),
            getVisHandling( new RenameCopyHandling( false ) ),
            getVisHandling( new PatternRenameCopyHandling( false ) )
            };
        // Drops any of the ten names not found among the registered actions and appends registered
        // actions not listed, with no event and no printed messages during construction.
        opdaterHandlingsOpsaetninger( false, false );
        // Reads the global settings, so construction relies on that filter list having an entry at
        // index 0.
        aktuelFilter = Opsaetning.hent().getFiltre().get( 0 );
        // Starts at 1 rather than the default 0; the meaning of each index value lives outside
        // this class.
        valgteKategorierOpdateringsModeIndex = 1;


        }


    /**
     * Builds a setup that refers to the given action only by its name and is marked to be shown as
     * a button; the action object itself is not kept.
     */
    private HandlingsOpsaetning getVisHandling( AbstractHandling handling )
        {
        String navn;
        HandlingsOpsaetning opsaetning;

        navn = handling.getNavn();
        opsaetning = new HandlingsOpsaetning();
        opsaetning.setHandlingsNavn( navn );
        opsaetning.setVisSomKnap( true );
        return opsaetning;
        }


    /**
     * Set/Get navn
     **/
    public String getNavn()
        {
        return navn;
        }


    /**
     * Set/Get navn
     **/
    public void setNavn( String navn )
        {
        // When the stored name is null, the new name is always assigned and the event fires, even
        // if the new name is also null.
        if ( ( this.navn != null ) && ( this.navn.equals( navn ) ) )
            {
            // Gør ikke noget
            }
        else
            {
            this.navn = navn;
            fireActionListeners( EVENT_NAVN_AENDRET );
            }
        }


    /**
     * Get tempPerspektiv
     **/
    public boolean getTempPerspektiv()
        {
        return tempPerspektiv;
        }


    /**
     * Set tempPerspektiv
     **/
    public void setTempPerspektiv( boolean tempPerspektiv )
        {
        this.tempPerspektiv = tempPerspektiv;
        }


    /**
     * Kloner objektet (shallow copy, men frameOpsaetning klones også).
     **/
    public Object clone()
        {
        Perspektiv perspektiv;

        try
            {
            perspektiv = (Perspektiv) super.clone();
            if ( frameOpsaetning != null )
                {
                perspektiv.frameOpsaetning = (FrameSettings) frameOpsaetning.clone();
                }
            return perspektiv;
            }
        catch ( Exception e )
            {
            throw new RuntimeException( e );
            }
        }


    /**
     * Set antalVandret
     **/
    public void setAntalVandret( int antalVandret )
        {
        // Same pattern as every simple setter below: an equal value leaves the object untouched
        // and fires nothing; a new value is stored and its event fires once.
        if ( this.antalVandret == antalVandret )
            {
            // Gør ikke noget
            }
        else
            {
            this.antalVandret = antalVandret;
            fireActionListeners( EVENT_ANTAL_VANDRET_AENDRET );
            }
        }


    /**
     * Get antalVandret
     **/
    public int getAntalVandret()
        {
        return antalVandret;
        }


    /**
     * Set antalLodret
     **/
    public void setAntalLodret( int antalLodret )
        {
        if ( this.antalLodret == antalLodret )
            {
            // Gør ikke noget
            }
        else
            {
            this.antalLodret = antalLodret;
            fireActionListeners( EVENT_ANTAL_LODRET_AENDRET );
            }
        }


    /**
     * Get antalLodret
     **/
    public int getAntalLodret()
        {
        return antalLodret;
        }


    /**
     * Set preCache
     **/
    public void setPreCache( boolean preCache )
        {
        if ( this.preCache == preCache )
            {
            // Gør ikke noget
            }
        else
            {
            this.preCache = preCache;
            fireActionListeners( EVENT_PRE_CACHE_AENDRET );
            }
        }


    /**
     * Get preCache
     **/
    public boolean getPreCache()
        {
        return preCache;
        }


    /**
     * Set visFilnavn
     **/
    public void setVisFilnavn( boolean visFilnavn )
        {
        if ( this.visFilnavn == visFilnavn )
            {
            // Gør ikke noget
            }
        else
            {
            this.visFilnavn = visFilnavn;
            fireActionListeners( EVENT_VIS_FILNAVN_AENDRET );
            }
        }


    /**
     * Get visFilnavn
     **/
    public boolean getVisFilnavn()
        {
        return visFilnavn;
        }


    /**
     * Set visPath
     **/
    public void setVisPath( boolean visPath )
        {
        if ( this.visPath == visPath )
            {
            // Gør ikke noget
            }
        else
            {
            this.visPath = visPath;
            fireActionListeners( EVENT_VIS_PATH_AENDRET );
            }
        }


    /**
     * Get visPath
     **/
    public boolean getVisPath()
        {
        return visPath;
        }


    /**
     * Set visSize
     **/
    public void setVisSize( boolean visSize )
        {
        if ( this.visSize == visSize )
            {
            // Gør ikke noget
            }
        else
            {
            this.visSize = visSize;
            fireActionListeners( EVENT_VIS_SIZE_AENDRET );
            }
        }


    /**
     * Get visSize
     **/
    public boolean getVisSize()
        {
        return visSize;
        }


    /**
     * Set visKategorier
     **/
    public void setVisKategorier( boolean visKategorier )
        {
        if ( this.visKategorier == visKategorier )
            {
            // Gør ikke noget
            }
        else
            {
            this.visKategorier = visKategorier;
            fireActionListeners( EVENT_VIS_KATEGORIER_AENDRET );
            }
        }


    /**
     * Get visKategorier
     **/
    public boolean getVisKategorier()
        {
        return visKategorier;
        }


    /**
     * Set visDataUnder
     **/
    public void setVisDataUnder( boolean visDataUnder )
        {
        if ( this.visDataUnder == visDataUnder )
            {
            // Gør ikke noget
            }
        else
            {
            this.visDataUnder = visDataUnder;
            fireActionListeners( EVENT_VIS_DATA_UNDER_AENDRET );
            }
        }


    /**
     * Get visDataUnder
     **/
    public boolean getVisDataUnder()
        {
        return visDataUnder;
        }


    /**
     * Set visIconer
     **/
    public void setVisIconer( boolean visIconer )
        {
        if ( this.visIconer == visIconer )
            {
            // Gør ikke noget
            }
        else
            {
            this.visIconer = visIconer;
            fireActionListeners( EVENT_VIS_ICONER_AENDRET );
            }
        }


    /**
     * Get visIconer
     **/
    public boolean getVisIconer()
        {
        return visIconer;
        }


    /**
     * Set visIconerPanel
     **/
    public void setVisIconerPanel( boolean visIconerPanel )
        {
        if ( this.visIconerPanel == visIconerPanel )
            {
            // Gør ikke noget
            }
        else
            {
            this.visIconerPanel = visIconerPanel;
            fireActionListeners( EVENT_VIS_ICONER_PANEL_AENDRET );
            }
        }


    /**
     * Get visIconerPanel
     **/
    public boolean getVisIconerPanel()
        {
        return visIconerPanel;
        }


    /**
     * Set visFilListe
     **/
    public void setVisFilListe( boolean visFilListe )
        {
        if ( this.visFilListe == visFilListe )
            {
            // Gør ikke noget
            }
        else
            {
            this.visFilListe = visFilListe;
            fireActionListeners( EVENT_VIS_FIL_LISTE_AENDRET );
            }
        }


    /**
     * Get visFilListe
     **/
    public boolean getVisFilListe()
        {
        return visFilListe;
        }


    /**
     * Set visFilListePanel
     **/
    public void setVisFilListePanel( boolean visFilListePanel )
        {
        if ( this.visFilListePanel == visFilListePanel )
            {
            // Gør ikke noget
            }
        else
            {
            this.visFilListePanel = visFilListePanel;
            fireActionListeners( EVENT_VIS_FIL_LISTE_PANEL_AENDRET );
            }
        }


    /**
     * Get visFilListePanel
     **/
    public boolean getVisFilListePanel()
        {
        return visFilListePanel;
        }


    /**
     * Set visVaelgFilter
     **/
    public void setVisVaelgFilter( boolean visVaelgFilter )
        {
        if ( this.visVaelgFilter == visVaelgFilter )
            {
            // Gør ikke noget
            }
        else
            {
            this.visVaelgFilter = visVaelgFilter;
            fireActionListeners( EVENT_VIS_VAELG_FILTER_AENDRET );
            }
        }


    /**
     * Get visVaelgFilter
     **/
    public boolean getVisVaelgFilter()
        {
        return visVaelgFilter;
        }


    /**
     * Set visHandlingsKnapper
     **/
    public void setVisHandlingsKnapper( boolean visHandlingsKnapper )
        {
        if ( this.visHandlingsKnapper == visHandlingsKnapper )
            {
            // Gør ikke noget
            }
        else
            {
            this.visHandlingsKnapper = visHandlingsKnapper;
            fireActionListeners( EVENT_VIS_HANDLINGS_KNAPPER_AENDRET );
            }
        }


    /**
     * Get visHandlingsKnapper
     **/
    public boolean getVisHandlingsKnapper()
        {
        return visHandlingsKnapper;
        }


    /**
     * Set visFilterAdministration
     **/
    public void setVisFilterAdministration( boolean visFilterAdministration )
        {
        if ( this.visFilterAdministration == visFilterAdministration )
            {
            // Gør ikke noget
            }
        else
            {
            this.visFilterAdministration = visFilterAdministration;
            fireActionListeners( EVENT_VIS_FILTER_ADMINISTRATION_AENDRET );
            }
        }


    /**
     * Get visFilterAdministration
     **/
    public boolean getVisFilterAdministration()
        {
        return visFilterAdministration;
        }


    /**
     * Set visValgteKategorier
     **/
    public void setVisValgteKategorier( boolean visValgteKategorier )
        {
        if ( this.visValgteKategorier == visValgteKategorier )
            {
            // Gør ikke noget
            }
        else
            {
            this.visValgteKategorier = visValgteKategorier;
            fireActionListeners( EVENT_VIS_VALGTE_KATEGORIER_AENDRET );
            }
        }


    /**
     * Get visValgteKategorier
     **/
    public boolean getVisValgteKategorier()
        {
        return visValgteKategorier;
        }


    /**
     * Set visValgteKategorierPanel
     **/
    public void setVisValgteKategorierPanel( boolean visValgteKategorierPanel )
        {
        if ( this.visValgteKategorierPanel == visValgteKategorierPanel )
            {
            // Gør ikke noget
            }
        else
            {
            this.visValgteKategorierPanel = visValgteKategorierPanel;
            fireActionListeners( EVENT_VIS_VALGTE_KATEGORIER_PANEL_AENDRET );
            }
        }


    /**
     * Get visValgteKategorierPanel
     **/
    public boolean getVisValgteKategorierPanel()
        {
        return visValgteKategorierPanel;
        }


    /**
     * Set visFileToolGrupper
     **/
    public void setVisFileToolGrupper( boolean visFileToolGrupper )
        {
        if ( this.visFileToolGrupper == visFileToolGrupper )
            {
            // Gør ikke noget
            }
        else
            {
            this.visFileToolGrupper = visFileToolGrupper;
            fireActionListeners( EVENT_VIS_FILE_TOOL_GRUPPER_AENDRET );
            }
        }


    /**
     * Get visFileToolGrupper
     **/
    public boolean getVisFileToolGrupper()
        {
        return visFileToolGrupper;
        }


    /**
     * Set visFileToolGrupperPanel
     **/
    public void setVisFileToolGrupperPanel( boolean visFileToolGrupperPanel )
        {
        if ( this.visFileToolGrupperPanel == visFileToolGrupperPanel )
            {
            // Gør ikke noget
            }
        else
            {
            this.visFileToolGrupperPanel = visFileToolGrupperPanel;
            fireActionListeners( EVENT_VIS_FILE_TOOL_GRUPPER_PANEL_AENDRET );
            }
        }


    /**
     * Get visFileToolGrupperPanel
     **/
    public boolean getVisFileToolGrupperPanel()
        {
        return visFileToolGrupperPanel;
        }


    /**
     * Set visStatus
     **/
    public void setVisStatus( boolean visStatus )
        {
        if ( this.visStatus == visStatus )
            {
            // Gør ikke noget
            }
        else
            {
            this.visStatus = visStatus;
            fireActionListeners( EVENT_VIS_STATUS_AENDRET );
            }
        }


    /**
     * Get visStatus
     **/
    public boolean getVisStatus()
        {
        return visStatus;
        }


    /**
     * Set hasFocus
     **/
    public void setHasFocus( int hasFocus )
        {
        if ( this.hasFocus == hasFocus )
            {
            // Gør ikke noget
            }
        else
            {
            this.hasFocus = hasFocus;
            fireActionListeners( EVENT_HAS_FOCUS_AENDRET );
            }
        }


    /**
     * Get hasFocus
     **/
    public int getHasFocus()
        {
        return hasFocus;
        }


    /**
     * Set grupperingsIndex
     **/
    public void setGrupperingsIndex( int grupperingsIndex )
        {
        // Always fires the event when the index changes.
        setGrupperingsIndex( grupperingsIndex, true );
        }


    /**
     * Set grupperingsIndex
     **/
    public void setGrupperingsIndex( int grupperingsIndex, boolean fireEvent )
        {
        if ( this.grupperingsIndex == grupperingsIndex )
            {
            // Gør ikke noget
            }
        else
            {
            this.grupperingsIndex = grupperingsIndex;
            if ( fireEvent )
                {
                fireActionListeners( EVENT_GRUPPERINGS_INDEX_AENDRET );
                }
            }
        }


    /**
     * Get grupperingsIndex
     **/
    public int getGrupperingsIndex()
        {
        return grupperingsIndex;
        }


    /**
     * Set grupperingsRegler
     **/
    public void setGrupperingsRegelIder( String[] grupperingsRegelIder )
        {
        setGrupperingsRegelIder( grupperingsRegelIder, true );
        }


    /**
     * Set grupperingsRegler
     **/
    public void setGrupperingsRegelIder( String[] grupperingsRegelIder, boolean fireEvent )
        {
        // Arrays.equals compares element by element with equals and treats two null arrays as
        // equal, so passing an array with the same contents fires nothing even if it is a
        // different array object.
        if ( Arrays.equals( this.grupperingsRegelIder, grupperingsRegelIder ) )
            {
            // Gør ikke noget
            }
        else
            {
            this.grupperingsRegelIder = grupperingsRegelIder;
            if ( fireEvent )
                {
                fireActionListeners( EVENT_GRUPPERINGS_REGLER_AENDRET );
                }
            }
        }


    /**
     * Get grupperingsRegler
     **/
    public String[] getGrupperingsRegelIder()
        {
        return grupperingsRegelIder;
        }


    /**
     * Set gruppeFilterIndex
     **/
    public void setGruppeFilterIndex( int gruppeFilterIndex )
        {
        if ( this.gruppeFilterIndex == gruppeFilterIndex )
            {
            // Gør ikke noget
            }
        else
            {
            this.gruppeFilterIndex = gruppeFilterIndex;
            fireActionListeners( EVENT_GRUPPE_FILTER_INDEX_AENDRET );
            }
        }


    /**
     * Get gruppeFilterIndex
     **/
    public int getGruppeFilterIndex()
        {
        return gruppeFilterIndex;
        }


    /**
     * Set gruppeIDString
     **/
    public void setGruppeIDString( String gruppeIDString )
        {
        boolean aendret;

        // aendret is true only when both the old and the new value are non-null and differ.
        // Examples: "a" to "b" gives true; null to "b" gives false; "a" to "a" gives false.
        aendret = ( ( this.gruppeIDString != null ) && ( gruppeIDString != null ) && ( !this.gruppeIDString.equals( gruppeIDString ) ));
        // Unlike the other setters, the value is always stored and the event is always fired,
        // whether or not it changed.
        this.gruppeIDString = gruppeIDString;
        // The negation of aendret is passed as the second argument to the three-argument
        // fireActionListeners; its effect is defined in ActionList.
        fireActionListeners( this, !aendret, EVENT_GRUPPE_ID_STRING_AENDRET );
        }


    /**
     * Get gruppeIDString
     **/
    public String getGruppeIDString()
        {
        return gruppeIDString;
        }


    /**
     * Set aktuelFilter
     **/
    public void setAktuelFilter( Filter aktuelFilter )
        {
        // Compared by identity, so a different Filter object with equal contents still replaces
        // the current one and fires the event.
        if ( this.aktuelFilter == aktuelFilter )
            {
            // Gør ikke noget
            }
        else
            {
            this.aktuelFilter = aktuelFilter;
            fireActionListeners( EVENT_AKTUELT_FILTER_AENDRET );
            }
        }


    /**
     * Get aktuelFilter
     **/
    public Filter getAktuelFilter()
        {
        return aktuelFilter;
        }


    /**
     * Set filListSplitPaneSize
     **/
    public void setFilListSplitPaneSize( int filListSplitPaneSize )
        {
        if ( this.filListSplitPaneSize == filListSplitPaneSize )
            {
            // Gør ikke noget
            }
        else
            {
            this.filListSplitPaneSize = filListSplitPaneSize;
            fireActionListeners( EVENT_FIL_LIST_SPLIT_PANE_SIZE_AENDRET );
            }
        }


    /**
     * Get filListSplitPaneSize
     **/
    public int getFilListSplitPaneSize()
        {
        return filListSplitPaneSize;
        }


    /**
     * Set valgteKategorierSplitPaneSize
     **/
    public void setValgteKategorierSplitPaneSize( int valgteKategorierSplitPaneSize )
        {
        if ( this.valgteKategorierSplitPaneSize == valgteKategorierSplitPaneSize )
            {
            // Gør ikke noget
            }
        else
            {
            this.valgteKategorierSplitPaneSize = valgteKategorierSplitPaneSize;
            fireActionListeners( EVENT_VALGTE_KATEGORIER_SPLIT_PANE_SIZE_AENDRET );
            }
        }


    /**
     * Get valgteKategorierSplitPaneSize
     **/
    public int getValgteKategorierSplitPaneSize()
        {
        return valgteKategorierSplitPaneSize;
        }


    /**
     * Set fileToolGrupperSplitPaneSize
     **/
    public void setFileToolGrupperSplitPaneSize( int fileToolGrupperSplitPaneSize )
        {
        if ( this.fileToolGrupperSplitPaneSize == fileToolGrupperSplitPaneSize )
            {
            // Gør ikke noget
            }
        else
            {
            this.fileToolGrupperSplitPaneSize = fileToolGrupperSplitPaneSize;
            fireActionListeners( EVENT_FILE_TOOL_GRUPPER_SPLIT_PANE_SIZE_AENDRET );
            }
        }


    /**
     * Get fileToolGrupperSplitPaneSize
     **/
    public int getFileToolGrupperSplitPaneSize()
        {
        return fileToolGrupperSplitPaneSize;
        }


    /**
     * Set filterSplitPaneSize
     **/
    public void setFilterSplitPaneSize( int filterSplitPaneSize )
        {
        if ( this.filterSplitPaneSize == filterSplitPaneSize )
            {
            // Gør ikke noget
            }
        else
            {
            this.filterSplitPaneSize = filterSplitPaneSize;
            fireActionListeners( EVENT_FILTER_SPLIT_PANE_SIZE_AENDRET );
            }
        }


    /**
     * Get filterSplitPaneSize
     **/
    public int getFilterSplitPaneSize()
        {
        return filterSplitPaneSize;
        }


    /**
     * Set valgteKategorierOpdateringsModeIndex
     **/
    public void setValgteKategorierOpdateringsModeIndex( int valgteKategorierOpdateringsModeIndex )
        {
        if ( this.valgteKategorierOpdateringsModeIndex == valgteKategorierOpdateringsModeIndex )
            {
            // Gør ikke noget
            }
        else
            {
            this.valgteKategorierOpdateringsModeIndex = valgteKategorierOpdateringsModeIndex;
            fireActionListeners( EVENT_VALGTE_KATEGORIER_OPDATERINGS_MODE_INDEX_AENDRET );
            }
        }


    /**
     * Get valgteKategorierOpdateringsModeIndex
     **/
    public int getValgteKategorierOpdateringsModeIndex()
        {
        return valgteKategorierOpdateringsModeIndex;
        }


    /**
     * Set valgteKategorierVisKunValgte
     **/
    public void setValgteKategorierVisKunValgte( boolean valgteKategorierVisKunValgte )
        {
        if ( this.valgteKategorierVisKunValgte == valgteKategorierVisKunValgte )
            {
            // Gør ikke noget
            }
        else
            {
            this.valgteKategorierVisKunValgte = valgteKategorierVisKunValgte;
            fireActionListeners( EVENT_VALGTE_KATEGORIER_VIS_KUN_VALGTE_AENDRET );
            }
        }


    /**
     * Get valgteKategorierVisKunValgte
     **/
    public boolean getValgteKategorierVisKunValgte()
        {
        return valgteKategorierVisKunValgte;
        }


    /**
     * Set tabelKolonneBredde
     **/
    public void setTabelKolonneBredde( int[] tabelKolonneBredde )
        {
        int i;
        boolean alleLig;

        // If nothing is stored yet or the lengths differ, the check is skipped and the new array
        // is stored. The argument must not be null once an array is stored, because its length is
        // read here.
        if ( ( this.tabelKolonneBredde != null ) && ( this.tabelKolonneBredde.length == tabelKolonneBredde.length ) )
            {
            alleLig = true;
            // Stops at the first difference. For example, stored {50, 80} and new {50, 90} stops
            // at index 1 and the new array replaces the old; new {50, 80} returns early without an
            // event.
            for ( i = 0; i < this.tabelKolonneBredde.length && alleLig; i++ )
                {
                if ( this.tabelKolonneBredde[ i ] != tabelKolonneBredde[ i ] )
                    {
                    alleLig = false;
                    }
                }
            if ( alleLig )
                {
                return;
                }
            }
        // Keeps the caller's array itself rather than a copy.
        this.tabelKolonneBredde = tabelKolonneBredde;
        fireActionListeners( EVENT_TABEL_KOLONNE_BREDDE_AENDRET );
        }


    /**
     * Get tabelKolonneBredde
     **/
    public int[] getTabelKolonneBredde()
        {
        if ( tabelKolonneBredde == null )
            {
            return null;
            }
        else
            {
            // A copy, so callers can change the returned widths without altering the stored array
            // or bypassing the event.
            return (int[]) tabelKolonneBredde.clone();
            }
        }


    /**
     * Set tabelKolonnePladsering
     **/
    public void setTabelKolonnePladsering( int[] tabelKolonnePladsering )
        {
        int i;
        boolean alleLig;

        // Same element-by-element comparison as setTabelKolonneBredde, and the same rule against a
        // null argument once an array is stored.
        if ( ( this.tabelKolonnePladsering != null ) && ( this.tabelKolonnePladsering.length == tabelKolonnePladsering.length ) )
            {
            alleLig = true;
            for ( i = 0; i < this.tabelKolonnePladsering.length && alleLig; i++ )
                {
                if ( this.tabelKolonnePladsering[ i ] != tabelKolonnePladsering[ i ] )
                    {
                    alleLig = false;
                    }
                }
            if ( alleLig )
                {
                return;
                }
            }
        // The event for a new column order is EVENT_TABEL_KOLONNE_RAEKKEFOELGE_AENDRET.
        this.tabelKolonnePladsering = tabelKolonnePladsering;
        fireActionListeners( EVENT_TABEL_KOLONNE_RAEKKEFOELGE_AENDRET );
        }


    /**
     * Get tabelKolonnePladsering
     **/
    public int[] getTabelKolonnePladsering()
        {
        if ( tabelKolonnePladsering == null )
            {
            // Only this table getter prints a source-line message when nothing is stored; it still
            // returns null.
            Util.printMessageWithSourceLine( "tabelKolonnePladsering == null" );
            return null;
            }
        else
            {
            return (int[]) tabelKolonnePladsering.clone();
            }
        }


    /**
     * Set tabelSynligeKolonner
     **/
    public void setTabelSynligeKolonner( int[] tabelSynligeKolonner )
        {
        int i;
        boolean alleLig;

        // Same element-by-element comparison as the other table arrays; an empty array replacing a
        // stored non-empty one differs in length, so it is stored and fires.
        if ( ( this.tabelSynligeKolonner != null ) && ( this.tabelSynligeKolonner.length == tabelSynligeKolonner.length ) )
            {
            alleLig = true;
            for ( i = 0; i < this.tabelSynligeKolonner.length && alleLig; i++ )
                {
                if ( this.tabelSynligeKolonner[ i ] != tabelSynligeKolonner[ i ] )
                    {
                    alleLig = false;
                    }
                }
            if ( alleLig )
                {
                return;
                }
            }
        this.tabelSynligeKolonner = tabelSynligeKolonner;
        fireActionListeners( EVENT_TABEL_VISIBLE_COLUMNS_AENDRET );
        }


    /**
     * Get tabelSynligeKolonner
     **/
    public int[] getTabelSynligeKolonner()
        {
        if ( tabelSynligeKolonner == null )
            {
            return null;
            }
        else
            {
            return (int[]) tabelSynligeKolonner.clone();
            }
        }


    /**
     * Set tabelRaekkeHoejde
     **/
    public void setTabelRaekkeHoejde( int tabelRaekkeHoejde )
        {
        if ( this.tabelRaekkeHoejde == tabelRaekkeHoejde )
            {
            // Gør ikke noget
            }
        else
            {
            this.tabelRaekkeHoejde = tabelRaekkeHoejde;
            fireActionListeners( EVENT_TABEL_RAEKKE_HOEJDE_AENDRET );
            }
        }


    /**
     * Get tabelRaekkeHoejde
     **/
    public int getTabelRaekkeHoejde()
        {
        return tabelRaekkeHoejde;
        }


    /**
     * Set handlingsOpsaetninger
     **/
    public void setHandlingsOpsaetninger( HandlingsOpsaetning[] handlingsOpsaetninger )
        {
        // Uses the equals of HandlingsOpsaetning for each pair; a null stored array and a null
        // argument count as equal.
        if ( Arrays.equals( this.handlingsOpsaetninger, handlingsOpsaetninger ) )
            {
            // Gør ikke noget
            }
        else
            {
            this.handlingsOpsaetninger = handlingsOpsaetninger;
            fireActionListeners( EVENT_HANDLINGS_OPSAETNINGER_AENDRET );
            }
        }


    /**
     * Get handlingsOpsaetninger
     **/
    public HandlingsOpsaetning[] getHandlingsOpsaetninger()
        {
        // Returns the stored array itself; use getHandlingsOpsaetningerCloned when the caller may
        // change the entries.
        return handlingsOpsaetninger;
        }


    /**
     * Get kopi af handlingsOpsaetninger
     **/
    public HandlingsOpsaetning[] getHandlingsOpsaetningerCloned()
        {
        HandlingsOpsaetning[] opsaetning;
        int i;

        // Builds a new array with a fresh copy of each entry made by the copy constructor, so
        // changes to the result do not touch this view. It expects handlingsOpsaetninger to be
        // non-null, which the constructor guarantees.
        opsaetning = new HandlingsOpsaetning[ handlingsOpsaetninger.length ];
        for ( i = 0; i < handlingsOpsaetninger.length; i++ )
            {
            opsaetning[ i ] = new HandlingsOpsaetning( handlingsOpsaetninger[ i ] );
            }
        return opsaetning;
        }


    /**
     * Set handlingsComboboxIndex
     **/
    public void setHandlingsComboboxIndex( int handlingsComboboxIndex )
        {
        if ( this.handlingsComboboxIndex == handlingsComboboxIndex )
            {
            // Gør ikke noget
            }
        else
            {
            this.handlingsComboboxIndex = handlingsComboboxIndex;
            fireActionListeners( EVENT_HANDLINGS_COMBOBOX_INDEX_AENDRET );
            }
        }


    /**
     * Get handlingsComboboxIndex
     **/
    public int getHandlingsComboboxIndex()
        {
        return handlingsComboboxIndex;
        }


    private void checkFrameOpsaetningsActionListener()
        {
        // Fills in default frame settings when none exist, so the forwarding listener always has a
        // target.
        if ( frameOpsaetning == null )
            {
            frameOpsaetning = new FrameSettings( 800, 500, 50, 50, 6 );
            }
        // Recreated here because the field is transient and is null after deserialization.
        if ( frameOpsaetningActionListener == null )
            {
            frameOpsaetningActionListener = new ActionListener()
                {
                public void actionPerformed( ActionEvent event )
                    {
                    eventframeOpsaetningActionPerformed( event );
                    }
                };
            }
        // Registers the forwarding listener on the current frame settings every time this method
        // runs, which includes every call to addActionListener.
        frameOpsaetning.addActionListener( frameOpsaetningActionListener );
        }


    /**
     * Set frameOpsaetning
     **/
    public void setFrameOpsaetning( FrameSettings frameOpsaetning )
        {
        if ( this.frameOpsaetning == frameOpsaetning )
            {
            // Gør ikke noget
            }
        else
            {
            // Detaches the forwarder from the old settings so their later changes no longer fire
            // events from this view.
            if ( this.frameOpsaetning != null )
                {
                this.frameOpsaetning.removeActionListener( frameOpsaetningActionListener );
                }
            this.frameOpsaetning = frameOpsaetning;
            // Passing null does not leave the field empty: the check creates default frame
            // settings and attaches the forwarder to them.
            checkFrameOpsaetningsActionListener();
            fireActionListeners( EVENT_FRAME_OPSAETNING_AENDRET );
            }
        }


    /**
     * Turns any event from the frame settings into this view's EVENT_FRAME_OPSAETNING_AENDRET,
     * whatever the original event was.
     */
    private void eventframeOpsaetningActionPerformed( ActionEvent event )
        {
        fireActionListeners( EVENT_FRAME_OPSAETNING_AENDRET );
        }


    /**
     * Get frameOpsaetning
     **/
    public FrameSettings getFrameOpsaetning()
        {
        return frameOpsaetning;
        }


    public String toString()
        {
        // Returns the name as stored, so it is null until setNavn has been called.
        return navn;
        }


    /**
     * Perspektivet slettes.
     **/
    public void delete()
        {
        fireActionListeners( EVENT_DELETE );
        }


    /**
     * Noget er ændret i Default Perspektivet.
     **/
    public void defaultAendret()
        {
        fireActionListeners( EVENT_DEFAULT_AENDRET );
        }


    /**
     * Sørg for at handlingsOpsætninger er opdaterede med hensyn til eksisterende handlinger.
     **/
    public void opdaterHandlingsOpsaetninger()
        {
        // The public form reports each removed and added action through printed messages and fires
        // EVENT_HANDLINGS_OPSAETNINGER_AENDRET when the list changed.
        opdaterHandlingsOpsaetninger( true, true );
        }


    private void opdaterHandlingsOpsaetninger( boolean fireEvent, boolean printMessages )
        {
        int i;
        HashSet<String> eksisterendeHandlingsListe;
        ArrayList<HandlingsOpsaetning> nyeHandlingsOpsaetninger;
        HandlingsOpsaetning opsaetning;
        String handlingsNavn;
        AbstractHandling handling;
        boolean aendret;

        aendret = false;
        nyeHandlingsOpsaetninger = new ArrayList<HandlingsOpsaetning>();
        eksisterendeHandlingsListe = new HashSet<String>();
        // First pass keeps, in their existing order, the setups whose action name is still found
        // in the registry and records those names; the rest are dropped. A null entry is looked up
        // with a null name.
        if ( handlingsOpsaetninger != null )
            {
            for ( i = 0; i < handlingsOpsaetninger.length; i++ )
                {
                handlingsNavn = null;
                if ( handlingsOpsaetninger[ i ] != null )
                    {
                    handlingsNavn = handlingsOpsaetninger[ i ].getHandlingsNavn();
                    }
                handling = AbstractHandling.findHandlingMedNavn( handlingsNavn );
                if ( handling != null )
                    {
                    // Handlingen findes stadig.
                    nyeHandlingsOpsaetninger.add( handlingsOpsaetninger[ i ] );
                    // Duplicate names in the stored array are all kept; the set only decides which
                    // registered actions still need a new setup.
                    eksisterendeHandlingsListe.add( handlingsNavn );
                    }
                else
                    {
                    // Handlingen er blevet slettet.
                    aendret = true;
                    if ( printMessages )
                        {
                        Util.printMessageWithSourceLine( "Handling \"" + handlingsNavn + "\" slettet" );
                        }
                    }
                }
            }

        // Second pass appends a default setup for every registered action not yet covered, in
        // registry order. For example, stored [A, B, X] against registered [A, B, C] drops X and
        // appends C, giving [A, B, C] and marking the list as changed.
        for ( i = 0; i < AbstractHandling.getAntalHandlinger(); i++ )
            {
            handlingsNavn = AbstractHandling.getHandling( i ).getNavn();
            if ( !eksisterendeHandlingsListe.contains( handlingsNavn ) )
                {
                // Unlike the constructor defaults built in getVisHandling, these setups do not set
                // visSomKnap, so they keep whatever default HandlingsOpsaetning has.
                opsaetning = new HandlingsOpsaetning();
                opsaetning.setHandlingsNavn( handlingsNavn );
                nyeHandlingsOpsaetninger.add( opsaetning );
                aendret = true;
                if ( printMessages )
                    {
                    Util.printMessageWithSourceLine( "Handling \"" + handlingsNavn + "\" tilf" + '\u00F8' + "jet" );
                    }
                }
            }

        // The array is replaced even when nothing changed; only the event depends on aendret.
        handlingsOpsaetninger =
                nyeHandlingsOpsaetninger.toArray( new HandlingsOpsaetning[ nyeHandlingsOpsaetninger.size() ] );
        if ( fireEvent && aendret )
            {
            fireActionListeners( EVENT_HANDLINGS_OPSAETNINGER_AENDRET );
            }
        }


    /**
     * Ensures frame settings exist and their changes are forwarded before anyone starts listening,
     * which covers views restored by deserialization.
     */
    public void addActionListener( ActionListener l )
        {
        checkFrameOpsaetningsActionListener();
        super.addActionListener( l );
        }


    }
