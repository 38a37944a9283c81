package filetool.en;

/**
 * Takes entries for files, data files, deleted files and folders, downloads and created folders.
 */
public interface SkrallespandsAddInterface {
  void addFil(String eksisterendeFilnavn, int alder, long storrelse);

  void addDataFil(String filnavn, long lag, long alder);

  void addSlettetFil(String parentFilkatalog, String name);

  void addSlettetMappe(String parentFilkatalog, String name, int subcount);

  void addDownloadedFil(String url, String filnavn);

  void addOprettetMappe(String parentFilkatalog, int subcount);
}
