package com.valtevik.editor.editors.profiling.actions;

import com.valtevik.editor.dialogs.Translator;

import ro.dalvetec.ecss.conditions.display.ProfilingDisplayOptions;

/**
 * Shows or hides the colors and styles of the profiling values.
 */
public class ToggleProfilingStylesAction extends CheckBoxAction {

  /**
   * Constructor.
   */
  public ToggleProfilingStylesAction() {
    super(Translator.translate("Show_profiling_colors_and_styles"));
  }

  /**
   * Keeps the checked state in the options.
   *
   * @see com.valtevik.editor.BaseAction#runSelectedAction()
   */
  @Override
  public void runSelectedAction() {
    ProfilingDisplayOptions.getInstance().setProfilingStylesEnabled(isChecked());
  }
}
