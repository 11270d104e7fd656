package ro.dalvetec.svn.wc.merge.ui;

import java.io.File;
import java.util.List;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;

/**
 * A merge as chosen in the merge wizard.
 */
public class MergeInfo {
  /**
   * The merge type.
   */
  private final MergeType mergeType;
  /**
   * The source URL (the first one when merging two URLs).
   */
  private final SVNURL url;
  /**
   * The revision of the source URL.
   */
  private final SVNRevision revision;
  /**
   * The revision ranges, when merging revisions; each range holds its first and last revision.
   */
  private final List<SVNRevisionRange> ranges;
  /**
   * The second URL, when merging two URLs.
   */
  private final SVNURL url2;
  /**
   * The revision of the second URL.
   */
  private final SVNRevision revision2;
  /**
   * The working copy item merged into.
   */
  private final File wcFile;
  /**
   * Merge options.
   */
  private final boolean ignoreAncestry;
  /**
   * Merge options.
   */
  private final boolean force;
  /**
   * Merge options.
   */
  private final boolean recordOnly;
  /**
   * Merge options.
   */
  private final boolean dryRun;
  /**
   * Merge options.
   */
  private final boolean allowMixedRevisions;
  /**
   * Merge options.
   */
  private final boolean ignoreWhitespace;

  /**
   * @param mergeType The merge type.
   * @param url The source URL (the first one when merging two URLs).
   * @param revision The revision of the source URL.
   * @param ranges The revision ranges, when merging revisions.
   * @param url2 The second URL, when merging two URLs.
   * @param revision2 The revision of the second URL.
   * @param wcFile The working copy item merged into.
   * @param ignoreAncestry <code>true</code> to ignore ancestry.
   * @param force <code>true</code> to force deletions of changed items.
   * @param recordOnly <code>true</code> to only record the merge.
   * @param dryRun <code>true</code> to try the merge without changing the working copy.
   * @param allowMixedRevisions <code>true</code> to allow a working copy of mixed revisions.
   * @param ignoreWhitespace <code>true</code> to ignore whitespace changes.
   */
  public MergeInfo(MergeType mergeType, SVNURL url, SVNRevision revision, List<SVNRevisionRange> ranges,
      SVNURL url2, SVNRevision revision2, File wcFile, boolean ignoreAncestry, boolean force,
      boolean recordOnly, boolean dryRun, boolean allowMixedRevisions, boolean ignoreWhitespace) {
    this.mergeType = mergeType;
    this.url = url;
    this.revision = revision;
    this.ranges = ranges;
    this.url2 = url2;
    this.revision2 = revision2;
    this.wcFile = wcFile;
    this.ignoreAncestry = ignoreAncestry;
    this.force = force;
    this.recordOnly = recordOnly;
    this.dryRun = dryRun;
    this.allowMixedRevisions = allowMixedRevisions;
    this.ignoreWhitespace = ignoreWhitespace;
  }

  /**
   * @return The merge type.
   */
  public MergeType getMergeType() {
    return mergeType;
  }

  /**
   * @return The source URL (the first one when merging two URLs).
   */
  public SVNURL getUrl() {
    return url;
  }

  /**
   * @return The revision of the source URL.
   */
  public SVNRevision getRevision() {
    return revision;
  }

  /**
   * @return The revision ranges when merging revisions, each with its first and last revision;
   * <code>null</code> otherwise.
   */
  public List<SVNRevisionRange> getRanges() {
    return ranges;
  }

  /**
   * @return The second URL, when merging two URLs.
   */
  public SVNURL getUrl2() {
    return url2;
  }

  /**
   * @return The revision of the second URL.
   */
  public SVNRevision getRevision2() {
    return revision2;
  }

  /**
   * @return The working copy item merged into.
   */
  public File getWcFile() {
    return wcFile;
  }

  /**
   * @return <code>true</code> to ignore ancestry.
   */
  public boolean isIgnoreAncestry() {
    return ignoreAncestry;
  }

  /**
   * @return <code>true</code> to force deletions of changed items.
   */
  public boolean isForce() {
    return force;
  }

  /**
   * @return <code>true</code> to only record the merge.
   */
  public boolean isRecordOnly() {
    return recordOnly;
  }

  /**
   * @return <code>true</code> to try the merge without changing the working copy.
   */
  public boolean isDryRun() {
    return dryRun;
  }

  /**
   * @return <code>true</code> to allow a working copy of mixed revisions.
   */
  public boolean isAllowMixedRevisions() {
    return allowMixedRevisions;
  }

  /**
   * @return <code>true</code> to ignore whitespace changes.
   */
  public boolean isIgnoreWhitespace() {
    return ignoreWhitespace;
  }
}
