/*
 * Provides do-nothing defaults for the PluginInterface callbacks so that a subclass overrides only
 * what it needs; getNavn is not implemented here, so every concrete subclass must still supply it.
 * The factory methods that build buttons, menu items, shortcuts, tabs, filters, grouping rules,
 * actions and web page editors all return null instead of an empty list. The protected plugin data
 * helpers read, write and remove an entry in the shared Opsaetning settings, keyed by the runtime
 * class name of the subclass.
 */
package filetool.plugin.kernel;

import filetool.en.Fil;
import filetool.en.Opsaetning;
import filetool.en.gruppefilter.AbstractGruppeFilter;
import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;
import filetool.ui.AbstractOptionJTabbedPane;
import filetool.ui.GUIFunktioner;
import filetool.ui.GUIKategoriAdministrationsJFrame;
import filetool.ui.GUIRedigerWebPagePluginInterface;
import filetool.ui.GUIVisImageJFrame;
import filetool.ui.handling.AbstractHandling;

import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * <p>Det er <b>nemmeste</b> at udvide denne klasse. Det abstrakte plugin API kernel'et har ingen funktionalitet,
 * men beskriver de metoder man vil høre til funktionaliteten i et plugin.</p>
 */
public abstract class DefaultPlugin implements PluginInterface {

   @Override
   public void init() {
   }

   @Override
   public void afterStart() {
   }

   @Override
   public void modelAendret() {
   }

   @Override
   public void gemAendringer() {
   }

   @Override
   public void disposeDialogs() {
   }

   @Override
   public void disposeOpsaetningsData() {
   }

   @Override
   public List<JButton> opretKategoriAdministrationsKnapper(GUIKategoriAdministrationsJFrame gui) {
      // Returns null rather than an empty list, so a plugin that adds nothing here needs no
      // override.
      return null;
   }

   @Override
   public List<JMenuItem> opretTestMenuItems(GUIFunktioner funktioner) {
      return null;
   }

   @Override
   public List<PluginShortcutKeyAction> opretGUIMainShortcutKeys() {
      return null;
   }

   @Override
   public List<JButton> opretVisImageFrameKnapper(GUIVisImageJFrame gui) {
      return null;
   }

   @Override
   public List<AbstractOptionJTabbedPane> opretAbstractOptionJTabbedPane() {
      return null;
   }

   @Override
   public List<AbstractGruppeFilter> opretGruppeFiltre() {
      return null;
   }

   @Override
   public List<AbstractGrupperingsRegel> opretGrupperingsRegler() {
      return null;
   }

   @Override
   public List<AbstractHandling> opretHandlinger() {
      return null;
   }

   @Override
   public List<GUIRedigerWebPagePluginInterface> opretGUIRedigerWebPagePlugins() {
      return null;
   }

   @Override
   public boolean isPluginBusy() {
      // By default a plugin never reports itself as busy.
      return false;
   }

   @Override
   public String aendreFraFilnavn(String filnavn) {
      // Identity mapping: the opened file name passes through unchanged unless a subclass rewrites
      // it.
      return filnavn;
   }

   @Override
   public void haandterBeregnReferedeFilerTagDone(
         Fil fil,
         String tag,
         Map<String, String> aendredeAttributter,
         String forFilReletivePath,
         String referedeFil,
         String referedeFilAbsolutePath,
         Fil.PositionData positionData) {
   }

   protected Object getPluginData() {
      // The key is getClass().getName() of the concrete subclass, so each plugin class gets its
      // own entry, and renaming or moving a subclass loses access to data stored under the old
      // name.
      return Opsaetning.hent().getPluginData(getClass().getName());
   }

   protected void setPluginData(Object obj) {
      // Stores under the same class-name key that getPluginData reads.
      Opsaetning.hent().setPluginData(getClass().getName(), obj);
   }

   protected void removePluginData() {
      Opsaetning.hent().removePluginData(getClass().getName());
   }

}
