/*
 * Serializable bean pairing a file extension with the commands that open it on Windows and on
 * Linux; toString renders the pair for display.
 */
package filetool.en;

import java.io.Serializable;

public class ExtensionAabenKommando implements Serializable {

    private String extension;
    private String windowsCommand;
    private String linuxCommand;
    private static final long serialVersionUID = -4881952856105178394L;

    /**
     * The no-argument form leaves all three fields null for the setters to fill.
     */
    public ExtensionAabenKommando() {
    }

    public ExtensionAabenKommando(String extension, String windowsCommand, String linuxCommand) {
        this.extension = extension;
        this.windowsCommand = windowsCommand;
        this.linuxCommand = linuxCommand;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getWindowsCommand() {
        return windowsCommand;
    }

    public void setWindowsCommand(String windowsCommand) {
        this.windowsCommand = windowsCommand;
    }

    public String getLinuxCommand() {
        return linuxCommand;
    }

    public void setLinuxCommand(String linuxCommand) {
        this.linuxCommand = linuxCommand;
    }

    @Override
    public String toString() {
        String retStr;
        // A null extension prints as "null" through string concatenation.
        retStr = getExtension() + "=";
        // A command counts only when non-null and non-empty; with both present, "txt" with
        // "notepad" and "gedit" gives "txt=notepad (Windows) ;gedit (Linux)".
        if (getWindowsCommand() != null && getWindowsCommand().length() > 0
                && getLinuxCommand() != null && getLinuxCommand().length() > 0) {
            retStr += getWindowsCommand() + " (Windows) ;" + getLinuxCommand() + " (Linux)";
        } else if (getWindowsCommand() != null && getWindowsCommand().length() > 0) {
            retStr += getWindowsCommand();
        } else if (getLinuxCommand() != null && getLinuxCommand().length() > 0) {
            retStr += getLinuxCommand();
        } else {
            retStr += "<none";
        }
        return retStr;
    }
}
