/*
 * Base for option tabs: the constructor passes the tab to opretComponenter, so subclasses build
 * and fill their editors during construction.
 */
package filetool.ui;

import arcommon.ui.component.LabelFieldJComponent;

public abstract class AbstractOptionJTabbedPane extends LabelFieldJComponent
{
    private static final long serialVersionUID=-5471296273024962054L;

    public AbstractOptionJTabbedPane()
    {
        this.opretComponenter(this);
    }

    public abstract void opretComponenter(LabelFieldJComponent labelFieldJComponent);
    public abstract String getTitle();
    public abstract void gem();

    public void dispose()
    {
    }
}
