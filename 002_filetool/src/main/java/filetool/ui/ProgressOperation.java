/*
 * Base class for a named unit of work that runs on a progress thread. executeOperationLocal must
 * be called on a thread that has a current ProgressThreadData. It keeps that data while the
 * subclass executeOperation runs, records COMPLETED or FAILED, fires the thread's progress
 * listeners and clears the reference. Status starts at NOT_RUNNING; the synchronized accessors let
 * other threads read it.
 */
package filetool.ui;

import arcommon.exception.ExceptionUtil;
import arcommon.progress.ProgressThreadData;

public abstract class ProgressOperation {

	public static final int NOT_RUNNING = 0;
	public static final int RUNNING = 1;
	public static final int COMPLETED = 2;
	public static final int FAILED = 3;

	private String name;

	private int status;
	private ProgressThreadData executedByProgressThreadData;

	public ProgressOperation(String pname) {
		name = pname;
	}

	public void executeOperationLocal() {
		executedByProgressThreadData = ProgressThreadData.getCurrentProgressThreadData();
		// Fails before running anything, because the progress object is needed for reporting and
		// for the final notification.
		if (executedByProgressThreadData == null)
			throw new RuntimeException("executeByProgressThreadData == null");
		try {
			executeOperation();
			setStatus(COMPLETED);
		} catch (Exception e) {
			ExceptionUtil.printException(e);
			setStatus(FAILED);
		}
		executedByProgressThreadData.fireProgressActionListener();
		executedByProgressThreadData = null;
	}

	public abstract void executeOperation();

	public synchronized int getStatus() {
		return status;
	}

	public synchronized void setStatus(int status) {
		this.status = status;
	}

	public synchronized String getStatusString() {
		switch (getStatus()) {
			case NOT_RUNNING:
				return "Waiting";
			case RUNNING:
				// While running, the live state text of the progress thread is shown when it is
				// non-empty, otherwise "Running".
				String progressStateString = null;
				if (executedByProgressThreadData != null)
					progressStateString = executedByProgressThreadData.getProgressStateString();
				if (progressStateString == null || progressStateString.length() == 0)
					return "Running";
				return progressStateString;
			case COMPLETED:
				return "Completed";
			case FAILED:
				return "Failed!!";
			default:
				throw new RuntimeException("Unknown status");
		}
	}

	public String toString() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProgressThreadData getExecutedByProgressThreadData() {
		return executedByProgressThreadData;
	}
}
