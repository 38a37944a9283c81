/*
 * Names a group of categories under a positive ID. A static counter starts at 1 and is raised past
 * every ID a group is constructed with, since 0 is reserved to mean no group. Renaming marks the
 * category tree changed, and equality and hashing use the ID only.
 */
package filetool.en;

public class KategoriGruppe
{
  private String navn;
  private int id;
  private static int naesteKategoriGruppeID = 1;

  public static final int KATEGORI_GRUPPE_IKKE_AKTIV_ID = 0;

  public static synchronized int findNaesteKategoriGruppeID()
  {
    return naesteKategoriGruppeID++;
  }

  public static synchronized void setMinNaesteKategoriGruppeID(int kategoriGruppeID)
  {
    if (naesteKategoriGruppeID <= kategoriGruppeID)
      naesteKategoriGruppeID = kategoriGruppeID + 1;
  }
  
  public KategoriGruppe(int id, String navn)
  {
    setId(id);
    setNavn(navn);
    setMinNaesteKategoriGruppeID(id);
  }

  public void setNavn(String navn)
  {
    // Compares without a null check on the argument, so setting null over null, or an equal name,
    // changes nothing.
    if (this.navn == navn || this.navn != null && this.navn.equals(navn))
      return;
    this.navn = navn;
    KategoriTrae.setAendret(true);
  }

  public String getNavn()
  {
    return navn;
  }

  public void setId(int id)
  {
    // Rejects 0 and negatives, so any stored group ID is at least 1.
    if (id <= KATEGORI_GRUPPE_IKKE_AKTIV_ID)
      throw new RuntimeException("pid <= KATEGORI_GRUPPE_IKKE_AKTIV_ID");
    this.id = id;
  }

  public int getId()
  {
    return id;
  }

  @Override
  public String toString()
  {
    return navn;
  }

  @Override
  public int hashCode()
  {
    return getId();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof KategoriGruppe))
      return false;
    return ((KategoriGruppe)obj).getId() == getId();
  }
}
