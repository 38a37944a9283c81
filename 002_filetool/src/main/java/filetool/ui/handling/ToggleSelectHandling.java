/*
 * Flips each element's selected flag, so a selected element becomes deselected and the reverse,
 * and asks to be run modally.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;

/**
 * Handling for toggle select
 */
public class ToggleSelectHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        fileToolElement.setSelected(!fileToolElement.getSelected());
        return true;
    }

    @Override
    public String getNavn() {
        return "Toggle select";
    }

    @Override
    protected boolean skalUdfoeresModal() {
        return true;
    }
}
