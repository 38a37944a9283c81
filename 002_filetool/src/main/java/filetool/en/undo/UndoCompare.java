package filetool.en.undo;

import filetool.en.Fil;

/**
 * Ændre compare operation.
 * 
 */
public class UndoCompare extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter ændre compare operation.
	 */
	public UndoCompare(Fil fil, int fra, int til) {
		super(fil);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * Gendanner hent sidste operation (compare).
	 * 
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible; neither the file nor the state changes.
		if (!erUndoMulig())
			return;

		getFil().setCompare(fra, false);
		// State 1 marks undone; redo reapplies til and sets 0.
		setState(1);
	}

	/**
	 * Fremstiller fortryd hent sidste operation nye værdi (compare).
	 * 
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFil().setCompare(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Both values go through the same text helper, so the description matches the file's own
		// wording.
		return super.toString() + "Ændre compare fra " + Fil.compareToString(fra) + " til " + Fil.compareToString(til)
				+ " for \"" + getFileToolElement() + "\"";
	}
}
