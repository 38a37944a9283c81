/*
 * Builds and maintains a tree of element groups in which each group holds its own element list and
 * a sorted set of subgroups. An element is placed by walking each grouping path that the rule
 * computes for it, and any missing subgroup is created on the way. Events travel upward: a change
 * in a group's own list fires EVENT_GRUPPE_AENDRET, and each parent forwards every event of its
 * subgroups to its own listeners. When an element fires an action, the group checks on the Swing
 * event thread whether any of the element's paths still leads here, and if none does it removes
 * the element along those paths. Subgroup access is synchronized on the subgroup set, and the
 * subgroup count is cached and invalidated up the parent chain.
 */
package filetool.fl;

import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;

import filetool.en.FileToolElement;
import filetool.en.Filter;
import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;
import filetool.fl.grupperingsregel.GrupperingsSti;
import filetool.fl.grupperingsregel.GrupperingsStiElement;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

/**
 * Repræsenterer en gruppe af elementer med undergrupper
 * 
 * @see FileToolElementListe
 */
public class FileToolElementGruppe extends ActionList implements FileToolPrintbarEjer
{
  /**
   * notifyAlleOmOpdaterAll fires EVENT_UPDATE_ALL after it has turned notification back on; the
   * other names are fired on list changes, on added subgroups, and after an element has been
   * removed from groups it no longer belongs to.
   */
  public static final String EVENT_UPDATE_ALL             = "Update all";
  public static final String EVENT_GRUPPE_AENDRET           = "Gruppe ændret";
  public static final String EVENT_GRUPPE_TILFOEJ           = "Gruppe tilføjet";
  public static final String EVENT_REMOVE_AND_ADD         = "Remove and Add";
  
  protected String                  debugNavn;

  /**
   * This is null for the top group, so getFuldIdString returns "" there and the cache invalidation
   * loop in addUnderGruppe stops there.
   */
  private FileToolElementGruppe     parentFileToolElementGruppe;
  protected FileToolElementListe    fileToolElementListe;
  /**
   * The same rule instance is handed to every subgroup that addTilGrupper creates; it may be null,
   * in which case toString shows a marker and addTilGrupper waits.
   */
  protected AbstractGrupperingsRegel grupperingsRegel;
  /**
   * This holds the subgroups in display order and is also the lock object for both subgroup
   * collections.
   */
  protected TreeSet<FileToolElementGruppe>  underGrupper;
  /**
   * This gives id lookup for soegUnderGruppe and is only read or written while underGrupper is
   * locked.
   */
  protected HashMap<String,FileToolElementGruppe>  underGrupperHashMap;
  /**
   * antalLib is the cached result of getAntalLib and is only valid while antalLibOpdateret is
   * true.
   */
  private int                       antalLib;
  private boolean                   antalLibOpdateret;
  private FileToolElementListe.OpdaterMode opdaterMode;
  /**
   * Each listener is created once per group and reused, so the same instance can later be detached
   * in removeInternEntitetsElement and disposeIAlleNiveauerProtected.
   */
  private FileToolActionListener    fileToolEnElementActionListener;
  private FileToolActionListener    fileToolFlElementListActionListener;
  private FileToolActionListener    fileToolElementGruppeListener;

  private String                    gruppeId   = "";
  private String                    gruppeNavn = "";
  private Object                    gruppeData;
  private int                       gruppeSortNummer;

  public FileToolElementGruppe(FileToolElementGruppe parentFileToolElementGruppe, Filter filter, 
                               FileToolElementListe.OpdaterMode opdaterMode, String debugNavn)
  {
    this(parentFileToolElementGruppe, null, filter, opdaterMode, debugNavn);
  }

  /**
   * 
   * @param parentFileToolElementGruppe Grupperings ejer 
   * @param grupperingsRegel Grupperings strategi for continueneterne i underlisten (null er dog også understøttet)
   * @param filter Simpelt filter der angiver hvilket indhold der skal medtages
   * @param opdaterMode Angiver hvorledes denne liste til- og fjerner filer
   * @param debugNavn Navn til debug
   */
  public FileToolElementGruppe(FileToolElementGruppe  parentFileToolElementGruppe,
                               AbstractGrupperingsRegel    grupperingsRegel, 
                               Filter                 filter, 
                               FileToolElementListe.OpdaterMode opdaterMode,
                               String                 debugNavn)
  {
    this.parentFileToolElementGruppe  = parentFileToolElementGruppe;
    this.grupperingsRegel             = grupperingsRegel;
    this.opdaterMode                  = opdaterMode;
    this.debugNavn                    = debugNavn;
    fileToolElementListe              = new FileToolElementListe(filter, opdaterMode, this.debugNavn);
    if(fileToolFlElementListActionListener == null)
    {
      fileToolFlElementListActionListener = 
        new FileToolActionListener(this.debugNavn, this) 
        {public void actionPerformed(ActionEvent e) { eventFlFileToolElementListeActionPerformed(e);}};
    }
    // Every event from this group's own list is routed to
    // eventFlFileToolElementListeActionPerformed.
    fileToolElementListe.addActionListener(fileToolFlElementListActionListener);
    // The subgroup collections must exist before addUnderGruppe, soegUnderGruppe or any method
    // that locks underGrupper is called.
    resetUnderGruppe();
  }

  protected void resetUnderGruppe()
  {
    // The comparator reads the sort number and the name when a group is inserted, so both must be
    // set before addUnderGruppe; changing them later does not reorder the set.
    underGrupper     = new TreeSet<FileToolElementGruppe>(new NumericStringCompare());
    underGrupperHashMap = new HashMap<String,FileToolElementGruppe>();
    antalLibOpdateret = false;
  }
  
  /**
   * Works depth first: every subgroup is handled before this group turns notification back on and
   * fires EVENT_UPDATE_ALL, so a parent's event comes after those of all its descendants.
   */
  public void notifyAlleOmOpdaterAll()
  {
    if(underGrupper != null)
    {
      ProgressState  progressState = ProgressThreadData.createProgressState();;
      if(progressState != null)
      {
        // The progress maximum is the number of direct subgroups and it advances once per child;
        // nested calls create their own progress state, which may be null.
        progressState.setMaximum(underGrupper.size());
        progressState.setName("Notify alle");
      }
      
      
      synchronized(underGrupper)
      {
        Iterator iterator = underGrupper.iterator();
        while(iterator.hasNext())
        {
          FileToolElementGruppe fel = (FileToolElementGruppe)iterator.next();
          fel.notifyAlleOmOpdaterAll();
          if(progressState != null)
          {
            progressState.incCurrent();
          }
        }
      }
      ProgressThreadData.disposeProgressState(progressState);
    }
    setDoNotNotify(false);
    fireActionListeners(EVENT_UPDATE_ALL);
  }

  /**
   * Applies the flag to this group and every descendant; notifyAlleOmOpdaterAll clears it again
   * level by level.
   */
  public void setDontNotifyIAlleNiveauer(boolean val)
  {
    setDoNotNotify(val);
    synchronized(underGrupper)
    {
      Iterator iterator = underGrupper.iterator();
      while(iterator.hasNext())
      {
        FileToolElementGruppe fel = (FileToolElementGruppe)iterator.next();
        fel.setDontNotifyIAlleNiveauer(val);
      }
    }
  }
  
  protected void setFilter(Filter filter)
  {
    fileToolElementListe.setFilter(filter);
    // The subgroups are copied under the lock and the recursion runs outside it, so the lock is
    // not held while child lists change their filter.
    Collection     localUnderGrupper  = new ArrayList<FileToolElementGruppe>();
    synchronized(underGrupper)
    {
      localUnderGrupper.addAll(underGrupper);
    }
    Iterator iterator = localUnderGrupper.iterator();
    while(iterator.hasNext())
    {
      FileToolElementGruppe fel = (FileToolElementGruppe)iterator.next();
      fel.setFilter(filter);
    }
  }

  public Filter getFilter()
  {
    return fileToolElementListe.getFilter();
  }

  private void eventFlFileToolElementListeActionPerformed(ActionEvent e)
  {
    // Any event from the own list, whatever its command, is reported as EVENT_GRUPPE_AENDRET.
    fireActionListeners(EVENT_GRUPPE_AENDRET);
  }

  /**
   * Counts the direct subgroups, plus all deeper ones when the rule asks for all levels. Two
   * children with 3 subgroups each give 2 + 3 + 3 = 8. The result is cached until a subgroup is
   * added here or below, or the set is reset.
   */
  private int getAntalLib()
  {
    if(antalLibOpdateret)
    {
      return antalLib;
    }
    antalLib = underGrupper.size();
    // grupperingsRegel must be non-null here, because it is used without a check.
    if(grupperingsRegel.skalAntalUndergrupperVaereIAlleNiveauer())
    {
      synchronized(underGrupper)
      {
        for(Iterator iter = underGrupper.iterator(); iter.hasNext();)
        {
          FileToolElementGruppe fel = (FileToolElementGruppe) iter.next();
          // Each child answers from its own cache when that cache is still valid.
          antalLib += fel.getAntalLib();
        }
      }
    }
    antalLibOpdateret = true; 
    return antalLib;
  }

  public String toStringUdenSizeKald()
  {
    return toString(false);
  }

  public String toString()
  {
    return toString(true);
  }
  
  /**
   * With medSizeKald false only the name is returned, and the comparator uses this so that sort
   * order does not depend on counts; for example, 4 files and 2 subgroups give "Name <Filer: 4
   * Libs: 2>".
   */
  private String toString(boolean medSizeKald)
  {
    String size = "";
    if(medSizeKald)
    {
      if(fileToolElementListe.size() > 0)
      {
        size += "Filer: " + fileToolElementListe.size();
      }
      if(underGrupper.size() > 0)
      {
        if(size.length() > 0)
        {
          size += " ";
        }
        size += "Libs: " + getAntalLib();
      }
      if(size.length() > 0)
      {
        size = " <" + size + ">";
      }
    }
    String res;
    if(grupperingsRegel != null)
    {
      res = gruppeNavn + size;
    }
    else
    {
      res = "NULL!!!!!!! " + size;
    }
    return res;
  }

  /**
   * Sortering efter sortnummer og derefter numerisk på strengrepræsentationen
   */
  private class NumericStringCompare implements Comparator<FileToolElementGruppe>
  {
    public int compare(FileToolElementGruppe o1, FileToolElementGruppe o2)
    {
      int num1 = o1.getGruppeSortNummer();
      int num2 = o2.getGruppeSortNummer();
      if(num1 != num2)
      {
        // A lower sort number always comes first, whatever the names are.
        return num1 > num2 ? 1 : -1;
      }
      
      // Groups with equal sort numbers are ordered by name using the numeric string compare.
      int sortEfterTekst = StringUtil.getNumericStringCompare().compare(o1.toStringUdenSizeKald(), o2.toStringUdenSizeKald());
      if(sortEfterTekst != 0)
      {
        return sortEfterTekst;
      }
      // grupper med samme tekst betragtes aldrig som ens, så TreeSet beholder dem alle
      return -1;
    }
  }

  /**
   * Adds a child, resets the count cache here and in every ancestor, because their totals may
   * include deeper groups, then forwards the child's events and fires EVENT_GRUPPE_TILFOEJ.
   */
  public void addUnderGruppe(FileToolElementGruppe fileToolElementGruppe)
  {
    synchronized(underGrupper)
    {
      underGrupper.add(fileToolElementGruppe);
      underGrupperHashMap.put(fileToolElementGruppe.getGruppeId(), fileToolElementGruppe);
      antalLibOpdateret = false; 
      for(FileToolElementGruppe p = parentFileToolElementGruppe; p != null; p = p.parentFileToolElementGruppe)
      {
        p.antalLibOpdateret = false;
      }
    }
    if(fileToolElementGruppeListener == null)
    {
      // A single forwarding listener is shared by all children of this group.
      fileToolElementGruppeListener = new FileToolActionListener(debugNavn, this)
      {public void actionPerformed(ActionEvent e) { eventFileToolElementGruppeActionPerformed(e);}};
    }
    fileToolElementGruppe.addActionListener(fileToolElementGruppeListener);
    fireActionListeners(EVENT_GRUPPE_TILFOEJ);
  }

  protected void eventFileToolElementGruppeActionPerformed(ActionEvent e)
  {
    fireActionListeners(e); // videresend event
  }

  public int size()
  {
    return underGrupper.size();
  }

  /**
   * Returns an iterator over a snapshot, so callers can walk the subgroups without holding the
   * lock while groups are added.
   */
  public Iterator<FileToolElementGruppe> clonedIterator()
  {
    Iterator res;
    synchronized(underGrupper)
    {
      ArrayList list = new ArrayList<FileToolElementGruppe>();
      list.addAll(underGrupper);
      res = list.iterator();
    }
    return res;
  }

  /**
   * Looks only among direct children and returns null when no child has this id.
   */
  public FileToolElementGruppe soegUnderGruppe(String gruppeId)
  {
    FileToolElementGruppe res;
    synchronized(underGrupper)
    {
      res = underGrupperHashMap.get(gruppeId);
    }
    return res;
  }

  @Override
  public void setDoNotNotify(boolean b)
  {
    super.setDoNotNotify(b);
  }

  public AbstractGrupperingsRegel getGrupperingsRegel()
  {
    return grupperingsRegel;
  }
  
  public void setGrupperingsRegel(AbstractGrupperingsRegel grupperingsRegel)
  {
    this.grupperingsRegel = grupperingsRegel;
  }

  public void addInternEntitetsElement(FileToolElement fileToolElement)
  {
    // Returns early when the list does not accept the element, so no listener is attached in that
    // case.
    if(!getFileToolElementListe().addInternEntitetsElement(fileToolElement))
    {
      return;
    }
    if(fileToolEnElementActionListener == null)
    {
      fileToolEnElementActionListener = new FileToolActionListener(debugNavn, this)
      {
        public void actionPerformed(final ActionEvent e) 
        { 
          // Only when the direct parent is a root group may that root veto the handling.
          if(parentFileToolElementGruppe instanceof FileToolElementRootGruppe)
          {
            if(!((FileToolElementRootGruppe)parentFileToolElementGruppe).executeFileToolEnElementAction())
            {
              return;
            }
          }
          
          Runnable runnable = new Runnable()
          {
            public void run()
            {
              eventEnFileToolElementActionPerformed(e);
            }
          };

          // The check and the removal run later on the Swing event thread instead of in the thread
          // that fired the event.
          SwingUtilities.invokeLater(runnable);
        }
      };
    }
    fileToolElement.addActionListener(fileToolEnElementActionListener);
  }
  
  private void eventEnFileToolElementActionPerformed(ActionEvent e)
  {
    // The event source must be the FileToolElement itself.
    final FileToolElement fileToolElement = (FileToolElement)e.getSource();

    if(skalEntitetsElementFjernesFraGruppe(fileToolElement))
    {
      removeFraGrupper(fileToolElement);
      // Fires with the element as source, after it has already been removed from the groups.
      fireActionListeners(fileToolElement, 0, EVENT_REMOVE_AND_ADD);  // efter at removeFraGrupper er kaldt
    }    
  }

  /**
   * Returns true when none of the element's computed paths has an id string equal to this group's
   * full id; for example, a group "a" under top-level group "x" has the id "x@a" and is kept when
   * a path yields "x@a".
   */
  public boolean skalEntitetsElementFjernesFraGruppe(FileToolElement fileToolElement)
  {
    List<GrupperingsSti> grupperingsStier = grupperingsRegel.beregnGrupperingsStier(fileToolElement);
    String idString = this.getFuldIdString();
    for(int i = 0; i < grupperingsStier.size(); i++)
    {
      GrupperingsSti grupperingsSti = grupperingsStier.get(i);
      if(grupperingsSti.toIdString().equals(idString))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Each computed path is followed from this group downward, starting at path index 0.
   */
  public void removeFraGrupper(FileToolElement fileToolElement)
  {
    List<GrupperingsSti> grupperingsStier = grupperingsRegel.beregnGrupperingsStier(fileToolElement);
    for(int i = 0; i < grupperingsStier.size(); i++)
    {
      GrupperingsSti grupperingsSti = grupperingsStier.get(i);
      removeFraGrupper(fileToolElement, grupperingsSti, 0);
    }
  }

  /**
   * Removes the element from this level if present, then descends to the next path element only
   * when it was not found here or the rule counts all levels. With path [a,b] and the element only
   * in b: the element is not here, so the walk goes to a, is not found there, goes to b, is
   * removed, and stops because index 2 reaches the path size.
   */
  private void removeFraGrupper(FileToolElement fileToolElement, 
                                GrupperingsSti grupperingsSti, 
                                int currentIndex)
  {
    boolean contains = getFileToolElementListe().entitetContains(fileToolElement);
    if(contains)
    {
      removeInternEntitetsElement(fileToolElement); // fra listen
    }
    if(currentIndex >= grupperingsSti.elementer.size())
    {
      return;
    }
    if(!contains || grupperingsRegel.skalAntalUndergrupperVaereIAlleNiveauer())
    {
      GrupperingsStiElement grupperingsStiElement = 
        grupperingsSti.elementer.get(currentIndex);
      FileToolElementGruppe underFileToolElementGruppe = 
        soegUnderGruppe(grupperingsStiElement.getGruppeId());
      if(underFileToolElementGruppe == null) 
      {
        // Stops quietly when the path leads to a group that does not exist.
        return;
      }
      underFileToolElementGruppe.removeFraGrupper(fileToolElement, grupperingsSti, currentIndex + 1);
    }
  }

  public FileToolElementGruppe findFileToolElementListeForIDString(String idString)
  {
    return findFileToolElementListeForIDString(idString, true);
  }

  public FileToolElementGruppe findFileToolElementListeNaermestIDString(String idString)
  {
    return findFileToolElementListeForIDString(idString, false);
  }

  /**
   * Splits at the first "@" and resolves one id per level. For "x@a", child x is found and then
   * "a" is looked up inside x. A missing level gives null when mustEqual is true, and the deepest
   * group found so far when it is false.
   */
  private FileToolElementGruppe findFileToolElementListeForIDString(String idString, boolean mustEqual)
  {
    // A null id returns null in both modes.
    if(idString == null)
    {
      return null;
    }
    String firstIdElement;
    String restIdString = null;
    int atIndex = idString.indexOf("@");
    if(atIndex == -1)
    {
      firstIdElement = idString;
    }
    else
    {
      firstIdElement = idString.substring(0, atIndex);
      restIdString = idString.substring(atIndex + 1);
    }
    FileToolElementGruppe subTilFileToolElementListeGruppe = soegUnderGruppe(firstIdElement);
    if(subTilFileToolElementListeGruppe == null)
    {

      if(mustEqual)
      {
        return null;
      }
      else
      {
        // nærmeste gruppe er denne
        return this;
      }
    }
    if(atIndex != -1)
    {
      return subTilFileToolElementListeGruppe.findFileToolElementListeForIDString(restIdString, mustEqual);
    }
    return subTilFileToolElementListeGruppe;
  }

  protected void disposeIAlleNiveauerProtected(boolean medListener)
  {
    if(grupperingsRegel != null)
    {
      grupperingsRegel.dispose();
    }
    // When medListener is true the element listeners and the list listener are detached and the
    // list is disposed; when it is false the list is left as it is.
    if(medListener)
    {
      for(Iterator iter = getFileToolElementListe().clonedEntitetIterator(); iter.hasNext();)
      {
        FileToolElement fileToolElement = (FileToolElement)iter.next();
        fileToolElement.removeActionListener(fileToolEnElementActionListener);
      }
      fileToolElementListe.removeActionListener(fileToolFlElementListActionListener);
      fileToolElementListe.dispose();
    }
    // Each child is first detached from the forwarding listener and then always disposed with its
    // listeners, down through all levels.
    for(Iterator iter = clonedIterator(); iter.hasNext();)
    {
      FileToolElementGruppe fileToolElementGruppe = (FileToolElementGruppe) iter.next();
      fileToolElementGruppe.removeActionListener(fileToolElementGruppeListener);
      fileToolElementGruppe.disposeIAlleNiveauerProtected(true);
    }
  }

  protected void addTilGrupper(FileToolElement fileToolElement, boolean setDoNotNotify)
  {
    // Polls once per second until another thread sets the rule with setGrupperingsRegel; with no
    // rule, this blocks the calling thread.
    while(grupperingsRegel == null)
    {
      // vent til grupperingsRegel er sat
      Util.printMessageWithSourceLine("grupperingsRegel == null ????");
      Util.sleep(1000);
    }
    // An element with several paths is placed once along each path.
    List<GrupperingsSti> grupperingsStier = grupperingsRegel.beregnGrupperingsStier(fileToolElement);
    for(int i = 0; i < grupperingsStier.size(); i++)
    {
      GrupperingsSti grupperingsSti = grupperingsStier.get(i);
      addTilGrupper(fileToolElement, setDoNotNotify, grupperingsSti, 0);
    }

  }

  /**
   * Tilføjer elementet rekursivt langs grupperingsstien fra currentIndex.
   * Manglende undergrupper oprettes undervejs. Elementet lægges i gruppen
   * på sidste niveau, og på alle niveauer hvis stien angiver det.
   * 
   * @param fileToolElement
   * @param setDoNotNotify
   * @param grupperingsSti
   * @param currentIndex
   */
  private void addTilGrupper(FileToolElement fileToolElement, 
                             boolean         setDoNotNotify,
                             GrupperingsSti  grupperingsSti, 
                             int             currentIndex)
  {
    // The path must have an element at currentIndex; id and name each fall back on the other when
    // one of them is null.
    GrupperingsStiElement grupperingsStiElement = grupperingsSti.elementer.get(currentIndex);
    String gruppeId   = grupperingsStiElement.getGruppeId();
    String gruppeNavn = grupperingsStiElement.getGruppeNavn();
    if(gruppeNavn == null)
    {
      gruppeNavn = gruppeId;
    }
    if(gruppeId == null)
    {
      gruppeId = gruppeNavn;
    }

    FileToolElementGruppe underFileToolElementGruppe = soegUnderGruppe(gruppeId);
    if(underFileToolElementGruppe == null)
    {
      // A new child takes over this group's filter, rule and update mode, and receives id, name,
      // data and sort number before insertion, because the comparator needs them.
      Filter subFilter = getFilter();
      underFileToolElementGruppe = new FileToolElementGruppe(this, 
                                                             grupperingsRegel, 
                                                             subFilter, 
                                                             getOpdaterMode(), 
                                                             "Under gruppe " + currentIndex);

      underFileToolElementGruppe.setGruppeId(gruppeId);
      underFileToolElementGruppe.setGruppeNavn(gruppeNavn);
      underFileToolElementGruppe.setGruppeData(grupperingsStiElement.getGruppeData());
      underFileToolElementGruppe.setGruppeSortNummer(grupperingsStiElement.getGruppeSortNummer());
      // This lets a bulk load silence the new groups; notifyAlleOmOpdaterAll turns notification
      // back on later.
      if(setDoNotNotify)
      {
        underFileToolElementGruppe.setDoNotNotify(true);
      }
      addUnderGruppe(underFileToolElementGruppe);
    }
    // For a path of 3 elements, index 2 is the last level; only there is the element always added,
    // while upper levels also get it when tilfoejTilAlleNiveauer is set.
    boolean erSidsteNiveau = (currentIndex + 1 >= grupperingsSti.elementer.size());
    if(erSidsteNiveau || grupperingsSti.tilfoejTilAlleNiveauer)
    {
      underFileToolElementGruppe.addInternEntitetsElement(fileToolElement);
      if(erSidsteNiveau)
      {
        return;
      }
    }
    // Recurses one path level deeper inside the child group.
    underFileToolElementGruppe.addTilGrupper(fileToolElement, setDoNotNotify, grupperingsSti, currentIndex + 1);
  }

  public boolean removeInternEntitetsElement(FileToolElement fileToolElement)
  {
    // The listener is detached before removal so the element stops triggering regrouping checks;
    // the result is the list's own answer.
    fileToolElement.removeActionListener(fileToolEnElementActionListener);
    return getFileToolElementListe().removeInternEntitetsElement(fileToolElement);
  }
  
  /**
   * @return the fileToolElementListe
   */
  public FileToolElementListe getFileToolElementListe()
  {
    return fileToolElementListe;
  }

  /**
   * @return the opdaterMode
   */
  public FileToolElementListe.OpdaterMode getOpdaterMode()
  {
    return opdaterMode;
  }

  /**
   * Builds the id string from the top group down: the top group contributes "" and each level
   * below adds "@" plus its id, so a child of the top group gets just its own id.
   */
  public String getFuldIdString()
  {
    if(parentFileToolElementGruppe == null)
    {
      return "";
    }
    String res = parentFileToolElementGruppe.getFuldIdString(); 
    if(res.length() > 0)
    {
      res += "@";
    }
    return res + getGruppeId();
  }

  /**
   * @return Returns the gruppeId.
   */
  public String getGruppeId()
  {
    return gruppeId;
  }

  /**
   * @param gruppeParId The group id to set.
   */
  public void setGruppeId(String gruppeParId)
  {
    this.gruppeId = gruppeParId;
  }

  public String getGruppeNavn()
  {
    return gruppeNavn;
  }

  public void setGruppeNavn(String gruppeNavn)
  {
    this.gruppeNavn = gruppeNavn;
  }

  public Object getGruppeData()
  {
    return gruppeData;
  }

  /**
   * @param gruppeData the gruppeData to set
   */
  public void setGruppeData(Object gruppeData)
  {
    this.gruppeData = gruppeData;
  }

  public int getGruppeSortNummer()
  {
    return gruppeSortNummer;
  }

  /**
   * Denne bruges af tree sortering
   * @param gruppeSortNummer
   */
  public void setGruppeSortNummer(int gruppeSortNummer)
  {
    // The value only counts at insertion time, because the set is not re-sorted when it changes
    // later.
    this.gruppeSortNummer = gruppeSortNummer;
  }
  
}
