package filetool.ui;

import filetool.fl.FileToolElement;
import filetool.ui.handling.AbstractHandling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * JMenuItem der kan køre et handling på den aktuelle markering.
 */
class HandlingsJMenuItem extends JMenuItem {

   //------------------------------------------------------------------------------------------ Member Variable -
   private GUIFunktioner  guiFunktioner;
   private AbstractHandling      handling;
   private FileToolElement FileToolElement;
   private boolean        udfoerPaaValgte;
   private static final long serialVersionUID = -9001549832251001272L;

   //-------------------------------------------------------------------------------------------- Constructor -

   /**
    * Opretter HandlingsJMenuItem der udfører handlingen på den valgte liste i den aktuelle iterator.
    */
   public HandlingsJMenuItem(GUIFunktioner guiFunktioner, AbstractHandling handling) {
      // Without an explicit choice the item acts on the current selection.
      this(guiFunktioner, handling, true);
   }

   /**
    * Opretter HandlingsJMenuItem der udfører handlingen på den valgte liste i den aktuelle iterator,
    * eller på alle indhold i den aktuelle iterator, alt efter værdien af <b>udfoerPaaValgte</b>.
    */
   public HandlingsJMenuItem(GUIFunktioner guiFunktioner, AbstractHandling handling, boolean udfoerPaaValgte) {
      // A null element means a click acts on the GUI's selection or its whole list instead of on
      // one element.
      this(guiFunktioner, null, handling, udfoerPaaValgte);
   }

   /**
     * Opretter HandlingsJMenuItem der udfører handlingen KUN på det spcificede listeindhold.
    */
   public HandlingsJMenuItem(FileToolElement FileToolElement, AbstractHandling handling) {
      // The GUIFunktioner is taken from whichever GUI is in focus when the item is built, not when
      // it is clicked.
      this(GUIFunktioner.getCurrentGUIFunktionerInFocus(), FileToolElement, handling, true);
   }

   /**
    * Opretter HandlingsJMenuItem der udfører handlingen enten på det spcificede listeindhold, eller
    * det aktuelle valg i iteratoren.
    */
   private HandlingsJMenuItem(GUIFunktioner guiFunktioner, FileToolElement FileToolElement, AbstractHandling handling, boolean udfoerPaaValgte) {
      // The label is read once here, so handling must not be null.
      super(handling.getDisplayNavn());

      this.guiFunktioner = guiFunktioner;
      this.FileToolElement = FileToolElement;
      this.handling      = handling;
      
      // The handling is bound to this GUIFunktioner before validateGuiFunktioner checks it against
      // the same object; keep this order.
      this.handling.setGuiFunktionerForce(guiFunktioner);
      this.handling.validateGuiFunktioner(this.guiFunktioner);
      this.udfoerPaaValgte = udfoerPaaValgte;
      
      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            eventActionPerformed(e);
         }
      });
   }

   //------------------------------------------------------------------------------------------------ Events -

   /**
    * Der er blevet klikket på menuItem.
    */
   private void eventActionPerformed(ActionEvent e) {
      // A given element takes precedence; udfoerPaaValgte is only consulted when no element was
      // given.
      if (FileToolElement == null) {
         if (udfoerPaaValgte) {
            // Udfør action på alle valgte.
            guiFunktioner.udfoerPaaValgte(handling);
         } else {
            // Udfør action på alle i listen.
            guiFunktioner.udfoerPaaFlElementList(guiFunktioner.getGUIMainFrame().getFileToolElementListe(), handling, true);
         }
      } else {
         // Udfør action på det angivne listeindhold.
         handling.udfoerHandling(FileToolElement);
      }
   }

}
