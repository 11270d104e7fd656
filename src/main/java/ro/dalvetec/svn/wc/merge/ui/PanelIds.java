package ro.dalvetec.svn.wc.merge.ui;

/**
 * The identifiers of the merge wizard's panels.
 */
enum PanelIds {
  /**
   * Choosing the merge type.
   */
  MERGE_TYPE_PANEL_ID,
  /**
   * Merging revisions.
   */
  MERGE_REVISIONS_PANEL_ID,
  /**
   * Synchronizing a branch.
   */
  SYNCHRONIZE_BRANCH_PANEL_ID,
  /**
   * Reintegrating a branch.
   */
  REINTEGRATE_BRANCH_PANEL_ID,
  /**
   * Merging two URLs.
   */
  MERGE_2_URLS_PANEL_ID,
  /**
   * The merge options.
   */
  MERGE_OPTIONS_PANEL_ID
}
