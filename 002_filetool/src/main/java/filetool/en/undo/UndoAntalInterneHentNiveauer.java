package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer antal interne hent niveauer operation.
 * 
 */
public class UndoAntalInterneHentNiveauer extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter angre antal interne hent niveauer operation.
	 */
	public UndoAntalInterneHentNiveauer(FileToolElement filTool, int fra, int til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible, leaving the page and the state untouched.
		if (!erUndoMulig())
			return;

		getWebPage().setAntalInterneHentNiveauer(fra, false);
		// State 1 records the undone side; redo writes til and sets 0.
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getWebPage().setAntalInterneHentNiveauer(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Both level counts are printed as raw integers.
		return super.toString() + "Ændre antal interne hent niveauer fra " + fra + " til " + til + " for \""
				+ getFileToolElement() + "\"";
	}
}
