/*
 * Lets the user choose which actions of the current perspective are shown as buttons. The
 * constructor reads the perspective's action setups into handlinger, and opdater fills a check
 * list with one row per setup. save copies each row's tick back onto its setup and hands the array
 * to the perspective. Until save runs, the ticks live only in the check list rows.
 */
package filetool.ui;

import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.HandlingsOpsaetning;
import filetool.ui.handling.AbstractHandling;
import filetool.util.ui.CheckListJComponent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class GUIRedigerHandlingsKnapperJDialog extends AbstractOKCancelSettingsJDialog
{

    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private GUIMainJFrame gUIMainJFrame;
    private CheckListJComponent handlingsCheckListJComponent;
    /**
     * Filled once in the constructor; save rewrites it in list row order and passes it back to the
     * perspective.
     */
    private HandlingsOpsaetning[] handlinger;

    private static final long serialVersionUID = -5412238302607086713L;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    public GUIRedigerHandlingsKnapperJDialog( GUIMainJFrame gUIMainJFrame )
    {
        super( "Rediger handlings knapper" );

        this.gUIMainJFrame = gUIMainJFrame;
        // Must run before createComponents, because createCenterComponent calls opdater, which
        // reads this array.
        handlinger = this.gUIMainJFrame.getAktueltPerspektiv().getHandlingsOpsaetningerCloned();

        createComponents();
        setVisible(true);
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout() );

        handlingsCheckListJComponent = new CheckListJComponent( true );
        panel.add( handlingsCheckListJComponent, BorderLayout.CENTER );
        handlingsCheckListJComponent.setHeader( "Vis knap", "Handling", 75 );

        opdater();

        return panel;
    }

    //------------------------------------------------------------------------
    // Metoder
    //------------------------------------------------------------------------

    private void opdater()
    {
        // Clears the list first, so calling again rebuilds the rows instead of adding duplicates.
        handlingsCheckListJComponent.removeAllElements();
        for( int i=0; i<handlinger.length; i++ )
        {
            CheckListJComponent.Element e = new CheckListJComponent.Element();
            // Row text is the name of the action that konverterTilHandling makes from the setup.
            e.content = AbstractHandling.konverterTilHandling( handlinger[i] ).getNavn();
            e.selected = handlinger[i].getVisSomKnap();
            // Each row carries its own setup object, which save reads back from the row instead of
            // looking it up by position.
            e.data = handlinger[i];
            handlingsCheckListJComponent.addElement( e );
        }
    }


    protected void save()
    {
        for( int i=0; i<handlingsCheckListJComponent.getItemCount(); i++ )
        {
            CheckListJComponent.Element e = handlingsCheckListJComponent.get(i);
            // Slot i takes the setup of row i, so the array ends in the list's row order; the loop
            // needs the list to have no more rows than the array has slots.
            handlinger[i] = (HandlingsOpsaetning)e.data;
            handlinger[i].setVisSomKnap( e.selected );
        }

        this.gUIMainJFrame.getAktueltPerspektiv().setHandlingsOpsaetninger( handlinger );
    }
}
