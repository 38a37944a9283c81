package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.Mappe;

/**
 * Antal under biblioteker rediger operation.
 */
public class UndoAntalUnderBiblioteker extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter antal under biblioteker rediger operation.
	 */
	public UndoAntalUnderBiblioteker(FileToolElement filTool, int fra, int til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {

		// Returns without change or exception unless undo is possible.
		if (!erUndoMulig())
			return;

		// Restores the earlier subfolder count on the folder view of the element.
		getMappe().setAntalUnderbiblioteker(fra, false);
		// State 1 marks undone; redo reapplies til and sets 0.
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {

		if (!erRedoMulig())
			return;

		getMappe().setAntalUnderbiblioteker(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		return super.toString() + "Ændre antal under biblioteker fra " + Mappe.antalFilerToString(fra) + " til "
				+ Mappe.antalFilerToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
