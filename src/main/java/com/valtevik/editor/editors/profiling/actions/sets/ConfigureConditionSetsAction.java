package com.valtevik.editor.editors.profiling.actions.sets;

import com.valtevik.editor.BaseAction;
import com.valtevik.editor.dialogs.Translator;
import com.valtevik.editor.editors.author.profiling.ProfilingMenus;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preference pages of the profiling attributes and condition sets.
 */
public class ConfigureConditionSetsAction extends BaseAction {
  /**
   * The parent of the preference dialog.
   */
  private final Shell shell;

  /**
   * @param shell The parent of the preference dialog.
   */
  public ConfigureConditionSetsAction(Shell shell) {
    super(Translator.translate("Configure_profiling_condition_sets") + "...", null, null);
    this.shell = shell;
  }

  /**
   * @see com.valtevik.editor.BaseAction#runSelectedAction()
   */
  @Override
  public void runSelectedAction() {
    ProfilingMenus.openPreferences(shell);
  }

  /**
   * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
   */
  @Override
  public void handleEvent(Event event) {
    runSelectedAction();
  }
}
