package com.valtevik.editor.editors;

import org.eclipse.jface.action.IAction;

/**
 * An editor that provides its actions by id and shows one of its pages on request.
 */
public interface ActionProvidingEditor {

  /**
   * @param id The id of an action.
   * @return The action, null when the editor has none with this id.
   */
  IAction getAction(String id);

  /**
   * @param page The name of the page to show.
   */
  void setActivePage(String page);
}
