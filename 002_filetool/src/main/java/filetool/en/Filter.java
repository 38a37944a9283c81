/*
 * Holds one named set of selection criteria for FileToolElement objects, plus a sortering array of
 * index constants, and reports every change to its action listeners. Most criteria are a group of
 * fields: an Aktiv flag that switches the criterion on, a Negeret flag that inverts it, and either
 * a single value or an inclusive Fra/Til range. The single setters fire their own event string
 * only when the stored value really changes, while setAlle replaces every field at once and fires
 * one EVENT_AENDRET. opfylderFileToolElementFilteret runs the active criteria in a fixed order and
 * rejects an element at the first one it fails. The filter owns its KategoriList and disposes it
 * when it is replaced or in dispose, which is why setFraFilter and clone hand over a cloned list.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import filetool.en.FileToolElement.ElementType;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;

/**
 * Extends ActionList, whose fireActionListeners carries every change notification below; clone()
 * builds its copy through setFraFilter rather than super.clone, and the class is Serializable with
 * an explicit serialVersionUID.
 */
public class Filter extends ActionList implements Serializable, Cloneable
{
  /**
   * Event strings passed to fireActionListeners, one per settable field; each setter passes its
   * own constant only after the stored value has actually changed, so the event text tells which
   * field moved.
   */
  public static final String EVENT_NAVN_AENDRET = "Navn ændret";
  public static final String EVENT_FILNAVN_WILDCARD_AKTIV_AENDRET = "FilnavnWildcardAktiv ændret";
  public static final String EVENT_FILNAVN_WILDCARD_NEGERET_AENDRET = "FilnavnWildcardNegeret ændret";
  public static final String EVENT_FILNAVN_WILDCARD_AENDRET = "FilnavnWildcard ændret";
  public static final String EVENT_ENDELSE_WILDCARD_AKTIV_AENDRET = "EndelseWildcardAktiv ændret";
  public static final String EVENT_ENDELSE_WILDCARD_NEGERET_AENDRET = "EndelseWildcardNegeret ændret";
  public static final String EVENT_ENDELSE_WILDCARD_AENDRET = "EndelseWildcard ændret";
  public static final String EVENT_TILFOEJET_FRA_WILDCARD_AKTIV_AENDRET = "TilfoejetFraWildcardAktiv ændret";
  public static final String EVENT_TILFOEJET_FRA_WILDCARD_NEGERET_AENDRET = "TilfoejetFraWildcardNegeret ændret";
  public static final String EVENT_TILFOEJET_FRA_WILDCARD_AENDRET = "TilfoejetFraWildcard ændret";
  public static final String EVENT_WILDCARD_AKTIV_AENDRET = "WildcardAktiv ændret";
  public static final String EVENT_WILDCARD_NEGERET_AENDRET = "WildcardNegeret ændret";
  public static final String EVENT_WILDCARD_AENDRET = "Wildcard ændret";
  public static final String EVENT_KOMMENTAR_AKTIV_AENDRET = "KommentarAktiv ændret";
  public static final String EVENT_KOMMENTAR_NEGERET_AENDRET = "KommentarNegeret ændret";
  public static final String EVENT_KOMMENTAR_AENDRET = "Kommentar ændret";
  public static final String EVENT_SIZE_AKTIV_AENDRET = "SizeAktiv ændret";
  public static final String EVENT_SIZE_NEGERET_AENDRET = "SizeNegeret ændret";
  public static final String EVENT_SIZE_FRA_AENDRET = "SizeFra ændret";
  public static final String EVENT_SIZE_TIL_AENDRET = "SizeTil ændret";
  public static final String EVENT_KATEGORI_AKTIV_AENDRET = "KategoriAktiv ændret";
  public static final String EVENT_KATEGORI_NEGERET_AENDRET = "KategoriNegeret ændret";
  public static final String EVENT_MIN_KATEGORIER_AENDRET = "MinKategorier ændret";
  public static final String EVENT_MAX_KATEGORIER_AENDRET = "MaxKategorier ændret";
  public static final String EVENT_KATEGORIER_AENDRET = "Kategorier ændret";
  public static final String EVENT_KATEGORI_PREFIX_AKTIV_AENDRET = "KategoriPrefixAktiv ændret";
  public static final String EVENT_KATEGORI_PREFIX_NEGERET_AENDRET = "KategoriPrefixNegeret ændret";
  public static final String EVENT_KATEGORI_PREFIX_AENDRET = "KategoriPrefix ændret";
  public static final String EVENT_ANIMATION_AKTIV_AENDRET = "AnimationAktiv ændret";
  public static final String EVENT_ANIMATION_NEGERET_AENDRET = "AnimationNegeret ændret";
  public static final String EVENT_ANIMATION_AENDRET = "Animation ændret";
  public static final String EVENT_HOEJDE_AKTIV_AENDRET = "HøjdeAktiv ændret";
  public static final String EVENT_HOEJDE_NEGERET_AENDRET = "HøjdeNegeret ændret";
  public static final String EVENT_HOEJDE_FRA_AENDRET = "HøjdeFra ændret";
  public static final String EVENT_HOEJDE_TIL_AENDRET = "HøjdeTil ændret";
  public static final String EVENT_BREDDE_AKTIV_AENDRET = "BreddeAktiv ændret";
  public static final String EVENT_BREDDE_NEGERET_AENDRET = "BreddeNegeret ændret";
  public static final String EVENT_BREDDE_FRA_AENDRET = "BreddeFra ændret";
  public static final String EVENT_BREDDE_TIL_AENDRET = "BreddeTil ændret";
  public static final String EVENT_PIXELS_AKTIV_AENDRET = "PixelsAktiv ændret";
  public static final String EVENT_PIXELS_NEGERET_AENDRET = "PixelsNegeret ændret";
  public static final String EVENT_PIXELS_FRA_AENDRET = "PixelsFra ændret";
  public static final String EVENT_PIXELS_TIL_AENDRET = "PixelsTil ændret";
  public static final String EVENT_LENGTH_AKTIV_AENDRET = "LengthAktiv ændret";
  public static final String EVENT_LENGTH_NEGERET_AENDRET = "LengthNegeret ændret";
  public static final String EVENT_LENGTH_FRA_AENDRET = "LengthFra ændret";
  public static final String EVENT_LENGTH_TIL_AENDRET = "LengthTil ændret";
  public static final String EVENT_INDHOLD_AKTIV_AENDRET = "IndholdAktiv ændret";
  public static final String EVENT_INDHOLD_NEGERET_AENDRET = "IndholdNegeret ændret";
  public static final String EVENT_INDHOLD_AENDRET = "Indhold ændret";
  public static final String EVENT_DATA_INDHOLD_AKTIV_AENDRET = "DataIndholdAktiv ændret";
  public static final String EVENT_DATA_INDHOLD_NEGERET_AENDRET = "DataIndholdNegeret ændret";
  public static final String EVENT_DATA_INDHOLD_AENDRET = "DataIndhold ændret";
  public static final String EVENT_LAST_MODIFIED_AKTIV_AENDRET = "LastModifiedAktiv ændret";
  public static final String EVENT_LAST_MODIFIED_NEGERET_AENDRET = "LastmMdifiedNegeret ændret";
  public static final String EVENT_LAST_MODIFIED_FRA_AENDRET = "LastModifiedFra ændret";
  public static final String EVENT_LAST_MODIFIED_TIL_AENDRET = "LastModifiedTil ændret";
  public static final String EVENT_FINDES_AKTIV_AENDRET = "FindesAktiv ændret";
  public static final String EVENT_FINDES_NEGERET_AENDRET = "FindesNegeret ændret";
  public static final String EVENT_FINDES_AENDRET = "Findes ændret";
  public static final String EVENT_STED_AKTIV_AENDRET = "StedAktiv ændret";
  public static final String EVENT_STED_NEGERET_AENDRET = "StedNegeret ændret";
  public static final String EVENT_STED_AENDRET = "Sted ændret";
  public static final String EVENT_TYPE_AKTIV_AENDRET = "TypeAktiv ændret";
  public static final String EVENT_TYPE_NEGERET_AENDRET = "TypeNegeret ændret";
  public static final String EVENT_TYPE_AENDRET = "Type ændret";
  public static final String EVENT_ANTAL_UNDERBIBLIOTEKER_AKTIV_AENDRET = "AntalUnderbibliotekerAktiv ændret";
  public static final String EVENT_ANTAL_UNDERBIBLIOTEKER_NEGERET_AENDRET = "AntalUnderbibliotekerNegeret ændret";
  public static final String EVENT_ANTAL_UNDERBIBLIOTEKER_FRA_AENDRET = "AntalUnderbibliotekerFra ændret";
  public static final String EVENT_ANTAL_UNDERBIBLIOTEKER_TIL_AENDRET = "AntalUnderbibliotekerTil ændret";
  public static final String EVENT_ANTAL_FILER_AKTIV_AENDRET = "AntalFilerAktiv ændret";
  public static final String EVENT_ANTAL_FILER_NEGERET_AENDRET = "AntalFilerNegeret ændret";
  public static final String EVENT_ANTAL_FILER_FRA_AENDRET = "AntalFilerFra ændret";
  public static final String EVENT_ANTAL_FILER_TIL_AENDRET = "AntalFilerTil ændret";
  public static final String EVENT_ANTAL_ELEMENTER_AKTIV_AENDRET = "AntalElementerAktiv ændret";
  public static final String EVENT_ANTAL_ELEMENTER_NEGERET_AENDRET = "AntalElementerNegeret ændret";
  public static final String EVENT_ANTAL_ELEMENTER_FRA_AENDRET = "AntalElementerFra ændret";
  public static final String EVENT_ANTAL_ELEMENTER_TIL_AENDRET = "AntalElementerTil ændret";
  public static final String EVENT_DOWNLOAD_STATUS_AKTIV_AENDRET = "DownloadStatusAktiv ændret";
  public static final String EVENT_DOWNLOAD_STATUS_NEGERET_AENDRET = "DownloadStatusNegeret ændret";
  public static final String EVENT_DOWNLOAD_STATUS_AENDRET = "DownloadStatus ændret";
  public static final String EVENT_REF_LEVEL_AKTIV_AENDRET = "RefLevelAktiv ændret";
  public static final String EVENT_REF_LEVEL_NEGERET_AENDRET = "RefLevelNegeret ændret";
  public static final String EVENT_REF_LEVEL_FRA_AENDRET = "RefLevelFra ændret";
  public static final String EVENT_REF_LEVEL_TIL_AENDRET = "RefLevelTil ændret";
  public static final String EVENT_REF_STATUS_AKTIV_AENDRET = "RefStatusAktiv ændret";
  public static final String EVENT_REF_STATUS_NEGERET_AENDRET = "RefStatusNegeret ændret";
  public static final String EVENT_REF_STATUS_AENDRET = "RefStatus ændret";
  public static final String EVENT_LOOP_COUNT_AKTIV_AENDRET = "LoopCountAktiv ændret";
  public static final String EVENT_LOOP_COUNT_NEGERET_AENDRET = "LoopCountNegeret ændret";
  public static final String EVENT_LOOP_COUNT_FRA_AENDRET = "LoopCountFra ændret";
  public static final String EVENT_LOOP_COUNT_TIL_AENDRET = "LoopCountTil ændret";
  public static final String EVENT_CONTENT_TYPE_AKTIV_AENDRET = "ContentTypeAktiv ændret";
  public static final String EVENT_CONTENT_TYPE_NEGERET_AENDRET = "ContentTypeNegeret ændret";
  public static final String EVENT_CONTENT_TYPE_AENDRET = "ContentType ændret";
  public static final String EVENT_FRA_FIL_LAENGDE_AKTIV_AENDRET = "FraFilLaengdeAktiv ændret";
  public static final String EVENT_FRA_FIL_LAENGDE_NEGERET_AENDRET = "FraFilLaengdeNegeret ændret";
  public static final String EVENT_FRA_FIL_LAENGDE_FRA_AENDRET = "FraFilLaengdeFra ændret";
  public static final String EVENT_FRA_FIL_LAENGDE_TIL_AENDRET = "FraFilLaengdeTil ændret";
  public static final String EVENT_FRA_FIL_LAST_MODIFIED_AKTIV_AENDRET = "FraFilLastModifiedAktiv ændret";
  public static final String EVENT_FRA_FIL_LAST_MODIFIED_NEGERET_AENDRET = "FraFilLastModifiedNegeret ændret";
  public static final String EVENT_FRA_FIL_LAST_MODIFIED_FRA_AENDRET = "FraFilLastModifiedFra ændret";
  public static final String EVENT_FRA_FIL_LAST_MODIFIED_TIL_AENDRET = "FraFilLastModifiedTil ændret";
  /**
   * Fired by setSortering, and only when sorteringAendret reports a difference in nullness, length
   * or any slot.
   */
  public static final String EVENT_SORTERING_AENDRET = "Sortering ændret";
  
  /**
   * The single event setAlle fires after a bulk replacement; no per-field event is fired then, so
   * a listener that reacts only to field-specific events sees nothing from setAlle, setFraFilter
   * or clone.
   */
  public static final String EVENT_AENDRET = "Ændret";
  
  /**
   * Indices 0 to 39 name the slots of the sortering array and ANTAL_SORTERINGER (40) is its
   * length; the constructor fills slot i with i, so a fresh filter holds these indices in their
   * declared order.
   */
  public static final int STI = 0;
  public static final int STI_STIFINDER = 1;
  public static final int FILNAVN = 2;
  public static final int FILNAVN_STIFINDER = 3;
  public static final int ENDELSE = 4;
  public static final int ENDELSE_STIFINDER = 5;
  public static final int SIZE = 6;
  public static final int LAST_MODIFIED = 7;
  public static final int COMPARE = 8;
  public static final int BREDDE = 9;
  public static final int HOEJDE = 10;
  public static final int PIXELS = 11;
  public static final int LENGTH = 12;
  public static final int FINDES = 13;
  public static final int ANIMATION = 14;
  public static final int STED = 15;
  public static final int KATEGORI = 16;
  public static final int REF_STATUS = 17;
  public static final int INTERNE_LINKS = 18;
  public static final int INKLUDEREDE_BILLEDER = 19;
  public static final int EXTERNE_LINKS = 20;
  public static final int REF_FEJL = 21;
  public static final int REF_LEVEL = 22;
  public static final int TYPE = 23;
  public static final int ANTAL_UNDERBIBLIOTEKER = 24;
  public static final int ANTAL_FILER = 25;
  public static final int ANTAL_ELEMENTER = 26;
  public static final int FRA_FIL = 27;
  public static final int FRA_FIL_LAENGDE = 28;
  public static final int FRA_FIL_LAST_MODIFIED = 29;
  public static final int DOWNLOAD_STATUS = 30;
  public static final int CONTENT_TYPE = 31;
  public static final int ANTAL_INTERNE_HENT_NIVEAUER = 32;
  public static final int INTERN_MIN_STRING = 33;
  public static final int HENT_BILLEDER = 34;
  public static final int ANTAL_EXTERNE_HENT_NIVEAUER = 35;
  public static final int DOWNLOAD_LOOP_COUNT = 36;
  public static final int KOMMENTAR = 37;
  public static final int TILFOEJET_FRA = 38;
  public static final int TILFOEJET_FRA_STIFINDER = 39;
  /**
   * Must stay one more than the highest index above, because initer compares stored array lengths
   * with it; raising it makes initer grow shorter arrays by appending the new indices at the end.
   */
  public static final int ANTAL_SORTERINGER = 40;

  /**
   * Name of this filter, stored in normalised form by setNavn and setAlle and printed in quotes by
   * toString.
   */
  private String navn;
  
  /**
   * Wildcard criteria share one rule: a check runs only when its Aktiv flag is set and its pattern
   * is non-null and non-empty, and the element is rejected when the match result equals the
   * Negeret flag. Not negated, a non-matching element is rejected; negated, a matching one is. The
   * filnavn pattern sees only the last path component from java.io.File.getName, so for
   * a/b/pic.jpg it matches against pic.jpg.
   */
  private boolean filnavnWildcardAktiv;
  private boolean filnavnWildcardNegeret;
  private String filnavnWildcard;

  /**
   * Matched against the extension that FileUtil.calculateExtension computes from the element's
   * file name, with the same Aktiv, pattern and Negeret rule as the filename pattern.
   */
  private boolean endelseWildcardAktiv;
  private boolean endelseWildcardNegeret;
  private String endelseWildcard;

  /**
   * Matched against WebPage.getTilfoejetFra. An element that is not a WebPage, or whose value is
   * null, counts as not matching, so an active non-negated check rejects it and a negated one
   * keeps it.
   */
  private boolean tilfoejetFraWildcardAktiv;
  private boolean tilfoejetFraWildcardNegeret;
  private String tilfoejetFraWildcard;

  /**
   * Matched first against the whole getFilnavn string, directory part included, and, if that
   * fails, against the text of the element's getFraFilnavn URL when there is one. A match in
   * either place counts, so the negated form rejects an element that matches in either place.
   */
  private boolean wildcardAktiv;
  private boolean wildcardNegeret;
  private String wildcard;

  /**
   * Unlike the other patterns, a null kommentar does not switch this criterion off: with
   * kommentarAktiv set and no pattern, the element's normalised comment is compared with null
   * instead of being matched as a wildcard.
   */
  private boolean kommentarAktiv;
  private boolean kommentarNegeret;
  private String kommentar;
  
  /**
   * sizeFra and sizeTil form an inclusive range: an element is outside it when its size is below
   * sizeFra or above sizeTil. With Fra 100 and Til 200, a size of 250 is outside, so the
   * non-negated check rejects it, while the negated check rejects 150 and keeps 250. Both bounds
   * start at 0, so switching the criterion on without setting them keeps only size 0.
   */
  private boolean sizeAktiv;
  private boolean sizeNegeret;
  private long sizeFra, sizeTil;

  /**
   * Category criterion: it runs only when kategoriAktiv is set and kategorier is non-null.
   * element.erIIterval receives the list together with minKategorier and maxKategorier, which
   * start at 1 and 10, and the element is rejected when that result equals kategoriNegeret.
   */
  private boolean kategoriAktiv;
  private boolean kategoriNegeret;
  private int minKategorier = 1;
  private int maxKategorier = 10;
  /**
   * Owned by this filter: dispose() disposes it, and setAlle disposes the previous list after
   * installing a new one, so a source and target filter must not hold the same list object.
   */
  private KategoriList kategorier;

  /**
   * Prefix criterion: runs only with a non-null, non-empty prefix, and rejects the element when
   * harEnKategoriMedPrefix returns the same value as kategoriPrefixNegeret.
   */
  private boolean kategoriPrefixAktiv;
  private boolean kategoriPrefixNegeret;
  private String kategoriPrefix;

  /**
   * Exact-value criterion: not negated, the element is rejected when getAnimation differs from
   * animation; negated, when it is equal. findes, sted, type, downloadStatus and refStatus use the
   * same comparison against their element getters.
   */
  private boolean animationAktiv;
  private boolean animationNegeret;
  private int animation;

  /**
   * Height, width, pixel and length ranges follow the inclusive Fra/Til rule of the size
   * criterion, with int bounds compared against getHoejde, getBredde, getAntalPixels and
   * getLength.
   */
  private boolean hoejdeAktiv;
  private boolean hoejdeNegeret;
  private int hoejdeFra, hoejdeTil;

  private boolean breddeAktiv;
  private boolean breddeNegeret;
  private int breddeFra, breddeTil;

  private boolean pixelsAktiv;
  private boolean pixelsNegeret;
  private int pixelsFra, pixelsTil;

  private boolean lengthAktiv;
  private boolean lengthNegeret;
  private int lengthFra, lengthTil;

  /**
   * indhold selects one of two tests against element.getCompare: a negative indhold must equal
   * getCompare exactly, while zero or any positive value only asks whether getCompare is
   * non-negative. Before negation, indhold -2 keeps only elements whose getCompare is -2, and
   * indhold 0 keeps every element with getCompare 0 or above.
   */
  private boolean indholdAktiv;
  private boolean indholdNegeret;
  private int indhold;

  /**
   * Text searched for inside the element's file by FileUtil.fileContainsText; a null or empty
   * value switches the check off. It is the last check in opfylderFileToolElementFilteret, so a
   * file is read only for elements that passed every other active criterion.
   */
  private boolean dataIndholdAktiv;
  private boolean dataIndholdNegeret;
  private String dataIndhold;

  /**
   * Inclusive range over element.getLastModified using the size rule, in whatever long units that
   * getter returns.
   */
  private boolean lastModifiedAktiv;
  private boolean lastModifiedNegeret;
  private long lastModifiedFra, lastModifiedTil;

  private boolean findesAktiv;
  private boolean findesNegeret;
  private int findes;

  /**
   * Compared as a char with ==, so two different characters such as 'a' and 'A' count as different
   * locations.
   */
  private boolean stedAktiv;
  private boolean stedNegeret;
  private char sted;

  /**
   * Compared with != against element.getType(); the constructor sets TYPE_FIL and initer restores
   * it when the field is null.
   */
  private boolean typeAktiv;
  private boolean typeNegeret;
  private ElementType type;

  /**
   * Sub-directory, file and element counts each use the inclusive Fra/Til range rule against
   * getAntalUnderbiblioteker, getAntalFiler and getAntalElementer.
   */
  private boolean antalUnderbibliotekerAktiv;
  private boolean antalUnderbibliotekerNegeret;
  private int antalUnderbibliotekerFra;
  private int antalUnderbibliotekerTil;

  private boolean antalFilerAktiv;
  private boolean antalFilerNegeret;
  private int antalFilerFra;
  private int antalFilerTil;

  private boolean antalElementerAktiv;
  private boolean antalElementerNegeret;
  private int antalElementerFra;
  private int antalElementerTil;

  private boolean downloadStatusAktiv;
  private boolean downloadStatusNegeret;
  private int downloadStatus;

  /**
   * Inclusive range over element.getRefLevel; the upper bound is written by the setter named
   * setRefLevel.
   */
  private boolean refLevelAktiv;
  private boolean refLevelNegeret;
  private int refLevelFra;
  private int refLevelTil;

  private boolean refStatusAktiv;
  private boolean refStatusNegeret;
  private int refStatus;

  /**
   * Inclusive range over element.getDownloadLoopCount, using the same rule as the size criterion.
   */
  private boolean loopCountAktiv;
  private boolean loopCountNegeret;
  private int loopCountFra;
  private int loopCountTil;

  /**
   * Wildcard criterion matched against element.getContentType; a null or empty stored pattern
   * switches it off even when contentTypeAktiv is set.
   */
  private boolean contentTypeAktiv;
  private boolean contentTypeNegeret;
  private String contentType;
  
  /**
   * Inclusive long range over element.getFraFilLaengde; the following group does the same over
   * getFraFilLastModified.
   */
  private boolean fraFilLaengdeAktiv;
  private boolean fraFilLaengdeNegeret;
  private long fraFilLaengdeFra;
  private long fraFilLaengdeTil;

  private boolean fraFilLastModifiedAktiv;
  private boolean fraFilLastModifiedNegeret;
  private long fraFilLastModifiedFra;
  private long fraFilLastModifiedTil;

  /**
   * One slot per index constant, starting as 0..39; setSortering and setAlle store whatever array
   * they receive, including one of another length or null.
   */
  private int[] sortering = new int[ANTAL_SORTERINGER];

  /**
   * Fixed stream identifier for Java serialisation; changing it makes streams written with the old
   * value fail to deserialise with InvalidClassException.
   */
  private static final long serialVersionUID = -7558528221842384895L;

  /****************************************************************************
   ** Konstruktoer
   ****************************************************************************/
  
  public Filter()
  {
    // Identity order: slot i holds i, so slot 0 holds STI and slot 39 holds
    // TILFOEJET_FRA_STIFINDER.
    for (int i = 0; i < sortering.length; ++i)
      sortering[i] = i;
    
    // The type criterion compares this field with element.getType(), so a new filter starts with a
    // concrete type rather than null.
    type = ElementType.TYPE_FIL;
  }

  /**
   * Restores what the constructor normally sets: resizes sortering to ANTAL_SORTERINGER and
   * replaces a null type with TYPE_FIL. Java deserialisation runs neither this class's constructor
   * nor its field initialisers, so an instance read from a stream gets these defaults only through
   * this method. It assigns fields directly and fires no listener event even when it changes
   * something.
   */
  public void initer()
  {
    // Only a missing array or one of a different length is rebuilt; an array of the right length
    // is kept as it is, whatever its contents.
    if (sortering == null || sortering.length != ANTAL_SORTERINGER)
    {
      // The old array is kept aside so that its leading entries survive the resize.
      int[] gammelSortering = sortering;
      sortering = new int[ANTAL_SORTERINGER];
      for (int i = 0; i < sortering.length; ++i)
      {
        // Entries are copied slot by slot, and slots beyond the old length get their own index. An
        // old array of length 38 keeps its 38 entries and gains 38 and 39 in the last two slots; a
        // longer array is cut to its first 40 entries; a null array becomes 0..39.
        if (gammelSortering != null && i < gammelSortering.length)
          sortering[i] = gammelSortering[i];
        else
          sortering[i] = i;
      }
      
      // Logs the arrays before and after; Arrays.toString prints null when there was no old array.
      Util.printMessageWithSourceLine(  "Sortering opdateret fra\n"
                                      + "        " + Arrays.toString(gammelSortering) + "\n"
                                      + "    til\n"
                                      + "        " + Arrays.toString(sortering));
    }
    
    if (type == null)
      type = ElementType.TYPE_FIL;
  }

  /****************************************************************************
   ** Dispose
   ****************************************************************************/
  
  public void dispose()
  {
    // Releases the owned category list; the field keeps pointing at the disposed list afterwards.
    if (kategorier != null)
      kategorier.dispose();
  }

  /****************************************************************************
   ** Parametre
   ****************************************************************************/
  
  public String getNavn()
  {
    return navn;
  }

  public void setNavn(String navnVaerdi)
  {
    // String setters pass the argument through Opsaetning.nullIfEmptyString first and compare that
    // result, not the raw argument, with the stored value, so two inputs that normalise alike
    // count as no change and fire nothing.
    String nyVaerdi = Opsaetning.nullIfEmptyString(navnVaerdi);
    if (StringUtil.stringEquals(navn, nyVaerdi))
      return;
    
    navn = nyVaerdi;
    // Fired only after the field is updated, so a listener that reads getNavn during the event
    // sees the new name.
    fireActionListeners(EVENT_NAVN_AENDRET);
  }

  public boolean getFilnavnWildcardAktiv()
  {
    return filnavnWildcardAktiv;
  }

  public void setFilnavnWildcardAktiv(boolean filnavnWildcardAktiv)
  {
    // Boolean and number setters return early on an unchanged value, so each event marks a real
    // change and repeated calls with the same value stay silent.
    if (this.filnavnWildcardAktiv == filnavnWildcardAktiv)
      return;

    this.filnavnWildcardAktiv = filnavnWildcardAktiv;
    fireActionListeners(EVENT_FILNAVN_WILDCARD_AKTIV_AENDRET);
  }

  public boolean getFilnavnWildcardNegeret()
  {
    return filnavnWildcardNegeret;
  }

  public void setFilnavnWildcardNegeret(boolean filnavnWildcardNegeret)
  {
    if (this.filnavnWildcardNegeret == filnavnWildcardNegeret)
      return;

    this.filnavnWildcardNegeret = filnavnWildcardNegeret;
    fireActionListeners(EVENT_FILNAVN_WILDCARD_NEGERET_AENDRET);
  }

  public String getFilnavnWildcard()
  {
    return filnavnWildcard;
  }

  public void setFilnavnWildcard(String vaerdi)
  {
    // The stored result is what the filename check matches; if it is null, the check stays off
    // even with filnavnWildcardAktiv set, because the check requires a non-null, non-empty
    // pattern.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(filnavnWildcard, nyVaerdi))
      return;
    
    filnavnWildcard = nyVaerdi;
    fireActionListeners(EVENT_FILNAVN_WILDCARD_AENDRET);
  }

  public boolean getEndelseWildcardAktiv()
  {
    return endelseWildcardAktiv;
  }

  public void setEndelseWildcardAktiv(boolean endelseWildcardAktiv)
  {
    if (this.endelseWildcardAktiv == endelseWildcardAktiv)
      return;

    this.endelseWildcardAktiv = endelseWildcardAktiv;
    fireActionListeners(EVENT_ENDELSE_WILDCARD_AKTIV_AENDRET);
  }

  public boolean getEndelseWildcardNegeret()
  {
    return endelseWildcardNegeret;
  }

  public void setEndelseWildcardNegeret(boolean endelseWildcardNegeret)
  {
    if (this.endelseWildcardNegeret == endelseWildcardNegeret)
      return;

    this.endelseWildcardNegeret = endelseWildcardNegeret;
    fireActionListeners(EVENT_ENDELSE_WILDCARD_NEGERET_AENDRET);
  }

  public String getEndelseWildcard()
  {
    return endelseWildcard;
  }

  public void setEndelseWildcard(String vaerdi)
  {
    // Same normalise-compare-fire order as the filename pattern; a null stored value switches the
    // extension check off.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(endelseWildcard, nyVaerdi))
      return;
    
    endelseWildcard = nyVaerdi;
    fireActionListeners(EVENT_ENDELSE_WILDCARD_AENDRET);
  }

  public boolean getTilfoejetFraWildcardAktiv()
  {
    return tilfoejetFraWildcardAktiv;
  }

  public void setTilfoejetFraWildcardAktiv(boolean tilfoejetFraWildcardAktiv)
  {
    if (this.tilfoejetFraWildcardAktiv == tilfoejetFraWildcardAktiv)
      return;

    this.tilfoejetFraWildcardAktiv = tilfoejetFraWildcardAktiv;
    fireActionListeners(EVENT_TILFOEJET_FRA_WILDCARD_AKTIV_AENDRET);
  }

  public boolean getTilfoejetFraWildcardNegeret()
  {
    return tilfoejetFraWildcardNegeret;
  }

  public void setTilfoejetFraWildcardNegeret(boolean tilfoejetFraWildcardNegeret)
  {
    if (this.tilfoejetFraWildcardNegeret == tilfoejetFraWildcardNegeret)
      return;

    this.tilfoejetFraWildcardNegeret = tilfoejetFraWildcardNegeret;
    fireActionListeners(EVENT_TILFOEJET_FRA_WILDCARD_NEGERET_AENDRET);
  }

  public String getTilfoejetFraWildcard()
  {
    return tilfoejetFraWildcard;
  }

  public void setTilfoejetFraWildcard(String vaerdi)
  {
    // The stored pattern only affects WebPage elements; for other elements the check sees no
    // match, whatever the pattern is.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(tilfoejetFraWildcard, nyVaerdi))
      return;
    
    tilfoejetFraWildcard = nyVaerdi;
    fireActionListeners(EVENT_TILFOEJET_FRA_WILDCARD_AENDRET);
  }

  public boolean getWildcardAktiv()
  {
    return wildcardAktiv;
  }

  public void setWildcardAktiv(boolean wildcardAktiv)
  {
    if (this.wildcardAktiv == wildcardAktiv)
      return;

    this.wildcardAktiv = wildcardAktiv;
    fireActionListeners(EVENT_WILDCARD_AKTIV_AENDRET);
  }

  public boolean getWildcardNegeret()
  {
    return wildcardNegeret;
  }

  public void setWildcardNegeret(boolean wildcardNegeret)
  {
    if (this.wildcardNegeret == wildcardNegeret)
      return;

    this.wildcardNegeret = wildcardNegeret;
    fireActionListeners(EVENT_WILDCARD_NEGERET_AENDRET);
  }

  public String getWildcard()
  {
    return wildcard;
  }

  public void setWildcard(String vaerdi)
  {
    // Both the file name and the from-URL text are matched against this one pattern, so changing
    // it affects both sides of the check.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(wildcard, nyVaerdi))
      return;
    
    wildcard = nyVaerdi;
    fireActionListeners(EVENT_WILDCARD_AENDRET);
  }

  public boolean getKommentarAktiv()
  {
    return kommentarAktiv;
  }

  public void setKommentarAktiv(boolean kommentarAktiv)
  {
    if (this.kommentarAktiv == kommentarAktiv)
      return;

    this.kommentarAktiv = kommentarAktiv;
    fireActionListeners(EVENT_KOMMENTAR_AKTIV_AENDRET);
  }

  public boolean getKommentarNegeret()
  {
    return kommentarNegeret;
  }

  public void setKommentarNegeret(boolean kommentarNegeret)
  {
    if (this.kommentarNegeret == kommentarNegeret)
      return;

    this.kommentarNegeret = kommentarNegeret;
    fireActionListeners(EVENT_KOMMENTAR_NEGERET_AENDRET);
  }

  public String getKommentar()
  {
    return kommentar;
  }

  public void setKommentar(String vaerdi)
  {
    // Storing null here does not switch the comment criterion off; it turns it into the null
    // comparison described at the kommentar field.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(kommentar, nyVaerdi))
      return;
    
    kommentar = nyVaerdi;
    fireActionListeners(EVENT_KOMMENTAR_AENDRET);
  }

  public boolean getSizeAktiv()
  {
    return sizeAktiv;
  }

  public void setSizeAktiv(boolean sizeAktiv)
  {
    if (this.sizeAktiv == sizeAktiv)
      return;

    this.sizeAktiv = sizeAktiv;
    fireActionListeners(EVENT_SIZE_AKTIV_AENDRET);
  }

  public boolean getSizeNegeret()
  {
    return sizeNegeret;
  }

  public void setSizeNegeret(boolean sizeNegeret)
  {
    if (this.sizeNegeret == sizeNegeret)
      return;

    this.sizeNegeret = sizeNegeret;
    fireActionListeners(EVENT_SIZE_NEGERET_AENDRET);
  }

  public long getSizeFra()
  {
    return sizeFra;
  }

  public void setSizeFra(long sizeFra)
  {
    // No bound is checked against the other. With Fra 200 and Til 100, every size is below 200 or
    // above 100, so every element counts as outside: the non-negated check rejects all elements
    // and the negated one keeps all.
    if (this.sizeFra == sizeFra)
      return;

    this.sizeFra = sizeFra;
    fireActionListeners(EVENT_SIZE_FRA_AENDRET);
  }

  public long getSizeTil()
  {
    return sizeTil;
  }

  public void setSizeTil(long sizeTil)
  {
    if (this.sizeTil == sizeTil)
      return;

    this.sizeTil = sizeTil;
    fireActionListeners(EVENT_SIZE_TIL_AENDRET);
  }

  public boolean getKategoriAktiv()
  {
    return kategoriAktiv;
  }

  public void setKategoriAktiv(boolean kategoriAktiv)
  {
    if (this.kategoriAktiv == kategoriAktiv)
      return;

    this.kategoriAktiv = kategoriAktiv;
    fireActionListeners(EVENT_KATEGORI_AKTIV_AENDRET);
  }

  public boolean getKategoriNegeret()
  {
    return kategoriNegeret;
  }

  public void setKategoriNegeret(boolean kategoriNegeret)
  {
    if (this.kategoriNegeret == kategoriNegeret)
      return;

    this.kategoriNegeret = kategoriNegeret;
    fireActionListeners(EVENT_KATEGORI_NEGERET_AENDRET);
  }

  public int getMinKategorier()
  {
    return minKategorier;
  }

  public void setMinKategorier(int minKategorier)
  {
    // The value is passed unchanged to element.erIIterval; this setter does not compare it with
    // maxKategorier, and neither does setMaxKategorier.
    if (this.minKategorier == minKategorier)
      return;

    this.minKategorier = minKategorier;
    fireActionListeners(EVENT_MIN_KATEGORIER_AENDRET);
  }

  public int getMaxKategorier()
  {
    return maxKategorier;
  }

  public void setMaxKategorier(int maxKategorier)
  {
    if (this.maxKategorier == maxKategorier)
      return;

    this.maxKategorier = maxKategorier;
    fireActionListeners(EVENT_MAX_KATEGORIER_AENDRET);
  }

  /**
   * Returns the owned list itself; this filter still disposes it in dispose and when setAlle
   * replaces it, so a caller must not keep using it after either call.
   */
  public KategoriList getKategorier()
  {
    return kategorier;
  }

  public boolean getKategoriPrefixAktiv()
  {
    return kategoriPrefixAktiv;
  }

  public void setKategoriPrefixAktiv(boolean kategoriPrefixAktiv)
  {
    if (this.kategoriPrefixAktiv == kategoriPrefixAktiv)
      return;

    this.kategoriPrefixAktiv = kategoriPrefixAktiv;
    fireActionListeners(EVENT_KATEGORI_PREFIX_AKTIV_AENDRET);
  }

  public boolean getKategoriPrefixNegeret()
  {
    return kategoriPrefixNegeret;
  }

  public void setKategoriPrefixNegeret(boolean kategoriPrefixNegeret)
  {
    if (this.kategoriPrefixNegeret == kategoriPrefixNegeret)
      return;

    this.kategoriPrefixNegeret = kategoriPrefixNegeret;
    fireActionListeners(EVENT_KATEGORI_PREFIX_NEGERET_AENDRET);
  }

  public String getKategoriPrefix()
  {
    return kategoriPrefix;
  }

  public void setKategoriPrefix(String vaerdi)
  {
    // A null stored prefix switches the prefix check off, because that check requires a non-null,
    // non-empty prefix.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(kategoriPrefix, nyVaerdi))
      return;
    
    kategoriPrefix = nyVaerdi;
    fireActionListeners(EVENT_KATEGORI_PREFIX_AENDRET);
  }

  public boolean getAnimationAktiv()
  {
    return animationAktiv;
  }

  public void setAnimationAktiv(boolean animationAktiv)
  {
    if (this.animationAktiv == animationAktiv)
      return;

    this.animationAktiv = animationAktiv;
    fireActionListeners(EVENT_ANIMATION_AKTIV_AENDRET);
  }

  public boolean getAnimationNegeret()
  {
    return animationNegeret;
  }

  public void setAnimationNegeret(boolean animationNegeret)
  {
    if (this.animationNegeret == animationNegeret)
      return;

    this.animationNegeret = animationNegeret;
    fireActionListeners(EVENT_ANIMATION_NEGERET_AENDRET);
  }

  public int getAnimation()
  {
    return animation;
  }

  public void setAnimation(int animation)
  {
    // Changing the value alone re-filters nothing; the new value takes effect the next time
    // opfylderFileToolElementFilteret runs.
    if (this.animation == animation)
      return;

    this.animation = animation;
    fireActionListeners(EVENT_ANIMATION_AENDRET);
  }

  public boolean getHoejdeAktiv()
  {
    return hoejdeAktiv;
  }

  public void setHoejdeAktiv(boolean hoejdeAktiv)
  {
    if (this.hoejdeAktiv == hoejdeAktiv)
      return;

    this.hoejdeAktiv = hoejdeAktiv;
    fireActionListeners(EVENT_HOEJDE_AKTIV_AENDRET);
  }

  public boolean getHoejdeNegeret()
  {
    return hoejdeNegeret;
  }

  public void setHoejdeNegeret(boolean hoejdeNegeret)
  {
    if (this.hoejdeNegeret == hoejdeNegeret)
      return;

    this.hoejdeNegeret = hoejdeNegeret;
    fireActionListeners(EVENT_HOEJDE_NEGERET_AENDRET);
  }

  public int getHoejdeFra()
  {
    return hoejdeFra;
  }

  public void setHoejdeFra(int hoejdeFra)
  {
    if (this.hoejdeFra == hoejdeFra)
      return;

    this.hoejdeFra = hoejdeFra;
    fireActionListeners(EVENT_HOEJDE_FRA_AENDRET);
  }

  public int getHoejdeTil()
  {
    return hoejdeTil;
  }

  public void setHoejdeTil(int hoejdeTil)
  {
    if (this.hoejdeTil == hoejdeTil)
      return;

    this.hoejdeTil = hoejdeTil;
    fireActionListeners(EVENT_HOEJDE_TIL_AENDRET);
  }

  public boolean getBreddeAktiv()
  {
    return breddeAktiv;
  }

  public void setBreddeAktiv(boolean breddeAktiv)
  {
    if (this.breddeAktiv == breddeAktiv)
      return;

    this.breddeAktiv = breddeAktiv;
    fireActionListeners(EVENT_BREDDE_AKTIV_AENDRET);
  }

  public boolean getBreddeNegeret()
  {
    return breddeNegeret;
  }

  public void setBreddeNegeret(boolean breddeNegeret)
  {
    if (this.breddeNegeret == breddeNegeret)
      return;

    this.breddeNegeret = breddeNegeret;
    fireActionListeners(EVENT_BREDDE_NEGERET_AENDRET);
  }

  public int getBreddeFra()
  {
    return breddeFra;
  }

  public void setBreddeFra(int breddeFra)
  {
    if (this.breddeFra == breddeFra)
      return;

    this.breddeFra = breddeFra;
    fireActionListeners(EVENT_BREDDE_FRA_AENDRET);
  }

  public int getBreddeTil()
  {
    return breddeTil;
  }

  public void setBreddeTil(int breddeTil)
  {
    if (this.breddeTil == breddeTil)
      return;

    this.breddeTil = breddeTil;
    fireActionListeners(EVENT_BREDDE_TIL_AENDRET);
  }

  public boolean getPixelsAktiv()
  {
    return pixelsAktiv;
  }

  public void setPixelsAktiv(boolean pixelsAktiv)
  {
    if (this.pixelsAktiv == pixelsAktiv)
      return;

    this.pixelsAktiv = pixelsAktiv;
    fireActionListeners(EVENT_PIXELS_AKTIV_AENDRET);
  }

  public boolean getPixelsNegeret()
  {
    return pixelsNegeret;
  }

  public void setPixelsNegeret(boolean pixelsNegeret)
  {
    if (this.pixelsNegeret == pixelsNegeret)
      return;

    this.pixelsNegeret = pixelsNegeret;
    fireActionListeners(EVENT_PIXELS_NEGERET_AENDRET);
  }

  public int getPixelsFra()
  {
    return pixelsFra;
  }

  public void setPixelsFra(int pixelsFra)
  {
    if (this.pixelsFra == pixelsFra)
      return;

    this.pixelsFra = pixelsFra;
    fireActionListeners(EVENT_PIXELS_FRA_AENDRET);
  }

  public int getPixelsTil()
  {
    return pixelsTil;
  }

  public void setPixelsTil(int pixelsTil)
  {
    if (this.pixelsTil == pixelsTil)
      return;

    this.pixelsTil = pixelsTil;
    fireActionListeners(EVENT_PIXELS_TIL_AENDRET);
  }

  public boolean getLengthAktiv()
  {
    return lengthAktiv;
  }

  public void setLengthAktiv(boolean lengthAktiv)
  {
    if (this.lengthAktiv == lengthAktiv)
      return;

    this.lengthAktiv = lengthAktiv;
    fireActionListeners(EVENT_LENGTH_AKTIV_AENDRET);
  }

  public boolean getLengthNegeret()
  {
    return lengthNegeret;
  }

  public void setLengthNegeret(boolean lengthNegeret)
  {
    if (this.lengthNegeret == lengthNegeret)
      return;

    this.lengthNegeret = lengthNegeret;
    fireActionListeners(EVENT_LENGTH_NEGERET_AENDRET);
  }

  public int getLengthFra()
  {
    return lengthFra;
  }

  public void setLengthFra(int lengthFra)
  {
    if (this.lengthFra == lengthFra)
      return;

    this.lengthFra = lengthFra;
    fireActionListeners(EVENT_LENGTH_FRA_AENDRET);
  }

  public int getLengthTil()
  {
    return lengthTil;
  }

  public void setLengthTil(int lengthTil)
  {
    if (this.lengthTil == lengthTil)
      return;

    this.lengthTil = lengthTil;
    fireActionListeners(EVENT_LENGTH_TIL_AENDRET);
  }

  public boolean getIndholdAktiv()
  {
    return indholdAktiv;
  }

  public void setIndholdAktiv(boolean indholdAktiv)
  {
    if (this.indholdAktiv == indholdAktiv)
      return;

    this.indholdAktiv = indholdAktiv;
    fireActionListeners(EVENT_INDHOLD_AKTIV_AENDRET);
  }

  public boolean getIndholdNegeret()
  {
    return indholdNegeret;
  }

  public void setIndholdNegeret(boolean indholdNegeret)
  {
    if (this.indholdNegeret == indholdNegeret)
      return;

    this.indholdNegeret = indholdNegeret;
    fireActionListeners(EVENT_INDHOLD_NEGERET_AENDRET);
  }

  public int getIndhold()
  {
    return indhold;
  }

  public void setIndhold(int indhold)
  {
    // The sign of the new value picks the test: moving indhold from -1 to 0 switches the check
    // from exact equality with getCompare to asking whether getCompare is non-negative.
    if (this.indhold == indhold)
      return;

    this.indhold = indhold;
    fireActionListeners(EVENT_INDHOLD_AENDRET);
  }

  public boolean getDataIndholdAktiv()
  {
    return dataIndholdAktiv;
  }

  public void setDataIndholdAktiv(boolean dataIndholdAktiv)
  {
    if (this.dataIndholdAktiv == dataIndholdAktiv)
      return;

    this.dataIndholdAktiv = dataIndholdAktiv;
    fireActionListeners(EVENT_DATA_INDHOLD_AKTIV_AENDRET);
  }

  public boolean getDataIndholdNegeret()
  {
    return dataIndholdNegeret;
  }

  public void setDataIndholdNegeret(boolean dataIndholdNegeret)
  {
    if (this.dataIndholdNegeret == dataIndholdNegeret)
      return;

    this.dataIndholdNegeret = dataIndholdNegeret;
    fireActionListeners(EVENT_DATA_INDHOLD_NEGERET_AENDRET);
  }

  public String getDataIndhold()
  {
    return dataIndhold;
  }

  public void setDataIndhold(String vaerdi)
  {
    // Changing this reads no file; file contents are searched only when
    // opfylderFileToolElementFilteret runs with dataIndholdAktiv set and a non-empty value.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(dataIndhold, nyVaerdi))
      return;
    
    dataIndhold = nyVaerdi;
    fireActionListeners(EVENT_DATA_INDHOLD_AENDRET);
  }

  public boolean getLastModifiedAktiv()
  {
    return lastModifiedAktiv;
  }

  public void setLastModifiedAktiv(boolean lastModifiedAktiv)
  {
    if (this.lastModifiedAktiv == lastModifiedAktiv)
      return;

    this.lastModifiedAktiv = lastModifiedAktiv;
    fireActionListeners(EVENT_LAST_MODIFIED_AKTIV_AENDRET);
  }

  public boolean getLastModifiedNegeret()
  {
    return lastModifiedNegeret;
  }

  public void setLastModifiedNegeret(boolean lastModifiedNegeret)
  {
    if (this.lastModifiedNegeret == lastModifiedNegeret)
      return;

    this.lastModifiedNegeret = lastModifiedNegeret;
    fireActionListeners(EVENT_LAST_MODIFIED_NEGERET_AENDRET);
  }

  public long getLastModifiedFra()
  {
    return lastModifiedFra;
  }

  public void setLastModifiedFra(long lastModifiedFra)
  {
    // Compared as a long with ==; Fra and Til are set independently, like the other range bounds.
    if (this.lastModifiedFra == lastModifiedFra)
      return;

    this.lastModifiedFra = lastModifiedFra;
    fireActionListeners(EVENT_LAST_MODIFIED_FRA_AENDRET);
  }

  public long getLastModifiedTil()
  {
    return lastModifiedTil;
  }

  public void setLastModifiedTil(long lastModifiedTil)
  {
    if (this.lastModifiedTil == lastModifiedTil)
      return;

    this.lastModifiedTil = lastModifiedTil;
    fireActionListeners(EVENT_LAST_MODIFIED_TIL_AENDRET);
  }

  public boolean getFindesAktiv()
  {
    return findesAktiv;
  }

  public void setFindesAktiv(boolean findesAktiv)
  {
    if (this.findesAktiv == findesAktiv)
      return;

    this.findesAktiv = findesAktiv;
    fireActionListeners(EVENT_FINDES_AKTIV_AENDRET);
  }

  public boolean getFindesNegeret()
  {
    return findesNegeret;
  }

  public void setFindesNegeret(boolean findesNegeret)
  {
    if (this.findesNegeret == findesNegeret)
      return;

    this.findesNegeret = findesNegeret;
    fireActionListeners(EVENT_FINDES_NEGERET_AENDRET);
  }

  public int getFindes()
  {
    return findes;
  }

  public void setFindes(int findes)
  {
    if (this.findes == findes)
      return;

    this.findes = findes;
    fireActionListeners(EVENT_FINDES_AENDRET);
  }

  public boolean getStedAktiv()
  {
    return stedAktiv;
  }

  public void setStedAktiv(boolean stedAktiv)
  {
    if (this.stedAktiv == stedAktiv)
      return;

    this.stedAktiv = stedAktiv;
    fireActionListeners(EVENT_STED_AKTIV_AENDRET);
  }

  public boolean getStedNegeret()
  {
    return stedNegeret;
  }

  public void setStedNegeret(boolean stedNegeret)
  {
    if (this.stedNegeret == stedNegeret)
      return;

    this.stedNegeret = stedNegeret;
    fireActionListeners(EVENT_STED_NEGERET_AENDRET);
  }

  public char getSted()
  {
    return sted;
  }

  public void setSted(char sted)
  {
    // The comparison is on the char value, so setting the same character again fires nothing,
    // while a different case of a letter is a change.
    if (this.sted == sted)
      return;

    this.sted = sted;
    fireActionListeners(EVENT_STED_AENDRET);
  }

  public boolean getTypeAktiv()
  {
    return typeAktiv;
  }

  public void setTypeAktiv(boolean typeAktiv)
  {
    if (this.typeAktiv == typeAktiv)
      return;

    this.typeAktiv = typeAktiv;
    fireActionListeners(EVENT_TYPE_AKTIV_AENDRET);
  }

  public boolean getTypeNegeret()
  {
    return typeNegeret;
  }

  public void setTypeNegeret(boolean typeNegeret)
  {
    if (this.typeNegeret == typeNegeret)
      return;

    this.typeNegeret = typeNegeret;
    fireActionListeners(EVENT_TYPE_NEGERET_AENDRET);
  }

  public ElementType getType()
  {
    return type;
  }

  public void setType(ElementType type)
  {
    // Compared with ==; a null type is accepted and stored here, and initer later replaces null
    // with TYPE_FIL.
    if (this.type == type)
      return;

    this.type = type;
    fireActionListeners(EVENT_TYPE_AENDRET);
  }

  public boolean getAntalUnderbibliotekerAktiv()
  {
    return antalUnderbibliotekerAktiv;
  }

  public void setAntalUnderbibliotekerAktiv(boolean antalUnderbibliotekerAktiv)
  {
    if (this.antalUnderbibliotekerAktiv == antalUnderbibliotekerAktiv)
      return;

    this.antalUnderbibliotekerAktiv = antalUnderbibliotekerAktiv;
    fireActionListeners(EVENT_ANTAL_UNDERBIBLIOTEKER_AKTIV_AENDRET);
  }

  public boolean getAntalUnderbibliotekerNegeret()
  {
    return antalUnderbibliotekerNegeret;
  }

  public void setAntalUnderbibliotekerNegeret(boolean antalUnderbibliotekerNegeret)
  {
    if (this.antalUnderbibliotekerNegeret == antalUnderbibliotekerNegeret)
      return;

    this.antalUnderbibliotekerNegeret = antalUnderbibliotekerNegeret;
    fireActionListeners(EVENT_ANTAL_UNDERBIBLIOTEKER_NEGERET_AENDRET);
  }

  public int getAntalUnderbibliotekerFra()
  {
    return antalUnderbibliotekerFra;
  }

  public void setAntalUnderbibliotekerFra(int antalUnderbibliotekerFra)
  {
    if (this.antalUnderbibliotekerFra == antalUnderbibliotekerFra)
      return;

    this.antalUnderbibliotekerFra = antalUnderbibliotekerFra;
    fireActionListeners(EVENT_ANTAL_UNDERBIBLIOTEKER_FRA_AENDRET);
  }

  public int getAntalUnderbibliotekerTil()
  {
    return antalUnderbibliotekerTil;
  }

  public void setAntalUnderbibliotekerTil(int antalUnderbibliotekerTil)
  {
    if (this.antalUnderbibliotekerTil == antalUnderbibliotekerTil)
      return;

    this.antalUnderbibliotekerTil = antalUnderbibliotekerTil;
    fireActionListeners(EVENT_ANTAL_UNDERBIBLIOTEKER_TIL_AENDRET);
  }

  public boolean getAntalFilerAktiv()
  {
    return antalFilerAktiv;
  }

  public void setAntalFilerAktiv(boolean antalFilerAktiv)
  {
    if (this.antalFilerAktiv == antalFilerAktiv)
      return;

    this.antalFilerAktiv = antalFilerAktiv;
    fireActionListeners(EVENT_ANTAL_FILER_AKTIV_AENDRET);
  }

  public boolean getAntalFilerNegeret()
  {
    return antalFilerNegeret;
  }

  public void setAntalFilerNegeret(boolean antalFilerNegeret)
  {
    if (this.antalFilerNegeret == antalFilerNegeret)
      return;

    this.antalFilerNegeret = antalFilerNegeret;
    fireActionListeners(EVENT_ANTAL_FILER_NEGERET_AENDRET);
  }

  public int getAntalFilerFra()
  {
    return antalFilerFra;
  }

  public void setAntalFilerFra(int antalFilerFra)
  {
    if (this.antalFilerFra == antalFilerFra)
      return;

    this.antalFilerFra = antalFilerFra;
    fireActionListeners(EVENT_ANTAL_FILER_FRA_AENDRET);
  }

  public int getAntalFilerTil()
  {
    return antalFilerTil;
  }

  public void setAntalFilerTil(int antalFilerTil)
  {
    if (this.antalFilerTil == antalFilerTil)
      return;

    this.antalFilerTil = antalFilerTil;
    fireActionListeners(EVENT_ANTAL_FILER_TIL_AENDRET);
  }

  public boolean getAntalElementerAktiv()
  {
    return antalElementerAktiv;
  }

  public void setAntalElementerAktiv(boolean antalElementerAktiv)
  {
    if (this.antalElementerAktiv == antalElementerAktiv)
      return;

    this.antalElementerAktiv = antalElementerAktiv;
    fireActionListeners(EVENT_ANTAL_ELEMENTER_AKTIV_AENDRET);
  }

  public boolean getAntalElementerNegeret()
  {
    return antalElementerNegeret;
  }

  public void setAntalElementerNegeret(boolean antalElementerNegeret)
  {
    if (this.antalElementerNegeret == antalElementerNegeret)
      return;

    this.antalElementerNegeret = antalElementerNegeret;
    fireActionListeners(EVENT_ANTAL_ELEMENTER_NEGERET_AENDRET);
  }

  public int getAntalElementerFra()
  {
    return antalElementerFra;
  }

  public void setAntalElementerFra(int antalElementerFra)
  {
    if (this.antalElementerFra == antalElementerFra)
      return;

    this.antalElementerFra = antalElementerFra;
    fireActionListeners(EVENT_ANTAL_ELEMENTER_FRA_AENDRET);
  }

  public int getAntalElementerTil()
  {
    return antalElementerTil;
  }

  public void setAntalElementerTil(int antalElementerTil)
  {
    if (this.antalElementerTil == antalElementerTil)
      return;

    this.antalElementerTil = antalElementerTil;
    fireActionListeners(EVENT_ANTAL_ELEMENTER_TIL_AENDRET);
  }

  public boolean getDownloadStatusAktiv()
  {
    return downloadStatusAktiv;
  }

  public void setDownloadStatusAktiv(boolean downloadStatusAktiv)
  {
    if (this.downloadStatusAktiv == downloadStatusAktiv)
      return;

    this.downloadStatusAktiv = downloadStatusAktiv;
    fireActionListeners(EVENT_DOWNLOAD_STATUS_AKTIV_AENDRET);
  }

  public boolean getDownloadStatusNegeret()
  {
    return downloadStatusNegeret;
  }

  public void setDownloadStatusNegeret(boolean downloadStatusNegeret)
  {
    if (this.downloadStatusNegeret == downloadStatusNegeret)
      return;

    this.downloadStatusNegeret = downloadStatusNegeret;
    fireActionListeners(EVENT_DOWNLOAD_STATUS_NEGERET_AENDRET);
  }

  public int getDownloadStatus()
  {
    return downloadStatus;
  }

  public void setDownloadStatus(int downloadStatus)
  {
    if (this.downloadStatus == downloadStatus)
      return;

    this.downloadStatus = downloadStatus;
    fireActionListeners(EVENT_DOWNLOAD_STATUS_AENDRET);
  }

  public boolean getRefLevelAktiv()
  {
    return refLevelAktiv;
  }

  public void setRefLevelAktiv(boolean refLevelAktiv)
  {
    if (this.refLevelAktiv == refLevelAktiv)
      return;

    this.refLevelAktiv = refLevelAktiv;
    fireActionListeners(EVENT_REF_LEVEL_AKTIV_AENDRET);
  }

  public boolean getRefLevelNegeret()
  {
    return refLevelNegeret;
  }

  public void setRefLevelNegeret(boolean refLevelNegeret)
  {
    if (this.refLevelNegeret == refLevelNegeret)
      return;

    this.refLevelNegeret = refLevelNegeret;
    fireActionListeners(EVENT_REF_LEVEL_NEGERET_AENDRET);
  }

  public int getRefLevelFra()
  {
    return refLevelFra;
  }

  public void setRefLevelFra(int refLevelFra)
  {
    if (this.refLevelFra == refLevelFra)
      return;

    this.refLevelFra = refLevelFra;
    fireActionListeners(EVENT_REF_LEVEL_FRA_AENDRET);
  }

  public int getRefLevelTil()
  {
    return refLevelTil;
  }

  /**
   * Sets refLevelTil, the upper bound of the reference-level range, and fires
   * EVENT_REF_LEVEL_TIL_AENDRET.
   */
  public void setRefLevel(int refLevelTil)
  {
    if (this.refLevelTil == refLevelTil)
      return;

    this.refLevelTil = refLevelTil;
    fireActionListeners(EVENT_REF_LEVEL_TIL_AENDRET);
  }

  public boolean getRefStatusAktiv()
  {
    return refStatusAktiv;
  }

  public void setRefStatusAktiv(boolean refStatusAktiv)
  {
    if (this.refStatusAktiv == refStatusAktiv)
      return;

    this.refStatusAktiv = refStatusAktiv;
    fireActionListeners(EVENT_REF_STATUS_AKTIV_AENDRET);
  }

  public boolean getRefStatusNegeret()
  {
    return refStatusNegeret;
  }

  public void setRefStatusNegeret(boolean refStatusNegeret)
  {
    if (this.refStatusNegeret == refStatusNegeret)
      return;

    this.refStatusNegeret = refStatusNegeret;
    fireActionListeners(EVENT_REF_STATUS_NEGERET_AENDRET);
  }

  public int getRefStatus()
  {
    return refStatus;
  }

  public void setRefStatus(int refStatus)
  {
    if (this.refStatus == refStatus)
      return;

    this.refStatus = refStatus;
    fireActionListeners(EVENT_REF_STATUS_AENDRET);
  }

  public boolean getLoopCountAktiv()
  {
    return loopCountAktiv;
  }

  public void setLoopCountAktiv(boolean loopCountAktiv)
  {
    if (this.loopCountAktiv == loopCountAktiv)
      return;

    this.loopCountAktiv = loopCountAktiv;
    fireActionListeners(EVENT_LOOP_COUNT_AKTIV_AENDRET);
  }

  public boolean getLoopCountNegeret()
  {
    return loopCountNegeret;
  }

  public void setLoopCountNegeret(boolean loopCountNegeret)
  {
    if (this.loopCountNegeret == loopCountNegeret)
      return;

    this.loopCountNegeret = loopCountNegeret;
    fireActionListeners(EVENT_LOOP_COUNT_NEGERET_AENDRET);
  }

  public int getLoopCountFra()
  {
    return loopCountFra;
  }

  public void setLoopCountFra(int loopCountFra)
  {
    if (this.loopCountFra == loopCountFra)
      return;

    this.loopCountFra = loopCountFra;
    fireActionListeners(EVENT_LOOP_COUNT_FRA_AENDRET);
  }

  public int getLoopCountTil()
  {
    return loopCountTil;
  }

  public void setLoopCountTil(int loopCountTil)
  {
    if (this.loopCountTil == loopCountTil)
      return;

    this.loopCountTil = loopCountTil;
    fireActionListeners(EVENT_LOOP_COUNT_TIL_AENDRET);
  }

  public boolean getContentTypeAktiv()
  {
    return contentTypeAktiv;
  }

  public void setContentTypeAktiv(boolean contentTypeAktiv)
  {
    if (this.contentTypeAktiv == contentTypeAktiv)
      return;

    this.contentTypeAktiv = contentTypeAktiv;
    fireActionListeners(EVENT_CONTENT_TYPE_AKTIV_AENDRET);
  }

  public boolean getContentTypeNegeret()
  {
    return contentTypeNegeret;
  }

  public void setContentTypeNegeret(boolean contentTypeNegeret)
  {
    if (this.contentTypeNegeret == contentTypeNegeret)
      return;

    this.contentTypeNegeret = contentTypeNegeret;
    fireActionListeners(EVENT_CONTENT_TYPE_NEGERET_AENDRET);
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType(String vaerdi)
  {
    // A null stored value switches the content-type check off.
    String nyVaerdi = Opsaetning.nullIfEmptyString(vaerdi);
    if (StringUtil.stringEquals(contentType, nyVaerdi))
      return;
    
    contentType = nyVaerdi;
    fireActionListeners(EVENT_CONTENT_TYPE_AENDRET);
  }

  public boolean getFraFilLaengdeAktiv()
  {
    return fraFilLaengdeAktiv;
  }
  
  public void setFraFilLaengdeAktiv(boolean fraFilLaengdeAktiv)
  {
    if (this.fraFilLaengdeAktiv == fraFilLaengdeAktiv)
      return;

    this.fraFilLaengdeAktiv = fraFilLaengdeAktiv;
    fireActionListeners(EVENT_FRA_FIL_LAENGDE_AKTIV_AENDRET);
  }

  public boolean getFraFilLaengdeNegeret()
  {
    return fraFilLaengdeNegeret;
  }
  
  public void setFraFilLaengdeNegeret(boolean fraFilLaengdeNegeret)
  {
    if (this.fraFilLaengdeNegeret == fraFilLaengdeNegeret)
      return;

    this.fraFilLaengdeNegeret = fraFilLaengdeNegeret;
    fireActionListeners(EVENT_FRA_FIL_LAENGDE_NEGERET_AENDRET);
  }

  public long getFraFilLaengdeFra()
  {
    return fraFilLaengdeFra;
  }
  
  public void setFraFilLaengdeFra(long fraFilLaengdeFra)
  {
    if (this.fraFilLaengdeFra == fraFilLaengdeFra)
      return;

    this.fraFilLaengdeFra = fraFilLaengdeFra;
    fireActionListeners(EVENT_FRA_FIL_LAENGDE_FRA_AENDRET);
  }

  public long getFraFilLaengdeTil()
  {
    return fraFilLaengdeTil;
  }
  
  public void setFraFilLaengdeTil(long fraFilLaengdeTil)
  {
    if (this.fraFilLaengdeTil == fraFilLaengdeTil)
      return;

    this.fraFilLaengdeTil = fraFilLaengdeTil;
    fireActionListeners(EVENT_FRA_FIL_LAENGDE_TIL_AENDRET);
  }

  public boolean getFraFilLastModifiedAktiv()
  {
    return fraFilLastModifiedAktiv;
  }
  
  public void setFraFilLastModifiedAktiv(boolean fraFilLastModifiedAktiv)
  {
    if (this.fraFilLastModifiedAktiv == fraFilLastModifiedAktiv)
      return;

    this.fraFilLastModifiedAktiv = fraFilLastModifiedAktiv;
    fireActionListeners(EVENT_FRA_FIL_LAST_MODIFIED_AKTIV_AENDRET);
  }

  public boolean getFraFilLastModifiedNegeret()
  {
    return fraFilLastModifiedNegeret;
  }
  
  public void setFraFilLastModifiedNegeret(boolean fraFilLastModifiedNegeret)
  {
    if (this.fraFilLastModifiedNegeret == fraFilLastModifiedNegeret)
      return;

    this.fraFilLastModifiedNegeret = fraFilLastModifiedNegeret;
    fireActionListeners(EVENT_FRA_FIL_LAST_MODIFIED_NEGERET_AENDRET);
  }

  public long getFraFilLastModifiedFra()
  {
    return fraFilLastModifiedFra;
  }
  
  public void setFraFilLastModifiedFra(long fraFilLastModifiedFra)
  {
    if (this.fraFilLastModifiedFra == fraFilLastModifiedFra)
      return;

    this.fraFilLastModifiedFra = fraFilLastModifiedFra;
    fireActionListeners(EVENT_FRA_FIL_LAST_MODIFIED_FRA_AENDRET);
  }

  public long getFraFilLastModifiedTil()
  {
    return fraFilLastModifiedTil;
  }
  
  public void setFraFilLastModifiedTil(long fraFilLastModifiedTil)
  {
    if (this.fraFilLastModifiedTil == fraFilLastModifiedTil)
      return;

    this.fraFilLastModifiedTil = fraFilLastModifiedTil;
    fireActionListeners(EVENT_FRA_FIL_LAST_MODIFIED_TIL_AENDRET);
  }
  
  public int[] getSorteringNoClone()
  {
    // Returns the internal array itself; writes through it change this filter without any event
    // and bypass sorteringAendret.
    return sortering;
  }

  public int[] getSortering()
  {
    // Builds a new array of the same length and copies slot by slot, so callers can edit the
    // result freely; it expects sortering to be non-null.
    int[] kopi = new int[sortering.length];

    for (int i = 0; i < sortering.length; i++)
      kopi[i] = sortering[i];

    return kopi;
  }
  
  /**
   * Returns true when andre differs from the stored array in nullness, length or any slot. Stored
   * {0,1,2} against {0,2,1} differs at slot 1 and returns true; two nulls return false; equal
   * contents in separate arrays return false.
   */
  private boolean sorteringAendret(int[] andre)
  {
    if (sortering == null && andre != null)
      return true;
    
    if (sortering != null && andre == null)
      return true;
    
    if (sortering == null && andre == null)
      return false;
    
    // Lengths are compared before the loop, so every index the loop uses is inside both arrays.
    if (sortering.length != andre.length)
      return true;

    for (int i = 0; i < andre.length; i++)
      if (sortering[i] != andre[i])
        return true;

    return false;
  }

  public void setSortering(int[] sortering)
  {
    // The comparison is by content, so passing a fresh array with the same entries neither
    // replaces the stored array nor fires an event.
    if (!sorteringAendret(sortering))
      return;
    
    // Stored by reference, not copied: later writes to the caller's array change this filter's
    // order silently. A null argument is stored too, and initer later rebuilds it as 0..39.
    this.sortering = sortering;
    fireActionListeners(EVENT_SORTERING_AENDRET);
  }

  /****************************************************************************
   ** Sæt indhold
   ****************************************************************************/
  
  public void setAlle( String navnVaerdi,
                       boolean filnavnWildcardAktiv,
                       boolean filnavnWildcardNegeret,
                       String filnavnWildcardVaerdi,
                       boolean endelseWildcardAktiv,
                       boolean endelseWildcardNegeret,
                       String endelseWildcardVaerdi,
                       boolean tilfoejetFraWildcardAktiv,
                       boolean tilfoejetFraWildcardNegeret,
                       String tilfoejetFraWildcardVaerdi,
                       boolean wildcardAktiv,
                       boolean wildcardNegeret,
                       String wildcardVaerdi,
                       boolean kommentarAktiv,
                       boolean kommentarNegeret,
                       String kommentarVaerdi,
                       boolean sizeAktiv,
                       boolean sizeNegeret,
                       long sizeFra,
                       long sizeTil,
                       boolean animationAktiv,
                       boolean animationBlandet,
                       int animation,
                       boolean hoejdeAktiv,
                       boolean hoejdeNegeret,
                       int hoejdeFra,
                       int hoejdeTil,
                       boolean breddeAktiv,
                       boolean breddeNegeret,
                       int breddeFra,
                       int breddeTil,
                       boolean pixelsAktiv,
                       boolean pixelsNegeret,
                       int pixelsFra,
                       int pixelsTil,
                       boolean lengthAktiv,
                       boolean lengthNegeret,
                       int lengthFra,
                       int lengthTil,
                       boolean indholdAktiv,
                       boolean indholdNegeret,
                       int indhold,
                       boolean dataIndholdAktiv,
                       boolean dataIndholdNegeret,
                       String dataIndholdVaerdi,
                       boolean lastModifiedAktiv,
                       boolean lastModifiedNegeret,
                       long fraLastModified,
                       long tilLastModified,
                       boolean findesAktiv,
                       boolean findesNegeret,
                       int ulaest,
                       boolean stedAktiv,
                       boolean stedNegeret,
                       char sted,
                       boolean kategoriAktiv,
                       boolean kategoriNegeret,
                       int minKategorier,
                       int maxKategorier,
                       KategoriList kategoriList,
                       boolean kategoriPrefixAktiv,
                       boolean kategoriPrefixNegeret,
                       String kategoriPrefixVaerdi,
                       boolean typeAktiv,
                       boolean typeNegeret,
                       ElementType type,
                       boolean antalUnderbibliotekerAktiv,
                       boolean antalUnderbibliotekerNegeret,
                       int antalUnderbibliotekerFra,
                       int antalUnderbibliotekerTil,
                       boolean antalFilerAktiv,
                       boolean antalFilerNegeret,
                       int antalFilerFra,
                       int antalFilerTil,
                       boolean antalElementerAktiv,
                       boolean antalElementerNegeret,
                       int antalElementerFra,
                       int antalElementerTil,
                       boolean downloadStatusAktiv,
                       boolean downloadStatusNegeret,
                       int downloadStatus,
                       boolean refLevelAktiv,
                       boolean refLevelNegeret,
                       int refLevelFra,
                       int refLevelTil,
                       boolean refStatusAktiv,
                       boolean refStatusNegeret,
                       int refStatus,
                       boolean loopCountAktiv,
                       boolean loopCountNegeret,
                       int loopCountFra,
                       int loopCountTil,
                       boolean contentTypeAktiv,
                       boolean contentTypeNegeret,
                       String contentTypeVaerdi,
                       boolean fraFilLaengdeAktiv,
                       boolean fraFilLaengdeNegeret,
                       long fraFilLaengdeFra,
                       long fraFilLaengdeTil,
                       boolean fraFilLastModifiedAktiv,
                       boolean fraFilLastModifiedNegeret,
                       long fraFilLastModifiedFra,
                       long fraFilLastModifiedTil,
                       int[] sortering)
  {
    // Compares every stored field with its argument. Strings go through StringUtil.stringEquals
    // against the raw arguments, category lists through kategoriListEquals, sortering through
    // sorteringAendret, and all other values through ==. If nothing differs, the method fires no
    // event.
    if (    (StringUtil.stringEquals(navn, navnVaerdi)) && (this.filnavnWildcardAktiv == filnavnWildcardAktiv) &&
            (this.filnavnWildcardNegeret == filnavnWildcardNegeret) &&
            (StringUtil.stringEquals(filnavnWildcard, filnavnWildcardVaerdi)) && (this.endelseWildcardAktiv == endelseWildcardAktiv) &&
            (this.endelseWildcardNegeret == endelseWildcardNegeret) &&
            (StringUtil.stringEquals(endelseWildcard, endelseWildcardVaerdi)) &&
            (this.tilfoejetFraWildcardAktiv == tilfoejetFraWildcardAktiv) &&
            (this.tilfoejetFraWildcardNegeret == tilfoejetFraWildcardNegeret) &&
            (StringUtil.stringEquals(tilfoejetFraWildcard, tilfoejetFraWildcardVaerdi)) &&
            (this.wildcardAktiv == wildcardAktiv) && (this.wildcardNegeret == wildcardNegeret) &&
            (StringUtil.stringEquals(wildcard, wildcardVaerdi)) && (this.kommentarAktiv == kommentarAktiv) &&
            (this.kommentarNegeret == kommentarNegeret) && (StringUtil.stringEquals(kommentar, kommentarVaerdi)) &&
            (this.sizeAktiv == sizeAktiv) && (this.sizeNegeret == sizeNegeret) &&
            (this.sizeFra == sizeFra) && (this.sizeTil == sizeTil) && (this.animationAktiv == animationAktiv) &&
            (this.animationNegeret == animationBlandet) && (this.animation == animation) &&
            (this.hoejdeAktiv == hoejdeAktiv) && (this.hoejdeNegeret == hoejdeNegeret) &&
            (this.hoejdeFra == hoejdeFra) && (this.hoejdeTil == hoejdeTil) && (this.breddeAktiv == breddeAktiv) &&
            (this.breddeNegeret == breddeNegeret) && (this.breddeFra == breddeFra) &&
            (this.breddeTil == breddeTil) && (this.pixelsAktiv == pixelsAktiv) &&
            (this.pixelsNegeret == pixelsNegeret) && (this.pixelsFra == pixelsFra) &&
            (this.pixelsTil == pixelsTil) && (this.lengthAktiv == lengthAktiv) &&
            (this.lengthNegeret == lengthNegeret) && (this.lengthFra == lengthFra) &&
            (this.lengthTil == lengthTil) && (this.indholdAktiv == indholdAktiv) &&
            (this.indholdNegeret == indholdNegeret) && (this.indhold == indhold) &&
            (this.dataIndholdAktiv == dataIndholdAktiv) && (this.dataIndholdNegeret == dataIndholdNegeret) &&
            (StringUtil.stringEquals(dataIndhold, dataIndholdVaerdi)) &&
            (this.lastModifiedAktiv == lastModifiedAktiv) && (this.lastModifiedNegeret == lastModifiedNegeret) &&
            (this.lastModifiedFra == fraLastModified) && (this.lastModifiedTil == tilLastModified) &&
            (this.findesAktiv == findesAktiv) && (this.findesNegeret == findesNegeret) && (this.findes == ulaest) &&
            (this.stedAktiv == stedAktiv) && (this.stedNegeret == stedNegeret) && (this.sted == sted) &&
            (this.kategoriAktiv == kategoriAktiv) && (this.kategoriNegeret == kategoriNegeret) &&
            (this.minKategorier == minKategorier) && (this.maxKategorier == maxKategorier) &&
            (kategoriListEquals(this.kategorier, kategoriList)) &&
            (this.kategoriPrefixAktiv == kategoriPrefixAktiv) &&
            (this.kategoriPrefixNegeret == kategoriPrefixNegeret) &&
            (StringUtil.stringEquals(kategoriPrefix, kategoriPrefixVaerdi)) && (this.typeAktiv == typeAktiv) &&
            (this.typeNegeret == typeNegeret) && (this.type == type) &&
            (this.antalUnderbibliotekerAktiv == antalUnderbibliotekerAktiv) &&
            (this.antalUnderbibliotekerNegeret == antalUnderbibliotekerNegeret) &&
            (this.antalUnderbibliotekerFra == antalUnderbibliotekerFra) &&
            (this.antalUnderbibliotekerTil == antalUnderbibliotekerTil) &&
            (this.antalFilerAktiv == antalFilerAktiv) && (this.antalFilerNegeret == antalFilerNegeret) &&
            (this.antalFilerFra == antalFilerFra) && (this.antalFilerTil == antalFilerTil) &&
            (this.antalElementerAktiv == antalElementerAktiv) &&
            (this.antalElementerNegeret == antalElementerNegeret) && (this.antalElementerFra == antalElementerFra) &&
            (this.antalElementerTil == antalElementerTil) && (this.downloadStatusAktiv == downloadStatusAktiv) &&
            (this.downloadStatusNegeret == downloadStatusNegeret) && (this.downloadStatus == downloadStatus) &&
            (this.refLevelAktiv == refLevelAktiv) && (this.refLevelNegeret == refLevelNegeret) &&
            (this.refLevelFra == refLevelFra) && (this.refLevelTil == refLevelTil) &&
            (this.refStatusAktiv == refStatusAktiv) && (this.refStatusNegeret == refStatusNegeret) &&
            (this.refStatus == refStatus) && (this.loopCountAktiv == loopCountAktiv) &&
            (this.loopCountNegeret == loopCountNegeret) && (this.loopCountFra == loopCountFra) &&
            (this.loopCountTil == loopCountTil) && (this.contentTypeAktiv == contentTypeAktiv) &&
            (this.contentTypeNegeret == contentTypeNegeret) && (StringUtil.stringEquals(contentType, contentTypeVaerdi)) &&
            (this.fraFilLaengdeAktiv == fraFilLaengdeAktiv) && (this.fraFilLaengdeNegeret == fraFilLaengdeNegeret) &&
            (this.fraFilLaengdeFra == fraFilLaengdeFra) && (this.fraFilLaengdeTil == fraFilLaengdeTil) &&
            (this.fraFilLastModifiedAktiv == fraFilLastModifiedAktiv) && (this.fraFilLastModifiedNegeret == fraFilLastModifiedNegeret) &&
            (this.fraFilLastModifiedFra == fraFilLastModifiedFra) && (this.fraFilLastModifiedTil == fraFilLastModifiedTil) &&
            (!sorteringAendret(sortering)))
    {
      // Parametre svarer til indholdet og der skal derfor ikke foretages
      // noget. Da kategoriListen dog afleveres til filter, skal denne dog
      // stadig disposes:
      if (kategoriList != null)
        kategoriList.dispose();

      // Returning here leaves every field untouched, including the sortering array reference.
      return;
    }

    // Once any field differs, every field is overwritten, not only the differing ones; strings get
    // the same Opsaetning.nullIfEmptyString treatment as the single setters, but no per-field
    // event fires.
    navn = Opsaetning.nullIfEmptyString(navnVaerdi);
    this.filnavnWildcardAktiv = filnavnWildcardAktiv;
    this.filnavnWildcardNegeret = filnavnWildcardNegeret;
    this.filnavnWildcard = Opsaetning.nullIfEmptyString(filnavnWildcardVaerdi);
    this.endelseWildcardAktiv = endelseWildcardAktiv;
    this.endelseWildcardNegeret = endelseWildcardNegeret;
    this.endelseWildcard = Opsaetning.nullIfEmptyString(endelseWildcardVaerdi);
    this.tilfoejetFraWildcardAktiv = tilfoejetFraWildcardAktiv;
    this.tilfoejetFraWildcardNegeret = tilfoejetFraWildcardNegeret;
    this.tilfoejetFraWildcard = Opsaetning.nullIfEmptyString(tilfoejetFraWildcardVaerdi);
    this.wildcardAktiv = wildcardAktiv;
    this.wildcardNegeret = wildcardNegeret;
    this.wildcard = Opsaetning.nullIfEmptyString(wildcardVaerdi);
    this.kommentarAktiv = kommentarAktiv;
    this.kommentarNegeret = kommentarNegeret;
    this.kommentar = Opsaetning.nullIfEmptyString(kommentarVaerdi);
    this.sizeAktiv = sizeAktiv;
    this.sizeNegeret = sizeNegeret;
    this.sizeFra = sizeFra;
    this.sizeTil = sizeTil;
    this.animationAktiv = animationAktiv;
    // The animationBlandet argument fills animationNegeret, matching the position in which
    // setFraFilter passes filter.animationNegeret.
    this.animationNegeret = animationBlandet;
    this.animation = animation;
    this.hoejdeAktiv = hoejdeAktiv;
    this.hoejdeNegeret = hoejdeNegeret;
    this.hoejdeFra = hoejdeFra;
    this.hoejdeTil = hoejdeTil;
    this.breddeAktiv = breddeAktiv;
    this.breddeNegeret = breddeNegeret;
    this.breddeFra = breddeFra;
    this.breddeTil = breddeTil;
    this.pixelsAktiv = pixelsAktiv;
    this.pixelsNegeret = pixelsNegeret;
    this.pixelsFra = pixelsFra;
    this.pixelsTil = pixelsTil;
    this.lengthAktiv = lengthAktiv;
    this.lengthNegeret = lengthNegeret;
    this.lengthFra = lengthFra;
    this.lengthTil = lengthTil;
    this.indholdAktiv = indholdAktiv;
    this.indholdNegeret = indholdNegeret;
    this.indhold = indhold;
    this.dataIndholdAktiv = dataIndholdAktiv;
    this.dataIndholdNegeret = dataIndholdNegeret;
    this.dataIndhold = Opsaetning.nullIfEmptyString(dataIndholdVaerdi);
    this.lastModifiedAktiv = lastModifiedAktiv;
    this.lastModifiedNegeret = lastModifiedNegeret;
    this.lastModifiedFra = fraLastModified;
    this.lastModifiedTil = tilLastModified;
    this.findesAktiv = findesAktiv;
    this.findesNegeret = findesNegeret;
    // The ulaest argument fills findes, the value the findes criterion compares with
    // element.getFindes.
    this.findes = ulaest;
    this.stedAktiv = stedAktiv;
    this.stedNegeret = stedNegeret;
    this.sted = sted;
    this.kategoriAktiv = kategoriAktiv;
    this.kategoriNegeret = kategoriNegeret;
    this.minKategorier = minKategorier;
    this.maxKategorier = maxKategorier;

    // The old list is saved before the field is replaced and disposed only afterwards, so
    // disposing it happens when the field already points at the new list.
    KategoriList kategorier = this.kategorier;
    // Opsaetning.nullIfIngenKategorier decides what is stored for the incoming list; the kategori
    // check later skips itself when the stored value is null.
    this.kategorier = Opsaetning.nullIfIngenKategorier(kategoriList);
    if (kategorier != null)
      kategorier.dispose();

    this.kategoriPrefixAktiv = kategoriPrefixAktiv;
    this.kategoriPrefixNegeret = kategoriPrefixNegeret;
    this.kategoriPrefix = Opsaetning.nullIfEmptyString(kategoriPrefixVaerdi);
    this.typeAktiv = typeAktiv;
    this.typeNegeret = typeNegeret;
    this.type = type;
    this.antalUnderbibliotekerAktiv = antalUnderbibliotekerAktiv;
    this.antalUnderbibliotekerNegeret = antalUnderbibliotekerNegeret;
    this.antalUnderbibliotekerFra = antalUnderbibliotekerFra;
    this.antalUnderbibliotekerTil = antalUnderbibliotekerTil;
    this.antalFilerAktiv = antalFilerAktiv;
    this.antalFilerNegeret = antalFilerNegeret;
    this.antalFilerFra = antalFilerFra;
    this.antalFilerTil = antalFilerTil;
    this.antalElementerAktiv = antalElementerAktiv;
    this.antalElementerNegeret = antalElementerNegeret;
    this.antalElementerFra = antalElementerFra;
    this.antalElementerTil = antalElementerTil;
    this.downloadStatusAktiv = downloadStatusAktiv;
    this.downloadStatusNegeret = downloadStatusNegeret;
    this.downloadStatus = downloadStatus;
    this.refLevelAktiv = refLevelAktiv;
    this.refLevelNegeret = refLevelNegeret;
    this.refLevelFra = refLevelFra;
    this.refLevelTil = refLevelTil;
    this.refStatusAktiv = refStatusAktiv;
    this.refStatusNegeret = refStatusNegeret;
    this.refStatus = refStatus;
    this.loopCountAktiv = loopCountAktiv;
    this.loopCountNegeret = loopCountNegeret;
    this.loopCountFra = loopCountFra;
    this.loopCountTil = loopCountTil;
    this.contentTypeAktiv = contentTypeAktiv;
    this.contentTypeNegeret = contentTypeNegeret;
    this.contentType = Opsaetning.nullIfEmptyString(contentTypeVaerdi);
    this.fraFilLaengdeAktiv = fraFilLaengdeAktiv;
    this.fraFilLaengdeNegeret = fraFilLaengdeNegeret;
    this.fraFilLaengdeFra = fraFilLaengdeFra;
    this.fraFilLaengdeTil = fraFilLaengdeTil;
    this.fraFilLastModifiedAktiv = fraFilLastModifiedAktiv;
    this.fraFilLastModifiedNegeret = fraFilLastModifiedNegeret;
    this.fraFilLastModifiedFra = fraFilLastModifiedFra;
    this.fraFilLastModifiedTil = fraFilLastModifiedTil;
    // The array is stored as received, so the caller and this filter share it from now on.
    this.sortering = sortering;

    // One event for the whole replacement, fired after all fields hold their new values, so
    // listeners never see a half-updated filter.
    fireActionListeners(EVENT_AENDRET);
  }

  /****************************************************************************
   **
   **  Filter funktioner
   **
   ****************************************************************************/
  
  public boolean opfylderFileToolElementFilteret(FileToolElement element)
  {
    // Check filnavnWildcard:
    if (    filnavnWildcardAktiv && filnavnWildcard != null && !filnavnWildcard.equals("") && 
            (filnavnWildcardNegeret == StringUtil.doesStringMatchMultiWildcard(new File(element.getFilnavn()).getName(), filnavnWildcard, false)))
      return false;
    
    // Check endelseWildcard:
    if (    endelseWildcardAktiv && endelseWildcard != null && !endelseWildcard.equals("") &&
            (endelseWildcardNegeret == StringUtil.doesStringMatchMultiWildcard(FileUtil.calculateExtension(element.getFilnavn(), false), endelseWildcard, false)))
      return false;

    // Check tilfoejetFraWildcard:
    if (    tilfoejetFraWildcardAktiv && tilfoejetFraWildcard != null && !tilfoejetFraWildcard.equals("") &&
            (tilfoejetFraWildcardNegeret == (element instanceof WebPage && ((WebPage) element).getTilfoejetFra() != null && StringUtil.doesStringMatchMultiWildcard(((WebPage) element).getTilfoejetFra(), tilfoejetFraWildcard, false))))
      return false;

    // Check wildcard:
    if (wildcardAktiv && wildcard != null && !wildcard.equals(""))
    {
      // The full path is tried first; the from-URL text is consulted only when the path does not
      // match.
      boolean doesStringMatchMultiWildcard = StringUtil.doesStringMatchMultiWildcard(element.getFilnavn(), wildcard, false);

      if (!doesStringMatchMultiWildcard)
      {
        // Elements without a from-URL simply keep the result of the path match.
        URL fraFilnavnURL = element.getFraFilnavn();
        
        if (fraFilnavnURL != null)
        {
          // URL.toString gives the URL's full text form, so the pattern is matched against the
          // complete address, not only its file part.
          String fraFilnavnStr = fraFilnavnURL.toString();

          if (fraFilnavnStr != null)
          {
            if (StringUtil.doesStringMatchMultiWildcard(fraFilnavnStr, wildcard, false))
              doesStringMatchMultiWildcard = true;
          }
        }
      }
      
      // One decision for both places: not negated, an element matching in neither place is
      // rejected; negated, one matching in either place is.
      if (wildcardNegeret == doesStringMatchMultiWildcard)
        return false;
    }

    // Check kommentar:
    if (kommentarAktiv)
    {
      // A non-null pattern is matched as a wildcard against the element's comment.
      if (kommentar != null)
      {
        boolean doesStringMatchMultiWildcard = StringUtil.doesStringMatchMultiWildcard(element.getKommentar(), kommentar, false);
        
        if (kommentarNegeret == doesStringMatchMultiWildcard)
          return false;
      }
      else
      {
        // With no pattern set, the element's comment is normalised the same way as the stored
        // strings before comparison.
        String kommentarNormaliseret = Opsaetning.nullIfEmptyString(element.getKommentar());
        
        // kommentar is null here, so the element's normalised comment is compared with null: not
        // negated, the element is rejected when that comparison fails; negated, when it succeeds.
        if (kommentarNegeret == StringUtil.stringEquals(kommentarNormaliseret, kommentar))
          return false;
      }
    }

    // Check Size:
    if (sizeAktiv && (sizeNegeret != (element.getSize() < sizeFra || element.getSize() > sizeTil)))
      return false;

    // Check Animation:
    if (animationAktiv && (animationNegeret != (animation != element.getAnimation())))
      return false;

    // Check Hoejde:
    if (hoejdeAktiv && (hoejdeNegeret != (element.getHoejde() < hoejdeFra || element.getHoejde() > hoejdeTil)))
      return false;

    // Check Bredde:
    if (breddeAktiv && (breddeNegeret != (element.getBredde() < breddeFra || element.getBredde() > breddeTil)))
      return false;

    // Check Pixels:
    if (pixelsAktiv && (pixelsNegeret != (element.getAntalPixels() < pixelsFra || element.getAntalPixels() > pixelsTil)))
      return false;

    // Check Length:
    if (lengthAktiv && (lengthNegeret != (element.getLength() < lengthFra || element.getLength() > lengthTil)))
      return false;

    // Check Indhold:
    if (indholdAktiv)
    {
      // Negative indhold: exact test. With indhold -1 and no negation, an element whose getCompare
      // is -1 passes and one with 0 is rejected.
      if (indhold < 0)
      {
        if (indholdNegeret != (indhold != element.getCompare()))
          return false;
      }
      else
      {
        // Zero or positive indhold: the actual value is not compared; only whether getCompare is
        // below zero matters, so indhold 0 and indhold 5 filter the same way.
        if (indholdNegeret != (element.getCompare() < 0))
          return false;
      }
    }

    // Check lastModified:
    if (lastModifiedAktiv && (lastModifiedNegeret != (element.getLastModified() < lastModifiedFra || element.getLastModified() > lastModifiedTil)))
      return false;

    // Check findes:
    if (findesAktiv && (findesNegeret != (findes != element.getFindes())))
      return false;

    // Check sted:
    if (stedAktiv && (stedNegeret != (sted != element.getSted())))
      return false;

    // Check kategorier:
    if (kategoriAktiv && kategorier != null && (kategoriNegeret == element.erIIterval(kategorier, minKategorier, maxKategorier)))
      return false;

    // Runs after the category-list check and only when a non-empty prefix is stored; a filter can
    // combine both category criteria.
    if (kategoriPrefixAktiv && kategoriPrefix != null && !kategoriPrefix.equals("") && (kategoriPrefixNegeret == element.harEnKategoriMedPrefix(kategoriPrefix)))
      return false;

    // Check type:
    if (typeAktiv && (typeNegeret != (type != element.getType())))
      return false;

    // Check antal underbiblioteker:
    if (antalUnderbibliotekerAktiv && (antalUnderbibliotekerNegeret != (element.getAntalUnderbiblioteker() < antalUnderbibliotekerFra || element.getAntalUnderbiblioteker() > antalUnderbibliotekerTil)))
      return false;

    // Check antal filer:
    if (antalFilerAktiv && (antalFilerNegeret != (element.getAntalFiler() < antalFilerFra || element.getAntalFiler() > antalFilerTil)))
      return false;

    // Check antal elementer:
    if (antalElementerAktiv && (antalElementerNegeret != (element.getAntalElementer() < antalElementerFra || element.getAntalElementer() > antalElementerTil)))
      return false;

    // Check download status:
    if (downloadStatusAktiv && (downloadStatusNegeret != (downloadStatus != element.getDownloadStatus())))
      return false;

    // Check reference level:
    if (refLevelAktiv && (refLevelNegeret != (element.getRefLevel() < refLevelFra || element.getRefLevel() > refLevelTil)))
      return false;

    // Check reference status:
    if (refStatusAktiv && (refStatusNegeret != (refStatus != element.getRefStatus())))
      return false;

    // Check loop count:
    if (loopCountAktiv && (loopCountNegeret != (element.getDownloadLoopCount() < loopCountFra || element.getDownloadLoopCount() > loopCountTil)))
      return false;

    // Check content type:
    if (contentTypeAktiv && contentType != null && !contentType.equals("") && (contentTypeNegeret == StringUtil.doesStringMatchMultiWildcard(element.getContentType(), contentType, false)))
      return false;

    // Check fra fil længde:
    if (fraFilLaengdeAktiv && (fraFilLaengdeNegeret != (element.getFraFilLaengde() < fraFilLaengdeFra || element.getFraFilLaengde() > fraFilLaengdeTil)))
      return false;

    // Check fra fil last modified:
    if (fraFilLastModifiedAktiv && (fraFilLastModifiedNegeret != (element.getFraFilLastModified() < fraFilLastModifiedFra || element.getFraFilLastModified() > fraFilLastModifiedTil)))
      return false;

    // Check dataIndhold:
    if (dataIndholdAktiv && dataIndhold != null && !dataIndhold.equals(""))
    {
      try
      {
        String filnavnStr = element.getFilnavn();
        boolean dataIndholdMatcher;
        
        // A missing path or a directory has no text to search: not negated, the element is
        // rejected; negated, it passes this check without any file being read.
        if (!FileUtil.exists(filnavnStr) || FileUtil.isDirectory(filnavnStr))
        {
          if (!dataIndholdNegeret)
            return false;
        }
        else
        {
          // Reads the file for the stored text; this is the only step in the method that touches
          // file contents.
          dataIndholdMatcher = FileUtil.fileContainsText(filnavnStr, dataIndhold);

          // Same match-equals-negation rule as the wildcard checks: not negated, a file without
          // the text is rejected.
          if (dataIndholdNegeret == dataIndholdMatcher)
            return false;
        }
      }
      catch (Exception e)
      {
        // Any exception from the file helpers is rethrown unchecked with the original as its
        // cause, so a read error stops the caller's filtering instead of counting as a match or a
        // miss.
        throw new RuntimeException(e);
      }
    }
    
    // Reached only when no active criterion rejected the element, so a filter with every Aktiv
    // flag off keeps all elements.
    return true;
  }

  /****************************************************************************
   ** Bliv klon af et andet filter
   ****************************************************************************/

  public void setFraFilter(Filter filter)
  {
    // Copies through setAlle, so the target fires at most one EVENT_AENDRET and skips everything
    // when nothing differs. The category list is cloned (tagged "SetFraFilter") because setAlle
    // takes over the list it receives; the sortering array is passed as it is, so when setAlle
    // applies the change both filters refer to the same array.
    setAlle(filter.navn,
            filter.filnavnWildcardAktiv,
            filter.filnavnWildcardNegeret,
            filter.filnavnWildcard,
            filter.endelseWildcardAktiv,
            filter.endelseWildcardNegeret,
            filter.endelseWildcard,
            filter.tilfoejetFraWildcardAktiv,
            filter.tilfoejetFraWildcardNegeret,
            filter.tilfoejetFraWildcard,
            filter.wildcardAktiv,
            filter.wildcardNegeret,
            filter.wildcard,
            filter.kommentarAktiv,
            filter.kommentarNegeret,
            filter.kommentar,
            filter.sizeAktiv,
            filter.sizeNegeret,
            filter.sizeFra,
            filter.sizeTil,
            filter.animationAktiv,
            filter.animationNegeret,
            filter.animation,
            filter.hoejdeAktiv,
            filter.hoejdeNegeret,
            filter.hoejdeFra,
            filter.hoejdeTil,
            filter.breddeAktiv,
            filter.breddeNegeret,
            filter.breddeFra,
            filter.breddeTil,
            filter.pixelsAktiv,
            filter.pixelsNegeret,
            filter.pixelsFra,
            filter.pixelsTil,
            filter.lengthAktiv,
            filter.lengthNegeret,
            filter.lengthFra,
            filter.lengthTil,
            filter.indholdAktiv,
            filter.indholdNegeret,
            filter.indhold,
            filter.dataIndholdAktiv,
            filter.dataIndholdNegeret,
            filter.dataIndhold,
            filter.lastModifiedAktiv,
            filter.lastModifiedNegeret,
            filter.lastModifiedFra,
            filter.lastModifiedTil,
            filter.findesAktiv,
            filter.findesNegeret,
            filter.findes,
            filter.stedAktiv,
            filter.stedNegeret,
            filter.sted,
            filter.kategoriAktiv,
            filter.kategoriNegeret,
            filter.minKategorier,
            filter.maxKategorier,
            filter.kategorier == null ? null : filter.kategorier.clone("SetFraFilter"),
            filter.kategoriPrefixAktiv,
            filter.kategoriPrefixNegeret,
            filter.kategoriPrefix,
            filter.typeAktiv,
            filter.typeNegeret,
            filter.type,
            filter.antalUnderbibliotekerAktiv,
            filter.antalUnderbibliotekerNegeret,
            filter.antalUnderbibliotekerFra,
            filter.antalUnderbibliotekerTil,
            filter.antalFilerAktiv,
            filter.antalFilerNegeret,
            filter.antalFilerFra,
            filter.antalFilerTil,
            filter.antalElementerAktiv,
            filter.antalElementerNegeret,
            filter.antalElementerFra,
            filter.antalElementerTil,
            filter.downloadStatusAktiv,
            filter.downloadStatusNegeret,
            filter.downloadStatus,
            filter.refLevelAktiv,
            filter.refLevelNegeret,
            filter.refLevelFra,
            filter.refLevelTil,
            filter.refStatusAktiv,
            filter.refStatusNegeret,
            filter.refStatus,
            filter.loopCountAktiv,
            filter.loopCountNegeret,
            filter.loopCountFra,
            filter.loopCountTil,
            filter.contentTypeAktiv,
            filter.contentTypeNegeret,
            filter.contentType,
            filter.fraFilLaengdeAktiv,
            filter.fraFilLaengdeNegeret,
            filter.fraFilLaengdeFra,
            filter.fraFilLaengdeTil,
            filter.fraFilLastModifiedAktiv,
            filter.fraFilLastModifiedNegeret,
            filter.fraFilLastModifiedFra,
            filter.fraFilLastModifiedTil,
            filter.sortering);
  }

  /**
   * Decides whether the incoming list counts as unchanged for setAlle. Stored null and incoming
   * null gives true at the identity test; stored non-null and incoming empty gives false at once,
   * so setAlle runs and replaces the stored list; stored null and incoming non-null gives false.
   */
  private boolean kategoriListEquals(KategoriList kategorier, KategoriList kategoriList)
  {
    // Ignorer tomme kategoriLister
    if (kategorier != null && kategoriList != null && kategoriList.size() == 0)
      return false;
    
    // Reference identity also covers the case where both lists are null.
    if (kategorier == kategoriList)
      return true;
    
    // For different objects, equality is left to KategoriList.equals, called on the stored list.
    if (kategorier != null && kategorier.equals(kategoriList))
      return true;
    
    // Reached when the stored list is null but the incoming one is not, or when equals reports a
    // difference.
    return false;
  }

  /**
   * Does not call super.clone: it builds a new Filter, whose constructor sets the identity
   * sortering and TYPE_FIL, and copies every criterion into it through setFraFilter.
   */
  @Override
  public Object clone()
  {
    Filter clone = new Filter();
    // When this filter differs from a freshly built one, setAlle replaces every field of the copy,
    // fires EVENT_AENDRET on it, and leaves the copy sharing this filter's sortering array; the
    // category list is a separate clone.
    clone.setFraFilter(this);

    return clone;
  }

  public String toString()
  {
    // Shows only the name, the filename pattern, the general pattern and the size criterion;
    // string concatenation prints an unset string as null, and the leading char '"' joined to a
    // String gives an ordinary String.
    return '"' + navn + "\", \"" + filnavnWildcard + "\", \"" + wildcard + "\", " + sizeAktiv + ", " + sizeFra + ", " + sizeTil;
  }
}
