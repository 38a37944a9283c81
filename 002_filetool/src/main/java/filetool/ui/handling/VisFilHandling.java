/*
 * Shows the chosen elements by passing the whole list to the GUI functions' vis method in one
 * call. The per-element overload throws, so only the list path is meant to run.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;

import java.util.List;

/**
 * Handling for vis fil
 */
public class VisFilHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(List<FileToolElement> fileToolElementer, boolean annulleret) {
        getGuiFunktioner().vis(fileToolElementer);
        return true;
    }

    @Override
    public boolean udfoerHandling(FileToolElement fte, int i, Object hentet) {
        throw new RuntimeException("M\u00e5 ikke blive kaldt");
    }

    @Override
    public String getNavn() {
        return "Vis";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }
}
