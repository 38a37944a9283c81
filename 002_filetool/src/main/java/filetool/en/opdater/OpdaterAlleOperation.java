package filetool.en.opdater;

import filetool.en.FileToolElement;

/**
 * Operation som putter opdatering af alle elementer i kø.
 */
public class OpdaterAlleOperation extends AbstractModelIteratorOpdaterOperation
{
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * 
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public OpdaterAlleOperation(boolean enabled)
    {
        super(enabled);
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning... Bemærk reelt indeks er starten (inklusiv) til slut (ekslusiv)
     * @param version versionnummer for data..
     */
    public OpdaterAlleOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        // Call only while erFaerdig is false. Each step passes one element to
        // opdaterAltIBaggrunden, so the number of steps equals the element count taken in init.
        FileToolElement fileToolElement = fileToolElementIterator.next();
        FileToolElement.fileToolOpdaterDataInterface.opdaterAltIBaggrunden(fileToolElement);
    }

    @Override
    public String getNavn()
    {
        return "Put opdater af alle i kø";
    }
    
    
    public Object clone()
    {
        return new OpdaterAlleOperation(getEnabled());
    }
}
