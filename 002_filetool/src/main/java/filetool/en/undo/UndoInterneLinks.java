package filetool.en.undo;

import filetool.en.FileToolElement;

import java.util.ArrayList;

/**
 * Angrer interne links operation.
 * 
 */
public class UndoInterneLinks extends UndoOperation {

	private ArrayList<String> fra; // gendannelses værdi
	private ArrayList<String> til; // fremstillings værdi

	/**
	 * Opretter ændre interne links operation.
	 */
	public UndoInterneLinks(FileToolElement filTool, ArrayList<String> fra, ArrayList<String> til) {
		// Keeps the given list references; no copy is made here.
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * Gendanner hent sidste operation (Interne links).
	 * 
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible; neither the file nor the state changes.
		if (!erUndoMulig())
			return;

		getFil().setInterneLinks(fra, false);
		// State 1 marks undone; redo reapplies til and sets 0.
		setState(1);
	}

	/**
	 * Fremstiller fortryd hent sidste operation nye værdi (Interne links).
	 * 
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFil().setInterneLinks(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Lists print in ArrayList form, e.g. "[x.html, y.html]"; a null list prints as null.
		return super.toString() + "Ændre interne link fra " + fra + " til " + til + " for \"" + getFileToolElement()
				+ "\"";
	}
}
