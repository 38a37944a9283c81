/*
 * Starts the desktop application and later shuts it down. main registers settings classes and XML
 * name mappings, installs the out-of-memory handler, reads the arguments (offset folder, settings
 * file, postfixes, file to open), stops if the settings folder is missing, installs a shutdown
 * hook, and then builds the GUI on the event thread. Closing runs lukMedSpoersmaal, then
 * lukCheckForManglendeDownload, then lukUdenSpoersmaal, then lukLocal. The JVM hook enters at
 * lukShutdownHook and goes straight to lukUdenSpoersmaal. The static flags dialogerLukket and
 * lukIgang make repeated calls return early, and shutdownHook switches to a path with no prompts
 * and no waiting once the JVM is already exiting.
 */
package filetool;

import abtupdatechecker.AbtUpdateChecker;
import abtupdatechecker.GUIApplicationUpdateHandler;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.exception.MyLog;
import arcommon.net.NetUtil;
import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.SettingsUtil;
import arcommon.progress.ProgressThreadData;
import arcommon.ui.other.GUIUtil;
import arcommon.xml.XmlDeserializerMapper;

import filetool.en.AutoAlphaRenameStrategy;
import filetool.en.AutoNumberRenameStrategy;
import filetool.en.Filter;
import filetool.en.Kategori;
import filetool.en.KategoriTrae;
import filetool.en.Model;
import filetool.en.OffsetLib;
import filetool.en.Opsaetning;
import filetool.en.Perspektiv;
import filetool.en.SkrallespandsElement;
import filetool.en.SkrallespandsElementListe;
import filetool.en.SkrallespandsElementListeHeader;
import filetool.en.WebPage;
import filetool.en.undo.UndoLogTraad;
import filetool.en.undo.UndoTrae;
import filetool.fl.AutosaveThread;
import filetool.fl.FileToolElementListe;
import filetool.fl.OpdaterTraad;
import filetool.fl.SkrallespandsTraad;
import filetool.plugin.kernel.FlytStierMellemPlatforme;
import filetool.plugin.kernel.PluginList;
import filetool.ui.GUIDownloadStatusJFrame;
import filetool.ui.GUIFunktioner;
import filetool.ui.GUIOpdaterAnimationsJFrame;
import filetool.ui.GenereltOptionJTabbedPane;
import filetool.ui.handling.AbstractHandling;
import filetool.util.image.CacheElement;
import filetool.util.image.CacheElementLoaderThread;
import filetool.util.image.CacheMonitorThread;
import filetool.util.image.ImageComponent;
import filetool.util.progress.FileToolProgressJDialogJFrameProxy;
import filetool.util.ui.GUILogJFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

public class FileToolMain
{
	/**
	 * Flipped by each -pt argument, so giving -pt twice leaves it false.
	 */
	public static boolean printTider =false;
	/**
	 * Set only by lukShutdownHook; when true, closing skips the download prompt, frame disposal
	 * and the wait for the update thread, and lukLocal always saves the model if a filename is
	 * set.
	 */
	public static boolean shutdownHook=false;

	public static final String	DEFAULT_CRASH_LOG_FILNAVN = "Crash log for File Tool.txt";
	/**
	 * Limit in bytes, compared with File.length() in beregnLogFilnavn; a larger crash log is
	 * rotated to a new numbered file.
	 */
	private static final long CRASH_LOG_MAX_STOERRELSE = 100000;

	/**
	 * Same folder that beregnLogFilnavn uses to number crash log files.
	 */
	public static String hentCrashLogFilnavnSti()
	{
		return Opsaetning.hent().getLogSti();
	}

	public static void main(String[] args)
	{
		// The crash log file name is set afterwards by beregnLogFilnavn, once the settings and
		// paths are known.
		ApplicationUtil.initGuiApplicationDontSetCrashLog("File Tool",FileToolVersion.VERSION,FileToolVersion.BUILD);

    SettingsUtil.setDefaultSettingsClass(Opsaetning.class);
		AbstractSettingWithFrameDialogAndTableSettings.setValidTableSettingsIds(new String[]{ "Download status" });

		// These pairings must be registered before the first Opsaetning.hent() below loads
		// settings, so stored XML that uses either field spelling is matched to the class's field.
		XmlDeserializerMapper.addFieldRenameMapping(Opsaetning.class, "autoSave", "autosave");
		XmlDeserializerMapper.addFieldRenameMapping(Opsaetning.class, "autoSaveInterval", "autosaveInterval");
		XmlDeserializerMapper.addFieldRenameMapping(WebPage.class, "fraFilNavn", "fraFilnavn");
		XmlDeserializerMapper.addFieldRenameMapping(Filter.class, "lastmodifiedAktiv", "lastModifiedAktiv");
		XmlDeserializerMapper.addFieldRenameMapping(Filter.class, "lastmodifiedNegeret", "lastModifiedNegeret");
		XmlDeserializerMapper.addFieldRenameMapping(Filter.class, "lastmodifiedFra", "lastModifiedFra");
		XmlDeserializerMapper.addFieldRenameMapping(Filter.class, "lastmodifiedTil", "lastModifiedTil");
		XmlDeserializerMapper.addFieldRenameMapping(Kategori.class, "superShortCutKey", "superShortcutKey");
		XmlDeserializerMapper.addFieldRenameMapping(Kategori.class, "shortCutKey", "shortcutKey");
		XmlDeserializerMapper.addFieldRenameMapping(Kategori.class, "soegShortCutIgennem", "soegShortcutIgennem");

		// Stored XML that names the old ...Strategi classes is read into the current strategy
		// classes.
		XmlDeserializerMapper.addClassMapping("filetool.en.AutoAlphaRenameStrategi", AutoAlphaRenameStrategy.class);
		XmlDeserializerMapper.addClassMapping("filetool.en.AutoNumberRenameStrategi", AutoNumberRenameStrategy.class);

		XmlDeserializerMapper.addFieldRenameMapping(Opsaetning.class, "autoRenameStrategi", "autoRenameStrategy");
		XmlDeserializerMapper.addFieldRenameMapping(Opsaetning.class, "autoRenameStrategiIndex", "autoRenameStrategyIndex");

		// init throws if no default uncaught-exception handler is installed yet, so it must run
		// after the application init call above.
		IgnoreOutOfMemoryExceptionsHack.init();

		// Throws a RuntimeException on a bad argument, which ends main before any GUI exists; it
		// also always sets the settings file name checked next.
		String startFilnavn = laesParametre(args);

		String settingsParentSti = FileUtil.calculatePath(SettingsUtil.getSettingsFileName());
		// If the folder is missing, main returns before the shutdown hook or any GUI is set up.
		if ( !FileUtil.exists(settingsParentSti) )
		{
			System.err.println("Settings parent folder doesn't exist!! "+settingsParentSti);
			return;
		}

		setShutdownHook();

		// A file given on the command line wins and is also stored in the settings; without one,
		// the file stored in the settings is reopened.
		if ( startFilnavn != null )
		{
			Model.getModel().setFilnavn(startFilnavn);
			Opsaetning.hent().setElementFilnavn(startFilnavn);
		}
		else
			Model.getModel().setFilnavn(Opsaetning.hent().getElementFilnavn());

		FlytStierMellemPlatforme.flytStier();
		// Reads the log folder from the settings, so it runs after flytStier() and after the
		// settings file name is fixed.
		beregnLogFilnavn();

		System.out.println( "OffsetLib.hent(): "+OffsetLib.hent());
		System.out.println( "SettingsUtil.getSettingsFileName(): "+SettingsUtil.getSettingsFileName());
		if ( MyLog.getLogToFile())
			System.out.println( "MyLog.logFileName: "+MyLog.logFileName);
		MyLog.logCheckpoint( "File Tool ver "+FileToolVersion.VERSION+" startet");

		NetUtil.checkUnlimitedCipher();
		
    // All GUI setup runs on the event dispatch thread; main returns as soon as this is queued.
    SwingUtilities.invokeLater(new Runnable()
		{
			@Override
      public void run()
			{
				KategoriTrae.hent();
				PluginList.initPlugins();

        // Loads only when a filename is set and the file exists; otherwise no load is done.
        if ( Model.getModel().getFilnavn() != null && FileUtil.exists(Model.getModel().getFilnavn()) )
					GUIFunktioner.udfoerLoad(Model.getModel().getFilnavn(),false);
				AbstractHandling.init();
				Opsaetning.hent().opdaterHandlingsOpsaetninger();
				PluginList.hent().opdaterGruppeFiltre();
				Opsaetning.hent().checkGruppeFiltre();
				AutosaveThread.init();
				GenereltOptionJTabbedPane.opdaterLookAndFeel();
				GenereltOptionJTabbedPane.opdaterMaxCacheStoerrelse();
				OpdaterTraad.opdaterAnimationsInterface = new GUIOpdaterAnimationsJFrame(); // default
				OpdaterTraad.downloadWebPagesInterface = new GUIDownloadStatusJFrame(); // default
				new SkrallespandsTraad().start();
				int guiMainFrameHasFocusIndex = Opsaetning.hent().getGuiMainFrameHasFocusIndex();
				System.out.println("guiMainFrameHasFocusIndex: "+guiMainFrameHasFocusIndex);
				// With no saved perspectives one default main frame opens; otherwise one frame
				// opens per saved perspective.
				if ( Opsaetning.hent().getAabnePerspektiver().size() == 0 )
					GUIFunktioner.addGUIMainFrame();
				else
					for (Perspektiv perspektiv : Opsaetning.hent().getAabnePerspektiver())
						GUIFunktioner.addGUIMainFrame(perspektiv,false, false);

				// Giv fokus til det hovedvindue der havde fokus sidst
				MyTimer.addActionListener(10, new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent event)
					{
						// The listener removes itself on its first call, so it runs once; the
						// focus request is then posted to the event thread because it touches
						// Swing frames.
						MyTimer.removeActionListener(this);

						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								System.out.println("guiMainFrameHasFocusIndex (invoke): "+guiMainFrameHasFocusIndex);
								GUIFunktioner.requestFocusOnGuiMainFrame(guiMainFrameHasFocusIndex);
							}
						});
					}
				});

				OpdaterTraad.ny();
				CheckFreeDiskSpace.init();
				// Only FORCE_LEVEL.CLOSE_WINDOWS closes the application, through the normal
				// prompting path run on the event thread and waited for; other levels do nothing
				// here.
				AbtUpdateChecker.checkForUpdatesInTheBackground(new GUIApplicationUpdateHandler()
				{
					@Override
					protected void shutdownApplication(FORCE_LEVEL level)
					{
						if ( level == FORCE_LEVEL.CLOSE_WINDOWS)
							GUIUtil.runInEventThreadAndWait(new Runnable()
							{
								@Override
								public void run()
								{
									lukMedSpoersmaal();
								}
							});
					}


				});

				PluginList.hent().afterStart();

      }
    });
  }

	/**
	 * Reads arguments left to right. An option with a value consumes two entries, a flag consumes
	 * one. -of is resolved against OffsetLib.hent() at the moment it is read, so -ol must come
	 * before -of to affect it. Example: "-ol", "C:/base/", "-pt", "data.xml" sets the offset
	 * folder, turns printTider on, uses the default settings file "C:/base/File Tool
	 * opsætning.xml" and returns "data.xml" after platform adjustment.
	 */
	private static String laesParametre(String[] args)
	{
		int index=0;
		int olCount=0;
		int ofCount=0;
		int kfCount=0;
		int sfCount=0;
		int filnavnCount=0;
		String filnavn=null;

		String param;
		String[] params = new String[ args.length ];
		for (int j=0; j < args.length ; j++ )
    {
			// Decodes space and letter tokens; for example "My%20File.xml" becomes "My File.xml".
			params[j] = StringUtil.replace(args[j], "%20", " ");
			params[j] = StringUtil.replace(params[j], "#20", " ");
			params[j] = StringUtil.replace(params[j], "#42", "æ");
    }

		while ( index < params.length )
		{
			param = params[index];
			String lcParam=param.toLowerCase();
			// null when param is the last entry; the value options then throw before param2 is
			// used.
			String param2=index+1<params.length ? params[ index+1 ] : null;

			switch (lcParam)
			{
				case "-ol":
					// Each value option may appear only once; a repeat throws.
					if ( olCount != 0 )
						throw new RuntimeException("FEJL: -ol angivet to gange");
					else
					{
						olCount = 1;
						index++;
						if ( index >= params.length )
						throw new RuntimeException("Forkert antal parametre");
						else
						{
							OffsetLib.setOffsetLib( FlytStierMellemPlatforme.aendreFilnavn( param2, FlytStierMellemPlatforme.UpdateCase.IF_PLATFORM_CHANGED ) );
						}
						index++;
					}
					break;
				case "-of":
					if ( ofCount != 0 )
						throw new RuntimeException("FEJL: -of angivet to gange");
					else
					{
						ofCount = 1;
						index++;
						if ( index >= params.length )
						throw new RuntimeException("Forkert antal parametre");
						else
						{
							SettingsUtil.setSettingsFileName( FlytStierMellemPlatforme.aendreFilnavn( FileUtil.calculateAbsoluteFileName(OffsetLib.hent(), param2), FlytStierMellemPlatforme.UpdateCase.IF_PLATFORM_CHANGED ) );
						}
						index++;
					}
					break;
				case "-kf":
					if ( kfCount != 0 )
						throw new RuntimeException("FEJL: -kf angivet to gange");
					else
					{
						kfCount = 1;
						index++;
						if ( index >= params.length )
						throw new RuntimeException("Forkert antal parametre");
						else
						{
							KategoriTrae.setKategoriFilnavnPostfix(param2);
						}
						index++;
					}
					break;
				case "-sf":
					if ( sfCount != 0 )
						throw new RuntimeException("FEJL: -sf angivet to gange");
					else
					{
						sfCount = 1;
						index++;
						if ( index >= params.length )
						throw new RuntimeException("Forkert antal parametre");
						else
						{
							SkrallespandsElementListe.setSkrallespandsFilnavnPostfix(param2);
						}
						index++;
					}
					break;
				// Flags take no value, so only one entry is consumed.
				case "-pt":
					index++;
					printTider = !printTider;
					System.out.println("FileToolMain.printTider: "+printTider);
					break;
				case "-pa":
					index++;
					ActionList.print = !ActionList.print;
					System.out.println("ActionList.print: "+ActionList.print);
					break;
				case "-ltf":
					index++;
					MyLog.setLogToFile( !MyLog.getLogToFile() );
					System.out.println("logToFile: "+MyLog.getLogToFile());
					break;
				default:
					// Only the first argument not starting with '-' is taken as the file; a second
					// one, or any unknown dash option, throws.
					if ( filnavnCount==0 && param.charAt(0) != '-' )
					{
						filnavnCount=1;
						filnavn = param;
						index++;
					}
					else
					{
						throw new RuntimeException("Ukendt parameter: "+param);
					}
			}
		}

		// Without -of, the settings file sits directly in the offset folder.
		if ( ofCount==0 ) // Default
			SettingsUtil.setSettingsFileName( OffsetLib.hent()+"File Tool opsætning.xml" );

		if ( filnavn != null )
			filnavn = FlytStierMellemPlatforme.aendreFilnavn( filnavn, FlytStierMellemPlatforme.UpdateCase.IF_PLATFORM_CHANGED );

		return filnavn;
	}

	/**
	 * Picks the numbered crash log file and stores it in MyLog.logFileName. If the current file is
	 * over CRASH_LOG_MAX_STOERRELSE, a background thread hands it to SkrallespandsElement.addFil
	 * after 5 seconds, and the backup number is advanced and then moved to the first free file
	 * name, which is saved in the settings. A missing file has length 0 and is kept.
	 */
	private static void beregnLogFilnavn()
	{
		int crashLogBackupNummer = Opsaetning.hent().getCrashLogBackupNummer();
		String finalFilnavn = FileUtil.calculateNumberedFileName(Opsaetning.hent().getLogSti(), DEFAULT_CRASH_LOG_FILNAVN, crashLogBackupNummer);
		if ( new File(finalFilnavn).length() > CRASH_LOG_MAX_STOERRELSE )
		{
			// finalFilnavn is reassigned below, so the anonymous thread needs this copy that never
			// changes.
			final String finalFilnavn_FINAL=finalFilnavn;
			new Thread()
			{
				@Override
				public void run()
				{
					Util.sleep(5000);
					SkrallespandsElement.addFil(finalFilnavn_FINAL, 9, 0);
				} 
			}.start();
			// Byt logfil
			crashLogBackupNummer = SkrallespandsElementListe.modificerBackupNummer(crashLogBackupNummer, 9);
			int findAvailableFileName = FileUtil.findAvailableFileName(hentCrashLogFilnavnSti(), DEFAULT_CRASH_LOG_FILNAVN, crashLogBackupNummer);
			Opsaetning.hent().setCrashLogBackupNummer(findAvailableFileName);
			finalFilnavn = FileUtil.calculateNumberedFileName(Opsaetning.hent().getLogSti(), DEFAULT_CRASH_LOG_FILNAVN, findAvailableFileName);
		}
		MyLog.logFileName=finalFilnavn;
	}

	/**
	 * The hook thread first starts a daemon watchdog, then runs the shutdown. If cleanup is still
	 * running about 45 seconds later, the watchdog calls Runtime.halt(0), which ends the JVM
	 * without waiting any further. It prints a hang message at 4, 8, …, 44 seconds.
	 */
	private static void setShutdownHook()
	{
		Thread t = new Thread("Shutdown hook thread")
		{
			@Override
			public void run()
			{
				Thread t2 = new Thread("Terminator 2")
				{
					@Override
					public void run()
					{
						for ( int i=0 ; i < 45 ; i++ )
						{
							if ( i%4==0 && i>0)
								Util.printMessageWithSourceLine("Hænger ("+i+")");
							Util.sleep(1000);
						}
						Util.printMessageWithSourceLine("Runtime.getRuntime().halt(0)!!");
						Runtime.getRuntime().halt(0);
					}
				};
				t2.setDaemon(true);
				t2.start();

				lukShutdownHook();
			}
		};
		t.setDaemon(true);
		Runtime.getRuntime().addShutdownHook(t);
	}

	private static void lukShutdownHook()
	{
		// If a normal close is already under way, the hook adds nothing.
		if ( lukIgang )
			return;

		ActionList.generalDoNotNotifyLevel=15;
		shutdownHook = true;
		lukUdenSpoersmaal();
	}

	/**
	 * Returns without closing anything when GUIFunktioner.checkOmGemtVedLukAfProgram() returns
	 * false.
	 */
	public static void lukMedSpoersmaal()
	{
		// Allerførste sker: Bruger bekræfter eller fortryder persistensløs programluk!
		if ( !GUIFunktioner.checkOmGemtVedLukAfProgram() )
			return;
		lukCheckForManglendeDownload();
	}

	public static void lukCheckForManglendeDownload()
	{
		// Runs before the download question, and dialogerLukket keeps it from running again if
		// closing is aborted and retried.
		lukDialoger();
		if ( !shutdownHook )
		{
			if ( GUIDownloadStatusJFrame.gUIDownloadStatusFrame != null )
			{
				// A false answer aborts closing here, outside the hook only.
				if ( !GUIDownloadStatusJFrame.gUIDownloadStatusFrame.downloadManglendeFoerLuk() )
					return;
			}
		}
		lukUdenSpoersmaal();
	}
	
	/**
	 * Makes lukDialoger run at most once per process.
	 */
	private static boolean dialogerLukket=false;
	private static void lukDialoger()
	{
		if ( dialogerLukket )
			return;
		
		dialogerLukket=true;
		OpdaterTraad.opdaterTraad.requestToStop();

		PluginList.gemAendringer();
		PluginList.disposeDialogs();
		GUILogJFrame.hideLog();

		// During the hook the progress timer is disposed; on a normal close the dialog and frame
		// are only hidden.
		if ( shutdownHook )
			FileToolProgressJDialogJFrameProxy.disposeProgressFrameTimer();
		else
			FileToolProgressJDialogJFrameProxy.hideProgressDialogAndFrame();

		GUIFunktioner.closeAll();
	}

	/**
	 * Set on the first call of lukUdenSpoersmaal; later calls, including lukShutdownHook, return
	 * at once.
	 */
	private static boolean lukIgang=false;
	public static void lukUdenSpoersmaal()
	{
		if ( lukIgang )
			return;

		lukIgang=true;
		lukDialoger();

		if ( shutdownHook )
    {
			if (GUIDownloadStatusJFrame.gUIDownloadStatusFrame != null)
				GUIDownloadStatusJFrame.gUIDownloadStatusFrame.disposeTimer();
    }

		if ( !shutdownHook )
		{
			// Only frames still showing are disposed, and only on a normal close.
			Frame[] frames = Frame.getFrames();
			for ( int i=0 ; i < frames.length ; i++ )
			{
				if ( frames[i].isShowing() )
				{
					Util.printMessageWithSourceLine("Disposing frame \""+frames[i]+"\"...");
					frames[i].dispose();
				}
			}
		}

		// Venter hvis der opdateres
		Runnable runnable = new Runnable()
		{
			private int count=0;
			@Override
			public void run()
			{
				// Re-queues itself every 100 ms while the update thread is alive: count 0 to 19
				// passes, so it waits at most 20 times (about 2 seconds) before lukLocal. During
				// the hook the first test fails and lukLocal runs at once.
				if ( !shutdownHook && OpdaterTraad.opdaterTraad!=null && OpdaterTraad.opdaterTraad.isAlive() && count++ < 20 ) // Vent max 2 sekunder
				{
					if ( count > 10 )
						Util.printMessageWithSourceLine("count: "+count);
					Util.sleep(100);
					SwingUtilities.invokeLater(this);
				}
				else
					lukLocal();
			}
		};
		// In the hook it runs on the hook thread, not the event thread, so nothing waits on Swing.
		if ( shutdownHook )
			runnable.run();
		else
			SwingUtilities.invokeLater( runnable );
	}

	/**
	 * Stops the update thread, saves the model if needed, then saves settings, categories and the
	 * trash header, empties the image cache, stops the worker threads and disposes the shared
	 * objects in the order shown. Last, it starts a daemon that calls System.exit(0) after about 5
	 * seconds, printing a hang message at 4 seconds.
	 */
	private static void lukLocal()
	{
		OpdaterTraad.haengTilStoppetStatic();

		// && binds tighter than ||: for example with shutdownHook false,
		// skalGemmesVedLukHvisAendret true and the model changed, it saves; with shutdownHook true
		// it saves whatever the other flags are. A model with no filename is never saved.
		if ( shutdownHook || GUIFunktioner.skalGemmesVedLukHvisAendret && Model.erAendret() )
		{
			if ( Model.erFilnavnSat() )
				Model.getModel().gem();
		}

		CheckFreeDiskSpace.dispose();
		AutosaveThread.dispose();
		MyTimer.blockUntilStoppedWithTimeoutStatic();
		FileToolElementListe.staticDispose();
		KategoriTrae.gemHvisAendret();
		Opsaetning.gemHvisAendret();
		Opsaetning.hent().dispose();
		PluginList.disposeOpsaetningsData();
		SkrallespandsElementListeHeader.hentHeader().gemHvisAendret();
		// The cache is emptied before its loader and monitor threads are stopped.
		CacheElement.toemCache();

		CacheElementLoaderThread.stopCacheElementLoadThreadAndBlockUntilStoppedWithTimeout();
		CacheMonitorThread.stopCacheMonitorThreadAndBlockUntilStoppedWithTimeout();
		ImageComponent.stopLoadTraadeOghaengTilStoppet();

		UndoLogTraad.haengTilStoppetStatic();
		SkrallespandsTraad.haengTilStoppetStatic();
		ProgressThreadData.dispose();

		Model.getModel().dispose();
		KategoriTrae.getAlleKategorier().dispose();
		UndoTrae.disposeStatic();



		// Prints only listener lists that are still not empty, and warns if any are.
		printAlleActionListeners(false);
		CacheElement.disposeThreadHaengTilStoppetMedTimeout();

		if ( ImageComponent.getAntalIkkeDisposedImages() != 0 )
			Util.printMessageWithSourceLine("Antal ikke disposed image: "+ImageComponent.getAntalIkkeDisposedImages());

		MyLog.logCheckpoint( "File Tool afsluttet");

		Thread t = new Thread("Terminator")
		{
			@Override
			public void run()
			{
				for ( int i=0 ; i < 5 ; i++ )
				{
					if ( i%4==0 && i>0)
						Util.printMessageWithSourceLine("Hænger ("+i+")");
					Util.sleep(1000);
				}
				Util.printMessageWithSourceLine("System.exit(0)!!");
				System.exit(0);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public static void printAlleActionListeners()
	{
		printAlleActionListeners(true);
	}

	/**
	 * Checks each listener registry (model elements, categories, filters, perspectives, timer,
	 * image cache) and prints those that are not empty, or all of them when force is true.
	 * udskrevet makes the header print at most once. If something is found without force, a
	 * warning is logged and the thread sleeps 3 seconds. The perspective list is skipped when it
	 * is null.
	 */
	public static void printAlleActionListeners(boolean force)
	{
		boolean udskrevet=false;
		if ( force || !Model.erEntitetsElementerActionsListenersTom() )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  filetool.fl.FileToolElementRootGruppe.printEntitetsElementerListsActionListeners():");
			Model.printEntitetsElementerListsActionListeners();
			System.out.println();
		}
		if ( force || !Model.erAlleEntitetsElementersActionsListenersTom() )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  filetool.fl.FileToolElementRootGruppe.printAlleEntitetsElementersActionListeners():");
			Model.printAlleEntitetsElementersActionListeners(force);
			System.out.println();
		}
		if ( force || !KategoriTrae.getAlleKategorier().isActionListenersEmpty() )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  KategoriTrae.printAlleActionListeners():");
			KategoriTrae.printAlleActionListeners();
			System.out.println();
		}
		if ( force || !Opsaetning.hent().getFiltre().isActionListenersEmpty() )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  Opsaetning.hent().filtre.printActionListeners():");
			Opsaetning.hent().getFiltre().printActionListeners();
			System.out.println();
		}
		if ( Opsaetning.hent().getPerspektiver()!=null && (force || !Opsaetning.hent().getPerspektiver().isActionListenersEmpty()) )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  Opsaetning.hent().perspektiver.printActionListeners():");
			Opsaetning.hent().getPerspektiver().printActionListeners();
			System.out.println();
		}
		if ( force || !MyTimer.isActionsListenersEmptyStatic() )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  MyTimer.printActionListener():");
			MyTimer.printActionListener();
		}
		if ( force || CacheElement.cacheSize() != 0 )
		{
			if (!udskrevet)
			{
				udskrevet=true;
				System.out.println("FileToolMain.printAlleActionListeners()...");
			}
			System.out.println("  CachedImageJComponent.cacheSize(): "+ CacheElement.cacheSize());
			CacheElement.printCache("");
		}
		if (udskrevet)
		{
			if (!force)
			{
				MyLog.logWarning("Der blev fundet en eller flere ikke tomme actionlisteners");
				System.out.println("Der blev fundet en eller flere ikke tomme actionlisteners");
				Util.sleep(3000);
			}
			System.out.println("...FileToolMain.printAlleActionListeners()");
		}
	}
}
