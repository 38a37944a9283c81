package filetool.en.undo;

import filetool.en.Fil;

/**
 * Angrer fil animation operation.
 * 
 */
public class UndoAnimation extends UndoOperation {

	/**
	 * Value restored by undo; til is the value redo reapplies.
	 */
	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter angre animation operation.
	 */
	public UndoAnimation(Fil fil, int fra, int til) {
		super(fil);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible, so a repeated undo leaves the file and the
		// state untouched.
		if (!erUndoMulig())
			return;

		getFil().setAnimation(fra, false);
		// State 1 marks the operation undone; redo sets it back to 0.
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFil().setAnimation(til, false);
		setState(0);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + "Ændre animation fra " + Fil.animationToString(fra) + " til "
				+ Fil.animationToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
