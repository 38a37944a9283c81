/*
 * Disposes ImageComponents from the shared CacheElement.imageDisposeList, one per doLoop, under
 * that list's lock. A component that is not yet ready goes back to the end of the list while a
 * loader thread is alive, for up to 5000 retries; otherwise it is taken out without being
 * disposed. The idle countdown starts at 500 and goes back to 100 whenever there is work; at 0 the
 * thread unregisters itself as CacheElement.disposeThread, and after 100 more idle loops, about 10
 * s, it requests a stop.
 */
package filetool.util.image;

import arcommon.MyThread;
import arcommon.Util;

final class ImageDisposerThread
extends MyThread {
    private int count = 500;

    private int clearCount = 0;

    public ImageDisposerThread() {
        super("Image disposer");
    }

    public void doLoop() {
        ImageComponent imageComponent = null;

        synchronized (CacheElement.imageDisposeList) {
            if (CacheElement.imageDisposeList.size() > 0) {
                imageComponent = CacheElement.imageDisposeList.remove(0);

                // Der er stadig noget at slette, så nulstil nedtællingen
                if (CacheElement.disposeThread == this) {
                    // Only the registered dispose thread renews its countdown; a thread that has
                    // been unregistered keeps counting down toward its stop.
                    count = 100;
                }

                if (imageComponent.isReady() == false) {
                    // Ikke klar endnu: læg den tilbage i listen, medmindre der er forsøgt
                    // for mange gange, eller ingen loader-tråde kører
                    if (clearCount++ < 5000) {
                        if (ImageComponent.getImageComponentLoaderTraadeAlive() > 0) {
                            CacheElement.imageDisposeList.add(imageComponent);
                            imageComponent = null;
                        }
                        else {
                            return;
                        }
                    }
                    else {
                        return;
                    }
                }
            }
            else {
                clearCount = 0;
            }
        }

        if (imageComponent == null) {
            Util.sleep(100);
            count--;
            if (count == 0) {
                // Unregistering is done under the list lock so that it cannot interleave with list
                // changes.
                synchronized (CacheElement.imageDisposeList) {
                    if (CacheElement.disposeThread == this) {
                        CacheElement.disposeThread = null;
                    }
                }
            }
            if (count < -100) {
                requestToStop();
            }
            return;
        }

        clearCount = 0;
        imageComponent.dispose();
    } // doLoop
} // class ImageDisposerThread
