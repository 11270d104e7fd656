// Stands in for the access to the author page (a renderer that is not part of this build) that
// the page hands to its extensions: only its document controller.
package ro.dalvetec.ecss.extensions.api;

/**
 * Access to the author page.
 */
public class AuthorAccess {
  /**
   * The controller of the page's document.
   */
  private final AuthorDocumentController documentController = new AuthorDocumentController();

  /**
   * @return The controller of the page's document.
   */
  public AuthorDocumentController getDocumentController() {
    return documentController;
  }
}
