/*
 * Ordered list of Filter objects that notifies ActionList listeners with the filter and its index
 * on each add or remove. The backing ArrayList is created on the first add and dropped again when
 * the last filter is removed, so every accessor treats null as empty. initer, dispose and the
 * listener queries also pass through to each filter.
 */
package filetool.en;

import arcommon.event.ActionList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class FilterList extends ActionList implements Serializable {
    public static final String EVENT_ADD = "Add";
    public static final String EVENT_REMOVE = "Remove";
    private ArrayList<Filter> filtre;
    private static final long serialVersionUID = 3242310478077925285L;

    public void initer() {
        if (filtre == null)
            return;
        for (Iterator<Filter> it = this.iterator(); it.hasNext();) {
            Filter filter = it.next();
            filter.initer();
        }
    }
    
    public void dispose() {
        if (filtre == null)
            return;
        for (Iterator<Filter> it = this.iterator(); it.hasNext();) {
            Filter filter = it.next();
            filter.dispose();
        }
    }

    public int size() {
        if (filtre == null)
            return 0;
        return filtre.size();
    }

    /**
     * Unlike the other accessors, throws a RuntimeException while the list is empty rather than
     * returning a default.
     */
    public Filter get(int nr) {
        if (filtre == null)
            throw new RuntimeException("filter == null");
        return filtre.get(nr);
    }

    public int indexOf(Filter filter) {
        if (filter == null || filtre == null)
            return -1;
        return filtre.indexOf(filter);
    }
    
    public void add(Filter filter) {
        if (filtre == null)
            filtre = new ArrayList<Filter>();
        filtre.add(filter);
        fireActionListeners(filter, filtre.size()-1, EVENT_ADD);
    }

    public void add(int i, Filter filter) {
        if (filtre == null)
            filtre = new ArrayList<Filter>();
        filtre.add(i, filter);
        fireActionListeners(filter, i, EVENT_ADD);
    }
    
    public void remove(int nr) {
        if (filtre == null)
            return;
        // Fired after the removal, with the removed filter and the index it had.
        fireActionListeners(filtre.remove(nr), nr, EVENT_REMOVE);
        // Back to null, so the next add starts a fresh list.
        if (filtre.size() == 0)
            filtre = null;
    }

    public Iterator<Filter> iterator() {
        if (filtre == null)
            return new ArrayList<Filter>().iterator();
        // The iterator runs over the live list, so adding or removing during iteration normally
        // makes ArrayList throw ConcurrentModificationException.
        return filtre.iterator();
    }

    @Override
    public void printActionListeners() {
        System.out.println(this.toString());
        System.out.println("  " + actionListenersToString(1));
        for (Iterator<Filter> it = this.iterator(); it.hasNext();) {
            Filter filter = it.next();
            filter.printActionListeners(1);
        }
    }

    @Override
    public boolean isActionListenersEmpty() {
        // True only if neither this list nor any of its filters has a listener.
        if (!super.isActionListenersEmpty())
            return false;
        for (Iterator<Filter> it = this.iterator(); it.hasNext();) {
            Filter filter = it.next();
            if (!filter.isActionListenersEmpty())
                return false;
        }
        return true;
    }
}
