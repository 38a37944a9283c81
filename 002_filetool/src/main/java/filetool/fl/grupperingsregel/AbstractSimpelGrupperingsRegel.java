package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Et grupperingsRegel er en regel for hvorledes FileToolElementerne grupperes i FileToolElementSamlinger.
 * Grupperingen kan bl.a. ske i forhold til deres indhold, deres filtype, dato eller andet. Ligeledes
 * kan grupperingen være en flad eller en hiraketisk op bygning af elementerne.
*/
public abstract class AbstractSimpelGrupperingsRegel extends AbstractGrupperingsRegel
{
  /** Listen af grupperings stier som et FileToolElement har
   normalt er dette kun en grupperings sti*/
  public List<GrupperingsSti> beregnGrupperingsStier(FileToolElement element)
  {
    // Wraps the single path from beregnGrupperingsSti in a list. Subclasses that need several
    // paths override this method.
    List<GrupperingsSti> stier = new ArrayList<GrupperingsSti>();
    stier.add(beregnGrupperingsSti(element));
    return stier;
  }

  /** Beregner den gruppering sti som det givne FileToolElement er elelmentet af
  */
  protected abstract GrupperingsSti beregnGrupperingsSti(FileToolElement element);
}
