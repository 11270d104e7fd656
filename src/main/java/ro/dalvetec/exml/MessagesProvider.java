package ro.dalvetec.exml;

/**
 * Gives the translated texts of the user interface.
 */
public class MessagesProvider {
  /**
   * The texts, loaded on first use.
   */
  private static Messages messages;

  /**
   * @return The texts.
   */
  public static synchronized Messages getMessages() {
    if (messages == null) {
      messages = new Messages();
    }
    return messages;
  }
}
