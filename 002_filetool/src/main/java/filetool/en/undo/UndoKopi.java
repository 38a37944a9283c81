package filetool.en.undo;

import arcommon.FileUtil;

import filetool.en.FileToolElement;

/**
 * Kopi operation.
 * 
 */
public class UndoKopi extends UndoOperation {

	private String fra; // sti til fil, der er kopieret fra
	private String til; // sti til fil, der er kopieret til

	/**
	 * Opretter kopi operation.
	 * 
	 * @param filTool
	 *            FileToolElement instans.
	 * @param fra
	 *            Sti til fil, der er kopieret fra.
	 * @param til
	 *            Sti til fil, der er kopieret til.
	 */
	public UndoKopi(FileToolElement filTool, String fra, String til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * Angrer kopi operation.
	 * 
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() throws UndoException {
		// Returns quietly when undo is not possible.
		if (!erUndoMulig())
			return;

		// Undo deletes the copy at til; a failed delete throws and leaves the state unchanged, so
		// the operation stays undoable.
		if (!FileUtil.delete(til, false))
			throw new UndoException(this, typeToString() + " ikke slettet");

		setState(1);
	}

	/**
	 * Fremstiller angre kopi operation.
	 * 
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() throws UndoException {
		if (!erRedoMulig())
			return;

		// Redo copies fra to til again; a failed copy throws before the state changes.
		if (!FileUtil.copy(fra, til, false, true, false))
			throw new UndoException(this, typeToString() + " ikke kopieret");

		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Prints both paths quoted, with the type text first.
		return super.toString() + typeToString() + " kopieret fra \"" + fra + "\" til \"" + til + "\" for \""
				+ getFileToolElement() + "\"";
	}
}
