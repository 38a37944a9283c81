/*
 * Holds one command for Windows and one for Linux, and reads or writes only the field for the
 * running OS, so the other platform's command is kept untouched. Empty strings are stored as null
 * both when setting and when checkCommand normalises the fields.
 */
package filetool.en;

import arcommon.StringUtil;
import arcommon.Util;

import java.io.Serializable;

public class PlatformDependentCommand implements Serializable {
  public PlatformDependentCommand() {
  }

  public PlatformDependentCommand(String command) {
    setCommand(command);
  }

  private String windowsCommand;
  private String linuxCommand;

  public void setCommand(String command) {
    command = Opsaetning.nullIfEmptyString(command);
    if (Util.isWindowsOS()) {
      windowsCommand = command;
    } else {
      linuxCommand = command;
    }
  }

  public String getCommand() {
    if (Util.isWindowsOS()) {
      return windowsCommand;
    } else {
      return linuxCommand;
    }
  }

  /**
   * Normalises both fields, prints a message for each one that changed, and returns true if either
   * did.
   */
  public boolean checkCommand() {
    String oldWindowsCommand = windowsCommand;
    String oldLinuxCommand = linuxCommand;

    /**
     * Convert "" to null
     */
    windowsCommand = Opsaetning.nullIfEmptyString(windowsCommand);
    linuxCommand = Opsaetning.nullIfEmptyString(linuxCommand);

    boolean windowsChanged = !StringUtil.stringEquals(oldWindowsCommand, windowsCommand);
    if (windowsChanged) {
      Util.printMessageWithSourceLine("windowsChanged: windowsCommand set to null (\"" + oldWindowsCommand + "\", \"" + oldLinuxCommand + "\")");
    }
    boolean oldLinuxChanged = !StringUtil.stringEquals(oldLinuxCommand, linuxCommand);
    if (oldLinuxChanged) {
      Util.printMessageWithSourceLine("linuxChanged: oldLinuxCommand set to null (\"" + oldWindowsCommand + "\", \"" + oldLinuxCommand + "\")");
    }

    return (windowsChanged || oldLinuxChanged);
  }

  @Override
  public String toString() {
    // Shows the current platform's command first and the other platform's in parentheses; a
    // missing command prints as "null".
    return getCommand() + " (" + (Util.isWindowsOS() ? linuxCommand : windowsCommand) + ")";
  }

  private static final long serialVersionUID = -6999877404388935226L;
}
