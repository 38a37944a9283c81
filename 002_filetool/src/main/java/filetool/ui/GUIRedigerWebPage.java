package filetool.ui;

import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.WebPage;
import filetool.en.undo.UndoTrae;
import filetool.fl.DownloaderTraad;
import filetool.fl.FileToolElement;
import filetool.plugin.kernel.PluginList;
import filetool.ui.handling.renamecopyhandling.AbstractRenameCopyHandling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog til at rediger en webPage.
 */
public class GUIRedigerWebPage extends AbstractOKCancelSettingsJDialog
{
    /**
     * Hvor mange webPages der maksimalt skal huskes ved ok fra GUIRedigerWebPage
     */
    public static final int MAX_ANTAL_I_TILFOEJ_LISTE = 25;

    /**
     * Angiver at det er en opret webPage vi skal vha.
     */
    private static final int OPRET = 0;

    /**
     * Angiver at det er en rediger webPage vi skal vha.
     */
    private static final int REDIGER = 1;

    /**
     * Angiver at det er en multi rediger webPage vi skal vha.
     */
    private static final int MULTI_REDIGER = 2;

    /**
     * Den webPage vi skal redigere.
     */
    private WebPage webPage;

    /**
     * De webPages vi skal multi redigere.
     */
    private Collection<WebPage> webPages;

    /**
     * Typen af GUIRedigerWebPage der er i brug.
     */
    private int type;

    /**
     * Til at angive URL for webPage.
     */
    private MyJComboBox uRLMyJComboBox;

    /**
     * Til at rediger fil.
     */
    private RedigerFilComponent redigerFilComponent;

    /**
     * Til at angive hvor mange interne omgange der ska bruges.
     */
    private NumberFieldJComponent internHentNiveauNumberJField;

    /**
     * Til at angive interne min string.
     */
    private MyJTextField internMinStringMyJTextField;

    /**
     * Til at indikere om der skal hentes billeder.
     */
    private JCheckBox hentBillederJCheckbox;

    /**
     * Til at angive hvor mange eksterne omgange der ska bruges.
     */
    private NumberFieldJComponent externHentNiveauNumberJField;

    /**
     * Til at ændre status for den web page der skal redigeres.
     */
    private AendreDownloadStatusJComponent statusAendreDownloadStatusAendreDownloadStatusJComponent;

    /**
     * Til at indiker om loop count skal sættes til 0 eller ikke.
     */
    private JCheckBox clearLoopCountJCheckbox;

    /**
     * Indikere om webpage(n) skal auto opdateres.
     */
    private JCheckBox autoOpdaterJCheckbox;

    /**
     * Angiver hvilken handling der skal ske med eventuelt downloadede sider for valgte webpage(s).
     */
    private MyJComboBox handlingMyJComboBox;

    /**
     * Indikerer om der nu vil være en overflødig kald til dispose() metoden eller ikke.
     */
    private boolean isDisposed;

    private static final long serialVersionUID = 1208526150983136543L;

    /**
     * Constructor. Opretter dialogen med en URL tom.
     */
    public GUIRedigerWebPage()
    {
        super("Opret web page");

        this.type = OPRET;

        // type and webPage must be set before this call, because createCenterComponent branches on
        // them. The colour update that follows needs the status and handling components created
        // there.
        this.createComponents();

        // Sæt farver ud fra valgt status og handling
        this.opdaterOpdatering();
    }

    /**
     * Constructor. Opretter dialogen med en webPage redigeret.
     * @param webPage URL der skal redigeres.
     */
    public GUIRedigerWebPage(WebPage webPage)
    {
        super("Rediger web page");

        this.webPage = webPage;
        this.type = REDIGER;

        this.createComponents();

        // Sæt farver ud fra valgt status og handling
        this.opdaterOpdatering();
    }

    /**
     * Constructor. Opretter dialogen til at redigere mange web pages.
     * @param webPages De web pages der skal redigeres.
     */
    public GUIRedigerWebPage(Collection<WebPage> webPages)
    {
        super("Multi rediger web pages");

        this.webPages = webPages;
        // The first page only supplies the starting values for the fields; every page in the
        // collection gets the same edits on save. An empty collection throws
        // NoSuchElementException here.
        this.webPage = webPages.iterator().next();

        this.type = MULTI_REDIGER;

        this.createComponents();

        // Sæt farver ud fra valgt status og handling
        this.opdaterOpdatering();
    }

    /**
     * Opretter, initialiserer og returnere de komponenter der skal anvedes i vindues indhold.
     */
    @Override
    protected Component createCenterComponent()
    {
        LabelFieldJComponent labelFieldJComponent = new LabelFieldJComponent();


        // Multi edit has no URL field, so uRLMyJComboBox stays null in MULTI_REDIGER. save only
        // reads it for OPRET and REDIGER.
        if(this.type != MULTI_REDIGER)
        {
            this.uRLMyJComboBox = new MyJComboBox(true);
            labelFieldJComponent.addLabelField("URL", this.uRLMyJComboBox);
            this.uRLMyJComboBox.setEditable(true);
            this.uRLMyJComboBox.setPreferredSize(new Dimension(100, this.uRLMyJComboBox.getPreferredSize().height));
            if(this.type == REDIGER)
            {
                this.uRLMyJComboBox.setText(this.webPage.getFraFilnavn().toString());
            }
            else
            {
                ArrayList<String> liste = Opsaetning.hent().getTilfoejWebPageListe();
                // save keeps this list oldest first and moves the newest URL to the end, so the
                // last index is the most recent one.
                if(liste != null)
                {
                    for(String item : liste)
                    {
                        this.uRLMyJComboBox.addItem(item);
                    }

                    // Vælg den sidste, som er den seneste webPage der blev oprettet.
                    this.uRLMyJComboBox.setSelectedIndex(liste.size() - 1);
                }
            }
        }

        // Rediger fil komponent
        this.redigerFilComponent = new RedigerFilComponent(this.webPage, labelFieldJComponent);

        // webPage is null only in OPRET, where the fields fall back to the last values saved in
        // Opsaetning. The same null is passed to RedigerFilComponent above. The 0..20 limits keep
        // the later long-to-int casts lossless.
        this.internHentNiveauNumberJField = new NumberFieldJComponent();
        labelFieldJComponent.addLabelField("Intern hent niveau", this.internHentNiveauNumberJField);
        this.internHentNiveauNumberJField.setMinimum(0L);
        this.internHentNiveauNumberJField.setMaximum(20L);
        this.internHentNiveauNumberJField.setWidthFactor(2);
        if(this.webPage != null)
        {
            this.internHentNiveauNumberJField.setNumber(this.webPage.getAntalInterneHentNiveauer());
        }
        else
        {
            this.internHentNiveauNumberJField.setNumber(Opsaetning.hent().getSidsteInternHentNiveau());
        }

        this.internMinStringMyJTextField = new MyJTextField();
        labelFieldJComponent.addLabelField("Intern min string", this.internMinStringMyJTextField);
        if(this.webPage != null)
        {
            this.internMinStringMyJTextField.setText(this.webPage.getInternMinString());
        }
        else
        {
            this.internMinStringMyJTextField.setText(Opsaetning.hent().getSidsteInternMinString());
        }

        this.hentBillederJCheckbox = new JCheckBox("Hent billeder");
        labelFieldJComponent.addCheckBox(this.hentBillederJCheckbox);
        if(this.webPage != null)
        {
            this.hentBillederJCheckbox.setSelected(this.webPage.getHentBilleder());
        }
        else
        {
            this.hentBillederJCheckbox.setSelected(Opsaetning.hent().isSidsteHentBilleder());
        }

        this.externHentNiveauNumberJField = new NumberFieldJComponent();
        labelFieldJComponent.addLabelField("Extern hent niveau", this.externHentNiveauNumberJField);
        this.externHentNiveauNumberJField.setMinimum(0L);
        this.externHentNiveauNumberJField.setMaximum(20L);
        this.externHentNiveauNumberJField.setWidthFactor(2);
        if(this.webPage != null)
        {
            this.externHentNiveauNumberJField.setNumber(this.webPage.getAntalExterneHentNiveauer());
        }
        else
        {
            this.externHentNiveauNumberJField.setNumber(Opsaetning.hent().getSidsteExternHentNiveau());
        }

        // Aktuel status
        if(this.type != OPRET)
        {
            labelFieldJComponent.addLabelField("Aktuel status", new JLabel(WebPage.downloadStatusToString(this.webPage.getDownloadStatus())));
        }
        // Ny status
        this.statusAendreDownloadStatusAendreDownloadStatusJComponent = new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status", this.statusAendreDownloadStatusAendreDownloadStatusJComponent);

        // The new status starts from the index last chosen in any dialog, not from the page's own
        // status. Index 0 means no change: opdaterOpdatering shows it black and "Sæt: Ingen"
        // resets to it.
        this.statusAendreDownloadStatusAendreDownloadStatusJComponent.setSelectedIndex(Opsaetning.hent().getSidsteStatusIndex());

        // Hvis webpage er ved at blive behandlet, kan status ikke ændres her.
        if(this.type == REDIGER && WebPage.erStatusUnderbehandling(this.webPage.getDownloadStatus()))
        {
            // Only single edit is locked while the page is being processed; multi edit never
            // disables the status field.
            this.statusAendreDownloadStatusAendreDownloadStatusJComponent.setEnabled(false);
        }

        // Opdaterer farverne når status ændres.
        this.statusAendreDownloadStatusAendreDownloadStatusJComponent.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent ie)
            {
                opdaterOpdatering();
            }
        });

        if(this.type != OPRET)
        {
            // This checkbox exists only outside OPRET. It stays null when creating, hence the type
            // check in save and the null check in opdaterWebpage.
            this.clearLoopCountJCheckbox = new JCheckBox("Clear loop count");
            labelFieldJComponent.addCheckBox(this.clearLoopCountJCheckbox);
            this.clearLoopCountJCheckbox.setSelected(Opsaetning.hent().getSidsteClearLoopCount());
        }

        this.autoOpdaterJCheckbox = new JCheckBox("Auto opdater");
        labelFieldJComponent.addCheckBox(this.autoOpdaterJCheckbox);
        this.autoOpdaterJCheckbox.setSelected(Opsaetning.hent().getSidsteAutoOpdater());

        // Handling
        this.handlingMyJComboBox = new MyJComboBox();
        labelFieldJComponent.addLabelField("Handling", this.handlingMyJComboBox);
        // validateDialogData, opdaterWebpage and the quick-set buttons all use these positions by
        // number: 0 none, 1 download, 2 forced download, 3 remove downloaded files. The stored
        // last handling is an index too, so reordering or inserting items breaks all of them.
        this.handlingMyJComboBox.addItem("Ingen");
        this.handlingMyJComboBox.addItem("Download nu");
        this.handlingMyJComboBox.addItem("Download nu (force)");
        this.handlingMyJComboBox.addItem("Fjern downloaded filer");

        this.handlingMyJComboBox.setSelectedIndex(Opsaetning.hent().getSidsteHandling());

        // Opdaterer farverne når handling ændres.
        this.handlingMyJComboBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent ie)
            {
                opdaterOpdatering();
            }
        });

        // Quick set
        JPanel panelq = new JPanel();
        labelFieldJComponent.addLabelField("Quick set", panelq);
        // Sæt: Skal overskrives + Download nu
        JButton button3 = new JButton("Sæt: Skal overskrives + Download nu");
        panelq.add(button3);
        button3.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                statusAendreDownloadStatusAendreDownloadStatusJComponent.selectDownloadStatus(2);
                handlingMyJComboBox.setSelectedIndex(1);
                opdaterOpdatering();
            }
        });
        // Sæt: Skal ikke hentes + Fjern downloaded filer
        JButton button2 = new JButton("Sæt: Skal ikke hentes + Fjern downloaded filer");
        panelq.add(button2);
        button2.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                statusAendreDownloadStatusAendreDownloadStatusJComponent.selectDownloadStatus(31);
                handlingMyJComboBox.setSelectedIndex(3);
                opdaterOpdatering();
            }
        });
        // Sæt: Ingen
        JButton button = new JButton("Sæt: Ingen");
        panelq.add(button);
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Unlike the other quick-set buttons, this selects by list index, so 0 is the
                // no-change entry.
                statusAendreDownloadStatusAendreDownloadStatusJComponent.setSelectedIndex(0);
                handlingMyJComboBox.setSelectedIndex(0);
                opdaterOpdatering();
            }
        });

        // Kun hvis GUIRedigerWebPage er ved at blive brug til at oprette en webPage.
        if(this.type == OPRET)
        {
            // Plugin fields are added only when creating, matching the plugin validation and
            // creation steps, which also run only in OPRET.
            for(GUIRedigerWebPagePluginInterface guiRedigerWebPagePluginInterface : PluginList.hent().opretGUIRedigerWebPagePlugins())
            {
                guiRedigerWebPagePluginInterface.opretGuiComponenter(labelFieldJComponent);
            }
        }

        return labelFieldJComponent;
    }

    /**
     * Markerer status og handling med rødt, hvis der er valgt en ændring.
     */
    private void opdaterOpdatering()
    {
        // Status
        if(this.statusAendreDownloadStatusAendreDownloadStatusJComponent.getSelectedIndex() != 0)
        {
            this.statusAendreDownloadStatusAendreDownloadStatusJComponent.setForeground(Color.RED);
        }
        else
        {
            this.statusAendreDownloadStatusAendreDownloadStatusJComponent.setForeground(Color.BLACK);
        }

        // Handling
        if(this.handlingMyJComboBox.getSelectedIndex() != 0)
        {
            this.handlingMyJComboBox.setForeground(Color.RED);
        }
        else
        {
            this.handlingMyJComboBox.setForeground(Color.BLACK);
        }
    }

    /**
     * Kaldeds for at validere data i dialogen.
     * @return Returnere true hvis data er gyldig ellers false.
     */
    @Override
    protected boolean validateDialogData()
    {
        // Status is compared as a status value, while handling is compared as a list index.
        int statusAendre = this.statusAendreDownloadStatusAendreDownloadStatusJComponent.getSelectedStatus();
        int handling = this.handlingMyJComboBox.getSelectedIndex();

        // Downloading (1, 2) conflicts with a status that is never downloaded. Removing files (3)
        // is refused on creation, since nothing has been downloaded yet, and it conflicts with a
        // status that is to be downloaded.
        switch(handling)
        {
            case 1:
            case 2:
                if(WebPage.erStatusStatiskState(statusAendre))
                {
                    GUIUtil.showErrorMessage("Der kan ikke vælges at der skal downloades, og at status skal sættes til noget, som ikke skal downloades");
                    return false;
                }
                break;
            case 3:
                if(this.type == OPRET)
                {
                    GUIUtil.showErrorMessage("Man kan ikke vælge at fjerne downloadet fil ved oprettelse af webpage");
                    return false;
                }
                if(WebPage.erStatusEnDerSkalDownloades(statusAendre))
                {
                    GUIUtil.showErrorMessage("Der kan ikke vælges at det downloadede skal fjernes, og at status skal sættes til noget, som skal downloades");
                    return false;
                }
                break;
        }

        // When editing, a status that triggers a download or any action at all may affect existing
        // files, so the user is asked first. Refusing returns false and nothing is saved.
        if(this.type != OPRET && (WebPage.erStatusEnDerSkalDownloades(statusAendre) || handling != 0))
        {
            List<FileToolElement> fileToolElements = new ArrayList<FileToolElement>();
            if(this.webPages != null)
            {
                for(WebPage webPage : this.webPages)
                {
                    fileToolElements.add(new FileToolElement(webPage));
                }
            }
            else
            {
                fileToolElements.add(new FileToolElement(this.webPage));
            }

            boolean spoergOmSlettes = AbstractRenameCopyHandling.spoergOmSlettes(fileToolElements);
            // The temporary elements are disposed before the answer is checked, so none are left
            // undisposed when the user refuses.
            for(FileToolElement fileToolElement : fileToolElements)
            {
                fileToolElement.dispose();
            }
            if(!spoergOmSlettes)
            {
                return false;
            }
        }

        // Kun hvis GUIRedigerWebPage er ved at blive brug til at oprette en webPage.
        if(this.type == OPRET)
        {
            for(GUIRedigerWebPagePluginInterface guiRedigerWebPagePluginInterface : PluginList.hent().opretGUIRedigerWebPagePlugins())
            {
                // Validation stops at the first plugin that rejects the URL.
                if(!guiRedigerWebPagePluginInterface.valider(this.uRLMyJComboBox))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Skal redigere webPage med de angivne informationer.
     */
    @Override
    protected void save()
    {
        // The chosen values become the defaults for the next dialog. This happens before the
        // type-specific work, so it applies to create, edit and multi edit alike.
        Opsaetning.hent().setSidsteInternHentNiveau((int)this.internHentNiveauNumberJField.getNumber());
        Opsaetning.hent().setSidsteInternMinString(this.internMinStringMyJTextField.getText());
        Opsaetning.hent().setSidsteHentBilleder(this.hentBillederJCheckbox.isSelected());
        Opsaetning.hent().setSidsteExternHentNiveau((int)this.externHentNiveauNumberJField.getNumber());

        Opsaetning.hent().setSidsteStatusIndex(this.statusAendreDownloadStatusAendreDownloadStatusJComponent.getSelectedIndex());
        Opsaetning.hent().setSidsteHandling(this.handlingMyJComboBox.getSelectedIndex());
        if(this.type != OPRET)
        {
            // Skipped in OPRET, where the checkbox was never created.
            Opsaetning.hent().setSidsteClearLoopCount(this.clearLoopCountJCheckbox.isSelected());
        }
        Opsaetning.hent().setSidsteAutoOpdater(this.autoOpdaterJCheckbox.isSelected());

        this.redigerFilComponent.gemOpsaetning();

        if(this.type == OPRET)
        {
            // Most-recently-used list: an existing entry is moved to the end rather than
            // duplicated. At most one entry is added per save, so removing one item keeps the cap.
            // For example, 25 entries plus a new URL gives 26, and dropping index 0 brings it back
            // to 25.
            ArrayList<String> tilfoejLableListe = Opsaetning.hent().getTilfoejWebPageListe();
            if(tilfoejLableListe == null)
            {
                tilfoejLableListe = new ArrayList<String>();
                Opsaetning.hent().setTilfoejWebPageListe(tilfoejLableListe);
            }

            // Hvis label allerede er på listen, skal vi fjerne den og så skal vi tilføje den bagerst.
            int index = tilfoejLableListe.indexOf(this.uRLMyJComboBox.getSelectedString());
            if(index != -1)
            {
                tilfoejLableListe.remove(index);
            }
            tilfoejLableListe.add(this.uRLMyJComboBox.getSelectedString());

            // Der skal ikke være mere end MAX_ANTAL_I_TILFOEJ_LISTE items, ellers fjerne ældste item.
            if(tilfoejLableListe.size() > MAX_ANTAL_I_TILFOEJ_LISTE)
            {
                tilfoejLableListe.remove(0);
            }
        }

        switch(this.type)
        {
            case OPRET:
                boolean udfoert = false;

                // The first plugin that returns true has created the page. The built-in creation
                // runs only if none did.
                for(GUIRedigerWebPagePluginInterface guiRedigerWebPagePluginInterface : PluginList.hent().opretGUIRedigerWebPagePlugins())
                {
                    if(guiRedigerWebPagePluginInterface.opretWebPage(this, this.uRLMyJComboBox, this.redigerFilComponent))
                    {
                        udfoert = true;
                        break;
                    }
                }

                if(!udfoert)
                {
                    this.opretWebPage(this.uRLMyJComboBox.getSelectedString());
                }
                break;

            case REDIGER:
                // opdaterWebpage is called with multi false here, so this level is the only undo
                // level for the edit.
                UndoTrae.haevUndoNiveau("Opdater webPage");
                this.webPage.setFraFilnavn(this.uRLMyJComboBox.getSelectedString());
                this.opdaterWebpage(this.webPage, false, true);
                UndoTrae.saekUndoNiveau();
                break;

            case MULTI_REDIGER:
                // The anonymous operation uses this captured reference to the collection.
                final Collection<WebPage> webPagesFinal = this.webPages;

                // Started here and ended by opdaterOperationDispose at the end of
                // eventUdfoerMultiRediger, after every page is updated.
                this.redigerFilComponent.opdaterOperationStart();

                new FileToolOperation("Multi rediger web pages")
                {
                    @Override
                    public void udfoerOperation()
                    {
                        eventUdfoerMultiRediger(webPagesFinal);
                    }
                };
                break;
            default:
                throw new RuntimeException("Internal error: Ukendt type: " + this.type);
        }
    }

    /**
     * Skal multi rediger webpages
     * @param webPages Liste med webPages der skal multi redigeres.
     */
    private void eventUdfoerMultiRediger(Collection<WebPage> webPages)
    {
        // One outer undo level around the whole batch. opdaterWebpage with multi true nests one
        // level per page inside it.
        UndoTrae.haevUndoNiveau("Multi opdater webPage");

        // Progress
        ProgressState progressState = ProgressThreadData.createProgressState();

        // The progress maximum equals the page count and is advanced once per page.
        Iterator<WebPage> itr = webPages.iterator();
        progressState.setMaximum(webPages.size());
        while(itr.hasNext())
        {
            WebPage webPage = itr.next();

            this.opdaterWebpage(webPage, true, true);

            progressState.incCurrent();
        }

        this.redigerFilComponent.opdaterOperationDispose();

        ProgressThreadData.disposeProgressState(progressState);

        UndoTrae.saekUndoNiveau();
    }

    /**
     * Skal rediger webPage med de angivne informationer.
     * @param webPage URL der skal redigeres.
     * @param multi Hvis true, får hver webPage sit eget undo niveau ved multi redigering.
     * @param udfoerHandling uhv. Skal udføre handlings handling.
     */
    private void opdaterWebpage(WebPage webPage, boolean multi, boolean udfoerHandling)
    {
        // With multi true, each page gets its own undo level inside the caller's level. Otherwise
        // the caller must already have opened one.
        if(multi)
        {
            UndoTrae.haevUndoNiveau("Opdater webPage");
        }

        this.redigerFilComponent.opdaterFil(webPage);

        webPage.setAntalInterneHentNiveauer((int)this.internHentNiveauNumberJField.getNumber());
        webPage.setInternMinString(this.internMinStringMyJTextField.getText());
        webPage.setHentBilleder(this.hentBillederJCheckbox.isSelected());
        webPage.setAntalExterneHentNiveauer((int)this.externHentNiveauNumberJField.getNumber());

        // The status component writes its chosen status into the page; what index 0 leaves
        // unchanged is decided there.
        this.statusAendreDownloadStatusAendreDownloadStatusJComponent.setDownloadStatusIWebPage(webPage);

        if(this.clearLoopCountJCheckbox != null && this.clearLoopCountJCheckbox.isSelected())
        {
            webPage.clearLoopCount();
        }

        // False on the first pass in opretWebPage, so no download, removal or background update
        // starts before the page is in the model.
        if(udfoerHandling)
        {
            if(this.autoOpdaterJCheckbox.isSelected())
            {
                filetool.en.FileToolElement.fileToolOpdaterDataInterface.opdaterWebPageIBaggrunden(webPage, 0);
            }

            int handling = this.handlingMyJComboBox.getSelectedIndex();
            switch(handling)
            {
                case 1:
                case 2:
                    // Handling 2 is the same download with the force flag set.
                    DownloaderTraad.downloadNu(webPage, (handling == 2));
                    break;

                case 3:
                    DownloaderTraad.flytWebPageTilDownloadSkrallespand(webPage);
                    break;
            }
        }

        if(multi)
        {
            UndoTrae.saekUndoNiveau();
        }
    }

    /**
     * Metode til at oprette en web page.
     * @param fraFilnavn Hvorfra den skal hente filen.
     */
    public void opretWebPage(String fraFilnavn)
    {
        WebPage nyWebPage = new WebPage(fraFilnavn,
                (int)this.internHentNiveauNumberJField.getNumber(),
                this.hentBillederJCheckbox.isSelected(),
                (int)this.externHentNiveauNumberJField.getNumber(),
                this.internMinStringMyJTextField.getText(),
                0,
                null);

        UndoTrae.haevUndoNiveau("Opret webPage");
        // The first pass fills in the fields without actions. The actions run only if the model
        // accepted the page. If it was refused, the page is dropped, and the undo level is still
        // closed below.
        this.opdaterWebpage(nyWebPage, false, false);

        if(Model.getModel().add(nyWebPage))
        {
            this.opdaterWebpage(nyWebPage, false, true);
            if(this.getAutoOpdaterIsSelected())
            {
                filetool.en.FileToolElement.fileToolOpdaterDataInterface.opdaterWebPageIBaggrunden(nyWebPage, 0);
            }
        }
        UndoTrae.saekUndoNiveau();
    }

    /**
     * Returnerer om der er sat i det visuelle miljø at auto opdater skal ske, eller ikke.
     * @return Returnerer true hvis der skal ske en auto opdater ellers false.
     */
    public boolean getAutoOpdaterIsSelected()
    {
        return (this.autoOpdaterJCheckbox.isSelected());
    }

    /**
     * Skal udføre det der skal til for at dispose resurserne brugt i dialogen.
     */
    @Override
    public void dispose()
    {
        // super.dispose runs on every call, but the flag makes redigerFilComponent be disposed
        // only once.
        super.dispose();

        if(this.isDisposed == false)
        {
            // Dialogen bliver kun disposed en gang, men vi kan komme hertil flere gange, men kun en gang med isDisposed = false;
            this.isDisposed = true;
            this.redigerFilComponent.dispose();
        }
    }
}
