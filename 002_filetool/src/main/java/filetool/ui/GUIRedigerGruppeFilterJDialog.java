/*
 * Modal dialog that edits a GruppeFilter through a GruppeFilterJComponent and stores the
 * component's changes in save on OK. The component's saveAndClose hook is mapped to the dialog's
 * OK button. The constructor shows the dialog, so it blocks until the dialog closes.
 */
package filetool.ui;

import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.gruppefilter.GruppeFilter;

import java.awt.Component;
import java.awt.Dimension;

public class GUIRedigerGruppeFilterJDialog extends AbstractOKCancelSettingsJDialog
{
    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private GruppeFilter gruppefilter;

    private GruppeFilterJComponent gruppeFilterJComponent;

    private static final long serialVersionUID = 1752600349889240370L;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    public GUIRedigerGruppeFilterJDialog( GruppeFilter gruppefilter)
    {
        super( "Rediger filter" );

        this.gruppefilter = gruppefilter;

        createComponents();

        setPreferredSize(new Dimension(500,220));
        setModal(true);
        this.setVisible(true);
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        gruppeFilterJComponent = new GruppeFilterJComponent( gruppefilter, false )
        {

            // Lets the component close the dialog as if OK had been pressed.
            public void saveAndClose()
            {
                GUIRedigerGruppeFilterJDialog.this.pressOk();
            }

            private static final long serialVersionUID = 1918794640899787345L;
        };


        return gruppeFilterJComponent;
    }

    protected void save()
    {
        // No validateDialogData is defined here, so whatever check OK makes before this call comes
        // from the superclass.
        gruppeFilterJComponent.gemAendringer();
    }

}
