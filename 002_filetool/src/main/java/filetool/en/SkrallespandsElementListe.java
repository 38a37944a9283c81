/*
 * Holds the skrallespand list in memory as an ArrayList and a HashSet that are updated together.
 * It is stored in a text file whose first line is a header, followed by one element per line.
 * hentUdenAtTageLock reads the file, derives per-id counts and sizes for file entries, sorts the
 * list, adjusts its paths, and marks it changed when the file version differs. gemUdenAtTageLock
 * writes it back through a temporary file, with optional numbered backups. A lock file, held
 * through the static lockFile field, guards access. modificerBackupNummer uses the per-id counts
 * from the last load to decide when a backup number wraps to 0.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;

import filetool.en.undo.UndoOpretLib;
import filetool.en.undo.UndoTrae;
import filetool.plugin.kernel.FlytStierMellemPlatforme;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SkrallespandsElementListe
{
	private static final String DEFAULT_SKRALLESPANDS_FILNAVN = "Skrallespand.txt";
    public static String skrallespandsFilnavn = OffsetLib.hent() + DEFAULT_SKRALLESPANDS_FILNAVN;

	public final static String   SKRALLESPANDS_ENCODING = "UTF-8";

	public static void setSkrallespandsFilnavnPostfix(String postfix)
	{
		// Replaces the whole file name with OffsetLib.hent() plus the postfix; the postfix is not
		// appended to the default name.
		skrallespandsFilnavn = OffsetLib.hent() + postfix;
	}

	public final static String   LOCK_FILNAVN = OffsetLib.hent() + "Skrallespands lock.txt";

	public final static int MAX_BACKUP_NUMBER = 100;
    public final static int VERSION = 14;


	/**
	 * Holds, per id, how many file entries the last load found. It is filled by hentUdenAtTageLock
	 * and incremented by modificerBackupNummer. It stays null until the first load, and while it
	 * is null modificerBackupNummer skips the minimum-version rule.
	 */
	private static HashMap<Long, Integer> idAntalHashMap;

	private static FileUtil.LockFile lockFile = null;

	public static void haengTilLockSaet()
	{

		// Retries every 2 seconds with no timeout until the lock file can be created.
		while (true)
		{

			if (saetLock())
			{
				return;
			}
			else
			{
				Util.sleep(2000);
	 			Util.printMessageWithSourceLine("Venter på lock");
			}
		}
	}

	public static synchronized boolean saetLock()
	{
		FileUtil.LockFile lockFileTemp = FileUtil.createLockFile(LOCK_FILNAVN, false);

		if (lockFileTemp == null)
		{
			return false;
		}

		// Holding a lock already is treated as an internal error. The newly created lock is
		// released first so that its file is not left behind.
		if (lockFile != null)
		{
			lockFileTemp.releaseLockAndDeleteLockFile();

			throw new RuntimeException("Intern error lockFile != null "+lockFile);
		}

		lockFile = lockFileTemp;

		return true;
	}

	public static void sletLock()
	{
		sletLock(true);
	}

	/**
	 * With check true, a missing lock throws. With check false, the lock is released only if a
	 * valid one is held. In both cases the field is cleared, so saetLock can succeed again.
	 */
	public static synchronized void sletLock(boolean check)
	{
		if (check && lockFile == null)
		{
			throw new RuntimeException("lockFile == null");
		}
		if (check || lockFile != null && lockFile.isValid())
		{
			lockFile.releaseLockAndDeleteLockFile();
		}

		lockFile = null;
	}

	public static SkrallespandsElementListe hentUdenAtTageLock()
	{
		SkrallespandsElementListe skrallespandsElementListe = new SkrallespandsElementListe();
		int loadVersion = 0;

		{
			// Waits for the file to appear. The counter is compared before it is incremented, so
			// the file is checked 12 times with 1-second pauses before an empty list is returned,
			// with aendret left false.
			int counter = 0;
			while (true)
			{
				if (!FileUtil.exists(SkrallespandsElementListe.skrallespandsFilnavn))
				{
					if (counter++ > 10)
					{
						return skrallespandsElementListe;
					}

					Util.printMessageWithSourceLine("!FileUtil.exists(SkrallespandsElementListe.SKRALLESPANDS_FILNAVN) "+counter+" "+SkrallespandsElementListe.skrallespandsFilnavn);
					Util.sleep(1000);
				}
				else
				{
					break;
				}
			}

			Iterator iterator = FileUtil.readLinesInFile(SkrallespandsElementListe.skrallespandsFilnavn, SKRALLESPANDS_ENCODING).iterator();

			if (iterator.hasNext())
			{
				// The first line is the header and is read here for its version.
				String firstLine = (String) iterator.next();

				loadVersion = SkrallespandsElementListeHeader.loadSkrallespandsElementListeHeaderAndReturnVersion(firstLine);

				// Files of version 13 or older were written in cp1252. The whole file is therefore
				// read again in that encoding, and the header line is skipped a second time.
				if (loadVersion <= 13)
				{
					System.out.println("Reading skrallespands fil using old encoding");

					iterator = FileUtil.readLinesInFile(SkrallespandsElementListe.skrallespandsFilnavn, "cp1252").iterator();

					if (iterator.hasNext())
					{
						iterator.next();
					}
				}
			}

			// An empty file leaves loadVersion at 0, which later marks the list as changed.
			while (iterator.hasNext())
			{
				String linje = (String) iterator.next();

				skrallespandsElementListe.add(linje, loadVersion);
			}
		}

		// Rebuilt on every load, replacing the counts from any earlier load.
		idAntalHashMap = new HashMap<Long, Integer>();
		{
			HashMap<Long, Long> akkumuleretStoerelseMap = new HashMap<Long, Long>();
			HashMap<Long, ArrayList<String>> akkumuleretModificeretFilNavneMap = new HashMap<Long, ArrayList<String>>();

			// Walks from the last line read back to the first, before sorting. The last file entry
			// for an id gets number 1 and earlier entries get higher numbers. For example, three
			// entries with id 7 and sizes 10, 20 and 30 in file order get numbers 3, 2 and 1 and
			// accumulated sizes 60, 50 and 30.
			for (int index = skrallespandsElementListe.size()-1; index >=0; index--)
			{
				SkrallespandsElement skrallespandsElement = skrallespandsElementListe.get(index);

				if (skrallespandsElement instanceof SkrallespandsFil)
				{
					SkrallespandsFil skrallespandsFil = (SkrallespandsFil) skrallespandsElement;

					// Entries with id 0 are left out of all three maps.
					if (skrallespandsFil.getId() != 0)
					{
						Long id = skrallespandsFil.getId();

						Integer antalForId = idAntalHashMap.get(id);

						Integer nyAntalForId = antalForId == null ? 1 : antalForId + 1;

						skrallespandsFil.setNummerISkrallespandMedId(nyAntalForId);

						idAntalHashMap.put(id, nyAntalForId);

						// ---------------------

						Long akkumuleretStoerelse = akkumuleretStoerelseMap.get(id);

						if (akkumuleretStoerelse == null)
						{
							akkumuleretStoerelse = skrallespandsFil.getSize();
						}
						else
						{
							akkumuleretStoerelse += skrallespandsFil.getSize();
						}

						skrallespandsFil.setAkkumuleretStoerelseISkrallespand(akkumuleretStoerelse);

						akkumuleretStoerelseMap.put(id, akkumuleretStoerelse);

						// ---------------------

						ArrayList<String> modificeretFilnavnArrayList = akkumuleretModificeretFilNavneMap.get(id);

						if (modificeretFilnavnArrayList == null)
						{
							modificeretFilnavnArrayList = new ArrayList<String>();
							akkumuleretModificeretFilNavneMap.put(id, modificeretFilnavnArrayList);
						}

						String modifiedFilnavn = modificerFilnavn(skrallespandsFil);

						// The first name seen for an id, which is the last one in the file, is the
						// reference. Each differing name is logged and recorded.
						if (modificeretFilnavnArrayList.size() == 0)
						{
							modificeretFilnavnArrayList.add(modifiedFilnavn);
						}
						else
						{
							if (!modificeretFilnavnArrayList.get(0).equals(modifiedFilnavn))
							{
								Util.printMessageWithSourceLine("\""+modificeretFilnavnArrayList.get(0)+"\" <=> \""+modifiedFilnavn+"\" Id: "+id+" for "+skrallespandsFil);

								modificeretFilnavnArrayList.add(modifiedFilnavn);
							}
						}
					}
				}
			}
		}

		skrallespandsElementListe.sorter();

		FlytStierMellemPlatforme.flytStier(skrallespandsElementListe);

		// A file of any other version is marked changed, so the next save rewrites it in the
		// current format.
		skrallespandsElementListe.setAendret(loadVersion != VERSION);

		return skrallespandsElementListe;
	}

	/**
	 * Takes the name from FileUtil.calculateFileName and drops everything from the first '~'
	 * onward. For example, a~3 becomes a, and a name without '~' is returned whole.
	 */
	private static String modificerFilnavn(SkrallespandsFil skrallespandsFil)
	{
		String filnavn = FileUtil.calculateFileName(skrallespandsFil.getFilnavn());

		int backupNummerOffset = filnavn.indexOf("~");

		if (backupNummerOffset == -1)
		{
			return filnavn;
		}

		String modifiedFilnavn = (filnavn.substring(0, backupNummerOffset));

		return modifiedFilnavn;
	}

    public static void addSkrallespandsElementTilFil(SkrallespandsElement skrallespandsElement)
    {
        try
        {
			// Existence is checked before the writer is opened, so the answer reflects the file as
			// it was before this call. A file that did not exist gets the header line first.
			boolean findesSkrallespandFil = FileUtil.exists(skrallespandsFilnavn);

			BufferedWriter bufferedWriter = FileUtil.createBufferedWriter(skrallespandsFilnavn, true, SKRALLESPANDS_ENCODING);

            if (!findesSkrallespandFil)
            {
                bufferedWriter.write(SkrallespandsElementListeHeader.hentHeader().toLoadString());
                bufferedWriter.newLine();
            }

            bufferedWriter.write(skrallespandsElement.toLoadString());
            bufferedWriter.newLine();

            bufferedWriter.close();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public static boolean erSkrallespandsFilLille()
    {
        // True only when the file exists and its size is below 1000.
        if (FileUtil.exists(SkrallespandsElementListe.skrallespandsFilnavn) &&
            FileUtil.size(SkrallespandsElementListe.skrallespandsFilnavn)   < 1000)
        {
            Util.printMessageWithSourceLine("FileUtil.exists(SKRALLESPANDS_FILNAVN) && FileUtil.size(SKRALLESPANDS_FILNAVN) < 1000 => Sæt til 0");
            return true;
        }

        return false;
    }

    public static int modificerBackupNummer(int backupNummer, int filID)
    {
        return modificerBackupNummer(backupNummer, filID, 0);
    }

	public static int modificerBackupNummer(int backupNummer, int filID, boolean nulstil)
    {
        return modificerBackupNummer(backupNummer, filID, 0, nulstil);
    }

    public static int modificerBackupNummer(int backupNummer, int filID, long id)
    {
		return modificerBackupNummer(backupNummer, filID, id, false);
    }

	/* nulstil betyder at backupNummer nulstilles, undtagen for filtyperne 1 og 6,
	   hvor graensen i stedet kommer fra headeren
	 */
    public static int modificerBackupNummer(int backupNummer, int filID, long id, boolean nulstil)
    {
		// The default limit is 100, or 0 when nulstil is set, which makes any positive number wrap
		// to 0. File types 1 and 6 replace this limit below, so nulstil has no effect on them.
		int maxBackupNummer = nulstil ? 0 : MAX_BACKUP_NUMBER;

        switch (filID)
        {

			case 1:
            case 6:
				boolean annullerSkrallespandsGraense = false;

				SkrallespandsElementListeHeader header = SkrallespandsElementListeHeader.hentHeader();

				if (header != null)
				{
					// While an id has fewer entries than the header's minimum number of data
					// versions, each call counts one more entry for it and uses the new count as
					// the limit, skipping the header maximum. For example, with a count of 2 and a
					// minimum of 5, the count becomes 3 and backup number 4 wraps to 0.
					if (idAntalHashMap != null && id != 0)
					{
						Integer antalForId = idAntalHashMap.get(id);

						if (antalForId == null) antalForId = 0;

						if (header != null && antalForId < header.getAntalMinimumsDataVersioner())
						{
							annullerSkrallespandsGraense = true;

							antalForId++;

							idAntalHashMap.put(id, antalForId);

							maxBackupNummer = antalForId;
						}
					}
				}

				if (!annullerSkrallespandsGraense)
				{
					// Otherwise the header's maximum applies, or 1000 when no header is available.
					maxBackupNummer = header != null ? header.getAntalMaxDataBackup() : 1000;
				}
                break;
        }

        // Numbers above the limit wrap to 0 rather than being clamped. For example, 101 with a
        // limit of 100 returns 0, while 100 is returned unchanged.
        if (backupNummer > maxBackupNummer)
        {
            int prevBackupNummer = backupNummer;

            backupNummer = 0;

            Util.printMessageWithSourceLine(prevBackupNummer + " => " + backupNummer + " for "+SkrallespandsFil.NAVNE[filID]+"("+filID+")");
        }

        return backupNummer;
    }


    // ----------------------------------------------------------------------------

	private       List<SkrallespandsElement> skrallespandsElementer       = new ArrayList<SkrallespandsElement>();
	/**
	 * Mirror of the list, used by contains. Elements are equal when their names match without
	 * regard to case, so the set can hold fewer entries than the list when names collide.
	 */
	private       HashSet<SkrallespandsElement> skrallespandsElementerHashSet = new HashSet<SkrallespandsElement>();
	/**
	 * Set by hentUdenAtTageLock when the file version differs from VERSION, and otherwise changed
	 * only through setAendret.
	 */
	private       boolean                  aendret                    = false;

	public void gemUdenAtTageLock()
	{
		FileUtil.WriteUsingTempFileAction writeUsingTempFileAction = new FileUtil.WriteUsingTempFileAction()
		{
			public void writeContentOfFile(BufferedWriter bufferedWriter) throws IOException
			{
				// Before writing, the header id is replaced by the value findIdFor returns for the
				// current id. The header's changed flag is cleared once its line has been written.
				SkrallespandsElementListeHeader.hentHeader().setId(SkrallespandsElementListeHeader.hentHeader().findIdFor(SkrallespandsElementListeHeader.hentHeader().getId()));

				bufferedWriter.write(SkrallespandsElementListeHeader.hentHeader().toLoadString());

				SkrallespandsElementListeHeader.hentHeader().setAendret(false);

				bufferedWriter.newLine();

				bufferedWriter.write(SkrallespandsElementListe.this.toLoadString());
			}

			public int getStartBackupNumber()
			{
				return SkrallespandsElementListeHeader.hentHeader().getSkrallespandsBackupNummer();
			}

			// Old copies are kept only when the list holds more than 50 elements.
			public boolean backupOldFile()
			{
				if (skrallespandsElementer.size() > 50)
				{
					return true;
				}

				return false;
			}

			public String calculateBackupPath(int backupNummer, String filnavn)
			{
				// An unset or empty configured path falls back to the backup folder next to the
				// file. A newly created folder is recorded as an undo step.
				String backupPath =  Opsaetning.hent().getSkrallespandsBackupSti();

		    	if (backupPath == null || backupPath.equals(""))
		        {
					backupPath = FileUtil.calculatePath(filnavn) + Model.BACKUP_LIB;
				}

				if (!FileUtil.exists(backupPath))
				{
					FileUtil.mkdirs(backupPath);

					UndoTrae.addToCurrentTraed(new UndoOpretLib(backupPath));
				}

				return backupPath;
			}

			public void saveBackupNumberAndFileName(int backupNummer, String backupFilePath)
			{
				// The backup file is itself registered as a type 2 entry under the header id. This
				// goes through the static add method, which blocks until its interface is set.
				SkrallespandsElement.addFil(backupFilePath, 2, SkrallespandsElementListeHeader.hentHeader().getId());

				SkrallespandsElementListeHeader.hentHeader().setSkrallespandsBackupNummer(backupNummer);
			}
		};

		try
		{
			FileUtil.writeUsingTempFile(SkrallespandsElementListe.skrallespandsFilnavn, SKRALLESPANDS_ENCODING, writeUsingTempFileAction);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Both collections always receive the element. The set ignores it if it already holds an entry
	 * with the same name regardless of case; the list does not.
	 */
	public void add(SkrallespandsElement skrallespandsElement)
	{
		skrallespandsElementer.add(skrallespandsElement);
		skrallespandsElementerHashSet.add(skrallespandsElement);
	}

	private void add(String linje, int version)
	{
		SkrallespandsElement skrallespandsElement;

		String[] linjeOpdelt = StringUtil.splitStringAtComma(linje, false);

		// The first character of the first field selects the type, and the element's own fields
		// start at index 1. Any type other than F or M throws and aborts the load.
		char linjeType = linjeOpdelt[0].charAt(0);

		switch (linjeType)
		{
			case 'F':
				SkrallespandsFil skrallespandsFil = new SkrallespandsFil(linjeOpdelt, 1, linjeOpdelt.length, version);

				// Keeps the header's largest id at least as large as any file id loaded.
				if (skrallespandsFil.getId() > SkrallespandsElementListeHeader.hentHeader().getStoersteId())
				{
					SkrallespandsElementListeHeader.hentHeader().setStoersteId(skrallespandsFil.getId());
				}

				skrallespandsElement = skrallespandsFil;
			break;

			case 'M':
				SkrallespandsMappe skrallespandsMappe = new SkrallespandsMappe(linjeOpdelt, 1, linjeOpdelt.length, version);

				skrallespandsElement = skrallespandsMappe;
			break;

			default: throw new RuntimeException("Ukendt type "+linjeType+" "+linje);
		}

		add(skrallespandsElement);
	}

	public String toLoadString()
	{
		StringBuilder skrallespandsElementBuilder = new StringBuilder();

		Iterator iterator = skrallespandsElementer.iterator();

		while (iterator.hasNext())
		{
			SkrallespandsElement skrallespandsElement = (SkrallespandsElement) iterator.next();

			// Each element ends with CRLF, the last one included.
			skrallespandsElementBuilder.append(skrallespandsElement.toLoadString() + "\r\n");
		}

		return skrallespandsElementBuilder.toString();
	}

	public boolean contains(SkrallespandsElement skrallespandsElement)
    {
		// Looks the element up by name regardless of case through equals and hashCode, not by
		// identity.
		return skrallespandsElementerHashSet.contains(skrallespandsElement);
    }

	public boolean getAendret()
	{
		return aendret;
	}

	public void setAendret(boolean aendret)
	{
		this.aendret = aendret;
	}

	public int size()
	{
		return skrallespandsElementer.size();
	}

	public SkrallespandsElement get(int index)
	{
		return skrallespandsElementer.get(index);
	}

	public Iterator<SkrallespandsElement> iterator()
	{
		return skrallespandsElementer.iterator();

	}

	public void sorter()
	{
		// The list is rebuilt from the set, so list entries the set had rejected as duplicates
		// disappear. The set is then refilled from the sorted list.
		skrallespandsElementer = Util.sortCollection(skrallespandsElementerHashSet);
		skrallespandsElementerHashSet.clear();
		skrallespandsElementerHashSet.addAll(skrallespandsElementer);
	}

   	public void reAddAll()
    {
		// Refilling the set from the list rehashes every element, so entries whose name changed
		// after insertion are found again by contains.
		HashSet<SkrallespandsElement> skrallespandsElementHashSetTemp = new HashSet<SkrallespandsElement>();

		skrallespandsElementHashSetTemp.addAll(skrallespandsElementerHashSet);

		skrallespandsElementerHashSet.clear();

		skrallespandsElementerHashSet.addAll(skrallespandsElementer);
    }

	public void fjernDubletter()
	{
		// Keeps one element per lower-cased name. On a clash, a folder replaces an earlier folder
		// whose fraMappe is shorter. A file replaces an earlier file when it has a fraFilnavn and
		// the earlier one has none or a shorter one. A clash between a file and a folder keeps the
		// first.
		HashMap<String, SkrallespandsElement> dublletHashMap = new HashMap<String, SkrallespandsElement>();

		Iterator iterator = skrallespandsElementer.iterator();

		while (iterator.hasNext())
		{
			SkrallespandsElement skrallespandsElement = (SkrallespandsElement) iterator.next();

			String skrallespandsElementKey = skrallespandsElement.getFilnavn().toLowerCase();

			if (dublletHashMap.containsKey(skrallespandsElementKey))
			{
				Util.printMessageWithSourceLine("Dublet fundet");

				SkrallespandsElement dublet = dublletHashMap.get(skrallespandsElementKey);

				Util.printMessageWithSourceLine(skrallespandsElement);
				Util.printMessageWithSourceLine(dublet);

				if (skrallespandsElement instanceof SkrallespandsMappe && dublet instanceof SkrallespandsMappe)
				{
					SkrallespandsMappe skrallespandsMappe = (SkrallespandsMappe) skrallespandsElement;
					SkrallespandsMappe dubletSkrallespandsMappe = (SkrallespandsMappe) dublet;

					if (skrallespandsMappe.getFraMappe().length() > dubletSkrallespandsMappe.getFraMappe().length())
					{
						dublletHashMap.put(skrallespandsElementKey, skrallespandsElement);
					}
				}

				if (skrallespandsElement instanceof SkrallespandsFil && dublet instanceof SkrallespandsFil)
				{
					SkrallespandsFil skrallespandsFil = (SkrallespandsFil) skrallespandsElement;
					SkrallespandsFil dubletSkrallespandsFil = (SkrallespandsFil) dublet;

					if (skrallespandsFil.getFraFilnavn() != null &&
					    (dubletSkrallespandsFil.getFraFilnavn() == null || skrallespandsFil.getFraFilnavn().length() > dubletSkrallespandsFil.getFraFilnavn().length()))
					{
						dublletHashMap.put(skrallespandsElementKey, skrallespandsElement);
					}
				}
			}
			else
			{
				dublletHashMap.put(skrallespandsElementKey, skrallespandsElement);
			}
		}

		// Both collections are refilled from the map in HashMap iteration order, so the previous
		// sort order is lost.
		skrallespandsElementer.clear();
		skrallespandsElementer.addAll(dublletHashMap.values());

		skrallespandsElementerHashSet.clear();
		skrallespandsElementerHashSet.addAll(dublletHashMap.values());
	}
}
