package ro.dalvetec.svn.repository;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tmatesoft.svn.core.wc.SVNRevision;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.ui.application.MessageDialogs;
import ro.dalvetec.ui.application.UiBorders;
import ro.dalvetec.util.IntParser;
import ro.dalvetec.util.NumberParseException;

/**
 * Panel for choosing the revision of an operation: HEAD or a revision number.
 */
class RevisionPanel extends JPanel {
  /**
   * Internationalized messages.
   */
  private static final Messages messages = MessagesProvider.getMessages();
  /**
   * The HEAD revision radio.
   */
  final JRadioButton headRevisionRadio = new JRadioButton(messages.getTranslation("HEAD_revision"));
  /**
   * The specific revision radio.
   */
  final JRadioButton specificRevisionRadio = new JRadioButton(messages.getTranslation("Revision") + ":");
  /**
   * The revision number field.
   */
  final JTextField revisionField = new JTextField(10);

  /**
   * Constructor.
   */
  RevisionPanel() {
    super(new GridBagLayout());
    setBorder(UiBorders.compound(UiBorders.titled(messages.getTranslation("Revision")),
        UiBorders.empty(3, 3, 3, 3)));
    ButtonGroup group = new ButtonGroup();
    group.add(headRevisionRadio);
    group.add(specificRevisionRadio);
    headRevisionRadio.setSelected(true);
    revisionField.setEnabled(false);
    specificRevisionRadio.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        revisionField.setEnabled(specificRevisionRadio.isSelected());
      }
    });

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 1;
    add(headRevisionRadio, gbc);
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    add(specificRevisionRadio, gbc);
    gbc.gridx++;
    gbc.weightx = 1;
    gbc.insets = new Insets(0, 5, 0, 0);
    add(revisionField, gbc);
  }

  /**
   * Prepares the panel for a showing: HEAD is selected.
   *
   * @param dialog The dialog holding the panel.
   * @param svnContext The SVN context.
   */
  void initialize(java.awt.Component dialog, SvnContext svnContext) {
    headRevisionRadio.setSelected(true);
    revisionField.setText("");
  }

  /**
   * @param revisionNumber The number offered in the revision field, ignored when negative
   * (HEAD and other unnumbered revisions).
   */
  void setDefaultRevisionNumber(long revisionNumber) {
    if (revisionNumber >= 0) {
      revisionField.setText(String.valueOf(revisionNumber));
    }
  }

  /**
   * @return The chosen revision, or <code>null</code> after telling the user the typed number is
   * not a revision.
   */
  SVNRevision getSelectedRevision() {
    if (headRevisionRadio.isSelected()) {
      return SVNRevision.HEAD;
    }
    String text = revisionField.getText();
    try {
      long number = IntParser.parseLong(text);
      if (number >= 0) {
        return SVNRevision.create(number);
      }
    } catch (NumberParseException e) {
      // Reported below
    }
    MessageDialogs.showMessage(messages.getTranslation("Invalid_revision") + ": '" + text.trim() + "'.",
        messages.getTranslation("Error"), JOptionPane.ERROR_MESSAGE);
    return null;
  }
}
