package ro.dalvetec.svn.wc.merge.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.tmatesoft.svn.core.SVNURL;

import ro.dalvetec.svn.SvnContext;

/**
 * The last panel of the merge wizard: the merge options.
 */
class MergeOptionsPanel extends MergePanelBase {
  /**
   * Shows the URL of the item merged into.
   */
  private final JLabel targetLabel = new JLabel();
  /**
   * Ignore ancestry.
   */
  private final JCheckBox ignoreAncestryBox = new JCheckBox(messages.getTranslation("Ignore_ancestry"));
  /**
   * Force.
   */
  private final JCheckBox forceBox = new JCheckBox(messages.getTranslation("Force_deletion"));
  /**
   * Record only.
   */
  private final JCheckBox recordOnlyBox = new JCheckBox(messages.getTranslation("Record_only"));
  /**
   * Dry run.
   */
  private final JCheckBox dryRunBox = new JCheckBox(messages.getTranslation("Dry_run"));
  /**
   * Ignore whitespace.
   */
  private final JCheckBox ignoreWhitespaceBox = new JCheckBox(messages.getTranslation("Ignore_whitespace"));

  /**
   * @param mergeInfoProvider Gives the merge these options apply to.
   */
  MergeOptionsPanel(MergeInfoProvider mergeInfoProvider) {
    super(PanelIds.MERGE_OPTIONS_PANEL_ID, messages.getTranslation("Merge_options"),
        messages.getTranslation("Merge_options_description"), "merge-options");
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 7, 0);
    add(targetLabel, gbc);
    gbc.insets = new Insets(3, 0, 0, 0);
    for (JCheckBox box : new JCheckBox[] {ignoreAncestryBox, forceBox, recordOnlyBox, dryRunBox, ignoreWhitespaceBox}) {
      gbc.gridy++;
      add(box, gbc);
    }
    gbc.gridy++;
    gbc.weighty = 1;
    add(new JLabel(), gbc);
  }

  /**
   * Shows where the merge goes.
   *
   * @param url The URL of the working copy item merged into.
   * @param svnContext The SVN context.
   */
  void setSource(SVNURL url, SvnContext svnContext) {
    targetLabel.setText(messages.getTranslation("Merge_into") + ": " + url.toDecodedString());
  }

  /**
   * @return <code>true</code> to ignore ancestry.
   */
  boolean isIgnoreAncestry() {
    return ignoreAncestryBox.isSelected();
  }

  /**
   * @return <code>true</code> to force deletions of changed items.
   */
  boolean isForce() {
    return forceBox.isSelected();
  }

  /**
   * @return <code>true</code> to only record the merge.
   */
  boolean isRecordOnly() {
    return recordOnlyBox.isSelected();
  }

  /**
   * @return <code>true</code> to try the merge without changing the working copy.
   */
  boolean isDryRun() {
    return dryRunBox.isSelected();
  }

  /**
   * @return <code>true</code> to ignore whitespace changes.
   */
  boolean isIgnoreWhitespace() {
    return ignoreWhitespaceBox.isSelected();
  }
}
