/*
 * Holds one grouping path as an ordered list of GrupperingsStiElement. toIdString joins the
 * elements into a single key separated by "@". The public tilfoejTilAlleNiveauer flag travels with
 * the path.
 */
package filetool.fl.grupperingsregel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GrupperingsSti
{

  public static final String GRUPPE_ID_ADSKILDER = "@";

  public List<GrupperingsStiElement> elementer;

  public boolean tilfoejTilAlleNiveauer;

  public GrupperingsSti()
  {

    elementer = new ArrayList<GrupperingsStiElement>();
  }

  public String toIdString()
  {

    String s = "";

    // Each element adds its id, or its name when getGruppeId is null. Ids "3" and "7" give "3@7".
    // The separator is added only between elements, so an empty path gives "".
    for (Iterator ig = elementer.iterator(); ig.hasNext();)
    {

      GrupperingsStiElement gse = (GrupperingsStiElement) ig.next();
      if (gse.getGruppeId() != null)
      {

        s += gse.getGruppeId();
      } else
      {

        s += gse.getGruppeNavn();
      }

      if (ig.hasNext())
        s += GRUPPE_ID_ADSKILDER;
    }

    return s;
  }

  public String toString()
  {

    return elementer.toString();
  }

}
