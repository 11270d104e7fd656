package ro.dalvetec.document;

/**
 * A message about a document, such as a validation error, with the place in the document it is
 * about.
 */
public class DocumentPositionedInfo {
  /**
   * The message.
   */
  private final String message;
  /**
   * The system ID of the document.
   */
  private final String systemID;
  /**
   * The line, 1 based, -1 when unknown.
   */
  private final int line;
  /**
   * The column, 1 based, -1 when unknown.
   */
  private final int column;

  /**
   * Constructor.
   *
   * @param message The message.
   * @param systemID The system ID of the document.
   * @param line The line, 1 based, -1 when unknown.
   * @param column The column, 1 based, -1 when unknown.
   */
  public DocumentPositionedInfo(String message, String systemID, int line, int column) {
    this.message = message;
    this.systemID = systemID;
    this.line = line;
    this.column = column;
  }

  /**
   * @return The message.
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return The system ID of the document.
   */
  public String getSystemID() {
    return systemID;
  }

  /**
   * @return The line, 1 based, -1 when unknown.
   */
  public int getLine() {
    return line;
  }

  /**
   * @return The column, 1 based, -1 when unknown.
   */
  public int getColumn() {
    return column;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return systemID + ":" + line + ":" + column + ": " + message;
  }
}
