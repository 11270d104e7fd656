package com.valtevik.editor.util;

import com.valtevik.editor.editors.ActionProvidingEditor;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens documents in the workbench's editors.
 */
public class EditorUtil {

  /**
   * Opens a document in an editor of the active workbench page: a file of the workspace in its
   * workspace editor, any other in an editor on its location.
   *
   * @param url The document.
   * @param editorId The id of the editor, null for the one registered for the file name.
   * @param activePage The page of the editor to show, null for the default one.
   * @return The editor.
   * @throws PartInitException When the editor cannot be opened.
   */
  public static IEditorPart openEditor(URL url, String editorId, String activePage) throws PartInitException {
    URI uri;
    try {
      uri = url.toURI();
    } catch (URISyntaxException e) {
      throw new PartInitException(e.getMessage(), e);
    }
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);
    IEditorPart editor;
    if (files.length > 0) {
      editor = editorId != null ? IDE.openEditor(page, files[0], editorId) : IDE.openEditor(page, files[0]);
    } else {
      String id = editorId != null ? editorId
          : IDE.getEditorDescriptor(uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1), true, false).getId();
      editor = IDE.openEditor(page, uri, id, true);
    }
    if (activePage != null && editor instanceof ActionProvidingEditor) {
      ((ActionProvidingEditor) editor).setActivePage(activePage);
    }
    return editor;
  }
}
