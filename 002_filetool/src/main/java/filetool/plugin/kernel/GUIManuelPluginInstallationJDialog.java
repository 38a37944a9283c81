/*
 * Dialog in which the user chooses which plugin classes are installed. showDialog fetches the
 * available plugin class names on a background thread and then builds the dialog on the Swing
 * event thread. The center component shows two lists: available plugins on one side and those
 * currently installed in Opsaetning on the other. Each list element shows the plugin's display
 * name and carries its class name as data. On save, the class names left in the installed list are
 * passed to PluginList.installPlugins, and the user is told to restart.
 */
package filetool.plugin.kernel;

import arcommon.MyThread;
import arcommon.ReflectionUtil;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Opsaetning;
import filetool.util.ui.AddRemoveListJComponent;
import filetool.util.ui.AddRemoveListJComponent.AddRemoveListElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class GUIManuelPluginInstallationJDialog extends AbstractOKCancelSettingsJDialog {

   private ArrayList<String> allAvailablePlugins;
   private AddRemoveListJComponent addRemoveListJComponent;

   private static final long serialVersionUID = -6170592559720488209L;

   public static void showDialog() {
      // Henter listen i baggrunden og viser dialogen i Swing-tråden.
      new MyThread() {

         @Override
         public void run() {
            // The fetch runs off the event thread; if it yields null, the method returns and no
            // dialog is shown.
            final ArrayList<String> availablePlugins = PluginList.getAvailablePlugins();
            if (availablePlugins == null) {
               return;
            }
            // Swing components are created and shown on the event dispatch thread, so construction
            // is posted there.
            SwingUtilities.invokeLater(new Runnable() {

               @Override
               public void run() {
                  new GUIManuelPluginInstallationJDialog(availablePlugins);
               }
            });
         }
      }.start();
   }

   public GUIManuelPluginInstallationJDialog(ArrayList<String> allAvailablePlugins) {
      super("Manuel plugin installation");
      this.allAvailablePlugins = allAvailablePlugins;
      createComponents();
      setVisible(true);
   }

   @Override
   protected Component createCenterComponent() {
      addRemoveListJComponent = new AddRemoveListJComponent("Available plugin", "Installed plugin");
      Collection<String> filnavne = Opsaetning.hent().getPluginsFilnavne();
      // If the settings hold no plugin list, this is treated as nothing installed.
      if (filnavne == null) {
         filnavne = new ArrayList<String>();
      }
      List<AddRemoveListElement> currentList;
      {
         Iterator<String> it = filnavne.iterator();
         currentList = new ArrayList<AddRemoveListElement>();
         while (it.hasNext()) {
            addPlugin(currentList, it.next());
         }
         // Installed plugins keep the order they have in the settings and are not sorted.
         addRemoveListJComponent.setCurrent(currentList);
      }

      List<AddRemoveListElement> availableList;
      {
         Iterator<String> it = allAvailablePlugins.iterator();
         availableList = new ArrayList<AddRemoveListElement>();
         while (it.hasNext()) {
            String s = it.next();
            // A class name that is both available and installed appears only in the installed
            // list.
            if (filnavne.contains(s)) {
               continue; // Allerede installeret.
            }

            addPlugin(availableList, s);
         }
         // Sorterer listen efter navn.
         Collections.sort(availableList, new Comparator<AddRemoveListElement>() {

            @Override
            public int compare(AddRemoveListElement o1, AddRemoveListElement o2) {
               return o1.label.compareTo(o2.label);
            }
         });
         addRemoveListJComponent.setAvailable(availableList);
      }

      return addRemoveListJComponent;
   }

   private void addPlugin(List<AddRemoveListElement> list, String _class) {
      AddRemoveListElement e = new AddRemoveListElement();
      e.label = getPluginName(_class);
      e.data = _class;
      list.add(e);
   }

   private String getPluginName(String _class) {
      try {
         // Loads the class and creates an instance through its default constructor only to read
         // its name; a missing class becomes a RuntimeException that aborts building the dialog.
         PluginInterface plugin = (PluginInterface) ReflectionUtil.createInstanceDefaultConstructor(Class.forName(_class));
         String navn = plugin.getNavn();
         return navn;
      } catch (ClassNotFoundException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   protected void save() {
      // The element data is the class name that addPlugin stored, so the cast to String holds for
      // every element.
      List<AddRemoveListElement> currentList = addRemoveListJComponent.getCurrentElements();
      ArrayList<String> plugins = new ArrayList<String>();
      {
         for (AddRemoveListElement e : currentList) {
            plugins.add((String) e.data);
         }
      }
      // Passes the full list of plugins chosen in the dialog, not just the ones the user added.
      PluginList.installPlugins(plugins);
      GUIUtil.showInformation("Plugins are now installered. Restart.");
   }
}
