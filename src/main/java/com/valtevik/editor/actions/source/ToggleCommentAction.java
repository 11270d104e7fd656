/*
 * Editor action that toggles comments by calling toggleComment on whatever base editor is active,
 * in the Source category.
 */
package com.valtevik.editor.actions.source;

import com.valtevik.editor.actions.EditorActionBase;

import org.eclipse.jface.action.IAction;

/**
 * Toggle comment.
 * 
 */
public class ToggleCommentAction extends EditorActionBase {

  @Override
  public void doRun(IAction action) {
    if(editor != null) {
      // No editor type is checked here, so any base editor is used; the call assumes
      // getOxygenBaseEditor returns a non-null editor.
      editor.getOxygenBaseEditor().toggleComment();
    }
  }

  @Override
  protected String getLabelKey() {
    return "Toggle_comment";
  }

  @Override
  protected String getCategory() {
    return "Source";
  }
}
