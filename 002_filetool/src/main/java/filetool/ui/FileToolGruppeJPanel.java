/*
 * Builds the grouping side panel: a top block of controls with a grouping rule combo, a group
 * filter combo, filter edit buttons and a refresh button, above a FileToolGruppeJComponent that
 * shows the groups. The current perspective of the main window stores the chosen rule index,
 * filter index, rule ID list and selected group ID, and the combos and buttons read and write
 * those values rather than keeping their own. The group filters live in the shared list from
 * Opsaetning.hent(), and one action listener on that list and on each filter rebuilds the filter
 * combo when they change. Most public methods beyond setup pass straight through to the group
 * component, and dispose must be called to detach the listeners from the shared filter list.
 */
package filetool.ui;

import arcommon.Util;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.en.gruppefilter.AbstractGruppeFilter;
import filetool.en.gruppefilter.GruppeFilter;
import filetool.en.gruppefilter.GruppeFilterList;
import filetool.fl.FileToolElementGruppe;
import filetool.fl.FileToolElementRootGruppe;
import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;

/**
 *  Panel der indeholder grupper.
 *
 *
 */
public class FileToolGruppeJPanel extends JPanel
{
    /**
     * Liste over grupperingsregler.
     */
    private List<AbstractGrupperingsRegel> grupperingsRegler;

    /**
     * Root gruppen den viser.
     */
    private FileToolElementRootGruppe fileToolElementRootGruppe;

    /**
     * Hovedvinduet.
     */
    private GUIMainJFrame gUIMainFrame;

    /**
     * Combo box til grupperingsregler.
     */
    private MyJComboBox grupperingsRegelJComboBox;

    /**
     * Hovedkomponenten til at vise grupperinger.
     */
    private FileToolGruppeJComponent fileToolGruppeComponent;
	/**
	 * Lists the names of the shared group filters in list order, so a combo index is also an index
	 * into Opsaetning.hent().getGruppeFiltre().
	 */
	private MyJComboBox gruppeFilterJComboBox;
	private JButton redigerGruppeFilterJButton;
	private JButton opGruppeFilterJButton;
	private JButton nedGruppeFilterJButton;
	private JButton sletGruppeFilterjbutton;
	/**
	 * One listener instance is registered on the filter list and on every filter, so dispose can
	 * remove exactly the same object from each of them.
	 */
	private ActionListener gruppeFilterActionListener;
/**
 * Panel der indeholder knapperne.
 */
	private javax.swing.JPanel gruppePanelPanel;
    private static final long serialVersionUID = 2534135876814622024L;

    /**
     *  Constructor.
     *
     *  @param fileToolElementRootGruppe Root gruppen.
     *  @param gUIMainFrame Hovedvinduet.
     *  @param gUIMainKeyListener Key listener.
     */
    public FileToolGruppeJPanel(FileToolElementRootGruppe fileToolElementRootGruppe, GUIMainJFrame gUIMainFrame, final GUIMainKeyListener gUIMainKeyListener)
    {
        this.fileToolElementRootGruppe = fileToolElementRootGruppe;
        this.gUIMainFrame = gUIMainFrame;
        // NORTH holds the control block and CENTER holds the group component, which takes the
        // remaining space.
        this.setLayout(new BorderLayout());
        gruppePanelPanel = new JPanel();
        this.add(gruppePanelPanel, BorderLayout.NORTH);
        // Four rows: rule combo, filter combo, filter button row, refresh row.
        gruppePanelPanel.setLayout(new GridLayout(4,1));
        // The whole control block is hidden or shown per perspective and can later be toggled
        // through setGruppePanelPanelVisible.
        gruppePanelPanel.setVisible(this.gUIMainFrame.getAktueltPerspektiv().getVisFileToolGrupperPanel());

        this.grupperingsRegelJComboBox = new MyJComboBox();
        gruppePanelPanel.add(this.grupperingsRegelJComboBox);
        this.grupperingsRegelJComboBox.setFocusable(false);
        this.grupperingsRegelJComboBox.addKeyListener(gUIMainKeyListener);
        this.grupperingsRegelJComboBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent evt)
            {
                // Only stores the new index in the perspective and does not regroup; regrouping
                // happens through opdater, e.g. from Refresh.
                eventGrupperingsRegelItemStateChanged();
            }
        });

        /* Opdaterer gruppefilter combo boxen når gruppefiltrene ændres.
         */
        this.gruppeFilterActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				opdaterGruppeFilterJComboBox();
			}
        };
		
		// Changes to the shared filter list itself, such as add, remove or swap, reach this panel
		// through the listener.
		Opsaetning.hent().getGruppeFiltre().addActionListener(this.gruppeFilterActionListener);
		
        this.gruppeFilterJComboBox = new MyJComboBox();
        gruppePanelPanel.add(this.gruppeFilterJComboBox);
        this.gruppeFilterJComboBox.setFocusable(false);
        this.gruppeFilterJComboBox.addKeyListener(gUIMainKeyListener);
        this.gruppeFilterJComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(final ItemEvent evt)
            {
                eventGruppeFilterItemStateChanged();
            }
        });
        
        JPanel gruppeFilterKnapperPanel = new JPanel();
        gruppePanelPanel.add(gruppeFilterKnapperPanel);
        JButton opretGruppeFilterJButton = new JButton("Opret");
        gruppeFilterKnapperPanel.add(opretGruppeFilterJButton);
        
        // The Opret button's default top and bottom insets are reused for every filter button,
        // with left and right set to zero so the row of five buttons stays narrow.
        Insets insets = opretGruppeFilterJButton.getInsets();
        opretGruppeFilterJButton.setMargin(new Insets(insets.top, 0, insets.bottom,0));
        
        opretGruppeFilterJButton.addKeyListener(gUIMainKeyListener);
        opretGruppeFilterJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                eventOpretGruppeFilterActionPerformed(evt);
            }
        });

        redigerGruppeFilterJButton = new JButton("Rediger");
        gruppeFilterKnapperPanel.add(redigerGruppeFilterJButton);
        redigerGruppeFilterJButton.setMargin(new Insets(insets.top, 0, insets.bottom,0));
        redigerGruppeFilterJButton.addKeyListener(gUIMainKeyListener);
        redigerGruppeFilterJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                eventRedigerGruppeFilterActionPerformed(evt);
            }
        });
        
        opGruppeFilterJButton = new JButton("^");
        gruppeFilterKnapperPanel.add(opGruppeFilterJButton);
        opGruppeFilterJButton.setMargin(new Insets(insets.top, 0, insets.bottom,0));
        opGruppeFilterJButton.addKeyListener(gUIMainKeyListener);
        opGruppeFilterJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                eventOpGruppeFilterActionPerformed(evt);
            }
        });

        nedGruppeFilterJButton = new JButton("v");
        gruppeFilterKnapperPanel.add(nedGruppeFilterJButton);
        nedGruppeFilterJButton.setMargin(new Insets(insets.top, 0, insets.bottom,0));
        
        nedGruppeFilterJButton.addKeyListener(gUIMainKeyListener);
        nedGruppeFilterJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                eventNedGruppeFilterActionPerformed(evt);
            }
        });
        
        sletGruppeFilterjbutton = new JButton("Slet");
        gruppeFilterKnapperPanel.add(sletGruppeFilterjbutton);
        sletGruppeFilterjbutton.setMargin(new Insets(insets.top, 0, insets.bottom,0));
        sletGruppeFilterjbutton.addKeyListener(gUIMainKeyListener);
        sletGruppeFilterjbutton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                eventSletGruppeFilterActionPerformed(evt);
            }
        });
        
        javax.swing.JPanel pnl = new JPanel();
        gruppePanelPanel.add(pnl);

        final JButton refreshJButton = new javax.swing.JButton("Refresh");
        pnl.add(refreshJButton);
        refreshJButton.addKeyListener(gUIMainKeyListener);
        refreshJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                eventRefreshActionPerformed(evt);
            }
        });  

        // Created before the rule and filter lists are filled, because opdaterValgteGruppeFilter
        // below hands the selected filter to this component.
        this.fileToolGruppeComponent = new FileToolGruppeJComponent(this.gUIMainFrame, this.fileToolElementRootGruppe, gUIMainKeyListener);
        this.add(this.fileToolGruppeComponent, BorderLayout.CENTER);


        // The list must exist and be empty before opdaterGrupperingsRegler runs; being empty makes
        // that first call keep the perspective's rule index instead of mapping it through an old
        // rule ID.
        this.grupperingsRegler = new ArrayList<AbstractGrupperingsRegel>();
        opdaterGrupperingsRegler();
        // Filling the combo before opdaterValgteGruppeFilter matters because that method selects
        // an index in it.
        opdaterGruppeFilterJComboBox();
        opdaterValgteGruppeFilter();
    }
    
    
	/**
	 * Writes the combo's selected index into the perspective; it does not itself pass the filter
	 * to the group component.
	 */
	private void eventGruppeFilterItemStateChanged() {
		this.gUIMainFrame.getAktueltPerspektiv().setGruppeFilterIndex(this.gruppeFilterJComboBox.getSelectedIndex());
	}



	/**
	 * Rebuilds the filter combo from the shared list and sets which buttons are enabled for the
	 * filter at the perspective's index. Plugin-defined filters can't be edited, moved or deleted,
	 * and a user filter can't swap with a plugin one. Example with [A, B, P] where only P is
	 * plugin-defined and index 1: Rediger on, Ned off because P is plugin-defined, Op on, Slet on
	 * because there are three filters.
	 */
	private void opdaterGruppeFilterJComboBox() {

		int gruppeFilterIndex = this.gUIMainFrame.getAktueltPerspektiv().getGruppeFilterIndex();
		
        final GruppeFilterList filterListe = Opsaetning.hent().getGruppeFiltre();
        this.gruppeFilterJComboBox.removeAll();
        
        AbstractGruppeFilter gruppeFilter;
        for (int i = 0; i < filterListe.size(); i++)
        {
            gruppeFilter = filterListe.get(i);
            // Each filter gets the listener too, so renaming or editing a filter also refreshes
            // the combo text.
            gruppeFilter.addActionListener(this.gruppeFilterActionListener);
        	this.gruppeFilterJComboBox.addItem(gruppeFilter.getNavn());
        }
        
		gruppeFilter = null;
        // An index of -1 or one past the end leaves gruppeFilter null, which disables every button
        // except Opret.
        if (gruppeFilterIndex != -1 && gruppeFilterIndex < Opsaetning.hent().getGruppeFiltre().size())
        {
        	gruppeFilter = Opsaetning.hent().getGruppeFiltre().get(gruppeFilterIndex);
        	this.gruppeFilterJComboBox.setSelectedIndex(gruppeFilterIndex);
        }

        final boolean redigerbar = gruppeFilter != null && gruppeFilter.pluginDefineret() == false;
        this.redigerGruppeFilterJButton.setEnabled(redigerbar);

        boolean nedErAktiv = false;
        if (redigerbar && (gruppeFilterIndex + 1) < Opsaetning.hent().getGruppeFiltre().size())
        {
        	nedErAktiv = Opsaetning.hent().getGruppeFiltre().get(gruppeFilterIndex + 1).pluginDefineret() == false;
        }
        this.nedGruppeFilterJButton.setEnabled(nedErAktiv);

        boolean opErAktiv = false;
        if (redigerbar && gruppeFilterIndex > 0)
        {
        	opErAktiv = Opsaetning.hent().getGruppeFiltre().get(gruppeFilterIndex - 1).pluginDefineret() == false;
        }
        this.opGruppeFilterJButton.setEnabled(opErAktiv);
        
        // Delete needs more than one filter, so the list never becomes empty;
        // opdaterValgteGruppeFilter relies on index 0 existing.
        this.sletGruppeFilterjbutton.setEnabled(redigerbar && Opsaetning.hent().getGruppeFiltre().size() > 1);
	}

	/**
	 * Brings the perspective's filter index into range, selects it in the combo, hands that filter
	 * to the group component and then refreshes the combo and buttons. An index that is too large
	 * or -1 is logged and replaced by 0, e.g. index 5 with three filters selects filter 0.
	 */
	public void opdaterValgteGruppeFilter()
	{
		int gruppeFilterIndex = this.gUIMainFrame.getAktueltPerspektiv().getGruppeFilterIndex();
		if (gruppeFilterIndex >= Opsaetning.hent().getGruppeFiltre().size())
		{
			Util.printMessageWithSourceLine("gruppeFilterIndex > Opsaetning.hent().getGruppeFiltre().size()");
			gruppeFilterIndex = 0;
		}
		
		if (gruppeFilterIndex == -1)
		{
			Util.printMessageWithSourceLine("gruppeFilterIndex == -1");
			gruppeFilterIndex = 0;
		}

        this.gruppeFilterJComboBox.setSelectedIndex(gruppeFilterIndex);
		
		AbstractGruppeFilter filter = Opsaetning.hent().getGruppeFiltre().get(gruppeFilterIndex);
		this.fileToolGruppeComponent.setGruppeFilter(filter);
		this.opdaterGruppeFilterJComboBox();
	}


	private void eventOpretGruppeFilterActionPerformed(ActionEvent evt) {
		// The dialog is shown from its constructor and its OK flag is read as soon as the
		// constructor returns, so it has to block until closed.
		GruppeFilter filter = new GruppeFilter();
		GUIRedigerGruppeFilterJDialog dlg = new GUIRedigerGruppeFilterJDialog(filter);
		if (dlg.getOkPressed())
		{
		
			final GruppeFilterList gruppeFilterList = Opsaetning.hent().getGruppeFiltre();
			// User filters go before the first plugin-defined filter, or at the end if there is
			// none. Example: [A, B, P1, P2] gives addIndex 2, so the new filter sits between B and
			// P1.
			int addIndex = gruppeFilterList.size();
			// Nye filtre indsættes før de plugin definerede filtre
			for (int i = 0; i < gruppeFilterList.size(); i++)
			{
				if (gruppeFilterList.get(i).pluginDefineret())
				{
					addIndex = i;
					break;
				}
			}

			Opsaetning.hent().getGruppeFiltre().add(addIndex, filter);
			final int addIndexFinal = addIndex;
			
			// The new filter is selected and its index stored later on the event queue, after the
			// current click handler and the list's own notifications have finished.
			SwingUtilities.invokeLater(new Runnable()
			{ 
				public void run()
				{
					FileToolGruppeJPanel.this.gruppeFilterJComboBox.setSelectedIndex(addIndexFinal);
					eventGruppeFilterItemStateChanged();
				}
			});
		}
	}


	/**
	 * The Rediger button is only enabled for filters that are not plugin-defined; any other filter
	 * type reaching this point is an internal error.
	 */
	private void eventRedigerGruppeFilterActionPerformed(ActionEvent evt)
	{
		int gruppeFilterIndex = this.gUIMainFrame.getAktueltPerspektiv().getGruppeFilterIndex();
		AbstractGruppeFilter filter = Opsaetning.hent().getGruppeFiltre().get(gruppeFilterIndex);
		if (filter instanceof GruppeFilter)
		{
			GruppeFilter grupperingsRegel = (GruppeFilter)filter;
			// The dialog edits the filter object in place; the combo is refreshed through the
			// listener on that filter.
			new GUIRedigerGruppeFilterJDialog(grupperingsRegel);
		}
		else
		{
			throw new RuntimeException("Internal error");
		}
	}
    /**
     * Swaps the current filter with the one above it and moves the stored index along, so the same
     * filter stays selected. The Op button is only enabled when index - 1 exists and is not
     * plugin-defined.
     */
    protected void eventOpGruppeFilterActionPerformed(ActionEvent evt)
    {
    	int gruppeFilterIndex = this.gUIMainFrame.getAktueltPerspektiv().getGruppeFilterIndex();
    	Opsaetning.hent().getGruppeFiltre().swap(gruppeFilterIndex, gruppeFilterIndex - 1);
		this.gUIMainFrame.getAktueltPerspektiv().setGruppeFilterIndex(gruppeFilterIndex - 1);
    }

    /**
     * Same as moving up but towards index + 1; the Ned button is only enabled when that neighbour
     * exists and is not plugin-defined.
     */
    protected void eventNedGruppeFilterActionPerformed(ActionEvent evt)
    {
    	int gruppeFilterIndex = this.gUIMainFrame.getAktueltPerspektiv().getGruppeFilterIndex();
    	Opsaetning.hent().getGruppeFiltre().swap(gruppeFilterIndex, gruppeFilterIndex + 1);
		this.gUIMainFrame.getAktueltPerspektiv().setGruppeFilterIndex(gruppeFilterIndex + 1);
    }

    private void eventSletGruppeFilterActionPerformed(ActionEvent evt)
    {
    	// Only an explicit YES deletes; No or Cancel returns without changes.
    	final GUIUtil.YesNoDialogAnswer answer = GUIUtil.showYesNoCancelDialog("Er du sikker på at du vil slette gruppe filtret?");
    	if (answer != GUIUtil.YesNoDialogAnswer.YES)
    	{
    		return;
    	}

    	int gruppeFilterIndex = this.gUIMainFrame.getAktueltPerspektiv().getGruppeFilterIndex();

    	// The stored index is not changed here, so after deleting the last entry it can point past
    	// the end until opdaterValgteGruppeFilter clamps it.
    	Opsaetning.hent().getGruppeFiltre().remove(gruppeFilterIndex);
    }

    /**
     * Opdatere den valgte grupperingsregel i root gruppen.
     */
    public void opdaterValgteGrupperingsRegelIRoot()
    {
        // An index in range is selected in the combo; an out-of-range one is reset to 0 in the
        // perspective and logged, and the combo selection is left as it was.
        final int index = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsIndex();
        if (index < this.grupperingsRegler.size())
        {
            this.grupperingsRegelJComboBox.setSelectedIndex(index);
        }
        else
        {
            this.gUIMainFrame.getAktueltPerspektiv().setGrupperingsIndex(0);
            Util.printMessageWithSourceLine("grupperingsIndex > grupperingsRegler.size()");
        }

        opdater();
    }

    /**
     * Opdaterer grupperne efter den valgte grupperingsregel.
     */
    private void opdater()
    {
        // Guards against an index that opdaterGrupperingsRegler kept from an earlier list but that
        // no longer fits the rebuilt one.
        final int index = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsIndex();
        if (index >= this.grupperingsRegler.size())
        {
        	System.out.println("index < grupperingsRegler.size() " + index + " < " + this.grupperingsRegler.size());
            return;
        }

        final AbstractGrupperingsRegel grupperingsRegel = this.grupperingsRegler.get(index);

        // The regrouping work is wrapped in a FileToolOperation labelled "Opdater grupper", whose
        // udfoerOperation applies the captured rule.
        new FileToolOperation("Opdater grupper") 
        {
			public void udfoerOperation() 
			{
				eventUdfoerOperation(grupperingsRegel);
			}
        };
    }


	/**
	 * Regroups the root with the given rule, then looks up the group whose ID string the
	 * perspective stores and selects it again, because regrouping replaces the groups.
	 */
	private void eventUdfoerOperation(final AbstractGrupperingsRegel grupperingsRegel)
	{
		this.fileToolElementRootGruppe.setGrupperingsRegel(grupperingsRegel);
        final String gruppeIDString = this.gUIMainFrame.getAktueltPerspektiv().getGruppeIDString();
        final FileToolElementGruppe selectedFileToolElementGruppe = this.fileToolElementRootGruppe.findFileToolElementListeForIDString(gruppeIDString);
        this.fileToolGruppeComponent.setSelectedFileToolElementGruppe(selectedFileToolElementGruppe);
	}



    /**
     * Turns the perspective's stored rule IDs into rule objects via GrupperingsRegelKonfiguration,
     * fills the rule combo with their names and stores the resulting rule index. A missing ID list
     * is first replaced by the defaults.
     */
    public void opdaterGrupperingsRegler()
    {
        String[] grupperingsRegelIder = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsRegelIder();
        if (grupperingsRegelIder == null)
        {
            setDefaultGrupperingsRegler();
            grupperingsRegelIder = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsRegelIder();
        }

        // The ID of the currently selected rule is taken from the previous list so the selection
        // can follow that rule after unknown IDs are dropped; on the first call the list is empty
        // and indexRegelID stays null.
        int index = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsIndex();
        String indexRegelID = null;
        if (index >= 0 && index < this.grupperingsRegler.size())
        {
        	indexRegelID = this.grupperingsRegler.get(index).getGrupperingsRegelId();
        }

        // At most two passes: the first uses the stored IDs; if none of them resolves, the
        // defaults are installed and the second pass uses them, and an empty result there throws.
        for (int j = 0; j < 2; j++)
        {
            this.grupperingsRegler.clear();
            final List<String> ugyldigeIDer = new ArrayList<String>();

            final Map<String, AbstractGrupperingsRegel> grupperingsReglerMap = GrupperingsRegelKonfiguration.getGrupperingsReglerMap();

            boolean fjernedeNogleRegler = false;
            for (int i = 0; i < grupperingsRegelIder.length; i++)
            {
                final AbstractGrupperingsRegel grupperingsRegel = grupperingsReglerMap.get(grupperingsRegelIder[i]);

                if (grupperingsRegel != null)
                {
                    this.grupperingsRegler.add(grupperingsRegel);
                    // Despite its name, ugyldigeIDer collects the IDs that were found, and that
                    // list is written back when any ID was missing.
                    ugyldigeIDer.add(grupperingsRegelIder[i]);

                    if (grupperingsRegel.getGrupperingsRegelId().equals(indexRegelID))
                    {
                        // Example: IDs [a, x, b] with x unknown and b selected at old index 2; the
                        // new list is [a, b] and index becomes 1. If the selected rule's ID is not
                        // found, the old index is kept and may be out of range.
                        index = this.grupperingsRegler.size() - 1;
                    }
                }
                else
                {
                    System.out.println("Grupperings regel id \"" + grupperingsRegelIder[i] + "\" mangler og vil derfor blive fjernet");
                    fjernedeNogleRegler = true;
                }
            }

            if (fjernedeNogleRegler)
            {
                // Writes back only the IDs that resolved, so missing rule IDs are dropped from the
                // perspective.
                this.gUIMainFrame.getAktueltPerspektiv().setGrupperingsRegelIder(ugyldigeIDer.toArray(new String[] {}), false);
            }

            if (this.grupperingsRegler.size() != 0)
            {
                break;
            }

            if (j != 0)
            {
                throw new RuntimeException("j != 0 " + j);
            }
            setDefaultGrupperingsRegler();
            grupperingsRegelIder = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsRegelIder();
            index = this.gUIMainFrame.getAktueltPerspektiv().getGrupperingsIndex();
        }

        this.grupperingsRegelJComboBox.removeAll();
        for (final AbstractGrupperingsRegel gruppering : this.grupperingsRegler)
        {
            this.grupperingsRegelJComboBox.addItem(gruppering.getNavn());
        }

        // Setting the index last, after the combo is refilled, overrides whatever index the
        // combo's item events may have stored while items were added.
        this.gUIMainFrame.getAktueltPerspektiv().setGrupperingsIndex(index);
    }

    /**
     * Makes every rule in GrupperingsRegelKonfiguration's list active in that order and selects
     * the first one.
     */
    private void setDefaultGrupperingsRegler()
    {
        final List<AbstractGrupperingsRegel> standardGrupperingsRegler = GrupperingsRegelKonfiguration.getGrupperingsRegler();
        final String[] standardGrupperingsRegelIder = new String[standardGrupperingsRegler.size()];
        int i = 0;
        for (final AbstractGrupperingsRegel grupperingsRegel : standardGrupperingsRegler)
        {
            standardGrupperingsRegelIder[i] = grupperingsRegel.getGrupperingsRegelId();
            i++;
        }

        this.gUIMainFrame.getAktueltPerspektiv().setGrupperingsRegelIder(standardGrupperingsRegelIder, false);
        this.gUIMainFrame.getAktueltPerspektiv().setGrupperingsIndex(0);
    }

    /**
     *  Event for at der blev ændret valg i grupperingsregler.
     */
    private void eventGrupperingsRegelItemStateChanged()
    {
        // Item events arrive for deselection as well as selection; each one just stores the
        // combo's current selected index.
        final int newIndex = this.grupperingsRegelJComboBox.getSelectedIndex();
        this.gUIMainFrame.getAktueltPerspektiv().setGrupperingsIndex(newIndex);
    }

    /**
     *  Refresh.
     *
     * @param evt Event.
     */
    private void eventRefreshActionPerformed(final ActionEvent evt)
    {
        // Regroups with the stored rule, which also applies a rule choice made in the combo since
        // the last update.
        opdater();
    }

    /**
     * Tilføjer et valg listener.
     *
     * @param listener Listener
     */
    public void addTreeSelectionListener(final TreeSelectionListener listener)
    {
        this.fileToolGruppeComponent.addTreeSelectionListener(listener);
    }

    /**
     * Fjerner et valg listener.
     *
     *  @param listener Listener
     */
    public void removeTreeSelectionListener(final TreeSelectionListener listener)
    {
        this.fileToolGruppeComponent.removeTreeSelectionListener(listener);
    }

    public FileToolGruppeJComponent getFileToolGruppeComponent()
    {
		return this.fileToolGruppeComponent;
	}

	/**
     *  Finder den valgte gruppe.
     *
     *  @return fileToolElementGruppe.
     */
    public FileToolElementGruppe getSelectedGruppe()
    {
        return this.fileToolGruppeComponent.getSelectedGruppe();
    }

	public void setSelectedFileToolElementGruppe(final FileToolElementGruppe selectedFileToolElementGruppe) {
		this.fileToolGruppeComponent.setSelectedFileToolElementGruppe( selectedFileToolElementGruppe );
	}


	public void selectGruppeTrae() {
		this.fileToolGruppeComponent.selectGruppeTrae();
	}


	public void expandAll() {
		this.fileToolGruppeComponent.expandAll();
	}
	/**
	 * Sætte visible til panel der indeholder knapper.
	 */
	public void setGruppePanelPanelVisible(boolean v) {
		this.gruppePanelPanel.setVisible(v);
	}



	public boolean harNaesteGruppe()
	{
		return this.fileToolGruppeComponent.harNaesteGruppe();
	}

	public FileToolElementGruppe findNaesteGruppe()
	{
		return this.fileToolGruppeComponent.findNaesteGruppe();
	}
	
	public FileToolElementGruppe vaelgNaesteGruppe()
	{
		return this.fileToolGruppeComponent.vaelgNaesteGruppe();
	}
	
	public void vaelgForegaaendeValgtGruppe()
	{
		this.fileToolGruppeComponent.vaelgForegaaendeValgtGruppe();
	}

	public void vaelgNaesteValgtGruppe()
	{
		this.fileToolGruppeComponent.vaelgNaesteValgtGruppe();
	}
	
	public boolean harForrigeGruppe()
	{
		return this.fileToolGruppeComponent.harForrigeGruppe();
	}
	
	public FileToolElementGruppe vaelgForrigeGruppe()
	{
		return this.fileToolGruppeComponent.vaelgForrigeGruppe();
	}

	public void vaelgFoersteElement()
	{
		// Passes true to selectFirstElement on the group component.
		this.fileToolGruppeComponent.selectFirstElement(true);
	}
	
	public boolean erGruppeVisible(FileToolElementGruppe gruppe, int columnIndex)
	{
		return this.fileToolGruppeComponent.erGruppeVisible(gruppe, columnIndex);
	}
	
	public long getAntalVist()
	{
		return this.fileToolGruppeComponent.getAntalVist();
	}
	
	public long getAntalLeafNodesVist()
	{
		return this.fileToolGruppeComponent.getAntalLeafNodesVist();
	}

	public long getAntalLeafNodesTotal()
	{
		return this.fileToolGruppeComponent.getAntalLeafNodesTotal();
	}
	
    /**
     * Tilføjer et listener.
     *
     * @param a Listener.
     */
    public void addActionListener(final ActionListener a)
    {
        this.fileToolGruppeComponent.addActionListener(a);
    }

    /**
     * Fjerner et listener.
     *
     *  @param a Listener.
     * @return true hvis listener fjernet
     */
    public boolean removeActionListener(final ActionListener a)
    {
        return this.fileToolGruppeComponent.removeActionListener(a);
    }
    
	/**
	 * Disposes the group component and removes the shared listener from every filter and from the
	 * filter list, so the shared settings no longer hold or notify this panel.
	 */
	public void dispose()
	{
		this.fileToolGruppeComponent.dispose();
		final GruppeFilterList gruppeFiltre = Opsaetning.hent().getGruppeFiltre();
		for (int i=0;i<gruppeFiltre.size();i++)
		{
			gruppeFiltre.get(i).removeActionListener(gruppeFilterActionListener);
		}
		Opsaetning.hent().getGruppeFiltre().removeActionListener(gruppeFilterActionListener);
	}    
}
