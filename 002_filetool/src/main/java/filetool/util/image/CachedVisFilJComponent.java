/*
 * Shows one cached file as a Swing panel: a center component picked from the state of a
 * CacheElement found by file name, four BorderComponents around it for selection and focus
 * marking, and optional text lines painted by paint. The constructor looks up the element and
 * registers a listener whose handler, eventCacheElementActionPerformed, replaces the center
 * component as the element's state changes. setCenterComponent does the replacement on the event
 * thread and then calls opdater and schedules one delayed repaint. The display setters update the
 * border components, call opdater so the next paint relayouts, and fire this panel's own action
 * events. dispose detaches the panel from the element.
 */
package filetool.util.image;

import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.ui.other.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CachedVisFilJComponent
extends JPanel {
    /**
     * Command strings passed to fireActionListeners by the setter of the matching flag, so
     * listeners can tell which display setting changed.
     */
    public static final String EVENT_VIS_FILNAVN_AENDRET = "Vis filnavn ændret";
    public static final String EVENT_VIS_PATH_AENDRET = "Vis path ændret";
    public static final String EVENT_VIS_DATA_UNDER_AENDRET = "Vis data under ændret";
    public static final String EVENT_VIS_SELECTED_AENDRET = "Vis select ændret";
    public static final String EVENT_SELECT_AENDRET = "Select ændret";
    public static final String EVENT_HAS_FOCUS_AENDRET = "Has focus ændret";
    public static final String EVENT_VIS_HAS_FOCUS_AENDRET = "Vis has focus ændret";

    /**
     * Shared by all instances: the last south-border height that paint computed for the text
     * lines. A new instance that shows the data line starts with this value, and paint corrects it
     * on the first paint; 32 is used until a paint has run.
     */
    private static int ekstraPladsCache = 32;

    private boolean visFilnavn;
    private boolean visPath;

    /**
     * Extra text lines drawn one per row after the file name and path; null means none, and an
     * empty array is treated as none by visDataLinje.
     */
    private String[] info;
    private boolean visDataUnder;

    private boolean selected;
    private boolean visSelected;

    private boolean hasFocus;
    private boolean visHasFocus;

    private CacheElement cacheElement;

    private ActionListener cacheElementActionListener;
    private CacheImageProxyComponent cacheImageProxyComponent;

    private JPopupMenu jpopupMenu;
    private MouseAdapter mouseAdapter;

    /**
     * Makes dispose run its listener removal and fjernRef only once.
     */
    private boolean disposed = false;

    /**
     * Indexes 0 to 3 are placed WEST, EAST, NORTH and SOUTH; only index 3, the south border, gets
     * extra height to make room for the text lines.
     */
    private BorderComponent[] borderComponenter;

    /**
     * While false, each element event runs the state switch and may replace the center component.
     * Once true, later events leave the center alone until a TEMPORAERT_FRIGIVET, DONT_LOAD_YET or
     * RELOAD_DUE_TO_INSUFFICIENT_MEMORY state, or a "Fil ændret" command, clears it again.
     */
    private boolean containerKlar = false;

    /**
     * Created on the first addActionListener and reset to null when the last listener is removed;
     * null means fireActionListeners does nothing.
     */
    private transient ActionList actionList;

    /**
     * Set by opdater and cleared by the next paint, which then does invalidate, validate and
     * repaint.
     */
    private boolean skalOpdateres = false;

    /**
     * The child currently at CENTER; it must be removed before a new one is added, or the old one
     * would stay in the panel as an extra child.
     */
    private JComponent currentCenterComponent;

    private static final long serialVersionUID = 3142371831387264846L;

    public CachedVisFilJComponent(String filnavn) {
        // Defaults: file name and path shown, no info lines, not selected, no focus marking, and
        // no data line, because visDataUnder is false.
        this(filnavn, true, true, null, false, false, false, false, false);
    } // CachedVisFilJComponent

    public CachedVisFilJComponent(String filnavn,
            boolean visFilnavn, boolean visPath,
            String[] info,
            boolean selected, boolean visSelected,
            boolean hasFocus, boolean visHasFocus,
            boolean visDataUnder) {
        setLayout(new BorderLayout());

        this.visFilnavn = visFilnavn;
        this.visPath = visPath;

        this.info = info;

        this.selected = selected;
        this.visSelected = visSelected;

        this.hasFocus = hasFocus;
        this.visHasFocus = visHasFocus;

        this.visDataUnder = visDataUnder;

        borderComponenter = new BorderComponent[4];

        borderComponenter[0] = new BorderComponent(0,
                selected, visSelected, hasFocus, visHasFocus);
        add(borderComponenter[0], BorderLayout.WEST);

        borderComponenter[1] = new BorderComponent(1,
                selected, visSelected, hasFocus, visHasFocus);
        add(borderComponenter[1], BorderLayout.EAST);

        borderComponenter[2] = new BorderComponent(2,
                selected, visSelected, hasFocus, visHasFocus);
        add(borderComponenter[2], BorderLayout.NORTH);

        borderComponenter[3] = new BorderComponent(3,
                selected, visSelected, hasFocus, visHasFocus);
        add(borderComponenter[3], BorderLayout.SOUTH);
        // Reserves the cached text height in the south border before the first layout, so the text
        // area does not start at zero height and then jump.
        if (visDataLinje()) {
            borderComponenter[3].setEkstraPlads(ekstraPladsCache);
        }

        // Can be null; the panel then keeps the loading label, registers no listener, and the
        // getters return their fallback values.
        cacheElement = CacheElement.soegCacheElementICache(filnavn);

        cacheElementActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventCacheElementActionPerformed(e);
            }
        };

        if (cacheElement == null ||
            !cacheElement.isLoaded()) {
            // Passing false leaves containerKlar false, so the first state event can still replace
            // this placeholder label.
            setCenterLabel("Loading...", false);
        }

        if (cacheElement != null) {
            cacheElement.addActionListener(cacheElementActionListener);

            // Applies the element's current state at once, since the element may already be loaded
            // and send no further event. With a null event, no command is checked and "null" is
            // fired to this panel's listeners.
            eventCacheElementActionPerformed(null);
        }

        mouseAdapter = new MouseAdapter() {
            // The popup is checked on both press and release because platforms differ in which of
            // the two events reports isPopupTrigger.
            public void mousePressed(MouseEvent event) {
                if (event.isPopupTrigger() &&
                    getJPopupMenu() != null) {
                    getJPopupMenu().show(CachedVisFilJComponent.this,
                            event.getX(), event.getY());
                }
            } // mousePressed

            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger() &&
                    getJPopupMenu() != null) {
                    getJPopupMenu().show(CachedVisFilJComponent.this,
                            event.getX(), event.getY());
                }

                // A middle-button release with no Shift, Ctrl or AltGraph runs the doButton2Action
                // hook; the plain Alt key is not checked.
                if (event.getButton() == MouseEvent.BUTTON2 &&
                     event.isShiftDown() == false &&
                     event.isControlDown() == false &&
                     event.isAltGraphDown() == false) {
                    doButton2Action();
                }
            } // mouseReleased
        };

        addMouseListener(mouseAdapter);

        jpopupMenu = null;

        disposed = false;
    } // CachedVisFilJComponent


    /**
     * Empty hook that subclasses can override; the mouse adapter calls it on a middle-button
     * release.
     */
    protected void doButton2Action() {
    }

    /**
     * Turns an element event into a center component, then forwards the event to this panel's
     * listeners. It assumes cacheElement is non-null, which holds because the listener is
     * registered only for a non-null element. Any state not listed throws.
     */
    private void eventCacheElementActionPerformed(ActionEvent event) {
        if (containerKlar == false) {
                switch (cacheElement.getState()) {
                    // These transitional states leave the current center component and
                    // containerKlar unchanged.
                    case OPRETTET: break;
                    case INITERET: break;
                    case IMAGE_LOADING: break;
                    case IMAGE_LOAD_FAILED: break;
                    case PLAYER_LOADING: break;
                    case PLAYER_LOAD_FAILED: break;
                    case TEXT_FIL_LOADING: break;
                    case TEMPORAERT_FRIGIVET: break;
                    case WAITING_FOR_INIT:
                        setCenterLabel("In load queue");
                    break;
                    case FINDES_IKKE:
                        setCenterLabel("Findes ikke");
                    break;
                    case MAPPE_LOADED:
                        setCenterLabel("Mappe");
                    break;
                    case IMAGE_LOADED:
                        // Goes through the one-argument setCenterComponent, which sets
                        // containerKlar, so later events do not rebuild the image view.
                        cacheImageProxyComponent = new CacheImageProxyComponent(cacheElement.getImageComponent());
                        setCenterComponent(cacheImageProxyComponent);
                    break;
                    case PLAYER_LOADED:
                        updatePlayerComponent();
                    break;
                    case TEXT_FIL_LOADED:
                        // If the text content is still null, nothing is shown and containerKlar
                        // stays false, so a later TEXT_FIL_LOADED event can add the text area.
                        if (cacheElement.getTextIndhold() != null) {
                            addTextArea();
                        }
                    break;
                    case TEXT_FIL_LOAD_FAILED:
                        // The label overload does not set containerKlar, so the failure states set
                        // it here to keep their message in place.
                        setCenterLabel("Fejl opstod under load");

                        containerKlar = true;
                    break;
                    case INSUFFICIENT_MEMORY_TO_LOAD:
                        setCenterLabel("Insufficient memory to load");

                        containerKlar = true;
                    break;
                    case RENAME_IN_PROGRESS:
                        setCenterLabel("Rename in progress");

                        containerKlar = true;
                    break;
                    case RENAME_IN_PROGRESS_NOT_LOADED:
                        setCenterLabel("Rename in progress not loaded");

                        containerKlar = true;
                    break;
                    // Left as not ready, so the next state event replaces this message.
                    case DONT_LOAD_YET:
                        setCenterLabel("Will not be loaded yet");
                    break;
                    case RELOAD_DUE_TO_INSUFFICIENT_MEMORY:
                        if (!cacheElement.isLoaded()) {
                            setCenterLabel("Loading...", false);
                        }
                    break;

                    default:
                        throw new RuntimeException("Internal error: " + cacheElement.getState());
                } // switch
        }
        else {
            // When the center is already in place, only these states reopen it; the display stays
            // as it is until the next event rebuilds it.
            if (cacheElement.getState() == CacheElement.CacheElementState.TEMPORAERT_FRIGIVET ||
                cacheElement.getState() == CacheElement.CacheElementState.DONT_LOAD_YET) {
                containerKlar = false;
            }
            if (cacheElement.getState() == CacheElement.CacheElementState.RELOAD_DUE_TO_INSUFFICIENT_MEMORY) {
                containerKlar = false;
                if (cacheElement == null ||
                    !cacheElement.isLoaded()) {
                    setCenterLabel("Loading...", false);
                }
            }
        } // if

        if (event != null) {
            String actionCommand = event.getActionCommand();
            // These commands are checked after the switch, so clearing containerKlar for "Fil
            // ændret" affects the next event, not this one.
            if (actionCommand.equals("Animations repaint")) {
                repaint();
            }
            if (actionCommand.equals("Fil ændret")) {
                containerKlar = false;
                System.out.println("CacheElement.EVENT_FIL_AENDRET");
            }
        } // if

        // Every element event is forwarded as the event's toString, so the command text it carries
        // is not kept as a plain string.
        fireActionListeners("" + event);
    } // eventCacheElementActionPerformed

    private void updatePlayerComponent() {
        // Fetches the player later on the event queue, passing this panel to getPlayer. If no
        // player is returned, the center and containerKlar are left as they are, so a later
        // PLAYER_LOADED event tries again.
        SwingUtilities.invokeLater (new Runnable() {
            public void run() {
                CacheableJComponentInterface player = cacheElement.getPlayer(CachedVisFilJComponent.this);

                if (player == null) {
                    Util.printMessageWithSourceLine("player == null");
                    return;
                }

                JComponent jComponent = player.getJComponent();

                setCenterComponent(jComponent);
            } // run
        });
    } // updatePlayerComponent

    private void addTextArea() {
        // Shows the element's text in a read-only text area inside a scroll pane.
        GUIUtil.runInEventThread(new Runnable() {
            public void run() {
                JScrollPane scrollPane = new JScrollPane();
                JTextArea textArea = new JTextArea();

                scrollPane.setViewportView(textArea);

                textArea.setText(cacheElement.getTextIndhold());
                // Keeps the caret, and so the scrolled view, at the start of the text after
                // setText.
                textArea.setCaretPosition(0);
                textArea.setEditable(false);

                setCenterComponent(scrollPane);
            } // run
        });
    } // addTextArea

    /**
     * Never sets containerKlar, so a later state event can replace the label.
     */
    private void setCenterLabel(String message) {
        setCenterLabel(message, false);
    }

    private void setCenterLabel(String message, boolean setContainerKlar) {
        JLabel label = new JLabel(message);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        setCenterComponent(label, setContainerKlar);
    } // setCenterLabel

    /**
     * Always sets containerKlar, marking the content as final until something reopens it.
     */
    private void setCenterComponent(final JComponent component) {
        setCenterComponent(component, true);
    }

    /**
     * Does all the container changes inside GUIUtil.runInEventThread; containerKlar is set inside
     * the same runnable, not at call time.
     */
    private void setCenterComponent(final JComponent component, final boolean setContainerKlar) {
        GUIUtil.runInEventThread(new Runnable() {
            public void run() {
                // Slet den før
                if (currentCenterComponent != null) {
                    CachedVisFilJComponent.this.remove(currentCenterComponent);
                }

                // Tilføj denne til slut
                CachedVisFilJComponent.this.add(component, BorderLayout.CENTER);
                // Remembered so the next call can remove exactly this child.
                currentCenterComponent = component;

                if (setContainerKlar) {
                    CachedVisFilJComponent.this.containerKlar = true;
                }

                // Flags a relayout for the next paint and asks for a repaint.
                opdater();

                CachedVisFilJComponent.this.revalidate();

                // Et enkelt forsinket repaint, hvorefter listeneren fjerner sig selv
                MyTimer.addActionListener(10, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        SwingUtilities.invokeLater (new Runnable() {
                            public void run() {
                                CachedVisFilJComponent.this.repaint();
                            } // run
                        });
                        // Here this is the anonymous timer listener, not the panel, so the timer
                        // fires it once and then drops it.
                        MyTimer.removeActionListener(this);
                    } // actionPerformed(ActionEvent)
                });
            } // run
        });
    } // setCenterComponent


    /**
    * Kaldes når der er foretaget en ændring,
    * som får containeren til at skulle opdateres
    */
    private void opdater() {
        // A change to the display flags changes the needed south-border height, which only paint
        // recomputes, so paint must also redo the layout.
        skalOpdateres = true;

        GUIUtil.runInEventThread(new Runnable() {
            public void run() {
                repaint();
            } // run
        });
    } // opdater

    /**
    * Remove references and listeners
    */
    public void dispose() {
        // Repeated calls return at once. Removing the listener stops element events from reaching
        // this panel, and fjernRef releases the element's reference to it; the owner must call
        // this when the panel is discarded.
        if (disposed) {
            return;
        }

        disposed = true;

        if (cacheElement != null) {
            cacheElement.removeActionListener(cacheElementActionListener);
            cacheElement.fjernRef(this);
        }
    } // dispose

    private boolean visDataLinje() {
        // True only when the data line is enabled and there is something to show. For example,
        // with visDataUnder true, visFilnavn and visPath false and info = {}, the result is false.
        return visDataUnder &&
               (visFilnavn || visPath || (info != null && info.length > 0));
    } // visDataLinje

    public void paint(Graphics g) {
        // Consumes the flag set by opdater once; the repaint is asked for because the relayout can
        // change child sizes after this paint started.
        if (skalOpdateres) {
            skalOpdateres = false;
            invalidate();
            validate();
            repaint();
        }

        super.paint(g);

        int ekstraBreddeTilMarkering = 0;
        // Text is moved right and down past the border marking: 6 px when selection is shown, plus
        // 2 when focus is shown, so 8 px with both.
        if (visSelected) {
            ekstraBreddeTilMarkering += 6;
        }
        if (visHasFocus) {
            ekstraBreddeTilMarkering += 2;
        }

        int hoejde = getHeight() - 1;

        int fontStoerrelse = g.getFont().getSize();
        int x = 5 + ekstraBreddeTilMarkering;
        int y = fontStoerrelse + ekstraBreddeTilMarkering;

        // Height of the text block plus one font-size line of margin. For example, font size 12
        // with only selection shown (6), file name and path on, and one info line gives
        // 12+6+12+12+12 = 54.
        int font_y = fontStoerrelse + ekstraBreddeTilMarkering;
        if (visFilnavn) {
            font_y += fontStoerrelse;
        }
        if (visPath) {
            font_y += fontStoerrelse;
        }
        if (info != null) {
            font_y += fontStoerrelse * info.length;
        }
        int ekstraPlads;
        // With the data line on, the text is drawn at the bottom: with height 201, hoejde is 200
        // and the first baseline is 200-54+12 = 158, then 170 and 182, and 54 px are reserved in
        // the south border. With the data line off, the text starts at the top, over the center
        // component, and nothing is reserved.
        if (visDataLinje()) {
            y = hoejde - font_y + fontStoerrelse;
            ekstraPlads = font_y;
        }
        else {
            ekstraPlads = 0;
        }
        // When the needed height differs from the one set, the shared cache and the south border
        // are updated and the layout is redone; the repaint then draws with the new layout.
        if (borderComponenter[3].getEkstraPlads() != ekstraPlads) {
            ekstraPladsCache = ekstraPlads;
            borderComponenter[3].setEkstraPlads(ekstraPlads);
            invalidate();
            validate();
            repaint();
        }

        if (visFilnavn) {
            // When there is no cache element, the name is worked out from an empty file name.
            g.drawString(FileUtil.calculateFileName(getFilnavn()), x, y);
            y += fontStoerrelse;
        }

        if (visPath) {
            String path = FileUtil.calculatePath(getFilnavn());
            String p = path;
            boolean ok = false;
            int skaeringsCount = 0;

            // Forkort stien i midten med "..." indtil den kan være i bredden
            do {
                // Stops when the text fits in the width to the right of x, or when it is down to 5
                // characters. For a 40-character path, the first step inserts "..." without
                // removing anything (43 characters); from the second step on, every second step
                // removes 2 more middle characters, because starti and sluti move by
                // skaeringsCount/2.
                if ((g.getFont().getStringBounds(p, ((Graphics2D)g).getFontRenderContext()).getWidth() < getWidth() - x) ||
                    p.length() <= 5) {
                    ok = true;
                }
                else {
                    skaeringsCount++;
                    int starti = path.length()/2 - skaeringsCount/2;
                    int sluti = path.length()/2 + skaeringsCount/2;
                    if (starti < 0) {
                        starti = 0;
                    }
                    p = path.substring(0, starti) + "..." + path.substring(sluti);
                } // if
            } while (ok == false);

            g.drawString(p, x, y);
            y += fontStoerrelse;
        }

        if (info != null) {
            // Each info entry gets its own row below the path.
            for (int i=0; i < info.length; i++) {
                g.drawString(info[i], x, y);
                y += fontStoerrelse;
            }
        }
    }

    public void setLoadedByOpdaterTraad() {
        cacheElement.setLoadedByOpdaterTraad();
    } // setLoadedByOpdaterTraad

    /**
     * A null menu turns off the popup in the mouse adapter.
     */
    public void setPopupMenu(JPopupMenu jpopupMenu) {
        this.jpopupMenu = jpopupMenu;
    } // setPopupMenu

    public JPopupMenu getJPopupMenu() {
        return jpopupMenu;
    } // getJPopupMenu

    public boolean getVisFilnavn() {
        return visFilnavn;
    } // getVisFilnavn

    /**
     * An unchanged value returns early, so no relayout is done and no event is fired.
     */
    public void setVisFilnavn(boolean visFilnavn) {
        if (this.visFilnavn == visFilnavn) {
            return;
        }
        this.visFilnavn = visFilnavn;
        opdater();
        fireActionListeners(EVENT_VIS_FILNAVN_AENDRET);
    } // setVisFilnavn

    public boolean getVisPath() {
        return visPath;
    } // getVisPath

    public void setVisPath(boolean visPath) {
        if (this.visPath == visPath) {
            return;
        }
        this.visPath = visPath;
        opdater();
        fireActionListeners(EVENT_VIS_PATH_AENDRET);
    } // setVisPath

    public String[] getInfo() {
        return info;
    } // getInfo

    /**
     * No equality check and no event: each call schedules a relayout, because the number of lines
     * sets the south-border height.
     */
    public void setInfo(String[] info) {
        this.info = info;
        opdater();
    } // setInfo

    public boolean getVisDataUnder() {
        return visDataUnder;
    } // getVisDataUnder

    public void setVisDataUnder(boolean visDataUnder) {
        if (this.visDataUnder == visDataUnder) {
            return;
        }

        this.visDataUnder = visDataUnder;
        opdater();
        fireActionListeners(EVENT_VIS_DATA_UNDER_AENDRET);
    } // setVisDataUnder

    /**
     * Pushes the new state to all four border components so the marking is drawn on every side.
     */
    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;
        for (int i=0; i < borderComponenter.length; i++) {
            borderComponenter[i].setSelected(this.selected);
        }
        opdater();
        fireActionListeners(EVENT_SELECT_AENDRET);
    } // setSelected

    public boolean getSelected() {
        return selected;
    } // getSelected

    /**
     * Unlike setSelected, there is no unchanged-value check: each call updates the borders and
     * fires the event.
     */
    public void setVisSelected(boolean visSelected) {
        this.visSelected = visSelected;
        for (int i=0; i < borderComponenter.length; i++) {
            borderComponenter[i].setVisSelected(this.visSelected);
        }
        opdater();
        fireActionListeners(EVENT_VIS_SELECTED_AENDRET);
    } // setVisSelected

    public boolean getVisSelected() {
        return visSelected;
    } // getVisSelected

    public void setHasFocus(boolean hasFocus) {
        if (this.hasFocus == hasFocus) {
            return;
        }

        this.hasFocus = hasFocus;
        for (int i=0; i < borderComponenter.length; i++) {
            borderComponenter[i].setHasFocus(this.hasFocus);
        }
        opdater();
        fireActionListeners(EVENT_HAS_FOCUS_AENDRET);
    } // setHasFocus

    public boolean getHasFocus() {
        return hasFocus;
    } // getHasFocus

    /**
     * Like setVisSelected, each call updates the borders and fires the event, even if the value is
     * the same.
     */
    public void setVisHasFocus(boolean visHasFocus) {
        this.visHasFocus = visHasFocus;
        for (int i=0; i < borderComponenter.length; i++) {
            borderComponenter[i].setVisHasFocus(this.visHasFocus);
        }
        opdater();
        fireActionListeners(EVENT_VIS_HAS_FOCUS_AENDRET);
    } // setVisHasFocus

    public boolean getVisHasFocus() {
        return visHasFocus;
    } // getVisHasFocus

    public int getPlayerWidth() {
        // Returns -2 when no cache element was found for the file name; otherwise it returns the
        // element's value.
        if (cacheElement == null) {
            return -2;
        }
        return cacheElement.getPlayerWidth();
    } // getPlayerWidth

    public int getPlayerHeight() {
        if (cacheElement == null) {
            return -2;
        }
        return cacheElement.getPlayerHeight();
    } // getPlayerHeight

    public long getPLayerLength() {
        if (cacheElement == null) {
            return -2L;
        }
        return cacheElement.getPlayerLength();
    } // getPlayerLength

    public boolean isImageLoaded() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isImageLoaded();
    } // isImageLoaded

    public boolean isAnimationReady() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isAnimationReady();
    } // isAnimationReady

    public boolean isPlayerLoaded() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isPlayerLoaded();
    } // isPlayerLoaded

    public boolean isTextIndholdLoaded() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isTextIndholdLoaded();
    } // isTextIndholdLoaded

    public boolean isMappeLoaded() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isMappeLoaded();
    } // isMappeLoaded

    public boolean isLoaded() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isLoaded();
    } // isLoaded

    public boolean isLoadFailed() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isLoadFailed();
    } // isLoadFailed

    public boolean isLoadFailedDueToInsufficientMemory() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.isLoadFailedDueToInsufficientMemory();
    } // isLoadFailedDueToInsufficientMemory

    public boolean getIndholdsFejl() {
        if (cacheElement == null) {
            return false;
        }
        return cacheElement.getIndholdsFejl();
    } // getIndholdsFejl

    public int getImageBredde() {
        return cacheElement.getImageBredde();
    } // getImageBredde

    public int getImageHoejde() {
        return cacheElement.getImageHoejde();
    } // getImageHoejde

    public ImageComponent.Animation getAnimation() {
        return cacheElement.getAnimation();
    } // getAnimation

    public int getAnimationLength() {
        return cacheElement.getAnimationLength();
    } // getAnimationLength

    /**
     * Any call throws, so children can only be removed one at a time, as setCenterComponent does
     * with remove.
     */
    public void removeAll() {
        throw new RuntimeException("Internal error");
    } // removeAll

    private String getFilnavn() {
        // An empty name is returned when there is no element, which paint passes on to FileUtil.
        if (cacheElement == null) {
            return "";
        }
        return cacheElement.getFilnavn();
    } // getFilnavn

    public long getAnimationLoopStartTime() {
        // Returns -1 when there is no element or no image component.
        if (cacheElement != null && cacheElement.getImageComponent() != null) {
            return cacheElement.getImageComponent().getAnimationLoopStartTime();
        }
        return -1;
    } // getAnimationLoopStartTime

    public void addAnimationLoop() {
        if (cacheElement != null && cacheElement.getImageComponent() != null) {
            cacheElement.getImageComponent().addAnimationLoop();
        }
    } // addAnimationLoop

    public String toString() {
        if (cacheElement == null) {
            return "cacheElement == null";
        } else {
            return cacheElement.toString();
        }
    } // toString


    /****************************************************************************************
     * ActionListeners
     ****************************************************************************************/

    /*****************************************************************************************
     * removeAllActionListeners
     *****************************************************************************************/

    public void removeAllActionListeners() {
        // Drops every listener at once by discarding the whole list.
        if (actionList == null) {
            return;
        }
        actionList = null;
    } // removeAllActionListeners


    /*****************************************************************************************
     * addActionListener
     *****************************************************************************************/

    public void addActionListener(ActionListener actionListener) {
        if (actionList == null) {
            actionList = new ActionList();
        }

        actionList.addActionListener(actionListener);
    } // addActionListener


    /*****************************************************************************************
     * removeActionListener
     *****************************************************************************************/

    public void removeActionListener(ActionListener actionListener) {
        if (actionList == null) {
            return;
        }

        // Locks the list while removing; an empty list is reset to null so that firing is skipped.
        synchronized(actionList) {
            actionList.removeActionListener(actionListener);

            if (actionList.isActionListenersEmpty()) {
                actionList = null;
            }
        }
    } // removeActionListener


    /*****************************************************************************************
     * fireActionListeners
     *****************************************************************************************/

    /**
     * Sends event til alle actionListeners
     * @param command
     */
    public void fireActionListeners(String command) {
        if (actionList == null) {
            return;
        }

        // Listeners receive this panel as the source, id 0 and the given command.
        actionList.fireActionListeners(this, 0, command);
    } // fireActionListeners


    /**
     * Returns an empty string when there are no listeners; level is passed through to ActionList.
     */
    public String actionListenersToString(int level) {
        if (actionList == null) {
            return "";
        }

        return actionList.actionListenersToString(level);
    } // actionListenersToString


    /****************************************************************************************
     * Slut på ActionListeners
     ****************************************************************************************/

}
