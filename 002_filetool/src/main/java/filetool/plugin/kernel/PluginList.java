/*
 * Loads plugin classes by name, keeps them in one static PluginList and passes host events on to
 * each plugin in list order. At start the names come from the settings (Opsaetning) through
 * loadPlugins. They can also come from a scan of the class directory or JAR in
 * getAvailablePlugins, which reinstallPlugins runs on a separate thread before installPlugins
 * stores the names and rebuilds the list. initPlugins calls init on each plugin, drops stored
 * plugin data for classes that did not load, and registers a model listener that disposeDialogs
 * and disposeOpsaetningsData remove again. The instance methods loop over the plugins, catching
 * and showing each plugin's exception so the others still run.
 */
package filetool.plugin.kernel;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;
import arcommon.ZipUtil;
import arcommon.exception.ExceptionUtil;
import arcommon.ui.other.GUIUtil;

import filetool.en.Fil;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.gruppefilter.AbstractGruppeFilter;
import filetool.en.gruppefilter.GruppeFilterList;
import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;
import filetool.ui.AbstractOptionJTabbedPane;
import filetool.ui.GUIFunktioner;
import filetool.ui.GUIKategoriAdministrationsJFrame;
import filetool.ui.GUIRedigerWebPagePluginInterface;
import filetool.ui.GUIVisImageJFrame;
import filetool.ui.KategoriTraeKeyListener;
import filetool.ui.handling.AbstractHandling;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Kernen i plugin-arkitekturen. Indlæser og loader plugins og er en liste af plugins.
 */
public class PluginList {
    /**
     * SINGLETON.
     */
    private static PluginList pluginList = null;
    
    /**
     * SINGLETON.
     */
    public static PluginList hent() {
        // On the first call this runs initPlugins, which sets the static field. Later calls return
        // that same list until initPlugins replaces it, as installPlugins does.
        if ( pluginList == null ) {
            initPlugins();
            
        }
        return pluginList;
    }

    /**
     * Denne metode loader og initialisere plugins.
     */
    public static void initPlugins() {
        // The static field is set before any init call, so a plugin that calls PluginList.hent()
        // from its init gets this new list instead of starting another load.
        pluginList = loadPlugins();
        for (Iterator<PluginInterface> pluginListIterator = pluginList.iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
               // A plugin whose init throws is reported but stays in the list and still receives
               // later calls.
               p.init();
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        
        //==============================================================
        // Tjek om der er pludselig er klasser, som ikke længere eksisterer.
        //==============================================================
        {
            // Names of the classes that actually loaded. Stored plugin data is keyed by the same
            // class names, so a key missing here belongs to a plugin that failed to load or is no
            // longer in the settings.
            HashSet<String> set = new HashSet<String>();
            for (Iterator<PluginInterface> pluginListIterator = pluginList.iterator(); pluginListIterator.hasNext();) {
                PluginInterface p = pluginListIterator.next();
                set.add(p.getClass().getName());
            }
            HashMap<String, Object> pluginData = Opsaetning.hent().getPluginData();
            if (pluginData != null) {
                for (Iterator<String> iteratorKeys = pluginData.keySet().iterator(); iteratorKeys.hasNext();) {
                    String key = iteratorKeys.next();
                    if (!set.contains(key)) {
                        System.out.println("Plugin data fjernet for " + key);
                        // The settings are marked as changed because the map is edited in place.
                        // Removing through the key-set iterator deletes the entry from the HashMap
                        // itself.
                        Opsaetning.hent().setAendret(true);
                        iteratorKeys.remove();
                    }
                }
            }
        }
        
        //==============================================================
        // Listeners
        //==============================================================
        modelActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the "Update all" command is handled and other commands from the model
                // element list are ignored. The static pluginList is read when the event arrives,
                // not when the listener is created.
                if (e.getActionCommand().equals("Update all")) {
                    try {
                        pluginList.modelAendret();
                    } catch (Exception ex) {
                        ExceptionUtil.printLogAndShowException(ex);
                    }
                }
            }
        };
        // A new listener is added on each initPlugins call. installPlugins calls disposeDialogs
        // first, which removes the previous one, and the field keeps only the latest.
        Model.getModel().getEntitetsElementer().addActionListener(modelActionListener);

    } // initPlugins
    /**
     * Kept so that disposeDialogs and disposeOpsaetningsData can unregister the listener; it is
     * null until initPlugins has run.
     */
    private static ActionListener modelActionListener;

    /**
     * Beder alle plugins om at gemme deres ændringer.
     */
    public static void gemAendringer() {
        // Does nothing when no list exists yet; unlike hent, this never triggers loading.
        if ( pluginList != null ) {
            pluginList.gemAendringerLocal();
        }
    }

    /**
     * Beder alle plugins om at tømme deres dialogs, f.eks lukke dem.
     */
    public static void disposeDialogs() {
        if (modelActionListener != null) {
            // The listener is removed first, so an "Update all" arriving during closing does not
            // reach plugins whose dialogs are being disposed.
            Model.getModel().getEntitetsElementer().removeActionListener(modelActionListener);
        }
        if (pluginList != null) {
            pluginList.disposeDialogsLocal();
        }

    } // disposeDialogs
    
    /**
     * Beder alle plugins om at frigive deres opsætningsdata.
     */
    public static void disposeOpsaetningsData() {
        //==============================================================
        // Undgå listeners.
        //==============================================================
        Model.getModel().getEntitetsElementer().removeActionListener(modelActionListener);
        
        //==============================================================
        if (pluginList != null) {
            pluginList.disposeOpsaetningsDataLocal();
        }
    } // disposeOpsaetningsData

    /**
     * Finder alle plugins og returnerer deres klassenavne i en ArrayList<String>.
     * Returnerer null hvis brugeren annullerer.
     */
    private static PluginLoadProgressJDialog pluginLoadProgressJDialog = null;
    /**
     * Builds the progress dialog on the event thread and waits until it exists, because
     * getAvailablePluginsLocal reads the static field directly and can only run inside this
     * method. The scan itself runs on the calling thread. The finally block disposes and clears
     * the dialog whether the scan returns a list, returns null on cancel or throws.
     */
    public static ArrayList<String> getAvailablePlugins() {
        GUIUtil.runInEventThreadAndWait(new Runnable() {
            public void run() {
                pluginLoadProgressJDialog = new PluginLoadProgressJDialog();
            }
        });
        
        ArrayList<String> ret;
        try {
            ret = getAvailablePluginsLocal();
        } finally {
            pluginLoadProgressJDialog.dispose();
            pluginLoadProgressJDialog = null;
        }
        
        return ret;
        
    } // getAvailablePlugins
    private static ArrayList<String> getAvailablePluginsLocal() {
        String plugPath, filnavn, pathAccess;

        //==============================================================
        // pathAccess
        //==============================================================
        {
           // The URL of PluginInterface.class shows where classes are loaded from: either a
           // directory on the file system, or a JAR whose URL path contains ".jar!".
           URL x = Thread.currentThread().getContextClassLoader().getResource("filetool/plugin/kernel/PluginInterface.class");
           String s = x.getFile().toString();
           // URL paths encode spaces as %20 and other characters as escapes. All escapes are turned
           // back into characters here.
           try {
               // URLDecoder turns "+" into a space, so literal plus signs are escaped first: "a+b"
               // becomes "a%2Bb" and decodes back to "a+b".
               s = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
           } catch (UnsupportedEncodingException e) {
               throw new RuntimeException(e);
           }
           s = FileUtil.calculatePath(s);
           String s2 = FileUtil.calculateParentPathFromPath(s);
           // plugPath is the parent of the calculated path with "plugins" appended; only the
           // directory branch scans it.
           plugPath = s2 + "plugins" + File.separator;
           pathAccess = s;
        }
        
        // Both lists receive the same names in the same order. tmppluginList is checked against
        // the stored plugin data below, and plugins is returned.
        ArrayList<String> tmppluginList = new ArrayList<String>();
        ArrayList<String> plugins = new ArrayList<String>();
        //==============================================================
        // Køres programmet fra en JAR-fil?
        //==============================================================
        filnavn = ".jar!";
        // A result of -1 means classes come from a directory; otherwise ix marks where the JAR
        // file name ends inside the path.
        int ix = pathAccess.indexOf(filnavn);

        // filnavn => .jar!
        if (ix == -1) {
           //=================================================================
           // Installer Filetool fra et filsystem
           // Dvs indlæs de enkelte filer
           //=================================================================
           
           pathAccess = FileUtil.calculateParentPathFromPath(pathAccess);
           // Together with the call above, this climbs three levels, one for each package level of
           // filetool.plugin.kernel. What is left of each found file name after this prefix is
           // turned into a class name below.
           pathAccess = FileUtil.calculateParentPathFromPath(pathAccess);
           pathAccess = FileUtil.calculateParentPathFromPath(pathAccess);
           
           pluginLoadProgressJDialog.setProgress("Searching for files...");
           // Recursive listing of the plugins directory; the check below requires every file found
           // to lie under pathAccess.
           Collection<String> alleFiler = FileUtil.findAllFilesInDirectory(plugPath, true);
           for (Iterator<String> iterator = alleFiler.iterator(); iterator.hasNext();) {
              String nuvaerendeFilnavn = iterator.next();
              // The progress line compares the number of plugins accepted so far with the number
              // of files.
              pluginLoadProgressJDialog.setProgress(nuvaerendeFilnavn, plugins.size(), alleFiler.size());
              // Cancel returns null at once. getAvailablePlugins still disposes the dialog, and
              // reinstallPlugins treats null as canceled and leaves the settings unchanged.
              if (pluginLoadProgressJDialog.hasBeenCanceled()) {
                  return null;
              }
              // The comparison ignores letter case. A file outside the prefix aborts the whole
              // scan with an exception.
              if (nuvaerendeFilnavn.toLowerCase().startsWith(pathAccess.toLowerCase()) == false) {
                 throw new RuntimeException("Internal error: !filnavn.toLowerCase().startsWith(classPathLib.toLowerCase())");
              }
              int l = pathAccess.length();
              String className = nuvaerendeFilnavn.substring(l);
              // JavaScript files are skipped without a message; any other file that is not a class
              // gets an error message, but the scan continues.
              if (className.toLowerCase().endsWith(".js")) {
                  // JavaScript-filer springes over
              } else if (className.toLowerCase().endsWith(".class") == false) {
                 GUIUtil.showErrorMessage("!filnavn.toLowerCase().endsWith(\".class\"): " + className);
              } else {
                 // Removes the six characters of ".class" and turns separators into dots, e.g.
                 // "a/b/Foo.class" becomes "a.b.Foo".
                 className = className.substring(0, className.length() - 6);
                 className = className.replace(File.separatorChar, '.');
                 // logIfError is false, so classes that are not plugins are skipped without a
                 // message. A class that passes is also instantiated once here, but only its name
                 // is kept.
                 if (loadPlugin(className, false) == null)
                    continue;
                 tmppluginList.add(className);
                 plugins.add(className);
              }
           }
        } else {
           //=================================================================
           // Installer filetool fra et ZIP
           //=================================================================
           filnavn = pathAccess.substring(0, ix + filnavn.length() - 1);
           // filnavn was cut just before the "!", e.g. "file:/d/app.jar!/x" keeps
           // "file:/d/app.jar". The "file:" prefix, with a backslash on Windows, is then removed
           // so ZipUtil gets a plain file name.
           if (Util.isWindowsOS()) {
              String prefix = "file:\\";
              if (filnavn.startsWith(prefix))
                 filnavn = filnavn.substring(prefix.length());
           } else {
              String prefix = "file:";
              if (filnavn.startsWith(prefix))
                 filnavn = filnavn.substring(prefix.length());
           }

           pluginLoadProgressJDialog.setProgress("Searching for files...");
           // Every entry of the JAR is tried as a class.
           List<String> alleFilerForZip = ZipUtil.listFilesInZipFile(filnavn);
           for (Iterator<String> iterator = alleFilerForZip.iterator(); iterator.hasNext();) {
               String className = iterator.next();
               pluginLoadProgressJDialog.setProgress(className, plugins.size(), alleFilerForZip.size());
               if (pluginLoadProgressJDialog.hasBeenCanceled()) {
                   return null;
               }
               // Drops the last six characters, the length of ".class", and turns the JAR's "/"
               // separators into dots. Names that then fail in loadPlugin are skipped without a
               // message.
               className = className.substring(0, className.length() - 6);
               className = className.replace('/', '.');
               if (loadPlugin(className, false) == null)
                  continue;
               tmppluginList.add(className);
               plugins.add(className);
           }
        }

        //==============================================================
        // Tjek om der er pludselig er klasser, som ikke eksisterer.
        //==============================================================
        {
            // Stored plugin data whose key is not among the found class names is removed from the
            // settings map here, during the scan, before anything is installed.
            HashMap<String, Object> pluginData = Opsaetning.hent().getPluginData();
            if (pluginData != null) {
                for (Iterator<String> iteratorKeys = pluginData.keySet().iterator(); iteratorKeys.hasNext();) {
                    String key = iteratorKeys.next();
                    if (!tmppluginList.contains(key)) {
                        System.out.println("Plugin data fjernet for " + key);
                        iteratorKeys.remove();
                    }
                }
            }
        }
        
        // Names are returned in the order the files or JAR entries were listed.
        return plugins;
    } // getAvailablePluginsLocal
    
    /**
     * Opdaterer listen over installerede plugins med det seneste indhold.
     * Plugin data for plugins, som ikke længere findes, fjernes fra opsætningen.
     */
    public static void reinstallPlugins(final boolean showDialog) {
        // The scan runs on the thread started here. Installation and the final message are passed
        // to the event thread with invokeLater. If the scan is canceled, nothing is installed.
        new MyThread() {
            public void run() {
                final ArrayList<String> foundPlugins = getAvailablePlugins();
                if (foundPlugins == null) {
                    GUIUtil.showInformation("Plugin installering blev annulleret");
                    return;
                }
                
                final ArrayList<String> foundPlugins2 = foundPlugins;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // installPlugins replaces the stored names and rebuilds the list;
                        // showDialog only controls the message shown afterwards.
                        installPlugins(foundPlugins2);
                        if (showDialog) {
                            GUIUtil.showInformation("Plugins er nu installeret. Genstart.");
                        }
                    }
                });
            }
        }.start();
    } // reinstallPlugins
    
    /**
     * Installere plugins angivet som en liste af klasser.
     */
    public static void installPlugins(ArrayList<String> pluginsFilnavne) {
        // The names are stored first because initPlugins rebuilds the list through loadPlugins,
        // which reads them from the settings. disposeDialogs then closes the old plugins' dialogs
        // and removes their model listener before the new list replaces them, and finally each new
        // plugin is told that the model changed.
        Opsaetning.hent().setPluginsFilnavne(pluginsFilnavne);

        disposeDialogs();
        PluginList.initPlugins();
        PluginList.hent().modelAendret();
    }

    /**
     * Indlæser plugins som er angivet i opsaetningen.
     */
    public static PluginList loadPlugins() {
        // Class names stored in the settings. A null collection gives an empty list and no dialog.
        Collection<String> pluginsFilnavne = Opsaetning.hent().getPluginsFilnavne();

        PluginList pluginList = new PluginList();

        if (pluginsFilnavne == null)
            return pluginList;
        
        boolean failOccurred = false;
        ArrayList<String> loadedeFilnavne = new ArrayList<String>();
        for (Iterator<String> pathIterator = pluginsFilnavne.iterator(); pathIterator.hasNext();) {
           String pluginFilnavn = pathIterator.next();
            // With logIfError set to true, each failing name shows its own error message before
            // the summary question below.
            PluginInterface pluginInterface = loadPlugin(pluginFilnavn, true);
            if (pluginInterface != null) {
               pluginList.add(pluginInterface);
               loadedeFilnavne.add(pluginFilnavn);
            } else {  // Uh oh, plugin loading failed
                failOccurred = true;
                System.err.println("Failed plugin: " + pluginFilnavn);
            }
        }
        if (failOccurred) {
            // Asked once when at least one name failed to load. No stores only the names that
            // loaded, so the failed ones disappear from the settings. Cancel keeps the settings
            // unchanged and returns the plugins that did load.
            GUIUtil.YesNoDialogAnswer answer = GUIUtil.showYesNoCancelDialog("Der blev fundet en fejl ved load af plug-ins. Skal listen opdateres automatisk?\n(Yes => Enabled all. No => Remove failed. Cancel => No change)");
            switch ( answer ) {
                case YES :
                    reinstallPlugins(false);
                    // reinstallPlugins only starts a background scan. Until the rescanned plugins
                    // are installed later on the event thread, the list that existed before this
                    // call is kept; at start there is none yet, so the plugins loaded here are kept.
                    if (PluginList.pluginList != null)
                        pluginList = PluginList.pluginList;
                    break;
                case NO :
                    Opsaetning.hent().setPluginsFilnavne(loadedeFilnavne);
                    
                    break;
                case CANCEL :
                    break;
                default :
                    throw new RuntimeException("Unknown answer " + answer);
            }
        }
        return pluginList;
    } // loadPlugins

    /**
     * Hjælpe metode til plugin loading.
     */
    private static void visLoadFejl(String fejlSeje, boolean logIfError) {
        // Shows nothing when logIfError is false, which is how the scan in
        // getAvailablePluginsLocal handles the many classes that are not plugins.
        if (logIfError) {
            String s = "Load plugin fejlede:\n  "+fejlSeje+"\n" +
                    "Vælg " +
                    "Menu Funktioner -> Opdater installerede plugins eller Funktioner -> Manuel installer plugins";
            GUIUtil.showErrorMessage(s, "Plugin load fejl");
        }
    } // visLoadFejl

    /**
     * Indlæser et plugin
     * @param className Det fulde klassenavn for plugin'en.
     * @param logIfError angiver om der skal vises alert ben ved fejl
     */
    public static PluginInterface loadPlugin(String className, boolean logIfError) {
        Class<?> klasse = null;
        boolean implementererPluginInterface = false;
        try {
            // Class.forName also runs static initialisation. Any Throwable from that, such as a
            // linkage error, is caught below and turned into a null result.
            klasse = Class.forName(className);
            Class<?> superClass = klasse;
            // Walks the class and its superclasses and checks only the interfaces each one
            // declares directly, so an interface that merely extends PluginInterface is not
            // followed. The superclass of Object is null, which ends the loop.
            do {
                for (int i=0; i<superClass.getInterfaces().length; i++) {
                    if (superClass.getInterfaces()[i].equals(PluginInterface.class)) {
                        implementererPluginInterface = true;
                        break;
                    }
                }
                superClass = superClass.getSuperclass();
            } while (superClass != null && implementererPluginInterface == false);
        } catch (ClassNotFoundException e) {
            visLoadFejl("ClassNotFoundException: \"" + e.getMessage() + "\" for plugin \"" + className + "\"", logIfError);
            return null;
        } catch (Throwable t) {
            visLoadFejl("Throwable: \"" + t.getMessage() + "\" for plugin \"" + className + "\"", logIfError);
            return null;
        }

        if (implementererPluginInterface == false) {
            visLoadFejl("Plugin'en implementere ikke PluginInterface interfacet: " + className, logIfError);
            return null;
        }

        // getConstructors returns only public constructors. The first one in the array is called
        // with no arguments; if it needs arguments, the call fails with an
        // IllegalArgumentException, which is caught below.
        Constructor<?>[] constructors = klasse.getConstructors();
        if (constructors.length == 0) {
            visLoadFejl("Plugin'en har ingen constructors", logIfError);
            return null;
        }

        PluginInterface p = null;
        try {
            // Exceptions thrown by the constructor itself arrive wrapped in
            // InvocationTargetException. Each caught failure gives null after the optional
            // message.
            p = (PluginInterface)constructors[0].newInstance();
        } catch (IllegalArgumentException e) {
            visLoadFejl(e.getMessage() + " " + className, logIfError);
            return null;
        } catch (InstantiationException e) {
            visLoadFejl(e.getMessage() + " " + className, logIfError);
            return null;
        } catch (IllegalAccessException e) {
            visLoadFejl(e.getMessage() + " " + className, logIfError);
            return null;
        } catch (InvocationTargetException e) {
            visLoadFejl(e.getMessage() + " " + className, logIfError);
            return null;
        }
        return p;
    }

    /**
     * Den indre liste med plugins
     */
    private ArrayList<PluginInterface> plugins = new ArrayList<PluginInterface>();

    /*------------------------------------------------------------------------*
     * Dernæst følger alle de interface metoder, der kan kaldes for de enkelte plugins,
     * som indgår i listen. 
     *------------------------------------------------------------------------*/
    public void tilfoejKategoriAdministrationsKnapper(Container panel, GUIKategoriAdministrationsJFrame guiKategoriAdministrationsJFrame) {
        // Buttons are added in plugin order. A plugin returning null adds nothing, and one that
        // throws is reported while the others still add theirs.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<JButton> abstractKategoriAdministrationsKnapListe = p.opretKategoriAdministrationsKnapper(guiKategoriAdministrationsJFrame);
                if (abstractKategoriAdministrationsKnapListe == null)
                    continue;
                for (JButton abstractKategoriAdministrationsKnap : abstractKategoriAdministrationsKnapListe) {
                    panel.add(abstractKategoriAdministrationsKnap);
                }
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
    }
    
    /**
     * En plugin kan tilføje sine egne items til en JMenu.
     * I den afledte klasse kan man så assigne et keyaccelerator, f.eks:
     *   java.awt.event.KeyEvent.VK_T, java.awt.event.KeyEvent.CTRL_MASK
     * og tilføje en ActionListener, f.eks: item.addActionListener(testActionListener);
     * Pointen er selvfølgelig at lade det nye item (funktionaliteten) være forbundet med en GUI testmenu.
     * Aktion for menuen skal så håndteres som normalt.
     */
    public void tilfoejTestMenuItems(JMenu testMenu, GUIFunktioner guiFktions) {
        // foerste records whether the separator has been added. It is added once, before the items
        // of the first plugin that returns a non-null list, even an empty one. Example: plugins
        // returning null, [a] and [b] give separator, a, b.
        boolean foerste = false;
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<JMenuItem> menuItemList = p.opretTestMenuItems(guiFktions);
                if (menuItemList == null)
                    continue;
                if ( !foerste ) {  // Separeres fra de tilknyttede menutitems foran
                    foerste = true;
                    testMenu.addSeparator();
                }
                for (JMenuItem menuItem : menuItemList) {
                    testMenu.add( menuItem );
                }
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
    }

    public boolean udfoerGUIMainShortcutKeysFor(KeyEvent e, GUIFunktioner guiFktions, KategoriTraeKeyListener kategoriTraeKeyListener) {
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {  // Den skal kun fyres af for én plugin
            PluginInterface p = pluginListIterator.next();
            // Reset for each plugin. The first plugin with a matching action handles the key and
            // ends the search, and within a plugin the first matching action wins. If
            // performAction throws, udfoert stays false and later plugins are still tried. The
            // action lists are created anew on every key event.
            boolean udfoert = false;
            try {
                java.util.List<PluginShortcutKeyAction> pluginShortcutKeyActionListe = p.opretGUIMainShortcutKeys(); 
                if ( pluginShortcutKeyActionListe == null )
                    continue;
                for (PluginShortcutKeyAction psa : pluginShortcutKeyActionListe) {
                    if ( psa.skalUdfoerFor(e) ) {
                        psa.performAction(e, guiFktions, kategoriTraeKeyListener);
                        udfoert = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ExceptionUtil.printLogAndShowException(ex);
            }
            if ( udfoert ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Udvid en frame med plugin-relaterede knapper.
     */
    public void tilfoejVisImageFrameKnapper(Container panel, GUIVisImageJFrame guiVisImageJFrame) {
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<JButton> abstractVisImageFrameKnapListe = p.opretVisImageFrameKnapper(guiVisImageJFrame);
                if (abstractVisImageFrameKnapListe == null)
                    continue;
                for (JButton abstractVisImageFrameKnap : abstractVisImageFrameKnapListe) {
                    panel.add(abstractVisImageFrameKnap);
                }
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
    }

    /**
     * Opretter evt plugin dialog faner fra alle plugins.
     */
    public List<AbstractOptionJTabbedPane> opretAbstractOptionJTabbedPane() {
        // Tabs from all plugins in plugin order; a failing plugin drops only its own tabs.
        List<AbstractOptionJTabbedPane> liste = new ArrayList<AbstractOptionJTabbedPane>();
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<AbstractOptionJTabbedPane> abstractOptionJTabbedPaneListe = p.opretAbstractOptionJTabbedPane();
                if (abstractOptionJTabbedPaneListe == null)
                    continue;
                liste.addAll(abstractOptionJTabbedPaneListe);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        return liste;
    }
    
    /**
     * Rebuilds the plugin-defined part of the settings' group filters. Old plugin-defined filters
     * are removed, then each new one is added unless a filter with the same name is already
     * present.
     */
    public void opdaterGruppeFiltre() {
        ArrayList<AbstractGruppeFilter> nyeGruppeFiltre = new ArrayList<AbstractGruppeFilter>();
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<AbstractGruppeFilter> gruppeFilterListe = p.opretGruppeFiltre();
                if ( gruppeFilterListe == null ) {
                    continue;
                }
                for (Iterator<AbstractGruppeFilter> iter = gruppeFilterListe.iterator(); iter.hasNext();) {
                    AbstractGruppeFilter abstractGruppeFilter = iter.next();
                    // A single filter not marked as plugin-defined throws inside the try, so that
                    // plugin's whole list is dropped and reported; the other plugins' filters are
                    // still used.
                    if ( abstractGruppeFilter.pluginDefineret() == false ) {
                        throw new RuntimeException("!abstractGruppeFilter.pluginDefineret() for " + abstractGruppeFilter);
                    }
                }
                nyeGruppeFiltre.addAll(gruppeFilterListe);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        GruppeFilterList gruppeFilterList = Opsaetning.hent().getGruppeFiltre();
        // Fjern plugin-definerede gruppe filtre
        {
            // i only moves on when nothing was removed, because remove shifts the next element
            // into position i. Example: [p1, p2, u] removes p1 and then p2 at index 0, then keeps
            // u.
            for (int i=0; i<gruppeFilterList.size(); ) {
                AbstractGruppeFilter gruppeFilter = gruppeFilterList.get(i);
                if ( gruppeFilter.pluginDefineret() ) {
                    System.out.println("WARNING: gruppeFilter.pluginDefineret() => Remove " + gruppeFilter);
                    gruppeFilterList.remove(i);
                    continue;
                }
                i++;
            }
        }
        // Add new
        for (Iterator<AbstractGruppeFilter> iter = nyeGruppeFiltre.iterator(); iter.hasNext();) {
            AbstractGruppeFilter abstractGruppeFilter = iter.next();
            boolean gruppefilternavnEksisterer = false;
            // Names are compared exactly with equals. A remaining user filter wins over a plugin
            // filter of the same name. Among plugins the first one added wins, since later
            // duplicates find it already in the list.
            for (int i=0; i<gruppeFilterList.size(); i++) {
                AbstractGruppeFilter gruppeFilterTmp = gruppeFilterList.get(i);
                if ( gruppeFilterTmp.getNavn().equals(abstractGruppeFilter.getNavn()) ) {
                    gruppefilternavnEksisterer = true;
                    break;
                }
            }
            if ( !gruppefilternavnEksisterer ) {
                gruppeFilterList.add(abstractGruppeFilter);
            }
        }
    } // opdaterGruppeFiltre
    
    public List<AbstractGrupperingsRegel> opretGrupperingsRegler() {
        List<AbstractGrupperingsRegel> liste = new ArrayList<AbstractGrupperingsRegel>();
        // Rules from all plugins in plugin order; null lists are skipped and a failing plugin is
        // reported.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<AbstractGrupperingsRegel> abstractGrupperingsRegelListe = p.opretGrupperingsRegler();
                if ( abstractGrupperingsRegelListe == null ) {
                    continue;
                }
                liste.addAll(abstractGrupperingsRegelListe);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        return liste;
    }
    
    public List<AbstractHandling> opretHandlinger() {
        List<AbstractHandling> liste = new ArrayList<AbstractHandling>();
        // A new list is built on each call, in plugin order.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<AbstractHandling> abstractHandlingListe = p.opretHandlinger();
                if ( abstractHandlingListe == null ) {
                    continue;
                }
                liste.addAll(abstractHandlingListe);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        return liste;
    }
    
    public List<GUIRedigerWebPagePluginInterface> opretGUIRedigerWebPagePlugins() {
        List<GUIRedigerWebPagePluginInterface> liste = new ArrayList<GUIRedigerWebPagePluginInterface>();
        // A new list is built on each call; a plugin returning null contributes nothing.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                java.util.List<GUIRedigerWebPagePluginInterface> guiRedigerWebPagePluginListe = p.opretGUIRedigerWebPagePlugins();
                if ( guiRedigerWebPagePluginListe == null ) {
                    continue;
                }
                liste.addAll(guiRedigerWebPagePluginListe);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        return liste;
    }
    
    public void afterStart() {
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                // Runs in list order; an exception from one plugin does not stop the others.
                p.afterStart();
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
    }

    /**
     * Called by the model listener on "Update all" and by installPlugins after a reinstall.
     */
    private void modelAendret() {
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                p.modelAendret();
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
    }
    
    /** 
     * Beder alle plugins om at gemme deres ændringer.
     */
    private void gemAendringerLocal() {
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                // Reported per plugin, so one failed save does not stop the others from saving.
                p.gemAendringer();
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }        
    } // gemAendringerLocal
    
    /**
     * Beder alle plugins om at tømme deres dialogs, f.eks lukke dem.
     */
    private void disposeDialogsLocal() {
        // Reached through disposeDialogs, after the model listener has been removed.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                p.disposeDialogs();
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }        
    } // disposeDialogsLocal

    /**
     * Beder alle plugins om at frigive deres opsætningsdata.
     */
    private void disposeOpsaetningsDataLocal() {
        // Reached through disposeOpsaetningsData, after the model listener has been removed.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                p.disposeOpsaetningsData();
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }        
    } // disposeOpsaetningsDataLocal

    public boolean isPluginsBusy() {         // Check plugins
        // Returns true at the first busy plugin without asking the rest. A plugin whose check
        // throws counts as not busy.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                if (p.isPluginBusy())
                    return true;
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        return false;
    } // isPluginsBusy
    
    /**
     * Lader alle plugins efter tur ændre og/eller filtrere et filnavn.
     * @param sourceFilnavn Det filnavn, der skal ændres og/eller filtreres.
     * @return Det resulterende filnavn
     */
    public String aendreFraFilnavn(String sourceFilnavn) {
        // The plugins form a chain in which each receives the previous plugin's result. Example:
        // if the first maps "a.htm" to "a.html", the second gets "a.html". A plugin that throws
        // leaves the value unchanged for the next one, and with no plugins the input is returned.
        String destinationFilnavn = sourceFilnavn;
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                destinationFilnavn = p.aendreFraFilnavn(destinationFilnavn);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
        return destinationFilnavn;
    }

    /**
     * @param referencePath F.eks referencePath=http://www.site.example/index.html
     * @param referenceType F.eks referenceType=image
     * @param referenceId F.eks referenceId=<img src="http://www.site.example/index.html">
     * @param positionData Position data
     */
    public void haandterBeregnReferedeFilerTagDone(Fil fil, String path, Map<String,String> attributeMap, String referencePath, String referenceType, String referenceId, Fil.PositionData positionData) {
        // Every plugin gets the same arguments; a failure in one is reported and the rest still
        // run.
        for (Iterator<PluginInterface> pluginListIterator = iterator(); pluginListIterator.hasNext();) {
            PluginInterface p = pluginListIterator.next();
            try {
                p.haandterBeregnReferedeFilerTagDone(fil, path, attributeMap, referencePath, referenceType, referenceId, positionData);
            } catch (Exception e) {
                ExceptionUtil.printLogAndShowException(e);
            }
        }
    }





    
    
    //-------------------------------------------------------------------------------------------
    // Methods to get list functionality
    //-------------------------------------------------------------------------------------------

    public int size() {
        // plugins becomes null when a remove empties the list. The read methods check for this:
        // size gives 0, indexOf -1, contains false, and iterator an empty iterator.
        if ( plugins == null )
            return 0;
        return plugins.size();
    }

    /**
     * Returns the PluginInterface at position index
     */
    public PluginInterface get(int index) {
        // Throws when the list has been emptied; an index out of range throws from ArrayList.
        if ( plugins == null )
            throw new RuntimeException("plugins == null");
        return plugins.get(index);
    }

    /**
     * Returns the index in the list where the parameter can be found.
     * Return -1 if the plugin is not present in the list.
     * @param pluginInterface
     * @return index
     */
    public int indexOf(PluginInterface pluginInterface) {
        if ( plugins == null )
            return -1;
        return plugins.indexOf(pluginInterface);
    }

    public boolean contains(PluginInterface pluginInterface) {
        if ( plugins == null )
            return false;
        return plugins.contains(pluginInterface);
    }
    
    /**
     * Rejects null and duplicates, which are compared by equals through contains. Recreates the
     * inner list if it was set to null, and returns whether the plugin was added.
     */
    public synchronized boolean add(PluginInterface pluginInterface) {
        if ( pluginInterface == null )
            return false;
        if ( plugins == null ) {
            plugins = new ArrayList<PluginInterface>();
        }
        if ( contains(pluginInterface) ) {
            return false;
        }
        plugins.add(pluginInterface);
        return true;
    }

    /**
     * When the list becomes empty it is set to null, and the result is true in that case as well.
     * An index out of range throws from ArrayList.remove.
     */
    public synchronized boolean remove(int index) {
        if ( plugins == null )
            return false;
        boolean ret = false;
        PluginInterface f2;
        f2 = plugins.remove(index);
        if ( f2 != null ) {
            ret = true;
        }
        if ( plugins.size() == 0 ) {
            plugins = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Removes by equals and returns false when the plugin was absent. The inner list is dropped
     * once it is empty.
     */
    public synchronized boolean remove(PluginInterface pluginInterface) {
        boolean remove;
        if ( plugins == null )
            return false;
        remove = plugins.remove(pluginInterface);
        if ( plugins.size() == 0 ) {
            plugins = null;
        }        
        return remove;
    }

    public Iterator<PluginInterface> iterator() {
        // The iterator runs over the live inner list, not a copy. When the list is null an empty
        // iterator is returned, so callers never get null.
        ArrayList<PluginInterface> list = plugins;       // Kopier referencen for at undgå synchronized
        if ( list == null ) {
            list = new ArrayList<PluginInterface>();
        }
        return list.iterator();
    }

}
