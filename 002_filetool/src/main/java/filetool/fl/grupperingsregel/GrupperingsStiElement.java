/*
 * Holds one step of a grouping path: an id, a display name, any attached data object and a sort
 * number. Each is set and read through plain accessors.
 */
package filetool.fl.grupperingsregel;

public class GrupperingsStiElement
{

  private String gruppeId;

  private String gruppeNavn;

  private Object gruppeData;

  /**
   * Stays 0 when never set, as in RefStrukturGrupperingsRegel.
   */
  private int gruppeSortNummer;

  public GrupperingsStiElement()
  {

  }

  public void setGruppeId(String id)
  {

    gruppeId = id;
  }

  /**
   * If only a name was set, as for the "<ingen>" paths, the name also serves as the id.
   */
  public String getGruppeId()
  {

    // Default til gruppeNavn
    if (gruppeId == null)
      return gruppeNavn;

    return gruppeId;
  }

  public void setGruppeNavn(String gn)
  {

    gruppeNavn = gn;
  }

  public String getGruppeNavn()
  {

    return gruppeNavn;
  }

  public void setGruppeData(Object gd)
  {

    gruppeData = gd;
  }

  public Object getGruppeData()
  {

    return gruppeData;
  }

  public void setGruppeSortNummer(int gsn)
  {

    gruppeSortNummer = gsn;
  }

  public int getGruppeSortNummer()
  {

    return gruppeSortNummer;
  }

  public String toString()
  {

    String s = "";
    // Prints the raw gruppeId field, so it shows null even when getGruppeId would return the name.
    s += "gruppeIDer: " + gruppeId + "\n";
    s += "gruppeNavne: " + gruppeNavn + "\n";
    s += "gruppeData: " + gruppeData + "\n";
    s += "gruppeSortNummer: " + gruppeSortNummer;
    return s;
  }
}
