/*
 * Lets the user choose which grouping rules a perspective uses, either by adding one rule through
 * a selection prompt or by editing the whole set in an add/remove dialog. Both paths call
 * calculateElements to split the configured rules into current ones (the perspective's ids, in its
 * order, skipping ids with no matching rule) and available ones (all others). Each element carries
 * the rule's name as label and its id as data. The static add path appends the chosen id and
 * points the grouping index at it; the dialog replaces the full id list on save, and only when at
 * least one rule remains.
 */
package filetool.ui;

import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.Perspektiv;
import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;
import filetool.util.ui.AddRemoveListJComponent;
import filetool.util.ui.AddRemoveListJComponent.AddRemoveListElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class GUIGrupperingsRegler extends AbstractOKCancelSettingsJDialog
{
   private static final long serialVersionUID = -102112234162447371L;
   
   /** Perspektiv klassen der dette vindue manipulerer data indholdet for. */
   private Perspektiv perspektiv;
   
   /** Komponent til valg af grupperings regler. */
   private AddRemoveListJComponent grupperingsReglerAddRemoveListJComponent;

   /** Viser en dialog hvor grupperings regler kan tilføjets til perspektivet. */
   public static void tilfoejGrupperingsRegel(Perspektiv p)
   {
      List<AddRemoveListElement> currentElements = new ArrayList<AddRemoveListElement>();
      List<AddRemoveListElement> availableElements = new ArrayList<AddRemoveListElement>();
      calculateElements(p, currentElements, availableElements);

      List<String> availableLabels = new ArrayList<String>();
      List<String> availableIds = new ArrayList<String>();
      for (AddRemoveListElement e : availableElements)
      {
         availableLabels.add(e.label);
         availableIds.add((String)e.data);
      }

      // When every configured rule is already current, the perspective is left untouched.
      if (availableLabels.size() == 0)
      {
         GUIUtil.showInformation("Alle grupperings regler er allerede tilføjet");
         return;
      }
      
      String[] l = availableLabels.toArray(new String[availableLabels.size()]);
      // The prompt offers the labels as choices with no preselection and returns the chosen label,
      // or null on cancel.
      String label = (String)JOptionPane.showInputDialog(GUIUtil.getFocusedWindow(), "Vælg grupperings regel", "Vælg grupperings regel", JOptionPane.QUESTION_MESSAGE, null, l, null);
      
      if (label == null) return;
      
      // Find grupperings regel id
      List<String> currentIds = elementsToIds(currentElements);
      // The id is found by label position, so if two rules share a name, the first one's id is
      // used.
      int i = availableLabels.indexOf(label);
      if (i == -1) throw new RuntimeException("Internal error indexOf == -1 " + label);
      
      // Tilføj det valgte element til perspektivet
      currentIds.add(availableIds.get(i));
      p.setGrupperingsRegelIder(currentIds.toArray(new String[currentIds.size()]));
      p.setGrupperingsIndex(currentIds.size() - 1);
   }

   /** Finder aktuelle (allerede tilføjede) grupperings regler for perspektivet, og tilgængelige grupperings regler. */
   private static void calculateElements(Perspektiv p, List<AddRemoveListElement> currentElements, List<AddRemoveListElement> availableElements)
   {
      // Aktuelle grupperings regler i perspektivet
      String[] l = p.getGrupperingsRegelIder();
      // A null id array counts as no current rules; the Arrays.asList view is only read here.
      List<String> currentIds = l == null ? new ArrayList<String>() : Arrays.asList(l);
      
      // The order of this map's values decides the order of the available list.
      Map<String, AbstractGrupperingsRegel> grupperingsMap = GrupperingsRegelKonfiguration.getGrupperingsReglerMap();
            
      // Aktuelle grupperings regler
      for (String id : currentIds)
      {
         AbstractGrupperingsRegel ar = grupperingsMap.get(id);
         // Spring over hvis grupperings reglen ikke findes
         if (ar == null) continue;
         addGrupperingsRegel(currentElements, ar);
      }

      // Tilgængelige grupperings regler (dem der ikke er aktuelle)
      for (AbstractGrupperingsRegel ar : grupperingsMap.values())
      {
         // Spring over hvis den allerede er tilføjet
         if (currentIds.contains(ar.getGrupperingsRegelId())) continue;
         addGrupperingsRegel(availableElements, ar);
      }
   }
   
   private static List<String> elementsToIds(List<AddRemoveListElement> elements)
   {
      List<String> ids = new ArrayList<String>();
      for (AddRemoveListElement e : elements) ids.add((String)e.data);
      return ids;
   }   
   
   private static void addGrupperingsRegel(List<AddRemoveListElement> al, AbstractGrupperingsRegel ar)
   {
      AddRemoveListElement elem = new AddRemoveListElement();
      elem.label = ar.getNavn();
      // The id is stored as a String in data; elementsToIds casts it back.
      elem.data = ar.getGrupperingsRegelId();
      al.add(elem);
   }
   
   public GUIGrupperingsRegler(Perspektiv p)
   {
      super("Rediger grupperings regler");
      perspektiv = p;

      createComponents();
      setVisible(true);
   }
   
   @Override
   protected Component createCenterComponent()
   {
      grupperingsReglerAddRemoveListJComponent = new AddRemoveListJComponent("Tilgængelige grupperings regler", "Aktuelle grupperings regler");
      
      List<AddRemoveListElement> currentElements = new ArrayList<AddRemoveListElement>();
      List<AddRemoveListElement> availableElements = new ArrayList<AddRemoveListElement>();
      calculateElements(perspektiv, currentElements, availableElements);
      
      grupperingsReglerAddRemoveListJComponent.setCurrent(currentElements);
      grupperingsReglerAddRemoveListJComponent.setAvailable(availableElements);
      
      return grupperingsReglerAddRemoveListJComponent;
   }
   
   @Override
   protected boolean validateDialogData()
   {
      // Accepting requires at least one current rule, so save never writes an empty list.
      if (grupperingsReglerAddRemoveListJComponent.getCurrentElements().size() > 0) return true;
      
      GUIUtil.showErrorMessage("Vælg mindst en");
      return false;
   }
   
   /** Gemmer data til perspektiv klassen. */
   @Override
   protected void save()
   {
      // Ids are saved in the order the current list shows; the grouping index is not adjusted
      // here.
      List<String> ids = elementsToIds(grupperingsReglerAddRemoveListJComponent.getCurrentElements());
      perspektiv.setGrupperingsRegelIder(ids.toArray(new String[ids.size()]));
   }

}
