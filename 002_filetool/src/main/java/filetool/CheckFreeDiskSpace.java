package filetool;

import arcommon.FileUtil;
import arcommon.MyTimer;
import arcommon.Util;
import arcommon.ui.other.GUIUtil;

import filetool.en.OffsetLib;
import filetool.en.Opsaetning;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.SwingUtilities;

/**
 * Overvågning af lidt fri plads på forskellige drev.
 * <p>
 * < 2 GB = Viser en dialog som advarsel (én gang pr. drev).
 * < 0,5 GB = Advarer ved hvert tjek.
 *
 */
public class CheckFreeDiskSpace {

    // Antal timer-kald mellem hvert tjek
    private static final int CHECK_INTERVAL = 60 * 5;

    private static final long DISK_LIMIT = 2000000000; // 2 GB

    // Under denne grænse advares der ved hvert tjek
    private static final long WARN_ALWAYS_DISK_LIMIT = 500000000; // 0.5 GB

    private static ActionListener timerActionListener;
    private static HashSet<String> drevNavneMedLidtPlads;
    private static boolean dialogVises = false;

    // Start over intervallet, så der tjekkes med det samme:
    private static int timeCount = CHECK_INTERVAL + 1;


    public static void init() {
        drevNavneMedLidtPlads = new HashSet<>();

        // timeCount starts above CHECK_INTERVAL, so this first call checks at once.
        checkFreeDiskSpace();

        timerActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkFreeDiskSpace();
            }
        };

        MyTimer.addActionListener(10, timerActionListener);
    }

    public static void dispose() {
        if (timerActionListener != null) {
            MyTimer.removeActionListener(timerActionListener);
        }
    }

    private static void checkFreeDiskSpace() {
        // While a warning is queued or open, checks are skipped and the counter does not advance,
        // so the next check comes only after the dialog has closed.
        if (dialogVises) return;

        // Tjek kun hver CHECK_INTERVAL. gang:
        if (timeCount++ < CHECK_INTERVAL) {
            return;
        }
        // Resetting to 0 means the next 300 calls return early and the 301st call runs the check.
        timeCount = 0;

        try {
            String[] paths;

            paths = new String[] {
                OffsetLib.hent(), // Offset
                Opsaetning.hent().getSkrallespandsSti(),
                Opsaetning.hent().getDownloadBasePath(),
                Opsaetning.hent().getLogSti(),
                Opsaetning.hent().getDataBackupSti(),
                Opsaetning.hent().getKategoriBackupSti(),
                Opsaetning.hent().getSkrallespandsBackupSti(),
                Opsaetning.hent().getOpsaetningsBackupSti(),
            };

            // Samle drevnavne:
            HashSet<String> drevNavne = new HashSet<>();
            if (Util.isWindowsOS()) {
                for (int i = 0; i < paths.length; i++) {
                    String s = paths[i];

                    String drevNavn = FileUtil.calculateDriveName(s);
                    if (drevNavn != null && drevNavn.length() != 0) {
                        // Upper-casing makes paths such as "c:" and "C:" count as one drive.
                        drevNavne.add(drevNavn.toUpperCase());
                    }
                }
            } else {
                // On other systems each existing path is its own key, so the same volume may be
                // queried several times. Null or missing paths are skipped.
                for (int i = 0; i < paths.length; i++) {
                    String s = paths[i];
                    if (s != null && FileUtil.exists(s)) {
                        drevNavne.add(s);
                    }
                }
            }

            // ---
            // Tjek drevene:
            // ---
            String beskeder = "";
            // NB: Der kan være flere stier angivet på samme drev, så hold reference til det hele her:
            ArrayList<Long> freeSpaceMedLidt = new ArrayList<>();

            for (String drevNavn : drevNavne) {
                long freeSpace = FileUtil.getFreeSpace(drevNavn);
                boolean lidtPlads = freeSpace < DISK_LIMIT;
                if (lidtPlads) {
                    // Below 2 GB a drive is reported once until it recovers. Below 0.5 GB it is
                    // reported on every check.
                    if (!drevNavneMedLidtPlads.contains(drevNavn) || freeSpace < WARN_ALWAYS_DISK_LIMIT) {
                        drevNavneMedLidtPlads.add(drevNavn);

                        // Paths on the same volume report the same free space, so only one message
                        // is written per free-space figure.
                        if (!freeSpaceMedLidt.contains(freeSpace)) {
                            freeSpaceMedLidt.add(freeSpace);

                            beskeder += "Der er kun lidt fri plads på " + "\"" + drevNavn + "\" drev: " +
                                    NumberFormat.getNumberInstance().format(freeSpace) + "\n";
                        }
                    }
                } else {
                    // Drevet ser ud til at have nok plads. Fjern evt. drevnavn fra sættet:
                    drevNavneMedLidtPlads.remove(drevNavn);
                }
            }

            if (beskeder.length() > 0) {
                // Vis dialogen på Swing-tråden:
                final String messagesFinal = beskeder;
                // This is set before queuing so that timer calls made before the dialog appears do
                // not stack further dialogs.
                dialogVises = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        GUIUtil.showInformation(messagesFinal);
                        dialogVises = false;
                    }
                });
            }
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
        return;
    }

}
