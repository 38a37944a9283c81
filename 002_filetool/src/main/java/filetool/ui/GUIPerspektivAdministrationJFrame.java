/*
 * Window for managing the stored perspectives held in the shared Opsaetning settings: creating,
 * editing through GUIRedigerPerspektivJDialog, reordering, choosing the default and deleting.
 * Every button acts on the perspective selected in perspektivListJComponent and works directly on
 * Opsaetning's perspective list and default perspective. After each change, and on every selection
 * change, opdater enables only the buttons that fit the current selection. The move and delete
 * handlers rely on that enabling instead of checking bounds or the default themselves. Closing the
 * window also disposes the list component.
 */
package filetool.ui;

import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.en.PerspektivList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GUIPerspektivAdministrationJFrame extends AbstractSettingsJFrame {
	private PerspektivListJComponent perspektivListJComponent;
	private JButton redigerJButton;
	private JButton opJButton;
	private JButton nedJButton;
	private JButton saetSomDefaultJButton;
	private JButton sletJButton;
	/**
	 * Template for new perspectives; each one created here is a clone of it.
	 */
	private Perspektiv defaultOpretPerspektiv;

	private static final long serialVersionUID = 6101438752131756931L;

	public GUIPerspektivAdministrationJFrame(Perspektiv defaultOpretPerspektiv) {
		super("Perspektiv administration");
		this.defaultOpretPerspektiv = defaultOpretPerspektiv;

		getContentPane().setLayout(new BorderLayout());
		perspektivListJComponent = new PerspektivListJComponent();
		getContentPane().add(perspektivListJComponent, BorderLayout.CENTER);
		perspektivListJComponent.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				eventPerspektivListValueChanged();
			}
		});
		
		//
		// Buttons
		//
		JPanel southPanel = new JPanel();
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		JButton button;

		button = new JButton("Opret");
		southPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventOpretActionPerformed();
			}
		});

		redigerJButton = new JButton("Rediger");
		southPanel.add(redigerJButton);
		redigerJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventRedigerActionPerformed();
			}
		});

		opJButton = new JButton("^");	// Op
		southPanel.add(opJButton);
		opJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventOpActionPerformed();
			}
		});
		nedJButton = new JButton("v");	// Ned
		southPanel.add(nedJButton);
		nedJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventNedActionPerformed();
			}
		});

		saetSomDefaultJButton = new JButton("Sæt som default");
		southPanel.add(saetSomDefaultJButton);
		saetSomDefaultJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventSaetSomDefaultActionPerformed();
			}
		});
		
		sletJButton = new JButton("Slet");
		southPanel.add(sletJButton);
		sletJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventSletActionPerformed();
			}
		});

		button = new JButton("Luk");
		southPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventLukActionPerformed();
			}
		});

		opdater();
		this.setVisible(true);
	}

	private void eventPerspektivListValueChanged() {
		opdater();
	}
	
	private void eventOpretActionPerformed() {
		// With null the dialog edits no existing perspective; a null result stops the creation.
		GUIRedigerPerspektivJDialog guiRedigerPerspektivJDialog = new GUIRedigerPerspektivJDialog(null);
		Perspektiv returnPerspektiv = guiRedigerPerspektivJDialog.getReturnPerspektiv();
		if (returnPerspektiv == null) {
			return;
		}
		// The new perspective is a clone of defaultOpretPerspektiv. Only the name is taken from
		// the dialog. A window's own perspective is often temporary; a stored one is not.
		Perspektiv newPerspektiv = (Perspektiv) defaultOpretPerspektiv.clone();
		newPerspektiv.setTempPerspektiv(false);
		newPerspektiv.setNavn(returnPerspektiv.getNavn());
		// The perspective list is null until the first perspective is created. After a new list is
		// installed, createAndAddListener is called on the list component before anything is added
		// to that list.
		if (Opsaetning.hent().getPerspektiver() == null) {
			Opsaetning.hent().setPerspektiver(new PerspektivList());
			perspektivListJComponent.createAndAddListener();
		}
		Opsaetning.hent().getPerspektiver().add(newPerspektiv);
		// add places the new perspective last, so the last index selects it.
		perspektivListJComponent.setSelectedIndex(Opsaetning.hent().getPerspektiver().size() - 1);
		opdater();
	}
	
	private void eventRedigerActionPerformed() {
		Perspektiv redigerPerpektiv = perspektivListJComponent.getSelectedPerspektiv();
		// The dialog works on the selected perspective object itself.
		new GUIRedigerPerspektivJDialog(redigerPerpektiv);
	}
	
	private void eventOpActionPerformed() {
		Perspektiv redigerPerpektiv = perspektivListJComponent.getSelectedPerspektiv();
		// The position is looked up in the settings list, and ^ is enabled only above index 0, so
		// index - 1 is never negative. Example: the perspective at 2 is swapped with the one at 1,
		// and the selection moves to 1 so it follows the moved perspective.
		int perspektivIndex = Opsaetning.hent().getPerspektiver().indexOf(redigerPerpektiv);
		Opsaetning.hent().getPerspektiver().swap(perspektivIndex, perspektivIndex - 1);
		perspektivListJComponent.setSelectedIndex(perspektivIndex - 1);
		opdater();
	}
	
	private void eventNedActionPerformed() {
		Perspektiv redigerPerpektiv = perspektivListJComponent.getSelectedPerspektiv();
		int perspektivIndex = Opsaetning.hent().getPerspektiver().indexOf(redigerPerpektiv);
		// v is enabled only below the last index, so index + 1 stays within the list.
		Opsaetning.hent().getPerspektiver().swap(perspektivIndex, perspektivIndex + 1);
		perspektivListJComponent.setSelectedIndex(perspektivIndex + 1);
		opdater();
	}
	
	private void eventSaetSomDefaultActionPerformed() {
		Perspektiv redigerPerpektiv = perspektivListJComponent.getSelectedPerspektiv();
		Perspektiv defaultPerspektiv = Opsaetning.hent().getDefaultPerspektiv();
		// Both the old default, when there was one, and the new default are told about the change.
		Opsaetning.hent().setDefaultPerspektiv(redigerPerpektiv);
		if (defaultPerspektiv != null) {
			defaultPerspektiv.defaultAendret();	// Default perspektiv ændret
		}
		redigerPerpektiv.defaultAendret();	// Default perspektiv ændret
		opdater();
	}
	
	private void eventSletActionPerformed() {
		Perspektiv redigerPerpektiv = perspektivListJComponent.getSelectedPerspektiv();
		// The default never reaches this point, because opdater disables Slet for it. The
		// perspective is removed from the list and the selection is cleared before delete is
		// called on it.
		Opsaetning.hent().getPerspektiver().remove(redigerPerpektiv);
		perspektivListJComponent.setSelectedIndex(-1);
		redigerPerpektiv.delete();
		opdater();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The list component is disposed together with the window.
		perspektivListJComponent.dispose();
	}
	
	private void eventLukActionPerformed() {

		dispose();
	}

	/** Opdater vindue */
	private void opdater() {
		int selectedIndex = perspektivListJComponent.getSelectedIndex();
		// With nothing selected and no default this comparison is also true, but every use below
		// also requires a selection.
		boolean selectedPerspektivIsDefault = (perspektivListJComponent.getSelectedPerspektiv() == Opsaetning.hent().getDefaultPerspektiv());
		
		redigerJButton.setEnabled(selectedIndex != -1);
		opJButton.setEnabled(selectedIndex != -1 && selectedIndex > 0);
		nedJButton.setEnabled(selectedIndex != -1 && selectedIndex < perspektivListJComponent.getItemCount() - 1);
		saetSomDefaultJButton.setEnabled(selectedIndex != -1 && selectedPerspektivIsDefault == false);
		sletJButton.setEnabled(selectedIndex != -1 && selectedPerspektivIsDefault == false);
	}
}
