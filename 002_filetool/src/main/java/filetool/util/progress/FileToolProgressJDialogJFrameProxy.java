package filetool.util.progress;

import filetool.en.Opsaetning;

/**
 * FileToolProgressJDialogJFrameProxy - show ProgressJFrame or ProgressJDialog based on
 * settings.
 */
public class FileToolProgressJDialogJFrameProxy {
	/**
	 * The instance most recently constructed; the static methods act only on it and do nothing
	 * while it is null.
	 */
	private static FileToolProgressJDialogJFrameProxy progressJDialogJFrameProxy;

	/**
	 * One JDialog instance!
	 */
	private FileToolProgressJDialog progressJDialog;

	/**
	 * One JFrame instance!
	 */
	private FileToolProgressJFrame progressJFrame;

	/**
	 * Lukker ProgressJDialog eller ProgressJFrame.
	 */
	public static void hideProgressDialogAndFrame() {
		if (progressJDialogJFrameProxy == null) {
			return;
		}
		progressJDialogJFrameProxy.hide();
	}

	/**
	 * Dispose progress frame timer.
	 */
	public static void disposeProgressFrameTimer() {
		if (progressJDialogJFrameProxy == null) {
			return;
		}
		progressJDialogJFrameProxy.disposeTimer();
	}

	/**
	 * Sætter sticky.
	 * 
	 * @param sticky
	 */
	public static void setSticky(boolean sticky) {
		// No change means nothing to save or re-show.
		if (Opsaetning.hent().getSticky() == sticky) {
			return;
		}

		Opsaetning.hent().setSticky(sticky);

		// Show
		if (progressJDialogJFrameProxy != null) {
			// Re-shows in the new mode, always non-modal.
			progressJDialogJFrameProxy.show(false);
		}
	}

	/**
	 * Er progress dialog synlig?
	 * 
	 * @return true hvis synlig.
	 */
	public static boolean isVisible() {
		if (progressJDialogJFrameProxy == null) {
			return false;
		}
		// The dialog takes precedence when both exist.
		if (progressJDialogJFrameProxy.progressJDialog != null) {
			return progressJDialogJFrameProxy.progressJDialog.isShowing();
		}
		if (progressJDialogJFrameProxy.progressJFrame != null) {
			return progressJDialogJFrameProxy.progressJFrame.isShowing();
		}
		return false;
	}

	/**
	 * Constructor.
	 */
	public FileToolProgressJDialogJFrameProxy() {
		// Registers as the shared instance, replacing any earlier one.
		progressJDialogJFrameProxy = this;
	}

	/**
	 * Sætter og viser den synlig progressJDialog eller progressJFrame vindue.
	 * 
	 * @param modal
	 */
	public void show(boolean modal) {
		// Sticky mode keeps a single frame and reuses it; otherwise every call replaces the dialog
		// with a new one.
		if (Opsaetning.hent().getSticky()) {
			// Dispose progress dialog
			if (progressJDialog != null) {
				progressJDialog.dispose();
				progressJDialog = null;
			}

			if (progressJFrame == null) {
				progressJFrame = new FileToolProgressJFrame();
			}
			if (!progressJFrame.isShowing()) {
				progressJFrame.setVisible(true);
			}
		} else {
			// Dispose progress frame
			if (progressJFrame != null) {
				progressJFrame.dispose();
				progressJFrame = null;
			}

			if (progressJDialog != null) {
				progressJDialog.dispose();
				progressJDialog = null;
			}

			progressJDialog = new FileToolProgressJDialog();
			progressJDialog.myShow(modal);
		}
	}

	/**
	 * Hide.
	 */
	private void hide() {
		if (progressJDialog != null) {
			progressJDialog.dispose();
			progressJDialog = null;
		}

		if (progressJFrame != null) {
			progressJFrame.dispose();
			progressJFrame = null;
		}
	}

	/**
	 * Dispose progress frame timers.
	 */
	private void disposeTimer() {
		// Only the frame has timers to dispose here.
		if (progressJFrame != null) {
			progressJFrame.disposeTimers();
		}
	}

}
