/*
 * Shows and edits the categories of one file element through the category tree set up by
 * AbstractKategorierJDialog. The constructor stores the element and builds the components, then
 * marks the element's current categories in the tree and shows the dialog. save writes the tree's
 * selection back to the element.
 */
package filetool.ui;

import filetool.en.KategoriList;
import filetool.fl.FileToolElement;

import java.awt.Component;
import java.awt.Dimension;

public class GUIVisKategorierPaaFilJDialog extends AbstractKategorierJDialog {

	private FileToolElement fileToolElement;
	private static final long serialVersionUID = 1275191983340192823L;

	public GUIVisKategorierPaaFilJDialog(FileToolElement fte) {
		super("Kategorier på " + fte.toDisplayString());

		fileToolElement = fte;

		createComponents();

		// This runs after createComponents because it sets the selection on kategoriTraeComponent
		// and updates the label, which that step builds.
		opdater();

		setPreferredSize(new Dimension(500, 500));

		setVisible(true);
	}

	protected Component createCenterComponent() {
		Component comp = createCenterComponent("GuiVisKategorier...");

		kategoriTraeComponent.setOpdaterSelvOmOperationerErIgang();

		return comp;
	}

	private void opdater() {
		KategoriList list = fileToolElement.getKategorierCloned();

		kategoriTraeComponent.setSelectedKategorier(list);

		opdaterLabel();
	}

	protected void save() {
		KategoriList list = kategoriTraeComponent.getSelectedKategorier();
		fileToolElement.setKategorier(list);
	}
}
