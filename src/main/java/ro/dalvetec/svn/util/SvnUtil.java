package ro.dalvetec.svn.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Helpers of the SVN client for the external diff application and for conflicts.
 */
public class SvnUtil {
  /**
   * Stands for the local file in the external diff application's command line.
   */
  public static final String LOCAL_FILE_PARAM = "${local}";
  /**
   * Stands for the base (common ancestor) file in the external diff application's command line.
   */
  public static final String BASE_FILE_PARAM = "${base}";
  /**
   * Stands for the incoming file in the external diff application's command line.
   */
  public static final String INCOMING_FILE_PARAM = "${incoming}";
  /**
   * The revision at the end of the name SVN gives a conflict's file, like <code>a.xml.r12</code>
   * or <code>a.xml.merge-left.r12</code>.
   */
  private static final Pattern CONFLICT_FILE_REVISION = Pattern.compile("\\.r(\\d+)$");

  /**
   * @return The arguments put after the external diff application's path when it is chosen: the
   * local, base and incoming files.
   */
  public static String getDiffArgumentsSuffix() {
    return " " + LOCAL_FILE_PARAM + " " + BASE_FILE_PARAM + " " + INCOMING_FILE_PARAM;
  }

  /**
   * Makes a file ready to be written: its folder exists and the file is not read-only (as SVN
   * leaves the files that need a lock).
   *
   * @param target The file.
   * @throws SVNException When its folder cannot be made.
   */
  public static void prepareTarget(File target) throws SVNException {
    SVNFileUtil.ensureDirectoryExists(target.getParentFile());
    if (target.exists()) {
      SVNFileUtil.setReadonly(target, false);
    }
  }

  /**
   * Finds the revision of the base (common ancestor) version of a conflicted file of a working
   * copy: the revision SVN put in the name of the conflict's old file, else the file's base
   * revision.
   *
   * @param root The working copy's folder; the base is known only for its files.
   * @param localFile The conflicted file.
   * @param incoming The conflict's incoming file.
   * @return The revision, <code>null</code> when the file is not in the working copy.
   * @throws SVNException When the file's information cannot be read.
   */
  public static String resolveBase(File root, File localFile, File incoming) throws SVNException {
    if (root == null || !localFile.getAbsolutePath().startsWith(root.getAbsolutePath())) {
      return null;
    }
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      SVNInfo info = clientManager.getWCClient().doInfo(localFile, SVNRevision.UNDEFINED);
      File oldFile = info.getConflictOldFile();
      if (oldFile != null) {
        Matcher matcher = CONFLICT_FILE_REVISION.matcher(oldFile.getName());
        if (matcher.find()) {
          return matcher.group(1);
        }
      }
      return String.valueOf(info.getRevision().getNumber());
    } finally {
      clientManager.dispose();
    }
  }
}
