package filetool.en.opdater;

import filetool.en.FileToolElement;
import filetool.en.Model;

/**
 * OperationerneT til at fjerne alle der har findes=1, og som ikke er web urls.
 */
public class FjernFindesIkkeOperation extends AbstractModelIteratorOpdaterOperation
{
    /**
     * Opretter en instans med den givne 'enabled'-værdi.
     * @param enabled true hvis operationen er istå at blive udført, false ellers
     */
    public FjernFindesIkkeOperation(boolean enabled)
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
    public FjernFindesIkkeOperation(String[] s, int start, int slut, int version)
    {
        super(s, start, slut, version);
    }
    
    @Override
    public void udfoerEtTrin()
    {
        FileToolElement fileToolElement = fileToolElementIterator.next();
        // Only elements with findes equal to 1 are removed, and web pages are kept even then. One
        // step handles one element whether or not it is removed.
        if (fileToolElement.getFindes() == FileToolElement.FINDES_IKKE)
        {
            if (fileToolElement.getType() != FileToolElement.ElementType.TYPE_WEB_PAGE)
            {
                Model.getModel().remove(fileToolElement);
            }
        }
    }

    @Override
    public String getNavn()
    {
        return "Fjern findes ikke";
    }

    public Object clone()
    {
        return new FjernFindesIkkeOperation(getEnabled());
    }
}
