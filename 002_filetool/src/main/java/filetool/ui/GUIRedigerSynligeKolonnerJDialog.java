/*
 * Lets the user choose which table columns are visible and in what order, using a check list. The
 * constructor makes sure alleKolonner has one entry per name in FileToolElementListModel.NAMES. It
 * then moves the visible columns into the order given by synligeKolonner and adds one element per
 * column, with the column index as data and a check mark when visible. save() does nothing, so
 * callers read the results directly from the list through getSynligeKolonner and
 * getKolonnePladsering.
 */
package filetool.ui;

import arcommon.Util;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.util.ui.CheckListJComponent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class GUIRedigerSynligeKolonnerJDialog extends AbstractOKCancelSettingsJDialog {
	
	
	private CheckListJComponent synligeKolonnerCheckListJComponent;
	
	private static final long serialVersionUID = 5170646916727404173L;
	
	public GUIRedigerSynligeKolonnerJDialog(int[] synligeKolonner, int[] alleKolonner) {
		super("Rediger synlige kolonner");
		// Must run before the element loop below, which adds to the check list that
		// createCenterComponent creates.
		createComponents();
		
		// A null array counts as empty: no column is checked, and the padding step below lists
		// every column in index order.
		if (synligeKolonner == null) {
			synligeKolonner = new int[0];
		}
		if (alleKolonner == null) {
			alleKolonner = new int[0];
		}
		// Pad or cut to one entry per name. Valid, distinct entries keep their order and missing
		// columns follow in index order, so with 5 names {2,0,1} becomes {2,0,1,3,4}.
		if (alleKolonner.length != FileToolElementListModel.NAMES.length) {
			Util.printMessageWithSourceLine("alleKolonner.length != FileToolElementListModel.NAMES.length");
			int[] newAlleKolonnerInts = new int[FileToolElementListModel.NAMES.length];
			// Marks indices already placed so that repeats and out-of-range entries are skipped.
			boolean[] brugt = new boolean[FileToolElementListModel.NAMES.length];
			int antal = 0;
			for(int i = 0; i < alleKolonner.length; i++) {
				if (alleKolonner[i] < brugt.length && !brugt[alleKolonner[i]]) {
					brugt[alleKolonner[i]] = true;
					newAlleKolonnerInts[antal++] = alleKolonner[i];
				}
			}
			for(int i = 0; i < brugt.length; i++) {
				if (!brugt[i]) {
					newAlleKolonnerInts[antal++] = i;
				}
			}
			alleKolonner = newAlleKolonnerInts;
		}
		
		// Visible columns keep their slots but are refilled in synligeKolonner order: with
		// {0,1,2,3} and visible {2,0}, slot 0 gets 2 and slot 2 gets 0, giving {2,1,0,3}.
		int synligIndex = 0;
		// Brug synligeKolonner til at ændre rækkefølgen i alleKolonner
		for(int i = 0; i < alleKolonner.length; i++) {
			boolean tilfoejAlleKolonner = false;
			for(int j = 0; j < synligeKolonner.length; j++) {
				if (synligeKolonner[j] == alleKolonner[i]) {
					tilfoejAlleKolonner = true;
					break;
				}
			}
			if (tilfoejAlleKolonner) {
				alleKolonner[i] = synligeKolonner[synligIndex++];
			}
		}
		
		// Oprettelse af elementer hvor data = Integer for kolonnen
		for(int i = 0; i < alleKolonner.length; i++) {
			CheckListJComponent.Element element = new CheckListJComponent.Element();
			for(int j = 0; j < synligeKolonner.length; j++) {
				if (synligeKolonner[j] == alleKolonner[i]) {
					element.selected = true;
					break;
				}
			}
			// The column index is stored as a boxed Integer and cast back in the getters.
			element.data = alleKolonner[i];
			element.content = FileToolElementListModel.NAMES[alleKolonner[i]];
			synligeKolonnerCheckListJComponent.addElement(element);
		}
		
		// Shown only after the list is filled.
		setVisible(true);
	}
	
	protected Component createCenterComponent() {
		JPanel centerJPanel = new JPanel();
		centerJPanel.setLayout(new BorderLayout());
		
		synligeKolonnerCheckListJComponent = new CheckListJComponent(true);
		centerJPanel.add(synligeKolonnerCheckListJComponent, BorderLayout.CENTER);
		synligeKolonnerCheckListJComponent.setHeader("Vis", "Kolonner", 30);
		
		return centerJPanel;
	}
	
	protected void save() {
	}
	
	public int[] getSynligeKolonner() {
		// The first pass counts the checked elements so the result array can have the exact size.
		int count = 0;
		for(int i = 0; i < synligeKolonnerCheckListJComponent.getItemCount(); i++) {
			if (synligeKolonnerCheckListJComponent.get(i).selected) {
				count++;
			}
		}
		// Checked column indices are returned in list order, which is the display order.
		int[] returnInts = new int[count];
		count = 0;
		for(int i = 0; i < synligeKolonnerCheckListJComponent.getItemCount(); i++) {
			CheckListJComponent.Element element = synligeKolonnerCheckListJComponent.get(i);
			if (element.selected) {
				returnInts[count++] = (Integer)element.data;
			}
		}
		return returnInts;
	}
	
	/**
	 * Returns every column index in list order, checked or not, so unchecked columns also keep
	 * their place.
	 */
	public int[] getKolonnePladsering() {
		int[] pladsering = new int[synligeKolonnerCheckListJComponent.getItemCount()];
		for(int i = 0; i < synligeKolonnerCheckListJComponent.getItemCount(); i++) {
			CheckListJComponent.Element element = synligeKolonnerCheckListJComponent.get(i);
			pladsering[i] = (Integer)element.data;
		}
		return pladsering;
	}
	
}
