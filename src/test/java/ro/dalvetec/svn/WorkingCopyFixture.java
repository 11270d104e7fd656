package ro.dalvetec.svn;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

import ro.dalvetec.exml.OxygenSystemProperties;
import ro.dalvetec.ui.application.DesktopLauncher;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;

/**
 * Starts the SVN client's main window on a working copy and makes, with SVNKit, a local repository and a working copy of it holding a file scheduled for
 * deletion, an ignored file, an ignored folder with a file and an unversioned folder with a
 * file.
 */
public class WorkingCopyFixture {

  /**
   * Makes the repository and the working copy.
   *
   * @param base The folder to make them in.
   * @return The working copy's folder.
   * @throws Exception When SVNKit fails.
   */
  public static File makeWorkingCopy(File base) throws Exception {
    FSRepositoryFactory.setup();
    SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(base, "repo"), true, false);
    File wc = new File(base, "wc");
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      clientManager.getUpdateClient().doCheckout(url, wc, SVNRevision.HEAD, SVNRevision.HEAD,
          SVNDepth.INFINITY, false);
      File kept = write(wc, "kept.txt");
      File gone = write(wc, "gone.txt");
      write(wc, "dir/inner.txt");
      clientManager.getWCClient().doAdd(new File[] {kept, gone, new File(wc, "dir")}, false,
          false, false, SVNDepth.INFINITY, false, false, false);
      clientManager.getWCClient().doSetProperty(wc, "svn:ignore",
          SVNPropertyValue.create("ignored.txt\nignoredDir\n"), false, SVNDepth.EMPTY, null, null);
      clientManager.getCommitClient().doCommit(new File[] {wc}, false, "First", null, null, false,
          false, SVNDepth.INFINITY);
      clientManager.getWCClient().doDelete(gone, false, false);
      write(wc, "ignored.txt");
      write(wc, "ignoredDir/secret.txt");
      write(wc, "newDir/new.txt");
    } finally {
      clientManager.dispose();
    }
    return wc;
  }

  /**
   * Writes a small file, making its folders.
   *
   * @param wc   The working copy's folder.
   * @param path The file's path in it.
   * @return The file.
   * @throws Exception When it cannot be written.
   */
  private static File write(File wc, String path) throws Exception {
    File file = new File(wc, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Keeps the options of the tests in a temporary folder, when no folder is set yet.
   *
   * @throws Exception When the folder cannot be made.
   */
  public static void useTemporaryOptions() throws Exception {
    if (System.getProperty(OxygenSystemProperties.COM_VALTEVIK_CUSTOM_OPTIONS_DIR) == null) {
      System.setProperty(OxygenSystemProperties.COM_VALTEVIK_CUSTOM_OPTIONS_DIR,
          Files.createTempDirectory("options").toString());
    }
  }

  /**
   * Makes the working copy the only and current one, then creates the SVN client's main window
   * the way the desktop start does.
   *
   * @param wc The working copy's folder.
   * @return The main window, not shown.
   * @throws Exception When the window cannot be created.
   */
  public static SvnMainFrame openClient(File wc) throws Exception {
    useTemporaryOptions();
    WorkingCopiesManagerProvider.getManager().setWorkingCopies(Arrays.asList(wc.getPath()),
        wc.getPath());
    SvnMainFrame[] frame = new SvnMainFrame[1];
    onEdt(() -> {
      try {
        frame[0] = (SvnMainFrame) DesktopLauncher.createMainFrame(
            new SyncroSVNClientFrameDescriptor());
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    return frame[0];
  }

  /**
   * @param context The SVN context.
   * @return The paths the working copy view lists.
   */
  public static List<String> listed(SvnContext context) {
    List<String> paths = new ArrayList<String>();
    onEdt(() -> {
      TableModel model = context.getWorkingCopyView().getModel();
      for (int i = 0; i < model.getRowCount(); i++) {
        paths.add((String) model.getValueAt(i, 0));
      }
    });
    return paths;
  }

  /**
   * Runs a task on the event dispatch thread and waits for it.
   *
   * @param task The task.
   */
  public static void onEdt(Runnable task) {
    try {
      SwingUtilities.invokeAndWait(task);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Waits, up to 10 seconds, for a condition checked on the event dispatch thread.
   *
   * @param condition The condition.
   * @return <code>true</code> when it came true in time.
   * @throws InterruptedException When interrupted.
   */
  public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    boolean[] met = new boolean[1];
    for (int i = 0; i < 100 && !met[0]; i++) {
      onEdt(() -> met[0] = condition.getAsBoolean());
      if (!met[0]) {
        Thread.sleep(100);
      }
    }
    return met[0];
  }

  /**
   * @param container Where to look, at every depth.
   * @param type      The type of the component.
   * @param text      The text of the button or label sought, <code>null</code> for any.
   * @return The first component of the type, and text if given, <code>null</code> if none.
   */
  public static <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component child : container.getComponents()) {
      if (type.isInstance(child) && (text == null
          || child instanceof AbstractButton
          && text.equals(((AbstractButton) child).getText()))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
