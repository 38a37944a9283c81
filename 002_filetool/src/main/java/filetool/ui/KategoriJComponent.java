package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;

import filetool.en.Kategori;
import filetool.en.KategoriGruppe;
import filetool.en.KategoriTrae;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * GUI komponent der visualisere og ændre alle egenskaber på en Kategori.
 */
public class KategoriJComponent extends LabelFieldJComponent {

   //------------------------------------------------------------------------------------------ Member Variable -
   private Kategori kategori;
   private MyJTextField navnMyJTextField;
   private ShortcutKeyJComponent superShortcutShortcutKeyJComponent;
   private ShortcutKeyJComponent shortcutKeyShortcutKeyJComponent;
   private JCheckBox soegFriIgennemJCheckBox;
   private JCheckBox tilladtIFriSoegningJCheckBox;
   private JCheckBox soegShortcutIgennemJCheckBox;
   private NumberFieldJComponent sortNummerNumberJField;
   private MyJComboBox kategoriGruppeJComboBox;
   private JButton kategoriGruppeJButton;
   private JCheckBox sorterPaaNavnJCheckBox;
   private JCheckBox markerIAlleFrameJCheckBox;
   private JCheckBox meldHvisSlettesJCheckBox;
   
   /**
    * Mirrors setEnabled so opdater can combine it with whether a kategori is shown.
    */
   private boolean enabled = true;
   private static final long serialVersionUID = 3192676772074811737L;

   //--------------------------------------------------------------------------------------------- Constructor -

   /**
    * Opretter en KategoriJComponent uden kategori.
    */
   public KategoriJComponent() {
      // With no kategori every field stays disabled until setKategori supplies one.
      this(null);
   }

   /**
    * Opretter en KategoriJComponent med 'kategori'
    */
   public KategoriJComponent(Kategori kategori) {
      this.kategori = kategori;

      // Kategori navn.
      navnMyJTextField = new MyJTextField(15);
      addLabelField("Navn", navnMyJTextField);
      navnMyJTextField.addKeyListener(new KeyAdapter() {
         public void keyTyped(KeyEvent e) {
            eventKategoriNavnKeyTyped(e);
         }
      });

      // Super shortcut.
      superShortcutShortcutKeyJComponent = new ShortcutKeyJComponent();
      addLabelField("Super shortcut", superShortcutShortcutKeyJComponent);

      // Shortcut.
      shortcutKeyShortcutKeyJComponent = new ShortcutKeyJComponent();
      addLabelField("Shortcut", shortcutKeyShortcutKeyJComponent);

      // Søg fri igennem.
      soegFriIgennemJCheckBox = new JCheckBox("Søg fri igennem");
      addCheckBox(soegFriIgennemJCheckBox);

      // Tilladt i fri søgning.
      tilladtIFriSoegningJCheckBox = new JCheckBox("Tilladt i fri søgning");
      addCheckBox(tilladtIFriSoegningJCheckBox);

      // Shortcut igennem til hoved menuen.
      soegShortcutIgennemJCheckBox = new JCheckBox("Søg shortcut igennem");
      addCheckBox(soegShortcutIgennemJCheckBox);

      // Sortering.
      sortNummerNumberJField = new NumberFieldJComponent();
      addLabelField("Sort nummer", sortNummerNumberJField);

      // Kategori gruppe.
      JComponent[] components = new JComponent[2];

      kategoriGruppeJComboBox = new MyJComboBox();
      components[0] = kategoriGruppeJComboBox;
      // Filled while the combobox is still empty, so the index restored inside
      // opdaterKategoriGrupperJComboBox is -1 and nothing is selected.
      opdaterKategoriGrupperJComboBox();

      kategoriGruppeJButton = new JButton("...");
      components[1] = kategoriGruppeJButton;
      kategoriGruppeJButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            eventAdministrerKategoriGruppeActionPerformed(e);
         }
      });
      addLabelField("Kategori gruppe", components, 0);

      // Sorter på navn.
      sorterPaaNavnJCheckBox = new JCheckBox("Sorter på navn");
      addCheckBox(sorterPaaNavnJCheckBox);

      // Marker i alle frames.
      markerIAlleFrameJCheckBox = new JCheckBox("Marker i alle frames");
      addCheckBox(markerIAlleFrameJCheckBox);
      
      // Meld hvis slettes.
      meldHvisSlettesJCheckBox = new JCheckBox("Meld hvis slettes");
      addCheckBox(meldHvisSlettesJCheckBox);

      // Opdatere komponentet.
      opdater();
   }

   //------------------------------------------------------------------------------------- Overskrevne metoder -

   public void setEnabled(boolean enabled) {
      // opdater also reloads every field from kategori, so toggling enabled discards edits not yet
      // stored with gem.
      super.setEnabled(enabled);
      this.enabled = enabled;
      opdater();
   }

   //------------------------------------------------------------------------------------------------ Events -

   /**
    * Vis GUIKategoriGruppeAdministrationsDialog
    */
   private void eventAdministrerKategoriGruppeActionPerformed(ActionEvent e) {
      new GUIKategoriGruppeAdministrationsDialog();
      // KategoriGrupper kan have ændret sig, så CB opdateres.
      opdaterKategoriGrupperJComboBox();
   }

   //------------------------------------------------------------------------------------------------- Public -

   /**
    * Fylder kategori gruppe comboboxen med alle kategori grupper.
    */
   public void opdaterKategoriGrupperJComboBox() {
      // The selection is restored by position, not by group, so if groups were added or removed
      // before it, a different group ends up selected.
      int selectedIndex = kategoriGruppeJComboBox.getSelectedIndex();
      kategoriGruppeJComboBox.removeAll();

      // Combobox item 0 is the empty entry meaning no group, and the group at list position n is
      // item n + 1. opdater and gem both rely on this offset.
      Iterator i = KategoriTrae.getAlleKategoriGrupper().iterator();

      // Ingen kategori gruppe.
      kategoriGruppeJComboBox.addItem("");
      while (i.hasNext()) {
         KategoriGruppe kategoriGruppeObj = (KategoriGruppe) i.next();
         kategoriGruppeJComboBox.addItem(kategoriGruppeObj);
      }

      // Sæt valg til tidligere valgte.
      kategoriGruppeJComboBox.setSelectedIndex(selectedIndex);
   }

   //------------------------------------------------------------------------------------------------ Private -

   /**
    * Viser kategori objektet i de visuelle komponenter.
    */
   private void opdater() {
      // With a null kategori the fields are not cleared; they keep the last shown values and are
      // only disabled below.
      if (kategori != null) {
         // Navnet.
         navnMyJTextField.setText(kategori.getNavn());

         // Super shortcut.
         superShortcutShortcutKeyJComponent.setShortcutText(kategori.getSuperShortcutKey());
         // Shortcut.
         shortcutKeyShortcutKeyJComponent.setShortcutText(kategori.getShortcutKey());

         // Søg fri igennem.
         soegFriIgennemJCheckBox.setSelected(kategori.getSoegFriIgennem());

         // Tilladt i fri søgning.
         tilladtIFriSoegningJCheckBox.setSelected(kategori.getTilladtIFriSoegning());

         // Shortcut igennem.
         soegShortcutIgennemJCheckBox.setSelected(kategori.getSoegShortcutIgennem());

         // Sorternings nummer.
         sortNummerNumberJField.setNumber(kategori.getSortNummer());

         // Kategori gruppe.
         // Det valgte = det nummer i alle KategoriGrupper.
         int selectedIndex = KategoriTrae.getAlleKategoriGrupper().indexOf(kategori.getKategoriGruppe());
         // Ikke fundet giver -1, så intet vælges.
         if (selectedIndex != -1) {
            // Skub index.
            selectedIndex++;
         }
         // Example: a group at list position 2 is item 3. A group missing from the list gives -1
         // and clears the selection.
         kategoriGruppeJComboBox.setSelectedIndex(selectedIndex);

         // Sorter på navn.
         sorterPaaNavnJCheckBox.setSelected(kategori.getSorterPaaNavn());

         // Marker i alle frames.
         markerIAlleFrameJCheckBox.setSelected(kategori.getMarkerIAlleFrame());
         
         // Meld hvis slettes.
         meldHvisSlettesJCheckBox.setSelected(kategori.getMeldHvisSlettes());
      }

      // Enable / Disable.
      navnMyJTextField.setEnabled(enabled && kategori != null);
      // Every field, including the group button, is editable only while the component is enabled
      // and a kategori is shown.
      superShortcutShortcutKeyJComponent.setEnabled(enabled && kategori != null);
      shortcutKeyShortcutKeyJComponent.setEnabled(enabled && kategori != null);
      soegFriIgennemJCheckBox.setEnabled(enabled && kategori != null);
      tilladtIFriSoegningJCheckBox.setEnabled(enabled && kategori != null);
      soegShortcutIgennemJCheckBox.setEnabled(enabled && kategori != null);
      sortNummerNumberJField.setEnabled(enabled && kategori != null);
      kategoriGruppeJComboBox.setEnabled(enabled && kategori != null);
      kategoriGruppeJButton.setEnabled(enabled && kategori != null);
      sorterPaaNavnJCheckBox.setEnabled(enabled && kategori != null);
      markerIAlleFrameJCheckBox.setEnabled(enabled && kategori != null);
      meldHvisSlettesJCheckBox.setEnabled(enabled && kategori != null);
   }

   /**
    * Sætter det kategoriobject der vises.
    */
   public void setKategori(Kategori kategori) {
      this.kategori = kategori;
      opdater();
   }

   /**
    * Der er taster i navnfeltet.
    */
   private void eventKategoriNavnKeyTyped(KeyEvent keyEvent) {
      // Enter saves all fields, not just the name. gem dereferences kategori, and the name field
      // is disabled whenever kategori is null.
      if (keyEvent.getKeyChar() == '\n') {
         gem();
      }
   }

   /**
    * Gemmer ændringer i forhold til det nuværende kategoriObj.
    */
   protected void gem() {
      // Navn.
      kategori.setNavn(navnMyJTextField.getText());

      // Super shortcut.
      kategori.setSuperShortcutKey(superShortcutShortcutKeyJComponent.getShortcutText());

      // Shortcut.
      kategori.setShortcutKey(shortcutKeyShortcutKeyJComponent.getShortcutText());

      // Søg fri igennem.
      kategori.setSoegFriIgennem(soegFriIgennemJCheckBox.isSelected());
      
      // Tilladt i fri søgning.
      kategori.setTilladtIFriSoegning(tilladtIFriSoegningJCheckBox.isSelected());

      // Shortcut igennem.
      kategori.setSoegShortcutIgennem(soegShortcutIgennemJCheckBox.isSelected());

      // Sortering.
      kategori.setSortNummer((int) sortNummerNumberJField.getNumber());

      // Kategori Gruppe.
      int selectedIndex = kategoriGruppeJComboBox.getSelectedIndex();

      KategoriGruppe kategoriGruppe = null;
      // Index 0 (the empty entry) and -1 (no selection) both store no group. Example: item 3 maps
      // back to list position 2.
      if (selectedIndex >= 1) {
         // Den valgte indeks peger ikke på den tomme, og findes.
         // Skub indeks tilbage.
         selectedIndex--;
         // Assumes getAlleKategoriGrupper still has the order it had when the combobox was last
         // filled.
         kategoriGruppe = (KategoriGruppe) KategoriTrae.getAlleKategoriGrupper().get(selectedIndex);
      }
      kategori.setKategoriGruppe(kategoriGruppe);
      // kategori was already dereferenced above, so this only reapplies the enabled flag.
      kategoriGruppeJComboBox.setEnabled(enabled && kategori != null);

      // Sorter på navn.
      kategori.setSorterPaaNavn(sorterPaaNavnJCheckBox.isSelected());

      // Marker i alle frames.
      kategori.setMarkerIAlleFrame(markerIAlleFrameJCheckBox.isSelected());
      
      // Meld hvis slettes.
      kategori.setMeldHvisSlettes(meldHvisSlettesJCheckBox.isSelected());
   }
}
