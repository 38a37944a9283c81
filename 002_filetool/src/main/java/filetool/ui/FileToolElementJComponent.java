/*
 * A Swing component that shows one FileToolElement through the cached image or player base class
 * and keeps the element and the component in sync both ways. When the base component fires an
 * action, eventFileToolElementComponentActionPerformed copies the loaded width, height, animation
 * flag and length into the element. When the element fires an action, the component mirrors its
 * selection and rebuilds its info lines with opdaterInfo. The vis flags choose which info lines
 * opdaterInfo builds. The constructor sets the element and registers both listeners before the
 * first sync, and dispose removes the listener from the element again.
 */
package filetool.ui;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;

import filetool.en.Fil;
import filetool.en.KategoriList;
import filetool.en.Opsaetning;
import filetool.en.WebPage;
import filetool.fl.FileToolActionListener;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolPrintbarEjer;
import filetool.util.image.CachedVisFilJComponent;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

@SuppressWarnings({"ProhibitedExceptionThrown"})
public class FileToolElementJComponent extends CachedVisFilJComponent implements FileToolPrintbarEjer {
    // Created once and reused for every element, so the same instance can be removed from the old
    // element and from the element on dispose.
    private FileToolActionListener fileToolElementActionListener;
    private FileToolElement fileToolElement;
    // Built lazily on the first getJPopupMenu call with the element and flags current at that
    // moment; later flag changes do not reach an existing menu.
    private FileToolPopupMenu fileToolPopupMenu;
    private boolean visVisAlene;
    private boolean visIkkeTilladt;
    private boolean visFindes;
    private boolean visLastModified;
    private boolean visSted;
    private boolean visSize;
    private boolean visCompare;
    private boolean visDimension;
    private boolean visAnimation;
    private boolean visKategorier;
    // When true, the animation length is always read from the base component, even if the element
    // already holds a known length.
    private boolean animationLengthForceUpdate = false;
    private static final long serialVersionUID = -2863349335941827669L;

    // Same as the two-argument form with forced length updates off.
    public FileToolElementJComponent(FileToolElement fileToolElement) {
        this(fileToolElement, false);
    }
    // Turns on only the vis-alene option; every info flag is off, so opdaterInfo produces an empty
    // info array.
    public FileToolElementJComponent(FileToolElement fileToolElement, boolean animationLengthForceUpdate) {
        this(fileToolElement,
                true, // visVisAlene
                false, // visIkkeTilladt
                false, // visFindes
                false, // visLastModified
                false, // visSted
                false, // visSize
                false, // visCompare
                false, // visDimension
                false, // visAnimation
                false, // visKategorier
                false, // visPrintbar
                false, // visTabKeyIncreaseWidth
                false, // visColorSpace
                false, // visForceSquare
                false, // visAutoReset
                false, // visAnimationFrames
                false, // defaultUkendtStoerrelse
                animationLengthForceUpdate);
    }
    // The single visOpdaterEgenskaber flag switches all seven property parts (findes, last
    // modified, sted, size, compare, dimension, animation) on or off together; forced length
    // updates are off.
    public FileToolElementJComponent(FileToolElement fileToolElement, boolean visVisAlene, boolean visIkkeTilladt, boolean visOpdaterEgenskaber, boolean visKategorier, boolean visPrintbar, boolean visTabKeyIncreaseWidth, boolean visColorSpace, boolean visForceSquare, boolean visAutoReset, boolean visAnimationFrames, boolean defaultUkendtStoerrelse) {
        this(fileToolElement,
                visVisAlene,
                visIkkeTilladt,
                visOpdaterEgenskaber,
                visOpdaterEgenskaber,
                visOpdaterEgenskaber,
                visOpdaterEgenskaber,
                visOpdaterEgenskaber,
                visOpdaterEgenskaber,
                visOpdaterEgenskaber,
                visKategorier,
                visPrintbar,
                visTabKeyIncreaseWidth,
                visColorSpace,
                visForceSquare,
                visAutoReset,
                visAnimationFrames,
                defaultUkendtStoerrelse,
                false);
    }
    public FileToolElementJComponent(FileToolElement fileToolElement, boolean visVisAlene, boolean visIkkeTilladt, boolean visFindes, boolean visLastModified, boolean visSted, boolean visSize, boolean visCompare, boolean visDimension, boolean visAnimation, boolean visKategorier, boolean visPrintbar, boolean visTabKeyIncreaseWidth, boolean visColorSpace, boolean visForceSquare, boolean visAutoReset, boolean visAnimationFrames, boolean defaultUkendtStoerrelse, boolean animationLengthForceUpdate) {
        // The base receives the element's file name and a two-slot info array, which opdaterInfo
        // replaces at the end of this constructor.
        super(fileToolElement.getFilnavn(), visPrintbar, visTabKeyIncreaseWidth, new String[2], visForceSquare, visAutoReset, visAnimationFrames, defaultUkendtStoerrelse, visColorSpace);
        this.visVisAlene = visVisAlene;
        this.visIkkeTilladt = visIkkeTilladt;
        this.visFindes = visFindes;
        this.visLastModified = visLastModified;
        this.visSted = visSted;
        this.visSize = visSize;
        this.visCompare = visCompare;
        this.visDimension = visDimension;
        this.visAnimation = visAnimation;
        this.visKategorier = visKategorier;
        this.animationLengthForceUpdate = animationLengthForceUpdate;
        // Each action from the base component triggers a sync from the loaded media into the
        // element.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventFileToolElementComponentActionPerformed(e);
            }
        });
        // Must come before the sync below, which returns at once while no element is set.
        setFileToolElement(fileToolElement);
        // Syncs whatever the base already has loaded; the event argument is never read, so null is
        // accepted.
        eventFileToolElementComponentActionPerformed(null);
        // Builds the first info lines from the flags just stored.
        opdaterInfo();
    }

    /**
     * Javadoc arves fra forældren.
     */
    public JPopupMenu getJPopupMenu() {
        // The anonymous subclass forwards the menu's visIkke call to this component's overridable
        // visIkke hook.
        if (fileToolPopupMenu == null) {
            fileToolPopupMenu = new FileToolPopupMenu(fileToolElement,
                    visVisAlene,
                    visIkkeTilladt) {
                private static final long serialVersionUID = 3379068174506491494L;

                protected void visIkke(FileToolElement fileToolElement) {
                    FileToolElementJComponent.this.visIkke(fileToolElement);
                }
            };

            // Registers the menu with the base, whose getJPopupMenu is returned below.
            setPopupMenu(fileToolPopupMenu);
        }
        // Runs the hook on every request, not only when the menu is first created.
        popupMenuShown(fileToolElement);
        return super.getJPopupMenu();
    }

    // Empty hook that subclasses override to react when the menu asks to hide an element.
    protected void visIkke(FileToolElement fileToolElement) {
    }

    // Empty hook called each time the popup menu is requested.
    protected void popupMenuShown(FileToolElement fileToolElement) {
    }

    /**
     * Åbner et GUIVisImageJFrame, eller lukker det omgivende vindue.
     */
    protected void doButton2Action() {
        // With visVisAlene false and the component either outside any JFrame or inside a
        // GUIVisImageJFrame, the frame is disposed (or nothing happens without a frame); in every
        // other case a new GUIVisImageJFrame opens for the element. Example: a component inside a
        // viewer frame with visVisAlene false closes that frame.
        Container parent = SwingUtilities.getAncestorOfClass(JFrame.class, FileToolElementJComponent.this);
        if (!visVisAlene && (parent == null || parent instanceof GUIVisImageJFrame)) {
            if (parent != null) {
                ((JFrame) parent).dispose();
            }
        } else {
            new GUIVisImageJFrame(fileToolElement);
        }
    }

    // Returns -2 when loading ran out of memory, otherwise the element's stored length when it is
    // known (not -1) and updates are not forced, otherwise the base value. Example: stored length
    // 1500 with forcing off returns 1500 without asking the base.
    public int getAnimationLength() {
        if (isLoadFailedDueToInsufficientMemory()) {
            return -2;
        }
        if (fileToolElement.getLength() != -1L && !animationLengthForceUpdate) {
            return (int) fileToolElement.getLength();
        }
        return super.getAnimationLength();
    }

    // Copies media properties into the element; -2 is passed through as a stored value, while -1
    // or any other negative dimension raises a RuntimeException. Image and player loaded at the
    // same time is treated as an internal error.
    private void eventFileToolElementComponentActionPerformed(ActionEvent e) {
        if (fileToolElement == null) {
            return;
        }
        if (isImageLoaded() && isPlayerLoaded()) {
            throw new RuntimeException("Internal error" + isImageLoaded() + " " + isPlayerLoaded());
        }
        if (isImageLoaded()) {
            if (getImageBredde() < 0) {
                switch (getImageBredde()) {
                    case -2: fileToolElement.setBredde(-2); break;
                    case -1: throw new RuntimeException("Internal error util.image.ImageComponent.DIMENSION_UKENDT");
                    default: throw new RuntimeException("Ukendt bredde");
                }
            } else {
                fileToolElement.setBredde(getImageBredde());
            }
            if (getImageHoejde() < 0) {
                switch (getImageHoejde()) {
                    case -2: fileToolElement.setHoejde(-2); break;
                    case -1: throw new RuntimeException("Internal error util.image.ImageComponent.DIMENSION_UKENDT");
                    default: throw new RuntimeException("Ukendt højde");
                }
            } else {
                fileToolElement.setHoejde(getImageHoejde());
            }
            // Element animation codes written here: 0 animated, 1 not animated, -2 not applicable;
            // the last two also store length -2.
            if (isAnimationReady()) {
                switch (getAnimation()) {
                    case ANIMATION_TRUE: {
                        fileToolElement.setAnimation(0);
                        // The length is only fetched when the element does not know it yet or
                        // forcing is on, so a stored length is not overwritten.
                        if (fileToolElement.getLength() == -1L || animationLengthForceUpdate) {
                            int animationLength = getAnimationLength();
                            switch (animationLength) {
                                case -2: fileToolElement.setLength(-2L); break;
                                // A -1 length only raises when the file still exists; for a
                                // missing file the element's length is left unchanged.
                                case -1: {
                                    if (FileUtil.exists(fileToolElement.getFilnavn())) {
                                        throw new RuntimeException("ImageComponent.LENGTH_UKENDT for " + fileToolElement);
                                    }
                                    break;
                                }
                                default:fileToolElement.setLength(animationLength); break;
                            }
                        }
                        // The elapsed time since the loop started is compared with the stored
                        // length as milliseconds. Example: loop started 10,000 ms ago with length
                        // 4,000 adds a loop.
                        if (getAnimationLoopStartTime() > 0 && System.currentTimeMillis() - getAnimationLoopStartTime() > fileToolElement.getLength()) {
                            addAnimationLoop();
                        }
                        break;
                    }
                    case ANIMATION_FALSE: fileToolElement.setAnimation(1); fileToolElement.setLength(-2L); break;
                    case ANIMATION_UKENDT: throw new RuntimeException("Bør ikke forekomme");
                    case ANIMATION_NAN: fileToolElement.setAnimation(-2); fileToolElement.setLength(-2L); break;
                    default: throw new RuntimeException("Ukendt animation");
                }
            } else {
                // Animation state is not yet known, so the element's animation and length stay as
                // they were.
                Util.printMessageWithSourceLine("!isAnimationReady");
            }
            // On a content error the configured categories are added to the element; a null
            // setting adds nothing.
            if (getIndholdsFejl()) {
                KategoriList defaultKategorierVedImageFejl = Opsaetning.hent().getTilfoejVedImageFejlKategorier();
                if(defaultKategorierVedImageFejl != null) {
                    fileToolElement.addKategorier(defaultKategorierVedImageFejl);
                }
            }
        }
        // Player media uses the same dimension rules as images; for length, -1 and -2 are copied
        // through and any other negative value raises.
        if (isPlayerLoaded()) {
            if (getPlayerWidth() < 0) {
                switch (getPlayerWidth()) {
                    case -2: fileToolElement.setBredde(-2); break;
                    case -1: throw new RuntimeException("Internal error util.image.ImageComponent.DIMENSION_UKENDT");
                    default: throw new RuntimeException("Ukendt bredde");
                }
            } else {
                fileToolElement.setBredde(getPlayerWidth());
            }
            if (getPlayerHeight() < 0) {
                switch (getPlayerHeight()) {
                    case -2: fileToolElement.setHoejde(-2); break;
                    case -1: throw new RuntimeException("Internal error util.image.ImageComponent.DIMENSION_UKENDT");
                    default: throw new RuntimeException("Ukendt højde");
                }
            } else {
                fileToolElement.setHoejde(getPlayerHeight());
            }
            if (getPLayerLength() < 0) {
                if (getPLayerLength() == -1L) {
                    fileToolElement.setLength(-1L);
                } else if (getPLayerLength() == -2L) {
                    fileToolElement.setLength(-2L);
                } else {
                    throw new RuntimeException("Ukendt length");
                }
            } else {
                fileToolElement.setLength(getPLayerLength());
            }
            fileToolElement.setAnimation(-2);
            // After the player has supplied dimensions the entity must no longer ask for a
            // dimension update; if it does, a RuntimeException is raised.
            if (fileToolElement.getEntitet().skalDimensionOpdateres()) {
                throw new RuntimeException("fileToolElement.getEntitet().skalDimensionOpdateres()");
            }
        }
        // Runs after the branches above, so text, folder or failed loads end with all four values
        // at -2.
        if (isTextIndholdLoaded() || isMappeLoaded() || isLoadFailed()) {
            fileToolElement.setHoejde(-2);
            fileToolElement.setBredde(-2);
            fileToolElement.setLength(-2L);
            fileToolElement.setAnimation(-2);
        }
    }

    /**
     * Returnerer feltet <code>fileToolElement</code>.
     */
    public FileToolElement getFileToolElement() {
        return fileToolElement;
    }

    /**
     * Sætter feltet <code>fileToolElement</code>.
     */
    private void setFileToolElement(final FileToolElement fileToolElement) {
        // Detaching from the previous element stops it from driving this component after the
        // switch.
        if (this.fileToolElement != null) {
            this.fileToolElement.removeActionListener(fileToolElementActionListener);
        }
        this.fileToolElement = fileToolElement;
        // Tilføj lyt til FileToolElement
        if (fileToolElementActionListener == null) {
            fileToolElementActionListener = new FileToolActionListener("", this) {
                public void actionPerformed(ActionEvent e) {
                    eventFileToolElementActionPerformed(e);
                }
            };
        }
        // A null element fails here, so the argument must not be null.
        this.fileToolElement.addActionListener(fileToolElementActionListener);
    }

    // Runs on every action from the element: copies its selection state and rebuilds the info
    // lines.
    private void eventFileToolElementActionPerformed(ActionEvent e) {
        setSelected(fileToolElement.getSelected());
        opdaterInfo();
    }

    private void opdaterInfo() {
        // First counts the lines to allocate, then fills them; both passes use the same local
        // copies of the flags, so the array always fits.
        int i = 0;

        // The flags are read once: the update thread calls this too, while the event thread may
        // change them, and the array must have room for the lines that are filled in.
        boolean visEgenskaber = visFindes || visLastModified || visSted || visSize || visCompare || visDimension || visAnimation;
        boolean visKategorierLinje = visKategorier;

        // All enabled property parts share a single line, joined by ", " in the fixed order
        // Findes, Dimension, Size, Last modified, Sted, Indhold, Animation.
        if (visEgenskaber) {
            i++; }

        if (visKategorierLinje) {
            i++;
        }

        String[] info = new String[i];
        i = 0;

        if (visEgenskaber) {
            String s = "";
            if (visFindes) {
                if (s.length() > 0) { s = s + ", "; }
                s = s + "Findes: " + filetool.en.FileToolElement.findesToString(fileToolElement.getFindes());
            }
            if (visDimension) {
                if (s.length() > 0) { s = s + ", "; }
                s = s + "Dimension: " + fileToolElement.getDimension();
            }
            if (visSize) {
                if (s.length() > 0) { s = s + ", "; }
                String s1 = "";
                String s2 = "";
                // Sizes of 1000 or more show the unit form followed by the plain size in
                // parentheses; smaller sizes show only the plain form.
                if (fileToolElement.getSize() >= 1000) {
                    s1 = StringUtil.longToStringWithUnit(fileToolElement.getSize()) + " (";
                    s2 = ")";
                }
                s = s + "Size: " + s1 + Fil.sizeToString(fileToolElement.getSize()) + s2;
            }
            if (visLastModified) {
                if (s.length() > 0) { s = s + ", "; }
                s = s + "Last modified: " + filetool.en.FileToolElement.lastModifiedToString(fileToolElement.getLastModified());
            }
            if (visSted) {
                if (s.length() > 0) { s = s + ", "; }
                s = s + "Sted: " + fileToolElement.getSted();
            }
            if (visCompare) {
                if (s.length() > 0) { s = s + ", "; }
                s = s + "Indhold: " + Fil.compareToString(fileToolElement.getCompare());
            }
            if (visAnimation) {
                if (s.length() > 0) { s = s + ", "; }
                s = s + "Animation: " + Fil.animationToString(fileToolElement.getAnimation());
                // The web page origin is only appended as part of the animation entry, so it is
                // hidden whenever visAnimation is off.
                filetool.en.FileToolElement entitet = fileToolElement.getEntitet();
                if (entitet instanceof WebPage) {
                    WebPage webPage = (WebPage)entitet;
                    if (webPage.getTilfoejetFra() != null) {
                        if (s.length() > 0) { s = s + ", "; }
                        s = s + "Tilfoej fra: " + webPage.getTilfoejetFra();

                    }
                }
            }
            info[i++] = s;
        }

        if (visKategorierLinje) {
            // The category text is taken from a cloned list, which is disposed as soon as its text
            // has been read.
            KategoriList kategorierClonedKategoriList = fileToolElement.getKategorierCloned();
            info[i++] = kategorierClonedKategoriList.toString();
            kategorierClonedKategoriList.dispose();
        }
        // Example: with only visSize and visKategorier on, the array holds two entries, the size
        // line and then the category line.
        setInfo(info);
    }

    /**
     * Returherer feltet <code>visIkkeTilladt</code>.
     */
    public boolean getVisIkkeTilladt() {
        return visIkkeTilladt;
    }

    /**
     * Sætter feltet <code>visIkkeTilladt</code>.
     */
    public void setVisIkkeTilladt(boolean visIkkeTilladt) {
        // No info rebuild follows, because opdaterInfo never reads this flag; it only reaches the
        // popup menu when that menu is first built.
        if (this.visIkkeTilladt == visIkkeTilladt) { return; }
        this.visIkkeTilladt = visIkkeTilladt;
    }

    /**
     * Returherer feltet <code>visFindes</code>.
     */
    public boolean getVisFindes() {
        return visFindes;
    }

    /**
     * Sætter feltet <code>visFindes</code>.
     */
    public void setVisFindes(boolean visFindes) {
        // Unchanged values return early, so a rebuild only happens on a real change; the other
        // setters below follow the same pattern.
        if (this.visFindes == visFindes) { return; }
        this.visFindes = visFindes;
        opdaterInfo();
    }

    /**
     * Returherer feltet <code>visLastModified</code>.
     */
    public boolean getVisLastModified() {
        return visLastModified;
    }

    /**
     * Sætter feltet <code>visLastModified</code>.
     */
    public void setVisLastModified(boolean visLastModified) {
        if (this.visLastModified == visLastModified) { return; }
        this.visLastModified = visLastModified;
        opdaterInfo();
    }

    /**
     * Returherer feltet <code>visSted</code>.
     */
    public boolean getVisSted() {
        return visSted;
    }

    /**
     * Sætter feltet <code>visSted</code>.
     */
    public void setVisSted(boolean visSted) {
        if (this.visSted == visSted) { return; }
        this.visSted = visSted;
        opdaterInfo();
    }

    /**
     * Sætter feltet <code>visSize</code>.
     */
    public void setVisSize(boolean visSize) {
        if (this.visSize == visSize) { return; }
        this.visSize = visSize;
        opdaterInfo();
    }

    public boolean getVisSize() {
        return visSize;
    }

    /**
     * Returherer feltet <code>visCompare</code>.
     */
    public boolean getVisCompare() {
        return visCompare;
    }

    /**
     * Sætter feltet <code>visCompare</code>.
     */
    public void setVisCompare(boolean visCompare) {
        if (this.visCompare == visCompare) { return; }
        this.visCompare = visCompare;
        opdaterInfo();
    }

    /**
     * Returherer feltet <code>visDimension</code>.
     */
    public boolean getVisDimension() {
        return visDimension;
    }

    /**
     * Sætter feltet <code>visDimension</code>.
     */
    public void setVisDimension(boolean visDimension) {
        if (this.visDimension == visDimension) { return; }
        this.visDimension = visDimension;
        opdaterInfo();
    }

    /**
     * Returherer feltet <code>visAnimation</code>.
     */
    public boolean getVisAnimation() {
        return visAnimation;
    }

    /**
     * Sætter feltet <code>visAnimation</code>.
     */
    public void setVisAnimation(boolean visAnimation) {
        if (this.visAnimation == visAnimation) { return; }
        this.visAnimation = visAnimation;
        opdaterInfo();
    }

    /**
     * Sætter feltet <code>visKategorier</code>.
     */
    public void setVisKategorier(boolean visKategorier) {
        if (this.visKategorier == visKategorier) { return; }
        this.visKategorier = visKategorier;
        opdaterInfo();
    }

    /**
     * Returherer feltet <code>visKategorier</code>.
     */
    public boolean getVisKategorier() {
        return visKategorier;
    }

    // The base is disposed first, then the listener is removed so the element no longer calls back
    // into this component.
    public void dispose() {
        super.dispose();
        // Afmeld lyt til FileToolElement
        if (fileToolElement != null) {
            fileToolElement.removeActionListener(fileToolElementActionListener);
        }
    }

    // Always returns an empty string, whatever n is.
    public String actionListenersToString(int n) {
        return "";
    }
}
