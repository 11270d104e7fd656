package ro.dalvetec.svn.wc.merge.ui;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.svn.repository.RepositoryInfo;

/**
 * Access to the repository a merge takes its sources from: its root and a browser of its folders.
 */
class RepositoryAccess {
  /**
   * Internationalized messages.
   */
  private static final Messages messages = MessagesProvider.getMessages();
  /**
   * The root URL of the repository.
   */
  private SVNURL rootUrl;

  /**
   * @param rootUrl The root URL of the repository.
   */
  void setRootUrl(SVNURL rootUrl) {
    this.rootUrl = rootUrl;
  }

  /**
   * @return The root URL of the repository.
   */
  SVNURL getRootUrl() {
    return rootUrl;
  }

  /**
   * Lists the folders directly in a folder of the repository.
   *
   * @param url The folder.
   * @param revision The revision, HEAD or a number.
   * @return The URLs of the folders, sorted by name.
   * @throws SVNException When the folder cannot be read.
   */
  List<SVNURL> listFolders(SVNURL url, SVNRevision revision) throws SVNException {
    SVNRepository repository = SVNRepositoryFactory.create(url);
    try {
      repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager());
      long number = revision.getNumber() >= 0 ? revision.getNumber() : -1;
      Collection<SVNDirEntry> entries = repository.getDir("", number, null, (Collection<?>) null);
      List<SVNURL> folders = new ArrayList<SVNURL>();
      for (SVNDirEntry entry : entries) {
        if (entry.getKind() == SVNNodeKind.DIR) {
          folders.add(url.appendPath(entry.getName(), false));
        }
      }
      Collections.sort(folders, new Comparator<SVNURL>() {
        @Override
        public int compare(SVNURL a, SVNURL b) {
          return a.getPath().compareTo(b.getPath());
        }
      });
      return folders;
    } finally {
      repository.closeSession();
    }
  }

  /**
   * Lets the user choose a folder of the repository, browsing from a URL.
   *
   * @param startUrl The folder the browsing starts from.
   * @param startRevision The revision browsed.
   * @return The chosen folder, <code>null</code> when cancelled.
   * @throws SVNException When the start folder cannot be read.
   */
  RepositoryInfo getRepositoryInfo(SVNURL startUrl, SVNRevision startRevision) throws SVNException {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(startUrl);
    addChildren(root, startRevision);
    DefaultTreeModel model = new DefaultTreeModel(root);
    JTree tree = new JTree(model);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setSelectionRow(0);
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      @Override
      public void treeWillExpand(TreeExpansionEvent event) {
        addGrandchildren(model, (DefaultMutableTreeNode) event.getPath().getLastPathComponent(), startRevision);
      }

      @Override
      public void treeWillCollapse(TreeExpansionEvent event) {
        // Nothing to do
      }
    });
    // The shown folders are loaded one level ahead, so the tree shows which of them can expand.
    addGrandchildren(model, root, startRevision);
    JScrollPane scroll = new JScrollPane(tree);
    scroll.setPreferredSize(new Dimension(450, 300));
    int option = JOptionPane.showConfirmDialog(
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), scroll,
        messages.getTranslation("Browse"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    TreePath selection = tree.getSelectionPath();
    if (option != JOptionPane.OK_OPTION || selection == null) {
      return null;
    }
    return new RepositoryInfo((SVNURL) ((DefaultMutableTreeNode) selection.getLastPathComponent()).getUserObject());
  }

  /**
   * Adds their folders to the children of a node that have none yet.
   *
   * @param model The model of the tree.
   * @param node The node.
   * @param revision The revision browsed.
   */
  private void addGrandchildren(DefaultTreeModel model, DefaultMutableTreeNode node, SVNRevision revision) {
    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
      if (child.getChildCount() == 0) {
        try {
          addChildren(child, revision);
          model.nodeStructureChanged(child);
        } catch (SVNException e) {
          // The folder stays shown without content.
        }
      }
    }
  }

  /**
   * Adds a node for each folder in a node's folder.
   *
   * @param node The node of a folder.
   * @param revision The revision browsed.
   * @throws SVNException When the folder cannot be read.
   */
  private void addChildren(DefaultMutableTreeNode node, SVNRevision revision) throws SVNException {
    for (SVNURL folder : listFolders((SVNURL) node.getUserObject(), revision)) {
      String path = folder.getPath();
      String name = path.substring(path.lastIndexOf('/') + 1);
      node.add(new DefaultMutableTreeNode(folder) {
        @Override
        public String toString() {
          return name;
        }
      });
    }
  }
}
