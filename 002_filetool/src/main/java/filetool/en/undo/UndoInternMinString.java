package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer intern min string operation.
 * 
 */
public class UndoInternMinString extends UndoOperation {

	private String fra; // gendannelses værdi
	private String til; // fremstillings værdi

	/**
	 * Opretter angre intern min string operation.
	 */
	public UndoInternMinString(FileToolElement filTool, String fra, String til) {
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

		getWebPage().setInternMinString(fra, false);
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

		getWebPage().setInternMinString(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// A null value is printed as null by string concatenation.
		return super.toString() + "Ændre intern min string fra " + fra + " til " + til + " for \""
				+ getFileToolElement() + "\"";
	}
}
