package ro.dalvetec.options;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import ro.dalvetec.ui.application.BaseDialog;

/**
 * Holds the preference pages and shows them in the preferences dialog: OK saves every page shown
 * into the options, Cancel leaves the options as they were.
 */
public class OptionsStorage {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(OptionsStorage.class.getName());
  /**
   * The pages, in order.
   */
  private final List<OptionPane> panes = new ArrayList<OptionPane>();

  /**
   * @param pane A page to offer.
   */
  public void addOptionPane(OptionPane pane) {
    panes.add(pane);
  }

  /**
   * Shows the preferences dialog at a page and waits for it to close.
   *
   * @param parent The component the dialog is shown over, may be <code>null</code>.
   * @param paneKey The key of the page to show.
   * @param onlyThisPane <code>true</code> to show that page alone, without the others.
   * @return <code>true</code> when the dialog was closed with OK and the pages were saved.
   */
  public boolean showOptionPane(Component parent, String paneKey, boolean onlyThisPane) {
    OptionPane selected = null;
    for (OptionPane pane : panes) {
      if (pane.getKey().equals(paneKey)) {
        selected = pane;
      }
    }
    if (selected == null) {
      logger.warn("No preferences page with the key " + paneKey);
      return false;
    }
    List<OptionPane> shown = new ArrayList<OptionPane>();
    BaseDialog dialog = new BaseDialog(true, BaseDialog.OK_BUTTON | BaseDialog.CANCEL_BUTTON);
    dialog.setTitleTag("Preferences");
    if (onlyThisPane || panes.size() == 1) {
      shown.add(selected);
      dialog.getContentPane().add(selected, BorderLayout.CENTER);
    } else {
      shown.addAll(panes);
      JTabbedPane tabs = new JTabbedPane();
      for (OptionPane pane : panes) {
        tabs.addTab(pane.getTitle(), pane);
      }
      tabs.setSelectedComponent(selected);
      dialog.getContentPane().add(tabs, BorderLayout.CENTER);
    }
    for (OptionPane pane : shown) {
      pane.init();
    }
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
    boolean ok = dialog.getResult() == BaseDialog.RESULT_OK;
    if (ok) {
      for (OptionPane pane : shown) {
        pane.saveSettings();
      }
    }
    dialog.dispose();
    return ok;
  }
}
