package ro.dalvetec.svn.trees.treetable.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.WorkingCopyFixture.listed;
import static ro.dalvetec.svn.WorkingCopyFixture.onEdt;

import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.SvnMainFrame;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.view.PresentationSelector;

/**
 * The four show/hide commands of the SVN client's main window, on a working copy holding a
 * deleted file, an ignored file and folder and an unversioned folder.
 */
public class ShowHideActionsTest {
  /**
   * Holds the repository and the working copy.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * The main window.
   */
  private static SvnMainFrame frame;
  /**
   * Its SVN context.
   */
  private static SvnContext context;

  /**
   * Opens the main window on the working copy.
   *
   * @throws Exception When it cannot be made.
   */
  @BeforeClass
  public static void setUp() throws Exception {
    frame = WorkingCopyFixture.openClient(WorkingCopyFixture.makeWorkingCopy(folder.getRoot()));
    context = frame.getSvnContext();
  }

  /**
   * Closes the main window.
   */
  @AfterClass
  public static void tearDown() {
    onEdt(frame::dispose);
  }

  /**
   * Runs a command as its menu item does.
   *
   * @param actionId The command.
   */
  private static void perform(ActionId actionId) {
    onEdt(() -> context.getAction(actionId).actionPerformed(
        new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
  }

  /**
   * Show deleted items hides the file scheduled for deletion, and shows it again.
   */
  @Test
  public void testShowDeletedItems() {
    assertTrue(listed(context).contains("gone.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_DELETED_ITEMS_ID);
    assertFalse(listed(context).contains("gone.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_DELETED_ITEMS_ID);
    assertTrue(listed(context).contains("gone.txt"));
  }

  /**
   * Show ignored items lists the ignored file and folder, but not the folder's content.
   */
  @Test
  public void testShowIgnoredItems() {
    assertFalse(listed(context).contains("ignored.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID);
    List<String> listed = listed(context);
    assertTrue(listed.contains("ignored.txt"));
    assertTrue(listed.contains("ignoredDir"));
    assertFalse(listed.contains("ignoredDir/secret.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID);
    assertFalse(listed(context).contains("ignoredDir"));
  }

  /**
   * Show ignored folders' content lists what the ignored folder holds.
   */
  @Test
  public void testShowIgnoredDirsContent() {
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID);
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_DIRS_CONTENT_ID);
    assertTrue(listed(context).contains("ignoredDir/secret.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_DIRS_CONTENT_ID);
    assertFalse(listed(context).contains("ignoredDir/secret.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID);
  }

  /**
   * Show unversioned folders' content lists what the unversioned folder holds.
   */
  @Test
  public void testShowUnversionedDirsContent() {
    assertTrue(listed(context).contains("newDir"));
    assertFalse(listed(context).contains("newDir/new.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_UNVERSIONED_DIRS_CONTENT_ID);
    assertTrue(listed(context).contains("newDir/new.txt"));
    perform(ActionId.ACTION_WC_SHOW_HIDE_UNVERSIONED_DIRS_CONTENT_ID);
    assertFalse(listed(context).contains("newDir/new.txt"));
  }

  /**
   * A selected presentation equal to "All files", but not the selector's own string, enables the
   * commands.
   */
  @Test
  public void testEnabledInAPresentationEqualToAllFiles() {
    PresentationSelector selector = context.getPresentationSelector();
    onEdt(() -> {
      selector.setSelectedItem(PresentationSelector.MODIFIED_FILES);
      selector.getModel().setSelectedItem(new String(PresentationSelector.ALL_FILES));
    });
    perform(ActionId.ACTION_WC_SHOW_HIDE_DELETED_ITEMS_ID);
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID);
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_DIRS_CONTENT_ID);
    List<String> listed = listed(context);
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_DIRS_CONTENT_ID);
    perform(ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID);
    perform(ActionId.ACTION_WC_SHOW_HIDE_DELETED_ITEMS_ID);
    assertFalse(listed.contains("gone.txt"));
    assertTrue(listed.contains("ignoredDir/secret.txt"));
  }

  /**
   * Blocked, every command is disabled and does nothing; in another presentation than "All
   * files", all but the unversioned folders' content are.
   */
  @Test
  public void testDisabledWhileBlockedOrInOtherPresentation() {
    ActionId[] toggles = new ActionId[] {ActionId.ACTION_WC_SHOW_HIDE_DELETED_ITEMS_ID,
        ActionId.ACTION_WC_SHOW_HIDE_IGNORED_ITEMS_ID,
        ActionId.ACTION_WC_SHOW_HIDE_IGNORED_DIRS_CONTENT_ID,
        ActionId.ACTION_WC_SHOW_HIDE_UNVERSIONED_DIRS_CONTENT_ID};
    List<String> before = listed(context);
    onEdt(() -> context.setActionsBlocked(true));
    try {
      for (ActionId toggle : toggles) {
        assertFalse(toggle.toString(), context.getAction(toggle).isEnabled());
        perform(toggle);
      }
      assertEquals(before, listed(context));
    } finally {
      onEdt(() -> context.setActionsBlocked(false));
    }

    PresentationSelector selector = context.getPresentationSelector();
    onEdt(() -> selector.setSelectedItem(PresentationSelector.MODIFIED_FILES));
    try {
      List<String> modified = listed(context);
      for (int i = 0; i < 3; i++) {
        assertFalse(toggles[i].toString(), context.getAction(toggles[i]).isEnabled());
        perform(toggles[i]);
      }
      assertEquals(modified, listed(context));
      assertTrue(context.getAction(toggles[3]).isEnabled());
    } finally {
      onEdt(() -> selector.setSelectedItem(PresentationSelector.ALL_FILES));
    }
    for (ActionId toggle : toggles) {
      assertTrue(toggle.toString(), context.getAction(toggle).isEnabled());
    }
  }
}
