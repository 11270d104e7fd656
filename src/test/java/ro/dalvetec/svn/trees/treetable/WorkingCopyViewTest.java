package ro.dalvetec.svn.trees.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ro.dalvetec.svn.WorkingCopyFixture.listed;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.WorkingCopyFixture;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;

/**
 * The rules by which the working copy view lists the items of a working copy.
 */
public class WorkingCopyViewTest {
  /**
   * Holds the repository and the working copy.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * The working copy.
   */
  private static File wc;
  /**
   * A fresh SVN context on the working copy.
   */
  private SvnContext context;

  /**
   * Makes the working copy.
   *
   * @throws Exception When it cannot be made.
   */
  @BeforeClass
  public static void setUpClass() throws Exception {
    WorkingCopyFixture.useTemporaryOptions();
    wc = WorkingCopyFixture.makeWorkingCopy(folder.getRoot());
  }

  /**
   * Makes the working copy the current one and loads it in a fresh view.
   */
  @Before
  public void setUp() {
    show(wc);
  }

  /**
   * Makes a folder the current working copy and loads it in a fresh view.
   *
   * @param current The folder.
   */
  private void show(File current) {
    WorkingCopiesManagerProvider.getManager().setWorkingCopies(Arrays.asList(current.getPath()),
        current.getPath());
    context = new SvnContext();
    context.getWorkingCopyView().reloadWorkingCopies();
  }

  /**
   * By default the versioned, deleted and unversioned items are listed, not the ignored ones nor
   * the content of unversioned folders.
   */
  @Test
  public void testDefaultListing() {
    assertEquals(Arrays.asList("dir", "dir/inner.txt", "gone.txt", "kept.txt", "newDir"),
        listed(context));
  }

  /**
   * The content of an ignored folder is listed only while the ignored items are listed too.
   */
  @Test
  public void testIgnoredDirsContentNeedsIgnoredItems() {
    WorkingCopyView view = context.getWorkingCopyView();
    view.toggleShowIgnoredDirsContent();
    assertFalse(listed(context).contains("ignoredDir/secret.txt"));
    view.toggleShowIgnoredItems();
    assertTrue(listed(context).contains("ignoredDir/secret.txt"));
  }

  /**
   * The "modified files" presentation lists only the items that differ from the repository,
   * still by the show/hide settings: never the normal nor the ignored ones.
   */
  @Test
  public void testModifiedFilesPresentation() {
    WorkingCopyView view = context.getWorkingCopyView();
    view.toggleShowIgnoredItems();
    view.toggleShowUnversionedDirsContent();
    context.getPresentationSelector().setSelectedItem(PresentationSelector.MODIFIED_FILES);
    assertEquals(Arrays.asList("gone.txt", "newDir", "newDir/new.txt"), listed(context));
    view.toggleShowDeletedItems();
    assertEquals(Arrays.asList("newDir", "newDir/new.txt"), listed(context));
  }

  /**
   * A folder that is not a working copy lists nothing and says why.
   */
  @Test
  public void testNotAWorkingCopy() {
    File plain = new File(folder.getRoot(), "plain");
    plain.mkdir();
    show(plain);
    assertTrue(listed(context).isEmpty());
    String location = context.getWorkingCopyView().getLocationLabel().getText();
    assertTrue(location, location.startsWith(plain.getPath() + ": "));
  }
}
