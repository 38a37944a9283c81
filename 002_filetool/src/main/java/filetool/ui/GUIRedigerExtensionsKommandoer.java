/*
 * Dialog for editing a list of extension commands, working on copies of the given ones. The
 * constructor copies each command into a new ExtensionAabenKommando, and the buttons add, edit or
 * remove entries in that copy list. getExtensionAabenKommando returns the result as a new array.
 * opdater rebuilds the visible list from the copy list in the same order, so a list index is also
 * an index into extensionAabenKommandoer. save does nothing, so the commands passed in are never
 * changed and the caller decides what to do with the returned array.
 */
package filetool.ui;

import arcommon.ui.component.MyJList;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.ExtensionAabenKommando;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Redigere extensions kommandoer.
 */
public class GUIRedigerExtensionsKommandoer extends AbstractOKCancelSettingsJDialog {
	/** Liste med kommandoerne */
	private MyJList extensionMyJList;
	/**
	 * Working copies; list row i shows element i.
	 */
	private ArrayList<ExtensionAabenKommando> extensionAabenKommandoer = new ArrayList<ExtensionAabenKommando>();

	private JButton redigerButton;
	private JButton sletButton;

	private static final long serialVersionUID = 5170646916727404173L;

	/**
	 * Redigere extensions kommandoer.
	 * @param extensionAabenKommandoe Kommandoerne, der kopieres til redigering.
	 */
	public GUIRedigerExtensionsKommandoer(ExtensionAabenKommando[] extensionAabenKommandoe) {
		super("Rediger extensions kommandoer");

		for (int i = 0; i < extensionAabenKommandoe.length; i++) {
			// A new object for each entry, so editing here never changes the caller's commands.
			ExtensionAabenKommando extensionAabenKommando = new ExtensionAabenKommando(extensionAabenKommandoe[i].getExtension(), extensionAabenKommandoe[i].getWindowsCommand(), extensionAabenKommandoe[i].getLinuxCommand());
			extensionAabenKommandoer.add(extensionAabenKommando);
		}

		
		createComponents();

		opdater();
		this.setVisible(true);
	}

	/**
	 * Opret componenter.
	 * @return JPanel panel, hvor der i en BorderLayout er samlet alle komponenter.
	 */
	protected Component createCenterComponent() {
		JPanel mainJPanel = new JPanel();
		mainJPanel.setLayout(new BorderLayout());

		extensionMyJList = new MyJList();
		mainJPanel.add(extensionMyJList, BorderLayout.CENTER);
		extensionMyJList.setPreferredSize(new Dimension(400, 250));
		extensionMyJList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				eventExtensionMyJListValueChanged();
			}
		});

		JPanel buttonJPanel = new JPanel();
		mainJPanel.add(buttonJPanel, BorderLayout.SOUTH);
		buttonJPanel.setLayout(new GridLayout(1, 3));

		JButton button;

		button = new JButton("Opret");
		buttonJPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventOpretActionPerformed(e);
			}
		});

		redigerButton = new JButton("Rediger");
		buttonJPanel.add(redigerButton);
		// Edit and delete start disabled because nothing is selected yet; the selection listener
		// turns them on.
		redigerButton.setEnabled(false);
		redigerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventRedigerActionPerformed(e);
			}
		});
		
		sletButton = new JButton("Slet");
		buttonJPanel.add(sletButton);
		sletButton.setEnabled(false);
		sletButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventSletActionPerformed(e);
			}
		});

		return mainJPanel;
	}
	
	private void eventExtensionMyJListValueChanged() {
		int selectedIndex = extensionMyJList.getSelectedIndex();

		redigerButton.setEnabled(selectedIndex != -1);
		sletButton.setEnabled(selectedIndex != -1);
	}
	
	private void eventOpretActionPerformed(ActionEvent e) {
		ExtensionAabenKommando extensionAabenKommando = new ExtensionAabenKommando();
		GUIRedigerExtensionsKommando guiRedigerExtensionKommando = new GUIRedigerExtensionsKommando(extensionAabenKommando);
		// The edit dialog filled the new command in place; it is kept only if OK was pressed.
		if (guiRedigerExtensionKommando.getOkPressed()) {
			extensionAabenKommandoer.add(extensionAabenKommando);

			opdater();
		}
	}
	
	private void eventRedigerActionPerformed(ActionEvent e) {
		int selectedIndex = extensionMyJList.getSelectedIndex();
		if (selectedIndex == -1) {
			return;
		}

		ExtensionAabenKommando extensionAabenKommando = extensionAabenKommandoer.get(selectedIndex);
		// The copy is edited in place, and opdater then redraws the list so the row shows its
		// current text.
		new GUIRedigerExtensionsKommando(extensionAabenKommando);

		opdater();
	}
	
	private void eventSletActionPerformed(ActionEvent e) {
		int selectedIndex = extensionMyJList.getSelectedIndex();
		if (selectedIndex == -1) {
			return;
		}

		// The list index maps straight to the copy list, because opdater adds the entries in
		// order.
		extensionAabenKommandoer.remove(selectedIndex);

		opdater();
	}

	/** Opdater vindue */
	private void opdater() {
		// The list is cleared and refilled on each call, so it always matches
		// extensionAabenKommandoer.
		extensionMyJList.removeAll();
		
		for(int i = 0; i < extensionAabenKommandoer.size(); i++) {
			extensionMyJList.add(extensionAabenKommandoer.get(i).toString());
		}
	}

	/**
	 * Gemme data.
	 * @see arcommon.ui.window.AbstractOKCancelSettingsJDialog#save
	 */
	protected void save() {
	}

	/**
	 * @return the extensionAabenKommando
	 */
	public ExtensionAabenKommando[] getExtensionAabenKommando() {
		// Returns a new array on each call; it is empty when there are no entries.
		return extensionAabenKommandoer.toArray(new ExtensionAabenKommando[0]);
	}
}
