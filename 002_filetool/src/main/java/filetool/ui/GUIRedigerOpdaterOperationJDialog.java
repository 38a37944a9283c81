/*
 * Dialog that creates or edits one of three add operations: adding files, adding folders, or
 * adding both. Each public constructor that takes an operation fixes type to match that
 * operation's class, and the int constructor starts an empty create dialog. All of them route to
 * the private constructor, which keeps at most one operation non-null. createCenterComponent
 * builds the path, category, subfolder and, except for folders, location fields, prefilled from
 * whichever operation is set. save writes the fields back into that operation or builds a new one
 * chosen by type, and getOpdaterOperation returns the result.
 */
package filetool.ui;

import arcommon.ui.component.MyJComboBox;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.FileToolElement;
import filetool.en.opdater.AbstractOpdaterOperation;
import filetool.en.opdater.TilfoejFilOgMappeOperation;
import filetool.en.opdater.TilfoejFilOperation;
import filetool.en.opdater.TilfoejMappeOperation;
import filetool.util.ui.PathFilterJComponent;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GUIRedigerOpdaterOperationJDialog extends AbstractOKCancelSettingsJDialog
{
    public static final int FILER       = 0;
    public static final int MAPPER      = 1;
    /**
     * Values of type; they pick the class built in create mode and, for MAPPER, leave out the
     * location row.
     */
    public static final int FIL_OG_MAPPER = 2;

    //------------------------------------------------------------------------
    // Variable
    //------------------------------------------------------------------------

    private TilfoejFilOperation tilfoejFilOperation;
    private TilfoejMappeOperation tilfoejMappeOperation;
    private TilfoejFilOgMappeOperation tilfoejFilOgMappeOperation;
    private PathFilterJComponent tilfoejStiPathFilterJComponent;
    private KategoriListPanel tilfoejKategorierKategoriListPanel;
    private JCheckBox tilfoejUnderMapperJCheckBox;
    private MyJComboBox stedMyJComboBox;
    /**
     * In edit mode it matches the class of the operation given; in create mode it is the caller's
     * value and chooses the class save builds.
     */
    private int type;

    //------------------------------------------------------------------------
    // Konstruktorer
    //------------------------------------------------------------------------

    private static final long serialVersionUID = 4507485424818781636L;

    public GUIRedigerOpdaterOperationJDialog( int type )
    {
        // Create mode: all three operations start null and save builds one according to type.
        this( null, null, null, type );
    }

    public GUIRedigerOpdaterOperationJDialog( TilfoejFilOperation operation )
    {
        this( operation, null, null, FILER );
    }

    public GUIRedigerOpdaterOperationJDialog( TilfoejMappeOperation operation )
    {
        this( null, operation, null, MAPPER );
    }

    public GUIRedigerOpdaterOperationJDialog( TilfoejFilOgMappeOperation operation )
    {
        this( null, null, operation, FIL_OG_MAPPER );
    }

    private GUIRedigerOpdaterOperationJDialog( TilfoejFilOperation operation,
                                       TilfoejMappeOperation mappeOperation,
                                       TilfoejFilOgMappeOperation filOgMappeOperation,
                                       int type )
    {
        // The title says Opret when no operation is given and Rediger otherwise.
        super( operation == null && mappeOperation == null && filOgMappeOperation == null ? "Opret tilføj operation" : "Rediger tilføj operation" );
        this.tilfoejFilOperation = operation;
        this.tilfoejMappeOperation = mappeOperation;
        this.tilfoejFilOgMappeOperation = filOgMappeOperation;
        this.type = type;

        // The fields must be set before createComponents, since createCenterComponent reads them
        // to prefill the form.
        createComponents();

        this.setVisible( true );
    }

    //------------------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------------------

    protected Component createCenterComponent()
    {
        // ------ Opret komponent ------
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // One constraints object is reused for every add, so each setting carries over to the next
        // component. That is why fill, gridwidth and weightx are set again before each label and
        // field, while the weighty of 1.0 set once applies to all of them.
        GridBagConstraints c = new GridBagConstraints();

        // ------ Opret felter ------
        JLabel tilfoejStiJLabel = new JLabel( "Tilføj sti" );
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.weighty = 1.0f;
        // Labels sit in column 0 and their fields in column 1.
        panel.add( tilfoejStiJLabel, c );

        tilfoejStiPathFilterJComponent = new PathFilterJComponent( true, new ArrayList() );
        // At most one of the three blocks below matches, since the constructors set only one
        // operation; with none set, the path field keeps its starting state.
        if( tilfoejFilOperation != null )
        {
            tilfoejStiPathFilterJComponent.setPath( tilfoejFilOperation.getSti() );
            tilfoejStiPathFilterJComponent.setExcludeFolders( tilfoejFilOperation.getEkskluderStier() );
        }
        if( tilfoejMappeOperation != null )
        {
            tilfoejStiPathFilterJComponent.setPath( tilfoejMappeOperation.getSti() );
            tilfoejStiPathFilterJComponent.setExcludeFolders( tilfoejMappeOperation.getEkskluderStier() );
        }
        if( tilfoejFilOgMappeOperation != null )
        {
            tilfoejStiPathFilterJComponent.setPath( tilfoejFilOgMappeOperation.getSti() );
            tilfoejStiPathFilterJComponent.setExcludeFolders( tilfoejFilOgMappeOperation.getEkskluderStier() );
        }

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.weightx = 1.0f;
        panel.add( tilfoejStiPathFilterJComponent, c );

        JLabel kategorierJLabel = new JLabel( "Kategorier " );
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0.0f;
        panel.add( kategorierJLabel, c );

        tilfoejKategorierKategoriListPanel = new KategoriListPanel();
        if( tilfoejFilOperation != null )
        {
            // The panel is given the result of clone, not the operation's own category list; save
            // writes back through getKategorierCloned, so the operation's categories change only
            // when save runs.
            tilfoejKategorierKategoriListPanel.setKategorier( tilfoejFilOperation.getKategorier().clone("GUIRedigerTilfoejOpdaterOperationJDialog 1"), true );
        }
        if( tilfoejMappeOperation != null )
        {
            tilfoejKategorierKategoriListPanel.setKategorier( tilfoejMappeOperation.getKategorier().clone("GUIRedigerTilfoejOpdaterOperationJDialog 2"), true );
        }
        if( tilfoejFilOgMappeOperation != null )
        {
            tilfoejKategorierKategoriListPanel.setKategorier( tilfoejFilOgMappeOperation.getKategorier().clone("GUIRedigerTilfoejOpdaterOperationJDialog 3"), true );
        }

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.weightx = 1.0f;
        panel.add( tilfoejKategorierKategoriListPanel, c );

        tilfoejUnderMapperJCheckBox = new JCheckBox( "Tilføj under mapper" );
        // Checked by default, so a new operation includes subfolders unless the user clears the
        // box.
        tilfoejUnderMapperJCheckBox.setSelected( true );

        if( tilfoejFilOperation != null )
        {
            tilfoejUnderMapperJCheckBox.setSelected( tilfoejFilOperation.getUnderMapper() );
        }
        if( tilfoejMappeOperation != null )
        {
            tilfoejUnderMapperJCheckBox.setSelected( tilfoejMappeOperation.getUnderMapper() );
        }
        if( tilfoejFilOgMappeOperation != null )
        {
            tilfoejUnderMapperJCheckBox.setSelected( tilfoejFilOgMappeOperation.getUnderMapper() );
        }

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        // Spans both columns, as the checkbox carries its own text and has no label.
        c.gridwidth = 2;
        c.weightx = 1.0f;
        panel.add( tilfoejUnderMapperJCheckBox, c );

        // Sted
        if( type != MAPPER )
        {
            JLabel stedJLabel = new JLabel("Sted");
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridwidth = 1;
            c.weightx = 0.0f;
            panel.add( stedJLabel, c );

            stedMyJComboBox = new MyJComboBox();

            // Items are added in ALLE_STEDER order, so combo index i stands for ALLE_STEDER[i];
            // save relies on this to map the selection back.
            for( int i=0; i<FileToolElement.ALLE_STEDER.length; i++)
            {
                stedMyJComboBox.addItem( FileToolElement.stedToString(FileToolElement.ALLE_STEDER[i]) );
            }

            // Only the file and file-and-folder operations supply a location here; for a new
            // operation sted stays a blank character.
            char sted = ' ';
            if( tilfoejFilOperation != null ) sted = tilfoejFilOperation.getSted();
            if( tilfoejFilOgMappeOperation != null ) sted = tilfoejFilOgMappeOperation.getSted();
            int index = FileToolElement.stedTilIndex( sted );
            // When stedTilIndex gives -1, the combo keeps whatever selection it started with.
            if( index != -1 )  stedMyJComboBox.setSelectedIndex( index );

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 1;
            c.weightx = 1.0f;
            panel.add( stedMyJComboBox, c );
        }

        // ------- Returner komponent ------
        return panel;
    }

    protected void save()
    {
        // Stays 0 for MAPPER, where no combo exists; the folder branches below never read it.
        int index = 0;
        if( type != MAPPER )
        {
            // Example: with the combo on its third item, index is 2 and the operation gets
            // ALLE_STEDER[2].
            index = stedMyJComboBox.getSelectedIndex();
        }

        // Edit mode: the given operation is updated in place, so the caller's own object carries
        // the changes; the chain stops at the first non-null operation.
        if( tilfoejFilOperation != null )
        {
            tilfoejFilOperation.setSti( tilfoejStiPathFilterJComponent.getPath() );
            tilfoejFilOperation.setEkskluderStier( tilfoejStiPathFilterJComponent.getExcludeFolders() );
            tilfoejFilOperation.setKategorier( tilfoejKategorierKategoriListPanel.getKategorierCloned() );
            tilfoejFilOperation.setUnderMapper( tilfoejUnderMapperJCheckBox.isSelected() );
            tilfoejFilOperation.setSted( FileToolElement.ALLE_STEDER[index] );
        }
        else if( tilfoejMappeOperation != null )
        {
            tilfoejMappeOperation.setSti( tilfoejStiPathFilterJComponent.getPath() );
            tilfoejMappeOperation.setEkskluderStier( tilfoejStiPathFilterJComponent.getExcludeFolders() );
            tilfoejMappeOperation.setKategorier( tilfoejKategorierKategoriListPanel.getKategorierCloned() );
            tilfoejMappeOperation.setUnderMapper( tilfoejUnderMapperJCheckBox.isSelected() );
        }
        else if( tilfoejFilOgMappeOperation != null )
        {
            tilfoejFilOgMappeOperation.setSti( tilfoejStiPathFilterJComponent.getPath() );
            tilfoejFilOgMappeOperation.setEkskluderStier( tilfoejStiPathFilterJComponent.getExcludeFolders() );
            tilfoejFilOgMappeOperation.setKategorier( tilfoejKategorierKategoriListPanel.getKategorierCloned() );
            tilfoejFilOgMappeOperation.setUnderMapper( tilfoejUnderMapperJCheckBox.isSelected() );
            tilfoejFilOgMappeOperation.setSted( FileToolElement.ALLE_STEDER[index] );
        }
        else
        {
            // Create mode: type picks the class, and the new object is kept in the matching field
            // so getOpdaterOperation can return it.
            switch( type )
            {
                case FILER:
                    tilfoejFilOperation = new TilfoejFilOperation
                                                (
                                                   true,
                                                   tilfoejStiPathFilterJComponent.getPath(),
                                                   tilfoejStiPathFilterJComponent.getExcludeFolders(),
                                                   tilfoejKategorierKategoriListPanel.getKategorierCloned(),
                                                   tilfoejUnderMapperJCheckBox.isSelected(),
                                                   FileToolElement.ALLE_STEDER[index]
                                                );
                    break;

                case MAPPER:
                    // Built without a location argument, matching the missing location row.
                    tilfoejMappeOperation = new TilfoejMappeOperation
                                               (
                                                  true,
                                                  tilfoejStiPathFilterJComponent.getPath(),
                                                  tilfoejStiPathFilterJComponent.getExcludeFolders(),
                                                  tilfoejKategorierKategoriListPanel.getKategorierCloned(),
                                                  tilfoejUnderMapperJCheckBox.isSelected()
                                               );
                    break;

                case FIL_OG_MAPPER:
                    tilfoejFilOgMappeOperation = new TilfoejFilOgMappeOperation
                                               (
                                                  true,
                                                  tilfoejStiPathFilterJComponent.getPath(),
                                                  tilfoejStiPathFilterJComponent.getExcludeFolders(),
                                                  tilfoejKategorierKategoriListPanel.getKategorierCloned(),
                                                  tilfoejUnderMapperJCheckBox.isSelected(),
                                                  FileToolElement.ALLE_STEDER[index]
                                               );
                    break;

                default:
                    // Reached only when the int constructor got a value other than the three
                    // constants.
                    throw new RuntimeException("Internal error");
            }
        }
    }

    public void dispose()
    {
        super.dispose();
        // The category panel is released on each call, after the window's own disposal.
        tilfoejKategorierKategoriListPanel.dispose();
    }

    //------------------------------------------------------------------------
    // Metoder
    //------------------------------------------------------------------------

    public AbstractOpdaterOperation getOpdaterOperation()
    {
        // Checks in the same order as save. After a create-mode save it returns the newly built
        // operation; if save never ran in create mode, all three fields are null and null comes
        // back.
        if( tilfoejFilOperation != null ) return tilfoejFilOperation;
        if( tilfoejMappeOperation != null ) return tilfoejMappeOperation;
        return tilfoejFilOgMappeOperation;
    }
}
