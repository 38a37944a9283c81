/*
 * A low-priority daemon thread, kept as one static instance, wakes every 100 ms to adjust
 * CacheElement's current create count. While in many-load mode it lowers the count by 1 per loop,
 * starts deferred loads each time that succeeds, and switches mode when it fails. In the other
 * mode it lowers the count by 3 or more until that succeeds. Every twelfth loop it checks each
 * cached file for changes.
 */
package filetool.util.image;

import arcommon.MyThread;
import arcommon.Util;

import java.util.ArrayList;

public class CacheMonitorThread extends MyThread {
	private static final int IDLE_TIME = 50;
	
    public static final int CHANGE_LIMIT = 20;

    private static final int STEP = 3;
    private static final int TIME = 3;
    
    
    private static CacheMonitorThread cacheMonitorThread = null;
    private static boolean manyLoadOnRequest = true;

    public static synchronized void createCacheMonitorThread() {
		if (cacheMonitorThread != null && cacheMonitorThread.isAlive()) {
			return;
		}
		cacheMonitorThread = new CacheMonitorThread();
		cacheMonitorThread.setDaemon(true);
		cacheMonitorThread.setPriority(MIN_PRIORITY);
		cacheMonitorThread.start();
    }
    
    public static synchronized void stopCacheMonitorThreadAndBlockUntilStoppedWithTimeout() {
		if (cacheMonitorThread == null) {
			return;
		}
		cacheMonitorThread.blockUntilStoppedWithTimeout();    	
    }

	private int ildeCount = IDLE_TIME;
	private int checkForChangeCount = 0;
    
    @Override
	protected void doLoop() {
		Util.sleep(100);
		if (manyLoadOnRequest) {
			checkForChangeCount++;
			if (checkForChangeCount > 11) {
				checkForChangeCount = 0;
				ArrayList<String> cacheFileNames = CacheElement.getAllCacheFileNames();					
				if (cacheFileNames.size() == 0) {
					ildeCount--;
					// Starting from 50, it takes 52 consecutive scans with no cache files, each
					// about 1.2 s apart, to reach -2 and stop.
					if (ildeCount < -1) {
						requestToStop();
						return;
					}
				} else {
					ildeCount = IDLE_TIME;
				}
				for (String fileName : cacheFileNames) {
					if (isRequestedToStop()) {
						return;
					}
					CacheElement.checkForChange(fileName);
				}
			}
			if (CacheElement.changeCurrentCreateCount(-1)) {
				CacheElement.startLoadingOfDontLoadsCacheElementer();
			} else {
				manyLoadOnRequest = false;
			}
		} else {
			int cnt = CacheElement.getCurrentCreateCount();
			int diffStep = STEP;
			// For example, a count of 35 gives a step of 3 + 6 = 9.
			if (cnt > 29) {
				diffStep += cnt - 29;
			}
			if (CacheElement.changeCurrentCreateCount(-diffStep)) {
				manyLoadOnRequest = true;
			}
		}
	}
}
