/*
 * Modal dialog that edits an existing Filter through a FilterJComponent. On OK it runs the
 * component's field check and then stores the component's changes, and pressing Enter in the
 * component acts as pressing OK. The constructor shows the dialog itself, so it blocks until the
 * dialog closes.
 */
package filetool.ui;

import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Filter;

import java.awt.Component;

public class GUIRedigerFilterJDialog extends AbstractOKCancelSettingsJDialog
{
    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private Filter filter;

    private FilterJComponent filterJComponent;

    private boolean isDisposed;

    private static final long serialVersionUID = 1752600349889240370L;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    public GUIRedigerFilterJDialog( Filter filter )
    {
        super( "Rediger filter" );

        this.filter = filter;

        createComponents();
        setModal(true);
        this.setVisible(true);
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        filterJComponent = new FilterJComponent( this.filter, false )
        {
            private static final long serialVersionUID = -4767261699937663864L;

            // Enter in the component is routed to the dialog's OK handling, the same path as the
            // button.
            public void enterPressed()
            {
                GUIRedigerFilterJDialog.this.pressOk();
            }
        };

        return filterJComponent;
    }

    protected boolean validateDialogData()
    {
        // OK only proceeds when the component reports its fields valid.
        return filterJComponent.validateFields();
    }

    protected void save()
    {
        filterJComponent.gemAendringer();
    }


    public void dispose()
    {
        super.dispose();

        // Listener removal runs only on the first dispose, although super.dispose runs on every
        // call.
        if( !isDisposed )
        {
            isDisposed = true;
            filterJComponent.fjernActionListeners();
        }
    }
}
