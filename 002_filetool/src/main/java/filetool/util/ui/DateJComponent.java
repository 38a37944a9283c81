/*
 * A text field that holds a date in day-month-year hour:minute:second form, keeping a parsed Date
 * next to the text. Key and focus events call saveDate, which parses the text and fires
 * EVENT_CHANGED to the registered action listeners when the stored date changes. Parse errors are
 * shown to the user only on Enter or on focus loss. While the user types they are ignored, and the
 * last valid date is kept.
 */
package filetool.util.ui;

import arcommon.event.ActionList;
import arcommon.ui.other.GUIUtil;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Make a textfield that change value to java.util.Date when the value is valid.
 */
public class DateJComponent extends JTextField {
    public static final int FIELD_WIDTH = 20;
    /**
     * Shared by all instances and used both to parse typed text and to format dates set from code.
     */
    private static SimpleDateFormat simpleDateFormat;
    static {
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    }
    public static final String EVENT_CHANGED = "Changed";
    private Date date;
    private transient ActionList actionList;
    /**
     * Guards saveDate against re-entry; a call made while a save is running returns false without
     * parsing.
     */
    boolean saveInProgress = false;
    
    private static final long serialVersionUID = -4297792573265097253L;
    
    public DateJComponent() {
        super(FIELD_WIDTH);
        init(new Date());
    }
    
    /**
     * Sets the initial date and then registers the listeners. A key release saves silently, while
     * a typed Enter and a focus loss both save with error display.
     */
    public void init(Date date) {
        setDate(date);
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                eventKeyTyped(e);
            }
            
            public void keyPressed(KeyEvent e) {
            }
            
            public void keyReleased(KeyEvent e) {
                // errors are not shown while typing
                saveDate(false);
            }
        });
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }
            
            public void focusLost(FocusEvent e) {
                eventFocusLost();
            }
        });
    }
    
    private void eventFocusLost() {
        saveDate(true);
    }
    
    private void eventKeyTyped(KeyEvent e) {
        saveDate(e.getKeyChar() == '\n');
    }
    
    /**
     * Returns true when the text was empty or parsed, and false when parsing failed or a save was
     * already running. Empty text stores null. The change check compares references, and each
     * successful parse of non-empty text yields a new Date object, so EVENT_CHANGED also fires
     * when the time is the same.
     */
    private boolean saveDate(boolean printErrors) {
        if (saveInProgress) {
            return false;
        }
        saveInProgress = true;
        try {
            Date oldDate = date;
            String s = getText();
            if (s != null && s.length() > 0) {
                date = DateJComponent.simpleDateFormat.parse(s);
            } else {
                date = null;
            }
            
            if (oldDate != date) {
                fireActionListeners(date, EVENT_CHANGED);
            }
            
            saveInProgress = false;
            return true;
        } catch (Exception e) {
            if (printErrors) {
                GUIUtil.showErrorMessage(e.getMessage());
                // Focus is sent back to the field so the user can correct the text.
                requestFocus();
            }
            saveInProgress = false;
            return false;
        }
    }
    
    public void setText(Date s) {
        setDate(s);
    }
    
    /**
     * Unlike setDate, this parses the text. If the text is not a valid date it throws a
     * RuntimeException and leaves the text in the field.
     */
    public void setText(String s) {
        super.setText(s);
        if (!saveDate(false)) {
            throw new RuntimeException("Is not a valid date " + s);
        }
    }
    
    public void setDate(Date date) {
        this.date = date;
        // Writes the formatted text through super.setText, so no parsing happens and no
        // EVENT_CHANGED is fired.
        super.setText("" + simpleDateFormat.format(this.date));
    }
    
    /**
     * The time
     * 
     * @param defaultValue
     *            The value to use if not a valid date
     * @return the time in milliseconds
     */
    public long getTime(long defaultValue) {
        // date is null after the text has been cleared, so the default is returned in that case.
        if (date == null) {
            return defaultValue;
        }
        return date.getTime();
    }
    
    public void addActionListener(ActionListener l) {
        if (actionList == null) {
            actionList = new ActionList();
        }
        actionList.addActionListener(l);
    }
    
    public void removeActionListener(ActionListener l) {
        if (actionList == null) {
            return;
        }
        // The list object is dropped once it is empty, so fireActionListeners then returns at
        // once.
        actionList.removeActionListener(l);
        if (actionList.isActionListenersEmpty()) {
            actionList = null;
        }
    }
    
    private void fireActionListeners(Date obj, String command) {
        if (actionList == null) {
            return;
        }
        actionList.fireActionListeners(obj, 0, command);
    }
}
