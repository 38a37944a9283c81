package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Et AbstractMegetSimprelGrupperingsRegel er et gruppering regvel som kun har en del. f.eks. en grupperings regel om en filendelse
 *
*/
public abstract class AbstractMegetSimpelGrupperingsRegel extends AbstractSimpelGrupperingsRegel
{
   /** Listen af grupperings stier som et FileToolElement har
   normalt er dette kun en grupperings sti*/
  public List<GrupperingsSti> beregnGrupperingsStier(FileToolElement element)
  {
    // A very simple rule always gives exactly one path per element.
    List<GrupperingsSti> stier = new ArrayList<GrupperingsSti>();
    stier.add(beregnGrupperingsSti(element));
    return stier;
  }

  /** Beregner den gruppering sti som et FileToolElement hører til
   * @param element Elementet som skal kaldes. Der ligges ikke op til at dette element benyttes
   * til andet end til at beregne gruppens navn ud fra det.
   */
  protected GrupperingsSti beregnGrupperingsSti(FileToolElement element)
  {
    // The path has one level, and its id and name are the same string. Elements whose names are
    // equal therefore land in the same group.
    String gruppeNavn = beregnGruppeNavn(element);
    GrupperingsSti sti = new GrupperingsSti();
    GrupperingsStiElement gruppe = new GrupperingsStiElement();
    gruppe.setGruppeId(gruppeNavn);
    gruppe.setGruppeNavn(gruppeNavn);
    sti.elementer.add(gruppe);
    return sti;
  }

  /** Beregner den gruppering sti som det givne FileToolElement er elelmentet af
  * Denne metode returnerer kun en streng der indikere hvilken gruppe elementet er i
   * @param element Elementet som skal kaldes. Der ligges ikke op til at dette element benyttes
   * til andet end til at beregne gruppens navn ud fra det.
  */
  protected abstract String beregnGruppeNavn(FileToolElement element);
}
