package ro.dalvetec.exml.options;

/**
 * Told when the option with its key is set.
 */
public abstract class OptionListener {
  /**
   * The key listened to.
   */
  private final String key;

  /**
   * @param key The key listened to.
   */
  public OptionListener(String key) {
    this.key = key;
  }

  /**
   * @return The key listened to.
   */
  public String getKey() {
    return key;
  }

  /**
   * Called after the option was set.
   */
  public abstract void optionChanged();
}
