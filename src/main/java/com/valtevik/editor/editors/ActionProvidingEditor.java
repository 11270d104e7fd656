package com.valtevik.editor.editors;

import org.eclipse.jface.action.IAction;

/**
 * An editor made of pages that holds actions of its own, such as an editor wrapping a text
 * editor beside other views of the document.
 */
public interface ActionProvidingEditor {

  /**
   * @param actionID The id of an action.
   * @return The editor's action of that id, null when it has none.
   */
  IAction getAction(String actionID);

  /**
   * Shows a page of the editor.
   *
   * @param pageID The id of the page.
   */
  void setActivePage(String pageID);
}
