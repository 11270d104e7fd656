package com.valtevik.editor.editors.profiling.actions;

import com.valtevik.editor.dialogs.Translator;

import ro.dalvetec.ecss.conditions.display.ProfilingDisplayOptions;

/**
 * Shows or hides the content the active condition set excludes.
 */
public class ToggleConditionalTextAction extends CheckBoxAction {

  /**
   * Constructor.
   */
  public ToggleConditionalTextAction() {
    super(Translator.translate("Show_excluded_content"));
  }

  /**
   * Keeps the checked state in the options.
   *
   * @see com.valtevik.editor.BaseAction#runSelectedAction()
   */
  @Override
  public void runSelectedAction() {
    ProfilingDisplayOptions.getInstance().setConditionalTextShown(isChecked());
  }
}
