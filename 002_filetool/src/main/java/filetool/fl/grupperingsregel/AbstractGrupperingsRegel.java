package filetool.fl.grupperingsregel;

import filetool.en.FileToolElement;
import filetool.fl.FileToolElementGruppe;
import filetool.fl.FileToolElementListe;

import java.util.List;

/** En abstrakt AbstractGrupperingsRegel indeholder grundlæggende syntaks om hvordan en grupperingsregel
 * sikrer at dens grupperings struktur er intakt men indeholder ikke selve metoden til at beregne grupperings strukturen.
 */
public abstract class AbstractGrupperingsRegel
{
  /** Init */
  public void init()
  {
  }

  /** Returner navnet på grupperings reglen */
  public abstract String getNavn();

  /** Beregner de GrupperingsStier som et FileToolElement har.
    normalt er dette kun en grupperings sti.
    Men de stier der beregnes regnes ikke nødvendigvis som alternative lokationer men nærmere som korresponderende
    stier der definere forskellige egenskaber ved elementet.
  */
  public abstract List<GrupperingsSti> beregnGrupperingsStier(FileToolElement element);

  /** Retunærer true hvis en ændring af en FileToolElement i grupperingen altid skal give anledning til hel opdatering af grupperingen
   * Nogle gange kan man bare opdaterer delvist men hvis givne element pga ændringen indgår i
   * en ny gruppering skal gruppen opdateres helt.
  */
  public boolean addAltidVedAendring(FileToolElementGruppe gruppe)
  {
     // True only for the two partially deployed update modes. Any other mode lets a change update
     // the group partly instead of rebuilding it.
     FileToolElementListe.OpdaterMode mode = gruppe.getOpdaterMode();
     return mode == FileToolElementListe.OpdaterMode.UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE  ||
      mode == FileToolElementListe.OpdaterMode.UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2;
  }

  /** Returner true hvis denne metode til skal beregne antal elementer for hvert niveau i træet */
  @SuppressWarnings("unused")
  public boolean skalAntalUndergrupperVaereIAlleNiveauer()
  {
    // Off by default. Rules that show a count of subgroups at every tree level override this.
    return false;
  }

  /** Returner true hvis denne metode altid skal folde alle niveauer ud*/
  @SuppressWarnings("unused")
  public boolean skalAlleNiveauerUdfoldes()
  {
    // Off by default. Rules that always expand every level override this.
    return false;
  }

  /** Et simpelt grupperings regel er en gruppering regel som altid får lov at vælge
   * den inderste gruppe i en klik event.
  */
  public boolean skalDybesteGruppeVaelgesFoerst()
  {
    return true;
  }

  /** Metode som kaldes når grupperings reglen ikke længere skal bruges */
  public void dispose()
  {
  }

  /** Returnere et ID til reglen */
  public String getGrupperingsRegelId()
  {
    // Class name and display name are joined with no separator, so a rule whose name depends on
    // its constructor arguments gets a separate id per variant. For example, the two
    // BiblioteksTraeGrupperingsRegel variants end in "Biblioteks træ" and "Biblioteks træ + under
    // bibs.".
    return this.getClass().getName() + getNavn();
  }
}
