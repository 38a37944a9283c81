package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Last modified rediger operation.
 * 
 */
public class UndoLastModified extends UndoOperation {

	private long fra; // gendannelses værdi
	private long til; // fremstillings værdi

	/**
	 * Opretter last modified rediger operation.
	 */
	public UndoLastModified(FileToolElement filTool, long fra, long til) {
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

		getFileToolElement().setLastModified(fra, false);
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

		getFileToolElement().setLastModified(til, false);
		setState(0);
	}

	/**
	 * Giver last modified rediger operation beskrivelse.
	 */
	@Override
	public String toString() {
		// Both timestamps go through lastModifiedToString rather than printing the raw long.
		return super.toString() + "Ændre last modified fra " + FileToolElement.lastModifiedToString(fra) + " til "
				+ FileToolElement.lastModifiedToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
