/*
 * Progress dialog for the plugin scan, adding a line with a running count, the total, the plugins
 * found so far and the current file.
 */
package filetool.plugin.kernel;

import arcommon.ui.window.SimpleProgressJDialog;

public class PluginLoadProgressJDialog extends SimpleProgressJDialog {
    
    private int fileCount;
    private static final long serialVersionUID = -3851069924909624633L;
    
    public PluginLoadProgressJDialog() {
        super("Loading plugins...", "Searching for plugins...", 1200);
    }
    
    public void setProgress(String filnavn, int fundet, int total) {
        // fileCount starts at zero and rises by one per call.
        setProgress("Searching for plugins " + fileCount++ + " / " + total + " [" + fundet + "]: " + filnavn + "...");
    }

}
