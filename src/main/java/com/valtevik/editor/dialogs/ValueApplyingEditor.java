package com.valtevik.editor.dialogs;

/**
 * A cell editor whose edited value can be committed by its callers, not only by the user.
 */
public interface ValueApplyingEditor {

  /**
   * Commits the edited value, as pressing Enter does.
   */
  void fireApplyEditorValue();
}
