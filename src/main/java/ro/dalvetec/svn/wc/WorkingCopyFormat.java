package ro.dalvetec.svn.wc;

import org.tmatesoft.svn.core.internal.wc17.db.ISVNWCDb;

import ro.dalvetec.exml.options.Options;

/**
 * The working copy formats a checkout can make.
 */
public class WorkingCopyFormat {
  /**
   * The format codes SVNKit's checkout takes as target format: SVN 1.8 at 0, SVN 1.7 at 1.
   */
  public static final int[] FORMAT_CODES = {ISVNWCDb.WC_FORMAT_18, ISVNWCDb.WC_FORMAT_17};
  /**
   * The option holding the format code of new working copies.
   */
  public static final String FORMAT_OPTION = "svn.wc.format";

  /**
   * @return <code>true</code> when new working copies are configured in the SVN 1.7 format.
   */
  public static boolean isSvn17Format() {
    return Options.getInstance().getIntegerProperty(FORMAT_OPTION) == FORMAT_CODES[1];
  }
}
