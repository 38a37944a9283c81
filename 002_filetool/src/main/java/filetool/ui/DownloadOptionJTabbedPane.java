/*
 * Builds the Download settings tab and saves it back. opretComponenter runs from the superclass
 * constructor: it creates each editor, adds it to the label/field layout under a caption and fills
 * it from the object returned by Opsaetning.hent(). gem reads every editor and writes its value
 * through the matching setter on that same object. Nine status combo boxes each hold the status
 * for one error case, two category panels hold lists, two number fields hold bounded counts, and
 * three text fields hold two patterns and a URL. dispose releases the two category panels.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.component.PathJComponent;

import filetool.en.Opsaetning;

public class DownloadOptionJTabbedPane extends AbstractOptionJTabbedPane
{
    /**
     * None of these fields may get an initializer, not even "= null". opretComponenter assigns
     * them while the superclass constructor runs, and this class's field initializers run
     * afterwards and would overwrite them.
     */
    private PathJComponent downloadBaseFolderPathJComponent;
    /**
     * Each status combo starts on the stored value for its case. If that value matches none of the
     * combo's six items, the first item, "Ingen ændring" with status -2, stays selected, and gem
     * then writes -2 for that case.
     */
    private AendreDownloadStatusJComponent nyStatusVedFejlErAlleredeHentetAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlFindesIkkeAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlILaengdenAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlSletGammelAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlMKDirFejledeAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlIOExeceptionAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlNoRouteToHostAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlHostFindesIkkeAendreDownloadStatusJComponent;
    private AendreDownloadStatusJComponent nyStatusVedFejlInternFejlUnderHentningAendreDownloadStatusJComponent;
    /**
     * Category lists for the "er ældre" and "er yngre" cases. They are the only editors released
     * in dispose.
     */
    private KategoriListPanel tilfoejKategorierVedErAeldreKategoriListPanel;
    private KategoriListPanel tilfoejKategorierVedErYngreKategoriListPanel;
    /**
     * Bounded counts: the loop count runs from 0 to 50 and the number of download threads from 0
     * to 250. Both fields are shown at width factor 2.
     */
    private NumberFieldJComponent maxLoopCountNumberNumberJField;
    private NumberFieldJComponent maxAntalDownloadTraadeNumberJField;
    private MyJTextField downloadEndelsePatternMyJTextField;
    private MyJTextField downloadContentTypePatternMyJTextField;
    private MyJTextField downloadCheckForInternetForbindelseURLMyJTextField;

    private static final long serialVersionUID=-2163112936040740661L;

    public String getTitle()
    {
        return "Download";
    }

    public void opretComponenter(LabelFieldJComponent labelFieldJComponent)
    {
        // Each editor below follows the same steps in the same order: create it, add it under its
        // caption, then load its stored value. A new setting should follow this pattern and get a
        // matching line in gem.
        this.downloadBaseFolderPathJComponent=new PathJComponent();
        labelFieldJComponent.addLabelField("Download base path",this.downloadBaseFolderPathJComponent);
        this.downloadBaseFolderPathJComponent.setPath(Opsaetning.hent().getDownloadBasePath());
        
        this.nyStatusVedFejlErAlleredeHentetAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl er allerede hentet",this.nyStatusVedFejlErAlleredeHentetAendreDownloadStatusJComponent);
        // For example, a stored 31 selects "Skal ikke hentes" at index 5. A stored 3 finds no item
        // and leaves index 0 selected.
        this.nyStatusVedFejlErAlleredeHentetAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlErAlleredeHentet());

        this.nyStatusVedFejlFindesIkkeAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl findes ikke",this.nyStatusVedFejlFindesIkkeAendreDownloadStatusJComponent);
        this.nyStatusVedFejlFindesIkkeAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlFindesIkke());

        this.nyStatusVedFejlILaengdenAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl i længden",this.nyStatusVedFejlILaengdenAendreDownloadStatusJComponent);
        this.nyStatusVedFejlILaengdenAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlILaengden());

        this.nyStatusVedFejlSletGammelAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl slet gammel",this.nyStatusVedFejlSletGammelAendreDownloadStatusJComponent);
        this.nyStatusVedFejlSletGammelAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlSletGammel());
        
        this.nyStatusVedFejlMKDirFejledeAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl MKDir fejlede",this.nyStatusVedFejlMKDirFejledeAendreDownloadStatusJComponent);
        this.nyStatusVedFejlMKDirFejledeAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlMKDirFejlede());

        this.nyStatusVedFejlIOExeceptionAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl IO Exeception",this.nyStatusVedFejlIOExeceptionAendreDownloadStatusJComponent);
        this.nyStatusVedFejlIOExeceptionAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlIOExeception());

        this.nyStatusVedFejlNoRouteToHostAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl no route to host",this.nyStatusVedFejlNoRouteToHostAendreDownloadStatusJComponent);
        this.nyStatusVedFejlNoRouteToHostAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlNoRouteToHost());

        this.nyStatusVedFejlHostFindesIkkeAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl host findes ikke",this.nyStatusVedFejlHostFindesIkkeAendreDownloadStatusJComponent);
        this.nyStatusVedFejlHostFindesIkkeAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlHostFindesIkke());
        
        this.nyStatusVedFejlInternFejlUnderHentningAendreDownloadStatusJComponent=new AendreDownloadStatusJComponent();
        labelFieldJComponent.addLabelField("Ny status ved fejl Internal error under hentning",this.nyStatusVedFejlInternFejlUnderHentningAendreDownloadStatusJComponent);
        this.nyStatusVedFejlInternFejlUnderHentningAendreDownloadStatusJComponent.selectDownloadStatus(Opsaetning.hent().getNyStatusVedFejlInternFejlUnderHentning());
        
        this.tilfoejKategorierVedErAeldreKategoriListPanel=new KategoriListPanel();
        labelFieldJComponent.addLabelField("Tilføj kategorier ved fejl er ældre",this.tilfoejKategorierVedErAeldreKategoriListPanel);
        // The stored list is passed to the panel with false as the second argument of
        // setKategorier. gem reads the list back through getKategorierCloned.
        this.tilfoejKategorierVedErAeldreKategoriListPanel.setKategorier(Opsaetning.hent().getTilfoejKategorierVedErAeldre(),false);

        this.tilfoejKategorierVedErYngreKategoriListPanel=new KategoriListPanel();
        labelFieldJComponent.addLabelField("Tilføj kategorier ved fejl er yngre",this.tilfoejKategorierVedErYngreKategoriListPanel);
        this.tilfoejKategorierVedErYngreKategoriListPanel.setKategorier(Opsaetning.hent().getTilfoejKategorierVedErYngre(),false);
        
        this.maxLoopCountNumberNumberJField=new NumberFieldJComponent();
        labelFieldJComponent.addLabelField("Max loop count",this.maxLoopCountNumberNumberJField);
        // The stored count is set first, and the allowed range of 0 to 50 and the field width are
        // set after it.
        this.maxLoopCountNumberNumberJField.setNumber(Opsaetning.hent().getMaxLoopCount());
        this.maxLoopCountNumberNumberJField.setMinimum(0L);
        this.maxLoopCountNumberNumberJField.setMaximum(50L);
        this.maxLoopCountNumberNumberJField.setWidthFactor(2);

        this.maxAntalDownloadTraadeNumberJField=new NumberFieldJComponent();
        labelFieldJComponent.addLabelField("Max antal download tråde",this.maxAntalDownloadTraadeNumberJField);
        // Same order as the loop count, with an upper bound of 250 threads.
        this.maxAntalDownloadTraadeNumberJField.setNumber(Opsaetning.hent().getMaxAntalDownloadTraade());
        this.maxAntalDownloadTraadeNumberJField.setMinimum(0L);
        this.maxAntalDownloadTraadeNumberJField.setMaximum(250L);
        this.maxAntalDownloadTraadeNumberJField.setWidthFactor(2);

        this.downloadEndelsePatternMyJTextField=new MyJTextField();
        labelFieldJComponent.addLabelField("Download endelse pattern",this.downloadEndelsePatternMyJTextField);
        // The three text fields show the stored strings unchanged, and gem stores whatever text
        // they hold at that moment.
        this.downloadEndelsePatternMyJTextField.setText(Opsaetning.hent().getDownloadEndelsePattern());

        this.downloadContentTypePatternMyJTextField=new MyJTextField();
        labelFieldJComponent.addLabelField("Download content type pattern",this.downloadContentTypePatternMyJTextField);
        this.downloadContentTypePatternMyJTextField.setText(Opsaetning.hent().getDownloadContentTypePattern());

        this.downloadCheckForInternetForbindelseURLMyJTextField=new MyJTextField();
        labelFieldJComponent.addLabelField("Download check for internet forbindelse URL",this.downloadCheckForInternetForbindelseURLMyJTextField);
        this.downloadCheckForInternetForbindelseURLMyJTextField.setText(Opsaetning.hent().getDownloadCheckForInternetForbindelseURL());
    }

    /**
     * Writes every editor back in the order the editors were created, fetching the target object
     * through Opsaetning.hent() for each setter. Nothing is converted except the two int casts.
     * Whether the values last beyond these setter calls depends on that object.
     */
    public void gem()
    {
        Opsaetning.hent().setDownloadBasePath(this.downloadBaseFolderPathJComponent.getPath());
        // A combo left on "Ingen ændring", or with nothing selected, stores -2.
        Opsaetning.hent().setNyStatusVedFejlErAlleredeHentet(this.nyStatusVedFejlErAlleredeHentetAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlFindesIkke(this.nyStatusVedFejlFindesIkkeAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlILaengden(this.nyStatusVedFejlILaengdenAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlSletGammel(this.nyStatusVedFejlSletGammelAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlMKDirFejlede(this.nyStatusVedFejlMKDirFejledeAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlIOExeception(this.nyStatusVedFejlIOExeceptionAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlNoRouteToHost(this.nyStatusVedFejlNoRouteToHostAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlHostFindesIkke(this.nyStatusVedFejlHostFindesIkkeAendreDownloadStatusJComponent.getSelectedStatus());
        Opsaetning.hent().setNyStatusVedFejlInternFejlUnderHentning(this.nyStatusVedFejlInternFejlUnderHentningAendreDownloadStatusJComponent.getSelectedStatus());
        // Each category panel's list is stored through getKategorierCloned.
        Opsaetning.hent().setTilfoejKategorierVedErAeldre(this.tilfoejKategorierVedErAeldreKategoriListPanel.getKategorierCloned());
        Opsaetning.hent().setTilfoejKategorierVedErYngre(this.tilfoejKategorierVedErYngreKategoriListPanel.getKategorierCloned());
        // getNumber() is narrowed with an int cast. Values inside the bounds set in
        // opretComponenter, 0 to 50 here and 0 to 250 for the thread count, fit in an int without
        // loss.
        Opsaetning.hent().setMaxLoopCount((int)this.maxLoopCountNumberNumberJField.getNumber());
        Opsaetning.hent().setMaxAntalDownloadTraade((int)this.maxAntalDownloadTraadeNumberJField.getNumber());
        Opsaetning.hent().setDownloadEndelsePattern(this.downloadEndelsePatternMyJTextField.getText());
        Opsaetning.hent().setDownloadContentTypePattern(this.downloadContentTypePatternMyJTextField.getText());
        Opsaetning.hent().setDownloadCheckForInternetForbindelseURL(this.downloadCheckForInternetForbindelseURLMyJTextField.getText());
    }

    public void dispose()
    {
        // Both category panels are released before the superclass dispose, which in
        // AbstractOptionJTabbedPane has an empty body.
        this.tilfoejKategorierVedErAeldreKategoriListPanel.dispose();
        this.tilfoejKategorierVedErYngreKategoriListPanel.dispose();
        super.dispose();
    }
}
