// Stand-in for the author page's access given to extensions (the author page is a renderer that
// is not part of this build): the page it gives access to.
package ro.dalvetec.ecss.extensions;

import ro.dalvetec.ecss.component.AuthorEditorComponent;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * Access to an author page.
 */
public class AuthorAccessImpl extends AuthorAccess {
  /**
   * The author page.
   */
  private final AuthorEditorComponent authorComponent;

  /**
   * Constructor.
   *
   * @param authorComponent The author page.
   */
  public AuthorAccessImpl(AuthorEditorComponent authorComponent) {
    this.authorComponent = authorComponent;
  }

  /**
   * @return The author page.
   */
  public AuthorEditorComponent getAuthorComponent() {
    return authorComponent;
  }
}
