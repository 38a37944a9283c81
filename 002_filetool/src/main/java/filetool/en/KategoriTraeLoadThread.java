/*
 * Runs a daemon thread that reloads the category file through KategoriTrae.hent when asked, and
 * that polls the file itself once the disk is marked slow. One instance is shared through a static
 * field: startThread creates a new one when none is usable, and otherwise only sets its load flag.
 * When the disk is not slow, idle passes count towards dropping the shared reference and then
 * stopping the thread.
 */
package filetool.en;

import arcommon.MyThread;
import arcommon.Util;

public class KategoriTraeLoadThread extends MyThread
{
    private static KategoriTraeLoadThread kategoriTraeLoadThread;

    private static final int STOP_LIMIT = 60;

    private static boolean diskIsSlow;

    private static int diskIsSlowCount;

    /**
     * Volatile because startThread sets it from other threads.
     */
    private volatile boolean startLoading;

    private int stopCount;

    private boolean isLoading;

    public static void startLoading()
    {
        startThread(true);
    }

    public synchronized static void startThread(boolean loadNow)
    {
        // A missing, dead or stopping thread is replaced with a new one.
        if (kategoriTraeLoadThread == null || !kategoriTraeLoadThread.isAlive() || kategoriTraeLoadThread.isRequestedToStop())
        {
            kategoriTraeLoadThread = new KategoriTraeLoadThread(loadNow);
            kategoriTraeLoadThread.setDaemon(true);
            kategoriTraeLoadThread.start();
            return;
        }
        if (loadNow)
        {
            kategoriTraeLoadThread.startLoading = true;
        }
    }

    public synchronized static boolean isLoading()
    {
        if (kategoriTraeLoadThread == null)
        {
            return false;
        }
        return kategoriTraeLoadThread.isLoading;
    }

    public static void diskIsSlow()
    {
        diskIsSlow = true;
    }

    public static boolean isDiskSlow()
    {
        return diskIsSlow;
    }

    public KategoriTraeLoadThread(boolean startLoading)
    {
        this.startLoading = startLoading;
    }

    @Override
    public void doLoop()
    {
        if (!startLoading)
        {
            if (diskIsSlow)
            {
                // On a slow disk this thread polls the kategori file instead of the timer
                if (diskIsSlowCount++> STOP_LIMIT)
                {
                    diskIsSlowCount = 0;
                    if (KategoriTrae.kategoriFileChanged())
                    {
                        startLoading = true;
                    }
                }
            }
            else
            {
                // After more than 60 idle passes the shared reference is dropped so the next
                // request builds a fresh thread; once stopCount passes 65 this thread asks to
                // stop.
                if (stopCount++> STOP_LIMIT)
                {
                    synchronized(KategoriTraeLoadThread.class)
                    {
                        if (kategoriTraeLoadThread == this)
                        {
                            kategoriTraeLoadThread = null;
                        }
                    }
                    if (stopCount> STOP_LIMIT+5)
                    {
                        requestToStop();
                    }
                }
            }
            Util.sleep(1000);
            return;
        }
        // The flag is cleared before loading, so a request that arrives during hent causes another
        // load.
        startLoading = false;
        isLoading = true;
        stopCount = 0;
        Util.printMessageWithSourceLine("KategoriTraeLoadThread.doLoop() => KategoriTrae.hent()");
        KategoriTrae.hent();
        isLoading = false;
    }
}
