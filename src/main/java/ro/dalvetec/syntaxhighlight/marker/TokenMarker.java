package ro.dalvetec.syntaxhighlight.marker;

/**
 * Splits a line of text in tokens, each with the style it is painted in.
 */
public interface TokenMarker {

  /**
   * @param text A line of text.
   * @return The tokens as pairs of (length, style id), covering the whole text.
   */
  int[] markTokens(String text);
}
