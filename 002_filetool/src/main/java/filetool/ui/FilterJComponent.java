/*
 * Swing panel that edits every setting of a Filter as a long grid of rows, plus a list of sort
 * keys on the east side whose order can be changed. Each row pairs an Aktiv check box and a
 * Negeret check box with either one text field or combo box, or a from/to pair of number or date
 * fields. The constructor builds all widgets and ends by calling opdater, which copies the bound
 * filter into the widgets, or disables them all when no filter is bound. Saving goes the other
 * way: validateFields checks the wildcard text fields, and gemAendringer packs every widget value
 * into a new Filter and, inside a FileToolOperation, copies it onto the bound filter. The panel is
 * registered as a listener on the bound filter, so any action event from that filter reloads all
 * widgets; setFilter moves that registration and fjernActionListeners removes it.
 */
package filetool.ui;

import arcommon.StringUtil;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJList;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.other.GUIUtil;

import filetool.en.Fil;
import filetool.en.FileToolElement;
import filetool.en.Filter;
import filetool.en.WebPage;
import filetool.util.ui.DateJComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Each filter setting has its own widget fields here, and the same fields appear in four places:
 * the constructor's layout, the copy from filter to widgets in opdater, the enable/disable block
 * at the end of opdater, and the setAlle call in gemAendringer. A new setting needs all four, and
 * the setAlle argument must sit in the matching position.
 */
public class FilterJComponent extends JPanel
{

  /**
   * Offsets between stored filter values and combo box positions: stored value = selected position
   * minus offset. The content combo (Unik, Nan, Ukendt, Dublet) therefore covers −3..0, with −3 at
   * 'Unik' and 0 at 'Dublet'; the animation combo (Nan, Ukendt, Ja, Nej) covers −2..1, with 0 at
   * 'Ja'. opdater adds the offset and gemAendringer subtracts it, so the order of the items and
   * these offsets must change together.
   */
  public static final int
    COMPARE_INDEX_OFFSET = 3,
    ANIMATION_INDEX_OFFSET = 2
    ;

  /**
   * Name text; spans columns 1..5 and, unlike the wildcard fields, is not passed through
   * validateFields.
   */
  private MyJTextField navnMyJTextField;
  /**
   * Every setting has this pair of boxes: both are set from the filter's get...Aktiv and
   * get...Negeret values in opdater and read back with isSelected in gemAendringer.
   */
  private JCheckBox filnavnWildcardAktivJCheckBox,filnavnWildcardNegeretJCheckBox;
  private MyJTextField filnavnWildcardMyJTextField;
  private JCheckBox endelseWildcardAktivJCheckBox,endelseWildcardNegeretJCheckBox;
  private MyJTextField endelseWildcardMyJTextField;
  private JCheckBox tilfoejetFraWildcardAktivJCheckBox,tilfoejetFraWildcardNegeretJCheckBox;
  private MyJTextField tilfoejetFraWildcardMyJTextField;
  private JCheckBox wildcardAktivJCheckBox,wildcardNegeretJCheckBox;
  private MyJTextField wildcardMyJTextField;
  private JCheckBox kommentarAktivJCheckBox,kommentarNegeretJCheckBox;
  private MyJTextField kommentarMyJTextField;
  private JCheckBox sizeFilterAktivJCheckBox,sizeNegeretJCheckBox;
  /**
   * Size bounds; unlike most number fields here, their getNumber values go to setAlle without an
   * int cast, as do the fraFilLaengde bounds.
   */
  private NumberFieldJComponent sizeFraNumberField;
  private NumberFieldJComponent sizeTilNumberField;
  private JCheckBox animationAktivJCheckBox,animationNegeretJCheckBox;
  /**
   * Combo position maps to the stored animation value through ANIMATION_INDEX_OFFSET.
   */
  private MyJComboBox animationMyJComboBox;
  private JCheckBox hoejdeAktivJCheckBox,hoejdeNegeretJCheckBox;
  private NumberFieldJComponent hoejdeFraNumberJField;
  private NumberFieldJComponent hoejdeTilNumberJField;
  private JCheckBox breddeAktivJCheckBox,breddeNegeretJCheckBox;
  private NumberFieldJComponent breddeFraNumberJField;
  private NumberFieldJComponent breddeTilNumberJField;
  private JCheckBox pixelsAktivJCheckBox,pixelsNegeretJCheckBox;
  private NumberFieldJComponent pixelsFraNumberJField;
  private NumberFieldJComponent pixelsTilNumberJField;
  private JCheckBox lengthAktivJCheckBox,lengthNegeretJCheckBox;
  private NumberFieldJComponent lengthFraNumberJField;
  private NumberFieldJComponent lengthTilNumberJField;
  private JCheckBox indholdAktivJCheckBox,indholdNegeretJCheckBox;
  /**
   * Combo position maps to the stored content value through COMPARE_INDEX_OFFSET.
   */
  private MyJComboBox indholdMyJComboBox;
  private JCheckBox dataIndholdAktivJCheckBox,dataIndholdNegeretJCheckBox;
  /**
   * Data-content text; it is not among the fields checked by validateFields, and the constructor
   * attaches no Enter key listener to it.
   */
  private MyJTextField dataindholdMyJTextField;
  private JCheckBox lastModifiedAktivJCheckBox,lastModifiedNegeretJCheckBox;
  /**
   * Last-modified bounds; the filter stores them as epoch milliseconds, wrapped in Date by opdater
   * and read back with getTime by gemAendringer.
   */
  private DateJComponent lastModifiedFraDateJComponent;
  private DateJComponent lastModifiedTilDateJComponent;
  private JCheckBox findesAktivJCheckBox,findesNegeretJCheckBox;
  /**
   * Items Ukendt, Ja and Nej stand for stored values −1, 0 and 1 through a fixed offset of 1.
   */
  private MyJComboBox findesMyJComboBox;
  private JCheckBox stedAktivJCheckBox,stedNegeretJCheckBox;
  /**
   * Position i shows the text for FileToolElement.ALLE_STEDER[i]; that array is the only link
   * between a list position and the stored location in both directions.
   */
  private MyJComboBox stedMyJComboBox;
  private JCheckBox kategoriAktivJCheckBox,kategoriNegeretJCheckBox;
  private NumberFieldJComponent minKategorierNumberJField;
  private NumberFieldJComponent maxKategorierNumberJField;
  /**
   * Category editor; opdater hands it a clone of the filter's categories, gemAendringer reads them
   * back with getKategorierCloned, and fjernActionListeners disposes it.
   */
  private KategoriListPanel kategoriListPanel;
  private JCheckBox kategoriPrefixAktivJCheckBox,kategoriPrefixNegeretJCheckBox;
  private MyJTextField kategoriPrefixMyJTextField;
  private JCheckBox typeAktivJCheckBox,typeNegeretJCheckBox;
  /**
   * Combo position is used as the FileToolElement.ElementType ordinal in both directions.
   */
  private MyJComboBox typeMyJComboBox;
  private JCheckBox antalUnderbibliotekerAktivJCheckBox,antalUnderbibliotekerNegeretJCheckBox;
  private NumberFieldJComponent antalUnderbibliotekerFraNumberJField;
  private NumberFieldJComponent antalUnderbibliotekerTilNumberJField;
  private JCheckBox antalFilerAktivJCheckBox,antalFilerNegeretJCheckBox;
  private NumberFieldJComponent antalFilerFraNumberJField;
  private NumberFieldJComponent antalFilerTilNumberJField;
  private JCheckBox antalElementerAktivJCheckBox,antalElementerNegeretJCheckBox;
  private NumberFieldJComponent antalElementerFraNumberJField;
  private NumberFieldJComponent antalElementerTilNumberJField;
  private JCheckBox downloadStatusAktivJCheckBox,downloadStatusNegeretJCheckBox;
  /**
   * Position i shows WebPage.ALLE_DOWNLOAD_STATUSER[i]; opdater finds the position for the stored
   * status by searching that array.
   */
  private MyJComboBox downloadStatusMyJComboBox;
  private JCheckBox refLevelAktivJCheckBox,refLevelNegeretJCheckBox;
  private NumberFieldJComponent refLevelFraNumberJField;
  /**
   * The constructor gives the lower bound setMaximum(100) and the upper bound setMaximum(10000),
   * both with minimum 0.
   */
  private NumberFieldJComponent refLevelTilNumberJField;
  private JCheckBox refStatusAktivJCheckBox,refStatusNegeretJCheckBox;
  /**
   * Filled from Fil.ALLE_REF_STATUSER; gemAendringer maps the position back through that array.
   */
  private MyJComboBox refStatusMyJComboBox;
  private JCheckBox loopCountAktivJCheckBox,loopCountNegeretJCheckBox;
  private NumberFieldJComponent loopCountFraNumberJField;
  private NumberFieldJComponent loopCountTilNumberJField;
  private JCheckBox contentTypeAktivJCheckBox,contentTypeNegeretJCheckBox;
  private MyJTextField contentTypeMyJTextField;
  private JCheckBox fraFilLaengdeAktivJCheckBox,fraFilLaengdeNegeretJCheckBox;
  private NumberFieldJComponent fraFilLaengdeFraNumberJField;
  private NumberFieldJComponent fraFilLaengdeTilNumberJField;
  private JCheckBox fraFilLastModifiedAktivJCheckBox,fraFilLastModifiedNegeretJCheckBox;
  private DateJComponent fraFilLastModifiedFraNumberDateJComponent;
  private DateJComponent fraFilLastModifiedTilNumberDateJComponent;
  /**
   * Displays the sort keys in the order held by sortering, one text per key code from
   * converterSorteringTilString.
   */
  private MyJList sorteringList;
  /**
   * The ^ and v buttons move the selected key one place up or down in sortering.
   */
  private JButton sorteringUpJButton,sorteringDownJButton;
  /**
   * Sort order as a sequence of key codes in 0..39, changed in place by the up/down handlers. When
   * a filter is bound it is the array returned by getSortering; otherwise opdater builds the order
   * 0..39. gemAendringer passes this same array to setAlle.
   */
  private int[] sortering;
  /**
   * Created only when showButtons is true; opdater and enterPressed test it for null to find out
   * whether the button row exists.
   */
  private JButton applyJButton;
  private JButton refreshJButton;
  /**
   * Bound filter, possibly null; while it is null every widget is disabled.
   */
  private Filter filter;
  /**
   * Kept in a field so the same instance can be removed from the filter again in setFilter and
   * fjernActionListeners.
   */
  private ActionListener actionListener;

  /** Constructor */
  public FilterJComponent(Filter filter,boolean showButtons)
  {
    // The filter may be null; showButtons decides whether the Anvend and Refresh buttons exist,
    // and with them whether Enter applies the changes.
    this.filter=filter;

    // Any action event from the bound filter reloads every widget through
    // eventFilterActionPerformed and opdater, replacing edits not yet saved.
    actionListener=new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        eventFilterActionPerformed();
      }
    };
    // Registered only when a filter is given; with null, setFilter registers the listener once a
    // filter is set.
    if (this.filter!=null) this.filter.addActionListener(actionListener);

    // One shared adapter is attached to most input widgets and to several Aktiv check boxes; a
    // typed Enter in any of them goes to enterPressed, which applies only when the button row
    // exists.
    KeyAdapter keyAdapter=new KeyAdapter()
    {
      public void keyTyped(KeyEvent event)
      {
        eventFeltKeyTyped(event);
      }
    };

    // The panel's areas: CENTER holds a scroll pane around the grid of filter rows, EAST the sort
    // list with its up/down buttons, and SOUTH the optional button row.
    setLayout(new BorderLayout());

    JPanel mainMyJPanel=new JPanel();
    this.add(mainMyJPanel,BorderLayout.CENTER);
    mainMyJPanel.setLayout(new BorderLayout());
    JScrollPane tableJScrollPane=new JScrollPane();
    mainMyJPanel.add(tableJScrollPane,BorderLayout.CENTER);
    // Scrolls by ten pixels per unit step of the vertical bar, since the grid is much taller than
    // one screen row.
    tableJScrollPane.getVerticalScrollBar().setUnitIncrement(10);

    JPanel onlySouthJPanel=new JPanel();
    tableJScrollPane.setViewportView(onlySouthJPanel);
    // One GridBagConstraints object is reused for every cell, so each row starts by resetting
    // fill, gridwidth, gridx and weightx and by advancing gridy; a missing reset carries the
    // previous cell's setting into the next cell.
    onlySouthJPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc=new GridBagConstraints();

    JLabel navnJLabel=new JLabel("Navn");
    gbc.anchor=GridBagConstraints.WEST;
    onlySouthJPanel.add(navnJLabel,gbc);

    // Navn
    navnMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    // The name field spans the five columns to the right of its label.
    gbc.gridwidth=5;
    gbc.gridx=1;
    gbc.weightx=1d;
    onlySouthJPanel.add(navnMyJTextField,gbc);
    navnMyJTextField.addKeyListener(keyAdapter);

    // Rows use six columns: 0 holds the Aktiv box, 1 the Negeret box, and 2..5 either one widget
    // spanning four columns, as here, or the sequence Fra label, from-field, Til label, to-field.
    // Only the value widgets get weightx 1, so extra width goes to them.
    filnavnWildcardAktivJCheckBox=new JCheckBox("Filnavn wildcard");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(filnavnWildcardAktivJCheckBox,gbc);

    filnavnWildcardNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(filnavnWildcardNegeretJCheckBox,gbc);

    // Wildcard text; validateFields checks it with StringUtil.multiWildcardError before saving.
    filnavnWildcardMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(filnavnWildcardMyJTextField,gbc);
    filnavnWildcardMyJTextField.addKeyListener(keyAdapter);

    endelseWildcardAktivJCheckBox=new JCheckBox("Endelse wildcard");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(endelseWildcardAktivJCheckBox,gbc);

    endelseWildcardNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(endelseWildcardNegeretJCheckBox,gbc);

    endelseWildcardMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(endelseWildcardMyJTextField,gbc);
    endelseWildcardMyJTextField.addKeyListener(keyAdapter);

    tilfoejetFraWildcardAktivJCheckBox=new JCheckBox("Tilføjet fra wildcard");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(tilfoejetFraWildcardAktivJCheckBox,gbc);

    tilfoejetFraWildcardNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(tilfoejetFraWildcardNegeretJCheckBox,gbc);

    tilfoejetFraWildcardMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(tilfoejetFraWildcardMyJTextField,gbc);
    tilfoejetFraWildcardMyJTextField.addKeyListener(keyAdapter);

    wildcardAktivJCheckBox=new JCheckBox("Wildcard");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(wildcardAktivJCheckBox,gbc);

    wildcardNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(wildcardNegeretJCheckBox,gbc);

    wildcardMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(wildcardMyJTextField,gbc);
    wildcardMyJTextField.addKeyListener(keyAdapter);

    kommentarAktivJCheckBox=new JCheckBox("Kommentar");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(kommentarAktivJCheckBox,gbc);

    kommentarNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(kommentarNegeretJCheckBox,gbc);

    kommentarMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(kommentarMyJTextField,gbc);
    kommentarMyJTextField.addKeyListener(keyAdapter);
    
    sizeFilterAktivJCheckBox=new JCheckBox("Size");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(sizeFilterAktivJCheckBox,gbc);
    // In this row the Enter adapter is also attached to the Aktiv box, so an Enter typed while the
    // box has focus applies the changes.
    sizeFilterAktivJCheckBox.addKeyListener(keyAdapter);

    sizeNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(sizeNegeretJCheckBox,gbc);

    JLabel sizeFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(sizeFraJLabel,gbc);

    sizeFraNumberField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(sizeFraNumberField,gbc);
    sizeFraNumberField.addKeyListener(keyAdapter);
    // Both size bounds get setMinimum(0); the other from/to number rows below follow the same
    // pattern.
    sizeFraNumberField.setMinimum(0);

    JLabel sizeTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(sizeTilJLabel,gbc);

    sizeTilNumberField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(sizeTilNumberField,gbc);
    sizeTilNumberField.addKeyListener(keyAdapter);
    sizeTilNumberField.setMinimum(0);

    animationAktivJCheckBox=new JCheckBox("Animation");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(animationAktivJCheckBox,gbc);

    animationNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(animationNegeretJCheckBox,gbc);

    animationMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(animationMyJComboBox,gbc);
    animationMyJComboBox.addKeyListener(keyAdapter);
    // Positions 0..3; with ANIMATION_INDEX_OFFSET 2 they stand for stored values −2, −1, 0 and 1.
    animationMyJComboBox.addItem("Nan");
    animationMyJComboBox.addItem("Ukendt");
    animationMyJComboBox.addItem("Ja");
    animationMyJComboBox.addItem("Nej");

    hoejdeAktivJCheckBox=new JCheckBox("Højde");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(hoejdeAktivJCheckBox,gbc);
    hoejdeAktivJCheckBox.addKeyListener(keyAdapter);

    hoejdeNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(hoejdeNegeretJCheckBox,gbc);

    JLabel hoejdeFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(hoejdeFraJLabel,gbc);

    hoejdeFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(hoejdeFraNumberJField,gbc);
    hoejdeFraNumberJField.addKeyListener(keyAdapter);
    hoejdeFraNumberJField.setMinimum(0);

    JLabel hoejdeTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(hoejdeTilJLabel,gbc);

    hoejdeTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(hoejdeTilNumberJField,gbc);
    hoejdeTilNumberJField.addKeyListener(keyAdapter);
    hoejdeTilNumberJField.setMinimum(0);

    breddeAktivJCheckBox=new JCheckBox("Bredde");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(breddeAktivJCheckBox,gbc);
    breddeAktivJCheckBox.addKeyListener(keyAdapter);

    breddeNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(breddeNegeretJCheckBox,gbc);

    JLabel breddeFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(breddeFraJLabel,gbc);

    breddeFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(breddeFraNumberJField,gbc);
    breddeFraNumberJField.addKeyListener(keyAdapter);
    breddeFraNumberJField.setMinimum(0);

    JLabel breddeTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(breddeTilJLabel,gbc);

    breddeTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(breddeTilNumberJField,gbc);
    breddeTilNumberJField.addKeyListener(keyAdapter);
    breddeTilNumberJField.setMinimum(0);

    pixelsAktivJCheckBox=new JCheckBox("Pixels");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(pixelsAktivJCheckBox,gbc);
    pixelsAktivJCheckBox.addKeyListener(keyAdapter);

    pixelsNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(pixelsNegeretJCheckBox,gbc);

    JLabel pixelsFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(pixelsFraJLabel,gbc);

    pixelsFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(pixelsFraNumberJField,gbc);
    pixelsFraNumberJField.addKeyListener(keyAdapter);
    pixelsFraNumberJField.setMinimum(0);

    JLabel pixelsTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(pixelsTilJLabel,gbc);

    pixelsTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(pixelsTilNumberJField,gbc);
    pixelsTilNumberJField.addKeyListener(keyAdapter);
    pixelsTilNumberJField.setMinimum(0);

    lengthAktivJCheckBox=new JCheckBox("Length");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(lengthAktivJCheckBox,gbc);
    lengthAktivJCheckBox.addKeyListener(keyAdapter);

    lengthNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(lengthNegeretJCheckBox,gbc);

    JLabel lengthFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(lengthFraJLabel,gbc);

    lengthFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(lengthFraNumberJField,gbc);
    lengthFraNumberJField.addKeyListener(keyAdapter);
    lengthFraNumberJField.setMinimum(0);

    JLabel lengthTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(lengthTilJLabel,gbc);

    lengthTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(lengthTilNumberJField,gbc);
    lengthTilNumberJField.addKeyListener(keyAdapter);
    lengthTilNumberJField.setMinimum(0);

    indholdAktivJCheckBox=new JCheckBox("Indhold");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(indholdAktivJCheckBox,gbc);

    indholdNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(indholdNegeretJCheckBox,gbc);

    indholdMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(indholdMyJComboBox,gbc);
    indholdMyJComboBox.addKeyListener(keyAdapter);
    // Positions 0..3; with COMPARE_INDEX_OFFSET 3 they stand for stored values −3, −2, −1 and 0.
    indholdMyJComboBox.addItem("Unik");
    indholdMyJComboBox.addItem("Nan");
    indholdMyJComboBox.addItem("Ukendt");
    indholdMyJComboBox.addItem("Dublet");

    dataIndholdAktivJCheckBox=new JCheckBox("Data indhold");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(dataIndholdAktivJCheckBox,gbc);

    dataIndholdNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(dataIndholdNegeretJCheckBox,gbc);

    // No key listener is added here, so Enter in this field does not apply.
    dataindholdMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(dataindholdMyJTextField,gbc);

    lastModifiedAktivJCheckBox=new JCheckBox("Last modified");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(lastModifiedAktivJCheckBox,gbc);
    lastModifiedAktivJCheckBox.addKeyListener(keyAdapter);

    lastModifiedNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(lastModifiedNegeretJCheckBox,gbc);

    JLabel lastModifiedFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(lastModifiedFraJLabel,gbc);

    lastModifiedFraDateJComponent=new DateJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(lastModifiedFraDateJComponent,gbc);
    lastModifiedFraDateJComponent.addKeyListener(keyAdapter);

    // This label uses the same name as the field lastModifiedTilDateJComponent and hides it for
    // the rest of the constructor, which is why the next lines reach the date component through
    // this.
    JLabel lastModifiedTilDateJComponent=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(lastModifiedTilDateJComponent,gbc);

    // Writes the field, not the label declared just above.
    this.lastModifiedTilDateJComponent=new DateJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(this.lastModifiedTilDateJComponent,gbc);
    this.lastModifiedTilDateJComponent.addKeyListener(keyAdapter);

    findesAktivJCheckBox=new JCheckBox("Findes");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(findesAktivJCheckBox,gbc);

    findesNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(findesNegeretJCheckBox,gbc);

    findesMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(findesMyJComboBox,gbc);
    findesMyJComboBox.addKeyListener(keyAdapter);
    // Positions 0..2 stand for stored values −1, 0 and 1: opdater adds 1 and gemAendringer
    // subtracts 1.
    findesMyJComboBox.addItem("Ukendt");
    findesMyJComboBox.addItem("Ja");
    findesMyJComboBox.addItem("Nej");

    stedAktivJCheckBox=new JCheckBox("Sted");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(stedAktivJCheckBox,gbc);

    stedNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(stedNegeretJCheckBox,gbc);

    stedMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(stedMyJComboBox,gbc);
    stedMyJComboBox.addKeyListener(keyAdapter);
    // The items are added in ALLE_STEDER order, so position i and ALLE_STEDER[i] describe the same
    // location.
    for (int i=0;i<FileToolElement.ALLE_STEDER.length;i++) stedMyJComboBox.addItem(FileToolElement.stedToString(FileToolElement.ALLE_STEDER[i]));

    kategoriAktivJCheckBox=new JCheckBox("Kategorier");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(kategoriAktivJCheckBox,gbc);

    kategoriNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(kategoriNegeretJCheckBox,gbc);

    JLabel minKategorierJLabel=new JLabel("Min");
    gbc.gridx=2;
    onlySouthJPanel.add(minKategorierJLabel,gbc);

    minKategorierNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(minKategorierNumberJField,gbc);
    minKategorierNumberJField.addKeyListener(keyAdapter);
    minKategorierNumberJField.setMinimum(0);

    // Fill is not reset to NONE before this label, so it and the following cells keep the
    // HORIZONTAL fill set for the min field.
    JLabel maxKategorierJLabel=new JLabel("Max");
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(maxKategorierJLabel,gbc);

    maxKategorierNumberJField=new NumberFieldJComponent();
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(maxKategorierNumberJField,gbc);
    maxKategorierNumberJField.addKeyListener(keyAdapter);
    maxKategorierNumberJField.setMinimum(0);

    // An empty label occupies column 0 of an extra row, so the category list panel starts in
    // column 1 and spans the remaining five columns; fill and weightx carry over from the Max
    // field.
    JLabel minKategorierJComboBox=new JLabel("");
    gbc.gridx=0;
    gbc.gridy++;
    onlySouthJPanel.add(minKategorierJComboBox,gbc);

    kategoriListPanel=new KategoriListPanel();
    gbc.gridx=1;
    // gridwidth 5 stays in effect until the next row resets it to 1.
    gbc.gridwidth=5;
    onlySouthJPanel.add(kategoriListPanel,gbc);

    kategoriPrefixAktivJCheckBox=new JCheckBox("Kategori prefix");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(kategoriPrefixAktivJCheckBox,gbc);

    kategoriPrefixNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(kategoriPrefixNegeretJCheckBox,gbc);

    kategoriPrefixMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(kategoriPrefixMyJTextField,gbc);
    kategoriPrefixMyJTextField.addKeyListener(keyAdapter);

    typeAktivJCheckBox=new JCheckBox("Type");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(typeAktivJCheckBox,gbc);

    typeNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(typeNegeretJCheckBox,gbc);

    typeMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(typeMyJComboBox,gbc);
    typeMyJComboBox.addKeyListener(keyAdapter);
    // The item order is used as the ElementType ordinal, so Fil, Mappe and Web page must stay in
    // the enum's declaration order.
    typeMyJComboBox.addItem("Fil");
    typeMyJComboBox.addItem("Mappe");
    typeMyJComboBox.addItem("Web page");

    antalUnderbibliotekerAktivJCheckBox=new JCheckBox("Antal underbiblioteker");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(antalUnderbibliotekerAktivJCheckBox,gbc);
    antalUnderbibliotekerAktivJCheckBox.addKeyListener(keyAdapter);

    antalUnderbibliotekerNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(antalUnderbibliotekerNegeretJCheckBox,gbc);

    JLabel antalUnderbibliotekerFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(antalUnderbibliotekerFraJLabel,gbc);

    antalUnderbibliotekerFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(antalUnderbibliotekerFraNumberJField,gbc);
    antalUnderbibliotekerFraNumberJField.addKeyListener(keyAdapter);
    antalUnderbibliotekerFraNumberJField.setMinimum(0);

    JLabel antalUnderbibliotekerTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(antalUnderbibliotekerTilJLabel,gbc);

    antalUnderbibliotekerTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(antalUnderbibliotekerTilNumberJField,gbc);
    antalUnderbibliotekerTilNumberJField.addKeyListener(keyAdapter);
    antalUnderbibliotekerTilNumberJField.setMinimum(0);

    antalFilerAktivJCheckBox=new JCheckBox("Antal filer");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(antalFilerAktivJCheckBox,gbc);
    antalFilerAktivJCheckBox.addKeyListener(keyAdapter);

    antalFilerNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(antalFilerNegeretJCheckBox,gbc);

    JLabel antalFilerFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(antalFilerFraJLabel,gbc);

    antalFilerFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(antalFilerFraNumberJField,gbc);
    antalFilerFraNumberJField.addKeyListener(keyAdapter);
    antalFilerFraNumberJField.setMinimum(0);

    JLabel antalFilerTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(antalFilerTilJLabel,gbc);

    antalFilerTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(antalFilerTilNumberJField,gbc);
    antalFilerTilNumberJField.addKeyListener(keyAdapter);
    antalFilerTilNumberJField.setMinimum(0);

    antalElementerAktivJCheckBox=new JCheckBox("Antal elementer");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(antalElementerAktivJCheckBox,gbc);
    antalElementerAktivJCheckBox.addKeyListener(keyAdapter);

    antalElementerNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(antalElementerNegeretJCheckBox,gbc);

    JLabel antalElementerFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(antalElementerFraJLabel,gbc);

    antalElementerFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(antalElementerFraNumberJField,gbc);
    antalElementerFraNumberJField.addKeyListener(keyAdapter);
    antalElementerFraNumberJField.setMinimum(0);

    JLabel antalElementerTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(antalElementerTilJLabel,gbc);

    antalElementerTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(antalElementerTilNumberJField,gbc);
    antalElementerTilNumberJField.addKeyListener(keyAdapter);
    antalElementerTilNumberJField.setMinimum(0);

    downloadStatusAktivJCheckBox=new JCheckBox("Download status");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(downloadStatusAktivJCheckBox,gbc);

    downloadStatusNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(downloadStatusNegeretJCheckBox,gbc);

    downloadStatusMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(downloadStatusMyJComboBox,gbc);
    downloadStatusMyJComboBox.addKeyListener(keyAdapter);
    // Items are added in ALLE_DOWNLOAD_STATUSER order, which is what lets gemAendringer turn the
    // selected position back into a status through that array.
    for (int i=0;i<WebPage.ALLE_DOWNLOAD_STATUSER.length;i++)
    {
      int downloadStatus=WebPage.ALLE_DOWNLOAD_STATUSER[i];
      downloadStatusMyJComboBox.addItem(WebPage.downloadStatusToString(downloadStatus));
    }

    refLevelAktivJCheckBox=new JCheckBox("Ref level");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(refLevelAktivJCheckBox,gbc);
    refLevelAktivJCheckBox.addKeyListener(keyAdapter);

    refLevelNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(refLevelNegeretJCheckBox,gbc);

    JLabel refLevelFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(refLevelFraJLabel,gbc);

    refLevelFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(refLevelFraNumberJField,gbc);
    refLevelFraNumberJField.addKeyListener(keyAdapter);
    refLevelFraNumberJField.setMinimum(0);
    // The lower bound is capped at 100 while the upper bound below allows up to 10000.
    refLevelFraNumberJField.setMaximum(100);

    JLabel refLevelTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(refLevelTilJLabel,gbc);

    refLevelTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(refLevelTilNumberJField,gbc);
    refLevelTilNumberJField.addKeyListener(keyAdapter);
    refLevelTilNumberJField.setMinimum(0);
    // Upper ref-level bound, with a higher maximum than the lower bound.
    refLevelTilNumberJField.setMaximum(10000);

    refStatusAktivJCheckBox=new JCheckBox("Ref status");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(refStatusAktivJCheckBox,gbc);

    refStatusNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(refStatusNegeretJCheckBox,gbc);

    refStatusMyJComboBox=new MyJComboBox();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(refStatusMyJComboBox,gbc);
    refStatusMyJComboBox.addKeyListener(keyAdapter);
    // Items are added in ALLE_REF_STATUSER order; gemAendringer turns the selected position back
    // into a status through this array, while opdater uses the stored status value itself as the
    // position.
    for (int i=0;i<Fil.ALLE_REF_STATUSER.length;i++)
    {
      int refStatus=Fil.ALLE_REF_STATUSER[i];
      refStatusMyJComboBox.addItem(Fil.refStatusToString(refStatus));
    }

    loopCountAktivJCheckBox=new JCheckBox("Loop count");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(loopCountAktivJCheckBox,gbc);
    loopCountAktivJCheckBox.addKeyListener(keyAdapter);

    loopCountNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(loopCountNegeretJCheckBox,gbc);

    JLabel loopCountFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(loopCountFraJLabel,gbc);

    loopCountFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(loopCountFraNumberJField,gbc);
    loopCountFraNumberJField.addKeyListener(keyAdapter);
    loopCountFraNumberJField.setMinimum(0);
    // Both loop-count bounds receive minimum 0 and maximum 100.
    loopCountFraNumberJField.setMaximum(100);

    JLabel loopCountTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(loopCountTilJLabel,gbc);

    loopCountTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(loopCountTilNumberJField,gbc);
    loopCountTilNumberJField.addKeyListener(keyAdapter);
    loopCountTilNumberJField.setMinimum(0);
    loopCountTilNumberJField.setMaximum(100);

    contentTypeAktivJCheckBox=new JCheckBox("Content type");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(contentTypeAktivJCheckBox,gbc);

    contentTypeNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(contentTypeNegeretJCheckBox,gbc);

    // Content-type text; validateFields checks it as a wildcard list, but no Enter key listener is
    // attached to it.
    contentTypeMyJTextField=new MyJTextField();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=4;
    gbc.gridx=2;
    gbc.weightx=1d;
    onlySouthJPanel.add(contentTypeMyJTextField,gbc);

    fraFilLaengdeAktivJCheckBox=new JCheckBox("Fra fil længde");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(fraFilLaengdeAktivJCheckBox,gbc);
    fraFilLaengdeAktivJCheckBox.addKeyListener(keyAdapter);

    fraFilLaengdeNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(fraFilLaengdeNegeretJCheckBox,gbc);

    JLabel fraFilLaengdeFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(fraFilLaengdeFraJLabel,gbc);

    fraFilLaengdeFraNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(fraFilLaengdeFraNumberJField,gbc);
    fraFilLaengdeFraNumberJField.addKeyListener(keyAdapter);
    fraFilLaengdeFraNumberJField.setMinimum(0);

    JLabel fraFilLaengdeTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(fraFilLaengdeTilJLabel,gbc);

    fraFilLaengdeTilNumberJField=new NumberFieldJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(fraFilLaengdeTilNumberJField,gbc);
    fraFilLaengdeTilNumberJField.addKeyListener(keyAdapter);
    fraFilLaengdeTilNumberJField.setMinimum(0);

    fraFilLastModifiedAktivJCheckBox=new JCheckBox("Fra fil last modified");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridwidth=1;
    gbc.gridx=0;
    gbc.gridy++;
    gbc.weightx=0d;
    onlySouthJPanel.add(fraFilLastModifiedAktivJCheckBox,gbc);
    fraFilLastModifiedAktivJCheckBox.addKeyListener(keyAdapter);

    fraFilLastModifiedNegeretJCheckBox=new JCheckBox("Negeret");
    gbc.gridx=1;
    onlySouthJPanel.add(fraFilLastModifiedNegeretJCheckBox,gbc);

    JLabel fraFilLastModifiedFraJLabel=new JLabel("Fra");
    gbc.gridx=2;
    onlySouthJPanel.add(fraFilLastModifiedFraJLabel,gbc);

    // Date bounds for the from-file last-modified setting, handled like the last-modified row:
    // epoch milliseconds wrapped in Date on load and read with getTime on save.
    fraFilLastModifiedFraNumberDateJComponent=new DateJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=3;
    gbc.weightx=1d;
    onlySouthJPanel.add(fraFilLastModifiedFraNumberDateJComponent,gbc);
    fraFilLastModifiedFraNumberDateJComponent.addKeyListener(keyAdapter);

    JLabel fraFilLastModifiedTilJLabel=new JLabel("Til");
    gbc.fill=GridBagConstraints.NONE;
    gbc.gridx=4;
    gbc.weightx=0d;
    onlySouthJPanel.add(fraFilLastModifiedTilJLabel,gbc);

    fraFilLastModifiedTilNumberDateJComponent=new DateJComponent();
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridx=5;
    gbc.weightx=1d;
    onlySouthJPanel.add(fraFilLastModifiedTilNumberDateJComponent,gbc);
    fraFilLastModifiedTilNumberDateJComponent.addKeyListener(keyAdapter);

    JPanel sorteringJPanel=new JPanel();
    // In the EAST slot BorderLayout uses only the preferred width, so the sort panel is 175 pixels
    // wide and as tall as the centre area; the height of 20 has no effect there.
    sorteringJPanel.setPreferredSize(new Dimension(175,20));
    mainMyJPanel.add(sorteringJPanel,BorderLayout.EAST);
    sorteringJPanel.setLayout(new BorderLayout());

    sorteringList=new MyJList();
    sorteringJPanel.add(sorteringList,BorderLayout.CENTER);
    // Every selection change recomputes which of the up/down buttons can be used.
    sorteringList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent event)
      {
        eventSorteringListValueChanged();
      }
    });

    JPanel upDownJPanel=new JPanel();
    sorteringJPanel.add(upDownJPanel,BorderLayout.EAST);
    // Stacks the two buttons vertically, each taking half of the panel height.
    upDownJPanel.setLayout(new GridLayout(2,1));

    // Moves the selected key one place earlier; opdaterSorteringEnabled enables it only when the
    // selection is past the first entry.
    sorteringUpJButton=new JButton("^");
    upDownJPanel.add(sorteringUpJButton);
    sorteringUpJButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        eventSorteringUpActionPerformed();
      }
    });

    // Moves the selected key one place later; enabled only when a selection exists before the last
    // entry.
    sorteringDownJButton=new JButton("v");
    upDownJPanel.add(sorteringDownJButton);
    sorteringDownJButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        eventSorteringDownActionPerformed();
      }
    });

    // Without buttons, applyJButton and refreshJButton stay null, and Enter in a field does
    // nothing.
    if (showButtons)
    {
      JPanel southMyJPanel=new JPanel();

      this.add(southMyJPanel,BorderLayout.SOUTH);
      // Validates the wildcard fields and, only if all pass, saves through a FileToolOperation.
      applyJButton=new JButton("Anvend");
      southMyJPanel.add(applyJButton);
      applyJButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          eventAnvendActionPerformed();
        }
      });

      refreshJButton=new JButton("Refresh");
      southMyJPanel.add(refreshJButton);
      refreshJButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          // Inside this anonymous listener this is the listener itself, so the listener is what
          // the filter receives as event source. The filter is read at click time, so it is
          // whichever filter is bound then; among its registered listeners is this panel's
          // actionListener, whose handler reloads the widgets through opdater.
          FilterJComponent.this.filter.fireActionListeners(this,0,"Ændret");
        }
      });
    }

    // Runs last because opdater touches every widget; it loads the filter's values, or disables
    // everything and sets the order 0..39 when the filter is null.
    opdater();
  }
  
  public void setFilter(Filter filter)
  {
    // The same instance needs no change, and returning early also keeps unsaved edits from being
    // overwritten by opdater.
    if (this.filter==filter) return;
    // Unregistering from the old filter first means its later events no longer reload this panel.
    if (this.filter!=null) this.filter.removeActionListener(actionListener);
    this.filter=filter;
    if (this.filter!=null) this.filter.addActionListener(actionListener);
    // Reloads every widget from the new filter, or disables them all when it is null.
    opdater();
  }
  
  public Filter getFilter()
  {
    return filter;
  }

  /**
   * Copies every setting of the bound filter into its widget, then enables or disables all widgets
   * according to whether a filter is bound, and finally rebuilds the sort list and the button
   * states. It runs at construction, from setFilter and on every action event from the filter, so
   * it replaces whatever the user has typed but not saved.
   */
  private void opdater()
  {
    // Opdater klodserne.
    if (filter!=null)
    {
      navnMyJTextField.setText(filter.getNavn());
      filnavnWildcardAktivJCheckBox.setSelected(filter.getFilnavnWildcardAktiv());
      filnavnWildcardNegeretJCheckBox.setSelected(filter.getFilnavnWildcardNegeret());
      filnavnWildcardMyJTextField.setText(filter.getFilnavnWildcard());
      endelseWildcardAktivJCheckBox.setSelected(filter.getEndelseWildcardAktiv());
      endelseWildcardNegeretJCheckBox.setSelected(filter.getEndelseWildcardNegeret());
      endelseWildcardMyJTextField.setText(filter.getEndelseWildcard());
      tilfoejetFraWildcardAktivJCheckBox.setSelected(filter.getTilfoejetFraWildcardAktiv());
      tilfoejetFraWildcardNegeretJCheckBox.setSelected(filter.getTilfoejetFraWildcardNegeret());
      tilfoejetFraWildcardMyJTextField.setText(filter.getTilfoejetFraWildcard());
      wildcardAktivJCheckBox.setSelected(filter.getWildcardAktiv());
      wildcardNegeretJCheckBox.setSelected(filter.getWildcardNegeret());
      wildcardMyJTextField.setText(filter.getWildcard());
      kommentarAktivJCheckBox.setSelected(filter.getKommentarAktiv());
      kommentarNegeretJCheckBox.setSelected(filter.getKommentarNegeret());
      kommentarMyJTextField.setText(filter.getKommentar());
      sizeFilterAktivJCheckBox.setSelected(filter.getSizeAktiv());
      sizeNegeretJCheckBox.setSelected(filter.getSizeNegeret());
      sizeFraNumberField.setNumber(filter.getSizeFra());
      sizeTilNumberField.setNumber(filter.getSizeTil());
      animationAktivJCheckBox.setSelected(filter.getAnimationAktiv());
      animationNegeretJCheckBox.setSelected(filter.getAnimationNegeret());
      // Stored value plus 2 gives the combo position, e.g. a stored animation of 0 selects
      // position 2, 'Ja', and −2 selects position 0, 'Nan'.
      animationMyJComboBox.setSelectedIndex(filter.getAnimation()+ANIMATION_INDEX_OFFSET);
      hoejdeAktivJCheckBox.setSelected(filter.getHoejdeAktiv());
      hoejdeNegeretJCheckBox.setSelected(filter.getHoejdeNegeret());
      hoejdeFraNumberJField.setNumber(filter.getHoejdeFra());
      hoejdeTilNumberJField.setNumber(filter.getHoejdeTil());
      breddeAktivJCheckBox.setSelected(filter.getBreddeAktiv());
      breddeNegeretJCheckBox.setSelected(filter.getBreddeNegeret());
      breddeFraNumberJField.setNumber(filter.getBreddeFra());
      breddeTilNumberJField.setNumber(filter.getBreddeTil());
      pixelsAktivJCheckBox.setSelected(filter.getPixelsAktiv());
      pixelsNegeretJCheckBox.setSelected(filter.getPixelsNegeret());
      pixelsFraNumberJField.setNumber(filter.getPixelsFra());
      pixelsTilNumberJField.setNumber(filter.getPixelsTil());
      lengthAktivJCheckBox.setSelected(filter.getLengthAktiv());
      lengthNegeretJCheckBox.setSelected(filter.getLengthNegeret());
      lengthFraNumberJField.setNumber(filter.getLengthFra());
      lengthTilNumberJField.setNumber(filter.getLengthTil());
      indholdAktivJCheckBox.setSelected(filter.getIndholdAktiv());
      indholdNegeretJCheckBox.setSelected(filter.getIndholdNegeret());
      // Stored value plus 3 gives the combo position, e.g. a stored content value of −1 selects
      // position 2, 'Ukendt'.
      indholdMyJComboBox.setSelectedIndex(filter.getIndhold()+COMPARE_INDEX_OFFSET);
      dataIndholdAktivJCheckBox.setSelected(filter.getDataIndholdAktiv());
      dataIndholdNegeretJCheckBox.setSelected(filter.getDataIndholdNegeret());
      dataindholdMyJTextField.setText(filter.getDataIndhold());
      lastModifiedAktivJCheckBox.setSelected(filter.getLastModifiedAktiv());
      lastModifiedNegeretJCheckBox.setSelected(filter.getLastModifiedNegeret());
      // The stored bounds are epoch milliseconds, wrapped in Date for the date components.
      lastModifiedFraDateJComponent.setDate(new Date(filter.getLastModifiedFra()));
      lastModifiedTilDateJComponent.setDate(new Date(filter.getLastModifiedTil()));
      findesAktivJCheckBox.setSelected(filter.getFindesAktiv());
      findesNegeretJCheckBox.setSelected(filter.getFindesNegeret());
      // Stored −1..1 becomes position 0..2, e.g. a stored 1 selects 'Nej'.
      findesMyJComboBox.setSelectedIndex(filter.getFindes()+1);
      stedAktivJCheckBox.setSelected(filter.getStedAktiv());
      stedNegeretJCheckBox.setSelected(filter.getStedNegeret());
      // A location not found in ALLE_STEDER gives −1; the combo then keeps its previous selection
      // instead of receiving an invalid position.
      int stedTilIndex=FileToolElement.stedTilIndex(filter.getSted());
      if (stedTilIndex!=-1) stedMyJComboBox.setSelectedIndex(stedTilIndex);
      kategoriAktivJCheckBox.setSelected(filter.getKategoriAktiv());
      kategoriNegeretJCheckBox.setSelected(filter.getKategoriNegeret());
      minKategorierNumberJField.setNumber(filter.getMinKategorier());
      maxKategorierNumberJField.setNumber(filter.getMaxKategorier());
      // The list panel receives the result of clone rather than the filter's own category object,
      // so edits in the panel reach the filter only through gemAendringer; when the filter has no
      // categories, null is passed on.
      kategoriListPanel.setKategorier(filter.getKategorier()==null?null:filter.getKategorier().clone("FilterJComponent"),true);
      kategoriPrefixAktivJCheckBox.setSelected(filter.getKategoriPrefixAktiv());
      kategoriPrefixNegeretJCheckBox.setSelected(filter.getKategoriPrefixNegeret());
      kategoriPrefixMyJTextField.setText(filter.getKategoriPrefix());
      typeAktivJCheckBox.setSelected(filter.getTypeAktiv());
      typeNegeretJCheckBox.setSelected(filter.getTypeNegeret());
      // The enum constant's ordinal is the combo position, the reverse of values()[position] in
      // gemAendringer.
      typeMyJComboBox.setSelectedIndex(filter.getType().ordinal());
      antalUnderbibliotekerAktivJCheckBox.setSelected(filter.getAntalUnderbibliotekerAktiv());
      antalUnderbibliotekerNegeretJCheckBox.setSelected(filter.getAntalUnderbibliotekerNegeret());
      antalUnderbibliotekerFraNumberJField.setNumber(filter.getAntalUnderbibliotekerFra());
      antalUnderbibliotekerTilNumberJField.setNumber(filter.getAntalUnderbibliotekerTil());
      antalFilerAktivJCheckBox.setSelected(filter.getAntalFilerAktiv());
      antalFilerNegeretJCheckBox.setSelected(filter.getAntalFilerNegeret());
      antalFilerFraNumberJField.setNumber(filter.getAntalFilerFra());
      antalFilerTilNumberJField.setNumber(filter.getAntalFilerTil());
      antalElementerAktivJCheckBox.setSelected(filter.getAntalElementerAktiv());
      antalElementerNegeretJCheckBox.setSelected(filter.getAntalElementerNegeret());
      antalElementerFraNumberJField.setNumber(filter.getAntalElementerFra());
      antalElementerTilNumberJField.setNumber(filter.getAntalElementerTil());
      downloadStatusAktivJCheckBox.setSelected(filter.getDownloadStatusAktiv());
      downloadStatusNegeretJCheckBox.setSelected(filter.getDownloadStatusNegeret());
      // Searches for the stored status; if it matches no entry, the combo keeps its previous
      // selection.
      for (int i=0;i<WebPage.ALLE_DOWNLOAD_STATUSER.length;i++)
      {
        if (WebPage.ALLE_DOWNLOAD_STATUSER[i]==filter.getDownloadStatus()) downloadStatusMyJComboBox.setSelectedIndex(i);
      }
      refLevelAktivJCheckBox.setSelected(filter.getRefLevelAktiv());
      refLevelNegeretJCheckBox.setSelected(filter.getRefLevelNegeret());
      refLevelFraNumberJField.setNumber(filter.getRefLevelFra());
      refLevelTilNumberJField.setNumber(filter.getRefLevelTil());
      refStatusAktivJCheckBox.setSelected(filter.getRefStatusAktiv());
      refStatusNegeretJCheckBox.setSelected(filter.getRefStatusNegeret());
      // Here the stored status value itself is used as the list position.
      refStatusMyJComboBox.setSelectedIndex(filter.getRefStatus());
      loopCountAktivJCheckBox.setSelected(filter.getLoopCountAktiv());
      loopCountNegeretJCheckBox.setSelected(filter.getLoopCountNegeret());
      loopCountFraNumberJField.setNumber(filter.getLoopCountFra());
      loopCountTilNumberJField.setNumber(filter.getLoopCountTil());
      contentTypeAktivJCheckBox.setSelected(filter.getContentTypeAktiv());
      contentTypeNegeretJCheckBox.setSelected(filter.getContentTypeNegeret());
      contentTypeMyJTextField.setText(filter.getContentType());
      fraFilLaengdeAktivJCheckBox.setSelected(filter.getFraFilLaengdeAktiv());
      fraFilLaengdeNegeretJCheckBox.setSelected(filter.getFraFilLaengdeNegeret());
      fraFilLaengdeFraNumberJField.setNumber(filter.getFraFilLaengdeFra());
      fraFilLaengdeTilNumberJField.setNumber(filter.getFraFilLaengdeTil());
      fraFilLastModifiedAktivJCheckBox.setSelected(filter.getFraFilLastModifiedAktiv());
      fraFilLastModifiedNegeretJCheckBox.setSelected(filter.getFraFilLastModifiedNegeret());
      fraFilLastModifiedFraNumberDateJComponent.setDate(new Date(filter.getFraFilLastModifiedFra()));
      fraFilLastModifiedTilNumberDateJComponent.setDate(new Date(filter.getFraFilLastModifiedTil()));
      // The array the filter returns; the up/down buttons change this array in place.
      sortering=filter.getSortering();
    }
    else
    {
      // With no filter, the list shows all 40 keys in code order 0..39, matching the cases of
      // converterSorteringTilString.
      sortering=new int[40];
      for (int i=0;i<sortering.length;i++) sortering[i]=i;
    }
    // Each widget is enabled exactly when a filter is bound, so a new widget needs a line in this
    // block as well.
    navnMyJTextField.setEnabled(filter!=null);
    filnavnWildcardAktivJCheckBox.setEnabled(filter!=null);
    filnavnWildcardNegeretJCheckBox.setEnabled(filter!=null);
    filnavnWildcardMyJTextField.setEnabled(filter!=null);
    endelseWildcardAktivJCheckBox.setEnabled(filter!=null);
    endelseWildcardNegeretJCheckBox.setEnabled(filter!=null);
    endelseWildcardMyJTextField.setEnabled(filter!=null);
    tilfoejetFraWildcardAktivJCheckBox.setEnabled(filter!=null);
    tilfoejetFraWildcardNegeretJCheckBox.setEnabled(filter!=null);
    tilfoejetFraWildcardMyJTextField.setEnabled(filter!=null);
    wildcardAktivJCheckBox.setEnabled(filter!=null);
    wildcardNegeretJCheckBox.setEnabled(filter!=null);
    wildcardMyJTextField.setEnabled(filter!=null);
    kommentarAktivJCheckBox.setEnabled(filter!=null);
    kommentarNegeretJCheckBox.setEnabled(filter!=null);
    kommentarMyJTextField.setEnabled(filter!=null);
    sizeFilterAktivJCheckBox.setEnabled(filter!=null);
    sizeNegeretJCheckBox.setEnabled(filter!=null);
    sizeFraNumberField.setEnabled(filter!=null);
    sizeTilNumberField.setEnabled(filter!=null);
    animationAktivJCheckBox.setEnabled(filter!=null);
    animationNegeretJCheckBox.setEnabled(filter!=null);
    animationMyJComboBox.setEnabled(filter!=null);
    hoejdeAktivJCheckBox.setEnabled(filter!=null);
    hoejdeNegeretJCheckBox.setEnabled(filter!=null);
    hoejdeFraNumberJField.setEnabled(filter!=null);
    hoejdeTilNumberJField.setEnabled(filter!=null);
    breddeAktivJCheckBox.setEnabled(filter!=null);
    breddeNegeretJCheckBox.setEnabled(filter!=null);
    breddeFraNumberJField.setEnabled(filter!=null);
    breddeTilNumberJField.setEnabled(filter!=null);
    pixelsAktivJCheckBox.setEnabled(filter!=null);
    pixelsNegeretJCheckBox.setEnabled(filter!=null);
    pixelsFraNumberJField.setEnabled(filter!=null);
    pixelsTilNumberJField.setEnabled(filter!=null);
    lengthAktivJCheckBox.setEnabled(filter!=null);
    lengthNegeretJCheckBox.setEnabled(filter!=null);
    lengthFraNumberJField.setEnabled(filter!=null);
    lengthTilNumberJField.setEnabled(filter!=null);
    indholdAktivJCheckBox.setEnabled(filter!=null);
    indholdNegeretJCheckBox.setEnabled(filter!=null);
    indholdMyJComboBox.setEnabled(filter!=null);
    dataIndholdAktivJCheckBox.setEnabled(filter!=null);
    dataIndholdNegeretJCheckBox.setEnabled(filter!=null);
    dataindholdMyJTextField.setEnabled(filter!=null);
    lastModifiedAktivJCheckBox.setEnabled(filter!=null);
    lastModifiedNegeretJCheckBox.setEnabled(filter!=null);
    lastModifiedFraDateJComponent.setEnabled(filter!=null);
    lastModifiedTilDateJComponent.setEnabled(filter!=null);
    findesAktivJCheckBox.setEnabled(filter!=null);
    findesNegeretJCheckBox.setEnabled(filter!=null);
    findesMyJComboBox.setEnabled(filter!=null);
    stedAktivJCheckBox.setEnabled(filter!=null);
    stedNegeretJCheckBox.setEnabled(filter!=null);
    stedMyJComboBox.setEnabled(filter!=null);
    kategoriAktivJCheckBox.setEnabled(filter!=null);
    kategoriNegeretJCheckBox.setEnabled(filter!=null);
    minKategorierNumberJField.setEnabled(filter!=null);
    maxKategorierNumberJField.setEnabled(filter!=null);
    kategoriListPanel.setEnabled(filter!=null);
    kategoriPrefixAktivJCheckBox.setEnabled(filter!=null);
    kategoriPrefixNegeretJCheckBox.setEnabled(filter!=null);
    kategoriPrefixMyJTextField.setEnabled(filter!=null);
    typeAktivJCheckBox.setEnabled(filter!=null);
    typeNegeretJCheckBox.setEnabled(filter!=null);
    typeMyJComboBox.setEnabled(filter!=null);
    antalUnderbibliotekerAktivJCheckBox.setEnabled(filter!=null);
    antalUnderbibliotekerNegeretJCheckBox.setEnabled(filter!=null);
    antalUnderbibliotekerFraNumberJField.setEnabled(filter!=null);
    antalUnderbibliotekerTilNumberJField.setEnabled(filter!=null);
    antalFilerAktivJCheckBox.setEnabled(filter!=null);
    antalFilerNegeretJCheckBox.setEnabled(filter!=null);
    antalFilerFraNumberJField.setEnabled(filter!=null);
    antalFilerTilNumberJField.setEnabled(filter!=null);
    antalElementerAktivJCheckBox.setEnabled(filter!=null);
    antalElementerNegeretJCheckBox.setEnabled(filter!=null);
    antalElementerFraNumberJField.setEnabled(filter!=null);
    antalElementerTilNumberJField.setEnabled(filter!=null);
    downloadStatusAktivJCheckBox.setEnabled(filter!=null);
    downloadStatusNegeretJCheckBox.setEnabled(filter!=null);
    downloadStatusMyJComboBox.setEnabled(filter!=null);
    refLevelAktivJCheckBox.setEnabled(filter!=null);
    refLevelNegeretJCheckBox.setEnabled(filter!=null);
    refLevelFraNumberJField.setEnabled(filter!=null);
    refLevelTilNumberJField.setEnabled(filter!=null);
    refStatusAktivJCheckBox.setEnabled(filter!=null);
    refStatusNegeretJCheckBox.setEnabled(filter!=null);
    refStatusMyJComboBox.setEnabled(filter!=null);
    loopCountAktivJCheckBox.setEnabled(filter!=null);
    loopCountNegeretJCheckBox.setEnabled(filter!=null);
    loopCountFraNumberJField.setEnabled(filter!=null);
    loopCountTilNumberJField.setEnabled(filter!=null);
    contentTypeAktivJCheckBox.setEnabled(filter!=null);
    contentTypeNegeretJCheckBox.setEnabled(filter!=null);
    contentTypeMyJTextField.setEnabled(filter!=null);
    fraFilLaengdeAktivJCheckBox.setEnabled(filter!=null);
    fraFilLaengdeNegeretJCheckBox.setEnabled(filter!=null);
    fraFilLaengdeFraNumberJField.setEnabled(filter!=null);
    fraFilLaengdeTilNumberJField.setEnabled(filter!=null);
    fraFilLastModifiedAktivJCheckBox.setEnabled(filter!=null);
    fraFilLastModifiedNegeretJCheckBox.setEnabled(filter!=null);
    fraFilLastModifiedFraNumberDateJComponent.setEnabled(filter!=null);
    fraFilLastModifiedTilNumberDateJComponent.setEnabled(filter!=null);
    sorteringList.setEnabled(filter!=null);
    // The list is rebuilt before the button states are computed, because opdaterSorteringEnabled
    // reads the list's selection.
    opdaterSorteringList();
    opdaterSorteringEnabled();
    // The two buttons are created together only when showButtons was true, so testing one of them
    // is enough for both.
    if (applyJButton!=null)
    {
      applyJButton.setEnabled(filter!=null);
      refreshJButton.setEnabled(filter!=null);
    }
  }

  /**
   * Checks the six wildcard text fields in order and stops at the first invalid one, so only that
   * field is painted red and the later fields are not checked on this call. Name, data-content and
   * category-prefix text are not checked here. Callers run this before gemAendringer, which
   * assumes valid fields.
   */
  public boolean validateFields()
  {
    if (!validateMultiWildcardField(filnavnWildcardMyJTextField)) return false;
    if (!validateMultiWildcardField(endelseWildcardMyJTextField)) return false;
    if (!validateMultiWildcardField(tilfoejetFraWildcardMyJTextField)) return false;
    if (!validateMultiWildcardField(wildcardMyJTextField)) return false;
    if (!validateMultiWildcardField(kommentarMyJTextField)) return false;
    if (!validateMultiWildcardField(contentTypeMyJTextField)) return false;
    return true;
  }
  
  /**
   * True while an error message from validateMultiWildcardField is showing; a validation reached
   * during that time returns false without opening a second message.
   */
  private boolean errorIsShown=false;
  /**
   * Normal field background, taken from the first field ever validated and then used to reset
   * every wildcard field, which treats all of them as sharing one background colour.
   */
  private Color multiWildcardTextFieldColor;
  
  /**
   * Returns whether the field's text is an acceptable wildcard list. Invalid text turns the field
   * red, shows the error and moves focus to the field; valid text restores the normal background.
   */
  private boolean validateMultiWildcardField(MyJTextField field)
  {
    // Captured lazily on the first call, before any field has been painted red.
    if (multiWildcardTextFieldColor==null) multiWildcardTextFieldColor=field.getBackground();
    // multiWildcardError returns a message for invalid text and null for acceptable text.
    String error=StringUtil.multiWildcardError(field.getText());
    if (error!=null)
    {
      // Vis fejl
      if (errorIsShown) return false;
      // The flag is set before the message call and cleared after it returns, so a validation
      // started while the message is up is refused instead of showing another message.
      errorIsShown=true;
      // The red background stays until this field passes validation again.
      field.setBackground(Color.RED);
      GUIUtil.showErrorMessage(error);
      errorIsShown=false;
      // Focus moves to the faulty field once the message call has returned.
      field.requestFocusInWindow();
      return false;
    }
    else
    {
      // Ingen fejl
      field.setBackground(multiWildcardTextFieldColor);
      return true;
    }
  }

  /** Antag at alle felter er valide */
  public void gemAendringer()
  {
    // Saves through a FileToolOperation and ignores the returned Filter.
    gemAendringer(true);
  }

  /** Antag at alle felter er valide */
  public Filter gemAendringer(boolean runOperation)
  {
    // Builds a complete new Filter from the widgets without touching the bound one; when
    // runOperation is true, copying it onto the bound filter is done inside a FileToolOperation.
    // Returns the new filter in both cases.
    final Filter nytFilter=new Filter();
    // Arguments follow setAlle's positional order, one group per row. Combo positions become
    // stored values through the same offsets or arrays opdater uses: animation position 3 gives 3
    // − 2 = 1, findes position 0 gives 0 − 1 = −1, sted position i gives ALLE_STEDER[i]. Date
    // bounds are read with getTime(0) for Fra and getTime(94608000000000L) for Til. The sortering
    // array is passed on as it is.
    nytFilter.setAlle(
      navnMyJTextField.getText(),
      filnavnWildcardAktivJCheckBox.isSelected(),filnavnWildcardNegeretJCheckBox.isSelected(),filnavnWildcardMyJTextField.getText(),
      endelseWildcardAktivJCheckBox.isSelected(),endelseWildcardNegeretJCheckBox.isSelected(),endelseWildcardMyJTextField.getText(),
      tilfoejetFraWildcardAktivJCheckBox.isSelected(),tilfoejetFraWildcardNegeretJCheckBox.isSelected(),tilfoejetFraWildcardMyJTextField.getText(),
      wildcardAktivJCheckBox.isSelected(),wildcardNegeretJCheckBox.isSelected(),wildcardMyJTextField.getText(),
      kommentarAktivJCheckBox.isSelected(),kommentarNegeretJCheckBox.isSelected(),kommentarMyJTextField.getText(),
      sizeFilterAktivJCheckBox.isSelected(),sizeNegeretJCheckBox.isSelected(),sizeFraNumberField.getNumber(),sizeTilNumberField.getNumber(),
      animationAktivJCheckBox.isSelected(),animationNegeretJCheckBox.isSelected(),animationMyJComboBox.getSelectedIndex()-ANIMATION_INDEX_OFFSET,
      hoejdeAktivJCheckBox.isSelected(),hoejdeNegeretJCheckBox.isSelected(),(int)hoejdeFraNumberJField.getNumber(),(int)hoejdeTilNumberJField.getNumber(),
      breddeAktivJCheckBox.isSelected(),breddeNegeretJCheckBox.isSelected(),(int)breddeFraNumberJField.getNumber(),(int)breddeTilNumberJField.getNumber(),
      pixelsAktivJCheckBox.isSelected(),pixelsNegeretJCheckBox.isSelected(),(int)pixelsFraNumberJField.getNumber(),(int)pixelsTilNumberJField.getNumber(),
      lengthAktivJCheckBox.isSelected(),lengthNegeretJCheckBox.isSelected(),(int)lengthFraNumberJField.getNumber(),(int)lengthTilNumberJField.getNumber(),
      indholdAktivJCheckBox.isSelected(),indholdNegeretJCheckBox.isSelected(),indholdMyJComboBox.getSelectedIndex()-COMPARE_INDEX_OFFSET,
      dataIndholdAktivJCheckBox.isSelected(),dataIndholdNegeretJCheckBox.isSelected(),dataindholdMyJTextField.getText(),
      lastModifiedAktivJCheckBox.isSelected(),lastModifiedNegeretJCheckBox.isSelected(),
        lastModifiedFraDateJComponent.getTime(0),lastModifiedTilDateJComponent.getTime(94608000000000L),
      findesAktivJCheckBox.isSelected(),findesNegeretJCheckBox.isSelected(),findesMyJComboBox.getSelectedIndex()-1,
      stedAktivJCheckBox.isSelected(),stedNegeretJCheckBox.isSelected(),FileToolElement.ALLE_STEDER[stedMyJComboBox.getSelectedIndex()],
      kategoriAktivJCheckBox.isSelected(),kategoriNegeretJCheckBox.isSelected(),
        (int)minKategorierNumberJField.getNumber(),(int)maxKategorierNumberJField.getNumber(),
        kategoriListPanel.getKategorierCloned(),
      kategoriPrefixAktivJCheckBox.isSelected(),kategoriPrefixNegeretJCheckBox.isSelected(),kategoriPrefixMyJTextField.getText(),
      typeAktivJCheckBox.isSelected(),typeNegeretJCheckBox.isSelected(),FileToolElement.ElementType.values()[typeMyJComboBox.getSelectedIndex()],
      antalUnderbibliotekerAktivJCheckBox.isSelected(),antalUnderbibliotekerNegeretJCheckBox.isSelected(),
        (int)antalUnderbibliotekerFraNumberJField.getNumber(),(int)antalUnderbibliotekerTilNumberJField.getNumber(),
      antalFilerAktivJCheckBox.isSelected(),antalFilerNegeretJCheckBox.isSelected(),
        (int)antalFilerFraNumberJField.getNumber(),(int)antalFilerTilNumberJField.getNumber(),
      antalElementerAktivJCheckBox.isSelected(),antalElementerNegeretJCheckBox.isSelected(),
        (int)antalElementerFraNumberJField.getNumber(),(int)antalElementerTilNumberJField.getNumber(),
      downloadStatusAktivJCheckBox.isSelected(),downloadStatusNegeretJCheckBox.isSelected(),
        WebPage.ALLE_DOWNLOAD_STATUSER[downloadStatusMyJComboBox.getSelectedIndex()],
      refLevelAktivJCheckBox.isSelected(),refLevelNegeretJCheckBox.isSelected(),
        (int)refLevelFraNumberJField.getNumber(),(int)refLevelTilNumberJField.getNumber(),
      refStatusAktivJCheckBox.isSelected(),refStatusNegeretJCheckBox.isSelected(),
        Fil.ALLE_REF_STATUSER[refStatusMyJComboBox.getSelectedIndex()],
      loopCountAktivJCheckBox.isSelected(),loopCountNegeretJCheckBox.isSelected(),
        (int)loopCountFraNumberJField.getNumber(),(int)loopCountTilNumberJField.getNumber(),
        contentTypeAktivJCheckBox.isSelected(),contentTypeNegeretJCheckBox.isSelected(),contentTypeMyJTextField.getText(),
      fraFilLaengdeAktivJCheckBox.isSelected(),fraFilLaengdeNegeretJCheckBox.isSelected(),
        fraFilLaengdeFraNumberJField.getNumber(),fraFilLaengdeTilNumberJField.getNumber(),
      fraFilLastModifiedAktivJCheckBox.isSelected(),fraFilLastModifiedNegeretJCheckBox.isSelected(),
        fraFilLastModifiedFraNumberDateJComponent.getTime(0),
        fraFilLastModifiedTilNumberDateJComponent.getTime(94608000000000L),
      sortering);

    if (runOperation)
    {
      // Captured now so the operation updates the filter bound at save time, even if setFilter
      // binds another filter before the operation body runs.
      final Filter aktueltFilter=filter;
      // The anonymous FileToolOperation carries the label "Opdater filter", and its
      // udfoerOperation body does the actual copy.
      new FileToolOperation("Opdater filter")
      {
        public void udfoerOperation()
        {
          eventGemAendringer(aktueltFilter,nytFilter);
        }
      };
    }
    // When runOperation is true, this is the same object that eventGemAendringer disposes after
    // copying it.
    return nytFilter;
  }
  
  /**
   * Copies every setting of nytFilter onto aktueltFilter through setFraFilter and then disposes
   * nytFilter; aktueltFilter is dereferenced, so it must not be null.
   */
  public void eventGemAendringer(Filter aktueltFilter,Filter nytFilter)
  {
    aktueltFilter.setFraFilter(nytFilter);
    nytFilter.dispose();
  }

  /**
   * Up needs a selection past the first entry; down needs a selection before position 39, the last
   * of the 40 keys. Selection 0 leaves up off and down on, and selection 39 the reverse. With
   * nothing selected (−1) or no filter bound, both are off.
   */
  public void opdaterSorteringEnabled()
  {
    int selectedIndex=sorteringList.getSelectedIndex();
    sorteringUpJButton.setEnabled(filter!=null&&selectedIndex>0);
    // The 39 ties this check to a sort order of exactly 40 entries.
    sorteringDownJButton.setEnabled(filter!=null&&selectedIndex!=-1&&selectedIndex<39);
  }

  /**
   * Rebuilds the displayed keys from sortering in order and restores the previous selection
   * position, so after a swap the position, not the key, is what stays selected until the caller
   * moves it.
   */
  public void opdaterSorteringList()
  {
    int selectedIndex=sorteringList.getSelectedIndex();
    // Clears the list before refilling it from sortering.
    sorteringList.removeAll();
    for (int i=0;i<sortering.length;i++)
    {
      sorteringList.add(converterSorteringTilString(sortering[i]));
    }
    // Restores the selection position read before the list was rebuilt.
    sorteringList.setSelectedIndex(selectedIndex);
  }

  /**
   * Display text for each sort key code 0..39; any other code throws, so sortering may hold only
   * these codes.
   */
  private String converterSorteringTilString(int i)
  {
    switch (i)
    {
    case 0: return "Sti";
    case 1: return "Sti (Stifinder)";
    case 2: return "Filnavn";
    case 3: return "Filnavn (Stifinder)";
    case 4: return "Endelse";
    case 5: return "Endelse (Stifinder)";
    case 6: return "Size";
    case 7: return "Last modified";
    case 8: return "Indhold";
    case 9: return "Bredde";
    case 10: return "Højde";
    case 11: return "Pixels";
    case 12: return "Length";
    case 13: return "Findes";
    case 14: return "Animation";
    case 15: return "Sted";
    case 16: return "Kategori";
    case 17: return "Ref status";
    case 18: return "Antal interne links";
    case 19: return "Antal inkluderede billeder";
    case 20: return "Antal ekstern links";
    case 21: return "Antal ref fejl";
    case 22: return "Ref level";
    case 23: return "Type";
    case 24: return "Antal underbiblioteker";
    case 25: return "Antal filer";
    case 26: return "Antal elementer";
    case 27: return "Fra fil URL";
    case 28: return "Fra fil længde";
    case 29: return "Fra fil last modified";
    case 30: return "Download status";
    case 31: return "Content type";
    case 32: return "Antal interne hent niveauer";
    case 33: return "Intern min string";
    case 34: return "Hent billeder";
    case 35: return "Antal externe hent niveauer";
    case 36: return "Download loop count";
    case 37: return "Kommentar";
    case 38: return "Tilføjet fra";
    case 39: return "Tilføjet fra (Stifinder)";
    // An unexpected code stops the list rebuild with a RuntimeException that names the code.
    default: throw new RuntimeException("Ukendt sortering: "+i);
    }
  }

  /**
   * Nothing is saved if any checked wildcard field is invalid.
   */
  private void eventAnvendActionPerformed()
  {
    if (!validateFields()) return;
    gemAendringer();
  }

  private void eventFeltKeyTyped(KeyEvent event)
  {
    // keyTyped reports Enter as the character '\n'; other keys are ignored.
    if (event.getKeyChar()=='\n') enterPressed();
  }
  
  public void enterPressed()
  {
    // Without the button row, Enter does nothing.
    if (applyJButton!=null) eventAnvendActionPerformed();
  }

  /**
   * Any action event from the bound filter reloads the whole form.
   */
  private void eventFilterActionPerformed()
  {
    opdater();
  }

  /**
   * Swaps the selected key with the one above it in sortering, rebuilds the list and moves the
   * selection along; e.g. with position 5 selected, pressing ^ swaps sortering[4] and sortering[5]
   * and selects 4. The button is enabled only for selections above 0, since 0 or −1 would index
   * outside the array.
   */
  private void eventSorteringUpActionPerformed()
  {
    int selectedIndex=sorteringList.getSelectedIndex();
    int tmp=sortering[selectedIndex-1];
    sortering[selectedIndex-1]=sortering[selectedIndex];
    sortering[selectedIndex]=tmp;
    opdaterSorteringList();
    // Without this the selection would stay at the old position, which now holds the key that
    // moved down.
    sorteringList.setSelectedIndex(selectedIndex-1);
    opdaterSorteringEnabled();
  }

  /**
   * Swaps the selected key with the one below it and moves the selection along; e.g. position 5
   * swaps sortering[5] and sortering[6] and selects 6. The button is enabled only for selections
   * from 0 to 38.
   */
  private void eventSorteringDownActionPerformed()
  {
    int selectedIndex=sorteringList.getSelectedIndex();
    int tmp=sortering[selectedIndex+1];
    sortering[selectedIndex+1]=sortering[selectedIndex];
    sortering[selectedIndex]=tmp;
    opdaterSorteringList();
    sorteringList.setSelectedIndex(selectedIndex+1);
    opdaterSorteringEnabled();
  }

  /**
   * Only the up/down button states depend on the selection.
   */
  private void eventSorteringListValueChanged()
  {
    opdaterSorteringEnabled();
  }
  
  /**
   * Tear-down for a discarded panel: stops receiving events from the bound filter and disposes the
   * category list panel; the filter field itself stays set.
   */
  public void fjernActionListeners()
  {
    if (filter!=null) filter.removeActionListener(actionListener);
    kategoriListPanel.dispose();
  }

  /**
   * Fixed serialization id, since JPanel is Serializable.
   */
  private static final long serialVersionUID = -3224924208325801625L;
}
