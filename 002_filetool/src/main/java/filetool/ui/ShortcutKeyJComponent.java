/*
 * A Swing panel that captures a keyboard shortcut and shows it as text, plus static helpers that
 * turn a KeyEvent into such a string and match a stored string against a live event. Pressing Set
 * starts capture: one key listener is attached to both the field and the button, keyPressed
 * records the formatted key, and keyReleased ends capture and writes the result into the field.
 * The keyAdapter field doubles as the "capturing" flag, and originalValue keeps the previous text
 * so that a cancel or an empty capture can restore it. When the checkbox is ticked, a bracketed
 * location suffix such as "[Left]" is appended.
 */
package filetool.ui;

import arcommon.ui.component.MyJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ShortcutKeyJComponent extends JPanel{
    /**
     * usesLocation looks for this character, and every non-empty suffix from
     * calculateKeyLocationText begins with it.
     */
    public static final char LOCATION_START_CHAR = '[';
    public static final char LOCATION_END_CHAR = ']';
    
    private MyJTextField shortcutKeyMyJTextField;
    private JButton shortcutKeyJButton;
    private JCheckBox useLocationJCheckBox;
    
    private KeyAdapter keyAdapter;

    /**
     * Last formatted key seen during capture; it is reset to null at the start so that a release
     * with no press restores the old text.
     */
    private String keyEventToString;
    /**
     * Text shown before capture began; while capturing, getShortcutText and setShortcutText use it
     * in place of the field's placeholder.
     */
    private String originalValue;

    private static final long serialVersionUID = 6548743829000036073L;

    /**
     * Generate string for when a key (or more in combination) is being pressed.
     * It uses no location info.
     * @param ke
     * @return shortcut string of the key event
     */
    public static String keyEventToString(KeyEvent ke){
        return keyEventToString(ke, false);
    }

    /**
     * Generate string for when a key (or more in combination) is being pressed.
     * @param ke
     * @param useLocation
     * @return shortcut string of the key event, with location text when useLocation is set
     */
    public static String keyEventToString(KeyEvent ke, boolean useLocation){
        String result;
        
        // Printable keys pressed with no modifier, Shift alone or AltGr alone give the typed
        // character itself, so Shift+m yields "M", not "Shift+M". Delete is excluded because its
        // key char is above space.
        if((
            ke.getModifiersEx() == 0
            || ke.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK
            || ke.getModifiersEx() == KeyEvent.ALT_GRAPH_DOWN_MASK
            )
            && ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED
            && ke.getKeyChar() > ' '
            && ke.getKeyCode() != KeyEvent.VK_DELETE
        ){
            result = ke.getKeyChar() + (useLocation ? calculateKeyLocationText(ke) : "");
        }else{
            // Otherwise the result is built from the key name and the modifier names.
            String keyText;
            if(ke.getKeyCode() != KeyEvent.VK_UNDEFINED){
                keyText = KeyEvent.getKeyText(ke.getKeyCode());
            }else{
                // With no key code, as in key-typed events, the character is used instead.
                keyText = ke.getKeyChar() + "";
            }

            String modifierExText = KeyEvent.getModifiersExText(ke.getModifiersEx());
            // A lone modifier press such as Ctrl gives keyText "Ctrl", which the modifier text
            // already contains, so the result is "Ctrl" rather than "Ctrl+Ctrl". The length check
            // stops a one-letter key from being swallowed: with English names, Alt+A has "A"
            // inside "Alt" and would otherwise collapse to "Alt".
            if(modifierExText.contains(keyText) && keyText.length() > 1){
                result = modifierExText;
            }else{
                if(modifierExText.length() > 0){
                    result = modifierExText + "+" + keyText;
                }else{
                    result = keyText;
                }
            }
            if(useLocation){
                result +=  calculateKeyLocationText(ke);
            }
        }
        
        return result;
    }
    
    /**
     * Standard and unknown locations add nothing. Any location value not listed here throws.
     */
    public static String calculateKeyLocationText(final KeyEvent ke){
        String result;
        switch (ke.getKeyLocation()){
            case KeyEvent.KEY_LOCATION_STANDARD:
            case KeyEvent.KEY_LOCATION_UNKNOWN:
                result = "";
                break;
            case KeyEvent.KEY_LOCATION_LEFT:
                result = "[Left]";
                break;
            case KeyEvent.KEY_LOCATION_RIGHT:
                result = "[Right]";
                break;
            case KeyEvent.KEY_LOCATION_NUMPAD:
                result = "[Numpad]";
                break;
            default:throw new RuntimeException("Unknown key location: " + ke.getKeyLocation());
        }
        return result;
    }
    
    public static boolean usesLocation(String shortcutString){
        return shortcutString.contains(LOCATION_START_CHAR + "");
    }
    
    /**
     * Evaluate if shortcut string given in shortcutKey is the same as KeyEvent event (pressing keys).
     * @param shortcutKey
     * @param event
     * @return true if the key event matches the shortcut string
     */
    public static boolean shortcutStringEqualsKeyEvent(String shortcutKey, KeyEvent event){
        // An empty shortcut string never matches.
        if(shortcutKey.length() == 0){
            return false;
        }else{
            // The event is formatted with location only if the stored string carries a bracket, so
            // a string saved without a suffix matches the key at any location.
            if(shortcutKey.equals(keyEventToString(event, usesLocation(shortcutKey)))){
                if(event.getKeyCode() != KeyEvent.VK_F2){ // event consume will block key in textarea so it can not be written in textarea
                    event.consume();
                }
                return true;
            }else{
                return false;
            }
        }
    }
    
    /**
     * Lays out field, button and checkbox in one row; only the field has weightx, so it takes the
     * extra width.
     */
    public ShortcutKeyJComponent(){
        this.setLayout(new GridBagLayout());
        
        shortcutKeyMyJTextField = new MyJTextField(15);
        GridBagConstraints gridBagConstraint = new GridBagConstraints();
        //weightx & weighty indicate how extra horizontal/vertical space is allocated amongst the cells.
        gridBagConstraint.weightx = 1;
        //fill shows if control will fill the gaps.
        gridBagConstraint.fill = GridBagConstraints.HORIZONTAL;
        this.add(shortcutKeyMyJTextField, gridBagConstraint);
        shortcutKeyMyJTextField.setToolTipText("Examples: m, M, Ctrl+M, Shift+M, Alt+M, Ctrl+Shift+Alt+M");
        shortcutKeyJButton = new JButton("Set");

        GridBagConstraints gridBagConstraint2 = new GridBagConstraints();
        this.add(shortcutKeyJButton, gridBagConstraint2);
        shortcutKeyJButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The same button both starts capture and, if pressed again, cancels it.
                if(isShortcutEnteringInProcess()){
                    // button is pressed again - cancel entering
                    stopShortcutEntering(true);
                }else{
                    // let me set shortcut key
                    startShortcutEntering();
                }
            }
        });
        useLocationJCheckBox = new JCheckBox("Use location");
        GridBagConstraints gridBagConstraintUseLocation = new GridBagConstraints();
        this.add(useLocationJCheckBox, gridBagConstraintUseLocation);
    }
    
    /**
     * The listener goes on the button too, since the field is disabled during capture and the
     * button was just clicked.
     */
    private void startShortcutEntering() {
                keyEventToString = null;
                keyAdapter =  new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        // Each press overwrites the previous one, so a combination such as Ctrl
                        // then M ends up holding the last, full form "Ctrl+M".
                        keyEventToString = ShortcutKeyJComponent.keyEventToString(e, useLocationJCheckBox.getSelectedObjects() != null);
                    }

                    @Override
                    public void keyReleased(KeyEvent e) {
                        // it's confirmation
                       stopShortcutEntering(false);
                    }
                };
                shortcutKeyMyJTextField.addKeyListener(keyAdapter);
                shortcutKeyMyJTextField.setEnabled(false);
                // The current text must be saved before the placeholder replaces it.
                originalValue = shortcutKeyMyJTextField.getText();
                shortcutKeyMyJTextField.setText("Press shortcut key now");
                shortcutKeyJButton.addKeyListener(keyAdapter);
    }
    
    private void stopShortcutEntering(boolean cancel) {
        // A cancel, or a capture that recorded nothing, restores the saved text.
        if(keyEventToString != null && keyEventToString.length() > 0 && !cancel){
            // get input string
            shortcutKeyMyJTextField.setText(keyEventToString);
        }else{
            // no input or entering cancelled
            shortcutKeyMyJTextField.setText(originalValue);
        }
        originalValue = null;
        shortcutKeyMyJTextField.setEnabled(true);
        shortcutKeyMyJTextField.removeKeyListener(keyAdapter);
        shortcutKeyJButton.removeKeyListener(keyAdapter);
        // Clearing keyAdapter is what ends the capture state checked by
        // isShortcutEnteringInProcess.
        keyAdapter = null;
    }
    
    private boolean isShortcutEnteringInProcess() {
        return keyAdapter != null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling greys out the field and hides the button and checkbox, so the shortcut cannot
        // be re-entered.
        super.setEnabled(enabled);
        shortcutKeyMyJTextField.setEnabled(enabled);
        shortcutKeyJButton.setVisible(enabled);
        useLocationJCheckBox.setVisible(enabled);
    }
    
    /**
     * During capture the value goes into originalValue, so a cancel shows it, while a successful
     * capture still replaces it. Otherwise the checkbox is synced to whether the text has a
     * location suffix.
     */
    public void setShortcutText(String text){
        if(this.isShortcutEnteringInProcess()){
            originalValue = text;
        }else{
            shortcutKeyMyJTextField.setText(text);
            useLocationJCheckBox.setSelected(usesLocation(text));
        }
    }
    
    /**
     * During capture this returns the pre-capture text, not the placeholder.
     */
    public String getShortcutText(){
        if(this.isShortcutEnteringInProcess()){
            return originalValue;
        }else{
            return shortcutKeyMyJTextField.getText();
        }
    }
    
    public void setUseLocation(boolean selected){
        useLocationJCheckBox.setSelected(selected);
    }
    
    public boolean getUseLocation(){
        // getSelectedObjects is non-null only when the box is checked.
        return (useLocationJCheckBox.getSelectedObjects() != null);
    }
    
    public void setUseLocationVisible(boolean visible){
        useLocationJCheckBox.setVisible(visible);
    }
    
    public boolean getUseLocationVisible(){
        return useLocationJCheckBox.isVisible();
    }
}
