package ro.dalvetec.svn.wc.merge.ui;

/**
 * Provides merge information after dialog is closed.
 *
 */
public interface MergeInfoProvider {

  /**
   * Get merge info used when dialog was accepted.
   *
   * @return merge info, <code>null</code> if no info is available.
   */
  MergeInfo getMergeInfo();
}
