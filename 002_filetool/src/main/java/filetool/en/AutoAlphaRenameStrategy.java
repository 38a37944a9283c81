/*
 * Picks a free file name by counting the letters at the end of the base name upward like a base-26
 * number. It repeats until FileUtil.exists reports no such file, and a name that is already free
 * comes back unchanged.
 */
package filetool.en;

import arcommon.FileUtil;

import java.io.File;

public class AutoAlphaRenameStrategy implements AutoRenameStrategy {
    private static final long serialVersionUID = -4178103429953767129L;

    @Override
    public String udfoerAutoRename(String gmltFilnavn, String nyttFilnavn) {
        String sti = FileUtil.calculatePath(nyttFilnavn);
        String extension = FileUtil.calculateExtension(nyttFilnavn);
        String filnavnUden = FileUtil.calculateFileNameNoExtension(nyttFilnavn);
        // An empty base name means the path names a directory, so its last directory name is
        // counted and the separator is put back after it.
        if (filnavnUden.length() == 0) {
            sti = FileUtil.calculateParentPathFromPath(nyttFilnavn);
            filnavnUden = FileUtil.calculateLastDirectoryName(nyttFilnavn);
            extension = File.separator;
        }
        String filnavnFinal = nyttFilnavn;
        while (FileUtil.exists(filnavnFinal)) {
        	int pos2 = filnavnUden.length() - 1;
        	// Finds the run of letters at the end; pos2 stops just before it, or at -1 when the
        	// whole name is letters.
        	while (pos2 >= 0 && Character.isLetter(filnavnUden.charAt(pos2)))
        		pos2--;
        	char[] chars = filnavnUden.substring(pos2+1).toCharArray();
        	// Taeller bogstaverne op som et tal; z/Z giver mente, og mangler der et ciffer tilfoejes "a"
        	int pos = chars.length - 1;
        	boolean mente;
        	do {
        		mente = false;
        		if (pos < 0) {
        			chars = ("a" + new String(chars)).toCharArray();
        			pos = 0;
        		} else if (chars[pos] != 'z' && chars[pos] != 'Z') {
        			chars[pos] = (char) (((int)chars[pos]) + 1);
        		} else {
        			mente = true;
        			// Subtracting 25 turns z into a and Z into A before carrying, e.g. "bil1z"
        			// becomes "bil1aa" once the carry runs past the start of the run.
        			chars[pos] = (char) (((int)chars[pos]) - 25);
        			pos--;
        		}
        	} while (mente);
        	filnavnUden = filnavnUden.substring(0, pos2 + 1) + new String(chars);
        	filnavnFinal = sti + filnavnUden + extension;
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
        if (obj instanceof AutoAlphaRenameStrategy)
            return true;
        return false;
    }
}
