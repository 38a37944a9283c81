/*
 * Describes one entry of the skrallespand list: a file or folder name with its modification time,
 * its deletion time and three retry counters. Subclasses supply the deletion deadline. The static
 * add methods pass new entries to a shared interface and block until another part of the program
 * has set it. The loading constructor and toLoadString use the same field order. Equality, hashing
 * and the duplicate check in compareTo all compare names without regard to case.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.exception.MyLog;

import java.io.File;
import java.util.Date;

public abstract class SkrallespandsElement
   implements Comparable<SkrallespandsElement>
{
	/* De statiske metoder tilfoejer elementer til skrallespanden gennem
	   skrallespandsAddInterface og venter indtil det er sat.
	 */

	public static volatile SkrallespandsAddInterface skrallespandsAddInterface;

    public static void addFil(String filnavn, int type, long id)
    {

		ventPaaSkrallespandsAddInterface();

        skrallespandsAddInterface.addFil(filnavn, type, id);
    }

	public static void addDataFil(String filnavn, long filNummer, long id)
    {

		ventPaaSkrallespandsAddInterface();

        skrallespandsAddInterface.addDataFil(filnavn, filNummer, id);
    }


    public static void addSlettetFil(String fraFilnavn, String nytFilnavn)
    {

		ventPaaSkrallespandsAddInterface();

        skrallespandsAddInterface.addSlettetFil(fraFilnavn, nytFilnavn);
    }

	public static void addSlettetMappe(String fraMappe, String filnavn, int type)
    {

		ventPaaSkrallespandsAddInterface();

        skrallespandsAddInterface.addSlettetMappe(fraMappe, filnavn, type);
	}


    public static void addDownloadedFil(String fraFilnavn, String nytFilnavn)
    {

		ventPaaSkrallespandsAddInterface();

        skrallespandsAddInterface.addDownloadedFil(fraFilnavn, nytFilnavn);

    }

    public static void addOprettetMappe(String filnavn, int type)
    {

		ventPaaSkrallespandsAddInterface();

		skrallespandsAddInterface.addOprettetMappe(filnavn, type);
    }

	private static void ventPaaSkrallespandsAddInterface()
	{
		// Polls once a second with no timeout and logs each wait, so the caller blocks for as long
		// as the interface stays null.
		while (skrallespandsAddInterface == null)
		{
			Util.printMessageWithSourceLine("Venter (skrallespandsAddInterface == null)");
			Util.sleep(1000);
		}
	}

	/**
	 * Sentinels stored in lastModified in place of a time. -1 defers reading the file time until
	 * the first getLastModified call. -2 turns the modification check off. -3 is understood only
	 * by the constructor, which reads the time at once.
	 */
	public final static int OPDATER_LAST_MODIFIED_VED_NAESTE_OPSTART = -1;
	public final static int OPDATER_IKKE_LAST_MODIFIED = -2;
    public final static int OPDATER_LAST_MODIFIED_NU = -3;

    private String filnavn;
    private long   lastModified;
	private long   deletedTid;
	private int    sletFejledeCount;
	private int    findesIkkeCount;
	private int    aendretCount;

	public SkrallespandsElement(String filnavn, int opdater_lastModified)
	{
		// The Java literal is two backslash characters, so any name that contains two consecutive
		// backslashes is rejected.
		if (filnavn.indexOf("\\\\") != -1)
		{
			throw new RuntimeException("Intern fejl "+filnavn);
		}

		this.filnavn      = filnavn;
		if (opdater_lastModified == OPDATER_LAST_MODIFIED_NU) {
			opdaterLastModified();
		} else {
			this.lastModified = opdater_lastModified;
		}

		// The deletion time is the moment the entry is created; the loading constructor takes it
		// from the line instead.
		deletedTid      = new Date().getTime();
	}

	SkrallespandsElement(String [] linjeOpdelt, int startOffset, int size, int version)
	{
		this.filnavn      = linjeOpdelt[startOffset + 0];
		this.lastModified = StringUtil.stringToLong(linjeOpdelt[startOffset + 1]);
		this.deletedTid   = StringUtil.stringToLong(linjeOpdelt[startOffset + 2]);

		// Version 3 lines carry one extra field after deletedTid, so the counters start one field
		// later. For example, sletFejledeCount is read from startOffset+4 instead of
		// startOffset+3.
		int delta = version == 3 ? 1 : 0;
		
		sletFejledeCount = StringUtil.stringToInt(linjeOpdelt[startOffset + 3 + delta]);
		findesIkkeCount  = StringUtil.stringToInt(linjeOpdelt[startOffset + 4 + delta]);
		aendretCount     = StringUtil.stringToInt(linjeOpdelt[startOffset + 5 + delta]);
	}

	/**
	 * If the file is missing, an error is logged and File.lastModified returns 0, which is then
	 * stored.
	 */
	public void opdaterLastModified()
	{
		File file = new File(filnavn);

		if (!file.exists())
		{
			MyLog.logError("Filen \""+filnavn+"\" findes ikke");
		}

		lastModified   = file.lastModified();
	}

	abstract public long beregnSkalSlettesTid();

    public boolean delete()
    {
		return FileUtil.delete(getFilnavn(), false);
    }

    /**
     * Writes six comma-separated fields with the name quoted, in the order the loading constructor
     * reads them for every version except 3.
     */
    public String toLoadString()
    {
		return "\"" + filnavn + "\","+
		       lastModified+","+
		       deletedTid+","+
               sletFejledeCount + ","+
               findesIkkeCount  + ","+
               aendretCount;
    }

	public long getDeletedTid()
	{
		return deletedTid;
	}

	public void setDeletedTid(long deletedTid)
	{
		this.deletedTid = deletedTid;
	}

	public long getSkalSlettesTid()
	{
		return beregnSkalSlettesTid();
	}

	public String getFilnavn()
	{
		return filnavn;
	}

	public void setFilnavn(String filnavn)
	{
		this.filnavn = filnavn;
	}

	public boolean skalLastModifiedCheckes()
	{
		return lastModified != OPDATER_IKKE_LAST_MODIFIED;
	}

	public long getLastModified()
	{
		// Resolved lazily, only once. After the read the field holds a real time, so later calls
		// return it unchanged.
		if (lastModified == OPDATER_LAST_MODIFIED_VED_NAESTE_OPSTART)
		{
			opdaterLastModified();
		}
		return lastModified;
	}

	/**
	 * Each inc method resets the other two counters, so after any inc call only the incremented
	 * counter is nonzero.
	 */
	public void incSletFejledeCount()
	{
		findesIkkeCount = 0;
		aendretCount    = 0;

		sletFejledeCount++;
	}

	public int getSletFejledeCount()
	{
		return sletFejledeCount;
	}

	public void incFindesIkkeCount()
	{
		sletFejledeCount = 0;
		aendretCount     = 0;

		findesIkkeCount++;
	}

	public int getFindesIkkeCount()
	{
		return findesIkkeCount;
	}

	public void incAendretCount()
	{
		sletFejledeCount = 0;
		findesIkkeCount  = 0;

		aendretCount++;
	}

	public int getAendretCount()
	{
		return aendretCount;
	}


    public String toString()
    {
        return getFilnavn() + " (" + new Date(getSkalSlettesTid()) + ")";
    }

    public int compareTo(SkrallespandsElement o)
    {
		// Names that are equal apart from case compare as 0 whatever their deadlines, which
		// matches equals and hashCode. Otherwise entries sort by ascending getSkalSlettesTid, with
		// the name breaking ties. For example, an entry with deadline 100 compared to one with 200
		// gives -1.
		int res = filnavn.toLowerCase().compareTo(o.getFilnavn().toLowerCase());

		if (res == 0)
		{
			Util.printMessageWithSourceLine("Dublet!!! "+filnavn+" <=> "+o.getFilnavn());
			return res;
		}

		int tidRes = o.getSkalSlettesTid() == getSkalSlettesTid() ? 0 : (o.getSkalSlettesTid() < getSkalSlettesTid() ? 1 : -1);

		// Ved samme slettetid sorteres efter filnavn
		return tidRes == 0 ? res : tidRes;
    }

    public boolean equals(Object obj)
    {
		// Any object that is not a SkrallespandsElement raises an exception instead of returning
		// false.
		if (!(obj instanceof SkrallespandsElement))
		{
			throw new RuntimeException("Ukendt klasse"+obj.getClass());
		}

		SkrallespandsElement skrallespandsElement = (SkrallespandsElement) obj;

		return filnavn.toLowerCase().equals(skrallespandsElement.getFilnavn().toLowerCase());
	}

    public int hashCode()
    {
		// Lower-cased as in equals, so names that differ only in case get the same hash code.
		return filnavn.toLowerCase().hashCode();
	}
}
