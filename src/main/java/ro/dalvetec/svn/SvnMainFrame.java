/*
 * Builds the SVN client's window around one SvnContext: each action gets that context, the working
 * copy view and the main window invoker type, and is then registered with the context. The File
 * menu holds the working copies manager and three commands. The View menu holds four check box
 * toggles. The toolbar holds the manager action and the presentation selector. The view and its
 * location label go into a panel that is registered with the view manager, and the working copies
 * are loaded last.
 */
package ro.dalvetec.svn;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ro.dalvetec.exml.MainFrame;
import ro.dalvetec.exml.Messages;
import ro.dalvetec.exml.MessagesProvider;
import ro.dalvetec.svn.actions.ActionBase;
import ro.dalvetec.svn.options.PreferencesAction;
import ro.dalvetec.svn.repository.CheckoutAction;
import ro.dalvetec.svn.trees.treetable.WorkingCopyView;
import ro.dalvetec.svn.trees.treetable.actions.ShowDeletedItemsAction;
import ro.dalvetec.svn.trees.treetable.actions.ShowIgnoredDirsContentAction;
import ro.dalvetec.svn.trees.treetable.actions.ShowIgnoredItemsAction;
import ro.dalvetec.svn.trees.treetable.actions.ShowUnversionedDirsContentAction;
import ro.dalvetec.svn.trees.treetable.actions.WorkingCopiesManagerAction;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.view.ViewManager;
import ro.dalvetec.svn.wc.merge.MergeAction;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;

/**
 * The SVN client's main window: a menu, a toolbar and the working copy view of the current
 * working copy.
 */
public class SvnMainFrame extends MainFrame {
  /**
   * Translated messages.
   */
  private static final Messages translator = MessagesProvider.getMessages();
  /**
   * What the actions of the window work on.
   */
  private final SvnContext svnContext = new SvnContext();

  /**
   * Constructor.
   *
   * @param frameDescriptor The descriptor of the SVN client.
   */
  public SvnMainFrame(ApplicationMainFrameDescriptor frameDescriptor) {
    // The context field is already set at this point, because field initializers run as soon as
    // the superclass constructor returns.
    super(frameDescriptor);
    WorkingCopyView view = svnContext.getWorkingCopyView();
    int invokerType = ActionBase.INVOKER_MAIN_WINDOW;
    // The File menu: the commands on working copies.
    JMenu fileMenu = new JMenu(translator.getTranslation("File"));
    ActionBase managerAction = new WorkingCopiesManagerAction(svnContext, view, invokerType);
    // Registering calls updateEnabled at once and stores the action under its identifier, so a
    // later action with the same identifier would take its place in the context.
    svnContext.registerAction(managerAction);
    fileMenu.add(managerAction);
    ActionBase[] commands = new ActionBase[] {
        new CheckoutAction(svnContext, view, invokerType),
        new MergeAction(svnContext, view, invokerType),
        new PreferencesAction(svnContext, view, invokerType)};
    for (ActionBase command : commands) {
      svnContext.registerAction(command);
      fileMenu.add(command);
    }

    ActionBase[] toggles = new ActionBase[] {
        new ShowDeletedItemsAction(svnContext, view, invokerType, "D"),
        new ShowIgnoredItemsAction(svnContext, view, invokerType, "I"),
        new ShowIgnoredDirsContentAction(svnContext, view, invokerType, "C"),
        new ShowUnversionedDirsContentAction(svnContext, view, invokerType, "U")};
    // Entry i gives the starting check state of toggles[i], so both arrays must keep the same
    // order: deleted, ignored, ignored folders' content, unversioned folders' content.
    boolean[] shown = new boolean[] {view.isShowDeletedItems(), view.isShowIgnoredItems(),
        view.isShowIgnoredDirsContent(), view.isShowUnversionedDirsContent()};
    // The View menu: what the working copy view lists.
    JMenu viewMenu = new JMenu(translator.getTranslation("View"));
    for (int i = 0; i < toggles.length; i++) {
      svnContext.registerAction(toggles[i]);
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(toggles[i]);
      item.setSelected(shown[i]);
      viewMenu.add(item);
    }
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(viewMenu);
    setJMenuBar(menuBar);

    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // The button shares the action object with the File menu item, so both follow the same enabled
    // state.
    toolBar.add(new JButton(managerAction));
    toolBar.addSeparator();
    toolBar.add(new JLabel(translator.getTranslation("Presentation") + ": "));
    PresentationSelector presentationSelector = svnContext.getPresentationSelector();
    // Capping the maximum size at the preferred size keeps the selector from stretching across the
    // rest of the toolbar.
    presentationSelector.setMaximumSize(presentationSelector.getPreferredSize());
    toolBar.add(presentationSelector);

    JPanel viewPanel = new JPanel(new BorderLayout());
    JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
    header.add(view.getLocationLabel());
    viewPanel.add(header, BorderLayout.NORTH);
    viewPanel.add(new JScrollPane(view), BorderLayout.CENTER);
    // The panel is handed to the view manager under the working copy key; the manager itself, not
    // the panel, is what goes into the content pane below.
    svnContext.getViewManager().addView(ViewManager.WORKING_COPY, viewPanel);

    getContentPane().add(toolBar, BorderLayout.NORTH);
    getContentPane().add(svnContext.getViewManager(), BorderLayout.CENTER);
    view.reloadWorkingCopies();
  }

  /**
   * @return What the actions of the window work on.
   */
  public SvnContext getSvnContext() {
    return svnContext;
  }
}
