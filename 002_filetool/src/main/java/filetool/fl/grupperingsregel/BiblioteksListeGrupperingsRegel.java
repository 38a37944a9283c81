package filetool.fl.grupperingsregel;

import arcommon.FileUtil;

import filetool.en.FileToolElement;

/**
 *
 * BiblioteksListeGrupperingsRegel gruppere elementer i forhold til deres biblioteks sti
*/
public class BiblioteksListeGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
  /** Konstruktor */
  public BiblioteksListeGrupperingsRegel()
  {
  }

  /** Returnere navnet */
  public String getNavn()
  {
    return "Biblioteks liste";
  }

  /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // Folders are all put in the "Nan" group. Files are grouped in a flat list by their directory
    // path.
    if (element.getType() == FileToolElement.ElementType.TYPE_MAPPE)
    {
      return "Nan";
    }
    return FileUtil.calculatePathNoIO(element.getFilnavn());
  }

}
