package ro.dalvetec.ecss.conditions;

import java.util.Set;

/**
 * The values that profiling attributes hold where they are being edited.
 */
public interface ConditionsContext {

  /**
   * @param condition A profiling attribute.
   * @return The values held for it, in document order.
   */
  Set<String> getValues(ProfileConditionInfoPO condition);
}
