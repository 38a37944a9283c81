package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer antal eksterne hent niveauer operation.
 */
public class UndoAntalExterneHentNiveauer extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter angre antal eksterne hent niveauer operation.
	 */
	public UndoAntalExterneHentNiveauer(FileToolElement filTool, int fra, int til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Skips silently unless undo is possible; no exception is thrown for the wrong state.
		if (!erUndoMulig())
			return;

		getWebPage().setAntalExterneHentNiveauer(fra, false);
		// State 1 records the undone side; redo writes til and returns to 0.
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getWebPage().setAntalExterneHentNiveauer(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Both level counts are printed as raw integers.
		return super.toString() + "Ændre antal externe hent niveauer fra " + fra + " til " + til + " for \""
				+ getFileToolElement() + "\"";
	}
}
