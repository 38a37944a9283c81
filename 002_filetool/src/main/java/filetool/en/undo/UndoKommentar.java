/*
 * Records a comment change on an element: undo writes fra back and redo writes til, then each
 * updates the state.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;

/**
 * Angrer kommentar rediger operation.
 * 
 */
public class UndoKommentar extends UndoOperation {

	private String fra; // gendannelses værdi
	private String til; // fremstillings værdi

	/**
	 * Opretter kommentar rediger operation.
	 */
	public UndoKommentar(FileToolElement filTool, String fra, String til) {
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		if (!erUndoMulig())
			return;

		getFileToolElement().setKommentar(fra, false);
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFileToolElement().setKommentar(til, false);
		setState(0);
	}

	/**
	 * Shows an empty comment as the word blank and any other in quotes, so abc becomes "abc". The
	 * input must not be null, since length() is called on it.
	 */
	private String toPaenString(String str) {
		if (str.length() == 0)
			return "blank";

		return '"' + str + '"';
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		return super.toString() + "Ændre kommentar fra " + toPaenString(fra) + " til " + toPaenString(til) + " for \""
				+ getFileToolElement() + "\"";
	}
}
