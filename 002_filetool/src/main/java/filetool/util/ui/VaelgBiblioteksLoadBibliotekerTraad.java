/*
 * Background worker that drains a queue of tree nodes one at a time: each doLoop call takes the
 * oldest node under the list lock and updates it, or sleeps 100 ms when the queue is empty.
 */
package filetool.util.ui;

import arcommon.MyThread;
import arcommon.Util;

import java.util.ArrayList;

public class VaelgBiblioteksLoadBibliotekerTraad extends MyThread {

    private ArrayList<VaelgBibliotekTreeNode> nodes = new ArrayList<VaelgBibliotekTreeNode>();

    protected void doLoop() {
        VaelgBibliotekTreeNode node = null;
        synchronized (nodes) {
            if (nodes.size() > 0) {
                node = nodes.remove(0);
            }
        }

        if (node == null) {
            Util.sleep(100);
            return;
        }
        // The update runs outside the synchronized block, so add callers are not held up while a
        // node updates.
        node.doUpdate();
    }

    public void add(VaelgBibliotekTreeNode node) {
        if (nodes == null) {
            nodes = new ArrayList<VaelgBibliotekTreeNode>();
        }
        synchronized (nodes) {
            nodes.add(node);
        }
    }

}
