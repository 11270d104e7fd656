package ro.dalvetec.svn.wc.merge.ui;

/**
 * Reintegrate branch: the branch whose changes go back into the working copy of its parent.
 */
class ReintegrateBranchPanel extends MergeSourcePanelBase {

  /**
   * Constructor.
   */
  ReintegrateBranchPanel() {
    super(PanelIds.REINTEGRATE_BRANCH_PANEL_ID, messages.getTranslation("Reintegrate_branch"),
        messages.getTranslation("Reintegrate_branch_description"), "reintegrate-branch", messages.getTranslation("Branch_url"));
  }
}
