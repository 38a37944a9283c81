package filetool.util.progress;

import arcommon.MyTimer;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.component.MyJTree;
import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.ui.FileToolOperation;
import filetool.ui.ProgressOperation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Komponent til at vise current state af operations.
 */
public class FileToolProgressComponent extends JPanel {
	/**
	 * Sekunder til at vente med at fjerne gennemførte operationer.
	 */
	public static final int DELETE_TIME = 10;

	/**
	 * Sekunder til at vente med at fjerne mislykkede operationer.
	 */
	public static final int DELETE_TIME_FAILED = 60 * 2;

	/**
	 * Tree view.
	 */
	private MyJTree tree;

	/**
	 * Progress JDialog (CopyDialog, MoveDialog).
	 */
	private FileToolProgressJDialog progressJDialog;

	/**
	 * Run in background button (only used from FileToolProgress.progressJDialog).
	 */
	private JButton runInBackgroundJButton;

	/**
	 * Sticky check box.
	 */
	private JCheckBox stickyJCheckBox;

	/**
	 * Auto run in background.
	 */
	private JCheckBox autoRunInBackgroundJCheckBox;

	/**
	 * Run selected in parallel.
	 */
	private JButton runSelectedInParallelJButton;

	/**
	 * Progress operations and progress operation states.
	 * <ul>
	 * <li>operations: All progress operations.
	 * <li>progressOperationStates: Progress operation states for the class.
	 * </ul>
	 */
	private ArrayList<ProgressOperation> operations = new ArrayList<ProgressOperation>();
	/**
	 * Parallel to operations: entry i belongs to operation i, so both lists are always added to
	 * and removed from together.
	 */
	private ArrayList<ProgressOperationState> operationProgressOperationStates = new ArrayList<ProgressOperationState>();

	/**
	 * Timer action listener.
	 */
	private ActionListener updateProgressActionListener;

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -4527676514670012807L;

	/**
	 * Class progress operation state.
	 */
	private class ProgressOperationState {
		private ProgressOperation progressOperation;
		private DefaultMutableTreeNode parentNode;
		private int deleteTime;
		private boolean deleteTimeSet;

		/**
		 * Constructor.
		 * 
		 * @param progressOperation
		 * @param parentNode
		 */
		public ProgressOperationState(ProgressOperation progressOperation,
				DefaultMutableTreeNode parentNode) {
			this.progressOperation = progressOperation;
			this.parentNode = parentNode;
			deleteTime = 0;
			deleteTimeSet = false;
		}

		@Override
		public String toString() {
			switch (progressOperation.getStatus()) {
			// Status 2 is completed and 3 is failed; every other status shows the operation's own
			// text.
			case 2:
				return "Completed (Will be deleted in " + deleteTime + "sec.)";
			case 3:
				return "Failed (Will be deleted in " + deleteTime + "sec.)";
			default:
				return progressOperation.getStatusString();
			}
		}

		/**
		 * Returnere om denne operation er fjernet.
		 * 
		 * @return true
		 */
		public boolean removeIfCompleted() {
			if (deleteTimeSet) {
				deleteTime--;
				if (deleteTime <= 0) {
					tree.removeNodes(parentNode);
					return true;
				}
			} else {
				switch (progressOperation.getStatus()) {
				case 2:
					deleteTime = DELETE_TIME;
					deleteTimeSet = true;
					break;
				case 3:
					deleteTime = DELETE_TIME_FAILED;
					deleteTimeSet = true;
					break;
				}
			}
			return false;
		}
	}

	/**
	 * Constructor.
	 */
	public FileToolProgressComponent(FileToolProgressJDialog progressJDialog) {
		this.progressJDialog = progressJDialog;

		// FileToolProgressJPanel, BorderLayout
		setLayout(new BorderLayout());

		// Tree
		tree = new MyJTree();
		add(tree, BorderLayout.CENTER);

		// south panel
		JPanel southJPanel = new JPanel();
		add(southJPanel, BorderLayout.SOUTH);
		southJPanel.setLayout(new BorderLayout());

		// south east panel
		JPanel southEastJPanel = new JPanel();
		southJPanel.add(southEastJPanel, BorderLayout.EAST);

		// right panel 1
		stickyJCheckBox = new JCheckBox("Sticky");
		southEastJPanel.add(stickyJCheckBox);
		stickyJCheckBox.setSelected(Opsaetning.hent().getSticky());
		stickyJCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				eventStickyJCheckBoxItemStateChanged();
			}
		});

		// right panel 2
		autoRunInBackgroundJCheckBox = new JCheckBox("Auto run in background");
		southEastJPanel.add(autoRunInBackgroundJCheckBox);
		autoRunInBackgroundJCheckBox.setSelected(Opsaetning.hent()
				.getAutoRunInBackground());
		autoRunInBackgroundJCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				eventAutoRunInBackgroundItemStateChanged();
			}
		});

		// right panel 3
		runSelectedInParallelJButton = new JButton("Run selected in parallel");
		southEastJPanel.add(runSelectedInParallelJButton);
		runSelectedInParallelJButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventRunSelectedInParallelActionPerformed();
			}
		});

		// Only a component owned by a dialog gets the run-in-background button.
		if (this.progressJDialog != null) {
			// right panel 4
			runInBackgroundJButton = new JButton("Run in background");
			southEastJPanel.add(runInBackgroundJButton);
			runInBackgroundJButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					eventRunInBackgroundActionPerformed();
				}
			});
		}
	}

	/**
	 * Run in background action performed.
	 */
	private void eventRunInBackgroundActionPerformed() {
		progressJDialog.setModal(false);
		runInBackgroundJButton.setVisible(false);
		progressJDialog.dispose();
	}

	/**
	 * Start progress component timer.
	 */
	public void startTimer() {
		if (updateProgressActionListener == null) {
			// Created once and reused so disposeTimer removes the same instance that was added.
			updateProgressActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Timer ticks are posted through invokeLater so the tree is only changed on
					// the Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							eventUpdateProgressActionPerformed();
						}
					});
				}
			};
		}

		// Locked together with myShow, which clears modalActive once setVisible returns.
		synchronized (this) {
			if (progressJDialog != null) {
				progressJDialog.setModalActive(true);
			}
			MyTimer.addActionListener(ProgressThreadData.updateInterval,
					updateProgressActionListener);
		}
	}

	/**
	 * Dispose progress component timer.
	 */
	public void disposeTimer() {
		// Is timer disposed?
		if (updateProgressActionListener == null) {
			return;
		}

		synchronized (this) {
			// Remove timer action listener!
			MyTimer.removeActionListener(updateProgressActionListener);
		}
		// Reset so a later startTimer creates and registers a fresh listener.
		updateProgressActionListener = null;
	}

	/**
	 * Dispose timer and tree.
	 */
	public void dispose() {
		disposeTimer();
		tree.dispose();
	}

	/**
	 * Timer operation [ActionListener.actionPerformed(ActionEvent)].
	 */
	private void eventUpdateProgressActionPerformed() {
		// Only a dialog-owned component closes itself when no operations remain; a frame-owned
		// component keeps its entries so they count down.
		if (progressJDialog != null
				&& FileToolOperation.getNumberOfOperations() == 0) {
			tree.setNodes(null);
			operations.clear();
			operationProgressOperationStates.clear();

			// Disposing the dialog also disposes this component's timer, which leaves the listener
			// null and skips the removal below.
			if (progressJDialog != null) {
				// Dispose progress dialog
				progressJDialog.dispose();

				// Stop updating timer?
				if (updateProgressActionListener != null) {
					synchronized (this) {
						if (!progressJDialog.getModalActive()) {
							MyTimer.removeActionListener(updateProgressActionListener);
						}
					}
				}
			}
			return;
		}

		// Update
		update();

		// Call update completed
		updateCompleted();
	}

	/**
	 * Called when the tool has updated.
	 */
	public void updateCompleted() {
	}

	/**
	 * Returnere antal af operationer i trre.
	 * 
	 * @return Antal operationer.
	 */
	public int getNumberOfOperations() {
		return operations.size();
	}

	/**
	 * Returnere antal af ikke gennemførte operationer.
	 * 
	 * @return Antal operationer
	 */
	public int getNumberOfNotCompletedOperations() {
		int count = 0;
		for (ProgressOperation po : operations) {
			switch (po.getStatus()) {
			case 2:
			case 3:
				// Do nothing!
				break;
			default:
				count++;
			}
		}
		return count;
	}

	/**
	 * Sticky item state changed.
	 */
	private void eventStickyJCheckBoxItemStateChanged() {
		FileToolProgressJDialogJFrameProxy.setSticky(stickyJCheckBox
				.isSelected());
	}

	/**
	 * Auto run in background item state changed.
	 */
	private void eventAutoRunInBackgroundItemStateChanged() {
		Opsaetning.hent().setAutoRunInBackground(
				autoRunInBackgroundJCheckBox.isSelected());
	}

	/**
	 * Run selected in parallel action performed.
	 */
	private void eventRunSelectedInParallelActionPerformed() {
		ProgressOperation progressOperation;

		// Get selected user object
		Object userObject = tree.getSelectedUserObject();

		if (userObject == null) {
			GUIUtil.showErrorMessage("No operation selected");
			return;
		}

		// The selection can be either tree level: the operation node or its state leaf.
		if (userObject instanceof ProgressOperation) {
			progressOperation = (ProgressOperation) userObject;
		} else {
			progressOperation = ((ProgressOperationState) userObject).progressOperation;
		}

		if (progressOperation == null) {
			GUIUtil.showErrorMessage("No operation selected");
			return;
		}

		// Execute operation in parallel
		FileToolOperation.executeProgressOperationInParallel(progressOperation);
	}

	/**
	 * Opdatere tree fra progress operations.
	 */
	private void update() {
		boolean operationUpdated = false;
		ProgressOperationState updatedProgressOperationState = null;

		// Save selected user object
		Object selectedUserObject = tree.getSelectedUserObject();

		// Add new
		addOperationsFromIterator(FileToolOperation.getOperationsIterator());

		// Update operations after new have been added
		Iterator<ProgressOperationState> progressOperationStateIterator = operationProgressOperationStates
				.iterator();
		Iterator<ProgressOperation> operationsIterator = operations.iterator();
		while (progressOperationStateIterator.hasNext()) {
			ProgressOperationState progressOperationState = progressOperationStateIterator
					.next();
			// Advances in step with the state iterator so both lists stay aligned when entries are
			// removed.
			operationsIterator.next();

			// Operation was updated?
			if (updatedProgressOperationState == null
					&& progressOperationState.progressOperation.getStatus() == 1) {
				updatedProgressOperationState = progressOperationState;
				operationUpdated = true;
			}

			// Slet færdige
			if (progressOperationState.removeIfCompleted()) {
				// Remove from arrays
				progressOperationStateIterator.remove();
				operationsIterator.remove();
			}
		}

		tree.forceUpdate();

		// Restores the user's earlier selection; with none, the newest added entry stays selected.
		if (selectedUserObject != null) {
			tree.setSelectedUserObject(selectedUserObject);
		}

		// Get the parent Frame
		Container parent = SwingUtilities.getAncestorOfClass(Window.class, this);
		if (parent != null) {
			// Only when the window lacks focus does it jump to the updated operation, so the
			// user's selection is not moved while they work in it.
			if ((parent instanceof Window) && (!((Window) parent).isActive())) {
				// Set selected to updatedProgressOperationState
				if (operationUpdated && updatedProgressOperationState != null
						&& updatedProgressOperationState.parentNode != null) {
					tree.setSelectedUserObject(updatedProgressOperationState.progressOperation);
					tree.scrollSelectedToVisibleInvokeLater();
				}
			}
		}
	}

	/**
	 * Add operations from iterator.
	 * 
	 * @param iterator
	 */
	private void addOperationsFromIterator(Iterator<ProgressOperation> iterator) {
		DefaultMutableTreeNode rootNode;
		DefaultMutableTreeNode parentNode;
		DefaultMutableTreeNode childNode;
		ProgressOperationState progressOperationState;

		while (iterator.hasNext()) {
			ProgressOperation progressOperation = iterator.next();
			// Operations already shown (by equals) are skipped, so each is added only once per
			// component.
			if (operations.indexOf(progressOperation) == -1) {
				// Add operation
				operations.add(progressOperation);

				// Add new
				rootNode = new DefaultMutableTreeNode();
				parentNode = new DefaultMutableTreeNode();
				rootNode.add(parentNode);
				parentNode.setUserObject(progressOperation);
				childNode = new DefaultMutableTreeNode();
				parentNode.add(childNode);
				progressOperationState = new ProgressOperationState(
						progressOperation, parentNode);
				childNode.setUserObject(progressOperationState);

				// Add progress operation state
				operationProgressOperationStates.add(progressOperationState);

				// Add nodes
				tree.addNodes(rootNode);

				// Make this new operation selected
				tree.setSelectedUserObject(progressOperationState);
			}
		}
	}

	/**
	 * Returnere runInBackgroundJButton.
	 * 
	 * @return runInBackgroundJButton.
	 */
	public JButton getRunInBackgroundJButtonJButton() {
		return runInBackgroundJButton;
	}

	/**
	 * Returnere updateProgressActionListener.
	 * 
	 * @return updateProgressActionListener.
	 */
	public ActionListener getUpdateProgressActionListener() {
		return updateProgressActionListener;
	}

}
