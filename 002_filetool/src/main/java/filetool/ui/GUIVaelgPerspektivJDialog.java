package filetool.ui;

import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Opsaetning;
import filetool.en.Perspektiv;

import java.awt.Component;

/**
 * Vinduet bruges til at vælge et perspektiv.
 */
public class GUIVaelgPerspektivJDialog extends AbstractOKCancelSettingsJDialog {
	private Perspektiv returnPerspektiv;
	private Perspektiv forvaelgPerspektiv;
	private PerspektivListJComponent perspektiverPerspektivListJComponent;

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Konstruktør der bruges til at skabe vinduet.
	 */
	public GUIVaelgPerspektivJDialog() {
		this(null);
	}

	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Konstruktør der bruges til at skabe vinduet.
	 * @param forvaelgPerspektiv Perspektivet som skal stå forvalgt.
	 */
	public GUIVaelgPerspektivJDialog(Perspektiv forvaelgPerspektiv) {
		super("Vælg perspektiv");
		this.forvaelgPerspektiv = forvaelgPerspektiv;
		// With no perspectives the components are never created and the dialog is never shown;
		// only the error message appears.
		if (Opsaetning.hent().getPerspektiver() == null || Opsaetning.hent().getPerspektiver().size() == 0) {
			// Det ingen mening at vise dette vindue.
			GUIUtil.showErrorMessage("Der er ingen perspektiver, som kan vælges");
		} else {
			createComponents();
			setVisible(true);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	@Override
	protected Component createCenterComponent() {
		perspektiverPerspektivListJComponent = new PerspektivListJComponent();
		// When no perspective is given or it is not in the list, indexOf gives -1 and nothing is
		// preselected.
		int indexOf = Opsaetning.hent().getPerspektiver().indexOf(forvaelgPerspektiv);
		if (indexOf != -1) {
			perspektiverPerspektivListJComponent.setSelectedIndex(indexOf);
		}
		return perspektiverPerspektivListJComponent;
	}

	@Override
	protected boolean validateDialogData() {
		// OK is refused while nothing is selected, so save never sees -1.
		if (perspektiverPerspektivListJComponent.getSelectedIndex() == -1) {
			GUIUtil.showErrorMessage("Vælg et perspektiv");
			return false;
		}
		return true; // Ok
	}

	@Override
	protected void save() {
		int selectedIndex = perspektiverPerspektivListJComponent.getSelectedIndex();
		// The list component's index is used directly as an index into the configured
		// perspectives, so both must keep the same order.
		returnPerspektiv = Opsaetning.hent().getPerspektiver().get(selectedIndex);
	}

	/**
	 * @return Returnerer det valgte perspektiv, eller null hvis der blev trykket cancel.
	 */
	public Perspektiv getReturnPerspektiv() {
		if (!getOkPressed()) {
			return null;
		}
		return returnPerspektiv;
	}

	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Kalder dispose() på den super klasse og frigiver alle resurser der er
	 * tilknyttet dette GUI vindue.
	 */
	@Override
	public void dispose() {
		super.dispose();

		// The list component is released after the dialog itself.
		perspektiverPerspektivListJComponent.dispose();
	}

	/**
	 * Det unikke versionsid for denne klasse: <code>{@value}</code>. Bruges ved
	 * serialisering.
	 */
	private static final long serialVersionUID = -7029755504021657895L;
}
