package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.KategoriList;

/**
 * Angrer kategori operation.
 * 
 */
public class UndoKategori extends UndoOperation {

	private KategoriList fra; // gendannelses værdi
	private KategoriList til; // fremstillings værdi
	/**
	 * Only selects the wording in toString: sorted versus changed categories.
	 */
	private boolean sorteret;

	/**
	 * Opretter ændre kategori operation.
	 */
	public UndoKategori(FileToolElement filTool, KategoriList fra, KategoriList til, boolean sorteret) {
		super(filTool);
		this.fra = fra;
		this.til = til;
		this.sorteret = sorteret;
	}

	/**
	 * Gendanner hent sidste operation (Kategori).
	 * 
	 * @see UndoOperation#undo()
	 */
	@Override
	public void undo() {
		// Returns quietly when undo is not possible.
		if (!erUndoMulig())
			return;

		// Sets the result of clone on fra rather than fra itself; redo does the same with til.
		getFileToolElement().setKategorier(fra.clone("UndoKategori"), false);
		// State 1 marks undone; redo reapplies til and sets 0.
		setState(1);
	}

	/**
	 * Fremstiller fortryd hent sidste operation nye værdi (Kategori).
	 * 
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		getFileToolElement().setKategorier(til.clone("UndoKategori"), false);
		setState(0);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		String ret = super.toString();

		if (sorteret)
			ret += "Kategorier sorteret";
		else
			ret += "Ændre kategorier";

		return ret + " fra " + fra + " til " + til + " for \"" + getFileToolElement() + "\"";
	}

	/**
	 * @see filetool.en.undo.UndoOperation#dispose()
	 */
	@Override
	public void dispose() {
		// Disposes both stored lists after the base cleanup.
		super.dispose();
		fra.dispose();
		til.dispose();
	}
}
