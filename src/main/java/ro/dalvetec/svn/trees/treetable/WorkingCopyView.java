package ro.dalvetec.svn.trees.treetable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;

/**
 * The working copy view: the files and folders of the current working copy, each with its SVN
 * status, as the selected presentation and the show/hide settings allow.
 * <ul>
 * <li>Deleted items are listed only while deleted items are shown.</li>
 * <li>Ignored items are listed only while ignored items are shown; the content of an ignored
 * folder only while, besides, the content of ignored folders is shown.</li>
 * <li>The content of an unversioned folder is listed only while the content of unversioned
 * folders is shown.</li>
 * <li>The "modified files" presentation lists only the items whose status is not normal nor
 * ignored.</li>
 * </ul>
 */
public class WorkingCopyView extends JTable {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(WorkingCopyView.class.getName());
  /**
   * Translated messages.
   */
  private static final Messages translator = MessagesProvider.getMessages();

  /**
   * A file or folder of the working copy.
   */
  private static class Item {
    /**
     * The path relative to the working copy's folder, with '/' separators.
     */
    private final String path;
    /**
     * The SVN status.
     */
    private final SVNStatusType status;
    /**
     * For the content of an unversioned or ignored folder, that folder's status;
     * <code>null</code> for the items SVN reports itself.
     */
    private final SVNStatusType container;

    /**
     * Constructor.
     *
     * @param path      The path relative to the working copy's folder.
     * @param status    The SVN status.
     * @param container The status of the unversioned or ignored folder holding the item.
     */
    Item(String path, SVNStatusType status, SVNStatusType container) {
      this.path = path;
      this.status = status;
      this.container = container;
    }
  }

  /**
   * The SVN context.
   */
  private final SvnContext svnContext;
  /**
   * Shows the folder of the current working copy, or why it could not be read.
   */
  private final JLabel locationLabel = new JLabel();
  /**
   * Every item of the current working copy.
   */
  private List<Item> allItems = new ArrayList<Item>();
  /**
   * The items listed.
   */
  private List<Item> shownItems = new ArrayList<Item>();
  /**
   * <code>true</code> to list the deleted items.
   */
  private boolean showDeletedItems = true;
  /**
   * <code>true</code> to list the ignored items.
   */
  private boolean showIgnoredItems;
  /**
   * <code>true</code> to list the content of the ignored folders.
   */
  private boolean showIgnoredDirsContent;
  /**
   * <code>true</code> to list the content of the unversioned folders.
   */
  private boolean showUnversionedDirsContent;

  /**
   * Constructor.
   *
   * @param svnContext The SVN context.
   */
  public WorkingCopyView(SvnContext svnContext) {
    this.svnContext = svnContext;
    setModel(new AbstractTableModel() {
      @Override
      public int getRowCount() {
        return shownItems.size();
      }

      @Override
      public int getColumnCount() {
        return 2;
      }

      @Override
      public String getColumnName(int column) {
        return translator.getTranslation(column == 0 ? "File" : "Status");
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        Item item = shownItems.get(rowIndex);
        return columnIndex == 0 ? item.path : item.status.toString();
      }
    });
    setFillsViewportHeight(true);
  }

  /**
   * @return The file of the selected row, <code>null</code> when no row is selected.
   */
  public File getSelectedFile() {
    int row = getSelectedRow();
    String current = WorkingCopiesManagerProvider.getManager().getCurrentWorkingCopy();
    return row == -1 || current == null ? null : new File(current, shownItems.get(row).path);
  }

  /**
   * @return The label showing the folder of the current working copy.
   */
  public JLabel getLocationLabel() {
    return locationLabel;
  }

  /**
   * Reads again the status of the current working copy from the working copies manager.
   */
  public void reloadWorkingCopies() {
    String current = WorkingCopiesManagerProvider.getManager().getCurrentWorkingCopy();
    allItems = new ArrayList<Item>();
    if (current == null) {
      locationLabel.setText(translator.getTranslation("No_working_copy"));
    } else {
      locationLabel.setText(current);
      try {
        allItems = loadItems(new File(current));
      } catch (SVNException e) {
        logger.warn(e.getMessage());
        locationLabel.setText(current + ": " + e.getErrorMessage().getMessage());
      }
    }
    refresh();
  }

  /**
   * Reads the items of a working copy: those SVNKit reports, and the content of the unversioned
   * and ignored folders, which SVN does not enter.
   *
   * @param root The working copy's folder.
   * @return The items, sorted by path.
   * @throws SVNException When the status cannot be read.
   */
  private static List<Item> loadItems(final File root) throws SVNException {
    final List<Item> items = new ArrayList<Item>();
    SVNClientManager clientManager = SVNClientManager.newInstance();
    try {
      clientManager.getStatusClient().doStatus(root, SVNRevision.WORKING, SVNDepth.INFINITY,
          false, true, true, false, new ISVNStatusHandler() {
            @Override
            public void handleStatus(SVNStatus status) {
              File file = status.getFile();
              if (!file.equals(root)) {
                SVNStatusType type = status.getNodeStatus();
                items.add(new Item(relativePath(root, file), type, null));
                if ((type == SVNStatusType.STATUS_UNVERSIONED || type == SVNStatusType.STATUS_IGNORED)
                    && file.isDirectory()) {
                  addContent(root, file, type, items);
                }
              }
            }
          }, null);
    } finally {
      clientManager.dispose();
    }
    Collections.sort(items, new Comparator<Item>() {
      @Override
      public int compare(Item a, Item b) {
        return a.path.compareTo(b.path);
      }
    });
    return items;
  }

  /**
   * Adds the content of an unversioned or ignored folder, at every depth.
   *
   * @param root   The working copy's folder.
   * @param dir    The folder.
   * @param status The status of the outermost unversioned or ignored folder.
   * @param items  Where the items are added.
   */
  private static void addContent(File root, File dir, SVNStatusType status, List<Item> items) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        items.add(new Item(relativePath(root, child), status, status));
        if (child.isDirectory()) {
          addContent(root, child, status, items);
        }
      }
    }
  }

  /**
   * @param root The working copy's folder.
   * @param file A file in it.
   * @return The path of the file relative to the folder, with '/' separators.
   */
  private static String relativePath(File root, File file) {
    return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
  }

  /**
   * @param item An item of the working copy.
   * @return <code>true</code> when the presentation and the show/hide settings list it.
   */
  private boolean isShown(Item item) {
    boolean shown;
    if (item.status == SVNStatusType.STATUS_DELETED) {
      shown = showDeletedItems;
    } else if (item.container == SVNStatusType.STATUS_IGNORED) {
      shown = showIgnoredItems && showIgnoredDirsContent;
    } else if (item.container == SVNStatusType.STATUS_UNVERSIONED) {
      shown = showUnversionedDirsContent;
    } else if (item.status == SVNStatusType.STATUS_IGNORED) {
      shown = showIgnoredItems;
    } else {
      shown = true;
    }
    if (shown && PresentationSelector.MODIFIED_FILES.equals(
        svnContext.getPresentationSelector().getSelectedPresentation())) {
      shown = item.status != SVNStatusType.STATUS_NORMAL
          && item.status != SVNStatusType.STATUS_NONE
          && item.status != SVNStatusType.STATUS_IGNORED;
    }
    return shown;
  }

  /**
   * Lists again the items the presentation and the show/hide settings allow.
   */
  public void refresh() {
    List<Item> shown = new ArrayList<Item>();
    for (Item item : allItems) {
      if (isShown(item)) {
        shown.add(item);
      }
    }
    shownItems = shown;
    ((AbstractTableModel) getModel()).fireTableDataChanged();
  }

  /**
   * Shows the deleted items if hidden, hides them if shown.
   */
  public void toggleShowDeletedItems() {
    showDeletedItems = !showDeletedItems;
    refresh();
  }

  /**
   * Shows the ignored items if hidden, hides them if shown.
   */
  public void toggleShowIgnoredItems() {
    showIgnoredItems = !showIgnoredItems;
    refresh();
  }

  /**
   * Shows the content of the ignored folders if hidden, hides it if shown.
   */
  public void toggleShowIgnoredDirsContent() {
    showIgnoredDirsContent = !showIgnoredDirsContent;
    refresh();
  }

  /**
   * Shows the content of the unversioned folders if hidden, hides it if shown.
   */
  public void toggleShowUnversionedDirsContent() {
    showUnversionedDirsContent = !showUnversionedDirsContent;
    refresh();
  }

  /**
   * @return <code>true</code> while the deleted items are listed.
   */
  public boolean isShowDeletedItems() {
    return showDeletedItems;
  }

  /**
   * @return <code>true</code> while the ignored items are listed.
   */
  public boolean isShowIgnoredItems() {
    return showIgnoredItems;
  }

  /**
   * @return <code>true</code> while the content of the ignored folders is listed.
   */
  public boolean isShowIgnoredDirsContent() {
    return showIgnoredDirsContent;
  }

  /**
   * @return <code>true</code> while the content of the unversioned folders is listed.
   */
  public boolean isShowUnversionedDirsContent() {
    return showUnversionedDirsContent;
  }
}
