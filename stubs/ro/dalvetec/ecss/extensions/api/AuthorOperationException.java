// Stand-in for the author page's operation failure (the author page is a renderer that is not
// part of this build).
package ro.dalvetec.ecss.extensions.api;

/**
 * An operation on the author page failed.
 */
public class AuthorOperationException extends Exception {
  /**
   * Constructor.
   *
   * @param message What failed.
   */
  public AuthorOperationException(String message) {
    super(message);
  }
}
