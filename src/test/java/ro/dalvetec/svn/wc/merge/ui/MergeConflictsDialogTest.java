package ro.dalvetec.svn.wc.merge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.BranchFixture.closeMessage;
import static ro.dalvetec.svn.BranchFixture.read;
import static ro.dalvetec.svn.BranchFixture.waitForWindow;
import static ro.dalvetec.svn.WorkingCopyFixture.find;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;
import static ro.dalvetec.svn.WorkingCopyFixture.waitFor;

import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.svn.BranchFixture;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;
import ro.dalvetec.svn.wc.merge.WorkingCopies;

/**
 * Edit conflict in the merge conflicts dialog: the resolver opens the external diff application,
 * or says none is set.
 */
public class MergeConflictsDialogTest {
  /**
   * Holds the repository and the working copies.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Without an external application Edit says so; with one, Edit puts the local version back in
   * the file and opens the three versions in it; the edited file is kept on OK. Edit is enabled
   * only while a row is selected.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void editConflict() throws Exception {
    File trunk = new File(folder.getRoot(), "trunkWc");
    ConflictItem[] conflicts = mergeWithConflict(trunk);
    Options options = Options.getInstance();
    options.setBooleanProperty("svn.use.external.diff.application", false);
    SvnContext context = new SvnContext();

    SwingUtilities.invokeLater(() -> MergeConflictsDialog.getInstance().showConflicts(conflicts, context));
    MergeConflictsDialog dialog = waitForWindow(MergeConflictsDialog.class);
    ConflictTable table = find(dialog, ConflictTable.class, null);
    JButton edit = find(dialog, JButton.class, "Edit conflict");
    onEdt(() -> table.setRowSelectionInterval(0, 0));
    SwingUtilities.invokeLater(edit::doClick);
    assertTrue(closeMessage().contains("No external diff application is set"));
    onEdt(() -> assertEquals("Unresolved", table.getValueAt(0, 1)));

    options.setBooleanProperty("svn.use.external.diff.application", true);
    options.setStringProperty("svn.external.comparator.path", "/usr/bin/touch ${local}.opened ${base}.opened");
    File base = conflicts[0].getBaseFile();
    onEdt(edit::doClick);
    assertTrue(waitFor(() -> new File(trunk, "a.xml.opened").exists() && new File(base.getPath() + ".opened").exists()));
    assertEquals("trunk 5", read(new File(trunk, "a.xml")));
    onEdt(() -> {
      assertEquals("Edited", table.getValueAt(0, 1));
      assertTrue(edit.isEnabled());
      table.clearSelection();
      assertFalse(edit.isEnabled());
      find(dialog, JButton.class, "OK").doClick();
    });
    WorkingCopies.getInstance().resolve(dialog.getConflicts());
    assertEquals(0, WorkingCopies.getInstance().getConflicts(trunk).length);
    assertEquals("trunk 5", read(new File(trunk, "a.xml")));
  }

  /**
   * Merges a branch change into the trunk working copy, where it conflicts.
   *
   * @param trunk The trunk working copy to make.
   * @return The conflicts left.
   * @throws Exception When it fails.
   */
  private ConflictItem[] mergeWithConflict(File trunk) throws Exception {
    SVNURL root = BranchFixture.makeRepository(folder.getRoot());
    WorkingCopyFixture.useTemporaryOptions();
    WorkingCopiesManagerProvider.getManager().setWorkingCopies(Arrays.asList(trunk.getPath()), trunk.getPath());
    WorkingCopies.getInstance().merge(new MergeInfo(MergeType.MERGE_REVISIONS,
        root.appendPath("branches/b1", false), SVNRevision.HEAD,
        Arrays.asList(new SVNRevisionRange(SVNRevision.create(3), SVNRevision.create(3))),
        null, null, trunk, false, false, false, false, false, false));
    return WorkingCopies.getInstance().getConflicts(trunk);
  }

  /**
   * Shown without an SVN context, Edit still opens the three versions in the external application.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void editConflictWithoutContext() throws Exception {
    File trunk = new File(folder.getRoot(), "trunkWc");
    ConflictItem[] conflicts = mergeWithConflict(trunk);
    Options options = Options.getInstance();
    options.setBooleanProperty("svn.use.external.diff.application", true);
    options.setStringProperty("svn.external.comparator.path", "/usr/bin/touch ${local}.opened");

    SwingUtilities.invokeLater(() -> MergeConflictsDialog.getInstance().showConflicts(conflicts, null));
    MergeConflictsDialog dialog = waitForWindow(MergeConflictsDialog.class);
    ConflictTable table = find(dialog, ConflictTable.class, null);
    onEdt(() -> table.setRowSelectionInterval(0, 0));
    onEdt(find(dialog, JButton.class, "Edit conflict")::doClick);
    assertTrue(waitFor(() -> new File(trunk, "a.xml.opened").exists()));
    onEdt(() -> {
      assertEquals("Edited", table.getValueAt(0, 1));
      find(dialog, JButton.class, "OK").doClick();
    });
  }
}
