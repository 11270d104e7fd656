/*
 * Runs a merge from the working copy view. The target is the selected file, or else the working
 * copy root, and its SVN status fills the merge dialog. The merge runs only when that dialog ends
 * with OK and holds merge info. Afterwards the view is reloaded and text conflicts under the
 * target are gathered. If there are any, the conflicts dialog is shown, and on OK the chosen
 * resolutions are applied and the view is reloaded again.
 */
package ro.dalvetec.svn.wc.merge;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNStatus;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionBase;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.wc.merge.ui.ConflictItem;
import ro.dalvetec.svn.wc.merge.ui.MergeConflictsDialog;
import ro.dalvetec.svn.wc.merge.ui.MergeDialog;
import ro.dalvetec.svn.wc.merge.ui.MergeInfo;
import ro.dalvetec.svn.wc.status.VCItemStatus;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.MessageDialogs;

/**
 * "Merge" action: runs the merge wizard on the item selected in the working copy view (the
 * working copy when none is), merges, then lists the conflicts left for resolving.
 */
public class MergeAction extends ActionBase {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(MergeAction.class.getName());

  /**
   * Constructor.
   *
   * @param context The SVN context.
   * @param invoker The object that invoked the action.
   * @param invokerType The type of invocation.
   */
  public MergeAction(SvnContext context, JComponent invoker, int invokerType) {
    super(translator.getTranslation("Merge") + "...", null, null, context, invoker, invokerType);
  }

  @Override
  public ActionId getActionId() {
    return ActionId.ACTION_WC_MERGE_ID;
  }

  @Override
  public void updateEnabled() {
    // No selection is needed to enable the action, because doAction falls back to the working copy
    // root.
    setEnabled(!blocked);
  }

  @Override
  protected void doAction(ActionEvent actionEvent) {
    File target = svnContext.getWorkingCopyView().getSelectedFile();
    if (target == null) {
      target = svnContext.getRoot();
    }
    if (target == null) {
      // No current working copy
      return;
    }
    WorkingCopies workingCopies = WorkingCopies.getInstance();
    try {
      SVNStatus status = workingCopies.getStatus(target);
      MergeDialog mergeDialog = MergeDialog.getInstance();
      mergeDialog.populatePanels(new VCItemStatus(status), status.getURL(), status.getRepositoryRootURL(),
          false, svnContext);
      mergeDialog.setVisible(true);
      MergeInfo mergeInfo = mergeDialog.getCachedMergeInfo();
      // Cancel, or OK without cached merge info, returns before anything touches the working copy.
      if (mergeDialog.getResult() != BaseDialog.RESULT_OK || mergeInfo == null) {
        return;
      }
      workingCopies.merge(mergeInfo);
      // The view is reloaded before the conflict check, so it shows the merge even if the
      // conflicts dialog is later cancelled.
      svnContext.getWorkingCopyView().reloadWorkingCopies();
      // Only items with a conflict working file are collected, at infinite depth. A clean merge
      // gives an empty array, and no dialog is shown.
      ConflictItem[] conflicts = workingCopies.getConflicts(target);
      if (conflicts.length > 0) {
        MergeConflictsDialog conflictsDialog = MergeConflictsDialog.getInstance();
        conflictsDialog.showConflicts(conflicts, svnContext);
        if (conflictsDialog.getResult() == BaseDialog.RESULT_OK) {
          // Items left at UNRESOLVED (0) are skipped and stay in conflict.
          workingCopies.resolve(conflictsDialog.getConflicts());
          svnContext.getWorkingCopyView().reloadWorkingCopies();
        }
      }
    } catch (SVNException e) {
      // Every SVN failure from status, merge, conflict scan or resolve ends here: it is logged,
      // then shown to the user.
      logger.error(e, e);
      MessageDialogs.showMessage(translator.getTranslation("Operation_failed") + ": " + e.getMessage(),
          translator.getTranslation("Error"), JOptionPane.ERROR_MESSAGE);
    }
  }
}
