package ro.dalvetec.svn.wc.merge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNDiffOptions;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnMerge;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnRevisionRange;
import org.tmatesoft.svn.core.wc2.SvnTarget;

import ro.dalvetec.svn.wc.merge.ui.ConflictItem;
import ro.dalvetec.svn.wc.merge.ui.MergeInfo;
import ro.dalvetec.svn.wc.merge.ui.MergeType;

/**
 * The merge operations on working copies, through SVNKit: the merge itself, the conflicts it
 * leaves and their resolution.
 */
public class WorkingCopies {
  /**
   * The instance.
   */
  private static final WorkingCopies instance = new WorkingCopies();

  /**
   * @return The instance.
   */
  public static WorkingCopies getInstance() {
    return instance;
  }

  /**
   * @param file A file.
   * @return <code>true</code> when the file is under version control.
   */
  public boolean isVersioned(File file) {
    try {
      SVNStatus status = getStatus(file);
      return status != null && status.isVersioned()
          && status.getNodeStatus() != SVNStatusType.STATUS_UNVERSIONED;
    } catch (SVNException e) {
      return false;
    }
  }

  /**
   * @param file An item of a working copy.
   * @return Its SVN status.
   * @throws SVNException When the item is not in a working copy.
   */
  public SVNStatus getStatus(File file) throws SVNException {
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      return clientManager.getStatusClient().doStatus(file, false);
    } finally {
      clientManager.dispose();
    }
  }

  /**
   * Runs a merge into its working copy item. When merging revisions, each range is taken with
   * its first and last revision: 4-7 merges the changes of revisions 4 to 7, 7-4 takes them
   * back out; without ranges, every revision not merged yet is merged.
   *
   * @param info The merge.
   * @throws SVNException When the merge fails.
   */
  public void merge(MergeInfo info) throws SVNException {
    SvnOperationFactory factory = new SvnOperationFactory();
    try {
      SvnMerge merge = factory.createMerge();
      merge.setSingleTarget(SvnTarget.fromFile(info.getWcFile()));
      SvnTarget source = SvnTarget.fromURL(info.getUrl(), info.getRevision());
      if (info.getMergeType() == MergeType.MERGE_2_URLS) {
        merge.setSources(source, SvnTarget.fromURL(info.getUrl2(), info.getRevision2()));
      } else {
        merge.setSource(source, info.getMergeType() == MergeType.REINTEGRATE_BRANCH);
        if (info.getRanges() != null) {
          for (SVNRevisionRange range : info.getRanges()) {
            merge.addRevisionRange(toMergeRange(range));
          }
        }
      }
      merge.setIgnoreAncestry(info.isIgnoreAncestry());
      merge.setForce(info.isForce());
      merge.setRecordOnly(info.isRecordOnly());
      merge.setDryRun(info.isDryRun());
      merge.setAllowMixedRevisions(info.isAllowMixedRevisions());
      merge.setMergeOptions(new SVNDiffOptions(info.isIgnoreWhitespace(), info.isIgnoreWhitespace(), false));
      merge.run();
    } finally {
      factory.dispose();
    }
  }

  /**
   * @param range A range with its first and last revision.
   * @return The SVN merge range: from the revision before the first, to the last; reversed for
   * a range going down.
   */
  static SvnRevisionRange toMergeRange(SVNRevisionRange range) {
    SVNRevision start = range.getStartRevision();
    SVNRevision end = range.getEndRevision();
    if (start.getNumber() >= 0 && end.getNumber() >= 0) {
      if (start.getNumber() <= end.getNumber()) {
        start = SVNRevision.create(start.getNumber() - 1);
      } else {
        end = SVNRevision.create(end.getNumber() - 1);
      }
    }
    return SvnRevisionRange.create(start, end);
  }

  /**
   * @param root A working copy item.
   * @return The files in text conflict under it.
   * @throws SVNException When the status cannot be read.
   */
  public ConflictItem[] getConflicts(File root) throws SVNException {
    final List<ConflictItem> conflicts = new ArrayList<ConflictItem>();
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      clientManager.getStatusClient().doStatus(root, SVNRevision.WORKING, SVNDepth.INFINITY,
          false, false, false, false, new ISVNStatusHandler() {
            @Override
            public void handleStatus(SVNStatus status) {
              if (status.getConflictWrkFile() != null) {
                conflicts.add(new ConflictItem(status.getConflictWrkFile(), status.getConflictOldFile(),
                    status.getConflictNewFile(), status.getFile()));
              }
            }
          }, null);
    } finally {
      clientManager.dispose();
    }
    return conflicts.toArray(new ConflictItem[0]);
  }

  /**
   * Marks conflicts resolved as chosen: keeping the incoming version, keeping the outgoing one,
   * or keeping the file as edited. Unresolved ones are left.
   *
   * @param conflicts The conflicts.
   * @throws SVNException When a conflict cannot be resolved.
   */
  public void resolve(ConflictItem[] conflicts) throws SVNException {
    SVNClientManager clientManager = SVNClientManager.newInstance(
        SVNWCUtil.createDefaultOptions(true), SVNWCUtil.createDefaultAuthenticationManager());
    try {
      SVNConflictChoice[] choices = {null, SVNConflictChoice.THEIRS_FULL, SVNConflictChoice.MINE_FULL,
          SVNConflictChoice.MERGED};
      for (ConflictItem conflict : conflicts) {
        SVNConflictChoice choice = choices[conflict.getResolution()];
        if (choice != null) {
          clientManager.getWCClient().doResolve(conflict.getLocalFile(), SVNDepth.EMPTY, choice);
        }
      }
    } finally {
      clientManager.dispose();
    }
  }
}
