package ro.dalvetec.svn.wc.merge.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;

import ro.dalvetec.svn.SvnContext;

/**
 * Base of the merge panels that take source URLs: the first source URL, then the components the
 * panel adds, one under the other. Next leads to the options.
 */
abstract class MergeSourcePanelBase extends MergePanelBase {
  /**
   * The repository the sources are browsed in.
   */
  final RepositoryAccess repository = new RepositoryAccess();
  /**
   * The body of the panel.
   */
  private final JPanel body = new JPanel(new GridBagLayout());
  /**
   * The next row of the body.
   */
  private int row;
  /**
   * <code>true</code> when the sources must be branches or tags.
   */
  private boolean branchTag;
  /**
   * The first source URL.
   */
  final UrlRevisionPanel urlPanel;

  /**
   * @param id The id of this panel.
   * @param title The title of the panel.
   * @param description The description of the panel.
   * @param helpIndex Relative help page URL.
   * @param urlTitle The title of the first source URL.
   */
  MergeSourcePanelBase(PanelIds id, String title, String description, String helpIndex, String urlTitle) {
    super(id, title, description, helpIndex);
    setLayout(new BorderLayout());
    add(body, BorderLayout.NORTH);
    urlPanel = addUrlPanel(urlTitle);
  }

  /**
   * @return The first source URL with its peg revision.
   * @throws SVNException When the URL or its peg revision is invalid.
   */
  UrlRevision getUrlRevision() throws SVNException {
    return urlPanel.parseSelection();
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardPanel#isInputValid()
   */
  @Override
  public boolean isInputValid() {
    return checkSource(urlPanel);
  }

  /**
   * Adds a source URL panel.
   *
   * @param title The title of the URL panel.
   * @return The URL panel.
   */
  UrlRevisionPanel addUrlPanel(String title) {
    UrlRevisionPanel panel = new UrlRevisionPanel(title, messages.getTranslation("Url") + ":", repository, null);
    panel.layoutComponents();
    addRow(panel);
    return panel;
  }

  /**
   * Adds a labeled component.
   *
   * @param label The label's text.
   * @param component The component.
   */
  void addLabeled(String label, JComponent component) {
    JLabel jLabel = new JLabel(label);
    jLabel.setLabelFor(component);
    addRow(jLabel);
    addRow(component);
  }

  /**
   * @param component A component on a row of its own.
   */
  private void addRow(JComponent component) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = row++;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 0, 0, 0);
    body.add(component, gbc);
  }

  /**
   * Sets the working copy item merged into.
   *
   * @param path The item's path.
   * @param url The item's URL.
   * @param revision The item's base revision.
   * @param lastChangedRevision The revision the item last changed in.
   * @param isDirectory <code>true</code> for a folder.
   * @param branchTag <code>true</code> if the merge sources must be branches or tags.
   * @param rootUrl The root URL of the repository.
   * @param svnContext The SVN context.
   */
  void setParameters(String path, SVNURL url, SVNRevision revision, SVNRevision lastChangedRevision,
      boolean isDirectory, boolean branchTag, SVNURL rootUrl, SvnContext svnContext) {
    this.branchTag = branchTag;
    repository.setRootUrl(rootUrl);
  }

  /**
   * @see ro.dalvetec.ui.wizard.WizardPanel#getNextPanelId()
   */
  @Override
  public String getNextPanelId() {
    return PanelIds.MERGE_OPTIONS_PANEL_ID.toString();
  }

  /**
   * Checks a source URL, telling the user what is wrong.
   *
   * @param panel The URL panel.
   * @return <code>true</code> when the URL is valid, with a valid peg revision, and is a branch or
   * a tag where it must be.
   */
  boolean checkSource(UrlRevisionPanel panel) {
    if (!panel.isValidUrl()) {
      return false;
    }
    if (branchTag) {
      try {
        String path = panel.parseSelection().url.getPath() + "/";
        if (!path.contains("/branches/") && !path.contains("/tags/")) {
          panel.showError(messages.getTranslation("Source_must_be_branch_or_tag"));
          return false;
        }
      } catch (SVNException e) {
        // Checked above
      }
    }
    return true;
  }
}
