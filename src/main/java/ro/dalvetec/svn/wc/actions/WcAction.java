package ro.dalvetec.svn.wc.actions;

import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionBase;

/**
 * Base of the actions on the working copy view.
 */
public abstract class WcAction extends ActionBase {

  /**
   * Constructor.
   *
   * @param name            The translated name.
   * @param smallIcon       The icon of the menu item, may be <code>null</code>.
   * @param largeIcon       The icon of the toolbar button, may be <code>null</code>.
   * @param context         The SVN context.
   * @param invoker         The object that invokes the action.
   * @param invokerType     The type of invocation.
   * @param actionKey       The key of the action's name, used as its action command.
   * @param dynamicMnemonic The mnemonic character given to the action where it is shown, or
   *                        <code>null</code> for none.
   */
  public WcAction(String name, Icon smallIcon, Icon largeIcon, SvnContext context,
      JComponent invoker, int invokerType, String actionKey, String dynamicMnemonic) {
    super(name, smallIcon, largeIcon, context, invoker, invokerType);
    putValue(ACTION_COMMAND_KEY, actionKey);
    if (dynamicMnemonic != null && dynamicMnemonic.length() > 0) {
      putValue(MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(dynamicMnemonic.charAt(0)));
    }
  }
}
