package filetool.en.undo;

import filetool.en.FileToolElement;

import java.util.ArrayList;

/**
 * Angrer inkluderede billeder operation.
 * 
 */
public class UndoInkluderedeBilleder extends UndoOperation {

	private ArrayList<String> fra; // gendannelses værdi
	private ArrayList<String> til; // fremstillings værdi

	/**
	 * Opretter ændre inkluderede billeder operation.
	 */
	public UndoInkluderedeBilleder(FileToolElement filTool, ArrayList<String> fra, ArrayList<String> til) {
		// Keeps the given list references; no copy is made here.
		super(filTool);
		this.fra = fra;
		this.til = til;
	}

	/**
	 * Gendanner hent sidste operation (Inkluderede billeder).
	 * 
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible; neither the file nor the state changes.
		if (!erUndoMulig())
			return;

		getFil().setInkluderedeBilleder(fra, false);
		// State 1 marks undone; redo reapplies til and sets 0.
		setState(1);
	}

	/**
	 * Fremstiller fortryd hent sidste operation nye værdi (Inkluderede
	 * billeder).
	 * 
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFil().setInkluderedeBilleder(til, false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		// Lists print in ArrayList form, e.g. "[a.gif, b.png]"; a null list prints as null.
		return super.toString() + "Ændre inkluderede billeder fra " + fra + " til " + til + " for \""
				+ getFileToolElement() + "\"";
	}
}
