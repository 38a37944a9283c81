package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Ændre findes operation.
 * 
 */
public class UndoFindes extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter ændre findes operation.
	 */
	public UndoFindes(FileToolElement filTool, int fra, int til) {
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

		getFileToolElement().setFindes(fra, false);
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

		getFileToolElement().setFindes(til, false);
		setState(0);
	}

	/**
	 * Giver ændre findes beskrivelse.
	 */
	@Override
	public String toString() {
		// Both values go through findesToString, so the text matches the element's own wording.
		return super.toString() + "Ændre findes fra " + FileToolElement.findesToString(fra) + " til "
				+ FileToolElement.findesToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
