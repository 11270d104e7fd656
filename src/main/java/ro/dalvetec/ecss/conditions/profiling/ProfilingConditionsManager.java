package ro.dalvetec.ecss.conditions.profiling;

import ro.dalvetec.exml.options.OptionListener;
import ro.dalvetec.exml.options.Options;

/**
 * Tells its listeners when the profiling conditions change: when the profiling attributes or the
 * condition sets are saved in the options, as the profiling preference page saves them.
 */
public class ProfilingConditionsManager {
  /**
   * The options keeping the profiling conditions.
   */
  private static final String[] CONDITIONS_OPTIONS = {"profiling.conditions.list", "profiling.conditions.set.list"};
  /**
   * The instance.
   */
  private static final ProfilingConditionsManager instance = new ProfilingConditionsManager();

  /**
   * @return The manager.
   */
  public static ProfilingConditionsManager getInstance() {
    return instance;
  }

  /**
   * @param listener Told when the options of the conditions are saved.
   */
  public void addListener(final ProfilingConditionsListener listener) {
    for (String key : CONDITIONS_OPTIONS) {
      Options.getInstance().addPropertyListener(new OptionListener(key) {
        @Override
        public void optionChanged() {
          listener.conditionsChanged();
        }
      });
    }
  }
}
