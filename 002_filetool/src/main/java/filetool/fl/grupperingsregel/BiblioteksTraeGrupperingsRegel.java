package filetool.fl.grupperingsregel;

import arcommon.FileUtil;

import filetool.en.FileToolElement;

import java.io.File;

/**
 *
 * BiblioteksTraeGrupperingsRegel gruppere elementer i et træ ud fra deres biblioteks sti
*/
public class BiblioteksTraeGrupperingsRegel extends AbstractSimpelGrupperingsRegel
{
  /** medUnderBiblioteker */
  private boolean medUnderBiblioteker;

  /** Konstruktor */
  public BiblioteksTraeGrupperingsRegel(boolean medUnderBiblioteker)
  {
    this.medUnderBiblioteker = medUnderBiblioteker;
  }

  /** returnere nasvnet */
  public String getNavn()
  {
    return this.medUnderBiblioteker ? "Biblioteks træ + under bibs." : "Biblioteks træ";
  }

   /**
   * Returnerer grupperingsstien med et niveau for hver del af elementets biblioteks sti
 */
  protected GrupperingsSti beregnGrupperingsSti(FileToolElement element)
  {
    GrupperingsSti sti = new GrupperingsSti();
    // The path is lowercased, so paths that differ only in case share the same groups.
    String path = FileUtil.calculatePathNoIO(element.getFilnavn()).toLowerCase();
    // A backslash separator must be escaped in the regex, so it becomes "\\\\". Other separators
    // are used as they are.
    String[] dele = path.split(File.separator.equals("\\") ? "\\\\" : File.separator);
    for (int i = 0; i < dele.length; i++)
    {
      // For a folder, the last path part is skipped.
      if (element.getType() == FileToolElement.ElementType.TYPE_MAPPE && i + 1 == dele.length)
      {
        continue;
      }
      GrupperingsStiElement gruppe = new GrupperingsStiElement();
      sti.tilfoejTilAlleNiveauer = this.medUnderBiblioteker;
      sti.elementer.add(gruppe);
      // A leading separator gives an empty first part, which is named "/" as the root group.
      if (dele[i].length() == 0 && i == 0)
      {
        gruppe.setGruppeNavn("/");
      }
      else
      {
        gruppe.setGruppeNavn(dele[i]);
      }
    }
    return sti;
  }

   /** Metoden returnere true hvis denen grupperings regel giver mening
   * at vise antal elementer i hver gruppe i hvert niveau */
 public boolean skalAntalUndergrupperVaereIAlleNiveauer()
  {
    // Counts at every level are shown only when elements are also added to every level.
    return medUnderBiblioteker;
  }
}
