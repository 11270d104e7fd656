package ro.dalvetec.svn.wc.merge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ro.dalvetec.svn.BranchFixture.closeMessage;
import static ro.dalvetec.svn.BranchFixture.findAll;
import static ro.dalvetec.svn.BranchFixture.waitForWindow;
import static ro.dalvetec.svn.WorkingCopyFixture.find;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;
import static ro.dalvetec.svn.WorkingCopyFixture.waitFor;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;

import ro.dalvetec.svn.BranchFixture;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.wc.merge.WorkingCopies;
import ro.dalvetec.svn.wc.status.VCItemStatus;

/**
 * The rules of the merge wizard: peg revisions, revision ranges and the four merge types.
 */
public class MergeWizardRulesTest {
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
   * The merge wizard, populated for the trunk's working copy.
   */
  private static MergeDialog dialog;

  /**
   * Makes the repository and populates the wizard for the trunk's working copy.
   *
   * @throws Exception When they cannot be made.
   */
  @BeforeClass
  public static void setUpClass() throws Exception {
    root = BranchFixture.makeRepository(folder.getRoot());
    File trunk = new File(folder.getRoot(), "trunkWc");
    VCItemStatus status = new VCItemStatus(WorkingCopies.getInstance().getStatus(trunk));
    SVNURL trunkUrl = root.appendPath("trunk", false);
    onEdt(() -> {
      dialog = MergeDialog.getInstance();
      dialog.populatePanels(status, trunkUrl, root, false, new SvnContext());
    });
  }

  /**
   * @param text The text of a URL field.
   * @return The URL and peg revision it gives.
   * @throws SVNException When it gives none.
   */
  private static UrlRevision parse(String text) throws SVNException {
    UrlRevisionPanel panel = new UrlRevisionPanel("t", "l", new RepositoryAccess(), null);
    panel.setUrl(text);
    return panel.parseSelection();
  }

  /**
   * A peg revision after the last '/' is taken off the URL; an '@' in the host part is not a peg;
   * a peg that is not a positive number is refused, after a malformed URL.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void pegRevisions() throws Exception {
    UrlRevision pegged = parse("file:///r/trunk@5");
    assertEquals("file:///r/trunk", pegged.url.toString());
    assertEquals(5, pegged.revision.getNumber());
    UrlRevision user = parse("svn://user@host/r");
    assertEquals("user", user.url.getUserInfo());
    assertSame(SVNRevision.HEAD, user.revision);
    for (String[] bad : new String[][] {{"file:///r/trunk@0", "REVISION_NUMBER_PARSE_ERROR"},
        {"file:///r/trunk@x", "REVISION_NUMBER_PARSE_ERROR"}, {"foo/a@x", "BAD_URL"}}) {
      try {
        parse(bad[0]);
        fail(bad[0]);
      } catch (SVNException e) {
        assertEquals(bad[0], bad[1].equals("BAD_URL") ? SVNErrorCode.BAD_URL
            : SVNErrorCode.REVISION_NUMBER_PARSE_ERROR, e.getErrorMessage().getErrorCode());
      }
    }
  }

  /**
   * Ranges and single revisions, with an optional 'r', and HEAD; a revision that is not a
   * positive number is refused.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void revisionRanges() throws Exception {
    List<SVNRevisionRange> ranges = new RevisionRangeList(" 4-7, r9 ,HEAD,").getList();
    assertEquals(3, ranges.size());
    assertEquals(4, ranges.get(0).getStartRevision().getNumber());
    assertEquals(7, ranges.get(0).getEndRevision().getNumber());
    assertEquals(9, ranges.get(1).getStartRevision().getNumber());
    assertEquals(9, ranges.get(1).getEndRevision().getNumber());
    assertSame(SVNRevision.HEAD, ranges.get(2).getEndRevision());
    assertTrue(new RevisionRangeList("").getList().isEmpty());
    try {
      new RevisionRangeList("3-0").getList();
      fail();
    } catch (SVNException e) {
      assertEquals("svn: E200022: Invalid revision: 0", e.getMessage());
    }
  }

  /**
   * Each merge type leads to its panel and gives its merge.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void mergeTypes() throws Exception {
    String branch = root.appendPath("branches/b1", false).toString();
    String trunk = root.appendPath("trunk", false).toString();
    MergeTypePanel typePanel = find(dialog, MergeTypePanel.class, null);
    MergeInfo[] infos = new MergeInfo[MergeType.values().length];
    PanelIds[] next = {PanelIds.MERGE_REVISIONS_PANEL_ID, PanelIds.SYNCHRONIZE_BRANCH_PANEL_ID,
        PanelIds.REINTEGRATE_BRANCH_PANEL_ID, PanelIds.MERGE_2_URLS_PANEL_ID};
    onEdt(() -> {
      find(dialog, MergeRevisionsPanel.class, null).urlPanel.setUrl(branch + "@4");
      find(dialog, MergeRevisionsPanel.class, null).ranges.setText("3-4");
      find(dialog, SynchronizeBranchPanel.class, null).urlPanel.setUrl(branch);
      find(dialog, ReintegrateBranchPanel.class, null).urlPanel.setUrl(branch);
      Merge2UrlsPanel twoUrls = find(dialog, Merge2UrlsPanel.class, null);
      twoUrls.urlPanel.setUrl(trunk);
      twoUrls.startRanges.setText("3");
      twoUrls.toPanel.setUrl(branch);
      twoUrls.endRanges.setText("HEAD");
      for (MergeType type : MergeType.values()) {
        findAll(typePanel, JRadioButton.class).get(type.ordinal()).setSelected(true);
        assertEquals(next[type.ordinal()].toString(), typePanel.getNextPanelId());
        infos[type.ordinal()] = dialog.getMergeInfo();
      }
    });
    MergeInfo revisions = infos[MergeType.MERGE_REVISIONS.ordinal()];
    assertEquals(branch, revisions.getUrl().toString());
    assertEquals(4, revisions.getRevision().getNumber());
    assertEquals(3, revisions.getRanges().get(0).getStartRevision().getNumber());
    for (MergeType type : new MergeType[] {MergeType.SYNCHRONIZE_BRANCH, MergeType.REINTEGRATE_BRANCH}) {
      MergeInfo info = infos[type.ordinal()];
      assertSame(type, info.getMergeType());
      assertEquals(branch, info.getUrl().toString());
      assertNull(info.getRanges());
      assertNull(info.getUrl2());
    }
    MergeInfo twoUrls = infos[MergeType.MERGE_2_URLS.ordinal()];
    assertEquals(3, twoUrls.getRevision().getNumber());
    assertEquals(branch, twoUrls.getUrl2().toString());
    assertSame(SVNRevision.HEAD, twoUrls.getRevision2());
    assertEquals(new File(folder.getRoot(), "trunkWc").getAbsoluteFile(), twoUrls.getWcFile());
  }

  /**
   * Next on a malformed URL shows its message and stays on the panel.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void invalidUrl() throws Exception {
    onEdt(() -> {
      find(dialog, JRadioButton.class, "Synchronize a branch").setSelected(true);
      dialog.showPanel(PanelIds.MERGE_TYPE_PANEL_ID.toString());
    });
    SwingUtilities.invokeLater(() -> dialog.setVisible(true));
    waitForWindow(MergeDialog.class);
    onEdt(() -> {
      find(dialog, JButton.class, "Next >").doClick();
      find(dialog, SynchronizeBranchPanel.class, null).urlPanel.setUrl("foo");
    });
    SwingUtilities.invokeLater(() -> find(dialog, JButton.class, "Next >").doClick());
    assertEquals("svn: E125002: Malformed URL 'foo'", closeMessage());
    onEdt(() -> {
      assertTrue(find(dialog, SynchronizeBranchPanel.class, null).isShowing());
      dialog.doCancel();
    });
    assertTrue(waitFor(() -> !dialog.isShowing()));
  }

  /**
   * Browse on an empty URL lists the repository's folders from its root; the folder chosen
   * fills the URL.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void browse() throws Exception {
    UrlRevisionPanel panel = find(dialog, ReintegrateBranchPanel.class, null).urlPanel;
    onEdt(() -> panel.setUrl(""));
    SwingUtilities.invokeLater(panel.browseButton::doClick);
    JTree[] tree = new JTree[1];
    assertTrue(waitFor(() -> {
      for (Window window : Window.getWindows()) {
        if (window.isShowing() && window instanceof JDialog) {
          tree[0] = find((JDialog) window, JTree.class, null);
        }
      }
      return tree[0] != null;
    }));
    onEdt(() -> {
      assertEquals("branches", tree[0].getPathForRow(1).getLastPathComponent().toString());
      tree[0].expandRow(1);
      assertEquals("b1", tree[0].getPathForRow(2).getLastPathComponent().toString());
      tree[0].setSelectionRow(2);
      JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, tree[0]);
      pane.setValue(JOptionPane.OK_OPTION);
    });
    String branch = root.appendPath("branches/b1", false).toDecodedString();
    assertTrue(waitFor(() -> panel.urlField.getValue().equals(branch)));
  }
}
