package ro.dalvetec.util;

/**
 * Checked exception for a text that is not a number, so that callers must handle it.
 */
public class NumberFormatException extends Exception {

  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param message The message, may be null.
   */
  public NumberFormatException(String message) {
    super(message);
  }
}
