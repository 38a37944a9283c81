/*
 * Base dialog that shows a category tree above a label holding the tree's current selection as
 * text. createCenterComponent builds the tree and the label and wires the tree's selection and key
 * events to refresh that label. Pressing Backspace in the tree drops the last selected category.
 * Both fields are set only in createCenterComponent, so opdaterLabel, fjernSidsteKategori and
 * dispose need it to have run first.
 */
package filetool.ui;

import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.KategoriList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Skal bruges som ancestor til JDialog'ere hvor man kan vaelge kategorier i et JTree
 */
public abstract class AbstractKategorierJDialog extends AbstractOKCancelSettingsJDialog
{
    protected KategoriTraeComponent kategoriTraeComponent;
    private JLabel kategorierJLabel;

    private static final long serialVersionUID=3843281955920965011L;

    public AbstractKategorierJDialog(String title)
    {
        super(title);
    }

    protected Component createCenterComponent(String title)
    {
        JPanel centerComponent=new JPanel();
        centerComponent.setLayout(new BorderLayout());

        this.kategoriTraeComponent=new KategoriTraeComponent(title);
        centerComponent.add(this.kategoriTraeComponent,BorderLayout.CENTER);

        // Each selection change the tree reports rewrites the label.
        this.kategoriTraeComponent.addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                opdaterLabel();
            }
        });
        this.kategoriTraeComponent.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Backspace is handled on key release and removes the last category of the current
                // selection.
                if (e.getKeyCode()==KeyEvent.VK_BACK_SPACE) fjernSidsteKategori();

                // The refresh is queued on the event thread, so it reads the selection only after
                // the current key event has finished being handled.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        opdaterLabel();
                    }
                });
            }
        });

        this.kategorierJLabel=new JLabel();
        centerComponent.add(this.kategorierJLabel,BorderLayout.SOUTH);

        return centerComponent;
    }

    protected void opdaterLabel()
    {
        KategoriList kategoriListe=this.kategoriTraeComponent.getSelectedKategorier();
        this.kategorierJLabel.setText(kategoriListe.toString());
        // The list is needed only for its text, so it is disposed right after the label is set.
        kategoriListe.dispose();
    }

    private void fjernSidsteKategori()
    {
        KategoriList selectedKategorierList=this.kategoriTraeComponent.getSelectedKategorier();
        // With nothing selected there is nothing to remove, so the list is disposed and the
        // selection stays as it is.
        if (selectedKategorierList.size()==0)
        {
            selectedKategorierList.dispose();
            return;
        }

        // Removes the last element and sets the shortened list back as the selection. For example,
        // three selected categories become the first two.
        selectedKategorierList.remove(selectedKategorierList.get(selectedKategorierList.size()-1));
        this.kategoriTraeComponent.setSelectedKategorier(selectedKategorierList);
    }

    @Override
    public void dispose()
    {
        // Releases the tree component created in createCenterComponent before the dialog itself is
        // disposed.
        this.kategoriTraeComponent.dispose();
        super.dispose();
    }
}
