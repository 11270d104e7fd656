package ro.dalvetec.util;

/**
 * Parses numbers with a checked exception for the bad ones.
 */
public class NumberParserUtil {

  /**
   * @param text The text, surrounding whitespace allowed.
   * @return The integer.
   * @throws NumberFormatException When the text is not an integer.
   */
  public static int parseInt(String text) throws NumberFormatException {
    return IntParser.parseInt(text);
  }
}
