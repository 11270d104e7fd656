package ro.dalvetec.svn.repository;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionBase;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;

/**
 * "Check out" action: checks a working copy out of a repository; it joins the working copies
 * manager as the current one and shows in the view.
 */
public class CheckoutAction extends ActionBase {

  /**
   * Constructor.
   *
   * @param context The SVN context.
   * @param invoker The object that invoked the action.
   * @param invokerType The type of invocation.
   */
  public CheckoutAction(SvnContext context, JComponent invoker, int invokerType) {
    super(translator.getTranslation("Check_out") + "...", null, null, context, invoker, invokerType);
  }

  @Override
  public ActionId getActionId() {
    return ActionId.ACTION_REPOSITORY_CHECKOUT_ID;
  }

  @Override
  public void updateEnabled() {
    setEnabled(!blocked);
  }

  @Override
  protected void doAction(ActionEvent actionEvent) {
    CheckoutWorkingCopyDialog dialog = new CheckoutWorkingCopyDialog();
    File workingCopy = dialog.showAndCheckout(svnContext);
    dialog.dispose();
    if (workingCopy != null) {
      WorkingCopiesManagerProvider.getManager().addWorkingCopy(workingCopy.getAbsolutePath());
      svnContext.getWorkingCopyView().reloadWorkingCopies();
    }
  }
}
