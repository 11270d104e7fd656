package ro.dalvetec.ecss.conditions.display;

import ro.dalvetec.exml.options.Options;

/**
 * The three switches of the profiled content's display, kept in the options.
 */
public class ProfilingDisplayOptions {
  /**
   * The instance.
   */
  private static final ProfilingDisplayOptions instance = new ProfilingDisplayOptions();

  /**
   * @return The display switches.
   */
  public static ProfilingDisplayOptions getInstance() {
    return instance;
  }

  /**
   * @return <code>true</code> when the profiled content shows the colors and styles of its values.
   */
  public boolean isProfilingStylesEnabled() {
    return Options.getInstance().getBooleanProperty("profiling.styles.enabled");
  }

  /**
   * @param enabled <code>true</code> to show the colors and styles of the profiling values.
   */
  public void setProfilingStylesEnabled(boolean enabled) {
    Options.getInstance().setBooleanProperty("profiling.styles.enabled", enabled);
  }

  /**
   * @return <code>true</code> when the content whose values the configuration does not define gets
   * a conflict background.
   */
  public boolean isConflictBackgroundEnabled() {
    return Options.getInstance().getBooleanProperty("profiling.conflict.background.enabled");
  }

  /**
   * @param enabled <code>true</code> to paint the conflict background.
   */
  public void setConflictBackgroundEnabled(boolean enabled) {
    Options.getInstance().setBooleanProperty("profiling.conflict.background.enabled", enabled);
  }

  /**
   * @return <code>true</code> when the content the active condition set excludes is still shown.
   */
  public boolean isConditionalTextShown() {
    return Options.getInstance().getBooleanProperty("profiling.conditional.text.shown");
  }

  /**
   * @param shown <code>true</code> to show the content the active condition set excludes.
   */
  public void setConditionalTextShown(boolean shown) {
    Options.getInstance().setBooleanProperty("profiling.conditional.text.shown", shown);
  }
}
