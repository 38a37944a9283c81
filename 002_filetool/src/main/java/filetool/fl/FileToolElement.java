/*
 * Wraps an entity-layer element for this layer: nearly every accessor forwards to the wrapped
 * filetool.en.FileToolElement, while the wrapper keeps its own ActionList of listeners. The
 * constructor registers a listener on the entity that re-fires each entity action command to the
 * wrapper's listeners, so callers subscribe to the wrapper rather than the entity. dispose undoes
 * that link and clears the wrapper's listeners. Category edits work on clones of the entity's list
 * and write them back.
 */
package filetool.fl;

import arcommon.Util;
import arcommon.event.ActionList;

import filetool.en.Kategori;
import filetool.en.KategoriList;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.List;

public class FileToolElement extends ActionList implements FileToolPrintbarEjer
{
  /**
   * The wrapped entity; set once in the constructor, never reassigned, and exposed by getEntitet.
   */
  private filetool.en.FileToolElement fileToolElement;

  /**
   * Kept so dispose can unregister exactly this listener from the entity; otherwise the entity
   * would keep notifying a disposed wrapper.
   */
  private FileToolActionListener fileToolElementActionListener;

  /**
   * Marks a finished dispose so a repeated call prints a message.
   */
  private boolean isDisposed;
  private String disposedStackTrace;

  public FileToolElement(filetool.en.FileToolElement element)
  {
    fileToolElement = element;

    // This wrapper is passed as owner, which FileToolActionListener keeps for its listener
    // printout.
    fileToolElementActionListener = new FileToolActionListener("fl.fileToolElement", this)
    {
      public void actionPerformed(ActionEvent event)
      {
        eventFileToolElementActionPerformed(event);
      }
    };

    // Registered only after the listener field is set, so dispose can find and remove it.
    fileToolElement.addActionListener(fileToolElementActionListener);
  }

  /**
   * Passes on only the entity event's action command to this wrapper's listeners.
   */
  private void eventFileToolElementActionPerformed(ActionEvent event)
  {
    fireActionListeners(event.getActionCommand());
  }

  public void setSelected(boolean selected)
  {
    fileToolElement.setSelected(selected);
  }

  public boolean getSelected()
  {
    return fileToolElement.getSelected();
  }

  public String getFilnavn()
  {
    return fileToolElement.getFilnavn();
  }

  public int getFindes()
  {
    return fileToolElement.getFindes();
  }

  public void setKommentar(String kommentar)
  {
    fileToolElement.setKommentar(kommentar);
  }
  
  public String getKommentar()
  {
    return fileToolElement.getKommentar();
  }

  public long getSize()
  {
    return fileToolElement.getSize();
  }

  /**
   * The overloads taking excludeReferences pass the flag straight to the entity, as getCompare and
   * getAnimation do.
   */
  public long getSize(boolean excludeReferences)
  {
    return fileToolElement.getSize(excludeReferences);
  }

  public long getLastModified()
  {
    return fileToolElement.getLastModified();
  }

  public int getCompare()
  {
    return fileToolElement.getCompare();
  }

  public int getCompare(boolean excludeReferences)
  {
    return fileToolElement.getCompare(excludeReferences);
  }

  public void setCompare(int compare)
  {
    fileToolElement.setCompare(compare);
  }

  public char getSted()
  {
    return fileToolElement.getSted();
  }

  public void setSted(char sted)
  {
    fileToolElement.setSted(sted);
  }

  /**
   * The string tells the entity which caller asked for the clone; the other call sites pass their
   * own method names.
   */
  public KategoriList getKategorierCloned()
  {
    return fileToolElement.getKategorierCloned("getKategorierCloned()");
  }

  public void setKategorier(KategoriList kategorier)
  {
    fileToolElement.setKategorier(kategorier);
  }

  public void addKategori(Kategori kategori)
  {
    fileToolElement.addKategori(kategori);
  }

  public void addKategorier(KategoriList kategorier)
  {
    fileToolElement.addKategorier(kategorier);
  }

  public void removeKategori(Kategori kategori)
  {
    fileToolElement.removeKategori(kategori);
  }

  public void removeKategorier(KategoriList kategorier)
  {
    fileToolElement.removeKategorier(kategorier);
  }

  /**
   * Edits a clone and writes the whole list back with setKategorier instead of changing the
   * entity's list in place. Example: with categories A and B, toggling B leaves A; toggling C then
   * gives A and C.
   */
  public void toggleKategori(Kategori kategori)
  {
    KategoriList kategorierClone = fileToolElement.getKategorierCloned("toggleKategori");

    if(!kategorierClone.contains(kategori))
    {
      kategorierClone.add(kategori);
    }
    else
    {
      kategorierClone.remove(kategori);
    }

    fileToolElement.setKategorier(kategorierClone);
  }

  public void sorterKategorier()
  {
    fileToolElement.sorterKategorier();
  }

  public boolean harEnMeldHvisSlettesKategori()
  {
    return fileToolElement.harEnMeldHvisSlettesKategori();
  }

  public List<Kategori> getMeldHvisSlettesKategorier()
  {
    return fileToolElement.getMeldHvisSlettesKategorier();
  }

  public Object getDimension()
  {
    return fileToolElement.getDimension();
  }

  public int getBredde()
  {
    return fileToolElement.getBredde();
  }

  public void setBredde(int bredde)
  {
    fileToolElement.setBredde(bredde);
  }

  public int getHoejde()
  {
    return fileToolElement.getHoejde();
  }

  public void setHoejde(int hoejde)
  {
    fileToolElement.setHoejde(hoejde);
  }

  public int getAntalPixels()
  {
    return fileToolElement.getAntalPixels();
  }

  public int getAnimation()
  {
    return fileToolElement.getAnimation();
  }

  public long getLength()
  {
    return fileToolElement.getLength();
  }

  public void setLength(long length)
  {
    fileToolElement.setLength(length);
  }

  public int getAnimation(boolean excludeReferences)
  {
    return fileToolElement.getAnimation(excludeReferences);
  }

  public void setAnimation(int animation)
  {
    fileToolElement.setAnimation(animation);
  }

  public int getAntalUnderbiblioteker()
  {
    return fileToolElement.getAntalUnderbiblioteker();
  }

  public void setAntalUnderbiblioteker(int antal)
  {
    fileToolElement.setAntalUnderbiblioteker(antal);
  }

  public int getAntalFiler()
  {
    return fileToolElement.getAntalFiler();
  }

  public void setAntalFiler(int antal)
  {
    fileToolElement.setAntalFiler(antal);
  }

  public int getAntalElementer()
  {
    return fileToolElement.getAntalElementer();
  }

  public filetool.en.FileToolElement.ElementType getType()
  {
    return fileToolElement.getType();
  }

  public URL getFraFilnavn()
  {
    return fileToolElement.getFraFilnavn();
  }

  public int getDownloadStatus()
  {
    return fileToolElement.getDownloadStatus();
  }

  public int getDownloadLoopCount()
  {
    return fileToolElement.getDownloadLoopCount();
  }

  public String getContentType()
  {
    return fileToolElement.getContentType();
  }

  public int getAntalInterneHentNiveauer()
  {
    return fileToolElement.getAntalInterneHentNiveauer();
  }

  public int getAntalExterneHentNiveauer()
  {
    return fileToolElement.getAntalExterneHentNiveauer();
  }

  public String getInternMinString()
  {
    return fileToolElement.getInternMinString();
  }

  public int getAntalExterneLinks()
  {
    return fileToolElement.getAntalExterneLinks();
  }

  public int getAntalRefFejl()
  {
    return fileToolElement.getAntalRefFejl();
  }

  public int getAntalInkludereBilleder()
  {
    return fileToolElement.getAntalInkludereBilleder();
  }

  public int getAntalInterneLinks()
  {
    return fileToolElement.getAntalInterneLinks();
  }

  public boolean getHentBilleder()
  {
    return fileToolElement.getHentBilleder();
  }

  public long getFraFilLaengde()
  {
    return fileToolElement.getFraFilLaengde();
  }

  public long getFraFilLastModified()
  {
    return fileToolElement.getFraFilLastModified();
  }

  public int getRefStatus()
  {
    return fileToolElement.getRefStatus();
  }

  public int getRefLevel()
  {
    return fileToolElement.getRefLevel();
  }

  public void reset()
  {
    fileToolElement.reset();
  }

  public boolean rename(String nytFilNavn)
  {
    return fileToolElement.rename(nytFilNavn);
  }

  public boolean delete(String logMessage)
  {
    return fileToolElement.delete(logMessage);
  }

  public boolean kopier(String filnavnTil)
  {
    return fileToolElement.kopier(filnavnTil);
  }

  public String toString()
  {
    return "(fl.element) " + fileToolElement.getFilnavn() + " " + super.toString();
  }

  /**
   * The category text is taken before the clone is disposed; toString, by contrast, omits
   * categories and adds the ActionList text.
   */
  public String toDisplayString()
  {
    KategoriList kategorierClone = fileToolElement.getKategorierCloned("toDisplayString");
    String kategorierString = kategorierClone.toString();
    kategorierClone.dispose();
    return "(fl.element) " + fileToolElement.getFilnavn() + "(" + kategorierString + ")";
  }

  /**
   * Used by the comparator for its WebPage checks and its final hash tie-break.
   */
  public filetool.en.FileToolElement getEntitet()
  {
    return fileToolElement;
  }

  /**
   * A repeated call logs a message but still runs the steps below.
   */
  public void dispose()
  {
    if(isDisposed)
    {
      Util.printMessageWithSourceLine("isDisposed\n" + disposedStackTrace);
    }

    // Clears this wrapper's listeners first, then cuts the link from the entity so later entity
    // events no longer reach it.
    removeAllActionListeners();

    fileToolElement.removeActionListener(fileToolElementActionListener);
    fileToolElementActionListener = null;

    isDisposed = true;
  }
}
