/*
 * Resolves the base directory for user data. It uses the path from Opsaetning if one is set;
 * otherwise the first line of "Offset lib.txt" in the current path; otherwise the current path
 * itself. The result is then adjusted by FlytStierMellemPlatforme if the platform changed.
 */
package filetool.en;

import arcommon.FileUtil;

import filetool.plugin.kernel.FlytStierMellemPlatforme;

import java.util.ArrayList;

public class OffsetLib {
  /**
   * Filen med det eksterne bibliotek, hvor Fil Tool data er gemt.
   */
  private static final String OFFSET_LIB_FILNAVN = FileUtil.currentPath() + "Offset lib.txt";


  private static String lib;

  /**
   * Resolves once and caches the result; hentAendret resolves again without touching the cache.
   */
  public static String hent() {
    if (lib == null) {
      lib = hentAltid();
    }
    return lib;
  }

  public static String hentAendret() {
    return hentAltid();
  }

  private static String hentAltid() {
    String offsetLib = Opsaetning.getUserDataPath();
    if ((offsetLib == null) || (offsetLib.length() <= 0)) {
      if (FileUtil.exists(OFFSET_LIB_FILNAVN)) {
        offsetLib = FileUtil.readFirstLineInFile(OFFSET_LIB_FILNAVN);
      } else {
        offsetLib = FileUtil.currentPath();
      }
    }
    return FlytStierMellemPlatforme.aendreFilnavn(offsetLib, FlytStierMellemPlatforme.UpdateCase.IF_PLATFORM_CHANGED);
  }

  /**
   * Writes only the file, not the cache, so hent keeps returning the old value.
   */
  public static void gem(String offsetLib) {
    ArrayList<String> linjer = new ArrayList<>();
    linjer.add(offsetLib);
    FileUtil.writeLinesToFile(OFFSET_LIB_FILNAVN, linjer);
  }

  /**
   * Presets the cache; this only works before the first hent, and any later call throws.
   */
  public static void setOffsetLib(String offsetLib) {
    if (lib != null) {
      throw new RuntimeException("lib allerede sat");
    }
    lib = offsetLib;
  }
}
