package ro.dalvetec.util;

/**
 * Text utilities.
 */
public class TextUtil {

  /**
   * Turns every XML whitespace character (space, tab, carriage return, line feed) into a space
   * and collapses each run of them into a single space. Leading and trailing whitespace is kept
   * as one space, so the text can still be joined with its neighbours.
   *
   * @param text The text.
   * @return The normalized text.
   */
  public static String normalizeAndCollapseWhitespace(String text) {
    return text.replaceAll("[ \t\r\n]+", " ");
  }
}
