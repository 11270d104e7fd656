/*
 * Editor action that escapes the current selection by delegating to the XML text editor's
 * escapeSelection, registered through its label key and the Source category.
 */
package com.valtevik.editor.actions.source;

import com.valtevik.editor.actions.EditorActionBase;
import com.valtevik.editor.editors.xml.AbstractXMLTextEditor;

import org.eclipse.jface.action.IAction;

/**
 * Escape selection.
 * 
 */
public class EscapeSelectionAction extends EditorActionBase {

  @Override
  public void doRun(IAction action) {
    // A missing editor, or one whose base editor is not an AbstractXMLTextEditor, makes the action
    // a no-op rather than an error.
    if(editor != null && editor.getOxygenBaseEditor() instanceof AbstractXMLTextEditor) {
      ((AbstractXMLTextEditor)editor.getOxygenBaseEditor()).escapeSelection();
    }
  }

  @Override
  protected String getLabelKey() {
    return "Escape_selection";
  }

  @Override
  protected String getCategory() {
    return "Source";
  }
}
