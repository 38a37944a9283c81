package filetool.fl;

import java.util.ArrayList;

/**
 *
 * Resultat efter gennemkørsel af mappe-træ med filer og mapper der skal omdøbes
 */
public class RenameResultat {

    public int renameNummer;

    /**
     * Plain public counters with no checks; callers update them directly.
     */
    public int antalOk;
    public int antalFejl;
    public int antalIgoneret;
    public int antalFjernet;

    public ArrayList<String> messages = new ArrayList<String>();

}
