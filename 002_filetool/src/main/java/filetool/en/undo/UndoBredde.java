package filetool.en.undo;

import filetool.en.Fil;

/**
 * Bredde rediger operation.
 * 
 */
public class UndoBredde extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter bredde rediger operation.
	 */
	public UndoBredde(Fil fil, int fra, int til) {
		super(fil);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible, so a repeated undo has no effect.
		if (!erUndoMulig())
			return;

		getFil().setBredde(fra, false);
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

		getFil().setBredde(til, false);
		setState(0);
	}

	/**
	 * Giver bredde rediger operation beskrivelse.
	 */
	@Override
	public String toString() {
		return super.toString() + "Ændre bredde fra " + Fil.dimensionToString(fra) + " til "
				+ Fil.dimensionToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
