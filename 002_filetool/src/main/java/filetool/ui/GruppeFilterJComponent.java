/*
 * Swing panel that edits a GruppeFilter: a name, a group-name wildcard with active and negated
 * flags, three count ranges (antal vist, antal ikke vist, total antal) each with active and
 * negated flags and from/to bounds, and a max level with its own active flag. The panel registers
 * one ActionListener on the shown filter, so every action event from that filter runs opdater,
 * which copies the filter's values into the widgets. setFilter moves that listener from one filter
 * to another, and fjernActionListeners detaches it. Edits stay in the widgets until gemAendringer
 * packs them into a new GruppeFilter and hands them to a FileToolOperation, which applies them
 * with setFraFilter. Pressing Enter in a field routes to saveAndClose, which subclasses can
 * override.
 */
package filetool.ui;

import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;

import filetool.en.gruppefilter.GruppeFilter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**Komponent til opsätning af gruppe filter. */
public class GruppeFilterJComponent extends JPanel {
  /** Offset for compare indeks. */
  public final static int COMPARE_INDEX_OFFSET = 3;

  /** Offset for animation indeks. */
  public final static int ANIMATION_INDEX_OFFSET = 2;
  
  /**
   * textField til at vise og redigere filters navn.
   */
  private MyJTextField navnMyJTextField;

  /**
   * checkBox til at vise og redigere om gruppeNavnWildcard bruges.
   */
  private JCheckBox gruppeNavnWildcardAktivJCheckBox;

  /**
   * checkBox til at vise og redigere om gruppeNavnWildcard er negeret.
   */
  private JCheckBox gruppeNavnWildcardNegeretJCheckBox;

  /**
   * textField til at vise og redigere filters gruppeNavnWildcard.
   */
  private MyJTextField gruppeNavnWildcardMyJTextField;

  /**
   * checkBox til at vise og redigere om antalVist bruges.
   */
  private JCheckBox antalVistAktivJCheckBox;

  /**
   * checkBox til at vise og redigere om antalVist er negeret.
   */
  private JCheckBox antalVistNegeretJCheckBox;

  /**
   * numberField til at vise og redigere filters antalVistFra.
   */
  private NumberFieldJComponent antalVistFraNumberJField;

  /**
   * numberField til at vise og redigere filters antalVistTil.
   */
  private NumberFieldJComponent antalVistTilNumberJField;

  /**
   * checkBox til at vise og redigere om antalIkkeVist bruges.
   */
  private JCheckBox antalIkkeVistAktivJCheckBox;

  /**
   * checkBox til at vise og redigere om antalIkkeVist er negeret.
   */
  private JCheckBox antalIkkeVistNegeretJCheckBox;

  /**
   * numberField til at vise og redigere filters antalIkkeVistFra.
   */
  private NumberFieldJComponent antalIkkeVistFraNumberJField;

  /**
   * numberField til at vise og redigere filters antalIkkeVistTil.
   */
  private NumberFieldJComponent antalIkkeVistTilNumberJField;

  /**
   * checkBox til at vise og redigere om totalAntal bruges.
   */
  private JCheckBox totalAntalAktivJCheckBox;

  /**
   * checkBox til at vise og redigere om totalAntal er negeret.
   */
  private JCheckBox totalAntalNegeretJCheckBox;

  /**
   * numberField til at vise og redigere filters totalAntalFra.
   */
  private NumberFieldJComponent totalAntalFraNumberJField;

  /**
   * numberField til at vise og redigere filters totalAntalTil.
   */
  private NumberFieldJComponent totalAntalTilNumberJField;

  /**
   * checkBox til at vise og redigere om maxLevel bruges.
   */
  private JCheckBox maxLevelAktivJCheckBox;

  /**
   * numberField til at vise og redigere filters maxLevel.
   */
  private NumberFieldJComponent maxLevelNumberJField;

  /**
   * Filter der vises.
   */
  private GruppeFilter gruppeFilter;
  
  /**Action listener til gruppe filter. */
  private ActionListener actionListener;
  
	private static final long serialVersionUID = -3224924208325801625L;
  
  /**
   * Opretter komponenten.
   * @param   gruppeFilter    Gruppe filter der vises.
   * @param   saveButtonVisible   Bruges ikke.
   */
  public GruppeFilterJComponent(GruppeFilter gruppeFilter, boolean saveButtonVisible) {
    this.gruppeFilter = gruppeFilter;
    
    // Kept in a field rather than a local because the same instance must later be passed to
    // removeActionListener in setFilter and fjernActionListeners; a newly created listener would
    // not match the one that was registered.
    actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        eventFilterActionPerformed();
      }
    };
    
    // A null filter is allowed here: nothing is registered, and the opdater call at the end of the
    // constructor then disables every widget.
    if (this.gruppeFilter != null) {
      this.gruppeFilter.addActionListener(actionListener);
    }

    // One adapter is shared by the fields. Only keyTyped does anything: it forwards to
    // eventFeltKeyTyped so Enter can trigger saveAndClose. The empty keyPressed and keyReleased
    // overrides behave the same as KeyAdapter's defaults.
    KeyAdapter enterKeyAdapter = new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent evt) {
        eventFeltKeyTyped(evt);
      }
      @Override
      public void keyPressed(KeyEvent evt) {
      }
      @Override
      public void keyReleased(KeyEvent evt) {
      }
    };

    // The outer BorderLayout holds basisJPanel, which holds a scroll pane whose viewport shows
    // rullePanel, so the grid of fields scrolls when the panel is smaller than its preferred size.
    setLayout(new BorderLayout());
    JPanel basisJPanel = new JPanel();
    add(basisJPanel, BorderLayout.CENTER);
    basisJPanel.setLayout(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane();
    basisJPanel.add(scrollPane, BorderLayout.CENTER);

    JPanel rullePanel = new JPanel();
    scrollPane.setViewportView(rullePanel);
    rullePanel.setLayout(new GridBagLayout());

    // One constraints object is reused for every component. GridBagLayout copies the constraints
    // on add, so each later assignment affects only components added afterwards. Each row must
    // reset fill, gridwidth, gridx, gridy and weightx, or it inherits the previous component's
    // settings.
    GridBagConstraints cs = new GridBagConstraints();

    // y is the grid row. The grid has six columns, 0 to 5, and each row's first component (label
    // or check box) sits in column 0.
    int y = 0;
    JLabel allowedNameLabel = new JLabel("Navn");
    cs.anchor = GridBagConstraints.WEST;
    rullePanel.add(allowedNameLabel, cs);

    navnMyJTextField = new MyJTextField();
    cs.fill = GridBagConstraints.HORIZONTAL;
    // The name field spans columns 1 to 5 (gridx 1, gridwidth 5) and takes the extra horizontal
    // space through weightx 1.0.
    cs.gridwidth = 5;
    cs.gridx = 1;
    cs.weightx = 1.0;
    rullePanel.add(navnMyJTextField, cs);
    navnMyJTextField.addKeyListener(enterKeyAdapter);

    y++;
    gruppeNavnWildcardAktivJCheckBox = new JCheckBox("Gruppe navn wildcard");
    // Each new row goes back to no fill, width 1 and weight 0, so the check box in column 0 keeps
    // its preferred size.
    cs.fill = GridBagConstraints.NONE;
    cs.gridwidth = 1;
    cs.gridx = 0;
    cs.gridy = y;
    cs.weightx = 0;
    rullePanel.add(gruppeNavnWildcardAktivJCheckBox, cs);

    gruppeNavnWildcardNegeretJCheckBox = new JCheckBox("Negeret");
    cs.gridx = 1;
    rullePanel.add(gruppeNavnWildcardNegeretJCheckBox, cs);
    
    gruppeNavnWildcardMyJTextField = new MyJTextField();
    cs.fill = GridBagConstraints.HORIZONTAL;
    // The wildcard text takes columns 2 to 5 (gridx 2, gridwidth 4), after the active and negated
    // boxes in columns 0 and 1.
    cs.gridwidth = 4;
    cs.gridx = 2;
    cs.weightx = 1.0;
    rullePanel.add(gruppeNavnWildcardMyJTextField, cs);
    gruppeNavnWildcardMyJTextField.addKeyListener(enterKeyAdapter);

    y++;
    antalVistAktivJCheckBox = new JCheckBox("Antal vist");
    cs.fill = GridBagConstraints.NONE;
    cs.gridwidth = 1;
    cs.gridx = 0;
    cs.gridy = y;
    cs.weightx = 0;
    rullePanel.add(antalVistAktivJCheckBox, cs);
    antalVistAktivJCheckBox.addKeyListener(enterKeyAdapter);

    antalVistNegeretJCheckBox = new JCheckBox("Negeret");
    cs.gridx = 1;
    rullePanel.add(antalVistNegeretJCheckBox, cs);

    // Range rows lay out as check box, Negeret, "Fra" label, from-field, "Til" label, to-field in
    // columns 0 to 5. Only the two number fields get weightx 1.0, so extra width is split between
    // them.
    JLabel antalVistFraLabel = new JLabel("Fra");
    cs.gridx = 2;
    rullePanel.add(antalVistFraLabel, cs);

    antalVistFraNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 3;
    cs.weightx = 1.0;
    rullePanel.add(antalVistFraNumberJField, cs);
    antalVistFraNumberJField.addKeyListener(enterKeyAdapter);
    // Sets a lower bound of 0 on the count field; the same bound is set on every number field in
    // this panel.
    antalVistFraNumberJField.setMinimum(0L);

    JLabel antalVistTilLabel = new JLabel("Til");
    // fill and weightx go back to NONE and 0 so the "Til" label does not stretch; gridwidth is
    // still 1 from the start of the row.
    cs.fill = GridBagConstraints.NONE;
    cs.gridx = 4;
    cs.weightx = 0;
    rullePanel.add(antalVistTilLabel, cs);

    antalVistTilNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 5;
    cs.weightx = 1.0;
    rullePanel.add(antalVistTilNumberJField, cs);
    antalVistTilNumberJField.addKeyListener(enterKeyAdapter);
    antalVistTilNumberJField.setMinimum(0L);

    y++;
    antalIkkeVistAktivJCheckBox = new JCheckBox("Antal ikke vist");
    cs.fill = GridBagConstraints.NONE;
    cs.gridwidth = 1;
    cs.gridx = 0;
    cs.gridy = y;
    cs.weightx = 0;
    rullePanel.add(antalIkkeVistAktivJCheckBox, cs);
    antalIkkeVistAktivJCheckBox.addKeyListener(enterKeyAdapter);

    antalIkkeVistNegeretJCheckBox = new JCheckBox("Negeret");
    cs.gridx = 1;
    rullePanel.add(antalIkkeVistNegeretJCheckBox, cs);

    JLabel antalIkkeVistFraLabel = new JLabel("Fra");
    cs.gridx = 2;
    rullePanel.add(antalIkkeVistFraLabel, cs);

    antalIkkeVistFraNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 3;
    cs.weightx = 1.0;
    rullePanel.add(antalIkkeVistFraNumberJField, cs);
    antalIkkeVistFraNumberJField.addKeyListener(enterKeyAdapter);
    antalIkkeVistFraNumberJField.setMinimum(0L);

    JLabel antalIkkeVistTilLabel = new JLabel("Til");
    cs.fill = GridBagConstraints.NONE;
    cs.gridx = 4;
    cs.weightx = 0;
    rullePanel.add(antalIkkeVistTilLabel, cs);

    antalIkkeVistTilNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 5;
    cs.weightx = 1.0;
    rullePanel.add(antalIkkeVistTilNumberJField, cs);
    antalIkkeVistTilNumberJField.addKeyListener(enterKeyAdapter);
    antalIkkeVistTilNumberJField.setMinimum(0L);

    y++;
    totalAntalAktivJCheckBox = new JCheckBox("Total antal");
    cs.fill = GridBagConstraints.NONE;
    cs.gridwidth = 1;
    cs.gridx = 0;
    cs.gridy = y;
    cs.weightx = 0;
    rullePanel.add(totalAntalAktivJCheckBox, cs);
    totalAntalAktivJCheckBox.addKeyListener(enterKeyAdapter);

    totalAntalNegeretJCheckBox = new JCheckBox("Negeret");
    cs.gridx = 1;
    rullePanel.add(totalAntalNegeretJCheckBox, cs);

    JLabel totalAntalFraLabel = new JLabel("Fra");
    cs.gridx = 2;
    rullePanel.add(totalAntalFraLabel, cs);

    totalAntalFraNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 3;
    cs.weightx = 1.0;
    rullePanel.add(totalAntalFraNumberJField, cs);
    totalAntalFraNumberJField.addKeyListener(enterKeyAdapter);
    totalAntalFraNumberJField.setMinimum(0L);

    JLabel totalAntalTilLabel = new JLabel("Til");
    cs.fill = GridBagConstraints.NONE;
    cs.gridx = 4;
    cs.weightx = 0;
    rullePanel.add(totalAntalTilLabel, cs);

    totalAntalTilNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 5;
    cs.weightx = 1.0;
    rullePanel.add(totalAntalTilNumberJField, cs);
    totalAntalTilNumberJField.addKeyListener(enterKeyAdapter);
    totalAntalTilNumberJField.setMinimum(0L);

    y++;
    maxLevelAktivJCheckBox = new JCheckBox("Max level");
    cs.fill = GridBagConstraints.NONE;
    cs.gridwidth = 1;
    cs.gridx = 0;
    cs.gridy = y;
    cs.weightx = 0;
    rullePanel.add(maxLevelAktivJCheckBox, cs);
    maxLevelAktivJCheckBox.addKeyListener(enterKeyAdapter);

    // The max level row has no negated box, so its "Max" label takes column 1 instead.
    JLabel maxLabel = new JLabel("Max");
    cs.gridx = 1;
    cs.gridy = y;
    rullePanel.add(maxLabel, cs);

    maxLevelNumberJField = new NumberFieldJComponent();
    cs.fill = GridBagConstraints.HORIZONTAL;
    cs.gridx = 2;
    // The max level field spans columns 2 to 5 like the wildcard field, so gridwidth is set to 4
    // here.
    cs.gridwidth = 4;
    cs.weightx = 1.0;
    rullePanel.add(maxLevelNumberJField, cs);
    maxLevelNumberJField.addKeyListener(enterKeyAdapter);
    maxLevelNumberJField.setMinimum(0L);
    
    // Fills and enables the widgets from the filter passed in, or disables them all if it was
    // null.
    opdater();
  }

  /**Set filter som vises. */
  public void setFilter(GruppeFilter gruppeFilter) {
    // If it is the same filter (or both are null), return early; this avoids removing and
    // re-adding the listener on the same object and skips a needless refresh.
    if (this.gruppeFilter == gruppeFilter) return;
    if (this.gruppeFilter != null) {
      // Detach from the old filter first so its later events no longer refresh this panel.
      this.gruppeFilter.removeActionListener(actionListener);
    }
    this.gruppeFilter = gruppeFilter;
    if (this.gruppeFilter != null) {
      this.gruppeFilter.addActionListener(actionListener);
    }
    // Refresh so the widgets show the new filter, or become disabled when it is null.
    opdater();
  }

  /**Gets filteret der vises i komponenten. */
  public GruppeFilter getGruppeFilter() {
    return gruppeFilter; 
  }
  
  /**
   * Opdaterer komponentens felter.
   */
  private void opdater() {
    // Values are copied only when a filter is present. With null, the widgets keep whatever they
    // last showed and are only disabled below.
    if (gruppeFilter != null) {
      navnMyJTextField.setText(gruppeFilter.getNavn());
      
      gruppeNavnWildcardAktivJCheckBox.setSelected(gruppeFilter.getGruppeNavnWildcardAktiv());
      gruppeNavnWildcardNegeretJCheckBox.setSelected(gruppeFilter.getGruppeNavnWildcardNegeret());
      gruppeNavnWildcardMyJTextField.setText(gruppeFilter.getGruppeNavnWildcard());
      
      antalVistAktivJCheckBox.setSelected(gruppeFilter.getAntalVistAktiv());
      antalVistNegeretJCheckBox.setSelected(gruppeFilter.getAntalVistNegeret());
      antalVistFraNumberJField.setNumber(gruppeFilter.getAntalVistFra());
      antalVistTilNumberJField.setNumber(gruppeFilter.getAntalVistTil());
      
      antalIkkeVistAktivJCheckBox.setSelected(gruppeFilter.getAntalIkkeVistAktiv());
      antalIkkeVistNegeretJCheckBox.setSelected(gruppeFilter.getAntalIkkeVistNegeret());
      antalIkkeVistFraNumberJField.setNumber(gruppeFilter.getAntalIkkeVistFra());
      antalIkkeVistTilNumberJField.setNumber(gruppeFilter.getAntalIkkeVistTil());
      
      totalAntalAktivJCheckBox.setSelected(gruppeFilter.getTotalAntalAktiv());
      totalAntalNegeretJCheckBox.setSelected(gruppeFilter.getTotalAntalNegeret());
      totalAntalFraNumberJField.setNumber(gruppeFilter.getTotalAntalFra());
      totalAntalTilNumberJField.setNumber(gruppeFilter.getTotalAntalTil());
      
      maxLevelAktivJCheckBox.setSelected(gruppeFilter.getMaxLevelAktiv());
      maxLevelNumberJField.setNumber(gruppeFilter.getMaxLevel());
    }
    
    // Enabled state depends only on whether a filter is shown; an Aktiv box being unticked does
    // not disable the fields in its own row.
    navnMyJTextField.setEnabled(gruppeFilter != null);
    gruppeNavnWildcardAktivJCheckBox.setEnabled(gruppeFilter != null);
    gruppeNavnWildcardNegeretJCheckBox.setEnabled(gruppeFilter != null);
    gruppeNavnWildcardMyJTextField.setEnabled(gruppeFilter != null);
    antalVistAktivJCheckBox.setEnabled(gruppeFilter != null);
    antalVistNegeretJCheckBox.setEnabled(gruppeFilter != null);
    antalVistFraNumberJField.setEnabled(gruppeFilter != null);
    antalVistTilNumberJField.setEnabled(gruppeFilter != null);
    antalIkkeVistAktivJCheckBox.setEnabled(gruppeFilter != null);
    antalIkkeVistNegeretJCheckBox.setEnabled(gruppeFilter != null);
    antalIkkeVistFraNumberJField.setEnabled(gruppeFilter != null);
    antalIkkeVistTilNumberJField.setEnabled(gruppeFilter != null);
    totalAntalAktivJCheckBox.setEnabled(gruppeFilter != null);
    totalAntalNegeretJCheckBox.setEnabled(gruppeFilter != null);
    totalAntalFraNumberJField.setEnabled(gruppeFilter != null);
    totalAntalTilNumberJField.setEnabled(gruppeFilter != null);
    maxLevelAktivJCheckBox.setEnabled(gruppeFilter != null);
    maxLevelNumberJField.setEnabled(gruppeFilter != null);
  }
  
  /**Gemmer ændringerne for gruppe filteret. */
  public void gemAendringer() {
    // The edited values go into a new GruppeFilter through setAlle, not into the shown filter. The
    // argument order follows setAlle's parameters: name, then wildcard active, negated and text,
    // then each range's active, negated, from and to, and finally max level active and value.
    final GruppeFilter nytGruppeFilter = new GruppeFilter();
    nytGruppeFilter.setAlle(
        navnMyJTextField.getText(),
        gruppeNavnWildcardAktivJCheckBox.isSelected(), 
        gruppeNavnWildcardNegeretJCheckBox.isSelected(),
        gruppeNavnWildcardMyJTextField.getText(),
        antalVistAktivJCheckBox.isSelected(),
        antalVistNegeretJCheckBox.isSelected(),
        (int) antalVistFraNumberJField.getNumber(),
        (int) antalVistTilNumberJField.getNumber(),
        antalIkkeVistAktivJCheckBox.isSelected(),
        antalIkkeVistNegeretJCheckBox.isSelected(),
        (int) antalIkkeVistFraNumberJField.getNumber(),
        (int) antalIkkeVistTilNumberJField.getNumber(),
        totalAntalAktivJCheckBox.isSelected(),
        totalAntalNegeretJCheckBox.isSelected(),
        (int) totalAntalFraNumberJField.getNumber(),
        (int) totalAntalTilNumberJField.getNumber(),
        maxLevelAktivJCheckBox.isSelected(),
        (int) maxLevelNumberJField.getNumber());
    
		// Captured in a final local so the operation applies the edit to the filter shown at this
		// moment, even if setFilter swaps gruppeFilter before udfoerOperation is called.
		final GruppeFilter aktueltGruppeFilter = gruppeFilter;
		// The instance is not stored anywhere, so the update depends on FileToolOperation invoking
		// udfoerOperation itself.
		new FileToolOperation("Opdater gruppe filter") {
			@Override public void udfoerOperation() {
				eventGemAendringer(aktueltGruppeFilter, nytGruppeFilter);
			}
		};    
  }
  
	/**Action event for gemAendringer. */
	public void eventGemAendringer(GruppeFilter filter, GruppeFilter nytFilter) {
		// Updates the existing filter object from nytFilter instead of replacing the reference, so
		// this panel's listener registration on that object stays in place.
		filter.setFraFilter(nytFilter);
	}
  
  /**
   * Kaldes når der trykkes enter i et felt.
   */
  protected void saveAndClose() {
  }

	/**Event der kaldes når der trykkes enter i et felt. */
	private void eventFeltKeyTyped(KeyEvent evt) {
		// keyTyped delivers Enter as the character '\n', so only Enter reaches saveAndClose; all
		// other typed keys pass through to the field unchanged.
		if (evt.getKeyChar() == '\n') {
			// saveAndClose has an empty body in this class, so Enter has no effect unless a
			// subclass overrides it.
			saveAndClose();
		}
	}
	
	/**Event der kaldes når et filter ændres. */
	private void eventFilterActionPerformed() {
		// Any action event from the filter reloads every widget, which replaces any unsaved edits
		// in the panel with the filter's current values.
		opdater();
	}
	
  /**Fjerner action listener fra filteret. */
  public void fjernActionListeners() {
    // Call this before discarding the panel so the filter stops holding and notifying this
    // listener. A null filter has nothing registered, so there is nothing to remove.
    if (gruppeFilter != null) {
      gruppeFilter.removeActionListener(actionListener);
    }
  }
  
  
}
