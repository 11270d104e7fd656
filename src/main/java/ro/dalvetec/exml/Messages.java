package ro.dalvetec.exml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The translated user interface texts, by key, read from <code>/translation.properties</code>.
 */
public class Messages {
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(Messages.class.getName());
  /**
   * The texts by key.
   */
  private final Properties texts = new Properties();

  /**
   * Loads the texts.
   */
  Messages() {
    try (InputStream in = Messages.class.getResourceAsStream("/translation.properties")) {
      if (in != null) {
        texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      logger.error("Cannot read the translations", e);
    }
  }

  /**
   * @param key The key of a text.
   * @return The text, or the key with its underscores as spaces when it has no translation.
   */
  public String getMessage(String key) {
    String text = texts.getProperty(key);
    if (text == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("No translation for " + key);
      }
      text = key.replace('_', ' ');
    }
    return text;
  }
}
