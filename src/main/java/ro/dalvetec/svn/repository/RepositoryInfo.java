package ro.dalvetec.svn.repository;

import org.tmatesoft.svn.core.SVNURL;

/**
 * A location chosen in a repository.
 */
public class RepositoryInfo {
  /**
   * The URL.
   */
  private final SVNURL url;

  /**
   * @param url The URL.
   */
  public RepositoryInfo(SVNURL url) {
    this.url = url;
  }

  /**
   * @return The URL.
   */
  public SVNURL getUrl() {
    return url;
  }
}
