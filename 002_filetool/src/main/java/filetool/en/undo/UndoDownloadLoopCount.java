package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer download loop count operation.
 * 
 */
public class UndoDownloadLoopCount extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter angre download loop count operation.
	 */
	public UndoDownloadLoopCount(FileToolElement filTool, int fra, int til) {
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

		getWebPage().setDownloadLoopCount(fra, false);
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

		getWebPage().setDownloadLoopCount(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Both loop counts are printed as raw integers.
		return super.toString() + "Ændre download loop count fra " + fra + " til " + til + " for \""
				+ getFileToolElement() + "\"";
	}
}
