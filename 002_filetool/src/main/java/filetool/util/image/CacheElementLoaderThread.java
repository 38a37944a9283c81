/*
 * Runs a pool of at most three current daemon, minimum-priority threads that drain a shared,
 * insertion-ordered, duplicate-free queue of CacheElements. Adding an element prunes dead threads
 * and starts a new one when fewer than three are current. Each thread takes the oldest element,
 * calls doInit on it, and on Linux also reads the element's file in full if it is a regular file
 * under 20,000,000 bytes. A thread that finds the queue empty more than 1000 times in a row asks
 * itself to stop and moves to oldThreads. The queue's monitor guards the queue and both thread
 * lists.
 */
package filetool.util.image;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class CacheElementLoaderThread extends MyThread
{
    /**
     * A LinkedHashSet keeps insertion order for dequeueing. Re-adding a queued element leaves its
     * position unchanged.
     */
    private static LinkedHashSet<CacheElement> cacheElementQueque = new LinkedHashSet<CacheElement>();

    private static ArrayList<CacheElementLoaderThread> currentThreads = new ArrayList<CacheElementLoaderThread>();
    private static ArrayList<CacheElementLoaderThread> oldThreads = new ArrayList<CacheElementLoaderThread>();
    private static boolean shutdownInProgress = false;

    public static void addCacheElementToLoadQueue(CacheElement element) {
        synchronized (cacheElementQueque) {
            cacheElementQueque.add(element);

            removeThreads(currentThreads);
            removeThreads(oldThreads);

            if (currentThreads.size() < 3) {
                CacheElementLoaderThread loadThread = new CacheElementLoaderThread();
                loadThread.setPriority(Thread.MIN_PRIORITY);
                loadThread.setDaemon(true);
                loadThread.start();
                currentThreads.add(loadThread);
            }
        }
    }

    public static void removeCacheElementToLoadQueue(CacheElement element) {
        synchronized (cacheElementQueque) {
            cacheElementQueque.remove(element);
        }
    }

    public static void clearCacheElementToLoadQueue() {
        synchronized (cacheElementQueque) {
            cacheElementQueque.clear();
        }
    }

    /**
     * Sets the flag first so afterLoop stops taking work, then asks each current thread to stop
     * and waits on both lists. The wait happens outside the lock, so exiting threads can still
     * take it. Any thread still alive afterwards is reported.
     */
    public static void stopCacheElementLoadThreadAndBlockUntilStoppedWithTimeout() {
        shutdownInProgress = true;
        synchronized (cacheElementQueque) {
            for (CacheElementLoaderThread loadThread : currentThreads) {
                loadThread.requestToStop();
            }
        }
        blockThreadsUntilStoppedWithTimeout(currentThreads);
        blockThreadsUntilStoppedWithTimeout(oldThreads);

        removeThreads(currentThreads);
        removeThreads(oldThreads);

        if (currentThreads.size() > 0) {
            Util.printMessageWithSourceLine("ERROR: currentThreads.size() > 0 " + currentThreads.size() + "  " + currentThreads);
            Util.sleep(5000);
        }
        if (oldThreads.size() > 0) {
            Util.printMessageWithSourceLine("ERROR: oldThreads.size() > 0 " + oldThreads.size() + "  " + oldThreads);
            Util.sleep(5000);
        }
    }

    /**
     * The list is copied under the lock because idle threads move themselves between the lists
     * while we wait.
     */
    private static void blockThreadsUntilStoppedWithTimeout(ArrayList<CacheElementLoaderThread> threads) {
        ArrayList<CacheElementLoaderThread> threadsCopy;
        synchronized (cacheElementQueque) {
            threadsCopy = new ArrayList<CacheElementLoaderThread>(threads);
        }
        for (CacheElementLoaderThread loadThread : threadsCopy) {
            loadThread.blockUntilStoppedWithTimeout();
        }
    }

    private static void removeThreads(ArrayList<CacheElementLoaderThread> threads) {
        synchronized (cacheElementQueque) {
            Iterator<CacheElementLoaderThread> iterator = threads.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isAlive()) iterator.remove();
            }
        }
    }

    private int count = 0;
    /**
     * count tracks consecutive empty polls and resets whenever an element is handled.
     */
    protected void doLoop() {
        if (handleOne()) {
            count = 0;
        } else {
            Util.sleep(100);
            if (count++ > 1000) {
                requestToStop();
                synchronized (cacheElementQueque) {
                    // The thread moves to oldThreads so addCacheElementToLoadQueue can start a
                    // replacement while this one finishes.
                    currentThreads.remove(this);
                    oldThreads.add(this);
                }
            }
        }
    }

    protected void afterLoop() {
        // Runs up to 50 more handleOne attempts, ending early once shutdown begins.
        for (int i = 0 ; i < 50 && !shutdownInProgress; i++) {
            if (!handleOne()) {
                Util.sleep(100);
            }
        }
    }

    private boolean handleOne() {
        CacheElement cacheElement = null;

        // The element is removed under the lock, and the slow work below runs outside it so other
        // threads can dequeue at the same time.
        synchronized (cacheElementQueque) {
            Iterator<CacheElement> iterator = cacheElementQueque.iterator();
            if (iterator.hasNext()) {
                cacheElement = iterator.next();
                iterator.remove();
            } 
        }

        if (cacheElement == null) {
            return false;
        }

        cacheElement.doInit();

        if (Util.isLinuxOS()) {
            String filnavn = cacheElement.getFilnavn();

            if (FileUtil.exists(filnavn) &&
                !FileUtil.isDirectory(filnavn) &&
                FileUtil.size(filnavn) < 20000000L) {
                    // Reads the whole file and discards the data.
                    FileUtil.readDataFromFile(filnavn);
            }
        }
        return true;
    }

}
