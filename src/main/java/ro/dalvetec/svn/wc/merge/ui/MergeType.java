package ro.dalvetec.svn.wc.merge.ui;

/**
 * The kinds of merge the merge wizard offers.
 */
public enum MergeType {
  /**
   * Merge ranges of revisions of a URL.
   */
  MERGE_REVISIONS,
  /**
   * Merge into a branch every change of its parent not merged yet.
   */
  SYNCHRONIZE_BRANCH,
  /**
   * Merge a branch back into its parent.
   */
  REINTEGRATE_BRANCH,
  /**
   * Merge the differences between two URLs.
   */
  MERGE_2_URLS
}
