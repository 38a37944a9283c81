/*
 * Opens a GUIRedigerFiler dialog for one element whose entity is a Fil, and reports whether OK was
 * pressed.
 */
package filetool.ui.handling;

import filetool.en.Fil;
import filetool.fl.FileToolElement;
import filetool.ui.GUIRedigerFiler;

/**
 * Handling for rediger fil
 */
public class RedigerFilHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        filetool.en.FileToolElement fte = fileToolElement.getEntitet();
        // Entities of other types are skipped with true, so they count as handled.
        if (!(fte instanceof Fil)) {
            return true;
        }
        Fil fil = (Fil) fte;
        GUIRedigerFiler guiRedir = new GUIRedigerFiler(fil);
        guiRedir.setVisible(true);
        // Once setVisible returns, getOkPressed decides the result: false when the dialog ended
        // without OK.
        if (!guiRedir.getOkPressed()) {
            return false;
        }
        return true;
    }

    @Override
    public String getNavn() {
        return "Rediger filer";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }
}
