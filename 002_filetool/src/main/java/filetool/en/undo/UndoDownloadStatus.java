/*
 * Records a change of a web page's download status. Undo writes fra back and redo writes til, both
 * through setToStatusIfOk, which may skip the write while setState still runs afterwards.
 */
package filetool.en.undo;

import filetool.en.FileToolElement;
import filetool.en.WebPage;

/**
 * Angrer download status operation.
 * 
 */
public class UndoDownloadStatus extends UndoOperation {

	private int fra; // gendannelses værdi
	private int til; // fremstillings værdi

	/**
	 * Opretter angre download status operation.
	 */
	public UndoDownloadStatus(FileToolElement filTool, int fra, int til) {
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

		setToStatusIfOk(fra);
		setState(1);
	}

	/**
	 * @see UndoOperation#redo()
	 */
	@Override
	public void redo() {
		if (!erRedoMulig())
			return;

		setToStatusIfOk(til);
		setState(0);
	}

	/**
	 * Writes nothing if fra, til or the target status counts as under processing, or if the page's
	 * current status is one that must be downloaded. For example, if til is under processing,
	 * neither undo nor redo changes the page.
	 */
	private void setToStatusIfOk(int status) {
		if (!isStatusOKAtUndo(fra) || !isStatusOKAtUndo(til) || !isStatusOKAtUndo(status))
			return;

		if (WebPage.erStatusEnDerSkalDownloades(getWebPage().getDownloadStatus()))
			return;

		getWebPage().setDownloadStatus(status, false);
	}

	private boolean isStatusOKAtUndo(int status) {
		return !WebPage.erStatusUnderbehandling(status);
	}

	// Overrides UndoOperation.toString()
	@Override
	public String toString() {
		return super.toString() + "Ændre download status fra \"" + WebPage.downloadStatusToString(fra) + "\" til \""
				+ WebPage.downloadStatusToString(til) + "\" for \"" + getFileToolElement() + "\"";
	}
}
