package filetool.en.opdater;

import arcommon.StringUtil;

import filetool.en.FileToolElement;

/**
 * Operation som skal check alle der mangler felttypen, men putte dem i kø.
 */
public class CheckAlleDelvistOperation extends AbstractModelIteratorOpdaterOperation
{
    /** Den feltType som der delvist tjekkes for. */
    private int checkDelvisFeltType;
    
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     * @param checkedFeltType felttypen som der tjekkes for
     */
    public CheckAlleDelvistOperation(boolean enabled, int checkedFeltType)
    {
        super(enabled);
        checkDelvisFeltType = checkedFeltType;
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public CheckAlleDelvistOperation(String[] s, int start, int slut, int version)
    {
        // The stored form is "feltType,enabled", so the base class reads enabled one field later.
        // Example: ["3","true"] at start gives field type 3 and enabled true.
        super(s, start+1, slut, version);
        checkDelvisFeltType = StringUtil.stringToInt(s[start]);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        // Call only while erFaerdig is false, otherwise next() throws NoSuchElementException.
        FileToolElement fileToolElement = fileToolElementIterator.next();
        FileToolElement.fileToolOpdaterDataInterface.checkFeltTypeIBaggrunden(fileToolElement, checkDelvisFeltType);
    }

    /**
     * Hvilken feltType checkes der delvist for?
     * @return felttypen som der tjekkes for. 
     */
    public int getCheckDelvisFeltType()
    {
        return checkDelvisFeltType;
    }

    /**
     * Sæt hvilken feltType der checkes for.
     * @param checkedFeltType felttypen som der checkes for
     */
    public void setCheckDelvisFeltType(int checkedFeltType)
    {
        this.checkDelvisFeltType = checkedFeltType;
    }

    @Override
    public String getNavn()
    {
        return "Put delvist check af alle i kø";
    }
    
    /**
     * @see Object#toString()
     */
    public String toString()
    {
        return "Checker alles " + FileToolElement.feltTypeToString(checkDelvisFeltType) +  " og put manglende i kø";
    }
    
    /**
     * Streng til gem/indlæs.
     * @return streng til gem/indlæs
     */
    public String toLoadString()
    {
        // The order must match the loading constructor: field type first, then enabled.
        return checkDelvisFeltType + "," + super.toLoadString();
    }
    
    public Object clone()
    {
        // Only the settings are copied. The clone gets its iterator when init runs on it.
        return new CheckAlleDelvistOperation(getEnabled(), checkDelvisFeltType);
    }
}
