/*
 * Declares six operations that add entries of different kinds: existing files, data files, deleted
 * files, deleted directories, downloaded files and created directories.
 */
package filetool.en;

public interface SkrallespandsAddInterface {
  void addFil(String eksisterendeFilnavn, int type, long id);

  void addDataFil(String filnavn, long filNummer, long id);

  void addSlettetFil(String fraFilnavn, String name);

  void addSlettetMappe(String fraMappe, String name, int type);

  void addDownloadedFil(String fraFilnavn, String filnavn);

  void addOprettetMappe(String parentFilkatalog, int type);
}
