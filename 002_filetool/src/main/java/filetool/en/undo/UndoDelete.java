/*
 * Records the deletion of an element so it can be reversed: undo restores it from fra and adds it
 * to the model again, and redo deletes it again under til. Either step throws UndoException and
 * leaves the state as it was if the element call fails.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.Model;

/**
 * Angrer slet operation.
 * 
 */
public class UndoDelete extends UndoOperation {

	private String fra; // gendannelses værdi
	private String til; // fremstillings værdi

	/**
	 * Opretter angre slet operation.
	 */
	public UndoDelete(FileToolElement element, String fra, String til) {
		super(element);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() throws UndoException {
		if (!erUndoMulig())
			return;

		if (!getFileToolElement().undelete(fra))
			throw new UndoException(this, typeToString() + " ikke genskabt");

		// The model add runs only after undelete succeeded, so a failed restore never puts the
		// element back in the model.
		Model.getModel().addNoUndo(getFileToolElement());

		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() throws UndoException {
		if (!erRedoMulig())
			return;

		if (!getFileToolElement().delete(til, false))
			throw new UndoException(this, typeToString() + " ikke slettet");

		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		return super.toString() + typeToString() + " \"" + fra + "\" slettet for \"" + getFileToolElement() + "\"";
	}

	/**
	 * @see filetool.en.undo.UndoOperation#dispose()
	 */
	@Override
	public void dispose() {
		// The element is disposed only while erUndoMulig holds, the same check undo makes before
		// restoring it.
		if (!erUndoMulig())
			return;

		getFileToolElement().dispose();
	}
}
