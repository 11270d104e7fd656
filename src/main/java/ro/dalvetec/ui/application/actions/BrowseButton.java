package ro.dalvetec.ui.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * A "Browse" action for a tool bar button; subclasses say what browsing does.
 */
public abstract class BrowseButton extends AbstractAction {
  /**
   * Internationalized messages.
   */
  protected static final Messages uiMessages = MessagesProvider.getMessages();

  /**
   * @param name The name.
   * @param icon The icon.
   * @param tooltip The tooltip, <code>null</code> to use the name.
   * @param actionId The action command.
   */
  public BrowseButton(String name, Icon icon, String tooltip, String actionId) {
    super(name, icon);
    putValue(SHORT_DESCRIPTION, tooltip != null ? tooltip : name);
    putValue(ACTION_COMMAND_KEY, actionId);
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    performAction(e);
  }

  /**
   * Browses.
   *
   * @param e The event.
   */
  protected abstract void performAction(ActionEvent e);
}
