/*
 * Queues ProgressOperation objects in one shared static list and ties them to a shared
 * FileToolOperationThread worker, while subclasses supply the actual work in udfoerOperation.
 * Constructing a subclass does all the queuing: it wraps the work in a ProgressOperation, adds it
 * through addProgressOperation, briefly spins on its status, and shows a progress proxy if status
 * 2 has not been reached. addProgressOperation replaces the worker whenever it is missing, dead or
 * asked to stop, and startOperation links each new worker's progress events to the queuing thread.
 * The list is created lazily and guarded by its own monitor, and readers get copies of it. Each
 * run is bracketed by UndoTrae add and remove calls.
 */
package filetool.ui;

import arcommon.Util;
import arcommon.progress.ProgressAction;
import arcommon.progress.ProgressActionListener;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.other.GUIUtil;

import filetool.en.Opsaetning;
import filetool.en.undo.UndoTrae;
import filetool.util.progress.FileToolOperationThread;
import filetool.util.progress.FileToolProgressJDialogJFrameProxy;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FileToolOperation
{
    // Naar sat, regnes op til 5 igangvaerende operationer som ingen.
    static public boolean     hack                = false;

    /**
     * Stays null until the first addProgressOperation, so every reader below treats null as an
     * empty queue.
     */
    private static volatile ArrayList<ProgressOperation> progressOperations = null;
    /**
     * The shared worker; every write to it in this class happens inside the progressOperations
     * lock.
     */
    private static FileToolOperationThread operationsThread = null;

    private String navn;

    public static void addProgressOperation(ProgressOperation progressOperation)
    {
        // The class monitor only guards the lazy creation; once the list exists, its own monitor
        // guards the add and the worker check.
        synchronized (FileToolOperation.class)
        {
            if (progressOperations == null)
            {
                progressOperations = new ArrayList<ProgressOperation>();
            }
        }
        synchronized (progressOperations)
        {
            progressOperations.add(progressOperation);

            // A new worker is made in three cases: none exists yet, the old one has ended, or the
            // old one was asked to stop. Otherwise the added operation is left in the list for the
            // existing worker.
            if (operationsThread == null || !operationsThread.isAlive() || operationsThread.isRequestedToStop())
            {
                operationsThread = new FileToolOperationThread(operationsThread);
                startOperation(ProgressThreadData.getCurrentProgressThreadData(), operationsThread);
            }
        }
    }

    /**
     * Videresender progress fra traaden til den traad der startede den.
     */
    private static void startOperation(final ProgressThreadData starterProgressThreadData, FileToolOperationThread traad)
    {
        // Only logs a message when called from a thread whose name contains "OpdaterTraad";
        // execution continues either way.
        if (Thread.currentThread().getName().indexOf("OpdaterTraad") != -1)
        {
            Util.printMessageWithSourceLine("Internal error!!!!!!");
        }
        ProgressThreadData progressThreadData = ProgressThreadData.getProgressThreadData(traad);
        // Each progress event of the worker re-fires the listeners of the thread that queued the
        // work, so progress shown there follows the worker.
        progressThreadData.addProgressActionListener(new ProgressActionListener()
            {
                public void progressChanged(ProgressAction progressAction)
                {
                    starterProgressThreadData.fireProgressActionListener();
                }
            });
    }

    /**
     * Throws when no operation has ever been queued. A status-1 operation that an alive,
     * non-stopping shared worker is not running is refused with an error dialog. Any other
     * status-1 case stops the shared worker and swaps in a fresh one, and an operation with any
     * other status is set to 1 and given its own private thread.
     */
    public static void executeProgressOperationInParallel(ProgressOperation progressOperation)
    {
        if (progressOperations == null)
        {
            throw new RuntimeException("progressOperations == null");
        }
        synchronized (progressOperations)
        {
            if (progressOperation.getStatus() == 1)
            {
                if (operationsThread != null && operationsThread.isAlive() && !operationsThread.isRequestedToStop() && progressOperation
                    .getExecutedByProgressThreadData().getThread() != operationsThread)
                {
                    GUIUtil.showErrorMessage("The operation is already running in parallel");
                    return;
                } else
                {
                    operationsThread.requestToStop();
                    // The cast picks the FileToolOperationThread constructor that takes a thread,
                    // since a bare null would also match the ProgressOperation constructor.
                    operationsThread = new FileToolOperationThread((FileToolOperationThread)null);
                    startOperation(ProgressThreadData.getCurrentProgressThreadData(), operationsThread);
                }
            } else
            {
                progressOperation.setStatus(1);
                FileToolOperationThread traad = new FileToolOperationThread(progressOperation);
                startOperation(ProgressThreadData.getCurrentProgressThreadData(), traad);
            }
        }
    }

    /**
     * Does nothing if the list was never created.
     */
    public static void removeProgressOperationLocal(ProgressOperation progressOperation)
    {
        if (progressOperations == null)
        {
            return;
        }
        synchronized (progressOperations)
        {
            progressOperations.remove(progressOperation);
        }
    }

    public static int getNumberOfOperations()
    {
        if (progressOperations == null)
        {
            return 0;
        }
        return progressOperations.size();
    }

    /**
     * Works on the snapshot from getOperationsIterator, so the list lock is not held while
     * counting. Example with hack set: 3 status-1 entries give 0, while 6 give 6.
     */
    public static int getNumberOfOperationsInProgress()
    {
        int number = 0;
        Iterator operationsIterator = getOperationsIterator();
        while (operationsIterator.hasNext())
        {
            if (((ProgressOperation)operationsIterator.next()).getStatus() == 1)
            {
                number++;
            }
        }
        if (number <= 5 && hack)
        {
            return 0;
        }
        return number;
    }

    /**
     * Copies under the lock and returns an iterator over the copy, so callers can iterate while
     * other threads add or remove entries.
     */
    public static Iterator<ProgressOperation> getOperationsIterator()
    {
        if (progressOperations == null)
        {
            return new ArrayList<ProgressOperation>().iterator();
        }
        ArrayList<ProgressOperation> clone = new ArrayList<ProgressOperation>();
        synchronized (progressOperations)
        {
            clone.addAll(progressOperations);
        }
        return clone.iterator();
    }

    /**
     * Returns the first status-0 entry in queue order and marks it 1 while still holding the list
     * lock, so two callers of this method cannot take the same entry; returns null when none is
     * found.
     */
    public static ProgressOperation getNextOperation()
    {
        if (progressOperations == null)
        {
            return null;
        }
        synchronized (progressOperations)
        {
            Iterator iterator = progressOperations.iterator();
            while (iterator.hasNext())
            {
                ProgressOperation operation = (ProgressOperation)iterator.next();
                if (operation.getStatus() == 0)
                {
                    operation.setStatus(1);
                    return operation;
                }
            }
            return null;
        }
    }

    /**
     * Udfoerer operationen via udfoerOperation.
     */
    public FileToolOperation(String navn)
    {
        this(navn, true);
    }

    /**
     * Udfoerer operationen via udfoerOperation.
     * @param wait Om der skal ventes kortvarigt paa at operationen bliver faerdig.
     */
    public FileToolOperation(String navn, boolean wait)
    {
        // The name must be set before udfoer, because udfoer passes it to the ProgressOperation;
        // no separate start call exists.
        this.navn = navn;
        udfoer(wait);
    }

    private final void udfoer(boolean wait)
    {
        ProgressOperation operation = new ProgressOperation(navn)
        {
            public void executeOperation()
            {
                eventUdfoerOperationLokal();
            }
        };
        addProgressOperation(operation);

        // An auto-run-in-background setting combined with a visible progress proxy turns off the
        // wait.
        if (Opsaetning.hent().getAutoRunInBackground() && FileToolProgressJDialogJFrameProxy.isVisible())
        {
            wait = false;
        }

        if (wait)
        {
            // Kort aktiv venten paa at operationen bliver faerdig.
            int antalForsoeg = 0;
            int max = 20;
            // Spins at most 20 checks without sleeping, so it only catches operations that finish
            // almost immediately.
            while (operation.getStatus() != 2 && antalForsoeg++ < max)
            {
            }
        }

        // Hvis operationen ikke er faerdig med det samme, vises progress'en.
        if (operation.getStatus() != 2)
        {
            ProgressThreadData progressThreadData = ProgressThreadData.getCurrentProgressThreadData();
            // One proxy is kept per calling thread in its ProgressThreadData slot and reused on
            // later operations from the same thread.
            FileToolProgressJDialogJFrameProxy proxy = (FileToolProgressJDialogJFrameProxy)progressThreadData.getData();
            if (proxy == null)
            {
                proxy = new FileToolProgressJDialogJFrameProxy();
                progressThreadData.setData(proxy);
            }
            proxy.show(wait);
        }
    }

    private void eventUdfoerOperationLokal()
    {
        // The finally ensures removeOperationsTraad runs even when udfoerOperation throws, so each
        // add is paired with a remove.
        UndoTrae.addOperationsTraad();
        try
        {
            udfoerOperation();
        } finally
        {
            UndoTrae.removeOperationsTraad();
        }
    }

    /**
     * Selve operationen. Bliver kaldt i operationstraaden.
     */
    public abstract void udfoerOperation();
}
