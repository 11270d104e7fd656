package ro.dalvetec.util;

/**
 * Parses numbers typed by the user, with a checked exception for the bad ones.
 */
public class IntParser {

  /**
   * @param text The text, surrounding whitespace allowed.
   * @return The integer.
   * @throws NumberParseException When the text is not an integer.
   */
  public static int parseInt(String text) throws NumberParseException {
    long value = parseLong(text);
    if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
      throw new NumberParseException("Out of range: " + text);
    }
    return (int) value;
  }

  /**
   * @param text The text, surrounding whitespace allowed.
   * @return The long.
   * @throws NumberParseException When the text is not a long.
   */
  public static long parseLong(String text) throws NumberParseException {
    try {
      return Long.parseLong(text == null ? null : text.trim());
    } catch (java.lang.NumberFormatException e) {
      throw new NumberParseException("Not a number: " + text);
    }
  }
}
