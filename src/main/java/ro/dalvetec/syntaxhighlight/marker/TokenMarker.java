package ro.dalvetec.syntaxhighlight.marker;

/**
 * Splits a line of text in tokens, each with the style it is painted in.
 */
public interface TokenMarker {
}
