/*
 * Loads queued images in the background: a low-priority daemon thread that starts itself and, in
 * each doLoop, takes the next ImageComponent from ImageWaitList and calls udfoerLoad. After 501
 * empty polls in a row, about 50 s at 100 ms each, it sets erVedAtStoppe, and 30 loops later it
 * requests a stop.
 */
package filetool.util.image;

import arcommon.MyThread;
import arcommon.Util;

import filetool.ui.FileToolOperation;

public class ImageComponentLoaderTraad
extends MyThread {

    private static final int WAIT_COUNT = 500;

    private int stopCount = 30;
    private int waitCount = WAIT_COUNT;
    private int dontLoadCount = 10;
    private boolean erVedAtStoppe;

    public ImageComponentLoaderTraad() {
        setDaemon(true);
        setPriority(MIN_PRIORITY);

        start();
    } // ImageComponentLoaderTraad

    protected void doLoop() {
        if (erVedAtStoppe) {
            stopCount--;
            if (stopCount <= 0) {
                requestToStop();
            }
        }

        // Loading is held back while file operations run. The first wait lasts up to 10 s; the
        // post-decrement leaves the counter at -1, so the next loop adds 3 and waits only 2 s,
        // which lets loading go on between the pauses.
        if (FileToolOperation.getNumberOfOperationsInProgress() > 0) {
            dontLoadCount += 3;
            if (dontLoadCount > 10) {
                dontLoadCount = 10;
            }
            while (FileToolOperation.getNumberOfOperationsInProgress() > 0 &&
                   isRequestedToStop() == false &&
                   dontLoadCount-- > 0) {
                Util.sleep(1000);
            }
        }

        ImageComponent imageComponent = ImageWaitList.getNextImage();
        if (imageComponent == null) {
            if (waitCount-- <= 0) {
                erVedAtStoppe = true;
            }
            Util.sleep(100);
            return;
        }

        imageComponent.udfoerLoad();

        waitCount = WAIT_COUNT;
    } // doLoop

    public boolean getErVedAtStoppe() {
        return erVedAtStoppe;
    } // getErVedAtStoppe

} // class ImageComponentLoaderTraad
