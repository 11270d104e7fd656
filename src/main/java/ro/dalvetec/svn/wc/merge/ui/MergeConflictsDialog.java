/*
 * Shows the conflicts left by a merge in a table and lets the user resolve them, either all at
 * once for incoming or outgoing changes or one row at a time in an editor. The dialog is a single
 * lazily created instance, so the table and the SVN context stored by showConflicts carry over
 * between calls. showConflicts must run before any edit, because editConflict reads the stored
 * context to choose the base revision and the resolver. Callers read the final state of the items
 * back through getConflicts.
 */
package ro.dalvetec.svn.wc.merge.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.util.SvnUtil;
import ro.dalvetec.svn.wc.merge.ConflictResolver;
import ro.dalvetec.svn.wc.merge.WorkingCopies;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.MessageDialogs;
import ro.dalvetec.ui.application.TableScrollPane;
import ro.dalvetec.ui.application.UiBorders;

/**
 * Dialog for resolving merge conflicts.
 *
 */
public class MergeConflictsDialog extends BaseDialog {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = Logger.getLogger(MergeConflictsDialog.class.getName());

  /**
   * Singleton dialog instance.
   */
  private static MergeConflictsDialog instance;

  /**
   * SVN context.
   */
  private SvnContext svnContext;

  /**
   * Table component for viewing conflicts.
   */
  private ConflictTable conflictTable;

  /**
   * Get dialog instance.
   *
   * @return dialog instance.
   */
  public static MergeConflictsDialog getInstance() {

    // Created on first use and reused afterwards, so all callers share one table and the context
    // from the latest showConflicts call.
    if (instance == null) {

      instance = new MergeConflictsDialog();
    }

    return instance;
  }

  /**
   * Constructor.
   */
  private MergeConflictsDialog() {

    super(true, OK_BUTTON | CANCEL_BUTTON);

    setTitleTag("Merge_conflicts");
    // The cancel button gets its own translated label, while the OK button keeps the base dialog's
    // default text.
    setCancelButtonText(messages.getTranslation("Cancel_resolving"));

    buildUi();
  }

  /**
   * Build UI.
   */
  private void buildUi() {

    // The grid has two rows: the conflicts table spans all three columns and takes all spare
    // space, and the three buttons sit under it.
    JPanel contentPane = new JPanel(new GridBagLayout());
    getContentPane().add(contentPane);
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 3;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.insets = getDefaultInsetsLastOnLine();
    gbc.fill = GridBagConstraints.BOTH;
    JPanel conflictsPane = new JPanel(new BorderLayout());
    conflictsPane.setBorder(UiBorders.titled(messages.getTranslation("Conflicting_resources")));
    contentPane.add(conflictsPane, gbc);

    conflictTable = new ConflictTable();
    conflictsPane.add(new TableScrollPane(conflictTable), BorderLayout.CENTER);

    // button: keep all incoming
    JButton keepIncomingButton = new JButton(messages.getTranslation("Keep_all_incoming"));
    keepIncomingButton.setToolTipText(messages.getTranslation("Keep_all_incoming_changes_tooltip"));
    keepIncomingButton.addActionListener(new ActionListener() {

      /**
       * {@inheritDoc}
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {

        // The row index is read before resolving so the same index can be selected again
        // afterwards; with no selection (-1) nothing is selected again.
        int selectedRow = conflictTable.getSelectedRow();
        // The keep-all-incoming button passes 1 here, where the keep-all-outgoing button passes 2.
        conflictTable.resolveAll(1);
        if (selectedRow != -1) {

          conflictTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
      }
    });
    // Moves to the button row and resets weight, span and fill so the buttons keep their natural
    // size.
    gbc.gridy++;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = getDefaultInsetsLastLineMiddle();
    contentPane.add(keepIncomingButton, gbc);

    // button: keep all outgoing
    JButton keepOutgoingButton = new JButton(messages.getTranslation("Keep_all_outgoing"));
    keepOutgoingButton.setToolTipText(messages.getTranslation("Keep_all_ougoing_changes_tooltip"));
    keepOutgoingButton.addActionListener(new ActionListener() {

      /**
       * {@inheritDoc}
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {

        int selectedRow = conflictTable.getSelectedRow();
        conflictTable.resolveAll(2);
        if (selectedRow != -1) {

          conflictTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
      }
    });
    gbc.gridx++;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    contentPane.add(keepOutgoingButton, gbc);

    // button: edit conflict
    JButton editConflictButton = new JButton(messages.getTranslation("Edit_conflict"));
    editConflictButton.setToolTipText(messages.getTranslation("Edit_conflict_tooltip"));
    editConflictButton.addActionListener(new ActionListener() {

      /**
       * {@inheritDoc}
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      @Override
      public void actionPerformed(ActionEvent e) {

        editConflict();
      }
    });
    gbc.gridx++;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    // The edit button is pushed to the right edge of its cell, away from the two keep-all buttons.
    gbc.anchor = GridBagConstraints.EAST;
    gbc.insets = getNoInsets();
    contentPane.add(editConflictButton, gbc);

    conflictTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      /**
       * {@inheritDoc}
       * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
       */
      @Override
      public void valueChanged(ListSelectionEvent e) {

        // Intermediate events while a selection is still being dragged are skipped, so the button
        // state is only updated once the selection settles.
        if (e.getValueIsAdjusting()) {
          return;
        }

        int row = conflictTable.getSelectedRow();
        // Enabled only while a row is selected.
        editConflictButton.setEnabled(row >= 0 && row < conflictTable.getModel().getRowCount());
      }
    });

    conflictTable.addMouseListener(new MouseAdapter() {
      /**
       * {@inheritDoc}
       * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
       */
      @Override
      public void mouseClicked(MouseEvent e) {

        // A double click opens the editor; popup-trigger clicks are excluded so a context-menu
        // click does not start an edit.
        if (!e.isPopupTrigger() && e.getClickCount() == 2) {
          editConflict();
        }
      }
    });

    conflictTable.addKeyListener(new KeyAdapter() {
      /**
       * {@inheritDoc}
       * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
       */
      @Override
      public void keyReleased(KeyEvent e) {

        // Enter opens the editor only when exactly one row is selected; with several rows selected
        // it does nothing.
        if (e.getKeyCode() == KeyEvent.VK_ENTER
            && conflictTable.getSelectedRows().length == 1) {
          editConflict();
        }
      }
    });

    // The dialog is sized to at least 600 by 500 before packing so the table has room.
    setMinimumWidthForPack(600);
    setMinimumHeightForPack(500);
    pack();
  }

  /**
   * Launch merge conflict editor.
   */
  private void editConflict() {

    // With no selected row the method returns without doing anything.
    int row = conflictTable.getSelectedRow();
    if (row != -1) {

      try {

        ConflictItem conflict = conflictTable.getItem(row);
        File sourceFile = conflict.getFile();
        File ancestor = conflict.getBaseFile();
        File incoming = conflict.getIncomingFile();
        File localFile = conflict.getLocalFile();

        // Files of an editor-supported type are always edited, and the versioning check is skipped
        // for them; other files are edited only if the working copy reports them as versioned,
        // otherwise nothing happens and the row stays unresolved.
        boolean editAsXml = EditorFileTypes.isSupportedFile(localFile.getName());
        boolean versioned = false;
        if (!editAsXml) {
          versioned = versioned || WorkingCopies.getInstance().isVersioned(localFile);
        }

        if (editAsXml || versioned) {

          // The local file is prepared and then overwritten by the conflict's file before the
          // resolver runs on it, so the resolver starts from that content.
          SvnUtil.prepareTarget(localFile);
          SVNFileUtil.copyFile(sourceFile, localFile, true);

          // The base revision stays null, and a resolver of the dialog's own is used, when no SVN
          // context was given.
          String baseRevision = null;
          ConflictResolver resolver = new ConflictResolver();
          if (svnContext != null) {
            // With a context, the base revision is worked out from the repository root, the local
            // file and the incoming file, and the context's resolver replaces the default one.
            baseRevision = SvnUtil.resolveBase(svnContext.getRoot(), conflict.getLocalFile(), incoming);
            resolver = svnContext.getResolver();
          }

          resolver.resolve(localFile, ancestor, incoming, baseRevision, false);

          // The row is marked resolved with 3 only after resolve returns; an SVNException skips
          // the marking, so the row keeps its earlier state.
          conflictTable.markResolved(row, 3);
        }

      } catch (SVNException ex) {

        // Failures are logged with their stack trace and also shown to the user, with the
        // exception text appended to the translated message.
        LOG.error(ex, ex);

        MessageDialogs.showMessage(
            messages.getTranslation("Operation_failed") + ": " + ex,
            messages.getTranslation("Error"),
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Show conflicts.
   *
   * @param array the array of {@link ConflictItem} objects.
   * @param svnContext the SVN context.
   */
  public void showConflicts(ConflictItem[] array, SvnContext svnContext) {

    // The context is stored before the table is filled and the dialog shown, so edits started from
    // the dialog use this call's context; a null context falls back to a fresh resolver and a null
    // base revision.
    this.svnContext = svnContext;

    conflictTable.setItems(array);

    setVisible(true);
  }

  /**
   * @see ro.dalvetec.ui.application.BaseDialog#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "resolve-merge-conflicts";
  }

  /**
   * Get array of all conflicts.
   *
   * @return conflicts.
   */
  public ConflictItem[] getConflicts() {

    // Returns what the table holds now, including any resolution made while the dialog was open.
    return conflictTable.getItems();
  }
}
