/*
 * A settings window with five fixed option tabs, followed by one tab for each pane that the plugin
 * list creates. Each of the three steps treats every tab the same way. Validation checks only the
 * trash tab before the superclass check. Saving calls gem on every tab. Disposing calls dispose on
 * every tab after the superclass.
 */
package filetool.ui;

import arcommon.ui.window.AbstractOKCancelSettingsJFrame;

import filetool.plugin.kernel.PluginList;

import java.awt.Component;
import java.util.List;

import javax.swing.JTabbedPane;

public class GUIOptionsJFrame extends AbstractOKCancelSettingsJFrame
{
  private GenereltOptionJTabbedPane genereltOptionJTabbedPane;
  private KategoriOptionJTabbedPane kategoriOptionJTabbedPane;
  private StierOptionJTabbedPane stierOptionJTabbedPane;
  private SkrallespandsOptionJTabbedPane skrallespandsOptionJTabbedPane;
  private DownloadOptionJTabbedPane downloadOptionJTabbedPane;
  
  /**
   * Filled in createCenterComponent. save and dispose loop over these plugin panes, so they rely
   * on it having run.
   */
  private List<AbstractOptionJTabbedPane> abstractOptionJTabbedPanes;
  
  private static final long serialVersionUID = 4507485424818781636L;

  public GUIOptionsJFrame()
  {
    super("Options");

    createComponents();

    setVisible(true);
  }

  protected Component createCenterComponent()
  {
    JTabbedPane optionTabbedJPane = new JTabbedPane();

    genereltOptionJTabbedPane = new GenereltOptionJTabbedPane();
    optionTabbedJPane.addTab(genereltOptionJTabbedPane.getTitle(), genereltOptionJTabbedPane);

    kategoriOptionJTabbedPane = new KategoriOptionJTabbedPane();
    optionTabbedJPane.addTab(kategoriOptionJTabbedPane.getTitle(), kategoriOptionJTabbedPane);

    stierOptionJTabbedPane = new StierOptionJTabbedPane();
    optionTabbedJPane.addTab(stierOptionJTabbedPane.getTitle(), stierOptionJTabbedPane);

    skrallespandsOptionJTabbedPane = new SkrallespandsOptionJTabbedPane();
    optionTabbedJPane.addTab(skrallespandsOptionJTabbedPane.getTitle(), skrallespandsOptionJTabbedPane);
    
    downloadOptionJTabbedPane = new DownloadOptionJTabbedPane();
    optionTabbedJPane.addTab(downloadOptionJTabbedPane.getTitle(), downloadOptionJTabbedPane);
    
    // Plugin tabs are added after the fixed tabs, in the order this list returns them.
    abstractOptionJTabbedPanes = PluginList.hent().opretAbstractOptionJTabbedPane();
    
    for (AbstractOptionJTabbedPane abstractOptionJTabbedPane : abstractOptionJTabbedPanes)
    {
      optionTabbedJPane.addTab(abstractOptionJTabbedPane.getTitle(), abstractOptionJTabbedPane);
    }

    return optionTabbedJPane;
  }

  protected boolean validateDialogData()
  {
    // Only the trash tab has its own check here. If it fails, validation stops before the
    // superclass check runs.
    if (!skrallespandsOptionJTabbedPane.validateDialogData())
    {
      return false;
    }

    return super.validateDialogData();
  }

  /**
   * Each tab stores its own fields through gem, the fixed tabs first and then the plugin tabs.
   */
  protected void save()
  {
    genereltOptionJTabbedPane.gem();
    kategoriOptionJTabbedPane.gem();
    stierOptionJTabbedPane.gem();
    skrallespandsOptionJTabbedPane.gem();
    downloadOptionJTabbedPane.gem();

    for (AbstractOptionJTabbedPane abstractOptionJTabbedPane : abstractOptionJTabbedPanes)
    {
      abstractOptionJTabbedPane.gem();
    }
  }

  public void dispose()
  {
    // The window is disposed first, and then each tab releases its own resources.
    super.dispose();

    genereltOptionJTabbedPane.dispose();
    kategoriOptionJTabbedPane.dispose();
    stierOptionJTabbedPane.dispose();
    skrallespandsOptionJTabbedPane.dispose();
    downloadOptionJTabbedPane.dispose();

    for (AbstractOptionJTabbedPane abstractOptionJTabbedPane : abstractOptionJTabbedPanes)
    {
      abstractOptionJTabbedPane.dispose();
    }
  }
}
