/*
 * A titled panel lets the user enter a repository URL with an optional @revision suffix, pick one
 * with a browse button, or hand the typed location to a history callback. parseSelection is the
 * single parser behind validation, browsing and the history button: it splits off a numeric peg
 * revision and parses the rest as a URL. The URL field's tooltip follows its text as the user
 * types or picks entries. layoutComponents is separate from the constructor, so the grid is only
 * laid out when the owner calls it.
 */
package ro.dalvetec.svn.wc.merge.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.svn.repository.RepositoryInfo;
import ro.dalvetec.ui.UrlComboBox;
import ro.dalvetec.ui.application.MessageDialogs;
import ro.dalvetec.ui.application.RendererDelegate;
import ro.dalvetec.ui.application.UiBorders;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberParseException;

/**
 * Panel to get {@link SVNURL} and {@link SVNRevision} values.
 *
 */
class UrlRevisionPanel extends JPanel {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = Logger.getLogger(UrlRevisionPanel.class.getName());

  /**
   * Internationalized messages provider.
   */
  protected static final Messages messages = MessagesProvider.getMessages();

  /**
   * Label of the svn url input field.
   */
  final JLabel label = new JLabel();

  /**
   * Url combo box.
   */
  final UrlComboBox urlField = new UrlComboBox(null);

  /**
   * Internationalized browse button.
   */
  final JButton browseButton = new JButton(messages.getTranslation("Browse"));

  /**
   * Internationalized history button.
   */
  final JButton historyButton = new JButton(messages.getTranslation("History"));

  /**
   * Constructor.
   *
   * @param title title of the panel.
   * @param labelText text of the label.
   * @param repository the underlying repository.
   * @param locationCallback callback to handle history button calls.
   */
  UrlRevisionPanel(
      final String title,
      final String labelText,
      final RepositoryAccess repository,
      LocationCallback locationCallback) {

    // The titled border is wrapped around an empty border of 3, 3, 7, 3 pixels of inner padding.
    setBorder(UiBorders.compound(
        UiBorders.titled(title),
        UiBorders.empty(3, 3, 7, 3)));

    // Label
    label.setText(labelText);
    label.setLabelFor(urlField);

    urlField.setRenderer(new RendererDelegate(urlField.getRenderer()) {
      /**
       * {@inheritDoc}
       * @see ro.dalvetec.ui.application.RendererDelegate#getListCellRendererComponent(
       * javax.swing.JList, java.lang.Object, int, boolean, boolean)
       */
      @Override
      public Component getListCellRendererComponent(
          JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Each entry in the drop-down gets its own value as tooltip, so long URLs can be read in
        // full.
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (c instanceof JComponent) {
          ((JComponent) c).setToolTipText(value + "");
        }

        return c;
      }
    });

    // Action listener for URL
    urlField.addActionListener(new ActionListener() {
      /**
       * {@inheritDoc}
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {
        updateTooltip();
      }
    });
    // Listening to all three key events on the editor keeps the tooltip in step with typed text,
    // which the combo's action listener alone does not report.
    urlField.getEditor().getEditorComponent().addKeyListener(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent e) {
        updateTooltip();
      }

      @Override
      public void keyReleased(KeyEvent e) {
        updateTooltip();
      }

      @Override
      public void keyPressed(KeyEvent e) {
        updateTooltip();
      }
    });

    // Action listener for Browse button
    browseButton.addActionListener(new ActionListener() {
      /**
       * {@inheritDoc}
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {

        // Browsing starts at the repository root at HEAD unless the field holds a parsable
        // location.
        SVNURL startUrl = repository.getRootUrl();
        SVNRevision startRevision = SVNRevision.HEAD;
        try {
          try {

            final UrlRevision info = parseSelection();
            startUrl = info.url;
            startRevision = info.revision;

          } catch (SVNException ex) {
            // Only the error from an empty field is swallowed, leaving the root and HEAD defaults
            // in place; every other parse error reaches the outer handler and is shown to the
            // user.
            if (SVNErrorCode.BAD_URL != ex.getErrorMessage().getErrorCode()
                || !ex.getMessage().contains("Malformed URL ''")) {
              throw ex;
            }
          }

          final RepositoryInfo repositoryInfo = repository.getRepositoryInfo(startUrl, startRevision);
          if (repositoryInfo != null) {

            String location = repositoryInfo.getUrl().toDecodedString();
            // Only a numbered revision is written back as a suffix, e.g. revision 15 gives a value
            // ending in @15.
            if (startRevision.getNumber() > 0) {
              location += '@' + startRevision.toString();
            }

            urlField.setValue(location);
          }

        } catch (SVNException ex) {
          if (LOG.isDebugEnabled()) {
            LOG.debug(ex, ex);
          }
          showError(ex.getMessage());
        }
      }
    });

    // Add action listener for history button if needed.
    if (locationCallback != null) {
      // Without a callback the history button is still laid out by layoutComponents, but it has no
      // listener and does nothing.
      historyButton.addActionListener(new ActionListener() {
        /**
         * {@inheritDoc}
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
          try {

            locationCallback.accept(parseSelection());

          } catch (SVNException ex) {
            if (LOG.isDebugEnabled()) {
              LOG.debug(ex, ex);
            }
            showError(ex.getMessage());
          }
        }
      });
    }
  }

  /**
   * Update tooltip.
   */
  private void updateTooltip() {

    // Sets the tooltip to the field's current text.
    urlField.setToolTipText(urlField.getValue());
  }

  /**
   * Layout components.
   */
  void layoutComponents() {

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // Row 0 holds the label across both columns; row 1 holds the growing URL field and the browse
    // button; row 2 holds the history button under browse.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    add(label, gbc);

    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Insets are changed in place, so the browse button inherits the top gap of 3 and adds a left
    // gap of 5; the history button gets a fresh Insets so these changes do not carry over.
    gbc.insets.top = 3;
    add(urlField, gbc);

    gbc.gridx++;
    gbc.weightx = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 5;
    add(browseButton, gbc);

    gbc.gridy++;
    gbc.weightx = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(7, 5, 0, 0);
    add(historyButton, gbc);
  }

  /**
   * Check wether we have valid url, showing an error if not.
   *
   * @return <code>true</code> if url is ok.
   */
  boolean isValidUrl() {

    // Stays false on any parse error, and the error is shown here, so callers only need the
    // result.
    boolean isValid = false;
    try {

      parseSelection();
      isValid = true;

    } catch (SVNException ex) {

      if (LOG.isDebugEnabled()) {
        LOG.debug(ex, ex);
      }
      showError(ex.getMessage());
    }
    return isValid;
  }

  /**
   * Display an error message.
   *
   * @param message message to display
   */
  void showError(String message) {

    MessageDialogs.showMessage(message, messages.getTranslation("Error"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Parse current selection.
   *
   * @return {@link UrlRevision} object.
   *
   * @throws SVNException if the url or the peg revision is invalid.
   */
  UrlRevision parseSelection() throws SVNException {

    SVNRevision svnRevision = SVNRevision.HEAD;

    SVNException exception = null;

    // The value is trimmed first, so trailing spaces cannot break the revision suffix.
    String location = urlField.getValue().trim();

    int slash = location.lastIndexOf('/');
    int at = location.lastIndexOf('@');
    // An @ is treated as a revision marker only when it comes after the last slash, so an @
    // earlier in the location is left as part of the URL; e.g. a value ending in /trunk@15 yields
    // revision 15 and the text before the @.
    if (slash > 0 && at > 0 && at > slash) {

      final String peg = location.substring(at + 1);

      try {

        long longValue = IntParser.parseLong(peg);
        // Zero and negative numbers are rejected the same way as text that is not a number.
        if (longValue < 1) {
          throw new NumberParseException(null);
        }
        svnRevision = SVNRevision.create(longValue);
        location = location.substring(0, at);

      } catch (NumberParseException e) {

        String message = "Invalid peg revision: " + peg;
        SVNErrorMessage errorMessage = SVNErrorMessage.create(SVNErrorCode.REVISION_NUMBER_PARSE_ERROR, message);
        // The revision error is kept rather than thrown, and the location keeps its @ suffix in
        // this case.
        exception = new SVNException(errorMessage);
      }
    }

    // The URL is parsed before the stored revision error is thrown, so a malformed URL is reported
    // first.
    SVNURL url = SVNURL.parseURIDecoded(location);

    if (exception != null) {
      throw exception;
    }

    return new UrlRevision(url, svnRevision);
  }

  /**
   * Set url.
   *
   * @param newUrl new url.
   */
  void setUrl(String newUrl) {

    if (newUrl == null) {

      // A null argument clears the selected item instead of writing null text into the field.
      urlField.setSelectedItem(null);

    } else {

      urlField.setValue(newUrl);
    }
  }

  /**
   * Location accepter.
   *
   */
  interface LocationCallback {

    /**
     * Callback method.
     *
     * @param urlRevision the location.
     */
    public void accept(UrlRevision urlRevision);
  }
}
