/*
 * Passes the element's entity to the shared OpdaterTraad instance's opdaterAltIBaggrunden, and
 * reports success as soon as that call returns.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;
import filetool.fl.OpdaterTraad;

/**
 * Handling for opdater
 */
public class OpdaterHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        OpdaterTraad.opdaterTraad.opdaterAltIBaggrunden(fileToolElement.getEntitet());
        return true;
    }

    @Override
    public String getNavn() {
        return "Opdater";
    }
}
