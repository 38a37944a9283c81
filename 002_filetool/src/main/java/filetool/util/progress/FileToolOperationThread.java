/*
 * Runs file-tool progress operations on a minimum-priority thread that starts itself in its
 * constructor. Given a single operation, it runs that operation once, removes it from the shared
 * list and asks to stop. Given a previous thread, it first waits for that thread to stop, then
 * keeps polling the shared queue. Each operation it takes is run and removed, and the thread stops
 * once the queue has stayed empty for a while.
 */
package filetool.util.progress;

import arcommon.MyThread;
import arcommon.Util;

import filetool.ui.FileToolOperation;
import filetool.ui.ProgressOperation;

public class FileToolOperationThread extends MyThread {
	private FileToolOperationThread oldOperationThread;
	private ProgressOperation progressOperation;
	private int time = 0;

	/**
	 * Konstruktør.
	 * 
	 * @param oldOperationThread
	 */
	public FileToolOperationThread(FileToolOperationThread oldOperationThread) {
		this(oldOperationThread, null);
	}

	/**
	 * Konstruktør.
	 * 
	 * @param progressOperation
	 */
	public FileToolOperationThread(ProgressOperation progressOperation) {
		this(null, progressOperation);
	}

	/**
	 * Konstruktør.
	 * 
	 * @param oldOperationThread
	 * @param progressOperation
	 */
	private FileToolOperationThread(FileToolOperationThread oldOperationThread,
			ProgressOperation progressOperation) {
		// Both fields are assigned before start(), so the loop hooks see them on the new thread.
		this.oldOperationThread = oldOperationThread;
		this.progressOperation = progressOperation;

		setPriority(MIN_PRIORITY);
		start();
	}

	@Override
	protected void beforeLoop() {
		if (oldOperationThread != null) {
			// Vent på at oldThread er stoppet.
			oldOperationThread.blockUntilStoppedWithTimeout();
		}

		if (progressOperation != null) {
			// Execute operation once, and terminate thread.
			execOp(progressOperation);
			requestToStop();
			return;
		}
	}

	@Override
	protected void doLoop() {
		ProgressOperation nextProgressOperation = FileToolOperation
				.getNextOperation();
		// The idle counter starts at 0, so an empty first poll stops at once. After an operation
		// it is 100: with 100 ms sleeps, 100 empty polls (about ten seconds) pass before the 101st
		// requests a stop.
		if (nextProgressOperation == null) {
			// ingen operationer
			if (time-- <= 0) {
				requestToStop();
			}
			Util.sleep(100);

		} else {
			time = 100; // ~10 sekunder
			execOp(nextProgressOperation);
		}
	}

	/**
	 * Eksekvere operation.
	 * 
	 * @param progressOperation
	 */
	private void execOp(ProgressOperation progressOperation) {
		// Execute operation
		progressOperation.executeOperationLocal();
		FileToolOperation.removeProgressOperationLocal(progressOperation);
	}

}
