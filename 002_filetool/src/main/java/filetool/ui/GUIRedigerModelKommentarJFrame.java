/*
 * Frame for editing the model's comment text, kept to one open instance through a static field.
 * createCenterComponent loads the current comment into a text area with undo support and registers
 * a listener on the model's entity elements. save writes the text back to the model. dispose
 * removes that listener and clears the static field, so the next call to
 * visRedigerModelKommentarJFrame opens a fresh frame.
 */
package filetool.ui;

import arcommon.ui.other.MyUndoManager;
import arcommon.ui.window.AbstractOKCancelSettingsJFrame;

import filetool.en.Model;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GUIRedigerModelKommentarJFrame extends AbstractOKCancelSettingsJFrame
{

    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private static GUIRedigerModelKommentarJFrame gUIRedigerModelKommentarJFrame;

    /**
     * Holds the frame opened through visRedigerModelKommentarJFrame while it is alive; dispose
     * sets it back to null.
     */
    private JTextArea modelKommentarJTextArea;

    /**
     * Kept in a field so dispose can remove the same listener object it registered.
     */
    private ActionListener actionListener;

    private static final long serialVersionUID = 6476153914073824949L;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    public static void visRedigerModelKommentarJFrame()
    {
        // Does nothing while a frame is already open, so repeated calls bring up only one editor.
        if( gUIRedigerModelKommentarJFrame != null) return;
        gUIRedigerModelKommentarJFrame = new GUIRedigerModelKommentarJFrame();
    }

    public GUIRedigerModelKommentarJFrame()
    {
        super( "Rediger model kommentar" );

        createComponents();
        addApplyButton();
        setVisible( true );
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        // ------ Opret komponent ------
        JScrollPane scrollPane = new JScrollPane();

        // ------ Opret felter ------
        modelKommentarJTextArea = new JTextArea();
        scrollPane.setViewportView( modelKommentarJTextArea );

        // ------ Start værdier ------
        modelKommentarJTextArea.setText( Model.getModel().getModelKommentar() );

        // ------ Opsæt undo ------
        MyUndoManager.addUndoToTextComponent( modelKommentarJTextArea );

        // ------ Add listeners ------
        actionListener = new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // An action with command Update all closes the frame without saving its text;
                    // any other command is ignored.
                    if( e.getActionCommand().equals( "Update all" ) )
                    {
                        dispose();
                        return;
                    }
                }
            };

        Model.getModel().getEntitetsElementer().addActionListener( actionListener );

        // ------- Returner komponent ------
        return scrollPane;
    }


    public void dispose()
    {
        super.dispose();
        // Without this removal, the model's listener list would keep a reference to this frame
        // after it closes.
        Model.getModel().getEntitetsElementer().removeActionListener( actionListener );

        // Clearing the static field is what lets visRedigerModelKommentarJFrame open a new frame
        // later.
        GUIRedigerModelKommentarJFrame.gUIRedigerModelKommentarJFrame = null;
    }

    protected void save()
    {
        Model.getModel().setModelKommentar( modelKommentarJTextArea.getText() );
    }

}
