package ro.dalvetec.udc;

import org.apache.log4j.Logger;

import ro.dalvetec.exml.options.Options;

/**
 * Records which commands are used. Off unless the <code>usage.statistics.enabled</code> option
 * turns it on; the events are only written to the local log, never sent.
 */
public class UsageStatistics {
  /**
   * The option that turns the statistics on.
   */
  private static final String ENABLED_OPTION = "usage.statistics.enabled";
  /**
   * The log the events are written to.
   */
  private static final Logger logger = Logger.getLogger(UsageStatistics.class.getName());
  /**
   * The instance.
   */
  private static final UsageStatistics instance = new UsageStatistics();

  /**
   * @return <code>true</code> when the option turns the statistics on.
   */
  public static boolean isEnabled() {
    return Options.getInstance().getBooleanProperty(ENABLED_OPTION);
  }

  /**
   * @return The statistics.
   */
  public static UsageStatistics getInstance() {
    return instance;
  }

  /**
   * Writes a usage event to the local log.
   *
   * @param event The event, such as <code>COMMAND_CALL/MENU/name</code>.
   */
  public void logEvent(String event) {
    logger.info("Usage event: " + event);
  }
}
