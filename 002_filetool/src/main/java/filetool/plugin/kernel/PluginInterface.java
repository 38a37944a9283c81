package filetool.plugin.kernel;

import filetool.en.Fil;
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
 * Beskriver metoderne i et plugin.
 */
public interface PluginInterface {

   /**
    * Navnet på plugin en.
    *
    * @return Navnet på plugin'en.
    */
   String getNavn();

   /**
    * Hvis et plugin ønsker at definere nogle ekstra knapper i kategori administrations vinduet,
    * skal det gøre i denne metode.
    *
    * @return Listen med knapperne.
    */
   List<JButton> opretKategoriAdministrationsKnapper(GUIKategoriAdministrationsJFrame gui);

   /**
    * Hvis et plugin ønsker at definere nogle ekstra menupunkter i test menuen
    * i hoved vinduet, skal det gøre i denne metode.
    *
    * @param funktioner Objektet med metoderne til hoved vinduet.
    * @return Listen med de menuitems plugin en ønsker at tilføje.
    */
   List<JMenuItem> opretTestMenuItems(GUIFunktioner funktioner);

   /**
    * Hvis et plugin ønsker at definere nogle ekstra shortcuts i hoved vinduet, skal det gøre i denne metode.
    *
    * @return Listen med de shortcuts plugin en ønsker at tilføje.
    * @see PluginShortcutKeyAction
    */
   List<PluginShortcutKeyAction> opretGUIMainShortcutKeys();

   /**
    * Hvis et plugin ønsker at definere nogle ekstra knapper i vis en image vinduet,
    * skal det gøre i denne metode.
    *
    * @return Listen med knapperne.
    */
   List<JButton> opretVisImageFrameKnapper(GUIVisImageJFrame gui);

   /**
    * <p>Hvis et plugin ønsker at definere nogle ekstra tabfelter (faneblade)
    * i panelet på højre side, skal det gøre i denne metode.</p>
    *
    * @return Listen med obgjekter der beskriver tabs.
    */
   List<AbstractOptionJTabbedPane> opretAbstractOptionJTabbedPane();

   /**
    * Hvis et plugin ønsker, at der skal være ekstra filgruppefiltreringsmuligheter i teksboksen
    * med alle gruppe filtrene, skal det gøre i denne metode.
    *
    * @return Listen med obgjekter der beskriver filtrene.
    * @see filetool.en.gruppefilter.AbstractGruppeFilter
    */
   List<AbstractGruppeFilter> opretGruppeFiltre();

   /**
    * Hvis et plugin ønsker, at der skal være ekstra grupperings regler,
    * skal det gøre i denne metode.
    *
    * @return Listen med obgjekter der beskriver grupperings reglen.
    * @see filetool.fl.grupperingsregel.AbstractGrupperingsRegel
    */
   List<AbstractGrupperingsRegel> opretGrupperingsRegler();

   /**
    * Hvis et plugin ønsker, at der skal være ekstra handlinger,
    * skal det gøre i denne metode.
    *
    * @return Listen med obgjekter der beskriver handlingerne.
    * @see filetool.ui.handling.AbstractHandling
    */
   List<AbstractHandling> opretHandlinger();

   /**
    * Hvis et plugin ønsker, at der skal være ekstra redigere web page muligheder,
    * skal det gøre i denne metode.
    *
    * @return Listen med obgjekter der beskriver de nye redigere web page muligheder.
    */
   List<GUIRedigerWebPagePluginInterface> opretGUIRedigerWebPagePlugins();

   /**
    * Bliver kaldt, når plugin'en initialiseres.
    */
   void init();

   /**
    * Bliver kaldt efter applikationen er åbnet og viser vinduet.
    */
   void afterStart();

   /**
    * Denne metode bliver kaldt, når en model er blevet ændret.
    */
   void modelAendret();

   /**
    * Denne metode bliver kaldt ved gem.
    */
   void gemAendringer();

   /**
    * Denne metode bliver kaldt, når alle dialoger skal lukkes.
    */
   void disposeDialogs();

   /**
    * Denne metode bliver kaldt, når opsætningen skal slettes.
    */
   void disposeOpsaetningsData();

   /**
    * @return Returnere <b>true</b> hvis plugin en er optaget.
    * */
   boolean isPluginBusy();

   /**
    * Denne metode skal blive kaldt, når en fil åbnes og den skal kaldes med det oprindelige filnavn.
    *
    * @param filnavn Det oprindelige filnavn
    * @return Nyt filnavn
    */
   String aendreFraFilnavn(String filnavn);

   /**
    * <p>Denne metode bliver kaldt i metoden beregnReferedeFiler().</p>
    *
    * @param aendredeAttributter Bliver her brugt til at kunne ændre lidt
    * @param forFilReletivePath Den fil som man forsøgte at refere til i den absolutte form.
    */
   void haandterBeregnReferedeFilerTagDone(Fil fil, String tag,
                                           Map<String, String> aendredeAttributter,
                                           String forFilReletivePath,
                                           String referedeFil,
                                           String referedeFilAbsolutePath,
                                           Fil.PositionData dp);

}
