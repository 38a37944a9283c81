/*
 * Builds the trash-can ("Skrallespand") settings tab and writes the edited values back. It loads
 * the retention, backup-limit and update settings from the shared SkrallespandsElementListeHeader,
 * and one startup delay from Opsaetning. opretComponenter creates one bounded number field or
 * check box per setting and preloads it from those objects. validateDialogData checks that each
 * backup kind's day count does not exceed its max day count. gem copies every field back into the
 * same objects and then calls gemHvisAendretITraad. opretComponenter must run before
 * validateDialogData or gem, because those methods read the fields it assigns.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.en.SkrallespandsElementListeHeader;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

/**
 * Skrallespands fane i indstillin
 * 
 * 
 */
public class SkrallespandsOptionJTabbedPane extends AbstractOptionJTabbedPane {

    /**
     * Decimal megabytes, not 1024 * 1024: the size field shows stored bytes divided by this value
     * and gem multiplies the typed value by it.
     */
    private static final long BYTE_TO_MB = 1000 * 1000;
    /**
     * Shared upper bound for the four "minimum number of versions" fields (data, kategori,
     * skrallespand and opsaetning).
     */
    private static final long MAX_ANTAL_MINIMUMS_VERSION = 500;

    /**
     * Every field below stays null until opretComponenter runs, and gem and validateDialogData
     * dereference them without checks.
     */
    private NumberFieldJComponent antalDageFoerSlettesNumberJField;
    private NumberFieldJComponent antalDageFoerDownloadSlettesNumberJField;
    private NumberFieldJComponent antalDageFoerLogSlettesNumberJField;
    private NumberFieldJComponent antalDageFoerDataBackupSlettesNumberJField;
    private NumberFieldJComponent antalMinimumsDataVersionerNumberJField;
    private NumberFieldJComponent antalMaxDageFoerDataBackupSlettesNumberJField;
    private JCheckBox brugGrandfatherFatherSonAlgoritmeJCheckBox;
    private NumberFieldJComponent antalMaxDataSlettesNumberJField;
    private NumberFieldJComponent maxDataTotalStoerrelseNumberJField;
    private NumberFieldJComponent antalDageFoerKategoriBackupSlettesNumberJField;
    private NumberFieldJComponent antalMinimumsKategoriVersionerNumberJField;
    private NumberFieldJComponent antalMaxDageFoerKategoriBackupSlettesNumberJField;
    private NumberFieldJComponent antalDageFoerSkrallespandBackupSlettesNumberJField;
    private NumberFieldJComponent antalMinimumsSkrallespandVersionerNumberJField;
    private NumberFieldJComponent antalMaxDageFoerSkrallespandBackupSlettesNumberJField;
    private NumberFieldJComponent antalDageFoerOpsaetningBackupSlettesNumberJField;
    private NumberFieldJComponent antalMinimumsOpsaetningVersionerNumberJField;
    private NumberFieldJComponent antalMaxDageFoerOpsaetningBackupSlettesNumberJField;
    private NumberFieldJComponent antalDageFoerSkrallespandsfilSkalOpdateresNumberJField;
    private NumberFieldJComponent skrallespandsOpstartsDelayNumberJField;

    private static final long serialVersionUID = -8629682208185851054L;

    /**
     * Tab caption for this pane.
     */
    @Override
    public String getTitle() {
        return "Skrallespand";
    }

    /**
     * Adds labelled rows to the given layout component in display order, with a header before each
     * group. Each field is preloaded from the current header or Opsaetning value and given a
     * 0-based range.
     */
    @Override
    public void opretComponenter(LabelFieldJComponent component) {
        antalDageFoerSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r slet fra skrallespand", antalDageFoerSlettesNumberJField);
        // hentHeader() is called again for every field rather than cached, so each preload reads
        // from whatever header that call returns at that moment.
        antalDageFoerSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerSlettes());
        antalDageFoerSlettesNumberJField.setMinimum(0);
        antalDageFoerSlettesNumberJField.setMaximum(365);
        // Width factor 2 suits the three-digit day ranges; the count and size fields further down
        // use 3 for their larger maxima.
        antalDageFoerSlettesNumberJField.setWidthFactor(2);

        antalDageFoerDownloadSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r downloaded slettes fra skrallespand",
                antalDageFoerDownloadSlettesNumberJField);
        antalDageFoerDownloadSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerDownloadedSlettes());
        antalDageFoerDownloadSlettesNumberJField.setMinimum(0);
        antalDageFoerDownloadSlettesNumberJField.setMaximum(365);
        antalDageFoerDownloadSlettesNumberJField.setWidthFactor(2);

        antalDageFoerLogSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r log slettes", antalDageFoerLogSlettesNumberJField);
        antalDageFoerLogSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerLogSlettes());
        antalDageFoerLogSlettesNumberJField.setMinimum(0);
        antalDageFoerLogSlettesNumberJField.setMaximum(365);
        antalDageFoerLogSlettesNumberJField.setWidthFactor(2);

        // Data backups

        component.addHeader("Data backups");

        // This row and the max-days row further down form the first pair that validateDialogData
        // compares.
        antalDageFoerDataBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r data backup slettes", antalDageFoerDataBackupSlettesNumberJField);
        antalDageFoerDataBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerDataBackupSlettes());
        antalDageFoerDataBackupSlettesNumberJField.setMinimum(0);
        antalDageFoerDataBackupSlettesNumberJField.setMaximum(365);
        antalDageFoerDataBackupSlettesNumberJField.setWidthFactor(2);

        // Minimum number of data backup versions, capped at MAX_ANTAL_MINIMUMS_VERSION (500)
        // instead of the 365 used for day counts.
        antalMinimumsDataVersionerNumberJField = new NumberFieldJComponent();
        component.addLabelField("Minimums antal data backup versioner i skrallespand",
                antalMinimumsDataVersionerNumberJField);
        antalMinimumsDataVersionerNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMinimumsDataVersioner());
        antalMinimumsDataVersionerNumberJField.setMinimum(0);
        antalMinimumsDataVersionerNumberJField.setMaximum(MAX_ANTAL_MINIMUMS_VERSION);
        antalMinimumsDataVersionerNumberJField.setWidthFactor(2);

        antalMaxDageFoerDataBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Max antal dage f\u00f8r data backup slettes",
                antalMaxDageFoerDataBackupSlettesNumberJField);
        antalMaxDageFoerDataBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMaxDageFoerDataBackupSlettes());
        antalMaxDageFoerDataBackupSlettesNumberJField.setMinimum(0);
        antalMaxDageFoerDataBackupSlettesNumberJField.setMaximum(365);
        antalMaxDageFoerDataBackupSlettesNumberJField.setWidthFactor(2);

        // A check box, not a number field; gem stores isSelected() directly.
        brugGrandfatherFatherSonAlgoritmeJCheckBox = new JCheckBox("Brug grandfather father son algoritme");
        component.addCheckBox(brugGrandfatherFatherSonAlgoritmeJCheckBox);
        brugGrandfatherFatherSonAlgoritmeJCheckBox.setSelected(SkrallespandsElementListeHeader.hentHeader()
                .getBrugGrandfatherFatherSonAlgoritme());

        // Maps to the header's AntalMaxDataBackup value despite the field name; the range 0–10000
        // needs the wider factor 3.
        antalMaxDataSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Max antal data backup", antalMaxDataSlettesNumberJField);
        antalMaxDataSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader().getAntalMaxDataBackup());
        antalMaxDataSlettesNumberJField.setMinimum(0);
        antalMaxDataSlettesNumberJField.setMaximum(10000);
        antalMaxDataSlettesNumberJField.setWidthFactor(3);

        maxDataTotalStoerrelseNumberJField = new NumberFieldJComponent();
        component.addLabelField("Max data backup total st\u00f8rrelse (MB)", maxDataTotalStoerrelseNumberJField);
        // Integer division by BYTE_TO_MB truncates: a stored 2,500,000,000 bytes shows as 2500,
        // but 2,499,999,999 also shows as 2499, and gem writes that back as 2,499,000,000.
        maxDataTotalStoerrelseNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getMaxDataTotalStoerrelse()
                / BYTE_TO_MB);
        maxDataTotalStoerrelseNumberJField.setMinimum(0);
        // 250000 MB is at most 250,000,000,000 bytes after gem multiplies, which fits in a long.
        maxDataTotalStoerrelseNumberJField.setMaximum(250000);
        maxDataTotalStoerrelseNumberJField.setWidthFactor(3);

        // Kategori backups

        component.addHeader("Kategori backups");

        // Same three-field pattern as the data backups (days, minimum versions, max days) but
        // without the count and size limits; days and max days are checked together in
        // validateDialogData.
        antalDageFoerKategoriBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r kategori backup slettes",
                antalDageFoerKategoriBackupSlettesNumberJField);
        antalDageFoerKategoriBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerKategoriBackupSlettes());
        antalDageFoerKategoriBackupSlettesNumberJField.setMinimum(0);
        antalDageFoerKategoriBackupSlettesNumberJField.setMaximum(365);
        antalDageFoerKategoriBackupSlettesNumberJField.setWidthFactor(2);

        antalMinimumsKategoriVersionerNumberJField = new NumberFieldJComponent();
        component.addLabelField("Minimums antal kategori backups i skrallespand",
                antalMinimumsKategoriVersionerNumberJField);
        antalMinimumsKategoriVersionerNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMinimumsKategoriVersioner());
        antalMinimumsKategoriVersionerNumberJField.setMinimum(0);
        antalMinimumsKategoriVersionerNumberJField.setMaximum(MAX_ANTAL_MINIMUMS_VERSION);
        antalMinimumsKategoriVersionerNumberJField.setWidthFactor(2);

        antalMaxDageFoerKategoriBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Max antal dage f\u00f8r kategori backup slettes",
                antalMaxDageFoerKategoriBackupSlettesNumberJField);
        antalMaxDageFoerKategoriBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMaxDageFoerKategoriBackupSlettes());
        antalMaxDageFoerKategoriBackupSlettesNumberJField.setMinimum(0);
        antalMaxDageFoerKategoriBackupSlettesNumberJField.setMaximum(365);
        antalMaxDageFoerKategoriBackupSlettesNumberJField.setWidthFactor(2);

        // Skrallespand backups

        component.addHeader("Skrallespands backups");

        // Skrallespand backup group, with the same days, minimum versions and max days layout and
        // bounds as the kategori group.
        antalDageFoerSkrallespandBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r skrallespands backup slettes",
                antalDageFoerSkrallespandBackupSlettesNumberJField);
        antalDageFoerSkrallespandBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerSkrallespandBackupSlettes());
        antalDageFoerSkrallespandBackupSlettesNumberJField.setMinimum(0);
        antalDageFoerSkrallespandBackupSlettesNumberJField.setMaximum(365);
        antalDageFoerSkrallespandBackupSlettesNumberJField.setWidthFactor(2);

        antalMinimumsSkrallespandVersionerNumberJField = new NumberFieldJComponent();
        component.addLabelField("Minimums antal skrallespand backups i skrallespand",
                antalMinimumsSkrallespandVersionerNumberJField);
        antalMinimumsSkrallespandVersionerNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMinimumsSkrallespandBackupVersioner());
        antalMinimumsSkrallespandVersionerNumberJField.setMinimum(0);
        antalMinimumsSkrallespandVersionerNumberJField.setMaximum(MAX_ANTAL_MINIMUMS_VERSION);
        antalMinimumsSkrallespandVersionerNumberJField.setWidthFactor(2);

        antalMaxDageFoerSkrallespandBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Max antal dage f\u00f8r skrallespands backup slettes",
                antalMaxDageFoerSkrallespandBackupSlettesNumberJField);
        antalMaxDageFoerSkrallespandBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMaxDageFoerSkrallespandBackupSlettes());
        antalMaxDageFoerSkrallespandBackupSlettesNumberJField.setMinimum(0);
        antalMaxDageFoerSkrallespandBackupSlettesNumberJField.setMaximum(365);
        antalMaxDageFoerSkrallespandBackupSlettesNumberJField.setWidthFactor(2);

        // Opsaetning backups

        component.addHeader("Ops\u00e6tning backups");

        // Opsaetning backup group, the fourth and last pair that validateDialogData checks.
        antalDageFoerOpsaetningBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r ops\u00e6tnings backup slettes",
                antalDageFoerOpsaetningBackupSlettesNumberJField);
        antalDageFoerOpsaetningBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerOpsaetningBackupSlettes());
        antalDageFoerOpsaetningBackupSlettesNumberJField.setMinimum(0);
        antalDageFoerOpsaetningBackupSlettesNumberJField.setMaximum(365);
        antalDageFoerOpsaetningBackupSlettesNumberJField.setWidthFactor(2);

        antalMinimumsOpsaetningVersionerNumberJField = new NumberFieldJComponent();
        component.addLabelField("Minimums antal ops\u00e6tnings versioner i skrallespand",
                antalMinimumsOpsaetningVersionerNumberJField);
        antalMinimumsOpsaetningVersionerNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMinimumsOpsaetningVersioner());
        antalMinimumsOpsaetningVersionerNumberJField.setMinimum(0);
        antalMinimumsOpsaetningVersionerNumberJField.setMaximum(MAX_ANTAL_MINIMUMS_VERSION);
        antalMinimumsOpsaetningVersionerNumberJField.setWidthFactor(2);

        antalMaxDageFoerOpsaetningBackupSlettesNumberJField = new NumberFieldJComponent();
        component.addLabelField("Max antal dage f\u00f8r ops\u00e6tnings backup slettes",
                antalMaxDageFoerOpsaetningBackupSlettesNumberJField);
        antalMaxDageFoerOpsaetningBackupSlettesNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalMaxDageFoerOpsaetningBackupSlettes());
        antalMaxDageFoerOpsaetningBackupSlettesNumberJField.setMinimum(0);
        antalMaxDageFoerOpsaetningBackupSlettesNumberJField.setMaximum(365);
        antalMaxDageFoerOpsaetningBackupSlettesNumberJField.setWidthFactor(2);

        component.addHeader("Opdatering");

        // Day interval for refreshing the trash-can file; it has no paired max field and is not
        // validated.
        antalDageFoerSkrallespandsfilSkalOpdateresNumberJField = new NumberFieldJComponent();
        component.addLabelField("Antal dage f\u00f8r skrallespandsfil skal opdateres",
                antalDageFoerSkrallespandsfilSkalOpdateresNumberJField);
        antalDageFoerSkrallespandsfilSkalOpdateresNumberJField.setNumber(SkrallespandsElementListeHeader.hentHeader()
                .getAntalDageFoerSkrallespandsfilSkalOpdateres());
        antalDageFoerSkrallespandsfilSkalOpdateresNumberJField.setMinimum(0);
        antalDageFoerSkrallespandsfilSkalOpdateresNumberJField.setMaximum(365);
        antalDageFoerSkrallespandsfilSkalOpdateresNumberJField.setWidthFactor(2);

        skrallespandsOpstartsDelayNumberJField = new NumberFieldJComponent();
        component.addLabelField("Skrallespands opstarts delay", skrallespandsOpstartsDelayNumberJField);
        // The only field on this tab that reads from Opsaetning instead of the header; it is
        // bounded 0–365 like the day fields.
        skrallespandsOpstartsDelayNumberJField.setNumber(Opsaetning.hent().getSkrallespandsOpstartsDelay());
        skrallespandsOpstartsDelayNumberJField.setMinimum(0);
        skrallespandsOpstartsDelayNumberJField.setMaximum(365);
        skrallespandsOpstartsDelayNumberJField.setWidthFactor(2);
    }

    /**
     * Checks the four day/max-day pairs in order and stops at the first that fails, so only one
     * error is shown at a time. Equal values pass. It does not write anything; gem does not call
     * it.
     */
    public boolean validateDialogData() {
        // Each call passes the plain-text group name used in the error message; the days field
        // comes first and the max field second.
        if (!validateFields("data backups", antalDageFoerDataBackupSlettesNumberJField,
                antalMaxDageFoerDataBackupSlettesNumberJField))
            return false;
        if (!validateFields("kategori backups", antalDageFoerKategoriBackupSlettesNumberJField,
                antalMaxDageFoerKategoriBackupSlettesNumberJField))
            return false;
        if (!validateFields("skrallespand backups", antalDageFoerSkrallespandBackupSlettesNumberJField,
                antalMaxDageFoerSkrallespandBackupSlettesNumberJField))
            return false;
        if (!validateFields("opsaetning backups", antalDageFoerOpsaetningBackupSlettesNumberJField,
                antalMaxDageFoerOpsaetningBackupSlettesNumberJField))
            return false;
        return true;
    }

    /**
     * Fails when the days value is strictly greater than the max value. Example: days 30 and max
     * 20 fails, while 20 and 20 passes. On failure it brings this tab forward, focuses the
     * offending days field and shows an error. The cast of getParent() requires this pane to sit
     * directly inside a JTabbedPane; any other parent throws ClassCastException.
     */
    private boolean validateFields(String navn, NumberFieldJComponent antalDageField, NumberFieldJComponent maxField) {
        if (antalDageField.getNumber() > maxField.getNumber()) {
            ((JTabbedPane) getParent()).setSelectedComponent(this);
            // The tab is selected first because requestFocusInWindow only succeeds for a component
            // that is showing.
            antalDageField.requestFocusInWindow();

            // The message is built from navn, so it reads for example "Antal dage før data backups
            // slettes er større end antal max dage".
            GUIUtil.showErrorMessage("Antal dage f\u00f8r " + navn + " slettes er st\u00f8rre end antal max dage");
            return false;
        }
        return true;
    }

    /**
     * Copies every field into the header and Opsaetning in the same groups opretComponenter
     * created them. It does not validate, so any check must happen before this call.
     */
    @Override
    public void gem() {
        SkrallespandsElementListeHeader header = SkrallespandsElementListeHeader.hentHeader();
        // The int casts are lossless here because each field's maximum is at most 10000; only the
        // size field stays a long.
        header.setAntalDageFoerSlettes((int) antalDageFoerSlettesNumberJField.getNumber());
        header.setAntalDageFoerDownloadedSlettes((int) antalDageFoerDownloadSlettesNumberJField.getNumber());
        header.setAntalDageFoerLogSlettes((int) antalDageFoerLogSlettesNumberJField.getNumber());

        header.setAntalDageFoerDataBackupSlettes((int) antalDageFoerDataBackupSlettesNumberJField.getNumber());
        header.setAntalMinimumsDataVersioner((int) antalMinimumsDataVersionerNumberJField.getNumber());
        header.setAntalMaxDageFoerDataBackupSlettes((int) antalMaxDageFoerDataBackupSlettesNumberJField.getNumber());
        header.setBrugGrandfatherFatherSonAlgoritme(brugGrandfatherFatherSonAlgoritmeJCheckBox.isSelected());
        header.setAntalMaxDataBackup((int) antalMaxDataSlettesNumberJField.getNumber());
        // Converts megabytes back to bytes, e.g. 2500 becomes 2,500,000,000.
        header.setMaxDataTotalStoerrelse(maxDataTotalStoerrelseNumberJField.getNumber() * BYTE_TO_MB);

        header.setAntalDageFoerKategoriBackupSlettes((int) antalDageFoerKategoriBackupSlettesNumberJField.getNumber());
        header.setAntalMinimumsKategoriVersioner((int) antalMinimumsKategoriVersionerNumberJField.getNumber());
        header.setAntalMaxDageFoerKategoriBackupSlettes((int) antalMaxDageFoerKategoriBackupSlettesNumberJField
                .getNumber());

        header.setAntalDageFoerSkrallespandBackupSlettes((int) antalDageFoerSkrallespandBackupSlettesNumberJField
                .getNumber());
        header.setAntalMinimumsSkrallespandBackupVersioner((int) antalMinimumsSkrallespandVersionerNumberJField
                .getNumber());
        header.setAntalMaxDageFoerSkrallespandBackupSlettes((int) antalMaxDageFoerSkrallespandBackupSlettesNumberJField
                .getNumber());

        header.setAntalDageFoerOpsaetningBackupSlettes((int) antalDageFoerOpsaetningBackupSlettesNumberJField
                .getNumber());
        header.setAntalMinimumsOpsaetningVersioner((int) antalMinimumsOpsaetningVersionerNumberJField.getNumber());
        header.setAntalMaxDageFoerOpsaetningBackupSlettes((int) antalMaxDageFoerOpsaetningBackupSlettesNumberJField
                .getNumber());

        header.setAntalDageFoerSkrallespandsfilSkalOpdateres((int) antalDageFoerSkrallespandsfilSkalOpdateresNumberJField
                .getNumber());

        // The startup delay goes to Opsaetning, which gemHvisAendretITraad below is not called on.
        Opsaetning.hent().setSkrallespandsOpstartsDelay((int) skrallespandsOpstartsDelayNumberJField.getNumber());

        // Comes after every header setter, so this call runs only once all the new values are set.
        SkrallespandsElementListeHeader.gemHvisAendretITraad();
    }

}
