package ro.dalvetec.svn.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.BranchFixture.closeMessage;
import static ro.dalvetec.svn.BranchFixture.findAll;
import static ro.dalvetec.svn.BranchFixture.format;
import static ro.dalvetec.svn.BranchFixture.read;
import static ro.dalvetec.svn.BranchFixture.waitForWindow;
import static ro.dalvetec.svn.WorkingCopyFixture.find;
import static ro.dalvetec.svn.WorkingCopyFixture.listed;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;
import static ro.dalvetec.svn.WorkingCopyFixture.waitFor;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.svn.BranchFixture;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.SvnMainFrame;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.wc.WorkingCopyFormat;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;
import ro.dalvetec.ui.BrowseTextField;

/**
 * The Check out command of the SVN client, and the checks of its dialog.
 */
public class CheckoutTest {
  /**
   * Holds the repository and the working copies.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * The trunk's URL.
   */
  private static SVNURL trunk;
  /**
   * The main window.
   */
  private static SvnMainFrame frame;

  /**
   * Makes the repository and opens the main window on a working copy of the trunk.
   *
   * @throws Exception When they cannot be made.
   */
  @BeforeClass
  public static void setUpClass() throws Exception {
    trunk = BranchFixture.makeRepository(folder.newFolder("r")).appendPath("trunk", false);
    frame = WorkingCopyFixture.openClient(new File(folder.getRoot(), "r/trunkWc"));
  }

  /**
   * Closes the main window.
   */
  @AfterClass
  public static void tearDownClass() {
    onEdt(() -> frame.dispose());
  }

  /**
   * The command checks out an older revision, with immediate children only, in the SVN 1.7
   * format; the new working copy becomes the current one and shows in the view.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void checkOutOlderRevisionWithImmediatesIn17Format() throws Exception {
    SvnContext context = frame.getSvnContext();
    SwingUtilities.invokeLater(() -> context.getAction(ActionId.ACTION_REPOSITORY_CHECKOUT_ID).actionPerformed(null));
    CheckoutWorkingCopyDialog dialog = waitForWindow(CheckoutWorkingCopyDialog.class);
    File destination = new File(folder.getRoot(), "old");
    onEdt(() -> {
      List<BrowseTextField> fields = findAll(dialog, BrowseTextField.class);
      fields.get(0).setText(trunk.toString());
      fields.get(1).setText(destination.getPath());
      find(dialog, JComboBox.class, null).setSelectedItem(SVNDepth.IMMEDIATES);
      find(dialog, JRadioButton.class, "SVN 1.7").setSelected(true);
      RevisionPanel revisionPanel = find(dialog, RevisionPanel.class, null);
      revisionPanel.specificRevisionRadio.setSelected(true);
      revisionPanel.revisionField.setText("1");
      find(dialog, JButton.class, "OK").doClick();
    });
    assertTrue(waitFor(() -> destination.getAbsolutePath().equals(
        WorkingCopiesManagerProvider.getManager().getCurrentWorkingCopy())));
    assertEquals(Arrays.asList("a.xml", "sub"), listed(context));
    assertEquals("trunk 1", read(new File(destination, "a.xml")));
    assertTrue(new File(destination, "sub").isDirectory());
    assertFalse(new File(destination, "sub/b.txt").exists());
    assertEquals(WorkingCopyFormat.FORMAT_CODES[1], format(destination));
  }

  /**
   * The dialog fills the destination from the workspace and the URL, stays open with its message
   * on an invalid URL, an empty destination, a working copy as destination and a bad revision,
   * then checks out HEAD in the SVN 1.8 format.
   *
   * @throws Exception When it fails.
   */
  @Test
  public void dialogChecks() throws Exception {
    File workspace = folder.newFolder("ws");
    Options.getInstance().setStringProperty("svn.workspace.location", workspace.getPath());
    AtomicReference<File> result = new AtomicReference<File>();
    SwingUtilities.invokeLater(() -> {
      CheckoutWorkingCopyDialog dialog = new CheckoutWorkingCopyDialog();
      result.set(dialog.showAndCheckout(frame.getSvnContext()));
      dialog.dispose();
    });
    CheckoutWorkingCopyDialog dialog = waitForWindow(CheckoutWorkingCopyDialog.class);
    List<BrowseTextField> fields = findAll(dialog, BrowseTextField.class);
    BrowseTextField url = fields.get(0);
    BrowseTextField destination = fields.get(1);
    RevisionPanel revisionPanel = find(dialog, RevisionPanel.class, null);
    JButton ok = find(dialog, JButton.class, "OK");

    onEdt(() -> url.setText("foo"));
    SwingUtilities.invokeLater(ok::doClick);
    assertEquals("Invalid URL: 'foo'.", closeMessage());

    onEdt(() -> url.setText(trunk.toString()));
    assertEquals(new File(workspace, "trunk").getPath(), destination.getText());
    onEdt(() -> destination.setText("  "));
    SwingUtilities.invokeLater(ok::doClick);
    assertEquals("Please choose a destination folder.", closeMessage());

    onEdt(() -> destination.setText(new File(folder.getRoot(), "r/trunkWc").getPath()));
    SwingUtilities.invokeLater(ok::doClick);
    assertEquals("The destination folder is already a working copy.", closeMessage());

    File head = new File(folder.getRoot(), "head");
    onEdt(() -> {
      destination.setText(head.getPath());
      revisionPanel.specificRevisionRadio.setSelected(true);
      revisionPanel.revisionField.setText("abc");
    });
    SwingUtilities.invokeLater(ok::doClick);
    assertEquals("Invalid revision: 'abc'.", closeMessage());
    assertTrue(dialog.isShowing());

    onEdt(() -> revisionPanel.headRevisionRadio.setSelected(true));
    SwingUtilities.invokeLater(ok::doClick);
    assertTrue(waitFor(() -> result.get() != null));
    assertEquals("trunk 5", read(new File(head, "a.xml")));
    assertEquals("b 1", read(new File(head, "sub/b.txt")));
    assertEquals(WorkingCopyFormat.FORMAT_CODES[0], format(head));
  }
}
