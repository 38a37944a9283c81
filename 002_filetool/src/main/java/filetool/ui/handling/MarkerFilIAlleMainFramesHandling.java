/*
 * Marks one element in every main frame through a static GUIFunktioner call, and refuses once the
 * count passed in exceeds 10.
 */
package filetool.ui.handling;

import arcommon.ui.other.GUIUtil;

import filetool.fl.FileToolElement;
import filetool.ui.GUIFunktioner;

/**
 * Handling for markering i alle MainFrames
 */
public class MarkerFilIAlleMainFramesHandling extends AbstractHandling {

    @Override
    public boolean udfoerHandling(FileToolElement fileToolElement, int antal, Object hentet) {
        // Above 10 it warns and returns false without marking; at 10 or below it marks the element
        // and returns true.
        if (antal > 10) {
            GUIUtil.showWarning("Kun f\u00f8rst 10 valgt");
            return false;
        }
        GUIFunktioner.markerFilIAlleMainFrames(fileToolElement);
        return true;
    }

    @Override
    public String getNavn() {
        return "Marker i alle frames";
    }
}
