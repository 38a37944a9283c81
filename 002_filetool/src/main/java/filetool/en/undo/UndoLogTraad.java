/*
 * Writes one text line per undo operation to a numbered log file on a low-priority background
 * thread. Callers go through addUndoOperation, which starts a single shared thread on demand under
 * a static lock. The thread drains its buffered lines in doLoop and hands them to the file writer.
 * After a long idle spell the thread unregisters itself, so the next call starts a new one, and
 * after a second idle spell it stops.
 */
package filetool.en.undo;

import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;

import filetool.en.Opsaetning;
import filetool.en.SkrallespandsElement;

import java.io.File;
import java.util.ArrayList;

public class UndoLogTraad extends MyThread {
    public static String hentUndoLogFilnavnSti() {
        return Opsaetning.hent().getLogSti()+"Undo log"+File.separatorChar;
    }

    /**
     * Evaluated once at class load, so the log path is read from the settings a single time.
     */
    private static final String DEFAULT_UNDO_LOG_FILNAVN_STI=hentUndoLogFilnavnSti();
    private static final String DEFAULT_UNDO_LOG_FILNAVN="Undo log.txt";
    private static final String DEFAULT_UNDO_LOG_ENCODING="UTF-8";
    private static final Object SYN_OBJECT_STATIC=new Object();
    private static String undoLogFilnavn;
    private static String undoLogFilEncoding;
    private static UndoLogTraad undoLogTraad;
    private Object synObject;
    private ArrayList<String> linjer;
    private int stopCounter;
    private boolean stopper;

    public static void addUndoOperation(UndoOperation undoOperation) {
        synchronized(SYN_OBJECT_STATIC) {
            if(undoLogTraad==null) {
                undoLogTraad=new UndoLogTraad();
                undoLogTraad.start();
            }

            undoLogTraad.addUndoOperationLokal(undoOperation);
        }
    }

    public static void haengTilStoppetStatic() {
        synchronized(SYN_OBJECT_STATIC) {
            if(undoLogTraad==null) {
                return;
            }

            undoLogTraad.blockUntilStoppedWithTimeout();
        }
    }

    public UndoLogTraad() {
        setPriority(MIN_PRIORITY);
        synObject=new Object();
    }

    public void addUndoOperationLokal(UndoOperation undoOperation) {
        synchronized(synObject) {
            if(linjer==null) {
                linjer=new ArrayList<String>();
            }

            // The operation is turned into text at this moment, so later state changes do not
            // alter the logged line.
            linjer.add(undoOperation.toString());
        }
    }

    protected void doLoop() {
        ArrayList<String> linjer2;

        synchronized(synObject) {
            if(linjer!=null) {
                // Swapping the buffer out under the lock lets adders carry on while the slower
                // file write runs outside it.
                linjer2=linjer;
                linjer=null;
            } else {
                linjer2=null;
            }
        }

        if(linjer2==null) {
            // Efter en periode uden linjer afmeldes traaden, og ved naeste periode stoppes den
            if(stopCounter++>100) {
                if(stopper) {
                    requestToStop();
                    return;
                }

                synchronized(SYN_OBJECT_STATIC) {
                    if(undoLogTraad==this) {
                        undoLogTraad=null;
                    }
                }

                stopper=true;
                stopCounter=0;
            }

            Util.sleep(100);
            return;
        }

        stopCounter=0;

        boolean nyFil=false;

        // The file name is static and is chosen on the first write in the process, so later
        // threads write to the same file.
        if(((undoLogFilnavn==null) || undoLogFilnavn.equals(""))) {
            nyFil=true;
            FileUtil.mkdirs(new java.io.File(DEFAULT_UNDO_LOG_FILNAVN_STI));

            int nummer=Opsaetning.hent().getUndoLogBackupNummer();
            // The search starts at the stored backup number, and the number found is saved back
            // into the settings.
            nummer=FileUtil.findAvailableFileName(DEFAULT_UNDO_LOG_FILNAVN_STI,DEFAULT_UNDO_LOG_FILNAVN,nummer);
            undoLogFilnavn=FileUtil.calculateNumberedFileName(DEFAULT_UNDO_LOG_FILNAVN_STI,DEFAULT_UNDO_LOG_FILNAVN,nummer);
            Opsaetning.hent().setUndoLogBackupNummer(nummer);
            undoLogFilEncoding=DEFAULT_UNDO_LOG_ENCODING;
        }

        try {
            FileUtil.writeLinesToFile(undoLogFilnavn,linjer2,true,undoLogFilEncoding);
            if(nyFil) {
                SkrallespandsElement.addFil(undoLogFilnavn,4,0L);
            }
        } catch(Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
