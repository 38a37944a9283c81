/*
 * Adapts a FileToolElementListe to a Swing table with 34 fixed columns, where each column index
 * constant, its header in NAMES and its value class in CLASSES must stay in the same order.
 * getValueAt reads one element per row and turns the requested field into display text or a small
 * value object, using "Nan" where a field does not apply to folders or to entities that are not
 * web pages. The ICON column builds one FileToolElementJComponent per row on demand, in a cache
 * array that is rebuilt when the row count changes and emptied by toemCache whenever the list is
 * replaced. setValueAt edits comments and web page URLs directly, and for path, name and extension
 * edits it joins the three parts into a new file name and renames the element. The
 * fire...WithOpdaterIgang methods raise the opdaterIgang flag while each table event is delivered,
 * so code run during the event can read it through getOpdaterIgang.
 */
package filetool.ui;

import arcommon.FileUtil;
import arcommon.net.NetUtil;
import arcommon.ui.other.GUIUtil;

import filetool.en.Fil;
import filetool.en.Kategori;
import filetool.en.KategoriList;
import filetool.en.Mappe;
import filetool.en.WebPage;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementListe;
import filetool.util.image.CacheElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * Listemodel for objekter af typen FileToolElement.
 */
public class FileToolElementListModel extends AbstractTableModel {
  /**
   * Column indexes count up from 0, so STI is 0 and ICON ends at 33. The switches in getValueAt
   * and setValueAt dispatch on these values, and inserting a column shifts every later index,
   * which NAMES and CLASSES must follow.
   */
  public static final int STI = 0;
  public static final int FILNAVN = STI + 1;
  public static final int ENDELSE = FILNAVN + 1;
  public static final int FINDES = ENDELSE + 1;
  public static final int KOMMENTAR = FINDES + 1;
  public static final int SIZE = KOMMENTAR + 1;
  public static final int LAST_MODIFIED = SIZE + 1;
  public static final int DIMENSION = LAST_MODIFIED + 1;
  public static final int COMPARE = DIMENSION + 1;
  public static final int STED = COMPARE + 1;
  public static final int ANIMATION = STED + 1;
  public static final int LENGTH = ANIMATION + 1;
  public static final int KATEGORI = LENGTH + 1;
  public static final int ANTAL_UNDERBIBLIOTEKER = KATEGORI + 1;
  public static final int ANTAL_FILER = ANTAL_UNDERBIBLIOTEKER + 1;
  public static final int ANTAL_ELEMENTER = ANTAL_FILER + 1;
  public static final int TYPE = ANTAL_ELEMENTER + 1;
  public static final int URL = TYPE + 1;
  public static final int TILFOEJ_FRA = URL + 1;
  public static final int REDIRECTED_TO = TILFOEJ_FRA + 1;
  public static final int DOWNLOAD_STATUS = REDIRECTED_TO + 1;
  public static final int DOWNLOAD_LOOP_COUNT = DOWNLOAD_STATUS + 1;
  public static final int CONTENT_TYPE = DOWNLOAD_LOOP_COUNT + 1;
  public static final int ANTAL_INTERNE_HENT_NIVEAUER = CONTENT_TYPE + 1;
  public static final int MIN_STRING = ANTAL_INTERNE_HENT_NIVEAUER + 1;
  public static final int ANTAL_EXTERNE_AUTO_HENT_NIVEAUER = MIN_STRING + 1;
  public static final int ANTAL_INTERN_LINKS = ANTAL_EXTERNE_AUTO_HENT_NIVEAUER + 1;
  public static final int ANTAL_INCLUDEREDE_BILLEDER = ANTAL_INTERN_LINKS + 1;
  public static final int ANTAL_EXTERNE_LINKS = ANTAL_INCLUDEREDE_BILLEDER + 1;
  public static final int FRA_FILS_LAENGDE = ANTAL_EXTERNE_LINKS + 1;
  public static final int FRA_FILS_LAST_MODIFIED = FRA_FILS_LAENGDE + 1;
  public static final int REF_STATUS = FRA_FILS_LAST_MODIFIED + 1;
  public static final int REF_LEVEL = REF_STATUS + 1;
  public static final int ICON = REF_LEVEL + 1;

  public static final String STI_STRING = "Sti";
  public static final String FILNAVN_STRING = "Filnavn";
  public static final String ENDELSE_STRING = "Endelse";
  public static final String FINDES_STRING = "Findes";
  public static final String KOMMENTAR_STRING = "Kommentar";
  public static final String SIZE_STRING = "Size";
  public static final String LAST_MODIFIED_STRING = "Last modified";
  public static final String DIMENSION_STRING = "Dimension";
  public static final String COMPARE_STRING = "Indhold";
  public static final String STED_STRING = "Sted";
  public static final String ANIMATION_STRING = "Animation";
  public static final String LENGTH_STRING = "Length";
  public static final String KATEGORI_STRING = "Kategorier";
  public static final String ANTAL_UNDERBIBLIOTEKER_STRING = "Antal underbiblioteker";
  public static final String ANTAL_FILER_STRING = "Antal filer";
  public static final String ANTAL_ELEMENTER_STRING = "Antal elementer";
  public static final String TYPE_STRING = "Type";
  public static final String URL_STRING = "URL";
  public static final String TILFOEJ_FRA_STRING = "Tilføjet fra";
  public static final String REDIRECTED_TO_STRING = "Redirected to";
  public static final String DOWNLOAD_STATUS_STRING = "Download status";
  public static final String DOWNLOAD_LOOP_COUNT_STRING = "Download loop count";
  public static final String CONTENT_TYPE_STRING = "Content type";
  public static final String ANTAL_INTERNE_HENT_NIVEAUER_STRING = "Interne hent niveauer";
  public static final String MIN_STRING_STRING = "Intern min string";
  public static final String ANTAL_EXTERNE_HENT_NIVEAUER_STRING = "Externe hent niveauer";
  public static final String ANTAL_INTERN_LINKS_STRING = "Interne links";
  public static final String ANTAL_INCLUDEREDE_BILLEDER_STRING = "Inkluderede billeder";
  public static final String ANTAL_EXTERNE_LINKS_STRING = "Externe links";
  public static final String FRA_FILS_LAENGDE_STRING = "Fra size";
  public static final String FRA_FILS_LAST_MODIFIED_STRING = "Fra last modified";
  public static final String REF_STATUS_STRING = "Ref status";
  public static final String REF_LEVEL_STRING = "Ref level";
  public static final String ICON_STRING = "Icon";

  /**
   * Headers in column order. getColumnName indexes this array directly and getColumnCount is its
   * length, so entry n must describe the constant whose value is n.
   */
  public static final String[] NAMES = {STI_STRING, FILNAVN_STRING, ENDELSE_STRING, FINDES_STRING, KOMMENTAR_STRING, SIZE_STRING, LAST_MODIFIED_STRING, DIMENSION_STRING, COMPARE_STRING,
  STED_STRING, ANIMATION_STRING, LENGTH_STRING, KATEGORI_STRING, ANTAL_UNDERBIBLIOTEKER_STRING, ANTAL_FILER_STRING, ANTAL_ELEMENTER_STRING, TYPE_STRING, URL_STRING,
  TILFOEJ_FRA_STRING, REDIRECTED_TO_STRING, DOWNLOAD_STATUS_STRING, DOWNLOAD_LOOP_COUNT_STRING, CONTENT_TYPE_STRING, ANTAL_INTERNE_HENT_NIVEAUER_STRING, MIN_STRING_STRING,
  ANTAL_EXTERNE_HENT_NIVEAUER_STRING, ANTAL_INTERN_LINKS_STRING, ANTAL_INCLUDEREDE_BILLEDER_STRING, ANTAL_EXTERNE_LINKS_STRING, FRA_FILS_LAENGDE_STRING, FRA_FILS_LAST_MODIFIED_STRING,
  REF_STATUS_STRING, REF_LEVEL_STRING, ICON_STRING};

  /**
   * Column value classes, also in column order, returned by getColumnClass so the table picks a
   * renderer and editor per column. For example, entry 5 (SIZE) is Long and entry 17 (URL) is
   * Fil.UrlString, the type that setValueAt casts edited URL values to.
   */
  private final static Class<?>[] CLASSES = {String.class, String.class, String.class, String.class, String.class,
  Long.class, String.class, Fil.RightString.class, String.class, String.class, String.class, Fil.RightString.class, String.class, Long.class, Long.class, Long.class, String.class,
  Fil.UrlString.class, String.class, String.class, String.class, Long.class, String.class, Long.class, String.class, Long.class, Long.class, Long.class, Long.class, Long.class,
  String.class, String.class, String.class, FileToolElementJComponent.class};

  private FileToolElementListe fileToolElementListe;
  /**
   * One component per row for the ICON column, built on first request. It stays null until the
   * ICON column is read, and toemCache resets it to null.
   */
  private FileToolElementJComponent[] fileToolElementComponentCache;
  /**
   * True while one of the fire...WithOpdaterIgang methods is delivering a table event, or after it
   * has been set from outside through setOpdaterIgang.
   */
  private boolean opdaterIgang = false;

  /**
   * Checked at construction, so a mismatch between NAMES, CLASSES and the expected 34 columns
   * throws at once instead of causing index errors when the table renders.
   */
  public FileToolElementListModel() {
    if (getColumnCount() != NAMES.length) {
      throw new RuntimeException("Internal error");
    }
    if (getColumnCount() != CLASSES.length) {
      throw new RuntimeException("Internal error");
    }
    if (34 != NAMES.length) {
      throw new RuntimeException("Internal error 34  " + NAMES.length);
    }
  }

  /**
   * The cache is emptied before the swap because its slots are indexed by row of the previous
   * list. No table event is fired here, so callers follow with one of the fire methods.
   */
  public void setFileToolElementListe(FileToolElementListe fileToolElementListe) {
    toemCache();
    this.fileToolElementListe = fileToolElementListe;
  }

  public FileToolElementListe getFileToolElementListe() {
    return fileToolElementListe;
  }

  @Override
  public int getColumnCount() {
    return NAMES.length;
  }

  @Override
  public int getRowCount() {
    // With no list set, the table shows zero rows.
    if (fileToolElementListe == null) {
      return 0;
    }
    return fileToolElementListe.size();
  }

  @Override
  public Object getValueAt(final int tempRow, int column) {
    // An empty string is shown when no list is set or when the row holds no element.
    if (fileToolElementListe == null) {
      return "";
    }
    FileToolElement fileToolElement = fileToolElementListe.get(tempRow);
    if (fileToolElement == null) {
      return "";
    }
    // Only web page entities supply the TILFOEJ_FRA and REDIRECTED_TO columns. For other entities
    // webPage stays null and those columns show Nan.
    WebPage webPage = null;
    if (fileToolElement.getEntitet() instanceof WebPage) {
      webPage = (WebPage) fileToolElement.getEntitet();
    }
    Object res;
    switch (column) {
      case FILNAVN:
        // Folders have no separate name or extension, so FILNAVN and ENDELSE show Nan for them
        // while STI shows the whole folder name.
        if (fileToolElement.getType() != filetool.en.FileToolElement.ElementType.TYPE_MAPPE) {
          res = FileUtil.calculateFileNameNoExtension(fileToolElement.getFilnavn());
        } else {
          res = "Nan";
        }
        break;
      case STI:
        if (fileToolElement.getType() != filetool.en.FileToolElement.ElementType.TYPE_MAPPE) {
          res = FileUtil.calculatePath(fileToolElement.getFilnavn());
        } else {
          res = fileToolElement.getFilnavn();
        }
        break;
      case FINDES:
        res = filetool.en.FileToolElement.findesToString(fileToolElement.getFindes());
        break;
      case KOMMENTAR:
        res = fileToolElement.getKommentar();
        break;
      case SIZE:
        res = Fil.sizeToObject(fileToolElement.getSize());
        break;
      case LAST_MODIFIED:
        res = filetool.en.FileToolElement.lastModifiedToString(fileToolElement.getLastModified());
        break;
      case DIMENSION:
        res = fileToolElement.getDimension();
        break;
      case COMPARE:
        res = Fil.compareToString(fileToolElement.getCompare());
        break;
      case STED:
        res = filetool.en.FileToolElement.stedToString(fileToolElement.getSted());
        break;
      case ANIMATION:
        res = Fil.animationToString(fileToolElement.getAnimation());
        break;
      case LENGTH:
        res = Fil.lengthToObject(fileToolElement.getLength());
        break;
      case KATEGORI:
        {
          // Joins the category names with a comma and a space. For example, two categories A and B
          // give "A, B", and an element with no categories gives "<ingen>".
          String tempString = "";
          KategoriList kl = fileToolElement.getKategorierCloned();
          Iterator<Kategori> tempKategori = kl.iterator();
          kl.dispose();
          while (tempKategori.hasNext()) {
            if (tempString.length() > 0) {
              tempString += ", ";
            }
            tempString += (tempKategori.next()).toString();
          }
          if (tempString.length() == 0) {
            tempString = "<ingen>";
          }
          res = tempString;
          break;
        }
      case ENDELSE:
        if (fileToolElement.getType() != filetool.en.FileToolElement.ElementType.TYPE_MAPPE) {
          res = FileUtil.calculateExtension(fileToolElement.getFilnavn(), false);
        } else {
          res = "Nan";
        }
        break;
      case ANTAL_UNDERBIBLIOTEKER:
        res = Mappe.antalUnderbibliotekerToObject(fileToolElement.getAntalUnderbiblioteker());
        break;
      case ANTAL_FILER:
        res = Mappe.antalFilerToObject(fileToolElement.getAntalFiler());
        break;
      case ANTAL_ELEMENTER:
        res = Mappe.antalFilerToObject(fileToolElement.getAntalElementer());
        break;
      case TYPE:
        res = filetool.en.FileToolElement.typeToString(fileToolElement.getType());
        break;
      case URL:
        {
          // The URL column wraps the element's source URL in Fil.UrlString, matching CLASSES[17].
          // A null URL shows Nan instead.
          URL url = fileToolElement.getFraFilnavn();
          if (url != null) {
            String u = url.toString();
            res = new Fil.UrlString(u);
          } else {
            res = "Nan";
          }
          break;
        }
      case TILFOEJ_FRA:
        if ((webPage != null) && (webPage.getTilfoejetFra() != null) && (webPage.getTilfoejetFra().length() > 0)) {
          res = NetUtil.decodeUrlToDisplayString(webPage.getTilfoejetFra());
        } else {
          res = "Nan";
        }
        break;
      case REDIRECTED_TO:
        {
          URL tempUrl = null;
          if ((webPage != null) && (webPage.getRedirected() != null)) {
            tempUrl = webPage.getRedirected();
          }
          // The redirect target is shown decoded for display. Nan appears when the entity is not a
          // web page or has no redirect.
          res = tempUrl != null ? NetUtil.decodeUrlToDisplayString(tempUrl.toString()) : "Nan";
          break;
        }
      case DOWNLOAD_STATUS:
        res = WebPage.downloadStatusToString(fileToolElement.getDownloadStatus());
        break;
      case DOWNLOAD_LOOP_COUNT:
        res = WebPage.downloadLoopCountToObject(fileToolElement.getDownloadLoopCount());
        break;
      case CONTENT_TYPE:
        // Concatenating with an empty string turns a null content type into the text "null" rather
        // than an empty cell.
        res = "" + fileToolElement.getContentType();
        break;
      case ANTAL_INTERNE_HENT_NIVEAUER:
        res = WebPage.antalHentNiveauerToObject(fileToolElement.getAntalInterneHentNiveauer());
        break;
      case MIN_STRING:
        res = fileToolElement.getInternMinString();
        break;
      case ANTAL_EXTERNE_AUTO_HENT_NIVEAUER:
        res = Fil.antalHentNiveauerToObject(fileToolElement.getAntalExterneHentNiveauer());
        break;
      case ANTAL_INTERN_LINKS:
        res = Fil.antalLinksToObject(fileToolElement.getAntalInterneLinks());
        break;
      case ANTAL_INCLUDEREDE_BILLEDER:
        res = Fil.antalLinksToObject(fileToolElement.getAntalInkludereBilleder());
        break;
      case ANTAL_EXTERNE_LINKS:
        res = Fil.antalLinksToObject(fileToolElement.getAntalExterneLinks());
        break;
      case FRA_FILS_LAENGDE:
        res = WebPage.fraFilLaengdeToObjekt(fileToolElement.getFraFilLaengde());
        break;
      case FRA_FILS_LAST_MODIFIED:
        res = WebPage.fraFilLastModifiedToString(fileToolElement.getFraFilLastModified());
        break;
      case REF_STATUS:
        res = Fil.refStatusToString(fileToolElement.getRefStatus());
        break;
      case REF_LEVEL:
        res = Fil.refLevelToObject(fileToolElement.getRefLevel());
        break;
      case ICON:
        // The cache is sized to the current row count. When rows have been added or removed since
        // it was built, every cached component is disposed and a fresh array is allocated, because
        // the old slots may now belong to other rows.
        if ((fileToolElementComponentCache == null) || (fileToolElementComponentCache.length != fileToolElementListe.size())) {
          toemCache();
          fileToolElementComponentCache = new FileToolElementJComponent[fileToolElementListe.size()];
        }
        synchronized (fileToolElementComponentCache) {
          if (fileToolElementComponentCache[tempRow] == null) {
            // Frigør andre komponenter, når billedcachen er ved at være fuld
            if (CacheElement.friPladsICache() <= 2) {
              // i is the number of components to free: 3 minus the value returned by
              // friPladsICache. For example, a value of 2 frees one component and 0 frees three.
              int i = -(CacheElement.friPladsICache()) + 3;
              // j runs from tempRow minus the row count up to tempRow plus the row count minus
              // one, and the bounds check keeps only 0 to size minus one. The scan therefore walks
              // every row in ascending order and disposes the first i cached components it meets.
              // With 10 rows and tempRow 4, j goes from -6 to 13 and rows 0 to 9 are examined.
              for (int j = tempRow - fileToolElementListe.size(); (j < tempRow + fileToolElementListe.size()) && (i > 0); ++j) {
                if ((j >= 0) && (j < fileToolElementListe.size())) {
                  if (fileToolElementComponentCache[j] != null) {
                    fileToolElementComponentCache[j].dispose();
                    fileToolElementComponentCache[j] = null;
                    --i;
                  }
                }
              }
            }
            fileToolElementComponentCache[tempRow] = new FileToolElementJComponent(fileToolElement);
            // The component hides the file name and path, which already have their own columns.
            fileToolElementComponentCache[tempRow].setVisFilnavn(false);
            fileToolElementComponentCache[tempRow].setVisPath(false);
            fileToolElementComponentCache[tempRow].addActionListener(
              new ActionListener() {
                // The row index is captured when the component is created. An action on the
                // component then fires an update for that row, which makes the table read the cell
                // again.
                int index = tempRow;

                @Override
                public void actionPerformed(ActionEvent e) {
                  eventFileToolElementComponentActionPerformed(index);
                }
              });
          }
          res = fileToolElementComponentCache[tempRow];
        }
        break;
      default:
        // Any column outside 0 to 33 throws.
        throw new RuntimeException("Ukendt type");
    }
    return res;
  }

  /**
   * Goes through the flagged fire method, so opdaterIgang is set while the row update is
   * delivered.
   */
  private void eventFileToolElementComponentActionPerformed(int index) {
    fireTableRowsUpdatedWithOpdaterIgang(index, index);
  }

  @Override
  public String getColumnName(int column) {
    return NAMES[column];
  }

  @Override
  public Class<? extends Object> getColumnClass(int column) {
    return CLASSES[column];
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    // KOMMENTAR and STI are editable for every element, URL only for web pages, and FILNAVN and
    // ENDELSE only for elements that are not folders. This must agree with the cases setValueAt
    // accepts, since any other column there throws.
    FileToolElement fileToolElement = fileToolElementListe.get(row);
    if (fileToolElement == null) {
      return false;
    }
    if (column == KOMMENTAR) {
      return true;
    }
    if ((column == URL) && (fileToolElement.getType() == filetool.en.FileToolElement.ElementType.TYPE_WEB_PAGE)) {
      return true;
    }
    if (column == STI) {
      return true;
    }
    if ((fileToolElement.getType() != filetool.en.FileToolElement.ElementType.TYPE_MAPPE) && ((column == FILNAVN) || (column == ENDELSE))) {
      return true;
    }
    return false;
  }

  @Override
  public void setValueAt(final Object value, final int row, final int column) {
    FileToolElement fileToolElement = fileToolElementListe.get(row);
    if (fileToolElement == null) {
      return;
    }
    String message = "";
    String path = "";
    String navn = "";
    String endelse = "";
    // The current path, name and extension are split out first, so an edit to one part keeps the
    // other two. For a folder the whole name is the path, and name and extension stay empty.
    if (fileToolElement.getType() != filetool.en.FileToolElement.ElementType.TYPE_MAPPE) {
      path = FileUtil.calculatePath(fileToolElement.getFilnavn());
      navn = FileUtil.calculateFileNameNoExtension(fileToolElement.getFilnavn());
      endelse = FileUtil.calculateExtension(fileToolElement.getFilnavn(), false);
    } else {
      path = fileToolElement.getFilnavn();
    }
    switch (column) {
      case STI:
        path = (String) value;
        // An empty path fails like an invalid name, instead of renaming into the working folder.
        if (path.length() == 0) {
          GUIUtil.showErrorMessage("Omdøb fejlede");
          return;
        }
        // A trailing separator is added so that path and name join correctly. For example, with /
        // as the separator, editing STI to /x gives /x/ followed by the kept name and extension.
        if (path.charAt(path.length() - 1) != File.separatorChar) {
          path = path + File.separatorChar;
        }
        break;
      case FILNAVN:
        navn = (String) value;
        break;
      case ENDELSE:
        endelse = (String) value;
        break;
      case KOMMENTAR:
        // Comment and URL edits update the element directly and return before the rename logic.
        fileToolElement.setKommentar((String) value);
        return;
      case URL:
        if ((fileToolElement.getType() != filetool.en.FileToolElement.ElementType.TYPE_WEB_PAGE)) {
          throw new RuntimeException("Internal error");
        }
        ((WebPage) fileToolElement.getEntitet()).setFraFilnavn(((Fil.UrlString) value).toString());
        return;
      default:
        throw new RuntimeException("Ukendt type");
    }
    // The dot is added back only for a non-empty extension, so clearing ENDELSE on foto.jpg yields
    // just foto.
    if (endelse.length() > 0) {
      endelse = "." + endelse;
    }
    final String nytFil = path + navn + endelse;
    // An unchanged name skips the rename, and a failed rename is reported in an error dialog.
    if (fileToolElement.getFilnavn().equals(nytFil)) {
      return;
    }
    if (!(fileToolElement.rename(nytFil))) {
      GUIUtil.showErrorMessage("Omdøb fejlede");
    }
  }

  /**
   * Disposes every cached component under the array's lock before dropping the array, so the next
   * ICON read allocates a new one.
   */
  public void toemCache() {
    if (fileToolElementComponentCache != null) {
      synchronized (fileToolElementComponentCache) {
        for (int i = 0; i < fileToolElementComponentCache.length; ++i) {
          if (fileToolElementComponentCache[i] != null) {
            fileToolElementComponentCache[i].dispose();
          }
        }
      }
    }
    fileToolElementComponentCache = null;
  }

  /**
   * Each fire method sets opdaterIgang only if it was clear, and clears it only if it set it.
   * Nested events fired from listeners therefore keep the flag true until the outermost call
   * returns, and a flag raised through setOpdaterIgang is left for its owner to clear.
   */
  public void fireTableDataChangedWithOpdaterIgang() {
    boolean opdaterIgangSatTilFalse = false;
    if (!opdaterIgang) {
      opdaterIgang = true;
      opdaterIgangSatTilFalse = true;
    }
    fireTableDataChanged();
    if (opdaterIgangSatTilFalse) {
      opdaterIgang = false;
    }
  }

  /**
   * Same flag handling as fireTableDataChangedWithOpdaterIgang, around a structure change event,
   * after which the table rebuilds its columns from this model.
   */
  public void fireTableStructureChangedWithOpdaterIgang() {
    boolean opdaterIgangSatTilFalse = false;
    if (!opdaterIgang) {
      opdaterIgang = true;
      opdaterIgangSatTilFalse = true;
    }
    fireTableStructureChanged();
    if (opdaterIgangSatTilFalse) {
      opdaterIgang = false;
    }
  }

  /**
   * Same flag handling, around an update of rows start through slut inclusive.
   */
  public void fireTableRowsUpdatedWithOpdaterIgang(int start, int slut) {
    boolean opdaterIgangSatTilFalse = false;
    if (!opdaterIgang) {
      opdaterIgang = true;
      opdaterIgangSatTilFalse = true;
    }
    fireTableRowsUpdated(start, slut);
    if (opdaterIgangSatTilFalse) {
      opdaterIgang = false;
    }
  }

  /**
   * Same flag handling, around an insertion of rows start through slut inclusive.
   */
  public void fireTableRowsInsertedWithOpdaterIgang(int start, int slut) {
    boolean opdaterIgangSatTilFalse = false;
    if (!opdaterIgang) {
      opdaterIgang = true;
      opdaterIgangSatTilFalse = true;
    }
    fireTableRowsInserted(start, slut);
    if (opdaterIgangSatTilFalse) {
      opdaterIgang = false;
    }
  }

  /**
   * Same flag handling, around a deletion of rows start through slut inclusive.
   */
  public void fireTableRowsDeletedWithOpdaterIgang(int start, int slut) {
    boolean opdaterIgangSatTilFalse = false;
    if (!opdaterIgang) {
      opdaterIgang = true;
      opdaterIgangSatTilFalse = true;
    }
    fireTableRowsDeleted(start, slut);
    if (opdaterIgangSatTilFalse) {
      opdaterIgang = false;
    }
  }

  /**
   * Reports whether a flagged fire is in progress or whether the flag was set from outside.
   */
  public boolean getOpdaterIgang() {
    return opdaterIgang;
  }

  /**
   * Sets the flag directly. While it is true, the fire methods neither set nor clear it.
   */
  public void setOpdaterIgang(final boolean val) {
    opdaterIgang = val;
  }

  static final private long serialVersionUID = -9179429778736643670L;
}
