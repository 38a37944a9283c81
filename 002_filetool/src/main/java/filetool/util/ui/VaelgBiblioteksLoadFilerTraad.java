/*
 * Background worker that fills a Swing list with the file names of the most recently requested
 * directory. setListLib only records a path. Each doLoop call that finds a path shows a loading
 * line, takes and clears the path, reads the directory on this thread, and then replaces the list
 * contents on the event thread. Paths set before a pass takes one overwrite each other, so only
 * the latest is loaded.
 */
package filetool.util.ui;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;
import arcommon.ui.component.MyJList;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class VaelgBiblioteksLoadFilerTraad extends MyThread {

    private MyJList filMyJList;
    private volatile String listLib;
    private final Object listLibLock = new Object();

    public VaelgBiblioteksLoadFilerTraad(MyJList filMyJList) {
        this.filMyJList = filMyJList;
    }

    public void setListLib(String listLib) {
        synchronized (listLibLock) {
            this.listLib = listLib;
        }
    }

    protected void doLoop() {
        if (listLib == null) {
            Util.sleep(100);
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                filMyJList.removeAll();
                filMyJList.add("Loading....");
            }
        });

        // Reading and clearing under the same lock as setListLib means a path set after this point
        // is kept for the next pass instead of being wiped.
        final String libnavn;
        synchronized (listLibLock) {
            libnavn = listLib;
            listLib = null;
        }
        final List filer = FileUtil.findAllFilesInDirectory(libnavn, false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                filMyJList.removeAll();

                for (Iterator i = filer.iterator(); i.hasNext();) {
                    String sti = (String) i.next();
                    String fil = FileUtil.calculateFileName(sti);
                    filMyJList.add(fil);
                }
            }
        });
    }

}
