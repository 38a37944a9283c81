/*
 * Keeps one static category tree plus a list of category groups, saves them to a text file and
 * loads them back, and watches that file for changes made from outside. All state is static and
 * shared: the root node, an id-to-category map, the group list and group id map, and the change
 * flag aendret. gem writes a header line (version, trash id, group count), one line per group,
 * then the tree as nested braces; hent reads the same layout, rebuilds the maps, swaps in the new
 * root while keeping its listeners, and starts the monitor. The monitor polls the file's
 * modification time on MyTimer and hands that work to KategoriTraeLoadThread when the check is
 * slow. Instance methods manage one node's child list.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.StringUtil;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.exception.MyLog;
import arcommon.ui.other.GUIUtil;

import filetool.en.undo.UndoOpretLib;
import filetool.en.undo.UndoTrae;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KategoriTrae extends ActionList
{
    public static final String EVENT_UPDATE_ALL = "Update all";

    public static final String EVENT_ADD = "Add";

    public static final String EVENT_REMOVE = "Remove";

    static final int VERSION = 13;

    private static final String DEFAULT_KATEORI_FILNAVN = "Kategorier.txt";

    /**
     * The path is the OffsetLib prefix plus a file name; setKategoriFilnavnPostfix swaps only the
     * name part, so it must run before hent or gem to affect them.
     */
    private static String kategoriFilnavn = OffsetLib.hent() + DEFAULT_KATEORI_FILNAVN;

    public static final String KATEGORI_ENCODING = "UTF-8";

    /**
     * hent replaces this object with a freshly loaded tree, so a reference taken earlier from
     * getAlleKategorier then points at the old tree.
     */
    private static KategoriTrae alleKategorier = new KategoriTrae();

    /**
     * Filled by add for categories at any depth, and rebuilt from the whole tree at the end of
     * hent.
     */
    private static HashMap<Integer, Kategori> alleKategoriHashMap = new HashMap<Integer, Kategori>();

    private static ArrayList<KategoriGruppe> alleKategoriGrupper = new ArrayList<KategoriGruppe>();

    private static HashMap<Integer, KategoriGruppe> alleKategoriGrupperHashMap = new HashMap<Integer, KategoriGruppe>();

    /**
     * Set by add, remove, swap and group creation; cleared by gem. hent clears it only when the
     * file version equals VERSION, and each add or group created during the read sets it, so an
     * older file that held any category or group counts as changed and gemHvisAendret rewrites it
     * in the current format.
     */
    private static boolean aendret = false;

    /**
     * Written into the header line, and refreshed through findIdFor before each save.
     */
    private static long skrallespandsId = 0;

    public static boolean actionListenersArePrinting = false;

    private static ActionListener kategoriFileMonitorActionListener;

    /**
     * True only while gem is writing, so the timer monitor does not mistake the program's own
     * write for an outside change.
     */
    private static boolean saveInProcess;

    /**
     * Recorded after each save and load; kategoriFileChanged compares the current file time
     * against it.
     */
    private static long kategoriFileLastModified;

    public static void setKategoriFilnavnPostfix(String p)
    {
        kategoriFilnavn = OffsetLib.hent() + p;
    }

    private static void updateKategoriFileLastModified()
    {
        kategoriFileLastModified = FileUtil.lastModified(kategoriFilnavn);
    }

    public static boolean kategoriFileChanged()
    {
        long newKategoriFileLastModified = FileUtil.lastModified(kategoriFilnavn);
        // Any difference counts, whether the file is now older or newer.
        return kategoriFileLastModified != newKategoriFileLastModified;
    }

    public static void printAlleActionListeners()
    {
        actionListenersArePrinting = true;
        alleKategorier.printActionListeners(2);
        actionListenersArePrinting = false;
    }

    public static KategoriTrae getAlleKategorier()
    {
        return alleKategorier;
    }

    public static Kategori soegKategoriMedID(int id)
    {
        return alleKategoriHashMap.get(id);
    }

    public static ArrayList<KategoriGruppe> getAlleKategoriGrupper()
    {
        return alleKategoriGrupper;
    }

    public static KategoriGruppe soegKategoriGruppeMedID(int id)
    {
        // Ids of zero or below mean no group.
        if (id <= 0)
        {
            return null;
        }
        KategoriGruppe kg = alleKategoriGrupperHashMap.get(id);
        // An unknown positive id creates a placeholder group named after the id and registers it
        // in both the list and the map, so later lookups with the same id return that object; the
        // change flag is not touched.
        if (kg == null)
        {
            kg = new KategoriGruppe(id, "Oprettet ved load (" + id + ")");
            alleKategoriGrupperHashMap.put(id, kg);
            alleKategoriGrupper.add(kg);
        }
        return kg;
    }

    public static KategoriGruppe soegKategoriGruppeMedNavn(String navn)
    {
        // Linear scan that returns the first exact name match, or null with a printed message.
        for (KategoriGruppe kg : alleKategoriGrupper)
        {
            if (kg.getNavn().equals(navn))
            {
                return kg;
            }
        }
        Util.printMessageWithSourceLine("Kategori gruppe ikke: " + navn);
        return null;
    }

    public static KategoriGruppe opretKategoriGruppe(String navn)
    {
        int nyId = KategoriGruppe.findNaesteKategoriGruppeID();
        return opretKategoriGruppe(nyId, navn);
    }

    private static KategoriGruppe opretKategoriGruppe(int id, String navn)
    {
        KategoriGruppe ny = new KategoriGruppe(id, navn);
        // A duplicate id throws here; when this is reached from hent, the load is aborted and
        // wrapped in a RuntimeException.
        alleKategoriGrupper.add(ny);
        if (alleKategoriGrupperHashMap.containsKey(ny.getId()))
        {
            throw new RuntimeException("Id er ikke unik: " + ny.getId());
        }
        alleKategoriGrupperHashMap.put(ny.getId(), ny);
        setAendret(true);
        return ny;
    }

    public static boolean getAendret()
    {
        return aendret;
    }

    public static void setAendret(boolean a)
    {
        aendret = a;
    }

    public static void gemHvisAendret()
    {
        if (!aendret)
        {
            return;
        }
        gem();
    }

    /**
     * Synchronized with hent, so a save and a load never run at once; the write goes through a
     * temporary file and a numbered backup handled by FileUtil.
     */
    public static synchronized void gem()
    {
        FileUtil.WriteUsingTempFileAction writeAction = new FileUtil.WriteUsingTempFileAction()
        {
            @Override
            public void writeContentOfFile(BufferedWriter out) throws IOException
            {
                skrallespandsId = SkrallespandsElementListeHeader.hentHeader().findIdFor(skrallespandsId);
                // The header for two groups and trash id 5 reads "13,5,2", followed by two group
                // lines; hent reads this count to know how many group lines come next.
                out.write(VERSION + "," + skrallespandsId + "," + alleKategoriGrupper.size());
                out.newLine();
                for (KategoriGruppe kg : alleKategoriGrupper)
                {
                    // Each group line is the id and the quoted name.
                    out.write(kg.getId() + ",\"" + kg.getNavn() + "\"");
                    out.newLine();
                }
                // The tree follows as nested brace blocks, produced by toLoadString.
                out.write(alleKategorier.toLoadString());
            }

            @Override
            public int getStartBackupNumber()
            {
                return Opsaetning.hent().getKategoriBackupNummer();
            }

            @Override
            public String calculateBackupPath(int backupNr, String backupFilename)
            {
                // Uses the backup folder from the settings, or else BACKUP_LIB under the category
                // file's folder when the setting is null or empty.
                String backupPath = Opsaetning.hent().getKategoriBackupSti();
                if (backupPath == null || backupPath.equals(""))
                {
                    backupPath = FileUtil.calculatePath(backupFilename) + Model.BACKUP_LIB;
                }

                if (!FileUtil.exists(backupPath))
                {
                    // The creation of the folder is recorded as an undo step.
                    FileUtil.mkdirs(backupPath);
                    UndoTrae.addToCurrentTraed(new UndoOpretLib(backupPath));
                }
                return backupPath;
            }

            @Override
            public void saveBackupNumberAndFileName(int backupNumber, String backupFilename)
            {
                // The backup file is registered with the trash under skrallespandsId, and the
                // backup number is stored in the settings so the next save continues the numbering
                // from it.
                SkrallespandsElement.addFil(backupFilename, 3, skrallespandsId);
                Opsaetning.hent().setKategoriBackupNummer(backupNumber);
            }
        };

        // The flag is cleared before writing so that edits made during the write set it again; on
        // failure it is put back to true if it was true before.
        boolean temp = aendret;
        try
        {
            saveInProcess = true;
            aendret = false;
            FileUtil.writeUsingTempFile(kategoriFilnavn, KATEGORI_ENCODING, writeAction);
            // The file time is taken after the write, so the monitor sees no change caused by this
            // save.
            updateKategoriFileLastModified();
            saveInProcess = false;
            return;
        }
        catch (Exception e)
        {
            saveInProcess = false;
            if (temp)
            {
                aendret = true;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized with gem. Builds the tree into a new node and publishes it only once the whole
     * file has been read, so a failing read leaves alleKategorier as it was, although the group
     * list and map may already have been replaced.
     */
    public static synchronized void hent()
    {
        // With no file nothing is loaded and the monitor is not started.
        if (!FileUtil.exists(kategoriFilnavn))
        {
            return;
        }

        try
        {
            KategoriTrae nyAlle = new KategoriTrae();
            BufferedReader r = FileUtil.createBufferedReader(kategoriFilnavn, KATEGORI_ENCODING);
            int version = 0;
            String s = r.readLine();
            if (s != null)
            {
                // Version 7 and later carry the trash id and version 8 and later the group count;
                // for older files no group lines are read.
                String[] p = StringUtil.splitStringAtComma(s, false);
                version = StringUtil.stringToInt(p[0]);
                if (version >= 7)
                {
                    skrallespandsId = StringUtil.stringToLong(p[1]);
                }
                int antalGrupper = 0;
                if (version >= 8)
                {
                    antalGrupper = StringUtil.stringToInt(p[2]);
                }

                // Files up to version 12 were written in cp1252; reopen and skip the header line
                if (version <= 12)
                {
                    System.out.println("Reading kategori fil using old encoding");
                    r = FileUtil.createBufferedReader(kategoriFilnavn, "cp1252");
                    r.readLine();
                }

                // Groups are replaced, not merged; each opretKategoriGruppe call also sets the
                // change flag.
                alleKategoriGrupper = new ArrayList<KategoriGruppe>();
                alleKategoriGrupperHashMap = new HashMap<Integer, KategoriGruppe>();
                for (int i = 0; i < antalGrupper; i++)
                {
                    p = StringUtil.splitStringAtComma(r.readLine(), false);
                    opretKategoriGruppe(StringUtil.stringToInt(p[0]), p[1]);
                }

                nyAlle.hentKategoriTraeFraFil(r, version);
            }
            r.close();

            // Entries that add put into the previous map during the read are dropped here, and the
            // walk below refills the new map from the loaded tree.
            alleKategoriHashMap = new HashMap<Integer, Kategori>();
            nyAlle.opdaterAlleKategoriHashMapOgCheckForUnikkeIder();

            if (version == VERSION)
            {
                aendret = false;
            }

            // Listeners move from the old root to the new one so that subscribers keep receiving
            // events, and then get a single EVENT_UPDATE_ALL.
            ActionList actionList = null;
            if (alleKategorier != null)
            {
                actionList = alleKategorier.getActionList();
            }
            alleKategorier = nyAlle;
            if (actionList != null)
            {
                alleKategorier.setActionList(actionList);
            }
            alleKategorier.fireActionListeners(alleKategorier, -1, EVENT_UPDATE_ALL);
            updateKategoriFileLastModified();
            // Does nothing if the monitor is already running.
            startKategoriFileMonitor();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts nothing if a monitor is already registered, if the disk was marked slow (the load
     * thread polls instead), or if the file does not exist.
     */
    public static void startKategoriFileMonitor()
    {
        if (kategoriFileMonitorActionListener != null)
        {
            return;
        }
        if (KategoriTraeLoadThread.isDiskSlow())
        {
            return;
        }
        if (!FileUtil.exists(kategoriFilnavn))
        {
            return;
        }

        kategoriFileMonitorActionListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Skips the check while this program is saving or while the load thread is
                // reloading.
                if (saveInProcess)
                {
                    return;
                }
                if (KategoriTraeLoadThread.isLoading())
                {
                    return;
                }
                // The value is in nanoseconds; 2000000000 ns is 2 seconds.
                long startMillis = System.nanoTime();
                boolean kategoriChanged = kategoriFileChanged();
                // If the check takes over 2 seconds, hand monitoring over to the load thread
                if (System.nanoTime() - startMillis > 2000000000l)
                {
                    System.out.println("Check for kategori modifications is slow => Moved to thread");
                    // Passes the result on, marks the disk slow so this timer is not started
                    // again, and removes this listener; the change found in this pass is still
                    // handled below.
                    KategoriTraeLoadThread.startThread(kategoriChanged);
                    KategoriTraeLoadThread.diskIsSlow();
                    stopKategoriFileMonitor();
                }
                if (kategoriChanged)
                {
                    // Local changes not yet saved will be replaced by the reload, so the user is
                    // warned first.
                    if (getAendret())
                    {
                        GUIUtil.showErrorMessage("Kategori modifications have probably been lost");
                    }
                    KategoriTraeLoadThread.startLoading();
                }
            }
        };

        MyTimer.addActionListener(10, kategoriFileMonitorActionListener);
    }

    public static void stopKategoriFileMonitor()
    {
        // Safe to call repeatedly; a second call finds the listener already null.
        if (kategoriFileMonitorActionListener == null)
        {
            return;
        }
        MyTimer.removeActionListener(kategoriFileMonitorActionListener);
        kategoriFileMonitorActionListener = null;
    }

    /**
     * Throws with msg when the list is empty or null (the settings keep an empty list as null),
     * otherwise returns the same list.
     */
    public static KategoriList tomCheck(KategoriList l, String msg)
    {
        if (l == null || l.size() == 0)
        {
            throw new RuntimeException(msg);
        }
        return l;
    }

    /**
     * Collects every category under the root categories named in the settings; throws when that
     * setting is empty.
     */
    public static KategoriList findAlleKlumpKategorier()
    {
        KategoriList rodKategorierFraOpsaetning = tomCheck(Opsaetning.hent().getKlumpRodKategorier(), "Klump rod kategorier er tom");
        KategoriList l = new KategoriList(new String("findAlleKlumpKategorier()"));
        l.addNySuperFriFraUnderKategorier(rodKategorierFraOpsaetning, true);
        return l;
    }

    public static KategoriList findFrieKlumpKategorier()
    {
        // The intermediate list is disposed once the free categories have been taken from it.
        KategoriList l = tomCheck(findAlleKlumpKategorier(), "Ingen klump kategorier");
        KategoriList retur = KategoriList.findAlleFriKategorier(l);
        l.dispose();
        return retur;
    }

    /**
     * Null when the node has no children: created on the first add and set back to null when the
     * last child is removed.
     */
    private KategoriList kategorier;

    /**
     * Node access methods treat a null list as empty: size 0, an empty iterator, a null get and
     * indexOf -1.
     */
    public int size()
    {
        if (kategorier == null)
        {
            return 0;
        }
        return kategorier.size();
    }

    public Iterator<Kategori> iteratorUdenValidering()
    {
        if (kategorier == null)
        {
            return new ArrayList<Kategori>().iterator();
        }
        return kategorier.iteratorUdenValidering();
    }

    public Iterator<Kategori> iterator()
    {
        if (kategorier == null)
        {
            return new ArrayList<Kategori>().iterator();
        }
        return kategorier.iterator();
    }

    public Iterator<Kategori> clonedIterator()
    {
        if (kategorier == null)
        {
            return new ArrayList<Kategori>().iterator();
        }
        return kategorier.clonedIterator();
    }

    public Kategori get(int i)
    {
        if (kategorier == null)
        {
            return null;
        }
        return kategorier.get(i);
    }

    public int indexOf(Kategori k)
    {
        if (kategorier == null)
        {
            return -1;
        }
        return kategorier.indexOf(k);
    }

    public void add(Kategori k)
    {
        add(k, true);
    }

    /**
     * Sets the global change flag, and makes the id findable by soegKategoriMedID, even when this
     * node is a subtree.
     */
    public void add(Kategori k, boolean fireActionListener)
    {
        if (kategorier == null)
        {
            kategorier = new KategoriList(this);
        }
        kategorier.add(k);
        alleKategoriHashMap.put(k.getID(), k);
        aendret = true;
        if (fireActionListener)
        {
            fireActionListeners(k, 0, EVENT_ADD);
        }
    }

    public boolean remove(Kategori k)
    {
        if (kategorier == null)
        {
            return false;
        }
        // A direct child is removed here with a REMOVE event; otherwise each child's remove is
        // tried in turn and the first success ends the search.
        boolean b = kategorier.remove(k);
        if (b)
        {
            if (kategorier.size() == 0)
            {
                kategorier = null;
            }
            aendret = true;
            fireActionListeners(k, 0, EVENT_REMOVE);
        }
        else
        {
            for (Iterator<Kategori> i = kategorier.iterator(); i.hasNext();)
            {
                Kategori k2 = i.next();
                b = k2.remove(k);
                if (b)
                {
                    return true;
                }
            }
        }
        return b;
    }

    public boolean swap(int i1, int i2)
    {
        if (kategorier == null)
        {
            return false;
        }
        // A successful swap fires a general EVENT_UPDATE_ALL rather than an event for one
        // category.
        boolean b = kategorier.swap(i1, i2);
        if (b)
        {
            aendret = true;
            fireActionListeners(EVENT_UPDATE_ALL);
        }
        return b;
    }

    public KategoriTrae soegParentKategori(Kategori k)
    {
        return soegParentKategori(k.getID());
    }

    /**
     * Depth first; returns the node whose direct children include the id, so for a grandchild it
     * returns the child that holds it, and null when it is absent.
     */
    public KategoriTrae soegParentKategori(int kategoriId)
    {
        if (kategorier == null)
        {
            return null;
        }
        for (Iterator<Kategori> i = kategorier.iterator(); i.hasNext();)
        {
            Kategori k = i.next();
            if (k.getID() == kategoriId)
            {
                return this;
            }
            KategoriTrae parent = k.soegParentKategori(kategoriId);
            if (parent != null)
            {
                return parent;
            }
        }
        return null;
    }

    /**
     * Each child's name is checked before descending into it, so with rekursiv a deeper match
     * inside the first child wins over a direct match on a later child.
     */
    public Kategori soegKategoriMedNavn(String navn, boolean rekursiv)
    {
        for (Iterator<Kategori> i = this.iterator(); i.hasNext();)
        {
            Kategori k = i.next();
            if (k.getNavn().equals(navn))
            {
                return k;
            }
            if (rekursiv)
            {
                k = k.soegKategoriMedNavn(navn, rekursiv);
                if (k != null)
                {
                    return k;
                }
            }
        }
        return null;
    }

    /**
     * Post-order: a node's children are registered before the node itself. Negative ids are logged
     * and skipped; for a duplicate id the error is logged and the later category overwrites the
     * earlier one in the map.
     */
    private void opdaterAlleKategoriHashMapOgCheckForUnikkeIder()
    {
        for (Iterator<Kategori> i = this.iterator(); i.hasNext();)
        {
            Kategori ki = i.next();
            ((KategoriTrae) ki).opdaterAlleKategoriHashMapOgCheckForUnikkeIder();

            Integer iid = ki.getID();
            if (iid.intValue() < 0)
            {
                MyLog.logError("Internal error: Kategori id : " + iid + " er mindre end 0 for " + ki);
                continue;
            }
            Kategori old = alleKategoriHashMap.get(iid);
            if (old != null)
            {
                MyLog.logError("Internal error: Dobbelt kategori id : " + iid + " \"" + old + "\" = \"" + ki + "\"");
            }
            alleKategoriHashMap.put(iid, ki);
        }
    }

    /**
     * Direct children are checked first, then each subtree only when rekursiv is true.
     */
    public boolean findes(Kategori k, boolean rekursiv)
    {
        if (kategorier == null)
        {
            return false;
        }
        if (kategorier.contains(k))
        {
            return true;
        }
        if (!rekursiv)
        {
            return false;
        }
        for (Iterator<Kategori> i = kategorier.iterator(); i.hasNext();)
        {
            Kategori k2 = i.next();
            if (k2.findes(k, rekursiv))
            {
                return true;
            }
        }
        return false;
    }

    public KategoriList findAlleKategorierUnder()
    {
        KategoriList l = new KategoriList("findAlleKategorierUnder");
        findAlleKategorierUnder(l);
        return l;
    }

    protected void findAlleKategorierUnder(KategoriList l)
    {
        for (Iterator<Kategori> i = this.iterator(); i.hasNext();)
        {
            Kategori k = i.next();
            // Descends only when l.add reports true, so a category already in l is not walked a
            // second time.
            if (l.add(k))
            {
                k.findAlleKategorierUnder(l);
            }
        }
    }

    @Override
    public String toString()
    {
        if (kategorier == null)
        {
            return "";
        }
        String s = "";
        return kategorier.toString();
    }

    public String toLoadString()
    {
        StringBuilder sb = new StringBuilder();
        toLoadString(sb, "");
        return sb.toString();
    }

    /**
     * Writes a "{" line, then each child with the given indent, then the indent and "}", all with
     * CRLF line endings; hentKategoriTraeFraFil reads this layout back.
     */
    public void toLoadString(StringBuilder sb, String indentString)
    {
        sb.append("{\r\n");
        if (kategorier != null)
        {
            for (Iterator<Kategori> i = kategorier.iterator(); i.hasNext();)
            {
                Kategori k = i.next();
                k.toLoadString(sb, indentString);
            }
        }
        sb.append(indentString);
        sb.append("}\r\n");
    }

    /**
     * Skips "{" lines and stops at a line ending in "}" or at end of input; any other line starts
     * a Kategori whose constructor is given the reader and the file version.
     */
    public void hentKategoriTraeFraFil(BufferedReader r, int version) throws IOException
    {
        for (;;)
        {
            String s = r.readLine();
            if (s == null)
            {
                break;
            }
            if (s.equals("{"))
            {
                continue;
            }
            else if (s.charAt(s.length() - 1) == '}')
            {
                break;
            }

            add(new Kategori(s, r, version));
        }
    }

    /**
     * Prints this node's header once, either with its own listeners or before the first child that
     * has any; children without listeners anywhere below them are skipped.
     */
    @Override
    public void printActionListeners(int level)
    {
        boolean actionListerPrintet = false;
        Iterator<Kategori> i = iteratorUdenValidering();
        String in = actionListenersToString(level);
        if (in.length() > 0)
        {
            System.out.println(StringUtil.stringWithNumberOfChar(level * 2, ' ') + this.toString());
            System.out.println(StringUtil.stringWithNumberOfChar(level * 2, ' ') + " " + in);
            actionListerPrintet = true;
        }
        while (i.hasNext())
        {
            KategoriTrae k = (KategoriTrae) i.next();
            if (k.isActionListenersEmpty())
            {
                continue;
            }
            if (!actionListerPrintet)
            {
                actionListerPrintet = true;
                System.out.println(StringUtil.stringWithNumberOfChar(level * 2, ' ') + this.toString());
            }
            k.printActionListeners(level + 1);
        }
    }

    /**
     * True only when this node and every node below it have no listeners.
     */
    @Override
    public boolean isActionListenersEmpty()
    {
        if (!super.isActionListenersEmpty())
        {
            return false;
        }
        Iterator<Kategori> i = iteratorUdenValidering();
        while (i.hasNext())
        {
            KategoriTrae k = (KategoriTrae) i.next();
            if (!k.isActionListenersEmpty())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Disposes each child and then the list; calling it on any node also stops the shared file
     * monitor.
     */
    public void dispose()
    {
        if (kategorier == null)
        {
            return;
        }
        for (Iterator<Kategori> i = this.iterator(); i.hasNext();)
        {
            Kategori k = i.next();
            k.dispose();
        }
        kategorier.dispose();
        stopKategoriFileMonitor();
    }
}
