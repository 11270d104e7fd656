package ro.dalvetec.svn.trees.treetable.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.wc.actions.WcAction;

/**
 * "Show unversioned directories content" action. 
 */
public class ShowUnversionedDirsContentAction extends WcAction {

  /**
   * Constructor.
   * 
   * @param context          The SVN context.
   * @param invoker          The object that invoked the action.
   * @param invokerType      The type of invocation.
   * @param dynamicMnemonic  The dynamic mnemonic. 
   */
  public ShowUnversionedDirsContentAction(SvnContext context, JComponent invoker, int invokerType, String dynamicMnemonic) {
    super(
        translator.getTranslation("Svn_show_unversioned_dirs_content"),
        null,
        null,
        context, 
        invoker,
        invokerType,
        "Svn_show_unversioned_dirs_content",
        dynamicMnemonic);
  }
  
  @Override
  public ActionId getActionId() {
    return ActionId.ACTION_WC_SHOW_HIDE_UNVERSIONED_DIRS_CONTENT_ID;
  }

  @Override
  public void updateEnabled() {
    // Unlike the other show/hide actions, this one ignores the selected presentation; only the
    // blocked flag disables it.
    setEnabled(!blocked);
  }

  @Override
  protected void doAction(ActionEvent actionEvent) {
    // Enabled state is recomputed before acting, because the blocked flag may have changed since
    // the last update.
    updateEnabled();
    if (isEnabled()) {
      // Each call flips the current setting, so invoking the action twice restores the previous
      // view.
      svnContext.getWorkingCopyView().toggleShowUnversionedDirsContent();
    }
  }
}
