package ro.dalvetec.exml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The translated messages of the user interface, read from the
 * <code>ro/dalvetec/exml/messages.properties</code> bundle.
 */
public class Messages {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(Messages.class.getName());
  /**
   * The bundle holding the messages.
   */
  private final ResourceBundle bundle;

  /**
   * Constructor.
   *
   * @param bundle The bundle holding the messages.
   */
  Messages(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * @param key The message key.
   * @return The translation of the key, or the key itself when the bundle lacks it.
   */
  public String getTranslation(String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      logger.warn("No translation for the key: " + key);
      return key;
    }
  }
}
