package filetool.en.undo;

import filetool.en.Fil;

/**
 * Angrer højde operation.
 * 
 */
public class UndoHoejde extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter angre højde operation.
	 */
	public UndoHoejde(Fil fil, int fra, int til) {
		super(fil);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible.
		if (!erUndoMulig())
			return;

		getFil().setHoejde(fra, false);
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

		getFil().setHoejde(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Height is formatted with the same helper as width.
		return super.toString() + "Ændre højde fra " + Fil.dimensionToString(fra) + " til "
				+ Fil.dimensionToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
