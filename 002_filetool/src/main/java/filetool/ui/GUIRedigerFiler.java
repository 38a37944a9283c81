/*
 * Lets the user edit one file, or apply the same edit to a whole collection of files, through one
 * RedigerFilComponent built in createCenterComponent. The constructor fixes the mode in type and
 * picks the file whose values seed the component. On OK, save first stores the component's
 * settings. In single mode it then updates the one file inside its own undo level. In multi mode
 * it starts a FileToolOperation whose body, eventUdfoerMultiRediger, updates every file in the
 * collection under one undo level while advancing a progress state.
 */
package filetool.ui;

import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Fil;
import filetool.en.undo.UndoTrae;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;

public class GUIRedigerFiler extends AbstractOKCancelSettingsJDialog
{

    //------------------------------------------------------------------------
    // Konstanter
    //------------------------------------------------------------------------

    public static final int REDIGER = 0;
    /**
     * Mode value kept in type and switched on in save; REDIGER edits only fil, MULTI_REDIGER edits
     * every entry of filer.
     */
    public static final int MULTI_REDIGER = 1;

    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private Fil fil;
    /**
     * Set only by the multi constructor; in single mode it stays null.
     */
    private Collection<Fil> filer;
    private int type;

    private RedigerFilComponent redigerFilComponent;

    private boolean isDisposed;

    private static final long serialVersionUID = 1208526150983136543L;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    public GUIRedigerFiler( Fil f )
    {
        super( "Rediger fil" );

        this.fil = f;
        this.type = REDIGER;

        createComponents();
    }

    public GUIRedigerFiler( Collection<Fil> cFiler )
    {
        super( "Multi rediger filer" );

        this.filer = cFiler;
        // The collection must hold at least one file, because its first element seeds the
        // component's starting values and iterator().next() throws NoSuchElementException on an
        // empty collection.
        this.fil = filer.iterator().next();
        this.type = MULTI_REDIGER;

        createComponents();
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        // The component is seeded from fil, which in multi mode is the first file of the
        // collection.
        redigerFilComponent = new RedigerFilComponent( fil, null );

        return redigerFilComponent;
    }

    protected boolean validateDialogData()
    {
        // Refuses OK when nothing is chosen for update, so an empty edit never reaches save.
        if( ! this.redigerFilComponent.opdateringValgt() )
        {
            GUIUtil.showErrorMessage( "Der er ikke valgte noget at opdatere" );
            return false;
        }

        return true;
    }

    protected void save()
    {
        // Stores the component's settings before any file is touched, in both modes.
        this.redigerFilComponent.gemOpsaetning();

        switch( this.type )
        {
            case REDIGER:
                // save runs on the event thread, outside the handling's undo level, so the edit
                // gets its own level, as the web page edit has.
                UndoTrae.haevUndoNiveau( "Rediger fil" );
                redigerFilComponent.opdaterFil( this.fil );
                UndoTrae.saekUndoNiveau();
                break;

            case MULTI_REDIGER:
                // Local final copy so the anonymous operation below can capture the collection.
                final Collection<Fil> filerFinal = filer;

                // Paired with opdaterOperationDispose at the end of eventUdfoerMultiRediger, which
                // closes what this call opens once every file has been updated.
                redigerFilComponent.opdaterOperationStart();
                new FileToolOperation( "Multi rediger filer" )
                  {
                      public void udfoerOperation()
                      {
                          eventUdfoerMultiRediger( filerFinal );
                      }
                  };
                break;

            default:
                // Reached only if type holds a value other than the two constants.
                throw new RuntimeException( "Internal error: Ukendt type: "+type );
        }
    }


    public void dispose()
    {
        super.dispose();

        // super.dispose runs on every call, but this guard releases the component only on the
        // first.
        if( !isDisposed )
        {
            isDisposed = true;
            this.redigerFilComponent.dispose();
        }
    }

    //------------------------------------------------------------------------
    // Events
    //------------------------------------------------------------------------

    private void eventUdfoerMultiRediger( Collection<Fil> filer )
    {
        // One undo level for all the files, as the multi edit of web pages has.
        UndoTrae.haevUndoNiveau( "Multi rediger filer" );

        // Progress runs from 0 up to the collection size, one step per file; with 3 files the
        // maximum is 3 and it is raised three times.
        ProgressState progress = ProgressThreadData.createProgressState();

        Iterator<Fil> iterator = filer.iterator();
        progress.setMaximum( filer.size() );
        while( iterator.hasNext() )
        {
            Fil f = iterator.next();
            this.redigerFilComponent.opdaterFil( f );
            progress.incCurrent();
        }

        this.redigerFilComponent.opdaterOperationDispose();

        ProgressThreadData.disposeProgressState( progress );

        UndoTrae.saekUndoNiveau();
    }
}
