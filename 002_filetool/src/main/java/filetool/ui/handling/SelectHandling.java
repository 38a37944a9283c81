/*
 * Serves as both Select and Deselect: the flag fixed in the constructor decides the value set on
 * each element and the name shown.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;

/**
 * Handling for select/deselect
 */
public class SelectHandling extends AbstractHandling {

    private boolean select;

    /**
     * Konstruktoer
     * @param select  Select
     */
    public SelectHandling(boolean select) {
        this.select = select;
    }

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        fileToolElement.setSelected(select);
        return true;
    }

    @Override
    public String getNavn() {
        return select ? "Select" : "Deselect";
    }

    /**
     * Returns true to ask for modal execution.
     */
    @Override
    protected boolean skalUdfoeresModal() {
        return true;
    }
}
