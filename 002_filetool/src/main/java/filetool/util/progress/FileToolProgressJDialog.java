package filetool.util.progress;

import arcommon.ui.window.AbstractSettingsJDialog;

/**
 * FileToolProgressJDialog.
 */
public class FileToolProgressJDialog extends AbstractSettingsJDialog {
	/**
	 * True from startTimer until myShow's setVisible returns; while true, the tick handler does
	 * not remove its listener.
	 */
	private boolean modalActive;

	private FileToolProgressComponent progressComponent;

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 3752560651488887880L;

	/**
	 * Constructor.
	 */
	public FileToolProgressJDialog() {
		super("Operation in progress - Please wait", null);
		// Passing this makes the component create the run-in-background button, which myShow uses.
		progressComponent = new FileToolProgressComponent(this);
		getContentPane().add(progressComponent);
	}

	/**
	 * Dispose frame.
	 */
	@Override
	public void dispose() {
		// Does nothing if not showing, so repeated calls are harmless but a hidden dialog keeps
		// its component timer.
		if (!isShowing()) {
			return;
		}

		progressComponent.dispose();

		super.dispose();
	}

	/**
	 * Sætte synlig.
	 * 
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Started before super.setVisible, because a modal dialog blocks in that call until it
			// is closed.
			progressComponent.startTimer();
		}
		// Sætte synlig
		super.setVisible(visible);
	}

	/**
	 * Show ProgressDialog.
	 * 
	 * @param modal
	 */
	public void myShow(boolean modal) {
		// Dispose
		if (isShowing()) {
			dispose();
		}

		// Tilføje i frame
		setModal(modal);
		// The background button is offered only while the dialog is modal.
		progressComponent.getRunInBackgroundJButtonJButton().setVisible(modal);

		// Sætte synlig
		setVisible(true);

		// Notify isModalActive timer
		synchronized (progressComponent) {
			setModalActive(false);
		}
	}

	/**
	 * Returnere modalActive.
	 * 
	 * @return modalActive.
	 */
	public boolean getModalActive() {
		return modalActive;
	}

	/**
	 * Sætte modalActive.
	 * 
	 * @param modalActive
	 */
	public void setModalActive(boolean modalActive) {
		this.modalActive = modalActive;
	}

}
