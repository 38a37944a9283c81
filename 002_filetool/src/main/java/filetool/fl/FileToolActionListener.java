/*
 * Action listener base that keeps its owner so listener chains can be printed as an indented tree.
 */
package filetool.fl;

import arcommon.StringUtil;
import arcommon.event.MyActionListener;

public abstract class FileToolActionListener extends MyActionListener
{
  private FileToolPrintbarEjer ejer;

  public FileToolActionListener(String actionCommand, FileToolPrintbarEjer ejer)
  {
    super(actionCommand, ejer);
    this.ejer = ejer;
  }

  /**
   * Indents two spaces per level, then appends the owner's listeners one level deeper.
   */
  public String actionListenersToString(int level)
  {
    return
      StringUtil.stringWithNumberOfChar(level * 2, ' ') +
      "(FileToolActionListener) " + super.toString() + "\n" +
      (ejer != null ? ejer.actionListenersToString(level + 1) : "");
  }
}
