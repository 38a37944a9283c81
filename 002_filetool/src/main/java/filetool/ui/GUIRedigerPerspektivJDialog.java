/*
 * Lets the user name a new perspective or rename an existing one in a dialog with a single text
 * field. The constructor stores the perspective, builds the components and shows the dialog.
 * save() either renames the given perspective itself or starts a new one from a clone of the
 * default perspective, storing the result in returnPerspektiv. getReturnPerspektiv() hands that
 * result back only when OK was pressed.
 */
package filetool.ui;

import arcommon.ui.component.MyJTextField;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Opsaetning;
import filetool.en.Perspektiv;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GUIRedigerPerspektivJDialog extends AbstractOKCancelSettingsJDialog {
	
	private Perspektiv perspektiv;
	private Perspektiv returnPerspektiv;
	
	private MyJTextField perspektivNavnMyJTextField;
	
	private static final long serialVersionUID = -166880858282735751L;
	
	public GUIRedigerPerspektivJDialog(Perspektiv perspektiv) {
		// A null perspective means a new one is being created, which also picks the dialog title.
		super(perspektiv != null ? "Rediger perspektiv" : "Opret");
		// Stored before building components because createCenterComponent reads it to prefill the
		// name field.
		this.perspektiv = perspektiv;
		createComponents();
		setVisible(true);
	}
	
	protected Component createCenterComponent() {
		JPanel centerJPanel = new JPanel();
		centerJPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// Navn
			JLabel kategoriNavnJLabel = new JLabel("Navn");
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.weighty = 1;
			centerJPanel.add(kategoriNavnJLabel, gridBagConstraints);
			perspektivNavnMyJTextField = new MyJTextField(15);
			// Fill and weightx are set only after the label is added, so only the text field
			// stretches across the row.
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.weightx = 1;
			centerJPanel.add(perspektivNavnMyJTextField, gridBagConstraints);
			if (perspektiv != null) {
				perspektivNavnMyJTextField.setText(perspektiv.getNavn());
			}
			// Typing Enter in the name field acts like the OK button.
			perspektivNavnMyJTextField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent keyEvent) {
					eventKategoriNavnKeyTyped(keyEvent);
				}
			});
		return centerJPanel;
	}
	
	private void eventKategoriNavnKeyTyped(KeyEvent keyEvent) {
		if (keyEvent.getKeyChar() == '\n') {
			pressOk();
		}
	}
	
	protected void save() {
		// Opretter
		if (perspektiv == null) {
			// A new perspective starts from a clone of the default perspective, which is created
			// first if it is missing.
			returnPerspektiv = (Perspektiv)Opsaetning.hent().getDefaultPerspektivCreateIfMissing().clone();
		// Retter
		} else {
			// Editing changes the caller's own object, so the new name is set on it directly.
			returnPerspektiv = perspektiv;
		}
		returnPerspektiv.setNavn(perspektivNavnMyJTextField.getText());
	}
	
	public Perspektiv getReturnPerspektiv() {
		// Cancel or close yields null, even though returnPerspektiv may still hold an object.
		if (!getOkPressed()) {
			return null;
		}
		return returnPerspektiv;		
	}
}
