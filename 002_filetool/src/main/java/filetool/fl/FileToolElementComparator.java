/*
 * Orders FileToolElement wrappers by a list of sort codes taken either from a
 * FileToolElementListe's filter or from a Filter given directly. compare reads the code array on
 * every call, walks it in order, and returns the first non-zero result; a code whose values tie
 * moves on to the next code. Text keys are compared ignoring case at one shared step after the
 * switch, numeric keys ascend, and when every code ties the entities' hash codes decide. A null
 * code array makes all pairs equal, while an unknown code throws.
 */
package filetool.fl;

import arcommon.FileUtil;
import arcommon.StringUtil;

import filetool.en.Filter;
import filetool.en.KategoriList;
import filetool.en.WebPage;

import java.util.Comparator;

public class FileToolElementComparator implements Comparator<FileToolElement>
{
  /**
   * One numeric-aware string comparator from StringUtil, shared by all instances for codes 1, 3
   * and 5.
   */
  private static Comparator<String> numericStringCompare = StringUtil.getNumericStringCompare();

  /**
   * Exactly one of liste and filter is set, depending on the constructor; compare reads liste
   * whenever it is non-null.
   */
  private FileToolElementListe liste;
  private Filter filter;

  /**
   * Asks the list for its filter on every comparison, so a filter the list holds later is the one
   * used.
   */
  public FileToolElementComparator(FileToolElementListe liste)
  {
    this.liste = liste;
  }

  /**
   * Uses this filter's sort codes directly, for sorting without a list.
   */
  public FileToolElementComparator(Filter filter)
  {
    this.filter = filter;
  }

  public int compare(FileToolElement o1, FileToolElement o2)
  {
    // The same instance always compares as 0.
    if(o1 == o2)
    {
      return 0;
    }

    int[] sorteringer;

    if(liste != null)
    {
      sorteringer = liste.getFilter().getSorteringNoClone();
    }
    else
    {
      sorteringer = filter.getSorteringNoClone();
    }

    // With no codes at all every pair is equal, without the hash tie-break; an empty array instead
    // skips the loop and reaches the tie-break.
    if(sorteringer == null)
    {
      return 0;
    }

    // Example with codes 4 then 6: two files whose extensions differ only in case tie on code 4,
    // so the smaller size sorts first.
    for(int i = 0; i < sorteringer.length; i++)
    {
      String s1;
      String s2;

      // Cases that set s1 and s2 and then break share the case-insensitive comparison after the
      // switch; every other case returns, continues or throws on its own.
      switch(sorteringer[i])
      {
        // Codes 0, 2 and 4 compare path, file name and extension as text; 1, 3 and 5 compare the
        // same parts through the numeric string comparator.
        case 0:
          s1 = FileUtil.calculatePathNoIO(o1.getFilnavn());
          s2 = FileUtil.calculatePathNoIO(o2.getFilnavn());
          break;
        case 1:
          {
            int num = numericStringCompare.compare(FileUtil.calculatePathNoIO(o1.getFilnavn()), FileUtil.calculatePathNoIO(o2.getFilnavn()));

            // A numeric difference returns at once, since these cases never reach the shared text
            // step.
            if(num != 0)
            {
              return num;
            }
            else
            {
              continue;
            }
          }
        case 2:
          s1 = FileUtil.calculateFileNameNoIO(o1.getFilnavn());
          s2 = FileUtil.calculateFileNameNoIO(o2.getFilnavn());
          break;
        case 3:
          {
            int num = numericStringCompare.compare(FileUtil.calculateFileNameNoIO(o1.getFilnavn()), FileUtil.calculateFileNameNoIO(o2.getFilnavn()));

            if(num != 0)
            {
              return num;
            }
            else
            {
              continue;
            }
          }
        case 4:
          s1 = FileUtil.calculateExtension(o1.getFilnavn());
          s2 = FileUtil.calculateExtension(o2.getFilnavn());
          break;
        case 5:
          {
            int num = numericStringCompare.compare(FileUtil.calculateExtension(o1.getFilnavn()), FileUtil.calculateExtension(o2.getFilnavn()));

            if(num != 0)
            {
              return num;
            }
            else
            {
              continue;
            }
          }
        // Numeric keys such as this one ascend: a smaller value sorts first and equal values fall
        // through to the next code, so sizes 100 and 200 give -1.
        case 6:
          if(o1.getSize() == o2.getSize())
          {
            continue;
          }

          if(o1.getSize() < o2.getSize())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        // Last-modified times compare the same way, earlier first.
        case 7:
          if(o1.getLastModified() == o2.getLastModified())
          {
            continue;
          }

          if(o1.getLastModified() < o2.getLastModified())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 8:
          if(o1.getCompare() == o2.getCompare())
          {
            continue;
          }

          if(o1.getCompare() < o2.getCompare())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 9:
          if(o1.getBredde() == o2.getBredde())
          {
            continue;
          }

          if(o1.getBredde() < o2.getBredde())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 10:
          if(o1.getHoejde() == o2.getHoejde())
          {
            continue;
          }

          if(o1.getHoejde() < o2.getHoejde())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 11:
          if(o1.getAntalPixels() == o2.getAntalPixels())
          {
            continue;
          }

          if(o1.getAntalPixels() < o2.getAntalPixels())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 12:
          if(o1.getLength() == o2.getLength())
          {
            continue;
          }

          if(o1.getLength() < o2.getLength())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        // getFindes compares as a plain number, smaller first.
        case 13:
          if(o1.getFindes() == o2.getFindes())
          {
            continue;
          }

          if(o1.getFindes() < o2.getFindes())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 14:
          if(o1.getAnimation() == o2.getAnimation())
          {
            continue;
          }

          if(o1.getAnimation() < o2.getAnimation())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        // Sted characters compare by their char code.
        case 15:
          if(o1.getSted() == o2.getSted())
          {
            continue;
          }

          if(o1.getSted() < o2.getSted())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 16:
          {
            // The clones are compared with KategoriList.compareTo and disposed before the result
            // is used.
            KategoriList k1 = o1.getKategorierCloned();
            KategoriList k2 = o2.getKategorierCloned();

            int compare = k1.compareTo(k2);

            k1.dispose();
            k2.dispose();

            if(compare == 0)
            {
              continue;
            }
            else
            {
              return compare;
            }
          }

        // Codes 17 to 22 all use the same ascending pattern.
        case 17:
          if(o1.getRefStatus() == o2.getRefStatus())
          {
            continue;
          }

          if(o1.getRefStatus() < o2.getRefStatus())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 18:
          if(o1.getAntalInterneLinks() == o2.getAntalInterneLinks())
          {
            continue;
          }

          if(o1.getAntalInterneLinks() < o2.getAntalInterneLinks())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 19:
          if(o1.getAntalInkludereBilleder() == o2.getAntalInkludereBilleder())
          {
            continue;
          }

          if(o1.getAntalInkludereBilleder() < o2.getAntalInkludereBilleder())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 20:
          if(o1.getAntalExterneLinks() == o2.getAntalExterneLinks())
          {
            continue;
          }

          if(o1.getAntalExterneLinks() < o2.getAntalExterneLinks())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 21:
          if(o1.getAntalRefFejl() == o2.getAntalRefFejl())
          {
            continue;
          }

          if(o1.getAntalRefFejl() < o2.getAntalRefFejl())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 22:
          if(o1.getRefLevel() == o2.getRefLevel())
          {
            continue;
          }

          if(o1.getRefLevel() < o2.getRefLevel())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 23:

          // Equal types continue; different types order by enum declaration position.
          if(o1.getType() == o2.getType())
          {
            continue;
          }

          if(o1.getType().ordinal() < o2.getType().ordinal())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 24:
          if(o1.getAntalUnderbiblioteker() == o2.getAntalUnderbiblioteker())
          {
            continue;
          }

          if(o1.getAntalUnderbiblioteker() < o2.getAntalUnderbiblioteker())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 25:
          if(o1.getAntalFiler() == o2.getAntalFiler())
          {
            continue;
          }

          if(o1.getAntalFiler() < o2.getAntalFiler())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 26:
          if(o1.getAntalElementer() == o2.getAntalElementer())
          {
            continue;
          }

          if(o1.getAntalElementer() < o2.getAntalElementer())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 27:

          // A missing URL counts as empty text, so it sorts before any non-empty URL.
          if(o1.getFraFilnavn() != null)
          {
            s1 = o1.getFraFilnavn().toString();
          }
          else
          {
            s1 = "";
          }

          if(o2.getFraFilnavn() != null)
          {
            s2 = o2.getFraFilnavn().toString();
          }
          else
          {
            s2 = "";
          }

          break;
        // Codes 28 to 30 compare getFraFilLaengde, getFraFilLastModified and getDownloadStatus,
        // again ascending.
        case 28:
          if(o1.getFraFilLaengde() == o2.getFraFilLaengde())
          {
            continue;
          }

          if(o1.getFraFilLaengde() < o2.getFraFilLaengde())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 29:
          if(o1.getFraFilLastModified() == o2.getFraFilLastModified())
          {
            continue;
          }

          if(o1.getFraFilLastModified() < o2.getFraFilLastModified())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 30:
          if(o1.getDownloadStatus() == o2.getDownloadStatus())
          {
            continue;
          }

          if(o1.getDownloadStatus() < o2.getDownloadStatus())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        // Content type here, and the comment under code 37, are compared as text after the switch.
        case 31:
          s1 = o1.getContentType();
          s2 = o2.getContentType();
          break;
        case 32:
          if(o1.getAntalInterneHentNiveauer() == o2.getAntalInterneHentNiveauer())
          {
            continue;
          }

          if(o1.getAntalInterneHentNiveauer() < o2.getAntalInterneHentNiveauer())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 33:
          // If either element has no value, the code is skipped rather than ordering by null.
          s1 = o1.getInternMinString();

          if(s1 == null)
          {
            continue;
          }

          s2 = o2.getInternMinString();

          if(s2 == null)
          {
            continue;
          }

          break;
        case 34:
          if(o1.getHentBilleder() == o2.getHentBilleder())
          {
            continue;
          }

          // Elements whose getHentBilleder is true sort first.
          if(o1.getHentBilleder())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 35:
          if(o1.getAntalExterneHentNiveauer() == o2.getAntalExterneHentNiveauer())
          {
            continue;
          }

          if(o1.getAntalExterneHentNiveauer() < o2.getAntalExterneHentNiveauer())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 36:
          if(o1.getDownloadLoopCount() == o2.getDownloadLoopCount())
          {
            continue;
          }

          if(o1.getDownloadLoopCount() < o2.getDownloadLoopCount())
          {
            return -1;
          }
          else
          {
            return 1;
          }

        case 37:
          s1 = o1.getKommentar();
          s2 = o2.getKommentar();
          break;
        // Codes 38 and 39 put WebPage entities before other kinds and compare getTilfoejetFra text
        // between two WebPages; when only one value is null, that element sorts first, and under
        // code 38 two nulls move on to the next code.
        case 38:
        case 39:

          if(o1.getEntitet() instanceof WebPage && o2.getEntitet() instanceof WebPage)
          {
            s1 = ((WebPage)o1.getEntitet()).getTilfoejetFra();
            s2 = ((WebPage)o2.getEntitet()).getTilfoejetFra();

            if(s1 != null && s2 != null)
            {
              break;
            }
            else if(s1 == null && s2 == null && sorteringer[i] != 39)
            {
              continue;
            }
            else
            {
              if(s1 == null)
              {
                return -1;
              }
              else
              {
                return 1;
              }
            }
          }
          else if(o1.getEntitet() instanceof WebPage || o2.getEntitet() instanceof WebPage)
          {
            if(o1.getEntitet() instanceof WebPage)
            {
              return -1;
            }
            else
            {
              return 1;
            }
          }
          else
          {
            // Neither entity is a WebPage, so this code cannot separate them.
            continue;
          }

        default:
          // Any code outside 0 to 39 throws, naming the code.
          throw new RuntimeException("Ukendt sortering: " + sorteringer[i]);
      }

      // Reached only through break, with both strings set by the case.
      int compare = s1.compareToIgnoreCase(s2.toString());

      if(compare != 0)
      {
        return compare;
      }
    }

    // Integer.compare orders the two hash codes without the overflow that subtracting them could
    // cause; it returns 0 only when the hashes match.
    return Integer.compare(o1.getEntitet().hashCode(), o2.getEntitet().hashCode()); //Alt identisk: ordnes efter id
  }
}
