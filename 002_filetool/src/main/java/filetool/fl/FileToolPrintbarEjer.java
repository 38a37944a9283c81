package filetool.fl;

/**
 * Lists the registered action listeners as text, bounded by maxEvents.
 */
public interface FileToolPrintbarEjer
{
   String actionListenersToString(int maxEvents);
}
