/*
 * Drives periodic autosave from a shared timer: autosaveTick runs on each timer callback, counts
 * down per-tick counters, and either saves settings directly or hands the model save to a
 * low-priority worker thread. The tick and the worker talk through the volatile skalGemmes flag:
 * the tick raises it, doLoop saves the model and lowers it, and both sides lock
 * AutosaveThread.class when the worker decides to retire after a long idle spell. Ticks start only
 * once init registers the listener. dispose unregisters it, asks the worker to stop, waits a
 * bounded time for a queued save, then blocks until the worker stops or times out.
 */
package filetool.fl;

import arcommon.MyThread;
import arcommon.MyTimer;
import arcommon.Util;
import arcommon.ui.other.GUIUtil;

import filetool.en.KategoriTrae;
import filetool.en.Model;
import filetool.en.Opsaetning;
import filetool.en.SkrallespandsElementListeHeader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class AutosaveThread extends MyThread
{
  /**
   * Ten extra ticks on the settings countdown; the same constant is the run-time count past which
   * a running save is logged, and the first argument given to MyTimer.
   */
  private static final int OPSAETNINGS_OFFSET = 10;

  private static String autosaveStatus = "";
  private static int autosaveTid = Opsaetning.hent().getAutosaveInterval();
  private static int autosaveKoerselsTid = 0;
  private static int opsaetningSaveTid = Opsaetning.hent().getAutosaveInterval() + OPSAETNINGS_OFFSET;
  private static ActionListener autosaveActionListener;
  private static AutosaveThread autosaveThread;
  /**
   * Dialogs queued but not yet closed; kept below 5 so a stuck save cannot pile up windows.
   */
  private static int antalDialogerVist;

  /**
   * Raised by the timer tick and lowered by the worker after Model.gem returns; volatile because
   * the two run on different threads.
   */
  private volatile boolean skalGemmes;

  //Skal ikke deklareres static
  private int stopCount;

  public static void init()
  {
    autosaveActionListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        autosaveTick();
      }
    };

    MyTimer.addActionListener(OPSAETNINGS_OFFSET, autosaveActionListener);
  }

  public static String hentAutosaveStatus()
  {
    return autosaveStatus;
  }

  /**
   * Synchronized on the class, the same lock doLoop takes before retiring, so the worker's retire
   * check and a tick that queues a save do not interleave.
   */
  private static synchronized void autosaveTick()
  {
    if(autosaveThread != null && autosaveThread.isAlive() && autosaveThread.skalGemmes)
    {
      autosaveStatus = "Autosave igang.";

      //Skriv evt. en dialogboks hvis autosaveren ikke reagerer indenfor lang tid
      autosaveKoerselsTid++;

      // After 10 ticks of one save, logs on every 5th tick: 15, 20, 25 and on.
      if(autosaveKoerselsTid > OPSAETNINGS_OFFSET && autosaveKoerselsTid % 5 == 0)
      {
        Util.printMessageWithSourceLine("autosaveKoerselsTid: " + autosaveKoerselsTid + "  (" + antalDialogerVist + ")");
      }

      // Fires at most once per save, since the run-time counter restarts only when a new save is
      // queued.
      if(autosaveKoerselsTid == 60 && antalDialogerVist < 5) //Sekunder
      {
        antalDialogerVist++;
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            GUIUtil.showInformation("autosaveKoerselsTid == 60");
            antalDialogerVist--;
          }
        });
      }
    }
    else
    {
      if(Opsaetning.hent().getAutosave())
      {
        if(erOpsaetningAendret())
        {
          // Example: an interval of 30 gives 40, so settings that stay changed are saved on the
          // 40th tick, and any unchanged tick restarts the wait.
          opsaetningSaveTid--;

          if(opsaetningSaveTid <= 0)
          {
            gemOpsaetning();
          }
        }
        else
        {
          opsaetningSaveTid = Opsaetning.hent().getAutosaveInterval() + OPSAETNINGS_OFFSET;
        }

        if(Model.erFilnavnSat())
        {
          if(Model.erAendret())
          {
            autosaveTid--;

            if(autosaveTid <= 0)
            {
              autosaveTid = Opsaetning.hent().getAutosaveInterval();

              // A worker that retired after idling is replaced here; a live one is reused.
              if(autosaveThread == null || !autosaveThread.isAlive())
              {
                autosaveThread = new AutosaveThread();
                autosaveThread.setPriority(Thread.MIN_PRIORITY);
                autosaveThread.start();
              }

              // Reset before raising the flag so the run-time count for this save starts from
              // zero.
              autosaveKoerselsTid = 0;
              autosaveThread.skalGemmes = true;
              autosaveStatus = "Autosave igang.";
              // Settings are saved along with every model save, which also restarts their
              // countdown.
              gemOpsaetning();
            }
            else
            {
              autosaveStatus = "Autosave om " + autosaveTid + "sek. (" + opsaetningSaveTid + ")";
            }
          }
          else
          {
            autosaveStatus = "Er gemt. (" + opsaetningSaveTid + ")";
            autosaveTid = Opsaetning.hent().getAutosaveInterval();
          }
        }
        else
        {
          autosaveStatus = "Autosave ikke mulig, da et filnavn ikke er angivet.";
        }
      }
      else
      {
        autosaveTid = Opsaetning.hent().getAutosaveInterval();
        autosaveStatus = "";
      }
    }
  }

  private static void gemOpsaetning()
  {
    opsaetningSaveTid = Opsaetning.hent().getAutosaveInterval() + OPSAETNINGS_OFFSET;
    KategoriTrae.gemHvisAendret();
    Opsaetning.gemHvisAendret();
    SkrallespandsElementListeHeader.gemHvisAendretITraad();
  }

  private static boolean erOpsaetningAendret()
  {
    return
      Opsaetning.hent().getAendret() ||
      KategoriTrae.getAendret() ||
      (SkrallespandsElementListeHeader.hentHeader() != null && SkrallespandsElementListeHeader.hentHeader().getAendret());
  }

  public static void dispose()
  {
    MyTimer.removeActionListener(autosaveActionListener);
    // Local copy, because the worker may null the static field when it retires.
    AutosaveThread autosaveThread = AutosaveThread.autosaveThread;

    //  autosaverThreaden skal lukkes helt!!!!!
    if(autosaveThread != null)
    {
      autosaveThread.requestToStop();

      // Waits at most 1000 rounds of Util.sleep(100) while a queued save is unfinished and the
      // worker is alive, printing progress every 20 rounds.
      for(int i = 0; autosaveThread.skalGemmes && autosaveThread.isAlive() && i < 1000; i++)
      {
        Util.sleep(100);

        if(i % 20 == 0 && i > 0)
        {
          System.out.println("Venter på autosave " + i);
        }
      }

      if(autosaveThread.skalGemmes)
      {
        System.out.println("Autosave timeout");
      }

      autosaveThread.blockUntilStoppedWithTimeout();
    }
  }

  @Override
  protected void doLoop()
  {
    if(skalGemmes)
    {
      // The flag is lowered only after gem returns, so ticks report a save in progress and dispose
      // keeps waiting for the whole save.
      stopCount = 0;
      Model.getModel().gem();
      skalGemmes = false;
    }
    else
    {
      Util.sleep(100);
      stopCount++;

      // 100 sek.
      if(stopCount > 1001)
      {
        synchronized(AutosaveThread.class)
        {
          // Rechecked under the class lock: a tick may have queued a save since the test above,
          // and then the worker keeps running and handles it.
          if(!skalGemmes)
          {
            // Nulstil kun hvis denne tråd stadig er den aktuelle
            if(this == autosaveThread)
            {
              autosaveThread = null;
            }

            requestToStop();
          }
        }
      }
    }
  }
}
