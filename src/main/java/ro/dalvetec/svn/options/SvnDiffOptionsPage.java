package ro.dalvetec.svn.options;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.exml.LinkLabel;
import ro.dalvetec.licensemanager.LicenseManager;
import ro.dalvetec.options.OptionPane;
import ro.dalvetec.options.OptionsStorage;
import ro.dalvetec.svn.util.SvnUtil;
import ro.dalvetec.ui.BrowseTextField;
import ro.dalvetec.ui.FileChooser;
import ro.dalvetec.ui.FileChooserSingleton;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.EnumComboBoxModel;
import ro.dalvetec.ui.application.RendererDelegate;
import ro.dalvetec.ui.application.actions.BrowseButton;
import ro.dalvetec.ui.toolbar.ToolbarBuilder;
import ro.dalvetec.ui.toolbar.ToolbarPanel;

/**
 * Option page for file diff options.
 */
public class SvnDiffOptionsPage extends OptionPane {
  /**
   * The title for the Diff panel.
   */
  private static final String DIFF_TITLE = "Diff";
  /**
   * The i18n key for the diff page.
   */
  private static final String PANE_KEY = "key.svn.diff.option.pane";
  /**
   * Options storage.
   */
  private final OptionsStorage optionsStore;
  /**
   * The diff complexity level combo box.
   */
  private EnumComboBoxModel complexityCombo = new EnumComboBoxModel(DiffInfo.ComplexityLevel.values());
  /**
   * The check box for show/hide pseudo conflicts.
   */
  private final JCheckBox pseudoConflictsBox = new JCheckBox(messages.getTranslation("Show_pseudo_conflicts"));
  /**
   * The checkbox for use an external comparator.
   */
  private final JCheckBox externalComparatorBox = new JCheckBox(messages.getTranslation("Use_external_comparator"));
  /**
   * The button to open file chooser to select the external comparator.
   */
  private BrowseButton browseButton;
  /**
   * The path to the external comparator.
   */
  private BrowseTextField comparatorPathField;

  /**
   * Create default options page.
   */
  public SvnDiffOptionsPage(){
    // The page gets a storage of its own; it is read only when the compare-colors link is activated.
    this(new OptionsStorage());
  }

  /**
   * Constructor.
   * @param optionsStore  Options storage
   */
  public SvnDiffOptionsPage(final OptionsStorage optionsStore) {
    super(messages.getTranslation(DIFF_TITLE), PANE_KEY);
    this.optionsStore = optionsStore;
  }

  /**
   * Called to build this panel.
   */
  @Override
  protected void buildPanel() {
    // Reading the two comparator fields in its item listener works only because they are assigned
    // later in buildExternalComparatorPanel, before any item event can fire.
    pseudoConflictsBox.setFocusable(false);
  	addComponent( pseudoConflictsBox);

    buildExternalComparatorPanel();
    // Differences complexity level
    addLabeledComponent(messages.getTranslation("Comparison_complexity_level") + ":", complexityCombo);
    // The model holds only ComplexityLevel values, so the cast holds; the list shows the localized
    // name from getNameKey instead of the enum's own text.
    this.complexityCombo.setRenderer(new RendererDelegate(complexityCombo.getRenderer()) {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object extractedValue = SvnDiffOptionsPage.messages.getTranslation(((DiffInfo.ComplexityLevel)value).getNameKey());
        return super.getListCellRendererComponent(list, extractedValue, index, isSelected, cellHasFocus);
      }
    });

    // Message label
    if (!LicenseManager.getInstance().isRestricted()) {
      // The link appears only when the license is not restricted and opens the color option pane
      // under its key.
      final JLabel messageLabel = new LinkLabel(messages.getTranslation("Customize_compare_colors")) {
        @Override
        protected void linkActivated() {
          // Open color options page
          optionsStore.showOptionPane(null, "key.diff.colors.option.pane", false);
        }
      };
      messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
      addComponent(messageLabel);
    }

    // This must stay last: loadSettings writes browseButton and comparatorPathField, which
    // buildExternalComparatorPanel creates.
    loadSettings();
  }

  /**
   * Add a field to add the external comparator.
   */
  private void buildExternalComparatorPanel() {
    JPanel comparatorPanel = new JPanel(new GridBagLayout());
    // Keeps the path field's editability and the button's enabled state in step with the checkbox
    // whenever its state changes.
    externalComparatorBox.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean isUseExternal = externalComparatorBox.isSelected();
         comparatorPathField.setEditable(isUseExternal);
         browseButton.setEnabled(isUseExternal);
      }
    });
    addComponent(externalComparatorBox);

    comparatorPathField = new BrowseTextField();
    comparatorPathField.setDefaultWidth(300);
    // Reset preferred size and width.
    Dimension prefSize = comparatorPathField.getPreferredSize();
    // Keeps the computed height but forces the preferred width to 400, overriding the default
    // width of 300 set above.
    prefSize.width = 400;
    comparatorPathField.setPreferredSize(prefSize);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    // Leaves a 3 pixel gap between the path field and the browse button.
    gridBagConstraints.insets = new Insets(0, 0, 0, 3);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    comparatorPanel.add(comparatorPathField, gridBagConstraints);

    // Add the browse button
    this.browseButton = new BrowseButton(
        messages.getTranslation("Browse"),
        Icons.getIcon("/images/Open16.gif"), null,
        "Browse") {

      @Override
      protected void performAction(ActionEvent e) {
        // The chooser instance is shared, so mode, single selection and title are set again on
        // every open.
        FileChooser chooser = FileChooserSingleton.getFileChooserInstance();
        chooser.setFileSelectionMode(FileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle(uiMessages.getTranslation("Choose"));

        if (chooser.showOpenDialog() == FileChooser.APPROVE_OPTION) {
          File selectedFile = null;
          if ((selectedFile = chooser.getSelectedFile()) != null) {
            // The field holds a command line: the absolute path of the chosen program followed by
            // the diff argument suffix.
            String applicationParams = selectedFile.getAbsolutePath() + SvnUtil.getDiffArgumentsSuffix();
            comparatorPathField.setText(applicationParams);
          }
        }
      }
    };
    
    // The button takes the next column with no stretch, so the field (weight 1) takes all extra
    // width; the 3 pixel right inset carries over.
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.weightx = 0;

    ToolbarBuilder browseButtonWrapper = new ToolbarBuilder(null);
    browseButtonWrapper.addButton(browseButton);
    ToolbarPanel browseButtonPanel = new ToolbarPanel(FlowLayout.LEFT, browseButtonWrapper.getToolbar());
    
    comparatorPanel.add(browseButtonPanel, gridBagConstraints);

    addComponent(comparatorPanel);
  }

  /**
   * Load settings 
   */
  @Override
  protected void loadSettings() {
    // The pseudo conflicts check box
    this.pseudoConflictsBox.setSelected(
        options.getBooleanProperty("diff.show.pseudo.conflicts"));
    // use as a default diffInfo to be used for computing
    // diff between changed files in case of a 3way diff
    DiffInfo diffInfo = (DiffInfo) options.getObjectProperty("three.way.diff.info.v12");
    // Conflicts complexity level
    DiffInfo.ComplexityLevel level = DiffInfo.ComplexityLevel.VERY_HIGH;
    for (DiffInfo.ComplexityLevel l : DiffInfo.ComplexityLevel.values()) {
      // Picks the first level, in declaration order, whose limit is at least the stored count; a
      // count above every limit keeps VERY_HIGH.
      if (diffInfo.maxNoOfDiffs <= l.getMaxDiffs()) {
        level = l;
        break;
      }
    }
    complexityCombo.setSelectedItem(level);

    // Add external comparator option
    this.setExternalComparatorEnabled(options.getBooleanProperty("svn.use.external.diff.application"));
    comparatorPathField.setText(options.getStringProperty("svn.external.comparator.path"));
  }

  /**
   * Set the external compare options to enabled/disabled.
   * 
   * @param externalEnabled <code>true</code> to enable the opitions to compare svn files with an external tool.
   */
  private void setExternalComparatorEnabled(boolean externalEnabled) {
    this.externalComparatorBox.setSelected(externalEnabled);
    this.browseButton.setEnabled(externalEnabled);
    this.comparatorPathField.setEditable(externalEnabled);
  }

  /**
   * @see ro.dalvetec.options.OptionPane#saveSettings()
   */
  @Override
  protected void saveSettings() {
    options.setBooleanProperty("diff.show.pseudo.conflicts", pseudoConflictsBox.isSelected());

    // Conflicts complexity level
    DiffInfo.ComplexityLevel level = (DiffInfo.ComplexityLevel) complexityCombo.getSelectedItem();
    // Only maxNoOfDiffs is overwritten; the rest of the stored DiffInfo is written back as read.
    DiffInfo diffInfo = (DiffInfo) options.getObjectProperty("three.way.diff.info.v12");
    diffInfo.maxNoOfDiffs = level.getMaxDiffs();
    options.setObjectProperty("three.way.diff.info.v12", diffInfo);

    // Check the path to the external comparator and disable the using it.
    if(externalComparatorBox.isSelected() && comparatorPathField.getText().trim().length() == 0) {
      // A checked box with a blank path is saved as unchecked; unchecking also fires the listener
      // and disables the field and button.
      externalComparatorBox.setSelected(false);
    }

    // The external comparator path.
    String comparatorPath = comparatorPathField.getText().trim();
    // A blank path is stored as null rather than as an empty string.
    options.setStringProperty(
        "svn.external.comparator.path",
        comparatorPath.length() > 0 ? comparatorPath : null);

    // The check box for externall comparator.
    options.setBooleanProperty(
        "svn.use.external.diff.application",
        externalComparatorBox.isSelected());
  }

  /**
   * @see ro.dalvetec.options.OptionPane#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "preferences-svn-diff";
  }

}
