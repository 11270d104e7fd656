package ro.dalvetec.ecss.conditions.profiling;

/**
 * Told when the profiling conditions change.
 */
public interface ProfilingConditionsListener {
  /**
   * The profiling attributes or the condition sets were saved.
   */
  void conditionsChanged();
}
