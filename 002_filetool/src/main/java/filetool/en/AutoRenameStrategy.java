package filetool.en;

import java.io.Serializable;

/**
 * Extends Serializable, so a chosen strategy can be serialized together with the objects that hold
 * it.
 */
public interface AutoRenameStrategy extends Serializable {
    /**
     * Beregner et ledigt filnavn ud fra det oenskede filnavn.
     * @param oldFilename Det gamle filnavn, med udvidelse.
     * @param newFilename Det oenskede nye filnavn, med udvidelse.
     * @return Filnavnet som filen kan omdoebes til.
     */
    public String udfoerAutoRename(String oldFilename, String newFilename);
}
