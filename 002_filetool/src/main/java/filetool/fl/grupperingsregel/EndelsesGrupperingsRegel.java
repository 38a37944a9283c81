package filetool.fl.grupperingsregel;

import arcommon.FileUtil;

import filetool.en.FileToolElement;

/**
 *
 * EndelsesGrupperingsRegel gruppere elelmentet ud fra filnavnets endelse.
 * Mapper havner i gruppen "Nan".
*/
public class EndelsesGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

  /** Returnere navnet */
  public String getNavn()
  {
    return "Endelse";
  }

 /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    // Folders are all put in the "Nan" group.
    if (element.getType() == FileToolElement.ElementType.TYPE_MAPPE)
    {
      return "Nan";
    }
    String filnavn = element.getFilnavn();
    // An empty filename is replaced so calculateExtension never gets an empty string. The result
    // is trimmed.
    if (filnavn.length() == 0)
    {
      filnavn = "<ingen>";
    }
    return FileUtil.calculateExtension(filnavn, false).trim();
  }
}
