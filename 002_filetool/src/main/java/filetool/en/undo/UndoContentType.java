package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer content type operation.
 * 
 */
public class UndoContentType extends UndoOperation {

	private String fra; // gendannelses værdi
	private String til; // fremstillings værdi

	/**
	 * Opretter angre content type operation.
	 */
	public UndoContentType(FileToolElement filTool, String fra, String til) {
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

		getWebPage().setContentType(fra, false);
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

		getWebPage().setContentType(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// A null fra is shown with the fallback text; a null til is printed as null.
		return super.toString() + "Ændre content type fra " + (fra == null ? "Ukendt" : fra) + " til " + til
				+ " for \"" + getFileToolElement() + "\"";
	}
}
