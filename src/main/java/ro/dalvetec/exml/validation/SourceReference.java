package ro.dalvetec.exml.validation;

/**
 * The piece of a document's text an error is about: its range and its text.
 */
public class SourceReference {
  /**
   * The start offset of the range.
   */
  private final int startOffset;
  /**
   * The end offset of the range, exclusive.
   */
  private final int endOffset;
  /**
   * The text of the range.
   */
  private final String textReference;

  /**
   * Constructor.
   *
   * @param startOffset The start offset of the range.
   * @param endOffset The end offset of the range, exclusive.
   * @param textReference The text of the range.
   */
  public SourceReference(int startOffset, int endOffset, String textReference) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.textReference = textReference;
  }

  /**
   * @return The start offset of the range.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * @return The end offset of the range, exclusive.
   */
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * @return The text of the range.
   */
  public String getTextReference() {
    return textReference;
  }
}
