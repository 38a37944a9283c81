package filetool.en.opdater;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

/**
 * Operatonen til at opdatere alle delvist.
 */
public class OpdaterAlleDelvistOperation extends AbstractModelIteratorOpdaterOperation
{
    /** Den feltType, som skal opdateres delvist. */
    private int opdaterDelvisFeltType;
    
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     * @param checkedFeltType felttypen som skal opdateres
     */
    public OpdaterAlleDelvistOperation(boolean enabled, int checkedFeltType)
    {
        super(enabled);
        this.opdaterDelvisFeltType = checkedFeltType;
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public OpdaterAlleDelvistOperation(String[] s, int start, int slut, int version)
    {
        // The stored form is "feltType,enabled", so the base class reads enabled one field later.
        // Example: ["3","false"] at start gives field type 3 and enabled false.
        super(s, start+1, slut, version);
        opdaterDelvisFeltType = StringUtil.stringToInt(s[start]);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        // Call only while erFaerdig is false, otherwise next() throws NoSuchElementException.
        FileToolElement fileToolElement = fileToolElementIterator.next();
        FileToolElement.fileToolOpdaterDataInterface.opdaterFeltTypeIBaggrunden(fileToolElement, opdaterDelvisFeltType);
    }

    /**
     * Hvilken feltType der opdateres delvist.
     * @return the feltType, som skal opdateres delvist.
     */
    public int getOpdaterDelvisFeltType()
    {
        return opdaterDelvisFeltType;
    }

    /**
     * Angiv feltTypen, som skal opdateres delvist.
     * @param feltType the feltType, som skal opdateres delvist.
     */
    public void setOpdaterDelvisFeltType(int feltType)
    {
        this.opdaterDelvisFeltType = feltType;
    }

    @Override
    public String getNavn()
    {
        return "Put delvist opdatering af alle i kø";
    }
    
    /**
     * @see Object#toString()
     */
    public String toString()
    {
        return "Put opdater af alles " + FileToolElement.feltTypeToString(opdaterDelvisFeltType) + " i kø";
    }
    
    /**
     * Streng til gem/indlæs.
     * @return streng til gem/indlæs
     */
    public String toLoadString()
    {
        // The order must match the loading constructor: field type first, then enabled.
        return opdaterDelvisFeltType + "," + super.toLoadString();
    }
    
    public Object clone()
    {
        // Only the settings are copied. The clone gets its iterator when init runs on it.
        return new OpdaterAlleDelvistOperation(getEnabled(), opdaterDelvisFeltType);
    }

}
