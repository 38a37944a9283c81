package filetool.en.opdater;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

/**
 * Operationer til at reset en bestemt type af feltType.
 */
public class ResetAlleDelvistOperation extends AbstractModelIteratorOpdaterOperation
{
    /**
     * The field type passed to delvisReset for every element. It is stored in front of enabled in
     * the load string.
     */
    private int resetDelvisFeltType;

    /**
     * Konstuerer en reset delvis operation.
     * @param enabled true hvis operationen er aktiv
     * @param resetDelvisFeltType hvilken feltType der skal resettes
     */
    public ResetAlleDelvistOperation(boolean enabled, int resetDelvisFeltType)
    {
        super(enabled);
        this.resetDelvisFeltType = resetDelvisFeltType;
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public ResetAlleDelvistOperation(String[] s, int start, int slut, int version)
    {
        // The stored form is "feltType,enabled", so the base class reads enabled one field later.
        // Example: ["5","true"] at start gives field type 5 and enabled true.
        super(s, start + 1, slut, version);
        resetDelvisFeltType = StringUtil.stringToInt(s[start]);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        // Call only while erFaerdig is false, otherwise next() throws NoSuchElementException.
        FileToolElement fileToolElement = fileToolElementIterator.next();
        fileToolElement.delvisReset(resetDelvisFeltType);
    }

    /**
     * Hvilken feltType, som der resettes.
     * @return hvilken feltType, som der resettes
     */
    public int getResetDelvisFeltType()
    {
        return resetDelvisFeltType;
    }

    /**
     * Sæt hvilken feltType, som der resettes.
     * @param resetfeltType hvilken feltType, som der resettes
     */
    public void setResetDelvisFeltType(int resetfeltType)
    {
        this.resetDelvisFeltType = resetfeltType;
    }

    @Override
    public String getNavn()
    {
        return "Reset alle delvist";
    }
    
    /**
     * @see Object#toString()
     */
    public String toString()
    {
        return "Reset alles " + FileToolElement.feltTypeToString(resetDelvisFeltType);
    }
    
    /**
     * Streng til gem/indlæs.
     * @return streng til gem/indlæs
     */
    public String toLoadString()
    {
        // The order must match the loading constructor: field type first, then enabled.
        return resetDelvisFeltType + "," + super.toLoadString();
    }
    
    /**
     * Kloner operationen.
     */
    public Object clone()
    {
        // Only the settings are copied. The clone gets its iterator when init runs on it.
        return new ResetAlleDelvistOperation(getEnabled(), resetDelvisFeltType);
    }
}
