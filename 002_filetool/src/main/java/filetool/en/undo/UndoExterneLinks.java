package filetool.en.undo;

import filetool.en.FileToolElement;

import java.util.ArrayList;

/**
 * Angrer eksterne links operation.
 * 
 */
public class UndoExterneLinks extends UndoOperation {

	private ArrayList<String> fra; // gendannelses værdi
	private ArrayList<String> til; // fremstillings værdi

	/**
	 * Opretter ændre extern links operation.
	 */
	public UndoExterneLinks(FileToolElement filTool, ArrayList<String> fra, ArrayList<String> til) {
		super(filTool);
		// Keeps the given list references; no copy is made here.
		this.fra = fra;
		this.til = til;
	}

	/**
	 * Gendanner hent sidste operation (Eksterne links).
	 * 
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible; no exception is thrown.
		if (!erUndoMulig())
			return;

		getFil().setExterneLinks(fra, false);
		// State 1 marks undone; redo reapplies til and sets 0.
		setState(1);
	}

	/**
	 * Fremstiller fortryd hent sidste operation nye værdi (Eksterne links).
	 * 
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFil().setExterneLinks(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Lists print in ArrayList form, e.g. "[a, b]"; a null list prints as null.
		return super.toString() + "Ændre extern link fra " + fra + " til " + til + " for \"" + getFileToolElement()
				+ "\"";
	}
}
