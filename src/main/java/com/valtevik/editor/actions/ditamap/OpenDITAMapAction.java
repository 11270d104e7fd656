/*
 * Context-menu action delegate that opens the selected workspace file in the DITA maps manager
 * view. The workbench calls selectionChanged to store the latest selection, and run later reads
 * that stored value, so run acts only on the last selection delivered. run logs a usage event when
 * statistics are enabled, then turns the first selected file into a URL and hands it to the view.
 */
package com.valtevik.editor.actions.ditamap;

import com.valtevik.editor.util.ResourceURLs;
import com.valtevik.editor.view.DITAMapsManagerView;

import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

import ro.dalvetec.udc.UsageStatistics;

/**
 * Opens the selected DITA Map by a context menu action.
 * 
 */
public class OpenDITAMapAction implements IViewActionDelegate {
	
	/**
	 * The current selection.
	 */
	private ISelection selection = null;

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
	  // The usage event is logged on every invocation, even when the selection turns out not to be
	  // an openable file.
	  if (UsageStatistics.isEnabled()) {
	    UsageStatistics.getInstance().logEvent("COMMAND_CALL/MENU/Open_DITA_Maps");
	  }
		// Only structured selections are handled; a null, empty or text selection makes run do
		// nothing beyond the logging.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			// Only the first element is examined, so with several files selected only the first is
			// opened; folders and projects are not IFile and are ignored.
			if (sSelection.getFirstElement() instanceof IFile) {
				URL fileURL = ResourceURLs.getURL((IResource) sSelection.getFirstElement());
				// A null URL from ResourceURLs leaves the view unopened.
				if(fileURL != null ){
					DITAMapsManagerView.openAndBringToFront(fileURL);
				}
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	@Override
	public void init(IViewPart view) {
	}

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Stored for run to use; the view part given to init is not kept.
		this.selection = selection;
	}
}
