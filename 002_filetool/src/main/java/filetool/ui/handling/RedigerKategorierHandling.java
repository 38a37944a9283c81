/*
 * Opens the categories dialog for an element and returns whether OK was pressed, always creating
 * the dialog on the Swing event thread. Its shortcut is Alt+K.
 */
package filetool.ui.handling;

import filetool.fl.FileToolElement;
import filetool.ui.GUIVisKategorierPaaFilJDialog;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Handling for rediger kategorier
 */
public class RedigerKategorierHandling extends AbstractHandling {

    /**
     * A holder that lets the anonymous Runnable hand the created dialog back, because a captured
     * local variable must be final and cannot be assigned.
     */
    static class Data {

        GUIVisKategorierPaaFilJDialog dialog;
    }

    @Override
    public boolean udfoerHandling(final FileToolElement fueMulti, int antal, Object hentet) {

        final Data data = new Data();
        Runnable runnable = new Runnable() {

            public void run() {
                data.dialog = new GUIVisKategorierPaaFilJDialog(fueMulti);
            }
        };

        // On the event thread the dialog is built directly. Elsewhere, invokeAndWait blocks until
        // the runnable finishes, so data.dialog is set before it is read below. An interruption or
        // an exception inside the runnable is rethrown unchecked.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException ie) {
                throw new RuntimeException(ie);
            } catch (InvocationTargetException ite) {
                throw new RuntimeException(ite);
            }
        }
        return data.dialog.getOkPressed();
    }

    @Override
    public String getNavn() {
        return "Rediger kategorier";
    }

    @Override
    public String getDisplayNavn() {
        return getNavn() + "...";
    }

    @Override
    public int getShortcutKeyCode() {
        return KeyEvent.VK_K;
    }

    @Override
    public int getShortcutKeyModifiers() {
        return InputEvent.ALT_DOWN_MASK;
    }
}
