package ro.dalvetec.svn.wc.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.WorkingCopyFixture.find;
import static ro.dalvetec.svn.WorkingCopyFixture.listed;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;
import static ro.dalvetec.svn.WorkingCopyFixture.waitFor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.SvnMainFrame;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.view.ViewManager;

/**
 * The working copies manager command of the SVN client's main window, driven as a user does.
 */
public class WorkingCopiesManagerActionTest {
  /**
   * Holds the repositories and the working copies.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * The working copy the window opens on.
   */
  private static String first;
  /**
   * Another working copy.
   */
  private static File second;
  /**
   * The main window.
   */
  private static SvnMainFrame frame;
  /**
   * Its SVN context.
   */
  private static SvnContext context;
  /**
   * The manager dialog.
   */
  private final WorkingCopiesManagerDialog dialog = WorkingCopiesManagerDialog.getInstance();

  /**
   * Makes two working copies and opens the main window on the first.
   *
   * @throws Exception When they cannot be made.
   */
  @BeforeClass
  public static void setUpClass() throws Exception {
    first = WorkingCopyFixture.makeWorkingCopy(folder.newFolder("a")).getPath();
    second = WorkingCopyFixture.makeWorkingCopy(folder.newFolder("b"));
    frame = WorkingCopyFixture.openClient(new File(first));
    context = frame.getSvnContext();
  }

  /**
   * Closes the main window.
   */
  @AfterClass
  public static void tearDownClass() {
    onEdt(frame::dispose);
  }

  /**
   * Makes the first working copy the only one, shown in the "modified files" presentation.
   */
  @Before
  public void setUp() {
    WorkingCopiesManagerProvider.getManager().setWorkingCopies(Arrays.asList(first), first);
    onEdt(() -> {
      context.getWorkingCopyView().reloadWorkingCopies();
      context.getPresentationSelector().setSelectedItem(PresentationSelector.MODIFIED_FILES);
    });
  }

  /**
   * Closes every dialog a failed test left open.
   */
  @After
  public void tearDown() {
    onEdt(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          window.setVisible(false);
        }
      }
    });
  }

  /**
   * Runs the command, adds the second working copy through the folder chooser and keeps it
   * selected in the dialog.
   *
   * @throws Exception When the dialog does not open.
   */
  private void openAndAddSecond() throws Exception {
    SwingUtilities.invokeLater(() -> context.getAction(ActionId.ACTION_WC_WORKING_COPIES_MANAGER_ID)
        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
    assertTrue(waitFor(dialog::isShowing));
    SwingUtilities.invokeLater(() -> find(dialog, JButton.class, "Add...").doClick());
    JFileChooser[] chooser = new JFileChooser[1];
    assertTrue(waitFor(() -> {
      for (Window window : dialog.getOwnedWindows()) {
        if (window.isShowing()) {
          chooser[0] = find((JDialog) window, JFileChooser.class, null);
        }
      }
      return chooser[0] != null;
    }));
    onEdt(() -> {
      chooser[0].setSelectedFile(second);
      chooser[0].approveSelection();
    });
    assertTrue(waitFor(() -> second.getPath().equals(dialog.getSelectedWorkingCopy())));
  }

  /**
   * Closes the dialog with one of its buttons and waits for the command to finish.
   *
   * @param button The button's text.
   * @throws Exception When the dialog does not close.
   */
  private void close(String button) throws Exception {
    onEdt(() -> find(dialog, JButton.class, button).doClick());
    assertTrue(waitFor(() -> !dialog.isShowing()));
    onEdt(() -> {});
  }

  /**
   * OK stores the added working copy as the current one, in the options too, and shows it in the
   * working copy view with all files.
   *
   * @throws Exception When the dialog fails.
   */
  @Test(timeout = 60000)
  public void testAddAndOk() throws Exception {
    openAndAddSecond();
    close("OK");
    WorkingCopiesManager manager = WorkingCopiesManagerProvider.getManager();
    assertArrayEquals(new String[] {first, second.getPath()}, manager.getWorkingCopies());
    assertEquals(second.getPath(), manager.getCurrentWorkingCopy());
    // A new manager reads the list from the options, as after a restart.
    WorkingCopiesManager restarted = new WorkingCopiesManager();
    assertArrayEquals(manager.getWorkingCopies(), restarted.getWorkingCopies());
    assertEquals(second.getPath(), restarted.getCurrentWorkingCopy());

    assertEquals(second.getPath(), context.getWorkingCopyView().getLocationLabel().getText());
    assertSame("All_files", context.getPresentationSelector().getSelectedPresentation());
    assertTrue(listed(context).contains("kept.txt"));
    ViewManager viewManager = context.getViewManager();
    assertEquals(ViewManager.WORKING_COPY, viewManager.getSelectedComponent().getName());
  }

  /**
   * Remove takes the selected working copy off the list; OK leaves no current one.
   *
   * @throws Exception When the dialog fails.
   */
  @Test(timeout = 60000)
  public void testRemoveAndOk() throws Exception {
    openAndAddSecond();
    onEdt(() -> {
      find(dialog, JList.class, null).setSelectedValue(first, false);
      find(dialog, JButton.class, "Remove").doClick();
    });
    assertEquals(Arrays.asList(second.getPath()), dialog.getWorkingCopies());
    close("OK");
    WorkingCopiesManager manager = WorkingCopiesManagerProvider.getManager();
    assertArrayEquals(new String[] {second.getPath()}, manager.getWorkingCopies());
    assertEquals(null, manager.getCurrentWorkingCopy());
    assertTrue(listed(context).isEmpty());
  }

  /**
   * Cancel changes neither the working copies nor the view.
   *
   * @throws Exception When the dialog fails.
   */
  @Test(timeout = 60000)
  public void testCancel() throws Exception {
    openAndAddSecond();
    close("Cancel");
    WorkingCopiesManager manager = WorkingCopiesManagerProvider.getManager();
    assertArrayEquals(new String[] {first}, manager.getWorkingCopies());
    assertEquals(first, manager.getCurrentWorkingCopy());
    assertSame(PresentationSelector.MODIFIED_FILES,
        context.getPresentationSelector().getSelectedPresentation());
    assertFalse(listed(context).contains("kept.txt"));
  }
}
