package ro.dalvetec.svn.wc.merge.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import ro.dalvetec.svn.wc.status.VCItemStatus;

/**
 * The first panel of the merge wizard: the merge type, which decides the next panel.
 */
class MergeTypePanel extends MergePanelBase {
  /**
   * The radio of each merge type.
   */
  private final Map<MergeType, JRadioButton> radios = new EnumMap<MergeType, JRadioButton>(MergeType.class);
  /**
   * Shows the item merged into.
   */
  private final JLabel targetLabel = new JLabel();

  /**
   * Constructor.
   */
  MergeTypePanel() {
    super(PanelIds.MERGE_TYPE_PANEL_ID, messages.getTranslation("Merge_type"),
        messages.getTranslation("Merge_type_description"), "merge-type");
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 7, 0);
    add(targetLabel, gbc);
    ButtonGroup group = new ButtonGroup();
    String[] keys = {"Merge_revisions", "Synchronize_branch", "Reintegrate_branch", "Merge_2_urls"};
    for (MergeType type : MergeType.values()) {
      String key = keys[type.ordinal()];
      JRadioButton radio = new JRadioButton(messages.getTranslation(key));
      group.add(radio);
      radios.put(type, radio);
      gbc.gridy++;
      gbc.insets = new Insets(5, 0, 0, 0);
      add(radio, gbc);
      gbc.gridy++;
      gbc.insets = new Insets(0, 22, 0, 0);
      add(new JLabel(messages.getTranslation(key + "_description")), gbc);
    }
    radios.get(MergeType.MERGE_REVISIONS).setSelected(true);
    gbc.gridy++;
    gbc.weighty = 1;
    add(new JLabel(), gbc);
  }

  /**
   * Shows the item merged into.
   *
   * @param status The status of the working copy item merged into.
   * @param branchTag <code>true</code> if the merge sources must be branches or tags.
   */
  void setStatus(VCItemStatus status, boolean branchTag) {
    targetLabel.setText(messages.getTranslation("Merge_into") + ": " + status.getFile().getAbsolutePath());
  }

  /**
   * @return The chosen merge type.
   */
  MergeType getMergeType() {
    for (Map.Entry<MergeType, JRadioButton> entry : radios.entrySet()) {
      if (entry.getValue().isSelected()) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * @return The panel of the chosen merge type.
   * @see ro.dalvetec.ui.wizard.WizardPanel#getNextPanelId()
   */
  @Override
  public String getNextPanelId() {
    PanelIds[] next = {PanelIds.MERGE_REVISIONS_PANEL_ID, PanelIds.SYNCHRONIZE_BRANCH_PANEL_ID,
        PanelIds.REINTEGRATE_BRANCH_PANEL_ID, PanelIds.MERGE_2_URLS_PANEL_ID};
    return next[getMergeType().ordinal()].toString();
  }
}
