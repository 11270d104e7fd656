package ro.dalvetec.svn.util;

import org.tmatesoft.svn.core.SVNDepth;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;

/**
 * Names of the SVN depths shown to the user.
 */
public class DepthUtil {
  /**
   * Internationalized messages.
   */
  private static final Messages messages = MessagesProvider.getMessages();

  /**
   * @param depth The depth.
   * @param shortLabel <code>true</code> for the depth's SVN name, <code>false</code> for a
   * description of what it takes.
   * @return The label.
   */
  public static String getDepthLabel(SVNDepth depth, boolean shortLabel) {
    if (shortLabel) {
      return depth.getName();
    }
    String key;
    if (depth == SVNDepth.INFINITY) {
      key = "Depth_infinity";
    } else if (depth == SVNDepth.IMMEDIATES) {
      key = "Depth_immediates";
    } else if (depth == SVNDepth.FILES) {
      key = "Depth_files";
    } else if (depth == SVNDepth.EMPTY) {
      key = "Depth_empty";
    } else {
      return depth.getName();
    }
    return messages.getTranslation(key);
  }
}
