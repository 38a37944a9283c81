/*
 * Builds the "Generelt" options tab, which shows general settings read from the Opsaetning
 * singleton as labelled editors and writes them back in gem. opretComponenter must run before gem,
 * because gem reads every editor field it creates. Per-extension open commands are copied into a
 * private working array, edited through GUIRedigerExtensionsKommandoer, shown as a shortened
 * summary label and stored only by gem. The static helpers apply the stored look-and-feel index
 * and cache size to UIManager and CacheElement.
 */
package filetool.ui;

import arcommon.exception.MyLog;
import arcommon.ui.component.FileNameJComponent;
import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.component.NumberFieldJComponent;

import filetool.en.AutoAlphaRenameStrategy;
import filetool.en.AutoNumberRenameStrategy;
import filetool.en.ExtensionAabenKommando;
import filetool.en.Opsaetning;
import filetool.util.image.CacheElement;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class GenereltOptionJTabbedPane extends AbstractOptionJTabbedPane {

   private MyJTextField titelPatternMyJTextField;
   private MyJComboBox renameStrategyJComboBox;
   private MyJComboBox lookAndFeelJComboBox;
   private FileNameJComponent defaultAabenFilCommandoFileNameJComponent;
   private javax.swing.JLabel extensionAabenKommandoerJLabel;
   private ExtensionAabenKommando[] extensionAabenKommandoer;
   private FileNameJComponent aabenMappeCommandFileNameJComponent;
   private FileNameJComponent aabenMappeSelectCommandFileNameJComponent;
   private FileNameJComponent aabenUrlCommandFileNameJComponent;
   private NumberFieldJComponent autosaveIntervalNumberJField;
   private NumberFieldJComponent maxCacheSizeNumberJField;
   private JCheckBox closeApplicationOnFrameCloseJCheckBox;
   private static final long serialVersionUID = -7118538397697801181L;

   /**
    * Copies the stored cache size into the static CacheElement field; gem calls this after storing
    * a new size so the change applies at once.
    */
   public static void opdaterMaxCacheStoerrelse() {
      CacheElement.maxCacheStoerrelse = Opsaetning.hent().getMaxCacheStorrelse();
   }

   public static void opdaterLookAndFeel() {
      opdaterLookAndFeel(Opsaetning.hent().getLookAndFeelIndex());
   }

   /**
    * The index is a position in UIManager's installed look-and-feel array, the same list
    * opretComponenter loads into the combo box. An index at or past the end, say 4 with three
    * installed, skips the switch and leaves the stored index unchanged. A negative index throws
    * inside the try and is only logged.
    */
   private static void opdaterLookAndFeel(int i) {
      UIManager.LookAndFeelInfo[] lookandfeels=UIManager.getInstalledLookAndFeels();
      if (i<lookandfeels.length) {
         try {
            UIManager.setLookAndFeel(lookandfeels[i].getClassName());
            Opsaetning.hent().setLookAndFeelIndex(i);
         } catch (Exception e) {
            MyLog.logError(e.getMessage());
         }
      }
      // Runs even when the switch was skipped or failed, so every frame is refreshed against
      // whatever look and feel is now active.
      GUIFunktioner.opdaterUIPaaAlleFrames();
   }

   @Override
 public String getTitle() {
      return "Generelt";
   }

   @Override
 public void opretComponenter(LabelFieldJComponent labelFieldJComponent) {
      titelPatternMyJTextField = new MyJTextField();
      labelFieldJComponent.addLabelField("Titel pattern",titelPatternMyJTextField);
      titelPatternMyJTextField.setText(Opsaetning.hent().getTitelPattern());
      renameStrategyJComboBox = new MyJComboBox();
      labelFieldJComponent.addLabelField("Rename strategy",renameStrategyJComboBox);
      // Item order must match the switch in gem: 0 is the number strategy, 1 the alpha strategy.
      renameStrategyJComboBox.addItem("Nummer");
      renameStrategyJComboBox.addItem("Alfa");
      renameStrategyJComboBox.setSelectedIndex(Opsaetning.hent().getAutoRenameStrategyIndex());
      lookAndFeelJComboBox = new MyJComboBox();
      labelFieldJComponent.addLabelField("Look and Feel",lookAndFeelJComboBox);
      UIManager.LookAndFeelInfo[] lookandfeels=UIManager.getInstalledLookAndFeels();
      // Combo entry i names lookandfeels[i], so the selected index can be handed straight to
      // opdaterLookAndFeel.
      for (int i=0;i<lookandfeels.length;i++) {
         lookAndFeelJComboBox.addItem(lookandfeels[i].getName());
      }
      lookAndFeelJComboBox.setSelectedIndex(Opsaetning.hent().getLookAndFeelIndex());
      defaultAabenFilCommandoFileNameJComponent = new FileNameJComponent(Opsaetning.hent().getDefaultAabenFilCommand());
      labelFieldJComponent.addLabelField("Default åben fil kommando" ,defaultAabenFilCommandoFileNameJComponent);
      extensionAabenKommandoerJLabel = new JLabel();
      ExtensionAabenKommando[] kommandoer = Opsaetning.hent().getExtensionAabenKommandoer();
      // A null stored array becomes an empty working array, so the summary loop and the length
      // check in gem need no null test.
      extensionAabenKommandoer = new ExtensionAabenKommando[kommandoer != null?kommandoer.length:0];
      // Each entry is rebuilt as a new object, so edits made through the dialog do not reach the
      // stored commands until gem saves them.
      for (int i = 0;i<extensionAabenKommandoer.length;i++) {
         extensionAabenKommandoer[i] = new ExtensionAabenKommando(kommandoer[i].getExtension(),
                 kommandoer[i].getWindowsCommand(),kommandoer[i].getLinuxCommand());
      }
      opdaterExtensionAabenKommandoer();
      JButton button = new JButton("...");
      button.addActionListener(
         new java.awt.event.ActionListener() {
            @Override
         public void actionPerformed(java.awt.event.ActionEvent e) {
            eventSetExtensionsKommandoerActionPerformed();
         }
      });
      // The summary label and the "..." button share one labelled row.
      labelFieldJComponent.addLabelField("Åben kommandoer pr. extension",
         new javax.swing.JComponent[] {extensionAabenKommandoerJLabel, button}, 0);
      aabenMappeCommandFileNameJComponent = new FileNameJComponent(Opsaetning.hent().getAabenMappeCommand());
      labelFieldJComponent.addLabelField("Åben mappe kommando",aabenMappeCommandFileNameJComponent);
      aabenMappeSelectCommandFileNameJComponent = new FileNameJComponent(Opsaetning.hent().getAabenMappeSelectCommand());
      labelFieldJComponent.addLabelField("Åben mappe select kommando",aabenMappeSelectCommandFileNameJComponent);
      aabenUrlCommandFileNameJComponent = new FileNameJComponent(Opsaetning.hent().getAabenUrlCommand());
      labelFieldJComponent.addLabelField("Åben URL kommando",aabenUrlCommandFileNameJComponent);
      autosaveIntervalNumberJField = new NumberFieldJComponent(Opsaetning.hent().getAutosaveInterval(),60L,500L);
      labelFieldJComponent.addLabelField("Autosave interval",autosaveIntervalNumberJField);
      autosaveIntervalNumberJField.setWidthFactor(1);
      maxCacheSizeNumberJField = new NumberFieldJComponent(Opsaetning.hent().getMaxCacheStorrelse(),5L,500L);
      labelFieldJComponent.addLabelField("Max cache størrelse",maxCacheSizeNumberJField);
      maxCacheSizeNumberJField.setWidthFactor(1);
      closeApplicationOnFrameCloseJCheckBox = new JCheckBox("Close application on frame close");
      labelFieldJComponent.addCheckBox(closeApplicationOnFrameCloseJCheckBox);
      closeApplicationOnFrameCloseJCheckBox.setSelected(Opsaetning.hent()
         .getCloseApplicationOnFrameClose());
   }

   /**
    * Hands the working array to the edit dialog and takes its result only when OK was pressed;
    * otherwise the previous working array stays in place.
    */
   private void eventSetExtensionsKommandoerActionPerformed() {
      GUIRedigerExtensionsKommandoer guiRedigerExtensionsKommandoer = new GUIRedigerExtensionsKommandoer(
              extensionAabenKommandoer);
      if (guiRedigerExtensionsKommandoer.getOkPressed()) {
         extensionAabenKommandoer = guiRedigerExtensionsKommandoer.getExtensionAabenKommando();
         opdaterExtensionAabenKommandoer();
      }
   }

   private void opdaterExtensionAabenKommandoer() {
      // Joins the entries with ";" and cuts the text at 50 characters plus "...", so a
      // 60-character summary shows as 53 characters; an empty array gives an empty label.
      String tekst = "";
      for (int i = 0;i<extensionAabenKommandoer.length;i++) {
         if (tekst.length()>0) {
            tekst += ";";
         }
         tekst += extensionAabenKommandoer[i].toString();
      }
      if (tekst.length()>50) {
         tekst = tekst.substring(0,50)+"...";
      }
      extensionAabenKommandoerJLabel.setText(tekst);
   }

   @Override
 public void gem() {
      Opsaetning.hent().setAutoRenameStrategyIndex(renameStrategyJComboBox.getSelectedIndex());
      switch (renameStrategyJComboBox.getSelectedIndex()) {
         case 0:
            Opsaetning.hent().setAutoRenameStrategy(new AutoNumberRenameStrategy());
            break;
         case 1:
            Opsaetning.hent().setAutoRenameStrategy(new AutoAlphaRenameStrategy());
            break;
         // The combo box holds only two items, so this branch is reached only when no item is
         // selected (index -1).
         default:
            throw  new RuntimeException("Ukendt index");
      }
      // Applies the chosen look and feel at once and stores its index only if setting it
      // succeeded.
      opdaterLookAndFeel(lookAndFeelJComboBox.getSelectedIndex());
      Opsaetning.hent().setDefaultAabenFilCommand(defaultAabenFilCommandoFileNameJComponent.getFileName());
      // An empty list is stored as null, the inverse of the null-to-empty step in
      // opretComponenter.
      if (extensionAabenKommandoer.length == 0) {
         Opsaetning.hent().setExtensionAabenKommandoer(null);
      } else {
         Opsaetning.hent().setExtensionAabenKommandoer(extensionAabenKommandoer);
      }
      Opsaetning.hent().setAabenMappeCommand(aabenMappeCommandFileNameJComponent.getFileName());
      Opsaetning.hent().setAabenMappeSelectCommand(aabenMappeSelectCommandFileNameJComponent.getFileName());
      Opsaetning.hent().setAabenUrlCommand(aabenUrlCommandFileNameJComponent.getFileName());
      Opsaetning.hent().setTitelPattern(titelPatternMyJTextField.getText());
      // getNumber returns a long, which is narrowed to int for storage.
      Opsaetning.hent().setAutosaveInterval((int) autosaveIntervalNumberJField.getNumber());
      Opsaetning.hent().setMaxCacheStorrelse((int) maxCacheSizeNumberJField.getNumber());
      // Pushes the newly stored cache size into CacheElement.
      opdaterMaxCacheStoerrelse();
      // A JCheckBox returns null from getSelectedObjects when it is unchecked, so a non-null
      // result means the box is checked.
      Opsaetning.hent().setCloseApplicationOnFrameClose(closeApplicationOnFrameCloseJCheckBox
         .getSelectedObjects() != null);
   }
}
