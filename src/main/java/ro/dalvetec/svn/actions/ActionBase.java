package ro.dalvetec.svn.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.svn.SvnContext;

/**
 * Base of the SVN client's actions. An action is disabled while it is blocked, that is while an
 * SVN operation runs, and it works on the SVN context it was made for.
 */
public abstract class ActionBase extends AbstractAction {
  /**
   * The action is invoked from the main window: its menu or its toolbar.
   */
  public static final int INVOKER_MAIN_WINDOW = 0;
  /**
   * Translated messages.
   */
  protected static final Messages translator = MessagesProvider.getMessages();
  /**
   * <code>true</code> while an SVN operation runs and the action must not start.
   */
  protected boolean blocked;
  /**
   * The SVN context the action works on.
   */
  protected final SvnContext svnContext;
  /**
   * The component that invokes the action.
   */
  protected final JComponent invoker;

  /**
   * Constructor.
   *
   * @param name        The translated name.
   * @param smallIcon   The icon of the menu item, may be <code>null</code>.
   * @param largeIcon   The icon of the toolbar button, may be <code>null</code>.
   * @param context     The SVN context.
   * @param invoker     The object that invokes the action.
   * @param invokerType The type of invocation, one of the <code>INVOKER_*</code> constants; no
   *                    action depends on it.
   */
  public ActionBase(String name, Icon smallIcon, Icon largeIcon, SvnContext context,
      JComponent invoker, int invokerType) {
    super(name, smallIcon);
    putValue(LARGE_ICON_KEY, largeIcon);
    this.svnContext = context;
    this.invoker = invoker;
  }

  /**
   * @return The identifier of the action.
   */
  public abstract ActionId getActionId();

  /**
   * Computes the enabled state from the blocked flag and the state of the context.
   */
  public abstract void updateEnabled();

  /**
   * Does the work of the action.
   *
   * @param actionEvent The event that started the action.
   */
  protected abstract void doAction(ActionEvent actionEvent);

  /**
   * Blocks or unblocks the action and updates its enabled state.
   *
   * @param blocked <code>true</code> while an SVN operation runs.
   */
  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
    updateEnabled();
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    doAction(e);
  }
}
