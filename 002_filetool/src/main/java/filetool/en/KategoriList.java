/*
 * Keeps an ordered, duplicate-free set of Kategori objects that reports every change to its own
 * action listeners as Add, Remove, Swap and Sorteret events. Each list registers one shared
 * listener on every Kategori it holds, so a Kategori that fires "Delete" removes itself from every
 * list that contains it. Only category IDs are serialized; a loaded list starts uninitialised, and
 * its first validated call rebuilds the set from those IDs through KategoriTrae. The static
 * helpers collect the categories open to free search that no element of the Model uses. A list can
 * be disposed, which detaches its listener from its categories; later use only logs a message.
 */
package filetool.en;

import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Ordered set of categories; the optional one-per-group rule makes add replace any member that has
 * the same KategoriGruppe.
 */
public class KategoriList
        extends ActionList
        implements Serializable,
                   Comparable<KategoriList>,
                   Iterable<Kategori> {

  /**
   * Source of the per-instance debug numbers; every constructor call and every clone takes a fresh
   * one.
   */
  private static int naestelistNummer = 1;
  /**
   * Action commands passed to fireActionListeners; Swap and Sorteret are fired without a single
   * category attached.
   */
  public static final String EVENT_REMOVE = "Remove";
  public static final String EVENT_ADD = "Add";

  public static final String EVENT_SWAP = "Swap";
  public static final String EVENT_SORTERET = "Sorteret";

  /**
   * Returns the first free category, or null when none is free, and disposes the temporary list in
   * both cases.
   */
  public static Kategori findFriKategori(KategoriList findFleremukligeKategorier) {
    KategoriList kList = findAlleFriKategorier(findFleremukligeKategorier);
    if (kList.size() == 0) {
      kList.dispose();
      return null;
    }
    Kategori k = (Kategori) kList.get(0);
    kList.dispose();
    return k;
  }

  /**
   * Builds a new list of free-search categories that no entity element uses; the caller owns the
   * result and should dispose it.
   */
  public static KategoriList findAlleFriKategorier(KategoriList findFleremukligeKategorier) {

    // With a null argument the candidates are every category in KategoriTrae; otherwise they come
    // from a snapshot of the given list.
    Iterator itFleremukligeKat = null;
    if (findFleremukligeKategorier == null) {
      itFleremukligeKat = KategoriTrae.getAlleKategorier().iterator();
    } else {
      itFleremukligeKat = findFleremukligeKategorier.clonedIterator();
    }

    KategoriList kategoriList = new KategoriList(itFleremukligeKat, "findAlleFriKategorier 1");

    // Each candidate is expanded recursively; with true, only categories allowed in free search
    // are kept, while descent still follows getSoegFriIgennem.
    while (itFleremukligeKat.hasNext()) {
      kategoriList.addNySuperFriKategori(
          (Kategori) itFleremukligeKat.next(), true); // super = recursive add for undertræ
    }

    // Each element's categories are removed from the result, and both loops stop as soon as the
    // result is empty, since nothing more can be removed.
    if (kategoriList.size() > 0) { // tag bort kategorier, der bruges:

      // A snapshot iterator keeps the scan independent of changes to the element list.
      Iterator elementIterator = Model.getModel().getEntitetsElementer().clonedIterator();

      while (elementIterator.hasNext()) {
        FileToolElement fte = (FileToolElement) elementIterator.next();
        KategoriList elementKategoriList = fte.getKategorierCloned("findAlleFriKategorier 2");

        Iterator itKat = elementKategoriList.iterator();
        elementKategoriList.dispose();

        while (itKat.hasNext()) {
          kategoriList.remove((Kategori) itKat.next());
          if (kategoriList.size() == 0) {
            break;
          }
        }

        if (kategoriList.size() == 0) {
          break;
        }
      }
    }

    return kategoriList;
  }

  /**
   * Opretter en tom KategoriList til <code>ejer</code> (uden navn).
   *
   * @param ejer KategoriList'ens ejer
   */
  public KategoriList(Object ejer) {
    // A null owner is only logged; the list still works, and the owner is used only in debug
    // output.
    this(ejer, null);
  }

  /**
   * Opretter en tom KategoriList til <code>ejer</code> (med angivet <code>navn</code>).
   *
   * @param ejer KategoriList'ens ejer
   * @param navn KategoriList'ens navn - blot for fejlsituations outputs skyld.
   */
  public KategoriList(Object ejer, String navn) {
    this.ejer = ejer;

    if (this.ejer == null) {
      Util.printMessageWithSourceLine("ejer == null");
    }

    this.navn = navn;

    // A newly built list counts as initialised; only a deserialized instance, whose transient flag
    // defaults to false, goes through initer.
    nummer = naestelistNummer++;
    initeret = true;
    haandterKunEnIGruppe = false;
  }

  /** Initerer KategoriList. Metoden kan kun kaldes lige efter load. */
  public void initer() {
    // Throws if called twice, so only the first validated call after deserialization can rebuild
    // the set.
    if (initeret) {
      throw new RuntimeException("Er allerede initeret");
    }

    // The flag is set before setFraId, because setFraId calls removeAll, which runs valider again;
    // setting it later would start the rebuild a second time.
    initeret = true;
    if (kategorierIDerTilSerialicering != null) {
      setFraId(kategorierIDerTilSerialicering, null);
    } else { // returnerer hvis intet at initere:
      if (kategorier == null) {
        return;
      }

      // When no IDs were stored, any categories already present only get this list's listener
      // registered again.
      for (Kategori kategori : kategorier) {
        kategori.addActionListener(opretActionListener());
      }
    }
  }

  private void validerAntal() {
  }

  /**
   * Every public accessor goes through this check, which triggers lazy initialisation after load
   * and logs, without throwing, any use during or after dispose.
   */
  private void valider() {
    if (!initeret) {
      initer();
    }

    if (disposes) {
      Util.printMessageWithSourceLine("disposes");
    }
    if (isDisposed) {
      Util.printMessageWithSourceLine(
          "Bruges, men er disposed!!!! "
              + nummer
              + " "
              + navn
              + " "
              + disposedStackTrace);
    }
  }

  /**
   * Antallet af kategorier.
   *
   * @return antallet af kategorier
   */
  public int size() {
    valider();
    if (kategorier == null) {
      return 0;
    }

    return kategorier.size();
  }

  /**
   * Returnerer elementet med index <code>i</code>.
   *
   * @param i elements indexnummer
   * @return elementet
   */
  public Kategori get(int i) {
    // Walks the set from the start, so each call costs O(i); an index past the end throws.
    valider();
    if (kategorier == null) {
      throw new RuntimeException("kategorier == null");
    }
    // TODO: optimer
    for (Kategori kategori : kategorier) {
      if (i-- == 0) return kategori;
    }
    throw new RuntimeException("" + i);
  }

  /**
   * Returns the insertion-order position using equals, or -1 when the list is empty or k is
   * absent.
   */
  public int indexOf(Kategori k) {
    valider();
    if (kategorier == null) {
      return -1;
    }
    // TODO: optimer
    int index = 0;
    for (Kategori kategori : kategorier) {
      if (k.equals(kategori)) {
        return index;
      }
      index++;
    }
    return -1;
  }

  public boolean contains(Kategori k) {
    valider();
    if (kategorier == null) {
      return false;
    }

    return kategorier.contains(k);
  }

  /**
   * The returned index refers to the argument list, not this one; for example, this = [B],
   * argument = [A, B] gives 1.
   */
  public int findFoersteContainedKategoriIndex(
      KategoriList kategoriListeDerDerSkalLedesEfterFoersteKategoriFra) {
    valider();
    if (kategorier == null) {
      return -1;
    }

    // TODO: Optimer
    for (int i = 0; i < kategoriListeDerDerSkalLedesEfterFoersteKategoriFra.size(); i++) {
      if (contains(kategoriListeDerDerSkalLedesEfterFoersteKategoriFra.get(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Om mindst en af kategorierne i <code>kategoriListe</code> findes i denne liste.
   *
   * @param kategoriListe kategorierne der ledes efter
   * @return om mindst en findes
   */
  public boolean containsMindstEn(KategoriList kategoriListe) {
    return findFoersteContainedKategoriIndex(kategoriListe) != -1;
  }

  /**
   * Returnerer den f?rste kategori med navn efter wildcard.
   *
   * @param wildcardfilter wildcardfilter
   * @return den f?rste kategori med navn efter wildcard
   */
  public Kategori findFoersteKategoriMedNavneWildcard(String wildcardfilter) {
    valider();

    if (kategorier == null) {
      return null;
    }

    for (Kategori kategori1 : kategorier) {
      if (StringUtil.doesStringMatchMultiWildcard(
          kategori1.getNavn(), wildcardfilter, true)) {
        return kategori1;
      }
    }
    return null;
  }

  /**
   * Tilf?jer en kategori - forudsat at den ikke allerede er med.
   *
   * @param kategori kategori
   * @return om listens tilstand er ?ndret
   */

  public synchronized boolean add(Kategori kategori) {
    valider();

    // A null category is ignored and reported as no change.
    if (kategori == null) {
      return false;
    }

    if (kategorier == null) {
      kategorier = new LinkedHashSet();
    }

    // Duplicates are rejected before the group rule runs, so re-adding a member neither removes
    // anything nor fires an event.
    if (contains(kategori)) {
      return false;
    }

    validerAntal();

    // Example: the list holds A in group G and B (also group G) is added; A loses this list's
    // listener, is removed and a Remove is fired, then B is added and an Add is fired.
    if (haandterKunEnIGruppe) { // Hvis der allerede findes en der er
      // kategori i samme gruppe, s? fjernes den gamle
      // kategori:
      if (kategori.getKategoriGruppe() != null) {

        Iterator it2 = kategorier.iterator();

        while (it2.hasNext()) {
          Kategori eksisterendeKat = (Kategori) it2.next();
          // Groups are compared by identity, and categories without a group never replace each
          // other.
          if (eksisterendeKat.getKategoriGruppe() != null
              && eksisterendeKat.getKategoriGruppe() == kategori.getKategoriGruppe()) {
            eksisterendeKat.removeActionListener(actionListener);
            it2.remove();
            fireActionListeners(eksisterendeKat, 0, EVENT_REMOVE);
          }
        }
      }
    }

    kategorier.add(kategori);
    validerAntal();

    // The same listener object is shared by all categories, so removal can detach it with a single
    // reference.
    kategori.addActionListener(opretActionListener());
    fireActionListeners(kategori, 0, EVENT_ADD);

    return true;
  }

  /**
   * Creates the shared listener lazily on first need and reuses it afterwards.
   */
  private java.awt.event.ActionListener opretActionListener() {
    valider();
    if (actionListener == null) {
      actionListener =
          new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              eventKategoriActionPerformed(e);
            }

            public String toString() {
              return super.toString() + " " + toDebugString();
            }
          };
    }
    return actionListener;
  }

  private String toDebugString() {
    return ""
        + (ejer != null
            ? ejer.getClass().toString()
            : "")
        + " "
        + navn
        + " "
        + nummer
        + " "
        + "Ejer: "
        + "\""
        + ejer
        + "\" "
        + toString();
  }

  /**
   * Only the "Delete" command has an effect: the deleted Kategori is removed from this list, which
   * fires a Remove event.
   */
  private void eventKategoriActionPerformed(ActionEvent e) {
    valider();
    if (e.getActionCommand().equals("Delete")) {
      remove((Kategori) e.getSource());
    }
  }

  /**
   * Tilf?jer en liste af kategorier.
   *
   * @param kategoriList liste af kategorier
   * @return om listens tilstand er ?ndret
   */
  public synchronized boolean add(KategoriList kategoriList) {
    valider();

    if (kategoriList == null) {
      return false;
    }

    boolean aendret = false;
    // Adds each category through add(Kategori), so duplicates and the one-per-group rule apply to
    // each one; returns true if any add succeeded.
    Iterator it = kategoriList.iterator();
    while (it.hasNext()) {
      Kategori kategori = (Kategori) it.next();
      if (add(kategori)) {
        aendret = true;
      }
    }
    return aendret;
  }

  /**
   * Fjerner kategorien p? position <code>i</code>.
   *
   * @param i positionen
   * @return om listen ?ndrede sig
   */
  public synchronized boolean remove(int i) {
    valider();
    if (kategorier == null) {
      return false;
    }

    boolean slettet = false;

    validerAntal();

    // get throws when i is out of range, so the list is unchanged in that case.
    final Kategori kategori = (Kategori) get(i);
    kategorier.remove(kategori);
    validerAntal();

    if (kategori != null) {
      // A missing listener is only logged; the Remove event is still fired.
      if (!kategori.removeActionListener(actionListener)) {
        Util.printMessageWithSourceLine("!removed for " + kategori + " in " + this);
      }
      fireActionListeners(kategori, 0, EVENT_REMOVE);
      slettet = true;
    }

    // An emptied set is reset to null; every reader treats null as an empty list.
    if (kategorier.size() == 0) {
      kategorier = null;
      slettet = true;
    }
    return slettet;
  }

  /**
   * Fjerner en kategori.
   *
   * @param kategori kategorien
   * @return om listen ?ndrede sig
   */
  public synchronized boolean remove(Kategori kategori) {
    valider();
    if (kategorier == null) {
      return false;
    }

    validerAntal();

    // Returns false without firing anything when the category is not a member.
    boolean slettet = kategorier.remove(kategori);
    if (!slettet) {
      return false;
    }
    validerAntal();
    if (slettet) {
      kategori.removeActionListener(actionListener);
      fireActionListeners(kategori, 0, EVENT_REMOVE);
    }

    // Same emptied-means-null rule as remove(int).
    if (kategorier.size() == 0) {
      kategorier = null;
    }

    return slettet;
  }

  /**
   * Fjerner en liste af kategorier.
   *
   * @param kategoriList kategoriList
   * @return om listens tilstand er ?ndret
   */
  public synchronized boolean remove(KategoriList kategoriList) {
    // Delegates to remove(Kategori) for each entry and reports true if any removal happened;
    // unlike the other mutators, it does not call valider on this list first.
    boolean aendret = false;
    Iterator it = kategoriList.iterator();
    while (it.hasNext()) {
      Kategori kategori = (Kategori) it.next();
      if (remove(kategori)) {
        aendret = true;
      }
    }
    return aendret;
  }

  /**
   * Fjerner alle kategorier.
   *
   * @return om kategorierne var der overhovedet
   */
  public synchronized boolean removeAll() {
    valider();
    if (kategorier == null) {
      return false;
    }

    boolean aendret = false;
    validerAntal();
    // The field and the stored IDs are cleared before any event fires, so listeners see an already
    // empty list; the iterator still walks the old set.
    Iterator it = kategorier.iterator();
    kategorier = null;
    kategorierIDerTilSerialicering = null;

    validerAntal();

    while (it.hasNext()) {
      Kategori kategori = (Kategori) it.next();

      kategori.removeActionListener(actionListener);
      fireActionListeners(kategori, 0, EVENT_REMOVE);
      aendret = true;
    }

    return aendret;
  }

  /**
   * Bytter om p? positionerne af to kategorier.
   *
   * @param index1 position 1
   * @param index2 position 2
   * @return om der blev omrokeret p? kategorierne
   */
  public synchronized boolean swap(int index1, int index2) {
    valider();

    if (kategorier == null) {
      return false;
    }

    if (index1 == index2) {
      return false;
    }

    // Both indices must lie within 0..size-1, otherwise nothing changes and no event fires.
    if (index1 >= 0 && index1 < kategorier.size() && index2 >= 0 && index2 < kategorier.size()) {
      // LinkedHashSet has no positional set, so the order is rebuilt from a list: [A, B, C] with
      // swap(0, 2) becomes [C, B, A].
      ArrayList list = new ArrayList(kategorier);
      Kategori tmpKategori = (Kategori) list.get(index1);
      list.set(index1, (Kategori) list.get(index2));
      list.set(index2, tmpKategori);
      kategorier = new LinkedHashSet(list);
      fireActionListeners(EVENT_SWAP);
      return true;
    }
    return false;
  }

  /**
   * Sorterer KategoriList efter en given Comparator.
   *
   * @param comparator comparatoren
   * @return om rækkefølgen er ændret
   */
  public synchronized boolean sorter(Comparator<Kategori> comparator) {
    valider();
    if (kategorier == null) {
      return false;
    }

    // A null comparator sorts by the natural ordering of Kategori.
    ArrayList list = new ArrayList(kategorier);
    Collections.sort(list, comparator);

    // Old and new order are compared pairwise; both have the same length, so listItr never runs
    // out first.
    Iterator kategoriIter = kategorier.iterator();
    Iterator listItr = list.iterator();
    boolean aendret = false;
    while (kategoriIter.hasNext()) {
      if (!kategoriIter.next().equals(listItr.next())) {
        aendret = true;
        break;
      }
    }

    // The set is rebuilt even when the order is unchanged, but Sorteret fires only on a real
    // change.
    kategorier = new LinkedHashSet(list);

    if (aendret) {
      fireActionListeners(EVENT_SORTERET);
    }
    return aendret;
  }

  /**
   * Sorterer kategorierne efter deres naturlige orden. Se {@link #sorter(Comparator)}.
   *
   * @return om rækkefølgen er ændret
   */
  public synchronized boolean sorter() {
    return sorter(null);
  }

  /**
   * Returnerer en kopi af listen med kategorierne.
   *
   * @return listen
   */
  public synchronized List<Kategori> getKategorierCloned() {
    // Returns a fresh list, so callers can change it without touching this set.
    if (kategorier == null) {
      return new ArrayList();
    }
    return new ArrayList(kategorier);
  }

  @Override
  public int compareTo(final KategoriList kategoriList) {
    valider();

    // hurtig return
    if (kategorier == kategoriList.kategorier) {
      return 0;
    }

    // An empty list sorts before a non-empty one; otherwise both sides are sorted with
    // Util.sortCollection and compared element by element.
    if (kategorier == null) {
      return -1;
    }
    if (kategoriList.kategorier == null) {
      return 1;
    }

    List list = Util.sortCollection(kategorier);
    List kategoriListList = Util.sortCollection(kategoriList.kategorier);

    Iterator it1 = list.iterator();
    Iterator it2 = kategoriListList.iterator();
    while (it1.hasNext() && it2.hasNext()) {
      Object obj1 = it1.next();
      Object obj2 = it2.next();

      int compare = ((Kategori) obj1).compareTo((Kategori) obj2);
      if (compare != 0) {
        return compare;
      }
    }

    // When all shared positions are equal, the list with elements left over sorts first: [A, B]
    // compared with [A] gives -1.
    if (!it1.hasNext() && !it2.hasNext()) {
      return 0;
    }
    if (it1.hasNext()) {
      return -1;
    }
    return 1;
  }

  /**
   * Bruges når elementer skal slettes.
   *
   * @return om mindst en kategori har meldHvisSlettes
   */
  public synchronized boolean harEnMeldHvisSlettesKategori() {
    if (kategorier == null) {
      return false;
    }

    for (Kategori kategori : kategorier) {
      if (kategori.getMeldHvisSlettes()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Snapshot of the members flagged meldHvisSlettes, in list order; an empty list gives an empty
   * result.
   */
  public List<Kategori> getMeldHvisSlettesKategorier() {
    List r = new ArrayList();
    if (kategorier == null) {
      return r;
    }
    for (Kategori kategori : kategorier) {
      if (kategori.getMeldHvisSlettes()) {
        r.add(kategori);
      }
    }

    return r;
  }

  /**
   * Matches the group by identity; a null argument returns the first category that has no group.
   */
  public synchronized Kategori findKategoriMedKategoriGruppe(KategoriGruppe kategoriGruppe) {

    if (kategorier == null) {
      return null;
    }

    for (Kategori kategori : kategorier) {
      if (kategori.getKategoriGruppe() == kategoriGruppe) {
        return kategori;
      }
    }
    return null;
  }

  /**
   * Tilf?jer kategori og - hvis der s?ges igennem den - rekursivt dens underkategorier.
   *
   * @param kategori kategori
   */
  public void addNySuperShortcutKategori(Kategori kategori) {
    add(kategori);

    // s? der findes ogs? "under-shortcuts":
    if (kategori.getSoegShortcutIgennem()) {
      // Recurses into subcategories only while getSoegShortcutIgennem is true; add ignores the
      // ones already present.
      Iterator it = kategori.iterator();
      while (it.hasNext()) {
        Kategori underKat = (Kategori) it.next();
        addNySuperShortcutKategori(underKat);
      }
    }
  }

  public void addNySuperFriFraUnderKategorier(
      KategoriList kList, boolean findKunBrugbareITertiærOverbetingelser) {

    // Calls the addNySuperFriFraUnderKategorier overload for each category of kList with the same
    // flag.
    for (Iterator iterator = kList.iterator(); iterator.hasNext(); ) {
      Kategori k = (Kategori) iterator.next();

      addNySuperFriFraUnderKategorier(k, findKunBrugbareITertiærOverbetingelser);
    }
  }

  public void addNySuperFriFraUnderKategorier(
      KategoriTrae kategoriTrae, boolean findKunBrugbareITertiærOverbetingelser) {

    // Each element the tree's iterator yields is expanded with addNySuperFriKategori.
    for (Iterator iterator = kategoriTrae.iterator(); iterator.hasNext(); ) {
      Kategori element = (Kategori) iterator.next();
      addNySuperFriKategori(element, findKunBrugbareITertiærOverbetingelser);
    }
  }

  public void addNySuperFriKategori(
      Kategori kategori, boolean findKunBrugbareITertiærOverbetingelser) {

    // With the flag false every visited category is added; with true only those allowed in free
    // search are added.
    if (kategori.getTilladtIFriSoegning() || !findKunBrugbareITertiærOverbetingelser) {
      add(kategori);
    }

    // Descent depends only on getSoegFriIgennem, so a category that is not added can still
    // contribute its subcategories.
    if (kategori.getSoegFriIgennem()) {
      Iterator it = kategori.iterator();
      while (it.hasNext()) {
        Kategori underkategori = (Kategori) it.next();
        addNySuperFriKategori(underkategori, findKunBrugbareITertiærOverbetingelser);
      }
    }
  }

  /**
   * The copy takes this list as its owner, keeps the one-per-group setting and shares the same
   * Kategori objects, each of which also gets the copy's listener.
   */
  public synchronized KategoriList clone(String nytNavn) {
    valider();

    KategoriList r = new KategoriList(this, nytNavn);
    // The constructor already took one number, so each clone advances the counter by two.
    r.nummer = naestelistNummer++;
    r.setHaandterKunEnIGruppe(haandterKunEnIGruppe);

    // Because the group setting is copied before adding, entries are checked against the group
    // rule again, which can explain the size warning below.
    for (Iterator iterator = iterator(); iterator.hasNext(); ) {
      Kategori k = (Kategori) iterator.next();
      r.add(k);
    }

    if (r.size() != size()) {
      System.out.println("kategoriList.size() != size() " + r.size() + " != " + size() + " " + this);
    }
    return r;
  }

  /**
   * Order-sensitive comparison through get(i), so it costs O(n²) for n categories.
   */
  public boolean equals(Object obj) {
    valider();

    if (!(obj instanceof KategoriList)) {
      return false;
    }

    KategoriList ansan = (KategoriList) obj;

    if (size() != ansan.size()) {
      return false;
    }

    for (int i = 0; i < size(); i++) {
      if (!get(i).equals(ansan.get(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Iterates over a copy, so the list can be changed while iterating.
   */
  public Iterator<Kategori> clonedIterator() {
    valider();
    if (kategorier == null) {
      List<Kategori> list = new ArrayList<Kategori>();
      return list.iterator();
    }
    ArrayList<Kategori> list = new ArrayList<Kategori>();
    list.addAll(kategorier);
    return list.iterator();
  }

  /**
   * Live iterator over the set after validation; changing the list through add or remove while
   * iterating goes against the LinkedHashSet iteration rules.
   */
  public Iterator<Kategori> iterator() {
    valider();
    return iteratorUdenValidering();
  }

  /**
   * Skips valider, so it neither triggers lazy initialisation nor logs disposal warnings.
   */
  public Iterator<Kategori> iteratorUdenValidering() {
    if (kategorier == null) {
      List<Kategori> list = new ArrayList<Kategori>();
      return list.iterator();
    }
    final Iterator<Kategori> internIteratorTemp = kategorier.iterator();
    return new Iterator<Kategori>() {
      private Iterator<Kategori> internIterator = internIteratorTemp;
      private Kategori lastObject;

      // Removal through the iterator detaches this list's listener but fires no Remove event and
      // leaves an emptied set non-null.
      public void remove() {
        lastObject.removeActionListener(actionListener);
        internIterator.remove();
      }

      public boolean hasNext() {
        return internIterator.hasNext();
      }

      public Kategori next() {
        lastObject = internIterator.next();
        return lastObject;
      }
    };
  }

  /**
   * Counts members that also occur in the given list and returns false as soon as the count
   * exceeds max; with min 1 and max 1, two matches give false.
   */
  public boolean erIIterval(final KategoriList muligeKategorierIKategoriGruppe, int min, int max) {
    valider();

    int antal = 0;
    // A null list leaves the count at 0, so the result is true only when min is at most 0.
    if (muligeKategorierIKategoriGruppe != null) {
      for (Iterator iterator = iterator(); iterator.hasNext(); ) {
        Kategori k = (Kategori) iterator.next();
        if (muligeKategorierIKategoriGruppe.contains(k)) {
          if (++antal > max) {
            return false;
          }
        }
      }
    }

    return antal >= min;
  }

  /**
   * Uses the same wildcard match as findFoersteKategoriMedNavneWildcard, with the argument passed
   * as the pattern.
   */
  public boolean harEnMedPrefix(String prefix) {
    for (Iterator iterator = iterator(); iterator.hasNext(); ) {
      Kategori k = (Kategori) iterator.next();
      if (StringUtil.doesStringMatchMultiWildcard(k.getNavn(), prefix, true)) {
        return true;
      }
    }

    return false;
  }

  public synchronized String toString() {
    if (!KategoriTrae.actionListenersArePrinting) { // stopper
      // rekursion under udskrivning
      valider();
    }
    if (kategorier == null) {
      return "<ingen>";
    } else if (kategorier.size() > 100) {
      return new ArrayList(kategorier).subList(0, 100).toString() + " og flere......";
    } else {
      return kategorier.toString();
    }
  }

  public boolean getHaandterKunEnIGruppe() {
    valider();
    return haandterKunEnIGruppe;
  }

  public void setHaandterKunEnIGruppe(boolean haandterKunEnIGruppe) {
    valider();
    this.haandterKunEnIGruppe = haandterKunEnIGruppe;
  }

  /**
   * IDs are in insertion order; an empty list gives an empty array.
   */
  public int[] toIder() {
    valider();
    if (kategorier == null) {
      return new int[0];
    }

    int index = 0;
    int[] k_ID = new int[kategorier.size()];
    for (Kategori kategori : kategorier) {
      k_ID[index++] = kategori.getID();
    }
    return k_ID;
  }

  /**
   * The set itself is transient, so its IDs are captured just before the default serialization
   * writes the array field.
   */
  private void writeObject(java.io.ObjectOutputStream out) {
    kategorierIDerTilSerialicering = toIder();
    try {
      out.defaultWriteObject();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Counter that numbers the names of categories created for unknown IDs during load.
   */
  private static int oprettetVedLoadKategoriNummer = 1;

  private static final long serialVersionUID = -8135970897424741456L;
  /**
   * The live categories in insertion order; null means empty, and it is rebuilt from the stored
   * IDs after load.
   */
  private transient LinkedHashSet<Kategori> kategorier; // Indre
                                                        // tilstand /
  // data
  private int[] kategorierIDerTilSerialicering;

  /**
   * Set by dispose and never cleared; later accesses only log the stack trace recorded here.
   */
  private transient boolean isDisposed;
  /**
   * Transient, so it is false after deserialization, which makes the first valider call run
   * initer.
   */
  private transient boolean initeret;

  /**
   * True only while dispose is running, so any validated call made during that time logs a
   * message.
   */
  private transient boolean disposes;
  private transient String disposedStackTrace;
  /**
   * The shared listener; transient, so after load it is created again by opretActionListener.
   */
  private transient ActionListener actionListener;

  /**
   * Not transient, so the one-per-group setting survives serialization.
   */
  private boolean haandterKunEnIGruppe;

  /**
   * Owner, name and number serve only debug and error output.
   */
  private transient Object ejer;
  private transient String navn;

  private transient int nummer;

  /**
   * Replaces the contents with the categories looked up by ID; the parameter keeps the array even
   * though removeAll clears the stored field.
   */
  public void setFraId(int[] kategori_ids, String yderstInfo) {
    removeAll();

    kategorier = new LinkedHashSet(kategori_ids.length);

    for (int i = 0; i < kategori_ids.length; i++) {

      Kategori k = KategoriTrae.soegKategoriMedID(kategori_ids[i]);

      // An ID unknown to KategoriTrae gets a new placeholder category, which is also registered in
      // the global category set.
      if (k == null) {

        // ukendt ID: der oprettes en ny kategori med dette ID
        k = new Kategori("Kategori oprettet ved load " + oprettetVedLoadKategoriNummer++, kategori_ids[i]);

        KategoriTrae.getAlleKategorier().add(k);
      }

      kategorier.add(k);
      k.addActionListener(opretActionListener());
    }

    // A repeated ID maps to the same Kategori, which the set keeps once; for example, IDs {3, 3}
    // give size 1 and this message.
    if (kategorier.size() != kategori_ids.length) {
      Util.printMessageWithSourceLine(
          "kategorier.size() != ider.length  "
              + kategorier.size()
              + " != "
              + kategori_ids.length
              + "  for "
              + Arrays.toString(kategori_ids));
    }

    // Duplicate groups loaded from IDs are only reported; unlike add, nothing is removed here.
    if (haandterKunEnIGruppe) {
      Iterator<Kategori> it1 = kategorier.iterator();
      HashSet<KategoriGruppe> hset = new HashSet();
      while (it1.hasNext()) {
        Kategori k1 = it1.next();
        KategoriGruppe grp = k1.getKategoriGruppe();
        if (grp != null) {
          if (hset.contains(grp)) {
            System.out.println(
                "FEJL: Flere kategorier med \""
                    + grp
                    + "\" for "
                    + kategorier
                    + (yderstInfo != null ? yderstInfo : ""));
          } else {
            hset.add(grp);
          }
        }
      }
    }
    validerAntal();
    // One Sorteret event, with this list as source, announces the whole replacement.
    fireActionListeners(this, 0, EVENT_SORTERET);
  }

  public void dispose() {
    valider();

    // A second dispose is allowed but logs the earlier dispose's stack trace.
    if (isDisposed) {
      Util.printMessageWithSourceLine("Er disposed!! " + toDebugString());
      Util.printMessageWithSourceLine("isDisposed\n" + disposedStackTrace);
    }

    // fjerner listener fra alle kategorier i listen:
    disposes = true;
    isDisposed = true;
    // The recorded stack trace appears in later "used while disposed" messages from valider.
    disposedStackTrace = Arrays.toString(Thread.currentThread().getStackTrace());
    if (kategorier == null) {
      disposes = false;
      return;
    }

    // Detaches only this list's listener; the categories themselves and the set stay untouched.
    for (Kategori kategori : kategorier) {
      if (!kategori.removeActionListener(actionListener)) {
        Util.printMessageWithSourceLine("!removed");
      }
    }

    if (!disposes) {
      Util.printMessageWithSourceLine("!disposes");
    }
    disposes = false;
  }
}
