package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

/**
 *
 * Animations grupperings regel runder animationer ned til om de er true, false eller ukendt
*/
public class AnimationsGrupperingsRegel extends AbstractMegetSimpelGrupperingsRegel
{

  /** Returnerer navnet  */
  public String getNavn()
  {
    return "Animation";
  }
  /** Metoden som beregner gruppenavnet */
  protected String beregnGruppeNavn(FileToolElement element)
  {
    int animation = element.getAnimation();
    // -2 and -1 are the Nan and unknown markers. Any value outside -2..1 throws.
    switch (animation)
    {
      case -2:
        {
          return "Nan";
        }
      case -1:
        {
          return "Ukendt";
        }
      case 0:
      {
        return "Ja";
      }
      case 1:
      {
        return "Nej";
      }
      default:
        {
          throw  new RuntimeException("Ukendt animation");
        }
    }
  }
}
