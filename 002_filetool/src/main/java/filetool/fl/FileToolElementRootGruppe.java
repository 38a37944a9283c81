/*
 * Keeps a tree of groups that sorts the model's entity elements by the current grouping rule, with
 * this object as its parentless root. The constructor subscribes to the model's element list.
 * "Add" and "Remove" events from that list add or remove single elements, and "Update all" runs
 * opdaterAll. opdaterAll rebuilds the tree by disposing the old subgroups and passing every model
 * element to addTilGrupper, then sends one notification. When the rule's addAltidVedAendring
 * answers true, each element also gets a shared listener that re-adds it on any event.
 * executeFileToolEnElementAction throttles per-element actions. Past a burst limit it defers to a
 * timer that queues opdaterAll on the Swing thread. dispose must run exactly once, and opdaterAll
 * throws after it.
 */
package filetool.fl;

import arcommon.MathUtil;
import arcommon.MyTimer;
import arcommon.Util;
import arcommon.progress.ProgressState;
import arcommon.progress.ProgressThreadData;

import filetool.FileToolMain;
import filetool.en.Filter;
import filetool.en.Model;
import filetool.fl.grupperingsregel.AbstractGrupperingsRegel;
import filetool.fl.grupperingsregel.GrupperingsSti;
import filetool.util.mytimer.StopWatch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class FileToolElementRootGruppe
   extends FileToolElementGruppe
{
   /**
    * Set only at the end of dispose; opdaterAll and dispose throw once it is true, and the queued
    * timer refresh checks it before running.
    */
   private       boolean                       disposed = false;
   /**
    * Created lazily by getEntitetsElementFileToolActionListener and then reused, so the same
    * instance is added to and removed from each element.
    */
   private       FileToolActionListener        entitetsElementFileToolActionListener;
   private       FileToolActionListener        entitetsElementListFileToolActionListener;
   /**
    * True while the per-element listener is attached to the model's elements; it holds the rule's
    * addAltidVedAendring answer from the last opdaterAll and decides whether Add, Remove and
    * dispose attach or detach it.
    */
   private boolean addAltidVedAendring;
   /**
    * Random extra amount added to the elapsed milliseconds in the timer's quiet-period test.
    */
   private long randomOffset = MathUtil.randomNumber(10 * 1000);
   /**
    * Start of the current one-second window in executeFileToolEnElementAction, also moved to now
    * on every refused call while a timer is pending; 0 means no call yet.
    */
   private long last;
   private int count;
   /**
    * Non-null while a deferred refresh is pending; executeFileToolEnElementAction refuses every
    * call until the timer clears it.
    */
   private ActionListener timerActionListener;

   public FileToolElementRootGruppe(final Filter filter,
                                final String debugNavn)
   {
      this(filter, debugNavn, FileToolElementListe.OpdaterMode.UPDATE_MODE_PARTIALY_DEPLAYED_UPDATE_V2);
   }

   public FileToolElementRootGruppe(final Filter filter,
                                final String debugNavn,
                                final FileToolElementListe.OpdaterMode opdaterMode)
   {
      // Passes null as parent, making this the top of the group tree, and subscribes to the
      // model's element list at once; the subscription lasts until dispose.
      super(null,filter,opdaterMode,debugNavn);
      
      entitetsElementListFileToolActionListener = new FileToolActionListener(debugNavn,this)
                                                  {
                                                     @Override
                                                     public void actionPerformed(final ActionEvent e)
                                                     {
                                                        event_en_FileToolElementListeActionPerformed(e);
                                                     }
                                                  };
      Model.getModel().getEntitetsElementer().addActionListener(entitetsElementListFileToolActionListener);
   }

   @Override
   public void setFilter(final Filter filter)
   {
      // Notifications are switched off before super.setFilter runs, and a single
      // notifyAlleOmOpdaterAll follows once the new filter is in place.
      setDontNotifyIAlleNiveauer(true);
      super.setFilter(filter);

      notifyAlleOmOpdaterAll();
   }

   @Override
   public void setGrupperingsRegel(final AbstractGrupperingsRegel grupperingsRegel)
   {
      super.setGrupperingsRegel(grupperingsRegel);
      // Groups built under the old rule may not match the new one, so the whole tree is rebuilt
      // from the model.
      opdaterAll();
   }

   /**
    * @return true kunne afvikle
    * @return false sleep og kør igen senere !!!
    */
   public boolean executeFileToolEnElementAction()
   {
      long timerNow = System.currentTimeMillis();
      // While a deferred refresh is pending, every call is refused and last is moved to now, so
      // the timer's quiet-period test keeps failing until calls stop.
      if (timerActionListener != null)
      {
         count = 0;
         last = timerNow;
         return false;
      }
      // On the first call, or when at least 1000 ms have passed since the window started, a new
      // window opens and the action is allowed.
      if (last == 0 || timerNow - last >= 1000)
      {
         count = 0;
         last = timerNow;
         return true;
      }

      int elementerCount = Model.getModel().getEntitetsElementer().size();
      // Within a window the limit is 100 calls when the model has over 25,000 elements, else 1500;
      // count is compared before it is incremented, so with 30,000 elements the call that finds
      // count at 101 installs the timer and returns false.
      if (count++ > (elementerCount > 25 * 1000 ? 100 : 1500))
      {
         Util.printMessageWithSourceLine("Count: " + count);
         timerActionListener = new ActionListener()
                               {
                                  private int timerCount;

                                  @Override
                                  public void actionPerformed(final ActionEvent e)
                                  {
                                     long timerNow = System.currentTimeMillis();
                                     long lastCopy = last;

                                     int elementCount2 = Model.getModel().getEntitetsElementer().size();
                                     // Quiet-period test: with 10,000 elements and a randomOffset
                                     // of 2,000, timeLimit becomes true once more than 3,000 ms
                                     // have passed since the last refused call; above 20,000
                                     // elements the bound is 50,000 ms.
                                     boolean timeLimit = timerNow - lastCopy + randomOffset > (elementCount2 > 20 * 1000 ? 50 * 1000 : 5 * 1000);
                                     Util.printMessageWithSourceLine("timeLimit = timerNow - lastCopy: " + timeLimit + " " + (timerNow - lastCopy + randomOffset) + " " + timerNow + " - " + lastCopy + " + " + randomOffset + " " + timerCount);
                                     // Without quiet time a refresh still runs once timerCount
                                     // passes 100 ticks (500 above 20,000 elements), but the timer
                                     // stays registered; only timeLimit removes it and clears
                                     // timerActionListener, which lets
                                     // executeFileToolEnElementAction allow calls again.
                                     if (timeLimit || timerCount++ > (elementCount2 > 20 * 1000 ? 500 : 100))
                                     {
                                        timerCount = 0;
                                        if (timeLimit)
                                        {
                                           MyTimer.removeActionListener(this);
                                           if (timerActionListener != null)
                                              MyTimer.removeActionListener(timerActionListener);
                                           timerActionListener = null;
                                        }
                                        Util.printMessageWithSourceLine("root.opdaterAll() (invoke)");
                                        // opdaterAll runs later on the Swing event thread, and
                                        // disposed is checked there because dispose may have run
                                        // before the queued task.
                                        SwingUtilities.invokeLater(new Runnable()
                                                                   {
                                                                      @Override
                                                                      public void run()
                                                                      {
                                                                         Util.printMessageWithSourceLine("root.opdaterAll()...");
                                                                         if (!disposed)
                                                                            opdaterAll();
                                                                         Util.printMessageWithSourceLine("...root.opdaterAll()");

                                                                      }
                                                                   });
                                     }
                                  }
                               };

         MyTimer.addActionListener(20, timerActionListener);
         return false;
      }
      return true;
   }

   public void opdaterAll()
   {
      // Calling this after dispose is an error.
      if (disposed)
         throw new RuntimeException("Er allerede disposed");
      StopWatch stopWatchOpdaterAll = null;
      if (FileToolMain.printTider)
         stopWatchOpdaterAll = StopWatch.startNewStopWatch("FileToolElementRootGruppe.opdaterAll()... " + debugNavn);
      // Notifications are turned off, and the existing subgroups are disposed and reset before the
      // rebuild; notifyAlleOmOpdaterAll at the end reports the result once.
      setDontNotifyIAlleNiveauer(true);
      disposeIAlleNiveauerProtected(false);
      resetUnderGruppe();

      int index = 0;
      int elementCount = 0;
      // With no grouping rule the tree is left empty and no notification is sent.
      if (grupperingsRegel != null)
      {
         Iterator it = Model.getModel().getEntitetsElementer().clonedIterator();

         // The progress state may be null, so every progress call is guarded.
         ProgressState progressState = ProgressThreadData.createProgressState();
         if (progressState != null)
         {

            elementCount = Model.getModel().getEntitetsElementer().size();
            progressState.setMaximum(elementCount);
            progressState.setName("Tilf\u00F8j alle");
         }

         grupperingsRegel.init();
         while (it.hasNext())
         {
            filetool.en.FileToolElement fileToolElement = (filetool.en.FileToolElement)it.next();
            // Keeps per-element listeners in step with the rule: they are detached when attached
            // before but the rule now answers false, and attached when absent but it answers true;
            // the flag itself changes only after the loop.
            if (addAltidVedAendring && !grupperingsRegel.addAltidVedAendring(this))
            {
               fileToolElement.removeActionListener(getEntitetsElementFileToolActionListener());
            }
            addTilGrupper(fileToolElement,true);
            if (!addAltidVedAendring && grupperingsRegel.addAltidVedAendring(this))
            {
               fileToolElement.addActionListener(getEntitetsElementFileToolActionListener());
            }
            if (progressState != null)
            {
               // index is capped at the size given to setMaximum, so current never exceeds maximum
               // if the walk yields more elements.
               if (index < elementCount)
               {
                  index++;
                  progressState.setCurrent(index);
               }
            }
         }
         ProgressThreadData.disposeProgressState(progressState);

         notifyAlleOmOpdaterAll();
         addAltidVedAendring = grupperingsRegel.addAltidVedAendring(this);
      }
      if (FileToolMain.printTider)
         stopWatchOpdaterAll.printTime("...FileToolElementRootGruppe.opdaterAll(): ");
   }


   private void addTilGrupper(final filetool.en.FileToolElement fileToolElement)
   {
      // Delegates with false, where opdaterAll passes true.
      addTilGrupper(fileToolElement,false);
   }

    public String beregnFoersteGruppeIDFor(final filetool.en.FileToolElement fileToolElement)
   {
      // Requires a grouping rule; an empty path list makes get(0) throw IndexOutOfBoundsException.
      final List<GrupperingsSti> grupperingsSties= grupperingsRegel.beregnGrupperingsStier(fileToolElement);
      GrupperingsSti foerste_sti = grupperingsSties.get(0);
      return foerste_sti.toIdString();
   }

   public List<String> beregnAlleGruppeIDerFor(final filetool.en.FileToolElement fileToolElement)
   {
      // Gives one id per grouping path, in the order the rule returns them.
      final List<GrupperingsSti> grupperingsSties = grupperingsRegel.beregnGrupperingsStier(fileToolElement);
      final List<String> grupperingsStiIDs = new ArrayList<String>();
      for (GrupperingsSti grupperingsSti : grupperingsSties)
         grupperingsStiIDs.add(grupperingsSti.toIdString());
      return grupperingsStiIDs;
   }

   private ActionListener getEntitetsElementFileToolActionListener()
   {
      // Created once and reused, because removing a listener needs the same instance that was
      // added.
      if (entitetsElementFileToolActionListener == null)
         entitetsElementFileToolActionListener
         = new FileToolActionListener(debugNavn,this)
           {
              @Override
              public void actionPerformed(final ActionEvent e)
              {
                 event_en_FileToolElementActionPerformed(e);
              }
           };
      return entitetsElementFileToolActionListener;
   }


   private void event_en_FileToolElementListeActionPerformed(final ActionEvent e)
   {
      // "Update all" rebuilds the whole tree; other commands carry the affected element as the
      // event source, and any command other than Add or Remove throws.
      if (e.getActionCommand().equals("Update all"))
         opdaterAll();
      else
      {
         final filetool.en.FileToolElement fileToolElement = (filetool.en.FileToolElement)e.getSource();
      if (e.getActionCommand().equals("Remove"))
      {
         // The per-element listener follows the element only while addAltidVedAendring is set.
         if (addAltidVedAendring)
            fileToolElement.removeActionListener(getEntitetsElementFileToolActionListener());
         removeFraGrupper(fileToolElement);
      }
      else if (e.getActionCommand().equals("Add"))
      {
         if (addAltidVedAendring)
            fileToolElement.addActionListener(getEntitetsElementFileToolActionListener());
         addTilGrupper(fileToolElement);
      }
      else
         throw new RuntimeException("FEJL: Ukendt commando " + e.getActionCommand());
   }
   }

   private void event_en_FileToolElementActionPerformed(final ActionEvent e)
   {
      // Any event from a watched element passes that element to addTilGrupper again.
      final filetool.en.FileToolElement fileToolElement = (filetool.en.FileToolElement)e.getSource();
      addTilGrupper(fileToolElement);
   }

   @Override
   protected void eventFileToolElementGruppeActionPerformed(final ActionEvent e)
   {
      // "Remove and Add" is answered by re-adding the element at the root before the inherited
      // handling runs.
      if (e.getActionCommand().equals("Remove and Add"))
      {
         final filetool.en.FileToolElement fileToolElement = (filetool.en.FileToolElement)e.getSource();
         addTilGrupper(fileToolElement);
      }
      super.eventFileToolElementGruppeActionPerformed(e);
   }

   public void dispose()
   {
      // Must be called exactly once; a second call throws.
      if (disposed)
         throw new RuntimeException("Er allerede disposed");
      Iterator it = Model.getModel().getEntitetsElementer().clonedIterator();
      while (it.hasNext())
      {
         final filetool.en.FileToolElement fileToolElement = (filetool.en.FileToolElement)it.next();
         // Per-element listeners exist only if the last opdaterAll set addAltidVedAendring.
         if (addAltidVedAendring)
            fileToolElement.removeActionListener(getEntitetsElementFileToolActionListener());
      }
      setDontNotifyIAlleNiveauer(true);
      disposeIAlleNiveauerProtected(true);
      resetUnderGruppe();
      // Unsubscribing from the model list stops Add, Remove and Update all events from reaching a
      // disposed root.
      Model.getModel().getEntitetsElementer().removeActionListener(entitetsElementListFileToolActionListener);

      // A pending deferred refresh is cancelled; a task already queued on the Swing thread still
      // checks disposed.
      if (timerActionListener != null)
      {
         MyTimer.removeActionListener(timerActionListener);
         timerActionListener = null;
      }
      disposed = true;
   }


   @Override
   public String toString()
   {
      return "(fl.FileToolElementRootGruppe)";
   }
}
