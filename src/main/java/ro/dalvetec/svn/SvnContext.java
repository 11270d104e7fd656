package ro.dalvetec.svn;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import ro.dalvetec.svn.actions.ActionBase;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.trees.treetable.WorkingCopyView;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.view.ViewManager;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;
import ro.dalvetec.svn.wc.merge.ConflictResolver;

/**
 * What the SVN client's actions work on: the views, the presentation selector, the conflict
 * resolver and the actions themselves, which follow the selected presentation.
 */
public class SvnContext {
  /**
   * The presentation selector.
   */
  private final PresentationSelector presentationSelector = new PresentationSelector();
  /**
   * The views of the main window.
   */
  private final ViewManager viewManager = new ViewManager(presentationSelector);
  /**
   * The working copy view.
   */
  private final WorkingCopyView workingCopyView = new WorkingCopyView(this);
  /**
   * The conflict resolver.
   */
  private final ConflictResolver resolver = new ConflictResolver();
  /**
   * The registered actions, by identifier.
   */
  private final Map<ActionId, ActionBase> actions = new EnumMap<ActionId, ActionBase>(ActionId.class);

  /**
   * Constructor.
   */
  public SvnContext() {
    presentationSelector.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        workingCopyView.refresh();
        updateActions();
      }
    });
  }

  /**
   * @return The presentation selector.
   */
  public PresentationSelector getPresentationSelector() {
    return presentationSelector;
  }

  /**
   * @return The working copy view.
   */
  public WorkingCopyView getWorkingCopyView() {
    return workingCopyView;
  }

  /**
   * @return The views of the main window.
   */
  public ViewManager getViewManager() {
    return viewManager;
  }

  /**
   * @return The conflict resolver.
   */
  public ConflictResolver getResolver() {
    return resolver;
  }

  /**
   * @return The folder of the current working copy, <code>null</code> for none.
   */
  public File getRoot() {
    String current = WorkingCopiesManagerProvider.getManager().getCurrentWorkingCopy();
    return current == null ? null : new File(current);
  }

  /**
   * Registers an action, so it follows the selected presentation and the blocked state.
   *
   * @param action The action.
   */
  public void registerAction(ActionBase action) {
    actions.put(action.getActionId(), action);
    action.updateEnabled();
  }

  /**
   * @param actionId The identifier of the action.
   * @return The registered action, <code>null</code> if none.
   */
  public ActionBase getAction(ActionId actionId) {
    return actions.get(actionId);
  }

  /**
   * Updates the enabled state of every registered action.
   */
  public void updateActions() {
    for (ActionBase action : actions.values()) {
      action.updateEnabled();
    }
  }

  /**
   * Blocks every registered action while an SVN operation runs, or unblocks them.
   *
   * @param blocked <code>true</code> to block.
   */
  public void setActionsBlocked(boolean blocked) {
    for (ActionBase action : actions.values()) {
      action.setBlocked(blocked);
    }
  }
}
