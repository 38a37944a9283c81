package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 * Angrer fra fil last modified operation.
 * 
 */
public class UndoFraFilLastModified extends UndoOperation {

	/**
	 * Held as long like the other fra fil values.
	 */
	private long fra; // gendannelses værdi
	private long til; // fremstillings værdi

	/**
	 * Opretter angre fra fil last modified operation.
	 */
	public UndoFraFilLastModified(FileToolElement filTool, long fra, long til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible; no exception is thrown.
		if (!erUndoMulig())
			return;

		getWebPage().setFraFilLastModified(fra, false);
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

		getWebPage().setFraFilLastModified(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Both values are formatted with fraFilLastModifiedToString.
		return super.toString() + "Ændre fra fil last modified fra " + WebPage.fraFilLastModifiedToString(fra)
				+ " til " + WebPage.fraFilLastModifiedToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
