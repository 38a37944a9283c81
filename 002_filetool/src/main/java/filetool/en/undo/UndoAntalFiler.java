package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.Mappe;

/**
 * Antal filer rediger operation.
 */
public class UndoAntalFiler extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter antal filer rediger operation.
	 */
	public UndoAntalFiler(FileToolElement filTool, int fra, int til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns without change or exception when undo is not possible.
		if (!erUndoMulig())
			return;

		// Acts on the folder view of the element, restoring the earlier file count.
		getMappe().setAntalFiler(fra, false);
		// State 1 marks the operation undone; redo sets it back to 0.
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getMappe().setAntalFiler(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		return super.toString() + "Ændre antal filer fra " + Mappe.antalFilerToString(fra) + " til "
				+ Mappe.antalFilerToString(til) + " for \"" + getFileToolElement() + "\"";
	}
}
