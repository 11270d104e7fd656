package ro.dalvetec.svn.wc.merge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.BranchFixture.read;
import static ro.dalvetec.svn.BranchFixture.waitForWindow;
import static ro.dalvetec.svn.WorkingCopyFixture.find;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;
import static ro.dalvetec.svn.WorkingCopyFixture.waitFor;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNURL;

import ro.dalvetec.svn.BranchFixture;
import ro.dalvetec.svn.SvnMainFrame;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.wc.merge.WorkingCopies;

/**
 * The Merge command of the SVN client: the wizard, the merge, and the conflicts it leaves.
 */
public class MergeTest {
  /**
   * Holds the repository and the working copies.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * The repository's root.
   */
  private static SVNURL root;
  /**
   * The working copy of the trunk.
   */
  private static File trunk;
  /**
   * The main window.
   */
  private static SvnMainFrame frame;

  /**
   * Makes the repository and opens the main window on the trunk's working copy.
   *
   * @throws Exception When they cannot be made.
   */
  @BeforeClass
  public static void setUpClass() throws Exception {
    root = BranchFixture.makeRepository(folder.getRoot());
    trunk = new File(folder.getRoot(), "trunkWc");
    frame = WorkingCopyFixture.openClient(trunk);
  }

  /**
   * Closes the main window.
   */
  @AfterClass
  public static void tearDownClass() {
    onEdt(() -> frame.dispose());
  }

  /**
   * Runs the Merge command and goes through the wizard merging revisions of the branch.
   *
   * @param ranges The revision ranges.
   * @throws Exception When the wizard does not show.
   */
  private static void mergeRevisions(String ranges) throws Exception {
    SwingUtilities.invokeLater(() -> frame.getSvnContext().getAction(ActionId.ACTION_WC_MERGE_ID).actionPerformed(null));
    MergeDialog dialog = waitForWindow(MergeDialog.class);
    String branch = root.appendPath("branches/b1", false).toString();
    onEdt(() -> {
      find(dialog, JButton.class, "Next >").doClick();
      MergeRevisionsPanel panel = find(dialog, MergeRevisionsPanel.class, null);
      panel.urlPanel.setUrl(branch);
      panel.ranges.setText(ranges);
      find(dialog, JButton.class, "Next >").doClick();
    });
    SwingUtilities.invokeLater(() -> find(dialog, JButton.class, "OK").doClick());
  }

  /**
   * A revision of the branch merges into the trunk; a revision that conflicts lists the file,
   * and Keep all incoming resolves it with the branch's version.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void mergeThenResolveConflict() throws Exception {
    mergeRevisions("4");
    assertTrue(waitFor(() -> !MergeDialog.getInstance().isShowing()));
    assertTrue(waitFor(() -> {
      try {
        return "b 4".equals(read(new File(trunk, "sub/b.txt")));
      } catch (Exception e) {
        return false;
      }
    }));
    assertEquals("trunk 5", read(new File(trunk, "a.xml")));

    mergeRevisions("3");
    MergeConflictsDialog conflicts = waitForWindow(MergeConflictsDialog.class);
    onEdt(() -> {
      ConflictTable table = find(conflicts, ConflictTable.class, null);
      assertEquals(1, table.getRowCount());
      assertEquals(new File(trunk, "a.xml").getPath(), table.getValueAt(0, 0));
      find(conflicts, JButton.class, "Keep all incoming").doClick();
      assertEquals("Keep incoming", table.getValueAt(0, 1));
      find(conflicts, JButton.class, "OK").doClick();
    });
    assertTrue(waitFor(() -> !conflicts.isShowing()));
    assertEquals("branch 3", read(new File(trunk, "a.xml")));
    assertEquals(0, WorkingCopies.getInstance().getConflicts(trunk).length);
    assertFalse(new File(trunk, "a.xml.working").exists());
  }
}
