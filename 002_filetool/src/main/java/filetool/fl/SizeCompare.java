package filetool.fl;

import arcommon.Util;

import filetool.en.FileToolElement;
import filetool.en.FileToolElementListe;
import filetool.en.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Holder grupper af FileToolElementListe'r med ens Size og Compare.
 */
public class SizeCompare
    implements
        FileToolPrintbarEjer
    {

    /**
     * One listener instance is shared by every element, so add, remove and dispose pass the same
     * object and removeActionListener can match it.
     */
    private FileToolActionListener entitetsElementFileToolActionListener;
    
    // Lytter på tilføjelse og fjernelse af elementer i modellens liste
    private FileToolActionListener entitetsElementListFileToolActionListener = new FileToolActionListener("SizeCompare", this) {

        public void actionPerformed(ActionEvent e) {
            event_en_FileToolElementListeActionPerformed(e);
        } // end actionPerformed
        
    }; // end FileToolActionListener

    // Gruppering efter ens størrelse
    private HashMap<FileToolElement, Long> elementTilSize;
    /**
     * elementTilSize holds the size an element was grouped under, not its current size. removeSize
     * relies on this to find the old group after the size changes. Emptied groups stay in the map.
     */
    private HashMap<Long, FileToolElementListe> sizeTilElementer;

    // Gruppering efter ens compare
    private HashMap<FileToolElement, Long> elementTilCompare;
    /**
     * Same scheme, keyed by compare value.
     */
    private HashMap<Long, FileToolElementListe> compareTilElementer;
    
    public SizeCompare() {
        super();
        
        Model.getModel().getEntitetsElementer().addActionListener(entitetsElementListFileToolActionListener);
        
        opdaterAll();
    } // end constructor

    private void event_en_FileToolElementListeActionPerformed(ActionEvent e) {
        // Tested before the cast, since only Add and Remove need an element as source.
        if (e.getActionCommand().equals("Update all")) {
            opdaterAll();
            return;
        } // end if
        
        FileToolElement fileToolElement = (FileToolElement)e.getSource();
        
        if (e.getActionCommand().equals("Remove")) {
            // Fjern fileToolElement fra sortering
            remove(fileToolElement);
        } else if (e.getActionCommand().equals("Add")) {
            add(fileToolElement);
        } else {
            // Ukendt type
            throw new RuntimeException("FEJL: Ukendt commando " + e.getActionCommand());
        } // end if
    } // end event_en_FileToolElementListeActionPerformed

    private ActionListener getEntitetsElementFileToolActionListener() {
        if (entitetsElementFileToolActionListener == null) {
            entitetsElementFileToolActionListener = new FileToolActionListener("SizeCompare", this) {
                
            public void actionPerformed(ActionEvent e) {
                event_en_FileToolElementActionPerformed(e);
            } // end actionPerformed
        
            }; // end FileToolActionListener
        } // end if
        return entitetsElementFileToolActionListener;
    } // end getEntitetsElementFileToolActionListener

    private void event_en_FileToolElementActionPerformed(ActionEvent e) {
        opdater((FileToolElement)e.getSource());
    } // end event_en_FileToolElementActionPerformed
    
    private synchronized void opdaterAll() {
        // Must run before the maps are replaced: it detaches the shared listener from every
        // element in the old map.
        boolean initialiseret = elementTilSize != null;
        dispose();
        if (initialiseret) {
            // dispose fjernede også lytteren på modellens liste
            Model.getModel().getEntitetsElementer().addActionListener(entitetsElementListFileToolActionListener);
        } // end if
        
        // Init
        elementTilSize = new HashMap<FileToolElement, Long>();
        sizeTilElementer = new HashMap<Long, FileToolElementListe>();
        elementTilCompare = new HashMap<FileToolElement, Long>();
        compareTilElementer = new HashMap<Long, FileToolElementListe>();
        
        for (Iterator it = Model.getModel().getEntitetsElementer().clonedIterator(); it.hasNext();) {
            add((FileToolElement)it.next());
        } // end for
    } // end opdaterAll

    /**
     * Regroups an element after one of its events; only a changed value moves it.
     */
    private synchronized void opdater(FileToolElement fileToolElement) {
        
        // Opdater size
        
        long oldFileSize = fileToolElement.getSize();
    
        Long gammelSize = elementTilSize.get(fileToolElement);
        if (gammelSize == null) {
            Util.printMessageWithSourceLine(
                "gammelSize == null   " + oldFileSize + " for " + fileToolElement);
            // -10 forces a mismatch so the element is added to a group, unless its real size is
            // itself -10.
            gammelSize = -10L;
        } // end if
        
        if (oldFileSize != gammelSize.longValue()) {
            // Remove before add: removeSize finds the old group through the stored size, and
            // addSize then overwrites it.
            removeSize(fileToolElement);
            addSize(fileToolElement);
        } // end if
        
        // Opdater compare

        long compare = fileToolElement.getCompare();

        Long gammelCompare = elementTilCompare.get(fileToolElement);
        if (gammelCompare == null) {
            Util.printMessageWithSourceLine(
                "gammelCompare == null   " + compare + " for " + fileToolElement);
            gammelCompare = -10L;
        } // end if
        
        if (compare != gammelCompare.longValue()) {
            removeCompare(fileToolElement);
            addCompare(fileToolElement);
        } // end if
    } // end opdater

    private synchronized void add(FileToolElement fileToolElement) {
        addSize(fileToolElement);
        addCompare(fileToolElement);
        
        // "Automatisk" opdatering efter ændring af size og compare
        fileToolElement.addActionListener(getEntitetsElementFileToolActionListener());
    } // end add

    /**
     * Not synchronized itself; it is only called from synchronized methods, which hold the lock
     * for these map updates.
     */
    private void addSize(FileToolElement fileToolElement) {
        Long oldFileSizeInt = fileToolElement.getSize();
    
        elementTilSize.put(fileToolElement, oldFileSizeInt);
        
        FileToolElementListe fileToolElementList = sizeTilElementer.get(oldFileSizeInt);
        if (fileToolElementList == null) {
            fileToolElementList = new FileToolElementListe();
            sizeTilElementer.put(oldFileSizeInt, fileToolElementList);
        } // end if
        
        // Track hvilken liste elementet er på
        fileToolElementList.add(fileToolElement);
    } // end addSize
    
    private void addCompare(FileToolElement fileToolElement) {
        // Boxed as Long. Every lookup must also use a Long key, since an Integer key never equals
        // a Long.
        Long compareLong = (long) fileToolElement.getCompare();
    
        elementTilCompare.put(fileToolElement, compareLong);
        
        FileToolElementListe fileToolElementList = compareTilElementer.get(compareLong);
        if (fileToolElementList == null) {
            fileToolElementList = new FileToolElementListe();
            compareTilElementer.put(compareLong, fileToolElementList);
        } // end if
        
        // Track hvilken liste elementet er på
        fileToolElementList.add(fileToolElement);
    } // end addCompare

    private synchronized void remove(FileToolElement fileToolElement) {
        removeSize(fileToolElement);
        removeCompare(fileToolElement);
        
        // Remove listener
        fileToolElement.removeActionListener(getEntitetsElementFileToolActionListener());
    } // end remove
    
    /**
     * Returns the internal group list itself, so changes to it alter the grouping. Returns null,
     * and logs, for an element never added.
     */
    public synchronized FileToolElementListe getSizeGruppe(FileToolElement fileToolElement) {
        Long size = elementTilSize.get(fileToolElement);
        
        FileToolElementListe fileToolElementList = sizeTilElementer.get(size);
        if (fileToolElementList == null) {
            Util.printMessageWithSourceLine(
                "fileToolElementList == null " + size + " for " + fileToolElement);
        } // end if
        return fileToolElementList;
    } // end getSizeGruppe

    private void removeSize(FileToolElement fileToolElement) {
        // Hent lister
        FileToolElementListe fileToolElementList = getSizeGruppe(fileToolElement);
        
        // An element not yet grouped has nothing to remove. An element that is grouped must be in
        // its recorded list; otherwise this throws.
        if (fileToolElementList == null) {
            return;
        } // end if

        // Fjern elementet fra den gruppe den er i
        if (!fileToolElementList.remove(fileToolElement)) {
            // element ikke fundet
            throw new RuntimeException("Internal error");
        } // end if
        
    } // end removeSize
    
    /**
     * Null for a value no element is grouped under.
     */
    public synchronized FileToolElementListe getCompareGruppe(Long compare) {
        FileToolElementListe fileToolElementList = compareTilElementer.get(compare);
        return fileToolElementList;
    } // end getCompareGruppe
    
    public synchronized FileToolElementListe getCompareGruppe(FileToolElement fileToolElement) {
        Long compare = elementTilCompare.get(fileToolElement);
        return getCompareGruppe(compare);
    } // end getCompareGruppe
    
    private void removeCompare(FileToolElement fileToolElement) {
        // Hent lister
        FileToolElementListe fileToolElementList = getCompareGruppe(fileToolElement);

        if (fileToolElementList == null) {
            return;
        } // end if
        
        // Fjern elementet fra den gruppe den er i
        if (!fileToolElementList.remove(fileToolElement)) {
            // element ikke fundet
            throw new RuntimeException("Internal error");
        } // end if
    } // end removeCompare

    public String actionListenersToString(int level) {
        return "SizeCompare";
    } // end actionListenersToString
    
    public synchronized void dispose() {
        // Can be called before the first fill; it then does nothing.
        if (elementTilSize == null) {
            // Endnu ikke initialiseret.
            return;
        } // end if
        
        for (Iterator it = elementTilSize.keySet().iterator(); it.hasNext();) {
            FileToolElement fileToolElement = (FileToolElement)it.next();
            fileToolElement.removeActionListener(getEntitetsElementFileToolActionListener());
        } // end for
        
        Model.getModel().getEntitetsElementer().removeActionListener(entitetsElementListFileToolActionListener);
    } // end dispose

} // end class SizeCompare
