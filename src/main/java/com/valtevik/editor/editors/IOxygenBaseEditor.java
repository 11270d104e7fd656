package com.valtevik.editor.editors;

import java.net.URL;

import org.eclipse.core.resources.IFile;

/**
 * An editor of the plug-in: the workbench part Eclipse opens on a file.
 */
public interface IOxygenBaseEditor {

  /**
   * @return The text editor that does the editing.
   */
  OxygenBaseEditor getOxygenBaseEditor();

  /**
   * @return The edited file of the workspace.
   */
  IFile getEditedIFile();

  /**
   * @return <code>true</code> when the editor validates the document while it is edited.
   */
  boolean isValidateAsYouTypeSuported();

  /**
   * @return The URL of the edited document.
   */
  URL getEditorLocation();
}
