package ro.dalvetec.svn.actions;

/**
 * The identifiers of the SVN client's actions.
 */
public enum ActionId {
  /**
   * Show or hide the deleted items of the working copy.
   */
  ACTION_WC_SHOW_HIDE_DELETED_ITEMS_ID,
  /**
   * Show or hide the ignored items of the working copy.
   */
  ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID,
  /**
   * Show or hide the content of the ignored folders.
   */
  ACTION_WC_SHOW_HIDE_IGNORED_DIRS_CONTENT_ID,
  /**
   * Show or hide the content of the unversioned folders.
   */
  ACTION_WC_SHOW_HIDE_UNVERSIONED_DIRS_CONTENT_ID,
  /**
   * Open the working copies manager.
   */
  ACTION_WC_WORKING_COPIES_MANAGER_ID,
  /**
   * Check out a working copy from a repository.
   */
  ACTION_REPOSITORY_CHECKOUT_ID,
  /**
   * Open the preferences.
   */
  ACTION_PREFERENCES_ID,
  /**
   * Merge into a working copy item.
   */
  ACTION_WC_MERGE_ID
}
