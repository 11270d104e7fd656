package ro.dalvetec.util;

/**
 * Thrown by {@link IntParser} when a text is not a number.
 */
public class NumberParseException extends NumberFormatException {

  /**
   * Serial version.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param message The message, may be null.
   */
  public NumberParseException(String message) {
    super(message);
  }
}
