/*
 * Keeps a filtered, sorted list of fl.FileToolElement wrappers in step with an unfiltered list of
 * entity elements, and passes changes on as Add, Remove and Update all events. Events from the
 * entity list, from shown wrappers and from the filter all go through
 * aendretFundetSkalOpdateringUdfoeres. Depending on the update mode, that method either applies a
 * change at once or marks the list dirty, and opdater later rebuilds a dirty list in full.
 * Wrappers are shared by all lists through the static flElementCache. Dirty lists wait in the
 * static manglendeOpdateringer queue, which an outside caller drains one list at a time.
 * isOpdating turns away rebuild and change requests that arrive while a rebuild runs.
 */
package filetool.fl;

import arcommon.MyTimer;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;

import filetool.FileToolMain;
import filetool.en.Filter;
import filetool.en.Model;
import filetool.util.mytimer.StopWatch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class FileToolElementListe extends ActionList implements FileToolPrintbarEjer {

    public static final boolean CACHE_FL_ELEMENTER = true;
    /**
     * Shared by every list: each entity element gets one wrapper, created on its first filter
     * match and reused by later lists and rebuilds; this class only adds entries.
     */
    public static final Map<filetool.en.FileToolElement, filetool.fl.FileToolElement> flElementCache = new HashMap<>();

    /**
     * Only the wrappers are disposed and the map keeps its entries, so later lookups in
     * tilfoejFileToolElementHvisFilterOk return these disposed wrappers.
     */
    public static void staticDispose() {
        if (CACHE_FL_ELEMENTER) {
            for (FileToolElement en : flElementCache.values()) {
                en.dispose();
            }
        }
    }

    /**
     * Command strings used both for events received from the entity list and for events this list
     * fires; Add and Remove are fired with the wrapper and its index.
     */
    public final static String EVENT_UPDATE_ALL = "Update all";
    public final static String EVENT_ADD = "Add";
    public final static String EVENT_REMOVE = "Remove";

    /**
     * How a detected change is handled: UPDATE_ON_REQUEST only marks the list dirty and rebuilds
     * when get, size or clonedIterator is called, and CHANGE_ON_CHANGE applies every change. The
     * two PARTIALY modes apply a limited number of changes at once and queue the rest.
     */
    public enum OpdaterMode {
        UPDATE_MODE_UPDATE_ON_REQUEST, 		 UPDATE_MODE_CHANGE_ON_CHANGE, 
        UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE,  UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2
    }

    /**
     * Dirty lists waiting for a deferred rebuild, in the order they were first queued; the
     * LinkedHashSet holds each list once however often it is added, and iteration needs a lock on
     * the collection.
     */
    private static Collection<FileToolElementListe> manglendeOpdateringer = Collections.synchronizedCollection(new LinkedHashSet<FileToolElementListe>());
    private static FileToolElementListe hoejPrioritetOpdater;
    /**
     * Ignores null, the current list and a list that is not dirty. The chosen list also joins the
     * ordinary queue, so it is still rebuilt if another list later takes the slot.
     */
    public static void setHoejtPrioriteretOpdater(final FileToolElementListe hpo) {
        if (hpo == null) return;
        if (FileToolElementListe.hoejPrioritetOpdater == hpo) return;
        if (!hpo.entitetDirty) return;
        FileToolElementListe.hoejPrioritetOpdater = hpo;
        manglendeOpdateringer.add(FileToolElementListe.hoejPrioritetOpdater);
    }

    public static boolean erDerEnHoejtPrioriteret() {
        return hoejPrioritetOpdater != null;
    }

    /**
     * The slot is cleared only after the rebuild, so while it runs the V2 large-list check in
     * opdater still sees this list as high priority.
     */
    public static void opdaterHoejtPrioriteret() {
        if (hoejPrioritetOpdater != null) {
            hoejPrioritetOpdater.forcerOpdaterHvisDirty();
            hoejPrioritetOpdater = null;
        }
    }

    public static int antalLavtPrioriteret() {
        return manglendeOpdateringer.size();
    }

    /**
     * Callers must check antalLavtPrioriteret first, since next() on an empty set throws
     * NoSuchElementException. The list leaves the queue before the rebuild, so if opdater returns
     * early, the list stays dirty but is no longer queued.
     */
    public static void opdaterEnLavtPrioriteret() {
        FileToolElementListe lavtPrio;
        synchronized (manglendeOpdateringer) {
            lavtPrio = manglendeOpdateringer.iterator().next();
            manglendeOpdateringer.remove(lavtPrio);
        }
        lavtPrio.forcerOpdaterHvisDirty();
    }

    /**
     * Unfiltered source list; its Add, Remove and Update all events drive this list.
     */
    private filetool.en.FileToolElementListe entitetsElementer;


    /**
     * Filtered wrappers in sort order: opdater replaces the whole collection, and the event
     * handlers change it one element at a time.
     */
    private filetool.fl.FileToolElementSortedListQuickIndex elementer;

    /**
     * Set whenever a change is not applied; only opdater clears it.
     */
    private boolean entitetDirty = false;
    private OpdaterMode opdaterMode;
    /**
     * Count of immediate changes and start time of the current window, used only by the two
     * PARTIALY modes.
     */
    private int opdaterCount;
    private long opdaterSidenTid;
    /**
     * MyTimer callback of PARTIALY_DEPLAYED_UPDATE; while it is set, the count-based allowance is
     * skipped.
     */
    private ActionListener opdaterActionListener;

    private Filter filter;


    private boolean isDisposed;
    private boolean isOpdating;

    /**
     * debugNavn is assigned before the listeners are created because they take it. setFilter runs
     * last and may already rebuild, so the entity list, the empty collection and the mode must be
     * in place first.
     */
    public FileToolElementListe(Filter filter, OpdaterMode opdaterMode, String debugNavn) {
        entitetsElementer = new filetool.en.FileToolElementListe();
        elementer = nytElementerCollection();
        this.opdaterMode = opdaterMode;
        this.debugNavn = debugNavn;

        entitetsElementerActionListener = new FileToolActionListener(this.debugNavn, this) {

            public void actionPerformed(final ActionEvent e) { eventEntitetsElementerActionPerformed(e); } };
        entitetsElementer.addActionListener(entitetsElementerActionListener);

        setFilter(filter);
    }

    private FileToolElementSortedListQuickIndex nytElementerCollection() {
        return new FileToolElementSortedListQuickIndex(this);
    }
    private ActionListener eventElementActionListener;

    /**
     * Update all is checked with force and leads to a full rebuild. Add and Remove change the one
     * wrapper, or only mark the list dirty while disposed, rebuilding or refused by the gate.
     */
    private void eventEntitetsElementerActionPerformed(final ActionEvent e) {
        if (e.getActionCommand().equals(EVENT_UPDATE_ALL)) {
            if (!aendretFundetSkalOpdateringUdfoeres(true)) return;

            opdater();
        }
        else {

            if (!aendretFundetSkalOpdateringUdfoeres()) return;

            if (isDisposed || isOpdating || !opdaterTilladt()) {

                entitetDirty = true;
                return;
            }


            filetool.en.FileToolElement entitetsElement = (filetool.en.FileToolElement)e.getSource();
            // Add is ignored when the element is already shown, and Remove when it is not, so
            // duplicate or stray events change nothing.
            int index = indexOf(entitetsElement);

            if (e.getActionCommand().equals(EVENT_ADD)) {
                if (index != -1)
                    return;
                tilfoejFileToolElementHvisFilterOk(elementer, entitetsElement, true);
            }
            else if (e.getActionCommand().equals(EVENT_REMOVE)) {
                if (index == -1)
                    return;
                removeFileToolElement(index, entitetsElement);
            }
            else throw new RuntimeException("Ukendt action: "+e.getActionCommand());
        }
    }

    /**
     * Each entity that passes the filter is appended unsorted to a fresh collection, which is
     * sorted once, swapped in and announced with one Update all event. The method returns at once
     * when disposed, already rebuilding or not allowed, and leaves the dirty flag as it was.
     */
    private void opdater() {

        StopWatch stopWatch = null;



        synchronized (this) {

            if (isDisposed || isOpdating || !opdaterTilladt()) return;


            // Very large V2 lists are skipped while the model is big, unless this list has high priority
            if (opdaterMode == OpdaterMode.UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2 && entitetsElementer.size() > DONT_UPDATE_LARGE_LIST_LIMIT && hoejPrioritetOpdater != this)
                if (Model.getModel().getEntitetsElementer().size() > 20000 ) {

                    // Lists at or above DONT_UPDATE_LARGE_LIST_LIMIT are not queued by
                    // aendretFundetSkalOpdateringUdfoeres or opdaterHvisDirty, so
                    // setHoejtPrioriteretOpdater is their way back to a rebuild.
                    return;
                }


            isOpdating = true;

            if (FileToolMain.printTider) {
                stopWatch = StopWatch.startNewStopWatch("fl.FileToolElementListe.opdater()...");
            }

            // Cleared before the loop, so a change that arrives during the rebuild sets it again
            // and is handled by a later rebuild.
            entitetDirty = false;
            manglendeOpdateringer.remove(this);

            int i = 0;
            ProgressState ps = ProgressThreadData.createProgressState();

            if (FileToolMain.printTider) {
                stopWatch = StopWatch.startNewStopWatch("entitetsElementer...");
            }

            Iterator<filetool.en.FileToolElement> eit = entitetsElementer.clonedIterator();
            filetool.fl.FileToolElementSortedListQuickIndex elementerNy = nytElementerCollection();

            if (ps != null) {
                ps.setMaximum(entitetsElementer.size());
                ps.setName("fl.opdater");
            }

            // isDisposed is checked on every element, so a dispose from another thread stops the
            // loop; the half-built collection is then dropped by the check below.
            while (eit.hasNext() && !isDisposed) {
                filetool.en.FileToolElement eEn = eit.next();

                if (ps != null) {
                    i++;
                    ps.setCurrent(i);

                }

                // false: no per-element Add events are fired during a rebuild.
                this.tilfoejFileToolElementHvisFilterOk(elementerNy, eEn, false);
            }

            ProgressThreadData.disposeProgressState(ps);

            if (FileToolMain.printTider) {
                stopWatch.printTime("...entitetsElementer  ");
            }

            if (isDisposed) {
                isOpdating = false;
                return;
            }

            // Elements were appended in entity order, so the collection is marked sorted once,
            // before it becomes visible.
            elementerNy.setSorted(true);


            // The old wrappers lose this list's listener without Remove events; the single Update
            // all event below stands for all of them.
            removeAllFlElementerActionListener();
            elementer = elementerNy;

            // V2 starts a new count of immediate changes after each rebuild, but keeps
            // opdaterSidenTid.
            if (opdaterMode == OpdaterMode.UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2)
                opdaterCount = 0;

            isOpdating = false;
        }

        // Fired after the monitor is released, so listeners run without holding this list's lock.
        this.fireActionListeners(EVENT_UPDATE_ALL);


        if (FileToolMain.printTider) {
            stopWatch.printTime("...fl.FileToolElementListe.opdater(): ");
        }
    }

    private void removeAllFlElementerActionListener() {
        if (elementer == null) return;
        synchronized (elementer) {
            for (Iterator<FileToolElement> it = elementer.iterator(); it.hasNext();) {
                FileToolElement flElement = it.next();
                fileToolElementErRemoved(flElement, 0, false);
            }
        }
    }

    /**
     * With sortered true, the wrapper is inserted at its sorted index and an Add event with that
     * index is fired. With false, it is appended at index size-1 with no event, as a rebuild
     * needs.
     */
    private void tilfoejFileToolElementHvisFilterOk(FileToolElementSortedListQuickIndex map, filetool.en.FileToolElement entitetsElement, boolean sortered) {

        if (filter.opfylderFileToolElementFilteret(entitetsElement)) {

            // The wrapper is shared, so the same object can sit in several lists, each with its
            // own listener.
            filetool.fl.FileToolElement flElement = flElementCache.get(entitetsElement);
            if (flElement == null) {
                flElement = new filetool.fl.FileToolElement(entitetsElement);
                flElementCache.put(entitetsElement, flElement);
            }

            int index;
            if (!sortered) {
                map.addLastUnsorted(flElement);
                index = map.size() - 1;
            }
            else
                index = map.insertSorted(flElement);


            // One listener per list, created once, so fileToolElementErRemoved removes the same
            // object that was added here.
            if (eventElementActionListener == null) {
                eventElementActionListener = new FileToolActionListener(this.debugNavn, this) {

                    public void actionPerformed(final ActionEvent e) { eventFileToolElementActionPerformed(e); } };
            }
            flElement.addActionListener(eventElementActionListener);

            if (sortered) {
                fireActionListeners(flElement, index, EVENT_ADD);
            }
        }
    }

    private ActionListener entitetsElementerActionListener;

    /**
     * A shown wrapper that no longer passes the filter is removed with a Remove event; one that is
     * now out of order causes a re-sort and Update all. Only shown wrappers carry this listener,
     * so an element that newly passes the filter appears only at the next rebuild.
     */
    private void eventFileToolElementActionPerformed(final ActionEvent e) {
        if (!aendretFundetSkalOpdateringUdfoeres()) return;

        if (isOpdating || isDisposed || !opdaterTilladt()) {
            entitetDirty = true;
            return;
        }

        FileToolElement element = (FileToolElement)e.getSource();

        if (!filter.opfylderFileToolElementFilteret(element.getEntitet())) {
            int index = indexOf(element);

            removeFileToolElement(index, element.getEntitet());
            return;
        }


        if (!elementer.erSorteretKorrekt(element)) {
            elementer.setSorted(true);
            fireActionListeners(EVENT_UPDATE_ALL);
        }
    }

    /**
     * get() may itself rebuild in UPDATE_ON_REQUEST mode before the lookup.
     */
    private void removeFileToolElement(int indeks) {
        FileToolElement eEn = this.get(indeks);
        if (eEn == null) {
            Util.printMessageWithSourceLine("fileToolElement == null");
            return;
        }

        removeFileToolElement(indeks, eEn.getEntitet());
    }

    private void removeFileToolElement(int indeks, filetool.en.FileToolElement removeEntitetsElement) {
        FileToolElement flFileToolElemntet = elementer.remove(indeks, removeEntitetsElement);

        // When the collection returns null, the whole list is rebuilt instead, which fires Update
        // all rather than Remove.
        if (flFileToolElemntet == null) {
            opdater();
            return;
        }


        fileToolElementErRemoved(flFileToolElemntet, indeks, true);
    }

    /**
     * indeks is used only when fireActionListeners is true; bulk callers pass 0 and false.
     */
    private void fileToolElementErRemoved(FileToolElement flFileToolElemntet, int indeks, boolean fireActionListeners) {

        flFileToolElemntet.removeActionListener(eventElementActionListener);
        if (fireActionListeners) {
            fireActionListeners(flFileToolElemntet, indeks, EVENT_REMOVE);
        }

    }

    /**
     * Changes only the entity list; the wrapper list follows through any Add event that list
     * fires, subject to the update mode.
     */
    public boolean addInternEntitetsElement(filetool.en.FileToolElement entitetsElement) {
        return entitetsElementer.add(entitetsElement);
    }

    /**
     * Notification from the entity list is off while adding, so one rebuild replaces one event per
     * element. opdater is called directly and so skips the update-mode check.
     */
    public synchronized void addAlleElementer(Collection<FileToolElement> alleElementer) {
        entitetsElementer.setDoNotNotify(true);
        for (FileToolElement flElement: alleElementer) {
            entitetsElementer.add(flElement.getEntitet());
        }
        entitetsElementer.setDoNotNotify(false);
        opdater();
    }

    public synchronized void addAlleInterneEntitetsElementer(Collection<filetool.en.FileToolElement> alleElementer) {
        entitetsElementer.setDoNotNotify(true);
        for (filetool.en.FileToolElement entitetsElement : alleElementer) {
            entitetsElementer.add(entitetsElement);
        }
        entitetsElementer.setDoNotNotify(false);
        opdater();
    }

    /**
     * getDoNotNotify is this list's own ActionList flag. When it is set and something was removed,
     * or the gate refuses, only the dirty flag is set; otherwise the wrapper is removed at once if
     * it is shown.
     */
    public synchronized boolean removeInternEntitetsElement(filetool.en.FileToolElement entitetsElement) {
        if (isDisposed) Util.printMessageWithSourceLine("isDisposed");
        boolean removed = entitetsElementer.remove(entitetsElement);
        if ((getDoNotNotify() && removed) || !opdaterTilladt()) {
            entitetDirty = true;
            return removed;
        }
        int index = this.indexOf(entitetsElement);
        if (index != -1)
            this.removeFileToolElement(index);
        return removed;
    }

    /**
     * Checks the unfiltered entity list, so a list whose filter hides everything is not empty
     * here.
     */
    public boolean erHeltTom() {
        return entitetsElementer.size() == 0;
    }

    /**
     * isDisposed is set before the synchronized part: a rebuild holding the monitor sees it at its
     * next element and returns, and then disposeSynchronized can take the lock.
     */
    public void dispose() {
        if (isDisposed) Util.printMessageWithSourceLine("isDisposed");
        isDisposed = true;

        disposeSynchronized();
    }

    public boolean getIsDisposed() {
        return isDisposed;
    }

    /**
     * Leaves the queue, detaches from the entity list and the filter, then empties both lists; the
     * wrappers stay in flElementCache.
     */
    private synchronized void disposeSynchronized() {
        synchronized (manglendeOpdateringer) {
            manglendeOpdateringer.remove(this);
        }

        entitetsElementer.removeActionListener(entitetsElementerActionListener);
        removeFilterActionListener();

        removeAllInterneEntitetsElementerLocal();
        removeAllFlElementerActionListener();
        elementer.clear();
    }

    /**
     * Empties both lists but keeps the entity-list and filter listeners, so the list can be filled
     * again; this method fires no Remove or Update all event itself.
     */
    public synchronized void removeAllInterneEntitetsElementer() {
        removeAllInterneEntitetsElementerLocal();
        removeAllFlElementerActionListener();
        elementer.clear();
    }

    private void removeAllInterneEntitetsElementerLocal() {
        entitetsElementer.removeAll();
    }

    /**
     * Only UPDATE_ON_REQUEST rebuilds before reading; the PARTIALY modes only queue the list and
     * return the current, possibly stale, contents.
     */
    public Iterator<FileToolElement> clonedIterator() {
        opdaterHvisDirty();
        return elementer.clonedIterator();
    }


    /**
     * null gives -1. Unlike get and size, indexOf does not check the dirty flag.
     */
    public int indexOf(FileToolElement entitetsElement) { 
        if (entitetsElement == null) return -1;
        return indexOf(entitetsElement.getEntitet()); 
    }

    public int indexOf(filetool.en.FileToolElement entitetsElement) { 
        return elementer.indexOf(entitetsElement); 
    }

    public FileToolElement get(int index) {
        opdaterHvisDirty();
        return elementer.get(index); 
    }

    public int size() {
        opdaterHvisDirty();
        return elementer.size(); 
    }
    

    public void removeFilterActionListener() {
        if (filter != null)
            filter.removeActionListener(filterActionListener);
    }
    private ActionListener filterActionListener;

    /**
     * Setting the same filter again does nothing. The listener object is created once and reused,
     * so removeFilterActionListener can detach it from whichever filter is current.
     */
    protected void setFilter(Filter newFilter) {
        if (filter == newFilter)
            return;

        this.removeFilterActionListener();

        filter = newFilter;

        if (filterActionListener == null) {
            filterActionListener = new ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) { eventFilterAendret(); } };
        }
        filter.addActionListener(filterActionListener);

        if (!aendretFundetSkalOpdateringUdfoeres(true)) return;
        opdater();
    }

    private void eventFilterAendret() {
        if (!aendretFundetSkalOpdateringUdfoeres(true)) return;
        opdater();
    }

    public Filter getFilter() {
        return filter;
    }


    /**
     * size() may rebuild in UPDATE_ON_REQUEST mode; at most the first 100 elements are written
     * out.
     */
    public String toString() {
        String s = "(fl.list) (size="+size()+")  ";
        if (elementer.size() < 100) s+=elementer.toString();
        else {
            Iterator<FileToolElement> it = elementer.iterator();
            for (int i=0;i<100;i++) {
                s+=it.next().toString()+",";
            }
            s+="....";
        }
        return s;
    }


    /**
     * This and the next two accessors use the unfiltered entity list and skip the dirty check.
     */
    public Iterator<filetool.en.FileToolElement> clonedEntitetIterator() {
        return entitetsElementer.clonedIterator();
    }

    public boolean entitetContains(filetool.en.FileToolElement entitetsElement) {
        return entitetsElementer.contains(entitetsElement);
    }

    public int getEntitetSize() {
        return entitetsElementer.size();
    }

    private boolean aendretFundetSkalOpdateringUdfoeres() {
        return aendretFundetSkalOpdateringUdfoeres(false);
    }

    private static final long DIVITION_AF_AENDRINGER_FOER_OPDATER = 100;
    private static final int TID_FOER_OPDATERING = 5000;
    /**
     * Returns true to apply a change now, or false after setting entitetDirty. force marks
     * whole-list changes: they are applied in CHANGE_ON_CHANGE and always deferred in the other
     * modes. Once a list is dirty, both partial modes defer every change until a rebuild.
     */
    private boolean aendretFundetSkalOpdateringUdfoeres(boolean force) {
        switch (opdaterMode) {
            case UPDATE_MODE_UPDATE_ON_REQUEST:
                entitetDirty = true;
                return false;
            case UPDATE_MODE_CHANGE_ON_CHANGE:
                return true;
            case UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE:
                if (!entitetDirty && !force) {
                    opdaterCount++;

                    if (opdaterActionListener == null) {
                        // While no timer runs, a list under 100 entities may apply as many
                        // immediate changes as it has entities, and a larger one size/100.
                        // Example: with 5000 entities the first 50 are applied; with 150 only the
                        // first, since 150/100 is 1.
                        if (entitetsElementer.size() < 100 && opdaterCount <= entitetsElementer.size())
                            return true;
                        else if (opdaterCount <= entitetsElementer.size() / (int)DIVITION_AF_AENDRINGER_FOER_OPDATER) return true;
                    }

                    // The first check past the allowance only starts the window. A later change
                    // more than 5000 ms after it is applied, restarts the window, and registers a
                    // MyTimer callback with 50 that zeroes the count on each call and removes
                    // itself once it finds the count already zero.
                    long nuTid = System.currentTimeMillis();
                    if (opdaterSidenTid == 0)
                        opdaterSidenTid = nuTid;


                    if (nuTid > opdaterSidenTid+TID_FOER_OPDATERING) {

                        opdaterCount=0;
                        opdaterSidenTid = nuTid;
                        if (opdaterActionListener == null) {
                            opdaterActionListener = new ActionListener() {

                                public void actionPerformed(java.awt.event.ActionEvent e) {
                                    if (opdaterCount == 0) {
                                        MyTimer.removeActionListener(opdaterActionListener);
                                        opdaterActionListener = null;
                                    }
                                    opdaterCount=0;
                                } };
                            MyTimer.addActionListener(50, opdaterActionListener);
                        }
                        return true;
                    }

                }

                entitetDirty = true;
                manglendeOpdateringer.add(this);
                return false;
            case UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2:

                // V2 applies changes at once only for lists under 100 entities, up to 10 per 5000
                // ms window. Example: the window starts at the first change t0; changes 1 to 10
                // before t0+5000 are applied, and the 11th is deferred and marks the list dirty.
                if (!entitetDirty && !force && (entitetsElementer.size() < 100)) {
                    long nuTid = System.currentTimeMillis();
                    if (opdaterSidenTid == 0) opdaterSidenTid = nuTid;

                    if (nuTid < opdaterSidenTid+TID_FOER_OPDATERING && opdaterCount <10 ) {
                        opdaterCount++;
                        return true;
                    }
                    else if (nuTid > opdaterSidenTid+TID_FOER_OPDATERING && opdaterCount <10) { 
                        opdaterCount=0;
                        opdaterSidenTid = nuTid;
                        return true;
                    }
                }

                entitetDirty = true;

                // Lists of DONT_UPDATE_LARGE_LIST_LIMIT entities or more stay dirty without being
                // queued.
                if (entitetsElementer.size() < DONT_UPDATE_LARGE_LIST_LIMIT) manglendeOpdateringer.add(this);

                return false;
            default:
                throw new RuntimeException("Internal error ukendt opdater mode: "+opdaterMode);
        }
    }

    private static final int DONT_UPDATE_LARGE_LIST_LIMIT = 500000;

    public boolean isEntitetDirty() {
        return entitetDirty;
    }

    /**
     * Used by both queue drains: rebuilds in every mode, but only when dirty.
     */
    private void forcerOpdaterHvisDirty() {
        if (entitetDirty) opdater();
    }

    /**
     * Called before reads. UPDATE_ON_REQUEST rebuilds now; CHANGE_ON_CHANGE treats being dirty as
     * an internal error and only logs it; the partial modes queue the list for a later drain.
     */
    private void opdaterHvisDirty() {
        switch (opdaterMode) {
            case UPDATE_MODE_UPDATE_ON_REQUEST:
                forcerOpdaterHvisDirty();
                break;
            case UPDATE_MODE_CHANGE_ON_CHANGE:
                if (entitetDirty) Util.printMessageWithSourceLine("Internal error");
                break;
            case UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE:
                if (entitetDirty) manglendeOpdateringer.add(this);
                break;
            case UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2:
                if (entitetDirty && entitetsElementer.size() < 500000 ) manglendeOpdateringer.add(this);
                break;
            default:
                throw new RuntimeException("Internal error ukendt opdater mode: "+opdaterMode);
        }

    }



    /**
     * Optional gate checked before immediate changes and rebuilds; with none set, everything is
     * allowed, and a refused change only sets the dirty flag.
     */
    private boolean opdaterTilladt() {
        if (opdaterTilladt == null) return true;
        return opdaterTilladt.opdaterTilladt();
    }

    public void setOpdaterTilladt(OpdaterTilladt opdaterTilladt) {
        this.opdaterTilladt = opdaterTilladt;
    }

    public OpdaterTilladt getOpdaterTilladt() {
        return opdaterTilladt;
    }

    private OpdaterTilladt opdaterTilladt;

    public String debugNavn;

}
