package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 * Angrer fra fil længde operation.
 * 
 */
public class UndoFraFilLaengde extends UndoOperation {

	/**
	 * Held as long, so lengths beyond the int range are kept exactly.
	 */
	private long fra; // gendannelses værdi
	private long til; // fremstillings værdi

	/**
	 * Opretter angre fra fil længde operation.
	 */
	public UndoFraFilLaengde(FileToolElement filTool, long fra, long til) {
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

		getWebPage().setFraFilLaengde(fra, false);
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

		getWebPage().setFraFilLaengde(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		return super.toString() + "Ændre fra fil længde fra " + WebPage.fraFilLaengdeToString(fra) + " til "
				+ WebPage.fraFilLaengdeToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
