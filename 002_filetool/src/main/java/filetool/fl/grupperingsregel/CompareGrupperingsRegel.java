package filetool.fl.grupperingsregel;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

/**
 *
 * CompareGrupperingsRegel bruges til at samle alle element med samme compare værdi sammen
*/
public class CompareGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{
   /** getCompare */
   private boolean getCompare;

  /** Konstruktor. Benytter getCompare = true */
  public CompareGrupperingsRegel()
  {
    // The default passes true to element.getCompare.
    this(true);
  }

  /** Konstruktor */
  public CompareGrupperingsRegel(boolean translate)
  {
    this.getCompare = translate;
  }

  /** Returnere navnet */
  public String getNavn()
  {
    return "Indhold";
  }

  /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    int compare = element.getCompare(this.getCompare);
    // -2 is Nan, -1 is unknown and -3 is unique. Every other value is a duplicate group id.
    if (compare == -2)
    {
      return "Nan";
    }
    else if (compare == -1)
    {
      return "Ukendt";
    }
    else if (compare == -3)
    {
      return "Unik";
    }
    return this.beregnDubletGruppe(compare);
  }

 /** Beregner navnet på den gruppe som en dublet hører til
  */
  public String beregnDubletGruppe(int dubletFilId)
  {
    // The id is padded to 9 characters, so group names with different numbers of digits line up.
    return "Gruppe " + StringUtil.longToStringWithFixLengthWithSpace(dubletFilId, 9);
  }
}
