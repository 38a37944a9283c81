/*
 * Dialog that edits a Kategori through a KategoriJComponent, or edits a fresh Kategori when given
 * null. save stores the component's values into that object, and getReturnKategori hands the
 * result back.
 */
package filetool.ui;

import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Kategori;

import java.awt.Component;

public class GUIRedigerKategoriJDialog extends AbstractOKCancelSettingsJDialog
{

    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private Kategori kategori;

    private KategoriJComponent kategoriJComponent;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    private static final long serialVersionUID = 3192676772074811737L;

    public GUIRedigerKategoriJDialog( Kategori egenskab )
    {
        super( egenskab != null ? "Rediger kategori" : "Opret kategori" );

        this.kategori = egenskab;
        // Unlike the category group dialog, the new object is made up front, because the component
        // is built around one; it exists even if the user cancels.
        if( this.kategori == null )
        {
            this.kategori = new Kategori();
        }
        createComponents();
        setVisible( true );
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        kategoriJComponent = new KategoriJComponent( this.kategori );
        return kategoriJComponent;
    }

    protected void save()
    {
        kategoriJComponent.gem();
    }

    public Kategori getReturnKategori()
    {
        // Null when OK was not pressed, in both create and edit mode; in edit mode the object
        // returned is the one passed in.
        if ( !this.getOkPressed() ) return null;
        return this.kategori;
    }

}
