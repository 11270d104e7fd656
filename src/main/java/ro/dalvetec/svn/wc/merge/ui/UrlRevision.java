package ro.dalvetec.svn.wc.merge.ui;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * A URL with its peg revision.
 */
class UrlRevision {
  /**
   * The URL.
   */
  final SVNURL url;
  /**
   * The peg revision, HEAD when none was given.
   */
  final SVNRevision revision;

  /**
   * @param url The URL.
   * @param revision The peg revision.
   */
  UrlRevision(SVNURL url, SVNRevision revision) {
    this.url = url;
    this.revision = revision;
  }
}
