package ro.dalvetec.ui.toolbar;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A panel holding a tool bar, aligned in a flow.
 */
public class ToolbarPanel extends JPanel {

  /**
   * @param alignment The alignment, a <code>FlowLayout</code> constant (0 is left).
   * @param toolbar The tool bar.
   */
  public ToolbarPanel(int alignment, JToolBar toolbar) {
    super(new FlowLayout(alignment, 0, 0));
    add(toolbar);
  }
}
