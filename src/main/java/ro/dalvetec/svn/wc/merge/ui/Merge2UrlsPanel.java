package ro.dalvetec.svn.wc.merge.ui;

import org.tmatesoft.svn.core.SVNException;

/**
 * Merge two URLs: the differences between the first URL at its revision and the second URL at
 * its revision.
 */
class Merge2UrlsPanel extends MergeSourcePanelBase {
  /**
   * The revision of the first URL.
   */
  final RevisionRangeList startRanges = new RevisionRangeList("HEAD");
  /**
   * The second URL.
   */
  final UrlRevisionPanel toPanel;
  /**
   * The revision of the second URL.
   */
  final RevisionRangeList endRanges = new RevisionRangeList("HEAD");

  /**
   * Constructor.
   */
  Merge2UrlsPanel() {
    super(PanelIds.MERGE_2_URLS_PANEL_ID, messages.getTranslation("Merge_2_urls"),
        messages.getTranslation("Merge_2_urls_description"), "merge-2-urls",
        messages.getTranslation("From_url"));
    addLabeled(messages.getTranslation("Revision") + ":", startRanges);
    toPanel = addUrlPanel(messages.getTranslation("To_url"));
    addLabeled(messages.getTranslation("Revision") + ":", endRanges);
  }

  /**
   * @return The second URL with its peg revision.
   * @throws SVNException When the URL or its peg revision is invalid.
   */
  UrlRevision getSecondUrlRevision() throws SVNException {
    return toPanel.parseSelection();
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardPanel#isInputValid()
   */
  @Override
  public boolean isInputValid() {
    if (!super.isInputValid() || !checkSource(toPanel)) {
      return false;
    }
    try {
      if (startRanges.getList().size() != 1 || endRanges.getList().size() != 1) {
        urlPanel.showError(messages.getTranslation("One_revision_per_url"));
        return false;
      }
      return true;
    } catch (SVNException e) {
      urlPanel.showError(e.getMessage());
      return false;
    }
  }
}
