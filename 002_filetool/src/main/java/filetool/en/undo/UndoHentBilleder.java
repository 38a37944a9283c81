package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer hent billeder operation.
 * 
 */
public class UndoHentBilleder extends UndoOperation {

	private boolean fra; // gendannelses værdi
	private boolean til; // fremstillings værdi

	/**
	 * Opretter angre hent billeder operation.
	 */
	public UndoHentBilleder(FileToolElement filTool, boolean fra, boolean til) {
		super(filTool);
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

		getWebPage().setHentBilleder(fra, false);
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

		getWebPage().setHentBilleder(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Flags print as true or false, e.g. "fra false til true".
		return super.toString() + "Ændre hent billeder fra " + fra + " til " + til + " for \"" + getFileToolElement()
				+ "\"";
	}
}
