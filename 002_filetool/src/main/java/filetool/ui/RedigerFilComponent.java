/*
 * A Swing panel that edits the ref level, sted, kategorier and kommentar of a Fil, or collects
 * those values for a new element when no Fil is given. The constructor adds one labelled row per
 * value to a LabelFieldJComponent; in edit mode each row also gets an "Opdater" checkbox or mode
 * combo that decides whether the value is written back. The kommentar row swaps one of several
 * views into kommentarJPanel, driven by radio buttons numbered 0 to 4. Callers apply the choices
 * with opdaterFil, opdaterMappe or opdaterFileToolElement, and may bracket a batch with
 * opdaterOperationStart and opdaterOperationDispose. gemOpsaetning saves the last choices to
 * Opsaetning when OK is pressed, and dispose releases the category panel.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.other.MyUndoManager;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Filter;
import filetool.en.KategoriList;
import filetool.en.Mappe;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.WebPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Består af Ref level, Sted, kategorier og kommentar
 */ 
public class RedigerFilComponent extends JPanel       {
    
    private static final long serialVersionUID = 3097012572256297423L;
    
    /**
     * A non-null value selects edit mode; every edit-only control below is created only then, so
     * the many null checks on those controls follow from this field.
     */
    private Fil fil = null; //Kun til edit
    
    /**
     * When selected, opdaterFil writes the ref level into the target; when not selected, the
     * target keeps its ref level.
     */
    private JCheckBox opdaterRefLevelJCheckBox = null; //Kun til Edit
    
    private NumberFieldJComponent refLevelNumberJField;
    private JCheckBox opdaterStedJCheckBox = null; //Kun til Edit
    private MyJComboBox stedMyJComboBox;
    /**
     * Item indices 0 to 3 are matched by the switch in opdaterFileToolElement, and index 0 is the
     * one that leaves the categories unchanged.
     */
    private MyJComboBox opdaterKategoriMyJComboBox = null; //Kun til Edit
    private KategoriListPanel tilfoejKategorierKategoriListPanel;
    
    //Komponenter til kommentar
    //Edit
    private JRadioButton kommentarViewTextJRadioButton = null;
    private JRadioButton kommentarViewTextWordWrapJRadioButton = null;
    private JRadioButton kommentarViewHtmlJRadioButton = null;
    private JRadioButton kommentarEditJRadioButton;
    private JRadioButton kommentarEditWordWrapJRadioButton;
    private JPanel kommentarJPanel;
    //View
    private JScrollPane kommentarViewJScrollPane = null;
    private JTextArea kommentarViewJTextArea = null;
    
    //Edit
    private JScrollPane kommentarEditJScrollPane;
    private JTextArea kommentarEditJTextArea;
    
    /**
     * A panel holding an HTML editor pane and a status label; it is shown for kommentar index 2.
     */
    private JComponent kommentarLabelJComponent = null; //Kun View Html
    
    /**
     * Set by opdaterOperationStart and cleared by opdaterOperationDispose; while it is set,
     * getKategorier clones it instead of reading the panel.
     */
    private KategoriList opdaterKategorier = null; //Cache
    
    /**
     * Set by gemOpsaetning so that dispose does not overwrite the kommentar index that OK already
     * stored.
     */
    private boolean opsaetningGemt = false;
    
    /**
     * Konstruktør uden defaults
     */
    public RedigerFilComponent(Fil paramFil,LabelFieldJComponent labelFieldJComponent) {
        // Passes brugDefaults as false, so the 0 and ' ' arguments are never read.
        this(paramFil,labelFieldJComponent,false,0,' ');
        opdaterOpdaterCompontersFarver();
    }
    
    /**
     * Konstruktør, hvor paramFil er null ved create
     * @param paramLabelFieldJComponent Hvis null oprettes der et labelFieldJComponent
     */
    public RedigerFilComponent(Fil paramFil,LabelFieldJComponent paramLabelFieldJComponent,boolean brugDefaults,int defaultRefLevel,char defaultSted) {
        fil = paramFil;
        LabelFieldJComponent localLabelFieldJComponent = paramLabelFieldJComponent;
        // Without a supplied component, this panel creates its own and fills itself with it; with
        // one, all rows go into the caller's component and this panel stays empty.
        if (localLabelFieldJComponent == null) {
            localLabelFieldJComponent = new LabelFieldJComponent();
            setLayout(new BorderLayout());
            add(localLabelFieldJComponent, BorderLayout.CENTER);
        }
        
        //Ref level komponenter
        {
            // The list holds the optional checkbox first and the field last, so size() - 1 is the
            // field's index: 1 in edit mode and 0 in create mode.
            ArrayList<JComponent> compontentList = new ArrayList<JComponent>();
            if (fil != null) {
                opdaterRefLevelJCheckBox = new JCheckBox("Opdater");
                compontentList.add(opdaterRefLevelJCheckBox);
                // Restores the checkbox state the user left on the last OK.
                opdaterRefLevelJCheckBox.setSelected(Opsaetning.hent().getSidsteFilOpdaterRefLevel());
                opdaterRefLevelJCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        opdaterOpdaterCompontersFarver();
                    }
                });
            }
            refLevelNumberJField = new NumberFieldJComponent();
            compontentList.add(refLevelNumberJField);
            refLevelNumberJField.setMinimum(0L);
            refLevelNumberJField.setMaximum(1000L);
            refLevelNumberJField.setWidthFactor(2);

            localLabelFieldJComponent.addLabelField("Ref level",compontentList,compontentList.size() - 1);
            // Starting value, in order of priority: the edited file's level, then the supplied
            // default, then the last saved level.
            if (fil != null) {
                refLevelNumberJField.setNumber(fil.getRefLevel());
            } else {
                if (brugDefaults) {
                    refLevelNumberJField.setNumber(defaultRefLevel);
                } else {
                    refLevelNumberJField.setNumber(Opsaetning.hent().getSidsteFilRefLevel());
                }
            }
        }
        
        //Sted komponenter
        {
            ArrayList<JComponent> compontentList = new ArrayList<JComponent>();
            if (fil != null) {
                opdaterStedJCheckBox = new JCheckBox("Opdater");
                opdaterStedJCheckBox.setSelected(Opsaetning.hent().getSidsteFilOpdaterSted());
                compontentList.add(opdaterStedJCheckBox);
                opdaterStedJCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        opdaterOpdaterCompontersFarver();
                    }
                });
            }
            stedMyJComboBox = new MyJComboBox();
            compontentList.add(stedMyJComboBox);
            localLabelFieldJComponent.addLabelField("Sted", compontentList,compontentList.size() - 1);
            // Items are added in ALLE_STEDER order, so a combo index doubles as an index into that
            // array when opdaterFileToolElement writes the sted back.
            for (int i = 0; i < FileToolElement.ALLE_STEDER.length; i++) {
                stedMyJComboBox.addItem(FileToolElement.stedToString(FileToolElement.ALLE_STEDER[i]));
            }
            if (fil != null) {
                int stedIndex = FileToolElement.stedTilIndex(fil.getSted());
                // A result of -1 leaves the combo selection untouched.
                if (stedIndex != -1) {
                    stedMyJComboBox.setSelectedIndex(stedIndex);
                }
            } else {
                // The saved index is applied first, then overridden by defaultSted when defaults
                // are requested and that sted maps to a valid index.
                stedMyJComboBox.setSelectedIndex(Opsaetning.hent().getSidsteFilStedIndex());
                if (brugDefaults) {
                    int stedIndex = FileToolElement.stedTilIndex(defaultSted);
                    if (stedIndex != -1) {
                        stedMyJComboBox.setSelectedIndex(stedIndex);
                    }
                }
            }
        }
        
        //Kategorier komponenter
        {
            ArrayList<JComponent> compontentList = new ArrayList<JComponent>();
            if (fil != null) {
                opdaterKategoriMyJComboBox = new MyJComboBox();
                // The order of these four items is fixed by the switch at opdaterFileToolElement
                // and by the index-0 colour test.
                opdaterKategoriMyJComboBox.addItem("Ingen ændring");
                opdaterKategoriMyJComboBox.addItem("Tilføj");
                opdaterKategoriMyJComboBox.addItem("Sæt");
                opdaterKategoriMyJComboBox.addItem("Fjern");
                // Restores the mode the user chose the last time OK was pressed.
                opdaterKategoriMyJComboBox.setSelectedIndex(Opsaetning.hent().getSidsteFilOpdaterKategorierIndex());
                compontentList.add(opdaterKategoriMyJComboBox);
                opdaterKategoriMyJComboBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent evt) {
                        opdaterOpdaterCompontersFarver();
                    }
                });
            }
            tilfoejKategorierKategoriListPanel = new KategoriListPanel();
            compontentList.add(tilfoejKategorierKategoriListPanel);
            localLabelFieldJComponent.addLabelField("Kategorier", compontentList,compontentList.size() - 1);
            if (fil != null) {
                // In edit mode the panel starts from the file's current categories.
                tilfoejKategorierKategoriListPanel.setKategorier(fil.getKategorierCloned("GUIRedigerFiler"),true);
            } else {
                // In create mode the panel is prefilled only when Opsaetning holds a stored list;
                // otherwise it starts empty.
                if (Opsaetning.hent().getTilfoejVedTilfoejKategorier() != null) {
                    tilfoejKategorierKategoriListPanel.setKategorier(Opsaetning.hent().getTilfoejVedTilfoejKategorier().clone("RedigerFilComponent"),true);
                }
            }
        }
        
        //Komponenter til kommentar
        {
            ArrayList<JComponent> compontentList = new ArrayList<JComponent>();
            
            //RadioButton og -Group
            {
                JPanel radioButtonJPanel = new JPanel();
                compontentList.add(radioButtonJPanel);
                // Five rows in edit mode (three view buttons and two edit buttons), two in create
                // mode (edit buttons only).
                radioButtonJPanel.setLayout(new GridLayout(fil != null ? 5 : 2,1));
                ButtonGroup buttonGroup = new ButtonGroup();
                
                if (fil != null) {
                    //View text
                    kommentarViewTextJRadioButton = new JRadioButton("View text");
                    radioButtonJPanel.add(kommentarViewTextJRadioButton);
                    buttonGroup.add(kommentarViewTextJRadioButton);
                    kommentarViewTextJRadioButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // Each button passes its fixed index, and that index is what
                            // Opsaetning stores and setKommentarIndex reads back.
                            setKommentarIndex(0);
                        }
                    });

                    //View text word wrap
                    kommentarViewTextWordWrapJRadioButton = new JRadioButton("View text (Word wrap)");
                    radioButtonJPanel.add(kommentarViewTextWordWrapJRadioButton);
                    buttonGroup.add(kommentarViewTextWordWrapJRadioButton);
                    kommentarViewTextWordWrapJRadioButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            setKommentarIndex(1);
                        }
                    });

                    //View html
                    kommentarViewHtmlJRadioButton = new JRadioButton("View html");
                    radioButtonJPanel.add(kommentarViewHtmlJRadioButton);
                    buttonGroup.add(kommentarViewHtmlJRadioButton);
                    kommentarViewHtmlJRadioButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            setKommentarIndex(2);
                        }
                    });
                }
                
                //Edit
                kommentarEditJRadioButton = new JRadioButton(fil != null ? "Edit" : "Set");
                radioButtonJPanel.add(kommentarEditJRadioButton);
                buttonGroup.add(kommentarEditJRadioButton);
                kommentarEditJRadioButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        setKommentarIndex(3);
                    }
                });
                
                //Edit word wrap
                kommentarEditWordWrapJRadioButton = new JRadioButton(fil != null ? "Edit (Word wrap)" : "Set (Word wrap)");
                radioButtonJPanel.add(kommentarEditWordWrapJRadioButton);
                buttonGroup.add(kommentarEditWordWrapJRadioButton);
                kommentarEditWordWrapJRadioButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        setKommentarIndex(4);
                    }
                });
            }
            
            //Det egentlige komponent - kunne tilføje ekstra
            kommentarJPanel = new JPanel();
            kommentarJPanel.setLayout(new BorderLayout());
            // The fixed preferred size keeps the row from resizing when setKommentarIndex swaps in
            // a different view.
            kommentarJPanel.setPreferredSize(new Dimension(100, 175));
            compontentList.add(kommentarJPanel);

            localLabelFieldJComponent.addLabelField("Kommentar", compontentList, new int[]{1}, new int[]{1});
            
            //ViewText komponenter
            if (fil != null) {
                // The read-only view area is shared by indices 0 and 1, which differ only in the
                // line wrap that setKommentarIndex sets.
                kommentarViewJScrollPane = new JScrollPane();
                kommentarViewJTextArea = new JTextArea();
                kommentarViewJScrollPane.setViewportView(kommentarViewJTextArea);
                kommentarViewJTextArea.setWrapStyleWord(true);
                kommentarViewJTextArea.setEditable(false);
                kommentarViewJTextArea.setText(fil.getKommentar());
            }
            
            //Edit komponenter
            {
                kommentarEditJScrollPane = new JScrollPane();
                kommentarEditJTextArea = new JTextArea();
                kommentarEditJScrollPane.setViewportView(kommentarEditJTextArea);
                kommentarEditJTextArea.setWrapStyleWord(true);
                // Wrapping set here is overwritten by setKommentarIndex: off for index 3, on for
                // index 4.
                kommentarEditJTextArea.setLineWrap(true);
                if (fil != null) {
                    kommentarEditJTextArea.setText(fil.getKommentar());
                } else {
                    // A new element starts with the last kommentar saved, so consecutive creations
                    // can reuse it.
                    kommentarEditJTextArea.setText(Opsaetning.hent().getSidsteFilKommentar());
                }
                MyUndoManager.addUndoToTextComponent(kommentarEditJTextArea);
            }
            
            //View html komponenter
            if (fil != null) {
                JPanel kommentarLabelJPanel = new JPanel();
                kommentarLabelJComponent = kommentarLabelJPanel;
                kommentarLabelJPanel.setLayout(new BorderLayout());
                final JLabel stateLabel = new JLabel();
                kommentarLabelJPanel.add(stateLabel, BorderLayout.SOUTH);

                // The kommentar is rendered as HTML; Swing only fires hyperlink events from a
                // non-editable editor pane, which is why setEditable(false) follows.
                JEditorPane kommentarJEditorPane = new JEditorPane("text/html",fil.getKommentar());
                kommentarLabelJPanel.add(new JScrollPane(kommentarJEditorPane), BorderLayout.CENTER);
                kommentarJEditorPane.setEditable(false);
                kommentarJEditorPane.setOpaque(false);
                
                kommentarJEditorPane.addHyperlinkListener(new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent hle) {
                        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                            //Ingen - Browser
                            //Shift - Tilføj url
                            //Ctrl - Vis url
                            int modifiers = hle.getInputEvent().getModifiersEx();
                            boolean shiftDown = (modifiers & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK;
                            boolean ctrlDown = (modifiers & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK;
                            boolean altDown = (modifiers & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK;
                            
                            if (!shiftDown && !ctrlDown && !altDown) {
                                GUIFunktioner.aabenURL(hle.getURL().toString());
                            } else if (shiftDown && !ctrlDown && !altDown) {
                                RedigerFilComponent.this.addWebPage(hle.getURL().toString());
                            } else if (!shiftDown && ctrlDown && !altDown) {
                                RedigerFilComponent.this.viewWebPage(hle.getURL().toString());
                            }
                            
                        }
                        if (HyperlinkEvent.EventType.ENTERED.equals(hle.getEventType())) {
                            // While the pointer is over a link, the status label shows its URL;
                            // the label is cleared on exit.
                            stateLabel.setText(hle.getURL().toString());
                        }
                        if (HyperlinkEvent.EventType.EXITED.equals(hle.getEventType())) {
                            stateLabel.setText(null);
                        }
                    }
                });
            }
            
            //Sæt index
            if (fil != null) {
                // Restores the view last used in this mode; setKommentarIndex maps create-mode
                // indices below 3 to 4.
                setKommentarIndex(Opsaetning.hent().getSidsteFilEditKommentarIndex());
            } else {
                setKommentarIndex(Opsaetning.hent().getSidsteFilCreateKommentarIndex());
            }
        }
    }
    
    /**
     * Replaces the single child of kommentarJPanel. validate is needed so the new child is laid
     * out, and repaint removes the old one from the screen.
     */
    private void setKommentarComponent(JComponent kommentarComponent) {
        kommentarJPanel.removeAll();
        kommentarJPanel.add(kommentarComponent,BorderLayout.CENTER);
        kommentarJPanel.validate();
        kommentarJPanel.repaint();
    }
    
    private void setKommentarIndex(int kommentarIndex) {
        // Create mode has no view buttons or view components, so indices 0 to 2 would reach null
        // fields. For example, a stored 1 becomes 4, the wrapped edit view.
        if ((fil == null) && (kommentarIndex < 3)) {
            System.out.println("fil == null && index < 3 " + kommentarIndex);
            kommentarIndex = 4; //Hvis det er til create - sæt det til edit (word wrap);
        }
        switch (kommentarIndex) {
            case 0:
                kommentarViewTextJRadioButton.setSelected(true);
                kommentarViewJTextArea.setLineWrap(false);
                setKommentarComponent(kommentarViewJScrollPane);
                break;
            case 1:
                kommentarViewTextWordWrapJRadioButton.setSelected(true);
                kommentarViewJTextArea.setLineWrap(true);
                setKommentarComponent(kommentarViewJScrollPane);
                break;
            case 2:
                kommentarViewHtmlJRadioButton.setSelected(true);
                setKommentarComponent(kommentarLabelJComponent);
                break;
            case 3:
                kommentarEditJRadioButton.setSelected(true);
                kommentarEditJTextArea.setLineWrap(false);
                setKommentarComponent(kommentarEditJScrollPane);
                break;
            case 4:
                kommentarEditWordWrapJRadioButton.setSelected(true);
                kommentarEditJTextArea.setLineWrap(true);
                setKommentarComponent(kommentarEditJScrollPane);
                break;
            default:
                // Any value outside 0 to 4, such as a bad stored index, ends here.
                throw new RuntimeException("Unknown index: " + kommentarIndex);    
        }
        // Switching between view and edit changes whether the kommentar will be written, so the
        // colours are refreshed.
        opdaterOpdaterCompontersFarver();
    }
    
    /**
     * Reads the index back from whichever button is selected; getSelectedObjects returns non-null
     * only for a selected button. The view buttons are null-checked because they exist only in
     * edit mode.
     */
    private int getKommentarIndex() {
        if (kommentarViewTextJRadioButton != null && kommentarViewTextJRadioButton.getSelectedObjects() != null) {
            return 0;
        } else if (kommentarViewTextWordWrapJRadioButton != null && kommentarViewTextWordWrapJRadioButton.getSelectedObjects() != null) {
            return 1;
        } else if (kommentarViewHtmlJRadioButton != null && kommentarViewHtmlJRadioButton.getSelectedObjects() != null) {
            return 2;
        } else if (kommentarEditJRadioButton.getSelectedObjects() != null) {
            return 3;
        } else if (kommentarEditWordWrapJRadioButton.getSelectedObjects() != null) {
            return 4;
        } 
        throw new RuntimeException("Non selected");
    }
    
    /**
     * Red marks each value that will be written to the target when applied, black each one that
     * will be kept. Only edit-mode controls exist to colour.
     */
    private void opdaterOpdaterCompontersFarver() {
        if (opdaterRefLevelJCheckBox != null) {
            if (opdaterRefLevelJCheckBox.getSelectedObjects() != null) {
                opdaterRefLevelJCheckBox.setForeground(Color.RED);
            } else {
                opdaterRefLevelJCheckBox.setForeground(Color.BLACK);
            }
        }
        if (opdaterStedJCheckBox != null) {
            if (opdaterStedJCheckBox.getSelectedObjects() != null) {
                opdaterStedJCheckBox.setForeground(Color.RED);
            } else {
                opdaterStedJCheckBox.setForeground(Color.BLACK);
            }
        }
        if (opdaterKategoriMyJComboBox != null) {
            if (opdaterKategoriMyJComboBox.getSelectedIndex() != 0) {
                opdaterKategoriMyJComboBox.setForeground(Color.RED);
            } else {
                opdaterKategoriMyJComboBox.setForeground(Color.BLACK);
            }
        }
        // Both edit buttons share one colour, red when either is selected, because choosing any
        // edit view means the text will overwrite the target's kommentar.
        if (fil != null) {
            Color kommentarColor; 
            if (opdaterKommentar()) {
                kommentarColor = Color.RED;
            } else {
                kommentarColor = Color.BLACK;
            }
            
            if (kommentarEditJRadioButton != null) {
                kommentarEditJRadioButton.setForeground(kommentarColor);
            }
            if (kommentarEditWordWrapJRadioButton != null) {
                kommentarEditWordWrapJRadioButton.setForeground(kommentarColor);
            }
        }
    }
    
    /**
     * Bruges til at gemme det sidste der er valgt
     * <p>
     * Skal kaldes hvis knappen OK bliver trykket.
     */
    public void gemOpsaetning() {
        opsaetningGemt = true;
        
        // The Opdater checkboxes and the mode combo exist only in edit mode, hence the fil checks
        // around them.
        if (fil != null) {
            Opsaetning.hent().setSidsteFilOpdaterRefLevel(opdaterRefLevelJCheckBox.getSelectedObjects() != null);
        }
        Opsaetning.hent().setSidsteFilRefLevel((int) refLevelNumberJField.getNumber());
        if (fil != null) {
            Opsaetning.hent().setSidsteFilOpdaterSted(opdaterStedJCheckBox.getSelectedObjects() != null);
        }
        Opsaetning.hent().setSidsteFilStedIndex(stedMyJComboBox.getSelectedIndex());
        
        // Read before the branch because both modes store it, under separate Opsaetning keys.
        int kommentarIndex = getKommentarIndex();
        if (fil != null) {
            Opsaetning.hent().setSidsteFilOpdaterKategorierIndex(opdaterKategoriMyJComboBox.getSelectedIndex());
            Opsaetning.hent().setSidsteFilEditKommentarIndex(kommentarIndex);
            // In edit mode the text is kept for next time only when an edit view was chosen; in
            // create mode it is always kept.
            if (opdaterKommentar()) {
                Opsaetning.hent().setSidsteFilKommentar(kommentarEditJTextArea.getText());
            }
        } else {
            Opsaetning.hent().setSidsteFilCreateKommentarIndex(kommentarIndex);
            Opsaetning.hent().setSidsteFilKommentar(kommentarEditJTextArea.getText());
        }
    }
    
    /**
     * True when either edit button is selected. In create mode only these two buttons exist, so
     * after construction this is true there.
     */
    private boolean opdaterKommentar() {
        return (kommentarEditJRadioButton != null && kommentarEditJRadioButton.getSelectedObjects() != null) || (kommentarEditWordWrapJRadioButton != null && kommentarEditWordWrapJRadioButton.getSelectedObjects() != null);
    }
    
    /**
     * Er der valgt noget der skal opdateres.
     */
    public boolean opdateringValgt() {
        // Create mode always counts as an update. The fil == null test short-circuits before the
        // edit-only controls, which are null in create mode, are touched.
        return (this.fil == null)
            || opdaterRefLevelJCheckBox.getSelectedObjects() != null
            || opdaterStedJCheckBox.getSelectedObjects() != null
            || opdaterKategoriMyJComboBox.getSelectedIndex() != 0
            || opdaterKommentar();
    }
    
    /**
     * Returns a fresh list on each call, which the caller then owns. opdaterFileToolElement
     * disposes that list unless it hands it to the target, which is why the cached snapshot is
     * cloned rather than returned directly.
     */
    private KategoriList getKategorier() {
        if (opdaterKategorier != null) {
            return opdaterKategorier.clone("RedigerFilComponent2"); //Skal clones da den bliver dispoed
        } else {
            return tilfoejKategorierKategoriListPanel.getKategorierCloned();
        }
    }
    
    private void addWebPage(String urlString) {
        // The current choices are applied only when the model accepts the new page, that is, when
        // add returns true.
        WebPage webPage = new WebPage(urlString);
        if (Model.getModel().add(webPage)) {
            this.opdaterFil(webPage);
            if (fil instanceof WebPage) {
                //fil må ikke være null
                webPage.setTilfoejetFraNoUndo(((WebPage) fil).getFraFilnavn().toString());
            }
        }
    }
    
    private void viewWebPage(String urlString) {
        // A URL that the model does not know produces an error message and nothing is opened.
        FileToolElement fundetFileToolElement = Model.getModel().findUrl(urlString);
        if (fundetFileToolElement == null) {
            GUIUtil.showErrorMessage("URL \"" + urlString + "\" blev ikke fundet");
            return;
        }
        // The found element is wrapped in a filetool.fl list and shown in a new GUIVisImageJFrame
        // with an empty Filter.
        List<filetool.fl.FileToolElement> modelList = new ArrayList<filetool.fl.FileToolElement>();
        modelList.add(new filetool.fl.FileToolElement(fundetFileToolElement));
        new GUIVisImageJFrame(modelList,new Filter());
    }
    
    public void opdaterFileToolElement(FileToolElement fileToolElement) {
        // The sted is written in create mode, or in edit mode when its checkbox is selected; the
        // combo index is used directly as the ALLE_STEDER index.
        if (fil == null || opdaterStedJCheckBox.getSelectedObjects() != null) {
            fileToolElement.setSted(FileToolElement.ALLE_STEDER[stedMyJComboBox.getSelectedIndex()]);
        }
        // The list is fetched once. For mode 2 (Sæt) it is handed to the target, and the local
        // reference is set to null so the final dispose skips it; in every other case the list is
        // disposed after use.
        KategoriList kategorierPassedToTarget = getKategorier();
        if (fil == null) {
            fileToolElement.addKategorier(kategorierPassedToTarget);
        } else {
            switch (opdaterKategoriMyJComboBox.getSelectedIndex()) {
                // Mode 0 leaves the categories unchanged, but the fetched list is still disposed
                // at the end.
                case 0: break;
                case 1: fileToolElement.addKategorier(kategorierPassedToTarget);break;
                case 2: fileToolElement.setKategorier(kategorierPassedToTarget);kategorierPassedToTarget = null;break;
                case 3: fileToolElement.removeKategorier(kategorierPassedToTarget);break;
                default: throw new RuntimeException("Internal error");
            }
        }
        if (fil == null || opdaterKommentar()) {
            // In create mode, or with an edit view selected in edit mode, the text replaces the
            // target's kommentar, even when it is empty.
            fileToolElement.setKommentar(kommentarEditJTextArea.getText()); //Altid man ændre hvis man vælger den;
        }
        if (kategorierPassedToTarget != null) {
            kategorierPassedToTarget.dispose();
        }
    }
    
    /**
     * Folders get only the shared fields: sted, kategorier and kommentar.
     */
    public void opdaterMappe(Mappe mappe) {
        opdaterFileToolElement(mappe);
    }
    
    public void opdaterFil(Fil fil) {
        // The parameter shadows the field, so this.fil is what picks the mode while fil is the
        // target. The ref level is written in create mode, or in edit mode when its checkbox is
        // selected.
        if (this.fil == null || opdaterRefLevelJCheckBox.getSelectedObjects() != null) {
            fil.setRefLevel((int) refLevelNumberJField.getNumber());
        }
        opdaterFileToolElement(fil);
    }
    
    /**
     * Takes one snapshot of the panel's categories so that every element in a batch gets its own
     * clone of the same list. Pair this call with opdaterOperationDispose.
     */
    public void opdaterOperationStart() {
        opdaterKategorier = tilfoejKategorierKategoriListPanel.getKategorierCloned();
    }
    
    public void opdaterOperationDispose() {
        // Releases the snapshot and resets it to null, so later calls to getKategorier read the
        // panel again.
        opdaterKategorier.dispose();
        opdaterKategorier = null;
    }
    
    public void dispose() {
        // Used when the dialog closes without OK: a view index is stored so the same view reopens
        // next time, but an edit index is not stored in that case. The category panel is disposed
        // either way.
        if (!opsaetningGemt && !opdaterKommentar()) { //Hvis ikke OK bliver trykket skal aktuelt kommentar index gemmes
            int kommentarIndex = getKommentarIndex();
            if (fil != null) {
                Opsaetning.hent().setSidsteFilEditKommentarIndex(kommentarIndex);
            } else {
                Opsaetning.hent().setSidsteFilCreateKommentarIndex(kommentarIndex);
            }
        }
        tilfoejKategorierKategoriListPanel.dispose();
    }
}
