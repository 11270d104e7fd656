package ro.dalvetec.svn.wc.status;

import java.io.File;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;

/**
 * The status of an item of a working copy, as SVNKit reports it.
 */
public class VCItemStatus {
  /**
   * The SVNKit status.
   */
  private final SVNStatus status;

  /**
   * @param status The SVNKit status.
   */
  public VCItemStatus(SVNStatus status) {
    this.status = status;
  }

  /**
   * @return The item's file.
   */
  public File getFile() {
    return status.getFile();
  }

  /**
   * @return The item's base revision.
   */
  public SVNRevision getSVNRevision() {
    return status.getRevision();
  }

  /**
   * @return The revision the item last changed in.
   */
  public SVNRevision getLastChangedSVNRevision() {
    return status.getCommittedRevision();
  }

  /**
   * @return <code>true</code> for a folder.
   */
  public boolean isDirectory() {
    return status.getKind() == SVNNodeKind.DIR;
  }
}
