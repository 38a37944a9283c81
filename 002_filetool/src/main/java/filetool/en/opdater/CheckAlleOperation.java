package filetool.en.opdater;

import filetool.en.FileToolElement;

/**
 * Operationerne til at check alle der mangler felttypen, men putte dem i kø.
 */
public class CheckAlleOperation extends AbstractModelIteratorOpdaterOperation
{
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public CheckAlleOperation(boolean enabled)
    {
        super(enabled);
    }
    
    /**
     * Opretter en instans med data fra den givne streng koordinat.
     * @param s strenge med gemte data
     * @param start startindex (inklusiv) for læsning
     * @param slut slutindex (eksklusiv) for læsning
     * @param version versionnummer for data..
     */
    public CheckAlleOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        // Call only while erFaerdig is false. Each step passes one element to checkAltIBaggrunden,
        // so the step count equals the element count taken in init.
        FileToolElement fileToolElement = fileToolElementIterator.next();
        FileToolElement.fileToolOpdaterDataInterface.checkAltIBaggrunden(fileToolElement);
    }

    @Override
    public String getNavn()
    {
        return "Check alle og put manglende i kø";
    }

    public Object clone()
    {
        return new CheckAlleOperation(getEnabled());
    }
}
