/*
 * Builds the path settings tab. It shows seven folder locations and a delete-name interval, all
 * taken from Opsaetning.hent(). opretComponenter creates a PathJComponent for each location and a
 * bounded number field for the interval. gem reads them back into the same Opsaetning in the same
 * order. It must run after opretComponenter, since the fields stay null until then.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.component.PathJComponent;

import filetool.en.Opsaetning;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Stier fane i indstillin
 * 
 * 
 */
public class StierOptionJTabbedPane extends AbstractOptionJTabbedPane {

    /**
     * Each of these path components is created with the current Opsaetning path, and gem reads it
     * back with getPath().
     */
    private PathJComponent skrallespandsStiPathJComponent;
    private PathJComponent downloadedSkrallespandsStiPathJComponent;
    private PathJComponent logStiPathJComponent;
    private PathJComponent dataBackupStiPathJComponent;
    private PathJComponent kategoriBackupStiPathJComponent;
    private PathJComponent skrallespandsBackupStiPathJComponent;
    private PathJComponent opsaetningsBackupStiPathJComponent;
    private NumberFieldJComponent deleteNameIntervalNumberJField;

    private static final long serialVersionUID = 1115642321550698017L;

    @Override
    public String getTitle() {
        return "Stier";
    }

    @Override
    public void opretComponenter(LabelFieldJComponent component) {
        // Opsaetning.hent() is called once per row instead of being cached in a local variable.
        skrallespandsStiPathJComponent = new PathJComponent(Opsaetning.hent().getSkrallespandsSti());
        component.addLabelField("Skrallespands sti", skrallespandsStiPathJComponent);

        downloadedSkrallespandsStiPathJComponent = new PathJComponent(Opsaetning.hent().getDownloadedSkrallespandsSti());
        component.addLabelField("Downloaded skrallespands sti", downloadedSkrallespandsStiPathJComponent);

        logStiPathJComponent = new PathJComponent(Opsaetning.hent().getLogSti());
        component.addLabelField("Log sti", logStiPathJComponent);

        dataBackupStiPathJComponent = new PathJComponent(Opsaetning.hent().getDataBackupSti());
        component.addLabelField("Data backup sti", dataBackupStiPathJComponent);

        kategoriBackupStiPathJComponent = new PathJComponent(Opsaetning.hent().getKategoriBackupSti());
        component.addLabelField("Kategori backup sti", kategoriBackupStiPathJComponent);

        skrallespandsBackupStiPathJComponent = new PathJComponent(Opsaetning.hent().getSkrallespandsBackupSti());
        component.addLabelField("Skrallespands backup sti", skrallespandsBackupStiPathJComponent);

        opsaetningsBackupStiPathJComponent = new PathJComponent(Opsaetning.hent().getOpsaetningsBackupSti());
        component.addLabelField("Opsætning backup sti", opsaetningsBackupStiPathJComponent);

        // Here the value and its 1–3600 range go to the constructor, while the other tab uses
        // setMinimum and setMaximum.
        deleteNameIntervalNumberJField = new NumberFieldJComponent(Opsaetning.hent().getDeleteNameInterval(), 1, 3600);
        // The listed values are all divisors of 3600. They are only label text: the field itself
        // limits the value only to 1–3600.
        component.addLabelField("Delete name interval", new JComponent[] { deleteNameIntervalNumberJField,
                new JLabel(" (1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, 240, 300, 360, 600, 720, 900, 1200, 1800 or 3600)") },
                1);
        deleteNameIntervalNumberJField.setWidthFactor(1);
    }

    /**
     * Writes every path and the interval back to Opsaetning without any validation; paths are
     * stored exactly as getPath() returns them.
     */
    @Override
    public void gem() {
        Opsaetning.hent().setSkrallespandsSti(skrallespandsStiPathJComponent.getPath());
        Opsaetning.hent().setDownloadedSkrallespandsSti(downloadedSkrallespandsStiPathJComponent.getPath());
        Opsaetning.hent().setLogSti(logStiPathJComponent.getPath());

        Opsaetning.hent().setDataBackupSti(dataBackupStiPathJComponent.getPath());
        Opsaetning.hent().setKategoriBackupSti(kategoriBackupStiPathJComponent.getPath());
        Opsaetning.hent().setSkrallespandsBackupSti(skrallespandsBackupStiPathJComponent.getPath());
        Opsaetning.hent().setOpsaetningsBackupSti(opsaetningsBackupStiPathJComponent.getPath());
        // The cast to int is lossless because the field is bounded to 1–3600.
        Opsaetning.hent().setDeleteNameInterval((int) deleteNameIntervalNumberJField.getNumber());
    }

}
