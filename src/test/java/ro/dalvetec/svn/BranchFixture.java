package ro.dalvetec.svn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Makes, with SVNKit, a repository with a trunk and a branch, and finds the dialogs the SVN
 * client opens.
 * <ul>
 * <li>r1: trunk/a.xml "trunk 1", trunk/sub/b.txt "b 1", branches/</li>
 * <li>r2: branches/b1 copied from trunk</li>
 * <li>r3: branches/b1/a.xml "branch 3"</li>
 * <li>r4: branches/b1/sub/b.txt "b 4"</li>
 * <li>r5: trunk/a.xml "trunk 5"</li>
 * </ul>
 * The working copy of the trunk, <code>trunkWc</code>, is left at r5.
 */
public class BranchFixture {

  /**
   * Makes the repository.
   *
   * @param base The folder to make it in.
   * @return The repository's root URL.
   * @throws Exception When SVNKit fails.
   */
  public static SVNURL makeRepository(File base) throws Exception {
    FSRepositoryFactory.setup();
    SVNURL root = SVNRepositoryFactory.createLocalRepository(new File(base, "repo"), true, false);
    File layout = new File(base, "layout");
    write(new File(layout, "trunk/a.xml"), "trunk 1");
    write(new File(layout, "trunk/sub/b.txt"), "b 1");
    new File(layout, "branches").mkdirs();
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      clientManager.getCommitClient().doImport(layout, root, "r1", null, false, false, SVNDepth.INFINITY);
      clientManager.getCopyClient().doCopy(new SVNCopySource[] {
          new SVNCopySource(SVNRevision.HEAD, SVNRevision.HEAD, root.appendPath("trunk", false))},
          root.appendPath("branches/b1", false), false, false, true, "r2", null);
      File branch = checkout(root.appendPath("branches/b1", false), new File(base, "branchWc"));
      commit(clientManager, new File(branch, "a.xml"), "branch 3");
      commit(clientManager, new File(branch, "sub/b.txt"), "b 4");
      File trunk = checkout(root.appendPath("trunk", false), new File(base, "trunkWc"));
      commit(clientManager, new File(trunk, "a.xml"), "trunk 5");
      clientManager.getUpdateClient().doUpdate(trunk, SVNRevision.HEAD, SVNDepth.INFINITY, false, false);
    } finally {
      clientManager.dispose();
    }
    return root;
  }

  /**
   * Changes a file of a working copy and commits it.
   *
   * @param clientManager The SVNKit client.
   * @param file The file.
   * @param content Its new content.
   * @throws Exception When SVNKit fails.
   */
  private static void commit(SVNClientManager clientManager, File file, String content) throws Exception {
    write(file, content);
    clientManager.getCommitClient().doCommit(new File[] {file}, false, content, null, null, false,
        false, SVNDepth.EMPTY);
  }

  /**
   * Checks a URL out at HEAD.
   *
   * @param url The URL.
   * @param dir The working copy's folder.
   * @return The folder.
   * @throws Exception When SVNKit fails.
   */
  public static File checkout(SVNURL url, File dir) throws Exception {
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      clientManager.getUpdateClient().doCheckout(url, dir, SVNRevision.HEAD, SVNRevision.HEAD,
          SVNDepth.INFINITY, false);
    } finally {
      clientManager.dispose();
    }
    return dir;
  }

  /**
   * @param file A file.
   * @param content Its content.
   * @throws Exception When it cannot be written.
   */
  public static void write(File file, String content) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * @param file A file.
   * @return Its content.
   * @throws Exception When it cannot be read.
   */
  public static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * @param workingCopy A working copy's folder.
   * @return The format of its database (SQLite's user version).
   * @throws Exception When it cannot be read.
   */
  public static int format(File workingCopy) throws Exception {
    try (RandomAccessFile db = new RandomAccessFile(new File(workingCopy, ".svn/wc.db"), "r")) {
      db.seek(60);
      return db.readInt();
    }
  }

  /**
   * Waits for a window of a type to show.
   *
   * @param type The type.
   * @return The window.
   * @throws Exception When none shows in time.
   */
  public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
    List<T> found = new ArrayList<T>();
    if (!WorkingCopyFixture.waitFor(() -> {
      for (Window window : Window.getWindows()) {
        if (type.isInstance(window) && window.isShowing()) {
          found.add(type.cast(window));
          return true;
        }
      }
      return false;
    })) {
      throw new AssertionError("No " + type.getSimpleName() + " shown");
    }
    return found.get(0);
  }

  /**
   * Waits for a message dialog, closes it and gives its message.
   *
   * @return The message.
   * @throws Exception When none shows in time.
   */
  public static String closeMessage() throws Exception {
    List<JOptionPane> panes = new ArrayList<JOptionPane>();
    if (!WorkingCopyFixture.waitFor(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          JOptionPane pane = WorkingCopyFixture.find((JDialog) window, JOptionPane.class, null);
          if (pane != null) {
            panes.add(pane);
            return true;
          }
        }
      }
      return false;
    })) {
      throw new AssertionError("No message shown");
    }
    JOptionPane pane = panes.get(0);
    WorkingCopyFixture.onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
    return String.valueOf(pane.getMessage());
  }

  /**
   * @param container Where to look, at every depth.
   * @param type The type of the components.
   * @return The components of the type, in layout order.
   */
  public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(findAll((Container) child, type));
      }
    }
    return found;
  }
}
