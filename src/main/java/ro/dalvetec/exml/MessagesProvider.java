package ro.dalvetec.exml;

import java.util.ResourceBundle;

/**
 * Gives the translated messages of the user interface.
 */
public class MessagesProvider {
  /**
   * The messages, loaded on first use.
   */
  private static Messages messages;

  /**
   * @return The translated messages.
   */
  public static synchronized Messages getMessages() {
    if (messages == null) {
      messages = new Messages(ResourceBundle.getBundle("ro.dalvetec.exml.messages"));
    }
    return messages;
  }
}
