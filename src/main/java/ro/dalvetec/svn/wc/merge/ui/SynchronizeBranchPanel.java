package ro.dalvetec.svn.wc.merge.ui;

/**
 * Synchronize branch: the URL whose changes not merged yet come into the branch.
 */
class SynchronizeBranchPanel extends MergeSourcePanelBase {

  /**
   * Constructor.
   */
  SynchronizeBranchPanel() {
    super(PanelIds.SYNCHRONIZE_BRANCH_PANEL_ID, messages.getTranslation("Synchronize_branch"),
        messages.getTranslation("Synchronize_branch_description"), "synchronize-branch", messages.getTranslation("Url_to_merge_from"));
  }
}
