/*
 * A Swing window that shows one table row per live download thread, plus a row for threads that
 * have ended and a total row, and that sizes the pool of DownloaderTraad threads. A timer callback
 * registered in setVisible runs opdaterTraade and logDownloadLinje on the timer's thread, then
 * queues the button and title refresh on the event thread. opdaterTraade moves ended threads into
 * the aggregate row, asks threads above the cap to stop, and starts new ones while downloads are
 * pending. The two lists downloaderTraade and downloadStatusLinjer stay index-aligned and are
 * guarded by locking on downloaderTraade. checkForDownload and downloadManglendeFoerLuk set static
 * closing flags that make later ticks dispose the window, and dispose stops every thread.
 */
package filetool.ui;

import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.ui.component.MyJTableWithSettings;
import arcommon.ui.component.NumberFieldJComponent;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;

import filetool.FileToolMain;
import filetool.en.DownloadStatusLinje;
import filetool.en.DownloadStatusLinjeInterface;
import filetool.en.GammelDownloadStatusLinje;
import filetool.en.Opsaetning;
import filetool.en.SkrallespandsElement;
import filetool.en.TotalDownloadStatusLinje;
import filetool.en.WebPage;
import filetool.fl.DownloaderTraad;
import filetool.fl.FileToolElement;
import filetool.fl.OpdaterTraad;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The two OpdaterTraad.DownloadWebPagesInterface callbacks are getAntalAktiveTraade, which reports
 * live threads, and webPageTilfoejet, which shows the window when work is queued.
 */
public class GUIDownloadStatusJFrame extends AbstractSettingsJFrame implements OpdaterTraad.DownloadWebPagesInterface {


	/* LOG */
	
	public static String hentDownloadLogFilnavnSti() {
		// Ends with a separator so a file name can be appended directly, as logDownloadLinje does.
		return Opsaetning.hent().getLogSti()+"Download log"+File.separatorChar;
	}

	/**
	 * Evaluated once when the class loads, so a later change of the configured log path does not
	 * move this process's log.
	 */
	private static final String DEFAULT_DOWNLOAD_LOG_STI = hentDownloadLogFilnavnSti();
	private static final String DEFAULT_DOWNLOAD_LOG_FILNAVN = "Download log.txt";
	private static final String DEFAULT_DOWNLOAD_LOG_ENCODING = "UTF-8";
	
	/**
	 * Null until the first logged line picks a numbered file; static, so every frame in the
	 * process appends to the same file.
	 */
	private static String downloadLogFilnavn;
	private static String downloadLogEncoding;
	
	/**
	 * Totals as of the last written log line; each new line records the difference from these, not
	 * the running total.
	 */
	private static long totalAntalBytes = 0;
	private static long totalAntalOk = 0;
	private static long totalAntalFejl = 0;
	private static long totalAntalChecked = 0;
	private static long totalAntalOpdateres = 0;
	/**
	 * Counts timer ticks between log lines; logDownloadLinje skips while it is below 60 and then
	 * resets it.
	 */
	private static int logTid = 0;
	
	/**
	 * Once true, opdaterTraade starts no new download threads and the title gets a warning prefix.
	 */
	private static boolean applicationLukker = false;
	/**
	 * Set by downloadManglendeFoerLuk; the window then closes as soon as no downloads remain, and
	 * dispose calls FileToolMain.lukUdenSpoersmaal.
	 */
	private static boolean erSidsteDialog = false;

	/**
	 * Set by the constructor to the most recently built frame.
	 */
	public static GUIDownloadStatusJFrame gUIDownloadStatusFrame;
	
	/**
	 * Number of consecutive idle timer ticks allowed before the window closes itself; with 30 it
	 * closes on the 31st idle tick.
	 */
	public static final int MAX_SKAL_LUKKET_COUNT = 30;
	
	
	/* ====================================== */
	/* TABLE */
	/* ====================================== */
	
	public static final String DOWNLOAD_STATUS_TABLE_ID = "Download status"; 
	
	/**
	 * Wraps a number of seconds so the table picks the Tid renderer, which prints a duration via
	 * DateUtil.secondsDiffToString instead of a plain number.
	 */
	public static class Tid {
		public int indhold;
		public Tid() {
		}
		public Tid(int _indhold) {
			indhold = _indhold;
		}
		public int getIndhold() {
			return indhold;
		}
	}
	
	/**
	 * The index of each header must match CLASSES and the case numbers in getValueAt; adding a
	 * column means changing all three.
	 */
	private static final String NAMES[] = {
		/* 0  */"Navn",
		/* 1  */"Status", 
		/* 2  */"Tid", 
		/* 3  */"Antal bytes",
		/* 4  */"Fra fil l\u00e6ngde",
		/* 5  */"Procent hentet",
		/* 6  */"Tid tilbage",
		/* 7  */"Tid tilbage (Gns 10sec)",
		/* 8  */"Tid tilbage (Gns 5min)",
		/* 9  */"Total antal bytes",
		/* 10 */"Total tid",
		/* 11 */"Gns. byte 10sec",
		/* 12 */"Gns. byte 5min.",
		/* 13 */"Ok",
		/* 14 */"Fejl",
		/* 15 */"Checket",
		/* 16 */"Opdateret",
		/* 17 */"Gns. behandlet 5min.",
		/* 18 */"Antal manglende bytes skippet",
		/* 19 */"Fil navn",
		/* 20 */"Sti",
		/* 21 */"Url" };

	/**
	 * Each class chooses the column's renderer; all five classes used here are mapped to the same
	 * renderer dtcr.
	 */
	private static final Class<?> CLASSES[] = {
		/* 0  */String.class, 
		/* 1  */String.class, 
		/* 2  */Integer.class, 
		/* 3  */Long.class,
		/* 4  */Long.class,
		/* 5  */Float.class,
		/* 6  */Tid.class,
		/* 7  */Tid.class,
		/* 8  */Tid.class,
		/* 9  */Long.class,
		/* 10 */Tid.class,
		/* 11 */Float.class,
		/* 12 */Float.class,
		/* 13 */Integer.class,
		/* 14 */Integer.class,
		/* 15 */Integer.class,
		/* 16 */Integer.class,
		/* 17 */Float.class,
		/* 18 */Long.class,
		/* 19 */String.class,
		/* 20 */String.class,
		/* 21 */String.class };
	
	/**
	 * Element i of this list and of downloadStatusLinjer describe the same thread; both lists
	 * change only together, inside synchronized(downloaderTraade), which is also the lock for
	 * table reads.
	 */
	private ArrayList<DownloaderTraad> downloaderTraade;
	private ArrayList<DownloadStatusLinje> downloadStatusLinjer;
	
	private MyJTableWithSettings table;
	private AbstractTableModel tableModel;

	/* ====================================== */
	/* COMPONENTS */
	/* ====================================== */
	
	private JCheckBox masterDownloadJCheckBox;
	private NumberFieldJComponent maxAntalDownloadTraadeNumberJField;
	private JButton visValgteJButton;
	private JButton markerIAlleFramesValgteJButton;
	private JButton pauseValgteJButton;
	private JButton fortsaetValgteJButton;
	private JButton pauseAlleJButton;
	private JButton fortsaetAlleJButton;
	private JButton stopValgteJButton;
	private JButton stopAlleJButton;

	/**
	 * Counts down idle ticks; any activity, a new web page or showing the window resets it to
	 * MAX_SKAL_LUKKET_COUNT.
	 */
	private int skalLukkesCount = 30;
	
	private ActionListener myTimerActionListener;


	/**
	 * Accumulates the final status of threads that have ended, so their counts stay in the totals
	 * after their rows disappear.
	 */
	private GammelDownloadStatusLinje gammelDownloadStatus;
	private TotalDownloadStatusLinje totalDownloadStatus;

	/**
	 * Keeps opdaterTraade from queuing dispose more than once; setVisible(true) clears it.
	 */
	private boolean lukkes;

	private static final long serialVersionUID = -3648172624657086461L;

	
	/* ====================================== */
	/* INIT COMPONENTS */
	/* ====================================== */
	
	public GUIDownloadStatusJFrame() {
		super("");
		// Published statically before the rest is built, so the reference exists even if a later
		// step throws.
		gUIDownloadStatusFrame = this;
		downloaderTraade = new ArrayList<DownloaderTraad>();
		downloadStatusLinjer = new ArrayList<DownloadStatusLinje>();
		gammelDownloadStatus = new GammelDownloadStatusLinje();
		// The total line gets the live list itself, so it sees rows added and removed later
		// without being rebuilt.
		totalDownloadStatus = new TotalDownloadStatusLinje(downloadStatusLinjer,gammelDownloadStatus);

		JPanel mainJPanel = new JPanel();
		getContentPane().add(mainJPanel);
    	mainJPanel.setLayout(new BorderLayout());

		JPanel optionsPanel = new JPanel();
    	mainJPanel.add(optionsPanel,BorderLayout.SOUTH);
		
		GUIUtil.makePanelChangeSizeOnTooManyComponents(optionsPanel);

		masterDownloadJCheckBox = new JCheckBox("Download");
		optionsPanel.add(masterDownloadJCheckBox);
		// The checkbox and number field start from stored settings, and their listeners write
		// changes back; opdaterTraade reads the settings, not these components.
		masterDownloadJCheckBox.setSelected(Opsaetning.hent().getMasterDownload());
		masterDownloadJCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventMasterDownloadActionPerformed();
			}
		});

		optionsPanel.add(new JLabel("Max antal download tr\u00e5de"));
		maxAntalDownloadTraadeNumberJField = new NumberFieldJComponent();
		optionsPanel.add(maxAntalDownloadTraadeNumberJField);
		// A value of 0 leaves no download threads: every live thread is asked to stop and none are
		// started.
		maxAntalDownloadTraadeNumberJField.setMinimum(0);
		maxAntalDownloadTraadeNumberJField.setMaximum(250);
		maxAntalDownloadTraadeNumberJField.setWidthFactor(2);
        maxAntalDownloadTraadeNumberJField.setNumber(Opsaetning.hent().getMaxAntalDownloadTraade());
		maxAntalDownloadTraadeNumberJField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventActionPerformedChanged();
			}
		});

		visValgteJButton = new JButton("Vis");
		optionsPanel.add(visValgteJButton);
		visValgteJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventVisValgteButtonActionPerformed(evt);
			}
		});

		markerIAlleFramesValgteJButton = new JButton("Marker i alle frames");
		optionsPanel.add(markerIAlleFramesValgteJButton);
		markerIAlleFramesValgteJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventMarkerIAlleFramesValgteButtonActionPerformed(evt);
			}
		});

		pauseValgteJButton = new JButton("Pause");
		optionsPanel.add(pauseValgteJButton);
		pauseValgteJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventPauseValgteButtonActionPerformed(evt);
			}
		});

		fortsaetValgteJButton = new JButton("Forts\u00e6t");
		optionsPanel.add(fortsaetValgteJButton);
		fortsaetValgteJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventFortsaetValgteButtonActionPerformed(evt);
			}
		});

		pauseAlleJButton = new JButton("Pause alle");
		optionsPanel.add(pauseAlleJButton);
		pauseAlleJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventPauseAlleButtonActionPerformed(evt);
			}
		});

		fortsaetAlleJButton = new JButton("Forts\u00e6t alle");
		optionsPanel.add(fortsaetAlleJButton);
		fortsaetAlleJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventFortsaetAlleButtonActionPerformed(evt);
			}
		});

		stopValgteJButton = new JButton("Stop");
		optionsPanel.add(stopValgteJButton);
		stopValgteJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventStopValgteButtonActionPerformed(evt);
			}
		});

		stopAlleJButton = new JButton("Stop alle");
		optionsPanel.add(stopAlleJButton);
		stopAlleJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventStopAlleButtonActionPerformed(evt);
			}
		});

		// Reads straight from the live lists on every call, so fireTableDataChanged is enough to
		// show new state.
		tableModel = new AbstractTableModel() {
			private static final long serialVersionUID = 5497066970102110741L;

			@Override
			public String getColumnName(int column) {
				return NAMES[column];
			}
			
			@Override
			public Class<?> getColumnClass(int column) {
				return CLASSES[column];
			}

			@Override
			public int getColumnCount() {
				return NAMES.length;
			}

			@Override
			public int getRowCount() {
				// Two fixed extra rows: the ended-threads aggregate at index size() and the total
				// at size()+1; with 3 threads, rows 0-2 are threads, 3 is ended, 4 is total.
				return downloadStatusLinjer.size() + 2;
			}
			
			// The status getters return -1 for no value; these helpers turn it into null, which
			// the renderer shows as "-".
			private Object intToObject(int inputVoerdi) {
				if (inputVoerdi == -1)
					return null;
				return inputVoerdi;
			}
			
			private Object longToObject(long inputVoerdi) {
				if (inputVoerdi == -1)
					return null;
				return inputVoerdi;
			}
			
			private Object floatToObject(float inputVoerdi) {
				if (inputVoerdi == -1)
					return null;
				return inputVoerdi;
			}
			
			private Object intToTidObject(int inputVoerdi) {
				if (inputVoerdi == -1)
					return null;
				return new Tid(inputVoerdi);
			}
			
			@Override
			public Object getValueAt(int row, int column) {
				DownloadStatusLinjeInterface dsli;
				// The lock covers only choosing the row object; the getters below run after it is
				// released.
				synchronized(downloaderTraade) {
					if (row < downloadStatusLinjer.size()) 
						dsli = downloadStatusLinjer.get(row);
					else if (row == downloadStatusLinjer.size()) 
						dsli = gammelDownloadStatus;
					else
						dsli = totalDownloadStatus;
				}
				
				switch(column) {
					case 0: return dsli.getTraadNavn();
					case 1: return dsli.getStatusTekst();
					case 2: return intToTidObject(dsli.getProcessTid());
					case 3: return longToObject(dsli.getAntalBytes());
					case 4: return longToObject(dsli.getFraFilLaengde());
					case 5: return floatToObject(dsli.getProcentHentet());
						
					case 6: return intToTidObject(dsli.getBeregnetTidTilbage());
					case 7: return intToTidObject(dsli.getBeregnetTidTilbagePaaGns10Sec());
					case 8: return intToTidObject(dsli.getBeregnetTidTilbagePaaGns5Minutter());

					// Adds the current file's bytes to the line's earlier total, so the column
					// includes work still in progress.
					case 9: return longToObject(dsli.getAntalBytes() + dsli.getTotalAntalBytes());
					case 10: return intToTidObject(dsli.getBeregnetTotalTid());

					case 11: return floatToObject(dsli.getGns10SecAntalBytes());
					case 12: return floatToObject(dsli.getGns5MinAntalBytes());
						
					case 13: return intToObject(dsli.getAntalFilerOK());
					case 14: return intToObject(dsli.getAntalFilerFejl());
					case 15: return intToObject(dsli.getAntalFilerChecket());
					case 16: return intToObject(dsli.getAntalFilerOpdateret());

					case 17: return floatToObject(dsli.getGns5MinAntalBehandlet());
						
					case 18: return longToObject(dsli.getAntalManglendeBytesSkippet());
						
					// Both file columns are split from the same stored name without disk access; a
					// null name stays null and shows as "-".
					case 19: {	
						String s = dsli.getFilnavn();
						if (s != null)
							s = FileUtil.calculateFileNameNoIO(s);
						return s; 
					}
					case 20: {	
						String s = dsli.getFilnavn();
						if (s != null)
							s = FileUtil.calculatePathNoIO(dsli.getFilnavn());
						return s; 
					}
					case 21: return dsli.getURL();
					default: throw new RuntimeException("Ukendt column "+column);
					
				}
			}
		};

		table = new MyJTableWithSettings(DOWNLOAD_STATUS_TABLE_ID,tableModel);
		mainJPanel.add(table,BorderLayout.CENTER);
		
		// One renderer for every column class: null shows "-" centred, -2 in an Integer or Long
		// shows "Nan", numbers are grouped and right-aligned, strings left-aligned.
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer(){
			private static final long serialVersionUID = 1562833953127748371L;

			@Override
			protected void setValue(Object dynValue) {
				if (dynValue == null) {
					setText("-");
					setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
				} else if (dynValue instanceof Integer) {
					Integer dynValueInteger = (Integer)dynValue;
					if (dynValueInteger.intValue() == -2) {
						setText("Nan");
						setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
					} else {
						// The grouping size comes from the last interval, three digits, so 1234567
						// prints as 1,234,567 with the locale's separator.
						setText(new DecimalFormat("####,###,###,##0").format(dynValueInteger));
						setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
					}
				} else if (dynValue instanceof Long) {
					Long dynValueInteger = (Long)dynValue;
					if (dynValueInteger.intValue() == -2) {
						setText("Nan");
						setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
					} else {
						setText(new DecimalFormat("####,###,###,##0").format(dynValueInteger));
						setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
					}
				} else if (dynValue instanceof Float) {
					Float dynValueFloat = (Float)dynValue;
					 // Floats always get two decimals, so 1234.5 prints as 1,234.50 in an English
					 // locale.
					 setText(new DecimalFormat("####,###,###,##0.00").format(dynValueFloat));
					 setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
				} else if (dynValue instanceof Tid) {
					Tid dynValueTid = (Tid)dynValue;
					 setText(DateUtil.secondsDiffToString(dynValueTid.getIndhold(), false));
					 setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
				} else if (dynValue instanceof String) {
					String dynValueString = (String)dynValue;
					setText(dynValueString);
					setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
				} 
				
			};
		};
		
		table.setDefaultRenderer(Long.class, dtcr);
		table.setDefaultRenderer(Float.class, dtcr);
		table.setDefaultRenderer(String.class, dtcr);
		table.setDefaultRenderer(Integer.class, dtcr);
		table.setDefaultRenderer(Tid.class, dtcr);
		
		// A new selection model is set so the listener can be attached; any selection change
		// refreshes the buttons.
		DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
		table.setSelectionModel(selectionModel);
		
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				eventTableItemStateChanged(e);
			}
		});
	}
	
	
	
	/* ====================================== */
	/* EVENTS */
	/* ====================================== */
	
	private void eventTableItemStateChanged(javax.swing.event.ListSelectionEvent evt) {
		opdaterKnapper();
	}
	
	/**
	 * The names are inverted: enablePauseValgte becomes true when a selected thread is paused, so
	 * it enables the continue button, and enableFortsaetValgte enables the pause button.
	 */
	private void opdaterKnapper() {
		DownloaderTraad[] dt = getValgteDownloaderTraade();
		
		boolean enabledValgte = dt.length > 0;
		boolean enabledAlle = downloaderTraade.size()>0;
		
		boolean enablePauseValgte=false, enableFortsaetValgte=false;
		for (int i=0; i<dt.length; i++) {
			if (dt[i].getPause())
				enablePauseValgte = true;
			else
				enableFortsaetValgte = true;
		}
		
		// The "all" flags start from the selected flags and are then raised by the scan of every
		// thread.
		boolean enablePauseAlle = enablePauseValgte, enableFortsaetAlle = enableFortsaetValgte;
		
		synchronized(downloaderTraade) {
			for (DownloaderTraad currentDT : downloaderTraade) {
				if (currentDT.getPause())
					enablePauseAlle = true;
				else
					enableFortsaetAlle = true;
			}
		}
		
		markerIAlleFramesValgteJButton.setEnabled(enabledValgte);
		visValgteJButton.setEnabled(enabledValgte);
		
		pauseValgteJButton.setEnabled(enableFortsaetValgte);
		fortsaetValgteJButton.setEnabled(enablePauseValgte);

		pauseAlleJButton.setEnabled(enableFortsaetAlle);
		fortsaetAlleJButton.setEnabled(enablePauseAlle);
		
		stopValgteJButton.setEnabled(enabledValgte);
		stopAlleJButton.setEnabled(enabledAlle);
		
	}

	/**
	 * Rows map to threads by index; rows at or past the thread count, the aggregate and total
	 * rows, are dropped, so with 2 threads a selection of rows 1, 2 and 3 gives only thread 1.
	 */
	private DownloaderTraad[] getValgteDownloaderTraade() {
		int[] valgte = table.getSelectedRows();
		if (valgte == null)
			return new DownloaderTraad[0];
		
		ArrayList<DownloaderTraad> dts = new ArrayList<DownloaderTraad>();
		synchronized(downloaderTraade) {
			for (int i=0; i<valgte.length; i++)
				if (valgte[i] < downloaderTraade.size())
					dts.add(downloaderTraade.get(valgte[i]));
		}

		return dts.toArray(new DownloaderTraad[0]);
	}

	/**
	 * Optional parts are joined with single spaces, e.g. "Download status (Status: x Manglende
	 * download nu: 4)"; with no parts the parentheses are empty.
	 */
	private void opdaterTitel() {
		String teksterStatus = "";
		
		if (OpdaterTraad.opdaterTraad != null) {
			if (teksterStatus.length()>0)
				teksterStatus += " ";
			teksterStatus += "Status: "+OpdaterTraad.opdaterTraad.getStatus();
		}
			
		if (DownloaderTraad.antalManglendeDownloadNuWebpages() > 0) {
			if (teksterStatus.length()>0)
				teksterStatus += " ";
			teksterStatus += "Manglende download nu: "+DownloaderTraad.antalManglendeDownloadNuWebpages();
		}
		
		if (OpdaterTraad.opdaterTraad != null && OpdaterTraad.opdaterTraad.getAntalSkippedeDownloads() > 0) {
			if (teksterStatus.length() > 0)
				teksterStatus += " ";
			teksterStatus += "Skippede download: "+OpdaterTraad.opdaterTraad.getAntalSkippedeDownloads();
		}
		
		setTitle((applicationLukker ? "APPLICATIONEN LUKKER!!!!!!!  " : "")+"Download status ("+teksterStatus+")");
	}
	
	private WebPage[] getValgteWebpages() {
		DownloaderTraad[] dt = getValgteDownloaderTraade();
		
		WebPage[] dw = new WebPage[dt.length];
		for (int i=0; i<dt.length; i++)
			dw[i] = dt[i].getAktuelWebPage();

		return dw;
	}
	
	/**
	 * One selection opens the single-element viewer, several open the list viewer; each element is
	 * disposed as soon as the viewer is constructed.
	 */
	private void eventVisValgteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		
		WebPage[] dw = getValgteWebpages();
		if (dw.length == 0)
			return;
		
		if (dw.length == 1) {
			FileToolElement fileToolElement = new FileToolElement(dw[0]);
			new GUIVisImageJFrame(fileToolElement);
			fileToolElement.dispose();
		} else {
			ArrayList<FileToolElement> fileToolElements = new ArrayList<FileToolElement>();
			for (int i=0; i<dw.length; i++)
				fileToolElements.add(new FileToolElement(dw[i]));
			new GUIVisImageJFrame(fileToolElements);
			for (FileToolElement currentFileToolElement : fileToolElements)
				currentFileToolElement.dispose();
		}
	}

	/**
	 * Only the first selected page is marked, even when several rows are selected.
	 */
	private void eventMarkerIAlleFramesValgteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		WebPage[] dw = getValgteWebpages();
		if (dw.length == 0)
			return;
		
		FileToolElement fileToolElement = new FileToolElement(dw[0]);
		GUIFunktioner.markerFilIAlleMainFrames(fileToolElement);
		fileToolElement.dispose();
	}

	private void eventPauseValgteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DownloaderTraad[] dt = getValgteDownloaderTraade();
		
		for (int i=0; i<dt.length; i++)
			dt[i].setPause(true);
	}

	private void eventFortsaetValgteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DownloaderTraad[] dt = getValgteDownloaderTraade();

		for (int i=0; i<dt.length; i++)
			dt[i].setPause(false);
	}
	
	private void eventPauseAlleButtonActionPerformed(java.awt.event.ActionEvent evt) {
		synchronized(downloaderTraade) {
			for (DownloaderTraad currentDT : downloaderTraade)
				currentDT.setPause(true);
		}
	}

	private void eventFortsaetAlleButtonActionPerformed(java.awt.event.ActionEvent evt) {
		synchronized(downloaderTraade) {
			for (DownloaderTraad currentDT : downloaderTraade)
				currentDT.setPause(false);
		}
	}

	private void eventStopValgteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DownloaderTraad[] dt = getValgteDownloaderTraade();

		for (int i=0; i<dt.length; i++)
			dt[i].stopNu();
	}
	
	private void eventStopAlleButtonActionPerformed(java.awt.event.ActionEvent evt) {
		stopAlle();
	}


	/**
	 * Signals every thread before waiting on any, so they stop in parallel rather than one after
	 * another; the lock is held throughout, so timer ticks and table reads wait until all have
	 * stopped or timed out.
	 */
	private void stopAlle() {
		synchronized(downloaderTraade) {
			for (DownloaderTraad currentDT : downloaderTraade) 
				currentDT.stopNu();
			
			for (DownloaderTraad currentDT : downloaderTraade) 
				currentDT.blockUntilStoppedWithTimeout();
		}
	}

	/**
	 * Uses requestToStop, the same call opdaterTraade makes to shrink the pool, rather than
	 * stopNu.
	 */
	private void standsAlleEfterDownload() {
		synchronized(downloaderTraade) {
			for (DownloaderTraad currentDT : downloaderTraade) 
				currentDT.requestToStop();
		}
	}
	
	@Override
	public int getAntalAktiveTraade() {
		int i = 0;
		synchronized(downloaderTraade) {
			for (DownloaderTraad currentDT : downloaderTraade)
				if (currentDT.isAlive())
					i++;
		}
		return i;
	}
	
	@Override
	public void webPageTilfoejet() {

		// Resetting the countdown keeps an idle window from closing just as new work arrives;
		// setVisible(true) also registers the timer.
		skalLukkesCount = MAX_SKAL_LUKKET_COUNT;

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if (!GUIDownloadStatusJFrame.this.isVisible())
					GUIDownloadStatusJFrame.this.setVisible(true);
			}
		});
		
	}
	
	/**
	 * Swing half of each tick, queued by the timer listener after the timer-thread half has
	 * finished.
	 */
	private void eventMyTimerActionPerformedEDT(ActionEvent e) {
		opdaterKnapper();
		opdaterTitel();
	}
	
	/**
	 * Runs on MyTimer's thread, before the event-thread half is queued.
	 */
	private void eventMyTimerActionPerformedMyTimerThred(ActionEvent e) {
		opdaterTraade();
		logDownloadLinje();
	}
	
	
	private void opdaterTraade() {
		boolean skalLuk = false;
		
		synchronized(downloaderTraade) {

			// Selection is captured before the lists change, because fireTableDataChanged clears
			// it; it is reapplied later on the event thread.
			final int[] selectedRow = table.getSelectedRows();

			Iterator<DownloaderTraad> iteratorDT = downloaderTraade.iterator();
			Iterator<DownloadStatusLinje> iteratorDSL = downloadStatusLinjer.iterator();
			
			int antalStuck = 0;
			int antalBehandlede = 0;

			// Master download off forces the cap to 0, so every live thread gets requestToStop and
			// none are started.
			int maxAntalDownloadTraade = Opsaetning.hent().getMaxAntalDownloadTraade();
			if (!Opsaetning.hent().getMasterDownload()) {
				maxAntalDownloadTraade = 0;
			}

			while (iteratorDT.hasNext()) {
				DownloaderTraad currentDT = iteratorDT.next();
				// Both iterators advance and remove together so the lists stay index-aligned.
				iteratorDSL.next();
				
				if (!currentDT.isAlive()) {
					// The ended thread's final status goes into the aggregate row before its own
					// row is removed.
					gammelDownloadStatus.add(currentDT.getDownloadStatus());

					iteratorDT.remove();
					iteratorDSL.remove();
				} else {
					currentDT.getDownloadStatus().incProcessTid();
					// Post-increment: with a cap of 3 and 5 live threads, the 4th and 5th see 3
					// and 4 and get requestToStop.
					if (antalBehandlede++ >= maxAntalDownloadTraade)
						currentDT.requestToStop();
					// Threads with status 50 and more than 2 ticks of process time count in
					// antalStuck, which limits how many new threads start below.
					if (currentDT.getDownloadStatus().getStatus() == 50 && 
							currentDT.getDownloadStatus().getProcessTid() > 2)
						antalStuck++;
				}
			}
			
			gammelDownloadStatus.incProcessTid();
			totalDownloadStatus.incProcessTid();

			OpdaterTraad aktuelOpdaterTraad = OpdaterTraad.opdaterTraad;
			// Starts threads while under the cap, pending downloads exceed antalStuck, and the
			// application is not closing; each start raises antalStuck, so with cap 4, one thread,
			// nothing stuck and 2 pending, two threads start and the loop stops at 2 > 2.
			while ((downloaderTraade.size() < maxAntalDownloadTraade) && (((aktuelOpdaterTraad != null ? aktuelOpdaterTraad.getAntalManglendeDownloads() : 0)+DownloaderTraad.antalManglendeDownloadNuWebpages()) > antalStuck) && !applicationLukker) {
				antalStuck++;
				DownloaderTraad currentDT = new DownloaderTraad();
				currentDT.start();
				downloaderTraade.add(currentDT);
				downloadStatusLinjer.add(new DownloadStatusLinje(currentDT));
			}
			
			// Refreshes the table on the event thread and reselects only rows that still hold
			// threads.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					tableModel.fireTableDataChanged();
					if (selectedRow != null)
						for (int i=0; i<selectedRow.length; i++)
							if (selectedRow[i] < downloaderTraade.size())
								table.addRowSelectionInterval(selectedRow[i], selectedRow[i]);
				}
			});
			
			// Outside last-dialog mode, any live thread or nonzero 5-minute average resets the
			// countdown and returns early; otherwise it goes 29, 28 down to -1 and closes on the
			// 31st idle tick.
			if (!erSidsteDialog) {
				float gns5MinAntalBehandlet = totalDownloadStatus.getGns5MinAntalBehandlet();
				float gns5MinAntalBytes = totalDownloadStatus.getGns5MinAntalBytes();
				if ((getAntalAktiveTraade()!=0) || (gns5MinAntalBehandlet>0) || (gns5MinAntalBytes>0)) {
					skalLukkesCount = MAX_SKAL_LUKKET_COUNT;
					return;
				}
				skalLukkesCount--;
				if (skalLukkesCount < 0)
					skalLuk = true;
			}
		}
			
		// In last-dialog mode the window closes as soon as no downloads remain, without a
		// countdown.
		if (DownloaderTraad.antalAktuelleDownloads() == 0)
			if (erSidsteDialog)
				skalLuk = true;
				
		// lukkes makes sure only one dispose is queued while the disposal is pending.
		if (skalLuk && !lukkes) {
			lukkes = true;
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					GUIDownloadStatusJFrame.this.dispose();
				}
			});
		}
				
	}

	private void eventMasterDownloadActionPerformed() {
		// getSelectedObjects is non-null exactly when the box is ticked.
		Opsaetning.hent().setMasterDownload((masterDownloadJCheckBox.getSelectedObjects() != null));
	}
			
	private void eventActionPerformedChanged() {
		Opsaetning.hent().setMaxAntalDownloadTraade((int) maxAntalDownloadTraadeNumberJField.getNumber());
	}

	/**
	 * Showing resets the countdown and lukkes and registers the timer listener once; disposeTimer
	 * clears it, so a later show registers again.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			skalLukkesCount = MAX_SKAL_LUKKET_COUNT;
			lukkes = false;
			if (myTimerActionListener == null) {
				myTimerActionListener = new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						eventMyTimerActionPerformedMyTimerThred(e);
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								eventMyTimerActionPerformedEDT(e);
							}
						});
					}
				};
				MyTimer.addActionListener(10, myTimerActionListener);
			}
		}
	}
	
	
	/* ====================================== */
	/* PUBLIC METHODS */
	/* ====================================== */
	
	public boolean checkForDownload() {
		if (!this.isVisible() || (DownloaderTraad.antalAktuelleDownloads() == 0)) {
			GUIDownloadStatusJFrame.applicationLukker = true;
			GUIDownloadStatusJFrame.this.standsAlleEfterDownload();

			return true;
		}

		GUIUtil.YesNoDialogAnswer res = GUIUtil.showYesNoCancelDialog("Der webPages som ikke er downloaded. Skal de downloads?");
		
		switch (res) {
		case YES:
			GUIDownloadStatusJFrame.applicationLukker = true;
			GUIDownloadStatusJFrame.this.standsAlleEfterDownload();
			return true;
			
		case NO:
			GUIDownloadStatusJFrame.applicationLukker = true;
			GUIDownloadStatusJFrame.this.dispose();
			return true;
			
		case CANCEL:
			return false;
			
		default:
			throw new RuntimeException("Ukendt res");
		}
		
	
	}

	/**
	 * Returns true only when nothing is pending and the window was disposed at once; otherwise it
	 * enters last-dialog mode and returns false, and a later tick disposes the window once
	 * downloads reach zero.
	 */
	public boolean downloadManglendeFoerLuk() {
		if (DownloaderTraad.antalAktuelleDownloads() == 0) {
			GUIDownloadStatusJFrame.this.dispose();
			return true;
		}
		
		erSidsteDialog = true;
		applicationLukker = true;
		
		return false;
	}
	
	public void disposeTimer() {
		if (myTimerActionListener == null)
			return;
		
		MyTimer.removeActionListener(myTimerActionListener);
		myTimerActionListener = null;
	}
	
	/**
	 * The timer is removed first so no further tick can start threads or queue another dispose;
	 * stopAlle then blocks until threads stop or time out.
	 */
	@Override
	public void dispose() {
		disposeTimer();
		super.dispose();
		
		stopAlle();
		
		if (erSidsteDialog) 
			FileToolMain.lukUdenSpoersmaal();
	}

	/* ====================================== */
	/* LOG FILE */
	/* ====================================== */

	private void logDownloadLinje() {
		// Writes at most one line per 61 ticks: the ticks where logTid was 0 to 59 return early,
		// and the next one writes and resets.
		if (logTid++ < 60)
			return;
		logTid = 0;
		
		if ((totalDownloadStatus.getTotalAntalBytes() == totalAntalBytes) && 
				(totalDownloadStatus.getAntalFilerOK() == totalAntalOk) && 
				(totalDownloadStatus.getAntalFilerFejl() == totalAntalFejl) &&
				(totalDownloadStatus.getAntalFilerChecket() == totalAntalChecked) &&
				(totalDownloadStatus.getAntalFilerOpdateret() == totalAntalOpdateres))
			return; /* Linjer som alle er nul skal ikke logges */

		boolean nyFilOprettet = false;
		// The first line written in a process picks a free numbered file starting from the stored
		// backup number and saves the number used back to settings.
		if ((downloadLogFilnavn == null) || downloadLogFilnavn.equals("")) {
			nyFilOprettet = true;
			String path = DEFAULT_DOWNLOAD_LOG_STI;
			FileUtil.mkdirs(path);
			int downloadLogBackupNummer = Opsaetning.hent().getDownloadLogBackupNummer();
			String filnavn = DEFAULT_DOWNLOAD_LOG_FILNAVN;
			downloadLogBackupNummer = FileUtil.findAvailableFileName(path, filnavn, downloadLogBackupNummer);
			downloadLogFilnavn = FileUtil.calculateNumberedFileName(path, filnavn, downloadLogBackupNummer);
			downloadLogEncoding = DEFAULT_DOWNLOAD_LOG_ENCODING;
			Opsaetning.hent().setDownloadLogBackupNummer(downloadLogBackupNummer);
		} 
		
		try {

			String d = DateUtil.dateToDateAndTimeString(new Date());
			
			long currentTotalAntalBytes = totalDownloadStatus.getTotalAntalBytes();
			long currentAntalOk = totalDownloadStatus.getAntalFilerOK();
			long currentAntalFejl = totalDownloadStatus.getAntalFilerFejl();
			long currentAntalChecked = totalDownloadStatus.getAntalFilerChecket();
			long currentAntalOpdateres = totalDownloadStatus.getAntalFilerOpdateret();
			
			// A timestamp followed by five right-aligned deltas of width 12, 7, 7, 7 and 7 for
			// bytes, ok, fejl, checket and opdateret; bytes going from 1000 to 5000 write 4000 in
			// a 12-wide field.
			String er = d +
				StringUtil.longToStringWithFixLengthWithSpace(currentTotalAntalBytes-totalAntalBytes,12) +
				StringUtil.longToStringWithFixLengthWithSpace(currentAntalOk-totalAntalOk,7) +
				StringUtil.longToStringWithFixLengthWithSpace(currentAntalFejl-totalAntalFejl,7) +
				StringUtil.longToStringWithFixLengthWithSpace(currentAntalChecked-totalAntalChecked,7) +
				StringUtil.longToStringWithFixLengthWithSpace(currentAntalOpdateres-totalAntalOpdateres,7);
	
			FileUtil.writeAppendLinesToFile(downloadLogFilnavn, er, downloadLogEncoding);
			if (nyFilOprettet) {
				// The file is registered with SkrallespandsElement only on the write that created
				// it.
				SkrallespandsElement.addFil(downloadLogFilnavn, 8, 0L);
			}
			
			// Baselines move only after a successful write; a failed write throws out of the timer
			// callback and leaves them unchanged, so the next attempt logs the larger difference.
			totalAntalBytes = currentTotalAntalBytes;
			totalAntalOk = currentAntalOk;
			totalAntalFejl = currentAntalFejl;
			totalAntalChecked = currentAntalChecked;
			totalAntalOpdateres = currentAntalOpdateres;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Static, so the closing flag can be set without a frame instance.
	 */
	public static void setApplicationLukker(boolean _applicationLukker) {
		GUIDownloadStatusJFrame.applicationLukker = _applicationLukker;
	}

	

	
}
