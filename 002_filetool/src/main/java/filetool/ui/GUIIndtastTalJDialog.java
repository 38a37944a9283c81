package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import java.awt.Component;

/** Dialog til indtastning af et tal. */
public class GUIIndtastTalJDialog extends AbstractOKCancelSettingsJDialog
{
   /** Text field til at indtaste tal i. */
   private NumberFieldJComponent numberJField;
   
   /** Ved OK klik et det indtastede nummer gemt i nummer. */
   private long nummer;
   
   /** Tekst der beskriver hvad tallet betyder. */
   private String label;

   private static final long serialVersionUID = 401082690845245136L;

   /**
    * Dialog that asks for one number. All constructors show it modally, so the value can be read
    * as soon as the constructor returns.
    */
   public GUIIndtastTalJDialog(String title, String label)
   {
      super(title);
      this.label = label;
      numberJField = new NumberFieldJComponent();
      init();
   }
   
   public GUIIndtastTalJDialog(String title, String label, long value)
   {
      super(title);
      this.label = label;
      numberJField = new NumberFieldJComponent(value);
      init();
   }

   /**
    * min and max are handed to the number field as its allowed range.
    */
   public GUIIndtastTalJDialog(String title, String label, long value, long min, long max)
   {
      super(title);
      this.label = label;
      numberJField = new NumberFieldJComponent(value, min, max);
      init();
   }
   
   private void init()
   {
      createComponents();
      // Modal must be set before setVisible(true), so that showing the dialog blocks the
      // constructor until it is closed.
      setModal(true);
      setVisible(true);
   }

   @Override
   protected Component createCenterComponent()
   {
      LabelFieldJComponent jc = new LabelFieldJComponent();
      jc.addLabelField(label, numberJField);
      return jc;
   }
   
   @Override
   protected void save()
   {
      // nummer is only set when the dialog is saved. If it is cancelled, getNummer returns the
      // previous value, which is 0 for a new dialog.
      nummer = numberJField.getNumber();
   }
   
   /** Efter dialogen har været vist vil nummeret være hentbar via denne metode. */
   public long getNummer()
   {
      return nummer;
   }
}
