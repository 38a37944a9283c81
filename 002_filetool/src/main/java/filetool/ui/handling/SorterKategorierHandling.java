/*
 * Sorts the categories of each element it runs on by delegating to the element's sorterKategorier,
 * and always reports success.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;

/**
 * Handling for sorter kategorier
 */
public class SorterKategorierHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        fileToolElement.sorterKategorier();
        return true;
    }

    @Override
    public String getNavn() {
        return "Sorter kategorier";
    }
}
