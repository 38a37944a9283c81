/*
 * Modal dialog that either renames an existing KategoriGruppe or, when given null, creates a new
 * one. createCenterComponent shows a single name field, prefilled in edit mode. save creates the
 * group through KategoriTrae only at that point and then sets its name. The constructor blocks
 * until the dialog closes, after which the caller reads the result from getKategoriGruppe.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.KategoriGruppe;
import filetool.en.KategoriTrae;

import java.awt.Component;

public class GUIRedigerKategoriGruppeJDialog extends AbstractOKCancelSettingsJDialog
{

    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private KategoriGruppe kategoriGruppe;

    private MyJTextField navnMyJTextField;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    private static final long serialVersionUID = 401082690845245136L;

    public GUIRedigerKategoriGruppeJDialog( KategoriGruppe egenskabGruppe )
    {
        // Null selects create mode, which chooses the title here and the creation path in save.
        super( egenskabGruppe != null ? "Rediger kategori gruppe" : "Opret kategori gruppe" );
        this.kategoriGruppe = egenskabGruppe;

        createComponents();
        setModal( true );
        setVisible( true );
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        // ------ Opret komponent ------
        LabelFieldJComponent labelFieldJComponent = new LabelFieldJComponent();

        // ------ Opret felter ------
        navnMyJTextField = new MyJTextField();
        labelFieldJComponent.addLabelField( "Navn", navnMyJTextField );

        // ------ Start værdier ------
        if( kategoriGruppe != null )
        {
            navnMyJTextField.setText( kategoriGruppe.getNavn() );
        }


        // ------- Returner komponent ------
        return labelFieldJComponent;
    }

    protected void save()
    {
        if( kategoriGruppe == null )
        {
            // The group is created only here, with an empty name that the next line replaces, so a
            // dialog whose save never runs creates no group.
            this.kategoriGruppe = KategoriTrae.opretKategoriGruppe( "" );
        }
        kategoriGruppe.setNavn( navnMyJTextField.getText() );
    }

    public KategoriGruppe getKategoriGruppe()
    {
        // Returns null unless OK was pressed. Example: opened with null, the user types Arkiv and
        // presses OK, so a new group named Arkiv comes back; pressing cancel returns null even in
        // edit mode.
        if( !this.getOkPressed() ) return null;
        return kategoriGruppe;
    }
}
