package ro.dalvetec.svn.wc.merge.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;

import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberParseException;

/**
 * A field for a list of revisions and revision ranges, separated by commas: <code>4-7, 9,
 * HEAD</code>. A revision is a number, optionally after <code>r</code>, or HEAD.
 */
class RevisionRangeList extends JTextField {

  /**
   * @param text The initial text.
   */
  RevisionRangeList(String text) {
    super(text, 20);
  }

  /**
   * @return The ranges, in the order typed; a single revision gives a range starting and ending
   * with it. Empty when the field is empty.
   * @throws SVNException When a revision is neither a positive number nor HEAD.
   */
  List<SVNRevisionRange> getList() throws SVNException {
    List<SVNRevisionRange> ranges = new ArrayList<SVNRevisionRange>();
    for (String item : getText().split(",")) {
      item = item.trim();
      if (!item.isEmpty()) {
        int dash = item.indexOf('-');
        SVNRevision start = parseRevision(dash == -1 ? item : item.substring(0, dash));
        SVNRevision end = dash == -1 ? start : parseRevision(item.substring(dash + 1));
        ranges.add(new SVNRevisionRange(start, end));
      }
    }
    return ranges;
  }

  /**
   * @param text A revision.
   * @return The revision.
   * @throws SVNException When it is neither a positive number nor HEAD.
   */
  private static SVNRevision parseRevision(String text) throws SVNException {
    String revision = text.trim();
    if ("HEAD".equalsIgnoreCase(revision)) {
      return SVNRevision.HEAD;
    }
    if (revision.startsWith("r")) {
      revision = revision.substring(1);
    }
    try {
      long number = IntParser.parseLong(revision);
      if (number > 0) {
        return SVNRevision.create(number);
      }
    } catch (NumberParseException e) {
      // Reported below
    }
    throw new SVNException(SVNErrorMessage.create(SVNErrorCode.REVISION_NUMBER_PARSE_ERROR,
        "Invalid revision: " + text.trim()));
  }
}
