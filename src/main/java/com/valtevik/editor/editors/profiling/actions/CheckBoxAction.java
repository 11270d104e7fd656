package com.valtevik.editor.editors.profiling.actions;

import com.valtevik.editor.BaseAction;

import org.eclipse.swt.widgets.Event;

/**
 * An action shown as a check box: a menu item shows its checked state, and choosing it changes
 * that state before it runs.
 */
public abstract class CheckBoxAction extends BaseAction {

  /**
   * @param text The text.
   */
  protected CheckBoxAction(String text) {
    super(text, null, null);
    // An action with a checked state and no style is shown as a check box.
    setChecked(false);
  }

  /**
   * Changes the checked state and runs, as choosing the menu item does.
   *
   * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
   */
  @Override
  public void handleEvent(Event event) {
    setChecked(!isChecked());
    runSelectedAction();
  }
}
