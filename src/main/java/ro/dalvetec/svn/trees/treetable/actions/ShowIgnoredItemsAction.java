package ro.dalvetec.svn.trees.treetable.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.wc.actions.WcAction;

/**
 * "Show ignored items" action.
 */
public class ShowIgnoredItemsAction extends WcAction {

  /**
   * Constructor.
   * 
   * @param context          The SVN context.
   * @param invoker          The object that invoked the action.
   * @param invokerType      The type of invocation.
   * @param dynamicMnemonic  The dynamic mnemonic.
   */
  public ShowIgnoredItemsAction(SvnContext context, JComponent invoker, int invokerType, String dynamicMnemonic) {
    // No icons are passed, so the action shows only the translated label.
    super(
        translator.getTranslation("Show_ignored_items"),
        null,
        null,
        context, 
        invoker,
        invokerType,
        "Show_ignored_items",
        dynamicMnemonic);
  }
  
  @Override
  public ActionId getActionId() {
    return ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID;
  }

  @Override
  public void updateEnabled() {
    setEnabled(!blocked
        && PresentationSelector.ALL_FILES.equals(svnContext.getPresentationSelector().getSelectedPresentation()));
  }

  @Override
  protected void doAction(ActionEvent actionEvent) {
    // Enabled state is recomputed before acting, because the blocked flag or the selected
    // presentation may have changed since the last update; the toggle runs only if the action is
    // still enabled.
    updateEnabled();
    if (isEnabled()) {
      // Each call flips the current setting, so invoking the action twice restores the previous
      // view.
      svnContext.getWorkingCopyView().toggleShowIgnoredItems();
    }
  }
}
