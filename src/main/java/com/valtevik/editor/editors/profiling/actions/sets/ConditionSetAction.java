package com.valtevik.editor.editors.profiling.actions.sets;

import com.valtevik.editor.editors.profiling.actions.CheckBoxAction;

import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingConditionsInfo;

/**
 * Activates a condition set, or, unchecked, leaves the document type with no active set.
 */
public class ConditionSetAction extends CheckBoxAction {
  /**
   * The condition set.
   */
  private final ProfileConditionsSetInfoPO conditionSet;
  /**
   * The profiling of the document type.
   */
  private final ProfilingConditionsInfo profilingInfo;

  /**
   * @param conditionSet The condition set.
   * @param profilingInfo The profiling of the document type.
   */
  public ConditionSetAction(ProfileConditionsSetInfoPO conditionSet, ProfilingConditionsInfo profilingInfo) {
    super(conditionSet.getConditionSetName());
    this.conditionSet = conditionSet;
    this.profilingInfo = profilingInfo;
  }

  /**
   * @see com.valtevik.editor.BaseAction#runSelectedAction()
   */
  @Override
  public void runSelectedAction() {
    profilingInfo.setActiveConditionSetName(isChecked() ? conditionSet.getConditionSetName() : null);
  }
}
