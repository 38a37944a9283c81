package filetool.fl;

/**
 * Lists the registered action listeners as text, indented by level.
 */
public interface FileToolPrintbarEjer
{
   String actionListenersToString(int level);
}
