package filetool.en.undo;

/**
 * Angrer exception.
 * Bruges til at pege med en fejl.
 * 
 */
public class UndoException extends Exception {

	private static final long serialVersionUID = 4284826161696754713L;

	/**
	 * Opretter angre exception.
	 * @param operation Angrer operation.
	 * @param di Exception besked.
	 */
	public UndoException(UndoOperation operation, String di) {
		// Appends the file name in parentheses only when the operation has an element, e.g. "Fil
		// ikke slettet (a.txt)".
		super(di
				+ (operation.getFileToolElement() != null ? " (" + operation.getFileToolElement().getFilnavn() + ")"
						: ""));
	}
}
