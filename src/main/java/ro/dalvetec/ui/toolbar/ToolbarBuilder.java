package ro.dalvetec.ui.toolbar;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Builds a tool bar of action buttons.
 */
public class ToolbarBuilder {
  /**
   * The tool bar.
   */
  private final JToolBar toolbar;

  /**
   * @param name The name of the tool bar, may be <code>null</code>.
   */
  public ToolbarBuilder(String name) {
    toolbar = new JToolBar(name);
    toolbar.setFloatable(false);
    toolbar.setBorderPainted(false);
  }

  /**
   * Adds a button for an action.
   *
   * @param action The action.
   * @return The button.
   */
  public JButton addButton(Action action) {
    JButton button = toolbar.add(action);
    button.setFocusable(false);
    return button;
  }

  /**
   * @return The tool bar.
   */
  public JToolBar getToolbar() {
    return toolbar;
  }
}
