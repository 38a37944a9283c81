/*
 * Lists the perspectives from the shared setup (Opsaetning.hent()) and rebuilds itself whenever
 * the collection or one of its perspectives fires an action event. The displayed strings and the
 * field perspektiver are filled in the same order, so a selected index maps straight to a
 * Perspektiv; the default perspective gets " (Default)" appended.
 */
package filetool.ui;

import arcommon.ui.component.MyJList;

import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.en.PerspektivList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

public class PerspektivListJComponent extends MyJList {
	/**
	 * Null if the setup had no perspective collection when the component was created.
	 */
	private ActionListener actionListener;

	/**
	 * Keeps the same order as the list rows, and is used both for index lookup and for removing
	 * listeners.
	 */
	private PerspektivList perspektiver;

	private static final long serialVersionUID = -4068889646065457230L;

	public PerspektivListJComponent() {
		super();
		createAndAddListener();
		perspektiver = new PerspektivList();
		opdater();
	}

	public void createAndAddListener() {
		if (Opsaetning.hent().getPerspektiver() != null) {
			actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					eventPerspektivActionPerformed(e);
				}
			};
			Opsaetning.hent().getPerspektiver().addActionListener(actionListener);
		}
	}

	public void dispose() {
		if (Opsaetning.hent().getPerspektiver() != null && actionListener != null)
			Opsaetning.hent().getPerspektiver().removeActionListener(actionListener);
		fjernActionListeners();
	}

	private void eventPerspektivActionPerformed(ActionEvent ae) {
		opdater();
	}

	private void fjernActionListeners() {
		for (Iterator iterator = perspektiver.iterator(); iterator.hasNext();) {
			Perspektiv perspektiv = (Perspektiv) iterator.next();
			perspektiv.removeActionListener(actionListener);
		}
	}

	private void opdater() {
		// Listeners come off the previous perspectives first, so one that has been removed from
		// the setup no longer triggers updates.
		fjernActionListeners();
		this.removeAll();
		perspektiver.removeAll();
		if (Opsaetning.hent().getPerspektiver() != null)
			for (Iterator iterator = Opsaetning.hent().getPerspektiver().iterator(); iterator.hasNext();) {
				Perspektiv perspektiv = (Perspektiv) iterator.next();
				perspektiv.addActionListener(actionListener);
				perspektiver.add(perspektiv);
				String value = perspektiv.toString();
				if (perspektiv == Opsaetning.hent().getDefaultPerspektiv())
					value += " (Default)";
				this.add(value);
			}
	}

	public Perspektiv getSelectedPerspektiv() {
		int index = getSelectedIndex();
		// -1 means nothing is selected.
		if (index == -1)
			return null;
		return perspektiver.get(index);
	}

}
