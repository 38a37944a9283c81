/*
 * Resets each element it is run on by calling the element's own reset, and always reports success.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;

/**
 * Handling for reset
 */
public class ResetHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        fileToolElement.reset();
        return true;
    }

    @Override
    public String getNavn() {
        return "Reset";
    }
}
