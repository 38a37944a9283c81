package filetool.en;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.StringUtil;
import arcommon.Util;

import java.util.ArrayList;
import java.util.Date;

public class SkrallespandsElementListeHeader {

	/**
	 * Request flag shared between callers and the save thread; volatile so the thread sees it
	 * without taking the class lock on every pass, and cleared by the thread before each save.
	 */
	private static volatile boolean skalGemmes = false;
	/**
	 * The single shared header, null until hentHeader first loads it; each load replaces it with a
	 * new object.
	 */
	private static SkrallespandsElementListeHeader skrallespandsElementListeHeader;
	/**
	 * The running save thread, or null; created and cleared only while holding the class lock, so
	 * at most one is registered at a time.
	 */
	private static MyThread gemTraad = null;

	/**
	 * Checks for the file and, while it is missing, logs and sleeps about 1 s per pass. Tracing
	 * attempt from 0, the test attempt++ > 10 first holds on the twelfth pass, after 11 sleeps
	 * (about 11 s). The header then falls back to built-in defaults, and nothing is written to the
	 * file.
	 */
	private static void loadSkrallespandsElementListeHeader() {
		int attempt = 0;
		
		while(!FileUtil.exists(SkrallespandsElementListe.skrallespandsFilnavn)) {
			if(attempt++ > 10) {
				skrallespandsElementListeHeader = new SkrallespandsElementListeHeader();
				return;
			}
			Util.printMessageWithSourceLine("!FileUtil.exists(SkrallespandsElementListe.SKRALLESPANDS_FILNAVN) " + attempt + " " + SkrallespandsElementListe.skrallespandsFilnavn);
			
			Util.sleep(1000);
		}
		// Only the first line is handed to the parser; the rest of the file is left to other code.
		loadSkrallespandsElementListeHeader(FileUtil.readFirstLineInFile(SkrallespandsElementListe.skrallespandsFilnavn, "UTF-8"));
	}

	/**
	 * Same parse as the public method, with the version number discarded.
	 */
	private static void loadSkrallespandsElementListeHeader(String skrallespandHeaderString) {
		loadSkrallespandsElementListeHeaderAndReturnVersion(skrallespandHeaderString);
	}

	/**
	 * Field 0 carries the format version, which is returned so callers can tell which layout was
	 * read. The parsed fields replace the shared header even when hentHeader already loaded one.
	 */
	public static int loadSkrallespandsElementListeHeaderAndReturnVersion(String skrallespandHeaderString) {
		String[] skrallespandElementFields = StringUtil.splitStringAtComma(skrallespandHeaderString, false);

		int version = StringUtil.stringToInt(skrallespandElementFields[0]);
		skrallespandsElementListeHeader = new SkrallespandsElementListeHeader(skrallespandElementFields, 1,
				skrallespandElementFields.length, version);

		return version;
	}

	/**
	 * Loads lazily on the first call, so the first caller may block for up to about 11 s waiting
	 * for the file.
	 */
	public static SkrallespandsElementListeHeader hentHeader() {
		if (skrallespandsElementListeHeader == null) {
			loadSkrallespandsElementListeHeader();
		}

		return skrallespandsElementListeHeader;
	}
	
	/**
	 * Precondition: the header must already be loaded (for instance through hentHeader), since it
	 * is dereferenced at once. An unchanged header returns at once. Otherwise a save thread is
	 * started if none is registered, and the request flag is set, so several calls made before the
	 * thread runs result in a single save.
	 */
	public static synchronized void gemHvisAendretITraad() {
		if(!skrallespandsElementListeHeader.getAendret()) {
			return;  // Headeren er ikke aendret, saa skrallespandet skal ikke gemmes
		}
		
		if(gemTraad == null) {
			// Each doLoop pass either performs one pending save or sleeps about 1 s and counts an
			// idle pass.
			gemTraad = new MyThread("SkrallespandsElementListeHeaderThread") {
				private int count = 0;
				protected void doLoop() {
					// Clearing the flag before saving means a request that arrives during the save
					// is not lost; it triggers one more save on a later pass.
					if(skalGemmes) {
						skalGemmes = false;
						skrallespandsElementListeHeader.gemHvisAendret();
						count = 0;
					} else {
						Util.sleep(1000);
						// count goes 0..60 without stopping, so the thread gives up on the 62nd
						// idle pass, roughly 62 s after the last save.
						if(count++ > 60) {
							
							// Rechecks under the same lock that gemHvisAendretITraad holds. Either
							// a late request is seen here and the thread keeps running, or
							// gemTraad is already null by the time the next call runs, so that
							// call starts a fresh thread.
							synchronized(SkrallespandsElementListeHeader.class) {
							
								if(skalGemmes) {
									count = 0;
									return;
								}
								// Clears the shared reference only if it still points at this
								// thread, so a newer thread is never unregistered.
								if(gemTraad == this) {
									gemTraad = null;
								}
								requestToStop();
							
							}
						}
					}
				}
			};
			// A daemon thread does not keep the JVM running, so a save still waiting at exit is
			// not awaited.
			gemTraad.setDaemon(true);
			gemTraad.start();
		}
		skalGemmes = true;
	}

	/**
	 * Also the default for maxDataTotalStoerrelse. Versions 7 to 12 of the file replace it with
	 * 1,000,000,000 instead.
	 */
	public static final long MAX_MAX_DATA_TOTAL_STOERRELSE = 250000000000L;
	
	/**
	 * These initial values stay in place for any field that the loaded version does not carry, and
	 * for the fallback header.
	 */
	private int antalDageFoerSlettes = 30;
	private int antalDageFoerDownloadedSlettes = 30;
	private int antalDageFoerLogSlettes = 30;
	private int antalDageFoerDataBackupSlettes = 30;
	private int antalMinimumsDataVersioner = 10;
	private int antalMaxDageFoerDataBackupSlettes = 30;
	private boolean brugGrandfatherFatherSonAlgoritme = true;
	private int antalMaxDataBackup = 10000;
	private long maxDataTotalStoerrelse = MAX_MAX_DATA_TOTAL_STOERRELSE; // 250 GB
	private int antalDageFoerKategoriBackupSlettes = 30;
	private int antalMinimumsKategoriVersioner = 10;
	private int antalMaxDageFoerKategoriBackupSlettes = 30;
	private int antalDageFoerSkrallespandBackupSlettes = 30;
	private int antalMinimumsSkrallespandBackupVersioner = 10;
	private int antalMaxDageFoerSkrallespandBackupSlettes = 30;
	private int antalDageFoerOpsaetningBackupSlettes = 30;
	private int antalMinimumsOpsaetningVersioner  = 10;
	private int antalMaxDageFoerOpsaetningBackupSlettes = 30;
	private int antalDageFoerSkrallespandsfilSkalOpdateres = 30;
	/**
	 * Null until set; written as 0 when null, and read back as a Date at epoch 0, not as null.
	 */
	private Date sidsteOpdateringAfSkrallespandsfil;
	private int skrallespandsBackupNummer;
	/**
	 * Highest id handed out by findIdFor. The fallback header starts it at 1, while files older
	 * than version 6 leave it at 0.
	 */
	private long stoersteId;
	private long id;
	/**
	 * Change flag: set by any setter that alters a value, and cleared at the end of parsing and
	 * after a successful save.
	 */
	private boolean aendret;
	
	/**
	 * Sets stoersteId directly instead of through the setter, so aendret stays false and the
	 * fallback is not saved until something changes.
	 */
	private SkrallespandsElementListeHeader() {
		stoersteId = 1;
	}
	
	/**
	 * Versions up to 4 read nothing and keep all defaults. Versions 5 and 6 use fixed positions.
	 * From version 7, slidt shifts later fields for each optional field present. For version 14:
	 * slidt becomes 1 (v≥9), then 2 (v>11), then 3 (v>12), which puts the two v≥11 fields at 19
	 * and 20 and raises slidt to 5. The backup number then lands at 21, stoersteId at 22 and id at
	 * 23, matching toLoadString. The first and last arguments are not read.
	 */
	private SkrallespandsElementListeHeader(String[] skrallespandElementFields, int first, int last, int version) {
		// Felternes placering afhaenger af versionen i felt 0

		if (version > 4) {
			if(version < 7) {
				setAntalDageFoerSlettes(StringUtil.stringToInt(skrallespandElementFields[1]));
				setAntalDageFoerDataBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[2]));
				setAntalDageFoerSkrallespandBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[3]));
				setAntalDageFoerKategoriBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[4]));
				setAntalDageFoerLogSlettes(StringUtil.stringToInt(skrallespandElementFields[5]));
				setAntalDageFoerOpsaetningBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[6]));
				setSkrallespandsBackupNummer(StringUtil.stringToInt(skrallespandElementFields[7]));
				if(version >= 6) {
					setStoersteId(StringUtil.stringToInt(skrallespandElementFields[8]));
					setId(StringUtil.stringToInt(skrallespandElementFields[9]));
				}
			} else {
				setAntalDageFoerSlettes(StringUtil.stringToInt(skrallespandElementFields[1]));
				int slidt = 0;
				if(version >= 9) {
					setAntalDageFoerDownloadedSlettes(StringUtil.stringToInt(skrallespandElementFields[2]));
					slidt = 1;
				}
				setAntalDageFoerLogSlettes(StringUtil.stringToInt(skrallespandElementFields[2 + slidt]));
				setAntalDageFoerDataBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[3 + slidt]));
				setAntalMinimumsDataVersioner(StringUtil.stringToInt(skrallespandElementFields[4 + slidt]));
				setAntalMaxDageFoerDataBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[5 + slidt]));
				// Only the text "true", in any letter case, yields true; any other text yields
				// false.
				setBrugGrandfatherFatherSonAlgoritme(skrallespandElementFields[6 + slidt].toLowerCase().equals("true"));
				if(version > 11) {
					setAntalMaxDataBackup(StringUtil.stringToInt(skrallespandElementFields[7 + slidt]));
					slidt++;
				} else {
					// Files before version 12 get 1000 here, not the field's initial 10000.
					setAntalMaxDataBackup(1000);
				}
				if(version > 12) {
					setMaxDataTotalStoerrelse(StringUtil.stringToLong(skrallespandElementFields[7 + slidt]));
					slidt++;
				} else {
					setMaxDataTotalStoerrelse(1000 * 1000 * 1000L);
				}
				setAntalDageFoerKategoriBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[7 + slidt]));
				setAntalMinimumsKategoriVersioner(StringUtil.stringToInt(skrallespandElementFields[8 + slidt]));
				setAntalMaxDageFoerKategoriBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[9 + slidt]));
				setAntalDageFoerSkrallespandBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[10 + slidt]));
				setAntalMinimumsSkrallespandBackupVersioner(StringUtil.stringToInt(skrallespandElementFields[11 + slidt]));
				setAntalMaxDageFoerSkrallespandBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[12 + slidt]));
				setAntalDageFoerOpsaetningBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[13 + slidt]));
				setAntalMinimumsOpsaetningVersioner(StringUtil.stringToInt(skrallespandElementFields[14 + slidt]));
				setAntalMaxDageFoerOpsaetningBackupSlettes(StringUtil.stringToInt(skrallespandElementFields[15 + slidt]));
				if(version >= 11) {
					setAntalDageFoerSkrallespandsfilSkalOpdateres(StringUtil.stringToInt(skrallespandElementFields[16 + slidt]));
					// Stored as milliseconds since the epoch.
					setSidsteOpdateringAfSkrallespandsfil(new Date(StringUtil.stringToLong(skrallespandElementFields[17 + slidt])));
					slidt += 2;
				} else {
					setAntalDageFoerSkrallespandsfilSkalOpdateres(30);
				}
				// The stored number passes through
				// SkrallespandsElementListe.modificerBackupNummer, with argument 2, before it is
				// set.
				setSkrallespandsBackupNummer(SkrallespandsElementListe.modificerBackupNummer(StringUtil.stringToInt(skrallespandElementFields[16 + slidt]), 2));
				setStoersteId(StringUtil.stringToInt(skrallespandElementFields[17 + slidt]));
				setId(StringUtil.stringToInt(skrallespandElementFields[18 + slidt]));
			}
		}
		// The setters above marked the header as changed while parsing; resetting the flag keeps a
		// freshly loaded header from being saved again unchanged.
		setAendret(false);
	}

	public void gemHvisAendret() {
		if(!getAendret()) {
			return;  // Headeren er ikke aendret, saa skrallespandet skal ikke gemmes
		}
		
		SkrallespandsElementListe.haengTilLockSaet();
			
		String aDataVersionsliste = toLoadString();
		
		ArrayList<String> aDataVersionsElementer;
		if (FileUtil.exists(SkrallespandsElementListe.skrallespandsFilnavn)) {
			aDataVersionsElementer = (ArrayList<String>)FileUtil.readLinesInFile(SkrallespandsElementListe.skrallespandsFilnavn, "UTF-8");
		} else {
			aDataVersionsElementer = new ArrayList<String>();
		}

		// Opdaterer den nye version 
		if (aDataVersionsElementer.size() > 0) {
			aDataVersionsElementer.set(0, aDataVersionsliste);
		} else {
			aDataVersionsElementer.add(aDataVersionsliste);
		}
		
		FileUtil.writeLinesToFile(SkrallespandsElementListe.skrallespandsFilnavn, aDataVersionsElementer, false, "UTF-8");
		
		// Skrallespandsfilen er hermed blevet opdateret med de nye header-oplysninger
		setAendret(false);
		
		SkrallespandsElementListe.sletLock();
	}

	/**
	 * Always writes the version 14 layout of 24 fields, so any field added here must also be read
	 * in the constructor's version ≥ 7 branch, at the same position and behind a new version
	 * check. A null date is written as 0.
	 */
	public String toLoadString() {
		return "14," + getAntalDageFoerSlettes() + "," + getAntalDageFoerDownloadedSlettes() + "," + getAntalDageFoerLogSlettes() + "," + getAntalDageFoerDataBackupSlettes() + ","
				+ getAntalMinimumsDataVersioner() + "," + getAntalMaxDageFoerDataBackupSlettes() + "," + getBrugGrandfatherFatherSonAlgoritme() + "," + getAntalMaxDataBackup() + "," + getMaxDataTotalStoerrelse() + "," 
				+ getAntalDageFoerKategoriBackupSlettes() + "," + getAntalMinimumsKategoriVersioner() + "," + getAntalMaxDageFoerKategoriBackupSlettes() + "," + getAntalDageFoerSkrallespandBackupSlettes() + "," + getAntalMinimumsSkrallespandBackupVersioner() + "," + getAntalMaxDageFoerSkrallespandBackupSlettes() + "," 
				+ getAntalDageFoerOpsaetningBackupSlettes() + "," + getAntalMinimumsOpsaetningVersioner() + "," + getAntalMaxDageFoerOpsaetningBackupSlettes() + "," + getAntalDageFoerSkrallespandsfilSkalOpdateres() + "," + (getSidsteOpdateringAfSkrallespandsfil() == null ? 0 : getSidsteOpdateringAfSkrallespandsfil().getTime()) + "," + getSkrallespandsBackupNummer() + "," + getStoersteId() + "," + getId();
	}

	public boolean getAendret() {
		return aendret;
	}

	public void setAendret(boolean aendret) {
		this.aendret = aendret;
	}

	public int getAntalDageFoerSlettes() {
		return antalDageFoerSlettes;
	}

	/**
	 * Returning early on an equal value keeps aendret false, so setting a value to what it already
	 * is never triggers a save. The other setters follow the same pattern.
	 */
	public void setAntalDageFoerSlettes(int antalDageFoerSlettes) {
		if (this.antalDageFoerSlettes == antalDageFoerSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerSlettes = antalDageFoerSlettes;
	}

	public int getAntalDageFoerDownloadedSlettes() {
		return antalDageFoerDownloadedSlettes;
	}

	public void setAntalDageFoerDownloadedSlettes(int antalDageFoerDownloadedSlettes) {
		if (this.antalDageFoerDownloadedSlettes == antalDageFoerDownloadedSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerDownloadedSlettes = antalDageFoerDownloadedSlettes;
	}

	public int getAntalDageFoerLogSlettes() {
		return antalDageFoerLogSlettes;
	}

	public void setAntalDageFoerLogSlettes(int antalDageFoerLogSlettes) {
		if (this.antalDageFoerLogSlettes == antalDageFoerLogSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerLogSlettes = antalDageFoerLogSlettes;
	}

	public int getAntalDageFoerDataBackupSlettes() {
		return antalDageFoerDataBackupSlettes;
	}

	public void setAntalDageFoerDataBackupSlettes(int antalDageFoerDataBackupSlettes) {
		if (this.antalDageFoerDataBackupSlettes == antalDageFoerDataBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerDataBackupSlettes = antalDageFoerDataBackupSlettes;
	}

	public int getAntalMinimumsDataVersioner() {
		return antalMinimumsDataVersioner;
	}

	public void setAntalMinimumsDataVersioner(int antalMinimumsDataVersioner) {
		if (this.antalMinimumsDataVersioner == antalMinimumsDataVersioner) {
			return;
		}

		setAendret(true);
		this.antalMinimumsDataVersioner = antalMinimumsDataVersioner;
	}

	public int getAntalMaxDageFoerDataBackupSlettes() {
		return antalMaxDageFoerDataBackupSlettes;
	}

	public void setAntalMaxDageFoerDataBackupSlettes(int antalMaxDageFoerDataBackupSlettes) {
		if (this.antalMaxDageFoerDataBackupSlettes == antalMaxDageFoerDataBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalMaxDageFoerDataBackupSlettes = antalMaxDageFoerDataBackupSlettes;
	}

	public boolean getBrugGrandfatherFatherSonAlgoritme() {
		return brugGrandfatherFatherSonAlgoritme;
	}

	public void setBrugGrandfatherFatherSonAlgoritme(boolean brugGrandfatherFatherSonAlgoritme) {
		if (this.brugGrandfatherFatherSonAlgoritme == brugGrandfatherFatherSonAlgoritme) {
			return;
		}

		setAendret(true);
		this.brugGrandfatherFatherSonAlgoritme = brugGrandfatherFatherSonAlgoritme;
	}

	public int getAntalMaxDataBackup() {
		return antalMaxDataBackup;
	}

	public void setAntalMaxDataBackup(int antalMaxDataBackup) {
		if(this.antalMaxDataBackup == antalMaxDataBackup) {
			return;
		}
		
		setAendret(true);
		this.antalMaxDataBackup = antalMaxDataBackup;
	}

	public long getMaxDataTotalStoerrelse() {
		return maxDataTotalStoerrelse;
	}

	public void setMaxDataTotalStoerrelse(long maxDataTotalStoerrelse) {
		if(this.maxDataTotalStoerrelse == maxDataTotalStoerrelse) {
			return;
		}
		
		setAendret(true);
		this.maxDataTotalStoerrelse = maxDataTotalStoerrelse;
	}

	public int getAntalDageFoerKategoriBackupSlettes() {
		return antalDageFoerKategoriBackupSlettes;
	}

	public void setAntalDageFoerKategoriBackupSlettes(int antalDageFoerKategoriBackupSlettes) {
		if (this.antalDageFoerKategoriBackupSlettes == antalDageFoerKategoriBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerKategoriBackupSlettes = antalDageFoerKategoriBackupSlettes;
	}

	public int getAntalMinimumsKategoriVersioner() {
		return antalMinimumsKategoriVersioner;
	}

	public void setAntalMinimumsKategoriVersioner(int antalMinimumsKategoriVersioner) {
		if (this.antalMinimumsKategoriVersioner == antalMinimumsKategoriVersioner) {
			return;
		}

		setAendret(true);
		this.antalMinimumsKategoriVersioner = antalMinimumsKategoriVersioner;
	}

	public int getAntalMaxDageFoerKategoriBackupSlettes() {
		return antalMaxDageFoerKategoriBackupSlettes;
	}

	public void setAntalMaxDageFoerKategoriBackupSlettes(int antalMaxDageFoerKategoriBackupSlettes) {
		if (this.antalMaxDageFoerKategoriBackupSlettes == antalMaxDageFoerKategoriBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalMaxDageFoerKategoriBackupSlettes = antalMaxDageFoerKategoriBackupSlettes;
	}

	public int getAntalDageFoerSkrallespandBackupSlettes() {
		return antalDageFoerSkrallespandBackupSlettes;
	}

	public void setAntalDageFoerSkrallespandBackupSlettes(int antalDageFoerSkrallespandBackupSlettes) {
		if (this.antalDageFoerSkrallespandBackupSlettes == antalDageFoerSkrallespandBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerSkrallespandBackupSlettes = antalDageFoerSkrallespandBackupSlettes;
	}

	public int getAntalMinimumsSkrallespandBackupVersioner() {
		return antalMinimumsSkrallespandBackupVersioner;
	}

	public void setAntalMinimumsSkrallespandBackupVersioner(int antalMinimumsSkrallespandBackupVersioner) {
		if (this.antalMinimumsSkrallespandBackupVersioner == antalMinimumsSkrallespandBackupVersioner) {
			return;
		}

		setAendret(true);
		this.antalMinimumsSkrallespandBackupVersioner = antalMinimumsSkrallespandBackupVersioner;
	}

	public int getAntalMaxDageFoerSkrallespandBackupSlettes() {
		return antalMaxDageFoerSkrallespandBackupSlettes;
	}

	public void setAntalMaxDageFoerSkrallespandBackupSlettes(int antalMaxDageFoerSkrallespandBackupSlettes) {
		if (this.antalMaxDageFoerSkrallespandBackupSlettes == antalMaxDageFoerSkrallespandBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalMaxDageFoerSkrallespandBackupSlettes = antalMaxDageFoerSkrallespandBackupSlettes;
	}

	public int getAntalDageFoerOpsaetningBackupSlettes() {
		return antalDageFoerOpsaetningBackupSlettes;
	}

	public void setAntalDageFoerOpsaetningBackupSlettes(int antalDageFoerOpsaetningBackupSlettes) {
		if (this.antalDageFoerOpsaetningBackupSlettes == antalDageFoerOpsaetningBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalDageFoerOpsaetningBackupSlettes = antalDageFoerOpsaetningBackupSlettes;
	}

	public int getAntalMinimumsOpsaetningVersioner() {
		return antalMinimumsOpsaetningVersioner;
	}

	public void setAntalMinimumsOpsaetningVersioner(int antalMinimumsOpsaetningVersioner) {
		if (this.antalMinimumsOpsaetningVersioner == antalMinimumsOpsaetningVersioner) {
			return;
		}

		setAendret(true);
		this.antalMinimumsOpsaetningVersioner = antalMinimumsOpsaetningVersioner;
	}

	public int getAntalMaxDageFoerOpsaetningBackupSlettes() {
		return antalMaxDageFoerOpsaetningBackupSlettes;
	}

	public void setAntalMaxDageFoerOpsaetningBackupSlettes(int antalMaxDageFoerOpsaetningBackupSlettes) {
		if (this.antalMaxDageFoerOpsaetningBackupSlettes == antalMaxDageFoerOpsaetningBackupSlettes) {
			return;
		}

		setAendret(true);
		this.antalMaxDageFoerOpsaetningBackupSlettes = antalMaxDageFoerOpsaetningBackupSlettes;
	}

	public int getAntalDageFoerSkrallespandsfilSkalOpdateres() {
		return antalDageFoerSkrallespandsfilSkalOpdateres;
	}

	public void setAntalDageFoerSkrallespandsfilSkalOpdateres(int antalDageFoerSkrallespandsfilSkalOpdateres) {
		if(this.antalDageFoerSkrallespandsfilSkalOpdateres == antalDageFoerSkrallespandsfilSkalOpdateres) {
			return;
		}
		
		setAendret(true);
		this.antalDageFoerSkrallespandsfilSkalOpdateres = antalDageFoerSkrallespandsfilSkalOpdateres;
	}

	public Date getSidsteOpdateringAfSkrallespandsfil() {
		return sidsteOpdateringAfSkrallespandsfil;
	}

	public void setSidsteOpdateringAfSkrallespandsfil(Date sidsteOpdateringAfSkrallespandsfil) {
		// Dates are compared by reference, so an equal but distinct Date object still marks the
		// header as changed.
		if(this.sidsteOpdateringAfSkrallespandsfil == sidsteOpdateringAfSkrallespandsfil) {
			return;
		}
		
		setAendret(true);
		this.sidsteOpdateringAfSkrallespandsfil = sidsteOpdateringAfSkrallespandsfil;
	}

	public int getSkrallespandsBackupNummer() {
		return skrallespandsBackupNummer;
	}

	public void setSkrallespandsBackupNummer(int skrallespandsBackupNummer) {
		if (this.skrallespandsBackupNummer == skrallespandsBackupNummer) {
			return;
		}

		setAendret(true);
		this.skrallespandsBackupNummer = skrallespandsBackupNummer;
	}
	
	/**
	 * A nonzero id is returned unchanged but raises stoersteId to id + 1 if it exceeds it; a zero
	 * id is replaced by a newly allocated stoersteId + 1. Example: with stoersteId 5, findIdFor(0)
	 * returns 6 and stores 6. findIdFor(9) then stores 10 and returns 9, and the next findIdFor(0)
	 * returns 11. A negative id is returned as is.
	 */
	public long findIdFor(long id) {
		if(id > getStoersteId()) {
			this.setStoersteId(id + 1);
		}
		if(id != 0) {
			return id;
		}
		id = getStoersteId() + 1;
		setStoersteId(id);
		return id;
	}

	public long getStoersteId() {
		return stoersteId;
	}

	/**
	 * Values of zero or below are ignored, so the setter never lowers stoersteId to 0 or below. A
	 * header loaded with 0 gets 1 on the first findIdFor(0).
	 */
	public void setStoersteId(long stoersteId) {
		if(this.stoersteId == stoersteId) {
			return;
		}
		if(stoersteId <= 0) {
			return;
		}
		setAendret(true);
		this.stoersteId = stoersteId;
	}

	public long getId() {
		return id;
	}

	/**
	 * Unlike setStoersteId, any value, including zero or a negative one, is accepted.
	 */
	public void setId(long id) {
		if(this.id == id) {
			return;
		}
		setAendret(true);
		this.id = id;
	}
}
