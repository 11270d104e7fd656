package ro.dalvetec.ecss.conditions.profiling;

import java.util.ArrayList;
import java.util.List;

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
  private static ProfilingConditionsManager instance;
  /**
   * The listeners.
   */
  private final List<ProfilingConditionsListener> listeners = new ArrayList<ProfilingConditionsListener>();

  /**
   * Constructor: listens to the options of the conditions.
   */
  private ProfilingConditionsManager() {
    for (String key : CONDITIONS_OPTIONS) {
      Options.getInstance().addPropertyListener(new OptionListener(key) {
        @Override
        public void optionChanged() {
          for (ProfilingConditionsListener listener : new ArrayList<ProfilingConditionsListener>(listeners)) {
            listener.conditionsChanged();
          }
        }
      });
    }
  }

  /**
   * @return The manager, created on first use.
   */
  public static synchronized ProfilingConditionsManager getInstance() {
    if (instance == null) {
      instance = new ProfilingConditionsManager();
    }
    return instance;
  }

  /**
   * @param listener Told when the conditions change.
   */
  public void addListener(ProfilingConditionsListener listener) {
    listeners.add(listener);
  }
}
