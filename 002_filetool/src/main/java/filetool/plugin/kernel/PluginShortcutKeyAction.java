/*
 * A plugin's shortcut: it holds a key code and a modifier mask. PluginList calls skalUdfoerFor on
 * each key event and runs performAction for the first match.
 */
package filetool.plugin.kernel;

import filetool.ui.GUIFunktioner;
import filetool.ui.KategoriTraeKeyListener;

import java.awt.event.KeyEvent;

public abstract class PluginShortcutKeyAction {
    private int keyCode;
    private int modifiers;
    
    /**
     * @param keyCode e.g. java.awt.event.KeyEvent.VK_P
     * @param modifiers extended modifiers, e.g java.awt.event.InputEvent.CTRL_DOWN_MASK
     */
    public PluginShortcutKeyAction(int keyCode, int modifiers) {
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }
    
    public boolean skalUdfoerFor(KeyEvent e) {
        // Both values must match exactly. With CTRL_DOWN_MASK alone, Ctrl+Shift+P gives a
        // different extended mask and does not match.
        return e.getKeyCode() == keyCode && e.getModifiersEx() == modifiers;
    }
    
    public abstract void performAction(KeyEvent keyEvent, GUIFunktioner guiFktions, KategoriTraeKeyListener kategoriTraeKeyListener);
}
