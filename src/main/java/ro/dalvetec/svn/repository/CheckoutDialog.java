package ro.dalvetec.svn.repository;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.files.PathUtils;
import ro.dalvetec.svn.util.DepthUtil;
import ro.dalvetec.svn.wc.WorkingCopyFormat;
import ro.dalvetec.ui.FileDialogs;
import ro.dalvetec.ui.BrowseTextField;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.MessageDialogs;
import ro.dalvetec.ui.application.RendererDelegate;
import ro.dalvetec.util.PlatformDetector;

/**
 * Dialog for choosing checkout options (either from SVN or from Working-copy.
 */
public abstract class CheckoutDialog extends BaseDialog implements
    CheckoutOptions {
  /**
   * The logger.
   */
  private static final Logger logger = Logger.getLogger(CheckoutDialog.class
      .getName());
  /** 
   * The flag for Working Copy mode. 
   */
  private boolean wcMode;
  /**
   * Remote URL to check out/switch to.
   */
  SVNURL baseUrl;
  /**
   * Start revision of remote 
   */
  SVNRevision startRevision;
  /**
   * End revision of remote
   */
  SVNRevision endRevision;
  /**
   * Repository URL.
   */
  private final BrowseTextField urlField = new BrowseTextField();
  /**
   * Listener to auto-fill destination directory to Working Copy with
   * repository path.
   */
  private final DirectoryAutoFillListener autoFillListener =
          new DirectoryAutoFillListener();
  /**
   * Listener to disable auto-fill when user has modified the destination on
   * his own.
   */
  private final DestinationSyncListener destinationListener =
          new DestinationSyncListener();
  /**
   * Destination directory.	
   */
  private final BrowseTextField destinationField = new BrowseTextField();
  /**
   * Destination directory to place the checked out working copy.
   */
  private File destinationDir;
  /**
   * The Working Copy format label.
   */
  private final JLabel formatLabel = new JLabel(
      messages.getTranslation("Working_copy_format") + ":");
  /**
   * SVN 1.8 format radio button.
   */
  private final JRadioButton svn18Button = new JRadioButton("SVN 1.8");
  /**
   * SVN 1.7 format radio button.
   */
  private final JRadioButton svn17Button = new JRadioButton("SVN 1.7");
  /**
   * Index of working copy format.
   */
  private int formatIndex;
  /**
   * Panel for choosing operation revision.
   */
  private final RevisionPanel revisionPanel = new RevisionPanel();
  /**
   * Operation revision
   */
  private SVNRevision revision;
  /**
   * Checkout depth.
   */
  private final JComboBox depthCombo = new JComboBox();
  /**
   * Flag to ignore externals.
   */
  private final JCheckBox ignoreExternalsBox =
          new JCheckBox(messages.getTranslation("Ignore_externals"));

  /**
   * @param wcMode <code>true</code> for working-copy based operation (with
   * panels for entering different data).
   */
  CheckoutDialog(boolean wcMode) {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    this.wcMode = wcMode;
    this.buildLayout();
  }

  /**
   * Build working layout.
   */
  private void buildLayout() {
    // Columns: 0 holds labels, 1 to 3 hold inputs, with the browse button in column 3 so its right
    // edge lines up with the URL field.
    JPanel contentPane = new JPanel(new GridBagLayout());
    this.getContentPane().add(contentPane);

    // URL field
    JLabel urlLabel = new JLabel(messages.getTranslation("Repository_url") + ":");
    urlLabel.setLabelFor(urlField);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 0, 0);

    contentPane.add(urlLabel, gbc);
    // Keeps the computed height and fixes the preferred width at 350.
    urlField.setPreferredSize(new Dimension(350,
            urlField.getPreferredSize().height));
    urlField.setEditable(true);

    gbc.gridx++;
    gbc.gridwidth = 3;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 5, 0, 0);
    contentPane.add(urlField, gbc);

    // Destination directory field
    JLabel destLabel = new JLabel(messages.getTranslation(
            wcMode ? "Svn_wc_location" : "Destination_directory") + ":");
    destLabel.setLabelFor(destinationField);

    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(11, 0, 0, 0);

    contentPane.add(destLabel, gbc);
    destinationField.setDefaultWidth(300);
    // The sync listener starts disabled and is enabled only after the first Browse, so typing
    // before that does not change the auto-fill default.
    destinationField.getDocument().addDocumentListener(destinationListener);


    gbc.gridx++;
    gbc.gridwidth = 2;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(11, 5, 0, 0);
    contentPane.add(destinationField, gbc);

    // Browse destination button
    JButton browseButton = new JButton(messages.getTranslation("Browse"));
    browseButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        FileDialogs fileDialogs = FileDialogs.getInstance();
        fileDialogs.setDialogTitle(messages.getTranslation("Choose"));
        File dir = fileDialogs.chooseFile(true);

        if (dir != null) {
          String dirPath = null;
          try {
            dirPath = dir.getCanonicalPath();

            // The chosen directory becomes the auto-fill default, and the field gets that
            // directory plus the URL's last segment, e.g. /home/u/work and .../repo/trunk give
            // /home/u/work/trunk.
            autoFillListener.setDefaultDestination(dirPath);
            String urlLastSegment = getUrlLastSegment();
            String suffix = urlLastSegment == null ? "" : File.separator
                    + urlLastSegment;
            String destination = dirPath + suffix;
            // Sync is off during this setText so the appended segment is not recorded as the
            // default; turned on afterwards, later user edits become the default.
            destinationListener.setSyncEnabled(false);
            destinationField.setText(destination);
            destinationListener.setSyncEnabled(true);
          } catch (IOException ex) {
            if (logger.isDebugEnabled()) {
              logger.debug("Could not obtain canonical path for "
                      + "selected directory to check out: " + dir, ex);
            }
          }
        }
      }
    });
    // Skips the two columns taken by the destination field.
    gbc.gridx += 2;
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    contentPane.add(browseButton, gbc);


    // SVN WC format radios
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.insets = new Insets(7, 0, 0, 0);
    contentPane.add(formatLabel, gbc);
    ButtonGroup bgroup = new ButtonGroup();
    bgroup.add(svn18Button);
    bgroup.add(svn17Button);
    // set default format (according to configuration)
    selectFormatRadio();
    gbc.gridx++;
    gbc.insets = new Insets(7, 5, 0, 0);
    contentPane.add(svn18Button, gbc);
    gbc.gridx++;
    contentPane.add(svn17Button, gbc);

    // Depth
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.insets = new Insets(7, 0, 0, 0);
    contentPane.add(new JLabel(messages.getTranslation("Depth") + ":"), gbc);
    depthCombo.addItem(SVNDepth.INFINITY);
    depthCombo.addItem(SVNDepth.IMMEDIATES);
    depthCombo.addItem(SVNDepth.FILES);
    depthCombo.addItem(SVNDepth.EMPTY);
    depthCombo.setSelectedItem(SVNDepth.INFINITY);
    depthCombo.setRenderer(new RendererDelegate(depthCombo.getRenderer()){
      @Override
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
        Object extractedValue = DepthUtil.getDepthLabel((SVNDepth)value, false);
        return super.getListCellRendererComponent(list, extractedValue, index, isSelected, cellHasFocus);
      }
    });
    // Only SELECTED events are handled, since a change also fires DESELECTED for the old item;
    // ignore externals is enabled only at INFINITY depth.
    depthCombo.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // Disabling does not clear the selection, so isIgnoreExternals still reports the checked
          // state.
          ignoreExternalsBox.setEnabled(depthCombo.getSelectedItem() == SVNDepth.INFINITY);
        }
      }
    });
    gbc.gridx++;
    gbc.gridwidth = 3;
    gbc.weightx = 1.0d;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(7, 5, 0, 0);
    contentPane.add(depthCombo, gbc);

    // Ignore externals
    gbc.gridy++;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 5, 0, 0);
    contentPane.add(ignoreExternalsBox, gbc);

    // Revision panel
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 4;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(11, 0, 0, 0);
    contentPane.add(revisionPanel, gbc);

    // Add last row filler
    gbc.gridy++;
    // The empty panel takes all extra vertical space so the rows stay at the top.
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    contentPane.add(new JPanel(), gbc);

    if (PlatformDetector.isMacOS()) {
      // Applied before pack so the packed width is at least 450 on macOS.
      setMinimumWidthForPack(450);
    }
    pack();
  }

  /**
   * Select the SVN format radio button based on current configuration.
   */
  private void selectFormatRadio() {
    // Also called from configure so a reused dialog reflects the current configuration.
    boolean svn17 = WorkingCopyFormat.isSvn17Format();
    svn18Button.setSelected(!svn17);
    svn17Button.setSelected(svn17);
  }

  /**
   * Show the dialog.
   * 
   * @see javax.swing.Window#setVisible(boolean)
   */
  @Override
  @Deprecated
  public void setVisible(boolean visible) {
    // Auto-fill is attached on show, only in working copy mode, and detached on hide, so repeated
    // showings never add it twice.
    if (visible) {
      if (wcMode) {
        // configure sets the URL text before showing, so the initial URL does not trigger
        // auto-fill; only later edits do.
        urlField.getDocument().addDocumentListener(autoFillListener);
      }
    } else {
      urlField.getDocument().removeDocumentListener(autoFillListener);
    }
    super.setVisible(visible);
  }

  /**
   * Configure the settings for the dialog.
   * 
   * @param svnContext The SVN context.
   * @param baseUrl The URL to be configured.
   * @param startRevision The start revision.
   * @param endRevision The end revision.
   * @param showRevisionPanel <code>true</code> to show the revision panel.
   * @param showFormatRadios <code>true</code> to show the working copy format
   *            radio buttons.
   */
  public void configure(SvnContext svnContext, SVNURL baseUrl, 
          SVNRevision startRevision, SVNRevision endRevision, boolean showRevisionPanel,
          boolean showFormatRadios) {
    // baseUrl may be null and gives an empty URL field, but startRevision must not be null because
    // its number is read below.
    this.baseUrl = baseUrl;
    this.startRevision = startRevision;
    this.endRevision = endRevision;
    urlField.setText(baseUrl != null ? baseUrl.toDecodedString() : "");
    if (showFormatRadios) {
      formatLabel.setVisible(true);
      svn18Button.setVisible(true);
      svn17Button.setVisible(true);
      selectFormatRadio();
    } else {
      formatLabel.setVisible(false);
      svn18Button.setVisible(false);
      svn17Button.setVisible(false);
    }
    revisionPanel.initialize(this, svnContext);
    revisionPanel.setDefaultRevisionNumber(startRevision.getNumber());
    revisionPanel.setVisible(showRevisionPanel);
    if (PlatformDetector.isMacOS()) {
      setMinimumWidthForPack(450);
    }
    // Shown last, after every field and the revision panel are set.
    this.setVisible(true);
  }

  /**
   * Get the last segment from the URL entered in URL field.
   * 
   * @return Last segment string corresponding to the URL.
   */
  private String getUrlLastSegment() {
    String lastSegment = null;
    String text = urlField.getText();
    if (text != null) {
      text = text.trim();

      try {
        // Make sure a valid repo location has been provided
        SVNURL.parseURIDecoded(text);

        while (text.length() > 0) {
          int slashIndex = text.lastIndexOf('/');
          if (slashIndex == -1) {
            // No folder separator at all (?) - no last segment of this URL
            break;
          }
          if (slashIndex == text.length() - 1) {
            // Strip the trailing slash
            text = text.substring(0, slashIndex);
          } else if (slashIndex < text.length() - 1) {
            lastSegment = text.substring(slashIndex + 1).trim();
            break;
          }
        }
      } catch (SVNException e) {
        // Invalid URL - don't return any last segment
      }
    }
    return lastSegment;
  }

  /**
   * The implementation response when OK button is pushed.
   */
  @Override
  public void doOk() {
    // Checks run in order and the dialog stays open on the first failure: URL, non-blank
    // destination, versioned destination, then revision.
    String theUrl = urlField.getText().trim();
    // Check URL first
    try {
      SVNURL.parseURIDecoded(theUrl);
    } catch (SVNException ex) {
      MessageDialogs.showMessage(messages.getTranslation("Invalid_url") + ": '"
              + theUrl + "'.", messages.getTranslation("Error"),
              JOptionPane.ERROR_MESSAGE);

      // Wrong URL
      return;
    }
    // Check destination dir not empty
    String dest = destinationField.getText();
    if (dest.trim().length() == 0) {
      MessageDialogs.showMessage(
              messages.getTranslation("Please_choose_destination_directory"),
              messages.getTranslation("Error"),
              JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Check destination directory
    destinationDir = new File(PathUtils.normalizePath(dest));
    // destinationDir is assigned before the remaining checks, so it keeps the new path even when
    // one of them stops the OK.
    if (wcMode) {
      // Destination directory is a versioned path
      if (destinationDir.isDirectory() && SVNWCUtil.isVersionedDirectory(destinationDir)) {
        MessageDialogs.showMessage(messages.getTranslation("Svn_directory_already_versioned"),
            messages.getTranslation("Warning"),
            JOptionPane.WARNING_MESSAGE);
        return;
      }
    }
    // Stores the format code from FORMAT_CODES at position 0 for SVN 1.8 or 1 for SVN 1.7, not the
    // position itself.
    formatIndex = WorkingCopyFormat.FORMAT_CODES[(svn18Button.isSelected() ? 0 : 1)];
    revision = revisionPanel.getSelectedRevision();
    if (revision == null) {
      // Bad operation revision. 
      return;
    }
    // Reached only when every check has passed and all values are stored.
    super.doOk();
  }
  
  /**
   * @see ro.dalvetec.svn.repository.CheckoutOptions#getUrlText()
   */
  @Override
  public String getUrlText() {
    return urlField.getText();
  }

  /**
   * Get the start revision.
   * If the URL was not changed revision is the same with init start revision.
   * 
   * @return The start revision.
   */
  @Override
  public SVNRevision getStartRevision() {
    // HEAD unless the current URL parses and equals baseUrl; an edited, invalid or null base URL
    // therefore gives HEAD.
    SVNRevision rev = SVNRevision.HEAD;
    try {
      SVNURL newUrl = SVNURL.parseURIDecoded(urlField.getText().trim());
      if (newUrl.equals(baseUrl)) {
        rev = startRevision;
      }
    } catch (SVNException e) {
      // Ignore
    }
    return rev;
  }

  /**
   * Get the operation revision.
   * If the URL was not changed revision is the same with init start revision.
   * 
   * @return The start revision.
   */
  @Override
  public SVNRevision getOperationRevision() {
    // Returns the start revision, not the revision chosen in the revision panel.
    return getStartRevision();
  }

  /**
   * Get the end revision.
   * If the URL was not changed revision is the same with init end revision.
   * 
   * @return The end revision.
   */
  @Override
  public SVNRevision getEndRevision() {
    SVNRevision rev = SVNRevision.HEAD;
    try {
      SVNURL newUrl = SVNURL.parseURIDecoded(urlField.getText().trim());
      if (newUrl.equals(baseUrl)) {
        rev = endRevision;
      }
    } catch (SVNException e) {
      // Ignore
    }
    return rev;
  }

  /**
   * Get the destination directory.
   * 
   * @return Destination directory.
   */
  public File getDestinationDir() {
    return destinationDir;
  }

  /**
   * Get the index of the selected working copy format (see {@link WorkingCopyFormat}.
   * 
   * @return The format index.
   */
  public int getFormatIndex() {
    return formatIndex;
  }

  /**
   * Get the revision to be used in operation.
   * 
   * @return The revision.
   */
  public SVNRevision getRevision() {
    return revision;
  }

  /**
   * Get the selected depth.
   * 
   * @return The depth.
   */
  public SVNDepth getDepth() {
    return (SVNDepth)depthCombo.getSelectedItem();
  }

  /**
   * Get the ignore externals option.
   * 
   * @return <code>true</code> to ignore externals.
   */
  public boolean isIgnoreExternals() {
    return ignoreExternalsBox.isSelected();
  }
  
  /**
   * Set the default destination location. 
   * 
   * @param destinationDir The destination location.
   */
  public void setDestinationPath(String destinationDir){
    this.destinationField.setText(destinationDir);
  }
  
  /**
   * Default state for ignore externals option.
   * 
   * @param ignoreExternals <code>true</code> to ignore externals.
   */
  public void setIgnoreExternals(boolean ignoreExternals){
    this.ignoreExternalsBox.setSelected(ignoreExternals);
  }
  
  /**
   * Set the value of the revision to be opened.
   * 
   * @param invocationRevision The revision.
   */
  public void setRevisionNumber(long invocationRevision){
    // Selects the specific revision radio so the written number is the one that gets used.
    this.revisionPanel.specificRevisionRadio.setSelected(true);
    this.revisionPanel.revisionField.setText(String.valueOf(invocationRevision));
  }

  /**
   * Auto-fill listener for destination directory. Fills in the destination
   * directory from the last segment of the repository path.
   */
  private class DirectoryAutoFillListener implements DocumentListener {
    /**
     * Default destination dir. value, set from some other way.
     */
    private String defaultDestination = null;
    /**
     * Flag saying if auto-fill is currently executing.
     */
    private boolean updating = false;

    /**
     * Set default destination, to be used with empty repository path.
     *
     * @param defaultDestination The default destination dir.
     */
    private void setDefaultDestination(String defaultDestination) {
      // Ignored while auto-fill runs, because its setText fires the sync listener, which would
      // otherwise record the auto-filled path as the default.
      if (!updating) {
        this.defaultDestination = defaultDestination;
      }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      updateDestination();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      updateDestination();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      updateDestination();
    }

    private void updateDestination() {
      updating = true;
      // A URL with no last segment resets the field to the default destination.
      String path = CheckoutDialog.this.getUrlLastSegment();
      if (path != null) {
        // Get the default workspace location from preferences
        Options opts = Options.getInstance();
        // A blank workspace location counts as not set.
        String ws = opts.getStringProperty("svn.workspace.location");
        if (ws != null) {
          ws = ws.trim();
          if (ws.isEmpty()) {
            ws = null;
          }
        }
        String text = destinationField.getText();
        if (text != null) {
          text = text.trim();
          if (text.isEmpty()) {
            text = null;
          }
          // When the field differs from the default, its last component (the previously appended
          // segment) is replaced, e.g. "/w/trunk" with a new URL ending in b1 gives "/w/b1"; text
          // equal to the default is only extended, "/w" giving "/w/b1".
          if (text != null && !text.equals(defaultDestination)) {
            // Text differs from the default destination: strip its last segment
            int idx = text.lastIndexOf(File.separator);
            if (idx != -1) {
              text = text.substring(0, idx).trim();
            }
          }
          // An empty field falls back on the workspace location; if that is also unset the field
          // is left as is.
          if (text == null) {
            // Fall back on pre-set default ws location
            text = ws;
          }
          // Avoids doubling the separator when the base already ends with one.
          if (text != null) {
            destinationField.setText(
                    text + (text.endsWith(File.separator) ? "" : File.separatorChar) + path);
          }
        }
      } else {
        destinationField.setText(defaultDestination);
      }
      updating = false;
    }
  }

  /**
   * Synchronisation listener to disable auto-fill for destination directory
   * in case the user has started tuning this field.
   */
  private class DestinationSyncListener implements DocumentListener {
    /**
     * Flag mentioning if the synchronisation with the auto-fill listener is
     * enabled.
     */
    private boolean enabled = false;

    private void setSyncEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      // While enabled, every edit records the field's text as the default, so later URL changes
      // append to the user's own path.
      if (enabled) {
        autoFillListener.setDefaultDestination(destinationField.getText());
      }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      if (enabled) {
        autoFillListener.setDefaultDestination(destinationField.getText());
      }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      if (enabled) {
        autoFillListener.setDefaultDestination(destinationField.getText());
      }
    }
  }

}
