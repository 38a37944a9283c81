package filetool.fl.grupperingsregel;

import filetool.en.Kategori;
import filetool.fl.FileToolElementGruppe;

import java.util.Comparator;

/**
 *
 * En AbstractKategoriGrupperingsRegel benyttes til en gruppering regel som skal kunne indstille sig
 * alt efter hvilke kategorier der finds i frame modellen
*/
public abstract class AbstractKategoriGrupperingsRegel extends AbstractGrupperingsRegel
{
  public static final String EVENT_KATEGORI_AENDRET = "Kategori ændret";

  /** Sorterer kategorier markeret i alle frames først, derefter efter kategoriens egen orden */
  protected static final Comparator<Kategori> comparator = new Comparator<Kategori>()
  {
    /** Compare */
    public int compare(Kategori kategori1, Kategori kategori2)
    {
      // Categories marked in all frames sort before unmarked ones.
      if (kategori1.getMarkerIAlleFrame() == true && kategori2.getMarkerIAlleFrame() == false)
      {
        return -1;
      }
      if (kategori1.getMarkerIAlleFrame() == false && kategori2.getMarkerIAlleFrame() == true)
      {
        return 1;
      }
      // When both have the same mark, Kategori's own ordering decides.
      return kategori1.compareTo(kategori2);
    }

  };

  /** Kategori grupperings regler vælger ikke den inderste gruppe først i en klik event. */
  public boolean skalDybesteGruppeVaelgesFoerst()
  {
    return false;
  }

  /** Giver altid true for kategori grupperings regler */
  public boolean addAltidVedAendring(FileToolElementGruppe gruppe)
  {
    // Category groups are always fully updated on a change, whatever the group's update mode.
    return true;
  }
}
