package ro.dalvetec.svn.wc.merge.ui;

import java.util.List;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;

/**
 * Merge revisions: the source URL and the revision ranges taken from it.
 */
class MergeRevisionsPanel extends MergeSourcePanelBase {
  /**
   * The revision ranges.
   */
  final RevisionRangeList ranges = new RevisionRangeList("");

  /**
   * Constructor.
   */
  MergeRevisionsPanel() {
    super(PanelIds.MERGE_REVISIONS_PANEL_ID, messages.getTranslation("Merge_revisions"),
        messages.getTranslation("Merge_revisions_description"), "merge-revisions",
        messages.getTranslation("Url_to_merge_from"));
    addLabeled(messages.getTranslation("Revision_ranges_to_merge") + ":", ranges);
  }

  /**
   * @return The revision ranges, each with its first and last revision; empty to merge every
   * revision not merged yet.
   * @throws SVNException When a revision is invalid.
   */
  List<SVNRevisionRange> getRevisionList() throws SVNException {
    return ranges.getList();
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardPanel#isInputValid()
   */
  @Override
  public boolean isInputValid() {
    if (!super.isInputValid()) {
      return false;
    }
    try {
      getRevisionList();
      return true;
    } catch (SVNException e) {
      urlPanel.showError(e.getMessage());
      return false;
    }
  }
}
