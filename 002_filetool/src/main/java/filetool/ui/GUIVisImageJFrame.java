/*
 * Shows a collection of file elements as images in a MultiImageComponent. The elements are held in
 * a FileToolElementListe with its own Filter, of which only the caller's sorting is copied.
 * Controls in the bottom bar write their values both to the component and to Opsaetning, so the
 * next window opens with the same settings. A key press passes through a fixed chain: '-'/'+'
 * removal, then shortcut handlings, then plugins, then a KategoriTraeKeyListener whose pending
 * shortcut string is drawn on a glass pane and refreshed on a MyTimer tick. The frame listens to
 * the model for "Remove" actions and closes itself once its list is empty; dispose() unregisters
 * the timer and model listeners.
 */
package filetool.ui;

import arcommon.MyTimer;
import arcommon.persistens.FrameSettings;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.en.Filter;
import filetool.en.Kategori;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.fl.FileToolElement;
import filetool.fl.FileToolElementListe;
import filetool.plugin.kernel.PluginList;
import filetool.ui.handling.AbstractHandling;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Vinduet bruges til at se billeder.
 *
 */
public class GUIVisImageJFrame extends AbstractSettingsJFrame {
    /** Titlen der bruges af klassen. */
    private final static String title = "Vis images";
    /**
     * Its content is fileToolElementListe, except during visIkke, which temporarily sets the
     * content to null.
     */
    private MultiImageComponent multiImageComponent;
    /**
     * Holds the items "1" to "10", so the selected index plus one is the count. For example, index
     * 3 means 4.
     */
    private MyJComboBox visAntalVandretJComboBox;
    private MyJComboBox visAntalLodretJComboBox;
    /**
     * Mirrors Opsaetning.isVisImagePreCached() and passes changes to the component.
     */
    private JCheckBox preCacheJCheckBox;
    /**
     * A single checkbox that switches all ten info flags of the component together.
     */
    private JCheckBox visInfoJCheckBox;
    /**
     * Owned by this frame. It is disposed at most once, guarded by isDisposed.
     */
    private FileToolElementListe fileToolElementListe;
    /**
     * Kept as a field so dispose() can remove exactly this instance from the model's listeners.
     */
    private ActionListener fileToolElementRootGruppeActionListener;
    /**
     * Created near the end of init. Every key press not consumed earlier is passed to it, and each
     * timer tick advances its shortcut string.
     */
    private KategoriTraeKeyListener kategoriTraeKeyListener;
    /**
     * Captured once when the window opens and passed on to the plugin shortcut handling.
     */
    private GUIFunktioner gUIFunktioner;
    /**
     * Kept as a field so dispose() can remove it from MyTimer.
     */
    private ActionListener kategoriTraeKeyListenerActionListener;
    private GUIVisImageGlassPane gUIVisImageGlassPane;
    /**
     * Guards only the disposal of fileToolElementListe. The rest of dispose() runs on every call.
     */
    private boolean isDisposed;

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at bestemme de default frame settings som skal bruges af dette
     * vindue.
     */
    private static FrameSettings getDefaultFrameSettings() {
        return new FrameSettings(800, 500, 50, 50, 6);
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Konstruktør der bruges til at skabe vinduet.
     *
     * @param fileToolElement Det filelement der skal indgå i listen af images.
     */
    public GUIVisImageJFrame(FileToolElement fileToolElement) {
        // Wraps the single element in a one-item list and uses a default Filter.
        super(title, true, true, getDefaultFrameSettings());
        ArrayList<FileToolElement> liste = new ArrayList<FileToolElement>();
        liste.add(fileToolElement);
        init(liste, new Filter());
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Konstruktør der bruges til at skabe vinduet.
     *
     * @param liste Containeren med de filelementer der skal indgå i listen af
     *              images.
     */
    public GUIVisImageJFrame(Collection<FileToolElement> liste) {
        super(title, true, true, getDefaultFrameSettings());
        init(liste, new Filter());
    }

    /**
     * Konstruktør der bruges til at skabe vinduet.
     *
     * @param liste  containeren med de filelementer der skal indgå i listen af
     *               images.
     * @param filter filteret der bruges til at styre hvilke elementer der bliver
     *               vist, samt den rækkefølge som elementerne bliver vist i.
     */
    public GUIVisImageJFrame(Collection<FileToolElement> liste, Filter filter) {
        super(title, true, true, getDefaultFrameSettings());
        // Only getSortering() is copied, so the window's list gets its own Filter instance instead
        // of the caller's object.
        Filter cloned = new Filter();
        cloned.setSortering(filter.getSortering());
        init(liste, cloned);
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at initialisere vinduet.
     *
     * @param liste  Listen af elementer der skal vises.
     * @param filter Filteret der bruges til at styre hvilke elementer der bliver
     *               vist, samt den rækkefølge som elementerne bliver vist i.
     */
    private void init(Collection<FileToolElement> liste, Filter filter) {
        JPanel centerPanel = new JPanel();
        getContentPane().add(centerPanel);

        centerPanel.setLayout(new BorderLayout());

        // Routes removals requested from inside the component to the frame's
        // removeFileToolElement. That path updates the list and closes the window when the list
        // becomes empty.
        multiImageComponent = new MultiImageComponent() {
            private static final long serialVersionUID = -8072152824659333057L;

            @Override
            protected void visIkke(FileToolElement fileToolElement) {
                GUIVisImageJFrame.this.removeFileToolElement(fileToolElement);
            }
        };
        centerPanel.add(multiImageComponent, BorderLayout.CENTER);

        multiImageComponent.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Checker først om der gælder nogle default regler.
                if (e.getKeyChar() == '-') {
                    visIkke(false);
                }
                if (e.getKeyChar() == '+') {
                    visIkke(true);
                }

                if (!e.isConsumed()) {
                    // Spørg evt. begivenheden til en handling.
                    AbstractHandling handling = AbstractHandling.findHandlingMedShortcutKey(e);
                    // The handling runs on the element at the focus index. The event is consumed
                    // only when udfoerHandling returns true.
                    if (handling != null) {
                        int hasFocus = multiImageComponent.getHasFocus();
                        if (handling.udfoerHandling(multiImageComponent.getIndex(hasFocus))) {
                            e.consume();
                        }
                    }
                }

                // Plugins see the event whether or not it is consumed, and they consume it when
                // they report that they acted.
                if (PluginList.hent().udfoerGUIMainShortcutKeysFor(e, gUIFunktioner, kategoriTraeKeyListener)) {
                    // Der er sket noget.
                    e.consume();
                }

                // Only keys nobody consumed reach the category key listener. The overlay is
                // refreshed right away so the typed shortcut string appears at once.
                if (!e.isConsumed()) {
                    kategoriTraeKeyListener.keyPressed(e);
                    updateGlassPanExtraText();
                }

            }
        });

        JPanel bundPanel = new JPanel();
        centerPanel.add(bundPanel, BorderLayout.SOUTH);

        bundPanel.add(new JLabel("V."));
        visAntalVandretJComboBox = new MyJComboBox();
        bundPanel.add(visAntalVandretJComboBox);
        for (int i = 1; i <= 10; i++) {
            visAntalVandretJComboBox.addItem("" + i);
        }
        // The stored count minus one gives the index; for example, a stored 3 selects index 2,
        // item "3". The listener is added afterwards, so this initial selection writes nothing
        // back.
        visAntalVandretJComboBox.setSelectedIndex(Opsaetning.hent().getVisImageAntalVandret() - 1);
        visAntalVandretJComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                eventVisAntalVandretJComboBoxItemStateChanged();
            }
        });

        bundPanel.add(new JLabel("L."));
        visAntalLodretJComboBox = new MyJComboBox();
        bundPanel.add(visAntalLodretJComboBox);
        for (int i = 1; i <= 10; i++) {
            visAntalLodretJComboBox.addItem("" + i);
        }
        // Same mapping as for the other combo box, with the listener again added after the initial
        // selection.
        visAntalLodretJComboBox.setSelectedIndex(Opsaetning.hent().getVisImageAntalLodret() - 1);
        visAntalLodretJComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                eventVisAntalLodretJComboBoxItemStateChanged();
            }
        });

        preCacheJCheckBox = new JCheckBox("Pre cache");
        bundPanel.add(preCacheJCheckBox);
        preCacheJCheckBox.setMargin(new Insets(0, 0, 0, 0));
        // The checkbox is set before its listener exists, so the component is told separately a
        // few lines below.
        preCacheJCheckBox.setSelected(Opsaetning.hent().isVisImagePreCached());
        preCacheJCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                eventPreCacheJCheckBoxJComboBoxItemStateChanged();
            }
        });
        // Needed because the item listener did not fire for the initial checkbox state.
        multiImageComponent.setPreCache(Opsaetning.hent().isVisImagePreCached());

        visInfoJCheckBox = new JCheckBox("Vis info");
        bundPanel.add(visInfoJCheckBox);
        visInfoJCheckBox.setMargin(new Insets(0, 0, 0, 0));
        visInfoJCheckBox.setSelected(Opsaetning.hent().getVisImageVisInfo());
        visInfoJCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                eventVisInfoJCheckBoxJComboBoxItemStateChanged();
            }
        });

        JButton visIkkeSelectedButton = new JButton("Vis ikke selected");
        bundPanel.add(visIkkeSelectedButton);
        visIkkeSelectedButton.setMargin(new Insets(0, 0, 0, 0));
        visIkkeSelectedButton.setMnemonic('V');
        visIkkeSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the selected elements, the same as the '+' key.
                visIkke(true);
            }
        });

        JButton visIkkeIkkeSelectedButton = new JButton("Vis ikke ikke selected");
        bundPanel.add(visIkkeIkkeSelectedButton);
        visIkkeIkkeSelectedButton.setMargin(new Insets(0, 0, 0, 0));
        visIkkeIkkeSelectedButton.setMnemonic('i');
        visIkkeIkkeSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the unselected elements, the same as the '-' key.
                visIkke(false);
            }
        });

        // Plugin buttons are added before "Luk", so they appear after the two removal buttons and
        // before it in the bar.
        PluginList.hent().tilfoejVisImageFrameKnapper(bundPanel, this);

        JButton lukButton = new JButton("Luk");
        bundPanel.add(lukButton);
        lukButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventLukButtonActionPerformed();
            }
        });

        // Applies both counts once directly, because the item listeners did not fire for the
        // initial selections.
        multiImageComponent.setAntalVandret(visAntalVandretJComboBox.getSelectedIndex() + 1);
        multiImageComponent.setAntalLodret(visAntalLodretJComboBox.getSelectedIndex() + 1);

        fileToolElementListe = new FileToolElementListe(filter, FileToolElementListe.OpdaterMode.UPDATE_MODE_CHANGE_ON_CHANGE, null);
        // Every element of the given collection goes into the list the component displays.
        fileToolElementListe.addAlleElementer(liste);

        multiImageComponent.setVisIkkeTilladt(true);
        multiImageComponent.setIndhold(fileToolElementListe);
        // Focus starts on the first element.
        multiImageComponent.setHasFocus(0);

        fileToolElementRootGruppeActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventFileToolElementRootGruppeActionPerformed(e);
            }
        };
        // Model actions with command "Remove" reach eventFileToolElementRootGruppeActionPerformed.
        // The listener is removed again in dispose().
        Model.getModel().getEntitetsElementer().addActionListener(fileToolElementRootGruppeActionListener);

        setVisible(true);
        // Requested after setVisible, because Swing refuses focus in a window that is not shown.
        multiImageComponent.requestFocusInWindow();

        // Pushes the current info checkbox state to all ten display flags of the component.
        opdaterMultiImageVisInfo();

        gUIFunktioner = GUIFunktioner.getCurrentGUIFunktionerInFocus();
        // A category toggle applies to the element at the current focus index, and the overlay is
        // then refreshed.
        kategoriTraeKeyListener = new KategoriTraeKeyListener() {

            @Override
            public void toggleKategori(Kategori kategori) {
                int hasFocus = multiImageComponent.getHasFocus();
                multiImageComponent.getIndex(hasFocus).toggleKategori(kategori);

                updateGlassPanExtraText();
            }

        };
        kategoriTraeKeyListenerActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                kategoriTraeKeyListenerActionListenerTick();
            }
        };
        // Registered with MyTimer under 10. Each tick advances the shortcut string and redraws the
        // overlay.
        MyTimer.addActionListener(10, kategoriTraeKeyListenerActionListener);

        gUIVisImageGlassPane = new GUIVisImageGlassPane();
        // The glass pane lies over the whole frame and draws the pending shortcut string.
        getRootPane().setGlassPane(gUIVisImageGlassPane);
        gUIVisImageGlassPane.setVisible(true);
    }

    private void kategoriTraeKeyListenerActionListenerTick() {
        kategoriTraeKeyListener.shortcutKeyStringTick();
        updateGlassPanExtraText();
    }

    private void updateGlassPanExtraText() {
        // Called on every tick and key press. setExtraText skips the repaint when the text is
        // unchanged, and a null text draws nothing.
        String shortcutKeyString = kategoriTraeKeyListener.getShortcutKeyString();
        gUIVisImageGlassPane.setExtraText(shortcutKeyString);
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at fjerne alle elementer med den angivne selected værdi.
     *
     * @param select Sæt til true, for at fjerne de selected elementer.
     */
    private void visIkke(boolean select) {
        // The content is cleared while elements are removed from the list, and it is set again
        // only if something is left.
        multiImageComponent.setIndhold(null);
        // Iterates clonedIterator() while removing from the list itself.
        Iterator<FileToolElement> iterator = fileToolElementListe.clonedIterator();
        while (iterator.hasNext()) {
            FileToolElement fileToolElement = iterator.next();
            // With select true the selected elements go; with false the unselected ones go. For
            // example, '+' calls this with true.
            if (fileToolElement.getSelected() == select) {
                fileToolElementListe.removeInternEntitetsElement(fileToolElement.getEntitet());
            }
        }
        // An empty list closes the window through onErTom. Otherwise the content is restored and
        // focus goes back to index 0.
        if (fileToolElementListe.erHeltTom()) {
            onErTom();
        } else {
            multiImageComponent.setIndhold(fileToolElementListe);
            multiImageComponent.requestFocus();
            multiImageComponent.setHasFocus(0);
        }
    }

    private void eventFileToolElementRootGruppeActionPerformed(ActionEvent e) {
        // Only the "Remove" command is handled. Its source is the entity type
        // filetool.en.FileToolElement, not the imported filetool.fl type.
        if (e.getActionCommand().equals("Remove")) {
            removeFileToolElement((filetool.en.FileToolElement) e.getSource());
        }
    }
    // ///////////////////////////////////////////////////////////////////////

    public void removeFileToolElement(FileToolElement f) {
        // Converts the list element to its entity and uses the entity-based removal.
        removeFileToolElement(f.getEntitet());
    }
    // ///////////////////////////////////////////////////////////////////////

    public void removeFileToolElement(filetool.en.FileToolElement f) {
        // The focus index is read before removal and set again afterwards, so focus keeps the same
        // numeric position.
        int hasFocus = multiImageComponent.getHasFocus();
        fileToolElementListe.removeInternEntitetsElement(f);
        if (fileToolElementListe.erHeltTom()) {
            onErTom();
        } else {
            multiImageComponent.setHasFocus(hasFocus);
        }
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at behandle situation hvor vinduets indhold er tom.
     */
    public void onErTom() {
        // Every path that empties the list ends here and closes the window.
        dispose();
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at undersøge om et angivet fileToolElement allerede indgår i
     * listen af images.
     *
     * @param fileToolElement fileelementet.
     * @return Returnerer true hvis fileelementet allerede indgår i listen af
     * images.
     */
    public boolean containsFileToolElement(FileToolElement fileToolElement) {
        // Membership is checked by entity, not by the wrapper object.
        return fileToolElementListe.entitetContains(fileToolElement.getEntitet());
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at tilføje et element til listen af images.
     *
     * @param fileToolElement elementet der skal tilføjes.
     */
    public void addFileToolElement(FileToolElement fileToolElement) {
        // Added by entity, after which focus moves to the element's index in the list.
        fileToolElementListe.addInternEntitetsElement(fileToolElement.getEntitet());
        int indexOf = fileToolElementListe.indexOf(fileToolElement);
        multiImageComponent.setHasFocus(indexOf);
    }
    // ///////////////////////////////////////////////////////////////////////

    private void eventVisAntalVandretJComboBoxItemStateChanged() {
        opdaterAntalVandret();
    }

    private void opdaterAntalVandret() {
        // The same count goes to the component and to Opsaetning, so a new window opens with it.
        multiImageComponent.setAntalVandret(visAntalVandretJComboBox.getSelectedIndex() + 1);
        Opsaetning.hent().setVisImageAntalVandret(visAntalVandretJComboBox.getSelectedIndex() + 1);
    }

    private void eventVisAntalLodretJComboBoxItemStateChanged() {
        opdaterAntalLodret();
    }

    private void opdaterAntalLodret() {
        multiImageComponent.setAntalLodret(visAntalLodretJComboBox.getSelectedIndex() + 1);
        Opsaetning.hent().setVisImageAntalLodret(visAntalLodretJComboBox.getSelectedIndex() + 1);
    }

    private void eventPreCacheJCheckBoxJComboBoxItemStateChanged() {
        // Stored first and then applied to the component, both taken from the same checkbox state.
        Opsaetning.hent().setVisImagePreCached(preCacheJCheckBox.isSelected());
        multiImageComponent.setPreCache(preCacheJCheckBox.isSelected());
    }

    private void eventVisInfoJCheckBoxJComboBoxItemStateChanged() {
        Opsaetning.hent().setVisImageVisInfo(visInfoJCheckBox.isSelected());
        opdaterMultiImageVisInfo();
    }

    /**
     * All ten flags follow the single "Vis info" checkbox.
     */
    private void opdaterMultiImageVisInfo() {
        multiImageComponent.setVisFilnavn(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisPath(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisFindes(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisSted(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisLastModfied(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisSize(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisCompare(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisDimension(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisAnimation(visInfoJCheckBox.isSelected());
        multiImageComponent.setVisKategorier(visInfoJCheckBox.isSelected());
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * @return Returnerer det filter der bliver brugt til at sortere images ud
     * fra.
     */
    public Filter getFilter() {
        return fileToolElementListe.getFilter();
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Bruges til at kalde
     * {@linkplain MultiImageComponent#requestFocusInWindow()} på
     * MultiImageComponent der bliver brugt i denne klasse.
     */
    public void multiImageComponentRequestFocusInWindow() {
        multiImageComponent.requestFocusInWindow();
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * @return Returnerer det filelement der har fokus, begrænset til de viste
     * elementer.
     */
    public FileToolElement getCurrent() {

        // Beregn det index som det aktuelle element har focus på.
        int pos = multiImageComponent.getPosition();
        // Clamps the focus index into the range on screen. For example, with position 8,
        // getVistLodret() 2 and getVistVandret() 3 the range is 8 to 13. A focus of 5 becomes 8
        // and a focus of 20 becomes 13.
        int hasFocus = multiImageComponent.getHasFocus();
        if (hasFocus < pos) {
            hasFocus = pos;
        }
        if (hasFocus > pos + multiImageComponent.getVistLodret() * multiImageComponent.getVistVandret() - 1) {
            hasFocus = pos + multiImageComponent.getVistLodret() * multiImageComponent.getVistVandret() - 1;
        }

        return multiImageComponent.getIndex(hasFocus);
    }

    public void addKeyListenerToMultiImageComponent(KeyListener keyListener) {
        multiImageComponent.addKeyListener(keyListener);
    }

    // ///////////////////////////////////////////////////////////////////////
    private void eventLukButtonActionPerformed() {
        dispose();
    }

    // ///////////////////////////////////////////////////////////////////////
    @Override
    public void dispose() {
        // The list is disposed only once. The component, the key listener and the listener
        // removals run on every call.
        if (!isDisposed) {
            fileToolElementListe.dispose();
            isDisposed = true;
        }
        multiImageComponent.dispose();
        kategoriTraeKeyListener.dispose();
        // Without these removals the timer and the model would keep calling into the closed
        // window.
        MyTimer.removeActionListener(kategoriTraeKeyListenerActionListener);
        Model.getModel().getEntitetsElementer().removeActionListener(fileToolElementRootGruppeActionListener);
        super.dispose();
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * @return V-antallet
     */
    public int getAntalVandret() {
        // The combo index plus one, so the result lies in 1 to 10.
        return visAntalVandretJComboBox.getSelectedIndex() + 1;
    }
    // ///////////////////////////////////////////////////////////////////////

    /**
     * @return L-antallet
     */
    public int getAntalLodret() {
        return visAntalLodretJComboBox.getSelectedIndex() + 1;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * @param antalVandret V-antallet
     */
    public void setAntalVandret(int antalVandret) {
        // The count minus one gives the index; for example, 4 selects index 3. The explicit update
        // call applies the value even when the selection did not change and no item event fires.
        visAntalVandretJComboBox.setSelectedIndex(antalVandret - 1);
        opdaterAntalVandret();
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * @param antalLodret L-antallet
     */
    public void setAntalLodret(int antalLodret) {
        // Same mapping as setAntalVandret, so the accepted range is again 1 to 10.
        visAntalLodretJComboBox.setSelectedIndex(antalLodret - 1);
        opdaterAntalLodret();
    }

    // ///////////////////////////////////////////////////////////////////////

    /**
     * Det unikke versionsid for denne klasse: <code>{@value}</code>. Bruges ved
     * serialisering.
     */
    private static final long serialVersionUID = -5616532600360673637L;
}
