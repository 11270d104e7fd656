/*
 * Opens the working copies manager dialog with the manager's current list and selected working
 * copy, and, when the dialog ends with OK, stores the edited list and selection back in the
 * manager, reloads the working copy view and activates it. The action is enabled whenever it is
 * not blocked.
 */
package ro.dalvetec.svn.trees.treetable.actions;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JComponent;

import ro.dalvetec.svn.SvnContext;
import ro.dalvetec.svn.actions.ActionBase;
import ro.dalvetec.svn.actions.ActionId;
import ro.dalvetec.svn.view.PresentationSelector;
import ro.dalvetec.svn.view.ViewManager;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManager;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerDialog;
import ro.dalvetec.svn.wc.manager.WorkingCopiesManagerProvider;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.LookAndFeelDetector;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.util.PlatformDetector;

public class WorkingCopiesManagerAction extends ActionBase {

	/**
	 * Both icon arguments use the same choice: the Mac image only on macOS with the native look
	 * and feel, otherwise the Windows image.
	 */
	public WorkingCopiesManagerAction(SvnContext context, JComponent invoker, int invokerType) {
    super(
      translator.getTranslation("Svn_working_copies_manager"),
  		Icons.getIcon((PlatformDetector.isMacOS() && !LookAndFeelDetector.isNonNativeLookAndFeel())? 
  				"/images/SvnWCManagerMac16.png" : "/images/SvnWCManagerWin16.png"),
  		Icons.getIcon((PlatformDetector.isMacOS() && !LookAndFeelDetector.isNonNativeLookAndFeel())? 
  				"/images/SvnWCManagerMac16.png" : "/images/SvnWCManagerWin16.png"),		
      context,
      invoker,
      invokerType);
  }
  
	@Override
	public ActionId getActionId() {
		return ActionId.ACTION_WC_WORKING_COPIES_MANAGER_ID;
	}

	@Override
	public void updateEnabled() {
		setEnabled(!blocked);
	}

	@Override
	protected void doAction(ActionEvent actionEvent) {
		// The enabled state is recomputed before acting, so a block set since the last update
		// stops the dialog from opening.
		updateEnabled();
		if (isEnabled()) {
			WorkingCopiesManagerDialog dialog = WorkingCopiesManagerDialog.getInstance();
			WorkingCopiesManager wcManager = WorkingCopiesManagerProvider.getManager();
			dialog.showDialog(Arrays.asList(wcManager.getWorkingCopies()),
				wcManager.getCurrentWorkingCopy());
			// Changes are saved only when the dialog ends with OK; any other result leaves the
			// manager untouched.
			if (dialog.getResult() == BaseDialog.RESULT_OK) {
				wcManager.setWorkingCopies(dialog.getWorkingCopies(),
					dialog.getSelectedWorkingCopy());
				// The view is reloaded before activation, so it shows the newly stored working
				// copies.
				svnContext.getWorkingCopyView().reloadWorkingCopies();
				// This uses the all files presentation, which the show deleted and show ignored
				// actions require in order to be enabled.
				svnContext.getViewManager().activate(ViewManager.WORKING_COPY, PresentationSelector.ALL_FILES);
			}
		}
	}
}
