package com.valtevik.editor.editors.profiling.actions;

import com.valtevik.editor.dialogs.Translator;

import ro.dalvetec.ecss.conditions.display.ProfilingDisplayOptions;

/**
 * Shows or hides the background of the content whose profiling values the configuration does not
 * define.
 */
public class ToggleConflictBackgroundAction extends CheckBoxAction {

  /**
   * Constructor.
   */
  public ToggleConflictBackgroundAction() {
    super(Translator.translate("Show_profiling_conflict_background"));
  }

  /**
   * Keeps the checked state in the options.
   *
   * @see com.valtevik.editor.BaseAction#runSelectedAction()
   */
  @Override
  public void runSelectedAction() {
    ProfilingDisplayOptions.getInstance().setConflictBackgroundEnabled(isChecked());
  }
}
