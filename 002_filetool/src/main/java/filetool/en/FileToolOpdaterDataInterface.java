/*
 * Declares requests for checking and updating a FileToolElement in the background, one method per
 * kind of data such as size, last-modified time, dimension, web page or download. It also declares
 * calls to refresh a folder's files and folders, recompute compare groups and stop work on an
 * element.
 */
package filetool.en;

public interface FileToolOpdaterDataInterface {
    /**
     * Three priority levels with values 0 to 2, named for get, check and update.
     */
    public final static int GET_PRIORITET = 0;
    public final static int CHECK_PRIORITET = 1;
    public final static int OPDATER_PRIORITET = 2;
    
    /**
     * The FeltType variants narrow the whole-element check or update to one kind chosen by the int
     * typen.
     */
    public void checkAltIBaggrunden(FileToolElement element);
    
    public void checkFeltTypeIBaggrunden(FileToolElement element, int typen);

    public void opdaterAltIBaggrunden(FileToolElement element);
    
    public void opdaterFeltTypeIBaggrunden(FileToolElement element, int typen);

    public void opdaterFindesIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterSizeIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterLastModifiedIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterDimensionIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterCompareIBaggrunden(FileToolElement element, int prioritetCMD);
    
    public void opdaterAnimationIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterAntalUnderbibliotekerIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterAntalFilerIBaggrunden(FileToolElement element, int prioritetCMD);
    
    public void opdaterWebPageIBaggrunden(FileToolElement element, int prioritet);
    
    public void opdaterRefereredeFilerIBaggrunden(FileToolElement element, int prioritet);
    
    public void downloadFilenIBaggrunden(FileToolElement element, int prioritet);

    public void opdaterContentTypeIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterFraFilLaengdeIBaggrunden(FileToolElement element, int prioritetCMD);

    public void opdaterFraFilLastModifiedIBaggrunden(FileToolElement element, int prioritetCMD);

    /**
     * Takes a String instead of an element, unlike the other requests.
     */
    public void opdaterFilerOgMapperForMappe(String s);
    
    public void opdaterCompareGrupperIBaggrunden();
    
    public void stopOpdateringAfElement(FileToolElement element);

    
}
