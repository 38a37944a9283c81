/*
 * Opens a reference dialog for each chosen file and stops after a bounded number. hentDataOgFiltre
 * first removes the elements that are not Fil from the list in place, and clears go.go when none
 * remain. It returns null either way, since the per-element step needs no shared data.
 * udfoerSomOperation returns false.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.en.Fil;
import filetool.fl.FileToolElement;
import filetool.ui.GUIVisRefJDialog;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Handling for vis fil reference
 */
public class VisFilReferenceHandling extends AbstractHandling {

    @Override
    protected Object hentDataOgFiltre(List<FileToolElement> fileToolElementList, Go go) {
        Iterator iterator = fileToolElementList.iterator();
        while (iterator.hasNext()) {
            FileToolElement ftElement = (FileToolElement) iterator.next();
            if (!(ftElement.getEntitet() instanceof Fil)) {
                iterator.remove();
            }
        }
        if (fileToolElementList.size() == 0) {
            GUIUtil.showInformation("Ingen filer fundet");
            go.go = false;
        }
        return null;
    }

    @Override
    public boolean udfoerHandling(FileToolElement fueRedigeret, int ant, Object hentet) {
        // The cast relies on the filter above having left only Fil entities.
        Fil refFil = (Fil) fueRedigeret.getEntitet();
        new GUIVisRefJDialog(refFil, getGuiFunktioner()).setVisible(true);
        // The dialog for the current element is always shown first. ant 8 then returns true, while
        // ant 9 queues the notice with invokeLater and returns false.
        if (ant + 1 >= 10) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    GUIUtil.showInformation("Kun de f\u00f8rste 10 vist");
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public String getNavn() {
        return "Vis fil reference";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }

    @Override
    protected boolean udfoerSomOperation() {
        return false;
    }
}
