/*
 * Hosts a progress component in a standalone window whose title counts the unfinished operations.
 * With the sticky setting on, the window closes itself after a long idle spell. After each update
 * the component calls back. When nothing is unfinished, the title shows "Ready" and a countdown
 * listener is armed on the shared timer. Any running operation refills the countdown and removes
 * that listener.
 */
package filetool.util.progress;

import arcommon.MyTimer;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.en.Opsaetning;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FileToolProgressJFrame.
 */
public class FileToolProgressJFrame extends AbstractSettingsJFrame {
	/**
	 * Number of timer ticks before an idle sticky frame is disposed.
	 */
	public static final int STICKY_COUNT_MAXIMUM = 500;

	private FileToolProgressComponent progressComponent;

	private ActionListener stickyActionListener;

	/**
	 * Idle ticks remaining. It starts at 500 and disposal happens on the tick that reads -1, so
	 * the 502nd tick in a row without refill closes the frame.
	 */
	private int stickyCount;

	/**
	 * Lets eventUpdateCompleted ignore callbacks that arrive after dispose; setVisible(true)
	 * clears it again.
	 */
	private boolean isDisposed;

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 3752560651488887880L;

	/**
	 * Constructor.
	 */
	public FileToolProgressJFrame() {
		super("");
		init();
	}

	/**
	 * Init.
	 */
	private void init() {
		progressComponent = new FileToolProgressComponent(null) {
			/**
			 * Serial version UID.
			 */
			private static final long serialVersionUID = 4667320721198645587L;

			@Override
			public void updateCompleted() {
				eventUpdateCompleted();
			}
		};
		getContentPane().add(progressComponent);

		startTimer();
	}

	/**
	 * Start dispose timer.
	 */
	private synchronized void startTimer() {
		// Guards against registering a second listener, and arms one only while sticky is on.
		if (stickyActionListener == null) {
			if (Opsaetning.hent().getSticky()) {
				stickyCount = STICKY_COUNT_MAXIMUM;
				stickyActionListener = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Use sticky?
						if (!Opsaetning.hent().getSticky()) {
							// Turning sticky off makes the listener remove itself, leaving the
							// frame open.
							disposeStickyTimer();
							return;
						}

						// Completed operations stay listed until the component deletes them, so
						// the countdown only advances once the list is empty.
						if (progressComponent.getNumberOfOperations() > 0) {
							stickyCount = STICKY_COUNT_MAXIMUM;
						}
						// count below 0?
						if (stickyCount-- < 0) {
							dispose();
						}
					}
				};
				// Add timer action listener!
				MyTimer.addActionListener(ProgressThreadData.updateInterval, stickyActionListener);
			}
		}
	}

	/**
	 * Opdatere title.
	 */
	private synchronized void eventUpdateCompleted() {
		if (isDisposed) {
			return;
		}

		int numberOfOperations = progressComponent.getNumberOfNotCompletedOperations();

		// Frame title
		String frameTitle;
		if (numberOfOperations == 0) {
			frameTitle = "Ready";
			if (progressComponent.getNumberOfOperations() > 0) {
				frameTitle += " [" + progressComponent.getNumberOfOperations() + "]";
			}
			startTimer();
		} else {
			stickyCount = STICKY_COUNT_MAXIMUM;
			disposeStickyTimer();
			if (numberOfOperations == 1) {
				frameTitle = "1 running operation";
			} else {
				frameTitle = numberOfOperations + " running operations";
			}
		}

		// Set frame title
		setTitle(frameTitle);
	}

	/**
	 * Sætter synlig.
	 * 
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			progressComponent.startTimer();
			startTimer();
			isDisposed = false;
		}
		// Sætte synlig
		super.setVisible(visible);
	}

	/**
	 * Dispose timers.
	 */
	public void disposeTimers() {
		// Dispose timers
		progressComponent.disposeTimer();

		// Dispose sticky timer
		disposeStickyTimer();
	}

	/**
	 * Dispose sticky timer.
	 */
	private synchronized void disposeStickyTimer() {
		if (stickyActionListener != null) {
			// Stop sticky timer
			MyTimer.removeActionListener(stickyActionListener);
			stickyActionListener = null;
		}
	}

	/**
	 * Dispose frame.
	 */
	@Override
	public void dispose() {
		// Set before disposing so that queued update callbacks stop touching the frame.
		isDisposed = true;
		super.dispose();
		progressComponent.dispose();
		disposeStickyTimer();
	}

}
