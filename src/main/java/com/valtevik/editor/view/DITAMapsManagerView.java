package com.valtevik.editor.view;

import com.valtevik.editor.EditorPlugin;
import com.valtevik.editor.editors.ditamap.DitaMapEditorPage;

import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The DITA Maps Manager view, registered in <code>plugin.xml</code>: shows the open map in its
 * page.
 */
public class DITAMapsManagerView extends ViewPart {
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(DITAMapsManagerView.class.getName());
  /**
   * The id of the view in <code>plugin.xml</code>.
   */
  private static final String VIEW_ID = "com.valtevik.editor.view.DITAMapsManagerView";
  /**
   * The page, null before the part control is created.
   */
  private DitaMapEditorPage ditaMapEditorPage;

  /**
   * @return The id of the view in <code>plugin.xml</code>.
   */
  public static String getViewID() {
    return VIEW_ID;
  }

  /**
   * Shows the view in the active page of the workbench, brought to front, and opens a map in it.
   *
   * @param mapURL The map.
   */
  public static void openAndBringToFront(URL mapURL) {
    IWorkbenchWindow window = EditorPlugin.getActiveWorkbenchWindow();
    IWorkbenchPage page = window != null ? window.getActivePage() : null;
    if (page != null) {
      try {
        DITAMapsManagerView view = (DITAMapsManagerView) page.showView(VIEW_ID);
        view.getDitaMapEditorPage().open(mapURL);
      } catch (PartInitException e) {
        logger.error(e, e);
      }
    }
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) {
    ditaMapEditorPage = new DitaMapEditorPage(parent);
  }

  /**
   * @return The page showing the open map.
   */
  public DitaMapEditorPage getDitaMapEditorPage() {
    return ditaMapEditorPage;
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  @Override
  public void setFocus() {
    ditaMapEditorPage.setFocus();
  }
}
