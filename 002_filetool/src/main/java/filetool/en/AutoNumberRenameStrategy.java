/*
 * Finds a free name by raising or appending a decimal counter at the end of the base name,
 * checking both FileUtil.exists and Model.findFilnavn. udfoerAutoRename keeps stepping until a
 * name is free, while beregnNaesteFilnavn steps exactly once and returns the result without
 * checking it.
 */
package filetool.en;

import arcommon.FileUtil;
import arcommon.StringUtil;

import java.io.File;

public class AutoNumberRenameStrategy implements AutoRenameStrategy {
    private static final long serialVersionUID = 5032925551705568481L;
    
    @Override
    public String udfoerAutoRename(String gmltFilnavn, String nyttFilnavn) {
        return beregnFilnavn(gmltFilnavn, nyttFilnavn, false);
    }

    public String beregnNaesteFilnavn(String nyttFilnavn) {
        return beregnFilnavn(null, nyttFilnavn, true);
    }

    private String beregnFilnavn(String gmltFilnavn, String nyttFilnavn, boolean naeste) {
        String sti = FileUtil.calculatePath(nyttFilnavn);
        String filnavnUden = FileUtil.calculateFileNameNoExtension(nyttFilnavn);
        String extension = FileUtil.calculateExtension(nyttFilnavn);
        if (filnavnUden.length() == 0 && extension.length() == 0) {
            sti = FileUtil.calculateParentPathFromPath(nyttFilnavn);
            filnavnUden = FileUtil.calculateLastDirectoryName(nyttFilnavn);
            extension = File.separator;
        }
        String filnavnFinal = sti + filnavnUden + extension;
        // Outside beregnNaesteFilnavn, a target equal to the old name returns null, as there is
        // nothing to rename; a target differing from the old name only in letter case is kept when
        // no such file exists.
        if (!naeste && filnavnFinal.equals(gmltFilnavn)) {
            return null;
        }
        else if (filnavnFinal.equalsIgnoreCase(gmltFilnavn) && !FileUtil.exists(filnavnFinal)) {
            return filnavnFinal;
        }
        while (naeste || FileUtil.exists(filnavnFinal) || Model.getModel().findFilnavn(filnavnFinal) != null) {
            int pos = filnavnUden.length() - 1;
            // Takes at most eight trailing digits as the counter, so the parsed value always fits
            // in a long.
            while (pos >= 0 && Character.isDigit(filnavnUden.charAt(pos)) && filnavnUden.length() - pos <= 8)
                pos--;
            long nummer = 1;
            if (pos < filnavnUden.length() - 1) {
                nummer = StringUtil.stringToLong(filnavnUden.substring(pos + 1)); 
            }
            // The width keeps leading zeros, so "billede007" becomes "billede008", while a name
            // without digits starts from 1 and gets 2 appended, so "billede" becomes "billede2".
            filnavnUden = filnavnUden.substring(0, pos + 1)
                + StringUtil.longToStringWithFixLengthWith0(nummer + 1,
                        Math.max(1, filnavnUden.length() - 1 - pos));
            filnavnFinal = sti + filnavnUden + extension;
            if (naeste) {
                break;
            }
        }
        return filnavnFinal;
    }

    @Override
    public int hashCode()
    {
      return 0;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof AutoNumberRenameStrategy)
            return true;
        return false;
    }
}
