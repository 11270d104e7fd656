package ro.dalvetec.svn.repository;

import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * The source of a checkout, as chosen in a dialog.
 */
public interface CheckoutOptions {

  /**
   * @return The URL text as entered.
   */
  String getUrlText();

  /**
   * @return The start revision.
   */
  SVNRevision getStartRevision();

  /**
   * @return The revision of the operation.
   */
  SVNRevision getOperationRevision();

  /**
   * @return The end revision.
   */
  SVNRevision getEndRevision();
}
