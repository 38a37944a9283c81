/*
 * Represents a directory entry that caches two counts, its subdirectories and its files, on top of
 * the data kept by FileToolElement. Each count is -1 while unknown and -2 when the path is missing
 * or is not a directory. Reading an unknown count asks fileToolOpdaterDataInterface for a
 * background refresh. The opdater methods scan the disk and store their result through the
 * setters, and every setter change records an undo step, fires an event and marks the model
 * changed. The counts are saved ahead of the inherited fields and read back in that same order.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;

import filetool.en.undo.UndoAntalFiler;
import filetool.en.undo.UndoAntalUnderBiblioteker;
import filetool.en.undo.UndoOperation;
import filetool.en.undo.UndoResetElement;
import filetool.en.undo.UndoResetMappe;
import filetool.en.undo.UndoTrae;

import java.io.File;

public class Mappe extends FileToolElement {
  public static final String EVENT_ANTAL_UNDERBIBLIOTEKER_AENDRET = "Antal underbiblioteker ændret";
  public static final String EVENT_ANTAL_FILER_AENDRET = "Antal filer ændret";
  public static final String EVENT_MAPPE_RESET = "Mappe resat";


  public static final int ANTAL_UNDERBIBLIOTEKER_UKENDT = -1;
  public static final int ANTAL_UNDERBIBLIOTEKER_FOERSTE_OK = 0;
  public static final int ANTAL_FILER_UKENDT = -1;
  public static final int ANTAL_FILER_FOERSTE_OK = 0;
  public static final int ANTAL_ELEMENTER_UKENDT = -1;
  public static final int ANTAL_ELEMENTER_FOERSTE_OK = 0;

  public static String antalUnderbibliotekerToString(int antal) {
    return antalUnderbibliotekerToObject(antal).toString();
  }

  /**
   * Maps a stored count to a display value: -2 gives "Nan", -1 gives "Ukendt", and any other
   * value, including 0, gives a boxed Long.
   */
  public static Object antalUnderbibliotekerToObject(int antal) {
    switch (antal) {
      case -2: // mappen findes ikke
        return "Nan";
      case ANTAL_UNDERBIBLIOTEKER_UKENDT:
        return "Ukendt";
      default:
        return Long.valueOf(antal);
    }
  }

  public static String antalFilerToString(int antal) {
    return antalFilerToObject(antal).toString();
  }

  /**
   * Same mapping as antalUnderbibliotekerToObject, applied to file counts.
   */
  public static Object antalFilerToObject(int antal) {
    switch (antal) {
      case -2:
        return "Nan";
      case ANTAL_FILER_UKENDT:
        return "Ukendt";
      default:
        return Long.valueOf(antal);
    }
  }

  public static String antalElementerToString(int antal) {
    return antalElementerToObject(antal).toString();
  }

  /**
   * Same mapping again, for the combined count from getAntalElementer.
   */
  public static Object antalElementerToObject(int antal) {
    switch (antal) {
      case -2:
        return "Nan";
      case ANTAL_ELEMENTER_UKENDT:
        return "Ukendt";
      default:
        return Long.valueOf(antal);
    }
  }


  ////////////
  // MEMBER //
  ////////////

  private int antalUnderbiblioteker;
  /**
   * Both counts use the same scheme: -1 unknown, -2 path missing or not a directory, 0 and above a
   * real count.
   */
  private int antalFiler;


  @Override
  public ElementType getType() {
    return ElementType.TYPE_MAPPE;
  }

  //////////////////
  // INITIALISERE //
  //////////////////

  public Mappe(String filnavn) {
    super(filnavn);
  }

  /**
   * Rebuilds a Mappe from saved fields. felter[offset] and felter[offset+1] hold the subdirectory
   * and file counts, and the superclass parses the rest from offset+2. For example, with offset 5
   * the counts come from felter[5] and felter[6], and the inherited data starts at felter[7]; this
   * is the order toLoadString writes.
   */
  public Mappe(String[] felter, int offset, int slut, int version) {
    super(felter, offset + 2, slut, version);
    this.antalUnderbiblioteker = StringUtil.stringToInt(felter[offset + 0]);
    this.antalFiler = StringUtil.stringToInt(felter[offset + 1]);
    // Validation runs only once both counts are filled in.
    valider();
  }

  @Override
  protected void validateFilnavn() {
    // An invalid path is only reported as a printed message; nothing is thrown.
    if (!FileUtil.isPathValid(getFilnavn())) {
      Util.printMessageWithSourceLine("Path name \"" + getFilnavn() + "\" is not valid");
    }
  }

  ////////////////////////////////
  // GET AND SET: !!! ACCESSORS //
  ////////////////////////////////

  @Override
  public int getAntalUnderbiblioteker() {
    // Returns the cached value at once; when it is unknown a background refresh is started and -1
    // is still returned, so callers must handle the unknown value.
    if (skalAntalUnderbibliotekerOpdateres()) {
      fileToolOpdaterDataInterface.opdaterAntalUnderbibliotekerIBaggrunden(this, 0);
    }
    return antalUnderbiblioteker;
  }

  @Override
  public boolean skalAntalUnderbibliotekerOpdateres() {
    return antalUnderbiblioteker == ANTAL_UNDERBIBLIOTEKER_UKENDT;
  }

  @Override
  public void setAntalUnderbiblioteker(int nytAntalUnderbiblioteker) {
    setAntalUnderbiblioteker(nytAntalUnderbiblioteker, true);
  }

  /**
   * An unchanged value produces no undo entry, no event and no model change. Passing false for
   * tilfoejUndo skips only the undo record; the event and model change still happen.
   */
  public void setAntalUnderbiblioteker(int nytAntalUnderbiblioteker, boolean tilfoejUndo) {
    int gammelAntalUnderbiblioteker = this.antalUnderbiblioteker;
    this.antalUnderbiblioteker = nytAntalUnderbiblioteker;
    if (gammelAntalUnderbiblioteker != this.antalUnderbiblioteker) {
      if (tilfoejUndo) {
        UndoTrae.addToCurrentTraed(new UndoAntalUnderBiblioteker(this, gammelAntalUnderbiblioteker, this.antalUnderbiblioteker));
      }
      fireActionListeners(Mappe.EVENT_ANTAL_UNDERBIBLIOTEKER_AENDRET);
      Model.setAendretTrue();
    }
  }

  @Override
  public void opdaterAntalUnderbiblioteker() {
    // A path that does not exist, or that is a plain file, gets -2 instead of a count.
    File file = new File(getFilnavn());
    if (!file.exists()) {
      setAntalUnderbiblioteker(-2);
      return;
    }
    if (!file.isDirectory()) {
      setAntalUnderbiblioteker(-2);
      return;
    }
    FileUtil.DirectoryTree directoryTree = FileUtil.findAllDirectoriesInDirectory(getFilnavn(), false);
    // A null tree or a null subdirectory list is stored as 0, not as unknown.
    if ((directoryTree == null) || (directoryTree.subdirectories == null)) {
      setAntalUnderbiblioteker(ANTAL_UNDERBIBLIOTEKER_FOERSTE_OK);
    } else {
      setAntalUnderbiblioteker(directoryTree.subdirectories.size());
    }
  }

  @Override
  public int getAntalFiler() {
    if (skalAntalFilerOpdateres()) {
      fileToolOpdaterDataInterface.opdaterAntalFilerIBaggrunden(this, 0);
    }
    return antalFiler;
  }

  @Override
  public boolean skalAntalFilerOpdateres() {
    return antalFiler == ANTAL_FILER_UKENDT;
  }

  @Override
  public void setAntalFiler(int nytAntalFiler) {
    setAntalFiler(nytAntalFiler, true);
  }

  public void setAntalFiler(int nytAntalFiler, boolean tilfoejUndo) {
    int gammelAntalFiler = this.antalFiler;
    this.antalFiler = nytAntalFiler;
    if (gammelAntalFiler != this.antalFiler) {
      if (tilfoejUndo) {
        UndoTrae.addToCurrentTraed(new UndoAntalFiler(this, gammelAntalFiler, this.antalFiler));
      }
      fireActionListeners(Mappe.EVENT_ANTAL_FILER_AENDRET);
      Model.setAendretTrue();
    }
  }

  @Override
  public void opdaterAntalFiler() {
    File file = new File(getFilnavn());
    if (!file.exists()) {
      setAntalFiler(-2);
      return;
    }
    if (!file.isDirectory()) {
      setAntalFiler(-2);
      return;
    }
    // The count is the size of the list FileUtil returns for this directory.
    setAntalFiler(FileUtil.findAllFilesInDirectory(getFilnavn(), false).size());
  }

  @Override
  public int getAntalElementer() {
    // Checks subdirectories first, so an unknown or missing subdirectory count returns before the
    // file count is read. For example, 3 subdirectories and 4 files give 7. Subdirectories -1
    // returns -1 without asking for files. 3 subdirectories with files -2 gives -2.
    int antalUnderbiblioteker = getAntalUnderbiblioteker();
    if (antalUnderbiblioteker == -2) {
      return -2;
    } else if (antalUnderbiblioteker == ANTAL_UNDERBIBLIOTEKER_UKENDT) {
      return ANTAL_UNDERBIBLIOTEKER_UKENDT;
    }
    int antalFiler = getAntalFiler();
    if (antalFiler == -2) {
      return -2;
    } else if (antalFiler == ANTAL_FILER_UKENDT) {
      return ANTAL_FILER_UKENDT;
    }
    return antalFiler + antalUnderbiblioteker;
  }

  //////////
  // MISC //
  //////////

  @Override
  public void delvisReset(int delvisResetBeskrivelseKode) {
    // Sets the named counts to unknown through the setters, so each reset is undoable and fires
    // its own event; any other code goes to the superclass.
    switch (delvisResetBeskrivelseKode) {
      case FELT_TYPE_ANTAL_UNDERBIBLIOTEKER:
        setAntalUnderbiblioteker(ANTAL_UNDERBIBLIOTEKER_UKENDT);
        break;
      case FELT_TYPE_ANTAL_FILER:
        setAntalFiler(ANTAL_FILER_UKENDT);
        break;
      case FELT_TYPE_ANTAL_ELEMENTER:
        setAntalUnderbiblioteker(ANTAL_UNDERBIBLIOTEKER_UKENDT);
        setAntalFiler(ANTAL_FILER_UKENDT);
        break;
      default:
        super.delvisReset(delvisResetBeskrivelseKode);
        break;
    }
  }

  /**
   * Udfører, hvis nødvendigt, en reset, og returnerer et tilhørende undo objekt.
   */
  @Override
  protected UndoOperation reset(boolean fireEvents) {
    UndoResetMappe undoResetMappe = null;
    // The inherited reset runs without events, so at most one EVENT_MAPPE_RESET is fired for the
    // whole reset.
    UndoResetElement undoResetElement = (UndoResetElement) super.reset(false);
    // Both old counts are captured before either field changes, so the single undo object holds
    // the original pair whichever count triggered it.
    int gammelAntalUnderbiblioteker = antalUnderbiblioteker;
    int gammelAntalFiler = antalFiler;
    if ((undoResetElement != null) || (antalUnderbiblioteker != ANTAL_UNDERBIBLIOTEKER_UKENDT)) {
      antalUnderbiblioteker = ANTAL_UNDERBIBLIOTEKER_UKENDT;
      undoResetMappe = new UndoResetMappe(this, undoResetElement, gammelAntalUnderbiblioteker, gammelAntalFiler);
    }
    if ((undoResetElement != null) || (antalFiler != ANTAL_FILER_UKENDT)) {
      antalFiler = ANTAL_FILER_UKENDT;
      if (undoResetMappe == null) {
        undoResetMappe = new UndoResetMappe(this, undoResetElement, gammelAntalUnderbiblioteker, gammelAntalFiler);
      }
    }
    // A null result means nothing changed; events and the model change happen only when something
    // changed and fireEvents is true.
    if (fireEvents && (undoResetMappe != null)) {
      fireActionListeners(EVENT_MAPPE_RESET);
      Model.setAendretTrue();
    }
    return undoResetMappe;
  }

  ////////////////////////
  // TO-STRING-METODER: //
  ////////////////////////

  @Override
  public String toString() {
    return getFilnavn();
  }

  @Override
  public void toLoadString(StringBuilder stringBuilder, boolean udenKategorier) {
    // Counts are written before the inherited fields, in the order the loading constructor reads
    // them back.
    StringUtil.appendedField(stringBuilder, antalUnderbiblioteker);
    StringUtil.appendedField(stringBuilder, antalFiler);
    super.toLoadString(stringBuilder, udenKategorier);
  }

  private static final long serialVersionUID = 4100507128940577423L;
}
